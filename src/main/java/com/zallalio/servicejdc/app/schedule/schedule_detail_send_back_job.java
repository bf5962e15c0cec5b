/*
 * Provides the screen where a user sends a job back with a written reason and, when applicable, a
 * process status, then submits the change through an async task and returns a result to the
 * calling screen. onCreate registers a broadcast receiver, restores cached fields after a
 * system-driven recreation, and then runs initItem, setView, setListener and initData in that
 * order. The Finish button validates the input and calls updJobStatusAction; the reply arrives in
 * handler as message 14600, where the job is saved locally or returned as JSON, depending on which
 * screen started this one. A status of "-2" starts a re-login, and message 10002 then resends the
 * same request. paramUpdJobStatus, nowItemListData and nowApiJobStatus are shared across the click
 * listener, both handlers and the lifecycle methods.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import com.zallalio.servicejdc.app.info.item.ItemPermission;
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

public class schedule_detail_send_back_job extends AppBaseActivity
{
    /**
     * Used as the prefix for trace output and as the key under which appMain caches this screen's
     * state in saveCacheWhenSystemRelease and getCacheData.
     */
    public static final String TAG = "schedule_detail_send_back_job";

    /**
     * Transaction ids for the two cached values; getCacheData matches them case-insensitively and
     * ignores any other id.
     */
    private static final String BUNDLE_S_ParamUpdJobStatus = "BUNDLE_S_ParamUpdJobStatus";
    private static final String BUNDLE_S_NowItemListData = "BUNDLE_S_NowItemListData";

    /**
     * Intent extra holding the serialized ParamUpdJobStatus that initItem reads when the screen is
     * not being restored.
     */
    public static final String BUNDLE_P_PARAM_UPD_JOB_STATUS = "BUNDLE_P_PARAM_UPD_JOB_STATUS";
    /**
     * Result extra filled by goBack on success; it carries job JSON only for a
     * schedule_manage_detail caller and is an empty string otherwise.
     */
    public static final String BUNDLE_P_ITEM_JOBS_INFO = "BUNDLE_P_ITEM_JOBS_INFO";

    //region layout
    private Intent intent;
    /**
     * Extras of the launching intent; goBack writes the result value into this same bundle and
     * puts it back on the same intent before setResult.
     */
    private Bundle bundle;

    /**
     * Shown and closed by handler messages 10101 and 10102, keyed by the async task code.
     */
    private ProgressDialogHelper rateDialog;
    private AlertDialogHelper alertDialogHelper;

    private TextView tvStatus;
    private RelativeLayout rlProcStatus;
    private EditText edtProcStatus;
    private EditText edtContent;
    private TextView tvContentCount;

    private Button btnFinish;
    private Button btnCancel;

    private ImageView ivAid;
    private LinearLayout llFavoriteContext;
    private HorizontalScrollView hsvFavorite;
    private LinearLayout llFavorite;
    private ImageView ivFavorite;
    private TextView tvFavoriteIsEmpty;

    //endregion

    private ParamUpdJobStatus paramUpdJobStatus;
    /**
     * Set from the saved-state flag in getCacheData; while true, initItem skips the intent extras
     * so the cached values stand. clearSystemReleaseCache resets it.
     */
    private boolean isSysRecovery = false;
    /**
     * Set when the clear icon of a field is tapped, so the click that follows that touch is
     * consumed instead of acting as a button press.
     */
    private boolean isClear = false;
    /**
     * Comes from the job_report_proc_status_requied permission; when true, a process status must
     * be chosen before submitting, and haveProcessCode always shows the picker row.
     */
    boolean isProcStatusRequied = false;

    private AppMain appMain;
    private Context mContext;

    /**
     * The process status the job already had when the screen opened, or the restored one.
     * showProcStatusList offers it even when no base code has its key.
     */
    private ItemListData nowItemListData = null;

    private List<ItemAid> lstItemAidFavorite = null;
    private AppAsyncTask appAsyncTask;

    private Dialog dialog;

    private Dialog alertdig;

    /**
     * Records which API call is waiting for a reply, so that after a re-login the handler knows
     * whether to resend the status update.
     */
    public enum NowApiJobStatus
    {
        updJobStatus, none
    }

    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
    private AppAsyncTask.UpdJobStatusTask updJobStatusTask;

    /**
     * Event handler of button.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {

        /**
         * onClick implements.
         *
         * @param v View
         */
        public void onClick(View v) {

            // The clear-icon touch listener returns false, so a click still follows. This branch
            // swallows that click.
            if (isClear) {
                clearClickOverCheckTime();
            } else {
                // A button only acts when isClickOverCheckTime accepts the current timestamp.
                if (isClickOverCheckTime(new Date().getTime())) {

                    switch (v.getId()) {
                        //標題按鈕
                        case R.id.include_head_bar_rlLeft:
                            goBack(false, "");
                            break;

                        case R.id.schedule_detail_send_back_job_btnFinish:
                            // The typed reason is copied into the parameter first, so both the
                            // validation below and the request see the current text.
                            paramUpdJobStatus.setReason(edtContent.getText().toString());
                            String sMsg = "";
                            // Each missing field adds its label to sMsg, joined by
                            // AppConfig.strDOT. For example, when both are missing, sMsg becomes
                            // process title + DOT + content label + DOT, which is then formatted
                            // into the schedule_note_msg_field_nodata template.
                            if(isProcStatusRequied) {
                                if (isEmptyString(paramUpdJobStatus.getJob_proc_status_sn().trim())) {
                                    sMsg += getResources().getString(R.string.schedule_note_proccess_title);
                                }
                            }
                            if (isEmptyString(paramUpdJobStatus.getReason())) {
                                String sMsg_content = getResources().getString(R.string.schedule_detail_send_back_job_content);
                                sMsg += (sMsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + sMsg_content;
                            }

                            if (!isEmptyString(sMsg)) {
                                sMsg += ((sMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT);
                                sMsg = getResources().getString(R.string.schedule_note_msg_field_nodata, sMsg);
                            }

                            // An empty message means every check passed, so the request is sent
                            // with the loading animation shown.
                            if (sMsg.equalsIgnoreCase("")) {
                                // 送出
                                updJobStatusAction(paramUpdJobStatus, true);
                            } else {
                                // 訊息窗
                                showToast(sMsg, Gravity.CENTER);
                            }
                            break;

                        case R.id.schedule_detail_send_back_job_btnCancel:
                            goBack(false, "");
                            break;

                        case R.id.schedule_detail_send_back_job_ivFavorite:
                        case R.id.schedule_detail_send_back_job_ivAid:
                            showAid();
                            break;

                        case R.id.schedule_detail_send_back_job_edtProcStatus:
                            showProcStatusList();
                            break;

                        default:
                            break;
                    }

                }
            }
            isClear = false;
        }
    };

    /**
     * Ends the screen with result code 116 plus the job value under BUNDLE_P_ITEM_JOBS_INFO when
     * saved, or with code 2 otherwise.
     */
    public void goBack(boolean isSaved, String sDataValue) {
        // The soft keyboard is hidden before finish so it does not stay open over the previous
        // screen.
        hideSoftInputWindow();
        if (isSaved) {
            bundle.putString(BUNDLE_P_ITEM_JOBS_INFO, sDataValue);
            intent.putExtras(bundle);
            setResult(116, intent);
        } else {
            setResult(2, intent);
        }
        finish();
    }

    @Override
    protected boolean handleBackPressed() {

        goBack(false, "");

        return true;
    }

    /**
     * Builds the picker list from every proc_status base code. The current status is appended at
     * the end when no code key matches it, or becomes the only entry when there are no base codes.
     * For example, with codes A and B and current C, the list is A, B, C; with current B, it is A,
     * B.
     */
    private void showProcStatusList() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showProcStatusList", "Start");

        List<ItemListData> lstItemListData = new ArrayList<ItemListData>();
        List<ItemAppBaseCode> lstItemBaseCode = AppUtility.baseDBHelper.getBaseCodeList(ItemAppBaseCode.BaseCodeType.proc_status);
        String strTitle = getResources().getString(R.string.schedule_note_proccess_hint);
        //添加項目
        if (lstItemBaseCode == null || lstItemBaseCode.size() == 0) {
            if (nowItemListData != null) {
                lstItemListData.add(nowItemListData);
            }
        } else {
            // Stays 1 until a base code key equals the current status key, ignoring case.
            int noNowItemListData = 1;
            for (int i = 0; i < lstItemBaseCode.size(); i++) {

                if (nowItemListData != null && nowItemListData.getKey().equalsIgnoreCase(lstItemBaseCode.get(i).getCode_key())) {
                    noNowItemListData = 0;
                }

                ItemListData mItemListData = new ItemListData();
                mItemListData.setKey(lstItemBaseCode.get(i).getCode_key());
                mItemListData.setSubject(lstItemBaseCode.get(i).getCode_name());
                mItemListData.setShowData(lstItemBaseCode.get(i).getCode_name());
                mItemListData.setIsSelect(false);
                lstItemListData.add(mItemListData);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".Key", lstItemBaseCode.get(i).getCode_key());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".Subject", lstItemBaseCode.get(i).getCode_name());
            }

            if (noNowItemListData != 0 && nowItemListData != null) {
                lstItemListData.add(nowItemListData);
            }
        }

        // The list is rebuilt, but no second dialog opens while one is already showing.
        if (alertdig != null && alertdig.isShowing()) {
            return;
        }
        DialogFactory mDialogFactory = new DialogFactory();
        // The user's choice comes back as a message to handler_ProcStatusDialog.
        alertdig = mDialogFactory.createListDialogGravity(this, strTitle, lstItemListData, handler_ProcStatusDialog, false, true, Gravity.CENTER);
        alertdig.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_detail_send_back_job);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        initHeadBar(objectClickListener, R.string.schedule_detail_send_back_job, false, false);

        this.appMain = (AppMain) getApplicationContext();
        this.mContext = this;
        this.appAsyncTask = new AppAsyncTask(this, handler);
        this.alertDialogHelper = new AlertDialogHelper(this);
        this.rateDialog = new ProgressDialogHelper(this);
        // intent and bundle are kept so goBack can return its result on the launching intent.
        this.intent = getIntent();
        this.bundle = getIntent().getExtras();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("JobDataRefresh");
        intentFilter.addAction("LoadServerData");
        // On Android 13 and later, the receiver is registered as not exported, so other apps
        // cannot deliver these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mReflushReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mReflushReceiver, intentFilter);
        }

        // The cache must be read before initItem, because initItem decides from isSysRecovery
        // whether to read the intent extras.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // Order matters: initItem prepares the parameter, setView finds the views, and initData
        // then fills those views from the parameter.
        initItem();
        setView();
        setListener();
        initData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // Branches on resultCode, not requestCode. 996 stops the timer job and reloads the data.
        // 103 comes from the aid list with chosen text, and 109 only reports a change to the
        // favorites.
        switch (resultCode) {
            case 996:

                setTimerJob(false);

                initData();

                break;

            case 103:
                if (data.hasExtra("aid_value")) {
                    // The chosen aid text goes in at the cursor of the reason field rather than
                    // replacing it.
                    setContentText(data.getStringExtra("aid_value"));
                }
                // Favorite buttons are rebuilt only when the aid screen reports that the favorites
                // changed.
                if (data.hasExtra("aid_favorite_change") && data.getBooleanExtra("aid_favorite_change", false)) {
                    setAidFavoriteData();
                }

                break;

            case 109:
                if (data.hasExtra("aid_favorite_change") && data.getBooleanExtra("aid_favorite_change", false)) {
                    setAidFavoriteData();
                }

                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // Paired with the registration in onCreate.
        unregisterReceiver(mReflushReceiver);
        // Cancels any status-update task that is still running before the async helper is
        // released.
        if (updJobStatusTask != null) {
            updJobStatusTask.cancel(true);
        }

        appAsyncTask.setRelease();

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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");

        // The field values are cached before super saves the state. The BUNDLE_IsSysDestroy flag
        // lets getCacheData know on recreation that the cache holds data.
        saveCacheWhenSystemRelease();

        savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);

        super.onSaveInstanceState(savedInstanceState);
    }

    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");

        // Copies the typed reason into the parameter, so text not yet submitted survives the
        // recreation.
        paramUpdJobStatus.setReason(edtContent.getText().toString());

        List<ItemAppTransation> lstItemAppTransation = new ArrayList<>();
        lstItemAppTransation.add(appMain.createTransaction(BUNDLE_S_ParamUpdJobStatus, ParamUpdJobStatus.convItemToString(paramUpdJobStatus)));
        lstItemAppTransation.add(appMain.createTransaction(BUNDLE_S_NowItemListData, ItemListData.convItemToString(nowItemListData)));
        // Stored under TAG and iActivityLevel; getCacheData and clearSystemReleaseCache use the
        // same pair.
        appMain.saveCacheDataByType(TAG, lstItemAppTransation, true, iActivityLevel);
    }

    /**
     * Called at the end of initData, so a cached snapshot is used by at most one initialisation.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    private void getCacheData(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }

        // Both cached values are read here even when the saved state has no BUNDLE_IsSysDestroy
        // flag.
        List<ItemAppTransation> lstData = appMain.getCacheDataByType(TAG, true, iActivityLevel);

        for (ItemAppTransation item : lstData) {
            String sData = item.getTdata();
            if (item.getTid().equalsIgnoreCase(BUNDLE_S_ParamUpdJobStatus)) {
                paramUpdJobStatus = ParamUpdJobStatus.convStringToItem(sData);
            } else if (item.getTid().equalsIgnoreCase(BUNDLE_S_NowItemListData)) {
                nowItemListData = ItemListData.convStringToItem(sData);
            }
        }

    }

    private void initItem() {
        // Read on every creation, including a restore, because it is not part of the cache.
        isProcStatusRequied = isUserPermissionEnable(ItemPermission.PermissionKey.job_report_proc_status_requied);
        // When restoring, the cached parameter and status from getCacheData are kept, and the
        // intent extras are not read.
        if (!isSysRecovery) {
            if (bundle.containsKey(BUNDLE_P_PARAM_UPD_JOB_STATUS)) {
                paramUpdJobStatus = ParamUpdJobStatus.convStringToItem(bundle.getString(BUNDLE_P_PARAM_UPD_JOB_STATUS));
            }

            // Seeds nowItemListData from the job's existing process status, so the picker and
            // haveProcessCode know about it.
            if (paramUpdJobStatus != null && !isEmptyString(paramUpdJobStatus.getJob_proc_status_sn())) {
                nowItemListData = new ItemListData();
                nowItemListData.setKey(paramUpdJobStatus.getJob_proc_status_sn());
                nowItemListData.setSubject(paramUpdJobStatus.getJob_proc_status_desc());
                nowItemListData.setShowData(paramUpdJobStatus.getJob_proc_status_desc());
                nowItemListData.setIsSelect(false);
            }
        }
    }

    private void setView() {
        tvStatus = (TextView) findViewById(R.id.schedule_detail_send_back_job_tvStatus);

        rlProcStatus = (RelativeLayout) findViewById(R.id.schedule_detail_send_back_job_rlProcStatus);
        edtProcStatus = (EditText) findViewById(R.id.schedule_detail_send_back_job_edtProcStatus);

        edtContent = (EditText) findViewById(R.id.schedule_detail_send_back_job_edtContent);
        btnFinish = (Button) findViewById(R.id.schedule_detail_send_back_job_btnFinish);
        btnCancel = (Button) findViewById(R.id.schedule_detail_send_back_job_btnCancel);
        tvContentCount = (TextView) findViewById(R.id.schedule_detail_send_back_job_tvContentCount);

        ivAid = (ImageView) findViewById(R.id.schedule_detail_send_back_job_ivAid);

        llFavoriteContext = (LinearLayout) findViewById(R.id.schedule_detail_send_back_job_llFavoriteContext);
        hsvFavorite = (HorizontalScrollView) findViewById(R.id.schedule_detail_send_back_job_hsvFavorite);
        llFavorite = (LinearLayout) findViewById(R.id.schedule_detail_send_back_job_llFavorite);
        ivFavorite = (ImageView) findViewById(R.id.schedule_detail_send_back_job_ivFavorite);
        tvFavoriteIsEmpty = (TextView) findViewById(R.id.schedule_detail_send_back_job_tvFavoriteIsEmpty);

        // Both fields get a clear icon; only the reason field gets a length counter.
        setClearButton(edtContent, tvContentCount);
        setClearButton(edtProcStatus, null);

        tvContentCount.setText("0/" + getResources().getInteger(R.integer.fragment_dialog_send_back_job_edtReason_MaxLen));

        // The process status row shows when base codes exist, a current status exists, or the
        // permission requires a status.
        if(haveProcessCode())
        {
            rlProcStatus.setVisibility(View.VISIBLE);
        }
        else
        {
            rlProcStatus.setVisibility(View.GONE);
        }
        // While process status codes are still loading from the server, a loading animation is
        // shown; mReflushReceiver re-checks the row and closes it when the emProcStatus broadcast
        // arrives.
        if (haveLoadServerData_Flag(emLoadServerData.emProcStatus)) {
            showLoading(schedule_detail_send_back_job.this, LoadingMessage.msgLoadWaiting, false, null);
        }
    }

    private void setListener() {
        btnFinish.setOnClickListener(objectClickListener);
        btnCancel.setOnClickListener(objectClickListener);

        ivAid.setOnClickListener(objectClickListener);
        ivFavorite.setOnClickListener(objectClickListener);

        // Tapping the process status field opens the picker instead of plain text entry.
        edtProcStatus.setOnClickListener(objectClickListener);
    }

    private void initData() {

        // Without a parameter, from either the extras or the cache, there is nothing to send back,
        // so only an error dialog is shown.
        if (paramUpdJobStatus == null) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.http_unknow), true, AlertDialogHelper.MessageType.alert);
        } else {
            // The counter is reset here, but setting the reason text below fires the TextWatcher,
            // which replaces it with the real length.
            tvContentCount.setText("0/" + getResources().getInteger(R.integer.fragment_dialog_send_back_job_edtReason_MaxLen));

            edtContent.setText("");

            setAidFavoriteData();
            llFavoriteContext.setVisibility(View.VISIBLE);
            ivAid.setVisibility(View.VISIBLE);

            edtContent.setEnabled(true);

            // Maps the job status code to a string resource id for the status label.
            int nResId = ItemJobsInfo.JobStatusCode.getNamebyCode(paramUpdJobStatus.getJob_status());
            tvStatus.setText(nResId);
            edtProcStatus.setText(paramUpdJobStatus.getJob_proc_status_desc());
            edtContent.setText(paramUpdJobStatus.getReason() + "");

        }
        // Runs in both branches, so the cache is cleared even when initialisation fails.
        clearSystemReleaseCache();
    }

    //region 退回原因-捷徑
    private void setAidFavoriteData() {
        // Reloads the job_back_content favorites from the local database on every call.
        lstItemAidFavorite = AppUtility.baseDBHelper.getAidFavoriteList(ItemAid.eAidType.job_back_content);

        // Old buttons are removed first, so repeated calls from onActivityResult do not duplicate
        // them.
        llFavorite.removeAllViews();

        // With no favorites, the scroll row is hidden and the empty-list label is shown instead.
        if (lstItemAidFavorite == null || lstItemAidFavorite.size() <= 0) {
            hsvFavorite.setVisibility(View.GONE);
            tvFavoriteIsEmpty.setVisibility(View.VISIBLE);
        } else {
            hsvFavorite.setVisibility(View.VISIBLE);
            tvFavoriteIsEmpty.setVisibility(View.GONE);

            for (int i = 0; i < lstItemAidFavorite.size(); i++) {
                llFavorite.addView(createAidFavoriteButton(lstItemAidFavorite.get(i)));
            }
        }
    }

    /**
     * 創建捷徑按鈕
     */
    private View createAidFavoriteButton(ItemAid itemAid) {
        View mView = LayoutInflater.from(this).inflate(R.layout.fragment_aid_favorite_button, null, false);
        Button btnMain = (Button) mView.findViewById(R.id.fragment_aid_favorite_button_btnMain);
        btnMain.setText(itemAid.getAidDesc());
        // The description is also stored as a tag, and the click listener reads it back from the
        // view to insert it.
        btnMain.setTag(R.id.tag_aid_item, itemAid.getAidDesc());

        btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "v.id=" + v.getId());
                String sContentText = (String) v.getTag(R.id.tag_aid_item);
                if (sContentText != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sContentText=" + sContentText);
                    setContentText(sContentText);
                }
            }
        });

        return mView;
    }

    /**
     * 原因內容插入字串
     *
     * @param sContentText String 欲插入的字串
     */
    private void setContentText(String sContentText) {
        // Inserts at the cursor, or appends when there is no valid cursor or it sits at the end.
        // For example, with "abc" and cursor 1, inserting "X" gives "aXbc"; with cursor 3, the
        // text becomes "abcX".
        int index = edtContent.getSelectionStart();//獲取光標所在位置
        Editable editable = edtContent.getEditableText();//獲取EditText的文字

        if (index < 0 || index >= editable.length()) {
            editable.append(sContentText);
        } else {
            editable.insert(index, sContentText);//光標所在位置插入文字
        }
    }

    /**
     * 顯示捷徑畫面
     */
    private void showAid() {
        // Opens the aid list for the job_back_content type with request code 133. The reply is
        // handled in onActivityResult under result code 103 or 109.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("aid_type", ItemAid.eAidType.job_back_content.name());
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_aidlist.class);
        startActivityForResult(intent, 133);
    }
    //endregion

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            String strData;
            boolean blnIsSucc;
            boolean blnNoNetwork;
            String strMsg;
            String strJSON;

            AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode;

            switch (msg.what) {
                case 10101:
                    mAppAsyncTaskCode = null;
                    // The task code is read from the "AsyncTask" extra and falls back to tc_None
                    // when it is absent or unknown, so the progress dialog always gets a code.
                    if (bundle.containsKey("AsyncTask")) {
                        strData = bundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strData);
                    } else {
                        strData = "";
                    }

                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strData);

                    if (rateDialog != null) {
                        rateDialog.showDialog("", mAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                    }

                    break;

                case 10102:
                    mAppAsyncTaskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        strData = bundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strData);
                    }

                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + "");

                    if (rateDialog != null) {
                        rateDialog.closeDialogForTask(mAppAsyncTaskCode);
                    }

                    break;

                case 14600:

                    blnIsSucc = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");
                    strJSON = bundle.getString("AsyncData");

                    // Reset before parsing; only a "-2" reply sets it back to updJobStatus, which
                    // skips the closing and reporting step below and leaves the outcome to the
                    // re-login flow.
                    nowApiJobStatus = NowApiJobStatus.none;

                    String sJobDataJSON = "";

                    if (blnIsSucc) {
                        InfoUpdJobStatus mInfoUpdJobStatus = InfoUpdJobStatus.convStringToItem(strJSON);
                        if (mInfoUpdJobStatus != null) {

                            // A success here still depends on strMsg being empty as carried over
                            // from AsyncErrMsg, because the final check tests strMsg, not the
                            // status.
                            if (mInfoUpdJobStatus.getStatus().equalsIgnoreCase("0")) {
                                sJobDataJSON = "";
                                final ItemJobsInfo mJobInfo = mInfoUpdJobStatus.getJob_info();
                                if (mJobInfo != null) {

                                    // The calling screen decides the outcome. For schedule_detail,
                                    // the job is saved in the local database, its alarms are reset
                                    // and JobDataRefresh is broadcast with the job sn plus DOT.
                                    // For schedule_manage_detail, the job is returned to the
                                    // caller as JSON. For any other caller, nothing is saved and
                                    // the JSON stays empty.
                                    if (isStringEqualsIgnoreCase(paramUpdJobStatus.getApp_call_activity(), schedule_detail.TAG)) {

                                        // The saved sort setting for the job list is passed to
                                        // updateJobInfo together with the job.
                                        String sOrderBy = appMain.getParam(AppUtility.ParamKey.schedule_list_jobs_savep, true);

                                        boolean is_save = AppUtility.baseDBHelper.updateJobInfo(mJobInfo,sOrderBy);

                                        if (is_save) {
                                            AppUtility.alarmUtility.setJobAlarm(mJobInfo);
                                            AppUtility.alarmUtility.refreshAlarm();
                                            Intent intentBroadcast = new Intent("JobDataRefresh");
                                            intentBroadcast.putExtra("EXTRA_JOBSN", mJobInfo.getJob_sn() + AppConfig.strDOT);
                                            AppBroadcast.sendAppBroadcast(mContext, intentBroadcast);
                                        } else {
                                            // If the local save fails, the result becomes an error
                                            // even though the server accepted the change, so the
                                            // screen stays open and shows the dialog.
                                            strMsg = getResources().getString(R.string.err_UpdJobStatus_default);
                                        }

                                    } else if (isStringEqualsIgnoreCase(paramUpdJobStatus.getApp_call_activity(), schedule_manage_detail.TAG)) {
                                        //排序
                                        final List<ItemTraceNote> lstTraceNote = sortTraceNote(mJobInfo.getTrace_note());
                                        //重新排序
                                        mJobInfo.setTrace_note(lstTraceNote);
                                        sJobDataJSON = ItemJobsInfo.convItemToString(mJobInfo);
                                    }
                                }
                            } else if (mInfoUpdJobStatus.getStatus().equalsIgnoreCase("-2")) {
                                // The session must be renewed. The pending call is recorded and
                                // reLoginBack reports to this handler as message 10002, which
                                // resends the request.
                                nowApiJobStatus = NowApiJobStatus.updJobStatus;
                                reLoginBack(schedule_detail_send_back_job.this, handler);
                            } else {
                                // Any other status shows the server's message, or the default
                                // error text when that message is empty.
                                strMsg = mInfoUpdJobStatus.getMsg();
                                if (strMsg.equalsIgnoreCase("")) {
                                    strMsg = getResources().getString(R.string.err_UpdJobStatus_default);
                                }
                            }
                        } else {
                            strMsg = getResources().getString(R.string.err_UpdJobStatus_default);
                        }
                    } else {
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_UpdJobStatus_default);
                        }
                    }

                    // Skipped while a re-login is pending, so the loading animation stays up until
                    // the resent request replies.
                    if (nowApiJobStatus == NowApiJobStatus.none) {
                        //關閉讀取動畫
                        closeLoading();
                        if (strMsg.equalsIgnoreCase("")) {
                            showToast(getResources().getString(R.string.schedule_detail_end_back_job_msg_success), Gravity.BOTTOM, true);

                            // Returns result code 116, with JSON only for the
                            // schedule_manage_detail case.
                            goBack(true, sJobDataJSON);
                        } else {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                        }
                    }

                    break;

                case 10002:
                    blnIsSucc = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");
                    strJSON = bundle.getString("AsyncData");
                    boolean blnIsOtherLogin = false;

                    // Clears the running re-login flag before the reply is examined, whatever the
                    // outcome.
                    setIsRunReLogin(false);

                    if (blnIsSucc) {
                        InfoLoginApp item = InfoLoginApp.convStringToItem(strJSON);
                        if (item != null) {
                            // Status "0" stores the new login. "-2" marks another login and any
                            // other status keeps the server message; in both of those cases
                            // startLogin runs below.
                            if (item.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(item);
                                setIsLoginSucc(true);
                            } else if (item.getStatus().equalsIgnoreCase("-2")) {
                                blnIsOtherLogin = true;
                                strMsg = isEmptyString(item.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : item.getMsg();
                            } else {
                                strMsg = isEmptyString(item.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : item.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                            if (strMsg.equalsIgnoreCase("")) {
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                    // An empty message means the login worked, so the recorded call is resent
                    // without a second loading animation, because the first one is still showing.
                    if (isEmptyString(strMsg)) {
                        switch (nowApiJobStatus) {
                            case updJobStatus:
                                updJobStatusAction(paramUpdJobStatus, false);
                                break;
                            default:
                                //關閉讀取動畫
                                closeLoading();
                                break;
                        }
                    } else {
                        // On failure, startLogin takes over with the message and the other-login
                        // flag.
                        startLogin(schedule_detail_send_back_job.this, strMsg, blnIsOtherLogin, strJSON);
                    }
                    break;
            }
        }
    };

    /**
     * Receives picker results: 2001 carries the chosen item serialized under "data", and 2004 only
     * closes the dialog.
     */
    private Handler handler_ProcStatusDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ItemListData obj = null;

            hideSoftInputWindow();

            Bundle bndle = msg.getData();

            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    // The choice updates the field text, its key tag and the parameter;
                    // nowItemListData is left as it was.
                    obj = ItemListData.convStringToItem(bndle.getString("data"));

                    if (edtProcStatus != null) {
                        edtProcStatus.setText(obj.getSubject());
                        edtProcStatus.setTag(R.id.tag_itemkey, obj.getKey());
                    }
                    if (paramUpdJobStatus != null) {
                        paramUpdJobStatus.setJob_proc_status_sn(obj.getKey());
                        paramUpdJobStatus.setJob_proc_status_desc(obj.getSubject());
                    }
                    break;

                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
            return;
        }
    };

    /**
     * Adds a clear icon to the field: an ACTION_UP touch inside the right compound drawable
     * empties the field and the matching parameter values. The listener returns false, so normal
     * touch handling and the click still follow, which is why isClear is set.
     */
    private void setClearButton(final EditText mEditView, final TextView mTextViewCount) {
        mEditView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                EditText edtText = (EditText) v;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // drawableRight
                    if (edtText.getCompoundDrawables()[2] != null) {

                        // The icon area is the right padding strip. For example, with a width of
                        // 400 and a total right padding of 60, touches with x between 340 and 400
                        // clear the field.
                        if (event.getX() > (edtText.getWidth() - edtText.getTotalPaddingRight())
                                && event.getX() < (edtText.getWidth())) {
                            isClear = true;

                            edtText.setText("");

                            switch (v.getId()) {
                                case R.id.schedule_detail_send_back_job_edtContent:
                                    paramUpdJobStatus.setReason("");
                                    break;

                                case R.id.schedule_detail_send_back_job_edtProcStatus:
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

        // Keeps the right drawable in step with the text: it shows only while an enabled field has
        // text. For the reason field, it also updates the "length/max" counter.
        mEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (mEditView.isEnabled()) {

                    Drawable imgAble = mEditView.getCompoundDrawables()[2];
                    if (imgAble == null) {
                        // When no icon is set yet, bi5_blue is used as the clear icon.
                        imgAble = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    // Bounds are needed because setCompoundDrawables uses the drawable's own
                    // bounds rather than its intrinsic size.
                    imgAble.setBounds(0, 0, imgAble.getIntrinsicWidth(),
                            imgAble.getIntrinsicHeight());
                    if (s.length() <= 0) {
                        imgAble = null;
                    }
                    mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0],
                            mEditView.getCompoundDrawables()[1], imgAble,
                            mEditView.getCompoundDrawables()[3]);
                }
                if (mEditView.getId() == R.id.schedule_detail_send_back_job_edtContent && mTextViewCount != null) {
                    mTextViewCount.setText(s.length() + "/" + getResources().getInteger(R.integer.fragment_dialog_send_back_job_edtReason_MaxLen));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    /**
     * Runs on the UI thread. It marks updJobStatus as pending and creates a new task for each
     * send, without the task's own progress dialog, so this screen's loading animation is the only
     * indicator.
     */
    private void updJobStatusAction(final ParamUpdJobStatus aParamUpdJobStatus, final boolean blnShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (blnShowLoad) {
                    //顯示讀取動畫
                    showLoading(schedule_detail_send_back_job.this, LoadingMessage.msgProcessWaiting, false, null);
                }

                nowApiJobStatus = NowApiJobStatus.updJobStatus;
                updJobStatusTask = appAsyncTask.createUpdJobStatusTask(AppAsyncTask.emProcessDialogType.none);

                updJobStatusTask.execute(aParamUpdJobStatus);
            }
        });
    }

    /**
     * On a LoadServerData broadcast for emProcStatus, re-checks whether the process status row
     * should show and closes the loading animation that setView opened.
     */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver");
            if ("LoadServerData".equals(action)) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BC_LoadServerData");

                if (intent.hasExtra("EXTRA_LSD_KEY")) {
                    // The extra is read back as the emLoadServerData value it was put in as.
                    emLoadServerData ed = (emLoadServerData) intent.getExtras().get("EXTRA_LSD_KEY");

                    if (ed == emLoadServerData.emProcStatus) {
                        if (haveProcessCode()) {
                            rlProcStatus.setVisibility(View.VISIBLE);
                        } else {
                            rlProcStatus.setVisibility(View.GONE);
                        }
                        closeLoading();
                    }
                }
            }
        }
    };

    /**
     * True when proc_status base codes exist, a current status is known, or the permission
     * requires one.
     */
    private boolean haveProcessCode()
    {
        boolean rtn = AppUtility.baseDBHelper.hasBaseCode(ItemAppBaseCode.BaseCodeType.proc_status);
        if(nowItemListData != null || isProcStatusRequied)
        {
            rtn = true;
        }
        return rtn;
    }

    /**
     * Sorts the list in place by create_dttm in descending string order and returns the same list.
     * For example, "B" sorts before "A". A null or equal value on either side counts as equal, so
     * that pair keeps its order.
     */
    private List<ItemTraceNote> sortTraceNote(List<ItemTraceNote> lstTraceNote) {
        Collections.sort(lstTraceNote, new Comparator<ItemTraceNote>() {
            public int compare(ItemTraceNote obj1, ItemTraceNote obj2) {
                String createdttm1 = obj1.getCreate_dttm();
                String createdttm2 = obj2.getCreate_dttm();
                int flag = 0;
                if (createdttm1 != null && createdttm2 != null && !createdttm2.equals(createdttm1))
                    flag = createdttm2.compareTo(createdttm1);
                return flag;
            }
        });
        return lstTraceNote;
    }
}
