// Stand-in for the ads SDK's ad size class, with the one size constant the app uses.
// Plain stand-in, no network.
package com.google.android.gms.ads;

public final class d_2 {
    /** A standard banner size, 320 x 50 dp. */
    public static final d_2 g = new d_2(320, 50);

    final int widthDp;
    final int heightDp;

    private d_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
