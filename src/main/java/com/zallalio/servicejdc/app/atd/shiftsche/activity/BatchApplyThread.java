/*
 * Runs one batch apply off the UI thread. It takes the date range from the activity's date helper
 * and checks that both dates are present and that start is not after end. On failure it shows a
 * toast; on success it replaces the activity's saved transactions with the range, the replace flag
 * and the serialized grid, then finishes with result code 1500. It reads and writes the activity's
 * fields directly. The loading dialog opened by BatchApplyObserver is closed at the end on both
 * paths.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.activity;

import android.content.Intent;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.shiftsche.model.Cell;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

class BatchApplyThread extends Thread {
    final BatchApplyObserver observer;
    BatchApplyThread(BatchApplyObserver observer) {
        super();
        this.observer = observer;
    }
    @Override
    public void run() {
        String msg = "";
        // queryMaintain is replaced with whatever scheduleHelper.getQuery() returns, so the saved
        // range is what the date pickers currently hold.
        observer.activity.queryMaintain = observer.activity.scheduleHelper.getQuery();
        observer.activity.queryMaintain.setQry_dttm_start(observer.activity.queryMaintain.getQry_dttm_start() );
        observer.activity.queryMaintain.setQry_dttm_end(observer.activity.queryMaintain.getQry_dttm_end() );
        //檢查條件是否齊全
        if (AppUtility.isEmptyString(observer.activity.queryMaintain.getQry_dttm_start()) ||
                AppUtility.isEmptyString(observer.activity.queryMaintain.getQry_dttm_end())) {
            msg = observer.activity.getString(R.string.atd_manage_maintsche_msg_date_not_empty);
        }
            //檢查開始日期是否小於結束日期 dttm_start > dttm_end
            //dttm_start - dttm_end < 0 是正確
        if (DateTimeUtility.compareDate(observer.activity.queryMaintain.getQry_dttm_start(), observer.activity.queryMaintain.getQry_dttm_end()) > 0) {
            msg = observer.activity.getResources().getString(R.string.remind_date_start_after_end_date);
        }
        // A separate effectively-final copy is needed because the lambda captures it while msg
        // itself is reassigned above.
        String msg_t = msg;
        if (!AppUtility.isEmptyString(msg)) {
            // The toast has to be posted to the UI thread because run() executes on this worker
            // thread.
            observer.activity.runOnUiThread(() ->  observer.activity.showToast(msg_t));
        }
        if (AppUtility.isEmptyString(msg)) {
            List<List<Cell>> mapWholeData  =  observer.activity.batchViewModel.getMapWholeData();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, "ShiftBatchActivity", "[Batch] mapWholeData = "+Cell.convListListToString(mapWholeData));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, "ShiftBatchActivity", "[Batch] apply duration = "+observer.activity.queryMaintain.getQry_dttm_start()+" ~ "+observer.activity.queryMaintain.getQry_dttm_end());
            //移除現存的舊資料
            observer.activity.appMain.removeTransations("ShiftBatchActivity", false, observer.activity.iActivityLevel - 1);
            //塞入新的資料
            List<ItemAppTransation> list = new ArrayList<>();
            list.add( observer.activity.appMain.createTransation("batch_start", observer.activity.queryMaintain.getQry_dttm_start()));
            list.add(observer.activity.appMain.createTransation("batch_end", observer.activity.queryMaintain.getQry_dttm_end()));
            list.add( observer.activity.appMain.createTransation("batch_is_replace",  observer.activity.batchReplaceSwitch.isChecked() ? "Y" : "N"));
            list.add( observer.activity.appMain.createTransation("batch_map_data", Cell.convListListToString(mapWholeData)));
            // Saved at the same level that was just cleared; the result Intent below carries no
            // extras, so the data goes only through these transactions.
            observer.activity.appMain.saveTransations("ShiftBatchActivity", list, false, observer.activity.iActivityLevel - 1);
            //結束這個activity
            Intent data = new Intent();
            observer.activity.setResult(1500, data);
            observer.activity.finish();
        }

        // Runs whether validation failed or the activity finished, so the dialog never stays open.
        observer.activity.runOnUiThread(() -> observer.activity.closeLoading());
    }
}
