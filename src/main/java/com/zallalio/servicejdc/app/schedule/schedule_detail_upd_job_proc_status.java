/*
 * Lets the user choose a job process status and type a reason, sends both to the server, and hands
 * the refreshed job back to the calling screen. onCreate restores any cached state, reads the
 * incoming ParamUpdJobStatus, builds the views and fills them. The status list dialog, the clear
 * icons and the Finish button all write into the same paramUpdJobStatus, which updJobProcessAction
 * then sends through AppAsyncTask. The reply arrives in handler (message 14600): on success the
 * job is saved locally or re-sorted, depending on the calling activity, and returned through
 * setResult; a "-2" status starts a re-login whose reply (10002) retries the same request.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUpdJobStatus;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobStatus;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Screen reached with startActivityForResult; it answers with result 119 plus a serialized job, or
 * 2 when nothing changed.
 */
public class schedule_detail_upd_job_proc_status extends AppBaseActivity {

    /**
     * Also serves as the cache type key for saving, loading and removing recovery data, so
     * changing it orphans cached entries.
     */
    public final static String TAG = "schedule_detail_upd_job_proc_status";

    /**
     * Incoming extra holding ParamUpdJobStatus as a string; parsed in initItem only on a fresh
     * start.
     */
    public static final String BUNDLE_P_PARAM_UPD_JOB_STATUS = "BUNDLE_P_PARAM_UPD_JOB_STATUS";
    /**
     * Outgoing extra that goBack fills with the serialized job when it returns result 119.
     */
    public static final String BUNDLE_P_ITEM_JOBS_INFO = "BUNDLE_P_ITEM_JOBS_INFO";

    /**
     * Transaction ids for the recovery cache; getCacheData matches them case-insensitively.
     */
    private final static String BUNDLE_S_ParamUpdJobStatus = "BUNDLE_S_ParamUpdJobStatus";
    private final static String BUNDLE_S_NowItemListData = "BUNDLE_S_NowItemListData";

    private RelativeLayout rlProcStatus;
    private EditText edtProcStatus;
    private EditText edtContent;
    private TextView tvStatusTitle, tvStatus, tvCauseTitle, tvContentCount;
    private Button btnFinish, btnCancel;
    private ImageView ivAid, ivFavorite;
    private LinearLayout llFavoriteContext;
    private HorizontalScrollView hsvFavorite;
    private LinearLayout llFavorite;
    private TextView tvFavoriteIsEmpty;

    private Context mContext;

    /**
     * Set from the saved-state flag in getCacheData; while true, initItem leaves the cached values
     * alone instead of re-reading the intent. clearSystemReleaseCache resets it.
     */
    private boolean isSysRecovery = false;    //記錄此作業是否為系統回復

    private Intent intent;
    private Bundle bundle;

    private AppMain appMain;

    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.UpdJobProcessStatusTask updJobProcessStatusTask;

    private AlertDialogHelper alertDialogHelper;
    private ProgressDialogHelper rateDialog;

    private ParamUpdJobStatus paramUpdJobStatus;

    /**
     * The status the job already had when this screen opened, built in initItem or restored from
     * cache. Picking a new status does not change it; only paramUpdJobStatus changes.
     */
    private ItemListData nowItemListData = null;
    private List<ItemAid> lstItemAidFavorite = null;

    private Dialog alertdig;
    private Dialog dialog;

    /**
     * Raised by a touch on an edit field's clear icon, so that the click which follows on the same
     * view is swallowed by objectClickListener.
     */
    private boolean isClear = false;

    /**
     * When true, Finish insists on a selected status and haveProcessCode always reports true.
     */
    boolean isProcStatusRequied = false;

    /**
     * Records which API call is outstanding, so the re-login reply knows what to retry.
     */
    public enum NowApiJobStatus {
        updJobProcess, none
    }

    /**
     * Left as updJobProcess while a re-login runs; that keeps the 14600 result block from closing
     * the loading dialog.
     */
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

