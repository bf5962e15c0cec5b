/*
 * Shows a server-hosted form for adding a company or personal customer record by POSTing signed
 * parameters into a WebView inside this activity. onCreate reads the customer type from the
 * intent, builds the head bar and refreshable WebView, then initData calls showWebView, which on
 * the UI thread assembles token, cust_type and culture, signs them with ParamSigner, sets up the
 * WebView clients and posts the form. Page-finish and error callbacks run chkTokenTimeOut; an
 * expired token starts a relogin whose result comes back through loginHandler, which reposts the
 * form when nowActionStatus is still showAddCustDataWeb. A servicejdc action link from the page
 * with status "0" ends the activity with code 200, while the back paths end it with result 501.
 */
package com.zallalio.servicejdc.app.custhist;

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
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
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

@SuppressLint({ "ResourceAsColor" })
public class AddCustDataWeb extends AppBaseActivity {
	private Context context;
	private AppMain appMain;
	private Bundle intentExtras;
	private Intent intent;
	private static final String logTag = AddCustDataWeb.class.getSimpleName();
	// Filled from the BUNDLE_P_CUST_TYPE extra; "P" selects the personal title and any other value
	// or null the company title, and the same value is posted as cust_type.
	private String custType;

	private AlertDialogHelper dialogHelper;
	private AppAsyncTask asyncTask;
	// Restored from saved state and reset to false each time initData runs
	// clearSystemReleaseCache.
	private boolean isSysDestroy = false;
	private WebView webView;
	private ProgressBar progressBar;
	// Address last posted; error callbacks compare the failing URL with it to decide whether to
	// blank the view, and it is emptied when there is no network.
	private String webUrl = "";
	private RefreshableWebView refreshWebView;
	// Form body rebuilt on every showWebView; stays empty if signing throws, and the empty body is
	// still posted.
	String postParams = "";
	// Highest progress drawn for the current load, so the bar only moves forward; onPageStarted
	// resets it to 10.
	private int progressValue = 5;
	// Set at the start of showWebView; loginHandler reposts the page only while it holds
	// showAddCustDataWeb.
	private NowActionStatus nowActionStatus = NowActionStatus.none;

