/*
 * Runs off the UI thread to grade an update reply that did not return "0". It starts at the
 * warning level and upgrades to error on the first failure whose warn type is "D", compared
 * without regard to case. It then calls showCheckDialog with that level and posts
 * UpdateDoneRunnable to apply the result on the UI thread. Status and check type are written
 * straight into the activity's fields.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain;

import com.zallalio.servicejdc.app.atd.util.AtdUtility;
import com.zallalio.servicejdc.app.info.InfoUpdAttendanceScheduleList;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdData;
import com.zallalio.servicejdc.app.info.item_atd.itemtwo.ItemResponseUpdAtdFail;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.List;

class UpdateWorkerThread extends Thread {
    final UpdateObserver observer;
    final InfoUpdAttendanceScheduleList list;

    UpdateWorkerThread(UpdateObserver updateObserver, InfoUpdAttendanceScheduleList itemResponseData) {
        observer = updateObserver;
        list = itemResponseData;
    }

    @Override
    public void run() {
        observer.activity.nowApiStatus = ShiftMaintainActivity.NowApiStatus.none;
        observer.activity.checkType = AtdUtility.emAtdCheckType.type_warn;
        List<ItemResponseUpdAtdData> itemResponseData = list.getData();
        // Example: entry A has only non-D fails and entry B's first fail is D. A leaves the level
        // at warning, B's first fail switches it to error, and this check then skips any later
        // entries.
        for (ItemResponseUpdAtdData data : itemResponseData) { // 檢查是否有錯誤
            if (observer.activity.checkType == AtdUtility.emAtdCheckType.type_error) {
                break;
            }
            List<ItemResponseUpdAtdFail> fails = data.getFail();
            for (ItemResponseUpdAtdFail item : fails) {
                if (item.getWarnType().equalsIgnoreCase("D")) {
                    observer.activity.checkType = AtdUtility.emAtdCheckType.type_error;
                    break;
                }
            }
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftMaintainActivity.TAG, observer.activity.checkType.getCode());
        AtdUtility.showCheckDialog(observer.activity.context, itemResponseData, observer.activity.checkType, observer.activity.atdDialogListener);

        observer.activity.runOnUiThread(new UpdateDoneRunnable(this));
    }
}
