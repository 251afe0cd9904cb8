/*
 * Tests the story grid screen that several home tiles open. The grid is three columns, and a tap
 * opens the detail screen and logs the interstitial's show event. The grid takes a cached native
 * ad and logs its show and click events under the tile's type. Back finishes the screen and
 * refills an empty ad cache. The @Before step empties the cache so every test starts with zero
 * cached ads.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import static com.ralnodor.lovelystory.emojibirthday.Hosts.events;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.home;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.idleUntil;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.installApp;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.start;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.tapUntilStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnodor.lovelystory.emojibirthday.Hosts;
import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.StoryApp;
import com.ralnodor.lovelystory.emojibirthday.lovedata.NativeAdManager;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryGridTest {

    @Before
    public void emptyTheAdCache() {
        Hosts.resetNativeAds();
    }

    private static VelyTailsActivity openGrid(int tile) {
        return start(VelyTailsActivity.class, tapUntilStarted(home(), tile));
    }

    @Test
    public void showsThePackInThreeColumnsAndATapOpensTheStickerThenTheInterstitial() {
        VelyTailsActivity grid = openGrid(R.id.animals);
        RecyclerView list = grid.findViewById(R.id.emoji_recy);
        // Unlike the pack screen, the grid uses a fixed three columns whatever its width.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The test waits for the third cell's image and for the interstitial. That ad loads
        // through a main-looper post and show does nothing until it has loaded, so the tap only
        // happens once it is ready.
        idleUntil("the stickers", () -> list.getChildCount() == 3
                && ((ImageView) list.getChildAt(2)).getDrawable() != null && grid.interstitialAd.isLoaded());

        list.getChildAt(2).performClick();
        Intent show = shadowOf(grid).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
        // Tapping child index 2 must pass position 2.
        assertEquals(2, show.getIntExtra(StickerConstants.stickerPositionKey, -1));
        StoryListSti pack = show.getParcelableExtra(StickerConstants.stickerPackKey);
        assertEquals("animals", pack.identifier);
        assertTrue(events().contains("adx_inter_gifdetail_show"));
    }

    @Test
    public void aCachedNativeAdFillsTheGridAndLogsUnderTheType() {
        installApp(StickerConstants.whatsAppPackage);
        NativeAdManager.getInstance().loadNativeAd(StoryApp.instance);
        // The manager's load completes on the main looper, so the test idles until one valid ad is
        // cached.
        idleUntil("a cached ad", () -> NativeAdManager.countValidCachedAds() == 1);

        VelyTailsActivity grid = openGrid(R.id.story_heart);
        ViewGroup container = grid.findViewById(R.id.emoji_native);
        assertEquals(1, container.getChildCount());
        // Opening the grid takes the cached ad, so the count goes from 1 to 0 and the container
        // gains one child.
        assertEquals(0, NativeAdManager.countValidCachedAds());
        assertTrue(events().contains("fb_native_heart_show"));
        // The title is among the views registered for interaction, so tapping it reports a click.
        container.findViewById(R.id.native_ad_title).performClick();
        assertTrue(events().contains("fb_native_heart_left"));
    }

    @Test
    public void backClosesTheGridAndRefillsAnEmptyAdCache() {
        installApp(StickerConstants.whatsAppPackage);
        VelyTailsActivity grid = openGrid(R.id.cute_girl);
        // With an empty cache, the grid has no ad to add.
        assertEquals(0, ((ViewGroup) grid.findViewById(R.id.emoji_native)).getChildCount());

        grid.findViewById(R.id.emoji_back).performClick();
        assertTrue(grid.isFinishing());
        // The refill after back completes asynchronously, hence the wait for one cached ad.
        idleUntil("the refilled cache", () -> NativeAdManager.countValidCachedAds() == 1);
    }
}
