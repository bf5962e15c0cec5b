package com.zallalio.servicejdc.app.signing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import picker.MediaPickCallback;
import listener.MediaPickListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class signing_detail_JDCAttendance  extends AppBaseActivity  implements MediaPickListener {
    public static final String logTag = signing_detail_JDCAttendance.class.getSimpleName();
    private static final String BUNDLE_IS_LOCK = "BUNDLE_IS_LOCK";
    private static final String BUNDLE_P_IS_FROM_FLOW = "BUNDLE_P_IS_FROM_FLOW";
    private static final String BUNDLE_P_IS_BUTTON_LOCK = "BUNDLE_P_IS_BUTTON_LOCK";
    private static final String BUNDLE_P_DETAIL_PARAM= "BUNDLE_P_DETAIL_PARAM";
    private static final String BUNDLE_P_TAB_ID = "BUNDLE_P_TAB_ID";
    private static final String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";
    private static final String BUNDLE_CHK_FORM_COPY = "BUNDLE_CHK_FORM_COPY";
    /**
     * Static field, so it is shared by every instance and is reassigned each time initData builds
     * dynamic data.
     */
    public static DynamicDataObject.DynamicDataListener dynamicDataListener;
    /*
     * 外接元件
     */
    private Context context;
    private AlertDialogHelper alertDialogHelper;
    private Bundle extrasBundle;
    /*
    row1- action1 按鈕
     */
    private TextView delegateForUserText;
    private LinearLayout actionButtonLine1;
    private Button cancelButton;//撤銷
    private Button deleteButton;
    private Button agreeButton;
    private Button deleteButton2;//廢除
    private Button submitButton;
    private Button addCcButton;//加簽
    private Button btnCancel;
    /*
    row2- ac0tion2 按鈕
     */
    private LinearLayout actionButtonLine2;
    private Button replyCcButton;//回覆加簽
    private Button readReplyCcButton;//閱讀回覆加簽
    private LinearLayout actionButtonLine;
    private TextView creatorText;
    private TextView creationTimeText;
    private LinearLayout contentLayout;
    private LinearLayout contentLayout2;
    private Button buttonSubmit;
    private Button submitButton2;
    private TextView jobIdText; //流水號
    private List itemList;
    List dataList;
    private ItemDynamicForm dynamicForm = null;
    private List formGroups = null;
    private ItemFormData formData;
    boolean canAttachFile = true; //檢查有無附件
    /*
    相片相關
     */
    private AttachmentFileStore attachFileCache;
    private ParamGetDocDetail docDetailParam;
    private InfoGetDocDetail docDetail;
    private String errorMessage = "";
    private AppMain appMain;
    private int photoRequestCode;
    private Thread photoThread;
    private List objectList = new ArrayList();
    private boolean hideAllOnClear = false, dataChanged = false, buttonLocked = false, dataLoaded = false;
    private DynamicDataObject dynamicData;
    private int selectedPosition = -1;
    // 表單種類
    private String formType;
    private String imagePath = null;
    private String[] currentImagePaths = null; // 多張相片的路徑
    private boolean isRequesting = false, hasPendingViews = false;
    private HashMap fieldIndexMap = new HashMap();
    private String leaveHoursKey = "leave_hours";
    private String otHoursKey = "ot_hours";
    private String otTypeKey = "ot_type";
    private String attendanceType = ""; //出勤表類型
    private String jobSn = ""; //流水號
    private boolean formCopyFlag = false, canCopyForm = false; //複製功能

    public enum ApiJobStatus {
        get_doc_detail, send_forms, cancel_doc, delete_doc, calcLeaveHours, calcOTHours, syncDB, syncDBPermission, none
    }


    /**
     * Sums overtime hours for each overtime type, skipping entries with a null type. Entries are
     * joined with a full-width semicolon, and each one carries the hour unit string. Example: A
     * with 2 and 3, and B with 1, gives "A-5<unit>；B-1<unit>". The order follows the HashMap, so
     * it is not fixed.
     */
    private String getOTStatistics(List item) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag , "getOTStatistics");
        Map otMap = new HashMap();
        for (int i = 0; i < item.size(); i++) {
            String otType = ((ItemDetailsOT) item.get(i)).getOt_type();
            if (otType!=null) {
                // The running total is stored back into the map, so a later entry of the same type
                // reads it with an int cast.
                otMap.put(otType, otMap.containsKey(otType) ? (((ItemDetailsOT) item.get(i)).getOt_hours() + (int)otMap.get(otType)) : ((ItemDetailsOT) item.get(i)).getOt_hours());

            }
        }
        String sData = "";
        for (String key:(Set<String>)otMap.keySet()) {
            sData +=(sData.equalsIgnoreCase("")?"":"；")+ key + "-"+String.valueOf(otMap.get(key))+getResources().getString(R.string.report_JDCAttendance_Hour_Name);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag , "getLeaveStatistics.sData="+sData);
        return sData;
    }


    /*
     * 取得後台檔名格式(一律為JPG格式)
     */
    private String getPhotoFileName() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".getPhotoFileName", "Start");
        String RetVal = "";
        // 取得日期及時間
        Date dt = new Date(System.currentTimeMillis());
        // The pattern uses local time with one-second precision. Two photos taken within the same
        // second get the same name, for example "2020-01-02_03-04-05.jpg".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String photoDate = simpleDateFormat.format(dt);

        // 檔名格式為”yyyy-MM-dd_HH-mm-ss.jpg”
        RetVal = photoDate + ".jpg";
        return RetVal;
    }

    /*
     * 初始化資料
     */
    private void initData() {
        String errorMg = "";
        if (docDetail != null) {
            dynamicForm = docDetail.getForm_info();
            if(dynamicForm != null) {
                List<ItemFormAttrs> formAttrs = dynamicForm.getItemFormAttrs();
                Map formAttrsMap = new HashMap();
                for(ItemFormAttrs attrs : formAttrs){
                    formAttrsMap.put(attrs.getAttr_id(),attrs.getAttr_value());
                }
                canCopyForm = chkFormCopyPermission(formAttrsMap, formCopyFlag);

                // The copy button only appears when the form attributes allow it and the caller
                // passed BUNDLE_CHK_FORM_COPY as true.
                if (canCopyForm) { //顯示複製按鈕
                    tvRight.setVisibility(View.GONE);
                    ivHeadRight.setVisibility(View.VISIBLE);
                }
            }
        }

        // On recovery after the system rebuilt the activity, only the dynamic-data helper and the
        // attachment cache are rebuilt. formData is not rebuilt. A camera launch left pending is
        // replayed with the stored request code and paths.
        if(hasPendingViews) {
            dynamicData = new DynamicDataObject(this, docDetail.getReply_id());
            dynamicData.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
            if(docDetail != null && docDetail.getForm_info() != null){
                dynamicData.setCurrentSection(docDetail.getForm_info().getForm_id());
            }
            dynamicDataListener = tableImageListener;
            dynamicData.setTableImageListener(dynamicDataListener);
            dynamicData.setOfflineDB(AppUtility.offlineDBObject);
            canAttachFile = getCanAttachFileFlag();

            // This branch reads dynamicForm.getForm_id() directly, so it relies on the form info
            // having been set above.
            attachFileCache = new AttachmentFileStore(this, AppConfig.ImgActionType.img_Signing.name(),dynamicForm.getForm_id());
            if (alreadyLaunchCamera){
                if(imagePath != null || currentImagePaths != null) {
                    putPhotoItem(photoRequestCode, imagePath, currentImagePaths);
                }
            }
        } else {
            if (docDetail != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag , "infoGetDocDetail not null");
                dynamicForm = docDetail.getForm_info();
                if (dynamicForm == null) {
                    errorMg = getResources().getString(R.string.err_forms_empty_title);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                            errorMg, true, AlertDialogHelper.MessageType.alert);
                } else {
                    formGroups = dynamicForm.getGroups();
                    // A form with null or empty groups is shown as an empty-form error, the same
                    // as a missing form. formData then stays null, and attendanceType keeps its
                    // empty default.
                    if (formGroups != null && formGroups.size() > 0) {
                        /*
                         * 動態表單
                         */
                        dynamicData = new DynamicDataObject(this, docDetail.getReply_id());
                        dynamicData.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
                        if(docDetail != null && docDetail.getForm_info() != null){
                            dynamicData.setCurrentSection(docDetail.getForm_info().getForm_id());
                        }
                        dynamicDataListener = tableImageListener;
                        dynamicData.setTableImageListener(dynamicDataListener);
                        dynamicData.setOfflineDB(AppUtility.offlineDBObject);
                        canAttachFile = getCanAttachFileFlag();

                        attachFileCache = new AttachmentFileStore(this, AppConfig.ImgActionType.img_Signing.name(),dynamicForm.getForm_id());
                        formData = new ItemFormData();
                        /*
                         * 主清單資料
                         */
                        formData.setForm_sn(docDetail.getReply_id());
                        formData.setForm_id(dynamicForm.getForm_id());
                        // Values built locally for a document opened for signing: status "F", not
                        // finished, not a failed send, with an empty job serial and no assignees.
                        // The reply id is used for form_sn, reply_id and reply_code alike.
                        formData.setRequired("N");
                        /*
                         * 表單內資料
                         */
                        formData.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
                        formData.setApp_value(docDetail.getForm_data());
                        formData.setApp_status("F");
                        formData.setIsFinish("N");
                        formData.setReply_user_id(appMain.systemSettings.getUserId());
                        formData.setReply_id(docDetail.getReply_id());
                        formData.setReply_user_name("");
                        formData.setReply_dttm("");
                        formData.setForm_type(dynamicForm.getForm_type());
                        formData.setJob_sn("");
                        formData.setBpm_flow_id(dynamicForm.getBpm_flow_id());
                        formData.setApp_isSendFail("N");
                        formData.setReply_code(docDetail.getReply_id());
                        formData.setAssign_data(ItemAssign_data.convStringToList(""));
                        formData.setCalc_info(null);
                    } else {
                        errorMg = getResources().getString(R.string.err_forms_empty_title);
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                errorMg, true, AlertDialogHelper.MessageType.alert);
                    }
                }
            }
        }
        if (docDetail != null) {
            if (docDetail.getDelegate_for_user_sn().equalsIgnoreCase("") ) {
                contentLayout2.setVisibility(View.GONE);
            } else {
                String delegateText = String.format(getResources().getString(R.string.sign_detail_txt_delegate_for_user_sn),docDetail.getDelegate_for_user_name()) ;
                delegateForUserText.setText(delegateText);
                contentLayout2.setVisibility(View.VISIBLE);
            }
            creatorText.setText(docDetail.getCreator());
            creationTimeText.setText(docDetail.getCreation_dttm());

            if (docDetail.getJob_sn() != null && !"".equals(docDetail.getJob_sn())) {
                jobSn = docDetail.getJob_sn();
                String jobId = docDetail.getJob_id();
                jobIdText.setText(jobId);
            }
            if (selectedPosition == signing_list.SignTab.IApproved.ordinal() && docDetail.getIs_completed() &&
                    (docDetail.getCan_revive() || docDetail.getCan_revoke())) {
                if (docDetail.getCan_revive()) {
                    buttonSubmit.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_revoke()) {
                    btnCancel.setVisibility(View.VISIBLE);
                }
            }

            // A button lock from the caller hides every row-1 action even when the document
            // permits it. Reject and add-cc are also hidden while hideAllOnClear is set.
            if ((docDetail.getCan_cancel() || docDetail.getCan_reject() ||
                    docDetail.getCan_cc() || docDetail.getCan_delete()
                    || docDetail.getCan_withdraw()) && !buttonLocked) {
                if (docDetail.getCan_cancel()) {
                    cancelButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }

                if (docDetail.getCan_reject() && !hideAllOnClear) {
                    buttonSubmit.setVisibility(View.VISIBLE);
                    agreeButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_delete()) {
                    deleteButton2.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_cc() && !hideAllOnClear ) {
                    addCcButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_withdraw()) {
                    submitButton2.setVisibility(View.VISIBLE);
                }
            }
            // The first row collapses only when none of its eight buttons became visible.
            // submitButton2 is not checked here, and it decides contentLayout on its own.
            if(cancelButton.getVisibility() == View.GONE &&
                    deleteButton.getVisibility() == View.GONE &&
                    buttonSubmit.getVisibility() == View.GONE &&
                    agreeButton.getVisibility() == View.GONE &&
                    deleteButton2.getVisibility() == View.GONE &&
                    submitButton.getVisibility() == View.GONE &&
                    addCcButton.getVisibility() == View.GONE &&
                    btnCancel.getVisibility() == View.GONE) {
                actionButtonLine1.setVisibility(View.GONE);
            }
            if ((docDetail.getCan_reply_cc() || docDetail.getCan_read_reply_cc())
                    && !hideAllOnClear && !buttonLocked) {
                if (docDetail.getCan_reply_cc()) {
                        replyCcButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_read_reply_cc()) {
                        readReplyCcButton.setVisibility(View.VISIBLE);
                }
            } else {
                actionButtonLine2.setVisibility(View.GONE);
            }

            if (submitButton2.getVisibility() == View.GONE) {
                contentLayout.setVisibility(View.GONE);
            }

            // hideAllOnClear is recalculated here from what is actually visible, so a later call
            // sees the final state rather than the bundle flag.
            if(actionButtonLine1.getVisibility() == View.GONE &&
                    actionButtonLine2.getVisibility() == View.GONE) {
                actionButtonLine.setVisibility(View.GONE);
                hideAllOnClear = true;
            } else {
                hideAllOnClear = false;
                actionButtonLine.setVisibility(View.VISIBLE);
            }
        }

        // attendanceType comes from the form id. isHoursZero compares it with "JDCAttendanceLV" to
        // pick leave hours over overtime hours.
        if(formData != null) {
            attendanceType = formData.getForm_id();
        }

        List<ItemSqlite_ver> dbVerItem = docDetail.getSqlite_ver();
        if(docDetail != null && docDetail.getForm_info() != null) {
            chkOfflineDBPermission(docDetail.getForm_info().getForm_id(),ApiJobStatus.syncDBPermission.name(),dbVerItem);
        }
        // This runs whether or not the permission check above ran, and it is passed the same
        // version list.
        showDataBeforeCheckExtendDB(dbVerItem,true);

        runGetImageProcess();
        clearSystemReleaseCache();
    }

    private void initItem() {

        if(extrasBundle != null){
            if(extrasBundle.containsKey(BUNDLE_P_DETAIL_PARAM)){
                docDetailParam = ParamGetDocDetail.convStringToItem(extrasBundle.getString(BUNDLE_P_DETAIL_PARAM));
            }
            if(extrasBundle.containsKey(BUNDLE_IS_LOCK)){
                hideAllOnClear = extrasBundle.getBoolean(BUNDLE_IS_LOCK,false);
            }
            if(extrasBundle.containsKey(BUNDLE_P_IS_BUTTON_LOCK)){
                buttonLocked = extrasBundle.getBoolean(BUNDLE_P_IS_BUTTON_LOCK,false);
            }
            if(extrasBundle.containsKey(BUNDLE_P_IS_FROM_FLOW)){
                dataLoaded = extrasBundle.getBoolean(BUNDLE_P_IS_FROM_FLOW,false);
                // Opening from a flow always hides the action buttons, whatever BUNDLE_IS_LOCK
                // says.
                if(dataLoaded) hideAllOnClear = true;
            }
            if(extrasBundle.containsKey(BUNDLE_P_TAB_ID)) {
                selectedPosition = extrasBundle.getInt(BUNDLE_P_TAB_ID, -1);
            }
            if(extrasBundle.containsKey(BUNDLE_FORM_TYPE)) {
                formType = extrasBundle.getString(BUNDLE_FORM_TYPE);
            }else {
                // With no form type in the bundle, the normal report form type is used.
                formType = report_list.FormType.normal.getCode();
            }
            if(extrasBundle.containsKey(BUNDLE_CHK_FORM_COPY)) {
                formCopyFlag = extrasBundle.getBoolean(BUNDLE_CHK_FORM_COPY);
            } else {
                formCopyFlag = false;
            }
        }
    }

    /**
     * Reads the leave-hours field for JDCAttendanceLV forms and the overtime-hours field
     * otherwise. Any failure, such as a missing index, a non-EditText field or unparsable text,
     * leaves the result as true. Example: "0" or "" gives true, and "1.5" gives false.
     */
    private boolean isHoursZero () {
        boolean isZero = true;
        try {
            String sHours = "0";
            if (attendanceType.equalsIgnoreCase("JDCAttendanceLV")) {
                sHours = ( (EditText) ((ItemDynamicObject) objectList.get((int) fieldIndexMap.get(leaveHoursKey))).getObject()).getText().toString();
            } else {
                sHours = ( (EditText) ((ItemDynamicObject) objectList.get((int) fieldIndexMap.get(otHoursKey))).getObject()).getText().toString();
            }
            isZero = !isEmptyString(sHours) && Float.valueOf(sHours) > 0 ? false : true;
        } catch (Exception e) {
        }
        return isZero;
    }

    /**
     * The change check is turned off only while checkFormData runs, so checking does not mark the
     * form as changed. Only emTrue counts as finished.
     */
    private boolean isWriteFinishWithoutSign() {
        boolean result = false;
        dynamicData.setChangeCheck(false);
        // get the info from dynamicdata
        switch (checkFormData(true)) {
            case emTrue:
                result = true;
                break;
        }
        // restore the change check flag
        dynamicData.setChangeCheck(true);
        return result;
    }

    private void launchGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".launchGallery.Start");
        try {
            // Only one item is picked at a time. If no activity can handle the picker, a toast is
            // shown instead of crashing.
            new PickMediaPickerCore(new MediaPickCallback(signing_detail_JDCAttendance.this), PickMediaPickerCore.PickMode.SINGLE, 1).launchPicker();
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".launchGallery.ActivityNotFoundException=" + e.toString());
            showToast(context.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }

    /**
     * 將快照加到清單後端同步圖片後顯示
     */
    private void putPhotoItem(final int type, final String photoPath, final String[] imagePaths) {
        // Images are added on a worker thread. All view work, such as loading, toasts and dialogs,
        // is posted back with runOnUiThread.
        photoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                photoRequestCode = type;
                // 執行前檢視動畫
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                // 照相功能
                errorMessage = "";
                // Without an attachment cache nothing is added; only the error message is set.
                if (attachFileCache == null) {
                    // Request code 3023 is handled apart from every other code: a failure under it
                    // reports the camera error string, and any other code reports the select-photo
                    // error string.
                    if (type == 3023) {
                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }else{
                    try {
                        if (type == 3023) {
                            if(photoPath != null) {
                                errorMessage = addImage(photoPath);
                            } else {
                                errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        } else {
                            if (photoPath != null) {
                                errorMessage = addImage(photoPath);
                            } else if (imagePaths != null) {
                                // 圖庫多選將每張圖丟進去
                                for (String imagePath : imagePaths) {
                                    String errMsg = addImage(imagePath);
                                    if (!errMsg.equalsIgnoreCase("")) {
                                        errorMessage = errMsg;
                                    }
                                }
                            } else {
                                errorMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }
                        }
                    } catch (OutOfMemoryError ex) {
                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception ex) {
                        if (type == 3023) {
                            errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            errorMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }

                // 完成後關閉動畫
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                        // Adding a photo after a signature already exists makes the user sign
                        // again, so they get a toast about it.
                        if (dynamicData.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicData.setImagesShown(true);
                        dataChanged = true;

                        // Loading is closed, the images are marked as shown and dataChanged is set
                        // before this check, so an error never stops an added photo from counting
                        // as a change.
                        if(errorMessage.equalsIgnoreCase("")) return;
                        showOther(getResources().getString(R.string.schedule_note_attnew), errorMessage);
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "putPhotoItem" + ".isSysRecovery=" + hasPendingViews);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "putPhotoItem" + ".isSaveInstance=" + isRequesting);
                // The pending request code and image paths are cleared only when no save-instance
                // request is in progress. If one is, they are kept so initData can replay
                // putPhotoItem after the activity is rebuilt.
                if (!isRequesting){ // 將request code和imagepath歸零
                    photoRequestCode = 0;
                    imagePath = null;
                    currentImagePaths = null;
                }
            }
        });
        photoThread.start();
    }
}
