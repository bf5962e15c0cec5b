package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

public class report_JDCAttendance extends AppBaseActivity implements ActivityResultListener {
	public static final String TAG;
	private AppMain appMain;
	private Context mContext;
	private Dialog alertdig;
	private ItemFormData itemFormData = null;

	private List<ItemDetailsLV> lstLVDetails;
	private List<ItemDetailsOT> lstOTDetails;

	private String strFormID;
	private int intFlowID;
	private String strFormtype;
	private String strJobSN;
	private String strFormSN;
	private boolean isNew = false;

	private boolean isDataUpdate = false;
	private boolean isFlowIDChange = false;
	private boolean isFlow = false;
	private boolean isOriginal_g = false;

	private boolean isFormCopy;
	private List<ItemJobFormValue> lstCopySource;	//copy的來源
	private List<ItemJobFormDefaultValue> lstCopyValue = new ArrayList<ItemJobFormDefaultValue>();	//來源複制UI item值條件

	private ItemDynamicForm mItemDynamicForm = null;
	private List<ItemDynamicGroup> litItemDynamicGroup = null;

	private ItemFormAttach gItemFormAttach = null;
	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
	private Map<String,List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
	private ArrayList<String> lstDelFile = new ArrayList<String>();
	private ArrayList<String> lstNewFile = new ArrayList<String>();

	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
	private Map<String,List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
	private ArrayList<String> lstDelAppFile = new ArrayList<String>();
	private ArrayList<String> lstNewAppFile = new ArrayList<String>();
	private ItemAppFile gItemAppFile = null;

	private int iGetPhotoItemRequestCode;
	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
	private String sGetPhotoItemPath = null;
	private String[] sGetPhotoItemPathArray = null;
	private boolean isFromCamera = true;

	private boolean isGetInfoByEXIF = false;

	private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
	private int intCurrentPage = -1;
	private boolean isSysRecovery = false;
	private int intSysRecoveryPage = -1;
	private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();

	private String sCalc_info = "";
	private String sNowCalcDateTime = "";
	private boolean isCrashRecoverCheck = true;

	public enum EmployeeDataTask {
		getEmployeeOtDetailsByYM,
		getEmployeeLeaveDetailsByYear,
		none,
    }
	private EmployeeDataTask nowEmployeeDataTask = EmployeeDataTask.none;

	/**
	 * Starts at most one employee-details load: while nowEmployeeDataTask is not none, further
	 * calls do nothing. A form id other than the two attendance ids leaves the task at none and
	 * loads nothing.
	 */
	private void getEmployeeDetails() {
		if (nowEmployeeDataTask == EmployeeDataTask.none) {
			// Form ids are compared ignoring case, so "jdcattendancelv" also selects the
			// leave-details load.
			if (strFormID.equalsIgnoreCase("JDCAttendanceLV")) {
				nowEmployeeDataTask = EmployeeDataTask.getEmployeeLeaveDetailsByYear;
				getEmployeeLeaveDetailsByYearTask();
			} else if (strFormID.equalsIgnoreCase("JDCAttendanceOT")) {
				nowEmployeeDataTask = EmployeeDataTask.getEmployeeOtDetailsByYM;
				getGetEmployeeOtDetailsByYMTask();
			}
		}
	}

