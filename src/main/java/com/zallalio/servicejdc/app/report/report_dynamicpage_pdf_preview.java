/*
 * Shows a server-rendered PDF preview of a filled-in dynamic report form in a WebView, after first
 * uploading any local photo attachments the server still lacks. Form and pattern IDs come from
 * Intent extras, while the form data and the attachment map are read from the application cache in
 * initItem; initData then collects attachment keys that have no source and starts the chain.
 * showFormPdfView drives a loop through callServerAPI on a background thread: one check call asks
 * the server which photos are missing, then one upload per photo, with each result handled by
 * procApiReturn, which advances, offers a retry dialog or starts a relogin. When no photos remain,
 * showWebView POSTs signed parameters to the preview endpoint. nowActionStatus records the step in
 * progress so the login handler can resume that step after a token expiry.
 */
package com.zallalio.servicejdc.app.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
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
import com.zallalio.servicejdc.app.info.InfoChkFormPdfImage;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSendFormPdfPreviewAtt;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAttendAddPhoto;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.dialog.ParamSigner;

public class report_dynamicpage_pdf_preview extends AppBaseActivity{
    public static final String TAG = "report_dynamicpage_pdf_preview";
 
    public static final String BUNDLE_Image_Action = "BUNDLE_Image_Action";
    public static final String BUNDLE_Image_Folder = "BUNDLE_Image_Folder";
    public static final String BUNDLE_FormID = "BUNDLE_FormID";
    public static final String BUNDLE_PatternID = "BUNDLE_PatternID";
    public static final String BUNDLE_ItemAppFile = "BUNDLE_ItemAppFile";
    /**
     * Unlike the keys above, these two are not Intent extras: initItem matches them, ignoring
     * case, against the tid of cached ItemAppTransation entries stored under this activity's TAG.
     */
    public static final String BUNDLE_FormDataForSend = "BUNDLE_FormDataForSend";
    public static final String BUNDLE_FormImageData = "BUNDLE_FormImageData";

    private Context mContext;
    private AppMain appMain;
    private Bundle bundle;
    private AlertDialogHelper alertDialogHelper;
    private ImageFileUtility imageFileUtility;
    private AppAsyncCall mAppAsyncCall;
    private AppAsyncTask appAsyncTask;
    private Thread mApiThread;
    private RefreshableWebView refreshableWebView;
    private WebView webview;
    /**
     * Holds the preview endpoint URL once showWebView runs; the error callbacks compare failing
     * URLs against it to tell a main-page failure from a sub-resource failure, so clearing it
     * turns that check off.
     */
    private String html_URL = "";
    /**
     * Signed POST body for the preview request; it stays empty if signing throws.
     */
    String sParams = "";
    private ProgressBar pbWebviewProgress;
    /**
     * Highest progress value shown so far; the bar only moves forward while it is below a new
     * value, and onPageStarted resets it to 10 for each load.
     */
    private int intRate = 5;
    private String  sFormID;
    private String  sPatternID = "";
    private String  sFormDataForSend;
    private HashMap<String, ItemFormAttach> mapFormAttach = new HashMap<String, ItemFormAttach>();
    private String sImageAction = "";
    private String sImageFolder = "";
    private JSONArray jarUn_photos = new JSONArray();
    /**
     * Total number of photos to upload in this round, used as the denominator of the "(n/total)"
     * hint; set from the server's check reply and reset to 0 whenever a check starts.
     */
    private int iMax_Image_length = 0;

    /**
     * With the counter below, chkTokenTimeOut calls reLoginBack while the counter is at most this
     * value. Because the counter starts at 0 and each relogin reload adds one, three relogins in a
     * row are tried, and the fourth expiry only shows a toast.
     */
    private final int iReloginMaxCount = 2;
    private int iWebviewReloginCount = 0;
    /*系統回收記識，當系統回收時再返回時，需清除後端資料，讓其回到初始狀態*/
    private boolean isSysRecovery = false;

