/*
 * Stand-in for Google Mobile Ads RewardItem, used because play-services-ads is not served. The app grants its own
 * reward (by the reward type it set before showing the ad) and reads nothing from this item.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    RewardItem() {
    }
}
