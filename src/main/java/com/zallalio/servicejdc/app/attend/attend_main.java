/*
 * Hosts the attendance feature: a bar of four tabs (punch, schedule, list, history) swaps
 * fragments in one container, and mainHandler takes the replies of background tasks for attendance
 * groups, clock reminders, punches, punch photos and re-login. Setup runs only once location
 * permissions are granted, either straight from onCreate or from onRequestPermissionsResult. The
 * attendance-group reply fills the shared group, schedule and leave lists, opens the punch tab and
 * then requests clock reminders, whose reply syncs reminder rows and reschedules alarms. A reply
 * with status "-2" stores the interrupted step in pendingStatus and starts a re-login, and the
 * login reply replays a pending group or reminder request. Two further handlers forward messages
 * to whichever fragment fragmentType selects.
 */
package com.zallalio.servicejdc.app.attend;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAttendCurrentSchedule;
import com.zallalio.servicejdc.app.info.InfoAttendData;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSentJobReportAtt;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroup;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroupCurrentSchedule;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.reminder.AttendAlarmHelper;

/***
 * @Description: 出勤子功能主作業
 * 
 */
public class attend_main extends AppBaseActivity {
	/**
	 * Tag for every trace call here, also passed to appMain.updateSystemReleaseState.
	 */
	private static final String traceTag = attend_main.class.getSimpleName();

	private Context context;
	private AppMain appMain;
	private AppAsyncTask asyncTask;
	/**
	 * Latest handles to the two fetch tasks, kept so onDestroy can cancel them; each new load
	 * replaces the handle.
	 */
	private AppAsyncTask.GetAttendanceGroupTask getAttendanceGroupTask;
	private AppAsyncTask.GetClockRemindTask getClockRemindTask;
	private AlertDialogHelper dialogHelper;
	/**
	 * Shows and dismisses the spinner in cases 10101 and 10102, keyed by the task code carried in
	 * the message.
	 */
	private AppBaseActivity.ProgressDialogHelper actionHelper;
	private Button btnAttend, btnSchedule, btnList, btnHist;
	private TextView headTitle, tvAttend, tvSchedule, tvList, tvHist;
	private ImageView ivAttend, ivSchedule, ivList, ivHist;
	/**
	 * Parsed attendance-group reply; its three lists are copied into the fields below by
	 * applyCurrentSchedule.
	 */
	private InfoAttendCurrentSchedule currentSchedule;
	private InfoAttendData attendData;
	/**
	 * Leave records handed to the punch fragment and to AttendAlarmHelper.buildAttendanceTimes
	 * when reminders are scheduled.
	 */
	private List empLeaves;
	private List<ItemAttendanceGroup> attendanceGroups;
	private List<ItemAttendanceGroupCurrentSchedule> currentSchedules;
	/**
	 * Set to null by the schedule and list tab clicks just before it is passed to the new
	 * fragment's constructor.
	 */
	private List listData;
	/**
	 * Index of the visible tab, 0 to 3, matching fragmentTags; it chooses the handler and
	 * onActivityResult targets and is saved with instance state.
	 */
	private int fragmentType;
	/**
	 * Static, so the manager and the current fragment are shared by every instance of this
	 * activity and outlive any one of them; currentFragment is also restored by getCacheData.
	 */
	private static FragmentManager fragmentManager;
	private static Fragment currentFragment;
	private Intent intent;
	private Bundle extras;
	private boolean canQryOthersSchedule;
	private boolean canQryOthersWork;
	/**
	 * Order must match the tab numbers used by switchFragment and updateTabState; the tags double
	 * as keys for putFragment and getFragment.
	 */
	private String[] fragmentTags = { "AttendFragment", "ScheduleFragment", "ListFragment", "HistFragment" };

	/**
	 * Becomes true in onCreate when the stored map-location setting parses to 1.
	 */
	private boolean mapLocationEnabled = false;

	public boolean isCheckWifiShowWarm = true;
	/**
	 * Set by onPause and read by onResume; once set it stays true except for the brief reset
	 * inside onActivityResult, so every later resume on tab 0 reloads groups.
	 */
	private boolean isPaused = false;
	/**
	 * Gates onResume work until both location permissions are granted.
	 */
	private boolean permissionsReady = false;

	boolean isLoaded = true;

	/**
	 * Alarm type used with the "on_" and "off_" ids when scheduleAlarms cancels reminders.
	 */
	private ItemAppAlarmDetail.emAlarmType alarmType = ItemAppAlarmDetail.emAlarmType.attend_alarm;
	// 由系統釋放記憶體後重建時為true，於onSaveInstanceState存入並在onCreate讀回，以還原使用者的狀態
	boolean isSysDestroy = false;

	// 參數作業狀態
	public enum NowAttendStatus {
		/**
		 * No step waiting to be replayed after a re-login.
		 */
		none,
		//登入後重新執行
		getAttendanceGroup, getMonthlySchedule, getPunchSchedule, sendAttendData, sendAttendPicData, getClockRemind,
		login
	}

	/**
	 * Step to replay after re-login; set right before reLoginBack, cleared at the top of each
	 * reply case, and replayed by the login reply and by result code 996.
	 */
	private NowAttendStatus pendingStatus = NowAttendStatus.none;

	/**
	 * Keys shared by onSaveInstanceState and getCacheData; renaming one side breaks restoring
	 * after the system frees the activity.
	 */
	private final static String BUNDLE_IsSysDestroy = "BUNDLE_IsSysDestroy";
	private final static String BUNDLE_FragmentType = "BUNDLE_FragmentType";
	private final static String BUNDLE_isCheckWifiShowWarm="BUNDLE_isCheckWifiShowWarm";

