package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.util.SentFormData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import app.attach.AttachImageHost;
import app.attach.ImageHostDelegate;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form editing screen. It keeps pending attachment edits (removed and added images and files) and
 * recovers its working state when the system destroys and recreates the activity.
 */
public class ReportFormModify extends AppBaseActivity implements ActivityResultListener, AttachImageHost {
    public static final String TAG;

    private Context mContext;
    private AppMain appMain;
    private AlertDialogHelper alertDialogHelper;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private AppAsyncTask appAsyncTask;
    private ExecutorService service;
    private Handler mainHandler;

    private boolean isNew = false;
    private DynamicDataObject dynamicDataObject;
    private Intent intent;
    private Bundle bundle;

    private MDSLocationService mdsLocationService;
    private boolean noLocationPermisson = false;//無位置權限
    private boolean isHasLocation = false;//是否有坐標定義在主旨錄入中
    private boolean isBaiduMap = false;//開啟Baidu服務
    private boolean isHasGooglePlayService = false;//手機是否支援Google MAP

    //流程表單資料
    private int intFlowID;
    private String strFormID;
    private String strFormSN;
    private String strFormtype;
    private String strJobSN;

    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    private int iGetPhotoItemRequestCode;
    private boolean isFlowIDChange = false;
    private boolean isDataUpdate = false;
    private boolean isFlow = false;
    private boolean isOriginal_g = false;//選取圖檔時 記錄要原圖或是縮圖

    private boolean isFromCamera = true;//判斷是否為相機拍照動作
    private boolean isGetInfoByEXIF = false;//圖檔是否需由EXIF取資訊

    private ItemFormAttach gItemFormAttach = null;
    private EditText mEditText;
    private ImageView mImageViewPhoto;
    private ImageView mImageViewSignature;
    private View mFileView;

    private ArrayList<String> lstDelFile = new ArrayList<>();//移除圖檔清單
    private ArrayList<String> lstNewFile = new ArrayList<>();//新增圖檔清單
    private ArrayList<String> lstDelAppFile = new ArrayList<>();//移除檔案清單
    private ArrayList<String> lstNewAppFile = new ArrayList<>();//新增檔案清單
    private ItemAppFile gItemAppFile = null;

    private String gsImageFilePath = "";

    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    private int intCurrentPage = -1;//Item.MultiPage的先確認value是否有更改

    private boolean isSaveInstance = false;

    //臨時緩存記錄
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();//記錄被系統砍掉的Item
    //Thread
    private Thread thead_GetPhotoItem;
    private Thread mThread_AttachFile;

    private RelateImageLoader imageAttachRunner;
    private AppUtilityEnum$FileActionType fileActionType = AppUtilityEnum$FileActionType.file;

