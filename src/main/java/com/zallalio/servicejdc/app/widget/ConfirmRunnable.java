/*
 * Builds and shows a non-cancelable two-button AlertDialog for a yes/no question. The positive
 * button goes to ConfirmOkClickListener, which reports confirmation. The negative button goes to
 * ConfirmCancelClickListener, which reports a close or finishes the activity. Both listeners read
 * this object's helper and finishOnClose.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.AlertDialog;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.AppUtility;

class ConfirmRunnable implements Runnable {
    final AlertDialogHelper dialogHelper;
    final String title;
    final String message;
    final AlertDialogHelper.MessageType type;
    final String positiveText;
    final String negativeText;
    final boolean finishOnClose;

    ConfirmRunnable(AlertDialogHelper dialogHelper, String title, String message, AlertDialogHelper.MessageType type, String positiveText, String negativeText, boolean finishOnClose) {
        this.dialogHelper = dialogHelper;
        this.title = title;
        this.message = message;
        this.type = type;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void run() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(dialogHelper.context);
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // An icon is chosen only for a non-empty message. no_type, or an empty message, leaves the
        // dialog without one.
        if (!message.equalsIgnoreCase("")) {
            switch (type) {
                case alert:
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    break;
                case info:
                    alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                    break;
                case email:
                    alertDialog.setIcon(android.R.drawable.ic_dialog_email);
                    break;
                case map:
                    alertDialog.setIcon(android.R.drawable.ic_dialog_map);
                    break;
                case dialer:
                    alertDialog.setIcon(android.R.drawable.ic_dialog_dialer);
                    break;
                case no_type:
                    break;
            }
        }

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton(AppUtility.isEmptyString(positiveText)
                        ? dialogHelper.context.getResources().getString(R.string.btnSure) : positiveText,
                new ConfirmOkClickListener(this));

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(AppUtility.isEmptyString(negativeText)
                        ? dialogHelper.context.getResources().getString(R.string.btnCancel) : negativeText,
                new ConfirmCancelClickListener(this));
        // The labels were resolved above: a positiveText or negativeText that
        // AppUtility.isEmptyString rejects becomes the btnSure or btnCancel string. Back presses
        // cannot close the dialog, so one of the two buttons must clear dialogShowing.
        alertDialog.setCancelable(false);

        // Showing Alert Message
        alertDialog.show();
        // Set after show(); both button listeners clear it.
        dialogHelper.dialogShowing = true;
    }
}
