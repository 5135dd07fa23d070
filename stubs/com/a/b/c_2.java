// Stand-in for the rate dialog library's rating listener; Parcelable so the dialog fragment can
// keep it in its arguments. Plain stand-in, no network.
package com.a.b;

import android.os.Parcelable;

public interface c_2 extends Parcelable {
    /** How the dialog ended; rawRating is the number of stars, 0 for the cross. */
    void a(a_2 rating, float rawRating);

    /** Outcome of the rate dialog. */
    enum a_2 {
        DISMISSED_WITH_CROSS,
        HIGH_RATING_WENT_TO_STORE,
        LOW_RATING_GAVE_FEEDBACK
    }
}
