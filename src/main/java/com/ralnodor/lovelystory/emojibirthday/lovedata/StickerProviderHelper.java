/*
 * Reads sticker packs and their sticker files from this app's own sticker content provider.
 * parseStickerPacks turns a pack cursor into StoryListSti objects. loadStickerFiles queries one
 * pack's stickers, then opens each file through buildStickerAssetUri and readStickerBytes to
 * record its size in bytes. The column names used here must match what the provider returns, or
 * getColumnIndexOrThrow throws.
 */
package com.ralnodor.lovelystory.emojibirthday.lovedata;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StickerProviderHelper {

    public static Uri buildStickerAssetUri(String identifier, String stickerName) {

        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.ralnodor.lovelystory.emojibirthday.StoryLovelyProvider")
                .appendPath("stickers_asset")
                .appendPath(identifier)
                .appendPath(stickerName)
                .build();
    }

    @NonNull
    public static ArrayList<StoryListSti> parseStickerPacks(Cursor cursor) {

        final ArrayList<StoryListSti> allStickerPacks = new ArrayList<>();

        // The cursor must hold at least one row, because the result of moveToFirst is not checked
        // and the do-while reads the first row before testing moveToNext. The cursor is left open
        // for the caller to close.
        cursor.moveToFirst();

        do {
            final String identifier = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier"));
            final String packName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name"));
            final String publisher = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher"));
            final String trayImage = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon"));
            final String androidPlayStoreLink = cursor.getString(cursor.getColumnIndexOrThrow("android_play_store_link"));
            final String iosAppDownloadLink = cursor.getString(cursor.getColumnIndexOrThrow("ios_app_download_link"));
            final String publisherEmail = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_email"));
            final String publisherWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_website"));
            final String privacyPolicyWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_privacy_policy_website"));
            final String licenseAgreementWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_license_agreement_website"));
            final String imageDataVersion = cursor.getString(cursor.getColumnIndexOrThrow("image_data_version"));
            // Any value above zero means true; zero or a negative value means false.
            final boolean whatsAppNotCache = cursor.getShort(cursor.getColumnIndexOrThrow("whatsapp_will_not_cache_stickers")) > 0;

            StoryListSti stickerPack = new StoryListSti(identifier, packName, publisher, trayImage, publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite, imageDataVersion, whatsAppNotCache);
            // The two store links are not constructor arguments, so they are set on the fields
            // afterwards.
            stickerPack.androidPlayStoreLink = androidPlayStoreLink;
            stickerPack.iosAppDownloadLink = iosAppDownloadLink;
            allStickerPacks.add(stickerPack);

        } while (cursor.moveToNext());

        return allStickerPacks;
    }

    @NonNull
    public static List<StorySti> loadStickerFiles(Context context, StoryListSti stickerPack) {

        final String stickerPackIdentifier = stickerPack.identifier;
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri stickerAssetUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.ralnodor.lovelystory.emojibirthday.StoryLovelyProvider")
            .appendPath("stickers")
                .appendPath(stickerPackIdentifier)
                .build();

        final Cursor cursor = contentResolver.query(stickerAssetUri,
            new String[]{"sticker_file_name", "sticker_emoji"},
            null,
            null,
            null);

        final List<StorySti> stickers = new ArrayList<>();

        // A null cursor or a cursor with no rows yields an empty list.
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            do {
                final String name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name"));
                final String emojiString = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"));
                // Emojis arrive as one comma-separated string, so "a,b" becomes a fixed-size list
                // of two elements.
                final List<String> emojis = Arrays.asList(emojiString.split(","));
                stickers.add(new StorySti(name, emojis));
            } while (cursor.moveToNext());
        }

        // Closed before the files are read, since each file opens its own stream.
        if (cursor != null) {
            cursor.close();
        }

        // A sticker whose file can't be read keeps fileSize at 0 and stays in the list.
        for (StorySti sticker : stickers) {
            try {
                final byte[] bytes = readStickerBytes(stickerPack.identifier, sticker.fileName, contentResolver);
                sticker.fileSize = bytes.length;
            }catch (IOException | IllegalArgumentException ignored) { }
        }

        return stickers;
    }

    /**
     * Reads the whole file into memory through its stickers_asset URI. Try-with-resources closes
     * both streams even when reading throws.
     */
    private static byte[] readStickerBytes(@NonNull String stickerPackIdentifier, @NonNull String stickerName, ContentResolver contentResolver) throws IOException {
        final Uri fileUri = buildStickerAssetUri(stickerPackIdentifier, stickerName);
        try (InputStream inputStream = contentResolver.openInputStream(fileUri);
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {

            int step = 16 * 1024;
            byte[] bytes = new byte[step];
            int numRead = 0;

            // Each pass copies up to 16384 bytes until read returns -1 at the end of the stream. A
            // 40000-byte file takes at least three reads, for example 16384, 16384 and 7232 bytes.
            while ((numRead = inputStream.read(bytes, 0, step)) != -1) {

                buffer.write(bytes, 0, numRead);
            }

            return buffer.toByteArray();
        }
    }
}
