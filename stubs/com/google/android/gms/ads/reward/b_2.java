// Stand-in for the ads SDK's rewarded video ad: loads instantly and shows a plain dialog whose
// positive button counts as watching to the end. Plain stand-in, no network.
package com.google.android.gms.ads.reward;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.i;

public class b_2 {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private c_2 listener;
    private boolean loaded;

    /** Made by i.a(Context), which keeps one per process. */
    public b_2(Context context) {
        this.context = context;
    }

    /** Used by i.a(Context): the dialog shows over the latest context. */
    public void setContext(Context context) {
        this.context = context;
    }

    /** Sets the listener. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads and reports a() (loaded); a malformed ad unit id fails with error code 1. */
    public void a(String adUnitId, com.google.android.gms.ads.c_2 request) {
        main.post(() -> {
            if (!i.isValidAdUnitId(adUnitId)) {
                if (listener != null) listener.a(1);
                return;
            }
            loaded = true;
            if (listener != null) listener.a();
        });
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /**
     * Shows the loaded ad in a dialog. Its positive button reports started, completed and
     * rewarded, then closed; closing early reports only closed. Showing leaves it unloaded.
     */
    public void b() {
        if (!loaded) return;
        loaded = false;
        boolean[] watched = {false};
        new AlertDialog.Builder(context)
                .setTitle("Ad")
                .setMessage("Rewarded video ad")
                .setPositiveButton("Watch to the end", (dialog, which) -> watched[0] = true)
                .setNegativeButton("Close", null)
                .setOnDismissListener(dialog -> main.post(() -> {
                    if (listener == null) return;
                    if (watched[0]) {
                        listener.c();
                        listener.f();
                        listener.a(new a_2());
                    }
                    listener.d();
                }))
                .show();
    }
}
