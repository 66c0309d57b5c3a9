/*
 * Stand-in for the SwipeMenuListView library's SwipeMenuCreator: fills the menu each row of a
 * SwipeMenuListView reveals when swiped left.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
