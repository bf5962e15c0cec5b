/*
 * An activity that shows one record's base details passed in the launching intent's extras, a
 * filterable history list of jobs fetched from the server, and a server-rendered detail page in a
 * web view. onCreate reads the extras (initItem), binds views (setView), wires listeners, then
 * fills labels on the UI thread. Each server call goes through AppAsyncTask and comes back as a
 * Message to one of several Handler fields, which parse the reply and update views. When a reply
 * carries status -2, reLoginBack is called, and nowActionStatus lets the 10002 branch of handler
 * resend the pending request afterwards. Links tapped in the detail page are routed by
 * myWebViewClient_common to an image viewer dialog or an attachment download, and the shared
 * alertdig field holds the picker or list dialog currently open.
 */
package com.zallalio.servicejdc.app.schedule;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoGetTagsList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoQryJobsListByCust;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemJobsListByCust;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemQryJobsListByCust;
import com.zallalio.servicejdc.app.info.item.ItemTagsList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;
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
 * The Handler fields are built during construction on the main thread with the no-argument
 * constructor, so their handleMessage bodies run on the main thread; work they move onto new
 * Thread objects has to post back with runOnUiThread before touching views.
 */
public class schedule_detail_CustInfo extends AppBaseActivity {

    /**
     * TAG prefixes every trace call here and is also part of sKey_FileSave, so renaming the class
     * changes that progress dialog key as well.
     */
    private static final String TAG = schedule_detail_CustInfo.class.getSimpleName();
    // Activity Param
    public final static String BUNDLE_CUST_ID = "BUNDLE_CUST_ID";
    /**
     * Each key is copied by initItem only when present in the extras, so callers may send any
     * subset; gstrCustCode feeds both the history query and the detail page request.
     */
    public final static String BUNDLE_CUST_CODE = "BUNDLE_CUST_CODE";
    public final static String BUNDLE_CUST_TYPE = "BUNDLE_CUST_TYPE";
    public final static String BUNDLE_CUST_MEMO = "BUNDLE_CUST_MEMO";
    public final static String BUNDLE_IS_EQU_QUERY = "BUNDLE_IS_EQU_QUERY";
    public final static String BUNDLE_IS_CUST_QUERY = "BUNDLE_IS_CUST_QUERY";
    // Gobal Param
    private AppMain appMain;
    private Context mContext;
    private Intent intent;
    private Bundle bundle;
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;
    /**
     * Kept so onDestroy can cancel a history query that is still running when the screen closes.
     */
    private AppAsyncTask.QryJobsListByCustTask qryJobsListByCustTask;
    /**
     * Filled once in initItem, one row per JobStatusType value; showJobStatusDialog rewrites every
     * isSelect flag on each opening from the field's stored tag, so the list carries no selection
     * of its own between openings.
     */
    private List<ItemListData> lstDataListItem_JobStatus = new ArrayList<>();

    /**
     * Replaced by a new adapter after every successful history query; toggle and toggleClose check
     * it for null because the list may not have been shown yet.
     */
    private schedule_detail_CustInfo_Adapter aList_data;

    private RefreshableWebView refreshableWebView;
    private ProgressBar pbWebviewProgress;
    private WebView webview;
    /**
     * Highest page-load progress shown so far; onPageStarted resets it to 10 and onProgressChanged
     * only moves the bar forward, e.g. reports of 30 then 25 leave the bar at 30.
     */
    private int intRate = 5;

    // layout
    private DrawerLayout drawer_layout;
    private LinearLayout llMainBase, llMainHistory;
    private RelativeLayout rlWebOfCustInfoRoot;
    private ConstraintLayout clClose;
    private ImageButton ibClose;
    private ListView lvData;
    // Header
    private ImageView ivShowQryLayout;
    // Base Data
    private TextView tvCustId, tvCustType, tvCustMemo;
    private TextView tvBtnViewDetail;
    private Button btnBaseData, btnHistory;
    private String gstrCustId = "";
    private String gstrCustCode = "";
    private String gstrCustType = "";
    private String gstrCustMemo = "";
    /**
     * Set by the clear-icon touch handler on ACTION_UP; the click that follows the same touch sees
     * it and skips opening the picker, and onClick sets it back to false at its end.
     */
    private boolean isClear = false;
    /**
     * Stays true until the first history query succeeds; while true, tapping the history tab sends
     * a query holding only the cust code, and a no-network failure also writes a message into
     * tvQryMsg.
     */
    private boolean isFirst = true;
    private boolean isEquQuery = false;
    private boolean isCustQuery = false;
    /**
     * Set by the 10306 branch on its worker thread and read in the runnable it posts, to choose a
     * re-login over showing the tags dialog.
     */
    private boolean isReLogin = false;

    /**
     * Rebuilt by showCustDetial on each load; the error callbacks compare a failing URL with it to
     * decide whether to blank the page, and it is emptied when no network is found.
     */
    private String sURL_CustDetail = "";
    /**
     * Form body posted to sURL_CustDetail; it stays empty when signing throws.
     */
    private String sParams = "";
    // Query Layout
    private LinearLayout llActionQuery, llActionQueryParam;
    private TextView tvQryMsg;
    private TextView tvQryDate, tvQryStatus, tvQryCategory, tvQryContent, tvQryAssignUser;
    private EditText edtDateStart, edtDateEnd, edtQuery_status, edtQuery_category, edtQuery_jobContent, edtQuery_jobAssignedUser;
    private Button btnQuery;
    private ImageView ivClose;
    private List<ItemJobsListByCust> lstJobs_info;
    /**
     * This is the list handed to the adapter; the 10062 branch clears and refills it in place
     * under its own lock rather than replacing the reference.
     */
    private List<ItemJobsListByCust> alTrack_data = new ArrayList<>();
    /**
     * Current history filter, created when the history tab is first opened and updated by each
     * accepted btnQuery; toggle(true) copies its values back into the filter fields, so the panel
     * must not open before it exists.
     */
    private ItemQryJobsListByCust itemQryJobsListByCust;


    private InfoGetTagsList infoGetTagsList;
    /**
     * Tag list from the last successful tags request; getTagsFromServer asks the server only while
     * it is empty, so later category taps reuse it.
     */
    private List<ItemTagsList> lstItemTagsListFromServer = new ArrayList<>();
    /**
     * Dialog rows rebuilt from lstItemTagsListFromServer by setTagsList before each tags dialog is
     * shown.
     */
    private List<ItemListData> lstItemListData_Tags = new ArrayList<>();

    private AppAsyncTask.GetTagsListTask getTagsListTask;


    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    private AppAsyncTask.GetImageTask getImageTask;
    /**
     * Name shown in the download progress label by the 10101 branch; set by callDownloadAttach and
     * cleared when the 10102 branch closes the dialog.
     */
    private String gstrDownLoad_FileName = "";
    private String gsAttachFileID = "";
    /**
     * Attachment picked in the detail page; openFile sets it, or leaves it null on bad link data,
     * and the download, open and save handlers all read it.
     */
    private ItemAppFile gItemAppFile = null;
    /**
     * Built lazily on the first showMediaTypeSelect call and reused by every later call.
     */
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();

    /**
     * Worker that runs the chosen attachment action; the previous one is stopped before a new one
     * is started.
     */
    private Thread mThread_AttachFile;

    /**
     * Key that ties together the show, setRate and close calls on rateDialog for one file save;
     * every handler_SaveFile branch uses it.
     */
    private final String sKey_FileSave = "File_Save_to_SDCard" + TAG;

    // Image View
    private ImageFileUtility imageFileUtility;
    /**
     * Separate task helper bound to handler_img, so image download progress drives pbImage inside
     * the viewer dialog and not rateDialog.
     */
    private AppAsyncTask appAsyncTask_img;
    private Dialog dialog;
    private WebView wvImage;
    private ProgressBar pbImage;
    private TextView tvOriginal;
    /**
     * Local path of the image shown in the viewer; empty until the image is in the cache, and both
     * the viewer's download button and the storage permission result save from it.
     */
    private String gsImageFilePath = "";
    private String gsFileID = "";

    /**
     * Progress dialog shared by attachment downloads, keyed by task code, and by file saves, keyed
     * by sKey_FileSave.
     */
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    /**
     * Pending-request marker: qryCustHistory sets qryJobsListByCust, the 10306 branch sets
     * getTagsList on status -2, and the 10002 branch reads it after a successful re-login to
     * resend that request.
     */
    public enum NowActionStatus {
        qryJobsListByCust, getTagsList, none
    }

    private NowActionStatus nowActionStatus = NowActionStatus.none;

    /**
     * Cancels a running history query and releases appAsyncTask before the base class tears the
     * activity down.
     */
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        if (qryJobsListByCustTask != null) {
            qryJobsListByCustTask.cancel(true);
        }
        appAsyncTask.setRelease();
        super.onDestroy();

    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    /**
     * Steps run in a fixed order: helpers used by callbacks are built first, then the head bar is
     * wired. If the web view core is missing the method stops after the error dialog, before any
     * view is bound or listener set. Otherwise extras are read, views found, listeners attached,
     * and initData runs on a worker thread between a shown and a closed loading indicator.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_detail_info);
        this.appMain = (AppMain) this.getApplicationContext();
        this.mContext = this;
        this.intent = this.getIntent();
        this.bundle = this.getIntent().getExtras();
        // appAsyncTask reports to handler, and the same handler is later passed to reLoginBack, so
        // query and login replies arrive in one place.
        appAsyncTask = new AppAsyncTask(this, handler);
        this.alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.ProgressDialogHelper(mContext);

        initHeadBar(objectClickListener, R.string.schedule_Detail_Cust_info, true, false);

        if (!isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
            return;
        }

        initItem();
        setView();
        setListener();

        // initData itself only posts a runnable, so the three posts reach the UI thread queue in
        // order: loading shown, labels set, loading closed.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 顯示讀取中
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                // 取得資料
                initData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Hides the soft keyboard first, then finishes; back presses route here through
     * handleBackPressed, which reports the press as handled.
     */
    public void goBack() {
        hideSoftInputWindow();
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        this.goBack();
        return true;
    }

