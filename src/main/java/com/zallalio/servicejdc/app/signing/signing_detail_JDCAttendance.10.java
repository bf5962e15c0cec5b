package com.zallalio.servicejdc.app.signing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoActionHost.PhotoSelectListener {
    public static final String logTag = signing_detail_JDCAttendance.class.getSimpleName();

    private Context context;
    private AppMain appMain;
    // widget
    private RelativeLayout rootLayout;
    private Button backButton;
    private Button actionButton;
    private Button nextButton;
    private Button cancelButton;
    private Button buttonSubmit;
    private Button agreeButton;
    private Button deleteButton;
    private Button deleteButton2;
    private Button submitButton;
    private Button submitButton2;
    private Button addCcButton;
    private Button replyCcButton;
    private Button readReplyCcButton;
    private Button btnCancel;
    private TextView titleText;
    private TextView dateText;
    private TextView jobIdText;
    private DynamicDataObject dynamicData;

    private EditText activeInputView;
    private Thread photoThread;
    private int photoRequestCode;

    private ImageFileUtility attachFileCache;

    private ItemDynamicForm dynamicForm = null;
    private InfoGetDocDetail docDetail;

    private ItemFormData formData;
    private ItemFormAttach formAttach = null;

    private String formType;
    private String [] dotLabels;
    List itemList;


    private List otDetails;
    public static DynamicDataObject.DynamicDataListener dynamicDataListener;

    private List objectList = new ArrayList<>();
    private List attachList = new ArrayList<>();
    private Map formAttachMap = new HashMap<>();
    private HashMap addAttachMap = new HashMap<>();
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;

    /**
     * This runs on a worker thread. It turns a camera result (request code 3023) or a gallery pick
     * into attachments through addImage. Loading UI and messages go back through runOnUiThread.
     * errorMessage is shared state: it is reset at the start and ends up holding the last error
     * reported.
     */
    private void runGetPhotoItem(final int i_requestCode, final Intent data) {
        photoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request code is recorded before any work starts, so it is already set if the
                // state is saved while the thread is still running.
                photoRequestCode = i_requestCode;
                // 顯示讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                // 產生 Bitmap
                errorMessage = "";

                try {
                    // 3023：拍照
                    if (i_requestCode == 3023) {
                        // 檢查取回路徑
                        boolean isReturnOK = false;

                        if ((imagePath != null)) {
                            // A content Uri is copied into the cache only on Android Q and later.
                            // On older releases the path is not accepted here, and the code falls
                            // through to recover the image from the returned Intent.
                            if(MediaUtilsDependence.isNonNullContentUri(imagePath)){
                                // 可透過選單方式取回內容
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    Uri uri=Uri.parse(imagePath);
                                    File file_copy=FileUtility.copyUriToCache(context,uri);
                                    if (file_copy!= null && file_copy.isFile()) {
                                        isReturnOK = true;
                                        // Later steps, addImage included, work on a plain file
                                        // path. From here on imagePath refers to the cached copy,
                                        // not the content Uri.
                                        imagePath = file_copy.getAbsolutePath();
                                    }
                                }
                            }else if(new File(imagePath).isFile()){
                                isReturnOK = true;
                            }
                        }

                        // 重新取得路徑
                        if (!isReturnOK) {
                            if (data == null) {
                                // 相機元件 失敗
                                errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                if (data.getData() != null) {
                                    Uri uri = data.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.uri", uri.toString());
                                    File file_copy = FileUtility.copyUriToCache(context, uri);
                                    if (file_copy != null && file_copy.isFile()) {
                                        imagePath = file_copy.getAbsolutePath();
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.path", imagePath);
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.getExtras", "getExtras");
                                    // This branch is reached when the result carries no Uri. The
                                    // camera thumbnail is taken from the "data" extra. A null
                                    // bitmap is still handed to saveBitmapToFile, and its false
                                    // result becomes the camera error.
                                    Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                                    if (photo == null) {
                                        photo = null;
                                    }

                                    // 存檔
                                    if (!attachFileCache.saveBitmapToFile(imagePath, photo)) {
                                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }

                                    // 清除資源
                                    if (photo != null) {
                                        // The bitmap is no longer needed once it has been written
                                        // to imagePath. Recycling it frees its memory before the
                                        // image is added.
                                        photo.recycle();
                                    }
                                }

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.path", imagePath);
                            }
                        }

                        // This runs for every capture, whether or not a path was recovered. It
                        // replaces any error set above with whatever addImage returns, so a camera
                        // failure message only survives if addImage also reports one.
                        errorMessage = addImage(imagePath);
                    } else {
                        // 選取照片，可一次挑選多張照片
                        List<Uri> pickedList = PickMediaPickerCore.getPickedUris(context, data);

                        if (pickedList != null && pickedList.size() > 0) {
                            if (pickMode == PickMediaPickerCore.PickMode.SINGLE) {
                                imagePath = pickedList.get(0).toString();
                                // In SINGLE mode only the first picked Uri is used, even when the
                                // picker returns several.
                                String errString = addImage(imagePath);
                                if (!isEmptyString(errString)) {
                                    errorMessage = errString;
                                }
                            } else {
                                currentImagePaths = new String[pickedList.size()];
                                for (int i = 0; i < pickedList.size(); i++) {
                                    currentImagePaths[i] = pickedList.get(i).toString();

                                    // Each picked image is added on its own. A failure does not
                                    // stop the loop, and errorMessage keeps only the last error
                                    // reported.
                                    String errString = addImage(currentImagePaths[i]);
                                    if (!isEmptyString(errString)) {
                                        errorMessage = errString;
                                    }
                                }
                            }
                        } else {
                            // The "_s" suffix sets this no-selection message apart from the
                            // exception-path select failure below.
                            errorMessage = context.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        }
                    }
                } catch (OutOfMemoryError err) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.OutOfMemoryError", err.toString());
                    errorMessage = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception err) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", err.toString());
                    if (i_requestCode == 3023) {
                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }

                // 關閉讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();

                        // 簽名檔被影響
                        if (dynamicData.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }

                        dynamicData.setImagesShown(true);

                        // The flag is set even when adding failed. saveCacheFormData only writes
                        // when this flag is true.
                        dataChanged = true;

                        // 顯示照片錯誤
                        if(!errorMessage.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), errorMessage);
                        }
                    }
                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetPhotoItem.isSysRecovery=" + hasPendingViews);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetPhotoItem.isSaveInstance=" + isRequesting);

                // Only the single path field and the multi-pick array are reset here, and only
                // while no request is pending. If isRequesting is true they are kept, so a result
                // that arrives after the activity is recreated can still find the file the camera
                // wrote.
                if (!isRequesting) {
                    photoRequestCode = 0;
                    imagePath = null;
                    currentImagePaths = null;
                }
            }
        });
        photoThread.start();
    }
    /**
     * This saves the form to the crash cache only when form data and document detail are loaded
     * and something changed. If either object is null or nothing changed, it does nothing.
     */
    private void saveCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "saveCacheFormData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isDataUpdate=" + dataChanged);

        if(formData != null && dataChanged && docDetail !=null) {
            // 從 Table 所有內容 合併回現在的附件
            List<ItemFormAttach> formAttachs = joinFormAttach(attachList,formAttachMap);

            // Key
            ItemAppFormKey value_Key = new ItemAppFormKey();
            value_Key.setForm_id(formData.getForm_id());
            // The form serial number is filled with the job serial number, so both key fields
            // carry the same value.
            value_Key.setForm_sn(formData.getJob_sn());
            value_Key.setReply_user_id(appMain.systemSettings.getUserId());
            value_Key.setJob_sn(formData.getJob_sn());

            String bpm_create_dttm = "";
            ItemFormData temp_FormData = AppUtility.baseDBHelper.queryFormData(value_Key);
            // If no stored form data exists, bpm_create_dttm stays "" when it is passed into the
            // position data.
            if(temp_FormData != null) {
                bpm_create_dttm = temp_FormData.getReply_dttm();
            }

            // 建立暫存資料
            ItemAppFormTempData value_TempData = new ItemAppFormTempData();
            value_TempData.setForm_id(dynamicForm.getForm_id());
            value_TempData.setReply_code(formData.getReply_code());
            value_TempData.setJob_sn(formData.getJob_sn());
            value_TempData.setBpm_flow_id(formData.getBpm_flow_id());
            value_TempData.setBpm_doc_id(docDetail.getBpm_doc_id());
            value_TempData.setIs_new(isFormReady ? "Y":"N");
            value_TempData.setTemp_data_position(ItemAppFormTempData.getLocationData(context, ItemAppFormTempData.emTempDataPosition.report_signing, isFormReady, dynamicForm.getForm_name(), bpm_create_dttm, null,
                    String.valueOf(docDetail.getBpm_doc_id()), docDetail.getCreator()));
            value_TempData.setForm_name(dynamicForm.getForm_name());
            value_TempData.setForm_data(ItemFormData.convItemToString(formData));
            // dataChanged is always true inside this block, so this always stores "Y".
            value_TempData.setIs_DataUpdate(dataChanged ? "Y":"N");
            value_TempData.setBpm_latest_version(docDetail.getLatest_version());

            List transactions = new ArrayList<>();
            transactions.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA",ItemAppFormTempData.convItemToString(value_TempData)));

            // Deletions and added attachments are cached only when non-empty, so the restore side
            // has to handle these transactions being missing.
            if(deletedFiles!=null && deletedFiles.size() > 0) {
                transactions.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL",AppUtility.convListArrayToJson(deletedFiles)));
            }

            if(addAttachMap!=null && addAttachMap.size() > 0) {
                transactions.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_CHANGE",ItemFormAttach.convMapToString(addAttachMap)));
            }

            // 欲存檔時，先清除已存在的暫存檔
            clearCacheFormData();

            appMain.setCacheDataWithAlarm(logTag, transactions, ItemAppCacheData.TypeForCDData.crash, 0, false, true);
            AppUtility.dataprocess.saveFormData(value_Key, formAttachs, null);
        }
    }


    /**
     * This writes the full page state to the level cache so the activity can be rebuilt after the
     * system releases it. Unlike saveCacheFormData, it runs without checking for null or for
     * changes.
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "saveCacheWhenSystemRelease");

        List transactions = new ArrayList<>();
        transactions.add(appMain.createTransaction("BUNDLE_F_FORM",ItemDynamicForm.convItemToString(dynamicForm)));

        transactions.add(appMain.createTransaction("BUNDLE_F_FormData",ItemFormData.convItemToString(formData)));
        transactions.add(appMain.createTransaction("BUNDLE_F_FormImageData",ItemFormAttach.convListToString(attachList)));
        transactions.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail",InfoGetDocDetail.convItemToString(docDetail)));
        transactions.add(appMain.createTransaction("BUNDLE_F_TableImageData",ItemFormAttach.convMapListToString(formAttachMap)));
        // addAttachMap is initialised at declaration, so this skip only applies if it is later set
        // to null.
        if(addAttachMap != null) {
            transactions.add(appMain.createTransaction("BUNDLE_F_FormAttachAdd",ItemFormAttach.convMapToString(addAttachMap)));
        }

        appMain.setCacheDataByLevel(logTag, transactions, true, iActivityLevel);
    }






    private ArrayList deletedFiles=new ArrayList<>();

    private boolean dataChanged=false;
    private boolean dataLoaded=false;

    private String imagePath=null;
    private String[] currentImagePaths=null;

    private boolean isRequesting=false;
    private boolean hasPendingViews=false;
    private HashMap fieldIndexMap=new HashMap<>();
    private String leaveUserIdKey="user_id";
    private String leaveStartKey="st_dttm";
    private String edDttmField="ed_dttm";
    private String leaveHoursKey="leave_hours";
    private String otUserIdField="user_id";
    private String otDateKey="ot_date";
    private String otStartTimeKey="st_time";
    private String edTimeField="ed_time";
    private String otHoursKey="ot_hours";
    private String otTypeKey="ot_type";
    private String attendanceType="";

    private boolean hasPendingUpload=false;

    /**
     * This records the position in objectList of each attendance field that matters for the
     * current type. Leave ("JDCAttendanceLV") uses user, start, end and hours. Overtime
     * ("JDCAttendanceOT") also uses date and type. Any other type leaves the map untouched. A
     * field id found twice keeps the later index. For example, objectList [remark, st_dttm,
     * ed_dttm] under LV gives {st_dttm=1, ed_dttm=2}.
     */
    private void setCalcObject(){
        if(objectList!=null){
            if(attendanceType.equalsIgnoreCase("JDCAttendanceLV")){
                for(int i=0;i<objectList.size();i++){
                    ItemDynamicObject item=(ItemDynamicObject) objectList.get(i);
                    if(leaveStartKey.equalsIgnoreCase(item.getObject_field_id())||edDttmField.equalsIgnoreCase(item.getObject_field_id())||leaveHoursKey.equalsIgnoreCase(item.getObject_field_id())||leaveUserIdKey.equalsIgnoreCase(item.getObject_field_id())){
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "item.getObject_field_id() = " + item.getObject_field_id());
                        fieldIndexMap.put(item.getObject_field_id(),i);
                    }
                }
            }else if(attendanceType.equalsIgnoreCase("JDCAttendanceOT")){
                for(int i=0;i<objectList.size();i++){
                    ItemDynamicObject item=(ItemDynamicObject) objectList.get(i);
                    if(otStartTimeKey.equalsIgnoreCase(item.getObject_field_id())||edTimeField.equalsIgnoreCase(item.getObject_field_id())||otHoursKey.equalsIgnoreCase(item.getObject_field_id())||otDateKey.equalsIgnoreCase(item.getObject_field_id())||otUserIdField.equalsIgnoreCase(item.getObject_field_id())||otTypeKey.equalsIgnoreCase(item.getObject_field_id())){
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "item.getObject_field_id() = " + item.getObject_field_id());
                        fieldIndexMap.put(item.getObject_field_id(),i);
                    }
                }
            }
        }
    }





    private String errorMessage = "";
    private boolean isFormReady=false;
    /**
     * position is the decimal index of the entry in imageLoadQueue; a non-numeric value throws
     * NumberFormatException. Items already marked downloaded ("Y") are skipped, so a thumbnail is
     * built only once.
     */
    private void setItemLoadImageListStatus(String position, ItemLoadImage.emLoadingStatus loadingStatus) {
        if(imageLoadQueue != null) {
            int index = Integer.valueOf(position);
            ItemFormAttach item = (ItemFormAttach) ((ItemLoadImage) imageLoadQueue.get(index)).getItemAtt();
            // This check assumes app_is_download_tb is never null.
            if(!item.getApp_is_download_tb().equalsIgnoreCase("Y")){
                // 寫到 檔 若成功則設定不重複讀取
                if(loadingStatus==ItemLoadImage.emLoadingStatus.isLoadfinish){
                    String path=item.getFile_id();
                    attachFileCache.copyBigPhotoToSmall(path);
                    item.setApp_is_download_tb("Y");
                    item.setAtt_path(path);
                    ((ItemLoadImage) imageLoadQueue.get(index)).getView().setImageDrawable(attachFileCache.getSmallDrawable(path));
                    ((ItemLoadImage) imageLoadQueue.get(index)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                }
                ((ItemLoadImage) imageLoadQueue.get(index)).setLoadingStatus(loadingStatus);
            }
        }
    }

    private List imageLoadQueue=new ArrayList<>();

    private void setListener(){
        backButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        buttonSubmit.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);
        deleteButton2.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        addCcButton.setOnClickListener(clickListener);
        replyCcButton.setOnClickListener(clickListener);
        readReplyCcButton.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        submitButton2.setOnClickListener(clickListener);

        // The job id is shown as an underlined, clickable link only before data has loaded. Once
        // dataLoaded is true it gets no listener here.
        if(!dataLoaded) {
            jobIdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            jobIdText.setTextColor(context.getResources().getColor(R.color.C003CBA));
            jobIdText.setOnClickListener(clickListener);
        }
    }

    /**
     * This updates the page indicator and the prev/next buttons. A negative page changes nothing.
     * With a single page, both buttons stay as they were except for the hidden ones: on the first
     * page the back button is hidden, and on the last page the next button is hidden.
     */
    private void setPageDot(int currentPage){
        if(currentPage >= 0){
            String dot_str = creatDotString(currentPage);
            dateText.setText(dot_str);

            if(currentPage == 0){ // first page
                actionButton.setVisibility(View.INVISIBLE);
                if(dotLabels.length > 1){
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
            else if(currentPage == dotLabels.length-1){ // last page
                if(dotLabels.length > 1){
                    actionButton.setVisibility(View.VISIBLE);
                }

                nextButton.setVisibility(View.INVISIBLE);
            }
            else{
                actionButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    boolean isEnabled=true;
}
