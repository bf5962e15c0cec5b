/*
 * An Android screen where the user picks how far ahead of check-in and check-out they want a
 * reminder, saves the choice, and reschedules the local attendance alarms to match. Picking a row
 * opens a list dialog. A non-zero choice first fetches the clock reminders from the server and
 * syncs them into the local database. Either path then ends in scheduleAlarms. Server replies and
 * the progress-dialog requests come back through asyncResultHandler. An expired session triggers a
 * re-login, and nowAttendStatus remembers that the reminder fetch must be retried afterwards.
 */
package com.zallalio.servicejdc.app.attend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAttendData;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.List;

import app.reminder.AttendAlarmHelper;

/**
 * The choice currently being applied lives in selectedWarnTimeKey and selectedWarnTimeViewId. The
 * selection handlers set them, and scheduleAlarms reads them later, possibly after a server round
 * trip.
 */
public class attend_setting extends AppBaseActivity {
	private Context activityContext;
	private AppMain appMain;
	private AppAsyncTask asyncTask;
	private AppAsyncTask.GetClockRemindTask clockRemindTask;
	/**
	 * Only one list dialog exists at a time, and a row click opens a new one only when this one is
	 * null or no longer showing.
	 */
	private Dialog dialog;
	private AppBaseActivity.ProgressDialogHelper dialogController;
	private AlertDialogHelper alertDialogHelper;
	
	private Intent launchIntent;
	private Bundle launchExtras;
	
	private LinearLayout llCheckinWarnTime, llCheckoutWarnTime;
	private TextView tvCheckinWarnTime, tvCheckoutWarnTime;
	/**
	 * Filled by initItem, where each item's key is its position in the list, so a saved key can be
	 * used directly as an index.
	 */
	private List checkinWarnTimeItems = null;
	private List checkoutWarnTimeItems = null;
	/**
	 * Set to getClockRemind only when the reminder fetch answered "-2". The re-login and
	 * activity-result paths check it, by ordinal 1, to decide whether to retry requestClockRemind.
	 */
	private NowAttendStatus nowAttendStatus = NowAttendStatus.none;
	private ItemAppAlarmDetail.emAlarmType alarmType = ItemAppAlarmDetail.emAlarmType.attend_alarm;
	/**
	 * Numeric key of the last chosen list item, where 0 is the first entry. It is passed to every
	 * AttendAlarmHelper call in scheduleAlarms.
	 */
	private int selectedWarnTimeKey;
	/**
	 * Layout id of the row last changed (check-in or check-out), telling AttendAlarmHelper which
	 * alarm set to rebuild.
	 */
	private int selectedWarnTimeViewId;
	private InfoAttendData attendData;
	
