package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.nfc.NfcUtility;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.json.JSONException;

public class schedule_detail extends AppBaseActivity implements AttendHelper.AttendCallback{

    public final static String TAG = "schedule_detail";
    private AppMain appMain;
    private Context mContext;
    private Intent intent;
    private Bundle bundle;
    private ItemJobsInfo itemJobsInfo;

    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();

    private AppAsyncTask.GetJobRequiredFlowFormListTask getJobRequiredFlowFormListTask;
    private Thread mThread_Action;

    public enum NowJobAssignStatus {
        resetJobsInfo,                 // 首次取得工作單資料
        getJobAddAssignList,           // 取得可新增派工列表
        getJobDelAssignList,           // 取得可取消派工列表
        getImage,                      // 取得圖片網址
        getFormDataListByJob,          // 取得表單定義
        getFormDataByReplyID,          // 取得表單資料
        cancelJob,                     // 停止服務
        app_ConflictConfirm,
        upd_JobCust,
        getFlowDataDetail,
        getJobRequiredFlowFormList,
        getJobTemplateTask,
        copyTask,
        none,                        // 無
    }
     private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    private AppAsyncTask.CancelJobTask cancelJobTask;
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;

    private AppAsyncTask.GetAttachFileTask getAttachFileTask;      // 取得附件
    private String gstrDownLoad_FileName = "";                     // 下載檔名
    private AttachmentFileStore imageFileUtility;
    private int intImageHeightPixel = 0;                           // 圖片高度
    private String strJOBSN = "";
    private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;


    private boolean isPiJob = false;
    private NfcUtility nfcUtility;


