/*
 * Implemented by the app to add the buttons to each new row's menu.
 */
package com.zallalio.servicejdc.swipemenulistview;

/**
 * Fills the swipe menu of a row when the row is first built.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
