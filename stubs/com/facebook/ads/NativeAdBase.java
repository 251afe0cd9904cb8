/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that no registry serves
 * here. No network: only the members this app calls, with an empty creative.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad. A load answers on the main thread: loaded, or the error that a test has set in
 * nextLoadError. Registering views reports one impression and makes the clickable views report
 * clicks.
 */
public abstract class NativeAdBase implements Ad {

    /** Set by a test only: the next load fails with this error. */
    public static AdError nextLoadError;

    private final List<View> registeredViews = new ArrayList<>();

    private NativeAdListener listener;

    private boolean loaded;

    private boolean destroyed;

    public NativeAdBase(Context context, String placementId) {
    }

    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        final AdError error = nextLoadError;
        nextLoadError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(NativeAdBase.this, error);
                } else {
                    loaded = true;
                    listener.onAdLoaded(NativeAdBase.this);
                }
            }
        });
    }

    /** Hands the callbacks of an ad that is already loaded to another listener. */
    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getSponsoredTranslation() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public boolean hasCallToAction() {
        return false;
    }

    void register(List<View> clickableViews) {
        unregisterView();
        for (View view : clickableViews) {
            registeredViews.add(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAdBase.this);
                    }
                }
            });
        }
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        registeredViews.clear();
    }

    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
    }

    /** The load configuration, built by buildLoadAdConfig().withAdListener(..).build(). */
    public static final class NativeLoadAdConfig {

        private NativeAdListener listener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
