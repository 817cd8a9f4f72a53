/*
 * Robolectric tests that launch FliperActivity and then act only through its views: typing into
 * fields, clicking buttons, tapping list rows and swipe-menu items, and swiping across a row. They
 * then check the shown rows, the latest toast and the stored preferences. Each test seeds the
 * preferences before start(), since the pages read them when their views are built. After each
 * action the main looper is idled, so queued work runs before the asserts. effects() reads the raw
 * wild_magic resource as the expected table.
 */
package com.dr.wildmagicroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Drives the app as a person would, started from FliperActivity, on the "chars_data" preferences. */
@RunWith(RobolectricTestRunner.class)
public class FliperActivityTest {

    /**
     * Opened in setUp and seeded with apply(), which updates the in-memory values at once, so an
     * activity built afterwards reads them.
     */
    private SharedPreferences sp;
    /**
     * Replaced by every start(), so the helpers always act on the newest activity.
     */
    private FliperActivity activity;

    @Before
    public void setUp() {
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("chars_data", Context.MODE_PRIVATE);
    }

    @Test
    public void startsOnThreePages() {
        Context context = RuntimeEnvironment.getApplication();
        // Checks that the manifest's launcher entry is FliperActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(FliperActivity.class.getName(), launch.getComponent().getClassName());
        start();
        assertEquals(0, pager().getCurrentItem());
        assertNotNull(view(R.id.et_new_char_name));
        assertNotNull(view(R.id.btn_create_char));
        assertNotNull(view(R.id.lv_characters));
        // A ViewPager by default keeps only one page on each side of the current one, so page 2's
        // views exist only after moving there.
        showPage(1);
        assertNotNull(view(R.id.listView));
        showPage(2);
        assertNotNull(view(R.id.btnGenerate));
        assertEquals(3, pager().getAdapter().getCount());
    }

