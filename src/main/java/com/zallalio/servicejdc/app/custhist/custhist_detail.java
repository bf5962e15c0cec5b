/*
 * Shows one customer's details in an activity with two tabs: a WebView that POSTs a signed request
 * for the customer detail page, and a history list of that customer's jobs filtered by date,
 * status, category, content and assignee. Server calls run through AppAsyncTask and report back as
 * Messages to asyncHandler, which parses each reply; on a "-2" status it records the pending
 * request in nowAction and calls reLoginBack, so the login reply can replay that request. Picker
 * dialogs are held in currentDialog and report through their own Handlers, which write the
 * selected keys into each field's tag_Multi tag and the display text into the field. Page links
 * with a custom action open an image viewer, download then open or save an attachment, or share a
 * URL; a side drawer, enabled only when started from the customer query, opens customer editing or
 * job creation.
 */
package com.zallalio.servicejdc.app.custhist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoGetTagsList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoQryJobsListByCust;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemQryJobsListByCust;
import com.zallalio.servicejdc.app.info.item.ItemTagsList;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.schedule_detail_CustInfo_Adapter;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.ParamSigner;

public class custhist_detail extends AppBaseActivity {
    /**
     * Used as the trace tag throughout, and also appended to imageLoadTag so the file-save
     * progress dialog gets a key specific to this screen.
     */
    private static final String logTag = "custhist_detail";

    // Task
    private ImageFileUtility cacheHelper;
    /**
     * Created in onCreate with asyncHandler, so every task it creates (job list, tags list,
     * attachment download) sends its progress and result Messages to asyncHandler; onDestroy calls
     * setRelease on it.
     */
    private AppAsyncTask asyncTask;
    /**
     * Kept so onDestroy can cancel the job-history query; it is the only task that onDestroy
     * cancels.
     */
    private AppAsyncTask.QryJobsListByCustTask qryJobsListTask;
    private AppAsyncTask.GetTagsListTask getTagsTask;
    /**
     * Last parsed tags-list reply; its data becomes tagsList when the status is "0".
     */
    private InfoGetTagsList tagsResult;
    private AlertDialogHelper alertHelper;
    /**
     * Drives two kinds of progress dialog: task progress for the attachment download
     * (asyncHandler) and file progress for saving a file (fileHandler, keyed by imageLoadTag).
     */
    private AppBaseActivity.ProgressDialogHelper dialogHelper;

    // View
    private DrawerLayout drawerLayout;
    private NavigationView navView;
    private TextView navTitle;
    private TextView navSubtitle;
    private ImageView showQueryIcon;
    private ImageView closeIcon;
    private TextView queryDateLabel;
    private TextView queryStatusLabel;
    private TextView queryCategoryLabel;
    private TextView queryContentLabel;
    private TextView queryAssignUserLabel;
    private Button baseDataButton;
    private Button historyButton;
    private Button queryButton;
    private LinearLayout historyLayout;
    private LinearLayout queryActionLayout;
    private LinearLayout queryParamLayout;
    private TextView queryMessageView;
    private EditText dateStartEdit;
    private EditText dateEndEdit;
    private EditText statusEdit;
    private EditText categoryEdit;
    private EditText jobContentEdit;
    private EditText assignedUserEdit;
    private ListView historyListView;

    // Data
    private Context context;
    /**
     * Single slot for whichever picker or list dialog is open. The show methods do nothing while
     * it is showing, which stops a second dialog from stacking on top, and the result handlers
     * dismiss it and mostly clear it to null.
     */
    private Dialog currentDialog;
    private Intent intent;
    private Bundle bundle;
    private AppMain app;
    /**
     * Choices for the status picker, built once in initItem from JobStatusType;
     * showJobStatusDialog resets their selected flags from the status field's tag each time it
     * opens.
     */
    private List jobStatusItems = new ArrayList();
    /**
     * Choices for the category picker; setTagsList clears and refills this same list object from
     * tagsList before each dialog.
     */
    private List tagItems = new ArrayList();
    /**
     * Cached category tags from the server. getTagsFromServer reuses it while it is non-empty, so
     * the tags request only runs until one reply has filled it.
     */
    private List tagsList = new ArrayList();
    /**
     * The same list instance is handed to the history adapter; the job-list reply refills it in
     * place while holding its monitor, instead of replacing it.
     */
    private List jobsList = new ArrayList();
    /**
     * Raw job list from the last successful query; its contents are copied into jobsList.
     */
    private List jobsInfo;

    /**
     * Customer code from the launching extras; it is posted to the detail page, seeds the history
     * query, and its "P" or "C" prefix decides which edit permission and customer type the drawer
     * uses.
     */
    private String custCode = "";
    /**
     * Parsed from BUNDLE_CUST_DEFAULT_VALUE and only forwarded, converted back to a string, to the
     * customer edit screen.
     */
    private List defaultValues = null;
    /**
     * Set by the clear-icon touch handler so the click that follows the same touch does not open a
     * picker; clickListener resets it to false at the end of every click.
     */
    private boolean suppressClick = false;
    /**
     * Stays true until a job query succeeds, so every press of the history tab re-runs the default
     * query until one succeeds.
     */
    private boolean firstQuery = true;
    /**
     * Passed to the history adapter as its equipment flag.
     */
    private boolean isEquQuery = false;
    /**
     * Set true whenever launch extras exist, and passed to the history adapter as its customer
     * flag.
     */
    private boolean custEnable = false;
    /**
     * True when launched from the customer query; only then is the header's right button shown and
     * the side drawer built and unlocked.
     */
    private boolean startedByCustQuery = false;
    /**
     * Written by the tags-reply worker thread and read by the UI runnable it posts, to choose
     * between re-login and showing the result.
     */
    private boolean needReLogin = false;
    /**
     * Current history filter. Created on the first visit to the history tab; the query button and
     * toggle(true) read it, so both depend on that visit having happened.
     */
    private ItemQryJobsListByCust qryParams;
    private schedule_detail_CustInfo_Adapter jobsAdapter;

    /**
     * Address of the detail page. Error callbacks compare the failing URL with it to tell a
     * main-page failure from a sub-resource failure; it is cleared when there is no network.
     */
    private String webUrl = "";
    private String urlParams = ""; // 網頁請求的參數
    /**
     * Only raised while a page loads, so a late callback with a lower value cannot move the bar
     * backwards; onPageStarted resets it to 10.
     */
    private int progressRate = 5; // 記錄頁面載入百分比
    private RelativeLayout rootLayout;
    private RefreshableWebView refreshWebView;
    private WebView webView;
    private ProgressBar webProgress;
    /**
     * Name shown in the attachment download progress text; set by callDownloadAttach and cleared
     * when the download's progress dialog closes.
     */
    private String downloadFileName = "";
    private String attachAction = "";
    /**
     * Attachment the user last tapped; set by openFile, then read by the download result, the
     * open/save handler and the media type handler.
     */
    private ItemAppFile currentAttachFile = null;
    private AppAsyncTask.GetAttachFileTask attachFileTask;
    /**
     * Media type choices for files with an unknown extension; filled on first use and reused
     * afterwards.
     */
    private List mediaTypeItems = new ArrayList();
    /**
     * Key that ties the fileHandler show, update and close calls to the same file-progress dialog.
     */
    private final String imageLoadTag = "File_Save_to_SDCard" + logTag;
    private ItemCusthistPermission permission;
    /**
     * Records which server request was in flight when a "-2" (re-login) status came back, so the
     * login reply in asyncHandler can replay it; reset to none when a reply arrives.
     */
    private NowActionStatus nowAction = NowActionStatus.none;

    /**
     * Requests that can be replayed after re-login; none means nothing is pending and errors may
     * be shown.
     */
    public enum NowActionStatus {
        getCustDetail,
        qryJobsListByCust,
        getTagsList,
        none,
    }

