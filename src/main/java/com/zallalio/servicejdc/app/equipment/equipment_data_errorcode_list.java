/*
 * Shows a server-rendered error-code page inside a pull-to-refresh WebView by POSTing a signed
 * form (token, query parameter, culture, signature) to the server's ErrorCodeInfo page, and turns
 * special action links in that page into native actions. An image link opens a full-screen viewer
 * dialog that loads the image from a local cache or downloads it first. A file link downloads the
 * attachment when it is not cached, then offers open or save through a list dialog, and for
 * unknown extensions a second dialog for choosing the media type. When the server reports an
 * expired token, a re-login runs and its result, delivered through loginHandler, repeats the
 * action recorded in actionStatus. Shared fields link the steps: selectedFile carries the chosen
 * attachment from openFile through the download result, dialog handlers, worker thread and
 * permission callback; imageKey and imageLocalPath carry the open image between loadPunchImage,
 * imageHandler and the save button.
 */
package com.zallalio.servicejdc.app.equipment;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.ParamSigner;

/**
 * Relies on AppBaseActivity for loading overlays, toasts, login and re-login, token-timeout
 * detection, permission-aware saving and cache cleanup; this class wires those helpers to the page
 * load and the attachment flows.
 */
public class equipment_data_errorcode_list extends AppBaseActivity {
    /**
     * Used as the trace tag, as the key passed to removeCacheDataByType and as the suffix of
     * saveFileTag.
     */
    private static final String
            logTag = "equipment_data_errorcode_list";
    /**
     * Written as true into the saved state, read back by getCacheData and reset to false by
     * clearSystemReleaseCache once the page load has started.
     */
    private boolean isSysDestroy = false;
    /**
     * Full URL of the page; error callbacks compare a failing URL against it case-insensitively to
     * decide whether to blank the view, and shouldOverrideUrlLoading compares link hosts with its
     * host. Set to "" when there is no network.
     */
    private String requestUrl = "";
    /**
     * URL-style POST body built in loadErrorCodeWeb; it is reset to "" before each build, so a
     * signing failure posts an empty body instead of the previous one.
     */
    String requestParams = "";
    /**
     * Highest progress shown so far; onPageStarted resets it to 10 and onProgressChanged only
     * raises it, so after 10 and then 30 the bar shows 30 and a later report of 20 is ignored.
     */
    private int webProgress = 5;
    /**
     * Pull-to-refresh wrapper; contentWebView is the WebView it holds, not a separate view.
     */
    private RefreshableWebView refreshWebView;
    private WebView contentWebView;
    private ProgressBar webProgressBar;
    /**
     * Query string sent as qry_param; comes from the BUNDLE_QryDefault launch extra or from saved
     * state.
     */
    private String qryParam;
    private boolean
            isEquQuery=false, isCustQuery=false;
    /**
     * Name of the attachment last sent to download; set by callDownloadAttach.
     */
    private String fileName = "";
    private String attachSubject = "";
    /**
     * Attachment currently being handled; openFile clears it and rebuilds it from a link, and the
     * download result, both list dialogs, the worker thread and the save-permission callback all
     * read it.
     */
    private ItemAppFile selectedFile = null;
    /**
     * Media-type choices, built once on first use and then reused; because it is rebuilt only when
     * empty, its showData keeps the file id of the first file it was built for.
     */
    private List mediaTypeItems=new ArrayList();

    /**
     * Identifies the save-progress dialog inside fileDialogHelper; the same tag must be used for
     * show, setRate and close so they act on one dialog.
     */
    private final String saveFileTag = "File_Save_to_SDCard" + logTag;
    /**
     * Records which network action to repeat after a successful re-login or a 996 activity result;
     * only Equipment_ErrCodeList triggers a reload, none repeats nothing.
     */
    public enum NowActionStatus{
        Equipment_ErrCodeList, none
    }
    private NowActionStatus actionStatus = NowActionStatus.none;
    /**
     * Shared by the open/save list and the media-type list; both show methods return early while
     * it is showing, so only one of them is on screen at a time, and both handlers dismiss it on a
     * choice or a 2004 message.
     */
    private Dialog attachDialog;
    /**
     * Background thread that runs the chosen open/save action; the previous one is stopped before
     * a new one starts.
     */
    private Thread workerThread;
    private AlertDialogHelper alertHelper;
    private Context activityContext;

