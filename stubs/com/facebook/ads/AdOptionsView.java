/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that no registry serves
 * here. No network: only the members this app calls, with an empty creative.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** The ad's options control, shown beside it; empty here. */
public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
    }
}
