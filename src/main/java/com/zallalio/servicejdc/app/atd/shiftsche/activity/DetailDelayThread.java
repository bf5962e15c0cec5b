/*
 * Applies a loaded schedule detail to the screen after a 300 ms pause, posting the work to the UI
 * thread, where the view models are updated before the mode switch and action buttons are
 * refreshed and apiStatus is cleared last.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.activity;

import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;

class DetailDelayThread extends Thread {
    final ApiResultHandler handler;
    final InfoGetZallaVoDetail detail;

    DetailDelayThread(ApiResultHandler handler, InfoGetZallaVoDetail detail) {
        this.handler = handler;
        this.detail = detail;
    }

    @Override
    public void run() {
        // An interrupt only ends the pause early; the detail is still applied.
        try { Thread.sleep(300); } catch (InterruptedException ignored) {}
        handler.activity.runOnUiThread(() -> {

            handler.activity.workShiftViewModel.updateFromDetail(detail);

            handler.activity.viewModel.loadSchedule(detail);
            handler.activity.refreshModeSwitch();
            handler.activity.updateActionButtons();
            handler.activity.apiStatus = ShiftScheActivity.NowApiStatus.none;
        });
    }
}
