// Stand-in for AdMob (not served here): the entry point that hands out the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Hands out one rewarded video ad per call. */
public class MobileAds {
    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new object on each call here; AdMob hands out a singleton.
        return new RewardedVideoAd();
    }
}
