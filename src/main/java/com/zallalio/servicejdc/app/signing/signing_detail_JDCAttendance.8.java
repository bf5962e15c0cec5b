package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.dialog.AddressCallback;
import app.dialog.LocationCallback;

// Attendance form screen: photo and camera pick menus, restoring saved state and form data,
// loading leave and overtime statistics, and looking up the address of a location.
public class signing_detail_JDCAttendance extends AppBaseActivity implements LocationCallback {

	public static final String logTag = signing_detail_JDCAttendance.class.getSimpleName();

	private Context context;
	private RelativeLayout rootLayout = null;

	private Dialog confirmDialog = null;
	private Button addCcButton;
	private Button buttonSubmit;

	private ItemDynamicForm dynamicForm = null;
	private List formGroups = null;
	private ItemFormData formData = null;// 表单数据
	private ItemFormAttach formAttach = null;

	boolean firstLoad = true;
	private List objectList = new ArrayList();// 保存控件列表
	private List attachList = new ArrayList();
	private Map formAttachMap = new HashMap();
	private HashMap addAttachMap = new HashMap();
	private ArrayList deletedFiles = new ArrayList();
	private ArrayList newFiles = new ArrayList();
	private boolean dataChanged = false;
	private InfoGetDocDetail docDetail = null;
	private boolean isLocked = false;// 是否原图

	private boolean isFromCamera = true;

	private boolean isCancelled = false; // 是否通过EXIF获取信息

	private AppAsyncTask.ProcAttendFormDataTask attendFormTask;
	private AppAsyncTask asyncTask; // 业务异步线程
	private AppAsyncTask asyncTask2; // 图片异步处理线程
	private AppAsyncTask.GetImageTask imageTask;
	private AppMain appMain; // Application层 可以缓存数据

	private String imagePath = null;
	private String[] currentImagePaths = null;
	private int photoRequestCode;
	private int currentPage = -1;

	private boolean hasPendingViews = false;

	private int maxAttachments = -1;

	private ArrayList itemKeys = new ArrayList();
	private HashMap fieldIndexMap = new HashMap(); // 格式key_索引

	private Button submitButton;
	private Button submitButton2;
	private Button actionButton;
	List dataList;
	private String leaveUserIdKey = "user_id";
	private String leaveStartKey = "st_dttm";
	private String otUserIdField = "user_id";
	private String otDateKey = "ot_date";
	private String otTypeKey = "ot_type";
	private String calcInfo = "";//保存请假统计字段信息
	private String calcPeriod = "";//当前统计数据日期：年、月

	private ItemPlace currentPlace;// 记录当前位置信息
	private MDSLocationService locationService;// 地址服务
	private String attendanceType = "";//考勤业务类型、JDCAttendanceLV、JDCAttendanceOT

	//获取请假、OT信息
	private List leaveDetails;
	private List otDetails;

	private InfoItemAppWaterMarkData waterMarkData; //水印数据。

	//是否重启并重新登陆
	private boolean autoReLogin = true;

	//是否允许复制上次申请
	private boolean canCopyForm = false;

	//是否正在加载图片。
	private boolean isImageLoading = false;

	/**
	 * 创建'更多菜单弹出框'
	 */
	private void createMenuDialog() {

		String json = "[";
		signing_detail.MoreActionType[] types = signing_detail.MoreActionType.values();
		String dialogTitle = getResources().getString(R.string.atd_punch_action);
		for (signing_detail.MoreActionType type : types) {
			// The copy action is listed only when canCopyForm is set; every other action type is
			// always added.
			if (type == signing_detail.MoreActionType.FormCopy) {
				if (canCopyForm) {
					json += "{'key':'" + type.name() + "','subject':'"
							+ getResources().getString(type.getTitleRes()) + "','is_select':false,'imageID':"
							+ type.getIconRes() + "},";
				}
			} else {
				json += "{'key':'" + type.name() + "','subject':'"
						+ getResources().getString(type.getTitleRes()) + "','is_select':false,'imageID':"
						+ type.getIconRes() + "},";
			}
		}
		// Every entry ends with a comma, so the list closes with a trailing comma before the
		// bracket; the parser in convStringToList has to accept it.
		json += "]";
		List itemList = ItemListData.convStringToList(json);

		// The list is built before this check, but no second dialog is shown while one is still
		// open.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
		DialogFactory dialogFactory = new DialogFactory();

		confirmDialog = dialogFactory.createListDialogGravity(context, dialogTitle, itemList, clickListener, false,
				true, Gravity.LEFT);
		confirmDialog.show();

	}

