/*
 * Shows the signed-in user's mileage list as a web page. loadWebView builds the server URL, signs
 * a token and culture with ParamSigner, and posts them into the WebView, whose clients track
 * progress and handle errors. An expired token found after a page load or error starts a re-login,
 * whose result comes back through handler and reloads the page. Action links that the page emits
 * are caught and open MilDetail. Returning from MilDetail, pulling to refresh or tapping the right
 * head-bar button all reload the list, and url holds the main page address so main-page errors can
 * be told apart from sub-resource errors.
 */
package com.zallalio.servicejdc.app.mil;

import android.annotation.TargetApi;
import android.content.Context;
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
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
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

/**
 * The mileage node's screen: the signed-in user's mileage list page. A record the page opens
 * (ShowMilDetail) or a batch of records (MilRequestItem) is shown in MilDetail, as MilForm does.
 */
public class MilList extends AppBaseActivity {
	public static final String TAG = "MilList";

	/**
	 * Each constant pairs a code, a title resource and the path appended to the server base URL.
	 * The none constant has an empty path and stands for no page loaded.
	 */
	public enum NowActionStatus {
		MilList("MilList", R.string.mil_fun_title, "/APPAPI/MIL/MilList.aspx"),
		none("none", R.string.mil_fun_title, "");

		private String code;
		private int titleRes;
		private String urlAppend;

		private NowActionStatus(String code, int titleRes, String urlAppend) {
			this.code = code;
			this.titleRes = titleRes;
			this.urlAppend = urlAppend;
		}

		/**
		 * Read by loadWebView to build the full page address.
		 */
		public String getUrlAppend() {
			return urlAppend;
		}
	}

	private Context context;
	private Intent intent;
	private AppMain appMain;
	private AppAsyncTask asyncTask;
	private AlertDialogHelper alertDialogHelper;

	private RefreshableWebView refreshableWebView;
	private WebView webView;
	private ProgressBar progressBar;

