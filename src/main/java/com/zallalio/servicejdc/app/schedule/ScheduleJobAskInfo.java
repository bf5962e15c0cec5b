/*
 * Shows the user's pending job asks in a pull-to-refresh list and sends an agree or reject reply
 * for each one. onCreate binds the views and calls initData, which starts the list query; results
 * come back to handler as messages 15900 (query) and 15901 (reply). A successful reply reloads the
 * list. Agree sends the reply straight away with status "Y"; reject first opens a memo dialog that
 * posts to handler_RejectAskMsg, which then sends status "N". A server status of "-2" records the
 * pending call in nowApiStatus and starts a re-login; message 10002 then replays that call using
 * the stored job_sn, reply_status and reply_memo.
 */
package com.zallalio.servicejdc.app.schedule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoJobAskToInfoByUser;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUpdJobAskToReply;
import com.zallalio.servicejdc.app.info.item.ItemJobAskToInfoByUser;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableView;

import java.util.Date;
import java.util.List;

public class ScheduleJobAskInfo extends AppBaseActivity {
    public static final String TAG = ScheduleJobAskInfo.class.getSimpleName();

    //<editor-fold desc="區域變數設定區">
    private static final String BUNDLE_P_JOB_SN = "BUNDLE_P_JOB_SN";
    /**
     * Bundle keys used only inside the reject dialog's message, to carry the reply from the
     * confirm button to handler_RejectAskMsg.
     */
    private static final String BUNDLE_P_REPLY_STATUS = "BUNDLE_P_REPLY_STATUS";
    private static final String BUNDLE_P_REPLY_MEMO = "BUNDLE_P_REPLY_MEMO";
    /**
     * Keys for the saved instance state, written in onSaveInstanceState and read back in
     * getCacheData.
     */
    public static final String BUNDLE_SV_JOB_SN = "BUNDLE_SV_JOB_SN";
    public static final String BUNDLE_SV_REPLY_STATUS = "BUNDLE_SV_REPLY_STATUS";
    public static final String BUNDLE_SV_REPLY_MEMO = "BUNDLE_SV_REPLY_MEMO";
    private AppMain appMain;
    private Context mContext;
    /**
     * Created in onCreate with handler as its callback target and released in onDestroy, so tasks
     * started after onDestroy are not expected.
     */
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetJobAskToInfoByUserTask getJobAskToInfoByUserTask;
    private AppAsyncTask.UpdJobAskToReplyTask updJobAskToReplyTask;
    /**
     * Set only from the saved state; it is traced and then reset to false by
     * clearSystemReleaseCache during initData.
     */
    private boolean isSysRecovery = false;
    /**
     * Records which call to replay after a re-login. Each result branch resets it to none, and
     * only a "-2" status sets it again, just before the re-login starts.
     */
    private NowApiStatus nowApiStatus = NowApiStatus.GetJobAskToInfoByUser;
    /**
     * The reject memo dialog that is open now, or null. It is dismissed and cleared on cancel, on
     * exit, or when a reply succeeds.
     */
    private Dialog alertdig_action;

    /**
     * The last arguments given to callUpdJobAskToReplyTask. They are kept so the 10002 branch can
     * resend the same reply, and they survive recreation through the saved state.
     */
    private String job_sn;//重新登入後重送用
    private String reply_status;//重新登入後重送用
    private String reply_memo;//重新登入後重送用

    public enum NowApiStatus {
        GetJobAskToInfoByUser,
        UpdJobAskToReply,
        none
    }

    /*
     * 顯示訊息視窗
     */
    private AlertDialogHelper alertDialogHelper;

    private TextView tvQryMsg;
    private RefreshableView refreshableView;
    private ListView lvData;
    /**
     * Created on the first successful query; later queries only replace its data.
     */
    private ScheduleJobAskInfoAdapter scheduleJobAskInfoAdapter;
    //</editor-fold>

