/*
 * Tests NativeAdManager's request throttles, its placement fallback and its cache expiry. setUp
 * clears the static state and placement through Hosts.resetNativeAds before each test, because
 * that state lasts across tests in the same process. Each test sets NativeAdBase.nextLoadError to
 * choose how the next request fails. It then moves the stored time stamps into the past with
 * rewind, instead of waiting, and treats getting the same NativeAd back from load() as proof that
 * no new request was made.
 */
package com.ralnodor.lovelystory.emojibirthday.lovedata;

import static com.ralnodor.lovelystory.emojibirthday.Hosts.getField;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.installApp;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.ralnodor.lovelystory.emojibirthday.Hosts;
import com.ralnodor.lovelystory.emojibirthday.StoryApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {

    private NativeAdManager manager;

    @Before
    public void setUp() {
        Hosts.resetNativeAds();
        // Taken after the reset, so each test gets a new instance.
        manager = NativeAdManager.getInstance();
    }

    /** Asks for an ad and runs the callbacks; returns the ad requested last. */
    private NativeAd load() {
        // Idling the main looper runs the load callbacks before nativeAd is read.
        manager.loadNativeAd(StoryApp.instance);
        shadowOf(Looper.getMainLooper()).idle();
        return manager.nativeAd;
    }

    /** Moves a throttle's time stamp this many milliseconds into the past. */
    private void rewind(String field, long millis) {
        // lastRequestTime is static and is read with a null target; the other throttle stamps
        // belong to the instance.
        Object target = field.equals("lastRequestTime") ? null : manager;
        setField(NativeAdManager.class, target, field, System.currentTimeMillis() - millis);
    }

    /**
     * With no social app installed, no request is made and nothing is cached.
     */
    @Test
    public void loadsNothingWithoutASocialApp() {
        assertNull(load());
        assertEquals(0, NativeAdManager.countValidCachedAds());
    }

    /**
     * Steps: a too-frequent error, then an immediate retry gets the same ad (12 s gap). 13 s later
     * it is still the same (one-hour hold). After 61 min a new request gets no fill. 13 s after
     * that it is the same (ten-minute hold). After 11 min a new request succeeds and leaves one
     * valid cached ad.
     */
    @Test
    public void requestsWaitTwelveSecondsAnHourAfterTooFrequentAndTenMinutesAfterNoFill() {
        installApp("com.instagram.android");
        NativeAdBase.nextLoadError = new AdError(AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE, "too frequent");
        NativeAd first = load();
        assertSame(first, load());

        rewind("lastRequestTime", 13000L);
        assertSame(first, load());
        rewind("lastTooFrequentTime", 61 * 60 * 1000L);
        NativeAdBase.nextLoadError = new AdError(AdError.NO_FILL_ERROR_CODE, "no fill");
        NativeAd second = load();
        assertNotSame(first, second);

        rewind("lastRequestTime", 13000L);
        assertSame(second, load());
        rewind("lastNoFillTime", 11 * 60 * 1000L);
        assertNotSame(second, load());
        assertEquals(1, NativeAdManager.countValidCachedAds());
    }

    /**
     * An error whose message contains #606 switches to the secondary placement. Error 1203 then
     * clears the placement to "", after which no further request is made, even once 13 s have
     * passed.
     */
    @Test
    public void aRejectedPlacementFallsBackToTheSecondaryThenToNone() {
        installApp("com.facebook.katana");
        NativeAdBase.nextLoadError = new AdError(2000, "Error #606: placement rejected");
        load();
        assertEquals(getField(NativeAdManager.class, null, "secondaryPlacementId"),
                getField(NativeAdManager.class, null, "currentPlacementId"));

        rewind("lastRequestTime", 13000L);
        NativeAdBase.nextLoadError = new AdError(1203, "rejected");
        NativeAd last = load();
        assertEquals("", getField(NativeAdManager.class, null, "currentPlacementId"));

        rewind("lastRequestTime", 13000L);
        assertSame(last, load());
    }

    /**
     * With a 15-minute limit, the ad that is 14 minutes old is kept. The one that is 16 minutes
     * old and the consumed one are removed, which leaves the fresh ad first.
     */
    @Test
    public void countValidCachedAdsDropsAdsOlderThanFifteenMinutesAndConsumedOnes() {
        CachedNativeAd fresh = cached(14 * 60 * 1000L, false);
        NativeAdManager.cachedAds.addAll(Arrays.asList(fresh, cached(16 * 60 * 1000L, false), cached(0, true)));
        assertEquals(1, NativeAdManager.countValidCachedAds());
        assertSame(fresh, NativeAdManager.cachedAds.get(0));
    }

    /**
     * age is how many milliseconds before now loadedAt is set.
     */
    private static CachedNativeAd cached(long age, boolean consumed) {
        CachedNativeAd item = new CachedNativeAd();
        item.loadedAt = System.currentTimeMillis() - age;
        item.consumed = consumed;
        return item;
    }
}
