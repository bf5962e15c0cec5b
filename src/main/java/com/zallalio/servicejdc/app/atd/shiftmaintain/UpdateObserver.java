/*
 * Observes update replies and routes them by status. A "0" reply resets the check type, shows a
 * success toast, clears the modified, add-button and loaded flags and the stored reply, then
 * reloads the schedule. Any other status shows a loading indicator, clears the stored reply and
 * starts an UpdateWorkerThread. That thread grades the reply, and its UpdateDoneRunnable closes
 * the indicator on the UI thread. The handler's update case stores replies with status "0" or "-1"
 * in the view model.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain;

import androidx.lifecycle.Observer;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.util.AtdUtility;
import com.zallalio.servicejdc.app.info.InfoUpdAttendanceScheduleList;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

/**
 * 出缺勤資料更新後，判斷status 是否通過。未通過則於背景檢查回應內容並顯示提示訊息。
 */
class UpdateObserver implements Observer<InfoUpdAttendanceScheduleList> {
    final ShiftMaintainActivity activity;

    UpdateObserver(ShiftMaintainActivity activity) {
        this.activity = activity;
    }

    public void handleUpdateResult(InfoUpdAttendanceScheduleList itemResponseData) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftMaintainActivity.TAG, "infoUpdDataResponseObserver.onChanged");
        // A null value is ignored. This method itself stores null back into the view model after
        // it handles a reply.
        if (itemResponseData == null) {
            return;
        }

        if (itemResponseData.getStatus().equalsIgnoreCase("0")) {
            activity.checkType = AtdUtility.emAtdCheckType.type_none;
            activity.showToast(activity.getString(R.string.update_success));
            activity.viewModel.setModify(false);
            activity.viewModel.setAddTvButton(false);
            activity.viewModel.setLoaded(false);
            activity.viewModel.setInfoUpdDataResponse(null);
            activity.reloadSchedule();
        } else {
            activity.showLoading(activity.context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
            activity.viewModel.setInfoUpdDataResponse(null);
            // The worker reads this observer's activity field for all of its state changes and is
            // kept on the activity as updateThread.
            activity.updateThread = new UpdateWorkerThread(this, itemResponseData);
            activity.updateThread.start();
        }
    }

    @Override
    public void onChanged(InfoUpdAttendanceScheduleList itemResponseData) {
        handleUpdateResult(itemResponseData);
    }
}
