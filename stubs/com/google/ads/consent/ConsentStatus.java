// Stand-in for the consent SDK's consent status. Plain stand-in, no network.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
