/*
 * Runs the app's start screen. On first run it shows a swipeable series of intro images; otherwise
 * it shows a single logo page. It may first require privacy consent, then checks database
 * readiness, runs an asynchronous version check and may log in automatically. Background tasks
 * report back as Messages to the Handler, which updates the shared flags isExitApp,
 * isShowVerDialog, autoLogin and loginSucc, then calls goNext once no check or dialog is pending.
 * goNext either returns a result to the caller or opens the activity mapped from the app's node
 * key, forwarding login and push extras.
 */
package com.zallalio.servicejdc.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.config.AppConfig.EnvironmentType;
import com.zallalio.servicejdc.app.config.AppConfig.PublishingHost;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode;
import com.zallalio.servicejdc.app.info.InfoAppVersion;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.AppAsyncTask.LoginTask;
import com.zallalio.servicejdc.app.network.AppAsyncTask.VersionCheckTask;
import com.zallalio.servicejdc.app.network.AppAsyncTask.emProcessDialogType;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

public class bastogne_wellcome extends AppBaseActivity {

	// Debug
	private static String TAG = bastogne_wellcome.class.getSimpleName();
	// Context
	private Context context;
	// APP
	private AppMain appMain;
	// Async
	private AppAsyncTask asyncTask;
	/**
	 * Both task references are kept so onDestroy can cancel whichever task is still running.
	 */
	private VersionCheckTask versionCheckTask;
	private LoginTask loginTask;
	// Call back
	private ProgressDialogHelper callback;
	// Handlers
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle bundle = msg.getData();
			switch (what) {
			// The task name string is mapped to an enum. A missing key or an unrecognised name
			// falls back to tc_None, so the dialog helper never receives a null code.
			case 10101: // progress dialog started
				String mAppAsyncTaskCodeCallBack;
				AppAsyncTaskCode mAppAsyncTaskCode;
				if (bundle.containsKey("AsyncTask")) {
					mAppAsyncTaskCodeCallBack = bundle
							.getString("AsyncTask");
					mAppAsyncTaskCode = AppAsyncTaskCode
							.getAppAsyncTaskCode(mAppAsyncTaskCodeCallBack);
				} else {
					mAppAsyncTaskCodeCallBack = "";
					mAppAsyncTaskCode = null;
				}
				if (null == mAppAsyncTaskCode) {
					mAppAsyncTaskCode = AppAsyncTaskCode.tc_None;
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"MSG_SET_DIALOG_S_BACK"
								+ ".mAppAsyncTaskCode="
								+ mAppAsyncTaskCodeCallBack);
				// callback stays null until agreeInit runs, so progress messages before consent
				// are only traced.
				if (callback != null) {
					callback.startDialog("", mAppAsyncTaskCode, 0, 0);
				}
				break;
			case 10102: // progress dialog ended
				// intRate is reset here so the end of a dialog does not carry over the last
				// reported progress value.
				intRate = 0;
				AppAsyncTaskCode appAsyncTaskCode = null;
				if (bundle.containsKey("AsyncTask")) {
					String temp = bundle
							.getString("AsyncTask");
					appAsyncTaskCode = AppAsyncTaskCode
							.getAppAsyncTaskCode(temp);
				}
				if (null == appAsyncTaskCode) {
					appAsyncTaskCode = AppAsyncTaskCode.tc_None;
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"MSG_SET_DIALOG_E_BACK" + ".mAppAsyncTaskCode=");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"MSG_SET_DIALOG_E_BACK" + ".intRate=" + intRate);
				if (callback != null) {
					callback.endDialog(appAsyncTaskCode);
				}
				break;
			case 10103: // progress dialog rate changed
				intRate = 0;
				appAsyncTaskCode = null;
				if (bundle.containsKey("AsyncTask")) {
					String temp = bundle
							.getString("AsyncTask");
					appAsyncTaskCode = AppAsyncTaskCode
							.getAppAsyncTaskCode(temp);
				}
				if (null == appAsyncTaskCode) {
					appAsyncTaskCode = AppAsyncTaskCode.tc_None;
				}
				// The rate is read only when the key is present; otherwise the update reports 0.
				if (bundle.containsKey("AsyncDialogRate")) {
					intRate = bundle.getInt("AsyncDialogRate");
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"MSG_SET_DIALOG_C_BACK" + ".intRate=" + intRate);
				if (callback != null) {
					callback.updateDialog(appAsyncTaskCode, intRate);
				}
				break;
			case 10001: // version check finished
				// Both flags are cleared on every version result, so a previous result cannot hold
				// the screen back.
				isExitApp = false;
				isShowVerDialog = false;
				boolean blnResult = bundle
						.getBoolean("AsyncStatus");
				boolean blnNoNetwork = bundle
						.getBoolean("AsyncNoNetwork");
				errMsg = bundle.getString("AsyncErrMsg");
				String strData;
				InfoAppVersion infoAppVersion;
				if (blnResult) {
					strData = bundle.getString("AsyncData");
					infoAppVersion = InfoAppVersion
							.convStringToItem(strData);
					if (null != infoAppVersion) {
						TraceUtility.traceData(
								TraceUtility.TraceType.verbose, TAG,
								"LatestVersion="
										+ infoAppVersion.getLatestVersion());
						TraceUtility.traceData(TraceUtility.TraceType.verbose,
								TAG, "LatestVersionCode="
										+ infoAppVersion.getLatestVersionCode());
						TraceUtility.traceData(TraceUtility.TraceType.verbose,
								TAG,
								"MinVersionCode="
										+ infoAppVersion.getMinVersionCode());
						TraceUtility.traceData(TraceUtility.TraceType.verbose,
								TAG,
								"appVersionMsg=" + infoAppVersion.getMsg());
						// hasVersionInfo is set only when the payload parses into an
						// InfoAppVersion, and the version comparison below depends on it.
						hasVersionInfo = true;
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"ErrMsg=" + errMsg);
					infoAppVersion = null;
				}
				if (hasVersionInfo) {
					try {
						final String nowVerName = getAppVersionName(bastogne_wellcome.this);
						final String latestVerName = infoAppVersion
								.getLatestVersion();
						final int nowVerCode = getAppVersionCode(bastogne_wellcome.this);
						// Version codes arrive as strings. A non-numeric value throws inside this
						// try, and the catch only traces it, leaving both flags false so startup
						// carries on as if no update were needed.
						final int latestVerCode = Integer
								.valueOf(infoAppVersion
										.getLatestVersionCode());
						final int minVerCode = Integer.valueOf(infoAppVersion
								.getMinVersionCode());
						String notice = infoAppVersion.getAnnonce(); // 更新公告
						// Example: installed code 5 with minimum 6 forces an update. Installed 5
						// with minimum 4 and latest 7 suggests one. Installed 7 with latest 7
						// takes neither branch.
						final boolean blnForceToUpdate = (minVerCode > nowVerCode); // 強迫更新
						final boolean blnSuggestToUpdate = ((latestVerCode > nowVerCode) && (nowVerCode >= minVerCode)); // 建議更新
						if (blnForceToUpdate) {
							isExitApp = true;
							isShowVerDialog = true;
							showForceUpdateDialog(nowVerName, latestVerName,
									notice);
						} else if (blnSuggestToUpdate) {
							isExitApp = false;
							isShowVerDialog = true;
							showSuggestUpdateDialog(nowVerName, latestVerName,
									notice);
							// The version timestamp is refreshed in the suggest and up-to-date
							// cases, but not when an update is forced.
							upDateTimeStampVersion();
						} else {
							TraceUtility.traceData(
									TraceUtility.TraceType.debug, TAG,
									"is latest version");
							upDateTimeStampVersion();
						}
					} catch (Exception e1) {
						TraceUtility.traceData(TraceUtility.TraceType.debug,
								TAG, "error in version");
					}
				}
				// This is false only when both flags are true, which happens in the forced-update
				// case. Login therefore proceeds after a suggested update or when no update is
				// needed.
				if (!isExitApp || !isShowVerDialog) {
					// A success passed in through BUNDLE_LOGIN_SUCC skips a new login. Setting
					// autoLogin lets the gate at the end of this method move on.
					if (loginSucc) {
						autoLogin = true;
						loginSucc = true;
					} else {
						// With the stored auto-login flag "Y", autoLogin stays false so goNext
						// waits for the login result (message 10002). Any other flag value moves
						// on without logging in.
						if (appMain.systemSettings.getAutoLoginFlag().equalsIgnoreCase("Y")) {
							autoLogin = false;
							loginTask = asyncTask
									.createLoginTask(emProcessDialogType.self);
							// Arguments are passed as key, id, password, the string "false" and
							// the server host. The order must match what LoginTask reads.
							loginTask.execute(appMain.systemSettings.getLoginKey(),
									appMain.systemSettings.getLoginId(),
									appMain.systemSettings.getLoginPassword(), "false",
									String.valueOf(AppUtility.getServerHost(bastogne_wellcome.this)));
						} else {
							autoLogin = true;
							loginSucc = false;
						}
					}
				}
				// The check flag is cleared only after the flags above are settled, so the gate at
				// the end of this method sees the final state.
				setIsCheckVersion(false);
				break;
			case 10002: // login finished
				// autoLogin is set whatever the outcome, so a finished login always allows goNext
				// unless a version dialog is showing or a check is pending.
				autoLogin = true;
				blnResult = bundle.getBoolean("AsyncStatus");
				blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
				errMsg = bundle.getString("AsyncErrMsg");
				strData = bundle.getString("AsyncData");
				loginInfo = strData;
				setIsRunReLogin(false);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"MSG_SET_LOGIN_BACK"
								+ ".appMain.systemset.getLoginFlag()="
								+ appMain.systemSettings.getLoginFlag());
				// When there is no network and an earlier login left the flag at "Y", the login
				// counts as successful without parsing any data.
				if (blnNoNetwork
						&& isStringEqualsIgnoreCase(
								appMain.systemSettings.getLoginFlag(), "Y")) {
					loginSucc = true;
				} else {
					if (blnResult) {
						InfoLoginApp mLoginResultData = InfoLoginApp
								.convStringToItem(strData);
						if (null != mLoginResultData) {
							// Only status "0" counts as success. Any other status leaves loginSucc
							// unchanged and never calls setIsLoginSucc.
							if (mLoginResultData.getStatus().equalsIgnoreCase(
									"0")) {
								loginSucc = true;
								// Restore login params
								setLogin_SuccParam(mLoginResultData);
								// 設定是否可將手機內的圖檔作為附加檔
								setCanAttachFileFlag(mLoginResultData
										.getCan_attach_file());
								setIsLoginSucc(true);
							}
						}
					} else {
						setIsLoginSucc(false);
						TraceUtility.traceData(TraceUtility.TraceType.verbose,
								TAG, "MSG_SET_LOGIN_BACK" + ".ErrMsg="
										+ errMsg);
					}
				}
				break;
			default:
				break;
			}
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"isExitAPP=" + isExitApp);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"isShowVerDialog="
							+ isShowVerDialog);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"blnAutoLogin=" + autoLogin);
			// Every message, progress updates included, reaches this gate. For example, after a
			// suggested update isShowVerDialog is true, so nothing moves on until the dialog's
			// Continue button calls goNext itself.
			if ((!isExitApp && !isShowVerDialog && !getIsCheckVersion())
					&& autoLogin) {
				goNext(null);
			}
		}
	};
	/**
	 * Read from BUNDLE_NOT_FIRST. When true, goNext hands a result back to the caller instead of
	 * opening the menu.
	 */
	private boolean isNotFirst;

	private ViewPager viewPager;
	/**
	 * Holds one LinearLayout per image. The list index matches the ImageView tag and the ViewPager
	 * position.
	 */
	private ArrayList pageViews;
	boolean isExitApp;
	boolean isShowVerDialog;
	/**
	 * True when the user is on the last intro page or only the logo is shown. goNext then proceeds
	 * instead of paging.
	 */
	boolean isGoNext;
	private boolean hasVersionInfo;
	private boolean autoLogin;
	private boolean loginSucc;
	private Intent intent;
	private String errMsg;
	private String pushType;
	private String formId;
	private String docId;
	private String jobSn;
	private String jobNotifyGuid;
	private Dialog privacyDialog;
	private String autoToNode;
	private Bundle extras;
	private String loginInfo;
	int intRate;

	/**
	 * The strings start empty so the isEmptyString checks in goMenu skip push extras that were
	 * never supplied.
	 */
	public bastogne_wellcome() {
		hasVersionInfo = false;
		autoLogin = false;
		isExitApp = false;
		isShowVerDialog = false;
		isGoNext = false;
		loginSucc = false;
		errMsg = "";
		pushType = "";
		formId = "";
		docId = "";
		jobSn = "";
		jobNotifyGuid = "";
		autoToNode = "";
	}

	// Override methods
	@Override
	protected boolean handleBackPressed() {
		// Back is always consumed: the activity finishes with result code 2 and never falls
		// through to the default handling.
		goBack();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".onActivityResult.requestCode", String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".onActivityResult.resultCode", String.valueOf(resultCode));
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bastogne_wellcome);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
				"onCreate");
		// The translucent navigation flag is cleared so the layout does not draw under the
		// navigation bar.
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		context = this;
		// APP
		appMain = (AppMain) getApplicationContext();
		// Store images
		int[] images;
		// First run shows the six intro images and requires reaching the last one. Later runs show
		// only the logo, with isGoNext already true so any goNext proceeds.
		if (isFirst()) {
			images = new int[]{R.drawable.wellcome00,
					R.drawable.wellcome01, R.drawable.wellcome02,
					R.drawable.wellcome03, R.drawable.wellcome04,
					R.drawable.wellcome05};
			isGoNext = false;
		} else {
			images = new int[]{R.drawable.logo};
			isGoNext = true;
		}
		LinearLayout linearLayout = null;
		pageViews = new ArrayList();
		for (int index = 0; index < images.length; index++) {
			// create layout
			linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			linearLayout.setGravity(android.view.Gravity.TOP
					| android.view.Gravity.CENTER_HORIZONTAL);
			// set imageview
			ImageView imageView = new ImageView(this);
			linearLayout.addView(imageView);
			// set layout parameter
			LinearLayout.LayoutParams layoutParams = null;
			// The logo keeps its aspect and is padded by dp values converted through getLength,
			// while intro images are stretched to fill the page with FIT_XY.
			if (isGoNext) {
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				imageView.setPadding(getLength(20), getLength(60),
						getLength(20), getLength(0));

			} else {
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// goNext reads this tag to tell a tap on a page from a call with no view (index -1).
			imageView.setTag(index);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(images[index]);
			// store data
			pageViews.add(linearLayout);
			// A tap advances to the next intro page, or proceeds from the last page or the logo,
			// through goNext's branch order.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goNext(arg0);
				}
			});
		}
		// 加載ViewPager
		viewPager = (ViewPager) findViewById(R.id.bastogne_wellcome_vpViewpager);
		viewPager.setAdapter(new HelpPagerAdapter());
		viewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						TraceUtility.traceData(
								TraceUtility.TraceType.verbose, TAG
										+ ".onPageSelected", "arg0=" + arg0);
						TraceUtility.traceData(
								TraceUtility.TraceType.verbose, TAG
										+ ".onPageSelected", "mPageViews.size()="
										+ pageViews.size());
						// Example: with six pages, selecting position 5 sets isGoNext, and going
						// back to position 4 clears it. With the single logo page the threshold is
						// 0.
						if (arg0 >= pageViews.size() - 1) {
							isGoNext = true;
						} else {
							isGoNext = false;
						}
					}
				});
		// On first run with this publishing host, agreeInit is deferred until the privacy dialog's
		// Finish button is pressed with the box checked.
		if (isFirst()
				&& AppConfig.APP_PublishingHost ==
				PublishingHost.QQ) {

			showPrivacyDialog();

		} else {
			agreeInit();
		}
	}

	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".onDestroy", "onDestroy");
		// Pending tasks are cancelled and the AppAsyncTask helper released before the activity
		// goes, so results do not reach a finished screen.
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		if (versionCheckTask != null) {
			versionCheckTask.cancel(true);
		}
		if (asyncTask != null) {
			asyncTask.setRelease();
		}
		setIsRunResume(true);
		closeLoading();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".onPause", "onPause");
		hideSoftInputWindow();
		super.onPause();
	}

	@Override
	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".onResume", "onResume");
		super.onResume();
	}

	// Private methods
	private void agreeInit() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "agreeInit");
		// First-run application and preference setup happen before any task is created.
		if (isFirst()) {
			appMain.initApp(false);
			initSharedPreferences();
		}
		// Async
		asyncTask = new AppAsyncTask(this, handler);
		// Call back
		callback = new ProgressDialogHelper(this);
		// 設定主畫面
		AppUtility.setMainActivity(this.getLocalClassName());
		setIsRunResume(false);
		appMain.setParam(ParamKey.flag_push, "N",
				false, false);
		// The launching intent is kept in a field because goBack() returns it as the result data.
		intent = getIntent();
		extras = getIntent().getExtras();
		if (null != extras) {
			// Each extra is read only if present, so absent keys keep the constructor defaults.
			// Any exception while reading replaces the activity's intent with an empty one.
			try {
				if (extras.containsKey("BUNDLE_NOT_FIRST")) {
					isNotFirst = extras.getBoolean("BUNDLE_NOT_FIRST");
				}
				if (extras.containsKey("BUNDLE_LOGIN_SUCC")) {
					loginSucc = extras.getBoolean("BUNDLE_LOGIN_SUCC");
				}

				if (extras.containsKey("BUNDLE_PUSH_TYPE")) {
					pushType = extras.getString("BUNDLE_PUSH_TYPE");
				}
				if (extras.containsKey("BUNDLE_FORM_ID")) {
					formId = extras.getString("BUNDLE_FORM_ID");
				}
				if (extras.containsKey("BUNDLE_DOC_ID")) {
					docId = extras.getString("BUNDLE_DOC_ID");
				}
				if (extras.containsKey("BUNDLE_JOB_SN")) {
					jobSn = extras.getString("BUNDLE_JOB_SN");
				}
				if (extras.containsKey("BUNDLE_JOB_NOTIFY_GUID")) {
					jobNotifyGuid = extras.getString("BUNDLE_JOB_NOTIFY_GUID");
				}
				if (extras.containsKey("BUNDLE_AUTO_TO_NODE")) {
					autoToNode = extras.getString("BUNDLE_AUTO_TO_NODE");
				}
			} catch (Exception e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"onCreate.e.getMessage()=" + e.getMessage());
				setIntent(new Intent());
			}
		}
		AppUtility.pushMessageProcess.setCount(0L);
		// An empty install id is generated first. Both branches then continue to checkDbVersion.
		if (isEmptyString(appMain.systemSettings.getInstallId())) {
			appMain.systemSettings.initInstallId();
			checkDbVersion();
		} else {
			checkDbVersion();
		}
	}

	private void exitApp() {
		AppUtility.EndApp(bastogne_wellcome.this, true, false);
	}

	/**
	 * A store app is tried only in the Production environment with the Google Play host. If it
	 * opens, the timestamps are cleared and the app exits. Otherwise openWebsite gets true outside
	 * Production and false in Production.
	 */
	private void openStoreOrUpdate() {
		boolean isStoreOpened = false;
		boolean isNotProduction = true;
		if (AppConfig.APP_Environment ==
				EnvironmentType.Production) {
			isNotProduction = false;
			if (AppConfig.APP_PublishingHost ==
					PublishingHost.GooglePlay) {
				try {
					Intent openGoogle = new Intent(Intent.ACTION_VIEW);
					openGoogle.setData(Uri
							.parse("https://play.google.com/store/apps/details?id=APP_ID_PLACEHOLDER"));
					openGoogle.setPackage("com.android.vending");
					startActivity(openGoogle);
					isStoreOpened = true;
				} catch (ActivityNotFoundException e) {
					TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
							getResources()
									.getString(R.string.version_no_google_play));

				}
			}
		}
		if (isStoreOpened) {
			clearTimeStampVersion();
			clearTimeStampJiguang();
			exitApp();
		} else {
			openWebsite(isNotProduction);
		}
	}

	private void openWebsite(boolean useServerUrl) {
		final String url;
		// Outside Production the download page comes from AppConfig.getURL with index 0 or 1,
		// chosen by host, plus "/app/". In Production a fixed store or download address is used.
		if (useServerUrl) {
			if (AppConfig.APP_PublishingHost ==
					PublishingHost.GooglePlay) {
				url = AppConfig.getURL(getResources().getString(R.string.appkey),
						0) + "/app/";
			} else {
				url = AppConfig.getURL(getResources().getString(R.string.appkey),
						1) + "/app/";
			}
		} else {
			if (AppConfig.APP_PublishingHost ==
					PublishingHost.GooglePlay) {
				url = "https://play.google.com/store/apps/details?id=APP_ID_PLACEHOLDER";
			} else {
				url = "https://www.app-download.example/download-3.html";
			}

		}

		TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "url: "
				+ url);
		TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
				"AppUtilityURL.URL_Server: https://www.app-server.example");

		// 可開啟 APP 的手機程式清單
		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://www.app-server.example")),
				PackageManager.MATCH_DEFAULT_ONLY);
		TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
				"可處理此 Intent 的 APP 數量: " + apps.size());
		String appPackageName = "";
		for (ResolveInfo app : apps) {
			appPackageName = app.activityInfo.packageName;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
					"可處理: " + app.activityInfo.packageName);
		}

		final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			if (!AppUtility.isEmptyString(appPackageName)) {
				// 強制程式開啟網址，可能會有的多個瀏覽器程式選擇視窗
				goToMarket.setPackage(appPackageName);
			}
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			showToast(getResources().getString(R.string.version_no_browser),
					Gravity.CENTER);
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
					"Web Browser is not installed.");
		}
		// The timestamps are cleared and the app exits even when no browser could be started.
		clearTimeStampVersion();
		clearTimeStampJiguang();
		exitApp();
	}

	/**
	 * Resolves appMain.nodeKey to a function node class. If there is no node or it has no class,
	 * nothing starts and the activity stays open. CLEAR_TOP together with finish leaves the target
	 * as the only screen of this flow.
	 */
	private synchronized void goMenu(boolean bln_Login_Succ) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
				"goMenu");
		String nodeCode = appMain.nodeKey;
		emFunctionNode mEmFunctionNode = emFunctionNode
				.getFunctionNode(nodeCode);
		Class<?> clsGoto;
		Intent it;
		Bundle bd;
		if (null != mEmFunctionNode) {
			clsGoto = mEmFunctionNode.getAppClass();
			if (null != clsGoto) {
				it = new Intent();
				bd = new Bundle();
				bd.putString("BUNDLE_NODE_CODE", nodeCode);
				bd.putBoolean("BUNDLE_M_LOGINFLAG", bln_Login_Succ);
				// Push details are forwarded only when a push type arrived. The auto-node pair is
				// added only when both the push type and autoToNode are non-empty.
				if (!isEmptyString(pushType)) {
					bd.putString("BUNDLE_PUSH_TYPE", pushType);
					bd.putString("BUNDLE_FORM_ID", formId);
					bd.putString("BUNDLE_DOC_ID", docId);
					bd.putString("BUNDLE_JOB_SN", jobSn);
					bd.putString("BUNDLE_JOB_NOTIFY_GUID", jobNotifyGuid);
					if (!isEmptyString(autoToNode)) {
						bd.putBoolean("BUNDLE_IS_AUTO_TO_NODE", true);
						bd.putString("BUNDLE_AUTO_TO_NODE", autoToNode);
					}
				}
				bd.putString("BUNDLE_LOGIN_INFO", loginInfo);
				it.putExtras(bd);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.setClass(context, clsGoto);
				startActivity(it);
				finish();
			}
		}
	}

	/**
	 * Branch order matters: returning to the caller (isNotFirst) wins over opening the menu, and
	 * paging happens only for a tap on an intro page that is not the last.
	 */
	private synchronized void goNext(View view) {
		int intIndex = -1;
		if ((null != view) && (null != view.getTag())) {
			intIndex = (Integer) view.getTag();
		}
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".goNext", "intIndex=" + intIndex);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".goNext", "isNotFirst=" + isNotFirst);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".goNext", "isGoNext=" + isGoNext);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG
				+ ".goNext", "blnLoginSucc=" + loginSucc);
		setIsLoginSucc(loginSucc);
		// The first-save parameter is written as "N" on every call, before any branch is taken.
		appMain.setParam(ParamKey.flag_first_save, "N", true, false);
		if (isNotFirst) {
			goBack(loginSucc);
		} else if (!isNotFirst && isGoNext) {
			goMenu(loginSucc);
			// isGoNext is cleared after goMenu so a second tap does not start the target again.
			isGoNext = false;
		} else if (intIndex != -1) {
			if (viewPager != null) {
				// On the last page nothing happens here, since isGoNext would already have taken
				// the branch above.
				if (viewPager.getCurrentItem() < (pageViews.size() - 1)) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,
							true);
				}
			}
		}
	}

	/**
	 * The version check runs only when the database helper is ready and the stored parameter reads
	 * "N". Otherwise the parameter is saved as "Y" and a dialog whose only button exits the app is
	 * shown.
	 */
	private void checkDbVersion() {
		String strOldDbRun = appMain.getParam(
				ParamKey.flag_db_ver_old_save, false);
		if (AppUtility.baseDBHelper.isReady() && strOldDbRun.equalsIgnoreCase("N")) {
			// The check flag is raised before the task starts so the handler's gate cannot call
			// goNext while the check is in flight.
			setIsCheckVersion(true);
			versionCheckTask = asyncTask
					.createVersionCheckTask(emProcessDialogType.self);
			versionCheckTask.execute();
		} else {
			appMain.setParam(ParamKey.flag_db_ver_old_save,
					"Y", true, false);
			showReinstallDialog();
		}
	}

	/**
	 * Rebuilds the TextView text without spans, then lays a PolicyLinkSpan over each URLSpan's
	 * original start and end offsets. It acts only on Spannable text, which the SPANNABLE buffer
	 * type in showPrivacyDialog provides.
	 */
	private void linkifySpans(TextView linkText, Spanned mySpannedString) {
		CharSequence currentText = linkText.getText();
		if (currentText instanceof Spannable) {
			URLSpan[] urlSpans = mySpannedString.getSpans(0, currentText
					.length(), URLSpan.class);
			SpannableStringBuilder ssBuilder = new SpannableStringBuilder(
					currentText);
			ssBuilder.clearSpans();

			for (URLSpan span : urlSpans) {
				PolicyLinkSpan clickableSpan = new PolicyLinkSpan(
						span.getURL());
				ssBuilder.setSpan(clickableSpan, mySpannedString
						.getSpanStart(span), mySpannedString.getSpanEnd(span),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			linkText.setText(ssBuilder);
		}
	}

	/**
	 * The forced-update dialog cannot be cancelled and offers only Update or Exit, so startup
	 * never continues past it.
	 */
	private void showForceUpdateDialog(String nowVerName, String latestVerName,
									   String versionMsg) {
		String strWebSite = AppUtility.getHostData(context, "");
		String strMsg = String.format(getResources().getString(
				R.string.version_force_to_update_message), nowVerName,
				latestVerName)
				+ " ("
				+ strWebSite + ")";
		// The announcement is appended under its heading only when it is non-empty.
		if (!isEmptyString(versionMsg)) {
			strMsg += "\n\n"
					+ getResources().getString(R.string.version_annonce) + "\n"
					+ versionMsg;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.version_update_title)
				.setMessage(strMsg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton(R.string.btnUpdate,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								openStoreOrUpdate();
							}
						})
				.setPositiveButton(R.string.btnExit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								exitApp();
							}
						}).setCancelable(false).show();

	}

	/**
	 * Same message layout as the forced dialog, plus Continue. Continue calls goNext directly
	 * rather than going through the handler's gate.
	 */
	private void showSuggestUpdateDialog(String nowVerName, String latestVerName,
										 String versionMsg) {
		String strWebSite = AppUtility.getHostData(context, "");
		String strMsg = String.format(getResources().getString(
				R.string.version_suggest_to_update_message), nowVerName,
				latestVerName)
				+ " ("
				+ strWebSite + ")";
		if (!isEmptyString(versionMsg)) {
			strMsg += "\n\n"
					+ getResources().getString(R.string.version_annonce) + "\n"
					+ versionMsg;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.version_update_title)
				.setMessage(strMsg)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton(R.string.btnUpdate,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								openStoreOrUpdate();
							}
						})
				.setPositiveButton(R.string.btnContinue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								goNext(null);
							}
						})
				.setNeutralButton(R.string.btnExit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								exitApp();
							}
						}).setCancelable(false).show()
				.setCanceledOnTouchOutside(false);
	}

	/**
	 * Shown when the database is not ready or was flagged earlier. Its single button exits the
	 * app.
	 */
	private void showReinstallDialog() {
		// 資料庫需要重新安裝
		String strWebSite = AppUtility.getHostData(context, "");
		String strMsg = getResources().getString(
				R.string.version_reinstall_message)
				+ " ("
				+ strWebSite + ")";
		new AlertDialog.Builder(this)
				.setTitle(R.string.version_update_title)
				.setMessage(strMsg)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.btnSure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								exitApp();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Converts dp to pixels with the display density, truncating. For example, 20 dp at density
	 * 2.0 gives 40 px, and at 1.5 gives 30 px.
	 */
	private int getLength(int dpValue) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int) (dpValue * dm.density);
	}

	/**
	 * Prefers the value from system settings and falls back to the AppConfig constant only when
	 * appMain is not set yet. getAppVersionName below follows the same rule.
	 */
	public int getAppVersionCode(Context context) {
		int code;
		if (appMain != null) {
			TraceUtility.traceData(
					TraceUtility.TraceType.debug, TAG,
					"getApplicationVersionCode"
							+ ".appMain.systemset.getAppVersionCode");
			code = appMain.systemSettings.getAppVersionCode();
		} else {
			TraceUtility.traceData(
					TraceUtility.TraceType.debug, TAG,
					"getApplicationVersionCode"
							+ ".AppConfig.APPLICATION_VERSIONCODE");
			code = AppConfig.APPLICATION_VERSIONCODE;
		}
		return code;
	}

	public String getAppVersionName(Context context) {

		String verName;
		if (appMain != null) {
			TraceUtility.traceData(
					TraceUtility.TraceType.debug, TAG,
					"getApplicationVersionCode"
							+ ".appMain.systemset.getAppVersionName");
			verName = appMain.systemSettings.getAppVersionName();
		} else {
			TraceUtility.traceData(
					TraceUtility.TraceType.debug, TAG,
					"getApplicationVersionCode"
							+ ".AppConfig.APPLICATION_VERSIONNAME");
			verName = AppConfig.APPLICATION_VERSIONNAME;
		}
		return verName;
	}

	/**
	 * A modal consent dialog that cannot be cancelled. Finish runs agreeInit only when the box is
	 * checked and otherwise shows a hint, which clicking the box hides again. Cancel ends the app.
	 */
	public void showPrivacyDialog() {
		privacyDialog = new Dialog(context, R.style.mydialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.fragment_dialog_privacy,
				new FrameLayout(context), false);

		TextView privacyTitle = (TextView) v
				.findViewById(R.id.fragment_dialog_privacy_tv_title);

		final TextView text = (TextView) v
				.findViewById(R.id.fragment_dialog_privacy_tvCopyRigth);
		final CheckBox agreeCheck = (CheckBox) v
				.findViewById(R.id.fragment_dialog_privacy_cb_AgreeCheck);
		final TextView agreeNoCheckMsg = (TextView) v
				.findViewById(R.id.fragment_dialog_privacy_tv_AgreeNoCheckMsg);
		Button btnFinish = (Button) v
				.findViewById(R.id.fragment_dialog_privacy_btn_finish);
		Button btnCancel = (Button) v
				.findViewById(R.id.fragment_dialog_privacy_btn_cancel);
		// The HTML message is linkified after setText, because linkifySpans needs the TextView to
		// already hold spannable text.
		Spanned mySpannedMsg = Html.fromHtml(getString(R.string.privacy_message));
		// set the custom text to the TextView
		text.setText(mySpannedMsg, TextView.BufferType.SPANNABLE);

		// Linkify the message
		text.setMovementMethod(LinkMovementMethod.getInstance());
		linkifySpans(text, mySpannedMsg);

		agreeNoCheckMsg.setVisibility(View.GONE);
		agreeCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreeNoCheckMsg.setVisibility(View.GONE);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtility.EndApp(context, false);
				privacyDialog.dismiss();
			}
		});
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (agreeCheck.isChecked()) {
					agreeInit();
					privacyDialog.dismiss();
				} else {
					agreeNoCheckMsg.setVisibility(View.VISIBLE);
				}
			}
		});
		privacyDialog.setContentView(v);
		privacyDialog.setCanceledOnTouchOutside(false);
		privacyDialog.setCancelable(false);
		privacyDialog.show();
	}

	/**
	 * Result code 2 carries back the intent this activity was started with.
	 */
	public void goBack() {
		setResult(2, intent);
		finish();
	}

	/**
	 * Used when the screen was opened by another activity. Result code -4 returns the login
	 * outcome and any login payload.
	 */
	private synchronized void goBack(boolean bln_Login_Succ) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "goBack");
		Intent it = new Intent();
		Bundle bd = new Bundle();
		bd.putBoolean("BUNDLE_LOGIN_SUCC", bln_Login_Succ);
		bd.putString("BUNDLE_LOGIN_INFO", loginInfo);
		it.putExtras(bd);
		setResult(-4, it);
		finish();
	}

	/**
	 * Serves the prebuilt page views from pageViews instead of inflating them. instantiateItem
	 * returns the view itself, so isViewFromObject can compare by identity.
	 */
	class HelpPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) pageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView((View) pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Opens the matching help page when a policy link is tapped. Only the link targets "Service"
	 * and "Privacy" do anything; any other URL is ignored.
	 */
	private class PolicyLinkSpan extends ClickableSpan {
		private String url;

		public PolicyLinkSpan(String url) {
			super();
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			if (url.equals("Service")) {
				showHelp(AppUtility.emHelpType.CopyRightService);

			} else if (url.equals("Privacy")) {
				showHelp(AppUtility.emHelpType.CopyRightPrivacy);
			}
		}
	}
}
