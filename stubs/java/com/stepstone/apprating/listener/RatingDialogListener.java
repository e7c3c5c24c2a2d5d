// Stand-in for com.stepstone.apprating (not served): receives the answer of an AppRatingDialog; the showing activity implements it.
package com.stepstone.apprating.listener;

public interface RatingDialogListener {
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
