// Stand-in for the alert dialog library's dialog and its builder: wraps a framework AlertDialog
// with a positive and a negative button. Plain stand-in, no network.
package br.com.joinersa.oooalertdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class OoOAlertDialog {
    private final AlertDialog dialog;

    private OoOAlertDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static final class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Activity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        /** Sets the animation style; the stand-in ignores it. */
        public Builder setAnimation(Animation animation) {
            return this;
        }

        /** Adds the positive button; a null listener only closes. */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            builder.setPositiveButton(text, clickOf(listener));
            return this;
        }

        /** Adds the negative button; a null listener only closes. */
        public Builder setNegativeButton(String text, OnClickListener listener) {
            builder.setNegativeButton(text, clickOf(listener));
            return this;
        }

        /** Builds and shows the dialog. */
        public OoOAlertDialog build() {
            return new OoOAlertDialog(builder.show());
        }

        private static DialogInterface.OnClickListener clickOf(OnClickListener listener) {
            return listener == null ? null : (dialog, which) -> listener.onClick();
        }
    }
}
