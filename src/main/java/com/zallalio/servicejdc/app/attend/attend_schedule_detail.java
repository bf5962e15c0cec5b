/*
 * Shows the attendance punch detail for one work id. A background task fetches the detail JSON,
 * and on success a signed POST loads the server's detail page into a pull-to-refresh WebView.
 * Results come back as numbered messages to networkHandler, which also replays the pending fetch
 * after an automatic re-login when the server reports status -2 or a page load is judged a token
 * timeout. Links tapped in the page become app actions: a photo viewer dialog fed from the first
 * parsed detail item, or an audit or reply screen opened for result. The photo viewer downloads
 * images into a cache through its own task and handler, and uses a load-id tag on its WebView to
 * match each result to the photo still on screen.
 */
package com.zallalio.servicejdc.app.attend;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAttendData;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAttendDetail;
import com.zallalio.servicejdc.app.info.item.ItemAttendOffPhoto;
import com.zallalio.servicejdc.app.info.item.ItemAttendWorkingPhoto;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

/**
 * Screen state lives in fields shared by the two handlers, the WebView callbacks and the photo
 * dialog listeners. Both handlers use the no-argument Handler constructor, which binds them to the
 * looper of the thread building the activity, so their messages run on the main thread alongside
 * the WebView callbacks.
 */
public class attend_schedule_detail extends AppBaseActivity {
    /**
     * Used both as the trace tag and as the key passed to removeCacheDataByType, so renaming the
     * class changes which cached data is cleared.
     */
    private String logTag = attend_schedule_detail.class.getSimpleName();
    private Context activityContext;
    private AppMain appMain;

    private RefreshableWebView refreshView;
    private WebView webView;
    private ProgressBar progressBar;

    private AlertDialogHelper alertHelper;
    /**
     * Loading dialog that networkHandler opens on message 10101 and closes on 10102, keyed by task
     * code.
     */
    private ProgressDialogHelper loadingHelper;

    /**
     * Sends its tasks' results to networkHandler; every fetch creates a new punchDetailTask from
     * it.
     */
    private AppAsyncTask asyncTaskHelper;
    private AppAsyncTask.GetImageTask imageTask;
    private AppAsyncTask.GetPunchDetailTask punchDetailTask;

    private Intent callerIntent;
    private Bundle intentExtras;
    private String workId;
    private String titleText;

    /**
     * Filled from the detail JSON on status 0. Only element 0 is read, by loadPunchImage and
     * openReplyPage, so both expect a successful fetch to have filled it first.
     */
    private List attendDetails = new ArrayList();

    /**
     * Raw JSON of the last detail response; saved with instance state and read back in
     * getCacheData.
     */
    String punchDetailJson = null;
    /**
     * Last parsed response wrapper; its status, msg and data decide the branch taken in case
     * 11211.
     */
    InfoAttendData attendData = null;

    private ImageFileUtility imageUtil;

    private boolean pendingFlag = false;
    private String imageFilePath = "";

    private String tempText = "";

    /**
     * Read from the saved bundle in getCacheData and reset to false by clearSystemReleaseCache on
     * each initData.
     */
    boolean sysDestroyed = false; //記錄系統是否destory

    /**
     * Address of the detail page. The WebView error callbacks compare a failing URL with it to
     * tell a main-page failure, which blanks the view, from a failure of some other resource.
     */
    private String punchDetailUrl = "";
    /**
     * Form body for the POST, built from token, work_id, culture and sig.
     */
    String requestParams = "";

    /**
     * Highest progress shown so far. The chrome client only moves the bar forward, and each page
     * start resets this to 10.
     */
    private int lastProgress = 5;
    /**
     * Which request to replay after a successful re-login arrives as message 10002.
     */
    private NowActionStatus pendingAction = NowActionStatus.none;

    /**
     * none means nothing to replay; getPunchDetail makes the re-login handler run loadPunchDetail
     * again.
     */
    public enum NowActionStatus {
        none,
        getPunchDetail;
    }
    /**
     * Receives the messages from asyncTaskHelper's tasks and from reLoginBack. 10101 and 10102
     * open and close the loading dialog for the named task, 11211 carries the punch detail
     * response, and 10002 carries a login response. Result cases read AsyncStatus, AsyncErrMsg and
     * AsyncData from the message bundle.
     */
    public Handler networkHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            boolean blnSuccess = false;
            String errMsg = "";

            switch (msg.what) {

                case 10101:
                    AppApiUtility.AppAsyncTaskCode gCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    String mAppAsyncTaskCode = "";
                    if (bundle.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = bundle.getString("AsyncTask");
                        gCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mAppAsyncTaskCode);
                    }else {
                        mAppAsyncTaskCode = "";
                    }

