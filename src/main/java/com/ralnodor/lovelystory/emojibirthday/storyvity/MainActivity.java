/*
 * Splash screen that plays a bundled video on a loop in a WelView, then opens FristActivity after
 * one second and finishes itself. The pending launch and the playback are both stopped in
 * onDestroy.
 */
package com.ralnodor.lovelystory.emojibirthday.storyvity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.ralnodor.lovelystory.emojibirthday.R;
import com.ralnodor.lovelystory.emojibirthday.lovedata.WelView;

public class MainActivity extends AppCompatActivity {
    private WelView videoView;
    private Handler handler;

    public MainActivity() {
        // A Handler created with no arguments binds to the looper of the thread that constructs
        // the activity, which is the main thread, so postDelayed runs the launch there.
        this.handler = new Handler();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is only applied on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        this.setContentView(R.layout.activity_main);
        this.videoView = this.findViewById(R.id.sp_video);
        // Builds an android.resource URI from this app's package name and a numeric resource id.
        String uriString = "android.resource://" + this.getPackageName() + "/2131558400";
        this.videoView.setVideoURI(Uri.parse(uriString));
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });
        // Restarts the video on completion, in addition to the looping set when it is prepared.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                MainActivity.this.videoView.start();
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.reset();
                MainActivity.this.stopVideo();
                // Returning true marks the error as handled, so the completion listener is not
                // called after a playback error.
                return true;
            }
        });
        // 1000 ms after creation FristActivity is started and the splash finishes, whether or not
        // the video ever played.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                MainActivity.this.startActivity(new Intent(MainActivity.this, FristActivity.class));
                MainActivity.this.finish();
            }
        }, 1000L);
    }

    public void onDestroy() {
        super.onDestroy();
        this.stopVideo();
        // Removes the pending launch, so a splash destroyed within the first second does not open
        // FristActivity.
        this.handler.removeCallbacksAndMessages(null);
    }

    private void stopVideo() {
        try {
            // Any exception from stopping playback is only printed, so shutdown continues.
            this.videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
