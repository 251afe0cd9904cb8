/*
 * Stand-in for Google Mobile Ads interstitials (com.google.android.gms.ads), an ad service that no
 * registry serves here. No network: only the members this app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }
}