    @Test
    public void createCharacter() {
        start();
        // "Ann" comes twice: each tap still shows the toast, but the stored set and the list keep
        // a single Ann.
        for (String name : new String[] {"Ann", "Bob", "Ann"}) {
            type(R.id.et_new_char_name, name);
            tap(R.id.btn_create_char);
            assertEquals("Character Created", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("", text(R.id.et_new_char_name));
        assertEquals(set("Ann", "Bob"), sp.getStringSet("chars_list", null));
        assertEquals(2, rows(R.id.lv_characters).size());
        // Rebuilding the view proves the list is read back from the preferences, not kept in the
        // old view.
        recreateView(CharacterFragment.class);
        assertEquals(2, rows(R.id.lv_characters).size());
        start();
        // Compared as a set because a string set stored in preferences gives no row order.
        assertEquals(set("Ann", "Bob"), new HashSet<>(rows(R.id.lv_characters)));
    }

    @Test
    public void rowMenuOpensByTapAndBySwipe() {
        sp.edit().putStringSet("chars_list", set("Ann", "Bob")).apply();
        start();
        tapRow(R.id.lv_characters, 0);
        assertEquals(Color.rgb(41, 127, 37), ((ColorDrawable) menuItem(R.id.lv_characters, 0, 0).getBackground()).getColor());
        ImageView delete = menuItem(R.id.lv_characters, 0, 1);
        assertEquals(Color.rgb(249, 127, 37), ((ColorDrawable) delete.getBackground()).getColor());
        assertEquals(FliperActivity.dp2px(80), delete.getWidth());
        assertNotNull(delete.getDrawable());

        // The finger moves left across row 1. The list claims that swipe, so the pager stays on
        // page 0 and row 1's menu opens instead.
        swipeLeft(((ListView) view(R.id.lv_characters)).getChildAt(1));
        assertEquals(0, pager().getCurrentItem());
        assertNotNull(menuItem(R.id.lv_characters, 1, 1));
    }

    @Test
    public void selectCharacter() {
        sp.edit().putStringSet("chars_list", set("Ann", "Bob")).putStringSet("Bob", set("Frog")).apply();
        start();
        // Row order follows the stored set, so Bob's row is looked up rather than assumed.
        int bob = rows(R.id.lv_characters).indexOf("Bob");
        // Menu item 0 selects the character, which also moves the pager to the states page.
        tapMenuItem(R.id.lv_characters, bob, 0);
        assertEquals("Bob", sp.getString("selectedCharacter", null));
        assertEquals("Character selected", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager().getCurrentItem());
        assertEquals(Arrays.asList("Frog"), rows(R.id.listView));
        showPage(0);
        ListView list = view(R.id.lv_characters);
        TextView bobRow = list.getChildAt(bob).findViewById(R.id.textView);
        // Only the selected row's text gets a background colour; the other row has none.
        assertEquals(0x200F500F, ((ColorDrawable) bobRow.getBackground()).getColor());
        assertEquals(null, list.getChildAt(1 - bob).findViewById(R.id.textView).getBackground());
    }

    @Test
    public void deleteCharacter() {
        sp.edit().putStringSet("chars_list", set("Ann", "Bob")).apply();
        start();
        // Menu item 1 deletes the character from the list and from the stored set.
        tapMenuItem(R.id.lv_characters, rows(R.id.lv_characters).indexOf("Ann"), 1);
        assertEquals(Arrays.asList("Bob"), rows(R.id.lv_characters));
        assertEquals(set("Bob"), sp.getStringSet("chars_list", null));
        assertEquals("Character deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listStatesOfSelectedCharacterOrOfEmptyKey() {
        sp.edit().putStringSet("", set("Nobody's")).putStringSet("Cid", set("Glow", "Float")).apply();
        start();
        assertEquals(Arrays.asList("Nobody's"), rows(R.id.listView));
        // start() runs again because the states page reads the selection only when its view is
        // built.
        sp.edit().putString("selectedCharacter", "Cid").apply();
        start();
        assertEquals(set("Glow", "Float"), new HashSet<>(rows(R.id.listView)));
        recreateView(StateFragment.class);
        assertEquals(2, rows(R.id.listView).size());
    }

    @Test
    public void deleteState() {
        sp.edit().putString("selectedCharacter", "Cid").putStringSet("Cid", set("Glow", "Float")).apply();
        start();
        showPage(1);
        // A state row's menu has a single item, the delete item, 60 dp wide.
        tapRow(R.id.listView, 0);
        ImageView delete = menuItem(R.id.listView, 0, 0);
        assertEquals(Color.rgb(249, 63, 37), ((ColorDrawable) delete.getBackground()).getColor());
        assertEquals(FliperActivity.dp2px(60), delete.getWidth());
        // Row 0 is the one deleted, so row 1 is the one expected to remain.
        String kept = rows(R.id.listView).get(1);
        delete.performClick();
        idle();
        assertEquals(Arrays.asList(kept), rows(R.id.listView));
        assertEquals(set(kept), sp.getStringSet("Cid", null));
        assertEquals("State deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookUpEffect() {
        start();
        showPage(2);
        assertEquals(effects().get(2), lookUp("0", "0", "0", "3"));
    }

    @Test
    public void lookUpRules() {
        start();
        showPage(2);
        List<String> effects = effects();
        // An empty field counts as 0.
        assertEquals(effects.get(11), lookUp("", "", "1", "2"));
        // One past the last line shows nothing, the last line shows.
        int size = effects.size();
        assertEquals("", lookUp("0", "0", "" + (size + 1) / 10, "" + (size + 1) % 10));
        assertEquals(effects.get(size - 1), lookUp("0", "0", "" + size / 10, "" + size % 10));
        // 0000 is line 9999, past the end: neither the first nor the last line.
        assertEquals("", lookUp("0", "0", "0", "0"));
    }

    @Test
    public void roll() {
        start();
        showPage(2);
        // With checkRandom ticked, btnGenerate fills the four digit fields itself.
        tap(R.id.checkRandom);
        List<String> effects = effects();
        String digits;
        do { // rolls again until the number names a line of the table
            tap(R.id.btnGenerate);
            digits = text(R.id.first) + text(R.id.second) + text(R.id.third) + text(R.id.fourth);
            assertTrue(digits.matches("[0-9]{4}"));
        } while (Integer.parseInt(digits) == 0 || Integer.parseInt(digits) > effects.size());
        // Number n shows line n, which is index n - 1 of the list.
        assertEquals(effects.get(Integer.parseInt(digits) - 1), description());
    }

    @Test
    public void saveEffectToSelectedCharacter() {
        sp.edit().putStringSet("chars_list", set("Cid")).putString("selectedCharacter", "Cid")
                .putStringSet("Cid", set("Glow")).apply();
        start();
        showPage(2);
        String effect = lookUp("0", "0", "0", "1");
        tap(R.id.btnSave);
        assertEquals("State saved", ShadowToast.getTextOfLatestToast());
        assertEquals(set("Glow", effect), sp.getStringSet("Cid", null));
        // The page switch rebuilds page 1, so it lists the state saved from page 2.
        showPage(1);
        assertEquals(set("Glow", effect), new HashSet<>(rows(R.id.listView)));
    }

    @Test
    public void digitMakesKeyboardActionNext() {
        start();
        showPage(2);
        EditText second = view(R.id.second);
        // Robolectric's activity reports as focused the view set here, as a tap on the field would.
        shadowOf(activity).setCurrentFocus(second);
        assertEquals(EditorInfo.IME_NULL, second.getImeOptions());
        type(R.id.second, "7");
        // A digit typed into the focused field switches its keyboard action to Next.
        assertEquals(EditorInfo.IME_ACTION_NEXT, second.getImeOptions());
    }

    private void start() {
        // setup() drives the activity through create, start, resume and visible, so the pager and
        // its first pages exist.
        activity = Robolectric.buildActivity(FliperActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Runs everything still queued on the main looper, such as pending fragment work and page
        // changes, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the page's view again on the same fragment, as a fragment manager may. */
    private void recreateView(Class<? extends Fragment> page) {
        FragmentManager manager = activity.getSupportFragmentManager();
        for (Fragment fragment : manager.getFragments()) {
            if (page.isInstance(fragment)) {
                // Detaching destroys the fragment's view while the same fragment instance is kept.
                // Attaching builds the view again, and commitNow applies each step at once.
                manager.beginTransaction().detach(fragment).commitNow();
                manager.beginTransaction().attach(fragment).commitNow();
            }
        }
        idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private ViewPager pager() {
        return view(R.id.pager);
    }

    private void showPage(int page) {
        // onPageSelected fires here, so the listener replaces every page; idle() lets the new
        // fragments build their views.
        pager().setCurrentItem(page, true);
        idle();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String description() {
        return text(R.id.wildDescription);
    }

    private String lookUp(String first, String second, String third, String fourth) {
        type(R.id.first, first);
        type(R.id.second, second);
        type(R.id.third, third);
        type(R.id.fourth, fourth);
        // The tap makes the page read all four fields and show the matching line in
        // wildDescription.
        tap(R.id.btnGenerate);
        return description();
    }

    private List<String> rows(int listId) {
        ListView list = view(listId);
        List<String> rows = new ArrayList<>();
        // Only the children laid out on screen are read, so only rows visible at the time are
        // seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is the stub's wrapper, and the app's own row view inside it holds
            // R.id.textView.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return rows;
    }

    /** The menu item views stand after the row's own view. */
    private ImageView menuItem(int listId, int row, int index) {
        // Child 0 of a row is the app's content view, so menu item k is child 1 + k; for example,
        // item 1 is child 2.
        return (ImageView) ((ViewGroup) ((ListView) view(listId)).getChildAt(row)).getChildAt(1 + index);
    }

    private void tapRow(int listId, int row) {
        ListView list = view(listId);
        // Calls the list's item-click listener directly with id 0, without sending touch events.
        list.performItemClick(list.getChildAt(row), row, 0);
        idle();
    }

    private void tapMenuItem(int listId, int row, int index) {
        tapRow(listId, row);
        menuItem(listId, row, index).performClick();
        idle();
    }

    private void swipeLeft(View row) {
        int[] at = new int[2];
        // Window coordinates are used because the events go to the decor view, which takes
        // coordinates in the window.
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        // Down 40 px inside the right edge, a move to the middle, then up 40 px inside the left
        // edge. For a 1080 px row the finger travels 1000 px, more than the 270 px quarter of the
        // width the stub list needs to open a menu.
        float[] xs = {at[0] + row.getWidth() - 40, at[0] + row.getWidth() / 2f, at[0] + 40};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // Sent through the decor view so that the pager and the list both see the gesture as a
            // real one, each deciding whether to claim it.
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(down, down + 100 * i, actions[i], xs[i], y, 0));
            idle();
        }
    }

    private List<String> effects() {
        List<String> lines = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                activity.getResources().openRawResource(R.raw.wild_magic)))) {
            for (String line; (line = br.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (Exception e) {
            // Any failure to read the table fails the test instead of giving a short list.
            throw new AssertionError(e);
        }
        return lines;
    }

    private static Set<String> set(String... values) {
        // A HashSet so that comparisons with stored string sets ignore order.
        return new HashSet<>(Arrays.asList(values));
    }
}
