/*
 * Lists the saved lines of the selected character and lets the user delete them by swiping. The
 * name read from "selectedCharacter" in "chars_data" serves as the preference key of a string set.
 * That set is copied into mArrayList and shown through the nested ListDataAdapter. Deleting a row
 * removes it from the list and writes the remaining lines back under the same key.
 * CharacterFragment also uses ListDataAdapter, which highlights the row matching the static
 * mCharacterKey.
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
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class StateFragment extends Fragment {

    private ArrayList<String> mArrayList = new ArrayList<>();
    private ListDataAdapter mListDataAdapter;
    private SwipeMenuListView mListView;
    Set<String> stateListLoaded;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    /**
     * Static so that the static nested ListDataAdapter can read it in getView. It holds the key
     * from the most recent onCreateView of any StateFragment, so it also decides which row is
     * highlighted in CharacterFragment's list.
     */
    static String mCharacterKey;

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_state, container, false);

        mListView = rootView.findViewById(R.id.listView);
        mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        sp = getActivity().getSharedPreferences("chars_data", Context.MODE_PRIVATE);
        // The selected character's name doubles as the preference key of its saved lines. It is ""
        // when no character has been selected.
        mCharacterKey = sp.getString("selectedCharacter", "");
        stateListLoaded = new HashSet<>();

        mArrayList.clear();
        // mArrayList outlives the view, so clearing it first keeps rows from doubling when the
        // view is recreated.
        mArrayList.addAll(sp.getStringSet(mCharacterKey, stateListLoaded));

        mListDataAdapter = new ListDataAdapter(getActivity(), mArrayList);
        mListView.setAdapter(mListDataAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        rootView.getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteItem.setWidth(FliperActivity.dp2px(60));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        // Rows get a single menu item, so the listener below treats any menu tap as a delete.
        mListView.setMenuCreator(creator);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mListView.smoothOpenMenu(i);
            }
        });

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

                    //Delete state
                    mArrayList.remove(position);
                    Toast.makeText(getContext(), "State deleted", Toast.LENGTH_SHORT).show();
                    mListDataAdapter.notifyDataSetChanged();

                    ed = sp.edit();
                    Set<String> savedSet = new HashSet<>();
                    savedSet.addAll(mArrayList);
                    ed.putStringSet(mCharacterKey, savedSet);
                    ed.apply();

                // false : close the menu; true : not close the menu
                return true;
            }
        });

        return rootView;
    }

    /**
     * Both list fragments use this adapter. It renders directly from the list it was given, so the
     * owner changes that list and then calls notifyDataSetChanged.
     */
    static class ListDataAdapter extends BaseAdapter{

        FragmentActivity fragmentActivity;
        ViewHolder holder;
        ArrayList<String>mList;

        ListDataAdapter(FragmentActivity activity, ArrayList<String>mArrayList){
            mList = mArrayList;
            fragmentActivity = activity;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the ViewHolder stored as its tag, which skips a new inflate
            // and findViewById. The holder field is simply reassigned on each call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = fragmentActivity.getLayoutInflater().inflate(R.layout.list_item, null);
                holder.mTextview = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTextview.setText(mList.get(position));
            // A row whose text equals the selected character's name gets a translucent green
            // background (alpha 0x20). In the character list this marks the chosen character.
            // Any other row, a recycled one too, has none.
            if (holder.mTextview.getText().equals(mCharacterKey))holder.mTextview.setBackgroundColor(0x200F500F);
            else holder.mTextview.setBackgroundResource(0);
            return convertView;
        }
        /**
         * Caches a row's views; getView fills only mTextview.
         */
        class ViewHolder{
            ImageView mImageView;
            TextView mTextview;
        }
    }
}
