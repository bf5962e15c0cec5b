package com.zallalio.servicejdc.app.atd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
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
public class atd_abnormallist_view extends AppBaseActivity {

    private static final String TAG = "atd_abnormallist_view";

    // App變數
    private AppMain appMain;
    private Context context;
    private Intent intent;
    private AlertDialogHelper alertHelper;
    private AppAsyncTask asyncTask;

    private String userName = "";

    // WebView
    private WebView webView;
    private RefreshableWebView refreshWebView;
    private ProgressBar progressBar;            // WebView-進度條
    private int progressValue = 5;
    private String pageUrl = "";
    private String urlParams = "";

    // 程式進入點
    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
            if (this.webView.getParent() != null)
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
        }

        asyncTask.setRelease();
        super.onDestroy();
    }

    // 返回鍵
    @Override
    protected boolean handleBackPressed() {
        goBack(context, intent, sNowNodeCode, 2);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 108:
                loadAbnormalList();
                break;
            case 996:
                boolean isUserChanged = data != null && data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                // 帳號有變動則直接回上層
                if (isUserChanged) {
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

    // 載入中對話框取消
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            closeLoading();
            showToast(getResources().getString(R.string.dataquery_main_msg_with_data_NotFinish), Gravity.CENTER);
        }
    };

    // 載入打卡異常紀錄
    private void loadAbnormalList() {
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);

                pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility
                        .getServerHost(context))
                        + "/APPAPI/atd/Punch_Abnormal.aspx";

                List<Pair<String, Object>> lstParams = new ArrayList<Pair<String, Object>>();
                try {
                    lstParams.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    lstParams.add(new Pair<String, Object>("culture", LanguageUtility
                            .getApiLanguageParam(AppUtility.lang_setting)));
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
                urlParams = getUrlParamString(lstParams);

                WebSettings settings = webView.getSettings();
                settings.setSupportZoom(false);
                settings.setBuiltInZoomControls(false);
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                settings.setUseWideViewPort(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setLoadWithOverviewMode(true);
                String strToken = appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,
                        true);
                settings.setUserAgentString("token=" + strToken);
                webView.clearCache(true);
                webView.requestFocus();
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        if (newProgress < 100) {
                            if (progressValue < newProgress) {
                                progressValue = newProgress;
                                progressBar.setProgress(progressValue);
                            }
                        } else {
                            if (pageUrl.equalsIgnoreCase(view.getUrl())) {
                                progressBar.setVisibility(View.GONE);
                                closeLoading();
                            }
                        }
                    }
                });
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);
                        // Links of the servicejdc scheme are handled here and never reach the
                        // WebView; a punch link opens the punch detail.
                        if (isServicejdcAction(url)) {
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
                            showToast(context.getResources().getString(R.string.err_msg_param_error));
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        closeLoading();
                        int errorCodeInt = error.getErrorCode();
                        String errorDesc = (error.getDescription() != null) ? error.getDescription().toString() : "";
                        showLoadError(view, request.getUrl().toString(), errorCodeInt, errorDesc);
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        progressBar.setVisibility(View.GONE);
                        closeLoading();
                        String errorDesc = (errorResponse.getReasonPhrase() != null) ? errorResponse.getReasonPhrase() : "";
                        showLoadError(view, request.getUrl().toString(), errorResponse.getStatusCode(), errorDesc);
                    }

                    @Override
                    public void onReceivedSslError(WebView view,
                                                   SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        closeLoading();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        handler.cancel();
                    }

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend,
                                                   Message resend) {
                        resend.sendToTarget();
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                        // 主頁面開始載入時顯示進度
                        if (pageUrl.equalsIgnoreCase(url)) {
                            showLoading(context, LoadingMessage.msgLoadWaiting, true, cancelListener);
                            progressValue = 10;
                            progressBar.setProgress(progressValue);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);
                        refreshWebView.onRefreshComplete();
                        clearAllLoading();
                        // -999 has the check look at the loaded page itself.
                        chkTokenTimeOut(view, -999, true);
                    }
                });

                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    showLoading(context, LoadingMessage.msgLoadWaiting, true, cancelListener);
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

    /**
     * A token time-out starts a re-login instead of the message; only a failure of the main page
     * blanks the view.
     */
    private void showLoadError(WebView view, String failingUrl, int errorCodeInt, String errorDesc) {
        boolean isLoadMainUrl = failingUrl.equalsIgnoreCase(pageUrl);
        String errorMessage = String.valueOf(errorCodeInt) + (!errorDesc.equalsIgnoreCase("") ? AppConfig.strDOT : "") + errorDesc;
        if (!chkTokenTimeOut(view, errorCodeInt, true)) {
            if (isLoadMainUrl)
                view.loadUrl("about:blank");
            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errorMessage));
        }
    }

    // 開啟打卡明細
    private void openPunchDetail(String[] params, boolean isMulti) {
        Intent detailIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_Param", params[2]);
        bundle.putBoolean("BUNDLE_DetailMulti", isMulti);
        bundle.putString("BUNDLE_UserName", userName);
        detailIntent.putExtras(bundle);
        detailIntent.setClass(context, atd_punch_detail.class);
        startActivityForResult(detailIntent, 9571);
    }

    // 檢核token逾時，逾時則重新登入
    private boolean chkTokenTimeOut(WebView view, int errorCode, boolean isShowMsg) {
        boolean isTimeOut = isTokenTimeOut(view, errorCode, isShowMsg);
        if (isTimeOut) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, loginHandler);
        }
        return isTimeOut;
    }

    private void showToastActivityLocate(String strMsg) {
        showToast(strMsg, Gravity.CENTER, true);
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
                    boolean blnStatus = bundle.getBoolean("AsyncStatus");
                    String strMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    boolean blnIsOtherLogin = false;
                    if (strMsg == null)
                        strMsg = "";
                    if (blnStatus) {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (infoLoginApp != null) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                blnIsOtherLogin = infoLoginApp.getStatus().equalsIgnoreCase("-2");
                                strMsg = infoLoginApp.getMsg();
                            }
                        } else if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    } else if (strMsg.equalsIgnoreCase("")) {
                        strMsg = getResources().getString(R.string.err_LOGIN_default);
                    }

                    if (!strMsg.equalsIgnoreCase("")) {
                        startLogin(context, strMsg, blnIsOtherLogin, strData);
                    } else {
                        setIsRunReLogin(false);
                        loadAbnormalList();
                    }
                    clearAllLoading();
                    break;
                }
            }
        }
    };
}
