/*
 * Shows one pending attendance form in a shared WebView and handles the file, login and navigation
 * side effects the page triggers. The form is requested by an HTTP POST of signed parameters. The
 * WebView clients watch the load, ask asyncHandler to log in again when a token has timed out, and
 * intercept action URLs that either close the screen or fetch an attachment. Attachments are
 * downloaded into a cache file and then opened or saved through list dialogs. Picks from the
 * page's file inputs reach the page through a callback held by AppMain, after a camera permission
 * check.
 */
package com.zallalio.servicejdc.app.atd;

import android.Manifest;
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
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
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
 * Single-screen activity. Most work happens on the main thread through Handler callbacks, with one
 * worker thread for the attachment open and save actions. The WebView object belongs to AppMain,
 * so it outlives this activity across recreation and is only attached to this layout.
 */
public class atd_signing_form_view extends AppBaseActivity {

    public static final String logTag = "atd_signing_form_view";
    /**
     * Read back from the saved state and passed to AppMain.initWebView. It is true only when the
     * activity was rebuilt after onSaveInstanceState, which always stores true.
     */
    private boolean isSysDestroy = false;
    private WebView webView;
    private LinearLayout helpDataLayout;

    private AppAsyncTask asyncTask;
    private Thread workerThread;
    private Dialog dialog;
    private Bundle extras;
    private Context context;
    private Intent intent;
    private AlertDialogHelper alertHelper;
    private AppBaseActivity.ProgressDialogHelper loadingHelper;
    private AppMain appMain;
    private ProgressBar progressBar;
    String urlParams = "";
    /**
     * Highest load percentage shown so far, so the progress bar only moves forward. onPageStarted
     * resets it to 10 for each form load.
     */
    private int lastProgress = 5;
    /**
     * Address the form was posted to. The WebView callbacks compare page and request URLs against
     * it to tell the form itself apart from other pages and sub-resources. It is cleared when
     * there is no network, so those checks stop matching.
     */
    private String formUrl = "";
    private boolean pendingFlag = false;
    private String acceptType = "*/*";
    /**
     * Whether the page asked for camera capture only. It is saved in the instance state so the
     * chooser opened after a permission prompt still knows the mode if the activity was recreated
     * meanwhile.
     */
    private boolean isCaptureEnabled = false;
    //參數
    private int tabId = -1;
    private InfoGetDocDetail docDetailInfo;
    private ParamGetDocDetail docDetailParam;
    private ItemDynamicForm dynamicForm = null;
    private String formName = "";
    /**
     * Which form kind the intent asked for, taken from BUNDLE_REPORT_CODE. Only the eight non-none
     * values make loadFormWebPage build a URL, and they also let a successful re-login reload the
     * form.
     */
    private NowActionStatus actionStatus = NowActionStatus.none;
    private AppAsyncTask.GetAttachFileTask attachFileTask;
    private String attachFileName = "";
    private String attachActionMsg = "";
    private ItemAppFile attachFile = null;
    /**
     * Media type choices for files whose extension maps to no known type. The list is filled once
     * on first use and then reused for later files.
     */
    private List<ItemListData> mediaTypeItems = new ArrayList<>();

    /**
     * Key that ties the save-to-storage progress dialog to dialogHandler's messages, so closing it
     * does not touch the dialog shown for the attachment download task.
     */
    private final String saveFileKey = "File_Save_to_SDCard" + logTag;

