// Stand-in for the ads SDK's ad request and its builder: only carries network extras per
// adapter class. Plain stand-in, no network.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class c_2 {
    private final Map<Class<?>, Bundle> extras;

    private c_2(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    /** The extras given for adapterClass (e.g. npa=1 for AdMobAdapter), or null. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    public static final class a_2 {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        /** Keeps the extras for adapterClass. */
        public a_2 a(Class<?> adapterClass, Bundle extras) {
            this.extras.put(adapterClass, extras);
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2(new HashMap<>(extras));
        }
    }
}
