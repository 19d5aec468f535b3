/*
 * Stand-in for Google Mobile Ads OnInitializationCompleteListener, used because play-services-ads is not served;
 * MobileAds.initialize calls it at once.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
