/*
 * Shows a server-built extended query form in a WebView and hands the query the user runs to a
 * result list screen. Each load collects the login token, extend id, default query JSON and API
 * culture, signs them with ParamSigner, and posts them as a form body to the ExtendQuery page.
 * In-page action URLs are caught in shouldOverrideUrlLoading, which stores their payload in
 * queryJson and starts extendquery_result_list. Load errors first go through chkTokenTimeOut. When
 * the token has timed out, a re-login runs, and loginHandler reloads the page once it succeeds.
 * The setup order in onCreate matters: the launch item is read first, then the views, the listener
 * and the first load.
 */
package com.zallalio.servicejdc.app.extendquery;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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
import com.zallalio.servicejdc.app.info.item.ItemExtendQueryMenuItem;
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
 * Activity for one extended query menu entry. Its state is the menu item JSON, the extend id and
 * name taken from it, and the current query JSON that is re-posted on every reload.
 */
@SuppressLint("ResourceAsColor")
public class extendquery_query extends AppBaseActivity {
    /**
     * Used both as the trace tag and as the key passed to removeCacheDataByType, so renaming the
     * class changes that cache key.
     */
    private static final String TAG = extendquery_query.class.getSimpleName();

    private Context context;
    private Intent launchIntent;
    private Bundle launchExtras;
    private AppMain appMain;
    private RefreshableWebView refreshWebView;
    private WebView webView;
    private ProgressBar progressBar;
    private AlertDialogHelper dialogHelper;
    /**
     * Restored from saved state and reset to false by clearSystemReleaseCache; onSaveInstanceState
     * always writes true.
     */
    private boolean isSysDestroy = false;
    /**
     * Menu item JSON, taken from the launch extras or the saved instance state.
     */
    private String listJson;
    /**
     * Sent as qry_default on each post. It starts empty and is replaced by the payload of the last
     * in-page query action, so a later reload posts the query the user last ran.
     */
    private String queryJson = "";
    /**
     * Rebuilt on every load. The error callbacks compare it with the failing URL, and it is
     * blanked when there is no network, so those comparisons then fail.
     */
    private String queryUrl = "";
    private String extendId = "";
    private String extendName = "";
    /**
     * Form-encoded POST body. It is reset to empty at the start of each load, so if signing
     * throws, an empty body is posted.
     */
    String postParams = "";
    /**
     * Highest progress shown for the current page, so the bar never moves backwards; onPageStarted
     * resets it to 10.
     */
    private int loadProgress = 5;
    /**
     * Reads the item only when the launch intent carries the list JSON, and reads it from
     * launchExtras. Because onCreate runs getCacheData first, a value from the intent overrides
     * any restored listJson. If the JSON does not convert, extendId and extendName stay "" and the
     * head title is set to an empty string.
     */
    private void initItem() {
        if((launchIntent != null) && (launchIntent.hasExtra("BUNDLE_PARSER_CUSTOM_LIST_JSON"))){
            listJson = launchExtras.getString("BUNDLE_PARSER_CUSTOM_LIST_JSON");
            String sParam = listJson;
            if (sParam != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.sParam=" + sParam);
                ItemExtendQueryMenuItem itemExtendQueryMenu = ItemExtendQueryMenuItem.convStringToItem(sParam);

                if (itemExtendQueryMenu != null) {
                    extendId = itemExtendQueryMenu.getExtend_id();
                    extendName = itemExtendQueryMenu.getExtend_name();
                }
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "parser_custom_list_json = " + listJson);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "extentId = " + extendId);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "extendName = " + extendName);
            setHeadTitle(extendName);
        }
    }
    /**
     * Must run after setContentView. The WebView is the one inside the RefreshableWebView wrapper,
     * and pull-to-refresh is switched off; the head bar's right button, given the refresh icon
     * here, reloads through headBarListener instead.
     */
    @SuppressLint("AddJavascriptInterface") private void setView() {
        refreshWebView = (RefreshableWebView) findViewById(R.id.extendquery_query_webview);
        progressBar = findViewById(R.id.extendquery_query_pbWebviewProgress);
        webView = refreshWebView.getWebView();
        refreshWebView.setEnabled(false);
        ivHeadRight.setImageResource(R.drawable.refresh);
    }
    /**
     * Copies only the keys present in the bundle; missing ones keep their field defaults.
     */
    private void getCacheData(Bundle savedInstanceState){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData.savedInstanceState=" + savedInstanceState);
        if (savedInstanceState.containsKey("BUNDLE_PARSER_CUSTOM_LIST_JSON"))
            listJson = savedInstanceState.getString("BUNDLE_PARSER_CUSTOM_LIST_JSON");
        if (savedInstanceState.containsKey("BUNDLE_PARSER_CUSTOM_DATA_QUERY_JSON"))
            queryJson = savedInstanceState.getString("BUNDLE_PARSER_CUSTOM_DATA_QUERY_JSON");
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
            isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
    }
    /**
     * The refresh indicator is stopped before the reload so it does not keep spinning while the
     * page posts again.
     */
    private void setListener(){
        refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWebView.stopRefreshing();
                loadExtendQuery();
            }
        });
    }
    /**
     * Posts the query, then clears the cached data for this level. onActivityResult also calls it
     * to reload after a child screen returns.
     */
    private void initData() {
        loadExtendQuery();
        clearSystemReleaseCache();
    }

    /**
     * Clears the flag and drops cached data stored under TAG for this activity level.
     */
    private void clearSystemReleaseCache(){
        isSysDestroy = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }
    /**
     * Called from onCreate, the head bar, the refresh listener, loginHandler and onActivityResult.
     * The work is wrapped in runOnUiThread so the WebView is always configured and loaded on the
     * UI thread, whichever caller started it.
     */
    private void loadExtendQuery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showExtendQuery");
        runOnUiThread(new Runnable( ) {
            @Override
            @SuppressLint({"ObsoleteSdkInt", "SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
            public void run() {
                progressBar.setVisibility(View.GONE);

                // The server host selected for this context picks the base URL, and the
                // ExtendQuery page path is appended to it.
                final int CURRENT_DOMAIN = AppUtility.getServerHost(context);
                queryUrl = AppConfig.getURL(getResources().getString(R.string.appkey), CURRENT_DOMAIN) + "/APPAPI/Extend/ExtendQuery.aspx";

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[test.] parser_custom_data_query_json=" + queryJson);

                // The signer only sees the first four pairs: token, extendid, qry_default and
                // culture. sig is appended afterwards, so it is not part of what it signs.
                List<Pair<String, String>> params = new ArrayList<>();
                postParams = "";

                try {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launch next page clicked <extentId> = " + extendId);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "launch next page clicked <extendName> = " + extendName);

                    String token = appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true);
                    params.add(new Pair<>("token", token));
                    params.add(new Pair<>("extendid", extendId));
                    params.add(new Pair<>("qry_default", queryJson));

                    String culture = LanguageUtility.getApiLanguageParam(AppUtility.lang_setting);
                    params.add(new Pair<>("culture", culture));
                    ParamSigner signer = new ParamSigner();
                    signer.addParams(params);
                    // The signature key comes from AppConfig for this app key. Any change to the
                    // names, values or order of the pairs above changes the signature the server
                    // receives.
                    String signature = ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
                    params.add(new Pair<>("sig", signature));

                    postParams = getUrlParamString(params);
                } catch (NoSuchAlgorithmException errorOfAlgorithm) {
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(errorOfAlgorithm.getMessage())));
                }

                WebSettings setting = webView.getSettings();
                setting.setSupportZoom(false);
                setting.setBuiltInZoomControls(false);
                setting.setJavaScriptEnabled(true);
                setting.setDefaultTextEncodingName("utf-8");
                setting.setUseWideViewPort(true);
                // No-cache mode together with clearCache below makes each post fetch a fresh page.
                setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
                setting.setLoadWithOverviewMode(true);
                // Replaces the whole user agent string with "token=" followed by the saved login
                // token.
                setting.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "token set in user agent");

                //處理快取
                webView.clearCache(true);
                webView.requestFocus();
                // While progress is below 100, it shows the loading overlay if it is hidden and
                // moves the bar only upward. For example, steps of 30 then 25 leave the bar at 30.
                // At 100 the loading state is closed.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        if (newProgress < 100) {
                            if (!isShowLoading())
                                showLoading(context, LoadingMessage.msgLoadWaiting, false, null);

                            if (loadProgress < newProgress) {
                                loadProgress = newProgress;
                                progressBar.setProgress(newProgress);
                            }
                        } else {
                            setWebViewCloseLoading(progressBar, true);
                        }
                    }
                });
                // Resets the bar to 10 and shows loading on each new page, including the
                // about:blank load below.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);

                        //動畫走一輪
                        progressBar.setVisibility(View.VISIBLE);
                        loadProgress = 10;
                        progressBar.setProgress(loadProgress);
                        showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Runs the token check with the fixed code -999 instead of an error code.
                        // If that check finds a timeout, a re-login starts.
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        super.onPageFinished(view, url);
                        // Check Api Token Status
                        chkTokenTimeOut(view, -999, true);
                        setWebViewCloseLoading(progressBar, true);
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);

                        //檢核特殊行為並處理網頁內自建行為。
                        if (isServicejdcAction(url)) {
                            String[] parserUrlAction = converServicejdcAction(url, AppUtility.HtmlApiAction.QueryExtend);
                            if (parserUrlAction != null) {
                                String work_equ;
                                work_equ = parserUrlAction[2];
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "work_equ=" + work_equ);
                                queryJson = work_equ;
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "list's button clicked!" + queryJson);
                                //Start  ListActivity

                                Intent intentActivity = new Intent();
                                Bundle bundleActivity = new Bundle();
                                bundleActivity.putString("BUNDLE_EXTEND_ID", extendId);
                                bundleActivity.putString("BUNDLE_EXTEND_NAME", extendName);
                                bundleActivity.putString("BUNDLE_PARSER_CUSTOM_DATA_QUERY", queryJson);
                                bundleActivity.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                                intentActivity.putExtras(bundleActivity);

                                intentActivity.setClass(context, extendquery_result_list.class);
                                startActivityForResult(intentActivity, 9001);
                                return true;

                            } else {
                                String strErrorMessage = context.getResources().getString(R.string.err_msg_param_error);
                                showToast(strErrorMessage);
                                return true;
                            }
                        }

                        return openOtherHostOutside(url);
                    }

                    // Builds the message as code + strDOT + description, or just the code when the
                    // description is empty. When the token has not timed out, it blanks the view
                    // only if the main query URL failed, so subresource errors keep the page; a
                    // toast is shown in both cases.
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        setWebViewCloseLoading(progressBar, true);
                        boolean blnThisCall = failingUrl.equalsIgnoreCase(queryUrl);
                        String strMessage = (description == null ? "" : description);
                        strMessage = String.valueOf(errorCode) + (!strMessage.equalsIgnoreCase("") ? AppConfig.strDOT : "") + strMessage;
                        // Check Token Status
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (blnThisCall) view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMessage));
                        }
                    }

                    // The status code and reason phrase form the message the same way. For
                    // example, 404 with "Not Found" becomes "404", then strDOT, then "Not Found",
                    // and 500 with no phrase becomes "500".
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        setWebViewCloseLoading(progressBar, true);
                        boolean blnThisCall = request.getUrl().toString().equalsIgnoreCase(queryUrl);
                        int statusCode = errorResponse.getStatusCode();
                        String strMessage = errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "";
                        strMessage = String.valueOf(statusCode) + (!strMessage.equalsIgnoreCase("") ? AppConfig.strDOT : "") + strMessage;

                        // Check Token Status
                        if (!chkTokenTimeOut(view, statusCode, true)) {
                            if (blnThisCall) view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMessage));
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        setWebViewCloseLoading(progressBar, true);
                        boolean blnThisCall = request.getUrl().toString().equalsIgnoreCase(queryUrl);
                        int errorCode = (error.getErrorCode());
                        String strMessage = error.getDescription() != null ? error.getDescription().toString() : "";
                        strMessage = String.valueOf(errorCode) + (!strMessage.equalsIgnoreCase("") ? AppConfig.strDOT : "") + strMessage;

                        // Check Token Status
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (blnThisCall) view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMessage));
                        }
                    }

                    // Cancels the request on any certificate error and shows the SSL failure
                    // toast.
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        setWebViewCloseLoading(progressBar, true);
                        error.getCertificate();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        handler.cancel();
                    }

                    // Always resends, so a reload or back step onto the posted page repeats the
                    // POST without asking.
                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        resend.sendToTarget();
                    }
                });

                // Blanks the old page before the new post, so stale results are not left visible
                // while it loads.
                webView.loadUrl("about:blank");

                // Without mobile or Wi-Fi connectivity nothing is posted, and queryUrl is blanked.
                if(McpUtility.chk3G_WifiIsConnect(context)){
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams length=" + postParams.length());
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                    // The body is encoded with the platform default charset.
                    webView.postUrl(queryUrl, postParams.getBytes());
                } else {
                    queryUrl = "";
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }

            }
        });
    }

    /**
     * Receives the re-login result, code 10002, started by chkTokenTimeOut. strMsg starts as the
     * error text, and only server status "0" leaves it unchanged. If it is then empty, the page
     * reloads; otherwise startLogin is called. Status "-2" also marks a login from elsewhere.
     */
    public Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            boolean blnIsOtherLogin = false;
            Bundle bundle = msg.getData();
            if (msg.what == 10002) {
                boolean isSuccess = bundle.getBoolean("AsyncStatus");
                boolean isOffline = bundle.getBoolean("AsyncNoNetwork");
                String errMsg = bundle.getString("AsyncErrMsg");
                String responseObj = bundle.getString("AsyncData");
                String strMsg = errMsg;


                if (isSuccess) {//Login Succ
                    InfoLoginApp loginInfo = InfoLoginApp.convStringToItem(responseObj);
                    if (loginInfo != null) {
                        String strStatus = loginInfo.getStatus();
                        // On success the login data and the attach-file flag are stored before the
                        // reload below uses the token.
                        if (strStatus.equalsIgnoreCase("0")) {//認證成功

                            //取得LoginData且更新token Flag
                            setLogin_SuccParam(loginInfo);
                            setCanAttachFileFlag(loginInfo.getCan_attach_file());
                            setIsLoginSucc(true);
                        } else if (strStatus.equalsIgnoreCase("-2")) {//他處登入
                            blnIsOtherLogin = true;
                            strMsg = loginInfo.getMsg();
                        } else {//失敗
                            strMsg = loginInfo.getMsg();
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
                        // If the response does not convert and no error text came back, the
                        // default login error is used, so startLogin is called.
                        if(errMsg.equalsIgnoreCase("")) errMsg = getResources().getString(R.string.err_LOGIN_default);
                        strMsg = errMsg;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                    if (!isEmptyString(strMsg)) {
                        startLogin(extendquery_query.this, strMsg, blnIsOtherLogin, responseObj);
                    } else {
                        // The re-login flag is cleared before reloading, so a later timeout can
                        // start a new re-login.
                        setIsRunReLogin(false);
                        loadExtendQuery();
                    }
                } else {
                    // When the call itself failed, an empty message falls back to the no-network
                    // text if the call was offline, otherwise to the default login error.
                    if (isEmptyString(strMsg)) strMsg = getResources().getString(isOffline ? R.string.http_netNotConnect : R.string.err_LOGIN_default);
                    startLogin(extendquery_query.this, strMsg, blnIsOtherLogin, responseObj);
                }
            }
        }
    };

    /**
     * Returns whether isTokenTimeOut treats the code as a token timeout. If so, it shows loading
     * on the UI thread and starts reLoginBack with loginHandler. Callers skip their own blanking
     * and error toast when this returns true.
     */
    private boolean chkTokenTimeOut(final WebView webView, int errorCode, boolean back) {
        boolean isTimeOutError = isTokenTimeOut(webView, errorCode, back);
        if (isTimeOutError) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, loginHandler);
        }
        return isTimeOutError;
    }
    /**
     * A single button that only closes the dialog; touches outside do not dismiss it.
     */
    @Override
    public void showOther(String title, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        alertDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Shows a centred toast with the activity-locate flag set.
     */
    private void showToastActivityLocate(String msg){
        boolean isActivityLocate = true;
        showToast(msg, Gravity.CENTER, isActivityLocate);
    }
    /**
     * The left head button leaves the screen and the right one re-posts the query.
     */
    private View.OnClickListener headBarListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                case R.id.include_head_bar_rlRight:
                    loadExtendQuery();
                    break;
            }
        }
    };
    /**
     * Returns RESULT_CANCELED with the original launch intent as the result data.
     */
    public void goBack() {
        setResult(RESULT_CANCELED, launchIntent);
        finish();
    }

    /**
     * Only result code 996 is handled, whatever the request code. A user change is passed up the
     * chain with the same code; otherwise the page reloads with the current queryJson. super runs
     * for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 996){
            boolean isUserChange = false;
            if(data!=null) {
                if (data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                    isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            }
            if(isUserChange){
                Intent intentBack = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                intentBack.putExtras(bundle);
                goBack(context, intentBack, sNowNodeCode, 996);
            } else {
                initData();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restored state is read before initItem, so launch extras take priority over saved values.
     */
    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extendquery_query);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[extend_query] onCreate");

        context = this;//設定內容
        launchIntent = getIntent();
        launchExtras = getIntent().getExtras();
        appMain = (AppMain) getApplicationContext();
        dialogHelper = new AlertDialogHelper(this);
        initHeadBar(headBarListener, R.string.extends_list_title, true, true);
        if (savedInstanceState != null)
            getCacheData(savedInstanceState);

        // Without a WebView core only the error dialog is shown. None of the views are set up, so
        // webView stays null, which onDestroy checks.
        if (!isExistWebViewCore()) {
            dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
        } else {
            initItem();
            setView();
            setListener();
            initData();
        }
    }

    /**
     * The WebView is removed from its parent and stopped before destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if(parent!=null){
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }

    }

    /**
     * Saves both JSON strings and sets isSysDestroy to true for getCacheData to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putString("BUNDLE_PARSER_CUSTOM_LIST_JSON", listJson);
        outState.putString("BUNDLE_PARSER_CUSTOM_DATA_QUERY_JSON", queryJson);
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
    }

}
