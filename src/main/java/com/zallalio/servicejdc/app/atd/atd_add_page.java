/*
 * Shows today's attendance schedules, lets the user clock in or out with the device's position,
 * and can also resend one punch handed over by another page. onCreate finds the views, then
 * initData starts locating and either sends the forwarded punch or requests the notice and today's
 * schedules. Each reply comes back to asyncHandler, with msg.what choosing the case. The schedule
 * reply fills currentSchedule, groupMap and scheduleList, which ScheduleAdapter rows and punch
 * both read. A punch button runs punch, which needs currentLocation and the loaded rules and then
 * calls sendPunchData. Any reply with status "-2" records pendingAction and starts a re-login, and
 * a successful re-login replays that one request.
 */
package com.zallalio.servicejdc.app.atd;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.atd.util.AtdCurrentScheduleAdjuster;
import com.zallalio.servicejdc.app.atd.util.CheckClockUtil;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.InfoAtdCurrentScheduleNew;
import com.zallalio.servicejdc.app.info.InfoAtdNotice;
import com.zallalio.servicejdc.app.info.InfoAtdSendPunchData;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAtdAbnormalNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupCurrentScheduleNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupLocNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdNew;
import com.zallalio.servicejdc.app.info.item.ItemAttendAddPhoto;
import com.zallalio.servicejdc.app.info.item_app.ItemAppNode;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Page of the atd2 node: today's schedules with their clock-in and clock-out buttons, the
 * attendance notice, and one button for each sub-function the node lists (node_extends_m).
 * A punch sends the device's position and the time check of CheckClockUtil. Opened with a
 * BUNDLE_ItemAtendAdd (from AtdUserAdjAppOvWork), it sends that punch again with the adjusted
 * work-off time and returns 400 once the server accepts it.
 */
public class atd_add_page extends AppBaseActivity {
    /**
     * Tag passed to TraceUtility for this page's trace lines.
     */
    public static final String TAG = "atd_add_page";

    /**
     * Outcome of the time check of one punch. CheckClockUtil stores the name on the abnormal item
     * (app_flag_now_attend_status).
     */
    public enum NowAttendStatus {
        none,               // 正常
        onTimeErr,          // 遲到
        offTimeErr,         // 早退
        overEarlyTimeErr,   // 提早上班
        overLateTimeErr     // 延後下班
    }

    /**
     * The statuses with the text shown for them. Each constant has the name of its
     * NowAttendStatus, so a stored status name converts with valueOf.
     */
    public enum NowAttendStatusData {
        /**
         * The 0 message id of none is what punch tests to decide that no blocking warning is
         * shown, even when a remind time is set.
         */
        none(NowAttendStatus.none, 0),
        onTimeErr(NowAttendStatus.onTimeErr, R.string.err_AttendTimeLateErr),
        offTimeErr(NowAttendStatus.offTimeErr, R.string.err_AttendTimeEarlyErr),
        overEarlyTimeErr(NowAttendStatus.overEarlyTimeErr, R.string.atd_add_page_msg_too_early),
        overLateTimeErr(NowAttendStatus.overLateTimeErr, R.string.atd_add_page_msg_too_late);

        /**
         * Fixed per constant by the constructor and only read through the getters below.
         */
        private NowAttendStatus nowAttendStatus;
        private int iMsgResId;

        private NowAttendStatusData(NowAttendStatus nowAttendStatus, int iMsgResId) {
            this.nowAttendStatus = nowAttendStatus;
            this.iMsgResId = iMsgResId;
        }

        public NowAttendStatus getNowAttendStatus() {
            return nowAttendStatus;
        }

        /** 0 for none. */
        public int getMsgResId() {
            return iMsgResId;
        }
    }

    /**
     * The request to repeat after a re-login asked for by status "-2".
     */
    private enum NowActionStatus {
        /**
         * pendingAction holds one of these between a "-2" reply and the re-login result; none
         * means a successful re-login replays nothing.
         */
        none, getAttendanceNotice, getCurrentSchedule, sendPunchData
    }

    /**
     * Matched in onRequestPermissionsResult; results for other request codes are ignored there.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 9511;
    /** Grid columns of the sub-function buttons. */
    private static final int FUNCTION_COLUMN_COUNT = 4;

