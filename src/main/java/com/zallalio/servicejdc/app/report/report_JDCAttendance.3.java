package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility.emFileType;
import com.zallalio.servicejdc.app.utilities.AppUtility.emMediaType;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

// Attachment and save-progress handlers plus the click handling for the header and action buttons.
// Members used below but declared elsewhere in this class:
//   private String callSaveFileToSDCardDownload(ItemAppFile file)
//   private void cancelForm()
//   private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean z, boolean z1, boolean z2)
//   private void chkSignFormStatus()
//   private void clearCacheFormData()
//   private AppUtility.emFileType getFileType(String s)
//   private String getHoursErrMessage()
//   private boolean isHoursZero()
//   private String openAttachFile(Context context, ItemAppFile file, String s)
//   private void setAssignData()
//   private void showData(String s)
//   private void showEixtConfirmMessage()
//   private void showMediaTypeSelect(Context aContext, ItemAppFile file)
//   private void showPreView()
//   private void showSendErrorMessage(ItemAppStatus status)
//   public void showLostPrimaryData()
public class report_JDCAttendance extends AppBaseActivity implements ActivityResultListener {
    public static final String TAG;
    private AlertDialogHelper alertDialogHelper;
    private Dialog alertdig;
    private Bundle bundle;
    private DynamicDataObject dynamicDataObject;
    private Intent intent;
    private boolean isFormCopy;
    private ItemFormData itemFormData;
    private Context mContext;
    private ItemAppStatus mNumberFieldError;
    private String mTableMinRowsError;
    private Thread mThread_AttachFile;
    private ViewPager mViewPager;
    private RateDialog rateDialog;
    private ItemDynamicForm mItemDynamicForm = null;
    private List<ItemFormAttach> lstFormAttach = new ArrayList();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap();
    private ArrayList<String> lstDelFile = new ArrayList();
    private ArrayList<String> lstNewFile = new ArrayList();
    private List<ItemAppFile> lstItemAppFile = new ArrayList();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap();
    private ArrayList<String> lstNewAppFile = new ArrayList();
    private ItemAppFile gItemAppFile = null;
    /**
     * When true, the back button asks for confirmation instead of cancelling the form directly.
     */
    private boolean isDataUpdate = false;
    /**
     * This tracks the API call in flight. none means idle, and send starts the reply-code check
     * only from that state.
     */
    private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;
    public enum ApiJobStatus {
        get_forms,
        send_forms,
        calcLeaveHours,
        calcOTHours,
        checkReplyCodes,
        syncDB,
        syncDBPermission,
        none
    }
    private Handler handler_AttachFile = new Handler() {
        public void handleMessage(Message msg) {
            report_JDCAttendance.this.hideSoftInputWindow();
            final Bundle dataExtra = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (report_JDCAttendance.this.alertdig != null) {
                        report_JDCAttendance.this.alertdig.dismiss();
                    }
                    // Any earlier attachment thread is stopped before a new one starts, so two
                    // open or save jobs never run at once for the same selection.
                    report_JDCAttendance.this.stopThread(report_JDCAttendance.this.mThread_AttachFile);
                    // Opening or saving the file runs on a worker thread, off the handler's
                    // thread. The error dialog below is shown from that thread.
                    report_JDCAttendance.this.mThread_AttachFile = new Thread() {
                        public void run() {
                            String sErrMsg = "";
                            ItemListData itemSelect = ItemListData.convStringToItem(dataExtra.getString("data"));
                            String sShowKey = itemSelect.getShowData();
                            // Key "0" opens the attachment and key "1" saves it to the download
                            // folder. Any other key leaves sErrMsg empty, so nothing is shown.
                            if (itemSelect.getKey().equalsIgnoreCase("0")) {
                                // The open path needs gItemAppFile to still be the file the menu
                                // was built for. Its id must match the row's show data, otherwise
                                // the open error appears instead of opening a different file.
                                if (report_JDCAttendance.this.gItemAppFile == null) {
                                    sErrMsg = report_JDCAttendance.this.getResources().getString(R.string.err_msg_FileAttachOpen);
                                } else if (report_JDCAttendance.this.isStringEqualsIgnoreCase(report_JDCAttendance.this.gItemAppFile.getFile_id(), sShowKey)) {
                                    emFileType mFileType = report_JDCAttendance.this.getFileType(report_JDCAttendance.this.gItemAppFile.getFile_name().toLowerCase());
                                    // Generic application types have no viewer to pick
                                    // automatically, so the user chooses a media type first.
                                    // handler_MediaType then handles that choice, which is why no
                                    // error is set here.
                                    if (mFileType == emFileType.FT_application) {
                                        report_JDCAttendance.this.showMediaTypeSelect(report_JDCAttendance.this.mContext, report_JDCAttendance.this.gItemAppFile);
                                        sErrMsg = "";
                                    } else {
                                        sErrMsg = report_JDCAttendance.this.openAttachFile(report_JDCAttendance.this.mContext, report_JDCAttendance.this.gItemAppFile, mFileType.getType());
                                    }
                                } else {
                                    sErrMsg = report_JDCAttendance.this.getResources().getString(R.string.err_msg_FileAttachOpen);
                                }
                            } else if (itemSelect.getKey().equalsIgnoreCase("1")) {
                                sErrMsg = report_JDCAttendance.this.callSaveFileToSDCardDownload(report_JDCAttendance.this.gItemAppFile);
                            }
                            if (!report_JDCAttendance.this.isEmptyString(sErrMsg)) {
                                report_JDCAttendance.this.alertDialogHelper.showMessageDialog(report_JDCAttendance.this.getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, MessageType.alert);
                            }
                        }
                    };
                    report_JDCAttendance.this.mThread_AttachFile.start();
                    return;
                case 2004:
                    if (report_JDCAttendance.this.alertdig != null) {
                        report_JDCAttendance.this.alertdig.dismiss();
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private Handler handler_MediaType = new Handler() {
        public void handleMessage(Message msg) {
            report_JDCAttendance.this.hideSoftInputWindow();
            String sErrMsg = "";
            Bundle dataExtra = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (report_JDCAttendance.this.alertdig != null) {
                        report_JDCAttendance.this.alertdig.dismiss();
                    }
                    ItemListData itemSelect = ItemListData.convStringToItem(dataExtra.getString("data"));
                    String sShowKey = itemSelect.getShowData();
                    // This is the same guard as the attachment menu: there must be a selected file
                    // and its id must equal the chosen row's show data.
                    if (report_JDCAttendance.this.gItemAppFile == null || !report_JDCAttendance.this.isStringEqualsIgnoreCase(report_JDCAttendance.this.gItemAppFile.getFile_id(), sShowKey)) {
                        sErrMsg = report_JDCAttendance.this.getResources().getString(R.string.err_msg_FileAttachOpen);
                    } else {
                        // The row key is a media type code. It is mapped back to its enum so
                        // openAttachFile gets that type's code.
                        sErrMsg = report_JDCAttendance.this.openAttachFile(report_JDCAttendance.this.mContext, report_JDCAttendance.this.gItemAppFile, emMediaType.getMediaTypeByCode(itemSelect.getKey()).getTypeCode());
                    }
                    if (!report_JDCAttendance.this.isEmptyString(sErrMsg)) {
                        report_JDCAttendance.this.alertDialogHelper.showMessageDialog(report_JDCAttendance.this.getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, MessageType.alert);
                        return;
                    }
                    return;
                case 2004:
                    // Cancelling the media type choice forgets the selected file, so a later stray
                    // selection fails the id check instead of opening it. Cancelling the
                    // attachment menu above keeps gItemAppFile.
                    report_JDCAttendance.this.gItemAppFile = null;
                    if (report_JDCAttendance.this.alertdig != null) {
                        report_JDCAttendance.this.alertdig.dismiss();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private Handler handler_SaveFile = new Handler() {
        public void handleMessage(Message msg) {
            report_JDCAttendance.this.hideSoftInputWindow();
            int intRate = 0;
            Bundle dataExtra = msg.getData();
            switch (msg.what) {
                case 70101:
                    // The rate defaults to 0 when the message carries none. Every progress message
                    // reads it the same way.
                    if (dataExtra.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = dataExtra.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (report_JDCAttendance.this.rateDialog != null) {
                        // The progress dialog is keyed by "File_Save_to_SDCard". Close and setRate
                        // must use the same key to reach it.
                        report_JDCAttendance.this.rateDialog.showProgressDialog("", "File_Save_to_SDCard", report_JDCAttendance.this.getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                        return;
                    }
                    return;
                case 70102:
                    if (dataExtra.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = dataExtra.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (report_JDCAttendance.this.rateDialog != null) {
                        report_JDCAttendance.this.rateDialog.closeRateDialog("File_Save_to_SDCard");
                        return;
                    }
                    return;
                case 70103:
                    if (dataExtra.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = dataExtra.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    // The rate is updated only while the dialog is tracking progress, so updates
                    // that arrive before show or after close are dropped.
                    if (report_JDCAttendance.this.rateDialog != null && report_JDCAttendance.this.rateDialog.isRateTracking()) {
                        report_JDCAttendance.this.rateDialog.setRate("File_Save_to_SDCard", intRate);
                        return;
                    }
                    return;
                case 70104:
                    if (dataExtra.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = dataExtra.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (dataExtra.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = dataExtra.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    // The end-of-save message closes the progress dialog first and then reports
                    // any error as a toast. An empty error means the save succeeded quietly.
                    if (report_JDCAttendance.this.rateDialog != null) {
                        report_JDCAttendance.this.rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }
                    if (!report_JDCAttendance.this.isEmptyString(sErrMsg)) {
                        report_JDCAttendance.this.showToast(sErrMsg);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceType.debug, report_JDCAttendance.TAG, "mReflushReceiver.getAction = " + intent.getAction());
            // Only the extended data permission broadcast reloads the data, tagged as a permission
            // sync. Other actions are only logged.
            if ("ExtendDataPermission".equals(intent.getAction())) {
                report_JDCAttendance.this.showData(ApiJobStatus.syncDBPermission.name());
            }
        }
    };
    private OnClickListener objectClickListener = new OnClickListener() {
        public void onClick(View aViewObject) {
            TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "objectClickListener.onClick================== START");
            // This debounces repeated taps on the same view. A tap within the check time is
            // ignored entirely, including the back button.
            if (!report_JDCAttendance.this.isClickOverCheckTime(new Date().getTime(), aViewObject.getId())) {
                TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "objectClickListener.onClick================== 連續點擊 END");
                return;
            }
            TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "objectClickListener.onClick================== START2");
            // The back button skips the focus and loading checks, so the user can always leave,
            // even while formulas are still calculating.
            if (aViewObject.getId() != R.id.include_head_bar_rlLeft) {
                // A tap that only clears a pending focus, or that cannot take button focus, is
                // consumed here without running the action.
                if (report_JDCAttendance.this.dynamicDataObject.resetPendingFocus(aViewObject) || !report_JDCAttendance.this.dynamicDataObject.claimButtonFocus(aViewObject)) {
                    return;
                }
                TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + report_JDCAttendance.this.dynamicDataObject.isLoading());
                // Save, preview, send and paging are refused while the dynamic form is still
                // calculating, because values read now could be stale.
                if (report_JDCAttendance.this.dynamicDataObject.isLoading()) {
                    report_JDCAttendance.this.showToast(report_JDCAttendance.this.getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                    return;
                }
            }
            report_JDCAttendance.this.hideSoftInputWindow(report_JDCAttendance.this.mContext, aViewObject);
            boolean isNotResult1;
            emChkDynamicReportStatus mChkDynamicReportResult;
            boolean isNotResult2;
            switch (aViewObject.getId()) {
                case R.id.include_head_bar_rlLeft:
                    if (report_JDCAttendance.this.isDataUpdate) {
                        report_JDCAttendance.this.showEixtConfirmMessage();
                        return;
                    } else {
                        report_JDCAttendance.this.cancelForm();
                        return;
                    }
                case R.id.include_head_bar_rlRight:
                    isNotResult1 = false;
                    // Change tracking is switched off while checkFormData runs and switched back
                    // on right after, whatever the result. An early return between the two would
                    // leave tracking off.
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(false);
                    mChkDynamicReportResult = report_JDCAttendance.this.checkFormData(false, false, true);
                    // Saving accepts complete (emTrue) and incomplete (emFalse) forms, so a draft
                    // can be stored. Every other result, such as a number field failure, blocks
                    // the save.
                    switch (mChkDynamicReportResult) {
                        case emTrue:
                        case emFalse:
                            isNotResult1 = true;
                            break;
                    }
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(true);
                    if (isNotResult1) {
                        // Per-table attachments are merged into the flat lists before saving. Only
                        // lstFormAttach is passed to the save below.
                        report_JDCAttendance.this.lstFormAttach = report_JDCAttendance.this.joinFormAttach(report_JDCAttendance.this.lstFormAttach, report_JDCAttendance.this.mapTableAttach);
                        report_JDCAttendance.this.lstItemAppFile = report_JDCAttendance.this.joinFormAppFile(report_JDCAttendance.this.lstItemAppFile, report_JDCAttendance.this.mapTableItemAppFile);
                        report_JDCAttendance.this.itemFormData.setForm_modify_dttm(report_JDCAttendance.this.mItemDynamicForm.getModify_dttm());
                        // The draft save passes no app-file lists, unlike send, which also passes
                        // lstItemAppFile and lstNewAppFile.
                        ItemAppStatus ias = AppUtility.dataprocess.saveFormData(report_JDCAttendance.this.itemFormData, report_JDCAttendance.this.lstFormAttach, report_JDCAttendance.this.lstDelFile, null, null);
                        // Status "0" means success. Only then are the new-file lists cleared, so a
                        // failed save keeps them for a retry.
                        if (ias.getStatus().equalsIgnoreCase("0")) {
                            report_JDCAttendance.this.lstNewFile.clear();
                            report_JDCAttendance.this.lstNewAppFile.clear();
                            report_JDCAttendance.this.showToast(report_JDCAttendance.this.mContext.getResources().getString(R.string.report_msg_form_save), 80);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("BUNDLE_IS_FORM_COPY", report_JDCAttendance.this.isFormCopy);
                            intent.putExtras(bundle);
                            // The caller gets result code 107 together with whether this form was
                            // a copy.
                            report_JDCAttendance.this.setResult(107, intent);
                            // The counter is released only if one exists, before the cached form
                            // data is cleared and the screen closes.
                            if (report_JDCAttendance.this.dynamicDataObject.countUtilities != null) {
                                report_JDCAttendance.this.dynamicDataObject.releaseCounter();
                            }
                            report_JDCAttendance.this.clearCacheFormData();
                            report_JDCAttendance.this.finish();
                            return;
                        }
                        report_JDCAttendance.this.showSendErrorMessage(ias);
                        return;
                    } else if (report_JDCAttendance.this.itemFormData != null && "E".equalsIgnoreCase(report_JDCAttendance.this.itemFormData.getIsFinish())) {
                        report_JDCAttendance.this.showLostPrimaryData();
                        return;
                    } else if (report_JDCAttendance.this.mNumberFieldError != null) {
                        String sMsg = report_JDCAttendance.this.mNumberFieldError.getErrtrace();
                        report_JDCAttendance.this.alertDialogHelper.showMessageDialog(report_JDCAttendance.this.getResources().getString(R.string.dlg_WarnTitle), sMsg, false, MessageType.alert);
                        return;
                    } else {
                        return;
                    }
                case R.id.report_dynamicpage_btnNext:
                    if (report_JDCAttendance.this.mViewPager != null) {
                        // Next and previous rely on ViewPager to clamp an out-of-range index at
                        // the first or last page, so no bounds check is done here.
                        report_JDCAttendance.this.mViewPager.setCurrentItem(report_JDCAttendance.this.mViewPager.getCurrentItem() + 1, true);
                        return;
                    }
                    return;
                case R.id.report_dynamicpage_btnPrev:
                    if (report_JDCAttendance.this.mViewPager != null) {
                        report_JDCAttendance.this.mViewPager.setCurrentItem(report_JDCAttendance.this.mViewPager.getCurrentItem() - 1, true);
                        return;
                    }
                    return;
                case R.id.report_dynamicpage_btnPreview:
                    isNotResult2 = false;
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(false);
                    mChkDynamicReportResult = report_JDCAttendance.this.checkFormData(false, false, false);
                    // Preview is more lenient than save: a number field failure still allows a
                    // preview.
                    switch (mChkDynamicReportResult) {
                        case emTrue:
                        case emFalse:
                        case emNumberFail:
                            isNotResult2 = true;
                            break;
                    }
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(true);
                    if (isNotResult2) {
                        report_JDCAttendance.this.lstFormAttach = report_JDCAttendance.this.joinFormAttach(report_JDCAttendance.this.lstFormAttach, report_JDCAttendance.this.mapTableAttach);
                        report_JDCAttendance.this.lstItemAppFile = report_JDCAttendance.this.joinFormAppFile(report_JDCAttendance.this.lstItemAppFile, report_JDCAttendance.this.mapTableItemAppFile);
                        report_JDCAttendance.this.showPreView();
                        return;
                    } else if (report_JDCAttendance.this.itemFormData != null && "E".equalsIgnoreCase(report_JDCAttendance.this.itemFormData.getIsFinish())) {
                        report_JDCAttendance.this.showLostPrimaryData();
                        return;
                    } else {
                        return;
                    }
                case R.id.report_dynamicpage_btnSend:
                    isNotResult2 = false;
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(false);
                    mChkDynamicReportResult = report_JDCAttendance.this.checkFormData(false, false, true);
                    // Sending needs a fully valid form (emTrue). Every other result goes to the
                    // warning or lost-data branch.
                    switch (mChkDynamicReportResult) {
                        case emTrue:
                            isNotResult2 = true;
                            break;
                    }
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(true);
                    if (!isNotResult2) {
                        if (report_JDCAttendance.this.itemFormData != null && "E".equalsIgnoreCase(report_JDCAttendance.this.itemFormData.getIsFinish())) {
                            report_JDCAttendance.this.showLostPrimaryData();
                            return;
                        } else {
                            String sMsg = report_JDCAttendance.this.getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                            // When the hours are zero, the hours message replaces the base text.
                            // Otherwise at most one detail is appended: the number field error
                            // first, then the table minimum-rows error.
                            if (report_JDCAttendance.this.isHoursZero()) {
                                sMsg = report_JDCAttendance.this.getHoursErrMessage();
                            } else if (report_JDCAttendance.this.mNumberFieldError != null) {
                                sMsg = sMsg + "\n" + report_JDCAttendance.this.mNumberFieldError.getErrtrace();
                            } else if (!AppUtility.isEmptyString(report_JDCAttendance.this.mTableMinRowsError)) {
                                sMsg = sMsg + "\n" + report_JDCAttendance.this.mTableMinRowsError;
                            }
                            report_JDCAttendance.this.alertDialogHelper.showMessageDialog(report_JDCAttendance.this.mContext.getResources().getString(R.string.dlg_WarnTitle), sMsg, false, MessageType.alert);
                            return;
                        }
                    } else if (report_JDCAttendance.this.itemFormData.getIsFinish().equalsIgnoreCase("Y")) {
                        report_JDCAttendance.this.lstFormAttach = report_JDCAttendance.this.joinFormAttach(report_JDCAttendance.this.lstFormAttach, report_JDCAttendance.this.mapTableAttach);
                        report_JDCAttendance.this.lstItemAppFile = report_JDCAttendance.this.joinFormAppFile(report_JDCAttendance.this.lstItemAppFile, report_JDCAttendance.this.mapTableItemAppFile);
                        // Forms that need an assigned agent go to assignment instead of being
                        // saved here. Nothing is saved on this path.
                        if (report_JDCAttendance.this.mItemDynamicForm.getRequired_assign_agent()) {
                            report_JDCAttendance.this.setAssignData();
                            return;
                        }
                        report_JDCAttendance.this.itemFormData.setForm_modify_dttm(report_JDCAttendance.this.mItemDynamicForm.getModify_dttm());
                        // Sending also stores the app files and the newly added app files, which
                        // the draft save leaves out.
                        ItemAppStatus ias = AppUtility.dataprocess.saveFormData(report_JDCAttendance.this.itemFormData, report_JDCAttendance.this.lstFormAttach, report_JDCAttendance.this.lstDelFile, report_JDCAttendance.this.lstItemAppFile, report_JDCAttendance.this.lstNewAppFile);
                        if (ias.getStatus().equalsIgnoreCase("0")) {
                            report_JDCAttendance.this.lstNewFile.clear();
                            report_JDCAttendance.this.lstNewAppFile.clear();
                            // The reply-code check starts only when no other API job is in
                            // progress. If one is running, the form stays saved but no status
                            // check is started from here.
                            if (report_JDCAttendance.this.nowApiJobStatus == ApiJobStatus.none) {
                                report_JDCAttendance.this.nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                                report_JDCAttendance.this.chkSignFormStatus();
                                return;
                            }
                            return;
                        }
                        report_JDCAttendance.this.showSendErrorMessage(ias);
                        return;
                    } else {
                        // This message is built the same way as in the failed-check branch, for a
                        // valid form that is not yet marked finished.
                        String sMsg = report_JDCAttendance.this.getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                        if (report_JDCAttendance.this.isHoursZero()) {
                            sMsg = report_JDCAttendance.this.getHoursErrMessage();
                        } else if (report_JDCAttendance.this.mNumberFieldError != null) {
                            sMsg = sMsg + "\n" + report_JDCAttendance.this.mNumberFieldError.getErrtrace();
                        } else if (!AppUtility.isEmptyString(report_JDCAttendance.this.mTableMinRowsError)) {
                            sMsg = sMsg + "\n" + report_JDCAttendance.this.mTableMinRowsError;
                        }
                        report_JDCAttendance.this.alertDialogHelper.showMessageDialog(report_JDCAttendance.this.getResources().getString(R.string.dlg_WarnTitle), sMsg, false, MessageType.alert);
                        return;
                    }
                default:
                    return;
            }
        }
    };
}
