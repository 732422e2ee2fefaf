// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardItem: the reward a user earned.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
