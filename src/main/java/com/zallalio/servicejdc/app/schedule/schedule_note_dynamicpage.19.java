package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ListItemHost.AttachImageHost;
import ListItemHost.RelateImageLoader;
import FileViewContainer.LocationCallback2;

public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {


    public static final String TAG;

    private Context mContext;

    private AlertDialogHelper alertDialogHelper;
    private Dialog dialog;

    private int iGetPhotoItemRequestCode, iRequestCode, iResultCode;

    // 現場資訊
    private String strJobSN;




    private Intent intentResult;

    /**
     * 表單資料
     */
    private ItemJobForm itemJobForm;

    private DynamicDataObject dynamicDataObject;

    private ItemFormAttach gItemFormAttach = null;//附加檔案


    private MDSLocationService mdsLocationService;

    private ImageView mImageViewPhoto, mImageViewSignature;
    private EditText mEditText;

    private View mFileView;



    private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();  //用來讀寫辨識物件物編號
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();  //物件名稱集合

    private ArrayList<String> lstDelFile = new ArrayList<String>();        //刪除檔案
    private ArrayList<String> lstNewFile = new ArrayList<String>();        //新增檔案路逕

    private ArrayList<String> lstDelAppFile = new ArrayList<String>();        //刪除檔案
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();        //新增檔案路逕

    private boolean isFlow = false;

    // 判斷是否有異動Data
    private boolean isDataUpdate = false;

    private ItemAppFile gItemAppFile = null;

    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    // 是否是原始檔路逕
    private boolean isOriginal_g = false;

    private boolean isFromCamera = true;

    private boolean isGetInfoByEXIF = false;
    private boolean noLocationPermisson = false;
    private boolean isHasLocation = false;

    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;

    private int intCurrentPage = -1;    //現在頁面


    private boolean isSaveInstance = false;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();
    private RelateImageLoader imageAttachRunner;
    private String gsImageFilePath = "";
    private boolean isNewFlag = false;

    private boolean isCrashRecover = false;
    private boolean isCreshTableRecover = false;

    private AppUtilityEnum$FileActionType fileActionType = AppUtilityEnum$FileActionType.file;


    /** 要求權限結果 */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each case rebuilds a dot-joined list of denied permissions, using AppConfig.strDOT as
        // the separator. An empty list means every needed permission was granted and the pending
        // action goes ahead. Otherwise the permission dialog is shown with that list.
        switch (requestCode) {
            case 3023: {// 要求開啟裝置照相功能權到限之回復判斷

                boolean _bNeverAskAgainCamera = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        // Camera and storage denials block the photo. For example, denying both
                        // gives "CAMERA" + strDOT + "WRITE_EXTERNAL_STORAGE" using the full
                        // permission names.
                        if (permission.equals(Manifest.permission.CAMERA)) {    // Camera Permission Denied
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {   // Write Permission
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }
                        // Location is checked only when isHasLocation is set. A denial only raises
                        // noLocationPermisson and does not block taking the photo.
                        if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {    // Location Permission Denied
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                noLocationPermisson = true;    // 僅紀錄是否被拒絕，不影響下一步功能
                        } else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {    // Location Permission Denied
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                noLocationPermisson = true;    // 僅紀錄是否被拒絕，不影響下一步功能
                        }

                        // shouldShowRequestPermissionRationale returns false for any permission
                        // the user has blocked for good, which sets the never-ask-again flag for
                        // the dialog. Any one such permission in the result sets it.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {     // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgainCamera = true;
                        }
                    }
                }

                // 權限結果為空集合時，視為所需權限皆未授權
                if (permissions != null && permissions.length == 0) {
                    permissionMsg = Manifest.permission.CAMERA;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        permissionMsg = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }
                    if (noLocationPermisson) {
                        permissionMsg = permissionMsg + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
                    }
                    _bNeverAskAgainCamera = true;
                }

                if (isEmptyString(permissionMsg)) {
                    // The photo is taken with no location denial message shown, even if location
                    // was refused.
                    doTakePhoto();
                } else {
                    // The location denial is named only when the dialog is shown anyway for
                    // another reason. The flag is then cleared so it does not carry over to the
                    // next request.
                    if (noLocationPermisson) {
                        permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + Manifest.permission.ACCESS_COARSE_LOCATION;
                    }
                    noLocationPermisson = false;    //  顯示後需重置
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), permissionMsg, false, _bNeverAskAgainCamera);
                }

                break;
            }

            case 3021: {// 要求開啟裝置圖片功能(相簿)權到限之回復判斷

                boolean _bNeverAskAgain = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        // Gallery picking requires no camera or storage entry here. permissionMsg
                        // stays empty in this case, so the gallery always opens after the loop,
                        // and location denials are only recorded.
                        if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                noLocationPermisson = true;    // 僅紀錄是否被拒絕，不影響下一步功能
                        } else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                noLocationPermisson = true;    // 僅紀錄是否被拒絕，不影響下一步功能
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {     // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgain = true;
                        }
                    }
                }

                // An empty result only sets the never-ask-again flag. Unlike the other cases, the
                // message stays empty, so the gallery still opens.
                if (permissions != null && permissions.length == 0) {
                    _bNeverAskAgain = true;
                }

                if (isEmptyString(permissionMsg)) {
                    doPickPhotoFromGallery();
                } else {
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery), permissionMsg, false, _bNeverAskAgain);
                }

                break;
            }

            case 7000: {// 儲存圖片至SD卡之權限回復判斷

                boolean _bNeverAskAgain = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgain = true;
                        }
                    }
                }

                // 權限結果為空集合時，視為所需權限皆未授權
                if (permissions != null && permissions.length == 0) {
                    permissionMsg = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    _bNeverAskAgain = true;
                }

                if (isEmptyString(permissionMsg)) {
                    // gsImageFilePath must already have been set by whoever asked for request code
                    // 7000.
                    saveImageToSDCard(mContext, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), permissionMsg, false, _bNeverAskAgain);
                }

                break;
            }

            case 7001: {// 要求開啟裝置儲存的功能權限回復判斷

                boolean _bNeverAskAgain = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgain = true;
                        }
                    }
                }

                // 權限結果為空集合時，視為所需權限皆未授權
                if (permissions != null && permissions.length == 0) {
                    permissionMsg = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    _bNeverAskAgain = true;
                }

                if (isEmptyString(permissionMsg)) {
                    // gItemAppFile is the file picked before the 7001 request. A non-empty return
                    // value is an error message to show.
                    String sErrorMsg = callSaveFileToSDCardDownload(gItemAppFile);
                    if (!isEmptyString(sErrorMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrorMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), permissionMsg, false, _bNeverAskAgain);
                }

                break;
            }

            case 7002: {// 要求取用手機內檔案權限回復判斷

                boolean _bNeverAskAgain = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgain = true;
                        }
                    }
                }

                // 權限結果為空集合時，視為所需權限皆未授權
                if (permissions != null && permissions.length == 0) {
                    permissionMsg = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    _bNeverAskAgain = true;
                }

                if (isEmptyString(permissionMsg)) {
                    // fileActionType is set before the 7002 request and kept across recreation
                    // through the saved bundle.
                    doPickFileAction (fileActionType);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), permissionMsg, false, _bNeverAskAgain);
                }

                break;
            }

            case 7003: {// 要求執行QRCode掃描功能權限回復判斷

                boolean _bNeverAskAgain = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {    // Camera Permission Denied

                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];

                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgain = true;
                        }
                    }
                }

                // 權限結果為空集合時，視為所需權限皆未授權
                if (permissions != null && permissions.length == 0) {
                    permissionMsg = Manifest.permission.CAMERA;
                    _bNeverAskAgain = true;
                }

                if (isEmptyString(permissionMsg)) {
                    showQRcodeScan();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), permissionMsg, false, _bNeverAskAgain);
                }

                break;
            }

            default:
                // Codes not handled here go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // Clears the saved-instance flag now that the activity is interactive again.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
        isSaveInstance = false;
        if (mdsLocationService != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());
            // Location updates are restarted only if GPS is marked running but updates stopped,
            // for example after onPause. This avoids a double start.
            if (mdsLocationService.isGPSRunning() && !mdsLocationService.isLocationUpdating()) {
                mdsLocationService.startLocationUpdates();
            }
        }
        // 現場已被刪除或改派
        if (ScheduleFlowGuard.needCheckJob(mContext, strJobSN) && !isEmptyString(strJobSN)
                && !AppUtility.baseDBHelper.isJobExist(strJobSN)) {
            // Result code 6 tells the caller that the job was deleted or reassigned. The dialog
            // closes the page.
            setResult(6);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.schedule_Detail_msg_assigned_del), true,
                    AlertDialogHelper.MessageType.alert);
        }
        // 表單已被刪除
        if (itemJobForm != null && AppUtility.baseDBHelper.isJobFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id())) {
            // The cached form is cleared first so a deleted form cannot be restored from cache.
            // Result code 131 reports the deletion to the caller.
            clearCacheFormData();
            setResult(131);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                    getResources().getString(R.string.assign_form_already_delete), true,
                    AlertDialogHelper.MessageType.alert);
        }
        // The base onResume runs after these checks, so the dialogs are already queued when it
        // runs.
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Marks that state is being saved. onResume clears it again.
        isSaveInstance = true;
        lstSysRecoveryItemKey.clear();
        // Form values are collected into the cache with notifications off, so the save itself does
        // not trigger change callbacks. Notifications are turned back on before the cache is
        // written.
        dynamicDataObject.setNotifyEnabled(false);
        checkFormData(true, false, false);
        dynamicDataObject.setNotifyEnabled(true);
        saveCacheFormData();
        saveCacheWhenSystemRelease();
        // This flag tells the restore path that the system destroyed the activity rather than the
        // user closing it.
        bundle.putBoolean("BUNDLE_IsSysDestroy", true);
        bundle.putBoolean("BUNDLE_IS_FLOW", isFlow);
        bundle.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
        bundle.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);
        bundle.putInt("BUNDLE_CURRENT_PAGE", intCurrentPage);
        bundle.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdate);
        bundle.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);
        bundle.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isGetInfoByEXIF);
        bundle.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);
        bundle.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());
        bundle.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);
        // Photo path fields are saved only when set, because a missing key is how restore knows no
        // photo capture was pending.
        if (sGetPhotoItemPath != null) {
            bundle.putString("BUNDLE_IMG_PATH", sGetPhotoItemPath);
        }
        if (sGetPhotoItemPathArray != null) {
            bundle.putStringArray("BUNDLE_IMG_PATH_ARRAY", sGetPhotoItemPathArray);
        }
        // 記錄目前操作中元件的 item key，以便系統回收後復原
        if (mImageViewPhoto != null) {
            String tag = (String) mImageViewPhoto.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        if (mEditText != null) {
            String tag = (String) mEditText.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        if (mImageViewSignature != null) {
            String tag = (String) mImageViewSignature.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        if (mFileView != null) {
            String tag = (String) mFileView.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        // The key list is written only when at least one view had a tag.
        if (lstSysRecoveryItemKey.size() > 0) {
            bundle.putStringArrayList("BUNDLE_ITEM_KEY", lstSysRecoveryItemKey);
        }
        if (gItemFormAttach != null) {
            // Object fields are stored as strings via their convItemToString helpers because
            // Bundle cannot hold these types directly.
            bundle.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(gItemFormAttach));
        }
        bundle.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);
        bundle.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);
        if (gItemAppFile != null) {
            bundle.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(gItemAppFile));
        }
        if (infoItemAppWaterMarkData != null) {
            bundle.putString("BUNDLE_WATERMARK_INFO",
                    InfoItemAppWaterMarkData.convItemToString(infoItemAppWaterMarkData));
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * 初始載入完成處理；表格載入時需等待狀態為 waitTable 才算完成
     */
    synchronized void procInitLoadFinish(boolean isTableLoaded) {
        // Two ways to finish the initial load. With a table load, finish only once nothing is
        // loading and the state is already waitTable. Without one, finish as soon as nothing is
        // loading. A non-table call that finds loading still running marks waitTable instead. So
        // the table path completes only after a non-table pass has set that state, whichever of
        // the two arrives first.
        if (isTableLoaded && !dynamicDataObject.isLoading() && dynamicDataObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable
                || !isTableLoaded && !dynamicDataObject.isLoading()) {
            // Image attachments start loading only after form data is in place, so the loader sees
            // the final item views.
            imageAttachRunner.startLoad();
            // Crash-recovery mode ends here because later page builds must not be passed the
            // recovery flag again.
            isCrashRecover = false;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isCreshTableRecover =" + isCreshTableRecover);
            // A recovered table rebuilds its batch table rather than just clearing loading
            // indicators. The flag is then reset so the rebuild runs once.
            if (isCreshTableRecover) {
                setUpBatchTable(true);
            } else {
                clearAllLoading();
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isCrashRecover =" + isCrashRecover);
            isCreshTableRecover = false;
            // Notifications stay off during the initial load and are turned back on only at the
            // end, before the state becomes initfinish.
            dynamicDataObject.setNotifyEnabled(true);
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
            // An activity result that arrived before loading finished is stored and replayed here.
            // It runs on the UI thread because this method may be called from a loader thread.
            if (intentResult != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResultData(iRequestCode, iResultCode, intentResult);
                    }
                });
            }
        } else if (!isTableLoaded) {
            // Records that the non-table load has ended, letting a later table-loaded call
            // complete the process.
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }
    }

    @Override
    public void setDataUpdate(boolean isDataUpdate) {
        this.isDataUpdate = isDataUpdate;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /***
     * 作用:建立表單資料
     */
    public View setDynamicView(ItemDynamicGroup itemDynamicGroup) {
        View vwContent = LayoutInflater.from(this).inflate(R.layout.schedule_note_page_data, null, false);

        LinearLayout mLinearLayout = vwContent.findViewById(R.id.schedule_note_page_data_llData);
        mLinearLayout.setBackgroundResource(R.color.White);
        mLinearLayout.removeAllViews();

        // The busy flag follows isNewFlag while views are built and is always cleared after the
        // loop. Any return or exception before then would leave it set.
        dynamicDataObject.setBusy(isNewFlag);


        for (int i = 0; i < itemDynamicGroup.getSections().size(); i++) {
            switch (((ItemDynamicSections) itemDynamicGroup.getSections().get(i)).getSection_type()) {
                case RelevanceTable:


                    // Every section type except list passes true as the last flag only for the
                    // final section.
                    if (i == itemDynamicGroup.getSections().size() - 1) {
                        // Read-only and simple table sections get isCrashRecover so they can
                        // rebuild from recovered data instead of fresh data.
                        mLinearLayout.addView(dynamicDataObject.createReadOnlySectionView((ItemDynamicSections) itemDynamicGroup.getSections().get(i), true, false, isFlow, isCrashRecover));
                    } else {
                        mLinearLayout.addView(dynamicDataObject.createReadOnlySectionView((ItemDynamicSections) itemDynamicGroup.getSections().get(i), false, false, isFlow, isCrashRecover));
                    }


                    break;
                case RelevanceObject:

                    if (i == itemDynamicGroup.getSections().size() - 1) {

                        // Object, crosstab and list item builders share mapObjectIdx and
                        // lstObject, which collect object indexes across the whole page.
                        mLinearLayout.addView(dynamicDataObject.createSectionView((ItemDynamicSections) itemDynamicGroup.getSections().get(i), true, mapObjectIdx, lstObject, false, isFlow));

                    } else {

                        mLinearLayout.addView(dynamicDataObject.createSectionView((ItemDynamicSections) itemDynamicGroup.getSections().get(i), false, mapObjectIdx, lstObject, false, isFlow));

                    }

                    break;
                case list:


                    List<ItemDynamicItems> items = ((ItemDynamicSections) itemDynamicGroup.getSections().get(i)).getItems();
                    for (int j = 0; j < items.size(); j++) {

                        ItemDynamicItems item = items.get(j);
                        // In a list section, each item is a separate view. Only the last item of
                        // the last section is marked last.
                        boolean isLast = (j == items.size() - 1) && (i == itemDynamicGroup.getSections().size() - 1);
                        View itemView = dynamicDataObject.createItemView(item, isLast, mapObjectIdx, lstObject, false, isFlow);

                        // createItemView may return null for items with no view, and those are
                        // skipped.
                        if (itemView != null) {
                            mLinearLayout.addView(itemView);
                        }
                    }
                    break;


                case Crosstabs:


                    if (i == itemDynamicGroup.getSections().size() - 1) {
                        mLinearLayout.addView(dynamicDataObject.buildCrosstabView((ItemDynamicSections) itemDynamicGroup.getSections().get(i), true, mapObjectIdx, lstObject, false, isFlow));
                    } else {
                        mLinearLayout.addView(dynamicDataObject.buildCrosstabView((ItemDynamicSections) itemDynamicGroup.getSections().get(i), false, mapObjectIdx, lstObject, false, isFlow));
                    }


                    break;
                case table:


                    if (i == itemDynamicGroup.getSections().size() - 1) {
                        mLinearLayout.addView(dynamicDataObject.createSectionViewSimple((ItemDynamicSections) itemDynamicGroup.getSections().get(i), true, false, isFlow, isCrashRecover));
                    } else {
                        mLinearLayout.addView(dynamicDataObject.createSectionViewSimple((ItemDynamicSections) itemDynamicGroup.getSections().get(i), false, false, isFlow, isCrashRecover));
                    }

                    break;


                // Unknown section types add nothing.
                default:
                    break;

            }

        }
        dynamicDataObject.setBusy(false);

        return vwContent;
    }
}
