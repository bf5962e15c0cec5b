package com.zallalio.servicejdc.app.custhist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.custhist.DialogCallback;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Activity for a customer processing page, also receiving location callbacks through
 * DialogCallback; a coordinate or a location failure can start the camera.
 */
public class custhist_cust_proc extends AppBaseActivity implements DialogCallback {
    private static final String logTag = custhist_cust_proc.class.getSimpleName();
    private static String cachedSessionKey;
    private AppAsyncTask.ProcSentAttFileTask sendAttachTask;//上傳附件
    private AppAsyncTask.GetUserListTask userListTask;//取得使用者清單
    private AppAsyncCall asyncCall;
    private boolean dirty = false;//記錄是否要刷新主頁

    private Context context;

    private Bundle bundle; //傳遞參數

    private SwipeMenuListView listView;

    private ImageView addImageView;

    private Button actionButton;

    private LinearLayout companyLayout;

    private LinearLayout contentLayout;

    private String custType = "P";//C:公司,P:個人
    private List userGroupList = new ArrayList();//使用者群組清單

    private Button btnSave;

    private Button btnCancel;

    private Dialog popupDialog;

    private ImageFileUtility imageFileUtility;

    private Thread workerThread;

    private String currentTitle;

    private HashMap fileMap = new HashMap();

    private boolean autoRotate = true;

    private boolean applyWaterMark = false;

    private boolean isReadOnly = false;

    private boolean needLocation = false;//是否需要定位資訊
    // 地圖座標資訊
    private ItemPlace currentPlace;

    private MDSLocationService locationService;

    private InfoItemAppWaterMarkData waterMarkData;

    private MDSLocationService.GPSInfoType defaultGpsType = MDSLocationService.GPSInfoType.Coordinate;

    private boolean isSubmitting = false;
    private boolean isRefreshing = false;
    private boolean isValid = false;

    private MDSLocationService.GPSInfoType gpsInfoType = defaultGpsType;

    private String cameraFilePath = null;//相機暫存檔路徑

    private AlertDialogHelper alertDialogHelper;

    private AppAsyncTask asyncTask;

    //媒體類型選單項目
    private List attachedFiles = new ArrayList();

    //目前編輯類型
    private emEditType editType = emEditType.none;

    private String currentText = "";

    private Dialog dialog;

