/*
 * Runs the screen where a user submits one clock-in or clock-out punch, with optional remarks and
 * up to 50 photo attachments, and uploads it. onCreate reads the punch, schedule and timezone from
 * the intent extras, builds the views and shows either a Google map or an osmdroid map; for live
 * punches it also starts a half-second clock that checks the time against the schedule windows.
 * Pressing OK serialises the punch and starts a chain driven by dataHandler: send the data, upload
 * each photo in list order, then ask the server to confirm. pendingStatus records the current
 * step, so a re-login or a retry resumes at that step. Photos come from the camera or a picker,
 * are copied and compressed on a worker thread, and are shown as a grid of three per row.
 */
package com.zallalio.servicejdc.app.attend;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAttendData;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAttendAbnormal;
import com.zallalio.servicejdc.app.info.item.ItemAttendAdd;
import com.zallalio.servicejdc.app.info.item.ItemAttendAddPhoto;
import com.zallalio.servicejdc.app.info.item.ItemAttendClockRemind;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroupClass;
import com.zallalio.servicejdc.app.info.item.ItemAttendanceGroupCurrentSchedule;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.RegionBoundary;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.map.OSMMapController;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import app.filecopy.ScopedMediaProvider;

/**
 * Implements OnMapReadyCallback so that setListener can pass the activity itself to the map
 * fragment. onMapReady then places the work-location marker when the Google map is used instead of
 * osmdroid.
 */
public class attend_add extends AppBaseActivity implements OnMapReadyCallback {
	/**
	 * Also used as the cache key in clearSystemReleaseCache and as the log tag, so changing it
	 * changes which cached data is removed.
	 */
	private static String TAG = "attend_add";
	private Context context;
	/**
	 * Comes from the "nowAttendStatus" extra. Value 1 runs the live clock and adds a computed time
	 * abnormality on submit. Value 2 shows the stored dateTime and the location-abnormality flags.
	 * Any nonzero value makes remarks mandatory when the matching permission is on.
	 */
	private int nowAttendStatus;
	private ItemAttendAdd attendAdd;
	private AppMain appMain;
	private LinearLayout llMap, llMapOsm, llAtt, llAttList, llAddress;
	private FrameLayout flMapOsm;
	private TextView tvLocation, tvAddr, tvTime, tvAddress, tvProvider, tvOriginal;
	private ImageView ivAddImg, ivPreview, ivLocationErr, ivTimeErr, ivReLocation, ivImage;
	private EditText edtRemarks, edtImageRemark;
	private TextView tvContentCount;
	private Button btnOK;
	private Dialog dialog, imageDialog;
	/**
	 * imgRequestCode records whether an image load came from the camera (3023) or the picker, and
	 * is saved across recreation. sendIndex is the position in attList of the next photo to
	 * upload: sendAttendData resets it to 0 and each successful 11202 reply advances it.
	 */
	private int imgRequestCode, sendIndex;
	/**
	 * cameraPath holds the camera output as a file path or a content URI string, and is later
	 * replaced by a local copy. photoFlag selects the rule in isPhotoRequirementMet. attendType is
	 * "in" or "off" and is passed to every upload task.
	 */
	private String cameraPath = null, bigPhotoPath = "", attendType, photoFlag, ssid = "", bssid = "", loadMessage;
	/**
	 * Holds the picked URIs of a multi-select so that putPhotoItem can replay them after the
	 * activity is recreated.
	 */
	private String[] pathArray = null;
	/**
	 * Attachments in display order; the list index equals the grid tag used by ImageViewListener.
	 * It stays null until the first image is added or a saved list is restored.
	 */
	private List<ItemTraceNoteAtt> attList;
	private Thread photoThread;
	private ImageFileUtility imageStore;
	private Bundle bundle = null;
	private Intent intent;
	private ItemTraceNoteAtt currentAtt;
	/**
	 * sendUuid goes with every attendance send and is reused across retries and re-logins. Only
	 * initItem and the Cancel button of the retry dialog replace it. replyCode comes back from a
	 * successful send; it must be non-empty before any photo upload and is passed to the check
	 * task.
	 */
	private String sendUuid, replyCode;
	private AppBaseActivity.ProgressDialogHelper callback;
	private AlertDialogHelper alertHelper;
	private AppAsyncTask asyncTask;
	private AppAsyncTask.SendAttendDataTask sendDataTask;
	private AppAsyncTask.SendAttendPicDataTask sendPicTask;
	private AppAsyncTask.CheckAttendDataTask checkTask;
	private GoogleMap googleMap;
	private RegionBoundary mapHelper;
	private Calendar workCalendar;
	private String dateTime;
	/**
	 * Set by the timer once computeAbnormal returns an item. While it is non-empty the timer only
	 * updates the clock text and stops recomputing.
	 */
	private String abnormalCode = "";
	/**
	 * Guards the timer body against overlapping runs of timerTask.
	 */
	private boolean timerBusy = false;
	private ItemAttendanceGroupClass attendanceGroupClass;
	private ItemAttendanceGroupCurrentSchedule attendanceSchedule;
	private LatLng myLatLng = null;
	/**
	 * Schedule timezone in hours, possibly fractional (for example 5.5), read from
	 * BUNDLE_Group_timezone. It is used to build the zone suffix and the zoned check-window
	 * calendars.
	 */
	private float timezoneOffset = 0;
	private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.MULTIPLE;
	/**
	 * Names each upload step so that a re-login, an activity result or a retry can resume at the
	 * same step instead of restarting from the data send.
	 */
	public enum NowAttendStatus {
		none,
		sendAttendData,
		sendAttendPicData,
		checkAttendData,
		login
	}
	/**
	 * Set just before each task is started, reset to none when its reply arrives, and set again
	 * when the server answers -2, so that the 10002 login reply knows which step to rerun.
	 */
	private NowAttendStatus pendingStatus = NowAttendStatus.none;
	/**
	 * Created during field initialisation on the main thread, so timerTask runs on the UI thread
	 * and may touch tvTime directly.
	 */
	private Handler timerHandler = new Handler();
	private boolean useOsmMap = false;
	private MapView mapView = null;
	private OSMMapController osmController = null;
	private ItemAppAlarmDetail.emAlarmType alarmType = ItemAppAlarmDetail.emAlarmType.attend_alarm;
	private ItemMap itemMap = null;
	private List itemList = null;
	private int attListHeight = 0;
	private boolean isJobDel = false;
	boolean loadedFlag = true;
	boolean canAttachFile = true;
	private boolean clickBusy = false;
	private boolean isOriginalPhoto = false;
	private long lastTouchTime = 0;
	/**
	 * Set only through setAbnormal, which computeAbnormal calls in the T4 case. While it is
	 * non-null, the OK button refuses to submit and shows its value. The timer and the OK handler
	 * declare local variables with the same name, which hide this field.
	 */
	ItemAttendAbnormal abnormalItem = null;
	boolean isSysRecovery = false;
	/**
	 * Camera output folder used before Android Q, when the photo is written as a plain file
	 * instead of through a MediaStore URI.
	 */
	private static String cameraDir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM
			+ "/Camera/";

	/**
	 * Receives the results of the AppAsyncTask built in onCreate and of re-login; each result
	 * arrives as msg.what plus a Bundle with AsyncStatus, AsyncNoNetwork, AsyncErrMsg and
	 * AsyncData. Because it runs on the main thread, dialogs and loading views can be changed
	 * here.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			boolean isOtherLogin = false;
			boolean isSuccess, isNoNetwork;
			String strMsg, strData;
			String strErrCode;
			InfoLoginApp objApp;
			InfoAttendData objData;
			AppApiUtility.AppAsyncTaskCode objTC = null;
			String strCode = "";
			switch (msg.what) {
			// A task is starting: show the progress dialog for its task code. A missing or unknown
			// code falls back to tc_None so that showDialog always gets a value.
			case 10101: // MSG_SET_DIALOG_S_BACK
				if (b.containsKey("AsyncTask")) {
					strCode = b.getString("AsyncTask");
					objTC = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strCode);
				}
				if (objTC == null) {
					objTC = AppApiUtility.AppAsyncTaskCode.tc_None;
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strCode);
				if (callback != null) {
					callback.showDialog("", objTC, getResources().getString(R.string.src_uti_msgUploadWaiting), 0);
				}
				break;
			// A task has ended: close the progress dialog that belongs to the same task code,
			// resolved the same way as in the start case.
			case 10102: // MSG_SET_DIALOG_E_BACK
				if (b.containsKey("AsyncTask")) {
					objTC = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
				}
				if (objTC == null) {
					objTC = AppApiUtility.AppAsyncTaskCode.tc_None;
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
				if (callback != null) {
					callback.closeDialogForTask(objTC);
				}
				break;
			// Reply of the final check, the last step of the chain. On success with check "Y",
			// reminders are cancelled and the screen closes.
			case 11203: // MSG_SET_CheckAttendData_BACK
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_CheckAttendData_BACK");
				isSuccess = b.getBoolean("AsyncStatus");
				isNoNetwork = b.getBoolean("AsyncNoNetwork");
				strMsg = b.getString("AsyncErrMsg");
				strData = b.getString("AsyncData");
				pendingStatus = NowAttendStatus.none;
				// The error code is built digit by digit: first the step (3 = check), then "1"
				// when there was no network, then a reason digit. For example, a reachable server
				// that answers status 0 with check other than "Y" gives "33"; an unparsable reply
				// with no network gives "310".
				strErrCode = "3";
				if (isNoNetwork) {
					strErrCode = strErrCode + "1";
				}
				if (isSuccess) {
					objData = InfoAttendData.convStringToItem(strData, 11203);
					if (objData != null) {
						if (objData.getStatus().equalsIgnoreCase("0")) {
							// A check result of "Y" means the punch was accepted. Pending alarm
							// reminders for this record are cancelled, and the screen finishes
							// either straight away or after the server's alert text is dismissed.
							if ("Y".equals(objData.getCheck())) {
								cancelAlarms();
								if (isEmptyString(objData.getAlert_msg())) {
									finishAttend();
								} else {
									showAlertThenFinish(objData.getAlert_msg());
								}
							} else {
								strErrCode = strErrCode + "3";
								if (isEmptyString(strMsg)) {
									strMsg = getResources().getString(R.string.err_SendAttendData_default);
								}
							}
						} else if (objData.getStatus().equalsIgnoreCase("-2")) {
							// Status -2 starts a re-login. pendingStatus keeps the step so that
							// the 10002 reply reruns the check, and the early return skips the
							// error dialog.
							pendingStatus = NowAttendStatus.checkAttendData;
							reLoginBack(attend_add.this, dataHandler);
							return;
						} else {
							strErrCode = strErrCode + "2";
							strMsg = (objData.getMsg().equalsIgnoreCase("")) ? getResources().getString(R.string.err_SendAttendData_default) : objData.getMsg();
						}
					} else {
						strErrCode = strErrCode + "0";
						strMsg = getResources().getString(R.string.err_SendAttendData_default);
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_SendAttendData_default);
					}
				}
				// pendingStatus is still none here only when no re-login was started. Any
				// non-empty message then becomes a retry dialog, and code "33" is sent as the
				// photo step.
				if (pendingStatus == NowAttendStatus.none) {
					clearAllLoading();
					if (isEmptyString(strMsg) == false) {
						// Both retry steps end in checkAttend, which uploads any photos not yet
						// sent (by sendIndex) before running the check again.
						if ("33".equalsIgnoreCase(strErrCode)) {
							String strErrText = getResources().getString(R.string.err_SendAttendErr, strErrCode);
							showRetryDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strErrText + "\n" + strMsg, "", NowAttendStatus.sendAttendPicData);
						} else {
							String strErrText = getResources().getString(R.string.err_SendAttendErr, strErrCode);
							showRetryDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strErrText + "\n" + strMsg, "", NowAttendStatus.checkAttendData);
						}
						return;
					}
				}
				break;

			case 11201: // MSG_SET_SendAttendData_BACK
				isSuccess = b.getBoolean("AsyncStatus");
				isNoNetwork = b.getBoolean("AsyncNoNetwork");
				strMsg = b.getString("AsyncErrMsg");
				strData = b.getString("AsyncData");
				pendingStatus = NowAttendStatus.none;
				// Step digit 1 is the attendance send. For example, a transport failure without
				// network gives "110", because this case also appends "0" when the task reports
				// failure.
				strErrCode = "1";
				if (isNoNetwork) {
					strErrCode = strErrCode + "1";
				}
				if (isSuccess) {
					objData = InfoAttendData.convStringToItem(strData, 11201);
					if (objData != null) {
						if (objData.getStatus().equalsIgnoreCase("0")) {
							// Keeps the server's reply code. It ties the later photo uploads and
							// the check to this punch, and sendAttendPic refuses to upload while
							// it is empty.
							replyCode = objData.getReply_code();
						} else if (objData.getStatus().equalsIgnoreCase("-2")) {
							pendingStatus = NowAttendStatus.sendAttendData;
							reLoginBack(attend_add.this, dataHandler);
							return;
						} else {
							strErrCode = strErrCode + "2";
							strMsg = (objData.getMsg().equalsIgnoreCase("")) ? getResources().getString(R.string.err_SendAttendData_default) : objData.getMsg();
						}
					} else {
						strErrCode = strErrCode + "0";
						strMsg = getResources().getString(R.string.err_SendAttendData_default);
					}
				} else {
					strErrCode = strErrCode + "0";
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_SendAttendData_default);
					}
				}
				if (pendingStatus == NowAttendStatus.none) {
					if (isEmptyString(strMsg) == false) {
						clearAllLoading();
						String strErrText = getResources().getString(R.string.err_SendAttendErr, strErrCode);
						showRetryDialog(
								getResources().getString(R.string.dlg_ErrorTitle),
								strErrText + "\n" + strMsg, "", NowAttendStatus.sendAttendData);
						return;
					} else {
						// The send succeeded with no message, so checkAttend either uploads photo
						// sendIndex (0 after sendAttendData) or, when there are no photos, runs
						// the check.
						checkAttend(false);
					}
				}
				break;

			case 11202: // MSG_SET_SendAttendPicData_BACK
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendAttendPicData_BACK");
				AppApiUtility.AppAsyncTaskCode emTaskResponse = AppApiUtility.AppAsyncTaskCode.tc_SendAttendData;
				isSuccess = b.getBoolean("AsyncStatus");
				isNoNetwork = b.getBoolean("AsyncNoNetwork");
				strMsg = b.getString("AsyncErrMsg");
				strData = b.getString("AsyncData");
				pendingStatus = NowAttendStatus.none;
				// Step digit 2 is a single photo upload. Its default error text comes from the
				// tc_SendAttendData task code.
				strErrCode = "2";
				if (isNoNetwork) {
					strErrCode = strErrCode + "1";
				}
				if (isSuccess) {
					objData = InfoAttendData.convStringToItem(strData, 11202);
					if (objData != null) {
						if (objData.getStatus().equalsIgnoreCase("0")) {
							// Moves to the next photo. checkAttend below then uploads it, or runs
							// the final check once sendIndex reaches attList.size().
							sendIndex++;
						} else if (objData.getStatus().equalsIgnoreCase("-2")) {
							pendingStatus = NowAttendStatus.sendAttendPicData;
							reLoginBack(attend_add.this, dataHandler);
							return;
						} else {
							strErrCode = strErrCode + "2";
							strMsg = (objData.getMsg().equalsIgnoreCase("")) ? getResources().getString(emTaskResponse.getErrMsg()) : objData.getMsg();
						}
					} else {
						strErrCode = strErrCode + "0";
						strMsg = getResources().getString(emTaskResponse.getErrMsg());
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strMsg);
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(emTaskResponse.getErrMsg());
					}
				}
				if (pendingStatus == NowAttendStatus.none) {
					if (isEmptyString(strMsg) == false) {
						clearAllLoading();
						String strErrText = getResources().getString(R.string.err_SendAttendErr, strErrCode);
						showRetryDialog(
								getResources().getString(R.string.dlg_ErrorTitle),
								strErrText + "\n" + strMsg, "", NowAttendStatus.sendAttendPicData);
						return;
					} else {
						checkAttend(false);
					}
				}
				break;

			// Re-login reply. On success the pending step is rerun; on failure startLogin takes
			// over with the message and whether the account is signed in elsewhere.
			case 10002: // MSG_SET_Login_BACK
				isSuccess = b.getBoolean("AsyncStatus");
				strMsg = b.getString("AsyncErrMsg");
				strData = b.getString("AsyncData");
				if (isSuccess) {
					objApp = InfoLoginApp.convStringToItem(strData);
					if (objApp != null) {
						if (objApp.getStatus().equalsIgnoreCase("0")) {
							setLogin_SuccParam(objApp);
							setCanAttachFileFlag(objApp.getCan_attach_file());
							setIsLoginSucc(true);
						} else if (objApp.getStatus().equalsIgnoreCase("-2")) {
							isOtherLogin = true;
							strMsg = isEmptyString(objApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : objApp.getMsg();
						} else {
							strMsg = isEmptyString(objApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : objApp.getMsg();
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + isOtherLogin);
					if (isEmptyString(strMsg) == false)
						startLogin(attend_add.this, strMsg, isOtherLogin, strData);
					else {
						setIsRunReLogin(false);
						// Resumes the step that hit the -2 status. The data send reserialises
						// attendAdd, so it includes any changes made before the re-login.
						switch (pendingStatus) {
						case sendAttendData:
							String strData_Application = ItemAttendAdd
									.convItemToString(attendAdd);
							sendAttendData(strData_Application);
							break;
						case sendAttendPicData:
							sendAttendPic(sendIndex);
							break;
						case checkAttendData:
							checkAttend(false);
							break;
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * goRefresh returns result code 301 to the caller and closes this activity after the toast is
	 * queued.
	 */
	private void finishAttend() {
		showToast(getResources().getString(R.string.attend_add_finish), Gravity.BOTTOM);
		goRefresh();
	}

