// Stand-in for the consent SDK's consent information: answers the status stored on this device
// (UNKNOWN until the user chooses in the consent form). Plain stand-in, no network.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    private static final String KEY_STATUS = "status";
    private static ConsentInformation instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context appContext;

    private ConsentInformation(Context appContext) {
        this.appContext = appContext;
    }

    /** The one instance of the app (per application context). */
    public static synchronized ConsentInformation getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app)
            instance = new ConsentInformation(app);
        return instance;
    }

    /** Answers (posted) with the stored status. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // publisherIds is ignored and nothing is fetched; the real SDK asks its server for the
        // status and the user's location, and can report onFailedToUpdateConsentInfo.
        if (listener != null)
            main.post(() -> listener.onConsentInfoUpdated(status()));
    }

    /**
     * Whether the user is in the EEA or in an unknown place, where consent is required: always
     * true, since this stand-in can't place the user.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /** Stores the user's choice; used by ConsentForm. */
    void setStatus(ConsentStatus status) {
        prefs().edit().putString(KEY_STATUS, status.name()).apply();
    }

    private ConsentStatus status() {
        return ConsentStatus.valueOf(prefs().getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences("consent_standin", Context.MODE_PRIVATE);
    }
}
