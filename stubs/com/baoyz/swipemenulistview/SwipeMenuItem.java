// Stand-in for the swipe-menu library com.baoyz.swipemenulistview, which no registry here serves:
// only the members this app calls, written from its callers.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One menu item: its background, its width in pixels and its icon. */
public class SwipeMenuItem {

    private final Context mContext;
    Drawable mBackground;
    Drawable mIcon;
    int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setIcon(int resId) {
        mIcon = mContext.getResources().getDrawable(resId);
    }
}
