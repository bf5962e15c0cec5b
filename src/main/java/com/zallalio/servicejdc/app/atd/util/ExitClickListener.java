/*
 * On a tap of the exit icon, reports the dialog's mode through onExit and then dismisses the
 * dialog, callback first.
 */
package com.zallalio.servicejdc.app.atd.util;

import android.app.Dialog;
import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final AtdMessageDialog messageDialog;
    final Dialog dialog;

    ExitClickListener(AtdMessageDialog pThis, Dialog pDialog) {
        messageDialog = pThis;
        dialog = pDialog;
    }

    public void onClick(View view) {
        messageDialog.listener.onExit(messageDialog.mode);
        dialog.dismiss();
    }
}
