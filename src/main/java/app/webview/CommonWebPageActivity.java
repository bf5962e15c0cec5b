/*
 * Abstract screen that shows one server page in a WebView, picked by a NowActionStatus that
 * subclasses supply and that intent extras or saved state can replace. onCreate restores saved
 * state, reads extras, binds views and then calls showWebData. showWebData builds a signed POST
 * body of token, optional extra params, culture and sig, and posts it to the page URL. Load errors
 * and finished pages go through chkTokenTimeOut, which can start a re-login whose result returns
 * to the handler as message 10002; a good login reloads the page. Action links in the page are
 * turned into NowActionStatus calls. Note edits are reported back to the caller when the screen
 * closes.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.BaseBundle;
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
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;
import com.zallalio.servicejdc.app.widget.exception.ParamParseException;
import com.zallalio.servicejdc.app.widget.webview.NowActionStatus;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public abstract class CommonWebPageActivity extends AppBaseActivity {


    /**
     * Also used as the key for this screen's cache entries in clearSystemReleaseCache.
     */
    private static final String TAG = "a";
    private RefreshableWebView refreshWebView;
    private WebView webView;  // 使用系统自带的webkit
    private ProgressBar progressBar;

    /**
     * Set from the saved bundle when the system recreated the screen, and reset once initData has
     * reloaded the page.
     */
    private boolean sysDestroyed = false;

    /**
     * URL of the main page request. Error callbacks compare failing URLs with it so that only a
     * failure of the page itself blanks the view; it is cleared when there is no network.
     */
    private String pageUrl = "";
    private String queryParam = "";
    /**
     * Form-encoded body of the last request, rebuilt on each showWebData call.
     */
    String postParams = "";
    /**
     * Highest load progress shown so far; onPageStarted resets it to 10 and it only goes up.
     */
    private int progress = 5;
    /**
     * Set when a child screen reports a note change; saved across recreation so goBack can still
     * report it.
     */
    private boolean noteEdited = false;
    /**
     * Taken from the BUNDLE_P_QUERY_DATE extra, or today's date when that extra is missing.
     */
    private String queryDate = "";

    private AppMain appMain;
    private Intent intent;
    private Bundle bundle;
    private Context context;
    private AlertDialogHelper alertDialogHelper;


    /**
     * Both fields are set while the object is being built, so createActionStatus runs before the
     * subclass constructor body. initItem can later set both to one shared instance taken from the
     * intent.
     */
    protected NowActionStatus actionStatus = createActionStatus();
    protected NowActionStatus queryAction = createActionStatus();

    private AppAsyncTask asyncTask;


    /**
     * Handles only message 10002. On success it reads the login reply: a "0" status stores the
     * login data, a "-2" status marks a login from elsewhere, and any other status uses the server
     * message. A non-empty message sends the user to the login screen; otherwise the page is
     * loaded again.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            BaseBundle b;
            b = msg.getData();
            // 10002: async task callback
            boolean isCallBack = (msg.what == 10002);
            if (isCallBack) {
                boolean blnAsyncStatus = b.getBoolean("AsyncStatus");
                boolean blnAsyncNoNetwork = b.getBoolean("AsyncNoNetwork");
                String strErrMsg = b.getString("AsyncErrMsg");
                String sData = b.getString("AsyncData");
                if (blnAsyncStatus) {
                    boolean blnIsOtherLogin = false;
                    // Starts as the task's error text; on a "0" login it stays that way, so the
                    // page is reloaded only if that text is empty.
                    String strMsg = strErrMsg;

                    InfoLoginApp ilaLoginSucc = InfoLoginApp.convStringToItem(sData);
                    if (ilaLoginSucc != null) {
                        if (!ilaLoginSucc.getStatus().equalsIgnoreCase("0")) {
                            // 如有錯誤,其他登入..
                            blnIsOtherLogin = ilaLoginSucc.getStatus().equalsIgnoreCase("-2");
                            // 錯誤訊息的內容
                            strMsg = ilaLoginSucc.getMsg();
                        } else {
                            setLogin_SuccParam(ilaLoginSucc);
                            setCanAttachFileFlag(ilaLoginSucc.getCan_attach_file());
                            setIsLoginSucc(true);
                        }
                    } else {
                        // 錯誤訊息的內容
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);
                        strMsg = strErrMsg;
                        // A reply that cannot be parsed and has no error text still gets the
                        // default login error, so the login screen is always shown.
                        if (strMsg.equalsIgnoreCase(""))
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                    // 顯示 Login 說明訊息.
                    if (!isEmptyString(strMsg)) {
                        startLogin(CommonWebPageActivity.this, strMsg, blnIsOtherLogin, sData);
                    } else {
                        // 如未發生登入訊息, 則直接顯示網頁. (再次顯示資料)
                        setIsRunReLogin(false); // 在這裡註記成已經登入..

                        if (actionStatus != null) {
                            showWebData(queryParam);
                        }
                    }
                } else {
                    // The task itself failed: the re-login flag is cleared and loading stops, but
                    // the page is not reloaded.
                    setIsRunReLogin(false);
                    setWebViewCloseLoading(progressBar, true);
                    showToastActivityLocate(isEmptyString(strErrMsg) ? getResources().getString(R.string.err_LOGIN_default) : strErrMsg);
                }
            }
        }
    };

    public CommonWebPageActivity() {
        super();
    }

    /**
     * Releases the app-wide WebView before going back with the given request code.
     */
    private void returnToCaller(Intent intent, int requestCode) {
        if (appMain != null)
            appMain.destroyWebView();
        goBack(context, intent, sNowNodeCode, requestCode);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Marks the bundle as coming from a system teardown; getCacheData reads this and the keys
        // below, so the names must match in both places.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putSerializable("BUNDLE_SV_nowQueryAction", queryAction);
        outState.putSerializable("BUNDLE_SV_ActionStatus", actionStatus);
        outState.putString("BUNDLE_P_SV_Param", queryParam);
        outState.putBoolean("BUNDLE_isEditNote", noteEdited);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The view is taken off its parent before destroy so the layout no longer holds it.
        if (webView != null) {
            if (webView.getParent() != null)
                ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        asyncTask.setRelease();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult");

        switch (resultCode) {
            // A child screen sends 996. If it flags a user change, the flag is passed up with the
            // same code; otherwise the page is set up again through initData.
            case 996:
                // 使用者切換..
                boolean blnIsUserChange = false;

                if (data != null) {
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                        blnIsUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }

                if (blnIsUserChange) {
                    // 使用者切換或是返回..
                    Intent intentWeb = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);
                    intentWeb.putExtras(bundle);

                    goBack(context, intentWeb, sNowNodeCode, 996);
                } else {
                    initData();
                }
                break;

            // This result means a note changed. The flag later makes goBack report it to the caller.
            case AppConfig.ACT_WEBVIEW_REFRESH_PARENT:
                // 狀態改變..
                noteEdited = true;
                // Only actions that ask for it reload the page; in every case the flag is already
                // set for goBack.
                if (actionStatus != null && actionStatus.shouldRefreshOnNoteEdit()) {
                    showWebData(queryParam);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_of_common_page);

        this.alertDialogHelper = new AlertDialogHelper(this);
        context = this;
        intent = getIntent();
        bundle = getIntent().getExtras();
        appMain = (AppMain) getApplicationContext();

        // Created before any load so a re-login can deliver its result to the handler.
        asyncTask = new AppAsyncTask(CommonWebPageActivity.this, handler);

        // Uses the title of the action from createActionStatus; the title is set again from
        // queryAction on each load.
        initHeadBar(headBarListener, actionStatus.getTitleRes(), true, true);

        // Saved state is read before initItem, so when the intent still has the same extras, the
        // intent values for the action and query param replace the restored ones.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // Without a WebView engine only the error dialog is shown; the views are not bound and
        // nothing is loaded.
        if (!isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
                    true, AlertDialogHelper.MessageType.alert);
            return;
        }

        initItem();
        setView();
        setListener();

        initData();
    }

    private void clearSystemReleaseCache() {
        sysDestroyed = false;
        // Removes the app's cached entries for this key and activity level.
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData.savedInstanceState=" + savedInstanceState
        );

        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
            sysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        if (savedInstanceState.containsKey("BUNDLE_SV_nowQueryAction"))
            queryAction = (NowActionStatus) savedInstanceState.getSerializable("BUNDLE_SV_nowQueryAction");
        if (savedInstanceState.containsKey("BUNDLE_SV_ActionStatus"))
            actionStatus = (NowActionStatus) savedInstanceState.getSerializable("BUNDLE_SV_ActionStatus");
        if (savedInstanceState.containsKey("BUNDLE_P_SV_Param"))
            queryParam = savedInstanceState.getString("BUNDLE_P_SV_Param");
        if (savedInstanceState.containsKey("BUNDLE_isEditNote"))
            noteEdited = savedInstanceState.getBoolean("BUNDLE_isEditNote");
    }

    /**
     * 初始化數據.
     */
    private void initItem() {
        if (intent != null) {
            if (intent.hasExtra("BUNDLE_P_WEBVIEW_LOAD_REQUEST")) {
                // The value is read from the extras bundle even though the check is made on the
                // intent; both the current and the query action become the same object.
                String sAccessDeniedTarget = bundle.getString("BUNDLE_P_WEBVIEW_LOAD_REQUEST");
                queryAction = NowActionStatus.getNowActionStatus(sAccessDeniedTarget);
                actionStatus = queryAction;
            }
            if (intent.hasExtra("BUNDLE_P_SV_Param")) {
                queryParam = bundle.getString("BUNDLE_P_SV_Param");
            }
        }

        if (bundle != null) {
            if (bundle.containsKey("BUNDLE_P_QUERY_DATE"))
                queryDate = bundle.getString("BUNDLE_P_QUERY_DATE");
        }

        if (queryDate.isEmpty())
            queryDate = DateTimeUtility.getCurrentDate();
    }

    private void setView() {
        refreshWebView = (RefreshableWebView) findViewById(R.id.web_of_common_page_webview);
        progressBar = (ProgressBar) findViewById(R.id.web_of_common_page_pbWebviewProgress);
        // The right header button becomes a refresh button; headBarListener reloads the page when
        // it is tapped.
        ivHeadRight.setImageResource(R.drawable.refresh);

        webView = refreshWebView.getWebView();

        refreshWebView.setEnabled(false);
    }

    /**
     * 設定 OnRefreshListener 事件.
     */
    private void setListener() {
        // A refresh always posts the current queryParam again.
        refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showWebData(queryParam);
            }
        });
    }


    public void goBack() {
        // This result tells the caller that a note was edited here. Otherwise the result is
        // RESULT_CANCELED.
        if (noteEdited)
            setResult(AppConfig.ACT_WEBVIEW_REFRESH_PARENT, intent);
        else
            setResult(RESULT_CANCELED, intent);
        finish();
    }

    private final View.OnClickListener headBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.include_head_bar_rlLeft) {
                goBack();
            } else if (id == R.id.include_head_bar_rlRight) {
                showWebData(queryParam);
            }
        }
    };

    /**
     * Returns the default action for this screen; it is called during field setup, before intent
     * extras or saved state are applied.
     */
    protected abstract NowActionStatus createActionStatus();

    /**
     * The argument is only logged; the request is always built from the queryParam field and
     * queryAction. All work runs on the UI thread.
     */
    private void showWebData(String sParams) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showWebViewData.sQueryParam = " + sParams);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showWebViewData.qry_default = " + queryParam);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showWebViewData.nowQueryAction : " + queryAction.getCode());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvHeadTitle.setText(queryAction.getTitleRes());
                progressBar.setVisibility(View.GONE);

                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

                // Page URL is the configured base for this app key and server host, followed by
                // the action's path.
                pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context)) + queryAction.getUrlAppend();
                postParams = "";
                // Order of params: token, then the action's extra params when queryParam is not
                // empty and the builder returns a list, then culture. For an empty queryParam the
                // body is token, culture and sig.
                try {
                    params.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    if (!AppUtility.isEmptyString(queryParam)) {
                        List<Pair<String, String>> extraParams = queryAction.buildExtraParams(queryParam);
                        if (extraParams != null) {
                            params.addAll(extraParams);
                        }
                    }
                    String lang = LanguageUtility.getApiLanguageParam(AppUtility.lang_setting);
                    params.add(new Pair<>("culture", lang));
                    // The signer gets the params before sig is added, so the signature covers
                    // every param except itself.
                    ParamSigner signer = new ParamSigner();
                    signer.addParams(params);

                    params.add(new Pair<>("sig", ParamSigner.createSignature(signer, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)))));
                } catch (NoSuchAlgorithmException | ParamParseException e) {
                    // When signing fails, a toast is shown and the page is still posted with the
                    // params gathered so far, without sig.
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }

                postParams = getUrlParamString(params);
                WebSettings webSettings = webView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");

                webSettings.setUseWideViewPort(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLoadWithOverviewMode(true);

                // The user agent is replaced by the login token, so the page receives the token
                // there as well as in the body.
                webSettings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

                webView.clearCache(true);

                webView.requestFocus();
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Loading stays shown below 100, and the bar only moves forward. For
                        // example, reports of 40 and then 30 keep the bar at 40; 100 closes
                        // loading.
                        if (newProgress < 100) {
                            if (!isShowLoading())
                                showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                            if (progress < newProgress) {
                                progress = newProgress;
                                progressBar.setProgress(progress);
                            }
                        } else {
                            setWebViewCloseLoading(progressBar, true);
                        }
                    }

                });

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        // Form resubmission is always allowed, so a reload of the POSTed page
                        // sends the data again.
                        resend.sendToTarget();//重新发送表单
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        super.onPageFinished(view, url);
                        // The token check runs after every finished page, with -999 passed as the
                        // error code.
                        chkTokenTimeOut(view, -999, true);
                        setWebViewCloseLoading(progressBar, true);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                        progressBar.setVisibility(View.VISIBLE);
                        progress = 10;
                        progressBar.setProgress(progress);
                        showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");

                        setWebViewCloseLoading(progressBar, true);

                        // Case-insensitive match with the main page URL; failures of sub-resources
                        // do not blank the view.
                        boolean isPageError = failingUrl.equalsIgnoreCase(pageUrl);

                        if (description == null)
                            description = "";

                        // Message is the code, then strDOT and the description when there is one.
                        // For example, 404 with "Not Found" gives "404" + strDOT + "Not Found",
                        // and an empty description gives just "404".
                        String sErrMsg = errorCode + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;
                        // When the token check starts a re-login, the page is not blanked and no
                        // error toast is shown.
                        boolean isDone = chkTokenTimeOut(view, errorCode, true);
                        if (!isDone) {
                            if (isPageError)
                                view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sErrMsg));
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);

                        setWebViewCloseLoading(progressBar, true);

                        // Same handling as the older error callback, but the code and text come
                        // from the HTTP status and reason phrase.
                        boolean isPageError = request.getUrl().toString().equalsIgnoreCase(pageUrl);

                        int iErrorCode = errorResponse.getStatusCode();
                        String sDesc = errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "";
                        String sErrMsg = iErrorCode + (sDesc.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + sDesc;
                        boolean isDone = chkTokenTimeOut(view, iErrorCode, true);
                        if (!isDone) {
                            if (isPageError)
                                view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sErrMsg));
                        }

                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        setWebViewCloseLoading(progressBar, true);

                        error.getCertificate();

                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));

                        // The load is always cancelled on a certificate error and the user only
                        // sees a toast.
                        handler.cancel();
                    }

                    /**
                     * 拦截一条URL.
                     */
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);
                        // Only servicejdc action URLs are intercepted. Other links to the server load in
                        // the WebView; links to other hosts open outside the app.
                        if (isServicejdcAction(url)) {
                            // convert URL to Service params
                            String func_key = AppUtility.HtmlApiAction.extractFuncKeyFromUrl(url);
                            AppUtility.HtmlApiAction action = AppUtility.HtmlApiAction.getHtmlApiAction(func_key);
                            // The converted array needs at least three entries; a shorter array or
                            // null leads to the parameter error toast.
                            String[] converted = converServicejdcAction(url, action);
                            if (converted != null && converted.length >= 3) {
                                // converted[1] is the action, converted[2] its param.
                                String action_start = converted[1];
                                String action_param = converted[2];

                                // A process-status action is checked first and can close this
                                // screen before any NowActionStatus handling.
                                if (handleProcStatusAction(func_key, action_param)) {
                                    return true;
                                }

                                NowActionStatus act = NowActionStatus.getNowActionStatus(action_start);
                                if (act != null) {
                                    try {
                                        act.handleWebViewAction(context, action_param, act);
                                        return true;
                                    } catch (Exception e) {
                                        TraceUtility.traceStackTrace(e);
                                    }
                                }
                            }
                            showToast(context.getResources().getString(R.string.err_msg_param_error));
                        } else {
                            // Other URLs get whatever openOtherHostOutside returns, so that method
                            // decides whether the WebView loads them.
                            return openOtherHostOutside(url);
                        }
                        // Action URLs always return true, so the WebView never loads them itself.
                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        setWebViewCloseLoading(progressBar, true);

                        boolean isPageError = request.getUrl().toString().equalsIgnoreCase(pageUrl);

                        int iErrorCode = error.getErrorCode();
                        String sDesc = error.getDescription() != null ? error.getDescription().toString() : "";
                        String sErrMsg = iErrorCode + (sDesc.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + sDesc;
                        boolean isDone = chkTokenTimeOut(view, iErrorCode, true);
                        if (!isDone) {
                            if (isPageError)
                                view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sErrMsg));
                        }

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
                        // The default implementation passes the URL to the String overload above,
                        // so action handling also applies on newer API levels.
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });

                // Blanks the old page first, so earlier content does not stay visible while the
                // new POST loads or when there is no network.
                webView.loadUrl("about:blank");
                // Check Network Connect.
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + postParams.length());
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                    // The body is encoded with the platform default charset before it is posted.
                    webView.postUrl(pageUrl, postParams.getBytes());
                } else {
                    pageUrl = "";
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });

    }


    /**
     * Returns true only when the function key is the process-status action and the parsed status
     * is "0"; the screen then returns to the caller with request code 1700. In every other case it
     * returns false so other handling can go on. Subclasses may override it.
     */
    protected boolean handleProcStatusAction(String funcKey, String statusData) {
        if (!AppUtility.HtmlApiAction.ProcStatus.getFunc_key().equalsIgnoreCase(funcKey)) {
            return false;
        }
        ItemAppStatus status = ItemAppStatus.convStringToItem(statusData);
        if (status != null && "0".equals(status.getStatus())) {
            returnToCaller(intent, 1700);
            return true;
        }
        return false;
    }

    /**
     * When isTokenTimeOut reports a timeout, loading is shown on the UI thread and reLoginBack is
     * called with handler, whose 10002 branch handles login results; the return value tells
     * callers to skip their own error toast.
     */
    private boolean chkTokenTimeOut(WebView view, int errorCode, boolean is_WebViewError) {
        boolean isDone = isTokenTimeOut(view, errorCode, is_WebViewError);
        if (isDone) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, handler);
        }
        return isDone;
    }

    /**
     * 初始化Data.
     */
    private void initData() {
        // When this runs on the UI thread, runOnUiThread runs the load at once, so the cache is
        // cleared after the request has started.
        showWebData(queryParam);

        clearSystemReleaseCache();
    }

    /**
     * Centered toast used for load, network and login errors.
     */
    private void showToastActivityLocate(String message) {
        // show message.
        showToast(message, Gravity.CENTER, true);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void showOther(String title, String message) {
        // The OK button only closes the dialog, and a tap outside does not dismiss it.
        new AlertDialog.Builder(this).setTitle(title)//设置对话框标题
                .setMessage(message)//显示的内容
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show().setCanceledOnTouchOutside(false);


    }

}
