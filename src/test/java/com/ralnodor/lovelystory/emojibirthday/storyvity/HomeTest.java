/*
 * Drives the home screen under Robolectric. It checks that each tile opens its pack's screen with
 * the expected extras, and that ads are shown and logged both with and without a social app
 * installed. Taps go through Hosts.tapUntilStarted, because the tiles do nothing until the packs
 * have loaded. Ad behaviour is checked through the event names that Hosts.events() reads from the
 * log.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import static com.ralnodor.lovelystory.emojibirthday.Hosts.assertBannerLogged;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.events;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.home;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.idleUntil;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.installApp;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.tapUntilStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Each row holds the tile's view id, the activity it should start, the pack identifier in the
     * intent, and the expected stickerTypeKey extra; the first tile sends none.
     */
    private static final Object[][] TILES = {
            {R.id.birthday_sticker, lyAddActivity.class, "birthday_sticker", null},
            {R.id.story_birthday, VelyTailsActivity.class, "birthday", "birthday"},
            {R.id.animals, VelyTailsActivity.class, "animals", "animals"},
            {R.id.story_emoji, VelyTailsActivity.class, "emoji", "emoji"},
            {R.id.story_banner, VelyTailsActivity.class, "banner", "banner"},
            {R.id.cute_girl, VelyTailsActivity.class, "girl", "girl"},
            {R.id.story_heart, VelyTailsActivity.class, "heart", "heart"},
            {R.id.stroy_loveimg, VelyTailsActivity.class, "love", "love"}};

    @Test
    public void eachTileOpensItsPackOnceThePacksHaveLoaded() {
        // Only create() runs at first, so the tap that follows happens before start and resume.
        ActivityController<FristActivity> controller = Robolectric.buildActivity(FristActivity.class).create();
        FristActivity home = controller.get();
        home.findViewById(R.id.birthday_sticker).performClick();
        // Before start and resume the tap starts nothing, which shows that tiles wait for the
        // packs.
        assertNull(shadowOf(home).getNextStartedActivity());
        controller.start().resume().visible();

        for (Object[] tile : TILES) {
            Intent intent = tapUntilStarted(home, (Integer) tile[0]);
            assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
            StoryListSti pack = intent.getParcelableExtra(StickerConstants.stickerPackKey);
            assertEquals(tile[2], pack.identifier);
            assertEquals(3, pack.stickers.size());
            // getStringExtra returns null when the extra is absent, which the first row expects.
            assertEquals(tile[3], intent.getStringExtra(StickerConstants.stickerTypeKey));
        }
        ImageView love = home.findViewById(R.id.stroy_loveimg);
        ImageView banner = home.findViewById(R.id.stroy_bannerimg);
        // The tile images load asynchronously, so the looper is run until both drawables are set.
        idleUntil("the Glide images", () -> love.getDrawable() != null && banner.getDrawable() != null);
    }

    @Test
    public void withoutASocialAppItLogsIsFaceBookAndShowsNoBanner() {
        FristActivity home = home();
        // Waits until the interstitial has loaded, so the ad setup has run before the events are
        // checked.
        idleUntil("the interstitial", () -> home.interstitialAd.isLoaded());
        assertTrue(events().contains("is_face_book"));
        // No social app is installed, so the banner container gets no child.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.main_natban)).getChildCount());
    }

    @Test
    public void withASocialAppTheBannerShowsAndLogsItsImpressionAndClick() {
        installApp(StickerConstants.whatsAppPackage);
        FristActivity home = home();
        // frist is the screen name inside the logged fb_naban_ event names.
        assertBannerLogged(home.findViewById(R.id.main_natban), "frist");
        assertFalse(events().contains("is_face_book"));
    }

    @Test
    public void aTileTapShowsTheLoadedInterstitialAndLoadsTheNext() {
        FristActivity home = home();
        tapUntilStarted(home, R.id.animals);
        assertTrue(events().contains("adx_inter_frist_show"));
        // The shown interstitial counts as used, and loading the next one happens afterwards, so
        // the loop waits for it.
        assertFalse(home.interstitialAd.isLoaded());
        idleUntil("the next interstitial", () -> home.interstitialAd.isLoaded());
    }
}
