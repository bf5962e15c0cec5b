/*
 * Handles the alert dialog's only button. It cancels the dialog, reports DialogClose with the
 * dialog's finish flag if the helper has a listener, and otherwise finishes the activity when that
 * flag is set. It then clears dialogShowing.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.content.DialogInterface;

class AlertOkClickListener implements DialogInterface.OnClickListener {
    final AlertRunnable owner;

    AlertOkClickListener(AlertRunnable owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (owner.dialogHelper.listener != null) {
            owner.dialogHelper.listener.DialogClose(owner.finishOnClose);
        } else if (owner.finishOnClose) {
            ((Activity) owner.dialogHelper.context).finish();
        }
        owner.dialogHelper.dialogShowing = false;
    }
}