	// Receives the relogin result as message 10002, reading AsyncStatus, AsyncErrMsg and AsyncData
	// from the bundle.
	public Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (msg.what == 10002) {
				boolean asyncStatus = data.getBoolean("AsyncStatus");
				data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				boolean asyncIsOtherLogin = false;
				// The request reached the server: status "0" stores the login parameters,
				// attach-file flag and login flag, while any other status takes its message from
				// the response and "-2" marks a login from another device.
				if (asyncStatus) {
					InfoLoginApp ifsLoginApp = InfoLoginApp.convStringToItem(strData);
					if (ifsLoginApp != null) {
						if (ifsLoginApp.getStatus().equalsIgnoreCase("0")) {
							setLogin_SuccParam(ifsLoginApp);
							setCanAttachFileFlag(ifsLoginApp.getCan_attach_file());
							setIsLoginSucc(true);
						} else {
							asyncIsOtherLogin = ifsLoginApp.getStatus().equalsIgnoreCase("-2");
							strMsg = ifsLoginApp.getMsg();
						}
					} else {
						// Unparsable reply: an empty error text is replaced by the default login
						// error so the user is sent to the login screen.
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strMsg);
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "blnIsOtherLogin=" + asyncIsOtherLogin);
					// A non-empty message means the relogin failed, so control passes to
					// startLogin and the relogin flag is left unchanged.
					if (!isEmptyString(strMsg)) {
						startLogin(AddCustDataWeb.this, strMsg, asyncIsOtherLogin, strData);
						return;
					}
					// Relogin succeeded: clear the flag and repost the form if the page load was
					// the action that hit the timeout.
					setIsRunReLogin(false);
					if (nowActionStatus.ordinal() == NowActionStatus.showAddCustDataWeb.ordinal()) {
						showWebView();
					}
				} else {
					// The request itself failed: close the loading views and toast the error
					// without reloading.
					setIsRunReLogin(false);
					setWebViewCloseLoading(progressBar, true);
					showToastActivityLocate(isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg);
				}
			}
		}
	};

	// Passes the view and error code (-999 when called after a normal page finish) to
	// isTokenTimeOut; on timeout it shows the waiting dialog on the UI thread and starts
	// reLoginBack, whose answer arrives at loginHandler. Callers skip their own error toast when
	// this returns true.
	private boolean chkTokenTimeOut(WebView view, int errCode, boolean isFromWebview) {
		boolean blnChkTimeOut = isTokenTimeOut(view, errCode, isFromWebview);
		if (blnChkTimeOut) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
				}
			});
			reLoginBack(context, loginHandler);
		}
		return blnChkTimeOut;
	}

	private void setListener() {
		refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh stops its indicator and reposts the whole form, like the
				// head-bar refresh button.
				refreshWebView.stopRefresh();
				showWebView();
			}
		});
	}

	// Needs custType already set by initItem, since the title depends on it.
	private void setView() {
		refreshWebView = (RefreshableWebView) findViewById(R.id.web_of_common_page_webview);
		progressBar = (ProgressBar) findViewById(R.id.web_of_common_page_pbWebviewProgress);
		int intTitle = R.string.cust_company_add;
		if (custType != null && custType.equals("P")) {
			intTitle = R.string.cust_personal_add;// 新增個人資料
		}
		initHeadBar(headBarClickListener, intTitle, true, false);
		ivHeadRight.setImageResource(R.drawable.refresh);
		// The drawable id is kept as the tag so initData can tell the right button is the refresh
		// icon.
		ivHeadRight.setTag(R.drawable.refresh);
		webView = refreshWebView.getWebView();
	}

	private void initData() {
		// With the refresh button showing, pull-to-refresh is disabled and the head-bar button is
		// the only manual reload.
		if (rlRight.getVisibility() == View.VISIBLE) {
			if ((Integer) ivHeadRight.getTag() == R.drawable.refresh) {
				refreshWebView.setEnabled(false);
			}
		}
		showWebView();
		clearSystemReleaseCache();
	}

	private void initItem() {
		// Checks the extra on the intent but reads it from intentExtras; both come from getIntent
		// in onCreate.
		if (intent != null && intent.hasExtra("BUNDLE_P_CUST_TYPE")) {
			custType = intentExtras.getString("BUNDLE_P_CUST_TYPE");
		}
	}

	// 背景記憶體回收時清除快取
	private void clearSystemReleaseCache() {
		isSysDestroy = false;
		// Drops cached data held under this activity's tag at its activity level.
		appMain.removeCacheDataByType(logTag, true, iActivityLevel);
	}

	// 重新啟動背景記憶體事件取得快取
	private void getCacheData(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getCacheData.savedInstanceState=" + savedInstanceState);
		// The key is written as true in onSaveInstanceState, so it is present only for a recreated
		// instance.
		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
		}
	}

	/***
	 * 顯示網頁
	 *
	 **/
	private void showWebView() {
		// WebView methods must be called on the UI thread, and showWebView is also reached from
		// loginHandler and the refresh listener.
		runOnUiThread(new Runnable() {
			public void run() {
				nowActionStatus = NowActionStatus.showAddCustDataWeb;
				progressBar.setVisibility(View.GONE);
				webUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context))
						+ "/APPAPI/cust/add_CustData.aspx";
				List<Pair> paramMap = new ArrayList<Pair>();
				postParams = "";

				try {
					// 處理傳給Web Api的參數
					paramMap.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
					paramMap.add(new Pair("cust_type", custType));

					String strLanguage = LanguageUtility.getApiLanguageParam(AppUtility.lang_setting);
					String sSetting_Culture = strLanguage;
					paramMap.add(new Pair("culture", sSetting_Culture));

					ParamSigner ps = new ParamSigner();
					ps.addParams(paramMap);
					// The signing key is looked up from the app key, the same key used to build
					// the server URL.
					String sig = ParamSigner.sign(ps, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
					paramMap.add(new Pair("sig", sig));
					postParams = getUrlParamString(paramMap);
				} catch (NoSuchAlgorithmException e) {
					showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
				}
				WebSettings settings = webView.getSettings();
				settings.setSupportZoom(false);
				settings.setBuiltInZoomControls(false);
				settings.setJavaScriptEnabled(true);
				settings.setDefaultTextEncodingName("utf-8");
				settings.setUseWideViewPort(true);
				// No cache mode plus clearCache makes every post fetch a fresh form.
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				settings.setLoadWithOverviewMode(true);
				// The user agent is replaced by the token string, so the page receives the token
				// in a header as well as in the form body.
				settings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

				webView.clearCache(true);
				webView.requestFocus();
				webView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// Below 100 the loading dialog is kept and the bar only rises: after
						// onPageStarted sets 10, a report of 8 is ignored and 40 is drawn. At 100
						// loading closes.
						if (newProgress < 100) {
							if (!isShowLoading()) {
								showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
							}
							if (progressValue < newProgress) {
								progressValue = newProgress;
								progressBar.setProgress(newProgress);
							}
						} else {
							setWebViewCloseLoading(progressBar, true);
						}
					}
				});

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) { // 網頁載入完成時
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onPageFinished");
						super.onPageFinished(view, url);
						setWebViewCloseLoading(progressBar, true);
						// 檢查Token是否逾時
						chkTokenTimeOut(view, -999, true);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getTitle=" + view.getTitle());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getUrl=" + view.getUrl());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getOriginalUrl=" + view.getOriginalUrl());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "view.getTitle=" + view.getOriginalUrl());
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "url1=" + url);
						progressValue = 10;
						progressBar.setProgress(progressValue);
						progressBar.setVisibility(View.VISIBLE);
						showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onFormResubmission(WebView view, Message dontResend, Message resend) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onFormResubmission");
						// Always resends a repeated POST without asking the user.
						resend.sendToTarget();
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedSslError");
						// Certificate errors close loading, show a toast and cancel, so the page
						// does not load.
						setWebViewCloseLoading(progressBar, true);
						error.getCertificate();
						showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
						handler.cancel();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading");
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading.url=" + url);
						// Action links carry the result, with JSON status at index 2; status "0"
						// toasts the message and returns with code 200, anything else shows the
						// parameter error. Returning true keeps the WebView from opening the link.
						if (isServicejdcAction(url)) {
							String[] sItemDataArray = converServicejdcAction(url, AppUtility.HtmlApiAction.ProcStatus);
							if (sItemDataArray != null) {
								String sJsonData = sItemDataArray[2];
								ItemAppStatus item = ItemAppStatus.convStringToItem(sJsonData);
								if (item != null && item.getStatus().equalsIgnoreCase("0")) {
									showToast(item.getMsg(), Gravity.BOTTOM, true);
									goBack(context, intent, sNowNodeCode, 200);
									return true;
								}
							}
							showToast(context.getResources().getString(R.string.err_msg_param_error));
							return true;
						}

						// Other links go to openOtherHostOutside, whose return decides whether the
						// WebView loads them.
						return openOtherHostOutside(url);
					}

					@Override
					@TargetApi(Build.VERSION_CODES.M)
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						// API 23(Android 6.0)要處理的地方
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-API23");
						setWebViewCloseLoading(progressBar, true);
						String sUrl = request.getUrl().toString();
						// Only an error on the posted page blanks the view; sub-resource errors
						// just toast. Code 404 with reason "Not Found" becomes "404", strDOT, "Not
						// Found", and an empty description leaves only "404".
						boolean blnErrIsCurrentUrl = sUrl.equalsIgnoreCase(webUrl);
						int intErrCode = error.getErrorCode();
						String sErrDesc = (error.getDescription() != null ? error.getDescription().toString() : "");
						String sStrErr = String.valueOf(intErrCode) + (!sErrDesc.equalsIgnoreCase("") ? AppConfig.strDOT : "") + sErrDesc;
						// 檢查Token是否逾時
						if (!chkTokenTimeOut(view, intErrCode, true)) {
							if (blnErrIsCurrentUrl) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sStrErr));
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "shouldOverrideUrlLoading2");
						return super.shouldOverrideUrlLoading(view, request);
					}

					@Override
					public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
						// API 21(Android 5.0)以上要處理的地方
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedHttpError");
						super.onReceivedHttpError(view, request, errorResponse);
						setWebViewCloseLoading(progressBar, true);
						String sUrl = request.getUrl().toString();
						boolean blnErrIsCurrentUrl = sUrl.equalsIgnoreCase(webUrl);
						int intErrCode = errorResponse.getStatusCode();
						String sErrDesc = (errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "");
						String sStrErr = String.valueOf(intErrCode) + (!sErrDesc.equalsIgnoreCase("") ? AppConfig.strDOT : "") + sErrDesc;
						// 檢查Token是否逾時
						if (!chkTokenTimeOut(view, intErrCode, true)) {
							if (blnErrIsCurrentUrl) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sStrErr));
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onReceivedError-API01");
						setWebViewCloseLoading(progressBar, true);
						// Variant for older API levels, where the failing URL arrives as a string.
						boolean blnErrIsCurrentUrl = failingUrl.equalsIgnoreCase(webUrl);
						String str = "";
						if (description != null) {
							str = description;
						}
						String sStrErr = String.valueOf(errorCode) + (!str.equalsIgnoreCase("") ? AppConfig.strDOT : "") + str;
						// 檢查Token是否逾時
						if (!chkTokenTimeOut(view, errorCode, true)) {
							if (blnErrIsCurrentUrl) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sStrErr));
						}
					}
				});

				// Clears the previous page before the new post so stale content is not shown while
				// loading.
				webView.loadUrl("about:blank");

				if (McpUtility.chk3G_WifiIsConnect(context)) {
					// 參數內含token與簽章，只記錄長度
					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sParams.length=" + postParams.length());
					showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
					// The body is encoded with the platform default charset by getBytes.
					webView.postUrl(webUrl, postParams.getBytes());
				} else {
					// Without a network the form is not posted and the blank page stays, with
					// webUrl emptied.
					webUrl = "";
					showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
				}

			}

		});
	}

	/***
	 * 顯示Toast在Activity的位置
	 *
	 * @param message
	 *            要顯示的文字
	 */
	private void showToastActivityLocate(String message) {
		showToast(message, Gravity.BOTTOM, true);
	}

	// Left head-bar area leaves the activity; right area reposts the form.
	private View.OnClickListener headBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include_head_bar_rlLeft:
				goBack();
				break;
			case R.id.include_head_bar_rlRight:
				showWebView();
				break;

			}
		}
	};

	// Cancel path: result 501 with the launching intent, unlike the success path that returns 200.
	public void goBack() {
		setResult(501, intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A login screen reporting success reloads the form through initData.
		if (resultCode == AppConfig.ACT_LOGIN_SUCC) {
			initData();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected boolean handleBackPressed() {
		// Back press is consumed and ends the activity the same way as the head-bar left button.
		goBack();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: fields and saved state first, then the WebView core check, which stops
		// setup entirely; initItem must precede setView, setView precede setListener, and initData
		// comes last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_of_common_page);

		context = this;
		intent = getIntent();
		intentExtras = getIntent().getExtras();
		appMain = (AppMain) getApplicationContext();
		dialogHelper = new AlertDialogHelper(context);
		asyncTask = new AppAsyncTask(context, loginHandler);
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}

		if (!isExistWebViewCore()) {
			dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
					getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
			return;
		}
		initItem();
		setView();
		setListener();
		initData();
	}

	@Override
	public void showOther(String title, String msg) {
		// The OK button only dismisses, and touches outside the dialog do not cancel it.
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show().setCanceledOnTouchOutside(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// webView is null when onCreate returned early for a missing WebView core; otherwise it is
		// detached from its parent before being destroyed.
		if (webView != null) {
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}
		cancelToast();
		asyncTask.setRelease();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Marks the saved state so a recreated instance can tell it was restored.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
	}

	// Tracks which load is in progress; loginHandler compares it by ordinal.
	public enum NowActionStatus {
		showAddCustDataWeb,
		none
	}
}