	/**
	 * The listener is cleared before finishing so that later dialogs from the same shared
	 * alertHelper do not also close the screen.
	 */
	private void showAlertThenFinish(String pMsg) {
		alertHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
			@Override
			public void DialogConfrom() {
				// Not used here.
			}

			@Override
			public void DialogClose(boolean isCancel) {
				alertHelper.setDialogListener(null);
				finishAttend();
			}
		});
		alertHelper.showMessageDialog(
				getResources().getString(R.string.dlg_WarnTitle),
				pMsg,
				true,
				AlertDialogHelper.MessageType.info);
	}

	/**
	 * Builds a calendar for pDate whose fields read in a zone with the given hour offset. For
	 * example, 8 gives a raw offset of 28,800,000 ms and 5.5 gives 19,800,000. The instant itself
	 * does not change; only the field view does, so adding minutes later moves the instant by
	 * exactly that much.
	 */
	public static Calendar getZonedCalendar(Date pDate, float fTimezone) {
		TimeZone changeTimeZone = TimeZone.getDefault();
        changeTimeZone.setRawOffset((int) (fTimezone * 3600000f));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - changeTimeZone.timeZone.getRawOffset: " + changeTimeZone.getRawOffset());
        Calendar rtnCalendar = Calendar.getInstance(changeTimeZone, Locale.ENGLISH);
		rtnCalendar.setTime(pDate);
        // The return value is discarded; the call only makes the calendar compute its fields from
        // the new time.
        rtnCalendar.getTime();
		return rtnCalendar;
	}

	/**
	 * Decides whether at least one photo is required. Flag "3" always requires one. Flag "2"
	 * requires one only when the first abnormal-situation entry has a non-null value. Every other
	 * flag, including "0" and "1", never requires one.
	 */
	private boolean isPhotoRequirementMet() {
		boolean rtnResult = true;
		switch (photoFlag) {
			case "0":
			case "1":
			default:
				break;

			case "2":
				if (attendAdd.getAbnormal_situation() != null && attendAdd.getAbnormal_situation().size() != 0) {
					if (attendAdd.getAbnormal_situation().get(0).getValue() != null) {
						rtnResult = attList != null && attList.size() != 0;
					}
				}
				break;

			case "3":
				rtnResult = attList != null && attList.size() != 0;
				break;
		}

		return rtnResult;
	}

	/**
	 * Despite its name, hasLateAbnormal is true for every live punch (status 1) and, for status 2,
	 * only when an L1, L2 or L3 code is present. A block therefore also needs the matching in or
	 * out permission. onCreate calls this last, after the views are filled.
	 */
	private boolean checkLocationBlock(String attendType) {
		boolean rtnIsBlock = false;

		if ("in".equals(attendType) && hasLateAbnormal()) {
			if (isUserPermissionEnable(ItemPermission.PermissionKey.attendance_loc_fail_cannot_checkin)) {
				String blockMessage;
				if (!isEmptyString(bssid)) {
					blockMessage = context.getResources().getString(R.string.attend_add_loc_fail_cannot_checkin) + "(" + bssid + " " + ssid + ")";
				} else {
					blockMessage = context.getResources().getString(R.string.attend_add_loc_fail_cannot_checkin) + "(null)";
				}
				alertHelper.showMessageDialog(context.getResources().getString(R.string.dlg_ErrorTitle), blockMessage, true, AlertDialogHelper.MessageType.alert);
				rtnIsBlock = true;
			}
		} else if ("off".equals(attendType) && hasLateAbnormal()) {
			if (isUserPermissionEnable(ItemPermission.PermissionKey.attendance_loc_fail_cannot_checkout)) {
				String blockMessage;
				if (!isEmptyString(bssid)) {
					blockMessage = context.getResources().getString(R.string.attend_add_loc_fail_cannot_checkout) + "(" + bssid + " " + ssid + ")";
				} else {
					blockMessage = context.getResources().getString(R.string.attend_add_loc_fail_cannot_checkout) + "(null)";
				}
				alertHelper.showMessageDialog(context.getResources().getString(R.string.dlg_ErrorTitle), blockMessage, true, AlertDialogHelper.MessageType.alert);
				rtnIsBlock = true;
			}
		}

		return rtnIsBlock;
	}

	/**
	 * Compares a punch time with the schedule windows of the given direction and returns a new
	 * abnormal item, or null when the punch is inside the windows or any text fails to parse. All
	 * times are built from the schedule's punch date plus "HH:mm" strings and the group timezone
	 * suffix.
	 */
	private ItemAttendAbnormal computeAbnormal(
			String pWorkTime,
			ItemAttendanceGroupClass pAttendanceGroupClass,
			ItemAttendanceGroupCurrentSchedule pAttendanceSchedule,
			String pAttendType
	) {
		ItemAttendAbnormal rtnAbnormalItem = null;
		String tempPunchTime;
		long tempCurrentLong, tempBeforeLong, tempHour, tempOverMinute;
		float tempAttTimezone = this.timezoneOffset;
		// The suffix must match the "Z" pattern of the parser below; otherwise parsing fails and
		// the method returns null, which callers treat as no abnormality.
		String zoneString = getZoneOffsetString(tempAttTimezone);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - comperTime.timeZone: " + tempAttTimezone);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - comperTime.zone: " + zoneString);

		try {
			SimpleDateFormat tempZoneParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");

			// Schedule start instant: punch date, working_time with ":00" seconds appended, and
			// the zone suffix, parsed as one string.
			Date workingDate = tempZoneParser.parse(pAttendanceSchedule.getApp_punch_date() + " " + pAttendanceSchedule.getWorking_time() + ":00" + zoneString);
			// 取得WorkingTime with 指定時區
			Calendar calendarWorkingTime = getCalendar(workingDate, TimeZone.getDefault());

			// Replaces the last two characters (the seconds) with "00", so comparisons are made at
			// minute precision. For example, "…08:10:37" becomes "…08:10:00" before the zone is
			// added.
			pWorkTime = pWorkTime.substring(0, pWorkTime.length() - 2) + "00";
			tempPunchTime = pWorkTime + zoneString;
			// From here on calendarWorkingTime holds the punch instant, not the schedule start;
			// the start survives only in workingDate.
			calendarWorkingTime.setTime(tempZoneParser.parse(tempPunchTime));

			int tempCheckEarlyMinute = 0;
			int tempCheckLateMinute = 0;
			Calendar calendarCheckEarly;
			Calendar calendarCheckLate;

			if (isStringEqualsIgnoreCase(pAttendType, "in")) {
				tempCheckEarlyMinute = pAttendanceGroupClass.getCheckin_early_min();
				tempCheckLateMinute = pAttendanceGroupClass.getCheckin_late_min();

				calendarCheckEarly = getZonedCalendar(workingDate, tempAttTimezone);
				calendarCheckEarly.add(Calendar.MINUTE, -tempCheckEarlyMinute);
				calendarCheckLate = getZonedCalendar(workingDate, tempAttTimezone);
				calendarCheckLate.add(Calendar.MINUTE, tempCheckLateMinute);

				// Early check-in: with a 09:00 start and 30 early minutes, a punch before 08:30
				// gives T3 with an empty value. A negative minute setting turns this check off.
				if (tempCheckEarlyMinute >= 0 && calendarWorkingTime.getTimeInMillis() < calendarCheckEarly.getTimeInMillis()) {
					rtnAbnormalItem = new ItemAttendAbnormal();
					rtnAbnormalItem.setCode("T3");
					rtnAbnormalItem.setValue("");
				}

				// Late check-in: with a 09:00 start and 5 late minutes the threshold is 09:05, so
				// a punch at 09:20 gives T1 with the value "15" (minutes past the threshold, not
				// past the start).
				if (tempCheckLateMinute >= 0 && calendarWorkingTime.getTimeInMillis() > calendarCheckLate.getTimeInMillis()) {
					rtnAbnormalItem = new ItemAttendAbnormal();
					rtnAbnormalItem.setCode("T1");
					tempCurrentLong = calendarWorkingTime.getTimeInMillis() - calendarCheckLate.getTimeInMillis();
					// Minutes are rebuilt from the hour part and the leftover minutes. Whole days
					// are dropped by the modulo, so a 25-hour gap yields 60, while 4,500,000 ms
					// yields 1 h and 15 min, i.e. 75.
					tempHour = tempCurrentLong % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
					tempOverMinute = tempHour * 60 + (tempCurrentLong % (60 * 60 * 1000) / (60 * 1000));
					rtnAbnormalItem.setValue(String.valueOf(tempOverMinute));
				}
			} else {
				// The clock-out branch measures against off_time on the same punch date, using the
				// clock-out early and late minutes.
				Date offDate = tempZoneParser.parse(pAttendanceSchedule.getApp_punch_date() + " " + pAttendanceSchedule.getOff_time() + ":00" + zoneString);

				tempCheckEarlyMinute = pAttendanceGroupClass.getCheckout_early_min();
				tempCheckLateMinute = pAttendanceGroupClass.getCheckout_late_min();

				calendarCheckEarly = getZonedCalendar(offDate, tempAttTimezone);
				calendarCheckEarly.add(Calendar.MINUTE, -tempCheckEarlyMinute);
				calendarCheckLate = getZonedCalendar(offDate, tempAttTimezone);
				calendarCheckLate.add(Calendar.MINUTE, tempCheckLateMinute);

				// 下班時間跨日時, 檢查時間往後一天
				Calendar comparisonStartTime = Calendar.getInstance(Locale.ENGLISH);
				comparisonStartTime.setTime(workingDate);
				Calendar comparisonEndTime = Calendar.getInstance(Locale.ENGLISH);
				comparisonEndTime.setTime(offDate);

				// An overnight shift, for example start 22:00 and off 06:00 on one punch date,
				// makes the start later than the off time. Both check windows then move one day
				// forward, so the threshold falls on the next morning.
				if (comparisonStartTime.after(comparisonEndTime)) {
					calendarCheckEarly.add(Calendar.DATE, 1);
					calendarCheckLate.add(Calendar.DATE, 1);
				}

				// Early clock-out: with off 18:00 and 10 early minutes the threshold is 17:50, so
				// a punch at 17:20 gives T2 with the value "30" (minutes before the threshold).
				if (tempCheckEarlyMinute >= 0 && calendarWorkingTime.before(calendarCheckEarly)) {
					rtnAbnormalItem = new ItemAttendAbnormal();
					rtnAbnormalItem.setCode("T2");
					tempBeforeLong = calendarCheckEarly.getTimeInMillis() - calendarWorkingTime.getTimeInMillis();
					tempHour = tempBeforeLong % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
					tempOverMinute = tempHour * 60 + (tempBeforeLong % (60 * 60 * 1000) / (60 * 1000));
					rtnAbnormalItem.setValue(String.valueOf(tempOverMinute));
				}

				// Late clock-out gives T4 with an empty value. It also stores the late threshold
				// as "HH:mm" in the device's default zone in the shared abnormalItem field, which
				// from then on blocks the OK button.
				if (tempCheckLateMinute >= 0 && calendarWorkingTime.after(calendarCheckLate)) {
					rtnAbnormalItem = new ItemAttendAbnormal();
					rtnAbnormalItem.setCode("T4");
					rtnAbnormalItem.setValue("");
					// 零界時間為T4才需要傳以下資料
					SimpleDateFormat tempZoneFormat = new SimpleDateFormat("HH:mm");
					setAbnormal(rtnAbnormalItem, tempZoneFormat.format(calendarCheckLate.getTime()));
				}
			}
		} catch (ParseException error) {
			return null;
		}

		return rtnAbnormalItem;
	}

	/**
	 * The returned text is appended directly to the date strings that computeAbnormal parses, so
	 * it must fit the "Z" pattern there.
	 */
	public static String getZoneOffsetString(float pTimezone) {
		return DateTimeUtility.formatTimezoneOffset(pTimezone);
	}

	/**
	 * A live punch (status 1) always counts. Status 2 counts only when the abnormal-situation list
	 * holds L1, L2 or L3. Every other status, and a null list, returns false.
	 */
	private boolean hasLateAbnormal() {
		switch (nowAttendStatus) {
			case 1:
				return true;
			case 2:
				if (attendAdd != null && attendAdd.getAbnormal_situation() != null) {
					for (ItemAttendAbnormal abnormalItem: attendAdd.getAbnormal_situation()) {
						if ("L1".equals(abnormalItem.getCode()) || "L2".equals(abnormalItem.getCode()) || "L3".equals(abnormalItem.getCode())) {
							return true;
						}
					}
				}
				return false;
			default:
				return false;
		}
	}

	/**
	 * Posts to the UI thread because it is also called from dataHandler, from onActivityResult and
	 * from dialog buttons. The reply arrives as message 11201.
	 */
	private void sendAttendData(String strData_Application) {
		runOnUiThread(new Runnable() {
			public void run() {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"DEBUG_TAG_UNIX_FLOAT_ZONE - B41_1.2送出打卡資料: attendData: " + strData_Application);
				showLoading(
						attend_add.this, LoadingMessage.msgUploadWaiting, false, null);
				String[] strSendArgs = new String[3];
				strSendArgs[0] = attendType;
				strSendArgs[1] = strData_Application;
				strSendArgs[2] = sendUuid;
				// Resets the photo cursor so that a fresh send uploads every attachment again,
				// starting from the first.
				sendIndex = 0;
				sendDataTask = asyncTask.createSendAttendDataTask(AppAsyncTask.emProcessDialogType.global);
				sendDataTask.execute(strSendArgs);
			}
		});
	}

	/**
	 * Runs only after a successful check. Records with an empty data id or "0" are skipped. For
	 * each stored reminder, the in or out alarm is marked Delete in the database and its scheduled
	 * notification is cancelled.
	 */
	private void cancelAlarms() {
		String data_ID = attendAdd.getData_id();
		if (!(isEmptyString(data_ID) || isStringEqualsIgnoreCase(data_ID.trim(), "0"))) {
			List attendClockRemindItems = AppUtility.baseDBHelper.listAttendClockReminds(attendAdd.getData_id());
			if (attendClockRemindItems != null && attendClockRemindItems.size() > 0) {
				for (int i = 0; i < attendClockRemindItems.size(); i++) {
					ItemAttendClockRemind itemAttendClockRemind = (ItemAttendClockRemind) attendClockRemindItems
							.get(i);

					// Reuses data_ID as the alarm id: "in_" or "off_" plus the UTC working time
					// with "T" replaced by a space and "Z" removed. Any attendType other than in
					// or off leaves it empty, so nothing is cancelled.
					data_ID = "";
					if ("in".equals(attendType)) {
						data_ID = "in_" + itemAttendClockRemind.getWorking_time_utc().replace("T", " ").replace("Z", "");
						AppUtility.baseDBHelper.updateAttendInAlarmStatus(itemAttendClockRemind.getAttendID(), ItemAlarm.AlarmStatus.Delete.name());
					} else if ("off".equals(attendType)) {
						data_ID = "off_" + itemAttendClockRemind.getWorking_time_utc().replace("T", " ").replace("Z", "");
						AppUtility.baseDBHelper.updateAttendOffAlarmStatus(itemAttendClockRemind.getAttendID(), ItemAlarm.AlarmStatus.Delete.name());
					}

					if (!isEmptyString(data_ID)) {
						AppUtility.alarmUtility.cancelPushDetails(alarmType, data_ID);
					}
				}
			}
		}
	}

	// sendPic one by one
	private void sendAttendPic(final int index) {
		runOnUiThread(new Runnable() {
			public void run() {
				String strFilePath;

				// Only items still marked "N" are uploaded. The file path is rebuilt from this
				// record's big-photo folder and the stored file name.
				if (attList.get(index).getApp_is_upload().equalsIgnoreCase("N")) {
					AppUtility.setItemAppLog("附圖發送: " + attendAdd.getData_id() + " | "
							+ attList.get(index).getFile_id() + " | "
							+ attList.get(index).getApp_imagesize(), "");

					ImageFileUtility image = new ImageFileUtility(
							attend_add.this,
							AppConfig.ImgActionType.img_Attend.name(), attendAdd.getData_id());
					strFilePath = image.getBigPhotoPath() + "/"
							+ attList.get(index).getAtt_path();
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"strFilePath = " + strFilePath);
					// Stops with an error dialog when the compressed file is gone or replyCode is
					// still empty, because the upload needs both.
					if (ImageFileUtility.fileExists(strFilePath) == false
							|| !isEmptyString(replyCode) == false) {
						closeLoading();
						String msgErrorTitle = getResources().getString(R.string.dlg_ErrorTitle);
						String strAGMsg = getResources().getString(R.string.schedule_note_msg_save_att_err);
						alertHelper.showMessageDialog(msgErrorTitle, strAGMsg, false, AlertDialogHelper.MessageType.alert);
						return;
					}
					// The task reply arrives as 11202, which advances sendIndex and calls
					// checkAttend for the next photo.
					sendPicTask = asyncTask.createSendAttendPicDataTask(false);
					sendPicTask.execute(new String[] { strFilePath, replyCode,
							attList.get(index).getFile_id(), attendType });
				}
			}
		});
	}

	// add image from camera or photo album
	private String addImage(String strImagePath) {
		// Validates one image path or content URI, compresses it into big and small copies under a
		// new UUID name, appends it to attList and adds its thumbnail. It returns "" on success or
		// a user message on failure. It runs on the photo worker thread, so any view work goes
		// through runOnUiThread.
		if (imageStore == null) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
			String strErr;
			strErr = context.getResources().getString(R.string.err_System_default) + "(im)";
			return strErr;
		}

		if (isEmptyString(strImagePath)) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
			String strErr;
			strErr = context.getResources().getString(R.string.err_System_default) + "(path)";
			return strErr;
		}

		String strErrMsg = "";
		String strFileExt = "";
		// Content URIs are validated by MIME type and plain paths by extension; the same Uri is
		// also handed to the media-scanner broadcast below.
		boolean isContentUri = MediaUtilsDependence.isNonNullContentUri(strImagePath);
		Uri objLocalUri = isContentUri
				? Uri.parse(strImagePath)
				: Uri.fromFile(new File(strImagePath));

		// 通知媒體掃描此檔案
		sendBroadcast(
				new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						objLocalUri
				)
		);

		if (isEmptyString(strErrMsg)) {
			if (isContentUri) {
				// The MIME type is read only on Android Q and later; on older versions the empty
				// string is passed to the whitelist check.
				String strMimeType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
						? new ScopedMediaProvider(this).getMimeType(objLocalUri)
						: "";
				if (MediaUtilsDependence.isMimeTypeInWhiteList(strMimeType)) {
					strErrMsg = "";
				} else {
					strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
							MediaUtilsDependence.getWhiteListForExtString());
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType",
						strMimeType);
			} else {
				// For example, "/sdcard/Pictures/a.jpg" is upper-cased, the last dot is found, the
				// whole path is checked against the whitelist, and the extension becomes "JPG". A
				// path with no dot, or with the dot at index 0, is rejected.
				strFileExt = strImagePath.toUpperCase();
				int dotIndex = strFileExt.lastIndexOf(".");
				if (dotIndex > 0) {
					if (MediaUtilsDependence.isWhiteListedExtension(strFileExt)) {
						strFileExt = strFileExt.substring(dotIndex + 1);
					} else {
						strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
								MediaUtilsDependence.getWhiteListForExtString());
					}
				} else {
					strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
							MediaUtilsDependence.getWhiteListForExtString());
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileExt",
						strFileExt);
			}
		}

