package com.zallalio.servicejdc.app.atd.shiftmaintain;

import com.zallalio.servicejdc.app.info.InfoAttendanceScheduleList;

class ShiftMaintainHandler {
    final ShiftMaintainActivity activity;

    ShiftMaintainHandler(ShiftMaintainActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call starts a new thread, and nothing cancels an earlier load that is still running.
     */
    void messageStartLoadDay(InfoAttendanceScheduleList infoAttendanceSchedule) {
        new ScheduleLoadThread(this, infoAttendanceSchedule).start();
    }
}
