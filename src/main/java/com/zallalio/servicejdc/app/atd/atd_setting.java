/*
 * Lets the user pick lead times for six attendance reminders (check-in, check-out, break start and
 * end, leave start and end) from list dialogs, stores each pick's list index through
 * AppMain.setParam, and then reschedules the device alarms. A pick with a nonzero index first
 * fetches clock reminders through AppAsyncTask. asyncHandler receives that reply, syncs it into
 * the local database and calls scheduleAlarms with the layout ID kept in pendingWarnTime, while a
 * zero index reschedules at once. A server status of -2 starts a re-login whose result replays the
 * fetch through nowAttendStatus. An auto-screenshot switch is saved as Y or N, and the switch
 * writes Y only once storage permission is held.
 */
package com.zallalio.servicejdc.app.atd;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.util.AtdUtility;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAtdGetClockRemind;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.List;

public class atd_setting extends AppBaseActivity {
    // - 設定參數 -
    private Context context;                               // 目前的Context
    /**
     * Kept from getIntent in onCreate; applyPunchVisibility reads its punch flags from it, and
     * goBack returns it unchanged as the result data.
     */
    private Intent intent;                                 // 傳入的Intent
    private Bundle extras;                                 // 傳入的參數

    private AppMain appMain;                               // 引用傳遞參數AppMain
    /**
     * Built in onCreate around asyncHandler, so every request it starts reports back through that
     * handler's messages.
     */
    private AppAsyncTask asyncTask;                        // 執行網路存取AppAsyncTask
    private AppAsyncTask.ProcAtdTask procAtdTask;        // 執行取得打卡提醒設定的非同步程序
    /**
     * Opens and closes the waiting dialog for a given AppAsyncTaskCode when asyncHandler receives
     * its dialog messages.
     */
    private AppBaseActivity.ProgressDialogHelper dialogCallback;
    /**
     * Used to explain a denied storage permission once the request result arrives.
     */
    private AlertDialogHelper alertDialogHelper;

    // - 給與參數 -
    private List warnTimeList = null;                      // 提醒時間清單
    private List attendWarnTimeList = null;                // 上下班提醒時間清單
    /**
     * Raised while setScreenshotSwitch changes the switch from code, so the checked-change
     * listener returns early instead of saving or asking for permission again.
     */
    private boolean ignoreSwitchEvent = false;
    /**
     * Set in requestStoragePermission and cleared only when the result for request code 5482
     * arrives.
     */
    private boolean permissionRequesting = false;          // 避免未取得權限前重複發起 requestPermissions，以免狂跳系統授權對話框

    // - 取得元件參數 -
    private LinearLayout checkinWarnLayout;                // Widget 上班提醒時間設定外層LinearLayout
    private LinearLayout checkoutWarnLayout;               // Widget 下班提醒時間設定外層LinearLayout
    private LinearLayout breakStartWarnLayout;             // Widget 休息開始提醒時間設定外層LinearLayout
    private LinearLayout breakEndWarnLayout;               // Widget 休息結束提醒時間設定外層LinearLayout
    private LinearLayout leaveStartWarnLayout;             // Widget 外出開始提醒時間設定外層LinearLayout
    private LinearLayout leaveEndWarnLayout;               // Widget 外出結束提醒時間設定外層LinearLayout
    private TextView checkinWarnText;                      // Widget 上班提醒時間設定
    private TextView checkoutWarnText;                     // Widget 下班提醒時間設定
    private TextView breakStartWarnText;                   // Widget 休息開始提醒時間設定
    private TextView breakEndWarnText;                     // Widget 休息結束提醒時間設定
    private TextView leaveStartWarnText;                   // Widget 外出開始提醒時間設定
    private TextView leaveEndWarnText;                     // Widget 外出結束提醒時間設定
    private SwitchCompat autoScreenshotSwitch;             // Widget 自動截圖開關

    // - 儲存臨時參數 -
    private int selectedWarnKey;                        // 選擇的提醒時間Key
    /**
     * selectedWarnKey holds the index of the latest pick and pendingWarnTime holds its layout ID.
     * Both are set in applyWarnTimeSelection and read later by scheduleAlarms, including the
     * delayed call made when the clock reminder reply arrives.
     */
    private int pendingWarnTime;                        // 等待排入提醒的設定項目Layout ID

