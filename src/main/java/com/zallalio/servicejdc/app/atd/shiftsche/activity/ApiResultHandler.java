/*
 * Turns the results of the shift schedule screen's background API calls into screen updates. Each
 * message's what code picks the call, and its Bundle carries AsyncStatus, AsyncErrMsg and
 * AsyncData, which is a reply string, a cache-file marker or a serialized result object. A server
 * status of -2 records the interrupted call in activity.apiStatus and starts a re-login; when the
 * re-login result arrives under code 10002, that recorded status chooses which call to run again
 * with the arguments saved on the activity. Result codes other than re-login reset apiStatus to
 * none before anything else, so only their -2 branches leave a call pending.
 */
package com.zallalio.servicejdc.app.atd.shiftsche.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetZallaVoDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoCancelReleaseZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoChkZallaVoDetail;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoGenScheduleData;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoReleaseZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoUpdZallaVoDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.File;

class ApiResultHandler extends Handler {
    /**
     * Strong reference to the screen; every branch reads and writes its fields and calls its
     * methods directly.
     */
    final ShiftScheActivity activity;

    ApiResultHandler(ShiftScheActivity activity) { this.activity = activity; }

    @Override
    public void handleMessage(Message message) {
        Bundle extras = message.getData();
        switch (message.what) {
            case 10002: { // re-login
                boolean succ = extras.getBoolean("AsyncStatus");
                boolean nonet = extras.getBoolean("AsyncNoNetwork");
                String data = extras.getString("AsyncData");
                String strMsg = extras.getString("AsyncErrMsg");
                // On success the login reply is parsed; status 0 stores the new session data on
                // the activity, while any other status replaces strMsg with the reply's message or
                // the default login error, and -2 also marks the failure as a login from
                // elsewhere.
                if (succ) {
                    InfoLoginApp itemLogin = InfoLoginApp.convStringToItem(data);
                    boolean blnIsOtherLogin = false;
                    if (itemLogin != null) {
                        if (itemLogin.getStatus().equalsIgnoreCase("0")) {
                            activity.setLogin_SuccParam(itemLogin);
                            activity.setCanAttachFileFlag(itemLogin.getCan_attach_file());
                            activity.setIsLoginSucc(true);
                        } else {
                            blnIsOtherLogin = (itemLogin.getStatus().equalsIgnoreCase("-2"));
                            strMsg = activity.isEmptyString(itemLogin.getMsg()) ? activity.getResources().getString(R.string.err_LOGIN_default) : itemLogin.getMsg();
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftScheActivity.TAG, "strMsg=" + strMsg);
                        // A reply that cannot be parsed, arriving with an empty transport message,
                        // still yields the default login error, so the flow goes to the login
                        // screen rather than repeating the call.
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = activity.getResources().getString(R.string.err_LOGIN_default);
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftScheActivity.TAG, "blnIsOtherLogin=" + Boolean.toString(blnIsOtherLogin));
                    // A non-empty message sends the user to the full login screen with the
                    // message, the other-login flag and the raw reply; only an empty message
                    // resumes the interrupted call.
                    if (!activity.isEmptyString(strMsg)) {
                        activity.startLogin(activity.context, strMsg, blnIsOtherLogin, data);
                    } else {
                        activity.setIsRunReLogin(false);
                        activity.setIsRunReLogin(false);
                        // resume the call that needed the re-login, by NowApiStatus ordinal
                        switch (activity.apiStatus.ordinal()) {
                            // The cases rely on the declaration order of NowApiStatus, so
                            // reordering that enum changes which call is repeated; an ordinal with
                            // no case repeats nothing.
                            case 0:
                                activity.loadScheduleDetail(activity.scheduleSn);
                                break;
                            case 1:
                                activity.updateScheduleDetail(activity.updateSn);
                                break;
                            case 2:
                                activity.checkByRule(activity.checkSn);
                                break;
                            case 3:
                                activity.generateSchedule(activity.genGroupSn, activity.genIsCover);
                                break;
                            case 4:
                                activity.releaseSchedule(activity.scheduleSn);
                                break;
                            case 5:
                                activity.cancelRelease(activity.scheduleSn);
                                break;
                        }
                    }
                } else {
                    // A failed re-login request ends the chain: the pending call is dropped,
                    // loading closes, and the dialog shows the transport message or the default
                    // login error.
                    activity.setIsRunReLogin(false);
                    activity.apiStatus = ShiftScheActivity.NowApiStatus.none;
                    activity.closeLoading();
                    if (activity.isEmptyString(strMsg)) {
                        strMsg = activity.getResources().getString(R.string.err_LOGIN_default);
                    }
                    activity.alertHelper.showMessageDialog(activity.getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                }
                break;
            }
            case 16500: { // schedule detail
                boolean succ = extras.getBoolean("AsyncStatus");
                boolean nonet = extras.getBoolean("AsyncNoNetwork");
                String strMsg = extras.getString("AsyncErrMsg");
                String data = extras.getString("AsyncData");
                // Cleared first so the check at the end sees none unless the -2 branch records
                // this call for a retry.
                activity.apiStatus = ShiftScheActivity.NowApiStatus.none;
                if (succ) {
                    InfoGetZallaVoDetail item;
                    // The marker string means the payload was written to a cache file instead of
                    // the Bundle; the file is parsed and then deleted.
                    if (data.equalsIgnoreCase("atd_sch_common")) {
                        File file = activity.getCacheFile(activity.context, "atd_sch_common");
                        item = InfoGetZallaVoDetail.convFileToItem(file);
                        file.delete();
                    } else {
                        item = InfoGetZallaVoDetail.convStringToItem(data);
                    }
                    if (item != null) {
                        if (item.getStatus().equalsIgnoreCase("0")) {
                            // Status 0 keeps a loading dialog up with a timeout and hands the
                            // parsed detail to DetailDelayThread, which applies it to the screen,
                            // so nothing is drawn in this handler.
                            activity.showLoading(activity.context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                            activity.postLoadingTimeout();
                            activity.refreshThread = new DetailDelayThread(this, item);
                            activity.refreshThread.start();
                        } else if (item.getStatus().equalsIgnoreCase("-2")) {
                            // -2 means the session expired: the call is recorded as
                            // GetZallaVoDetailTask and a re-login is started with taskHandler,
                            // whose result the 10002 branch above handles.
                            activity.apiStatus = ShiftScheActivity.NowApiStatus.GetZallaVoDetailTask;
                            activity.reLoginBack(activity.context, activity.taskHandler);
                        } else {
                            strMsg = item.getMsg().equalsIgnoreCase("") ? activity.getString(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoDetailTask.getErrMsg()) : item.getMsg();
                        }
                    } else {
                        strMsg = activity.getString(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoDetailTask.getErrMsg());
                    }
                } else if (strMsg.equalsIgnoreCase("")) {
                    strMsg = activity.getString(AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoDetailTask.getErrMsg());
                }
                // The dialog is skipped while a re-login is pending; loading is closed here only
                // when there is a message to show, so the status 0 path leaves its loading dialog
                // for the delayed thread.
                if (activity.apiStatus == ShiftScheActivity.NowApiStatus.none) {
                    if (!strMsg.equals("")) {
                        activity.closeLoading();
                        activity.alertHelper.showMessageDialog(activity.getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                break;
            }
            case 16700: { // rule check
                boolean succ = extras.getBoolean("AsyncStatus");
                boolean nonet = extras.getBoolean("AsyncNoNetwork");
                String strMsg = extras.getString("AsyncErrMsg");
                String data = extras.getString("AsyncData");
                activity.apiStatus = ShiftScheActivity.NowApiStatus.none;
                if (succ) {
                    InfoChkZallaVoDetail item;
                    if (data.equalsIgnoreCase("atd_sch_common")) {
                        File file = activity.getCacheFile(activity.context, "atd_sch_common");
                        item = InfoChkZallaVoDetail.convFileToItem(file);
                        file.delete();
                    } else {
                        item = InfoChkZallaVoDetail.convStringToItem(data);
                    }
                    if (item != null) {
                        // Both 0 and -1 count as a finished check and the item goes to the view
                        // model either way; only other statuses become an error message.
                        if ("0".equals(item.getStatus()) || "-1".equals(item.getStatus())) {
                            activity.viewModel.handleRuleCheckResult(item);
                        } else if ("-2".equals(item.getStatus())) {
                            activity.apiStatus = ShiftScheActivity.NowApiStatus.ChkZallaVoDetailByRuleTask;
                            activity.reLoginBack(activity.context, activity.taskHandler);
                        } else {
                            strMsg = item.getMsg().equalsIgnoreCase("") ? activity.getString(AppApiUtility.AppAsyncTaskCode.tc_ChkZallaVoDetailByRule.getErrMsg()) : item.getMsg();
                        }
                    } else {
                        strMsg = activity.getString(AppApiUtility.AppAsyncTaskCode.tc_ChkZallaVoDetailByRule.getErrMsg());
                    }
                } else if (strMsg.equalsIgnoreCase("")) {
                    strMsg = activity.getString(AppApiUtility.AppAsyncTaskCode.tc_ChkZallaVoDetailByRule.getErrMsg());
                }
                // Unlike the detail branch, loading closes whenever no re-login is pending, even
                // with no message to show.
                if (activity.apiStatus == ShiftScheActivity.NowApiStatus.none) {
                    activity.closeLoading();
                    if (!strMsg.equals("")) {
                        activity.alertHelper.showMessageDialog(activity.getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                break;
            }
            case 16600: { // update detail
                boolean succ = extras.getBoolean("AsyncStatus");
                boolean nonet = extras.getBoolean("AsyncNoNetwork");
                String strMsg = extras.getString("AsyncErrMsg");
                String strData = extras.getString("AsyncData");
                activity.apiStatus = ShiftScheActivity.NowApiStatus.none;
                if (succ) {
                    // This reply is always parsed from the string; there is no cache-file path for
                    // updates.
                    InfoUpdZallaVoDetail item = InfoUpdZallaVoDetail.convStringToItem(strData);
                    if (item != null) {
                        if ("0".equals(item.getStatus())) {
                            // On success edit mode, the add button and the shift panel are all
                            // turned off before the detail is reloaded, so the screen returns to
                            // view mode with data read back from the server.
                            activity.showToast(activity.getString(R.string.update_success));
                            activity.viewModel.setModify(false);
                            activity.viewModel.setAddButtonVisible(false);
                            activity.setShiftPanelVisible(false);
                            activity.loadScheduleDetail(activity.scheduleSn);
                        } else if ("-2".equals(item.getStatus())) {
                            activity.apiStatus = ShiftScheActivity.NowApiStatus.UpdZallaVoDetailTask;
                            activity.reLoginBack(activity.context, activity.taskHandler);
                        } else {
                            strMsg = item.getMsg().equalsIgnoreCase("") ? activity.getString(AppApiUtility.AppAsyncTaskCode.tc_UpdZallaVoDetail.getErrMsg()) : item.getMsg();
                        }
                    } else {
                        strMsg = activity.getString(AppApiUtility.AppAsyncTaskCode.tc_UpdZallaVoDetail.getErrMsg());
                    }
                } else if (strMsg.equalsIgnoreCase("")) {
                    strMsg = activity.getString(AppApiUtility.AppAsyncTaskCode.tc_UpdZallaVoDetail.getErrMsg());
                }
                if (activity.apiStatus == ShiftScheActivity.NowApiStatus.none) {
                    activity.closeLoading();
                    if (!strMsg.equals("")) {
                        activity.alertHelper.showMessageDialog(activity.getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                break;
            }
            case 16850: { // generate schedule
                boolean succ = extras.getBoolean("AsyncStatus");
                // Here AsyncData carries a result object rather than a string, so the cast assumes
                // the task stored an InfoGenScheduleData.
                InfoGenScheduleData item = (InfoGenScheduleData) extras.getSerializable("AsyncData");
                String strMsg = extras.getString("AsyncErrMsg");
                activity.apiStatus = ShiftScheActivity.NowApiStatus.none;
                // Success needs the transport flag, a parsed item and status 0 together; a false
                // return from applySmartScheduleResult is reported with the generic
                // generate-schedule error.
                if (succ && item != null && "0".equals(item.getStatus())) {
                    if (!activity.applySmartScheduleResult(item, activity.genIsCover)) {
                        strMsg = activity.getString(AppApiUtility.AppAsyncTaskCode.tc_GenScheduleData.getErrMsg());
                    }
                } else if (item != null && "-2".equals(item.getStatus())) {
                    activity.apiStatus = ShiftScheActivity.NowApiStatus.GenScheduleDataTask;
                    activity.reLoginBack(activity.context, activity.taskHandler);
                } else {
                    // Any other outcome prefers the server's message and falls back to the generic
                    // error; AsyncErrMsg is not used in this branch.
                    strMsg = (item != null && !AppUtility.isEmptyString(item.getMsg())) ? item.getMsg() : activity.getString(AppApiUtility.AppAsyncTaskCode.tc_GenScheduleData.getErrMsg());
                }
                // This branch makes no closeLoading call; the dialog appears only when no re-login
                // is pending and there is a message.
                if (activity.apiStatus == ShiftScheActivity.NowApiStatus.none && !AppUtility.isEmptyString(strMsg)) {
                    activity.alertHelper.showMessageDialog(activity.getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                }
                break;
            }
            case 16800: { // release schedule
                boolean succ = extras.getBoolean("AsyncStatus");
                boolean nonet = extras.getBoolean("AsyncNoNetwork");
                InfoReleaseZallaVo item = (InfoReleaseZallaVo) extras.getSerializable("AsyncData");
                String strMsg = extras.getString("AsyncErrMsg");
                activity.apiStatus = ShiftScheActivity.NowApiStatus.none;
                // Success sets resultReady and reloads the detail so the screen shows the schedule
                // as stored after the release.
                if (succ && item != null && "0".equals(item.getStatus())) {
                    activity.resultReady = true;
                    activity.loadScheduleDetail(activity.scheduleSn);
                } else if (item != null && "-2".equals(item.getStatus())) {
                    activity.apiStatus = ShiftScheActivity.NowApiStatus.ReleaseZallaVoTask;
                    activity.reLoginBack(activity.context, activity.taskHandler);
                } else {
                    // Failure shows the server's message when an item exists, otherwise the
                    // transport message, with no fallback text and no closeLoading call.
                    String msg = item != null ? item.getMsg() : strMsg;
                    activity.alertHelper.showMessageDialog(activity.getResources().getString(R.string.dlg_ErrorTitle), msg, false, AlertDialogHelper.MessageType.alert);
                }
                break;
            }
            case 16900: { // cancel release
                boolean succ = extras.getBoolean("AsyncStatus");
                boolean nonet = extras.getBoolean("AsyncNoNetwork");
                InfoCancelReleaseZallaVo item = (InfoCancelReleaseZallaVo) extras.getSerializable("AsyncData");
                String strMsg = extras.getString("AsyncErrMsg");
                activity.apiStatus = ShiftScheActivity.NowApiStatus.none;
                // Same flow as release: success sets resultReady and reloads, and -2 records
                // CancelReleaseZallaVoTask for a retry after re-login.
                if (succ && item != null && "0".equals(item.getStatus())) {
                    activity.resultReady = true;
                    activity.loadScheduleDetail(activity.scheduleSn);
                } else if (item != null && "-2".equals(item.getStatus())) {
                    activity.apiStatus = ShiftScheActivity.NowApiStatus.CancelReleaseZallaVoTask;
                    activity.reLoginBack(activity.context, activity.taskHandler);
                } else {
                    String msg = item != null ? item.getMsg() : strMsg;
                    activity.alertHelper.showMessageDialog(activity.getResources().getString(R.string.dlg_ErrorTitle), msg, false, AlertDialogHelper.MessageType.alert);
                }
                break;
            }
        }
    }
}
