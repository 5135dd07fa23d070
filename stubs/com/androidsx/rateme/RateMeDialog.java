// Stand-in for the rate dialog library's dialog: a framework DialogFragment with the app name,
// five stars and a close cross. 4-5 stars open the store page, 1-3 stars a mail to the feedback
// address. Plain stand-in, no network.
package com.androidsx.rateme;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class RateMeDialog extends DialogFragment {
    private static final String KEY_PACKAGE = "package_name";
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_EMAIL = "feedback_email";
    private static final String KEY_LISTENER = "listener";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle args = getArguments();

        TextView title = new TextView(activity);
        title.setText(args.getString(KEY_APP_NAME));
        title.setTextSize(20);
        TextView cross = new TextView(activity);
        cross.setText("✕");
        cross.setTextSize(20);
        cross.setPadding(24, 0, 0, 0);
        cross.setOnClickListener(v -> {
            report(OnRatingListener.RatingAction.DISMISSED_WITH_CROSS, 0);
            dismiss();
        });
        LinearLayout header = new LinearLayout(activity);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        header.addView(cross);

        LinearLayout stars = new LinearLayout(activity);
        stars.setGravity(Gravity.CENTER);
        for (int n = 1; n <= 5; n++) {
            int rating = n;
            TextView star = new TextView(activity);
            star.setText("★");
            star.setTextSize(32);
            star.setPadding(8, 8, 8, 8);
            star.setOnClickListener(v -> rate(rating));
            stars.addView(star);
        }

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        root.addView(header);
        root.addView(stars);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    /** 4-5 stars open the store page of the package, 1-3 stars a mail to the feedback address. */
    private void rate(int stars) {
        Bundle args = getArguments();
        Intent intent;
        if (stars >= 4) {
            report(OnRatingListener.RatingAction.HIGH_RATING_WENT_TO_GOOGLE_PLAY, stars);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + args.getString(KEY_PACKAGE)));
        } else {
            report(OnRatingListener.RatingAction.LOW_RATING_GAVE_FEEDBACK, stars);
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString(KEY_EMAIL, "")));
        }
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store or mail app: nothing to open
        }
        dismiss();
    }

    /** Reports the outcome to the listener, posted on the main looper. */
    private void report(OnRatingListener.RatingAction action, float rating) {
        OnRatingListener listener = getArguments().getParcelable(KEY_LISTENER);
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onRating(action, rating));
    }

    public static final class Builder {
        private final Bundle args = new Bundle();

        public Builder(String packageName, String appName) {
            args.putString(KEY_PACKAGE, packageName);
            args.putString(KEY_APP_NAME, appName);
        }

        /** Sets the feedback address for low ratings. */
        public Builder enableFeedbackByEmail(String feedbackEmail) {
            args.putString(KEY_EMAIL, feedbackEmail);
            return this;
        }

        /** Whether to offer sharing the app's store link; the stand-in has no share button. */
        public Builder setShowShareButton(boolean showShareButton) {
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener) {
            args.putParcelable(KEY_LISTENER, listener);
            return this;
        }

        public RateMeDialog build() {
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(new Bundle(args));
            return dialog;
        }
    }
}
