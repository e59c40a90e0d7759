/*
 * Stand-in for the Google Mobile Ads interstitial (an ad service, not rebuilt here). It contacts
 * nothing: loadAd makes it loaded at once, and show() logs that an ad showed and closes it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * The context is ignored and nothing is fetched, whereas the SDK's ad loads asynchronously. Here
 * onAdClosed also runs inside show(), while the SDK calls it only after the user dismisses the
 * full-screen ad.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("InterstitialAd", "ad requested: " + adUnitId);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "ad shown: " + adUnitId);
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
