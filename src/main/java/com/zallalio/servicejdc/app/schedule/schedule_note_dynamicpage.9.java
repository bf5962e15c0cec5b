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
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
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
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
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

public  class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2,AttachImageHost {
	public static final String TAG;
	private Context mContext;
	private ItemDynamicForm mItemDynamicForm=null;
	private List<ItemDynamicGroup> litItemDynamicGroup=null;
	private AlertDialogHelper alertDialogHelper=null;
	private ItemFormAttach gItemFormAttach=null;
	private AppMain appMain;
	private DynamicDataObject dynamicDataObject;
	private HashMap<String,ItemDynamicTable> mapTableValue=new HashMap<String,ItemDynamicTable>();
	private HashMap<String, TableLayout> mapTableObject=new HashMap<String, TableLayout>();
	private HashMap<String,String> mapColObjTableSn=new HashMap<String,String>();
	private HashMap<String, Integer> mapObjectIdx=new HashMap<String,Integer>();
	private List<ItemDynamicObject> lstObject=new ArrayList<ItemDynamicObject>();
	private List<ItemJobFormDefaultValue> lstDefaultValue=new ArrayList<ItemJobFormDefaultValue>();
	private List<ItemJobFormDefaultValue> lstDefaultValue_old=new ArrayList<ItemJobFormDefaultValue>();
	private List<ItemJobFormValue> lstPreValue=new ArrayList<ItemJobFormValue>();
	private List<ItemFormAttach> lstFormAttach=new ArrayList<ItemFormAttach>();
	private Map<String,List<ItemFormAttach>> mapTableAttach=new HashMap<String,List<ItemFormAttach>>();
	private ArrayList<String> lstDelFile=new ArrayList<String>();			//欲刪除之File/img path
	private ArrayList<String> lstNewFile=new ArrayList<String>();			//新增之File/img path
	private List<ItemAppFile> lstItemAppFile=new ArrayList<ItemAppFile>();
	private Map<String,List<ItemAppFile>> mapTableItemAppFile=new HashMap<String,List<ItemAppFile>>();
	private ArrayList<String> lstDelAppFile=new ArrayList<String>();
	private ArrayList<String> lstNewAppFile=new ArrayList<String>();
	private HashMap<String,ItemFormAttach> mapFormAttach_FromServer_PreFill=null; //僅用作資料比對計算後前端預輸入圖片
	private String strJobSN;
	private String strFormID;
	private boolean isFlow=false;
	private boolean isDataUpdate=false; 			//表單資料是否變更
	private boolean isOriginal_g=false;		//false=選擇壓縮模式	true=選擇原圖模式
	private boolean isFromCamera =true;
	private boolean isGetInfoByEXIF = false;
	private int iGetPhotoItemRequestCode;
	private ItemPlace myItemPlace;
	private String sGetPhotoItemPath=null;
	private String sGetPhotoItemPathArray[]=null;
	private Dialog alertdig;								//開啟選項視窗的dialog
	private int intCurrentPage=-1;
	private boolean isSysRecovery=false;
	private int intSysRecoveryPage=-1;
	private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();
	private boolean isCrashRecoverCheck = true;
	private ItemJobForm itemJobForm;
	private MDSLocationService mdsLocationService;

	private AppUtilityEnum.FileActionType fileActionType=AppUtilityEnum.FileActionType.file;

	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

