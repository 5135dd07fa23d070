// Stand-in for the ads SDK's banner view: shows a plain "Ad" bar once a request loads.
// Plain stand-in, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdSize adSize = AdSize.SMART_BANNER;
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setVisibility(GONE);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener != null ? listener : new AdListener() {
        };
    }

    /** Loads: shows the "Ad" bar, or reports an invalid request for a malformed ad unit id. */
    public void loadAd(AdRequest request) {
        main.post(() -> {
            if (destroyed) return;
            // A missing or malformed id is reported here as a failed load, whereas the real AdView
            // throws IllegalStateException if no id was set before loadAd.
            if (!MobileAds.isValidAdUnitId(adUnitId)) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            setText("Ad");
            setMinHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
            setVisibility(VISIBLE);
        });
    }

    /** Destroys the banner: pending loads are dropped and nothing is reported any more. */
    public void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
        setText("");
        setVisibility(GONE);
    }
}