    /**
     * Only request code 7000 is handled here and other codes go to the base class. A denied
     * WRITE_EXTERNAL_STORAGE leads to a permission message dialog, while a full grant saves the
     * image at gsImageFilePath.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 7000:
                boolean blnIsNeverAsk = false;
                String strDenied_permission = "";
                if ((permissions != null) && (grantResults != null)) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                                // Denied names are joined with strDOT; the first is added bare and
                                // later ones are prefixed, so a single denial yields just the
                                // permission name.
                                strDenied_permission = strDenied_permission + (strDenied_permission.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        // Checked for every returned permission, granted or not; any one with no
                        // rationale to show sets blnIsNeverAsk, which showPermissionMessageDialog
                        // then receives.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            blnIsNeverAsk = true;
                        }
                    }
                }
                // 未回傳任何權限時視為拒絕
                if ((permissions != null) && (permissions.length == 0)) {
                    // The flag is forced as well, so an empty result reaches the dialog with
                    // blnIsNeverAsk true.
                    strDenied_permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    blnIsNeverAsk = true;
                }

                if (!strDenied_permission.equalsIgnoreCase("")) {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strDenied_permission, false, blnIsNeverAsk);
                } else {
                    saveImageToSDCard(mContext, gsImageFilePath);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Switches on the result code, not the request code; a result of 102 from any launched
     * activity restarts the base timer, and the base handler still runs afterwards.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        switch (resultCode) {
            case 102:
                this.startTimer();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies extras into fields, builds the job status choices and clears the image cache folder;
     * it runs before setView, so it must not touch views.
     */
    private void initItem() {

        if (bundle != null) {
            if (this.bundle.containsKey(schedule_detail_CustInfo.BUNDLE_CUST_CODE)) {
                gstrCustCode = bundle.getString(schedule_detail_CustInfo.BUNDLE_CUST_CODE);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_CUST_CODE=" + gstrCustCode);

            if (this.bundle.containsKey(schedule_detail_CustInfo.BUNDLE_CUST_ID)) {
                gstrCustId = bundle.getString(schedule_detail_CustInfo.BUNDLE_CUST_ID);
            }
            if (bundle.containsKey(schedule_detail_CustInfo.BUNDLE_CUST_TYPE)) {
                gstrCustType = bundle.getString(schedule_detail_CustInfo.BUNDLE_CUST_TYPE);
            }
            if (bundle.containsKey(schedule_detail_CustInfo.BUNDLE_CUST_MEMO)) {
                gstrCustMemo = bundle.getString(schedule_detail_CustInfo.BUNDLE_CUST_MEMO);
            }
            if (bundle.containsKey(schedule_detail_CustInfo.BUNDLE_IS_EQU_QUERY)) {
                isEquQuery = bundle.getBoolean(schedule_detail_CustInfo.BUNDLE_IS_EQU_QUERY, false);
            }
            if (bundle.containsKey(schedule_detail_CustInfo.BUNDLE_IS_CUST_QUERY)) {
                isCustQuery = bundle.getBoolean(schedule_detail_CustInfo.BUNDLE_IS_CUST_QUERY, false);
            }
        }

        // Each row's key is the status code as a string and its subject the localized label; these
        // keys are what handler_JobStatus joins into the status field's tag.
        for (AppUtility.JobStatusType iTemp : AppUtility.JobStatusType.values()) {
            ItemListData item = new ItemListData();
            item.setKey(String.valueOf(iTemp.sCode));
            item.setSubject(getResources().getString(iTemp.iStringId));
            item.setIsSelect(false);
            lstDataListItem_JobStatus.add(item);
        }
        // 初始化 Cache 目錄
        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Cache.name(), "");
        // Empties this helper's folder every time the screen is created.
        imageFileUtility.clearFolder(imageFileUtility.getAppDir());


    }


    /**
     * Called from the worker thread started in onCreate; everything it does is posted to the UI
     * thread because it sets text and starts an animation.
     */
    private void initData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tvQryDate.setText(getString(R.string.schedule_Detail_cust_Query_dttm));
                tvQryStatus.setText(getString(R.string.schedule_Detail_cust_Query_status));
                tvQryCategory.setText(getString(R.string.schedule_jobadd_category));
                tvQryContent.setText(getString(R.string.job_content));
                tvQryAssignUser.setText(getString(R.string.job_assigned_user));
                btnQuery.setText(getString(R.string.schedule_Detail_cust_Query));
                // Collapses the query panel; the animation's end calls toggleClose, which hides
                // llActionQuery.
                toggle(false);
                tvCustId.setText(gstrCustId);
                tvCustType.setText(gstrCustType);
                tvCustMemo.setText(gstrCustMemo);

