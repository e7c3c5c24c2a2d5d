/*
 * Builds and shows an AlertDialog through chained setters that each return this, so a caller can
 * set a title, a message, two buttons and cancelability, then call show. show adds the title,
 * message and buttons only when their text is non-empty, and a button also needs a listener. Once
 * the dialog appears, a show listener tints the positive button with colorPrimary and the negative
 * button with colorTextPrimary.
 */
package com.talriren.app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.talriren.app.R;

public class Alert {

    /**
     * An empty string means "leave out". show checks length(), so a null passed to a constructor
     * or setter throws a NullPointerException when show runs.
     */
    private String title = "",
            message = "";
    private String positiveButtonText = "";
    private DialogInterface.OnClickListener positiveButtonListener = null;
    private String negativeButtonText = "";
    private DialogInterface.OnClickListener negativeButtonListener = null;
    /**
     * Defaults to false, so unless setCancelable(true) is called, the back key and outside touches
     * do not dismiss the dialog.
     */
    private boolean isCancellable = false;


    public Alert() {
        title = "";
        message = "";
    }

    public Alert(String message) {
        title = "";
        this.message = message;
    }

    public Alert(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public Alert setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alert setMessage(String message) {
        this.message = message;
        return this;
    }

    public Alert setPositiveButton(
            String positiveButtonText,
            DialogInterface.OnClickListener positiveButtonListener) {
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonListener = positiveButtonListener;
        return this;
    }

    public Alert setNegativeButton(
            String negativeButtonText,
            DialogInterface.OnClickListener negativeButtonListener) {
        this.negativeButtonText = negativeButtonText;
        this.negativeButtonListener = negativeButtonListener;
        return this;
    }

    public Alert setCancelable(boolean isCancellable) {
        this.isCancellable = isCancellable;
        return this;
    }

    public AlertDialog show(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title.length() > 0) {
            builder.setTitle(title);
        }
        if (message.length() > 0) {
            builder.setMessage(message);
        }

        // A button with text but a null listener is left out entirely; for example,
        // setPositiveButton("OK", null) shows no OK button.
        if (positiveButtonText.length() > 0 && positiveButtonListener != null) {
            builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        }

        if (negativeButtonText.length() > 0 && negativeButtonListener != null) {
            builder.setNegativeButton(negativeButtonText, negativeButtonListener);

        }

        final AlertDialog dialog = builder.setCancelable(isCancellable)
                .create();

        // The dialog's buttons exist only once it is shown, so tinting waits for onShow. The null
        // checks cover buttons that were never added.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(context.getResources().getColor(
                            R.color.colorPrimary));
                }
                if (negativeButton != null) {
                    negativeButton.setTextColor(context.getResources().getColor(
                            R.color.colorTextPrimary));
                }
            }
        });

        // Returns the dialog after showing it, so the caller can dismiss it later.
        dialog.show();
        return dialog;
    }

}
