package com.zallalio.servicejdc.app.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.param.ParamAddDoc;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class report_JDCAttendance extends AppBaseActivity implements DynamicDataCallbacks.ActivityResultListener {
    public final static String TAG = report_JDCAttendance.class.getSimpleName();

    private DynamicDataObject dynamicDataObject;

    private ItemDynamicForm mItemDynamicForm= null;
    private ItemFormData itemFormData;
    private String strImageErrMsg = "";
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
    private ArrayList<String> lstDelFile = new ArrayList<String>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();


    private boolean isNew = false;
    private boolean isDataUpdate = false;
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;

    private AppAsyncTask.ProcSentAttFileTask sentFormDataAttTask;
    private AppAsyncTask.ProcSentAttFileTask sentJobReportAtt2Task;

    private Thread thead_GetPhotoItem;

    private boolean isSaveInstance = false;
    private boolean isSysRecovery = false;

    private Intent intent;

    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;
    private AppAsyncTask appAsyncTask;
    private Context mContext;
    private ImageFileUtility imageFileUtility;
    private AppMain appMain;

    private int iGetPhotoItemRequestCode;




    /**
     * Decodes the result of a camera or gallery request off the UI thread, then reports on the UI
     * thread. It reads and writes the shared fields sGetPhotoItemPath, sGetPhotoItemPathArray and
     * strImageErrMsg without locking, so a second call started before the first thread finishes
     * overwrites them.
     */
    private void runGetPhotoItem(final int requestCode, final Intent data) {
        thead_GetPhotoItem = new Thread(new Runnable() {
            public void run() {
                // Stored so a recreated activity can tell which request was in progress. It is
                // reset to 0 at the end only when no instance state was saved.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                strImageErrMsg = "";
                // Without imageFileUtility nothing can be saved, so the only result is an error
                // message. 3023 is the camera request code and every other code is treated as a
                // gallery pick.
                if (imageFileUtility == null) {
                    if (requestCode == 3023) {
                        strImageErrMsg = mContext.getResources()
                                .getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = mContext.getResources()
                                .getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == 3023) {
                            //若相片出現異常，則用原圖來取代
                            boolean isPhotoOk = false;
                            // The camera was told to write to sGetPhotoItemPath. On Q and later
                            // this may be a content Uri that is copied into the cache so that
                            // addImage gets a real file path. A content Uri on an older release
                            // never counts as OK here and falls through to the fallback below.
                            if (sGetPhotoItemPath != null) {
                                if (MediaUtilsDependence.isNonNullContentUri(sGetPhotoItemPath)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Uri uriPhoto = Uri.parse(sGetPhotoItemPath);
                                        java.io.File photoFile = FileUtility.copyUriToCache(mContext, uriPhoto);
                                        if (photoFile != null && photoFile.isFile()) {
                                            sGetPhotoItemPath = photoFile.getAbsolutePath();
                                            isPhotoOk = true;
                                        }
                                    }
                                } else if (new File(sGetPhotoItemPath).isFile()) {
                                    isPhotoOk = true;
                                }
                            }
                            // This fallback runs when the expected camera file is absent. It first
                            // tries the Uri returned in the intent, then the "data" thumbnail
                            // extra, which is written over sGetPhotoItemPath.
                            if (!isPhotoOk) {
                                if (data == null) {
                                    strImageErrMsg = mContext.getResources()
                                            .getString(R.string.schedule_note_photo_err_camera_fail);
                                } else {
                                    if (data.getData() != null) {
                                        //用取代照片
                                        Uri uriEndPath = data.getData();
                                        java.io.File imgFile = FileUtility.copyUriToCache(mContext, uriEndPath);
                                        if (imgFile != null && imgFile.isFile())
                                            sGetPhotoItemPath = imgFile.getAbsolutePath();
                                    } else {
                                        Bitmap bitmap = null;
                                        if (data.getExtras() != null) {
                                            bitmap = (Bitmap) data.getExtras().get("data");
                                        }
                                        // The bitmap may still be null here if the intent had no
                                        // extras. The result then depends on how saveBitmapToFile
                                        // handles null, and a false return is shown as a camera
                                        // failure.
                                        if (!imageFileUtility.saveBitmapToFile(sGetPhotoItemPath, bitmap)) {
                                            strImageErrMsg = getResources()
                                                    .getString(R.string.schedule_note_photo_err_camera_fail);
                                        }
                                        // Recycled as soon as it has been written, to release the
                                        // bitmap memory before the image is added.
                                        if (bitmap != null) {
                                            bitmap.recycle();
                                        }
                                    }
                                }
                            }
                            // This overwrites any error set above with the result of addImage, so
                            // the message shown is the one from adding the image.
                            strImageErrMsg = addImage(sGetPhotoItemPath);
                        } else {//Gallery_added_item
                            List<Uri> selectedUris = PickMediaPickerCore.getPickedUris(mContext, data);
                            if (selectedUris != null && selectedUris.size() > 0) {
                                // In SINGLE mode only the first picked Uri is used, even if
                                // several were returned. In other modes every Uri is added, and
                                // only the last non-empty error message is kept.
                                if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                                    sGetPhotoItemPath = selectedUris.get(0).toString();

                                    String strResultMsg = addImage(sGetPhotoItemPath);
                                    if (isEmptyString(strResultMsg) == false)
                                        strImageErrMsg = strResultMsg;
                                } else {
                                    sGetPhotoItemPathArray = new String[selectedUris.size()];
                                    for (int i = 0; i < selectedUris.size(); i++) {
                                        sGetPhotoItemPathArray[i] = selectedUris.get(i).toString();

                                        String strResultMsg = addImage(sGetPhotoItemPathArray[i]);
                                        if (isEmptyString(strResultMsg) == false)
                                            strImageErrMsg = strResultMsg;
                                    }
                                }
                            } else {
                                //_not_item
                                strImageErrMsg = mContext.getResources()
                                        .getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        strImageErrMsg = mContext.getResources()
                                .getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (requestCode == 3023) {
                            strImageErrMsg = mContext.getResources()
                                    .getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            strImageErrMsg = mContext.getResources()
                                    .getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                        // Changing the images invalidates an existing signature, so the user is
                        // told to sign again.
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setImagesShown(true);
                        // This flag gates saveCacheFormData. Without it the new images would not
                        // be written to the crash cache.
                        isDataUpdate = true;  //供判斷是否已異動過資料

                        if (!strImageErrMsg.equalsIgnoreCase("")) {
                            showOther(mContext.getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItemf.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);

                // When state has been saved, the request code and paths are kept so the restored
                // activity can resume handling the result.
                if (isSaveInstance == false) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();
    }


    //存暫時的資料到cache中
    private void saveCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheFormData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isDataUpdate=" + isDataUpdate);
        // Nothing is written unless form data exists and something has changed. The form, the
        // delete lists and the attachments are stored as one set of transactions.
        if (this.itemFormData != null && isDataUpdate) {
            List<ItemFormAttach> attachList = joinFormAttach(lstFormAttach, mapTableAttach);
            joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
            ItemAppFormKey key = new ItemAppFormKey();
            key.setForm_id(itemFormData.getForm_id());
            key.setForm_sn(itemFormData.getForm_sn());
            key.setReply_user_id(this.appMain.systemSettings.getUserId());
            key.setJob_sn(this.itemFormData.getJob_sn());
            ItemFormData tempFormData = AppUtility.baseDBHelper.getFormDataByKey(key);

            // An empty string is used when no stored copy of the form exists yet.
            String sReplyDtTm = (tempFormData != null) ? tempFormData.getReply_dttm() : "";
            ItemAppFormTempData obj = new ItemAppFormTempData();
            obj.setForm_id(mItemDynamicForm.getForm_id());
            obj.setReply_code(itemFormData.getReply_code());
            obj.setJob_sn(itemFormData.getJob_sn());
            obj.setBpm_flow_id(itemFormData.getBpm_flow_id());
            // The value -1 is written for both the doc id and, below, the latest version. A cached
            // draft of this form therefore carries no doc id or version.
            obj.setBpm_doc_id(-1);
            obj.setIs_new((this.isNew) ? "Y" : "N");
            // A form with no job serial is cached as a plain report entry. Otherwise the job info
            // is looked up so the entry is placed under its job.
            if (isEmptyString(itemFormData.getJob_sn())) {
                obj.setTemp_data_position(ItemAppFormTempData.getLocationData(this.mContext, ItemAppFormTempData.emTempDataPosition.report, isNew, mItemDynamicForm.getForm_name(), sReplyDtTm, null, "", ""));
            } else {
                ItemJobsInfo jobInfo = AppUtility.baseDBHelper.getJobInfo(itemFormData.getJob_sn());
                obj.setTemp_data_position(ItemAppFormTempData.getLocationData(this.mContext, ItemAppFormTempData.emTempDataPosition.report_job, isNew, mItemDynamicForm.getForm_name(), sReplyDtTm, jobInfo, "", ""));
            }
            obj.setForm_name(mItemDynamicForm.getForm_name());
            obj.setForm_data(ItemFormData.convItemToString(itemFormData));

            obj.setIs_DataUpdate((isDataUpdate) ? "Y" : "N");
            obj.setBpm_latest_version(-1);

            List transactionList = new ArrayList<>();
            transactionList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA", ItemAppFormTempData.convItemToString(obj)));
            // The delete lists are cached only when they are non-empty, so no empty transactions
            // are added.
            if (this.lstDelFile != null && this.lstDelFile.size() > 0) {
                transactionList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL", AppUtility.convListArrayToJson(this.lstDelFile)));
            }
            if (this.lstDelAppFile != null && this.lstDelAppFile.size() > 0) {
                transactionList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_DEL", AppUtility.convListArrayToJson(this.lstDelAppFile)));
            }

            // Clears the previous cache entry before the new transactions are written, so only one
            // crash copy of this form remains.
            clearCacheFormData();

            appMain.setCacheDataWithAlarm(TAG, transactionList, ItemAppCacheData.TypeForCDData.crash, 0, false, true);
            AppUtility.dataprocess.saveFormAttach(key, attachList, null);
        }

    }

    /**
     * Saves the full in-memory form state under this activity's level so the activity can be
     * rebuilt after the process is released.
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");

        List transactionList = new ArrayList<>();
        transactionList.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        transactionList.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
        transactionList.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        transactionList.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
        transactionList.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        transactionList.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));
        appMain.setReleaseTransaction(TAG, transactionList, true, iActivityLevel);
    }


    //此流程起始表單資料回傳
    private void sendFlowFormsMainData(ParamAddDoc paramAddDoc) {
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sendFormsData=" + paramAddDoc.getForm_id());
        appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_AddDoc).execute(new String[]{ParamAddDoc.convItemToString(paramAddDoc)});

    }


    /**
     * 表單資料回傳
     */
    private void sentFormData() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // A null form means there is nothing to send, so the method does nothing.
        if (this.itemFormData == null) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData=isFormSend");
            return;
        }
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.getForm_id=" + itemFormData.getForm_id());
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.getForm_sn=" + itemFormData.getForm_sn());
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.getReply_user_id=" + itemFormData.getReply_user_id());
        ItemAppFormKey key = new ItemAppFormKey();
        key.setForm_id(itemFormData.getForm_id());
        key.setForm_sn(itemFormData.getForm_sn());
        key.setReply_user_id(itemFormData.getReply_user_id());
        key.setJob_sn(itemFormData.getJob_sn());
        String sKey = ItemAppFormKey.convItemToString(key);
        //  檢查圖片up load
        boolean isFormSend = true;
        if (lstFormAttach != null && lstFormAttach.size() != 0) {
            for (int i = 0; i < lstFormAttach.size(); i++) {
                if (lstFormAttach.get(i).getApp_is_upload().equalsIgnoreCase("N")) {
                    isFormSend = false;

                    String thisAttNo = String.valueOf(i);
                    // Attachment photos are looked up under the big-photo folder by their
                    // att_path. The list index is passed as a string so the task can mark the
                    // matching entry.
                    String sGetPhotoItemPath = imageFileUtility.getBigPhotoPath() + "/" + lstFormAttach.get(i).getAtt_path();
                    if (ImageFileUtility.fileExists(sGetPhotoItemPath)) {
                        sentFormDataAttTask = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt);
                        sentFormDataAttTask.execute(new String[]{thisAttNo, sGetPhotoItemPath, sKey, lstFormAttach.get(i).getFile_id(), "N", AppUtility.emUploadSrc.Attendance.getCode()});
                        return;
                    } else {
                        // A missing photo file stops the send here with a toast. The entry stays
                        // pending, so every retry stops at the same place.
                        showToast(sGetPhotoItemPath + "\nisFileExist=false", Gravity.CENTER);
                        return;
                    }
                }
            }
        }
        //附件/照片檔案上傳
        if (isFormSend) {
            if (lstItemAppFile != null && lstItemAppFile.size() != 0) {
                for (int i = 0; i < lstItemAppFile.size(); i++) {
                    //檢查有否未上傳之附件/照片
                    if (lstItemAppFile.get(i).getApp_is_upload().equalsIgnoreCase("N")) {
                        isFormSend = false;

                        String thisFileNo = String.valueOf(i);
                        String sFullFilePath = imageFileUtility.getFormAttachFilePath(lstItemAppFile.get(i).getFile_id());

                        if (ImageFileUtility.fileExists(sFullFilePath)) {
                            sentJobReportAtt2Task = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment);
                            sentJobReportAtt2Task.execute(new String[]{thisFileNo, ItemAppFile.convItemToString(lstItemAppFile.get(i)), sKey, AppUtility.emSendFileActionType.NormalForm.getCode(), AppUtility.emUploadSrc.Attendance.getCode()});
                            return;
                        } else {
                            //若檔案不存在，即把ItemAppFile刪除
                            AppUtility.baseDBHelper.deleteAppFile(lstItemAppFile.get(i).getFile_id());
                            return;
                        }
                    }
                }
            }
        }
        //所有表單+附件+檔案都已上傳
        if (isFormSend) {
            ParamAddDoc paramAddDoc = new ParamAddDoc();
            paramAddDoc.setForm_id(itemFormData.getForm_id());
            paramAddDoc.setBpm_flow_id(itemFormData.getBpm_flow_id());
            paramAddDoc.setReply_code(itemFormData.getReply_code());
            paramAddDoc.setJob_sn(itemFormData.getJob_sn());
            paramAddDoc.setData(itemFormData.getApp_value());
            paramAddDoc.setAssign_data(itemFormData.getAssign_data());

            paramAddDoc.setCalc_info(ItemCalcInfo.convItemToString(itemFormData.getCalc_info()));
            // The form is always sent as not specified and not as a job assignment.
            paramAddDoc.setIs_specified("N");
            paramAddDoc.setRelation_custcode(getRelationCustcodeForSend(itemFormData.getForm_id()
                    , itemFormData.getApp_value()
                    , itemFormData.getDefault_value()
                    , itemFormData.getRelation_custcode()
                    , itemFormData.getJob_sn()));
            paramAddDoc.setIsApp_jobassign(false);
            sendFlowFormsMainData(paramAddDoc);
        }
    }


    private void setAssignData() {
        // Clears any stale cache for the assign screen at the next level before new data is handed
        // to it.
        appMain.removeCacheDataByType(report_dynamicpage_assign.TAG, false, iActivityLevelNext);

        Intent intent = new Intent();
        Bundle bundle;
        List transactionList;

        transactionList = new ArrayList<>();
        transactionList.add(appMain.createTransaction("BUNDLE_P_REQUIRED_ASSIGN_NODES", ItemRequired_assign_nodes.convListToString(mItemDynamicForm.getRequired_assign_nodes())));
        transactionList.add(appMain.createTransaction("BUNDLE_FORM_DATA", ItemFormData.convItemToString(itemFormData)));
        transactionList.add(appMain.createTransaction("BUNDLE_P_FORM_ATTACH", ItemFormAttach.convListToString(lstFormAttach)));
        transactionList.add(appMain.createTransaction("BUNDLE_P_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        // Large data is passed through the release cache instead of the Intent, which keeps the
        // Intent extras small. Only the two delete lists and the level index go in the Bundle.
        appMain.setReleaseTransaction(report_dynamicpage_assign.TAG, transactionList, false, iActivityLevelNext);

        bundle = new Bundle();
        bundle.putStringArrayList("BUNDLE_P_DEL_FILE", lstDelFile);
        bundle.putStringArrayList("BUNDLE_P_lstDelAppFile", lstDelAppFile);
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(mContext, report_dynamicpage_assign.class);
        // Request code 120 identifies the result coming back from the assign screen.
        startActivityForResult(intent, 120);

    }

}
