/*
 * Shows the user's pay stub page in a WebView by POSTing a signed form (login token, culture and a
 * signature) to a server path built from the app configuration. onCreate checks that a WebView
 * core exists, wires the views and the pull-to-refresh listener, then initData calls showWebView,
 * which configures the WebView, installs clients for progress, errors and navigation, and posts
 * the request when McpUtility.chk3G_WifiIsConnect reports a connection. Finished pages and load
 * errors go through chkTokenTimeOut; on a timeout a re-login runs, and its result reaches the
 * handler as message 10002, which calls showWebView again when actionStatus is
 * showQryPersonalSalary. The url, progress and actionStatus fields are shared between showWebView
 * and the WebView callbacks.
 */
package com.zallalio.servicejdc.app.sal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

@SuppressLint("ResourceAsColor")
public class sal_QryPersonalSalary extends AppBaseActivity {
    private static final String TAG = sal_QryPersonalSalary.class.getSimpleName();
    /**
     * Records which action to replay after a successful re-login; showWebView sets
     * showQryPersonalSalary and the handler switches on it.
     */
    public enum NowActionStatus {
        showQryPersonalSalary, none
    }
    private Context context;
    private Intent intent;
    private AppMain appMain;
    private AppAsyncTask asyncTask;
    private AlertDialogHelper alertDialogHelper;

    private RefreshableWebView refreshableWebView;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Read back from saved state in getCacheData and reset to false by clearSystemReleaseCache;
     * onSaveInstanceState always stores true.
     */
    private boolean isSysDestroy = false;
    /**
     * Address posted by showWebView; the error callbacks compare failing request URLs against it
     * to decide whether the main page failed.
     */
    private String url = "";
    /**
     * Form body built from the signed pairs; it stays empty when signing throws, and that empty
     * body is still posted.
     */
    String urlParams = "";
    /**
     * Highest progress shown for the current load; onPageStarted resets it to 10 and
     * onProgressChanged only raises it, so the bar never moves backwards. Example: at 40, a
     * callback of 30 changes nothing and a callback of 70 sets 70.
     */
    private int progress = 5;
    private NowActionStatus actionStatus = NowActionStatus.none;

//region init oncreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_of_common_page);
        this.context = this;

        intent = getIntent();
        this.appMain = (AppMain) getApplicationContext();
        this.asyncTask = new AppAsyncTask(this, handler);
        this.alertDialogHelper = new AlertDialogHelper(this);

        initHeadBar(headBarClickListener, R.string.sal_fun_title, true, true);

        // Saved state is restored before the WebView check so the flag is set even when the
        // activity stops early.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // Without a WebView core the activity stops after the alert, so setView never runs and
        // webView stays null; onDestroy checks webView for null because of this path.
        if (!isExistWebViewCore()){
            this.alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
            return;
        }
        initItem();
        setView();
        setListener();

        initData();
    }

    private void initItem() {

    }

    private void setView() {
        refreshableWebView = findViewById(R.id.web_of_common_page_webview);

        progressBar = findViewById(R.id.web_of_common_page_pbWebviewProgress);
        this.ivHeadRight.setImageResource(R.drawable.refresh);
        ivHeadRight.setTag(R.drawable.refresh);

        // The inner WebView of the refreshable wrapper is what every later call configures, loads
        // and destroys.
        this.webView = refreshableWebView.getWebView();
    }

    private void setListener() {
        refreshableWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ends the pull state at once and reloads; reloading a page loaded by postUrl can
                // raise onFormResubmission, which the client below answers by resending.
                refreshableWebView.completeRefresh();
                webView.reload();
            }
        });
    }

    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData.savedInstanceState=" + savedInstanceState);
        // The key is only present when onSaveInstanceState ran before the activity was recreated.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        }
    }

    private void initData() {
        // While the header shows the refresh icon, pull-to-refresh is disabled so refreshing goes
        // through the header button; the tag cast works because setView stored the drawable id as
        // the tag.
        if (rlRight.getVisibility() == View.VISIBLE && (Integer)ivHeadRight.getTag() == R.drawable.refresh) {
            refreshableWebView.setEnabled(false);
        }

        showWebView();

        // Runs after showWebView has been queued, clearing the saved-state flag and this screen's
        // cached data in the application object.
        clearSystemReleaseCache();
    }
//endregion