	/**
	 * Built with the no-argument Handler constructor while the activity is created, so it handles
	 * messages on that thread's looper; it is passed to AppAsyncTask and reLoginBack.
	 */
	public Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Final because case 11204 reads it from a new thread after handleMessage has
			// returned.
			final Bundle bundle = msg.getData();

			switch (msg.what) {
			// dialog設定
			case 10101     : {
				// A missing key, or a code lookup that yields null, falls back to tc_None so the
				// helper always receives a code.
				String mAppAsyncTaskCode = "";
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
				if (bundle.containsKey("AsyncTask")) {
					mAppAsyncTaskCode = bundle.getString("AsyncTask");
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mAppAsyncTaskCode);
				}//if
				if (appAsyncTaskCode == null) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
				}//if

				TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + mAppAsyncTaskCode);
				if (actionHelper != null) {
					actionHelper.showProgress("", appAsyncTaskCode
							, getResources().getString(R.string.src_uti_msgLoadWaiting)
							, ProgressDialog.STYLE_SPINNER);
				}//if
				break;
			}

			// Pairs with case 10101: dismisses the spinner opened for the same task code.
			case 10102     : {
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
				String mAppAsyncTaskCode = "";
				if (bundle.containsKey("AsyncTask")) {
					mAppAsyncTaskCode = bundle.getString("AsyncTask");
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mAppAsyncTaskCode);
				}//if
				if (appAsyncTaskCode == null) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
				}//if

				TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + mAppAsyncTaskCode);
				if (actionHelper != null) {
					actionHelper.dismissProgress(appAsyncTaskCode);
				}//if

				break;
			}

			//登入回覆
			case 10002: {
				boolean result = bundle.getBoolean("AsyncStatus");
				boolean noNetwork = bundle.getBoolean("AsyncNoNetwork");
				String strMsg = bundle.getString("AsyncErrMsg");
				String strData = bundle.getString("AsyncData");
				boolean blnIsOtherLogin = false;

				// Status "0" stores the login parameters and attach-file flag; any other status
				// sets blnIsOtherLogin when it is "-2" and takes the server message, or the
				// default login error when that is empty.
				if (result) {
					InfoLoginApp infoLoginApp = null;
					infoLoginApp = InfoLoginApp.convStringToItem(strData);

					if (infoLoginApp != null) {
						if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
							setLogin_SuccParam(infoLoginApp);
							setCanAttachFileFlag(infoLoginApp.getCan_attach_file());

							setIsLoginSucc(true);
						} else {
							blnIsOtherLogin = infoLoginApp.getStatus().equalsIgnoreCase("-2");
							strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
						}//if

					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "strMsg=" + strMsg);

						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}//if
					}//if end if

					TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "blnIsOtherLogin=" + blnIsOtherLogin);
					// Any message left sends the user to startLogin with it; only an empty
					// message, for example status "0" with an empty AsyncErrMsg, clears the
					// re-login flag and replays the pending step.
					if (!isEmptyString(strMsg)) {
						startLogin(attend_main.this, strMsg, blnIsOtherLogin, strData);
					} else {
						setIsRunReLogin(false);

						// 重新執行登入前中斷的作業
						switch (pendingStatus) {
							// Only these two pending values are acted on here; any other value is
							// left in pendingStatus.
							case getAttendanceGroup      : {
								loadAttendanceGroup();
								break;
							}
							case getClockRemind     : {
								loadClockRemind();
								break;
							}
						}//switch

					}//if
				} else {
					// The request itself failed: show the server message or the default login
					// error and stop re-login.
					setIsRunReLogin(false);
					dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg
							, false, AlertDialogHelper.MessageType.alert);
				}//if result
				break;
			}//case

			//取得考勤組別回覆
			case 11200    : {
				boolean result = bundle.getBoolean("AsyncStatus");
				boolean noNetwork = bundle.getBoolean("AsyncNoNetwork");
				String strMsg = bundle.getString("AsyncErrMsg");
				String strData = bundle.getString("AsyncData");

				// Cleared first so an old step is not replayed; the "-2" branch sets it again
				// before re-login.
				pendingStatus = NowAttendStatus.none;
				if (result) {
					currentSchedule = InfoAttendCurrentSchedule.convStringToItem(strData);
					if (currentSchedule != null) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "DEBUG_TAG_UNIX_FLOAT_ZONE - B41_1.5"+"取得當下的出勤資料檔(四天): infoAttendCurrentSchedule.getAttendance_group: " + ItemAttendanceGroup.convListToString(currentSchedule.getAttendance_group()));
						// Status "0" applies the schedule, which in turn opens the punch tab and
						// requests reminders; "-2" re-logs in and retries this request; other
						// statuses use the server message or the default.
						if (currentSchedule.getStatus().equalsIgnoreCase("0")) {
							applyCurrentSchedule(currentSchedule);
						} else if (currentSchedule.getStatus().equalsIgnoreCase("-2")){
							//使用者資料失效，重新登入
							pendingStatus = NowAttendStatus.getAttendanceGroup;
							reLoginBack(context, attend_main.this.mainHandler);
						} else {
							strMsg = currentSchedule.getMsg();
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_GetAttendanceGroup_default);
							}//if
						}//if
					} else {
						strMsg = getResources().getString(R.string.err_GetAttendanceGroup_default);
					}//if
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "ErrMsg=" + strMsg);

					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(R.string.err_GetAttendanceGroup_default);
					}//if
				}//if

				// Any message left at this point, from a parse failure, a server status or a
				// failed request, is shown once in the error dialog.
				if (!strMsg.equalsIgnoreCase("")) {
					dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg
							, true, AlertDialogHelper.MessageType.alert);
				}//if
				break;
			}//case
			//取得打卡提醒資料回覆(於背景執行緒處理)
			case 11204    : {
				// Parsing, the database sync and alarm rescheduling run on a new thread so the
				// handler returns at once; the Bundle is read through the final local.
				new Thread() {
					@Override
					public void run() {
						boolean result = bundle.getBoolean("AsyncStatus");
						boolean noNetwork = bundle.getBoolean("AsyncNoNetwork");
						String strMsg = bundle.getString("AsyncErrMsg");
						String strData = bundle.getString("AsyncData");

						pendingStatus = NowAttendStatus.none;
						if (result) {
							attendData = InfoAttendData.convStringToItem(strData, 11204);
							if (attendData != null) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "DEBUG_TAG_UNIX_FLOAT_ZONE - B41_1.6"+"取得作為鬧鈴的出勤資料檔(八天).MSG_SET_GetClockRemind_BACK: " + strData);
								if (attendData.getStatus().equalsIgnoreCase("0")) {
									// Reminder rows from the reply are synced into the database
									// first, then scheduleAlarms walks currentSchedules from the
									// last group reply.
									List mAttendDataList = (List) attendData.getData();
									AppUtility.baseDBHelper.syncAttendClockReminds(mAttendDataList);
									scheduleAlarms(currentSchedules);
								} else if (attendData.getStatus().equalsIgnoreCase("-2")){
									//使用者資料失效重新reLogin
									pendingStatus = NowAttendStatus.getClockRemind;
									reLoginBack(context, attend_main.this.mainHandler);
								} else {
									strMsg = attendData.getMsg();
									if (strMsg.equalsIgnoreCase("")) {
										strMsg = getResources().getString(R.string.err_GetClockRemind_default);
									} else {
										strMsg = attendData.getMsg();
									}//if
								}//if
							} else {
								strMsg = getResources().getString(R.string.err_GetClockRemind_default);
							}//if
						} else {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "ErrMsg=" + strMsg);

							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_GetClockRemind_default);
							}//if
						}//if

						// Runs after every outcome, success or error, so warn alarms are
						// refreshed, rescheduled and reloaded from whatever the database now
						// holds.
						AttendAlarmHelper.refreshAllWarnAlarms(context);
						AttendAlarmHelper.scheduleAllWarnAlarms(context);
						AppUtility.alarmUtility.refreshAlarms();
					}
				}.start();
				break;
			}//case

			//打卡回覆
			case 11201: {
				boolean result = bundle.getBoolean("AsyncStatus");
				boolean noNetwork = bundle.getBoolean("AsyncNoNetwork");
				String strMsg = bundle.getString("AsyncErrMsg");
				String strData = bundle.getString("AsyncData");

				// Punch reply: status "0" shows a toast, "-2" re-logs in with sendAttendData
				// pending, and other outcomes end in the error dialog.
				pendingStatus = NowAttendStatus.none;
				if (result) {
					InfoAttendData out = null;
					out = InfoAttendData.convStringToItem(strData, 11201);

					if (out != null) {
						if (out.getStatus().equalsIgnoreCase("0")) {
							showToast("打卡完成!", Gravity.BOTTOM);
						} else if (out.getStatus().equalsIgnoreCase("-2")){
							//使用者資料失效，重新登入
							pendingStatus = NowAttendStatus.sendAttendData;
							reLoginBack(attend_main.this, attend_main.this.mainHandler);
						} else {
							strMsg = out.getMsg();
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_SendAttendData_default);
							} else {
								strMsg = out.getMsg();
							}//if
						}//if
					} else {
						strMsg = getResources().getString(R.string.err_SendAttendData_default);
					}//if
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "ErrMsg=" + strMsg);

					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(R.string.err_SendAttendData_default);
					}//if
				}//if

				if (!strMsg.equalsIgnoreCase("")) {
					dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg
							, false, AlertDialogHelper.MessageType.alert);
				}//if
				break;
			}//case
			//打卡圖片上傳回覆
			case 11202: {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "Timer=" + "MSG_SET_AddPunPicData_BACK");
				boolean result = bundle.getBoolean("AsyncStatus");
				boolean noNetwork = bundle.getBoolean("AsyncNoNetwork");
				String strMsg = bundle.getString("AsyncErrMsg");
				String jobSn = bundle.getString("AsyncJobSn");
				String strFileID = bundle.getString("AsyncFileID");
				String strData = bundle.getString("AsyncData");

				// Status "0" keeps strMsg as the bundle's error text; "-2" re-logs in with
				// sendAttendPicData pending; other statuses or a parse failure produce a message.
				if (result) {
					InfoSentJobReportAtt out = null;
					out = InfoSentJobReportAtt.convStringToItem(strData);

					if (out != null) {
						if (!out.getStatus().equalsIgnoreCase("0")) {
							if(out.getStatus().equalsIgnoreCase("-2")){
								pendingStatus = NowAttendStatus.sendAttendPicData;
								reLoginBack(attend_main.this, attend_main.this.mainHandler);
							}else{
								strMsg = out.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strMsg = getResources().getString(R.string.err_SendAttendData_default);
								}//if
							}
						}//if
					} else {
						strMsg = getResources().getString(R.string.err_SendAttendData_default);
					}//if
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "ErrMsg=" + strMsg);

					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(R.string.err_SendAttendData_default);
					}//if
				}//if

				// Each failure message is written to the app log together with the file id from
				// the reply, then shown in the error dialog.
				if (!strMsg.equalsIgnoreCase("")) {
					AppUtility.setItemAppLog("圖片上傳失敗: " + strFileID, strMsg);
				}//if

				if (!strMsg.equalsIgnoreCase("") && !noNetwork) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "ErrMsg=" + strMsg);
				}//if

				if (!strMsg.equalsIgnoreCase("")) {
					dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg
							, false, AlertDialogHelper.MessageType.alert);
				}//if
				break;
			}//case
		}
		}
	};//Handler mainHandler

	/**
	 * Forwards to the current fragment's handler chosen by fragmentType; currentFragment must be
	 * the class matching that tab or the cast throws, and on tab 0 no case matches so the message
	 * is dropped.
	 */
	public Handler primaryFragmentHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (fragmentType) {
				case 1:
					((attend_schedule_Fragment) currentFragment).asyncHandler.handleMessage(msg);
					break;
				case 2:
					((attend_list_Fragment) currentFragment).userLoginHandler.handleMessage(msg);
					break;
				case 3:
					((attend_history_Fragment) currentFragment).loginHandler.handleMessage(msg);
					break;
			}//switch
		}
	};

	/**
	 * Same routing to the dialog handlers, but only tabs 1 and 2 have one; messages on tabs 0 and
	 * 3 are dropped.
	 */
	public Handler secondaryFragmentHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (fragmentType) {
				case 1:
					((attend_schedule_Fragment) currentFragment).dialogHandler.handleMessage(msg);
					break;
				case 2:
					((attend_list_Fragment) currentFragment).dialogHandler.handleMessage(msg);
					break;
			}//switch
		}
	};

	/**
	 * The lists must be assigned before switchFragment, because tab 0's fragment is built from
	 * them, and before loadClockRemind, whose reply reads currentSchedules and attendanceGroups.
	 */
	private void applyCurrentSchedule(InfoAttendCurrentSchedule infoAttendCurrentSchedule) {
		attendanceGroups = infoAttendCurrentSchedule.getAttendance_group();
		currentSchedules = infoAttendCurrentSchedule.getCurrent_schedule();
		empLeaves = infoAttendCurrentSchedule.getEmp_leave();
		switchFragment(0, null);
		loadClockRemind();
	}

	//更新Include頁面的按鈕狀態
	private void updateTabState(int type) {
		AppUtility.setShowLanguage(this);
		// Disables the button, icon and label of the chosen tab and enables the other three, so
		// the open tab cannot be tapped again; a value outside 0 to 3 changes no button.
		switch (type) {
			case 0:       // Attend
				headTitle.setText(R.string.include_attend_title_attend);

				btnAttend.setEnabled(false);
				ivAttend.setEnabled(false);
				tvAttend.setEnabled(false);

				btnSchedule.setEnabled(true);
				ivSchedule.setEnabled(true);
				tvSchedule.setEnabled(true);

				btnList.setEnabled(true);
				ivList.setEnabled(true);
				tvList.setEnabled(true);

				btnHist.setEnabled(true);
				ivHist.setEnabled(true);
				tvHist.setEnabled(true);
				break;

			case 1:      // Schedule
				headTitle.setText(R.string.include_attend_title_schedule);

				btnAttend.setEnabled(true);
				ivAttend.setEnabled(true);
				tvAttend.setEnabled(true);

				btnSchedule.setEnabled(false);
				ivSchedule.setEnabled(false);
				tvSchedule.setEnabled(false);

				btnList.setEnabled(true);
				ivList.setEnabled(true);
				tvList.setEnabled(true);

				btnHist.setEnabled(true);
				ivHist.setEnabled(true);
				tvHist.setEnabled(true);
				break;

			case 2:      // List
				headTitle.setText(R.string.include_attend_title_list);

				btnAttend.setEnabled(true);
				ivAttend.setEnabled(true);
				tvAttend.setEnabled(true);

				btnSchedule.setEnabled(true);
				ivSchedule.setEnabled(true);
				tvSchedule.setEnabled(true);

				btnList.setEnabled(false);
				ivList.setEnabled(false);
				tvList.setEnabled(false);

				btnHist.setEnabled(true);
				ivHist.setEnabled(true);
				tvHist.setEnabled(true);
				break;

			case 3:      // History
				headTitle.setText(R.string.include_attend_title_hist);

				btnAttend.setEnabled(true);
				ivAttend.setEnabled(true);
				tvAttend.setEnabled(true);

				btnSchedule.setEnabled(true);
				ivSchedule.setEnabled(true);
				tvSchedule.setEnabled(true);

				btnList.setEnabled(true);
				ivList.setEnabled(true);
				tvList.setEnabled(true);

				btnHist.setEnabled(false);
				ivHist.setEnabled(false);
				tvHist.setEnabled(false);
				break;

		}

	}

	/**
	 * Works on a deep copy of the schedule list; if copying throws, the copy stays null and
	 * nothing is updated.
	 */
	private void scheduleAlarms(List listData){
		if(listData != null){
			List<ItemAttendanceGroupCurrentSchedule> mArrayListCurrentSchedules = null;
			try {
				mArrayListCurrentSchedules = AppUtility.deepCopy(listData) ;
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}//try catch
			if(mArrayListCurrentSchedules != null){
				SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				// 先取得全部的組別代碼
				Map<Integer, ItemAttendanceGroup> mHashMapGroups = new HashMap<>();
				// Every schedule's group id must appear in attendanceGroups; otherwise the map
				// lookup below returns null and unboxing its timezone throws.
				for (ItemAttendanceGroup mGroup : attendanceGroups) {
					mHashMapGroups.put(mGroup.getGroup_id(), mGroup);
				}//for

				// 依據當下日期時間建立對應組別的時區日期時間
				String strDateTime = DateTimeUtility.getNowDateTime();

				// 轉換成本機日期時間
				Calendar getNow = Calendar.getInstance(Locale.ENGLISH);
				// Current time parsed with offset 0, compared below against each reminder time.
				getNow = DateTimeUtility.toCalendar(strDateTime, 0, "yyyy-MM-dd HH:mm:ss");

				// 排續指定組別的時區
				float intTimeZone;
				for (ItemAttendanceGroupCurrentSchedule mItemCurrentSchedules :mArrayListCurrentSchedules){
					// The offset given to toCalendar is the negated group timezone, for example a
					// group timezone of 8 gives -8.0.
					intTimeZone = -mHashMapGroups.get(mItemCurrentSchedules.getGroup_id()).getGroup_timezone();
					TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "DEBUG_TAG_UNIX_FLOAT_ZONE - intTimeZone:" + intTimeZone);
					// Working and off times are HH:mm, so ":00" completes the pattern; "09:00"
					// becomes "... 09:00:00".
					String workingTime = mItemCurrentSchedules.getApp_punch_date() + " " + mItemCurrentSchedules.getWorking_time() + ":00";
					String offTime = mItemCurrentSchedules.getApp_punch_date() + " " + mItemCurrentSchedules.getOff_time() + ":00";

					// 轉換成本機時區
					Calendar getCheckinTime = DateTimeUtility.toCalendar(workingTime, intTimeZone, "yyyy-MM-dd HH:mm:ss");
					String checkinTime = DateTimeUtility.formatCalendar(getCheckinTime, "yyyy-MM-dd HH:mm:ss");
					Calendar getCheckoutTime = DateTimeUtility.toCalendar(offTime, intTimeZone, "yyyy-MM-dd HH:mm:ss");
					String checkoutTime = DateTimeUtility.formatCalendar(getCheckoutTime, "yyyy-MM-dd HH:mm:ss");

					Map punchTime = AttendAlarmHelper.buildAttendanceTimes(mItemCurrentSchedules, empLeaves,
							mItemCurrentSchedules.getGroup_class().getRest_time());
					// Alarm ids are the converted check-in and check-out times with "on_" or
					// "off_" prefixes; the same times key the database status updates.
					String strItemId1 = "on_"+checkinTime;
					String strItemId2 = "off_"+checkoutTime;

					// A non-null "isEmp" entry marks a leave day: both reminders are closed and
					// cancelled.
					if(punchTime.get("isEmp") != null){
						//請假
						AppUtility.baseDBHelper.updateCheckinAlarmStatus(checkinTime, ItemAlarm.AlarmStatus.Close);
						AppUtility.alarmUtility.cancelAlarm(alarmType, strItemId1);
						AppUtility.baseDBHelper.updateCheckoutAlarmStatus(checkoutTime, ItemAlarm.AlarmStatus.Close);
						AppUtility.alarmUtility.cancelAlarm(alarmType, strItemId2);
					}else{
						// Check-in reminder time is the on time plus the stored check-in warn
						// minutes; with on 09:00 and 10 minutes it is 09:10, and at 09:15 with no
						// check-in the alarm is closed. A recorded check-in marks it Delete
						// instead.
						if(punchTime.get("on") != null){
							Calendar mCalendaron = DateTimeUtility.toCalendar(punchTime.get("on").toString(), intTimeZone, "yyyy-MM-dd HH:mm:ss");
							String onDate = DateTimeUtility.formatCalendar(mCalendaron, "yyyy-MM-dd HH:mm:ss");
							mCalendaron.add(Calendar.MINUTE, AppUtility.alarmUtility.getParamInt(AppUtility.ParamKey.attend_setting_checkin_warn_time_save,"0"));
							if(!isEmptyString(mItemCurrentSchedules.getCheckin_time())){
								AppUtility.baseDBHelper.updateCheckinAlarmStatus(checkinTime, ItemAlarm.AlarmStatus.Delete);
								AppUtility.alarmUtility.cancelAlarm(alarmType, strItemId1);
							}else{
								if(getNow.after(mCalendaron)){
									AppUtility.baseDBHelper.updateCheckinAlarmStatus(checkinTime, ItemAlarm.AlarmStatus.Close);
									AppUtility.alarmUtility.cancelAlarm(alarmType, strItemId1);
								}
							}
						}

						// Check-out reminder time is the off time minus the stored check-out warn
						// minutes; with off 18:00 and 15 minutes it is 17:45, so at 17:50 with no
						// check-out the alarm is closed.
						if(punchTime.get("off") != null){
							Calendar mCalendarOff = DateTimeUtility.toCalendar(punchTime.get("off").toString(), intTimeZone, "yyyy-MM-dd HH:mm:ss");
							DateTimeUtility.formatCalendar(mCalendarOff, "yyyy-MM-dd HH:mm:ss");
							mCalendarOff.add(Calendar.MINUTE,  -AppUtility.alarmUtility.getParamInt(AppUtility.ParamKey.attend_setting_checkout_warn_time_save,"0"));
							if(!isEmptyString(mItemCurrentSchedules.getCheckout_time())){
								AppUtility.baseDBHelper.updateCheckoutAlarmStatus(checkoutTime, ItemAlarm.AlarmStatus.Delete);
								AppUtility.alarmUtility.cancelAlarm(alarmType, strItemId2);
							}else{
								if(getNow.after(mCalendarOff)){
									AppUtility.baseDBHelper.updateCheckoutAlarmStatus(checkoutTime, ItemAlarm.AlarmStatus.Close);
									AppUtility.alarmUtility.cancelAlarm(alarmType, strItemId2);
								}
							}
						}
					}

					// Links the schedule's data id to this check-in and check-out pair, for every
					// schedule whether or not an alarm changed.
					AppUtility.baseDBHelper.setAttendWarnDataIdByTime(mItemCurrentSchedules.getData_id()+"", checkinTime, checkoutTime);
				}
			}
		}
	}

	/***
	 * 設定系統釋放狀態
	 */
	private void clearSystemReleaseCache() {
		// Called at the end of initData so a later restore starts from a cleared flag;
		// iActivityLevel comes from the base activity.
		isSysDestroy = false;
		appMain.updateSystemReleaseState(traceTag, true, iActivityLevel);
	}

	/***
	 * 取得快取的資料(利用Android的底層Cache型態獲取Bundle)
	 * @param savedInstanceState
	 */
	private void getCacheData(Bundle savedInstanceState){
		// fragmentType must be read before the fragment lookup, since its tag indexes
		// fragmentTags; a missing key leaves the tab at 0.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "sInfoAttendCurrentSchedule="+savedInstanceState);
		if(savedInstanceState.containsKey(BUNDLE_IsSysDestroy)){
			this.isSysDestroy = savedInstanceState.getBoolean(BUNDLE_IsSysDestroy);
		}//if

		if(savedInstanceState.containsKey(BUNDLE_FragmentType)){
			this.fragmentType = savedInstanceState.getInt(BUNDLE_FragmentType);
		}//if

		if(savedInstanceState.containsKey(BUNDLE_IsSysDestroy)){
			this.isCheckWifiShowWarm = savedInstanceState.getBoolean(BUNDLE_isCheckWifiShowWarm);
		}//if

		FragmentManager ftManager = this.getSupportFragmentManager();
		currentFragment = ftManager.getFragment(savedInstanceState, this.fragmentTags[this.fragmentType]);
	}

	/***
	 * 初始化資料
	 */
	private void initData(){
		// The two permissions are handed to the schedule and list fragments; after a system
		// restore the restored fragment is shown again instead of refetching groups.
		this.canQryOthersSchedule = this.isUserPermissionEnable(ItemPermission.PermissionKey.can_qry_others_attend_schedule);
		this.canQryOthersWork = this.isUserPermissionEnable(ItemPermission.PermissionKey.can_qry_others_attend_work);
		if (this.isSysDestroy == true) {
			switchFragment(this.fragmentType, currentFragment);
		} else {
			loadAttendanceGroup();
		}//if

		clearSystemReleaseCache();
	}

	/***
	 * 有隱藏下班打卡權限時，將下班提醒時間重設為0
	 */
	private void initItem(){

		// Writes only when the stored value differs from "0", so repeated starts do not reschedule
		// the check-out warn alarms again.
		boolean blnHiddenCheckout = this.isUserPermissionEnable(ItemPermission.PermissionKey.attendance_hidden_checkout);
		String strCheckoutWarnTime = appMain.getParamValue(AppUtility.ParamKey.attend_setting_checkout_warn_time_save,false);
		if(blnHiddenCheckout && !strCheckoutWarnTime.equalsIgnoreCase("0")){
			appMain.setParamValue(AppUtility.ParamKey.attend_setting_checkout_warn_time_save,"0",true,false);
			AttendAlarmHelper.refreshWarnAlarmStatus(context,0,R.id.attend_setting_llCheckoutWarnTime);
			AttendAlarmHelper.scheduleWarnAlarms(context,0,R.id.attend_setting_llCheckoutWarnTime,false);
		}
	}

	/***
	 * 設定UI監聽
	 */
	private void setListener(){
		// Tab 0 is disabled at start because it is the first tab shown; head bar clicks are wired
		// earlier by initHeadBar.
		btnAttend.setEnabled(false);
		ivAttend.setEnabled(false);
		tvAttend.setEnabled(false);
		btnAttend.setOnClickListener(clickListener);
		btnSchedule.setOnClickListener(clickListener);
		btnList.setOnClickListener(clickListener);
		btnHist.setOnClickListener(clickListener);
	}
	/***
	 * 設定預設UI
	 */
	private void setView(){
		// 取得出勤子功能底下的按鈕
		btnAttend    = (Button)this.findViewById(R.id.include_attend_bar_btnAttend);
		// Views must be looked up before setListener and initData, which use them through
		// updateTabState.
		btnSchedule  = (Button)this.findViewById(R.id.include_attend_bar_btnSchedule);
		btnList      = (Button)this.findViewById(R.id.include_attend_bar_btnList);
		btnHist      = (Button)this.findViewById(R.id.include_attend_bar_btnHist);

		headTitle    = (TextView)this.findViewById(R.id.include_head_bar_tvHeadTitle);
		tvAttend     = (TextView)this.findViewById(R.id.include_attend_bar_tvAttend);
		tvSchedule   = (TextView)this.findViewById(R.id.include_attend_bar_tvSchedule);
		tvList       = (TextView)this.findViewById(R.id.include_attend_bar_tvList);
		tvHist       = (TextView)this.findViewById(R.id.include_attend_bar_tvHist);

		ImageView ivRight  = (ImageView) findViewById(R.id.include_head_bar_ivRight);
		ivRight.setImageResource(R.drawable.funbu4_d);

		ivAttend     = (ImageView)this.findViewById(R.id.include_attend_bar_ivAttend);
		ivSchedule   = (ImageView)this.findViewById(R.id.include_attend_bar_ivSchedule);
		ivList       = (ImageView)this.findViewById(R.id.include_attend_bar_ivList);
		ivHist       = (ImageView)this.findViewById(R.id.include_attend_bar_ivHist);
	}

	/**
	 * Helpers and asyncTask are built before restored state is read; the stored map-location value
	 * must parse as an integer or Integer.valueOf throws. With any location permission missing,
	 * the request uses code 3033 and onCreate returns, leaving setup to
	 * onRequestPermissionsResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化基本頁面設定
		setContentView(R.layout.attend_main);

		context = this;
		appMain = (AppMain) getApplicationContext();
		dialogHelper = new AlertDialogHelper(this);
		actionHelper = new AppBaseActivity.ProgressDialogHelper(this);
		asyncTask = new AppAsyncTask(this, this.mainHandler);

		initHeadBar(clickListener, R.string.include_attend_title_attend, true, true);

		if (null != savedInstanceState) {
			getCacheData(savedInstanceState);
		}//if

		fragmentManager = getSupportFragmentManager();
		intent = getIntent();
		extras = getIntent().getExtras();

		int intSettingMapLocation = Integer.valueOf(appMain.getParamValue(AppUtility.ParamKey.setting_map_location_save, false));
		if (intSettingMapLocation == 1) {
			mapLocationEnabled = true;
		}//

		/*
		 * 取得定位權限 <START>
		 */
		permissionsReady = false;
		List<String> permissionsNeeded = new ArrayList<String>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}//if

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}//if

		if (!permissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 3033);
			return;
		}//if

		permissionsReady = true;
		/*
		 * 取得定位權限 <END>
		 */

		/*
		* 系統判斷有執行權限後執行
		*/
		initItem();
		setView();
		setListener();

		initData();
	}

	/**
	 * Back goes through goBack, which removes the tab fragments and finishes.
	 */
	@Override
	protected boolean handleBackPressed() {
		goBack();
		return true;
	}

	/**
	 * Results are sorted by resultCode: 118 is handed to the schedule or list fragment, 301 and
	 * unknown codes reload, 0, 995 and 999 do nothing. Request code 1000 always leaves the
	 * feature, whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isRerun = false;
		boolean isUserChange = false;

		switch (resultCode) {
			case 0: {
				break;
			}
			// 轉交目前的Fragment處理後重新載入
			case 118: {
				switch (this.fragmentType) {
					case 1:
						((attend_schedule_Fragment) currentFragment).onActivityResult(requestCode, resultCode, data);
						break;
					case 2:
						((attend_list_Fragment) currentFragment).onActivityResult(requestCode, resultCode, data);
						break;
				}//switch
				isRerun = true;
				break;
			}
			//我的打卡完成後的回覆
			case 301: {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "ACT_ATTEND_SAVE");
				isRerun = true;
				break;
			}
			case 999:
			case 995: {
				break;
			}
			// 從設定頁回到本功能；若切換了使用者則返回上層
			case 996: {
				// A user change is passed up with code 996 so the parent can react; otherwise a
				// step interrupted before the settings screen is replayed.
				isUserChange = false;
				if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
					isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
				}//if
				if (isUserChange) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
					intent.putExtras(bundle);
					goBack(this.context, intent, sNowNodeCode, 996);
				}else{
					switch (pendingStatus) {
						case getAttendanceGroup:
							loadAttendanceGroup();
							break;
						case getClockRemind:
							loadClockRemind();
							break;
					}
				}//if
				break;
			}
			default:
				isRerun = true;
				break;
		}//switch

		//接收上層子功能的通知回覆執行
		if (requestCode == 1000) {
			goBack();
		}//if
		// Tabs 1 to 3 show the current fragment again; tab 0 reloads groups and leaves isPaused
		// true, so the following onResume reloads once more.
		if (isRerun) {
			if (fragmentType > 0) {
				switchFragment(fragmentType, currentFragment);
			} else {
				isPaused = false;
				loadAttendanceGroup();
				isPaused = true;
			}//if

		}//if

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Cancels both fetch tasks and releases asyncTask before the base teardown, so late replies
	 * are not processed for a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		if(getAttendanceGroupTask != null){
			getAttendanceGroupTask.cancel(true);
		}
		if(getClockRemindTask != null){
			getClockRemindTask.cancel(true);
		}
		asyncTask.setRelease();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "onPause()");
		isPaused = true;

		super.onPause();
	}

	/**
	 * Nothing runs before permissions are granted; afterwards, on tab 0 after a pause groups
	 * reload, and the password-expiry reminder is checked on every resume.
	 */
	@Override
	protected void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag, "onResume()");
		if (permissionsReady) {
			if (isPaused) {
				if (this.fragmentType == 0) {
					loadAttendanceGroup();
				}//if
			}
			String intRemindDays = this.getUserPermissionValue(ItemPermission.PermissionKey.upw_expiry_days);
			showPwRemideDialog(intRemindDays);
		}
		super.onResume();
	}

	/**
	 * Code 3033 matches the request in onCreate; rejected location permissions are joined with
	 * AppConfig.strDOT, and neverAsk is set when shouldShowRequestPermissionRationale is false for
	 * any returned permission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean neverAsk = false;
		String rejectPermissionList = "";

		switch (requestCode) {
			case 3033: {
				permissionsReady = false;

				if (permissions != null && grantResults != null) {
					for (int i = 0; i < permissions.length; i++) {
						String getPermission = permissions[i];
						int getResult = grantResults[i];
						if (getPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
								|| getPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							if (getResult != PackageManager.PERMISSION_GRANTED) {
								rejectPermissionList = rejectPermissionList
										+ (rejectPermissionList.equalsIgnoreCase("") ? "" : AppConfig.strDOT)
										+ permissions[i];
							}//if
						}//if

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, getPermission)) {
							neverAsk = true;
						}//if
					}//for
				}//if

				// An empty result array, as when the request is cancelled, does nothing and leaves
				// permissionsReady false; full grant runs the same setup order as onCreate.
				if (permissions != null && permissions.length > 0) {
					if (rejectPermissionList.equalsIgnoreCase("")) {
						permissionsReady = true;
						this.initItem();
						/*
						 * 系統判斷有執行權限後執行
						 */
						setView();
						setListener();

						initData();
					} else {
						dialogHelper.showPermissionDialog(getResources().getString(R.string.permission_msg_action_Punch)
								, rejectPermissionList, true, neverAsk);
					}//if
				}//if
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * State is written only while a fragment is attached, so getCacheData finds the keys only in
	 * that case; the fragment is stored under its tab's tag.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, traceTag + ".onSaveInstanceState", "onSaveInstanceState");
		if (currentFragment != null && currentFragment.isAdded()) {
			outState.putBoolean(BUNDLE_IsSysDestroy, true);
			outState.putInt(BUNDLE_FragmentType, this.fragmentType);
			outState.putBoolean(BUNDLE_isCheckWifiShowWarm, this.isCheckWifiShowWarm);
			FragmentManager fragMgr = getSupportFragmentManager();
			fragMgr.putFragment(outState, this.fragmentTags[this.fragmentType], currentFragment);
		}//if
		super.onSaveInstanceState(outState);
	}

	/***
	 * 取得打卡提醒資料(上下班提醒時間皆為0時不取)
	 */
	public void loadClockRemind(){
		// Reminder rows are deleted even when both warn times are 0, so with reminders off none
		// remain; both stored values must parse as integers.
		AppUtility.baseDBHelper.deleteAttendWarns();
		int intCheckinWarnTime = Integer.valueOf(appMain.getParamValue(AppUtility.ParamKey.attend_setting_checkin_warn_time_save,false));
		int intCheckoutWarnTime = Integer.valueOf(appMain.getParamValue(AppUtility.ParamKey.attend_setting_checkout_warn_time_save,false));
		if(intCheckinWarnTime == 0 && intCheckoutWarnTime == 0){
			return;
		}
		// Task creation and execute are posted with runOnUiThread, which runs at once on the UI
		// thread and queues otherwise; the reply arrives as case 11204.
		this.runOnUiThread(new Runnable() {
			public void run() {
				getClockRemindTask = asyncTask.createGetClockRemindTask(true);
				getClockRemindTask.execute();
			}
		});//run
	}

	/***
	 * 取得考勤組別
	 */
	public void loadAttendanceGroup(){
		// Each call creates a new task; its reply arrives as case 11200, which opens tab 0 on
		// success.
		this.runOnUiThread(new Runnable() {
			public void run() {
				getAttendanceGroupTask = asyncTask.createGetAttendanceGroupTask(true);
				getAttendanceGroupTask.execute();
			}
		});//run
	}

	/**
	 * 跳出提示Mock Location的Dialog
	 */
	public void showMockLocationDialog() {
		// Warning dialog that cannot be cancelled; its only button just closes it.
		String strTitle = this.getResources().getString(R.string.dlg_WarnTitle);
		String strMsg = this.getResources().getString(R.string.dlg_location_mock2);
		new AlertDialog.Builder(this).setTitle(strTitle).setMessage(strMsg).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(R.string.btnSure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setCancelable(false).show();
	}

	/***
	 * 切換Fragment Page
	 *
	 * @param tag 0 = Attend
	 * 1 = Schedule
	 * 2 = List
	 * 3 = History
	 */
	public void switchFragment(int tag, Fragment fragment) {
		// A tag outside 0 to 3 throws here. A passed fragment is reused as is; a null one removes
		// any fragment with this tag and builds a new one, for example tag 1 builds a schedule
		// fragment from the null listData.
		String TAG = this.fragmentTags[tag];
		// Update include page with selected indicator
		updateTabState(tag);
		this.fragmentType = tag;

		Fragment oldFragment;
		if (fragment != null) {
			oldFragment = null;
		} else {
			oldFragment = fragmentManager.findFragmentByTag(TAG);
			switch (this.fragmentType) {
				case 0:
					fragment = new attend_add_Fragment(attendanceGroups, currentSchedules, empLeaves);
					break;
				case 1:
					fragment = new attend_schedule_Fragment(listData, canQryOthersSchedule);
					break;
				case 2:
					fragment = new attend_list_Fragment(listData, canQryOthersWork);
					break;
				case 3:
					fragment = new attend_history_Fragment();
					break;
				default:
					break;
			}//switch
		}//if

		if (fragment != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (oldFragment != null) {
				fragmentTransaction.remove(oldFragment);
			}

			// Adds when nothing is current, shows when the same fragment is current, otherwise
			// replaces the container; commitAllowingStateLoss lets this run after state is saved.
			if (currentFragment == null && !fragment.isAdded()) {
				fragmentTransaction.add(R.id.attend_list_flData, fragment, TAG).addToBackStack(null).commitAllowingStateLoss();
			} else if (fragment == currentFragment) {
				fragmentTransaction.show(fragment).addToBackStack(null).commitAllowingStateLoss();
			} else {
				fragmentTransaction.replace(R.id.attend_list_flData, fragment, TAG).addToBackStack(null).commitAllowingStateLoss();
			}//if

			currentFragment = fragment;
		}//if
	}

	/***
	 * 按鈕事件集合
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// The right head button opens settings with request code 20, reusing the launching intent;
		// the punch tab reloads groups and keeps the bar on the current tab until the reply
		// switches to tab 0.
		@Override
		public void onClick(View v) {
			int tag = 0;
			switch (v.getId()) {
				case R.id.include_head_bar_rlLeft:
					goBack();
					break;

				case R.id.include_head_bar_rlRight:
					intent.setClass(attend_main.this, attend_setting.class);
					startActivityForResult(intent, 20);
					break;

				case R.id.include_attend_bar_btnAttend:
					loadAttendanceGroup();
					updateTabState(fragmentType);
					break;

				case R.id.include_attend_bar_btnSchedule:
					listData = null;
					tag = 1;
					switchFragment(tag, null);
					break;

				case R.id.include_attend_bar_btnList:
					listData = null;
					tag = 2;
					switchFragment(tag, null);
                    break;

				case R.id.include_attend_bar_btnHist:
					tag = 3;
					switchFragment(tag, null);
					break;
			}//switch

		}//onClick

	};

	/**
	 * 點選返回鍵離開考勤功能
	 */
	public void goBack(){
		// Marks the result cancelled, removes all four tagged fragments in one transaction, then
		// finishes.
		setResult(RESULT_CANCELED, intent);
		FragmentTransaction fragTrans = fragmentManager.beginTransaction();
		String tempTAG;
		Fragment tempFragment;
		for(int i = 0 ;i < fragmentTags.length; i++){
			tempTAG = fragmentTags[i];
			tempFragment = fragmentManager.findFragmentByTag(tempTAG);
			if(tempFragment != null){
				fragTrans.remove(tempFragment);
			}//if
		}//for
		fragTrans.commitAllowingStateLoss();
		finish();
	}
}
