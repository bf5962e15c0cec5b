package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import app.attach.AttachImageHost;
import app.attach.RelateImageLoader;
import app.dialog.LocationCallback2;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.List;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {

    public static final String TAG;

    private ItemFormAttach gItemFormAttach = null;
    private String strFormID, strFormtype;
    private int intFlowID;
    private ArrayList<String> lstDelFile = new ArrayList<String>();
    private ArrayList<String> lstNewFile = new ArrayList<String>();
    private boolean isNew = false, isFlow = false, isDataUpdate = false, isFlowIDChange = false;
    private int iGetPhotoItemRequestCode;
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    private DynamicDataObject dynamicDataObject;
    private int iRequestCode;
    private int iResultCode;
    private Intent intentResult;
    private String gsImageFilePath = "";
    private String strJobSN;
    private String strFormSN;
    // 計算資訊.
    private List<ItemDetailsLV> lstLVDetails;
    private List<ItemDetailsOT> lstOTDetails;
    private ItemJobForm itemJobForm;
    private Context mContext;
    private Dialog dialog;
    private AlertDialogHelper alertDialogHelper;
    private boolean isFromCamera = true, isOriginal_g = false, isGetInfoByEXIF = false;//是否從camera取得图片.
    private boolean noLocationPermisson = false;
    private boolean isHasLocation = false;//是否拍照需要地理資訊.
    private int intCurrentPage = -1;
    private MDSLocationService mdsLocationService;
    private EditText mEditText;
    private ImageView mImageViewPhoto, mImageViewSignature;
    private View mFileView;
    private boolean isSaveInstance = false;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();
    private String sCalc_info = "";//計算資訊存檔.
    private String sNowCalcDateTime = "";
    private RelateImageLoader imageAttachRunner;
    private boolean isCrashRecover = false;
    private boolean isCreshTableRecover = false;//System回復.
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;//App主档资料.

    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();
    private ItemAppFile gItemAppFile = null;
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;//檔案,圖片區分.

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean shouldShow = false;
        String names = "";
        switch (requestCode) {
            case 3021:
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        // Location results count only for photos that need geo data. A denial just
                        // sets noLocationPermisson and does not block the action.
                        if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }

                        // A false rationale result means the permission is denied permanently or
                        // is being asked for the first time, so the dialog offers the settings
                        // route.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }

                // An empty permissions array means the request was interrupted, so the rationale
                // is always shown.
                if (null != permissions && permissions.length == 0) {
                    shouldShow = true;//空代表清單讀取失敗.
                }

                //清單讀取失敗不影響不予提示.
                if (isEmptyString(names)) {
                    doPickPhotoFromGallery();
                } else {
                    // The location flag is cleared before the message is shown, so it does not
                    // carry over into the next camera request.
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_Gallery), names, false, shouldShow);
                }
                break;
            case 3023:
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                // Denied permission names are joined with AppConfig.strDOT. For
                                // example, camera and storage both denied give "CAMERA" + strDOT +
                                // "WRITE_EXTERNAL_STORAGE".
                                names = names + (names.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                names = names + (names.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        } else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }

                // 清單讀取失敗.
                if (null != permissions && permissions.length == 0) {
                    shouldShow = true;
                    String cameraNames = Manifest.permission.CAMERA;
                    // Android 9 以下另需儲存權限.
                    if (Build.VERSION.SDK_INT <= 28) {
                        cameraNames = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }
                    if (noLocationPermisson) {
                        names = cameraNames + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
                    } else {
                        names = cameraNames;
                    }
                }

                //原來拍照功能有照相/儲存 沒有定位.只要拍照/儲存授權拒絕則提示.
                //需要地理的拍照功能,定位授權不提示.
                if (names.equalsIgnoreCase("")) {
                    doTakePhoto();
                } else {
                    // If the dialog is shown anyway, the location permission is added to the list
                    // so the user sees every missing grant.
                    if (noLocationPermisson)
                        names = names + (names.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + Manifest.permission.ACCESS_COARSE_LOCATION;
                    // The location flag is reset after it has been reported, so the next request
                    // starts clean.
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_Camera), names, false, shouldShow);
                }

                break;
            case 7000:
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                names = names + ((names.equals("")) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }

                //清單讀取失敗.
                if (null != permissions && permissions.length == 0) {
                    // Without a result list the storage permission is assumed missing, and the
                    // save does not run.
                    names = Manifest.permission.WRITE_EXTERNAL_STORAGE;//空代表清單讀取失敗.
                    shouldShow = true;
                }

                if (names.equalsIgnoreCase("")) {
                    saveImageToSDCard(this, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_SavePhoto), names, false, shouldShow);
                }
                break;
            case 7001:
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                names = names + ((names.equals("")) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }

                //清單讀取失敗.
                if (null != permissions && permissions.length == 0) {
                    names = Manifest.permission.WRITE_EXTERNAL_STORAGE;//空代表清單讀取失敗.
                    shouldShow = true;
                }

                if (names.equalsIgnoreCase("")) {
                    // An empty return string means the download save succeeded. Any other text is
                    // shown as an error.
                    String sErr = callSaveFileToSDCardDownload(gItemAppFile);
                    if (!isEmptyString(sErr)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                sErr, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_SavePhoto), names, false, shouldShow);
                }
                break;
            // 檔案選擇.
            case 7002:

                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                names = names + ((names.equals("")) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }

                //清單讀取失敗.
                if (null != permissions && permissions.length == 0) {
                    names = Manifest.permission.WRITE_EXTERNAL_STORAGE;//空代表清單讀取失敗.
                    shouldShow = true;
                }

                if (names.equalsIgnoreCase("")) {
                    showFileSelect();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_AddFile), names, false, shouldShow);
                }

                break;
            // QR code 掃描.
            case 7003:
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                names = names + (names.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }
                //清單讀取失敗.
                if (null != permissions && permissions.length == 0) {
                    // An interrupted request counts as a missing camera permission, so the scanner
                    // does not open.
                    names = Manifest.permission.CAMERA;//空代表清單讀取失敗.
                    shouldShow = true;
                }
                if (names.equalsIgnoreCase("")) {
                    showQRcodeScan();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_QRCodeScan), names, false, shouldShow);
                }
                break;
            default:
                // Unknown request codes are passed to the base activity, which may handle its own
                // requests.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
        // After a resume the saved state is no longer current, so the flag is cleared.
        isSaveInstance = false;
        if (mdsLocationService != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());
            // Updates resume only when GPS is on and no updates are already running, which avoids
            // registering the listener twice.
            if (mdsLocationService.isGPSRunning() && !mdsLocationService.isLocationUpdating()) {
                mdsLocationService.startLocationUpdates();
            }
        }

        // 工作單被刪除！
        if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSN) && !isEmptyString(strJobSN)) {
            // 檢查.
            if (!AppUtility.baseDBHelper.isJobExist(strJobSN)) {
                // The result code 6 is set before the dialog so the caller sees it even when the
                // dialog closes this screen.
                setResult(6);
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                        getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
            }
        }

        //被拉回正在填的任務單,但是表單被刪除.
        if (itemJobForm != null) {
            boolean isFormDel = AppUtility.baseDBHelper.isJobFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id());
            if (isFormDel) {
                // 表單已經被刪除！
                clearCacheFormData();
                setResult(131);
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                        getResources().getString(R.string.assign_form_already_delete), true, AlertDialogHelper.MessageType.alert);

            }
        }
        // The superclass call comes last, after the location updates restart and the existence
        // checks run.
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        // This stays true until the next onResume. It marks that the activity state has already
        // been saved.
        isSaveInstance = true;
        lstSysRecoveryItemKey.clear();

        // Change checking is off while the form is read for saving, so taking the snapshot does
        // not mark the form as modified. It is restored right after.
        dynamicDataObject.setChangeCheck(false);
        checkFormData(true, false, false);
        dynamicDataObject.setChangeCheck(true);

        // The form is written to the cache before the bundle is filled, so the data can be
        // recovered even if the process is killed. The bundle keeps only keys and small state.
        saveCacheFormData();
        saveCacheWhenSystemRelease();

        // This flag lets the restarted activity tell a system destroy apart from a normal launch.
        savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);

        savedInstanceState.putString("BUNDLE_FORMID", strFormID);//表單ID (for 新建用)
        savedInstanceState.putInt("BUNDLE_INT_FLOWID", intFlowID);//表單FlowID
        savedInstanceState.putString("BUNDLE_FORM_TYPE", strFormtype);//表單類型.
        savedInstanceState.putString("BUNDLE_JOBSN", strJobSN);//任務單SN.
        savedInstanceState.putString("BUNDLE_FORMSN", strFormSN);//表單SN.
        savedInstanceState.putBoolean("BUNDLE_IS_NEW", isNew);//是否建立新表單.
        savedInstanceState.putBoolean("BUNDLE_IS_FLOW", isFlow);
        savedInstanceState.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
        savedInstanceState.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);
        savedInstanceState.putInt("BUNDLE_CURRENT_PAGE", intCurrentPage);
        savedInstanceState.putBoolean("BUNDLE_IS_FLOWIDCHANGE", isFlowIDChange);
        // 表單是否有異動資料.
        savedInstanceState.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdate);
        savedInstanceState.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);

        // 圖片來源.
        savedInstanceState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isGetInfoByEXIF);
        savedInstanceState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);


        // The enum is stored by its code string, so restoring it needs a lookup by code.
        savedInstanceState.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());

        savedInstanceState.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);
        // Optional values are only put when they are non-null, so a missing key on restore means
        // there was no pending photo request.
        if (sGetPhotoItemPath != null)
            savedInstanceState.putString("BUNDLE_IMG_PATH", sGetPhotoItemPath);
        if (sGetPhotoItemPathArray != null)
            savedInstanceState.putStringArray("BUNDLE_IMG_PATH_ARRAY", sGetPhotoItemPathArray);
        if (sCalc_info != null)
            savedInstanceState.putString("BUNDLE_Calc_info", sCalc_info);
        if (sNowCalcDateTime != null)
            savedInstanceState.putString("BUNDLE_NowCalcDateTime", sNowCalcDateTime);

        // 計算資訊.
        if (lstLVDetails != null) {
            savedInstanceState.putString("BUNDLE_LVDetails", ItemDetailsLV.convListToString(lstLVDetails));
        }
        if (lstOTDetails != null) {
            savedInstanceState.putString("BUNDLE_OTDetails", ItemDetailsOT.convListToString(lstOTDetails));
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onSaveInstanceState.mItemFormAttach is null=" + ((gItemFormAttach == null) ? true : false));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onSaveInstanceState.mImageItemData is null=" + ((mImageViewPhoto == null) ? true : false));
        // The tag keys of whichever widgets were waiting on a photo, text, signature or file
        // result are collected. Recovery can then route a late result back to the right item.
        if (mImageViewPhoto != null) {
            String strSysRecoveryItem = (String) mImageViewPhoto.getTag(R.id.tag_itemkey);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onSaveInstanceState.strSysRecoveryItem=" + strSysRecoveryItem);
            if (strSysRecoveryItem != null) {
                lstSysRecoveryItemKey.add(strSysRecoveryItem);
            }
        }

        if (mEditText != null) {
            String strSysRecoveryItem = (String) mEditText.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null) {
                lstSysRecoveryItemKey.add(strSysRecoveryItem);
            }
        }
        if (mImageViewSignature != null) {
            String strSysRecoveryItem = (String) mImageViewSignature.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null) {
                lstSysRecoveryItemKey.add(strSysRecoveryItem);
            }
        }
        if (mFileView != null) {
            String strSysRecoveryItem = (String) mFileView.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null) {
                lstSysRecoveryItemKey.add(strSysRecoveryItem);
            }
        }
        // The key list is stored only when it is non-empty. It was cleared at the start, so keys
        // from an earlier save never leak into this one.
        if (lstSysRecoveryItemKey.size() > 0)
            savedInstanceState.putStringArrayList("BUNDLE_ITEM_KEY", lstSysRecoveryItemKey);
        if (gItemFormAttach != null) {
            savedInstanceState.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(gItemFormAttach));
        }

        // 檔案,圖片處理.
        savedInstanceState.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);
        savedInstanceState.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);

        if (gItemAppFile != null) {
            savedInstanceState.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(gItemAppFile));
        }
        if (infoItemAppWaterMarkData != null) {
            savedInstanceState.putString("BUNDLE_WATERMARK_INFO", InfoItemAppWaterMarkData.convItemToString(infoItemAppWaterMarkData));
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * 初次 load控制區.
     *
     * @param isTableLoadFinish true=Table Load 完成,false=Sensor Load 完成.
     */
    synchronized void procInitLoadFinish(boolean isTableLoadFinish) {
        // isTableLoadFinish=true,目前是Table完成.另一個是Sensor完成.都沒結束才做下一步載入.
        if ((isTableLoadFinish && !dynamicDataObject.isTableLoading() &&
                (dynamicDataObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable))
                ||
                (!isTableLoadFinish && !dynamicDataObject.isTableLoading())) {
            // Image processing starts only once both loads are done, so attachments are never
            // bound to widgets that are still loading.
            imageAttachRunner.startImageProcess();
            isCrashRecover = false;
            // system回復.
            if (isCreshTableRecover) {
                // 回復快取在Wedget.
                setUpBatchTable(true);
            } else {
                clearAllLoading();
            }
            // The recovery flag is consumed once, so a later load cannot restore stale cached rows
            // again.
            isCreshTableRecover = false;
            // Change tracking is turned back on only now, so values filled in during the initial
            // load do not count as user edits.
            dynamicDataObject.setChangeCheck(true);
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);

            // 存在回復的進入流程.
            if (intentResult != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResultData(iRequestCode, iResultCode, intentResult);
                    }
                });
            }
        } else if (!isTableLoadFinish) {
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }
    }

    @Override
    public void setDataUpdate(boolean dataUpdate) {
        this.isDataUpdate = dataUpdate;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

}