//region onActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login result reloads the page with the new token; any other result is
        // passed on unchanged.
        if (resultCode == AppConfig.ACT_LOGIN_SUCC) {
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
//endregion

//region uiCallBack
    public Handler handler = new Handler() {
        // Only message 10002 is handled. A failed async result closes the loading and shows its
        // error.
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int msgId = msg.what;
            // Message 10002 is the reply to reLoginBack, started from chkTokenTimeOut.
            if (msgId == 10002) {
                boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                boolean blnAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                String strMsg = bundle.getString("AsyncErrMsg");
                String strResponse = bundle.getString("AsyncData");
                boolean blnIsOtherLogin = false;

                if (blnAsyncStatus) {
                    //非同步結果為成功
                    InfoLoginApp responseStatus = InfoLoginApp.convStringToItem(strResponse);
                    if (responseStatus != null) {
                        // Status "0" stores the new login state; strMsg then keeps the async error
                        // text, so it must be empty for the page to be replayed below.
                        if (responseStatus.getStatus().equalsIgnoreCase("0")) {
                            //login 成功
                            setLogin_SuccParam(responseStatus);
                            setCanAttachFileFlag(responseStatus.getCan_attach_file());
                            setIsLoginSucc(true);
                        } else if (responseStatus.getStatus().equalsIgnoreCase("-2")) {
                            //其他地方登入
                            blnIsOtherLogin = true;
                            strMsg = responseStatus.getMsg();
                        } else {
                            strMsg = responseStatus.getMsg();
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg="+strMsg);
                        // A response that cannot be parsed always gets a non-empty message here,
                        // so it always leads to the login screen.
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin="+blnIsOtherLogin);
                    // Any non-empty message, from the server or the async layer, sends the user to
                    // login and skips the replay.
                    if (!isEmptyString(strMsg)) {
                        startLogin(sal_QryPersonalSalary.this, strMsg, blnIsOtherLogin, strResponse);
                        return;
                    } else {
                        // The re-login is over, so the flag is cleared before the pending action
                        // reloads the page with the new token.
                        setIsRunReLogin(false);

                        switch (actionStatus) {
                            case none:
                                break;
                            case showQryPersonalSalary:
                                showWebView();
                                break;
                        }
                    }
                } else {
                    // A failed call clears the re-login flag so a later timeout can start a new
                    // one.
                    setIsRunReLogin(false);
                    setWebViewCloseLoading(progressBar, true);
                    showToastActivityLocate(isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg);
                }
            }
        }
    };
//endregion

//region onClickListener
    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left (back) and right (refresh) header areas are handled; other ids fall
            // through.
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:      //返回
                    goBack();
                    break;

                case R.id.include_head_bar_rlRight:      //重新整理
                    webView.reload();
                    break;
            }
        }
    };
//endregion

//region on Override
    @Override
    protected boolean handleBackPressed() {
        // Returning true reports the back press as handled after goBack has finished the activity.
        goBack();
        return true;
    }
//endregion

