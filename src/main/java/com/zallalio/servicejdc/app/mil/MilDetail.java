/*
 * Shows a server page in a WebView by POSTing signed parameters built from a serialized parameter
 * string, and lets the user change the person and date shown, open one of several forms, and
 * return the updated parameter string when finishing. onCreate restores saved state and cached
 * lists if present, then runs initItem, setView, setListener and initData in that order, and
 * initData loads the page. Results of background tasks arrive on asyncHandler by message code. A
 * "-2" status records in currentStatus which step to retry and calls reLoginBack, and the
 * login-result case later repeats that step. Attendee, group and project lists are cached through
 * AppMain under TAG and iActivityLevel when state is saved, and the cache is removed again after
 * the next initData.
 */
package com.zallalio.servicejdc.app.mil;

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

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoGetMilFormList;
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
import com.zallalio.servicejdc.app.info.param.ParamAppMilDetail;
import com.zallalio.servicejdc.app.info.param.ParamAppMilRequestItem;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user;
import com.zallalio.servicejdc.app.signing.signing_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.RefreshableWebView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.dialog.ParamSigner;

public class MilDetail extends AppBaseActivity {
	private static final String TAG = "MilDetail";

	private Context context;
	private AppMain appMain;
	private Intent intent;
	private Bundle extras;
	private Dialog dialog;

	private AlertDialogHelper alertDialogHelper;

	private RefreshableWebView refreshWebView;
	private ProgressBar progressBar;

	/**
	 * Source value sent as the "src" POST parameter for MilDetail pages; initItem resets it to
	 * empty when the launching extras carry no BUNDLE_s_src.
	 */
	private String src = "";

	/**
	 * Serialized parameter string: read as ParamAppMilDetail for MilDetail and as
	 * ParamAppMilRequestItem for MilBatchDetail. User and date changes are written back into it,
	 * and it is returned to the caller by finishWithResult.
	 */
	private String param;
	/**
	 * Last date picked in the date dialog; it is saved and restored with the instance state, while
	 * the page itself reads the date stored inside param.
	 */
	private String date;

	/**
	 * Set in initItem from the is_manager permission; it controls whether the user field gets a
	 * click listener and stays enabled.
	 */
	private boolean isManager;

	/**
	 * When true on a MilDetail page, initData hides the top-right container and disables the date
	 * and user fields.
	 */
	private boolean topBarReadOnly;

	private boolean topBarHidden;

	private boolean enableAdjustButton;

	private View anchorView = null;

	/**
	 * True while the activity is being rebuilt after the system saved its state; initItem then
	 * keeps the restored param instead of the one in the launch extras, and
	 * clearSystemReleaseCache resets it.
	 */
	private boolean sysDestroyed = false;

	private TextView userView;

	private TextView dateView;

	private LinearLayout actionBarLayout;

	private LinearLayout topRightContainer;

	/**
	 * Form-encoded POST body built from the signed parameter pairs in loadWebView.
	 */
	String urlParams = "";

	/**
	 * Highest progress shown so far for the current load; onPageStarted sets it to 10 and
	 * onProgressChanged only ever raises it.
	 */
	private int loadProgress = 5;
	/**
	 * Full address of the current main page. WebView callbacks compare against it to tell the main
	 * frame from sub-resources, and it is emptied when there is no network.
	 */
	private String url = "";

	/**
	 * Step to repeat after a successful re-login; it is reset to queryAction whenever a task
	 * result arrives, and set to the failing step when a "-2" status comes back.
	 */
	private NowActionStatus currentStatus = NowActionStatus.MilDetail;
	/**
	 * Kind of page this activity shows; it picks the URL path, the title and the parameter layout
	 * in loadWebView.
	 */
	private NowActionStatus queryAction = NowActionStatus.MilDetail;

	private AppAsyncTask.GetUserListTask userListTask;

	/**
	 * Raw ItemUserList entries from the last user-list result or from the restore cache; it stays
	 * null until one of those fills it.
	 */
	private List attendUsers;

	private TextView applyAdjustView;

	private AppAsyncTask asyncTask;

	/**
	 * Set by startAssignUser and passed to the user picker as BUNDLE_IsSingle; a null anchor means
	 * single selection.
	 */
	boolean singleSelect = true;

	/**
	 * Picker rows built lazily from attendUsers by buildUserListData.
	 */
	private List<ItemListData> userListData;
	private List<ItemListData> groupList = new ArrayList<>();
	private List<ItemListData> projectList = new ArrayList<>();

	private WebView webView;


	/**
	 * Restores the instance-state flags and parameter string, then the three cached lists saved by
	 * saveCacheWhenSystemRelease under TAG and iActivityLevel. Keys the cache does not hold are
	 * skipped, so those lists keep their defaults.
	 */
	private void getCacheData(Bundle b) {
		// 重建資料
		if (b.containsKey("BUNDLE_IsSysDestroy")) {
			this.sysDestroyed = b.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + this.sysDestroyed);
		}
		if ( b.containsKey("BUNDLE_nowQueryAction")) {
			queryAction = (NowActionStatus) b.getSerializable("BUNDLE_nowQueryAction");
		}
		if ( b.containsKey("BUNDLE_sDate")) {
			this.date = b.getString("BUNDLE_sDate");
		}
		if ( b.containsKey("BUNDLE_Param")) {
			this.param = b.getString("BUNDLE_Param");
		}
		// currentStatus follows the restored page kind, so a re-login after the rebuild reloads
		// that page.
		this.currentStatus = queryAction;

		this.sysDestroyed = b.getBoolean("BUNDLE_IsSysDestroy");

		ItemAppTransation itemAppTransation;
		// The cached entries are matched by transaction id without regard to case; each id maps to
		// one list, and unknown ids are ignored.
		List lstItemAppTransations = appMain.getCacheDataByType(TAG, true, iActivityLevel);

