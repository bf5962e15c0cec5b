/*
 * Shows a server-rendered PDF page in a WebView. onCreate reads the file id from the intent extras
 * and checks that a WebView core exists. It then runs setView and initData, which reach
 * showWebView. showWebView signs the token, file_id and culture parameters and POSTs them to the
 * pdfviewer.aspx URL on the configured server. The chrome and view clients drive the loading
 * dialog and progress bar, and after a page finishes or fails they call chkTokenTimeOut, which may
 * start a re-login whose reply comes back to handler as message 10002. A successful re-login, or
 * an ACT_LOGIN_SUCC result in onActivityResult, rebuilds and reposts the page.
 */
package com.zallalio.servicejdc.app.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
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
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

/**
 * PDF档案浏览画面
 */
@SuppressLint("ResourceAsColor")
public class WebPDFViewer extends AppBaseActivity {
    /**
     * Serves as the trace tag and also as the key that clearSystemReleaseCache passes to
     * appMain.removeCacheDataByType.
     */
    private static final String TAG = "WebPDFViewer";
    // 全域变数
    private Context mContext;
    private AppMain appMain;
    private Intent intent;
    private AppAsyncTask appAsyncTask;
    /**
     * Set from the saved bundle by getCacheData and reset to false by clearSystemReleaseCache
     * during initData.
     */
    private boolean isSysRecovery = false; // 是否是系统回收重启动

    /**
     * Bundle参数
     */
    // Activity系统销毁重构
    public static final String BUNDLE_IsSysDestroy = "BUNDLE_IsSysDestroy";
    /**
     * Intent extra read in onCreate; its value is sent to the server as the file_id request
     * parameter.
     */
    public static final String BUNDLEP_P_FILE_ID = "BUNDLEP_P_FILE_ID"; // 档案名称

    /**
     * View物件宣告
     */
    private AlertDialogHelper alertDialogHelper;
    // WEB元件
    private RefreshableWebView refreshableWebView;// 刷新浏览器元件
    private WebView webview;
    private ProgressBar pbWebviewProgress;// 网页读取的进度条

    /**
     * 参数设定
     */
    private String html_URL = "";
    /**
     * POST body built by showWebView from the signed parameter list. It is reset to empty before
     * each build, so if signing throws, an empty body is still posted.
     */
    String sParams = "";
    /**
     * High-water mark for the progress bar. onPageStarted resets it to 10, and onProgressChanged
     * only raises it: with intRate at 40, a report of 30 is ignored, so the bar never moves
     * backwards.
     */
    private int intRate = 5; // 网页浏览器转圈进度百分比

    private String file_id = "";// 档案名称
    public enum NowActionStatus {
        showWebPDFViewer, none
    }

    /**
     * Switched to showWebPDFViewer by showWebView; handler reloads the page after a re-login only
     * while it holds that value.
     */
    private NowActionStatus nowActionStatus = NowActionStatus.none;

    public WebPDFViewer() {
    }

