/*
 * Shows a server-hosted BI list page in a WebView, for devices that have a WebView core. initData
 * builds token, culture and a signature from ParamSigner into a form body and POSTs it to the list
 * URL. The login token also travels as the whole user agent string, which is swapped as navigation
 * moves on or off the server host. Page events drive a progress bar and loading dialog. A 403
 * status or a page title containing "403" blanks the page and starts a re-login, whose handler
 * either re-runs initData or opens the login flow. Back and refresh either close the activity,
 * reload the page or re-post the list.
 */
package com.zallalio.servicejdc.app.bi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

public class bi_main extends AppBaseActivity {
	private static final String logTag = "bi_main";
	private Context context;
	private AlertDialogHelper alertDialogHelper;
	private AppMain appMain;
	private Intent launchIntent;
	private Bundle intentExtras;

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Highest progress shown for the current load. onPageStarted resets it to 10, and it only
	 * rises while progress is below 100, so the bar never moves backward.
	 */
	private int currentProgress = 5;
	/**
	 * Set by initData and cleared to "" when there is no network. When it is empty, the refresh
	 * button re-runs initData instead of reloading. Its host is what isServerUrl compares against.
	 */
	private String biListUrl = "";
	/**
	 * A URL containing this text, ignoring case, counts as the list page in isBiListPage.
	 */
	private String biListMarker = "mobilelist";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before any setContentView, so whatever it sets on the
		// activity is in place before layouts are inflated.
		AppUtility.setShowLanguage(bi_main.this);
		super.onCreate(savedInstanceState);

		appMain = ((AppMain) this.getApplicationContext());
		context = this;
		alertDialogHelper = new AlertDialogHelper(this);
		launchIntent = getIntent();
		intentExtras = getIntent().getExtras();

