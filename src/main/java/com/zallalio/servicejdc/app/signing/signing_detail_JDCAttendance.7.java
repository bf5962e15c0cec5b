package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.param.ParamCalcLeaveHours;
import com.zallalio.servicejdc.app.info.param.ParamCalcOTHours;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class signing_detail_JDCAttendance extends AppBaseActivity  implements PhotoSelectListener {

    public static final String logTag = signing_detail_JDCAttendance.class.getSimpleName();
    List itemList;
    private String formType;
    private String jobSn = "";
    private Dialog confirmDialog;
    private String pendingData = "";
    private String[] dotLabels;

    private TextView titleText;
    private ImageView imageItemView;
    private Button deleteButton,readReplyCcButton,agreeButton,nextButton,addCcButton,submitButton;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private LinearLayout actionButtonLine1;
    private LinearLayout contentLayout2;
    private ItemFormData formData, backupFormData;
    private ItemDynamicForm dynamicForm = null;
    private ItemFormAttach formAttach = null;
    private InfoItemAppWaterMarkData waterMarkData;
    private InfoGetDocDetail docDetail;
    private ImageFileUtility attachFileCache;  //使用者新增的檔案
    private AppMain appMain;
    private DynamicDataObject dynamicData;
    private Context context;
    private MDSLocationService locationService;
    private ItemPlace currentPlace;



    boolean enabledFlag = true;
    private List objectList = new ArrayList();
    private HashMap addAttachMap = new HashMap();

    private ArrayList newFiles = new ArrayList<>();

    private boolean isLocked = false;
    private boolean isFromCamera = true;
    private boolean isCancelled = false;

    private boolean hasPendingViews = false;
    private int maxAttachments = -1;
    private ArrayList itemKeys = new ArrayList();
    private HashMap fieldIndexMap = new HashMap();
    
    //欄位key值
    private String leaveUserIdKey = "user_id";
    private String leaveStartKey = "st_dttm";
    private String edDttmField ="ed_dttm";
    private String leaveHoursKey = "leave_hours";
    //欄位key值
    private String otUserIdField = "user_id";
    private String otDateKey = "ot_date";
    private String otStartTimeKey = "st_time";
    private String edTimeField = "ed_time";
    private String otHoursKey = "ot_hours";
    private String otTypeKey = "ot_type";
    private String calcInfo = "";
    private String attendanceType = "";

    private AppAsyncTask.ProcFlowFormDataTask flowFormTask;  //call server API
    private AppAsyncTask.ProcAttendFormDataTask attendFormTask; //call server API
    private AppAsyncTask asyncTask;
    private boolean autoReLogin = true;
    private boolean isFormReady = false;
    private boolean isCalculating = false;
    private ApiJobStatus apiJobStatus = ApiJobStatus.none; //紀錄目前執行的API事件
    private boolean isImageLoading = false;


    /**
     * Tracks which server call is in flight; callDataDetailTask only starts a request while this
     * is none, so the value also keeps a second doc-detail request from starting.
     */
    public enum ApiJobStatus {
        get_doc_detail,
        send_forms,
        cancel_doc,
        delete_doc,
        calcLeaveHours,
        calcOTHours,
        syncDB,
        syncDBPermission,
        none,
    }

    /**
     * Returns an error message, or an empty string on success. The attachment is only recorded
     * when every check passes, so callers should treat any non-empty result as "nothing was
     * added".
     */
    private String  addImage(String strImagePath) {
        //return error message.
        String strFileExt = "";
        String strErrMsg = "";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage");
        if (attachFileCache == null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.imageFileUtility==null");
            return getResources().getString(R.string.err_System_default) + "(im)";
        }

        if (isEmptyString(strImagePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.isEmptyString(strImagePath)");
            return getResources().getString(R.string.err_System_default) + "(path)";
        }
        //保留也寫入到媒體空間.
        Uri mediaUri;
        File file = null;
        // A plain file path is wrapped with Uri.fromFile, and anything MediaUtilsDependence treats
        // as a URI is parsed as is. Both forms go to the media-scanner broadcast below.
        if (!MediaUtilsDependence.isUriPath(strImagePath)){
            file = new File(strImagePath);
            mediaUri = Uri.fromFile(file);
        } else {
            mediaUri = Uri.parse(strImagePath);
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri);
        sendBroadcast(mediaScanIntent);

        // In file-path mode the extension check and the stored extension both come from the
        // upper-cased path. For example, "/x/a.jpg" becomes "JPG" if it is supported. A path with
        // no dot after the first character is rejected.
        if (!MediaUtilsDependence.isUriPath(strImagePath)) {
            //傳統模式用法.
            strFileExt = strImagePath.toUpperCase();
            int p = strFileExt.lastIndexOf(".");
            if (p > 0) {
                if (MediaUtilsDependence.isSupportedImageExt(strFileExt))
                    strFileExt = strFileExt.substring(p + 1);
                else
                    strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
            } else {
                strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.strFileExt" , strFileExt);

        } else {
            //Scope storage針對圖片判斷. 這部必需要放在修改圖片前.
            String imageMimeType = "";
            // Before Android Q the MIME type stays empty, so the check below runs on an empty
            // value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                imageMimeType = new ScopedMediaProvider(this).getMimeType(mediaUri);
            }
            if (!MediaUtilsDependence.isSupportedMimeType(imageMimeType)) {
                strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.mimeType", imageMimeType);
        }
        // The random UUID is both the attachment's file_id and the base of its file name. This
        // keeps the big and small copies under the same unique name.
        String gid= UUID.randomUUID().toString();
        String strAttFileName =   gid + "." + strFileExt;
        // Both copies share the name and differ only by folder, so a thumbnail can be found from
        // att_path alone.
        String strDestinationBIGPath = attachFileCache.getBigPhotoPath() + "/" + strAttFileName;
        String strDestinationSMLPath = attachFileCache.getSmallPhotoPath() + "/" + strAttFileName;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strAttFileName=" + strAttFileName);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strDestinationBIGPath=" + strDestinationBIGPath);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strDestinationSMLPath=" + strDestinationSMLPath);

        if (isEmptyString(strErrMsg)) {
            // This writes the full image first, limited to 1080x1080 at quality 70 with the
            // watermark settings applied. The 180x320 thumbnail is then made from that compressed
            // file, not from the source.
            try {
                //縮小圖片
                AppUtility.dataprocess.compressImageToFile(context, strImagePath, strDestinationBIGPath, 1080, 1080, 70, isLocked, waterMarkData, isCancelled,isFromCamera);
                //增加一個縮圖
                file = new File(strDestinationBIGPath);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.縮檔處理=" +  String.valueOf( file.length()));
                AppUtility.dataprocess.saveCompressedImage(context, file.getAbsolutePath(), strDestinationSMLPath,
                        180, 320, 70, false);
            } catch (OutOfMemoryError e) {
                strErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }

        if (isEmptyString(strErrMsg)) {
            //檢查檔案大小有沒有超過限制..
            float fLen = 0;
            if (file != null) {
                fLen = file.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.fileSize=" + String.valueOf(fLen));
            }
            // The limit is 20971520 bytes (20 MiB), written once as a float and once as a long. A
            // zero-length result counts as a failure too. In both cases the two written copies are
            // deleted so no orphan files stay behind.
            if (fLen == 0 || fLen > 2.097152E07F) {
                String strFileSize = FileUtility.formatFileSize(20971520L);
                strErrMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit, strFileSize);

                ImageFileUtility.deleteFile(strDestinationBIGPath);
                ImageFileUtility.deleteFile(strDestinationSMLPath);
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.strErrMsg=" + strErrMsg);


        if (isEmptyString(strErrMsg)) {
            formAttach = new ItemFormAttach();
            formAttach.setFile_id(gid);
            formAttach.setForm_sn(formData.getForm_sn());
            formAttach.setForm_id(formData.getForm_id());
            formAttach.setReply_user_id(formData.getReply_user_id());
            formAttach.setAtt_path(strAttFileName);
            formAttach.setAtt_url("");
            formAttach.setAtt_thumbnail("");
            formAttach.setAtt_desc("");
            formAttach.setApp_is_download_tb("Y");
            formAttach.setApp_is_download("Y");
            formAttach.setApp_is_upload("N");
            formAttach.setApp_imagesize(file.length());
            formAttach.setApp_sourcepath(strImagePath);//紀錄原始來源
            // The map keeps a clone keyed by file_id. Later changes to formAttach, including
            // clearing it on the UI thread, do not affect the stored entry.
            addAttachMap.put(formAttach.getFile_id(), formAttach.buildClone());
            // This lists only the names of files added during this session.
            newFiles.add(formAttach.getAtt_path());

            // View updates must run on the UI thread. The null checks cover the case where the
            // field was already cleared or the view released before this runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mImageItemData setting Start");
                    if (formAttach != null && attachFileCache != null && imageItemView != null) {
                        imageItemView.setTag(R.id.tag_image_data, formAttach.buildClone());
                        imageItemView.setImageDrawable(attachFileCache.getSmallDrawable(formAttach.getAtt_path()));
                        boolean isOriginalImage = attachFileCache.isOriginalBigPhoto(formAttach.getAtt_path());
                        // formAttach is cleared once it is shown, so a later callback does not set
                        // the same attachment on the view twice.
                        formAttach = null;

                        // The delete icon and status texts are carried as view tags. They must
                        // already be attached to imageItemView, or the calls below fail.
                        ImageView deleteIcon = (ImageView) imageItemView.getTag(R.id.tag_image_view_delicon);
                        TextView textImgFail = (TextView)imageItemView.getTag(R.id.tag_image_view_text);
                        TextView textImgOriginal = (TextView)imageItemView.getTag(R.id.tag_image_view_original);

                        deleteIcon.setVisibility(View.VISIBLE);

                        textImgFail.setVisibility(View.GONE);
                        if (isOriginalImage) {
                            textImgOriginal.setVisibility(View.VISIBLE);
                        } else {
                            textImgOriginal.setVisibility(View.GONE);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mImageItemData setting End");
                    }
                }
            });
        }

        return strErrMsg;
    }


    private void bundleLocationLaunchCamera(){
        bundleLocationLaunchCamera("");
    }

    // Location record.
    private void cancleGetLocation(){
        if (locationService!=null){
            closeLoading();
            locationService.stopLocationUpdates2();
            if (currentPlace != null) {
                // If a latitude was obtained but no address was resolved, the raw "lat,lng" text
                // is used as the watermark location. Otherwise the user-cancel text is used.
                if (currentPlace.getLat() != null && !isEmptyString(currentPlace.getLat())
                        && (currentPlace.getAddress() == null || isEmptyString(currentPlace.getAddress()))) {
                    bundleLocationLaunchCamera(currentPlace.getLat() + "," + currentPlace.getLng());
                }else{
                    bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(context));
                }
            }else{
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(context));
            }
        }
    }

    //確認是否開啟copy申請權限
    private boolean chkFormCopyPermission(Map jsonFormattribute, boolean isNewForm){
        boolean bCopy = false;
        if (isNewForm && jsonFormattribute != null) {
            if (jsonFormattribute.containsKey(DynamicDataObject.FormAttrs.can_copy.getCode()) &&
                    isStringEqualsIgnoreCase((String) jsonFormattribute.get(DynamicDataObject.FormAttrs.can_copy.getCode()), "Y")) {
                if (AppUtility.baseDBHelper.canCopyForm(formType,dynamicForm.getForm_id())) {
                    isCalculating = true;
                    bCopy = true;
                }
            }
        }
        return bCopy;
    }

    /**
     * Offers to restore cached form data only when the cache matches this form_id and jobSn. For
     * report types, a new cache matches a ready form, while an existing cache needs a not-ready
     * form with the same reply code. For signing, the flow id and doc id must also match. In every
     * other case the form is shown fresh.
     */
    private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition position) {
        boolean isChange = false;
        boolean isDataUpdate = false;
        ItemAppFormTempData itemAppFormTempData = getCacheFormData();

        if (itemAppFormTempData != null) {
            isDataUpdate = isStringEqualsIgnoreCase(itemAppFormTempData.getIs_DataUpdate(), "Y");  //確認是否有更動過資料
            backupFormData = ItemFormData.convStringToItem(itemAppFormTempData.getForm_data());
            if (backupFormData != null && itemAppFormTempData.getForm_id().equalsIgnoreCase(dynamicForm.getForm_id()) && itemAppFormTempData.getJob_sn().equalsIgnoreCase(jobSn)) {
                switch (position){
                    case report:
                    case report_jobassign_normal:
                    case report_jobassign_sign:
                    case report_job:
                        if((isFormReady && isStringEqualsIgnoreCase(itemAppFormTempData.getIs_new(), "Y"))
                                || (!isFormReady && !isStringEqualsIgnoreCase(itemAppFormTempData.getIs_new(), "Y") && formData.getReply_code().equalsIgnoreCase(backupFormData.getReply_code()))){
                            isChange = true;
                        }
                        break;
                    case report_signing:
                        if((isFormReady== false && !isStringEqualsIgnoreCase(itemAppFormTempData.getIs_new(), "Y") && formData.getBpm_flow_id() == itemAppFormTempData.getBpm_flow_id() && docDetail.getBpm_doc_id()==itemAppFormTempData.getBpm_doc_id())) {
                            isChange = true;
                        }
                        break;
                }
            }
        }
        // Auto re-login is turned off whichever branch follows.
        autoReLogin = false;
        if(isChange){
            // When the user cannot act on the form, the restore prompt is skipped and the
            // flow-change confirmation is shown instead.
            if(canPerformAction()) {
                showComfirmRecoverData(itemAppFormTempData.getBpm_flow_id(), isDataUpdate);
            }else{
                confirmFormFlowChange();
            }
        } else {
            showData(null);
        }
    }

    /**
     * This removes both the crash-recovery cache entry and the stored form cache, so a cancelled
     * form is not offered for restore.
     */
    private void clearCacheFormData() {
        appMain.removeCDCacheData(ItemAppCacheData.TypeForCDData.crash);
        AppUtility.dataprocess.clearFormCache();
    }

    /**
     * This resets the layout bookkeeping to its starting state, where -1 means no attachment limit
     * has been set yet.
     */
    private void clearSystemReleaseCache() {
        hasPendingViews = false;
        maxAttachments = -1;
        itemKeys.clear();
        appMain.removeCacheDataByType(logTag, true, iActivityLevel);
    }


    private void closeLoadingdialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    // Call Attendance Method.   call 2 Leave Type && OT hours (only apply)
    private void callCalcOTHoursTask() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiJobStatus = ApiJobStatus.calcOTHours;

                // fieldIndexMap maps a field key to its position in objectList. Each OT key must
                // be present and point to an EditText, or the unboxing or cast here throws.
                EditText employeeId = (EditText) ((ItemDynamicObject) objectList.get((Integer) fieldIndexMap.get(otUserIdField))).getObject();
                EditText otDate = (EditText) ((ItemDynamicObject) objectList.get((Integer) fieldIndexMap.get(otDateKey))).getObject();
                EditText stTime = (EditText) ((ItemDynamicObject) objectList.get((Integer) fieldIndexMap.get(otStartTimeKey))).getObject();
                EditText edTime = (EditText) ((ItemDynamicObject) objectList.get((Integer) fieldIndexMap.get(edTimeField))).getObject();

                ParamCalcOTHours paramCalcOTHours = new ParamCalcOTHours();
                paramCalcOTHours.setEmployee_id(employeeId.getText().toString());
                paramCalcOTHours.setOt_date(otDate.getText().toString());
                paramCalcOTHours.setSt_time(stTime.getText().toString());
                paramCalcOTHours.setEd_time(edTime.getText().toString());
                // The reply id ties the calculation to the current form reply.
                paramCalcOTHours.setReply_id(formData.getReply_id());

                // No progress dialog is shown, so the calculation runs quietly while the user
                // edits.
                attendFormTask = asyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_CalcOTHours);
                attendFormTask.execute(ParamCalcOTHours.convItemToString(paramCalcOTHours));
            }
        });
    }

    // Call Attendance Method.   call 2 Leave Type && OT hours (only apply)
    private void callCalcLeaveHoursTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiJobStatus = ApiJobStatus.calcLeaveHours;

                // These lookups need the leave keys in fieldIndexMap and EditText objects at those
                // positions.
                EditText employeeId = (EditText) ((ItemDynamicObject) objectList.get((Integer) fieldIndexMap.get(leaveUserIdKey))).getObject();
                EditText stDttm = (EditText) ((ItemDynamicObject) objectList.get((Integer) fieldIndexMap.get(leaveStartKey))).getObject();
                EditText edDttm = (EditText) ((ItemDynamicObject) objectList.get((Integer) fieldIndexMap.get(edDttmField))).getObject();

                ParamCalcLeaveHours paramCalcLeaveHours = new ParamCalcLeaveHours();
                paramCalcLeaveHours.setEmployee_id(employeeId.getText().toString());
                paramCalcLeaveHours.setSt_dttm(stDttm.getText().toString());
                paramCalcLeaveHours.setEd_dttm(edDttm.getText().toString());
                paramCalcLeaveHours.setReply_id(formData.getReply_id());

                attendFormTask = asyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_CalcLeaveHours);
                attendFormTask.execute(ParamCalcLeaveHours.convItemToString(paramCalcLeaveHours));
            }
        });
    }
    

    private void callDataDetailTask(ParamGetDocDetail paramDocDetail) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callDataDetailTask");

        // The request only starts when no other API job is recorded. The job name is logged
        // through addListAction before the call.
        if (apiJobStatus == ApiJobStatus.none) {
            apiJobStatus = ApiJobStatus.get_doc_detail;
            addListAction(apiJobStatus.name());  //record API

            flowFormTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);
            flowFormTask.execute(ParamGetDocDetail.convItemToString(paramDocDetail));
        }
    }

    private void callSyncDBData(String formId) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callSyncDBData.sFormid" + formId);

        // This runs on a worker thread and shows the loading dialog through the UI thread.
        // pendingData keeps the formId so the offline DB listener knows which form finished
        // downloading.
        new Thread() {
            @Override
            public void run() {
                apiJobStatus = ApiJobStatus.syncDB;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });

                pendingData = formId;

                setActionActivityOfflineDBObjectListener(offlineDBObjectListener);
                addHighPriorityDownloadDBFile(formId);
            }
        }.start();
    }

    /**
     * Clears the app attachment folder, releases the counters and the form cache, and then
     * finishes with result code 2.
     */
    private void cancelForm(){
        if (attachFileCache!= null) {
            attachFileCache.clearFolder(attachFileCache.getAppDir());
        }
        setResult(2);
        if (dynamicData.countUtilities!= null) {
            dynamicData.releaseCounter();
        }
        clearCacheFormData();
        finish();
    }

    /**
     * Marks the dot at index count as filled and the rest as hollow. For example, with three
     * labels and count 1 it returns "○ ● ○ ". A count outside the range gives all hollow dots.
     */
    private String creatDotString(int count) {
        String dotStr = "";
        for (int i = 0; i < dotLabels.length; i++) {
            if (i == count) {
                dotLabels[i] = "● ";
            } else {
                dotLabels[i] = "○ ";
            }
            dotStr += dotLabels[i];
        }
        return dotStr;
    }

    private void clearCalcLeaveHours(){
        // This resets the computed hours to "0" and drops calc_info, so a stale result is not sent
        // with changed dates.
        EditText leaveHours =(EditText) ((ItemDynamicObject) objectList.get((Integer) fieldIndexMap.get(leaveHoursKey))).getObject();
        if(leaveHours!=null)
            leaveHours.setText("0");
        calcInfo = "";
        if (formData != null) {
            formData.setCalc_info(null);
        }
    }

    private void clearCalcOTHours(){
        // The OT hours go back to "0" and the type to empty. The leave-related calcInfo is not
        // touched here.
        EditText otHours =(EditText) ((ItemDynamicObject) objectList.get((Integer) fieldIndexMap.get(otHoursKey))).getObject();
        EditText otType =(EditText) ((ItemDynamicObject) objectList.get((Integer) fieldIndexMap.get(otTypeKey))).getObject();

        if(otHours!=null)
            otHours.setText("0");
        if(otType!=null)
            otType.setText("");
    }
}
