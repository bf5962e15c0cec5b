/*
 * Shows a document's change log as a server web page in a WebView. The log path comes from the
 * intent extra "BUNDLE_LOG_URL" and is appended to the server address. The page loads with the
 * login token and language as extra request headers, and only when a network connection exists. A
 * progress bar and a rotating image follow the load through the WebView clients. If no WebView
 * core is present, a fallback layout and an error dialog are shown and no web setup happens.
 */
package com.zallalio.servicejdc.app.signing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.HashMap;
import java.util.Map;

public class signing_detail_comments_log extends AppBaseActivity {
    public static final String TAG = "signing_detail_comments_log";
    private AppMain appMain;
    private Bundle extras;
    private AlertDialogHelper dialogHelper;

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView loadingImage;

    private String logUrl;
    /**
     * The highest load percentage shown so far; onPageStarted resets it to 10, and
     * onProgressChanged only raises it.
     */
    private int progress = 5;

    private void getCacheData(Bundle savedInstanceState) {

    }

    private void initData() {
        // Clearing the cache and using LOAD_NO_CACHE makes every load fetch the log from the
        // server.
        webView.clearCache(true);               //清除快取
        webView.getSettings().setSupportZoom(true);   //可支援縮放
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(false);//不顯示縮放介面
        //使頁面能夠自適應畫面(RWD)
        //開啟才能讓WebView自適應網頁內容（如RWD的網站）
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--start");
        // Overview mode with a wide viewport fits responsive pages to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        //將網頁設定為需要縮放
        webView.getSettings().setUseWideViewPort(true);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--end");
        webView.getSettings().setJavaScriptEnabled(true);
        // Passed to loadUrl as extra HTTP request headers, so the token and culture travel with
        // the page request.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
        map.put("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting));

        String strURL = "about:blank";
        // An empty extra loads a blank page; otherwise the value is appended as is, so a suffix
        // "?id=5" yields the server URL plus "/APPAPI/WorkFlow/getDocChangedLogs.ashx?id=5".
        if (logUrl.equalsIgnoreCase("")) {
            strURL = "about:blank";
        } else {
            strURL = appMain.systemSettings.getServerUrl() + "/APPAPI/WorkFlow/getDocChangedLogs.ashx" + logUrl;
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strURL=" + strURL);

        // With no mobile or Wi-Fi connection nothing is loaded and a dialog explains why; the
        // clients below are still installed.
        if (McpUtility.chk3G_WifiIsConnect(this)) {
            webView.loadUrl(strURL,map);
        } else {
            dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.http_netNotConnect), true, AlertDialogHelper.MessageType.alert);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar only moves forward, so a report of 30 then 20 keeps it at 30;
                // reaching 100 hides it.
                if (newProgress < 100) {
                    if (progress < newProgress) {
                        progress = newProgress;
                        progressBar.setProgress(newProgress);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String strUrl, Bitmap favicon) {
                // Each new page restarts the bar at 10 and starts the spinner.
                progress = 10;
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
                rotateView(true);
                super.onPageStarted(view, strUrl, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors and finished loads both hide the bar and stop the spinner, so neither
                // stays visible after a failed load.
                progressBar.setVisibility(View.GONE);
                rotateView(false);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                rotateView(false);
                super.onPageFinished(view, url);
            }
        });
    }

    private void initItem() {
        // logUrl is set only when the extra is present.
        if (extras.containsKey("BUNDLE_LOG_URL"))
            logUrl = extras.getString("BUNDLE_LOG_URL");
    }

    private void setListener() {

    }

    private void setView() {
        webView = (WebView) findViewById(R.id.signing_detail_comments_log_wvLog);
        progressBar = (ProgressBar) findViewById(R.id.signing_detail_comments_log_pbLog);
        loadingImage = (ImageView) findViewById(R.id.signing_detail_comments_log_ivLoading);
    }

    private View.OnClickListener headBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
            }
        }
    };

    public void goBack() {
        hideSoftInputWindow();
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    /**
     * The WebView core check comes before any layout, because the log layout and initData need a
     * working WebView; the early return skips all of that setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
        super.onCreate(savedInstanceState);
        appMain = (AppMain) getApplicationContext();
        dialogHelper = new AlertDialogHelper(this);

        extras = getIntent().getExtras();

        if (!isExistWebViewCore()) {
            setContentView(R.layout.fragment_no_webview_main);
            initHeadBar(headBarClickListener, R.string.sign_detail_comments_log_title, true, false);
            dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
            return;
        }

        setContentView(R.layout.signing_detail_comments_log);
        initHeadBar(headBarClickListener, R.string.sign_detail_comments_log_title, true, false);

        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        initItem();
        setView();
        setListener();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // A successful login reloads the page with the new token from the settings.
        if (resultCode == AppConfig.ACT_LOGIN_SUCC) {
            setTimerJob(false);
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        super.onDestroy();
    }

    /**
     * Starting spins the loading image one full turn counterclockwise about its centre every 2000
     * ms, repeating without end; stopping hides it and removes the animation.
     */
    public void rotateView(boolean isStart) {
        if(isStart){
            RotateAnimation animation = new RotateAnimation(360, 0,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            animation.setDuration(2000);// 設置動畫的持續時間
            animation.setRepeatCount(Animation.INFINITE);//設置你想要重復演示動畫的次數
            loadingImage.setAnimation(animation);
            animation.startNow();
            loadingImage.setVisibility(View.VISIBLE);
        }else{
            loadingImage.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

}
