// Stand-in for the ads SDK's interstitial ad: loads instantly and shows a plain ad dialog.
// Plain stand-in, no network.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener != null ? listener : new AdListener() {
        };
    }

    /** Loads; a malformed ad unit id fails as an invalid request. */
    public void loadAd(AdRequest request) {
        main.post(() -> {
            if (!MobileAds.isValidAdUnitId(adUnitId)) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            // A load never calls onAdLoaded here, unlike the real SDK, so callers only learn of it
            // by polling isLoaded().
            loaded = true;
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded ad in a dialog; closing it reports onAdClosed(). Showing leaves it
     * unloaded.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        new AlertDialog.Builder(context)
                .setTitle("Ad")
                .setMessage("Interstitial ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> main.post(() -> listener.onAdClosed()))
                .show();
    }
}
