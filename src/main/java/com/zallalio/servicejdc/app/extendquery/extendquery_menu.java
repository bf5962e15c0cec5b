/*
 * Shows a server-built extension list in a WebView and opens a query screen when a page asks for
 * one. loadExtendMenu builds a signed POST body carrying the login token and language, configures
 * the WebView and its clients, and posts to the list endpoint. Page links using the app's action
 * scheme are caught in shouldOverrideUrlLoading and start extendquery_query with the JSON they
 * carry. When a load reports an expired token, chkTokenTimeOut starts a re-login whose outcome
 * reaches asyncHandler, which either reloads the list or opens the login screen.
 */
package com.zallalio.servicejdc.app.extendquery;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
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

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

@SuppressLint("ResourceAsColor")
public class extendquery_menu extends AppBaseActivity {
	/**
	 * Used as the trace tag and as the cache key passed to removeCacheDataByType.
	 */
	private static final String TAG = extendquery_menu.class.getSimpleName();
	private Context context;
	private Intent startIntent;
	private AppMain appMain = null;
	private RefreshableWebView refreshableWebView;
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Restored from saved state in getCacheData and reset to false by clearSystemReleaseCache.
	 */
	private boolean sysDestroyed = false;

	private AlertDialogHelper dialogHelper;

	/**
	 * Rebuilt on every load; the error callbacks compare failing URLs against it to decide whether
	 * to blank the page.
	 */
	private String extendUrl = "";
	/**
	 * Request body for postUrl; reset on every load, so it stays empty if signing throws.
	 */
	String postParams = "";

	/**
	 * Highest progress shown for the current load, so the bar only moves forward until
	 * onPageStarted resets it to 10.
	 */
	private int lastProgress = 5;

	/**
	 * Third element of a parsed action URL, handed to extendquery_query.
	 */
	private String customListJson;

