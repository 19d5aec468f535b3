/*
 * Stand-in for Google Mobile Ads RewardedAdLoadCallback (19.x), used because play-services-ads is not served.
 * The stand-in never fails to load, so onRewardedAdFailedToLoad is only there to be overridden.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