    // App變數
    private AppMain appMain;
    /**
     * The activity itself, kept for dialogs, adapters and the helper calls of the base class.
     */
    private Context context;
    private Intent intent;
    private Bundle intentExtras;
    private AlertDialogHelper alertHelper;
    /**
     * Created with asyncHandler, so every task it builds reports back there; released in onDestroy
     * before the activity goes away.
     */
    private AppAsyncTask asyncTask;

    // 畫面元件
    private TextView dateText;
    /**
     * These views are looked up once in setView; the notice and empty texts stay hidden until a
     * reply decides otherwise.
     */
    private TextView noticeText;
    private TextView emptyText;
    private ListView scheduleListView;
    private LinearLayout functionLayout;

    // 班表資料
    private InfoAtdCurrentScheduleNew currentSchedule;
    /**
     * Replaced by a new list on each schedule reply rather than cleared, and passed to
     * CheckClockUtil as the day's other schedules when a punch is checked.
     */
    private List<ItemAtdGroupCurrentScheduleNew> scheduleList = new ArrayList<ItemAtdGroupCurrentScheduleNew>();
    /**
     * Maps group_sn to its group from the latest schedule reply; a missing key gives null, which
     * the row text, time zone and location name all allow for.
     */
    private Map<Integer, ItemAtdGroupNew> groupMap = new HashMap<Integer, ItemAtdGroupNew>();

    // 定位
    private LocationManager locationManager;
    /**
     * Newest known position, from a last-known fix or the listener; null until one arrives, and
     * punch refuses to send while it is null.
     */
    private Location currentLocation;
    /**
     * True once at least one provider has been registered; it stops startLocating from registering
     * the listener twice, and stopLocating resets it.
     */
    private boolean isLocating = false;

    // 打卡
    private NowActionStatus pendingAction = NowActionStatus.none;
    /**
     * These three are overwritten by every sendPunchData call, so only the latest punch can be
     * replayed after a re-login.
     */
    private String pendingPunchType = "";
    private String pendingPunchData = "";
    private String pendingOtComp = "";
    /** True when this page was opened to send a forwarded punch; the reply closes it. */
    private boolean isForwardedPunch = false;

