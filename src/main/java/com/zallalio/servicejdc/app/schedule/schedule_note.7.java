package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoSendJobMsgByManager;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import app.dialog.FileTransferViewManager;
import mediapick.MediaPickCallback;
import app.filecopy.ScopedMediaProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class schedule_note extends AppBaseActivity {
    //region 共用參數宣告區
    private String TAG = schedule_note.class.getSimpleName();
    private Context mContext;
    private AppMain appMain;
    private DeviceInfoUtility mDeviceInfoUtility;
    private AlertDialogHelper alertDialogHelper;
    private Dialog alertdig;
    private Intent intent;
    private TextView tvAlertNotice;
    //endregion

    //region GPS物件宣告區
    private ItemMap itemMap = null;                     //定位資訊
    private LinearLayout llLocation;                    //定位模組包裝
    private TextView tvLocation;                        //定位位置
    private TextView tvLatLng;                          //定位經緯度
    private String sDTGetPoint;
    private String sTempTime;
    //endregion

    //region 拍照、錄影、檔案物件宣告區
    private String sGetPhotoItemPath = null;            //取得照片路徑
    private static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM
            + "/Camera/";//要儲存的相片路徑
    private String gsImageFilePath = "";
    private AppAsyncTask appAsyncTask;
    private FileTransferViewManager mFileViewObject;
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    private Thread thead_GetPhotoItem;
    private ImageFileUtility imageFileUtility_attachfile;
    //endregion

    //region 功能顯示狀態宣告區
    private String strJobSn;
    private ItemTraceNote itemTraceNote;
    private ItemTraceNote.NoteType nowNoteType = ItemTraceNote.NoteType.JobReport;
    //endregion

    //region 回報單設定宣告區
    private boolean isPiReportBack = false;
    private boolean isFromManager = false;
    //endregion

    //region 錄影物件宣告區
    ActivityResultLauncher<Intent> mGetResultVideo;
    //endregion

    /**
     * 狀態選單設定
     */
    private void showProcStatusList() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showProcStatusList", "Start");
        List<ItemAppBaseCode> lstItemStatus = AppUtility.baseDBHelper.getBaseCodeList(ItemAppBaseCode.BaseCodeType.proc_status);
        String sDialogTitle = getResources().getString(R.string.schedule_note_proccess_hint);
        // A null or empty status list shows a toast instead of an empty dialog.
        if (lstItemStatus != null && lstItemStatus.size() != 0) {
            List<ItemListData> lstItemDialogItem = new ArrayList<>();
            for (int i = 0; i < lstItemStatus.size(); i++) {
                ItemListData mItemListData = new ItemListData();
                mItemListData.setKey(lstItemStatus.get(i).getCode_key());
                mItemListData.setSubject(lstItemStatus.get(i).getCode_name());
                mItemListData.setShowData(lstItemStatus.get(i).getCode_name());
                mItemListData.setIsSelect(false);
                lstItemDialogItem.add(mItemListData);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".Key", lstItemStatus.get(i).getCode_key());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".Subject", lstItemStatus.get(i).getCode_name());
            }
            // The status list is built first, but no second dialog opens while one is already
            // showing.
            if (alertdig != null && alertdig.isShowing()) {
                return;
            }
            alertdig = new DialogFactory().createListDialog(mContext, sDialogTitle, lstItemDialogItem, handler_ProcStatusDialog, false, true, Gravity.CENTER);
            alertdig.show();
        } else {
            showToast(getResources().getString(R.string.schedule_note_proccess_empty), Gravity.BOTTOM);
        }
    }//end private void showProcStatusList()

    /**
     * 送出失敗的訊息對話視窗
     *
     * @param mItemAppStatus 傳入資料
     */
    private void showSendErrorMessage(ItemAppStatus mItemAppStatus) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_WarnTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(mItemAppStatus.getMsg())
                .setNeutralButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show().setCanceledOnTouchOutside(false);
    }//end private void showSendErrorMessage(ItemAppStatus mItemAppStatus)

    /**
     * 送出警告的訊息對話視窗
     *
     * @param sMsg 傳入資料
     */
    private void showSendWarnMessage(String sMsg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_WarnTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(sMsg)
                .setNeutralButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                sendData();
                            }
                        }).show().setCanceledOnTouchOutside(false);
    }//end private void showSendWarnMessage(String sMsg)

    /**
     * 手動選取圖片檔路徑 [Pick Media| Gallery]
     */
    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doPickPhotoFromGallery.Start");
        try {
            // The picker allows multiple selection with a limit of 50. It is separate from the
            // limit of 10 used for video.
            PickMediaPickerCore pickMedia = new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.MULTIPLE, 50);
            pickMedia.launchPicker();
            showToast(mContext.getResources().getString(R.string.msg_long_press_to_multiselect), Gravity.BOTTOM);
        } catch (ActivityNotFoundException ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doPickPhotoFromGallery.ActivityNotFoundException=" + ex.toString());
            showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }//end protected void doPickPhotoFromGallery()

    /**
     * 呼叫系統相機拍照
     */
    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
        try {
            //Camera
            List<String> lstPermission = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                lstPermission.add(Manifest.permission.CAMERA);
            }
            //Android 9 (API 28) 以下需要 存取SD的權限
            if (Build.VERSION.SDK_INT <= 28 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lstPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            //判斷是否有取得權限，如果有則
            //開啟照相
            if (!lstPermission.isEmpty()) {
                String[] requirePermission = new String[lstPermission.size()];
                requirePermission = lstPermission.toArray(requirePermission);
                // The missing permissions are requested with code 3023. When the user answers,
                // onRequestPermissionsResult calls doTakePhoto again, and the camera launches once
                // nothing is missing.
                ActivityCompat.requestPermissions(this, requirePermission, 3023);
            } else {
                // On API 29 and above, a MediaStore URI is created and stored as its string form.
                // On older versions an absolute file path is stored, so sGetPhotoItemPath holds
                // one of two different formats.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider mediaProvider = new ScopedMediaProvider(this);

                    Uri uri = mediaProvider.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                    sGetPhotoItemPath = uri.toString();
                } else {
                    File fa = FileUtility.getAlbumDir(PHOTO_DIR);
                    if (fa == null) {
                        // The IOException is caught below and shown as the same camera-failure
                        // toast.
                        throw new IOException(PHOTO_DIR + " Path fail!");
                    }
                    File f = new File(fa, getPhotoFileName());
                    sGetPhotoItemPath = f.getAbsolutePath();
                }
                launchCamera(sGetPhotoItemPath);
            }
        } catch (ActivityNotFoundException ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto" + ".ActivityNotFoundException", ex.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
        } catch (IOException ioe) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto" + ".ActivityNotFoundException", ioe.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
        }
    }//end protected void doTakePhoto()

    /**
     * 取得影片
     */
    protected void doTakeVideo() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
        // At most 10 attachments are allowed. With 10 already in the list, the limit message is
        // shown and the recorder is not opened.
        if (lstItemAppFile.size() < 10) {
            try {
                final Intent captureIntent = new Intent();
                captureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                captureIntent.setClass(mContext, VideoCapture.class);
                mGetResultVideo.launch(captureIntent);
            } catch (ActivityNotFoundException ex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException=" + ex.toString());
                showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
            }
        } else {
            showToast(getResources().getString(R.string.schedule_note_attach_file_count_outlimit, String.valueOf(10)));
        }
    }//end protected void doTakeVideo()

    /**
     * 返回事件
     */
    public void goBack() {
        hideSoftInputWindow();
        if (lstItemAppFile != null) {
            for (ItemAppFile mItemAppFile : lstItemAppFile) {
                // Leaving the screen deletes every attachment prepared for this note, so nothing
                // unsent is kept.
                imageFileUtility_attachfile.deleteJobAttachFile(mItemAppFile.getFile_id());
            }
        }
        finish();
    }//end public void goBack()

    /**
     * 即時訊息使用
     */
    public void goBackByMsg(InfoSendJobMsgByManager mInfoSendJobMsgByManager) {
        hideSoftInputWindow();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "goBackByMsg");
        // The old JobMsg cache entry is removed before the new one is added, so the caller sees
        // only the latest message.
        appMain.removeCacheDataByType(ItemTraceNote.NoteType.JobMsg.name(), false, 0);
        List lsNoteTransactionItem = new ArrayList<>();
        lsNoteTransactionItem.add(appMain.createTransaction("BUNDLE_SEND_BACK_DATA", InfoSendJobMsgByManager.convItemToString(mInfoSendJobMsgByManager)));
        appMain.addCacheDataByType(ItemTraceNote.NoteType.JobMsg.name(), lsNoteTransactionItem, false, 0);
        // Result code 102 tells the caller to reload. It is shared with goRefresh.
        setResult(102, intent);
        finish();
    }//end public void goBackByMsg()

    /**
     * 資料重整
     */
    public void goRefresh() {
        Bundle CacheData = new Bundle();
        setResult(102, intent);
        finish();
    }//end public void goRefresh()

    //region Overide
    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }//end protected boolean handleBackPressed()

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //檔案相關
        if (requestCode == 7002) {
            if (resultCode == RESULT_OK) {
                putFileItem(intent);
            }
        } else if (resultCode == 100) {//地圖定位更新
            // The intent is dereferenced without a null check, so a child screen that returns code
            // 100, 103 or 109 must also supply an intent.
            if (intent.hasExtra("BUNDLE_LOCATION")) {
                String strData = intent.getStringExtra("BUNDLE_LOCATION");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_SETMAP.strData: " + strData);
                itemMap = ItemMap.convStringToItem(strData);
                if (itemTraceNote != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_SETMAP.itemMap.getTitle(): " + itemMap.getTitle());
                    itemTraceNote.setPunch_location(itemMap.getTitle());
                    itemTraceNote.setPunch_lat(itemMap.getLat());
                    itemTraceNote.setPunch_lng(itemMap.getLng());
                    // An empty latitude or longitude means no punch was made, so the hint is shown
                    // and the coordinate line is hidden. Otherwise both values must parse as
                    // doubles.
                    if (itemTraceNote.getPunch_lat().equalsIgnoreCase("") || itemTraceNote.getPunch_lng().equalsIgnoreCase("")) {
                        tvLocation.setHint(R.string.map_Not_punch);
                        tvLatLng.setVisibility(View.GONE);
                    } else {
                        tvLocation.setHint("");
                        // The English locale keeps a dot as the decimal separator whatever the
                        // device language. With six decimals, for example, 25.0330 is shown as
                        // "(25.033000,121.565400)" when the longitude is 121.5654.
                        tvLatLng.setText("(" + String.format(Locale.ENGLISH, "%.6f", Double.valueOf(itemTraceNote.getPunch_lat())) + ","
                                + String.format(Locale.ENGLISH, "%.6f", Double.valueOf(itemTraceNote.getPunch_lng())) + ")");
                        tvLatLng.setVisibility(View.VISIBLE);
                    }
                    tvLocation.setText(itemTraceNote.getPunch_location());
                    llLocation.setVisibility(View.VISIBLE);
                }
                // The point time is taken from sTempTime only when a location extra arrived, even
                // if itemTraceNote was null and the views were left untouched.
                sDTGetPoint = sTempTime;
            }
        } else if (resultCode == 103) {
            if (intent.hasExtra("aid_value")) {
                String sValue = intent.getStringExtra("aid_value");
                setContentText(sValue);
            }

            if (intent.hasExtra("aid_favorite_change")) {
                boolean isFavoriteChange = intent.getBooleanExtra("aid_favorite_change", false);
                if (isFavoriteChange) {
                    setAidFavoriteData();
                }
            }
        } else if (resultCode == 109) {
            if (intent.hasExtra("aid_favorite_change")) {
                boolean isFavoriteChange = intent.getBooleanExtra("aid_favorite_change", false);
                if (isFavoriteChange) {
                    setAidFavoriteData();
                }
            }
        } else if (resultCode == RESULT_OK) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.requestCode=" + Integer.toString(requestCode));
            // Request codes 3023 and 3021 are used only when the result is RESULT_OK and none of
            // the result codes above matched.
            if (requestCode == 3023 || requestCode == 3021) {
                runGetPhotoItem(requestCode, intent);
            }
        }
        // The base class always sees the result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }//end protected void onActivityResult(int requestCode, int resultCode, Intent data)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_note);
        mContext = this;
        //region 主功能類別
        //取得APP主程式物件
        appMain = (AppMain) getApplicationContext();
        alertDialogHelper = new AlertDialogHelper(this);
        //檔案上傳畫面管理流程物件(檔案上傳後加上的那列及刪除檔案)
        mFileViewObject = new FileTransferViewManager(this);
        mDeviceInfoUtility = new DeviceInfoUtility(this, null);
        appAsyncTask = new AppAsyncTask(this, handler);
        //endregion

        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        //初始化Header設置
        initHeadBar(objectClickListener, R.string.schedule_report_Title, true, false);

        //註冊receiver, onDestroy則解註冊
        IntentFilter filter = new IntentFilter();
        filter.addAction("JobDataRefresh");
        filter.addAction("LoadServerData");
        // From API 33 on, a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits these two actions to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, filter);
        }

        //初始化設置
        initItem();
        //版面設置
        setView();
        //設置監聽事件
        setListener();
        //設置資料
        initData();
    }//end protected void onCreate(Bundle savedInstanceState)

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // This undoes the registration made in onCreate. The two must stay paired, because
        // unregistering a receiver that was never registered throws.
        unregisterReceiver(mReflushReceiver);
        // Interrupting the photo worker only sets its flag. The thread stops only if it checks for
        // interruption.
        if (thead_GetPhotoItem != null && thead_GetPhotoItem.isAlive()) {
            thead_GetPhotoItem.interrupt();
        }
        clearAllLoading();
        super.onDestroy();
    }//end public void onDestroy()

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        super.onPause();
    }//end public void onPause()

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        StringBuilder permissionResultString;
        boolean isNeverAsk;

        if (requestCode == 3023) {//相機拍照
            permissionResultString = new StringBuilder();
            isNeverAsk = false;

            // Each permission is paired with the grant result at the same index, which assumes
            // both arrays have the same length.
            if (permissions != null && grantResults != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    //判斷如果使用者有拒絕授權，則將拒絕的"權限"秀在dialog上
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            permissionResultString.append(permissionResultString.toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT).append(permissions[i]);
                        }
                    } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionResultString.append(permissionResultString.toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT).append(permissions[i]);
                    }

                    //判斷是否勾選了下次不再顯示
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isNeverAsk = true;
                    }
                }
            }//end if (permissions != null && grantResults != null)

            //App權限要求被取消時，因會取不到permission和grantResult的關係
            //這時permission會為空，全部一併跳出提示
            if (permissions != null && permissions.length == 0) {
                //需要 相機的權限
                //Android 9 (API 28)以下 另需 存取SD的權限
                permissionResultString.append(Manifest.permission.CAMERA);
                // The storage permission is reported only up to API 28, which matches the
                // condition used when requesting it in doTakePhoto.
                if (Build.VERSION.SDK_INT <= 28) {
                    permissionResultString.append(AppConfig.strDOT).append(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                isNeverAsk = true;
            }

            //如果沒有權限需要再次要求權限則呼叫相機
            if (permissionResultString.toString().equalsIgnoreCase("")) {
                doTakePhoto();
            } else {
                alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera),
                        permissionResultString.toString(), false, isNeverAsk);
            }
        } else if (requestCode == 7002) {//檔案挑選
            permissionResultString = new StringBuilder();
            isNeverAsk = false;

            if (permissions != null && grantResults != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionResultString.append(permissionResultString.toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT).append(permissions[i]);
                    }

                    //判斷是否勾選了下次不再顯示
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isNeverAsk = true;
                    }
                }//end for (int i = 0; i < permissions.length; i++)
            }//end if (permissions != null && grantResults != null)

            //App權限要求被取消時，因會取不到permission和grantResult的關係
            //這時permission會為空，全部一併跳出提示
            if (permissions != null && permissions.length == 0) {
                permissionResultString.append(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                isNeverAsk = true;
            }

            //如果沒有權限需要再次要求權限則開啟檔案挑選
            if (permissionResultString.toString().equalsIgnoreCase("")) {
                showFileSelect();
            } else {
                alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile),
                        permissionResultString.toString(), false, isNeverAsk);
            }
        } else if (requestCode == 7000) {//儲存圖片
            permissionResultString = new StringBuilder();
            isNeverAsk = false;

            if (permissions != null && grantResults != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionResultString.append(permissionResultString.toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT).append(permissions[i]);
                    }

                    //判斷是否勾選了下次不再顯示
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isNeverAsk = true;
                    }
                }//end for (int i = 0; i < permissions.length; i++)
            }//end if (permissions != null && grantResults != null)

            //App權限要求被取消時，因會取不到permission和grantResult的關係
            //這時permission會為空，全部一併跳出提示
            if (permissions != null && permissions.length == 0) {
                permissionResultString.append(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                isNeverAsk = true;
            }

            //如果沒有權限需要再次要求權限則儲存圖片
            if (permissionResultString.toString().equalsIgnoreCase("")) {
                saveImageToSDCard(mContext, gsImageFilePath);
            } else {
                alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto),
                        permissionResultString.toString(), false, isNeverAsk);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }//end public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
        super.onResume();
        // JobReport and every other type except JobMsg take the default branch, which runs the
        // time and device checks. JobMsg only checks that the job still exists.
        switch (nowNoteType) {
            default:
                //未開啟自動同步
                if (!isTimeZoneAuto(this)) {
                    showLoading(mContext, LoadingMessage.msgCheckAttendWaiting, false, null);
                    String strErrorMessage = getResources().getString(R.string.err_TimeZoneAutoErr);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                            strErrorMessage, true, AlertDialogHelper.MessageType.alert);
                    return;
                }

                //仰賴最後一次調時檢查結果來檢查是否使用者有更改系統時間：無網路時做防呆
                DeviceInfoUtility.TimeSecurityChecker.TimeCheckResult timeCheckResult = checkServerTimeByLastResultOffline(mContext, null);
                if (timeCheckResult != null && timeCheckResult.suspicious) {
                    showLoading(mContext, LoadingMessage.msgCheckAttendWaiting, false, null);
                    String strErrorMessage = getLastCheckDecisionErrMsg(mContext, timeCheckResult);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                            strErrorMessage, true, AlertDialogHelper.MessageType.alert);
                    return;
                }

                //任務存在性判定
                if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSn)) {
                    if (!isEmptyString(strJobSn)) {
                        if (!AppUtility.baseDBHelper.isJobExist(strJobSn)) {
                            if (!isFromManager) {
                                // Result 6 tells the caller the job was deleted. This is not
                                // reported when the screen was opened by a manager.
                                setResult(6);
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    }
                }
                // A reply to a report-back skips the server time sync and the device check.
                if (mDeviceInfoUtility != null && !isPiReportBack) {
                    syncServerUTCTime(true, mDeviceInfoUtility);

                    String strResult = mDeviceInfoUtility.checkDevice(isUserPermissionEnable(ItemPermission.PermissionKey.atd_emulator_check),
                            tvAlertNotice);
                    //裝置正常但感測器動作可疑時，視為不安全
                    if (isStringEqualsIgnoreCase(strResult, "0") && isSensorMotionSuspicious()) {
                        strResult = "1";
                    }
                    // itemTraceNote must already be set here, because the device result is stored
                    // on it with no null check.
                    itemTraceNote.setDevice_info(strResult);
                    tvAlertNotice.setVisibility(View.GONE);
                    //結果為1~4時顯示裝置不安全提示
                    if (isStringEqualsIgnoreCase(strResult, "1")
                            || isStringEqualsIgnoreCase(strResult, "2")
                            || isStringEqualsIgnoreCase(strResult, "3")
                            || isStringEqualsIgnoreCase(strResult, "4")) {
                        tvAlertNotice.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case JobMsg:
                if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSn)) {
                    if (!isEmptyString(strJobSn)) {
                        if (!AppUtility.baseDBHelper.isJobExist(strJobSn)) {
                            if (!isFromManager) {
                                setResult(6);
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    }
                }
                break;
        }
    }//end public void onResume()
    //endregion
}
