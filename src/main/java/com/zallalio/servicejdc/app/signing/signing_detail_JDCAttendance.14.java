package com.zallalio.servicejdc.app.signing;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.report.report_attend_datalist;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;

import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoSelectListener {
    public static final String logTag;
    private static String albumDirName;
    public static DynamicDataObject.DynamicDataListener dynamicDataListener;

    private boolean autoReLogin = true;

    private ItemPlace currentPlace;

    private Button buttonSubmit;

    private ItemDynamicForm dynamicForm = null;
    private DynamicDataObject dynamicData;

    boolean firstLaunch = true;

    List itemList;

    private String imagePath = null;

    private LinearLayout actionButtonLine, actionButtonLine1, contentLayout2;

    private TextView titleText, statisticsView;
    private Button submitButton2;
    private RelativeLayout rootLayout;
    private ItemFormData formData;

    private List otDetails;

    private HashMap addAttachMap = new HashMap();
    private HashMap watermarkSettings = new HashMap();
    private LinearLayout attachLayout;

    private ImageView imageArrow;

    private Button cancelButton,
            nextButton,
            deleteButton;

    private ViewPager viewPager;

    private InfoGetDocDetail docDetail;
    private ParamGetDocDetail docDetailParam;
    private boolean isFromCamera = true;
    private boolean isCancelled = false;
    private boolean isGpsEnabled = false;
    private boolean cameraFront = false;
    private MDSLocationService.GPSInfoType defaultGpsType = MDSLocationService.GPSInfoType.Coordinate;
    private boolean isDateSet = false;
    private boolean isLocationAllowed = false;
    private boolean isOtChecked = false;
    private MDSLocationService.GPSInfoType currentGpsType = defaultGpsType;
    private MDSLocationService locationService;

    private AppMain appMain;
    private InfoItemAppWaterMarkData waterMarkData;
    private Context context;
    private Intent intent;
    private TableRow rowLeaveItem;
    private String otTypeKey = "ot_type";
    private String calcPeriod = "";
    private String attendanceType = "";

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    /**
     * 重新定義等級1 => 等級2事件
     */
    public void openRevokeScreen() {
        // Cached data for the revoke level is cleared before the new level starts, so the next
        // screen only sees this document's detail. The activity result comes back under request
        // code 317.
        appMain.removeCacheDataByType(signing_detail_revoke.logTag, false, iActivityLevelNext);
        //reset data
        List fooList = new ArrayList();
        fooList.add(appMain.createTransaction(
                "BUNDLE_DOC_DETAIL",
                InfoGetDocDetail.convItemToString(docDetail)
        ));

        // startLevel runs before the activity is launched, so the transaction list is in place
        // when the next screen reads its level index.
        appMain.startLevel(signing_detail_revoke.logTag, fooList, false, iActivityLevelNext);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(
                        "BUNDLE_DATA_ID",
                        docDetailParam.getId()
                );

                bundle.putInt(
                        "BUNDLE_LEVEL_INDEX", iActivityLevelNext
                );
                intent.putExtras(bundle);
                intent.setClass(signing_detail_JDCAttendance.this, signing_detail_revoke.class);
                startActivityForResult(intent, 317);
            }
        });
    }

    /**
     * 重新定義等級1 => 等級2事件
     */
    public void openSubmitScreen() {
        // The submit level is cleared and then seeded with the document detail, the form data and
        // the attachment map. Request code 312 identifies its result.
        appMain.removeCacheDataByType(
                signing_detail_submit.CACHE_KEY,
                false,
                iActivityLevelNext
        );
        //reset data
        List fooList = new ArrayList();
        fooList.add(appMain.createTransaction(
                "BUNDLE_DOC_DETAIL",
                InfoGetDocDetail.convItemToString(docDetail)
        ));
        fooList.add(appMain.createTransaction(
                "BUNDLE_FORM_DATA",
                ItemFormData.convItemToString(formData)
        ));
        fooList.add(appMain.createTransaction(
                "BUNDLE_P_IMG_DATA",
                ItemFormAttach.convMapToString((addAttachMap))
        ));
        appMain.startLevel(
                signing_detail_submit.CACHE_KEY,
                fooList,
                false,
                iActivityLevelNext
        );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(
                        "BUNDLE_DATA_ID",
                        docDetailParam.getId()
                );

                bundle.putInt(
                        "BUNDLE_LEVEL_INDEX", iActivityLevelNext
                );
                intent.putExtras(bundle);
                intent.setClass(signing_detail_JDCAttendance.this, signing_detail_submit.class);
                startActivityForResult(intent, 312);
            }
        });
    }

    /**
     * 重新定義等級1 => 等級2事件
     */
    public void openWithdrawScreen() {
        // Same sequence for withdraw: clear the cache, seed the document detail, then start the
        // screen under request code 319.
        appMain.removeCacheDataByType(
                signing_detail_withdraw.TAG,
                false,
                iActivityLevelNext
        );
        //reset data
        final List fooList = new ArrayList();
        fooList.add(appMain.createTransaction(
                "BUNDLE_DOC_DETAIL",
                InfoGetDocDetail.convItemToString(docDetail)
        ));
        appMain.startLevel(
                signing_detail_withdraw.TAG,
                fooList,
                false,
                iActivityLevelNext
        );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(
                        "BUNDLE_DATA_ID",
                        docDetailParam.getId()
                );

                bundle.putInt(
                        "BUNDLE_LEVEL_INDEX",
                        iActivityLevelNext
                );
                intent.putExtras(bundle);
                intent.setClass(signing_detail_JDCAttendance.this, signing_detail_withdraw.class);
                startActivityForResult(intent, 319);
            }
        });

    }

    @Override
    protected boolean handleBackPressed() {
        // Back is routed through the left title-bar button so that both exits share one handler.
        // Returning true marks the event as consumed.
        rlLeft.performClick();
        return true;
    }

    /**
     * 考勤結果
     *
     * @return rootView
     */
    public View createLeaveStatisticsView() {
        TableLayout.LayoutParams lpContent = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        // attachLayout is built once and then reused. Later calls only clear its children, so the
        // view returned is the same instance each time.
        if (attachLayout == null) {
            attachLayout = new LinearLayout(context);
            attachLayout.setLayoutParams(lpContent);
            attachLayout.setPadding(10, 10, 10, 10);
            attachLayout.setOrientation(LinearLayout.VERTICAL);
            attachLayout.setBackgroundResource(R.color.White);

        } else {
            attachLayout.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.report_dynamicpage_showdata, null, false);
        titleText = inflate.findViewById(R.id.report_dynamicpage_showdata_tvTitle);

        LinearLayout llData = inflate.findViewById(R.id.report_dynamicpage_showdata_llTable);

        inflate.setLayoutParams(lpContent);
        inflate.setPadding(35, 2, 35, 10);
        inflate.setBackgroundResource(R.color.CCBE5F2);

        attachLayout.addView(inflate);

        titleText.setTextSize(16f);

        // The title period falls back to the current date when calcPeriod is empty. Leave reports
        // format it with "Y" and overtime reports with "YM". Any other attendanceType leaves the
        // title text unset.
        if (attendanceType.equalsIgnoreCase(AppUtility.AttendanceType.JDCAttendanceLV.name())) {
            String period = calcPeriod.equalsIgnoreCase("") ? DateTimeUtility.formatDate(new Date(), "Y") : calcPeriod;
            titleText.setText(getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle, period));
        } else if (attendanceType.equalsIgnoreCase(AppUtility.AttendanceType.JDCAttendanceOT.name())) {
            String period = calcPeriod.equalsIgnoreCase("") ? DateTimeUtility.formatDate(new Date(), "YM") : calcPeriod;
            titleText.setText(getResources().getString(R.string.report_JDCAttendanceOT_Title, period));
        }

        LinearLayout llTable = inflate.findViewById(R.id.report_dynamicpage_showdata_llTableData);

        TableLayout tableLayout = inflate.findViewById(R.id.report_dynamicpage_showdata_tlTable);
        TableRow.LayoutParams lpRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        TableRow.LayoutParams lpItem = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f);

        tableLayout.removeAllViews();
        tableLayout.setBackgroundResource(R.color.CCBE5F2);
        //table背景色
        tableLayout.setBackgroundResource(R.color.CB0B0B0);

        TableLayout.LayoutParams lpTable = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        tableLayout.setPadding(1, 1, 1, 1);
        tableLayout.setLayoutParams(lpTable);

        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        tableRowParams.setMargins(1, 1, 1, 1);

        //假別
        rowLeaveItem = new TableRow(context);
        tableLayout.addView(rowLeaveItem);
        rowLeaveItem.setBackgroundResource(R.color.CCBE5F2);

        rowLeaveItem.setBackgroundResource(R.color.CE8EDEF);
        rowLeaveItem.setLayoutParams(tableRowParams);
        rowLeaveItem.setDividerDrawable(ContextCompat.getDrawable(context,
                R.drawable.divider_row));
        rowLeaveItem.setGravity(Gravity.CENTER_VERTICAL);

        statisticsView = new TextView(context);
        TableRow.LayoutParams textViewtParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        statisticsView.setPadding(15, 15, 15, 15);
        statisticsView.setTextColor(context.getResources().getColor(R.color.Black));

        statisticsView.setLayoutParams(textViewtParams);
        statisticsView.setGravity(Gravity.CENTER_VERTICAL);
        statisticsView.setText("");

        rowLeaveItem.addView(statisticsView);
        statisticsView.setLayoutParams(lpRow);

        imageArrow = new ImageView(context);
        imageArrow.setImageResource(R.drawable.arrow_right);
        imageArrow.setPadding(10, 10, 10, 10);
        rowLeaveItem.addView(imageArrow);

        rowLeaveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row only navigates when its tag holds non-empty data. BUNDLE_DATA_TYPE is
                // set only for the LV and OT types. Any other type sends the data without a type.
                String data = (String) view.getTag(R.id.tag_field_lvdata);

                if (!isEmptyString(data)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    if (attendanceType.equalsIgnoreCase(AppUtility.AttendanceType.JDCAttendanceLV.name()))
                        bundle.putInt("BUNDLE_DATA_TYPE", AppUtility.AttendanceType.JDCAttendanceLV.getIndex());
                    else if (attendanceType.equalsIgnoreCase(AppUtility.AttendanceType.JDCAttendanceOT.name()))
                        bundle.putInt("BUNDLE_DATA_TYPE", AppUtility.AttendanceType.JDCAttendanceOT.getIndex());

                    bundle.putString("BUNDLE_DATA", data);
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    intent.putExtras(bundle);
                    intent.setClass(signing_detail_JDCAttendance.this, report_attend_datalist.class);
                    startActivityForResult(intent, 124);
                }
            }
        });

        // The arrow is hidden and the row disabled until data is filled in elsewhere, so a fresh
        // view cannot be tapped.
        imageArrow.setVisibility(View.INVISIBLE);
        rowLeaveItem.setEnabled(false);

        return attachLayout;
    }


    @Override
    public void callbackgetLocationInfo(ItemPlace myItemPlace) {
        TraceUtility.TraceType level = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(level, logTag + " Test", "callbackgetLocationInfo()");
        TraceUtility.traceData(level, logTag + " Test", "locatInfo lat:" + myItemPlace.getLat());
        TraceUtility.traceData(level, logTag + " Test", "locatInfo lng:" + myItemPlace.getLng());
        TraceUtility.traceData(level, logTag + " Test", "locatInfo address:" + myItemPlace.getAddress());
    }


    @Override
    public void callbackgetCoordinate(ItemPlace myItemPlace) {
        TraceUtility.TraceType level = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(level, logTag + " Test", "callbackgetCoordinate()");
        // currentPlace is stored before the first-fix check, so every update, not just the first,
        // refreshes the place used by the next photo.
        currentPlace = myItemPlace;
        TraceUtility.traceData(level, logTag + " Test", "myItemPlace=" + "(4)");
        // Only the first coordinate after a reset opens the camera. Later fixes just refresh
        // currentPlace, and updates slow to every 20000 ms (20 s).
        if (!isOtChecked) { //只在第一次取得座標時處理
            isOtChecked = true;
            locationService.setUpdateInterval(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetAddress(String address) {
        TraceUtility.TraceType level = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(level, logTag + " Test", "callbackgetAddress()");
        TraceUtility.traceData(level, logTag + " Test", "address:" + address);
    }

    @Override
    public void callbackgetLocationFail(String txt) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callbackgetLocationFail() errorMessage:" + txt);
        // On failure, updates stop and the loading dialog closes. The camera is then launched with
        // the LocationReturnFail text, but only if the provider is still enabled. Otherwise
        // nothing is launched from here.
        closeLoading();
        locationService.stopLocationUpdates();
        if (locationService.isProviderEnabled()) {
            String locationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(context);
            bundleLocationLaunchCamera(locationErr);
        }
    }


    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto", "Start");
        isCancelled = false;
        isFromCamera = true;

        // A watermark_camera setting whose value is anything other than "Y" (case-insensitive)
        // drops the watermark data for this photo. A missing key keeps whatever waterMarkData
        // already holds.
        if (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())
                && (!((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y"))
        )
            waterMarkData = null;

        // Photos need mounted external storage; otherwise only an explanatory message is shown and
        // neither permissions nor location are touched.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                List fooList;
                fooList = new ArrayList();

                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    fooList.add(android.Manifest.permission.CAMERA);
                }

                // WRITE_EXTERNAL_STORAGE is only requested up to Android 9 (P), because later
                // versions write through the scoped media URI created below.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    fooList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (!isCancelled) {
                    boolean isFineLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean isCoarseLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (cameraFront && !isFineLocation && !isGpsEnabled
                    ) { // 開啟浮水印，但沒有取得GPS位置資訊權限及未開定位
                        fooList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (cameraFront && !isCoarseLocation && !isGpsEnabled) {
                        fooList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }

                // Any missing permission stops the flow here, under request code 3023. The photo
                // is not taken in this call, so the permission result has to restart it.
                if (!fooList.isEmpty()) {
                    ActivityCompat.requestPermissions(
                            this, (String[]) fooList.toArray(new String[fooList.size()]),
                            3023
                    );
                    return;
                }

                // From Android 10 (Q) the photo target is a MediaStore content URI stored as a
                // string, while older versions get an absolute file path in the album directory.
                // imagePath therefore holds one of two formats depending on SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider mediaProvider = new ScopedMediaProvider(this);
                    Uri imageUri = mediaProvider.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                    imagePath = imageUri.toString();
                } else {
                    File imageDir = FileUtility.getAlbumDir(albumDirName);

                    if (imageDir != null) {
                        File imageFile = new File(imageDir, getPhotoFileName());
                        imagePath = imageFile.getAbsolutePath();
                    } else {
                        throw new IOException(albumDirName + " Path fail!");
                    }
                }
                // Without the watermark (cameraFront false) the camera opens at once. With it, the
                // camera waits for a location fix or for the user's choice in the GPS dialog
                // below, so a watermarked photo always carries a place or an error text.
                if (!cameraFront || isCancelled) {
                    launchCamera(imagePath, cameraFront);
                }
            } catch (ActivityNotFoundException | IOException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", e.toString());
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            }
            //浮水印開啟時，開啟定位後取得目前位置
            if (cameraFront && !isCancelled) {
                // The location service is created once and then reused. isDateSet selects the OSM
                // service with the current GPS type. Otherwise isLocationAllowed selects the fused
                // service with the default Coordinate type.
                if (locationService == null) {
                    if (isDateSet) {
                        locationService = new OsmLocationService(this, currentGpsType, this, true);
                    } else if (isLocationAllowed) {
                        locationService = new FusedLocationService(this, defaultGpsType, this, true);
                    } else {
                        showGooglePlayMissingMessage(context, true);
                    }
                    locationService.initialize();
                }
                boolean isGpsProviderEnabled = locationService.isProviderEnabled();

                if (isGpsProviderEnabled) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace= " + currentPlace);
                    // With no cached place and GPS not yet marked enabled, isOtChecked is cleared
                    // so that the next coordinate callback launches the camera once. Until then
                    // the loading dialog is shown. With a cached place, the camera launches right
                    // away using it.
                    if (currentPlace == null && !isGpsEnabled) {
                        isOtChecked = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    // connect() is only called when the service reports it is not connected, so
                    // calling this method again does not start a second connection.
                    boolean locationServiceConnected = locationService.isConnected();
                    if (!locationServiceConnected) {
                        locationService.connect();
                    }
                } else {
                    // With the provider off, the user chooses between interrupting, which stops
                    // updates without a photo, and continuing, which launches the camera with the
                    // GPSDisabled replacement text in place of a location. setCancelable(false)
                    // forces one of these two choices.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(signing_detail_JDCAttendance.this)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(
                                            R.string.watermark_please_turn_on_gps
                                    )
                                    .setNegativeButton(R.string.btnInterrupt_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    locationService.stopLocationUpdates();
                                                }
                                            })
                                    .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String locationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(context);
                                            bundleLocationLaunchCamera(locationErr);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            }
        } else {
            showOther(
                    getResources().getString(R.string.schedule_note_photo_msgtitle),
                    getResources().getString(R.string.schedule_note_photo_err_without_sd)
            );
        }
    }

    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doPickPhotoFromGallery", "Start");
        // isCancelled is set to true here, so the location permission check and location block
        // below are skipped and the method goes straight to launchGallery.
        isCancelled = true;
        isFromCamera = false;

        // Same rule as the camera path, read from the watermark_album setting instead.
        if (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())
                && (!((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())).equalsIgnoreCase("Y"))
        )
            waterMarkData = null;
        List fooList;

        fooList = new ArrayList();

        if (!isCancelled) {
            boolean isFineLocation = ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isCoarseLocation = ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (cameraFront && !isFineLocation && !isGpsEnabled) { // 開啟浮水印，但沒有取得GPS位置資訊權限及未開定位
                fooList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (cameraFront && !isCoarseLocation && !isGpsEnabled) {
                fooList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        // Missing permissions use request code 3021, distinct from the camera path's 3023, so the
        // result can tell which flow asked.
        if (!fooList.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this, (String[]) fooList.toArray(new String[fooList.size()]),
                    3021
            );
            return;
        }
        if (cameraFront && !isCancelled) {
            if (locationService == null) {
                if (isDateSet) {
                    locationService = new OsmLocationService(this, currentGpsType, this, true);
                } else if (isLocationAllowed) {
                    locationService = new FusedLocationService(this, defaultGpsType, this, true);
                } else {
                    showGooglePlayMissingMessage(context, true);
                }
                locationService.initialize();
            }
            boolean isGpsProviderEnabled = locationService.isProviderEnabled();
            if (isGpsProviderEnabled) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace= " + currentPlace);
                if (currentPlace == null && !isGpsEnabled) {
                    isOtChecked = false;
                    showLocationLoadingDialog();
                } else {
                    bundleLocationLaunchCamera();
                }
                boolean locationServiceConnected = locationService.isConnected();
                if (!locationServiceConnected) {
                    locationService.connect();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.dlg_ConfirmTitle)
                                .setMessage(
                                        R.string.watermark_please_turn_on_gps)
                                .setNegativeButton(R.string.btnInterrupt_watermark,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                locationService.stopLocationUpdates();
                                            }
                                        })
                                .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String locationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(context);
                                        bundleLocationLaunchCamera(locationErr);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                });
            }
        } else {
            launchGallery();
        }
    }
}
