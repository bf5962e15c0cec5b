/*
 * Shows one attendance punch record as a server-rendered web page inside a pull-to-refresh
 * WebView, and turns the page's own action links into native screens. loadPunchDetailPage builds a
 * signed form body (token, param, culture, sig), posts it to the detail page and tracks that one
 * URL through the WebView callbacks to drive the loading dialog, progress bar and error handling.
 * When a load finishes or fails, the token is checked; on time-out a re-login runs, and its result
 * comes back on asyncHandler, which reloads the page on success. Links in the app's action scheme
 * open an image viewer dialog, message screens, a punch-action choice list leading to adjust,
 * makeup or leave forms, an overtime form or a signing form. Most results from those screens
 * reload the page through initData. The image viewer keeps its own fields (current attachment,
 * cached file path, two index tags on its WebView) shared by its buttons and imageHandler.
 */
package com.zallalio.servicejdc.app.atd;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAttendData;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemShowAtdSignForm;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.param.ParamAppPunchAction;
import com.zallalio.servicejdc.app.info.param.ParamAppPunchDetailAtd;
import com.zallalio.servicejdc.app.info.param.ParamAtdAttendanceAdjustForm;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.info.param.ParamGetDocList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.signing.signing_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.dialog.ParamSigner;

public class atd_punch_detail extends AppBaseActivity {
	/**
	 * Used both as the trace tag and as the key under which appMain drops this screen's cached
	 * data in clearSystemReleaseCache.
	 */
	private String tag = atd_punch_detail.class.getSimpleName();

    private RefreshableWebView refreshWebView;

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Carried across process death through the BUNDLE_strInfoAttendPunchDetail entry of the saved
     * state; getCacheData restores it.
     */
    String punchDetailInfo = null;
    InfoAttendData attendData = null;
    private boolean loginSucceeded = false;
    private String lastError = "";
    /**
     * Filled from punchDetailParam in onCreate; empty when no BUNDLE_Param extra was passed, and
     * left null when the extra is present but does not parse.
     */
    private String workSn;              //BUNDLE_WorkSN
    /**
     * Shown as the head bar title. Taken from the param's user name, or from the BUNDLE_UserName
     * extra when that name is empty.
     */
    private String userName;            //BUNDLE_UserName
    /**
     * Cache path of the image now shown in the viewer once it has been downloaded, and an empty
     * string while it is still loading. The download button and the permission result both save
     * from this path.
     */
    private String imageFilePath = "";
	private AlertDialogHelper dialogHelper;
    /**
     * Set from the saved state after a system restore and reset to false by
     * clearSystemReleaseCache on every initData.
     */
    boolean isSysDestroy = false;

    /**
     * URL of the detail page last posted. The WebView callbacks compare it case-insensitively with
     * each URL to tell the main page apart from sub-resources and redirects. It is emptied when
     * there is no network, so no later callback matches.
     */
    private String pageUrl = "";
    /**
     * URL-encoded form body of the last detail request, posted as bytes by webView.postUrl; empty
     * if signing failed.
     */
    String requestParams = "";
    /**
     * Highest progress shown for the current load, so the bar never moves back. onPageStarted
     * resets it to 10 for the main page.
     */
    private int loadProgress = 5;
    /**
     * Punch actions the choice list can offer. The code string is the key of each list item and is
     * matched case-insensitively in dialogHandler. The setters change the constant itself for the
     * whole process, so calling them alters the keys both sides use.
     */
    public enum emPunchAction {
        none("none", 0L),
        leave("leave", 1L),
        makeup("makeup", 2L),
        adjust("adjust", 3L);
        private String code;
        private long index;
        private emPunchAction(String emCode,long lIndex) {
            this.code = emCode;
            this.index = lIndex;
        }
        public String getCode() {
            return code;
        }
        public long getIndex() {
            return index;
        }
        public void setCode(String code) {
            this.code = code;
        }
        public void setIndex(long index) {
            this.index = index;
        }
    }

    /**
     * Only getPunchDetail is ever assigned, at the start of each detail load.
     */
    public enum NowActionStatus {
        none,
        getPunchDetail,
    }

    private NowActionStatus nowAction = NowActionStatus.none;
    private Bundle extras;
    private String paramString;
    ParamAppPunchDetailAtd punchDetailParam;
    ParamAppPunchAction punchAction;
    /**
     * Chooses between PunchDetailMulti.aspx (true) and PunchDetail2.aspx (false). It comes from
     * the BUNDLE_DetailMulti extra, or from the saved state after a restore.
     */
    private boolean detailMulti;
    /**
     * Set by showPunchActionDialog from the link kind, PunchAction2 giving true, and forwarded as
     * BUNDLE_AdjustMulti to the adjustment form the list opens.
     */
    private boolean adjustMulti;


	/**
	 * Application object cast in onCreate. It supplies the saved login token for the body and the
	 * user agent, and owns the cache cleared per screen.
	 */
	private AppMain appMain;    //全域變數
	private AppAsyncTask asyncTask;
	private Context activityContext;

	/**
	 * The intent this activity was started with, handed back to goBack when leaving with result
	 * 108 or through the head bar.
	 */
	private Intent launchIntent;
    private AppBaseActivity.ProgressDialogHelper loadingHelper;

