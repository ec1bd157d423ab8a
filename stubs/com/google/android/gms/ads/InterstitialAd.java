/*
 * STAND-IN, not the real ads library: an interstitial that never has an ad, for running the app
 * under Robolectric. loadAd() loads nothing, isLoaded() is always false, show() does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
    }

    /**
     * Never true here, unlike the library once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
