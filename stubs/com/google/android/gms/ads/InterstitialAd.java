/*
 * Stand-in for the ad service's InterstitialAd (stubs/, see README): there is no ad server, so
 * loadAd never loads an ad, isLoaded() stays false and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false; the real class returns true once loaded.
        return false;
    }

    public void show() {
    }
}
