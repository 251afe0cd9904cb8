/*
 * Starts the app the way a device launcher would, under Robolectric, and prints a walk through
 * what it shows. The launcher intent comes from the package manager, so it always follows the
 * manifest, and activityClass loads each activity from its component name. After advancing the
 * main looper's clock, it reads the splash's started intent and builds that screen. It then taps
 * every clickable sibling of the birthday_sticker view with Hosts.tapUntilStarted and reports the
 * pack that each one passes on.
 */
package com.ralnodor.lovelystory.emojibirthday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnodor.lovelystory.emojibirthday.lovedata.StickerConstants;
import com.ralnodor.lovelystory.emojibirthday.lovedata.StoryListSti;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start under Robolectric (README): launches the manifest's launcher activity, lets the
 * splash hand over after its second and prints what the home screen shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        System.out.println("Started " + launcher.getComponent().getShortClassName());
        // Advances the paused main looper's clock by one second, so delayed messages that are due
        // by then run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Removes the intent from the shadow's queue; it is null if the splash has not started
        // anything yet.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 1 s the splash " + (splash.isFinishing() ? "closed" : "stayed") + " and opened " + next.getComponent().getShortClassName());
        Activity home = Robolectric.buildActivity(activityClass(next), next).setup().get();

        System.out.println("Home screen tiles:");
        // The tiles are taken to be the children of birthday_sticker's parent, so views outside
        // that container are never tapped.
        ViewGroup tiles = (ViewGroup) home.findViewById(R.id.birthday_sticker).getParent();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            // Children without a click listener, such as decoration, are skipped.
            if (tile.hasOnClickListeners()) {
                // A tile that is not a TextView is labelled by its content description, which
                // prints as "null" when none is set.
                String label = tile instanceof TextView ? ((TextView) tile).getText().toString() : String.valueOf(tile.getContentDescription());
                // Taps again while the packs are still loading, until the home screen starts
                // another activity.
                Intent intent = Hosts.tapUntilStarted(home, tile.getId());
                StoryListSti pack = intent.getParcelableExtra(StickerConstants.stickerPackKey);
                System.out.println("  [" + label + "] -> " + intent.getComponent().getShortClassName() + ": pack "
                        + pack.identifier + " \"" + pack.name + "\", " + pack.stickers.size() + " stickers");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked; a component naming a class that is not an Activity would only
        // fail when Robolectric builds it.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
