/*
 * Builds the app's single screen: a ViewPager whose FragmentStatePagerAdapter hands out a
 * brand-new fragment each time it calls getItem. A page-change listener forces that rebuild on
 * every switch. A static dp-to-pixel conversion serves sizes that are set in code.
 */
package com.dr.wildmagicroll;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The start: one screen whose ViewPager holds the characters (page 0), the selected character's
 * states (page 1) and the wild magic roll (page 2).
 */
public class FliperActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fliper);

        // Declared final so that the anonymous page listener below can reach the pager.
        final ViewPager vPager = findViewById(R.id.pager);
        vPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new CharacterFragment();
                    case 1: return new StateFragment();
                    // Covers position 2; getCount keeps positions in 0 to 2, so no other value
                    // reaches this branch.
                    default: return new RandomFragment();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            // The fragments read their data only in onCreateView, so notifyDataSetChanged()
            // replaces every page with a new fragment that reads the stored data again.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });

        // A page shows what was selected or saved on another page once the person moves to it.
        vPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                vPager.getAdapter().notifyDataSetChanged();
            }
        });
    }

    public static int dp2px(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, since the cast truncates: at
        // density 2.625, 80 dp gives 210.0 + 0.5, so 210. It uses the system display metrics, not
        // those of any one activity.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