    /**
     * Messages from the NFC reader: 100 init error, 2 timeout and 102 NFC off offer skip or
     * cancel; 101 only shows a toast; 0 and 1 close the reader.
     */
    private Handler mNFCHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            Bundle data = msg.getData();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC] msg.what="+msg.what);
            switch (msg.what){
                case 100:
                    // 無NFC晶片或初始錯誤
                    String strInitErrorMsg = "";
                    // When the reader gives no message, the default init error text is shown.
                    if(data.containsKey("BUNDLE_NFC_MESSAGE")) {
                        strInitErrorMsg = data.getString("BUNDLE_NFC_MESSAGE");
                    }
                    if(isEmptyString(strInitErrorMsg))
                        strInitErrorMsg = getResources().getString(R.string.nfc_msg_init_error);
                    show_NFC_Dialog_skip_or_cancel(strInitErrorMsg);
                    break;
                case 2:
                    // 逾時無任何結果
                    show_NFC_Dialog_skip_or_cancel(getResources().getString(R.string.nfc_timeout));
                    break;
                case 101:
                    // 此設備不支援NFC
                    showToast("" + getResources().getString(R.string.nfc_msg_not_support), 80);
                    break;
                case 102:
                    // 尚未開啟NFC
                    show_NFC_Dialog_skip_or_cancel(getResources().getString(R.string.nfc_msg_open_nfc));
                    break;
                case 0:
                    nfcUtility.sendStatus(1);
                    closeNFC();
                    break;
                case 1:
                    nfcUtility.dismissDialog();
                    closeNFC();
                    break;
            }
        }
    };

    private void LaunchEquipDetailInfoTask(final String strEquCode,
                                           final String strCustCode) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strEquCode: "+strEquCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strCustCode: "+strCustCode);
        // Loading is shown here and cleared from the worker thread through runOnUiThread before
        // the detail lookup runs.
        showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
        //-----------------------------------------------------

        class getEquipDetailInfo implements Runnable {
            String strEquCode;
            String strCustCode;

            getEquipDetailInfo(String strEquCode,String strCustCode) {
                this.strEquCode = strEquCode;
                this.strCustCode = strCustCode;
            }

            @Override
            public void run() {
                // Runs on a background thread
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        clearAllLoading();
                    }
                });

                // This call runs on the worker thread, not the UI thread.
                launchEquipDetailInfoDetail(strEquCode, strCustCode);
            }
        }

        Runnable ok = new getEquipDetailInfo(strEquCode,strCustCode);
        new Thread(ok).start();
    }

    // 提醒派工表單已被刪除
    private void RemindRMAssignForm() {
        if(itemJobsInfo != null) {
            // Form ids are gathered from both job_forms and the flow forms, so duplicates can
            // occur; they only cost an extra lookup. A JSON entry that cannot be read is skipped.
            List<String> lstFormId = new ArrayList<>();
            if(itemJobsInfo.getJob_forms() != null) {
                for (int i = 0; i < itemJobsInfo.getJob_forms().length(); i++) {
                    try {
                        lstFormId.add(itemJobsInfo.getJob_forms().getString(i));
                    } catch (JSONException e) {
                    }
                }
            }

            if(itemJobsInfo.getLstItemFlowforms() != null) {
                for (int i = 0; i < itemJobsInfo.getLstItemFlowforms().size(); i++) {
                    ItemFlowforms itemFlowforms = itemJobsInfo.getLstItemFlowforms().get(i);
                    lstFormId.add(itemFlowforms.getForm_id());
                }
            }

            // With no form ids, nothing is checked and no warning is shown.
            if(!lstFormId.isEmpty()) {
                boolean isExist = false;
                // One form of the job found by hasFormInJob is enough to raise the warning, so the
                // loop stops at the first hit.
                for (String strFormId : lstFormId) {
                    if(AppUtility.baseDBHelper.hasFormInJob(strJOBSN,strFormId)) {
                        isExist = true;
                        break;
                    }
                }
                // 隨便有一張指被刪除
                if(isExist && isSameContext(mContext)) {
                    ((Activity)mContext).setResult(131);

                    alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                        @Override
                        public void DialogClose(boolean isForwardOnly) {
                            isAlreadyRemineAssignDel = false;
                        }

                        @Override
                        public void DialogConfrom() {
                            isAlreadyRemineAssignDel = false;
                        }
                    });
                    // The flag keeps the warning from stacking when this runs again before the
                    // user closes the first dialog; both dialog callbacks clear it so a later
                    // check can warn again.
                    if(!alertDialogHelper.dialogShowing && !isAlreadyRemineAssignDel) {
                        // 提示部分派工表單已被刪除
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                getResources().getString(R.string.a_part_of_assign_form_already_delete),
                                false,
                                AlertDialogHelper.MessageType.alert);
                        isAlreadyRemineAssignDel = true;
                    }
                }
            }

        }
    }

    private boolean isAlreadyRemineAssignDel = false;
    private void addShowAttList(
            Context context,
            ImageViewListener ivViewListener,
            LinearLayout llContent,
            ItemTraceNoteAtt mItemTraceNoteAtt,
            int intIndex) {
        LinearLayout.LayoutParams paramsParent = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsParent.setMargins(getLength(2), getLength(1), getLength(2), getLength(1));

        LinearLayout.LayoutParams paramsChild = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, intImageHeightPixel);
        paramsChild.setMargins(getLength(1), getLength(1), getLength(1), getLength(1));

        LinearLayout llParent = new LinearLayout(context);
        llParent.setGravity(Gravity.CENTER);
        llParent.setLayoutParams(paramsParent);
        llParent.setPadding(getLength(2), getLength(2), getLength(2), getLength(2));
        llContent.addView(llParent);

        View vChild = LayoutInflater.from(this).inflate(R.layout.schedule_note_img_item, null, false);
        vChild.setLayoutParams(paramsChild);

        llParent.addView(vChild);

        ImageView mImageView = (ImageView)vChild.findViewById(R.id.schedule_note_img_item_imgQueue);
        ImageView ivMsg = (ImageView)vChild.findViewById(R.id.schedule_note_img_item_imgMessage);
        TextView tvOriginal = (TextView)vChild.findViewById(R.id.schedule_note_img_item_tvOriginal);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 記錄原圖文字欄位
        mImageView.setTag(R.id.tag_image_view_original, tvOriginal);

        // 要存放的load image
        ItemLoadImage mItemLoadImage = new ItemLoadImage();
        mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
        mItemLoadImage.setItemAtt(mItemTraceNoteAtt);
        mItemLoadImage.setView(mImageView);

        // 準備圖片
        Drawable mDrawable = null;
        try {

            // Either a non-empty local path or a downloaded flag of "Y" counts as already loaded
            // and goes straight to the small drawable; otherwise a placeholder is shown and the
            // status stays none, so it can be loaded later.
            if(!isEmptyString(mItemTraceNoteAtt.getAtt_path()) || mItemTraceNoteAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                mDrawable = imageFileUtility.getSmallDrawable(mItemTraceNoteAtt.getAtt_path());
                mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
            } else {
                mDrawable = getResources().getDrawable(R.drawable.loadingimg);
                mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
            }

        } catch(OutOfMemoryError e) {
            mDrawable = getResources().getDrawable(R.drawable.loadfail);
            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
        }

        // set id and add img to list
        mImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
        lstItemLoadImage.add(mItemLoadImage);

        mImageView.setImageDrawable(mDrawable);
        // The untagged slot holds the caller's attachment index for the click listener, separate
        // from the load id kept under tag_img_load_id.
        mImageView.setTag(Integer.valueOf(intIndex));
        mImageView.setOnClickListener(ivViewListener);

        if(!isEmptyString(mItemTraceNoteAtt.getAtt_desc())) {
            ivMsg.setVisibility(View.VISIBLE);
        } else {
            ivMsg.setVisibility(View.INVISIBLE);
        }
    }

    private void callCheckToskFinish(){
        // The trace writes every input of the close decision, so a refused close can be traced
        // from the log alone.
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                "R5411_DIAG_CLOSE_GATE job=" + itemJobsInfo.getJob_sn()
                        + " separated=" + isTaskClosedWithSpecifiedFormSeparated()
                        + " checkSpecified=" + isTaskCloseNeedCheckSpecifiedForm()
                        + " allUploaded=" + isAllSpecifiedFormsUploaded()
                        + " status=" + itemJobsInfo.getJob_status_code()
                        + " proc=" + itemJobsInfo.getJob_proc_status_sn() + "/" + itemJobsInfo.getJob_proc_status_desc());

        // When closing with separated specified forms, closing stops while any specified form is
        // still not uploaded. The server flow check is only made when the specified check applies,
        // flow forms exist and a server check is needed; otherwise the local check runs with
        // false.
        if(isTaskClosedWithSpecifiedFormSeparated()){
            if(isTaskCloseNeedCheckSpecifiedForm() && !isAllSpecifiedFormsUploaded()){
                alertDialogHelper.showMessageDialog(
                        getString(R.string.dlg_WarnTitle),
                        getString(R.string.str_error_form_not_uploaded),
                        false,
                        AlertDialogHelper.MessageType.alert);
            }else{
                if(isTaskCloseNeedCheckSpecifiedForm() && (itemJobsInfo.getLstItemFlowforms() != null) && isNeedCheckFlowFormForServer()){
                    // The server check is started with loading shown; its result comes back
                    // through the flow form list task.
                    checkFlowIsFinish(itemJobsInfo.getJob_sn(), true);
                }else{
                    checkPubLinFinish(false);
                }
            }
        }else{
            // Without separation, the server flow check runs whenever flow forms exist and a
            // server check is needed, and otherwise the default local check runs.
            if((itemJobsInfo.getLstItemFlowforms() != null) && isNeedCheckFlowFormForServer()){
                checkFlowIsFinish(itemJobsInfo.getJob_sn(), true);
            }else{
                checkPubLinFinish();
            }
        }
    }

    private boolean callCopyAttachToCache(Context context, final ItemAppFile mItemAppFile, String strFileUri){
        // The copy is only tried when the source file exists; a missing file gives false with no
        // copy.
        if(AttachmentFileStore.fileExists(strFileUri)){
            return imageFileUtility.copyFileToCache(context, mItemAppFile.getFile_id(), mItemAppFile.getFile_name(), strFileUri);
        }
        return false;
    }

    // 單據明細與附件 ======================================================================================================================================================
    private void callDataDetailTask(ParamGetDocDetail paramGetDocDetail) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDataDetailTask");
        String[] mStringURL = new String[1];
        // The request travels as the only element of the task's string array, in the form given by
        // ParamGetDocDetail.convItemToString.
        mStringURL[0] = ParamGetDocDetail.convItemToString(paramGetDocDetail);

        procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);
        procFlowFormDataTask.execute(mStringURL);
    }

    private void callDownloadAttach(ItemAppFile mItemAppFile){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        // The order is the task's input: source URL, file id, then target path in the cache.
        String data[] = { mItemAppFile.getAtt_url(),
                mItemAppFile.getFile_id(),
                AttachmentFileStore.getFilePathInCache(this, mItemAppFile.getFile_id(), mItemAppFile.getFile_name())};

        // The file name is kept here so the result of the download can be shown or saved under it
        // when the task ends.
        gstrDownLoad_FileName = mItemAppFile.getFile_name();

        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(data);
    }

    private void callPhone(final String sPhone) {
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // The dial prompt is only offered when the SIM is ready; otherwise a notice is shown that
        // calling is not possible.
        if (telManager.getSimState() == telManager.SIM_STATE_READY){
            new AlertDialog.Builder(schedule_detail.this)
                    .setTitle(R.string.dlg_Tel_Title)
                    .setMessage(getResources().getString(R.string.dlg_Tel_SureCall) + " (" + sPhone +")")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Taps closer together than the check time are dropped, so a double
                            // tap does not start two dial screens.
                            if(!isClickOverCheckTime(new Date().getTime())) {
                                return;
                            }

                            String formattedPhoneNumber = AppUtility.dataprocess.formatPhoneNumber(sPhone);
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call.
                            Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + formattedPhoneNumber));
                            startActivity(mIntent);
                        }
                    })
                    .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .show()
                    .setCanceledOnTouchOutside(false);
        } else {
            new AlertDialog.Builder(schedule_detail.this)
                    .setTitle(R.string.dlg_Tel_Title)
                    .setMessage(R.string.dlg_Tel_CanNotTel)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .show()
                    .setCanceledOnTouchOutside(false);
        }

    }

    private void callPiReportBack(final ItemJobPiLoc mItemJobPiLoc){
        if (mItemJobPiLoc != null) {
            // The reply time and user on the stop come from the saved login info at the moment of
            // reporting.
            ItemUserInfo mItemUserInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
            mItemJobPiLoc.setPi_loc_reply_dttm(DateTimeUtility.formatDateTime(new Date()));
            mItemJobPiLoc.setPi_loc_reply_user_name(mItemUserInfo.getName());
            mItemJobPiLoc.setPi_loc_reply_user_sn(mItemUserInfo.getUser_sn());

            // A job whose PI info has no form id reports through the note page; one with a form id
            // opens a new PI form page instead.
            if(isEmptyString(itemJobsInfo.getJob_pi_info().getPi_form_id())) {
                callReportBack(mItemJobPiLoc);
            } else {
                callReportBackByForm(mItemJobPiLoc);
            }
        } else {
            showToast(getResources().getString(R.string.schedule_Detail_errmsg_pi_type_error));
        }
    }

    private void callReportBack(final ItemJobPiLoc mItemJobPiLoc){
        showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
        // The activity is started from a worker thread while loading is shown; loading is closed
        // back on the UI thread after the start call.
        mThread_Action = new Thread(){
            public void run(){
                Bundle mBundle = new Bundle();
                Intent mIntent = new Intent();
                // 狀態
                mBundle.putString("BUNDLE_Reply_Type", AppUtility.JobStatusType.StatusP.sCode);
                mBundle.putString("BUNDLE_JobSn", itemJobsInfo.getJob_sn());
                if (mItemJobPiLoc != null) {
                    mBundle.putString("BUNDLE_PILOC", ItemJobPiLoc.convItemToString(mItemJobPiLoc));
                    // Without a stop location, no location and no PI note type are sent, so the
                    // note page handles a plain status reply.
                    mBundle.putSerializable("BUNDLE_NOTE_TYPE", ItemTraceNote.NoteType.JobPI);
                }

                // The next level index is passed so the opened page knows its depth in the
                // activity stack.
                mBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                mIntent.putExtras(mBundle);
                mIntent.setClass(schedule_detail.this, schedule_note.class);
                // Request code 132 marks the return from the note page.
                startActivityForResult(mIntent, 132);

                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        };
        mThread_Action.start();
    }

    private void callReportBackByForm(final ItemJobPiLoc mItemJobPiLoc) {
        showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
        mThread_Action = new Thread(){
            public void run(){
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("BUNDLE_IS_NEW", true);
                mBundle.putString("BUNDLE_FORM_TYPE", report_list.FormType.pi.getCode());
                // Each new PI form gets a fresh random serial number; flow id -1 means the form is
                // not tied to a flow.
                mBundle.putString("BUNDLE_FORMSN", UUID.randomUUID().toString());
                mBundle.putString("BUNDLE_JOBSN", strJOBSN);
                mBundle.putString("BUNDLE_FORMID", itemJobsInfo.getJob_pi_info().getPi_form_id());
                mBundle.putInt("BUNDLE_INT_FLOWID", -1);
                mBundle.putString("BUNDLE_PI_LOC", ItemJobPiLoc.convItemToString(mItemJobPiLoc));
                mIntent.putExtras(mBundle);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.setClass(mContext, report_dynamicpage.class);
                // Request code 131 marks the return from the form page, the same code
                // RemindRMAssignForm sets as its result.
                startActivityForResult(mIntent, 131);

                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        };
        mThread_Action.start();
    }

    private void callReportProcess(){
        if(isPiJob) {
            // A stored value of "N" blocks PI reporting with a quota message before any scan is
            // started.
            if(isStringEqualsIgnoreCase(appMain.getParam(AppUtility.ParamKey.pi_job_can_reportback_save,false), "N")) {
                showToast(getResources().getString(R.string.schedule_Detail_errmsg_pi_quota_not_enough));
                return;
            }

            // The route type decides the scan: NFC or QR code; any other code only shows the type
            // error.
            ScheduleUtility.emPiType mPiType = ScheduleUtility.emPiType.getPiTypebyCode(itemJobsInfo.getJob_pi_info().getPi_route_type());
            switch (mPiType) {
                case NFC:
                    initScanNFC();
                    break;
                case QRCode:
                    showQRcodeScan();
                    break;
                default:
                    showToast(getResources().getString(R.string.schedule_Detail_errmsg_pi_type_error));
                    break;
            }
        } else {
            // A job that is not PI reports back directly without a stop location.
            callReportBack(null);
        }
    }

    private String callSaveFileToSDCardDownload(String strFileID){
        ItemAppFile mSaveFile = getItemAppFile(strFileID);
        ItemAppStatus mStatus = saveFileToSDCardDownload(this,
                AttachmentFileStore.getFilePathInCache(this, strFileID, mSaveFile.getFile_name()),
                mSaveFile.getFile_name(),
                handler_SaveFile);

        if(mStatus != null) {
            // Status "-1" returns the message to the caller, status "0" shows it in a dialog and
            // returns empty; any other status, or none, also returns empty.
            if(mStatus.getStatus().equalsIgnoreCase("-1")) {
                return mStatus.getMsg();
            } else if(mStatus.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), mStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
            }

        }
        return "";
    }

    // ====================================================================================================================================================================
    private void cancelJobAction(final ItemCancelJob aItemCancelJob, final boolean isShowLoad) {
        // The state is set and the task started on the UI thread so this may be called from a
        // worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isShowLoad)
                    showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);

                // nowJobAssignStatus is set before the task starts so the result handler knows
                // this reply is for a cancel.
                nowJobAssignStatus = NowJobAssignStatus.cancelJob;
                cancelJobTask = appAsyncTask.createCancelJobTask(AppAsyncTask.emProcessDialogType.none);
                cancelJobTask.execute(aItemCancelJob);
            }
        });
    }

    private void checkFlowIsFinish(final String sJob_sn, final boolean isShowLoad){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad)
                    showLoading(schedule_detail.this, LoadingMessage.msgQueryWaiting, false, null);

                getJobRequiredFlowFormListTask = appAsyncTask.createGetJobRequiredFlowFormListTask(AppAsyncTask.emProcessDialogType.none);
                getJobRequiredFlowFormListTask.execute(sJob_sn);
            }
        });
    }
}
