/*
 * Holds one loaded native ad, the time it was loaded in milliseconds, and a flag that is set once
 * the ad has been shown.
 */
package com.ralnodor.lovelystory.emojibirthday.lovedata;

import com.facebook.ads.NativeAd;

public final class CachedNativeAd {

    public NativeAd nativeAd;

    Long loadedAt;

    public boolean consumed;
}
