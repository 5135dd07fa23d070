// Stand-in for the alert dialog library's dialog and its builder: wraps a framework AlertDialog
// with a positive and a negative button. Plain stand-in, no network.
package a.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class c_2 {
    private final AlertDialog dialog;

    private c_2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static final class a_2 {
        private final AlertDialog.Builder builder;

        public a_2(Activity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        /** Sets the title. */
        public a_2 a(String title) {
            builder.setTitle(title);
            return this;
        }

        /** Sets the message. */
        public a_2 b(String message) {
            builder.setMessage(message);
            return this;
        }

        /** Sets the animation style; the stand-in ignores it. */
        public a_2 a(a.a.a.a.a_2 animation) {
            return this;
        }

        /** Adds the positive button; a null listener only closes. */
        public a_2 a(String text, b_2 listener) {
            builder.setPositiveButton(text, clickOf(listener));
            return this;
        }

        /** Adds the negative button; a null listener only closes. */
        public a_2 b(String text, b_2 listener) {
            builder.setNegativeButton(text, clickOf(listener));
            return this;
        }

        /** Builds and shows the dialog. */
        public c_2 a() {
            return new c_2(builder.show());
        }

        private static DialogInterface.OnClickListener clickOf(b_2 listener) {
            return listener == null ? null : (dialog, which) -> listener.a();
        }
    }
}