	/**
	 * Builds lstCopyValue from lstCopySource when the form is opened as a copy. Only items whose
	 * can_copy attribute equals "Y" (ignoring case) in the current form definition are copied.
	 * Nothing happens unless isFormCopy is set and both the form definition and the copy source
	 * are present.
	 */
	private void getCopyData() {
		TraceUtility.traceData(TraceType.verbose, TAG, "getCopyData");
		TraceUtility.traceData(TraceType.verbose, TAG, "getCopyData.isFormCopy="+isFormCopy);
		
		if (isFormCopy){
			if (mItemDynamicForm != null && mItemDynamicForm.getGroups() != null){
				if (lstCopySource != null){
					List<String> lstCopy = null;
					// First pass: gather the ids of copyable items across every group and section.
					// Groups or sections with no items are skipped instead of failing.
					for (ItemDynamicGroup itemGroup : mItemDynamicForm.getGroups()){
						List<ItemDynamicSections> itemSectionsList = itemGroup.getSections();
						if (itemSectionsList == null)
							continue;
						
						for (ItemDynamicSections itemSections : itemSectionsList){
							List<ItemDynamicItems> itemItemList = itemSections.getItems();
							if (itemItemList == null)
								continue;
							
							for (ItemDynamicItems itemItem : itemItemList){
								HashMap<String, String> mapItemAttr = itemItem.getItem_attrsMap();
								if (mapItemAttr != null){
									if (mapItemAttr.containsKey(DynamicDataObject.DynamicObjectAttr.can_copy.getCode()) 
											&& AppUtility.isStringEqualsIgnoreCase(mapItemAttr.get(DynamicDataObject.DynamicObjectAttr.can_copy.getCode()), "Y")){
										if (lstCopy == null){
											lstCopy = new ArrayList<String>();
										}
										// An item id can appear in more than one section. It is
										// kept once, so the second pass tests membership and not
										// how often it occurs.
										if (!lstCopy.contains(itemItem.getItem_id())){
											lstCopy.add(itemItem.getItem_id());
										}
									}
								}
							} // end of loop itemItem
						}//end of loop itemSections
					}//end of loop itemGroup
					 
					// lstCopy stays null when no item is marked copyable, and then lstCopyValue is
					// left unchanged.
					if (lstCopy != null){
						if (lstCopyValue == null){
							lstCopyValue = new ArrayList<ItemJobFormDefaultValue>();
						}
						ItemJobFormDefaultValue itemDefault = null;
						// Second pass: every source value whose id is copyable becomes a default
						// value. Rows are kept through row_sn, so a table item with three saved
						// rows gives three entries. Entries are appended, not replacing, so a
						// second call adds duplicates to what is already in lstCopyValue.
						for (ItemJobFormValue item : lstCopySource){
							TraceUtility.traceData(TraceType.verbose, TAG, "getCopyData().item.getItem_id="+item.getItem_id());
							TraceUtility.traceData(TraceType.verbose, TAG, "getCopyData().item.getItem_value="+item.getItem_value());
							if (lstCopy.contains(item.getItem_id())){
								itemDefault = new ItemJobFormDefaultValue();
								itemDefault.setItem_id(item.getItem_id());
								itemDefault.setItem_type(item.getItem_type());
								itemDefault.setItem_value(item.getItem_value());
								itemDefault.setRow_sn(item.getRow_sn());
								// Copied values are always editable, carry default_row -1 and are
								// marked as not app values, whatever the source item had.
								itemDefault.setIs_readonly("N");
								itemDefault.setDefault_row(-1);
								itemDefault.setIsAppValue(false);
								lstCopyValue.add(itemDefault);
							}
						}
						TraceUtility.traceData(TraceType.verbose, TAG, "getCopyData().lstCopyValue="+ItemJobFormDefaultValue.convListToString(lstCopyValue));
					}
				}
			}
		}
	}

