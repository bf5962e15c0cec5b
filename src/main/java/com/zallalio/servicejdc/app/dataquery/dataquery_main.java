/*
 * Shows a server-hosted custom menu page inside a WebView. It handles the expired sessions that
 * page can report, and signs the user in again before reloading it. onCreate calls setView before
 * initData, because initData configures and loads the WebView and progress bar that setView looks
 * up. The WebView callbacks keep isOnCustomMenu current for each page load, drive the progress bar
 * and loading dialog, and call checkSessionExpired. A 403 seen on the menu starts reLoginBack,
 * whose result reaches loginHandler. A successful sign-in reloads the menu through initData; a
 * failed one goes to startLogin. onActivityResult reloads or leaves the screen after the login
 * screen returns.
 */
package com.zallalio.servicejdc.app.dataquery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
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
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 資料查詢
 */
public class dataquery_main extends AppBaseActivity {
    // element
    private final static String logTag = dataquery_main.class.getSimpleName();

    /**
     * Set once in onCreate and used by the listeners and handlers below.
     */
    private Context context;
    private Intent launchIntent;
    private Bundle launchExtras;
    private AlertDialogHelper dialogHelper;
    private AppMain appMain;

    // webView
    private WebView wvHelpData;
    /**
     * Highest progress shown for the current load; onPageStarted resets it to 10, and
     * onProgressChanged applies only larger values, so 30 followed by 25 keeps the bar at 30.
     */
    private int maxProgress = 5; // 目前已顯示的最大進度值
    private ProgressBar pbProgress;

    /**
     * True while the last started URL is the menu page; this decides whether back leaves the
     * screen and whether the 403 check applies.
     */
    private boolean isOnCustomMenu = false;//使用check是否執行回上頁

