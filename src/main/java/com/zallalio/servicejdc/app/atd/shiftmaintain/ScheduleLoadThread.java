/*
 * Waits 300 ms on a background thread and marks the view model as not loaded. It then posts
 * ScheduleApplyRunnable to the UI thread, which reads this thread's handler and schedule fields to
 * apply the list.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain;

import com.zallalio.servicejdc.app.info.InfoAttendanceScheduleList;

/**
 * 稍候後於UI執行緒將班表資料載入畫面。
 */
class ScheduleLoadThread extends Thread {
    final ShiftMaintainHandler handler;
    final InfoAttendanceScheduleList schedule;

    ScheduleLoadThread(ShiftMaintainHandler handler, InfoAttendanceScheduleList infoAttendanceSchedule) {
        this.handler = handler;
        schedule = infoAttendanceSchedule;
    }

    @Override
    public void run() {
        try {
            sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler.activity.viewModel.setLoaded(false);
        handler.activity.runOnUiThread(new ScheduleApplyRunnable(this));
    }
}
