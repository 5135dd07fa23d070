// Stand-in for the consent SDK's consent form listener: every event is empty by default.
// Plain stand-in, no network.
package com.google.ads.consent;

/**
 * Unlike the real SDK's listener, this stub has no onConsentFormOpened.
 */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    /** The form closed with the user's choice. */
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    /** The form failed to load or show. */
    public void onConsentFormError(String errorDescription) {
    }
}
