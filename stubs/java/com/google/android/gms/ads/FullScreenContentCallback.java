/*
 * Stand-in for Google Mobile Ads FullScreenContentCallback, used because play-services-ads is not served;
 * AppOpenAd.show calls showed then dismissed.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
