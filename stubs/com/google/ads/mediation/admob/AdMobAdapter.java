// Stand-in for the ads SDK's AdMob mediation adapter: an empty class used only as the key of
// network extras (AdMobAdapter.class). Plain stand-in, no network.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
