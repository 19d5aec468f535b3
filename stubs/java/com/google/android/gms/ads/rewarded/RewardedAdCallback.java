/*
 * Stand-in for Google Mobile Ads RewardedAdCallback (19.x), used because play-services-ads is not served;
 * RewardedAd.show calls opened, earned reward and closed in that order.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
