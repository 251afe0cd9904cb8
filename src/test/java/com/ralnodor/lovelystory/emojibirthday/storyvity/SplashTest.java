/*
 * Tests the launcher screen. launch resolves the package's launch intent and creates the activity
 * without starting it. The first test checks that the video view plays the raw splash resource,
 * that exactly one second on the main looper opens the home activity and finishes the splash, and
 * that the prepared player loops. The second shows that tearing the screen down early opens
 * nothing.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.lovedata.WelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> launch() {
        // Resolving the launch intent through the package manager checks that the manifest's
        // launcher entry is MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).create();
    }

    @Test
    public void playsTheVideoLoopingThenOpensHomeAfterOneSecond() throws Exception {
        MainActivity splash = launch().get();
        WelView video = splash.findViewById(R.id.sp_video);
        // The resource id is pinned so that the literal URI on the next line stays in step with
        // it.
        assertEquals(2131558400, R.raw.splash);
        assertEquals("android.resource://" + app.getPackageName() + "/2131558400", shadowOf(video).getVideoURIString());

        // After 999 ms nothing has started, and 1 more ms reaches 1000 ms, which proves the delay
        // is exactly one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(FristActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // ShadowMediaPlayer needs media info for the data source, here a duration of 1000 and a
        // preparation delay of 0, before prepare succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("splash"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("splash");
        player.prepare();
        // The video view's own prepared listener is called with this player, so the looping flag
        // below comes from that listener.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
    }

    @Test
    public void leavingBeforeTheSecondOpensNothing() {
        launch().pause().stop().destroy();
        // The test idles two seconds, well past the one-second delay, so no start can be merely
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
