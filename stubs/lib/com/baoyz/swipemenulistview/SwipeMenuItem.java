/*
 * Stands in for com.baoyz.swipemenulistview.SwipeMenuItem (SwipeMenuListView library, not served).
 * Written from FirstActivity's use: an icon on a background colour, with a given width in pixels.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
	private Context mContext;
	private int width;
	private int icon;
	private int background;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIcon() {
		return icon;
	}

	/** 图标的 drawable 资源 id */
	public void setIcon(int resId) {
		this.icon = resId;
	}

	public int getBackground() {
		return background;
	}

	/** 背景的资源 id (颜色或 drawable) */
	public void setBackground(int resId) {
		this.background = resId;
	}
}
