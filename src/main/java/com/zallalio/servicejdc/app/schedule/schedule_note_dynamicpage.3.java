package com.zallalio.servicejdc.app.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

/**
 * Activity for a schedule note form with attachment open, save and preview actions; it also reacts
 * to broadcasts that refresh or delete the current job.
 */
public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;
    private Context mContext;
    private String strJobSN;
    private Intent intent;
    private ItemJobForm itemJobForm;
    private Dialog alertdig;
    private AlertDialogHelper alertDialogHelper;
    private ProgressDialogHelper rateDialog;
    private ItemAppFile gItemAppFile = null;
    private Thread mThread_AttachFile;

    /**
     * Constants name the API or sync step in progress; showData receives their name() as a string,
     * so renaming a constant changes the value passed.
     */
    public enum NowApiJobStatus{
        get_forms,
        send_forms,
        getFormDataByReplyID,
        get_image,
        syncDB,
        syncDBPermission,
        fillPreImage,
        none
    }

    // 2001: an item was picked in the list dialog, 2004: the dialog was closed
    private Handler handler_AttachFile = new Handler() {
        public void handleMessage(Message msg) {
            // Every message first hides the soft keyboard so it does not stay over the dialog that
            // follows.
            hideSoftInputWindow();
            final Bundle b = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    // Any running attachment thread is stopped before a new one starts, so at most
                    // one open or save task runs at a time.
                    stopThread(mThread_AttachFile);
                    mThread_AttachFile = new Thread() {
                        public void run() {
                            String errMsg = "";
                            ItemListData data = ItemListData.convStringToItem(b.getString("data"));
                            String fileId = data.getShowData();
                            // Key "0" opens the picked file and key "1" saves it to the download
                            // folder; any other key does nothing and shows no error.
                            switch (data.getKey()) {
                                case "0":
                                    if (gItemAppFile != null) {
                                        // The picked item must refer to the same file id as
                                        // gItemAppFile, or the open is refused with an error.
                                        if (isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), fileId)) {
                                            // The name is lower-cased so the extension is matched
                                            // the same way regardless of case.
                                            AppUtility.emFileType fileType = getFileType(gItemAppFile.getFile_name().toLowerCase());
                                            // Generic application files need a further choice of
                                            // media type, which arrives through handler_MediaType,
                                            // so no error is set on this path.
                                            if (fileType == AppUtility.emFileType.FT_application) {
                                                showMediaTypeSelect(schedule_note_dynamicpage.this, gItemAppFile);
                                            } else {
                                                errMsg = openAttachFile(schedule_note_dynamicpage.this, gItemAppFile, fileType.getType());
                                            }
                                        } else {
                                            errMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                                        }
                                    } else {
                                        errMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                                    }
                                    break;
                                case "1":
                                    errMsg = callSaveFileToSDCardDownload(gItemAppFile);
                                    break;
                            }
                            // An empty errMsg means success, and only a non-empty one shows a
                            // dialog.
                            if (!isEmptyString(errMsg)) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false,
                                        AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    mThread_AttachFile.start();
                    break;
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

    private Handler handler_MediaType = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle b = msg.getData();
            String errMsg = "";
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    ItemListData data = ItemListData.convStringToItem(b.getString("data"));
                    String fileId = data.getShowData();
                    // The selection is checked against the current file id again, because
                    // gItemAppFile may have changed or been cleared while the media-type dialog
                    // was open.
                    if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), fileId)) {
                        AppUtility.emMediaType mediaType = AppUtility.emMediaType
                                .getMediaTypeByCode(data.getKey());
                        errMsg = openAttachFile(schedule_note_dynamicpage.this, gItemAppFile, mediaType.getTypeCode());
                    } else {
                        errMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                    }
                    if (!isEmptyString(errMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false,
                                AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    // Closing the media-type dialog drops the pending file, so a late pick for it
                    // fails the id check.
                    gItemAppFile = null;
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // progress dialog of saving a file: 70101 open, 70102 close, 70103 update, 70104 close with a possible error
    private Handler handler_SaveFile = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            int rate = 0;
            Bundle b = msg.getData();
            switch (msg.what) {
                case 70101:
                    // The rate stays 0 when the bundle has no rate, so the dialog opens empty.
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        rate = b.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        // Open, update and close all use the tag "File_Save_to_SDCard", and they
                        // must match to address the same progress dialog.
                        rateDialog.showProgressDialog("", "File_Save_to_SDCard",
                                getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, rate);
                    }
                    break;
                case 70102:
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        b.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }
                    break;
                case 70103:
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        rate = b.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + rate);
                    // The rate is applied only while the dialog is tracking, so updates before it
                    // opens or after it closes are dropped.
                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRate("File_Save_to_SDCard", rate);// 更新當前進度
                    }
                    break;
                case 70104:
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        rate = b.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (b.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = b.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + rate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    // The dialog is closed before any error toast, so the message is not hidden
                    // behind it.
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                    break;
            }
        }
    };

    private Handler handler_preview_Dialog = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle myBundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    ItemListData data = ItemListData.convStringToItem(myBundle.getString("data"));
                    // An item that cannot be parsed is ignored, and the dialog stays dismissed
                    // with no preview.
                    if (data != null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_preview_Dialog.itemListData.getKey()=" + data.getKey());
                        // Key "1" shows the PDF preview, and any other key shows the normal
                        // preview.
                        if (isStringEqualsIgnoreCase(data.getKey(), "1")) {
                            showPDFPreViewByPattern();
                        } else {
                            showPreView();
                        }
                    }
                    break;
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

    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "mReflushReceiver.getAction = " + intent.getAction());
            // A permission change only reloads data for the syncDBPermission step and skips the
            // job checks below.
            if ("ExtendDataPermission".equals(intent.getAction())) {
                showData(NowApiJobStatus.syncDBPermission.name());
                return;
            }
            if ("JobDataRefresh".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BC_JobDataRefresh");
                if (intent.hasExtra("EXTRA_DEL_JOBSN")) {
                    Bundle bundle = intent.getExtras();
                    String sJobSn = bundle.getString("EXTRA_DEL_JOBSN");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.sJobSn=" + sJobSn);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_sn()=" + strJobSN);
                    // The serial is wrapped in separators so only a whole entry in the
                    // separator-joined list matches, not part of a longer serial.
                    if (sJobSn.contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT)) {
                        // The deletion alert and result code 6 apply only when the guard allows it
                        // and this screen is the current context; a matching deletion still
                        // returns early either way.
                        if (ScheduleFlowGuard.shouldCheckContext(mContext, itemJobForm.getJob_sn()) && isSameContext(mContext)) {
                            ((Activity) mContext).setResult(6);
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    getResources().getString(R.string.schedule_Detail_msg_assigned_del),true, AlertDialogHelper.MessageType.alert);
                        }
                        return;
                    }
                }
                if (intent.hasExtra("EXTRA_JOBSN")) {
                    final Bundle bundle = intent.getExtras();
                    String jobSn = bundle.getString("EXTRA_JOBSN");
                    // A separator is put in front of the incoming list so its first entry can also
                    // match as a whole entry.
                    if ((AppConfig.strDOT + jobSn).contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT)) {
                        // A refresh for this job acts only when this exact form of the job is
                        // deleted in the local database.
                        if (itemJobForm != null && AppUtility.baseDBHelper.isJobFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id())) {
                            // When this is not the current context, the event is ignored and
                            // nothing is cleared.
                            if (!isSameContext(mContext)) {
                                return;
                            }
                            // Cached form data is cleared before result 131 is set and the warning
                            // is shown.
                            clearCacheFormData();
                            ((Activity) mContext).setResult(131);
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                    getResources().getString(R.string.assign_form_already_delete),true,
                                    AlertDialogHelper.MessageType.alert);
                        }
                    }
                }
            }
        }
    };

}
