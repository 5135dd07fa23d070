// Stand-in for the ads SDK's ad request and its builder: only carries network extras per
// adapter class. Plain stand-in, no network.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
    /** Error code of a request that is not valid, such as one with a malformed ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** Error code of a request that got no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    /** The extras given for adapterClass (e.g. npa=1 for AdMobAdapter), or null. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        /** Keeps the extras for adapterClass. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            this.extras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(extras));
        }
    }
}