		for (Object lstItemAppTransation : lstItemAppTransations) {
			itemAppTransation = (ItemAppTransation) lstItemAppTransation;

			if (itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemAttendUser")) {
				this.attendUsers = ItemUserList.convStringToList(itemAppTransation.getTdata());
			} else if (itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Group")) {
				this.groupList = ItemListData.convStringToList(itemAppTransation.getTdata());
			} else if (itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_lstItemListData_Project")) {
				this.projectList =ItemListData.convStringToList(itemAppTransation.getTdata());
			}
		}
	}

	/**
	 * Compares the logged-in user's serial number, read from the saved login info, with the
	 * user_sn held in param. It is used to decide whether the top-right actions appear.
	 */
	private boolean isCurrentUser() {
		ItemUserInfo myInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
		ParamAppMilDetail param = getParamDetail(); // 解析 param
		return myInfo.getUser_sn().equals(param.getUser_sn());
	}

	/**
	 * Applies the top-bar visibility rules for the page kind, loads the page, and only then
	 * removes the restore cache, so any cached lists have already been read back by getCacheData.
	 */
	private void initData() {
		// For MilDetail, hidden wins over read-only. Otherwise the top-right actions are shown
		// only when the page shows the logged-in user's own data. For MilBatchDetail only the
		// hidden flag is applied.
		if (queryAction == NowActionStatus.MilDetail) {
			if (topBarHidden) {
				actionBarLayout.setVisibility(View.GONE);
			} else if (topBarReadOnly) {
				topRightContainer.setVisibility(View.GONE);
				dateView.setEnabled(false);
				userView.setEnabled(false);
			} else {
				if (isCurrentUser()) {
					topRightContainer.setVisibility(View.VISIBLE);
				} else {
					topRightContainer.setVisibility(View.GONE);
				}
			}
		} else if (queryAction == NowActionStatus.MilBatchDetail) {
			if (topBarHidden) {
				actionBarLayout.setVisibility(View.GONE);
			}
		}

		reloadWebView();
		clearSystemReleaseCache();
	}

	// 取得彈性參數
	private ParamAppMilDetail getParamDetail() {
		// An empty param gives null, not an empty detail object.
		if (!isEmptyString(this.param)) {
			return ParamAppMilDetail.convStringToItem(this.param);
		}
		return null;
	}


	/**
	 * Reads launch options from the intent extras. isManager is set before the null check so it
	 * holds even when there are no extras.
	 */
	private void initItem() {
		isManager = isUserPermissionEnable(ItemPermission.PermissionKey.is_manager);
		if (extras == null) {
			return;
		}
		// 參數
		if (extras.containsKey("BUNDLE_Param") && !this.sysDestroyed) {
			// Skipped during a rebuild so that the param restored in getCacheData, which may carry
			// a changed user or date, is not overwritten by the original extras.
			this.param = extras.getString("BUNDLE_Param");
		}

		if (extras.containsKey("BUNDLE_IS_TOP_BAR_READ_ONLY")) {
			this.topBarReadOnly = extras.getBoolean("BUNDLE_IS_TOP_BAR_READ_ONLY");
		}

		if (extras.containsKey("BUNDLE_IS_ENABLE_ADJUST_BUTTON")) {
			this.enableAdjustButton = extras.getBoolean("BUNDLE_IS_ENABLE_ADJUST_BUTTON");
			// Read after the read-only flag, so when both extras are present the adjust-button
			// flag decides: enabling the button clears read-only, and disabling it sets read-only.
			this.topBarReadOnly = !enableAdjustButton;
		}

		if (extras.containsKey("BUNDLE_IS_TOP_BAR_HIDDEN")) {
			this.topBarHidden = extras.getBoolean("BUNDLE_IS_TOP_BAR_HIDDEN");
		}

		if (extras.containsKey("BUNDLE_WEBVIEW_LOAD_REQUEST")) {
			String requestWebView = extras.getString("BUNDLE_WEBVIEW_LOAD_REQUEST");
			// valueOf matches the request string against constant names, so the string must equal
			// one of the NowActionStatus names exactly, for example "MilBatchDetail"; any other
			// string throws IllegalArgumentException.
			queryAction = queryAction.getNowActionStatus(requestWebView);
		}
		// 有無此 key 值都新建此變數
		if (extras.containsKey("BUNDLE_s_src")) {
			this.src = extras.getString("BUNDLE_s_src");
		} else {
			this.src = "";
		}
	}

	/**
	 * Writes the picked user's key and display text into param. When param is empty nothing
	 * changes.
	 */
	private void updateParamUser(String key, String showData) {
		if (!isEmptyString(this.param)) {
			ParamAppMilDetail paramAppMilDetail = ParamAppMilDetail.convStringToItem(this.param);
			paramAppMilDetail.setUser_sn(key);
			paramAppMilDetail.setUser_name(showData);
			this.param = ParamAppMilDetail.convItemToString(paramAppMilDetail);
		}
	}

	/**
	 * Maps user-list entries to the assignment items the picker expects. A null list gives an
	 * empty list, and a non-numeric user_sn makes Integer.valueOf throw NumberFormatException.
	 */
	private List convertToAssignList(List lstItemUserList) {
		List lstItemAssignList = new ArrayList();

		if (lstItemUserList != null) {
			ItemUserList tmpItemUserList;
			ItemAssignList tmpItemAssignList;

			for (Object o : lstItemUserList) {
				tmpItemUserList = (ItemUserList) o;

				tmpItemAssignList = new ItemAssignList();
				tmpItemAssignList.setUser_sn(Integer.valueOf(tmpItemUserList.getUser_sn()));
				tmpItemAssignList.setUser_id(tmpItemUserList.getUser_id());
				tmpItemAssignList.setUser_name(tmpItemUserList.getUser_name());
				tmpItemAssignList.setOrg_name(tmpItemUserList.getOrg_name());
				tmpItemAssignList.setProj_name(tmpItemUserList.getProj_name());

				// Bind 屬性
				tmpItemAssignList.setRequired("N");

				// 群組,專案資料
				tmpItemAssignList.setProj_sn(tmpItemUserList.getProj_sn());
				tmpItemAssignList.setUsergroup_sn(tmpItemUserList.getUsergroup_sn());
				tmpItemAssignList.setUsergroup_name(tmpItemUserList.getUsergroup_name());

				lstItemAssignList.add(tmpItemAssignList);
			}
		}
		return lstItemAssignList;
	}

	/**
	 * Builds the picker rows only while userListData is null and attendees are known, so once
	 * built the rows are reused by later calls.
	 */
	private void buildUserListData() {
		if (this.userListData == null) {
			if (attendUsers != null) {
				this.userListData = new ArrayList<>();

				ItemUserList tmpItemUserList;
				ItemListData tmpItemListData;

				int tmpIndex;

				String tmpUserSn;
				String tmpUserName;
				String tmpUserId;
				String tmpOrgName;
				String tmpProjName;
				String tmpUsergroup_name;

				String tmpShowData;

				for (Object o : attendUsers) {
					tmpItemUserList = (ItemUserList) o;
					tmpItemListData = new ItemListData();

					tmpUserSn = tmpItemUserList.getUser_sn();
					tmpUserName = tmpItemUserList.getUser_name();
					tmpUserId = tmpItemUserList.getUser_id();
					tmpOrgName = tmpItemUserList.getOrg_name();
					tmpProjName = tmpItemUserList.getProj_name();
					tmpUsergroup_name = tmpItemUserList.getUsergroup_name();

					// The row key is the user's serial number, so the picker returns it and
					// updateParamUser stores it as user_sn.
					tmpItemListData.setKey(String.valueOf(tmpUserSn));

					tmpShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byUser),
							tmpUserName, tmpUserId, tmpOrgName, tmpProjName, tmpUsergroup_name);
					tmpItemListData.setSubject(tmpShowData);

					if (!isEmptyString(tmpShowData)) {
						// A limit of -1 keeps trailing empty strings, so text "A\nB\n" becomes
						// three subject lines: "A", "B" and "".
						String[] arrSubject = tmpShowData.split("\n", -1);
						List<ItemListDataSubject> tmpLstSubject = new ArrayList<>();
						ItemListDataSubject tmpItemListDataSubject;
						for (tmpIndex = 0; tmpIndex < arrSubject.length; tmpIndex++) {
							tmpItemListDataSubject = new ItemListDataSubject();
							tmpItemListDataSubject.setSubject(arrSubject[tmpIndex]);
							tmpItemListDataSubject.setImageID(-1);
							tmpItemListDataSubject.setIsBold(false);
							tmpItemListDataSubject.setTextColor(-1);
							tmpItemListDataSubject.setTextSize(-1);
							tmpLstSubject.add(tmpItemListDataSubject);
						}
						tmpItemListData.setSubjectList(tmpLstSubject);
					}

					tmpShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_showdata), tmpUserName, tmpOrgName);
					// The row shows only the user name, which onActivityResult later copies into
					// the user field.
					tmpItemListData.setShowData(tmpUserName);

					// Rows sort by user name first and organisation name second.
					tmpItemListData.setOrderbykey1(tmpUserName);
					tmpItemListData.setOrderbykey2(tmpOrgName);

					tmpItemListData.setIsMust(false);
					tmpItemListData.setIsSelect(false);

					this.userListData.add(tmpItemListData);
				}
			}
		}
	}

	/**
	 * Reloads using the date already stored in param, so the date the user picked earlier is kept.
	 */
	private void reloadWebView() {
		ParamAppMilDetail detail = ParamAppMilDetail.convStringToItem(param);
		loadWebView(detail.getDate());
	}

	/**
	 * Creates and runs the user-list task on the UI thread; its result comes back to asyncHandler
	 * as message 11214.
	 */
	private void loadUserList(boolean enqueryWaiting) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				userListTask = asyncTask.createGetUserListTask(enqueryWaiting);
				userListTask.execute("1");
			}
		});
	}

	/**
	 * Starts the form-list task; its result is handled by asyncHandler as message 16400.
	 */
	private void loadMilFormList() {
		milFormListTask = asyncTask.createGetMilFormListTask(true);
		milFormListTask.execute();
	}

	private void setListener() {
		// Only managers can open the user picker; for others the user field gets no listener.
		if (isManager) {
			userView.setOnClickListener(clickListener);
		}
		dateView.setOnClickListener(clickListener);
		applyAdjustView.setOnClickListener(clickListener);
		dateView.setOnClickListener(clickListener);

		// Pull-to-refresh reloads from param, keeping the current user and date.
		refreshWebView.setOnRefreshListener(new RefreshableWebView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "refreshableWebView.onRefresh");
				reloadWebView();
			}
		});
	}

	/**
	 * Rebuilds projectList in place; it is cleared first, so a null input leaves it empty.
	 */
	private void setProjectList(List lstItemProj) {
		projectList.clear();

		if (lstItemProj == null) {
			return;
		}

		ItemListData tmpItemListData;
		ItemListDataSubject tmpItemListDataSubject;

		ItemProj tmpItemProj;

		int tmpIndex;
		int tmpIndex2;

		String tmpShowData;

		List<ItemListDataSubject> tmpLstSubject;

		String[] arrSubject;

		for (tmpIndex = 0; tmpIndex < lstItemProj.size(); tmpIndex++) {
			tmpItemProj = (ItemProj) lstItemProj.get(tmpIndex);

			tmpItemListData = new ItemListData();
			// The row key is the project serial number.
			tmpItemListData.setKey(((ItemProj) lstItemProj.get(tmpIndex)).getProj_sn());

			tmpShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject),
					tmpItemProj.getProj_id(), tmpItemProj.getProj_name());

			if (!isEmptyString(tmpShowData)) {
				// As for users, each line of the formatted text becomes one subject entry, with -1
				// meaning the default image, colour and size.
				arrSubject = tmpShowData.split("\n", -1);

				tmpLstSubject = new ArrayList<>();

				for (tmpIndex2 = 0; tmpIndex2 < arrSubject.length; tmpIndex2++) {
					tmpItemListDataSubject = new ItemListDataSubject();
					tmpItemListDataSubject.setSubject(arrSubject[tmpIndex2]);
					tmpItemListDataSubject.setImageID(-1);
					tmpItemListDataSubject.setIsBold(false);
					tmpItemListDataSubject.setTextColor(-1);
					tmpItemListDataSubject.setTextSize(-1);

					tmpLstSubject.add(tmpItemListDataSubject);
				}

				tmpItemListData.setSubjectList(tmpLstSubject);
			}

			tmpItemListData.setSubject(tmpShowData);

			tmpShowData = tmpItemProj.getProj_name();
			tmpItemListData.setShowData(tmpShowData);

			tmpItemListData.setIsSelect(false);

			projectList.add(tmpItemListData);
		}
	}

	/**
	 * Rebuilds groupList in place. Unlike projects, the formatted group text becomes a single
	 * subject entry and is not split into lines.
	 */
	private void setUsergroupList(List lstItemUsergroup) {
		groupList.clear();

		if (lstItemUsergroup == null) {
			return;
		}

		ItemListData tmpItemListData;
		ItemListDataSubject tmpItemListDataSubject;

		ItemUsergroup tmpItemUsergroup;

		int tmpIndex;

		String tmpShowData;
		List<ItemListDataSubject> tmpLstSubject;

		for (tmpIndex = 0; tmpIndex < lstItemUsergroup.size(); tmpIndex++) {
			tmpItemUsergroup = (ItemUsergroup) lstItemUsergroup.get(tmpIndex);

			tmpItemListData = new ItemListData();
			tmpItemListData.setKey(tmpItemUsergroup.getUsergroup_sn());

			tmpShowData = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup),
					tmpItemUsergroup.getUsergroup_name());

			if (!isEmptyString(tmpShowData)) {
				tmpLstSubject = new ArrayList<>();

				tmpItemListDataSubject = new ItemListDataSubject();
				tmpItemListDataSubject.setSubject(tmpShowData);
				tmpItemListDataSubject.setImageID(-1);
				tmpItemListDataSubject.setIsBold(false);
				tmpItemListDataSubject.setTextColor(-1);
				tmpItemListDataSubject.setTextSize(-1);

				tmpLstSubject.add(tmpItemListDataSubject);

				tmpItemListData.setSubjectList(tmpLstSubject);
			}

			tmpItemListData.setSubject(tmpShowData);

			tmpShowData = tmpItemUsergroup.getUsergroup_name();
			tmpItemListData.setShowData(tmpShowData);

			tmpItemListData.setIsSelect(false);

			groupList.add(tmpItemListData);
		}
	}

	/**
	 * Asks the base class whether the WebView response means the login token timed out.
	 */
	private boolean chkTokenTimeOut(final WebView view, int iErrorCode, boolean blnIsStopWebView) {
		boolean blnRet = this.isTokenTimeOut(view, iErrorCode, blnIsStopWebView);

		// On timeout, shows a non-cancelable loading message on the UI thread and starts a
		// re-login whose result is delivered to asyncHandler.
		if (blnRet) {
			//顯示處理中
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(context, LoadingMessage.msgLoadWaiting, false, null);
				}
			});

			reLoginBack(context, asyncHandler);
		}

		return blnRet;
	}

	/**
	 * Saves the cached lists only when attendUsers has been loaded; otherwise there is nothing to
	 * save and any restored lists are not rewritten.
	 */
	private void saveCacheWhenSystemRelease() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
		if (this.attendUsers != null) {
			List lstItemAppTransations = new ArrayList();

			lstItemAppTransations.add(appMain.createTransaction("BUNDLE_lstItemAttendUser", ItemUserList.convListToString(this.attendUsers)));
			lstItemAppTransations.add(appMain.createTransaction("BUNDLE_lstItemListData_Group", ItemListData.convListToString(this.groupList)));
			lstItemAppTransations.add(appMain.createTransaction("BUNDLE_lstItemListData_Project", ItemListData.convListToString(this.projectList)));

			// Cached under this class's TAG and iActivityLevel, the same keys getCacheData reads
			// and clearSystemReleaseCache removes.
			appMain.saveCacheDataByType(TAG, lstItemAppTransations, true, iActivityLevel);
		}
	}

	/**
	 * Also resets sysDestroyed, so later reads of the launch extras are no longer treated as a
	 * rebuild.
	 */
	private void clearSystemReleaseCache() {
		this.sysDestroyed = false;
		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}

	/** 顯示元件與設定初值 */
	private void setView() {
		applyAdjustView = (TextView)findViewById(R.id.mil_detail_tvApplyAdjust);

		this.dateView = findViewById(R.id.mil_detail_tvDate);
		this.userView = findViewById(R.id.mil_detail_tvUser);

		refreshWebView = findViewById(R.id.mil_detail_webview);
		progressBar = findViewById(R.id.mil_detail_pbWebviewProgress);
		
		// queryAction is already set by initItem, so the title matches the page kind.
		tvHeadTitle.setText(queryAction.getTitleRes());

		actionBarLayout = findViewById(R.id.mil_detail_llActionBar);
		topRightContainer = findViewById(R.id.mil_detail_llTopRightContainer);

		// The WebView comes from inside the refreshable wrapper; loadWebView and onDestroy work on
		// this inner view.
		this.webView = refreshWebView.getWebView();
		setMenuBar(context, sNowNodeCode, false);

		// Non-managers keep a disabled user field; managers get both fields made visible.
		if (isManager) {
			userView.setVisibility(View.VISIBLE);
			dateView.setVisibility(View.VISIBLE);
		} else {
			userView.setEnabled(false);
		}
	}

	/**
	 * Shows a list dialog of the forms whose names appear in the server's list. It falls back to
	 * an error toast when none match or a dialog is already showing.
	 */
	private void showMilFormDialog(List lstFormName) {
		try {
			// A map keyed by form name gives constant-time lookups in the loop below.
			HashMap formNameRef = new HashMap();
			for (Object o : lstFormName) {
				formNameRef.put(o, o);
			}

			List<ItemListData> milFormData = new ArrayList<>();
			ItemListData formData;
			MilForm.NowActionStatus mSelectedAction;
			// Walks the forms in declaration order, so the dialog lists matching forms in the
			// order SysForm_AdjMiles, SysForm_MilesLocAdj, SysForm_MilesAddLoc.
			for (MilFormList formList : MilFormList.values()) {
				mSelectedAction = MilForm.NowActionStatus.valueOf(formList.name());
				if (formNameRef.containsKey(mSelectedAction.name())) {
					formData = new ItemListData();
					// The row key is the form's index as text, for example "2" for
					// SysForm_MilesAddLoc; selectHandler turns it back into the constant.
					formData.setKey(String.valueOf(formList.getIndex()));
					formData.setSubject(getString(mSelectedAction.getTitleRes()));
					formData.setIsSelect(false);
					milFormData.add(formData);
				}
			}

			// A second dialog is not opened while one is still showing.
			if (milFormData.size() > 0 && (dialog == null || !dialog.isShowing())) {
				dialog = new DialogFactory().createListDialog(
						context,
						getResources().getString(R.string.mil),
						milFormData,
						selectHandler,
						false,
						true,
						Gravity.CENTER
				);
				dialog.show();
			} else {
				showToastActivityLocate(getString(AppApiUtility.AppAsyncTaskCode.tc_GetMilFormList.getErrMsg()));
			}
		} catch (Exception ex) {
			showToastActivityLocate(ex.getMessage());
		}
	}

	/**
	 * Receives list-dialog events: 2004 only closes the dialog, and 2001 closes it and opens the
	 * chosen form.
	 */
	private Handler selectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 隱藏軟鍵台
			hideSoftInputWindow();
			Bundle bd = msg.getData();
			switch (msg.what) {
				case 2004: {
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				}
				case 2001: {
					if (dialog != null) {
						dialog.dismiss();
					}

					ItemListData itemListData = ItemListData.convStringToItem(bd.getString("data"));
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemListData.getKey = " + itemListData.getKey());
					// values()[index] finds the right constant only because each MilFormList index
					// equals its ordinal (0, 1, 2); keep them in step if the constants are
					// reordered.
					int formIndex = Integer.parseInt(itemListData.getKey());
					MilFormList milFormList = MilFormList.values()[formIndex];
					// The form opened is named by the constant's associated form string, for
					// example "MilAdujstLocForm" for SysForm_MilesLocAdj.
					MilForm.NowActionStatus mSelectedAction = MilForm.NowActionStatus.valueOf(milFormList.getAssociatedForm());
					startMilForm(mSelectedAction);
					break;
				}
			}
		}
	};

	private AppAsyncTask.GetMilFormListTask milFormListTask;

	/**
	 * Handles task results by message code: 10002 is a login result, 16400 the form list and 11214
	 * the user list. Each reads the status flag, error message and data string from the bundle.
	 */
	public Handler asyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bd = msg.getData();
			InfoLoginApp infoLogin;
			InfoUserList infoUserList;
			boolean blnStatus;
			boolean blnNoNetwork;
			boolean blnIsOtherLogin;
			String strMsg;
			String strData;

			switch(msg.what) {
				case 10002:

					// A login result: status "0" stores the login data and marks success; any
					// other status sends the user to the login screen with the server message, and
					// "-2" also flags a login from elsewhere.
					blnStatus = bd.getBoolean("AsyncStatus");
					blnNoNetwork = bd.getBoolean("AsyncNoNetwork");
					strMsg = bd.getString("AsyncErrMsg");
					strData = bd.getString("AsyncData");

					blnIsOtherLogin = false;

					if (blnStatus) {
						infoLogin = InfoLoginApp.convStringToItem(strData);

						if (infoLogin != null) {
							// Example: status "-2" sets blnIsOtherLogin and takes the server
							// message, so the message is no longer empty and startLogin runs
							// below.
							if (!infoLogin.getStatus().equalsIgnoreCase("0")) {
								if (infoLogin.getStatus().equalsIgnoreCase("-2")) {
									blnIsOtherLogin = true;
								}
								strMsg = infoLogin.getMsg();
							} else {
								setLogin_SuccParam(infoLogin);
								setCanAttachFileFlag(infoLogin.getCan_attach_file());
								setIsLoginSucc(true);
							}
						} else {
							// No parsable login data: an empty error message falls back to the
							// default login error, which also sends the user to the login screen.
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);

							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_LOGIN_default);
							}
						}

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);

						// An empty message means the re-login succeeded; otherwise the user is
						// sent to the login screen.
						if (!strMsg.equalsIgnoreCase("")) {
							startLogin(context, strMsg, blnIsOtherLogin, strData);
						} else {
							setIsRunReLogin(false);

							// Repeats whichever step had failed with "-2": the user list, the
							// detail page or the form list.
							switch (currentStatus) {

								case getUser:
									loadUserList(true);
									break;
								case MilDetail:
									reloadWebView();
									break;
								case MilAdujstLocForm:
									loadMilFormList();
									break;
							}
						}
					} else {
						// Transport failure: the message falls back to the default login error and
						// the login screen opens.
						strMsg = isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg;
						startLogin(context, strMsg, blnIsOtherLogin, strData);
					}

					// Every login outcome clears the loading overlay shown by chkTokenTimeOut.
					clearAllLoading();

					break;

				case 16400: {
					blnStatus = bd.getBoolean("AsyncStatus");
					blnNoNetwork = bd.getBoolean("AsyncNoNetwork");
					strMsg = bd.getString("AsyncErrMsg");
					strData = bd.getString("AsyncData");

					// Resets the retry step first, so only a "-2" in this result changes it.
					currentStatus = queryAction;

					if (blnStatus) {
						InfoGetMilFormList infoGetMilFormList = InfoGetMilFormList.convStringToItem(strData);
						if (infoGetMilFormList != null) {
							if (infoGetMilFormList.getStatus().equalsIgnoreCase("0")) {
								// Status "0" with at least one form opens the chooser; an empty
								// list becomes the generic form-list error.
								if (infoGetMilFormList.getMilForms().size() > 0) {
									showMilFormDialog(infoGetMilFormList.getMilForms());
								} else {
									strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetMilFormList.getErrMsg());
								}
							} else if (infoGetMilFormList.getStatus().equalsIgnoreCase("-2")) {
								// A "-2" status marks the form list as the step to repeat once
								// re-login succeeds.
								currentStatus = NowActionStatus.MilAdujstLocForm;
								reLoginBack(context, asyncHandler);
							} else {
								strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetMilFormList.getErrMsg());
							}
						} else {
							strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetMilFormList.getErrMsg());
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetMilFormList.getErrMsg());
						}
					}
					if (!strMsg.equalsIgnoreCase("")) {
						showToastActivityLocate(strMsg);
					}
					break;
				}
				case 11214:

					blnStatus = bd.getBoolean("AsyncStatus");
					blnNoNetwork = bd.getBoolean("AsyncNoNetwork");
					strMsg = bd.getString("AsyncErrMsg");
					strData = bd.getString("AsyncData");

					// Resets the retry step, as in the form-list case.
					currentStatus = queryAction;

					if (blnStatus) {
						infoUserList = InfoUserList.convStringToItem(strData);
						if (infoUserList != null) {
							if (infoUserList.getStatus().equalsIgnoreCase("0")) {
								// On success the attendees, projects and groups are stored before
								// the picker opens, so a later click on the user field reuses
								// them.
								attendUsers = infoUserList.getData();
								setProjectList(infoUserList.getProj());
								setUsergroupList(infoUserList.getUsergroup());
								startAssignUser(MilDetail.this.anchorView);
							} else if (infoUserList.getStatus().equalsIgnoreCase("-2")) {
								// A "-2" status marks the user list as the step to repeat after
								// re-login.
								currentStatus = NowActionStatus.getUser;
								reLoginBack(context, asyncHandler);
							} else {
								strMsg = infoUserList.getMsg();

								if (strMsg.equalsIgnoreCase("")) {
									strMsg = getResources().getString(R.string.err_GetUserList_default);
								}
							}
						} else {
							strMsg = getResources().getString(R.string.err_GetUserList_default);
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);

						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_GetUserList_default);
						}
					}

					if (!strMsg.equalsIgnoreCase("")) {
						showToastActivityLocate(strMsg);
					}

					break;

				default:
					break;
			}
		}
	};

	/**
	 * Used when the loading dialog is cancelled: it closes the loading state and tells the user
	 * the query did not finish.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			//停止執行
			closeLoading();

			String msg = getResources().getString(R.string.dataquery_main_msg_with_data_NotFinish);
			showToast(msg, Gravity.CENTER);
		}
	};


	/**
	 * Builds and POSTs the page request on the UI thread. For MilDetail a non-empty date overrides
	 * the date in param; an empty or null one keeps it. Also installs the WebView clients that
	 * drive progress, errors and re-login.
	 */
	private void loadWebView(String date) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int iErrcode = 0;
				progressBar.setVisibility(View.GONE);
				List params = new ArrayList();
				// Server base address plus the page kind's path.
				url = AppConfig.getURL(getResources().getString(R.string.appkey), AppUtility.getServerHost(context)) + queryAction.getUrlAppend();
				urlParams = "";

				try {
					TraceUtility.traceData(
							TraceUtility.TraceType.verbose,
							TAG,
							"showMilDetailWebView().nowQueryAction : " + queryAction.getCode()
					);
					switch (queryAction) {
						case MilDetail:
							ParamAppMilDetail paramAppMilDetail = ParamAppMilDetail.convStringToItem(param);
							// The chosen date is written back into param, so later reloads,
							// finishWithResult and a state save all see it.
							String dateToUse = !isEmptyString(date) ? date : paramAppMilDetail.getDate();
							paramAppMilDetail.setDate(dateToUse);
							param = ParamAppMilDetail.convItemToString(paramAppMilDetail); // 同步更新
							userView.setVisibility(View.VISIBLE);
							dateView.setVisibility(View.VISIBLE);
							userView.setText(paramAppMilDetail.getUser_name());
							dateView.setText(paramAppMilDetail.getDate());

							// MilDetail sends token, user_sn, date, src and culture in that order,
							// followed by the signature.
							params.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
							params.add(new Pair("user_sn", paramAppMilDetail.getUser_sn()));
							params.add(new Pair("date", paramAppMilDetail.getDate()));
							params.add(new Pair("src", src));
							params.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
							break;
						case MilBatchDetail:
							ParamAppMilRequestItem paramAppMilRequestItem = ParamAppMilRequestItem.convStringToItem(param);
							// A missing batch parameter or user_sn shows an error and returns from
							// run, so nothing is loaded and the WebView settings are left
							// untouched.
							if (paramAppMilRequestItem == null || isEmptyString(paramAppMilRequestItem.getUser_sn())) {
								iErrcode = 1;
								showToastActivityLocate(getResources().getString(R.string.err_msg_extend_param_error));
								return;
							}

							params.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
							params.add(new Pair("user_sn", paramAppMilRequestItem.getUser_sn()));
							params.add(new Pair("records", paramAppMilRequestItem.getRecords()));
							params.add(new Pair("culture", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
							break;
						default:
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, getResources().getString(R.string.err_msg_param_error)));
					}
					// The signature is computed over the pairs collected so far, using the key
					// derived from the app key; the sig pair is added after the other pairs were
					// handed to the signer.
					ParamSigner signer = new ParamSigner();
					signer.setParams(params);
					params.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(getResources().getString(R.string.appkey)))));
				} catch (NoSuchAlgorithmException e1) {
					showToastActivityLocate(getResources().getString(R.string.webview_error_msg, e1.getMessage()));
				}
				// Runs even after a signing failure, in which case the body carries no sig pair.
				urlParams = getUrlParamString(params);

				WebSettings websettings = webView.getSettings();
				websettings.setSupportZoom(false);
				websettings.setBuiltInZoomControls(false);
				websettings.setJavaScriptEnabled(true);
				websettings.setDefaultTextEncodingName("utf-8");
				websettings.setUseWideViewPort(true);
				// No cache plus clearCache(true) makes every load fetch fresh content from the
				// server.
				websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				websettings.setLoadWithOverviewMode(true);
				// The user-agent string is replaced by the login token in the form token=<value>.
				websettings.setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
				webView.clearCache(true);
				webView.requestFocus();
				webView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int progress) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onProgressChanged");

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onProgressChanged.url=" + view.getUrl());

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onProgressChanged.progress=" + progress);

						// Below 100 the bar only moves forward: progress 30 followed by 20 leaves
						// it at 30. At 100 the bar is hidden and loading closed only when the view
						// is on the main page url.
						if (progress < 100) {
							if (loadProgress < progress) {
								loadProgress = progress;
								progressBar.setProgress(loadProgress);
							}
						} else {
							if (url.equalsIgnoreCase(view.getUrl())) {
								progressBar.setVisibility(View.GONE);
								closeLoading();
							}
						}
					}
				});
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onFormResubmission(WebView view, Message dontResend, Message resend) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onFormResubmission");
						// Always re-sends POST data when the page asks to resubmit a form, without
						// prompting.
						resend.sendToTarget();
					}

					/**
					 * 網頁開始讀取
					 */
					@Override
					public void onPageStarted(WebView view, String url1, Bitmap favicon) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageStarted");

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "url1=" + url1);

						// Only the main page shows the loading dialog and restarts the bar at 10;
						// sub-frame and redirect starts are ignored.
						if(url.equalsIgnoreCase(url1)) {
							showLoading(context, LoadingMessage.msgLoadWaiting, true, cancelListener);

							loadProgress = 10;
							progressBar.setProgress(loadProgress);
							progressBar.setVisibility(View.VISIBLE);
						}
						super.onPageStarted(view, url1, favicon);
					}
					/**
					 * 網頁讀取完成
					 */
					@Override
					public void onPageFinished(WebView view, String url1) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onPageFinished");

						// Every finished page hides the bar, clears the loading state and checks
						// for a token timeout, with -999 as the code.
						super.onPageFinished(view, url1);

						progressBar.setVisibility(View.GONE);

						clearAllLoading();

						chkTokenTimeOut(view, -999, true);

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getTitle());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getUrl=" + view.getUrl());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getOriginalUrl=" + view.getOriginalUrl());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "view.getTitle=" + view.getOriginalUrl());
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API01");

						closeLoading();

						String sError;

						// Legacy error callback. An error on the main page replaces it with a
						// blank page, and the toast text is the code, then AppConfig.strDOT and
						// the description, or the code alone when the description is empty.
						boolean blnIsMainFrame = failingUrl.equalsIgnoreCase(url);
						String strErrorMsg1 = description == null ? "" : description;
						sError = errorCode + (strErrorMsg1.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + strErrorMsg1;

						// A token timeout starts re-login instead, and neither the blank page nor
						// the error toast appears.
						if (!chkTokenTimeOut(view, errorCode, true)) {
							if (blnIsMainFrame) {
								view.loadUrl("about:blank");
							}

							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sError));
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url1){
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading");

						// Addresses that isServicejdcAction accepts are blocked with a parameter
						// error toast; others load inside the WebView, or outside the app on another host.
						if (isServicejdcAction(url1)) {
							showToast(context.getResources().getString(R.string.err_msg_param_error));
							return true;
						} else {
							return openOtherHostOutside(url1);
						}
					}

					// The default WebViewClient implementation passes the request URL to the
					// String overload, so both paths use the same check.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "shouldOverrideUrlLoading2");

						return super.shouldOverrideUrlLoading(view, request);
					}

					/**
					 * 網頁載入錯誤
					 */
					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedError-API23");

						closeLoading();

						String sError;

						// Newer error callback with the same handling as the legacy one, comparing
						// the request URL with url to decide whether the main page failed.
						boolean blnIsMainFrame = request.getUrl().toString().equalsIgnoreCase(url);
						String strErrorMsg1 = error.getDescription() == null ? "" : error.getDescription().toString();
						sError = error.getErrorCode() + (strErrorMsg1.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + strErrorMsg1;

						if (!chkTokenTimeOut(view, error.getErrorCode(), true)) {
							if (blnIsMainFrame) {
								view.loadUrl("about:blank");
							}

							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sError));
						}
					}

					/**
					 * 網頁載入錯誤
					 */
					@Override
					public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedHttpError");

						super.onReceivedHttpError(view, request, errorResponse);

						progressBar.setVisibility(View.GONE);

						closeLoading();

						int iResultCode;
						boolean blnIsMainFrame;
						String strErrorMsg1;
						String sError;

						// The HTTP status code is passed to the token-timeout check; if that check
						// does not treat it as a timeout, the status and reason phrase are shown
						// the same way as load errors.
						iResultCode = errorResponse.getStatusCode();

						blnIsMainFrame = request.getUrl().toString().equalsIgnoreCase(url);

						strErrorMsg1 = errorResponse.getReasonPhrase() != null ? errorResponse.getReasonPhrase() : "";
						sError = iResultCode + (strErrorMsg1.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + strErrorMsg1;
						if (!chkTokenTimeOut(view, iResultCode, true)) {
							if (blnIsMainFrame) {
								view.loadUrl("about:blank");
							}
							showToastActivityLocate(getResources().getString(R.string.webview_error_msg, sError));
						}
					}

					// Any certificate error cancels the load and shows the SSL failure message;
					// the page is never loaded past the error.
					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onReceivedSslError");

						closeLoading();

						error.getCertificate();

						showToastActivityLocate(getResources().getString(R.string.version_ssl_fail));

						handler.cancel();
					}
				});

				// Without a mobile or Wi-Fi connection the page is blanked, url is cleared so the
				// callbacks treat no page as the main one, and the pull-to-refresh spinner is
				// stopped.
				if (McpUtility.chk3G_WifiIsConnect(MilDetail.this.context)) {
					if (iErrcode == 0) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sParams=" + urlParams);
						showLoading(context, LoadingMessage.msgLoadWaiting, true, cancelListener);
						// The parameters go as a POST body encoded in the platform default
						// charset.
						webView.postUrl(url, urlParams.getBytes());
					}
				} else {
					url = "";
					webView.loadUrl("about:blank");
					refreshWebView.onRefreshComplete();
					showToastActivityLocate(getResources().getString(R.string.http_netNotConnect));
				}
			}
		});
	}
	
	private void showToastActivityLocate(String show) {
		showToast(show, Gravity.CENTER, true);
	}

	/**
	 * Opens the chosen form on top of this screen, passing the current param and the form's code
	 * and title. The request code 9720 identifies the result.
	 */
	private void startMilForm(final MilForm.NowActionStatus mSelectedAction) {
		// The intent is built on a worker thread, while the loading message and
		// startActivityForResult both run on the UI thread.
		new Thread() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(getNowContext(), AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
					}
				});

				Intent intent = new Intent();
				Bundle bRet = new Bundle();

				bRet.putBoolean("BUNDLE_IS_LOCK", false);						// 是否鎖定主選單
				bRet.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);				// 是否鎖定按鈕
				bRet.putInt("BUNDLE_P_TAB_ID", signing_list.SignTab.WaitSign.ordinal());						// 回傳標籤物件Id

				bRet.putString("BUNDLE_Param", param);
				bRet.putString("BUNDLE_WEBVIEW_LOAD_REQUEST", mSelectedAction.getCode());
				bRet.putString("BUNDLE_FORM_NAME", getString(mSelectedAction.getTitleRes()));

				// The new screen is placed one level deeper, which is the level its cached data is
				// keyed by.
				bRet.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

				intent.setClass(MilDetail.this, MilForm.class);
				intent.putExtras(bRet);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The loading message is closed right after the start call, on the same UI
						// runnable.
						startActivityForResult(intent, 9720);
						closeLoading();
					}
				});
			}
		}.start();
	}

	/**
	 * Opens a date picker preset to the date shown in the date field. Its result arrives on
	 * dateHandler tagged with the id of the clicked view.
	 */
	public void showDateDialog(View v){
		DateTimeDialogHelper.DTDShowType showType = DateTimeDialogHelper.DTDShowType.eDate;
		InfoDateTime infoDateTime = new InfoDateTime();
		infoDateTime = infoDateTime.getInfoDateTime(((TextView)findViewById(R.id.mil_detail_tvDate)).getText().toString());
		// Only one dialog exists at a time; a click while one is showing does nothing.
		if(dialog == null || !dialog.isShowing()) {
			try {
				dialog = new DateTimeDialogHelper().createDateTimeDialog(
						context
						, infoDateTime
						, showType
						, dateHandler
						, v.getId()
				);

				dialog.show();
			} catch (IllegalArgumentException ex) {
				// Errors are shown at the bottom together with the parsed date that was passed to
				// the dialog.
				String showMsg = "IllegalArgumentException：" + ex.getMessage() + " / " + infoDateTime.toString();
				if (!showMsg.equalsIgnoreCase("")) {
					showToast(showMsg, Gravity.BOTTOM);
				}
			} catch (Exception ex) {
				String showMsg = "Exception：" + ex.getMessage() + " / " + infoDateTime.toString();
				if (!showMsg.equalsIgnoreCase("")) {
					showToast(showMsg, Gravity.BOTTOM);
				}
			}
		}
	}
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long ts = new Date().getTime();
			// Clicks are handled only when isClickOverCheckTime accepts the timestamp for that
			// view id.
			if(isClickOverCheckTime(ts, v.getId())) {
				switch (v.getId()) {
					case R.id.mil_detail_tvDate:
						showDateDialog(v);
						break;

					case R.id.include_head_bar_rlLeft: // back
						finishWithResult();
						break;

					case R.id.mil_detail_tvApplyAdjust:
						loadMilFormList();
						break;

					case R.id.mil_detail_tvUser:
						// The first manager click fetches the user list, and the picker opens from
						// the task result; later clicks, or a restored list, open the picker
						// directly.
						if (attendUsers == null && isManager) { // 僅在第一次載入時後台更新資料
							loadUserList(true);
						} else {
							startAssignUser(anchorView);
						}
						break;

					default:
						break;
				}
			}
		}
	};

	/** 開啟人員選取畫面 */
	private void startAssignUser(View anchor) {
		// Rows are built here so they exist when attendUsers came from the task or the restore
		// cache.
		buildUserListData();

		String str_sel = "";

		// A null anchor means single selection with nothing preselected. Otherwise the anchor's
		// tag lists keys that start selected.
		if (anchor == null) {
			singleSelect = true;
		} else {
			singleSelect = false;

			String tag = (String) anchor.getTag(R.id.tag_Multi);

			if (!isEmptyString(tag)) {
				// Wrapping the tag and each key in AppConfig.strDOT makes a key match only as a
				// whole delimited entry.
				str_sel = AppConfig.strDOT + tag + AppConfig.strDOT;
			}
		}

		// Runs before the check below; the loop is skipped while userListData is still null
		// because no attendees were loaded.
		for (int i = 0; userListData != null && i < userListData.size(); i++) {
			userListData.get(i).setIsSelect(str_sel.contains(AppConfig.strDOT + userListData.get(i).getKey() + AppConfig.strDOT));
		}

		if (userListData != null && userListData.size() > 0) {
			// The picker gets both the assignment items and the display rows, plus the group and
			// project lists, through the AppMain cache.
			List lstItemAssignList = convertToAssignList(attendUsers);

			String activityTitle = getResources().getString(R.string.attend_schedule_query_hr);

			// Old data under the picker's TAG and the next level is removed before the new lists
			// are saved there.
			appMain.removeCacheDataByType(schedule_jobadd_assign_user.TAG, false, iActivityLevelNext);

			Intent intent = new Intent();
			List lstItemAppTransations = new ArrayList();

			lstItemAppTransations.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(lstItemAssignList)));
			lstItemAppTransations.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(userListData)));
			lstItemAppTransations.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(this.groupList)));
			lstItemAppTransations.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(this.projectList)));
			appMain.saveCacheDataByType(schedule_jobadd_assign_user.TAG, lstItemAppTransations, false, iActivityLevelNext);

			Bundle bundle = new Bundle();
			bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
			bundle.putString("BUNDLE_ActivityTitle", activityTitle);
			bundle.putBoolean("BUNDLE_IsSingle", singleSelect);
			intent.putExtras(bundle);

			intent.setClass(context, schedule_jobadd_assign_user.class);

			// The picker's reply is handled in onActivityResult under result code 118.
			startActivityForResult(intent, 520);
		} else {
			showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), Gravity.CENTER, true);
		}

		// The anchor is cleared after each use, so the next call starts in single-selection mode
		// unless a new anchor is given.
		anchorView = null;
	}

	/**
	 * Receives date-dialog events: 3001 carries the picked date and the id of the view that opened
	 * the dialog, and 3002 is a cancel. Both close the dialog and null it so a new one can open.
	 */
	public Handler dateHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			switch (msg.what) {
				case 3001:
					int anchorResource = bd.getInt("BUNDLE_OBJECT");
					String data = bd.getString("data");
					// Only a pick made from the date field reloads; loadWebView writes the new
					// date into param.
					if (anchorResource == R.id.mil_detail_tvDate) {
						date = data;
						loadWebView(data);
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

	@Override
	protected boolean handleBackPressed() {
		finishWithResult();

		return true;
	}

	/**
	 * Hands the current param, with any user or date change, back to the caller on the launch
	 * intent with result code 550.
	 */
	public void finishWithResult() {
		intent.putExtra("BUNDLE_Param", param);
		setResult(550, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

		// BUNDLE_SELECT_RETURN 處理用戶選取後的回應
		switch (resultCode) {

			// Result code 200 from a child screen reloads the page.
			case 200:
				reloadWebView();
				break;
			// A user change reported by a child is passed further up with the same code 996;
			// without one the page just reloads.
			case 996:			// userchange result
				boolean isUserChange = false;
				if (intent != null && intent.hasExtra("BUNDLE_IS_USER_CHANGE")) { // 檢查是否有資料被傳回
					isUserChange = intent.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
				}
				if (isUserChange) {
					Intent tmpIntent = new Intent();
					Bundle bRet = new Bundle();

					// 封裝資料
					bRet.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
					tmpIntent.putExtras(bRet);

					// 通知上層
					goBack(context, tmpIntent, sNowNodeCode, 996);
				} else {
					reloadWebView();
				}
				break;

			// User-picker result: the selection string may be gzip and Base64 encoded, as flagged
			// by BUNDLE_IS_COMPRESS.
			case 118:		// assign_user result

				boolean isCompress = false;
				if (intent != null && intent.hasExtra("BUNDLE_IS_COMPRESS")) { // 檢查是否有資料被傳回
					isCompress = intent.getBooleanExtra("BUNDLE_IS_COMPRESS", false);
				}
				if (intent != null && intent.hasExtra("BUNDLE_SELECT_RETURN")) {
					String listData = intent.getStringExtra("BUNDLE_SELECT_RETURN");
					if (isCompress) {
						try {
							// If decoding throws IOException the string stays as received and is
							// parsed as is.
							listData = CompressionUtility.gzipBase64Decode(listData);
						} catch (IOException ignored) {

						}
					}
					List<ItemListData> dataList = ItemListData.convStringToList(listData);
					// Only the first selected item is used; an empty list changes nothing.
					if (dataList.isEmpty()) break;
					ItemListData selected = dataList.get(0);
					updateParamUser(selected.getKey(), selected.getShowData());
					userView.setText(selected.getShowData());

					// The user changed, so the top-right actions are shown again only if the page
					// now shows the logged-in user.
					if (queryAction == NowActionStatus.MilDetail) {
						if (isCurrentUser()) {
							topRightContainer.setVisibility(View.VISIBLE);
						} else {
							topRightContainer.setVisibility(View.GONE);
						}
					}
					reloadWebView();
				}
				break;

			default:
				break;
		}
		// The base class gets every result after the local handling.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The display language is applied before super.onCreate and setContentView, so resources
		// load in that language.
		AppUtility.setShowLanguage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mil_detail);

		//global variable
		appMain = (AppMain) getApplicationContext();
		context = this;
		alertDialogHelper = new AlertDialogHelper(this);
		asyncTask = new AppAsyncTask(context, asyncHandler);

		intent = this.getIntent();
		extras = this.getIntent().getExtras();

		// A saved state means a rebuild: the flags, param and cached lists are restored before
		// initItem reads the extras.
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}

		initHeadBar(clickListener, R.string.atd_record_schedule_title, true, false);

		//檢查 WebView 元件是否存在
		if (!isExistWebViewCore()) {
			// Without a WebView the message is shown and setup stops, so no views, listeners or
			// page load are set up.
			alertDialogHelper.showMessageDialog(
				getResources().getString(R.string.dlg_ErrorTitle),
				getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
				true,
				AlertDialogHelper.MessageType.alert
			);
			return;
		}

		// Order matters: initItem sets queryAction and param, setView needs queryAction for the
		// title, and initData needs both the views and param.
		initItem();
		setView();
		setListener();
		initData();
	}
	
	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

		cancelToast();

		// Cancels the pending user-list task so its result does not reach a destroyed screen.
		if (userListTask != null) {
			userListTask.cancel(true);
		}
		if (webView != null) {
			// The WebView is detached from its parent and stopped before destroy, since a
			// destroyed WebView should not remain in the view tree.
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
		}

		// Releases the task helper created in onCreate with this activity's handler.
		asyncTask.setRelease();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Marks the next onCreate as a rebuild, so getCacheData and initItem keep the restored
		// values.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
		outState.putSerializable("BUNDLE_nowQueryAction", queryAction);
		outState.putString("BUNDLE_sDate", date);
		outState.putString("BUNDLE_Param", param);
		// The lists are too large for the bundle, so they go to the AppMain cache read back by
		// getCacheData.
		saveCacheWhenSystemRelease();
	}

	/**
	 * Page kinds: each constant holds a code, a title resource, the path appended to the server
	 * base address, and a src_id.
	 */
	public enum NowActionStatus {		// nNowQueryAction
		getUser("getUser", R.string.attend_schedule_query_hr, "/APPAPI/atd/PunchSchedule_SingleUser2.aspx", ""),
		MilDetail("MilDetail", R.string.mil_detail_title, "/APPAPI/MIL/MilDetail.aspx", ""),
		MilBatchDetail("MilBatchDetail", R.string.mil_apply_for_detail_title, "/APPAPI/MIL/MilBatchDetail.aspx", "MilBatchDetail"),

		MilAdujstLocForm("MilAdujstLocForm", R.string.mil_detail_title, "/APPAPI/MIL/MilAdjustLocForm.aspx", "")

		;

		private final String code;		// sCode

		private String src_id;
		private final int titleRes;
		private String urlAppend;


		private NowActionStatus(String code, int res, String appendUrl, String src_id) {

			this.code = code;
			this.titleRes = res;
			this.urlAppend = appendUrl;
			this.src_id = src_id;

		}

		public String getCode() {
			return this.code;
		}

		/**
		 * Ignores the receiver and looks the code up by constant name, so each code must equal its
		 * constant's name, as it does for all four.
		 */
		public NowActionStatus getNowActionStatus(String nowActionCode) {
			return NowActionStatus.valueOf(nowActionCode);
		}

		public String getSrc_id() {
			return src_id;
		}

		public int getTitleRes() {
			return titleRes;
		}

		public String getUrlAppend() {
			return this.urlAppend;
		}

		/**
		 * Enum constants are shared process-wide, so changing the path here affects every later
		 * use of that constant.
		 */
		public void setUrlAppend(String append) {
			this.urlAppend = append;
		}
	}

	/**
	 * Forms offered by the chooser; each index equals the constant's ordinal and is used as the
	 * dialog row key.
	 */
	public enum MilFormList {
		SysForm_AdjMiles("MilAdjustForm", 0),
		SysForm_MilesLocAdj("MilAdujstLocForm", 1),
		SysForm_MilesAddLoc("MilAddLocForm", 2);

		private final String form;
		private final int index;

		MilFormList(String form, int index) {
			this.form = form;
			this.index = index;
		}

		public String getAssociatedForm() {
			return this.form;
		}

		public int getIndex() {
			return this.index; 
		}
	}

}
