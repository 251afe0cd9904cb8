/*
 * Tests the sticker pack screen that the home screen's birthday tile opens. Each test starts the
 * screen through openPack, clicks its views and reads the intents that Robolectric recorded
 * through shadowOf. The tests cover the grid's size and its tap into the detail screen, the side
 * buttons, and what the add button sends. That depends on which WhatsApp packages installWhatsApp
 * put in place and whether they report the pack as whitelisted. The banner is also checked.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import static com.ralnodor.lovelystory.emojibirthday.Hosts.assertBannerLogged;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.home;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.idleUntil;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.installApp;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.installWhatsApp;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.start;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.tapUntilStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PackScreenTest {

    /**
     * The intent from tapping the birthday tile on the home screen is handed to start, so every
     * test begins on the same pack.
     */
    private static lyAddActivity openPack() {
        return start(lyAddActivity.class, tapUntilStarted(home(), R.id.birthday_sticker));
    }

    @Test
    public void theGridHoldsThePacksStickersAndATapOpensOne() {
        lyAddActivity screen = openPack();
        RecyclerView list = screen.findViewById(R.id.sticker_list);
        // The cells are laid out after the activity starts, so the test idles until all three of
        // the pack's stickers are present.
        idleUntil("the sticker grid", () -> list.getChildCount() == 3);
        // The column count is the grid width divided by the image size, with integer division. For
        // example, a 480 px width with a 160 px size gives 3, and so does 500 px, because the
        // remainder is dropped.
        int columns = list.getWidth() / screen.getResources().getDimensionPixelSize(R.dimen.sticker_details_image_size);
        assertEquals(columns, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        ImageView second = list.getChildAt(1).findViewById(R.id.sticker_add);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.divider).getVisibility());

        second.performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
        // Tapping child 1 must pass position 1. The default of -1 makes a missing extra fail the
        // assertion.
        assertEquals(1, show.getIntExtra(StickerConstants.stickerPositionKey, -1));
        assertEquals("birthday_sticker", show.<StoryListSti>getParcelableExtra(StickerConstants.stickerPackKey).identifier);

        screen.findViewById(R.id.pricy_img).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.fanhui_img).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addSendsThePackToTheWhatsAppThatLacksIt() {
        // With only the consumer app installed, the add intent goes straight to that package
        // without a chooser.
        installWhatsApp(StickerConstants.whatsAppPackage);
        lyAddActivity screen = openPack();
        screen.findViewById(R.id.add_to_whatsapp_button).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        // The screen starts the add request for a result with request code 200.
        assertEquals(200, sent.requestCode);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", sent.intent.getAction());
        assertEquals(StickerConstants.whatsAppPackage, sent.intent.getPackage());
        assertEquals("birthday_sticker", sent.intent.getStringExtra(StickerConstants.packIdKey));
        assertEquals(StickerConstants.providerAuthority, sent.intent.getStringExtra(StickerConstants.packAuthorityKey));
        assertEquals("Birthday Stickers", sent.intent.getStringExtra(StickerConstants.packNameKey));
    }

    @Test
    public void addOffersAChooserWhenNeitherWhatsAppHasThePack() {
        // Installing both packages, neither of which reports the pack, makes the screen let the
        // user pick.
        installWhatsApp(StickerConstants.whatsAppPackage);
        installWhatsApp(StickerConstants.whatsAppBusinessPackage);
        lyAddActivity screen = openPack();
        screen.findViewById(R.id.add_to_whatsapp_button).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(200, sent.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        assertEquals(screen.getString(R.string.funny_add_to_whatsapp), sent.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent inner = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("birthday_sticker", inner.getStringExtra(StickerConstants.packIdKey));
        // The inner intent carries no package, so the chooser can offer either app.
        assertNull(inner.getPackage());
    }

    @Test
    public void addDoesNothingWithoutWhatsApp() {
        lyAddActivity screen = openPack();
        screen.findViewById(R.id.add_to_whatsapp_button).performClick();
        // With no WhatsApp installed, the tap records no started activity at all.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aWhitelistedPackShowsAlreadyAddedWhichOpensWhatsApp() {
        // The extra argument lists pack identifiers that the installed app reports as already
        // added.
        installWhatsApp(StickerConstants.whatsAppPackage, "birthday_sticker");
        lyAddActivity screen = openPack();
        View added = screen.findViewById(R.id.already_added_text);
        // The status is resolved after the screen opens, so the test idles until the text becomes
        // visible.
        idleUntil("the already-added status", () -> added.getVisibility() == View.VISIBLE);
        // Once the status shows, the add button is removed from the layout rather than just
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.add_to_whatsapp_button).getVisibility());
        added.performClick();
        // Tapping the status opens an activity in the WhatsApp package itself.
        assertEquals(StickerConstants.whatsAppPackage, shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theBannerFillsItsContainerAndLogsUnderStick() {
        installApp(StickerConstants.messengerPackage);
        lyAddActivity screen = openPack();
        // The banner must fill its container and be logged under the "stick" name.
        assertBannerLogged(screen.findViewById(R.id.sticker_natban), "stick");
    }
}
