/*
 * A VideoView that takes whatever size its parent offers instead of keeping the video's aspect
 * ratio.
 */
package com.ralnodor.lovelystory.emojibirthday.lovedata;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class WelView extends VideoView {

    public WelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WelView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize(0, spec) returns the spec's size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED. So a 1080x1920 parent gives 1080x1920 whatever the video's shape.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
