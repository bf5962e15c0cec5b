/*
 * Lets the user change one job's content, tags, location and start and end times, then sends those
 * changes to the server. initItem takes the job from the cache stored under TAG, or else from the
 * local database by BUNDLE_SRC_JOB_SN. initData fills the fields and enables only the ones the
 * user's permissions allow. Finish diffs each field through addChange, keeps the JSON in
 * strSendData and runs the update task, whose result reaches the handler. On status "-2" the
 * handler logs in again and, through isWaitReLogin, resends the same data. On success it stores
 * the returned job and closes with that job attached.
 */
package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUpdJobContent;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemGsonJobInfoUpdCheck;
import com.zallalio.servicejdc.app.info.item.ItemGsonSubJobInfoUpd;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.Date;
import java.util.List;

/**
 * Changes the content, tags, location and time of one job (the "change job info" entry of
 * schedule_detail and schedule_manage_detail). Only the fields the user's permissions allow can be
 * edited; the changed ones are sent to the server as a list of ItemGsonSubJobInfoUpd, and the job
 * the server returns replaces the local one. Result 10000 tells the caller to reload the job.
 */
public class ScheduleJobChange extends AppBaseActivity {
    /**
     * Also the cache type key that initItem reads and goBack clears.
     */
    public static final String TAG = "ScheduleJobChange";

    /**
     * The job fields that can be changed; the names are the job's JSON keys.
     */
    public enum ChangeJobInfo {
        /**
         * The constant goes into ItemGsonSubJobInfoUpd.changeJobInfo, and Gson writes an enum by
         * its name, so each name must match the server's key exactly.
         */
        job_content,
        job_tags,
        job_location,
        job_dttm_start,
        job_dttm_end
    }

    private AppMain appMain;
    private Context mContext;
    private Bundle bundle;
    private AlertDialogHelper alertDialogHelper;
    private AppAsyncTask appAsyncTask;
    /**
     * Kept so onDestroy can cancel it; replaced by a new task on every run, including the resend
     * after re-login.
     */
    private AppAsyncTask.UpdJobInfoTask updJobInfoTask;

    private String strSrcJobSn = "";
    private ItemJobsInfo itemJobsInfo;
    // True when schedule_manage_detail passed the job through the cache; the job is then not in the
    // local database and is not saved there.
    private boolean isFromManage = false;
    /**
     * Held in a field so the resend after re-login sends exactly the JSON built by sendChange.
     */
    private String strSendData = "";
    /**
     * Set only when the update result asks for re-login; case 10002 then resends instead of just
     * closing the loading view.
     */
    private boolean isWaitReLogin = false;

    private EditText edtContent, edtTags, edtLocation, edtDttmStart, edtDttmEnd;
    private Button btnFinish, btnCancel;