	/**
	 * 重新填單：清除目前填寫資料後重新顯示表單
	 */
	private void delSingleWriteForm(ItemJobForm writeForm)
	{
		if(writeForm!=null)
		{
			ItemJobForm singleWriteForm1=new ItemJobForm();
			singleWriteForm1.setJob_sn(writeForm.getJob_sn());//表單流水號
			singleWriteForm1.setForm_id(writeForm.getForm_id());
			singleWriteForm1.setRequired("N");
			singleWriteForm1.setDefault_value(AppUtility.baseDBHelper.getJobForm(strJobSN,strFormID).getDefault_value());
			singleWriteForm1.setApp_value(null);
			singleWriteForm1.setIsFinish("N");
			singleWriteForm1.setApp_status(BaseDBSettings.FormsDataAppStatus.Finish.getCode());
			singleWriteForm1.setBpm_flow_id(-1);
			singleWriteForm1.setApp_isSendFail("N");
			singleWriteForm1.setReply_code(writeForm.getReply_code());
			singleWriteForm1.setForm_category_name(writeForm.getForm_category_name());
			singleWriteForm1.setAssign_data(null);
			singleWriteForm1.setCalc_info(null);
			singleWriteForm1.setForm_modify_dttm("");
			// The deletion list merges pending deletes, newly added paths and every attachment now
			// shown on the form and in its tables, so a refill drops all files tied to the current
			// entry.
			List<ItemFormAttach> lstAttach=joinFormAttach(lstFormAttach, mapTableAttach);
			List<String> lstDelInFormfile=new ArrayList<String>();
			if(lstDelFile!=null)
				lstDelInFormfile.addAll(lstDelFile);
			if(lstNewFile!=null)
				lstDelInFormfile.addAll(lstNewFile);
			if(lstAttach!=null){
				for(ItemFormAttach file:lstAttach)
					lstDelInFormfile.add(file.getAtt_path());
			}
			List<ItemAppFile> lstAppFile=joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
			List<String> lstDelInAppFile=new ArrayList<String>();
			if(lstDelAppFile!=null)
				lstDelInAppFile.addAll(lstDelAppFile);
			if(lstNewAppFile!=null)
				lstDelInFormfile.addAll(lstNewAppFile);
			if(lstAttach!=null){
				for(ItemAppFile file:lstAppFile)
					lstDelInAppFile.add(file.getFile_id());
			}
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old+="+ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));
			//排除由Server預填的圖片
			lstDelInFormfile.removeAll(excludeDelPreImage(lstDelInFormfile));
			// The rebuilt form keeps the job number, form id, reply code and category, and takes
			// its default value fresh from the database. App value, assign data and calc info are
			// set to null, so the saved record holds no user input.
			ItemAppStatus tmpretstatus = AppUtility.dataprocess.saveJobForm(strJobSN, singleWriteForm1, null, lstDelInFormfile, null, lstDelInAppFile);
			// Local state is reset only when the save returns status "0". On any other status the
			// lists and maps keep their contents and the error is shown instead.
			if(isStringEqualsIgnoreCase(tmpretstatus.getStatus(),"0")){
				dynamicDataObject.clear2();
				lstDelFile=new ArrayList<String>();
				lstDelAppFile=new ArrayList<String>();
				lstNewFile=new ArrayList<String>();
				lstNewAppFile=new ArrayList<String>();
				mapTableValue.clear();
				mapTableObject.clear();
				mapColObjTableSn.clear();
				mapObjectIdx.clear();
				lstObject.clear();
				lstDefaultValue.clear();
				lstDefaultValue_old.clear();
				lstPreValue.clear();
				// releaseCounter is called only when a counter exists.
				if(dynamicDataObject.countUtilities!=null){
					dynamicDataObject.releaseCounter();
				}
				// The job form is read again after the save so that showData works from the stored
				// record rather than from the cleared one.
				itemJobForm = AppUtility.baseDBHelper.getJobForm(strJobSN,strFormID);
				// Setting the page to -1 together with nulling the prefill map makes showData
				// start from the first page and compute the server prefill afresh.
				intCurrentPage=-1;
				mapFormAttach_FromServer_PreFill=null;
				showData(null);
			}else{
				showSendErrorMessage(tmpretstatus);
			}

		}
	}

