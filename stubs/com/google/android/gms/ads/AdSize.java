// Stand-in for the ads SDK's ad size class, with the one size constant the app uses.
// Plain stand-in, no network.
package com.google.android.gms.ads;

public final class AdSize {
    /** A banner as wide as its parent; the stand-in shows it 50 dp tall. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
