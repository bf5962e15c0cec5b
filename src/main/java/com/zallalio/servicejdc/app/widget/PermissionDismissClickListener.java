/*
 * Handles the finish button of the plain permission dialog. It dismisses the dialog and reports
 * DialogClose with the finish flag if a listener is set, or else finishes the activity when the
 * flag is true. It then clears dialogShowing.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

class PermissionDismissClickListener implements View.OnClickListener {
    final PermissionRunnable owner;
    final Dialog dialog;

    PermissionDismissClickListener(PermissionRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (owner.dialogHelper.listener != null) {
            owner.dialogHelper.listener.DialogClose(owner.finishOnClose);
        } else if (owner.finishOnClose) {
            ((Activity) owner.dialogHelper.context).finish();
        }
        owner.dialogHelper.dialogShowing = false;
    }
}
