/*
 * Stands in for com.baoyz.swipemenulistview.SwipeMenuCreator (SwipeMenuListView library, not served).
 * Written from FirstActivity's use: fills the menu of one view type.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
