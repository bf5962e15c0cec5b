/*
 * Shows the result list of an extend query in a WebView. The extend id, name and query string come
 * from the launching intent or from saved state. They are signed into a POST body that is sent to
 * the server's ExtendDataList page. A WebViewClient tracks loading and errors, and an error that
 * isTokenTimeOut treats as token expiry starts reLoginBack with loginHandler. A successful
 * re-login calls showExtendResult again to repost the list. Links that isServicejdcAction
 * recognises open an image viewer dialog, which downloads missing images through AppAsyncTask with
 * progress sent to asyncHandler, or an attachment through AttachmentManager. onCreate must call
 * initItem, setView, setListener and initData in that order, because showExtendResult reads the
 * ids and views these set.
 */
package com.zallalio.servicejdc.app.extendquery;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.dialog.ParamSigner;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentManager;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;

/**
 * The activity keeps its screen state in the fields below. Both handlers and the WebView callbacks
 * read and write these fields on the main thread.
 */
@SuppressLint("ResourceAsColor")
public class extendquery_result_list extends AppBaseActivity
{
    /**
     * Used as the trace tag. It is also the key passed to removeCacheDataByType and to the
     * AttachmentManager.
     */
    private final static String logTag = extendquery_result_list.class.getSimpleName();

    /**
     * Wraps webView to add pull-to-refresh; setView takes webView from it.
     */
    private RefreshableWebView refreshWebView;
    private WebView webView;
    /**
     * Shows page load progress. showExtendResult hides it and onPageStarted shows it again.
     */
    private ProgressBar progressBar;
    /**
     * Captured in onCreate. goBack hands the same intent back as the activity result.
     */
    private Intent intent;
    private Bundle extras;
    private Context context;
    private AppMain appMain;
    private AlertDialogHelper dialogHelper;

    /**
     * Opens attachments for LoadFile actions and handles permission request 7001.
     */
    private AttachmentManager fileAttachHelper;

    /**
     * onSaveInstanceState always stores true here, and clearSystemReleaseCache resets it to false
     * during initData.
     */
    private boolean isSysDestroy = false;
    /**
     * originalLabel, imageWebView, imageProgressBar and imageDialog are created anew on each
     * loadPunchImage call. asyncHandler then updates them, so each null check there covers the
     * time before the first image is opened.
     */
    private TextView originalLabel;
    private ImageFileUtility imageCacheHelper;
    private WebView imageWebView;
    private ProgressBar imageProgressBar;
    private Dialog imageDialog;
    /**
     * Built in loadPunchImage with asyncHandler as its target, so getImage needs loadPunchImage to
     * have run first.
     */
    private AppAsyncTask asyncTask;
    private AppAsyncTask.GetImageTask getImageTask;

