/*
 * VideoView whose measured size ignores the video's aspect ratio and follows the parent's limits
 * instead.
 */
package com.telbevan.concept.lian.been;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    public static int HEIGHT;
    public static int WIDTH;

    public MyVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize takes the spec size under AT_MOST or EXACTLY and uses the static WIDTH or
        // HEIGHT only when unspecified; e.g. AT_MOST 800 gives 800, while unspecified with WIDTH
        // unset gives 0.
        setMeasuredDimension(getDefaultSize(WIDTH, widthMeasureSpec), getDefaultSize(HEIGHT, heightMeasureSpec));
    }
}
