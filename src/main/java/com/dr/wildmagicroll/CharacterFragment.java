/*
 * Shows the saved character names in a swipe list and lets the user add, select or delete them.
 * Names are stored as a string set under "chars_list" in the private "chars_data" preferences. The
 * fragment keeps an ArrayList copy of that set, and StateFragment.ListDataAdapter displays it.
 * Each add or delete rewrites the whole set from that list, so duplicate names collapse and row
 * order follows the set. Selecting a name writes it to "selectedCharacter", which StateFragment
 * and RandomFragment use as the key for that character's saved lines, and then pages the ViewPager
 * to page 1.
 */
package com.dr.wildmagicroll;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CharacterFragment extends Fragment {

    /**
     * In-memory copy of the character names. The adapter holds this same list, so every change
     * must be followed by notifyDataSetChanged. Its order is the iteration order of the set read
     * back from preferences, not the order names were added.
     */
    private ArrayList<String> mALCharacters = new ArrayList<>();
    /**
     * Empty fallback passed to getStringSet when "chars_list" has never been written.
     */
    Set<String>mHSDefault;
    private StateFragment.ListDataAdapter mLVAdapter;
    Button btnCreateChar;
    EditText nameChar;
    StateFragment stateFragment;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    private SwipeMenuListView mSMLVCharacters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_character, container, false);

        mSMLVCharacters = rootView.findViewById(R.id.lv_characters);
        mSMLVCharacters.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        // The other two fragments open the same preference file and read the "selectedCharacter"
        // value written here.
        sp = getActivity().getSharedPreferences("chars_data", Context.MODE_PRIVATE);

        btnCreateChar = rootView.findViewById(R.id.btn_create_char);
        nameChar = rootView.findViewById(R.id.et_new_char_name);

        mHSDefault = new HashSet<>() ;
        stateFragment = new StateFragment();

        mALCharacters.clear();
        // The list is a field that outlives the view, so clearing it first keeps rows from
        // doubling when the view is recreated.
        mALCharacters.addAll(sp.getStringSet("chars_list", mHSDefault));

        btnCreateChar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is added exactly as typed: an empty field adds an empty string. A name
                // already in the list is merged away when the list becomes a set below.
                mALCharacters.add(String.valueOf(nameChar.getText()));
                nameChar.setText("");
                // A fresh set is written rather than changing the set returned by getStringSet,
                // which Android says must not be modified.
                Set<String> savedSet = new HashSet<>();
                savedSet.addAll(mALCharacters);
                ed = sp.edit();
                ed.putStringSet("chars_list", savedSet);
                ed.apply();
                // Reloading right after apply() sees the new set because apply updates the
                // in-memory preferences immediately. The list then holds the deduplicated names in
                // set order.
                mALCharacters.clear();
                mALCharacters.addAll(sp.getStringSet("chars_list", mHSDefault));
                // mLVAdapter is assigned further down, but no click can arrive before onCreateView
                // returns, so it is set by the time this runs.
                mLVAdapter.notifyDataSetChanged();
                Toast.makeText(getContext(), "Character Created", Toast.LENGTH_SHORT).show();

                //Update stateFragment ListView of New Character
                ViewPager vPager = getActivity().findViewById(R.id.pager);
                vPager.getAdapter().notifyDataSetChanged();
            }
        });
        // The adapter keeps a reference to mALCharacters rather than a copy, which is why the code
        // above can change the list in place and then notify.
        mLVAdapter = new StateFragment.ListDataAdapter(getActivity(), mALCharacters);
        mSMLVCharacters.setAdapter(mLVAdapter);

                SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "select" item
                SwipeMenuItem setItem = new SwipeMenuItem(
                        rootView.getContext());
                // set item background
                setItem.setBackground(new ColorDrawable(Color.rgb(41, 127, 37)));
                // set item width
                setItem.setWidth(FliperActivity.dp2px(80));
                // set a icon
                setItem.setIcon(R.drawable.ic_action_favorite);
                // add to menu
                menu.addMenuItem(setItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        rootView.getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        127, 37)));
                // set item width
                deleteItem.setWidth(FliperActivity.dp2px(80));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_action_discard);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // Each row's menu has two items, indexed in the order they were added: 0 selects and 1
        // deletes. onMenuItemClick switches on that index.
        mSMLVCharacters.setMenuCreator(creator);

        mSMLVCharacters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Tapping a row opens the same menu that a left swipe would, at that row's
                // position.
                mSMLVCharacters.smoothOpenMenu(i);
            }
        });

        mSMLVCharacters.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    // default catches index 0, the select item. Example: tapping the first item on
                    // row 2 stores mALCharacters.get(2) under "selectedCharacter" and scrolls the
                    // pager to page 1.
                    default: {
                        ed = sp.edit();
                        ed.putString("selectedCharacter", mALCharacters.get(position));
                        ed.apply();
                        Toast.makeText(getContext(),"Character selected",Toast.LENGTH_SHORT).show();

                        //Move to StateFragment
                        ViewPager vPager = getActivity().findViewById(R.id.pager);
                        vPager.setCurrentItem(1, true);
                    }
                    break;

                    //Delete character
                    case 1: {
                        // delete
                        mALCharacters.remove(position);
                        // Removing by position matches the tapped row because the adapter renders
                        // this same list in the same order.
                        Toast.makeText(getContext(), "Character deleted", Toast.LENGTH_SHORT).show();
                        mLVAdapter.notifyDataSetChanged();

                        // The remaining names replace the stored "chars_list" set.
                        ed = sp.edit();
                        Set<String> savedSet = new HashSet<>();
                        savedSet.addAll(mALCharacters);
                        ed.putStringSet("chars_list", savedSet);
                        ed.apply();
                    }
                    break;
                }
                // false : close the menu; true : not close the menu
                return true;
            }
        });


        return rootView;
    }



}
