/*
 * Handles the close button of the permission-message dialog. It dismisses the dialog, then reports
 * DialogClose with the finish flag to the helper's listener if one is set, and otherwise finishes
 * the activity when that flag is true. It then clears dialogShowing so the next permission message
 * can be shown.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

class PermissionCloseClickListener implements View.OnClickListener {
    final PermissionMessageRunnable owner;
    final Dialog dialog;

    PermissionCloseClickListener(PermissionMessageRunnable owner, Dialog dialog) {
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
