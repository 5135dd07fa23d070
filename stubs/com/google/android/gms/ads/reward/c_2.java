// Stand-in for the ads SDK's rewarded-video listener. Plain stand-in, no network.
package com.google.android.gms.ads.reward;

public interface c_2 {
    /** Loaded. */
    void a();

    /** Opened. */
    void b();

    /** Started. */
    void c();

    /** Closed. */
    void d();

    /** Rewarded. */
    void a(a_2 rewardItem);

    /** Left the application. */
    void e();

    /** Completed. */
    void f();

    /** Failed to load; errorCode 1 means an invalid request (bad ad unit id). */
    void a(int errorCode);
}
