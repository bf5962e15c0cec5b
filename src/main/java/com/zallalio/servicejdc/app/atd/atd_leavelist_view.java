/*
 * Shows leave records in an embedded WebView by POSTing signed parameters to one of two server
 * pages: one user's records for a year and month, or several users' records for a single day.
 * Query values live in fields, and the slide-down query panel edits staging copies (queryDate,
 * cacheUserSn, cacheUserName) that the query button commits before refreshQuery posts again. Users
 * are picked in a separate chooser activity, which receives the once-loaded user, group and
 * project lists through the application cache; its selection comes back in onActivityResult. A
 * token timeout or a -2 status starts re-login, and loginHandler then repeats the action held in
 * pendingStatus. State survives system destruction through onSaveInstanceState, the application
 * cache and getCacheData.
 */
package com.zallalio.servicejdc.app.atd;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslCertificate;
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
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.dialog.ParamSigner;

/**
 * Relies on members inherited from AppBaseActivity. These include showLoading, closeLoading,
 * reLoginBack, goBack, getUrlParamString, rlRight and sNowNodeCode, plus the iActivityLevel and
 * iActivityLevelNext indexes that key the application cache entries written here.
 */
public class atd_leavelist_view extends AppBaseActivity {

	/**
	 * Also the key under which this activity's restore data is kept in the application cache.
	 */
	private static final String TAG = "atd_leavelist_view";

	/**
	 * getSignle and getMutli choose which server page refreshQuery posts to. getUser is only ever
	 * assigned to pendingStatus, when the user list reply reports status -2, so that the re-login
	 * result reloads the user list instead of re-running the query.
	 */
	public enum NowActionStatus {
		getSignle, getMutli, getUser
	}

	/**
	 * Each constant links a key, a title string resource and a form ID. getlstDataListItem matches
	 * the form ID against the usable-form map to build the add menu, and formSelectHandler matches
	 * the key to decide which form screen to open.
	 */
	public static enum emRightFunc {
		leave_application("leave_application", R.string.atd_leave_application_form_title, "SysForm_AtdLvApply"), leave_adjustment("leave_adjustment", R.string.atd_leave_adjustment_form_title, "SysForm_AtdLvAdjust"), annual_leave_application("annual_leave_application", R.string.atd_annual_leave_application_form_title, "SysForm_atdAnnualLvApply_TGL");

		private String sKey;
		private int iName;
		private String sFormID;

		/**
		 * Values go through the public setters, so any caller can change the fields of these
		 * shared constants, and every later use of the enum sees the change.
		 */
		emRightFunc(String skey, int iname, String sformID)
		{
			setKey(skey);
			setName(iname);
			setFormID(sformID);
		}

		public String getFormID() {
			return sFormID;
		}
		public String getKey() {
			return sKey;
		}

		public int getName() {
			return iName;
		}

		public void setFormID(String formid){
			this.sFormID = formid;
		}
		public void setKey(String key){
			this.sKey = key;
		}

		public void setName(int name){
			this.iName = name;
		}

		/**
		 * Compares keys without regard to case and falls back to leave_application when nothing
		 * matches, including a null key, because equalsIgnoreCase(null) is false. For example,
		 * "LEAVE_ADJUSTMENT" gives leave_adjustment, while "xyz" gives leave_application.
		 */
		public static emRightFunc getRightFunc(String right_key){
			for (emRightFunc right : emRightFunc.values())
				if (right.getKey().equalsIgnoreCase(right_key))
					return right;
			return leave_application;
		}

		/**
		 * Items follow enum declaration order, and only the keys of the raw map are tested; its
		 * values are ignored. A map holding only "SysForm_AtdLvAdjust" yields one unselected item
		 * with key "leave_adjustment", whose subject and show text are both the resolved title. A
		 * null map gives an empty list, which leaves the add icon invisible in setView.
		 */
		public static List<ItemListData> getlstDataListItem(Context context, HashMap mapUseform){
			List<ItemListData> rtnList = new ArrayList<ItemListData>();
			if(mapUseform == null) return rtnList;

			for (emRightFunc right : emRightFunc.values())
			{
				if(mapUseform.containsKey(right.getFormID()))
				{
					ItemListData rtn = new ItemListData();
					rtn.setKey(right.sKey);
					rtn.setSubject(context.getResources().getString(right.iName));
					rtn.setShowData(context.getResources().getString(right.iName));
					rtn.setIsSelect(false);
					rtnList.add(rtn);
				}
			}
			return rtnList;
		}
	}

	// 是否可查詢其他人員
	private boolean canQueryOthers;

	// 重新登入後要執行的動作
	private NowActionStatus pendingStatus;
	// 目前查詢方式(單人/多人)
	private NowActionStatus nowStatus;
	// 單人查詢的使用者工號
	private String userSn;
	// 單人查詢的使用者姓名
	private String userName;
	// 查詢日期(yyyy-mm-dd)
	private String queryTime;
	// 查詢年
	private int queryYear;
	// 查詢月
	private String queryMonth;
	// 日期(yyyy-mm)
	private String queryYearMonth;

	private EditText hrEdit;
	private EditText dateEdit;
	private Button queryButton;
	private LinearLayout timeLayout;
	private TextView timeText;
	private TextView weekText;
	private TextView userText;
	private TextView dateText;
	private ImageView signleButton;
	private ImageView multiButton;
	private ImageView searchIcon;
	private ImageView closeIcon;
	private ImageView addIcon;
	private RefreshableWebView refreshWebView;
	private WebView webView;
	private Context context;
	private ProgressBar progressBar;
	// 上一動作儲存，暫存工號
	private String cacheUserSn = "";
	private String cacheUserName = "";
	// 目前動作工號
	private String userSnQuery = "";
	private String userNameQuery = "";

	/**
	 * actionQueryLayout is shown and hidden as the whole query area; actionParamLayout is the part
	 * that toggle animates.
	 */
	private LinearLayout actionQueryLayout;
	private LinearLayout actionParamLayout;
	private Intent intent;
	// Intent 傳入參數
	private Bundle bundle;

	/**
	 * True only after the activity is rebuilt from saved state, because onSaveInstanceState always
	 * stores true. It makes initData reuse restored values, makes refreshQuery restore the panel
	 * state, and makes fillQueryFields keep staged edits. clearSystemReleaseCache resets it at the
	 * end of initData.
	 */
	private boolean isSysDestroy = false;

	private AlertDialogHelper alertHelper;
	/**
	 * Kept so onDestroy can cancel a user list request that is still running.
	 */
	private AppAsyncTask.GetUserListTask getUserListTask;

	// 快取使用者清單
	private List userList;
	// 使用者可用清單
	private List<ItemListData> assignItems;
	// 群組可用清單
	private List<ItemListData> groupList = new ArrayList<>();
	// 專案可用清單
	private List<ItemListData> projectList = new ArrayList<>();
	// 人員選取是否為單選
	boolean isSingle = true;
	/**
	 * Remembers which control asked for the chooser across the asynchronous user list load.
	 * openAssignPage treats null as single selection and clears this field after every call.
	 */
	private View pendingView;
	/**
	 * URL of the page last posted by refreshQuery. The WebView callbacks compare loaded URLs with
	 * it to tell the query page from other pages. It is set to "" when offline, so no later
	 * callback matches.
	 */
	private String queryUrl;
	String urlParams = "";

	private AppMain appMain;
	private AppAsyncTask asyncTask;

	private String queryDate; // 查詢日期

	/**
	 * Shared by the form menu and both date pickers; the isShowing checks stop a second one from
	 * opening over the first.
	 */
	private Dialog dialog;

	/**
	 * Highest progress shown for the current load. onProgressChanged only moves it forward, and
	 * onPageStarted resets it to 10 for the query page.
	 */
	private int progressValue;

