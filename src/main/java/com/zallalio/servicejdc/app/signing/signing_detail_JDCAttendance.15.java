package com.zallalio.servicejdc.app.signing;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoSelectListener {

    public static final String logTag = "signing_detail_JDCAttendance";

    // 狀態監聽
    public static DynamicDataObject.DynamicDataListener dynamicDataListener;



    private TextView titleText;
    private Button actionButton;

    private RelativeLayout rootLayout;

    private List formGroups = null;
    private ItemFormAttach formAttach = null;

    boolean isReady = true;
    private AlertDialogHelper alertDialogHelper;

    private ArrayList<String> deletedFiles = new ArrayList<String>();
    private ArrayList<String> newFiles = new ArrayList<String>();
    private boolean dataChanged = false;
    private boolean isLocked = false;

    private AppAsyncTask asyncTask;
    private AppAsyncTask asyncTask2;
    private boolean dataLoaded = false;

    private Handler uiHandler;
    private ExecutorService executor;
    private boolean isFromCamera = true;
    private Context context;
    private Intent intent;
    private Bundle extrasBundle;
    private AppMain appMain;
    private boolean isCancelled = false;
    private boolean isGpsEnabled = false;
    private MDSLocationService locationService;

    private boolean cameraFront = false;
    private InfoItemAppWaterMarkData waterMarkData;

    private boolean isDateSet = false; // 系統設定：圖片拍攝時間&位置抓取

    private boolean isLocationAllowed = false;


    private AppBaseActivity.ProgressDialogHelper actionHelper;

    private int savedRequestCode;
    private int pageIndex;
    private Intent data;

    private boolean hasPendingViews;

    private Button submitButton;



    private InfoGetDocDetail docDetail;



    List itemList;



    private ParamGetDocDetail docDetailParam;



    private boolean isRequesting = false; // 處理在onSaveInstanceState後其他onXXX也被呼叫的狀況
    private DynamicDataObject dynamicData;

    private Thread photoThread;
    private String imagePath = null;
    private String[] currentImagePaths = null;
    private int currentPage = -1;
    private int photoRequestCode;
    private ArrayList<String> itemKeys = new ArrayList<String>();

    private EditText activeInputView; // 作用中的輸入欄位
    private ImageView imageItemView; // 目前作用中的影像欄位
    private ImageView signatureImage;

    private List leaveDetails;
    private List otDetails;

    private String calcInfo = "";
    private String calcPeriod = "";
    private EmployeeDataTask employeeDataTask = EmployeeDataTask.none;
    private ApiJobStatus apiJobStatus = ApiJobStatus.none;
    /**
     * These statuses are the jobs that result 996 can retry in onActivityResult; none means there
     * is nothing to retry.
     */
    public static enum ApiJobStatus{ get_doc_detail,send_forms,cancel_doc,delete_doc,calcLeaveHours,calcOTHours,syncDB,syncDBPermission, none }
    private ParamCancelDoc cancelDocParam;
    private String downloadPath = "";




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(verbose , logTag + "-onActivityResult" , "onActivityResult");
        TraceUtility.traceData(verbose , logTag + "-onActivityResult" , "requestCode=" + requestCode);
        TraceUtility.traceData(verbose , logTag + "-onActivityResult" , "resultCode=" + resultCode);
        // Cleared on every result so a later tap can launch the camera again.
        alreadyLaunchCamera = false;

        switch (resultCode) {
            case 100:
                // While pending views exist, the result is stored rather than applied, so onCreate
                // can replay it through setResultData once the form is rebuilt. Note that
                // pageIndex holds the result code here.
                if(hasPendingViews) {
                    savedRequestCode = requestCode;
                    pageIndex = resultCode;
                    this.data = data;
                }else
                    setResultData(requestCode, resultCode, data);
                break;
            case 205:
            case 200:
            case 201:
                finishWithResult();
                break;
            // Result 202 reloads the document detail when more than one reply CC entry exists,
            // otherwise the activity finishes. If docDetail is null, nothing happens.
            case 202:
                if (docDetail != null){
                    List<ItemCc_list_for_reply> cc_items = docDetail.getCc_list_for_reply();
                    if(cc_items != null && cc_items.size() > 1){
                        callDataDetailTask(docDetailParam);
                    }else{
                        finishWithResult();
                    }
                }
                break;
            case 106:
            case 107:
            case 108:
            case 110:
            case 111:
            case 112:
                // Same deferral as result 100: keep the request code, result code and intent until
                // the form views exist, otherwise apply them now.
                if(hasPendingViews) {
                    savedRequestCode = requestCode;
                    pageIndex = resultCode;
                    this.data = data;
                }else
                    setResultData(requestCode, resultCode, data);
                break;
            // Result 996 means the user session was handled elsewhere. If the user changed, the
            // flag is passed back to the caller, the counter and cached form data are released,
            // and the activity finishes without retrying anything.
            case 996:
                boolean isUsrChanged = false;
                if (data!=null && data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                    isUsrChanged = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE",false);

                if(isUsrChanged){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUsrChanged);
                    intent.putExtras(bundle);
                    setResult(996, intent);
                    if(dynamicData.countUtilities != null){
                        dynamicData.releaseCounter();
                    }
                    // 清除暫存資料
                    clearCacheFormData();
                    finish();
                    break;
                }

                // Otherwise the API job that was in progress is retried. For the doc-detail,
                // cancel and delete jobs, the status is reset to none first so the retry starts
                // from a clean state. The calc jobs keep their status, and any other status only
                // closes the loading dialog.
                switch(apiJobStatus){
                    case get_doc_detail:
                        apiJobStatus = ApiJobStatus.none;
                        callDataDetailTask(docDetailParam);
                        break;
                    case cancel_doc:
                        apiJobStatus = ApiJobStatus.none;
                        cancelDocAsync(cancelDocParam, false);
                        break;
                    case delete_doc:
                        apiJobStatus = ApiJobStatus.none;
                        deleteDocAsync(docDetailParam.getId(), false);
                        break;
                    case calcLeaveHours:
                        callCalcLeaveHoursTask();
                        break;
                    case calcOTHours:
                        callCalcOTHoursTask();
                        break;
                    default:
                        closeLoading();
                        break;
                }

                // An employee data task is retried independently of the API job, so both switches
                // may start work for the same result.
                switch(employeeDataTask){
                    case getLVDetails:
                        getEmployeeLeaveDetailsByYearTask();
                        break;
                    case getOTDetails:
                        getGetEmployeeOtDetailsByYMTask();
                        break;
                }
                break;
        }

        // get image data
        if ((requestCode == 3023 ||
                requestCode == 3021)) {
            if (resultCode == Activity.RESULT_OK) {
                runGetPhotoItem(requestCode, data);
            }
        }
        // The superclass is called last, so its handling sees the state already updated by this
        // method.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceUtility.traceData(verbose , logTag + "onCreate" , "onCreate");
        // application
        appMain = (AppMain) getApplicationContext();
        // layout
        setContentView(R.layout.signing_detail);
        // 前後文
        context = this;
        initHeadBar(clickListener, R.string.report_Title_Empty, true,true);
        // 非同步工作處理
        asyncTask = new AppAsyncTask(this, messageHandler);
        // alert dialog
        alertDialogHelper = new AlertDialogHelper(this);
        // 進度條
        actionHelper = new AppBaseActivity.ProgressDialogHelper(this);

        // On recreation the cached state is restored before the views are built, because initItem,
        // setView and the hasPendingViews check below depend on it.
        if (savedInstanceState != null) // 回復現場
            getCacheData(savedInstanceState);


        // The parameter is read as a string and parsed with Integer.valueOf, so a non-numeric
        // value throws here. Only the value 1 enables the capture time and location setting.
        if (Integer.valueOf(
                appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1)
            isDateSet = true;

        // The location permission is checked only when that setting is off.
        if(!isDateSet){
            if(appMain.systemSettings.hasLocationPermission(context))
                isLocationAllowed = true;
        }

        intent = getIntent();
        extrasBundle = getIntent().getExtras();
        asyncTask2 = new AppAsyncTask(context, asyncTask2Handler);

        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        // Three worker threads. onDestroy shuts the pool down and nulls it together with
        // uiHandler.
        executor = Executors.newFixedThreadPool(3);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ExtendDataPermission");
        // From Android 13 (TIRAMISU), a receiver registered at runtime must declare whether it is
        // exported; this one accepts the broadcast only from inside the app.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver((permissionReceiver), filter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver((permissionReceiver), filter);
        }

        initItem();
        setView();
        setListener();

        // hasPendingViews, when set during state recovery, replays the result saved from
        // onActivityResult (request code, result code and intent) after the views and data are
        // rebuilt, instead of loading the document detail again.
        if (hasPendingViews) {
            initData();
            setResultData(savedRequestCode,pageIndex, data);
        }else{
            // The document detail is fetched off the main thread. The loading dialog and initData
            // are posted to the UI thread, so initData runs only after getDocDetail returns.
            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgLoadWaiting, false, null);
                        }
                    });
                    getDocDetail();
                    runOnUiThread(new Runnable() {
                        public void run() {
                                initData();
                                closeLoading();
                        }
                    });
                }
            }.start();
        }
    }


    @Override
    public void onDestroy() {
        TraceUtility.traceData(verbose , logTag + "-onDestroy", "onDestroy");
        // Marks the dynamic data as cancelled before tear-down, so work still referring to it can
        // see the activity is gone.
        dynamicData.cancelled = true;
        if(locationService != null)
            locationService.stopLocationUpdates2();
        // isRequesting is set in onSaveInstanceState and cleared in onResume, so the release cache
        // is cleared here only when the activity is being destroyed without a saved state, such as
        // a normal exit; a system-initiated destroy keeps the cache for recovery.
        if(!isRequesting) {
            // 離開前清除資料
            clearSystemReleaseCache();
        }

        // Pairs with the registerReceiver call in onCreate; the receiver must be unregistered
        // exactly once here.
        unregisterReceiver(permissionReceiver);
        if(photoThread!=null && photoThread.isAlive()){
            photoThread.interrupt();
        }

        if (executor != null) {
            // shutdownNow interrupts running tasks; uiHandler is nulled with the executor so later
            // posts from those tasks have no target.
            executor.shutdownNow();
            executor = null;
            uiHandler = null;
        }
        setActionActivityOfflineDBObjectListener(null);
        asyncTask.setRelease();
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        boolean shouldShowRequestPermissionRationale;
        String defaultDeniedMsg = "";
        // check permissions request
        switch (requestCode) {
            case 3023: //拍照
                String photoDeniedMsg ="";

                shouldShowRequestPermissionRationale = false;

                // Each permission is matched by index to its result, so both arrays must have the
                // same length. A permission that is not granted is appended to the denied list,
                // separated by AppConfig.strDOT after the first entry.
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        //谷歌的第一次不再顯示帶有checkbox的對話方塊中，如果使用者選中「不再顯示」並取消對話方塊，
                        // 然後我們在shouldShowRequestPermitionRational上以此權限呼叫此函式時，它將返回“ false”。
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (permission.equals("android.permission.CAMERA")) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                photoDeniedMsg += ((photoDeniedMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }else
                        if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")){
                            if (result != PackageManager.PERMISSION_GRANTED){
                                photoDeniedMsg += ((photoDeniedMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }else
                        if(cameraFront){
                            if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                                if (result != 0)
                                    isGpsEnabled = true;
                            }else if (permission.equals("android.permission.ACCESS_COARSE_LOCATION")){
                                if (result != 0)
                                    isGpsEnabled = true;
                            }
                        }

                        // If any permission reports that no rationale should be shown, the flag is
                        // set and passed to the dialog; this also happens after "don't ask again"
                        // is chosen.
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                            shouldShowRequestPermissionRationale = true;
                    }
                }


                // An empty permissions array (the request was interrupted) is treated as a full
                // denial. On API 28 and lower, the storage permission is listed together with the
                // camera.
                if(permissions!=null && permissions.length == 0 ){
                    if (android.os.Build.VERSION.SDK_INT<= 28)
                        photoDeniedMsg = "android.permission.CAMERA" + AppConfig.strDOT + "android.permission.WRITE_EXTERNAL_STORAGE";
                    else
                        photoDeniedMsg = "android.permission.CAMERA";
                    if(isGpsEnabled)
                        photoDeniedMsg +=  AppConfig.strDOT + "android.permission.ACCESS_COARSE_LOCATION";
                    shouldShowRequestPermissionRationale = true;
                }

                // The photo is taken only when nothing was denied. isGpsEnabled is reset after
                // building the message so the next request starts clean.
                if(photoDeniedMsg.equalsIgnoreCase("")) {
                    doTakePhoto();
                }else{
                    if(isGpsEnabled){
                        photoDeniedMsg += (photoDeniedMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT;
                        photoDeniedMsg += "android.permission.ACCESS_COARSE_LOCATION";
                    }
                    isGpsEnabled = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera),
                            photoDeniedMsg, false,shouldShowRequestPermissionRationale);
                }
                break;
            case 7003:
                String qrcodeDeniedMsg ="";
                shouldShowRequestPermissionRationale = false;
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (permission.equals("android.permission.CAMERA")) {
                            if (result != PackageManager.PERMISSION_GRANTED)
                                qrcodeDeniedMsg += ((qrcodeDeniedMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT) + permissions[i];
                        }
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                            shouldShowRequestPermissionRationale = true;
                    }
                }

                // Same interrupted-request handling for the QR scan: only the camera is reported.
                if(permissions!=null && permissions.length == 0 ){
                    qrcodeDeniedMsg = "android.permission.CAMERA";
                    shouldShowRequestPermissionRationale = true;
                }

                if(qrcodeDeniedMsg.equalsIgnoreCase("")) {
                    showQRcodeScan();
                }else{
                    // 顯示權限對話框
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan),
                            qrcodeDeniedMsg, false,shouldShowRequestPermissionRationale);
                }
                break;
            case 3021: //相簿
                shouldShowRequestPermissionRationale = false;

                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        //谷歌的第一次不再顯示帶有checkbox的對話方塊中，如果使用者選中「不再顯示」並取消對話方塊，
                        // 然後我們在shouldShowRequestPermitionRational上以此權限呼叫此函式時，它將返回“ false”。
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if(cameraFront){
                            if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                                if (result != 0)
                                    isGpsEnabled = true;
                            }else if (permission.equals("android.permission.ACCESS_COARSE_LOCATION")){
                                if (result != 0)
                                    isGpsEnabled = true;
                            }
                        }
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                            shouldShowRequestPermissionRationale = true;
                    }
                }

                if(permissions!=null && permissions.length == 0 )
                    shouldShowRequestPermissionRationale = true;

                // defaultDeniedMsg is never appended in this branch, so the gallery opens here
                // unless it is non-empty.
                if(isEmptyString(defaultDeniedMsg)){
                    doPickPhotoFromGallery();
                }else{
                    isGpsEnabled = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery),
                            defaultDeniedMsg,false,shouldShowRequestPermissionRationale);
                }
                break;
            case 7000:
                String saveDeniedMsg ="";
                shouldShowRequestPermissionRationale = false;
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        //谷歌的第一次不再顯示帶有checkbox的對話方塊中，如果使用者選中「不再顯示」並取消對話方塊，
                        // 然後我們在shouldShowRequestPermitionRational上以此權限呼叫此函式時，它將返回“ false”。
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            if (result != PackageManager.PERMISSION_GRANTED)
                                saveDeniedMsg += ((saveDeniedMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT) + permissions[i];
                        }
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                            shouldShowRequestPermissionRationale = true;
                    }
                }

                // For saving the image, an interrupted request is reported as a storage denial. On
                // success the image at downloadPath is written.
                if(permissions!=null && permissions.length == 0 ){
                    saveDeniedMsg = "android.permission.WRITE_EXTERNAL_STORAGE";
                    shouldShowRequestPermissionRationale = true;
                }

                if(saveDeniedMsg.equalsIgnoreCase("")) {
                    saveImageToSDCard(this, downloadPath);
                }else{
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto),
                            saveDeniedMsg, false,shouldShowRequestPermissionRationale);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(verbose , logTag + ".onResume", "onResume");
        isRequesting = false;

        // Updates are resumed only for a service that was started but reports that location is not
        // enabled.
        if(locationService != null && locationService.isStarted()){
            if (!locationService.isLocationEnabled()) {
                locationService.resumeUpdates();
            }
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState){
        TraceUtility.traceData(verbose , logTag + ".onSaveInstanceState", "onSaveInstanceState");
        // Set before saving so that onDestroy, which may follow, keeps the cached data instead of
        // clearing it; onResume resets the flag.
        isRequesting = true;
        // 資料準備
        itemKeys.clear(); // 回復欄位要儲存的資料內容
        // The form data is collected with change tracking switched off, so saving state does not
        // mark the form as modified; tracking is switched back on afterwards.
        if(dynamicData!=null){
            dynamicData.setChangeCheck(false);
            checkFormData(false);
            dynamicData.setChangeCheck(true);
        }
        // 儲存現場
        saveCacheFormData(); //儲存cache資料
        saveCacheWhenSystemRelease();
        // This flag tells the next onCreate that the activity was recreated by the system. The
        // bundle keys must match those read back in getCacheData.
        savedState.putBoolean("BUNDLE_IsSysDestroy", true);
        savedState.putStringArrayList("BUNDLE_DEL_FILE", deletedFiles);
        savedState.putStringArrayList("BUNDLE_NEW_FILE", newFiles);
        savedState.putInt("BUNDLE_CURRENT_PAGE", currentPage);
        savedState.putBoolean("BUNDLE_IS_DATAUPDATE", dataChanged);
        // The key names do not follow the field names (isLocked under "Original_g", isCancelled
        // under "GET_INFO_BY_EXIF"); keep them as they are, because the restore code reads these
        // same keys.
        savedState.putBoolean("BUNDLE_IS_Original_g", isLocked);
        savedState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isCancelled);
        savedState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);
        savedState.putInt("BUNDLE_IMG_REQUEST_CODE", photoRequestCode);

        // 暫存拍照圖片路徑
        if(imagePath != null)
            savedState.putString("BUNDLE_IMG_PATH", imagePath);
        if(currentImagePaths != null)
            savedState.putStringArray("BUNDLE_IMG_PATH_ARRAY", currentImagePaths);

        // 暫存image item資料
        TraceUtility.traceData(verbose , logTag, "onSaveInstanceState.mItemFormAttach is null="+(formAttach==null));
        TraceUtility.traceData(verbose , logTag, "onSaveInstanceState.mImageItemData is null="+(imageItemView ==null));
        if(imageItemView !=null) {
            String strSysRecoveryItem = (String) imageItemView
                    .getTag(R.id.tag_itemkey);
            TraceUtility.traceData(verbose , logTag, "onSaveInstanceState.strSysRecoveryItem="+strSysRecoveryItem);
            if (strSysRecoveryItem != null)
                itemKeys.add(strSysRecoveryItem);
        }

        if (activeInputView != null) {
            String itemKey = (String) activeInputView.getTag(R.id.tag_itemkey);
            if (itemKey != null)
                itemKeys.add(itemKey);
        }

        if (signatureImage != null) {
            String itemKey = (String) signatureImage.getTag(R.id.tag_itemkey);
            if (itemKey != null)
                itemKeys.add(itemKey);
        }

        if (itemKeys.size()>0)
            savedState.putStringArrayList("BUNDLE_ITEM_KEY", itemKeys);

        // 暫存自由附件資料
        if(formAttach!=null)
            savedState.putString("BUNDLE_FormAttach",
                     ItemFormAttach.convItemToString(formAttach));

        // 計算結果
        if(calcInfo!=null)
            savedState.putString("BUNDLE_Calc_info", calcInfo);

        if(calcPeriod!=null)
            savedState.putString("BUNDLE_NowCalcDateTime", calcPeriod);

        // 請假明細
        if(leaveDetails != null)
            savedState.putString("BUNDLE_LVDetails",
                    ItemDetailsLV.convListToString(leaveDetails));

        // OT資料
        if(otDetails!=null)
            savedState.putString("BUNDLE_OTDetails",
                    ItemDetailsOT.convListToString(otDetails));

        // 浮水印資料
        if(waterMarkData != null)
            savedState.putString("BUNDLE_WATERMARK_INFO",
                    InfoItemAppWaterMarkData.convItemToString(waterMarkData));

        // The superclass is called last, so the view state it saves is added after the form data.
        super.onSaveInstanceState(savedState);
    }
}
