/*
 * Receives the results of the screen's asynchronous API calls as Messages and dispatches on the
 * reply code: login, user list, schedule list, single-employee schedule, parameter list and
 * schedule update. Each case reads the same Bundle keys, treats status "0" as success and "-2" as
 * an expired session. On "-2" it records the running request in the activity's shared nowApiStatus
 * and calls reLoginBack, whose reply arrives as code 10002 and resends that request. The same
 * field controls cleanup: a case closes the loading indicator and shows its error dialog only when
 * the status is still none at the end. Slow follow-up work goes to ScheduleLoadThread.
 */
package com.zallalio.servicejdc.app.atd.shiftmaintain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.shiftmaintain.ShiftMaintainActivity.NowApiStatus;
import com.zallalio.servicejdc.app.atd.shiftmaintain.bottomsheet.ShiftAdapter;
import com.zallalio.servicejdc.app.info.InfoAtdEmpOneScheduleInfos;
import com.zallalio.servicejdc.app.info.InfoAttendanceParamList;
import com.zallalio.servicejdc.app.info.InfoAttendanceScheduleList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUpdAttendanceScheduleList;
import com.zallalio.servicejdc.app.info.InfoUserList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.File;
import java.util.List;

/**
 * 排班維護 Handler
 *
 * - 處理 Activity 中所有 API 回應。
 */
class ShiftMaintainHandler extends Handler {

    /**
     * Both fields hold the same activity passed to the constructor. ScheduleLoadThread and
     * ScheduleApplyRunnable reach the activity through this one, and the message cases use owner.
     */
    final ShiftMaintainActivity activity;

    final ShiftMaintainActivity owner;

    /**
     * Handler's no-argument constructor is called implicitly, so messages are handled on the
     * Looper of the thread that creates this handler.
     */
    ShiftMaintainHandler(ShiftMaintainActivity activity) {
        this.activity = activity;
        this.owner = activity;
    }

    /**
     * Starts a ScheduleLoadThread for the given list without touching nowApiStatus or showing a
     * loading indicator, unlike the schedule-list case below, which does both first.
     */
    void messageStartLoadDay(InfoAttendanceScheduleList infoAttendanceSchedule) {
        // The top-level ScheduleLoadThread takes the handler.
        new com.zallalio.servicejdc.app.atd.shiftmaintain.ScheduleLoadThread(this, infoAttendanceSchedule).start();
    }

