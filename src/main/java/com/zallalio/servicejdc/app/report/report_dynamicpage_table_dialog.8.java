package com.zallalio.servicejdc.app.report;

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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import app.filecopy.ScopedMediaProvider;

/**
 * 動態表單報修表單-Table資料欄位
 */
public class report_dynamicpage_table_dialog extends AppBaseActivity
        implements ActivityResultListener,
        AttachmentListener {

    public static final String TAG = report_dynamicpage_table_dialog.class
            .getSimpleName();
    private Context mContext;
    private AlertDialogHelper alertDialogHelper;
    private ItemJobForm mItemJobForm;
    private Intent intent;
    private String strJobSN, strTable_SN, strAction;
    //Table新增修改用
    private int iRowindex;
    private Dialog dialog;
    private ImageButton ibExit;
    private TextView tvOriginal_g;
    private WebView webViewImage;
    private ItemFormAttach gItemFormAttach;
    private ImageFileUtility imageFileUtility;
    private int iErrCount;
    //分類檔案
    private List<ItemFormAttach> lstFormAttach;
    private Handler mainHandler;
    //照片元件
    private String sGetPhotoItemPath;
    private List<ItemLoadImage> lstItemLoadImage;
    //儲存圖片路徑
    private String gsImageFilePath;
    //目錄設定
    private static String PHOTO_DIR;
    //儲存[刪除檔案]與[新增檔案]
    private ArrayList<String> lstDelFile;
    private ArrayList<String> lstNewFile;
    //儲存原編輯狀態List（已顯示在畫面上的附件檔）
    private List<ItemAppFile> lstItemAppFile;
    private ArrayList<String> lstDelAppFile;
    private ArrayList<String> lstNewAppFile;
    //圖片顯示
    private boolean isImageShow;
    //照片浮水印
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle,
            GPSInfoTypeTypeBD;
    private MDSLocationService mdsLocationService;
    private boolean isLaunchCamera, isBaiduMap, isHasGooglePlayService;
    private ItemPlace myItemPlace;
    //取得圖片浮水印資料
    private HashMap<String, String>
            //AttributeSet標籤路徑/值，存入欄位值
            mapAttrWMSrc;
    private boolean isFromCamera, isGetInfoByEXIF,
            isHasLocation;
    //照片功能增加判斷使否有位置權限
    private boolean noLocationPermisson = false;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private ItemFormData mItemFormData;

    ActivityResultLauncher<Intent> mGetResult;

    //-----------------------------------------------------------------------------------------
    // Button event
    //-----------------------------------------------------------------------------------------
    //Table - 執行刪除資料
    private void submitDeleteTableRow() {
        // The "DEL" action tells the caller to drop row iRowindex of table strTable_SN. The result
        // is returned with code 112.
        strAction = "DEL";

        //Step.傳回[資料列號/Table SN語系編號/執行狀態]
        Bundle intentB = new Bundle();
        Intent myintent = new Intent();
        intentB.putInt("BUNDLE_ROW_INDEX",
                iRowindex);
        intentB.putString("BUNDLE_TABLE_SN",
                strTable_SN);
        intentB.putString("BUNDLE_ACTION",
                strAction);
        //Table資料 - 檔案與圖片 筆數/欄位
        //Step.1.(圖片)原始顯示檔案
        for (int i = 0; i < lstFormAttach.size(); i++) {
            if (!lstDelFile.contains(lstFormAttach.get(i).getAtt_path())) {
                lstDelFile.add(lstFormAttach.get(i).getAtt_path());
            }
        }
        //新增
        for (String sPath : lstNewFile) {
            //刪除上傳所有新增檔案
            lstDelFile.add(sPath);
        }
        intentB.putStringArrayList("BUNDLE_DEL_FILE",
                lstDelFile);
        intentB.putStringArrayList("BUNDLE_NEW_FILE",
                lstNewFile);

        //Step.2.原始顯示檔案
        for (int i = 0; i < lstItemAppFile.size(); i++) {
            if (!lstDelAppFile.contains(lstItemAppFile.get(i).getFile_id())) {
                lstDelAppFile.add(lstItemAppFile.get(i).getFile_id());
            }
        }
        //新增
        for (String sPath : lstNewAppFile) {
            //刪除上傳所有新增檔案
            lstDelAppFile.add(sPath);
        }
        intentB.putStringArrayList("BUNDLE_lstDelAppFile",
                lstDelAppFile);
        intentB.putStringArrayList("BUNDLE_lstNewAppFile",
                lstNewAppFile);
        myintent.putExtras(intentB);
        setResult(112, myintent);
        this.finish();
    }
    //-----------------------------------------------------------------------------------------
    // Function
    //-----------------------------------------------------------------------------------------
    //變更文件編號
    private void swapDBFile(String extendDb) {
        callChangeExtendDB(extendDb);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return alertDialogHelper;
    }

    @Override
    public IAttachFormInfo getAttachFormInfo() {
        // Without a job SN this screen edits form data rather than a job form, so attachments
        // belong to mItemFormData.
        return (isEmptyString(strJobSN)) ? mItemJobForm : mItemFormData;
    }

    public ItemFormAttach getGItemFormAttach() {
        return gItemFormAttach;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public List<ItemFormAttach> getAttachList() {
        return lstFormAttach;
    }

    @Override
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        // This screen keeps a single attachment list, so no per-table attachment map is provided
        // and null is returned.
        return null;
    }

    @Override
    public ImageFileUtility getImageFileUtilityFormFix() {
        return imageFileUtility;
    }

    @Override
    public int getImageErrorCountMax() {
        // Image loading gives up after 10 errors, counted by iErrCount.
        return 10;
    }

    @Override
    public int getImageErrorCount() {
        return iErrCount;
    }

    @Override
    public String getGsImageFilePath() {
        return gsImageFilePath;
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
    public void hideSoftInputWindowRunner(final Context context, View
            v) {
        // The context argument is ignored; the activity's mContext is used instead.
        hideSoftInputWindow(mContext, v);
    }

    @Override
    public void increaseImageErrorCount() {
        iErrCount++;
    }

    @Override
    public boolean isImageShow() {
        return isImageShow;
    }

    public Context getUiContext() {
        return this;
    }

    @Override
    public AppMain getAppMain() {
        return (AppMain) getApplicationContext();
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace itemPlace) {
    }

    //定位失敗時執行
    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "callbackgetLocationFail() errorMessage:" +
                errorMessage);
        closeLoading();
        mdsLocationService.stopLocationUpdates();
        // The fallback camera launch with a failure placeholder happens only when GPS is enabled.
        // With GPS off, the loading dialog is closed and the camera is not started here.
        if (mdsLocationService.isGpsEnabled()) {
            //Definition of Trace-log watermark location type
            AppUtilityEnum.WaterMarkLocationErr waterMarkLocationErr
                    = AppUtilityEnum.WaterMarkLocationErr
                    .valueOf(AppUtilityEnum.WaterMarkLocationErr
                            .LocationReturnFail.name());
            //回傳定位失敗系統提示字串,啟動相機功能
            bundleLocationLaunchCamera(waterMarkLocationErr
                    .getLocationReplaceStr(mContext));
        }
    }

    @Override
    public void callbackgetAddress(String address) {
    }

    @Override
    public void callbackgetCoordinate(ItemPlace
                                              itemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "callbackgetCoordinate()");
        this.myItemPlace = itemPlace;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "myItemPlace=" + "(4)");
        // Coordinate callbacks can arrive repeatedly while updates run. The isLaunchCamera flag
        // lets only the first one launch the camera. After that, the update interval is set to
        // 20000 ms, which is 20 s.
        if (!isLaunchCamera) {
            isLaunchCamera = true;
            mdsLocationService.setScheduledMillis(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public WebView getWebViewImage() {
        return webViewImage;
    }

    @Override
    protected boolean handleBackPressed() {
        // Back is routed through the exit button, so it follows the same close logic. Returning
        // true marks the back press as handled.
        ibExit.performClick();
        return true;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
    }

    @Override
    public TextView getTvOriginalG() {
        return tvOriginal_g;
    }

    @Override
    public void getImageRunner(String strUrlImage, String strFilePathName, String strIndex) {
        getImage(strUrlImage, strFilePathName, strIndex);
    }

    //進入相簿
    protected void doPickPhotoFromGallery() {
        // A gallery pick reads location from the image EXIF data. isGetInfoByEXIF is therefore
        // true, which skips every live-location branch below and goes straight to launchGallery.
        isGetInfoByEXIF = true;
        isFromCamera = false;

        // Watermark data is dropped only when the watermark_album attribute exists and is not "Y".
        // When the attribute is absent, the current watermark setting is kept.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            if (!mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }
        List<String> listRequestPermission = new ArrayList<>();

        // 處理地理位置 (Location)
        // -------------------------------------------------------------
        if (!isGetInfoByEXIF) {
            int PermissionFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int PermissionCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (isHasLocation) {
                if (PermissionFineLocation != PackageManager.PERMISSION_GRANTED && !noLocationPermisson) {
                    listRequestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (PermissionCoarseLocation != PackageManager.PERMISSION_GRANTED && !noLocationPermisson) {
                    listRequestPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
        }

        // 最終判斷
        // -------------------------------------------------------------
        // 判斷清單：如果有缺少任何 List 內的權限 -> 執行申請
        if (!listRequestPermission.isEmpty()) {
            ActivityCompat.requestPermissions(this, listRequestPermission.toArray
                    (new String[listRequestPermission.size()]),
                    3021);
        } else {
            // Step 1. 還沒取得定位 + 設備有定位功能
            if (isHasLocation && !isGetInfoByEXIF) {
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else {
                        if (isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                        } else {
                            showGooglePlayMissingMessage(mContext, true);
                        }
                    }
                    mdsLocationService.initialize();
                }
                // 檢查 GPS 是否開啟
                if (mdsLocationService.isGpsEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                            "myItemPlace= " + myItemPlace);

                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }

                    if (!mdsLocationService.isRequestingUpdates()) {
                        mdsLocationService.startLocationUpdates();
                    }
                } else {
                    // GPS 未開啟
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            mdsLocationService.stopLocationUpdates();
                                        }
                                    })
                                    .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            String sPlace = AppUtilityEnum.WaterMarkLocationErr.
                                                    valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name())
                                                    .getLocationReplaceStr(mContext);
                                            bundleLocationLaunchCamera(sPlace);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            } else {
                // 不需要定位，直接開啟相簿
                launchGallery();
            }
        }
    }

    //進入拍照
    protected void doTakePhoto() {
        isGetInfoByEXIF = false;
        isFromCamera = true;

        // Same rule as the gallery path, using the watermark_camera attribute: only an explicit
        // non-"Y" value turns the watermark off.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            if (!mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                List<String> listRequestPermission = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    listRequestPermission.add(Manifest.permission.CAMERA);
                }

                // On API 28 and below the photo is written to a file path under PHOTO_DIR, so
                // storage write permission is requested there. On API 29 and above the photo goes
                // through a media Uri instead, so the permission is not needed.
                if (Build.VERSION.SDK_INT <= 28 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    listRequestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                //取得固定位置權限
                int PermissionFineLocation, PermissionCoarseLocation;
                // isGetInfoByEXIF was just set to false, so location permission is always checked
                // on the camera path. It is only requested when the device has location and the
                // user has not already refused.
                if (!isGetInfoByEXIF) {
                    //取得固定位置
                    PermissionFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    PermissionCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    //設備有位置
                    if (isHasLocation) {
                        if (PermissionFineLocation != PackageManager.PERMISSION_GRANTED && !noLocationPermisson) {
                            listRequestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        if (PermissionCoarseLocation != PackageManager.PERMISSION_GRANTED && !noLocationPermisson) {
                            listRequestPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        }
                    }
                }
                // Request code 3023 is the camera path, and 3021 is the gallery path. The
                // permission-result handler has to tell the two apart to resume the right flow, so
                // the codes must stay distinct.
                if (!listRequestPermission.isEmpty()) {
                    ActivityCompat.requestPermissions(this, listRequestPermission.toArray
                            (new String[listRequestPermission.size()]),
                            3023);
                    return;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ScopedMediaProvider provider = new ScopedMediaProvider(this);
                        Uri uri = provider.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                        sGetPhotoItemPath = uri.toString();
                    } else {
                        File mTempPhotoFile = FileUtility.getAlbumDir(PHOTO_DIR);
                        if (mTempPhotoFile == null) {
                            throw new IOException(PHOTO_DIR + " Path fail!");
                        }
                        sGetPhotoItemPath = new File(mTempPhotoFile, getPhotoFileName()).getAbsolutePath();
                    }
                    // With location in use the camera is not launched here. It starts later from
                    // bundleLocationLaunchCamera, once a coordinate, a failure or the GPS-disabled
                    // choice arrives. The camera is launched directly only when there is no
                    // location, so it never opens twice.
                    if (!isHasLocation || isGetInfoByEXIF) {
                        launchCamera(sGetPhotoItemPath, isHasLocation);
                    }
                }
            } catch (ActivityNotFoundException | IOException e) {
                showToast(getResources().getString(R.string.
                        schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            }
            //先取得位置，再輸出相片
            if (isHasLocation && !isGetInfoByEXIF) {
                //固定位置Listener
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else {
                        if (isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                        } else {
                            // When Play services are missing, mdsLocationService stays null on its
                            // first creation, and the initialize call below would then fail.
                            showGooglePlayMissingMessage(mContext, true);
                        }
                    }
                    mdsLocationService.initialize();
                }
                if (mdsLocationService.isGpsEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                            "myItemPlace= " + myItemPlace);
                    // With no coordinate yet, a loading dialog is shown and isLaunchCamera is
                    // reset. The first callbackgetCoordinate then launches the camera once. A
                    // coordinate cached from an earlier lookup launches the camera at once.
                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    // Updates are started only if they are not already running, so repeated photo
                    // taps do not register duplicate listeners.
                    if (!mdsLocationService.isRequestingUpdates()) {
                        mdsLocationService.startLocationUpdates();
                    }
                } else {
                    //GPS Disable, Confirm to obtain GPS
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(report_dynamicpage_table_dialog.this)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            mdsLocationService.stopLocationUpdates();
                                        }
                                    })
                                    .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //回傳定位失敗系統提示字串,啟動相機功能
                                            String sPlace = AppUtilityEnum.WaterMarkLocationErr.
                                                    valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name())
                                                    .getLocationReplaceStr(mContext);
                                            bundleLocationLaunchCamera(sPlace);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            }
        } else {
            showOther(getResources().getString(R.string.
                    schedule_note_photo_msgtitle), getResources().
                    getString(R.string.schedule_note_photo_err_without_sd));
        }
    }

    //進入攝影
    protected void doTakeVideo() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
        try {
            Intent intentCapture = new Intent();
            //Clear Activity record for video capture
            intentCapture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentCapture.setClass(mContext, VideoCapture.class);
            mGetResult.launch(intentCapture);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException=" +
                    e.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
        }
    }
}
