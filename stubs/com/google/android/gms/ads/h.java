// Stand-in for the ads SDK's interstitial ad: loads instantly and shows a plain ad dialog.
// Plain stand-in, no network.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private String adUnitId;
    private a_2 listener = new a_2() {
    };
    private boolean loaded;

    public h(Context context) {
        this.context = context;
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener != null ? listener : new a_2() {
        };
    }

    /** Loads; a malformed ad unit id fails with error code 1. */
    public void a(c_2 request) {
        main.post(() -> {
            if (!i.isValidAdUnitId(adUnitId)) {
                listener.a(1);
                return;
            }
            loaded = true;
        });
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad in a dialog; closing it reports b_(). Showing leaves it unloaded. */
    public void b() {
        if (!loaded) return;
        loaded = false;
        new AlertDialog.Builder(context)
                .setTitle("Ad")
                .setMessage("Interstitial ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> main.post(() -> listener.b_()))
                .show();
    }
}
