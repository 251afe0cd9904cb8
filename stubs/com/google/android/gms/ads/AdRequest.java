/*
 * Stand-in for Google Mobile Ads interstitials (com.google.android.gms.ads), an ad service that no
 * registry serves here. No network: only the members this app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
