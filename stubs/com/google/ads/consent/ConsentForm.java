// Stand-in for the consent SDK's consent form: a plain AlertDialog with the chosen options as
// buttons; the choice is stored for ConsentInformation. Plain stand-in, no network.
package com.google.ads.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public final class ConsentForm {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener != null ? builder.listener : new ConsentFormListener() {
        };
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    /** Loads: reports it loaded, or an error when there is no privacy URL. */
    public void load() {
        main.post(() -> {
            if (privacyUrl == null) {
                listener.onConsentFormError("No privacy policy URL");
                return;
            }
            loaded = true;
            listener.onConsentFormLoaded();
        });
    }

    /** Shows the form; needs a loaded form, an Activity context and at least one option. */
    public void show() {
        if (!loaded) {
            error("Consent form is not loaded");
            return;
        }
        if (!(context instanceof Activity)) {
            error("Consent form needs an Activity context");
            return;
        }
        if (!personalizedOption && !nonPersonalizedOption) {
            error("Consent form has no options");
            return;
        }
        // The real form is a web page, while this stub shows an AlertDialog that can't be
        // cancelled, so only its buttons close it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ads consent")
                .setMessage("Privacy policy: " + privacyUrl)
                .setCancelable(false);
        if (personalizedOption)
            dialog.setPositiveButton("Personalized ads", (d, which) -> choose(ConsentStatus.PERSONALIZED));
        if (nonPersonalizedOption)
            dialog.setNegativeButton("Non-personalized ads", (d, which) -> choose(ConsentStatus.NON_PERSONALIZED));
        dialog.show();
    }

    private void choose(ConsentStatus status) {
        ConsentInformation.getInstance(context).setStatus(status);
        // userPrefersAdFree is always false here, whereas the real form passes true when the user
        // picks the ad-free option that the real Builder's withAdFreeOption() adds and this stub
        // lacks.
        main.post(() -> listener.onConsentFormClosed(status, false));
    }

    private void error(String description) {
        main.post(() -> listener.onConsentFormError(description));
    }

    public static final class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