    /**
     * Which server step was running when a relogin began; the login handler switches on it to
     * repeat that step, and none means nothing is resumed.
     */
    public enum NowActionStatus{
        chk_FormPdfImage,
        send_FormPdfPreviewAtt,
        get_FormPdfPreview,
        none
    }
    private NowActionStatus nowActionStatus = NowActionStatus.none;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application object is cast to AppMain, which serves both the cached form data and
        // the login token.
        super.onCreate(savedInstanceState);
        appMain = (AppMain) getApplicationContext();
        this.setContentView(R.layout.web_of_common_page);
        this.mContext = this;

        // 設定HeadBar
        this.initHeadBar(objectClickListener, R.string.report_form_pdf_preview_title, true,false);
        this.bundle = this.getIntent().getExtras();
        // Both async helpers are built before the WebView check below so that onDestroy can
        // release them even when onCreate returns early.
        appAsyncTask = new AppAsyncTask(report_dynamicpage_pdf_preview.this, handler);/*非同步工具*/
        mAppAsyncCall = new AppAsyncCall(mContext, handler);

        // Only the recovery flag is restored from saved state; the form data itself is read again
        // from the app cache in initItem.
        if (savedInstanceState != null) {
            this.getCacheData(savedInstanceState);
        }

        this.alertDialogHelper = new AlertDialogHelper(this);

        // Without a WebView implementation the activity stops here after showing the alert, so
        // webview stays null; onDestroy checks for that.
        if(! this.isExistWebViewCore())
        {
            alertDialogHelper.showMessageDialog(this.getResources().getString(R.string.dlg_ErrorTitle),
                    this.getResources().getString(R.string.dlg_msgWebview_Core_not_exist),true, AlertDialogHelper.MessageType.alert);
            return;
        }

        this.initItem();
        this.setView();
        this.setListener();
        this.initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login from another screen the whole chain restarts: initData rebuilds
        // the pending list from mapFormAttach and starts a fresh check.
        if(resultCode == AppConfig.ACT_LOGIN_SUCC){
            this.initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onDestroy");
        // The WebView is detached from its parent and its load stopped before destroy so it no
        // longer draws or runs callbacks after the activity is gone.
        if (this.webview != null) {
            ViewParent vParent = this.webview.getParent();
            if (vParent != null) {
                ((ViewGroup) this.webview.getParent()).removeView(this.webview);
            }

            this.webview.stopLoading();
            this.webview.removeAllViews();
            this.webview.destroy();
        }
        this.cancelToast();
        // Only the most recent API thread is interrupted, since callServerAPI overwrites
        // mApiThread on every call.
        if(mApiThread != null && mApiThread.isAlive()){
            this.mApiThread.interrupt();
            this.mApiThread = null;
        }
        this.appAsyncTask.setRelease();
        this.mAppAsyncCall.release();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        /* 設定是否被系統回收 */
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
    }