	/**
	 * Set by the hrEdit touch listener when the clear icon is tapped, so the click from that same
	 * touch is ignored by the hrEdit and dateEdit cases. The click listener resets it after each
	 * handled click.
	 */
	private boolean skipClick = false;

	private boolean reloadFlag;
	// 是否已顯示查詢欄位
	private boolean toggleMode;

	/**
	 * Comes from the BUNDLE_isQuery_self extra; when true, initItem turns off canQueryOthers
	 * regardless of the permission.
	 */
	boolean isQuerySelf;
	// 表單權限清單
	private List<ItemListData> formList = new ArrayList<>();

	/**
	 * These defaults hold until onCreate, where getCacheData may replace them from saved state.
	 */
	public atd_leavelist_view() {
		pendingStatus = nowStatus = NowActionStatus.getSignle;
		progressValue = 5;

		queryUrl = "";
		// The chained assignment sets all four user fields to "".
		userNameQuery = userSnQuery = cacheUserName = cacheUserSn = "";

		reloadFlag = false;
		isQuerySelf = false;
	}

	/**
	 * Turns userList into chooser items only while assignItems is still null and userList exists;
	 * otherwise it does nothing, so a later userList change is not reflected. Each item's key is
	 * the user serial and its subject is the five-field formatted text split into display lines
	 * with -1 style defaults. Its show text is the user name alone, which the chooser hands back
	 * as the selected name.
	 */
	private void buildUserItems() {
		if (assignItems == null && userList != null) {
			assignItems = new ArrayList<ItemListData>();
			Iterator< ItemUserList > iterator = userList.iterator();
			while (iterator.hasNext()) {
				ItemUserList ent = iterator.next();
				ItemListData item = new ItemListData();
				item.setKey(String.valueOf(ent.getUser_sn()));
				String subject =  String.format(getResources().getString(R.string.schedule_jobadd_user_data_byUser)
						, ent.getUser_name(), ent.getUser_id(), ent.getOrg_name(), ent.getProj_name(), ent.getUsergroup_name());
				item.setSubject(subject);

				if (!isEmptyString(subject)) {
					// The -1 limit keeps trailing empty strings, so a subject ending in a newline
					// gets a final empty line: "A\nB\n" gives three lines.
					String lines[] = subject.split("\n", -1);
					List<ItemListDataSubject> sublist = new ArrayList<ItemListDataSubject>();

					for (int i = 0; i < lines.length; i++) {
						ItemListDataSubject sub = new ItemListDataSubject();
						sub.setSubject(lines[i]);
						sub.setImageID(-1);
						sub.setIsBold(false);
						sub.setTextColor(-1);
						sub.setTextSize(-1);
						sublist.add(sub);
					}
					item.setSubjectList(sublist);
				}
				String showData = String.format(getResources().getString(R.string.schedule_jobadd_user_showdata)
						, ent.getUser_name(), ent.getOrg_name());
				item.setShowData(ent.getUser_name());
				// Sort keys are the name first, then the organisation.
				item.setOrderbykey1(ent.getUser_name());
				item.setOrderbykey2(ent.getOrg_name());
				item.setIsMust(false);
				item.setIsSelect(false);
				assignItems.add(item);
			}
		}
	}

