/*
 * Stand-in for Google Mobile Ads AdListener (19.x, banner and interstitial events), used because play-services-ads
 * is not served. The stand-in ads never fail, so onAdFailedToLoad is only there to be overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
