/*
 * Shows a server-rendered schedule page in a WebView and moves between two server pages, a query
 * form and a job list, each described by a NowActionStatus constant that supplies its title and
 * URL path. onCreate restores saved state and reads the intent extras, then
 * showScheduleManageQuery builds signed POST parameters and posts them to the server URL. Links
 * that the page triggers are caught in shouldOverrideUrlLoading. On the query page they open
 * another instance of this activity in list mode; on the list page they open a job detail screen.
 * Errors and finished loads go through chkTokenTimeOut, which can start a re-login whose result
 * reaches handler and reloads the page. Child results 102 and 996 come back through
 * onActivityResult and are passed up with goBack.
 */
package com.zallalio.servicejdc.app.schedule;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

public class ScheduleManage extends AppBaseActivity {
    private static final String TAG = "ScheduleManage";

    private Context mContext;
    private AppMain appMain;
    private AppAsyncTask appAsyncTask;
    private Intent intent;
    private Bundle bundle;

    private WebView webview;
    /**
     * Becomes true only when the restored bundle carries BUNDLE_IsSysDestroy. While it is true,
     * the query page posts the restored qry_default as it is instead of rebuilding it from
     * strQueryDate. initData sets it back to false after the first load.
     */
    private boolean isSysRecovery = false;
    private ProgressBar pbWebviewProgress;
    private RefreshableWebView refreshableWebView;

    private String html_URL = "";
    /**
     * JSON parameter string for the current page, posted as qry_default on the query page or as
     * qry_param on the list page. It comes from the intent extra, the saved state or the third
     * element of a parsed page link. Refresh, the head bar button and re-login all reuse it.
     */
    private String sBUNDLE_P_SV_Param = "";
    String sParams = "";
    /**
     * Highest progress value shown for the current load. onPageStarted resets it to 10, and
     * onProgressChanged only raises it, so the bar does not move backwards during one load.
     */
    private int intRate = 5;
    /**
     * Set when a child activity returns 102. goBack then returns 102 as well, so an edit made
     * several screens down reaches every caller up the chain.
     */
    private boolean isEditNote = false;
    /**
     * Date used for both date_start and date_end of the default query. initItem falls back to
     * today's date when no date extra is given.
     */
    private String strQueryDate = "";
    /**
     * Keys shared by the saved-state bundle and the intent extras. BUNDLE_P_WEBVIEW_LOAD_REQUEST
     * holds the name of a NowActionStatus constant.
     */
    public static final String BUNDLE_IsSysDestroy = "BUNDLE_IsSysDestroy";
    public static final String BUNDLE_SV_nowQueryAction = "BUNDLE_SV_nowQueryAction";
    public static final String BUNDLE_SV_ActionStatus = "BUNDLE_SV_ActionStatus";
    public static final String BUNDLE_P_SV_Param = "BUNDLE_P_SV_Param";
    public static final String BUNDLE_P_WEBVIEW_LOAD_REQUEST = "BUNDLE_P_WEBVIEW_LOAD_REQUEST";
    public static final String BUNDLE_isEditNote = "BUNDLE_isEditNote";

    /**
     * Each constant carries a code equal to its own name, a title string resource and a path
     * appended to the server base URL.
     */
    public enum NowActionStatus {

        ManagerJobQuery ("ManagerJobQuery"  , R.string.schedule_manager_query_condition , "/APPAPI/Job/ManagerJobQuery.aspx")
        , ManagerJobList ("ManagerJobList"  , R.string.schedule_manager_task_list , "/APPAPI/Job/ManagerJobList.aspx")
        ;

        private final String code;
        private final int titleRes;
        private final String urlAppend;

        NowActionStatus(String code, int titleRes , String urlAppend) {
            this.code = code;
            this.titleRes = titleRes;
            this.urlAppend = urlAppend;
        }

        public String getCode() {
            return code;
        }

        /**
         * Ignores the constant it is called on and resolves strVal by constant name with valueOf.
         * An unknown name throws IllegalArgumentException and a null name throws
         * NullPointerException.
         */
        public NowActionStatus getNowActionStatus(String strVal){
            return valueOf(strVal);
        }