    @Override
    public void handleMessage(Message msg) {
        // In every case, a false "AsyncStatus" skips parsing and uses "AsyncErrMsg", or a default
        // resource text when that is empty. A true one parses "AsyncData" as the reply.
        Bundle data = msg.getData();

        // Codes not listed here pass through the switch with no action.
        switch (msg.what) {

            // =========================================================
            // 1) 登入 API 完成回應
            // =========================================================
            case 10002:
                boolean LOGIN_blnStatus = data.getBoolean("AsyncStatus");
                boolean LOGIN_blnNoNetwork = data.getBoolean("AsyncNoNetwork");
                String LOGIN_ErrMsg = data.getString("AsyncErrMsg");
                String LOGIN_AsyncData = data.getString("AsyncData");

                InfoLoginApp infoAppLoginResponse = null;
                boolean blnIsOtherLogin = false;

                // Only a completed call is parsed. Status "0" stores the login result, the
                // attach-file flag and the success flag. Every other status turns the reply's
                // message, or the default login text when it is empty, into LOGIN_ErrMsg.
                if (LOGIN_blnStatus) {
                    infoAppLoginResponse = InfoLoginApp.convStringToItem(LOGIN_AsyncData);
                    if (infoAppLoginResponse != null) {
                        if (infoAppLoginResponse.getStatus().equalsIgnoreCase("0")) {
                            owner.setLogin_SuccParam(infoAppLoginResponse);
                            owner.setCanAttachFileFlag(infoAppLoginResponse.getCan_attach_file());
                            owner.setIsLoginSucc(true);
                        } else if (infoAppLoginResponse.getStatus().equalsIgnoreCase("-2")) {
                            // Status "-2" sets the flag passed to startLogin as its third
                            // argument, together with the reply's message.
                            blnIsOtherLogin = true;
                            LOGIN_ErrMsg = owner.isEmptyString(infoAppLoginResponse.getMsg()) ? owner.getResources().getString(R.string.err_LOGIN_default) : infoAppLoginResponse.getMsg();
                        } else {
                            LOGIN_ErrMsg = owner.isEmptyString(infoAppLoginResponse.getMsg()) ? owner.getResources().getString(R.string.err_LOGIN_default) : infoAppLoginResponse.getMsg();
                        }
                    } else {
                        // A reply that cannot be parsed keeps the call's own error text, falling
                        // back to the default login error when that text is empty.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftMaintainActivity.TAG, "strMsg=" + LOGIN_ErrMsg);
                        if (LOGIN_ErrMsg.equalsIgnoreCase(""))
                            LOGIN_ErrMsg = owner.getResources().getString(R.string.err_LOGIN_default);
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftMaintainActivity.TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                    // Any non-empty message goes to startLogin along with the raw reply text. Only
                    // an empty message leads to resending the interrupted request.
                    if (!owner.isEmptyString(LOGIN_ErrMsg)) {
                        owner.startLogin(owner.context, LOGIN_ErrMsg, blnIsOtherLogin, LOGIN_AsyncData);
                    } else {
                        owner.setIsRunReLogin(false);
                        owner.setIsRunReLogin(false);

                        // 依重新登入前的 API 狀態（列舉順序）重送請求
                        switch (owner.nowApiStatus.ordinal()) {
                            case 0:
                                owner.reloadSchedule();
                                break;
                            case 1:
                                // Each resend uses activity fields saved when the original request
                                // was made, such as empUserSn and workDate here. Those fields must
                                // still hold that request's arguments when the login reply
                                // arrives.
                                owner.callEmpScheduleApi(owner.empUserSn, owner.workDate);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                owner.callParamListApi(owner.paramType, owner.isDetail, owner.onlyEnable);
                                break;
                            case 5:
                                owner.sendUpdate(owner.startDate, owner.endDate, owner.checkRule, owner.infoUpdData);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // A failed login call ends the retry. The re-login flag and pending status are
                    // cleared and loading is closed before the error dialog, so nothing is resent.
                    owner.setIsRunReLogin(false);
                    owner.nowApiStatus = NowApiStatus.none;
                    owner.closeLoading();
                    if (owner.isEmptyString(LOGIN_ErrMsg))
                        LOGIN_ErrMsg = owner.getResources().getString(R.string.err_LOGIN_default);
                    owner.alertHelper.showMessageDialog(owner.getResources().getString(R.string.dlg_ErrorTitle),
                            LOGIN_ErrMsg, false, AlertDialogHelper.MessageType.alert);
                }
                break;

            // =========================================================
            // 2) 取得使用者資訊 (getUserList)
            // =========================================================
            case 11214:
                boolean USER_blnStatus = data.getBoolean("AsyncStatus");
                boolean USER_blnNoNetwork = data.getBoolean("AsyncNoNetwork");
                String USER_ErrMsg = data.getString("AsyncErrMsg");
                String USER_AsyncData = data.getString("AsyncData");

                // The status is cleared first, and only the "-2" branch sets it again, to getUser,
                // so the login reply can resend this request.
                owner.nowApiStatus = NowApiStatus.none;

                if (USER_blnStatus) {
                    InfoUserList userList = InfoUserList.convStringToItem(USER_AsyncData);
                    if (userList != null) {
                        if (userList.getStatus().equalsIgnoreCase("0")) {
                            // On success the user, project and user-group lists are all stored
                            // before showUserSelect is called with queryEmpView.
                            owner.attendUserList = userList.getData();
                            owner.setProjectList(userList.getProj());
                            owner.setUsergroupList(userList.getUsergroup());
                            owner.showUserSelect(owner.queryEmpView);
                        } else if (userList.getStatus().equalsIgnoreCase("-2")) {
                            owner.nowApiStatus = NowApiStatus.getUser;
                            owner.reLoginBack(owner.context, owner.asyncHandler);
                        } else {
                            // A status other than "0" or "-2" uses the reply's message, and the
                            // default user-list text when that message is empty.
                            USER_ErrMsg = userList.getMsg();
                            if (USER_ErrMsg.equalsIgnoreCase(""))
                                USER_ErrMsg = owner.getResources().getString(R.string.err_GetUserList_default);
                        }
                    } else {
                        USER_ErrMsg = owner.getResources().getString(R.string.err_GetUserList_default);
                    }
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftMaintainActivity.TAG, "ErrMsg=" + USER_ErrMsg);
                    if (USER_ErrMsg.equalsIgnoreCase(""))
                        USER_ErrMsg = owner.getResources().getString(R.string.err_GetUserList_default);
                }

                // Errors from this case appear as a centered toast rather than the dialog used by
                // the other cases, and no loading indicator is closed here.
                if (!USER_ErrMsg.equalsIgnoreCase("")) {
                    owner.showToast(USER_ErrMsg, Gravity.CENTER, true);
                }
                break;

            // =========================================================
            // 3) 取得排班清單
            // =========================================================
            case 16000:
                boolean GetAttendanceScheduleListTask_blnStatus = data.getBoolean("AsyncStatus");
                boolean GetAttendanceScheduleListTask_blnNoNetwork = data.getBoolean("AsyncNoNetwork");
                String GetAttendanceScheduleListTask_ErrMsg = data.getString("AsyncErrMsg");
                String GetAttendanceScheduleListTask_AsyncData = data.getString("AsyncData");
                InfoAttendanceScheduleList infoAttendanceScheduleList = null;

                // Cleared before parsing, so the closing block at the end runs unless a branch
                // below sets a pending status.
                owner.nowApiStatus = NowApiStatus.none;
                if (GetAttendanceScheduleListTask_blnStatus) {

                    // 回應資料為快取檔名稱時，才從快取檔讀取清單
                    if (GetAttendanceScheduleListTask_AsyncData.equalsIgnoreCase("atd_sch_list")) {
                        File schListFile = owner.getCacheFile(owner.context, "atd_sch_list");
                        infoAttendanceScheduleList = InfoAttendanceScheduleList.convFileToItem(schListFile);
                        // The cache file is deleted right after parsing, so its content is used by
                        // this one message only.
                        schListFile.delete();
                    }

                    if (infoAttendanceScheduleList != null) {
                        if (infoAttendanceScheduleList.getStatus().equalsIgnoreCase("0")) {
                            owner.toggle(false);
                            // Setting loadAPIScheduleData before showing loading keeps the closing
                            // block below from closing that indicator. ScheduleApplyRunnable
                            // resets the status to none on the UI thread after it applies the
                            // schedule.
                            owner.nowApiStatus = NowApiStatus.loadAPIScheduleData;
                            owner.showLoading(owner.context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                            // The worker thread waits briefly, then hands the schedule to the UI
                            // thread, which applies it (ScheduleApplyRunnable).
                            owner.loadScheduleThread = new ScheduleLoadThread(this, infoAttendanceScheduleList);
                            owner.loadScheduleThread.start();
                        } else if (infoAttendanceScheduleList.getStatus().equalsIgnoreCase("-2")) {
                            // The status keeps this request's constant so the closing block leaves
                            // loading open and the login reply can resend by that ordinal.
                            owner.nowApiStatus = NowApiStatus.GetAttendanceScheduleListTask;
                            owner.reLoginBack(owner.context, owner.asyncHandler);
                        } else {
                            GetAttendanceScheduleListTask_ErrMsg = infoAttendanceScheduleList.getMsg();
                            if (GetAttendanceScheduleListTask_ErrMsg.equalsIgnoreCase("")) {
                                GetAttendanceScheduleListTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttendanceScheduleListTask.getErrMsg());
                            }
                        }
                    } else {
                        // Reached when AsyncData was not the cache name, or when the file produced
                        // no list.
                        GetAttendanceScheduleListTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttendanceScheduleListTask.getErrMsg());
                    }
                } else {
                    if (GetAttendanceScheduleListTask_ErrMsg.equalsIgnoreCase(""))
                        GetAttendanceScheduleListTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttendanceScheduleListTask.getErrMsg());
                }

                // Runs only when no branch left a pending status, that is on errors and on a call
                // that failed outright. An empty message closes loading without a dialog.
                if (owner.nowApiStatus == NowApiStatus.none) {
                    owner.closeLoading();
                    if (!GetAttendanceScheduleListTask_ErrMsg.equalsIgnoreCase("")) {
                        owner.alertHelper.showMessageDialog(owner.getResources().getString(R.string.dlg_ErrorTitle),
                                GetAttendanceScheduleListTask_ErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }

                break;

            // =========================================================
            // 4) 取得單一員工排班
            // =========================================================
            case 16001:
                boolean GetAtdEmpOneScheduleInfosTask_blnStatus = data.getBoolean("AsyncStatus");
                boolean GetAtdEmpOneScheduleInfosTask_blnNoNetwork = data.getBoolean("AsyncNoNetwork");
                String GetAtdEmpOneScheduleInfosTask_ErrMsg = data.getString("AsyncErrMsg");
                String GetAtdEmpOneScheduleInfosTask_AsyncData = data.getString("AsyncData");
                InfoAtdEmpOneScheduleInfos infoAtdEmpOneScheduleInfos = null;

                // Cleared first, so only the "-2" branch below leaves a pending status that keeps
                // loading open.
                owner.nowApiStatus = NowApiStatus.none;
                if (GetAtdEmpOneScheduleInfosTask_blnStatus) {

                    infoAtdEmpOneScheduleInfos = InfoAtdEmpOneScheduleInfos.convStringToItem(GetAtdEmpOneScheduleInfosTask_AsyncData);
                    if (infoAtdEmpOneScheduleInfos != null) {
                        if (infoAtdEmpOneScheduleInfos.getStatus().equalsIgnoreCase("0")) {

                            // ==========================================
                            // ① 保存 API 資料
                            // ==========================================
                            owner.scheduleViewModel.setInfoAtdEmpOneScheduleInfos(infoAtdEmpOneScheduleInfos);

                            // =========================================================
                            // ★ 勾「隱藏假別」→ slot4 有資料則直接合併 slot1 顯示，
                            // 不呼叫 API。若 slot4 為空，顯示提示。
                            // =========================================================
                            if (owner.allClassSwitch.isChecked()) {
                                // Slot 4 comes from the view model's slot map. The location-switch
                                // check below runs whatever happens here, so with both switches
                                // on, one reply can publish twice, or publish once and also start
                                // a request.
                                List slot4 = (List) owner.scheduleViewModel.getSlotMap().get(4);
                                if (slot4 != null && !slot4.isEmpty()) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftMaintainActivity.TAG,
                                            "[略過 API] slot4 已有資料 → 合併 slot1");
                                    owner.scheduleViewModel.publish(owner.scheduleViewModel.getResultMap());
                                } else {
                                    owner.callClassApi(); // slot4 為空 → 顯示提示
                                }
                            }

                            // =========================================================
                            // ★ 勾「顯示所有外勤人員」→ slot6 有資料則直接合併 slot2 顯示，
                            // 不呼叫 API。若 slot6 為空，顯示提示。
                            // =========================================================
                            if (owner.allLocationSwitch.isChecked()) {
                                // Example: both switches on, slot 4 empty and slot 6 holding two
                                // items. callClassApi runs first, then the result map is published
                                // once from this block.
                                List slot6 = (List) owner.scheduleViewModel.getSlotMap().get(6);
                                if (slot6 != null && !slot6.isEmpty()) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftMaintainActivity.TAG,
                                            "[略過 API] slot6 已有資料 → 合併 slot2");
                                    owner.scheduleViewModel.publish(owner.scheduleViewModel.getResultMap());
                                } else {
                                    owner.callLocationApi(); // slot6 為空 → 顯示提示
                                }
                            }

                            // 兩個選項都沒勾 → 直接合併顯示
                            if (!owner.allClassSwitch.isChecked() && !owner.allLocationSwitch.isChecked()) {
                                // With neither switch on, this is the only publish for the reply.
                                // With either switch on, the blocks above decide.
                                owner.scheduleViewModel.publish(owner.scheduleViewModel.getResultMap());
                            }

                        } else if (infoAtdEmpOneScheduleInfos.getStatus().equalsIgnoreCase("-2")) {
                            // Re-login path. The status is restored so the login reply can resend
                            // this employee request with the saved empUserSn and workDate.
                            owner.nowApiStatus = NowApiStatus.GetAtdEmpOneScheduleInfosTask;
                            owner.reLoginBack(owner.context, owner.asyncHandler);
                        } else {
                            // A status other than "0" or "-2" uses the reply's message, and the
                            // task's default error text when that is empty.
                            GetAtdEmpOneScheduleInfosTask_ErrMsg = infoAtdEmpOneScheduleInfos.getMsg();
                            if (GetAtdEmpOneScheduleInfosTask_ErrMsg.equalsIgnoreCase(""))
                                GetAtdEmpOneScheduleInfosTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAtdEmpOneScheduleInfosTask.getErrMsg());
                        }
                    } else {
                        GetAtdEmpOneScheduleInfosTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAtdEmpOneScheduleInfosTask.getErrMsg());
                    }
                } else {
                    if (GetAtdEmpOneScheduleInfosTask_ErrMsg.equalsIgnoreCase(""))
                        GetAtdEmpOneScheduleInfosTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAtdEmpOneScheduleInfosTask.getErrMsg());
                }

                // On a successful reply the message is still the bundle's AsyncErrMsg, so loading
                // closes here, and a dialog appears only if that text is non-empty.
                if (owner.nowApiStatus == NowApiStatus.none) {
                    owner.closeLoading();
                    if (!GetAtdEmpOneScheduleInfosTask_ErrMsg.equalsIgnoreCase("")) {
                        owner.alertHelper.showMessageDialog(owner.getResources().getString(R.string.dlg_ErrorTitle),
                                GetAtdEmpOneScheduleInfosTask_ErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                break;

            // =========================================================
            // 5) 取得參數清單 (可能是 class 或 location)
            // =========================================================
            case 16002:
                boolean GetAttendanceParamListTask_blnStatus = data.getBoolean("AsyncStatus");
                boolean GetAttendanceParamListTask_blnNoNetwork = data.getBoolean("AsyncNoNetwork");
                String GetAttendanceParamListTask_ErrMsg = data.getString("AsyncErrMsg");
                String GetAttendanceParamListTask_AsyncData = data.getString("AsyncData");
                InfoAttendanceParamList infoAttendanceParamList = null;

                // The status is captured before it is cleared because this one reply code serves
                // both class and location requests. statusNow is the only way to tell which
                // request was sent.
                NowApiStatus statusNow = owner.nowApiStatus;
                owner.nowApiStatus = NowApiStatus.none;

                if (GetAttendanceParamListTask_blnStatus) {
                    infoAttendanceParamList = InfoAttendanceParamList.convStringToItem(GetAttendanceParamListTask_AsyncData);
                    if (infoAttendanceParamList != null) {
                        if (infoAttendanceParamList.getStatus().equalsIgnoreCase("0")) {

                            // 1) 存入參數清單
                            owner.scheduleViewModel.setInfoAttendanceParamList(infoAttendanceParamList);

                            if (statusNow == NowApiStatus.GetAttendanceParamListTask_Class) {

                                // ==========================================
                                // ② 取 slot4 資料，排序過濾
                                // ==========================================
                                List rawAtdList = (List) owner.scheduleViewModel.getSlotMap().get(4);
                                // Slot 4 is read after the list is stored, then converted into
                                // select items. A null or empty result clears the filter instead
                                // of selecting shifts.
                                List atdList = owner.convertClassToSelectList(rawAtdList);

                                // ==========================================
                                // ③ 有資料則寫入班別，否則清除
                                // ==========================================
                                if (atdList != null && !atdList.isEmpty()) {
                                    owner.scheduleViewModel.onWorkShiftSelected(
                                            ShiftAdapter.BottomShiftType.work_shift,
                                            atdList
                                    );
                                } else {
                                    owner.scheduleViewModel.clearFilter();
                                }

                                // ==========================================
                                // ④ 最後才做合併
                                // ==========================================
                                if (owner.allClassSwitch.isChecked()) {
                                    // With the class switch off, the work-shift filter is still
                                    // set or cleared, but nothing is published.
                                    owner.scheduleViewModel.publish(
                                            owner.scheduleViewModel.getResultMap()
                                    );
                                }

                            } else if (statusNow == NowApiStatus.GetAttendanceParamListTask_Location) {

                                // 合併與否由使用者勾選 checkbox 決定
                                List locRawList = (List) owner.scheduleViewModel.getSlotMap().get(6);

                                // The switch is read now, not when the delayed task runs. The
                                // publish happens 150 ms later on the main looper, after this
                                // handleMessage returns, even if the switch has been turned off in
                                // between.
                                if (owner.allLocationSwitch.isChecked()) {
                                    // checkbox 已勾 → 延遲後合併 slot2
                                    new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftMaintainActivity.TAG,
                                                "⟳ slot6 寫入 → 延遲 refresh slot2");
                                        owner.scheduleViewModel.publish(owner.scheduleViewModel.getResultMap());
                                    }, 150);
                                } else {
                                    // checkbox 未勾 → 不合併
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftMaintainActivity.TAG,
                                            "slot6 有資料，但 swAllLocation=false，不合併 slot2");
                                }
                            }

                        } else if (infoAttendanceParamList.getStatus().equalsIgnoreCase("-2")) {
                            // The captured Class or Location status is put back so the closing
                            // block leaves loading open and the login reply can resend the
                            // parameter request with the saved paramType, isDetail and onlyEnable.
                            owner.nowApiStatus = statusNow;
                            owner.reLoginBack(owner.context, owner.asyncHandler);
                        } else {
                            // A status other than "0" or "-2" uses the reply's message, and the
                            // task's default error text when that is empty.
                            GetAttendanceParamListTask_ErrMsg = infoAttendanceParamList.getMsg();
                            if (GetAttendanceParamListTask_ErrMsg.equalsIgnoreCase(""))
                                GetAttendanceParamListTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttendanceParamListTask.getErrMsg());
                        }

                    } else {
                        // An unparsable reply gets the parameter-list default error, which the
                        // closing block then shows in a dialog.
                        GetAttendanceParamListTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttendanceParamListTask.getErrMsg());
                    }

                } else {
                    if (GetAttendanceParamListTask_ErrMsg.equalsIgnoreCase(""))
                        GetAttendanceParamListTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttendanceParamListTask.getErrMsg());
                }

                // Reached on success as well, because the status was cleared above. Loading closes
                // there, and a dialog appears only for a non-empty message.
                if (owner.nowApiStatus == NowApiStatus.none) {
                    owner.closeLoading();
                    if (!GetAttendanceParamListTask_ErrMsg.equalsIgnoreCase("")) {
                        owner.alertHelper.showMessageDialog(owner.getResources().getString(R.string.dlg_ErrorTitle),
                                GetAttendanceParamListTask_ErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                break;

            // =========================================================
            // 6) 更新排班
            // =========================================================
            case 16003:
                boolean UpdAttendanceScheduleListTask_blnStatus = data.getBoolean("AsyncStatus");
                boolean UpdAttendanceScheduleListTask_blnNoNetwork = data.getBoolean("AsyncNoNetwork");
                String UpdAttendanceScheduleListTask_ErrMsg = data.getString("AsyncErrMsg");
                String UpdAttendanceScheduleListTask_AsyncData = data.getString("AsyncData");
                InfoUpdAttendanceScheduleList infoUpdDataResponse = null;

                // Cleared first. Only the check-flow branch and the "-2" branch set it again.
                owner.nowApiStatus = NowApiStatus.none;

                TraceUtility.traceData(TraceUtility.TraceType.verbose, ShiftMaintainActivity.TAG, "sInfoUpdDataResponse = " + UpdAttendanceScheduleListTask_AsyncData);

                if (UpdAttendanceScheduleListTask_blnStatus) {
                    infoUpdDataResponse = InfoUpdAttendanceScheduleList.convStringToItem(UpdAttendanceScheduleListTask_AsyncData);
                    if (infoUpdDataResponse != null) {
                        // Statuses "0" and "-1" share this branch. A "-1" reply with no data
                        // entries is an error that uses the reply's message or the default text. A
                        // "0" reply, or a "-1" reply with at least one entry, is stored for the
                        // check flow.
                        if (infoUpdDataResponse.getStatus().equalsIgnoreCase("0") ||
                                infoUpdDataResponse.getStatus().equalsIgnoreCase("-1")) {

                            // Example: status "-1" with data of size 0 ends in the error dialog,
                            // while status "-1" with two entries goes on to
                            // showAPICheckScheduleError.
                            if (infoUpdDataResponse.getStatus().equalsIgnoreCase("-1") && (infoUpdDataResponse.getData() == null ||
                                    (infoUpdDataResponse.getData() != null && infoUpdDataResponse.getData().size() == 0))) {
                                if (infoUpdDataResponse.getMsg().equalsIgnoreCase(""))
                                    UpdAttendanceScheduleListTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdAttendanceScheduleListTask.getErrMsg());
                                else
                                    UpdAttendanceScheduleListTask_ErrMsg = infoUpdDataResponse.getMsg();
                            } else {
                                // The non-none status skips the closing block, so loading stays
                                // open. UpdateWorkerThread later resets the status to none for
                                // replies that are not "0".
                                owner.nowApiStatus = NowApiStatus.showAPICheckScheduleError;
                                owner.viewModel.setInfoUpdDataResponse(infoUpdDataResponse);
                            }

                        } else if (infoUpdDataResponse.getStatus().equalsIgnoreCase("-2")) {
                            // Re-login path. The login reply resends the update with the saved
                            // startDate, endDate, checkRule and infoUpdData.
                            owner.nowApiStatus = NowApiStatus.UpdAttendanceScheduleListTask;
                            owner.reLoginBack(owner.context, owner.asyncHandler);
                        } else {
                            // A status other than "0", "-1" or "-2" uses the reply's message, and
                            // the update task's default text when that is empty.
                            UpdAttendanceScheduleListTask_ErrMsg = infoUpdDataResponse.getMsg();
                            if (UpdAttendanceScheduleListTask_ErrMsg.equalsIgnoreCase(""))
                                UpdAttendanceScheduleListTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdAttendanceScheduleListTask.getErrMsg());
                        }
                    } else {
                        UpdAttendanceScheduleListTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdAttendanceScheduleListTask.getErrMsg());
                    }
                } else {
                    if (UpdAttendanceScheduleListTask_ErrMsg.equalsIgnoreCase(""))
                        UpdAttendanceScheduleListTask_ErrMsg = owner.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdAttendanceScheduleListTask.getErrMsg());
                }

                // Only error outcomes reach here with status none. Loading closes and the error
                // dialog shows when a message exists.
                if (owner.nowApiStatus == NowApiStatus.none) {
                    owner.closeLoading();
                    if (!UpdAttendanceScheduleListTask_ErrMsg.equalsIgnoreCase("")) {
                        owner.alertHelper.showMessageDialog(owner.getResources().getString(R.string.dlg_ErrorTitle),
                                UpdAttendanceScheduleListTask_ErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                break;
        }
    }
}