	/**
	 * 重新查詢
	 */
	private void refreshQuery() {
		// The whole body goes through runOnUiThread because callers include Handler callbacks and
		// the pull-to-refresh listener; from onCreate, already on the UI thread, it runs at once.
		// It hides the progress bar, opens or closes the panel, builds signed parameters,
		// configures the WebView and posts.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				// After a restore, the panel comes back in its saved toggleMode; in every other
				// case a new query closes the panel.
				if (isSysDestroy) {
					toggle(toggleMode);
				} else {
					toggle(false);
				}

				List< Pair< String, Object > > params = new ArrayList< Pair< String,Object > >();

				try
				{
					// Single mode sends userSn with queryYear and queryMonth. Multi mode sends
					// queryTime as the day and userSnQuery, which holds the committed
					// strDOT-joined serials, or "" when nobody was chosen.
					if (nowStatus == NowActionStatus.getSignle){
						queryUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context))
								+ "/APPAPI/atd/LeaveRecord_SingleUser.aspx";
						urlParams = "";

						params.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
						params.add(new Pair<String, Object>("user_sn", userSn));
						params.add(new Pair<String, Object>("year", queryYear));
						params.add(new Pair<String, Object>("month", queryMonth));
						params.add(new Pair<String, Object>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

						// The signature covers every pair added before it, so sig has to be
						// appended last; a parameter added after signing would not be covered.
						ParamSigner idParamSigner = new ParamSigner();
						idParamSigner.putParams(params);
						String id = ParamSigner.sign(idParamSigner, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)));
						params.add(new Pair< String, Object >("sig", id));
					}
					else{
						queryUrl = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context))
								+ "/APPAPI/atd/LeaveRecord_MultiUser.aspx";
						urlParams = "";

						params.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
						params.add(new Pair<String, Object>("dttm", queryTime));
						params.add(new Pair<String, Object>("user_sn", userSnQuery));
						params.add(new Pair<String, Object>("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));

						ParamSigner idParamSigner = new ParamSigner();
						idParamSigner.putParams(params);
						String id = ParamSigner.sign(idParamSigner, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)));
						params.add(new Pair<String, Object>("sig", id));
					}
				}
				catch(NoSuchAlgorithmException e)
				{
					// Execution continues after the toast, so the post below goes out with
					// whatever pairs were added before the exception.
					showToastActivityLocate(getResources().getString(R.string.webview_error_msg, String.valueOf(e.getMessage())));
				}

				// getUrlParamString turns the pairs into the request body that postUrl sends
				// below; it is rebuilt on every refresh.
				urlParams = getUrlParamString(params);

				WebSettings webSetting = webView.getSettings();
				webSetting.setSupportZoom(false); // 不支援縮放
				webSetting.setBuiltInZoomControls(false); // 不使用內建縮放功能
				webSetting.setJavaScriptEnabled(true); // 設定為可使用Javascript
				webSetting.setDefaultTextEncodingName("utf-8"); // 設定編碼語系
				webSetting.setUseWideViewPort(true); // 視窗寬度不隨手機

				// No-cache mode together with clearCache(true) makes each refresh fetch the page
				// from the server rather than show an earlier result.
				webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSetting.setLoadWithOverviewMode(true); // 視窗縮放

				// The whole user agent string is replaced by the login token, so the token goes
				// with every request made from this WebView, including links followed from the
				// result page.
				webSetting.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));


				webView.clearCache(true);
				webView.requestFocus();

				// 進度條處理
				webView.setWebChromeClient(new WebChromeClient()
				{
					@Override
					public void onProgressChanged(WebView view, int newProgress)
					{
						// Below 100 the bar only moves forward: reports of 30 and then 20 leave it
						// at 30. At 100, the loading dialog closes only if the view is on the
						// query URL, so finishing another page does not close it.
						if(newProgress < 100) {
							if (progressValue < newProgress) {
								progressValue = newProgress;
								progressBar.setProgress(newProgress);
							}
						}
						else {
							if (queryUrl.equalsIgnoreCase(view.getUrl())) {
								progressBar.setVisibility(View.GONE);
								closeLoading();
							}
						}
					}
				});

				// A new client is installed on every refresh; it reads queryUrl and the other
				// fields from the activity at callback time, not at install time.
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public void onFormResubmission(WebView view, Message dontResend, Message resend){
						TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
						// 重新送出表單資料
						resend.sendToTarget();
					}

					@Override
	        		public void onPageStarted(WebView view, String url, Bitmap favicon){
						TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "url1=" + url);

	        			// Only the query page shows the cancelable loading dialog and resets the
	        			// bar to 10; other pages load without either.
	        			if (queryUrl.equalsIgnoreCase(url)) {
							showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, true, cancelListener);

							progressValue = 10;
							progressBar.setProgress(progressValue);
							progressBar.setVisibility(View.VISIBLE);
	        			}

	        			super.onPageStarted(view, url, favicon);
	        		}

					@Override
					public void onPageFinished(WebView view, String url) {
						TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;

						TraceUtility.traceData (verbose, TAG, "onPageFinished");

						super.onPageFinished(view, url);

						// Runs for every finished page, query or not. The token check that follows
						// passes -999 as the code and may start re-login.
						progressBar.setVisibility(View.GONE);
						clearAllLoading();

						chkTokenTimeOut(view, -999, true);

						TraceUtility.traceData (verbose, TAG, "view.getTitle=" + view.getTitle() );
						TraceUtility.traceData (verbose, TAG, "view.getUrl=" + view.getUrl());
						TraceUtility.traceData (verbose, TAG, "view.getOriginalUrl=" + view.getOriginalUrl());
						TraceUtility.traceData (verbose, TAG, "view.getTitle=" + view.getOriginalUrl());
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String strMsg, String msgURL) {
						TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");

						closeLoading();

						// 判斷錯誤是否發生在查詢頁面
						boolean isWebViewURL = (msgURL.equalsIgnoreCase(queryUrl));

                        // The older callback can pass a null description; it is turned into ""
                        // before the join below.
                        if(strMsg == null) strMsg = "";
						// Code 404 with empty text gives "404"; with text "Not Found", the code,
						// strDOT and the text are joined.
						strMsg = String.valueOf(errorCode) + (strMsg.equalsIgnoreCase("")? "" : AppConfig.strDOT) + strMsg;

						// On a token timeout, re-login takes over and no toast appears. Otherwise
						// the view is blanked only if the failing URL is the query page, and the
						// toast shows either way.
						if(!chkTokenTimeOut(view, errorCode, true)) {
                            if (isWebViewURL)
                                view.loadUrl("about:blank");

                            showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMsg));
                        }
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");

						// URLs that isServicejdcAction recognises never load in the WebView, since
						// true is returned either way. The third element of the parsed action
						// array goes as JSON to atd_form_view with request code 9550; a null array
						// only shows a parameter error toast.
						if (isServicejdcAction(url)) {
							String[] arrParams = converServicejdcAction(url, AppUtility.HtmlApiAction.AttUploadAtd);
							if (arrParams != null) {
								final String parser_att_upload_atd_json = arrParams[2];
								TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "parser_att_upload_atd_json=" + parser_att_upload_atd_json);

								Intent intent = new Intent();

								Bundle bundle = new Bundle();
								bundle.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.LeaveAddedAttForm);
								bundle.putString("BUNDLE_Param", parser_att_upload_atd_json);
								// iActivityLevelNext tells the form screen which cache level it
								// works at.
								bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
								intent.putExtras(bundle);

								intent.setClass(context, atd_form_view.class);
								startActivityForResult(intent, 9550);
							}
							else
								showToast(context.getResources().getString(R.string.err_msg_param_error));

							return true;
						}

						// Any other URL is left to openOtherHostOutside, whose return value
						// decides whether the WebView loads it.
						return openOtherHostOutside(url);
					}

					// Every SSL error cancels the load after a toast; there is no path that
					// proceeds.
					@Override
					public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
						TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");

						closeLoading();

						// SSL 錯誤時取消載入此網頁
						SslCertificate mSSLCertificate = error.getCertificate();

						showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));
						handler.cancel();
					}

					@Override
					public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
						TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");

						super.onReceivedHttpError(view, request, errorResponse);

						progressBar.setVisibility(View.GONE);
						closeLoading();

						// 判斷此網頁是否為查詢頁面
						boolean isWebViewURL = request.getUrl().toString().equalsIgnoreCase(queryUrl);

						int errorCode = errorResponse.getStatusCode();

						// A null reason phrase becomes "", so the message is then just the code,
						// for example "500".
						String strMsg = (errorResponse.getReasonPhrase()!=null)? errorResponse.getReasonPhrase():"";

						strMsg = String.valueOf(errorCode) + ((strMsg.equalsIgnoreCase(""))? "" : AppConfig.strDOT) + strMsg;

						// Only an error for the query page itself blanks the view; errors for
						// other resources still toast unless they are token timeouts.
						if(!chkTokenTimeOut(view, errorCode, true)) {
							if (isWebViewURL)
								view.loadUrl("about:blank");


							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMsg));
						}
					}

					// The default implementation passes the request URL to the string overload
					// above, so action URLs are handled there.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");
						return super.shouldOverrideUrlLoading(view, request);
					}

					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");

						closeLoading();
						// 判斷此網頁是否為查詢頁面
						boolean isWebViewURL = request.getUrl().toString().equalsIgnoreCase(queryUrl);

						String strMsg = "";

						int errorCode = error.getErrorCode();

						// With no description, only the error code makes up the message.
						if(error.getDescription() != null)
							strMsg = error.getDescription().toString();

						strMsg = String.valueOf(errorCode) + ((strMsg.equalsIgnoreCase(""))? "" : AppConfig.strDOT) + strMsg;

						if(!chkTokenTimeOut(view, errorCode, true)) {
							if (isWebViewURL)
								view.loadUrl("about:blank");

							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, strMsg));
						}
					}
				});

				// Without a mobile or Wi-Fi connection, queryUrl is cleared so no callback treats
				// a page as the query page. The view is then blanked and the pull-to-refresh state
				// is released.
				if(McpUtility.chk3G_WifiIsConnect(context)) {
					showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, true, cancelListener);

					// The body bytes use the platform default charset.
					webView.postUrl(queryUrl, urlParams.getBytes());
				}
				else {
					queryUrl = "";
					webView.loadUrl("about:blank");
					refreshWebView.onRefreshComplete();

					showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
				}
			}
		});
	}

	/**
	 * 開啟選取人員資料選單
	 * @param view View控制項
	 */
	private void openAssignPage(View view) {

		// Chooser items are built on first use; if userList has not arrived, the no-data toast at
		// the end is shown instead of the chooser.
		buildUserItems();

		String tag = "";
		if (view == null) {
			isSingle = true;
		} else {
			isSingle = false;
			String viewTag = (String) view.getTag(R.id.tag_Multi);
			if (!isEmptyString(viewTag)) {
				// The tag is wrapped in strDOT so keys match only whole. With D standing for
				// strDOT, tag "12D7" becomes "D12D7D": key "7" finds "D7D", while key "2" looks
				// for "D2D", which is not there.
				tag = AppConfig.strDOT + viewTag + AppConfig.strDOT;
			}
		}

		// This loop is skipped when assignItems is null, which happens when userList was not
		// loaded before buildUserItems ran.
		for (int i = 0; assignItems != null && i < assignItems.size(); i++) {
			if (tag.contains(AppConfig.strDOT + assignItems.get(i).getKey() + AppConfig.strDOT)) {
				assignItems.get(i).setIsSelect(true);
			} else {
				assignItems.get(i).setIsSelect(false);
			}
		}

		// Lists travel through the application cache under the chooser's TAG and the next level,
		// after older entries there are removed; the bundle carries only the level, title and
		// single flag. A returned BUNDLE_SELECT_RETURN list is read in the resultCode 118 branch
		// of onActivityResult.
		if (assignItems != null && assignItems.size() > 0) {
			List<ItemAssignList> lstAssign = convertToAssignList(userList);
			String showTitle = getResources().getString(R.string.attend_schedule_query_hr);
			// This local TAG hides the activity's TAG, so the cache calls below use the chooser's
			// key.
			String TAG = schedule_jobadd_assign_user.TAG;

			appMain.removeCacheDataByType(TAG, false, iActivityLevelNext);

			Intent openFileIntent = new Intent();

			List<ItemAppTransation> lstTransation = new ArrayList<>();
			lstTransation.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(lstAssign)));
			lstTransation.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(assignItems)));
			lstTransation.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(groupList)));
			lstTransation.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(projectList)));
			appMain.saveCacheDataByType(TAG, lstTransation, false, iActivityLevelNext);

			Bundle bundle = new Bundle();
			bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
			bundle.putString("BUNDLE_ActivityTitle", showTitle);
			bundle.putBoolean("BUNDLE_IsSingle", isSingle);

			openFileIntent.putExtras(bundle);
			openFileIntent.setClass(context, schedule_jobadd_assign_user.class);

			startActivityForResult(openFileIntent, 520);
		} else
			showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), Gravity.CENTER, true);

		// Cleared so a later tap on the user text, which passes pendingView, opens single
		// selection.
		pendingView = null;
	}

	/**
	 * Returns what isTokenTimeOut reports. On a timeout it shows a non-cancelable loading dialog
	 * and calls reLoginBack with loginHandler, whose 10002 case handles a login reply. Callers use
	 * the return value to skip their own error toast.
	 */
	private boolean chkTokenTimeOut(final WebView view, int httpCode, boolean isQryUrl)
    {
        boolean isTimeOut = isTokenTimeOut(view, httpCode, isQryUrl);
        if(isTimeOut)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
                }
            });

			reLoginBack(context, loginHandler);
        }

        return isTimeOut;
    }

	/**
	 * Runs once, at the end of initData. It drops the entries that saveCacheWhenSystemRelease
	 * wrote for this level and clears the restore flag, so later panel openings behave as after a
	 * fresh start.
	 */
	private void clearSystemReleaseCache(){
		isSysDestroy = false;
		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}

	/**
	 * 傳換使用者人員清單物件型態
	 * @param iList[] 使用者人員清單
	 * @return oList[] 出缺勤選取人員清單
	 */
	private List<ItemAssignList> convertToAssignList(List iList) {
		// Copies each ItemUserList into an ItemAssignList with required set to "N"; a null input
		// gives an empty list.
		List<ItemAssignList> oList = new ArrayList<ItemAssignList>();
		if(iList == null) return oList;

		for (Iterator iterator = iList.iterator(); iterator.hasNext(); ) {
			ItemUserList ent = (ItemUserList) iterator.next();
			ItemAssignList item = new ItemAssignList();
			item.setUser_sn(Integer.valueOf(ent.getUser_sn()));
			item.setUser_id(ent.getUser_id());
			item.setUser_name(ent.getUser_name());
			item.setOrg_name(ent.getOrg_name());
			item.setProj_name(ent.getProj_name());
			item.setRequired("N");
			item.setProj_sn(ent.getProj_sn());
			item.setUsergroup_sn(ent.getUsergroup_sn());
			item.setUsergroup_name(ent.getUsergroup_name());
			oList.add(item);
		}

		return oList;
	}

	/**
	 * Keys guarded by containsKey keep their earlier values when absent; the unguarded ones become
	 * null or false. userList, groupList and projectList come from the cache entries
	 * saveCacheWhenSystemRelease wrote with the same TAG, flag and level. assignItems is not
	 * restored and is rebuilt from userList on demand.
	 */
	private void getCacheData(Bundle saveInstanceState){
		/*restore data*/
		if(saveInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysDestroy = saveInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysDestroy);
		}
		if(saveInstanceState.containsKey("BUNDLE_nowQueryAction"))
			nowStatus = (NowActionStatus)saveInstanceState.getSerializable("BUNDLE_nowQueryAction");

        // A missing or null status falls back to single mode.
        if(nowStatus == null)
            nowStatus = NowActionStatus.getSignle;

		// Makes a re-login after the restore repeat the restored mode.
		pendingStatus = nowStatus;

		if(saveInstanceState.containsKey("BUNDLE_sUser_sn"))
			userSn = saveInstanceState.getString("BUNDLE_sUser_sn");

		if(saveInstanceState.containsKey("BUNDLE_sUserName"))
			userName = saveInstanceState.getString("BUNDLE_sUserName");

		if(saveInstanceState.containsKey("BUNDLE_sDate"))
			queryTime = saveInstanceState.getString("BUNDLE_sDate");

		if(saveInstanceState.containsKey("BUNDLE_sDateYM"))
			queryYearMonth = saveInstanceState.getString("BUNDLE_sDateYM");

		userSnQuery = saveInstanceState.getString("BUNDLE_user_snQry");
		userNameQuery = saveInstanceState.getString("BUNDLE_user_nameQry");
		queryDate = saveInstanceState.getString("BUNDLE_CacheDate");
		cacheUserSn = saveInstanceState.getString("BUNDLE_CacheUserSN");
		cacheUserName = saveInstanceState.getString("BUNDLE_CacheUserName");
		toggleMode = saveInstanceState.getBoolean("BUNDLE_toggle_mode");
		isSingle = saveInstanceState.getBoolean("BUNDLE_isSingle");

		List< ItemAppTransation > transationList = appMain.getCacheDataByType(TAG, true, iActivityLevel);
		for(ItemAppTransation item : transationList){
			if(item.getTid().equalsIgnoreCase("BUNDLE_lstItemAttendUser")) userList = ItemUserList.convStringToList(item.getTdata());
			else if(item.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Group")) groupList = ItemListData.convStringToList(item.getTdata());
			else if(item.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Project")) projectList = ItemListData.convStringToList(item.getTdata());
		}
	}

	/**
	 * Sets the mode buttons and visible controls, then either reuses restored query values or
	 * starts from today and the logged-in user.
	 */
	private void initData(){
		if (nowStatus == NowActionStatus.getSignle) {
			signleButton.setEnabled(false);
			multiButton.setEnabled(true);
			userText.setVisibility(View.VISIBLE);
			dateText.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.GONE);
		} else {
			signleButton.setEnabled(true);
			multiButton.setEnabled(false);
			userText.setVisibility(View.GONE);
			dateText.setVisibility(View.GONE);
			timeLayout.setVisibility(View.VISIBLE);
		}

		if(isSysDestroy){
			timeText.setText(queryTime);
			// Splits a yyyy-MM value: the year becomes an int and the month keeps its two-digit
			// text, such as "03", which is what refreshQuery sends.
			queryYear = Integer.parseInt(queryYearMonth.split("-")[0]);
			queryMonth = queryYearMonth.split("-")[1];
		}
		else{
			Calendar c = Calendar.getInstance(Locale.ENGLISH);
			queryYear = c.get(Calendar.YEAR);
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			// Today's date in yyyy-MM-dd serves as the multi-mode day, and its first seven
			// characters serve as the single-mode year and month.
			queryTime = dateformat.format(c.getTime());
			queryMonth = queryTime.split("-")[1];

			// Login User
			ItemUserInfo user = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
			// Single mode starts on the logged-in user's own records.
			userSn = user.getUser_sn();
			userName = user.getName();

			if(queryTime != null && queryTime.length()>=7)
				queryYearMonth = queryTime.substring(0, 7);

			queryDate = queryTime;
			// Staging fields start empty, so the panel's user field opens blank.
			cacheUserSn = "";
			cacheUserName = "";
		}

		timeText.setText(queryTime);
		dateText.setText(queryYearMonth);

		userText.setText(userName);

		// fillQueryFields and refreshQuery still see isSysDestroy as restored, because
		// refreshQuery's runnable runs at once on the UI thread. Only after both does
		// clearSystemReleaseCache reset the flag.
		fillQueryFields();
		refreshQuery();

		clearSystemReleaseCache();
	}

	/**
	 * Outside a restore, this copies committed values into the staging fields, discarding panel
	 * edits made without pressing query; after a restore, the staged values are kept. It then
	 * writes them to the panel's date and user fields, keeping the serials in the tag_Multi tag
	 * for openAssignPage.
	 */
	public void fillQueryFields() {
		if (!isSysDestroy) {
			queryDate = queryTime;
			cacheUserSn = userSnQuery;
			cacheUserName = userNameQuery;
		}

		dateEdit.setText(queryDate);
		hrEdit.setTag(R.id.tag_Multi, cacheUserSn);
		hrEdit.setText(cacheUserName);

	}

	/**
	 * Must run before setView, which reads canQueryOthers and formList.
	 */
	private void initItem() {
		canQueryOthers = isUserPermissionEnable(ItemPermission.PermissionKey.atd_lv_can_qry_others);
		if (bundle != null && bundle.containsKey("BUNDLE_isQuery_self")) {
			isQuerySelf = bundle.getBoolean("BUNDLE_isQuery_self");
			if (isQuerySelf) {
				canQueryOthers = false;
			}
		}

		// getAtdCanUseForms supplies the map whose keys decide which forms appear in the add menu.
		formList = emRightFunc.getlstDataListItem(context, getAtdCanUseForms());
	}

	/**
	 * Writes the user, group and project lists to the application cache at the current level, but
	 * only when userList was loaded; getCacheData reads them back under the same ids.
	 */
	private void saveCacheWhenSystemRelease(){
		TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
		TraceUtility.traceData (verbose, TAG, "saveCacheWhenSystemRelease");

		if(userList != null) {
			List<ItemAppTransation> lstTransation = new ArrayList<>();
			lstTransation.add(appMain.createTransaction("BUNDLE_lstItemAttendUser", ItemUserList.convListToString(userList)));

			lstTransation.add(appMain.createTransaction("BUNDLE_lstItemListData_Group", ItemListData.convListToString(groupList)));
			lstTransation.add(appMain.createTransaction("BUNDLE_lstItemListData_Project", ItemListData.convListToString(projectList)));

			appMain.saveCacheDataByType(TAG, lstTransation, true, iActivityLevel);
		}
	}

	/**
	 * The single-mode button and the user text get listeners only when querying others is allowed.
	 * hrEdit always gets one; with no user list and no permission, its click leads to the no-data
	 * toast.
	 */
	private void setListener(){
		if (canQueryOthers) {
			signleButton.setOnClickListener(clickListener);
			userText.setOnClickListener(clickListener);
		}

		multiButton.setOnClickListener(clickListener);

		timeLayout.setOnClickListener(clickListener);
		timeText.setOnClickListener(clickListener);
		weekText.setOnClickListener(clickListener);

		dateText.setOnClickListener(clickListener);

		searchIcon.setOnClickListener(clickListener);
		closeIcon.setOnClickListener(clickListener);

		hrEdit.setOnClickListener(clickListener);
		dateEdit.setOnClickListener(clickListener);

		queryButton.setOnClickListener(clickListener);
		addIcon.setOnClickListener(clickListener);

		timeText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s){
				TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "afterTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "onTextChanged");

				// The weekday label is refreshed only for text that isDateString accepts; if
				// getWeekDayName throws, the label is cleared.
				if(DateTimeUtility.isDateString(timeText.getText().toString())){
					try{
						weekText.setText("(" + DateTimeUtility.getWeekDayName(timeText.getText().toString(), LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)) + ")");
					}
					catch(Exception ex){
						weekText.setText("");
					}
				}
			}
		});


		hrEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				EditText eText = (EditText) view;
				// Index 2 of getCompoundDrawables is the right drawable; the array runs left, top,
				// right, bottom.
				final int DRAWABLE_RIGHT = 2;

				if(eText.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) { //移起事件
						// A touch released inside the right padding area, where the clear icon is
						// drawn, clears both staged user fields and the tag. false is returned so
						// the click still fires, and skipClick stops that click from opening the
						// chooser.
						if (event.getX() > eText.getWidth() - eText.getTotalPaddingRight()
								&& event.getX() < eText.getWidth()) //判斷手指是否點到右側清除圖示
						{
							skipClick = true;
							cacheUserSn = "";
							cacheUserName = "";
							eText.setTag(R.id.tag_Multi, cacheUserSn);
							eText.setText(cacheUserName);
						}
					}
				}

				return false;
			}
		});

		hrEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s){
				// Shows the clear icon only while the field has text. Once removed, it is loaded
				// from the bi5_blue resource again the next time text appears.
				if(hrEdit.isEnabled()){
					Drawable rightClear = hrEdit.getCompoundDrawables()[2];
					if(rightClear == null)
						rightClear = getResources().getDrawable(R.drawable.bi5_blue);

					rightClear.setBounds(0, 0, rightClear.getIntrinsicWidth(), rightClear.getIntrinsicHeight());

					rightClear = (s.length() > 0) ? rightClear : null;

					hrEdit.setCompoundDrawables(hrEdit.getCompoundDrawables()[0], hrEdit.getCompoundDrawables()[1], rightClear, hrEdit.getCompoundDrawables()[3]);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){ }
		});

		// Pull-to-refresh reruns the query with the committed values, not the staged panel values.
		refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshQuery();
			}
		});
	}

    /**
     * Also switches JavaScript, so the result page is inactive while the query panel is open.
     */
    public void setWebViewEnabled(boolean enabled) {
        final WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(enabled);
        webView.setActivated(enabled);
        webView.setEnabled(enabled);
    }

	/**
	 * 載入選取專案資料
	 * @param iProjectList 專案資料
	 */
	private void setProjectList(List iProjectList) {
		// Clears and refills projectList; a null input leaves it empty. Each key is the project
		// serial, and the subject, formatted from project id and name, is split into display lines
		// the same way as user subjects.
		projectList.clear();

		if(iProjectList != null) {
			for (int i = 0; i < iProjectList.size(); i++) {
				ItemListData item = new ItemListData();
				item.setKey(((ItemProj) iProjectList.get(i)).getProj_sn());
				String subject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject), ((ItemProj) iProjectList.get(i)).getProj_id(), ((ItemProj) iProjectList.get(i)).getProj_name());
				if (!isEmptyString(subject)) {
					String lines[] = subject.split("\n", -1);
					List<ItemListDataSubject> sublist = new ArrayList<ItemListDataSubject>();

					for (int j = 0; j < lines.length; j++) {
						ItemListDataSubject sub = new ItemListDataSubject();
						sub.setSubject(lines[j]);
						sub.setImageID(-1);
						sub.setIsBold(false);
						sub.setTextColor(-1);
						sub.setTextSize(-1);
						sublist.add(sub);
					}
					item.setSubjectList(sublist);
				}

				item.setSubject(subject);
				String showData = ((ItemProj) iProjectList.get(i)).getProj_name();
				item.setShowData(showData);
				item.setIsSelect(false);

				projectList.add(item);
			}
		}
	}

	/**
	 * 載入選取群組資料
	 * @param iGroupList[] 群組資料
	 */
	private void setUsergroupList(List iGroupList) {
		// Works like setProjectList, but the formatted subject becomes a single display line with
		// no split on newlines.
		groupList.clear();

		if(iGroupList != null) {
			for (int i = 0; i < iGroupList.size(); i++) {
				ItemListData item = new ItemListData();
				item.setKey(((ItemUsergroup) iGroupList.get(i)).getUsergroup_sn());
				String subject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup), ((ItemUsergroup) iGroupList.get(i)).getUsergroup_name());
				if (!isEmptyString(subject)) {
					List<ItemListDataSubject> sublist = new ArrayList<ItemListDataSubject>();

					ItemListDataSubject sub = new ItemListDataSubject();
					sub.setSubject(subject);
					sub.setImageID(-1);
					sub.setIsBold(false);
					sub.setTextColor(-1);
					sub.setTextSize(-1);
					sublist.add(sub);

					item.setSubjectList(sublist);
				}

				item.setSubject(subject);
				String showData = ((ItemUsergroup) iGroupList.get(i)).getUsergroup_name();
				item.setShowData(showData);
				item.setIsSelect(false);

				groupList.add(item);
			}
		}
	}

	/**
	 * Creates the WebView in code inside the refreshable wrapper, which fills its container with
	 * weight 1. Without permission to query others, the mode buttons are hidden and the user text
	 * is disabled.
	 */
	private void setView() {
		dateText = (TextView) findViewById(R.id.atd_leavelist_view_tvDate);
		timeLayout = (LinearLayout) findViewById(R.id.atd_leavelist_view_llTime);
		timeText = (TextView) findViewById(R.id.atd_leavelist_view_tvTime);
		weekText = (TextView) findViewById(R.id.atd_leavelist_view_tvWeek);
		userText = (TextView) findViewById(R.id.atd_leavelist_view_tvUser);

		LinearLayout llWebView = (LinearLayout) findViewById(R.id.atd_leavelist_view_llWebview);
		refreshWebView = new RefreshableWebView(context, null);

		LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		refreshWebView.setLayoutParams(wlp);

		llWebView.addView(refreshWebView);

		signleButton = (ImageView) findViewById(R.id.atd_leavelist_view_ivSignle);
		multiButton = (ImageView) findViewById(R.id.atd_leavelist_view_ivMutli);

		progressBar = (ProgressBar) findViewById(R.id.atd_leavelist_view_pbWebviewProgress);

		actionQueryLayout = (LinearLayout) findViewById(R.id.atd_leavelist_view_llActionQuery);
		actionParamLayout = (LinearLayout) findViewById(R.id.atd_leavelist_view_llActionQueryParam);

		searchIcon = (ImageView) findViewById(R.id.atd_leavelist_view_ivSearch);
		closeIcon = (ImageView) findViewById(R.id.atd_leavelist_view_ivClose);

		queryButton = (Button) findViewById(R.id.atd_leavelist_view_btnQuery);
		hrEdit = (EditText) findViewById(R.id.atd_leavelist_view_edtQuery_Hr);

		dateEdit = (EditText) findViewById(R.id.atd_leavelist_view_edtQuery_Date);

		addIcon = (ImageView) findViewById(R.id.atd_leavelist_view_ivAdd);

		// Relies on initItem having built formList. rlRight is hidden whenever the add icon is
		// shown.
		if(formList.size()>0) {
			addIcon.setVisibility(View.VISIBLE);
			rlRight.setVisibility(View.INVISIBLE);
		}
		else addIcon.setVisibility(View.INVISIBLE);

		webView = refreshWebView.getWebView();

		setMenuBar(context, sNowNodeCode, false);

		searchIcon.setVisibility(View.GONE);

		if (canQueryOthers) {
			if (nowStatus == NowActionStatus.getSignle) {
				signleButton.setEnabled(false);
				multiButton.setEnabled(true);
				userText.setVisibility(View.VISIBLE);
				dateText.setVisibility(View.VISIBLE);
				timeLayout.setVisibility(View.GONE);
				searchIcon.setVisibility(View.GONE);
			} else {
				signleButton.setEnabled(true);
				multiButton.setEnabled(false);

				userText.setVisibility(View.GONE);
				dateText.setVisibility(View.GONE);
				timeLayout.setVisibility(View.VISIBLE);

				searchIcon.setVisibility(View.VISIBLE);
			}
		} else {
			userText.setEnabled(false);
			signleButton.setVisibility(View.GONE);
			multiButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean handleBackPressed() {
		// Consumes the back press and leaves through goBack with 2, the same call the header's
		// left button makes.
		goBack(context, intent, sNowNodeCode, 2);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode",String.valueOf(requestCode));
		TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode",String.valueOf(resultCode));

		// Branches on resultCode, not requestCode, so any child activity finishing with 108 or 996
		// gets the same handling regardless of which request started it.
		switch (resultCode) {
			case 108:
				refreshQuery();
				break;

			case 118:
				boolean isCompress = false;
				if( data != null && data.hasExtra("BUNDLE_IS_COMPRESS"))
					isCompress = data.getBooleanExtra("BUNDLE_IS_COMPRESS",false);

				if( data != null && data.hasExtra("BUNDLE_SELECT_RETURN")) {

					String sData = data.getStringExtra("BUNDLE_SELECT_RETURN");
					// The compressed payload is gzip plus Base64. If decoding throws IOException,
					// the undecoded string is parsed as it is.
					if(isCompress){
						try {
							sData = CompressionUtility.gzipBase64Decode(sData);
						}
						catch (IOException e) { }
					}

					List<ItemListData> lstData = ItemListData.convStringToList(sData);

					// Single selection takes the first returned item as the queried user and
					// reloads at once.
					if (isSingle) {
						if (lstData != null && !lstData.isEmpty()) {
							ItemListData item = lstData.get(0);
							userSn = item.getKey();
							userName = item.getShowData();

							userText.setText(item.getShowData());

							refreshQuery();
						}
					} else {
						// Multi selection joins the selected keys and names with strDOT into the
						// staging fields; keys 5 and 9 give "5", strDOT, "9". The query runs only
						// when the query button commits them, and a null list clears the staging
						// fields.
						if (lstData != null) {
							String UserSN = "";
							String UserName = "";
							for (int i = 0; i < lstData.size(); i++) {
								if (lstData.get(i).getIsSelect()) {
									UserSN += ((UserSN.equalsIgnoreCase("")) ? "" : AppConfig.strDOT) + lstData.get(i).getKey();
									UserName += ((UserName.equalsIgnoreCase("")) ? "" : AppConfig.strDOT) + lstData.get(i).getShowData();
								}
							}

							cacheUserSn = UserSN;
							cacheUserName = UserName;
						} else {
							cacheUserSn = "";
							cacheUserName = "";
						}

						hrEdit.setTag(R.id.tag_Multi, cacheUserSn);
						hrEdit.setText(cacheUserName);
					}
				}
				break;

			case 996:
				boolean changeUser = false;
				if( data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE"))
					changeUser = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE",false);
				// A user change is passed back with 996 through goBack; otherwise the list
				// reloads.
				if(changeUser){
					Intent appointIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("BUNDLE_IS_USER_CHANGE", changeUser);
					appointIntent.putExtras(bundle);
					goBack(context, appointIntent, sNowNodeCode, 996);
				}
				else{
					refreshQuery();
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applies the chosen language before super.onCreate so resources load in that language.
		AppUtility.setShowLanguage(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.atd_leavelist_view);

		appMain = (AppMain) getApplicationContext();

		context = this;

		alertHelper = new AlertDialogHelper(context);
		asyncTask = new AppAsyncTask(context, loginHandler);

		intent = getIntent();
		bundle = getIntent().getExtras();

		// Saved values are restored before any view setup, so setView and initData see them.
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}

		initHeadBar(clickListener, R.string.atd_record_leave_title, true, false);

		// Without a WebView core, only the error dialog appears; views, listeners and data stay
		// unset, and onDestroy then skips WebView cleanup because webView is null.
		if (!isExistWebViewCore()) {
			alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), true, AlertDialogHelper.MessageType.alert);
			return;
		}
		// These four run in this order because each reads what the previous one set.
		initItem();
		setView();
		setListener();
		initData();
	}

	@Override
	public void onDestroy() {
		final String method = ".onDestroy";
		TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG + method, "onDestroy");

		cancelToast();

		// The WebView is detached from its parent before it is stopped and destroyed.
		if(getUserListTask != null)
			getUserListTask.cancel(true);

		if(webView != null){
			if(webView.getParent() != null)
				((ViewGroup)webView.getParent()).removeView(webView);

			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}

		asyncTask.setRelease();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		final String method = ".onPause";
		TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG + method, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		final String method = ".onResume";
		TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG + method, "onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		final String method = ".onSaveInstanceState";
		TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG + method, "onSaveInstanceState");

		super.onSaveInstanceState(outState);

		// Always true; this is how a rebuilt activity tells a restore from a fresh start.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);

		outState.putSerializable("BUNDLE_nowQueryAction", nowStatus);

		outState.putString("BUNDLE_sUser_sn", userSn);
		outState.putString("BUNDLE_sUserName", userName);
		outState.putString("BUNDLE_sDate", queryTime);
		outState.putString("BUNDLE_sDateYM", queryYearMonth);

		outState.putString("BUNDLE_user_snQry", userSnQuery);
		outState.putBoolean("BUNDLE_toggle_mode", toggleMode);
		outState.putBoolean("BUNDLE_isSingle", isSingle);

		outState.putString("BUNDLE_user_nameQry", userNameQuery);
		outState.putString("BUNDLE_CacheDate", queryDate);
		outState.putString("BUNDLE_CacheUserSN", cacheUserSn);
		outState.putString("BUNDLE_CacheUserName", cacheUserName);

		// The lists go to the application cache rather than into the bundle.
		saveCacheWhenSystemRelease();
	}

	/**
	 * Cancelling the loading dialog closes it and shows a not-finished toast; the WebView load
	 * itself is not stopped here.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			closeLoading();

			showToast(getResources().getString(R.string.dataquery_main_msg_with_data_NotFinish), Gravity.CENTER);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long nowTime = new Date().getTime();
			// isClickOverCheckTime gates clicks by time and view id; a rejected click returns
			// before skipClick is reset.
			if(!isClickOverCheckTime(nowTime, v.getId())) return;

			switch (v.getId()) {
				case R.id.include_head_bar_rlLeft:
					goBack(context, intent, sNowNodeCode, 2);
					break;
				case R.id.atd_leavelist_view_ivSignle:
					// Both statuses change so that a re-login repeats the new mode, and the query
					// runs at once.
					pendingStatus = nowStatus = NowActionStatus.getSignle;
					userText.setVisibility(View.VISIBLE);
					dateText.setVisibility(View.VISIBLE);
					timeLayout.setVisibility(View.GONE);
					signleButton.setEnabled(false);
					multiButton.setEnabled(true);
					searchIcon.setVisibility(View.GONE);

					refreshQuery();
					break;
				case R.id.atd_leavelist_view_ivMutli:
					pendingStatus = nowStatus = NowActionStatus.getMutli;
					userText.setVisibility(View.GONE);
					dateText.setVisibility(View.GONE);
					timeLayout.setVisibility(View.VISIBLE);
					signleButton.setEnabled(true);
					multiButton.setEnabled(false);
					searchIcon.setVisibility(View.VISIBLE);

					refreshQuery();
					break;
				case R.id.atd_leavelist_view_tvUser:
					// The first tap loads the user list, and its reply opens the chooser; later
					// taps open the chooser directly.
					if (userList == null && canQueryOthers) {
						loadUserList(true);
					} else {
						openAssignPage(pendingView);
					}
					break;
				case R.id.atd_leavelist_view_tvDate:
					showDateYMDialog(v);
					break;
				case R.id.atd_leavelist_view_llTime:
				case R.id.atd_leavelist_view_tvTime:
				case R.id.atd_leavelist_view_tvWeek:
					showDateDialog(timeText);
					break;
				case R.id.atd_leavelist_view_ivSearch:
					toggle(true);
					break;
				case R.id.atd_leavelist_view_ivClose:
					toggleClose();
					break;
				case R.id.atd_leavelist_view_btnQuery:
					// Commits the staged panel values to the fields that refreshQuery reads.
					queryTime = queryDate;
					userSnQuery = cacheUserSn;
					userNameQuery = cacheUserName;

					timeText.setText(queryTime);

					refreshQuery();
					break;
				case R.id.atd_leavelist_view_edtQuery_Hr:
					// Ignores the click produced by the same touch that tapped the clear icon.
					if (skipClick) {
						break;
					}

					pendingView = v;

					if (userList == null && canQueryOthers) {
						loadUserList(true);
					} else {
						openAssignPage(pendingView);
					}

					break;
				case R.id.atd_leavelist_view_edtQuery_Date:
					if (skipClick) {
						break;
					}
					showDateDialog(v);
					break;
				case R.id.atd_leavelist_view_ivAdd:
					String title = getResources().getString(R.string.atd_record_leave_title);

					// Only one dialog at a time; a tap while one is showing is ignored.
					if (dialog != null && dialog.isShowing())
						break;

					dialog = new DialogFactory().createListDialogGravity(context, title, formList, formSelectHandler, false, true, Gravity.CENTER);
					dialog.show();
					break;
				default:
					break;
			}
			// Runs after every handled click, so the clear-icon suppression lasts exactly one
			// click.
			skipClick = false;
		}
	};

	/**
	 * 選取表單動作
	 */
	private Handler formSelectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 2001 carries the chosen menu item as a serialised ItemListData under "data",
			// and its key picks the leave, adjustment or annual leave form, each opened with
			// request code 9550. Case 2004 only dismisses the menu. dialog is not nulled here, but
			// the isShowing check still allows the next menu.
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					if (dialog != null) {
						dialog.dismiss();
					}

					ItemListData formItem = ItemListData.convStringToItem(bundle.getString("data"));
					if(formItem != null){
						if(isStringEqualsIgnoreCase(formItem.getKey(), atd_leavelist_view.emRightFunc.leave_application.getKey())) {
							Intent intent_LeaveForm = new Intent();

							Bundle bundle_LeaveForm = new Bundle();
							bundle_LeaveForm.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.LeaveForm);

							intent_LeaveForm.putExtras(bundle_LeaveForm);
							intent_LeaveForm.setClass(context, atd_form_view.class);
							startActivityForResult(intent_LeaveForm, 9550);
						}
						else if(isStringEqualsIgnoreCase(formItem.getKey(), emRightFunc.leave_adjustment.getKey())) {
							Intent intent_LeaveAdjustForm = new Intent();

							Bundle bundle_LeaveAdjustForm = new Bundle();
							bundle_LeaveAdjustForm.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.LeaveAdjustForm);

							intent_LeaveAdjustForm.putExtras(bundle_LeaveAdjustForm);
							intent_LeaveAdjustForm.setClass(context, atd_form_view.class);
							startActivityForResult(intent_LeaveAdjustForm, 9550);
						}
						else if(isStringEqualsIgnoreCase(formItem.getKey(), emRightFunc.annual_leave_application.getKey())) {
							Intent intent_AnnualLeaveForm = new Intent();

							Bundle bundle_AnnualLeaveForm = new Bundle();
							bundle_AnnualLeaveForm.putSerializable("BUNDLE_nowQueryAction", atd_form_view.NowActionStatus.AnnualLeaveForm);

							intent_AnnualLeaveForm.putExtras(bundle_AnnualLeaveForm);
							intent_AnnualLeaveForm.setClass(context, atd_form_view.class);
							startActivityForResult(intent_AnnualLeaveForm, 9550);
						}
					}
					break;
				case 2004:
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
			}
		}
	};

	/**
	 * Seeds the picker from timeText even when called for dateEdit. The caller's view id goes to
	 * the helper and comes back as BUNDLE_OBJECT in dateDialogHandler, which routes the result.
	 * Exceptions while building the dialog show as a toast with the seed value.
	 */
	public void showDateDialog(View btnView) {
		DateTimeDialogHelper.DTDShowType dateType = DateTimeDialogHelper.DTDShowType.eDate;
		InfoDateTime infoDate = new InfoDateTime();
		infoDate = InfoDateTime.getInfoDateTime(timeText.getText().toString());

		if (dialog != null && dialog.isShowing())
			return;

		try {
			dialog = new DateTimeDialogHelper().createDialog(context, infoDate, dateType, dateDialogHandler, btnView.getId());

			dialog.show();
		} catch (IllegalArgumentException argEx) {
			String errMessage = "IllegalArgumentException：" + argEx.getMessage() + " / " + infoDate.toString();
			// errMessage always starts with a fixed prefix, so the emptiness check never blocks
			// the toast.
			if(!errMessage.equalsIgnoreCase("")) showToast(errMessage, Gravity.BOTTOM);
		} catch (Exception ex) {
			String errMessage = "Exception：" + ex.getMessage() + " / " + infoDate.toString();
			if(!errMessage.equalsIgnoreCase("")) showToast(errMessage, Gravity.BOTTOM);
		}
	}

	/**
	 * Same flow as showDateDialog, but in year-month mode and seeded from dateText.
	 */
	public void showDateYMDialog(View btnView) {
		DateTimeDialogHelper.DTDShowType dateType = DateTimeDialogHelper.DTDShowType.eDateYM;
		InfoDateTime infoDate = new InfoDateTime();
		infoDate = InfoDateTime.getInfoDateTime(dateText.getText().toString());

		if (dialog != null && dialog.isShowing())
			return;

		try {
			dialog = new DateTimeDialogHelper().createDialog(context, infoDate, dateType, dateDialogHandler, btnView.getId());
			dialog.show();
		} catch (IllegalArgumentException argEx) {
			String errMessage = "IllegalArgumentException：" + argEx.getMessage() + " / " + infoDate.toString();
			if(!errMessage.equalsIgnoreCase("")) showToast(errMessage, Gravity.BOTTOM);
		} catch (Exception ex) {
			String errMessage = "Exception：" + ex.getMessage() + " / " + infoDate.toString();
			if(!errMessage.equalsIgnoreCase("")) showToast(errMessage, Gravity.BOTTOM);
		}
	}

	public Handler dateDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				// The picked value is routed by control id. dateText sets the year and month and
				// reloads; timeText sets the multi-mode day and reloads; dateEdit only stages the
				// panel date until the query button commits it.
				case 3001:
					int controlID = bundle.getInt("BUNDLE_OBJECT");
					final String sReturn = bundle.getString("data");

					switch (controlID) {
						case R.id.atd_leavelist_view_tvDate:
							queryYearMonth = sReturn;
							queryYear = Integer.parseInt(queryYearMonth.split("-")[0]);
							queryMonth = queryYearMonth.split("-")[1];

							dateText.setText(sReturn);

							refreshQuery();
							break;
						case R.id.atd_leavelist_view_tvTime:
							queryTime = sReturn;

							timeText.setText(sReturn);

							refreshQuery();

							break;
						case R.id.atd_leavelist_view_edtQuery_Date:
							queryDate = sReturn;
							dateEdit.setText(sReturn);
							break;
					}

					// Nulling dialog after dismissal lets the next picker or menu open.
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
	 * 錯誤訊息彈出視窗(置中對齊)
	 * @param strMsg 錯誤訊息
	 */
	private void showToastActivityLocate(final String strMsg) {
		// Centred toast used for the error messages shown from the WebView and the loaders.
		showToast(strMsg, Gravity.CENTER, true);
	}

	/**
	 * Opening slides the parameter layout down from one layout height above over 400 ms, disables
	 * the WebView, refreshes the fields and shows both layouts. Closing slides it up over 200 ms
	 * and leaves the hiding to animationListener. Heights are read at call time, so a layout not
	 * yet measured, with height 0, does not visibly move.
	 */
	public void toggle(boolean flg) {
		toggleMode = flg;
		setWebViewEnabled(!flg);

		Animation animation;
		if (flg) {
			animation = new TranslateAnimation(0, 0,
					-actionParamLayout.getHeight(), 0.0f);

			animation.setDuration(400);
		} else {
			animation = new TranslateAnimation(0, 0, 0, -actionParamLayout.getHeight());
			animation.setDuration(200);
		}

		animation.setAnimationListener(animationListener);

		animation.setInterpolator(new AccelerateInterpolator(1.0f));
		actionParamLayout.startAnimation(animation);
		if (flg) {
			fillQueryFields();
			actionQueryLayout.setVisibility(View.VISIBLE);
			actionParamLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the query area at once and re-enables the WebView, whether or not an animation is
	 * running.
	 */
	public void toggleClose() {
		toggleMode = false;
		actionParamLayout.clearAnimation();
		actionQueryLayout.setVisibility(View.GONE);
		setWebViewEnabled(true);
	}

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// toggleMode is read when the animation ends, so reopening during a close animation keeps
		// the panel visible.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (!toggleMode)
				toggleClose();
			else
				actionParamLayout.clearAnimation();
		}
	};

	/**
	 * 使用者資料處理
	 * */
	public Handler loginHandler = new Handler() {
		// Case 11214 handles the user list reply, and case 10002 handles the login reply.
		@Override
		public void handleMessage(Message msg) {
			Bundle bData = msg.getData();

			switch (msg.what) {
				case 11214:
					boolean isSuccess = bData.getBoolean("AsyncStatus");
					String strMsg = bData.getString("AsyncErrMsg");
					String json = bData.getString("AsyncData");

					// pendingStatus returns to the current mode before parsing, so only a -2
					// status leaves it at getUser.
					pendingStatus = nowStatus;

					if(isSuccess) {
						InfoUserList result = InfoUserList.convStringToItem(json);
						if (result != null) {
							// Status "0" stores the user list, rebuilds the group and project
							// lists, and opens the chooser for pendingView. Status "-2" re-logs in
							// and, through pendingStatus, reloads the list afterwards. Any other
							// status shows the server message, or a default one when that is
							// empty.
							if (result.getStatus().equalsIgnoreCase("0")) {
								userList = result.getData();
								setProjectList(result.getProj());
								setUsergroupList(result.getUsergroup());
								openAssignPage(pendingView);
							} else if (result.getStatus().equalsIgnoreCase("-2")) {
								pendingStatus = NowActionStatus.getUser;

								reLoginBack(context, loginHandler);
							} else {
								strMsg = result.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetUserList_default) : result.getMsg();
							}
						} else {
							strMsg = getResources().getString(R.string.err_GetUserList_default);
						}
					}
					else{
						TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
						strMsg = strMsg.equalsIgnoreCase("")? getResources().getString(R.string.err_GetUserList_default):strMsg;
					}

					if(!strMsg.equalsIgnoreCase(""))
						showToastActivityLocate(strMsg);

					break;
				case 10002:
					isSuccess = bData.getBoolean("AsyncStatus");
					strMsg = bData.getString("AsyncErrMsg");
					json = bData.getString("AsyncData");

					if(isSuccess){
						boolean isOtherLogin = false;
						InfoLoginApp result = InfoLoginApp.convStringToItem(json);

						// Status "0" stores the login values. Any other status records whether it
						// was "-2" and sets a message, from the server or a default.
						if (result != null) {
							if (result.getStatus().equalsIgnoreCase("0")) {
								setLogin_SuccParam(result);
								setCanAttachFileFlag(result.getCan_attach_file());

								setIsLoginSucc(true);
							} else {
								isOtherLogin = result.getStatus().equalsIgnoreCase("-2");
								strMsg = isEmptyString(result.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : result.getMsg();
							}
						} else {
							TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
							strMsg = strMsg.equalsIgnoreCase("")?getResources().getString(R.string.err_LOGIN_default):strMsg;
						}

						TraceUtility.traceData (TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + isOtherLogin);

						// Any message sends the user to startLogin. With no message, re-login is
						// done and the pending action runs again: the query for either mode, or
						// the user list load for getUser.
						if(!strMsg.equalsIgnoreCase(""))
							startLogin(context, strMsg, isOtherLogin, json);
						else {
							setIsRunReLogin(false);

							switch (pendingStatus) {
								case getSignle:
								case getMutli:
									refreshQuery();
									break;
								case getUser:
									loadUserList(true);
									break;
							}
						}
					}

					// Loading dialogs close whether or not the reply succeeded.
					clearAllLoading();
					break;
			}
		}
	};

	/**
	 * 執行取得使用者資料
	 *
	 * @param isShowLoading 顯示Loading資訊
	 */
	private void loadUserList(boolean isShowLoading){
		// Creates and starts the task on the UI thread, keeping it so onDestroy can cancel it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getUserListTask = asyncTask.createGetUserListTask(isShowLoading);
				getUserListTask.execute("2");
			}
		});
	}

}
