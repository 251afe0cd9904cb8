/*
 * Serves the sticker packs described in assets/contents.json through a read-only content provider.
 * onCreate only registers the four URI patterns, and the JSON is read once, lazily, on the first
 * call to contents(). query builds each cursor from that parsed object: pack rows go through
 * addPackRow in PACK_COLUMNS order, and pack lookups go through findPack. openAssetFile opens a
 * file under assets/<identifier>/ only when the name is the pack's tray or one of its stickers.
 * insert, update and delete always throw.
 */
package com.ralnodor.lovelystory.emojibirthday;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Serves the sticker packs of assets/contents.json to the app and to WhatsApp: all packs
 * (metadata), one pack (metadata/<identifier>), a pack's stickers (stickers/<identifier>) and
 * each file of a pack (stickers_asset/<identifier>/<file>), read from assets/<identifier>/.
 */
public class StoryLovelyProvider extends ContentProvider {

    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(StickerConstants.providerAuthority).appendPath("metadata").build();

    /**
     * Match codes that matcher returns; any URI that fits no pattern gives UriMatcher.NO_MATCH and
     * falls to the default branches.
     */
    private static final int ALL_PACKS = 1, ONE_PACK = 2, STICKERS = 3, STICKER_FILE = 4;

    /**
     * The values addPackRow adds must stay in this column order, because MatrixCursor.addRow maps
     * values to columns by position.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers"};

    /**
     * Built with NO_MATCH as the root code, so unregistered paths are rejected rather than
     * matched.
     */
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Null until contents() first succeeds, then kept for the life of the provider; edits to the
     * asset are not seen after that.
     */
    private JSONObject contents;

    /**
     * Registers the URI patterns but reads no assets, so a missing or malformed contents.json only
     * shows up on the first query or file open.
     */
    @Override
    public boolean onCreate() {
        String authority = StickerConstants.providerAuthority;
        matcher.addURI(authority, "metadata", ALL_PACKS);
        matcher.addURI(authority, "metadata/*", ONE_PACK);
        matcher.addURI(authority, "stickers/*", STICKERS);
        // Each * matches a single path segment, so a file URI has exactly three segments:
        // stickers_asset, the identifier and the file name.
        matcher.addURI(authority, "stickers_asset/*/*", STICKER_FILE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            // Read before the switch, so even an unknown URI first loads contents.json.
            JSONArray packs = contents().getJSONArray("sticker_packs");
            switch (matcher.match(uri)) {
                case ALL_PACKS:
                    MatrixCursor all = new MatrixCursor(PACK_COLUMNS);
                    // Rows come out in the order of the sticker_packs array.
                    for (int i = 0; i < packs.length(); i++) {
                        addPackRow(all, packs.getJSONObject(i));
                    }
                    return all;
                case ONE_PACK:
                    MatrixCursor one = new MatrixCursor(PACK_COLUMNS);
                    // An identifier that matches no pack gives an empty cursor, not an error.
                    JSONObject pack = findPack(uri.getLastPathSegment());
                    if (pack != null) {
                        addPackRow(one, pack);
                    }
                    return one;
                case STICKERS:
                    MatrixCursor stickers = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
                    JSONObject owner = findPack(uri.getLastPathSegment());
                    // An unknown pack gets an empty list, so the cursor has columns but no rows.
                    JSONArray list = owner == null ? new JSONArray() : owner.getJSONArray("stickers");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject sticker = list.getJSONObject(i);
                        JSONArray emojis = sticker.getJSONArray("emojis");
                        String[] parts = new String[emojis.length()];
                        for (int e = 0; e < parts.length; e++) {
                            parts[e] = emojis.getString(e);
                        }
                        // Emojis are joined with commas, for example ["🎂","🎉"] becomes "🎂,🎉"; a
                        // sticker with no emojis gets an empty string.
                        stickers.addRow(new Object[]{sticker.getString("image_file"), TextUtils.join(",", parts)});
                    }
                    return stickers;
                default:
                    // Thrown inside the try, but it is neither a JSONException nor an IOException,
                    // so it reaches the caller unwrapped.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (JSONException | IOException e) {
            // query cannot declare checked exceptions, so read and parse failures are rethrown
            // unchecked with the cause kept.
            throw new IllegalStateException("could not read contents.json", e);
        }
    }

