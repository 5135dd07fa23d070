// Stand-in for the rate dialog library's rating listener; Parcelable so the dialog fragment can
// keep it in its arguments. Plain stand-in, no network.
package com.androidsx.rateme;

import android.os.Parcelable;

public interface OnRatingListener extends Parcelable {
    /** How the dialog ended; rating is the number of stars, 0 for the cross. */
    void onRating(RatingAction action, float rating);

    /** Outcome of the rate dialog. */
    enum RatingAction {
        DISMISSED_WITH_CROSS,
        HIGH_RATING_WENT_TO_GOOGLE_PLAY,
        LOW_RATING_GAVE_FEEDBACK
    }
}