    /**
     * Receives every AppAsyncTask reply and progress Message for this screen. It is created with
     * the no-argument Handler constructor while the activity is constructed, so it runs on that
     * thread's Looper, the main one.
     */
    private Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10062: {
                    // get Bundle
                    Bundle bundle = msg.getData();
                    // Every reply carries the same keys: success flag, no-network flag, error text
                    // and the raw JSON data.
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");

                    // check result
                    nowAction = NowActionStatus.none;
                    if (blnStatus) {
                        InfoQryJobsListByCust info = null;
                        try {
                            info = InfoQryJobsListByCust.convStringToItem(strData);
                            if (info != null) {

                                // Status "0" is success: the message from the reply goes to the
                                // query message line and the jobs are copied into jobsList.
                                if (info.getStatus().equalsIgnoreCase("0")) {
                                    // 成功
                                    historyListView.setAdapter(null);
                                    queryMessageView.setText(info.getQry_msg());
                                    // Refilled under the list's own monitor; a reply with no jobs
                                    // leaves jobsList empty instead of keeping the old rows.
                                    synchronized (jobsList) {
                                        jobsInfo = info.getJobs_info();
                                        jobsList.clear();
                                        if (jobsInfo != null) {
                                            jobsList.addAll(jobsInfo);
                                        }
                                    }
                                } else if (info.getStatus().equalsIgnoreCase("-2")) {
                                    // 需要重新登入
                                    nowAction = NowActionStatus.qryJobsListByCust;
                                    reLoginBack(custhist_detail.this, asyncHandler);
                                } else {
                                    // 失敗
                                    strErrMsg = (info.getMsg().equalsIgnoreCase("")) ? getResources().getString(R.string.err_QryJobsListByCust_default) : info.getMsg();
                                }
                            } else {
                                strErrMsg = getResources().getString(R.string.err_QryJobsListByCust_default);
                            }
                        } catch (JSONException e) {
                            strErrMsg = getResources().getString(R.string.err_QryJobsListByCust_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strErrMsg);
                        strErrMsg = (strErrMsg.equalsIgnoreCase("")) ? getResources().getString(R.string.err_QryJobsListByCust_default) : strErrMsg;
                    }

                    // 判斷不是重新登入，則再顯示訊息
                    if (nowAction == NowActionStatus.none) {
                        if (!strErrMsg.equalsIgnoreCase("")) {

                            // Only the first query's no-network failure also writes a no-network
                            // notice into the message line; later failures just raise the alert.
                            if (firstQuery && blnNoNetwork) {
                                queryMessageView.setText(R.string.schedule_Detail_cust_msg_query_nonetwork);
                            }

                            // show dialog
                            alertHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg,
                                    false, AlertDialogHelper.MessageType.alert);

                            // close Loading
                            closeLoading();
                        } else {

                            // Marks that a query has succeeded, so later visits to the history tab
                            // keep the current list instead of re-querying.
                            firstQuery = false;

                            // 顯示內容
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "顯示任務狀態選項清單");
                            // The rebuild is posted to the UI thread: showJobsListByCust attaches
                            // a new adapter over jobsList, toggle(false) slides the filter panel
                            // closed, and the loading indicator is closed.
                            new Thread() {
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            showJobsListByCust();
                                            toggle(false);
                                            closeLoading();
                                        }

                                    });
                                }
                            }.start();
                        }
                    }
                    break;
                }
                // Login reply. On success the login state is stored and the detail page reloaded;
                // otherwise a message sends the user to the login screen, and no message replays
                // the request recorded in nowAction.
                case 10002: {
                    // get Bundle
                    Bundle bundle = msg.getData();
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    String strMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    boolean blnIsOtherLogin = false;

                    InfoLoginApp info = null;
                    if (blnStatus) {
                        info = InfoLoginApp.convStringToItem(strData);
                        if (info != null) {

                            if (info.getStatus().equalsIgnoreCase("0")) {
                                // 成功
                                // 設定登入後所需的一些基本資料
                                setLogin_SuccParam(info);

                                // 設定是否可以使用【圖檔上傳】功能
                                setCanAttachFileFlag(info.getCan_attach_file());

                                // 為已登入狀態
                                setIsLoginSucc(true);

                                // 顯示內容
                                showCustDetial(custCode);
                            } else {
                                // 失敗
                                blnIsOtherLogin = (info.getStatus().equalsIgnoreCase("-2")) ? true : false;
                                strMsg = isEmptyString(info.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : info.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strMsg);
                            strMsg = (strMsg.equalsIgnoreCase("")) ? getResources().getString(R.string.err_LOGIN_default) : strMsg;
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // strMsg still holds the bundle's error text after a successful login, so
                        // a non-empty value still leads to startLogin; only an empty one clears
                        // the re-login state and replays.
                        if (!isEmptyString(strMsg)) {
                            startLogin(custhist_detail.this, strMsg, blnIsOtherLogin, strData);
                        } else {
                            // 設定為非登入失效狀態
                            setIsRunReLogin(false);

                            // Replays the request that triggered the re-login: the detail page,
                            // the history query with the saved qryParams, or the tags list.
                            switch (nowAction) {
                                case getCustDetail:
                                    showCustDetial(custCode);
                                    break;
                                case qryJobsListByCust:
                                    qryCustHistory(qryParams);
                                    break;
                                case getTagsList:
                                    getTagsListFromServer();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // The login request itself failed: loading is closed and the login screen
                        // opens with the error, or the default login error when it is empty.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strMsg);
                        closeLoading();
                        strMsg = (isEmptyString(strMsg)) ? getResources().getString(R.string.err_LOGIN_default) : strMsg;
                        startLogin(custhist_detail.this, strMsg, false, strData);
                    }
                    break;
                }
                // Progress start. Only the attachment download shows a dialog here; its text is
                // the file name followed by the task's loading message.
                case 10101: {
                    Bundle bundle = msg.getData();

                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }

                    // Read before the switch so the dialog text uses the name set by
                    // callDownloadAttach for this download.
                    String sDownLoadFileName = downloadFileName;

                    int intRate = 0;
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");

                    if (mAppAsyncTaskCode == null)
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    switch (mAppAsyncTaskCode) {
                        case tc_GetAttachFile:

                            if (dialogHelper != null)
                                dialogHelper.showTaskProgress("", mAppAsyncTaskCode, sDownLoadFileName + getResources().getString(mAppAsyncTaskCode.getLoadMsg()), 0, intRate);

                            break;
                    }
                    break;
                }
                // Progress update for the attachment download; it is applied only while the task
                // progress dialog is showing.
                case 10103: {
                    Bundle bundle = msg.getData();

                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }

                    int intRate = 0;
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");

                    if (mAppAsyncTaskCode == null)
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    switch (mAppAsyncTaskCode) {
                        case tc_GetAttachFile:
                            if (dialogHelper != null)
                                if (dialogHelper.isProgressShowing()) {

                                    dialogHelper.updateTaskProgress(mAppAsyncTaskCode, intRate);
                                }
                            break;
                    }
                    break;
                }
                // Progress end: closes the download dialog and clears downloadFileName, so the
                // next download does not show a stale name.
                case 10102: {

                    Bundle bundle = msg.getData();

                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }

                    if (mAppAsyncTaskCode == null)
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    switch (mAppAsyncTaskCode) {
                        case tc_GetAttachFile:
                            if (dialogHelper != null) {
                                dialogHelper.closeTaskProgress(mAppAsyncTaskCode);

                                downloadFileName = "";
                            }
                            break;
                    }
                    break;
                }
                // Attachment download result. With no error the open/save choice dialog is shown
                // for currentAttachFile; otherwise an error alert, using the task's default
                // message when the error text is empty.
                case 14502: {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_GetAttachFile_BACK");

                    Bundle bundle = msg.getData();
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String sFileID = bundle.getString("AsyncFileID");

                    if (blnStatus) {
                        if (!isEmptyString(strErrMsg)) {
                            // AP回傳錯誤的處理
                            strErrMsg = (strErrMsg.equalsIgnoreCase("")) ? getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg()) : strErrMsg;
                        }
                    } else {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strErrMsg);
                        strErrMsg = (isEmptyString(strErrMsg)) ? getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg()) : strErrMsg;
                    }

                    if (isEmptyString(strErrMsg)) {
                        showAttachAction(context, currentAttachFile);
                    } else {
                        // show dialog
                        alertHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg,
                                false, AlertDialogHelper.MessageType.alert);
                    }

                    break;
                }
                // Tags-list reply. It is parsed on a new worker thread, and every UI change is
                // posted back with runOnUiThread.
                case 10306: {
                    // Bundle info
                    final Bundle bundle = msg.getData();

                    new Thread() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                                }

                            });

                            // check result
                            nowAction = NowActionStatus.none;
                            // Reset for this reply; only a "-2" status below sets it again.
                            needReLogin = false;
                            boolean blnIsLoginSucc = bundle.getBoolean("AsyncStatus");
                            boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                            String strErrMsg = bundle.getString("AsyncErrMsg");
                            String sOutString = bundle.getString("AsyncData");
                            if (blnIsLoginSucc) {

                                // change JSON to Item
                                tagsResult = InfoGetTagsList.convStringToItem(sOutString);

                                if (tagsResult != null) {
                                    // is login success
                                    if (tagsResult.getStatus().equalsIgnoreCase("0")) {
                                        // The tags are cached here, so the next category tap opens
                                        // the dialog directly.
                                        tagsList = tagsResult.getData();
                                    } else if (tagsResult.getStatus().equalsIgnoreCase("-2")) {
                                        nowAction = NowActionStatus.getTagsList;
                                        needReLogin = true;
                                    } else {
                                        strErrMsg = tagsResult.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetTagsList_default) : tagsResult.getMsg();
                                    }
                                } else {
                                    strErrMsg = getResources().getString(R.string.err_GetTagsList_default);
                                }

                            } else {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strErrMsg);
                                strErrMsg = (strErrMsg.equalsIgnoreCase("")) ? getResources().getString(R.string.err_GetTagsList_default) : strErrMsg;
                            }
                            // Copied into a final local so the UI runnable can read the final
                            // error text.
                            final String rMsg = strErrMsg;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    closeLoading();
                                    // show dialog
                                    if (needReLogin) {
                                        // The flag is cleared after reLoginBack, so a later reply
                                        // starts from false; nowAction still names getTagsList for
                                        // the replay.
                                        reLoginBack(custhist_detail.this, asyncHandler);
                                        needReLogin = false;
                                    } else {
                                        if (!rMsg.equalsIgnoreCase("")) {
                                            alertHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle), rMsg,
                                                    false, AlertDialogHelper.MessageType.alert);
                                        } else {
                                            // The dialog opens for the category field, whichever
                                            // view originally asked for the tags.
                                            showTagsDialog(categoryEdit);
                                        }
                                    }
                                }

                            });
                        }
                    }.start();

                    break;
                }
            }
        }
    };

    /**
     * Receives the date picker's result. 3001 carries the picked text and the id of the field that
     * opened the picker; 3002 only closes the dialog.
     */
    private Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 鍵盤離開
            hideSoftInputWindow();

            Bundle bundle = msg.getData();
            switch (msg.what) {
                // The id sent with the dialog by showDatePickerDialog decides whether the text
                // goes to the start or the end date field.
                case 3001: {
                    // set value
                    int viewId = bundle.getInt("BUNDLE_OBJECT");
                    String sResult = bundle.getString("data");
                    switch (viewId) {
                        case R.id.schedule_detail_info_history_edtDateStart:
                            dateStartEdit.setText(sResult);
                            break;
                        case R.id.schedule_detail_info_history_edtDateEnd:
                            dateEndEdit.setText(sResult);
                            break;
                    }
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    break;
                }
                case 3002:
                    // close the dialog
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    break;
            }
        }

    };

    /**
     * Receives the status picker's result: 2002 carries the item list as JSON with selected flags,
     * 2004 only closes the dialog.
     */
    private Handler jobStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 鍵盤離開
            hideSoftInputWindow();

            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2002: {
                    // set value
                    String strVal = bundle.getString("data");
                    // change json string to List
                    List items = ItemListData.convStringToList(strVal);
                    if (items != null) {
                        String value = "";
                        String text = "";
                        // Selected keys and subjects are joined with AppConfig.strDOT; with items
                        // A, B, C and only A and C selected, the tag becomes "A" strDOT "C" and
                        // the text the two subjects joined the same way.
                        for (int i = 0; i < items.size(); i++) {
                            if (((ItemListData) items.get(i)).getIsSelect()) {
                                value += (value.equalsIgnoreCase("")) ? "" : AppConfig.strDOT;
                                value += ((ItemListData) items.get(i)).getKey();

                                text += (text.equalsIgnoreCase("")) ? "" : AppConfig.strDOT;
                                text += ((ItemListData) items.get(i)).getSubject();
                            }
                        }
                        statusEdit.setTag(R.id.tag_Multi, value);
                        statusEdit.setText(text);
                    } else {
                        statusEdit.setTag(R.id.tag_Multi, "");
                        statusEdit.setText("");
                    }
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    break;
                }
                case 2004:
                    // close the dialog
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    break;
            }
        }

    };

    /**
     * Receives the category picker's result. The dialog is dismissed before showJobTags copies the
     * selection into the category field.
     */
    private Handler tagsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 鍵盤離開
            hideSoftInputWindow();

            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2002: {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    // set value
                    String strVal = bundle.getString("data");
                    // change json string to List
                    List items = ItemListData.convStringToList(strVal);
                    showJobTags(items);
                    break;
                }
                case 2004:
                    // close the dialog
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }
                    break;
            }
        }
    };

    /**
     * Receives the open/save choice from showAttachAction, whose items use key "0" for open and
     * key "1" for save.
     */
    private Handler attachActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 鍵盤離開
            hideSoftInputWindow();

            final Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }

                    // Any previous file thread is passed to stopThread before a new one replaces
                    // it, so two open or save jobs do not run over each other.
                    stopThread(fileThread);

                    // The open or save runs on a worker thread; showMediaTypeSelect posts its
                    // dialog back to the UI thread for that reason.
                    fileThread = new Thread() {
                        public void run() {
                            // set value
                            String strVal = bundle.getString("data");
                            String error = "";

                            // change json string to List
                            ItemListData data = ItemListData.convStringToItem(strVal);
                            data.getShowData();

                            if (data.getKey().equalsIgnoreCase("0")) {
                                if (currentAttachFile != null) {
                                    // The lower-cased file name's extension selects the file type;
                                    // FT_application marks an extension that getFileType could not
                                    // map.
                                    AppUtility.emFileType type = getFileType(currentAttachFile.getFile_name().toLowerCase());

                                    // For an unknown type the user picks a media type, and
                                    // mediaTypeHandler then opens the file with it.
                                    if (type == AppUtility.emFileType.FT_application) {
                                        // 未知的文件格式，要求選擇要怎麼開啟
                                        showMediaTypeSelect(context, currentAttachFile);
                                    } else {
                                        error = openAttachFile(context, currentAttachFile, type.getType());
                                    }
                                }
                            } else if (data.getKey().equalsIgnoreCase("1")) {
                                // Key "1" copies the cached file out through
                                // callSaveFileToSDCardDownload, which reports progress to
                                // fileHandler.
                                error = callSaveFileToSDCardDownload(currentAttachFile);
                            }

                            if (!isEmptyString(error)) {
                                // show dialog
                                alertHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle), error,
                                        false, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    fileThread.start();

                    break;
                }
                case 2004:
                    // close the dialog
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Receives the media type picked for a file with an unknown extension and opens
     * currentAttachFile with that type code.
     */
    private Handler mediaTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 鍵盤離開
            hideSoftInputWindow();

            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    // set value
                    String strVal = bundle.getString("data");
                    String error = "";

                    // change json string to List
                    ItemListData data = ItemListData.convStringToItem(strVal);
                    data.getShowData();
                    // The picked item's key is mapped back to an emMediaType, whose type code
                    // becomes the MIME type for the view intent.
                    AppUtility.emMediaType type = AppUtility.emMediaType.getMediaTypeByCode(data.getKey());
                    error = openAttachFile(context, currentAttachFile, type.getTypeCode());

                    if (!isEmptyString(error)) {
                        // show dialog
                        alertHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle), error,
                                false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                }
                case 2004:
                    // close the dialog
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Receives progress from saveFileToSDCardDownload. Each case reads the rate, and the error
     * case also the message, from the bundle, and drives the file-progress dialog keyed by
     * imageLoadTag.
     */
    private Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 鍵盤離開
            hideSoftInputWindow();

            Bundle bundle = msg.getData();
            int intRate = 0;
            String sErrMsg = "";
            switch (msg.what) {
                case 70101: { // 資料檔下載中

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    // The dialog is shown only if it is not already showing, so repeated start
                    // messages do not open a second one.
                    if (dialogHelper != null) {
                        if (!dialogHelper.isFileProgressShowing())
                            dialogHelper.showFileProgress("", imageLoadTag, getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                    }
                    break;
                }
                case 70102: { // 資料檔下載完成

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    // Close waiting dialog
                    if (dialogHelper != null)
                        dialogHelper.closeFileProgress(imageLoadTag);
                    break;
                }
                case 70104: { // 資料檔下載錯誤

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    if (bundle.containsKey("BUNDLE_File_Error_Msg"))
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);

                    // Close waiting dialog
                    if (dialogHelper != null)
                        dialogHelper.closeFileProgress(imageLoadTag);

                    // Only a non-empty error text becomes a toast; the dialog has already been
                    // closed above.
                    if (!isEmptyString(sErrMsg)) {
                        // AP回傳錯誤的處理
                        showToast(sErrMsg);
                    }
                    break;
                }
                case 70103: { // 資料檔下載進度
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    if (dialogHelper != null) {
                        // The update is sent only while a progress dialog is showing.
                        if (dialogHelper.isProgressShowing()) {
                            dialogHelper.updateFileProgress(imageLoadTag, intRate);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * One listener for the header buttons, the two tabs, the filter panel icons, the filter fields
     * and the query button, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            // 連點控制
            long nowTime = (new Date()).getTime();
            // Debounce: a click too close to the previous one on the same id is dropped before any
            // action runs.
            if (!isClickOverCheckTime(nowTime, v.getId()))
                return;

            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft: // 上一個頁面
                    goBack();
                    break;
                case R.id.include_head_bar_rlRight:
                    // The header's right button opens or closes the end-side drawer; initData
                    // locks that drawer closed unless the screen was started from the customer
                    // query.
                    if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                        drawerLayout.closeDrawer(GravityCompat.END);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.END);
                    }
                    break;
                // Base-data tab: collapses the filter panel without animation, swaps the enabled
                // tab buttons, shows the web page and reloads it.
                case R.id.schedule_detail_info_btnBaseData:
                    toggleClose();
                    baseDataButton.setEnabled(false);
                    historyButton.setEnabled(true);
                    rootLayout.setVisibility(View.VISIBLE);
                    historyLayout.setVisibility(View.GONE);
                    showCustDetial(custCode);
                    break;
                // History tab: swaps the tab buttons and shows the history layout; a query runs
                // only while no query has succeeded yet.
                case R.id.schedule_detail_info_btnHistory:
                    baseDataButton.setEnabled(true);
                    historyButton.setEnabled(false);
                    rootLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.VISIBLE);

                    if (firstQuery) {
                        queryMessageView.setText("");
                        // The default query filters only by customer code; this object then keeps
                        // every later filter the user enters.
                        qryParams = new ItemQryJobsListByCust();
                        qryParams.setQry_cust_code(custCode);
                        showLoading(context, LoadingMessage.msgQueryWaiting, false, null);
                        qryCustHistory(qryParams);
                    }
                    break;
                // Query button: reads every filter field, with status and category taking their
                // keys from the tag_Multi tag and their display text from the field.
                case R.id.schedule_detail_info_history_btnQuery: {
                    String mErrorMsg = "";
                    String sDateStart = dateStartEdit.getText().toString();
                    String sDateEnd = dateEndEdit.getText().toString();
                    String sStatusKey = (String) statusEdit.getTag(R.id.tag_Multi);
                    String sStatusValue = statusEdit.getText().toString();
                    String sCategoryKey = (String) categoryEdit.getTag(R.id.tag_Multi);
                    String sCategoryValue = categoryEdit.getText().toString();
                    String sJobContent = jobContentEdit.getText().toString();
                    String sAssignUser = assignedUserEdit.getText().toString();
                    // Dates are compared only when both are filled; a start later than the end
                    // gives a positive compare result and an error toast instead of a query.
                    if (!sDateStart.equalsIgnoreCase("") && !sDateEnd.equalsIgnoreCase("")) {
                        int iCompar = DateTimeUtility.compareDate(sDateStart, sDateEnd);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "iCompar=" + iCompar);
                        if (iCompar > 0) {
                            mErrorMsg = getResources().getString(R.string.schedule_Detail_cust_Query_date_error);
                        }
                    }
                    if (isEmptyString(mErrorMsg)) {
                        // Both keys and display texts are stored, so toggle(true) can restore the
                        // fields exactly when the panel is reopened.
                        qryParams.setQry_dttm_start(sDateStart);
                        qryParams.setQry_dttm_end(sDateEnd);
                        qryParams.setQry_job_status(sStatusKey);
                        qryParams.setApp_job_status(sStatusValue);
                        qryParams.setQry_job_category(sCategoryKey);
                        qryParams.setApp_job_category(sCategoryValue);
                        qryParams.setQry_job_content(sJobContent);
                        qryParams.setQry_assigned_user(sAssignUser);

                        showLoading(context, LoadingMessage.msgQueryWaiting, false, null);
                        qryCustHistory(qryParams);
                    } else {
                        showToast(mErrorMsg, Gravity.BOTTOM);
                    }
                    break;
                }
                case R.id.schedule_detail_info_history_ivShowQryLayout:
                    // 鍵盤離開
                    hideSoftInputWindow();

                    toggle(true);
                    break;
                case R.id.schedule_detail_info_history_ivClose:
                    toggle(false);
                    break;
                // Status opens the local status picker; category first makes sure the tags list is
                // loaded. Both are skipped when the touch was on the clear icon.
                case R.id.schedule_detail_info_history_edtQuery_status: // 狀態選項
                case R.id.schedule_detail_info_history_edtQuery_category: // 類別選項
                    if (!suppressClick) {
                        if (v.getId() == R.id.schedule_detail_info_history_edtQuery_status) {
                            // 狀態選項
                            showJobStatusDialog(v);
                        } else {
                            // 類別選項
                            getTagsFromServer(v);
                        }
                    }
                    break;
                // Both date fields share one picker; the field's id travels with the dialog so the
                // result returns to the right field.
                case R.id.schedule_detail_info_history_edtDateStart:  // 開始日期
                case R.id.schedule_detail_info_history_edtDateEnd:  // 結束日期
                    if (!suppressClick) {
                        showDatePickerDialog(v);
                    }
                    break;
            }

            // set false
            suppressClick = false;
        }
    };

    /**
     * Posted to the UI thread because the task is an AsyncTask, which must be executed from the
     * main thread. nowAction is set first so a "-2" reply can replay this query.
     */
    private void qryCustHistory(ItemQryJobsListByCust item) {
        final ItemQryJobsListByCust Item = item;
        // start Task
        runOnUiThread(new Runnable() {
            public void run() {
                nowAction = NowActionStatus.qryJobsListByCust;
                qryJobsListTask = asyncTask.createQryJobsListByCustTask(AppAsyncTask.emProcessDialogType.global);
                qryJobsListTask.execute(new ItemQryJobsListByCust[]{Item});
            }
        });
    }

    /**
     * Uses the cached tags when there are any; otherwise it fetches them, and the reply opens the
     * dialog for the category field.
     */
    private void getTagsFromServer(View v) {
        if (tagsList.size() > 0) {
            showTagsDialog(v);
        } else {
            getTagsListFromServer();
        }
    }

    /**
     * Starts the tags request on the UI thread; the reply arrives in asyncHandler, which parses it
     * on a worker thread.
     */
    private void getTagsListFromServer() {
        // start Task
        runOnUiThread(new Runnable() {
            public void run() {
                getTagsTask = asyncTask.createGetTagsListTask(true);
                getTagsTask.execute(new String[]{});
            }
        });
    }

    /**
     * Slides the filter panel in (true) or out (false). It disables the list while the panel is
     * open, and on opening fills the fields from qryParams.
     */
    public void toggle(boolean blnOpen) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "toggle.blnOpen=" + blnOpen);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "toggle.isOpen=" + isOpen);

        // Set before the animation starts, because onAnimationEnd reads it to decide whether to
        // finish closing.
        isOpen = blnOpen;

        if (isOpen) {
            historyListView.setActivated(false);

            // Rows of the history list are disabled while the filter panel covers them;
            // toggleClose enables them again.
            if (jobsAdapter != null) {
                jobsAdapter.setItemEnable(false);
            }
        }

        Animation animation = null;
        if (isOpen) {
            // Opening slides the panel down from one panel height above its place over 400 ms;
            // closing slides it up by the same distance over 200 ms. If the panel has not been
            // laid out yet its height is 0 and it does not move.
            animation = new TranslateAnimation(0.0f, 0.0f, -queryParamLayout.getHeight(), 0.0f);
            animation.setDuration(400);
        } else {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -queryParamLayout.getHeight());
            animation.setDuration(200);
        }

        animation.setAnimationListener(animationListener);
        animation.setInterpolator(new AccelerateInterpolator(1.0f));
        queryParamLayout.startAnimation(animation);

        // Opening restores the saved filters into the fields, so a cleared but unsent field
        // reappears with its last queried value.
        if (isOpen) {
            dateStartEdit.setText(qryParams.getQry_dttm_start());
            dateEndEdit.setText(qryParams.getQry_dttm_end());
            statusEdit.setText(qryParams.getApp_job_status());
            statusEdit.setTag(R.id.tag_Multi, qryParams.getQry_job_status());
            categoryEdit.setText(qryParams.getApp_job_category());
            categoryEdit.setTag(R.id.tag_Multi, qryParams.getQry_job_category());
            jobContentEdit.setText(qryParams.getQry_job_content());
            assignedUserEdit.setText(qryParams.getQry_assigned_user());
            queryActionLayout.setVisibility(View.VISIBLE);
            queryParamLayout.setVisibility(View.VISIBLE);
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "toggle.end");
    }

    /**
     * Finishes a close without animation: stops any running slide, hides the action layout and
     * enables the history rows. Called by onAnimationEnd after a closing slide and directly by the
     * base-data tab.
     */
    public void toggleClose() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "toggleClose");
        isOpen = false;
        queryParamLayout.clearAnimation();
        queryActionLayout.setVisibility(View.GONE);
        if (jobsAdapter != null) {
            jobsAdapter.setItemEnable(true);
        }
    }

    /**
     * Panel state shared by toggle, toggleClose and the animation listener.
     */
    boolean isOpen = false;
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // 动画开始
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onAnimationStart");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // 动画结束
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onAnimationEnd");
            // Only a closing slide hides the panel at its end; an opening slide just clears the
            // animation, so the panel stays at its final place.
            if (!isOpen)
                toggleClose();
            else {
                queryParamLayout.clearAnimation();
            }
        }
    };

    /**
     * Hides the keyboard before finishing, so it does not stay up over the previous screen.
     */
    public void goBack() {
        // 鍵盤離開
        hideSoftInputWindow();

        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        // Back is routed through goBack and reported as handled.
        goBack();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_detail_info);

        // AppMain is the application object; it supplies the saved login token and user names.
        app = (AppMain) getApplicationContext();
        context = this;
        intent = getIntent();
        bundle = getIntent().getExtras();
        asyncTask = new AppAsyncTask(this, asyncHandler);
        alertHelper = new AlertDialogHelper(this);
        dialogHelper = new AppBaseActivity.ProgressDialogHelper(context);

        initHeadBar(clickListener, R.string.schedule_Detail_Cust_info, true, false);

        // 檢查 WebView 核心是否存在
        if (!isExistWebViewCore()) {
            alertHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true,
                    AlertDialogHelper.MessageType.alert);
            return;
        }

        // Order matters: initItem reads the extras, setView finds the views, setListener wires
        // them, and only then can initData fill them and load the page.
        initItem();
        setView();
        setListener();

        // The worker thread only posts three runnables to the main thread; they run in order, so
        // the loading indicator opens, initData runs, and the indicator closes after initData
        // returns.
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(custhist_detail.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                runOnUiThread(new Runnable() {
                    public void run() {
                        initData();
                    }
                });
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // Dispatches on the result code, not the request code.
        switch (resultCode) {
            // Result 102 only restarts the base activity's timer.
            case 102:
                startTimer();
                break;
            // After a customer sync the detail page is reloaded for the same customer.
            case AppConfig.ACT_CUST_SYNC:
                showCustDetial(custCode);
                break;
            case AppConfig.ACT_LOGIN_SUCC: {
                boolean blnIsUserChange = false;
                if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    blnIsUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }
                // When another user logged in, the flag is passed back up through goBack;
                // otherwise the screen is reinitialised for the current user.
                if (blnIsUserChange) {
                    Intent backIntent = new Intent();
                    Bundle backBundle = new Bundle();
                    backBundle.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);
                    backIntent.putExtras(backBundle);
                    goBack(getNowContext(), backIntent, sNowNodeCode, 996);
                } else {
                    initData();
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Only the job-history query is cancelled; asyncTask is then released before the base
        // class tears down.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onDestroy", "onDestroy");
        AsyncTask task = qryJobsListTask;
        if (task != null) {
            task.cancel(true);
        }
        asyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 7000, the storage request for saving the viewed image, is handled here; all
        // other codes go to the base class.
        if (requestCode != 7000) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Starting values: storage denied and never-ask, kept unless the result arrays below
        // replace them.
        String sDenied = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean blnNeverAsk = true;
        String sDeniedList = "";
        boolean blnNoRationale = false;
        if (permissions != null && grantResults != null) {
            // Collects every denied WRITE_EXTERNAL_STORAGE entry, joined with strDOT, and notes
            // whether any permission in the result has no rationale to show, which means the user
            // chose not to be asked again.
            for (int i = 0; i < permissions.length; i++) {
                String sPermission = permissions[i];
                int iResult = grantResults[i];
                if (sPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && iResult != PackageManager.PERMISSION_GRANTED) {
                    sDeniedList += (sDeniedList.equalsIgnoreCase("")) ? "" : AppConfig.strDOT;
                    sDeniedList += permissions[i];
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, sPermission)) {
                    blnNoRationale = true;
                }
            }
        }
        // 沒有回傳任何權限時視為未授權
        if (permissions == null || permissions.length != 0) {
            sDenied = sDeniedList;
            blnNeverAsk = blnNoRationale;
        }

        // With nothing denied the viewed image is saved from imagePath; otherwise a permission
        // alert names the denied permissions and whether the system will ask again.
        if (sDenied.equalsIgnoreCase("")) {
            saveImageToSDCard(context, imagePath);
            return;
        }
        alertHelper.showPermissionAlert(getResources().getString(R.string.permission_msg_action_SavePhoto), sDenied,
                false, blnNeverAsk);
    }

    //----------------- 日期選取Layout btnEventStart_Clicked時觸發的事件 Start -------------------------//
    public void showDatePickerDialog(View v) {
        // 要顯示DateTimePickerLayout的型態
        DateTimeDialogHelper.DTDShowType showType = DateTimeDialogHelper.DTDShowType.eDate;

        // 要顯示的日期時間值
        InfoDateTime infoDateTime = new InfoDateTime();
        // The field's current text seeds the picker, so it opens on the date already entered.
        infoDateTime = InfoDateTime.getInfoDateTime(((EditText) v).getText().toString());
        String msg = "";
        // Only one dialog at a time: a tap while any dialog is showing does nothing.
        if (currentDialog == null || !currentDialog.isShowing()) {
            try {
                // show date picker dialog
                DateTimeDialogHelper dateTimeDialogHelper = new DateTimeDialogHelper();
                // The field's view id is handed to the dialog and returns in the 3001 message,
                // where dateHandler routes the text.
                currentDialog = dateTimeDialogHelper.createDialog(this, infoDateTime, showType, dateHandler, v.getId());

                currentDialog.show();
                return;
            } catch (IllegalArgumentException ei) {
                // A failure to build or show the picker becomes a bottom toast that includes the
                // seed value.
                msg = "IllegalArgumentException：" + ei.getMessage() + " / " + infoDateTime.toString();
                if (msg.equalsIgnoreCase(""))
                    return;
            } catch (Exception e) {
                msg = "Exception：" + e.getMessage() + " / " + infoDateTime.toString();
                if (msg.equalsIgnoreCase(""))
                    return;
            }

            showToast(msg, Gravity.BOTTOM);
        }
    }
    //----------------- 日期選取Layout btnEventStart_Clicked時觸發的事件 End -------------------------//

    private void setClearButton(final EditText editText) {
        // Turns the field's right compound drawable into a clear button: a touch released over it
        // empties the field, and for status and category also clears the stored keys.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 觸摸操作監控
                EditText edit = (EditText) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: // 鬆開可以觸發事件
                        // 判斷 Drawable right 有沒有建立起來
                        if (edit.getCompoundDrawables()[2] != null) {
                            // 判斷觸摸點在 Drawable right 右側邊界內
                            if (event.getX() > edit.getWidth() - edit.getTotalPaddingRight() && event.getX() < edit.getWidth()) {
                                // click取消
                                suppressClick = true;

                                // 刪除作業
                                edit.setText("");
                                switch (v.getId()) {
                                    case R.id.schedule_detail_info_history_edtQuery_status:
                                        // tag值同步清除
                                        edit.setTag(R.id.tag_Multi, "");
                                        break;
                                    case R.id.schedule_detail_info_history_edtQuery_category:
                                        // tag值同步清除
                                        edit.setTag(R.id.tag_Multi, "");
                                        break;
                                }
                            }
                        }
                        break;
                }
                // Returning false lets the EditText handle the touch as usual, so the click still
                // fires; that is why suppressClick is needed.
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence chs, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence chs, int i, int i1, int i2) {

            }

            // The clear icon is shown only while an enabled field has text; the right drawable is
            // swapped while the left, top and bottom ones are kept.
            public void afterTextChanged(Editable editable) {
                if (editText.isEnabled()) {
                    Drawable iconDrawable = editText.getCompoundDrawables()[2];
                    // On first use the field has no right drawable yet, so the icon is loaded and
                    // given its natural size before being attached.
                    if (iconDrawable == null) {
                        iconDrawable = getResources().getDrawable(R.drawable.bi5_blue);
                    }

                    // 設定大小
                    iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
                    // 設定顯示狀況
                    Drawable right = (editable.length() > 0) ? iconDrawable : null;

                    // 最後都做上面進行設置
                    editText.setCompoundDrawables(
                            editText.getCompoundDrawables()[0],
                            editText.getCompoundDrawables()[1],
                            right,
                            editText.getCompoundDrawables()[3]);

                }
            }
        });
    }


    /**
     * Reads the launch extras, builds the status choices and prepares the image cache folder; it
     * runs before the views exist.
     */
    private void initItem() {
        // 取得傳入參數
        if (bundle != null) {
            if (bundle.containsKey("BUNDLE_IS_START_BY_CUST_QUERY"))
                startedByCustQuery = bundle.getBoolean("BUNDLE_IS_START_BY_CUST_QUERY");
            if (bundle.containsKey("BUNDLE_CUST_CODE"))
                custCode = bundle.getString("BUNDLE_CUST_CODE");
            if (bundle.containsKey("BUNDLE_IS_EQU_QUERY"))
                isEquQuery = bundle.getBoolean("BUNDLE_IS_EQU_QUERY", false);

            // Set whenever any extras were passed, even if no customer code is among them.
            custEnable = true;

            // 由哪個基礎檔作業點入
            if (bundle.containsKey("BUNDLE_CUST_AUTH"))
                permission = ItemCusthistPermission.convStringToItem(bundle.getString("BUNDLE_CUST_AUTH"));

            // 由哪個基礎檔作業點入
            if (bundle.containsKey("BUNDLE_CUST_DEFAULT_VALUE"))
                defaultValues = ItemCustDefaultValue.convStringToList(bundle.getString("BUNDLE_CUST_DEFAULT_VALUE"));
        }

        // init JobStatus
        AppUtility.JobStatusType[] statusTypes = AppUtility.JobStatusType.values();
        // Each JobStatusType becomes an unselected choice whose key is its code and whose subject
        // is its string resource.
        for (AppUtility.JobStatusType type : statusTypes) {
            ItemListData item = new ItemListData();
            item.setKey(String.valueOf(type.sCode));
            item.setSubject(getResources().getString(type.iStringId));
            item.setIsSelect(false);

            jobStatusItems.add(item);
        }

        // 建立圖檔暫存物件
        cacheHelper = new ImageFileUtility(this, AppConfig.ImgActionType.img_Cache.name(), "");
        cacheHelper.createFolder(cacheHelper.getCacheFolder());
    }

    /**
     * Fills the filter labels, collapses the filter panel, loads the detail page and, when started
     * from the customer query, sets up the drawer.
     */
    private void initData() {
        // static string
        queryDateLabel.setText(getString(R.string.schedule_Detail_cust_Query_dttm));
        queryStatusLabel.setText(getString(R.string.schedule_Detail_cust_Query_status));
        queryCategoryLabel.setText(getString(R.string.schedule_jobadd_category));
        queryContentLabel.setText(getString(R.string.job_content));
        queryAssignUserLabel.setText(getString(R.string.job_assigned_user));
        queryButton.setText(getString(R.string.schedule_Detail_cust_Query));

        // build menu
        if (startedByCustQuery) {
            // The header's right button opens the drawer, so it is shown only for the
            // customer-query launch.
            rlRight.setVisibility(View.VISIBLE);
            ivHeadRight.setVisibility(View.VISIBLE);
        }

        // initData already runs on the main thread, so runOnUiThread runs toggle(false) at once
        // and the panel starts collapsed.
        runOnUiThread(new Runnable() {
            public void run() {
                toggle(false);
            }

        });

        showCustDetial(custCode);

        // build menu
        if (startedByCustQuery) {
            // Forces a left-to-right layout so the end-side drawer opens from the same side
            // whatever the language.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            String myName = app.getParam(AppUtility.ParamKey.setting_login_username_savep, true);
            String deptName = app.getParam(AppUtility.ParamKey.setting_login_user_deptname_savep, true);
            navTitle.setText(deptName);
            navSubtitle.setText(myName);
            // The drawer closes before the item is acted on; returning false leaves the tapped
            // item unchecked.
            navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    drawerLayout.closeDrawer(GravityCompat.END);
                    int itemId = item.getItemId();
                    triggerDrawerItem(itemId);
                    return false;
                }
            });

            // build menu
            if (!buildDrawerMenu()) {
                rlRight.setVisibility(View.INVISIBLE);
                ivHeadRight.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }
    }

    /**
     * Finds every view, sets the start state (web page visible, history hidden, filter panel
     * invisible) and attaches pull-to-refresh to the page.
     */
    private void setView() {
        drawerLayout = findViewById(R.id.schedule_detail_info_drawer_layout);
        navView = findViewById(R.id.schedule_detail_info_nav_view);
        View v = navView.getHeaderView(0);
        navTitle = v.findViewById(R.id.message_list_nav_header_title);
        navSubtitle = v.findViewById(R.id.message_list_nav_header_subtitle);

        rootLayout = findViewById(R.id.web_of_common_body_rlRoot);
        refreshWebView = findViewById(R.id.web_of_common_body_webview);
        webProgress = findViewById(R.id.web_of_common_body_pbWebviewProgress);
        // Page loads go to the WebView held inside the refreshable wrapper, not to the wrapper
        // itself.
        webView = refreshWebView.getWebView();

        historyLayout = findViewById(R.id.schedule_detail_info_history_llMain);
        historyListView = findViewById(R.id.schedule_detail_info_history_lvData);
        baseDataButton = findViewById(R.id.schedule_detail_info_btnBaseData);
        historyButton = findViewById(R.id.schedule_detail_info_btnHistory);
        queryActionLayout = findViewById(R.id.schedule_detail_info_history_llActionQuery);
        queryParamLayout = findViewById(R.id.schedule_detail_info_history_llActionQueryParam);
        showQueryIcon = findViewById(R.id.schedule_detail_info_history_ivShowQryLayout);
        closeIcon = findViewById(R.id.schedule_detail_info_history_ivClose);
        queryDateLabel = findViewById(R.id.schedule_detail_info_history_tvQryDate);
        queryStatusLabel = findViewById(R.id.schedule_detail_info_history_tvQryStatus);
        queryCategoryLabel = findViewById(R.id.schedule_detail_info_history_tvQryCategory);
        queryContentLabel = findViewById(R.id.schedule_detail_info_history_tvQryContent);
        queryAssignUserLabel = findViewById(R.id.schedule_detail_info_history_tvQryAssignUser);
        queryMessageView = findViewById(R.id.schedule_detail_info_history_tvQryMsg);
        dateStartEdit = findViewById(R.id.schedule_detail_info_history_edtDateStart);
        dateEndEdit = findViewById(R.id.schedule_detail_info_history_edtDateEnd);
        statusEdit = findViewById(R.id.schedule_detail_info_history_edtQuery_status);
        categoryEdit = findViewById(R.id.schedule_detail_info_history_edtQuery_category);
        jobContentEdit = findViewById(R.id.schedule_detail_info_history_edtQuery_jobContent);
        queryButton = findViewById(R.id.schedule_detail_info_history_btnQuery);
        assignedUserEdit = findViewById(R.id.schedule_detail_info_history_edtQuery_jobAssignedUser);

        // 進入
        rootLayout.setVisibility(View.VISIBLE);
        // The customer's base data is the server's detail page here; the layout's own base section
        // (ID, type, memo) is schedule_detail_CustInfo's and stays hidden.
        findViewById(R.id.schedule_detail_info_base_llMain).setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the panel laid out, so toggle can read its height for
        // the slide distance.
        queryActionLayout.setVisibility(View.INVISIBLE);
        queryParamLayout.setVisibility(View.INVISIBLE);

        // Pulling down reloads the detail page for the same customer.
        refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh the data
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "refreshableWebView.onRefresh");
                showCustDetial(custCode);
            }
        });
    }

    /**
     * Every field with a picker also gets a click handler, and every filter field gets the clear
     * icon handled by setClearButton.
     */
    private void setListener() {
        baseDataButton.setOnClickListener(clickListener);
        historyButton.setOnClickListener(clickListener);
        showQueryIcon.setOnClickListener(clickListener);
        closeIcon.setOnClickListener(clickListener);
        dateStartEdit.setOnClickListener(clickListener);
        dateEndEdit.setOnClickListener(clickListener);
        statusEdit.setOnClickListener(clickListener);
        categoryEdit.setOnClickListener(clickListener);
        queryButton.setOnClickListener(clickListener);
        queryActionLayout.setOnClickListener(clickListener);
        setClearButton(dateStartEdit);
        setClearButton(dateEndEdit);
        setClearButton(statusEdit);
        setClearButton(categoryEdit);
        setClearButton(jobContentEdit);
        setClearButton(assignedUserEdit);
    }

    /**
     * A new adapter is built on the shared jobsList each time; the priority column follows the
     * user's job_show_priority permission, and the customer and equipment flags come from the
     * launch extras.
     */
    public void showJobsListByCust() {
        boolean isPriorityEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority);
        jobsAdapter = new schedule_detail_CustInfo_Adapter(this, jobsList, isPriorityEnable);
        jobsAdapter.setCustEnable(custEnable);
        jobsAdapter.setEquEnable(isEquQuery);
        historyListView.setAdapter(jobsAdapter);
    }

    /**
     * Rebuilds the category choices from the cached tags: each tag's value becomes the key and its
     * text the subject. All start unselected until showTagsDialog marks them.
     */
    private void setTagsList() {
        final List tmpItems = tagItems;
        final List tmpList = tagsList;
        tmpItems.clear();
        if (tmpList != null && tmpList.size() > 0) {
            for (int i = 0; i < tmpList.size(); i++) {
                ((ItemTagsList) tmpList.get(i)).getValue();
                ItemListData item = new ItemListData();
                item.setKey(((ItemTagsList) tmpList.get(i)).getValue());
                item.setSubject(((ItemTagsList) tmpList.get(i)).getText());
                tmpItems.add(item);
            }
        }
    }

    /**
     * Opens the category picker with the field's current keys preselected; with no tags it only
     * shows a toast.
     */
    private void showTagsDialog(View v) {
        setTagsList();
        if (tagItems.size() > 0) {
            if (currentDialog != null && currentDialog.isShowing()) {

            } else {
                String sTagsValue = (String) v.getTag(R.id.tag_Multi);
                if (sTagsValue == null)
                    sTagsValue = "";
                // Both ends are wrapped in strDOT so only whole keys match: a tag of "3" strDOT
                // "12" becomes strDOT "3" strDOT "12" strDOT, so key "1" (strDOT "1" strDOT) is
                // not selected but key "12" is.
                sTagsValue = AppConfig.strDOT + sTagsValue + AppConfig.strDOT;
                for (int i = 0; i < tagItems.size(); i++) {
                    if (sTagsValue.contains(AppConfig.strDOT + ((ItemListData) tagItems.get(i)).getKey() + AppConfig.strDOT)) {
                        ((ItemListData) tagItems.get(i)).setIsSelect(true);
                    } else {
                        ((ItemListData) tagItems.get(i)).setIsSelect(false);
                    }
                }

                String sTitle = getResources().getString(R.string.schedule_jobadd_category_title);

                // show dialog
                com.zallalio.servicejdc.app.widget.DialogFactory widget = new com.zallalio.servicejdc.app.widget.DialogFactory();
                currentDialog = widget.createListDialogAligned(this, sTitle, tagItems, tagsHandler, true, false);
                currentDialog.show();
            }
        } else {
            showToast(getResources().getString(R.string.schedule_detail_msg_category_nodata), Gravity.BOTTOM);
        }
    }

    /**
     * Opens the status picker with the selections taken from the field's tag_Multi keys, unless a
     * dialog is already showing.
     */
    public void showJobStatusDialog(View view) {
        if (currentDialog != null && currentDialog.isShowing()) {

        } else {
            // 設置目前選到了哪些狀態
            String sStatusValue = (String) view.getTag(R.id.tag_Multi);
            if (sStatusValue == null)
                sStatusValue = "";
            for (int i = 0; i < jobStatusItems.size(); i++) {
                if (sStatusValue.contains(((ItemListData) jobStatusItems.get(i)).getKey())) {
                    ((ItemListData) jobStatusItems.get(i)).setIsSelect(true);
                } else {
                    ((ItemListData) jobStatusItems.get(i)).setIsSelect(false);
                }
            }

            String sTitle = getResources().getString(R.string.schedule_Detail_cust_Query_status_title);

            // show dialog
            com.zallalio.servicejdc.app.widget.DialogFactory widget = new com.zallalio.servicejdc.app.widget.DialogFactory();
            currentDialog = widget.createListDialog(this, sTitle, jobStatusItems, jobStatusHandler, false, false, Gravity.LEFT);
            currentDialog.show();
        }
    }

    /**
     * Copies the picked categories into the category field: selected keys joined by strDOT into
     * the tag, subjects joined the same way into the text. A null list clears both.
     */
    private void showJobTags(List selectedTags) {
        if (selectedTags != null) {
            final List tempList = selectedTags;
            // 設置被選取的技能樹
            final List tags = new ArrayList();
            String value = "";
            String text = "";
            for (int i = 0; i < tempList.size(); i++) {
                if (((ItemListData) tempList.get(i)).getIsSelect()) {
                    final ItemTagsList tag = new ItemTagsList();

                    value += (value.equalsIgnoreCase("")) ? "" : AppConfig.strDOT;
                    value += ((ItemListData) tempList.get(i)).getKey();

                    text += (text.equalsIgnoreCase("")) ? "" : AppConfig.strDOT;
                    text += ((ItemListData) tempList.get(i)).getSubject();

                    tag.setValue(((ItemListData) tempList.get(i)).getKey());
                    tag.setText(((ItemListData) tempList.get(i)).getSubject());
                    tags.add(tag);
                }
            }
            categoryEdit.setTag(R.id.tag_Multi, value);
            categoryEdit.setText(text);
        } else {
            categoryEdit.setTag(R.id.tag_Multi, "");
            categoryEdit.setText("");
        }
    }

    /**
     * Starts the attachment download. The task receives the URL, the file id and the cache path,
     * in that order, and reports progress and the result to asyncHandler.
     */
    private void callDownloadAttach(ItemAppFile aItemAppFile) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callDownloadAttach");
        //取得傳遞參數
        String[] params = new String[3];
        // 第一個是URL
        params[0] = aItemAppFile.getAtt_url();
        // 第二個是FileId
        params[1] = aItemAppFile.getFile_id();
        // 存放檔案的路徑
        String strSaveFilePath = ImageFileUtility.getFilePathInCache(context, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
        // Set before the task starts, because the progress-start message reads it for the dialog
        // text.
        downloadFileName = aItemAppFile.getFile_name();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callDownloadAttach.aItemAppFile.getFile_id()=" + aItemAppFile.getFile_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callDownloadAttach.aItemAppFile.getFile_name()=" + aItemAppFile.getFile_name());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callDownloadAttach.gstrDownLoad_FileName=" + downloadFileName);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callDownloadAttach.strSaveFilePath=" + strSaveFilePath);
        params[2] = strSaveFilePath;

        attachFileTask = asyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        attachFileTask.execute(params);
    }

    /**
     * Copies the cached attachment out through saveFileToSDCardDownload. Status "-1" returns its
     * message as an error for the caller to show, status "0" shows an info alert, and any other
     * status, or none, returns an empty string.
     */
    private String callSaveFileToSDCardDownload(ItemAppFile aItemAppFile) {
        String sFilePath = ImageFileUtility.getFilePathInCache(context, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
        ItemAppStatus status = saveFileToSDCardDownload(context, sFilePath, aItemAppFile.getFile_name(), fileHandler);
        if (status != null) {
            if (status.getStatus().equalsIgnoreCase("-1")) {
                return status.getMsg();
            }
            if (status.getStatus().equalsIgnoreCase("0")) {
                alertHelper.showAlert(getResources().getString(R.string.msg_AttachFileAction_Save),
                        status.getMsg(), false, AlertDialogHelper.MessageType.info);
            }
        }
        return "";
    }

    /**
     * When isTokenTimeOut reports an expired token, a loading indicator is posted and re-login
     * starts with asyncHandler as the reply target; the return value lets the callers skip their
     * own error toast.
     */
    private boolean chkTokenTimeOut(WebView view, int errorCode, boolean blnCheck) {
        boolean isTimeOut = isTokenTimeOut(view, errorCode, blnCheck);
        if (isTimeOut) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, asyncHandler);
        }
        return isTimeOut;
    }

    /**
     * Builds the drawer entries the user may use and returns false when there are none, so the
     * caller can hide and lock the drawer.
     */
    private boolean buildDrawerMenu() {
        List items = new ArrayList();

        if (DrawerItem.values() != null && DrawerItem.values().length > 0) {
            boolean enable = true;
            // Read once: every job-creating entry needs the schedule function to be enabled.
            boolean equ_job_permission = NodeUtility.isFunctionEnabled(this, NodeUtility.emFunctionNode.sche.getFunctionCode());

            DrawerItem[] itemArray = DrawerItem.values();
            int length = itemArray.length;
            for (int i = 0; i < length; i++) {
                DrawerItem navigationItem = itemArray[i];

                enable = true;
                switch (navigationItem) {
                    // Editing needs the edit permission for the customer's kind: personal for
                    // codes starting with "P", company for codes starting with "C"; any other
                    // prefix, or no permission data, disables it.
                    case cust_edit:
                        enable = (custCode.startsWith("P") && permission != null && permission.canCust_personal_edit())
                                || (custCode.startsWith("C") && permission != null && permission.canCust_company_edit());
                        break;
                    case addJob:
                        if (!equ_job_permission)
                            enable = false;

                        if (!isUserPermissionEnable(ItemPermission.PermissionKey.job_add))
                            enable = false;
                        break;
                    // Equipment jobs need, besides the schedule function and job_add, the
                    // equipment function to be active ("Y").
                    case addEqu:
                        if (!equ_job_permission)
                            enable = false;

                        if (!isUserPermissionEnable(ItemPermission.PermissionKey.job_add))
                            enable = false;

                        // 加入該模組的權限
                        String equ_job = NodeUtility.getAppFunctionActive(context, NodeUtility.emFunctionNode.equ.getFunctionCode());
                        if (!equ_job.equalsIgnoreCase("Y")) {
                            enable = false;
                        }
                        break;
                    case addPi:
                        if (!equ_job_permission)
                            enable = false;

                        if (!isUserPermissionEnable(ItemPermission.PermissionKey.job_add_patrol_inspection))
                            enable = false;

                        break;
                }

                // Each enabled item stores its index as both key and order key, so the menu id and
                // position both come from the enum index.
                if (enable) {
                    ItemListData tItemListData = new ItemListData();
                    tItemListData.setKey(String.valueOf(navigationItem.getIndex()));
                    tItemListData.setSubject(getString(navigationItem.getTitleRes()));
                    tItemListData.setIsSelect(false);

                    int iconID = navigationItem.getIconRes();
                    tItemListData.setImageID(iconID);
                    tItemListData.setOrderbykey1(String.valueOf(navigationItem.getIndex()));

                    items.add(tItemListData);
                }
            }

            if (items.size() > 0) {
                addMenuItemInNavMenuDrawer(items);
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the drawer menu: each item's key is its menu id and its order key its position,
     * both parsed back from strings.
     */
    private void addMenuItemInNavMenuDrawer(List items) {

        navView.getMenu().clear(); //clear old inflated items.
        Menu menu = navView.getMenu();
        for (ItemListData item : (List<ItemListData>) items) {
            menu.add(1, Integer.parseInt(item.getKey()), Integer.parseInt(item.getOrderbykey1()), item.getSubject())
                    .setIcon(item.getImageID());
        }
        navView.invalidate();
    }

    /**
     * Maps a drawer item id, which is the enum index, to an action: customer editing opens the
     * edit screen, the three add items open job creation with their job type, and any other id
     * does nothing.
     */
    private void triggerDrawerItem(int itemId) {

        boolean blnOpen = true;
        String cust_type = schedule_jobadd.JobType.JOB.getCode();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (itemId == DrawerItem.addJob.getIndex()) {
            cust_type = schedule_jobadd.JobType.JOB.getCode();
        } else if (itemId == DrawerItem.addEqu.getIndex()) {
            cust_type = schedule_jobadd.JobType.EQU.getCode();
        } else if (itemId == DrawerItem.addPi.getIndex()) {
            cust_type = schedule_jobadd.JobType.PI.getCode();
        } else if (itemId == DrawerItem.cust_edit.getIndex()) {
            // Codes starting with "P" open editing as a personal customer; every other code opens
            // it as a company customer. Permission and default values travel along as strings.
            if (custCode.startsWith("P")) {
                bundle.putString("BUNDLE_CUST_TYPE", "P");
                bundle.putString("BUNDLE_CUST_CODE", custCode);
                bundle.putString("BUNDLE_CUST_AUTH", ItemCusthistPermission.convItemToString(permission));
                bundle.putString("BUNDLE_CUST_DEFAULT_VALUE", ItemCustDefaultValue.convListToString(defaultValues));
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(context, custhist_cust_proc.class);
                startActivityForResult(intent, 10301);
            } else {
                bundle.putString("BUNDLE_CUST_TYPE", "C");
                bundle.putString("BUNDLE_CUST_CODE", custCode);
                bundle.putString("BUNDLE_CUST_AUTH", ItemCusthistPermission.convItemToString(permission));
                bundle.putString("BUNDLE_CUST_DEFAULT_VALUE", ItemCustDefaultValue.convListToString(defaultValues));
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(context, custhist_cust_proc.class);
                startActivityForResult(intent, 10301);
            }
            blnOpen = false;
        } else {
            blnOpen = false;
        }

        // Job creation gets the job type and customer code, with CLEAR_TOP so an existing
        // job-creation screen higher in the task is reused.
        if (blnOpen) {
            bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", cust_type);
            bundle.putString("BUNDLE_CUST_CODE", custCode);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, schedule_jobadd.class);
            startActivityForResult(intent, 130);// 啟動
        }
    }

    /**
     * Drawer entries; the index is both the menu item id and its sort order, and triggerDrawerItem
     * matches ids against it.
     */
    public enum DrawerItem {
        cust_edit("cust_personal_edit", 0, R.drawable.cust_edit, R.string.cust_data_edit),
        addJob("addJob", 1, R.drawable.app5, R.string.schedule_jobadd),
        addEqu("addEqu", 2, R.drawable.app5, R.string.schedule_equjobadd),
        addPi("addPi", 3, R.drawable.app5, R.string.add_patrol_inspection_job);

        private final String code;
        private final int iconRes;
        private final int index;
        private final int titleRes;

        /**
         * Argument order is code, index, icon, title, unlike the field order; the constants above
         * follow this order.
         */
        DrawerItem(String code, int index, int iconRes, int titleRes) {
            this.code = code;
            this.index = index;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Builds the media type choices on first use, then shows them on the UI thread, because the
     * caller runs on fileThread.
     */
    private void showMediaTypeSelect(Context context, ItemAppFile file) {
        if (mediaTypeItems == null || mediaTypeItems.size() == 0) {
            AppUtility.emMediaType[] items = AppUtility.emMediaType.values();

            ItemListData itemData;
            for (AppUtility.emMediaType item : items) {
                itemData = new ItemListData();
                itemData.setKey(item.getCode());
                itemData.setSubject(getResources().getString(item.getTypeName()));
                itemData.setShowData(file.getFile_id());
                mediaTypeItems.add(itemData);
            }
        }

        final Context c = context;
        Activity activity = (Activity) c;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Checked inside the runnable, on the UI thread, so a dialog shown meanwhile still
                // blocks a second one.
                if (currentDialog == null || !currentDialog.isShowing()) {
                    // show dialog
                    com.zallalio.servicejdc.app.widget.DialogFactory widget = new com.zallalio.servicejdc.app.widget.DialogFactory();
                    currentDialog = widget.createListDialog(c, "", mediaTypeItems, mediaTypeHandler, false, true, Gravity.CENTER);
                    currentDialog.show();
                }
            }
        });
    }

    /**
     * Starts the image download on the UI thread through imageTask, whose replies go to
     * imageHandler; the third argument is passed empty.
     */
    private void getImage(final String strUrl, final String strSaveFilePath) {

        runOnUiThread(new Runnable() {
            public void run() {
                getImageTask = imageTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(new String[]{strUrl, strSaveFilePath, ""});
            }
        });
    }

    /*----------------------- File Save Function -------------------------*/
    private void showAttachAction(Context context, ItemAppFile aItemAppFile) {

        // Offers open or save for a downloaded attachment. The choices are written as a small JSON
        // list with keys "0" and "1" and the file id as show data, so attachActionHandler can
        // branch on the key.
        attachAction = "";
        String sTitle = getResources().getString(R.string.schedule_jobadd_attached);
        String sSourceString = "[" +
                "{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + aItemAppFile.getFile_id() + "'}," +
                "{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + aItemAppFile.getFile_id() + "'}" +
                "]";
        List items = ItemListData.convStringToList(sSourceString);

        if (currentDialog == null || !currentDialog.isShowing()) {
            // show dialog

            int gravity = Gravity.CENTER;

            com.zallalio.servicejdc.app.widget.DialogFactory widget = new com.zallalio.servicejdc.app.widget.DialogFactory();
            currentDialog = widget.createListDialog(context, sTitle, items, attachActionHandler, false, true, gravity);
            currentDialog.show();
        }
    }

    /**
     * Maps a file name to a file type by its last extension, dot included: "report.pdf" looks up
     * ".pdf". No dot, or a name that only starts with one such as ".profile", stays
     * FT_application.
     */
    private AppUtility.emFileType getFileType(String fileName) {
        AppUtility.emFileType type = AppUtility.emFileType.FT_application;
        if (!isEmptyString(fileName)) {
            int idx = fileName.lastIndexOf(".");
            if (idx > 0) {
                String fileType = fileName.substring(idx);
                type = AppUtility.emFileType.getFileTypeByCode(fileType.toLowerCase());
            }
        }
        return type;
    }

    /**
     * Opens the cached attachment with an external viewer and returns an error text, or an empty
     * string on success.
     */
    private String openAttachFile(Context context, ItemAppFile aItemAppFile, String sMediaType) {

        String error = "";
        try {
            String sFilePath = ImageFileUtility.getFilePathInCache(context, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());

            String sFileName = sFilePath.toLowerCase();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(sFilePath);
            if (file.exists()) {
                Uri uri;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this.context, "com.zallalio.servicejdc.app.fileprovider", file);
                } else
                    uri = Uri.fromFile(file);
                // An empty media type falls back to the type from the cached path's extension.
                intent.setDataAndType(uri, (isEmptyString(sMediaType)) ? getFileType(sFileName).getType() : sMediaType);
                startActivity(intent);
            } else {
                error = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException e) {
            error = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            error = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return error;
    }

    /**
     * Handles a LoadFile link: message[2] holds JSON with file_id and file_name. It uses the
     * cached copy when there is one and downloads it otherwise.
     */
    private void openFile(String message[]) {

        String empty = "";
        String attachLink = getResources().getString(R.string.atd_punch_action);
        attachLink = message[2];
        String sFileID = null;
        String sFileName = null;
        currentAttachFile = null;

        if (!isEmptyString(attachLink)) {
            try {
                JSONObject obj = new JSONObject(attachLink);
                sFileID = obj.getString("file_id");
                sFileName = obj.getString("file_name");
            } catch (JSONException e) {
                TraceUtility.traceStackTrace(e);
            }
        }

        // Both the id and the name must be present; when JSON parsing fails they stay null and the
        // tap is ignored.
        if (!isEmptyString(sFileID) && !isEmptyString(sFileName)) {
            currentAttachFile = new ItemAppFile();
            currentAttachFile.setFile_id(sFileID);
            currentAttachFile.setFile_name(sFileName);

            String sUrl = AppUtility.dataprocess.getFileUrl(sFileID);
            currentAttachFile.setAtt_url(sUrl);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "openFile.sUrl=" + sUrl);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "openFile.sFileID=" + sFileID);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "openFile.sFileName=" + sFileName);

            // 取得圖檔路徑
            if (ImageFileUtility.checkFileInCache(context, sFileID, sFileName)) {
                // A cached file skips the download and goes straight to the open/save choice.
                showAttachAction(context, currentAttachFile);
            } else {
                // Without a download URL no download can start, so the user gets the file-missing
                // toast.
                if (isEmptyString(currentAttachFile.getAtt_url())) {
                    empty = getResources().getString(R.string.err_msg_FileAttachNotExist);
                } else {
                    // 下載圖檔
                    callDownloadAttach(currentAttachFile);

                }
            }
            if (!isEmptyString(empty)) {
                showToast(empty);
            }
        }

    }

    /**
     * Handles a LoadImage link: message[2] is the image file id. It shows the image in a
     * full-screen dialog, from the cache or after downloading it.
     */
    private void loadPunchImage(String message[]) {

        if (cacheHelper == null) {
            cacheHelper = new ImageFileUtility(context, AppConfig.ImgActionType.img_Cache.name(), "");
        }

        // Links with fewer than three parts are ignored.
        if (null != message && message.length > 2) {

            imageFileId = message[2];
            // A separate task object, so image progress and results go to imageHandler rather than
            // asyncHandler.
            imageTask = new AppAsyncTask(context, imageHandler);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.schedule_note_imageview, (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));

            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            imageWebView = layout.findViewById(R.id.schedule_note_imageview_wvImage);
            // 不保留暫存
            imageWebView.clearCache(true);// 【重要】
            imageWebView.getSettings().setSupportZoom(true);
            imageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            imageWebView.getSettings().setBuiltInZoomControls(true);
            imageWebView.getSettings().setAllowFileAccess(true);
            imageWebView.getSettings().setLoadWithOverviewMode(true);
            imageWebView.getSettings().setUseWideViewPort(true);
            // The login token is sent in the user agent string, the same way as for the detail
            // page.
            final String sToken = "token=" + app.getParam(AppUtility.ParamKey.setting_login_token_savep, true);
            imageWebView.getSettings().setUserAgentString(sToken);

            imageProgress = layout.findViewById(R.id.schedule_note_imageview_pbImage);
            imageProgress.setVisibility(View.GONE);
            originalLabel = layout.findViewById(R.id.schedule_note_imageview_tvOriginal);

            // 如有圖檔，則顯示圖檔，如沒有圖檔則下載圖檔
            if (ImageFileUtility.checkFileInCache(context, AppConfig.ImgActionType.img_Cache.name(), imageFileId)) {
                // 取得實體路徑
                imagePath = ImageFileUtility.getFilePathInCache(context, AppConfig.ImgActionType.img_Cache.name(), imageFileId);

                // The cached image is shown through HTML from AppUtility.getHtml, and the original
                // label appears only when the cache helper marks the file as the original.
                imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imagePath), "text/html", "UTF-8", "about:blank");

                if (originalLabel != null) {
                    if (cacheHelper.isOriginalFile(imagePath)) {
                        originalLabel.setVisibility(View.VISIBLE);
                    } else {
                        originalLabel.setVisibility(View.GONE);
                    }
                }
            } else {
                // Until the download finishes imagePath stays empty, so the download button has
                // nothing to save; imageHandler sets it on success.
                imagePath = "";
                imageWebView.loadUrl("about:blank");
                String strSaveFilePath = ImageFileUtility.getFilePathInCache(context, AppConfig.ImgActionType.img_Cache.name(), imageFileId);
                if (originalLabel != null) {
                    originalLabel.setVisibility(View.GONE);
                }
                getImage(AppUtility.dataprocess.getFileUrl(imageFileId), strSaveFilePath);
            }

            ImageButton ibExit = layout.findViewById(R.id.schedule_note_imageview_ibExit);
            ibExit.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The dialog is not cancelable, so this button is the only way to close the
                    // viewer.
                    imageDialog.dismiss();
                }
            });

            ImageButton ibDownLoad = layout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
            ibDownLoad.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Saves whatever imagePath currently holds; onRequestPermissionsResult repeats
                    // this call after storage is granted.
                    saveImageToSDCard(context, imagePath);
                }
            });

            // 關閉畫面控制圖檔開關
            ImageView ivPre = layout.findViewById(R.id.schedule_note_imageview_ivPre);
            // The viewer layout is shared with other screens; previous/next, delete, hide and
            // remark are hidden here because only one image is shown.
            ivPre.setVisibility(View.GONE);
            ImageView ivNext = layout.findViewById(R.id.schedule_note_imageview_ivNext);
            ivNext.setVisibility(View.GONE);
            ImageView ivDelete = layout.findViewById(R.id.schedule_note_imageview_ivDelete);
            ivDelete.setVisibility(View.GONE);
            ImageView ivHide = layout.findViewById(R.id.schedule_note_imageview_ivHide);
            ivHide.setVisibility(View.GONE);
            LinearLayout llRemark = layout.findViewById(R.id.schedule_note_imageview_llRemark);
            llRemark.setVisibility(View.GONE);

            // create dialog
            imageDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault).create();

            // 控制Dialog的寬與高
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

            getWindowManager().getDefaultDisplay();
            // The dialog's current window attributes are copied and applied again after show.
            lp.copyFrom(imageDialog.getWindow().getAttributes());

            // Neither back nor an outside touch closes the viewer; only the exit button does.
            imageDialog.setCancelable(false);
            imageDialog.setCanceledOnTouchOutside(false);
            imageDialog.show();

            // 將屬性內容代入自訂的大小
            imageDialog.getWindow().setAttributes(lp);

            ((AppBaseActivity) context).addDialogContentViewWithInsets(imageDialog, layout, lp);
        }
    }

    /**
     * Builds and POSTs the signed detail-page request on the UI thread and sets up the WebView's
     * settings and callbacks again on each load.
     */
    private void showCustDetial(final String sCustCode) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showCustDetial");
        runOnUiThread(new Runnable() {
            public void run() {
                webProgress.setVisibility(View.GONE);
                // The page address is built from the app key and server host, plus the fixed
                // detail path.
                webUrl = AppConfig.getURL(getResources().getString(R.string.appkey),
                        AppUtility.getServerHost(context)) + "/APPAPI/Cust/showCustDetail.aspx";
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showCustDetial.custCode=" + sCustCode);

                // 組合網頁請求的參數
                List<Pair> params = new ArrayList<>();
                // Cleared first, so a signing failure posts an empty body instead of the previous
                // request's parameters.
                urlParams = "";
                try {
                    params.add(new Pair("token", app.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    params.add(new Pair("cust_code", sCustCode));
                    params.add(new Pair("culture", LanguageUtility.getCulture(AppUtility.lang_setting)));
                    // 依參數內容產生簽章
                    ParamSigner signer = new ParamSigner();
                    // The signature covers token, cust_code and culture, and is appended as the
                    // sig parameter, after signing, so it is not part of what it signs.
                    signer.addParams(params);
                    params.add(new Pair("sig", ParamSigner.sign(signer,
                            AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
                    urlParams = getUrlParamString(params);
                } catch (RuntimeException e) {
                    // Runtime exceptions are rethrown so only checked exceptions from signing
                    // become a toast.
                    throw e;
                } catch (Exception e) {
                    // 簽章演算法不存在 (NoSuchAlgorithmException)
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
                            String.valueOf(e.getMessage())));
                }

                // JavaScript on, zoom off, caching off, wide viewport with overview mode so the
                // page fits the screen width.
                WebSettings settings = webView.getSettings();
                settings.setSupportZoom(false);
                settings.setBuiltInZoomControls(false);
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                settings.setUseWideViewPort(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setLoadWithOverviewMode(true);
                // The token is also sent in the user agent string, next to the token parameter in
                // the POST body.
                settings.setUserAgentString("token=" + app.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                // The cache is cleared on every load, which together with LOAD_NO_CACHE keeps the
                // page from showing stale customer data.
                webView.clearCache(true);
                webView.requestFocus();
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Below 100% it keeps the loading indicator up and moves the bar forward
                        // only; at 100% loading closes.
                        if (newProgress < 100) {
                            if (!isShowLoading()) {
                                showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                            }
                            if (progressRate < newProgress) {
                                progressRate = newProgress;
                                webProgress.setProgress(newProgress);
                            }
                            return;
                        }
                        setWebViewCloseLoading(webProgress, true);
                    }
                });
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onFormResubmission");
                        // A form resubmission is always allowed to resend.
                        resend.sendToTarget();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onPageFinished");
                        super.onPageFinished(view, url);
                        // After each page finishes it checks whether the token timed out, with
                        // -999 as the code because no error occurred.
                        chkTokenTimeOut(view, -999, true);
                        setWebViewCloseLoading(webProgress, true);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "url1=" + url);
                        // Each start shows the bar at 10% and resets progressRate, so the next
                        // page's progress is not held back by the old peak.
                        webProgress.setVisibility(View.VISIBLE);
                        progressRate = 10;
                        webProgress.setProgress(progressRate);
                        showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Older error callback: closes loading, and if the error is not a token
                        // timeout, blanks the view only when the main page failed and toasts the
                        // code and description.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-API01");
                        setWebViewCloseLoading(webProgress, true);
                        boolean isMainUrl = failingUrl.equalsIgnoreCase(webUrl);
                        if (description == null) {
                            description = "";
                        }
                        // The message is the code, then strDOT and the description when there is
                        // one; with an empty description only the code is shown.
                        String sErrMsg = String.valueOf(errorCode)
                                + (!description.equalsIgnoreCase("") ? AppConfig.strDOT : "") + description;
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (isMainUrl) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sErrMsg));
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                            WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        setWebViewCloseLoading(webProgress, true);
                        boolean isMainUrl = request.getUrl().toString().equalsIgnoreCase(webUrl);
                        int statusCode = errorResponse.getStatusCode();
                        String reasonPhrase = (errorResponse.getReasonPhrase() != null) ? errorResponse.getReasonPhrase() : "";
                        // Example: a 404 with reason "Not Found" gives "404", strDOT, "Not Found";
                        // a null reason gives just "404".
                        String sErrMsg = String.valueOf(statusCode)
                                + (!reasonPhrase.equalsIgnoreCase("") ? AppConfig.strDOT : "") + reasonPhrase;
                        if (!chkTokenTimeOut(view, statusCode, true)) {
                            // Only a failed main page is replaced by a blank page; a failed
                            // sub-resource leaves the page as it is and only shows the toast.
                            if (isMainUrl) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sErrMsg));
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Any certificate error closes loading, shows a toast and cancels the load
                        // instead of proceeding.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedSslError");
                        setWebViewCloseLoading(webProgress, true);
                        error.getCertificate();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        handler.cancel();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading.url=" + url);
                        if (isServicejdcAction(url)) {
                            String[] imageAction = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadImage);
                            if (imageAction != null) {
                                loadPunchImage(imageAction);
                                return true;
                            }
                            String[] fileAction = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadFile);
                            if (fileAction != null) {
                                openFile(fileAction);
                                return true;
                            }
                            String[] shareAction = converServicejdcAction(url, AppUtility.HtmlApiAction.ShareOfficialAccountURL);
                            if (shareAction != null) {
                                try {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                                            "shouldOverrideUrlLoading.ShareOfficialAccountURL=" + shareAction[2]);
                                    // The share action's third part is JSON; only a non-null,
                                    // non-empty shareURL is shared.
                                    JSONObject obj = new JSONObject(shareAction[2]);
                                    if (obj.has("shareURL") && !obj.isNull("shareURL")
                                            && !isEmptyString(obj.getString("shareURL"))) {
                                        shareLink(obj.getString("shareURL"));
                                    } else {
                                        showToast(context.getResources().getString(R.string.err_msg_param_error));
                                    }
                                } catch (JSONException e) {
                                    showToast(context.getResources().getString(R.string.err_msg_param_error));
                                }
                                return true;
                            }
                            showToast(context.getResources().getString(R.string.err_msg_param_error));
                            return true;
                        }
                        return openOtherHostOutside(url);
                    }

                    // Newer error callback with the same handling as the older one, reading the
                    // URL, code and description from the request and error objects.
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-API23");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-view.getUrl()=" + view.getUrl());
                        setWebViewCloseLoading(webProgress, true);
                        boolean isMainUrl = request.getUrl().toString().equalsIgnoreCase(webUrl);
                        int errorCode = error.getErrorCode();
                        String description = (error.getDescription() != null) ? error.getDescription().toString() : "";
                        String sErrMsg = String.valueOf(errorCode)
                                + (!description.equalsIgnoreCase("") ? AppConfig.strDOT : "") + description;
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (isMainUrl) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sErrMsg));
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading2");
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });
                // The view is blanked first, so the old page does not stay visible while the new
                // request loads or when there is no network.
                webView.loadUrl("about:blank");
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sUrl=" + webUrl);
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                    // The signed parameters are sent as the POST body, encoded with the platform's
                    // default charset.
                    webView.postUrl(webUrl, urlParams.getBytes());
                } else {
                    // Without a connection webUrl is cleared, so later error callbacks do not
                    // treat any URL as the main page.
                    webUrl = "";
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    /**
     * Traces the message and shows it as a centered toast; every WebView error goes through here.
     */
    private void showToastActivityLocate(String sErrMsg) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showToastActivityLocate.sErrMsg = " + sErrMsg);
        showToast(sErrMsg, Gravity.CENTER, true);
    }

    /**
     * Receives the image download's result and progress from imageTask and updates the viewer's
     * WebView, original label and progress bar.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode;
            int intRate = 0;
            switch (msg.what) {
                case 10080:
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    String strOut = bundle.getString("AsyncData");
                    boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = bundle.getString("AsyncErrMsg");

                    // On success the image is read from the cache path, where getImage asked the
                    // task to save it, and shown the same way as a cached image.
                    if (blnStatus) {

                        // 取得圖檔實體路徑
                        imagePath = ImageFileUtility.getFilePathInCache(context, AppConfig.ImgActionType.img_Cache.name(), imageFileId);

                        // 如果圖檔已下載完成，則使用WebView顯示
                        imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imagePath), "text/html", "UTF-8", "about:blank");

                        if (originalLabel != null) {
                            if (cacheHelper.isOriginalFile(imagePath)) {
                                originalLabel.setVisibility(View.VISIBLE);
                            } else {
                                originalLabel.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strErrMsg);
                        // An empty error text becomes the default image error; any non-empty error
                        // text is toasted at the bottom.
                        strErrMsg = (strErrMsg.equalsIgnoreCase("")) ? getResources().getString(R.string.err_GetImage_default) : strErrMsg;
                    }
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        showToast(strErrMsg, Gravity.BOTTOM);
                    }
                    break;
                // Progress start shows the viewer's bar at the reported rate, whichever task sent
                // it.
                case 10101: {
                    mAppAsyncTaskCode = null;
                    String sTaskName = "";

                    if (bundle.containsKey("AsyncTask")) {
                        sTaskName = bundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(sTaskName);
                    }

                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");

                    if (mAppAsyncTaskCode == null)
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + sTaskName);

                    if (imageProgress != null) {
                        imageProgress.setVisibility(View.VISIBLE);
                        imageProgress.setProgress(intRate);
                    }
                    break;
                }
                case 10103:
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    if (imageProgress != null)
                        imageProgress.setProgress(intRate);

                    break;
                // Progress end fills the bar and hides it.
                case 10102:
                    mAppAsyncTaskCode = null;

                    if (bundle.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }

                    if (mAppAsyncTaskCode == null)
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");

                    intRate = 0;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);

                    if (imageProgress != null) {
                        imageProgress.setProgress(100);
                        imageProgress.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Offers the URL as plain text through a share chooser, started only if some app can receive
     * it; any exception is swallowed.
     */
    private void shareLink(String sUrl) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, sUrl);
            sendIntent.setType("text/plain");


            Intent chooser = Intent.createChooser(sendIntent, getResources().getString(R.string.dlg_chooser_title));
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(chooser);
            }
        } catch (Exception error) {

        }
    }

    /**
     * The open-or-save worker created by attachActionHandler; it is kept so the next choice can
     * stop it first.
     */
    private Thread fileThread;
    /**
     * Cache path of the image shown in the viewer, or empty while it is still downloading; the
     * save button and the permission result read it.
     */
    private String imagePath = "";
    /**
     * Id of the image in the viewer, taken from the link; imageHandler uses it to find the
     * downloaded file.
     */
    private String imageFileId = "";
    private WebView imageWebView;
    /**
     * Full-screen viewer dialog created by loadPunchImage and closed only by its exit button.
     */
    private Dialog imageDialog;
    private TextView originalLabel;
    private ProgressBar imageProgress;
    private AppAsyncTask.GetImageTask getImageTask;
    /**
     * Task factory for image downloads, created per viewer with imageHandler as its reply target.
     */
    private AppAsyncTask imageTask;
}
