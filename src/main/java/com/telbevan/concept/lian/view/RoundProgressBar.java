/*
 * All three constructors end in the three-argument one, which sets max to 100 after the superclass
 * has finished its own setup.
 */
package com.telbevan.concept.lian.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆环进度条，最大值为 100 (百分比)，超出时按 100 显示
 */
public class RoundProgressBar extends RoundProgressBarConfigure {

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMax(100);
	}
}
