/*
 * Handles the confirm button of the batch-clear dialog by passing the parent runnable's view to
 * the signing list activity's onDelegateButtonSelected.
 */
package com.zallalio.servicejdc.app.signing;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final BatchClearConfirmRunnable parent;

    ConfirmClickListener(BatchClearConfirmRunnable batchclearconfirmrunnable) {
        this.parent = batchclearconfirmrunnable;

    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        parent.activity.onDelegateButtonSelected(parent.view);
    }
}
