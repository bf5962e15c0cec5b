/*
 * Posted to the UI thread by UpdateWorkerThread after its check dialog call. It applies the update
 * reply to the activity and asks the view model to refresh day mode with the warning-icon edit
 * type. It then clears every loading indicator, including the one UpdateObserver showed before
 * starting the worker.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain;

import com.zallalio.servicejdc.app.info.item_atd.itemone.ItemZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.model.DayModeUpd;

class UpdateDoneRunnable implements Runnable {
    private final UpdateWorkerThread worker;

    UpdateDoneRunnable(UpdateWorkerThread updateWorkerThread) {
        worker = updateWorkerThread;
    }

    @Override
    public void run() {
        worker.observer.activity.applyUpdateResult(worker.list);

        DayModeUpd upd = new DayModeUpd();
        upd.shiftEditType = ItemZallaVo.ShiftEditType.feedback_warn_icon.getCode();
        worker.observer.activity.viewModel.setDayModeRefreshData(upd);
        worker.observer.activity.clearAllLoading();
    }
}