//檢查檔案是否重複
		if (isEmptyString(strErrMsg)) {
			// Rejects an image whose source path or URI matches an existing attachment, ignoring
			// case.
			if (attList != null) {
				for (int i = 0; i < attList.size(); i++) {
					if ((attList.get(i).getApp_sourcepath() == null
							? "" :
							attList.get(i).getApp_sourcepath())
							.equalsIgnoreCase(strImagePath)) {
						strErrMsg = getResources().getString(R.string.schedule_note_photo_err_file_repeat);
						break;
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileSize",
							String.valueOf(attList.get(i).getApp_imagesize()));
				}
			} else {
				attList = new ArrayList();
			}
		}

		// A random UUID name keeps the big and small copies paired under the same file name and
		// apart from every other attachment.
		String strOFileId = UUID.randomUUID().toString();
		String strAttFileName = strOFileId + "." + strFileExt;
		final String strDestinationBIGPath = imageStore.getBigPhotoPath() + "/" + strAttFileName;
		final String strDestinationSMLPath = imageStore.getSmallPhotoPath() + "/" + strAttFileName;
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strAttFileName",
				strAttFileName);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strDestinationBIGPath",
				strDestinationBIGPath);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strDestinationSMLPath",
				strDestinationSMLPath);

		float intNewFileSize = 0;

		if (isEmptyString(strErrMsg)) {
			try {
				// The big copy is limited to 1080 by 1080 at quality 70 and keeps the original
				// when isOriginalPhoto is set. The 180 by 320 thumbnail is made from the big copy,
				// not from the source.
				AppUtility.dataprocess.compressImage(context, strImagePath, strDestinationBIGPath, 1080, 1080, 70, isOriginalPhoto);
				File objLocalFile = new File(strDestinationBIGPath);
				intNewFileSize = objLocalFile.length();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.縮檔處理",
						String.valueOf(objLocalFile.length()));
				AppUtility.dataprocess.compressImage(context, objLocalFile.getAbsolutePath(), strDestinationSMLPath, 180, 320, 70, false);
			} catch (OutOfMemoryError e) {
				strErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
			}
		}

		if (isEmptyString(strErrMsg)) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"onActivityResult.lstAttInfo1.size() = " + attList.size());
			// The limit is checked after compression, so both new files are deleted again. With 50
			// attachments already listed, the next one is rejected.
			if (attList.size() >= 50) {
				strErrMsg = getResources().getString(R.string.schedule_note_photo_err_file_count_outlimit,
						String.valueOf(50));
				ImageFileUtility.deleteFile(strDestinationBIGPath);
				ImageFileUtility.deleteFile(strDestinationSMLPath);
			}
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"onActivityResult.lstAttInfo2.size() = " + attList.size());
		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
				"onActivityResult.MaxAllImageCount = 50");
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strAttFileName",
				strAttFileName);

		if (isEmptyString(strErrMsg)) {
			currentAtt = null;
			currentAtt = new ItemTraceNoteAtt();
			currentAtt.setFile_id(strOFileId);
			currentAtt.setAtt_path(strAttFileName);
			currentAtt.setApp_imagesize(intNewFileSize);
			currentAtt.setAtt_desc("");
			currentAtt.setAtt_url("");
			currentAtt.setApp_sourcepath(strImagePath);
			currentAtt.setApp_is_download("Y");
			currentAtt.setApp_is_upload("N");

			// The new order is the last item's order plus one (0 for the first item), so it
			// follows list position even after deletions.
			int iOrderby = 0;
			if (attList.size() > 0) {
				iOrderby = attList.get(attList.size() - 1).getApp_orderby() + 1;
			}
			currentAtt.setApp_orderby(iOrderby);

			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.iOrderby = " + iOrderby);

			attList.add(currentAtt);

			// Passes the new 1-based count, which decides whether a new grid row is needed.
			addShowAttList(currentAtt, attList.size());
		}

		return strErrMsg;
	}

	// add one thumbnail to the attachment grid
	private void addShowAttList(final ItemTraceNoteAtt att, final int intAllAttCount) {
		// Places one thumbnail into the three-per-row grid, using the 1-based count as its
		// position. Views may only be changed on the UI thread, and callers include the worker
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				TraceUtility
						.traceData(TraceUtility.TraceType.verbose, TAG, "addShowAttList");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"intAllAttCount = " + intAllAttCount);

				LinearLayout.LayoutParams FillParentParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				FillParentParams.setMargins(getLength(2), getLength(1), getLength(2), getLength(1));

				LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, attListHeight, 1);
				childParams.setMargins(getLength(1), getLength(1), getLength(1), getLength(1));

				View view;
				// Counts 1, 4, 7 and so on start a new row. For example, count 4 gives (4-1)%3 ==
				// 0, so a new row is added with the image in slot 0.
				if (((intAllAttCount - 1) % 3) == 0) {
					// 添加一個LinearLayout,用來放圖片. 每行三個圖檔
					LinearLayout llHorizontal = new LinearLayout(attend_add.this);
					llHorizontal.setGravity(Gravity.CENTER);
					llHorizontal.setLayoutParams(FillParentParams);
					llHorizontal.setPadding(getLength(2), getLength(0), getLength(2), getLength(0));
					llAttList.addView(llHorizontal);

					view = LayoutInflater.from(attend_add.this)
							.inflate(R.layout.schedule_note_img_item, null, false);
					view.setLayoutParams(childParams);
					llHorizontal.addView(view);
					ImageView image_queue = (ImageView) view
							.findViewById(R.id.schedule_note_img_item_imgQueue);
					TextView tvOriginal = (TextView)view
							.findViewById(R.id.schedule_note_img_item_tvOriginal);
					image_queue.setScaleType(ImageView.ScaleType.FIT_CENTER);
					if (att.getAtt_path().equalsIgnoreCase("")) {
						image_queue.setImageDrawable(getResources().getDrawable(R.drawable.loadingimg));
					} else {
						image_queue.setImageDrawable(imageStore
								.getSmallDrawable(att.getAtt_path()));
						if (imageStore.isOriginalBigPhoto(att.getAtt_path())) {
							tvOriginal.setVisibility(View.VISIBLE);
						}
						else {
							tvOriginal.setVisibility(View.GONE);
						}
					}

					// The tag is the list index, which ImageViewListener uses to open the matching
					// attachment.
					image_queue.setTag((intAllAttCount - 1));
					image_queue.setOnClickListener(new ImageViewListener());
					ImageView imgMessage = (ImageView) view
							.findViewById(R.id.schedule_note_img_item_imgMessage);
					if (!att.getAtt_desc().equalsIgnoreCase("")) {
						imgMessage.setVisibility(View.VISIBLE);
					} else {
						imgMessage.setVisibility(View.INVISIBLE);
					}

					// Fills the rest of the new row with invisible placeholders tagged -1. Since
					// count%3 is 1 here, exactly two are added, keeping every cell the same width.
					for (int i = (intAllAttCount % 3); i < 3; i++) {
						view = LayoutInflater.from(attend_add.this)
								.inflate(R.layout.schedule_note_img_item, null, false);
						view.setLayoutParams(childParams);
						ImageView image_queue2 = (ImageView) view
								.findViewById(R.id.schedule_note_img_item_imgQueue);
						llHorizontal.addView(view);
						image_queue2.setScaleType(ImageView.ScaleType.FIT_CENTER);
						view.setVisibility(View.INVISIBLE);
						image_queue2.setOnClickListener(new ImageViewListener());
						image_queue2.setTag(-1);
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"llAttList.getChildCount() = " + llAttList.getChildCount());
					// Count 2 or 3 (or 5, 6 and so on) reuses the last row and shows the
					// placeholder at slot (count-1)%3, for example slot 1 for count 5.
					LinearLayout llHorizontal = (LinearLayout) llAttList
							.getChildAt(llAttList.getChildCount() - 1);
					view = llHorizontal.getChildAt((intAllAttCount - 1) % 3);
					view.setVisibility(View.VISIBLE);
					ImageView image_queue = (ImageView) view
							.findViewById(R.id.schedule_note_img_item_imgQueue);
					ImageView imgMessage = (ImageView) view
							.findViewById(R.id.schedule_note_img_item_imgMessage);
					image_queue.setScaleType(ImageView.ScaleType.FIT_CENTER);
					image_queue.setImageDrawable(imageStore.getSmallDrawable(att.getAtt_path()));
					TextView tvOriginal = (TextView)view
							.findViewById(R.id.schedule_note_img_item_tvOriginal);
					if (att.getAtt_path().equalsIgnoreCase("")) {
						image_queue.setImageDrawable(getResources().getDrawable(R.drawable.loadingimg));
					} else {
						image_queue.setImageDrawable(imageStore.getSmallDrawable(att.getAtt_path()));
						if (imageStore.isOriginalBigPhoto(att.getAtt_path())) {
							tvOriginal.setVisibility(View.VISIBLE);
						}
						else {
							tvOriginal.setVisibility(View.GONE);
						}
					}
					image_queue.setTag((intAllAttCount - 1));
					if (!att.getAtt_desc().equalsIgnoreCase("")) {
						imgMessage.setVisibility(View.VISIBLE);
					} else {
						imgMessage.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Stores the item's code with the given value in the shared abnormalItem field, creating it on
	 * first use; the OK button checks this field.
	 */
	private void setAbnormal(ItemAttendAbnormal pItem, String pValue) {
		if (abnormalItem == null) {
			abnormalItem = new ItemAttendAbnormal();
		}
		abnormalItem.setCode(pItem.getCode());
		abnormalItem.setValue(pValue);
	}

	/**
	 * Clearing isSysRecovery makes later photo loads reset the pending camera state, and the saved
	 * cache for this screen level is removed.
	 */
	private void clearSystemReleaseCache() {
		isSysRecovery = false;
		appMain.removeCacheDataByType(attend_add.TAG, true, iActivityLevel);
	}

	/**
	 * Opens a full-screen viewer for the tapped attachment with previous, next, delete, download
	 * and exit. The WebView's tag always holds the index currently shown, and every button reads
	 * it from there.
	 */
	public class ImageViewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ImageViewListener.onClick");

			if (!isClickOverCheckTime(new Date().getTime(), v.getId())){
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ImageViewListener.onClick.doubleClick");
				return;
			}
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ImageViewListener.onClick.show");
			if (!isExistWebViewCore()) {
				alertHelper.showMessageDialog(
						getResources().getString(R.string.dlg_ErrorTitle),
						getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
						false,
						AlertDialogHelper.MessageType.alert);
				return;
			}
			final Context activityContext = attend_add.this;
			LayoutInflater inflater = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View imageEntryView = inflater.inflate(
					R.layout.schedule_note_imageview,
					(ViewGroup)findViewById(R.id.schedule_note_imageview_llImageViewAll));
			imageEntryView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The tag set in addShowAttList is the list index; placeholders carry -1 but stay
			// invisible.
			currentAtt = attList.get(Integer.valueOf(v.getTag().toString()));
			final WebView wvImage = (WebView) imageEntryView
					.findViewById(R.id.schedule_note_imageview_wvImage);
			wvImage.clearCache(true);
			wvImage.getSettings().setSupportZoom(true);
			wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wvImage.getSettings().setJavaScriptEnabled(true);
			wvImage.getSettings().setUseWideViewPort(true);
			wvImage.getSettings().setBuiltInZoomControls(true);
			wvImage.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wvImage.getSettings().setLoadWithOverviewMode(true);
			wvImage.getSettings().setAllowFileAccess(true);
			bigPhotoPath = imageStore.getBigPhotoPath()
					+ "/" + currentAtt.getAtt_path();
			// The big photo is wrapped in HTML by AppUtility.getHtml and loaded with caching off,
			// so an image replaced under the same path is reloaded.
			wvImage.loadDataWithBaseURL("http://noneed.url",
					AppUtility.getHtml(bigPhotoPath), "text/html", "UTF-8", "about:blank");
			wvImage.setTag(v.getTag().toString());
			edtImageRemark = (EditText) imageEntryView
					.findViewById(R.id.schedule_note_imageview_edtRemark);
			edtImageRemark.setVisibility(View.GONE);
			boolean isOriginal = imageStore.isOriginalBigPhoto(currentAtt.getAtt_path());
			tvOriginal = (TextView) imageEntryView.findViewById(R.id.schedule_note_imageview_tvOriginal);
			if (isOriginal) {
				// 表示是原圖
				tvOriginal.setVisibility(View.VISIBLE);
			}
			else {
				tvOriginal.setVisibility(View.GONE);
			}
			final ImageView ivPre = (ImageView) imageEntryView
					.findViewById(R.id.schedule_note_imageview_ivPre);
			final ImageView ivNext = (ImageView) imageEntryView
					.findViewById(R.id.schedule_note_imageview_ivNext);

			ImageButton btnExit = (ImageButton) imageEntryView.findViewById(R.id.schedule_note_imageview_ibExit);
			btnExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftInputWindow(activityContext, v);
					// Saves the remark into the current item and rebuilds the grid, so deletions
					// made in the viewer appear only after exit.
					currentAtt.setAtt_desc(edtImageRemark.getText().toString());
					showAttList();
					imageDialog.dismiss();
				}
			});
			ImageButton btnDownLoad = (ImageButton) imageEntryView.findViewById(R.id.schedule_note_imageview_ibDownLoad);
			btnDownLoad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftInputWindow(activityContext, v);
					saveImageToSDCard(context, bigPhotoPath);
				}
			});

			// Hides the arrows at the ends, for example previous on index 0 and next on the last
			// index.
			int intPre = Integer.valueOf(wvImage.getTag().toString());
			if (intPre <= 0) {
				ivPre.setVisibility(View.INVISIBLE);
			}

			if (intPre >= (attList.size() - 1)) {
				ivNext.setVisibility(View.INVISIBLE);
			}

			ivPre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivNext.setVisibility(View.VISIBLE);
					currentAtt.setAtt_desc(edtImageRemark.getText().toString());
					TraceUtility.traceData(
							TraceUtility.TraceType.verbose,
							TAG + "wvImage.pre", wvImage.getTag().toString());
					// Steps back one index, loads that photo and updates the original-photo label;
					// at index 0 it does nothing.
					int intPre = Integer.valueOf(wvImage.getTag().toString());
					if (intPre > 0) {
						intPre--;
						if (intPre <= 0) {
							ivPre.setVisibility(View.GONE);
						}
						currentAtt = attList
								.get(intPre);
						TraceUtility.traceData(
								TraceUtility.TraceType.verbose,
								TAG + ".ImageViewListener.getBIGPHOTO_PathName",
								imageStore.getBigPhotoPath() + "/" + currentAtt.getAtt_path());
						bigPhotoPath = imageStore.getBigPhotoPath()
								+ "/" + currentAtt.getAtt_path();
						wvImage.loadDataWithBaseURL(
								"http://noneed.url",
								AppUtility.getHtml(bigPhotoPath),
								"text/html", "UTF-8", "about:blank");
						wvImage.setTag(intPre);
						/* check original photo */
						if (imageStore.isOriginalBigPhoto(currentAtt.getAtt_path())) {
							tvOriginal.setVisibility(View.VISIBLE);
						}
						else {
							tvOriginal.setVisibility(View.GONE);
						}
					}
				}
			});
			ivNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivPre.setVisibility(View.VISIBLE);
					currentAtt.setAtt_desc(edtImageRemark.getText().toString());
					// Steps forward one index and hides the next arrow on reaching the last item.
					int intPost = Integer.valueOf(wvImage.getTag().toString());
					TraceUtility.traceData(
							TraceUtility.TraceType.verbose,
							TAG + ".ivNext.intPost", wvImage.getTag().toString());
					if (intPost < attList.size() - 1) {
						intPost++;
						if (intPost >= attList.size() - 1) {
							ivNext.setVisibility(View.INVISIBLE);
						}
						currentAtt = attList
								.get(intPost);
						TraceUtility.traceData(
								TraceUtility.TraceType.verbose,
								TAG + ".ImageViewListener.getBIGPHOTO_PathName",
								imageStore.getBigPhotoPath() + "/" + currentAtt.getAtt_path());
						bigPhotoPath = imageStore.getBigPhotoPath()
								+ "/" + currentAtt.getAtt_path();
						wvImage.loadDataWithBaseURL(
								"http://noneed.url",
								AppUtility.getHtml(bigPhotoPath),
								"text/html", "UTF-8", "about:blank");
						wvImage.setTag(intPost);
						/* check original photo */
						if (imageStore.isOriginalBigPhoto(currentAtt.getAtt_path())) {
							tvOriginal.setVisibility(View.VISIBLE);
						}
						else {
							tvOriginal.setVisibility(View.GONE);
						}
					}
				}
			});
			ImageView imgbtnDelete = (ImageView) imageEntryView
					.findViewById(R.id.schedule_note_imageview_ivDelete);
			imgbtnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String strMsg = "";
					int intIdx = Integer.valueOf(wvImage.getTag().toString());
					// Removes the item shown at the tagged index. When the list becomes empty, the
					// grid is cleared and the viewer closes.
					boolean blnSuccess = attList.remove(attList.get(intIdx));
					if (blnSuccess) {
						TraceUtility.traceData(
								TraceUtility.TraceType.verbose,
								TAG + ".ImageViewListener.remove.blnSuccess", String.valueOf(blnSuccess));
						if (attList.size() == 0) {
							strMsg = activityContext.getResources().getString(
									R.string.schedule_note_imageview_msg_delimage_clear);

							//清空
							attList.clear();
							showAttList();

							imageDialog.dismiss();
						} else {
							strMsg = activityContext.getResources().getString(R.string.schedule_note_imageview_msg_delimage,
									String.valueOf(attList.size()));
							// Deleting the last item moves the view back one index, for example
							// from 4 to 3 when four items remain; otherwise the next item slides
							// into the same index.
							if (intIdx > attList.size() - 1) {
								intIdx--;
							}
							currentAtt = attList
									.get(intIdx);
							TraceUtility.traceData(
									TraceUtility.TraceType.verbose,
									TAG + ".ImageViewListener.getBIGPHOTO_PathName",
									imageStore.getBigPhotoPath() + "/" + currentAtt.getAtt_path());
							bigPhotoPath = imageStore.getBigPhotoPath()
									+ "/" + currentAtt.getAtt_path();
							wvImage.loadDataWithBaseURL(
									"http://noneed.url", AppUtility.getHtml(bigPhotoPath),
									"text/html", "UTF-8", "about:blank");
							wvImage.setTag(intIdx);
							/* check original photo */
							if (imageStore.isOriginalBigPhoto(currentAtt.getAtt_path())) {
								tvOriginal.setVisibility(View.VISIBLE);
							}
							else {
								tvOriginal.setVisibility(View.GONE);
							}
							if (attList.size() == 1) {
								ivPre.setVisibility(View.INVISIBLE);
								ivNext.setVisibility(View.INVISIBLE);
							} else if (intIdx == 0) {
								ivPre.setVisibility(View.INVISIBLE);
								ivNext.setVisibility(View.VISIBLE);
							} else if (intIdx == (attList.size() - 1)) {
								ivPre.setVisibility(View.VISIBLE);
								ivNext.setVisibility(View.INVISIBLE);
							}
						}
					} else {
						strMsg = activityContext.getResources().getString(
								R.string.schedule_note_imageview_msg_delimage_fail);
					}
					showToast(strMsg, Gravity.BOTTOM);
				}
			});
			// Uses the device default full-screen theme and cannot be cancelled by back or an
			// outside tap, so the exit button is the only way out.
			imageDialog = new AlertDialog.Builder(activityContext, android.R.style.Theme_DeviceDefault).create();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			getWindowManager().getDefaultDisplay();
			lp.copyFrom(imageDialog.getWindow().getAttributes());
			imageDialog.setCancelable(false);
			imageDialog.setCanceledOnTouchOutside(false);
			imageDialog.show();
			imageDialog.getWindow().setAttributes(lp);
			((AppBaseActivity) context).addDialogContentViewWithInsets(imageDialog, imageEntryView, lp);
		}
	}

	//取得這個日期換時區後的時間
	public Calendar getCalendar(Date fileDate, TimeZone changeTimeZone) {
		// Returns a calendar in changeTimeZone set to fileDate; the instant is unchanged and only
		// the field view moves. The result of getTime is discarded and only forces the fields to
		// be computed.
		Calendar calendar = Calendar.getInstance(changeTimeZone, Locale.ENGLISH);
		calendar.setTime(fileDate);
		calendar.getTime();
		return calendar;
	}

