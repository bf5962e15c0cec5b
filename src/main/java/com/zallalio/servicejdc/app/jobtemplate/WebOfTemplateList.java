/*
 * Shows a server-rendered list of job templates in a WebView and returns the template the user
 * picks to the calling activity. showTemplateList signs a token and culture parameter set and
 * POSTs it to the list page. When the page navigates to the app's action URL, selectTemplate2
 * either reuses a stored template whose modify time matches or starts a fetch. The fetch result
 * arrives in messageHandler's 15501 case, which upserts it into the local DB and finishes with
 * result 500. An expired token, whether found after a page load or reported as "-2" by the fetch,
 * starts a relogin. The handler's 10002 case then resumes whichever action actionStatus names,
 * using pendingTemplateId for a fetch.
 */
package com.zallalio.servicejdc.app.jobtemplate;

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
import com.zallalio.servicejdc.app.info.InfoDbJobTemplate;
import com.zallalio.servicejdc.app.info.InfoGetJobTemplate;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemSelectTemplate;
import com.zallalio.servicejdc.app.network.AppApiUtility;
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

@SuppressLint("ResourceAsColor")
public class WebOfTemplateList extends AppBaseActivity {
    /**
     * Tag for every trace line here, and the type key clearSystemReleaseCache passes to
     * removeCacheDataByType.
     */
    private static final String logTag = WebOfTemplateList.class.getSimpleName();

    /**
     * Records which network action is under way, so a login response in the 10002 case knows what
     * to resume after a relogin.
     */
    public enum NowActionStatus {
        /**
         * Set at the start of every showTemplateList run, so a relogin during or after the page
         * load ends in a reload of the list.
         */
        showTemplateList,
        /**
         * Set only when a template fetch reports status "-2"; pendingTemplateId then holds the
         * template to fetch again.
         */
        getJobTemplateTask,
        /**
         * The 15501 case resets to this value first, and closes loading or shows its error dialog
         * only while the value is still none.
         */
        none
    }

    //region Params
    private AppMain appMain;
    private Context context;
    private Intent launchIntent;
    private Bundle launchExtras;
    private RefreshableWebView refreshableWebView;
    private WebView webView;
    private ProgressBar progressBar;
    private AppAsyncTask asyncTask;
    private AlertDialogHelper alertDialogHelper;
    /**
     * True only after a restore from a bundle written by onSaveInstanceState;
     * clearSystemReleaseCache sets it back to false.
     */
    private boolean isSysDestroy = false;
    /**
     * URL of the list page last loaded. The error callbacks compare a failing URL with it,
     * ignoring case, to decide whether to blank the page. With no network it becomes "", so no
     * request can match it.
     */
    private String templateListUrl = "";
    /**
     * Form body for the POST. It is reset to "" before every build, so a signing failure leaves it
     * empty rather than stale.
     */
    String urlParams = "";
    /**
     * Holds the task most recently created by excuteJobTemplateTask; each call replaces it with a
     * new task.
     */
    private AppAsyncTask.GetJobTemplateTask jobTemplateTask;
    /**
     * Highest progress value drawn so far, so the bar never moves backward. With webProgress at
     * 40, a later report of 30 is ignored and one of 55 raises it to 55. onPageStarted resets it
     * to 10.
     */
    private int webProgress = 5;
    private NowActionStatus actionStatus = NowActionStatus.none;
    /**
     * Template id saved with a "-2" fetch result and read back by the 10002 case to fetch again
     * after the relogin.
     */
    private String pendingTemplateId = "";
    //endregion

