/*
 * Lets the user pick an adjusted work-off time inside a fixed range and pass it on with attendance
 * data. On create it reads the reminder type, the work-in time, the original and edited work-off
 * times and several attendance objects from the intent extras. It then shows a reminder text, the
 * work-in ~ original work-off range and a tappable work-off field. Tapping the field opens a
 * date-time dialog whose result reaches myHandler, which accepts only a time after work-in and no
 * later than the original work-off. Submitting forwards the field text and the received attendance
 * values to atd_add_page, and a 400 result from there is passed back to this screen's caller.
 */
package com.zallalio.servicejdc.app.atd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoAtdCurrentScheduleNew;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupCurrentScheduleNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdGroupLocNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdNew;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AtdUserAdjAppOvWork extends AppBaseActivity {
	public static final String TAG = AtdUserAdjAppOvWork.class.getSimpleName();

	/**
	 * Chooses which reminder string initData shows; the intent extra must hold one of these
	 * constant names exactly, because initItem converts it with valueOf.
	 */
	public enum	RemindAdjType {
		OverTimeOverlay,
		HolidayOutOfRang
	}

	/**
	 * When true, the next click that passes the interval check is swallowed and the flag is reset.
	 */
	private boolean							skipNextClick		= false;
	private boolean 							isSysDestroy 		= false;
	/**
	 * Stays OverTimeOverlay unless the intent supplies a reminder type.
	 */
	private RemindAdjType 					remindAdjType 		= RemindAdjType.OverTimeOverlay;

	private Context 							context;
	private Intent 								intent;
	private Bundle 								intentExtras;
	/**
	 * Receives the date-time dialog's messages; see myHandler.
	 */
	private AtdUserAdjAppOvWork.myHandler 		mHandler			= new myHandler(this);
	private AlertDialogHelper 					alertDialog;
	/**
	 * The date-time dialog that is open, or null; showDatePickerDialog opens a new one only when
	 * this is null or not showing, and myHandler nulls it after dismissing.
	 */
	private Dialog 								dtd;
	private TextView 							tvRemineAdj;
	private TextView 							tvAdjDateTimeRange;
	private EditText 							edtWorkOffTime;
	private Button 								btnWorkOff;

	/**
	 * Lower bound for the picked work-off time: myHandler rejects a time equal to or before it.
	 */
	private Date 								workInDate			= null;
	private Date 								workOffDate			= null;

	/**
	 * The accepted work-off text, shown in the field and saved across recreation; all date strings
	 * here use the yyyy-MM-dd HH:mm pattern.
	 */
	private String 								workOffDateStr		= "";
	private String 								workInDateStr		= "";
	/**
	 * Upper bound for the picked time and right end of the displayed range.
	 */
	private String 								originWorkOffDateStr = "";

	private AppMain 							appMain;
	private int 								iACTION_BAR_TITLE;
	private int 								iNowAtdStatus;
	private String 								strAtdType;

	private boolean                             isCompareCust;

	private boolean                             isCompareEqu;

	private String 								overtimeCompensation;


	private ItemAtdNew 	             	atdItem;

	// Wi-Fi
	private String wifiSsid = "";
	private String wifiBssid = "";

	// attend passed Object
	private InfoAtdCurrentScheduleNew currentSchedule;
	private ItemAtdGroupCurrentScheduleNew groupCurrentSchedule;
	/**
	 * Starts as an empty list so it is never null when no list extra arrives.
	 */
	private List<ItemAtdGroupLocNew> groupLocList = new ArrayList<ItemAtdGroupLocNew>();

	@Override
	protected boolean handleBackPressed() {
		// Back leaves the same way as the head bar's left button, through goBack with direct
		// result 2.
		int iDirectResult = 2;
		goBack(context, intent, sNowNodeCode, iDirectResult);

		return true;
	}

	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);
		setContentView(R.layout.atd_user_adj_app_ov_work);

		// context and intent are kept in fields because the click listeners and goBack use them
		// later.
		appMain = (AppMain) getApplicationContext();
		context = this;
		intent = getIntent();

		// 接收傳遞的資料包
		intentExtras = getIntent().getExtras();

		// 物件宣告
		alertDialog = new AlertDialogHelper(this);

		// save is null on a first launch, so cached values are read only on recreation; initItem
		// runs afterwards and any matching intent extra replaces them.
		if (save != null) {
			// 1.取得 Activity onSaveInstanceState 的暫存資料 (狀態需還原將暫存存起來的資料取出來)
			getCacheData(save);
		}

		// 設定抬頭
		initHeadBar(clickListener, R.string.change_job_info, true, false);

		// 讀取傳入的資料
		initItem();

		// 初始化畫面元件
		setView();

		// 設定監聽
		setListener();

		// 初始化畫面資料
		initData();
	}


	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
		// Loading indicators are cleared before super.onDestroy tears the activity down.
		this.clearAllLoading();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");

		// 紀錄系統中斷
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
		// Only a recreation flag and the edited work-off string are saved; the other fields are
		// read from the intent extras again on recreation.
		outState.putString("BUNDLE_P_SV_S_ORIGIN_LET_USER_ADJ_WORK_OFF_DATE", this.workOffDateStr);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Each value is read only when its key is present, so a bundle without them leaves the field
	 * defaults.
	 */
	private void getCacheData(Bundle save)
	{
		// 判斷是否為系統中斷
		if (save.containsKey("BUNDLE_IsSysDestroy")) {
			isSysDestroy = save.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysDestroy);
		}

		if (save.containsKey("BUNDLE_P_SV_S_LET_USER_ADJ_WORK_OFF_DATE")) {
			this.workOffDateStr = save.getString("BUNDLE_P_SV_S_LET_USER_ADJ_WORK_OFF_DATE");
			this.workOffDate = DateTimeUtility.parseDate(workOffDateStr, "yyyy-MM-dd HH:mm");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_P_SV_S_LET_USER_ADJ_WORK_OFF_DATE=" + workOffDateStr);
		}
	}

	private void initData()
	{
		// Replaces the title that initHeadBar set in onCreate.
		tvHeadTitle.setText(R.string.app_local_workoff_adjust_title);

		String remindAdj = "";
		// HolidayOutOfRang, the only other constant, gets the second reminder.
		if (this.remindAdjType == RemindAdjType.OverTimeOverlay) {
			remindAdj = getString(R.string.overtime_out_reject_let_user_adj_overlay);
		}
		else {
			remindAdj = getString(R.string.overtime_out_reject_let_user_adj_holidayRj);
		}

		tvRemineAdj.setText(remindAdj);

		// 加班或補休區間
		tvAdjDateTimeRange.setText(formatDateRange());
		// The field starts empty unless the intent or saved state supplied an edited work-off
		// time.
		this.edtWorkOffTime.setText(this.workOffDateStr);
		this.edtWorkOffTime.setOnClickListener(clickListener);
	}

	/**
	 * For work-in string A and original work-off string B this returns "A ~ B"; the edited
	 * work-off time is not part of it.
	 */
	private String formatDateRange()
	{
		return this.workInDateStr + " ~ " + this.originWorkOffDateStr;
	}

	/**
	 * 初始化InitItem
	 */
	private void initItem() {

		// valueOf throws IllegalArgumentException for any string that is not exactly
		// OverTimeOverlay or HolidayOutOfRang.
		if (intentExtras.containsKey("BUNDLE_SV_S_REMIND_ADJ_TYPE")) {
			String tempRemindAdjType = intentExtras.getString("BUNDLE_SV_S_REMIND_ADJ_TYPE");
			this.remindAdjType = RemindAdjType.valueOf(tempRemindAdjType);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.BUNDLE_SV_S_REMIND_ADJ_TYPE=" + tempRemindAdjType);
		}

		if (intentExtras.containsKey("BUNDLE_SV_S_LET_USER_ADJ_WORK_IN_DATE")) {
			this.workInDateStr = intentExtras.getString("BUNDLE_SV_S_LET_USER_ADJ_WORK_IN_DATE");
			this.workInDate = DateTimeUtility.parseDate(workInDateStr, "yyyy-MM-dd HH:mm");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.BUNDLE_SV_S_LET_USER_ADJ_WORK_IN_DATE=" + workInDateStr);
		}

		// The original work-off sets workOffDate first; a later edited work-off extra, if present,
		// overwrites workOffDate, while originWorkOffDateStr keeps the upper bound.
		if (intentExtras.containsKey("BUNDLE_P_SV_S_ORIGIN_LET_USER_ADJ_WORK_OFF_DATE")) {
			this.originWorkOffDateStr = intentExtras.getString("BUNDLE_P_SV_S_ORIGIN_LET_USER_ADJ_WORK_OFF_DATE");
			this.workOffDate = DateTimeUtility.parseDate(originWorkOffDateStr, "yyyy-MM-dd HH:mm");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.BUNDLE_P_SV_S_ORIGIN_LET_USER_ADJ_WORK_OFF_DATE=" + originWorkOffDateStr);
		}

		if (intentExtras.containsKey("BUNDLE_P_SV_S_LET_USER_ADJ_WORK_OFF_DATE")){
			this.workOffDateStr = intentExtras.getString("BUNDLE_P_SV_S_LET_USER_ADJ_WORK_OFF_DATE");
			workOffDate = DateTimeUtility.parseDate(workOffDateStr, "yyyy-MM-dd HH:mm");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.BUNDLE_P_SV_S_LET_USER_ADJ_WORK_OFF_DATE=" + workOffDateStr);
		}

		if (intentExtras.containsKey("BUNDLE_ACTION_BAR_TITLE")) {
			iACTION_BAR_TITLE = intentExtras.getInt("BUNDLE_ACTION_BAR_TITLE");
		}
		if (intentExtras.containsKey("BUNDLE_NOW_ATD_STATUS")) {
			iNowAtdStatus = intentExtras.getInt("BUNDLE_NOW_ATD_STATUS");
		}
		if (intentExtras.containsKey("BUNDLE_ATD_TYPE")) {
			strAtdType = intentExtras.getString("BUNDLE_ATD_TYPE");
		}

		// Booleans whose keys are absent stay false.
		if (intentExtras.containsKey("BUNDLE_ARG_IS_COMPARE_CUST")){
			isCompareCust = intentExtras.getBoolean("BUNDLE_ARG_IS_COMPARE_CUST");
		}

		if (intentExtras.containsKey("BUNDLE_ARG_IS_COMPARE_EQU")){
			isCompareEqu = intentExtras.getBoolean("BUNDLE_ARG_IS_COMPARE_EQU");
		}

		if (intentExtras.containsKey("BUNDLE_ARG_OVERTIME_COMPENSATION")) {
			overtimeCompensation = intentExtras.getString(("BUNDLE_ARG_OVERTIME_COMPENSATION"));
		}

		// These objects are held only to be sent unchanged to atd_add_page on submit.
		if (intentExtras.containsKey("BUNDLE_InfoAttendCurrentScheduleNew")) {
			currentSchedule = (InfoAtdCurrentScheduleNew) intentExtras.getSerializable("BUNDLE_InfoAttendCurrentScheduleNew");
		}

		if (intentExtras.containsKey("BUNDLE_ItemAttendanceGroupCurrentScheduleNew")) {
			groupCurrentSchedule = (ItemAtdGroupCurrentScheduleNew) intentExtras.getSerializable("BUNDLE_ItemAttendanceGroupCurrentScheduleNew");
		}

		if (intentExtras.containsKey("BUNDLE_SSID")) {
			wifiSsid = intentExtras.getString("BUNDLE_SSID");
		}

		if (intentExtras.containsKey("BUNDLE_BSSID")) {
			wifiBssid = intentExtras.getString("BUNDLE_BSSID");
		}

		if (intentExtras.containsKey("BUNDLE_ItemAtendAdd")) {
			atdItem = (ItemAtdNew) intentExtras.getSerializable("BUNDLE_ItemAtendAdd");
		}

		// The group location list travels as a string: it is converted to a list here and back to
		// a string on submit.
		if (intentExtras.containsKey("BUNDLE_Approve_lstItemAttendanceGroupLoc")) {
			String temp = (String) intentExtras.getSerializable("BUNDLE_Approve_lstItemAttendanceGroupLoc");
			groupLocList = ItemAtdGroupLocNew.convStringToList(temp);
		}
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Returns early when isClickOverCheckTime, given the current time, the view id and
			// MAX_CLICK_INTERVALS_SHORT, reports false.
			if (!isClickOverCheckTime(new Date().getTime(), view.getId(), MAX_CLICK_INTERVALS_SHORT)) {
				return;
			}

			if (skipNextClick) {
				skipNextClick = false;
				return;
			}

			// Only the head bar's left button and the work-off field act; other ids do nothing.
			switch (view.getId()) {
				case R.id.include_head_bar_rlLeft:
					int iDirectResult = 2;
					goBack(context, intent, sNowNodeCode, iDirectResult);
					break;

				case R.id.atd_user_adj_app_ov_work_edtWorkOffTime:
					showDatePickerDialog(view);
					break;

				default:
					return;
			}
		}
	};

	/**
	 * 處理日期時間選擇對話框的回傳訊息
	 */
	private static class myHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages are still queued;
		 * messages arriving after that are ignored.
		 */
		WeakReference<AtdUserAdjAppOvWork>	wrActivity;
		public myHandler(AtdUserAdjAppOvWork activity) {
			wrActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AtdUserAdjAppOvWork activity = wrActivity.get();

			if (activity != null) {
				// The soft keyboard is hidden before any message is handled.
				activity.hideSoftInputWindow();

				int iMsgWhat = msg.what;
				String error = "";

				String dataString = "";

				Bundle bundle = msg.getData();

				switch (iMsgWhat) {
					// 3001 carries the picked value in "data" and a view id in "BUNDLE_OBJECT"; an
					// empty value is an error.
					case 3001:
						// 回傳 DateTimeDTDialog  資料
						int iResId = bundle.getInt("BUNDLE_OBJECT");
						dataString = bundle.getString("data");

						if (AppUtility.isEmptyString(dataString)) {
							error = activity.getString(R.string.invalid_workoff_time_empty);
						}
						else {
							Date selectDate = DateTimeUtility.parseDate(dataString, "yyyy-MM-dd HH:mm");
							// The upper bound is reparsed from originWorkOffDateStr each time, not
							// read from workOffDate, which initItem may have replaced with the
							// edited time.
							Date dateOriginWorkOffTime = DateTimeUtility.parseDate(activity.originWorkOffDateStr, "yyyy-MM-dd HH:mm");

							// With work-in 09:00 and original work-off 18:00 on one day, 18:30
							// fails the max check, 09:00 or 08:45 fails the min check, and 17:00
							// passes; 18:00 itself passes because after() is strict.
							if (selectDate.after(dateOriginWorkOffTime)) {
								error = activity.getString(R.string.invalid_workoff_time_ov_max);
							}
							else if (selectDate.equals(activity.workInDate) || selectDate.before(activity.workInDate)) {
								error = activity.getString(R.string.invalid_workoff_time_ov_min);
							}
						}

						// On error the field and workOffDateStr keep their previous value; the
						// dialog is dismissed either way, so the user must reopen it to try again.
						if (!AppUtility.isEmptyString(error)) {
							activity.alertDialog.showMessageDialog(
									activity.getResources().getString(R.string.dlg_WarnTitle),
									error,
									false,
									AlertDialogHelper.MessageType.info
							);

							if (activity.dtd != null) {
								activity.dtd.dismiss();
								activity.dtd = null;
							}
						}
						else {
							// 無錯誤才能順利更新 UI 資訊
							if (iResId == R.id.atd_user_adj_app_ov_work_edtWorkOffTime) {
								// 下班時間
								activity.workOffDateStr = dataString;
								activity.tvAdjDateTimeRange.setText(activity.formatDateRange());
								activity.edtWorkOffTime.setText(dataString);
							}

							if (activity.dtd != null) {
								activity.dtd.dismiss();
								activity.dtd = null;
							}
						}

						break;

					// 3002 only dismisses the dialog and changes no data.
					case 3002:
						if (activity.dtd != null) {
							activity.dtd.dismiss();
							activity.dtd = null;
						}

						break;
				}
			}
		}
	}

	private void setListener() {
		/**
		 * 下班時間
		 */
		this.edtWorkOffTime.setOnClickListener(this.clickListener);

		// Submit sends the field's current text as the work-off time along with the status, title,
		// type, attendance objects, flags, compensation and Wi-Fi values read in initItem.
		this.btnWorkOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInputWindow(context, v);

				Intent mIntent = new Intent();

				Bundle bundle = new Bundle();
				bundle.putString("BUNDLE_P_SV_S_LET_USER_ADJ_WORK_OFF_DATE", edtWorkOffTime.getText().toString());
				bundle.putInt("BUNDLE_NOW_ATD_STATUS", iNowAtdStatus);
				bundle.putInt("BUNDLE_ACTION_BAR_TITLE", iACTION_BAR_TITLE);
				bundle.putString("BUNDLE_ATD_TYPE", strAtdType);
				bundle.putSerializable("BUNDLE_ItemAtendAdd", atdItem);
				bundle.putSerializable("BUNDLE_Approve_lstItemAttendanceGroupLoc", ItemAtdGroupLocNew.convListToString(groupLocList));
				bundle.putSerializable("BUNDLE_InfoAttendCurrentScheduleNew", currentSchedule);
				bundle.putSerializable("BUNDLE_ItemAttendanceGroupCurrentScheduleNew", groupCurrentSchedule);
				bundle.putSerializable("BUNDLE_ARG_IS_COMPARE_CUST", isCompareCust);
				bundle.putSerializable("BUNDLE_ARG_IS_COMPARE_EQU", isCompareEqu);
				bundle.putSerializable("BUNDLE_ARG_OVERTIME_COMPENSATION", overtimeCompensation);
				bundle.putString("BUNDLE_SSID", wifiSsid);
				bundle.putString("BUNDLE_BSSID", wifiBssid);
				mIntent.putExtras(bundle);
				mIntent.setClass(context, atd_add_page.class);
				// Started through resultLauncher so its result code reaches the callback below.
				resultLauncher.launch(mIntent);
			}
		});
	}

	/**
	 * Registered as a field initializer, which runs during construction, because
	 * registerForActivityResult must be called before the activity reaches STARTED.
	 */
	ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback() {
		@Override
		public void onActivityResult(Object result) {
			ActivityResult mActivityResult=(ActivityResult) result;
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "TTTT mGetResult.onActivityResult");
			int resultCode = mActivityResult.getResultCode();
			Intent data = mActivityResult.getData();
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "TTTT mGetResult.resultCode="+resultCode);
			switch (resultCode) {
				// Result 400 is relayed to this screen's caller with the original intent and this
				// screen closes; every other code leaves the user here.
				case 400:
					setResult(400, intent);
					finish();
					break;

				default:
					break;
			}
		}
	});

	@SuppressWarnings("deprecation")
	private void setView() {
		tvRemineAdj = findViewById(R.id.atd_user_adj_app_ov_work_tvRemineAdj);
		tvAdjDateTimeRange = findViewById(R.id.atd_user_adj_app_ov_work_tvAdjDateTimeRange);
		edtWorkOffTime = findViewById(R.id.atd_user_adj_app_ov_work_edtWorkOffTime);
		btnWorkOff = findViewById(R.id.atd_user_adj_app_ov_work_btnWorkOff);

		// The head bar's right icon is hidden but keeps its space, since INVISIBLE does not remove
		// it from layout.
		ivHeadRight.setVisibility(View.INVISIBLE);

		/* 下班時間 */
		this.edtWorkOffTime.setTextIsSelectable(false);
	}

	/**
	 * 選取日期時間
	 *
	 * @param v 顯示日期時間的輸入框
	 */
	public void showDatePickerDialog(View v) {
		// The cast needs v to be an EditText; the field's current text seeds the dialog's initial
		// date and time.
		String etDateTimeString = ((EditText) v).getText().toString();
		InfoDateTime dt = new InfoDateTime();
		dt = InfoDateTime.getInfoDateTime(etDateTimeString);

		Dialog dtd = this.dtd;

		// A new dialog is created only when none is open, so repeated taps do not stack dialogs.
		if (
				dtd == null
						|| !dtd.isShowing()
		) {
			String error = "";
			try {
				// mHandler and the field id are handed to the dialog; myHandler compares
				// BUNDLE_OBJECT against the work-off field's id.
				this.dtd = new DateTimeDialogHelper().createDialog(
						this,
						dt,
						DateTimeDialogHelper.DTDShowType.eDateTime,
						mHandler,
						v.getId()
				);
				this.dtd.show();
			}
			catch (IllegalArgumentException e) {
				error = "IllegalArgumentException：" + e.getMessage() + " / " + dt.toString();

				if (!error.equalsIgnoreCase("")) {
					showToast(error, Gravity.BOTTOM);
				}
			}
			catch (Exception e) {
				error = "Exception：" + e.getMessage() + " / " + dt.toString();

				if (!error.equalsIgnoreCase("")) {
					showToast(error, Gravity.BOTTOM);
				}
			}

		}
	}


}