    /**
     * Receives AppAsyncTask results and progress-dialog requests; each message carries its values
     * in a Bundle.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            BaseBundle baseBundle = msg.getData();
            ItemJobsInfo itemJobsInfo;

            switch (msg.what) {

                /* 更新流程狀態 結果回傳 */
                case 14600:
                {
                    boolean blnAsyncStatus;

                    String strMsg     = "";
                    String strData    = "";

                    boolean blnAsyncNoNetwork = false;

                    blnAsyncStatus    = baseBundle.getBoolean("AsyncStatus");
                    blnAsyncNoNetwork = baseBundle.getBoolean("AsyncNoNetwork");
                    strMsg            = baseBundle.getString("AsyncErrMsg");
                    strData           = baseBundle.getString("AsyncData");

                    // Reset first; only the "-2" branch below sets it again, which makes the final
                    // block stand aside for the re-login.
                    nowApiJobStatus = NowApiJobStatus.none;

                    if (blnAsyncStatus) {
                        InfoUpdJobStatus infoUpdJobStatus = InfoUpdJobStatus.convStringToItem(strData);
                        if (infoUpdJobStatus != null) {
                            // Status "0" means success; strData is cleared and rebuilt only when a
                            // job can be returned.
                            if (infoUpdJobStatus.getStatus().equalsIgnoreCase("0")) { //成功
                                itemJobsInfo = infoUpdJobStatus.getJob_info();
                                strData = "";
                                if (itemJobsInfo != null) {
                                    // What happens to the job depends on which screen opened this
                                    // one, as recorded in the parameter.
                                    if (isStringEqualsIgnoreCase(paramUpdJobStatus.getApp_call_activity(), schedule_detail.TAG)) {
                                        /* Call By Schedule Detail */
                                        String strSchedule_list_jobs_saep = appMain.getParam(AppUtility.ParamKey.schedule_list_jobs_savep, true);

                                        // The job counts as returned only if the local save
                                        // succeeds; then alarms are rebuilt from it and other
                                        // screens are told through the JobDataRefresh broadcast.
                                        if (AppUtility.baseDBHelper.saveJobsInfo(itemJobsInfo, strSchedule_list_jobs_saep)) {

                                            strData = ItemJobsInfo.convItemToString(itemJobsInfo);

                                            /* 重新設定Job資料 排程 */
                                            AppUtility.alarmUtility.updateJobAlarmDbOnly(itemJobsInfo);
                                            AppUtility.alarmUtility.refreshAlarm();

                                            Intent intent = new Intent("JobDataRefresh");
                                            // The extra holds the job serial number followed by
                                            // AppConfig.strDOT.
                                            intent.putExtra("EXTRA_JOBSN", itemJobsInfo.getJob_sn() + AppConfig.strDOT);

                                            AppBroadcast.sendAppBroadcast(mContext, intent);
                                        }
                                        else {
                                            strMsg = getResources().getString(R.string.err_UpdJobStatus_default);
                                            strData = "";
                                        }
                                    } else if (isStringEqualsIgnoreCase(paramUpdJobStatus.getApp_call_activity(), schedule_manage_detail.TAG)) {
                                        /* Call By Schedule Manage Detail */
                                        itemJobsInfo.setTrace_note(sortTraceNote(itemJobsInfo.getTrace_note()));

                                        strData = ItemJobsInfo.convItemToString(itemJobsInfo);
                                    }
                                }
                            } else { //錯誤
                                strData = "";

                                // Session rejected: keep the loading dialog up and log in again;
                                // the outcome comes back as message 10002.
                                if (infoUpdJobStatus.getStatus().equalsIgnoreCase("-2")) { //重新登入
                                    nowApiJobStatus = NowApiJobStatus.updJobProcess;
                                    reLoginBack(schedule_detail_upd_job_proc_status.this, handler);
                                } else {
                                    // An empty server message falls back to the default
                                    // update-error text.
                                    if (infoUpdJobStatus.getMsg().equalsIgnoreCase("")) {
                                        strMsg = getResources().getString(R.string.err_UpdJobStatus_default);
                                    } else {
                                        strMsg = infoUpdJobStatus.getMsg();
                                    }
                                }
                            }
                        } else {
                            strMsg = getResources().getString(R.string.err_UpdJobStatus_default);
                        }
                    } else {
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_UpdJobStatus_default);
                        }

