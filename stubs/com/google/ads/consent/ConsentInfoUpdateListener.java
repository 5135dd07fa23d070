// Stand-in for the consent SDK's consent-info update listener. Plain stand-in, no network.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    /** Consent info updated with the current status. */
    void a(ConsentStatus status);

    /** Updating consent info failed. */
    void a(String errorDescription);
}
