/*
 * Shows mileage forms and unsigned-document detail pages in a WebView that the application object
 * owns, posting signed parameters to the server page picked by the current NowActionStatus.
 * onCreate reads the launching extras (initItem), sets the header (setView), attaches the shared
 * WebView and, on a fresh start, calls loadWebView, which builds the token and user parameters,
 * appends a signature and POSTs them. The WebView clients catch app action URLs to close the form,
 * open MilDetail screens, or fetch and open attachments. Attachments download through an async
 * task that reports to resultHandler, after which a dialog offers open or save. File inputs on the
 * page go through a permission check and a camera or file chooser, all tied together by request
 * code 10000.
 */
package com.zallalio.servicejdc.app.mil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.param.ParamAppMilDetail;
import com.zallalio.servicejdc.app.info.param.ParamAppMilRequestItem;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.signing.signing_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.ParamSigner;

/**
 * When the activity is recreated from saved state, the WebView held by appMain is kept and the
 * page is not reloaded; only a fresh start destroys it and loads again. Fields set in onCreate
 * (context, appMain, alertHelper, asyncTask, intent, extras) must exist before any WebView or
 * handler callback runs.
 */
public class MilForm extends AppBaseActivity {

    /**
     * Used as the trace tag, as the key for the cached transactions read in loadDocDetail, and as
     * part of fileSaveTag, so renaming it changes which cached data is found.
     */
    public static final String TAG = "MilForm";

    private LinearLayout webViewContainer;
    private WebView webView;
    private ProgressBar progressBar;
    private AppAsyncTask asyncTask;
    private AppAsyncTask.GetAttachFileTask attachFileTask;
    private AppMain appMain;
    /**
     * Restored from the saved bundle and passed to appMain.initWebView. onSaveInstanceState always
     * writes true, so it is true on every recreation and false only on a fresh start.
     */
    private boolean isSysDestroy = false;
    /**
     * Rebuilt from the collected pairs on each loadWebView run and posted as the request body; an
     * early return during validation leaves the previous value in place.
     */
    String urlParams = "";
    /**
     * One reference shared by the attachment action menu and the media type menu. Both check
     * isShowing on it before creating another, so only one of these menus is on screen at a time.
     */
    private Dialog dialog;
    /**
     * Background thread that handles an attachment menu choice; a running one is passed to
     * stopThread before a new one starts.
     */
    private Thread fileThread;

    /**
     * Starts as MilAdjustForm and is replaced in initItem from the extras. It chooses the server
     * path, the title, the parameters sent, and the source id passed on to MilDetail.
     */
    private NowActionStatus nowAction = NowActionStatus.MilAdjustForm;
    /**
     * Set in callDownloadAttach and put in front of the progress text for download messages;
     * cleared when message 10102 closes the download dialog.
     */
    private String fileName = "";
    /**
     * Highest progress shown so far, so the bar only moves forward: reports of 30, 20 and 50 show
     * 30, then 50. onPageStarted resets it to 10 for the main page.
     */
    private int lastProgress = 5;
    private String attachMsg = "";
    private AlertDialogHelper alertHelper;// 訊息視窗物件
    private Bundle extras;// Activity 傳遞過來資料
    private Intent intent;
    private String param;
    private InfoGetDocDetail docDetailInfo;
    private ParamGetDocDetail docDetailParam;
    /**
     * Full URL of the main form page. Callbacks compare it case-insensitively with the current or
     * failing URL to decide if an event concerns the main page. It is emptied when there is no
     * network, so then no event counts as the main page.
     */
    private String pageUrl = "";// webview url
    private ProgressDialogHelper fileProgressDialog;
    private Context context;
    // 附加檔案
    private ItemAppFile attachFile = null;
    private String acceptType = "*/*";
    /**
     * Taken from isCaptureEnabled in onShowFileChooser and saved in the instance state, so the
     * chooser mode survives recreation while the permission prompt is open. It is used again in
     * onRequestPermissionsResult.
     */
    private boolean isOnlyCamera = false;
    private int tabId = -1;
    /**
     * Form info from the cached document detail; used as the title only when coming from
     * signing_list with no form name.
     */
    private ItemDynamicForm dynamicForm = null;
    /**
     * Title passed by the caller. When it is non-empty it beats the cached form name.
     */
    private String formName = "";

    /**
     * Untyped list filled once in showMediaTypeSelect with one ItemListData per emMediaType and
     * reused afterward; every entry keeps the file id of the first file it was built for.
     */
    private List mediaTypes = new ArrayList<>();


    /**
     * 設定TAG及標題
     */
    public enum NowActionStatus {
        /**
         * Arguments are code, title string resource, action, server path and source id. Each code
         * equals its constant's name, which lets valueOf in getNowActionStatus and in
         * shouldOverrideUrlLoading turn a code back into the same constant.
         */
        MilAdjustForm("MilAdjustForm", R.string.mil_adjust_title, "MilAdjustForm",
                "/APPAPI/MIL/MilAdjustForm.aspx", "MilAdjustForm"),
        MilRequestForm("MilRequestForm", R.string.mil_request_form_title, "MilRequestForm",
                "/APPAPI/MIL/MilRequestForm.aspx", "MilRequestForm"),
        MilAdujstLocForm("MilAdujstLocForm", R.string.mil_sign_auto_add_loc_title,
                "MilAdujstLocForm", "/APPAPI/MIL/MilAdjustLocForm.aspx", "MilAdujstLocForm"),
        MilAddLocForm("MilAddLocForm", R.string.mil_miles_add_loc_title, "MilAddLocForm",
                "/APPAPI/MIL/MilAddLocForm.aspx", "MilAddLocForm"),
        /**
         * The five SysForm_* constants all post to the UnsignedDocDetail page and differ only in
         * code and title. initItem picks one of them from BUNDLE_REPORT_CODE.
         */
        SysForm_AdjMiles("SysForm_AdjMiles", R.string.mil_adjust_form_title2,
                "UnsignedDocDetail", "/APPAPI/MIL/UnsignedDocDetail.aspx", "UnsignedDocDetail"),
        SysForm_MilesPayment("SysForm_MilesPayment", R.string.mil_request_form_title,
                "UnsignedDocDetail", "/APPAPI/MIL/UnsignedDocDetail.aspx", "UnsignedDocDetail"),
        SysForm_MilesPayment2("SysForm_MilesPayment2", R.string.mil_request_form_title,
                "UnsignedDocDetail", "/APPAPI/MIL/UnsignedDocDetail.aspx", "UnsignedDocDetail"),
        SysForm_MilesLocAdj("SysForm_MilesLocAdj", R.string.mil_adjust_auto_add_loc_form_title,
                "UnsignedDocDetail", "/APPAPI/MIL/UnsignedDocDetail.aspx", "UnsignedDocDetail"),
        SysForm_MilesAddLoc("SysForm_MilesAddLoc", R.string.mil_miles_add_loc_title,
                "UnsignedDocDetail", "/APPAPI/MIL/UnsignedDocDetail.aspx", "UnsignedDocDetail"),
       ;


        private String code;
        private String action;
        private int titleRes;
        private String urlAppend;
        private String src_id;

        private NowActionStatus(String code, int titleRes, String action, String urlAppend,
                                String src_id) {
            this.code = code;
            this.titleRes = titleRes;
            this.action = action;
            this.urlAppend = urlAppend;
            this.src_id = src_id;
        }

        public String getAction() {
            return this.action;
        }

        public String getCode() {
            return this.code;
        }

        /**
         * Ignores the receiver and resolves by exact constant name through valueOf. For example,
         * "MilRequestForm" gives MilRequestForm, while an unknown name throws
         * IllegalArgumentException and null throws NullPointerException.
         */
        public NowActionStatus getNowActionStatus(String action) {
            return NowActionStatus.valueOf(action);
        }

        /**
         * Passed to MilDetail as BUNDLE_s_src when a detail page is opened from this form.
         */
        public String getSrc_id() {
            return src_id;
        }

