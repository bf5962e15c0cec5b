package com.zallalio.servicejdc.app.schedule;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.param.ParamGetFlowForm;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.FormConditionChecker;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import picker.MediaPickCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG = schedule_note_dynamicpage.class.getSimpleName();
    static public enum NowApiJobStatus{
        get_forms, send_forms, getFormDataByReplyID, get_image, syncDB, syncDBPermission, fillPreImage
        ,none
    }
    private Intent intent;
    private Context mContext;
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetOneFormTask getOneFormTask;
    private AppAsyncTask.GetImageTask getImageTask;
    private ItemJobForm itemJobForm;
    private Intent intentResult;
    private int iRequestCode, iResultCode;

    private DynamicDataObject dynamicDataObject;
    private AlertDialogHelper alertDialogHelper;
    private AppMain appMain;
    private Bundle bundle;
    private String strFormID, strJobSN;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
    private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;

    private ItemDynamicForm mItemDynamicForm = null;

    boolean isCanAttachFile = true;
    private AttachmentFileStore imageFileUtility;
    private AttachmentFileStore imageFileUtility_formfix;

    private ItemAppFile gItemAppFile = null;
    private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
    private int intFlowID;
    private boolean isFlow = false;
    private String strReplyID = "";
    private boolean isImmediateSend = false;

    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    private int iGetPhotoItemRequestCode;
    private boolean isSysRecovery = false;
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
    private ItemAppStatus mNumberFieldError;
    private void initItem() {
        if (bundle != null) {
            // 取得表單目前所選號碼
            if (bundle.containsKey("BUNDLE_FORMID")){
                strFormID = bundle.getString("BUNDLE_FORMID");
            } else {
                strFormID = "";
            }
            if (bundle.containsKey("BUNDLE_JOBSN"))
                strJobSN = bundle.getString("BUNDLE_JOBSN");
            else
                strJobSN = "";
            if(bundle.containsKey("BUNDLE_SERVER_REPLY_ID")){
                strReplyID = bundle.getString("BUNDLE_SERVER_REPLY_ID");
            } else {
                strReplyID = "";
            }
            isImmediateSend = bundle.getBoolean("BUNDLE_IS_IMMEDIATE_SEND", false);
        } else {
            // With no bundle, the reply id and the immediate-send flag keep their field defaults
            // of "" and false.
            strFormID = ""; strJobSN = "";
        }
        // <editor-fold desc="取得表單資訊" defaultstate="collapsed">
        if (!isEmptyString(strFormID)) {
            ItemDynamicForm itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
            if (itemDynamicForm != null) {
                intFlowID = itemDynamicForm.getBpm_flow_id();
                // A flow id of -1 marks a form that is not part of a flow. Any other value goes
                // through the flow API in getFormsData.
                if (intFlowID == -1)
                    isFlow = false;
                else
                    isFlow = true;
            }
            // Attachments that belong to the form itself are stored under the form id. Attachments
            // that belong to the job are stored under the job serial number below.
            imageFileUtility_formfix = new AttachmentFileStore(this, AppConfig.ImgActionType.img_dynamic_report.name(), strFormID);
        }
        // </editor-fold>

        // <editor-fold desc="變數初始化" defaultstate="collapsed">
        dynamicDataObject = new DynamicDataObject(this, strJobSN);
        // The form is read-only when the user lacks the cust_auth_all permission, as given by the
        // permission check.
        dynamicDataObject.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
        dynamicDataObject.setCurrentSection(strFormID);
        // </editor-fold>

        // <editor-fold desc="OffLine模式後，變數初始化" defaultstate="collapsed">
        dynamicDataObject.setOfflineDB(AppUtility.offlineDBObject);
        // </editor-fold>
        isCanAttachFile = getCanAttachFileFlag();
        imageFileUtility = new AttachmentFileStore(this, AppConfig.ImgActionType.img_dynamic_report.name(), strJobSN);
    }

    private void initData() {
        // <editor-fold desc="取得表單內容">
        if (isEmptyString(strFormID)) {
            final String strErrorMsg = getResources().getString(R.string.err_forms_empty_title);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrorMsg, true, AlertDialogHelper.MessageType.alert);
        } else {
            // On recovery after the system released the activity, a pending camera result is
            // applied first. The saved form is then redrawn instead of being fetched again from
            // the server.
            if (isSysRecovery) {
                if(alreadyLaunchCamera) {
                    if (sGetPhotoItemPath != null || sGetPhotoItemPathArray != null) {
                        putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
                    }
                }
                showData(null);
                // 如已顯示Loading 就不再Set ResultData
                if (!dynamicDataObject.isTableLoading())
                    setResultData(iRequestCode, iResultCode, intentResult);
            } else
            {
                getFormsData(strFormID);
            }
        }
        // </editor-fold>
        clearSystemReleaseCache();
    }

    private void handleImmediateSendClick() {
        // Change checking is turned off only while the form is checked, so the check itself is not
        // reported as a user change. It is turned back on right after.
        dynamicDataObject.setChangeCheck(false);
        // Only a form that checks as changed goes on to be saved and sent. Otherwise the reason it
        // was blocked is shown instead.
        boolean isChange = (checkFormData(false, false, true) == emChkDynamicReportStatus.emTrue);
        dynamicDataObject.setChangeCheck(true);
        if (isChange) {
            String sCheckMsg = FormConditionChecker.getCheckMessage(mItemDynamicForm,
                    itemJobForm.getApp_value(),
                    getResources().getString(R.string.form_send_check_default_msg));
            // A non-empty message from the form conditions blocks the send. The user sees that
            // message and nothing is saved.
            if (!isEmptyString(sCheckMsg)) {
                showImmediateSendBlockedMessage(sCheckMsg);
                return;
            }
            saveImmediateAssignFormAndSend();
            return;
        }
        // Finish status "E" is shown as lost primary data. This takes priority over any
        // number-field error.
        if (itemJobForm != null && "E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
            showLostPrimaryData();
        } else if (mNumberFieldError != null) {
            String sMessage = mNumberFieldError.getErrtrace();
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), sMessage,
                        false, AlertDialogHelper.MessageType.alert);
        } else {
            showImmediateSendBlockedMessage();
        }
    }
    private boolean isWriteFinishWithoutSign() {
        // Same change-check suppression as the immediate-send check. Here the second flag is set
        // to true.
        dynamicDataObject.setChangeCheck(false);
        emChkDynamicReportStatus emStatus = checkFormData(false, true, true);
        boolean isWriteFinishWithoutSign = false;
        switch (emStatus) {
            case emTrue:
                isWriteFinishWithoutSign = true;
                break;
            default:
                break;
        }
        dynamicDataObject.setChangeCheck(true);
        return isWriteFinishWithoutSign;
    }

    private void launchGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, this.TAG, ".launchGallery.Start");
        try {
            new PickMediaPickerCore(
                    new MediaPickCallback(this),
                    PickMediaPickerCore.PickMode.SINGLE,
                    1
            ).launchPicker();
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, this.TAG, ".launchGallery.ActivityNotFoundException=" + e.toString());
            showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }

    /***
     * Download image , for PreFill image
     */
    private void getPreFillByServer() {
        boolean isImageDownloadFinish = true;
        int downloadAttachSuccessFileIndex = 0;
        ItemFormAttach mItemFormAttach = null;
        //<editor-fold desc="Download FormAttach Image">
        for (Map.Entry<String, ItemFormAttach> formAttachEntry : mapFormAttach_FromServer_PreFill.entrySet()) {
            mItemFormAttach = formAttachEntry.getValue();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemFormAttach.getApp_is_download() = " + mItemFormAttach.getApp_is_download());
            if (mItemFormAttach.getApp_is_download().equalsIgnoreCase("Y")) {
                downloadAttachSuccessFileIndex++;
            } else {
                isImageDownloadFinish = false;
                break;
            }
        }
        //</editor-fold>
        if (isImageDownloadFinish) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.mapFormAttach_FromServer_PreFill.size = " + mapFormAttach_FromServer_PreFill.size());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.isAttachDownloadFinish = " + isImageDownloadFinish);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.isImageDownloadFinish = " + isImageDownloadFinish);
            showData(NowApiJobStatus.fillPreImage.name());
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.notReadyAttachProcessForPreFillImage()");
            notReadyAttachProcessForPreFillImage(isImageDownloadFinish, downloadAttachSuccessFileIndex, mItemFormAttach);
        }
    }

    /***
     * for load image
     * @param isImageDownloadFinish
     * @param downloadFormAttachSuccessFileIndex FormAttach count
     * @param mItemFormAttach
     */
    private void notReadyAttachProcessForPreFillImage(boolean isImageDownloadFinish,
                                                      int downloadFormAttachSuccessFileIndex,
                                                      ItemFormAttach mItemFormAttach) {
        // 附加檔, 帶值圖檔,無論是否顯示Loading,都會Down Attach Image
        notReadyAttachProcess(
                isImageDownloadFinish, true, downloadFormAttachSuccessFileIndex, 0, mItemFormAttach, null,
                mapFormAttach_FromServer_PreFill, null,
                null, LoadingMessage.msgGetServerFormData_FileLoading);
    }

    /***
     * for load attach and image
     * @param isImageDownloadFinish
     * @param isAttachDownloadFinish
     * @param downloadFormAttachSuccessFileIndex FormAttach count
     * @param downloadFileSuccessFileIndex Attach count
     * @param mItemFormAttach
     * @param mItemFile
     * @param mapFile
     * @param mapFormAttach
     * @param messagePreFillFormFile
     * @param messagePreFillFormFormAttach
     */
    private void notReadyAttachProcess(boolean isImageDownloadFinish, boolean isAttachDownloadFinish,
                                       int downloadFormAttachSuccessFileIndex,
                                       int downloadFileSuccessFileIndex,
                                       ItemFormAttach mItemFormAttach,
                                       ItemAppFile mItemFile,
                                       HashMap<String, ItemFormAttach> mapFormAttach,
                                       HashMap<String, ItemAppFile> mapFile,
                                       LoadingMessage messagePreFillFormFormAttach,
                                       LoadingMessage messagePreFillFormFile) {
        // 附加檔, 帶值圖檔,無論是否顯示Loading,都會Down Attach Image
        if (isImageDownloadFinish == false) {
            // Loading is shown only before the first file of a batch. When both success counters
            // are zero this is the first download; later calls only update the message. So the
            // dialog is opened once per batch, not once per file.
            if (downloadFormAttachSuccessFileIndex + downloadFileSuccessFileIndex == 0)
                showLoading(mContext, messagePreFillFormFormAttach, false, null);
            // The "[n/total]" progress suffix is only added when more than one item is queued.
            // With 3 prefill attachments and 1 already downloaded, the suffix reads " [2/3]".
            if (mapFormAttach != null && mapFormAttach.size() > 1) {
                String sCurrentAttachIndex = " [" + String.valueOf(downloadFormAttachSuccessFileIndex + 1) + "/" + String.valueOf(mapFormAttach.size()) + "]";
                // When a loading message is passed, only the suffix is appended to it. Otherwise
                // the suffix is formatted into the default prefill-image string. The prefill-only
                // caller passes null here, so it always takes the string-resource branch.
                changeLoadingMsg(messagePreFillFormFormAttach,
                        messagePreFillFormFormAttach != null ? sCurrentAttachIndex : getString(R.string.msg_GetServerImgPreFill_ImageLoading, sCurrentAttachIndex));
            }
            callDownloadAttach(mItemFormAttach);
        }

        // This block is independent of the image block above. Both downloads can be started in one
        // call if both flags are false.
        if (isAttachDownloadFinish == false) {
            if (downloadFormAttachSuccessFileIndex + downloadFileSuccessFileIndex == 0)
                showLoading(mContext, LoadingMessage.msgGetServerFormData_FileLoading, false, null);
            if (mapFile != null && mapFile.size() > 1) {
                String sCurrentAttachIndex = " [" + String.valueOf(downloadFileSuccessFileIndex + 1) + "/" + String.valueOf(mapFile.size()) + "]";
                changeLoadingMsg(LoadingMessage.msgGetServerFormData_FileLoading, sCurrentAttachIndex);
            }
            callDownloadFile(mItemFile);
        }
    }

    /**
     * 開啟附加檔案
     */
    private String openAttachFile(Context context, ItemAppFile itemAppFile, String sFileType) {
        // Returns an empty string on success. Otherwise it returns a message for the caller to
        // show: file missing, no app can open it, or any other failure with the exception text.
        String sForward = "";
        try {
            String sFilePath = AttachmentFileStore.getFilePathInCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name());
            String sFileExtenName = sFilePath.toLowerCase();

            Intent openFile = new Intent(Intent.ACTION_VIEW);
            final File newFile = new File(sFilePath);
            if (newFile.exists()) {
                Uri uri;
                // From Android N, file URIs cannot be handed to other apps. A FileProvider content
                // URI with a read grant is used instead. The authority must match the provider
                // declared in the manifest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", newFile);
                } else {
                    uri = Uri.fromFile(newFile);
                }
                // An explicit MIME type wins over one derived from the lowercased path.
                openFile.setDataAndType(uri, isEmptyString(sFileType) ? getFileType(sFileExtenName).getType() : sFileType);
                startActivity(openFile);
            } else {
                sForward = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException ex) {
            sForward = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            sForward = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }

        return sForward;
    }

    /**
     * 檢查Batch有否有Cache
     */
    private boolean isBatchHasCrashCache() {
        boolean result = false;
        List cacheDataList = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);
        if (cacheDataList != null && cacheDataList.size() > 0) {
            ItemAppTransation item;
            for (Object oItem: cacheDataList) {
                item = (ItemAppTransation) oItem;
                // The first cache entry with this id decides the result. If there is no such
                // entry, the result is false.
                if (item.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")) {
                    result = Boolean.parseBoolean(item.getTdata());
                    return result;
                }
            }
        }
        return result;
    }
    private void getFormsData(final String sFormID) {
        runOnUiThread(new Runnable() {
            public void run() {
                nowApiJobStatus = NowApiJobStatus.get_forms;
                addListAction(nowApiJobStatus.name());
                // Non-flow forms are fetched directly. Flow forms go through the flow-form API.
                // Both send the locally stored modify time of the form.
                if (intFlowID == -1) {
                    getOneFormTask = appAsyncTask.createGetOneFormTask(AppAsyncTask.emProcessDialogType.none);
                    String lbstr = AppUtility.baseDBHelper.getFormModifyDttm(strFormID);
                    getOneFormTask.execute(strFormID, lbstr);
                } else {
                    procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetFlowForm);
                    String lbstr = AppUtility.baseDBHelper.getFormModifyDttm(strFormID);
                    ParamGetFlowForm paramGetFlowForm = new ParamGetFlowForm();
                    paramGetFlowForm.setForm_id(strFormID);
                    paramGetFlowForm.setModify_dttm(lbstr);
                    procFlowFormDataTask.execute(ParamGetFlowForm.convItemToString(paramGetFlowForm));
                }
            }
        });
    }
    private void getFormDataByReplyID() {
        // The global attach file is cleared before a new reply fetch, so no file from an earlier
        // reply is carried over.
        gItemAppFile = null;
        runOnUiThread(new Runnable() {
            public void run() {
                nowApiJobStatus = NowApiJobStatus.getFormDataByReplyID;
                ItemGetFormDataByReplyID itemChk = new ItemGetFormDataByReplyID();
                itemChk.setForm_id(strFormID);
                itemChk.setReply_id(strReplyID);
                itemChk.setWithform("N");
                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataByReplyIDTask.execute(itemChk);
            }
        });
    }
    private void getImage(final String strUrlImage, final String strFilePathName, final String strIndex) {
        runOnUiThread(new Runnable() {
            public void run() {
                getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(new String[]{strUrlImage, strFilePathName, strIndex});
            }
        });
    }
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // File names are at one-second resolution, for example "2024-01-05_13-07-42.jpg". Two
        // photos taken in the same second would get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }
}
