/*
 * Builds and shows an alert that asks the user to log in again, using the stored title and
 * message. As a Runnable it can be posted to run later. The confirm button is wired to
 * ReloginOkListener and the cancel button to ReloginCancelListener, and both read this object's
 * activity, context and extra fields.
 */
package com.zallalio.servicejdc.app.app;

import android.app.AlertDialog;
import android.content.Context;

import com.zallalio.servicejdc.app.R;

class ReloginDialogRunnable implements Runnable {
    final AppBaseActivity activity;
    final Context context;
    final String title;
    final String message;
    final String extra;

    ReloginDialogRunnable(final AppBaseActivity activity, Context context, String title, String message, String extra) {
        this.activity = activity;
        this.context = context;
        this.title = title;
        this.message = message;
        this.extra = extra;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(context.getResources().getString(R.string.btnSure), new ReloginOkListener(this));
        builder.setNegativeButton(context.getResources().getString(R.string.btnCancel), new ReloginCancelListener(this));
        // With cancelable off, the back key cannot dismiss the dialog, so one of the two buttons
        // must be chosen.
        builder.setCancelable(false);
        builder.show();
    }
}
