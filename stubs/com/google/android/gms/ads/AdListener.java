// Stand-in for the ads SDK's ad listener base class (banner and interstitial events).
// Plain stand-in, no network.
package com.google.android.gms.ads;

/**
 * The real AdListener also has onAdLoaded and onAdOpened, which this stub lacks.
 */
public abstract class AdListener {
    /** The ad failed to load; see the error codes in AdRequest. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad was closed. */
    public void onAdClosed() {
    }
}
