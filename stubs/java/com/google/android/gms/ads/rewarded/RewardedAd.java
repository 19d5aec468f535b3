/*
 * Stand-in for Google Mobile Ads RewardedAd (19.x API: RewardedAd(Context, String), loadAd, isLoaded, show), used
 * because play-services-ads is not served. Plain stand-in, no network: loadAd reports the ad loaded at once; show
 * displays nothing and reports the ad opened, the reward earned, then closed, so the app's reward path runs. An ad
 * is shown once (isLoaded is false afterwards), as a real rewarded ad.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        loaded = true;
        if (callback != null) {
            callback.onRewardedAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            if (callback != null) {
                callback.onRewardedAdFailedToShow(ERROR_CODE_AD_REUSED);
            }
            return;
        }
        loaded = false;
        if (callback != null) {
            callback.onRewardedAdOpened();
            // The reward is always granted here; a real rewarded ad grants it only after the user
            // watches.
            callback.onUserEarnedReward(new RewardItem());
            callback.onRewardedAdClosed();
        }
    }

    /** The error reported when an ad that was already shown (or never loaded) is shown. */
    private static final int ERROR_CODE_AD_REUSED = 1;
}
