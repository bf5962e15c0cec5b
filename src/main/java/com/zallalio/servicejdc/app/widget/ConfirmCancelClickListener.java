/*
 * Handles the confirm dialog's negative button. It cancels the dialog, reports DialogClose with
 * the finish flag if a listener is set, and otherwise finishes the activity when that flag is
 * true. It then clears dialogShowing.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.content.DialogInterface;

class ConfirmCancelClickListener implements DialogInterface.OnClickListener {
    final ConfirmRunnable owner;

    ConfirmCancelClickListener(ConfirmRunnable owner) {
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
