/*
 * Shows a server page in a WebView and keeps a loading dialog and a progress bar in step with how
 * the page loads. setUpPageView sets up the view and installs two clients: a chrome client that
 * tracks progress, and a view client that handles links, load errors, SSL errors and page start
 * and finish. webView must be assigned before setUpPageView runs, and progressBar, refreshWebView
 * and pageUrl must be set before the page loads, because the callbacks use them. Progress and
 * dialog handling apply only to the URL in pageUrl, compared ignoring case. Load errors go through
 * showLoadError, which lets chkTokenTimeOut handle them first.
 */
package com.zallalio.servicejdc.app.atd;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

/**
 * The attendance records shown as the server's web page (atd_abnormallist_view): the page posted
 * in a WebView with the signed token, its progress, its load errors and a token time-out; the
 * screen handles the page's app action links.
 */
public abstract class AtdListBase extends AppBaseActivity {

    private static final String TAG = "AtdListBase";

    // WebView
    protected WebView webView;
    protected RefreshableWebView refreshWebView;
    protected ProgressBar progressBar;            // WebView-進度條
    /**
     * Highest progress shown for the main page so far. onPageStarted resets it to 10 and
     * onProgressChanged only ever raises it, so the bar never moves backwards during a load.
     */
    protected int progressValue = 5;
    /**
     * Must hold the URL the WebView is asked to load. The progress bar, the loading dialog and the
     * blanking of a failed page apply only to loads whose URL equals it, ignoring case.
     */
    protected String pageUrl = "";

    /** Handles an app action link of the page (servicejdc://...). */
    protected abstract boolean onPageAction(String url);

    /** Checks the page for a token time-out and then logs in again; true when it timed out. */
    protected abstract boolean chkTokenTimeOut(WebView view, int errorCode, boolean isShowMsg);

    // 載入中對話框取消
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Given to showLoading in onPageStarted. Cancelling the dialog only closes it and
            // shows the not-finished message; nothing here stops the WebView from loading.
            closeLoading();
            showToast(getResources().getString(R.string.dataquery_main_msg_with_data_NotFinish), Gravity.CENTER);
        }
    };

    /** Sets up the WebView for the page: settings with the login token, progress and the page's events. */
    protected void setUpPageView(String strToken) {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        // No-cache mode, together with clearCache below, makes every load fetch the records from
        // the server again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        // The token becomes the whole user-agent string and replaces the default one, so every
        // request the WebView sends carries it.
        settings.setUserAgentString("token=" + strToken);
        webView.clearCache(true);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar only moves forward. With progressValue at 10 after
                // onPageStarted, a report of 8 is ignored and a report of 35 moves the bar to 35.
                if (newProgress < 100) {
                    if (progressValue < newProgress) {
                        progressValue = newProgress;
                        progressBar.setProgress(progressValue);
                    }
                } else {
                    // At 100 the bar and dialog close only when the view is showing the main page.
                    // For any other URL they stay until onPageFinished.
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
                // Links of the servicejdc scheme are handled here and never reach the WebView.
                if (isServicejdcAction(url)) {
                    if (!onPageAction(url))
                        showToast(getResources().getString(R.string.err_msg_param_error));
                    // Returning true keeps the WebView from loading the action link, whether or
                    // not onPageAction accepted it.
                    return true;
                }
                // openOtherHostOutside decides all other links; its return value tells the WebView
                // whether to skip the load.
                return openOtherHostOutside(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                closeLoading();
                int errorCodeInt = error.getErrorCode();
                // getDescription can be null. An empty text is used instead, and showLoadError
                // then leaves the separator out of the message.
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
                // The HTTP status, such as 404, takes the place of the error code, so
                // chkTokenTimeOut checks status codes as well.
                showLoadError(view, request.getUrl().toString(), errorResponse.getStatusCode(), errorDesc);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                closeLoading();
                showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                // Cancelling stops the load over the failed certificate instead of going ahead
                // with it.
                handler.cancel();
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                                           Message resend) {
                // Always resends the form data when a posted page is reloaded, so a reload repeats
                // the request without asking the user.
                resend.sendToTarget();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                // 主頁面開始載入時顯示進度
                if (pageUrl.equalsIgnoreCase(url)) {
                    showLoading(AtdListBase.this, LoadingMessage.msgLoadWaiting, true, cancelListener);
                    // Starts the bar at 10, which also resets the forward-only progress left over
                    // from the previous load.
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
                // Ends the pull-to-refresh state and clears every loading dialog, whichever URL
                // finished.
                refreshWebView.onRefreshComplete();
                clearAllLoading();
                // -999 has the check look at the loaded page itself.
                chkTokenTimeOut(view, -999, true);
            }
        });
    }

    /**
     * A token time-out starts a re-login instead of the message; only a failure of the main page
     * blanks the view.
     */
    private void showLoadError(WebView view, String failingUrl, int errorCodeInt, String errorDesc) {
        boolean isLoadMainUrl = failingUrl.equalsIgnoreCase(pageUrl);
        // The message is the code, then AppConfig.strDOT, then the description. Code 404 with "Not
        // Found" gives "404" + strDOT + "Not Found"; an empty description leaves just "404".
        String errorMessage = String.valueOf(errorCodeInt) + (!errorDesc.equalsIgnoreCase("") ? AppConfig.strDOT : "") + errorDesc;
        if (!chkTokenTimeOut(view, errorCodeInt, true)) {
            // Only a failed main page is replaced by about:blank; a failed sub-resource leaves the
            // page on screen.
            if (isLoadMainUrl)
                view.loadUrl("about:blank");
            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errorMessage));
        }
    }

    protected void showToastActivityLocate(String strMsg) {
        // Shows strMsg centred through the three-argument showToast. It is used for the SSL
        // message and the load-error message.
        showToast(strMsg, Gravity.CENTER, true);
    }
}
