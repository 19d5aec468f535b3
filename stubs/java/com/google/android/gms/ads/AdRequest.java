/*
 * Stand-in for Google Mobile Ads AdRequest, used because play-services-ads is not served; a request carries
 * nothing, since the stand-in ads load without a network.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