    //region Activity Base
    @Override
    protected boolean handleBackPressed() {
        // Back goes through goBack so the caller gets result code 501, not the default canceled
        // result.
        goBack();

        // Returning true marks the back press as handled.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child activity returning 996 makes the list reload and the cache clear; every other
        // result only passes on to super.
        if (resultCode == 996) {
            initData();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies the refreshable web view and progress bar that setView looks up.
        this.setContentView(R.layout.web_of_common_page);

        this.context = this;
        launchIntent = getIntent();
        launchExtras = getIntent().getExtras();
        this.appMain = (AppMain) getApplicationContext();
        // Results of every task started from asyncTask are posted to messageHandler, so it must
        // exist before initData can start a load or fetch.
        asyncTask = new AppAsyncTask(this, messageHandler);
        alertDialogHelper = new AlertDialogHelper(this);;

        // The head bar's left button is wired to headBarClickListener, which calls goBack.
        initHeadBar(headBarClickListener, com.zallalio.servicejdc.app.R.string.template_list, true, false);

        // A non-null bundle means the system recreated the activity; only the destroy flag is
        // restored from it.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        //確認WebViewCore是否存在
        if (!isExistWebViewCore()) {
            // Without a WebView core the method returns after the dialog, so setView never runs
            // and webView stays null; onDestroy checks for that.
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
            return;
        }

        // Order matters: setView must fill refreshableWebView and webView before setListener and
        // initData use them.
        initItem();
        setView();
        setListener();
        initData();
    }

    private void initItem() {

    }

    private void setView() {
        this.refreshableWebView = (RefreshableWebView) findViewById(R.id.web_of_common_page_webview);
        this.progressBar = (ProgressBar) findViewById(R.id.web_of_common_page_pbWebviewProgress);
        // The inner WebView of the refreshable wrapper is the one that showTemplateList configures
        // and loads.
        this.webView = this.refreshableWebView.getWebView();
    }

    private void setListener() {
        this.refreshableWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull indicator is stopped at once; the reload shows its own progress through
                // the loading dialog and the bar.
                refreshableWebView.stopRefresh();
                // A pull-to-refresh rebuilds the whole request, including a freshly signed
                // parameter set, rather than calling reload.
                showTemplateList();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,
                logTag + ".onSaveInstanceState",
                "onSaveInstanceState");

        super.onSaveInstanceState(outState);
        // Written after super so the flag is in the same bundle that getCacheData reads on
        // recreation.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early because no WebView core exists.
        if (this.webView != null) {
            // The view is detached from its parent before it is stopped and destroyed.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            this.webView.stopLoading();
            //清除網頁物件
            this.webView.removeAllViews();
            //銷毀WebView
            this.webView.destroy();
        }
        cancelToast();
        //釋放asyncTask
        asyncTask.setRelease();
    }

//region method
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        // Dispatches task results by msg.what: 15501 carries a job template fetch and 10002 a
        // login response. Both read AsyncStatus, AsyncErrMsg and AsyncData from the bundle; 15501
        // also reads Template_id. Any other code is ignored.
        @Override
        public void handleMessage(Message msg) {
            boolean blnIsOtherLogin = false;
            boolean blnRet = false;
            boolean blnNoNetwork = false;
            String strMsg = "";
            String strResponse = "";
            String strTemplate_id = "";

            Bundle getBundle = msg.getData();
            InfoGetJobTemplate tempInfoGetJobTemplate;
            InfoLoginApp tempInfoLoginApp;

            switch (msg.what) {
                case 15501:
                    //region case
                    blnRet = getBundle.getBoolean("AsyncStatus");
                    blnNoNetwork = getBundle.getBoolean("AsyncNoNetwork");
                    strMsg = getBundle.getString("AsyncErrMsg");
                    // The fallback error text is the generic fetch error; a success replaces it
                    // with AsyncErrMsg and a server failure with its own message.
                    String strGetJobTemplateErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetJobTemplate.getErrMsg());
                    strResponse = getBundle.getString("AsyncData");
                    strTemplate_id = getBundle.getString("Template_id");
                    // Reset first so that only a "-2" relogin below can keep the loading dialog
                    // open and the error dialog hidden.
                    actionStatus = NowActionStatus.none;

                    if (blnRet) {
                        // If parsing gives null, the generic fetch error stays and is shown below.
                        tempInfoGetJobTemplate = InfoGetJobTemplate.convStringToItem(strResponse);
                        if (tempInfoGetJobTemplate != null) {
                            if (tempInfoGetJobTemplate.getStatus().equalsIgnoreCase("0")) {
                                //取得成功
                                //region 範本同步
                                InfoDbJobTemplate mItemDbJobTemplate = new InfoDbJobTemplate();
                                // The id comes from the task's bundle rather than the response, so
                                // the stored row matches the id the list page sent.
                                mItemDbJobTemplate.setTemplate_id(strTemplate_id);
                                mItemDbJobTemplate.setTemplate_name(tempInfoGetJobTemplate.getTemplate_name());
                                mItemDbJobTemplate.setTemplate_modify_dttm(tempInfoGetJobTemplate.getTemplate_modify_dttm());
                                // The last-use time is stamped with the current time in
                                // "yyyy-MM-dd HH:mm:ss" form.
                                mItemDbJobTemplate.setLastuse_dt(DateTimeUtility.formatDate(DateTimeUtility.getNowDate(), "yyyy-MM-dd HH:mm:ss"));
                                mItemDbJobTemplate.setTemplate_info(tempInfoGetJobTemplate.getTemplate_info());
                                mItemDbJobTemplate.setTemplate_custom_SLA(tempInfoGetJobTemplate.getCustom_SLA());
                                //region DB
                                boolean isExistSameData = AppUtility.baseDBHelper.isExistJobTemplate(mItemDbJobTemplate.getTemplate_id());
                                // Upsert keyed by template id: an existing row is updated,
                                // otherwise a new one is inserted.
                                if (isExistSameData) {
                                    //已存在~
                                    AppUtility.baseDBHelper.updateJobTemplate(mItemDbJobTemplate);
                                } else {
                                    //不存在~
                                    AppUtility.baseDBHelper.insertJobTemplate(mItemDbJobTemplate);
                                }
                                // The activity finishes with result 500 and the template before
                                // the error check below runs.
                                finishWithTemplate(mItemDbJobTemplate);
                                // After a success the dialog below appears only if AsyncErrMsg
                                // itself is non-empty.
                                strGetJobTemplateErrMsg = strMsg;
                                //endregion

                                //endregion
                            } else if (tempInfoGetJobTemplate.getStatus().equalsIgnoreCase("-2")) {
                                //Token 過期 ReLogin Again
                                actionStatus = NowActionStatus.getJobTemplateTask;
                                // The id is kept so the 10002 case can call excuteJobTemplateTask
                                // with it once the relogin succeeds.
                                pendingTemplateId = strTemplate_id;
                                // actionStatus is no longer none, so the block below neither
                                // closes loading nor shows a dialog while the relogin runs.
                                reLoginBack(WebOfTemplateList.this, messageHandler);
                            } else {
                                //取得失敗
                                if (!tempInfoGetJobTemplate.getMsg().equalsIgnoreCase("")) {
                                    // A blank server message keeps the generic fetch error.
                                    strGetJobTemplateErrMsg = tempInfoGetJobTemplate.getMsg();
                                }
                            }
                        }
                    } else {
                        // A failed task shows its AsyncErrMsg when non-empty, otherwise the
                        // generic fetch error.
                        if (!strMsg.equalsIgnoreCase("")) {
                            strGetJobTemplateErrMsg = strMsg;
                        }
                    }

                    //顯示Http訊息
                    if (actionStatus == NowActionStatus.none) {
                        // Loading closes only when no relogin is pending; a pending relogin keeps
                        // the dialog up until the 10002 case.
                        closeLoading();

                        if (!strGetJobTemplateErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    strGetJobTemplateErrMsg,
                                    false,
                                    AlertDialogHelper.MessageType.alert);
                        }
                    }
                    //endregion
                    break;