	/**
	 * 获取地址
	 */

	private void doGetAddress(final ItemPlace myItemPlace) {

		// The callback is set before the request, so the reply for this place reaches the handler
		// registered here.
		locationService.setAddressCallback(new AddressCallback() {
			@Override
			public void sentAddressCallback(String address) {
				closeLoadingdialog();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test",
						"callback address: " + address);

				myItemPlace.setAddress(address);
				currentPlace = myItemPlace;

				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test",
						"myItemPlace=(2)");

				// When the lookup returns no address, the coordinates in "lat,lng" form are passed
				// to the camera instead.
				if (currentPlace.getAddress() != null && !isEmptyString(currentPlace.getAddress())) {
					bundleLocationLaunchCamera(currentPlace.getAddress());
				} else {
					String address2 = currentPlace.getLat() + "," + currentPlace.getLng();
					bundleLocationLaunchCamera(address2);
				}

			}
		});

		locationService.requestAddress(myItemPlace); // 地址处理

	}

	/**
	 * 打开dialog选择拍照，相册
	 */
	private void doPickPhotoAction(boolean disableVideo, boolean disableAlbum, boolean isPhotoNoCompress) {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Func.doPickPhotoAction Start");
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
				"doPickPhotoAction.isCameraOnly=" + disableVideo);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
				"doPickPhotoAction.isLongClick=" + disableAlbum);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
				"doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);

		// Uncompressed photos always lock to the original image; otherwise the lock follows
		// disableAlbum.
		if (isPhotoNoCompress) {
			isLocked = true;
		} else {
			isLocked = disableAlbum;
		}

		List itemList = new ArrayList();

		String strCamera = "{'key':'0','subject':'"
				+ getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
		String strPhoto = "{'key':'1','subject':'"
				+ getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}";
		String strCameraflag = "{'key':'2','subject':'"
				+ getResources().getString(R.string.schedule_note_photo_action_camera_original)
				+ "','is_select':false}";
		String strPhotoflag = "{'key':'3','subject':'"
				+ getResources().getString(R.string.schedule_note_photo_action_photo_original)
				+ "','is_select':false}";

		// With the album disabled, the menu offers only the choices allowed by the other two
		// flags. Keys 0 to 3 tell the handler which choice was made.
		if (disableAlbum) {
			if (disableVideo) { // 拍照 || 原图拍摄
				if (isPhotoNoCompress) {
					itemList.add(strCameraflag);
				} else {
					itemList.add(strCamera);
					itemList.add(strCameraflag);
				}
			} else if (isPhotoNoCompress) {
				// 原图拍摄 || 原图相册
				itemList.add(strCameraflag);
				itemList.add(strPhotoflag);
			} else {
				// 选择
				itemList.add(strCamera);
				itemList.add(strPhoto);
				itemList.add(strCameraflag);
				itemList.add(strPhotoflag);
			}

		} else if (disableVideo) { // 拍摄
			// With the album enabled and video disabled, the camera opens directly with no menu;
			// itemList stays empty, so no dialog is shown.
			doTakePhoto();
		} else if (isPhotoNoCompress) { // 原图拍摄 || 原图相册
			itemList.add(strCameraflag);
			itemList.add(strPhotoflag);

		} else { // 选择
			itemList.add(strCamera);
			itemList.add(strPhoto);
		}
		if (itemList.size() > 0) {
			String dialogTitle = getResources().getString(R.string.image_new_Title);
			String json = "[";
			// The entries are joined with commas between them and no trailing comma.
			for (int i = 0; i < itemList.size(); i++) {
				json += (String) itemList.get(i);
				if (i < itemList.size() - 1) {
					json += ",";
				}
			}
			json += "]";
			itemList = ItemListData.convStringToList(json);

			if (confirmDialog != null && confirmDialog.isShowing()) {
				return;
			}
			DialogFactory dialogFactory = new DialogFactory();
			confirmDialog = dialogFactory.createListDialogGravity(context, dialogTitle, itemList, videoHandler, false,
					true, Gravity.CENTER);
			confirmDialog.show();
		}
	}

	/**
	 * 解析Cache数据
	 *
	 * @param transaction
	 */
	private void getCacheData(Bundle transaction) {

		// Any saved destroy flag turns off automatic re-login, whatever its value.
		if (transaction.containsKey("BUNDLE_IsSysDestroy")) {
			hasPendingViews = transaction.getBoolean("BUNDLE_IsSysDestroy");

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
					"BUNDLE_IsSysDestroy" + " = " + hasPendingViews);

			autoReLogin = false;
		}

		if (transaction.containsKey("BUNDLE_ITEM_KEY")) {
			itemKeys = transaction.getStringArrayList("BUNDLE_ITEM_KEY");
		}

		if (transaction.containsKey("BUNDLE_CURRENT_PAGE")) {

			currentPage = transaction.getInt("BUNDLE_CURRENT_PAGE");
			// The attachment limit is restored from the saved page value.
			maxAttachments = currentPage;
		}

		if (transaction.containsKey("BUNDLE_IS_DATAUPDATE")) {

			dataChanged = transaction.getBoolean("BUNDLE_IS_DATAUPDATE");

		}

		if (transaction.containsKey("BUNDLE_IS_Original_g")) {
			isLocked = transaction.getBoolean("BUNDLE_IS_Original_g");
		}

		if (transaction.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
			photoRequestCode = transaction.getInt("BUNDLE_IMG_REQUEST_CODE");
		}

		if (transaction.containsKey("BUNDLE_IMG_PATH")) {
			imagePath = transaction.getString("BUNDLE_IMG_PATH");
		}

		if (transaction.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
			currentImagePaths = transaction.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		}

		if (transaction.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")) {
			isCancelled = transaction.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
		}
		if (transaction.containsKey("BUNDLE_S_IS_FROM_CAMERA")) {
			isFromCamera = transaction.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
		}

		if (transaction.containsKey("BUNDLE_DEL_FILE")) {
			deletedFiles = transaction.getStringArrayList("BUNDLE_DEL_FILE");
		}

		if (transaction.containsKey("BUNDLE_NEW_FILE")) {
			newFiles = transaction.getStringArrayList("BUNDLE_NEW_FILE");
		}

		if (transaction.containsKey("BUNDLE_FormAttach")) { // F,origin
			formAttach = ItemFormAttach.convStringToItem(transaction.getString("BUNDLE_FormAttach"));
		}

		if (transaction.containsKey("BUNDLE_Calc_info")) {
			calcInfo = transaction.getString("BUNDLE_Calc_info");
		}

		if (transaction.containsKey("BUNDLE_NowCalcDateTime")) {
			calcPeriod = transaction.getString("BUNDLE_NowCalcDateTime");
		}

		if (transaction.containsKey("BUNDLE_LVDetails")) {
			leaveDetails = ItemDetailsLV.convStringToList(transaction.getString("BUNDLE_LVDetails"));
		}

		if (transaction.containsKey("BUNDLE_OTDetails")) {
			otDetails = ItemDetailsOT.convStringToList(transaction.getString("BUNDLE_OTDetails"));
		}

		if (transaction.containsKey("BUNDLE_WATERMARK_INFO")) { //水印数据
			waterMarkData = InfoItemAppWaterMarkData
					.convStringToItem(transaction.getString("BUNDLE_WATERMARK_INFO"));
		}

		// Get cache for AppMain
		List itemList = appMain.getCacheDataByType(logTag, true, iActivityLevel);
		if (itemList != null) {
			for (ItemAppTransation item : (List<ItemAppTransation>) itemList) {

				if (item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")) {
					dynamicForm = ItemDynamicForm.convStringToItem(item.getTdata());
					// Groups are read only when the form parsed, so a failed parse leaves
					// formGroups unchanged.
					if (dynamicForm != null) {
						formGroups = dynamicForm.getGroups();
					}
				} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormData")) { // F,formData
					formData = ItemFormData.convStringToItem(item.getTdata());
				} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) { // F,formData img
					attachList = ItemFormAttach.convStringToList(item.getTdata());
				} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_infoGetDocDetail")) { // F,docDetail
					docDetail = InfoGetDocDetail.convStringToItem(item.getTdata());
				} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormAttachAdd")) { // F,addAttachMap
					addAttachMap = ItemFormAttach.convStringToMap(item.getTdata());
				} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) { // F,TableData Image
					formAttachMap = ItemFormAttach.convStringToMapList(item.getTdata());
				}

			}
		}
	}

	/**
	 * 獲取當機保護的cache
	 */
	private ItemAppFormTempData getCacheFormData() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getCacheFormData");
		ItemAppFormTempData formTempData = null;
		List cacheList = appMain.getCacheData(logTag, ItemAppCacheData.TypeForCDData.crash, 0);
		// The crash cache list is iterated with no null check, so it must not be null.
		for (ItemAppTransation item : (List<ItemAppTransation>) cacheList) {
			if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")) { // F,当机保护的formData
				formTempData = ItemAppFormTempData.convStringToItem(item.getTdata());

			} else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL")) { // F,当机保护删除的图片
				deletedFiles = AppUtility.convJsonToArrayList(item.getTdata());

			} else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_CHANGE")) { // F,当机保护修改的图片
				addAttachMap = ItemFormAttach.convStringToMap(item.getTdata());
			}
		}
		return formTempData;
	}

	/**
	 * 获取员工请假、OT详情
	 */
	private void getEmployeeDetails() {
		// Any type other than the two listed loads no details.
		if (attendanceType.equalsIgnoreCase("JDCAttendanceLV")) {
			getEmployeeLeaveDetailsByYearTask();
		}else if (attendanceType.equalsIgnoreCase("JDCAttendanceOT")) {
			getGetEmployeeOtDetailsByYMTask();
		}
	}

	/**
	 * JDC考勤服务_请假界面显示详情
	 */
	private void getEmployeeLeaveDetailsByYearTask() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String empId = "";
				String calcDateTime = "";
				// Both fields must be on the form; otherwise the current user's id is used and the
				// period falls back to the current year, so the query still runs without them.
				if (fieldIndexMap.containsKey(leaveUserIdKey) && fieldIndexMap.containsKey(leaveStartKey) ) {
					EditText textUserId = (EditText) ((ItemDynamicObject) objectList.get((int) fieldIndexMap.get(leaveUserIdKey))).getObject();
					EditText textDate = (EditText) ((ItemDynamicObject) objectList.get((int) fieldIndexMap.get(leaveStartKey))).getObject();
					empId = textUserId.getText().toString();
					if (!textDate.getText().toString().equalsIgnoreCase("")) {
						calcDateTime = textDate.getText().toString();
					}

				} else {
					empId = appMain.systemSettings.getUserId();
				}
				if(calcDateTime.equalsIgnoreCase("")) {
					calcDateTime = DateTimeUtility.formatDate(new Date(), "Y");
				} else {
					// Only the first four characters of the start date are kept as the year, so
					// the field must begin with a four-digit year; a shorter non-empty value makes
					// substring throw.
					calcDateTime =calcDateTime.substring(0,4);
				}
				
				// A period equal to the last one reuses the cached leave details and never
				// re-queries; if the cache is null the method returns without showing anything or
				// querying.
				if(calcPeriod.equalsIgnoreCase(calcDateTime)) {//上次统计的日期相同，直接使用上次的结果
					if(leaveDetails!=null) {
						showLeaveStatistics(leaveDetails,"");
					}
					return;
				}else {
					// The period is recorded before the query starts, so a second call for the
					// same year while the first is still pending takes the cached branch above and
					// only returns.
					calcPeriod = calcDateTime;
				}
				
				if ( !calcDateTime.equalsIgnoreCase("") && !empId.equalsIgnoreCase("")) {
					// 调用请假统计信息。
					ParamGetEmployeeLeaveDetailsByYear paramGetEmployeeLeaveDetailsByYear = new ParamGetEmployeeLeaveDetailsByYear();

					paramGetEmployeeLeaveDetailsByYear.setEmployee_id(empId);
					paramGetEmployeeLeaveDetailsByYear.setData_year(calcDateTime);


					// The waiting message is shown and the old details are cleared before the task
					// runs, so a stale leave list is never shown once a new year is requested.
					showLeaveStatistics(null,getResources().getString(R.string.src_uti_msgQueryWaiting));
					leaveDetails = null; //清除上笔请假数据

					attendFormTask = asyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none,
							AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeLeaveDetailsByYear);

					attendFormTask.execute(ParamGetEmployeeLeaveDetailsByYear
							.convItemToString(paramGetEmployeeLeaveDetailsByYear));

				}
			}
		});
	}

	/**
	 * JDC考勤服务_OT明细
	 */
	private void getGetEmployeeOtDetailsByYMTask() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String empId = "";
				String calcDateTime = "";

				if (fieldIndexMap.containsKey(otUserIdField) && fieldIndexMap.containsKey(otDateKey)) {

					EditText textUserId = (EditText) ((ItemDynamicObject) objectList
							.get((int) fieldIndexMap.get(otUserIdField))).getObject();
					EditText textDate = (EditText) ((ItemDynamicObject) objectList
							.get((int) fieldIndexMap.get(otDateKey))).getObject();
					empId = textUserId.getText().toString();
					if (!textDate.getText().toString().equalsIgnoreCase("")) {
						calcDateTime = textDate.getText().toString();
					}

				} else {
					empId = appMain.systemSettings.getUserId();
				}
				if (calcDateTime.equalsIgnoreCase("")) {
					calcDateTime = DateTimeUtility.formatDate(new Date(), "YM");
				} else {
					// Only the first seven characters of the OT date are kept as the year-month,
					// so the field must be at least seven characters long or substring throws.
					calcDateTime = calcDateTime.substring(0, 7);
				}
				// Leave and OT share calcPeriod; a four-character year never equals a
				// seven-character year-month, so switching attendance type always forces a fresh
				// query.
				if (calcPeriod.equalsIgnoreCase(calcDateTime)) {// 上次统计的日期相同，直接使用上次的结果
					if (otDetails != null) {
						showOTStatistics(otDetails, "");
					}
					return;
				} else {
					calcPeriod = calcDateTime;
				}

				if (!calcDateTime.equalsIgnoreCase("") && !empId.equalsIgnoreCase("")) {
					// 调用OT统计信息。
					ParamGetEmployeeOtDetailsByYM paramGetEmployeeOtDetailsByYM = new ParamGetEmployeeOtDetailsByYM();

					paramGetEmployeeOtDetailsByYM.setEmployee_id(empId);
					paramGetEmployeeOtDetailsByYM.setData_ym(calcDateTime);

					showOTStatistics(null,getResources().getString(R.string.src_uti_msgQueryWaiting));
					otDetails = null; //清除上笔OT数据

					attendFormTask = asyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none,
							AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeOtDetailsByYM);

					attendFormTask.execute(ParamGetEmployeeOtDetailsByYM
							.convItemToString(paramGetEmployeeOtDetailsByYM));

				}
			}
		});
	}


	private String getHoursErrMessage() {
		// Every type other than leave, including an empty one, gets the OT message.
		if (attendanceType.equalsIgnoreCase("JDCAttendanceLV")) {
			return getResources().getString(R.string.report_JDCAttendanceLV_Hours_zero);
		}else {
			return getResources().getString(R.string.report_JDCAttendanceOT_Hours_zero);
		}
	}

	/**
	 * 根據完整路径取得图片
	 */
	private void getImage(final String folderPath, final String imageName, final String imageType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageTask = asyncTask2.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
				imageTask.execute(folderPath, imageName, imageType);

			}
		});
	}

	/**
	 * Lock for get image list
	 */
	private synchronized boolean getIsLoadImage() {
		if (isImageLoading) {
			return true;
		}

		isImageLoading = true;
		return false;
	}

	/**
	 * 获取请假统计信息。
	 */
	private String getLeaveStatistics(List lvDetails) {

		String sData = "";
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getLeaveStatistics");

		Map<String, Integer> map = new HashMap<String, Integer>();

		for (int iIndex = 0; iIndex < lvDetails.size(); iIndex++) {

			String sLeaveType = ((ItemDetailsLV) lvDetails.get(iIndex)).getLeave_type();

			if (null != sLeaveType) {
				// Hours of the same leave type are summed; for example two records of one type
				// with 4 and 8 hours give 12. Records with a null type are skipped.
				if (map.containsKey(sLeaveType)) {// 累加同类假别时数
					int iSum = ((ItemDetailsLV) lvDetails.get(iIndex)).getLeave_hours() + (int) map.get(sLeaveType);
					map.put(sLeaveType, iSum);
				} else {
					map.put(sLeaveType, ((ItemDetailsLV) lvDetails.get(iIndex)).getLeave_hours());
				}
			}
		}

		// Entries follow HashMap order, so the order of leave types in the text is not fixed. Each
		// entry reads as type, a dash, then the total hours and the hour unit, joined by a
		// full-width semicolon.
		for (String i : map.keySet()) {
			String sName = i;

			sData = sData + ((sData.equalsIgnoreCase("")) ? "" : "；") + sName
					+ "-" + map.get(i).toString() + getResources().getString(R.string.report_JDCAttendance_Hour_Name);

		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getLeaveStatistics.sData=" + sData);

		return sData;
	}

}
