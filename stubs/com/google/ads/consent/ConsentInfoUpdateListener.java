// Stand-in for the consent SDK's consent-info update listener. Plain stand-in, no network.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus status);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
