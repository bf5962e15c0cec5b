/*
 * Shows a customer-data edit page in a WebView. The page is loaded by POSTing a signed parameter
 * list (token, cust_code, culture, sig) to a server URL. onCreate checks that a WebView core
 * exists, reads the customer code, wires the views and then calls initData, which reaches
 * showWebView. showWebView rebuilds the request and reinstalls the WebView clients each time it
 * runs. Load errors and page finishes go through chkTokenTimeOut, which can start a re-login whose
 * answer returns through loginHandler and reloads the page according to nowActionStatus. An
 * intercepted app action URL with status "0" closes the screen with result code 200.
 */
package com.zallalio.servicejdc.app.custhist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.ProgressBar;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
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

@SuppressLint({ "ResourceAsColor" })
public class EditCustDataWeb extends AppBaseActivity {
    // Serves both as the prefix of every trace line and as the cache key that
    // clearSystemReleaseCache passes to removeCacheDataByType.
    private static final String TAG = EditCustDataWeb.class.getSimpleName();
    private Context context;
    private AppMain appMain;
    // ================================================================
    private Intent intent;
    // Read once in onCreate; initItem takes the customer code from it only when the intent
    // actually carries that extra.
    private Bundle extras;
    // ================================================================
    // Thread
    private AppAsyncTask asyncTask;
    // Created before the WebView core check in onCreate, so the failure dialog can be shown even
    // when the rest of setup is skipped.
    private AlertDialogHelper alertDialogHelper;
    // ================================================================
    // Layout
    private RefreshableWebView refreshableWebView;
    // Taken from refreshableWebView in setView, so it stays null when onCreate returns early;
    // onDestroy checks it for null for that reason.
    private WebView webView;
    private ProgressBar progressBar;
    // ================================================================
    //
    private String custCode;
    //
    private boolean sysDestroyed = false;
    //
    private String url = "";
    // Form body for the POST. showWebView rebuilds it on every load and resets it to "" first, so
    // a signing failure leaves an empty body instead of the previous parameters.
    String postParams = "";
    //
    private int progress = 5;
    /**
     * 記錄現在要顯示的畫面狀態<BR>
     * 重新登入完成後依此狀態切換到相對應的畫面<BR>
     * none:預設值<BR>
     * showAddCustDataWeb:重新登入後重新顯示網頁<BR>
     */
    public enum NowActionStatus {
        /**
         * Set by showWebView on every load; after a successful re-login, loginHandler reloads the
         * page when it finds this state.
         */
        showAddCustDataWeb,
        /**
         * Default state; with it, a successful re-login clears the re-login flag and shows
         * nothing.
         */
        none
    }

    // Only showWebView writes this field and nothing resets it, so once a load has been attempted
    // a later successful re-login always reloads the page.
    private NowActionStatus nowActionStatus = NowActionStatus.none;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setView looks up the WebView container and progress bar by
        // id.
        super.setContentView(R.layout.web_of_common_page);

        this.context = this;

        this.intent = getIntent();
        this.extras = getIntent().getExtras();

        this.appMain = (AppMain) this.getApplicationContext();

        // loginHandler is a field initializer, so it already exists when onCreate runs; the async
        // task reports its re-login results to it.
        this.asyncTask = new AppAsyncTask(this, loginHandler);
        this.alertDialogHelper = new AlertDialogHelper(this);

