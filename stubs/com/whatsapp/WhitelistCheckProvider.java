/*
 * Stand-in for WhatsApp's sticker whitelist-check provider (a host program that is not here), for
 * tests and runs under Robolectric: under com.whatsapp.provider.sticker_whitelist_check, path
 * is_whitelisted answers the column result with 1 for the identifiers it was given, else 0.
 */
package com.whatsapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class WhitelistCheckProvider extends ContentProvider {

    private final Set<String> whitelisted = new HashSet<>();

    public WhitelistCheckProvider(String... identifiers) {
        whitelisted.addAll(Arrays.asList(identifiers));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"is_whitelisted".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        cursor.addRow(new Object[]{whitelisted.contains(uri.getQueryParameter("identifier")) ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
