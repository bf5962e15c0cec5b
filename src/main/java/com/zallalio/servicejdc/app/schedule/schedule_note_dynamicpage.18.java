package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;

import app.dialog.LocationCallback2;
import app.filecopy.ScopedMediaProvider;
import app.attach.AttachImageHost;
import app.attach.ImageHostDelegate;
import app.attach.RelateImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {
    public static final String TAG;

    private Context mContext;

    // Intent Data
    private Intent intent;
    private Bundle bundle;

    // Function Help
    private AppAsyncTask appAsyncTask;
    private AppMain appMain;
    private AlertDialogHelper alertDialogHelper;
    private ProgressDialogHelper rateDialog;

    // Data Source
    private ItemJobForm itemJobForm;//目前表單
    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();

    //Handler
    private Handler mainHandler;
    private ExecutorService service;

    private ArrayList<String> lstDelFile = new ArrayList<String>();	//要刪除的檔案清單

    //上傳動態ListView附件的物件
    private Dialog dialog;
    private TextView tvOriginal_g;

    private Thread mThread_AttachFile;
    private ItemFormAttach gItemFormAttach = null;

    private ImageFileUtility imageFileUtility;
    private ImageFileUtility imageFileUtility_formfix;

    private WebView webViewImage;
    private boolean isImageShow = false;

    private static String PHOTO_DIR;

    private HashMap<String, String> mapAttrWMSrc = new HashMap<>(); // WaterMark Src
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;        // 水印資料

    private boolean isFromCamera = true;
    private boolean isGetInfoByEXIF = false;
    private boolean noLocationPermisson = false;
    private boolean isHasLocation = false;

    private MDSLocationService mdsLocationService;
    private ItemPlace myItemPlace;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
    private boolean isBaiduMap = false;
    private boolean isHasGooglePlayService = false;
    private boolean isLaunchCamera = false;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;

    private String sGetPhotoItemPath = null;
    private boolean isSaveInstance = false;//是否存在保存表單
    private boolean isSysRecovery = false;//系統回復目前表單資訊
    private Thread thead_GetPhotoItem;
    ActivityResultLauncher<Intent> mGetResult;

    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();
    private RelateImageLoader imageAttachRunner;
    private String gsImageFilePath = "";
    private int iErrCount = 0;

    private int iRequestCode;
    private int iResultCode;
    private Intent intentResult;

    //動態ExpandableListView資料來源
    private DynamicDataObject dynamicDataObject;
    // 離線DB版本重新登入呼叫Api
    private boolean isReLoginCall = false;
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

    protected void doTakePhoto() {
        isGetInfoByEXIF = false;
        isFromCamera = true;

        // The camera watermark is kept only when its attribute is "Y", in any case. Any other
        // value drops the watermark data for this and later photos, because it is not restored
        // here. With no attribute, the current watermark setting is left as it is.
        if(mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            String WaterMark = mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode());
            assert WaterMark != null;
            if(!WaterMark.equalsIgnoreCase("Y"))
                infoItemAppWaterMarkData = null;
        }

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                List<String> permissionsList = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.CAMERA);
                }

                // Up to Android 9, the image goes to a public album directory and needs the write
                // permission. From Android 10, a MediaStore URI is used and the permission is not
                // requested.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if(!isGetInfoByEXIF) {
                    boolean GPSPermission = false;
                    boolean GPSCoarsePermission = false;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        GPSPermission = true;
                    }

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        GPSCoarsePermission = true;
                    }

                    // Location permissions are requested only when the form uses location and the
                    // user has not already turned location down. Once noLocationPermisson is set,
                    // the photo is taken without being asked again.
                    if (isHasLocation && (!GPSPermission) && !noLocationPermisson) {
                        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    if (isHasLocation && (!GPSCoarsePermission) && !noLocationPermisson) {
                        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }

                // Any missing permission ends this call. 3023 is also the request code
                // onActivityResult treats as a camera result, so the permission result and the
                // photo result share one code.
                if (!permissionsList.isEmpty()) {
                    ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 3023);
                    return;
                }

                // Gen File Path
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider mScopedMediaProvider = new ScopedMediaProvider(this);
                    sGetPhotoItemPath = mScopedMediaProvider.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true).toString();
                }
                else {
                    File albumDir = FileUtility.getAlbumDir(schedule_note_dynamicpage.PHOTO_DIR);

                    // A missing album directory is reported like a camera failure, through the
                    // same toast as ActivityNotFoundException.
                    if (albumDir == null) {
                        throw new IOException(schedule_note_dynamicpage.PHOTO_DIR + " Path fail!");
                    }

                    sGetPhotoItemPath = (new File(albumDir, getPhotoFileName())).getAbsolutePath();
                }

                // when has location then set the bundle param before launchCamera(after location success)
                if (!isHasLocation || isGetInfoByEXIF) {
                    launchCamera(sGetPhotoItemPath,isHasLocation);
                }
            } catch (ActivityNotFoundException | IOException e) {
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), 80);
            }

            // fetch location
            if(isHasLocation && !isGetInfoByEXIF)
            {
                // The location service is created lazily on the first photo that needs a location.
                // Baidu-map mode uses OsmLocationService, otherwise the fused provider, which
                // needs Google Play services. Without them the photo flow stops after a message.
                if(mdsLocationService == null)
                {
                    if(isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this,GPSInfoTypeTypeBD,schedule_note_dynamicpage.this,true);
                    }
                    else
                    {
                        if(isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this,GPSInfoTypeTypeGoogle,schedule_note_dynamicpage.this,true);
                        }
                        else {
                            showGooglePlayMissingMessage(mContext,true);
                            return;
                        }
                    }

                    mdsLocationService.init();
                }

                if(mdsLocationService.isLocationEnabled())
                {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    // 如果基地台及GPS皆無法定位，則進入詢問流程。若無location permission直接跳拍照不詢問是否地址
                    if (myItemPlace != null || noLocationPermisson) {
                        bundleLocationLaunchCamera();
                    } else {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    }

                    // Updates are started only when a photo is actually requested, not in
                    // onResume, and they are not restarted while already running.
                    if(!mdsLocationService.isRequestingUpdates())
                    {
                        // 真要call的時候再去代，非onResume就觸發
                        mdsLocationService.startLocationUpdates();
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(schedule_note_dynamicpage.this).setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {    // 中斷
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            mdsLocationService.stopLocationUpdates();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {    // 繼續
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The GPS-disabled placeholder text stands in for the address
                                    // so the photo can still carry a location line.
                                    String address = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                    bundleLocationLaunchCamera(address);
                                    return;
                                }
                            })
                                    .setCancelable(false).show();
                        }
                    });
                }
            }
        } else {
            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
                    getResources().getString(R.string.schedule_note_photo_err_without_sd));
        }
    }

    @Override
    protected void onActivityResult(int iRequestCode, int iResultCode, Intent intentResult) {
        // Every result clears the launch flag first, including codes this switch ignores, so a new
        // capture can start.
        alreadyLaunchCamera = false;

        switch (iResultCode) {
            case Activity.RESULT_OK:
                // Codes 3023 and 3021 come from photo capture and 7002 from file picking. A result
                // of RESULT_OK with any other request code is ignored.
                if (iRequestCode == 3023 || iRequestCode == 3021) {
                    runGetPhotoItem(iRequestCode, intentResult);
                } else if (iRequestCode == 7002) {
                    runGetFileItem(intentResult);
                }
                break;
            case 100:
            case 106:
            case 110:
            case 112:
            case 451: {
                // While the form is being restored by the system, results 100/106/110/112/451 are
                // only stored in fields, so they can be applied once restoration allows; otherwise
                // they are applied at once.
                if(isSysRecovery) {
                    this.iRequestCode = iRequestCode;
                    this.iResultCode = iResultCode;
                    this.intentResult = intentResult;
                } else {
                    setResultData(iRequestCode,iResultCode,intentResult);
                }
                break;
            }
            case 131: {
                finish();
                break;
            }
            case 996: {
                boolean isUserChange = false;

                // A missing extra or a null intent counts as no user change and falls through to
                // the retry path.
                if(intentResult != null && intentResult.hasExtra("BUNDLE_IS_USER_CHANGE"))
                    isUserChange = intentResult.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);

                if (isUserChange) {
                    Intent  returnIntent = new Intent();
                    Bundle bu = new Bundle();
                    bu.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    returnIntent.putExtras(bu);
                    setResult(996, returnIntent);

                    // The counter is released only when countUtilities exists, so a result
                    // arriving before the dynamic data has set it up does not fail here.
                    if(dynamicDataObject.countUtilities != null)
                        dynamicDataObject.releaseCounter();

                    clearCacheFormData();
                    finish();
                } else {
                    // Branches on the enum's declaration order, not its names: ordinal 2 reloads
                    // by reply ID and ordinal 0 reruns initData, both as a re-login call.
                    // Reordering NowApiJobStatus silently changes which API is retried.
                    switch (nowApiJobStatus.ordinal()) {
                        case 2:
                            isReLoginCall = true;
                            getFormDataByReplyID();
                            break;
                        case 0:
                            isReLoginCall = true;
                            initData();
                            break;
                        default:
                            closeLoading();
                            break;
                    }
                }
                break;
            }
        }

        super.onActivityResult(iRequestCode, iResultCode, intentResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMain = (AppMain) this.getApplicationContext();

        setContentView(R.layout.schedule_note_dynamicpage);
        mContext = this;

        initHeadBar(objectClickListener, R.string.schedule_Detail_form_title, true, true);
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new ProgressDialogHelper(this);

        // Cached form data is restored before initItem/initData run, so they see the recovered
        // state.
        if(savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        //有無電子地圖功能
        if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1) {
            isBaiduMap = true;
        }

        if(!isBaiduMap) {
            if (appMain.systemSettings.isGooglePlayServiceAvailable(mContext)) {
                isHasGooglePlayService = true;
            }
        }
        intent = getIntent();
        bundle = getIntent().getExtras();

        mainHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        service = Executors.newFixedThreadPool(3);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExtendDataPermission");
        filter.addAction("JobDataRefresh");
        // Android 13 (API 33) and later require an explicit export flag for runtime receivers. The
        // receiver is kept non-exported, so only broadcasts from inside the app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReflushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, filter);
        }

        // The loading indicator is shown before initData. initData is posted back to the UI thread
        // through a helper thread, so it runs after onCreate returns and the layout is set up.
        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);

        initItem();

        // Needs dynamicDataObject, so it must come after initItem.
        imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(this), service, dynamicDataObject);

        setView();
        setListener();

        new Thread() {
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
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+"-onDestroy", "onDestroy");
        // Marks the dynamic data as cancelled first, so background work checking the flag stops
        // before the services it uses are torn down.
        dynamicDataObject.cancelled = true;

        if(mdsLocationService != null)
            mdsLocationService.stopLocationUpdates();

        // Cached data is kept when the form state was saved for later recovery, and cleared
        // otherwise.
        if(!isSaveInstance)
            clearSystemReleaseCache();

        unregisterReceiver(mReflushReceiver);
        stopThread(mThread_AttachFile);

        if(rateDialog != null)
            rateDialog.closeAllRateDialog();

        // shutdownNow interrupts running image tasks. Clearing the handler stops posts to a
        // destroyed activity.
        if(service != null)
        {
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }

        if(thead_GetPhotoItem != null && thead_GetPhotoItem.isAlive()) {
            thead_GetPhotoItem.interrupt();
        }

        setActionActivityOfflineDBObjectListener(null);

        appAsyncTask.setRelease();
        super.onDestroy();
    }

    public Context getUiContext() {
        return this;
    }

    @Override
    protected boolean handleBackPressed() {
        // Back follows the same path as the header's left button, including any confirmation it
        // shows.
        rlLeft.performClick();
        return true;
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return this.alertDialogHelper;
    }

    @Override
    public IAttachFormInfo getAttachFormInfo() {
        return this.itemJobForm;
    }

    @Override
    public List<ItemFormAttach> getAttachList() {
        return this.lstFormAttach;
    }

    @Override
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        return this.mapTableAttach;
    }

    @Override
    public Context getAppContext() {
        return this.getApplicationContext();
    }

    @Override
    public AppMain getAppMain() {
        return (AppMain) getApplicationContext();
    }

    @Override
    public List<ItemLoadImage> getLstItemLoadImage() {
        return lstItemLoadImage;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
    }

    @Override
    public ImageFileUtility getImageFileUtilityFormFix() {
        return imageFileUtility_formfix;
    }

    @Override
    public WebView getWebViewImage() {
        return webViewImage;
    }

    @Override
    public boolean isImageShow() {
        return isImageShow;
    }

    @Override
    public int getImageErrorCount() {
        return iErrCount;
    }

    @Override
    public int getImageErrorCountMax() {
        // Image loading gives up after 10 errors. iErrCount is never reset here, so the limit
        // holds for the life of this activity.
        return 10;
    }

    @Override
    public void increaseImageErrorCount() {
        iErrCount++;
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public TextView getTvOriginalG() {
        return tvOriginal_g;
    }

    @Override
    public List<String> getLstDelFile() {
        return this.lstDelFile;
    }

    public ItemFormAttach getGItemFormAttach(){
        return this.gItemFormAttach;
    }

    @Override
    public void hideSoftInputWindowRunner(Context context, View mView) {
        hideSoftInputWindow(mContext, mView);
    }

    @Override
    public String getGsImageFilePath() {
        return gsImageFilePath;
    }

    @Override
    public void getImageRunner(String strUrlImage, String strFilePathName, String strIndex) {
        getImage(strUrlImage, strFilePathName, strIndex);
    }

    protected void doTakeVideo(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
        try {
            Intent VideoCapture1 = new android.content.Intent();
            // The video activity is started with CLEAR_TOP and its result comes back through
            // mGetResult, not onActivityResult. mGetResult must already be registered before this
            // is called.
            VideoCapture1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            VideoCapture1.setClass(mContext, VideoCapture.class);
            mGetResult.launch(VideoCapture1);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException="+e.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), 80);

        }
    }

}
