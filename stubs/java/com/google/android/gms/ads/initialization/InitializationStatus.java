/*
 * Stand-in for Google Mobile Ads InitializationStatus, used because play-services-ads is not served; the app only
 * receives it, so it carries nothing.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
