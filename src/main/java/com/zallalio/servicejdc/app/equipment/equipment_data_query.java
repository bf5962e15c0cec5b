/*
 * Hosts a WebView screen that switches between an equipment query page and an error code query
 * page on the server. Each page is loaded by POSTing parameters that carry the saved login token
 * and are signed with ParamSigner. onCreate wires the views and calls initData, which goes through
 * updateActionStatus to loadQueryPage; the page buttons, the head bar refresh icon and
 * pull-to-refresh all take that same path. When the page navigates to an app action URL,
 * shouldOverrideUrlLoading stores the returned query string and opens a result list activity,
 * whose outcome onActivityResult either passes up or answers with a reload. Error statuses and
 * finished pages are checked for token timeout, which starts a background re-login whose reply
 * asyncHandler turns into either a login screen or a reload.
 */
package com.zallalio.servicejdc.app.equipment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

/**
 * Screen state lives in plain fields that are shared by the click listener, the WebView callbacks
 * and asyncHandler. Those callbacks run on the main thread, and loadQueryPage posts its work there
 * as well.
 */
@SuppressLint("ResourceAsColor")
public class equipment_data_query extends AppBaseActivity {
	private static final String TAG = equipment_data_query.class.getSimpleName();
	/**
	 * Selects which page loadQueryPage posts to. No button picks none, and initItem replaces none
	 * or null with Equipment_Query.
	 */
	public enum NowActionStatus {
		Equipment_Query, ErrorCode_Query, none
	}
	// ******************************** Start Intent Bundle
	private boolean isSysDestroy = false;
	// ******************************** End Intent Bundle
	// ******************************** Start Common Param Object
	private Context context;
	private AppMain appMain;// 全域變數
	private Intent intent = null;
	private Bundle launchExtras = null;
	private AlertDialogHelper dialogHelper;
	private AppAsyncTask asyncTask;
	// ******************************** End Common Param Object
	// ******************************** Start View Object
	private LinearLayout switchLayout;
	private Button equButton;
	private Button errorCodeButton;
	private RefreshableWebView refreshWebView;
	private WebView webView;
	private ProgressBar progressBar;
	// ******************************** End View Object
	// ******************************** Start Local Param
	private String currentUrl = "";
	/**
	 * Query strings handed back by the web page through an app action URL; the equipment one and
	 * the error code one are kept apart. Each is resent as qry_default on the next load of its
	 * page and is kept across recreation by onSaveInstanceState.
	 */
	private String defaultEquQuery;
	private String defaultErrorQuery;
	/**
	 * Parameter string built by getUrlParamString for the POST body. It is reset to empty before
	 * each build, so a failed signature leaves it empty.
	 */
	String requestParams = "";
	/**
	 * Highest progress shown for the current page, so the bar never moves backwards. For example,
	 * a report of 40 followed by 30 keeps the bar at 40. onPageStarted resets it to 10.
	 */
	private int lastProgress = 5;
	/**
	 * Launch flags read by initItem and forwarded unchanged in the bundles sent to the list
	 * activities. isAddJob also hides the page switch in setView, and defCustCode is sent as
	 * def_custcode with the equipment query.
	 */
	private boolean isAddJob = false;
	private boolean isEquQuery = false;
	private boolean isCustQuery = false;
	private String defCustCode = "";
	private String pQueryDate = "";
	private NowActionStatus actionStatus = NowActionStatus.Equipment_Query;
	// ******************************** End Local Param

	// ********************************0. Thread物件範圍
	// Start***********************************************************
	// /** Handler UI Update
	public Handler asyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results arrive as a Bundle holding a status, a no-network flag, an error message and
			// the payload.
			Bundle data = msg.getData();

