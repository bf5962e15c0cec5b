/*
 * Shows the server's abnormal-punch page in a WebView and hands its punch links to a detail
 * screen. onCreate checks for a WebView core, setView builds a pull-to-refresh WebView, and
 * initData sets the title and user name before the first loadAbnormalList. That method posts the
 * login token, culture and a signature to the page. Several events reload the page: a
 * pull-to-refresh, certain result codes from child screens, and a successful re-login through
 * loginHandler after chkTokenTimeOut finds the token expired.
 */
package com.zallalio.servicejdc.app.atd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item_app.ItemAppNode;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dialog.ParamSigner;

/**
 * Record of abnormal punches (atd2_rabn, also the screen of atd2_manage_set): the server's
 * abnormal-punch page in a WebView, posted with the signed token. A punch link on the page opens
 * atd_punch_detail, as the punch list does.
 */
public class atd_abnormallist_view extends AtdListBase {

    private static final String TAG = "atd_abnormallist_view";

    // App變數
    private AppMain appMain;
    private Context context;
    /**
     * Launch intent, handed back to goBack when the screen closes with result 2.
     */
    private Intent intent;
    private AlertDialogHelper alertHelper;
    /**
     * Built with loginHandler, the same Handler that receives the re-login result in its 10002
     * case.
     */
    private AppAsyncTask asyncTask;

    /**
     * Stays empty when no saved user info parses; it is passed to the detail screen as
     * BUNDLE_UserName.
     */
    private String userName = "";

    // WebView
    private String urlParams = "";

    // 程式進入點
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is inflated below.
        AppUtility.setShowLanguage(this);
        super.onCreate(savedInstanceState);

        // 設置顯示配置檔
        setContentView(R.layout.atd_abnormallist_view);

        appMain = (AppMain) getApplicationContext();
        context = this;
        intent = this.getIntent();

        alertHelper = new AlertDialogHelper(this);
        asyncTask = new AppAsyncTask(context, loginHandler);

        initHeadBar(clickListener, R.string.atd_record_abnormal_title, true, false);