	private void doPickFileAction(AppUtilityEnum.FileActionType fileActionType){
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickFileAction", "Start");
		List<ItemListData> lstMenu;
		// "both" lets the user choose between key 1, pick a file, and key 2, upload a video. The
		// other two types go straight to their single action.
		if (fileActionType== AppUtilityEnum.FileActionType.both){
			String subject=getResources().getString(R.string.add_file);
			String item1 = "{'key':'" + 1 + "','subject':'" + getResources().getString(R.string.pick_file) + "','is_select':" + "false" + "}";
			String item2 = "{'key':'" + 2 + "','subject':'" + getResources().getString(R.string.video_upload) + "','is_select':" + "false" + "}";
			lstMenu= ItemListData.convStringToList("[" + item1 + "," + item2 + "]");
			// As with the photo menu, the file-or-video chooser is opened only when no other
			// chooser dialog is visible.
			if(alertdig==null||!alertdig.isShowing()){
				alertdig=new DialogFactory().createListDialogGravity(mContext, subject, lstMenu, handler_file_picker_Dialog, false,true, Gravity.CENTER);
				alertdig.show();
			}
		}
		else if(fileActionType== AppUtilityEnum.FileActionType.file){
			showFileSelect();
		}
		else if(fileActionType== AppUtilityEnum.FileActionType.video){
			doTakeVideo();
		}
	}

