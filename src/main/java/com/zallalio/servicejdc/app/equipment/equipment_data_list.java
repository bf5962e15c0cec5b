/*
 * Shows a server-rendered equipment and customer list in a WebView by POSTing signed parameters.
 * It turns action links clicked inside that page into one of two things: a customer-detail lookup
 * when the screen was opened to add a job, or a jump to the equipment detail screen otherwise.
 * loadEquipmentCustList builds the request and installs the WebView clients,
 * shouldOverrideUrlLoading parses each action, and queryCustDetail picks the path. The detail
 * reply arrives at netHandler as message 15000: a single customer returns at once through
 * returnToJobadd, while several fill custInfoList and open a chooser whose pick, routed through
 * dialogHandler, also ends in returnToJobadd. The actionStatus field records that the list must be
 * reloaded after a re-login succeeds (message 10002).
 */
package com.zallalio.servicejdc.app.equipment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoEquipmentCustDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemCustAddressList;
import com.zallalio.servicejdc.app.info.item.ItemCustInfo;
import com.zallalio.servicejdc.app.info.item.ItemCustInfos;
import com.zallalio.servicejdc.app.info.item.ItemEquInfo;
import com.zallalio.servicejdc.app.info.item.ItemEquQueryCustDetail;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemSlaInfo;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

/**
 * Activity hosting the equipment list page; its fields are shared between the UI thread, the
 * handlers and the worker thread started for message 15000.
 */
@SuppressLint("ResourceAsColor")
public class equipment_data_list extends AppBaseActivity {
    /**
     * Used both as the trace tag and as the type key when clearing this screen's cached data in
     * clearSystemReleaseCache.
     */
    private static final String TAG = "equipment_data_list";
    private Context context;
    private AppMain appMain;
    private AlertDialogHelper alertHelper;
    private Bundle launchExtras;
    private Intent launchIntent;
    /**
     * Restored from BUNDLE_IsSysDestroy, which onSaveInstanceState always writes as true;
     * clearSystemReleaseCache sets it back to false.
     */
    private boolean sysDestroyed = false;
    private RefreshableWebView refreshWebView;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Sent as qry_param; comes from the BUNDLE_QryDefault launch extra and is carried across
     * recreation through BUNDLE_QryParam.
     */
    private String qryParam;
    /**
     * The URL of the last main request; the error callbacks compare the failing URL with it to
     * decide whether to blank the page, and it is emptied when there is no network.
     */
    private String requestUrl = "";
    private AppAsyncTask asyncTask;
    /**
     * Task created for each detail query in add-job mode; its reply is delivered to netHandler.
     */
    private AppAsyncTask.GetInfoEquipmentCustDetailTask detailTask;
    /**
     * ItemListData rows for the customer chooser dialog, derived from custInfoList and rebuilt
     * only when empty.
     */
    private List custListItems = new ArrayList();
    private Dialog custDialog;
    /**
     * Latest parsed detail reply; returnToJobadd and setCustInfo read it, so it must be set before
     * either runs.
     */
    private InfoEquipmentCustDetail custDetail = null;
    /**
     * Raw ItemCustInfos entries from the latest successful detail reply, copied in by
     * setCustInfo_PreLoad.
     */
    private List custInfoList = new ArrayList();
    /**
     * Request body built by getUrlParamString from the signed parameter list; reset to empty
     * before each build.
     */
    String postParams = "";
    /**
     * Highest progress value shown so far; onPageStarted resets it to 10, and the bar only moves
     * forward past it.
     */
    private int loadProgress = 5;
    /**
     * Customer code from the clicked action link, later overwritten by the single-result case or
     * by the chooser selection before returnToJobadd reads it.
     */
    private String custCode;
    private String equCode;
    /**
     * Chooses between the detail query (true) and opening the equipment detail screen (false), and
     * is sent as is_addjob Y or N.
     */
    private boolean isAddJob = false;
    /**
     * These three flags are only forwarded unchanged to equipment_data_detail.
     */
    private boolean isEquQuery = false;
    private boolean isCustQuery = false;
    private boolean isEquipment = false;
    /**
     * Sent as def_custcode with the list request.
     */
    private String defCustCode = "";
    /**
     * Passed as the third argument of the detail query.
     */
    private String queryDate = "";