        public int getTitleRes() {
            return this.titleRes;
        }

        /**
         * Appended to the host URL from AppConfig.getURL to form pageUrl, for example host plus
         * "/APPAPI/MIL/MilRequestForm.aspx".
         */
        public String getUrlAppend() {
            return this.urlAppend;
        }
    }

    /**
     * Identifies the save-to-storage progress dialog in fileProgressDialog calls, kept apart from
     * the download dialog, which is keyed by task code instead.
     */
    private final String fileSaveTag = ("File_Save_to_SDCard" + MilForm.TAG);

    /**
     * Delegates detection to the inherited isTokenTimeOut. On timeout it shows a non-cancelable
     * waiting dialog on the UI thread and starts a relogin that reports to resultHandler; case
     * 10002 then reloads the page. The returned flag lets the error callbacks skip their own
     * blanking and toast while a relogin is running.
     */
    private boolean chkTokenTimeOut(WebView view, int errorCode, boolean isCloseLoading) {
        boolean blnIsLogout = isTokenTimeOut(view, errorCode, isCloseLoading);
        if (blnIsLogout) {
            runOnUiThread(new Runnable() {
                // 透過runOnUiThread畫面事件[顯示]
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, resultHandler);
        }
        return blnIsLogout;
    }


    /**
     * Collects the permissions still missing. If any are missing, it requests them with code 10000
     * and onRequestPermissionsResult continues; otherwise it opens the chooser at once. For
     * example, on API 30 with the camera already granted, the list stays empty and the chooser
     * opens directly.
     */
    private void checkCameraPermissions(boolean isOnlyCamera) {
        try {
            List<String> permissions = new ArrayList<>();
            int resultCode;
            // 檢查是否有 相機 功能
            resultCode = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (resultCode != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            // Write-storage permission is checked only up to Android 9, matching openImageChooser,
            // which writes the photo into a public folder below Android 10 and through MediaStore
            // from Android 10 on.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // 檢查是否有 存取記憶卡 功能
                resultCode = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (resultCode != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            // 顯示系統功能窗
            if (!permissions.isEmpty()) {
                String[] requestPermission = permissions.toArray(new String[permissions.size()]);
                // The same request code 10000 is used for the chooser activity, so
                // onRequestPermissionsResult and onActivityResult both branch on it.
                ActivityCompat.requestPermissions(this, requestPermission, 10000);
            } else {
                openImageChooser(isOnlyCamera);
            }

        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
                    + ".doTakePhoto.ActivityNotFoundException", e.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
        }
    }


    /**
     * Runs on fileThread, called from attachActionHandler. It copies the cached file out via
     * saveFileToSDCardDownload, with progress sent to fileDialogHandler. Status "-1" returns the
     * message so the caller shows an error dialog, status "0" shows an info dialog here, and a
     * null status or any other status returns an empty string.
     */
    private String callSaveFileToSDCardDownload(ItemAppFile file) {
        String msg = "";
        String sFilePath = ImageFileUtility.getFilePathInCache(context, file.getFile_id(),
                file.getFile_name());
        ItemAppStatus status = saveFileToSDCardDownload(context, sFilePath, file.getFile_name(),
                fileDialogHandler);
        if (status != null) {
            if (status.getStatus().equalsIgnoreCase("-1")) {
                msg = status.getMsg();
            } else if (status.getStatus().equalsIgnoreCase("0")) {
                alertHelper.showMessageDialog(
                        getResources().getString(R.string.msg_AttachFileAction_Save),
                        status.getMsg(), false, AlertDialogHelper.MessageType.info);
            }
        }
        return msg;
    }

    /**
     * Inserts an empty image row into MediaStore, on external storage when it is mounted and
     * internal otherwise. The returned Uri becomes the camera's EXTRA_OUTPUT target, and
     * ContentResolver.insert may return null.
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new ContentValues());
        } else {
            return this.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    new ContentValues());
        }
    }


    // 釋放 WebView 並返回上一頁
    private void goBack(Intent intent, int resultCode) {
        // Destroying the shared WebView before leaving means the next form screen starts with a
        // fresh one. The result codes used here are 2 for back, 200 after a successful submit and
        // 996 for a user change.
        if (appMain != null) {
            appMain.destroyWebView();
        }
        goBack(context, intent, sNowNodeCode, resultCode);
    }

    private void getCacheData(Bundle savedInstanceState) {
        // Reads back the flags written in onSaveInstanceState; a missing key leaves the field at
        // its default of false.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = "
                    + isSysDestroy);
        }
        if (savedInstanceState.containsKey("BUNDLE_isOnlyCamera")) {
            isOnlyCamera = savedInstanceState.getBoolean("BUNDLE_isOnlyCamera");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_isOnlyCamera = "
                    + isOnlyCamera);
        }
    }

    /**
     * 取得File附件型態
     *
     * @param file_name 附件名稱
     */
    private AppUtility.emFileType getFileType(String file_name) {
        // Returns FT_application when the name is empty or its only dot is the first character;
        // otherwise it looks up the lowercased extension, dot included. For example, "Report.PDF"
        // gives position 6 and ".pdf", while ".profile" gives position 0 and stays FT_application.
        // A full path also works, because only the last dot counts.
        AppUtility.emFileType fileType = AppUtility.emFileType.FT_application;
        if (!isEmptyString(file_name)) {
            int position = file_name.lastIndexOf(".");
            if (position > 0) {
                String fileExt = file_name.substring(position).toLowerCase();
                fileType = AppUtility.emFileType.getFileTypeByCode(fileExt);
            }
        }
        return fileType;
    }

    // 將動態表單讀進來
    private void loadDocDetail() {
        // Scans the transactions cached under TAG for this activity level and keeps the one with
        // tid BUNDLE_F_infoGetDocDetail; if several match, the last one wins. It must run before
        // setView, which may use dynamicForm as the title.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getDocDetail");
        Iterable<ItemAppTransation> list = (Iterable<ItemAppTransation>) appMain
                .getCacheDataByType(TAG, false, iActivityLevel);
        for (ItemAppTransation item : list) {
            if (item.getTid().equalsIgnoreCase("BUNDLE_F_infoGetDocDetail")) {
                docDetailInfo = InfoGetDocDetail.convStringToItem(item.getTdata());
                // 待簽核文件詳細資料
                dynamicForm = docDetailInfo.getForm_info();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // 選完檔案後，在這邊返回選取結果
        if (requestCode == 10000
                && appMain.getFileCallback() != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // When the picker returns both clip data and a data string, this assignment
                    // replaces the array built from the clip items.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }

                // The camera writes to EXTRA_OUTPUT and usually returns no data, so the stored Uri
                // is the only way to report the photo. For example, after a capture with an empty
                // intent, results becomes a one-element array holding appMain.getFileUri().
                if (results == null) {
                    // 沒有回傳資料時，改用拍照存檔的 Uri
                    Uri fileUri = appMain.getFileUri();
                    if (fileUri != null) {
                        results = new Uri[]{fileUri};
                    }
                }

            }
            appMain.getFileCallback().onReceiveValue(results);
        }
    }

    private void initData() {
        // Called only on a fresh start; a restored activity keeps the page already in the shared
        // WebView.
        loadWebView();
    }

    // 將前頁所傳資料放入項目欄位
    private void initItem() {
        // Reads the extras in a fixed order. BUNDLE_REPORT_CODE is compared case-insensitively and
        // only against the SysForm codes. BUNDLE_WEBVIEW_LOAD_REQUEST is read afterward, so when
        // both are present it decides nowAction. loadDocDetail runs only when extras exist.
        if (extras != null) {
            if (extras.containsKey("BUNDLE_REPORT_CODE")) {
                String code = extras.getString("BUNDLE_REPORT_CODE");
                if (NowActionStatus.SysForm_AdjMiles.getCode().equalsIgnoreCase(code)
                        || NowActionStatus.SysForm_MilesPayment.getCode().equalsIgnoreCase(code)
                        || NowActionStatus.SysForm_MilesPayment2.getCode().equalsIgnoreCase(code)
                        || NowActionStatus.SysForm_MilesLocAdj.getCode().equalsIgnoreCase(code)
                        || NowActionStatus.SysForm_MilesAddLoc.getCode().equalsIgnoreCase(code)) {
                    // The receiver's own value does not matter; getNowActionStatus resolves the
                    // constant by name.
                    nowAction = nowAction.getNowActionStatus(code);
                }
            }
            if (extras.containsKey("BUNDLE_WEBVIEW_LOAD_REQUEST")) {
                String action = extras.getString("BUNDLE_WEBVIEW_LOAD_REQUEST");
                nowAction = nowAction.getNowActionStatus(action);
            }
            if (extras.containsKey("BUNDLE_P_DETAIL_PARAM")) {
                // Needed by every SysForm_* action; without it loadWebView shows the parameter
                // error and posts nothing.
                docDetailParam = ParamGetDocDetail.convStringToItem(extras
                        .getString("BUNDLE_P_DETAIL_PARAM"));

            }
            if (extras.containsKey("BUNDLE_Param")) {
                // Serialized parameters parsed later by loadWebView into ParamAppMilDetail or
                // ParamAppMilRequestItem, depending on nowAction.
                param = extras.getString("BUNDLE_Param");
            }

            if (extras.containsKey("BUNDLE_P_TAB_ID")) {
                tabId = extras.getInt("BUNDLE_P_TAB_ID", -1);
            }
            if (extras.containsKey("BUNDLE_FORM_NAME")) {
                formName = extras.getString("BUNDLE_FORM_NAME");
            }
            // 將動態表單讀取進來
            loadDocDetail();
        }
    }

    /**
     * 連接Webview取得檔案所需之Dialog，顯示模式將由Webview回傳參數(isOnlyCamera)決定
     * 1. 當isOnlyCamera為true時，只顯示拍照 2.
     * 當isOnlyCamera為false時，會顯示拍照和所有檔案選單
     *
     * @param isOnlyCamera 是否只能透過拍照取得檔案，若true則不顯示檔案選單
     */
    private void openImageChooser(boolean isOnlyCamera) {

        // Builds the camera output Uri and stores it on appMain, then shows a chooser with the
        // camera as the main choice and a GET_CONTENT picker as an extra entry unless camera-only
        // was asked. The result comes back to onActivityResult with request code 10000.
        try {
            Uri imageUri;
            // From Android 10 the photo goes through a MediaStore row. Below that it is a
            // timestamped file IMG_<millis>.jpg in a subfolder of public Pictures, shared through
            // FileProvider from Android 7 and as a plain file Uri before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageUri = createImageUri();
            } else {
                File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "AndroidExampleFolder");

                if (!cameraDataDir.exists()) {
                    cameraDataDir.mkdirs();
                }

                String photoId = String.valueOf(System.currentTimeMillis());
                File photoFile = new File(cameraDataDir + File.separator + "IMG_" + photoId + ".jpg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(context, "com.zallalio.servicejdc.app.fileprovider", photoFile);

                } else {
                    imageUri = Uri.fromFile(photoFile);
                }
            }

            // Kept on the application object rather than the activity, so handleFileChooserResult
            // can still find it if the activity is recreated while the camera app runs.
            appMain.setFileUri(imageUri);

            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // 選取檔案的 intent
            Intent extensionIntent1 = new Intent("android.intent.action.GET_CONTENT", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Always asks for any type; the accept type recorded from the page does not narrow
            // this picker.
            extensionIntent1.setType("*/*");   //選取何種格式的file
            extensionIntent1.addCategory(Intent.CATEGORY_OPENABLE);

            Intent chooser = Intent.createChooser(takePhotoIntent, getResources().getString(R.string.schedule_note_photo_select_title));
            // 將其餘檔案選單也顯示在拍照功能選單中
            if (!isOnlyCamera) {
                // EXTRA_INITIAL_INTENTS adds the file picker as a further option inside the camera
                // chooser.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{extensionIntent1});
            }

            try {
                // Without a matching activity the toast is the only result; the pending file
                // callback is not answered on this path.
                startActivityForResult(chooser, 10000);
            } catch (ActivityNotFoundException l_exception) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "openImageChooserActivity.ActivityNotFoundException="
                        + l_exception.getMessage());
                showToast(getResources().getString(R.string.msg_attach_file_cannot_open_select), Gravity.BOTTOM);
            }
        } catch (Exception exception) {
            // Any other failure, such as a FileProvider path error, is shown as a toast with the
            // exception text.
            showToast("Exception:" + exception);
        }
    }


    //region loadWebView()
    private void loadWebView() {

        // Runs on the UI thread because WebView settings and loads must happen there. It is
        // reached from initData, from the header refresh button, and from a successful relogin in
        // resultHandler.
        runOnUiThread(new Runnable() {
            @SuppressLint({
                    "SetJavaScriptEnabled", "NewApi"
            })
            // 透過runOnUiThread畫面事件[顯示]
            public void run() {
                // Stays hidden until onPageStarted sees the main URL and shows it again.
                progressBar.setVisibility(View.GONE);
                List<Pair> pairs = new ArrayList<Pair>();
                // 簽章失敗時不送出網頁請求
                boolean isSignFailed = false;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showWebViewData().nowQueryAction:" + nowAction.getUrlAppend());

                switch (nowAction) {

                    case MilAdjustForm:
                    case MilRequestForm:
                    case MilAdujstLocForm:
                    case MilAddLocForm:
                    case SysForm_AdjMiles:
                    case SysForm_MilesPayment:
                    case SysForm_MilesLocAdj:
                    case SysForm_MilesAddLoc:
                    case SysForm_MilesPayment2:
                        // Every action posts to the configured host plus its own path; pairs
                        // collected below become the POST body.
                        pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context))
                                + nowAction.getUrlAppend();
                        urlParams = "";

                        try {
                            /*
                             * token：所有webview頁面需帶入之參數
                             */
                            ParamSigner paramSigner;
                            // Each branch checks its required input. On failure it shows a toast
                            // and returns from run(), which skips the WebView setup and the post,
                            // so the previous page stays on screen.
                            switch (nowAction) {
                                case MilAdjustForm:
                                    // The adjust form needs user_sn; date is sent but not checked,
                                    // unlike in the add-location branch.
                                    ParamAppMilDetail paramAppMilDetail = ParamAppMilDetail.convStringToItem(param);
                                    if (paramAppMilDetail != null
                                            && !isEmptyString(paramAppMilDetail.getUser_sn())) {
                                        pairs.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                                        pairs.add(new Pair("user_sn", paramAppMilDetail.getUser_sn()));
                                        pairs.add(new Pair("date", paramAppMilDetail.getDate()));
                                        pairs.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                                    } else {
                                        showToastActivityLocate(getResources().getString(
                                                R.string.err_msg_extend_param_error));
                                        return;
                                    }
                                    break;
                                case MilRequestForm:
                                    // The request form sends records in place of date.
                                    ParamAppMilRequestItem paramMRF = ParamAppMilRequestItem
                                            .convStringToItem(param);
                                    if (paramMRF == null
                                            || isEmptyString(paramMRF.getUser_sn())) {
                                        showToastActivityLocate(getResources().getString(
                                                R.string.err_msg_extend_param_error));
                                        return;
                                    }
                                    pairs.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                                    pairs.add(new Pair("user_sn", paramMRF.getUser_sn()));
                                    pairs.add(new Pair("records", paramMRF.getRecords()));
                                    pairs.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                                    break;
                                case MilAdujstLocForm:
                                    ParamAppMilDetail paramAppMilDetail2 = ParamAppMilDetail
                                            .convStringToItem(param);
                                    if (paramAppMilDetail2 != null
                                            && !isEmptyString(paramAppMilDetail2.getUser_sn())) {
                                        pairs.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                                        pairs.add(new Pair("user_sn", paramAppMilDetail2
                                                .getUser_sn()));
                                        pairs.add(new Pair("date", paramAppMilDetail2.getDate()));
                                        pairs.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                                    } else {
                                        showToastActivityLocate(getResources().getString(
                                                R.string.err_msg_extend_param_error));
                                        return;
                                    }
                                    break;
                                case MilAddLocForm:
                                    ParamAppMilDetail paramAppMilDetail3 = ParamAppMilDetail
                                            .convStringToItem(param);
                                    // The add-location form requires both user_sn and date.
                                    if (paramAppMilDetail3 != null
                                            && !isEmptyString(paramAppMilDetail3.getUser_sn())
                                            && !isEmptyString(paramAppMilDetail3.getDate())) {
                                        pairs.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                                        pairs.add(new Pair("user_sn", paramAppMilDetail3
                                                .getUser_sn()));
                                        pairs.add(new Pair("date", paramAppMilDetail3
                                                .getDate()));
                                        pairs.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                                    } else {
                                        showToastActivityLocate(getResources().getString(
                                                R.string.err_msg_extend_param_error));
                                        return;
                                    }
                                    break;
                                case SysForm_AdjMiles:
                                case SysForm_MilesPayment:
                                case SysForm_MilesPayment2:
                                case SysForm_MilesLocAdj:
                                case SysForm_MilesAddLoc:
                                    // Document detail pages need a document id. They send id,
                                    // delegate_for_user_sn and doc_type instead of user fields.
                                    if (docDetailParam != null
                                            && !isEmptyString(docDetailParam.getId())) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showWebViewData().paramGetDocDetail = " + ParamGetDocDetail.convItemToString(docDetailParam));
                                        pairs.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                                        pairs.add(new Pair("id", docDetailParam.getId()));
                                        pairs.add(new Pair("delegate_for_user_sn",
                                                docDetailParam.getDelegate_for_user_sn()));
                                        pairs.add(new Pair("doc_type", docDetailParam.getDoc_type()));
                                        pairs.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                                    } else {
                                        showToastActivityLocate(getResources().getString(
                                                R.string.err_msg_extend_param_error));
                                        return;
                                    }
                                    break;
                                default:
                                    showToastActivityLocate(getResources().getString(
                                            R.string.webview_error_msg,
                                            getResources().getString(R.string.err_msg_param_error)));
                                    break;

                            }

                            // ParamSigner.sign is evaluated before pairs.add, so the signature
                            // covers token through culture and never includes itself. Any pair
                            // added after this line would not be signed.
                            paramSigner = new ParamSigner();
                            paramSigner.setParams(pairs);
                            pairs.add(new Pair("sig", ParamSigner.sign(paramSigner,
                                    AppConfig.getSignatureKey(getResources().getString(R.string.appkey)))));

                        } catch (NoSuchAlgorithmException e) {
                            isSignFailed = true;
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
                                    String.valueOf(e.getMessage())));
                        }


                        break;

                    default:
                        break;
                }

