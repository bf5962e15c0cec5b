/*
 * Turns the results of three ShiftCreateActivity calls into activity state: the re-login (10002),
 * the pre-schedule detail load (16004) and the pre-schedule detail update (16005). The activity's
 * apiStatus is the state they share. The load and update cases reset it to none and set it again
 * when work goes on, and only a status still at none closes the loading dialog and shows an error.
 * A "-2" reply records the failed call in apiStatus and starts reLoginBack, and the 10002 case
 * later either repeats that recorded call or sends the user to the login page. A good detail load
 * goes to ScheduleDelayThread, which waits off the UI thread and then posts ScheduleUiRunnable to
 * fill the view models.
 */
package com.zallalio.servicejdc.app.atd.shiftcreate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoAtdEmpOneScheduleInfos;
import com.zallalio.servicejdc.app.info.InfoAttendanceParamList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUpdAtdPreScheduleDetailResponse;
import com.zallalio.servicejdc.app.info.item_atd.create.InfoGetAtdPreScheduleDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.File;

/**
 * Runs on the thread whose Looper it was built with and turns async task results into activity
 * state. Each result arrives as a Bundle carrying AsyncStatus, AsyncNoNetwork, AsyncErrMsg and
 * AsyncData.
 */
class ShiftCreateResponseHandler extends Handler {

        /**
         * The activity whose fields this handler, its inner thread and its runnable read and
         * write, chiefly apiStatus, which the result cases reset and may set to a pending value.
         */
        private final ShiftCreateActivity shiftActivity;

        ShiftCreateResponseHandler(ShiftCreateActivity activity) {
            this.shiftActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bData;
            // Every case reads the same four keys, and a missing boolean key reads as false, so a
            // Bundle without AsyncStatus is handled as a failed call.
            bData = msg.getData();
            switch (msg.what) {
                // Status "0" stores the login and clears strMsg only if AsyncErrMsg was already
                // empty. Status "-2" marks a login from elsewhere. A null parse keeps AsyncErrMsg,
                // or the default login error when that is empty.
                case 10002: // re-login result
                    boolean blnIsSuccess = bData.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = bData.getBoolean("AsyncNoNetwork");
                    String strMsg = bData.getString("AsyncErrMsg");
                    String strResponse = bData.getString("AsyncData");

                    if (blnIsSuccess) {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strResponse);
                        boolean blnIsOtherLogin = false;
                        if (infoLoginApp != null) {
                            // Only status "0" leaves strMsg as it came. Every other status
                            // replaces it with the server message or the default login error, so
                            // those replies go to startLogin. For example, status "-2" with an
                            // empty message gives the default login error and sets blnIsOtherLogin
                            // to true.
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                shiftActivity.setLogin_SuccParam(infoLoginApp);
                                shiftActivity.setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                shiftActivity.setIsLoginSucc(true);
                            } else {
                                if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) blnIsOtherLogin = true;
                                strMsg = shiftActivity.isEmptyString(infoLoginApp.getMsg()) ? shiftActivity.getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftCreateActivity.TAG, "strMsg=" + strMsg);
                            if (strMsg.equalsIgnoreCase("")) strMsg = shiftActivity.getResources().getString(R.string.err_LOGIN_default);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftCreateActivity.TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // A non-empty message sends the user back to login. An empty one retries
                        // whichever call apiStatus recorded before the re-login began.
                        if (!shiftActivity.isEmptyString(strMsg)) {
                            shiftActivity.startLogin(shiftActivity.context, strMsg, blnIsOtherLogin, strResponse);
                        } else {
                            // The re-login flag is cleared only on this retry path and in the
                            // failed-call branch below, and the startLogin path leaves it as it
                            // is.
                            shiftActivity.setIsRunReLogin(false);
                            // Ordinals 0 and 1 must stay the NowApiStatus constants meaning a
                            // pending detail load and a pending update, or the wrong call is
                            // retried.
                            switch (shiftActivity.apiStatus.ordinal()) {
                                case 0:
                                    shiftActivity.loadPreScheduleDetail();
                                    break;
                                case 1:
                                    shiftActivity.sendUpdateRequest(shiftActivity.updateDetailData);
                                    break;
                            }
                        }
                    } else {
                        // The re-login call itself failed, so apiStatus goes back to none and no
                        // retry stays recorded, and the loading dialog is closed before the error
                        // dialog opens.
                        shiftActivity.setIsRunReLogin(false);
                        shiftActivity.apiStatus = ShiftCreateActivity.NowApiStatus.none;
                        shiftActivity.closeLoading();
                        if (shiftActivity.isEmptyString(strMsg)) strMsg = shiftActivity.getResources().getString(R.string.err_LOGIN_default);
                        shiftActivity.alertHelper.showMessageDialog(shiftActivity.getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 16004: // pre-schedule detail loaded
                    // All case bodies of one switch share one scope in Java, so the variables
                    // declared in the 10002 case are assigned again here rather than declared.
                    blnIsSuccess = bData.getBoolean("AsyncStatus");
                    blnNoNetwork = bData.getBoolean("AsyncNoNetwork");
                    strMsg = bData.getString("AsyncErrMsg");
                    strResponse = bData.getString("AsyncData");

                    // Reset first, so that any branch not setting a new status ends in the
                    // close-loading and error-dialog block below.
                    shiftActivity.apiStatus = ShiftCreateActivity.NowApiStatus.none;

                    if (blnIsSuccess) {
                        InfoGetAtdPreScheduleDetail infoDetail = null;
                        // A successful load returns the cache name rather than the payload. The
                        // file is parsed and then deleted, so each result can be read only once.
                        if (strResponse.equalsIgnoreCase("atd_sch_detail")) {
                            // The file name must match the AsyncData value just checked. Any other
                            // AsyncData leaves infoDetail null and ends in the task's generic
                            // error text.
                            File file = shiftActivity.getCacheFile(shiftActivity.context, "atd_sch_detail");
                            infoDetail = InfoGetAtdPreScheduleDetail.convFileToItem(file);
                            // The file is deleted right after parsing, even when parsing returned
                            // null.
                            file.delete();
                        }

                        // A null detail means AsyncData named no cache file or the file gave no
                        // item, and both cases get the error text from the load task's getErrMsg
                        // resource.
                        if (infoDetail != null) {
                            // Status "0" starts the delayed fill and "-2" records a re-login
                            // retry. Any other status shows the server message, or the task's
                            // error text when that message is empty.
                            if (infoDetail.getStatus().equalsIgnoreCase("0")) {
                                // The detail's pre-schedule modify time is stored on the activity
                                // before the view models are filled.
                                shiftActivity.apiModifyDttm = infoDetail.getModifyDttmPresche();

                                // Setting this status keeps the loading dialog open until
                                // ScheduleDelayThread and its UI runnable finish. The runnable
                                // resets it to none.
                                shiftActivity.apiStatus = ShiftCreateActivity.NowApiStatus.loadAPIScheduleData;
                                shiftActivity.showLoading(shiftActivity.context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                                // Stored in the activity's workerThread field. The delay thread is
                                // an inner class, so it reaches the activity through this
                                // handler's shiftActivity field.
                                shiftActivity.workerThread = new ScheduleDelayThread(this, infoDetail);
                                shiftActivity.workerThread.start();
                            } else {
                                // 是否是其他人登入
                                if (infoDetail.getStatus().equalsIgnoreCase("-2")) {
                                    // Remembers the call to repeat once reLoginBack completes,
                                    // since the 10002 case picks the retry from apiStatus.
                                    shiftActivity.apiStatus = ShiftCreateActivity.NowApiStatus.GetAtdPreScheduleDetailTask;
                                    shiftActivity.reLoginBack(shiftActivity.context, shiftActivity.asyncHandler);
                                } else strMsg = infoDetail.getMsg().equalsIgnoreCase("") ? shiftActivity.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAtdPreScheduleDetailTask.getErrMsg()) : infoDetail.getMsg();
                            }
                        } else strMsg = shiftActivity.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAtdPreScheduleDetailTask.getErrMsg());
                    } else if (strMsg.equalsIgnoreCase("")) strMsg = shiftActivity.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAtdPreScheduleDetailTask.getErrMsg());

