// Stand-in for com.stepstone.apprating (not served): a dialog with stars and a comment box that reports them to the showing activity's RatingDialogListener.
package com.stepstone.apprating;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

public class AppRatingDialog {

    private final FragmentActivity activity;
    private final Builder builder;

    private AppRatingDialog(FragmentActivity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    /**
     * This stub shows a plain AlertDialog on each call, while the library shows a DialogFragment
     * through the activity's fragment manager, so only the library's dialog is restored after a
     * configuration change such as rotation.
     */
    public void show() {
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);

        TextView title = text(builder.title, 20, builder.titleTextColor);
        TextView description = text(builder.description, 14, builder.descriptionTextColor);
        root.addView(title);
        root.addView(description);

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setRating(builder.defaultRating);
        if (builder.starColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(color(builder.starColor)));
        }
        LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        starParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(ratingBar, starParams);

        final TextView note = text(noteFor(builder.defaultRating), 16, builder.noteDescriptionTextColor);
        note.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(note);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> note.setText(noteFor(Math.round(rating))));

        final EditText comment = new EditText(activity);
        comment.setHint(builder.hint);
        comment.setText(builder.defaultComment);
        comment.setMinLines(2);
        comment.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        if (builder.hintTextColor != 0) {
            comment.setHintTextColor(color(builder.hintTextColor));
        }
        if (builder.commentTextColor != 0) {
            comment.setTextColor(color(builder.commentTextColor));
        }
        if (builder.commentBackgroundColor != 0) {
            comment.setBackground(new ColorDrawable(color(builder.commentBackgroundColor)));
        }
        LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        commentParams.topMargin = pad / 2;
        root.addView(comment, commentParams);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setView(root);
        if (builder.positiveButtonText != null) {
            dialog.setPositiveButton(builder.positiveButtonText, (d, which) -> {
                if (activity instanceof RatingDialogListener) {
                    ((RatingDialogListener) activity).onPositiveButtonClicked(Math.round(ratingBar.getRating()), comment.getText().toString());
                }
            });
        }
        if (builder.negativeButtonText != null) {
            dialog.setNegativeButton(builder.negativeButtonText, (d, which) -> {
                if (activity instanceof RatingDialogListener) {
                    ((RatingDialogListener) activity).onNegativeButtonClicked();
                }
            });
        }
        if (builder.neutralButtonText != null) {
            dialog.setNeutralButton(builder.neutralButtonText, (d, which) -> {
                if (activity instanceof RatingDialogListener) {
                    ((RatingDialogListener) activity).onNeutralButtonClicked();
                }
            });
        }
        AlertDialog shown = dialog.create();
        if (builder.windowAnimation != 0) {
            shown.getWindow().getAttributes().windowAnimations = builder.windowAnimation;
        }
        shown.show();
    }

    private String noteFor(int rating) {
        List<String> notes = builder.noteDescriptions;
        return notes != null && rating >= 1 && rating <= notes.size() ? notes.get(rating - 1) : "";
    }

    private TextView text(String value, int sp, int colorRes) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        if (colorRes != 0) {
            view.setTextColor(color(colorRes));
        }
        return view;
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(activity, colorRes);
    }

    public static class Builder {

        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        private List<String> noteDescriptions;
        private int defaultRating;
        private String title;
        private String description;
        private String defaultComment;
        private String hint;
        private int starColor;
        private int noteDescriptionTextColor;
        private int titleTextColor;
        private int descriptionTextColor;
        private int hintTextColor;
        private int commentTextColor;
        private int commentBackgroundColor;
        private int windowAnimation;

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setNeutralButtonText(String text) {
            neutralButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> noteDescriptions) {
            this.noteDescriptions = noteDescriptions;
            return this;
        }

        public Builder setDefaultRating(int defaultRating) {
            this.defaultRating = defaultRating;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setDefaultComment(String defaultComment) {
            this.defaultComment = defaultComment;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setStarColor(int colorRes) {
            starColor = colorRes;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int colorRes) {
            noteDescriptionTextColor = colorRes;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            titleTextColor = colorRes;
            return this;
        }

        public Builder setDescriptionTextColor(int colorRes) {
            descriptionTextColor = colorRes;
            return this;
        }

        public Builder setHintTextColor(int colorRes) {
            hintTextColor = colorRes;
            return this;
        }

        public Builder setCommentTextColor(int colorRes) {
            commentTextColor = colorRes;
            return this;
        }

        public Builder setCommentBackgroundColor(int colorRes) {
            commentBackgroundColor = colorRes;
            return this;
        }

        public Builder setWindowAnimation(int styleRes) {
            windowAnimation = styleRes;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