//  Timer Task Method For updating Task
	public void setTimerEnabled(boolean enabled) {
		// Removing any pending run first means repeated calls never start a second timer chain.
		timerHandler.removeCallbacks(timerTask);
		if (enabled) {
			timerHandler.postDelayed(timerTask, 500);
		}
	}

	private Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "updateTimer1");
			// Reposts itself before doing any work, so the clock keeps ticking every 500 ms even
			// if the body throws.
			timerHandler.postDelayed(this, 500);
			if (!timerBusy) {
				timerBusy = true;
				// The clock shows device-local time. computeAbnormal then attaches the group zone
				// suffix to this text, so the two zones must agree for the comparison to hold.
				Calendar c = Calendar.getInstance(Locale.ENGLISH);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String formattedDate = df.format(c.getTime());
				tvTime.setText(formattedDate);
				// Recomputes only until the first abnormality is found; after that abnormalCode
				// keeps the result and the time icon stays disabled.
				if (isEmptyString(abnormalCode)) {
					ItemAttendAbnormal abnormalItem = computeAbnormal(formattedDate, attendanceGroupClass, attendanceSchedule, attendType);
					if (abnormalItem != null) {
						abnormalCode = abnormalItem.getCode();
						ivTimeErr.setEnabled(false);
					} else {
						abnormalCode = "";
						// The retry dialog appears only when strMsg is non-empty. A not-Y reply
						// with no server message gets the default message, so the dialog is
						// still shown.
						ivTimeErr.setEnabled(true);
					}
				}
				timerBusy = false;
			}
		}
	};

	/**
	 * Handles the back arrow, the add-image icon and OK. The OK path checks, in order: the stored
	 * T4 abnormality, the photo rule, and mandatory remarks. It then fills attendAdd and starts or
	 * resumes the upload chain.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (!clickBusy) {
				 // Returns early when isClickOverCheckTime rejects the click for this view id.
				 if(!isClickOverCheckTime(new Date().getTime(), view.getId())){
					return;
				}

				int viewId = view.getId();
				if (viewId == R.id.include_head_bar_rlLeft) {
					goBack();
				} else if (viewId == R.id.attend_add_ivAddImg) {
					if (canAttachFile) {
						isOriginalPhoto = false;
						doPickPhotoAction();
					} else {
						showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
					}
				} else if (viewId == R.id.attend_add_btnOK) {
					/// 打卡異常時是否必填出缺勤註記
					boolean blnIsRequired = isUserPermissionEnable(ItemPermission.PermissionKey.attendance_desc_required_when_abnormal);

					// A late clock-out found by computeAbnormal blocks submission outright and
					// shows the threshold time in the error message.
					if (abnormalItem != null) {
						String strMsgerr = getResources().getString(R.string.err_AttendTimeLateErr, abnormalItem.getValue());
						alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsgerr, false, AlertDialogHelper.MessageType.alert);
						return;
					}

					String strContent = edtRemarks.getText().toString();
					// Keeps the first 16 characters of the shown time, i.e. "yyyy-MM-dd HH:mm"
					// without seconds, as the work time.
					String strUpdateTime = tvTime.getText().toString().substring(0, 16);
					if (!isPhotoRequirementMet()) {
						alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
								getResources().getString(R.string.attend_add_msg_photo), false,
								AlertDialogHelper.MessageType.alert);
						return;
					}

					// Remarks are required only for a nonzero status when the abnormal-remark
					// permission is enabled.
					if (nowAttendStatus != 0
							&& blnIsRequired
							&& (strContent == null || strContent.length() == 0)) {
						alertHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
								getResources().getString(R.string.schedule_note_msg_content_nodata), false,
								AlertDialogHelper.MessageType.alert);
						return;
					}

					// For live punches the abnormality is recomputed from the shown time at the
					// moment of pressing and appended to attendAdd's abnormal-situation list.
					if (nowAttendStatus == 1) {
						String workTime = tvTime.getText().toString();
						ItemAttendAbnormal abnormalItem = computeAbnormal(workTime, attendanceGroupClass, attendanceSchedule, attendType);
						if (abnormalItem != null) {
							attendAdd.getAbnormal_situation().add(abnormalItem);
						}
					}

					// Only file ids are sent with the punch; the image files follow later, one by
					// one, through sendAttendPic.
					List<ItemAttendAddPhoto> tempPhotos = new ArrayList<>();
					ItemAttendAddPhoto tempPhotoItem = null;
					if (attList != null) {
						for (ItemTraceNoteAtt attListItem: attList) {
							tempPhotoItem = new ItemAttendAddPhoto();
							tempPhotoItem.setFile_id(attListItem.getFile_id());
							tempPhotos.add(tempPhotoItem);
						}
					}
					attendAdd.setDesc(strContent);
					attendAdd.setWork_dttm(strUpdateTime);
					attendAdd.setPhotos(tempPhotos);
					String attendData = ItemAttendAdd.convItemToString(attendAdd);
					// If an earlier attempt stopped at the photo or check step, pressing OK
					// resumes there instead of sending the punch again.
					switch (pendingStatus) {
					case sendAttendPicData:
						sendAttendPic(sendIndex);
						break;
					case checkAttendData:
						checkAttend(false);
						break;
					case none:
					case sendAttendData:
					default:
						pendingStatus = NowAttendStatus.sendAttendData;
						sendAttendData(attendData);
					}

				}
			}

			clickBusy = false;
		}
	};

	/**
	 * Receives the choice from the photo-source list dialog. Keys 2 and 3 are the "original photo"
	 * options, which skip downscaling. Keys 0 and 2 open the camera, and 1 and 3 open the picker.
	 */
	private Handler pickHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
	         Bundle b = msg.getData();
	         switch(msg.what) {
		         case 2001: // MSG_SET_ITEM_CHECKED_BACK
		        	 if (dialog != null) {
		        		 dialog.dismiss();
					 }
		        	 ItemListData data = ItemListData.convStringToItem(b.getString("data"));
		        	 if (data.getKey().equalsIgnoreCase("2") || data.getKey().equalsIgnoreCase("3"))
		        	 {
		        		 isOriginalPhoto = true;
					 }
		        	 else {
		        		 isOriginalPhoto = false;
					 }
					 // The camera path needs mounted external storage; otherwise a message is
					 // shown and nothing is launched.
					 if (data.getKey().equalsIgnoreCase("0") || data.getKey().equalsIgnoreCase("2")) {
						 /// 判斷裝置是否有SD卡
						 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							 doTakePhoto();
						 }
						 else {
							 showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
									 getResources().getString(R.string.schedule_note_photo_err_without_sd));
						 }
					 } else if (data.getKey().equalsIgnoreCase("1") || data.getKey().equalsIgnoreCase("3")) {
						 doPickPhotoFromGallery();
					 }
					 break;
		         case 2004: // MSG_SET_ITEM_CANCEL_BACK
		             if (dialog != null) {
		                 dialog.dismiss();
		             }
	        	 break;
	         }
		}
	};

	/**
	 * Opens the picker in multiple mode with a limit of 50, and shows a toast explaining
	 * long-press multi-select. Results come back through onActivityResult with request code 3021.
	 */
	protected void doPickPhotoFromGallery() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doPickPhotoFromGallery.Start");
		try {
			PickMediaPickerCore picker = new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.MULTIPLE, 50);
			picker.launchPicker();
			showToast(context.getResources().getString(R.string.msg_long_press_to_multiselect), Gravity.BOTTOM);
		} catch (ActivityNotFoundException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doPickPhotoFromGallery.ActivityNotFoundException=" + e.toString());
			showToast(context.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
		}
	}

	/**
	 * With the album permission the user chooses between camera (key 0) and album (key 1); without
	 * it the camera opens directly.
	 */
	private void doPickPhotoAction() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoAction", "Start");
		if (isUserPermissionEnable(ItemPermission.PermissionKey.attendance_allow_from_album)) {
			String title = getResources().getString(R.string.image_new_Title);
			String strResponse = "[{'key':'0','subject':'"
					+ getResources().getString(R.string.schedule_note_photo_action_camera)
					+ "','is_select':false},{'key':'1','subject':'"
					+ getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}]";
			List l = ItemListData.convStringToList(strResponse);
			// Stops when the list dialog is already showing, so fast repeated taps do not stack
			// dialogs.
			if ((dialog != null) && (dialog.isShowing()))
				return;
			dialog = new DialogFactory().createListDialogGravity(this, title, l, pickHandler, false, true, Gravity.CENTER);
			dialog.show();
		} else {
			doTakePhoto();
		}
	}

	/**
	 * Long-press variant that adds the original-photo options (keys 2 and 3). Without the album
	 * permission only keys 0 and 2, both camera, are offered.
	 */
	private void doPickPhotoAction_Original() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoAction_Original", "Start");
		boolean blnAllowAlbum = isUserPermissionEnable(ItemPermission.PermissionKey.attendance_allow_from_album);
		String title = getResources().getString(R.string.image_new_Title);
		String strResponse;
		if (blnAllowAlbum) {
			strResponse = "[{'key':'0','subject':'"
					+ getResources().getString(R.string.schedule_note_photo_action_camera)
					+ "','is_select':false},{'key':'1','subject':'"
					+ getResources().getString(R.string.schedule_note_photo_action_photo)
					+ "','is_select':false},{'key':'2','subject':'"
					+ getResources().getString(R.string.schedule_note_photo_action_camera_original)
					+ "','is_select':false},{'key':'3','subject':'"
					+ getResources().getString(R.string.schedule_note_photo_action_photo_original)
					+ "','is_select':false}]";
		} else {
			strResponse = "[{'key':'0','subject':'"
					+ getResources().getString(R.string.schedule_note_photo_action_camera)
					+ "','is_select':false},{'key':'2','subject':'"
					+ getResources().getString(R.string.schedule_note_photo_action_camera_original)
					+ "','is_select':false}]";
		}
		List l = ItemListData.convStringToList(strResponse);
		if ((dialog != null) && (dialog.isShowing()))
			return;
		dialog = new DialogFactory().createListDialogGravity(this, title, l, pickHandler, false, true, Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Picks the next step of the upload chain. While sendIndex is below the attachment count it
	 * uploads that photo; otherwise, or with no attachments, it starts the final check with
	 * attendType and replyCode. blnIsRun only adds a loading view.
	 */
	private void checkAttend(boolean blnIsRun) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (blnIsRun) {
					showLoading(
							attend_add.this,
							LoadingMessage.msgProcessWaiting, false, null);
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"intSendAttIndex = " + sendIndex);
				if (attList != null) {
					if (sendIndex >= attList.size()) {
						pendingStatus = NowAttendStatus.checkAttendData;
						checkTask = asyncTask.createCheckAttendDataTask(false);
						checkTask.execute(new String[] { attendType, replyCode });
					} else {
						pendingStatus = NowAttendStatus.sendAttendPicData;
						sendAttendPic(sendIndex);
					}
				} else {
					pendingStatus = NowAttendStatus.checkAttendData;
					checkTask = asyncTask.createCheckAttendDataTask(false);
					checkTask.execute(new String[] { attendType, replyCode });
				}
			}
		});
	}

	/**
	 * Shows a blocking error dialog and returns true only for "in" or "off" punches that carry a
	 * location abnormality, and only when the matching permission is enabled. The BSSID and SSID
	 * are appended so the user can see which Wi-Fi was detected, or "(null)" when none was.
	 */
	@Override
	protected boolean handleBackPressed() {
		// Returning true marks the back press as handled. goBack hides the keyboard and finishes
		// without setting a result, unlike goRefresh.
		goBack();
		return true;
	}

	public void goRefresh() {
		// Result 301 tells the caller that a punch was completed, so it can reload.
		setResult(301, intent);
		finish();
	}

	public void goBack() {
		hideSoftInputWindow();
		this.finish();
	}

	/**
	 * Handles the re-login result (996) and the camera (3023) and picker (3021) results. Camera
	 * and picker data are processed on a worker thread by runGetPhotoItem.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			// 996 is the re-login result. If the user changed, the flag is passed back up and this
			// screen closes; otherwise the pending upload step is rerun.
			if (resultCode == 996) {
				boolean blnIsUserChange = false;
				if ((data != null) && (data.hasExtra("BUNDLE_IS_USER_CHANGE"))) {
					blnIsUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
				}

				if (blnIsUserChange) {
					//是重新登入時, 使用者有改變
					Intent returnIntent = new Intent();
					Bundle returnData = new Bundle();
					returnData.putBoolean("BUNDLE_IS_USER_CHANGE", blnIsUserChange);

					returnIntent.putExtras(returnData);
					goBack(context, returnIntent, sNowNodeCode, 996);
				} else {
					//是重新登入時, 使用者沒改變
					switch (pendingStatus) {
						case sendAttendData:
							String strData_Application = ItemAttendAdd
									.convItemToString(attendAdd);
							sendAttendData(strData_Application);
							break;
						case sendAttendPicData:
							sendAttendPic(sendIndex);
							break;
						case checkAttendData:
							checkAttend(false);
							break;
					}
				}
			}
		} else {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"onActivityResult.requestCode=" + Integer.toString(requestCode));

			if (requestCode == 3023) {
				runGetPhotoItem(requestCode, data);
			} else if (requestCode == 3021) {
				runGetPhotoItem(requestCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ensures camera permission, plus storage write permission up to Android P, then creates the
	 * output target and launches the camera. A permission request reuses code 3023, and
	 * onRequestPermissionsResult calls this method again once everything is granted.
	 */
	protected void doTakePhoto() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
		try {
			List<String> permissions = new ArrayList<>();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);
			}
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
					ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if (!permissions.isEmpty()) {
				ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 3023);
			} else {
				// On Android Q and later the output is a MediaStore URI in the camera folder;
				// earlier versions write a plain file under cameraDir.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					Uri outPutUri = new ScopedMediaProvider(this).getOrCreateMediaUri(
							MediaUtilsProvider.CAMERA_DIR_PATH,
							getPhotoFileName(),
							true);
					cameraPath = outPutUri.toString();
				} else {
					File destPath = FileUtility.getAlbumDir(cameraDir);
					if (destPath == null) {
						throw new IOException(cameraDir + " Path fail!");
					}
					File outPutFile = new File(destPath, getPhotoFileName());
					cameraPath = outPutFile.getAbsolutePath();
				}

				// cameraPath is saved in instance state, so runGetPhotoItem can find the output
				// even after the activity is recreated.
				launchCamera(cameraPath);
			}
		} catch (ActivityNotFoundException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", e.toString());
			showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
		} catch (IOException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", e.toString());
			showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
		}
	}

	/**以目前時間產生照片檔名*/
	private String getPhotoFileName() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".getPhotoFileName", "Start");
		Date date = new Date(System.currentTimeMillis());
		// The name has one-second resolution, so two photos taken within the same second get the
		// same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Converts dp to pixels by multiplying by the display density and truncating. For example, 2
	 * dp at density 2.75 gives 5 px.
	 */
	private int getLength(int value) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) (value * metrics.density);
	}

	/**
	 * Order matters: saved state is read first, then the intent extras, then initItem, setView,
	 * setListener and initData, which need attendAdd, the views and the map choice in that order.
	 * checkLocationBlock runs last so that its dialog appears over the finished screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attend_add);
		context = this;
		appMain = (AppMain) getApplicationContext();
		alertHelper = new AlertDialogHelper(context);
		callback = new ProgressDialogHelper(this);
		asyncTask = new AppAsyncTask(this, dataHandler);
		mapHelper = new RegionBoundary(this);

		if (savedInstanceState != null) {
			// Restores the photo state and the isSysRecovery flag that initItem uses to replay an
			// interrupted photo load.
			getCacheData(savedInstanceState);
		}

		intent = getIntent();
		bundle = getIntent().getExtras();
		int title = bundle.getInt("title");
		initHeadBar(clickListener, title, true, false);
		LinearLayout llHeadBar = (LinearLayout) findViewById(R.id.bastogne_showmap_llHeadBar);
		llHeadBar.setVisibility(View.GONE);

		nowAttendStatus = this.bundle.getInt("nowAttendStatus");
		// The punch record from the extras is assigned here, after getCacheData has run.
		attendAdd = (ItemAttendAdd) this.bundle.getSerializable("BUNDLE_ItemAtendAdd");
		workCalendar = (Calendar) this.bundle.getSerializable("calendarWorkin");
		dateTime = this.bundle.getString("dateTime");
		attendType = this.bundle.getString("type");  // in:上班；off:下班
		photoFlag = this.bundle.getString("isPhoto");
		timezoneOffset = this.bundle.getFloat("BUNDLE_Group_timezone");
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEBUG_TAG_UNIX_FLOAT_ZONE - BUNDLE_Group_timezone.iGroup_timezone: " + timezoneOffset);
		attendanceGroupClass = (ItemAttendanceGroupClass) this.bundle.getSerializable("BUNDLE_AttendanceGroupClass");
		attendanceSchedule = (ItemAttendanceGroupCurrentSchedule) this.bundle.getSerializable("BUNDLE_AttendanceGroupCurrentSchedule");

		if (this.bundle.containsKey("BUNDLE_SSID")) {
			ssid = this.bundle.getString("BUNDLE_SSID");
		}
		if (this.bundle.containsKey("BUNDLE_BSSID")) {
			bssid = this.bundle.getString("BUNDLE_BSSID");
		}
		// A stored value of 1 for this setting switches the screen to the osmdroid map instead of
		// the Google map fragment.
		if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1) {
			useOsmMap = true;
		}

		initItem();
		setView();
		setListener();
		initData();
		checkLocationBlock(attendType);
	}

	/**將需要的暫存資料取出*/
	private void getCacheData(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
		// BUNDLE_IsSysDestroy is written as true only by onSaveInstanceState, so its presence
		// means the activity is being recreated.
		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_Original_g")) {
			isOriginalPhoto = savedInstanceState.getBoolean("BUNDLE_IS_Original_g");
		}
		if (savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
			imgRequestCode = savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
		}
		if (savedInstanceState.containsKey("BUNDLE_IMG_PATH")) {
			cameraPath = savedInstanceState.getString("BUNDLE_IMG_PATH");
		}
		if (savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
			pathArray = savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		}
		// The attachment list survives recreation as a serialised string and is rebuilt here.
		if (savedInstanceState.containsKey("BUNDLE_lstAttInfo")) {
			attList = ItemTraceNoteAtt.convStringToList(savedInstanceState
					.getString("BUNDLE_lstAttInfo"), "");
		}
		if (savedInstanceState.containsKey("BUNDLE_ItemAtendAdd")) {
			attendAdd = ItemAttendAdd.convStringToItem(savedInstanceState.getString("BUNDLE_ItemAtendAdd"));
		}
	}

	/**依需要將暫存資料放入Bundle內*/
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
		// Marks the next creation as a recovery, so initItem can redo a photo load that was
		// interrupted.
		savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);
		savedInstanceState.putBoolean("BUNDLE_IS_Original_g", isOriginalPhoto);
		savedInstanceState.putInt("BUNDLE_IMG_REQUEST_CODE", imgRequestCode);
		if (cameraPath != null) {
			savedInstanceState.putString("BUNDLE_IMG_PATH", cameraPath);
		}
		if (pathArray != null) {
			savedInstanceState.putStringArray("BUNDLE_IMG_PATH_ARRAY", pathArray);
		}
		if (attList != null) {
			savedInstanceState.putString("BUNDLE_lstAttInfo",
					ItemTraceNoteAtt.convListToString(attList));
		}
		savedInstanceState.putString("BUNDLE_ItemAtendAdd", ItemAttendAdd.convItemToString(attendAdd));
	}

	/**
	 * Shows a modal error dialog with Retry and Cancel. Retry reruns the data send for
	 * sendAttendData and otherwise calls checkAttend. Cancel drops the pending step, replyCode and
	 * the request uuid, so the next OK sends a fresh punch.
	 */
	public void showRetryDialog(String msgErrorTitle, String strErrMsg, String msgBtnRetry, NowAttendStatus nowAttendStatus) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setTitle(msgErrorTitle);
				builder.setMessage(strErrMsg);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				// An empty button text falls back to the default reply label.
				builder.setPositiveButton(msgBtnRetry
						.equalsIgnoreCase("") == true ? getResources()
						.getString(R.string.attend_schedule_detail_reply) : msgBtnRetry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						showLoading(attend_add.this, LoadingMessage.msgUploadWaiting, false, null);
						// retry run code....
						switch (nowAttendStatus) {
							case sendAttendData:
								String strData_Application = ItemAttendAdd
										.convItemToString(attendAdd);
								sendAttendData(strData_Application);
								break;
							case sendAttendPicData:
								checkAttend(false);
								break;
							default:
								checkAttend(false);
								break;
						}
					}
				});
				builder.setCancelable(false);
				builder.setNegativeButton(
						getResources().getString(R.string.btnCancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
								clearAllLoading();
								// A new uuid and an empty replyCode mean the next OK starts over
								// from the data send.
								sendUuid = UUID.randomUUID().toString();
								replyCode = "";
								pendingStatus = NowAttendStatus.none;
							}
						});
				builder.show();
			}
		});
	}

	/**
	 * Prepares non-view state. With the OSM map, myLatLng is set from the work coordinates; a new
	 * request uuid is made; the image store is bound to this record's data id; and after recovery
	 * an interrupted camera or picker result is processed again.
	 */
	private void initItem() {
		if (useOsmMap && !isEmptyString(attendAdd.getWork_addr_lat()) && !isEmptyString(attendAdd.getWork_addr_lng())) {
			myLatLng = new LatLng(
					Double.parseDouble(attendAdd.getWork_addr_lat()),
					Double.parseDouble(attendAdd.getWork_addr_lng())
			);
		}

		// Only warns when the region boundary data failed to load; the screen stays open.
		if (!mapHelper.loaded) {
			showMessage(
					getResources().getString(R.string.dlg_WarnTitle),
					getResources().getString(R.string.map_msg_err_load_kml_fail),
					false);
		}

		sendUuid = UUID.randomUUID().toString();
		replyCode = "";
		imageStore = new ImageFileUtility(this,
				AppConfig.ImgActionType.img_Attend.name(),
				attendAdd.getData_id());
		// 系統回收後, 還原拍照/選圖結果
		if (isSysRecovery) {
			// alreadyLaunchCamera comes from the base class. The restored camera path or picked
			// URIs are processed again with the saved request code.
			if (alreadyLaunchCamera) {
				if (!isEmptyString(cameraPath) || pathArray != null) {
					putPhotoItem(imgRequestCode, cameraPath, pathArray);
				}
			}
		}

	}

	/**
	 * Adds or updates a "current location" marker with the po4 icon and zooms to it; a null
	 * location leaves the map unchanged.
	 */
	private void postMyMarkInOSMMap(LatLng my_Location) {
		if (my_Location != null) {
			GeoPoint markerLocation =
					OSMMapController.latLngToGeoPoint(my_Location);

			String markerId = osmController.nextMarkerId();
			osmController.upsertMarker(
					markerLocation
					, getResources().getString(R.string.map_NowLocation_Name)
					, ""
					, R.drawable.po4
					, false
					, markerId);

			osmController.zoomToPoint(markerLocation);
		}
	}

	/**
	 * Background replay of a saved camera path or picked paths after recreation, using the same
	 * addImage flow as a fresh result. Loading views and messages are posted back to the UI
	 * thread.
	 */
	private void putPhotoItem(
			final int requestCode,
			final String strCameraPath,
			final String[] strPathArray
	) {
		photoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				imgRequestCode = requestCode;

				runOnUiThread(new Runnable() {
					public void run() {
						showLoading(
								attend_add.this,
								LoadingMessage.msgLoadWaiting, false,
								null);
					}
				});

				loadMessage = "";

				// Without an image store nothing can be stored, so the error matches the source
				// type of the request.
				if (imageStore == null) {
					if (requestCode == 3023) {
						loadMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
					} else {
						loadMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
					}
				} else {
					try {
						if (requestCode == 3023) {
							if (strCameraPath != null) {
								loadMessage = addImage(strCameraPath);
							} else {
								loadMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
							}
						} else {
							if (strCameraPath != null) {
								loadMessage = addImage(strCameraPath);
							} else if (strPathArray != null) {
								String strErr = "";
								// Each path is tried in turn; later successes do not clear an
								// earlier error, and the last error message wins.
								for (String strPath : strPathArray) {
									strErr = addImage(strPath);
									if (!strErr.equalsIgnoreCase("")) {
										loadMessage = strErr;
									}
								}
							} else {
								loadMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
							}
						}
					} catch (OutOfMemoryError e) {
						loadMessage = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
					} catch (Exception e) {
						if (requestCode == 3023) {
							loadMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
						} else {
							loadMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
						}
					}
				}


				runOnUiThread(new Runnable() {
					public void run() {
						clearAllLoading();
						if (!loadMessage.equalsIgnoreCase("")) {
							showOther(getResources().getString(R.string.schedule_note_attnew), loadMessage);
						}
					}
				});
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"putPhotoItem.isSysRecovery=" + isSysRecovery);
				/* 非從系統回復才清空暫存資料 */
				if (!isSysRecovery) {
					imgRequestCode = 0;
					cameraPath = null;
					pathArray = null;
				}
			}
		});
		photoThread.start();
	}


	/**
	 * Processes a fresh camera or picker result on a worker thread and reports the combined result
	 * in one dialog on the UI thread.
	 */
	private void runGetPhotoItem(final int requestCode, final Intent data) {
		photoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				imgRequestCode = requestCode;

				runOnUiThread(new Runnable() {
					public void run() {
						showLoading(
								attend_add.this,
								LoadingMessage.msgLoadWaiting, false,
								null);
					}
				});

				loadMessage = "";
				try {
					if (requestCode == 3023) {
						boolean isCameraFileReady = false;
						if (cameraPath != null) {
							// A MediaStore camera URI is copied to a cache file on Android Q and
							// later, and cameraPath then points at that copy.
							if (MediaUtilsDependence.isNonNullContentUri(cameraPath)) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
									File cameraFile = FileUtility.copyUriToCache(context, Uri.parse(cameraPath));
									if (cameraFile != null && cameraFile.isFile()) {
										cameraPath = cameraFile.getAbsolutePath();
										isCameraFileReady = true;
									}
								}
							} else if (new File(cameraPath).isFile()) {
								isCameraFileReady = true;
							}
						}
						// When the expected output is missing, the returned intent is tried: first
						// its data URI (copied to cache), then a thumbnail Bitmap in the "data"
						// extra, saved to cameraPath.
						if (!isCameraFileReady) {
							if (data == null) {
								loadMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
							} else {
								Uri u = data.getData();
								if (u != null) {
									TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.uri", u.toString());
									File tempFile = FileUtility.copyUriToCache(context, u);
									if (tempFile != null && tempFile.isFile()){
										cameraPath = tempFile.getAbsolutePath();
									}
									TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path", cameraPath);
								} else {
									TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.getExtras", "getExtras");
									Bundle bundle = data.getExtras();
									Bitmap savedAttBitmap = (bundle == null ? null : (Bitmap) bundle
											.get("data"));

									if (!imageStore.saveBitmapToFile(cameraPath, savedAttBitmap)) {
										loadMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
									}
									if (savedAttBitmap != null) {
										savedAttBitmap.recycle();
									}
								}
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path=", cameraPath);
							}
						}
						// addImage reports a missing or invalid path as its own message, so no
						// extra check is made here.
						loadMessage = addImage(cameraPath);
					} else {
						List<Uri> pickedUris = PickMediaPickerCore.getPickedUris(context, data);
						if (pickedUris != null && pickedUris.size() > 0) {
							// pickMode starts as MULTIPLE, so the array path is used and pathArray
							// is kept for possible recovery.
							if (pickMode == PickMediaPickerCore.PickMode.SINGLE) {
								cameraPath = pickedUris.get(0).toString();
								String strErr = addImage(cameraPath);
								if (!isEmptyString(strErr)) {
									loadMessage = strErr;
								}
							} else {
								pathArray = new String[pickedUris.size()];
								for (int i = 0; i < pickedUris.size(); i++) {
									pathArray[i] = pickedUris.get(i).toString();
									String strErr = addImage(pathArray[i]);
									if (!isEmptyString(strErr)) {
										loadMessage = strErr;
									}
								}
							}
						} else {
							// The "_s" suffix marks that the picker returned no URIs, as opposed
							// to a failure while processing them.
							loadMessage = context.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
						}
					}
				} catch (OutOfMemoryError e) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.OutOfMemoryError", e.toString());
					loadMessage = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
				} catch (Exception e) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", e.toString());
					if (requestCode == 3023) {
						loadMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
					} else {
						loadMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
					}
				}

				runOnUiThread(new Runnable() {
					public void run() {
						clearAllLoading();
						if (!loadMessage.equalsIgnoreCase("")) {
							showOther(getResources().getString(R.string.schedule_note_attnew), loadMessage);
						}
					}
				});
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"runGetPhotoItem.isSysRecovery=" + isSysRecovery);
				/* 非從系統回復才清空暫存資料 */
				if (!isSysRecovery) {
					imgRequestCode = 0;
					cameraPath = null;
					pathArray = null;
				}
			}
		});
		photoThread.start();
	}

	/**
	 * Stops the photo worker, releases the async tasks and the OSM controller, and stops the clock
	 * before the base class tears down.
	 */
	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

		if (photoThread != null && photoThread.isAlive()) {
			photoThread.interrupt();
		}
		clearAllLoading();
		asyncTask.setRelease();

		if (osmController != null) {
			osmController.release();
		}
		setTimerEnabled(false);

		super.onDestroy();
	}

	@Override
	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
		hideSoftInputWindow();

		super.onResume();

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "isJobDel=" + isJobDel);
	}

	@Override
	public void onPause() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");

		// Hides the keyboard only while a view has focus, since the window token comes from that
		// view.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}

		super.onPause();
	}

	/**
	 * 7000 is the storage request for saving a viewed photo, and 3023 the camera request from
	 * doTakePhoto. Denied permissions are joined with AppConfig.strDOT. A permission whose
	 * rationale should no longer be shown sets never-ask-again. Any other code, including the
	 * map's 22222, goes to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {

		String strPermissions = "";
		String strAction = "";
		boolean isNeverAskAgain = false;

		switch (requestCode) {
			// When storage is granted, the photo currently shown in the viewer (bigPhotoPath) is
			// saved right away.
			case 7000: // storage permission
				if (permissions != null && grantResults != null) {
					for (int i = 0; i < permissions.length; i++) {
						String permission = permissions[i];
						int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strPermissions += (strPermissions.equalsIgnoreCase("") == true) ? "" : AppConfig.strDOT;
								strPermissions += permissions[i];
							}
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							isNeverAskAgain = true;
						}
					}
				}

				// An empty permission array means the request was interrupted; it is treated as
				// denied with never-ask-again.
				if (permissions != null && permissions.length == 0) {
					strPermissions = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					isNeverAskAgain = true;
				}

				if (strPermissions.equalsIgnoreCase("")) {
					saveImageToSDCard(context, bigPhotoPath);
				} else {
					strAction = getResources().getString(R.string.permission_msg_action_SavePhoto);
					alertHelper.showPermissionMessageDialog(
							strAction, strPermissions, false, isNeverAskAgain);
				}
				break;

			case 3023: // camera permission
				String strCameraPerm = Manifest.permission.CAMERA;
				if (permissions != null && grantResults != null) {
					for (int i = 0; i < permissions.length; i++) {
						String permission = permissions[i];
						int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.CAMERA)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strPermissions += (strPermissions.equalsIgnoreCase("") == true) ? "" : AppConfig.strDOT;
								strPermissions += permissions[i];
							}
						} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strPermissions += (strPermissions.equalsIgnoreCase("") == true) ? "" : AppConfig.strDOT;
								strPermissions += permissions[i];
							}
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							isNeverAskAgain = true;
						}
					}
				}

				if (permissions != null && permissions.length == 0) {
					// For an interrupted request, the reported permissions match what doTakePhoto
					// asked for: camera plus storage up to Android P, otherwise camera only.
					strPermissions = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
							? Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE
							: strCameraPerm;
					isNeverAskAgain = true;
				}

				if (strPermissions.equalsIgnoreCase("")) {
					// All granted, so doTakePhoto runs again and this time launches the camera.
					doTakePhoto();
				} else {
					strAction = getResources().getString(R.string.permission_msg_action_Camera);
					alertHelper.showPermissionMessageDialog(
							strAction, strPermissions, false, isNeverAskAgain);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Simple message dialog with one OK button that only closes it; an outside tap does not
	 * dismiss it.
	 */
	@Override
	public void showOther(String title, String strMessage) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(strMessage)
				.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.show()
				.setCanceledOnTouchOutside(false);
	}

	/**
	 * Modal alert; when isGoBack is true, pressing OK also closes the screen.
	 */
	private void showMessage(String title, String strMessage, boolean isGoBack) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(strMessage)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (isGoBack) {
							goBack();
						}
					}
				})
				.setCancelable(false)
				.show()
				.setCanceledOnTouchOutside(false);
	}

	/**
	 * Rebuilds the whole grid from attList, passing each item's 1-based position, so rows and tags
	 * match list indexes again after deletions.
	 */
	private void showAttList() {
		llAttList.removeAllViews();
		if (attList != null && attList.size() > 0) {
			int i = 0;
			while (i < attList.size()) {
				ItemTraceNoteAtt att = attList.get(i);
				i++;
				addShowAttList(att, i);
			}
		}
	}

	/**
	 * Wires the click handler and a long-press path on the add-image icon. The address bar is
	 * hidden. In Google-map mode the map fragment is loaded asynchronously.
	 */
	private void setListener() {
		ivReLocation.setVisibility(View.GONE);
		btnOK.setOnClickListener(clickListener);
		ivAddImg.setOnClickListener(clickListener);
		// Holding longer than 1000 ms and then moving or lifting the finger opens the
		// original-photo menu. Returning true consumes the event, so the normal click does not
		// also fire.
		ivAddImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					lastTouchTime = System.currentTimeMillis();
				} else {
					if (System.currentTimeMillis() - lastTouchTime > 1000) {
						if (canAttachFile) {
							doPickPhotoAction_Original();
						} else {
							showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
						}
						return true;
					}
				}
				return false;
			}
		});
		llAddress.setVisibility(View.GONE);

		// With osmdroid the map already exists from setView, so the Google map fragment is never
		// requested.
		if (useOsmMap) {
			return;
		}

		llMap.setVisibility(View.VISIBLE);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "include - bastogne_showmap");
		// load map
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_map_map);
		mapFragment.getMapAsync(this);
	}

	/**
	 * Finds the views and, in OSM mode, creates the MapView and its controller. initData and
	 * postMyMarkInOSMMap need them.
	 */
	private void setView() {
		llMap = (LinearLayout) findViewById(R.id.attend_add_llMap);
		flMapOsm = (FrameLayout) findViewById(R.id.attend_add_flMap_OSM);
		llMapOsm = (LinearLayout) findViewById(R.id.attend_add_llMap_OSM);
		if (useOsmMap) {
			mapView = new MapView(context);
			mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			llMapOsm.addView(mapView);

			flMapOsm.setVisibility(View.VISIBLE);
			osmController = new OSMMapController(context, mapView, null);
			osmController.initMap(null, false);
		} else {
			flMapOsm.setVisibility(View.GONE);
		}
		tvTime = (TextView) findViewById(R.id.attend_add_tvTime);
		tvLocation = (TextView) findViewById(R.id.attend_add_tvLocation);
		tvAddr = (TextView) findViewById(R.id.attend_add_tvAddr);
		ivLocationErr = (ImageView) findViewById(R.id.attend_add_ivLocationErr);
		ivTimeErr = (ImageView) findViewById(R.id.attend_add_ivTimeErr);
		edtRemarks = (EditText) findViewById(R.id.attend_add_edtRemarks);
		ivReLocation = (ImageView) findViewById(R.id.bastogne_showmap_ivReLocation);
		llAddress = (LinearLayout) findViewById(R.id.bastogne_showmap_llAddress);
		tvAddress = (TextView) findViewById(R.id.bastogne_showmap_tvAddress);
		tvProvider = (TextView) findViewById(R.id.bastogne_showmap_tvProvider);
		ivAddImg = (ImageView) findViewById(R.id.attend_add_ivAddImg);
		ivPreview = (ImageView) findViewById(R.id.attend_add_ivImageView01);
		// ivImage and ivAddImg look up the same view id.
		ivImage = (ImageView) findViewById(R.id.attend_add_ivAddImg);
		llAtt = (LinearLayout) findViewById(R.id.attend_add_llAtt);
		llAttList = (LinearLayout) findViewById(R.id.attend_add_llAttList);
		tvContentCount = (TextView) findViewById(R.id.attend_add_tvContentCount);
		btnOK = (Button) findViewById(R.id.attend_add_btnOK);
	}

	/**
	 * Fills the screen from attendAdd according to nowAttendStatus. It chooses which map to show,
	 * the time text, the location and address lines, the remark counter and the attachment grid,
	 * then clears the recovery cache.
	 */
	private void initData() {
		tvContentCount.setText("0/" + getResources().getInteger(R.integer.atd_edtContent_MaxLen));
		// Live punch: the clock timer starts and the map shows the current position.
		if (nowAttendStatus == 1) {
			ivLocationErr.setEnabled(false);
			ivTimeErr.setEnabled(true);

			setTimerEnabled(true);

			if (useOsmMap) {
				flMapOsm.setVisibility(View.VISIBLE);
				postMyMarkInOSMMap(myLatLng);
				llMap.setVisibility(View.GONE);
			} else {
				llMap.setVisibility(View.VISIBLE);
			}
		} else if (nowAttendStatus == 2) {
			// A stored L1, L2 or L3 code disables the location icon. A punch with a named work
			// location hides both maps.
			for (ItemAttendAbnormal abnormalItem: attendAdd.getAbnormal_situation()) {
				if ("L1".equals(abnormalItem.getCode()) || "L2".equals(abnormalItem.getCode()) || "L3".equals(abnormalItem.getCode())) {
					ivLocationErr.setEnabled(false);
					break;
				}
			}
			if (isEmptyString(attendAdd.getWork_loc_name())) {
				if (useOsmMap) {
					flMapOsm.setVisibility(View.VISIBLE);
					postMyMarkInOSMMap(myLatLng);
					llMap.setVisibility(View.GONE);
				} else {
					llMap.setVisibility(View.VISIBLE);
				}
			} else {
				flMapOsm.setVisibility(View.GONE);
				llMap.setVisibility(View.GONE);
			}
			ivTimeErr.setEnabled(false);
			tvTime.setText(dateTime);
		} else {
			// Any other status shows the stored time, with a map only when there is no named
			// location.
			if (isEmptyString(attendAdd.getWork_loc_name())) {
				if (useOsmMap) {
					flMapOsm.setVisibility(View.VISIBLE);
					postMyMarkInOSMMap(myLatLng);
					llMap.setVisibility(View.GONE);
				} else {
					flMapOsm.setVisibility(View.GONE);
					llMap.setVisibility(View.VISIBLE);
				}
				tvTime.setText(dateTime);
			} else {
				flMapOsm.setVisibility(View.GONE);
				llMap.setVisibility(View.GONE);
				tvTime.setText(dateTime);
			}
		}
		tvLocation.setText(attendAdd.getWork_loc_name());
		if (attendAdd.getWork_addr() != null && attendAdd.getWork_addr().length() > 0) {
			tvAddr.setText(attendAdd.getWork_addr());
		} else {
			// Without an address the raw coordinates are shown as "lat, lng"; with no latitude the
			// text stays empty and L-code abnormalities disable the location icon.
			if (isEmptyString(attendAdd.getWork_addr_lat())) {
				for (ItemAttendAbnormal abnormalItem: attendAdd.getAbnormal_situation()) {
					if ("L1".equals(abnormalItem.getCode()) || "L2".equals(abnormalItem.getCode()) || "L3".equals(abnormalItem.getCode())) {
						ivLocationErr.setEnabled(false);
						break;
					}
				}
				tvAddr.setText("");
			} else {
				tvAddr.setText(attendAdd.getWork_addr_lat() + ", " + attendAdd.getWork_addr_lng());
			}
		}

		// Thumbnail rows use the preview image's layout height, so it must be read before
		// showAttList builds the grid.
		attListHeight = ivPreview.getLayoutParams().height;

		// Read once here; the add-image handlers use this flag to refuse attachments.
		canAttachFile = getCanAttachFileFlag();

		edtRemarks.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				tvContentCount.setText(s.length() + "/"
						+ getResources().getInteger(R.integer.atd_edtContent_MaxLen));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
		});

		showAttList();
		clearSystemReleaseCache();
	}

	/**
	 * Without fine or coarse location permission it asks for both and returns, so the marker is
	 * not placed until the map is loaded again. With permission, it zooms to level 16 on the work
	 * coordinates.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

		// 檢查權限
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// 權限不足
			ActivityCompat.requestPermissions(
					this,
					new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION},
					22222);
			return;
		}

		this.googleMap = googleMap;
		googleMap.getUiSettings().setZoomGesturesEnabled(true);

		final LatLngBounds.Builder builder = new LatLngBounds.Builder();

		LatLng ll;
		// Only the latitude is checked for emptiness before both coordinates are parsed.
		if(!isEmptyString(attendAdd.getWork_addr_lat())){
			ll = new LatLng(
					Double.parseDouble(attendAdd.getWork_addr_lat()),
					Double.parseDouble(attendAdd.getWork_addr_lng()));
			googleMap.addMarker(
					new MarkerOptions()
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.po4))
							.position(ll)
							.title("me")
							.snippet("ME")
			);
			builder.include(ll);
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
		}


	}
}
