package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import app.dialog.LocationCallback2;
import app.filecopy.ScopedMediaProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form page that lets the user take photos and videos and pick files. Location goes into the photo
 * watermark, and while a form job runs the page can be sent to re-login and then resumes that job.
 * Results to the caller use code 108 for a normal close and 996 for a user change.
 */
public class report_JDCAttendance extends AppBaseActivity implements LocationCallback2 {
    public static final String TAG;
    private AppMain appMain;
    private ItemFormData itemFormData;
    private int iRequestCode, iResultCode;
    private Intent intentResult;
    private static String PHOTO_DIR;
    private Thread thead_GetPhotoItem;
    private Context mContext;
    /**
     * isHasLocation decides whether the camera waits for a location fix. noLocationPermisson lets
     * the flow go on without asking for location.
     */
    private boolean noLocationPermisson = false, isHasLocation = false, isFormCopy;
    private AppAsyncTask appAsyncTask;
    private boolean isFromCamera = true, isGetInfoByEXIF = false;
    private AlertDialogHelper alertDialogHelper;
    private Handler mainHandler;
    private DynamicDataObject dynamicDataObject;
    private boolean isBaiduMap = false, isHasGooglePlayService = false, isLaunchCamera = false;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;
    private AppBaseActivity.RateDialog rateDialog;
    private Thread mThread_AttachFile;
    private ExecutorService service;
    private MDSLocationService mdsLocationService;
    private ItemPlace myItemPlace;
    private Intent intent;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private String sGetPhotoItemPath = null;
    private HashMap<String, String> mapAttrWMSrc = new HashMap<>();
    private Bundle bundle;
    private boolean isSaveInstance = false, isSysRecovery = false, isReLoginCall = false;
    public enum ApiJobStatus {get_forms, send_forms, calcLeaveHours, calcOTHours, checkReplyCodes, syncDB, syncDBPermission, none}
    /**
     * Holds the API job that was running when a re-login started, so that result 996 can retry the
     * same job. While it is none, a returned assignment may start the reply-code check.
     */
    private ApiJobStatus nowApiJobStatus = report_JDCAttendance.ApiJobStatus.none;
    ActivityResultLauncher<Intent> mGetResult;

    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
        this.isGetInfoByEXIF = false;
        this.isFromCamera = true;
        // The camera watermark is dropped only when the watermark_camera attribute is present and
        // is not "Y". A missing attribute keeps the current watermark data.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) &&
                !mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y"))
            this.infoItemAppWaterMarkData = null;
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            try {
                /* Check required permissions */
                List<String> listRequestPermission = new ArrayList<String>();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    listRequestPermission.add(Manifest.permission.CAMERA);
                // WRITE_EXTERNAL_STORAGE is asked for only up to Android 9 (P). From Q on, the
                // photo goes through scoped media instead.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    listRequestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // This is always true at this point, because isGetInfoByEXIF is set to false at
                // the top of the method.
                if (!isGetInfoByEXIF) {
                    int hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (isHasLocation && hasFineLocationPermission != PackageManager.PERMISSION_GRANTED && !noLocationPermisson)
                        listRequestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (isHasLocation && hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED && !noLocationPermisson)
                        listRequestPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                // Any missing permission ends this call after the request with code 3023. Nothing
                // is launched here, so the flow has to be started again once the user answers.
                if (!listRequestPermission.isEmpty()) {
                    String[] strRequestPermission = listRequestPermission.toArray(new String[listRequestPermission.size()]);
                    ActivityCompat.requestPermissions(this, strRequestPermission, 3023);
                    return;
                }

                // On Q and later, the stored path is a content Uri string. On older versions it is
                // an absolute file path. Code that reads sGetPhotoItemPath has to accept both
                // forms.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    ScopedMediaProvider provider = new ScopedMediaProvider(this);
                    Uri uriTmp = provider.getOrCreateMediaUri(
                            MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                    sGetPhotoItemPath = uriTmp.toString();
                } else {
                    File dir = FileUtility.getAlbumDir(PHOTO_DIR);
                    // A null album directory is turned into an IOException, so it shows the same
                    // camera-fail toast.
                    if (dir == null)
                        throw new IOException(PHOTO_DIR + " Path fail!");
                    File out = new File(dir, getPhotoFileName());
                    sGetPhotoItemPath = out.getAbsolutePath();
                }

                // The camera launches at once only when no location is needed. Otherwise it is
                // started later from the location flow further down.
                if (!isHasLocation || isGetInfoByEXIF)
                    launchCamera(sGetPhotoItemPath, isHasLocation);
            } catch (ActivityNotFoundException e) {
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            } catch (IOException e) {
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            }
            //5.取得Location
            if (isHasLocation && !isGetInfoByEXIF) {
                // The service is created once and then reused by later calls. Baidu mode uses the
                // OSM service; otherwise Google Play services must be present, or the user sees a
                // message and no camera opens.
                if (null == mdsLocationService) {
                    if (isBaiduMap)
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    else if (isHasGooglePlayService)
                        mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                    else {
                        showGooglePlayMissingMessage(mContext, true);
                        return;
                    }
                    mdsLocationService.init();
                }
                if (mdsLocationService.isGpsEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    // When there is no fix yet and location is allowed, a loading dialog is shown.
                    // isLaunchCamera is reset so the camera can open once, when a location
                    // arrives.
                    if (myItemPlace == null && !noLocationPermisson) {
                        // wait for a location fix before launching the camera
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else
                        bundleLocationLaunchCamera();
                    // Updates are started only when they are not already running, so a second
                    // photo does not register twice.
                    if (!mdsLocationService.isUpdating())
                        mdsLocationService.startUpdates();
                } else {
                    // With GPS off, the user either stops the updates or goes on. Going on puts a
                    // GPSDisabled text where the location would be and then launches the camera.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mContext).setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mdsLocationService.stopUpdates();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String err = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                    bundleLocationLaunchCamera(err);
                                }
                            }).setCancelable(false).show();
                        }
                    });
                }
            }
        } else {
            showOther(mContext.getResources().getString(R.string.schedule_note_photo_msgtitle),
                    mContext.getResources().getString(R.string.schedule_note_photo_err_without_sd));
        }
    }

    protected void doTakeVideo() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
        try {
            Intent intent = new Intent();
            // CLEAR_TOP is set because VideoCapture is an activity of this app. Its result comes
            // back through mGetResult.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mContext, VideoCapture.class);
            mGetResult.launch(intent);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException=" + e.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "onCreate", "onCreate");
        appMain = (AppMain) getApplicationContext();
        /* set view layout */
        setContentView(R.layout.report_dynamicpage);
        mContext = this;
        initHeadBar(this.objectClickListener, R.string.report_Title_Empty, true, true);
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.RateDialog(this);
        if (savedInstanceState != null) {
            // Restores cached state after the system rebuilt the activity. This has to run before
            // initData reads it.
            getCacheData(savedInstanceState);
        }
        // 1: Baidu location, otherwise Google
        if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1)
            isBaiduMap = true;
        if (!isBaiduMap && appMain.systemSettings.isGooglePlayServicesAvailable(mContext))
            isHasGooglePlayService = true;
        intent = getIntent();
        this.bundle = getIntent().getExtras();
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // Pool of three threads, stopped with shutdownNow in onDestroy.
        service = Executors.newFixedThreadPool(3);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExtendDataPermission");
        // From Android 13 (TIRAMISU), a receiver registered at runtime must state whether it is
        // exported. This one is kept internal to the app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mReflushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mReflushReceiver, intentFilter);
        showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
        initItem();
        setView();
        setListener();
        // initData is posted through a new thread back onto the UI thread. This lets onCreate
        // return first, so the loading dialog shown above can be drawn before initData runs.
        new Thread() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onDestroy", "onDestroy");
        // Marks the form object as cancelled so its pending work can stop once the page is gone.
        // dynamicDataObject must be set by now, or this line throws.
        dynamicDataObject.cancelled = true;
        if (null != mdsLocationService)
            mdsLocationService.stopUpdates();
        // The release cache is kept only when state was saved, so a rebuilt activity can still
        // restore from it.
        if (!isSaveInstance)
            clearSystemReleaseCache();
        unregisterReceiver(mReflushReceiver);
        if (null != thead_GetPhotoItem && thead_GetPhotoItem.isAlive())
            thead_GetPhotoItem.interrupt();
        stopThread(mThread_AttachFile);
        if (rateDialog != null) rateDialog.closeAllRateDialog();
        if (service != null) {
            // shutdownNow interrupts running tasks. service and mainHandler are set to null so
            // later posts can notice the page is closed.
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }
        this.setActionActivityOfflineDBObjectListener(null);
        appAsyncTask.setRelease();
        super.onDestroy();
    }

    public void goSendBack() {
        hideSoftInputWindow();
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_IS_FORM_COPY", isFormCopy);
        intent.putExtras(bundle);
        // Result 108 returns the isFormCopy flag to the caller. The counter is released and the
        // cache cleared before finish.
        this.setResult(108, intent);
        if (dynamicDataObject.countUtilities != null)
            dynamicDataObject.releaseCounter();
        clearCacheFormData();
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        // Back acts the same as the header's left button, so both take one exit path.
        rlLeft.performClick();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result resets the launch guard, so the camera can be opened again.
        alreadyLaunchCamera = false;
        switch (resultCode) {
            case Activity.RESULT_OK:
                // 3023 and 3021 return photos, and 7002 returns a picked file. 3023 is also the
                // permission request code used in doTakePhoto.
                if (requestCode == 3023
                        || requestCode == 3021) {
                    runGetPhotoItem(requestCode, data);
                } else if (requestCode == 7002) {
                    runGetFileItem(data);
                }
                break;
            case 108:
                if (null != data && data.hasExtra("BUNDLE_P_RESPONSE_ASSIGN")) {
                    String responseData = data.getStringExtra("BUNDLE_P_RESPONSE_ASSIGN");
                    itemFormData.setAssign_data(ItemAssign_data.convStringToList(responseData));
                    // The reply-code check starts only when no other job is running.
                    // nowApiJobStatus is set first so that a re-login can resume this check.
                    if (nowApiJobStatus == ApiJobStatus.none) {
                        nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                        chkSignFormStatus();
                    }
                }
                break;
            case 100:
            case 106:
            case 110:
            case 112:
                // During system recovery, the result is stored and not applied. It is handled
                // later, once the page has been rebuilt.
                if (isSysRecovery) {
                    iRequestCode = requestCode;
                    iResultCode = resultCode;
                    intentResult = data;
                    break;
                }
                setResultData(requestCode, resultCode, data);
                break;
            case 996:
                boolean isUserChange = false;
                if (null != data && data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                    isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                // When the user changed, the page closes and passes 996 up to its caller. With the
                // same user, the interrupted job is run again, and isReLoginCall marks that retry.
                if (isUserChange) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    intent.putExtras(bundle);
                    setResult(996, intent);
                    if (dynamicDataObject.countUtilities != null)
                        dynamicDataObject.releaseCounter();
                    clearCacheFormData();
                    finish();
                } else {
                    switch (nowApiJobStatus) {
                        case get_forms:
                            isReLoginCall = true;
                            initData();
                            break;
                        case send_forms:
                            isReLoginCall = true;
                            sentFormData();
                            break;
                        case calcLeaveHours:
                            isReLoginCall = true;
                            callCalcLeaveHoursTask();
                            break;
                        case calcOTHours:
                            isReLoginCall = true;
                            callCalcOTHoursTask();
                            break;
                        case checkReplyCodes:
                            isReLoginCall = true;
                            chkSignFormStatus();
                            break;
                        default:
                            closeLoading();
                            break;
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