    /**
     * 讀取系統回收前保存的資料
     */
    private void getCacheData(Bundle savedInstanceState) {
        // Each key is checked with containsKey, so a missing key leaves the field at its current
        // value rather than overwriting it with null or false.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        if (savedInstanceState.containsKey(BUNDLE_SV_JOB_SN)) {
            job_sn = savedInstanceState.getString(BUNDLE_SV_JOB_SN);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_SV_JOB_SN = " + job_sn);
        }
        if (savedInstanceState.containsKey(BUNDLE_SV_REPLY_STATUS)) {
            reply_status = savedInstanceState.getString(BUNDLE_SV_REPLY_STATUS);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_SV_REPLY_STATUS = " + reply_status);
        }
        if (savedInstanceState.containsKey(BUNDLE_SV_REPLY_MEMO)) {
            reply_memo = savedInstanceState.getString(BUNDLE_SV_REPLY_MEMO);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_SV_REPLY_MEMO = " + reply_memo);
        }
    }

    /**
     * 消除系統重整期保留狀態
     */
    private void clearSystemReleaseCache() {
        // Drops this screen's cached data in appMain for the current activity level, and clears
        // the recovery flag.
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * Handles async results on the main thread. Every branch reads the same four bundle values:
     * AsyncStatus, AsyncNoNetwork, AsyncErrMsg and AsyncData.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle BD = msg.getData();
            switch (msg.what) {
                // Result of a re-login that reLoginBack started after a "-2" status.
                case 10002:
                    //<editor-fold desc="call Login">
                    Boolean AsyncStatus_Login = BD.getBoolean("AsyncStatus");
                    Boolean AsyncNoNetwork_Login = BD.getBoolean("AsyncNoNetwork");
                    String AsyncErrMsg_Login = BD.getString("AsyncErrMsg");
                    String AsyncData_Login = BD.getString("AsyncData");
                    // A failed call goes to the else branch below. Otherwise the parsed status
                    // picks the error text: "0" stores the login data; "-2" flags a login on
                    // another device and uses the server message, or the default login error if
                    // that is empty; any other status does the same without the flag.
                    if (AsyncStatus_Login) {
                        //抓取資料
                        InfoLoginApp infoLoginApp = null;
                        boolean blnIsOtherLogin = false;
                        infoLoginApp = InfoLoginApp.convStringToItem(AsyncData_Login);
                        if (infoLoginApp != null) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                //執行成功
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {//已在他機登入
                                blnIsOtherLogin = true;
                                AsyncErrMsg_Login = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            } else {
                                AsyncErrMsg_Login = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + AsyncErrMsg_Login);
                            if (AsyncErrMsg_Login.equalsIgnoreCase(""))
                                AsyncErrMsg_Login = getResources().getString(R.string.err_LOGIN_default);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                        // Any error text sends the user to the login screen through startLogin.
                        // Only an empty text lets the interrupted call resume.
                        if (!isEmptyString(AsyncErrMsg_Login)) {
                            startLogin(ScheduleJobAskInfo.this, AsyncErrMsg_Login, blnIsOtherLogin, AsyncData_Login);
                        } else {
                            //re-login成功，呼叫剛剛Retry的動作
                            //清除重新登入狀態
                            setIsRunReLogin(false);
                            setIsRunReLogin(false);
                            // Replays the call recorded in nowApiStatus. For none nothing is
                            // resent, so the loading shown by the earlier task stays until
                            // something closes it.
                            switch (nowApiStatus) {
                                case GetJobAskToInfoByUser:
                                    callJobAskToInfoByUserTask("N");
                                    break;
                                case UpdJobAskToReply:
                                    callUpdJobAskToReplyTask(job_sn, reply_status, reply_memo);
                                    break;
                            }
                        }
                    } else {
                        // The login call itself failed. The re-login state is cleared, loading is
                        // closed, and the error is shown, falling back to the default login text.
                        setIsRunReLogin(false);
                        closeLoading();
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(AsyncErrMsg_Login) ? getResources().getString(R.string.err_LOGIN_default) : AsyncErrMsg_Login, false, AlertDialogHelper.MessageType.alert);
                    }
                    //</editor-fold>
                    break;
                // Result of the job ask query.
                case 15900:
                    //<editor-fold desc='call GetJobAskToInfoByUserTask'>
                    Boolean AsyncStatus = BD.getBoolean("AsyncStatus");
                    Boolean AsyncNoNetwork = BD.getBoolean("AsyncNoNetwork");
                    String AsyncErrMsg = BD.getString("AsyncErrMsg");
                    String AsyncData = BD.getString("AsyncData");
                    // Reset first, so that only the "-2" branch below, which returns at once, can
                    // leave a call pending.
                    nowApiStatus = NowApiStatus.none;

                    InfoJobAskToInfoByUser infoJobAskToInfoByUser;
                    if (AsyncStatus) {//呼叫成功
                        infoJobAskToInfoByUser = InfoJobAskToInfoByUser.convStringToItem(AsyncData);
                        if (infoJobAskToInfoByUser != null) {
                            if (infoJobAskToInfoByUser.getStatus().equalsIgnoreCase("0")) {//執行成功
                                //<editor-fold desc="執行成功">
                                appMain.setParam(AppUtility.ParamKey.job_ask_server_dttm_save, infoJobAskToInfoByUser.getServerDttm(), true, false);
                                appMain.setParam(AppUtility.ParamKey.job_ask_job_count_save, String.valueOf(infoJobAskToInfoByUser.getJobCount()), true, false);
                                tvQryMsg.setText(getString(R.string.stand_by_task_count_remind, String.valueOf(infoJobAskToInfoByUser.getJobCount())));
                                boolean blnCanReject = true;//是否可以退件
                                // Reject is disabled only when can_reject is "N" in any case. Any
                                // other value, including null, leaves reject enabled, because
                                // equalsIgnoreCase returns false for null.
                                if ("N".equalsIgnoreCase(infoJobAskToInfoByUser.getCanReject()))
                                    blnCanReject = false;
                                List<ItemJobAskToInfoByUser> data = infoJobAskToInfoByUser.getData();
                                // The adapter is built once with listListener. Later results go
                                // through setData, so the ListView keeps the same adapter.
                                if (scheduleJobAskInfoAdapter == null) {
                                    scheduleJobAskInfoAdapter = new ScheduleJobAskInfoAdapter(mContext, data, listListener, blnCanReject);
                                    lvData.setAdapter(scheduleJobAskInfoAdapter);
                                } else
                                    scheduleJobAskInfoAdapter.setData(data, blnCanReject);
                                //</editor-fold>
                            } else if (infoJobAskToInfoByUser.getStatus().equalsIgnoreCase("-2")) {//要重新登入
                                nowApiStatus = NowApiStatus.GetJobAskToInfoByUser;
                                reLoginBack(mContext, handler);
                                // Returning here skips closeLoading, so the loading indicator
                                // stays up while the re-login runs.
                                return;//重登入後續事件由重登入handler執行
                            } else {//其它錯誤
                                // A non-zero, non "-2" status shows the server message, or the
                                // task's default error text if that message is empty.
                                AsyncErrMsg = infoJobAskToInfoByUser.getMsg();
                                if (AsyncErrMsg.equalsIgnoreCase(""))
                                    AsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetJobAskToInfoByUserTask.getErrMsg());
                            }
                        } else  //取得資料失敗
                            AsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetJobAskToInfoByUserTask.getErrMsg());
                    } else {
                        if (AsyncErrMsg.equalsIgnoreCase("")) {
                            AsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetJobAskToInfoByUserTask.getErrMsg());
                        }
                    }
                    // Closes loading and shows an error dialog only when an error text was set; a
                    // successful query with an empty error text just closes loading.
                    if (nowApiStatus == NowApiStatus.none) {
                        //關閉Loading
                        closeLoading();
                        if (!AsyncErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), AsyncErrMsg,
                                    false, AlertDialogHelper.MessageType.alert);
                        }
                    }
                    //</editor-fold>
                    break;
                // Result of an agree or reject reply.
                case 15901:
                    //<editor-fold desc='call UpdJobAskToReplyTask'>
                    AsyncStatus = BD.getBoolean("AsyncStatus");
                    AsyncNoNetwork = BD.getBoolean("AsyncNoNetwork");
                    AsyncErrMsg = BD.getString("AsyncErrMsg");
                    AsyncData = BD.getString("AsyncData");
                    nowApiStatus = NowApiStatus.none;

                    InfoUpdJobAskToReply infoUpdJobAskToReply;
                    if (AsyncStatus) {//呼叫成功
                        infoUpdJobAskToReply = InfoUpdJobAskToReply.convStringToItem(AsyncData);
                        if (infoUpdJobAskToReply != null) {
                            if (infoUpdJobAskToReply.getStatus().equalsIgnoreCase("0")) {//執行成功
                                //<editor-fold desc="執行成功">
                                if (alertdig_action != null) {
                                    alertdig_action.dismiss();
                                    alertdig_action = null;
                                }
                                // Shows the server message as a toast, then queries the list
                                // again, so the answered ask drops off or changes and the count is
                                // refreshed.
                                showToast(infoUpdJobAskToReply.getMsg(), Gravity.BOTTOM);
                                //呼叫Call GetJobAskToInfoByUserTask
                                callJobAskToInfoByUserTask("N");
                                //</editor-fold>
                            } else if (infoUpdJobAskToReply.getStatus().equalsIgnoreCase("-2")) {//要重新登入
                                // The reply is replayed after re-login from the job_sn,
                                // reply_status and reply_memo fields, which
                                // callUpdJobAskToReplyTask stored before sending.
                                nowApiStatus = NowApiStatus.UpdJobAskToReply;
                                reLoginBack(mContext, handler);
                                return;//重登入後續事件由重登入handler執行
                            } else {//其它錯誤
                                AsyncErrMsg = infoUpdJobAskToReply.getMsg();
                                if (AsyncErrMsg.equalsIgnoreCase(""))
                                    AsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdJobAskToReplyTask.getErrMsg());
                            }
                        } else  //取得資料失敗
                            AsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdJobAskToReplyTask.getErrMsg());
                    } else {
                        if (AsyncErrMsg.equalsIgnoreCase("")) {
                            AsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdJobAskToReplyTask.getErrMsg());
                        }
                    }
                    if (nowApiStatus == NowApiStatus.none) {
                        //關閉Loading
                        closeLoading();
                        if (!AsyncErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), AsyncErrMsg,
                                    false, AlertDialogHelper.MessageType.alert);
                        }
                    }
                    //</editor-fold>
                    break;
            }
        }
    };

    /**
     * 取消鍵
     */
    public void goBack() {
        // Hides the keyboard before finishing, so it does not stay over the previous screen.
        hideSoftInputWindow();
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: appAsyncTask and alertDialogHelper must exist before initData starts
        // the first query, and the saved state is read before the views and data are set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_job_ask_info);

        appMain = (AppMain) getApplicationContext();
        mContext = this;
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);

        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        initHeadBar(objectClickListener, R.string.stand_by_task, true, false);
        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // Releases the async helper before clearing loading indicators, so finished tasks do not
        // post into a destroyed activity.
        appAsyncTask.setRelease();
        clearAllLoading();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        // Marks that the system destroyed the activity, and stores the pending reply so a re-login
        // replay after recreation can still send it.
        savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);
        savedInstanceState.putString(BUNDLE_SV_JOB_SN, job_sn);
        savedInstanceState.putString(BUNDLE_SV_REPLY_STATUS, reply_status);
        savedInstanceState.putString(BUNDLE_SV_REPLY_MEMO, reply_memo);

        super.onSaveInstanceState(savedInstanceState);
    }

    private void initItem() {
    }

    private void setView() {
        tvQryMsg = (TextView) findViewById(R.id.schedule_job_ask_info_tvQryMsg);
        refreshableView = (RefreshableView) findViewById(R.id.schedule_job_ask_info_refreshableView);
        // Pull-to-refresh stays enabled; a release runs the same query as the first load.
        refreshableView.setUpLoadString(R.string.refreshview_release_to_refresh);
        refreshableView.setEnabled(true);

        lvData = (ListView) findViewById(R.id.schedule_job_ask_info_lvData);
    }

    private void setListener() {
        refreshableView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
            public void onRefresh() {
                // Ends the pull animation at once. The query that follows shows its own loading
                // dialog instead.
                refreshableView.finishRefresh();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callJobAskToInfoByUserTask("N");
                    }
                });
            }
        }, 0);
    }

    /**
     * Starts the first query, then clears the recovery state straight away without waiting for the
     * result.
     */
    private void initData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initData()" + ".isSysRecovery = " + isSysRecovery);
        callJobAskToInfoByUserTask("N");
        //清除系統重整期保留狀態
        clearSystemReleaseCache();
    }

    //<editor-fold desc="內部方法區">
    private void callJobAskToInfoByUserTask(final String count_only) {
        // Each call creates a new task, because the same task object is not executed twice. This
        // screen only passes "N" as count_only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getJobAskToInfoByUserTask = appAsyncTask.createGetJobAskToInfoByUserTask(AppAsyncTask.emProcessDialogType.self);
                getJobAskToInfoByUserTask.execute(new String[]{count_only});
            }
        });
    }

    private void callUpdJobAskToReplyTask(final String job_sn, final String reply_status, final String reply_memo) {
        // The arguments are stored before the task is created, so the 10002 branch and
        // onSaveInstanceState can resend or save exactly this reply.
        this.job_sn = job_sn;
        this.reply_status = reply_status;
        this.reply_memo = reply_memo;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updJobAskToReplyTask = appAsyncTask.createUpdJobAskToReplyTask(AppAsyncTask.emProcessDialogType.self);
                updJobAskToReplyTask.execute(new String[]{job_sn, reply_status, reply_memo});
            }
        });
    }

    /**
     * 處理列表項目按鈕點擊
     */
    ScheduleJobAskInfoAdapter.ListListener listListener = new ScheduleJobAskInfoAdapter.ListListener() {
        @Override
        public void onDataItemClick(View StatusAction, ItemJobAskToInfoByUser item) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onDataItemClick()");
            if (item != null) {
                if (StatusAction.getId() == R.id.schedule_job_ask_info_item_btn_reject) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onDataItemClick().schedule_job_ask_info_item_btn_reject");
                    showRejectAskDialog(handler_RejectAskMsg, item);
                } else if (StatusAction.getId() == R.id.schedule_job_ask_info_item_btn_agree) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onDataItemClick().schedule_job_ask_info_item_btn_agree");
                    //呼叫UpdJobAskToReplyTask
                    callUpdJobAskToReplyTask(item.getJobSn(), "Y", "");
                }
            }
        }
    };

    /**
     * Builds and shows the reject memo dialog. Its buttons never act directly: exit and cancel
     * post 2004, and confirm posts 2006 with the job sn, status "N" and memo, all to the handler
     * passed in.
     */
    public void showRejectAskDialog(final Handler handler, final ItemJobAskToInfoByUser item) {
        alertdig_action = new Dialog(mContext, R.style.mydialog);
        LayoutInflater factory = LayoutInflater.from(mContext);
        View view = factory.inflate(R.layout.fragment_dialog_send_jobmsg, new FrameLayout(mContext), false);
        TextView tvTitle, tvContentTitle, tvContentCount;
        EditText edtContent;
        Button btnCancel, btnConfirm;
        ImageButton ibExit;
        LinearLayout llFinish;

        edtContent = (EditText) view.findViewById(R.id.fragment_dialog_send_jobmsg_edtContent);
        tvTitle = (TextView) view.findViewById(R.id.fragment_dialog_send_jobmsg_tv_title);
        tvContentTitle = (TextView) view.findViewById(R.id.fragment_dialog_send_jobmsg_tvContentTitle);
        ibExit = (ImageButton) view.findViewById(R.id.fragment_dialog_send_jobmsg_ib_exit);
        llFinish = (LinearLayout) view.findViewById(R.id.fragment_dialog_send_jobmsg_ll_finish);
        btnCancel = (Button) view.findViewById(R.id.fragment_dialog_send_jobmsg_btn_cancel);
        btnConfirm = (Button) view.findViewById(R.id.fragment_dialog_send_jobmsg_btn_finish);
        tvContentCount = (TextView) view.findViewById(R.id.fragment_dialog_send_jobmsg_tvContentCount);

        tvTitle.setText(R.string.reply_msg);
        tvContentTitle.setText(R.string.schedule_note_content_title);
        // The same integer resource sets both the input limit and the counter. For example, a
        // limit of 200 shows "0/200" at first and "12/200" after twelve characters.
        int MaxLen = getResources().getInteger(R.integer.schedule_job_ask_Content_MaxLen);
        String strContentCount = "0/" + MaxLen;
        InputFilter[] filters = {new InputFilter.LengthFilter(MaxLen)};
        edtContent.setFilters(filters);
        tvContentCount.setText(strContentCount);
        btnConfirm.setText(R.string.reply);

        // Exit and cancel behave the same: they hide the keyboard and ask the handler to close the
        // dialog.
        ibExit.setOnClickListener(v -> {
            Message msg;
            hideSoftInputWindow(mContext, v);
            msg = new Message();
            msg.what = 2004;
            handler.sendMessage(msg);
        });
        btnCancel.setOnClickListener(v -> {
            Message msg;
            hideSoftInputWindow(mContext, v);
            msg = new Message();
            msg.what = 2004;
            handler.sendMessage(msg);
        });
        btnConfirm.setOnClickListener(v -> {
            Message msg;
            hideSoftInputWindow(mContext, v);
            // A memo of only spaces is refused with a toast. Otherwise the untrimmed text is sent
            // as typed.
            if (edtContent.getText().toString().trim().equalsIgnoreCase("")) {
                showToast(getResources().getString(R.string.reply_empty_remind), Gravity.BOTTOM);
                return;
            }
            msg = new Message();
            Bundle param = new Bundle();
            param.putString(BUNDLE_P_JOB_SN, item.getJobSn());
            param.putString(BUNDLE_P_REPLY_STATUS, "N");
            param.putString(BUNDLE_P_REPLY_MEMO, edtContent.getText().toString());
            msg.setData(param);
            msg.what = 2006;
            handler.sendMessage(msg);
        });

        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds the counter on every edit from the current length and the same limit
                // resource.
                String strLen = editable.length() + "/" + getResources().getInteger(R.integer.schedule_job_ask_Content_MaxLen);
                tvContentCount.setText(strLen);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        alertdig_action.setContentView(view);
        // The dialog cannot be closed by touching outside or by the back key, so only its own
        // buttons close it.
        alertdig_action.setCanceledOnTouchOutside(false);
        alertdig_action.setCancelable(false);
        alertdig_action.show();
    }


    /**
     * Receives the reject dialog's messages. 2004 closes the dialog. 2006 sends the reply but
     * leaves the dialog open; the 15901 success branch closes it.
     */
    private final Handler handler_RejectAskMsg = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle BD = msg.getData();
            switch (msg.what) {
                case 2004:
                    if (alertdig_action != null) {
                        alertdig_action.dismiss();
                        alertdig_action = null;
                    }
                    break;
                case 2006:
                    String job_sn = BD.getString(BUNDLE_P_JOB_SN);
                    String reply_status = BD.getString(BUNDLE_P_REPLY_STATUS);
                    String reply_memo = BD.getString(BUNDLE_P_REPLY_MEMO);
                    //呼叫UpdJobAskToReplyTask
                    callUpdJobAskToReplyTask(job_sn, reply_status, reply_memo);
                    break;
            }
        }
    };
    //</editor-fold>

    //<editor-fold desc="UI處理區">
    /*
     * 監聽關閉按鈕事件
     */
    private final View.OnClickListener objectClickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // Returns early when isClickOverCheckTime rejects this click time and view id. Only
            // the head bar's left button is handled, and it leaves the screen.
            if (!isClickOverCheckTime(new Date().getTime(), v.getId())) return;
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft: //取消
                    goBack();
                    break;
            }
        }
    };
    //</editor-fold>
}