                // Turns the collected pairs into the body string for postUrl.
                urlParams = getUrlParamString(pairs);

                // Settings are applied again on every load because the WebView is shared through
                // appMain and may carry settings from an earlier screen.
                WebSettings webSettings = webView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setUseWideViewPort(true);
                // 缩放至屏幕的大小
                webSettings.setLoadWithOverviewMode(true);
                // 以 User-Agent 字串帶入 token
                String sTmpString = "";
                sTmpString = "token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true);
                webSettings.setUserAgentString(sTmpString);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                // clearCache(true) also drops disk cache, so each load fetches the form again.
                webView.clearCache(true);
                webView.requestFocus();
                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onProgressChanged=" + newProgress);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onProgressChanged.url=" + view.getUrl());
                        // Below 100 the bar only moves forward. At 100 the loading dialog closes
                        // only when the view's URL equals pageUrl; for other URLs onPageFinished
                        // clears loading instead.
                        if (newProgress < 100) {
                            if (lastProgress < newProgress) {
                                lastProgress = newProgress;
                                progressBar.setProgress(newProgress);
                            }
                        } else {
                            if (pageUrl.equalsIgnoreCase(view.getUrl())) {
                                progressBar.setVisibility(View.GONE);
                                closeLoading();
                            }
                        }
                    }

                    /**
                     * Android 5.0+
                     */
                    @Override
                    public boolean onShowFileChooser(WebView webView,
                                                     ValueCallback<Uri[]> filePathCallback,
                                                     FileChooserParams fileChooserParams) {

                        // Resets acceptType and isOnlyCamera on each call, stores the callback on
                        // appMain and starts the permission check. Returning true takes over the
                        // chooser, so the callback must later get a value or null;
                        // onActivityResult and the permission denial path do this.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "openFileChooser For Android >= 5.0");
                        acceptType = "*/*";
                        isOnlyCamera = false;
                        if (fileChooserParams != null) {
                            // True when the page's file input asks for capture, which hides the
                            // file picker entry in openImageChooser.
                            isOnlyCamera = fileChooserParams.isCaptureEnabled();

                            if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                                acceptType = fileChooserParams.getAcceptTypes()[0];// 陣列可能為空，直接取[0]會Error
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "openFileChooser fileChooserParams.getAcceptTypes=" + acceptType);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "openFileChooser fileChooserParams.isCaptureEnabled=" + isOnlyCamera);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "openFileChooser fileChooserParams.getMode=" + fileChooserParams.getMode());
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "openFileChooser fileChooserParams.getFilenameHint=" + fileChooserParams.getFilenameHint());
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "openFileChooser fileChooserParams.getTitle=" + fileChooserParams.getTitle());

                        }
                        if (appMain != null) {
                            appMain.setFileCallback(filePathCallback);
                        }
                        checkCameraPermissions(isOnlyCamera);

                        return true;
                    }

                });
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend,
                                                   Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        // Sends the POST data again without asking the user, for example when the
                        // posted form page is reloaded.
                        resend.sendToTarget();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        // Runs for every page. It clears all loading dialogs, then checks for a
                        // token timeout with -999, since no HTTP status is available here.
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);
                        clearAllLoading();
                        chkTokenTimeOut(view, -999, true);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl=" + view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getOriginalUrl());

                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageStarted");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                        // Only the main page shows the cancelable loading dialog and the progress
                        // bar, so about:blank or later navigations do not show them.
                        if (pageUrl.equalsIgnoreCase(url)) {
                            showLoading(context, LoadingMessage.msgLoadWaiting, true,
                                    loadingCancelListener);
                            // The next progress report must go above 10 before the bar moves.
                            lastProgress = 10;
                            progressBar.setProgress(lastProgress);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        super.onPageStarted(view, url, facIcon);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                                                String failingUrl) {// Android 6.0 以下
                        // Callback used on platforms before API 23. The message is the error code,
                        // plus AppConfig.strDOT and the description when there is one. For
                        // example, code -2 with a null description gives "-2".
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        closeLoading();
                        boolean isMainPage = failingUrl.equalsIgnoreCase(pageUrl);
                        description = description == null ? "" : description;
                        String errorMsg = errorCode
                                + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
                                + description;
                        // During a token timeout, the relogin handles the page. Otherwise a
                        // failing main page is replaced by about:blank and the error is shown; a
                        // failing sub-resource only shows the toast.
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (isMainPage) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(
                                    R.string.webview_error_msg, errorMsg));
                        }

                    }

                    /**
                     * HTTP 回應錯誤時顯示錯誤訊息
                     */
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        // The message joins the status code and reason phrase the same way, for
                        // example 404 with "Not Found". The status code is passed to
                        // chkTokenTimeOut so a token-expiry status can start a relogin.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        progressBar.setVisibility(View.GONE);
                        closeLoading();
                        boolean isMainPage = request.getUrl().toString().equalsIgnoreCase(pageUrl);
                        int errorCode = errorResponse.getStatusCode();
                        String reasonPhrase = errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "";
                        String errorMsg = errorCode
                                + (reasonPhrase.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
                                + reasonPhrase;

                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (isMainPage) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(
                                    R.string.webview_error_msg, errorMsg));
                        }
                    }

                    /**
                     * SSL 連接有誤時則不給連
                     */
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                                   SslError error) {
                        // Every SSL error cancels the load and shows the SSL failure message; no
                        // certificate is accepted here.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        closeLoading();
                        error.getCertificate();
                        showToastActivityLocate(getResources().getString(
                                R.string.version_ssl_fail));
                        handler.cancel();
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // App action URLs are tried against ProcStatus, ShowMilDetail,
                        // MilRequestItem and LoadFile in that order; the first parser that returns
                        // data wins, and data[2] carries its JSON payload. An app URL that matches
                        // none shows a parameter error but still returns true, so the WebView
                        // never navigates to it.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);
                        if (isServicejdcAction(url)) {
                            String[] data = null;
                            data = converServicejdcAction(url, AppUtility.HtmlApiAction.ProcStatus);
                            if (data != null) {
                                // Only status "0" ends the form, with result 200 and a toast; any
                                // other status falls through to the later parsers.
                                ItemAppStatus status = ItemAppStatus.convStringToItem(data[2]);
                                if (status != null && status.getStatus().equalsIgnoreCase("0")) {
                                    showToast(status.getMsg(), Gravity.BOTTOM, true);
                                    goBack(intent, 200);
                                    return true;
                                }
                            }
                            data = null;
                            data = converServicejdcAction(url, AppUtility.HtmlApiAction.ShowMilDetail);
                            if (data != null) {
                                TraceUtility.traceShowToast(context, "[parser: ShowMilDetail] " +"攔截到需導頁至B45_1.3里程數-明細網頁");
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("BUNDLE_Param", data[2]);
                                ItemUserInfo userInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
                                bundle.putString("BUNDLE_UserName", userInfo.getName());//登入者名稱
                                // valueOf(getCode()) yields nowAction itself because codes match
                                // constant names. Payment2 hides MilDetail's top bar, while
                                // Payment and the request form make it read-only.
                                if (NowActionStatus.valueOf(nowAction.getCode()) == NowActionStatus.SysForm_MilesPayment2) {
                                    bundle.putBoolean("BUNDLE_IS_TOP_BAR_HIDDEN", true);
                                }
                                if (NowActionStatus.valueOf(nowAction.getCode()) == NowActionStatus.SysForm_MilesPayment || NowActionStatus.valueOf(nowAction.getCode()) == NowActionStatus.MilRequestForm) {
                                    bundle.putBoolean("BUNDLE_IS_TOP_BAR_READ_ONLY", true);
                                }
                                // Opens MilDetail in single-detail mode with the adjust button
                                // off. Request code 9710 comes back to onActivityResult, which
                                // reacts only to result codes 999 and 996.
                                bundle.putString("BUNDLE_WEBVIEW_LOAD_REQUEST", MilDetail.NowActionStatus.MilDetail.getCode());
                                bundle.putString("BUNDLE_s_src", nowAction.getSrc_id());
                                //是否顯示調整畫面按鈕
                                bundle.putBoolean("BUNDLE_IS_ENABLE_ADJUST_BUTTON", false);
                                intent.putExtras(bundle);
                                intent.setClass(context, MilDetail.class);
                                startActivityForResult(intent, 9710);
                                return true;
                            }
                            data = null;
                            data = converServicejdcAction(url, AppUtility.HtmlApiAction.MilRequestItem);
                            if (data != null) {
                                TraceUtility.traceShowToast(context, "[parser: MilRequestItem] " +"攔截到需導頁至B45_1.4里程數-批次明細網頁");
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("BUNDLE_Param", data[2]);
                                ItemUserInfo userInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
                                bundle.putString("BUNDLE_UserName", userInfo.getName());       //登入者名稱
                                bundle.putBoolean("BUNDLE_IS_TOP_BAR_HIDDEN", true);
                                // A batch detail always hides the top bar, whatever nowAction is.
                                bundle.putString("BUNDLE_WEBVIEW_LOAD_REQUEST", MilDetail.NowActionStatus.MilBatchDetail.getCode());
                                bundle.putString("BUNDLE_s_src", nowAction.getSrc_id()); //依據動作,設定service id
                                intent.putExtras(bundle);
                                intent.setClass(context, MilDetail.class);
                                startActivityForResult(intent, 9710);
                                return true;
                            }
                            data = null;
                            data = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadFile);
                            if (data != null) {
                                // Downloads the file or shows it from cache; see openFile.
                                openFile(data);
                                return true;
                            } else {
                                showToast(context.getResources().getString(R.string.err_msg_param_error));
                                return true;
                            }
                        }
                        // Any non-app URL is left to openOtherHostOutside, whose return value
                        // decides whether the WebView loads it.
                        return openOtherHostOutside(url);
                    }

                    /**
                     * Android 6.0 以上
                     */
                    @TargetApi(23)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request,
                                                WebResourceError error) {// Android 6.0 以上
                        // Callback used from API 23. It also fires for sub-resources, so
                        // isMainPage decides whether the page is blanked; the message is built as
                        // in the older callback.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        closeLoading();
                        boolean isMainPage = request.getUrl().toString()
                                .equalsIgnoreCase(pageUrl);
                        int errorCode = error.getErrorCode();
                        String errorDescription = error.getDescription() != null ? error
                                .getDescription().toString() : "";
                        String errorMsg = errorCode
                                + (errorDescription.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
                                + errorDescription;
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (isMainPage)
                                view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(
                                    R.string.webview_error_msg, errorMsg));
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");

                        // The default implementation calls the String overload above, so app URL
                        // handling also runs on platforms that use this request-based callback.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                });

                // With no network, pageUrl is emptied, a blank page is loaded and a toast shown.
                // Otherwise the form is POSTed unless signing failed.
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    if (!isSignFailed) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + urlParams.length());
                        showLoading(context, LoadingMessage.msgLoadWaiting, true,
                                loadingCancelListener);
                        // getBytes uses the platform default charset for the form-encoded body.
                        webView.postUrl(pageUrl, urlParams.getBytes());
                    }
                } else {
                    pageUrl = "";
                    webView.loadUrl("about:blank");
                    showToastActivityLocate(getResources().getString(
                            R.string.http_netNotConnect));
                }

            }
        });

    }
    //endregion

    /**
     * 打開檔案指定的Activity
     */
    private String openAttachFile(Context context, ItemAppFile l_file, String l_content_type) {

        // Returns an empty string when the viewer starts, or a message for the caller to show. It
        // is called from fileThread and from mediaTypeHandler; sExt is the lowercased path and is
        // used only to work out the type.
        String l_message = "";
        try {

            String sFilePath = ImageFileUtility.getFilePathInCache(context,
                    l_file.getFile_id(), l_file.getFile_name());
            String sExt = sFilePath.toLowerCase();

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);

            // 已下載且可找到的檔案才開啟
            File fileForUri = new File(sFilePath);
            // Only a file already in the cache is opened; otherwise the not-exist message is
            // returned.
            if (fileForUri.exists()) {

                Uri contentFileUri;
                // From Android 7 the file is shared through FileProvider with a read grant,
                // because a plain file Uri cannot be passed to another app there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    contentFileUri = FileProvider.getUriForFile(this.context, "com.zallalio.servicejdc.app.fileprovider", fileForUri);
                } else {
                    contentFileUri = Uri.fromFile(fileForUri);
                }

                // 未指定類型時,利用副檔名來判別檔案型態
                if (isEmptyString(l_content_type)) {
                    AppUtility.emFileType fileType = getFileType(sExt);
                    l_content_type = fileType.getType();
                }

                viewIntent.setDataAndType(contentFileUri, l_content_type);
                startActivity(viewIntent);
                l_message = "";

            } else {
                l_message = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException e) {
            // No installed app handles this MIME type.
            l_message = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception ex) {
            l_message = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + ex.getMessage();
        }

        return l_message;
    }


    /**
     * 開啟附件檔案
     */
    private void openFile(String[] data) {


        // data[2] holds JSON with file_id and file_name. A JSON error leaves both null, so nothing
        // happens beyond the stack trace. With both present, a cached file opens the action menu
        // at once, a missing URL shows a toast, and otherwise the download starts and the menu
        // appears when message 14502 arrives.
        String toastMsg = "";
        String strTitle = getResources().getString(R.string.atd_punch_action);
        String jsonString = data[2];
        attachFile = null;
        if (!isEmptyString(jsonString)) {
            JSONObject jsonObject;
            String fileId = null;
            String fileName = null;
            try {
                jsonObject = new JSONObject(jsonString);
                fileId = jsonObject.getString("file_id");
                fileName = jsonObject.getString("file_name");

            } catch (JSONException e) {
                TraceUtility.traceStackTrace(e);
            }
            if ((!isEmptyString(fileId)) && (!isEmptyString(fileName))){

                attachFile = new ItemAppFile();
                attachFile.setFile_id(fileId);
                attachFile.setFile_name(fileName);

                // getAttachFileUrl builds the download URL from the file id alone.
                String r_str = AppUtility.dataprocess.getAttachFileUrl(fileId);

                attachFile.setAtt_url(r_str);

                // The cache check comes first, so a file downloaded earlier is not fetched again.
                if (ImageFileUtility.checkFileInCache(context, fileId, fileName)) {
                    showAttachAction(context, attachFile);
                    toastMsg = "";
                } else if (isEmptyString(attachFile.getAtt_url())) {
                    toastMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);

                } else {
                    callDownloadAttach(attachFile);
                    toastMsg = "";
                }


                if(!isEmptyString(toastMsg)) {
                    showToast(toastMsg);
                }

            }

        }
    }


    private void setListener() {

    }

    // UI 佈局
    private void setView() {
        webViewContainer = (LinearLayout) findViewById(R.id.mil_form_llWebViewContainer);
        progressBar = (ProgressBar) findViewById(R.id.mil_form_pbWebviewProgress);
        progressBar.setVisibility(View.GONE);

        // The right header button shows a refresh icon; headBarClickListener reloads the form when
        // it is tapped.
        ivHeadRight.setImageResource(R.drawable.refresh);
        // Coming from signing_list with no form name, the cached form name is used. In any other
        // case formName is set, even when it is empty.
        if (isEmptyString(formName) && getPrevPageName().equals(signing_list.TAG)) {
            if (dynamicForm != null) {
                tvHeadTitle.setText(dynamicForm.getForm_name());
            }
        } else {
            tvHeadTitle.setText(formName);
        }

        // If the title is still empty, the action's title resource fills it. For example, opened
        // from another page without BUNDLE_FORM_NAME, setText("") leaves it empty, so getTitleRes
        // is used.
        if(isEmptyString(tvHeadTitle.getText().toString())) {
            tvHeadTitle.setText(nowAction.getTitleRes());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getString(nowQueryAction.getTitleRes()): "+ getString(nowAction.getTitleRes()));
        }
        setMenuBar(context, sNowNodeCode, false);

    }

    /**
     * 附件選單：開啟、儲存
     */
    private void showAttachAction(Context context, ItemAppFile l_file) {

        Dialog l_dialog; // 對話窗
        // Builds a two-item list where key "0" opens and key "1" saves; both items carry the file
        // id as showData. attachActionHandler tells the choice apart by key.
        attachMsg = "";
        String l_title = getResources().getString(R.string.schedule_jobadd_attached); // 選單標題

        List<ItemListData> l_dlg_item;
        String strItems = "["
                + "{'key':'0','subject':'"
                + getResources().getString(R.string.msg_AttachFileAction_Open)
                + "','showData':'"
                + l_file.getFile_id()
                + "'},"
                + "{'key':'1','subject':'"
                + getResources().getString(R.string.msg_AttachFileAction_Save)
                + "','showData':'"
                + l_file.getFile_id()
                + "'}" + "]";
        l_dlg_item = ItemListData.convStringToList(strItems);

        // If a menu is already on screen, the call ends here, so repeated taps do not stack
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
            // 選單顯示中,跳出
            return;
        }

        DialogFactory l_df = new DialogFactory();
        l_dialog = l_df.createListDialogGravity(context, l_title, l_dlg_item, attachActionHandler
                , false, true, Gravity.CENTER);
        dialog = l_dialog;
        l_dialog.show();


    }

    private void showMediaTypeSelect(final Context ctx, ItemAppFile file) {
        // Builds the list only the first time; each item's key is a media type code that
        // mediaTypeHandler maps back to a MIME type.
        if (mediaTypes == null || mediaTypes.size() == 0) {
            AppUtility.emMediaType[] mediaTypeArray = AppUtility.emMediaType.values();
            for (AppUtility.emMediaType mediaType : mediaTypeArray) {

                ItemListData item = new ItemListData();
                item.setKey(mediaType.getCode());
                item.setSubject(getResources().getString(mediaType.getTypeName()));
                item.setShowData(file.getFile_id());

                mediaTypes.add(item);

            }

        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                // Skips showing the menu while another dialog from this screen is still on screen.
                if (dialog == null || !dialog.isShowing()) {
                    DialogFactory l_df = new DialogFactory();
                    dialog = l_df.createListDialogGravity(ctx, "", mediaTypes, mediaTypeHandler,
                            false, true, Gravity.CENTER);
                    dialog.show();


                }
            }
        });

    }

    private void showToastActivityLocate(String msg) {
        // Shows the message at screen center and passes true as the third argument; used for load
        // and parameter errors.
        showToast(msg, Gravity.CENTER, true);
    }

    @Override
    protected boolean handleBackPressed() {
        // Back sends result 2 and destroys the shared WebView; returning true consumes the event.
        goBack(intent, 2);
        return true;
    }

    protected void handleWebResult(int requestCode, int resultCode, Intent intent) {
        // A pending file-chooser callback takes priority and gets an array of Uris. Otherwise the
        // single-Uri upload callback gets intent.getData(), or null when the result is not OK.
        Uri result = null;
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        if (appMain != null) {
            if (appMain.getFileCallback() != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (appMain.getUploadCallback() != null) {
                appMain.getUploadCallback().onReceiveValue(result);
            }

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        boolean isUserChange = false;
        // Chooser results go to the WebView callbacks. If the WebView is not attached yet, the
        // result is stored on appMain, and onCreate delivers it after restore.
        if (requestCode == 10000) {
            if (appMain.getUploadCallback() != null || appMain.getFileCallback() != null) {
                if (webView != null) {
                    handleWebResult(requestCode, resultCode, intent);
                } else {
                    appMain.setActivityResult(requestCode, resultCode, intent);
                }
            }
        }else{
            // Results from child screens are read by result code: 999 ends the app, and 996 with a
            // user change is passed back to this screen's caller under the same code. Any other
            // code, such as 200 from MilDetail, is ignored.
            switch(resultCode) {
                case 999:
                    // 結束APP
                    AppUtility.EndApp(context, false);
                    break;

                case 996:

                    if(intent != null && intent.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        isUserChange = intent.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                    if(isUserChange) {
                        Intent new_intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                        new_intent.putExtras(bundle);
                        goBack(new_intent, 996);
                    }
                    break;
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language is set before super.onCreate and setContentView, so the layout inflates with
        // the chosen locale.
        AppUtility.setShowLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mil_form);
        // The application object must be AppMain; it holds the WebView, the file callbacks and the
        // stored chooser results.
        appMain = (AppMain) getApplicationContext();
        context = this;
        alertHelper = new AlertDialogHelper(this);// 提示訊息
        fileProgressDialog = new ProgressDialogHelper(this);
        asyncTask = new AppAsyncTask(context, resultHandler);
        intent = getIntent();
        extras = getIntent().getExtras();

        // A fresh start destroys any WebView left by a previous screen; a restore keeps it so the
        // loaded page stays.
        if (savedInstanceState == null) {
            appMain.destroyWebView();
        }
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }
        initHeadBar(headBarClickListener, R.string.report_Title_Empty, true, true);
        // Without a WebView core it shows an alert and returns, skipping every later step, so
        // webView stays null.
        if (!isExistWebViewCore()) {
            alertHelper.showMessageDialog(
                    getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(
                            R.string.dlg_msgWebview_Core_not_exist), true,
                    AlertDialogHelper.MessageType.alert);
            return;
        }

        // initItem must run before setView, because the title depends on formName, dynamicForm and
        // nowAction.
        initItem();// 將前頁所傳資料放入項目欄位
        setView();// 所有物件初始化動作
        setListener();// 所有物件監聽事件
        appMain.initWebView(context, isSysDestroy);
        webView = appMain.getWebView();
        // A view can have only one parent; adding it while another container still holds it would
        // throw IllegalStateException.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        if (webView != null) {
            webViewContainer.addView(webView);

        }
        // A fresh start loads the page. A restore only delivers a chooser result stored on appMain
        // while the WebView was not attached.
        if (savedInstanceState == null) {
            initData();// 載入網頁
        } else {
            // 還原時處理暫存的檔案選擇結果
            if (appMain.getResultIntent() != null) {
                handleWebResult(appMain.getRequestCode(), appMain.getResultCode(),
                        appMain.getResultIntent());
            }

        }
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10000) {
            // For request 10000, it collects the denied camera and storage permissions joined by
            // AppConfig.strDOT. nerverAskAgain becomes true when the rationale check returns false
            // for any returned permission.
            boolean nerverAskAgain = false;
            String deniedPermission = "";
            if (permissions != null && grantResults != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int granted = grantResults[i];
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        if (granted != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission = deniedPermission + (deniedPermission.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                        }
                    } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (granted != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission = deniedPermission + (deniedPermission.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                        }
                    }

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        nerverAskAgain = true;
                    }
                }
            }

            if (permissions != null && permissions.length == 0) {// 沒有回傳權限結果時，視為全部被拒
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    // The assumed denied list follows the same API rule as checkCameraPermissions:
                    // storage is listed only up to Android 9.
                    deniedPermission = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                } else {
                    deniedPermission = Manifest.permission.CAMERA;
                }
                nerverAskAgain = true;
            }

            if (isEmptyString(deniedPermission)) {
                // Uses the isOnlyCamera field, which was restored from the saved state if the
                // activity was recreated during the prompt.
                openImageChooser(isOnlyCamera);// 權限皆已允許
            } else {//使用者未允許權限
                // Answers the pending callback with null before showing the dialog, so the page's
                // file input is released rather than left waiting.
                handleWebResult(requestCode, RESULT_CANCELED, null);
                alertHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), deniedPermission, false, nerverAskAgain);
            }


        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle saveBundle) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState",
                "onSaveInstanceState");
        // Always true, so any recreation from saved state is marked as following a system destroy
        // when it reaches appMain.initWebView.
        saveBundle.putBoolean("BUNDLE_IsSysDestroy", true);
        saveBundle.putBoolean("BUNDLE_isOnlyCamera", isOnlyCamera);
        super.onSaveInstanceState(saveBundle);
    }

    /**
     * 標題列按鈕：左邊返回、右邊重新載入
     */
    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // isClickOverCheckTime debounces by time and view id, so fast repeated taps do not go
            // back twice or reload twice.
            if (isClickOverCheckTime(new Date().getTime(), view.getId())) {
                switch (view.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        goBack(intent, 2);
                        return;
                    case R.id.include_head_bar_rlRight:
                        loadWebView();
                        return;
                    default:
                        break;
                }
            }
        }
    };

    /** 取消網頁載入 */
    android.content.DialogInterface.OnCancelListener loadingCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Closes the loading dialog and tells the user the data is not complete; nothing here
            // stops the WebView load.
            closeLoading();
            showToast(getResources().getString(R.string.dataquery_main_msg_with_data_NotFinish),
                    Gravity.CENTER);
        }
    };
    /**
     * 非同步工作結果處理
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives the relogin result (10002) and the attachment download messages: 10101
            // shows progress, 10102 closes it, 10103 updates the rate and 14502 reports the end.
            // Each download case falls back to tc_None when no task code is given, so only
            // tc_GetAttachFile messages touch the dialog.
            int what = msg.what;
            Bundle data = msg.getData();
            // 執行緒結束
            AppApiUtility.AppAsyncTaskCode code = null;
            int intRate = 0;
            switch (what) {
                // app登入
                case 10002: {
                    // 連線狀態
                    boolean isSuccess = data.getBoolean("AsyncStatus");
                    // 連網狀態
                    boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
                    // 錯誤訊息
                    String strMsg = data.getString("AsyncErrMsg");
                    String jsonString = data.getString("AsyncData");
                    InfoLoginApp loginInfo;
                    boolean blnIsOtherLogin = false;
                    // Status "0" stores the login and marks success. "-2" means another login, and
                    // any other status takes the server's message or a default. A non-empty
                    // message sends the user to the login screen; an empty one clears the relogin
                    // flag and reloads the form.
                    if (isSuccess) {
                        loginInfo = InfoLoginApp.convStringToItem(jsonString);
                        if (loginInfo != null) {
                            // 判斷是否成功登入
                            if (loginInfo.getStatus().equalsIgnoreCase("0")) {
                                // 登入
                                setLogin_SuccParam(loginInfo);
                                setCanAttachFileFlag(loginInfo.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else if (loginInfo.getStatus().equalsIgnoreCase("-2")) {
                                blnIsOtherLogin = true;
                                strMsg = isEmptyString(loginInfo.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : loginInfo.getMsg();
                            } else {
                                strMsg = isEmptyString(loginInfo.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : loginInfo.getMsg();
                            }
                        } else {
                            // 登入失敗
                            // 錯誤訊息
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                            if (isEmptyString(strMsg)) {
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        if (!isEmptyString(strMsg)) {
                            startLogin(context, strMsg, blnIsOtherLogin, jsonString);
                        } else {
                            setIsRunReLogin(false);
                            switch (nowAction) {
                                case MilAdjustForm:
                                    loadWebView();
                                    break;
                                default:
                                    // 刷新畫面
                                    loadWebView();
                                    break;
                            }
                        }
                    } else {
                        // The call itself failed, for example with no network; only an alert is
                        // shown and the page is not reloaded.
                        setIsRunReLogin(false);
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    // Closes the non-cancelable waiting dialog that chkTokenTimeOut opened.
                    clearAllLoading();
                    break;
                }
                // 讀取檔案進度條
                case 10101: {
                    if (data.containsKey("AsyncTask")) {
                        code = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data
                                .getString("AsyncTask"));
                    }
                    // The dialog text is the file name followed by the task's loading message;
                    // AsyncDialogRate sets the dialog's maximum here rather than its progress.
                    String strName = fileName;
                    int intTotal = 0;
                    if (data.containsKey("AsyncDialogRate")) {
                        intTotal = data.getInt("AsyncDialogRate");
                    }
                    if (code == null) {
                        code = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (code == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (fileProgressDialog != null) {
                            fileProgressDialog.showProgressDialogForCode(
                                    "",
                                    code,
                                    strName
                                            + getResources().getString(
                                            code.getLoadMsg()), 0, intTotal);
                        }
                    }
                    break;
                }
                // 關閉下載檔案進度條
                case 10102: {
                    if (data.containsKey("AsyncTask")) {
                        code = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data
                                .getString("AsyncTask"));
                    }
                    if (code == null) {
                        code = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (code == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile && fileProgressDialog != null) {
                        fileProgressDialog.closeRateDialogForCode(code);
                        // Clearing the name keeps a later download from showing this file's name.
                        fileName = "";
                    }
                    break;
                }
                // 下載檔案進度條更新
                case 10103: {
                    if (data.containsKey("AsyncTask")) {
                        code = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data
                                .getString("AsyncTask"));
                    }
                    if (code == null) {
                        code = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    if (data.containsKey("AsyncDialogRate")) {
                        intRate = data.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate="
                            + intRate);
                    if (code == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        // Rate updates are applied only while the dialog tracks a rate, so late
                        // updates after closing are dropped.
                        if (fileProgressDialog != null && fileProgressDialog.isRateTracking()) {
                            fileProgressDialog.setRateForTask(code, intRate);
                        }
                    }
                    break;
                }
                // 下載檔案結束
                case 14502: {
                    // 連線狀態
                    boolean isSuccess = data.getBoolean("AsyncStatus", false);
                    // 連網狀態
                    boolean isNoNetWork = data.getBoolean("AsyncNoNetwork", false);
                    // 錯誤訊息
                    String strMsg = data.getString("AsyncErrMsg");
                    // 檔案代號
                    String strFilePath = data.getString("AsyncFileID");
                    // A success with an empty message opens the action menu for attachFile, which
                    // is now in the cache. A failure without a message uses the task's default
                    // error text.
                    if (isSuccess) {
                        if (!isEmptyString(strMsg)) {
                        }
                    } else {// AsyncTask失敗
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg="
                                + strMsg);
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(
                                    AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }
                    if (!strMsg.equalsIgnoreCase("")) {
                        alertHelper.showMessageDialog(
                                getResources().getString(R.string.dlg_ErrorTitle), strMsg, false,
                                AlertDialogHelper.MessageType.alert);
                    } else {
                        // 點擊附加檔案
                        showAttachAction(context, attachFile);
                    }
                    // 交易狀態
                    if (data.containsKey("AsyncTask")) {
                        code = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data
                                .getString("AsyncTask"));
                    }
                    String strName = "";
                    strName = fileName;
                    // On finish, AsyncDialogRate is passed as the dialog's last value, together
                    // with the file name text.
                    int intRate1 = 0;
                    // 下載百分比
                    if (data.containsKey("AsyncDialogRate")) {
                        intRate1 = data.getInt("AsyncDialogRate");
                    }
                    if (code == null) {
                        code = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (code == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (fileProgressDialog != null) {
                            fileProgressDialog.showProgressDialogForCode(
                                    "",
                                    code,
                                    strName
                                            + getResources().getString(
                                            code.getLoadMsg()), 0, intRate1);
                        }
                    }
                    break;
                }
            }
        }
    };
    // 附加檔案使用
    /**
     * 檔案進度條設定與顯示
     */
    private Handler fileDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages come from saveFileToSDCardDownload: 70101 shows the progress dialog, 70102
            // closes it, 70103 updates the rate, and 70104 closes it and shows any error text. All
            // of them use fileSaveTag.
            hideSoftInputWindow();// 隱藏軟鍵盤

            Bundle data = msg.getData();
            int what = msg.what;
            switch (what) {
                case 70101: {// 準備中
                    int intRate = 0;
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    // Shows the dialog only when none is showing, so repeated prepare messages do
                    // not reopen it.
                    if (fileProgressDialog != null && !fileProgressDialog.isDialogShowing()) {
                        fileProgressDialog.showProgressDialog("", fileSaveTag, getResources()
                                .getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                    }
                    break;
                }
                case 70102: {// 關閉進度條
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (fileProgressDialog != null) {
                        fileProgressDialog.closeRateDialog(fileSaveTag);
                    }
                    break;
                }
                case 70103: {
                    int intRate = 0;

                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate="
                            + intRate);
                    if (fileProgressDialog != null && fileProgressDialog.isRateTracking()) {
                        fileProgressDialog.setRate(fileSaveTag, intRate);
                    }
                    break;
                }
                case 70104: {
                    int intRate = 0;
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (data.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = data.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate="
                            + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg="
                            + sErrMsg);
                    if (fileProgressDialog != null) {
                        fileProgressDialog.closeRateDialog(fileSaveTag);
                    }
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }

                    break;
                }
            }
        }
    };


    private void callDownloadAttach(ItemAppFile file) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");

        // The task takes its arguments in order: download URL, file id, then the cache path the
        // file is saved to. openFile's cache check looks for the file at that same path.
        String[] pFileIdStrings = new String[]{file.getAtt_url(), file.getFile_id(),
                ImageFileUtility.getFilePathInCache(context, file.getFile_id(), file.getFile_name())};


        // Kept for the progress text that resultHandler builds while this download runs.
        fileName = file.getFile_name();
        // 啟動取得附加檔案
        attachFileTask = asyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        attachFileTask.execute(pFileIdStrings);

    }

    /**
     * 選單項目處理
     */
    private Handler attachActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();// 隱藏軟鍵盤

            final Bundle bundle = msg.getData(); // 取得執行緒傳來的資料

            switch (msg.what) {
                // Dismisses the menu, stops any previous worker and runs the choice on a new
                // thread so file copying does not block the UI. Key "0" opens the file: an
                // FT_application type asks for a media type first, and any other type opens
                // directly. Key "1" saves a copy. A returned message becomes an error dialog.
                case 2001: {// 選擇

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // 處理選取的項目;
                    stopThread(fileThread);// 終止耗時工作
                    fileThread = new Thread() {
                        public void run() {

                            String fileMessage = "";
                            // 回傳參數
                            ItemListData item = ItemListData.convStringToItem(bundle // 取得選到的資料
                                    .getString("data"));
                            item.getShowData();

                            // "" + 0 is "0", the key given to the open item in showAttachAction.
                            if (item.getKey().equalsIgnoreCase("" + 0)) {
                                if (attachFile != null) {
                                    AppUtility.emFileType type = getFileType(attachFile.getFile_name().toLowerCase());
                                    if (type == AppUtility.emFileType.FT_application) {
                                        // 檔案類型為application,無法確認開啟檔案的類型,列出給使用者選
                                        showMediaTypeSelect(context, attachFile);
                                    } else {
                                        fileMessage = openAttachFile(context, attachFile, type.getType());
                                    }
                                }
                            } else if (item.getKey().equalsIgnoreCase("" + 1)) {
                                //儲存檔案到外部 SD card
                                fileMessage = callSaveFileToSDCardDownload(attachFile);
                            }

                            if (!isEmptyString(fileMessage)) {
                                // 開啟檔案失敗
                                alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        fileMessage, false, AlertDialogHelper.MessageType.alert);
                            }
                        }

                    };
                    fileThread.start();// 啟動


                    break;
                }

                // Cancel only closes the menu; attachFile stays set for a later action.
                case 2004: {// 取消
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                }
            }
        }
    };

    private Handler mediaTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();// 隱藏軟鍵盤

            Bundle bundle = msg.getData(); // 取得執行緒傳來的資料

            switch (msg.what) {
                // Runs on the main thread. The chosen key is mapped back to a media type whose
                // MIME code is forced on the file, for an attachment whose extension gave no
                // usable type.
                case 2001:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ItemListData info = ItemListData.convStringToItem(bundle
                            .getString("data"));
                    info.getShowData();
                    AppUtility.emMediaType type = AppUtility.emMediaType.getMediaTypeByCode(info.getKey());
                    String fileMessage = openAttachFile(context, attachFile, type.getTypeCode());
                    if (!isEmptyString(fileMessage)) {
                        // 開啟程式失敗
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                fileMessage, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                // Cancel closes the media type menu without opening the file.
                case 2004:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
}