	/**
	 * Reads the crash cache saved for this screen. Returns the saved form data, or null when no
	 * BUNDLE_FORM_CRASH_CACHE_DATA entry exists. As a side effect it replaces lstDelFile and
	 * lstDelAppFile when their entries are found.
	 */
	private ItemAppFormTempData getCacheFormData(){
		TraceUtility.traceData(TraceType.verbose, TAG, "getCacheData");

		ItemAppFormTempData rItemAppFormTempData = null;
		List<ItemAppTransation> lstData = (List<ItemAppTransation>)appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.crash, 0);
		// When the same tid occurs more than once, the last entry in the list wins.
		for(ItemAppTransation item : lstData){
			TraceUtility.traceData(TraceType.verbose, TAG, "item.getTid() = "+item.getTid());
			if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")){
				rItemAppFormTempData = ItemAppFormTempData.convStringToItem(item.getTdata());
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL")){
				lstDelFile = AppUtility.convJsonToArrayList(item.getTdata());
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_DEL")){
				lstDelAppFile = AppUtility.convJsonToArrayList(item.getTdata());
			}
		}

		return rItemAppFormTempData;
	}

	/**
	 * Restores screen state after the system destroyed the activity. Each field is overwritten
	 * only when its key is present, so missing keys keep the defaults set at field declaration.
	 */
	private void getCacheData(Bundle bundle){
		TraceUtility.traceData(TraceType.verbose, TAG, "getCacheData");

		// The presence of this key, not its value, turns off the crash-recovery check. It is off
		// even when the stored flag is false.
		if(bundle.containsKey("BUNDLE_IsSysDestroy")){
			isSysRecovery = bundle.getBoolean("BUNDLE_IsSysDestroy");
			isCrashRecoverCheck = false;
		}
		if(bundle.containsKey("BUNDLE_FORMID")){
			strFormID = bundle.getString("BUNDLE_FORMID");
		}
		if(bundle.containsKey("BUNDLE_INT_FLOWID")){
			intFlowID = bundle.getInt("BUNDLE_INT_FLOWID");
		}
		if(bundle.containsKey("BUNDLE_FORM_TYPE")){
			strFormtype = bundle.getString("BUNDLE_FORM_TYPE");
		}
		if(bundle.containsKey("BUNDLE_JOBSN")){
			strJobSN = bundle.getString("BUNDLE_JOBSN");
		}
		if(bundle.containsKey("BUNDLE_FORMSN")){
			strFormSN = bundle.getString("BUNDLE_FORMSN");
		}
		if(bundle.containsKey("BUNDLE_IS_NEW")){
			isNew = bundle.getBoolean("BUNDLE_IS_NEW");
		}
		if(bundle.containsKey("BUNDLE_IS_FLOW")){
			isFlow = bundle.getBoolean("BUNDLE_IS_FLOW");
		}
		if(bundle.containsKey("BUNDLE_IS_FLOWIDCHANGE")){
			isFlowIDChange = bundle.getBoolean("BUNDLE_IS_FLOWIDCHANGE");
		}
		if(bundle.containsKey("BUNDLE_IS_DATAUPDATE")){
			isDataUpdate = bundle.getBoolean("BUNDLE_IS_DATAUPDATE");
		}

		if(bundle.containsKey("BUNDLE_IS_Original_g")){
			isOriginal_g = bundle.getBoolean("BUNDLE_IS_Original_g");
		}
		if(bundle.containsKey("BUNDLE_IMG_REQUEST_CODE")){
			iGetPhotoItemRequestCode = bundle.getInt("BUNDLE_IMG_REQUEST_CODE");
		}
		if(bundle.containsKey("BUNDLE_IMG_PATH")){
			sGetPhotoItemPath = bundle.getString("BUNDLE_IMG_PATH");
		}
		if (bundle.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
			sGetPhotoItemPathArray = bundle.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		}
		if(bundle.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")){
			isGetInfoByEXIF = bundle.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
		}
		if(bundle.containsKey("BUNDLE_S_IS_FROM_CAMERA")){
			isFromCamera = bundle.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
		}
		if(bundle.containsKey("BUNDLE_S_FILE_ACTION_TYPE")){
			// valueOf throws IllegalArgumentException if the stored string is not a FileActionType
			// constant name.
			fileActionType = AppUtilityEnum.FileActionType.valueOf(bundle.getString("BUNDLE_S_FILE_ACTION_TYPE"));
		}
		if(bundle.containsKey("BUNDLE_ITEM_KEY")){
			lstSysRecoveryItemKey = bundle.getStringArrayList("BUNDLE_ITEM_KEY");
		}
		if(bundle.containsKey("BUNDLE_CURRENT_PAGE")){
			// The restored page becomes both the current page and the page to return to after
			// recovery. Without the key both stay at -1.
			intSysRecoveryPage = intCurrentPage = bundle.getInt("BUNDLE_CURRENT_PAGE");
		}
		if(bundle.containsKey("BUNDLE_DEL_FILE")){
			lstDelFile = bundle.getStringArrayList("BUNDLE_DEL_FILE");
		}
		if(bundle.containsKey("BUNDLE_NEW_FILE")){
			lstNewFile = bundle.getStringArrayList("BUNDLE_NEW_FILE");
		}
		if(bundle.containsKey("BUNDLE_FormAttach")){
			gItemFormAttach = ItemFormAttach.convStringToItem(bundle.getString("BUNDLE_FormAttach"));
		}
		if(bundle.containsKey("BUNDLE_Calc_info")){
			sCalc_info = bundle.getString("BUNDLE_Calc_info");//返回計算前總計信息
		}
		if(bundle.containsKey("BUNDLE_NowCalcDateTime")){
			sNowCalcDateTime = bundle.getString("BUNDLE_NowCalcDateTime");//返回計算日期和時刻
		}

		// Leave and overtime details are restored only from the bundle here. The cache entries
		// below carry the form definition, form data and attachments.
		if(bundle.containsKey("BUNDLE_LVDetails")){
			lstLVDetails = ItemDetailsLV.convStringToList(bundle.getString("BUNDLE_LVDetails"));
		}
		if(bundle.containsKey("BUNDLE_OTDetails")){
			lstOTDetails = ItemDetailsOT.convStringToList(bundle.getString("BUNDLE_OTDetails"));
		}
		if (bundle.containsKey("BUNDLE_WATERMARK_INFO")){
			infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(bundle.getString("BUNDLE_WATERMARK_INFO"));
		}
		if(bundle.containsKey("BUNDLE_lstDelAppFile")){
			lstDelAppFile = bundle.getStringArrayList("BUNDLE_lstDelAppFile");
		}
		if(bundle.containsKey("BUNDLE_lstNewAppFile")){
			lstNewAppFile = bundle.getStringArrayList("BUNDLE_lstNewAppFile");
		}
		if(bundle.containsKey("BUNDLE_gItemAppFile")){
			gItemAppFile = ItemAppFile.convStringToItem(bundle.getString("BUNDLE_gItemAppFile"));
		}

		// Large data such as the form definition and attachment lists comes from the app cache for
		// this activity level rather than from the bundle. Unknown tids are ignored.
		List<ItemAppTransation> lstData = (List<ItemAppTransation>)appMain.getCacheDataByType(TAG,true,iActivityLevel);
		for (ItemAppTransation item : lstData) {
			if (item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")) {
				mItemDynamicForm = ItemDynamicForm.convStringToItem(item.getTdata());
				// The group list is only refreshed when the form parses. A failed parse leaves
				// litItemDynamicGroup as it was.
				if (mItemDynamicForm != null) {
					litItemDynamicGroup = mItemDynamicForm.getGroups();
				}
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormData")) {
				itemFormData = ItemFormData.convStringToItem(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
				lstFormAttach = ItemFormAttach.convStringToList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
				mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
				lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
				mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
			}
		}
	}

	/**
	 * Shows the photo-source choice list, or goes straight to the camera. Dialog keys: 0 means
	 * camera, 1 means photo, 2 means camera original and 3 means photo original. Keys 2 and 3 keep
	 * the image uncompressed.
	 */
	private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean isPhotoNoCompress) {
		TraceUtility.traceData(TraceType.verbose, TAG, "Func.doPickPhotoAction Start");
		TraceUtility.traceData(TraceType.verbose, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
		TraceUtility.traceData(TraceType.verbose, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
		TraceUtility.traceData(TraceType.verbose, TAG, "doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);
		// isPhotoNoCompress forces original size. Otherwise a long click asks for the original and
		// a short click for the compressed image.
		if (isPhotoNoCompress) {
			isOriginal_g = true;
		} else {
			isOriginal_g = isLongClick;
		}
		List<String> lstDataSrc = new ArrayList<String>();
		String sData = "";
		String sData_0;
		String sData_1;
		String sData_2;
		String sData_3;
		// A long click offers the original-size choices as well. With isPhotoNoCompress only the
		// original choices (2 and 3) are listed. For example, a long click with no camera-only
		// flag and compression allowed lists 0, 1, 2 and 3.
		if (isLongClick) {
			if (isCameraOnly) {
				if (isPhotoNoCompress) {
					sData_2 = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
					lstDataSrc.add(sData_2);
				} else {
					sData_0 = "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
					sData_2 = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
					lstDataSrc.add(sData_0);
					lstDataSrc.add(sData_2);
				}
			} else {
				if (isPhotoNoCompress) {
					sData_2 = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
					sData_3 = "{'key':'3','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}";
					lstDataSrc.add(sData_2);
					lstDataSrc.add(sData_3);
				} else {
					sData_0 = "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
					sData_1 = "{'key':'1','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}";
					sData_2 = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
					sData_3 = "{'key':'3','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}";
					lstDataSrc.add(sData_0);
					lstDataSrc.add(sData_1);
					lstDataSrc.add(sData_2);
					lstDataSrc.add(sData_3);
				}
			}
		} else {
			// A short click with camera only needs no choice. It takes the photo at once and
			// leaves lstDataSrc empty, so no dialog opens below.
			if (isCameraOnly) {
				doTakePhoto();
			} else {
				if (isPhotoNoCompress) {
					sData_2 = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
					sData_3 = "{'key':'3','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}";
					lstDataSrc.add(sData_2);
					lstDataSrc.add(sData_3);
				} else {
					sData_0 = "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
					sData_1 = "{'key':'1','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}";
					lstDataSrc.add(sData_0);
					lstDataSrc.add(sData_1);
				}
			}
		}
		// The entries are joined into one JSON-style array, for example "[{...key 0...},{...key
		// 1...}]", and parsed into list rows for the dialog.
		if (lstDataSrc != null && lstDataSrc.size() > 0) {
			String sTitle = getResources().getString(R.string.image_new_Title);
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (int i = 0; i < lstDataSrc.size(); i++) {
				sb.append(lstDataSrc.get(i));
				if (i < lstDataSrc.size() - 1) {
					sb.append(",");
				}
			}
			sb.append("]");
			sData = sb.toString();
			List<ItemListData> data = ItemListData.convStringToList(sData);

			// While a choice dialog is still showing, a second tap returns here instead of
			// stacking another dialog. Checking first also keeps the reference to the visible one.
			Dialog dig = alertdig;
			if (dig != null && dig.isShowing()) {
				return;
			}
			// The selected row goes to handler_Dialog. Its key decides which photo action runs.
			alertdig = new DialogFactory().createListDialogGravity(mContext, sTitle, data, handler_Dialog, false, true, Gravity.CENTER);
			alertdig.show();
		}
	}
}
