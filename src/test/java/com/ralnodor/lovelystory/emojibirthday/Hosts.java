package com.ralnodor.lovelystory.emojibirthday;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.ads.NativeAdBase;
import com.facebook.appevents.AppEventsLogger;
import com.ralnodor.lovelystory.emojibirthday.lovedata.NativeAdManager;
import com.ralnodor.lovelystory.emojibirthday.storyvity.FristActivity;
import com.whatsapp.WhitelistCheckProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the host apps that Robolectric's package manager stands in for, the logged ad
 * events, and the screens as the home tiles start them.
 */
public final class Hosts {

    private Hosts() {
    }

    /** Installs an enabled app, such as Messenger or WhatsApp without its whitelist provider. */
    public static PackageInfo installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Installs WhatsApp or WhatsApp Business, its launcher and a whitelist-check provider that has these packs. */
    public static void installWhatsApp(String packageName, String... whitelisted) {
        PackageInfo info = installApp(packageName);
        ComponentName home = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, launcher);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = packageName + ".provider.sticker_whitelist_check";
        provider.packageName = packageName;
        provider.name = WhitelistCheckProvider.class.getName();
        provider.applicationInfo = info.applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(provider);
        ContentProviderController.of(new WhitelistCheckProvider(whitelisted)).create(provider);
    }

    /** The event names written through StickerConstants.logAdEvent, oldest first. */
    public static List<String> events() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppEventsLogger.TAG)) {
            names.add(item.msg);
        }
        return names;
    }

    /** All the bytes of a stream. */
    public static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Waits for the native banner in a container, clicks its title and checks both events of the screen. */
    public static void assertBannerLogged(ViewGroup banner, String screen) {
        idleUntil("the native banner", () -> banner.getChildCount() == 1);
        banner.findViewById(R.id.native_ad_title).performClick();
        assertTrue(events().contains("fb_naban_" + screen + "_show"));
        assertTrue(events().contains("fb_naban_" + screen + "_left"));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Taps a view until the activity starts another screen (a home tile waits for its packs). */
    public static Intent tapUntilStarted(Activity activity, int viewId) {
        idleUntil("a screen started by " + activity.getResources().getResourceEntryName(viewId), () -> {
            activity.findViewById(viewId).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The home screen, launched as the splash launches it. */
    public static FristActivity home() {
        return Robolectric.buildActivity(FristActivity.class).setup().get();
    }

    /** Starts the activity that an intent names, as Android would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Empties NativeAdManager's process-wide cache, placement and throttles. */
    public static void resetNativeAds() {
        NativeAdManager.cachedAds = new CopyOnWriteArrayList<>();
        setField(NativeAdManager.class, null, "instance", null);
        setField(NativeAdManager.class, null, "currentPlacementId", getField(NativeAdManager.class, null, "primaryPlacementId"));
        setField(NativeAdManager.class, null, "lastRequestTime", null);
        NativeAdBase.nextLoadError = null;
    }

    public static Object getField(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setField(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
