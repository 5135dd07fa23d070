/*
 * Hands out one shared BitmapRequestManager for the current Glide instance, and builds a new one
 * only when Glide.get returns a different instance than the one the manager was made for. The
 * manager's lifecycle starts each listener as soon as it is added and never pauses or stops it, so
 * its requests keep running for as long as the process does.
 */
package com.zenvano.ads;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.Collections;

/**
 * Entry point to the app's image requests: one BitmapRequestManager on the app's Glide instance,
 * started for as long as the application runs, as Glide's own application-wide manager is.
 */
public final class GlideLoader {
    private static final Lifecycle STARTED = new Lifecycle() {
        @Override
        public void addListener(LifecycleListener listener) {
            listener.onStart();
        }

        @Override
        public void removeListener(LifecycleListener listener) {
        }
    };

    private static Glide managerGlide;
    private static BitmapRequestManager manager;

    private GlideLoader() {
    }

    /**
     * Synchronized so that two threads cannot each build a manager, and it passes the application
     * context so that no activity is held by the shared manager.
     */
    public static synchronized BitmapRequestManager with(Context host) {
        Glide glide = Glide.get(host);
        // A new Glide instance (after Glide.tearDown) gets a new manager
        if (manager == null || glide != managerGlide) {
            managerGlide = glide;
            manager = new BitmapRequestManager(glide, STARTED, Collections::emptySet, host.getApplicationContext());
        }
        return manager;
    }
}