    /**
     * Created without a Looper argument, so it delivers on the thread that builds the activity,
     * which is the one allowed to touch the views.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            BaseBundle baseBundle = msg.getData();
            switch (msg.what) {
                /* 更新工作資訊 結果回傳 */
                case 15620: {
                    boolean blnAsyncStatus = baseBundle.getBoolean("AsyncStatus");
                    String strMsg = baseBundle.getString("AsyncErrMsg");
                    String strData = baseBundle.getString("AsyncData");
                    if (strMsg == null) {
                        strMsg = "";
                    }
                    // Cleared first so a wait left from an earlier attempt cannot carry over to
                    // this result.
                    isWaitReLogin = false;

                    if (blnAsyncStatus) {
                        InfoUpdJobContent infoUpdJobContent = InfoUpdJobContent.convStringToItem(strData);
                        if (infoUpdJobContent == null) {
                            strMsg = getResources().getString(R.string.err_UpdJobContent_default);
                        } else if (isStringEqualsIgnoreCase(infoUpdJobContent.getStatus(), "0")) {
                            // saveChangedJob returns "" when the job was kept, so the error dialog
                            // below is skipped and goBack(true) runs.
                            strMsg = saveChangedJob(infoUpdJobContent.getJob_info());
                        } else if (isStringEqualsIgnoreCase(infoUpdJobContent.getStatus(), "-2")) {
                            // The session ended: log in again, then case 10002 sends the change again.
                            isWaitReLogin = true;
                            reLoginBack(ScheduleJobChange.this, handler);
                        } else {
                            strMsg = isEmptyString(infoUpdJobContent.getMsg())
                                    ? getResources().getString(R.string.err_UpdJobContent_default)
                                    : infoUpdJobContent.getMsg();
                        }
                    } else if (isEmptyString(strMsg)) {
                        strMsg = getResources().getString(R.string.err_UpdJobContent_default);
                    }

                    // While waiting for re-login, the loading view stays up and no dialog appears,
                    // because case 10002 carries the request on.
                    if (!isWaitReLogin) {
                        closeLoading();
                        if (!isEmptyString(strMsg)) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            goBack(true);
                        }
                    }
                }
                break;

                /* MSG_LOAD_ASYNC_RELOGIN_BACK */
                case 10002: {
                    boolean blnAsyncStatus = baseBundle.getBoolean("AsyncStatus");
                    boolean blnIsOtherLogin = false;
                    String strMsg = baseBundle.getString("AsyncErrMsg");
                    String strData = baseBundle.getString("AsyncData");
                    if (strMsg == null) {
                        strMsg = "";
                    }
                    setIsRunReLogin(false);

                    if (blnAsyncStatus) {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (infoLoginApp != null) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                setIsLoginSucc(true);
                            } else {
                                if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                    // Only a "-2" login status sets this flag for startLogin;
                                    // every other failed status just supplies the message.
                                    blnIsOtherLogin = true;
                                }
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }

                    // Any login error sends the user to the login screen and drops the pending
                    // change.
                    if (!isEmptyString(strMsg)) {
                        isWaitReLogin = false;
                        closeLoading();
                        startLogin(ScheduleJobChange.this, strMsg, blnIsOtherLogin, strData);
                    } else if (isWaitReLogin) {
                        // The retry uses the same job sn and strSendData; the loading view shown
                        // by sendChange is still open.
                        runUpdJobInfoTask();
                    } else {
                        // A login this screen did not wait for only closes the loading view.
                        closeLoading();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    private final View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            int viewId = v.getId();
            // The head bar's left button and Cancel both leave without setting a result.
            if (viewId == R.id.include_head_bar_rlLeft || viewId == R.id.schedule_job_change_btnCancel) {
                goBack(false);
            } else if (viewId == R.id.schedule_job_change_btnFinish) {
                sendChange();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_job_change);

        appMain = (AppMain) getApplicationContext();
        mContext = this;
        bundle = getIntent().getExtras();
        alertDialogHelper = new AlertDialogHelper(this);
        appAsyncTask = new AppAsyncTask(this, handler);

        initHeadBar(objectClickListener, R.string.change_job_info, true, false);
        initItem();
        setView();
        // Runs last because it needs both the job from initItem and the views from setView.
        initData();
    }

    @Override
    public void onDestroy() {
        if (updJobInfoTask != null) {
            updJobInfoTask.cancel(true);
        }
        clearAllLoading();
        super.onDestroy();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack(false);
        return true;
    }

    private void initItem() {
        // This sn may be empty; it is filled in from the cached job further down.
        if (bundle != null && bundle.containsKey("BUNDLE_SRC_JOB_SN")) {
            strSrcJobSn = bundle.getString("BUNDLE_SRC_JOB_SN");
        }
        // schedule_manage_detail stores the job it shows under this screen's tag at level 0.
        List<ItemAppTransation> lstTrans = appMain.getCacheDataByType(TAG, false, 0);
        if (lstTrans != null) {
            for (ItemAppTransation item : lstTrans) {
                // If several items match, the last one that parses wins; isFromManage is true only
                // when that parse gave a job.
                if (item.getTid().equalsIgnoreCase("BUNDLE_P_ITEMJOBSINFO")) {
                    itemJobsInfo = ItemJobsInfo.convStringToItem(item.getTdata());
                    isFromManage = itemJobsInfo != null;
                }
            }
        }
        // The database is searched only when the cache gave no job and an sn is known.
        if (itemJobsInfo == null && !isEmptyString(strSrcJobSn)) {
            itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(strSrcJobSn);
        }
        // When only the cache gave the job, its sn is taken so the update task has a job to
        // address.
        if (itemJobsInfo != null && isEmptyString(strSrcJobSn)) {
            strSrcJobSn = itemJobsInfo.getJob_sn();
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.strSrcJobSn=" + strSrcJobSn + ", isFromManage=" + isFromManage);
    }

    private void setView() {
        edtContent = findViewById(R.id.schedule_job_change_edtContent);
        edtTags = findViewById(R.id.schedule_job_change_edtTags);
        edtLocation = findViewById(R.id.schedule_job_change_edtLocation);
        edtDttmStart = findViewById(R.id.schedule_job_change_edtDttmStart);
        edtDttmEnd = findViewById(R.id.schedule_job_change_edtDttmEnd);
        btnFinish = findViewById(R.id.schedule_job_change_btnFinish);
        btnCancel = findViewById(R.id.schedule_job_change_btnCancel);
        btnFinish.setOnClickListener(objectClickListener);
        btnCancel.setOnClickListener(objectClickListener);
    }

    private void initData() {
        // Without a job the fields stay empty; Finish then just leaves, through the null check in
        // sendChange.
        if (itemJobsInfo == null) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
            return;
        }
        edtContent.setText(itemJobsInfo.getJob_content());
        edtTags.setText(itemJobsInfo.getJob_tags());
        edtLocation.setText(itemJobsInfo.getJob_location());
        edtDttmStart.setText(itemJobsInfo.getJob_dttm_start());
        edtDttmEnd.setText(itemJobsInfo.getJob_dttm_end());

        // Disabled fields can never be sent, because addChange skips any field that is not
        // enabled.
        edtContent.setEnabled(isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_content));
        edtTags.setEnabled(isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_tag));
        edtLocation.setEnabled(isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_location));
        // One permission covers both times, so they are always enabled or disabled together.
        boolean canModifyDttm = isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_dttm);
        edtDttmStart.setEnabled(canModifyDttm);
        edtDttmEnd.setEnabled(canModifyDttm);
    }

    /**
     * Adds the field to the list when it is editable and its text differs from the job's value.
     */
    private void addChange(ItemGsonJobInfoUpdCheck check, ChangeJobInfo changeJobInfo, EditText edt, String oldValue) {
        String newValue = edt.getText().toString();
        // A null job value counts as "", so an empty field over a null value is no change.
        // Example: content "A" edited to "B" adds (job_content, "B"), while text left at "A" adds
        // nothing; added spaces do count as a change.
        if (edt.isEnabled() && !newValue.equals(oldValue == null ? "" : oldValue)) {
            ItemGsonSubJobInfoUpd upd = new ItemGsonSubJobInfoUpd();
            upd.changeJobInfo = changeJobInfo;
            upd.changeVal = newValue;
            check.jobInfoUpd.add(upd);
        }
    }

    private void sendChange() {
        hideSoftInputWindow();
        if (itemJobsInfo == null) {
            goBack(false);
            return;
        }
        ItemGsonJobInfoUpdCheck check = new ItemGsonJobInfoUpdCheck();
        addChange(check, ChangeJobInfo.job_content, edtContent, itemJobsInfo.getJob_content());
        addChange(check, ChangeJobInfo.job_tags, edtTags, itemJobsInfo.getJob_tags());
        addChange(check, ChangeJobInfo.job_location, edtLocation, itemJobsInfo.getJob_location());
        addChange(check, ChangeJobInfo.job_dttm_start, edtDttmStart, itemJobsInfo.getJob_dttm_start());
        addChange(check, ChangeJobInfo.job_dttm_end, edtDttmEnd, itemJobsInfo.getJob_dttm_end());

        // Nothing changed: there is nothing to send.
        if (check.jobInfoUpd.isEmpty()) {
            goBack(false);
            return;
        }
        // Only the list is serialized, not the wrapper: a JSON array with one element per changed
        // field.
        strSendData = new Gson().toJson(check.jobInfoUpd);
        // The handler closes this loading view, except while a re-login is pending.
        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
        runUpdJobInfoTask();
    }

    private void runUpdJobInfoTask() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runUpdJobInfoTask.data=" + strSendData);
        updJobInfoTask = appAsyncTask.createUpdJobInfoTask(AppAsyncTask.emProcessDialogType.none);
        // The task takes the job sn first and the JSON second.
        updJobInfoTask.execute(strSrcJobSn, strSendData);
    }

    /**
     * Keeps the job the server returned. Returns an error text, or "" when it was kept.
     */
    private String saveChangedJob(ItemJobsInfo jobInfo) {
        // A result without a job counts as success, and the job shown on screen is returned
        // unchanged.
        if (jobInfo == null) {
            return "";
        }
        // A job from schedule_manage_detail is not saved locally, given alarms or broadcast; it is
        // only handed back to the caller.
        if (!isFromManage) {
            String strJobsSave = appMain.getParam(AppUtility.ParamKey.schedule_list_jobs_savep, true);
            // If the save fails, the error text is returned and itemJobsInfo keeps the old job.
            if (!AppUtility.baseDBHelper.saveJobsInfo(jobInfo, strJobsSave)) {
                return getResources().getString(R.string.err_UpdJobContent_default);
            }
            // Alarms are updated only after the database save has succeeded.
            AppUtility.alarmUtility.updateJobAlarmDbOnly(jobInfo);
            AppUtility.alarmUtility.refreshAlarm();

            Intent intent = new Intent("JobDataRefresh");
            // The extra is the job sn followed by AppConfig.strDOT.
            intent.putExtra("EXTRA_JOBSN", jobInfo.getJob_sn() + AppConfig.strDOT);
            AppBroadcast.sendAppBroadcast(mContext, intent);
        }
        itemJobsInfo = jobInfo;
        return "";
    }

    private void goBack(boolean isChanged) {
        hideSoftInputWindow();
        // Cleared on every exit so a later open does not pick up this job from the cache.
        appMain.removeCacheDataByType(TAG, false, 0);
        if (isChanged) {
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_P_ITEM_JOBS_INFO", ItemJobsInfo.convItemToString(itemJobsInfo));
            // Only a successful change sets a result; any other exit finishes without one, so the
            // caller gets RESULT_CANCELED.
            setResult(10000, intent);
        }
        finish();
    }
}
