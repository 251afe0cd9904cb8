/*
 * Asks WhatsApp and WhatsApp Business, through a provider each app exposes, whether they have
 * accepted a sticker pack from this app. isWhitelisted first requires at least one of the two apps
 * to be installed and enabled, then runs checkProviderWhitelist for both. An app that is not
 * enabled counts as passing, so only enabled apps decide the result.
 */
package com.ralnodor.lovelystory.emojibirthday.lovedata;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

public final class StickerWhitelistChecker {

    public static boolean isWhitelisted(@NonNull Context context, @NonNull String identifier) {

        try {

            if (!isPackageEnabled(StickerConstants.whatsAppPackage, context.getPackageManager())

                    && !isPackageEnabled(StickerConstants.whatsAppBusinessPackage, context.getPackageManager())) {
                return false;
            }

            boolean isWhatsAppWhitelisted = isWhatsAppWhitelisted(context, identifier);
            boolean isWhatsAppBusinessWhitelisted = isWhatsAppBusinessWhitelisted(context, identifier);

            // True only when each enabled app reports the pack. For example, with only WhatsApp
            // enabled, the Business check returns true and WhatsApp's answer decides. Any
            // exception gives false.
            return isWhatsAppWhitelisted && isWhatsAppBusinessWhitelisted;

        } catch (Exception e) {
            return false;
        }
    }

    private static boolean checkProviderWhitelist(@NonNull Context context, @NonNull String identifier, String appPackage) {
        PackageManager packageManager = context.getPackageManager();
        if (isPackageEnabled(appPackage, packageManager)) {
            // For example, "com.whatsapp" gives the authority
            // "com.whatsapp.provider.sticker_whitelist_check".
            final String contentProviderAuthority = appPackage + StickerConstants.whitelistPathSuffix;
            final ProviderInfo providerInfo = packageManager.resolveContentProvider(contentProviderAuthority, PackageManager.GET_META_DATA);

            // If an enabled app has no such provider, the pack can't be confirmed, so the result
            // is false.
            if (providerInfo == null) {
                return false;
            }

            // Queries the is_whitelisted path, passing this app's provider authority and the pack
            // identifier as query parameters.
            final Uri queryUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(contentProviderAuthority)
                    .appendPath(StickerConstants.isWhitelistedPath)
                    .appendQueryParameter(StickerConstants.authorityKey, StickerConstants.providerAuthority)
                    .appendQueryParameter(StickerConstants.identifierKey, identifier)
                    .build();

            try (Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null)) {

                // Only the first row is read, and its result column must equal 1. No row or a null
                // cursor gives false.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndexOrThrow(StickerConstants.resultColumn)) == 1;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * False when the package is not installed; otherwise its enabled flag.
     */
    public static boolean isPackageEnabled(String packageName, PackageManager packageManager) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            if (info != null) {
                return info.enabled;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    public static boolean isWhatsAppWhitelisted(@NonNull Context context, @NonNull String identifier) {
        return checkProviderWhitelist(context, identifier, StickerConstants.whatsAppPackage);
    }

    public static boolean isWhatsAppBusinessWhitelisted(@NonNull Context context, @NonNull String identifier) {
        return checkProviderWhitelist(context, identifier, StickerConstants.whatsAppBusinessPackage);
    }
}