                // Login response from a relogin started by chkTokenTimeOut or by a "-2" fetch
                // result.
                case 10002:
                    //region case
                    blnRet = getBundle.getBoolean("AsyncStatus");
                    blnNoNetwork = getBundle.getBoolean("AsyncNoNetwork");
                    strMsg = getBundle.getString("AsyncErrMsg");
                    strResponse = getBundle.getString("AsyncData");
                    if (blnRet) {
                        tempInfoLoginApp = InfoLoginApp.convStringToItem(strResponse);

                        if (tempInfoLoginApp != null) {
                            // On status "0" the login parameters, the attach-file flag and the
                            // logged-in flag are stored; strMsg still holds AsyncErrMsg.
                            if (tempInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                //Login Succ
                                setLogin_SuccParam(tempInfoLoginApp);
                                setCanAttachFileFlag(tempInfoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else if (tempInfoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                //注意: 這邊得到-2的狀況就是強制登出
                                strMsg = tempInfoLoginApp.getMsg();
                                // Status "-2" marks a forced logout; the flag tells startLogin
                                // which kind of message it is showing.
                                blnIsOtherLogin = true;
                            } else {
                                //Login Fail
                                strMsg = tempInfoLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,
                                    logTag,
                                    "strMsg=" + strMsg);

                            // An unparseable response with no task message falls back to the
                            // default login error.
                            if (strMsg.equalsIgnoreCase("")) {
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                            }

                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose,
                                logTag,
                                "blnIsOtherLogin=" + blnIsOtherLogin);

                        // Any non-empty message, whether a failure, a forced logout or a leftover
                        // AsyncErrMsg after success, goes to startLogin with the raw response.
                        // Only an empty message counts as a finished relogin.
                        if (!isEmptyString(strMsg)) {
                            startLogin(WebOfTemplateList.this, strMsg, blnIsOtherLogin, strResponse);
                        } else {
                            // The relogin flag is cleared before the pending action resumes. With
                            // actionStatus none, nothing resumes.
                            setIsRunReLogin(false);
                            // A relogin triggered from the job-template fetch retries the fetch;
                            // a relogin from the list reload resumes the list.
                            if (actionStatus == NowActionStatus.showTemplateList) {
                                showTemplateList();
                            } else if (actionStatus == NowActionStatus.getJobTemplateTask) {
                                excuteJobTemplateTask(pendingTemplateId);
                            }
                        }
                    } else {
                        // A failed login task clears the flag, closes loading and shows the
                        // message or the default login error; no action is resumed.
                        setIsRunReLogin(false);
                        closeLoading();
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                strMsg,
                                false,
                                AlertDialogHelper.MessageType.alert);
                    }
                    //endregion
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the base class whether the view and code mean an expired token. If so, it shows loading
     * and starts a relogin whose response reaches messageHandler. The return value lets the error
     * callbacks skip their own toast and blank page. onPageFinished passes -999; the error
     * callbacks pass their own error or status code.
     */
    private boolean chkTokenTimeOut(WebView view, int resultCode, boolean isOpenHttpDialog) {
        boolean blnTokenTimeout;

        //判斷 Token 是否過期
        blnTokenTimeout = super.isTokenTimeOut(view, resultCode, isOpenHttpDialog);

        if (blnTokenTimeout) {
            //執行 ReLogin
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading dialog is shown through runOnUiThread before the relogin starts.
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });
            this.reLoginBack(context, this.messageHandler);
        }

