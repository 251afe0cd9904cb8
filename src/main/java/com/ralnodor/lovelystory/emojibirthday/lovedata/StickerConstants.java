/*
 * Holds string keys and package names. Builds analytics event names from an ad placement, a screen
 * and an action. Checks whether any of a fixed set of Facebook, WhatsApp or Instagram apps is
 * installed, which loadNativeAd requires before requesting ads.
 */
package com.ralnodor.lovelystory.emojibirthday.lovedata;

import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.appevents.AppEventsLogger;

public final class StickerConstants {

    /**
     * providerAuthority must match the authority that StickerProviderHelper builds its URIs with.
     * StickerWhitelistChecker forms its whitelist query from whatsAppPackage or
     * whatsAppBusinessPackage plus whitelistPathSuffix, together with isWhitelistedPath,
     * authorityKey, identifierKey and resultColumn.
     */
    public static String packIdKey = "sticker_pack_id",
        packAuthorityKey = "sticker_pack_authority",
        packNameKey = "sticker_pack_name",
        showUpButtonKey = "show_up_button",
        stickerPackKey = "sticker_pack",
        authorityKey = "authority",
        identifierKey = "identifier",
        providerAuthority = "com.ralnodor.lovelystory.emojibirthday.StoryLovelyProvider",
        whatsAppPackage = "com.whatsapp",
        messengerPackage = "com.facebook.orca",
        whatsAppBusinessPackage = "com.whatsapp.w4b",
        whitelistPathSuffix = ".provider.sticker_whitelist_check",
        isWhitelistedPath = "is_whitelisted",
        resultColumn = "result",
        stickerPositionKey = "sticker_postion",
        stickerTypeKey = "sticker_type",
        adxInterPlacement = "adx_inter",
        fbNabanPlacement = "fb_naban",
        fbNativePlacement = "fb_native",
        isFlagKey = "is";

    /**
     * Joins the parts with underscores. For example, ("fb_native", "pack1", "show") logs
     * "fb_native_pack1_show".
     */
    public static void logAdEvent(Context context, String placement, String screen, String action) {
        AppEventsLogger.newLogger(context).logEvent(placement + "_" + screen + "_" + action);
    }

    public static boolean isSocialAppInstalled(Context context) {
        String[] packageNames = {
            "com.facebook.orca",
            "com.facebook.lite",
            "com.facebook.pages.app",
            "com.facebook.talk",
            "com.facebook.mlite",
            "com.facebook.workchat",
            "com.facebook.Socal",
            "com.facebook.work",
            "com.facebook.katana",
            "com.facebook.study",
            "com.whatsapp",
            "com.whatsapp.w4b",
            "com.instagram.android",
            "com.instagram.boomerang",
            "com.instagram.layout"
        };

        // Stops at the first package the package manager resolves. A NameNotFoundException means
        // that package is absent, so the loop moves on. Returns false when none resolves.
        for (int i = 0; i < packageNames.length; i++) {
            try {
                if (context.getPackageManager().getApplicationInfo(packageNames[i], PackageManager.GET_UNINSTALLED_PACKAGES) != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }
        return false;
    }
}