    /**
     * Remembers which request to rerun after a successful re-login; loadEquipmentCustList sets it
     * to Equipment_List, and the 15000 handler resets it to none unless the reply asks for
     * re-login.
     */
    private NowActionStatus actionStatus = NowActionStatus.none;

    /**
     * Only Equipment_List triggers a reload in the 10002 handler; none does nothing.
     */
    public enum NowActionStatus {
        Equipment_List,
        none;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equipment_data_list);
        alertHelper = new AlertDialogHelper(this);
        context = this;
        launchIntent = getIntent();
        launchExtras = getIntent().getExtras();
        appMain = (AppMain) getApplicationContext();
        // The task helper must exist before anything else because onDestroy releases it
        // unconditionally, even when the WebView check below fails.
        asyncTask = new AppAsyncTask(this, netHandler);
        initHeadBar(headBarClickListener, R.string.schedule_jobadd_equ_list, true, false);
        // Because this restore runs before initItem, a BUNDLE_QryDefault launch extra still
        // overrides a restored qryParam.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }
        // Without a WebView implementation only the error dialog is shown; views are never bound,
        // so webView stays null, which onDestroy allows for.
        if (isExistWebViewCore() == false) {
            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
                    true, AlertDialogHelper.MessageType.alert);
        } else {
            // Order matters: extras first, then view binding, then the refresh listener, then the
            // first load, which uses the bound webView and progressBar.
            initItem();
            setView();
            setListener();
            initData();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before being stopped and destroyed, so the
        // layout never holds a destroyed view.
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        asyncTask.setRelease();
    }
    /**
     * Dispatches on the result code, not the request code: 102 reloads the list, and 996 either
     * passes a user change upward or reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 102:
                loadEquipmentCustList();
                break;
            case 996:
                boolean isUserChange = false;
                // A missing extra counts as no user change, so the screen just reloads.
                if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }
                if (isUserChange) { //user是否重新登入
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    intent.putExtras(bundle);
                    // Passes the change one level up with the same 996 result, so each screen in
                    // the stack can react to the new login.
                    goBack(this.context, intent, sNowNodeCode, 996);
                } else {
                    // initData also clears this screen's cached state, not only the list.
                    initData();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The flag is written as true on every save, so a restored instance can tell it was
        // recreated by the system.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString("BUNDLE_QryParam", qryParam);
    }
    ///取得所有暫存資料
    private void getCacheData(Bundle savedInstanceState) {
        // Copies back only the keys that exist, so a bundle from another source leaves the
        // defaults intact.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData." + "savedInstanceState=" + savedInstanceState);
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            sysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        }
        if (savedInstanceState.containsKey("BUNDLE_QryParam")) {
            qryParam = savedInstanceState.getString("BUNDLE_QryParam");
        }
    }
    /**
     * Resets the recreation flag and removes this screen's cached data at the current activity
     * level; initData calls it after each load request.
     */
    private void clearSystemReleaseCache() {     ///清除系統回收時的暫存
        sysDestroyed = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    // 接收server傳過來的資料
    public Handler netHandler = new Handler() {
        // Runs on the thread that created the handler; 10002 carries a re-login result and 15000
        // carries the customer detail reply.
        @Override
        public void handleMessage(Message msg) {
            final Bundle data = msg.getData();
            switch (msg.what) {
                // Re-login reply. Status 0 stores the new login parameters, -2 means the account
                // signed in elsewhere, and anything else is a failed login.
                case 10002:
                    boolean blnAsyncStatus = data.getBoolean("AsyncStatus");
                    boolean blnAsyncNoNetwork = data.getBoolean("AsyncNoNetwork");
                    String strErrMsg = data.getString("AsyncErrMsg");
                    String strinfoLoginApp = data.getString("AsyncData");
                    boolean blnIsOtherLogin = false;
                    if (blnAsyncStatus) {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strinfoLoginApp);
                        if (infoLoginApp != null) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {///登入成功
                                //重設登入成功後的param
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                ///登入成功，後續處理
                                setIsLoginSucc(true);
                            } else if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                //為異地登入
                                ///強迫登出
                                blnIsOtherLogin = true;
                                // Falls back to the default login message when the server sends
                                // none.
                                strErrMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            } else {
                                //登入失敗
                                strErrMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);
                            // When the reply cannot be parsed, an empty error text is replaced so
                            // the user is still sent to login below.
                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = context.getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // Any non-empty message sends the user to the login screen, with the
                        // other-login flag when status was -2; an empty message means success.
                        if (!isEmptyString(strErrMsg)) {
                            startLogin(equipment_data_list.this, strErrMsg, blnIsOtherLogin, strinfoLoginApp);
                        } else {
                            ///登入成功
                            setIsRunReLogin(false);
                            // Resumes the action that triggered the re-login; with actionStatus
                            // none nothing is reloaded.
                            switch (actionStatus) {
                                case Equipment_List:
                                    loadEquipmentCustList();
                                    break;
                            }
                        }
                    } else {
                        // Transport failure: clears the re-login state and only shows an error,
                        // without sending the user to the login screen.
                        setIsRunReLogin(false);
                        closeLoading();
                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strErrMsg) ? getResources().getString(R.string.err_LOGIN_default) : strErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                // Parsing and branching run on a new thread; every UI change is posted back with
                // runOnUiThread.
                case 15000:
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetEquipmentCustDetail_BACK");
                    Thread thread_GetEquipmentCustDetail = new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                                }
                            });
                            boolean blnAsyncStatus = data.getBoolean("AsyncStatus");
                            boolean blnAsyncNoNetwork = data.getBoolean("AsyncNoNetwork");
                            String strErrMsg = data.getString("AsyncErrMsg");
                            String strinfoEquipmentCustDetail = data.getString("AsyncData");
                            String strMsg = "";
                            // Cleared first so that only the -2 branch leaves a pending reload for
                            // the 10002 handler.
                            actionStatus = NowActionStatus.none;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetEquipmentCustDetail_BACK.strinfoEquipmentCustDetail=" + strinfoEquipmentCustDetail);
                            if (blnAsyncStatus) {
                                custDetail = InfoEquipmentCustDetail.convStringToItem(strinfoEquipmentCustDetail);
                                if (custDetail != null) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "infoEquipmentCustDetail.getStatus()=" + custDetail.getStatus());
                                    // Status 0 keeps strErrMsg as received from the task; the UI
                                    // step then treats an empty text as success.
                                    if (custDetail.getStatus().equalsIgnoreCase("0")) {///查詢成功
                                        List<ItemCustInfos> tmpItemCustInfosList = custDetail.getLstItemCustInfos();
                                        //預先設定
                                        setCustInfo_PreLoad(tmpItemCustInfosList);
                                        // With exactly one customer there is nothing to choose:
                                        // custCode is taken from it and returnToJobadd(null) uses
                                        // entry 0 and finishes the activity.
                                        if (custDetail.getLstItemCustInfos().size() == 1) {     ///只有一筆，直接前往下一頁
                                            custCode = custDetail.getLstItemCustInfos().get(0).getCust_code();
                                            returnToJobadd(null);
                                        }
                                    } else if (custDetail.getStatus().equalsIgnoreCase("-2")) {
                                        // Asks for re-login; because actionStatus becomes
                                        // Equipment_List, a successful re-login reloads the list
                                        // rather than repeating the detail query.
                                        actionStatus = NowActionStatus.Equipment_List;
                                        reLoginBack(equipment_data_list.this.context, netHandler);
                                    } else {
                                        // A failure status uses the server message, or the default
                                        // detail error when that message is empty.
                                        if (custDetail.getMsg().equalsIgnoreCase("")) {
                                            strMsg = getResources().getString(R.string.err_GetEquipmentCustDetail_default);
                                        } else {
                                            strMsg = custDetail.getMsg();
                                        }
                                        strErrMsg = strMsg;
                                    }
                                } else {
                                    strMsg = getResources().getString(R.string.err_GetEquipmentCustDetail_default);
                                    strErrMsg = strMsg;
                                }
                            } else {
                                strMsg = strErrMsg;
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
                                if (strMsg.equalsIgnoreCase("")) {
                                    strMsg = getResources().getString(R.string.err_GetEquipmentCustDetail_default);
                                }
                                strErrMsg = strMsg;
                            }
                            // Captured as final so the UI runnable can read it.
                            final String strShowMsg = strErrMsg;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeLoading();
                                    // An error wins over everything else. Otherwise the chooser
                                    // opens only for two or more customers; with zero customers
                                    // nothing is shown.
                                    if (!strShowMsg.equalsIgnoreCase("")) {
                                        alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strShowMsg, false, AlertDialogHelper.MessageType.alert);
                                    } else {
                                        if (custDetail.getLstItemCustInfos().size() > 1) {//有多筆客戶資訊
                                            showCustInfoDialog();
                                        }
                                    }
                                }
                            });
                        }
                    };
                    thread_GetEquipmentCustDetail.start();
                    break;
            }
        }
    };
    /**
     * Builds the chooser rows first; with no rows, or with a chooser already visible, nothing new
     * is shown, so repeated replies never stack dialogs.
     */
    private void showCustInfoDialog() {
        setCustInfo();
        if (custListItems.size() > 0) {
            if (custDialog != null && custDialog.isShowing()) {
            } else {
                String getEquipmentCustListTitle = getResources().getString(R.string.equipment_data_equ_Cust_contact);
                // Selections and dismissals come back to dialogHandler as messages 2001 and 2004.
                custDialog = new DialogFactory().createListDialog(
                        context, getEquipmentCustListTitle, custListItems,
                        dialogHandler, true, 3
                );
                custDialog.show();
            }
        }
    }

    /**
     * Called from the WebView client callback, so both paths post their work to the UI thread. In
     * add-job mode an empty customer code shows a toast and stops; otherwise the detail query runs
     * with custCode, equCode and queryDate.
     */
    private void queryCustDetail(final String custCode, final String equCode) {
        if (isAddJob) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isEmptyString(custCode)) {
                        showToast(getResources().getString(R.string.msg_equipment_data_list_noCustCode), Gravity.CENTER, true);
                        return;
                    }
                    detailTask = asyncTask.createGetInfoEquipmentCustDetailTask(AppAsyncTask.emProcessDialogType.global);
                    detailTask.execute(new String[]{custCode, equCode, queryDate});
                }
            });
            // Stops here so add-job mode never also opens the equipment detail screen.
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showEquipmentInfo(custCode, equCode);
            }
        });
    }

    /**
     * Passing null means the single-customer case and takes the contacts of entry 0. Otherwise the
     * entry whose cust_code equals the argument is used; if none matches, the contact text stays
     * empty.
     */
    private void returnToJobadd(String queryCustCode) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "returnToJobadd.custCode=" + queryCustCode);
        Bundle bundle = new Bundle();
        Intent returnIntent = new Intent();
        String strCustInfoList = "";
        if (queryCustCode != null) {
            // Stops at the first match, so with duplicate customer codes the earlier entry wins.
            for (int i = 0; i < custDetail.getLstItemCustInfos().size(); i++) {
                ItemCustInfos tmpitemCustInfo = custDetail.getLstItemCustInfos().get(i);
                if (queryCustCode.equals(tmpitemCustInfo.getCust_code())) {
                    strCustInfoList = ItemCustInfo.convListToString(tmpitemCustInfo.getLstCustInfo());
                    break;
                }
            }
        } else {
            strCustInfoList = ItemCustInfo.convListToString(custDetail.getLstItemCustInfos().get(0).getLstCustInfo());
        }
        // The whole reply is also stored as an app parameter, so the caller can read parts that
        // are not in the bundle.
        appMain.setParam(
                AppUtility.ParamKey.equipment_data_list_detail,
                InfoEquipmentCustDetail.convItemToString(custDetail),
                false, false);
        bundle.putString("BUNDLE_EquInfo", ItemEquInfo.convListToString(custDetail.getLstItemEquInfo()));
        bundle.putString("BUNDLE_CustInfo", strCustInfoList);
        bundle.putString("BUNDLE_AddrInfo", ItemCustAddressList.convListToString(custDetail.getLstItemCustAddressList()));
        // Reads the custCode field, not the argument; both callers set the field to the chosen
        // code before calling.
        bundle.putString("BUNDLE_CustCodw", this.custCode);
        bundle.putString("BUNDLE_EquCode", equCode);
        bundle.putString("BUNDLE_SLAInfo", ItemSlaInfo.convItemToString(custDetail.getItemSlaInfo()));
        returnIntent.putExtras(bundle);
        // Returns under ACT_JOBADD_EQU_CUST and closes this screen.
        setResult(AppConfig.ACT_JOBADD_EQU_CUST, returnIntent);
        finish();
    }

    /**
     * Opens the equipment detail screen for the clicked item, passing the query flags unchanged
     * and the next activity level; the reply comes back through onActivityResult.
     */
    private void showEquipmentInfo(String custCode, String equCode) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEquipmentInfo");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_EQU_CODE", equCode);
        bundle.putString("BUNDLE_CUST_ID", custCode);
        bundle.putBoolean("BUNDLE_IsOfflineEquInfo", false);

        bundle.putBoolean("BUNDLE_IS_CUST_QUERY", isCustQuery);
        bundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
        bundle.putBoolean("BUNDLE_IS_EQUIPMENT", isEquipment);
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(context, equipment_data_detail.class);
        startActivityForResult(intent, AppConfig.ID_EQU_Info);
    }
    //dialog Handler
    private Handler dialogHandler = new Handler() {
        // Closes the soft keyboard first, then handles 2001 (a customer was picked) and 2004 (the
        // chooser was closed without a pick).
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();                      ///關閉輸入法
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001://選擇客戶後
                    if (custDialog != null) {
                        custDialog.dismiss();
                        custDialog = null;
                    }
                    // The row key is the customer code set in setCustInfo, so it selects the
                    // matching entry in returnToJobadd.
                    ItemListData tmpItem = ItemListData.convStringToItem(
                            data.getString("data")
                    );
                    // A row that cannot be parsed leaves the screen open with the chooser already
                    // closed.
                    if (tmpItem != null) {
                        custCode = tmpItem.getKey();
                        returnToJobadd(tmpItem.getKey());
                    }
                    break;
                case 2004:
                    if (custDialog != null) {
                        custDialog.dismiss();
                        custDialog = null;
                    }
                    break;
            }
        }
    };
    //載入頁面
    private void initData() {
        // Requests the list first, then drops any cached recreation data.
        loadEquipmentCustList();   ///發送網址
        clearSystemReleaseCache();  ///清理系裝釋放後的暫存資料
    }
    /**
     * Each field keeps its declared default when its extra is absent; qryParam and defCustCode are
     * read from the extras bundle, the others from the intent.
     */
    private void initItem() {
        if (launchIntent != null) {
            if (launchIntent.hasExtra("BUNDLE_QryDefault")) {
                qryParam = launchExtras.getString("BUNDLE_QryDefault");
            }
            if (launchIntent.hasExtra("BUNDLE_IsAddJob")) {
                isAddJob = launchIntent.getBooleanExtra("BUNDLE_IsAddJob", false);
            }
            if (launchIntent.hasExtra("BUNDLE_IS_EQU_QUERY")) {
                isEquQuery = launchIntent.getBooleanExtra("BUNDLE_IS_EQU_QUERY", false);
            }
            if (launchIntent.hasExtra("BUNDLE_IS_CUST_QUERY")) {
                isCustQuery = launchIntent.getBooleanExtra("BUNDLE_IS_CUST_QUERY", true);
            }
            if (launchIntent.hasExtra("BUNDLE_IS_EQUIPMENT")) {
                isEquipment = launchIntent.getBooleanExtra("BUNDLE_IS_EQUIPMENT", false);
            }
            if (launchIntent.hasExtra("BUNDLE_DEF_CUSTCODE")) {
                defCustCode = launchExtras.getString("BUNDLE_DEF_CUSTCODE");
            }
            if (launchIntent.hasExtra("BUNDLE_P_QUERY_DATE")) {
                queryDate = launchIntent.getStringExtra("BUNDLE_P_QUERY_DATE");
            }
        }
    }
    /**
     * The WebView lives inside the refreshable wrapper; these references must be set before
     * setListener and loadEquipmentCustList use them.
     */
    private void setView() {
        refreshWebView = (RefreshableWebView) findViewById(R.id.schedule_jobadd_equ_list_webview);
        progressBar = (ProgressBar) findViewById(R.id.schedule_jobadd_equ_list_pbWebviewProgress);
        webView = (refreshWebView.getWebView());
    }
    private void setListener() {
        refreshWebView.setOnRefreshListener(
                new RefreshableWebView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The pull indicator ends at once; the page load shows its own progress
                        // bar and loading overlay.
                        refreshWebView.finishRefresh();
                        loadEquipmentCustList();   ///發送網址
                    }
                }
        );
    }
    /**
     * Rows are built only while custListItems is empty, so reopening the chooser reuses them until
     * setCustInfo_PreLoad empties the list. For example, two ItemCustInfos give two unselected
     * rows keyed by cust_code, each titled with its content.
     */
    private void setCustInfo() {
        if (custDetail != null) {
            if (custInfoList != null && custListItems.size() == 0) {
                custListItems.clear();
                for (int i = 0; i < custInfoList.size(); i++) {
                    ItemListData listItem = new ItemListData();
                    listItem.setKey(((ItemCustInfos) custInfoList.get(i)).getCust_code());
                    listItem.setSubject(((ItemCustInfos) custInfoList.get(i)).getContent());
                    listItem.setIsSelect(false);
                    custListItems.add(listItem);
                }
            }
        }
    }
    /**
     * 預先設定客戶資訊
     * @param tmpItemCustInfosList
     */
    private void setCustInfo_PreLoad(List tmpItemCustInfosList) {
        // Does nothing while custDetail is null, so it must run after the reply has been parsed.
        if (custDetail != null) {
            custInfoList.clear();
            custInfoList.addAll(tmpItemCustInfosList);
            custListItems.clear();
        }
    }
    /**
     * Delegates the check to the inherited isTokenTimeOut. On a timeout it shows the loading
     * overlay and starts a re-login whose result comes to netHandler as 10002, and the true result
     * tells the error callbacks to skip their own toast.
     */
    private boolean chkTokenTimeOut(WebView webView, int errorCode, boolean showMessage) {
        boolean blnTokenTimeOut = isTokenTimeOut(webView, errorCode, showMessage);
        if (blnTokenTimeOut) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            // actionStatus is still Equipment_List from the last load, so a successful re-login
            // reloads the list.
            reLoginBack(context, netHandler);
        }
        return blnTokenTimeOut;
    }
    private void showToastActivityLocate(String Msg) {
        showToast(Msg, Gravity.CENTER, true);
    }
    /**
     * 發送網址
     */
    private void loadEquipmentCustList() {
        // All work runs on the UI thread, so handlers, the refresh listener and activity results
        // can call this from anywhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marks the list as the action to repeat after a re-login.
                actionStatus = NowActionStatus.Equipment_List;
                progressBar.setVisibility(View.GONE);
                String appKey = getResources().getString(R.string.appkey);
                int serverHost = AppUtility.getServerHost(context);
                requestUrl = AppConfig.getURL(appKey, serverHost) + "/APPAPI/Equipment/EquipmentCustList.aspx";
                List<Pair<String, String>> values = new ArrayList();  ///參數資料
                // Reset before signing, so a signing failure posts an empty body.
                postParams = "";
                try {
                    String addJob = "N";
                    if (isAddJob) {
                        addJob = "Y";
                    }
                    values.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    values.add(new Pair("qry_param", qryParam));
                    values.add(new Pair("is_addjob", addJob));
                    values.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                    values.add(new Pair("def_custcode", defCustCode));
                    // The signature covers the five parameters above; sig is appended only
                    // afterwards, so it is never part of what it signs.
                    ParamSigner param = new ParamSigner();
                    param.addParams(values);
                    String key = AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey));
                    String signature = ParamSigner.sign(
                            param,
                            key
                    );
                    values.add(new Pair("sig", signature));
                    postParams = getUrlParamString(values);
                } catch (NoSuchAlgorithmException e) {
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }
                WebSettings setting = webView.getSettings();    //瀏覽器設定
                setting.setSupportZoom(false);  //不可縮放
                setting.setBuiltInZoomControls(false);
                setting.setJavaScriptEnabled(true); //允許執行Javascript
                setting.setDefaultTextEncodingName("utf-8");    //編碼方式
                setting.setUseWideViewPort(true);   //調整到適合web畫面
                setting.setCacheMode(WebSettings.LOAD_NO_CACHE);        //快取模式
                setting.setLoadWithOverviewMode(true);  // 調整到適合web畫面
                // The login token is also carried in the user agent string.
                setting.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

                webView.clearCache(true);       ///clear Cache
                webView.requestFocus(); //獲取焦點
                // Below 100 it keeps the overlay up and moves the bar only forward, so reports of
                // 40 then 30 leave the bar at 40; at 100 the overlay and bar are closed.
                webView.setWebChromeClient(new WebChromeClient() {    ///進度變化
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        if (newProgress < 100) {
                            if (!isShowLoading()) {
                                showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                            }
                            if (loadProgress < newProgress) {
                                loadProgress = newProgress;
                                progressBar.setProgress(newProgress);
                            }
                        } else {
                            setWebViewCloseLoading(progressBar, true);
                        }
                    }
                });
                webView.setWebViewClient(new WebViewClient() {    ///網頁行為狀態
                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        resend.sendToTarget();
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                        // Starts each page at 10 so that the highest-value check in
                        // onProgressChanged starts fresh.
                        loadProgress = 10;
                        progressBar.setProgress(loadProgress);
                        progressBar.setVisibility(View.VISIBLE);
                        showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        super.onPageFinished(view, url);
                        //讀取完成
                        setWebViewCloseLoading(progressBar, true);
                        // Passes -999 as the error code because no error occurred; the page itself
                        // is checked for a token timeout.
                        chkTokenTimeOut(view, -999, true);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl=" + view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getOriginalUrl());
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
                        // The platform's default implementation forwards to the String overload
                        // below, so actions are handled in one place.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);
                        //判斷是否為ServiceJDC指令
                        if (isServicejdcAction(url)) {
                            // Returns null when the URL is not a usable QueryCustDetail action;
                            // index 2, when present, carries the serialized item parameter.
                            String[] tmpSendPathByAttr = converServicejdcAction(url, AppUtility.HtmlApiAction.QueryCustDetail);
                            if (tmpSendPathByAttr != null) {
                                //顯示資訊
                                custCode = "";
                                equCode = "";
                                if (tmpSendPathByAttr.length > 2) {
                                    String sParam = tmpSendPathByAttr[2];
                                    if (sParam != null) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.sParam=" + sParam);
                                        ItemEquQueryCustDetail tmpItemEquQueryCustDetail = ItemEquQueryCustDetail.convStringToItem(sParam);
                                        if (tmpItemEquQueryCustDetail != null) {
                                            custCode = tmpItemEquQueryCustDetail.getCust_code();
                                            equCode = tmpItemEquQueryCustDetail.getEqu_code();
                                        }
                                    }
                                }
                                queryCustDetail(custCode, equCode);
                            } else {
                                showToast(context.getResources().getString(R.string.err_msg_param_error));
                            }
                            // Returning true keeps the WebView from navigating to the action URL;
                            // ordinary links to the server load normally, others open outside the app.
                            return true;    ///為ServiceJDC指令
                        }
                        // Non-action URLs are decided by the inherited openOtherHostOutside.
                        return openOtherHostOutside(url);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { //舊版-> API Level 23下棄用
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        setWebViewCloseLoading(progressBar, true);
                        boolean isRequestUrl = failingUrl.equalsIgnoreCase(requestUrl);
                        // Builds the error text as the code, then strDOT and the description when
                        // it is non-empty; with an empty description the text is the code alone.
                        String errMsg = String.valueOf(errorCode) + (description == null ? "" : !description.equalsIgnoreCase("") ? AppConfig.strDOT : "") + (description == null ? "" : description);
                        final boolean blnTokenTimeOut = chkTokenTimeOut(view, errorCode, true);
                        if (!blnTokenTimeOut) {
                            if (isRequestUrl) {
                                view.loadUrl("about:blank");    ///清除web內容
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errMsg));
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {  //新版 ->API Level 23開始提供
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        setWebViewCloseLoading(progressBar, true);
                        boolean isRequestUrl = request.getUrl().toString().equalsIgnoreCase(requestUrl);
                        int errorCode = error.getErrorCode();
                        String description = (error.getDescription() != null ? error.getDescription().toString() : "");
                        String errMsg = String.valueOf(errorCode) + (description == null ? "" : !description.equalsIgnoreCase("") ? AppConfig.strDOT : "") + (description == null ? "" : description);
                        final boolean blnTokenTimeOut = chkTokenTimeOut(view, errorCode, true);
                        if (!blnTokenTimeOut) {
                            if (isRequestUrl) {
                                view.loadUrl("about:blank");    ///清除web內容
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errMsg));
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        setWebViewCloseLoading(progressBar, true);
                        boolean isRequestUrl = request.getUrl().toString().equalsIgnoreCase(requestUrl);
                        int errorCode = errorResponse.getStatusCode();
                        String description = (errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "");
                        String errMsg = String.valueOf(errorCode) + (description == null ? "" : !description.equalsIgnoreCase("") ? AppConfig.strDOT : "") + (description == null ? "" : description);
                        final boolean blnTokenTimeOut = chkTokenTimeOut(view, errorCode, true);
                        if (!blnTokenTimeOut) {
                            if (isRequestUrl) {
                                view.loadUrl("about:blank");    ///清除web內容
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errMsg));
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { //ssl錯誤
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        setWebViewCloseLoading(progressBar, true);
                        SslCertificate tmpCert = error.getCertificate();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        handler.cancel();
                    }
                });
                // The page is blanked before the network check, so an offline attempt leaves an
                // empty page rather than stale content.
                webView.loadUrl("about:blank"); ///清除web內容
                // 查詢是否連上網路
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams=" + postParams.toString());
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                    // Sends the signed parameters as a POST body to the list URL.
                    webView.postUrl(requestUrl, postParams.getBytes());
                } else {
                    // Emptied so that later error callbacks do not treat any URL as the main
                    // request.
                    requestUrl = "";
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    /**
     * Returns RESULT_CANCELED with the launch intent as data, so the caller gets back what it
     * sent.
     */
    public void goBack() {
        setResult(RESULT_CANCELED, launchIntent);
        this.finish();
    }
    /**
     * Only the left head-bar button is handled, and it leaves the screen as cancelled.
     */
    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:   ///返回鍵
                    goBack();
                    break;
            }
        }
    };
    /**
     * Shows a simple message dialog whose only button just closes it; tapping outside does not
     * close it.
     */
    @Override
    public void showOther(String title, String strMsg) {
        AlertDialog.Builder builder01 = new AlertDialog.Builder(this);
        builder01
                .setTitle(title)
                .setMessage(strMsg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }
}
