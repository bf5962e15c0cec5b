/*
 * Runs on the UI thread once ScheduleLoadThread has waited. It passes the fetched schedule and the
 * activity's current start and end dates to the view model, refreshes the navigation buttons, and
 * then resets the pending API status to none.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain;

class ScheduleApplyRunnable implements Runnable {
    private final ScheduleLoadThread loader;

    ScheduleApplyRunnable(ScheduleLoadThread scheduleLoadThread) {
        loader = scheduleLoadThread;
    }

    @Override
    public void run() {
        loader.handler.activity.viewModel.loadSchedule(loader.schedule, loader.handler.activity.startDate,
                loader.handler.activity.endDate, true);

        loader.handler.activity.updateNavButtons();
        loader.handler.activity.nowApiStatus = ShiftMaintainActivity.NowApiStatus.none;
    }
}
