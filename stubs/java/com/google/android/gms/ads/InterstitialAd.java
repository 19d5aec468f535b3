/*
 * Stand-in for Google Mobile Ads InterstitialAd (19.x API with isLoaded), used because play-services-ads is not
 * served. Plain stand-in: loadAd marks it loaded at once (onAdLoaded); show displays nothing, so the ad counts as
 * shown and closed at once (onAdClosed) and must be loaded again, as a real interstitial must.
 */
package com.google.android.gms.ads;

import android.content.Context;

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
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            // Only onAdClosed fires, at once; a real interstitial closes when the user dismisses
            // it.
            adListener.onAdClosed();
        }
    }
}
