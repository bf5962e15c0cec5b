/*
 * Handles the cancel button of the batch-clear confirmation; onClick is empty, so tapping it only
 * dismisses the dialog and never calls the list activity.
 */
package com.zallalio.servicejdc.app.signing;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final BatchClearConfirmRunnable parent;

    CancelClickListener(BatchClearConfirmRunnable batchclearconfirmrunnable) {
        this.parent = batchclearconfirmrunnable;

    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