    /**
     * setView must run before initData, because initData writes dateText and starts requests whose
     * replies fill the views found there; asyncTask must also exist before initData sends
     * anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtility.setShowLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atd_add_page);

        appMain = (AppMain) getApplicationContext();
        context = this;
        intent = getIntent();
        intentExtras = getIntent().getExtras();

        alertHelper = new AlertDialogHelper(this);
        asyncTask = new AppAsyncTask(context, asyncHandler);

        // The head bar's left and right areas report to clickListener, which handles going back
        // and opening the settings page.
        initHeadBar(clickListener, R.string.atd_schedule_title, true, true);
        ivHeadRight.setImageResource(R.drawable.funbu4_d);

        setView();
        initData();
    }

    /**
     * Stopping updates first means the listener is no longer called for a destroyed page, and
     * releasing asyncTask keeps late replies from this page's tasks from being handled.
     */
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onDestroy");
        stopLocating();
        asyncTask.setRelease();
        super.onDestroy();
    }

    /**
     * Back leaves with result code 2, the same path the head bar's left button takes.
     */
    @Override
    protected boolean handleBackPressed() {
        goBack(context, intent, sNowNodeCode, 2);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 帳號變動時直接回上層
        if (resultCode == 996 && data != null && data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false)) {
            // A fresh intent carries only the user-change flag, and code 996 passes the same
            // signal on to the page below.
            Intent result = new Intent();
            result.putExtra("BUNDLE_IS_USER_CHANGE", true);
            goBack(context, result, sNowNodeCode, 996);
            return;
        }
        // A punch finished on a following page reloads today's schedules.
        if (resultCode == 400) {
            // 400 is also the code punchFinished returns when a page runs as a forwarded punch.
            loadCurrentSchedule();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Permission is re-checked through hasLocationPermission rather than read from
            // grantResults, so a coarse-only grant is enough to start locating.
            if (hasLocationPermission()) {
                startLocating();
            } else {
                showToast(getResources().getString(R.string.permission_msg_action_Punch), Gravity.CENTER, true);
            }
        }
    }

    /**
     * The sub-function buttons are built here without counts, so they show before the notice reply
     * adds the sign badge.
     */
    private void setView() {
        dateText = (TextView) findViewById(R.id.atd_add_page_tvDate);
        noticeText = (TextView) findViewById(R.id.atd_add_page_tvNotice);
        emptyText = (TextView) findViewById(R.id.atd_add_page_tvEmpty);
        scheduleListView = (ListView) findViewById(R.id.atd_add_page_lvSchedule);
        functionLayout = (LinearLayout) findViewById(R.id.atd_add_page_llFunction);

        noticeText.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // 設置選單
        setMenuBar(context, sNowNodeCode, false);
        setFunctionButtons(null);
    }

    private void initData() {
        // The title is the node's function name when the node is known.
        if (appMain.nodeData != null && appMain.nodeData.containsKey(sNowNodeCode)) {
            // When the node is unknown or its function has no app class, the title set by
            // initHeadBar stays.
            NodeUtility.emFunctionNode functionNode = NodeUtility.emFunctionNode.getFunctionNode(((ItemAppNode) appMain.nodeData.get(sNowNodeCode)).getItemValue(ItemAppNode.JsonKey.node_function));
            if (functionNode != null && functionNode.getAppClass() != null)
                tvHeadTitle.setText(functionNode.getFunctionName());
        }

        // Set once from the device clock and not refreshed while the page stays open.
        dateText.setText(DateTimeUtility.formatDateTime(DateTimeUtility.getNow(), "yyyy-MM-dd"));

        // Started in both branches; the forwarded punch does not read currentLocation, so it is
        // sent without waiting for a fix.
        startLocating();

        if (intentExtras != null && intentExtras.containsKey("BUNDLE_ItemAtendAdd")) {
            // 重新送出調整下班時間後的打卡
            isForwardedPunch = true;
            // Only the work-off time is changed on the received item; every other field is sent as
            // it came.
            ItemAtdNew atdItem = (ItemAtdNew) intentExtras.getSerializable("BUNDLE_ItemAtendAdd");
            if (atdItem != null && intentExtras.containsKey("BUNDLE_P_SV_S_LET_USER_ADJ_WORK_OFF_DATE"))
                atdItem.setWorkoff_time(intentExtras.getString("BUNDLE_P_SV_S_LET_USER_ADJ_WORK_OFF_DATE"));
            String atdType = intentExtras.getString("BUNDLE_ATD_TYPE", "");
            String otComp = intentExtras.getString("BUNDLE_ARG_OVERTIME_COMPENSATION", "");
            // In this mode no notice or schedule is requested, so the list stays empty and only
            // the punch reply, 15001, matters.
            sendPunchData(atdType, ItemAtdNew.convItemToString(atdItem), otComp == null ? "" : otComp);
        } else {
            // The two requests run independently; their replies may arrive in either order, since
            // each one updates different views.
            loadAttendanceNotice();
            loadCurrentSchedule();
        }
    }

    /**
     * Builds the buttons of the node's sub-functions; the sign count, when given, shows on the
     * signing button.
     */
    private void setFunctionButtons(HashMap spData) {
        // spData maps a function code to badge text; the call returns how many buttons were built,
        // and zero hides the whole row.
        int functionCount = NodeUtility.setGridMiddleBar(context, sNowNodeCode, functionLayout, true, FUNCTION_COLUMN_COUNT, spData);
        functionLayout.setVisibility(functionCount > 0 ? View.VISIBLE : View.GONE);
    }

    /** On click */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that isClickOverCheckTime rejects are dropped before any action is taken.
            if (!isClickOverCheckTime(new Date().getTime(), v.getId()))
                return;

            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    // Same result code 2 as handleBackPressed.
                    goBack(context, intent, sNowNodeCode, 2);
                    break;
                // The reminder settings of the atd2 punches, as attend_main opens attend_setting.
                case R.id.include_head_bar_rlRight:
                    startActivityForResult(new Intent(context, atd_setting.class), 20);
                    break;
            }
        }
    };

    /*---------------------------------- 網路存取 ----------------------------------*/

    private void loadAttendanceNotice() {
        // runOnUiThread lets this be called from the handler or from elsewhere and still start the
        // task on the UI thread; no progress dialog is shown because the notice is secondary to
        // the schedule load.
        runOnUiThread(new Runnable() {
            public void run() {
                AppAsyncTask.ProcAtdTask task = asyncTask.createProcAtdTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_atd_GetAttendanceNotice);
                // "N" is passed through to the task unchanged.
                task.execute("N");
            }
        });
    }

    private void loadCurrentSchedule() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Type self shows this task's progress dialog while today's schedules load.
                AppAsyncTask.ProcAtdTask task = asyncTask.createProcAtdTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_atd_GetCurrentSchedule);
                task.execute();
            }
        });
    }

    /**
     * Sends one punch. The arguments are kept so the punch can be sent again after a re-login.
     */
    private void sendPunchData(final String punchType, final String punchData, final String otComp) {
        // Stored before the task starts so that a "-2" reply can replay exactly these arguments;
        // the replay calls back into this method and stores the same values again.
        pendingPunchType = punchType;
        pendingPunchData = punchData;
        pendingOtComp = otComp;
        runOnUiThread(new Runnable() {
            public void run() {
                AppAsyncTask.ProcAtdTask task = asyncTask.createProcAtdTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_atd_SendPunchData);
                // Arguments in order: punch type code, serialized attendance item, overtime
                // compensation, and the device description from getDeviceInfo.
                task.execute(punchType, punchData, otComp, getDeviceInfo());
            }
        });
    }

    /**
     * 主要接收非同步傳遞過來的Handler
     */
    public Handler asyncHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A null error message becomes "", so the isEmptyString checks below treat a missing
            // message and an empty one the same way.
            Bundle bundle = msg.getData();
            boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
            String strErrMsg = bundle.getString("AsyncErrMsg");
            String strAsyncData = bundle.getString("AsyncData");
            if (strErrMsg == null)
                strErrMsg = "";

            // 10002 is the re-login result, 14900 the notice, 15000 today's schedules and 15001
            // the punch result; any other code is ignored.
            switch (msg.what) {
                // 重新登入結果
                case 10002: {
                    boolean blnIsOtherLogin = false;
                    if (blnAsyncStatus) {
                        InfoLoginApp loginApp = InfoLoginApp.convStringToItem(strAsyncData);
                        if (loginApp != null) {
                            // Only status "0" counts as logged in; the error text from the bundle
                            // is kept, so a success that still carries an error message goes to
                            // startLogin as well.
                            if (loginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(loginApp);
                                setCanAttachFileFlag(loginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                // Status "-2" here is passed to startLogin as the other-login
                                // flag; the error text falls back to the default when the server
                                // sends none.
                                blnIsOtherLogin = loginApp.getStatus().equalsIgnoreCase("-2");
                                strErrMsg = isEmptyString(loginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : loginApp.getMsg();
                            }
                        } else if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    } else if (isEmptyString(strErrMsg)) {
                        strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                    }

                    // Any remaining error text sends the user to the login flow and the pending
                    // request is not replayed; only a clean success reaches the replay below.
                    if (!isEmptyString(strErrMsg)) {
                        startLogin(context, strErrMsg, blnIsOtherLogin, strAsyncData);
                    } else {
                        setIsRunReLogin(false);
                        // The action is copied and cleared before replaying, so a second "-2"
                        // during the replay records its own action instead of leaving a stale one
                        // behind.
                        NowActionStatus action = pendingAction;
                        pendingAction = NowActionStatus.none;
                        //登入成功後要再執行的事件
                        switch (action) {
                            case getAttendanceNotice:
                                loadAttendanceNotice();
                                break;
                            case getCurrentSchedule:
                                loadCurrentSchedule();
                                break;
                            case sendPunchData:
                                // The stored arguments are sent unchanged, so the resent punch
                                // carries the same item, time and position as the first attempt.
                                sendPunchData(pendingPunchType, pendingPunchData, pendingOtComp);
                                break;
                        }
                    }
                    break;
                }
                // 出勤注意事項
                case 14900: {
                    // A failed request or any status other than "0" or "-2" shows nothing and
                    // leaves the notice hidden.
                    if (blnAsyncStatus) {
                        InfoAtdNotice notice = InfoAtdNotice.convStringToItem(strAsyncData);
                        if (notice != null && "0".equalsIgnoreCase(notice.getStatus())) {
                            showNotice(notice);
                        } else if (notice != null && "-2".equalsIgnoreCase(notice.getStatus())) {
                            pendingAction = NowActionStatus.getAttendanceNotice;
                            reLoginBack(context, asyncHandler);
                        }
                    }
                    break;
                }
                // 今日班表
                case 15000: {
                    if (blnAsyncStatus) {
                        InfoAtdCurrentScheduleNew info = InfoAtdCurrentScheduleNew.convStringToItem(strAsyncData);
                        // strErrMsg is reset on "0" and "-2" so that a transport message in the
                        // bundle does not also raise a dialog.
                        if (info != null && "0".equalsIgnoreCase(info.getStatus())) {
                            showCurrentSchedule(info);
                            strErrMsg = "";
                        } else if (info != null && "-2".equalsIgnoreCase(info.getStatus())) {
                            pendingAction = NowActionStatus.getCurrentSchedule;
                            reLoginBack(context, asyncHandler);
                            strErrMsg = "";
                        } else if (info != null && !isEmptyString(info.getMsg())) {
                            strErrMsg = info.getMsg();
                        } else {
                            strErrMsg = getResources().getString(R.string.err_GetAttendanceGroup_default);
                        }
                    } else if (isEmptyString(strErrMsg)) {
                        strErrMsg = getResources().getString(R.string.err_GetAttendanceGroup_default);
                    }
                    if (!isEmptyString(strErrMsg))
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                    break;
                }
                // 打卡結果
                case 15001: {
                    if (blnAsyncStatus) {
                        InfoAtdSendPunchData info = InfoAtdSendPunchData.convStringToItem(strAsyncData);
                        // Same status handling as the schedule reply: "0" finishes the punch, "-2"
                        // re-logs in and replays, and anything else shows an error.
                        if (info != null && "0".equalsIgnoreCase(info.getStatus())) {
                            punchFinished(info);
                            strErrMsg = "";
                        } else if (info != null && "-2".equalsIgnoreCase(info.getStatus())) {
                            pendingAction = NowActionStatus.sendPunchData;
                            reLoginBack(context, asyncHandler);
                            strErrMsg = "";
                        } else if (info != null && !isEmptyString(info.getMsg())) {
                            strErrMsg = info.getMsg();
                        } else {
                            strErrMsg = getResources().getString(R.string.err_SendAttendData_default);
                        }
                    } else if (isEmptyString(strErrMsg)) {
                        strErrMsg = getResources().getString(R.string.err_SendAttendData_default);
                    }
                    if (!isEmptyString(strErrMsg))
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, isForwardedPunch, AlertDialogHelper.MessageType.alert);
                    break;
                }
            }
        }
    };

    private void showNotice(InfoAtdNotice notice) {
        // An empty punch message hides the notice view again, so a later notice reply can remove
        // an earlier text.
        if (!isEmptyString(notice.getPunchMsg())) {
            noticeText.setText(notice.getPunchMsg());
            noticeText.setVisibility(View.VISIBLE);
        } else {
            noticeText.setVisibility(View.GONE);
        }

        // 待簽核筆數顯示在簽核按鈕上
        HashMap spData = new HashMap();
        // A count of 1 to 99 shows as the number and 100 or more as "99+"; for example, 150 shows
        // as "99+". A count of 0 adds no entry, so the signing button gets no badge.
        if (notice.getSign_count() > 0) {
            spData.put(NodeUtility.emFunctionNode.atd2_sign.getFunctionCode(),
                    new SpannableString(notice.getSign_count() < 100 ? String.valueOf(notice.getSign_count()) : "99+"));
        }
        // Rebuilding with spData replaces the buttons that setView built without counts.
        setFunctionButtons(spData);
    }

    /**
     * Shows the schedules of the adjusted current schedule (leaves and rests applied) that are
     * not cancelled for today.
     */
    private void showCurrentSchedule(InfoAtdCurrentScheduleNew info) {
        // Kept whole because punch later reads its punch and overtime rules.
        currentSchedule = info;
        // Cleared before refilling so that groups missing from a newer reply do not linger.
        groupMap.clear();
        if (info.getAtd_groups() != null) {
            for (ItemAtdGroupNew group : info.getAtd_groups()) {
                groupMap.put(group.getGroup_sn(), group);
            }
        }

        scheduleList = new ArrayList<ItemAtdGroupCurrentScheduleNew>();
        if (info.getCurrent_schedule() != null && !info.getCurrent_schedule().isEmpty()) {
            // The adjuster only runs when there are schedules; a null or empty schedule list
            // leaves scheduleList empty and shows the empty text.
            InfoAtdCurrentScheduleNew adjusted = new AtdCurrentScheduleAdjuster(info).buildAdjustedSchedule();
            if (adjusted != null && adjusted.getCurrent_schedule() != null) {
                for (ItemAtdGroupCurrentScheduleNew schedule : adjusted.getCurrent_schedule()) {
                    // Schedules that the adjuster marks as cancelled for today get no row and
                    // cannot be punched.
                    if (!schedule.getApp_flag_is_today_schedule_cancel())
                        scheduleList.add(schedule);
                }
            }
        }

        // A new adapter per reply binds the rows to the new list; an earlier adapter still points
        // at the replaced list.
        scheduleListView.setAdapter(new ScheduleAdapter(context, scheduleList));
        emptyText.setVisibility(scheduleList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void punchFinished(InfoAtdSendPunchData info) {
        // The server's alert text, when present, takes the place of the default finish message.
        if (!isEmptyString(info.getAlert_msg()))
            showToast(info.getAlert_msg(), Gravity.CENTER, true);
        else
            showToast(getResources().getString(R.string.attend_add_finish), Gravity.CENTER, false);

        // As a forwarded punch the page returns 400 with the intent it was opened with and closes;
        // otherwise it reloads so the row shows the new punch time.
        if (isForwardedPunch) {
            setResult(400, intent);
            finish();
        } else {
            loadCurrentSchedule();
        }
    }

    /*---------------------------------- 打卡 ----------------------------------*/

    /**
     * Clock-in or clock-out of one schedule: the punch is refused while no position is known, for
     * a mock position, and when the time check forbids this time (a remind time is set); otherwise
     * it is sent with the abnormal the time check found.
     */
    private void punch(ItemAtdGroupCurrentScheduleNew schedule, CheckClockUtil.clock_type clockType) {
        // startLocating does nothing if updates already run, asks for permission if it is missing,
        // or registers providers; either way this punch is refused and must be tapped again.
        if (currentLocation == null) {
            startLocating();
            showToast(getResources().getString(R.string.atd_add_page_no_location), Gravity.CENTER, true);
            return;
        }
        // isMockLocationEnabled is asked about the very position that would be sent.
        if (isMockLocationEnabled(currentLocation)) {
            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                    getResources().getString(R.string.dlg_location_mock2), false, AlertDialogHelper.MessageType.alert);
            return;
        }

        // Minute precision; the same string is passed as both time arguments of the check.
        String punchTime = DateTimeUtility.formatDateTime(DateTimeUtility.getNow(), "yyyy-MM-dd HH:mm");
        List<ItemAtdAbnormalNew> abnormals = new ArrayList<ItemAtdAbnormalNew>();

        // 時間檢查(遲到、早退、提早上班、延後下班)
        if (!isEmptyString(schedule.getWorkin_time()) && !isEmptyString(schedule.getWorkoff_time())) {
            // currentSchedule is set here, because rows and their buttons exist only after
            // showCurrentSchedule has stored a reply.
            ItemAtdAbnormalNew abnormal = CheckClockUtil.getClockAbnormalStatus2(schedule,
                    currentSchedule.getPunchRules(), clockType, null, scheduleList,
                    currentSchedule.getOvertimeRules(), punchTime, punchTime);
            // The stored status name must match a constant name, which is why the two enums share
            // their names.
            NowAttendStatusData statusData = NowAttendStatusData.valueOf(abnormal.getApp_flag_now_attend_status());
            // Blocking needs both a remind time and a message id. For example, overEarlyTimeErr
            // with a remind time shows the too-early text with that time filled in and sends
            // nothing, while none, with id 0, never blocks.
            if (!isEmptyString(abnormal.getApp_flag_remind_clock_time()) && statusData.getMsgResId() != 0) {
                alertHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                        getResources().getString(statusData.getMsgResId(), abnormal.getApp_flag_remind_clock_time()),
                        false, AlertDialogHelper.MessageType.alert);
                return;
            }
            // Late or early results without an abnormal code are not attached; the punch is still
            // sent.
            if (statusData.getNowAttendStatus() != NowAttendStatus.none && !isEmptyString(abnormal.getCode()))
                abnormals.add(abnormal);
        }

        // A schedule whose group is missing still punches, with an empty time zone and an empty
        // location name.
        ItemAtdGroupNew group = groupMap.get(schedule.getGroup_sn());

        ItemAtdNew atdItem = new ItemAtdNew();
        atdItem.setGroup_sn(schedule.getGroup_sn());
        atdItem.setWorking_date(schedule.getWorking_date());
        atdItem.setClass_sn(schedule.getClass_sn());
        atdItem.setClass_name(schedule.getClass_name());
        atdItem.setClass_type(schedule.getClass_type());
        atdItem.setWork_sn(schedule.getWork_sn());
        atdItem.setTime_zone(group != null ? String.valueOf(group.getAtd_group_timezone()) : "");
        atdItem.setWorkin_time(schedule.getWorkin_time());
        atdItem.setWorkoff_time(schedule.getWorkoff_time());
        // The record time comes from getNowDateTime and is read separately from punchTime, which
        // only feeds the time check.
        atdItem.setWork_dttm(DateTimeUtility.getNowDateTime());
        atdItem.setWork_loc_name(findLocationName(group, currentLocation));
        atdItem.setWork_addr("");
        // Six decimals with Locale.ENGLISH keep a '.' separator whatever the device locale.
        atdItem.setWork_addr_lat(String.format(Locale.ENGLISH, "%.6f", currentLocation.getLatitude()));
        atdItem.setWork_addr_lng(String.format(Locale.ENGLISH, "%.6f", currentLocation.getLongitude()));
        atdItem.setAbnormal_situation(abnormals);
        atdItem.setDesc("");
        atdItem.setPhotos(new ArrayList<ItemAttendAddPhoto>());
        atdItem.setSegment_type("");
        atdItem.setSegment_start_time("");

        // The clock type's code is the punch type, and a punch made on this page sends no overtime
        // compensation.
        sendPunchData(clockType.getCode(), ItemAtdNew.convItemToStringForSend(atdItem), "");
    }

    /**
     * Name of the nearest location of the group whose radius holds the position, or "" when none
     * does.
     */
    private String findLocationName(ItemAtdGroupNew group, Location location) {
        String sName = "";
        if (group == null || group.getGroup_loc() == null || location == null)
            return sName;

        // Starting at Float.MAX_VALUE makes the first in-radius location win; later ones replace
        // it only when strictly nearer, so ties keep the earlier one.
        float nearest = Float.MAX_VALUE;
        for (ItemAtdGroupLocNew loc : group.getGroup_loc()) {
            if (isEmptyString(loc.getLoc_lat()) || isEmptyString(loc.getLoc_lng()))
                continue;
            // distanceBetween writes the distance in meters into results[0].
            float[] results = new float[1];
            try {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(loc.getLoc_lat()), Double.parseDouble(loc.getLoc_lng()), results);
            } catch (NumberFormatException e) {
                continue;
            }
            // A location counts only inside its own radius. For example, A at 80 m with radius 100
            // and B at 50 m with radius 40 gives A, because B's radius does not reach the
            // position.
            if (results[0] <= loc.getLoc_radius() && results[0] < nearest) {
                nearest = results[0];
                sName = loc.getLoc_name();
            }
        }
        return sName;
    }

    private String getDeviceInfo() {
        // Sent with every punch as "MANUFACTURER MODEL / Android RELEASE".
        return Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE;
    }

    /*---------------------------------- 定位 ----------------------------------*/

    private boolean hasLocationPermission() {
        // Either grant is enough here; startLocating then skips GPS when only the coarse
        // permission is held.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Takes the newest last known position of the enabled providers and asks them for updates.
     * Without the location permission it is asked for first.
     */
    @SuppressWarnings("MissingPermission")
    private void startLocating() {
        // The answer comes back through onRequestPermissionsResult, which calls this method again
        // once permission is granted.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        if (locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Returning while isLocating is true also means the last-known fixes are not read again
        // while updates run.
        if (locationManager == null || isLocating)
            return;

        // GPS and network can both register, and the listener takes whichever of them reports
        // last.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider))
                continue;
            // GPS needs the fine permission; with coarse only, the network provider is used on its
            // own.
            if (provider.equals(LocationManager.GPS_PROVIDER) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                continue;
            Location last = locationManager.getLastKnownLocation(provider);
            // The fix with the newer timestamp wins. For example, a GPS fix ten minutes old loses
            // to a network fix one minute old.
            if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime()))
                currentLocation = last;
            // Updates arrive every 10 seconds with no minimum distance, on the main looper, so the
            // listener writes currentLocation on the same thread where punch reads it.
            locationManager.requestLocationUpdates(provider, 10000L, 0f, locationListener, Looper.getMainLooper());
            isLocating = true;
        }
        // With no provider enabled, isLocating stays false, so the next call, from punch for
        // instance, tries again.
        if (!isLocating)
            showToast(getResources().getString(R.string.watermark_gps_disabled), Gravity.CENTER, true);
    }

    private void stopLocating() {
        if (locationManager != null && isLocating)
            locationManager.removeUpdates(locationListener);
        // Reset even when nothing was registered, so a later startLocating may register afresh.
        isLocating = false;
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onLocationChanged");
            // Every update replaces the position, whatever its accuracy or provider.
            currentLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /*---------------------------------- 班表清單 ----------------------------------*/

    /**
     * One row per schedule: class, working hours, the punch times so far and the two punch
     * buttons.
     */
    private class ScheduleAdapter extends ArrayAdapter<ItemAtdGroupCurrentScheduleNew> {

        /**
         * The layout id given to super is the same one getView inflates itself when there is no
         * view to reuse.
         */
        ScheduleAdapter(Context context, List<ItemAtdGroupCurrentScheduleNew> items) {
            super(context, R.layout.atd_add_page_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field and both listeners are set again on each bind;
            // otherwise a reused row could punch for the schedule it showed before.
            View view = convertView;
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.atd_add_page_item, parent, false);

            // Declared final so the click listeners below capture this row's schedule.
            final ItemAtdGroupCurrentScheduleNew schedule = getItem(position);

            TextView classText = (TextView) view.findViewById(R.id.atd_add_page_item_tvClass);
            TextView timeText = (TextView) view.findViewById(R.id.atd_add_page_item_tvTime);
            TextView checkinText = (TextView) view.findViewById(R.id.atd_add_page_item_tvCheckin);
            TextView checkoffText = (TextView) view.findViewById(R.id.atd_add_page_item_tvCheckoff);
            Button checkinButton = (Button) view.findViewById(R.id.atd_add_page_item_btnCheckin);
            Button checkoffButton = (Button) view.findViewById(R.id.atd_add_page_item_btnCheckoff);

            ItemAtdGroupNew group = groupMap.get(schedule.getGroup_sn());
            String className = schedule.getClass_name();
            // With a named group the row reads "group name - class name"; otherwise it shows the
            // class name alone.
            if (group != null && !isEmptyString(group.getGroup_name()))
                className = group.getGroup_name() + " - " + className;
            classText.setText(className);
            timeText.setText(schedule.getWorkin_time() + " ~ " + schedule.getWorkoff_time());
            // Empty punch times show the no-check-in and no-check-out texts in place of a time.
            checkinText.setText(isEmptyString(schedule.getCheckin_time())
                    ? getResources().getString(R.string.attend_add_no_checkin) : schedule.getCheckin_time());
            checkoffText.setText(isEmptyString(schedule.getCheckoff_time())
                    ? getResources().getString(R.string.attend_add_no_checkout) : schedule.getCheckoff_time());

            checkinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same click filter as the head bar, applied per button id before a punch
                    // starts.
                    if (!isClickOverCheckTime(new Date().getTime(), v.getId()))
                        return;
                    punch(schedule, CheckClockUtil.clock_type.clock_in);
                }
            });
            checkoffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickOverCheckTime(new Date().getTime(), v.getId()))
                        return;
                    // Check-in and check-out differ only in the clock type given to punch, which
                    // both the time check and the sent type code use.
                    punch(schedule, CheckClockUtil.clock_type.clock_out);
                }
            });
            return view;
        }
    }
}
