/*
 * Stand-in for Google Mobile Ads AdSize, used because play-services-ads is not served; only the standard banner
 * size is named (the stand-in banner shows nothing, so the size is not used).
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