                    // Only a terminal outcome closes the loading dialog. Pending states such as a
                    // background load or a re-login keep it up.
                    if (shiftActivity.apiStatus == ShiftCreateActivity.NowApiStatus.none) {
                        shiftActivity.closeLoading();
                        if (!strMsg.equalsIgnoreCase(""))
                            shiftActivity.alertHelper.showMessageDialog(shiftActivity.getResources().getString(R.string.dlg_ErrorTitle), strMsg, true, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 16005: // pre-schedule detail updated
                    blnIsSuccess = bData.getBoolean("AsyncStatus");
                    blnNoNetwork = bData.getBoolean("AsyncNoNetwork");
                    strMsg = bData.getString("AsyncErrMsg");
                    strResponse = bData.getString("AsyncData");

                    // Reset before parsing, as in the load case, so only a "0" or "-2" reply can
                    // keep the dialog block below from running.
                    shiftActivity.apiStatus = ShiftCreateActivity.NowApiStatus.none;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftCreateActivity.TAG, "sInfoUpdAtdPreScheduleDetailResponse = " + strResponse);
                    if (blnIsSuccess) {
                        // A reply that cannot be parsed, or a failed call with no AsyncErrMsg,
                        // ends with the error text from the update task's getErrMsg resource.
                        InfoUpdAtdPreScheduleDetailResponse response = InfoUpdAtdPreScheduleDetailResponse.convStringToItem(strResponse);

                        if (response != null) {
                            // "-1" is a business error shown as a dialog. "0" hands the response
                            // to the view model and skips the dialog, because apiStatus is no
                            // longer none.
                            if(response.getStatus().equalsIgnoreCase("0") || response.getStatus().equalsIgnoreCase("-1")) {
                                // A "-1" reply with an empty message falls back to the update
                                // task's error text. Its dialog is shown with false, as after a
                                // failed call.
                                if (response.getStatus().equalsIgnoreCase("-1")) strMsg = response.getMsg().equalsIgnoreCase("") ? shiftActivity.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdAtdPreScheduleDetailTask.getErrMsg()) : response.getMsg();
                                else {
                                    shiftActivity.apiStatus = ShiftCreateActivity.NowApiStatus.showAPICheckScheduleError;
                                    shiftActivity.shiftViewModel.setUpdateResponse(response);
                                }
                            } else if (response.getStatus().equalsIgnoreCase("-2")) {
                                // 是否是其他人登入
                                shiftActivity.apiStatus = ShiftCreateActivity.NowApiStatus.UpdAtdPreScheduleDetailTask;
                                // The 10002 case retries with sendUpdateRequest(updateDetailData),
                                // so that field must still hold the rejected request when the
                                // re-login finishes.
                                shiftActivity.reLoginBack(shiftActivity.context, shiftActivity.asyncHandler);
                            } else strMsg = response.getMsg().equalsIgnoreCase("") ? shiftActivity.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdAtdPreScheduleDetailTask.getErrMsg()) : response.getMsg();



                        } else strMsg = shiftActivity.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdAtdPreScheduleDetailTask.getErrMsg());
                    } else if (strMsg.equalsIgnoreCase("")) strMsg = shiftActivity.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdAtdPreScheduleDetailTask.getErrMsg());
                    // The flag passed here differs from the load case: false for an update error,
                    // true for a load error.
                    if (shiftActivity.apiStatus == ShiftCreateActivity.NowApiStatus.none) {
                        shiftActivity.closeLoading();
                        if (!strMsg.equalsIgnoreCase(""))
                            shiftActivity.alertHelper.showMessageDialog(shiftActivity.getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
            }
        }

    /**
     * Waits 300 ms off the UI thread, then posts the detail to the UI. The handler argument is not
     * kept.
     */
    private class ScheduleDelayThread extends Thread {

        /**
         * Set once in the constructor and read by ScheduleUiRunnable through its delayThread
         * field.
         */
        private final InfoGetAtdPreScheduleDetail detail;

        ScheduleDelayThread(ShiftCreateResponseHandler handler, InfoGetAtdPreScheduleDetail detail) {
            super();
            this.detail = detail;
        }

        @Override
        public void run() {
            try {
                // An interrupt only cuts the wait short, and the UI update still runs.
                sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Called from the worker thread, so setInit must accept calls from a thread other than
            // the UI thread.
            shiftActivity.shiftViewModel.setInit(false);

            // A new runnable is posted for each detail, and it reads that detail through the
            // thread it is given.
            shiftActivity.runOnUiThread(new ScheduleUiRunnable(this));

        }

    }

    /**
     * Runs on the UI thread. It copies the check date range and the class, location and holiday
     * lists into the view models, then marks the load finished.
     */
    private class ScheduleUiRunnable implements Runnable {

        private final ScheduleDelayThread delayThread;

        ScheduleUiRunnable(ScheduleDelayThread thread) {
            this.delayThread = thread;
        }

        @Override
        public void run() {

            // The check range from the detail is stored on the activity first and then passed to
            // setScheduleDetail together with the detail.
            shiftActivity.apiStartDate = this.delayThread.detail.getChkScheduleDateSt();
            shiftActivity.apiEndDate = this.delayThread.detail.getChkScheduleDateEnd();

            shiftActivity.shiftViewModel.setScheduleDetail(this.delayThread.detail, shiftActivity.apiStartDate, shiftActivity.apiEndDate, true);
            // New info objects carry only the class, location and holiday lists of the detail.
            // Their other fields keep whatever the no-argument constructors give them.
            InfoAtdEmpOneScheduleInfos infoAtdEmpOneScheduleInfos = new InfoAtdEmpOneScheduleInfos();
            infoAtdEmpOneScheduleInfos.setAtdClasses(this.delayThread.detail.getAtdClass());
            infoAtdEmpOneScheduleInfos.setLocation(this.delayThread.detail.getAtdLocation());
            InfoAttendanceParamList infoAttendanceParamList = new InfoAttendanceParamList();
            infoAttendanceParamList.setAtdHoliday(this.delayThread.detail.getAtdHoliday());
            // The data-ready flag is set before the schedule and parameter lists, so observers of
            // it must not read those lists immediately.
            shiftActivity.bottomViewModel.setCheckInThisGroup(true);
            shiftActivity.bottomViewModel.setScheduleInfos(infoAtdEmpOneScheduleInfos);
            shiftActivity.bottomViewModel.setParamList(infoAttendanceParamList);
            shiftActivity.apiStatus = ShiftCreateActivity.NowApiStatus.none;
        }

    }

}
