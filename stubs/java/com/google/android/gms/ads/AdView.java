/*
 * Stand-in for Google Mobile Ads AdView (banner), used because play-services-ads is not served. Plain stand-in:
 * an empty view that shows nothing; loadAd reports the banner loaded at once, without a network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Unlike the real AdView, this reports loaded synchronously and never fails.
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
