package com.zallalio.servicejdc.app.schedule;
import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.equipment.equipment_data_detail;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobStatus;
import com.zallalio.servicejdc.app.qrcode_scan;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONException;

public class schedule_detail extends AppBaseActivity implements AttendHelper.AttendCallback {
    public static final String TAG = schedule_detail.class.getSimpleName();
    private AlertDialogHelper alertDialogHelper;
    private Dialog alertdig_action;
    private AppMain appMain;
    private Bundle bundle;
    private Intent intent;
    private ItemCancelJob itemCancelJob;
    private ItemJobsInfo itemJobsInfo;
    private Context mContext;
    private Thread mThread_Action;
    /** 是否为PI任务, 预设为false **/
    private boolean isPiJob = false;

    /**
     * Builds the cancel-job dialog; results go back through the handler as message 2004 for
     * dismiss and 2006 for confirm, and the dialog can only close through its own buttons.
     */
    public void showCancelDialog(final Handler handler) {
        alertdig_action = new Dialog(this, R.style.mydialog);
        View areaForm = this.getLayoutInflater().inflate(
                R.layout.fragment_dialog_cancel_job, null);
        TextView tvTitle = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_tv_title);
        ImageButton ibExit = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_ib_exit);
        LinearLayout llBtnCancel = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_ll_finish);
        final EditText edtCancelContent = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_edtCancelContent);
        Button btnAction = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_btn_finish);
        Button btnCancel = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_btn_cancel);
        final TextView tvContentCount = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_tvContentCount);
        tvContentCount
                .setText("0/"
                        + this.getResources()
                        .getInteger(
                                R.integer.fragment_dialog_cancel_job_edtCancelContent_MaxLen));
        // A fresh ItemCancelJob is built on every call, so a reason typed in an earlier dialog is
        // never reused.
        itemCancelJob = new ItemCancelJob();
        if (itemJobsInfo != null) {
            itemCancelJob.setJob_sn(itemJobsInfo.getJob_sn());
            itemCancelJob.setReason("");
            ibExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View parentView) {
                    hideSoftInputWindow(schedule_detail.this, parentView);
                    Message msg = new Message();
                    msg.what = 2004;
                    handler.sendMessage(msg);
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View parentView) {
                    hideSoftInputWindow(schedule_detail.this, parentView);
                    Message msg = new Message();
                    msg.what = 2004;
                    handler.sendMessage(msg);
                }
            });
            btnAction.setOnClickListener(new View.OnClickListener() {
                public void onClick(View parentView) {
                    hideSoftInputWindow(schedule_detail.this, parentView);
                    String strCancelContent = edtCancelContent.getText()
                            .toString();
                    // A reason of only whitespace counts as empty and keeps the dialog open; the
                    // untrimmed text is what gets stored.
                    if (strCancelContent.trim().equalsIgnoreCase("")) {
                        // 请填写取消原因
                        showToast(
                                getResources()
                                        .getString(
                                                R.string.schedule_Detail_msg_cancel_content_empty),
                                Gravity.BOTTOM);
                        return;
                    }
                    itemCancelJob.setReason(strCancelContent);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // The confirm message carries the cancel request as a serialized string under
                    // BUNDLE_CANCEL_JOB_DATA, which the 2006 handler must read back.
                    bundle.putString("BUNDLE_CANCEL_JOB_DATA",
                            ItemCancelJob.convItemToString(itemCancelJob));
                    msg.setData(bundle);
                    msg.what = 2006;
                    handler.sendMessage(msg);
                }
            });
            edtCancelContent.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s,
                                          int start, int before, int count) {
                }
                public void afterTextChanged(Editable s) {
                    // Counter shows current length over the configured maximum, e.g. "12/200" when
                    // the maximum resource is 200.
                    tvContentCount
                            .setText(s.length()
                                    + "/"
                                    + getResources()
                                    .getInteger(
                                            R.integer.fragment_dialog_cancel_job_edtCancelContent_MaxLen));
                }
            });
            alertdig_action.setContentView(areaForm);
            // Neither outside touches nor the back key close the dialog, so the 2004 path is the
            // only way out.
            alertdig_action.setCanceledOnTouchOutside(false);
            alertdig_action.setCancelable(false);
            alertdig_action.show();
        } else {
            showToast(this.getResources().getString(
                    R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);
        }
    }
    /**
     * Opens the job message note page; itemJobsInfo must be non-null here, because the worker
     * thread reads it without a check.
     */
    public void showJobMsgDialog() {
        showLoading(this, LoadingMessage.msgLoadWaiting, false, null);
        mThread_Action = new Thread() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("BUNDLE_JobSn", itemJobsInfo.getJob_sn());
                bundle.putSerializable("BUNDLE_NOTE_TYPE", ItemTraceNote.NoteType.JobMsg);
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(schedule_detail.this,
                        schedule_note.class);
                // The activity is launched from the worker thread; the loading dialog is closed
                // back on the UI thread afterwards.
                mGetResult.launch(intent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        };
        mThread_Action.start();
    }
    /**
     * Scanning starts only once camera permission is granted; otherwise permission is requested
     * with code 7003 and the scan must be retried from the permission result.
     */
    @Override
    protected void showQRcodeScan() {
        try {
            List<String> needPermissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            } else {
                needPermissions.add(Manifest.permission.CAMERA);
            }

            if (!needPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        needPermissions.toArray(new String[needPermissions.size()]),
                        7003);
                return;
            }

            IntentIntegrator qrCodeIntentIntegrator = new IntentIntegrator(this);
            // Orientation is left unlocked and the app's own scanner activity is used; its result
            // comes back with request code 131.
            qrCodeIntentIntegrator.setOrientationLocked(false);
            qrCodeIntentIntegrator.setCaptureActivity(qrcode_scan.class);
            qrCodeIntentIntegrator.addExtra("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            qrCodeIntentIntegrator.setRequestCode(131);
            qrCodeIntentIntegrator.initiateScan();
        } catch (ActivityNotFoundException anfe) {
            showToast(this.getResources().getString(
                    R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }
    //重開工單
    public void showReNewJob(String sSrcJobSn,
                              List<ItemTemplateObject> itemTemplateObjects,
                              String custom_sla) {
        String strNowDate =  DateTimeUtility.formatDate(new Date());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_DEF_DATE", strNowDate);
        if(this.isPiJob){
            bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.PI.getCode());
        }else{
            // itemJobsInfo is read without a null check here, so for non-PI jobs it must already
            // be loaded.
            if(!isEmptyString(itemJobsInfo.getEqu_code())){
                bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.EQU.getCode());
            }else{
                bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.JOB.getCode());
            }
        }
        bundle.putString("BUNDLE_SRC_JOB_SN", sSrcJobSn);
        bundle.putString("BUNDLE_Custom_SLA", custom_sla);
        bundle.putString("BUNDLE_TEMPLATE_DATA",
                ItemTemplateObject.convListToString(itemTemplateObjects));
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing job-add activity in the task and finishes the
        // activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mContext, schedule_jobadd.class);
        startActivityForResult(intent, 131);
    }
    //退件
    public void showSendBackJobDialog() {
        // Returning a job sets its status to code P while keeping its current processing status,
        // and the result comes back with request code 400.
        ParamUpdJobStatus OParamUpdJobStatus = new ParamUpdJobStatus();
        if (itemJobsInfo != null) {
            OParamUpdJobStatus.setJob_sn(itemJobsInfo.getJob_sn());
            OParamUpdJobStatus
                    .setJob_status(ItemJobsInfo.JobStatusCode.P.getCode());
            OParamUpdJobStatus.setJob_proc_status_sn(itemJobsInfo
                    .getJob_proc_status_sn());
            OParamUpdJobStatus.setJob_proc_status_desc(itemJobsInfo
                    .getJob_proc_status_desc());
            // The description is replaced with the locally stored base-code name when a key
            // matches, case-insensitively; with no match, a null list or an empty key, the job's
            // own description stays.
            List<ItemAppBaseCode> listDBProcStatus = AppUtility.baseDBHelper
                    .getBaseCodeList(ItemAppBaseCode.BaseCodeType.proc_status);
            if (listDBProcStatus != null
                    && !isEmptyString(OParamUpdJobStatus
                    .getJob_proc_status_sn())) {
                for (int i = 0; i < listDBProcStatus.size(); i++) {
                    if (OParamUpdJobStatus
                            .getJob_proc_status_sn()
                            .equalsIgnoreCase(
                                    listDBProcStatus.get(i)
                                            .getCode_key())) {
                        OParamUpdJobStatus
                                .setJob_proc_status_desc(listDBProcStatus
                                        .get(i).getCode_name());
                        break;
                    }
                }
            }
            // The caller's TAG is sent along so the target page knows which activity started it.
            OParamUpdJobStatus.setApp_call_activity(TAG);
            showLoading(this, LoadingMessage.msgProcessWaiting,
                    false, null);
            // The parameters are serialized on the UI thread before the worker starts, so the
            // thread only passes along a string.
            final String sParamData = ParamUpdJobStatus
                    .convItemToString(OParamUpdJobStatus);
            mThread_Action = new Thread() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putString("BUNDLE_P_PARAM_UPD_JOB_STATUS",
                            sParamData);
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    intent.putExtras(bundle);
                    intent.setClass(schedule_detail.this,
                            schedule_detail_send_back_job.class);
                    startActivityForResult(intent,
                            400);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                        }
                    });
                }
            };
            mThread_Action.start();
        } else {
            showToast(this.getResources().getString(
                    R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);
        }
    }
    //異動案件處理狀態
    public void showUpdateJobProcStatusPage() {
        ParamUpdJobStatus OParamUpdJobStatus = new ParamUpdJobStatus();
        if (itemJobsInfo != null) {
            OParamUpdJobStatus.setJob_sn(itemJobsInfo.getJob_sn());
            OParamUpdJobStatus.setJob_proc_status_sn(itemJobsInfo
                    .getJob_proc_status_sn());
            OParamUpdJobStatus.setJob_proc_status_desc(itemJobsInfo
                    .getJob_proc_status_desc());
            List<ItemAppBaseCode> listDBProcStatus = AppUtility.baseDBHelper
                    .getBaseCodeList(ItemAppBaseCode.BaseCodeType.proc_status);
            if (listDBProcStatus != null
                    && !isEmptyString(OParamUpdJobStatus
                    .getJob_proc_status_sn())) {
                for (int i = 0; i < listDBProcStatus.size(); i++) {
                    if (OParamUpdJobStatus
                            .getJob_proc_status_sn()
                            .equalsIgnoreCase(
                                    listDBProcStatus.get(i)
                                            .getCode_key())) {
                        OParamUpdJobStatus
                                .setJob_proc_status_desc(listDBProcStatus
                                        .get(i).getCode_name());
                        break;
                    }
                }
            }
            OParamUpdJobStatus.setApp_call_activity(TAG);
            showLoading(this, LoadingMessage.msgProcessWaiting,
                    false, null);
            final String sParamData = ParamUpdJobStatus
                    .convItemToString(OParamUpdJobStatus);
            mThread_Action = new Thread() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putString("BUNDLE_P_PARAM_UPD_JOB_STATUS",
                            sParamData);
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    intent.putExtras(bundle);
                    intent.setClass(schedule_detail.this,
                            schedule_detail_upd_job_proc_status.class);
                    startActivityForResult(
                            intent,
                            401);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                        }
                    });
                }
            };
            mThread_Action.start();
        } else {
            showToast(this.getResources().getString(
                    R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);
        }
    }

    /**
     * Finishing is refused while any PubLink form is still uncreated; otherwise the heavy work
     * runs off the UI thread behind a loading dialog.
     */
    private void checkPubLinFinish(final boolean isIncludeJobForms) {
        // 要檢查PubLink表單, 是否有沒有新增的
        if(itemJobsInfo != null) {
            // Forms not yet created = total minus filled minus unfilled, e.g. 5 - 2 - 1 = 2 blocks
            // finishing; zero or a negative result lets the finish flow proceed.
            int iFormUnCreate = itemJobsInfo.getPublinkform_count()
                    - itemJobsInfo.getPublinkform_filled_count()
                    - itemJobsInfo.getPublinkform_unfilled_count();
            if(iFormUnCreate > 0){
                String sUnFinMsg = this.getResources().getString(R.string.schedule_Detail_form_publink_uncreate_msg,
                        String.valueOf(iFormUnCreate));
                alertDialogHelper.showMessageDialog(getString(R.string.dlg_WarnTitle),
                        sUnFinMsg, false, AlertDialogHelper.MessageType.alert);
            }else{
                showLoading(this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                mThread_Action = new Thread() {
                    @Override
                    public void run() {
                        jobTaskFinish(isIncludeJobForms);
                    }
                };
                mThread_Action.start();
            }
        } else {
            showToast(this.getResources().getString(R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);

        }
    }

    /**
     * Runs on a worker thread started by checkPubLinFinish; only the first job form (index 0) is
     * previewed, and a JSONException leaves the preview inputs null while isValidJobForm stays
     * true.
     */
    private void jobTaskFinish(final boolean isIncludeJobForms){
        boolean isValidJobForm = false;
        List<ItemFormAttach> listJobFormAttachData = null;
        ItemDynamicForm itemDynamicForm = null;
        ItemJobForm itemJobForm = null;
        Intent intPreviewIntent = null;
        Bundle bundle = null;
        if(isIncludeJobForms
                && itemJobsInfo.getJob_forms() != null){
            intPreviewIntent = new Intent();
            bundle = new Bundle();
            if(itemJobsInfo.getJob_forms().length() > 0){
                isValidJobForm = true;
                try {
                    itemDynamicForm = new ItemDynamicForm();
                    // Both the job form and its definition are looked up by the first form id in
                    // the job's form list.
                    itemJobForm = AppUtility.baseDBHelper.getJobForm(itemJobsInfo.getJob_sn(), itemJobsInfo.getJob_forms().getString(0));
                    itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(itemJobsInfo.getJob_forms().getString(0), true);
                    ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                    itemAppFormKey.setForm_id(itemJobForm.getForm_id());
                    itemAppFormKey.setForm_sn(itemJobForm.getJob_sn());
                    // An empty reply user id is passed along with this job's serial number as both
                    // form and job keys when loading the attachments.
                    itemAppFormKey.setReply_user_id("");
                    itemAppFormKey.setJob_sn(itemJobForm.getJob_sn());
                    listJobFormAttachData = AppUtility.baseDBHelper.getFormAttachList(itemAppFormKey);
                } catch (JSONException e) {

                }
            }

        }
        // The preview page reads its inputs from the AppMain cache keyed by its TAG and level, so
        // stale entries are removed before the new transaction list is saved.
        if(isValidJobForm){
            // 預覽表單
            appMain.removeCacheDataByType(schedule_note_page_preview.TAG, false, iActivityLevelNext);
            List listCacheTransaction = new ArrayList<>();
            listCacheTransaction.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(itemDynamicForm)));
            listCacheTransaction.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(itemJobForm)));
            listCacheTransaction.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(listJobFormAttachData)));
            listCacheTransaction.add(appMain.createTransaction("BUNDLE_Job_forms", itemJobsInfo.getJob_forms().toString()));
            if(itemJobsInfo.getJob_forms_uploaded() != null){
                listCacheTransaction.add(appMain.createTransaction("BUNDLE_Job_forms_Uploaded",
                        ItemJobFormsUploaded.convListToString(itemJobsInfo.getJob_forms_uploaded())));
                // Only the first uploaded entry whose form id matches the previewed form supplies
                // the server reply id; form ids compare case-insensitively.
                for(ItemJobFormsUploaded itemJobFormsUploaded : itemJobsInfo.getJob_forms_uploaded()){
                    if(itemJobFormsUploaded.getForm_id().equalsIgnoreCase(itemJobForm.getForm_id())){
                        listCacheTransaction.add(appMain.createTransaction("BUNDLE_SERVER_REPLY_ID", itemJobFormsUploaded.getForm_reply_id()));
                        break;
                    }
                }
            }
            appMain.saveCacheDataByType(schedule_note_page_preview.TAG,
                    listCacheTransaction, false, iActivityLevelNext);
            bundle.putString("BUNDLE_Reply_Type", "F");
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            intPreviewIntent.putExtras(bundle);
            intPreviewIntent.setClass(this, schedule_note_page_preview.class);
            // Both branches use request code 131, the same code as the QR scan and job re-open
            // flows, so result handling cannot tell them apart by code alone.
            startActivityForResult(intPreviewIntent, 131);
        }else{
            // Without a usable job form, finishing falls back to a plain note page of reply type
            // "F" for this job.
            bundle = new Bundle();
            bundle.putString("BUNDLE_Reply_Type", "F");
            bundle.putString("BUNDLE_JobSn", itemJobsInfo.getJob_sn());
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this, schedule_note.class);
            startActivityForResult(intent, 131);
        }
    }
    /**
     * Opens the offline equipment detail page in customer and equipment query mode; the result
     * returns with request code 8503, and itemJobsInfo must be non-null for the contract code.
     */
    private void launchEquipDetailInfoDetail(String sEquCode, String sCustId, String triggerStatus){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEquipmentInfo");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_EQU_CODE", sEquCode);
        bundle.putString("BUNDLE_CUST_ID", sCustId);
        bundle.putBoolean("BUNDLE_IsOfflineEquInfo", true);
        bundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
        bundle.putBoolean("BUNDLE_IS_EQU_QUERY", true);
        bundle.putString("BUNDLE_TRIGGER_NOW_ACTION_STATUS", triggerStatus);
        bundle.putString("BUNDLE_CONTRACT_CODE", itemJobsInfo.getContract_code());
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(schedule_detail.this, equipment_data_detail.class);
        startActivityForResult(intent, 8503);
    }
}
