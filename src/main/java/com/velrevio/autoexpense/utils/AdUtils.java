package com.velrevio.autoexpense.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velrevio.autoexpense.constant.Constants;

/**
 * The banner and the interstitial of one activity, and whether the user is ad-free.
 * The interstitial starts loading when this is created, and loads again after each close.
 */
public class AdUtils {
    private static final String TAG = "AdUtils";

    public InterstitialAd mInterstitialAd;
    private AdView adView;
    private ADLoadedable adLoadedable;
    private final Activity activity;

    public AdUtils(Activity activity) {
        this.activity = activity;
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next interstitial is loaded at once, so the following setmInterstitialAd can
                // find one ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // The listener is optional and set later, so events before setADLoadedable are
                // dropped.
                if (adLoadedable != null) {
                    adLoadedable.interstitialAdClosed();
                }
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void setADLoadedable(ADLoadedable adLoadedable) {
        this.adLoadedable = adLoadedable;
    }

    /** Ad-free: the "remove ads" product or the subscription is owned. */
    public boolean getADFlag(Context context) {
        return Constants.getADFlag("com.velrevio.autoexpense.ads", context);
    }

    /**
     * Puts a banner into the frame and loads it; the ADLoadedable hears loaded() or noloadedAd().
     */
    public void loadBannerAd(FrameLayout frameLayout) {
        // One banner per AdUtils: later calls reuse it, move it if needed and request a new ad.
        if (adView == null) {
            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adLoadedable != null) {
                        adLoadedable.loaded();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    LogUtils.d(TAG, "banner failed " + errorCode);
                    if (adLoadedable != null) {
                        adLoadedable.noloadedAd();
                    }
                }
            });
        }
        if (adView.getParent() != frameLayout) {
            // A view can have only one parent, so it leaves the old one before addView, which
            // would otherwise throw IllegalStateException.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // Anything else the frame held is removed, leaving the banner alone in it.
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
        }
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial when it is loaded and returns the tab-switch count to go on from:
     * 0 after showing (the next ad comes two switches later), 1 when none was loaded (try again on the next switch).
     */
    public int setmInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return 0;
        }
        // Nothing to show: a load is asked for so the next call may find one.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        return 1;
    }

    public interface ADLoadedable {
        /** The banner has loaded. */
        void loaded();

        /** The banner could not load. */
        void noloadedAd();

        /** The interstitial was closed. */
        void interstitialAdClosed();
    }
}
