/*
 * Stand-in for the ad service's AdListener (stubs/, see README): the ads never load, so none of
 * these is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