    /**
     * Cleared when initData finds no network, so the refresh button reruns initData instead of
     * reloading a page that never loaded.
     */
    private String customMenuUrl = "";
    /**
     * Passed to loadUrl as extra request headers; initData puts both keys again on every call,
     * replacing the old token.
     */
    private Map urlParams = new HashMap();
    private boolean isLoginPending = false;

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onResume", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onPause", "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onDestroy", "onDestroy");
        // Runs before super.onDestroy, so a toast such as the one from loadingCancelListener is
        // cancelled while the activity still exists.
        cancelToast();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtility.setShowLanguage(this);
        super.onCreate(savedInstanceState);

        appMain = (AppMain) this.getApplicationContext();
        context = this;
        dialogHelper = new AlertDialogHelper(this);
        launchIntent = this.getIntent();
        launchExtras = this.getIntent().getExtras();

        // Without a WebView core only the fallback layout and an error dialog are shown, and
        // initData never runs, so wvHelpData stays null and isOnCustomMenu stays false.
        if (!isExistWebViewCore()) {
            setContentView(R.layout.fragment_no_webview_main);
            initHeadBar(
                    headBarClickListener,
                    R.string.dataquery_main_Title,
                    true,
                    false
            );
            // 顯示告警
            dialogHelper.showMessage(
                    getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
                    true,
                    AlertDialogHelper.MessageType.alert);
        } else {
            setContentView(R.layout.dataquery_main);
            initHeadBar(
                    headBarClickListener,
                    R.string.dataquery_main_Title,
                    true,
                    true
            );

            // The order matters: initData dereferences wvHelpData and pbProgress, which only
            // setView assigns.
            initItem();
            setView();
            setListener();
            initData();
        }
    }

    /**
     * 資料初始化
     */
    private void initItem() {


    }

    /**
     * 畫面初始化
     */
    private void setView() {
        wvHelpData = (WebView) findViewById(R.id.dataquery_main_wvHelpData);
        pbProgress = (ProgressBar) findViewById(R.id.dataquery_main_pbProgress);


        // The right head bar button becomes a refresh button, handled by the
        // include_head_bar_rlRight case in headBarClickListener.
        ivHeadRight.setImageResource(R.drawable.refresh);

        //----動態選單 - 建置
        setMenuBar(context, sNowNodeCode, false);
    }

    /**
     * 資料初始化
     */
    private void initData() {

        // Set before loading, so back leaves the screen even if it is pressed before onPageStarted
        // runs.
        isOnCustomMenu = true;

        // Kept hidden until onPageStarted shows it for a real page load.
        pbProgress.setVisibility(View.GONE);

        // Menu
        //----選單介面- 建置
        customMenuUrl = AppConfig.getURL(
                this.getResources().getString(R.string.appkey),
                AppUtility.getServerHost(this))
                + "/APPAPI/WebPage/CustomMenu.aspx";


        // JavaScript is enabled because the menu is a server page; zoom is allowed on both the
        // settings and the built-in controls.
        WebSettings webSettings = wvHelpData.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        // The token is read again on each call, so a reload after signing in again sends the new
        // one.
        urlParams.put("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
        urlParams.put("culture", AppUtility.lang_setting.getLocale().toString());

        wvHelpData.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load, including refresh, go to the server.
        wvHelpData.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvHelpData.getSettings().setLoadWithOverviewMode(true);

        wvHelpData.requestFocus();

        wvHelpData.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                // Below 100 the bar only moves forward; at 100 it is hidden, and onPageFinished
                // hides it as well.
                if (progress < 100) {

                    // 避免 onProgressChanged 發生多次回到上一個值
                    if (maxProgress < progress) {
                        maxProgress = progress;

                        pbProgress.setProgress(progress);
                    }
                } else {
                    pbProgress.setVisibility(View.GONE);
                }
            }
        });
        wvHelpData.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedHttpError");

                super.onReceivedHttpError(view, request, errorResponse);
                pbProgress.setVisibility(View.GONE);

                closeLoading();

                // Passing the response makes checkSessionExpired test the HTTP status code instead
                // of the page title.
                checkSessionExpired(view, errorResponse, true);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "url1=" + url);

                // A null or empty URL leaves isOnCustomMenu as it was.
                if (!isEmptyString(url)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "url2=" + url);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sURL_CustomMenu=" + customMenuUrl);


                    // The test is a case-insensitive endsWith, so a URL differing from the menu
                    // URL only in letter case matches, but one ending in a query such as "?id=1"
                    // does not and clears the flag.
                    if (url.toLowerCase().endsWith(customMenuUrl.toLowerCase())) {
                        isOnCustomMenu = true;
                    } else {
                        isOnCustomMenu = false;
                    }
                }

                // Each new page restarts the bar at 10, so progress reports of 10 or less from
                // that page are ignored.
                maxProgress = 10;

                pbProgress.setProgress(maxProgress);
                // 頁面讀取時就直接顯示進度條
                pbProgress.setVisibility(View.VISIBLE);

                // The dialog can be cancelled through loadingCancelListener; onPageFinished or
                // onReceivedHttpError closes it otherwise.
                showLoading(dataquery_main.this, LoadingMessage.msgLoadWaiting, true, loadingCancelListener);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading2");


                // Returns the default result, so the WebView itself loads each link.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading");


                // Same default handling for the older String-based callback.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onPageFinished");

                super.onPageFinished(view, url);
                pbProgress.setVisibility(View.GONE);


                clearAllLoading();

                // A null response makes checkSessionExpired fall back to the title test.
                checkSessionExpired(view, null, true);


                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getTitle=" + view.getTitle());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getUrl=" + view.getUrl());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getOriginalUrl=" + view.getOriginalUrl());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getTitle=" + view.getOriginalUrl());


            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onFormResubmission");

                // Resends the form data without asking the user, so reloading a posted page
                // repeats the post.
                resend.sendToTarget();
            }

        });


        // When offline no page is loaded; customMenuUrl is cleared so a later refresh runs the
        // full initData.
        if (McpUtility.chk3G_WifiIsConnect(this)) {
            wvHelpData.loadUrl(customMenuUrl, urlParams);
        } else {
            customMenuUrl = "";
            dialogHelper.showMessage(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.http_netNotConnect),
                    true,
                    AlertDialogHelper.MessageType.alert);
        }

    }

    /**
     * 設定監聽事件
     */
    private void setListener() {

    }

    /**
     * 驗證是否session過期
     *
     * @param view
     */
    private void checkSessionExpired(WebView view, WebResourceResponse response, boolean clearView) {
        // Only menu pages are checked: a status of 403, or a title containing "403" such as "403 -
        // Forbidden", counts as expired.
        boolean isSessionExpired = false;

        if (isOnCustomMenu) {
            if (response != null) {
                isSessionExpired = (response.getStatusCode() == 403);
            } else {
                // getTitle can return null before a title is known, which is treated as not
                // expired.
                isSessionExpired = view.getTitle() != null && view.getTitle().contains("403");
            }

            if (isSessionExpired && clearView) {
                // Loading about:blank fires onPageStarted, which clears isOnCustomMenu, so the
                // following onPageFinished check does not trigger sign-in again; onActivityResult
                // looks for this URL to know it must reload the menu.
                view.loadUrl("about:blank");
            }

        }


        if (isSessionExpired) {
            // Shows a loading dialog that cannot be cancelled while signing in again; loginHandler
            // closes it once the result arrives.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showLoading(dataquery_main.this, LoadingMessage.msgLoadWaiting, false, null);
                }
            });

            // The sign-in result is handled by the 10002 case of loginHandler.
            reLoginBack(context, loginHandler);
        }
    }

    /**
     * 返回事件
     */
    public void goBack() {
        // On the menu, back closes the screen; on any other page it reloads the menu instead of
        // stepping through WebView history.
        if (isOnCustomMenu) {
            hideSoftInputWindow();
            finish();
        } else {
            initData();
        }
    }

    @Override
    protected boolean handleBackPressed() {

        goBack();
        // Returning true marks the back press as handled after goBack.
        return true;
    }

    /**
     * 標題列按鍵事件<BR>
     */
    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.include_head_bar_rlLeft:

                    goBack();
                    break;

                case R.id.include_head_bar_rlRight:

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "include_head_bar_rlRight");

                    // An empty menu URL means the last initData found no network, so the whole
                    // setup runs again.
                    if (customMenuUrl.equalsIgnoreCase("")) {
                        initData();
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "wvHelpData.getUrl()=" + wvHelpData.getUrl());
                        wvHelpData.reload();
                    }


                    break;
            }
        }
    };


    // 設定登入Handler
    private Handler loginHandler = new Handler() {

        // This field is hidden by the local msg declared in the 10002 case.
        String msg = "";

        @Override
        public void handleMessage(Message message) {

            Bundle b = message.getData();

            switch (message.what) {

                case 10002:

                    //後端API執行的結果, true: 執行成功, false: 執行失敗
                    boolean bStatus = b.getBoolean("AsyncStatus");
                    //是否發生網路Timeout
                    boolean bNoNetwork = b.getBoolean("AsyncNoNetwork");
                    //後端API執行失敗時, 失敗的訊息內容 (當bStatus=false時才有資料)
                    String msg = b.getString("AsyncErrMsg");
                    //後端API執行成功時, 回傳的資料內容 (當bStatus=true時才有资料)
                    String resultJSON = b.getString("AsyncData");

                    // The result may be null, for example when the call failed and no data was
                    // returned.
                    InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(resultJSON);

                    boolean bIsSessionty = false;

                    // The sign-in flag is cleared first, whatever the result.
                    setIsRunReLogin(false);
                    if (bStatus) {
                        if (infoLoginApp != null) {
                            // Status "0" stores the login data, "-2" marks a session problem with
                            // the server message, and any other status keeps only the server
                            // message.
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {

                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);

                            } else if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                bIsSessionty = true;
                                msg = infoLoginApp.getMsg();
                            } else {

                                msg = infoLoginApp.getMsg();
                            }

                        } else {
                            // With no parsed result, msg holds the error text from the call, and
                            // an empty text is replaced by the default login error.
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + msg);
                            if (msg.equalsIgnoreCase("")) {
                                msg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                    }

                    // Success means no session flag and an empty message, and it reloads the menu
                    // with the new token. A failed call always goes to the login screen.
                    if (bStatus && !bIsSessionty && msg.equalsIgnoreCase("")) {

                        // wvHelpData is null when the WebView core was missing, and then there is
                        // no menu to reload.
                        if (wvHelpData!=null)
                        {
                            initData();
                        }
                    } else {
                        // Opens the login screen with the message, the session flag and the raw
                        // result.
                        startLogin(context, msg, bIsSessionty,resultJSON);
                    }

                    // Closes the dialog shown by checkSessionExpired, whichever path was taken.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                        }
                    });

                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Bundle) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // Only a successful sign-in is handled here; every result code still reaches super at the
        // end.
        if (resultCode == AppConfig.ACT_LOGIN_SUCC) { //重新登入返回

            boolean bIsUserChange = false;


            if (Bundle != null && Bundle.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                bIsUserChange = Bundle.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
            }

            // When the account changed, the flag is returned to the parent screen through goBack
            // instead of reloading this page.
            if (bIsUserChange) { //帳號有切換時, 直接回上層功能

                Intent intentChildActivity = new Intent();
                Bundle bundle = new Bundle();

                bundle.putBoolean("BUNDLE_IS_USER_CHANGE", bIsUserChange);

                intentChildActivity.putExtras(bundle);

                this.goBack(context, intentChildActivity, sNowNodeCode, 996);
            } else if (isOnCustomMenu || (wvHelpData != null && "about:blank".equals(wvHelpData.getUrl()))) {
                initData();
            }
        }

        super.onActivityResult(requestCode, resultCode, Bundle);
    }

    /**
     * Loading取消事件
     */
    DialogInterface.OnCancelListener loadingCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {

            // Only the dialog is closed; the WebView keeps loading, and the toast tells the user
            // the data has not finished loading.
            closeLoading();

            showToast(getResources().getString(R.string.dataquery_main_msg_with_data_NotFinish), Gravity.CENTER);
        }
    };

}