	/**
	 * Restored from the saved state on re-creation, and set back to false by
	 * clearSystemReleaseCache once the first load has been queued.
	 */
	private boolean sysDestroyed = false;
	/**
	 * Address of the main page of the current load. Errors on other URLs leave the page in place,
	 * and the field is emptied when there is no network.
	 */
	private String url = "";
	/**
	 * Form body posted to url; it is rebuilt on each load.
	 */
	String urlParams = "";
	/**
	 * Highest progress shown for the current load, so the bar only moves forward. Example:
	 * callbacks of 30, 20 and 60 show 30, keep 30, then show 60, and 100 closes the loading views.
	 */
	private int loadProgress = 5;
	/**
	 * Set to MilList on every load; the re-login handler reloads only while it is MilList.
	 */
	private NowActionStatus actionStatus = NowActionStatus.none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_of_common_page);
		this.context = this;

		intent = getIntent();
		this.appMain = (AppMain) getApplicationContext();
		// handler is an instance field initialised during construction, so it already exists when
		// the task takes it.
		this.asyncTask = new AppAsyncTask(this, handler);
		this.alertDialogHelper = new AlertDialogHelper(this);

		initHeadBar(headBarClickListener, R.string.mil_fun_title, true, true);

		// Only the destroyed-by-system flag is restored, and onSaveInstanceState always writes it
		// as true.
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}

		// Without a WebView implementation only the error dialog is shown.
		if (!isExistWebViewCore()) {
			this.alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
			return;
		}
		// setView must run first, because setListener and loadWebView use the views it finds.
		setView();
		setListener();
		initData();
	}

	private void getCacheData(Bundle b) {
		if (b.containsKey("BUNDLE_IsSysDestroy")) {
			this.sysDestroyed = b.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + this.sysDestroyed);
		}
	}

	private void setView() {
		refreshableWebView = findViewById(R.id.web_of_common_page_webview);
		progressBar = findViewById(R.id.web_of_common_page_pbWebviewProgress);
		this.ivHeadRight.setImageResource(R.drawable.refresh);
		// The WebView comes from inside the refreshable wrapper, and all loading goes through this
		// inner view.
		this.webView = refreshableWebView.getWebView();
	}

	private void setListener() {
		refreshableWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull indicator closes at once; the page's own loading views then track the
				// reload.
				refreshableWebView.completeRefresh();
				loadWebView();
			}
		});
	}

	private void initData() {
		loadWebView();
		// This runs after loadWebView, which on the UI thread has already started the load. It
		// clears the cache under TAG for this activity level and resets the sysDestroyed flag.
		clearSystemReleaseCache();
	}

	private void clearSystemReleaseCache() {
		sysDestroyed = false;
		this.appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}

	private void showToastActivityLocate(String show) {
		showToast(show, Gravity.BOTTOM, true);
	}

	/**
	 * Returns whether isTokenTimeOut found the login expired. When it did, this shows the loading
	 * view and starts reLoginBack, whose result reaches handler as message 10002; callers then
	 * skip their own error toast.
	 */
	private boolean chkTokenTimeOut(final WebView view, int iErrorCode, boolean blnShowDialog) {
		boolean isTimeOut = isTokenTimeOut(view, iErrorCode, blnShowDialog);
		if (isTimeOut) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
				}
			});
			reLoginBack(context, handler);
		}
		return isTimeOut;
	}

	/**
	 * Opens a record (or a batch of records) of the list in MilDetail; data[2] is the page's
	 * parameter for it.
	 */
	private void startMilDetail(String[] data, MilDetail.NowActionStatus detailAction) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The action array must hold at least three elements, because index 2 is read without a
		// check.
		bundle.putString("BUNDLE_Param", data[2]);
		// The user name comes from the saved login user info, which is converted again each time a
		// detail opens.
		ItemUserInfo userInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
		bundle.putString("BUNDLE_UserName", userInfo.getName());       //登入者名稱
		bundle.putString("BUNDLE_WEBVIEW_LOAD_REQUEST", detailAction.getCode());
		bundle.putString("BUNDLE_s_src", "");
		if (detailAction == MilDetail.NowActionStatus.MilBatchDetail) {
			bundle.putBoolean("BUNDLE_IS_TOP_BAR_HIDDEN", true);
		} else {
			// The user's own list: the detail may offer the adjust forms.
			bundle.putBoolean("BUNDLE_IS_ENABLE_ADJUST_BUTTON", true);
		}
		// The detail runs one level below this screen.
		bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		intent.putExtras(bundle);
		intent.setClass(context, MilDetail.class);
		// onActivityResult below switches on the result code only, so this request code is never
		// checked.
		startActivityForResult(intent, 9700);
	}

	/**
	 * All the work runs on the UI thread, so the handler and the refresh listener can call this
	 * from any thread. Each call replaces both clients and restarts the load.
	 */
	private void loadWebView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				actionStatus = NowActionStatus.MilList;
				progressBar.setVisibility(View.GONE);
				// The MilList path is appended to the base address that AppConfig builds from the
				// app key and the server host.
				url = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context)) + actionStatus.getUrlAppend();

				// The signer sees only token and culture. sig is appended after signing, so it is
				// not part of the signed set.
				List params = new ArrayList();
				urlParams = "";
				try {
					params.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
					params.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
					ParamSigner signer = new ParamSigner();
					signer.setParams(params);
					params.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)))));
				} catch (NoSuchAlgorithmException e1) {
					showToastActivityLocate(getResources().getString(R.string.webview_error_msg, e1.getMessage()));
				}
				urlParams = getUrlParamString(params);

				WebSettings websettings = webView.getSettings();
				websettings.setSupportZoom(false);
				websettings.setBuiltInZoomControls(false);
				websettings.setJavaScriptEnabled(true);
				websettings.setDefaultTextEncodingName("utf-8");
				websettings.setUseWideViewPort(true);
				// No-cache mode together with clearCache makes every load fetch the page fresh.
				websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				websettings.setLoadWithOverviewMode(true);
				// The token is also sent as the user-agent string.
				websettings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
				webView.clearCache(true);
				webView.requestFocus();
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int progress) {
						if (progress < 100) {
							if (loadProgress < progress) {
								loadProgress = progress;
								progressBar.setProgress(loadProgress);
							}
						} else {
							// At 100 the bar and the loading view close; setWebViewCloseLoading is
							// also called when the page finishes and on every error.
							setWebViewCloseLoading(progressBar, true);
						}
					}
				});
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onFormResubmission(WebView view, Message dontResend, Message resend) {
						// A reload of the posted page always resends the form, instead of the
						// default of not resending it.
						resend.sendToTarget();
					}

					@Override
					public void onPageStarted(WebView view, String url1, Bitmap favicon) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageStarted.url=" + url1);
						// Each page start resets the bar to 10, so the forward-only progress check
						// compares against the new load.
						loadProgress = 10;
						progressBar.setProgress(loadProgress);
						progressBar.setVisibility(View.VISIBLE);
						showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
						super.onPageStarted(view, url1, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url1) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");
						super.onPageFinished(view, url1);
						setWebViewCloseLoading(progressBar, true);
						// Every finished page, the blank one included, is checked for an expired
						// token with the fixed code -999 and the dialog enabled.
						chkTokenTimeOut(view, -999, true);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
						setWebViewCloseLoading(progressBar, true);
						// Only a failure of the main address blanks the view; failures of other
						// resources just show the toast.
						boolean isMainPage = failingUrl.equalsIgnoreCase(url);
						// Example: code -2 with description "x" gives "-2", AppConfig.strDOT and
						// "x" joined together. A null or empty description gives just "-2".
						String errorMsg = String.valueOf(errorCode) + ((description == null) ? "" : ((!description.equalsIgnoreCase("")) ? AppConfig.strDOT : "") + description);
						if (!chkTokenTimeOut(view, errorCode, true)) {
							if (isMainPage) view.loadUrl("about:blank");
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errorMsg));
						}
					}

					@TargetApi(23)
					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
						setWebViewCloseLoading(progressBar, true);
						boolean isMainPage = request.getUrl().toString().equalsIgnoreCase(url);
						int errorCode = error.getErrorCode();
						String errorDescription = error.getDescription() != null ? error.getDescription().toString() : "";
						String errorMsg = errorCode + (errorDescription.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + errorDescription;
						if (!chkTokenTimeOut(view, errorCode, true)) {
							if (isMainPage) view.loadUrl("about:blank");
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errorMsg));
						}
					}

					@Override
					public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
						super.onReceivedHttpError(view, request, errorResponse);
						setWebViewCloseLoading(progressBar, true);
						boolean isMainPage = request.getUrl().toString().equalsIgnoreCase(url);
						// Example: status 404 with reason "Not Found" builds "404", strDOT and
						// "Not Found"; an empty reason leaves just "404".
						int errorCode = errorResponse.getStatusCode();
						String errorDescription = (errorResponse.getReasonPhrase() != null) ? errorResponse.getReasonPhrase() : "";
						String errorMsg = errorCode + (errorDescription.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + errorDescription;
						if (!chkTokenTimeOut(view, errorCode, true)) {
							if (isMainPage) view.loadUrl("about:blank");
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, errorMsg));
						}
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
						setWebViewCloseLoading(progressBar, true);
						showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
						// After the toast, cancelling stops the load for any certificate error.
						handler.cancel();
					}

					@SuppressWarnings("deprecation")
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);
						// Every servicejdc action URL is consumed here: ShowMilDetail and
						// MilRequestItem open MilDetail, any other one shows a parameter error.
						if (isServicejdcAction(url)) {
							// ShowMilDetail is tried first; converServicejdcAction returns null
							// when the URL is not that action.
							String[] data = converServicejdcAction(url, AppUtility.HtmlApiAction.ShowMilDetail);
							if (data != null) {
								startMilDetail(data, MilDetail.NowActionStatus.MilDetail);
								return true;
							}
							data = converServicejdcAction(url, AppUtility.HtmlApiAction.MilRequestItem);
							if (data != null) {
								startMilDetail(data, MilDetail.NowActionStatus.MilBatchDetail);
								return true;
							}
							showToast(context.getResources().getString(R.string.err_msg_param_error));
							return true;
						}
						// URLs that are not actions go to openOtherHostOutside, whose result
						// decides whether the WebView loads them itself.
						return openOtherHostOutside(url);
					}
				});
				// Blanking first clears the previous page before the new post.
				webView.loadUrl("about:blank");

				if (McpUtility.chk3G_WifiIsConnect(context)) {
					showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
					// The page is fetched by POST, with the encoded parameters as the body.
					webView.postUrl(url, urlParams.getBytes());
				} else {
					// Clearing url means no later failure counts as a main-page failure.
					url = "";
					showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
				}
			}
		});
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Re-login result. Status "0" stores the login and reloads the list. "-2" or any other
			// status takes the server message and goes to the login screen, with the other-login
			// flag set only for "-2".
			if (msg.what == 10002) { // re-login result
				boolean blnStatus = bundle.getBoolean("AsyncStatus");
				String strMsg = bundle.getString("AsyncErrMsg");
				String strData = bundle.getString("AsyncData");
				boolean blnIsOtherLogin = false;
				if (blnStatus) {
					InfoLoginApp itemLoginApp = InfoLoginApp.convStringToItem(strData);
					if (itemLoginApp != null) {
						if (isStringEqualsIgnoreCase(itemLoginApp.getStatus(), "0")) {
							setLogin_SuccParam(itemLoginApp);
							setCanAttachFileFlag(itemLoginApp.getCan_attach_file());
							setIsLoginSucc(true);
						} else if (isStringEqualsIgnoreCase(itemLoginApp.getStatus(), "-2")) {
							blnIsOtherLogin = true;
							strMsg = itemLoginApp.getMsg();
						} else {
							strMsg = itemLoginApp.getMsg();
						}
					} else {
						// Unparsable data falls back to the default login error.
						strMsg = isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg;
					}
					// The choice rests only on strMsg, so a non-zero status with an empty server
					// message also takes the reload path.
					if (!isEmptyString(strMsg)) {
						startLogin(context, strMsg, blnIsOtherLogin, strData);
					} else {
						// The re-login flag is cleared only on this path; startLogin handles the
						// other paths.
						setIsRunReLogin(false);
						if (actionStatus == NowActionStatus.MilList) {
							loadWebView();
						}
					}
				} else {
					strMsg = isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg;
					startLogin(context, strMsg, blnIsOtherLogin, strData);
				}
			}
		}
	};

	private View.OnClickListener headBarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.include_head_bar_rlLeft:      //返回
					goBack();
					break;
				case R.id.include_head_bar_rlRight:     //重新整理
					loadWebView();
					break;
			}
		}
	};

	@Override
	protected boolean handleBackPressed() {
		// Returning true reports the back press as handled after goBack has finished the screen.
		goBack();
		return true;
	}

	public void goBack() {
		hideSoftInputWindow();
		// Result 501 goes back with the intent this screen was started with.
		setResult(501, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
		// Switches on the result code only. Unlisted codes do nothing apart from the super call
		// below.
		switch (resultCode) {
			case 996: {	// userchange result
				boolean isUserChange = false;
				if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
					isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
				}
				if (isUserChange) {
					Intent tmpIntent = new Intent();
					Bundle bRet = new Bundle();
					bRet.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
					tmpIntent.putExtras(bRet);
					// A user change closes this screen as well, passing the flag up with code 996
					// for the node sNowNodeCode.
					goBack(context, tmpIntent, sNowNodeCode, 996);
				} else {
					loadWebView();
				}
				break;
			}
			case 200:	// a form was sent from the detail
			case 550:	// back from the detail
				loadWebView();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
	}

	@Override
	public void onDestroy() {
		cancelToast();
		// webView stays null when no WebView core exists, because setView never ran.
		if (webView != null) {
			// The view is detached from its parent before it is destroyed.
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}
		// asyncTask is created before the WebView check, so it exists to be released in both
		// cases.
		asyncTask.setRelease();
		super.onDestroy();
	}
}