    /**
     * Filled from intent extras in initItem, or from saved state in getCacheData. extendId is sent
     * as extendid and parserCustomDataQuery as qry_param.
     */
    private String extendId = "";
    private String extendName = "";
    private String parserCustomDataQuery;
    /**
     * The highest progress shown for the current load. onPageStarted resets it to 10, and
     * onProgressChanged only ever raises it, so the bar never moves back during one load.
     */
    private int progressValue = 5;
    /**
     * The page that is posted to. Error callbacks compare the failing URL with it, and it is
     * cleared when there is no network.
     */
    private String listUrl = "";
    /**
     * The encoded POST body. showExtendResult resets it to empty and rebuilds it on each call.
     */
    String urlParams = "";
    //region 登入處理
    public Handler loginHandler = new Handler() {
        // Receives the result of reLoginBack, started from chkTokenTimeOut. Only message 10002 is
        // handled; other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            // The bundle keys read below are listed in the block comment that follows.
            Bundle mBundle = msg.getData();
                    /*
                            1. strSuccMessage = mBundle.getString("AsyncData");
                            2. strMsg = mBundle.getString("AsyncErrMsg");
                            3. isSuccess = mBundle.getBoolean("AsyncStatus");
                            4. isNoNetwork = mBundle.getBoolean("AsyncNoNetwork");
                    */

            switch (msg.what) {
                case 10002:
                    String strSuccMessage = mBundle.getString("AsyncData");
                    boolean isSuccess = mBundle.getBoolean("AsyncStatus");
                    boolean isNoNetwork = mBundle.getBoolean("AsyncNoNetwork");
                    String strMsg = mBundle.getString("AsyncErrMsg");

                    // Set only when the server returns status "-2". startLogin receives it as its
                    // other-login flag.
                    boolean blnIsOtherLogin = false;
                    if (isSuccess) {
                        InfoLoginApp userInfoList = InfoLoginApp.convStringToItem(strSuccMessage);
                        if (userInfoList != null) {
                            // Status "0" stores the login parameters and the attach-file flag and
                            // marks login as succeeded. strMsg keeps whatever AsyncErrMsg held.
                            if (userInfoList.getStatus().equalsIgnoreCase("0")) {
                                //取得登入後相關參數
                                setLogin_SuccParam(userInfoList);
                                setCanAttachFileFlag(userInfoList.getCan_attach_file());

                                setIsLoginSucc(true);
                            }
                            else if (userInfoList.getStatus().equalsIgnoreCase("-2"))
                            {
                                // For any status other than "0", the server's message replaces
                                // strMsg, so the check below leads to startLogin.
                                blnIsOtherLogin = true;
                                strMsg = userInfoList.getMsg();
                            }
                            else {
                                strMsg = userInfoList.getMsg();
                            }
                        } else {
                            // The reply could not be parsed into a login item, so an empty message
                            // falls back to the default login error.
                            TraceUtility.traceData(verbose, logTag,"strMsg="+strMsg);
                            if(strMsg.equalsIgnoreCase(""))
                            { strMsg = getResources().getString(R.string.err_LOGIN_default); }
                        }

                        TraceUtility.traceData(verbose, logTag, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // Any message sends the user to the login screen. An empty message means
                        // success: the re-login flag is cleared and the list is posted again with
                        // the new token.
                        if (!isEmptyString(strMsg)) {
                            //ReLogin
                            startLogin(extendquery_result_list.this, strMsg, blnIsOtherLogin, strSuccMessage);
                        } else {
                            setIsRunReLogin(false);
                            showExtendResult();
                        }
                    } else {
                        // A failed call always ends in startLogin, with the default login error
                        // when no message came back.
                        TraceUtility.traceData(verbose, logTag, "strMsg=" + strMsg);
                        if (isEmptyString(strMsg))
                        { strMsg = getResources().getString(R.string.err_LOGIN_default); }
                        //ReLogin
                        startLogin(extendquery_result_list.this, strMsg, blnIsOtherLogin, strSuccMessage);
                    }
                    break;
            }
        }
    };
    //endregion
    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only the left head-bar button is handled, and it closes the screen like a back
            // press.
            switch (v.getId())
            {
                //region 左邊按鈕事件
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                //endregion
            }
        }
    };

    /**
     * Path of the image currently shown in the dialog. It stays empty while a download is pending,
     * and the download button saves whatever path it holds.
     */
    private String imagePath = "";
    /**
     * Taken from index 2 of the LoadImage action parameters. It names the file in the img_Cache
     * folder.
     */
    private String imageFileName = "";
    /**
     * Receives messages from the GetImageTask. 10101 starts progress, 10102 ends it, 10103 updates
     * it, and 10080 carries the download result.
     */
    private Handler asyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //"main" 真實執行緒之 Message Queue

            Bundle mBundle = msg.getData();
                /*
                        1. strMsg = mBundle.getString("AsyncErrMsg");
                        2. isSuccess = mBundle.getBoolean("AsyncStatus");
                        3. isNoNetwork = mBundle.getBoolean("AsyncNoNetwork");
                        4. [For AsyncTask]
                            (1.)AsyncDialogRate：目前進度
                            (2.)AsyncTask : 為的是判斷 AppAsyncTaskCode
                */
            int intRate;

            // Each case reads only the bundle keys it needs. A missing AsyncDialogRate means a
            // rate of 0.
            switch (msg.what) {
                case 10101:
                    // A missing AsyncTask key leaves tc_None. A null returned by the lookup below
                    // is also replaced by tc_None.
                    AppApiUtility.AppAsyncTaskCode tmpAppTask = AppApiUtility.AppAsyncTaskCode.tc_None;
                    //region 判斷 "AppAsyncTaskCode 類別"
                    String strTmpAppTask = "";
                    if(mBundle.containsKey("AsyncTask"))
                    {
                        strTmpAppTask = mBundle.getString("AsyncTask");
                        tmpAppTask = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strTmpAppTask);
                    }
                    //endregion
                    intRate = 0;
                    if(mBundle.containsKey("AsyncDialogRate"))
                    {  intRate = mBundle.getInt("AsyncDialogRate");  }

                    if(tmpAppTask == null)
                    { tmpAppTask = AppApiUtility.AppAsyncTaskCode.tc_None; }

                    TraceUtility.traceData(verbose, logTag,
                            "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strTmpAppTask);

                    // On start the bar is made visible at the reported rate, for example 0 when no
                    // rate is sent.
                    if(imageProgressBar != null)
                    {
                        imageProgressBar.setVisibility(ProgressBar.VISIBLE);
                        imageProgressBar.setProgress(intRate);
                    }
                    break;
                case 10102:
                    tmpAppTask = AppApiUtility.AppAsyncTaskCode.tc_None;
                    //region 判斷 "AppAsyncTaskCode 類別"
                    strTmpAppTask = "";
                    if(mBundle.containsKey("AsyncTask"))
                    {
                        tmpAppTask = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mBundle.getString("AsyncTask"));
                    }
                    //endregion
                    intRate = 0;

                    if(tmpAppTask == null)
                    { tmpAppTask = AppApiUtility.AppAsyncTaskCode.tc_None; }

                    TraceUtility.traceData(verbose, logTag,
                            "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + strTmpAppTask);

                    TraceUtility.traceData(verbose, logTag,
                            "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);

                    if(imageProgressBar != null)
                    {
                        // The bar is set to 100 before it is hidden, so it does not show partial
                        // progress if it becomes visible again.
                        imageProgressBar.setProgress(100);
                        imageProgressBar.setVisibility(ProgressBar.GONE);
                    }
                    break;
                case 10103:
                    intRate = 0;
                    if(mBundle.containsKey("AsyncDialogRate"))
                    {  intRate = mBundle.getInt("AsyncDialogRate");  }

                    TraceUtility.traceData(verbose, logTag,
                            "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    // Only the progress value changes here; the bar's visibility is left as set by
                    // the start message.
                    if(imageProgressBar != null)
                    { imageProgressBar.setProgress(intRate); }
                    break;
                case 10080:
                    //Success

                    String strSuccMessage = mBundle.getString("AsyncData");
                    boolean isSuccess = mBundle.getBoolean("AsyncStatus");
                    boolean isNoNetwork = mBundle.getBoolean("AsyncNoNetwork");
                    String strMsg = mBundle.getString("AsyncErrMsg");

                    // On success the file is now in the cache. Its path is worked out again the
                    // same way as in loadPunchImage and shown through the HTML wrapper from
                    // AppUtility.getHtml.
                    if (isSuccess)
                    {
                        imagePath = ImageFileUtility.getFilePath(context, AppConfig.ImgActionType.img_Cache.name(), imageFileName);
                        imageWebView.loadDataWithBaseURL("http://noneed.url",
                                AppUtility.getHtml(imagePath), "text/html", "UTF-8", "about:blank");
                        if(originalLabel != null)
                        {
                            // The label is visible only when imageCacheHelper reports the cached
                            // file as the original image.
                            if(imageCacheHelper.isOriginalImage(imagePath))
                            {
                                originalLabel.setVisibility(View.VISIBLE);
                            }
                            else
                            { originalLabel.setVisibility(View.GONE); }
                        }
                    }
                    else {
                        TraceUtility.traceData(verbose, logTag,"strMsg="+strMsg);
                        // A failure with an empty message falls back to the default image error.
                        if(strMsg.equalsIgnoreCase(""))
                        { strMsg = getResources().getString( R.string.err_GetImage_default); }
                    }

                    // The toast also appears after a successful download if AsyncErrMsg carried
                    // text.
                    if(!strMsg.equalsIgnoreCase(""))
                    {  showToast(strMsg, Gravity.BOTTOM);    }

                    break;
            }
        }
    };

    /**
     * Builds the signed request and posts it to the list page. Callers are initData,
     * pull-to-refresh, and a successful re-login in loginHandler. All the work is done inside
     * runOnUiThread because it changes views and WebView settings.
     */
    private void showExtendResult()
    {
        TraceUtility.traceData(verbose, logTag, "showExtendResult");
        runOnUiThread(new Runnable() {
            public void run() {

                // Hidden until onPageStarted shows it for the new load.
                progressBar.setVisibility(View.GONE); /* hidden html loading*/
                /*********** reloading ***************/
                listUrl = AppConfig.getURL(
                        getResources().getString(R.string.appkey),
                        AppUtility.getServerHost(context)
                );
                // The list page path is appended to the base URL from AppConfig.getURL. The base
                // is rebuilt on every call, so a change of server host is picked up on refresh.
                listUrl += "/APPAPI/Extend/ExtendDataList.aspx";

                TraceUtility.traceData(verbose, logTag,
                        "[test.] parser_custom_data_query_json=" + parserCustomDataQuery
                );

                // Parameters are added in the order token, extendid, qry_param, culture. The
                // signature is computed over these four and then appended as sig.
                List<Pair<String, String>> nvps = new ArrayList<Pair<String, String>>();
                urlParams = "";
                try {
                    TraceUtility.traceData(verbose, logTag, "launch next page clicked " +
                            "<extentId> = " + extendId);
                    nvps.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    nvps.add(new Pair("extendid", extendId));
                    nvps.add(new Pair("qry_param", parserCustomDataQuery));
                    nvps.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                    // ParamSigner signs the parameter list with the key that
                    // AppConfig.getSignatureKey derives from the app key string.
                    ParamSigner signer = new ParamSigner();
                    signer.setParams(nvps);
                    String content = ParamSigner.sign(signer,
                            AppConfig.getSignatureKey(
                                    context.getResources().getString(R.string.appkey)
                            )
                    );
                    nvps.add(new Pair("sig", content));
                    // getUrlParamString turns the five pairs into the form body used by postUrl
                    // below.
                    urlParams = getUrlParamString(nvps);
                } catch (NoSuchAlgorithmException e) {
                    // The post below still runs, with urlParams holding the empty string set at
                    // the top of this block.
                    showToastActivityLocate(
                            getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage()))
                    );
                }

                // Zoom and caching are off and JavaScript is on, so each load fetches a fresh page
                // that fits the screen width.
                WebSettings settings = webView.getSettings();
                settings.setSupportZoom(false);
                settings.setBuiltInZoomControls(false);
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                settings.setUseWideViewPort(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setLoadWithOverviewMode(true);
                //把token帶到AgentString裡面
                AppUtility.ParamKey setting_login_token_savep = AppUtility.ParamKey.setting_login_token_savep;
                // The login token goes into the user agent as "token=" plus its value, so every
                // request the page makes carries it.
                settings.setUserAgentString("token=" + appMain.getParam(setting_login_token_savep, true));
                TraceUtility.traceData(verbose, logTag,
                        "token=" + appMain.getParam(setting_login_token_savep, true));

                // Clearing the cache together with LOAD_NO_CACHE stops an older list from being
                // shown.
                webView.clearCache(true);
                webView.requestFocus();
                webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int newProgress) {

                        // While below 100, the loading dialog is shown if it is not already, and
                        // the bar only moves up. For example, after onPageStarted sets 10, a
                        // report of 8 is ignored and 40 raises it to 40. Reaching 100 closes the
                        // loading UI.
                        if (newProgress < 100) {

                            if(!isShowLoading()) {

                                showLoading(context,LoadingMessage.msgLoadWaiting,false,null);
                            }

                            if (progressValue < newProgress) {
                                progressValue = newProgress;
                                progressBar.setProgress(newProgress);
                            }
                        }
                        else {

                            setWebViewCloseLoading(progressBar,true);
                        }
                    }
                });
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {

                        TraceUtility.traceData(verbose, logTag, "onFormResubmission");
                        // Resends the POST without asking, so reloading the list after the form
                        // post still works.
                        resend.sendToTarget();
                    }

                    // Page finish [load url] (ok)
                    @Override
                    public void onPageFinished(WebView view, String url) {

                        TraceUtility.traceData(verbose, logTag, "onPageFinished");
                        super.onPageFinished(view, url);
                        // Every finished page is passed to chkTokenTimeOut, which starts a
                        // re-login when isTokenTimeOut reports expiry. The loading UI is closed
                        // afterwards.
                        chkTokenTimeOut(view, -999,true);
                        setWebViewCloseLoading(progressBar,true);
                    }

                    // Page start [load url] (ok)
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        TraceUtility.traceData(verbose, logTag, "url1=" + url);
                        progressBar.setVisibility(View.VISIBLE);
                        // Each new load restarts the bar at 10, so onProgressChanged only raises
                        // it above that value.
                        progressValue = 10;
                        progressBar.setProgress(progressValue);
                        //Open progress bar dialog
                        showLoading(context,LoadingMessage.msgLoadWaiting,false,null);
                        super.onPageStarted(view, url, favicon);
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // 處理載入資料過程中發生錯誤時，要執行的動作
                        TraceUtility.traceData(verbose, logTag, "onReceivedError-API01");
                        setWebViewCloseLoading(progressBar,true);
                        // The error page is cleared to about:blank only when the list page itself
                        // failed. A failed sub-resource leaves the page as it is.
                        boolean isChecking = failingUrl.equalsIgnoreCase(listUrl);
                        String strErrorMsg = description != null ? description : "";
                        // Builds the message as the code, then AppConfig.strDOT, then the
                        // description. For example, code -2 with description "x" gives "-2",
                        // strDOT, "x", while an empty description gives just "-2".
                        strErrorMsg = String.valueOf(errorCode) +
                                (strErrorMsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) +
                                strErrorMsg;
                        //Token Time out
                        if(!chkTokenTimeOut(view, errorCode,true)) {

                            if (isChecking) {
                                view.loadUrl("about:blank");
                            }

                            showToastActivityLocate(
                                    getResources().getString(R.string.webview_error_msg, strErrorMsg)
                            );
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(verbose, logTag, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        setWebViewCloseLoading(progressBar,true);
                        // The HTTP error variant uses the status code and reason phrase in place
                        // of the WebView error code and description.
                        boolean isChecking = request.getUrl().toString().equalsIgnoreCase(listUrl);
                        int errorCode = errorResponse.getStatusCode();
                        String strErrorMsg = errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "";
                        strErrorMsg = String.valueOf(errorCode) +
                                (strErrorMsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) +
                                strErrorMsg;
                        //Token Time out
                        if(!chkTokenTimeOut(view, errorCode,true)) {

                            if (isChecking) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(
                                    getResources().getString(R.string.webview_error_msg, strErrorMsg)
                            );
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view,
                                                   SslErrorHandler handler, SslError error) {

                        TraceUtility.traceData(verbose, logTag, "onReceivedSslError");
                        // Closes the loading UI, shows the SSL failure toast and cancels the load,
                        // so the page is not shown.
                        setWebViewCloseLoading(progressBar,true);
                        SslCertificate cert = error.getCertificate();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        handler.cancel();
                    }

                    // Page lock [load url] : self Page,  need handler
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        TraceUtility.traceData(verbose, logTag, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(verbose, logTag, "shouldOverrideUrlLoading.url=" + url);

                        {
                            // Custom action URLs are handled here: LoadImage opens the image
                            // viewer and LoadFile opens an attachment. Any other action shows a
                            // parameter error.
                            boolean isServicejdcAction = isServicejdcAction(url);
                            if (isServicejdcAction) {
                                String[] astrParam = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadImage);
                                if (astrParam != null) {
                                    // Returning true consumes the URL, so the WebView does not try
                                    // to load it.
                                    loadPunchImage(astrParam);
                                    return true;
                                }
                                astrParam = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadFile);
                                if (astrParam != null) {
                                    // The attachment helper's return value decides whether the
                                    // WebView still loads the URL.
                                    return fileAttachHelper.openAttachment(astrParam);
                                }
                                showToast(context.getResources().getString(R.string.err_msg_param_error));
                                return true;
                            }
                        }
                        // URLs that are not actions go through openOtherHostOutside, whose result
                        // decides whether the WebView handles them.
                        return openOtherHostOutside(url);
                    }

                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // API >= Android 6.0 時，覆寫此方法取代已過時的 onReceivedError()
                        TraceUtility.traceData(verbose, logTag, "onReceivedError-API23");
                        // Same handling as the older onReceivedError, with the code and
                        // description read from the WebResourceError.
                        setWebViewCloseLoading(progressBar,true);
                        boolean isChecking = request.getUrl().toString().equalsIgnoreCase(listUrl);
                        int errorCode = error.getErrorCode();
                        String strErrorMsg = error.getDescription() != null ? error.getDescription().toString() : "";
                        strErrorMsg = String.valueOf(errorCode) +
                                (strErrorMsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) +
                                strErrorMsg;

                        //Token Time out
                        if(!chkTokenTimeOut(view, errorCode,true)) {

                            if (isChecking) {
                                view.loadUrl("about:blank");
                            }
                            showToastActivityLocate(
                                    getResources().getString(R.string.webview_error_msg, strErrorMsg)
                            );
                        }

                    }

                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(verbose, logTag, "shouldOverrideUrlLoading2");
                        // The default implementation passes the URL string to the overload above,
                        // so action handling also applies on platforms that call this version.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                });

                // Clears the previous page before the new post, so a failed or offline load does
                // not leave stale results on screen.
                webView.loadUrl("about:blank");

                // With a connection, the loading dialog is shown and the body is posted as bytes.
                // Without one, listUrl is cleared and a network toast is shown.
                if ( McpUtility.chk3G_WifiIsConnect(context) ) {
                    TraceUtility.traceData(verbose, logTag,
                            "sParams=" + urlParams.toString());

                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                    webView.postUrl(listUrl, urlParams.getBytes());
                } else {
                    listUrl="";
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    // Token 逾時時顯示載入中並重新登入
    private boolean chkTokenTimeOut(WebView view, int errorCode, boolean isCheck) {
        // Returns isTokenTimeOut's answer unchanged. When it is true, the loading dialog is shown
        // on the UI thread and reLoginBack reports back through loginHandler, which ends in
        // showExtendResult or startLogin.
        boolean tokenTimeOut = isTokenTimeOut(view, errorCode, isCheck);
        if (tokenTimeOut) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            reLoginBack(context, loginHandler);
        }
        return tokenTimeOut;
    }

    private void clearSystemReleaseCache() {

        // Resets the saved-state flag and removes cached data stored under this tag and activity
        // level.
        isSysDestroy = false;
        appMain.removeCacheDataByType(logTag, true, iActivityLevel);

    }

    /**
     * 取出 Saved Instance 資料
     * @param savedInstanceState：Activity Save的Instance
     */
    private void getCacheData(Bundle savedInstanceState) {

        // Each key is optional, and a missing key leaves the field's current value. onCreate calls
        // this before initItem, so intent extras overwrite restored values when both are present.
        TraceUtility.traceData(verbose, logTag,
                "getCacheData.savedInstanceState=" + savedInstanceState);

        if (savedInstanceState.containsKey("BUNDLE_EXTEND_ID")) {
            extendId = savedInstanceState.getString("BUNDLE_EXTEND_ID");
        }
        if (savedInstanceState.containsKey("BUNDLE_EXTEND_NAME")) {
            extendName = savedInstanceState.getString("BUNDLE_EXTEND_NAME");
        }
        if (savedInstanceState.containsKey("BUNDLE_PARSER_CUSTOM_DATA_QUERY")) {
            parserCustomDataQuery = savedInstanceState.getString("BUNDLE_PARSER_CUSTOM_DATA_QUERY");
        }
        if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
        { isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy"); }


    } //end.getCacheData
    // download image.
    private void getImage(String imageDir, String savePath) {
        // Creates a new GetImageTask on each call, with the file URL, the save path and an empty
        // third argument. Its progress and result arrive at asyncHandler.
        runOnUiThread(new Runnable() {
            public void run () {
                getImageTask = asyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(imageDir, savePath, "");
            }
        });
    }
    private void initData() {
        // Posts the list first, then clears the cached data for this screen.
        showExtendResult();
        clearSystemReleaseCache();
    }

    private void initItem() {
        // Each extra is read only when present, so a missing one keeps its default. The head title
        // changes only when a name is supplied.
        if (intent != null) {
            if (intent.hasExtra("BUNDLE_EXTEND_ID")) { //not use <Intent.EXTRA....> ; use "parameter string"
                extendId = extras.getString("BUNDLE_EXTEND_ID");
                TraceUtility.traceData(verbose, logTag,"[initItem] extentId = "+extendId);
            }
            if (intent.hasExtra("BUNDLE_EXTEND_NAME")) { //not use <Intent.EXTRA....> ; use "parameter string"
                extendName = extras.getString("BUNDLE_EXTEND_NAME");
                TraceUtility.traceData(verbose, logTag,"[initItem] extendName = "+extendName);
                setHeadTitle(extendName);
            }
            if (intent.hasExtra("BUNDLE_PARSER_CUSTOM_DATA_QUERY")) { //not use <Intent.EXTRA....> ; use "parameter string"
                parserCustomDataQuery = extras.getString("BUNDLE_PARSER_CUSTOM_DATA_QUERY");
                TraceUtility.traceData(verbose, logTag,"[initItem] parser_custom_data_query_json = "+parserCustomDataQuery);
            }
        }
        // The cache helper is created and its folder cleared on each launch, so images shown
        // earlier are downloaded again.
        imageCacheHelper = new ImageFileUtility(this, AppConfig.ImgActionType.img_Cache.name(), "");
        imageCacheHelper.clearFolder(imageCacheHelper.getAppDir());
    }

    /**
     * Opens a full-screen viewer for one image. astrParam needs at least three entries, with the
     * file name at index 2. A cached file is shown at once; otherwise a download is started and
     * asyncHandler shows the image when it finishes.
     */
    private void loadPunchImage(String[] astrParam) {
        //region Init
        if(imageCacheHelper == null) {
            imageCacheHelper = new ImageFileUtility(context,AppConfig.ImgActionType.img_Cache.name(),"");
        }
        // With two or fewer parameters there is no file name, so no dialog opens.
        if (astrParam == null || astrParam.length <= 2) {
            return;
        }
        imageFileName =  astrParam[2];//2: imagename
        // A new task helper bound to asyncHandler, used by getImage below.
        asyncTask = new AppAsyncTask(context, asyncHandler);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.schedule_note_imageview,
                (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        imageWebView = (WebView) layout.findViewById(R.id.schedule_note_imageview_wvImage);

        // File access is on because the HTML from AppUtility.getHtml points at the local cached
        // file. Zoom is on so the image can be enlarged.
        imageWebView.clearCache(true);
        imageWebView.getSettings().setSupportZoom(true);
        imageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        imageWebView.getSettings().setBuiltInZoomControls(true);
        imageWebView.getSettings().setAllowFileAccess(true);
        imageWebView.getSettings().setLoadWithOverviewMode(true);
        imageWebView.getSettings().setUseWideViewPort(true);
        // The token goes into the user agent, as in the list WebView.
        imageWebView.getSettings().setUserAgentString(
                "token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,true));

        imageProgressBar = (ProgressBar) layout.findViewById(R.id.schedule_note_imageview_pbImage);
        imageProgressBar.setVisibility(ProgressBar.GONE);

        originalLabel = (TextView) layout.findViewById(R.id.schedule_note_imageview_tvOriginal);
        //endregion

        //檢查圖檔存在性可用cache或下載
        if(ImageFileUtility.isFileExist(context, AppConfig.ImgActionType.img_Cache.name(), imageFileName)) {

            // A cached file is shown at once, and the original label follows isOriginalImage as in
            // asyncHandler.
            imagePath = ImageFileUtility.getFilePath(context, AppConfig.ImgActionType.img_Cache.name(), imageFileName);
            imageWebView.loadDataWithBaseURL("http://noneed.url",
                    AppUtility.getHtml(imagePath), "text/html", "UTF-8", "about:blank");
            if(originalLabel != null) {
                if (imageCacheHelper.isOriginalImage(imagePath)) {
                    originalLabel.setVisibility(View.VISIBLE);
                } else {
                    originalLabel.setVisibility(View.GONE);
                }
            }
        }
        else {

            // imagePath stays empty until asyncHandler receives a successful result. Until then
            // the download button passes an empty path.
            imagePath="";
            imageWebView.loadUrl("about:blank");
            String saveFilePath =
                    ImageFileUtility.getFilePath(context,  AppConfig.ImgActionType.img_Cache.name(), imageFileName);
            if(originalLabel != null)
            { originalLabel.setVisibility(View.GONE); }
            // The source URL comes from AppUtility.dataprocess.getFileUrl for the file name. The
            // file is saved at the same cache path checked above.
            getImage(AppUtility.dataprocess.getFileUrl(imageFileName), saveFilePath);
        }

        ImageButton ibExit = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibExit);
        ibExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button is the only way to close the dialog, since it cannot be
                // cancelled.
                imageDialog.dismiss();
            }
        });

        ImageButton ibDownLoad = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
        ibDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImageToSDCard(context, imagePath);
            }
        });

        // Navigation, delete, hide and remark controls are hidden because this viewer shows a
        // single image.
        ImageView ivPre = (ImageView) layout.findViewById(R.id.schedule_note_imageview_ivPre);
        ivPre.setVisibility(View.GONE);
        ImageView ivNext = (ImageView) layout.findViewById(R.id.schedule_note_imageview_ivNext);
        ivNext.setVisibility(View.GONE);
        ImageView ivDelete = (ImageView) layout.findViewById(R.id.schedule_note_imageview_ivDelete);
        ivDelete.setVisibility(View.GONE);
        ImageView ivHide = (ImageView) layout.findViewById(R.id.schedule_note_imageview_ivHide);
        ivHide.setVisibility(View.GONE);

        LinearLayout llRemark = (LinearLayout) layout.findViewById(R.id.schedule_note_imageview_llRemark);
        llRemark.setVisibility(View.GONE);

        // Uses the full-screen device default theme and cannot be cancelled by back press or by
        // touching outside.
        imageDialog = (Dialog) new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault).create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        // The window attributes are copied before show and applied again after it. The layout is
        // then attached through addDialogContentViewWithInsets.
        lp.copyFrom(imageDialog.getWindow().getAttributes());
        imageDialog.setCancelable(false);
        imageDialog.setCanceledOnTouchOutside(false);
        imageDialog.show();
        imageDialog.getWindow().setAttributes(lp);
        ((AppBaseActivity) context).addDialogContentViewWithInsets(imageDialog, layout, lp);
    }

    @SuppressWarnings("unused")
    private void setListener() {
        //pull down refresh
        refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWebView.onRefreshComplete();
                showExtendResult();
            }
        });
    }

    private void setView() {
        // Must run before showExtendResult, which uses webView and progressBar.
        refreshWebView = (RefreshableWebView)findViewById(R.id.extendquery_result_list_webview);
        progressBar = (ProgressBar)findViewById(R.id.extendquery_result_list_pbWebviewProgress);
        webView = refreshWebView.getWebView();
    }

    private void showToastActivityLocate(String msg) {

        // Error and status messages from the WebView are shown centred.
        showToast(msg, Gravity.CENTER, true);
    }

    @SuppressWarnings("unused")
    public void goBack() {

        // Returns RESULT_CANCELED together with the intent this screen was started with.
        setResult(RESULT_CANCELED, intent);

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 996 is handled. A user change is passed back up with the same code; any
        // other case reloads the list.
        if (resultCode == 996) {

            boolean isUserChange = false;
            if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {

                // Defaults to false when the extra is missing or data is null.
                isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            }

            if (isUserChange) {

                Intent newIntent = new Intent();
                Bundle selectBundle = new Bundle();

                selectBundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                newIntent.putExtras(selectBundle);

                goBack(
                        context, newIntent, sNowNodeCode,
                        996
                );
            }
            else {
                //刷新資料
                initData();
            }
        }
        // The base class always receives the result as well.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showOther(String what, String txt) {

        // A plain dialog whose OK button only closes it; touching outside does not close it.
        new AlertDialog.Builder(this).setTitle(what).setMessage(txt)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }})
                .show().setCanceledOnTouchOutside(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: saved state, then intent extras, then views, listeners and the
        // first post.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extendquery_result_list);
        context = this;
        intent = this.getIntent();
        extras = this.getIntent().getExtras();
        appMain = (AppMain) this.getApplicationContext();
        dialogHelper = new AlertDialogHelper(this);
        fileAttachHelper = new AttachmentManager(this, dialogHelper, logTag);
        initHeadBar(headBarClickListener, R.string.extends_list_title, true, false);

        // Restored before initItem, so extras from the intent take precedence.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }
        //region 加入檢查：如果系統沒有安裝任何 WebView 支援元件，
        if (!isExistWebViewCore()) {
            // Without a WebView component, setup stops after the dialog, and the views, listeners
            // and list are never initialised.
            dialogHelper.showMessageDialog(
                    getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
                    true,
                    AlertDialogHelper.MessageType.alert);
            return;
        }
        //endregion
        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    public void onDestroy() {
        // The attachment helper is released, and webView is detached from its parent before it is
        // stopped, cleared and destroyed.
        super.onDestroy();

        if(fileAttachHelper != null) {

            fileAttachHelper.release();
        }
        if (webView != null) {
            if(webView.getParent()!=null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, 
        String[] permissions, int[] grantResults) {

        // Request 7000 follows saving an image. Denied storage permissions are collected, joined
        // with strDOT, and then either the image is saved or a permission dialog is shown.
        if(requestCode == 7000) {

            int i;
            String strMsg = "";
            boolean isCheckRe = false;
            if (permissions != null && grantResults != null) {

                for (i = 0; i < permissions.length; i += 1) {

                    String per = permissions[i];
                    int res = grantResults[i];

                    // Only the storage permission adds to the denial message. Other permissions in
                    // the request only affect isCheckRe.
                    if (per.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {

                        if (res != PackageManager.PERMISSION_GRANTED) {
                            strMsg += (strMsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) +
                                    permissions[i];
                        }
                    }

                    // isCheckRe becomes true if the platform advises no rationale for any
                    // permission in the request.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                        isCheckRe = true;
                    }
                }
            }

            // An empty permissions array is treated as a denied storage permission, with isCheckRe
            // set.
            if (permissions != null && permissions.length == 0) {
                strMsg = "android.permission.WRITE_EXTERNAL_STORAGE";
                isCheckRe = true;
            }

            if (strMsg.equalsIgnoreCase("")) {

                // Saves the image at the current imagePath, which is empty if the download has not
                // finished.
                saveImageToSDCard(context, imagePath);
            }
            else {

                dialogHelper.showPermissionMessageDialog(
                    getResources().getString(R.string.permission_msg_action_SavePhoto),
                    strMsg, false, isCheckRe);
            }
        }       
        else if (requestCode == 7001) {    
            
            // Request 7001 goes to the attachment helper first; only when it does not handle the
            // result does the base class receive it.
            if(fileAttachHelper == null || !fileAttachHelper.onPermissionResult(requestCode, permissions, grantResults)) {
                
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        else {

            // Any other request code goes to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        TraceUtility.traceData(verbose, logTag + ".onSaveInstanceState",
                "onSaveInstanceState");

        super.onSaveInstanceState(outState);

        // The query string is saved, and the flag is always saved as true, so a restored instance
        // sees isSysDestroy set until initData clears it.
        outState.putString("BUNDLE_PARSER_CUSTOM_DATA_QUERY", parserCustomDataQuery);
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
    }
}