    /**
     * Remembers which request a -2 status interrupted, so the login result can replay it; reset to
     * none at the start of every clock reminder reply.
     */
    private NowAttendStatus nowAttendStatus = NowAttendStatus.none;                              // 上下班作業目前執行到的狀態
    private ItemAppAlarmDetail.emAlarmType alarmType = ItemAppAlarmDetail.emAlarmType.atd_alarm;

    /**
     * The last parsed clock reminder reply. clockReminds is replaced only on status 0 and stays
     * null until then, in which case scheduleAlarms skips the segment alarm reset.
     */
    private InfoAtdGetClockRemind clockRemindInfo;
    private List clockReminds;

    /**
     * A single list dialog shared by all six settings; a new one is opened only when none is
     * showing, and each result handler dismisses it.
     */
    private Dialog dialog;

    /**
     * none means there is nothing to replay, and getClockRemind marks a fetch to repeat after
     * re-login; the login result switch acts on no other value.
     */
    public enum NowAttendStatus {
        none, getClockRemind, login
    }

    /**
     * 主要接收非同步傳遞過來的Handler
     */
    public Handler asyncHandler = new Handler() {
        // The no-argument Handler constructor binds to the looper of the thread that builds the
        // activity, the main thread, so these handlers may touch views and dialogs directly.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            boolean blnAsyncStatus;
            String strAsyncData;
            AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;

            // Case 10101 opens the waiting dialog, 10102 closes it, 10002 handles a login reply
            // and 15004 handles a clock reminder reply.
            switch (msg.what) {
                case 10101: {
                    String strAsyncTaskTypeName = "";
                    if (bundle.containsKey("AsyncTask")) {
                        strAsyncTaskTypeName = bundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTaskTypeName);
                    }

                    // A missing or unknown AsyncTask name falls back to tc_None, so showDialog is
                    // never given a null code.
                    if (mAppAsyncTaskCode == null)
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK" + ".mAppAsyncTaskCode=" + strAsyncTaskTypeName);

                    if (dialogCallback != null) {
                        String message = getResources().getString(R.string.src_uti_msgLoadWaiting);
                        dialogCallback.showDialog("", mAppAsyncTaskCode, message, 0);
                    }
                }
                break;
                case 10102: {
                    if (bundle.containsKey("AsyncTask")) {
                        String strAsyncTaskName = bundle.getString("AsyncTask");

                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTaskName);
                    }

                    // The task code is resolved the same way as when the dialog was opened,
                    // falling back to tc_None.
                    if (mAppAsyncTaskCode == null)
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK" + ".mAppAsyncTaskCode=" + "");

                    if (dialogCallback != null)
                        dialogCallback.closeDialogForTask(mAppAsyncTaskCode);
                }
                break;
                // In a login reply, strMsg starts as the bundle's error text and is replaced by
                // the server or default message on a nonzero status. Whether it ends up empty
                // decides between starting the login again and replaying the pending work.
                case 10002:
                    boolean blnIsOtherLogin = false;

                    //非同步狀態
                    blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    //是否為無網路連線
                    boolean asyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");

                    String strMsg = bundle.getString("AsyncErrMsg");
                    strAsyncData = bundle.getString("AsyncData");

