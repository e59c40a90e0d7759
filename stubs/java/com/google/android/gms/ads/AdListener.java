/*
 * Stand-in for the Google Mobile Ads listener (an ad service, not rebuilt here): InterstitialAd's
 * stand-in calls onAdClosed when its ad closes.
 */
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the SDK's listener also has load, failure, open and click
 * callbacks.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