//region onSaveInstanceState, showOther, onDestroy

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Marks that the system, not the user, destroyed this activity, so the next onCreate can
        // read it in getCacheData.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
    }

    @Override
    public void showOther(String title, String msg) {
        // One-button dialog whose button only dismisses it; touching outside does not close it.
        new android.app.AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(R.string.btnSure,
                new DialogInterface.OnClickListener() {//添加"Yes"按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before stopLoading, removeAllViews and destroy,
        // so destroy runs on a view no longer in the layout.
        super.onDestroy();

        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }

        cancelToast();
        // asyncTask is created before the WebView core check, so it exists and is released on
        // every path.
        asyncTask.setRelease();
    }
//endregion

//region button && check function
    public void goBack() {
        // Result code 501 is returned with the launching intent on every exit through goBack.
        setResult(501, intent);
        finish();
    }

//endregion

//region clear cache
    private void clearSystemReleaseCache() {
        isSysDestroy = false;
        // Removes cached data stored under this class's TAG at the current activity level.
        this.appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }
//endregion

    private boolean chkTokenTimeOut(final WebView view, int iErrorCode, boolean blnShowDialog) {
        // isTokenTimeOut decides; on a timeout the loading dialog is shown and reLoginBack reports
        // to the handler as message 10002. The return value lets callers skip their own error
        // toast.
        boolean isTimeOut = isTokenTimeOut(view, iErrorCode, blnShowDialog);
        if (isTimeOut) {
            // Posted to the UI thread so the dialog can be shown from any caller thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, handler);
        }

        return isTimeOut;
    }

    private void showToastActivityLocate(String msg){
            showToast(msg, Gravity.BOTTOM, true);
    }

    private void showWebView(){
        // All setup runs on the UI thread because showWebView is also called from the handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set first so that a re-login triggered during this load replays showWebView.
                actionStatus = NowActionStatus.showQryPersonalSalary;
                // The bar stays hidden until onPageStarted shows it for the real load.
                progressBar.setVisibility(View.GONE);
                url = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context)) + "/APPAPI/SAL/My_PayStub.aspx";

                List<Pair<String, String>> sigParams = new ArrayList<>();
                // Reset so a failed signing leaves an empty body rather than the previous one.
                urlParams = "";
                try {
                    sigParams.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    sigParams.add(new Pair<>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                    ParamSigner sig = new ParamSigner();
                    sig.addRandomParams(sigParams);
                    // The sig pair is appended last, after the signer has been given the token and
                    // culture pairs, and is computed with the signature key for this app key.
                    sigParams.add(new Pair<>("sig", ParamSigner.computeSignature(sig, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)))));

                    urlParams = getUrlParamString(sigParams);
                } catch (NoSuchAlgorithmException noSuchAlgorithmException ) {
                    // The load continues after this toast, so the page is posted without
                    // parameters.
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(noSuchAlgorithmException.getMessage())));
                }


                WebSettings webSettings = webView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setUseWideViewPort(true);
                // With LOAD_NO_CACHE and the clearCache call below, every open fetches the stub
                // from the server.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLoadWithOverviewMode(true);
                // The whole user agent is replaced by "token=" plus the login token.
                webSettings.setUserAgentString("token="+appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                webView.clearCache(true);
                webView.requestFocus();
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Below 100 the loading dialog is shown if hidden, and the bar only
                        // advances when the value exceeds the stored maximum.
                        if (newProgress < 100) {
                            if (!isShowLoading()) showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                            if (progress < newProgress) {
                                progress = newProgress;
                                progressBar.setProgress(newProgress);
                            }
                        } else {
                            // Reaching 100 closes the loading state even if onPageFinished has not
                            // run yet.
                            setWebViewCloseLoading(progressBar, true);
                        }
                    }
                });
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        // Always resends, so reloading the posted page repeats the POST without
                        // asking.
                        resend.sendToTarget();
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1="+url);
                        // Every new page starts the bar at 10 and shows the loading dialog,
                        // including the about:blank load before the post.
                        progress = 10;
                        progressBar.setProgress(progress);
                        progressBar.setVisibility(View.VISIBLE);
                        showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        super.onPageFinished(view, url);

                        // Loading is closed before the timeout check, which can show its own
                        // loading dialog for a re-login.
                        setWebViewCloseLoading(progressBar, true);

                        // Every finished page is checked for token timeout with the fixed code
                        // -999.
                        chkTokenTimeOut(view, -999, true);

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle="+view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl="+view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl="+view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle="+view.getOriginalUrl());
                    }

                    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onReceivedError(WebView view, int iErrorCode, String sDescription, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        setWebViewCloseLoading(progressBar, true);

                        // The url parameter hides the field, so the field is reached through the
                        // outer class.
                        boolean blnIsMainUrl = (url.equalsIgnoreCase(sal_QryPersonalSalary.this.url));
                        // Example: code -2 with a description gives "-2" + AppConfig.strDOT + the
                        // description; an empty or null description gives just "-2".
                        String strMsg = String.valueOf(iErrorCode) + ((sDescription == null) ? "" : ((!sDescription.equalsIgnoreCase("")) ? AppConfig.strDOT : "") + sDescription);

                        if (!chkTokenTimeOut(view, iErrorCode, true)) {
                            // Only a failing main page is replaced by about:blank; failing
                            // subresources just toast.
                            if (blnIsMainUrl) view.loadUrl("about:blank");

                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMsg));
                        }
                    }

                    @TargetApi(23)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        setWebViewCloseLoading(progressBar, true);

                        // Here url is the field, because this overload has no url parameter.
                        boolean blnIsMainUrl = (request.getUrl().toString().equalsIgnoreCase(url));
                        int iErrorCode = error.getErrorCode();
                        String strDescription = (error.getDescription() != null) ? error.getDescription().toString() : "";
                        String strMsg = String.valueOf(iErrorCode) + ((!strDescription.equalsIgnoreCase("")) ? AppConfig.strDOT : "") + strDescription;

                        if (!chkTokenTimeOut(view, iErrorCode, true)) {
                            if (blnIsMainUrl) view.loadUrl("about:blank");

                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMsg));
                        }
                    }

                    @Override
                    public void onReceivedHttpError(
                            WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        setWebViewCloseLoading(progressBar, true);

                        boolean blnIsMainUrl = (request.getUrl().toString().equalsIgnoreCase(url));
                        // The HTTP status with its reason phrase, for example 404 and "Not Found",
                        // forms the message the same way as above.
                        int iErrorCode = errorResponse.getStatusCode();         //error code, 如404
                        String strDescription = (errorResponse.getReasonPhrase() != null) ? errorResponse.getReasonPhrase() : "";
                        String strMsg = String.valueOf(iErrorCode) + ((!strDescription.equalsIgnoreCase("")) ? AppConfig.strDOT : "") + strDescription;

                        if (!chkTokenTimeOut(view, iErrorCode, true)) {
                            if (blnIsMainUrl) view.loadUrl("about:blank");

                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMsg));
                        }
                    }

                    @TargetApi(23)
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        // Loading is closed because the load is about to be cancelled.
                        setWebViewCloseLoading(progressBar, true);

                        SslCertificate cert = error.getCertificate();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));

                        // Cancelling stops the load of the resource with the certificate error.
                        handler.cancel();	// default
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
                        // A true result stops the WebView from loading the URL itself.
                        return openOtherHostOutside(url);
                    }

                    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
                        // The default implementation forwards to the String overload above, so
                        // openOtherHostOutside decides here too.
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });
                // Blanks the previous page before the new request.
                webView.loadUrl("about:blank");

                // Without a connection, the url is cleared and only a toast is shown.
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    // the parameters carry the login token and signature, so only their size is traced
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + urlParams.length());
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                    // getBytes uses the platform default charset to encode the form body.
                    webView.postUrl(url, urlParams.getBytes());
                } else {
                    url = "";

                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }
}