                    if (blnAsyncStatus) {
                        InfoLoginApp loginApp = InfoLoginApp.convStringToItem(strAsyncData);

                        if (loginApp != null) {
                            String status = loginApp.getStatus();
                            // On status 0 the login data is stored and strMsg keeps the bundle's
                            // error text, which must be empty for the replay below to run.
                            if (status.equalsIgnoreCase("0")) {
                                // - 成功 -
                                setLogin_SuccParam(loginApp);
                                setCanAttachFileFlag(loginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            }
                            else {
                                // A -2 status is handed to startLogin as the other-login flag.
                                if (status.equalsIgnoreCase("-2"))
                                    blnIsOtherLogin = true;

                                strMsg = isEmptyString(loginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : loginApp.getMsg();
                            }
                        }
                        else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);

                            if (strMsg.equalsIgnoreCase(""))
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                        // A nonempty message hands off to startLogin with the raw reply. An empty
                        // one ends the re-login and resumes whatever nowAttendStatus recorded.
                        if (!isEmptyString(strMsg))
                            startLogin(atd_setting.this, strMsg, blnIsOtherLogin, strAsyncData);
                        else {
                            setIsRunReLogin(false);

                            //登入成功後要再執行的事件
                            switch (nowAttendStatus) {
                                // Only a pending clock reminder fetch is replayed; any other state
                                // does nothing here.
                                case getClockRemind:
                                    fetchClockRemind();
                                    break;
                            }
                        }
                    } else {
                        // When the request itself failed, the re-login flag is cleared, and
                        // nothing is replayed or shown from this handler.
                        setIsRunReLogin(false);
                    }
                    break;
                case 15004:
                    String strErrMsg = "";

                    //非同步狀態
                    blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    //是否為無網路連線
                    boolean blnAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");

                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strAsyncData = bundle.getString("AsyncData");

                    // Reset before parsing so no stale state survives a reply; only the -2 branch
                    // sets it again.
                    nowAttendStatus = NowAttendStatus.none;

                    if (blnAsyncStatus) {
                        clockRemindInfo = InfoAtdGetClockRemind.convStringToItem(strAsyncData);
                        if (clockRemindInfo != null) {
                            // Status 0 replaces clockReminds and syncs them into the local
                            // database before the alarms are rebuilt below.
                            if (clockRemindInfo.getStatus().equalsIgnoreCase("0")) {
                                clockReminds = clockRemindInfo.getClock_reminds();
                                AppUtility.baseDBHelper.syncNormalAtdClockReminds(clockReminds);
                            }
                            else if (clockRemindInfo.getStatus().equalsIgnoreCase("-2")) {
                                // Records the fetch for replay and starts a re-login that reports
                                // to asyncHandler. The replayed fetch later delivers another 15004
                                // message.
                                nowAttendStatus = NowAttendStatus.getClockRemind;
                                reLoginBack(context, asyncHandler);
                            }
                            else if (clockRemindInfo.getMsg().equalsIgnoreCase(""))
                                strErrMsg = getResources().getString(R.string.err_AtdGetClockRemind_default);
                            else
                                strErrMsg = clockRemindInfo.getMsg();
                        }
                        else
                            strErrMsg = getResources().getString(R.string.err_AtdGetClockRemind_default);
                    }
                    else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);

