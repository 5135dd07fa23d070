// Stand-in for the ads SDK's rewarded-video listener. Plain stand-in, no network.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoCompleted();

    /** See the error codes in AdRequest. */
    void onRewardedVideoAdFailedToLoad(int errorCode);
}