    /**
     * Receives results and progress from AppAsyncTask and from reLoginBack on the main thread. The
     * message codes are 10002 for re-login, 14502 for a finished attachment download, and 10101,
     * 10102 and 10103 to show, close and update the download progress dialog.
     */
    public Handler asyncHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 10002: { // re-login result
                    boolean blnIsOtherLogin = false;
                    final InfoLoginApp infoItem;
                    // The async flags live in the message bundle. A missing key reads as false, so
                    // a bundle without AsyncStatus takes the failure branch below.
                    boolean isSuccess = bundle.getBoolean("AsyncStatus");
                    boolean isNetWork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrorMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    if (isSuccess) {
                        infoItem = InfoLoginApp.convStringToItem(strData);
                        if (infoItem != null) {
                            // Status "0" is success. The login parameters and the attach-file flag
                            // are stored before the page reloads, so the new token goes into the
                            // reloaded form.
                            if (infoItem.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoItem);
                                setCanAttachFileFlag(infoItem.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                // Any other status turns into an error message, using the server
                                // text or a default. A status of "-2" also sets the other-login
                                // flag passed to startLogin.
                                if (infoItem.getStatus().equalsIgnoreCase("-2")) {
                                    blnIsOtherLogin = true;
                                }
                                strErrorMsg = isEmptyString(infoItem.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoItem.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strErrorMsg);
                            if (isEmptyString(strErrorMsg)) {
                                strErrorMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // strErrorMsg still holds the AsyncErrMsg from the bundle on the success
                        // path. The form reloads only when that message, and any message set
                        // above, is empty. Otherwise the user goes to the login screen with the
                        // raw response.
                        if (!isEmptyString(strErrorMsg)) {
                            startLogin(context, strErrorMsg, blnIsOtherLogin, strData);
                        } else {
                            setIsRunReLogin(false);
                            // Only the eight form kinds reload, the same set that loadFormWebPage
                            // can build a URL for. With actionStatus none nothing reloads, and the
                            // re-login flag has already been cleared.
                            switch (actionStatus) {
                                case SysForm_AtdLvApply:
                                case SysForm_AtdEwAdjust:
                                case SysForm_AtdEwAdjustMulti:
                                case SysForm_AtdLvAdjust:
                                case SysForm_AtdOtApply:
                                case SysForm_atdAnnualLvApply_TGL:
                                case SysForm_AtdLvAttUpload:
                                case SysForm_AtdShiftApply:
                                    loadFormWebPage();
                                    break;
                            }
                        }
                    } else {
                        // The async call itself failed, for example with no network. The re-login
                        // flag is cleared so a later timeout can start a new attempt, and the
                        // error is shown in a dialog instead of sending the user to the login
                        // screen.
                        setIsRunReLogin(false);
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strErrorMsg) ? getResources().getString(R.string.err_LOGIN_default) : strErrorMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    // Runs whatever the outcome, including a failed async call, which shows its
                    // error.
                    clearAllLoading();
                    break;
                }
                // Download result for the attachment picked in openFile. On success the open/save
                // choice dialog appears for attachFile, which openFile set before the download
                // started.
                case 14502: { // attach file download result
                    boolean isSuccess = bundle.getBoolean("AsyncStatus");
                    boolean isNetWork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrorMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncFileID");
                    if (isSuccess) {
                        isEmptyString(strErrorMsg);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strErrorMsg);
                        if (strErrorMsg.equalsIgnoreCase("")) {
                            strErrorMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }
                    if (!strErrorMsg.equalsIgnoreCase("")) {
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrorMsg, false, AlertDialogHelper.MessageType.alert);
                    } else {
                        showAttachAction(context, attachFile);
                    }
                }
                // falls through to the progress dialog update
                case 10101: {
                    // The task code comes back from the bundle as a string. A missing or unknown
                    // code becomes tc_None, so only the attachment download task drives this
                    // progress dialog.
                    AppApiUtility.AppAsyncTaskCode taskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    int nowRate = 0;
                    if (bundle.containsKey("AsyncDialogRate")) {
                        nowRate = bundle.getInt("AsyncDialogRate");
                    }
                    if (taskCode == null) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    // The dialog text is the file name followed by the task's loading message, so
                    // attachFileName must be set before the task starts, as callDownloadAttach
                    // does.
                    if ((taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) && (loadingHelper != null)) {
                        loadingHelper.showProgressDialogForTask("", taskCode, attachFileName + getResources().getString(taskCode.getLoadMsg()), 0, nowRate);
                    }
                    break;
                }
                // Closes the rate dialog for the download task and forgets the file name, so a
                // stale name never labels the next download.
                case 10102: {
                    //關閉背景作業
                    AppApiUtility.AppAsyncTaskCode taskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (taskCode == null) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if ((taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) && (loadingHelper != null)) {
                        loadingHelper.closeRateDialogForTask(taskCode);
                        attachFileName = "";
                    }
                    break;
                }
                case 10103: {
                    AppApiUtility.AppAsyncTaskCode taskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (taskCode == null) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    int nowRate = 0;
                    if (bundle.containsKey("AsyncDialogRate")) {
                        nowRate = bundle.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + nowRate);
                    // Progress updates are applied only while the helper is tracking a rate.
                    // Updates that arrive before the dialog is shown or after it is closed are
                    // dropped.
                    if ((taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) && (loadingHelper != null)) {
                        if (loadingHelper.isRateTracking()) {
                            loadingHelper.setRateForTask(taskCode, nowRate);
                        }
                    }
                    break;
                }
            }
        }
    };

    //附檔選擇下載或開啟
    private Handler fileActionHandler = new Handler() {
        // Result of the open/save list built in showAttachAction. Code 2001 carries the chosen row
        // as a serialized ItemListData under "data", and 2004 means the list was closed.
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle bundleData = msg.getData();
            switch (msg.what) {
                // The dialog is dismissed first, so the media type list that may follow can pass
                // the isShowing guard in showMediaTypeSelect.
                case 2001: { // item selected
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Any earlier action thread is stopped before a new one starts, so only one
                    // open or save runs at a time. Both actions can do file work, which is why
                    // they run off the main thread.
                    stopThread(workerThread);
                    workerThread = new Thread() {
                        @Override
                        public void run() {
                            String errorMsg = "";
                            ItemListData data = ItemListData.convStringToItem(bundleData.getString("data"));
                            data.getShowData();

                            // Key "0" is Open and "1" is Save, matching the rows built in
                            // showAttachAction. A file whose extension maps to no type, such as
                            // "notes" or ".profile", opens the media type list instead of
                            // launching a viewer.
                            if (data.getKey().equalsIgnoreCase("0")) {
                                if (attachFile != null) {
                                    AppUtility.emFileType fileType = getFileType(attachFile.getFile_name().toLowerCase());
                                    if (fileType == AppUtility.emFileType.FT_application) {
                                        showMediaTypeSelect(context, attachFile);
                                    } else {
                                        errorMsg = openAttachFile(context, attachFile, fileType.getType());
                                    }
                                }
                            } else if (data.getKey().equalsIgnoreCase("1")) {
                                // Saving copies the cached download. Its progress arrives through
                                // dialogHandler, and only its error text comes back here.
                                errorMsg = callSaveFileToSDCardDownload(attachFile);
                            }

                            // Each failure path returns text and success returns "", so a dialog
                            // appears only when an open or save actually failed.
                            if (!isEmptyString(errorMsg)) {
                                alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errorMsg, false, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    workerThread.start();
                    break;
                }
                case 2004: { // dialog closed
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Result of the media type list. The chosen key is mapped back to an emMediaType, and its type
     * code is used as the MIME type when the attachment is opened.
     */
    private Handler mediaTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle bundleData = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ItemListData data = ItemListData.convStringToItem(bundleData.getString("data"));
                    data.getShowData();
                    // getMediaTypeByCode gets the same key that showMediaTypeSelect stored from
                    // getCode, so every listed row maps back to a value.
                    AppUtility.emMediaType mediaTypeEnum = AppUtility.emMediaType.getMediaTypeByCode(data.getKey());
                    String errorMsg = openAttachFile(context, attachFile, mediaTypeEnum.getTypeCode());
                    if (!isEmptyString(errorMsg)) {
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errorMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Progress messages sent by saveFileToSDCardDownload while it copies an attachment, all keyed
     * to saveFileKey: 70101 shows, 70102 closes, 70103 updates and 70104 finishes with an optional
     * error.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 70101: { // show save progress
                    int intRate = 0;
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    // The show message can arrive more than once during a copy. It is ignored
                    // while a dialog is already up, so the rate shown is not reset.
                    if (loadingHelper != null && !loadingHelper.isDialogShowing()) {
                        loadingHelper.showProgressDialog("", saveFileKey, getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                    }
                    break;
                }
                // The rate is read here but not used. Closing does not depend on it.
                case 70102: // close save progress
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (loadingHelper != null) {
                        loadingHelper.closeRateDialog(saveFileKey);
                    }
                    break;
                case 70103: { // update save progress
                    int nowRate = 0;
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        nowRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + nowRate);
                    if (loadingHelper != null) {
                        if (loadingHelper.isRateTracking()) {
                            loadingHelper.setRate(saveFileKey, nowRate);
                        }
                    }
                    break;
                }
                // The final message always closes the dialog and reports a failure only as a
                // toast. The success message comes from callSaveFileToSDCardDownload instead.
                case 70104: { // save finished
                    String sErrMsg = "";
                    int intRate = 0;
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (data.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = data.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);

                    if (loadingHelper != null) {
                        loadingHelper.closeRateDialog(saveFileKey);
                    }
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Starts the background download of an attachment into the app cache. The result arrives at
     * asyncHandler as 14502, with progress as 10101 to 10103.
     */
    private void callDownloadAttach(ItemAppFile attachFile) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callDownloadAttach");
        String[] params = new String[3];
        params[0] = attachFile.getAtt_url();
        params[1] = attachFile.getFile_id();
        // The target is the same cache path that openAttachFile and callSaveFileToSDCardDownload
        // compute from the file id and name, which is how those later steps find the downloaded
        // file.
        params[2] = ImageFileUtility.getFilePathInCache(context, attachFile.getFile_id(), attachFile.getFile_name());
        // Set before execute so the first progress message can already include the file name.
        attachFileName = attachFile.getFile_name();
        attachFileTask = asyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        attachFileTask.execute(params);
    }

    /**
     * Copies the cached attachment to public storage and turns the returned status into this
     * method's contract. Status "-1" returns the message for the caller to show. Status "0" shows
     * the message as an info dialog and returns "". Any other status, or a null item, returns "".
     */
    private String callSaveFileToSDCardDownload(ItemAppFile attachFile) {
        String fileFullName = ImageFileUtility.getFilePathInCache(context, attachFile.getFile_id(), attachFile.getFile_name());
        ItemAppStatus item = saveFileToSDCardDownload(context, fileFullName, attachFile.getFile_name(), dialogHandler);
        if (item != null) {
            if (item.getStatus().equalsIgnoreCase("-1")) {
                return item.getMsg();
            } else if (item.getStatus().equalsIgnoreCase("0")) {
                String msg = item.getMsg();
                alertHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), msg, false, AlertDialogHelper.MessageType.info);
            }
        }
        return "";
    }

    /**
     * Wraps isTokenTimeOut. When the page or error shows an expired token, it shows a blocking
     * loading dialog and starts a re-login whose result lands in asyncHandler as 10002, which
     * reloads the form on success. It returns whether that happened, so callers skip their own
     * error handling.
     */
    private boolean chkTokenTimeOut(WebView view, int errorId, final boolean closeReLoadBack) {
        boolean IsTokenTimeOut = isTokenTimeOut(view, errorId, closeReLoadBack);
        if (IsTokenTimeOut) {
            // Posted to the UI thread so the call is also valid from a non-UI thread. reLoginBack
            // is then started right away, without waiting for the dialog.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, asyncHandler);
        }
        return IsTokenTimeOut;
    }

    /**
     * Requests whatever is missing before opening the image chooser. Camera is always needed, and
     * write storage only on Android 9 and lower. When something is missing, the request uses code
     * 10000, and onRequestPermissionsResult resumes by opening the chooser if everything was
     * granted.
     */
    private void checkCameraPermission(boolean mbOnlyCapture) {
        try {
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }

            // The write permission is only requested up to Android 9. From Android 10 on,
            // openImageChooser writes the photo through a MediaStore entry instead of a file path.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            // Returning here is what defers the chooser. Without it the chooser would open before
            // the user answers the prompt.
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 10000);
                return;
            }
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", e.toString());
            showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            return;
        }
        // Reached only when every needed permission is already granted.
        openImageChooser(mbOnlyCapture);
    }

    /**
     * Creates an empty MediaStore image entry for the camera to write into. External storage is
     * used when it is mounted, otherwise internal storage, and the insert returns the entry's
     * content Uri.
     */
    private Uri insertImageUri() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * 離開此頁面
     */
    private void exitView(Intent intent, int ResultCode) {
        // Destroys the shared WebView before leaving, so the next screen that calls
        // AppMain.initWebView does not reuse this form's page. Then it returns the given intent
        // and result code to the caller.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "exitView");
        if (appMain != null) {
            appMain.destroyWebView();
        }
        goBack(context, intent, sNowNodeCode, ResultCode);
    }

    /**
     * Scans the cached transactions stored for this screen at its activity level and decodes the
     * doc detail entry. If several entries match, the last one wins, and dynamicForm keeps the
     * form info setView may use as the title.
     */
    private void loadDocDetail() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getDocDetail");
        // Transactions with any other id are ignored, so with no matching entry docDetailInfo and
        // dynamicForm stay null.
        for (ItemAppTransation transction : appMain.getCacheDataByType(logTag, false, iActivityLevel)) {
            if (transction.getTid().equalsIgnoreCase("BUNDLE_F_infoGetDocDetail")) {
                docDetailInfo = InfoGetDocDetail.convStringToItem(transction.getTdata());
                dynamicForm = docDetailInfo.getForm_info();
            }
        }
    }

    /**
     * 取得原綁定資料
     */
    private void getCacheData(Bundle savedInstanceState) {
        // Restores only the two flags written by onSaveInstanceState. A missing key leaves the
        // field's default in place.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "BUNDLE_IsSysDestroy" + " = " + isSysDestroy);
        }

        if (savedInstanceState.containsKey("BUNDLE_isOnlyCamera")) {
            isCaptureEnabled = savedInstanceState.getBoolean("BUNDLE_isOnlyCamera");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "BUNDLE_isOnlyCamera" + " = " + isCaptureEnabled);
        }
    }

    /**
     * Maps a file name to a type through its last extension, dot included. For "report.pdf"
     * lastIndexOf gives 6 and ".pdf" is looked up. An empty name, a name without a dot, or a name
     * whose only dot is at index 0 keeps FT_application, which callers treat as unknown.
     */
    private AppUtility.emFileType getFileType(String filename) {
        AppUtility.emFileType fileType = AppUtility.emFileType.FT_application;
        if (!isEmptyString(filename)) {
            int fileIndex = filename.lastIndexOf(".");
            if (fileIndex > 0) {
                String mediaExtension = filename.substring(fileIndex);
                fileType = AppUtility.emFileType.getFileTypeByCode(mediaExtension.toLowerCase());
            }
        }
        return fileType;
    }

    /**
     * Turns a chooser result into the Uri array the page's file input is waiting for and passes it
     * to the stored callback. Results for other request codes are ignored, and so is a result with
     * no callback pending.
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 10000 || appMain.getFileCallback() == null) {
            return;
        }

        // Stays null when the user cancels. A null array passed to the callback tells the WebView
        // the pick was cancelled, so the page's file input can be used again.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();

                // Handle multiple selected images
                if (clipData != null) {
                    // A multi-select result fills one slot per picked item. For three images the
                    // array has length 3 in pick order.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                }

                // Handle single selected image
                if (dataString != null) {
                    // A single data Uri replaces any clip data list, because it is assigned after
                    // the loop.
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            // The camera returns no data, so when nothing came back from the intent the output Uri
            // that openImageChooser stored in AppMain is used as the captured photo.
            if (results == null) {
                Uri fileUri = appMain.getFileUri();
                if (fileUri != null) {
                    results = new Uri[]{fileUri};
                }
            }
        }

        appMain.getFileCallback().onReceiveValue(results);
    }

    /**
     * 攝影機或檔案選擇
     */
    private void openImageChooser(boolean mbOnlyCapture) {

        // Starts a chooser whose main target is the camera, writing to a Uri prepared here. Unless
        // the page wants capture only, it adds a generic content picker. The result returns to
        // onActivityResult with request code 10000.
        try {
            Uri outputFileUri;
            // From Android 10 on, the camera writes to a MediaStore entry. Earlier versions use a
            // timestamped JPEG in a folder under the public Pictures directory, for example IMG_
            // followed by the current milliseconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                outputFileUri = insertImageUri();
            } else {
                File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");
                if (!root.exists())
                    root.mkdirs();
                String fname = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                File sdImageMainDirectory = new File(root + File.separator + fname);

                //FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android 7 on, a plain file Uri cannot be handed to another app, so the
                    // file goes through the app's FileProvider with the same authority
                    // openAttachFile uses.
                    outputFileUri = FileProvider.getUriForFile(context, "com.zallalio.servicejdc.app.fileprovider", sdImageMainDirectory);
                } else {
                    outputFileUri = Uri.fromFile(sdImageMainDirectory);
                }
            }
            // Stored in AppMain rather than in a field, because the activity may be recreated
            // while the camera is in front. handleFileChooserResult reads it back when the camera
            // returns no data.
            appMain.setFileUri(outputFileUri);

            Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); // 相機
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            Intent libIntent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 相簿
            libIntent.setType("*/*");
            libIntent.addCategory(Intent.CATEGORY_OPENABLE);

            // 選單標題
            Intent chooserIntent = Intent.createChooser(captureIntent, getResources().getString(R.string.schedule_note_photo_select_title));
            // The content picker is offered alongside the camera only when capture-only was not
            // requested.
            if (!mbOnlyCapture) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{libIntent});
            }

            try {
                startActivityForResult(chooserIntent, 10000);
            } catch (ActivityNotFoundException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "openImageChooserActivity.ActivityNotFoundException=" + e.getMessage());
                showToast(getResources().getString(R.string.msg_attach_file_cannot_open_select), Gravity.BOTTOM);
            }
        } catch (Exception ex) {
            showToast("Exception:" + ex);
        }
    }

    /**
     * A fresh start only needs the form page, because initItem and setView have already read the
     * intent extras.
     */
    private void initData() {
        loadFormWebPage();
    }

    /**
     * Reads the intent extras into the form kind, the doc detail parameters and the title, and
     * then loads cached doc details. With no extras at all nothing is set, and actionStatus stays
     * none.
     */
    private void initItem() {
        if (extras != null) {
            if (extras.containsKey("BUNDLE_REPORT_CODE")) {
                String reportCode = extras.getString("BUNDLE_REPORT_CODE");
                // The report codes are matched without regard to case. An unknown code leaves
                // actionStatus at none, so no form URL is built later.
                if ("SysForm_AtdLvApply".equalsIgnoreCase(reportCode)) {
                    actionStatus = NowActionStatus.SysForm_AtdLvApply;
                } else if ("SysForm_AtdLvAdjust".equalsIgnoreCase(reportCode)) {
                    actionStatus = NowActionStatus.SysForm_AtdLvAdjust;
                } else if ("SysForm_AtdEwAdjust".equalsIgnoreCase(reportCode)) {
                    actionStatus = NowActionStatus.SysForm_AtdEwAdjust;
                } else if ("SysForm_AtdEwAdjustMulti".equalsIgnoreCase(reportCode)) {
                    actionStatus = NowActionStatus.SysForm_AtdEwAdjustMulti;
                } else if ("SysForm_AtdOtApply".equalsIgnoreCase(reportCode)) {
                    actionStatus = NowActionStatus.SysForm_AtdOtApply;
                } else if ("SysForm_atdAnnualLvApply_TGL".equalsIgnoreCase(reportCode)) {
                    actionStatus = NowActionStatus.SysForm_atdAnnualLvApply_TGL;
                } else if ("SysForm_AtdLvAttUpload".equalsIgnoreCase(reportCode)) {
                    actionStatus = NowActionStatus.SysForm_AtdLvAttUpload;
                } else if ("SysForm_AtdShiftApply".equalsIgnoreCase(reportCode)) {
                    actionStatus = NowActionStatus.SysForm_AtdShiftApply;
                }
            }
            // docDetailParam supplies the id, delegate and doc type posted to the form. Without
            // it, or with an empty id, loadFormWebPage reports a parameter error instead of
            // posting.
            if (extras.containsKey("BUNDLE_P_DETAIL_PARAM")) {
                docDetailParam = ParamGetDocDetail.convStringToItem(extras.getString("BUNDLE_P_DETAIL_PARAM"));
            }
            if (extras.containsKey("BUNDLE_P_TAB_ID")) {
                tabId = extras.getInt("BUNDLE_P_TAB_ID", -1);
            }
            if (extras.containsKey("BUNDLE_FORM_NAME")) {
                formName = extras.getString("BUNDLE_FORM_NAME");
            }
            // Runs after the extras are read, so the cached detail is available when setView picks
            // the title.
            loadDocDetail();
        }
    }

    /**
     * Builds the signed POST body, configures the WebView and its two clients, and posts the form.
     * It is called at first start, after a successful re-login and from the refresh button, and
     * each call replaces the clients and clears the WebView cache.
     */
    private void loadFormWebPage() {
        // Wrapped in runOnUiThread because the WebView must be touched on the main thread. The
        // same wrapper makes the re-login path in asyncHandler use this method the same way.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // 產生網址的參數
                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                boolean isExtendParamError = false;
                // Every supported form kind posts to the same detail page, so the form kind only
                // decides whether a URL is built at all.
                switch (actionStatus) {
                    case SysForm_AtdLvApply:
                    case SysForm_AtdEwAdjust:
                    case SysForm_AtdEwAdjustMulti:
                    case SysForm_AtdLvAdjust:
                    case SysForm_AtdOtApply:
                    case SysForm_atdAnnualLvApply_TGL:
                    case SysForm_AtdLvAttUpload:
                    case SysForm_AtdShiftApply: {
                        formUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context)) + "/APPAPI/atd/Atd_MyPendingFormDetail.aspx";
                        // Without a doc id, isExtendParamError blocks the post further down and
                        // the page stays as it was.
                        if (docDetailParam != null && !isEmptyString(docDetailParam.getId())) {
                            urlParams = "";
                            try {
                                params.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                                params.add(new Pair<>("id", docDetailParam.getId()));
                                params.add(new Pair<>("delegate_for_user_sn", docDetailParam.getDelegate_for_user_sn()));
                                params.add(new Pair<>("doc_type", docDetailParam.getDoc_type()));
                                params.add(new Pair<String, String>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                                // The signer sees the five parameters added so far. The signature
                                // is added after signing, so it is not part of its own input.
                                // Changing the parameters or their order before this point changes
                                // what the server must check.
                                ParamSigner signer = new ParamSigner();
                                signer.addParams(params);
                                // If the hash algorithm is missing, a toast is shown and the post
                                // still goes ahead with the parameters added before the failure.
                                params.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)))));
                            } catch (NoSuchAlgorithmException e) {
                                showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                            }
                        } else {
                            isExtendParamError = true;
                            showToastActivityLocate(getResources().getString(R.string.err_msg_extend_param_error));
                        }
                        break;
                    }
                }

                //取得網址參數
                urlParams = getUrlParamString(params);
                // 獲取設定
                WebSettings webSettings = webView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                // The user agent is replaced entirely by the login token, so every request the
                // page makes carries it, not only this POST.
                webSettings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                webSettings.setDomStorageEnabled(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                // The cache is cleared on every load, so a refresh or a reload after re-login
                // fetches the form again.
                webView.clearCache(true);
                webView.requestFocus();

                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onProgressChanged=" + progress);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onProgressChanged.url=" + view.getUrl());
                        if (progress < 100) {
                            // Only increases are shown. After onPageStarted sets 10, a report of 5
                            // is skipped and 40 moves the bar.
                            if (lastProgress < progress) {
                                lastProgress = progress;
                                progressBar.setProgress(progress);
                            }
                        } else {
                            // At 100 the loading dialog is dismissed only for the form URL, so
                            // finished sub-frames or other pages do not close it early.
                            if (formUrl.equalsIgnoreCase(view.getUrl())) {
                                progressBar.setVisibility(View.GONE);
                                closeLoading();
                            }
                        }
                    }

                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {

                        // Called when the page's file input is tapped. Returning true promises the
                        // WebView that the callback stored in AppMain will receive a result,
                        // either from the chooser or from the cancel path in
                        // onRequestPermissionsResult.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "openFileChooser For Android >= 5.0");

                        acceptType = "*/*";
                        isCaptureEnabled = false;

                        // Capture mode and accepted type are reset first and then taken from the
                        // page, so a previous input's settings do not carry over. Only the first
                        // accepted type is kept.
                        if (fileChooserParams != null) {
                            isCaptureEnabled = fileChooserParams.isCaptureEnabled();
                            if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                                acceptType = fileChooserParams.getAcceptTypes()[0];
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "openFileChooser fileChooserParams.getAcceptTypes=" + acceptType);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "openFileChooser fileChooserParams.isCaptureEnabled=" + isCaptureEnabled);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "openFileChooser fileChooserParams.getMode=" + fileChooserParams.getMode());
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "openFileChooser fileChooserParams.getFilenameHint=" + fileChooserParams.getFilenameHint());
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "openFileChooser fileChooserParams.getTitle=" + fileChooserParams.getTitle());
                        }

                        if (appMain != null) {
                            appMain.setFileCallback(callback);
                        }

                        // Permissions are checked first, and the chooser opens either right away
                        // or after the user answers the prompt.
                        checkCameraPermission(isCaptureEnabled);
                        return true;
                    }
                });

                // 以WebView开启超联结，从而避免显示其网页内容的代码
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, final Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onFormResubmission");
                        // The form is posted again without asking the user, which keeps the POST
                        // body on a reload.
                        resend.sendToTarget();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onPageFinished");
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);
                        // Every finished page clears the loading state, whether or not it is the
                        // form.
                        clearAllLoading();

                        // Each finished page is checked for an expired token. A timeout starts the
                        // re-login, and the form reloads when it succeeds.
                        chkTokenTimeOut(view, -999, true);

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getTitle=" + view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getUrl=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getOriginalUrl=" + view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getTitle=" + view.getOriginalUrl());
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onPageStarted");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "url1=" + url);
                        // The loading dialog and the bar at 10 percent are shown only when the
                        // form itself starts loading, not for links followed inside it.
                        if (formUrl.equalsIgnoreCase(url)) {
                            showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, true, loadingCancelListener);
                            lastProgress = 10;
                            progressBar.setProgress(lastProgress);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        super.onPageStarted(view, url, favicon);

                    }

                    @Override
                    public void onReceivedError(WebView view, int errorId, String description, String failingUrl) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-API01");
                        closeLoading();
                        // Tells a failure of the form page apart from a failure of one of its
                        // resources. Only the first blanks the page.
                        boolean isUrlCanBeViewedFromCC = failingUrl.equalsIgnoreCase(formUrl);
                        if (description == null) {
                            description = "";
                        }
                        // The error code and description are joined with AppConfig.strDOT. With an
                        // empty description only the code is shown, for example "-2".
                        String strError = errorId + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;
                        // A timeout takes over error handling, because the re-login reloads the
                        // form. Otherwise the user sees the error in a toast.
                        boolean isTokenTimeOut = chkTokenTimeOut(view, errorId, true);
                        if (!isTokenTimeOut) {
                            if (isUrlCanBeViewedFromCC) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strError));
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-API23");
                        closeLoading();
                        // Newer callback for the same errors. It compares the request URL with
                        // formUrl in the same way the older overload compares failingUrl.
                        boolean isUrlCanBeViewedFromCC = request.getUrl().toString().equalsIgnoreCase(formUrl);
                        int errorId = error.getErrorCode();
                        String description = error.getDescription() != null ? error.getDescription().toString() : "";
                        String strError = errorId + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;
                        boolean isTokenTimeOut = chkTokenTimeOut(view, errorId, true);
                        if (!isTokenTimeOut) {
                            if (isUrlCanBeViewedFromCC) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strError));
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        progressBar.setVisibility(View.GONE);
                        closeLoading();
                        boolean isUrlCanBeViewedFromCC = request.getUrl().toString().equalsIgnoreCase(formUrl);
                        // HTTP status errors are treated like network errors. The status code is
                        // passed to the timeout check as the error id, and the reason phrase
                        // serves as the description.
                        int statusCode = errorResponse.getStatusCode();
                        String reasonPhrase = errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "";
                        String strError = statusCode + (reasonPhrase.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + reasonPhrase;
                        boolean isTokenTimeOut = chkTokenTimeOut(view, statusCode, true);
                        if (!isTokenTimeOut) {
                            if (isUrlCanBeViewedFromCC) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strError));
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading.url=" + url);
                        // URLs recognised as in-app actions are handled here and never loaded.
                        // Other URLs go to openOtherHostOutside, whose return value tells the
                        // WebView whether it should still load them.
                        boolean isServicejdcAction = isServicejdcAction(url);
                        if (isServicejdcAction) {
                            // 預設服務
                            String[] ProcStatusParams = converServicejdcAction(url, AppUtility.HtmlApiAction.ProcStatus);
                            // A ProcStatus action carries a serialized ItemAppStatus in its third
                            // element. Status "0" means the form was processed. Its message is
                            // toasted and the screen closes with result 200.
                            if (ProcStatusParams != null) {
                                ItemAppStatus objItem = ItemAppStatus.convStringToItem(ProcStatusParams[2]);
                                boolean isDefaultServicejdcAction = false;
                                if (objItem != null) {
                                    // A ProcStatus action with any other status falls through and
                                    // is then tried as a LoadFile action.
                                    if (objItem.getStatus().equalsIgnoreCase("0")) {
                                        isDefaultServicejdcAction = true;
                                        showToast(objItem.getMsg(), Gravity.BOTTOM, true);
                                        exitView(intent, 200);
                                        return isDefaultServicejdcAction;
                                    }
                                }
                            }

                            // 開啟這個網址
                            String[] LoadFileParams = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadFile);
                            // A LoadFile action opens or downloads the attachment it names. An
                            // action URL that parses as neither shows a parameter error.
                            if (LoadFileParams != null) {
                                openFile(LoadFileParams);
                            } else {
                                showToast(context.getResources().getString(R.string.err_msg_param_error));
                            }

                            // Always true here, so an action URL never replaces the form page,
                            // even when it could not be parsed.
                            return isServicejdcAction;
                        } else {
                            // The WebResourceRequest overload below calls super, and the default
                            // WebViewClient passes that call on to this String overload, so both
                            // paths end up here.
                            return openOtherHostOutside(url);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading2");
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedSslError");
                        closeLoading();
                        error.getCertificate();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        // The load is cancelled on any certificate error, after a toast tells the
                        // user the secure connection failed.
                        handler.cancel();
                    }
                });
                // Without Wi-Fi or mobile data the form is not posted. formUrl is cleared so later
                // callbacks do not treat the blank page as the form.
                boolean hasNetwork = McpUtility.chk3G_WifiIsConnect(context);
                if (hasNetwork) {
                    // The body is the encoded parameter string as bytes in the platform's default
                    // charset. The loading dialog can be cancelled through loadingCancelListener.
                    if (!isExtendParamError) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sParams.length=" + urlParams.length());
                        showLoading(context, LoadingMessage.msgLoadWaiting, true, loadingCancelListener);
                        webView.postUrl(formUrl, urlParams.getBytes());
                    }
                } else {
                    formUrl = "";
                    webView.loadUrl("about:blank");
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    /**
     * Opens a cached attachment in another app and returns "" on success or a localized error.
     * When mediaType is empty, the MIME type comes from the file extension.
     */
    private String openAttachFile(Context context, ItemAppFile itemAppFile, String mediaType) {
        String result = "";
        try {
            // The path is built the same way callDownloadAttach did, so a file is found only after
            // its download has finished.
            String filePath = ImageFileUtility.getFilePathInCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name());
            String filePathLC = filePath.toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(filePath);
            if (file.exists()) {
                Uri attachedUri;
                // From Android 7 on, the file goes out through the FileProvider with a read grant.
                // Earlier versions pass the file Uri directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    attachedUri = FileProvider.getUriForFile(this.context, "com.zallalio.servicejdc.app.fileprovider", file);
                } else {
                    attachedUri = Uri.fromFile(file);
                }
                //取得檔案的mime type
                intent.setDataAndType(attachedUri, isEmptyString(mediaType) ? getFileType(filePathLC).getType() : mediaType);
                // A missing viewer raises ActivityNotFoundException, which the catch below turns
                // into its own message.
                startActivity(intent);
            } else {
                result = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException ex) {
            result = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception ex) {
            result = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + ex.getMessage();
        }
        return result;
    }

    /**
     * Handles a LoadFile action. The third element is JSON with file_id and file_name. It fills
     * attachFile and either shows the open/save choice at once, when the file is already cached,
     * or starts a download whose completion shows the same choice.
     */
    private void openFile(String[] strings) {
        String msg = "";
        String punch_action = this.getResources().getString(R.string.atd_punch_action);
        // A null or empty payload leaves attachFile null and does nothing else.
        String conParamsJson = strings[2];
        String fileId = null, fileName = null;
        attachFile = null;
        if (!isEmptyString(conParamsJson)) {
            // If the JSON is malformed or a key is missing, the exception is only traced and the
            // empty checks below skip the action without telling the user.
            try {
                JSONObject jsonObject = new JSONObject(conParamsJson);
                fileId = jsonObject.getString("file_id");
                fileName = jsonObject.getString("file_name");
            } catch (JSONException err) {
                TraceUtility.traceStackTrace(err);
            }
            if (!isEmptyString(fileId) && !isEmptyString(fileName)) {
                attachFile = new ItemAppFile();
                attachFile.setFile_id(fileId);
                attachFile.setFile_name(fileName);
                // The download URL is built from the file id alone. An empty URL means there is
                // nothing to download, and the user is told the attachment does not exist.
                String apiUrl = (AppUtility.dataprocess.getAttachFileUrl(fileId));
                attachFile.setAtt_url(apiUrl);
                // A cached copy skips the network, so opening the same file a second time is
                // immediate.
                if (ImageFileUtility.checkFileInCache(context, attachFile.getFile_id(), attachFile.getFile_name())) {
                    showAttachAction(context, attachFile);
                } else {
                    if (isEmptyString(attachFile.getAtt_url())) {
                        msg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                    } else {
                        callDownloadAttach(attachFile);
                    }
                }
                if (!isEmptyString(msg)) {
                    showToast(msg);
                }
            }
        }
    }

    private void setListener() {
    }

    /**
     * Binds the layout views and sets the title. It must run after initItem, because the title
     * depends on actionStatus, formName and dynamicForm.
     */
    private void setView() {
        helpDataLayout = (LinearLayout) findViewById(R.id.atd_form_view_llHelpData);
        progressBar = (ProgressBar) findViewById(R.id.atd_form_view_pbWebviewProgress);
        progressBar.setVisibility(View.GONE);
        ivHeadRight.setImageResource(R.drawable.refresh);
        // Title order: the multi-adjust form has a fixed title, then the intent's form name, then
        // the cached form's name. If none is available, the title set by initHeadBar stays.
        if (actionStatus == NowActionStatus.SysForm_AtdEwAdjustMulti) {
            tvHeadTitle.setText(R.string.atd_attendance_adjust_multi_form_title);
        } else {
            if (isEmptyString(formName)) {
                if (dynamicForm != null) {
                    tvHeadTitle.setText(dynamicForm.getForm_name());
                }
            } else {
                tvHeadTitle.setText(formName);
            }
        }
        setMenuBar(context, sNowNodeCode, false);
    }

    /**
     * Shows the Open/Save list for one attachment. Its choices go to fileActionHandler, where the
     * keys "0" and "1" select the action.
     */
    private void showAttachAction(Context context, ItemAppFile itemAppFile) {
        attachActionMsg = "";
        String title = getResources().getString(R.string.schedule_jobadd_attached);
        // The rows are built as JSON text and parsed into ItemListData, each carrying the file id
        // as its show data.
        String json = "[{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + itemAppFile.getFile_id() + "'}," + "{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + itemAppFile.getFile_id() + "'}]";
        List<ItemListData> items = ItemListData.convStringToList(json);
        // Returns early while any dialog is showing, so a second tap or a download finishing
        // during another dialog does not stack lists.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new DialogFactory().createListDialogGravity(context, title, items, fileActionHandler, false, true, Gravity.CENTER);
        dialog.show();
    }

    /**
     * Shows the media type list for a file of unknown type. It is called from the action worker
     * thread, so the dialog itself is created on the UI thread.
     */
    private void showMediaTypeSelect(final Context context, ItemAppFile itemAppFile) {
        // The list is built only when empty, so later files reuse the rows created for the first
        // one.
        if (mediaTypeItems == null || mediaTypeItems.size() == 0) {
            for (AppUtility.emMediaType mediaType : AppUtility.emMediaType.values()) {
                ItemListData itemData = new ItemListData();
                itemData.setKey(mediaType.getCode());
                itemData.setSubject(getResources().getString(mediaType.getTypeName()));
                itemData.setShowData(itemAppFile.getFile_id());
                mediaTypeItems.add(itemData);
            }
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same guard as showAttachAction. The open/save dialog was dismissed just
                // before, so normally this list appears.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                String title = "";
                dialog = new DialogFactory().createListDialogGravity(context, title, mediaTypeItems, mediaTypeHandler, false, true, Gravity.CENTER);
                dialog.show();
            }
        });
    }

    /**
     * Error and status toasts from this screen go to the centre of the screen.
     */
    private void showToastActivityLocate(String msg) {
        showToast(msg, Gravity.CENTER, true);
    }

    /**
     * Form kinds that this screen can show. none is the value before the intent is read and for
     * unknown report codes.
     */
    public enum NowActionStatus {
        none, SysForm_AtdLvApply, SysForm_AtdLvAdjust, SysForm_AtdEwAdjust, SysForm_AtdOtApply, SysForm_atdAnnualLvApply_TGL, SysForm_AtdLvAttUpload, SysForm_AtdShiftApply, SysForm_AtdEwAdjustMulti
    }

    /**
     * The system back action leaves with result code 2, the same as the head bar's left button.
     */
    @Override
    protected boolean handleBackPressed() {
        exitView(intent, 2);
        return true;
    }

    /**
     * Delivers a result to whichever WebView callback is pending. A file chooser callback gets a
     * Uri array through handleFileChooserResult. Otherwise an upload callback gets the single data
     * Uri, or null when cancelled or when no intent came back.
     */
    protected void handleMainActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Uri result = null;
        if (intent != null && resultCode == RESULT_OK) {
            result = intent.getData();
        }

        // The file chooser callback wins when both are set. Only one of them receives the result.
        if (appMain != null) {
            if (appMain.getFileCallback() != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else {
                if (appMain.getUploadCallback() != null) {
                    appMain.getUploadCallback().onReceiveValue(result);
                }
            }
        }
    }

    /**
     * Request code 10000 carries chooser results. All other requests are treated as returns from
     * other screens, and only their result code matters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.resultCode", String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 10000) {
            // Results with no callback waiting are dropped. If the WebView is missing, the result
            // is parked in AppMain, and onCreate replays it after a recreation.
            if (appMain.getUploadCallback() != null || appMain.getFileCallback() != null) {
                if (webView != null) {
                    handleMainActivityResult(requestCode, resultCode, intent);
                } else {
                    appMain.setActivityResult(requestCode, resultCode, intent);
                }
            }
        } else {
            // Result 996 passes a user change on to this screen's caller. Result 999 ends the app.
            // Any other result code is ignored.
            boolean isChangeUser = false;
            switch (resultCode) {
                 case 996: // employee changed
                     // The flag defaults to false, so 996 without BUNDLE_IS_USER_CHANGE closes
                     // nothing.
                     if(intent != null && intent.hasExtra("BUNDLE_IS_USER_CHANGE")){
                        isChangeUser = intent.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                     }
                    if(isChangeUser){
                        Intent backIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isChangeUser);
                        backIntent.putExtras(bundle);
                        exitView(backIntent, 996);
                    }
                    break;
                case 999: // end the app
                    AppUtility.EndApp(context, false);
                    break;
            }
        }
    }

    /**
     * Startup order matters. Helpers and extras come first. A missing WebView engine stops setup
     * after showing an alert. The intent is read before the views. The shared WebView is created,
     * taken from any old parent and attached. Then the form is either loaded or, after a
     * recreation, a parked chooser result is replayed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the chosen language applies to the views inflated below.
        AppUtility.setShowLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atd_form_view);

        appMain = (AppMain) getApplicationContext();
        context = this;
        alertHelper = new AlertDialogHelper(this);
        loadingHelper = new AppBaseActivity.ProgressDialogHelper(this);
        asyncTask = new AppAsyncTask(context, asyncHandler);
        intent = this.getIntent();
        extras = this.getIntent().getExtras();
        // When the WebView engine is unavailable, the method returns here after the alert, so no
        // views are bound and no page loads.
        if (!isExistWebViewCore()) {//webview不可用的情況處理
            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
            return;
        }

        // A fresh start discards any WebView left by an earlier screen, while a recreation keeps
        // it, so the page that was already loaded survives.
        if (savedInstanceState == null) {
            appMain.destroyWebView();
        }

        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // The empty title set here is what setView leaves in place when no form name is known.
        initHeadBar(headBarClickListener, R.string.report_Title_Empty, true, true);
        initItem();
        setView();
        setListener();
        // isSysDestroy tells AppMain whether this is a rebuild after a system kill or a fresh
        // start.
        appMain.initWebView(context, isSysDestroy);
        webView = appMain.getWebView();
        // A View can have only one parent, so the shared WebView is detached from the previous
        // activity's layout before it is added here.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        if (webView != null) {
            helpDataLayout.addView(webView);
        }

        // After a recreation the form is not posted again. The page still in the shared WebView is
        // shown, and any chooser result stored while the activity was gone is delivered to its
        // callback.
        if (savedInstanceState == null) {
            initData();
        } else {
            if (appMain.getResultIntent() != null) {
                handleMainActivityResult(appMain.getRequestCode(), appMain.getResultCode(), appMain.getResultIntent());
            }
        }
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onDestroy", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onPause", "onPause");
        super.onPause();
    }

    /**
     * Finishes the permission request started by checkCameraPermission. Denied camera or storage
     * permissions are collected by name. If none were denied, the chooser opens in the saved
     * capture mode. Otherwise the page's callback gets a cancel and an explanation dialog appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isNeverAskAgain = false;
        String deniednPermissionStrings = "";
        switch (requestCode) {
            case 10000:
                if (permissions != null && grantResults != null) {
                    // Both arrays come from the same request and have the same length. For
                    // example, a denied camera and a denied storage permission give the two names
                    // joined by AppConfig.strDOT.
                    for (int index = 0; index < permissions.length; index++) {
                        String permission = permissions[index];
                        int grantResult = grantResults[index];
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                deniednPermissionStrings += (deniednPermissionStrings.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[index];
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                deniednPermissionStrings += (deniednPermissionStrings.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[index];
                            }
                        }
                        // The platform returns false here both for permissions marked "don't ask
                        // again" and for granted ones. The flag is only used when something was
                        // denied.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAskAgain = true;
                        }
                    }
                }
                // Empty arrays mean the request was interrupted before the user answered. This is
                // treated as a denial of every permission this version would ask for.
                if (permissions != null && permissions.length == 0) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        deniednPermissionStrings = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    } else {
                        deniednPermissionStrings = Manifest.permission.CAMERA;
                    }
                    isNeverAskAgain = true;
                }
                if (isEmptyString(deniednPermissionStrings)) {
                    openImageChooser(isCaptureEnabled);
                } else {
                    // The pending file callback must be answered even on denial, so a cancel is
                    // sent before the dialog appears. Otherwise the page's file input would stay
                    // blocked.
                    handleMainActivityResult(requestCode, RESULT_CANCELED, null);
                    alertHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), deniednPermissionStrings, false, isNeverAskAgain);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onResume", "onResume");
        super.onResume();
    }

    /**
     * Marks the next creation as a rebuild and keeps the capture mode of any file input in
     * progress. getCacheData reads both values back.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onSaveInstanceState", "onSaveInstanceState");
        savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);
        savedInstanceState.putBoolean("BUNDLE_isOnlyCamera", isCaptureEnabled);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Used by the form loading dialog. Cancelling it closes the dialog and warns that the data is
     * not finished loading.
     */
    DialogInterface.OnCancelListener loadingCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            closeLoading();
            showToast(getResources().getString(R.string.dataquery_main_msg_with_data_NotFinish), Gravity.CENTER);
        }
    };

    /**
     * Head bar buttons. A click only acts when isClickOverCheckTime accepts its time for that
     * view. The left button leaves with result 2, and the right button, shown as refresh, posts
     * the form again.
     */
    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long nowClickTime = new Date().getTime();
            if (isClickOverCheckTime(nowClickTime, v.getId())) {
                switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        exitView(intent, 2);
                        break;
                    case R.id.include_head_bar_rlRight:
                        loadFormWebPage();
                        break;
                }
            }
        }
    };
}
