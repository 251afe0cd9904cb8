/*
 * Logs click and impression events for a native ad shown on a given screen by passing them to
 * StickerConstants.logAdEvent under the fb_native placement. The load, error and media callbacks
 * do nothing.
 */
package com.ralnodor.lovelystory.emojibirthday.lovedata;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;

public final class NativeAdLogListener implements NativeAdListener {

    final NativeAdManager manager;

    /**
     * Screen or type label placed in the middle of each event name. For example, "home" yields
     * "fb_native_home_left" on a click and "fb_native_home_show" on an impression.
     */
    final String stickerPackId;

    final Context context;

    public NativeAdLogListener(NativeAdManager manager, Context context, String stickerPackId) {

        this.manager = manager;

        this.context = context;

        this.stickerPackId = stickerPackId;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {


    }

    @Override
    public void onAdLoaded(final Ad ad) {


    }

    @Override
    public void onAdClicked(Ad ad) {

        StickerConstants.logAdEvent(context, StickerConstants.fbNativePlacement, stickerPackId, "left");
    }

    @Override
    public void onLoggingImpression(Ad ad) {

        StickerConstants.logAdEvent(context, StickerConstants.fbNativePlacement, stickerPackId, "show");
    }
}