    private void getCacheData(Bundle savedInstanceState){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData.savedInstanceState=" + savedInstanceState);
        if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            this.isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        }
    }

    /**
     * 參數初始值
     */
    @SuppressWarnings("unchecked")
    private void initItem(){
        if(bundle != null)
        {
            if(bundle.containsKey(BUNDLE_Image_Action))
                this.sImageAction = bundle.getString(BUNDLE_Image_Action);
            if(bundle.containsKey(BUNDLE_Image_Folder))
                this.sImageFolder = bundle.getString(BUNDLE_Image_Folder);
            if(bundle.containsKey(BUNDLE_FormID))
                this.sFormID = bundle.getString(BUNDLE_FormID);
            if(bundle.containsKey(BUNDLE_PatternID))
                this.sPatternID = bundle.getString(BUNDLE_PatternID);
        }

        // Cached entries are looked up by this activity's TAG and level; entries with other tids
        // are ignored, and if neither tid is present sFormDataForSend stays null and mapFormAttach
        // keeps its empty map.
        List<ItemAppTransation> nowArray = appMain.getCacheDataByType(TAG, false,this.iActivityLevel);
        for(ItemAppTransation item : nowArray){
            if(item.getTid().equalsIgnoreCase(BUNDLE_FormDataForSend))
            {
                this.sFormDataForSend = item.getTdata();
            }else
            if(item.getTid().equalsIgnoreCase(BUNDLE_FormImageData))
            {
                this.mapFormAttach = ItemFormAttach.convStringToMap(item.getTdata());
            }

        }

        // Defaults: image action falls back to the dynamic-report type and the image folder falls
        // back to the form ID, so ImageFileUtility resolves photo paths for this form's folder.
        if(this.isEmptyString(this.sImageAction))
            this.sImageAction =  AppConfig.ImgActionType.img_dynamic_report.name();
        if(this.isEmptyString(this.sImageFolder))
            this.sImageFolder = this.sFormID;
        this.imageFileUtility = new ImageFileUtility(this,this.sImageAction,this.sImageFolder);
    }

    /**
     * 載入畫面
     */
    private void setView(){
        this.refreshableWebView = (RefreshableWebView)this.findViewById(R.id.web_of_common_page_webview);
        this.pbWebviewProgress = (ProgressBar)this.findViewById(R.id.web_of_common_page_pbWebviewProgress);

        // The right head-bar button gets a refresh icon; objectClickListener maps it to
        // webview.reload.
        ivHeadRight.setImageResource(R.drawable.refresh);
        ivHeadRight.setTag(R.drawable.refresh);
        this.webview = this.refreshableWebView.getWebView();
    }

    /**
     * 設定Listener
     */
    private void setListener(){
    }

    private void initData(){
        // The refreshable wrapper is disabled for the whole upload-and-preview flow.
        this.refreshableWebView.setEnabled(false);

        // Only attachments whose item source is empty, per isEmptyString, are queued as still
        // needing upload; with an empty or null map jarUn_photos keeps its previous value, which
        // is an empty array on the first run.
        if(this.mapFormAttach != null && this.mapFormAttach.size() > 0){
            this.jarUn_photos = new JSONArray();
            for(String key : this.mapFormAttach.keySet()){
                if(this.isEmptyString(this.mapFormAttach.get(key).getItem_source())) {
                    this.jarUn_photos.put(key);
                }
            }
        }
        // isFirst is true, so a non-empty list first goes through the server check; an empty list
        // goes straight to the WebView.
        this.showFormPdfView(this.jarUn_photos,true,true);
        // The cached entries for this TAG are removed right after they were copied into fields in
        // initItem, so a later initData works from the fields alone.
        this.clearSystemReleaseCache();
    }


    /**
     * 顯示 webView 呼叫報表
     */
    private void showWebView(final boolean isRelogin) {
        // A relogin-driven reload counts toward the relogin limit, while any fresh load resets the
        // count; for example the first token expiry reloads with a count of 1 and the third with a
        // count of 3.
        if(isRelogin){
            this.iWebviewReloginCount++;
        }else{
            this.iWebviewReloginCount = 0;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The status is set inside the UI-thread runnable, so a token expiry seen by the
                // page callbacks leads the login handler back here.
                nowActionStatus = NowActionStatus.get_FormPdfPreview;
                pbWebviewProgress.setVisibility(View.GONE);
                html_URL = AppConfig.getURL(getResources().getString(R.string.appkey),AppUtility.getServerHost(mContext)) + "/APPAPI/Form/get_FormPdfPreview.ashx";
                List<Pair> data = new ArrayList<Pair>();
                sParams = "";
                try {
                    // Parameter order matters: ParamSigner signs the five pairs added so far, and
                    // the signature is appended last as "sig", so it is not part of what gets
                    // signed.
                    data.add(new Pair("token",appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    data.add(new Pair("form_id", sFormID));
                    data.add(new Pair("data", sFormDataForSend));
                    data.add(new Pair("ptn_id", sPatternID));
                    data.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
                    ParamSigner sign = new ParamSigner();
                    sign.setParams(data);
                    data.add(new Pair("sig", ParamSigner.sign(sign, AppConfig.getSignatureKey(mContext.getResources().getString(R.string.appkey)))));
                    sParams = getUrlParamString(data);
                } catch (NoSuchAlgorithmException e) {
                    // On a signing failure only a toast is shown; sParams stays empty and the code
                    // below still posts it.
                    showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }

                WebSettings webSettings = webview.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                // 設置與Js交互的權限
                webSettings.setJavaScriptEnabled(true);

                webSettings.setDefaultTextEncodingName("utf-8");
                // 设置自适应屏幕，两者合用
                webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
                // Caching is off and the cache is cleared so each load fetches a freshly rendered
                // preview for the current form data.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLoadWithOverviewMode(true); // 縮放至屏幕的大小

                // The user agent string is replaced entirely by the login token, so the server
                // sees the token both in the POST body and in the User-Agent header.
                webSettings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                webview.clearCache(true);
                webview.requestFocus();
                webview.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        // Below 100 the loading dialog is shown if absent and the bar advances; at
                        // 100 setWebViewCloseLoading hides the loading state.
                        if (progress < 100) {
                            if (!isShowLoading()) {
                                // 若尚未有讀取圖示則秀出讀取圖示
                                showLoading(mContext, LoadingMessage.msgLoadWaiting,false, null);
                            }
                            // 計算讀取百分比
                            if (intRate < progress) {
                                intRate = progress;
                                pbWebviewProgress.setProgress(progress);
                            }
                        } else{
                            setWebViewCloseLoading(pbWebviewProgress,true);
                        }

                    };
                });
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
                        setWebViewCloseLoading(pbWebviewProgress,true);
                        // Compares the failing request URL with html_URL ignoring case; only a
                        // main-page failure replaces the view with about:blank, while failed
                        // sub-resources only produce a toast.
                        boolean isMainFrame = isStringEqualsIgnoreCase(request.getUrl().toString(),html_URL);
                        int errorCode = error.getErrorCode();
                        String description = (error.getDescription() != null)?error.getDescription().toString():"";
                        // Toast text is the error code, then the AppConfig.strDOT separator and
                        // the description when there is one; for example code -2 with no
                        // description gives just "-2".
                        String messageForToast = String.valueOf(errorCode) + ((!description.equalsIgnoreCase(""))?AppConfig.strDOT:"") + description;
                        // If chkTokenTimeOut decides the token expired, it has already started a
                        // relogin, so no error page is cleared and no toast is shown.
                        if(! chkTokenTimeOut(view,errorCode,true)) {
                            if (isMainFrame)
                                view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, messageForToast));
                        }
                    }

                    // Same handling as the callback above for the older signature that passes the
                    // failing URL as a string.
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
                        setWebViewCloseLoading(pbWebviewProgress,true);
                        boolean isMainFrame = isStringEqualsIgnoreCase(failingUrl,html_URL);
                        if (description == null)
                            description = "";
                        String messageForToast = String.valueOf(errorCode) + ((!description.equalsIgnoreCase(""))?AppConfig.strDOT:"") + description;
                        if(! chkTokenTimeOut(view,errorCode,true)) {
                            if (isMainFrame)
                                view.loadUrl("about:blank");
                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, messageForToast));
                        }

                    }

                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
                        super.onPageFinished(view, url);
                        setWebViewCloseLoading(pbWebviewProgress,true);
                        // Every finished page is checked for token expiry with the code -999, the
                        // same code onReceivedHttpError uses.
                        chkTokenTimeOut(view,-999,true);

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl=" + view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getOriginalUrl());
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);
                        // Each new page load restarts the progress bar at 10 and reopens the
                        // loading dialog.
                        intRate = 10;
                        pbWebviewProgress.setProgress(intRate);
                        pbWebviewProgress.setVisibility(View.VISIBLE);
                        showLoading(mContext, LoadingMessage.msgLoadWaiting,false, null);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);
                        setWebViewCloseLoading(pbWebviewProgress,true);
                        // HTTP errors hide the loading state and then go through the same token
                        // check as a finished page.
                        chkTokenTimeOut(view,-999,true);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
                        setWebViewCloseLoading(pbWebviewProgress,true);
                        error.getCertificate();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        // The SSL error is never bypassed: the load is cancelled after the toast.
                        handler.cancel();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
                        // The return value of openOtherHostOutside decides whether the WebView
                        // skips the navigation itself.
                        return openOtherHostOutside(url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
                        // WebViewClient's default for this overload forwards the URL to the string
                        // overload above, so both paths reach openOtherHostOutside.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
                        // 重新送出表單資料
                        resend.sendToTarget();
                    }
                });

                // The previous page is cleared before the POST so an old preview does not stay
                // visible while the new one loads.
                webview.loadUrl("about:blank");
                // Without mobile data or Wi-Fi nothing is posted; html_URL is cleared so later
                // error callbacks never count a URL as the main page.
                if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + sParams.length());
                    showLoading(mContext,LoadingMessage.msgLoadWaiting,false, null);
                    webview.postUrl(html_URL, sParams.getBytes());
                } else {
                    html_URL = "";
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    /**
     * Check token timeout and log in again if needed
     *
     * @param view web view
     * @param nErrCode  error code
     * @param blnCheckLock 是否有啟動loading
     * @return true: token should be expired
     */
    private boolean chkTokenTimeOut(final WebView view, final int nErrCode, final boolean blnCheckLock) {
        // isTokenTimeOut decides expiry from the view and error code; when it reports expiry, this
        // method shows loading and either starts a relogin or, once iWebviewReloginCount exceeds
        // iReloginMaxCount, shows a login error toast instead.
        boolean blnTokenExpire = isTokenTimeOut(view, nErrCode,blnCheckLock);
        // check token timeout
        if (blnTokenExpire) {
            // token過期時顯示loading
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(mContext,LoadingMessage.msgLoadWaiting,false, null);
                }
            });

            if(iWebviewReloginCount <= iReloginMaxCount) {
                // The login result comes back to the handler below, which reloads the preview
                // through showWebView(true) because nowActionStatus is get_FormPdfPreview.
                reLoginBack(mContext, handler);
            }else{
                showToastActivityLocate(getResources().getString(R.string.webview_error_msg, getString(R.string.err_LOGIN_default)));
            }
        }
        return blnTokenExpire;
    }

    /**
     * thread handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages with what 10002 carry a login reply in AsyncData, parsed as InfoLoginApp;
            // other message codes are ignored.
            if (msg.what == 10002) {
                boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                boolean blnAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                String strMsg = bundle.getString("AsyncErrMsg");
                String strData = bundle.getString("AsyncData");
                if (blnAsyncStatus) {
                    InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                    boolean blnIsOtherLogin = false;
                    if (infoLoginApp != null) {
                        // On status "0" the new login parameters are stored but strMsg keeps the
                        // AsyncErrMsg value, so the step is resumed only when that message is
                        // empty.
                        if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                            setLogin_SuccParam(infoLoginApp);
                            setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                            setIsLoginSucc(true);
                        } else {
                            // Status "-2" is passed to startLogin as the other-login flag together
                            // with the server's message.
                            blnIsOtherLogin = (infoLoginApp.getStatus().equalsIgnoreCase("-2"));
                            strMsg = infoLoginApp.getMsg();
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                    // Any remaining message sends the user to the login screen; only an empty
                    // message clears the relogin flag and repeats the interrupted step.
                    if (!isEmptyString(strMsg)) {
                        startLogin(mContext, strMsg, blnIsOtherLogin, strData);
                    } else {
                        setIsRunReLogin(false);

                        switch (nowActionStatus) {
                            case chk_FormPdfImage:
                                // A check step is repeated from the start with isFirst true, which
                                // also resets the upload total.
                                showFormPdfView(jarUn_photos,true,true);
                                break;
                            case send_FormPdfPreviewAtt:
                                // An interrupted upload resumes at the head of jarUn_photos, which
                                // was not removed because the upload had not succeeded.
                                showFormPdfView(jarUn_photos,false,true);
                                break;
                            case get_FormPdfPreview:
                                showWebView(true);
                                break;
                        }
                    }
                } else {
                    // A failed login request ends the relogin and shows an alert, using the
                    // default login error when no message came back.
                    setIsRunReLogin(false);
                    closeLoading();
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg, false, AlertDialogHelper.MessageType.alert);
                }
            }
        };
    };

    /**
     * 顯示錯誤Dialog
     *
     * @param TaskCode asyncTask代碼
     * @param sErrMsg 錯誤訊息
     */
    private void showErrorMessage(final AppApiUtility.AppAsyncTaskCode TaskCode, final String sErrMsg)
    {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(mContext);
                alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                    @Override
                    public void DialogConfrom() {
                        // The retry button repeats the failed step in the same way the login
                        // handler does; any other task code does nothing on retry.
                        switch (TaskCode){
                            case tc_ChkFormPdfImage:
                                showFormPdfView(jarUn_photos,true,true);
                                break;
                            case tc_SendFormPdfPreviewAtt:
                                showFormPdfView(jarUn_photos,false,true);
                                break;
                        }
                    }

                    @Override
                    public void DialogClose(boolean isWebViewRetry) {
                        // Closing the error dialog leaves the activity with the go-back result
                        // instead of retrying.
                        goBack();
                    }
                });

                String sTitle = mContext.getResources().getString(R.string.report_form_pdf_preview_title) + mContext.getResources().getString(R.string.dlg_ErrorTitle);
                alertDialogHelper.showConfirmDialog(sTitle,sErrMsg,false, AlertDialogHelper.MessageType.alert, mContext.getResources().getString(R.string.btn_retry), "");
            }
        });
    }

    /**
     * 清除系統回收資料
     */
    private void clearSystemReleaseCache(){
        this.isSysRecovery = false;
        // Removes this activity's cached entries from the app cache and clears the recovery flag.
        this.appMain.removeCacheDataByType(TAG,true,this.iActivityLevel);
    }

    /**
     * asyncTask執行後回傳函式
     * @param TaskCode asyncTask代碼
     * @param mItemAppStatus 回傳物件
     */
    private void procApiReturn(final AppApiUtility.AppAsyncTaskCode TaskCode, ItemAppStatus mItemAppStatus)
    {
        // Reset first so that only the "-2" branch leaves a status for the login handler to
        // resume; after success or failure a later login reply repeats nothing.
        this.nowActionStatus = NowActionStatus.none;
        if (mItemAppStatus != null)
        {
            // This runs on the API thread, so UI work is posted with runOnUiThread; status "0" for
            // either task continues with the next upload, or opens the WebView when the list is
            // empty.
            if (isStringEqualsIgnoreCase(mItemAppStatus.getStatus(),"0"))
            {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (TaskCode){
                            case tc_ChkFormPdfImage:
                            case tc_SendFormPdfPreviewAtt:
                                showFormPdfView(jarUn_photos,false,true);
                                break;
                        }
                    }
                });
            }
            else if (isStringEqualsIgnoreCase(mItemAppStatus.getStatus(),"-2"))
            {
                // Status "-2" records the failed step and starts a relogin directly from the API
                // thread; the handler repeats that step once the login succeeds.
                switch (TaskCode){
                    case tc_ChkFormPdfImage:
                        this.nowActionStatus = NowActionStatus.chk_FormPdfImage;
                        break;
                    case tc_SendFormPdfPreviewAtt:
                        this.nowActionStatus = NowActionStatus.send_FormPdfPreviewAtt;
                        break;
                }
                reLoginBack(mContext,handler);
            }
            else
            {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any other status shows a retry dialog with the server message, or an
                        // empty message if there is none, and closes the loading dialog.
                        String sErrMsg = !isEmptyString(mItemAppStatus.getMsg()) ? mItemAppStatus.getMsg() : "";
                        switch (TaskCode){
                            case tc_ChkFormPdfImage:
                            case tc_SendFormPdfPreviewAtt:
                                showErrorMessage(TaskCode,sErrMsg);
                                break;
                        }
                        // 關閉loading框框
                        closeLoading();
                    }
                });
            }
        }
    }

    /**
     * Each call starts a new thread: the loading dialog and hint are posted to the UI thread, and
     * without waiting for that, the blocking API call runs and its result is handed to
     * procApiReturn on the same thread.
     */
    private void callServerAPI(final AppApiUtility.AppAsyncTaskCode TaskCode, final boolean isShowLoading, final String[] sKey, final LoadingMessage aGlobalLoadingMessage, final String sChangeMessage)
    {
        mApiThread = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no loading message nothing is shown here; otherwise the processing
                        // dialog is opened if absent and its text is changed only when a hint is
                        // given.
                        if(aGlobalLoadingMessage != null)
                        {
                            if(!isShowLoading())
                            {
                                // 若沒有讀取圖示則秀出讀取圖示
                                showLoading(mContext, LoadingMessage.msgProcessWaiting,false, null);
                            }

                            if(! isEmptyString(sChangeMessage))
                                changeLoadingMsg(aGlobalLoadingMessage, sChangeMessage);
                        }
                    }
                });
                ItemAppStatus mItemAppStatus = runApiCallOnline(TaskCode,isShowLoading,sKey);
                procApiReturn(TaskCode,mItemAppStatus);
            }
        };
        mApiThread.start();

    }

    /**
     * Runs the blocking call for the task code and copies status, message and code into a common
     * ItemAppStatus; sKey must have exactly two entries, otherwise empty strings are sent, and any
     * other task code returns an empty status.
     */
    private ItemAppStatus runApiCallOnline(final AppApiUtility.AppAsyncTaskCode TaskCode, final boolean isShowLoading, String[] sKey)
    {
        ItemAppStatus mItemAppStatus = new ItemAppStatus();
        switch (TaskCode){
            case tc_ChkFormPdfImage:
            {
                String strFormID = "";
                String strImgDatQA = "";
                if(sKey != null && sKey.length == 2){
                    strFormID = sKey[0];
                    strImgDatQA = sKey[1];
                }
                InfoChkFormPdfImage chkFormPdfImage = this.mAppAsyncCall.runChkFormPdfImage(TaskCode,strFormID,strImgDatQA,isShowLoading);
                mItemAppStatus.setStatus(chkFormPdfImage.getStatus());
                mItemAppStatus.setMsg(chkFormPdfImage.getMsg());
                mItemAppStatus.setCode(chkFormPdfImage.getCode());
                // On success the pending list is replaced by the server's un_photos file IDs, so
                // the server, not the local map, decides which photos are uploaded; with none
                // returned the list stays empty and the WebView opens next.
                if(isStringEqualsIgnoreCase(chkFormPdfImage.getStatus(),"0"))
                {
                    this.jarUn_photos = new JSONArray();
                    if(chkFormPdfImage.getUn_photos() != null && chkFormPdfImage.getUn_photos().size() > 0) {
                        for (ItemAttendAddPhoto item : chkFormPdfImage.getUn_photos()) {
                            this.jarUn_photos.put(item.getFile_id());
                        }
                        // The total is set only when the server returned photos; for example three
                        // IDs give a total of 3 and a first hint of "(1/3)".
                        this.iMax_Image_length = this.jarUn_photos.length();
                    }
                }
                break;
            }
            case tc_SendFormPdfPreviewAtt:
            {
                String strFilePath = "";
                String strFileID = "";
                if(sKey != null && sKey.length == 2){
                    strFilePath = sKey[0];
                    strFileID = sKey[1];
                }
                InfoSendFormPdfPreviewAtt sendFormPdfPreviewAtt = this.mAppAsyncCall.runSendFormPdfPreviewAtt(TaskCode,strFilePath,strFileID,isShowLoading);
                mItemAppStatus.setStatus(sendFormPdfPreviewAtt.getStatus());
                mItemAppStatus.setMsg(sendFormPdfPreviewAtt.getMsg());
                mItemAppStatus.setCode(sendFormPdfPreviewAtt.getCode());
                // The list is treated as a queue: each successful upload removes index 0, the same
                // key showFormPdfView just sent.
                if(isStringEqualsIgnoreCase(sendFormPdfPreviewAtt.getStatus(),"0"))
                {
                    if(this.jarUn_photos != null && this.jarUn_photos.length() > 0){
                        this.jarUn_photos.remove(0);
                    }
                }
                break;
            }
        }

        return mItemAppStatus;
    }


    /**
     * The parameter shadows the field of the same name, though every caller passes the field
     * itself. With an empty list it opens the WebView; with isFirst it sends the whole list for
     * the server check; otherwise it uploads the list's first entry.
     */
    private void showFormPdfView(JSONArray jarUn_photos, boolean isFirst,boolean blnShowLoading){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFormPdfView Start");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFormPdfView.isFirst=" + isFirst);
        if(jarUn_photos == null || jarUn_photos.length() <= 0){
            this.closeLoading();
            this.showWebView(false);
            return;
        }
        if(isFirst) {
            this.iMax_Image_length = 0;
            String sHint = null;
            LoadingMessage loadingMessage = null;
            if(blnShowLoading) {
                loadingMessage = LoadingMessage.msgProcessWaiting;
                // When loading is shown, the API call gets the opposite flag (false), and the hint
                // asks the user not to close the app.
                sHint = "\n" + mContext.getString(R.string.src_uti_msg_not_close_app);
            }
            // The check sends the form ID and the pending keys as JSON array text.
            this.callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_ChkFormPdfImage, !blnShowLoading, new String[]{this.sFormID, jarUn_photos.toString()},loadingMessage,sHint);
            return;
        }

        // Position of the current upload: with a total of 3 and 2 entries left, 3 - 2 + 1 gives 2,
        // shown as "(2/3)".
        int iCount = this.iMax_Image_length - jarUn_photos.length() + 1;
        String sHint = null;
        LoadingMessage loadingMessage = null;
        if(blnShowLoading) {
            loadingMessage = LoadingMessage.msgProcessWaiting;
            sHint = "  (" + iCount + "/" + this.iMax_Image_length + ")\n" + mContext.getString(R.string.src_uti_msg_not_close_app);
        }
        try {
            String jsonKey = jarUn_photos.getString(0);
            String sFilePath = "";
            // The local file path is the big-photo directory plus the attachment's att_path; a key
            // missing from mapFormAttach is still uploaded, with an empty path.
            if(this.imageFileUtility != null && this.mapFormAttach != null && this.mapFormAttach.containsKey(jsonKey)){
                sFilePath = this.imageFileUtility.getBigPhotoPath() + "/" + this.mapFormAttach.get(jsonKey).getAtt_path();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFormPdfView.sFilePath=" + sFilePath);
            }

            this.callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_SendFormPdfPreviewAtt, !blnShowLoading, new String[]{sFilePath,jsonKey},loadingMessage,sHint);
        } catch (JSONException e) {
            // getString(0) on a non-empty array is wrapped and rethrown unchecked, which ends the
            // API chain with a crash instead of a dialog.
            throw new RuntimeException(e);
        }

    }

    /**
     * 設定頭部按鈕
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack();
                    break;
                case R.id.include_head_bar_rlRight:
                    // Reloading repeats the last POST; onFormResubmission resends it without
                    // prompting.
                    webview.reload();
                    break;
            }
        }
    };

    public void goBack(){
        this.hideSoftInputWindow();
        // Finishing with ACT_GOBACK tells the calling screen that the user left the preview.
        this.setResult(AppConfig.ACT_GOBACK);
        this.finish();
    }

    private void showToastActivityLocate(String sMessage){
        // Every toast in this activity uses the same position value 80 and the same flag through
        // this one helper.
        this.showToast(sMessage,80,true);
    }
}
