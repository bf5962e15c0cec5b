package com.zallalio.servicejdc.app.schedule;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import androidx.core.content.FileProvider;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import picker.MediaPickCallback;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class schedule_dynamicpage_flow extends AppBaseActivity implements
        LocationCallback2, AttachImageHost {
    public static final String TAG;

    private AppMain appMain;


    boolean isCanAttachFile = true;

    private Context mContext;
    private AttachmentFileStore imageFileUtility, imageFileUtility_formfix;
    private DynamicDataObject dynamicDataObject;

    private String strJobSN;
    private String strFormID;
    private String strFormtype;
    private int intFlowID;

    private String strReplyCode;
    private String strImageErrMsg = "";

    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();

    private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;

    private boolean isNew = false;//新工單
    private String strFormSN;
    private boolean isDataUpdate = false;
    private boolean isFlow = false;

    private Bundle bundle;
    private Intent intent;

    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    private int iGetPhotoItemRequestCode;
    private Thread thead_GetPhotoItem;

    private boolean isSaveInstance = false;
    private boolean isSysRecovery = false;

    private HashMap<String, Integer> mapCalcObject = new HashMap<String, Integer>();
    private String sItemLVFieldID_Hours = "leave_hours";
    private String sItemOTFieldID_Hours = "ot_hours";

    private boolean isNewFlag = false;

    /**
     * Returns true only when checkFormData(false, true, true) reports emTrue; any other outcome
     * counts as not finished.
     */
    private boolean isWriteFinishWithoutSign() {
        boolean result = false;
        // Change tracking is turned off while the form is validated so the check itself does not
        // mark the form as modified; it is turned back on before returning.
        dynamicDataObject.setChangeCheck(false);
        switch (checkFormData(false, true, true)) {
            case emTrue:
                result = true;
                break;
            default:
                break;
        }
        dynamicDataObject.setChangeCheck(true);
        return result;
    }


    private void initItem() {
        // On system recovery the form identity fields are already restored, so the bundle is not
        // read again; only the reply code and the helper objects below are rebuilt.
        if (!isSysRecovery) {
            if (this.bundle != null) { // get intent data
                if (this.bundle.containsKey("BUNDLE_FORMID")) {
                    strFormID = this.bundle.getString("BUNDLE_FORMID");
                } else {
                    strFormID = "";
                }

                if (this.bundle.containsKey("BUNDLE_INT_FLOWID")) {
                    intFlowID = this.bundle.getInt("BUNDLE_INT_FLOWID");
                } else {
                    // A missing flow id is stored as -1, and only a value other than -1 marks this
                    // page as a flow.
                    intFlowID = -1;
                }
                if (intFlowID != -1) {
                    isFlow = true;
                }

                if (this.bundle.containsKey("BUNDLE_FORM_TYPE")) {
                    strFormtype = this.bundle.getString("BUNDLE_FORM_TYPE");
                } else {
                    strFormtype = report_list.FormType.normal.getCode();
                }

                if (this.bundle.containsKey("BUNDLE_JOBSN")) {
                    strJobSN = this.bundle.getString("BUNDLE_JOBSN");
                } else {
                    strJobSN = "";
                }
                if (this.bundle.containsKey("BUNDLE_FORMSN")) {
                    strFormSN = this.bundle.getString("BUNDLE_FORMSN");
                } else {
                    // Without an explicit form serial, a job-bound form reuses the job serial, and
                    // a form with no job gets a fresh random UUID.
                    if (isEmptyString(strJobSN)) {
                        strFormSN = UUID.randomUUID().toString();
                    } else {
                        strFormSN = strJobSN;
                    }
                }
                if (this.bundle.containsKey("BUNDLE_IS_NEW")) {
                    isNew = this.bundle.getBoolean("BUNDLE_IS_NEW");
                } else {
                    isNew = false;
                }
                // The original "new" state is kept separately so it survives later changes to
                // isNew.
                isNewFlag = isNew;
            } else {
                strFormID = "";
                strFormSN = UUID.randomUUID().toString();
                strJobSN = "";
                strFormtype = report_list.FormType.normal.getCode();
            }
        }

        // A new reply code is generated on every init, including recovery, so each session of the
        // page gets its own code.
        strReplyCode = UUID.randomUUID().toString();

        dynamicDataObject = new DynamicDataObject(this, strJobSN);
        dynamicDataObject.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
        dynamicDataObject.setCurrentSection(strFormID);
        dynamicDataObject.setOfflineDB(AppUtility.offlineDBObject);
        isCanAttachFile = getCanAttachFileFlag();
        // Two stores are kept: one keyed by form id for fixed form images, one keyed by job serial
        // for job attachments.
        imageFileUtility_formfix = new AttachmentFileStore(this, AppConfig.ImgActionType.img_dynamic_report.name(), strFormID);
        imageFileUtility = new AttachmentFileStore(this, AppConfig.ImgActionType.img_dynamic_report.name(), strJobSN);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strFormID = " + strFormID);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "intFlowID = " + intFlowID);
    }


    /**
     * Reads the batch page's cached transactions and returns the boolean stored under the
     * BUNDLE_HAS_BATCH_CRASH_CACHE id; false when there is no cache, it is empty, or the id is
     * absent.
     */
    private boolean isBatchHasCrashCache() {
        List<ItemAppTransation> list_Data = (List<ItemAppTransation>) this.appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);

        if (list_Data != null) {
            if (list_Data.size() > 0) {
                for (ItemAppTransation item : list_Data) {
                    if (item.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")) {
                        return Boolean.parseBoolean(item.getTdata());
                    }
                }
            }
        }

        return false;
    }


    /**
     * Only the JDCAttendanceLV and JDCAttendanceOT forms are checked; every other form returns
     * false.
     */
    private boolean isHoursZero() {
        if (strFormID.equalsIgnoreCase("JDCAttendanceLV") || strFormID.equalsIgnoreCase("JDCAttendanceOT")) {
            try {
                String sTmp = "";
                if (strFormID.equalsIgnoreCase("JDCAttendanceLV")) {
                    // mapCalcObject maps a field id to its index in lstObject; a missing entry or
                    // a non-EditText object throws and is caught below.
                    sTmp = ((EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject()).getText().toString();
                } else {
                    sTmp = ((EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours)).getObject()).getText().toString();
                }

                // Empty text, a value of 0 or less, or unparsable text all count as zero hours,
                // e.g. "0.5" gives false and "abc" gives true.
                if (!isEmptyString(sTmp)) {
                    if (Float.valueOf(sTmp) > 0f) {
                        return false;
                    } else {//時數為零
                        return true;
                    }
                } else {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }

        return false;
    }


    private void launchGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");


        try {
            // Opens the media picker in single-select mode with a limit of 1 item.
            new PickMediaPickerCore(new MediaPickCallback(schedule_dynamicpage_flow.this),
                    PickMediaPickerCore.PickMode.SINGLE, 1).launchPicker();
        } catch (ActivityNotFoundException anfe) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    ".launchGallery.ActivityNotFoundException=" + anfe.toString());
            showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }


    private void notReadyAttachProcess(boolean isImageSuccess, boolean isFileSuccess, int iImageProcessed, int iFileProcessed,
                                       ItemFormAttach available_item_attach, ItemAppFile available_item_file,
                                       HashMap<String, ItemFormAttach> mapFormAttachDefault, HashMap<String, ItemAppFile> mapAppFile,
                                       LoadingMessage CustomLoadingMsg_Attach, LoadingMessage CustomLoadingMsg_Al) {
        //照片尚未下載好
        if (!isImageSuccess) {

            // The loading dialog is shown only for the first item; later items only update its
            // text.
            if ((iImageProcessed + iFileProcessed) == 0) {
                showLoading(mContext, CustomLoadingMsg_Attach, false, null);//取得服務器的圖片...
            }
            if (mapFormAttachDefault != null) {
                // A progress counter is shown only when more than one item is pending, e.g. the
                // 2nd of 5 images shows " [2/5]".
                if (mapFormAttachDefault.size() > 1) {
                    String sCount = " [" + String.valueOf(iImageProcessed + 1) + "/" + String.valueOf(mapFormAttachDefault.size()) + "]";
                    //還有圖片先不關閉mLoading，表示圖片還在載入中
                    String strLoadingMsg = (CustomLoadingMsg_Attach == null ? getString(R.string.msg_GetServerImgPreFill_ImageLoading, sCount) : sCount);
                    changeLoadingMsg(CustomLoadingMsg_Attach, strLoadingMsg);
                }
            }

            callDownloadAttach(available_item_attach);
        }

        //檔案尚未下載好
        if (!isFileSuccess) {

            if ((iImageProcessed + iFileProcessed) == 0) {
                showLoading(mContext, LoadingMessage.msgGetServerFormData_FileLoading, false, null);
            }
            if (mapAppFile != null) {
                if (mapAppFile.size() > 1) {
                    String sCount = " [" + String.valueOf(iFileProcessed + 1) + "/" + String.valueOf(mapAppFile.size()) + "]";
                    //還有檔案先不關閉mLoading，表示檔案還在載入中
                    changeLoadingMsg(LoadingMessage.msgGetServerFormData_FileLoading, sCount);
                }
            }

            callDownloadFile(available_item_file);
        }
    }

    /**
     * Pre-fill path: only images are handled, so file success is forced to true and the server
     * pre-fill map is the image source.
     */
    private void notReadyAttachProcessForPreFillImage(boolean isImageSuccess, int iImageProcessed, ItemFormAttach available_item_attach) {
        notReadyAttachProcess(isImageSuccess, true, iImageProcessed, 0, available_item_attach, null,
                this.mapFormAttach_FromServer_PreFill, null, null, LoadingMessage.msgGetServerFormData_FileLoading);
    }



    private String openAttachFile(Context context, ItemAppFile itemFile, String sContentType) {
        String sErrMsg = "";
        try {
            String sFile_path = AttachmentFileStore.getFilePathInCache(context,
                    itemFile.getFile_id(), itemFile.getFile_name());
            // The lowercased path is used only to infer the MIME type when no content type is
            // given.
            String sFileContent = sFile_path.toLowerCase();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(sFile_path);
            if (file.exists()) {
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    uri = FileProvider.getUriForFile(schedule_dynamicpage_flow.this,
                            "com.zallalio.servicejdc.app.fileprovider", file);

                } else {
                    uri = Uri.fromFile(file);
                }

                if (isEmptyString(sContentType)) {
                    intent.setDataAndType(uri, (getFileType(sFileContent)).getType());
                } else {
                    intent.setDataAndType(uri, sContentType);
                }
                startActivity(intent);
            } else {
                sErrMsg = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException anfe) {
            sErrMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            sErrMsg = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        // Returns an empty string on success, otherwise a message saying whether the file is
        // missing, no app can open it, or opening failed.
        return sErrMsg;
    }

    /**
     * Adds images on a background thread; requestCode 3023 is the camera path, any other code is
     * the picker path.
     */
    private void putPhotoItem(final int requestCode, String path, String[] pathArray) {
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                iGetPhotoItemRequestCode = requestCode;

                schedule_dynamicpage_flow.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_dynamicpage_flow.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                // The error message is shared state read later on the UI thread, so it is reset
                // before each run.
                strImageErrMsg = "";

                if (imageFileUtility == null) {
                    // Without a file store, nothing can be saved, and the error matches the source
                    // (camera or picker).
                    if (requestCode == 3023) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == 3023) {//拍照

                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }

                        } else {//選取圖片...

                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else {
                                if (pathArray != null) {
                                    // Each selected image is added even if an earlier one fails;
                                    // only the last non-empty error is kept.
                                    for (String value : pathArray) {
                                        String sTempErrorMsg = addImage(value);
                                        if (!sTempErrorMsg.equalsIgnoreCase("")) {
                                            strImageErrMsg = sTempErrorMsg;
                                        }
                                    }
                                } else {
                                    strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e1) {
                        if (requestCode == 3023) {//拍照
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {//選取圖片...
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }

                schedule_dynamicpage_flow.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        closeLoading();

                        //簽核狀態要改回來...
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }

                        dynamicDataObject.setImagesShown(true);
                        // The form is marked as updated even if adding the image failed.
                        isDataUpdate = true;
                        if (!strImageErrMsg.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                        }

                    }

                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);

                // A pending photo request is cleared only when no instance state was saved; if the
                // activity saved state mid-run, the request code and paths are kept so the result
                // can be handled after recreation.
                if (!isSaveInstance) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }

            }
        });
        thead_GetPhotoItem.start();
    }

}
