/*
 * Stands in for com.baoyz.swipemenulistview.SwipeMenu (SwipeMenuListView library, not served).
 * Written from FirstActivity's use: the items of one row's menu and the row's view type.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	private Context mContext;
	private int mViewType;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context, int viewType) {
		mContext = context;
		mViewType = viewType;
	}

	public Context getContext() {
		return mContext;
	}

	/** 该行在 adapter 中的 getItemViewType */
	public int getViewType() {
		return mViewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
