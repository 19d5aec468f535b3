/*
 * Stand-in for Google Mobile Ads (play-services-ads 19.x) MobileAds, used because play-services-ads is not
 * served by any registry here. Plain stand-in: no network, nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    /** Reports the (network-free) initialisation as complete at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus());
        }
    }
}