    /**
     * 获取之前的Cache资料
     *
     * @param savedInstanceState
     */
    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "getCacheData.savedInstanceState=" + savedInstanceState);
        // Callers pass a non-null bundle, since onCreate only calls this when savedInstanceState
        // is not null.
        if (savedInstanceState.containsKey(BUNDLE_IsSysDestroy)) {
            isSysRecovery = savedInstanceState.getBoolean(BUNDLE_IsSysDestroy);
        }
    }

    /**
     * 初始化项目
     */
    private void initItem() {

    }

    /**
     * 初始化画面
     */
    private void setView() {

        /**
         * View初始
         */
        refreshableWebView = (RefreshableWebView) findViewById(R.id.web_of_common_page_webview);
        // Progress bar shown by onPageStarted and fed by onProgressChanged; showWebView hides it
        // until a page starts.
        pbWebviewProgress = ((ProgressBar) findViewById(R.id.web_of_common_page_pbWebviewProgress));

        // ivHeadRight comes from the base activity; clicks on its container,
        // include_head_bar_rlRight, reload the WebView in objectClickListener.
        ivHeadRight.setImageResource(R.drawable.refresh); // 设定换网页图示
        ivHeadRight.setTag(Integer.valueOf(R.drawable.refresh)); // 设定图示Tag
        // webview must be set here before initData runs, because showWebView configures and loads
        // it without a null check.
        webview = refreshableWebView.getWebView();
    }

    /**
     * 设置监听事件
     */
    private void setListener() {

    }

    /*
     * =============================================================================
     * 初始化資料
     * =============================================================================
     */
    /**
     * 初始化画面Item资料
     */
    private void initData() {
        // 更新资料后,取消下拉更新画面功能
        refreshableWebView.setEnabled(false);
        // Pull-to-refresh is disabled just above, so a reload comes only from the head-bar button
        // or the re-login path.
        showWebView();

        // 若是系统回收过的App,清空Caching资料
        clearSystemReleaseCache();
    }

    /**
     * 清空系统回收暂存资料
     */
    private void clearSystemReleaseCache() {
        // Runs on every initData call, including the one after a login result, so cached JSON for
        // this activity level is dropped each time.
        isSysRecovery = false;
        // 清空我的相关JSON资料暂存
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * view点击事件
     */
    private android.view.View.OnClickListener objectClickListener = new android.view.View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        public void onClick(final View view) {
            // Only the two head-bar containers are handled; clicks on other views fall through and
            // do nothing.
            switch (view.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;

                case R.id.include_head_bar_rlRight:
                    webview.reload();
                    break;
            }
        }
    };

    public void goBack() {
        // Returns result code 501 with the intent this activity was started with, then closes it.
        setResult(501, intent);
        finish();
    }

    /**
     * Routes the hardware back key through goBack, so the caller receives the same 501 result as
     * from the left head button.
     */
    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    private void showToastActivityLocate(String strMsg) {
        showToast(strMsg, Gravity.BOTTOM, true);
    }

    /**
     * 检查是否重新登入
     *
     * @param CB_view       CB_view
     * @param errorCode     errorCode
     * @param isViewVisible isViewVisible
     */
    private boolean chkTokenTimeOut(WebView CB_view, final int errorCode, boolean isViewVisible) {
        // isTokenTimeOut is inherited. When it reports that a re-login is needed, this shows the
        // loading dialog on the UI thread and calls reLoginBack with handler, so the reply arrives
        // in handleMessage.
        boolean isReLognApp = isTokenTimeOut(CB_view, errorCode, isViewVisible);
        if (isReLognApp) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            // 发送重新登入，更新token
            reLoginBack(mContext, handler);
        }

        // The error callbacks use this result to skip their own error toast while a re-login is
        // under way.
        return isReLognApp;
    }

    /*
     * =============================================================================
     * 网页处理
     * =============================================================================
     */
    /**
     * 显示网页画面
     */
    private void showWebView() {
        /**
         * 网站的转圈进度设定
         */
        runOnUiThread(new Runnable() {
            public void run() {
                nowActionStatus = NowActionStatus.showWebPDFViewer;
                pbWebviewProgress.setVisibility(View.GONE);

                // Builds the endpoint from the app key and the user's server host; onReceivedError
                // compares failing URLs to this value.
                html_URL = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(mContext)) + "/APPAPI/Pub/pdfviewer.aspx";

                // Parameters are added in the order token, file_id, culture and signed before sig
                // is appended. The signature covers those three but not itself.
                List<Pair> setUrlParam = new ArrayList<Pair>();
                sParams = "";
                try {
                    setUrlParam.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true))); // Token
                    setUrlParam.add(new Pair("file_id", file_id)); // 档案路径
                    setUrlParam.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting))); // 语系

                    final ParamSigner paramSigner = new ParamSigner();
                    paramSigner.addParams(setUrlParam);
                    String signString = ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(mContext.getResources().getString(R.string.appkey)));

                    setUrlParam.add(new Pair("sig", signString)); // Sign 加密

                    sParams = getUrlParamString(setUrlParam);
                } catch (NoSuchAlgorithmException e) {
                    // On a missing digest algorithm, only a toast appears; loading continues below
                    // and posts the empty sParams.
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }

                // Settings are applied every time showWebView runs, including after a re-login, so
                // they always match the current token.
                WebSettings webSettings = webview.getSettings();
                // 关闭缩放
                webSettings.setSupportZoom(false);
                // 关闭内建缩放控制
                webSettings.setBuiltInZoomControls(false);
                // 设置支持javascript脚本
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setUseWideViewPort(true); // 任意比例缩放
                // No caching, together with clearCache below, makes each visit fetch the PDF page
                // fresh from the server.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLoadWithOverviewMode(true);
                // Replaces the user agent with the login token, so the server also receives the
                // token outside the POST body.
                webSettings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                webview.clearCache(true);
                webview.requestFocus();

                /**
                 * 网页架构档制定
                 */
                webview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView cb_view, final int newProgress) {
                        // 更新进度条内容
                        if (newProgress < 100) {
                            // Shows the loading dialog only once per load, even though progress
                            // events repeat.
                            if (!isShowLoading()) {
                                showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                            }

                            if (intRate < newProgress) {
                                intRate = newProgress;
                                pbWebviewProgress.setProgress(intRate);
                            }
                        } else {
                            // A report of 100 closes both the dialog and the progress bar, just as
                            // onPageFinished does.
                            setWebViewCloseLoading(pbWebviewProgress, true);
                        }
                    }
                });

                webview.setWebViewClient(new WebViewClient() {

                    /**
                     * 當网页画面都加载完成时
                     */
                    @Override
                    public void onPageFinished(WebView CB_view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        // After the default handling, closes the loading UI and runs the token
                        // check with -999 instead of a load error code, so a finished page can
                        // still trigger re-login.
                        super.onPageFinished(CB_view, url);

                        // 关闭读取画面
                        setWebViewCloseLoading(pbWebviewProgress, true);
                        // 检查是否重新登入
                        chkTokenTimeOut(CB_view, -999, true);

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + CB_view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl=" + CB_view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl=" + CB_view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + CB_view.getOriginalUrl());
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);

                        // Each new page restarts the bar at 10 and shows it with the loading
                        // dialog, undoing the GONE state set in showWebView.
                        intRate = 10;
                        pbWebviewProgress.setProgress(intRate);
                        pbWebviewProgress.setVisibility(View.VISIBLE);
                        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);

                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        // Always resends, because the PDF page is reached by a POST and would
                        // otherwise stall on resubmission.
                        resend.sendToTarget();
                    }

                    @Override
                    public void onReceivedHttpError(WebView cb_view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        // HTTP errors get the same handling as a finished page: close the loading
                        // UI, then check the token with -999.
                        super.onReceivedHttpError(cb_view, request, errorResponse);

                        setWebViewCloseLoading(pbWebviewProgress, true);
                        // 检查是否重新登入
                        chkTokenTimeOut(cb_view, -999, true);
                    }

                    /**
                     * 接收SSL错误事件
                     */
                    @Override
                    public void onReceivedSslError(WebView CB_view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        setWebViewCloseLoading(pbWebviewProgress, true);

                        SslCertificate tempcer = error.getCertificate();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        // Cancelling aborts the load for any SSL error; there is no path that
                        // proceeds, and the user only sees a toast.
                        handler.cancel();
                    }

                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    public boolean shouldOverrideUrlLoading(WebView cb_view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
                        // Both overloads log and defer to the default, so the WebView itself
                        // follows every link and redirect.
                        return super.shouldOverrideUrlLoading(cb_view, url);
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView cb_view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
                        return super.shouldOverrideUrlLoading(cb_view, request);
                    }

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(final WebView cb_view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");

                        // Only a failure of the main pdfviewer URL blanks the view. Sub-resource
                        // failures keep the page and still show the toast.
                        setWebViewCloseLoading(pbWebviewProgress, true);
                        // 是否为目前需要的CallBack网址
                        final boolean blnReqLoadPage = request.getUrl().toString().equalsIgnoreCase(html_URL);
                        // 错误代码
                        int errorCode = error.getErrorCode();
                        // 错误讯息
                        String errMsg = (error.getDescription() != null) ? error.getDescription().toString() : "";

                        // Joins the code and description. For example, code -2 with description
                        // "net::ERR_X" gives "-2", then strDOT, then "net::ERR_X"; an empty
                        // description gives just "-2".
                        errMsg = String.valueOf(errorCode) + (!errMsg.equalsIgnoreCase("") ? AppConfig.strDOT : "") + errMsg;

                        // 检查是否重新登入
                        if (!chkTokenTimeOut(cb_view, errorCode, true)) {
                            // 一般错误处理
                            if (blnReqLoadPage) {
                                // Clears the failed page so the WebView's default error page is
                                // not left on screen.
                                cb_view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errMsg));
                        }
                    }

                    // 处理网页错误
                    @Override
                    public void onReceivedError(final WebView cb_view, final int errorCode, final String description, final String failingUrl) {
                        // Callback for older WebView versions, with the same flow as the
                        // request-based overload above but taking the raw code, description and
                        // URL.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        // 取消网页刷新动画
                        setWebViewCloseLoading(pbWebviewProgress, true);

                        // 是否为目前需要的CallBack网址
                        final boolean blnReqLoadPage = failingUrl.equalsIgnoreCase(html_URL);
                        // 错误讯息
                        String errMsg = (description != null) ? description : "";
                        // Message format matches the newer overload, so both show the same toast
                        // text for the same error.
                        errMsg = String.valueOf(errorCode) + (!errMsg.equalsIgnoreCase("") ? AppConfig.strDOT : "") + errMsg;

                        // 检查是否重新登入
                        if (!chkTokenTimeOut(cb_view, errorCode, true)) {
                            // 一般错误处理
                            if (blnReqLoadPage) {
                                cb_view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errMsg));
                        }
                    }
                });

                // Loading a blank page first clears any earlier content before the new POST
                // starts.
                webview.loadUrl("about:blank");

                // 判别是否已联机,才继续执行动作
                if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams=" + sParams.toString());
                    showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    // String.getBytes() encodes the body in the platform default charset.
                    webview.postUrl(html_URL, sParams.getBytes());
                } else {
                    // Offline, the URL is cleared so no later error callback matches it as the
                    // main page.
                    html_URL = "";
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message pHandlerMsg) {
            Bundle pHandlerBundle = pHandlerMsg.getData();
            switch (pHandlerMsg.what) {
                // Reply to the re-login that chkTokenTimeOut starts through reLoginBack.
                case 10002:// 重新登入后,接受Message进行相关处理 等同帐号别人登入 or Token过期
                    // 取得回传 网路是否正常
                    boolean isAsyncStatus = pHandlerBundle.getBoolean("AsyncStatus");
                    // 取得回传 是否因为网路造成
                    boolean isAsyncNoNetwork = pHandlerBundle.getBoolean("AsyncNoNetwork");
                    // 取得错误讯息
                    String strMsg = pHandlerBundle.getString("AsyncErrMsg");
                    // 取得回传资料
                    String stResponseData = pHandlerBundle.getString("AsyncData");

                    boolean blnIsOtherLogin = false;

                    if (isAsyncStatus) {// 有回传资料
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(stResponseData);
                        if (infoLoginApp != null) {
                            // Status "0" stores the new login data. strMsg then keeps whatever
                            // AsyncErrMsg held, and the check below decides between reloading and
                            // startLogin.
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) { // 登入成功
                                // 将资料存入至暂存
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {// 别人登入
                                // Status "-2" marks the error as caused by another login and falls
                                // back to err_LOGIN_default when the server message is empty.
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                                blnIsOtherLogin = true;
                            } else {
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                            if (strMsg.equalsIgnoreCase("")) {
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                        // Any non-empty message goes to startLogin. Only an empty one clears the
                        // re-login flag and reposts the page with the refreshed token.
                        if (!isEmptyString(strMsg)) {// 错误
                            startLogin(WebPDFViewer.this, strMsg, blnIsOtherLogin, stResponseData);
                        }else{
                            setIsRunReLogin(false);

                            //执行重连URL
                            if (nowActionStatus == NowActionStatus.showWebPDFViewer) {
                                showWebView();
                            }
                        }
                    } else {
                        // A failed request closes the loading UI and clears the re-login flag
                        // before handing off to startLogin.
                        setWebViewCloseLoading(pbWebviewProgress, true);
                        setIsRunReLogin(false);
                        if (isEmptyString(strMsg)) {
                            // The fallback text depends on whether the failure came from having no
                            // network.
                            strMsg = getResources().getString(isAsyncNoNetwork ? R.string.http_netNotConnect : R.string.err_LOGIN_default);
                        }
                        startLogin(WebPDFViewer.this, strMsg, blnIsOtherLogin, stResponseData);
                    }
                    break;
            }
        }
    };

    /**
     * 显示其余错误提示讯息
     */
    @Override
    public void showOther(String title, String message) {
        // The positive button has no action of its own beyond closing the dialog, and touches
        // outside it do not dismiss it.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    /*
     * =============================================================================
     * Cycle生命周期
     * =============================================================================
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 初始化物件
         */
        setContentView(R.layout.web_of_common_page);
        mContext = this;
        intent = getIntent();
        appMain = (AppMain) getApplicationContext();
        // The async task reports to the same handler and is released in onDestroy.
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        // The head bar's left and right containers are wired to objectClickListener.
        initHeadBar(objectClickListener, R.string.view_file, true, false);

        /**
         * 获取传递参数
         */
        if (intent.getExtras().containsKey(BUNDLEP_P_FILE_ID)) {
            // If the extra is absent, file_id stays empty and is still sent in the signed request.
            file_id = intent.getExtras().getString(BUNDLEP_P_FILE_ID);
        }


        /**
         * 获取暂存资料
         */
        // 如果暂存资料包含返回资讯.恢复之前资料
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        /**
         * 确认Webview核心是否存在
         */
        boolean chkWebViewCore = isExistWebViewCore();

        // Without a WebView core, only an error dialog appears and setup stops. webview stays
        // null, which is why onDestroy checks for null.
        if (!chkWebViewCore) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), // title
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist), // message
                    true, // cancelable
                    AlertDialogHelper.MessageType.alert); // messageType
            return;
        } else {
            // 初始化项目
            initItem();
            // 初始化画面
            setView();
            // 设置监听事件
            setListener();
            // 初始化画面Item资料
            initData();
        }
    }

    /*
     * 当画面Back时
     */
    @Override
    public void onActivityResult(int iRequestCode, int iResultCode, Intent data) {
        // A successful login from startLogin reruns initData, which reposts the page and clears
        // the cached data again.
        if (iResultCode == AppConfig.ACT_LOGIN_SUCC) {
            // 重新初始化画面资料
            initData();
        }

        super.onActivityResult(iRequestCode, iResultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放webview
        if (webview != null) {
            // The WebView is detached from its parent before stopLoading and destroy.
            if (webview.getParent() != null) {
                ((ViewGroup) webview.getParent()).removeView(webview);
            }
            webview.stopLoading();
            webview.removeAllViews();
            webview.destroy();
        }

        cancelToast();
        // Releases the async task created in onCreate; this runs even when setup stopped early for
        // a missing WebView core.
        appAsyncTask.setRelease();

    }

    /**
     * 在意外退出时执行
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        // The flag written next lets getCacheData detect, on recreation, that the system destroyed
        // this activity.
        super.onSaveInstanceState(outState);
        // 纪录系统回收Activity,重启动时恢复资料
        outState.putBoolean(BUNDLE_IsSysDestroy, true);
    }
}
