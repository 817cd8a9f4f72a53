// Stand-in for the swipe-menu library com.baoyz.swipemenulistview, which no registry here serves:
// only the members this app calls, written from its callers.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu, built by the SwipeMenuCreator, when swiped in the swipe
 * direction or when smoothOpenMenu is called. One row's menu is open at a time; a change of the
 * adapter's data closes it.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;

    private int mDirection = DIRECTION_LEFT;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private MenuAdapter mMenuAdapter;
    private int mOpenPosition = INVALID_POSITION;
    private float mDownX;
    private int mDownPosition;

    public interface OnMenuItemClickListener {
        /** Returns false to close the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mMenuAdapter = new MenuAdapter(adapter);
        super.setAdapter(mMenuAdapter);
    }

    /** Opens the menu of the row at position; INVALID_POSITION closes the open one. */
    public void smoothOpenMenu(int position) {
        mOpenPosition = position;
        // Shows the menu at once by rebuilding every row through the adapter, where the library's
        // smoothOpenMenu slides the row's menu open with an animation.
        mMenuAdapter.notifyDataSetChanged();
    }

    /** A swipe in the swipe direction belongs to this list, not to a parent such as a ViewPager. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction * mDirection > 0 || super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDownPosition != INVALID_POSITION
                && (mDownX - ev.getX()) * mDirection > getWidth() / 4f) {
            smoothOpenMenu(mDownPosition);
            // The swipe is not a tap on the row.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(ev);
    }

    /** Puts each of the app adapter's rows beside its menu, which shows while the row is open. */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mOpenPosition = INVALID_POSITION;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a new row every time, passes null instead of convertView, and builds a menu
            // only for the open row. The library reuses convertView and gives every row its own
            // menu, hidden until swiped.
            LinearLayout row = new LinearLayout(getContext());
            row.addView(mAdapter.getView(position, null, parent),
                    new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (position != mOpenPosition || mMenuCreator == null) {
                return row;
            }
            final SwipeMenu menu = new SwipeMenu();
            mMenuCreator.create(menu);
            for (int i = 0; i < menu.mItems.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.mItems.get(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setBackground(item.mBackground);
                itemView.setImageDrawable(item.mIcon);
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            smoothOpenMenu(INVALID_POSITION);
                        }
                    }
                });
                row.addView(itemView, new LinearLayout.LayoutParams(item.mWidth, LayoutParams.MATCH_PARENT));
            }
            return row;
        }
    }
}
