/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that no registry serves
 * here. No network: only the members this app calls, with an empty creative.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
