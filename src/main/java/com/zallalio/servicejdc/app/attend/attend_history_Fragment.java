/*
 * Shows the attendance punch-abnormality page inside a pull-to-refresh web view by POSTing a
 * signed token and culture to the server's Punch_Abnormal page. The host must be an attend_main,
 * because onAttach casts it, and the lifecycle sets the fields in order: onAttach stores the
 * activity, application and async task, onCreate builds the dialog helper, and onCreateView builds
 * the views and loads the page. The WebViewClient callbacks drive the progress bar, route
 * punch-detail links to attend_schedule_detail, and check every error for token expiry. On expiry
 * a re-login starts, and loginHandler reloads the page once login succeeds, using actionStatus to
 * know which page was active.
 */
package com.zallalio.servicejdc.app.attend;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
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
public class attend_history_Fragment extends Fragment {
	/** Fragment Key **/
	private final static String TAG = "attend_history_Fragment";
	/**
	 * Set to true through the saved-state bundle when the system destroyed the fragment, and reset
	 * to false by requestData on every load.
	 */
	private boolean isSysDestroy = false;
	/** AsyncTask **/
	private AppAsyncTask asyncTask;
	/** Activity **/
	private attend_main attendActivity;
	/**
	 * Holds the same object as attendActivity; it is cast to AppBaseActivity wherever loading,
	 * toast and login helpers are needed.
	 */
	private Activity activity;
	/** Application **/
	private AppMain appMain;
	/** Dialog **/
	private AlertDialogHelper dialogHelper;

	/** WebView **/
	private String pageUrl = "";
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Form-encoded POST body for the page; it is rebuilt on every loadPunchPage and stays empty if
	 * signing fails.
	 */
	String postParams = "";
	private View rootView;
	private RefreshableWebView refreshWebView;

	/** 進度1~100 **/
	private int loadProgress = 5;

	/** Action Param **/
	public enum NowActionStatus {
		Punch_Abnormal, none;
	}// 目前的主動function

	/** 目前的主動function **/
	private NowActionStatus actionStatus = NowActionStatus.none;

	/**
	 * 查無權限，檢查是否跳到login
	 * 
	 * @param view
	 * @param padApiErrorCodeConst
	 * @param showError
	 * @return
	 */
	private boolean handleTokenTimeout(WebView view,
			int padApiErrorCodeConst, boolean showError) {
		// Both the page-finish handler and the error handlers route through here, so a timeout
		// skips their own blank-page and toast handling because this returns true.
		boolean blnIs_TokenTimeout = ((AppBaseActivity) activity)
				.isTokenTimeOut(view, padApiErrorCodeConst, showError);
		if (blnIs_TokenTimeout) {
			// The loading overlay is posted to the UI thread because this can be reached from
			// WebView callbacks as well as UI code.
			activity.runOnUiThread(new Runnable() {

				public void run() {
					((AppBaseActivity) activity).showLoading(activity,
							AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
				}
			});
			// Re-login reports to the activity's primary fragment handler, not to loginHandler.
			reLogin(activity, attendActivity.primaryFragmentHandler);
		}
		return blnIs_TokenTimeout;
	}

	private void requestData() {
		isSysDestroy = false;// 主程式執行的時候，設定成false
		// Clears this fragment's cached data under its TAG at the activity's level.
		appMain.removeCacheDataByType(TAG, true, attendActivity.iActivityLevel);
	}

	private void restoreState(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceType.verbose, TAG,
				"getCacheData.savedInstanceState=" + savedInstanceState);
		// The key is written only by onSaveInstanceState, so its presence means the fragment was
		// rebuilt after a system destroy.
		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy"))
			this.isSysDestroy = savedInstanceState
					.getBoolean("BUNDLE_IsSysDestroy");
	}

	private void loadData() {
		// When called on the UI thread, as from onCreateView, runOnUiThread runs the page load at
		// once, so it finishes before requestData clears the cache.
		loadPunchPage();
		requestData();
	}

	private void initDefaults() {
	}