                    // A task name that maps to nothing gives null, which is turned into tc_None so
                    // the dialog helper always receives a code.
                    if(gCode==null){ gCode = AppApiUtility.AppAsyncTaskCode.tc_None;}

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + mAppAsyncTaskCode);
                    if(loadingHelper!=null){loadingHelper.showDialog("", gCode, getResources().getString(R.string.src_uti_msgLoadWaiting),0);}
                    break;
                case 10102:

                    AppApiUtility.AppAsyncTaskCode gCode2 = AppApiUtility.AppAsyncTaskCode.tc_None;
                    String mAppAsyncTaskCode2 = "";
                    if (bundle.containsKey("AsyncTask")) {
                        String mTaskName = bundle.getString("AsyncTask");
                        gCode2 = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mTaskName);
                    }else{
                        mAppAsyncTaskCode2 = "";
                    }
                    if(gCode2==null){ gCode2 = AppApiUtility.AppAsyncTaskCode.tc_None;}

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + mAppAsyncTaskCode2);
                    // Closes only the dialog that was opened for the same task code.
                    if(loadingHelper!=null){loadingHelper.closeDialogForTask(gCode2);}
                    break;
                case 11211:
                    blnSuccess = bundle.getBoolean("AsyncStatus");
                    errMsg = bundle.getString("AsyncErrMsg");
                    punchDetailJson = bundle.getString("AsyncData");
                    // Cleared first, so a pending action is recorded again only by the -2 branch
                    // below.
                    pendingAction = NowActionStatus.none;

                    // Status 0 parses the detail list and loads the page. Status -2 marks the
                    // fetch as pending and starts a re-login, and the retry happens in case 10002.
                    // Any other status shows the server's msg, or the default text when msg is
                    // empty. A null parse result or a failed task also falls back to the default
                    // text when no error text came with it.
                    if(blnSuccess){
                        attendData = InfoAttendData.convStringToItem(punchDetailJson, 11211);
                        if(attendData!=null){

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "DEBUG_TAG_UNIX_FLOAT_ZONE - MSG_SET_GetPunchDetail_BACK.infoAttendData.getData(): "+attendData.getData());

                            if (attendData.getStatus().equalsIgnoreCase("0")) {
                                attendDetails = ItemAttendDetail.convStringToList(attendData.getData().toString());
                                loadPunchDetailPage();
                            } else if (attendData.getStatus().equalsIgnoreCase("-2")) {
                                // Set before reLoginBack so case 10002 knows what to rerun.
                                pendingAction = NowActionStatus.getPunchDetail;
                                reLoginBack(activityContext, networkHandler);
                            } else {
                                if(attendData.getMsg().equalsIgnoreCase("")){
                                    errMsg = getResources().getString(R.string.err_GetPunchDetail_default);
                                }else{
                                    errMsg = getResources().getString(R.string.err_GetPunchDetail, attendData.getMsg());
                                }
                            }
                        }else{
                            errMsg = getResources().getString(R.string.err_GetPunchDetail_default);
                        }

                    }else{
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + errMsg);
                        if(errMsg.equalsIgnoreCase("")){
                            errMsg = getResources().getString(R.string.err_GetPunchDetail_default);
                        }
                    }
                    // A dialog appears only when errMsg ends non-empty, so the status 0 and -2
                    // paths stay silent when the task sent no error text.
                    if(!errMsg.equalsIgnoreCase("")){
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, true, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 10002:

                    blnSuccess = bundle.getBoolean("AsyncStatus");
                    errMsg = bundle.getString("AsyncErrMsg");
                    String strJSON = bundle.getString("AsyncData");

                    // Status 0 stores the new login data and leaves errMsg as received. Any other
                    // status, or a reply that cannot be parsed, yields an error text that sends
                    // the user to the full login screen, with blnIsOtherLogin true only for status
                    // -2. With no error text, the re-login flag is cleared and the pending action
                    // is replayed.
                    if (blnSuccess) {
                        InfoLoginApp item_login = InfoLoginApp.convStringToItem(strJSON);
                        boolean blnIsOtherLogin = false;
                        if (item_login != null) {
                            if (item_login.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(item_login);
                                setCanAttachFileFlag(item_login.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                if (item_login.getStatus().equalsIgnoreCase("-2")) {
                                    blnIsOtherLogin = true;
                                }
                                errMsg = isEmptyString(item_login.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : item_login.getMsg();
                            }
                        }else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + errMsg);
                            if(errMsg.equalsIgnoreCase("")){
                                errMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "blnIsOtherLogin=" + blnIsOtherLogin);
                        if (!isEmptyString(errMsg)) {
                            startLogin(activityContext, errMsg, blnIsOtherLogin, strJSON);
                        }else{
                            setIsRunReLogin(false);
                            // Only getPunchDetail is replayed; with none, nothing further happens.
                            switch (pendingAction){
                                case getPunchDetail:
                                    loadPunchDetail();
                                    break;
                            }
                        }
                    } else {
                        // The re-login call itself failed. The flag and the loading view are
                        // cleared and a dialog is shown, while pendingAction keeps its value but
                        // is not run.
                        setIsRunReLogin(false);
                        closeLoading();
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(errMsg) ? getResources().getString(R.string.err_LOGIN_default) : errMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
            }
        }
    };

    /**
     * Only the left head-bar area is handled, and it leaves the screen through goBack.
     */
    private View.OnClickListener headBarClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            switch (v.getId()){
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
            }
        }
    };
    /**
     * Photo currently in the viewer. The start code, both arrow listeners and imageHandler's
     * download result all read and replace it.
     */
    private ItemTraceNoteAtt currentAttach;
    private Dialog imageDialog;
    private WebView imageWebView;
    private ProgressBar imageProgress;
    private TextView originalLabel;
    /**
     * Task helper bound to imageHandler, created anew for each dialog.
     */
    private AppAsyncTask imageAsyncTask;
    private Context dialogContext;
    private boolean imageLoading = false;

    /**
     * Receives the image download task's messages. 10080 is the finished download, 10101 shows the
     * dialog's inline bar at the given rate, 10103 updates the rate, and 10102 fills and hides the
     * bar. It drives the dialog's own bar instead of the loading dialog.
     */
    private Handler imageHandler = new Handler() {

        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            AppApiUtility.AppAsyncTaskCode gCode;
            String mAppAsyncTaskCode = "";
            int intRate = 0;
            boolean blnSuccess = false;
            String errMsg = "";

            switch (msg.what) {

                case 10080:

                    // Example with three photos: tapping next from 0 to 1 starts a download tagged
                    // 1. If next is tapped again before it ends, the tag becomes 2, so the result
                    // for 1 fails the check below and is not shown, and photo 1 stays marked N and
                    // downloads again when revisited.
                    blnSuccess = bundle.getBoolean("AsyncStatus");
                    String strPath = bundle.getString("AsyncData");
                    boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    errMsg = bundle.getString("AsyncErrMsg");
                    // The result is applied only when its load id is still the one shown; a
                    // download for an item the user has since left is passed over.
                    if (blnSuccess && strPath.equals(String.valueOf(imageWebView.getTag(R.id.tag_img_load_id)))) {
                        //更新本地端資料
                        currentAttach.setApp_is_download("Y");
                        // The downloaded flag is set just above, so a later visit to this photo
                        // loads it straight from this cache path, the same target getImage was
                        // given.
                        imageFilePath = ImageFileUtility.getFilePathInCache(attend_schedule_detail.this, AppConfig.ImgActionType.img_Attend.name(), currentAttach.getAtt_path());

                        // The cached file is shown through an HTML page built by
                        // AppUtility.getHtml rather than loaded directly; the base URL is only a
                        // placeholder.
                        imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imageFilePath), "text/html", "UTF-8", "about:blank");
                        if (originalLabel != null) {
                            // The Original label is visible only when imageUtil.isOriginalFile
                            // accepts the cached path.
                            if (imageUtil.isOriginalFile(imageFilePath)) {
                                originalLabel.setVisibility(View.VISIBLE);
                            } else {
                                originalLabel.setVisibility(View.GONE);
                            }
                        }

                    } else if (!blnSuccess) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + errMsg);
                        if (errMsg.equalsIgnoreCase("")) {
                            errMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }
                    if (!errMsg.equalsIgnoreCase("")) {
                        showToast(errMsg, Gravity.BOTTOM);
                    }
                    break;
                case 10101:
                    gCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    mAppAsyncTaskCode = "";
                    if (bundle.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = bundle.getString("AsyncTask");
                        gCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mAppAsyncTaskCode);
                    }
                    // The rate stays 0 when the bundle carries none.
                    if (bundle.containsKey("AsyncDialogRate")) {
                        intRate = bundle.getInt("AsyncDialogRate");
                    }
                    if(gCode==null){ gCode = AppApiUtility.AppAsyncTaskCode.tc_None;}

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + mAppAsyncTaskCode);
                    if(imageProgress!=null){imageProgress.setVisibility(View.VISIBLE);imageProgress.setProgress(intRate);}

                    break;
                case 10102:

                    gCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    mAppAsyncTaskCode = "";

                    if (bundle.containsKey("AsyncTask")) {
                        String mTasktName = bundle.getString("AsyncTask");
                        gCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mTasktName);
                    }

                    if(gCode==null){ gCode = AppApiUtility.AppAsyncTaskCode.tc_None;}

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + mAppAsyncTaskCode);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);
                    if(imageProgress!=null){imageProgress.setProgress(100);imageProgress.setVisibility(View.GONE);}

                    break;
                case 10103:

                    intRate = 0;
                    if (bundle.containsKey("AsyncDialogRate")) {
                        intRate = bundle.getInt("AsyncDialogRate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if(imageProgress!=null){imageProgress.setProgress(intRate);}

                    break;
            }
        }
    };

    /**
     * Returns whether isTokenTimeOut judged the error or finished page a token timeout. When it
     * did, the loading view goes up on the UI thread and a re-login starts; its reply arrives as
     * 10002 on networkHandler and reruns pendingAction. Callers use a true result to skip their
     * own error toast.
     */
    private boolean chkTokenTimeOut(WebView view, int f_iErrorCode, boolean webkit) {
        boolean blnRtn = isTokenTimeOut(view, f_iErrorCode, webkit);
        if (blnRtn) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(activityContext, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(activityContext, networkHandler);
        }
        return blnRtn;
    }

    /**
     * Branches on resultCode only and ignores requestCode. Cancel, 999 and 995 change nothing, and
     * 996 either hands a user-change flag up to the caller and closes or reloads. Every other
     * code, RESULT_OK included, reloads through initData, which is what happens when the audit or
     * reply screen returns a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_CANCELED:
                break;
            case 999:
            case 995:
                break;
            case 996: {
                boolean blnIsUserChange = false;
                if(data!=null&&data.hasExtra("BUNDLE_IS_USER_CHANGE")){
                    blnIsUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }
                if(blnIsUserChange){
                    Intent back_intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);
                    back_intent.putExtras(bundle);
                    // sNowNodeCode is an inherited field; result code 996 and the flag are passed
                    // back to the caller.
                    goBack(activityContext,back_intent,sNowNodeCode,996);//返回
                }else{
                    // 沒有user 重刷頁面
                    initData();
                }
            }
            break;
            default:
                initData();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //override上一個layer的onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The helpers are built before the extras are read, and the intent is expected to carry
        // work_id and title.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attend_schedule_detail);
        activityContext = this;
        appMain = (AppMain) getApplicationContext();
        alertHelper = new AlertDialogHelper(this);
        loadingHelper = new ProgressDialogHelper(this);
        asyncTaskHelper = new AppAsyncTask(this, networkHandler);
        initHeadBar(headBarClickListener, R.string.include_attend_title_list, true, false);

        callerIntent = getIntent();
        intentExtras = getIntent().getExtras();// 從bundle取出 Activity傳來的資料
        workId = intentExtras.getString("work_id");
        titleText = intentExtras.getString("title");

        // A workId read from the intent above is replaced when the saved bundle holds one.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // Without a WebView core the screen stops here. Only the error dialog is shown, and views,
        // listeners and the first fetch are never set up.
        if (!isExistWebViewCore()) {
            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
                    true, AlertDialogHelper.MessageType.alert);
            return;
        }

        initItem();
        setView();
        setListener();
        // Runs even after state was restored, so the detail is fetched again rather than rebuilt
        // from the saved JSON.
        initData();
    }

    /**
     * Reads back the three keys written by onSaveInstanceState; each one is optional.
     */
    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getCacheData");

        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            sysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "BUNDLE_IsSysDestroy = " + sysDestroyed);
        }
        if (savedInstanceState.containsKey("BUNDLE_strInfoAttendPunchDetail")) {
            punchDetailJson = savedInstanceState.getString("BUNDLE_strInfoAttendPunchDetail");
        }
        if (savedInstanceState.containsKey("BUNDLE_strWorkId")) {
            workId = savedInstanceState.getString("BUNDLE_strWorkId");
        }
    }

    //init Data
    private void initData() {
        // Starts the fetch, then drops the app-level cache data kept for this screen. It is called
        // from onCreate and for most activity results.
        loadPunchDetail();
        clearSystemReleaseCache();
    }

    private void clearSystemReleaseCache() {
        sysDestroyed = false;
        // iActivityLevel is inherited, and the removal is keyed by logTag.
        appMain.removeCacheDataByType(logTag, true, iActivityLevel);
    }

    /**
     * images comes from converServicejdcAction for a LoadImage link: element 2 is the tapped file
     * id and element 3 the type, in or off. A fresh viewer list is built from the matching photos
     * of the first detail item, with every entry marked not downloaded, so a photo fetched in an
     * earlier dialog is downloaded again.
     */
    private void loadPunchImage(String[] images) {

        if (!isExistWebViewCore()) {
            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
                    false, AlertDialogHelper.MessageType.alert);
            return;
        }
        // Created here and later read by the dialog and imageHandler to set the Original label.
        imageUtil = new ImageFileUtility(activityContext, AppConfig.ImgActionType.img_Attend.name(), "");

        List allImgs = new ArrayList();
        ItemTraceNoteAtt loadTraceNoteAtt = null;

        String strFileId = images[2];
        String strType = images[3];

        if ("in".equalsIgnoreCase(strType)) {
            List<ItemAttendWorkingPhoto> workingPhotos = ((ItemAttendDetail) attendDetails.get(0)).getWorkingPhotos();

            for (ItemAttendWorkingPhoto photo : workingPhotos) {
                String fileId = photo.getFile_id();
                ItemTraceNoteAtt noteAtt = new ItemTraceNoteAtt();

                noteAtt.setFile_id(fileId);
                noteAtt.setAtt_path(fileId);
                noteAtt.setAtt_url(AppUtility.dataprocess.getFileUrl(fileId));
                noteAtt.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(fileId));
                noteAtt.setAtt_desc(fileId);
                noteAtt.setApp_sourcepath(fileId);
                noteAtt.setApp_is_download("N");
                noteAtt.setApp_is_upload("N");
                // The order value is the entry's index; for example, the third photo gets 2.
                noteAtt.setApp_orderby(allImgs.size());

                allImgs.add(noteAtt);

                if (strFileId.equals(photo.getFile_id())) {
                    loadTraceNoteAtt = noteAtt;
                }
            }
        }

        if ("off".equalsIgnoreCase(strType)) {
            List<ItemAttendOffPhoto> offPhotos = ((ItemAttendDetail) attendDetails.get(0)).getOffPhotos();

            for (ItemAttendOffPhoto photo : offPhotos) {
                String fileId = photo.getFile_id();
                ItemTraceNoteAtt noteAtt = new ItemTraceNoteAtt();

                noteAtt.setFile_id(fileId);
                noteAtt.setAtt_path(fileId);
                noteAtt.setAtt_url(AppUtility.dataprocess.getFileUrl(fileId));
                noteAtt.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(fileId));
                // In-photos get the file id as their description, while off-photos get an empty
                // one; the viewer's memo field is hidden either way.
                noteAtt.setAtt_desc("");
                noteAtt.setApp_sourcepath(fileId);
                noteAtt.setApp_is_download("N");
                noteAtt.setApp_is_upload("N");
                noteAtt.setApp_orderby(allImgs.size());

                allImgs.add(noteAtt);

                if (strFileId.equals(photo.getFile_id())) {
                    loadTraceNoteAtt = noteAtt;
                }
            }
        }

        // The start position is the list index of the tapped photo, so the tapped file id is
        // expected to be among the photos of its type.
        showImageDialog(allImgs, allImgs.indexOf(loadTraceNoteAtt));

    }

    //Item 內容
    private void initItem() {

    }

    //設置itemView的Listener
    private void setListener() {
        refreshView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reruns the whole fetch, which reloads the page when it succeeds.
                loadPunchDetail();
            }
        });
    }

    //設置各個view
    private void setView() {
        tvHeadTitle = (TextView) findViewById(R.id.include_head_bar_tvHeadTitle);
        // tvHeadTitle is inherited; the title passed in the intent replaces the one set by
        // initHeadBar.
        tvHeadTitle.setText(titleText);

        refreshView = (RefreshableWebView)findViewById(R.id.attend_schedule_detail_webview);
        progressBar = (ProgressBar) findViewById(R.id.attend_schedule_detail_pbWebviewProgress);
        // The WebView belongs to the refresh wrapper, and all later page code goes through this
        // reference.
        webView = refreshView.getWebView();
    }

    //goBack
    public void goBack() {
        // Returns RESULT_CANCELED with the caller's own intent as the result data.
        setResult(RESULT_CANCELED, callerIntent);
        finish();
    }

    // 在畫面中央顯示提示訊息
    private void showCenterToast(String msg) {
        showToast(msg, Gravity.CENTER);
    }

    /**
     * Builds a full-screen viewer over imgObjArray that starts at iImagePosition. One photo shows
     * at a time, the arrows step through the list, and photos not yet in the cache are downloaded
     * as they are reached.
     */
    public synchronized void showImageDialog(List imgObjArray,  final int iImagePosition) {
        imageLoading = false;
        dialogContext = activityContext;
        imageAsyncTask = new AppAsyncTask(dialogContext,imageHandler);
        LayoutInflater factory = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View imagenoteView = factory.inflate(R.layout.schedule_note_imageview, (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
        imagenoteView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        currentAttach = (ItemTraceNoteAtt)imgObjArray.get(iImagePosition);
        imageWebView = (WebView)imagenoteView.findViewById(R.id.schedule_note_imageview_wvImage);
        imageWebView.clearCache(true);
        imageWebView.getSettings().setSupportZoom(true);//縮放 使用者為主
        imageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        imageWebView.getSettings().setBuiltInZoomControls(true);//縮放控制項
        imageWebView.getSettings().setAllowFileAccess(true);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "RWD--start");
        imageWebView.getSettings().setLoadWithOverviewMode(true);
        imageWebView.getSettings().setUseWideViewPort(true);//RWD
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "RWD--end");

        // The login token travels in the user agent as token= followed by its value, the same form
        // used for the detail page.
        imageWebView.getSettings().setUserAgentString("token=" + this.appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
        // Two tags track the viewer: the plain tag is the list position, and tag_img_load_id is
        // the id sent with each download. Both start at the same number and move together. The
        // arrows store the load id as a String, which still compares equal through String.valueOf
        // in imageHandler.
        imageWebView.setTag(Integer.valueOf(iImagePosition));
        imageWebView.setTag(R.id.tag_img_load_id, iImagePosition);
        imageProgress = (ProgressBar)imagenoteView.findViewById(R.id.schedule_note_imageview_pbImage);
        imageProgress.setVisibility(View.GONE);
        originalLabel = (TextView)imagenoteView.findViewById(R.id.schedule_note_imageview_tvOriginal);
        final int intPosition = Integer.valueOf(imageWebView.getTag().toString()).intValue();
        // Cached photos show at once. Others show a blank page while getImage downloads them into
        // the cache path, and the result lands in imageHandler case 10080.
        if (currentAttach.getApp_is_download().equalsIgnoreCase("Y")) {
            imageFilePath = ImageFileUtility.getFilePathInCache(attend_schedule_detail.this, AppConfig.ImgActionType.img_Attend.name(), currentAttach.getAtt_path());
            imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imageFilePath), "text/html", "UTF-8", "about:blank");
            if (originalLabel != null) {
                if (imageUtil.isOriginalFile(imageFilePath)) {
                    originalLabel.setVisibility(View.VISIBLE);
                } else {
                    originalLabel.setVisibility(View.GONE);
                }
            }
        } else {
            imageFilePath = "";
            imageWebView.loadUrl("about:blank");
            String file = ImageFileUtility.getFilePathInCache(dialogContext, AppConfig.ImgActionType.img_Attend.name(), currentAttach.getAtt_path());
            if (originalLabel != null) {
                originalLabel.setVisibility(View.GONE);
            }
            getImage(currentAttach.getAtt_url(), file, imageWebView.getTag(R.id.tag_img_load_id).toString());
            imageLoading = true;
        }
        final EditText edtMemo = (EditText)imagenoteView.findViewById(R.id.schedule_note_imageview_edtRemark);
        edtMemo.setVisibility(View.GONE);
        ImageButton imgButtomEnd = (ImageButton)imagenoteView.findViewById(R.id.schedule_note_imageview_ibExit);
        imgButtomEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
        ((ImageButton)imagenoteView.findViewById(R.id.schedule_note_imageview_ibDownLoad)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // imageFilePath is empty while the current photo is still downloading.
                saveImageToSDCard(dialogContext, imageFilePath);
            }
        });

        final ImageView ivPre = (ImageView)imagenoteView.findViewById(R.id.schedule_note_imageview_ivPre);
        final ImageView ivNext = (ImageView)imagenoteView.findViewById(R.id.schedule_note_imageview_ivNext);
        // Arrows for the start position: position 0 of 3 hides prev, position 2 of 3 hides next,
        // and a single photo hides both.
        if (intPosition <= 0)
            ivPre.setVisibility(View.INVISIBLE);
        if (intPosition >= (imgObjArray.size() - 1))
            ivNext.setVisibility(View.INVISIBLE); 
        // Moves back one. Both tags drop by one, prev hides itself on reaching 0, and the new
        // photo is shown from the cache or downloaded as in the start code. The memo field is then
        // filled with that photo's description, though it stays hidden.
        ivPre.setOnClickListener(new View.OnClickListener(){@Override
        public void onClick(View v){ivNext.setVisibility(View.VISIBLE);TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + "wvImage.pre", imageWebView.getTag().toString());int intPosition = Integer.valueOf(imageWebView.getTag().toString()).intValue();int intLoadIdPosition = Integer.valueOf(imageWebView.getTag(R.id.tag_img_load_id).toString()).intValue();if(intPosition>0){intPosition--;intLoadIdPosition--;if(intPosition<=0){v.setVisibility(View.GONE);}currentAttach = (ItemTraceNoteAtt)imgObjArray.get(intPosition);imageWebView.setTag(Integer.valueOf(intPosition));imageWebView.setTag(R.id.tag_img_load_id, String.valueOf(intLoadIdPosition));if(currentAttach.getApp_is_download().equalsIgnoreCase("Y")){imageFilePath = ImageFileUtility.getFilePathInCache(attend_schedule_detail.this, AppConfig.ImgActionType.img_Attend.name(), currentAttach.getAtt_path());TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".ImageViewListener.gsImageFilePath", imageFilePath);imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imageFilePath), "text/html", "UTF-8", "about:blank");if(originalLabel!=null){if(imageUtil.isOriginalFile(imageFilePath))originalLabel.setVisibility(View.VISIBLE);else{originalLabel.setVisibility(View.GONE);}}}else{imageFilePath = "";imageWebView.loadUrl("about:blank");String file = ImageFileUtility.getFilePathInCache(dialogContext, AppConfig.ImgActionType.img_Attend.name(), currentAttach.getAtt_path());if(originalLabel!=null){originalLabel.setVisibility(View.GONE);}getImage(currentAttach.getAtt_url(), file, imageWebView.getTag(R.id.tag_img_load_id).toString());imageLoading = true;}edtMemo.setText(currentAttach.getAtt_desc());}}});
        // Moves forward one. The memo text is first stored as the current photo's description,
        // both tags rise by one, and next hides itself on reaching the last index. For example,
        // with 3 photos at position 1, next goes to 2, the load id becomes "2", and next turns
        // invisible.
        ivNext.setOnClickListener(new View.OnClickListener(){@Override
        public void onClick(View v){ivPre.setVisibility(View.VISIBLE);currentAttach.setAtt_desc(edtMemo.getText().toString());int intPosition = Integer.valueOf(imageWebView.getTag().toString()).intValue();int intLoadIdPosition = Integer.valueOf(imageWebView.getTag(R.id.tag_img_load_id).toString()).intValue();if(intPosition<(imgObjArray.size()-1)){intPosition++;intLoadIdPosition++;if(intPosition>=(imgObjArray.size()-1)){v.setVisibility(View.INVISIBLE);}currentAttach = (ItemTraceNoteAtt)imgObjArray.get(intPosition);imageWebView.setTag(Integer.valueOf(intPosition));imageWebView.setTag(R.id.tag_img_load_id, String.valueOf(intLoadIdPosition));if(currentAttach.getApp_is_download().equalsIgnoreCase("Y")){imageFilePath = ImageFileUtility.getFilePathInCache(attend_schedule_detail.this, AppConfig.ImgActionType.img_Attend.name(), currentAttach.getAtt_path());TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".ImageViewListener.gsImageFilePath", imageFilePath);imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imageFilePath), "text/html", "UTF-8", "about:blank");if(originalLabel!=null){if(imageUtil.isOriginalFile(imageFilePath))originalLabel.setVisibility(View.VISIBLE);else{originalLabel.setVisibility(View.GONE);}}}else{imageFilePath = "";imageWebView.loadUrl("about:blank");String file = ImageFileUtility.getFilePathInCache(dialogContext, AppConfig.ImgActionType.img_Attend.name(), currentAttach.getAtt_path());if(originalLabel!=null){originalLabel.setVisibility(View.GONE);}getImage(currentAttach.getAtt_url(), file, imageWebView.getTag(R.id.tag_img_load_id).toString());imageLoading = true;}}}});
        ((ImageView)imagenoteView.findViewById(R.id.schedule_note_imageview_ivDelete)).setVisibility(View.GONE);
        // Device-default full-screen theme. It is not cancelable, so back presses and outside
        // touches leave it open, and only the exit button closes it.
        imageDialog = new AlertDialog.Builder(dialogContext,android.R.style.Theme_DeviceDefault).create();

        WindowManager.LayoutParams dlgParams = new WindowManager.LayoutParams();
        getWindowManager().getDefaultDisplay();

        // Window attributes are copied before show and applied again after it, then the base
        // activity adds the content view with insets.
        dlgParams.copyFrom(imageDialog.getWindow().getAttributes());

        imageDialog.setCancelable(false);
        imageDialog.setCanceledOnTouchOutside(false);

        imageDialog.show();
        imageDialog.getWindow().setAttributes(dlgParams);
        ((AppBaseActivity)activityContext).addDialogContentViewWithInsets(imageDialog, imagenoteView, dlgParams);
    }
    /**
     * Creates and starts the download on the UI thread with the URL, the cache target path and the
     * load id, reporting rate-type progress and the result to imageHandler.
     */
    private void getImage(final String strUrl, final String strTarget, final String iTag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageTask = imageAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                imageTask.execute(new String[]{strUrl, strTarget, iTag});
            }
        });
    }

    /**
     * Opens the send-message screen in check mode for the link's work id and type with request
     * code 511; most result codes from it reload this screen through onActivityResult.
     */
    private void openAuditPage(String[] images) {
        String strWorkId = images[2];
        String strType = images[3];
        String convThirdParam = images[1];
        Intent _intent = new Intent();
        Bundle _bundle = new Bundle();
        _bundle.putString("work_id", strWorkId);
        _bundle.putString("type", strType);
        _bundle.putBoolean("isCheck", true);
        _bundle.putInt("title", R.string.attend_schedule_detail_check);
        _intent.putExtras(_bundle);
        _intent.setClass(activityContext, attend_schedule_detail_sendmsg.class);
        startActivityForResult(_intent, 511);

    }

    /**
     * Opens the same screen in reply mode. For type in or off it also passes that type's
     * description and the file ids of its photos from the first detail item; any other type sends
     * only work id, type, mode and title.
     */
    private void openReplyPage(String[] images) {
        String strWorkId = images[2];
        String strType = images[3];
        String convThirdParam = images[1];
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("work_id", strWorkId);
        bundle.putString("type", strType);
        bundle.putBoolean("isCheck", false);
        bundle.putInt("title", R.string.attend_schedule_detail_reply);
        if ("in".equalsIgnoreCase(strType)) {
            List<ItemAttendWorkingPhoto> workingPhotos = ((ItemAttendDetail) attendDetails.get(0)).getWorkingPhotos();
            List FIds = new ArrayList();
            for (ItemAttendWorkingPhoto photo : workingPhotos) {
                FIds.add(photo.getFile_id());
            }

            bundle.putString("desc", ((ItemAttendDetail) attendDetails.get(0)).getWorking_desc());
            bundle.putSerializable("photos", (Serializable) FIds);
        }
        if ("off".equalsIgnoreCase(strType)) {
            List<ItemAttendOffPhoto> offPhotos = ((ItemAttendDetail) attendDetails.get(0)).getOffPhotos();
            List FIds = new ArrayList();
            for (ItemAttendOffPhoto photo : offPhotos) {
                FIds.add(photo.getFile_id());
            }

            bundle.putString("desc", ((ItemAttendDetail) attendDetails.get(0)).getOff_desc());
            bundle.putSerializable("photos", (Serializable) FIds);
        }

        intent.putExtras(bundle);
        intent.setClass(activityContext, attend_schedule_detail_sendmsg.class);
        startActivityForResult(intent, 511);
    }

    /**
     * Configures the WebView on the UI thread and posts the signed request for the detail page.
     * pendingAction is set first, so a token timeout spotted by the page callbacks leads to a
     * fresh fetch after re-login.
     */
    private void loadPunchDetailPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pendingAction = NowActionStatus.getPunchDetail;
                progressBar.setVisibility(View.GONE);

                // The URL is the configured base for this app key and server host, followed by the
                // detail page path.
                punchDetailUrl = AppConfig.getURL( getResources().getString(R.string.appkey), AppUtility.getServerHost(attend_schedule_detail.this)) + "/APPAPI/Attendance/PunchDetail.aspx";
                List<Pair> paramsList = new ArrayList<Pair>();
                requestParams = "";
                try{
                    paramsList.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    paramsList.add(new Pair("work_id", workId));
                    paramsList.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                    ParamSigner signedparams = new ParamSigner();
                    signedparams.setParams(paramsList);

                    // sign is evaluated before sig is appended, so the signature covers only
                    // token, work_id and culture, in that order.
                    paramsList.add(new Pair("sig", ParamSigner.sign(signedparams, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)))));
                    requestParams = getUrlParamString(paramsList);

                }catch (NoSuchAlgorithmException e) {
                    // If signing throws, requestParams stays empty and the post below still goes
                    // out with an empty body.
                    showCenterToast(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }

                WebSettings webViewSettings = webView.getSettings();

                webViewSettings.setSupportZoom(false);
                webViewSettings.setBuiltInZoomControls(false);
                webViewSettings.setJavaScriptEnabled(true);
                webViewSettings.setDefaultTextEncodingName("utf-8");

                webViewSettings.setUseWideViewPort(true);
                webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                webViewSettings.setLoadWithOverviewMode(true);

                webViewSettings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

                webView.clearCache(true);
                webView.requestFocus();

                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView paramWebView, int paramInt) {
                        // Progress only moves forward: after onPageStarted sets 10, reports of 40,
                        // 30 and 60 show 40, 40 and 60. A report of 100 hides the bar and closes
                        // the loading view.
                        if (paramInt < 100) {
                            if (lastProgress < paramInt) {
                                lastProgress = paramInt;
                                progressBar.setProgress(lastProgress);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            closeLoading();
                        }

                    }
                });

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onFormResubmission");
                        // Resubmits the POST without asking, so reloading the posted page goes
                        // through.
                        resend.sendToTarget();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading");

                        // Links from the page are read as app actions in this order: image, audit,
                        // then reply; only a URL matching none of them is loaded by the WebView
                        // itself, or outside the app when it is on another host.
                        String images[] = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadImage);
                        if (images != null) {
                            loadPunchImage(images);
                            return true;
                        }

                        String strWorkId[] = converServicejdcAction(url, AppUtility.HtmlApiAction.PunchAudit);
                        if (strWorkId != null) {
                            openAuditPage(strWorkId);
                            return true;
                        }

                        strWorkId = converServicejdcAction(url, AppUtility.HtmlApiAction.PunchReply);
                        if (strWorkId != null) {
                            openReplyPage(strWorkId);
                            return true;
                        }

                        // A URL that matches none of the actions is handed to
                        // openOtherHostOutside, whose result decides whether the WebView loads it.
                        return openOtherHostOutside(url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading2");
                        // The framework's default for this overload forwards to the String
                        // overload above, so both entry points share the same routing.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    /* 訂閱事件，程式開始連接 */
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "url1=" + url);

                        // Each start resets progress to 10 and shows both the bar and the loading
                        // view.
                        lastProgress = 10;
                        progressBar.setProgress(lastProgress);
                        progressBar.setVisibility(View.VISIBLE);

                        showLoading(attend_schedule_detail.this, LoadingMessage.msgLoadWaiting, false, null);

                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onPageFinished");
                        super.onPageFinished(view, url);

                        progressBar.setVisibility(View.GONE);
                        clearAllLoading();
                        // Every finished page is checked for a token timeout with code -999, and a
                        // match starts a re-login.
                        chkTokenTimeOut(view, -999, true);

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getTitle=" + view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getUrl=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getOriginalUrl=" + view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getTitle="+ view.getOriginalUrl());

                    }

                    /* 透過mErrNo轉Resource的string wording，並將錯誤訊息於Toast提出 */
                    @Override
                    public void onReceivedError(WebView view, int mErrNo, String mErrStr, String mFailUrl)
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-API01");

                        closeLoading();
                        String oriURL = "";
                        boolean blnIsMainPage = false;
                        oriURL = mFailUrl;
                        if (oriURL.equalsIgnoreCase(punchDetailUrl)) {
                            blnIsMainPage = true;
                        }
                        if(mErrStr==null){
                            mErrStr = "";
                        }
                        // The text is the code, followed by AppConfig.strDOT and the description
                        // when there is one. For example, code 404 with "Not Found" joins all
                        // three, and an empty description gives just 404. Unless the error is a
                        // token timeout, a failing main page is replaced by a blank one and the
                        // text is toasted.
                        String strErr = String.valueOf(mErrNo) + ((!mErrStr.equalsIgnoreCase(""))?AppConfig.strDOT:"") + mErrStr;
                        if(!chkTokenTimeOut(view, mErrNo, true)){
                            if (blnIsMainPage)
                                view.loadUrl("about:blank");
                            showToast(getResources().getString(R.string.webview_error_msg, strErr));
                        }
                    }

                    /* 透過狀態碼轉Resource的string wording，並將錯誤訊息於Toast提出 */
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        progressBar.setVisibility(View.GONE);
                        closeLoading();
                        String oriURL = "";
                        boolean blnIsMainPage = false;
                        oriURL = request.getUrl().toString();
                        if (oriURL.equalsIgnoreCase(punchDetailUrl)) {
                            blnIsMainPage = true;
                        }

                        String mErrStr = "";
                        int mErrNo = errorResponse.getStatusCode();
                        if(errorResponse.getReasonPhrase()!=null){
                            mErrStr = errorResponse.getReasonPhrase();
                        }
                        // Same text and handling as the other error callback, using the HTTP
                        // status code and reason phrase. For example, status 500 with no phrase
                        // gives just 500.
                        String strErr = String.valueOf(mErrNo) + ((!mErrStr.equalsIgnoreCase(""))?AppConfig.strDOT:"") + mErrStr;
                        if(!chkTokenTimeOut(view, mErrNo, true)){
                            if (blnIsMainPage)
                                view.loadUrl("about:blank");
                            showToast(getResources().getString(R.string.webview_error_msg,strErr));
                        }
                    }

                    /* 透過SslErrorHandler handler的cancel()方法停止訊息回報 */
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedSslError");

                        closeLoading();
                        error.getCertificate();
                        showToast(getResources().getString(R.string.version_ssl_fail));
                        // The load is cancelled for every SSL error, after a toast; proceed is
                        // never called.
                        handler.cancel();
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-API23");

                        closeLoading();
                        String oriURL = "";
                        boolean blnIsMainPage = false;
                        oriURL = request.getUrl().toString();
                        if (oriURL.equalsIgnoreCase(punchDetailUrl)) {
                            blnIsMainPage = true;
                        }
                        int iErrNo = error.getErrorCode();
                        String mErrStr = "";
                        if(error.getDescription()!=null){
                            mErrStr = error.getDescription().toString();
                        }
                        String strErr = String.valueOf(iErrNo) + ((!mErrStr.equalsIgnoreCase(""))?AppConfig.strDOT:"") + mErrStr;
                        if(!chkTokenTimeOut(view, iErrNo, true)){
                            if (blnIsMainPage)
                                view.loadUrl("about:blank");
                            showToast(getResources().getString(R.string.webview_error_msg, strErr));
                        }
                    }
                });

                // A blank page goes first, so the previous detail does not stay visible during an
                // offline or failed load.
                webView.loadUrl("about:blank");

                // When offline, punchDetailUrl is cleared so later error callbacks cannot match it
                // as the main page, and only a toast is shown.
                if(!McpUtility.chk3G_WifiIsConnect(attend_schedule_detail.this))
                {
                    punchDetailUrl="";
                    showCenterToast(getResources().getString(R.string.http_netNotConnect));
                }else {
                    // 參數含登入token，只記錄長度
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sParams.length=" + requestParams.length());
                    showLoading(attend_schedule_detail.this, LoadingMessage.msgLoadWaiting, false, null);
                    // String.getBytes uses the platform default charset for the form body.
                    webView.postUrl(punchDetailUrl, requestParams.getBytes());
                }
            }
        });
    }

    /**
     * Starts the detail task for workId on the UI thread, and its reply reaches networkHandler as
     * 11211. It runs at start, on pull to refresh, after a re-login and on return from other
     * screens.
     */
    public void loadPunchDetail(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                punchDetailTask = asyncTaskHelper.createGetPunchDetailTask(true);
                punchDetailTask.execute(new String[]{ workId});
            }
        });
    }

    // 權限的處理
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Handles request code 7000. Denied WRITE_EXTERNAL_STORAGE entries are joined with
        // AppConfig.strDOT into strNeedAlert, and shouldGoold turns true if the system would show
        // no rationale for any returned permission. With nothing denied the current photo is
        // saved; otherwise both values go to the permission dialog.
        if (requestCode == 7000) {
            boolean shouldGoold = false;
            String photoPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String strNeedAlert="";
            if ((permissions != null) && (grantResults != null)) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if ((permission.equals(photoPermission)) && (grantResult != PackageManager.PERMISSION_GRANTED))
                        strNeedAlert += (strNeedAlert.equalsIgnoreCase("")?"":AppConfig.strDOT)+ permissions[i];

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                        shouldGoold = true;
                }
            }
            // An empty result array, as when the request is interrupted, counts as a denial of the
            // storage permission.
            if (permissions != null && permissions.length == 0){
                shouldGoold = true;
                strNeedAlert = photoPermission;
            }
            if(strNeedAlert.equalsIgnoreCase("")) {
                saveImageToSDCard(this, imageFilePath);
            }else {

                alertHelper.showPermissionMessageDialog( getResources().getString(R.string.permission_msg_action_SavePhoto), strNeedAlert, false, shouldGoold);
            }
        }else
            {super.onRequestPermissionsResult(requestCode, permissions, grantResults);}
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Writes the keys that getCacheData reads back, with the destroy flag always stored as
        // true.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString("BUNDLE_strInfoAttendPunchDetail", punchDetailJson);
        outState.putString("BUNDLE_strWorkId", workId);
    }
}