			switch (msg.what) {
			// 10002 is the reply of the background re-login started by chkTokenTimeOut; a failed
			// async call closes the loading and shows its message.
			case 10002:
				// True only when the server answers status -2. startLogin receives this flag.
				boolean blnIsOtherLogin = false;
				boolean blnAsyncStatus = data.getBoolean("AsyncStatus");
				boolean blnIsNetNotConnect = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				// ----------------------------異步處理結果分析 Start
				// ----------------------------
				if (blnAsyncStatus) {
					// 解析登入資訊
					InfoLoginApp infoLogin = InfoLoginApp.convStringToItem(strData);// 轉換成Json物件
					// A non-zero status is a failed re-login and takes the server's message. Only
					// -2 marks the failure as another login.
					if (infoLogin != null) {
						if (!infoLogin.getStatus().equalsIgnoreCase("0")) {
							if (infoLogin.getStatus().equalsIgnoreCase("-2")) {
								blnIsOtherLogin = true;
							} else {
								blnIsOtherLogin = false;
							}
							strMsg = infoLogin.getMsg();
						} else {
							blnIsOtherLogin = false;
							setLogin_SuccParam(infoLogin);
							setCanAttachFileFlag(infoLogin.getCan_attach_file());
							setIsLoginSucc(true);
						}
					} else {
						blnIsOtherLogin = false;
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
						// An unparsable reply with no error text gets the default login error, so
						// startLogin still has something to show.
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
					// Any non-empty message sends the user to the login screen with it. An empty
					// one clears the re-login flag and reloads the current page by passing null.
					if (!isEmptyString(strMsg)) {
						startLogin(equipment_data_query.this, strMsg, blnIsOtherLogin, strData);
					} else {
						setIsRunReLogin(false);
						updateActionStatus(null);
					}
				} else {
					// The re-login call itself failed, so the loading closes and a centred toast
					// says whether the network was down or shows the returned error.
					setIsRunReLogin(false);
					setWebViewCloseLoading(progressBar, true);
					showToastActivityLocate(blnIsNetNotConnect ? getResources().getString(R.string.http_netNotConnect)
							: getResources().getString(R.string.webview_error_msg, String.valueOf(strMsg)));
				}
				break;
			}
		}
	};

	// ******************************** Start 點擊事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// The right head bar icon is set to a refresh image in setView; it passes null to reload
		// the current page without switching.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.equipment_data_query_btnEqu:
				updateActionStatus(NowActionStatus.Equipment_Query);
				break;
			case R.id.equipment_data_query_btnErrorCode:
				updateActionStatus(NowActionStatus.ErrorCode_Query);
				break;
			case R.id.include_head_bar_rlRight:
				updateActionStatus(null);
				break;
			case R.id.include_head_bar_rlLeft:
				goBack();
				break;
			}
		}
	};



	/**
	 * Passing null keeps the current page, which turns the call into a reload, and a null field
	 * falls back to Equipment_Query. The active page's button is disabled, so only the other page
	 * can be chosen. For none, both buttons keep their previous state.
	 */
	private void updateActionStatus(NowActionStatus nowActionStatus) {
		if (nowActionStatus != null) {
			this.actionStatus = nowActionStatus;
		} else if (actionStatus == null) {
			this.actionStatus = NowActionStatus.Equipment_Query;
		}

		switch (actionStatus) {
			case Equipment_Query:
				equButton.setEnabled(false);
				errorCodeButton.setEnabled(true);
				break;
			case ErrorCode_Query:
				equButton.setEnabled(true);
				errorCodeButton.setEnabled(false);
				break;
		}
		loadQueryPage();
	}

	private void loadQueryPage() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEquipmentQuery");
		// Posted with runOnUiThread so every WebView and view call runs on the main thread,
		// whichever caller reached here.
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				progressBar.setVisibility(ProgressBar.GONE);

				String sSig = "";
				List<Pair> sParams = new ArrayList<Pair>();



				switch (actionStatus) {
					case Equipment_Query:
						// The equipment page sends token, qry_default, culture and def_custcode.
						// The error code page below sends the same set without def_custcode.
						currentUrl = AppConfig.getURL(getResources().getString(R.string.appkey),AppUtility.getServerHost(context))+ "/APPAPI/Equipment/EquipmentQuery.aspx";
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEquipmentQuery.qry_default_equ=" + defaultEquQuery);
						sParams = new ArrayList<Pair>();
						requestParams = "";
						try {
							sParams.add(new Pair<String, String>("token",appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,true)));
							sParams.add(new Pair<String, String>("qry_default", defaultEquQuery));
							sParams.add(new Pair<String, String>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
							sParams.add(new Pair<String, String>("def_custcode", defCustCode));
							ParamSigner signer = new ParamSigner();
							signer.setParams(sParams);
							// The signature covers only the pairs added before it, and sig is
							// appended afterwards so it is not part of its own input. A pair added
							// after this line would reach the body without being signed.
							sSig = ParamSigner.buildSignature(signer,AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							sParams.add(new Pair<String, String>("sig", sSig));
							requestParams = getUrlParamString(sParams);
						} catch (NoSuchAlgorithmException e) {
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg,String.valueOf(e.getMessage())));
						}
						break;
					case ErrorCode_Query:
						// Same build as the equipment branch, but for the error code page and with
						// defaultErrorQuery as qry_default.
						currentUrl = AppConfig.getURL(getResources().getString(R.string.appkey),AppUtility.getServerHost(context))+ "/APPAPI/Equipment/ErrorCodeQuery.aspx";
						sParams = new ArrayList<Pair>();
						requestParams = "";
						try {
							sParams.add(new Pair<String, String>("token",appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,true)));
							sParams.add(new Pair<String, String>("qry_default", defaultErrorQuery));
							sParams.add(new Pair<String, String>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
							ParamSigner signer = new ParamSigner();
							signer.setParams(sParams);
							sSig = ParamSigner.buildSignature(signer,AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							sParams.add(new Pair<String, String>("sig", sSig));
							requestParams = getUrlParamString(sParams);
						} catch (NoSuchAlgorithmException e) {
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
						}
						break;
				}

				// Settings and clients are applied again on every load, so each reload replaces
				// the previous clients.
				WebSettings webSettings = webView.getSettings();
				webSettings.setSupportZoom(false);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDefaultTextEncodingName("utf-8");// 解決中文顯示
				webSettings.setUseWideViewPort(true);
				// No-cache mode together with clearCache means every load fetches fresh content
				// from the server.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setLoadWithOverviewMode(true);
				// The login token is sent as the whole user agent string; links to other hosts
				// load again in this view without it.
				webSettings.setUserAgentString("token="+appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,true));
				webView.clearCache(true);
				webView.requestFocus();
				webView.setWebChromeClient(new WebChromeClient() {
					// Below 100 the loading dialog is shown once and the bar only moves forward;
					// at 100 the loading and the bar close.
					public void onProgressChanged(WebView view, final int progress) {
						if (progress < 100) {
							if (!isShowLoading()) {
								showLoading(context, LoadingMessage.msgLoadWaiting, false,null);
							}
							if (lastProgress < progress) {
								lastProgress = progress;
								progressBar.setProgress(progress);
							}
						} else {
							setWebViewCloseLoading(progressBar, true);
						}
					}
				});
				webView.setWebViewClient(new WebViewClient() {
					@TargetApi(Build.VERSION_CODES.M)
					@Override
					public void onReceivedError(WebView view,WebResourceRequest request, WebResourceError webResourceError) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");
						setWebViewCloseLoading(progressBar, true);
						boolean blnIsEqualsCrtUrl = request.getUrl().toString().equalsIgnoreCase(currentUrl);
						int errorCode = webResourceError.getErrorCode();
						String errorMsg = (webResourceError.getDescription() != null ? webResourceError.getDescription().toString() : "");
						// A code with no description gives the number alone, for example 404. With
						// a description, the code and the text are joined by AppConfig.strDOT.
						String strMsg = String.valueOf(errorCode)+ (!errorMsg.equalsIgnoreCase("") ? AppConfig.strDOT : "")+ errorMsg;
						if(!chkTokenTimeOut(view, errorCode, true)) {
							if (blnIsEqualsCrtUrl) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg,strMsg));
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");
						setWebViewCloseLoading(progressBar, true);
						boolean blnIsEqualsCrtUrl = failingUrl.equalsIgnoreCase(currentUrl);
						String errorMsg = (description != null ? description : "");
						String strMsg = String.valueOf(errorCode)+ (!errorMsg.equalsIgnoreCase("") ? AppConfig.strDOT : "")+ errorMsg;
						if(!chkTokenTimeOut(view, errorCode, true)) {
							if (blnIsEqualsCrtUrl) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMsg));
						}
					}

					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onReceivedHttpError(WebView view,WebResourceRequest request, WebResourceResponse errorResponse) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");
						super.onReceivedHttpError(view, request, errorResponse);
						setWebViewCloseLoading(progressBar, true);
						boolean blnIsEqualsCrtUrl = request.getUrl().toString().equalsIgnoreCase(currentUrl);
						int errorCode = errorResponse.getStatusCode();
						String errorMsg = (errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "");
						String strMsg = String.valueOf(errorCode)+ (!errorMsg.equalsIgnoreCase("") ? AppConfig.strDOT : "")+ errorMsg;
						if(!chkTokenTimeOut(view, errorCode, true)) {
							if (blnIsEqualsCrtUrl) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMsg));
						}
					}

					@Override
					public void onReceivedSslError(WebView view,final SslErrorHandler handler, final SslError error) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");
						setWebViewCloseLoading(progressBar, true);
						SslCertificate cert = error.getCertificate();
						showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
						handler.cancel();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,final WebResourceRequest request) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
						return super.shouldOverrideUrlLoading(view, request);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,final String url) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading.url=" + url);
						// App action URLs are always consumed (true is returned), so the WebView
						// never tries to load them. Index 2 of the converted array is the query
						// string the page wants to keep.
						if (isServicejdcAction(url)) {
							String[] work;
							switch (actionStatus) {
								case Equipment_Query:
									work = converServicejdcAction(url,AppUtility.HtmlApiAction.QueryEqu);
									if(work != null) {
										TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "work_equ=" + work[2]);
										// Stored before the list opens, so a later reload or
										// restore posts the same filter back as qry_default.
										defaultEquQuery = work[2];
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("BUNDLE_QryDefault", defaultEquQuery);
										bundle.putBoolean("BUNDLE_IsAddJob", isAddJob);
										bundle.putBoolean("BUNDLE_IS_CUST_QUERY", isCustQuery);
										bundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
										bundle.putBoolean("BUNDLE_IS_EQUIPMENT",true);
										bundle.putString("BUNDLE_DEF_CUSTCODE", defCustCode);
										bundle.putString("BUNDLE_P_QUERY_DATE", pQueryDate);
										bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
										intent.putExtras(bundle);
										intent.setClass(context,equipment_data_list.class);
										startActivityForResult(intent, AppConfig.ID_EQU_DATA_LIST);
										return true;
									} else {
										// A URL that converts to null is reported as a parameter
										// error and is not loaded.
										showToast(context.getResources().getString(R.string.err_msg_param_error));
										return true;
									}
								case ErrorCode_Query:
									work = converServicejdcAction(url,AppUtility.HtmlApiAction.QueryErrorCode);
									if(work != null) {
										TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "work_err"
												+ work[2]);
										defaultErrorQuery = work[2];
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("BUNDLE_QryDefault", defaultErrorQuery);
										bundle.putBoolean("BUNDLE_IS_CUST_QUERY", isCustQuery);
										bundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
										bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
										intent.putExtras(bundle);
										intent.setClass(context,equipment_data_errorcode_list.class);
										startActivityForResult(intent, AppConfig.ID_EQU_ERRCODE_LIST);
										return true;
									} else {
										showToast(context.getResources().getString(R.string.err_msg_param_error));
										return true;
									}
							}
							// Reached only for the none status, which has no matching action.
							showToast(context.getResources().getString(R.string.err_msg_param_error));
							return true;
						}
						// Moving to another host swaps the user agent. Going to the server's host
						// sets the token agent; leaving it sets null, which restores the default
						// agent. The URL then reloads in this view. For example, from a server
						// page with the token agent, a link to another host gives false against
						// true, so the agent is cleared. URLs with no host, or where the agent
						// already matches, return false and load normally.
						String agent = view.getSettings().getUserAgentString();
						if (Uri.parse(url).getHost() != null && isServerUrl(url) != (agent != null && agent.startsWith("token="))) {
							view.getSettings().setUserAgentString(isServerUrl(url) ? "token="+appMain.getParam(AppUtility.ParamKey.setting_login_token_savep,true) : null);
							view.loadUrl(url);
							return true;
						}
						return false;
					}

					@Override
					public void onPageStarted(WebView view, String url,Bitmap favicon) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"url1=" + url);
						progressBar.setVisibility(ProgressBar.VISIBLE);
						lastProgress = 10;
						progressBar.setProgress(lastProgress);
						showLoading(context, LoadingMessage.msgLoadWaiting, false,null);
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"onPageFinished");
						super.onPageFinished(view, url);
						chkTokenTimeOut(view, -999, true);
						setWebViewCloseLoading(progressBar, true);
					}

					@Override
					public void onFormResubmission(WebView view, Message dontResend, Message resend) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
						resend.sendToTarget();
					}
				});
				// Blanking first clears the previous page before the POST. Without a connection,
				// currentUrl is emptied, so isServerUrl then matches no host.
				webView.loadUrl("about:blank");
				if (McpUtility.chk3G_WifiIsConnect(context)) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + requestParams.length());
					showLoading(context, LoadingMessage.msgLoadWaiting,false, null);
					webView.postUrl(currentUrl, requestParams.getBytes());
				} else {
					currentUrl = "";
					showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
				}
			}
		});
	}

	/***
	 * 檢查是否為session timeout
	 * 
	 * @param statusCode
	 */
	private boolean chkTokenTimeOut(WebView view, int statusCode,final boolean blnIsGoBack) {
		// Returns isTokenTimeOut's answer unchanged, so callers skip their own error toast when it
		// is true. In that case the loading dialog is shown on the main thread and reLoginBack is
		// started with asyncHandler for the reply.
		boolean blnIsTimeOut = isTokenTimeOut(view, statusCode, blnIsGoBack);
		if (blnIsTimeOut) {
			// 執行重新登入
			this.runOnUiThread(new Runnable() {
				public void run() {
					showLoading(context, LoadingMessage.msgLoadWaiting, false,null);
				}
			});
			reLoginBack(context, asyncHandler);
		}
		return blnIsTimeOut;
	}

	/** 0.3.清除此頁系統回收暫存資料 */
	private void clearSystemReleaseCache() {
		// Drops this screen's cached data at its activity level from AppMain and ends the
		// restored-state mode.
		isSysDestroy = false;
		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}

	// ********************************2.Intent data Start*********************************************************
	/** 1.重建資料 */
	private void getCacheData(Bundle savedInstanceState) {
		// Called by onCreate only when a saved state exists, and before initItem, so isSysDestroy
		// is known when initItem decides whether to clear the queries. A missing status key falls
		// back to Equipment_Query.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData.savedInstanceState="
				+ savedInstanceState);
		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
		}
		if (savedInstanceState.containsKey("BUNDLE_QryDefault_Equ")) {
			defaultEquQuery = savedInstanceState.getString("BUNDLE_QryDefault_Equ");
		}
		if (savedInstanceState.containsKey("BUNDLE_QryDefault_Err")) {
			defaultErrorQuery = savedInstanceState.getString("BUNDLE_QryDefault_Err");
		}

		if (savedInstanceState.containsKey("BUNDLE_ActionStatus")) {
			actionStatus = (NowActionStatus) savedInstanceState.getSerializable("BUNDLE_ActionStatus");
		} else {
			actionStatus = NowActionStatus.Equipment_Query;
		}
	}


	// ------------------------------------------Private Method-------------------------------------------------//
	/** 0.初始化資料 */
	private void initData() {
		// Loads the page first and then clears the cache. initItem and setView must already have
		// run, because the buttons and webView are used here.
		updateActionStatus(null);
		clearSystemReleaseCache();
	}

	/** 0.1.元件初始 */
	private void initItem() {
		// Each flag changes only when its extra is present; otherwise it keeps its field default.
		if (intent != null) {
			if (intent.hasExtra("BUNDLE_IsAddJob")) {
				isAddJob = intent.getBooleanExtra("BUNDLE_IsAddJob", false);
			}
			if (intent.hasExtra("BUNDLE_IS_EQU_QUERY")) {
				isEquQuery = intent.getBooleanExtra("BUNDLE_IS_EQU_QUERY", true);
			}
			if (intent.hasExtra("BUNDLE_IS_CUST_QUERY")) {
				isCustQuery = intent.getBooleanExtra("BUNDLE_IS_CUST_QUERY", false);
			}
			if (intent.hasExtra("BUNDLE_DEF_CUSTCODE")) {
				defCustCode = intent.getStringExtra("BUNDLE_DEF_CUSTCODE");
			}
			if (intent.hasExtra("BUNDLE_P_QUERY_DATE")) {
				pQueryDate = intent.getStringExtra("BUNDLE_P_QUERY_DATE");
			}
		}
		// A fresh start clears both queries, while a restored start keeps the values from
		// getCacheData.
		if (!isSysDestroy) {
			defaultEquQuery = "";
			defaultErrorQuery = "";
		}
		if (actionStatus == null || actionStatus == NowActionStatus.none) {
			actionStatus = NowActionStatus.Equipment_Query;
		}
	}

	/** 0.2.設定物件監聽 */
	private void setListener() {
		equButton.setOnClickListener(clickListener);
		errorCodeButton.setOnClickListener(clickListener);
		// Pull-to-refresh ends its indicator at once and then reloads the current page.
		refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshWebView.onRefreshComplete();
				updateActionStatus(null);
			}
		});
	}

	/**
	 * 0.3.初始View
	 */
	private void setView() {
		// Must run after initItem, because isAddJob decides whether the switch row is hidden.
		switchLayout = (LinearLayout) findViewById(R.id.equipment_data_query_llSwitch);
		equButton = (Button) findViewById(R.id.equipment_data_query_btnEqu);
		errorCodeButton = (Button) findViewById(R.id.equipment_data_query_btnErrorCode);
		refreshWebView = (RefreshableWebView) findViewById(R.id.equipment_data_query_webview);
		progressBar = (ProgressBar) findViewById(R.id.equipment_data_query_pbWebviewProgress);
		ivHeadRight.setImageResource(R.drawable.refresh);
		webView = refreshWebView.getWebView();
		if (isAddJob) {
			switchLayout.setVisibility(View.GONE);
		}
		refreshWebView.setEnabled(false);
	}

	// 置中顯示toast
	private void showToastActivityLocate(String msg) {
		// Shows the toast centred on the screen.
		showToast(msg, Gravity.CENTER, true);
	}

	private boolean isServerUrl(String url) {
		// Hosts are compared case-insensitively. For example, a link on the same host as
		// currentUrl gives true, while a URL with no host, or an empty currentUrl, gives false.
		String host = Uri.parse(url).getHost();
		String serverHost = Uri.parse(currentUrl).getHost();
		return host != null && host.equalsIgnoreCase(serverHost);
	}

	/**
	 * 0.8.回上頁邏輯
	 */
	public void goBack() {
		// Returns RESULT_CANCELED with the launching intent and closes the screen.
		setResult(RESULT_CANCELED, intent);
		finish();
	}


	// ********************************4.Activity On call Start*********************************************************
	/**
	 * 5-2. Activity.startActivityForResult 的返回狀態（返回參數處理）
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not the request code, so either list activity can trigger
		// either case.
		switch (resultCode) {
			// A selection made in a list is copied key by key into a new intent, returned with the
			// same code, and this screen closes.
			case AppConfig.ACT_JOBADD_EQU_CUST: {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_JOBADD_EQU_CUST");
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("BUNDLE_EquInfo",data.getStringExtra("BUNDLE_EquInfo"));
				bundle.putString("BUNDLE_CustInfo",data.getStringExtra("BUNDLE_CustInfo"));
				bundle.putString("BUNDLE_AddrInfo",data.getStringExtra("BUNDLE_AddrInfo"));
				bundle.putString("BUNDLE_CustCodw",data.getStringExtra("BUNDLE_CustCodw"));
				bundle.putString("BUNDLE_EquCode",data.getStringExtra("BUNDLE_EquCode"));
				bundle.putString("BUNDLE_SLAInfo",data.getStringExtra("BUNDLE_SLAInfo"));
				intent.putExtras(bundle);
				setResult(AppConfig.ACT_JOBADD_EQU_CUST,intent);
				finish();
				break;
			}
			// With BUNDLE_IS_USER_CHANGE set to true, the flag is passed up with code 996. Missing
			// data or a false flag reloads the page through initData instead.
			case 996:
				boolean blnIsUserChange = false;
				if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
					blnIsUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
				}
				if (blnIsUserChange) {
					Intent intentBack = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);
					intentBack.putExtras(bundle);
					goBack(context, intentBack, sNowNodeCode, 996);
				} else {
					initData();
				}

				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ********************************3.Activity Status Start*********************************************************
	/** 1.Activity Create */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the saved state is read before initItem, and setView must precede
		// setListener and initData. Without a WebView core, only an error dialog is shown and no
		// views are wired.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_data_query);
		// 物件初始
		dialogHelper = new AlertDialogHelper(this);
		context = this;
		intent = getIntent();
		launchExtras = getIntent().getExtras();
		appMain = ((AppMain) getApplicationContext());
		asyncTask = new AppAsyncTask(this, asyncHandler);
		initHeadBar(clickListener, R.string.equipment_data_equ_query, true, true);// 設定head bar
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}
		if (!isExistWebViewCore()) {
			dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
					getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true,
					AlertDialogHelper.MessageType.alert);
		} else {
			this.initItem();
			this.setView();
			this.setListener();
			this.initData();
		}
	}

	/** 5.2.Activity Destroy (系統釋放畫面) */
	@Override
	public void onDestroy() {
		// The WebView is detached from its parent and stopped before destroy. The async task is
		// then released so late replies are not delivered.
		super.onDestroy();
		if (webView != null) {
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}
		asyncTask.setRelease();
	}

	// ********************************6.Activity Param Save Start*********************************************************
	/** onSaveInstanceState 儲存 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState",
				"onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// The true flag makes the next onCreate keep the saved query strings and page choice.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
		outState.putString("BUNDLE_QryDefault_Equ",defaultEquQuery);
		outState.putString("BUNDLE_QryDefault_Err",defaultErrorQuery);
		outState.putSerializable("BUNDLE_ActionStatus",actionStatus);
	}

	@Override
	public void showOther(String strData, String strDataType) {
		// Shows a dialog titled with strData and with strDataType as its message. The OK button
		// does nothing beyond closing it, and touches outside the dialog do not cancel it.
		new AlertDialog.Builder(equipment_data_query.this).setTitle(strData)
				.setMessage(strDataType)
				.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show().setCanceledOnTouchOutside(false);
	}
}