	private void doPickPhotoAction(final boolean isCameraOnly,final boolean isLongClick, final boolean isPhotoNoCompress)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"Func.doPickPhotoAction Start");
		List<String> lstMenu;
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"doPickPhotoAction.isCameraOnly="+isCameraOnly);
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"doPickPhotoAction.isLongClick="+isLongClick);
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"doPickPhotoAction.isPhotoNoCompress="+isPhotoNoCompress);
		// Original-size mode is forced when compression is disabled. Otherwise a long press alone
		// selects original mode, and the handlers read that choice from isOriginal_g.
		if(isPhotoNoCompress){
			isOriginal_g=true;
		}else{
			isOriginal_g=isLongClick;
		}

		lstMenu=new ArrayList<String>();
		if(isCameraOnly){			//此為拍照模式
			String item1 = "{'key':'" + 0 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':" + "false" + "}";
			String item3 = "{'key':'" + 2 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':" + "false" + "}";//拍照(原圖)

			// With the camera only, a long press shows a menu. Key 0 is a compressed shot and key
			// 2 is an original-size shot; when compression is disabled only key 2 is offered.
			if(isLongClick){		//顯示選項
				if(isPhotoNoCompress)
				{
					lstMenu.add(item3);
				}
				else
				{
					lstMenu.add(item1);
					lstMenu.add(item3);
				}
			}else{					//直接拍照
				// A short press in camera mode skips the menu. Both branches call doTakePhoto, and
				// the size is decided by the isOriginal_g value set above.
				if(isPhotoNoCompress)
				{
					//直接拍照(原圖)
					doTakePhoto();
				}
				else
				{
					//直接拍照
					doTakePhoto();
				}
			}
		}else{						//此為選圖模式
			String item1 = "{'key':'" + 0 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':" + "false" + "}";
			String item2 = "{'key':'" + 1 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':" + "false" + "}";
			String item3 = "{'key':'" + 2 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':" + "false" + "}";//拍照(原圖)
			String item4 = "{'key':'" + 3 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':" + "false" + "}"; //從相簿選取(原圖)

			// In picker mode, keys 0 and 1 are the compressed camera and album, and keys 2 and 3
			// are their original-size versions. A long press shows all four unless compression is
			// disabled.
			if(isLongClick){		//顯示選項，長按原圖
				if(isPhotoNoCompress)
				{
					lstMenu.add(item3);
					lstMenu.add(item4);
				}
				else
				{
					lstMenu.add(item1);
					lstMenu.add(item2);
					lstMenu.add(item3);
					lstMenu.add(item4);
				}
			}else if(isPhotoNoCompress){//顯示選項，原圖
				lstMenu.add(item3);
				lstMenu.add(item4);
			}
			else								//顯示選項，壓縮，模式
			{
				lstMenu.add(item1);
				lstMenu.add(item2);
			}
		}
		// The list is empty only on the direct-camera path, and there no dialog is built.
		if(lstMenu.size()>0){
			String title=getResources().getString(R.string.image_new_Title);
			String jsons="[";
			// The items are joined into a JSON array, with commas between them but not after the
			// last one, before being converted with convStringToList.
			for(int i=0;i<lstMenu.size();i++){
				jsons+=lstMenu.get(i);
				if(i<lstMenu.size()-1)
					jsons+=",";
			}
			jsons+="]";
			List<ItemListData> lists=ItemListData.convStringToList(jsons);
			// A new dialog is opened only if none is already showing, so repeated taps do not
			// stack menus.
			if(alertdig==null||!alertdig.isShowing()){
				alertdig=new DialogFactory().createListDialogGravity(mContext, title, lists, handler_Dialog, false,true, Gravity.CENTER);
				alertdig.show();
			}

		}

	}

	/**
	 * Returns the subset of allFiles that are server-prefilled images. Callers remove this subset
	 * so that those files are not deleted. When there is no prefill map the result is empty.
	 */
	private List<String> excludeDelPreImage(List<String> allFiles){
		List<String> delFiles=new ArrayList<String>();
		if(mapFormAttach_FromServer_PreFill!=null){
			for(String path:allFiles){
				if(mapFormAttach_FromServer_PreFill.containsKey(path))
					delFiles.add(path);
			}
		}
		return delFiles;
	}

	private void finishImmediateJobFormSend(String strErrorMessage)
	{
		closeLoading();

		if(isEmptyString(strErrorMessage))
		{
			// Result code 108 tells the caller the immediate send succeeded. If an error message
			// is present, the activity stays open and shows it.
			setResult(108);
			finish();
		}
		else
		{
			alertDialogHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle), strErrorMessage, false, AlertDialogHelper.MessageType.alert);
		}
	}

	private void getCacheData(Bundle savedInstanceState){
		// A saved BUNDLE_IsSysDestroy means the system recreated the activity, so the
		// crash-recovery check is turned off for this start.
		if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			isCrashRecoverCheck=false;
		}
		if(savedInstanceState.containsKey("BUNDLE_IS_FLOW"))
			isFlow=savedInstanceState.getBoolean("BUNDLE_IS_FLOW");
		if(savedInstanceState.containsKey("BUNDLE_IS_DATAUPDATE"))
			isDataUpdate=savedInstanceState.getBoolean("BUNDLE_IS_DATAUPDATE");
		if(savedInstanceState.containsKey("BUNDLE_IS_Original_g"))
			isOriginal_g=savedInstanceState.getBoolean("BUNDLE_IS_Original_g");
		if(savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE"))
			iGetPhotoItemRequestCode=savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
		if(savedInstanceState.containsKey("BUNDLE_IMG_PATH"))
			sGetPhotoItemPath=savedInstanceState.getString("BUNDLE_IMG_PATH");
		if(savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY"))
			sGetPhotoItemPathArray=savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		if(savedInstanceState.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF"))
		{
			isGetInfoByEXIF = savedInstanceState.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
		}
		if(savedInstanceState.containsKey("BUNDLE_S_IS_FROM_CAMERA"))
		{
			isFromCamera = savedInstanceState.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
		}
		if(savedInstanceState.containsKey("BUNDLE_S_FILE_ACTION_TYPE"))
		{
			// valueOf throws if the saved string is not a FileActionType name.
			fileActionType = AppUtilityEnum.FileActionType.valueOf(savedInstanceState.getString("BUNDLE_S_FILE_ACTION_TYPE"));
		}
		if(savedInstanceState.containsKey("BUNDLE_ITEM_KEY"))
		{
			lstSysRecoveryItemKey = savedInstanceState.getStringArrayList("BUNDLE_ITEM_KEY");
		}
		if(savedInstanceState.containsKey("BUNDLE_CURRENT_PAGE"))
			intCurrentPage=intSysRecoveryPage=savedInstanceState.getInt("BUNDLE_CURRENT_PAGE");
		if(savedInstanceState.containsKey("BUNDLE_DEL_FILE"))
			lstDelFile=savedInstanceState.getStringArrayList("BUNDLE_DEL_FILE");
		if(savedInstanceState.containsKey("BUNDLE_NEW_FILE"))
			lstNewFile=savedInstanceState.getStringArrayList("BUNDLE_NEW_FILE");
		if(savedInstanceState.containsKey("BUNDLE_FormAttach"))
			gItemFormAttach = ItemFormAttach.convStringToItem(savedInstanceState.getString("BUNDLE_FormAttach"));
		if(savedInstanceState.containsKey("BUNDLE_WATERMARK_INFO"))
			infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(savedInstanceState.getString("BUNDLE_WATERMARK_INFO"));

		// The larger objects, such as the form definition, the job form and the attachment lists,
		// are restored from the app cache instead of the Bundle. Each one is matched by its tid
		// without regard to case.
		List<ItemAppTransation> cacheTranction=appMain.getCacheDataByType(TAG,true,iActivityLevel);
		for(ItemAppTransation item:cacheTranction){
			if(item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")){
				mItemDynamicForm=ItemDynamicForm.convStringToItem(item.getTdata());
				// The groups are set only when the form string was parsed, so a bad cache entry
				// leaves litItemDynamicGroup at its previous value.
				if(mItemDynamicForm!=null){
					litItemDynamicGroup=mItemDynamicForm.getGroups();
				}
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_JobForm")){
				itemJobForm=ItemJobForm.convStringToItem(item.getTdata());
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")){
				lstFormAttach=ItemFormAttach.convStringToList(item.getTdata());
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")){
				mapTableAttach=ItemFormAttach.convStringToMapList(item.getTdata());
			}
			else if(item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
				lstItemAppFile=ItemAppFile.convStringToList(item.getTdata());
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
				mapTableItemAppFile=ItemAppFile.convStringToMapList(item.getTdata());
			}
		}
	}

	/**
	 * Reads crash-recovery data. Along with the returned form data, it replaces lstDelFile and
	 * lstDelAppFile as a side effect whenever their cache entries are present. It returns null if
	 * there is no form entry.
	 */
	private ItemAppFormTempData getCacheFormData(){
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"getCacheData");
		ItemAppFormTempData formCacheData=null;
		List<ItemAppTransation> cacheTranction=appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.crash,0);
		for(ItemAppTransation item:cacheTranction){
			TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"item.getTid() = "+ item.getTid());
			if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")){
				formCacheData=ItemAppFormTempData.convStringToItem(item.getTdata());
			}
			else if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL"))
			{
				lstDelFile=AppUtility.convJsonToArrayList(item.getTdata());
			}
			else if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_DEL"))
			{
				lstDelAppFile=AppUtility.convJsonToArrayList(item.getTdata());
			}
		}
		return formCacheData;
	}

	private AppUtility.emFileType getFileType(String fileImgPath) {
		AppUtility.emFileType returnType = AppUtility.emFileType.FT_application;
		if (!isEmptyString(fileImgPath)) {
			// The extension includes the dot and is lowercased, so "a.JPG" looks up ".jpg". A dot
			// at index 0 or no dot at all falls back to FT_application, and so does an empty or
			// null path.
			int index = fileImgPath.lastIndexOf(".");
			if (index>0) {
				String fileType = fileImgPath.substring(index);
				return AppUtility.emFileType.getFileTypeByCode(fileType.toLowerCase());
			}
		}
		return returnType;
	}

	private void doGetAddress(final ItemPlace finalLocation){
		// The callback has to be registered before requestAddress so that a quick reply is not
		// lost. It closes the loading dialog and stores the place in myItemPlace.
		mdsLocationService.setAddressCallback(new AddressCallback() {
			@Override
			public void sentAddressCallback(String address) {
				closeLoadingdialog();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callback address: " + address);
				finalLocation.setAddress(address);
				myItemPlace = finalLocation;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(2)");
				// When no address comes back, the camera is launched with the "lat,lng" text
				// instead, so the watermark always has a location string.
				if(myItemPlace.getAddress()==null || isEmptyString(myItemPlace.getAddress())){
					String coordinate = myItemPlace.getLat()+","+myItemPlace.getLng();
					bundleLocationLaunchCamera(coordinate);
					return;
				}else{
					bundleLocationLaunchCamera(myItemPlace.getAddress());
				}
			}
		});
		mdsLocationService.requestAddress(finalLocation);
	}
}