                        strData = "";
                    }

                    // An empty strMsg means success: a toast is shown and the job string goes back
                    // with result 119. For example, a reply with status "0" from the manage-detail
                    // path returns the sorted job; any message shows an error dialog, and the
                    // screen stays open.
                    if (nowApiJobStatus == NowApiJobStatus.none)
                    {
                        closeLoading();

                        if (!strMsg.equalsIgnoreCase("")) { //顯示錯誤訊息
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                        }
                        else {
                            showToast(getResources().getString(R.string.schedule_detail_update_job_process_status_success), Gravity.BOTTOM, true);

                            goBack(true, strData);
                        }
                    }
                }
                break;

                /* MSG_LOAD_ASYNC_RELOGIN_BACK */
                case 10002:
                {
                    // Re-login reply. On success the stored login parameters are replaced and the
                    // pending request is retried; otherwise the login screen opens.
                    boolean blnAsyncStatus;
                    boolean blnIsOtherLogin = false;

                    String strMsg = "";
                    String strData = "";

                    boolean blnAsyncNoNetwork = false;

                    blnAsyncStatus = baseBundle.getBoolean("AsyncStatus");
                    blnAsyncNoNetwork = baseBundle.getBoolean("AsyncNoNetwork");
                    strMsg = baseBundle.getString("AsyncErrMsg");
                    strData = baseBundle.getString("AsyncData");

                    // Clears the running-re-login flag before the result is judged, whatever the
                    // outcome.
                    setIsRunReLogin(false);

                    if (blnAsyncStatus) {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (infoLoginApp != null) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) { //成功
                                setLogin_SuccParam(infoLoginApp);
                                setIsLoginSucc(true);
                            } else { //錯誤
                                if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) { //重新登入
                                    // "-2" marks the login as displaced by another session;
                                    // startLogin receives this flag.
                                    blnIsOtherLogin = true;
                                }
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else {

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);

                            if (strMsg.equalsIgnoreCase("")) {
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                    // Any message means the login failed. Otherwise the retry runs with IsShowLoad
                    // false, because the loading dialog from the first attempt is still showing.
                    if (!isEmptyString(strMsg)) { //登入失敗
                        startLogin(schedule_detail_upd_job_proc_status.this, strMsg, blnIsOtherLogin, strData);
                    } else {
                        switch (nowApiJobStatus) {
                            case updJobProcess: {
                                updJobProcessAction(paramUpdJobStatus, false);

                                break;
                            }
                            default:
                                closeLoading();
                                break;
                        }
                    }
                }
                break;

                /* MSG_SET_DIALOG_S_BACK */
                case 10101:
                    // Asks for a spinner tied to a task code; a missing or unknown code maps to
                    // tc_None.
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    String sAppAsyncTaskCode = "";

                    if (baseBundle.containsKey("AsyncTask")) {
                        sAppAsyncTaskCode = baseBundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(sAppAsyncTaskCode);
                    }

                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + sAppAsyncTaskCode);

                    if (rateDialog != null) {
                        rateDialog.showDialog("", mAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), ProgressDialog.STYLE_SPINNER);
                    }
                    break;

                /* MSG_SET_DIALOG_E_BACK */
                case 10102:
                    // Closes only the progress dialog opened for the same task code.
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    sAppAsyncTaskCode = "";

                    if (baseBundle.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(baseBundle.getString("AsyncTask"));
                    }

                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + sAppAsyncTaskCode);

                    if (rateDialog != null) {
                        rateDialog.closeDialogForTask(mAppAsyncTaskCode);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the pick from the status list dialog; the keyboard is hidden before either outcome.
     */
    private Handler handler_ProcStatusDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            BaseBundle b = msg.getData();
            ItemListData itemListData;

            switch(msg.what)
            {
                /* MSG_LISTSUBMIT2DIALOG_BACK */
                case 2001:

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    /* 取得設定的內容 ItemListData格式 */
                    itemListData = ItemListData.convStringToItem(b.getString("data"));

                    if (edtProcStatus != null) {
                        edtProcStatus.setText(itemListData.getSubject());
                        edtProcStatus.setTag(R.id.tag_itemkey, itemListData.getKey());
                    }

                    if (paramUpdJobStatus != null) {
                        paramUpdJobStatus.setJob_proc_status_sn(itemListData.getKey());
                        paramUpdJobStatus.setJob_proc_status_desc(itemListData.getSubject());
                    }
                    break;

                /* MSG_LISTSUBMIT2DIALOG_ERROR */
                case 2004:

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * One listener serves the head bar back button, Finish, Cancel, the status field and both aid
     * icons.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A click caused by the clear icon runs no action; it only resets the click-interval
            // timer. isClear is lowered after either path.
            if (!isClear) {
                /* 檢查onClick間隔時間 */
                if (!isClickOverCheckTime(new Date().getTime())) {
                    return;
                }

                switch (v.getId()) {
                    //head
                    case R.id.include_head_bar_rlLeft:
                        goBack(false, "");
                        break;

                    //btn
                    case R.id.schedule_detail_send_back_job_btnFinish:

                        String strSubject = "";
                        String strMsgCode = "";

                        // The reason is taken from the field at submit time; typing does not
                        // update the parameter.
                        paramUpdJobStatus.setReason(edtContent.getText().toString());

                        // Missing field names are joined with AppConfig.strDOT and placed into the
                        // "no data" template. For example, with a status required and both fields
                        // empty, the subject is the status title, a dot, the reason title, then a
                        // dot, giving one toast that names both fields.
                        if (isProcStatusRequied) {
                            if (isEmptyString(paramUpdJobStatus.getJob_proc_status_sn().trim())) {
                                strSubject = strSubject + getResources().getString(R.string.schedule_note_proccess_title);
                            }
                        }

                        if (isEmptyString(paramUpdJobStatus.getReason())) {
                            if (strSubject.equalsIgnoreCase("")) {
                                strSubject = strSubject + "";
                            } else {
                                strSubject = strSubject + AppConfig.strDOT;
                            }

                            strSubject = strSubject + getResources().getString(R.string.schedule_detail_update_job_process_status_reason);
                        }

                        if (!isEmptyString(strSubject)) {
                            if (strSubject.equalsIgnoreCase("")) {
                                strSubject = strSubject + "";
                            } else {
                                strSubject = strSubject + AppConfig.strDOT;
                            }

                            strMsgCode = strMsgCode + getResources().getString(R.string.schedule_note_msg_field_nodata, strSubject);
                        }

                        // Nothing missing: the request is sent with a loading dialog; otherwise
                        // the user only sees the toast.
                        if (strMsgCode.equalsIgnoreCase("")) {
                            updJobProcessAction(paramUpdJobStatus, true);
                        } else {
                            showToast(strMsgCode, Gravity.CENTER);
                        }
                        break;

                    case R.id.schedule_detail_send_back_job_btnCancel:
                        goBack(false, "");
                        break;


                    // The status field acts as a picker: tapping it opens the list instead of
                    // editing text.
                    case R.id.schedule_detail_send_back_job_edtProcStatus:

                        showProcStatusList();

                        break;

                    //iv
                    case R.id.schedule_detail_send_back_job_ivAid:
                    // Both icons open the aid list screen; the chosen text comes back through
                    // onActivityResult.
                    case R.id.schedule_detail_send_back_job_ivFavorite:

                        //啟動下一個Activity 這種用法 -> 需要下一頁回傳參數才使用
                        showAid();

                        break;
                }
            } else {
                clearClickOverCheckTime();
            }

            isClear = false;
        }
    };

    /**
     * 查看ProcStatusList是否有值
     *
     * @return 是否有ProcStatusList
     */
    private boolean haveProcessCode() {
        // True when the local base-code table has any proc_status codes, when the job already had
        // a status, or when a status is required. Decides whether the status row is shown.
        boolean blnReturn = false;
        blnReturn = AppUtility.baseDBHelper.hasBaseCode(ItemAppBaseCode.BaseCodeType.proc_status);

        if (nowItemListData!=null || isProcStatusRequied) {
            blnReturn = true;
        }

        return blnReturn;
    }

    /**
     * When background loading of status codes finishes (LoadServerData with emProcStatus), decides
     * again whether the status row is shown and closes the loading dialog opened in setView.
     * JobDataRefresh is registered too but falls through.
     */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver");

            if ("LoadServerData".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BC_LoadServerData");
                if ((intent.hasExtra("EXTRA_LSD_KEY"))) {
                    AppBaseActivity.emLoadServerData lsdkey = (AppBaseActivity.emLoadServerData) intent.getExtras().get("EXTRA_LSD_KEY");
                    if (lsdkey == AppBaseActivity.emLoadServerData.emProcStatus) {
                        if (haveProcessCode()) {
                            rlProcStatus.setVisibility(View.VISIBLE);
                        }
                        else {
                            rlProcStatus.setVisibility(View.GONE);
                        }

                        closeLoading();
                    }
                }
            }
        }
    };

    /**
     * call AsyncTask
     */
    private void updJobProcessAction(ParamUpdJobStatus aParamUpdJobStatus, boolean IsShowLoad) {

        final boolean isShow = IsShowLoad;
        final ParamUpdJobStatus paramTemp = aParamUpdJobStatus;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    showLoading(schedule_detail_upd_job_proc_status.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                }

                nowApiJobStatus = NowApiJobStatus.updJobProcess;

                updJobProcessStatusTask = appAsyncTask.createUpdJobProcessStatusTask(AppAsyncTask.emProcessDialogType.none);
                updJobProcessStatusTask.execute(paramTemp);
            }
        });
    }

    private void setView() {

        tvStatusTitle = (TextView) findViewById(R.id.schedule_detail_send_back_job_status_tvTitle);
        tvStatus = (TextView) findViewById(R.id.schedule_detail_send_back_job_tvStatus);
        rlProcStatus = (RelativeLayout) findViewById(R.id.schedule_detail_send_back_job_rlProcStatus);
        edtProcStatus = (EditText) findViewById(R.id.schedule_detail_send_back_job_edtProcStatus);
        tvCauseTitle = (TextView) findViewById(R.id.causeTitleTv);
        edtContent = (EditText) findViewById(R.id.schedule_detail_send_back_job_edtContent);
        btnFinish = (Button) findViewById(R.id.schedule_detail_send_back_job_btnFinish);
        btnCancel = (Button) findViewById(R.id.schedule_detail_send_back_job_btnCancel);
        tvContentCount = (TextView) findViewById(R.id.schedule_detail_send_back_job_tvContentCount);

        //取得Aid ImageView
        ivAid = (ImageView) findViewById(R.id.schedule_detail_send_back_job_ivAid);

        //取得Favorite 區塊
        llFavoriteContext = (LinearLayout) findViewById(R.id.schedule_detail_send_back_job_llFavoriteContext);

        //取得Favorite
        hsvFavorite = (HorizontalScrollView) findViewById(R.id.schedule_detail_send_back_job_hsvFavorite);

        //取得Favorite LinearLayout
        llFavorite = (LinearLayout) findViewById(R.id.schedule_detail_send_back_job_llFavorite);

        //取得Favorite ImageView
        ivFavorite = (ImageView) findViewById(R.id.schedule_detail_send_back_job_ivFavorite);

        //取得當 Favorite 是空的
        tvFavoriteIsEmpty = (TextView) findViewById(R.id.schedule_detail_send_back_job_tvFavoriteIsEmpty);

        // Both fields get a clear icon; only the reason field updates a character counter.
        setClearButton(edtContent, tvContentCount);
        setClearButton(edtProcStatus, null);

        /* 剩餘字數 */
        tvContentCount.setText("0/" + getResources().getInteger(R.integer.fragment_dialog_send_back_job_edtReason_MaxLen));

        //有流程狀態資料才顯示
        if (haveProcessCode()) {
            rlProcStatus.setVisibility(View.VISIBLE);
        } else {
            rlProcStatus.setVisibility(View.GONE);
        }

        // While the status codes are still loading from the server, a loading dialog is shown;
        // mReflushReceiver closes it when the load completes.
        if ( haveLoadServerData_Flag(AppBaseActivity.emLoadServerData.emProcStatus) )
        {
            showLoading(this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
        }
    }

    /**
     * Attaches the clear-icon behaviour and the counter to one edit field. The right compound
     * drawable serves as the clear icon and is shown only while the field has text.
     */
    private void setClearButton(final EditText mEditView, final TextView mTextViewCount) {

        //按下清除按鈕
        mEditView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                EditText mEditText = (EditText) v;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mEditText.getCompoundDrawables()[2] != null) {
                        // A touch counts as hitting the icon when x lies between the width minus
                        // the total right padding (which includes the drawable) and the full
                        // width.
                        if (event.getX() > (mEditText.getWidth() - mEditText.getTotalPaddingRight()) &&
                                event.getX() < mEditText.getWidth()) {

                            // The touch listener returns false, so a click still follows this
                            // touch; isClear makes objectClickListener ignore it. For the status
                            // field, that keeps the list from opening.
                            isClear = true;

                            mEditText.setText("");

                            switch (v.getId()) {
                                case R.id.schedule_detail_send_back_job_edtContent:
                                    paramUpdJobStatus.setReason("");
                                    break;

                                case R.id.schedule_detail_send_back_job_edtProcStatus:
                                    // Clearing the status field also clears the status sn and
                                    // description in the parameter, so a required-status check
                                    // then fails.
                                    paramUpdJobStatus.setJob_proc_status_sn("");
                                    paramUpdJobStatus.setJob_proc_status_desc("");
                                    break;
                            }
                        }
                    }
                }
                return false;
            }
        });

        //文字改變
        mEditView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (mEditView.isEnabled()) {

                    // Index 2 is the right drawable. If it has been removed, the bi5_blue icon is
                    // used again when text reappears.
                    Drawable x = mEditView.getCompoundDrawables()[2];

                    if (x == null) {
                        x = getResources().getDrawable(R.drawable.bi5_blue);
                    }

                    x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());

                    if (s.length() > 0) {
                        mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0], mEditView.getCompoundDrawables()[1], x, mEditView.getCompoundDrawables()[3]);
                    } else {
                        mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0], mEditView.getCompoundDrawables()[1], null, mEditView.getCompoundDrawables()[3]);
                    }
                }

                switch(mEditView.getId())
                {
                    case R.id.schedule_detail_send_back_job_edtContent:

                        if (mTextViewCount != null) {
                            // The counter shows the current length against the configured maximum,
                            // e.g. "12/200" if that maximum is 200.
                            mTextViewCount.setText(s.length() + "/" + getResources().getInteger(R.integer.fragment_dialog_send_back_job_edtReason_MaxLen));
                        }
                        break;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * With no parameter an error dialog is shown. Otherwise the form is reset, favourites are
     * loaded and the status and reason are filled from the parameter. Either way the recovery
     * cache is then dropped, so it serves only this one restore.
     */
    private void initData() {
        if (paramUpdJobStatus == null) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.http_unknow), true, AlertDialogHelper.MessageType.alert);
        } else {

            tvContentCount.setText("0/" + getResources().getInteger(R.integer.fragment_dialog_send_back_job_edtReason_MaxLen));

            edtContent.setText("");

            setAidFavoriteData();

            llFavoriteContext.setVisibility(View.VISIBLE);

            ivAid.setVisibility(View.VISIBLE);

            edtContent.setEnabled(true);

            tvStatusTitle.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);

            edtProcStatus.setText(paramUpdJobStatus.getJob_proc_status_desc());

            tvCauseTitle.setText(R.string.schedule_detail_update_job_process_status_reason);
            edtContent.setText(paramUpdJobStatus.getReason() + "");
        }

        /* 清除系統回復時的快取 */
        clearSystemReleaseCache();
    }

    /**
     * Builds the status list from the local proc_status codes. If the job's current status key
     * matches none of them (ignoring case), that status is added at the end. For example, codes A
     * and B with current C give A, B, C; with current A they give A, B. With no codes the list
     * holds only the current status, or nothing.
     */
    private void showProcStatusList() {

        final String TAG_METHOD = TAG + ".showProcStatusList";

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG_METHOD, "Start");

        List<ItemListData> list_ItemListData = new ArrayList<>();

        List<ItemAppBaseCode> lstAppBaseCode;
        lstAppBaseCode = AppUtility.baseDBHelper.getBaseCodeList(ItemAppBaseCode.BaseCodeType.proc_status);

        String strDialogSubject = getResources().getString(R.string.schedule_note_proccess_hint);

        boolean blnResult = true;

        if (lstAppBaseCode != null && lstAppBaseCode.size() != 0) {

            blnResult = true;

            for (int i = 0; i < lstAppBaseCode.size(); i++) {
                //如果之前已經有選擇過的 先在List's 中寫死
                if (nowItemListData!=null && nowItemListData.getKey().equalsIgnoreCase(lstAppBaseCode.get(i).getCode_key())) {
                    blnResult = false;
                }

                ItemListData itemListData = new ItemListData();

                itemListData.setKey(lstAppBaseCode.get(i).getCode_key());
                itemListData.setSubject(lstAppBaseCode.get(i).getCode_name());
                itemListData.setShowData(lstAppBaseCode.get(i).getCode_name());
                itemListData.setIsSelect(false);

                list_ItemListData.add(itemListData);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".Key", lstAppBaseCode.get(i).getCode_key());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".Subject", lstAppBaseCode.get(i).getCode_name());
            }

            if (blnResult && nowItemListData != null) {
                list_ItemListData.add(nowItemListData);
            }
        }
        else
        {
            if ( nowItemListData != null )
            {
                list_ItemListData.add(nowItemListData);
            }
        }

        /* 創建 ListDialog */
        if (alertdig != null && alertdig.isShowing()) {
            return;
        }

        // The dialog reports its result to handler_ProcStatusDialog.
        alertdig = new DialogFactory().createListDialogGravity(schedule_detail_upd_job_proc_status.this, strDialogSubject, list_ItemListData, handler_ProcStatusDialog, false, true, Gravity.CENTER);
        alertdig.show();
    }

    /**
     * isIntent true writes jobs_info into the original intent's extras and returns 119. Otherwise
     * it returns 2 with the intent unchanged. The keyboard is hidden before finishing.
     */
    public void goBack(boolean isIntent, String jobs_info) {

        hideSoftInputWindow();

        if (isIntent) {
            bundle.putString(BUNDLE_P_ITEM_JOBS_INFO, jobs_info);
            intent.putExtras(bundle);

            setResult(119, intent);
        } else {
            setResult(2, intent);
        }

        finish();
    }

    private void setListener() {
        btnFinish.setOnClickListener(objectClickListener);
        btnCancel.setOnClickListener(objectClickListener);
        ivAid.setOnClickListener(objectClickListener);
        ivFavorite.setOnClickListener(objectClickListener);
        edtProcStatus.setOnClickListener(objectClickListener);
    }

    /**
     * 初始化本頁所用到的Item值
     */
    private void initItem() {
        //用來判定系統回復的
        if (!isSysRecovery) {
            //使用paramUpdJobStatus來判定資料
            if (bundle.containsKey(BUNDLE_P_PARAM_UPD_JOB_STATUS)) {
                paramUpdJobStatus = ParamUpdJobStatus.convStringToItem(bundle.getString(BUNDLE_P_PARAM_UPD_JOB_STATUS));
            }

            if (paramUpdJobStatus != null && !isEmptyString(paramUpdJobStatus.getJob_proc_status_sn())) {
                nowItemListData = new ItemListData();

                nowItemListData.setKey(paramUpdJobStatus.getJob_proc_status_sn());
                nowItemListData.setSubject(paramUpdJobStatus.getJob_proc_status_desc());
                nowItemListData.setShowData(paramUpdJobStatus.getJob_proc_status_desc());
                nowItemListData.setIsSelect(false);
            }
        }
    }

    /**
     * Opens the aid list for this aid type with request 133. onActivityResult, however, switches
     * on the result code.
     */
    private void showAid() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("aid_type", ItemAid.eAidType.job_change_proc_status.name());
        intent.putExtras(bundle);

        intent.setClass(this, schedule_note_aidlist.class);

        startActivityForResult(intent, 133);
    }

    // 初始化 DB 中的 常用語 並顯示到常用語 LinearLayout 中
    private void setAidFavoriteData() {

        /* 讀取常用語 */
        lstItemAidFavorite = AppUtility.baseDBHelper.getAidFavoriteList(ItemAid.eAidType.job_change_proc_status);

        llFavorite.removeAllViews();

        if ((lstItemAidFavorite != null) && (lstItemAidFavorite.size() > 0)) {

            hsvFavorite.setVisibility(View.VISIBLE);
            tvFavoriteIsEmpty.setVisibility(View.GONE);

            for (int i = 0; i < lstItemAidFavorite.size(); i++) {
                View v = createAidFavoriteButton(lstItemAidFavorite.get(i));

                llFavorite.addView(v);
            }
        } else {

            hsvFavorite.setVisibility(View.GONE);
            tvFavoriteIsEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The phrase is stored in the button tag and inserted at the cursor on tap.
     */
    private View createAidFavoriteButton(ItemAid itemAid) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        View v = layoutInflater.inflate(R.layout.fragment_aid_favorite_button, null, false);

        Button mButton = (Button) v.findViewById(R.id.fragment_aid_favorite_button_btnMain);

        /* 顯示常用語的內容 */
        mButton.setText(itemAid.getAidDesc());

        /* 設定常用語內容 在按下時再帶入EditText中 */
        mButton.setTag(R.id.tag_aid_item, itemAid.getAidDesc());

        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "v.id=" + view.getId());

                String sContentText;
                sContentText = (String) view.getTag(R.id.tag_aid_item);

                if (sContentText != null) {

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sContentText=" + sContentText);

                    setContentText(sContentText);
                }
            }
        });

        return v;
    }

    /**
     * Inserts at the cursor, or appends when the cursor is unset or at the end. For example, with
     * 5 characters and the cursor at 2, the phrase goes in at index 2; at 5 it is appended. The
     * TextWatcher then updates the counter.
     */
    private void setContentText(String sContentText) {

        int start;
        Editable mEditContent;

        //取得遊標位置
        start = edtContent.getSelectionStart();
        mEditContent = edtContent.getEditableText();

        //寫入 新內容
        if (start < 0 || start >= mEditContent.length()) {
            mEditContent.append(sContentText); //文字內容
        } else {
            mEditContent.insert(start, sContentText); //文字內容
        }
    }

    /**
     * Switches on the result code from the aid screen: 103 inserts the chosen phrase and reloads
     * favourites if they changed, 109 only reloads favourites, and 996 restarts the timer job and
     * re-fills the form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult" + ".requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult" + ".resultCode", String.valueOf(resultCode));

        switch (resultCode) {
            case 103:

                if (data.hasExtra("aid_value")) {
                    setContentText(data.getStringExtra("aid_value"));
                }

                if (data.hasExtra("aid_favorite_change") && data.getBooleanExtra("aid_favorite_change", false)) {
                    setAidFavoriteData();
                }

                break;

            case 109:
                if (data.hasExtra("aid_favorite_change") && data.getBooleanExtra("aid_favorite_change", false)) {
                    setAidFavoriteData();
                }

                break;

            case 996:
                //重新設定排程 並重新初始化資料
                setTimerJob(false);

                initData();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sorts in place and returns the same list, latest create_dttm first, by plain string
     * comparison. That ordering is chronological only when all dates share one fixed-width format.
     * A null date compares equal to any other, and the sort is stable, so such notes keep their
     * relative order.
     */
    private List<ItemTraceNote> sortTraceNote(List<ItemTraceNote> list) {
        Collections.sort(list, new Comparator<ItemTraceNote>() {
            @Override
            public int compare(ItemTraceNote note1, ItemTraceNote note2) {
                String date1 = note1.getCreate_dttm(); // 第一个日期
                String date2 = note2.getCreate_dttm(); // 第二个日期

                // 这里使用倒序，将晚的日期排在前面；任一日期为空或相等时返回0
                if (date1 != null && date2 != null && !date2.equals(date1)) {
                    return date2.compareTo(date1);
                } else {
                    return 0;
                }
            }
        });
        return list;
    }

    /**
     * 系統回復時暫存資料
     */
    private void saveCacheWhenSystemRelease() {

        TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(traceType, TAG, "saveCacheWhenSystemRelease");

        List<ItemAppTransation> listCacheData = new ArrayList<>();

        ItemAppTransation itemAppTransation;
        if (paramUpdJobStatus != null) {
            paramUpdJobStatus.setReason(edtContent.getText().toString());

            itemAppTransation = appMain.createTransaction(BUNDLE_S_ParamUpdJobStatus, ParamUpdJobStatus.convItemToString(paramUpdJobStatus));
            listCacheData.add(itemAppTransation);
        }

        itemAppTransation = appMain.createTransaction(BUNDLE_S_NowItemListData, ItemListData.convItemToString(nowItemListData));
        listCacheData.add(itemAppTransation);

        appMain.saveCacheData(TAG, listCacheData, true, iActivityLevel);
    }

    /**
     * 取得在系統回復時暫存下來的參數並賦予本頁所需的物件變數值
     *
     * @param savedInstanceState
     */
    private void getCacheData(Bundle savedInstanceState) {

        if ((savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy" + " = " + isSysRecovery);
        }

        List<ItemAppTransation> listCacheData;

        listCacheData = appMain.getCacheDataByType(TAG, true, iActivityLevel);

        String sTranKey, sTranData;

        for (ItemAppTransation itemAppTransation : listCacheData) {

            sTranData = itemAppTransation.getTdata();
            sTranKey = itemAppTransation.getTid();

            if (sTranKey.equalsIgnoreCase(BUNDLE_S_ParamUpdJobStatus)) {
                paramUpdJobStatus = ParamUpdJobStatus.convStringToItem(sTranData);
            } else if (sTranKey.equalsIgnoreCase(BUNDLE_S_NowItemListData)) {
                nowItemListData = ItemListData.convStringToItem(sTranData);
            }
        }
    }

    /**
     * 清除系統回復時的快取
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    @Override
    protected boolean handleBackPressed() {
        goBack(false, "");
        return true;
    }

    /**
     * The order matters. The async helper is bound to handler before any request, the cache is
     * restored before initItem so recovery can skip the intent, the receiver is registered before
     * setView may show loading, and the views exist before initData fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_detail_send_back_job);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");

        /* 初始化HeadBar */
        initHeadBar(objectClickListener, R.string.schedule_detail_update_job_process_status, false, false);

        appMain = (AppMain) getApplicationContext();

        appAsyncTask = new AppAsyncTask(this, handler);

        alertDialogHelper = new AlertDialogHelper(this);

        rateDialog = new ProgressDialogHelper(this);

        intent = getIntent();
        bundle = getIntent().getExtras();

        mContext = this;

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("JobDataRefresh");
        intentFilter.addAction("LoadServerData");

        // The export flag is available from API 33; not exported means only this app's broadcasts
        // reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, intentFilter);
        }

        /* 系統回復時才執行 */
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        initItem();

        setView();

        setListener();

        initData();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        // Matches the registration in onCreate. The running update task is cancelled so its result
        // does not reach a finished activity.
        unregisterReceiver(mReflushReceiver);

        if (updJobProcessStatusTask != null) {
            updJobProcessStatusTask.cancel(true);
        }

        appAsyncTask.setRelease();

        /* 清除所有讀取Dialog */
        clearAllLoading();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");

        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");

        //系統回復時 將需要的資料暫存使用
        saveCacheWhenSystemRelease();

        // Read back by getCacheData on recreation to turn on recovery mode.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);

        super.onSaveInstanceState(outState);
    }
}
