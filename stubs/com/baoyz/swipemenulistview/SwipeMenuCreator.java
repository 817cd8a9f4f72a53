// Stand-in for the swipe-menu library com.baoyz.swipemenulistview, which no registry here serves:
// only the members this app calls, written from its callers.
package com.baoyz.swipemenulistview;

/** Fills the menu that a row of a SwipeMenuListView shows. */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
