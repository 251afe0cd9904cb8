/*
 * Tests the sticker detail screen that is reached from the love story grid. It loads the picture,
 * shares the sticker to WhatsApp or Messenger through a chooser, asks for storage when that is
 * missing, and closes. setUp clears native-ad state and FileProvider's static cache before each
 * test. openSticker then drives the app from home through the grid to the detail screen.
 * assertShared and answer each consume the next recorded intent, so each must run right after the
 * tap that caused it.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import static com.ralnodor.lovelystory.emojibirthday.Hosts.assertBannerLogged;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.home;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.idleUntil;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.installApp;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.start;
import static com.ralnodor.lovelystory.emojibirthday.Hosts.tapUntilStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ralnodor.lovelystory.emojibirthday.Hosts;
import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PictureScreenTest {

    /**
     * The single permission is both granted in the shadow application and echoed back in the faked
     * dialog result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        Hosts.resetNativeAds();
        // FileProvider keeps each authority's folders for the whole process; each test has its own.
        ((Map<?, ?>) Hosts.getField(FileProvider.class, null, "sCache")).clear();
    }

    /** The third sticker of the love pack, opened from its story grid. */
    private static ShowActivity openSticker() {
        // Tapping the love tile on home opens the grid.
        VelyTailsActivity grid = start(VelyTailsActivity.class, tapUntilStarted(home(), R.id.stroy_loveimg));
        RecyclerView list = grid.findViewById(R.id.emoji_recy);
        // The test waits for the grid's three cells before tapping.
        idleUntil("the story grid", () -> list.getChildCount() == 3);
        // Child index 2 is the third sticker, which is why assertShared compares against the asset
        // love/03.png.
        list.getChildAt(2).performClick();
        // The detail screen is started from the intent that the grid recorded for the tap.
        return start(ShowActivity.class, shadowOf(grid).getNextStartedActivity());
    }

    /** Checks that the screen shared the sticker to the app through a chooser. */
    private static void assertShared(ShowActivity screen, String app) throws IOException {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app, send.getPackage());
        assertEquals("image/*", send.getType());
        // The share text has to end in a link keyed by this app's own package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + screen.getPackageName()));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must use the app's FileProvider authority, package name plus ".provider",
        // or the content resolver could not open it.
        assertEquals(screen.getPackageName() + ".provider", stream.getAuthority());
        // The bytes read back through the provider must equal the asset, so the shared file is an
        // exact copy of the sticker.
        assertArrayEquals(Hosts.read(screen.getAssets().open("love/03.png")), Hosts.read(screen.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void showsTheStickerSharesItToEitherAppAndCloses() throws IOException {
        // Granting storage before opening lets both share taps go straight to the chooser with no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ShowActivity screen = openSticker();
        ImageView picture = screen.findViewById(R.id.pic_view);
        // The picture is set asynchronously, so the test idles until the image view has a
        // drawable.
        idleUntil("the sticker", () -> picture.getDrawable() != null);

        screen.findViewById(R.id.pic_whatapp).performClick();
        assertShared(screen, StickerConstants.whatsAppPackage);
        screen.findViewById(R.id.pic_messenger).performClick();
        assertShared(screen, StickerConstants.messengerPackage);

        screen.findViewById(R.id.pic_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Answers the storage request that the tap made, as the permission dialog would. */
    private static void answer(ShowActivity screen, int result) {
        // The permission request is recorded as a started activity. Popping it supplies the intent
        // to answer and keeps it out of the later share check.
        Intent request = shadowOf(screen).getNextStartedActivity();
        // The screen asks for storage with request code 301.
        assertEquals(301, shadowOf(screen).getLastRequestedPermission().requestCode);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // The answer is delivered as the dialog's result: names and results are parallel arrays,
        // so result index 0 belongs to STORAGE.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void withoutStorageItAsksAndSharesOnlyOnceGranted() throws IOException {
        ShowActivity screen = openSticker();
        screen.findViewById(R.id.pic_whatapp).performClick();
        answer(screen, PackageManager.PERMISSION_DENIED);
        // A denial must leave the share unsent.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.pic_messenger).performClick();
        // The permission is granted in the app before answering, so any check the screen repeats
        // afterwards also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answer(screen, PackageManager.PERMISSION_GRANTED);
        assertShared(screen, StickerConstants.messengerPackage);
    }

    @Test
    public void theBannerFillsItsContainerAndLogsUnderPic() {
        // The banner must fill its container and be logged under "pic".
        installApp("com.facebook.lite");
        ShowActivity screen = openSticker();
        assertBannerLogged(screen.findViewById(R.id.pic_natban), "pic");
    }
}
