/*
 * Handles the cancel button of the relogin dialog. It closes the dialog, clears two static job
 * flags on AppBaseActivity, stops the shared timer and then starts login with the dialog's context
 * and extra.
 */
package com.zallalio.servicejdc.app.app;

import android.content.DialogInterface;

class ReloginCancelListener implements DialogInterface.OnClickListener {
    final ReloginDialogRunnable runnable;

    ReloginCancelListener(ReloginDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        AppBaseActivity.isJobSend = false;
        AppBaseActivity.isJobLoad = false;

        // The shared timer can be null, so it is checked before stopping.
        if (AppBaseActivity.timer_process != null) {
            AppBaseActivity.timer_process.stop();
        }

        runnable.activity.startLogin(runnable.context, "", false, runnable.extra);
    }
}
