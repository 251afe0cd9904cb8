package com.ralnodor.lovelystory.emojibirthday;

import android.app.Application;

/**
 * The application. VelyTailsActivity hands instance to NativeAdManager as its context.
 */
public class StoryApp extends Application {

    public static StoryApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
