// Stand-in for AdMob (not served here): the reward a watched video grants.
package com.google.android.gms.ads.reward;

/** A reward: its type and amount. */
public interface RewardItem {
    String getType();

    int getAmount();
}
