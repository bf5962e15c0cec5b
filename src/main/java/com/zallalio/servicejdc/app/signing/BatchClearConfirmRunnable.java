/*
 * Asks the user to confirm clearing the batch selection on the signing list. run() shows a dialog
 * whose confirm button passes the stored view back to the list activity and whose cancel button
 * does nothing.
 */
package com.zallalio.servicejdc.app.signing;

import android.app.AlertDialog;
import android.view.View;

import com.zallalio.servicejdc.app.R;

class BatchClearConfirmRunnable implements Runnable {

    final signing_list activity;
    final View view;

    BatchClearConfirmRunnable(signing_list signinglist, View view) {
        this.activity = signinglist;
        this.view = view;
    }

    @Override
    public void run() {

        // With setCancelable(false) and setCanceledOnTouchOutside(false), the back key and taps
        // outside cannot dismiss the dialog, so it closes only through one of its two buttons.
        new AlertDialog.Builder(this.activity).setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.sign_list_msg_clear_batch_select_confirm)
                .setNeutralButton(R.string.btnCancel, new CancelClickListener(this))
                .setPositiveButton(R.string.btnSure, new ConfirmClickListener(this))
                .setCancelable(false)
                .show().setCanceledOnTouchOutside(false);
    }
}