        // 檢核裝置是否安裝webview core
        if (!this.isExistWebViewCore()) {
            alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true,
                    AlertDialogHelper.MessageType.alert);
            // Returning here leaves setView and initData unrun, so webView stays null; onDestroy
            // checks for that.
            return;
        }

        setView();
        initData();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        cancelToast();

        // 釋放WebView
        if (this.webView != null) {
            // The WebView is detached from its parent before stopLoading and destroy, the usual
            // order for releasing a WebView.
            if (this.webView.getParent() != null)
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
        }

        // asyncTask is created before the early return in onCreate, so it is never null here.
        asyncTask.setRelease();
        super.onDestroy();
    }

    // 返回鍵
    @Override
    protected boolean handleBackPressed() {
        // Returning true consumes the back press after goBack sends result 2.
        goBack(context, intent, sNowNodeCode, 2);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode only, so any child screen returning 108 or 996 triggers the
        // reload or the pass-up, whatever its request code.
        switch (resultCode) {
            case 108:
                loadAbnormalList();
                break;
            case 996:
                // A null data intent counts as no user change, so the list reloads instead.
                boolean isUserChanged = data != null && data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                // 帳號有變動則直接回上層
                if (isUserChanged) {
                    // A new intent carries only the user-change flag up with result 996, rather
                    // than the launch intent.
                    Intent dataReturn = new Intent();
                    dataReturn.putExtra("BUNDLE_IS_USER_CHANGE", true);
                    goBack(context, dataReturn, sNowNodeCode, 996);
                } else {
                    loadAbnormalList();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 設置畫面元件
    private void setView() {
        LinearLayout llWebview = (LinearLayout) this.findViewById(R.id.atd_abnormallist_view_llWebview);
        // The refreshable view is created in code and added to the layout container; its inner
        // WebView becomes webView, which every load posts to.
        this.refreshWebView = new RefreshableWebView(this.context, null);
        refreshWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        llWebview.addView(refreshWebView);
        this.progressBar = (ProgressBar) this.findViewById(R.id.atd_abnormallist_view_pbWebviewProgress);
        this.webView = refreshWebView.getWebView();

        refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAbnormalList();
            }
        });

        // 設置選單
        setMenuBar(context, sNowNodeCode, false);
    }

    private void initData() {
        // The title is the node's function name when the node is known (atd2_rabn or
        // atd2_manage_set).
        if (appMain.nodeData != null && appMain.nodeData.containsKey(sNowNodeCode)) {
            // If the node is missing from nodeData, or its function node has no app class, the
            // title set by initHeadBar stays.
            NodeUtility.emFunctionNode functionNode = NodeUtility.emFunctionNode.getFunctionNode(((ItemAppNode) appMain.nodeData.get(sNowNodeCode)).getItemValue(ItemAppNode.JsonKey.node_function));
            if (functionNode != null && functionNode.getAppClass() != null)
                tvHeadTitle.setText(functionNode.getFunctionName());
        }

        ItemUserInfo userInfo = ItemUserInfo.convStringToItem(appMain
                .getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
        if (userInfo != null)
            userName = userInfo.getName();

        loadAbnormalList();
    }

    /** On click */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 避免重複點擊
            if (!isClickOverCheckTime(new Date().getTime(), v.getId()))
                return;

            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack(context, intent, sNowNodeCode, 2);
                    break;
            }
        }
    };

    // 載入打卡異常紀錄
    private void loadAbnormalList() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The progress bar is hidden; showLoading below shows the wait indicator instead.
                progressBar.setVisibility(View.GONE);

                // The page address is the configured host for this app key plus a fixed APPAPI
                // path, and it is rebuilt on each load.
                pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility
                        .getServerHost(context))
                        + "/APPAPI/atd/Punch_Abnormal.aspx";

                List<Pair<String, Object>> lstParams = new ArrayList<Pair<String, Object>>();
                try {
                    lstParams.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    lstParams.add(new Pair<String, Object>("culture", LanguageUtility
                            .getApiLanguageParam(AppUtility.lang_setting)));
                    // The signer gets the list while it holds only token and culture, so sig signs
                    // those two and is not part of its own input.
                    ParamSigner sig = new ParamSigner();
                    sig.setParams(lstParams);
                    // The signature covers token and culture; sig itself is appended after.
                    String strSig = ParamSigner.sign(sig, AppConfig.getSignatureKey(getResources().getString(
                            R.string.appkey)));
                    lstParams.add(new Pair<String, Object>("sig", strSig));
                } catch (NoSuchAlgorithmException exp) {
                    showToastActivityLocate(getResources()
                            .getString(R.string.webview_error_msg,
                                    String.valueOf(exp.getMessage())));
                }
                // getUrlParamString turns the name/value pairs into the form body that postUrl
                // sends.
                urlParams = getUrlParamString(lstParams);

                setUpPageView(appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

                // Offline, pageUrl is cleared, a blank page is shown and the pull-to-refresh
                // spinner is stopped, so a refresh gesture does not hang.
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    showLoading(context, LoadingMessage.msgLoadWaiting, true, cancelListener);
                    // String.getBytes uses the platform default charset, which on Android is
                    // UTF-8.
                    webView.postUrl(pageUrl, urlParams.getBytes());
                } else {
                    // 無網路呼叫
                    pageUrl = "";
                    webView.loadUrl("about:blank");
                    refreshWebView.onRefreshComplete();
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    /** A punch link of the page opens the punch's detail. */
    @Override
    protected boolean onPageAction(String url) {
        // PunchDetailAtd links open the detail with isMulti false, and PunchDetailAtd2 links with
        // isMulti true. Any other URL returns false.
        String[] params = converServicejdcAction(url, AppUtility.HtmlApiAction.PunchDetailAtd);
        if (params != null) {
            openPunchDetail(params, false);
            return true;
        }
        params = converServicejdcAction(url, AppUtility.HtmlApiAction.PunchDetailAtd2);
        if (params != null) {
            openPunchDetail(params, true);
            return true;
        }
        return false;
    }

    // 開啟打卡明細
    private void openPunchDetail(String[] params, boolean isMulti) {
        Intent detailIntent = new Intent();
        Bundle bundle = new Bundle();
        // Only the third element of the converted action is forwarded, so a matched action must
        // yield at least three parameters.
        bundle.putString("BUNDLE_Param", params[2]);
        bundle.putBoolean("BUNDLE_DetailMulti", isMulti);
        bundle.putString("BUNDLE_UserName", userName);
        detailIntent.putExtras(bundle);
        detailIntent.setClass(context, atd_punch_detail.class);
        // The request code 9571 is not checked on return, because onActivityResult branches on
        // resultCode.
        startActivityForResult(detailIntent, 9571);
    }

    // 檢核token逾時，逾時則重新登入
    @Override
    protected boolean chkTokenTimeOut(WebView view, int errorCode, boolean isShowMsg) {
        // When the token has timed out, reLoginBack starts a re-login whose result arrives in
        // loginHandler; the caller gets the same timeout flag back.
        boolean isTimeOut = isTokenTimeOut(view, errorCode, isShowMsg);
        if (isTimeOut) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // showLoading touches views, so it is posted to the UI thread; this check may
                    // be called from off that thread.
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, loginHandler);
        }
        return isTimeOut;
    }

    /**
     * Re-login result (10002): a successful login loads the page again; otherwise the login
     * screen opens with the message.
     */
    public Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 10002: {
                    // AsyncData holds the login response text, which is parsed only when
                    // AsyncStatus is true.
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    String strMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    boolean blnIsOtherLogin = false;
                    if (strMsg == null)
                        strMsg = "";
                    if (blnStatus) {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (infoLoginApp != null) {
                            // Status "0" means success: the new login parameters and attach-file
                            // flag are stored, and strMsg keeps whatever AsyncErrMsg held.
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                // Status "-2" is flagged as another login and passed to startLogin
                                // together with the message.
                                blnIsOtherLogin = infoLoginApp.getStatus().equalsIgnoreCase("-2");
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    } else if (strMsg.equalsIgnoreCase("")) {
                        strMsg = getResources().getString(R.string.err_LOGIN_default);
                    }

                    // The page reloads only when strMsg ends empty. Example: AsyncStatus true,
                    // status "0" and AsyncErrMsg null leave strMsg as "", so the re-login flag is
                    // cleared and the list reloads. Status "1" with no message gives the default
                    // error, and startLogin opens.
                    if (!strMsg.equalsIgnoreCase("")) {
                        startLogin(context, strMsg, blnIsOtherLogin, strData);
                    } else {
                        setIsRunReLogin(false);
                        loadAbnormalList();
                    }
                    // Loading indicators are cleared on both branches, after startLogin or after
                    // the reload has been queued.
                    clearAllLoading();
                    break;
                }
            }
        }
    };
}