    /**
     * Rebuilds the user-group list from scratch. The old entries are always cleared first, so a
     * null list leaves it empty rather than keeping stale groups.
     */
    private void setUsergroupList(List list) {
        userGroupList.clear();
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                ItemListData _item = new ItemListData();
                // Each entry is keyed by the group's serial number, so selections map back to
                // groups by that key.
                _item.setKey(((ItemUsergroup) list.get(i)).getUsergroup_sn());//key=class_type,
                String subject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup),
                        ((ItemUsergroup) list.get(i)).getUsergroup_name());

                // The one-line subject list is attached only when the formatted text is non-empty;
                // the plain subject and showData are set either way.
                if (isEmptyString(subject) == false) {
                    List<ItemListDataSubject> subjectList = new ArrayList<>();
                    ItemListDataSubject subSubject = new ItemListDataSubject();
                    subSubject.setSubject(subject);
                    subSubject.setImageID(-1);
                    subSubject.setIsBold(false);
                    subSubject.setTextColor(-1);
                    subSubject.setTextSize(-1);
                    subjectList.add(subSubject);
                    _item.setSubjectList(subjectList);
                }
                _item.setSubject(subject);//subject=class_desc,
                _item.setShowData(((ItemUsergroup) list.get(i)).getUsergroup_name());
                // Every group starts unselected, since the list is rebuilt on each call.
                _item.setIsSelect(false);
                userGroupList.add(_item);
            }
        }
    }

    /**
     * 設定畫面
     */
    private void setView() {
        listView = findViewById(R.id.custhist_cust_proc_smlListData);
        addImageView = findViewById(R.id.custhist_cust_proc_ivAdd);
        companyLayout = findViewById(R.id.custhist_cust_proc_llSend);
        actionButton = findViewById(R.id.custhist_cust_proc_btnSend);
        contentLayout = findViewById(R.id.custhist_cust_proc_llSwitchPage);
        btnSave = findViewById(R.id.custhist_cust_proc_btnCustData);
        btnCancel = findViewById(R.id.custhist_cust_proc_btnContact);
        //依模式調整顯示
        rlRight.setVisibility(View.INVISIBLE);
        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.cust_chatgpt_title);

        // The comparison ignores case, so "c" also counts as a company. Any other value, including
        // the default "P", hides the content layout.
        if (isStringEqualsIgnoreCase(custType, "C")) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
        addImageView.setVisibility(View.GONE);

        //依編輯類型設定標題
        switch (editType.ordinal()) {
            case 0:
                tvHeadTitle.setText(R.string.cust_personal_add);
                rlRight.setVisibility(View.VISIBLE);
                break;
            case 1:
                tvHeadTitle.setText(R.string.cust_personal_add2);
                rlRight.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvHeadTitle.setText(R.string.cust_data_edit);
                break;
            case 3:
                tvHeadTitle.setText(R.string.cust_data_edit2);
                break;
            case 4:
                tvHeadTitle.setText(R.string.cust_company_add);
                rlRight.setVisibility(View.VISIBLE);
                break;
            case 5:
                tvHeadTitle.setText(R.string.cust_company_add2);
                rlRight.setVisibility(View.VISIBLE);
                break;
            case 6:
                tvHeadTitle.setText(R.string.cust_data_edit);
                break;
            case 7:
                tvHeadTitle.setText(R.string.cust_data_edit2);
                break;
            default:
                break;
        }

    }

    /**
     * 顯示附件開啟/儲存選單
     *
     * @param context
     * @param sf
     */
    private void showAttachAction(Context context, final ItemAppFile sf) {
        String _Title = getResources().getString(R.string.schedule_jobadd_attached);
        List<ItemListData> options = ItemListData.convStringToList("[" +
                "{'key':'0'," +
                "'subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "'," +
                "'showData':'" + sf.getFile_id() + "'" +
                "}," +
                "{'key':'1'," +
                "'subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "'," +
                "'showData':'" + sf.getFile_id() + "'" +
                "}" +
                "]");
        // The option list is built before this check, but while any dialog held in the shared
        // field is still showing, the call does nothing. At most one list dialog is open at a
        // time.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new DialogFactory().createListDialogGravity(
                context,
                _Title,
                options,
                fileActionHandler,
                false,
                true,
                Gravity.CENTER);
        dialog.show();
    }

    /**
     * 提問是否離開目前頁面(尚未存檔)
     */
    private void showEixtConfirmMessage() {
        Dialog _dlg = new AlertDialog.Builder(context).setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.cust_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        goBack();
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
        // Set after show(), so only a button press closes the prompt; a tap outside does not.
        _dlg.setCanceledOnTouchOutside(false);
    }

    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test ", "showLocationLoadingDialog()");
        // With no location service there is nothing to wait for, so no loading dialog is shown.
        if (locationService == null) return;
        LoadingMessage mode = LoadingMessage.msgLocationWaiting;
        // The cancel listener stops locating when the user dismisses the wait.
        showLoading(this, mode, true, cancelListener);
        changeLoadingMsg(mode, McpUtility.getLocationMode(this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    //定位等待視窗取消時取消定位
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    private void showMediaTypeSelect(final Context context, ItemAppFile afd) {

        // The media-type menu is built only once, when empty. Later calls reuse it, so each item's
        // showData keeps the file id of the first file passed in.
        if (attachedFiles == null || attachedFiles.size() == 0) {
            for (AppUtility.emMediaType type : AppUtility.emMediaType.values()) {
                ItemListData _item = new ItemListData();
                _item.setKey(type.getCode());
                _item.setSubject(getResources().getString(type.getTypeName()));
                _item.setShowData(afd.getFile_id());
                attachedFiles.add(_item);
            }
        }

        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same single-dialog rule as the attachment menu: a dialog still showing blocks a
                // new one.
                if (dialog != null && dialog.isShowing()) return;
                dialog = new DialogFactory().createListDialogGravity(
                        context,
                        "",
                        attachedFiles,
                        mediaTypeHandler,
                        false,
                        true,
                        Gravity.CENTER);
                dialog.show();
            }
        });
    }

    @Override
    public void callbackgetCoordinate(ItemPlace myItemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callbackgetCoordinate()");
        currentPlace = myItemPlace;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace=(4)");
        // Only the first coordinate after isValid is cleared starts the camera. Later callbacks
        // just refresh currentPlace, so one locating session cannot open the camera twice.
        if (!isValid) {
            isValid = true;
            // After the first fix the timeout is set to 20000 ms, which is 20 seconds.
            locationService.setTimeout(20000L);
            // 啟動攝影機
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetAddress(String strAddress) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callbackgetAddress()");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "address:" + strAddress);
    }

    /**
     * 地理座標資訊回應
     */
    @Override
    public void callbackgetLocationInfo(ItemPlace locatInfo) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callbackgetLocationInfo()");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "locatInfo lat:" + locatInfo.getLat());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "locatInfo lng:" + locatInfo.getLng());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "locatInfo address:" + locatInfo.getAddress());
    }

    /**
     * 取得座標資訊失敗回應
     */
    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callbackgetLocationFail() errorMessage:" + errorMessage);
        // The loading dialog is always closed and locating stopped. The camera starts with the
        // replacement location text only when GPS is still enabled; otherwise the flow ends here.
        closeLoading();
        locationService.stopLocating();
        if (locationService.isGpsEnabled()) {
            errorMessage = AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.getLocationReplaceStr(context);
            bundleLocationLaunchCamera(errorMessage);
        }
    }

    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doPickPhotoFromGallery", "Start");

        // The gallery path sets applyWaterMark to true. Because of that, the location-permission
        // block and the locating branch below are skipped, and the flow goes straight to
        // launchGallery().
        applyWaterMark = true;
        autoRotate = false;
        if (fileMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            // If the key is present with a null value, requireNonNull throws. Any value other than
            // "Y" (in any case) drops the watermark data for this pick.
            if (!((String) Objects.requireNonNull(fileMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()))).equalsIgnoreCase("Y")) {
                //不允許使用修改 重製水印
                waterMarkData = null;
            }
        }
        // 權限檢查
        List<String> permissionsList = new ArrayList<>();
        if (!applyWaterMark) {
            boolean flagFineLocation = false;
            boolean flagCoaseLocation = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                flagFineLocation = true;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                flagCoaseLocation = true;
            }
            // 需要地理資訊
            if (needLocation && !flagFineLocation && !isReadOnly) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (needLocation && !flagCoaseLocation && !isReadOnly) {
                //需要地理位置 但是未取得座標授權
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        if (!permissionsList.isEmpty()) {
            // 權限要求
            String[] permissions = new String[permissionsList.size()];
            // The result comes back with request code 3021, which ties it to this gallery flow.
            // Nothing is launched until then.
            ActivityCompat.requestPermissions(this,
                    permissionsList.toArray(permissions), 3021);
        } else {
            if (needLocation && !applyWaterMark) {
                // The service is created once and then reused. With isSubmitting set it uses OSM
                // and gpsInfoType; with isRefreshing it uses Fused and the default type. With
                // neither flag, only the missing-service message is shown.
                if (locationService == null) {
                    if (isSubmitting) {
                        locationService = new OsmLocationService(this, gpsInfoType, this, true);
                    } else if (isRefreshing) {
                        locationService = new FusedLocationService(this, defaultGpsType, this, true);
                    } else {
                        showGooglePlayMissingMessage(context, true);
                    }
                    locationService.init();
                }

                if (locationService.isGpsEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace= " + currentPlace);
                    //已有位置資訊取得紀錄則不顯示等待視窗
                    if ((currentPlace == null) && !isReadOnly) {
                        isValid = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    // Avoids restarting a session that is already running.
                    if (!locationService.isLocating()) {
                        locationService.startLocating();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            //取消定位
                                            locationService.stopLocating();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //GPS未開啟，使用地理位置替代文字
                                    String errorMessage = AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.getLocationReplaceStr(context);
                                    bundleLocationLaunchCamera(errorMessage);
                                }
                            })
                                    .setCancelable(false)//按鈕不可隱藏取消,要求必須動作
                                    .show();
                        }
                    });
                }
            } else {
                launchGallery();
            }
        }
    }

    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto", "Start");

        applyWaterMark = false;
        // The camera path sets applyWaterMark to false, so the location permissions are checked
        // here.
        autoRotate = true;
        if (fileMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            if (!((String) Objects.requireNonNull(fileMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()))).equalsIgnoreCase("Y")) {
                //不允許使用修改 重製水印
                waterMarkData = null;
            }
        }
        // The photo needs mounted external storage. Otherwise only the no-SD message is shown.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 權限檢查
                List<String> permissionsList = new ArrayList<>();
                boolean flagCamera = false;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    flagCamera = true;
                }
                boolean flagWrite = false;
                // Above API 28, the file goes through the media provider, so
                // WRITE_EXTERNAL_STORAGE is not requested.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    flagWrite = true;
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    flagWrite = true;
                }

                if (!flagCamera) {
                    permissionsList.add(Manifest.permission.CAMERA);
                }

                if (!flagWrite) {
                    //檢查是否有寫入資料權限
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (!applyWaterMark) {
                    boolean flagFineLocation = false;
                    boolean flagCoaseLocation = false;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        flagFineLocation = true;
                    }
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        flagCoaseLocation = true;
                    }
                    // 需要地理資訊
                    if (needLocation && !flagFineLocation && !isReadOnly) {
                        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (needLocation && !flagCoaseLocation && !isReadOnly) {
                        //需要地理位置 但是未取得座標授權
                        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
                if (!permissionsList.isEmpty()) {
                    // 權限要求
                    String[] permissions = new String[permissionsList.size()];
                    // Request code 3023 marks the camera flow. The return keeps the camera and the
                    // locating code below from running before the grant.
                    ActivityCompat.requestPermissions(this,
                            permissionsList.toArray(permissions),
                            3023);
                    return;
                } else {
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        //設定檔案路徑
                        cameraFilePath = new ScopedMediaProvider(this).getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true).toString();
                    } else {
                        File f = FileUtility.getAlbumDir(cachedSessionKey);
                        if (f == null) {
                            // This is thrown so the catch below shows the camera-failure toast and
                            // no path is set.
                            throw new IOException(cachedSessionKey + " Path fail!");
                        }
                        File file = new File(f, getPhotoFileName());
                        cameraFilePath = file.getAbsolutePath();
                    }
                    // When location is needed without a watermark, the camera is not opened here.
                    // It opens from the coordinate or failure callbacks, or from the GPS dialog,
                    // once location is settled.
                    if (!needLocation || applyWaterMark) {
                        launchCamera(cameraFilePath, needLocation);
                    }
                }
            }
            catch (ActivityNotFoundException | IOException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", e.toString());
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), 80);
            }
            // This runs even after the catch above, so locating can still start when the path
            // could not be prepared.
            if (needLocation && !applyWaterMark) {
                if (locationService == null) {
                    if (isSubmitting) {
                        locationService = new OsmLocationService(this, gpsInfoType, this, true);
                    } else if (isRefreshing) {
                        locationService = new FusedLocationService(this, defaultGpsType, this, true);
                    } else {
                        showGooglePlayMissingMessage(context, true);
                    }
                    locationService.init();
                }

                if (locationService.isGpsEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace= " + currentPlace);
                    //已有位置資訊取得紀錄則不顯示等待視窗
                    if ((currentPlace == null) && !isReadOnly) {
                        isValid = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    if (!locationService.isLocating()) {
                        locationService.startLocating();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            //取消定位
                                            locationService.stopLocating();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //GPS未開啟，使用地理位置替代文字
                                    String errorMessage = AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.getLocationReplaceStr(context);
                                    bundleLocationLaunchCamera(errorMessage);
                                }
                            })
                                    .setCancelable(false)//按鈕不可隱藏取消,要求必須動作
                                    .show();
                        }
                    });
                }
            }
        } else {
            showOther(context.getResources().getString(R.string.schedule_note_photo_msgtitle)
                    , context.getResources().getString(R.string.schedule_note_photo_err_without_sd));
        }
    }

    protected void doTakeVideo() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "doTakeVideo Start");
        try {
            Intent intent = new Intent();
            // CLEAR_TOP removes any activities above an existing VideoCapture instance instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //使用自行設計的影片錄製畫面
            intent.setClass(context, VideoCapture.class);
            // The recording comes back through getResultLauncher, not through a return value here.
            getResultLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".doTakeVideo.ActivityNotFoundException=" + e.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), 80);
        }
    }

    public void goBack() {
        // The soft keyboard is hidden first, so it does not stay over the previous screen.
        this.hideSoftInputWindow();
        // Result code 652 is set only when dirty; otherwise the caller gets the default result and
        // does not refresh.
        if (dirty) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "goBack.sReturnData=" + currentTitle);
            Bundle intentBundle = new Bundle();
            Intent intent = new Intent();
            this.setResult(652, intent);
        }
        this.finish();
    }
}
