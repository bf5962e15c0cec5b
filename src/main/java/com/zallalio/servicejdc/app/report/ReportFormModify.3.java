package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.util.SentFormData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.utilities.FormConditionChecker;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

/**
 * Screen for editing an existing dynamic report form, with its attachments, preview, local save
 * and upload.
 */
public class ReportFormModify extends AppBaseActivity implements ActivityResultListener, AttachmentListener {

    public final static String TAG;
    private AlertDialogHelper alertDialogHelper;
    private Context mContext;
    private DynamicDataObject dynamicDataObject;
    private Intent intent;
    private Dialog alertdig;
    private ViewPager mViewPager;
    private AppAsyncTask appAsyncTask;
    private SentFormData sentFormData;// 表單資料上傳
    /**
     * Marks which API job is in progress so replies can be matched to it. none means no job is
     * pending.
     */
    public static enum NowApiJobStatus {
        send_form_img,   // 上傳圖片
        send_form_file,  // 上傳檔案
        get_forms,       // 取得空白單
        send_forms,      // 上傳單
        syncDB,          // 同步
        syncDBPermission,// 同步權限
        none   
    }
    private AppBaseActivity.ProgressDialogHelper rateDialog = null;
    private ItemDynamicForm mItemDynamicForm = null;
    private ItemFormData itemFormData;
    /**
     * When false, saving is refused while attachments would exceed the storage-limit check.
     */
    boolean isCanAttachFile = true;// 是否可以加入附件
    // 記事套表附件
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    /*table ID,ItemFormAttach*/
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
    private Thread mThread_AttachFile;
    private ArrayList<String> lstDelFile = new ArrayList<String>();
    private ArrayList<String> lstNewFile = new ArrayList<String>();
    // 附件單
    /*全部附件*/
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    /*table ID,ItemAppFile*/
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();
    /**
     * The attachment the user is currently acting on. The view, download and media-type handlers
     * all read it.
     */
    private ItemAppFile gItemAppFile = null;
    /**
     * Set when the form has changed. Decides whether leaving asks for confirmation.
     */
    private boolean isDataUpdate = false;
    /**
     * Holds the last number-field check failure, if any. Its trace is appended to the "not
     * finished" warning.
     */
    private ItemAppStatus mNumberFieldError;
    private String mTableMinRowsError;
    // 同步資料用參數宣告
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
    // 附件檢視或下載選擇
    private Handler handler_AttachFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle mBundle = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null)
                        alertdig.dismiss();
                    stopThread(mThread_AttachFile);
                    // Opening or downloading an attachment runs on a new thread. Any earlier
                    // attachment thread is stopped first, so at most one is active.
                    mThread_AttachFile = new Thread() {
                        public void run() {
                            ItemListData itemListData = ItemListData.convStringToItem(mBundle.getString("data"));
                            String showData = itemListData.getShowData();
                            String sMessage = "";
                            boolean isPass = false;
                            // Key "0" means view and key "1" means download. Any other key does
                            // nothing.
                            if (itemListData.getKey().equalsIgnoreCase("0")// 檢視
                                    ) {
                                // The chosen entry must refer to the same file id as gItemAppFile.
                                // Otherwise the open error message is shown.
                                if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), showData)) {
                                    AppUtility.emFileType emFileType = getFileType(gItemAppFile.getFile_name().toLowerCase());
                                    // Generic application files first ask the user which media
                                    // type to open them as. Other types open directly with their
                                    // own type.
                                    if (emFileType == AppUtility.emFileType.FT_application)// 選擇使用的程式
                                        showMediaTypeSelect(ReportFormModify.this, gItemAppFile);// 取得媒體種類
                                    else
                                        sMessage = openAttachFile(ReportFormModify.this, gItemAppFile, emFileType.getType());
                                } else
                                    sMessage = getResources().getString(R.string.err_msg_FileAttachOpen);
                            } else if (itemListData.getKey().equalsIgnoreCase("1")// 下載
                                    ) {
                                // Download uses gItemAppFile without the id check applied to
                                // viewing.
                                sMessage = callSaveFileToSDCardDownload(gItemAppFile);
                            }
                            if (!isEmptyString(sMessage))
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sMessage, isPass, MessageType.alert);
                        }

                    };
                    mThread_AttachFile.start();
                    break;
                }

                case 2004: {
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
                }
            }
        }
    };

    // 以媒體類型開啟附件
    private Handler handler_MediaType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle mBundle = msg.getData();
            String sMessage = "";
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null)
                        alertdig.dismiss();
                    ItemListData itemListData = ItemListData.convStringToItem(mBundle.getString("data"));
                    String showData = itemListData.getShowData();
                    if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), showData)) {
                        // The selected key is a media type code. The file is opened with the type
                        // the user picked, not the one inferred from its name.
                        AppUtility.emMediaType emMediaType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());
                        sMessage = openAttachFile(ReportFormModify.this, gItemAppFile, emMediaType.getTypeCode());
                    } else
                        sMessage = getResources().getString(R.string.err_msg_FileAttachOpen);

                    if (!isEmptyString(sMessage))
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sMessage, false, MessageType.alert);
                    break;
                }
                case 2004: {
                    // Cancelling the media-type choice clears the selected file, so a later
                    // selection cannot act on it.
                    gItemAppFile = null;
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
                }
            }
        }
    };
    // 附件單下載存檔動作
    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 70101: {// 顯示進度視窗
                    int intRate = 0;
                    // The progress value defaults to 0 when the bundle has no rate.
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    if (rateDialog != null)
                        rateDialog.showProgressDialog("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                    break;
                }
                case 70102: {// 關閉進度視窗
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        bundle.getInt("BUNDLE_File_Dialog_Rate");
                    if (rateDialog != null)
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    break;
                }
                case 70103: {// 更新進度
                    int intRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    // The rate is updated only while the progress dialog is tracking, so late
                    // updates after closing are ignored.
                    if (rateDialog != null && rateDialog.isRateTracking())
                        rateDialog.setRate("File_Save_to_SDCard", intRate);
                    break;
                }
                case 70104: {// 存檔完成
                    int intRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Error_Msg"))
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    // The progress dialog is always closed on completion, before any error is
                    // shown.
                    if (rateDialog != null)
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    // A non-empty error message is shown as a toast. An empty one means the save
                    // succeeded and nothing is shown.
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                        return;
                    }
                    break;
                }
            }
        }
    };
    private Handler handler_preview_Dialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle mBundle = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null)
                        alertdig.dismiss();
                    ItemListData itemListData = ItemListData.convStringToItem(mBundle.getString("data"));
                    // A null item from the conversion is ignored, and only the dialog is
                    // dismissed.
                    if (itemListData != null) {
                        TraceUtility.traceData(TraceType.verbose, TAG, "handler_preview_Dialog.itemListData.getKey()=" + itemListData.getKey());
                        // Key "1" selects the PDF preview built from the pattern. Any other key
                        // gives the plain preview.
                        if (isStringEqualsIgnoreCase(itemListData.getKey(), "1")) {
                            showPDFPreViewByPattern();
                        } else
                            showPreView();
                    }
                    break;
                }
                case 2004: {
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
                }
            }
        }
    };

    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceType.debug, TAG, "mReflushReceiver.getAction = " + intent.getAction());
            // Only the "ExtendDataPermission" action is handled. It reloads the data as a
            // permission sync.
            if ("ExtendDataPermission".equals(intent.getAction())) {
                showData(NowApiJobStatus.syncDBPermission.name());
            }
        }
    };

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TraceUtility.traceData(TraceType.verbose, TAG, "objectClickListener.onClick================== START");
            // Repeated clicks on the same view within the check interval are dropped, so one tap
            // cannot start the same action twice.
            if(!isClickOverCheckTime(new Date().getTime(), view.getId())){
                TraceUtility.traceData(TraceType.verbose, TAG, "objectClickListener.onClick================== \u9023\u7e8c\u9ede\u64ca END");
                return;
            }
            TraceUtility.traceData(TraceType.verbose, TAG, "objectClickListener.onClick================== START2");
            // The back button skips the focus and loading checks below, so the user can always
            // leave the screen, even while formulas are still being calculated.
            if (view.getId() != R.id.include_head_bar_rlLeft) {
                if (dynamicDataObject.resetPendingFocus(view))
                    return;
                else if (!dynamicDataObject.claimButtonFocus(view))
                    return;
                // 若已有在執行中的，需等待完成否則無法執行，避免會有執行中同筆資料被不同 Field 觸發計算，且須等其資料都計算完才可作資料檢查
                TraceUtility.traceData(TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
                // A click is refused while any field calculation is still running. Checking the
                // data before every value is settled would validate stale numbers.
                if (dynamicDataObject.isLoading()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                    return;
                }
            }

            hideSoftInputWindow(mContext, view);
            boolean isOK = false;
            switch (view.getId()) {
                // When data has changed, the user is asked to confirm before leaving. Otherwise
                // the form is cancelled at once.
                case R.id.include_head_bar_rlLeft: {// 離開
                    if (isDataUpdate)
                        showEixtConfirmMessage();
                    else
                        cancelForm();
                    break;
                }
                case R.id.report_dynamicpage_btnPreview: {// 預覽
                    // Change checking is switched off while checkFormData runs and switched back
                    // on right after. Validation then does not count as an edit by the user; the
                    // same pairing is used for save.
                    dynamicDataObject.setChangeCheck(false);
                    AppBaseActivity.emChkDynamicReportStatus emChkDynamicReportStatus = checkFormData(false, false);
                    // Preview accepts emTrue, emFalse and emNumberFail, so an incomplete form or
                    // one with number errors can still be previewed. Saving below accepts only
                    // emTrue.
                    switch (emChkDynamicReportStatus) {
                        case emTrue:
                        case emFalse:
                        case emNumberFail:
                            isOK = true;
                            break;
                    }
                    dynamicDataObject.setChangeCheck(true);
                    if (isOK) {
                        // The per-table attachment maps are merged into the flat lists before
                        // preview, so the preview sees every attachment.
                        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
                        showPreViewDialog();
                    }
                    break;
                }
                case R.id.report_dynamicpage_btnSend: {// 存檔
                    // When attaching files is not allowed, saving is blocked only if the
                    // storage-limit check finds attachments that would need it.
                    if (!isCanAttachFile)
                        if (shouldShowStorageLimitAlert(lstFormAttach, mapTableAttach)) {//使用者沒有權限使用附件
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                            return;
                        }
                    dynamicDataObject.setChangeCheck(false);
                    emChkDynamicReportStatus emChkDynamicReportStatus = checkFormData(false, true);
                    switch (emChkDynamicReportStatus) {
                        case emTrue:
                            isOK = true;
                            break;
                    }
                    dynamicDataObject.setChangeCheck(true);
                    List<ItemFormAttrs> lstItemFormAttrs = mItemDynamicForm.getItemFormAttrs();
                    Map<String, String> map = new HashMap<String, String>();
                    for (ItemFormAttrs item : lstItemFormAttrs) {
                        map.put(item.getAttr_id(), item.getAttr_value());
                    }
                    if (isOK) {
                    	lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
                    	// Only a form marked finished ("Y") goes on to the condition check and the
                    	// save. Any other state falls through to the same "not finished" warning
                    	// used when validation fails.
                    	if(itemFormData.getIsFinish().equalsIgnoreCase("Y")){
                            String tmpMessage = FormConditionChecker.getCheckMessage(mItemDynamicForm, 
                            		itemFormData.getApp_value(),
                            		getResources().getString(R.string.form_send_check_default_msg));
                            if(!isEmptyString(tmpMessage)){// 跳提醒視窗
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), 
                                		tmpMessage, false, MessageType.alert);
                                return;
                            }else if (mItemDynamicForm.getRequired_assign_agent()) {
                                setAssignData();
                                return;
                            }
                            itemFormData.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());
                            // The form is saved locally first. Upload starts only if this save
                            // returns status "0".
                            ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveFormData(itemFormData, 
                            		lstFormAttach, 
                            		lstDelFile, 
                            		lstItemAppFile, 
                                    lstDelAppFile);
                            // On success the new-file lists are cleared, so those files are no
                            // longer treated as newly added.
                            if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                                lstNewFile.clear();
                                lstNewAppFile.clear();
                                // With no network the local save is kept and only a warning is
                                // shown. The upload can then be done later.
                                if (!chkNetStatus()) {
                                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getString(R.string.http_netNotConnect), false, MessageType.alert);
                                    return;
                                }
                                // Attachments are joined again after the save so the lists hold
                                // every table's files before the upload.
                                lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                                lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
                                lstNewFile.clear();
                                lstNewAppFile.clear();
                                nowApiJobStatus = NowApiJobStatus.none;
                                // The uploader is created once and reused, so repeated sends
                                // restart the same timer and do not create a second uploader.
                                if(sentFormData == null)
                                    sentFormData = new SentFormData(mContext, handler, appAsyncTask, true);
                                sentFormData.startTimer();// 呼叫傳送資料
                            } else
                                showSendErrorMessage(itemAppStatus);
                    	}else{
                            String tmpMessage = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                            // A number-field error message takes precedence over the table
                            // minimum-rows message. At most one extra line is appended.
                            if (mNumberFieldError != null){ // 數字欄位檢查的錯誤訊息
                                tmpMessage += "\n" + mNumberFieldError.getErrtrace();
                            }else if (!AppUtility.isEmptyString(mTableMinRowsError)){
                                tmpMessage += "\n" + mTableMinRowsError;
                            }
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), tmpMessage, false, MessageType.alert);
                    	}
                    } else {
                        String tmpMessage = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                        if (mNumberFieldError != null){ // 數字欄位檢查的錯誤訊息
                            tmpMessage += "\n" + mNumberFieldError.getErrtrace();
                        }else if (!AppUtility.isEmptyString(mTableMinRowsError)){
                            tmpMessage += "\n" + mTableMinRowsError;
                        }
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), tmpMessage, false, MessageType.alert);
                    }
                    break;
                }
                case R.id.report_dynamicpage_btnPrev:{// 上一頁
                    // ViewPager clamps the index to its page range, so pressing previous on the
                    // first page or next on the last page stays put.
                    if (mViewPager != null)
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                    break;
                }
                case R.id.report_dynamicpage_btnNext:{// 下一頁
                    if (mViewPager != null)
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    break;
                }
            }
        }
    };

}