                // Locks the END-edge drawer closed so it cannot be swiped open on this screen.
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            }
        });
    }

    /**
     * Must run before setListener and initData, which use the fields assigned here; the initial
     * visibility shows only the base panel.
     */
    private void setView() {
        drawer_layout = this.findViewById(R.id.schedule_detail_info_drawer_layout);
        llMainBase = this.findViewById(R.id.schedule_detail_info_base_llMain);
        llMainHistory = this.findViewById(R.id.schedule_detail_info_history_llMain);

        rlWebOfCustInfoRoot = this.findViewById(R.id.web_of_common_body_rlRoot);
        refreshableWebView = this.findViewById(R.id.web_of_common_body_webview);
        pbWebviewProgress = this.findViewById(R.id.web_of_common_body_pbWebviewProgress);
        // Inner WebView of the refreshable wrapper; showCustDetial configures and loads this one.
        webview = refreshableWebView.getWebView();
        clClose = this.findViewById(R.id.web_of_common_body_clClose);
        ibClose = this.findViewById(R.id.web_of_common_body_ibClose);
        lvData = this.findViewById(R.id.schedule_detail_info_history_lvData);
        btnBaseData = findViewById(R.id.schedule_detail_info_btnBaseData);
        btnHistory = findViewById(R.id.schedule_detail_info_btnHistory);


        llActionQuery = this.findViewById(R.id.schedule_detail_info_history_llActionQuery);
        llActionQueryParam = this.findViewById(R.id.schedule_detail_info_history_llActionQueryParam);
        ivShowQryLayout = this.findViewById(R.id.schedule_detail_info_history_ivShowQryLayout);
        ivClose = this.findViewById(R.id.schedule_detail_info_history_ivClose);

        tvCustId = this.findViewById(R.id.schedule_detail_info_base_tvCustId);
        tvCustType = this.findViewById(R.id.schedule_detail_info_base_tvCustType);
        tvCustMemo = this.findViewById(R.id.schedule_detail_info_base_tvCustMemo);
        tvBtnViewDetail = this.findViewById(R.id.schedule_detail_info_base_tvBtnViewDetail);

        tvQryMsg = (TextView) this.findViewById(R.id.schedule_detail_info_history_tvQryMsg);
        tvQryDate = (TextView) this.findViewById(R.id.schedule_detail_info_history_tvQryDate);
        tvQryStatus = (TextView) this.findViewById(R.id.schedule_detail_info_history_tvQryStatus);
        tvQryCategory = (TextView) this.findViewById(R.id.schedule_detail_info_history_tvQryCategory);
        tvQryContent = (TextView) this.findViewById(R.id.schedule_detail_info_history_tvQryContent);
        tvQryAssignUser = (TextView) this.findViewById(R.id.schedule_detail_info_history_tvQryAssignUser);

        edtDateStart = (EditText) this.findViewById(R.id.schedule_detail_info_history_edtDateStart);
        edtDateEnd = (EditText) this.findViewById(R.id.schedule_detail_info_history_edtDateEnd);
        edtQuery_status = (EditText) this.findViewById(R.id.schedule_detail_info_history_edtQuery_status);
        edtQuery_category = (EditText) this.findViewById(R.id.schedule_detail_info_history_edtQuery_category);
        edtQuery_jobContent = (EditText) this.findViewById(R.id.schedule_detail_info_history_edtQuery_jobContent);
        edtQuery_jobAssignedUser = (EditText) this.findViewById(R.id.schedule_detail_info_history_edtQuery_jobAssignedUser);
        btnQuery = this.findViewById(R.id.schedule_detail_info_history_btnQuery);
        // INVISIBLE, unlike GONE, keeps the query views in layout, so
        // llActionQueryParam.getHeight() gives toggle a real slide distance.
        llMainBase.setVisibility(View.VISIBLE);
        llMainHistory.setVisibility(View.GONE);
        llActionQuery.setVisibility(View.INVISIBLE);
        llActionQueryParam.setVisibility(View.INVISIBLE);

        // 返回webView Refresh事件。
        refreshableWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "refreshableWebView.onRefresh");
                // Pull-to-refresh reposts the whole signed request rather than reloading, so a
                // current token and a new signature are sent.
                showCustDetial(gstrCustCode);
            }
        });
    }

    /**
     * Builds a fresh adapter over alTrack_data each call, passing the job_show_priority permission
     * and the cust and equ query flags read from the extras.
     */
    public void showJobsListByCust() {
        boolean userPermissionEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority);
        aList_data = new schedule_detail_CustInfo_Adapter(schedule_detail_CustInfo.this, alTrack_data, userPermissionEnable);
        aList_data.setCustEnable(isCustQuery);

        aList_data.setEquEnable(isEquQuery);
        lvData.setAdapter(aList_data);

    }

    /**
     * Adds clear-icon behaviour to a field: the right compound drawable (index 2) acts as a
     * button, and a text watcher shows it only while the field has text.
     */
    private void setClearButton(final EditText mEditView) {
        mEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                EditText et = (EditText) view;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (et.getCompoundDrawables()[2] != null) {
                        // Only taps whose x lies inside the right padding strip count; e.g. width
                        // 600 and total right padding 80 accept x between 520 and 600.
                        if (event.getX() > et.getWidth() - et.getTotalPaddingRight() && event.getX() < et.getWidth()) {
                            isClear = true;
                            et.setText("");
                            // For the status and category pickers the selected keys live in
                            // tag_Multi, so clearing the text also clears the tag; otherwise an
                            // empty field would still send its old keys with btnQuery.
                            switch (view.getId()) {
                                case R.id.schedule_detail_info_history_edtQuery_status:
                                    et.setTag(R.id.tag_Multi, "");
                                    break;

                                case R.id.schedule_detail_info_history_edtQuery_category:
                                    et.setTag(R.id.tag_Multi, "");
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }
                // Returning false lets the normal click handling run after this touch, which is
                // why isClear is needed to skip the picker.
                return false;
            }
        });
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Disabled fields are left alone; an existing right drawable is reused, and once
                // it has been removed bi5_blue is loaded again as the icon.
                if (mEditView.isEnabled()) {
                    Drawable x = mEditView.getCompoundDrawables()[2];
                    if (x == null) {
                        x = getResources().getDrawable(R.drawable.bi5_blue);
                    }
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its intrinsic size first.
                    x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
                    //如果有輸入內容，則顯示清空圖示
                    if (s.length() > 0) {
                        mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0], mEditView.getCompoundDrawables()[1], x,
                                mEditView.getCompoundDrawables()[3]);
                    } else {
                        mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0], mEditView.getCompoundDrawables()[1], null,
                                mEditView.getCompoundDrawables()[3]);
                    }
                }
            }
        });
    }

    /**
     * All clickable views share objectClickListener; the six query fields also get the clear icon.
     */
    private void setListener() {
        btnBaseData.setOnClickListener(objectClickListener);
        btnHistory.setOnClickListener(objectClickListener);
        ivShowQryLayout.setOnClickListener(objectClickListener);
        ivClose.setOnClickListener(objectClickListener);
        edtDateStart.setOnClickListener(objectClickListener);
        edtDateEnd.setOnClickListener(objectClickListener);
        edtQuery_status.setOnClickListener(objectClickListener);
        edtQuery_category.setOnClickListener(objectClickListener);
        btnQuery.setOnClickListener(objectClickListener);
        llActionQuery.setOnClickListener(objectClickListener);
        tvBtnViewDetail.setOnClickListener(objectClickListener);
        ibClose.setOnClickListener(objectClickListener);
        setClearButton(edtDateStart);
        setClearButton(edtDateEnd);
        setClearButton(edtQuery_status);
        setClearButton(edtQuery_category);
        setClearButton(edtQuery_jobContent);
        setClearButton(edtQuery_jobAssignedUser);
    }

    /**
     * Dispatches on view id in two passes: the web close button is handled before the debounce, so
     * it acts on every tap, and the remaining ids act only when isClickOverCheckTime accepts the
     * click.
     */
    final private View.OnClickListener objectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.web_of_common_body_ibClose:
                    TraceUtility.traceShowToast(getNowContext(), "clClose is clicked!");
                    rlWebOfCustInfoRoot.setVisibility(View.GONE);
                    clClose.setVisibility(View.GONE);
                    toggleClose();
                    btnBaseData.setEnabled(false);
                    btnHistory.setEnabled(true);
                    llMainBase.setVisibility(View.VISIBLE);
                    break;

            }

            // When the debounce rejects a click the method returns before its last line, so
            // isClear keeps its value until an accepted click.
            long iCurrentDateTime = new Date().getTime();
            if (!isClickOverCheckTime(iCurrentDateTime, view.getId())) {
                return;
            }
            switch (view.getId()) {

                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;

                // Swaps the base panel for the web page and loads it; the web close button
                // reverses this.
                case R.id.schedule_detail_info_base_tvBtnViewDetail:
                    TraceUtility.traceShowToast(getNowContext(), "tvBtnViewDetail is clicked!");
                    llMainBase.setVisibility(View.GONE);
                    rlWebOfCustInfoRoot.setVisibility(View.VISIBLE);
                    clClose.setVisibility(View.VISIBLE);
                    showCustDetial(gstrCustCode);
                    break;
                // toggleClose hides the query panel at once without animation, then the tabs
                // switch and the web page is hidden.
                case R.id.schedule_detail_info_btnBaseData:
                    toggleClose();
                    btnBaseData.setEnabled(false);
                    btnHistory.setEnabled(true);
                    llMainBase.setVisibility(View.VISIBLE);
                    llMainHistory.setVisibility(View.GONE);
                    rlWebOfCustInfoRoot.setVisibility(View.GONE);
                    break;
                // While isFirst is true, each tap on this tab starts a new filter holding only the
                // cust code and queries it; after one success, later taps just switch panels and
                // keep the last results.
                case R.id.schedule_detail_info_btnHistory:
                    btnBaseData.setEnabled(true);
                    btnHistory.setEnabled(false);
                    llMainBase.setVisibility(View.GONE);
                    llMainHistory.setVisibility(View.VISIBLE);
                    rlWebOfCustInfoRoot.setVisibility(View.GONE);
                    if (isFirst) {
                        tvQryMsg.setText("");
                        itemQryJobsListByCust = new ItemQryJobsListByCust();
                        itemQryJobsListByCust.setQry_cust_code(gstrCustCode);
                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgQueryWaiting, false, null);
                        qryCustHistory(itemQryJobsListByCust);
                    }
                    break;
                case R.id.schedule_detail_info_history_ivShowQryLayout:
                    hideSoftInputWindow();
                    toggle(true);
                    break;
                case R.id.schedule_detail_info_history_ivClose:
                    toggle(false);
                    break;

                case R.id.schedule_detail_info_history_edtDateEnd:
                case R.id.schedule_detail_info_history_edtDateStart:
                    if (!isClear) {
                        showDatePickerDialog(view);
                    }
                    break;
                case R.id.schedule_detail_info_history_edtQuery_status:
                    if (!isClear) {
                        showJobStatusDialog(view);
                    }
                    break;
                case R.id.schedule_detail_info_history_edtQuery_category:
                    if (!isClear) {
                        getTagsFromServer(view);

                    }
                    break;
                // Status and category send their joined keys from tag_Multi and also store the
                // shown text, which toggle(true) restores into the fields.
                case R.id.schedule_detail_info_history_btnQuery:
                    // 判斷查詢條件
                    String sDateStart = edtDateStart.getText().toString();
                    String sDateEnd = edtDateEnd.getText().toString();
                    String sStatus = (String) edtQuery_status.getTag(R.id.tag_Multi);
                    String sApp_Status = edtQuery_status.getText().toString();
                    String sCatrgory = (String) edtQuery_category.getTag(R.id.tag_Multi);
                    String sApp_Category = edtQuery_category.getText().toString();
                    String sJobContent = edtQuery_jobContent.getText().toString();
                    String sAssignedUser = edtQuery_jobAssignedUser.getText().toString();
                    // 判斷查詢條件輸入
                    String strMsg = "";
                    // Dates are compared only when both are filled; a positive compareDate result
                    // is treated as an invalid range, so only the toast is shown and no query is
                    // sent.
                    if (!sDateStart.equalsIgnoreCase("") && !sDateEnd.equalsIgnoreCase("")) {
                        int iCompar = DateTimeUtility.compareDate(sDateStart, sDateEnd);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iCompar=" + iCompar);
                        if (iCompar > 0) {
                            strMsg = getResources().getString(R.string.schedule_Detail_cust_Query_date_error);
                        }
                    }
                    // Writes every value into the shared filter before querying, so the next
                    // opening of the panel shows the values last searched.
                    if (isEmptyString(strMsg)) {
                        itemQryJobsListByCust.setQry_dttm_start(sDateStart);
                        itemQryJobsListByCust.setQry_dttm_end(sDateEnd);
                        itemQryJobsListByCust.setQry_job_status(sStatus);
                        itemQryJobsListByCust.setApp_job_status(sApp_Status);
                        itemQryJobsListByCust.setQry_job_category(sCatrgory);
                        itemQryJobsListByCust.setApp_job_category(sApp_Category);
                        itemQryJobsListByCust.setQry_job_content(sJobContent);
                        itemQryJobsListByCust.setQry_assigned_user(sAssignedUser);
                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgQueryWaiting, false, null);
                        qryCustHistory(itemQryJobsListByCust);
                    } else {
                        showToast(strMsg, Gravity.BOTTOM);
                    }
                    break;
            }
            isClear = false;
        }
    };

    /**
     * Receives replies from appAsyncTask and from reLoginBack; each branch reads the Bundle keys
     * those tasks set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
            final Bundle bundle = msg.getData();
            switch (what) {
                // Progress start: the task name in AsyncTask is mapped to a code, with a missing
                // or unknown name becoming tc_None, and only an attachment download opens
                // rateDialog, labelled with the file name plus the task's loading text and
                // starting at the sent rate.
                case 10101: {
                    if (bundle.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    String fileName = gstrDownLoad_FileName;
                    int intRate = 0;
                    if (bundle.containsKey("AsyncDialogRate")) {
                        intRate = bundle.getInt("AsyncDialogRate");
                    }
                    if (appAsyncTaskCode == null) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null) {
                            rateDialog.showProgressDialogForCode("",
                                    appAsyncTaskCode,
                                    fileName + getResources().getString(appAsyncTaskCode.getLoadMsg()), 0, intRate);
                        }
                    }
                    break;
                }
                // Progress update: applied only to attachment downloads and only while rateDialog
                // is tracking a rate.
                case 10103: {
                    if (bundle.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (appAsyncTaskCode == null) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    int intRate = 0;
                    if (bundle.containsKey("AsyncDialogRate")) {
                        intRate = bundle.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null && rateDialog.isRateTracking()) {
                            rateDialog.setRateForTask(appAsyncTaskCode, intRate);
                        }
                    }

                    break;
                }
                // Progress end for an attachment download closes its dialog and clears the file
                // name used in the label.
                case 10102:
                    if (bundle.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (appAsyncTaskCode == null) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null) {
                            rateDialog.closeRateDialogForTask(appAsyncTaskCode);
                            gstrDownLoad_FileName = "";
                        }
                    }
                    break;

                // Login reply. Status "0" stores the login data and attach-file flag and reloads
                // the detail page; any other status builds a message from the server or the
                // default text, with "-2" setting isOtherLogin for startLogin. A non-empty message
                // goes to the login screen, an empty one resumes the request in nowActionStatus.
                case 10002: {
                    boolean blnSuccess = bundle.getBoolean("AsyncStatus");
                    bundle.getBoolean("AsyncNoNetwork");
                    String strMsg = bundle.getString("AsyncErrMsg");
                    String AsyncData = bundle.getString("AsyncData");
                    boolean isOtherLogin = false;
                    if (blnSuccess) {
                        final InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(AsyncData);
                        if ((infoLoginApp != null)) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                // 儲存App是否可以操作附加檔案功能及參數
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                                showCustDetial(gstrCustCode);
                            } else {
                                isOtherLogin = infoLoginApp.getStatus().equalsIgnoreCase("-2");
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }

                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                            if (strMsg.equalsIgnoreCase("")) {
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + isOtherLogin);
                        // After status "0" strMsg still holds AsyncErrMsg, so with no message both
                        // the page reload above and the resend of the pending request happen.
                        if (!isEmptyString(strMsg)) {
                            // 取出 App Login 錯誤訊息後轉至登入頁
                            startLogin(schedule_detail_CustInfo.this, strMsg, isOtherLogin, AsyncData);
                        } else {
                            setIsRunReLogin(false);
                            switch (nowActionStatus) {
                                case qryJobsListByCust:
                                    qryCustHistory(itemQryJobsListByCust);
                                    break;
                                case getTagsList:
                                    getTagsListFromServer();
                                    break;
                                case none:
                                    break;
                            }
                        }
                    } else {
                        // Transport failure: clears the re-login flag, hides loading and shows the
                        // message or the default login error.
                        setIsRunReLogin(false);
                        closeLoading();
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                }
                // History query reply. nowActionStatus is reset first and only status "-2" sets it
                // again, so the error or list display below is skipped while a re-login runs,
                // after which the 10002 branch resends the same filter.
                case 10062: {
                    boolean blnSuccess = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    String strMsg = bundle.getString("AsyncErrMsg");
                    String AsyncData = bundle.getString("AsyncData");
                    nowActionStatus = NowActionStatus.none;
                    if (blnSuccess) {
                        try {
                            InfoQryJobsListByCust infoQryJobsListByCust = InfoQryJobsListByCust.convStringToItem(AsyncData);
                            if (infoQryJobsListByCust != null) {
                                if (infoQryJobsListByCust.getStatus().equalsIgnoreCase("0")) {
                                    // Detaches the list before its backing data changes;
                                    // showJobsListByCust attaches a new adapter once the result is
                                    // shown.
                                    lvData.setAdapter(null);
                                    tvQryMsg.setText(infoQryJobsListByCust.getQry_msg());
                                    // Refilled in place because the adapter holds this same list
                                    // object; a null job list leaves it empty.
                                    synchronized (alTrack_data) {
                                        lstJobs_info = infoQryJobsListByCust.getJobs_info();
                                        alTrack_data.clear();
                                        if (lstJobs_info != null) {
                                            alTrack_data.addAll(lstJobs_info);
                                        }
                                    }


                                } else if (infoQryJobsListByCust.getStatus().equalsIgnoreCase("-2")) {
                                    nowActionStatus = NowActionStatus.qryJobsListByCust;
                                    reLoginBack(schedule_detail_CustInfo.this, handler);
                                } else {
                                    // 取得查訊訊息
                                    String strCustMsg = infoQryJobsListByCust.getMsg();
                                    if (strCustMsg.equalsIgnoreCase("")) {
                                        strCustMsg = getResources().getString(R.string.err_QryJobsListByCust_default);
                                    }
                                    strMsg = strCustMsg;
                                }

                            } else {
                                strMsg = getResources().getString(R.string.err_QryJobsListByCust_default);
                            }

                        } catch (JSONException e) {
                            strMsg = getResources().getString(R.string.err_QryJobsListByCust_default);
                        }

                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_QryJobsListByCust_default);
                        }
                    }
                    // An empty strMsg here means success: isFirst turns false and the list is
                    // shown; any message shows an error dialog and closes loading instead.
                    if (nowActionStatus == NowActionStatus.none) {

                        if (!strMsg.equalsIgnoreCase("")) {
                            // 如果首次進入畫面，則顯示無網路錯誤訊息
                            if (isFirst && isNoNetwork) {
                                // The no-network text is written only before the first success, so
                                // a later offline failure keeps the last query message.
                                tvQryMsg.setText(R.string.schedule_Detail_cust_msg_query_nonetwork);
                            }
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            isFirst = false;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "顯示任務狀態選項清單");
                            // The worker thread only posts to the UI thread, where the list is
                            // shown, the query panel collapsed and loading closed.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showJobsListByCust();
                                            // 收合查詢工具列
                                            toggle(false);
                                            closeLoading();
                                        }
                                    });
                                }

                            };
                            thread.start();
                        }
                    }
                    break;
                }

                // Tags reply, parsed on a worker thread with views touched only through
                // runOnUiThread. Status "0" caches the list, "-2" records getTagsList and requests
                // a re-login, and any other status or a failed call yields a message.
                case 10306: {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(schedule_detail_CustInfo.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                                }
                            });
                            nowActionStatus = NowActionStatus.none;
                            isReLogin = false;
                            boolean blnSuccess = bundle.getBoolean("AsyncStatus");
                            bundle.getBoolean("AsyncNoNetwork");
                            String strMsg = bundle.getString("AsyncErrMsg");
                            String AsyncData = bundle.getString("AsyncData");

                            if (blnSuccess) {
                                infoGetTagsList = null;
                                infoGetTagsList = InfoGetTagsList.convStringToItem(AsyncData);
                                if (infoGetTagsList != null) {
                                    if (infoGetTagsList.getStatus().equalsIgnoreCase("0")) {
                                        // Cached so later category taps skip the server through
                                        // getTagsFromServer.
                                        lstItemTagsListFromServer = infoGetTagsList.getData();

                                    } else if (infoGetTagsList.getStatus().equalsIgnoreCase("-2")) {
                                        nowActionStatus = NowActionStatus.getTagsList;
                                        isReLogin = true;
                                    } else {
                                        // 取得查訊訊息
                                        String strGetTagsList = infoGetTagsList.getMsg();

                                        if (strGetTagsList.equalsIgnoreCase("")) {
                                            strMsg = getResources().getString(R.string.err_GetTagsList_default);
                                        } else {
                                            strMsg = strGetTagsList;
                                        }
                                    }
                                } else {
                                    strMsg = getResources().getString(R.string.err_GetTagsList_default);
                                }
                            } else {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
                                if (strMsg.equalsIgnoreCase("")) {
                                    strMsg = getResources().getString(R.string.err_GetTagsList_default);
                                }
                            }

                            // Copied into a final local so the posted runnable can read it.
                            final String errorMsg = strMsg;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeLoading();
                                    // Re-login comes first; otherwise a message shows an error
                                    // dialog and no message opens the category picker for
                                    // edtQuery_category.
                                    if (isReLogin) {
                                        reLoginBack(schedule_detail_CustInfo.this, handler);
                                        isReLogin = false;
                                    } else {
                                        if (!errorMsg.equalsIgnoreCase("")) {
                                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errorMsg, false, AlertDialogHelper.MessageType.alert);
                                        } else {
                                            showTagsDialog(edtQuery_category);
                                        }
                                    }
                                }
                            });
                        }
                    };
                    thread.start();
                    break;
                }

                //檔案下載回呼
                case 14502: {
                    // Attachment download reply. On failure an empty message is replaced by the
                    // download task's error text; any message shows an error dialog, and no
                    // message opens the open or save choice for gItemAppFile.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetAttachFile_BACK");
                    boolean blnSuccess = bundle.getBoolean("AsyncStatus");
                    bundle.getBoolean("AsyncNoNetwork");
                    String strAsyncErrMsg = bundle.getString("AsyncErrMsg");
                    bundle.getString("AsyncFileID");
                    if (blnSuccess) {
                        String strMsg = strAsyncErrMsg;
                        if (isEmptyString(strAsyncErrMsg)) {
                            strAsyncErrMsg = strMsg;
                        } else {
                            strAsyncErrMsg = strMsg;
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strAsyncErrMsg);
                        if (isEmptyString(strAsyncErrMsg)) {
                            strAsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }
                    if (!isEmptyString(strAsyncErrMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strAsyncErrMsg, false, AlertDialogHelper.MessageType.alert);
                    } else {
                        showAttachAction(mContext, gItemAppFile);
                    }
                    break;
                }
            }

        }
    };

    /**
     * Opens a date picker seeded from the field's current text unless a dialog is already showing
     * in alertdig; the picker reports to handler_DateTime with the field's id so the result
     * returns to the right field.
     */
    public void showDatePickerDialog(final View v) {
        String sData = ((EditText) v).getText().toString();
        DateTimeDialogHelper.DTDShowType showType = DateTimeDialogHelper.DTDShowType.eDate;
        InfoDateTime infoDateTime = new InfoDateTime();
        infoDateTime = InfoDateTime.getInfoDateTime(sData);
        // Errors while building the picker become a toast holding the exception message and the
        // parsed date.
        if (alertdig == null || !alertdig.isShowing()) {
            try {
                alertdig = new DateTimeDialogHelper().createDateTimeDialog(this,
                        infoDateTime, showType, handler_DateTime, v.getId());
                alertdig.show();
            } catch (IllegalArgumentException ex) {
                String sMsg = "IllegalArgumentException：" + ex.getMessage() + " / " + infoDateTime.toString();
                if (sMsg.equalsIgnoreCase("")) {
                    return;
                }
                showToast(sMsg, Gravity.BOTTOM);
            } catch (Exception ex) {
                String sMsg = "Exception：" + ex.getMessage() + " / " + infoDateTime.toString();
                if (sMsg.equalsIgnoreCase("")) {
                    return;
                }
                showToast(sMsg, Gravity.BOTTOM);
            }
        }
    }

    /**
     * 3001 writes the picked date into the field whose id came back in BUNDLE_OBJECT; both 3001
     * and 3002 dismiss and null alertdig so the next picker can open.
     */
    private Handler handler_DateTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            int what = msg.what;
            switch (what) {
                case 3001:
                    int iObject = bundle.getInt("BUNDLE_OBJECT");
                    String data = bundle.getString("data");
                    switch (iObject) {
                        case R.id.schedule_detail_info_history_edtDateStart:
                            edtDateStart.setText(data);
                            break;
                        case R.id.schedule_detail_info_history_edtDateEnd:
                            edtDateEnd.setText(data);
                            break;

                    }
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                case 3002:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
            }
        }
    };

    /**
     * Preselects rows from the keys stored in the field's tag, then shows a list dialog reporting
     * to handler_JobStatus; returns at once while another dialog is open.
     */
    public void showJobStatusDialog(final View view) {
        if (alertdig != null && alertdig.isShowing()) {
            return;
        }
        List<ItemListData> alList = lstDataListItem_JobStatus;
        if (alList != null) {
            String strTag = (String) view.getTag(R.id.tag_Multi);
            if (strTag == null) {
                strTag = "";
            }
            // The test is a plain substring check on the joined tag, unlike showTagsDialog, which
            // wraps keys in strDOT before matching.
            for (int i = 0; i < alList.size(); i++) {
                if (strTag.contains(alList.get(i).getKey())) {
                    alList.get(i).setIsSelect(true);
                } else {
                    alList.get(i).setIsSelect(false);
                }
            }
            String title = getResources().getString(R.string.schedule_Detail_cust_Query_status_title);
            DialogFactory df = new DialogFactory();
            alertdig = df.createListDialogGravity(this, title, alList, handler_JobStatus, false, false, Gravity.LEFT);
            alertdig.show();
        }
    }

    /**
     * 2002 carries the dialog rows as text; the selected keys and labels are each joined with
     * strDOT into the tag and the visible text, e.g. keys A and C selected give the tag
     * A+strDOT+C. A null parse clears both.
     */
    private Handler handler_JobStatus = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            int what = msg.what;
            switch (what) {
                case 2002:
                    List<ItemListData> lstListData = ItemListData.convStringToList(bundle.getString("data"));
                    // 顯示所選的明細
                    if (lstListData != null) {
                        String strItem = "";
                        String strKey = "";
                        for (int i = 0; i < lstListData.size(); i++) {
                            if (lstListData.get(i).getIsSelect()) {
                                strKey = strKey + (strKey.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + lstListData.get(i).getKey();
                                strItem = strItem + (strItem.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + lstListData.get(i).getSubject();
                            }
                        }
                        edtQuery_status.setTag(R.id.tag_Multi, strKey);
                        edtQuery_status.setText(strItem);
                    } else {
                        edtQuery_status.setTag(R.id.tag_Multi, "");
                        edtQuery_status.setText("");
                    }
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
            }
        }
    };

    /**
     * Single slot for the open picker or list dialog; openers check isShowing before creating
     * another, and handlers dismiss it when a choice arrives.
     */
    private Dialog alertdig;

    /**
     * Rebuilds the dialog rows from the cached server tags, value as key and text as subject, so
     * every row starts unselected until showTagsDialog marks it.
     */
    private void setTagsList() {
        lstItemListData_Tags.clear();
        if (lstItemTagsListFromServer != null && lstItemTagsListFromServer.size() > 0) {
            for (int i = 0; i < lstItemTagsListFromServer.size(); i++) {
                lstItemTagsListFromServer.get(i).getValue();
                ItemListData item = new ItemListData();
                item.setKey(lstItemTagsListFromServer.get(i).getValue());
                item.setSubject(lstItemTagsListFromServer.get(i).getText());
                lstItemListData_Tags.add(item);
            }
        }
    }


    /**
     * Uses appAsyncTask_img, which loadPunchImage creates before calling this; progress and
     * completion come to handler_img.
     */
    private void getImage(final String strUrlImage, final String strFilePathName) {
        // 讀取資料
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getImageTask = appAsyncTask_img.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(strUrlImage, strFilePathName, "");
            }
        });
    }

    /**
     * Marks the pending action before executing so a status -2 reply can resend this same filter
     * object after re-login; posted to the UI thread where the task is created and started.
     */
    private void qryCustHistory(final ItemQryJobsListByCust aItemQryJobsListByCust) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nowActionStatus = NowActionStatus.qryJobsListByCust; // 註記上次動作
                qryJobsListByCustTask = appAsyncTask.createQryJobsListByCustTask(AppAsyncTask.emProcessDialogType.global);
                qryJobsListByCustTask.execute(aItemQryJobsListByCust);
            }
        });
    }

    /**
     * The reply arrives on handler as the 10306 branch, which opens the category dialog.
     */
    private void getTagsListFromServer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getTagsListTask = appAsyncTask.createGetTagsListTask(true);
                getTagsListTask.execute();
            }
        });
    }

    /**
     * Shows the category dialog with rows preselected from the field's tag, or a toast when no
     * tags exist.
     */
    private void showTagsDialog(final View view) {
        setTagsList();

        if (lstItemListData_Tags.size() > 0) {
            if (alertdig != null && alertdig.isShowing()) {
                return;
            }
            String strTag = (String) view.getTag(R.id.tag_Multi);
            // Wrapping both sides in strDOT matches whole keys only: with tag 7+strDOT+12 the
            // filter string is strDOT+7+strDOT+12+strDOT, so key 12 matches but key 1 does not.
            String strFilterTagString = AppConfig.strDOT + strTag + AppConfig.strDOT;
            strFilterTagString = (strFilterTagString == null) ? "" : strFilterTagString;
            for (int i = 0; i < lstItemListData_Tags.size(); i++) {
                if (strFilterTagString.contains(AppConfig.strDOT + lstItemListData_Tags.get(i).getKey() + AppConfig.strDOT)) {
                    lstItemListData_Tags.get(i).setIsSelect(true);
                } else {
                    lstItemListData_Tags.get(i).setIsSelect(false);
                }
            }

            String title = getResources().getString(R.string.schedule_jobadd_category_title);
            DialogFactory df = new DialogFactory();
            alertdig = df.createListDialogAligned(this, title, lstItemListData_Tags,
                    handler_Tags, true, false);
            alertdig.show();
        } else {
            showToast(getResources().getString(R.string.schedule_detail_msg_category_nodata), Gravity.BOTTOM);
        }

    }

    /**
     * Turns the dialog result into the category field's value: selected keys joined with strDOT go
     * to tag_Multi and their labels to the text; a null result clears both.
     */
    private void showJobTags(List<ItemListData> lstListData) {
        // 判斷查詢條件
        if (lstListData != null) {
            List<ItemTagsList> lstItemTagsList = new ArrayList<>();
            String strTag = "";
            String strData = "";
            for (int i = 0; i < lstListData.size(); i++) {
                if (lstListData.get(i).getIsSelect()) {
                    ItemTagsList aItemTagsList = new ItemTagsList();
                    strTag = strTag + (strTag.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + lstListData.get(i).getKey();
                    strData = strData + (strData.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + lstListData.get(i).getSubject();
                    aItemTagsList.setValue(lstListData.get(i).getKey());
                    aItemTagsList.setText(lstListData.get(i).getSubject());

                    lstItemTagsList.add(aItemTagsList);
                }
            }

            edtQuery_category.setTag(R.id.tag_Multi, strTag);
            edtQuery_category.setText(strData);
        } else {
            edtQuery_category.setTag(R.id.tag_Multi, "");
            edtQuery_category.setText("");
        }
    }

    /**
     * 2002 dismisses first and then applies the rows through showJobTags; 2004 only dismisses.
     */
    private Handler handler_Tags = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            int what = msg.what;
            switch (what) {
                case 2002:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    List<ItemListData> lstListData = ItemListData.convStringToList(bundle.getString("data"));
                    showJobTags(lstListData);
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
            }
        }
    };


    /**
     * Type comes from the extension after the last dot, lowercased with the dot kept, e.g.
     * "Plan.PDF" gives ".pdf"; a name with no dot, or whose only dot is its first character, stays
     * FT_application.
     */
    private AppUtility.emFileType getFileType(String aFileName) {
        AppUtility.emFileType fileType = AppUtility.emFileType.FT_application;
        if (!isEmptyString(aFileName)) {
            int iPos = aFileName.lastIndexOf(".");
            if (iPos > 0) {
                return AppUtility.emFileType.getFileTypeByCode(aFileName.substring(iPos).toLowerCase());
            }
        }

        return fileType;
    }

    /**
     * Uses the cached tags when any exist; otherwise the dialog opens later from the tags reply.
     */
    private void getTagsFromServer(View view) {
        if (lstItemTagsListFromServer.size() > 0) {
            showTagsDialog(view);
        } else {
            getTagsListFromServer();
        }
    }

    /**
     * Downloads into the cache path built from the file id and name, the same pair openFile's
     * cache check uses; the name is kept for the progress label.
     */
    private void callDownloadAttach(final ItemAppFile aItemAppFile) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String sUrl = aItemAppFile.getAtt_url();
        String sFileID = aItemAppFile.getFile_id();
        String strSaveFilePath = ImageFileUtility.getFilePathInCache(mContext, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
        gstrDownLoad_FileName = aItemAppFile.getFile_name();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach.aItemAppFile.getFile_id()=" + aItemAppFile.getFile_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach.aItemAppFile.getFile_name()=" + aItemAppFile.getFile_name());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach.gstrDownLoad_FileName=" + gstrDownLoad_FileName);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach.strSaveFilePath=" + strSaveFilePath);


        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(sUrl, sFileID, strSaveFilePath);

    }

    /**
     * 2001 carries the chosen action: key "0" opens the file and "1" saves it. The work runs on a
     * new thread after the previous one is stopped, and any error text ends in an error dialog.
     */
    private Handler handler_AttachFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle bundle = msg.getData();
            int what = msg.what;
            switch (what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    stopThread(mThread_AttachFile);
                    mThread_AttachFile = new Thread() {
                        @Override
                        public void run() {
                            String strErrorMsg = "";
                            ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
                            itemListData.getShowData();
                            if (itemListData.getKey().equalsIgnoreCase("0")) {

                                if (gItemAppFile != null) {
                                    // FT_application means no type is known from the name, so the
                                    // user picks a media type; other types open directly with
                                    // their MIME type.
                                    AppUtility.emFileType type = getFileType(gItemAppFile.getFile_name().toLowerCase());
                                    if (type == AppUtility.emFileType.FT_application) {
                                        showMediaTypeSelect(mContext, gItemAppFile);
                                    } else {
                                        strErrorMsg = openAttachFile(mContext, gItemAppFile, type.getType());
                                    }
                                }
                            } else if (itemListData.getKey().equalsIgnoreCase("1")) {
                                strErrorMsg = callSaveFileToSDCardDownload(gItemAppFile);
                            }

                            if (!isEmptyString(strErrorMsg)) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrorMsg, false, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    mThread_AttachFile.start();
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Offers open (key "0") and save (key "1") for the attachment, each row carrying the file id;
     * the choice goes to handler_AttachFile.
     */
    private void showAttachAction(Context aContext, ItemAppFile aItemAppFile) {
        gsAttachFileID = "";
        String title = getResources().getString(R.string.schedule_jobadd_attached);
        List<ItemListData> alList = null;
        // Rows come from a JSON array literal with the localized labels and the file id inserted.
        alList = ItemListData.convStringToList("[{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + aItemAppFile.getFile_id() + "'},{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + aItemAppFile.getFile_id() + "'}]");
        if (alertdig != null && alertdig.isShowing()) {
            return;
        }
        DialogFactory df = new DialogFactory();
        alertdig = df.createListDialogGravity(aContext, title, alList, handler_AttachFile, false, true, Gravity.CENTER);
        alertdig.show();
    }

    // 選擇要打開附加檔案的方式
    private Handler handler_MediaType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            int what = msg.what;
            switch (what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    // The chosen row's key picks a media type whose type code becomes the MIME
                    // type for openAttachFile; any error shows in a dialog.
                    ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
                    itemListData.getShowData();
                    AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());
                    String strErrorMsg = openAttachFile(mContext, gItemAppFile, mediaType.getTypeCode());
                    if (!isEmptyString(strErrorMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrorMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Media-type rows are built once and reused, each keeping as showData the file id given on
     * that first call. The dialog is posted to the UI thread because this runs from
     * mThread_AttachFile.
     */
    private void showMediaTypeSelect(final Context aContext, ItemAppFile aItemAppFile) {
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType iTemp : AppUtility.emMediaType.values()) {
                ItemListData item = new ItemListData();
                item.setKey(iTemp.getCode());
                item.setSubject(getResources().getString(iTemp.getTypeName()));
                item.setShowData(aItemAppFile.getFile_id());
                lstDataListItem_MediaType.add(item);
            }
        }
        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "";

                if (alertdig != null && alertdig.isShowing()) {
                    return;
                }
                DialogFactory df = new DialogFactory();
                alertdig = df.createListDialogGravity(aContext, title, lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });

    }

    /**
     * Handles a file link from the page: element 2 of the action array is JSON holding file_id and
     * file_name. A cached file goes straight to the open or save choice; otherwise it is
     * downloaded, or a toast is shown when no URL could be built.
     */
    private void openFile(String[] strActionTypeForMultiData) {
        Context context = this;
        String strMsg = "";
        // 判斷檔案是否存在無則從伺服器取得，有則直接顯示操作選項(存在在Cache目錄)
        getResources().getString(R.string.atd_punch_action);
        String strData = "";
        String sFileID = "";
        String sFileName = "";
        String sUrl = "";
        // Cleared first so a link with missing fields leaves no earlier attachment selected.
        gItemAppFile = null;
        strData = strActionTypeForMultiData[2];
        if (!isEmptyString(strData)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(strData);
                sFileID = jsonObject.getString("file_id");
                sFileName = jsonObject.getString("file_name");
            } catch (JSONException e) {
                TraceUtility.traceStackTrace(e);
            }
            // A JSON error is only traced; the empty id or name then ends the method with no
            // message.
            if (isEmptyString(sFileID) || isEmptyString(sFileName)) {
                return;
            } else {
                gItemAppFile = new ItemAppFile();
                gItemAppFile.setFile_id(sFileID);
                gItemAppFile.setFile_name(sFileName);
                sUrl = AppUtility.dataprocess.getFileUrl(sFileID);
                gItemAppFile.setAtt_url(sUrl);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "openFile.sUrl=" + sUrl);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "openFile.sFileID=" + sFileID);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "openFile.sFileName=" + sFileName);

                if (ImageFileUtility.checkFileInCache(context, sFileID, sFileName)) {

                    showAttachAction(mContext, gItemAppFile);
                } else {
                    if (isEmptyString(gItemAppFile.getAtt_url())) {
                        strMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                    } else {
                        callDownloadAttach(gItemAppFile);
                    }
                }
                if (!isEmptyString(strMsg)) {
                    showToast(strMsg);
                }
            }
        }
    }

    /**
     * Saves the cached copy to device storage with progress reported to handler_SaveFile. Status
     * "-1" returns its message for the caller to show; "0" shows an info dialog here; a null
     * result or any other status returns an empty string.
     */
    private String callSaveFileToSDCardDownload(ItemAppFile aItemAppFile) {
        String strErrorMsg = "";
        String sPathFileName = ImageFileUtility.getFilePathInCache(mContext, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
        ItemAppStatus itemAppStatus = saveFileToSDCardDownload(mContext, sPathFileName, aItemAppFile.getFile_name(), handler_SaveFile);
        if (itemAppStatus != null) {
            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                strErrorMsg = itemAppStatus.getMsg();
            } else if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                String strTitle = getResources().getString(R.string.msg_AttachFileAction_Save);
                String strMsg = itemAppStatus.getMsg();
                alertDialogHelper.showMessageDialog(strTitle, strMsg, false, AlertDialogHelper.MessageType.info);
            }
        }
        return strErrorMsg;
    }

    /**
     * Opens the cached file with ACTION_VIEW and returns an error message, or an empty string when
     * an app was started.
     */
    private String openAttachFile(Context context, ItemAppFile aItemAppFile, String aMimeType) {
        String strMsg = "";
        try {
            String strAttachFileName = ImageFileUtility.getFilePathInCache(context, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
            String strNowFleName = strAttachFileName.toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(strAttachFileName);
            if (file.exists()) {
                Uri uri = null;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(mContext, "com.zallalio.servicejdc.app.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                // An empty MIME type is replaced by the one derived from the file's extension.
                String mimeType = aMimeType;
                if (isEmptyString(aMimeType)) {
                    mimeType = getFileType(strNowFleName).getType();
                }
                intent.setDataAndType(uri, mimeType);
                startActivity(intent);
            } else {
                strMsg = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException anfe) {
            // No app for the type gives its own message; any other failure appends the exception
            // text.
            strMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            strMsg = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return strMsg;
    }

    /**
     * Progress for a file save: 70101 opens the dialog unless already showing, 70103 updates it
     * while tracking, 70102 closes it, and 70104 closes it and toasts any error.
     */
    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            int what = msg.what;
            int intRate = 0;
            switch (what) {
                case 70101:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        if (!rateDialog.isDialogShowing()) {
                            rateDialog.showProgressDialog("", sKey_FileSave,
                                    getResources().getString(R.string.src_uti_msgXSLLoadWaiting),
                                    0, intRate);
                        }
                    }
                    break;

                case 70102:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    break;

                case 70103:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRate(sKey_FileSave, intRate);
                    }
                    break;

                case 70104:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = (bundle.containsKey("BUNDLE_File_Error_Msg")) ? bundle.getString("BUNDLE_File_Error_Msg") : "";
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                    break;
            }
        }
    };

    /**
     * 取出網頁圖片
     */
    private void loadPunchImage(String[] strActionTypeForMultiData) {
        // Opens a full-screen image viewer for element 2 of the action array, a file id; arrays
        // with fewer than three elements do nothing.
        if (imageFileUtility == null) {
            imageFileUtility = new ImageFileUtility(mContext, AppConfig.ImgActionType.img_Cache.name(), "");
        }
        if (strActionTypeForMultiData != null && strActionTypeForMultiData.length > 2) {
            gsFileID = strActionTypeForMultiData[2];
            // A new task helper per call, bound to handler_img, which updates the views created
            // below.
            appAsyncTask_img = new AppAsyncTask(mContext, handler_img);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.schedule_note_imageview,
                    (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            wvImage = (WebView) v.findViewById(R.id.schedule_note_imageview_wvImage);
            // 清除緩存
            wvImage.clearCache(true);
            // 是否支持縮放
            wvImage.getSettings().setSupportZoom(true);
            wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 顯示縮放按鈕（wap網頁不支持）
            wvImage.getSettings().setBuiltInZoomControls(true);
            wvImage.getSettings().setAllowFileAccess(true); //可以讀取檔案
            wvImage.getSettings().setLoadWithOverviewMode(true);//自適應螢幕大小
            wvImage.getSettings().setUseWideViewPort(true);
            // The login token goes in the user agent string, as with the detail page web view.
            wvImage.getSettings().setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
            pbImage = (ProgressBar) v.findViewById(R.id.schedule_note_imageview_pbImage);
            pbImage.setVisibility(View.GONE);
            tvOriginal = (TextView) v.findViewById(R.id.schedule_note_imageview_tvOriginal);
            // A cached image is shown at once through an HTML wrapper; otherwise the view is
            // blanked and the download started, and handler_img loads the image when it finishes.
            if (ImageFileUtility.checkFileInCache(mContext, AppConfig.ImgActionType.img_Cache.name(), gsFileID)) {
                gsImageFilePath = ImageFileUtility.getFilePathInCache(mContext, AppConfig.ImgActionType.img_Cache.name(), gsFileID);
                wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
                if (tvOriginal != null) {
                    if (imageFileUtility.isOriginalFile(gsImageFilePath)) {
                        tvOriginal.setVisibility(View.VISIBLE);
                    } else {
                        tvOriginal.setVisibility(View.GONE);
                    }
                }
            } else {
                gsImageFilePath = "";
                wvImage.loadUrl("about:blank");
                String strSaveFilePath = ImageFileUtility.getFilePathInCache(mContext, AppConfig.ImgActionType.img_Cache.name(), gsFileID);
                if (tvOriginal != null) {
                    tvOriginal.setVisibility(View.GONE);
                }
                getImage(AppUtility.dataprocess.getFileUrl(gsFileID), strSaveFilePath);
            }
            ImageButton ibExit = (ImageButton) v.findViewById(R.id.schedule_note_imageview_ibExit);
            ibExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is not cancelable, so this button is how it is closed.
                    dialog.dismiss();
                }
            });
            ImageButton ibDownLoad = (ImageButton) v.findViewById(R.id.schedule_note_imageview_ibDownLoad);
            ibDownLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves whatever gsImageFilePath holds; it is empty while the image is still
                    // downloading.
                    saveImageToSDCard(mContext, gsImageFilePath);
                }
            });
            // 隱藏所有按鈕
            ((ImageView) v.findViewById(R.id.schedule_note_imageview_ivPre)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.schedule_note_imageview_ivNext)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.schedule_note_imageview_ivDelete)).setVisibility(View.GONE);
            ((ImageView) v.findViewById(R.id.schedule_note_imageview_ivHide)).setVisibility(View.GONE);
            ((LinearLayout) v.findViewById(R.id.schedule_note_imageview_llRemark)).setVisibility(View.GONE);

            // Window attributes are copied from the dialog, reapplied after show, and the content
            // is then added through the base-class helper.
            dialog = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault).create();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            getWindowManager().getDefaultDisplay();
            wmlp.copyFrom(dialog.getWindow().getAttributes());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getWindow().setAttributes(wmlp);
            ((AppBaseActivity) mContext).addDialogContentViewWithInsets(dialog, v, wmlp);
        }
    }

    private void showToastActivityLocate(String sMsg) {
        showToast(sMsg, Gravity.CENTER, true);
    }

    /**
     * Image viewer events: 10080 is the download result, and the others move pbImage from its
     * start rate to 100.
     */
    private Handler handler_img = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
            Bundle bundle = msg.getData();
            switch (what) {
                case 10080: {
                    boolean blnSuccess = bundle.getBoolean("AsyncStatus");
                    bundle.getString("AsyncData");
                    bundle.getBoolean("AsyncNoNetwork");
                    String strMsg = bundle.getString("AsyncErrMsg");
                    // On success the cached file is loaded into the viewer; on failure an empty
                    // message becomes the default image error, and any message is toasted.
                    if (blnSuccess) {
                        gsImageFilePath = ImageFileUtility.getFilePathInCache(mContext, AppConfig.ImgActionType.img_Cache.name(), gsFileID);
                        wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
                        if (tvOriginal != null) {
                            if (imageFileUtility.isOriginalFile(gsImageFilePath)) {
                                tvOriginal.setVisibility(View.VISIBLE);
                            } else {
                                tvOriginal.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }
                    if (!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg, 80);
                    }
                    break;
                }
                // Shows the bar at the sent rate; the task name is only traced.
                case 10101: {
                    // 建立進度條進度更新(取出是哪一個作業)
                    String strTaskCode = "";
                    if (bundle.containsKey("AsyncTask")) {
                        strTaskCode = bundle.getString("AsyncTask");
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);
                    }
                    int intRate = bundle.containsKey("AsyncDialogRate") ? bundle.getInt("AsyncDialogRate") : 0;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strTaskCode);
                    if (pbImage != null) {
                        pbImage.setVisibility(View.VISIBLE);
                        pbImage.setProgress(intRate);
                    }
                    break;
                }
                // Fills the bar and then hides it.
                case 10102: {
                    // 取消進度視窗
                    if (bundle.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.intRate=" + "0");
                    if (pbImage != null) {
                        pbImage.setProgress(100);
                        pbImage.setVisibility(View.GONE);
                    }
                    break;
                }
                case 10103: {
                    // 進度條進度更新(取得進度百分比)
                    int intRate = bundle.containsKey("AsyncDialogRate") ? bundle.getInt("AsyncDialogRate") : 0;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if (pbImage != null) {
                        pbImage.setProgress(intRate);
                    }
                    break;
                }
            }
        }
    };

    /**
     * If the base class finds a token timeout, shows loading and starts a re-login whose reply
     * reaches handler's 10002 branch, which reloads the page; returns true so callers skip their
     * own error toast.
     */
    private boolean chkTokenTimeOut(WebView view, int errorCode, boolean showAlert) {
        if (super.isTokenTimeOut(view, errorCode, showAlert)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(mContext, handler);
            return true;
        }
        return false;

    }

    /**
     * Whether the query panel is open or opening; collapseListener reads it when an animation
     * ends.
     */
    boolean isOpen = false;

    /**
     * Slides the query panel in over 400 ms or out over 200 ms by its height, e.g. height 240
     * opens from -240 to 0. Opening disables list items and refills the fields from
     * itemQryJobsListByCust; the cleanup after closing runs in collapseListener.
     */
    public void toggle(boolean blnOpen) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.blnOpen=" + blnOpen);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.isOpen=" + isOpen);
        isOpen = blnOpen;
        if (isOpen) {
            // 展開查詢列時停用清單項目
            this.lvData.setActivated(false);
            if (aList_data != null) {
                aList_data.setItemEnable(false);
            }
        }
        Animation a = null;
        if (isOpen) {
            a = new TranslateAnimation(0, 0, -llActionQueryParam.getHeight(), 0);
            a.setDuration(400);
        } else {
            a = new TranslateAnimation(0, 0, 0, -llActionQueryParam.getHeight());
            a.setDuration(200);
        }
        a.setAnimationListener(collapseListener);
        a.setInterpolator(new AccelerateInterpolator(1.0f));
        llActionQueryParam.startAnimation(a);
        if (isOpen) {
            edtDateStart.setText(itemQryJobsListByCust.getQry_dttm_start());
            edtDateEnd.setText(itemQryJobsListByCust.getQry_dttm_end());
            edtQuery_status.setText(itemQryJobsListByCust.getApp_job_status());
            edtQuery_status.setTag(R.id.tag_Multi, itemQryJobsListByCust.getQry_job_status());
            edtQuery_category.setText(itemQryJobsListByCust.getApp_job_category());
            edtQuery_category.setTag(R.id.tag_Multi, itemQryJobsListByCust.getQry_job_category());
            edtQuery_jobContent.setText(itemQryJobsListByCust.getQry_job_content());
            edtQuery_jobAssignedUser.setText(itemQryJobsListByCust.getQry_assigned_user());
            llActionQuery.setVisibility(View.VISIBLE);
            llActionQueryParam.setVisibility(View.VISIBLE);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggle.end");
    }

    /**
     * Immediate close used at animation end and by the base tab: clears any running animation,
     * hides the bar and re-enables list items.
     */
    public void toggleClose() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "toggleClose");
        isOpen = false;
        llActionQueryParam.clearAnimation();
        llActionQuery.setVisibility(View.GONE);
        if (aList_data != null) {
            aList_data.setItemEnable(true);
        }
    }

    /**
     * At the end of a closing slide calls toggleClose; at the end of an opening slide only clears
     * the animation so the panel stays in place.
     */
    Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAnimationEnd");
            if (!isOpen) {
                toggleClose();
            } else {
                llActionQueryParam.clearAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onAnimationStart");
        }
    };

    /**
     * Loads the detail page by POST with a signed form: token, the cust code up to its first
     * underscore, and culture, plus sig computed over those three. Without a network the URL is
     * cleared and a toast shown instead.
     */
    private void showCustDetial(final String custCode) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showCustDetial");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbWebviewProgress.setVisibility(View.GONE);
                sURL_CustDetail = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(mContext)) + "/APPAPI/Cust/showCustDetail.aspx";
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showCustDetial.custCode=" + custCode);
                List<Pair> lstParams = new ArrayList<>();
                sParams = "";
                try {
                    lstParams.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "custCode = " + custCode);
                    // 客戶代碼只取底線前的部分
                    String[] custCodeParts = custCode.split("_", -1);
                    // e.g. "A100_2" sends "A100"; a code with no underscore is sent whole.
                    lstParams.add(new Pair("cust_code", custCodeParts[0]));
                    lstParams.add(new Pair("culture", LanguageUtility.getCulture(AppUtility.lang_setting)));
                    // 依目前參數產生簽章
                    ParamSigner signer = new ParamSigner();
                    signer.setParams(lstParams);
                    // The signer received the list before sig was added, so sig covers only token,
                    // cust_code and culture.
                    lstParams.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(mContext.getString(R.string.appkey)))));
                    sParams = getUrlParamString(lstParams);
                } catch (NoSuchAlgorithmException e) {
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }
                WebSettings settings = webview.getSettings();
                settings.setSupportZoom(false);
                settings.setBuiltInZoomControls(false);
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                settings.setUseWideViewPort(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setLoadWithOverviewMode(true);
                // The token is also sent in the user agent.
                settings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                webview.clearCache(true);
                webview.requestFocus();
                webview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Below 100, loading is shown if not yet visible and the bar moves only
                        // when higher than intRate; at 100 loading and the bar are closed.
                        if (newProgress < 100) {
                            if (!isShowLoading()) {
                                showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                            }
                            if (intRate < newProgress) {
                                intRate = newProgress;
                                pbWebviewProgress.setProgress(newProgress);
                            }
                            return;
                        }
                        setWebViewCloseLoading(pbWebviewProgress, true);
                    }
                });
                webview.setWebViewClient(new myWebViewClient_common());
                // Clears the previous page before the new post.
                webview.loadUrl("about:blank");
                if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + sParams.length());
                    showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    // The body is encoded with the platform default charset.
                    webview.postUrl(sURL_CustDetail, sParams.getBytes());
                } else {
                    sURL_CustDetail = "";
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    /**
     * Routes page links and reports load errors; each error callback closes loading, checks the
     * token timeout first, and only then blanks the page and toasts.
     */
    private class myWebViewClient_common extends WebViewClient {

        // 應该覆盖這個方法
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // App-action URLs are tried as LoadImage, then LoadFile; an action of neither kind
            // toasts a parameter error. Every app-action path returns true, so the WebView does
            // not navigate to it.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);
            // Only URLs recognised as app actions are intercepted. Links to the server navigate
            // normally; links to other hosts open outside the app.
            if (isServicejdcAction(url)) {
                // JS、Script
                String[] strActionTypeForMultiData = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadImage);
                if (strActionTypeForMultiData != null) {
                    // 取出網頁資料
                    loadPunchImage(strActionTypeForMultiData);
                    return true;
                } else {
                    strActionTypeForMultiData = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadFile);
                    if (strActionTypeForMultiData != null) {
                        openFile(strActionTypeForMultiData);
                        return true;
                    } else {
                        showToast(mContext.getResources().getString(R.string.err_msg_param_error));
                    }
                }
                return true;
            }

            // Any other URL is left to openOtherHostOutside, whose result decides whether the
            // WebView loads it.
            return openOtherHostOutside(url);
        }

        /**
         * The base implementation forwards to the String overload with the request URL, so both
         * paths share the routing above.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
            pbWebviewProgress.setVisibility(View.VISIBLE);
            // Start value for each load; onProgressChanged only raises it.
            intRate = 10;
            pbWebviewProgress.setProgress(intRate);
            // 使用WebViewClient之頁面框架控制時開啟Loading
            showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
            super.onPageFinished(view, url);

            // 依據回傳的網頁內容檢查是否異常
            chkTokenTimeOut(view, -999, true);
            // Closes loading after the token check on the finished page.
            setWebViewCloseLoading(pbWebviewProgress, true);
        }

        /**
         * Http錯誤中斷事件
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older error callback; the description is code, strDOT, text, e.g. code -6 with text
            // X gives -6+strDOT+X, and just -6 when the text is empty.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
            setWebViewCloseLoading(pbWebviewProgress, true);
            String sURL = failingUrl;
            // Only a failure of the detail URL itself blanks the page; other URLs just toast.
            boolean blnIsSameURL = sURL.equalsIgnoreCase(sURL_CustDetail);
            String sDescription = description;
            sDescription = (sDescription != null) ? sDescription : "";
            sDescription = String.valueOf(errorCode) + (sDescription.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + sDescription;
            if (!chkTokenTimeOut(view, errorCode, true)) {
                if (blnIsSameURL) {
                    view.loadUrl("about:blank"); // 讓頁面不輛改向網址，達到真空的效果
                }
                showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sDescription));
            }
        }

        /**
         * Http錯誤中斷事件
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Newer form of the same handling, reading the URL, code and description from the
            // request and error objects.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
            setWebViewCloseLoading(pbWebviewProgress, true);
            String sURL = request.getUrl().toString();
            boolean blnIsSameURL = sURL.equalsIgnoreCase(sURL_CustDetail);
            String sDescription = error.getDescription() != null ? error.getDescription().toString() : "";
            sDescription = String.valueOf(error.getErrorCode()) + (sDescription.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + sDescription;
            if (!chkTokenTimeOut(view, error.getErrorCode(), true)) {
                if (blnIsSameURL) {
                    view.loadUrl("about:blank"); // 讓頁面不輛改向網址，達到真空的效果
                }
                showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sDescription));
            }
        }

        /**
         * Http錯誤中斷事件
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Status and reason phrase, e.g. 404 and "Not Found" give 404+strDOT+Not Found; the
            // HTTP status goes to the token check.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
            super.onReceivedHttpError(view, request, errorResponse);
            setWebViewCloseLoading(pbWebviewProgress, true);
            String sURL = request.getUrl().toString();
            boolean blnIsSameURL = sURL.equalsIgnoreCase(sURL_CustDetail);
            String sDescription = (errorResponse.getReasonPhrase() != null) ? errorResponse.getReasonPhrase() : "";
            sDescription = String.valueOf(errorResponse.getStatusCode()) + (sDescription.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + sDescription;
            if (!chkTokenTimeOut(view, errorResponse.getStatusCode(), true)) {
                if (blnIsSameURL) {
                    view.loadUrl("about:blank"); // 讓頁面不輛改向網址，達到真空的效果
                }
                showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sDescription));
            }
        }

        /**
         * 網頁表單重送事件
         */
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
            // Resends the form on every resubmission, with no prompt.
            resend.sendToTarget();
        }

        /**
         * SSL錯誤中斷事件
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled on any certificate error and a toast shown.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
            setWebViewCloseLoading(pbWebviewProgress, true);
            error.getCertificate();
            showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
            handler.cancel();
        }
    }

}