                        if (strErrMsg.equalsIgnoreCase(""))
                            strErrMsg = getResources().getString(R.string.err_AtdGetClockRemind_default);
                    }

                    // Runs after every reply, whether it succeeded or not, with the layout ID
                    // saved when the pick was made. After a failed fetch it uses any clockReminds
                    // kept from an earlier success.
                    scheduleAlarms(pendingWarnTime);
                    break;
            }
        }
    };
    /*---------------------------------- asyncHandler End ----------------------------------*/

    /**
     * 透過Handler設定上班提醒時間並且進行動態Layout顯示
     */
    private Handler checkinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            Bundle bundle = msg.getData();

            // 2001 brings the picked row as a string under the key data, and 2004 only closes the
            // dialog. The steps are the same as in handleWarnTimeResult, written out inline.
            switch (msg.what) {
                case 2001:
                    if (dialog != null)
                        dialog.dismiss();

                    String dataString = bundle.getString("data");

                    ItemListData itemListData = ItemListData.convStringToItem(dataString);

                    // A null item from convStringToItem is ignored by applyWarnTimeSelection,
                    // after the dialog has already been closed.
                    applyWarnTimeSelection(AppUtility.ParamKey.atd_setting_checkin_warn_time_save, checkinWarnText, R.id.attend_setting_llCheckinWarnTime, itemListData);
                    break;
                case 2004:
                    if (dialog != null)
                        dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 透過Handler設定下班提醒時間並且進行動態Layout顯示
     */
    private Handler checkoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            Bundle bundle = msg.getData();

            switch (msg.what) {
                case 2001:
                    if (dialog != null)
                        dialog.dismiss();

                    String dataString = bundle.getString("data");

                    ItemListData itemListData = ItemListData.convStringToItem(dataString);

                    // The item here comes from attendWarnTimeList, so its key is an index into
                    // that list rather than warnTimeList.
                    applyWarnTimeSelection(AppUtility.ParamKey.atd_setting_checkout_warn_time_save, checkoutWarnText, R.id.attend_setting_llCheckoutWarnTime, itemListData);
                    break;
                case 2004:
                    if (dialog != null)
                        dialog.dismiss();
                    break;
            }
        }
    };

    private Handler breakStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The four break and leave handlers share handleWarnTimeResult and differ only in the
            // parameter key, text view and layout ID they pass.
            handleWarnTimeResult(msg, AppUtility.ParamKey.atd_setting_break_start_warn_time_save, breakStartWarnText, R.id.attend_setting_llBreakStartWarnTime);
        }
    };

    private Handler breakEndHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleWarnTimeResult(msg, AppUtility.ParamKey.atd_setting_break_end_warn_time_save, breakEndWarnText, R.id.attend_setting_llBreakEndWarnTime);
        }
    };

    private Handler leaveStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleWarnTimeResult(msg, AppUtility.ParamKey.atd_setting_leave_start_warn_time_save, leaveStartWarnText, R.id.attend_setting_llLeaveStartWarnTime);
        }
    };

    private Handler leaveEndHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleWarnTimeResult(msg, AppUtility.ParamKey.atd_setting_leave_end_warn_time_save, leaveEndWarnText, R.id.attend_setting_llLeaveEndWarnTime);
        }
    };

    /**
     * 動態Layout顯示各個顯示的事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each settings row opens its list dialog. Check-out is the only row built from
            // attendWarnTimeList; every other row uses warnTimeList.
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                // Item - 上班提醒時間設定
                case R.id.attend_setting_llCheckinWarnTime:
                    String strlCheckinWarnTime = getResources().getString(R.string.attend_setting_checkin_warn_time);

                    // Prevents stacking a second dialog when a row is tapped again before the
                    // first dialog closes.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new DialogFactory().createListDialogGravity(context, strlCheckinWarnTime, warnTimeList, checkinHandler, false, true, Gravity.CENTER);
                        dialog.show();
                    }
                    break;
                // Item - 下班提醒時間設定
                case R.id.attend_setting_llCheckoutWarnTime:
                    String strlCheckoutWarnTime = getResources().getString(R.string.attend_setting_checkout_warn_time);

                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new DialogFactory().createListDialogGravity(context, strlCheckoutWarnTime, attendWarnTimeList, checkoutHandler, false, true, Gravity.CENTER);
                        dialog.show();
                    }
                    break;
                case R.id.attend_setting_llBreakStartWarnTime:
                    showWarnTimeDialog(R.string.attend_setting_break_start_warn_time, breakStartHandler);
                    break;
                case R.id.attend_setting_llBreakEndWarnTime:
                    showWarnTimeDialog(R.string.attend_setting_break_end_warn_time, breakEndHandler);
                    break;
                case R.id.attend_setting_llLeaveStartWarnTime:
                    showWarnTimeDialog(R.string.attend_setting_leave_start_warn_time, leaveStartHandler);
                    break;
                case R.id.attend_setting_llLeaveEndWarnTime:
                    showWarnTimeDialog(R.string.attend_setting_leave_end_warn_time, leaveEndHandler);
                    break;
            }
        }
    };
    /*---------------------------------- clickListener End ----------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attend_setting);

        context = this;
        appMain = (AppMain) getApplicationContext();
        asyncTask = new AppAsyncTask(this, asyncHandler);
        dialogCallback = new ProgressDialogHelper(this);
        alertDialogHelper = new AlertDialogHelper(this);

        initHeadBar(clickListener, R.string.include_attend_title_setting, true, false);

        intent = getIntent();
        extras = getIntent().getExtras();

        // initItem must run before initData, because restoreWarnTimeText indexes the lists it
        // builds. setView must come before setListener and initData, which use the found views.
        // The listener is attached before initData sets the switch, so setScreenshotSwitch mutes
        // it there.
        initItem();
        setView();
        setListener();
        initData();
    }

    /**
     * 預設Item
     */
    private void initItem() {
        // Builds a single-quoted JSON-like array whose key is each entry's array index, joined by
        // AppConfig.strDOT. For example, three entries give keys 0, 1 and 2, so a saved key is
        // also the list position that restoreWarnTimeText reads. Key 0 counts as no reminder in
        // applyWarnTimeSelection and hasAnyWarnTimeSet.
        String item = "[";
        String[] warnTime = getResources().getStringArray(R.array.WarnTime);

        for (int i = 0; i < warnTime.length; i++) {
            item += (i > 0) ? AppConfig.strDOT : "";
            item += "{'key':'" + i + "','subject':'" + warnTime[i] + "','is_select':false}";
        }
        item += "]";


        warnTimeList = ItemListData.convStringToList(item);

        // Uses the same format for the check-out list, read from its own string array, so its
        // indexes are independent of warnTimeList.
        item = "[";
        String[] attendWarnTime = getResources().getStringArray(R.array.AttendWarnTime);

        for (int i = 0; i < attendWarnTime.length; i++) {
            item += (i > 0) ? AppConfig.strDOT : "";
            item += "{'key':'" + i + "','subject':'" + attendWarnTime[i] + "','is_select':false}";
        }
        item += "]";

        attendWarnTimeList = ItemListData.convStringToList(item);
    }

    /**
     * 設定Layout
     */
    private void setView() {
        // 提醒時間設定外層Layout
        checkinWarnLayout = (LinearLayout) findViewById(R.id.attend_setting_llCheckinWarnTime);
        checkoutWarnLayout = (LinearLayout) findViewById(R.id.attend_setting_llCheckoutWarnTime);
        breakStartWarnLayout = (LinearLayout) findViewById(R.id.attend_setting_llBreakStartWarnTime);
        breakEndWarnLayout = (LinearLayout) findViewById(R.id.attend_setting_llBreakEndWarnTime);
        leaveStartWarnLayout = (LinearLayout) findViewById(R.id.attend_setting_llLeaveStartWarnTime);
        leaveEndWarnLayout = (LinearLayout) findViewById(R.id.attend_setting_llLeaveEndWarnTime);

        // 取得 Text 參數
        checkinWarnText = (TextView) findViewById(R.id.attend_setting_tvCheckinWarnTime);
        checkoutWarnText = (TextView) findViewById(R.id.attend_setting_tvCheckoutWarnTime);
        breakStartWarnText = (TextView) findViewById(R.id.attend_setting_tvBreakStartWarnTime);
        breakEndWarnText = (TextView) findViewById(R.id.attend_setting_tvBreakEndWarnTime);
        leaveStartWarnText = (TextView) findViewById(R.id.attend_setting_tvLeaveStartWarnTime);
        leaveEndWarnText = (TextView) findViewById(R.id.attend_setting_tvLeaveEndWarnTime);
        autoScreenshotSwitch = (SwitchCompat) findViewById(R.id.attend_setting_swAutoScreenshot);
    }

    // 以程式設定開關狀態時不觸發監聽器
    private void setScreenshotSwitch(boolean enabled) {
        // CompoundButton.setChecked calls the checked-change listener synchronously, so the flag
        // only needs to cover this one call.
        ignoreSwitchEvent = true;
        autoScreenshotSwitch.setChecked(enabled);
        ignoreSwitchEvent = false;
    }

    private void saveAutoScreenshot(boolean enabled) {
        // Changes the switch without firing the listener and then stores Y or N directly, so the
        // permission check in the listener does not run.
        setScreenshotSwitch(enabled);
        appMain.setParam(AppUtility.ParamKey.atd_setting_auto_screenshot_save, enabled ? "Y" : "N", true, false);
    }

    /**
     * 設定監聽器
     */
    private void setListener() {
        checkinWarnLayout.setOnClickListener(clickListener);                  // 上班提醒時間設定
        checkoutWarnLayout.setOnClickListener(clickListener);                 // 下班提醒時間設定
        breakStartWarnLayout.setOnClickListener(clickListener);               // 休息開始提醒時間設定
        breakEndWarnLayout.setOnClickListener(clickListener);                 // 休息結束提醒時間設定
        leaveStartWarnLayout.setOnClickListener(clickListener);               // 外出開始提醒時間設定
        leaveEndWarnLayout.setOnClickListener(clickListener);                 // 外出結束提醒時間設定
        // Turning the switch on without permission requests it and returns without saving. The
        // switch stays checked until onRequestPermissionsResult writes the outcome back through
        // saveAutoScreenshot. Turning it off always saves N.
        autoScreenshotSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (ignoreSwitchEvent)
                return;

            if (isChecked && !hasStoragePermission()) {
                requestStoragePermission();
                return;
            }

            appMain.setParam(AppUtility.ParamKey.atd_setting_auto_screenshot_save, isChecked ? "Y" : "N", true, false);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A saved Y without the permission, for example after it was revoked in system settings,
        // leads to a new request. permissionRequesting stops a second request while the first is
        // still open.
        if (autoScreenshotSwitch != null && "Y".equalsIgnoreCase(appMain.getParam(AppUtility.ParamKey.atd_setting_auto_screenshot_save, false)) &&
                !hasStoragePermission() && !permissionRequesting)
            requestStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the code used by requestStoragePermission is handled. The pending flag is cleared
        // first so that later resumes may ask again.
        if (requestCode == 5482) {
            permissionRequesting = false;

            // An empty grantResults, which Android delivers when the request is interrupted,
            // counts as denied, so the switch is turned off and N is stored.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            saveAutoScreenshot(granted);

            if (granted)
                return;

            // doNotAskAgain is true when the system no longer offers a rationale and also when
            // permissions is empty. It is passed on so the dialog can reflect that state.
            boolean doNotAskAgain = permissions.length == 0 ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            alertDialogHelper.showPermissionMessageDialog(
                    getResources().getString(R.string.permission_msg_action_SavePhoto),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    false,
                    doNotAskAgain);
        }
    }

    /**
     * 初始化資料
     */
    private void initData() {
        // Visibility and resets come first, so the texts restored below already read the zeroed
        // values for disabled punch types.
        applyPunchVisibility("atd_setting_break_punch_enable", breakStartWarnLayout, breakEndWarnLayout,
                AppUtility.ParamKey.atd_setting_break_start_warn_time_save, AppUtility.ParamKey.atd_setting_break_end_warn_time_save);
        applyPunchVisibility("atd_setting_leave_punch_enable", leaveStartWarnLayout, leaveEndWarnLayout,
                AppUtility.ParamKey.atd_setting_leave_start_warn_time_save, AppUtility.ParamKey.atd_setting_leave_end_warn_time_save);

        restoreWarnTimeText(AppUtility.ParamKey.atd_setting_checkin_warn_time_save, checkinWarnText, warnTimeList);
        restoreWarnTimeText(AppUtility.ParamKey.atd_setting_checkout_warn_time_save, checkoutWarnText, attendWarnTimeList);
        restoreWarnTimeText(AppUtility.ParamKey.atd_setting_break_start_warn_time_save, breakStartWarnText, warnTimeList);
        restoreWarnTimeText(AppUtility.ParamKey.atd_setting_break_end_warn_time_save, breakEndWarnText, warnTimeList);
        restoreWarnTimeText(AppUtility.ParamKey.atd_setting_leave_start_warn_time_save, leaveStartWarnText, warnTimeList);
        restoreWarnTimeText(AppUtility.ParamKey.atd_setting_leave_end_warn_time_save, leaveEndWarnText, warnTimeList);

        // When nothing is stored yet the setting is saved as N first, so the switch starts off.
        if ("".equals(appMain.getParam(AppUtility.ParamKey.atd_setting_auto_screenshot_save, false)))
            appMain.setParam(AppUtility.ParamKey.atd_setting_auto_screenshot_save, "N", true, false);

        setScreenshotSwitch("Y".equalsIgnoreCase(appMain.getParam(AppUtility.ParamKey.atd_setting_auto_screenshot_save, false)));
    }

    /**
     * 依Intent傳入的旗標決定是否顯示休息／外出提醒設定區塊。
     * 未傳入旗標時隱藏區塊；旗標為 false 時隱藏區塊並將保存的提醒時間歸零。
     */
    private void applyPunchVisibility(String intentExtraKey, LinearLayout breakStartLayout, LinearLayout breakEndLayout,
                                      AppUtility.ParamKey startParamKey, AppUtility.ParamKey endParamKey) {
        // A missing flag leaves the stored times untouched, so hasAnyWarnTimeSet still counts them
        // even though their rows are hidden.
        if (!intent.hasExtra(intentExtraKey)) {
            breakStartLayout.setVisibility(View.GONE);
            breakEndLayout.setVisibility(View.GONE);
            return;
        }

        boolean enabled = intent.getBooleanExtra(intentExtraKey, false);
        breakStartLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        breakEndLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);

        // 未啟用時將保存的提醒時間歸零
        if (!enabled) {
            // Zero is the first list entry, and hasAnyWarnTimeSet treats it as unset.
            appMain.setParam(startParamKey, "0", true, false);
            appMain.setParam(endParamKey, "0", true, false);
        }
    }

    private void showWarnTimeDialog(int titleResId, Handler handler) {
        String titleText = getResources().getString(titleResId);
        // Returns early when a dialog is already up, matching the inline guard used for the
        // check-in and check-out rows.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // Always uses warnTimeList, so the four break and leave settings share the check-in list
        // and its indexes.
        dialog = new DialogFactory().createListDialogGravity(context, titleText, warnTimeList, handler, false, true, Gravity.CENTER);
        dialog.show();
    }

    private void handleWarnTimeResult(Message msg, AppUtility.ParamKey paramKey,
                                      TextView warnTextView, int warnLayoutId) {
        hideSoftInputWindow();

        Bundle bundle = msg.getData();

        switch (msg.what) {
            case 2001:
                if (dialog != null)
                    dialog.dismiss();

                // Runs only for 2001, once the shared dialog has been dismissed; 2004 just closes
                // it.
                applyWarnTimeSelection(paramKey, warnTextView, warnLayoutId, ItemListData.convStringToItem(bundle.getString("data")));
                break;
            case 2004:
                if (dialog != null)
                    dialog.dismiss();
                break;
        }
    }

    // 儲存選擇的提醒時間；有設定提醒時先取得打卡提醒資料，否則直接重新排入提醒
    private void applyWarnTimeSelection(AppUtility.ParamKey paramKey, TextView warnTextView, int warnLayoutId,
                                        ItemListData itemListData) {
        // A null item leaves the stored setting, the text and the alarms unchanged.
        if (itemListData == null)
            return;

        // The stored value is the list index as a string, which restoreWarnTimeText and
        // hasAnyWarnTimeSet read later.
        appMain.setParam(paramKey, itemListData.getKey(), true, false);
        warnTextView.setText(itemListData.getSubject());
        selectedWarnKey = AppUtility.convStrToInt(itemListData.getKey());

        // Saved so that asyncHandler can pass the same layout ID to scheduleAlarms when the fetch
        // reply arrives.
        pendingWarnTime = warnLayoutId;

        // For example, picking index 2 saves 2 and starts a fetch whose reply then schedules the
        // alarms, while picking index 0 saves 0 and reschedules at once. Since the key just saved
        // is nonzero, hasAnyWarnTimeSet lets the fetch start.
        if (selectedWarnKey > 0)
            fetchClockRemind();
        else
            scheduleAlarms(warnLayoutId);
    }

    private void restoreWarnTimeText(AppUtility.ParamKey paramKey, TextView warnTextView, List itemList) {
        // An empty setting is stored as 0 first, so the value read next and later by
        // getSavedWarnTime is a number.
        if ("".equals(appMain.getParam(paramKey, false)))
            appMain.setParam(paramKey, "0", true, false);

        int index = AppUtility.convStrToInt(appMain.getParam(paramKey, false));
        // An out-of-range index shows the first entry. For example, a stored 7 against a five-item
        // list displays item 0, while the stored 7 itself is left as it is.
        if (index < 0 || index >= itemList.size())
            index = 0;

        warnTextView.setText(((ItemListData) itemList.get(index)).getSubject());
    }

    private int getSavedWarnTime(AppUtility.ParamKey paramKey) {
        return AppUtility.convStrToInt(appMain.getParam(paramKey, false));
    }

    // 任一項目有設定提醒時間即回傳 true
    private boolean hasAnyWarnTimeSet() {
        // Checks all six settings, including break and leave ones whose rows may be hidden because
        // the Intent carried no flag.
        return getSavedWarnTime(AppUtility.ParamKey.atd_setting_checkin_warn_time_save) != 0
                || getSavedWarnTime(AppUtility.ParamKey.atd_setting_checkout_warn_time_save) != 0
                || getSavedWarnTime(AppUtility.ParamKey.atd_setting_break_start_warn_time_save) != 0
                || getSavedWarnTime(AppUtility.ParamKey.atd_setting_break_end_warn_time_save) != 0
                || getSavedWarnTime(AppUtility.ParamKey.atd_setting_leave_start_warn_time_save) != 0
                || getSavedWarnTime(AppUtility.ParamKey.atd_setting_leave_end_warn_time_save) != 0;
    }

    public void fetchClockRemind() {
        // When every saved time is zero no request is made, so no 15004 reply arrives and
        // scheduleAlarms is not reached through this call.
        if (hasAnyWarnTimeSet())
            runOnUiThread(() -> {
                // The task is built and started on the UI thread, and its dialog messages and
                // reply come back through asyncHandler.
                procAtdTask = asyncTask.createProcAtdTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_atd_GetClockRemind);
                procAtdTask.execute();
            });
    }

    private void scheduleAlarms(int warnTime) {
        // The alarm work runs on a separate thread while a loading view is shown. The loading view
        // is opened and closed through runOnUiThread because views may only change on the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(atd_setting.this, LoadingMessage.msgSetAttendAlarmWaiting, false, null);
                    }
                });

                try {
                    // Old alarms are closed first, then updateWarnAlarm runs with false and then
                    // with true. Segment alarms are rebuilt only when clockReminds has been
                    // fetched, and refreshAlarms runs last.
                    AtdUtility.setAlarmOldClose(context, selectedWarnKey, warnTime);
                    AtdUtility.updateWarnAlarm(context, selectedWarnKey, warnTime, false);
                    AtdUtility.updateWarnAlarm(context, selectedWarnKey, warnTime, true);
                    if (clockReminds != null)
                        AtdUtility.resetAtdSegmentAlarms(context, clockReminds);
                    AppUtility.alarmUtility.refreshAlarms();
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.alarm_atd_set_fail), Gravity.BOTTOM);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    private boolean hasStoragePermission() {
        // From Android 10 (Q) the permission counts as held without a check, so on those devices
        // the switch saves directly.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Skips the request when one is already pending or the permission is held, so this method
        // opens at most one system dialog at a time.
        if (permissionRequesting || hasStoragePermission())
            return;

        permissionRequesting = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5482);
    }

    /**
     * 點擊返回上一頁的動作
     */
    public void goBack() {
        // Returns RESULT_CANCELED together with the Intent the activity was started with.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * 接收子頁面返回的結果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isUserChange = false;

        // Only result code 996 with BUNDLE_IS_USER_CHANGE set to true is forwarded. A new Intent
        // carrying that flag goes to the base goBack with the same code, and this local intent
        // hides the field of the same name.
        if (resultCode == 996) {
            if (data != null)
                if (data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                    isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);

            if (isUserChange) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);

                intent.putExtras(bundle);

                goBack(context, intent, sNowNodeCode, 996);
            }
        }

        // super runs last for every result, whether or not it was forwarded.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
