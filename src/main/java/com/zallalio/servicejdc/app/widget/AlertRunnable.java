/*
 * Builds and shows, on the UI thread, a non-cancelable AlertDialog with one button from the values
 * the helper captured. The button's click goes to AlertOkClickListener, which reads this object's
 * helper and finishOnClose.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.AlertDialog;

import com.zallalio.servicejdc.app.R;

class AlertRunnable implements Runnable {
    final AlertDialogHelper dialogHelper;
    final String title;
    final String message;
    final AlertDialogHelper.MessageType type;
    final String buttonText;
    final boolean finishOnClose;

    AlertRunnable(AlertDialogHelper dialogHelper, String title, String message, AlertDialogHelper.MessageType type, String buttonText, boolean finishOnClose) {
        this.dialogHelper = dialogHelper;
        this.title = title;
        this.message = message;
        this.type = type;
        this.buttonText = buttonText;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void run() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                dialogHelper.context);
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);
        // The icon is set only for a non-empty message. message and type must not be null: calling
        // equalsIgnoreCase on null, or switching on a null enum, throws.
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
                default:
                    break;
            }
        }

        // An empty buttonText, as showMessageDialog passes, falls back to the btnSure string.
        // buttonText itself must not be null.
        alertDialog.setPositiveButton(buttonText.equalsIgnoreCase("")
                        ? dialogHelper.context.getResources().getString(R.string.btnSure) : buttonText,
                new AlertOkClickListener(this));

        // Back presses cannot dismiss the dialog, so pressing the button is the path that clears
        // dialogShowing.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Set only after show() has returned; AlertOkClickListener clears it.
        dialogHelper.dialogShowing = true;
    }
}