	/**
	 * Receives the re-login result because chkTokenTimeOut passes this handler to reLoginBack;
	 * only message 10002 is acted on.
	 */
	public Handler asyncHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Bundle bundle = message.getData();
			InfoLoginApp infoLoginApp = null;
			if (message.what == 10002) {
				boolean blnStatus = bundle.getBoolean("AsyncStatus");
				boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
				String strMsg = bundle.getString("AsyncErrMsg");
				String asyncData = bundle.getString("AsyncData");
				boolean blnIsOtherLogin = false;
				// A login status of "0" is success; any other status takes the server message, and
				// "-2" also marks a login from another device.
				if (blnStatus) {
					infoLoginApp = InfoLoginApp.convStringToItem(asyncData);
					if(infoLoginApp != null) {
						if (!infoLoginApp.getStatus().equalsIgnoreCase("0")) {
							blnIsOtherLogin = infoLoginApp.getStatus()
									.equalsIgnoreCase("-2");
							strMsg = infoLoginApp.getMsg();
						} else {
							setLogin_SuccParam(infoLoginApp);
							setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
							setIsLoginSucc(true);
						}
					} else {
						TraceUtility.traceData(TraceType.verbose, TAG, "strMsg="+ strMsg);
						// When the response cannot be parsed and no error text came with it, a
						// default message is used so the login screen still opens.
						if(strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);							
						}
					}
					TraceUtility.traceData(TraceType.verbose, TAG, "blnIsOtherLogin="+ blnIsOtherLogin);
					// A non-empty strMsg always opens the login screen; only an empty one clears
					// the re-login flag and reloads the list.
					if(!isEmptyString(strMsg)) {
						startLogin(extendquery_menu.this, strMsg, blnIsOtherLogin, asyncData);
					} else {
						setIsRunReLogin(false);
						loadExtendMenu();
					}
				} else {
					// The request itself failed, so loading is closed and the login screen opens
					// with the given or default message.
					setWebViewCloseLoading(progressBar, true);
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_LOGIN_default);
					}
					startLogin(extendquery_menu.this, strMsg, blnIsOtherLogin, asyncData);
				}
			}
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only the head bar's left button is handled; it leaves the screen.
			switch (id) {
			case R.id.include_head_bar_rlLeft:
				goBack();
				break;
			}
		}
	};

	/**
	 * All WebView setup and loading is posted with runOnUiThread, because WebView calls must run
	 * on the UI thread and this method is also called from the handler and the refresh listener.
	 */
	private void loadExtendMenu() {
		TraceUtility.traceData(TraceType.verbose, TAG, "showExtendMenu");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				// The list endpoint is the host configured for this app key plus a fixed path.
				extendUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context));
				extendUrl = extendUrl + "/APPAPI/Extend/ExtendList.aspx";

				List<Pair> postData = new ArrayList<Pair>();
				postParams = "";
				try {

					// The token and culture pairs are added first; sig is appended only after the
					// signer has been given the list.
					postData.add(new Pair("token", appMain.getParam(ParamKey.setting_login_token_savep, true)));
					postData.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

					// signs the collected parameters with the app's signature key
					ParamSigner signer = new ParamSigner();
					signer.setParams(postData);

					postData.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					// Turns the pairs, sig included, into the byte body that postUrl sends below.
					postParams = getUrlParamString(postData);

				} catch (NoSuchAlgorithmException e) {
					showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
				}

				WebSettings setting = webView.getSettings();
				setting.setSupportZoom(false);
				setting.setBuiltInZoomControls(false);
				setting.setJavaScriptEnabled(true);
				setting.setDefaultTextEncodingName("utf-8");
				setting.setUseWideViewPort(true);
				// No cache plus clearCache(true) forces the list to be fetched fresh on every
				// load.
				setting.setCacheMode(setting.LOAD_NO_CACHE);
				setting.setLoadWithOverviewMode(true);

				// The token travels in the user agent; shouldOverrideUrlLoading later swaps it out
				// for foreign hosts.
				setting.setUserAgentString("token="
						+ appMain.getParam(ParamKey.setting_login_token_savep, true));
				TraceUtility.traceData(TraceType.verbose, TAG, "token=***");
				webView.clearCache(true);
				webView.requestFocus();

				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int i) {
						// Below 100 the loading dialog is shown once and the bar only rises: 30
						// then 20 leaves it at 30. Reaching 100 closes loading.
						if (i < 100) {
							if (!isShowLoading()) {
								showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
							}
							if (lastProgress < i) {
								lastProgress = i;
								progressBar.setProgress(i);
							}
						} else {
							setWebViewCloseLoading(progressBar, true);
						}
					}
				});

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView webView, String url) {
						TraceUtility.traceData(TraceType.verbose, TAG, "shouldOverrideUrlLoading");
						TraceUtility.traceData(TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);
						// Action URLs never navigate. A parse that returns null gives an error
						// toast; otherwise the third element is passed with the next level index
						// under request code 9000, and onActivityResult handles result 996.
						if (isServicejdcAction(url)) {
							String[] arrAction = converServicejdcAction(url, AppUtility.HtmlApiAction.ExtendType);
							if (arrAction == null) {
								showToast(context.getResources().getString(R.string.err_msg_param_error));
							} else {
								customListJson = arrAction[2];
								TraceUtility.traceData(TraceType.verbose, TAG, "parser_custom_list_json=" + customListJson);

								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("BUNDLE_PARSER_CUSTOM_LIST_JSON", customListJson);
								bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
								intent.putExtras(bundle);
								intent.setClass(context, extendquery_query.class);
								startActivityForResult(intent, 9000);
							}
							return true;
						}

						// Only the app's own server gets the token in the user agent. Other hosts
						// load with the default user agent.
						String host = Uri.parse(url).getHost();
						if (host != null) {
							boolean ownHost = isServerHost(host);
							String agent = webView.getSettings().getUserAgentString();
							boolean hasToken = agent != null && agent.startsWith("token=");
							if (ownHost != hasToken) {
								webView.getSettings().setUserAgentString(ownHost ? "token="
										+ appMain.getParam(ParamKey.setting_login_token_savep, true) : null);
								webView.loadUrl(url);
								return true;
							}
						}

						return false;
					}

					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						TraceUtility.traceData(TraceType.verbose, TAG, "url1=" + url);
						progressBar.setVisibility(View.VISIBLE);
						// Each new page restarts the bar at 10 and reopens the loading dialog.
						lastProgress = 10;
						progressBar.setProgress(lastProgress);
						showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						TraceUtility.traceData(TraceType.verbose, TAG, "onReceivedSslError");
						setWebViewCloseLoading(progressBar, true);

						error.getCertificate();

						showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
						handler.cancel();
					}

					@Override
					public void onFormResubmission(WebView view, Message dontResend, Message resend) {
						TraceUtility.traceData(TraceType.verbose, TAG, "onFormResubmission");
						// Form reposts are always resent without asking the user.
						resend.sendToTarget();
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						TraceUtility.traceData(TraceType.verbose, TAG, "onPageFinished");
						super.onPageFinished(view, url);
						// Every finished page is checked for token expiry, passing -999 as the
						// error code.
						chkTokenTimeOut(view, -999, true);
						setWebViewCloseLoading(progressBar, true);
					}

					// WebViewClient's default implementation forwards to the String variant above,
					// so action and host handling still apply.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						TraceUtility.traceData(TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
						return super.shouldOverrideUrlLoading(view, request);
					}

					@Override
					public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
						TraceUtility.traceData(TraceType.verbose, TAG, "onReceivedHttpError");

						super.onReceivedHttpError(view, request, errorResponse);
						setWebViewCloseLoading(progressBar, true);
						String strErrorUrl = request.getUrl().toString();
						boolean blnEq2ExtendUrl = strErrorUrl.equalsIgnoreCase(extendUrl);
						int errorCode = errorResponse.getStatusCode();
						String strDesc = errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "";
						strDesc = String.valueOf(errorCode) + (strDesc.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + strDesc;
						if (!chkTokenTimeOut(view, errorCode, true)) {
							if (blnEq2ExtendUrl) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strDesc));
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						TraceUtility.traceData(TraceType.verbose, TAG, "onReceivedError-API01");

						setWebViewCloseLoading(progressBar, true);

						boolean blnEq2ExtendUrl = failingUrl.equalsIgnoreCase(extendUrl);
						description = description != null ? description : "";
						String strDesc = String.valueOf(errorCode) + (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;

						if (!chkTokenTimeOut(view, errorCode, true)) {
							if (blnEq2ExtendUrl) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strDesc));
						}
					}

					@Override
					@TargetApi(23)
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerror) {
						TraceUtility.traceData(TraceType.verbose, TAG, "onReceivedError-API23");
						setWebViewCloseLoading(progressBar, true);
						String strErrorUrl = request.getUrl().toString();
						boolean blnEq2ExtendUrl = strErrorUrl.equalsIgnoreCase(extendUrl);
						int errorCode = rerror.getErrorCode();
						String strDesc = rerror.getDescription() != null ? rerror.getDescription().toString() : "";
						strDesc = String.valueOf(errorCode) + (strDesc.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + strDesc;
						if (!chkTokenTimeOut(view, errorCode, true)) {
							if (blnEq2ExtendUrl) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strDesc));
						}
					}
				});

				// Clears any previous list before the new POST so stale content is not shown.
				webView.loadUrl("about:blank");

				if (McpUtility.chk3G_WifiIsConnect(context)) {
					TraceUtility.traceData(TraceType.verbose, TAG, "sParams.length=" + postParams.length());
					showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
					webView.postUrl(extendUrl, postParams.getBytes());
					TraceUtility.traceData(TraceType.verbose, TAG, "sURL_Extend_Menu=" + extendUrl);
				} else {
					// Cleared so that no later error URL matches it, and no page is posted while
					// offline.
					extendUrl = "";
					showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
				}

			}
		});
	}

	/**
	 * Delegates detection to isTokenTimeOut; on timeout it shows loading on the UI thread and
	 * starts re-login, returning true so callers skip their own error toast.
	 */
	private boolean chkTokenTimeOut(WebView webView, int errorCode, boolean blnTabCloseLoading) {
		boolean isTimeOut = isTokenTimeOut(webView, errorCode, blnTabCloseLoading);
		if (isTimeOut) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
				}
			});
			reLoginBack(context, asyncHandler);
		}
		return isTimeOut;
	}

	/**
	 * Removes cached data stored under this screen's TAG and level.
	 */
	private void clearSystemReleaseCache() {
		sysDestroyed = false;
		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}

	/**
	 * Needs a non-null bundle; onCreate calls it only in that case.
	 */
	private void getCacheData(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceType.verbose, TAG, "getCacheData.savedInstanceState=" + savedInstanceState);
		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			sysDestroyed = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extendquery_menu);
		context = this;

		startIntent = getIntent();
		appMain = (AppMain) getApplicationContext();
		dialogHelper = new AlertDialogHelper(this);
		initHeadBar(backClickListener, R.string.extends_list_title, true, false);

		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}

		// Without a WebView core it returns before any view is bound, leaving webView null, which
		// is why onDestroy checks for null.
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

	private void initItem() {
	}

	private void setView() {
		refreshableWebView = (RefreshableWebView) findViewById(R.id.extendquery_menu_webview);
		progressBar = (ProgressBar) findViewById(R.id.extendquery_menu_pbWebviewProgress);
		webView = refreshableWebView.getWebView();
	}

	private void setListener() {
		// The pull indicator is dismissed at once; progress then shows through the bar and loading
		// dialog.
		refreshableWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshableWebView.onRefreshComplete();
				loadExtendMenu();
			}
		});
	}

	/**
	 * Starts the load first; the load itself runs later on the UI thread, after the cache is
	 * cleared.
	 */
	private void initData() {
		loadExtendMenu();
		clearSystemReleaseCache();
	}

	/**
	 * Returns the launching intent with RESULT_CANCELED.
	 */
	public void goBack() {
		setResult(RESULT_CANCELED, startIntent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping, detaching children and destroying release the WebView when the screen closes.
		if (webView != null) {
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Marks the saved state so a recreated instance reads sysDestroyed as true in
		// getCacheData.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 996 comes back from a child screen. If it reports a user change, the flag is
		// passed further back with the same code; otherwise the list reloads. Other result codes
		// go straight to the superclass.
		if (resultCode == 996) {
			boolean isUserChange = false;
			if(data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
				isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
			}
			if (isUserChange) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
				intent.putExtras(bundle);
				goBack(context, intent, sNowNodeCode, 996);
			} else {
				initData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showToastActivityLocate(String msg) {
		// All toasts on this screen go through this one call with fixed position arguments.
		showToast(msg, 17, true);
	}

	@Override
	public void showOther(String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show().setCanceledOnTouchOutside(false);
	}
}
