package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import app.attach.AttachImageHost;
import app.attach.ImageHostDelegate;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import app.dialog.LocationCallback2;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class report_dynamicpage_table_dialog extends AppBaseActivity implements
    LocationCallback2,
    AttachImageHost {

    private AppMain appMain;
    public static final String TAG;
    private Context context, mContext;
    private EditText mEditText;
    private DynamicDataObject dynamicDataObject;
    private AlertDialogHelper alertDialogHelper;
    private RateDialog rateDialog;
    private Bundle bundle;
    private Intent intent;
    // Executor
    private ExecutorService service;
    // Handler
    private Handler mainHandler;
    private MDSLocationService mdsLocationService;
    private AppAsyncTask appAsyncTask;
    private Handler handler;
    private boolean isSaveInstance;
    private boolean noLocationPermisson;
    private boolean isHasLocation;
    private boolean isBaiduMap;
    private boolean isHasGooglePlayService;

    // Thread
    private Thread thead_GetPhotoItem,
        mThread_AttachFile;
    private String gsImageFilePath;
    private ItemAppFile gItemAppFile;
    private AppUtilityEnum$FileActionType fileActionType;

    private RelateImageLoader imageAttachRunner;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This is reset on every result, including cancels, so the camera can be launched again.
        alreadyLaunchCamera = false;
        switch (resultCode) {
            case RESULT_OK:
                // 3021 / 3023: photo requests, 7002: file request
                if (requestCode == 3021
                    || requestCode == 3023) {
                    runGetPhotoItem(requestCode, intent);
                } else if (requestCode == 7002) {
                    runGetFileItem(intent);
                }
                break;
            case 100:
                // location picked
                boolean isLocationTimeInvalid = false;
                ItemMap returnResult = null;
                // Case 100 matches on resultCode, not requestCode. A null intent here would throw
                // before any check.
                if (intent.hasExtra("BUNDLE_LOCATION")) {
                    returnResult = ItemMap.convStringToItem(intent.getStringExtra("BUNDLE_LOCATION"));
                    // Only a source of "S" gets its time rewritten into the device zone before the
                    // punch-time check. Other sources keep the time exactly as they returned it.
                    if (returnResult.getTSource().equals("S")) {
                        Calendar calendar = DateTimeUtility.convStringToCalendar(returnResult.getTime(), "yyyy-MM-dd HH:mm:ss");
                        // Shifts the server time by the offset between the reported UTC zone and
                        // UTC+8. For example "UTC+9" parses to 9, giving (9 - 8) * 3600000 =
                        // 3600000 ms, so one hour is added. "UTC-5" gives -13 hours. A zone string
                        // without a number after "UTC" makes parseDouble throw.
                        long timeOffset = (long) ((Double.parseDouble(returnResult.getAppTimeZone().replace("UTC", "")) - 8) * 3600000);
                        long etc = calendar.getTime().getTime() + timeOffset;
                        returnResult.setTime(DateTimeUtility.convDateToString(new Date(etc), "yyyy-MM-dd HH:mm:ss"));
                    }

                    ItemPermission.PermissionKey permissionKey = ItemPermission.PermissionKey.form_chk_punch_time;
                    if (isUserPermissionEnable(permissionKey)) {
                        //登入者有啟用form_chk_punch_time權限
                        if (intent.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String gpsTime = intent.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String punchTime = returnResult.getTime();
                            // A missing or non-numeric permission value falls back to
                            // AppUtility.intDefalutCheckinValidTime.
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(permissionKey), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(
                                TraceUtility.TraceType.verbose,
                                TAG,
                                "iTime: " + iTime);
                            // A permission value of zero or below turns the window check off, so
                            // any punch time is accepted.
                            if (iTime > 0) {
                                String sInMapTimeAddSet = DateTimeUtility.addTimeInterval(gpsTime, iTime);
                                TraceUtility.traceData(
                                    TraceUtility.TraceType.verbose,
                                    TAG,
                                    "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(
                                    TraceUtility.TraceType.verbose,
                                    TAG, "sendData.sPunchTime=" + punchTime);
                                // The times are compared as strings. This orders them correctly
                                // only because both use the same fixed-width "yyyy-MM-dd HH:mm:ss"
                                // layout. A punch later than the GPS fix time plus iTime marks the
                                // location as invalid.
                                isLocationTimeInvalid = punchTime.compareTo(sInMapTimeAddSet) > 0;
                            }
                        }
                    }
                }
                // If the check fails, mEditText is not cleared, so the same field stays the target
                // when a location is picked again.
                if (isLocationTimeInvalid) {
                    showCheckinTimeInvalid(
                        getResources().getString(R.string.dlg_WarnTitle),
                        getResources().getString(R.string.report_punch_time_invalid_msg)
                    );
                } else {
                    if (null != returnResult) {
                        String sMapLocate = returnResult.getReturnString();
                        if (null != mEditText) {
                            mEditText.setText(sMapLocate);
                            mEditText.setTag(R.id.tag_Locate, returnResult);
                        }
                    }
                    // The target field is released after each accepted result, so a later result
                    // cannot write into a stale field.
                    mEditText = null;
                }
                break;
            case 110:
                // QR code scanned
                if (intent.hasExtra("BUNDLE_QRCODE")) {
                    String sQRCodeValue = intent.getStringExtra("BUNDLE_QRCODE");
                    if (null != mEditText) {
                        // The field type is read from the view tag set when the field was built.
                        // Types other than the text and radio types here ignore the scanned value.
                        ItemDynamicItems.ItemType itemType = (ItemDynamicItems.ItemType) mEditText.getTag(R.id.tag_Field_type);
                        if (null != itemType) {
                            switch (itemType) {
                                case MutliText:
                                case SingleText:
                                    dynamicDataObject.fillEditTextFromBarCode(mEditText, sQRCodeValue);
                                    break;
                                case RadioBox:
                                    mEditText.setTag(R.id.tag_qrcode_data, sQRCodeValue);
                                    // A radio field stores the scan in a tag and then simulates a
                                    // click. Its click handler reads the value back from that tag,
                                    // so the tag must be set first.
                                    mEditText.performClick();
                                    break;
                            }
                        }
                    }
                }
                // This is cleared even when the intent has no QR extra, so a cancelled scan also
                // drops the target.
                mEditText = null;
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMain = (AppMain) getApplicationContext();
        setContentView(R.layout.report_dynamicpage_table_add);

        context = mContext = this;
        // The async task gets the handler field, which nothing in onCreate assigns.
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new RateDialog(this);
        //1.檢查是否有快取值
        if (null != savedInstanceState) {
            // Cached state is restored before initItem, setView and initData, so those steps can
            // use the restored values.
            getCacheData(savedInstanceState);
        }

        String paramValue = appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false);
        // The parameter must parse as an integer, or Integer.valueOf throws and creation fails. A
        // value of 1 selects Baidu maps.
        int value = Integer.valueOf(paramValue).intValue();
        if (value == 1) {
            isBaiduMap = true;
        }
        // Google Play Services is only probed when Baidu maps are off, so isHasGooglePlayService
        // stays false with Baidu.
        if (!isBaiduMap && appMain.systemSettings.isGooglePlayServiceAvailable(mContext)) {
            isHasGooglePlayService = true;
        }
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // This pool is shared with the image loader built below. It must exist before
        // RelateImageLoader is constructed.
        service = Executors.newFixedThreadPool(3);
        intent = getIntent();
        bundle = getIntent().getExtras();
        initItem();
        setView();
        setListener();
        // This needs dynamicDataObject, so it runs after initItem and setView and before initData.
        imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(this), service, dynamicDataObject);
        initData();
    }

    @Override
    public void onDestroy() {
        // The cancel flag is raised first, so running loaders stop touching views that are being
        // torn down.
        dynamicDataObject.cancelled = true;
        if (null != mdsLocationService) {
            mdsLocationService.stopLocating();
        }

        // Cached files are cleared only on a real exit. When state was saved for recreation, they
        // are kept for the new instance.
        if (!isSaveInstance) {
            clearSystemReleaseCache();
        }

        if (null != thead_GetPhotoItem && thead_GetPhotoItem.isAlive()) {
            thead_GetPhotoItem.interrupt();
        }
        stopThread(mThread_AttachFile);
        if (null != rateDialog) {
            rateDialog.closeAllRateDialog();
        }
        if (null != service) {
            // shutdownNow interrupts the running image and file work. The fields are nulled so
            // later callbacks can see the pool is gone.
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }
        setActionActivityOfflineDBObjectListener(null);

        appAsyncTask.setRelease();
        super.onDestroy();
    }

    //權限執行結果
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The denied permissions are joined with AppConfig.strDOT. An empty string means
        // everything needed was granted.
        String sNoPermissionName = "";
        boolean isNeverAsk = false;
        switch (requestCode) {
            case 3023:
                // take photo
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        // This assumes grantResults is at least as long as permissions. A shorter
                        // array would throw.
                        int result = grantResults[i];
                        //相機談窗權限
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            //檔案存取權限
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        } else if (isHasLocation
                            && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            //GPS存取權限
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation
                            && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }
                        // When the rationale is not to be shown for a permission, the user may
                        // have chosen never to ask again. The dialog then offers the settings
                        // route instead.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }

                // An empty permissions array means the request was interrupted. The whole set is
                // treated as denied and never-ask. WRITE_EXTERNAL_STORAGE is only included on API
                // 28 and below.
                if (null != permissions && permissions.length == 0) {
                    //要求啟動照相機權限
                    String sDialogPermissionName = Manifest.permission.CAMERA;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        //儲存檔案讀寫權限
                        sDialogPermissionName += AppConfig.strDOT;
                        sDialogPermissionName += Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }
                    if (noLocationPermisson) {
                        // With location denied as well, the coarse location permission is added to
                        // the listed names.
                        sNoPermissionName = sDialogPermissionName + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
                    } else {
                        sNoPermissionName = sDialogPermissionName;
                    }
                    isNeverAsk = true;
                }

                if (sNoPermissionName.equalsIgnoreCase("")) {
                    // Location denials alone do not block the camera. Only camera and storage
                    // denials fill sNoPermissionName before this check.
                    doTakePhoto();//進停一: 開啟相機的涵式
                } else {
                    // Coarse location is appended again when location was denied. In the
                    // interrupted-request path that adds it twice.
                    if (noLocationPermisson) {
                        sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                        sNoPermissionName += Manifest.permission.ACCESS_COARSE_LOCATION;
                    }
                    // The flag is reset before the dialog, so a later request starts from a clean
                    // state.
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_Camera),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            case 3021:
                // pick photo from gallery
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        // Gallery picking only tracks location denials, and never adds to
                        // sNoPermissionName. So doPickPhotoFromGallery always runs and the dialog
                        // here is never reached.
                        if (isHasLocation
                            && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            //GPS存取權限
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation
                            && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }
                if (null != permissions && permissions.length == 0) {
                    isNeverAsk = true;
                }
                if (isEmptyString(sNoPermissionName)) {
                    doPickPhotoFromGallery();
                } else {
                    // The location flag is cleared even though the gallery picker was not opened.
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_Gallery),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            case 7002:
                // pick file
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        //檔案存取權限
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }

                if (null != permissions && permissions.length == 0) {
                    //儲存檔案讀寫權限
                    sNoPermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isNeverAsk = true;
                }

                if (sNoPermissionName.equalsIgnoreCase("")) {
                    // This uses the action type saved when the permission was first requested.
                    doPickFileAction(fileActionType);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_AddFile),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            case 7000:
                // save photo
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }
                if (null != permissions && permissions.length == 0) {
                    //儲存檔案讀寫權限
                    sNoPermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isNeverAsk = true;
                }
                if (sNoPermissionName.equalsIgnoreCase("")) {
                    // This saves the path held in gsImageFilePath, which must have been set before
                    // the 7000 request.
                    saveImageToSDCard(this, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_SavePhoto),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            case 7001:
                // save file
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }
                if (null != permissions && permissions.length == 0) {
                    //儲存檔案讀寫權限
                    sNoPermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isNeverAsk = true;
                }
                if (sNoPermissionName.equalsIgnoreCase("")) {
                    // A non-empty return value is an error message to show to the user.
                    String sErrorMessage = callSaveFileToSDCardDownload(gItemAppFile);
                    if (!isEmptyString(sErrorMessage)) {
                        alertDialogHelper.showMessageDialog(
                            getResources().getString(R.string.dlg_ErrorTitle),
                            sErrorMessage,
                            false,
                            AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_SavePhoto),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            case 7003:
                // scan QR code
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        //相機談窗權限
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }
                if (null != permissions && permissions.length == 0) {
                    //要求啟動照相機權限
                    sNoPermissionName = Manifest.permission.CAMERA;
                    isNeverAsk = true;
                }
                if (sNoPermissionName.equalsIgnoreCase("")) {
                    showQRcodeScan();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_QRCodeScan),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            default:
                // Unknown request codes go to the base class for handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    //繼續上次定位
    @Override
    public void onResume() {
        // Resuming means no saved-instance teardown is pending, so onDestroy will clear the cache
        // again.
        isSaveInstance = false;
        if (null != mdsLocationService) {
            TraceUtility.traceData(
                TraceUtility.TraceType.verbose,
                TAG,
                "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());
            // Locating restarts only if GPS is running and the service is not already locating.
            // This avoids starting it twice.
            if (mdsLocationService.isGPSRunning() && !mdsLocationService.isLocating()) {
                mdsLocationService.startLocating();
            }
        }
        super.onResume();
    }
}