		// Without a WebView core only the fallback layout and an error dialog are shown, and
		// webView stays null. The null checks in loginResultHandler and isBiListPage rely on this,
		// and back then simply finishes.
		if (!this.isExistWebViewCore()) {
			setContentView(R.layout.fragment_no_webview_main);
			initHeadBar(headBarClickListener, R.string.bi_main_Title, true,
					false);
			alertDialogHelper.showMessageDialog(
					getResources().getString(R.string.dlg_ErrorTitle),
					getResources().getString(
							R.string.dlg_msgWebview_Core_not_exist), true,
					MessageType.alert);
		} else {
			setContentView(R.layout.bi_main);
			initHeadBar(headBarClickListener, R.string.bi_main_Title, true,
					false);
			// setView must run before initData, because initData uses webView and progressBar,
			// which setView looks up.
			initItem();
			setView();
			setListener();
			initData();
		}
	}

	@Override
	protected boolean handleBackPressed() {
		// Always consumes back; goBack decides between finishing and re-posting the list.
		goBack();
		return true;
	}

	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceType.verbose, logTag + ".onDestroy",
				"onDestroy");
		cancelToast();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		TraceUtility.traceData(TraceType.verbose, logTag + ".onPause",
				"onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		TraceUtility.traceData(TraceType.verbose, logTag + ".onResume",
				"onResume");
		super.onResume();
	}

	private void initItem() {
	}

	private void setListener() {
	}

	private void setView() {
		webView = (WebView) findViewById(R.id.bi_main_wvHelpData);
		progressBar = (ProgressBar) findViewById(R.id.bi_main_pbProgress);
		// The right head-bar icon becomes a refresh button; its clicks are handled in
		// headBarClickListener.
		ivHeadRight.setImageResource(R.drawable.refresh);
		super.setMenuBar(context, sNowNodeCode, false);
	}

	private void initData() {
		// Hidden until onPageStarted makes it visible.
		progressBar.setVisibility(View.GONE);
		biListUrl = AppConfig.getBIURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(bi_main.this)) + "/api/api/mobilelist";

		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true); // 允許執行javascript
		// Replaces the whole user agent with "token=<saved token>". shouldOverrideUrlLoading uses
		// that "token=" prefix to tell whether the token is currently being sent.
		webSettings.setUserAgentString("token"
				+ "="
				+ appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

		webView.getSettings().setUseWideViewPort(true);
		// Always fetches from the network, so every reload or re-post gets fresh data.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.requestFocus();

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Example: after the reset to 10, events 30, 20 and 60 show 30, skip 20, then show
				// 60; a value of 100 hides the bar.
				if (newProgress < 100) {
					if (currentProgress < newProgress) {
						currentProgress = newProgress;
						progressBar.setProgress(newProgress);
					}
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				TraceUtility.traceData(TraceType.verbose, logTag,
						"onFormResubmission");
				resend.sendToTarget();// 當頁面重新提交時，即當Webview回到此頁面時自動從網上獲取最新資料
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				TraceUtility.traceData(TraceType.verbose, logTag,
						"onPageFinished");
				super.onPageFinished(view, url);

				progressBar.setVisibility(View.GONE);

				// Loading is cleared first. The 403 check then passes a null response, so it falls
				// back to the finished page's title.
				clearAllLoading();

				reloginOnForbidden(view, null, true);

				TraceUtility.traceData(TraceType.verbose, logTag,
						"view.getTitle=" + view.getTitle());
				TraceUtility.traceData(TraceType.verbose, logTag,
						"view.getUrl=" + view.getUrl());
				TraceUtility.traceData(TraceType.verbose, logTag,
						"view.getOriginalUrl=" + view.getOriginalUrl());
				TraceUtility.traceData(TraceType.verbose, logTag,
						"view.getTitle=" + view.getOriginalUrl());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				TraceUtility.traceData(TraceType.verbose, logTag,
						"onPageStarted.url1=" + url);

				// Restarts at 10 so a new page does not begin from the previous page's high mark.
				currentProgress = 10;// 記錄進度
				progressBar.setProgress(currentProgress);
				progressBar.setVisibility(View.VISIBLE);

				// The dialog is cancellable; loadingCancelListener closes it and shows a
				// not-finished toast.
				showLoading(bi_main.this,
						AppBaseActivity.LoadingMessage.msgLoadWaiting, true,
						loadingCancelListener);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {
				TraceUtility.traceData(TraceType.verbose, logTag,
						"onReceivedHttpError");
				super.onReceivedHttpError(view, request, errorResponse);

				progressBar.setVisibility(View.GONE);
				closeLoading();
				// Passing the error response makes only its status code decide, not the title.
				reloginOnForbidden(view, errorResponse, true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				TraceUtility.traceData(TraceType.verbose, logTag,
						"shouldOverrideUrlLoading");
				String agent = view.getSettings().getUserAgentString();
				// Reloads only when the host's server status and the token state disagree.
				// Example: the agent is "token=abc" and a link goes to another host, so server is
				// false and token is true. The agent is set to null, which WebSettings treats as
				// the system default, the URL is loaded and true is returned. A link back to the
				// server host restores the token. Links that already match fall through to default
				// loading.
				if (Uri.parse(url).getHost() != null && isServerUrl(url) != (agent != null && agent.startsWith("token="))) {
					view.getSettings().setUserAgentString(isServerUrl(url) ? "token="+appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true) : null);
					view.loadUrl(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {
				TraceUtility.traceData(TraceType.verbose, logTag,
						"shouldOverrideUrlLoading2");
				// The request-based overload only logs and keeps the default behaviour.
				return super.shouldOverrideUrlLoading(view, request);
			}
		});

		// When offline, biListUrl is cleared so a later refresh goes through initData again.
		if (McpUtility.chk3G_WifiIsConnect(bi_main.this)) {
			try {
				// token and culture are set on the signer; sig is appended only after sign
				// returns, so it is not among the signed values.
				List<Pair> nameValuePair = new ArrayList<Pair>();
				nameValuePair.add(new Pair("token",
						appMain
								.getParam(
										AppUtility.ParamKey.setting_login_token_savep,
										true)));
				nameValuePair.add(new Pair("culture",
						LanguageUtility
								.getApiLanguageParam(AppUtility.lang_setting)));
				ParamSigner signer = new ParamSigner();
				signer.setParams(nameValuePair);
				String signature = ParamSigner.sign(signer, AppConfig
						.getSignatureKey(getResources().getString(
								R.string.appkey)));
				nameValuePair.add(new Pair("sig",
						signature));

				// The pairs become a URL-style parameter string, which postUrl sends as the POST
				// body to the list URL.
				String sParams = getUrlParamString(nameValuePair);
				// 參數含登入 token，僅記錄長度
				TraceUtility.traceData(TraceType.verbose, logTag, "sParams.length="
						+ sParams.length());
				showLoading(context, LoadingMessage.msgLoadWaiting, true, loadingCancelListener);
				webView.postUrl(biListUrl, sParams.getBytes());
			} catch (NoSuchAlgorithmException e) {
				showToast(
						getResources().getString(R.string.webview_error_msg,
								String.valueOf(e.getMessage())), Gravity.CENTER,
						true);
			}
		} else {
			biListUrl = "";
			alertDialogHelper.showMessageDialog(
					getResources().getString(R.string.dlg_ErrorTitle),
					getResources().getString(R.string.http_netNotConnect),
					true, MessageType.alert);
		}
	}

	/**
	 * With a response, only status 403 triggers re-login; without one, a page title containing
	 * "403" does. When reload is set, the page is blanked, a non-cancellable loading dialog is
	 * shown on the UI thread, and reLoginBack reports to loginResultHandler.
	 */
	private void reloginOnForbidden(WebView view, WebResourceResponse errorResponse, boolean reload) {
		boolean reset = false;
		// 回應 403 或頁面標題含 403 時，視為登入失效
		if (errorResponse != null) {
			if (errorResponse.getStatusCode() == 403)
				reset = true;
		} else if (view.getTitle() != null && view.getTitle().contains("403"))
			reset = true;

		if (reset && reload) {
			view.loadUrl("about:blank");
		}

		if (reset) {
			runOnUiThread(new Runnable() {
				public void run() {
					showLoading(bi_main.this,
							AppBaseActivity.LoadingMessage.msgLoadWaiting, false,
							null);
				}
			});
			reLoginBack(context, loginResultHandler);
		}
	}

	/**
	 * Handles only what == 10002. Status "0" stores the login data. Any other status takes the
	 * server message, or a default one, and "-2" also flags sign-out. The page is re-posted only
	 * when there is no message and no sign-out flag; otherwise startLogin runs. Example: status
	 * "0" with an empty AsyncErrMsg leads to initData.
	 */
	private Handler loginResultHandler = new Handler() {
		String errorText = "";

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case 10002:
				boolean isSuccess = b.getBoolean("AsyncStatus");
				boolean isNetFail = b.getBoolean("AsyncNoNetwork");
				String strMsg = b.getString("AsyncErrMsg");
				String strJsonResult = b.getString("AsyncData");
				InfoLoginApp info = InfoLoginApp.convStringToItem(strJsonResult);
				boolean isRetrySignOut = false;
				setIsRunReLogin(false);
				if (isSuccess) {
					if (info != null) {
						if (info.getStatus().equalsIgnoreCase("0")) {
							setLogin_SuccParam(info);
							setCanAttachFileFlag(info.getCan_attach_file());
							setIsLoginSucc(true);
						} else {
							isRetrySignOut = (info.getStatus().equalsIgnoreCase("-2"));
							strMsg = isEmptyString(info.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : info.getMsg();
						}
						
					} else {
						TraceUtility.traceData(TraceType.verbose, logTag,
								"strMsg=" + strMsg);
						if (strMsg.equalsIgnoreCase(""))
							strMsg = getResources().getString(
									R.string.err_LOGIN_default);
					}
				}

				if (!isRetrySignOut && strMsg.equalsIgnoreCase("")) {
					//如果重登入成功，則重新載入頁面
					if (webView != null)
						initData();
				} else {
					//如果重登入失敗，就重新登入
					startLogin(context, strMsg, isRetrySignOut, strJsonResult);
				}
				
				// Runs after the reload-or-login decision and closes the dialog opened by
				// reloginOnForbidden.
				runOnUiThread(new Runnable() {
					public void run() {
						closeLoading();
					}
				});

				break;
			default:
				break;
			}
		}
	};

	private OnClickListener headBarClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include_head_bar_rlLeft:
				goBack();
				break;
			case R.id.include_head_bar_rlRight: {
				TraceUtility.traceData(TraceType.verbose, logTag, "include_head_bar_rlRight");

				// An empty URL means the first post never happened, so the whole signed post is
				// rebuilt; otherwise the current page is reloaded.
				if (biListUrl.equalsIgnoreCase(""))
					initData();

				else {
					TraceUtility.traceData(TraceType.verbose, logTag,
							"wvHelpData.getUrl()=" + webView.getUrl());
					webView.reload();
				}
			}
				break;
			default:
				break;
			}
		}

	};

	private boolean isServerUrl(String url) {
		String host = Uri.parse(url).getHost();
		// Hosts are compared ignoring case; a URL without a host is never a server URL.
		return host != null && host.equalsIgnoreCase(Uri.parse(biListUrl).getHost());
	}

	/**
	 * Defaults to true when there is no WebView or no URL yet, so back then closes the activity.
	 * Example: ".../api/api/MobileList" contains "mobilelist", so it counts as the list page.
	 */
	private boolean isBiListPage(){
		boolean isBiList = true;
		
		if(webView != null && !isEmptyString(webView.getUrl())){
			TraceUtility.traceData(TraceType.verbose, logTag, "goBack.url2="
					+ webView.getUrl());
			TraceUtility.traceData(TraceType.verbose, logTag, "sURL_BiList="
					+ biListUrl);
			isBiList = webView.getUrl().toLowerCase().contains(biListMarker.toLowerCase());
		}
		
		return isBiList;
	}
	
	/**
	 * Off the list page, back does not step through WebView history; initData re-posts the list
	 * instead.
	 */
	public void goBack() {
		boolean isBiList = isBiListPage();
		
		if (isBiList) {
			TraceUtility.traceData(TraceType.verbose, logTag, "goBack.isBiList");
			hideSoftInputWindow();
			finish();
		}
		else {
			TraceUtility.traceData(TraceType.verbose, logTag, "goBack");
			initData();
		}
	}

	DialogInterface.OnCancelListener loadingCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			closeLoading();
			showToast(
					getResources().getString(
							R.string.dataquery_main_msg_with_data_NotFinish),
					Gravity.CENTER);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TraceUtility.traceData(TraceType.verbose, logTag + ".onActivityResult.requestCode", String.valueOf(requestCode));
		TraceUtility.traceData(TraceType.verbose, logTag + ".onActivityResult.resultCode", String.valueOf(resultCode));

		// 使用者變更時將結果傳回上一頁，否則在列表頁時重新載入
		if (resultCode == AppConfig.ACT_LOGIN_SUCC) {
			boolean isChange = false;
			if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE"))
				isChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);

			if (isChange) {
				Intent resultIntent = new Intent();
				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("BUNDLE_IS_USER_CHANGE", isChange);
				resultIntent.putExtras(resultBundle);

				goBack(context, resultIntent, sNowNodeCode, 996);
			} else {
				if (isBiListPage()) {
					initData();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
