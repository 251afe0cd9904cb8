/*
 * Tests the sticker provider end to end through the app's ContentResolver. Cursors are turned back
 * into packs with StickerProviderHelper, which is also how the app reads them. The tests cover the
 * pack list and its order, a lookup of a single pack, an unknown pack, and which files
 * openAssetFile will and will not return.
 */
package com.ralnodor.lovelystory.emojibirthday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerProviderHelper;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StorySti;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryLovelyProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Each of the eight packs is expected to have a name, a publisher, tray.png and three stickers
     * that all have emojis and a nonzero file size.
     */
    @Test
    public void servesTheEightPacksInTileOrderWithTheirStickers() {
        List<StoryListSti> packs;
        // Try-with-resources closes the cursor once it has been parsed.
        try (Cursor cursor = resolver.query(StoryLovelyProvider.AUTHORITY_URI, null, null, null, null)) {
            packs = StickerProviderHelper.parseStickerPacks(cursor);
        }
        List<String> identifiers = new ArrayList<>();
        for (StoryListSti pack : packs) {
            identifiers.add(pack.identifier);
            assertFalse(pack.name.isEmpty());
            assertFalse(pack.publisher.isEmpty());
            assertEquals("tray.png", pack.trayImageFile);
            // The Play Store link comes from the top level of contents.json and is expected to end
            // with this app's package name.
            assertTrue(pack.androidPlayStoreLink.endsWith(app.getPackageName()));
            List<StorySti> stickers = StickerProviderHelper.loadStickerFiles(app, pack);
            assertEquals(3, stickers.size());
            for (StorySti sticker : stickers) {
                assertFalse(sticker.emojis.get(0).isEmpty());
                assertTrue(sticker.fileSize > 0);
            }
        }
        // Order matters: the provider adds rows in the order of the JSON array, and the home tiles
        // depend on that order.
        assertEquals(java.util.Arrays.asList("birthday_sticker", "birthday", "animals", "emoji", "banner", "girl", "heart", "love"), identifiers);

        Uri one = StoryLovelyProvider.AUTHORITY_URI.buildUpon().appendPath("heart").build();
        // metadata/heart returns a single row through the ONE_PACK match.
        assertEquals("heart", StickerProviderHelper.parseStickerPacks(resolver.query(one, null, null, null, null)).get(0).identifier);
    }

    @Test
    public void anUnknownPackHasNoStickers() {
        // The identifier matches no pack, so the stickers query returns an empty cursor instead of
        // failing.
        StoryListSti unknown = new StoryListSti("nope", "Nope", "", "tray.png", "", "", "", "", "1", false);
        assertTrue(StickerProviderHelper.loadStickerFiles(app, unknown).isEmpty());
    }

    @Test
    public void opensAPacksFilesAndNoOthers() throws IOException {
        // The provider's bytes must equal the asset read directly, both for a sticker and, below,
        // for a tray image.
        assertArrayEquals(Hosts.read(app.getAssets().open("animals/02.png")),
                Hosts.read(resolver.openInputStream(StickerProviderHelper.buildStickerAssetUri("animals", "02.png"))));
        assertArrayEquals(Hosts.read(app.getAssets().open("love/tray.png")),
                Hosts.read(resolver.openInputStream(StickerProviderHelper.buildStickerAssetUri("love", "tray.png"))));
        try {
            // The name is neither the tray nor a sticker of the pack, so the provider must throw
            // FileNotFoundException.
            resolver.openInputStream(StickerProviderHelper.buildStickerAssetUri("animals", "../contents.json"));
            fail("served a file outside the pack");
        } catch (FileNotFoundException expected) {
        }
    }
}
