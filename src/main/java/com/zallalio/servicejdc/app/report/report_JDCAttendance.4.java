package com.zallalio.servicejdc.app.report;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

public class report_JDCAttendance extends AppBaseActivity implements
        ActivityResultListener {
    public static final String TAG;

    private Context mContext;

    private EditText mEditText;

    private ImageView mImageViewPhoto;
    private ImageView mImageViewSignature;
    private View mFileView;
    private AlertDialogHelper alertDialogHelper;
    //Dynamic objects
    private DynamicDataObject dynamicDataObject;
    private ItemFormData itemFormData;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    private ItemAppStatus mNumberFieldError;
    private String mTableMinRowsError;
    //Fixed attach array's define
    private ItemFormAttach gItemFormAttach = null;
    boolean isCanAttachFile = true;
    //Object's define
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
    private HashMap<String, TableLayout> mapTableObject = new HashMap<>();
    private HashMap<String, String> mapColObjTableSn = new HashMap<>();
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<>();
    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    private ArrayList<String> lstDelFile = new ArrayList<>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    private ArrayList<String> lstDelAppFile = new ArrayList<>();
    private ItemAppFile gItemAppFile = null;
    private boolean isDataUpdate = false;
    private AppMain appMain;
    private String strFormSN;
    private String strFormID;
    private String strJobSN;
    private ImageFileUtility imageFileUtility;
    private HashMap<String, String> mapAttrWMSrc = new HashMap<>();
    private boolean isHasLocation = false;
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();
    private HashMap<String, Integer> mapCalcObject = new HashMap<>();
    private String sItemLVFieldID_User = "user_id";
    private String sItemLVFieldID_S = "st_dttm";
    private String sItemLVFieldID_E = "ed_dttm";
    private String sItemLVFieldID_Hours = "leave_hours";
    private String sItemOTFieldID_User = "user_id";
    private String sItemOTFieldID_Date = "ot_date";
    private String sItemOTFieldID_S = "st_time";
    private String sItemOTFieldID_E = "ed_time";
    private String sItemOTFieldID_Hours = "ot_hours";
    private String sItemOTFieldID_Type = "ot_type";
    private boolean isCrashRecover = false;
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
    // API job currently running; none when idle
    private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;

    public enum ApiJobStatus {
        get_forms, send_forms, calcLeaveHours, calcOTHours, checkReplyCodes, syncDB, syncDBPermission, none
    }
    private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {

        @Override
        public void calcHours(View aObjectView, boolean hasFocus) {
            // Runs only when a field gains focus, not when it loses it.
            if(hasFocus) {
                String sFieldID = (String) aObjectView.getTag(R.id.tag_itemfieldkey);
                if (sFieldID == null) {
                    return;
                }
                // Leave and overtime forms watch different fields, so the form ID picks which
                // field set drives the hours calculation.
                if(strFormID.equalsIgnoreCase("JDCAttendanceLV")){
                    if( sFieldID.equalsIgnoreCase(sItemLVFieldID_S) ||
                            sFieldID.equalsIgnoreCase(sItemLVFieldID_E)){
                        // The calculation needs all four fields present on the form. If any is
                        // missing, nothing is computed.
                        if (mapCalcObject.containsKey(sItemLVFieldID_User)
                                && mapCalcObject.containsKey(sItemLVFieldID_S)
                                && mapCalcObject.containsKey(sItemLVFieldID_E)
                                && mapCalcObject.containsKey(sItemLVFieldID_Hours)) {

                            EditText aItemUserID = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_User)).getObject();
                            EditText aItemStartDate = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();
                            EditText aItemEndDate = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_E)).getObject();
                            EditText aItemHours = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject();
                            // Dates are compared as text, so this ordering holds only when both
                            // fields use the same sortable format. An empty range or a start at or
                            // after the end clears the hours instead of calling the server.
                            if(isEmptyString(aItemStartDate.getText().toString()) ||isEmptyString(aItemEndDate.getText().toString())
                                    || aItemStartDate.getText().toString().compareTo(aItemEndDate.getText().toString()) >=0){
                                clearCalcLeaveHours();
                            }else {
                                // Only one API job runs at a time. If another job is in flight,
                                // this trigger is dropped rather than queued.
                                if (nowApiJobStatus == ApiJobStatus.none) {
                                    nowApiJobStatus = ApiJobStatus.calcLeaveHours;
                                    callCalcLeaveHoursTask();
                                }
                            }
                        }
                        //get employee detail
                        if (sFieldID.equalsIgnoreCase(sItemLVFieldID_S)&& mapCalcObject.containsKey(sItemLVFieldID_S)) {
                            EditText aItemStartDate = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();
                            if (aItemStartDate != null) {
                                if (!aItemStartDate.getText().toString().equalsIgnoreCase("")){
                                    getEmployeeDetails();
                                }
                            }
                        }
                    }
                }else if(strFormID.equalsIgnoreCase("JDCAttendanceOT")){
                    if( sFieldID.equalsIgnoreCase(sItemOTFieldID_Date)
                            || sFieldID.equalsIgnoreCase(sItemOTFieldID_S)
                            || sFieldID.equalsIgnoreCase(sItemOTFieldID_E)){
                        // Overtime needs all six fields mapped on the form before anything is
                        // calculated.
                        if (mapCalcObject.containsKey(sItemOTFieldID_User)
                                && mapCalcObject.containsKey(sItemOTFieldID_Date)
                                && mapCalcObject.containsKey(sItemOTFieldID_S)
                                && mapCalcObject.containsKey(sItemOTFieldID_E)
                                && mapCalcObject.containsKey(sItemOTFieldID_Hours)
                                && mapCalcObject.containsKey(sItemOTFieldID_Type)) {

                            EditText aItemUserID = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_User)).getObject();
                            EditText aItemDate = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();
                            EditText aItemStartTime = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_S)).getObject();
                            EditText aItemEndTime = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_E)).getObject();
                            EditText aItemHours = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours)).getObject();
                            EditText aItemType = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Type)).getObject();
                            // Any empty date or time clears the overtime hours. Unlike leave,
                            // start and end are not ordered against each other here.
                            if(isEmptyString(aItemDate.getText().toString()) || isEmptyString(aItemStartTime.getText().toString()) || isEmptyString(aItemEndTime.getText().toString())) {
                                clearCalcOTHours();
                            }else{
                                if (nowApiJobStatus == ApiJobStatus.none) {
                                    nowApiJobStatus = ApiJobStatus.calcOTHours;
                                    callCalcOTHoursTask();
                                }
                            }
                        }
                        //get employee detail
                        if (sFieldID.equalsIgnoreCase(sItemOTFieldID_Date) && mapCalcObject.containsKey(sItemOTFieldID_Date)) {
                            EditText aItemDate = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();
                            if (aItemDate != null) {
                                if (!aItemDate.getText().toString().equalsIgnoreCase("")){
                                    getEmployeeDetails();
                                }
                            }
                        }
                    }
                }



            }
        }

        @Override
        public void onDataChage(boolean aNoData) {
            // Any data change makes an existing signature stale, so the user is asked to sign
            // again.
            if (aNoData) {
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }

                dynamicDataObject.setImagesShown(true);
                isDataUpdate = true;
            }

        }

        @Override
        public void onExendDBFileNotFound(String aErrMsg,ArrayList<ItemAppAssociatedObject> aItemsObj) {
            // Copies the list so later changes by the caller do not alter the stored error items.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) aItemsObj.clone();
            showExtendErrorFromDataChange(aErrMsg);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean aIsChangeData) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + aIsChangeData);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "(vwBtnFocus!=null)=" + (dynamicDataObject.getView() != null));
            // Re-run the click that was waiting for the lookup to finish
            if (aIsChangeData && dynamicDataObject.getView() != null) {
                // The click time is reset first, so the replayed click is not rejected by the
                // click-interval check.
                dynamicDataObject.resetClickTime();
                dynamicDataObject.getView().performClick();
            }
            // The pending view is cleared whether or not the lookup changed data, so a later
            // lookup cannot replay a stale click.
            dynamicDataObject.clearPendingView();
            closeLoading();
        }

        @Override
        public void onExendDBTextChangeStart() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onImageItemClear(ImageView aImageView) {
            ImageView mImageViewDelicon = (ImageView) aImageView.getTag(R.id.tag_image_view_delicon);
            TextView mTextViewText = (TextView) aImageView.getTag(R.id.tag_image_view_text);
            TextView mTextViewOriginal = (TextView) aImageView.getTag(R.id.tag_image_view_original);

            if (mImageViewDelicon != null) {
                mImageViewDelicon.setVisibility(View.GONE);
            }
            if (mTextViewText != null) {
                mTextViewText.setVisibility(View.VISIBLE);
            }
            if (mTextViewOriginal != null) {
                mTextViewOriginal.setVisibility(View.GONE);
            }

            // The previous attachment path is queued for deletion before the tag is cleared; after
            // this line it can no longer be reached.
            ItemFormAttach aFormAtt = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
            if (aFormAtt != null) {
                lstDelFile.add(aFormAtt.getAtt_path());
            }

            aImageView.setImageDrawable(null);
            aImageView.setTag(R.id.tag_image_data, null);

            isDataUpdate = true;

            // Drops the reference to the pending photo target, so a later photo result has no view
            // to fill.
            mImageViewPhoto = null;
        }

        @Override
        public void onTableLoadDataFinish(String aTableSN) {
            procInitLoadFinish(true);
        }

        @Override
        public void runForumla_afterTextChanged(View aView, Editable s, boolean aIsUserChange) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runTextChanged(lstObject, mapObjectIdx, aView, s.toString(), aIsUserChange);
            }
        }

        @Override
        public void runForumla_onFocusChange(View aObjView, boolean aHasFocus) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runFocusChanged(lstObject, mapObjectIdx, aObjView, aHasFocus);
            }
        }

        @Override
        public void setFileItemDetete(View aView) {
            if (aView != null) {
                mFileView = aView;
                dynamicDataObject.clearFileView(aView, lstDelAppFile);
                gItemAppFile = null;
            }
            isDataUpdate = true;
        }

        // The file value is split into file ID, name and size, in that order. A new record built
        // below reads all three indexes.
        @Override
        public void setFileItemObject(View aView, String aFileVal) {
            View vwBtnAdd = (LinearLayout) aView.getTag(R.id.tag_file_view_main_obj);
            if (vwBtnAdd != null) {
                View mTextViewFadd = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_hint_obj);
                ImageView mImageViewFdel = (ImageView) vwBtnAdd.getTag(R.id.tag_file_view_delicon_obj);
                TextView mTextViewFname = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_filename_obj);
                TextView mTextViewFsize = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_filesize_obj);

                ItemAppFile mItemAppFile = null;
                if (aFileVal != null && !aFileVal.equalsIgnoreCase("")) {
                    String[] aFileValArr = dynamicDataObject.splitValue(aFileVal);

                    String aFileID = "";
                    if (aFileValArr != null) {
                        aFileID = aFileValArr[0];
                    }

                    // The lookup order is the in-memory list, then the view's own tag, then the
                    // database. The crash-recovery state selects the cache database over the base
                    // one.
                    if (!isEmptyString(aFileID)) {
                        mItemAppFile = null;
                        if (lstItemAppFile != null) {
                            for (ItemAppFile tmItemAppFile : lstItemAppFile) {
                                if (tmItemAppFile.getFile_id().equalsIgnoreCase(aFileID)) {
                                    mItemAppFile = tmItemAppFile;
                                    break;
                                }
                            }
                        }

                        // Fall back to the view's tag, then the database
                        if (mItemAppFile == null) {
                            mItemAppFile = (ItemAppFile) aView.getTag(R.id.tag_file_view_filedata);

                            if (mItemAppFile == null) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");

                                if (isCrashRecover) {
                                    mItemAppFile = AppUtility.cacheDBHelper.getCacheAppFile(aFileID);
                                } else {
                                    mItemAppFile = AppUtility.baseDBHelper.getAppFile(aFileID);
                                }
                            }

                            // If no stored record exists, one is built from the split value and
                            // marked as waiting for upload, bound to this job and form.
                            if (mItemAppFile == null) {

                                mItemAppFile = new ItemAppFile();
                                mItemAppFile.setFile_id(aFileValArr[0]);
                                mItemAppFile.setFile_name(aFileValArr[1]);
                                mItemAppFile.setFile_size(aFileValArr[2]);
                                mItemAppFile.setAtt_url(AppUtility.dataprocess.getFileUrl(aFileValArr[0]));
                                mItemAppFile.setAtt_desc("");
                                mItemAppFile.setFile_cache_path("");

                                mItemAppFile.setFile_job_sn(strJobSN);
                                mItemAppFile.setFile_trace_sn("");
                                mItemAppFile.setFile_form_sn(strFormSN);
                                mItemAppFile.setFile_form_id(strFormID);

                                mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                mItemAppFile.setApp_orderby(0);
                                mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                            }
                        }
                    }
                }

                if (mItemAppFile != null && imageFileUtility != null) {
                    // Stores a clone on the view, so changes to the tagged record do not alter the
                    // list entry it came from.
                    aView.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                    if (mTextViewFname != null) {
                        mTextViewFname.setText(mItemAppFile.getFile_name());
                        mTextViewFname.setVisibility(View.VISIBLE);
                    }
                    if (mTextViewFsize != null) {
                        mTextViewFsize.setText(mItemAppFile.getFile_size());
                        mTextViewFsize.setVisibility(View.VISIBLE);
                    }

                    if (mImageViewFdel != null) {
                        mImageViewFdel.setVisibility(View.VISIBLE);
                    }
                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.GONE);
                    }
                    vwBtnAdd.setVisibility(View.VISIBLE);
                } else {
                    aView.setTag(R.id.tag_file_view_filedata, null);
                    if (mImageViewFdel != null) {
                        mImageViewFdel.setVisibility(View.GONE);
                    }
                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.VISIBLE);
                    }
                    if (mTextViewFname != null) {
                        mTextViewFname.setText("");
                    }
                    if (mTextViewFsize != null) {
                        mTextViewFsize.setText("");
                    }

                    // INVISIBLE rather than GONE keeps the row's space in the layout.
                    vwBtnAdd.setVisibility(View.INVISIBLE);
                }

                // setReadOnly: Disable
                if (aView.getTag(R.id.tag_item_isReadonly) != null && (boolean) aView.getTag(R.id.tag_item_isReadonly)) {
                    if (mImageViewFdel != null) {
                        mImageViewFdel.setVisibility(View.GONE);
                    }
                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.GONE);
                    }

                    if (mItemAppFile != null) {
                        aView.setEnabled(true);
                    } else {
                        aView.setEnabled(false);
                    }
                }

            }
        }

        @Override
        public void setFileItemOnClick(View aView) {
            if (aView != null) {
                ItemAppFile mItemAppFile = (ItemAppFile) aView.getTag(R.id.tag_file_view_filedata);

                // A read-only field with no file attached gives no action.
                if (aView.getTag(R.id.tag_item_isReadonly) != null && (boolean) aView.getTag(R.id.tag_item_isReadonly) && mItemAppFile == null) {
                    // Read-only and no file attached: nothing to do
                    return;
                }

                mFileView = aView;
                gItemAppFile = null;
                if (mItemAppFile == null) {
                    if (isCanAttachFile) {
                        String fileSrcVal = null;
                        if(aView.getTag(R.id.tag_file_src_type) instanceof String){
                            fileSrcVal = (String) aView.getTag(R.id.tag_file_src_type);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"fileSrcVal: " + fileSrcVal);

                        // An unknown source type leaves the previous action type in place. It
                        // starts as file.
                        if(fileSrcVal != null){
                            if(fileSrcVal.equals(AppUtilityEnum.FileActionType.both.getType())){
                                fileActionType = AppUtilityEnum.FileActionType.both;
                            }else if(fileSrcVal.equals(AppUtilityEnum.FileActionType.video.getType())){
                                fileActionType = AppUtilityEnum.FileActionType.video;
                            }else if(fileSrcVal.equals(AppUtilityEnum.FileActionType.file.getType())){
                                fileActionType = AppUtilityEnum.FileActionType.file;
                            }
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"fileActionType: " + fileActionType.getCode());

                        List<String> listPermissionsNeeded = new ArrayList<>();

                        // Write-storage permission is requested only on API 28 and below. Newer
                        // versions skip it and go straight to the picker.
                        if(Build.VERSION.SDK_INT<=28) {
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }

                        if (!listPermissionsNeeded.isEmpty()) {
                            String[] permissions = new String[listPermissionsNeeded.size()];
                            // Send permission requests to the user.
                            ActivityCompat.requestPermissions(report_JDCAttendance.this, listPermissionsNeeded.toArray(permissions), 7002);
                        }else{
                            doPickFileAction(fileActionType);
                        }
                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    }
                } else {
                    // With a file present, clicking opens the existing file instead of attaching a
                    // new one.
                    gItemAppFile = mItemAppFile;

                    callFileProcess(mItemAppFile);
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View aView) {
            if (aView != null) {
                showImageView(aView, true);
            }
        }

        @Override
        public void setImageItemOnClick(View aView, ItemDynamicItems aItem, boolean isShowAll) {
            // Per-pick state is reset first, so a previous image's watermark and location settings
            // do not carry over.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null) {
                infoItemAppWaterMarkData.data.clear();
            }

            isHasLocation = false;

            ImageView mImageViewMain = (ImageView) aView.getTag(R.id.tag_image_view_main);
            if (mImageViewMain != null) {
                boolean isReadOnly = true;
                if (mImageViewMain.getTag(R.id.tag_item_isReadonly) != null) {
                    isReadOnly = (boolean) mImageViewMain.getTag(R.id.tag_item_isReadonly);
                }
                // With no read-only tag, the field is treated as read-only and only shown.
                if (isReadOnly) { // Readonly open Gallery
                    showImageView(mImageViewMain, false);
                } else {
                    // An empty slot starts a pick. A filled slot is shown.
                    if (mImageViewMain.getDrawable() == null) { // Select From Gallery or Take a photo

                        if (isCanAttachFile) {
                            boolean isPhotoNoCompress = false;
                            boolean isTakePhoto = false;

                            mImageViewPhoto = mImageViewMain;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setImageItemOnClick.mImageItemData=" + mImageViewPhoto.getId());

                            HashMap<String, String> mapAttrs = aItem.getItem_attrsMap();
                            // Missing camera and album watermark attributes are filled with their
                            // defaults, so the settings copied to mapAttrWMSrc always hold a
                            // value.
                            if (mapAttrs != null && !mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                                mapAttrs.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                            }

                            mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), mapAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));

                            if (!mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                                mapAttrs.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                            }
                            mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), mapAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));

                            // The camera is used unless photo_src is exactly "1", ignoring case.
                            if (!mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode())) {
                                isTakePhoto = true;
                            } else if (!mapAttrs.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()).equalsIgnoreCase("1")) {
                                isTakePhoto = true;
                            }

                            // Watermark settings apply when camera or album watermarking is on
                            if (mapAttrWMSrc.size() > 0 &&
                                    ((mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())
                                            && Objects.requireNonNull(mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y"))
                                            || (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())
                                            && Objects.requireNonNull(mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())).equalsIgnoreCase("Y")))) {

                                if (mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                    String watermarkAttr = mapAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                    infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                                    infoItemAppWaterMarkData.data.addAll(new ItemAppWaterMark(watermarkAttr).getItemAppWaterMarkData());

                                    if (watermarkAttr != null) {
                                        // A location is needed only when the watermark template
                                        // contains the system location token.
                                        isHasLocation = watermarkAttr.contains("|sys|[location]");
                                    }
                                }
                                //Keep watermark font setting
                                if (mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()) && !mapAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()).equalsIgnoreCase("")) {
                                    String watermark_color = aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                    appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, watermark_color, true, false);
                                }
                                if (mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()) && !mapAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()).equalsIgnoreCase("")) {
                                    String watermark_size = aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());

                                    // The size is applied only when watermark data was built above
                                    // and the value is numeric.
                                    if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(watermark_size)) {
                                        infoItemAppWaterMarkData.watermark_size = Float.parseFloat(watermark_size);
                                    }
                                }
                            }

                            if (aView.getTag(R.id.tag_item_photo_no_compress) != null) {
                                isPhotoNoCompress = (boolean) aView.getTag(R.id.tag_item_photo_no_compress);
                            }
                            doPickPhotoAction(isTakePhoto, isShowAll, isPhotoNoCompress);
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                        }
                    } else {
                        showImageView(mImageViewMain, false);
                    }
                }
            }
        }

        @Override
        public void setLocateOnClick(EditText aEditLocate) {
            // Repeated taps inside the click interval are ignored.
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome timeCheck  = checkServerTimeByLastResultOffline(mContext,null);

           boolean isTimeZoneAuto = AppBaseActivity.isTimeZoneAuto(mContext);

            // With punch-time checking enabled, a manual time zone or a suspicious server-time
            // check blocks locating. The time-check message takes precedence over the time zone
            // one.
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time) && (!isTimeZoneAuto || (timeCheck != null && timeCheck.suspicious))) {
                String strMsg = getResources().getString(R.string.err_TimeZoneAutoErr);
                if (timeCheck != null && timeCheck.suspicious) {
                    strMsg = getLastCheckDecisionErrMsg(mContext,timeCheck);
                }
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                return;
            }
            // Keeps the target field so the map result can be written back to it.
            mEditText = aEditLocate;
            getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
        }

        @Override
        public void setMapTableImageChange(String aTableSN) {

        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> aMapTableValue, HashMap<String, TableLayout> mapTableObject, HashMap<String, String> mapColObjTableSN) {
            // Keeps the dynamic object's table maps rather than copies, so both sides see the same
            // tables.
            mapTableValue = aMapTableValue;
            report_JDCAttendance.this.mapTableObject = mapTableObject;
            report_JDCAttendance.this.mapColObjTableSn = mapColObjTableSN;
        }

        @Override
        public void setQRCodeScanOnClick(EditText aEditQRCodeScan) {
            mEditText = aEditQRCodeScan;
            showQRcodeScan();
        }

        @Override
        public void setQueryExendDBFail(String aErrorMsg) {
            showToastByMaxLen(aErrorMsg, 100);
        }

        @Override
        public void setRadioDataNotFind(String aScanVal) {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void setSignatureOnClick(View aView, ItemDynamicItems aItem) {
            ImageView mImageViewMain = (ImageView) aView.getTag(R.id.tag_image_view_main);
            if (mImageViewMain != null) {
                String objSignatureType = (String) mImageViewMain.getTag(R.id.tag_sinature_type);
                if (objSignatureType == null) {
                    objSignatureType = "";
                }

                // Type 1 signatures need the rest of the form complete. A number-field error is
                // shown first, then a table minimum-rows error; otherwise a short toast is shown.
                if (objSignatureType.equalsIgnoreCase("1")) { // Signature type 1 needs the form filled in first
                    if (isWriteFinishWithoutSign()) {
                        showSignature(aItem.getItem_title(), objSignatureType);
                        mImageViewSignature = mImageViewMain;
                    } else {
                        if (mNumberFieldError != null) {

                            String message = getResources()
                                    .getString(R.string.dynamicpage_msg_Sign_data_not_finish_number) + "\n" + mNumberFieldError.getErrtrace();

                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message,
                                    false, AlertDialogHelper.MessageType.alert);

                        } else {

                            String message  = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                            if(!AppUtility.isEmptyString(mTableMinRowsError)){
                                message = message + "\n" + mTableMinRowsError;
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                        message,false, AlertDialogHelper.MessageType.alert);
                            }else {
                                showToast(getResources()
                                        .getString(R.string.dynamicpage_msg_Sign_data_not_finish), Gravity.BOTTOM);
                            }
                        }
                    }
                } else {
                    showSignature(aItem.getItem_title(), objSignatureType);
                    mImageViewSignature = mImageViewMain;
                }
            }
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow aRowDef, ItemDynamicSections aTableDef, TableLayout aLayoutMain, TableRow aLayoutEdit, HashMap<String, ItemDynamicTable> aTableValue, boolean isEdit, String aTableSN, int aTagID) {
            mapTableValue = aTableValue;
            boolean IsSetForceLockDefault = false;
            boolean IsEdit = false;

            // With no edit row, the edit is a new entry: editable, with force-lock defaults
            // applied. With an edit row, it is editable only when the row is force-locked.
            if (aLayoutEdit != null) {
                if (aRowDef.getRow_ForceLock().equalsIgnoreCase("Y")) {
                    IsEdit = true;
                    IsSetForceLockDefault = false;
                }
            } else {
                IsEdit = true;
                IsSetForceLockDefault = true;
            }


            // The title edit icon opens batch editing. Any other tag edits a single row.
            if (aTagID == R.id.tag_title_edit_icon) {
                showEidtBatchView(false, aRowDef, aTableDef, IsEdit, isEdit, IsSetForceLockDefault, aTableSN, aTableValue);
            } else {
                showEidtTableRowView(aRowDef, aTableDef, IsEdit, isEdit, IsSetForceLockDefault, aTableSN);
            }
        }

        @Override
        public void setTableImageOnClick(View aView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (aView != null));
            ImageView imageView = (ImageView) aView.getTag(R.id.tag_image_view_main);
            if (imageView != null) {
                showImageView(imageView, false);
            }
        }

        @Override
        public void showFixedImage(ImageView aImageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = " + (aImageView == null));
            if (aImageView == null) {
                return;
            }


            String aFileID = (String) aImageView.getTag(R.id.tag_fixed_img_file_id);
            // A fixed image without a file ID is left blank.
            if (aFileID == null || aFileID.equalsIgnoreCase("")) {
                return;
            }

            String aFilePath = imageFileUtility.getBigPhotoPath() + "/" + aFileID;

            ItemFormAttach aFormAtt = new ItemFormAttach();
            aFormAtt.setFile_id(aFileID);
            aFormAtt.setForm_sn(itemFormData.getForm_sn());
            aFormAtt.setForm_id(itemFormData.getForm_id());
            aFormAtt.setReply_user_id(itemFormData.getReply_user_id());
            aFormAtt.setAtt_path(aFileID);
            aFormAtt.setAtt_url(AppUtility.dataprocess.getFileUrl(aFileID));
            aFormAtt.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));
            aFormAtt.setAtt_desc("");
            aFormAtt.setApp_is_download("N");
            aFormAtt.setApp_is_download_tb("N");
            aFormAtt.setApp_is_upload("Y");
            aFormAtt.setApp_sourcepath("");

            // When the big photo is already on disk, the attachment is marked downloaded and shown
            // at once.
            if (ImageFileUtility.fileExists(aFilePath)) {
                aImageView.setImageDrawable(imageFileUtility.getSmallDrawable(aFileID));

                aFormAtt.setApp_is_download("Y");
                aFormAtt.setApp_is_download_tb("Y");
            } else {
                // Not on disk yet: queue it for loading
                ItemLoadImage mItemLoadImage = new ItemLoadImage();
                mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                mItemLoadImage.setItemAtt(aFormAtt);
                mItemLoadImage.setView(aImageView);

                try {
                    // The drawables are fetched only to detect memory exhaustion. The result
                    // decides the initial loading status and is otherwise discarded.
                    ContextCompat.getDrawable(mContext, R.drawable.loadingimg);
                    mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                } catch (OutOfMemoryError err) {
                    ContextCompat.getDrawable(mContext, R.drawable.loadfail);
                    mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                }
                // The load ID is the item's index in lstItemLoadImage, taken before the add, so it
                // matches the list position.
                aImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                lstItemLoadImage.add(mItemLoadImage);
            }

            // The attachment is tagged in both branches, so later clicks and clears can find it.
            aImageView.setTag(R.id.tag_image_data, aFormAtt);
        }

        @Override
        public void showImageItem(View aView, String aFileID) {
            ImageView mImageViewMain = (ImageView) aView.getTag(R.id.tag_image_view_main);
            if (mImageViewMain != null) {
                ImageView mImageViewDelicon = (ImageView) mImageViewMain.getTag(R.id.tag_image_view_delicon);
                TextView mTextViewText = (TextView) mImageViewMain.getTag(R.id.tag_image_view_text);
                TextView mTextViewOriginal = (TextView) mImageViewMain.getTag(R.id.tag_image_view_original);

                ItemFormAttach aItemAttach = null;
                // The lookup order is the form attachment list, then the view tag, then the cache
                // or base database.
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    aItemAttach = null;
                    if (lstFormAttach != null) {
                        for (ItemFormAttach tmItemAttach : lstFormAttach) {
                            if (tmItemAttach.getFile_id().equalsIgnoreCase(aFileID)) {
                                aItemAttach = tmItemAttach;
                                break;
                            }
                        }
                    }

                    // Fall back to the view's tag, then the database
                    if (aItemAttach == null) {
                        aItemAttach = (ItemFormAttach) mImageViewMain.getTag(R.id.tag_image_data);

                        if (aItemAttach == null) {
                            if (isCrashRecover) {
                                aItemAttach = (ItemFormAttach) AppUtility.cacheDBHelper.getCacheFormAttach(aFileID);
                            } else {
                                aItemAttach = (ItemFormAttach) AppUtility.baseDBHelper.getFormAttach(aFileID);
                            }
                        }
                    }


                }

                if (aItemAttach != null && imageFileUtility != null) {
                    mImageViewMain.setTag(R.id.tag_image_data, aItemAttach.buildClone());
                    mImageViewMain.setImageDrawable(imageFileUtility.getSmallDrawable(aItemAttach.getAtt_path()));

                    if (mImageViewDelicon != null) {
                        mImageViewDelicon.setVisibility(View.VISIBLE);
                    }
                    if (mTextViewText != null) {
                        mTextViewText.setVisibility(View.GONE);
                    }
                    if (mTextViewOriginal != null) {
                        // The "original" label is shown only for photos kept at full size.
                        if (imageFileUtility.isOriginalBigPhoto(aItemAttach.getAtt_path())) {
                            mTextViewOriginal.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewOriginal.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mImageViewMain.setTag(R.id.tag_image_data, null);
                    mImageViewMain.setImageDrawable(null);

                    if (mImageViewDelicon != null) {
                        mImageViewDelicon.setVisibility(View.GONE);
                    }
                    if (mTextViewText != null) {
                        mTextViewText.setVisibility(View.VISIBLE);
                    }
                    if (mTextViewOriginal != null) {
                        mTextViewOriginal.setVisibility(View.GONE);
                    }
                }

                // setReadOnly: Disable
                if (mImageViewMain.getTag(R.id.tag_item_isReadonly) != null && (boolean) mImageViewMain.getTag(R.id.tag_item_isReadonly)) {
                    if (mImageViewDelicon != null) {
                        mImageViewDelicon.setVisibility(View.GONE);
                    }
                    if (mTextViewText != null) {
                        mTextViewText.setVisibility(View.GONE);
                    }

                    if (aItemAttach != null) {
                        aView.setEnabled(true);
                    } else {
                        aView.setEnabled(false);
                    }
                }

            }
        }

        @Override
        public void showTableFileItem(View aView, String aTableSN, String aFileID, boolean isCache) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.aFileID=" + aFileID);
            View vwBtnAdd = (LinearLayout) aView.getTag(R.id.tag_file_view_main_obj);
            if (vwBtnAdd != null) {
                View mTextViewFadd = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_hint_obj);
                ImageView mImageViewFdel = (ImageView) vwBtnAdd.getTag(R.id.tag_file_view_delicon_obj);
                TextView mTextViewFname = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_filename_obj);
                TextView mTextViewFsize = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_filesize_obj);

                ItemAppFile mItemAppFile = null;
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    // Same split as setFileItemObject: ID, name and size by index.
                    String[] aFileValArr = dynamicDataObject.splitValue(aFileID);

                    String aFileID2 = "";
                    if (aFileValArr != null) {
                        aFileID2 = aFileValArr[0];
                    }

                    // Each table keeps its own file list, created on first use and written back to
                    // the map below.
                    List<ItemAppFile> lstItemAppFile = null;
                    if (mapTableItemAppFile.containsKey(aTableSN)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.containsKey(aTableSN)=" + aTableSN);
                        lstItemAppFile = mapTableItemAppFile.get(aTableSN);
                    } else {
                        lstItemAppFile = new ArrayList<>();
                    }

                    mItemAppFile = null;
                    int aArrIdx = -1;

                    for (int i = 0; i < lstItemAppFile.size(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemAppFile.getFile_id()=" + lstItemAppFile.get(i).getFile_id());
                        if (lstItemAppFile.get(i).getFile_id().equalsIgnoreCase(aFileID2)) {
                            mItemAppFile = lstItemAppFile.get(i);
                            aArrIdx = i;
                            break;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (mItemAppFile == null));

                    // Fall back to the view's tag, then the database
                    if (mItemAppFile == null) {
                        mItemAppFile = (ItemAppFile) aView.getTag(R.id.tag_file_view_filedata);

                        if (mItemAppFile == null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                            if (isCache) {
                                mItemAppFile = AppUtility.cacheDBHelper.getCacheAppFile(aFileID2);
                            } else {
                                mItemAppFile = AppUtility.baseDBHelper.getAppFile(aFileID2);
                            }

                            if (mItemAppFile == null) {
                                mItemAppFile = new ItemAppFile();
                                mItemAppFile.setFile_id(aFileValArr[0]);
                                mItemAppFile.setFile_name(aFileValArr[1]);
                                mItemAppFile.setFile_size(aFileValArr[2]);
                                mItemAppFile.setAtt_url(AppUtility.dataprocess.getFileUrl(aFileValArr[0]));
                                mItemAppFile.setAtt_desc("");
                                mItemAppFile.setFile_cache_path("");

                                mItemAppFile.setFile_job_sn(strJobSN);
                                mItemAppFile.setFile_trace_sn("");
                                mItemAppFile.setFile_form_sn(strFormSN);
                                mItemAppFile.setFile_form_id(strFormID);

                                mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                mItemAppFile.setApp_orderby(0);
                                mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                            }
                        }
                    }

                    // A known file replaces its own entry, so repeated display does not add
                    // duplicates. An unknown file is appended.
                    if (aArrIdx == -1) {
                        lstItemAppFile.add(mItemAppFile);
                    } else {
                        lstItemAppFile.set(aArrIdx, mItemAppFile);
                    }

                    mapTableItemAppFile.put(aTableSN, lstItemAppFile);
                }

                if (mItemAppFile != null && imageFileUtility != null) {
                    aView.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                    aView.setEnabled(true);

                    if (mTextViewFname != null) {
                        mTextViewFname.setText(mItemAppFile.getFile_name());
                        mTextViewFname.setVisibility(View.VISIBLE);
                    }

                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.GONE);
                    }
                    vwBtnAdd.setVisibility(View.VISIBLE);
                } else {
                    aView.setTag(R.id.tag_file_view_filedata, null);
                    // Without a file the view is disabled and the add hint is hidden, so table
                    // file cells cannot attach from here.
                    aView.setEnabled(false);

                    if (mImageViewFdel != null) {
                        mImageViewFdel.setVisibility(View.GONE);
                    }
                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.GONE);
                    }
                    if (mTextViewFname != null) {
                        mTextViewFname.setText("");
                    }
                    if (mTextViewFsize != null) {
                        mTextViewFsize.setText("");
                    }

                    vwBtnAdd.setVisibility(View.INVISIBLE);
                }

                // setReadOnly: Disable
                if (aView.getTag(R.id.tag_item_isReadonly) != null && (boolean) aView.getTag(R.id.tag_item_isReadonly)) {
                    if (mImageViewFdel != null) {
                        mImageViewFdel.setVisibility(View.GONE);
                    }
                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.GONE);
                    }

                    if (mItemAppFile != null) {
                        aView.setEnabled(true);
                    } else {
                        aView.setEnabled(false);
                    }
                }

            }
        }

        @Override
        public void showTableImageItem(View aView, String aTableSN, String aFileID, boolean isCache) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.aFileID=" + aFileID);
            ImageView mImageViewMain = (ImageView) aView.getTag(R.id.tag_image_view_main);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.imageView is null=" + (mImageViewMain == null));

            if (mImageViewMain != null) {
                ItemFormAttach itemFormAttach = null;
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {

                    // Each table keeps its own attachment list. Only found attachments are stored,
                    // so a missing file ID leaves the map unchanged.
                    List<ItemFormAttach> lstTableAttach = null;
                    if (mapTableAttach.containsKey(aTableSN)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.containsKey(aTableSN)=" + aTableSN);
                        lstTableAttach = mapTableAttach.get(aTableSN);
                    } else {
                        lstTableAttach = new ArrayList<>();
                    }

                    itemFormAttach = null;
                    int aArrIdx = -1;

                    for (int i = 0; i < lstTableAttach.size(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAttach.getFile_id()=" + lstTableAttach.get(i).getFile_id());
                        if (lstTableAttach.get(i).getFile_id().equalsIgnoreCase(aFileID)) {
                            itemFormAttach = lstTableAttach.get(i);
                            aArrIdx = i;
                            break;
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach is null=" + (itemFormAttach == null));

                    if (itemFormAttach == null) {
                        // Fall back to the view's tag, then the database
                        itemFormAttach = (ItemFormAttach) mImageViewMain.getTag(R.id.tag_image_data);

                        if (itemFormAttach == null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get itemFormAttach from DB");
                            if (isCache) {
                                itemFormAttach = AppUtility.cacheDBHelper.getCacheFormAttach(aFileID);
                            } else {
                                itemFormAttach = AppUtility.baseDBHelper.getFormAttach(aFileID);
                            }
                        }
                    }

                    if (itemFormAttach != null) {
                        // Replaces in place when already listed; otherwise appends, keeping one
                        // entry per file ID.
                        if (aArrIdx == -1) {
                            lstTableAttach.add(itemFormAttach);
                        } else {
                            lstTableAttach.set(aArrIdx, itemFormAttach);
                        }

                        mapTableAttach.put(aTableSN, lstTableAttach);
                    }
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach2 is null=" + (itemFormAttach == null));

                if (itemFormAttach != null && imageFileUtility != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Set itemFormAttach=" + itemFormAttach.getAtt_path());
                    mImageViewMain.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                    mImageViewMain.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                } else {
                    mImageViewMain.setTag(R.id.tag_image_data, null);
                    mImageViewMain.setImageDrawable(null);
                }

                // setReadOnly: Disable
                if (mImageViewMain.getTag(R.id.tag_item_isReadonly) != null && (boolean) mImageViewMain.getTag(R.id.tag_item_isReadonly)) {
                    if (itemFormAttach != null) {
                        aView.setEnabled(true);
                    } else {
                        aView.setEnabled(false);
                    }
                }

            }
        }
    };



}