    /**
     * Opens a pack's tray icon or one of its stickers from assets/<identifier>/<file>; any other
     * name is not served.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Segments 1 and 2 are only read after the match check, which guarantees that there are
        // three of them.
        List<String> segments = uri.getPathSegments();
        if (matcher.match(uri) != STICKER_FILE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        String identifier = segments.get(1), fileName = segments.get(2);
        try {
            JSONObject pack = findPack(identifier);
            // The tray image is checked first; the loop below then stops at the first sticker
            // whose image_file matches.
            boolean known = pack != null && fileName.equals(pack.getString("tray_image_file"));
            JSONArray stickers = pack == null ? new JSONArray() : pack.getJSONArray("stickers");
            for (int i = 0; i < stickers.length() && !known; i++) {
                known = fileName.equals(stickers.getJSONObject(i).getString("image_file"));
            }
            if (!known) {
                throw new FileNotFoundException("No file " + fileName + " in pack " + identifier);
            }
            // The asset is opened with the same identifier and name that were checked against the
            // pack, so no other asset path can be reached.
            return getContext().getAssets().openFd(identifier + "/" + fileName);
        } catch (JSONException | IOException e) {
            // openAssetFile may only throw FileNotFoundException, so JSON and I/O errors are
            // converted, with initCause keeping the original error.
            FileNotFoundException notFound = new FileNotFoundException(uri.toString());
            notFound.initCause(e);
            throw notFound;
        }
    }

    @Override
    public String getType(Uri uri) {
        String authority = StickerConstants.providerAuthority;
        switch (matcher.match(uri)) {
            case ALL_PACKS:
                return "vnd.android.cursor.dir/vnd." + authority + ".metadata";
            case ONE_PACK:
                return "vnd.android.cursor.item/vnd." + authority + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + authority + ".stickers";
            case STICKER_FILE:
                String name = uri.getLastPathSegment();
                // The MIME subtype is the text after the last dot, for example 02.png gives
                // image/png; a name with no dot gives lastIndexOf -1, so the whole name becomes
                // the subtype.
                return "image/" + name.substring(name.lastIndexOf('.') + 1);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * The store links come from the top level of contents.json, not from the pack, so every pack
     * row shares them. optString gives "" for a missing key, and a missing avoid_cache counts as
     * false, giving 0.
     */
    private void addPackRow(MatrixCursor cursor, JSONObject pack) throws JSONException, IOException {
        cursor.addRow(new Object[]{pack.getString("identifier"), pack.getString("name"),
                pack.getString("publisher"), pack.getString("tray_image_file"),
                contents().optString("android_play_store_link"), contents().optString("ios_app_store_link"),
                pack.optString("publisher_email"), pack.optString("publisher_website"),
                pack.optString("privacy_policy_website"), pack.optString("license_agreement_website"),
                pack.getString("image_data_version"), pack.optBoolean("avoid_cache") ? 1 : 0});
    }

    /**
     * Compares identifiers exactly, case included, and returns the first match or null.
     */
    private JSONObject findPack(String identifier) throws JSONException, IOException {
        JSONArray packs = contents().getJSONArray("sticker_packs");
        for (int i = 0; i < packs.length(); i++) {
            if (packs.getJSONObject(i).getString("identifier").equals(identifier)) {
                return packs.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * synchronized so that concurrent first calls read and parse the asset only once, and every
     * caller gets the same object.
     */
    private synchronized JSONObject contents() throws JSONException, IOException {
        if (contents == null) {
            try (InputStream in = getContext().getAssets().open("contents.json");
                 ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                byte[] bytes = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1; the whole file is held in memory
                // before it is parsed as UTF-8.
                while ((read = in.read(bytes)) != -1) {
                    buffer.write(bytes, 0, read);
                }
                contents = new JSONObject(buffer.toString("UTF-8"));
            }
        }
        return contents;
    }
}