	//非同步執行後回覆訊息類型
	public Handler asyncResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			// Message codes 10101 and 10102 open and close the progress dialog for the task named
			// under "AsyncTask". Code 10002 carries a re-login result, and 11204 carries the
			// clock-reminder fetch result.
			switch (msg.what) {
			//開啟進度提示
			case 10101:
				AppApiUtility.AppAsyncTaskCode appTaskCodeS = AppApiUtility.AppAsyncTaskCode.tc_None;
				String strAppTaskS = "";
				if(bundle.containsKey("AsyncTask")) {
					strAppTaskS = bundle.getString("AsyncTask");
					appTaskCodeS = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAppTaskS);
				}
				// getAppAsyncTaskCode may yield null for an unrecognised name, so the dialog
				// helper always gets at least tc_None.
				if (appTaskCodeS == null) appTaskCodeS = AppApiUtility.AppAsyncTaskCode.tc_None;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAppTaskS);
				if (dialogController != null) {
					dialogController.showDialog("", appTaskCodeS, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
				}
				break;
				
			//關閉進度提示
			case 10102:				
				AppApiUtility.AppAsyncTaskCode appTaskCodeE = null;
				if(bundle.containsKey("AsyncTask")) {
					appTaskCodeE = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
				}
				if (appTaskCodeE == null) appTaskCodeE = AppApiUtility.AppAsyncTaskCode.tc_None;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + "");
				if (dialogController != null) {
					dialogController.closeDialogForTask(appTaskCodeE);
				}
				break;
				
			//重新登入結果
			case 10002:
				boolean blnLoginStatus = bundle.getBoolean("AsyncStatus");
				boolean blnIsNoNetwork = bundle.getBoolean("AsyncNoNetwork");
				String strMsg = bundle.getString("AsyncErrMsg");
				String strData = bundle.getString("AsyncData");
							
				// A failed login request (AsyncStatus false) falls through with nothing shown and
				// nothing retried.
				if (blnLoginStatus == true) {
					//登入驗證成功
					boolean blnIsOtherLogin = false;
					InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
					if (infoLoginApp != null) {
						if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {	//正常執行
							setLogin_SuccParam(infoLoginApp);
							setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
							setIsLoginSucc(true);
							
						} else {
							//"-2" 表示請使用其他手機門號登入
							blnIsOtherLogin = infoLoginApp.getStatus().equalsIgnoreCase("-2");
							strMsg = infoLoginApp.getMsg();
							if (isEmptyString(strMsg)) {
								strMsg = getResources().getString(R.string.err_LOGIN_default);
							}
						}
						
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}
					}
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
					
					// A non-empty message means the session could not be restored, so the full
					// login screen is opened. Only an empty message counts as a silent success
					// that allows the pending work to resume.
					if (!isEmptyString(strMsg)) {
						startLogin(attend_setting.this, strMsg, blnIsOtherLogin, strData);
						
					} else {
						setIsRunReLogin(false);
						// Ordinal 1 is NowAttendStatus.getClockRemind, so reordering the enum
						// would change which state triggers this retry.
						switch (nowAttendStatus.ordinal()) {
						case 1:
							requestClockRemind();
							break;
						}						
					}
				}
				break;
				
			//取得打卡提醒結果
			case 11204:							
				boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
				boolean blnAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
				String strAsyncErrMsg = bundle.getString("AsyncErrMsg");
				String strAsyncData = bundle.getString("AsyncData");

				// Cleared before the reply is examined, so a retry stays pending only when this
				// reply itself asks for a new login.
				nowAttendStatus = NowAttendStatus.none;

				if (blnAsyncStatus == true) {
					attendData = InfoAttendData.convStringToItem(strAsyncData, 11204);
					if (attendData != null) {
						// Status "0" means the reminder list is valid and is written to the local
						// database before alarms are rebuilt from it.
						if (attendData.getStatus().equalsIgnoreCase("0")) {
							List item = (List) attendData.getData();
							AppUtility.baseDBHelper.syncAttendClockReminds(item);
							
						} else if (attendData.getStatus().equalsIgnoreCase("-2")) {	//請再次登入
							// Recorded before reLoginBack so that the 10002 reply, or a 996
							// activity result, knows to fetch the reminders again.
							nowAttendStatus = NowAttendStatus.getClockRemind;
							reLoginBack(activityContext, asyncResultHandler);
							
						} else {
							if (attendData.getMsg().equalsIgnoreCase("")) {
								strAsyncErrMsg = getResources().getString(R.string.err_GetClockRemind_default);
								
							} else {
								strAsyncErrMsg = attendData.getMsg();
							}
						}
						
					} else {
						strAsyncErrMsg = getResources().getString(R.string.err_GetClockRemind_default);
					}
					
				} else {
					//取得打卡提醒失敗							
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strAsyncErrMsg);
					if (strAsyncErrMsg.equalsIgnoreCase("")) {
						strAsyncErrMsg = getResources().getString(R.string.err_GetClockRemind_default);
					}
				}
				
				// Runs on every outcome, including failure and the re-login case, so the alarms
				// are always rebuilt from whatever the database now holds.
				scheduleAlarms(selectedWarnTimeViewId);
				break;	
			}
		}
	};
	
	private Handler checkinWarnTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The check-in and check-out handlers differ only in the saved parameter, the text
			// view and the row id. Code 2001 is a selection and 2004 a dismissal.
			hideSoftInputWindow();
			Bundle bundle = msg.getData();

			switch (msg.what) {
			case 2001:
				if (dialog != null) dialog.dismiss();
				ItemListData item = ItemListData.convStringToItem(bundle.getString("data"));
				// The chosen key is saved before anything else, because requestClockRemind reads
				// the saved values rather than the selection itself.
				appMain.setParam(AppUtility.ParamKey.attend_setting_checkin_warn_time_save, item.getKey(), true, false);
				tvCheckinWarnTime.setText(item.getSubject());
				selectedWarnTimeKey = AppUtility.convStrToInt(item.getKey());
				selectedWarnTimeViewId = R.id.attend_setting_llCheckinWarnTime;
				// Key 0 skips the server fetch and goes straight to rescheduling. Any other key
				// first refreshes the reminder data, and scheduleAlarms then runs from the 11204
				// reply.
				if (selectedWarnTimeKey > 0) {
					requestClockRemind();
				} else {
					scheduleAlarms(selectedWarnTimeViewId);
				}
				break;
				
			case 2004:
				if (dialog != null) dialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Mirror of checkinWarnTimeHandler for the check-out row, using the checkout parameter and row
	 * id.
	 */
	private Handler checkoutWarnTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();

			switch (msg.what) {
			case 2001:
				if (dialog != null) dialog.dismiss();
				ItemListData item = ItemListData.convStringToItem(bundle.getString("data"));
				appMain.setParam(AppUtility.ParamKey.attend_setting_checkout_warn_time_save, item.getKey(), true, false);
				tvCheckoutWarnTime.setText(item.getSubject());
				selectedWarnTimeKey = AppUtility.convStrToInt(item.getKey());
				selectedWarnTimeViewId = R.id.attend_setting_llCheckoutWarnTime;
				if (selectedWarnTimeKey > 0) {
					requestClockRemind();
				} else {
					scheduleAlarms(selectedWarnTimeViewId);
				}
				break;
				
			case 2004:
				if (dialog != null) dialog.dismiss();
				break;
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.attend_setting_llCheckinWarnTime:
				String category_checkin = getResources().getString(R.string.attend_setting_checkin_warn_time);
				// Guards against stacking a second dialog when a click arrives while one is
				// already open.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new DialogFactory().createListDialogGravity(activityContext, category_checkin, checkinWarnTimeItems, checkinWarnTimeHandler, false, true, Gravity.CENTER);
					dialog.show();
				}
				break;
				
			case R.id.attend_setting_llCheckoutWarnTime:
				String category_checkout = getResources().getString(R.string.attend_setting_checkout_warn_time);
				if (dialog == null || !dialog.isShowing()) {
					dialog = new DialogFactory().createListDialogGravity(activityContext, category_checkout, checkoutWarnTimeItems, checkoutWarnTimeHandler, false, true, Gravity.CENTER);
					dialog.show();
				}
				break;
				
			case R.id.include_head_bar_rlLeft:
		    	goBack();
				break;
			}
		}
	};
	
	/**
	 * Reads both saved keys and does nothing when both are 0. The task reports back through
	 * asyncResultHandler, whose 11204 case handles the result.
	 */
	public void requestClockRemind() {
		int checkinWarnTime = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.attend_setting_checkin_warn_time_save, false));
		int checkoutWarnTime = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.attend_setting_checkout_warn_time_save, false));
		if (checkinWarnTime == 0 && checkoutWarnTime == 0) 
			return;
		
		// Android's AsyncTask must be created and executed on the main thread, and this method can
		// be reached from handler callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clockRemindTask = asyncTask.createGetClockRemindTask(true);
				clockRemindTask.execute();
			}
		});
	}
	
	private void setListener() {
		llCheckinWarnTime.setOnClickListener(clickListener);
		llCheckoutWarnTime.setOnClickListener(clickListener);
	}
	
	private void setView () {
		llCheckinWarnTime = (LinearLayout) findViewById(R.id.attend_setting_llCheckinWarnTime);
		llCheckoutWarnTime = (LinearLayout) findViewById(R.id.attend_setting_llCheckoutWarnTime);
		tvCheckinWarnTime = (TextView) findViewById(R.id.attend_setting_tvCheckinWarnTime);
		tvCheckoutWarnTime = (TextView) findViewById(R.id.attend_setting_tvCheckoutWarnTime);
		
		// Users with the attendance_hidden_checkout permission never see the check-out row. Any
		// saved check-out reminder is forced back to "0" and its alarms are rebuilt once.
		boolean isAttendanceHiddenCheckout = isUserPermissionEnable(ItemPermission.PermissionKey.attendance_hidden_checkout);
		String checkoutTime = appMain.getParam(AppUtility.ParamKey.attend_setting_checkout_warn_time_save, false);
		if (isAttendanceHiddenCheckout) {
			llCheckoutWarnTime.setVisibility(LinearLayout.GONE);
			if (!checkoutTime.equalsIgnoreCase("0")) {
				appMain.setParam(AppUtility.ParamKey.attend_setting_checkout_warn_time_save, "0", true, false);
				// Runs during onCreate, before any selection, so selectedWarnTimeKey is still its
				// default of 0 here.
				scheduleAlarms(R.id.attend_setting_llCheckoutWarnTime);
			}
		}
	}
	
	private void initData() {
		//Set CheckinWarnTime Spinner
		int thisPosition = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.attend_setting_checkin_warn_time_save, false));
		// The saved key doubles as the list index. A stored value outside the array's range would
		// make get throw and stop onCreate.
		ItemListData item = (ItemListData) checkinWarnTimeItems.get(thisPosition);
		tvCheckinWarnTime.setText(item.getSubject());
		
		//Set CheckoutWarnTime Spinner
		thisPosition = AppUtility.convStrToInt(appMain.getParam(AppUtility.ParamKey.attend_setting_checkout_warn_time_save, false));
		item = (ItemListData) checkoutWarnTimeItems.get(thisPosition);
		tvCheckoutWarnTime.setText(item.getSubject());
	}
	
	/**
	 * Builds each list as a JSON-like array string. Entries are joined by AppConfig.strDOT and
	 * keyed by position, so a three-entry array gives keys 0, 1 and 2. The string is then parsed
	 * into ItemListData items.
	 */
	private void initItem() {
		//Set Checkin warn time items
		String[] CheckinWarnTime = getResources().getStringArray(R.array.WarnTime);
		String jsonData="[";
		for (int i=0; i<CheckinWarnTime.length; i++) {
			jsonData += ((i>0)?AppConfig.strDOT:"") +
			"{'key':'" + i + "','subject':'" + (CheckinWarnTime[i]) + "'" +
			",'is_select':" + "false" +
			"}"; 
		}
		jsonData = jsonData + "]";
		checkinWarnTimeItems = ItemListData.convStringToList(jsonData);
		
		//Set Checkout warn time items
		String[] CheckoutWarnTime = getResources().getStringArray(R.array.AttendWarnTime);
		jsonData="[";
		for (int i=0; i<CheckoutWarnTime.length; i++) {
			jsonData += ((i>0)?AppConfig.strDOT:"") +
			"{'key':'" + i + "','subject':'" + (CheckoutWarnTime[i]) + "'" +
			",'is_select':" + "false" +
			"}"; 
		}
		jsonData = jsonData + "]";
		checkoutWarnTimeItems = ItemListData.convStringToList(jsonData);
	}
	
	/**
	 * Returns RESULT_CANCELED with the original launch intent, whatever settings were changed
	 * here.
	 */
	public void goBack() {
		setResult(RESULT_CANCELED, launchIntent);
		this.finish();
	}
	
	/**
	 * Alarm work runs off the main thread, while the loading indicator is shown and closed through
	 * runOnUiThread before and after it.
	 */
	private void scheduleAlarms(final int viewId) {
		new Thread() {
			@Override
			public void run() {
				attend_setting.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(attend_setting.this, LoadingMessage.msgSetAttendAlarmWaiting, false, null);
					}
				});
				
				try {
					// Status is refreshed first. The warn alarms are then scheduled twice, with
					// the last flag false and then true, and finally the app-wide alarm list is
					// refreshed.
					AttendAlarmHelper.refreshWarnAlarmStatus(activityContext, selectedWarnTimeKey, viewId);
					AttendAlarmHelper.scheduleWarnAlarms(activityContext, selectedWarnTimeKey, viewId, false);
					AttendAlarmHelper.scheduleWarnAlarms(activityContext, selectedWarnTimeKey, viewId, true);
					AppUtility.alarmUtility.refreshAlarms();
				} catch (Exception e) {
					// Any exception from the steps above ends here, and the loading indicator is
					// still closed afterwards.
					showToast(getResources().getString(R.string.alarm_atd_set_fail), Gravity.BOTTOM);
				}
				
				attend_setting.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeLoading();
					}
				});
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 996 comes back from the login flow. A changed user is passed straight up to
		// this screen's caller with the same code. Otherwise any pending reminder fetch is
		// retried.
		if (resultCode == 996) {
			boolean blnIsUserChange = false;
			if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
				blnIsUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
			}
			
			if (blnIsUserChange) {
				Intent in = new Intent();
				Bundle bd = new Bundle();
				bd.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);
				in.putExtras(bd);
				goBack(activityContext, in, sNowNodeCode, 996);
				
			} else {
				switch (nowAttendStatus.ordinal()) {
				case 1:
					requestClockRemind();
					break;
				}		
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. initItem must build the lists and setView must bind the text views
		// before initData uses both, and asyncTask must exist before any request is made.
		setContentView(R.layout.attend_setting);
		activityContext = this;
		
		appMain = (AppMain) getApplicationContext();
		asyncTask = new AppAsyncTask(this, asyncResultHandler);
		dialogController = new ProgressDialogHelper(this);
		alertDialogHelper = new AlertDialogHelper(this);
		initHeadBar(clickListener, R.string.include_attend_title_setting, true, false);
		launchIntent = getIntent();
		launchExtras = getIntent().getExtras();
		
		initItem();
		setView();
		setListener();
		initData();
	}
	
	/**
	 * The position of each constant is significant, because the handlers compare ordinal() with 1
	 * to detect getClockRemind.
	 */
	public enum NowAttendStatus {
		none,
		getClockRemind,
		login,
	}
}
