// Stand-in for the ads SDK's banner view: shows a plain "Ad" bar once a request loads.
// Plain stand-in, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class e_2 extends TextView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private d_2 adSize = d_2.g;
    private String adUnitId;
    private a_2 listener = new a_2() {
    };
    private boolean destroyed;

    public e_2(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setVisibility(GONE);
    }

    public void setAdSize(d_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener != null ? listener : new a_2() {
        };
    }

    /** Loads: shows the "Ad" bar, or reports error code 1 for a malformed ad unit id. */
    public void a(c_2 request) {
        main.post(() -> {
            if (destroyed) return;
            if (!i.isValidAdUnitId(adUnitId)) {
                listener.a(1);
                return;
            }
            setText("Ad");
            setMinHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
            setVisibility(VISIBLE);
        });
    }

    /** Destroys the banner: pending loads are dropped and nothing is reported any more. */
    public void c() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
        setText("");
        setVisibility(GONE);
    }
}
