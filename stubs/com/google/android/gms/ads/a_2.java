// Stand-in for the ads SDK's ad listener base class (banner and interstitial events).
// Plain stand-in, no network.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** The ad failed to load; errorCode 1 means an invalid request (bad ad unit id). */
    public void a(int errorCode) {
    }

    /** The ad was closed. */
    public void b_() {
    }
}