        return blnTokenTimeout;
    }

    /**
     * Clears the restore flag and drops the app's cached data under logTag at this activity's
     * level.
     */
    private void clearSystemReleaseCache() {
        isSysDestroy = false;
        appMain.removeCacheDataByType(logTag, true, this.iActivityLevel);
    }

    /**
     * Creates a new fetch task on every call and runs it with the template id and an empty second
     * argument. The 15501 case of messageHandler handles job template results and reads
     * Template_id from them.
     */
    private void excuteJobTemplateTask(String Template_ids) {
        jobTemplateTask = asyncTask.createGetJobTemplateTask(AppAsyncTask.emProcessDialogType.self);
        jobTemplateTask.execute(Template_ids, "");
    }

    /**
     * 還原原始資訊
     *
     * @param savedInstanceState 快照靜態參數
     */
    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getCacheData.savedInstanceState=" + savedInstanceState);
        // Without the key the flag keeps its default of false.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
        }
    }

    /**
     * 初始化資料
     */
    private void initData() {
        // Called from onCreate and after a 996 result: reloads the list, then clears the cached
        // data.
        showTemplateList();

        clearSystemReleaseCache();
    }

    private View.OnClickListener headBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left head bar button is handled; it goes back with result 501.
            switch (v.getId()) {
                case com.zallalio.servicejdc.app.R.id.include_head_bar_rlLeft:
                    goBack();
                    break;

                default:
                    break;
            }
        }
    };

    public void goBack() {
        // Result 501 is returned with the launch intent; result 500 is used only when a template
        // is chosen.
        this.setResult(501, launchIntent);
        this.finish();
    }

    @Override
    public void showOther(String strOtherLoginMsg, String strOtherLoginData) {
        // Shows the message as a title and text dialog with one button that does nothing but close
        // it; touches outside do not dismiss it.
        new AlertDialog.Builder(this).setTitle(strOtherLoginMsg).setMessage(strOtherLoginData).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    private void showTemplateList() {
        // The work runs on the UI thread, so the handler and the refresh listener can both call
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before loading so a relogin started by this load ends in another call here.
                actionStatus = NowActionStatus.showTemplateList;
                progressBar.setVisibility(View.GONE);
                List<Pair<String, String>> params;
                try {
                    // The URL is the server base from the app key and host, plus the fixed list
                    // page path.
                    templateListUrl = AppConfig.getURL(getResources().getString(R.string.appkey),AppUtility.getServerHost(context))+"/APPAPI/Job/get_JobTemplateList.aspx";
                    params = new ArrayList<>();
                    urlParams = "";

                    params.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    params.add(new Pair<>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

                    // The signature covers only token and culture; "sig" is appended afterward, so
                    // it is not part of the signed set.
                    ParamSigner signer = new ParamSigner();
                    signer.addParams(params);
                    String sign = ParamSigner.sign(signer, AppConfig.getSignatureKey(WebOfTemplateList.this.context.getResources().getString(R.string.appkey)));
                    params.add(new Pair<>("sig", sign));

                    // The signed pairs, sig included, are turned into the POST body string.
                    urlParams = getUrlParamString(params);
                } catch (NoSuchAlgorithmException e) {
                    // On a missing digest algorithm a toast is shown. urlParams stays "", yet the
                    // URL is already set, so the page is still posted below with an empty body.
                    WebOfTemplateList.this.showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }

                WebSettings webSettings = webView.getSettings();

                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setJavaScriptEnabled(true); //設定可以執行js javaScriptEnabled
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setUseWideViewPort(true);
                // LOAD_NO_CACHE together with clearCache below makes each load fetch the list
                // fresh from the server.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLoadWithOverviewMode(true);

                // The whole user agent is replaced by "token=" plus the saved token, so the server
                // can read the token from that header as well.
                webSettings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

                webView.clearCache(true);
                webView.requestFocus();

                //region 監聽事件
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Below 100 the loading dialog is shown if hidden and the bar may advance;
                        // at 100 both are closed.
                        if (progress < 100) {
                            if (!isShowLoading()) {
                                showLoading(WebOfTemplateList.this.context, LoadingMessage.msgLoadWaiting, false, null);
                            }

                            if (webProgress < progress) {
                                webProgress = progress;
                                progressBar.setProgress(progress);
                            }
                        } else {
                            setWebViewCloseLoading(progressBar, true);
                        }
                    }
                });

                webView.setWebViewClient(new WebViewClient() {

                    // String overload: only action URLs are intercepted. One holding a usable
                    // SelectTemplate parameter goes to selectTemplate2; any other action URL shows
                    // a parameter error. Both are consumed, so the WebView never navigates to
                    // them.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading.url=" + url);
                        // Only the app's own action scheme is intercepted; every other URL to the server
                        // loads normally, and one to another host opens outside the app.
                        if (isServicejdcAction(url)) {
                            // The parameter string is read from index 2, so the split must yield
                            // at least three parts.
                            String[] arrUrlResponses = converServicejdcAction(url, AppUtility.HtmlApiAction.SelectTemplate);
                            String sParam;
                            if (arrUrlResponses != null && arrUrlResponses.length > 2) {
                                sParam = arrUrlResponses[2];
                                if (sParam != null) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading.sParam=" + sParam);
                                    ItemSelectTemplate mItemSelectTemplate = ItemSelectTemplate.convStringToItem(sParam);
                                    if (mItemSelectTemplate != null) {
                                        selectTemplate2(mItemSelectTemplate);
                                        return true;
                                    }
                                }
                            }
                            showToast(context.getResources().getString(R.string.err_msg_param_error));

                            return true;
                        } else {
                            // Non-action URLs are left to openOtherHostOutside, and its return
                            // value decides whether the WebView loads them.
                            return openOtherHostOutside(url);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading2");
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "url1=" + url);

                        // Each page start resets the bar to 10 and shows it with the loading
                        // dialog.
                        webProgress = 10;
                        progressBar.setProgress(webProgress);
                        progressBar.setVisibility(View.VISIBLE);

                        showLoading(WebOfTemplateList.this.context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);

                        super.onPageStarted(view, url, favicon);
                    }

                    //網頁確定加載完成時, 關閉 |> Loading 畫面
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onPageFinished");

                        super.onPageFinished(view, url);

                        // Loading is closed first; if chkTokenTimeOut then finds an expired token,
                        // it reopens loading for the relogin.
                        setWebViewCloseLoading(progressBar, true);

                        //網頁檢查完畢後再判斷 token 是否過期
                        chkTokenTimeOut(view, -999, true);

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getTitle=" + view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getUrl=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getOriginalUrl=" + view.getOriginalUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getTitle=" + view.getOriginalUrl());
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-API01");

                        setWebViewCloseLoading(progressBar, true);
                        boolean isCurrentPage = failingUrl.equalsIgnoreCase(templateListUrl) ? true : false;
                        String strErrorBack = "";
                        String strTmpDescription = "";

                        if (description != null) {
                            strTmpDescription = description;
                        }

                        // Error code -2 with description "x" gives "-2", then strDOT, then "x"; an
                        // empty description gives just "-2".
                        strErrorBack = String.valueOf(errorCode) + (!strTmpDescription.equalsIgnoreCase("") ? AppConfig.strDOT : "") + strTmpDescription;

                        // When the token has expired, the relogin replaces both the blank page and
                        // the toast.
                        if (!chkTokenTimeOut(view, errorCode, true)) {
                            if (isCurrentPage) {
                                //如果錯誤是目前Url時, 這裡直接做空白頁切換 以免 Native 出現錯誤畫面
                                view.loadUrl("about:blank");

                            }

                            WebOfTemplateList.this.showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strErrorBack));
                        }
                    }


                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-API23");

                        setWebViewCloseLoading(progressBar, true);
                        boolean isCurrentPage = request.getUrl().toString().equalsIgnoreCase(templateListUrl) ? true : false;
                        String strErrorBack = "";
                        String strTmpDescription = "";

                        if (error.getDescription() != null) {
                            strTmpDescription = error.getDescription().toString();
                        }

                        strErrorBack = String.valueOf(error.getErrorCode()) + (!strTmpDescription.equalsIgnoreCase("") ? AppConfig.strDOT : "") + strTmpDescription;

                        if (!chkTokenTimeOut(view, error.getErrorCode(), true)) {
                            if (isCurrentPage) {
                                //如果錯誤是目前Url時, 這裡直接做空白頁切換 以免 Native 出現錯誤畫面
                                view.loadUrl("about:blank");
                            }

                            WebOfTemplateList.this.showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strErrorBack));
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedHttpError");

                        super.onReceivedHttpError(view, request, errorResponse);
                        setWebViewCloseLoading(progressBar, true);
                        boolean isCurrentPage = request.getUrl().toString().equalsIgnoreCase(templateListUrl) ? true : false;
                        String strErrorBack = "";
                        String strTmpReasonPhrase = "";

                        if (errorResponse.getReasonPhrase() != null) {
                            strTmpReasonPhrase = errorResponse.getReasonPhrase();
                        }

                        strErrorBack = String.valueOf(errorResponse.getStatusCode()) + (!strTmpReasonPhrase.equalsIgnoreCase("") ? AppConfig.strDOT : "") + strTmpReasonPhrase;

                        if (!chkTokenTimeOut(view, errorResponse.getStatusCode(), true)) {
                            if (isCurrentPage) {
                                //如果錯誤是目前Url時, 這裡直接做空白頁切換 以免 Native 出現錯誤畫面
                                view.loadUrl("about:blank");

                            }

                            WebOfTemplateList.this.showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strErrorBack));
                        }
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedSslError");

                        setWebViewCloseLoading(progressBar, true);
                        error.getCertificate();
                        showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
                        handler.cancel();
                    }

                    @Override
                    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onFormResubmission");
                        // A form resubmission, such as reloading the POSTed list page, is resent
                        // without asking the user.
                        resend.sendToTarget();
                    }
                });
                //endregion

                webView.loadUrl("about:blank");
                // The blank page is loaded first, so an old list is not left visible. The POST
                // goes out only when a mobile or Wi-Fi connection is up.
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sParams.length=" + urlParams.length());
                    //開啟網頁加載 Loading
                    showLoading(WebOfTemplateList.this.context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    // The body bytes come from String.getBytes, which uses the platform default
                    // charset.
                    webView.postUrl(templateListUrl, urlParams.getBytes());
                } else {
                    // Clearing the URL means no later error can match the list page.
                    templateListUrl = "";
                    //尚無網路連線
                    showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }



    private void showToastActivityLocate(String other) {
        // Every toast from this activity is shown at the bottom of the screen.
        showToast(other, Gravity.BOTTOM,true);
    }

    //選擇樣板
    private void selectTemplate2(ItemSelectTemplate mItemSelectTemplate){
        // A null selection does nothing.
        if (mItemSelectTemplate != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "selectTemplate() mItemSelectTemplate=" + ItemSelectTemplate.convItemToString(mItemSelectTemplate));
            InfoDbJobTemplate mItemDbJobTemplate;
            boolean isExistSameData;
            boolean isUpdateSameData;

            //region DB
            isExistSameData = AppUtility.baseDBHelper.isExistJobTemplate(mItemSelectTemplate.getTemplate_id());
            // A template missing from the DB is fetched, and the 15501 case stores it and returns
            // it.
            if (!isExistSameData) {
                //不存在~去自己去DB新增資料
                //找不到, webApi
                excuteJobTemplateTask(mItemSelectTemplate.getTemplate_id());
            } else {
                //存在~更新時間不同更新webApi ,更新時間相同時
                isUpdateSameData = AppUtility.baseDBHelper.hasJobTemplate(mItemSelectTemplate.getTemplate_id(),
                        mItemSelectTemplate.getTemplate_dt());
                // hasJobTemplate checks the stored copy against the page's template_dt; a mismatch
                // means the stored copy is outdated and is fetched again.
                if (!isUpdateSameData) {
                    //找到, 更新時間不一樣,使用webApi, 再新增到DB 資料
                    excuteJobTemplateTask(mItemSelectTemplate.getTemplate_id());
                } else {
                    //找到, 更新時間一樣, 使用本地資料
                    mItemDbJobTemplate = AppUtility.baseDBHelper.queryJobTemplate(mItemSelectTemplate.getTemplate_id());
                    // A matching stored copy is returned at once, with no network call.
                    finishWithTemplate(mItemDbJobTemplate);
                    TraceUtility.traceShowToast(context, "The template was synced!");
                }
            }
            //endregion
        }
    }

    //完成選擇,並回上頁
    private void finishWithTemplate(InfoDbJobTemplate mItemDbJobTemplate) {
        // The template goes back as a string under BUNDLE_TEMPLATE_INFO with result code 500, and
        // the activity finishes. Both the local path and the fetch path end here.
        String strJobTemplateJson = InfoDbJobTemplate.convItemToString(mItemDbJobTemplate);

        Bundle mBundle = new Bundle();
        Intent mIntent = new Intent();
        mBundle.putString("BUNDLE_TEMPLATE_INFO", strJobTemplateJson);
        mIntent.putExtras(mBundle);
        WebOfTemplateList.this.setResult(500, mIntent);
        WebOfTemplateList.this.finish();
    }
    //endregion
}
