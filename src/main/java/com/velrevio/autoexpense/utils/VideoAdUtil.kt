package com.velrevio.autoexpense.utils

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Wraps one rewarded ad and starts loading it as soon as the instance is created.
 */
class VideoAdUtil(mActivity: Activity) {
    var TAG: String = javaClass.name;

    lateinit var activity: Activity;
    private lateinit var mRewardedAd: RewardedAd;
    private var loadFailed: Boolean = false;
    lateinit var adLoadCallback: RewardedAdLoadCallback;

    lateinit var sucessable: AdSucessable;

    init {
        activity = mActivity;
        // The first load begins here, so isLoaded() can stay false for a while after construction.
        mRewardedAd = getVideoAd();
    }

    private fun getVideoAd(): RewardedAd {
        val rewardedAd = RewardedAd(activity, "YOUR_REWARDED_AD_UNIT_ID");
        // The same callback object is replaced on every reload; only the most recent one is kept
        // in adLoadCallback.
        adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                LogUtils.d(TAG, "loaded");
                // Before setAdSucessable is called, load events are only logged and nobody is
                // notified.
                if (this@VideoAdUtil::sucessable.isInitialized)
                    sucessable.adLoaded();
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                LogUtils.d(TAG, "FailedToLoad");
                // A failed load is only recorded; the next isLoaded or showRewardAd call starts a new load.
                loadFailed = true
            }
        }
        val adRequest = AdRequest.Builder().build();
        rewardedAd.loadAd(adRequest, adLoadCallback);
        LogUtils.d(TAG, "执行")
        return rewardedAd;
    }

    /**
     * Shows nothing when the ad is not loaded yet (a failed load is started again), so callers get no signal in that case.
     */
    fun showRewardAd() {
        if (isLoaded()) {
            val adCallback = object : RewardedAdCallback() {
                override fun onRewardedAdOpened() {
                }

                override fun onRewardedAdClosed() {
                    // A RewardedAd is shown once, so a fresh one is loaded after every close.
                    mRewardedAd = getVideoAd()
                }

                override fun onUserEarnedReward(reward: RewardItem) {
                    LogUtils.d(TAG, "Reward");
                    // Reward delivery is skipped when no listener has been set.
                    if (this@VideoAdUtil::sucessable.isInitialized)
                        sucessable.adRewarded();
                }

                override fun onRewardedAdFailedToShow(errorCode: Int) {
                }
            }
            mRewardedAd.show(activity, adCallback)
        }
    }

    /** False while no ad is ready; after a failed load this starts a new one. */
    fun isLoaded(): Boolean {
        if (loadFailed) {
            loadFailed = false
            mRewardedAd = getVideoAd()
        }
        return mRewardedAd.isLoaded;
    }

    fun setAdSucessable(adSucessable: AdSucessable) {
        sucessable = adSucessable;
    }

    interface AdSucessable {
        abstract fun adLoaded();
        abstract fun adRewarded();
    }
}
