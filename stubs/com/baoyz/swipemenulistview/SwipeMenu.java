// Stand-in for the swipe-menu library com.baoyz.swipemenulistview, which no registry here serves:
// only the members this app calls, written from its callers.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items of one row's menu, in the order they are added and shown. */
public class SwipeMenu {

    final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }
}
