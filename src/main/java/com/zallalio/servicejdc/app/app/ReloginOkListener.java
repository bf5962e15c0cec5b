/*
 * Handles the confirm button of the relogin dialog: it closes the dialog and calls reLoginBack on
 * the stored activity with the dialog's context, that activity's msgHandler and true.
 */
package com.zallalio.servicejdc.app.app;

import android.content.DialogInterface;

class ReloginOkListener implements DialogInterface.OnClickListener {
    final ReloginDialogRunnable runnable;

    ReloginOkListener(ReloginDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        runnable.activity.reLoginBack(runnable.context, runnable.activity.msgHandler, true);
    }
}
