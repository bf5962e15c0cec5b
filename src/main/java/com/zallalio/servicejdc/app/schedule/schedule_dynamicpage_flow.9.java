package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.attach.AttachImageHost;
import app.dialog.AddressCallback;
import app.dialog.LocationCallback2;

public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost {

	public static final String TAG = schedule_dynamicpage_flow.class.getSimpleName();

	private Dialog alertdig;

	private Context mContext;

	private ItemPlace myItemPlace;
	private MDSLocationService mdsLocationService;

	private List<ItemDetailsLV> lstLVDetails;
	private List<ItemDetailsOT> lstOTDetails;

	private String strFormID, strFormtype, strJobSN, strFormSN, strReplyCode;
	private int intFlowID;

	private AppMain appMain;
	private ItemDynamicForm mItemDynamicForm = null;
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	private ItemFormAttach gItemFormAttach = null;
	private ItemJobForm itemJobForm;
	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
	private HashMap<String, TableLayout> mapTableObject = new HashMap<>();
	private HashMap<String, String> mapColObjTableSn = new HashMap<>();
	private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
	private List<ItemDynamicObject> lstObject = new ArrayList<>();
	private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<>();
	private List<ItemJobFormValue> lstPreValue = new ArrayList<>();
	private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
	private ArrayList<String> lstDelFile = new ArrayList<String>();
	private ArrayList<String> lstNewFile = new ArrayList<String>();
	private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
	private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
	private ArrayList<String> lstDelAppFile = new ArrayList<String>();
	private ArrayList<String> lstNewAppFile = new ArrayList<String>();
	private ItemAppFile gItemAppFile = null;
	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
	private HashMap<String,ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
	
	private boolean isNew = false;
	private boolean isDataUpdate = false;
	private boolean isFlowIDChange = false;
	private boolean isFlow = false;
	private boolean isOriginal_g = false;
	private boolean isFromCamera = true;
	private boolean isGetInfoByEXIF = false;
	private boolean isSaveData = false;
	
	/**
	 * 照片或是DynamicTable
	 */
	private int iGetPhotoItemRequestCode;

	private String sGetPhotoItemPath = null;

	private String[] sGetPhotoItemPathArray = null;
	
	private int intCurrentPage = -1;
	
	private boolean isSysRecovery = false;
	private int intSysRecoveryPage = -1;
	private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();

	private String sCalc_info = "";
	private String sNowCalcDateTime = "";

	private boolean isCrashRecoverCheck = true;
	private boolean isNewFlag = false;

	private DynamicDataObject dynamicDataObject;

	private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

	/**
	 * Resets the form to an empty record and deletes its files, then rebuilds the page. A null
	 * tItemJobForm does nothing. On success the page state is rebuilt from the database in the
	 * same order as a fresh load: clear caches, reload the job form, settle the flow id, recompute
	 * isNew, reset the page, then show.
	 */
	private void delSingleWriteForm(ItemJobForm tItemJobForm){
		if(tItemJobForm != null){
			ItemJobForm vItemJobForm = new ItemJobForm();
			vItemJobForm.setJob_sn(tItemJobForm.getJob_sn());
			vItemJobForm.setForm_id(tItemJobForm.getForm_id());
			vItemJobForm.setRequired("N");
			// The default value is reread from the database by strJobSN and strFormID, not from
			// tItemJobForm. The reset record keeps the stored defaults while app_value,
			// assign_data and calc_info are cleared.
			vItemJobForm.setDefault_value(AppUtility.baseDBHelper.getJobForm(strJobSN, strFormID).getDefault_value());
			vItemJobForm.setApp_value(null);
			vItemJobForm.setIsFinish("N");
			vItemJobForm.setApp_status(BaseDBSettings.FormsDataAppStatus.Finish.getCode());
			// A flow id of -1 is what the reload below tests for to decide whether the current
			// intFlowID and strReplyCode are written back onto the record.
			vItemJobForm.setBpm_flow_id(-1);
			vItemJobForm.setApp_isSendFail("N");
			vItemJobForm.setReply_code(tItemJobForm.getReply_code());
			vItemJobForm.setForm_category_name(tItemJobForm.getForm_category_name());
			vItemJobForm.setAssign_data(null);
			vItemJobForm.setCalc_info(null);
			vItemJobForm.setForm_modify_dttm("");
			// Every attachment still held by the form, plus the pending deleted and newly added
			// paths, is queued for deletion. A reset therefore drops both the saved files and the
			// ones added in this session.
			List<ItemFormAttach> itemFormAttaches = joinFormAttach(lstFormAttach, mapTableAttach);
			List<String> lstDelFiles = new ArrayList<String>();
			if (lstDelFile != null) {
				lstDelFiles.addAll(lstDelFile);
			}
			if (lstNewFile!=null){
				lstDelFiles.addAll(lstNewFile);
			}

			if (itemFormAttaches != null) {
				for (ItemFormAttach ifa : itemFormAttaches) {
					lstDelFiles.add(ifa.getAtt_path());
				}
			}
			List<ItemAppFile> lstAppFileAll = joinFormAppFile(lstItemAppFile,mapTableItemAppFile);
			List<String> lstDelAppFiles = new ArrayList<String>();
			if (lstDelAppFile != null) {
				lstDelAppFiles.addAll(lstDelAppFile);
			}
			if (lstNewAppFile!=null){
				lstDelAppFiles.addAll(lstNewAppFile);
			}

			if (lstAppFileAll != null) {
				for (ItemAppFile ifa : lstAppFileAll) {
					lstDelAppFiles.add(ifa.getFile_id());
				}
			}
			TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"lstDefaultValue_old+="+ItemJobFormDefaultValue.convListToString(vItemJobForm.getDefault_value()));

			// Paths that came from the server prefill map are taken back out of the delete list,
			// so resetting this form never removes attachments that were prefilled from the
			// server. When that map is null, nothing is excluded.
			lstDelFiles.removeAll(excludeDelPreImage(lstDelFiles));

			ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveJobFormData(strJobSN,vItemJobForm,null,lstDelFiles,null,lstDelAppFiles);
			// Only a status of "0" counts as success; any other status leaves every field and
			// temporary list untouched and just shows the error, so the user can retry with the
			// same pending deletions.
			if(isStringEqualsIgnoreCase(itemAppStatus.getStatus(),"0")){
				//Success
				dynamicDataObject.clear2();

				//上層callback
				isSaveData = true;

				//清空暫存 lstDelFile,lstNewFile
				lstDelFile = new ArrayList<String>();
				lstDelAppFile = new ArrayList<String>();
				lstNewFile = new ArrayList<String>();
				lstNewAppFile = new ArrayList<String>();


				//清空使用陣列
				mapTableValue.clear();
				mapTableObject.clear();
				mapColObjTableSn.clear();
				mapObjectIdx.clear();
				lstObject.clear();
				lstDefaultValue.clear();
				lstPreValue.clear();

				// The counter is released only when it exists, which avoids a null dereference
				// right after clear2.
				if(dynamicDataObject.countUtilities != null) dynamicDataObject.releaseCounter();

				//重新取得預設值
				itemJobForm = AppUtility.baseDBHelper.getJobForm(strJobSN,strFormID);
				// Flow id -1 or an empty reply code means the stored record holds no flow, so the
				// activity's own values are kept. Otherwise the stored flow id and reply code
				// replace the activity's values.
				if(itemJobForm.getBpm_flow_id()==-1) {
					itemJobForm.setBpm_flow_id(intFlowID);
					itemJobForm.setReply_code(strReplyCode);
				}
				else if(isEmptyString(itemJobForm.getReply_code())){
					itemJobForm.setBpm_flow_id(intFlowID);
					itemJobForm.setReply_code(strReplyCode);
				}
				else{
					intFlowID = itemJobForm.getBpm_flow_id();
					strReplyCode = itemJobForm.getReply_code();
				}

				//是不是新項目
				if(itemJobForm.getApp_value() == null || itemJobForm.getApp_value().size() <= 0){
					isNew = true;
				}
				else {
					isNew = false;
				}

				isNewFlag = isNew;

				// -1 means no page has been shown yet, so showData starts again from the
				// beginning.
				intCurrentPage = -1;

				// The prefill map is dropped so the next showData builds it again. Until then
				// excludeDelPreImage excludes nothing.
				mapFormAttach_FromServer_PreFill = null;

				showData(null);
			}
			else {
				//Error
				showSendErrorMessage(itemAppStatus);
			}
		}
	}

	/**
	 * Looks up an address for tip and then opens the camera. The loading dialog is closed in the
	 * callback, so it stays up until the address arrives. When the address is null or empty, the
	 * text "lat,lng" is passed instead, for example "25.03,121.56".
	 */
	private void doGetAddress(final ItemPlace tip){
		mdsLocationService.setAddressCallback(new AddressCallback() {
			
			@Override
			public void sentAddressCallback(String s) {
				closeLoadingdialog();
				ItemPlace finalLocation = tip;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test","callback address: " + s);
				finalLocation.setAddress(s);
				myItemPlace = finalLocation;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test","myItemPlace=(2)");

				if(myItemPlace.getAddress()==null || isEmptyString(myItemPlace.getAddress())) {
					String sLocation = myItemPlace.getLat()+","+myItemPlace.getLng();
					// Falls back to the raw coordinates so the camera is still launched when the
					// address lookup returns nothing.
					bundleLocationLaunchCamera(sLocation);
				}else{
					bundleLocationLaunchCamera(myItemPlace.getAddress());
				}
			}
		});
		mdsLocationService.requestAddress(tip);
	}

	/**
	 * With "both", the user picks between file and video in a dialog whose keys are 1 and 2,
	 * handled by handler_file_picker_Dialog. "file" and "video" act at once. Any other type does
	 * nothing.
	 */
	private void doPickFileAction(AppUtilityEnum.FileActionType actionType) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickFileAction", "Start");
		if(actionType == AppUtilityEnum.FileActionType.both) {
			String tSubject = this.getResources().getString(R.string.add_file);
			List<ItemListData> boardSubjectsData = ItemListData.convStringToList(
					"["
							+ "{'key':'" + 1 + "','subject':'" + this.getResources().getString(R.string.pick_file) + "','is_select':" + false + "}"
							+ ",{'key':'" + 2 + "','subject':'" + this.getResources().getString(R.string.video_upload) +"','is_select':" + false + "}"
							+ "]");
			// No second dialog is created while one is already showing, so repeated taps cannot
			// stack dialogs.
			if(alertdig==null || !alertdig.isShowing()) {
				alertdig = new DialogFactory().createListDialogGravity(mContext, tSubject, boardSubjectsData, handler_file_picker_Dialog, false, true, Gravity.CENTER);
				alertdig.show();
			}
		}
		else {
			if(actionType == AppUtilityEnum.FileActionType.file) {
				showFileSelect();
			}
			else if(actionType == AppUtilityEnum.FileActionType.video){
				doTakeVideo();
			}
		}
	}

	/**
	 * Builds the photo source menu. The keys are 0 for camera, 1 for photo, 2 for camera original
	 * and 3 for photo original, and handler_Dialog reads these keys. A long press offers the
	 * "original" choices as well. isPhotoNoCompress restricts the menu to the original choices
	 * only. A short press with camera only opens the camera directly and shows no menu.
	 */
	private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean isPhotoNoCompress) {
		TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(type, TAG, "Func.doPickPhotoAction Start" );
		TraceUtility.traceData(type, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
		TraceUtility.traceData(type, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
		TraceUtility.traceData(type, TAG, "doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);
		// isOriginal_g is always true when compression is off. Otherwise it follows the long
		// press.
		if(isPhotoNoCompress){
			isOriginal_g=true;
		}
		else{
			isOriginal_g=isLongClick;
		}
		String sList = "";
		List<String> lst = new ArrayList<String>();
		if(isLongClick) {
			if(isCameraOnly) {
				if(isPhotoNoCompress){
					String sKey = "2";
					String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera_original);
					String sSelected = "false";
					sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
					lst.add(sList);
				}else{
					{
						String sKey = "0";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
					{
						String sKey = "2";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera_original);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
				}
			}
			else {
				if(isPhotoNoCompress){
					String sKey2 = "2";
					String sSubject2 = this.getResources().getString(R.string.schedule_note_photo_action_camera_original);
					String sSelected2 = "false";
					String sList2 = "{'key':'"+sKey2+"','subject':'"+sSubject2+"','is_select':"+sSelected2+"}";
					lst.add(sList2);

					String sKey = "3";
					String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_photo_original);
					String sSelected = "false";
					sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
					lst.add(sList);
				}else{
					{
						String sKey = "0";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
					{
						String sKey = "1";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_photo);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
					{
						String sKey = "2";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera_original);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
					{
						String sKey = "3";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_photo_original);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
				}
			}
		}
		else {
			if(isCameraOnly) {
				doTakePhoto();
			}
			else {
				if(isPhotoNoCompress){
					{
						String sKey = "2";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera_original);
						String sSelected = "false";
						String sList2 = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList2);
					}
					{
						String sKey = "3";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_photo_original);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
				}else{
					{
						String sKey = "0";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
					{
						String sKey = "1";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_photo);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
				}
			}
		}
		// An empty list means the camera was already opened directly, so no dialog is shown.
		if(lst.size() > 0) {
			String tSubject = this.getResources().getString(R.string.image_new_Title); 
			sList = "[";
			// Joins the entries into a JSON array. For example, two entries give "[{..},{..}]",
			// with a comma between entries but none after the last one.
			for (int i = 0; i < lst.size(); i++) {
				sList += lst.get(i);
				if(i < lst.size()-1) {
					sList += ",";
				}
			}
			sList += "]";
			List<ItemListData> boardSubjectsData = ItemListData.convStringToList(sList);
			if(alertdig==null || !alertdig.isShowing()) {
				alertdig = new DialogFactory().createListDialogGravity(mContext, tSubject, boardSubjectsData, handler_Dialog, false, true, Gravity.CENTER);
				alertdig.show();
			}
		}
	}

	/**
	 * Returns the paths in lstDelFiles that are keys of the server prefill map. The caller removes
	 * these paths so that they are not deleted. A null map returns an empty list.
	 */
	private List<String> excludeDelPreImage(List<String> lstDelFiles) {
		List<String> lstExcludedFiles = new ArrayList<String>();
		if (mapFormAttach_FromServer_PreFill == null) return lstExcludedFiles;
		for (String sFilePath : lstDelFiles) {
			if (mapFormAttach_FromServer_PreFill.containsKey(sFilePath))
				lstExcludedFiles.add(sFilePath);
		}
		return lstExcludedFiles;
	}

	/**
	 * Restores activity state from the bundle. Each value is set only when its key is present, so
	 * a missing key keeps the field's current value or its initializer. Large form data comes from
	 * the app cache instead of the bundle.
	 */
	private void getCacheData(Bundle t) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
		// A restored system destroy turns off the crash recovery check, so the recovery prompt is
		// not shown again.
		if(t.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = t.getBoolean("BUNDLE_IsSysDestroy");
			isCrashRecoverCheck = false;
		}
		if(t.containsKey("BUNDLE_FORMID")) strFormID = t.getString("BUNDLE_FORMID");
		if(t.containsKey("BUNDLE_INT_FLOWID")) intFlowID = t.getInt("BUNDLE_INT_FLOWID");
		if(t.containsKey("BUNDLE_FORM_TYPE")) strFormtype = t.getString("BUNDLE_FORM_TYPE");
		if(t.containsKey("BUNDLE_JOBSN")) strJobSN = t.getString("BUNDLE_JOBSN");
		if(t.containsKey("BUNDLE_FORMSN")) strFormSN = t.getString("BUNDLE_FORMSN");
		if(t.containsKey("BUNDLE_IS_NEW")) isNew = t.getBoolean("BUNDLE_IS_NEW");
		if(t.containsKey("BUNDLE_IS_FLOW")) isFlow = t.getBoolean("BUNDLE_IS_FLOW");
		if(t.containsKey("BUNDLE_IS_FLOWIDCHANGE")) isFlowIDChange = t.getBoolean("BUNDLE_IS_FLOWIDCHANGE");
		if(t.containsKey("BUNDLE_IS_DATAUPDATE")) isDataUpdate = t.getBoolean("BUNDLE_IS_DATAUPDATE");
		if(t.containsKey("BUNDLE_IS_Original_g")) isOriginal_g = t.getBoolean("BUNDLE_IS_Original_g");
		if(t.containsKey("BUNDLE_IMG_REQUEST_CODE")) iGetPhotoItemRequestCode = t.getInt("BUNDLE_IMG_REQUEST_CODE");
		if(t.containsKey("BUNDLE_IMG_PATH")) sGetPhotoItemPath = t.getString("BUNDLE_IMG_PATH");
		if(t.containsKey("BUNDLE_IMG_PATH_ARRAY")) sGetPhotoItemPathArray = t.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		if(t.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")) isGetInfoByEXIF = t.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
		if(t.containsKey("BUNDLE_S_IS_FROM_CAMERA")) isFromCamera = t.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
		// valueOf throws when the stored name is not a FileActionType constant.
		if(t.containsKey("BUNDLE_S_FILE_ACTION_TYPE")) fileActionType = AppUtilityEnum.FileActionType.valueOf(t.getString("BUNDLE_S_FILE_ACTION_TYPE"));
		if(t.containsKey("BUNDLE_ITEM_KEY")) lstSysRecoveryItemKey = t.getStringArrayList("BUNDLE_ITEM_KEY");
		// The same saved page is used both as the page to restore and as the current page.
		if(t.containsKey("BUNDLE_CURRENT_PAGE")) intSysRecoveryPage = intCurrentPage = t.getInt("BUNDLE_CURRENT_PAGE");
		if(t.containsKey("BUNDLE_DEL_FILE")) lstDelFile = t.getStringArrayList("BUNDLE_DEL_FILE");
		if(t.containsKey("BUNDLE_NEW_FILE")) lstNewFile = t.getStringArrayList("BUNDLE_NEW_FILE");
		if(t.containsKey("BUNDLE_FormAttach")) gItemFormAttach  = ItemFormAttach.convStringToItem(t.getString("BUNDLE_FormAttach"));
		if(t.containsKey("BUNDLE_Calc_info")) sCalc_info  = t.getString("BUNDLE_Calc_info");
		if(t.containsKey("BUNDLE_NowCalcDateTime")) sNowCalcDateTime  = t.getString("BUNDLE_NowCalcDateTime");
		if(t.containsKey("BUNDLE_LVDetails")) lstLVDetails  = ItemDetailsLV.convStringToList(t.getString("BUNDLE_LVDetails"));
		if(t.containsKey("BUNDLE_OTDetails")) lstOTDetails = ItemDetailsOT.convStringToList(t.getString("BUNDLE_OTDetails"));

		if(t.containsKey("BUNDLE_lstDelAppFile")) lstDelAppFile = t.getStringArrayList("BUNDLE_lstDelAppFile");
		if(t.containsKey("BUNDLE_lstNewAppFile")) lstNewAppFile = t.getStringArrayList("BUNDLE_lstNewAppFile");
		if(t.containsKey("BUNDLE_gItemAppFile")) gItemAppFile = ItemAppFile.convStringToItem(t.getString("BUNDLE_gItemAppFile"));
		if(t.containsKey("BUNDLE_WATERMARK_INFO")) infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(t.getString("BUNDLE_WATERMARK_INFO"));

		// Cached entries are matched by tid, ignoring case, and entries with unknown tids are
		// ignored. A form whose data fails to convert leaves litItemDynamicGroup unchanged.
		List<ItemAppTransation> itemAppTransations = (List<ItemAppTransation>) appMain.getCacheDataByType(TAG, true, iActivityLevel);
		for (ItemAppTransation it : itemAppTransations) {
			//內容單頭_表單
			if(it.getTid().equalsIgnoreCase("BUNDLE_F_FORM")){
				mItemDynamicForm = ItemDynamicForm.convStringToItem(it.getTdata());
				if(mItemDynamicForm!=null) litItemDynamicGroup = mItemDynamicForm.getGroups();
			}
			//內容單身_表單
			else if(it.getTid().equalsIgnoreCase("BUNDLE_F_FormData")){
				itemJobForm = ItemJobForm.convStringToItem(it.getTdata());
			}
			else if(it.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")){
				lstFormAttach = ItemFormAttach.convStringToList(it.getTdata());
			}
			else if(it.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")){
				mapTableAttach = ItemFormAttach.convStringToMapList(it.getTdata());
			}
			else if(it.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
				lstItemAppFile  = ItemAppFile.convStringToList(it.getTdata());
			}
			else if(it.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
				mapTableItemAppFile = ItemAppFile.convStringToMapList(it.getTdata());
			}
		}
	}
}