        // Non-null only when the activity is being recreated; getCacheData then restores the flag
        // that onSaveInstanceState stored.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // Returning here skips initItem, setView, setListener and initData, so the web views stay
        // unset and only the error dialog is shown.
        if (!isExistWebViewCore()) {
            // 顯示MessageDialog(dlgErrorTitle,dlg_msgWebview_Core_not_exist)
            this.alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true,
                    AlertDialogHelper.MessageType.alert);
            return;
        }

        initItem();

        // setView must run before setListener and initData, because both use refreshableWebView
        // and the head-bar tag that setView assigns.
        setView();
        setListener();

        // Also reached again from onActivityResult after a successful login, which reloads the
        // page with a fresh token.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            // Detaching from the parent before destroy keeps a destroyed WebView from remaining in
            // the layout hierarchy.
            if (this.webView.getParent() != null) {
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            }
            // Stops any running load, drops child views and then destroys the WebView, in that
            // order.
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        cancelToast();
        // asyncTask is created before the early return in onCreate, so it is always set here.
        this.asyncTask.setRelease();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        // getCacheData reads this flag back into sysDestroyed on recreation, and
        // clearSystemReleaseCache resets it after the next load.
        super.onSaveInstanceState(outState);
        // 標記為系統回收
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
    }

    @Override
    protected boolean handleBackPressed() {
        // Returning true marks the back press as handled, so every back press goes through goBack
        // and its result code.
        goBack();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode:要求代碼;resultCode:回應代碼;Intent data:回傳資料
        switch (resultCode) {
            // Only ACT_LOGIN_SUCC triggers a reload. The requestCode is not checked, so any
            // launched activity returning that code reloads the page.
            case AppConfig.ACT_LOGIN_SUCC:
                initData();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 處理重新登入的回應結果
     */
    public Handler loginHandler = new Handler() {
        // Only messages whose what code is 10002 are handled; the Bundle carries the async status,
        // the no-network flag, an error message and the raw login response.
        public void handleMessage(Message msg) {
            Bundle result = msg.getData(); // 取得Bundle的包裹資訊，再由包裹資訊取得要回傳的資料
            // 判斷是否為Http通訊回應結果，不等於則不往下處理Http回應結果
            if (msg.what == 10002) {
                // getBoolean yields false for a missing key, so a Bundle without AsyncStatus takes
                // the failure branch below.
                boolean blnAsyncStatus = result.getBoolean("AsyncStatus");
                boolean blnAsyncNoNetwork = result.getBoolean("AsyncNoNetwork");
                String strAsyncErrMsg = result.getString("AsyncErrMsg");
                String strData = result.getString("AsyncData");
                // Becomes true only when the server status is "-2"; it is passed on to startLogin.
                boolean blnIsOtherLogin = false;
                // The message starts as the async error text. With status "0" and an empty error
                // text it stays empty, so the page is reloaded; any non-empty text sends the user
                // to the login flow instead.
                String strMsg = strAsyncErrMsg;

                if (blnAsyncStatus) {
                    InfoLoginApp itemLoginApp = InfoLoginApp.convStringToItem(strData);
                    // 做登入成功後處理
                    if (itemLoginApp != null) {
                        // Status "0" stores the new login parameters and the attach-file flag and
                        // marks the login as done; any other status takes the server message, or
                        // the default login error when that message is empty.
                        if (itemLoginApp.getStatus().equalsIgnoreCase("0")) {
                            // 設定新的LoginApp的訊息參數物件
                            setLogin_SuccParam(itemLoginApp);
                            setCanAttachFileFlag(itemLoginApp.getCan_attach_file());
                            // 標記已經完成登入
                            setIsLoginSucc(true);
                        } else {
                            blnIsOtherLogin = itemLoginApp.getStatus().equalsIgnoreCase("-2");
                            strMsg = isEmptyString(itemLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : itemLoginApp.getMsg();
                        }
                    } else {
                        // 顯示取得返回訊息字串
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        // Reached when the response text could not be turned into an InfoLoginApp;
                        // the async error text is used, or the default login error when it is
                        // empty.
                        strMsg = (strAsyncErrMsg.equalsIgnoreCase("")) ? getResources().getString(R.string.err_LOGIN_default) : strAsyncErrMsg;
                    }
                    // 顯示取得登入回傳訊息
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                    // ====================================================================================
                    // 有訊息則轉到登入流程
                    if (!isEmptyString(strMsg)) {
                        // Hands the message, the other-login flag and the raw response to the
                        // login flow instead of reloading.
                        startLogin(EditCustDataWeb.this, strMsg, blnIsOtherLogin, strData);
                    } else {
                        // Clears the re-login flag before reloading, so a later timeout can start
                        // a new re-login.
                        setIsRunReLogin(false);
                        // 依記錄的畫面狀態切換顯示
                        switch (nowActionStatus) {
                            // 登入後重新顯示網頁
                            case showAddCustDataWeb:
                                showWebView();
                                break;
                        }
                    }
                } else {
                    // Async failure: clears the re-login flag, closes the loading UI and shows a
                    // toast, either the no-network text or the error text (default login error
                    // when empty).
                    setIsRunReLogin(false);
                    setWebViewCloseLoading(progressBar, true);
                    showToastActivityLocate(blnAsyncNoNetwork ? getResources().getString(R.string.http_netNotConnect)
                            : (isEmptyString(strAsyncErrMsg) ? getResources().getString(R.string.err_LOGIN_default) : strAsyncErrMsg));
                }
            }
        }
    };

    /**
     * 檢查伺服器是否回傳Session逾時提醒語句，是則自動執行重新登入Session更新再進行下一步流程
     *
     * @param webView                   發生狀況的WebView
     * @param intErrorCode              回傳的錯誤代碼
     * @param blnNeedCloseLoadingDialog 是否歸還讀取的LoadingDialog物件
     */
    private boolean chkTokenTimeOut(WebView webView, int intErrorCode, boolean blnNeedCloseLoadingDialog) {
        // isTokenTimeOut makes the decision. On timeout a loading dialog is shown and reLoginBack
        // reports to loginHandler, which reloads the page. The returned value tells the error
        // callbacks to skip their own blanking and toast.
        boolean blnIsTokenTimeOut = isTokenTimeOut(webView,intErrorCode, blnNeedCloseLoadingDialog);
        if (blnIsTokenTimeOut) {
            // 顯示LoadingDialog
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted through runOnUiThread so the dialog is created on the main thread
                    // whatever thread the caller runs on.
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, loginHandler);
        }
        return blnIsTokenTimeOut;
    }

    /**
     * 取得使用者在當方法前儲存下的各式自訂儲存參數<BR>
     *
     * @param savedInstanceState
     */
    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData.savedInstanceState=" + savedInstanceState);
        // 判斷是否於記憶體中存有回復重要資訊
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            this.sysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        }
    }

    /**
     * 清除系統回收後的緩存參數
     */
    private void clearSystemReleaseCache() {
        this.sysDestroyed = false;
        // Drops the cached data stored under this activity's TAG at its activity level; initData
        // calls this after each reload.
        this.appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * 設定項目
     */
    private void initItem() {
        // custCode stays null when the extra is missing, and that null is then sent as the
        // cust_code parameter.
        if (this.intent != null && this.intent.hasExtra("BUNDLE_P_CUST_CODE")) {
            this.custCode = extras.getString("BUNDLE_P_CUST_CODE");
        }
    }

    /**
     * 設定初始資料內容呈現畫面
     */
    private void initData() {
        // When the right head-bar button is visible and its tag holds the refresh icon set in
        // setView, pull-to-refresh is disabled so that reloads come from the button.
        if (rlRight.getVisibility() == View.VISIBLE) {
            int intDrawable = (Integer) ivHeadRight.getTag();
            if (intDrawable == R.drawable.refresh) {
                refreshableWebView.setEnabled(false);
            }
        }
        // Loads the page first, then clears the recreation cache state.
        showWebView();
        clearSystemReleaseCache();
    }

    /**
     * 設定原件監聽
     */
    private void setListener() {
        refreshableWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ends the pull gesture before reloading, so the refresh indicator does not wait
                // for the page.
                refreshableWebView.finishRefreshing();
                showWebView();
            }
        });
    }

    /**
     * 設定頁面Layout項目設置及抬頭Layout設定
     */
    private void setView() {
        // ============================================================
        refreshableWebView = (RefreshableWebView) this.findViewById(R.id.web_of_common_page_webview);
        progressBar = (ProgressBar) this.findViewById(R.id.web_of_common_page_pbWebviewProgress);
        // ================================================================
        initHeadBar(headBarClickListener, R.string.cust_data_edit, true, false);
        ivHeadRight.setImageResource(R.drawable.refresh);
        // The tag stores the drawable id because initData has to check which icon is shown and the
        // image view does not report it.
        ivHeadRight.setTag(R.drawable.refresh);
        // ================================================================
        webView = refreshableWebView.getWebView();
    }

    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The left head-bar button behaves like back; the right one reloads the page.
            switch (view.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                case R.id.include_head_bar_rlRight:
                    showWebView();
                    break;
            }
        }
    };

    /**
     * 按下上一頁
     */
    public void goBack() {
        // Returns result code 501 with the intent that started this screen, then closes it.
        setResult(501,intent);
        finish();
    }

    /**
     * 在畫面底部顯示Toast
     *
     * @param msg 要顯示的訊息
     */
    private void showToastActivityLocate(String msg) {
        showToast(msg, Gravity.BOTTOM, true);
    }

    /**
     * 顯示預設首頁
     */
    private void showWebView() {
        // All WebView setup runs on the UI thread because showWebView is also called from
        // loginHandler and the refresh listener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The state is recorded before the request is built, so a token timeout during
                // this load leads loginHandler to reload the page.
                nowActionStatus = NowActionStatus.showAddCustDataWeb;
                // The bar stays hidden until onPageStarted makes it visible again.
                progressBar.setVisibility(View.GONE);
                // ======================================================================
                List<Pair<String, String>> GP = new ArrayList<Pair<String, String>>();
                postParams = "";

                // The full address is kept in the url field, so the error callbacks can tell
                // whether the failing request is the main page.
                url = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context)) + "/APPAPI/cust/upd_CustData.aspx";
                try {
                    // The token, customer code and culture are added in this order before signing.
                    GP.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    GP.add(new Pair<String, String>("cust_code", custCode));
                    GP.add(new Pair<String, String>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                    // =========================================================================
                    // ParamSigner簽章功能，製作送出訊號
                    ParamSigner mSigner = new ParamSigner();
                    mSigner.setParams(GP);

                    // The signature is computed while the list holds only the three pairs above,
                    // and is then appended as "sig".
                    GP.add(new Pair<String, String>("sig", ParamSigner.sign(mSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
                    // =========================================================================
                    postParams = getUrlParamString(GP);
                } catch (NoSuchAlgorithmException e) {
                    // On failure only a toast is shown; the load below still runs with the empty
                    // postParams.
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }
                // ================================================================================
                WebSettings webSettings = webView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                // 可以跟網頁 JavaScript 互動
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setUseWideViewPort(true);
                // No cache mode together with clearCache below makes every load fetch the page
                // again from the server.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLoadWithOverviewMode(true);
                // The whole user agent string is replaced by "token=" followed by the stored login
                // token.
                webSettings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,true));
                webView.clearCache(true);
                webView.requestFocus();
                // ================================================================================
                webView.setWebChromeClient(new WebChromeClient() {
                    /*
                     * 設置网页加载的进度条
                     */
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Below 100 the callback makes sure the loading dialog is shown and moves
                        // the bar forward only. Example: with progress at 10, updates of 30, 20
                        // and 70 show 30, 30 and 70. At 100 the loading UI is closed.
                        if (newProgress < 100) {
                            if (!isShowLoading()) {
                                showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                            }
                            if (progress < newProgress) {
                                progress = newProgress;
                                progressBar.setProgress(progress);
                            }
                        } else {
                            setWebViewCloseLoading(progressBar, true);
                        }
                    }
                });
                //  此WebViewClient會使的目前這個App處裡WebView的動作，如果沒有設定的話會出現其他瀏覽器處理此次網頁動作
                webView.setWebViewClient(new WebViewClient() {
                    /*
                     * 错误处理
                     */
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Pre-API-23 error callback. The message is the code, then
                        // AppConfig.strDOT and the description when there is one; for example code
                        // 404 with no description gives "404".
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        setWebViewCloseLoading(progressBar, true);
                        boolean blnIsError = failingUrl.equalsIgnoreCase(url);
                        description = (description == null) ? "" : description;
                        String strError = String.valueOf(errorCode) + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;
                        // The page is blanked only when the failing URL is the main page URL, but
                        // the error toast appears for any failing request unless a token timeout
                        // took over.
                        if (!chkTokenTimeOut(view,errorCode, true)) {
                            // 如果判斷是網頁連線錯誤要清除網頁內容
                            if (blnIsError) {
                                view.loadUrl("about:blank");
                            }
                            // ========================================================================
                            // 顯示錯誤訊息
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strError));
                        }
                    }

                    /*
                     * 错误处理,APILevel 23才支援
                     */
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // Same handling as the older callback, with the code and description read
                        // from WebResourceError.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        setWebViewCloseLoading(progressBar, true);
                        boolean blnIsError = request.getUrl().toString().equalsIgnoreCase(url);
                        int errorCode = error.getErrorCode();
                        String description = ((error.getDescription() != null) ? error.getDescription().toString() : "");
                        String strError = String.valueOf(errorCode) + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;
                        if (!chkTokenTimeOut(view,errorCode, true)) {
                            // 如果判斷是網頁連線錯誤要清除網頁內容
                            if (blnIsError) {
                                view.loadUrl("about:blank");
                            }
                            // ========================================================================
                            // 顯示錯誤訊息
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strError));
                        }
                    }

                    /*
                     * Http错误处理
                     */
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        setWebViewCloseLoading(progressBar, true);
                        boolean blnIsError = request.getUrl().toString().equalsIgnoreCase(url);
                        // The HTTP status code is passed to chkTokenTimeOut in place of a WebView
                        // error code, so the status also takes part in the timeout check.
                        int statusCode = errorResponse.getStatusCode();
                        String reasonPhrase = ((errorResponse.getReasonPhrase() != null) ? errorResponse.getReasonPhrase() : "");
                        String strError = String.valueOf(statusCode) + (reasonPhrase.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + reasonPhrase;
                        if (!chkTokenTimeOut(view,statusCode, true)) {
                            // 如果判斷是網頁連線錯誤要清除網頁內容
                            if (blnIsError) {
                                view.loadUrl("about:blank");
                            }
                            // ========================================================================
                            // 顯示錯誤訊息
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strError));
                        }
                    }

                    /*
                     * 页面完成加载事件
                     */
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        super.onPageFinished(view, url);
                        // 关闭进度条
                        setWebViewCloseLoading(progressBar, true);
                        // Every finished page is checked for a token timeout with -999 instead of
                        // a received error code; the result is ignored here, because a timeout
                        // starts the re-login by itself.
                        chkTokenTimeOut(view,-999, true);
                        // ================================================================================
                        String title = view.getTitle();
                        //
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + title);
                        String getUrl = view.getUrl();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl=" + getUrl);
                        String getOriginalUrl = view.getOriginalUrl();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl=" + getOriginalUrl);
                        String getTitle = view.getOriginalUrl();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + getTitle);
                    }

                    /*
                     * 页面开始加载事件
                     */
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                        // Resetting to 10 lets later onProgressChanged values above 10 move the
                        // bar again for this load.
                        progress = 10;
                        progressBar.setProgress(progress);
                        progressBar.setVisibility(View.VISIBLE);
                        showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                        super.onPageStarted(view, url, favicon);
                    }

                    /*
                     * https请求处理
                     */
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        setWebViewCloseLoading(progressBar, true);
                        error.getCertificate();
                        // ======================================================================================
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        // Cancelling stops the load for this TLS failure, after the loading UI is
                        // closed and a toast is shown.
                        handler.cancel();// 取消请求
                    }

                    /*
                     * 所有Url在這邊顯示，當要打電或其他WebView內部功能時要在此處理log.w
                     * APILevel < 24(含21,包含Google TV) 且 Url跳轉都回傳false的時候進入
                     */
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
                        TraceUtility.traceData(traceType,TAG, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(traceType,TAG, "shouldOverrideUrlLoading.url=" + url);

                        // Only app action URLs are intercepted. Links to other hosts open outside
                        // the app; all others load in this WebView.
                        if (isServicejdcAction(url)) {
                            // The action URL is parsed for the ProcStatus action; its third
                            // element holds the status text. Status "0" shows the server message
                            // and returns with result code 200. Any other result shows a
                            // parameter-error toast, and returning true keeps the action URL from
                            // loading in the WebView.
                            String[] temp = converServicejdcAction(url, AppUtility.HtmlApiAction.ProcStatus);
                            if (temp != null) {
                                ItemAppStatus itemAppStatus = ItemAppStatus.convStringToItem(temp[2]);
                                if (itemAppStatus != null) {
                                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                                        showToast(itemAppStatus.getMsg(),Gravity.BOTTOM,true);
                                        // ========================================================================
                                        //  呼叫上一頁並回傳200的結果代碼
                                        goBack(context, intent, sNowNodeCode, 200);
                                        return true;
                                    }
                                }
                            }
                            showToast(context.getResources().getString(R.string.err_msg_param_error));
                            return true;
                         }
                        return openOtherHostOutside(url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
                        // The framework's default for this overload forwards the request URL to
                        // the String version above, so the same rules apply on newer API levels.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    /*
                     * 对Form请求的处理。进表单
                     */
                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        // Form data is resent without asking the user when a posted page is
                        // reloaded.
                        resend.sendToTarget();
                    }
                });

                // Blanking first removes the previous page before the new POST or the no-network
                // toast.
                webView.loadUrl("about:blank");
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    // 參數含token，只記錄長度
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + postParams.length());
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                    webView.postUrl(url, postParams.getBytes());// 以POST方式送出參數
                } else {
                    // Clearing url on no network means no later failing request matches it as the
                    // main page.
                    url = "";
                    // 網路無法連接(http_netNotConnect)
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    /**
     * 顯示錯誤訊息
     *
     * @param title 標題字串
     * @param msg   訊息字串
     */
    @Override
    public void showOther(final String title, final String msg) {
        // The positive button only closes the dialog; together with
        // setCanceledOnTouchOutside(false), a tap outside does not dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(EditCustDataWeb.this).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
