/*
 * Shows punch statistics pages in a pull-to-refresh WebView, loaded by a signed POST, either for
 * one user by year and month or for a set of users on one day. loadStatisticsPage builds each
 * request from shared selection fields. Clicks, the date dialogs, the user picker result and
 * restored instance state change those fields and then call it again. Picking users goes through
 * loadUserList, whose result reaches loginHandler, and then openAssignPage, which hands the list
 * to schedule_jobadd_assign_user through the AppMain cache; onActivityResult reads the choice
 * back. A token timeout starts a relogin, and its result, also on loginHandler, repeats the step
 * that currentStatus names.
 */
package com.zallalio.servicejdc.app.atd;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUserList;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.dialog.ParamSigner;

public class atd_statistics_view extends AppBaseActivity {
	private static final String TAG = atd_statistics_view.class.getSimpleName();

	/**
	 * getSignle selects the one-user monthly page and getMutli the multi-user daily page. getUser
	 * is only ever stored in currentStatus, where it marks that a relogin interrupted a user list
	 * load.
	 */
	public enum NowActionStatus {
		getSignle, getMutli, getUser
	}

	private AppMain appMain;
	private Context context;
	private Intent intent;
	private Bundle extras;
	private AlertDialogHelper alertHelper;
	private AppAsyncTask asyncTask;
	private ImageView singleImage, multiImage;
	private TextView dateText, timeText, weekText, userText;
	private RefreshableWebView refreshWebView;
	private WebView webView;
	private ProgressBar progressBar;
	private LinearLayout actionQueryLayout, actionQueryParamLayout, timeLayout;
	private ImageView searchImage, closeImage;
	/**
	 * True only when the atd_work_can_qry_others permission is granted and the caller did not pass
	 * BUNDLE_isQuery_self as true. It decides whether the single/multi switch and the user label
	 * get click listeners.
	 */
	private boolean canQueryOthers;
	private Button queryButton;
	private EditText hrEditText, dateEditText;
	/**
	 * Set when a touch lands on the clear icon of hrEditText, so that the click which follows the
	 * same gesture does not open a picker. The click listener resets it after each click it
	 * handles.
	 */
	private boolean suppressClick = false;
	private Dialog dialog;
	/**
	 * Whether the query panel is meant to be open. It is saved in the instance state so a restored
	 * screen reopens the panel, and animationListener reads it to decide whether a finished
	 * animation should hide the panel.
	 */
	private boolean toggleMode;
	/**
	 * Picker mode of the last openAssignPage call. onActivityResult reads it to decide whether the
	 * returned list sets the one-user target or the multi-user selection, so it is saved across
	 * destruction.
	 */
	boolean isSingle = true;
	/**
	 * Users chosen in the query panel but not yet applied, with several serial numbers or names
	 * joined by AppConfig.strDOT. The query button copies them into queryUserSn and queryUserName.
	 */
	private String cacheUserSn = "", cacheUserName = "";
	/**
	 * Date picked in the query panel; it becomes selectedDate only when the query button is
	 * pressed.
	 */
	private String cacheDate;
	/**
	 * Applied multi-user selection, sent as user_sn to the multi-user page; an empty value is sent
	 * as it is.
	 */
	private String queryUserSn = "", queryUserName = "";
	private AppAsyncTask.GetUserListTask getUserListTask;
	/**
	 * The view that asked for the user picker, kept while the user list is still loading so that
	 * the 11214 case can open the picker in the matching mode. openAssignPage clears it after each
	 * use.
	 */
	private View pendingView = null;
	/**
	 * userList holds the raw ItemUserList entries from the server or the restored cache, and
	 * buildUserListData derives userListData from it. The group and project lists start out empty
	 * so setUsergroupList and setProjectList can clear them.
	 */
	private List userList, userListData, groupListData = new ArrayList(), projectListData = new ArrayList();
	/**
	 * True only from a restore until the first load finishes. During that span initData and
	 * loadStatisticsPage use the restored values; clearSystemReleaseCache resets the flag.
	 */
	private boolean isSysDestroy = false;
	String postParams = "";
	/**
	 * URL of the current main page. The WebView callbacks compare against it to tell the main
	 * document from subresources. It is cleared when there is no network so that no later callback
	 * matches it.
	 */
	private String pageUrl = "";
	/**
	 * Highest progress value shown for the current load. onPageStarted resets it to 10 and
	 * onProgressChanged only raises it.
	 */
	private int progress = 5;
	private boolean isLoading = false;
	boolean isQuerySelf = false;
	/**
	 * userSn and userName name the target of the single-user page. selectedDate is the yyyy-MM-dd
	 * day of the multi-user page, and selectedYearMonth is the yyyy-MM month of the single-user
	 * page.
	 */
	private String userSn, userName, selectedDate, selectedYearMonth;
	/**
	 * queryStatus is the page mode on screen. currentStatus is what loginHandler resumes after a
	 * relogin; it equals queryStatus except while a user list relogin is pending.
	 */
	private NowActionStatus queryStatus = NowActionStatus.getSignle, currentStatus = queryStatus;
	private int year;
	/**
	 * Both are split out of a yyyy-MM value: year is parsed to an int and month stays text, so it
	 * keeps its leading zero in the single-user request.
	 */
	private String month;

	/**
	 * Receives the results of the tasks that asyncTask creates, since onCreate builds asyncTask
	 * with this handler. It is also passed to reLoginBack.
	 */
	public Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle_Back = msg.getData();

			boolean asyncStatus = false, asyncNoNetwork = false;
			String asyncErrMsg = "";
			String asyncData = "";
			String sMsg = "";

