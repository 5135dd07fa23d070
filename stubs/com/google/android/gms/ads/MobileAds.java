// Stand-in for the ads SDK's entry point: starts the SDK with the app id and hands out the
// rewarded-video object. Plain stand-in, no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.regex.Pattern;

public final class MobileAds {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static Context rewardedApp;
    private static RewardedVideoAd rewarded;

    private MobileAds() {
    }

    /** Starts the SDK with the app id: the stand-in has nothing to start. */
    public static void initialize(Context context, String appId) {
    }

    /**
     * The one rewarded-video object of the process (of the application context). Later calls
     * return the same object and let it show its dialog over the latest context.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (rewarded == null || rewardedApp != app) {
            rewardedApp = app;
            rewarded = new RewardedVideoAd(context);
        } else {
            rewarded.setContext(context);
        }
        return rewarded;
    }

    /** Used by the stand-ins' loads: an ad unit id must look like ca-app-pub-DIGITS/DIGITS. */
    public static boolean isValidAdUnitId(String adUnitId) {
        // This check exists only in the stub; the real MobileAds has no such method.
        return adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches();
    }
}