    private SentFormData sentFormData;   //表單上拋申辦動作

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "onCreate", "onCreate");
        appMain = (AppMain) this.getApplicationContext();

        setContentView(R.layout.report_dynamicpage);
        mContext = this;

        initHeadBar(objectClickListener, R.string.report_Title_Empty, true, false);

        appAsyncTask = new AppAsyncTask(this, handler);

        alertDialogHelper = new AlertDialogHelper(this);

        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);
        // Restores the cache before any view or data setup, so that the steps below start from the
        // recovered values rather than the field defaults.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        //是否啟用百度地圖Api
        if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1) {
            isBaiduMap = true;
        }

        //手機是否支援Google MAP
        if (!isBaiduMap && appMain.systemSettings.isGooglePlayServicesAvailable(mContext)) {
            isHasGooglePlayService = true;
        }
        intent = getIntent();
        bundle = getIntent().getExtras();

        // Create a Handler instance
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // The same three-thread pool is handed to the image loader below. onDestroy shuts it down,
        // so no task may be queued after that.
        service = Executors.newFixedThreadPool(3);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExtendDataPermission");
        // From Android 13, a receiver registered at runtime must say whether it is exported. Here
        // it only receives broadcasts from inside the app. onDestroy must unregister it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, intentFilter);
        }
        // The loading indicator is shown before initItem, so it stays visible while the items and
        // data are built.
        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
        initItem();
        // This must come after initItem, because the loader is given dynamicDataObject and would
        // otherwise receive a null reference.
        imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(ReportFormModify.this), service, dynamicDataObject);

        setView();
        setListener();
        // The thread only posts initData back to the UI thread. initData therefore runs after
        // onCreate returns and the layout is in place, not during onCreate.
        Thread setAdapterItem = new Thread() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        };
        setAdapterItem.start();

    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onDestroy", "onDestroy");
        //標記頁面已銷毀
        dynamicDataObject.isDestroyed = true;
        if (mdsLocationService != null) {
            mdsLocationService.stopLocationUpdates2();
        }

        //非系統回收時才清除暫存資料
        if (!isSaveInstance) {
            clearSystemReleaseCache();
        }
        // Pairs with registerReceiver in onCreate. Skipping it would leak the receiver past the
        // activity.
        unregisterReceiver(mReflushReceiver);

        if (thead_GetPhotoItem != null
                && thead_GetPhotoItem.isAlive()) {
            thead_GetPhotoItem.interrupt();
        }
        stopThread(mThread_AttachFile);


        if (rateDialog != null) {
            rateDialog.closeAllRateDialog();
        }

        if (service != null) {
            // shutdownNow interrupts running image tasks and drops queued ones. The handler
            // reference is cleared along with the pool.
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }
        // Clears the global callback so it no longer points at this destroyed activity.
        AppUtility.callBackgroundProcess.setCallback(null);


        if (sentFormData != null) {
            sentFormData.stopTimer();
        }
        //取消執行緒
        appAsyncTask.setRelease();
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] sysGranted) {
        // Each case in the switch follows the same pattern. Denied permissions are joined with
        // AppConfig.strDOT into one string. If any permission may no longer show a rationale, it
        // is treated as permanently denied, so the dialog can point the user to the settings
        // screen.
        boolean isPermanentlyDenied = false;//被拒絕國許取得權限
        String deniedPermission = "";//拒絕國許取得權限清單
        switch (requestCode) {
            // 7000 saves gsImageFilePath to external storage, but only when the write permission
            // was granted.
            case 7000:
                if (permissions != null && sysGranted != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && sysGrant != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                    + permissions[i];
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                // An empty result array means the request was interrupted. It is treated as a
                // permanent denial of the write permission, so the action is never run.
                if (permissions != null && permissions.length == 0) {
                    deniedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    saveImageToSDCard(this, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_SavePhoto),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;
            // 7001 saves the download file held in gItemAppFile. A non-empty return value is shown
            // as the error message.
            case 7001:
                if (permissions != null && sysGranted != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && sysGrant != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                    + permissions[i];
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0) {
                    deniedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    String fileName = callSaveFileToSDCardDownload(gItemAppFile);
                    if (!isEmptyString(fileName)) {
                        alertDialogHelper.showMessageDialog(
                                getResources().getString(R.string.dlg_ErrorTitle),
                                fileName, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_SavePhoto),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;
            // 7002 opens the file picker with the action type remembered in fileActionType.
            case 7002:
                if (permissions != null && sysGranted != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && sysGrant != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                    + permissions[i];
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0) {
                    deniedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    doPickFileAction(fileActionType);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_AddFile),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;
            // 3023 is the camera action. Only camera and storage denials block the photo. A
            // location denial is recorded only when the form defines a location field
            // (isHasLocation).
            case 3023:
                if (permissions != null && sysGranted != null) {
                    //單獨判斷各權限是否被允許(位置)
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                        + permissions[i];
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                        + permissions[i];
                            }
                        } else if (isHasLocation
                                && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation
                                && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0) {
                    // Storage is listed only for Android 9 and earlier, where the camera flow also
                    // needs it. Example: on API 28 the list is CAMERA, strDOT,
                    // WRITE_EXTERNAL_STORAGE.
                    deniedPermission = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) ? Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.CAMERA;
                    deniedPermission += (noLocationPermisson) ? AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION : "";
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    doTakePhoto();
                } else {
                    // Location is added to the message only here, after the action is already
                    // blocked. The flag is then reset so it does not carry into the next request.
                    deniedPermission += (noLocationPermisson && !isEmptyString(deniedPermission)
                            ? AppConfig.strDOT : ""
                    ) + (noLocationPermisson
                            ? Manifest.permission.ACCESS_COARSE_LOCATION : "");
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_Camera),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;
            // 3021 opens the gallery. Only the location permissions are examined, and a location
            // denial does not stop the gallery from opening.
            case 3021:
                if (permissions != null && sysGranted != null) {
                    //單獨判斷各權限是否被允許(位置)
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (isHasLocation
                                && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation
                                && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0) {
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    doPickPhotoFromGallery();
                } else {
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_Gallery),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;
            // 7003 opens the QR code scanner, which needs only the camera permission.
            case 7003:
                if (permissions != null && sysGranted != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                        + permissions[i];
                            }
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0) {
                    deniedPermission = Manifest.permission.CAMERA;
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    showQRcodeScan();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_QRCodeScan),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, sysGranted);
                break;
        }
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        // Coming back to the foreground means no system save is pending, so a later onDestroy will
        // clear the cache again.
        isSaveInstance = false;
        if (mdsLocationService != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());
            // Location updates resume only when GPS tracking was started and the service reports
            // that updates are currently off.
            if (mdsLocationService.isGPSRunning()
                    && !mdsLocationService.isLocationEnabled()) {
                mdsLocationService.resumeUpdates();
            }
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        // This must be set before onDestroy runs, so the recovery cache written below is kept and
        // not cleared.
        isSaveInstance = true;
        // 先清空
        lstSysRecoveryItemKey.clear();
        //暫時關閉變更檢查，再取得目前頁面資料
        dynamicDataObject.setChangeCheck(false);
        checkFormData(false, false);
        dynamicDataObject.setChangeCheck(true);

        // 將狀態緩存，當戶調用saveInstanceState()時觸發，這個方法會在activity被摧毀前調用。
        saveCacheWhenSystemRelease();
        // This flag lets the restore path tell a system recreation apart from a fresh start.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString("BUNDLE_FORMID", strFormID);
        outState.putInt("BUNDLE_INT_FLOWID", intFlowID);
        outState.putString("BUNDLE_FORM_TYPE", strFormtype);
        outState.putString("BUNDLE_JOBSN", strJobSN);
        outState.putString("BUNDLE_FORMSN", strFormSN);
        outState.putBoolean("BUNDLE_IS_NEW", isNew);
        outState.putBoolean("BUNDLE_IS_FLOW", isFlow);
        outState.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
        outState.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);
        outState.putInt("BUNDLE_CURRENT_PAGE", intCurrentPage);
        outState.putBoolean("BUNDLE_IS_FLOWIDCHANGE", isFlowIDChange);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdate);
        outState.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);
        outState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isGetInfoByEXIF);
        outState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());
        outState.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);
        // The photo paths are written only when they are set, so the restore path must handle a
        // missing key as null.
        if (sGetPhotoItemPath != null) {
            outState.putString("BUNDLE_IMG_PATH", sGetPhotoItemPath);
        }
        if (sGetPhotoItemPathArray != null) {
            outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", sGetPhotoItemPathArray);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "onSaveInstanceState.mItemFormAttach is null=" + (gItemFormAttach == null));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "onSaveInstanceState.mImageItemData is null=" + (mImageViewPhoto == null));
        // 記錄目前操作中的Item，供系統回收後還原
        if (mImageViewPhoto != null) {
            String tag = (String) mImageViewPhoto.getTag(R.id.tag_itemkey);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onSaveInstanceState.strSysRecoveryItem=" + tag);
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
        // The key list is left out when no item is in use, so its absence means there is nothing
        // to reopen.
        if (lstSysRecoveryItemKey.size() > 0) {
            outState.putStringArrayList("BUNDLE_ITEM_KEY", lstSysRecoveryItemKey);
        }
        if (gItemFormAttach != null) {
            // The attachment, the app file and the watermark are stored as strings through their
            // own converters, and only when they are not null.
            outState.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(gItemFormAttach));
        }
        outState.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);
        outState.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);
        if (gItemAppFile != null) {
            outState.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(gItemAppFile));
        }
        if (infoItemAppWaterMarkData != null) {
            outState.putString("BUNDLE_WATERMARK_INFO",
                    InfoItemAppWaterMarkData.convItemToString(infoItemAppWaterMarkData));
        }
        // The framework's save runs last, after every custom entry is in outState.
        super.onSaveInstanceState(outState);
    }


}