			switch (msg.what) {

			case 10002:

				// The 10002 case parses the payload as InfoLoginApp. On status "0" the login
				// parameters are stored, but the interrupted step is repeated only if sMsg ends up
				// empty. A non-empty transport error text left in sMsg still sends the user to
				// startLogin.
				asyncStatus = bundle_Back.getBoolean("AsyncStatus");
				asyncNoNetwork = bundle_Back.getBoolean("AsyncNoNetwork");
				asyncErrMsg = bundle_Back.getString("AsyncErrMsg");
				asyncData = bundle_Back.getString("AsyncData");
				sMsg = asyncErrMsg;

				boolean isOtherLogin = false;

				if (asyncStatus) {

					InfoLoginApp infoLogin = InfoLoginApp.convStringToItem(asyncData);

					if (infoLogin != null) {

						if (infoLogin.getStatus().equalsIgnoreCase("0")) {
							setLogin_SuccParam(infoLogin);
							setCanAttachFileFlag(infoLogin.getCan_attach_file());
							setIsLoginSucc(true);
						} else {
							// Status "-2" reaches startLogin as isOtherLogin. Any other non-zero
							// status shows the server message, or the default login error when
							// that message is empty.
							isOtherLogin = infoLogin.getStatus().equalsIgnoreCase("-2") ? true : false;
							sMsg = isEmptyString(infoLogin.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLogin.getMsg();
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + sMsg);
						sMsg = sMsg.equalsIgnoreCase("") ? getResources().getString(R.string.err_LOGIN_default) : sMsg;
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + isOtherLogin);

					if (!sMsg.equalsIgnoreCase("")) {
						startLogin(context, sMsg, isOtherLogin, asyncData);
					} else {
						// relogin is success, so reset function reLogin
						setIsRunReLogin(false);

						// A page mode reloads the statistics page. getUser fetches the user list
						// again, so the picker that was waiting for it can still open.
						switch (currentStatus) {
						case getSignle:
						case getMutli:

							loadStatisticsPage();

							break;
						case getUser:
							loadUserList(true);

							break;
						}
					}
				} else {
					// On transport failure the relogin flag is reset and the error is shown;
					// nothing is reloaded.
					setIsRunReLogin(false);
					showToastActivityLocate(isEmptyString(asyncErrMsg) ? getResources().getString(R.string.err_LOGIN_default) : asyncErrMsg);
				}

				// Loading indicators are cleared on every outcome of this case.
				clearAllLoading();

				break;

			case 11214:

				asyncStatus = bundle_Back.getBoolean("AsyncStatus");
				asyncNoNetwork = bundle_Back.getBoolean("AsyncNoNetwork");
				asyncErrMsg = bundle_Back.getString("AsyncErrMsg");
				asyncData = bundle_Back.getString("AsyncData");
				sMsg = asyncErrMsg;

				// Resetting currentStatus here keeps it at getUser only while the relogin below is
				// pending. In that state the 10002 case calls loadUserList(true) instead of
				// reloading the page.
				currentStatus = queryStatus;

				if (asyncStatus) {
					InfoUserList infoUserList = InfoUserList.convStringToItem(asyncData);

					if (infoUserList != null) {

						if (infoUserList.getStatus().equalsIgnoreCase("0")) {
							// userList must be set before openAssignPage, because
							// buildUserListData reads it. The project and group lists are rebuilt
							// from the same response.
							userList = infoUserList.getData();

							setProjectList(infoUserList.getProj());
							setUsergroupList(infoUserList.getUsergroup());

							openAssignPage(pendingView);

						} else if (infoUserList.getStatus().equalsIgnoreCase("-2")) {
							currentStatus = NowActionStatus.getUser;

							reLoginBack(context, loginHandler);
						} else {
							sMsg = infoUserList.getMsg().equalsIgnoreCase("") ? getResources()
									.getString(R.string.err_GetUserList_default) : infoUserList.getMsg();
						}
					} else {
						sMsg = getResources().getString(R.string.err_GetUserList_default);
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + asyncErrMsg);

					sMsg = asyncErrMsg.equalsIgnoreCase("") ? getResources()
							.getString(R.string.err_GetUserList_default) : asyncErrMsg;
				}

				if (!sMsg.equalsIgnoreCase("")) {
					showToastActivityLocate(sMsg);
				}

				break;
			}
		}
	};

	/**
	 * Creates a fresh task on each call and starts it on the UI thread. The result is handled in
	 * the 11214 case of loginHandler, which parses it as InfoUserList. getUserListTask is kept so
	 * that onDestroy can cancel it.
	 */
	private void loadUserList(final boolean showTips) {
		runOnUiThread(new Runnable() {
			public void run() {
				getUserListTask = asyncTask.createGetUserListTask(showTips);
				getUserListTask.execute("2");
			}
		});
	}

	/**
	 * Converts userList into ItemListData rows for the picker, and does so only once. If
	 * userListData already exists it is returned unchanged, even when userList has since been
	 * replaced. If userList is null, nothing is built and userListData stays null.
	 */
	private void buildUserListData() {
		if (userListData != null) {
			return;
		}

		if (userList != null) {
			userListData = new ArrayList();

			for (Iterator localIterator = userList.iterator(); localIterator.hasNext();) {
				ItemUserList item = (ItemUserList) localIterator.next();

				ItemListData itemListData = new ItemListData();

				// The key is the user serial as text. openAssignPage matches these keys for
				// preselection, and the picker returns them to onActivityResult.
				itemListData.setKey(String.valueOf(item.getUser_sn()));

				// The subject combines name, id, organisation, project and group. Splitting on
				// newlines with limit -1 keeps trailing empty lines, and each line becomes a plain
				// subject entry with -1 for image, colour and size.
				String sSubject = String.format(
						getResources().getString(R.string.schedule_jobadd_user_data_byUser),
						new Object[] { item.getUser_name(), item.getUser_id(), item.getOrg_name(),
								item.getProj_name(), item.getUsergroup_name() });

				itemListData.setSubject(sSubject);

				if (!isEmptyString(sSubject)) {
					String[] sSubjects = sSubject.split("\n", -1);

					List subjectList = new ArrayList();

					for (int i = 0; i < sSubjects.length; i++) {
						ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
						itemListDataSubject.setSubject(sSubjects[i]);
						itemListDataSubject.setImageID(-1);
						itemListDataSubject.setIsBold(false);
						itemListDataSubject.setTextColor(-1);
						itemListDataSubject.setTextSize(-1);

						subjectList.add(itemListDataSubject);
					}

					itemListData.setSubjectList(subjectList);
				}

				String sShowData = String.format(
						getResources().getString(R.string.schedule_jobadd_user_showdata),
						new Object[] { item.getUser_name(), item.getOrg_name() });

				// Only the user name is shown, so onActivityResult receives names from here. Rows
				// are ordered by name, then organisation.
				itemListData.setShowData(item.getUser_name());

				itemListData.setOrderbykey1(item.getUser_name());
				itemListData.setOrderbykey2(item.getOrg_name());

				itemListData.setIsMust(false);
				itemListData.setIsSelect(false);

				userListData.add(itemListData);
			}
		}
	}

	/**
	 * Rebuilds the whole request from the current fields and posts it. Every selection change,
	 * refresh, relogin and result code 108 or 996 ends up here. When the caller is already on the
	 * UI thread, runOnUiThread runs the body at once; initData depends on this because it clears
	 * isSysDestroy right after the call.
	 */
	private void loadStatisticsPage() {

		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setVisibility(View.GONE);

				// A restored screen reopens the query panel as it was saved; otherwise the panel
				// is closed before each load.
				if (isSysDestroy) {
					toggle(toggleMode);
				} else {
					toggle(false);
				}

				List<Pair> listParams = new ArrayList<>();

				ParamSigner signer;
				// The single-user request carries token, user_sn, year, month and culture. sig
				// must be added last, because the signer only receives the pairs added before it;
				// any pair added after it would fall outside the signature.
				if (queryStatus == NowActionStatus.getSignle) {
					pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey),
							AppUtility.getServerHost(context)) + "/APPAPI/atd/PunchStatistics_SingleUser.aspx";

					postParams = "";

					try {
						listParams.add(new Pair("token", appMain.getParam(
								AppUtility.ParamKey.setting_login_token_savep, true)));
						listParams.add(new Pair("user_sn", userSn));
						listParams.add(new Pair("year", year));
						listParams.add(new Pair("month", month));
						listParams.add(new Pair("culture", LanguageUtility
								.getApiLanguageParam(AppUtility.lang_setting)));
						signer = new ParamSigner();
						signer.addParams(listParams);
						listParams.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(getResources()
								.getString(R.string.appkey)))));
					} catch (NoSuchAlgorithmException e) {
						showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
								String.valueOf(e.getMessage())));
					}
				} else {

					pageUrl = AppConfig.getURL(getResources().getString(R.string.appkey),
							AppUtility.getServerHost(context)) + "/APPAPI/atd/PunchStatistics_MultiUser.aspx";

					postParams = "";
					try {
						listParams.add(new Pair("token", appMain.getParam(
								AppUtility.ParamKey.setting_login_token_savep, true)));
						// user_sn here is queryUserSn, which may hold several serials joined by
						// AppConfig.strDOT, or nothing.
						listParams.add(new Pair("date", selectedDate));
						listParams.add(new Pair("user_sn", queryUserSn));
						listParams.add(new Pair("culture", LanguageUtility
								.getApiLanguageParam(AppUtility.lang_setting)));
						signer = new ParamSigner();
						signer.addParams(listParams);
						listParams.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(getResources()
								.getString(R.string.appkey)))));
					} catch (NoSuchAlgorithmException e) {
						showToastActivityLocate(getResources().getString(R.string.webview_error_msg,
								String.valueOf(e.getMessage())));
					}
				}

				// The pair list, including sig, becomes the body posted below.
				postParams = getUrlParamString(listParams);

				WebSettings settings = webView.getSettings();
				settings.setSupportZoom(false);
				settings.setBuiltInZoomControls(false);
				settings.setJavaScriptEnabled(true);
				settings.setDefaultTextEncodingName("utf-8");
				settings.setUseWideViewPort(true);
				// LOAD_NO_CACHE together with clearCache(true) makes every load fetch the page
				// from the server. The user agent is replaced by "token=" followed by the stored
				// login token.
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				settings.setLoadWithOverviewMode(true);
				settings.setUserAgentString("token="
						+ appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

				webView.clearCache(true);

				webView.requestFocus();
				webView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// Example: after onPageStarted sets 10, updates of 5 and 8 are ignored and
						// 40 is shown. At 100, the bar and loading dialog close only when the
						// view's URL equals pageUrl.
						if (newProgress < 100) {
							if (progress < newProgress) {
								progress = newProgress;
								progressBar.setProgress(newProgress);
							}

						} else {
							if (pageUrl.equalsIgnoreCase(view.getUrl())) {
								progressBar.setVisibility(View.GONE);
								closeLoading();
							}

						}
					}
				});

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");

						if (isServicejdcAction(url)) {
							showToast(context.getResources().getString(R.string.err_msg_param_error));
							return true;
						}

						return openOtherHostOutside(url);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");

						return super.shouldOverrideUrlLoading(view, request);
					}

					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");

						closeLoading();

						boolean isMainRequest = request.getUrl().toString().equalsIgnoreCase(pageUrl);

						int iErrorCode = error.getErrorCode();
						String strErrorMsg = error.getDescription() == null ? "" : error.getDescription().toString();
						strErrorMsg = String.valueOf(iErrorCode)
								+ (strErrorMsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + strErrorMsg;

						if (!checkTokenTimeOut(view, iErrorCode, true)) {

							if (isMainRequest) {
								view.loadUrl("about:blank");
							}

							showToastActivityLocate(getResources()
									.getString(R.string.webview_error_msg, strErrorMsg));
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");

						closeLoading();

						boolean isMainRequest = failingUrl.equalsIgnoreCase(pageUrl);

						description = description == null ? "" : description;

						String strErrorMsg = String.valueOf(errorCode)
								+ (description.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + description;

						if (!checkTokenTimeOut(view, errorCode, true)) {
							if (isMainRequest) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources()
									.getString(R.string.webview_error_msg, strErrorMsg));
						}
					}

					@Override
					public void onReceivedHttpError(WebView view, WebResourceRequest request,
							WebResourceResponse errorResponse) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");

						super.onReceivedHttpError(view, request, errorResponse);

						progressBar.setVisibility(View.GONE);
						closeLoading();

						boolean isMainRequest = request.getUrl().toString().equalsIgnoreCase(pageUrl);

						int iErrorCode = errorResponse.getStatusCode();

						String strErrorMsg = errorResponse.getReasonPhrase() == null ? "" : errorResponse
								.getReasonPhrase();
						strErrorMsg = String.valueOf(iErrorCode)
								+ (strErrorMsg.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + strErrorMsg;

						if (!checkTokenTimeOut(view, iErrorCode, true)) {
							if (isMainRequest) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources()
									.getString(R.string.webview_error_msg, strErrorMsg));
						}
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");

						closeLoading();

						error.getCertificate();

						showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));

						handler.cancel();
					}

					@Override
					public void onFormResubmission(WebView view, Message dontResend, Message resend) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");

						resend.sendToTarget();
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url);

						if (pageUrl.equalsIgnoreCase(url)) {
							showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, true,
									cancelListener);

							progress = 10;

							progressBar.setProgress(progress);
							progressBar.setVisibility(View.VISIBLE);
						}

						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");

						super.onPageFinished(view, url);

						progressBar.setVisibility(View.GONE);
						clearAllLoading();

						checkTokenTimeOut(view, -999, true);

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle="
								+ view.getTitle());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl="
								+ view.getUrl());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl="
								+ view.getOriginalUrl());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle="
								+ view.getOriginalUrl());
					}
				});

				if (McpUtility.chk3G_WifiIsConnect(context)) {
					// the parameters carry the login token, so only their size is traced
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams.length=" + postParams.length());

					showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, true, cancelListener);

					// The body is sent as the bytes of postParams in the platform default charset.
					webView.postUrl(pageUrl, postParams.getBytes());
				} else {
					// Without a network, pageUrl is cleared so no later callback treats a page as
					// the main one. The view is blanked and the pull-to-refresh state is finished.
					pageUrl = "";

					webView.loadUrl("about:blank");
					refreshWebView.onRefreshComplete();

					showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
				}
			}
		});
	}

	/**
	 * A null v opens the picker in single-select mode. Otherwise v's R.id.tag_Multi tag, the
	 * joined serials, preselects users. Example, with D standing for AppConfig.strDOT: tag 3D12
	 * gives sCacheID D3D12D; key 3 matches as D3D, while key 1 (D1D) and key 2 (D2D) do not, which
	 * is why keys are wrapped on both sides.
	 */
	private void openAssignPage(View v) {

		buildUserListData();

		String sCacheID = "";

		if (v == null) {
			isSingle = true;
		} else {
			isSingle = false;
			String sUserSn = (String) v.getTag(R.id.tag_Multi);

			if (!isEmptyString(sUserSn)) {
				sCacheID = AppConfig.strDOT + sUserSn + AppConfig.strDOT;
			}
		}

		for (int i = 0; userListData != null && i < userListData.size(); i++) {
			if (sCacheID.contains(AppConfig.strDOT + ((ItemListData) userListData.get(i)).getKey()
					+ AppConfig.strDOT)) {
				((ItemListData) userListData.get(i)).setIsSelect(true);
			} else {
				((ItemListData) userListData.get(i)).setIsSelect(false);
			}
		}

		// With no users there is only a toast, and no picker opens.
		if ((userListData == null) || (userListData.size() <= 0)) {
			showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), Gravity.CENTER, true);
		} else {

			List assignList = convertToAssignList(userList);

			String strTitle = getResources().getString(R.string.attend_schedule_query_hr);

			// Stale entries at the next activity level are removed first. Then the assign list and
			// the user, group and project rows are stored there for schedule_jobadd_assign_user,
			// which is started with request code 520 and the single flag.
			appMain.removeCacheDataByType(schedule_jobadd_assign_user.TAG, false, iActivityLevelNext);

			Intent intent = new Intent();
			List cacheDatas = new ArrayList();
			cacheDatas.add(appMain.createTransaction("BUNDLE_ItemAssignList",
					ItemAssignList.convListToString(assignList)));
			cacheDatas.add(appMain.createTransaction("BUNDLE_ItemListData_Assign",
					ItemListData.convListToString(userListData)));
			cacheDatas.add(appMain
					.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(groupListData)));
			cacheDatas.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT",
					ItemListData.convListToString(projectListData)));

			appMain.setCacheDataByType(schedule_jobadd_assign_user.TAG, cacheDatas, false, iActivityLevelNext);

			Bundle bundle = new Bundle();
			bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
			bundle.putString("BUNDLE_ActivityTitle", strTitle);
			bundle.putBoolean("BUNDLE_IsSingle", isSingle);
			intent.putExtras(bundle);

			intent.setClass(context, schedule_jobadd_assign_user.class);
			startActivityForResult(intent, 520);
		}

		// Cleared on both branches, so a later user label click opens the picker in single mode.
		pendingView = null;
	}

	/**
	 * When isTokenTimeOut reports a timeout, shows a loading dialog that cannot be cancelled and
	 * starts reLoginBack; the 10002 case later repeats the current step. Returns the flag so
	 * callers can skip their own error toast.
	 */
	private boolean checkTokenTimeOut(WebView view, int iErrorCode, boolean isReLogin) {
		boolean blnIsTimeOut = isTokenTimeOut(view, iErrorCode, isReLogin);
		if (blnIsTimeOut) {
			runOnUiThread(new Runnable() {
				public void run() {
					showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
				}
			});

			reLoginBack(context, loginHandler);
		}
		return blnIsTimeOut;
	}

	/**
	 * Ends the restore phase and removes the lists that saveCacheWhenSystemRelease stored under
	 * TAG at iActivityLevel, once initData has used them.
	 */
	private void clearSystemReleaseCache() {
		isSysDestroy = false;

		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}

	/**
	 * Attached to the loading dialogs of page loads. Cancelling closes the dialog and shows a
	 * notice; it does not stop the WebView.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface d) {
			closeLoading();

			showToast(getResources().getString(R.string.dataquery_main_msg_with_data_NotFinish), Gravity.CENTER);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Clicks that isClickOverCheckTime rejects for this view id and time end here with no
			// state change.
			if (!isClickOverCheckTime(new Date().getTime(), v.getId())) {
				return;
			}

			switch (v.getId()) {
			case R.id.include_head_bar_rlLeft:
				goBack(context, intent, sNowNodeCode, 2);
				break;
			case R.id.atd_statistics_view_edtQuery_Date:

				// Skipped when a touch on the clear icon has set suppressClick for this gesture.
				if (!suppressClick) {
					showDateDialog(v);
				}
				break;

			case R.id.atd_statistics_view_btnQuery:
				// Commits the panel edits to the fields the multi-user request uses, shows the
				// date, then reloads.
				selectedDate = cacheDate;
				queryUserSn = cacheUserSn;
				queryUserName = cacheUserName;

				timeText.setText(selectedDate);

				loadStatisticsPage();
				break;

			case R.id.atd_statistics_view_edtQuery_Hr:
				if (!suppressClick) {
					// v is kept so the picker opens in multi mode even if the list has to be
					// fetched first. The list is fetched only when it is missing and others may be
					// queried; otherwise the picker opens from whatever userList holds.
					pendingView = v;

					if ((userList == null) && (canQueryOthers)) {
						loadUserList(true);
					} else {
						openAssignPage(pendingView);
					}
				}
				break;

			case R.id.atd_statistics_view_ivClose:
				toggleClose();
				break;

			case R.id.atd_statistics_view_ivMutli:
				// Switching mode sets both statuses, swaps which controls are visible, disables
				// the button of the mode now shown, then reloads.
				currentStatus = queryStatus = NowActionStatus.getMutli;
				userText.setVisibility(View.GONE);
				dateText.setVisibility(View.GONE);
				timeLayout.setVisibility(View.VISIBLE);
				singleImage.setEnabled(true);
				multiImage.setEnabled(false);
				searchImage.setVisibility(View.VISIBLE);
				loadStatisticsPage();
				break;

			case R.id.atd_statistics_view_ivSearch:
				toggle(true);
				break;

			case R.id.atd_statistics_view_ivSignle:
				currentStatus = queryStatus = NowActionStatus.getSignle;
				userText.setVisibility(View.VISIBLE);
				dateText.setVisibility(View.VISIBLE);
				timeLayout.setVisibility(View.GONE);
				singleImage.setEnabled(false);
				multiImage.setEnabled(true);
				searchImage.setVisibility(View.GONE);
				loadStatisticsPage();
				break;

			// All three open the day dialog seeded from timeText, and timeText's id routes the
			// chosen day back through dateHandler.
			case R.id.atd_statistics_view_tvTime:
			case R.id.atd_statistics_view_tvWeek:
			case R.id.atd_statistics_view_llTime:
				showDateDialog(timeText);
				break;

			case R.id.atd_statistics_view_tvDate:
				showDateYMDialog(v);
				break;

			// pendingView is normally null here, since openAssignPage clears it, so this picker is
			// single-select.
			case R.id.atd_statistics_view_tvUser:
				if ((userList == null) && (canQueryOthers)) {
					loadUserList(true);
				} else {
					openAssignPage(pendingView);
				}
				break;
			}
			// Resetting after each handled click limits the suppression to the click that follows
			// a touch on the clear icon.
			suppressClick = false;
		}
	};

	/**
	 * singleImage and userText get listeners only when canQueryOthers is true; otherwise the
	 * screen stays on the user's own data.
	 */
	private void setListener() {
		if (canQueryOthers) {
			singleImage.setOnClickListener(clickListener);
			userText.setOnClickListener(clickListener);
		}

		multiImage.setOnClickListener(clickListener);
		timeLayout.setOnClickListener(clickListener);
		timeText.setOnClickListener(clickListener);
		weekText.setOnClickListener(clickListener);
		dateText.setOnClickListener(clickListener);
		searchImage.setOnClickListener(clickListener);
		closeImage.setOnClickListener(clickListener);
		hrEditText.setOnClickListener(clickListener);
		dateEditText.setOnClickListener(clickListener);
		queryButton.setOnClickListener(clickListener);

		timeText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "afterTextChanged");
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "beforeTextChanged");
			}

			// The weekday is recomputed whenever timeText holds a valid date, and blanked if the
			// lookup throws. Text that is not a valid date leaves the previous weekday in place.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onTextChanged");

				if (DateTimeUtility.isValidDate(timeText.getText().toString())) {
					try {
						weekText.setText("("
								+ DateTimeUtility.getWeekDay(timeText.getText().toString(),
										LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)) + ")");
					} catch (Exception e) {
						weekText.setText("");
					}
				}
			}
		});

		// A touch that ends on the right compound drawable, between the width minus the total
		// right padding and the width, clears the selection: both cache fields and the tag are
		// emptied, and suppressClick is set. Returning false lets the EditText handle the touch
		// too, so the click still fires and is suppressed there.
		hrEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				EditText edit = (EditText) v;

				if ((event.getAction() == MotionEvent.ACTION_UP) && (edit.getCompoundDrawables()[2] != null)) {
					if ((event.getX() > edit.getWidth() - edit.getTotalPaddingRight())
							&& (event.getX() < edit.getWidth())) {
						suppressClick = true;

						cacheUserSn = "";
						cacheUserName = "";

						edit.setTag(R.id.tag_Multi, cacheUserSn);
						edit.setText(cacheUserName);
					}
				}

				return false;
			}
		});

		// While the field is enabled, the clear icon is shown only when the text is non-empty. It
		// reuses the current right drawable, or bi5_blue when there is none.
		hrEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (hrEditText.isEnabled()) {
					Drawable imgClose = hrEditText.getCompoundDrawables()[2];

					if (imgClose == null) {
						imgClose = getResources().getDrawable(R.drawable.bi5_blue);
					}

					imgClose.setBounds(0, 0, imgClose.getIntrinsicWidth(), imgClose.getIntrinsicHeight());

					imgClose = s.length() > 0 ? imgClose : null;

					hrEditText.setCompoundDrawables(hrEditText.getCompoundDrawables()[0],
							hrEditText.getCompoundDrawables()[1], imgClose, hrEditText.getCompoundDrawables()[3]);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Pull-to-refresh reloads with the current fields.
		refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
			public void onRefresh() {
				loadStatisticsPage();
			}
		});
	}

	/**
	 * Hiding the panel finishes here. If toggleMode is false when an animation ends, toggleClose
	 * hides the layout; after a show, only the animation is cleared.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			if (!toggleMode) {

				toggleClose();
			} else {
				actionQueryParamLayout.clearAnimation();
			}
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}
	};

	/**
	 * Creates the RefreshableWebView in code, adds it to the llWebview layout at full size with
	 * weight 1, and takes webView from it. When others may be queried, the controls then follow
	 * queryStatus; otherwise the single and multi buttons are hidden and the user label is
	 * disabled.
	 */
	private void setView() {
		dateText = ((TextView) findViewById(R.id.atd_statistics_view_tvDate));
		timeLayout = ((LinearLayout) findViewById(R.id.atd_statistics_view_llTime));
		timeText = ((TextView) findViewById(R.id.atd_statistics_view_tvTime));
		weekText = ((TextView) findViewById(R.id.atd_statistics_view_tvWeek));
		userText = ((TextView) findViewById(R.id.atd_statistics_view_tvUser));

		LinearLayout webViewLayout = (LinearLayout) findViewById(R.id.atd_statistics_view_llWebview);
		refreshWebView = new RefreshableWebView(context, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		refreshWebView.setLayoutParams(params);
		webViewLayout.addView(refreshWebView);

		singleImage = ((ImageView) findViewById(R.id.atd_statistics_view_ivSignle));
		multiImage = ((ImageView) findViewById(R.id.atd_statistics_view_ivMutli));
		progressBar = ((ProgressBar) findViewById(R.id.atd_statistics_view_pbWebviewProgress));
		actionQueryLayout = ((LinearLayout) findViewById(R.id.atd_statistics_view_llActionQuery));
		actionQueryParamLayout = ((LinearLayout) findViewById(R.id.atd_statistics_view_llActionQueryParam));
		searchImage = ((ImageView) findViewById(R.id.atd_statistics_view_ivSearch));
		closeImage = ((ImageView) findViewById(R.id.atd_statistics_view_ivClose));
		queryButton = ((Button) findViewById(R.id.atd_statistics_view_btnQuery));
		hrEditText = ((EditText) findViewById(R.id.atd_statistics_view_edtQuery_Hr));
		dateEditText = ((EditText) findViewById(R.id.atd_statistics_view_edtQuery_Date));

		webView = refreshWebView.getWebView();

		setMenuBar(context, sNowNodeCode, false);

		// The search icon belongs to multi mode only.
		searchImage.setVisibility(View.GONE);

		if (canQueryOthers) {
			if (queryStatus == NowActionStatus.getSignle) {
				singleImage.setEnabled(false);
				multiImage.setEnabled(true);
				userText.setVisibility(View.VISIBLE);
				dateText.setVisibility(View.VISIBLE);
				timeLayout.setVisibility(View.GONE);
				searchImage.setVisibility(View.GONE);
			} else {
				singleImage.setEnabled(true);
				multiImage.setEnabled(false);
				userText.setVisibility(View.GONE);
				dateText.setVisibility(View.GONE);
				timeLayout.setVisibility(View.VISIBLE);
				searchImage.setVisibility(View.VISIBLE);
			}

		} else {
			userText.setEnabled(false);
			singleImage.setVisibility(View.GONE);
			multiImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores the fields from savedInstanceState; a null queryStatus falls back to getSignle. It
	 * then reloads the lists that saveCacheWhenSystemRelease stored under TAG at iActivityLevel,
	 * matching each entry by its tid.
	 */
	private void getCacheData(Bundle savedInstanceState) {

		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysDestroy = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");

			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysDestroy);
		}

		if (savedInstanceState.containsKey("BUNDLE_nowQueryAction")) {
			queryStatus = (NowActionStatus) savedInstanceState.getSerializable("BUNDLE_nowQueryAction");
		}

		queryStatus = queryStatus == null ? NowActionStatus.getSignle : queryStatus;
		currentStatus = queryStatus;

		if (savedInstanceState.containsKey("BUNDLE_sUser_sn")) {
			userSn = savedInstanceState.getString("BUNDLE_sUser_sn");
		}

		if (savedInstanceState.containsKey("BUNDLE_sUserName")) {
			userName = savedInstanceState.getString("BUNDLE_sUserName");
		}

		if (savedInstanceState.containsKey("BUNDLE_sDate")) {
			selectedDate = savedInstanceState.getString("BUNDLE_sDate");
		}

		if (savedInstanceState.containsKey("BUNDLE_sDateYM")) {
			selectedYearMonth = savedInstanceState.getString("BUNDLE_sDateYM");
		}

		queryUserSn = savedInstanceState.getString("BUNDLE_user_snQry");
		queryUserName = savedInstanceState.getString("BUNDLE_user_nameQry");
		cacheDate = savedInstanceState.getString("BUNDLE_CacheDate");
		cacheUserSn = savedInstanceState.getString("BUNDLE_CacheUserSN");
		cacheUserName = savedInstanceState.getString("BUNDLE_CacheUserName");
		toggleMode = savedInstanceState.getBoolean("BUNDLE_toggle_mode");
		isSingle = savedInstanceState.getBoolean("BUNDLE_isSingle");

		List<ItemAppTransation> lstItemAppTransation = appMain.getCacheDataByType(TAG, true, iActivityLevel);

		for (Iterator localIterator = lstItemAppTransation.iterator(); localIterator.hasNext();) {
			ItemAppTransation itemAppTransation = (ItemAppTransation) localIterator.next();

			if (itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemAttendUser")) {
				userList = ItemUserList.convStringToList(itemAppTransation.getTdata());
			} else if (itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Group")) {
				groupListData = ItemListData.convStringToList(itemAppTransation.getTdata());
			} else if (itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Project")) {
				projectListData = ItemListData.convStringToList(itemAppTransation.getTdata());
			}
		}
	}

	/**
	 * The user, group and project lists go into the AppMain cache, not the Bundle. Nothing is
	 * stored while userList is null, so a restored screen fetches users again when the picker is
	 * next asked for.
	 */
	private void saveCacheWhenSystemRelease() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
		if (userList != null) {
			List cacheDatas = new ArrayList();
			cacheDatas.add(appMain.createTransaction("BUNDLE_lstItemAttendUser",
					ItemUserList.convListToString(userList)));
			cacheDatas.add(appMain.createTransaction("BUNDLE_lstItemListData_Group",
					ItemListData.convListToString(groupListData)));
			cacheDatas.add(appMain.createTransaction("BUNDLE_lstItemListData_Project",
					ItemListData.convListToString(projectListData)));
			appMain.setCacheDataByType(TAG, cacheDatas, true, iActivityLevel);
		}
	}

	private void initItem() {
		canQueryOthers = isUserPermissionEnable(ItemPermission.PermissionKey.atd_work_can_qry_others);

		// isQuerySelf is assigned inside the condition, so it stays false when the extra is
		// missing.
		if ((this.extras != null) && (this.extras.containsKey("BUNDLE_isQuery_self"))
				&& ((this.isQuerySelf = this.extras.getBoolean("BUNDLE_isQuery_self")))) {
			canQueryOthers = false;
		}
	}

	/**
	 * Needs setView to have run. It sets up the mode controls, fills the date and user fields,
	 * loads the page, and ends the restore phase.
	 */
	private void initData() {
		if (queryStatus == NowActionStatus.getSignle) {
			singleImage.setEnabled(false);
			multiImage.setEnabled(true);
			userText.setVisibility(View.VISIBLE);
			dateText.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.GONE);
		} else {
			singleImage.setEnabled(true);
			multiImage.setEnabled(false);
			userText.setVisibility(View.GONE);
			dateText.setVisibility(View.GONE);
			timeLayout.setVisibility(View.VISIBLE);
		}

		// Restore path: year and month are split from the saved yyyy-MM value, so
		// selectedYearMonth must have been saved.
		if (isSysDestroy) {
			timeText.setText(selectedDate);
			year = Integer.parseInt(selectedYearMonth.split("-")[0]);
			month = selectedYearMonth.split("-")[1];
		} else {
			// Fresh start: today's date in yyyy-MM-dd form. month is its second part, with two
			// digits, and its first seven characters give yyyy-MM. The single-user target defaults
			// to the logged-in user taken from the stored user info, and panel edits are cleared.
			final Calendar now = Calendar.getInstance(Locale.ENGLISH);
			year = now.get(Calendar.YEAR);
			month = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()).split("-")[1];

			selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());

			String sData = appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true);
			ItemUserInfo userInfo = ItemUserInfo.convStringToItem(sData);

			userSn = userInfo.getUser_sn();
			userName = userInfo.getName();
			if (selectedDate != null && selectedDate.length() >= 7) {
				selectedYearMonth = selectedDate.substring(0, 7);
			}

			cacheDate = selectedDate;
			cacheUserSn = "";
			cacheUserName = "";
		}
		timeText.setText(selectedDate);
		dateText.setText(selectedYearMonth);
		userText.setText(userName);

		// Fields are filled before the load. clearSystemReleaseCache runs after it, because
		// loadStatisticsPage reads isSysDestroy synchronously during this call.
		fillQueryFields();

		loadStatisticsPage();

		clearSystemReleaseCache();
	}

	private void showToastActivityLocate(String sMsg) {
		showToast(sMsg, Gravity.CENTER, true);
	}

	/**
	 * Outside a restore, resets the panel to the applied values and discards unapplied edits.
	 * During a restore it keeps the restored cache fields.
	 */
	public void fillQueryFields() {
		if (!isSysDestroy) {
			cacheDate = selectedDate;
			cacheUserSn = queryUserSn;
			cacheUserName = queryUserName;
		}

		dateEditText.setText(cacheDate);
		hrEditText.setTag(R.id.tag_Multi, cacheUserSn);
		hrEditText.setText(cacheUserName);
	}

	/**
	 * JavaScript and interaction are turned off while the query panel is open and turned back on
	 * when it closes.
	 */
	public void setWebEnabled(boolean enable) {
		webView.getSettings().setJavaScriptEnabled(enable);
		webView.setActivated(enable);
		webView.setEnabled(enable);
	}

	protected boolean handleBackPressed() {
		goBack(context, intent, sNowNodeCode, 2);
		return true;
	}

	/**
	 * Results are told apart by resultCode, not by requestCode.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode",
				String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode",
				String.valueOf(resultCode));

		boolean blnIsUserChange = false;

		switch (resultCode) {

		case 118:
			boolean blnIsCompress = false;
			// The returned list may be gzip-compressed and Base64-encoded, as BUNDLE_IS_COMPRESS
			// says. If decoding throws IOException, the raw string is parsed.
			blnIsCompress = (i != null) && (i.hasExtra("BUNDLE_IS_COMPRESS")) ? i.getBooleanExtra(
					"BUNDLE_IS_COMPRESS", false) : false;
			if ((i != null) && (i.hasExtra("BUNDLE_SELECT_RETURN"))) {
				String sCacheData = i.getStringExtra("BUNDLE_SELECT_RETURN");
				if (blnIsCompress) {
					try {
						sCacheData = CompressionUtility.gzipBase64Decode(sCacheData);
					} catch (IOException e) {
					}
				}
				List<ItemListData> itemList = ItemListData.convStringToList(sCacheData);

				// Single mode: the first returned item becomes the target and the page reloads; an
				// empty list changes nothing. Multi mode: only selected items count. Keys 3 and 12
				// with names A and B give 3D12 and ADB, D being AppConfig.strDOT, and these stay
				// in the panel until the query button is pressed.
				if (isSingle) {
					if (itemList != null && !itemList.isEmpty()) {
						ItemListData item = itemList.get(0);
						userSn = item.getKey();
						userName = item.getShowData();
						userText.setText(item.getShowData());

						loadStatisticsPage();
					}
				} else {
					if (itemList != null) {
						String sID = "";
						String sValue = "";
						for (int j = 0; j < itemList.size(); j++) {
							if (!itemList.get(j).getIsSelect()) {
								continue;
							}
							sID = sID
									+ (sID.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
									+ itemList.get(j).getKey();
							sValue = sValue
									+ (sValue.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
									+ itemList.get(j).getShowData();
						}

						cacheUserSn = sID;
						cacheUserName = sValue;
					} else {
						cacheUserSn = "";
						cacheUserName = "";
					}

					hrEditText.setTag(R.id.tag_Multi, cacheUserSn);
					hrEditText.setText(cacheUserName);
				}
			}
			break;

		// 108 reloads. 996 with BUNDLE_IS_USER_CHANGE true passes the same flag back to the
		// previous screen with code 996; otherwise it reloads.
		case 108:
			loadStatisticsPage();
			break;

		case 996:
			if ((i != null) && i.hasExtra("BUNDLE_IS_USER_CHANGE")) {
				blnIsUserChange = i.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
			}
			if (blnIsUserChange) {
				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				bundle.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);

				intent.putExtras(bundle);

				goBack(context, intent, sNowNodeCode, 996);
			} else {
				loadStatisticsPage();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, i);
	}

	/**
	 * Order matters: the language is set before super.onCreate, and state is restored before
	 * initItem and setView, so a restored queryStatus sets up the controls.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		AppUtility.setShowLanguage(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.atd_statistics_view);

		appMain = ((AppMain) getApplicationContext());
		context = this;
		alertHelper = new AlertDialogHelper(this);
		asyncTask = new AppAsyncTask(context, loginHandler);
		intent = getIntent();
		extras = getIntent().getExtras();

		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}

		initHeadBar(clickListener, R.string.atd_statistics_title, true, false);

		// Without a WebView core, an error dialog is shown and no views are wired up.
		if (!isExistWebViewCore()) {
			alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
					getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true,
					AlertDialogHelper.MessageType.alert);

			return;
		}

		initItem();

		setView();
		setListener();

		initData();
	}

	/**
	 * Cancels a pending user list task, detaches webView from its parent and stops it before
	 * destroying it, then releases asyncTask.
	 */
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
		cancelToast();

		if (this.getUserListTask != null) {
			this.getUserListTask.cancel(true);
		}

		if (this.webView != null) {
			if (this.webView.getParent() != null) {
				ViewGroup parent = (ViewGroup) this.webView.getParent();
				parent.removeView(this.webView);
			}
			this.webView.stopLoading();

			this.webView.removeAllViews();
			this.webView.destroy();
		}

		asyncTask.setRelease();
		super.onDestroy();
	}

	public void onPause() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");

		super.onPause();
	}

	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");

		super.onResume();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState",
				"onSaveInstanceState");

		super.onSaveInstanceState(savedInstanceState);

		// This flag marks the next onCreate as a restore; getCacheData reads it and
		// clearSystemReleaseCache clears it.
		savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);

		savedInstanceState.putSerializable("BUNDLE_nowQueryAction", queryStatus);
		savedInstanceState.putString("BUNDLE_sUser_sn", userSn);
		savedInstanceState.putString("BUNDLE_sUserName", userName);
		savedInstanceState.putString("BUNDLE_sDate", selectedDate);
		savedInstanceState.putString("BUNDLE_sDateYM", selectedYearMonth);
		savedInstanceState.putString("BUNDLE_user_snQry", queryUserSn);
		savedInstanceState.putBoolean("BUNDLE_toggle_mode", toggleMode);
		savedInstanceState.putBoolean("BUNDLE_isSingle", isSingle);
		savedInstanceState.putString("BUNDLE_user_nameQry", queryUserName);
		savedInstanceState.putString("BUNDLE_CacheDate", cacheDate);
		savedInstanceState.putString("BUNDLE_CacheUserSN", cacheUserSn);
		savedInstanceState.putString("BUNDLE_CacheUserName", cacheUserName);

		saveCacheWhenSystemRelease();
	}

	/**
	 * Message 3001 carries the chosen value in "data" and, in BUNDLE_OBJECT, the view id passed to
	 * createDialog. 3002 only dismisses. Both branches clear dialog so that another one can open.
	 */
	public Handler dateHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			switch (msg.what) {
			case 3001:
				bundle = msg.getData();
				int rtnTranID = bundle.getInt("BUNDLE_OBJECT");

				String strData = bundle.getString("data");

				switch (rtnTranID) {

				// Month and day choices reload the page at once; the panel date is only staged in
				// cacheDate.
				case R.id.atd_statistics_view_tvDate:
					selectedYearMonth = strData;
					year = Integer.parseInt(strData.split("-")[0]);
					month = strData.split("-")[1];
					dateText.setText(strData);

					loadStatisticsPage();
					break;

				case R.id.atd_statistics_view_tvTime:
					selectedDate = strData;
					timeText.setText(strData);

					loadStatisticsPage();
					break;

				case R.id.atd_statistics_view_edtQuery_Date:
					cacheDate = strData;
					dateEditText.setText(strData);
					break;

				}

				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;

			case 3002:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			}
		}
	};

	/**
	 * Always seeds from timeText, even when opened from the panel date field; v's id only routes
	 * the result. Only one dialog opens at a time, and creation errors appear as a bottom toast
	 * with the message and the seed.
	 */
	public void showDateDialog(View v) {
		DateTimeDialogHelper.DTDShowType showType = DateTimeDialogHelper.DTDShowType.eDate;
		InfoDateTime infoDateTime = new InfoDateTime();

		infoDateTime = InfoDateTime.getInfoDateTime(timeText.getText().toString());

		if ((dialog == null) || (!dialog.isShowing())) {
			try {
				DateTimeDialogHelper date = new DateTimeDialogHelper();
				dialog = date.createDialog(context, infoDateTime, showType, dateHandler, v.getId());
				dialog.show();
			} catch (IllegalArgumentException e) {
				String sMsg = "IllegalArgumentException：" + e.getMessage() + " / " + infoDateTime.toString();

				if (!sMsg.equalsIgnoreCase("")) {
					showToast(sMsg, Gravity.BOTTOM);
				}
			} catch (Exception e) {
				String sMsg = "Exception：" + e.getMessage() + " / " + infoDateTime.toString();

				if (!sMsg.equalsIgnoreCase("")) {
					showToast(sMsg, Gravity.BOTTOM);
				}
			}
		}
	}

	/**
	 * Same as showDateDialog, but picks a year and month, seeded from dateText.
	 */
	public void showDateYMDialog(View v) {
		DateTimeDialogHelper.DTDShowType showType = DateTimeDialogHelper.DTDShowType.eDateYM;
		InfoDateTime infoDateTime = new InfoDateTime();

		infoDateTime = InfoDateTime.getInfoDateTime(dateText.getText().toString());

		if ((dialog == null) || (!dialog.isShowing())) {
			try {
				DateTimeDialogHelper date = new DateTimeDialogHelper();

				dialog = date.createDialog(context, infoDateTime, showType, dateHandler, v.getId());
				dialog.show();
			} catch (IllegalArgumentException e) {
				String sMsg = "IllegalArgumentException：" + e.getMessage() + " / " + infoDateTime.toString();

				if (!sMsg.equalsIgnoreCase("")) {
					showToast(sMsg, Gravity.BOTTOM);
				}
			} catch (Exception e) {
				String sMsg = "Exception：" + e.getMessage() + " / " + infoDateTime.toString();

				if (!sMsg.equalsIgnoreCase("")) {
					showToast(sMsg, Gravity.BOTTOM);
				}
			}
		}
	}

	/**
	 * Sets toggleMode, switches web interaction the opposite way, and slides the panel. Example: a
	 * panel 300 px tall moves from -300 to 0 in 400 ms when shown, and from 0 to -300 in 200 ms
	 * when hidden. When shown, the fields are filled and the layouts made visible at once; when
	 * hidden, they stay visible until the animation end calls toggleClose.
	 */
	public void toggle(boolean show) {
		this.toggleMode = show;
		setWebEnabled(!show);

		// slide the query panel in from above, or back out of sight
		Animation animation;
		if (show) {
			animation = new TranslateAnimation(0.0f, 0.0f, -actionQueryParamLayout.getHeight(), 0.0f);
			animation.setDuration(400L);
		} else {
			animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -actionQueryParamLayout.getHeight());
			animation.setDuration(200L);
		}
		animation.setAnimationListener(animationListener);
		animation.setInterpolator(new AccelerateInterpolator(1.0f));
		actionQueryParamLayout.startAnimation(animation);

		if (show) {
			fillQueryFields();
			actionQueryLayout.setVisibility(View.VISIBLE);
			actionQueryParamLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes at once, with no animation. The close icon uses it directly, and animationListener
	 * uses it at the end of a hide.
	 */
	public void toggleClose() {
		toggleMode = false;
		actionQueryParamLayout.clearAnimation();
		actionQueryLayout.setVisibility(View.GONE);
		setWebEnabled(true);
	}

	/**
	 * Copies each user into an ItemAssignList, with the serial as an Integer and required set to
	 * "N". A null list gives an empty result.
	 */
	private List convertToAssignList(List<ItemUserList> userList) {
		List assignList = new ArrayList();

		if (userList != null) {
			for (Iterator localIterator = userList.iterator(); localIterator.hasNext();) {
				ItemUserList item = (ItemUserList) localIterator.next();

				ItemAssignList assignItem = new ItemAssignList();

				assignItem.setUser_sn(Integer.valueOf(item.getUser_sn()));
				assignItem.setUser_id(item.getUser_id());
				assignItem.setUser_name(item.getUser_name());
				assignItem.setOrg_name(item.getOrg_name());
				assignItem.setProj_name(item.getProj_name());
				assignItem.setRequired("N");
				assignItem.setProj_sn(item.getProj_sn());
				assignItem.setUsergroup_sn(item.getUsergroup_sn());
				assignItem.setUsergroup_name(item.getUsergroup_name());
				assignList.add(assignItem);
			}
		}

		return assignList;
	}

	/**
	 * Replaces groupListData with one unselected row per group. The key is the group serial, the
	 * shown value is the group name, and the subject is a single line, not split on newlines. A
	 * null list leaves it empty.
	 */
	private void setUsergroupList(List<ItemUsergroup> usergroupList) {
		ItemListData itemEnd;

		groupListData.clear();

		if (usergroupList != null) {
			for (int i = 0; i < usergroupList.size(); i++) {
				itemEnd = new ItemListData();
				itemEnd.setKey(usergroupList.get(i).getUsergroup_sn());
				String sSubject = String.format(
						getResources().getString(R.string.schedule_jobadd_user_data_byGroup),
						new Object[] { usergroupList.get(i).getUsergroup_name() });

				if (!isEmptyString(sSubject)) {
					List subjectList = new ArrayList();
					ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
					itemListDataSubject.setSubject(sSubject);
					itemListDataSubject.setImageID(-1);
					itemListDataSubject.setIsBold(false);
					itemListDataSubject.setTextColor(-1);
					itemListDataSubject.setTextSize(-1);
					subjectList.add(itemListDataSubject);
					itemEnd.setSubjectList(subjectList);
				}

				itemEnd.setSubject(sSubject);

				itemEnd.setShowData(usergroupList.get(i).getUsergroup_name());

				itemEnd.setIsSelect(false);

				groupListData.add(itemEnd);
			}
		}
	}

	/**
	 * Replaces projectListData with one unselected row per project. The key is the project serial,
	 * and the subject, built from the project id and name, is split into lines with limit -1.
	 */
	private void setProjectList(List<ItemProj> projList) {
		ItemListData itemEnd;

		projectListData.clear();

		if (projList != null) {
			for (int i = 0; i < projList.size(); i++) {
				itemEnd = new ItemListData();
				itemEnd.setKey(projList.get(i).getProj_sn());
				String sSubject = String.format(
						getResources().getString(R.string.schedule_jobadd_user_data_byProject),
						new Object[] { projList.get(i).getProj_id(),
								projList.get(i).getProj_name() });

				if (!isEmptyString(sSubject)) {
					String[] sSubjects = sSubject.split("\n", -1);

					List subjectList = new ArrayList();

					for (int j = 0; j < sSubjects.length; j++) {
						ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
						itemListDataSubject.setSubject(sSubjects[j]);
						itemListDataSubject.setImageID(-1);
						itemListDataSubject.setIsBold(false);
						itemListDataSubject.setTextColor(-1);
						itemListDataSubject.setTextSize(-1);
						subjectList.add(itemListDataSubject);
					}
					itemEnd.setSubjectList(subjectList);
				}

				itemEnd.setSubject(sSubject);

				itemEnd.setShowData(projList.get(i).getProj_name());

				itemEnd.setIsSelect(false);

				projectListData.add(itemEnd);
			}
		}
	}
}