    /**
     * Image download task; its progress and result go to imageHandler through imageTaskRunner.
     */
    private AppAsyncTask.GetImageTask imageTask;
    /**
     * Created fresh for each image viewer with imageHandler as its callback target.
     */
    private AppAsyncTask imageTaskRunner;
    private AppAsyncTask.GetAttachFileTask attachFileTask;
    /**
     * Created in onCreate with loginHandler, so results of tasks it creates, such as the
     * attachment download, reach loginHandler; released in onDestroy.
     */
    private AppAsyncTask asyncTaskRunner;
    /**
     * Shows the rate dialog while an attachment is copied out; driven by dialogRateHandler
     * messages.
     */
    private ProgressDialogHelper fileDialogHelper;
    //app
    private AppMain appMain;
    /**
     * Launch extras, kept alongside launchIntent.
     */
    private Bundle extrasBundle;
    /**
     * Read by initItem for query extras and handed back as result data by goBack.
     */
    private Intent launchIntent;
    //listener
    public Handler loginHandler = new Handler()
    {

        // Handles code 10002, the login result of a re-login started by chkTokenTimeOut, and code
        // 14502, the attachment download result from asyncTaskRunner; both read status, no-network
        // flag and message from the same bundle keys.
        @Override
        public void handleMessage(Message msg)
        {
            boolean isSuccess = false, isNoNetwork=false, isOtherLogin=false;
            String strMsg = "", sData="", sFileID="";

            Bundle bundle = msg.getData();
            switch (msg.what)
            {
                // Login
                case 10002:
                    // AsyncData holds the raw server reply that InfoLoginApp parses below and that
                    // startLogin also receives.
                    isSuccess = bundle.getBoolean("AsyncStatus");
                    isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");
                    sData = bundle.getString("AsyncData");
                    // A failed request (AsyncStatus false) opens the login screen with its message.
                    if (isSuccess) {
                        // Server status "0" means logged in, "-2" means the account is signed in
                        // elsewhere, and any other status is a failure whose server message
                        // becomes strMsg.
                        InfoLoginApp itemInfoLoginApp = InfoLoginApp.convStringToItem(sData);

                        // A reply that cannot be parsed falls back to the default login error text
                        // when no message came with it.
                        if (itemInfoLoginApp !=null) {
                            if (itemInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                // Login parameters, the attachment permission flag and the success
                                // flag are stored before the interrupted action is repeated, so
                                // the reload uses the fresh token.
                                setLogin_SuccParam(itemInfoLoginApp);
                                setCanAttachFileFlag(itemInfoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else if (itemInfoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                //帳號在別的地方登入
                                strMsg = itemInfoLoginApp.getMsg();
                                isOtherLogin = true;
                            } else {
                                strMsg = itemInfoLoginApp.getMsg();
                            }
                        }else {
                            TraceUtility.traceData(verbose, logTag, "strMsg=" + strMsg);
                            /* Login失敗 */
                            if (isEmptyString(strMsg)){
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        //
                        TraceUtility.traceData(verbose, logTag, "blnIsOtherLogin=" + isOtherLogin);
                        // At this point an empty strMsg is the only route to success; any message,
                        // whether from the bundle or from the server, sends the user to the login
                        // screen with isOtherLogin telling it whether the account was taken
                        // elsewhere.
                        if (!isEmptyString(strMsg)) {
                            startLogin(equipment_data_errorcode_list.this, strMsg, isOtherLogin, sData);
                        }else {
                            // Clears the re-login flag first, then repeats the action recorded in
                            // actionStatus; with none nothing reloads.
                            setIsRunReLogin(false);
                            switch (actionStatus){
                                case Equipment_ErrCodeList:
                                    loadErrorCodeWeb();
                                    break;
                            }
                        }
                    } else {
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        startLogin(equipment_data_errorcode_list.this, strMsg, isOtherLogin, sData);
                    }
                    break;
                // Result of the attachment download started by callDownloadAttach; AsyncFileID
                // names the downloaded file.
                case 14502:
                    isSuccess = bundle.getBoolean("AsyncStatus");
                    isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");
                    sFileID = bundle.getString("AsyncFileID");
                    // A failure without its own text uses the default error message of the
                    // attach-file task code.
                    if (!isSuccess){
                        TraceUtility.traceData(verbose, logTag, "ErrMsg=" + strMsg);
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }
                    // Any message is shown as an error, even when the status flag was true; only a
                    // silent success opens the open/save list for selectedFile.
                    if (!isEmptyString(strMsg)){
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg,
                                false, AlertDialogHelper.MessageType.alert);
                    }else {
                        showAttachAction(activityContext, selectedFile);
                    }
                    break;
            }
        }

    };

    /**
     * Receives the choice from the open/save list: 2001 carries the picked item as a string in
     * "data", and 2004 only closes the dialog.
     */
    private Handler attachActionHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle;
            // Hides the soft keyboard before acting on the choice, as every dialog handler in this
            // class does.
            hideSoftInputWindow();

            bundle = msg.getData();
            switch (msg.what)
            {
                case 2001:
                    if (attachDialog != null){
                        attachDialog.dismiss();
                    }
                    // Stops any earlier worker before replacing the field, so at most one action
                    // thread is referenced.
                    stopThread(workerThread);
                    workerThread = new Thread() {
                        public void run() {
                            String strMsg="";
                            ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
                            itemListData.getShowData();
                            AppUtility.emFileType emFileType;

                            // Key "0" is Open; the file name is lowercased and its extension picks
                            // the type, so "Manual.PDF" is looked up as ".pdf".
                            if(itemListData.getKey().equalsIgnoreCase("0")){
                                if (selectedFile != null) {
                                    emFileType = getFileType(selectedFile.getFile_name().toLowerCase());
                                    // FT_application is also what getFileType returns for names
                                    // without a usable extension, so those files ask the user for
                                    // a media type instead of opening directly.
                                    if (emFileType == AppUtility.emFileType.FT_application){
                                        showMediaTypeSelect(activityContext, selectedFile);
                                    }else {
                                        // Passes the type's MIME string; an empty string would
                                        // make openAttachFile derive the type again from the
                                        // cached path.
                                        strMsg = openAttachFile(activityContext, selectedFile, emFileType.getType());
                                    }
                                }
                            }else if(itemListData.getKey().equalsIgnoreCase("1")){
                                strMsg = callSaveFileToSDCardDownload(selectedFile);
                            }
                            // openAttachFile and callSaveFileToSDCardDownload return "" on
                            // success, so only failures reach this alert.
                            if (!isEmptyString(strMsg)){
                                alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg,
                                        false, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    workerThread.start();
                    break;
                case 2004:
                    if (attachDialog != null){
                        attachDialog.dismiss();
                    }
                    break;
            }
        }

    };
    /**
     * Receives the choice from the media-type list; unlike the open/save handler it opens the file
     * directly on the handler's thread.
     */
    private Handler mediaTypeHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle;
            hideSoftInputWindow();

            bundle = msg.getData();
            switch (msg.what)
            {
                case 2001:
                    if (attachDialog != null){
                        attachDialog.dismiss();
                    }
                    String strMsg="";
                    ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
                    itemListData.getShowData();
                    // The picked key is mapped back to an emMediaType, whose type code is used as
                    // the MIME type for the view intent.
                    AppUtility.emMediaType emMediaType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());

                    strMsg = openAttachFile(activityContext, selectedFile, emMediaType.getTypeCode());

                    if (!isEmptyString(strMsg)){
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg,
                                false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    if (attachDialog != null){
                        attachDialog.dismiss();
                    }
                    break;
            }
        }

    };
    /**
     * Drives the progress dialog of an attachment save: 70101 opens it unless already open, 70102
     * closes it, 70103 updates the rate while tracking, and 70104 closes it and toasts an error
     * message if one came with it.
     */
    private Handler dialogRateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle;
            int intRate=0;

            hideSoftInputWindow();

            bundle = msg.getData();
            switch (msg.what)
            {
                case 70101:
                    // Rate is optional in each message and stays 0 when absent.
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (fileDialogHelper != null) {
                        // Prevents a second start message from stacking another dialog on top of
                        // the one already showing.
                        if (!fileDialogHelper.isDialogShowing()) {
                            fileDialogHelper.showProgressDialog("", saveFileTag,
                                    getResources().getString(R.string.src_uti_msgXSLLoadWaiting),
                                    0, intRate);
                        }
                    }
                    break;
                case 70102:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (fileDialogHelper != null) {
                        fileDialogHelper.closeRateDialog(saveFileTag);
                    }
                    break;
                case 70103:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate="+intRate);
                    if (fileDialogHelper != null) {
                        // Rate updates that arrive when the dialog is not tracking are dropped.
                        if (fileDialogHelper.isRateTracking()) {
                            fileDialogHelper.setRate(saveFileTag, intRate);
                        }
                    }

                    break;
                case 70104:
                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    // 70104 is the only message that carries an error text; an empty one closes
                    // the dialog without a toast.
                    if (bundle.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate="+intRate);
                    TraceUtility.traceData(verbose, logTag, "MSG_SET_DIALOG_C_BACK.sErrMsg="+sErrMsg);
                    if (fileDialogHelper != null) {
                        fileDialogHelper.closeRateDialog(saveFileTag);
                    }
                    if (!isEmptyString(sErrMsg)){
                        showToast(sErrMsg);
                    }
                    break;
            }
        }
    };

    //events
    private View.OnClickListener headBarClickListener = new View.OnClickListener()
    {

        // Only the left head-bar area is handled; it finishes the activity through goBack.
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.include_head_bar_rlLeft:
                    /* Back */
                    goBack();
                    break;
            }
        }
    };

    /**
     * Helpers, context and asyncTaskRunner are created before the WebView check so onDestroy can
     * always release the runner. getCacheData runs before initItem, so a BUNDLE_QryDefault extra
     * still in the launch intent overwrites a saved qryParam.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.equipment_data_list);
        /* Alert Dialog */
        alertHelper = new AlertDialogHelper(this);
        //
        activityContext = this;
        launchIntent = getIntent();
        extrasBundle = getIntent().getExtras();
        appMain = (AppMain) getApplicationContext();
        fileDialogHelper=new AppBaseActivity.ProgressDialogHelper(this);
        /* AppAsyncTask 非同步執行有關資訊 */
        asyncTaskRunner = new AppAsyncTask(this, loginHandler);
        /* Head Bar */
        initHeadBar(headBarClickListener, R.string.equipment_data_errorcode_list, true, false);
        //
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // Without a WebView core the method returns before views are bound, leaving contentWebView
        // null; onDestroy checks for that.
        if (!isExistWebViewCore()){
            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
            return;
        }

        // Order matters: initItem sets qryParam before the page is built, and setView binds the
        // views that setListener and initData use.
        initItem();
        //
        setView();
        setListener();
        initData();

    }

    /**
     * The flag and the current query are stored so a recreated activity can restore them in
     * getCacheData.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(verbose, logTag + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString("BUNDLE_QryParam", this.qryParam);

    }

    @Override
    public void onResume() {
        TraceUtility.traceData(verbose, logTag + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(verbose, logTag + ".onPause", "onPause");
        super.onPause();
    }

    /**
     * Both request codes check WRITE_EXTERNAL_STORAGE the same way: each denied name is appended
     * to strMsg with AppConfig.strDOT between entries, and jumpSetting becomes true when the
     * platform will no longer show a rationale, when an array is null, or when the arrays are
     * empty, as they are for an interrupted request. An empty strMsg means granted and repeats the
     * save; otherwise the permission dialog lists the names, e.g. a single denial gives
     * "android.permission.WRITE_EXTERNAL_STORAGE".
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        String strMsg="", sPermission="";
        boolean jumpSetting=false;

        switch (requestCode) {
            case AppConfig.ID_SET_SAVE_FILE:
                if (permissions != null
                        && grantResults != null) {
                    // grantResults is read at the same index as permissions, so the two arrays are
                    // expected to have equal length.
                    for (int i = 0; i < permissions.length; i++) {
                        sPermission = permissions[i];
                        int grantResult = grantResults[i];

                        if (sPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                if (strMsg.equalsIgnoreCase("")){
                                    strMsg += "";
                                }else {
                                    strMsg += AppConfig.strDOT;
                                }
                                strMsg += "" + permissions[i];
                            }
                        }
                        // The rationale check runs for every entry, granted or not; jumpSetting is
                        // used only when strMsg is non-empty.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, sPermission)){
                            jumpSetting = true;
                        }
                    }
                }else {
                    jumpSetting = true;
                }
                // An empty permissions array is treated as a denial of the storage permission, so
                // the dialog still names it.
                if (permissions != null
                        && permissions.length==0){
                    jumpSetting = true;
                    strMsg = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
                // Granted: the attachment in selectedFile is saved again, and a returned failure
                // is shown as an alert.
                if (strMsg.equalsIgnoreCase("")){
                    //
                    strMsg = callSaveFileToSDCardDownload(selectedFile);
                    if (!isEmptyString(strMsg)){
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg,
                                false, AlertDialogHelper.MessageType.alert);
                    }
                }else {
                    //not auth
                    alertHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strMsg, false, jumpSetting);
                }
                break;
            // Same check for the image viewer's download button; on success the image at
            // imageLocalPath is saved.
            case AppConfig.ID_SET_SAVE_PHOTO:
                if (permissions != null
                        && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        sPermission = permissions[i];
                        int grantResult = grantResults[i];

                        if (sPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                if (strMsg.equalsIgnoreCase("")){
                                    strMsg += "";
                                }else {
                                    strMsg += AppConfig.strDOT;
                                }
                                strMsg += "" + permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, sPermission)){
                            jumpSetting = true;
                        }
                    }
                }else {
                    jumpSetting = true;
                }
                if (permissions != null
                        && permissions.length==0){
                    jumpSetting = true;
                    strMsg = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
                if (strMsg.equalsIgnoreCase("")){
                    //
                    saveImageToSDCard(activityContext, imageLocalPath);
                }else {
                    //not auth
                    alertHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strMsg, false, jumpSetting);
                }
                break;
            // Other request codes go to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 取得暫存資料
     * @param outState
     */
    private void getCacheData(Bundle outState) {
        // Each value is restored only if present, so missing keys keep the field defaults.
        TraceUtility.traceData(verbose, logTag, "getCacheData.savedInstanceState=" + outState);
        if (outState.containsKey("BUNDLE_IsSysDestroy")){
            isSysDestroy = outState.getBoolean("BUNDLE_IsSysDestroy");
        }
        if (outState.containsKey("BUNDLE_QryParam")){
            this.qryParam = outState.getString("BUNDLE_QryParam");
        }

    }

    /**
     * 取得 intent 物件的傳參
     */
    private void initItem() {
        // The defaults given to getBooleanExtra are never used, since each extra is read only
        // after hasExtra confirms it exists.
        if (launchIntent != null) {
            if (launchIntent.hasExtra("BUNDLE_QryDefault")) {
                this.qryParam = launchIntent.getStringExtra("BUNDLE_QryDefault");
            }
            if (launchIntent.hasExtra("BUNDLE_IS_EQU_QUERY")) {
                this.isEquQuery = launchIntent.getBooleanExtra("BUNDLE_IS_EQU_QUERY", true);
            }
            if (launchIntent.hasExtra("BUNDLE_IS_CUST_QUERY")) {
                this.isCustQuery = launchIntent.getBooleanExtra("BUNDLE_IS_CUST_QUERY", false);
            }
        }
    }

    /**
     * 畫面資料
     */
    private void initData() {
        // The page load is started before the cache is cleared, and clearing it also resets
        // isSysDestroy.
        loadErrorCodeWeb();
        clearSystemReleaseCache();
    }

    /**
     * 清除與系統需要重置資料
     */
    private void clearSystemReleaseCache(){
        isSysDestroy = false;
        // Removes cached data kept under logTag for this activity level.
        appMain.removeCacheDataByType(logTag, true, iActivityLevel);
    }

    /**
     * 設定所有的View物件
     */
    private void setView() {
        // The view ids belong to the equipment_data_list layout set in onCreate; contentWebView is
        // taken from the wrapper, not looked up separately.
        refreshWebView = ((RefreshableWebView) findViewById(R.id.schedule_jobadd_equ_list_webview));
        webProgressBar = (ProgressBar) findViewById(R.id.schedule_jobadd_equ_list_pbWebviewProgress);
        contentWebView = refreshWebView.getWebView();
    }

    /**
     * 設定主畫面Listener事件
     */
    private void setListener() {
        // finishRefresh is called right away, so the pull indicator closes at once and the WebView
        // callbacks show loading during the reload.
        refreshWebView.setOnRefreshListener( new RefreshableWebView.OnRefreshListener(){

            @Override
            public void onRefresh() {
                refreshWebView.finishRefresh();
                loadErrorCodeWeb();
            }
        });
    }

    /**
     * 檢查 Token 是否逾時，逾時則重新登入
     */
    private boolean chkTokenTimeOut(WebView view, int errorCode, boolean showMsg) {
        // isTokenTimeOut decides from the view and code; when true, a loading overlay is posted to
        // the UI thread and a re-login starts with loginHandler, whose 10002 case reloads the
        // page. Callers use the return value to skip their own error toast while the re-login
        // runs.
        boolean blnTokenTimeOut = isTokenTimeOut(view, errorCode, showMsg);
        if (blnTokenTimeOut) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(activityContext, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(activityContext, loginHandler);
        }
        return blnTokenTimeOut;
    }

    /**
     * 載入錯誤代碼網頁
     */
    private void loadErrorCodeWeb()
    {
        // All work is posted to the UI thread because WebView must be used from the thread that
        // owns it, and this method is also called from handlers and callbacks. actionStatus is set
        // first so a re-login triggered by this load repeats it.
        runOnUiThread( new Runnable()
        {

            @Override
            public void run()
            {
                actionStatus = NowActionStatus.Equipment_ErrCodeList;
                // The bar stays hidden until onPageStarted shows it.
                webProgressBar.setVisibility(View.GONE);
                /* 設定WebView需要Post資料內容 */
                requestUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(activityContext)) +
                        "/APPAPI/Equipment/ErrorCodeInfo.aspx";

                // The signature covers token, qry_param and culture in that order; sig is appended
                // afterwards and is not part of what is signed. If the signing algorithm is
                // unavailable a toast shows and the page is still posted, with the empty body set
                // just before.
                List<Pair<String, String>> pairs = null;
                requestParams = "";
                try {
                    pairs = new ArrayList<>();
                    pairs.add(new Pair<>("token",
                            appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    pairs.add(new Pair<>("qry_param", qryParam));
                    pairs.add(new Pair<>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                    //加密簽章
                    ParamSigner signer = new ParamSigner();
                    signer.addParams(pairs);
                    String mdStr = ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(activityContext.getResources().getString(R.string.appkey)));

                    pairs.add(new Pair<>("sig", mdStr));
                    requestParams = getUrlParamString(pairs);
                }catch (NoSuchAlgorithmException e) {
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }
                // Zoom is off, JavaScript on, and caching disabled and cleared, so every load and
                // refresh asks the server again.
                WebSettings set = contentWebView.getSettings();
                // 禁用放大放小縮
                set.setSupportZoom(false);
                // 停用内置缩放机制
                set.setBuiltInZoomControls(false);
                // 启用javaScript
                set.setJavaScriptEnabled(true);
                set.setDefaultTextEncodingName("utf-8");// 设置字符编码
                // //告訴WebView該顯示全部的內容
                set.setUseWideViewPort(true);
                set.setCacheMode(WebSettings.LOAD_NO_CACHE);
                set.setLoadWithOverviewMode(true);
                // The user agent is replaced by the login token, so the page receives the token
                // both here and in the POST body.
                set.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                contentWebView.clearCache(true);
                contentWebView.requestFocus();
                contentWebView.setWebChromeClient(new WebChromeClient(){
                    // Below 100 the loading overlay is kept up and the bar only advances; at 100
                    // setWebViewCloseLoading ends the loading state.
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        if (newProgress < 100) {
                            if (!isShowLoading()) {
                                showLoading(activityContext, LoadingMessage.msgLoadWaiting, false, null);
                            }
                            if (webProgress < newProgress) {
                                webProgress = newProgress;
                                webProgressBar.setProgress(newProgress);
                            }
                        } else {
                            setWebViewCloseLoading(webProgressBar, true);
                        }
                    }
                });
                contentWebView.setWebViewClient(new WebViewClient(){
                    /**
                     * 如果是子頁面的WebView發生FormResubmission超連結
                     */
                    @Override
                    public void onFormResubmission(WebView view, Message dontResend,Message resend) {
                        // Resubmits the POST without asking, since the page itself comes from a
                        // form post and a reload or back step would otherwise stall.
                        TraceUtility.traceData(verbose, logTag, "onFormResubmission");
                        resend.sendToTarget();
                    }

                    /**
                     * 圖片等多媒體載入完成
                     */
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // -999 is passed as the code because no error occurred; the check runs
                        // after the overlays close so a re-login can show its own loading.
                        TraceUtility.traceData(verbose, logTag, "onPageFinished");
                        super.onPageFinished(view, url);
                        webProgressBar.setVisibility(View.GONE);
                        clearAllLoading();
                        //// Token Time Out
                        chkTokenTimeOut(view, -999, true);
                        TraceUtility.traceData(verbose, logTag, "view.getTitle="+ view.getTitle());
                        TraceUtility.traceData(verbose, logTag, "view.getUrl="+ view.getUrl());
                        TraceUtility.traceData(verbose, logTag, "view.getOriginalUrl="+ view.getOriginalUrl());
                        TraceUtility.traceData(verbose, logTag, "view.getTitle="+ view.getOriginalUrl());
                    }

                    /**
                     * 開始載入網頁
                     */
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Progress restarts at 10 on every page start so the bar never carries
                        // over a value from the previous page.
                        TraceUtility.traceData(verbose, logTag, "url1="+ url);
                        webProgress = 10;
                        webProgressBar.setProgress(webProgress);
                        webProgressBar.setVisibility(View.VISIBLE);
                        showLoading(activityContext, LoadingMessage.msgLoadWaiting, false, null);
                        super.onPageStarted(view, url, favicon);
                    }

                    /**
                     * API 0~22 加入.webkit.WebViewClient.onReceivedError 傳入下列參數
                     * @param view
                     * @param errorCode
                     *      值 ERROR_AUTHENTICATION                 -4 用戶認證失敗
                     *      值 ERROR_BAD_URL                        -12 無效的URL
                     *      值 ERROR_CONNECT                        -6 連接到服務器失敗
                     *      值 ERROR_FAILED_SSL_HANDSHAKE           -11 SSL握手時不能確定的錯誤
                     *      值 ERROR_FILE                           -13 文件錯誤
                     *      值 ERROR_FILE_NOT_FOUND                 -14 文件錯誤
                     *      值 ERROR_HOST_LOOKUP                    -2 服務器地址錯誤
                     *      值 ERROR_IO                             -7 和服務器通信失敗
                     *      值 ERROR_PROXY_AUTHENTICATION           -5 代理服務器身份驗證失敗
                     *      值 ERROR_REDIRECT_LOOP                  -9 重複的服務器跳轉
                     *      值 ERROR_TIMEOUT                        -8 連接超時請求
                     *      值 ERROR_TOO_MANY_REQUESTS              -15 塞太多請求
                     *      值 ERROR_UNKNOWN                        -1 未知錯誤
                     *      值 ERROR_UNSUPPORTED_AUTH_SCHEME        -3 不支持的認證方案
                     *      值 ERROR_UNSUPPORTED_SCHEME             -10 URL（例如：不支持mailto:和tel：schemes）
                     * @param description
                     * @param failingUrl
                     */
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                        // Builds the message as the code, then AppConfig.strDOT and the
                        // description when there is one: -2 with a description gives "-2" + strDOT
                        // + description, and -2 with none gives "-2". The view is blanked only
                        // when the main request failed, so a failing sub-resource leaves the page
                        // visible.
                        TraceUtility.traceData(verbose, logTag, "onReceivedError-API01");
                        setWebViewCloseLoading(webProgressBar, true);
                        String strErrMsg="";
                        boolean blnExistRequestUrl = failingUrl.equalsIgnoreCase(requestUrl);

                        // A null description is treated as empty so the format above still
                        // applies.
                        if (description==null){
                            description="";
                        }
                        strErrMsg = String.valueOf(errorCode) + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;

                        // When the code signals a token timeout the re-login replaces the error
                        // toast.
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (blnExistRequestUrl){
                                view.loadUrl("about:blank");//不要显示网页错误页面
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strErrMsg));
                        }

                    }

                    // Same handling for HTTP status errors: 404 with "Not Found" gives "404" +
                    // strDOT + "Not Found", and the status code itself is what chkTokenTimeOut
                    // inspects.
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(verbose, logTag, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        setWebViewCloseLoading(webProgressBar, true);
                        String strErrMsg="";

                        Uri uri = request.getUrl();
                        String strUri =uri.toString();
                        boolean blnExistRequestUrl = strUri.equalsIgnoreCase(requestUrl);

                        int intCode = errorResponse.getStatusCode();
                        String errPhrase = (errorResponse.getReasonPhrase()!=null ? errorResponse.getReasonPhrase() :"");
                        strErrMsg = String.valueOf(intCode) + (errPhrase.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + errPhrase;
                        if (!chkTokenTimeOut(view, errorResponse.getStatusCode(), true)) {
                            if (blnExistRequestUrl){
                                view.loadUrl("about:blank");//不要显示网页错误页面
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strErrMsg));
                        }
                    }

                    // Any certificate error cancels the load and shows the SSL failure toast; the
                    // certificate is read but not used for the decision.
                    @Override
                    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                        TraceUtility.traceData(verbose, logTag, "onReceivedSslError");
                        setWebViewCloseLoading(webProgressBar, true);
                        SslCertificate ssl = sslError.getCertificate();
                        // 提示判断
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        handler.cancel();
                        return;
                    }

                    /**
                     * 点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                     * @param view
                     * @param url
                     * @return
                     */
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Each action link returns true whether or not it could be parsed, so it
                        // never loads as a page.
                        TraceUtility.traceData(verbose, logTag, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(verbose, logTag, "shouldOverrideUrlLoading.url="+url);
                        // Links in the app's own action scheme are handled natively and never
                        // reach the WebView; image actions are tried first, then file actions, and
                        // anything else shows a parameter error; links to another host open
                        // outside the app, and returning false lets ordinary links to the page's
                        // own host load in this same WebView.
                        if (isServicejdcAction(url)) {
                            // Element 2 of the returned array holds the payload: an image key for
                            // LoadImage, a JSON object with file_id and file_name for LoadFile.
                            String[] sUrls = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadImage);
                            if (sUrls!=null){
                                loadPunchImage(sUrls);
                            }else {
                                sUrls = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadFile);
                                if (sUrls!=null){
                                    openFile(sUrls);
                                }else {
                                    showToast(activityContext.getResources().getString(R.string.err_msg_param_error));
                                }
                            }
                            return true;
                        }
                        // A link without a host, such as a javascript: link, skips this check and
                        // loads in the WebView; when requestUrl is "" after a network failure its
                        // host is null, so every link with a host opens outside the app.
                        String sLinkHost = Uri.parse(url).getHost();
                        if (sLinkHost != null
                                && !sLinkHost.equalsIgnoreCase(Uri.parse(requestUrl).getHost())) {
                            try {
                                // A link with no app to handle it is logged and still counts as
                                // handled.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                TraceUtility.traceStackTrace(e);
                            }
                            return true;
                        }
                        return false;

                    }

                    // Newer error callback with the same message format; a null description leaves
                    // only the numeric code.
                    @TargetApi(android.os.Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(verbose, logTag, "onReceivedError-API23");
                        setWebViewCloseLoading(webProgressBar, true);
                        String strErrMsg="";

                        Uri uri = request.getUrl();
                        String strUri =uri.toString();
                        boolean blnExistRequestUrl = strUri.equalsIgnoreCase(requestUrl);

                        strErrMsg = String.valueOf(error.getErrorCode()) +
                                (error.getDescription()==null ? "" : (error.getDescription().toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT)+error.getDescription().toString());

                        // The main request is recognised by comparing the request URL with
                        // requestUrl case-insensitively.
                        if (!chkTokenTimeOut(view, error.getErrorCode(), true)) {
                            if (blnExistRequestUrl){
                                view.loadUrl("about:blank");//不要显示网页错误页面
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strErrMsg));
                        }

                    }

                    // The request-based overload only logs and defers to the superclass
                    // implementation.
                    @TargetApi(android.os.Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(verbose, logTag, "shouldOverrideUrlLoading2");
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });

                // Blanking first clears the old page before the new post, and also leaves the view
                // blank when there is no network.
                contentWebView.loadUrl("about:blank");
                if (McpUtility.chk3G_WifiIsConnect(activityContext)) {
                    showLoading(activityContext, LoadingMessage.msgLoadWaiting, false, null);
                    // Posts the body as the bytes of requestParams; the loading overlay is shown
                    // here as well as by the callbacks.
                    contentWebView.postUrl(requestUrl, requestParams.getBytes());
                }else {
                    // Clearing requestUrl means later error callbacks no longer match it.
                    requestUrl = "";
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    /**
     * The WebView is detached from its parent before stopLoading, removeAllViews and destroy, so
     * it is no longer attached to the layout when destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentWebView!= null){
            if (contentWebView.getParent() != null){
                ((ViewGroup) contentWebView.getParent()).removeView(contentWebView);
            }
            contentWebView.stopLoading();
            contentWebView.removeAllViews();
            contentWebView.destroy();
        }
        //
        asyncTaskRunner.setRelease();
    }

    /**
     * The cache path is built from file id and name, the same way openAttachFile and openFile
     * build it, so the downloaded file is found later. The task parameters are URL, file id and
     * local path, in that order, and the result arrives at loginHandler as code 14502.
     */
    private void callDownloadAttach(ItemAppFile file) {
        String strAttachLocalPath="";
        AppAsyncTask.emProcessDialogType dialogType;

        TraceUtility.traceData(verbose, logTag, "callDownloadAttach");

        strAttachLocalPath = ImageFileUtility.getFilePathInCache(activityContext, file.getFile_id(), file.getFile_name());

        dialogType = AppAsyncTask.emProcessDialogType.rate;
        fileName = file.getFile_name();
        attachFileTask = asyncTaskRunner.createGetAttachFileTask(dialogType);

        attachFileTask.execute(new String[]{ file.getAtt_url(), file.getFile_id(), strAttachLocalPath });

    }

    /**
     * 依副檔名取得檔案類型
     */
    private AppUtility.emFileType getFileType(String strFileName) {
        // The extension runs from the last dot and includes it, so "a.tar.gz" gives ".gz"; a name
        // with no dot or with its only dot at index 0, such as ".config", returns FT_application.
        AppUtility.emFileType emFileType = AppUtility.emFileType.FT_application;
        if (!isEmptyString(strFileName)) {
            int lastIndexOf = strFileName.lastIndexOf(".");
            if (lastIndexOf > 0) {
                return AppUtility.emFileType.getFileTypeByCode(strFileName.substring(lastIndexOf).toLowerCase());
            }
        }
        return emFileType;
    }

    /**
     * 檢查並開啟附件資料
     * @param context
     * @param file
     * @return
     */
    private String openAttachFile(Context context, ItemAppFile file, String fileType){
        // Returns "" after starting a view activity, or an error text: missing cache file, no app
        // for the type, or any other exception with its message appended.
        String strMsg = "";
        try {
            String strLocalPath = ImageFileUtility.getFilePathInCache(context, file.getFile_id(), file.getFile_name());
            String strLowerPath = strLocalPath.toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File fileLocal = new File(strLocalPath);
            if (fileLocal.exists()) {
                Uri uri = null;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(activityContext, "com.zallalio.servicejdc.app.fileprovider", fileLocal);
                }else {
                    uri = Uri.fromFile(fileLocal);
                }
                // An empty fileType falls back to the type derived from the lowercased cache path.
                intent.setDataAndType(uri, isEmptyString(fileType) ? getFileType(strLowerPath).getType() : fileType);
                startActivity(intent);
            } else {
                strMsg = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException e1) {
            strMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e1) {
            strMsg = context.getString(R.string.err_msg_FileAttachOpen)+"\n"+e1.getMessage();
        }
        return strMsg;
    }

    /**
     * Call SaveFileToSDCardDownload
     * @param file
     * @return
     */
    private String callSaveFileToSDCardDownload(ItemAppFile file){
        // Status "-1" returns the message for the caller to show; status "0" shows the success
        // dialog here and returns ""; a null status or any other value also returns "".
        String strMsg="", strLocalPath="";
        ItemAppStatus itemAppStatus;

        strLocalPath = ImageFileUtility.getFilePathInCache(activityContext, file.getFile_id(), file.getFile_name());

        itemAppStatus = saveFileToSDCardDownload(activityContext, strLocalPath, file.getFile_name(), dialogRateHandler);
        if (itemAppStatus!=null){
            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")){
                strMsg = itemAppStatus.getMsg();
            }else if (itemAppStatus.getStatus().equalsIgnoreCase("0")){
                alertHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), itemAppStatus.getMsg(),
                        false, AlertDialogHelper.MessageType.info);
            }
        }
        return strMsg;
    }
    /**
     * Reads sUrls[2] as JSON with file_id and file_name. selectedFile is cleared first, so
     * malformed JSON or a missing key leaves nothing selected and the link does nothing visible.
     */
    private void openFile(String[] sUrls) {
        String strFileName = "", strMsg="";
        String sFile_id = "", sFile_name="";

        getResources().getString(R.string.atd_punch_action);
        strFileName = sUrls[2];
        //
        this.selectedFile = null;

        if (!isEmptyString(strFileName)){
            try {
                JSONObject jObj = new JSONObject(strFileName);
                sFile_id = jObj.getString("file_id");
                sFile_name = jObj.getString("file_name");
            } catch (JSONException e) {
                TraceUtility.traceStackTrace(e);
            }
            if (!isEmptyString(sFile_id)
                    && !isEmptyString(sFile_name)){
                this.selectedFile = new ItemAppFile();
                this.selectedFile.setFile_id(sFile_id);
                this.selectedFile.setFile_name(sFile_name);
                // The download URL is derived from the file id alone.
                this.selectedFile.setAtt_url(AppUtility.dataprocess.getDownloadUrl(sFile_id));

                // A cached file goes straight to the open/save list; otherwise it is downloaded,
                // and the list appears when loginHandler receives the result.
                if (ImageFileUtility.checkFileInCache(activityContext, sFile_id, sFile_name)){
                    showAttachAction(activityContext, this.selectedFile);
                }else {
                    if (isEmptyString(this.selectedFile.getAtt_url())){
                        strMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                    }else {
                        callDownloadAttach(selectedFile);
                    }
                }
                if (!isEmptyString(strMsg)){
                    showToast(strMsg);
                }
            }
        }
    }

    /**
     * 顯示選單行為內容
     */
    private void showAttachAction(Context context, ItemAppFile file){

        // The list holds two entries, key "0" for open and key "1" for save, each with the file id
        // as showData; attachActionHandler acts on the key.
        attachSubject = "";
        String strTitle = getResources().getString(R.string.schedule_jobadd_attached);
        String sAttachList="[{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open)+ "','showData':'"+ file.getFile_id() + "'}," +
                "{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save)+ "','showData':'"+ file.getFile_id() + "'}]";
        List<ItemListData> addChildItems = ItemListData.convStringToList(sAttachList);
        // While either list dialog is showing a new one is not created and the request is dropped.
        if (attachDialog != null
                && attachDialog.isShowing()){
            return;
        }
        attachDialog = new DialogFactory().createListDialogGravity(context, strTitle, addChildItems, attachActionHandler, false, true, Gravity.CENTER);
        attachDialog.show();

    }

    /**
     * Called from the worker thread, so the dialog is created inside runOnUiThread on the given
     * context, which must be an Activity.
     */
    private void showMediaTypeSelect(Context context, ItemAppFile file){

        if (mediaTypeItems == null
                || mediaTypeItems.size()==0) {
            for (AppUtility.emMediaType e : AppUtility.emMediaType.values()) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(e.getCode());
                itemListData.setSubject(getResources().getString(e.getTypeName()));
                itemListData.setShowData(file.getFile_id());
                mediaTypeItems.add(itemListData);
            }
        }
        final Context showContext=context;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strTitle = "";

                // Checked on the UI thread, right before the dialog would be created.
                if (attachDialog != null
                        && attachDialog.isShowing()) {
                    return;
                }

                attachDialog = new DialogFactory().createListDialogGravity(showContext, strTitle, mediaTypeItems, mediaTypeHandler, false, true, Gravity.CENTER);
                attachDialog.show();
            }
        });
    }

    /**
     * Centered toast used for page-load and network errors.
     */
    private void showToastActivityLocate(String strMsg) {
        showToast(strMsg, Gravity.CENTER, true);
    }

    /**
     * 設定資料呼叫取得影像
     */
    private ImageFileUtility fileCacheHelper;
    /**
     * Viewer state: imageWebView renders the image as HTML, imageLocalPath is the cached file the
     * download button saves, and imageKey is the key whose download imageHandler waits for.
     */
    private WebView imageWebView;
    private String imageLocalPath="";
    private ProgressBar attachProgressBar = null;
    private TextView originalTextView;
    private Dialog imageDialog;
    private String imageKey="";
    /**
     * Needs at least three elements; element 2 is the image key, used both as the cache key and as
     * the download id. A cached image is shown at once, otherwise the view is blanked,
     * imageLocalPath is cleared and a download starts whose 10080 result fills the view. The
     * dialog uses a full-screen theme and cannot be cancelled by touch or back, so the exit button
     * is the only way to close it.
     */
    private void loadPunchImage(String[] sUrls) {
        String strKey="";

        // The cache helper is created once and reused to tell whether a file is the original
        // version.
        if (fileCacheHelper == null){
            fileCacheHelper = new ImageFileUtility(activityContext, AppConfig.ImgActionType.img_Cache.name(), "");
        }
        if (sUrls!=null
                && sUrls.length>2){
            strKey = sUrls[2];
            imageKey = strKey;
            // A new runner per call binds this viewer's downloads to imageHandler.
            imageTaskRunner = new AppAsyncTask(activityContext, imageHandler);

            LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.schedule_note_imageview,
                    (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));

            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageWebView = ((WebView) layout.findViewById(R.id.schedule_note_imageview_wvImage));
            imageWebView.clearCache(true);
            imageWebView.getSettings().setSupportZoom(true);
            imageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            imageWebView.getSettings().setBuiltInZoomControls(true);
            imageWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            imageWebView.getSettings().setLoadWithOverviewMode(true);
            imageWebView.getSettings().setUseWideViewPort(true);
            imageWebView.getSettings().setAllowFileAccess(true);
            imageWebView.getSettings().setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
            attachProgressBar = ((ProgressBar) layout.findViewById(R.id.schedule_note_imageview_pbImage));
            attachProgressBar.setVisibility(View.GONE);
            originalTextView = (TextView)layout.findViewById(R.id.schedule_note_imageview_tvOriginal);

            // The "original" label is shown only when the cache helper reports the cached file as
            // an original.
            if (ImageFileUtility.checkFileInCache(activityContext, AppConfig.ImgActionType.img_Cache.name(), strKey)){
                imageLocalPath = ImageFileUtility.getFilePathInCache(activityContext, AppConfig.ImgActionType.img_Cache.name(), strKey);
                imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imageLocalPath), "text/html", "UTF-8", "about:blank");
                if (originalTextView != null){
                    if (fileCacheHelper.isOriginalFile(imageLocalPath)){
                        originalTextView.setVisibility(View.VISIBLE);
                    }else {
                        originalTextView.setVisibility(View.GONE);
                    }
                }
            }else {
                // Clearing imageLocalPath while downloading means the download button has no file
                // to save until imageHandler sets it.
                imageLocalPath = "";
                imageWebView.loadUrl("about:blank");
                String sSaveFileName = ImageFileUtility.getFilePathInCache(activityContext, AppConfig.ImgActionType.img_Cache.name(), strKey);
                if (originalTextView != null){
                    originalTextView.setVisibility(View.GONE);
                }
                getImage(AppUtility.dataprocess.getDownloadUrl(strKey), sSaveFileName);
            }

            ImageButton ibExit = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibExit);
            ibExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageDialog.dismiss();
                }
            });
            ImageButton ibDownLoad = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
            ibDownLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //
                    saveImageToSDCard(activityContext, imageLocalPath);
                }
            });

            ((ImageView)layout.findViewById(R.id.schedule_note_imageview_ivPre)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.schedule_note_imageview_ivNext)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.schedule_note_imageview_ivDelete)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.schedule_note_imageview_ivHide)).setVisibility(View.GONE);
            ((LinearLayout)layout.findViewById(R.id.schedule_note_imageview_llRemark)).setVisibility(View.GONE);

            imageDialog = new AlertDialog.Builder(activityContext, android.R.style.Theme_DeviceDefault).create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

            getWindowManager().getDefaultDisplay();
            // Attributes are copied before show and set after it, then the layout is attached
            // through the base-class helper that handles window insets.
            lp.copyFrom(imageDialog.getWindow().getAttributes());
            imageDialog.setCancelable(false);
            imageDialog.setCanceledOnTouchOutside(false);
            imageDialog.show();
            imageDialog.getWindow().setAttributes(lp);
            /**
             * 新增對話窗含虛擬鍵盤
             * */
            ((AppBaseActivity) this.activityContext).addDialogContentViewWithInsets(imageDialog, layout, lp);
        }
    }

    /**
     * The task is created and executed on the UI thread; parameters are URL, target path and an
     * empty third value.
     */
    private void getImage(String url, String filePath) {
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                imageTask = imageTaskRunner.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                imageTask.execute(new String[] { url, filePath, "" });
            }
        });
    }

    /**
     * Messages from the image download: 10101 shows the progress bar at the given rate, 10102
     * fills and hides it, 10103 updates the rate, and 10080 carries the result.
     */
    private Handler imageHandler = new Handler()
    {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg)
        {
            boolean isSuccess;
            String strMsg;
            Bundle bundle = msg.getData();
            int intRate = 0;
            AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode=null;
            switch (msg.what)
            {
                case 10101:
                    String sAsyncTask = "";
                    if (bundle.containsKey("AsyncTask")) {
                        sAsyncTask = bundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(sAsyncTask);
                    }
                    if (bundle.containsKey("AsyncDialogRate")) {
                        intRate = bundle.getInt("AsyncDialogRate");
                    }
                    // An unknown or missing task name is replaced by tc_None; the code is only
                    // traced.
                    if (mAppAsyncTaskCode==null){
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(verbose, logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode="+ sAsyncTask);
                    if (attachProgressBar != null) {
                        attachProgressBar.setVisibility(View.VISIBLE);
                        attachProgressBar.setProgress(intRate);
                    }
                    break;
                case 10102:
                    if (bundle.containsKey("AsyncTask")) {
                        String mAppAsyncTaskCodevalue = bundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mAppAsyncTaskCodevalue);
                    }
                    intRate = 0;
                    if (mAppAsyncTaskCode==null){
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(verbose, logTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
                    TraceUtility.traceData(verbose, logTag, "MSG_SET_DIALOG_E_BACK.intRate="+ intRate);
                    if (attachProgressBar != null) {
                        attachProgressBar.setProgress(100);
                        attachProgressBar.setVisibility(View.GONE);
                    }
                    break;
                case 10103:
                    if (bundle.containsKey("AsyncDialogRate")){
                        intRate = bundle.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate="+ intRate);
                    if (attachProgressBar != null) {
                        attachProgressBar.setProgress(intRate);
                    }
                    break;
                case 10080:
                    isSuccess = bundle.getBoolean("AsyncStatus");
                    String sData = bundle.getString("AsyncData");
                    boolean isNoNetwork = bundle.getBoolean("AsyncNoNetwork");// no use
                    strMsg = bundle.getString("AsyncErrMsg");
                    // On failure an empty message becomes the default image error; on success the
                    // path is rebuilt from imageKey and loaded as HTML, and the original label is
                    // updated as in loadPunchImage.
                    if (!isSuccess) {
                        /* 錯誤處理 */
                        TraceUtility.traceData(verbose, logTag, "strMsg=" + strMsg);
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }else {
                        imageLocalPath = ImageFileUtility.getFilePathInCache(activityContext, AppConfig.ImgActionType.img_Cache.name(), imageKey);
                        imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imageLocalPath), "text/html", "UTF-8",
                                "about:blank");
                        if (originalTextView != null){
                            if (fileCacheHelper.isOriginalFile(imageLocalPath)){
                                originalTextView.setVisibility(View.VISIBLE);
                            }else {
                                originalTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Only a non-empty message is toasted, at the bottom so it does not cover the
                    // viewer.
                    if (!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg,  Gravity.BOTTOM);
                    }
                    break;
            }
        }

    };

    /**
     * Plain dialog with one confirm button that only closes it; touching outside does not close
     * it.
     */
    @Override
    public void showOther(String strTitle, String strMessage) {
        new AlertDialog.Builder(this)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Result code 996 with BUNDLE_IS_USER_CHANGE passes the change back to the previous screen
     * with the same code; 996 without it repeats the action recorded in actionStatus. super is
     * called in every case.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == 996){
            boolean isUserChange = false;

            if (data!=null
                    && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            }
            if (isUserChange){
                final Intent loginIntent = new Intent();
                Bundle extras = new Bundle();
                extras.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                loginIntent.putExtras(extras);
                goBack(activityContext, loginIntent, sNowNodeCode, 996);
            }else {
                switch (actionStatus) {
                    case Equipment_ErrCodeList:
                        loadErrorCodeWeb();
                        break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns RESULT_CANCELED with the launch intent as result data, then finishes through the
     * superclass.
     */
    public void goBack(){
        setResult(RESULT_CANCELED, this.launchIntent);
        super.finish();
    }


}
