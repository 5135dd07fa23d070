// Stand-in for the ads SDK's rewarded video ad: loads instantly and shows a plain dialog whose
// positive button counts as watching to the end. Plain stand-in, no network.
package com.google.android.gms.ads.reward;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * The real RewardedVideoAd is an interface obtained from MobileAds, while here it is a class with
 * a public constructor.
 */
public class RewardedVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Made by MobileAds.getRewardedVideoAdInstance, which keeps one per process. */
    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    /** Used by MobileAds.getRewardedVideoAdInstance: the dialog shows over the latest context. */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Loads and reports it loaded; a malformed ad unit id fails as an invalid request. */
    public void loadAd(String adUnitId, AdRequest request) {
        main.post(() -> {
            if (!MobileAds.isValidAdUnitId(adUnitId)) {
                if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded ad in a dialog. Its positive button reports started, completed and
     * rewarded, then closed; closing early reports only closed. Showing leaves it unloaded.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        boolean[] watched = {false};
        new AlertDialog.Builder(context)
                .setTitle("Ad")
                .setMessage("Rewarded video ad")
                .setPositiveButton("Watch to the end", (dialog, which) -> watched[0] = true)
                .setNegativeButton("Close", null)
                .setOnDismissListener(dialog -> main.post(() -> {
                    // Every event comes only after the dialog closes, and onRewardedVideoAdOpened
                    // and onRewardedVideoAdLeftApplication are never called, whereas the real ad
                    // reports opened, started and completed while it plays.
                    if (listener == null) return;
                    if (watched[0]) {
                        listener.onRewardedVideoStarted();
                        listener.onRewardedVideoCompleted();
                        listener.onRewarded(new RewardItem());
                    }
                    listener.onRewardedVideoAdClosed();
                }))
                .show();
    }
}
