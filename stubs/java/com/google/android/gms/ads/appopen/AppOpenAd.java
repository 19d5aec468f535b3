/*
 * Stand-in for Google Mobile Ads AppOpenAd (19.x API), used because play-services-ads is not served. Plain
 * stand-in, no network: load reports an ad at once; show displays nothing, so the ad counts as shown and
 * dismissed at once.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
                            AppOpenAdLoadCallback callback) {
        // This load always succeeds at once; the real AppOpenAd loads asynchronously and can fail.
        callback.onAppOpenAdLoaded(new AppOpenAd());
    }

    public void show(Activity activity, FullScreenContentCallback callback) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
        }
    }
}
