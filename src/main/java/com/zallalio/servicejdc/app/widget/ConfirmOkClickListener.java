/*
 * Handles the confirm dialog's positive button. It cancels the dialog, calls DialogConfrom when a
 * listener is set, and clears dialogShowing. Unlike the negative path, it never finishes the
 * activity and ignores finishOnClose.
 */
package com.zallalio.servicejdc.app.widget;

import android.content.DialogInterface;

class ConfirmOkClickListener implements DialogInterface.OnClickListener {
    final ConfirmRunnable owner;

    ConfirmOkClickListener(ConfirmRunnable owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (owner.dialogHelper.listener != null) {
            owner.dialogHelper.listener.DialogConfrom();
        }
        owner.dialogHelper.dialogShowing = false;
    }
}