	/*Handler*/
	public Handler asyncHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			switch (msg.what) {
			case 10002: {
				/*執行緒回傳資料*/
				boolean blnAsyncStatus = bd.getBoolean("AsyncStatus");
				boolean blnAsyncNoNetwork = bd.getBoolean("AsyncNoNetwork");
				String strMsg = bd.getString("AsyncErrMsg");
				String resultString = bd.getString("AsyncData");

				if (blnAsyncStatus) {
					boolean blnIsOtherLogin = false;
					InfoLoginApp InfoLoginAppData = InfoLoginApp.convStringToItem(resultString);
					if (InfoLoginAppData != null) {
						// Status "0" is a successful login: the session values and the attach-file
						// flag are stored and the login flag is set. strMsg is left as the task
						// delivered it, so the page reloads below only when that error text is
						// empty.
						if (InfoLoginAppData.getStatus().equalsIgnoreCase("0")) {			/*回傳 成功*/
							setLogin_SuccParam(InfoLoginAppData);
                            setCanAttachFileFlag(InfoLoginAppData.getCan_attach_file());
                            setIsLoginSucc(true);
						} else if (InfoLoginAppData.getStatus().equalsIgnoreCase("-2")) {	/*回傳 其他已登入*/
							blnIsOtherLogin = true;
                            strMsg = isEmptyString(InfoLoginAppData.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : InfoLoginAppData.getMsg();
                        } else {															/*回傳 失敗*/
							blnIsOtherLogin = false;
                            strMsg = isEmptyString(InfoLoginAppData.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : InfoLoginAppData.getMsg();
                        }
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "strMsg=" + strMsg);
						// A reply that cannot be parsed falls back to the default login error, so
						// startLogin always receives some text.
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "blnIsOtherLogin=" + blnIsOtherLogin);

					/*產生訊息*/
					if (!isEmptyString(strMsg)) {
                        startLogin(activityContext, strMsg, blnIsOtherLogin, resultString);
					} else {//登入成功
                        setIsRunReLogin(false);
						loadPunchDetailPage();
					}
				} else {
					// The re-login request itself failed, for example with no network. The loading
					// dialog is closed and an alert shows the task error or the default login
					// text.
					setIsRunReLogin(false);
					closeLoading();
					dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg, false, AlertDialogHelper.MessageType.alert);
				}
				break;
			}
			// Shows the waiting dialog keyed by the task code. A missing or unknown AsyncTask
			// value becomes tc_None, so the matching 10102 message closes the same dialog.
			case 10101: {
                String strAsyncTask = "";
                AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
                if (bd.containsKey("AsyncTask")) {
					strAsyncTask = bd.getString("AsyncTask");
					mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
				}
				if (mAppAsyncTaskCode == null) {
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTask);
				if (loadingHelper != null) {
                    loadingHelper.showDialog("", mAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                }
				break;
			}
			// Closes the loading dialog opened for the same task code, resolved the same way as in
			// 10101.
			case 10102: {
                AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
				if (bd.containsKey("AsyncTask")) {
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bd.getString("AsyncTask"));
                }
				if (mAppAsyncTaskCode == null) {
                    mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }
				TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
				if (loadingHelper != null) {
                    loadingHelper.closeDialogForTask(mAppAsyncTaskCode);
                }
				break;
			}
			default:
				break;
			}
		}
	};

	private void initItem() {
	}

	/**
	 * Resets the restore flag and asks appMain to drop cached data stored under this screen's tag
	 * at its activity level. initData runs it after each load it starts.
	 */
	private void clearSystemReleaseCache() {
		isSysDestroy = false;
		appMain.removeCacheDataByType(tag, true, iActivityLevel);
	}

	/**
	 * Posts the detail page, then clears the cache. loadPunchDetailPage uses runOnUiThread, which
	 * runs the body at once when already on the main thread, so from onCreate or onActivityResult
	 * the request is issued before the cache is cleared.
	 */
	private void initData() {
		loadPunchDetailPage();
		clearSystemReleaseCache();
	}

	/**
	 * Must run before setListener and initData, because both use refreshWebView, webView and
	 * progressBar found here. The progress bar stays hidden until the main page starts loading.
	 */
	private void setView() {/*設置config相關view*/

        tvHeadTitle = (TextView) findViewById(R.id.include_head_bar_tvHeadTitle);
        tvHeadTitle.setText(userName);

        refreshWebView = (RefreshableWebView) findViewById(R.id.atd_punch_detail_webview);
        progressBar = (ProgressBar) findViewById(R.id.atd_punch_detail_pbWebviewProgress);
        webView = refreshWebView.getWebView();
        progressBar.setVisibility(View.GONE);
    }

	private void setListener() {
        // A pull-to-refresh posts the same signed request again; loadPunchDetailPage reads
        // punchDetailParam again and builds a fresh signature.
        refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPunchDetailPage();
            }
        });

    }

    /**
     * Restores the values onSaveInstanceState wrote. It is called after the launch extras are
     * read, so a saved detailMulti replaces the extra's value, and the current value is the
     * default when the key is absent.
     */
    private void getCacheData(Bundle savedInstanceState) {
        detailMulti = savedInstanceState.getBoolean("BUNDLE_DetailMulti", detailMulti);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "getCacheData");
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "BUNDLE_IsSysDestroy = " + isSysDestroy);
        }

        if (savedInstanceState.containsKey("BUNDLE_strInfoAttendPunchDetail")) {
            punchDetailInfo = savedInstanceState.getString("BUNDLE_strInfoAttendPunchDetail");
        }

    }

    /**
     * Detection is left to the base isTokenTimeOut. On time-out it shows a non-cancelable loading
     * dialog on the main thread and starts a re-login whose result arrives in asyncHandler case
     * 10002. The returned flag lets the WebView callbacks skip their own blank page and toast.
     */
    private boolean chkTokenTimeOut(WebView view, int intErrorCode, boolean isShowToast) {
        boolean IsTokenTimeOut = isTokenTimeOut(view, intErrorCode, isShowToast);
        if(IsTokenTimeOut) {
            atd_punch_detail.this.runOnUiThread(new Runnable() {
                public void run() {
                    showLoading(activityContext, LoadingMessage.msgLoadWaiting, false, null);
                }
            });

            reLoginBack(activityContext, asyncHandler);
        }
        return IsTokenTimeOut;
    }

    /**
     * Rebuilds the whole request each time: URL, signed body, WebView settings and both clients.
     * Everything runs inside runOnUiThread because the WebView may only be touched from the main
     * thread and callers include handlers and the refresh listener.
     */
    private void loadPunchDetailPage() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                nowAction = NowActionStatus.getPunchDetail;
                StringBuilder sbUrl = new StringBuilder();
                // Base server URL from the app key and the configured host; the page path is
                // appended below according to detailMulti.
                sbUrl.append(AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(atd_punch_detail.this)));
                if(detailMulti) {
                    sbUrl.append("/APPAPI/atd/PunchDetailMulti.aspx");
                } else {
                    sbUrl.append("/APPAPI/atd/PunchDetail2.aspx");
                }

                pageUrl = sbUrl.toString();
                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                requestParams = "";

                try {
                    // Body fields in order: the saved login token, the serialized punchDetailParam
                    // and the culture code of the current language. The signature is then computed
                    // over exactly these three.
                    Pair<String, String> tokenPair = new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
                    Pair<String, String> paramPair = new Pair<String, String>("param", ParamAppPunchDetailAtd.getParamForAtdPunchDetail(punchDetailParam));
                    Pair<String, String> cultrPair = new Pair<String, String>("culture", LanguageUtility.getCultureCode(AppUtility.lang_setting));
                    ParamSigner signer = new ParamSigner();

                    params.add(tokenPair);
                    params.add(paramPair);
                    params.add(cultrPair);
                    /*簽章以已加入的參數計算*/
                    signer.addParams(params);
                    String strSignature = ParamSigner.sign(signer, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)));

                    Pair<String, String> sigPair = new Pair<String, String>("sig", strSignature);

                    // sig is appended only after signing, so it is sent but is not part of the
                    // signed data.
                    params.add(sigPair);

                    // Encodes the four pairs into the form body that postUrl sends.
                    requestParams = getUrlParamString(params);

                } catch (NoSuchAlgorithmException e) {
                    showErrorToast(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
                }

                WebSettings settings = webView.getSettings();
                settings.setSupportZoom(false);                       //支援縮放
                settings.setBuiltInZoomControls(false);                //縮放功能開啟，自已判斷
                // JavaScript is needed by the served page. With LOAD_NO_CACHE and the clearCache
                // call below, every load fetches fresh data instead of a stored copy.
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                settings.setUseWideViewPort(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                settings.setLoadWithOverviewMode(true);

                // The whole user-agent string is replaced by "token=" plus the login token, so
                // each request from this WebView carries the token in that header as well.
                settings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

                webView.clearCache(true);       //clear cache

                webView.requestFocus();
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, final int newProgress) {
                        if(newProgress < 100) {
                            if(loadProgress < newProgress) {
                                loadProgress = newProgress;
                                progressBar.setProgress(newProgress);
                            }
                        }
                        else {	//100
                            if(pageUrl.equalsIgnoreCase(view.getUrl())) {
                                progressBar.setVisibility(View.GONE);

                                closeLoading();
                            }
                        }
                    }

                });

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "shouldOverrideUrlLoading");
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "shouldOverrideUrlLoading.url=" + url);
                        if(isServicejdcAction(url)) {
                            String[] arrLoadImageData = converServicejdcAction(url, AppUtility.HtmlApiAction.LoadImageAtd);
                            if (arrLoadImageData != null) {
                                loadPunchImage(arrLoadImageData);
                                return true;
                            }

                            String[] arrAuditSendMsgData = converServicejdcAction(url, AppUtility.HtmlApiAction.PunchAuditData);
                            if (arrAuditSendMsgData != null) {
                                goAuditSendMsg(arrAuditSendMsgData);
                                return true;
                            }

                            String[] arrRelySendMsgData = converServicejdcAction(url, AppUtility.HtmlApiAction.PunchReplyData);
                            if (arrRelySendMsgData != null) {
                                goReplySendMsg(arrRelySendMsgData);
                                return true;
                            }

                            String[] arrPunchActionData = converServicejdcAction(url, AppUtility.HtmlApiAction.PunchAction);
                            if (arrPunchActionData != null) {
                                // PunchAction and PunchAction2 open the same choice list; only the
                                // multi flag forwarded to the adjustment form differs.
                                showPunchActionDialog(arrPunchActionData, false);
                                return true;
                            }

                            String[] arrPunchActionData2 = converServicejdcAction(url, AppUtility.HtmlApiAction.PunchAction2);
                            if (arrPunchActionData2 != null) {
                                showPunchActionDialog(arrPunchActionData2, true);
                                return true;
                            }

                            String[] arrAddOvertimeForm = converServicejdcAction(url, AppUtility.HtmlApiAction.AddOvertimeForm);
                            if (arrAddOvertimeForm != null) {
                                goAddOvertimeForm(arrAddOvertimeForm);
                                return true;
                            }

                            /*****************************sign**********************************/
                            String[] paramSignParam = converServicejdcAction(url, AppUtility.HtmlApiAction.ShowAtdSignForm);
                            if (paramSignParam != null) {
                                showSigningForm(paramSignParam);
                                return true;
                            }


                            showToast(activityContext.getResources().getString(R.string.err_msg_param_error));
                            return true;
                        }

                        return openOtherHostOutside(url);

                    }

                    @Override
                    public void onFormResubmission(WebView view, final Message dontResend,
                                                   final Message resend) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "onFormResubmission");
                        resend.sendToTarget();  // 繼續POST
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "onPageFinished");
                        super.onPageFinished(view, url);

                        progressBar.setVisibility(View.GONE);

                        clearAllLoading();

                        /*判斷 token time out*/
                        chkTokenTimeOut(view, -999, true);
                        /*******************************************************/

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "view.getTitle=" + view.getTitle());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "view.getUrl=" + view.getUrl());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "view.getOriginalUrl=" + view.getOriginalUrl());

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "view.getTitle=" + view.getOriginalUrl());
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "url1=" + url);
                        if(pageUrl.equalsIgnoreCase(url)) {
                            showLoading(activityContext, LoadingMessage.msgLoadWaiting, true, loadingCancelListener);
                            loadProgress = 10;
                            progressBar.setProgress(loadProgress);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        super.onPageStarted(view, url, favicon);
                    }

                    /*處理遇到憑證問題時無法瀏覽網頁問題*/
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "onReceivedSslError");
                        closeLoading();
                        error.getCertificate();
                        showToast(getResources().getString(R.string.version_ssl_fail));
                        handler.cancel(); // Android默认的处理方式
                    }
                    /***********************************************************************************************************************/

                    /*處理遇到錯誤時無法瀏覽網頁問題*/
                    @Override
                    public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "onReceivedError-API01");
                        closeLoading();

                        boolean isPageUrl = failingUrl.equalsIgnoreCase(pageUrl);

                        // A null description is turned into an empty string so the
                        // equalsIgnoreCase check below cannot throw.
                        if(description == null) {
                            description = "";
                        }
                        final String errorTxt = String.valueOf(errorCode) + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;

                        // On a token time-out the re-login started by chkTokenTimeOut takes over,
                        // so no blank page or toast is shown here.
                        if(chkTokenTimeOut(view, errorCode, true)) {
                            /*Token TimeOut*/
                        }
                        else {
                            /*其他error*/
                            if(isPageUrl) {
                                view.loadUrl("about:blank");
                            }

                            showToast(getResources().getString(R.string.webview_error_msg, errorTxt));
                        }
                    }

                    /*****************************************************************************************************************/

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "shouldOverrideUrlLoading2");
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    /*處理遇到錯誤時無法瀏覽網頁問題*/
                    @Override
                    public void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "onReceivedError-API23");
                        closeLoading();

                        boolean isPageUrl = request.getUrl().toString().equalsIgnoreCase(pageUrl);

                        // A null or empty description gives only the code; otherwise the code,
                        // strDOT and the description are joined.
                        final String errorTxt = String.valueOf(error.getErrorCode())
                                + ((error.getDescription() == null ? "" : error.getDescription().toString().equalsIgnoreCase("") ? "" : AppConfig.strDOT
                                + error.getDescription().toString()));

                        if(chkTokenTimeOut(view, error.getErrorCode(), true)) {
                            /*Token TimeOut*/
                        }
                        else {
                            /*其他error*/
                            if(isPageUrl) {
                                view.loadUrl("about:blank");
                            }

                            showToast(getResources().getString(R.string.webview_error_msg, errorTxt));
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "onReceivedHttpError");
                        super.onReceivedHttpError(view, request, errorResponse);

                        progressBar.setVisibility(View.GONE);

                        closeLoading();

                        boolean isPageUrl = request.getUrl().toString().equalsIgnoreCase(pageUrl);

                        final String errorTxt = String.valueOf(errorResponse.getStatusCode())
                                + ((errorResponse.getReasonPhrase() == null ? "" : errorResponse.getReasonPhrase().equalsIgnoreCase("") ? "" : AppConfig.strDOT
                                + errorResponse.getReasonPhrase()));

                        if(chkTokenTimeOut(view, errorResponse.getStatusCode(), true)) {
                            /*Token TimeOut*/
                        }
                        else {
                            /*其他error*/
                            if(isPageUrl) {
                                view.loadUrl("about:blank");
                            }

                            showToast(getResources().getString(R.string.webview_error_msg, errorTxt));
                        }
                    }
                    /*****************************************************************************************************************/
                });

                // With a connection the cancelable loading dialog opens and the body is posted as
                // bytes. Without one, pageUrl is emptied so no later callback treats anything as
                // the main page, the view is blanked, the refresh spinner stops and a centered
                // toast is shown.
                if(McpUtility.chk3G_WifiIsConnect(atd_punch_detail.this)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "sParams.length=" + requestParams.length());
                    showLoading(activityContext, LoadingMessage.msgLoadWaiting, true, loadingCancelListener);
                    webView.postUrl(pageUrl, requestParams.getBytes());
                } else {
                    pageUrl = "";

                    webView.loadUrl("about:blank");
                    refreshWebView.onRefreshComplete();

                    showErrorToast(getResources().getString(R.string.http_netNotConnect));
                }
            }
        });
    }

    /**
     * Element 2 of the action array is the work serial for a new overtime form. It is held in a
     * local of the same name, so the workSn field does not change.
     */
    private void goAddOvertimeForm(String[] arrData) {
        String workSn = arrData[2];

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.OvertimeForm);
        bundle.putString("BUNDLE_WORK_SN", workSn);


        intent.putExtras(bundle);
        intent.setClass(activityContext, atd_form_view.class);

        // The result is handled in onActivityResult by result code alone; request code 9600 plays
        // no part in that switch.
        startActivityForResult(intent, 9600);
    }

    /**
     * Parses element 2 into punchAction, kept in the field for dialogHandler to read when an item
     * is chosen. Items are offered in the order makeup, adjust, leave, each only when its flag is
     * true. A null parse or all flags false gives an empty list and a "not found" toast.
     */
    private void showPunchActionDialog(String[] arrData, boolean multi) {
        adjustMulti = multi;

        String strTitle = getResources().getString(R.string.atd_punch_action);

        String strData = arrData[2];

        List<ItemListData> listItem = new ArrayList<ItemListData>();

        punchAction = ParamAppPunchAction.convStringToItem(strData);
        if(punchAction != null) {

            if(punchAction.getIs_makeup_bln()) {
                ItemListData item = new ItemListData();
                item.setKey(emPunchAction.makeup.getCode());
                item.setSubject(getResources().getString(R.string.atd_attendance_makeup_form_title));
                item.setShowData(getResources().getString(R.string.atd_attendance_makeup_form_title));
                item.setIsSelect(false);
                listItem.add(item);
            }

            if(punchAction.getIs_adjust_bln()) {
                ItemListData item = new ItemListData();
                item.setKey(emPunchAction.adjust.getCode());
                item.setSubject(getResources().getString(R.string.atd_attendance_adjust_title));
                item.setShowData(getResources().getString(R.string.atd_attendance_adjust_title));
                item.setIsSelect(false);
                listItem.add(item);
            }

            if(punchAction.getIs_leave_bln()) {
                ItemListData item = new ItemListData();
                item.setKey(emPunchAction.leave.getCode());
                item.setSubject(getResources().getString(R.string.atd_leave_application_form_title));
                item.setShowData(getResources().getString(R.string.atd_leave_application_form_title));
                item.setIsSelect(false);
                listItem.add(item);
            }
        }

        if(listItem.size() > 0) {
            // Only one list at a time. punchAction and adjustMulti have already been replaced
            // above, so the list still open then acts on the newest values.
            if(listDialog != null && (listDialog.isShowing())) {
                return;
            }

            DialogFactory listDialogFactory = new DialogFactory();
            // Taps on the list come back to dialogHandler as message 2001 or 2004.
            listDialog = listDialogFactory.createListDialogGravity(activityContext, strTitle, listItem, dialogHandler, false, true, 3);
            listDialog.show();
        }
        else {
            showToast(getResources().getString(R.string.report_msg_list_extend_data_not_found));
        }
    }

    /**
     * The current punch-action list; kept so a second link cannot stack another list and so
     * dialogHandler can dismiss it.
     */
    private Dialog listDialog;

    //處理Dialog上 Button事件
    private Handler dialogHandler = new Handler() {
        // Hides the soft keyboard before handling any message from the list dialog.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            Bundle bundle = msg.getData();
            String strData = "";


            switch (msg.what) {
                // 2001 carries the chosen item serialized under "data". Its key is compared with
                // the emPunchAction codes to decide which form to open.
                case 2001: {
                    if(listDialog != null) {
                        listDialog.dismiss();
                    }

                    strData = bundle.getString("data");
                    ItemListData item = ItemListData.convStringToItem(strData);
                    if(item != null) {
                        // Makeup and adjust send the same fields from punchAction, with action "0"
                        // for makeup and "1" for adjust. Both open the attendance adjustment form
                        // with request code 9541.
                        if(item.getKey().equalsIgnoreCase(emPunchAction.makeup.getCode())) {
                            ParamAtdAttendanceAdjustForm param = new ParamAtdAttendanceAdjustForm();
                            param.setType(punchAction.getType());
                            param.setAction("0");
                            param.setWork_sn(punchAction.getWork_sn());
                            param.setClass_sn(punchAction.getClass_sn());
                            param.setClass_name(punchAction.getClass_name());
                            param.setWorking_date(punchAction.getWorking_date());
                            param.setWorkin_time(punchAction.getWorkin_time());

                            Intent intent = new Intent();
                            Bundle formExtras = new Bundle();

                            formExtras.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.AttendanceAdjustForm);
                            formExtras.putBoolean("BUNDLE_AdjustMulti", adjustMulti);
                            formExtras.putString("BUNDLE_Param", ParamAtdAttendanceAdjustForm.convItemToString(param));

                            intent.putExtras(formExtras);
                            intent.setClass(activityContext, atd_form_view.class);

                            startActivityForResult(intent, 9541);
                        } else if(item.getKey().equalsIgnoreCase(emPunchAction.adjust.getCode())) {
                            ParamAtdAttendanceAdjustForm param = new ParamAtdAttendanceAdjustForm();
                            param.setType(punchAction.getType());
                            param.setAction("1");
                            param.setWork_sn(punchAction.getWork_sn());
                            param.setClass_sn(punchAction.getClass_sn());
                            param.setClass_name(punchAction.getClass_name());
                            param.setWorking_date(punchAction.getWorking_date());
                            param.setWorkin_time(punchAction.getWorkin_time());

                            Intent intent = new Intent();
                            Bundle formExtras = new Bundle();

                            formExtras.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.AttendanceAdjustForm);
                            formExtras.putBoolean("BUNDLE_AdjustMulti", adjustMulti);
                            formExtras.putString("BUNDLE_Param", ParamAtdAttendanceAdjustForm.convItemToString(param));

                            intent.putExtras(formExtras);
                            intent.setClass(activityContext, atd_form_view.class);

                            startActivityForResult(intent, 9541);
                        } else if(item.getKey().equalsIgnoreCase(emPunchAction.leave.getCode())) {
                            Intent intent = new Intent();
                            Bundle formExtras = new Bundle();

                            formExtras.putSerializable("BUNDLE_Date", punchAction.getWorking_date());
                            formExtras.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.LeaveForm);
                            intent.putExtras(formExtras);
                            intent.setClass(activityContext, atd_form_view.class);

                            startActivityForResult(intent, 9550);
                        }
                    }

                    break;
                }
                // 2004 only closes the list without opening anything.
                case 2004: {
                    if(listDialog != null) {
                        listDialog.dismiss();
                    }

                    break;
                }
            }
        }
    };

    /**
     * Reply and audit open the same message screen with request code 9542. Which bundle key
     * carries element 2, BUNDLE_PARAM_Reply here or BUNDLE_PARAM_Audit below, sets what that
     * screen does.
     */
    private void goReplySendMsg(String[] arrData) {
        String replyParam = arrData[2];

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("BUNDLE_PARAM_Reply", replyParam);

        intent.putExtras(bundle);
        intent.setClass(activityContext, atd_punch_detail_sendmsg.class);
        startActivityForResult(intent, 9542);
    }

    private void goAuditSendMsg(String[] arrData) {
        String strAuditParam = arrData[2];

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("BUNDLE_PARAM_Audit", strAuditParam);

        intent.putExtras(bundle);
        intent.setClass(activityContext, atd_punch_detail_sendmsg.class);
        startActivityForResult(intent, 9542);
    }

    /**
     * Runs on a new thread and calls startActivityForResult from it. Element 2 is parsed into the
     * sign-form item; a null parse only shows a bottom toast. The document id, form id and form
     * name go to the signing form with the wait-document type, an empty delegate, both lock flags
     * false, the WaitSign tab and the next activity level.
     */
    private void showSigningForm(final String[] parts) {
        new Thread() {
            @Override
            public void run() {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();


                ItemShowAtdSignForm sign_param = ItemShowAtdSignForm.convStringToItem(parts[2]);

                if(sign_param == null) {
                    showToast(getString(R.string.err_msg_param_error), Gravity.BOTTOM);
                    return;
                }
                String bpm_doc_id = sign_param.bpm_doc_id;
                String form_id = sign_param.form_id;
                String form_name = sign_param.form_name;

                ParamGetDocDetail param = new ParamGetDocDetail();

                param.setId(bpm_doc_id);
                param.setDoc_type(ParamGetDocList.emDocType.wait.getType_code());
                param.setDelegate_for_user_sn("");


                boolean isLock = false;
                boolean isButtonLock = false;


                bundle.putBoolean("BUNDLE_IS_LOCK", isLock);
                bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", isButtonLock);
                bundle.putInt("BUNDLE_P_TAB_ID", signing_list.SignTab.WaitSign.ordinal()); /*Tab ID*/
                bundle.putString("BUNDLE_P_DETAIL_PARAM", ParamGetDocDetail.convItemToString(param)); /*取得明細資料參數*/
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                bundle.putString("BUNDLE_REPORT_CODE", form_id);
                bundle.putString("BUNDLE_FORM_NAME", form_name);

                intent.setClass(atd_punch_detail.this, atd_signing_form_view.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 310);
            }
        }.start();
    }

    /**
     * Needs the WebView core; without it an error alert is shown instead. Element 2 is the current
     * image and element 4 a JSON array of file names. One attachment is built for each non-empty
     * name, marked not downloaded ("N") and ordered by its position in the list. For
     * ["a.jpg","","b.jpg"] with current "b.jpg" the list is a, b with orders 0 and 1, and the
     * viewer opens at 1.
     */
    private void loadPunchImage(String[] arrData) {
        boolean isExist = isExistWebViewCore();

        if(isExist) {
            // A new helper each time, scoped to attendance images; the viewer uses it to find
            // cache paths and check for original files.
            imageHelper = new ImageFileUtility(activityContext, AppConfig.ImgActionType.img_Attend.name(), "");

            List<ItemTraceNoteAtt> listAtt = new ArrayList<ItemTraceNoteAtt>();

            final String urlCurrentImage = arrData[2];
            final String fileNamesCurrentImage = arrData[3];
            final String fileNamesImages = arrData[4];

            ItemTraceNoteAtt itemCurrentImage = null;

            try {
                JSONArray arrFileNamesImages = new JSONArray(fileNamesImages);
                for(int inx = 0; inx < arrFileNamesImages.length(); inx++) {
                    final String urlImage = arrFileNamesImages.getString(inx);
                    if(!isEmptyString(urlImage)) {
                        ItemTraceNoteAtt att = new ItemTraceNoteAtt();
                        att.setFile_id(urlImage);
                        att.setAtt_path(urlImage);
                        att.setAtt_url(AppUtility.dataprocess.getImageUrl(urlImage));
                        att.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(urlImage));
                        att.setAtt_desc(urlImage);
                        att.setApp_sourcepath(urlImage);
                        att.setApp_is_download("N");
                        att.setApp_is_upload("N");
                        att.setApp_orderby(listAtt.size());
                        listAtt.add(att);

                        if(urlCurrentImage.equals(urlImage)) {
                            itemCurrentImage = att;
                        }
                    }
                }
            } catch (JSONException e) {
                TraceUtility.traceStackTrace(e);
            }

            // When the current image is not among the names, the viewer opens at index 0.
            showImageDialog(listAtt, (itemCurrentImage == null ? 0 : listAtt.indexOf(itemCurrentImage)));
        }
        else {
            String title = getResources().getString(R.string.dlg_ErrorTitle);		/*錯誤*/
            String msg = getResources().getString(R.string.dlg_msgWebview_Core_not_exist);

            dialogHelper.showMessageDialog(title, msg, false, AlertDialogHelper.MessageType.alert);
        }
    }

    private void showErrorToast(String strMsg) {
        showToast(strMsg, Gravity.CENTER);
    }

    /**
     * Creates the download on the main thread from imageAsyncTask, so its rate and result messages
     * reach imageHandler. The task gets the image URL, the cache path to write and the load id of
     * the view at that moment.
     */
    private void getImage(String urlImage, String fileName, String imageLoadId) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                getImageTask = imageAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(new String[] { urlImage, fileName, imageLoadId });
            }
        });
    }

    /********************************************************************/

    private boolean imageLoading = false;
    /**
     * Opens a full-screen viewer over listData at iIndex. A new AppAsyncTask bound to imageHandler
     * is created each time. The WebView carries two tags: the plain tag is the shown index, and
     * tag_img_load_id identifies the download the handler may apply. Both start as the Integer
     * iIndex; the arrows store the load id as a String, and every reader goes through toString, so
     * either type works.
     */
    public synchronized void showImageDialog(List<ItemTraceNoteAtt> listData, int iIndex) {
        imageLoading = false;
        imageContext = activityContext;
        imageAsyncTask = new AppAsyncTask(imageContext, imageHandler);

        LayoutInflater inflater = (LayoutInflater) imageContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = inflater.inflate(R.layout.schedule_note_imageview, (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll ));
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        currentAttachment = listData.get(iIndex);

        imageWebView = (WebView)contentView.findViewById(R.id.schedule_note_imageview_wvImage);
        imageWebView.clearCache(true);

        imageWebView.getSettings().setSupportZoom(true);                       //支援縮放
        imageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        imageWebView.getSettings().setBuiltInZoomControls(true);                //縮放功能開啟，自已判斷

        // File access lets the HTML built by AppUtility.getHtml show the image from its local
        // cache path.
        imageWebView.getSettings().setAllowFileAccess(true);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "RWD--start");
        /*RWD*/
        imageWebView.getSettings().setLoadWithOverviewMode(true);
        imageWebView.getSettings().setUseWideViewPort(true);
        /*RWD*/
        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "RWD--end");

        // Same token user agent as the detail page, sent with these image requests as well.
        imageWebView.getSettings().setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

        imageWebView.setTag(Integer.valueOf(iIndex));
        imageWebView.setTag(R.id.tag_img_load_id, Integer.valueOf(iIndex));

        imageProgressBar = (ProgressBar)contentView.findViewById(R.id.schedule_note_imageview_pbImage);

        imageProgressBar.setVisibility(View.GONE);

        originalTextView = (TextView)contentView.findViewById(R.id.schedule_note_imageview_tvOriginal);


        final int iIndexNow = Integer.valueOf(imageWebView.getTag().toString());

        // A downloaded image ("Y") is shown from the cache at once, with the "original" label only
        // when the helper reports an original file. Otherwise the view is blanked, imageFilePath
        // is emptied and a download into the cache path is started with the current load id.
        if(currentAttachment.getApp_is_download().equalsIgnoreCase("Y")) {
            imageFilePath = ImageFileUtility.getFilePathInCache(this, AppConfig.ImgActionType.img_Attend.name(), currentAttachment.getAtt_path());
            imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imageFilePath), "text/html", "UTF-8", "about:blank");

            if(originalTextView != null) {
                if(imageHelper.isOriginalFile(imageFilePath)) {
                    originalTextView.setVisibility(View.VISIBLE);
                }
                else {
                    originalTextView.setVisibility(View.GONE);
                }
            }
        }
        else {
            imageFilePath = "";
            imageWebView.loadUrl("about:blank");

            String fileNameInCache = ImageFileUtility.getFilePathInCache(this, AppConfig.ImgActionType.img_Attend.name(), currentAttachment.getAtt_path());

            if(originalTextView != null) {
                originalTextView.setVisibility(View.GONE);
            }

            getImage(currentAttachment.getAtt_url(), fileNameInCache, imageWebView.getTag(R.id.tag_img_load_id).toString());
            imageLoading = true;
        }

        // The remark field stays hidden; ivNext still copies its text into the current
        // attachment's description and ivPre fills it from the new one.
        final EditText edtRemark = (EditText)contentView.findViewById(R.id.schedule_note_imageview_edtRemark);
        edtRemark.setVisibility(View.GONE);

        ImageButton ibExit = (ImageButton)contentView.findViewById(R.id.schedule_note_imageview_ibExit);
        ibExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });

        final ImageButton ibDownLoad = (ImageButton)contentView.findViewById(R.id.schedule_note_imageview_ibDownLoad);
        ibDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves whatever imageFilePath holds when tapped, an empty string while the image
                // is still downloading.
                saveImageToSDCard(imageContext, imageFilePath);
            }
        });

        final ImageView ivPre = (ImageView) contentView.findViewById(R.id.schedule_note_imageview_ivPre);
        final ImageView ivNext = (ImageView) contentView.findViewById(R.id.schedule_note_imageview_ivNext);

        // Hides the arrows at the ends: with three images, index 0 hides the previous arrow and
        // index 2 hides the next one.
        if(iIndexNow <= 0) {
            ivPre.setVisibility(View.INVISIBLE);
        }

        if(iIndexNow >= (listData.size() - 1)) {
            ivNext.setVisibility(View.INVISIBLE);
        }

        // Moves back one image. Both index tags drop by one, and the arrow hides itself (GONE) on
        // reaching 0: from index 2 of 3 it goes to 1 and stays shown, then to 0 and disappears.
        // The next arrow is shown again first.
        ivPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivNext.setVisibility(View.VISIBLE);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, tag + "wvImage.pre", imageWebView.getTag().toString());
                int iIndexNow = Integer.valueOf(imageWebView.getTag().toString());
                int iIndexNow2 = Integer.valueOf(imageWebView.getTag(R.id.tag_img_load_id).toString());
                if(iIndexNow > 0) {
                    iIndexNow = (iIndexNow - 1);
                    iIndexNow2 = (iIndexNow2 - 1);

                    if(iIndexNow <= 0) {
                        v.setVisibility(View.GONE);
                    }

                    currentAttachment = listData.get(iIndexNow);
                    imageWebView.setTag(iIndexNow);
                    // The load-id tag becomes the new index as a string, so a download still
                    // running for the image just left no longer matches in imageHandler.
                    imageWebView.setTag(R.id.tag_img_load_id, String.valueOf(iIndexNow2));
                    if(currentAttachment.getApp_is_download().equalsIgnoreCase("Y")) {
                        imageFilePath = ImageFileUtility.getFilePathInCache(atd_punch_detail.this, AppConfig.ImgActionType.img_Attend.name(), currentAttachment.getAtt_path());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag + ".ImageViewListener.gsImageFilePath", imageFilePath);
                        imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imageFilePath), "text/html", "UTF-8", "about:blank");

                        if(originalTextView != null) {
                            if(imageHelper.isOriginalFile(imageFilePath)) {
                                originalTextView.setVisibility(View.VISIBLE);
                            }
                            else {
                                originalTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        imageFilePath = "";
                        imageWebView.loadUrl("about:blank");

                        String fileNameInCache = ImageFileUtility.getFilePathInCache(atd_punch_detail.this, AppConfig.ImgActionType.img_Attend.name(), currentAttachment.getAtt_path());

                        if (originalTextView != null) {
                            originalTextView.setVisibility(View.GONE);
                        }

                        getImage(currentAttachment.getAtt_url(), fileNameInCache, imageWebView.getTag(R.id.tag_img_load_id).toString());
                        imageLoading = true;
                    }

                    edtRemark.setText(currentAttachment.getAtt_desc());
                }
            }
        });

        // Moves forward one image, the mirror of ivPre. The remark text is first saved into the
        // attachment being left, and the arrow turns INVISIBLE once the last index is reached.
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivPre.setVisibility(View.VISIBLE);

                currentAttachment.setAtt_desc(edtRemark.getText().toString());

                int iIndexNow = Integer.valueOf(imageWebView.getTag().toString());
                int iIndexNow2 = Integer.valueOf(imageWebView.getTag(R.id.tag_img_load_id).toString());

                if(iIndexNow < listData.size() - 1) {
                    iIndexNow = (iIndexNow + 1);
                    iIndexNow2 = (iIndexNow2 + 1);

                    if(iIndexNow >= listData.size() - 1) {
                        v.setVisibility(View.INVISIBLE);
                    }

                    currentAttachment = listData.get(iIndexNow);
                    imageWebView.setTag(iIndexNow);
                    imageWebView.setTag(R.id.tag_img_load_id, String.valueOf(iIndexNow2));
                    if(currentAttachment.getApp_is_download().equalsIgnoreCase("Y")) {
                        imageFilePath = ImageFileUtility.getFilePathInCache(atd_punch_detail.this, AppConfig.ImgActionType.img_Attend.name(), currentAttachment.getAtt_path());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag + ".ImageViewListener.gsImageFilePath", imageFilePath);
                        imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imageFilePath), "text/html", "UTF-8", "about:blank");

                        if(originalTextView != null) {
                            if(imageHelper.isOriginalFile(imageFilePath)) {
                                originalTextView.setVisibility(View.VISIBLE);
                            }
                            else {
                                originalTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        imageFilePath = "";
                        imageWebView.loadUrl("about:blank");

                        String fileNameInCache = ImageFileUtility.getFilePathInCache(atd_punch_detail.this, AppConfig.ImgActionType.img_Attend.name(), currentAttachment.getAtt_path());

                        if(originalTextView != null) {
                            originalTextView.setVisibility(View.GONE);
                        }

                        getImage(currentAttachment.getAtt_url(), fileNameInCache, imageWebView.getTag(R.id.tag_img_load_id).toString());
                        imageLoading = true;
                    }
                }
            }
        });

        ImageView ibDelete = (ImageView)contentView.findViewById(R.id.schedule_note_imageview_ivDelete);

        ibDelete.setVisibility(View.GONE);

        // A full-screen device-default dialog that neither back nor an outside touch can close, so
        // only the exit button dismisses it.
        imageDialog = new AlertDialog.Builder(imageContext, android.R.style.Theme_DeviceDefault)
                .create();
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        getWindowManager().getDefaultDisplay();

        // The window attributes are copied before show and applied again after it. The base helper
        // then adds the content view with insets using the same parameters.
        wmlp.copyFrom(imageDialog.getWindow().getAttributes());
        imageDialog.setCancelable(false);
        imageDialog.setCanceledOnTouchOutside(false);

        imageDialog.show();
        imageDialog.getWindow().setAttributes(wmlp);

        AppBaseActivity baseActivity = (AppBaseActivity)activityContext;

        baseActivity.addDialogContentViewWithInsets(imageDialog, contentView, wmlp);
    }

    /**
     * Messages from the image download: 10080 result, 10101 start with a rate, 10103 progress
     * rate, 10102 end. The bar messages change only the viewer's progress bar.
     */
    private Handler imageHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            switch(msg.what) {
                case 10080: {
                    /*執行緒回傳資料*/
                    boolean blnAsyncStatus = bd.getBoolean("AsyncStatus");
                    // strMsg ends up holding the error text; AsyncData is read again below as the
                    // load id to compare.
                    String strMsg = bd.getString("AsyncData");
                    boolean blnAsyncNoNetwork = bd.getBoolean("AsyncNoNetwork");
                    strMsg = bd.getString("AsyncErrMsg");

                    // The result is applied only when its load id is still the one shown; a
                    // download for an attachment the user has since left is passed over.
                    if(blnAsyncStatus && bd.getString("AsyncData").equals(String.valueOf(imageWebView.getTag(R.id.tag_img_load_id)))) {
                        // Marked downloaded so that returning to this image with the arrows shows
                        // the cached file without another download.
                        currentAttachment.setApp_is_download("Y");

                        imageFilePath = ImageFileUtility.getFilePathInCache(atd_punch_detail.this, AppConfig.ImgActionType.img_Attend.name(), currentAttachment.getAtt_path());
                        imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(imageFilePath), "text/html", "UTF-8", "about:blank");
                        if(originalTextView != null) {
                            if(imageHelper.isOriginalFile(imageFilePath)) {
                                originalTextView.setVisibility(View.VISIBLE);
                            }
                            else {
                                originalTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                    else if(!blnAsyncStatus) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "strMsg=" + strMsg);
                        if(strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }

                    // Any non-empty error text is toasted at the bottom, also when the image was
                    // shown or the result was passed over as stale.
                    if(!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg, Gravity.BOTTOM);
                    }
                    break;
                }
                case 10101: {
                    String strAsyncTask = "";
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
                    if(bd.containsKey("AsyncTask")) {
                        strAsyncTask = bd.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    int intRate = 0;
                    // The rate defaults to 0 when the task sends none.
                    if(bd.containsKey("AsyncDialogRate")) {
                        intRate = bd.getInt("AsyncDialogRate");
                    }
                    if(mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTask);
                    if(imageProgressBar != null) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                        imageProgressBar.setProgress(intRate);
                    }
                    break;
                }
                case 10103: {
                    int intRate = 0;
                    if(bd.containsKey("AsyncDialogRate")) {
                        intRate = bd.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if(imageProgressBar != null) {
                        imageProgressBar.setProgress(intRate);
                    }
                    break;
                }
                case 10102: {
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
                    if(bd.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bd.getString("AsyncTask"));
                    }
                    if(mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    int intRate = 0;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, tag, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);
                    if(imageProgressBar != null) {
                        // The bar is set full and then hidden when the task ends, whatever the
                        // outcome.
                        imageProgressBar.setProgress(100);
                        imageProgressBar.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Used by the main-page loading dialog: cancelling it closes loading and shows a "not
     * finished" toast.
     */
    DialogInterface.OnCancelListener loadingCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            closeLoading();
            showToast(getResources().getString(R.string.dataquery_main_msg_with_data_NotFinish), Gravity.CENTER);
        }
    };

    private Dialog imageDialog;

    private Context imageContext;
    private WebView imageWebView;
    private ProgressBar imageProgressBar;

    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask imageAsyncTask;
    private TextView originalTextView;

    /**
     * The attachment in view, shared by the arrow listeners and imageHandler; the handler marks
     * this object downloaded when a result matches.
     */
    private ItemTraceNoteAtt currentAttachment;
    private ImageFileUtility imageHelper;
    /********************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*回傳Activity狀態*/
        switch (resultCode) {
            case 0: {
                break;
            }
            case 108: {
                goBack(activityContext, launchIntent, sNowNodeCode, 108);
                break;
            }
            // 996 is passed back only when BUNDLE_IS_USER_CHANGE is true; otherwise this screen
            // stays open with the page as it was.
            case 996: {
                boolean blnIsUserChange = false;
                if(data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                    blnIsUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                }
                if(blnIsUserChange) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);

                    Intent intentBack = new Intent();
                    intentBack.putExtras(bundle);
                    goBack(activityContext, intentBack, sNowNodeCode, 996);
                }
                break;
            }
            case 999:
            case 995: {
                break;
            }
            default: {
                initData();
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atd_punch_detail);

        activityContext = this;

        appMain = (AppMain)getApplicationContext();
        dialogHelper = new AlertDialogHelper(this);
        loadingHelper = new AppBaseActivity.ProgressDialogHelper(this);
        asyncTask = new AppAsyncTask(this, asyncHandler);

        initHeadBar(headBarClickListener, R.string.include_attend_title_list, true, false);

        launchIntent = getIntent();

        extras = getIntent().getExtras();

        // Without extras the single-record page (PunchDetail2.aspx) is used.
        detailMulti = (extras != null && extras.getBoolean("BUNDLE_DetailMulti", false));
        if(extras != null && extras.containsKey("BUNDLE_Param")) {
            paramString = extras.getString("BUNDLE_Param");
            punchDetailParam = ParamAppPunchDetailAtd.convStringToItem(paramString);

            // If BUNDLE_Param does not parse, workSn and userName stay null and punchDetailParam
            // is null when the request body is built.
            if(punchDetailParam != null) {
                workSn = punchDetailParam.getWork_sn();
                if(isEmptyString(punchDetailParam.getUser_name())) {
                    if(extras.containsKey("BUNDLE_UserName")) {
                        userName = extras.getString("BUNDLE_UserName");
                    }
                }
                else {
                    userName = punchDetailParam.getUser_name();
                }
            }
        }
        else {
            punchDetailParam = null;
            workSn = "";
            userName = "";
        }

        if(savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        boolean isExist = isExistWebViewCore();
        if(isExist) {
            initItem();
            setView();
            setListener();

            initData();
        }
        else {
            String title = getResources().getString(R.string.dlg_ErrorTitle);		/*錯誤*/
            String msg = getResources().getString(R.string.dlg_msgWebview_Core_not_exist);

            dialogHelper.showMessageDialog(title, msg, true, AlertDialogHelper.MessageType.alert);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 7000 is handled here; any other result goes to the base class.
        if(requestCode != 7000) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        String deniedPermissions = "";
        boolean neverAskAgain = false;
        if(permissions != null && grantResults != null) {
            for(int inx = 0; inx < permissions.length; inx++) {
                String permission = permissions[inx];
                int result = grantResults[inx];
                // A WRITE_EXTERNAL_STORAGE result other than 0, PERMISSION_GRANTED, is added to
                // the denied list, names joined with strDOT. neverAskAgain becomes true when the
                // rationale check is false for any permission in the result, granted or not.
                if(permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") && result != 0) {
                    deniedPermissions = deniedPermissions + (deniedPermissions.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[inx];
                }
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    neverAskAgain = true;
                }
            }
        }

        /*空的結果表示請求被中斷，視為未授權*/
        if(permissions != null && permissions.length == 0) {
            deniedPermissions = "android.permission.WRITE_EXTERNAL_STORAGE";
            neverAskAgain = true;
        }

        // With nothing denied, the image now in the viewer is saved straight away. Otherwise a
        // permission dialog names the denied permission and whether it can still be asked for.
        if(deniedPermissions.equalsIgnoreCase("")) {
            saveImageToSDCard(this, imageFilePath);
            return;
        }

        dialogHelper.showPermissionDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), deniedPermissions, false, neverAskAgain);
    }

    /*判斷是否被系統強制結束APP*/
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Marks the saved state with BUNDLE_IsSysDestroy true, so a restore after the process was
        // killed can be told apart, and stores the detail info, the param string and detailMulti.
        // getCacheData reads the flag, the info and detailMulti.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, tag + ".onSaveInstanceState", "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        outState.putBoolean("BUNDLE_IsSysDestroy", true);

        outState.putString("BUNDLE_strInfoAttendPunchDetail", punchDetailInfo);
        outState.putString("BUNDLE_Param", paramString);
        outState.putBoolean("BUNDLE_DetailMulti", detailMulti);
    }
    /****************************************************************************************************************************************/

    View.OnClickListener headBarClickListener = new View.OnClickListener() {
        // Only the left area of the head bar reacts; it returns to the previous screen with the
        // launch intent and code 0.
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            if(v.getId() != R.id.include_head_bar_rlLeft) {
                return;
            }

            /*回上一頁*/
            goBack(activityContext, launchIntent, sNowNodeCode, 0);
        }
    };
}
