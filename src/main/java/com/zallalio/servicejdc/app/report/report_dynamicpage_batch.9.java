package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class report_dynamicpage_batch extends AppBaseActivity
        implements ActivityResultListener,
        AttachmentListener {
    public static final String TAG;
    private static String PHOTO_DIR;
    private AlertDialogHelper alertDialogHelper;
    private Dialog dialog;
    private DynamicDataObject dynamicDataObject;
    private EditText edtFilter_colume;
    private EditText edtFilter_search;
    private ImageFileUtility imageFileUtility;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private Intent intent;
    private Context mContext;
    private EditText mEditText;
    private Handler mainHandler;
    private MDSLocationService mdsLocationService;
    private ItemPlace myItemPlace;
    private String strJobSN;
    private TextView tvOriginal_g;
    private WebView webViewImage;
    private ItemFormAttach gItemFormAttach;
    private Map<String, List<ItemFormAttach>> mapTableAttach;
    private List<ItemFormAttach> lstFormAttach;
    private ArrayList<String> lstDelFile;
    private boolean isImageShow;
    private HashMap<String, String> mapAttrWMSrc;
    private boolean isFromCamera;
    private boolean isGetInfoByEXIF;
    private boolean noLocationPermisson;
    private boolean isHasLocation;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle;
    private boolean isBaiduMap;
    private boolean isHasGooglePlayService;
    private boolean isLaunchCamera;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD;
    private String sGetPhotoItemPath;
    private List<ItemLoadImage> lstItemLoadImage;
    private String gsImageFilePath;
    private int iErrCount;
    private ItemFormData mItemFormData;
    private ItemJobForm mItemJobForm;
    ActivityResultLauncher<Intent> mGetResult;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning result clears the flag, whichever request produced it.
        alreadyLaunchCamera = false;

        switch (resultCode) {
            case RESULT_OK: {
                // These request codes match the ones passed to requestPermissions for camera
                // (3023) and gallery (3021).
                if (requestCode == 3023 || requestCode == 3021) {
                    runGetPhotoItem(requestCode, data);
                } else if (requestCode == 7002) {
                    runGetFileItem(data);
                }
                break;
            }
            case 110: {
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String sQrCodeResult = data.getStringExtra("BUNDLE_QRCODE");

                    // A null mEditText means the scan was started from the filter bar. The result
                    // then goes into the search box and the filter runs again at once.
                    if (mEditText == null) {
                        edtFilter_search.setText(sQrCodeResult);
                        getFilter(edtFilter_colume.getText().toString(),
                                edtFilter_search.getText().toString());
                    } else {
                        ItemDynamicItems.ItemType itemType =
                                (ItemDynamicItems.ItemType) mEditText.getTag(R.id.tag_Field_type);

                        if (itemType != null) {
                            switch (itemType) {
                                case SingleText:
                                case MutliText:
                                    dynamicDataObject.fillEditTextFromBarCode(mEditText, sQrCodeResult);
                                    break;
                                case RadioBox:
                                    // For RadioBox fields, the scanned value is stored on the tag
                                    // first. The click handler then reads it when performClick
                                    // fires.
                                    mEditText.setTag(R.id.tag_qrcode_data, sQrCodeResult);
                                    mEditText.performClick();
                                    break;
                            }
                        }
                    }
                }

                // This is reset after every scan so a later result cannot land in a stale field.
                mEditText = null;
                break;
            }
            case 100: {
                boolean isTimeErr = false;
                ItemMap myViewValue = null;
                if (data.hasExtra("BUNDLE_LOCATION")) {
                    myViewValue = ItemMap.convStringToItem(
                            data.getStringExtra("BUNDLE_LOCATION")
                    );

                    // Only sources marked "S" get the time zone shift. Other sources keep the time
                    // exactly as it was returned.
                    if (myViewValue.getTSource().equals("S")) {
                        Calendar mTimezone = DateTimeUtility.parseDateTime(myViewValue.getTime(), "yyyy-MM-dd HH:mm:ss");

                        String TZRaw = myViewValue.getAppTimeZone().replace("UTC", "");
                        // The app time zone string loses its "UTC" prefix and has 8 subtracted, so
                        // a server time read as UTC+8 is moved to the app zone. For example,
                        // "UTC+9" becomes 9 - 8 = 1 hour, which adds 3,600,000 ms.
                        double dTimeZone = Double.parseDouble(TZRaw) - 8;
                        // 3.6E06 is the number of milliseconds in one hour. Fractional zones such
                        // as +5.5 work because the offset is kept as a double until this cast.
                        long lTMLE = (long) (dTimeZone * 3.6E06);
                        long mTMLE = mTimezone.getTime().getTime() + lTMLE;
                        Date mDate = new Date(mTMLE);

                        String sFullTime = DateTimeUtility.formatDateTime(mDate, "yyyy-MM-dd HH:mm:ss");

                        myViewValue.setTime(sFullTime);
                    }

                    ItemPermission.PermissionKey key =
                            ItemPermission.PermissionKey.form_chk_punch_time;

                    if (isUserPermissionEnable(key)) {
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String sInMapTime =
                                    data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = myViewValue.getTime();

                            // If the permission value cannot be parsed, the app default window
                            // applies.
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(key),
                                    AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "iTime: " + iTime);
                            // A value of zero or less turns the punch-time window check off
                            // completely.
                            if (iTime > 0) {
                                String sInMapTimeAddSet = DateTimeUtility.addMinutesToTime(sInMapTime, iTime);

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                        "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                        "sendData.sPunchTime=" + sPunchTime);

                                // A plain string comparison orders the times correctly only
                                // because both values use the fixed-width "yyyy-MM-dd HH:mm:ss"
                                // pattern. A punch time later than the map time plus the allowed
                                // minutes is rejected.
                                if (sPunchTime.compareTo(sInMapTimeAddSet) > 0)
                                    isTimeErr = true;
                            }
                        }
                    }
                }

                // When isTimeErr is set, the location is not written into the field at all.
                if (isTimeErr) {
                    showCheckinTimeInvalid(
                            getResources().getString(R.string.dlg_WarnTitle),
                            getResources().getString(R.string.report_punch_time_invalid_msg)
                    );
                } else {
                    if (myViewValue != null) {
                        String sReturnString = myViewValue.getReturnString();

                        if (mEditText != null) {
                            mEditText.setText(sReturnString);
                            mEditText.setTag(R.id.tag_Locate, myViewValue);
                        }
                    }
                    // The target field is cleared only on success. After a time error it stays
                    // set, so a retry still fills the same field.
                    mEditText = null;
                }
                break;
            }
        }
        // The superclass still receives every result after the local handling is done.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void doTakePhoto() {
        isGetInfoByEXIF = false;
        isFromCamera = true;
        // 若用APP來加浮水印, 則判斷相機要不要加浮水印
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            String sWatermark_camera = mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode());
            // If the key is present but mapped to null, this throws instead of being treated as
            // "not Y".
            Objects.requireNonNull(sWatermark_camera);
            // Any value other than "Y" (case-insensitive) drops the watermark data, so this
            // capture is taken without an app watermark.
            if (!sWatermark_camera.equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }

        String sStatus = Environment.getExternalStorageState();
        if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
            try {
                final List<String> neededPermissions = new ArrayList<>();

                if (ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    neededPermissions.add(Manifest.permission.CAMERA);
                }

                // Write access to external storage is requested only up to API 28. From API 29 the
                // photo target is a scoped media URI instead of a file path.
                if (Build.VERSION.SDK_INT <= 28) {
                    if (ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        neededPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

                if (!isGetInfoByEXIF) {
                    boolean isGPSGrand = ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean isNetWorkGrand = ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                    if (isHasLocation && !isGPSGrand && !noLocationPermisson)
                        neededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (isHasLocation && !isNetWorkGrand && !noLocationPermisson)
                        neededPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                if (!neededPermissions.isEmpty()) {
                    ActivityCompat.requestPermissions(this,
                            neededPermissions.toArray(new String[neededPermissions.size()]),
                            3023);
                    // The method stops here. The photo flow continues only after the permission
                    // result comes back with code 3023.
                    return;
                } else {
                    if (Build.VERSION.SDK_INT >= 29) {
                        ScopedMediaProvider mProviderUtil = new ScopedMediaProvider(this);

                        sGetPhotoItemPath = mProviderUtil.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH,
                                getPhotoFileName(), true).toString();
                    } else {
                        File mSD = FileUtility.getAlbumDir(PHOTO_DIR);

                        // A missing album directory is raised as an IOException, so the user sees
                        // the same camera-failure toast.
                        if (mSD == null)
                            throw new IOException(PHOTO_DIR + " Path fail!");

                        File mImageFile = new File(mSD, getPhotoFileName());

                        sGetPhotoItemPath = mImageFile.getAbsolutePath();
                    }

                    // When location is needed, the camera is not launched here. It starts later,
                    // once a coordinate or a location error is bundled in.
                    if (!isHasLocation || isGetInfoByEXIF) {
                        launchCamera(sGetPhotoItemPath, isHasLocation);
                    }
                }
            } catch (ActivityNotFoundException | IOException e) {
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail),
                        80);
            }

            // This location branch also runs after a caught camera or IO error, because it sits
            // outside the try block.
            if (isHasLocation && !isGetInfoByEXIF) {
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else if (isHasGooglePlayService) {
                        mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                    } else {
                        showGooglePlayMissingMessage(mContext, true);
                    }

                    // Location starts only the first time. Later captures reuse the existing
                    // service and its last fix.
                    mdsLocationService.startLocation();
                }

                if (mdsLocationService.isLocationEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                            "myItemPlace= " + myItemPlace);
                    // With no fix yet, a loading dialog waits and callbackgetCoordinate launches
                    // the camera. If a fix already exists, or location permission was declined,
                    // the camera is launched straight away.
                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;

                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }

                    // Updates are started only while no fix is ready yet, so that a waiting
                    // capture can finish.
                    if (!mdsLocationService.isLocationReady())
                        mdsLocationService.startLocationUpdates();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new AlertDialog.Builder(report_dynamicpage_batch.this)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Choosing Interrupt stops location and leaves the
                                                    // camera unlaunched.
                                                    mdsLocationService.stopLocation();
                                                }
                                            })
                                    .setPositiveButton(R.string.btnContinue_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    String sGPSDisabled = AppUtilityEnum.WaterMarkLocationErr
                                                            .valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name())
                                                            .getLocationReplaceStr(mContext);
                                                    // Choosing Continue launches the camera with the
                                                    // localized "GPS disabled" text in place of a
                                                    // location.
                                                    bundleLocationLaunchCamera(sGPSDisabled);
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

    protected void doTakeVideo() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
        try {
            Intent mIntent = new Intent();
            // CLEAR_TOP removes any activities above an existing VideoCapture instance, so only
            // one recorder is active.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            mIntent.setClass(mContext, VideoCapture.class);
            // The result comes back through mGetResult, not through onActivityResult.
            mGetResult.launch(mIntent);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    ".doTakeVideo." + "ActivityNotFoundException=" + e.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail),
                    80);
        }
    }

    @Override
    protected boolean handleBackPressed() {
        // The batch table cache is cleared before finishing, so that nothing from it survives once
        // the page closes.
        clearBatchTableCache();
        finish();
        // Returning true marks the back press as fully handled here.
        return true;
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public AppMain getAppMain() {
        return (AppMain) getApplicationContext();
    }

    @Override
    public List<ItemFormAttach> getAttachList() {
        return lstFormAttach;
    }

    @Override
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        return mapTableAttach;
    }

    @Override
    public IAttachFormInfo getAttachFormInfo() {
        // An empty job serial number selects the job form. Otherwise the form data serves as the
        // attachment form info.
        return isEmptyString(strJobSN) ? mItemJobForm : mItemFormData;
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return alertDialogHelper;
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    public Context getUiContext() {
        return this;
    }

    @Override
    public void hideSoftInputWindowRunner(Context context, View view) {
        // The passed context is ignored, and mContext is always used.
        hideSoftInputWindow(mContext, view);
    }

    @Override
    public void getImageRunner(String strUrlImage, String strFilePathName, String strIndex) {
        getImage(strUrlImage, strFilePathName, strIndex);
    }

    @Override
    public ImageFileUtility getImageFileUtilityFormFix() {
        return imageFileUtility;
    }

    public ItemFormAttach getGItemFormAttach() {
        return gItemFormAttach;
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
    public TextView getTvOriginalG() {
        return tvOriginal_g;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public String getGsImageFilePath() {
        return gsImageFilePath;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
    }

    @Override
    public int getImageErrorCount() {
        return iErrCount;
    }

    @Override
    public void increaseImageErrorCount() {
        // The count only grows within this class. Nothing shown here resets it.
        iErrCount = iErrCount + 1;
    }

    @Override
    public int getImageErrorCountMax() {
        // The image error count is compared against this fixed cap of 10.
        return 10;
    }

    @Override
    public List<ItemLoadImage> getLstItemLoadImage() {
        return lstItemLoadImage;
    }

    @Override
    public List<String> getLstDelFile() {
        return lstDelFile;
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "callbackgetLocationFail() errorMessage:" + errorMessage);
        closeLoading();
        // Location is stopped before any relaunch, so no further callbacks arrive for this
        // capture.
        mdsLocationService.stopLocation();
        // While location is off, a failure does not launch the camera from here.
        if (!mdsLocationService.isLocationEnabled())
            return;

        String findReturnFail = AppUtilityEnum.WaterMarkLocationErr
                .valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name())
                .getLocationReplaceStr(mContext);
        // When a fix fails, the camera still opens, with the localized "location failed" text used
        // as the location.
        bundleLocationLaunchCamera(findReturnFail);
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace myItemPlace) {
    }

    @Override
    public void callbackgetCoordinate(ItemPlace myItemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "callbackgetCoordinate()");
        // The newest coordinate is always stored, even when it does not trigger a launch.
        this.myItemPlace = myItemPlace;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "myItemPlace=(4)");

        // The isLaunchCamera flag makes only the first coordinate after a request launch the
        // camera. Later updates only refresh myItemPlace.
        if (!isLaunchCamera) {
            isLaunchCamera = true;

            // The timeout is set to 20 * 1000 = 20,000 ms for the following location requests.
            mdsLocationService.setLocationTimeout(20 * 1000L);
            bundleLocationLaunchCamera();
        }
    }

    protected void doPickPhotoFromGallery() {
        // Gallery picks take their location from EXIF. That makes the location and permission
        // branches below inactive here, so the flow goes straight to launchGallery.
        isGetInfoByEXIF = true;
        isFromCamera = false;
        // 若用APP來加浮水印, 則判斷相簿要不要加浮水印
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            String sWatermark_album = mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode());
            Objects.requireNonNull(sWatermark_album);
            if (!sWatermark_album.equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }
        final List<String> neededPermissions = new ArrayList<>();

        if (!isGetInfoByEXIF) {
            boolean isGPSGrand = ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isNetWorkGrand = ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (isHasLocation && !isGPSGrand && !noLocationPermisson)
                neededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (isHasLocation && !isNetWorkGrand && !noLocationPermisson)
                neededPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!neededPermissions.isEmpty()) {
            // Request code 3021 routes the permission result back to the gallery flow.
            ActivityCompat.requestPermissions(this, neededPermissions.toArray(new String[neededPermissions.size()]), 3021);
        } else {
            if (isHasLocation && !isGetInfoByEXIF) {
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else if (isHasGooglePlayService) {
                        mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                    } else {
                        showGooglePlayMissingMessage(mContext, true);
                    }

                    mdsLocationService.startLocation();
                }

                if (mdsLocationService.isLocationEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;

                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }

                    if (!mdsLocationService.isLocationReady())
                        mdsLocationService.startLocationUpdates();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mdsLocationService.stopLocation();
                                                }
                                            })
                                    .setPositiveButton(R.string.btnContinue_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    String sGPSDisabled = AppUtilityEnum.WaterMarkLocationErr
                                                            .valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name())
                                                            .getLocationReplaceStr(mContext);
                                                    bundleLocationLaunchCamera(sGPSDisabled);
                                                }
                                            })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            } else {
                // This is reached when no live location is needed for the picked image.
                launchGallery();
            }
        }
    }

}
