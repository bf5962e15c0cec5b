/*
 * Reacts to each value posted to the batch-apply LiveData by showing a wait dialog on the activity
 * and starting a BatchApplyThread, which checks and saves the batch off the main thread and then
 * closes the dialog.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.activity;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

class BatchApplyObserver implements Observer<Boolean> {
    final ShiftScheBatchActivity activity;
    BatchApplyObserver(ShiftScheBatchActivity activity) {
        super();
        this.activity = activity;
    }

    public void applyBatch(@Nullable Boolean applyFromFragment) {
        //呼叫塞資料的程式
        TraceUtility.traceData(TraceUtility.TraceType.verbose, "ShiftBatchActivity", "batchApplyObserver.onChanged");
        activity.showLoading(activity.context, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
        BatchApplyThread thread = new BatchApplyThread(this);
        thread.start();
    }

    @Override
    public void onChanged(@Nullable Boolean applyFromFragment) {
        // The posted Boolean is passed on but applyBatch never reads it, so any value, including
        // false or null, starts a run.
        applyBatch(  applyFromFragment);
    }

}