	private void bindRefresh() {
		refreshWebView
				.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
					public void onRefresh() {
						// Pull-to-refresh rebuilds the signed request, repeats the whole load and
						// reapplies all settings and clients.
						loadPunchPage();
					}
				});
	}

	private void initViews() {
		/** 功能標題列 **/
		LinearLayout llActionBar = (LinearLayout) rootView
				.findViewById(R.id.attend_schedule_list_llActionBar);
		// Made visible and then hidden again further down, so the action bar always ends up GONE.
		llActionBar.setVisibility(View.VISIBLE);
		/** 隱藏功能標題列 **/
		LinearLayout llActionLine = (LinearLayout) rootView
				.findViewById(R.id.attend_schedule_list_llActionLine);

		/** WebView相關控制 **/
		refreshWebView = (RefreshableWebView) rootView
				.findViewById(R.id.attend_schedule_webview);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.attend_schedule_pbWebviewProgress);
		// The WebView is owned by RefreshableWebView; this fragment only keeps a reference for
		// settings, loading and destroy.
		webView = refreshWebView.getWebView();

		/** 隱藏主要功能選單列 **/
		llActionBar.setVisibility(View.GONE);
		/** 隱藏功能選單下方的分隔線 **/
		llActionLine.setVisibility(View.GONE);
	}

	/**
	 * 載入實體打卡異常記錄
	 */
	private void loadPunchPage() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Recorded so a successful re-login in loginHandler knows to call this method
				// again.
				actionStatus = NowActionStatus.Punch_Abnormal;
				progressBar.setVisibility(View.GONE);

				// The URL is rebuilt each call from the configured app key and the current server
				// host; the error handlers compare failing URLs against it.
				pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(activity))
						+ "/APPAPI/Attendance/Punch_Abnormal.aspx";

				/* 呼叫網頁 */
				List<Pair<String, String>> postParamsDic = new ArrayList<Pair<String, String>>();
				/**WebView-postUrl其他參數**/
				postParams = "";
				try {
					/* 參數 */
					postParamsDic.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
					// The signer is built from token and culture before "sig" is appended, so the
					// signature covers only those two pairs, in that order.
					postParamsDic.add(new Pair<String, String>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
					
					//簽章
					ParamSigner evaluate = new ParamSigner();
					evaluate.addParams(postParamsDic);
					postParamsDic.add(new Pair<String, String>("sig", ParamSigner.sign(evaluate, AppConfig.getSignatureKey(activity.getResources().getString(R.string.appkey)))));
					// Pairs are joined into a body string by the activity helper; if
					// NoSuchAlgorithmException is thrown, postParams stays empty, a toast is shown
					// and the page is still posted.
					postParams = ((AppBaseActivity) activity).getUrlParamString(postParamsDic);
				} catch (NoSuchAlgorithmException e) {
					showMessage(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
				}
				
				// WebSetting
				WebSettings webSetting = webView.getSettings();

				/* 是否支援縮放 */
				webSetting.setSupportZoom(false);
				webSetting.setBuiltInZoomControls(false);
				webSetting.setJavaScriptEnabled(true);
				webSetting.setDefaultTextEncodingName("utf-8");

				webSetting.setUseWideViewPort(true);
				// No caching, together with clearCache below, makes every load fetch fresh records
				// from the server.
				webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSetting.setLoadWithOverviewMode(true);
				String buildAgent = "token="
						+ appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true);
				// This replaces the whole user-agent string, so the server sees only "token="
				// followed by the token, with no browser identity.
				webSetting.setUserAgentString(buildAgent); // 將token放在userAgent中

				/* 清除Cache */
				webView.clearCache(true);
				webView.requestFocus();
				/* progressBar與WebView連動 */
				webView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {

						// Values below 100 can only raise the bar; for example, reports of 30 then
						// 20 leave it at 30. A value of 100 hides it and closes the loading
						// overlay.
						if (progress < 100) {
							if (loadProgress < progress) {
								loadProgress = progress;
								progressBar.setProgress(progress);
							}
						} else {
							progressBar.setVisibility(View.GONE);
							((AppBaseActivity) activity).closeLoading();
						}
					}
				});
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onFormResubmission(WebView view, Message dontResend,
							Message resend) {
						TraceUtility.traceData(TraceType.verbose, TAG,
								"onFormResubmission");
						// Resending reposts the original form data, so going back does not ask the
						// user or lose the POSTed token.
						resend.sendToTarget(); // 往前頁不重新載入表單，保留原資料
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						TraceUtility.traceData(TraceType.verbose, TAG,
								"onPageFinished");
						super.onPageFinished(view, url);
						
						progressBar.setVisibility(View.GONE);
						((AppBaseActivity) activity).clearAllLoading();
						// Passes -999 instead of a real error code, so the expiry check after each
						// finished page runs without an HTTP error.
						handleTokenTimeout(view, -999, true);

						TraceUtility.traceData(TraceType.verbose, TAG,
								"view.getTitle=" + view.getTitle());
						TraceUtility.traceData(TraceType.verbose, TAG,
								"view.getUrl=" + view.getUrl());
						TraceUtility.traceData(TraceType.verbose, TAG,
								"view.getOriginalUrl=" + view.getOriginalUrl());
						TraceUtility.traceData(TraceType.verbose, TAG,
								"view.getTitle=" + view.getOriginalUrl());
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						TraceUtility.traceData(TraceType.verbose, TAG, "url1="
								+ url);

						// Each new page restarts the bar at 10 and shows the loading overlay until
						// progress reaches 100 or an error closes it.
						loadProgress = 10;
						progressBar.setProgress(loadProgress);
						progressBar.setVisibility(View.VISIBLE);
						((AppBaseActivity) activity).showLoading(activity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
						
						super.onPageStarted(view, url, favicon);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						TraceUtility.traceData(TraceType.verbose, TAG,
								"onReceivedError-API01");
						((AppBaseActivity) activity).closeLoading();

						// 判斷是否為要求的頁面發生錯誤
						boolean blnIsPageUrl = failingUrl
								.equalsIgnoreCase(pageUrl);

						// The message is the code, then AppConfig.strDOT, then the description;
						// with no description it is only the code, for example "-2".
						String strErrorCode = (description == null) ? "" : description;
						String strErrMsg = String.valueOf(errorCode)
								+ (strErrorCode.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
								+ strErrorCode;
						boolean blnIsTimeOut = handleTokenTimeout(view,
								errorCode, true);
						if (!blnIsTimeOut) {
							if (blnIsPageUrl) {
								// Only a failure of the requested page itself is replaced by a
								// blank page; failed sub-resources leave the current content and
								// just raise the toast.
								view.loadUrl("about:blank");
							}
							showMessage(getResources().getString(R.string.webview_error_msg, strErrMsg));
						}
					}

					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onReceivedHttpError(WebView view,
							WebResourceRequest request, WebResourceResponse errorResponse) {
						TraceUtility.traceData(TraceType.verbose, TAG,
								"onReceivedHttpError");
						super.onReceivedHttpError(view, request, errorResponse);
						// For an HTTP 404 with reason "Not Found" the toast text is "404", then
						// strDOT, then "Not Found"; with an empty reason it is just "404".
						progressBar.setVisibility(View.GONE);
						((AppBaseActivity) activity).closeLoading();

						// 判斷是否為要求的頁面發生錯誤
						boolean blnIsPageUrl = request.getUrl().toString()
								.equalsIgnoreCase(pageUrl);

						int iErrorCode = errorResponse.getStatusCode();
						String strErrorCode = (errorResponse.getReasonPhrase() != null) ? errorResponse.getReasonPhrase() : "";

						String strMsg = String.valueOf(iErrorCode)
								+ (strErrorCode.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
								+ strErrorCode;

						boolean blnIsTimeOut = handleTokenTimeout(view,
								iErrorCode, true);
						if (!blnIsTimeOut) {
							if (blnIsPageUrl) {
								view.loadUrl("about:blank");
							}
							showMessage(getResources().getString(R.string.webview_error_msg, strMsg));
						}
					}

					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						TraceUtility.traceData(TraceType.verbose, TAG,
								"onReceivedSslError");
						((AppBaseActivity) activity).closeLoading();
						error.getCertificate();
						showMessage(getResources().getString(R.string.version_ssl_fail));
						// Cancelling refuses the connection, so pages with certificate errors
						// never load; the user only sees the SSL-failure toast.
						handler.cancel();
					}

					@SuppressWarnings("deprecation")
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {

						TraceUtility.traceData(TraceType.verbose, TAG,
								"shouldOverrideUrlLoading");
						TraceUtility.traceData(TraceType.verbose, TAG,
								"shouldOverrideUrlLoading.url=" + url);

						// A null result means the URL is not a punch-detail action, so the WebView
						// loads it itself, or it opens outside the app when it is on another host;
						// otherwise the detail screen is opened instead.
						String[] sArray = ((AppBaseActivity) activity)
								.converServicejdcAction(url, AppUtility.HtmlApiAction.PunchDetail);
						if (sArray == null)
							return ((AppBaseActivity) activity).openOtherHostOutside(url);
						else {
							// Index 2 holds the work id and index 3 the title; a shorter array
							// gives empty strings, for example a length of 3 gives an empty title.
							String work_id = (sArray.length > 2) ? sArray[2] : "";
							String strTitle = (sArray.length > 3) ? sArray[3] : "";
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("work_id", work_id);
							bundle.putString("title", strTitle);
							intent.putExtras(bundle);
							intent.setClass(activity, attend_schedule_detail.class);
	    					// Request code 510 starts the detail screen; onActivityResult reloads
	    					// this page only when the returned result code is 996.
	    					startActivityForResult(intent, 510);
							return true;
						}
					}

					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onReceivedError(WebView view,
							WebResourceRequest request, WebResourceError error) {
						TraceUtility.traceData(TraceType.verbose, TAG,
								"onReceivedError-API23");
						((AppBaseActivity) activity).closeLoading();

						// 判斷是否為要求的頁面發生錯誤
						boolean blnIsPageUrl = request.getUrl().toString()
								.equalsIgnoreCase(pageUrl);

						// Same message format and timeout handling as the older onReceivedError,
						// built from the WebResourceError code and description.
						int iErrorCode = error.getErrorCode();
						String strErrorCode = (error.getDescription() != null) ? error.getDescription().toString(): "";
						String strErrMsg = String.valueOf(iErrorCode)
								+ (strErrorCode.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
								+ strErrorCode;

						boolean blnIsTimeOut = handleTokenTimeout(view,
								iErrorCode, true);
						if (!blnIsTimeOut) {
							if (blnIsPageUrl) {
								view.loadUrl("about:blank");
							}
							showMessage(getResources().getString(R.string.webview_error_msg, strErrMsg));
						}
					}

					@TargetApi(Build.VERSION_CODES.N)
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						TraceUtility.traceData(TraceType.verbose, TAG,
								"shouldOverrideUrlLoading2");
						// The framework's default for this overload calls the String-URL version
						// above, so punch-detail links go through one path on all API levels.
						return super.shouldOverrideUrlLoading(view, request);
                    }
				});
				// Clears the previous page before the new POST, so stale records are not shown
				// while loading or when offline.
				webView.loadUrl("about:blank");
				if (McpUtility.chk3G_WifiIsConnect(activity)) {
					// 參數含token與簽章，只記錄長度
					TraceUtility.traceData(TraceType.verbose, TAG, "sParams.length=" + postParams.length());
					((AppBaseActivity) activity).showLoading(activity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
					webView.postUrl(pageUrl, postParams.getBytes());
				} else {
					// Emptying pageUrl means no failing URL later matches the requested page, so
					// the error handlers will not blank it.
					pageUrl = "";
					showMessage(getResources().getString(R.string.http_netNotConnect));
				}

			}

		});
	}
	
	/**
	 * 顯示頁面殼Layout上的Message(以Toast方式顯示)
	 * 
	 * @param strMsg
	 */
	private void showMessage(String strMsg) 
	{
		((AppBaseActivity) activity).showToast(strMsg, Gravity.CENTER, true);
	}

	/** Override Method **/
	@Override
	public View getView() {
		// Returns the view kept in onCreateView, even when the WebView core is missing and the
		// page was never set up.
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 996 reloads both the page and the cache; other results leave the
		// current page as it is.
		if (resultCode == 996) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		TraceUtility.traceData(TraceType.verbose, TAG, "onAttach");
		TraceUtility.traceData(TraceType.verbose, TAG,
				"onAttach.activity=" + activity.getLocalClassName());

		// 設定語系
		AppUtility.setShowLanguage(activity);

		super.onAttach(activity);
		attendActivity = (attend_main) activity;
		// Both fields point to the same attend_main; the cast throws ClassCastException if the
		// fragment is attached to any other activity.
		this.activity = attendActivity;

		appMain = (AppMain) attendActivity.getApplicationContext();
		asyncTask = new AppAsyncTask(this.activity, attendActivity.primaryFragmentHandler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance, and so its fields, survives configuration changes; only the view
		// is rebuilt in onCreateView.
		setRetainInstance(true);

		dialogHelper = new AlertDialogHelper(this.activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/** 設定標題 **/
		TextView tvTitle = (TextView) this.activity
				.findViewById(R.id.include_head_bar_tvHeadTitle);
		// The title is written into the host activity's head bar, so it changes whenever this
		// fragment builds its view.
		tvTitle.setText(R.string.include_attend_title_hist);

		// LayoutInflater 實體化 View 物件，並且記錄到 rootView 屬性裡面
		rootView = inflater
				.inflate(R.layout.attend_schedule_listview, container, false);

		// 產生Fragement時，判斷之前是否執行Destroy，若是，則還原原來狀態
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}

		// Without the WebView core only an error dialog is shown; views, refresh and loading are
		// skipped, so webView stays null and onDestroy skips its cleanup.
		if (!attendActivity.isExistWebViewCore()) {
			dialogHelper.showMessageDialog(getResources()
					.getString(R.string.dlg_ErrorTitle),
					getResources()
							.getString(R.string.dlg_msgWebview_Core_not_exist),
					false, AlertDialogHelper.MessageType.alert);
		} else {
			initDefaults();
			initViews();
			bindRefresh();
			loadData();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The WebView is detached from its parent before stopLoading and destroy, so it is no
		// longer in the view tree when destroyed.
		if (this.webView != null) {
			if (this.webView.getParent() != null) {
				((ViewGroup) this.webView.getParent()).removeView(this.webView);
			}

			this.webView.stopLoading();
			this.webView.removeAllViews();
			this.webView.destroy();
		}

		// Releases the async task built in onAttach.
		asyncTask.setRelease();
	}

	/*
	 * 記錄Fragment曾被系統銷毀
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceType.verbose, TAG + ".onSaveInstanceState",
				"onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
		// Always written as true; restoreState reads it back when the fragment is rebuilt from
		// this bundle.
		savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);
	}

	/**
	 * Both login helpers are synchronized on the fragment, so calls from different threads run one
	 * after another.
	 */
	protected synchronized void reLogin(final Context context, final Handler handler) {
		((AppBaseActivity) activity).reLoginBack(context, handler, false);
	}

	protected synchronized void showLoginDialog(Context context, String strMsg, boolean blnIsOtherLogin, String strLoginData) {
		((AppBaseActivity) activity).startLogin(context, strMsg, blnIsOtherLogin, strLoginData);
	}

	/**
	 * Handles the login result message 10002 and reads status, no-network flag, error message and
	 * raw response from the bundle.
	 */
	public Handler loginHandler = new Handler(){
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData();
			switch (msg.what){
			case 10002:
				boolean blnAsyncStatus=bundle.getBoolean("AsyncStatus");
				boolean blnAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");

				String strStatus = null;
				String strMsg=bundle.getString("AsyncErrMsg");

				String strResponse = bundle.getString("AsyncData");
				
				if (blnAsyncStatus){

					boolean blnIsOtherLogin = false;
					// The raw response is parsed into a login item; a null item means it could not
					// be read, and the async error message, or the default login error if that is
					// empty, is used instead.
					InfoLoginApp loginApp = InfoLoginApp.convStringToItem(strResponse);
					
					if (loginApp!=null) {
						strStatus = loginApp.getStatus();
						
						// Status "0" stores the login data, the attach-file flag and the success
						// flag; any other status takes the server message or the default, and "-2"
						// also marks a login from elsewhere.
						if (strStatus.equalsIgnoreCase("0")) {
							((AppBaseActivity)activity).setLogin_SuccParam(loginApp);//記錄登入成功的資訊
							
							((AppBaseActivity) activity).setCanAttachFileFlag(loginApp.getCan_attach_file());
								
							((AppBaseActivity) activity).setIsLoginSucc(true);
						}else {
							if (strStatus.equalsIgnoreCase("-2")) {
								blnIsOtherLogin = true;
							}
							
							strMsg = AppUtility.isEmptyString(loginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : loginApp.getMsg();
						}
					}else {
						TraceUtility.traceData(TraceType.verbose, TAG, "strMsg="+strMsg);
						
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}
					}
					
					TraceUtility.traceData(TraceType.verbose, TAG, "blnIsOtherLogin="+blnIsOtherLogin);
					
					// Any message left opens the login dialog along with the raw response; only an
					// empty message counts as success, which clears the re-login flag and reloads
					// the active page.
					if (!strMsg.equalsIgnoreCase("")) {
						showLoginDialog(activity, strMsg, blnIsOtherLogin, strResponse);
					}else {//reLogin成功時，需做的事情
						((AppBaseActivity) activity).setIsRunReLogin(false);
						switch (actionStatus) {
							case Punch_Abnormal: {
								loadPunchPage();
							} break;
						}//end-switch
					}
				} else {
					((AppBaseActivity) activity).setIsRunReLogin(false);
					((AppBaseActivity) activity).closeLoading();
					// A failed async call clears the re-login flag and the loading overlay, then
					// shows the error message or the default login error.
					showMessage(AppUtility.isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg);
				}
			}
		}
	};
}
