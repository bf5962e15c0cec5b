package com.zallalio.servicejdc.app.report;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.traceData;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import app.filecopy.ScopedMediaProvider;

public class ReportFormModify extends AppBaseActivity implements ActivityResultListener, AttachmentListener {
    public final static String TAG = ReportFormModify.class.getSimpleName();
    private static String PHOTO_DIR;

    private Bundle bundle;
    private Context mContext;
    private Intent intent;
    private Dialog dialog;

    private AlertDialogHelper alertDialogHelper;
    private DynamicDataObject dynamicDataObject;
    private ItemFormData itemFormData;

    private Handler mainHandler;
    private boolean noLocationPermisson = false;
    private boolean isHasLocation = false;
    private boolean isBaiduMap = false;
    private boolean isHasGooglePlayService = false;
    private boolean isLaunchCamera = false;

    private ImageFileUtility imageFileUtility;
    private int iErrCount = 0;

    private boolean isSysRecovery = false;
    private int iRequestCode ;
    private int iResultCode;
    private Intent intentResult;
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public WebView getWebViewImage() {
        return webViewImage;
    }

    public Context getUiContext(){
        return ReportFormModify.this;
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace itemPlace) {
        traceData(TraceType.verbose, TAG + " Test", "callbackgetLocationInfo()");
        traceData(TraceType.verbose, TAG + " Test", "locatInfo lat:" + itemPlace.getLat());
        traceData(TraceType.verbose, TAG + " Test", "locatInfo lng:" + itemPlace.getLng());
        traceData(TraceType.verbose, TAG + " Test", "locatInfo address:" + itemPlace.getAddress());
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        traceData(TraceType.verbose, TAG + " Test", "callbackgetLocationFail() errorMessage:" + errorMessage);
        closeLoading();
        mdsLocationService.stopLocationUpdates();
        // The failure text is used and the camera launched only when location is enabled;
        // otherwise nothing is launched here, because the disabled case goes through the GPS
        // dialog in doTakePhoto.
        if (mdsLocationService.isLocationEnabled()) {
            String errorStr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);
            this.bundleLocationLaunchCamera(errorStr);
        }

    }
    @Override
    public ImageFileUtility getImageFileUtilityFormFix(){
        return imageFileUtility;
    }

    @Override
    public void getImageRunner(String strUrlImage, String strFilePathName, String strIndex) {
        getImage(strUrlImage, strFilePathName, strIndex);
    }



    private ItemFormAttach gItemFormAttach = null;

    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
    // 已刪除檔案的Id
    private ArrayList<String> lstDelFile = new ArrayList<>();
    private WebView webViewImage;
    // 控制圖片是否顯示
    private boolean isImageShow = false;
    private TextView tvOriginal_g;

    private HashMap<String, String> mapAttrWMSrc = new HashMap<>();
    private boolean isFromCamera = true;
    private boolean isGetInfoByEXIF = false;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;


    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    private MDSLocationService mdsLocationService;
    private ItemPlace myItemPlace;

    // 拍完照後 照片本機路徑檔名
    private String sGetPhotoItemPath = null;
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();


    private String gsImageFilePath = "";


    @Override
    public String getGsImageFilePath() {
        return gsImageFilePath;
    }

    @Override
    public int getImageErrorCountMax() {
        // At most 10 image load errors are allowed; the caller compares this count against
        // getImageErrorCount.
        return 10;
    }

    @Override
    public void increaseImageErrorCount() {
        iErrCount = iErrCount + 1;
    }

    @Override
    public int getImageErrorCount() {
        return iErrCount;
    }



    public ItemFormAttach getGItemFormAttach() {
        return gItemFormAttach;
    }

    @Override
    public List<ItemFormAttach> getAttachList() {
        return lstFormAttach;
    }

    @Override
    public TextView getTvOriginalG() {
        return tvOriginal_g;
    }

    @Override
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        return mapTableAttach;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return alertDialogHelper;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public AppMain getAppMain() {
        return (AppMain) getApplicationContext();
    }

    @Override
    public IAttachFormInfo getAttachFormInfo() {
        return itemFormData;
    }

    @Override
    public List<String> getLstDelFile() {
        return lstDelFile;
    }

    @Override
    public List<ItemLoadImage> getLstItemLoadImage() {
        return lstItemLoadImage;
    }

    @Override
    protected boolean handleBackPressed() {
        // Back is sent to the left header button so that it takes the same path as a tap, and true
        // marks the event as handled.
        rlLeft.performClick();
        return true;
    }

    @Override
    public void hideSoftInputWindowRunner(Context context, View view) {
        hideSoftInputWindow(mContext, view);
    }

    @Override
    public boolean isImageShow() {
        return isImageShow;
    }

    protected void doTakePhoto() {
        traceData(TraceType.verbose, TAG + ".doTakePhoto", "Start");
        isGetInfoByEXIF = false;
        isFromCamera = true;
        // A watermark_camera attribute set to anything other than "Y" (case-insensitive) drops the
        // watermark data for this capture; when the attribute is absent, the watermark is kept.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            if (!mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                List<String> lstPermisson = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    lstPermisson.add(Manifest.permission.CAMERA);
                }
                // WRITE_EXTERNAL_STORAGE is requested only up to API 28 (Android 9); from API 29
                // the photo target is a MediaStore Uri, which needs no storage permission.
                if (Build.VERSION.SDK_INT <= 28) {
                    if (ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        lstPermisson.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

                // isGetInfoByEXIF was set to false just above, so this block always runs in
                // doTakePhoto; location permissions are asked for only when the form uses location
                // and the user has not already refused.
                if (!isGetInfoByEXIF) {
                    boolean isHasFin = ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean isHasCor = ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (isHasLocation && !isHasFin && !noLocationPermisson) {
                        lstPermisson.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (isHasLocation && !isHasCor && !noLocationPermisson) {
                        lstPermisson.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }

                // Any missing permission stops the capture here with request code 3023; the photo
                // flow has to be started again once the permission result comes back.
                if (!lstPermisson.isEmpty()) {
                    ActivityCompat.requestPermissions(ReportFormModify.this, lstPermisson.toArray(new String[lstPermisson.size()]), 3023);
                    return;
                }

                // From Android 10 (Q) the photo target is a MediaStore Uri string, and before that
                // an absolute file path under PHOTO_DIR, so sGetPhotoItemPath holds one of two
                // formats depending on the API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider scopedMediaProvider = new ScopedMediaProvider(this);
                    // 指定 Media Store url 入參並指定需建立路徑
                    Uri uri = scopedMediaProvider.getOrCreateMediaUri(
                            MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                    sGetPhotoItemPath = uri.toString();
                } else {
                    File albumF = FileUtility.getAlbumDir(PHOTO_DIR);
                    // A null album directory is turned into an IOException so that it reaches the
                    // same camera-failure toast as a missing camera activity.
                    if (albumF == null) {
                        throw new IOException(PHOTO_DIR + " Path fail!");
                    } else {
                        File photoFile = new File(albumF, getPhotoFileName());
                        sGetPhotoItemPath = photoFile.getAbsolutePath();
                    }
                }
                // The camera is launched at once only when no location is needed; otherwise it is
                // launched later through bundleLocationLaunchCamera, after a fix, a failure or the
                // user's choice in the GPS dialog.
                if (!isHasLocation || isGetInfoByEXIF) {
                    this.launchCamera(sGetPhotoItemPath, isHasLocation);
                }
            } catch (ActivityNotFoundException | IOException e1) {
                this.showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);

            }
            // This block runs even after the catch above has shown the camera-failure toast, so
            // location work can still start for a capture that failed.
            if (isHasLocation && !isGetInfoByEXIF) {
                // The location service is created once and reused by later captures; the Baidu
                // setting picks the Osm service, otherwise the Fused service is used only when
                // Google Play services are present.
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else {
                        if(isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                        }else{
                            showGooglePlayMissingMessage(mContext, true);
                        }
                    }
                    // When neither a Baidu setting nor Google Play services is present,
                    // mdsLocationService stays null after the message, and this call depends on it
                    // being set.
                    mdsLocationService.startLocation();
                }

                if (mdsLocationService.isLocationEnabled()) {
                    traceData(TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    // With no position yet, the camera waits behind a loading dialog and
                    // isLaunchCamera is cleared; a later location callback decides the launch.
                    // With a known place, or when permission was refused, it launches at once.
                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else {
                        this.bundleLocationLaunchCamera();
                    }
                    // Updates are resumed if they were stopped, for example after an earlier
                    // failure callback called stopLocationUpdates.
                    if (!mdsLocationService.isLocationUpdating()) {
                        mdsLocationService.resumeUpdates();
                    }
                } else {
                    // With location turned off, the user chooses between stopping updates and
                    // continuing with the GPSDisabled replacement text in the watermark. The
                    // dialog cannot be cancelled, so one of the two paths is always taken.
                    ReportFormModify.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(ReportFormModify.this)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mdsLocationService.stopLocationUpdates();
                                        }
                                    })
                                    .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String errorStr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                            bundleLocationLaunchCamera(errorStr);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            }
        } else {
            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
                    getResources().getString(R.string.schedule_note_photo_err_without_sd));
        }
    }

    protected void doPickPhotoFromGallery() {
        traceData(TraceType.verbose, TAG + ".doPickPhotoFromGallery", "Start");
        // isGetInfoByEXIF is true here, so the permission and location blocks below are skipped
        // and launchGallery is always the path taken; gallery photos are expected to carry their
        // location in EXIF.
        isGetInfoByEXIF = true;
        isFromCamera = false;
        // Same rule as for the camera: a watermark_album attribute other than "Y" drops the
        // watermark data for gallery picks.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            if (!mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }
        List<String> lstPermisson = new ArrayList<>();

        if (!isGetInfoByEXIF) {
            boolean isHasFin = ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isHasCor = ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (isHasLocation && !isHasFin && !noLocationPermisson) {
                lstPermisson.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (isHasLocation && !isHasCor && !noLocationPermisson) {
                lstPermisson.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        if (!lstPermisson.isEmpty()) {
            // 3021 is the gallery request code, and onActivityResult routes it together with 3023
            // to runGetPhotoItem.
            ActivityCompat.requestPermissions(ReportFormModify.this, lstPermisson.toArray(new String[lstPermisson.size()]), 3021);
            return;
        }

        if (isHasLocation && !isGetInfoByEXIF) {
            if (mdsLocationService == null) {
                if (isBaiduMap) {
                    mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                } else {
                    if(isHasGooglePlayService) {
                        mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                    }else{
                        showGooglePlayMissingMessage(mContext, true);
                    }
                }
                mdsLocationService.startLocation();
            }
            if (mdsLocationService.isLocationEnabled()) {
                traceData(TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                if (myItemPlace == null && !noLocationPermisson) {
                    isLaunchCamera = false;
                    showLocationLoadingDialog();
                } else {
                    this.bundleLocationLaunchCamera();
                }
                if (!mdsLocationService.isLocationUpdating()) {
                    mdsLocationService.resumeUpdates();
                }
            } else {
                ReportFormModify.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This dialog is built on mContext, while the camera version uses the
                        // activity itself.
                        new AlertDialog.Builder(ReportFormModify.this.mContext)
                                .setTitle(R.string.dlg_ConfirmTitle)
                                .setMessage(R.string.watermark_please_turn_on_gps)
                                .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mdsLocationService.stopLocationUpdates();
                                    }
                                })
                                .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String errorStr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                        bundleLocationLaunchCamera(errorStr);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                });
            }
        } else {
            this.launchGallery();
        }
    }

    protected void doTakeVideo() {
        traceData(TraceType.verbose, TAG, "doTakeVideo Start");
        try {
            Intent intent = new Intent();
            // CLEAR_TOP stops a second VideoCapture instance from being stacked if one is already
            // running.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mContext, VideoCapture.class);
            mGetResult.launch(intent);
        } catch (ActivityNotFoundException e1) {
            traceData(TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException=" + e1.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
        }
    }


    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it. The <var>resultCode</var> will be
     * {@link Activity#RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p/>
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        traceData(TraceType.verbose, TAG, "onActivityResult");
        // The camera-launched guard is reset on every result, including a cancel, so the next
        // capture attempt is not blocked.
        alreadyLaunchCamera = false;
        switch (resultCode) {
            case RESULT_OK:
                traceData(TraceType.verbose, TAG, "onActivityResult.requestCode=" + Integer.toString(requestCode));
                // Request codes 3023 (camera) and 3021 (gallery) share the photo handler; 7002 is
                // a file picked from local storage. Any other code with RESULT_OK is ignored.
                switch (requestCode) {
                    case 3023:
                    case 3021:
                        runGetPhotoItem(requestCode, data);
                        break;
                    case 7002://附檔-從本機中選取檔案回覆
                        runGetFileItem(data);
                        break;

                }
                break;
            case 100:
            case 106:
                // During system recovery the result is stored and applied later rather than right
                // away, so that it is not applied before the activity is restored.
                if (isSysRecovery) {
                    iRequestCode = requestCode;
                    iResultCode = resultCode;
                    intentResult = data;
                } else {
                    setResultData(requestCode, resultCode, data);
                }
                break;
            // 108 means the form was sent; it is passed on to the caller and this screen closes.
            case 108:
                traceData(TraceType.verbose, TAG, "ACT_FORM_SEND.finish");
                setResult(108);
                finish();
                break;
            case 110:
                if (isSysRecovery) {
                    iRequestCode = requestCode;
                    iResultCode = resultCode;
                    intentResult = data;
                } else {
                    setResultData(requestCode, resultCode, data);
                }
                break;
            // 996 follows a login. A user change sends the flag up to the caller, releases the
            // counter if one exists and closes; otherwise data is reloaded only when the API job
            // status has ordinal 2, and just the loading dialog is closed when it has any other
            // ordinal.
            case 996:
                boolean isUserChange = false;
                if (data != null) {
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                }
                if (isUserChange) {
                    Intent resultData = new Intent();
                    Bundle bundleResult = new Bundle();
                    bundleResult.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    resultData.putExtras(bundleResult);
                    setResult(996, resultData);
                    if (dynamicDataObject.countUtilities != null) {
                        dynamicDataObject.releaseCounter();
                    }
                    traceData(TraceType.verbose, TAG, "ACT_LOGIN_SUCC.finish");
                    finish();
                } else {
                    if (this.nowApiJobStatus.ordinal() != 2) {
                        closeLoading();
                    } else {
                        this.initData();
                    }
                }
                break;
        }

        // The base class is called for every result code, including the ones that called finish
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