        public int getTitleRes() {
            return titleRes;
        }

        public String getUrlAppend() {
            return urlAppend;
        }
    }
    /**
     * nowActionStatus decides how page links are handled and nowQueryAction decides which page is
     * loaded and titled. initItem sets both to the same value.
     */
    private NowActionStatus nowActionStatus = NowActionStatus.ManagerJobQuery;
    private NowActionStatus nowQueryAction = NowActionStatus.ManagerJobQuery;

    private AlertDialogHelper alertDialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_of_common_page);

        alertDialogHelper = new AlertDialogHelper(this);
        mContext = this;
        intent = getIntent();
        bundle = getIntent().getExtras();
        appMain = (AppMain) getApplicationContext();
        appAsyncTask = new AppAsyncTask(this, handler);

        // The title set here comes from the default action. showScheduleManageQuery replaces it
        // once the real action is known.
        initHeadBar(objectClickListener, nowActionStatus.getTitleRes(), true, true);

        // Saved state is read before initItem. Intent extras, when present, therefore override the
        // restored action and parameter.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        // Without a WebView core only the error dialog is shown and no initialisation runs, so
        // webview stays null; onDestroy checks for that.
        if (isExistWebViewCore() == false) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle)
                    , getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
        } else {
            initItem();
            setView();
            setListener();
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            // The WebView is detached from its parent before stopLoading and destroy.
            if (webview.getParent() != null) {
                ((ViewGroup) webview.getParent()).removeView(webview);
            }
            webview.stopLoading();
            webview.removeAllViews();
            webview.destroy();
        }

        // Runs whether or not a WebView was created.
        appAsyncTask.setRelease();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
        // getCacheData reads this flag back to set isSysRecovery when the activity is recreated.
        savedInstanceState.putBoolean(BUNDLE_IsSysDestroy, true);
        savedInstanceState.putSerializable(BUNDLE_SV_nowQueryAction , nowQueryAction);
        savedInstanceState.putSerializable(BUNDLE_SV_ActionStatus , nowActionStatus);
        savedInstanceState.putString(BUNDLE_P_SV_Param, sBUNDLE_P_SV_Param);
        savedInstanceState.putBoolean(BUNDLE_isEditNote , isEditNote);
    }

    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData.savedInstanceState=" + savedInstanceState);

        // Each key is checked on its own, so a missing key leaves that field at its default.
        if (savedInstanceState.containsKey(BUNDLE_IsSysDestroy)) {
            isSysRecovery = savedInstanceState.getBoolean(BUNDLE_IsSysDestroy);
        }
        if (savedInstanceState.containsKey(BUNDLE_SV_nowQueryAction)) {
            nowQueryAction = (NowActionStatus) savedInstanceState.getSerializable(BUNDLE_SV_nowQueryAction);
        }
        if (savedInstanceState.containsKey(BUNDLE_SV_ActionStatus)) {
            nowActionStatus = (NowActionStatus) savedInstanceState.getSerializable(BUNDLE_SV_ActionStatus);
        }
        if (savedInstanceState.containsKey(BUNDLE_P_SV_Param)) {
            sBUNDLE_P_SV_Param = savedInstanceState.getString(BUNDLE_P_SV_Param);
        }
        if (savedInstanceState.containsKey(BUNDLE_isEditNote)) {
            isEditNote = savedInstanceState.getBoolean(BUNDLE_isEditNote);
        }
    }

    private void initItem() {

        if (intent != null) {
            // hasExtra being true means the extras bundle exists, so reading bundle here does not
            // meet a null. For example, the extra "ManagerJobList" puts both action fields into
            // list mode.
            if (intent.hasExtra(BUNDLE_P_WEBVIEW_LOAD_REQUEST)) {
                String strProppath = bundle.getString(BUNDLE_P_WEBVIEW_LOAD_REQUEST);
                nowQueryAction = nowQueryAction.getNowActionStatus(strProppath);
                nowActionStatus = nowQueryAction;
            }

            if (intent.hasExtra(BUNDLE_P_SV_Param)) {
                sBUNDLE_P_SV_Param = bundle.getString(BUNDLE_P_SV_Param);
            }
        }
        if (bundle != null && bundle.containsKey("BUNDLE_P_QUERY_DATE")) {
            strQueryDate = bundle.getString("BUNDLE_P_QUERY_DATE");
        }

        // An empty date, whether from no extra or an empty extra, becomes today's date.
        strQueryDate = !strQueryDate.isEmpty() ? strQueryDate : DateTimeUtility.getNowDate();
    }

    private void setListener() {
        // Pull-to-refresh reloads the current page with the current parameter. setView calls
        // setEnabled(false) on this view, and the head bar refresh icon calls the same method.
        refreshableWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showScheduleManageQuery(sBUNDLE_P_SV_Param);
            }
        });
    }

    private void setView() {
        refreshableWebView = findViewById(R.id.web_of_common_page_webview);
        pbWebviewProgress = findViewById(R.id.web_of_common_page_pbWebviewProgress);

        // The right head icon becomes a refresh button, handled by the include_head_bar_rlRight
        // case of objectClickListener.
        ivHeadRight.setImageResource(R.drawable.refresh);

        webview = refreshableWebView.getWebView();

        refreshableWebView.setEnabled(false);
    }

    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        // Also asks appMain to drop cached data stored under this TAG and activity level.
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    private void initData() {
        // Called from onCreate on the UI thread, so runOnUiThread runs the load right away. The
        // load therefore still sees the restored isSysRecovery before clearSystemReleaseCache
        // resets it. Later reloads of the query page rebuild qry_default from strQueryDate.
        showScheduleManageQuery(sBUNDLE_P_SV_Param);
        clearSystemReleaseCache();
    }

    /**
     * 顯示 webview 頁面
     */
    private void showScheduleManageQuery(final String sQueryParam) {
        // Builds the page URL from nowQueryAction, collects the POST pairs for that page, and
        // signs them. It then sets up the WebView settings and clients, blanks the view and posts
        // the body when a network connection exists.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showScheduleManageQuery().sQueryParam = " + sQueryParam);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showScheduleManageQuery().qry_default = " + sBUNDLE_P_SV_Param);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showScheduleManageQuery().nowQueryAction : " + nowQueryAction.getCode());

        // Wrapped in runOnUiThread because the method is called from the login handler, click and
        // refresh listeners and activity results, and the WebView must be touched on the UI
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tvHeadTitle.setText(nowQueryAction.getTitleRes());
                pbWebviewProgress.setVisibility(View.GONE);

                @SuppressWarnings("unchecked")
                List<Pair> postParam = new ArrayList<>();
                // html_URL is kept in a field so that the error callbacks can tell whether the
                // failing request is the main page.
                html_URL = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(mContext)) + nowQueryAction.getUrlAppend();
                sParams = "";
                try {
                    // Both pages send token and culture. The query page adds qry_default and the
                    // list page adds qry_param, which is taken from the sQueryParam argument.
                    switch (nowQueryAction) {
                        case ManagerJobQuery :
                            if (!isSysRecovery) {
                                // With strQueryDate D this yields
                                // [{"id":"date_start","value":"D"},{"id":"date_end","value":"D"}],
                                // a single-day range.
                                sBUNDLE_P_SV_Param = "[{\"id\":\"date_start\",\"value\":\"" + strQueryDate
                                        + "\"},{\"id\":\"date_end\",\"value\":\"" + strQueryDate + "\"}]";
                            }

                            postParam.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                            postParam.add(new Pair("qry_default", sBUNDLE_P_SV_Param));
                            postParam.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                            break;

                        case ManagerJobList :
                            postParam.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                            postParam.add(new Pair("qry_param", sQueryParam));
                            postParam.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                            break;

                        default:
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, getResources().getString(R.string.err_msg_param_error)));
                            break;
                    }

                    // The signature covers only the pairs added so far, and sig is appended after
                    // it. If createSignature throws NoSuchAlgorithmException, a toast is shown and
                    // the body is still built, without a sig pair.
                    ParamSigner signer = new ParamSigner();
                    signer.setParams(postParam);
                    String sig = ParamSigner.createSignature(signer, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)));

                    postParam.add(new Pair("sig", sig));
                } catch (NoSuchAlgorithmException e) {
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }
                // getUrlParamString turns the pair list into the POST body string.
                sParams = getUrlParamString(postParam);

                // The settings are applied again on every load, since this method runs for each
                // refresh and reload.
                WebSettings settings =  webview.getSettings();
                settings.setSupportZoom(false);
                settings.setBuiltInZoomControls(false);
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                settings.setUseWideViewPort(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setLoadWithOverviewMode(true);

                // Replaces the User-Agent with "token=" plus the saved login token, so each
                // request the WebView makes carries it.
                settings.setUserAgentString("token="+appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                // Together with LOAD_NO_CACHE, this makes each load fetch fresh data from the
                // server.
                webview.clearCache(true);
                webview.requestFocus();

                webview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Below 100 the loading dialog is shown if it is hidden and the bar is
                        // raised. At 100 the bar and the dialog are closed.
                        if (newProgress < 100) {
                            if (!isShowLoading()) {
                                showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                            }
                            if (intRate < newProgress) {
                                intRate = newProgress;
                                pbWebviewProgress.setProgress(intRate);
                            }
                        } else {
                            setWebViewCloseLoading(pbWebviewProgress, true);
                        }
                    }
                });

                webview.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String strURL) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + strURL);
                        // App-action links are always consumed (returns true) and never loaded in
                        // the WebView.
                        if (isServicejdcAction(strURL)) {
                            switch (nowActionStatus) {
                                case ManagerJobQuery:
                                    // converServicejdcAction returns null when the link cannot be
                                    // parsed, which leads to a toast. Element 2 holds the list
                                    // query parameter. It is kept in this instance too, so a later
                                    // reload of this screen uses it. A new ScheduleManage opens in
                                    // ManagerJobList mode at the next activity level with request
                                    // code 8502.
                                    String strParam[] = converServicejdcAction(strURL , AppUtility.HtmlApiAction.QueryParams);
                                    if (strParam != null) {
                                        Intent call_schedule_manage_list = new Intent();
                                        Bundle call_b = new Bundle();
                                        sBUNDLE_P_SV_Param = strParam[2];
                                        call_b.putString(BUNDLE_P_SV_Param, strParam[2]);
                                        call_b.putString(BUNDLE_P_WEBVIEW_LOAD_REQUEST, NowActionStatus.ManagerJobList.getCode());
                                        call_b.putInt("BUNDLE_LEVEL_INDEX" , iActivityLevelNext);
                                        call_schedule_manage_list.putExtras(call_b);
                                        call_schedule_manage_list.setClass(mContext, ScheduleManage.class);
                                        ScheduleManage.this.startActivityForResult(call_schedule_manage_list, 8502);
                                    } else {
                                        showToast(mContext.getResources().getString(R.string.err_msg_param_error));
                                    }
                                    return true;

                                case ManagerJobList :
                                    // On the list page, element 2 of the parsed link is the job
                                    // serial passed as BUNDLE_JOBSN. schedule_manage_detail opens
                                    // in its Manager function set, with FLAG_ACTIVITY_CLEAR_TOP
                                    // and request code 211.
                                    strParam = converServicejdcAction(strURL , AppUtility.HtmlApiAction.ShowJobDetail);
                                    if (strParam != null) {
                                        Intent call_schedule_manage_list = new Intent();
                                        Bundle call_b = new Bundle();
                                        call_b.putString("BUNDLE_JOBSN", strParam[2]);
                                        call_b.putString("BUNDLE_FUN_SET", schedule_manage_detail.emFunSet.Manager.getCode());
                                        call_b.putInt("BUNDLE_LEVEL_INDEX" , iActivityLevelNext);
                                        call_schedule_manage_list.putExtras(call_b);
                                        call_schedule_manage_list.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        call_schedule_manage_list.setClass(mContext, schedule_manage_detail.class);
                                        ScheduleManage.this.startActivityForResult(call_schedule_manage_list, 211);
                                    } else {
                                        showToast(mContext.getResources().getString(R.string.err_msg_param_error));
                                    }
                                    return true;
                            }
                            showToast(mContext.getResources().getString(R.string.err_msg_param_error));
                            return true;
                        }

                        // Non-app URLs to the server are left for the WebView; other hosts open outside.
                        return openOtherHostOutside(strURL);
                    }

                    // Older-API error callback. The message is the code, plus strDOT and the text
                    // when the text is non-empty; for example, code -2 with text T gives "-2" +
                    // strDOT + "T", and with no text gives "-2". A token timeout takes precedence
                    // and suppresses the toast.
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String message, String failingUrl) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        setWebViewCloseLoading(pbWebviewProgress, true);

                        boolean IsHTMLURL = failingUrl.equalsIgnoreCase(html_URL);
                        if (message == null) {
                            message = "";
                        }

                        String strMSG = errorCode + (message.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + message;
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            // Only a failure of the main page URL blanks the view. Failures of
                            // other requests just show the toast.
                            if (IsHTMLURL) {
                                view.loadUrl("about:blank"); //把已發出之Request中斷
                            }

                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMSG));
                        }
                    }

                    // API 23 variant with the same flow. It can be called for any request the page
                    // makes, so comparing with html_URL again limits blanking to the main page.
                    @TargetApi(23)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request,
                                                WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        setWebViewCloseLoading(pbWebviewProgress, true);

                        String failingUrl = request.getUrl().toString();
                        boolean IsHTMLURL = failingUrl.equalsIgnoreCase(html_URL);
                        int errorCode = error.getErrorCode();
                        String description = error.getDescription() != null ? error.getDescription().toString() : "";

                        String strMSG = errorCode + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (IsHTMLURL) {
                                view.loadUrl("about:blank"); //把已發出之Request中斷
                            }

                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMSG));
                        }
                    }

                    // The default implementation hands the URL string to the String overload
                    // above, so both entry points share the app-action handling.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    // Called for HTTP status errors. A null reason phrase becomes "", so a 404
                    // with phrase P gives "404" + strDOT + "P", or just "404".
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                                    WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        setWebViewCloseLoading(pbWebviewProgress, true);

                        String failingUrl = request.getUrl().toString();
                        boolean IsHTMLURL = failingUrl.equalsIgnoreCase(html_URL);
                        final int iStatus = errorResponse.getStatusCode();
                        final String message2 = errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "";

                        String strMSG = iStatus + (message2.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + message2;
                        if (!chkTokenTimeOut(view, iStatus, true)) {
                            if (IsHTMLURL) {
                                view.loadUrl("about:blank"); //把已發出之Request中斷
                            }

                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMSG));
                        }
                    }

                    // Fires for every load, including about:blank. The bar restarts at 10 and the
                    // loading dialog is shown.
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                        pbWebviewProgress.setVisibility(View.VISIBLE);
                        intRate = 10;
                        pbWebviewProgress.setProgress(intRate);
                        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                        super.onPageStarted(view, url, favicon);
                    }

                    // Closes the loading UI, shows the SSL failure toast and cancels the load
                    // through handler.cancel().
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                                   SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        setWebViewCloseLoading(pbWebviewProgress, true);

                        error.getCertificate();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        handler.cancel();
                    }

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        // A request to resubmit form data is answered by sending it again, so
                        // reloading the posted page does not stall.
                        resend.sendToTarget();
                    }

                    // 当WebView 页面加载完毕的时候回调
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        super.onPageFinished(view, url);
                        // Every finished page is also checked for token timeout, with -999 passed
                        // in place of an error code.
                        chkTokenTimeOut(view, -999, true);
                        setWebViewCloseLoading(pbWebviewProgress, true);
                    }
                });

                // The previous page is cleared before the new POST starts.
                webview.loadUrl("about:blank");

                // With no connection, html_URL is emptied so that no later failing URL matches it,
                // and only a toast is shown.
                if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + sParams.length());
                    showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    webview.postUrl(html_URL, sParams.getBytes());
                } else {
                    html_URL = "";
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }

        });
    }

    // 逾時則顯示 loading 並重新登入
    private boolean chkTokenTimeOut(WebView view, int iErrorCode, boolean blnChkPage) {
        // The result is returned so that error callbacks skip their own toast when a re-login has
        // been started. reLoginBack receives this activity's handler, whose 10002 branch handles
        // the login result and reloads the page.
        boolean blnTokenTimeOut = isTokenTimeOut(view, iErrorCode, blnChkPage);
        if (blnTokenTimeOut) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(mContext, handler);
        }
        return blnTokenTimeOut;
    }

    @SuppressLint("ResourceAsColor")
    private final View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int iId = v.getId();
            switch (iId) {
                case R.id.include_head_bar_rlLeft: {
                    goBack();
                    break;
                }

                case R.id.include_head_bar_rlRight: {
                    showScheduleManageQuery(sBUNDLE_P_SV_Param);
                    break;
                }
            }
        }
    };

    public void goBack() {
        // Returns 102 when any child reported an edit, otherwise RESULT_CANCELED, with the
        // original intent as the result data.
        if (isEditNote) {
            setResult(102 , intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch is on resultCode only; requestCode is not checked.
        switch (resultCode) {
            case RESULT_OK:
                break;

            case 102:
                // Remembered so that goBack returns 102 upwards. Only the list page reloads at
                // once, so the edited job shows there.
                isEditNote = true;

                switch (nowActionStatus) {
                    case ManagerJobList:
                        showScheduleManageQuery(sBUNDLE_P_SV_Param);
                        break;
                }
                break;

            case 996:
                // A child that returns 996 with BUNDLE_IS_USER_CHANGE true makes this screen pass
                // 996 upwards through the base class goBack. Otherwise the page is reloaded
                // through initData.
                boolean blnIsUserChange = false;
                if (data != null) {
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        blnIsUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                }

                if (blnIsUserChange) {
                    Intent intentBack = new Intent();
                    Bundle b = new Bundle();
                    b.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);
                    intentBack.putExtras(b);

                    goBack(mContext, intentBack, sNowNodeCode, 996);
                } else {
                    initData();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showToastActivityLocate(String strMsg) {
        // Shows the toast centred on the screen.
        showToast(strMsg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER, true);
    }

    @Override
    public void showOther(String title, String message) {
        // The dialog has a single confirm button that only closes it, and touching outside does
        // not close it.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    // Retry Login
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final Bundle bundle = msg.getData();
            // Only message 10002 is handled. AsyncStatus false means the login request itself
            // failed. Otherwise the AsyncData JSON is parsed into InfoLoginApp. Status "0" stores
            // the login data; "-2" marks a login from elsewhere; any other status replaces strMsg
            // with the server message.
            if (msg.what == 10002) {
                boolean blnLoginStatus = bundle.getBoolean("AsyncStatus");
                bundle.getBoolean("AsyncNoNetwork");
                String strMsg = bundle.getString("AsyncErrMsg");
                String strJSONData = bundle.getString("AsyncData");

                if (blnLoginStatus) {
                    boolean blnIsOtherLogin = false;
                    InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strJSONData);
                    if (infoLoginApp != null) {
                        if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                            setLogin_SuccParam(infoLoginApp);
                            setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                            setIsLoginSucc(true);
                        } else {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                blnIsOtherLogin = true;
                            }
                            strMsg = infoLoginApp.getMsg();
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        // When parsing returns null, an empty AsyncErrMsg is replaced with the
                        // default login error.
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

                    // Any non-empty message sends the user to the login screen and skips the
                    // reload. On the status "0" path strMsg still holds AsyncErrMsg, so the page
                    // reloads only when that is empty.
                    if (isEmptyString(strMsg) == false) {
                        startLogin(ScheduleManage.this, strMsg, blnIsOtherLogin, strJSONData);
                        return;
                    } else {
                        setIsRunReLogin(false);
                    }

                    // After a successful re-login, the page matching the current action is
                    // reloaded with the current parameter.
                    switch (nowActionStatus) {
                        case ManagerJobQuery :
                        case ManagerJobList :
                            showScheduleManageQuery(sBUNDLE_P_SV_Param);
                            break;
                    }
                } else {
                    // A failed login request clears the re-login flag and the loading dialog, then
                    // shows the error message, or the default login error when the message is
                    // empty.
                    setIsRunReLogin(false);
                    closeLoading();
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg, false, AlertDialogHelper.MessageType.alert);
                }
            }
        }
    };
}
