package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class report_JDCAttendance extends AppBaseActivity implements DynamicDataCallbacks.ActivityResultListener{
	public static final String TAG;

	private ItemDynamicForm mItemDynamicForm = null;//動態表單Item
	private DynamicDataObject dynamicDataObject;
	private AppAsyncTask appAsyncTask;
	private AppMain appMain;
	private MDSLocationService mdsLocationService;
	private Dialog alertdig;

	//畫面物件
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();//動態表單物件集合 For UI
	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();//動態表單附件集合
	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();
	private HashMap<String, Integer> mapObjectIdx = new HashMap<>();

	//表單資料
	private ItemPlace myItemPlace;//addressItem
	private ItemFormData itemFormData;//動態表單物件
	private ItemFormData itemFormData_CrashRecover;//動態表單物件for 恢復資料
	private ItemAppStatus mNumberFieldError;
	private String mTableMinRowsError;
	private String[] mTextDot;

	//是否為新增
	private boolean isNew = false;
	private boolean isSysRecovery = false;
	private int intSysRecoveryPage = -1;
	private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();

	private int intFlowID;
	private String strFormID;
	private String strFormtype;
	private String strJobSN;
	private String strReplyCode;

	private Context mContext;

	private HashMap<String,Integer> mapCalcObject = new HashMap<>();

	//假單
	private String sItemLVFieldID_Hours = "leave_hours";
	private String sItemOTFieldID_Hours = "ot_hours";
	private String sItemOTFieldID_Type = "ot_type";

	private String sCalc_info = "";

	private boolean isCrashRecoverCheck = true;

	public enum ApiJobStatus{get_forms, send_forms,calcLeaveHours,calcOTHours,checkReplyCodes, syncDB,syncDBPermission,none}
	private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;

	private List<String> lstProcLoading = new ArrayList<String>();
	public enum emProcLoading{setUpBatchTable ,showEidtBatchView}
	
	/**
	 * 檢查表單資料
	 * isDraft:暫存
	 * isOnlyCheck:只檢查是否填寫完整，不寫入表單資料
	 * checkNumbers:檢查無效數字
	 * @return 填寫狀態
	 */
	
	private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean isDraft, boolean isOnlyCheck, boolean checkNumbers){
		// Both error holders are reset on every call so a caller reads only the failure from this
		// run; mNumberFieldError is set just before an emNumberFail return, and mTableMinRowsError
		// is set from the table check near the end.
		mNumberFieldError =null;
		mTableMinRowsError =null;
		dynamicDataObject.setCountOnClick(lstObject,mapObjectIdx);

		// With no form data loaded nothing can be checked or written, so the result is a plain
		// failure and no field is read.
		if(itemFormData == null)
			return AppBaseActivity.emChkDynamicReportStatus.emFail;

		//是否為暫存
		if(!isDraft && (isEmptyTrimString(itemFormData.getForm_sn())
				|| isEmptyTrimString(itemFormData.getForm_id())
				|| isEmptyTrimString(itemFormData.getReply_user_id()) ) ) {
			itemFormData.setIsFinish("E");
			return AppBaseActivity.emChkDynamicReportStatus.emFail;
		}

		// Both attachment lists are rebuilt from the current views on every call, so they are
		// cleared first to avoid keeping entries from an earlier check.
		lstFormAttach.clear();
		lstItemAppFile.clear();
		final List<ItemJobFormValue> listjc = new ArrayList<ItemJobFormValue>();
		
		//填寫完整程度:預設成功
		boolean wheatherInputCompleted = true;
		
		String strVal;
		ItemJobFormValue iItemJobFormValue;
		
		// One value is built per UI object in lstObject order; table cells are appended after all
		// of them, carrying a row number.
		for(ItemDynamicObject iItemDynamicObject : lstObject){
			strVal = "";
			iItemJobFormValue = new ItemJobFormValue();
			iItemJobFormValue.setItem_id(iItemDynamicObject.getObject_id());
			iItemJobFormValue.setItem_type(iItemDynamicObject.getObjectType());
			switch (iItemDynamicObject.getObjectType()) {
				case Number :
				case _String:
					EditText etObject = (EditText) iItemDynamicObject.getObject();
					strVal = etObject.getText().toString();

					if(iItemDynamicObject.getObjectType() == ItemDynamicItems.ItemType.Number) {
						// The normalised number is written back into the field so the later
						// validation and the stored value both see the converted text; unparsable
						// text stays as typed.
						try{
							strVal = etObject.getText().toString();
							strVal = AppUtility.convertNumberToString(strVal);
							etObject.setText(strVal);
						}catch(NumberFormatException nfe) { }//避免錯誤NumberFormatException

						//檢查無效數字
						if( checkNumbers ){
							ItemAppDynamicNumAttrs numAttrs = (ItemAppDynamicNumAttrs)
									etObject.getTag(R.id.tag_num_attr);
							ItemAppStatus status =  dynamicDataObject.validateNumber(
									iItemDynamicObject.getObject_name(),
									etObject.getText().toString(),
									numAttrs,
									0);
							if(isStringEqualsIgnoreCase(status.getStatus(),"-1")){
								mNumberFieldError = status;
								return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
							}
						}
					}

					iItemJobFormValue.setItem_value(strVal);
					
					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
						wheatherInputCompleted = false;
				break;
				case File:
					View llFile = (View) iItemDynamicObject.getObject();
					if(llFile != null){
						ItemAppFile fileData = (ItemAppFile)llFile.getTag(R.id.tag_file_view_filedata);
						if(fileData!=null){
							strVal = dynamicDataObject.describeFile(fileData);
							lstItemAppFile.add(fileData);
						}
					}
					if(strVal == null)
						strVal = "";
					iItemJobFormValue.setItem_value(strVal);
					
					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
						wheatherInputCompleted = false;
				break;
				case Date://日期
					EditText etDate = (EditText) iItemDynamicObject.getObject();
					String strType =(String) etDate.getTag(R.id.tag_dynamic_date_format);
					strVal = etDate.getText().toString();
					String strTag =(String) etDate.getTag(R.id.tag_dynamic_return_value);

					// When the date field has a format tag the stored value is the return-value
					// tag, not the shown text, and a missing tag gives an empty value.
					if(strType != null){
						strVal = strTag != null ? strTag : "";
					}

					iItemJobFormValue.setItem_value(strVal);
					
					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
						wheatherInputCompleted = false;
				break;
				case Radio:
					EditText etRadio = (EditText) iItemDynamicObject.getObject();
					strVal = etRadio.getText().toString();
					iItemJobFormValue.setItem_value(strVal);
					
					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
						wheatherInputCompleted = false;
				break;
				case Location:
					ItemMap itemMap = (ItemMap) ((EditText)iItemDynamicObject.getObject()).getTag(R.id.tag_Locate);
					String strLocation = "";
					if(itemMap != null ) {
						strLocation = itemMap.getReturnString();
					}
					if(wheatherInputCompleted && isEmptyTrimString(strLocation) && isStringEqualsIgnoreCase( iItemDynamicObject.getObject_required(), "Y"))
						wheatherInputCompleted = false;
					iItemJobFormValue.setItem_value(strLocation);
					
				break;
				// A missing signature type counts as "2".
				case Signature:
					View signatureView = (View) iItemDynamicObject.getObject();
					ImageView imageView = (ImageView) signatureView.getTag(R.id.tag_image_view_main);
					String signatureType = "";
					if(imageView != null){
						strVal = (String)imageView.getTag(R.id.tag_sinature_data);
						signatureType = (String)imageView.getTag(R.id.tag_sinature_type);
					}
					if(strVal == null)strVal = "";
					if(signatureType == null)signatureType = "2";

					iItemJobFormValue.setItem_value(strVal);
					// In a check-only pass a required signature of type "1" may be blank and still
					// count as complete; a real save always needs signature data.
					if( isOnlyCheck ){
						if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal) && !isStringEqualsIgnoreCase(signatureType,"1"))
							wheatherInputCompleted = false;
					}else{
						if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
							wheatherInputCompleted = false;
					}
				break;
				case Image:
					View imageLayout = (View) iItemDynamicObject.getObject();
					ImageView iv = (ImageView) imageLayout.getTag(R.id.tag_image_view_main);
					if(iv != null){
						ItemFormAttach img = (ItemFormAttach)iv.getTag(R.id.tag_image_data);
						if(img != null){
							strVal = img.getFile_id();
							lstFormAttach.add(img);
						}
					}
					if(strVal == null)strVal = "";
					iItemJobFormValue.setItem_value(strVal);
					
					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
							wheatherInputCompleted = false;
				break;
				default:
					EditText etText = (EditText) iItemDynamicObject.getObject();
					strVal = etText.getText().toString();
					iItemJobFormValue.setItem_value(strVal);

					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
						wheatherInputCompleted = false;
					break;
			}
			// Leave and overtime hours must hold a number above zero; text that cannot be parsed
			// stays 0, so "abc", "0" or an empty field all mark the form incomplete.
			if(isStringEqualsIgnoreCase(iItemDynamicObject.getObject_field_id(),sItemLVFieldID_Hours) || isStringEqualsIgnoreCase(iItemDynamicObject.getObject_field_id(),sItemOTFieldID_Hours)){
				if(!isEmptyTrimString(strVal)){
					float iLeaveHours = 0 ;

					try{
						iLeaveHours = Float.valueOf(strVal);
					}catch (Exception e){

					}

					if(iLeaveHours <= 0){
						wheatherInputCompleted = false;
					}

				}else{
					wheatherInputCompleted = false;
				}

			}
			listjc.add(iItemJobFormValue);
		}

		// Table values come from mapTableValue, not the views; the order of the tables in the
		// written values follows the HashMap, not the form layout.
		for(Map.Entry<String, ItemDynamicTable> entry : mapTableValue.entrySet()) {
			ItemDynamicTable idtItemDynamicTable = entry.getValue();
			List<ItemDynamicTableRow> rows =  idtItemDynamicTable.getTb_row();
			if( rows != null ){
				// Rows are numbered from 1 (i+1) both for the number-error message and for row_sn,
				// so row 0 never appears for a table cell.
				for(int i=0;i<rows.size();i++) {
					List<ItemDynamicTableCol> cols = rows.get(i).getRow_col();
					for(ItemDynamicTableCol itemCol : cols) {
						if(wheatherInputCompleted && isStringEqualsIgnoreCase(itemCol.getCol_isRequired(), "Y") && isEmptyTrimString(itemCol.getCol_value()))
							wheatherInputCompleted = false;

						//檢查無效數字
						if( checkNumbers
								&& itemCol.getCol_type() == ItemDynamicItems.ItemType.Number ){
							// Column number limits come from the shared getNumAttrs map keyed by
							// column id; a missing map or key passes null to validateNumber.
							ItemAppDynamicNumAttrs numAttrs = dynamicDataObject.getNumAttrs() == null ? null :
									dynamicDataObject.getNumAttrs().containsKey(itemCol.getCol_id())?
											(ItemAppDynamicNumAttrs) dynamicDataObject.getNumAttrs().get(itemCol.getCol_id()) : null ;
							ItemAppStatus status =  dynamicDataObject.validateNumber(
									itemCol.getCol_name(),
									itemCol.getCol_value(),
									numAttrs,
									i+1);
							if(isStringEqualsIgnoreCase(status.getStatus(),"-1")){
								mNumberFieldError = status;
								return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
							}
						}

						iItemJobFormValue = new ItemJobFormValue();
						iItemJobFormValue.setItem_id(itemCol.getCol_id());
						iItemJobFormValue.setItem_type(itemCol.getCol_type());
						iItemJobFormValue.setItem_value(itemCol.getCol_value());
						iItemJobFormValue.setRow_sn(i+1);
						listjc.add(iItemJobFormValue);
					}
				}
			}
		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "isOnlyCheckWithoutSign = "+isOnlyCheck);
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "isFinish = "+wheatherInputCompleted);

		//Check Table
		mTableMinRowsError = TableRowValidator.getTableValidationMessage(
				mContext,mItemDynamicForm,mapTableValue);

		if(!AppUtility.isEmptyString(mTableMinRowsError))
			wheatherInputCompleted = false;

		//只檢查是否有漏填=============================
		if(isOnlyCheck){
			if(wheatherInputCompleted)
				return AppBaseActivity.emChkDynamicReportStatus.emTrue;//填寫完整
			else
				return AppBaseActivity.emChkDynamicReportStatus.emFalse;//沒有填完
		}

		// Only a full check replaces the stored values and stamps the reply time with the current
		// date and time.
		itemFormData.setApp_value(listjc);
		updateRelationCustcode(itemFormData);
		itemFormData.setReply_dttm(DateTimeUtility.getDateTimeString(new Date()));

		//確認填寫資料完整
		//依照完整判斷填寫狀態
		if(wheatherInputCompleted){
			itemFormData.setIsFinish("Y");
			return AppBaseActivity.emChkDynamicReportStatus.emTrue;//填寫完整
		}else{
			itemFormData.setIsFinish("N");
			return AppBaseActivity.emChkDynamicReportStatus.emFalse;//沒有填完
		}
	}//eom

	/**
	 * Offers recovery only when the cached form matches this form id and job, and its new or
	 * existing state matches this screen; for an existing reply the reply codes must also match.
	 * Any other cache position never recovers.
	 */
	private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition emPos){
		ItemAppFormTempData itemAppFormTempData = getCacheFormData();
		boolean isRecover = false;
		boolean isFormUpdate = false;
		if(itemAppFormTempData != null){
			isFormUpdate = isStringEqualsIgnoreCase(itemAppFormTempData.getIs_DataUpdate(), "Y");
			itemFormData_CrashRecover = ItemFormData.convStringToItem(itemAppFormTempData.getForm_data());
			if(itemFormData_CrashRecover != null
					&& itemAppFormTempData.getForm_id().equalsIgnoreCase(mItemDynamicForm.getForm_id())
					&& itemAppFormTempData.getJob_sn().equalsIgnoreCase(strJobSN)){
				isRecover = true;
				switch(emPos){
					case report:
					case report_job:
					case report_jobassign_normal:
					case report_jobassign_sign:
						if(isNew){
							if(!isStringEqualsIgnoreCase(itemAppFormTempData.getIs_new(), "Y"))
								isRecover = false;
						}else{
							if(isStringEqualsIgnoreCase(itemAppFormTempData.getIs_new(), "Y") || !itemFormData.getReply_code().equalsIgnoreCase(itemFormData_CrashRecover.getReply_code()))
								isRecover = false;
						}
					break;
					default:
						isRecover = false;
					break;
				}
			}
		}

		// Cleared before the branch so the crash-cache prompt is offered at most once; declining
		// recovery also drops the batch table cache before the form is shown empty.
		isCrashRecoverCheck = false;
		if(isRecover ){
			showComfirmRecoverData(itemAppFormTempData.getBpm_flow_id(), isFormUpdate);
		}else{
			clearBatchTableCache();
			showData(null);
		}
	}

	/**
	 * Expects mapCalcObject to hold the index of the leave hours field; a missing key unboxes null
	 * and throws.
	 */
	private void clearCalcLeaveHours(){
		//找小計內容
		EditText editText = (EditText)lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject();
		if(editText != null)
			editText.setText("0");
		sCalc_info = "";
		if(itemFormData != null){
			itemFormData.setCalc_info(null);
		}

	}

	private void clearCalcOTHours(){
		// Both overtime keys must be in mapCalcObject; hours reset to "0" and type to empty.
		EditText etH = (EditText)lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours)).getObject();
		EditText etT = (EditText)lstObject.get(mapCalcObject.get(sItemOTFieldID_Type)).getObject();
		if(etH != null)
			etH.setText("0");
		if(etT != null)
			etT.setText("");
	}

	/**
	 * A new blank reply is keyed by the reply code as both form_sn and reply_code, so the check in
	 * checkFormData passes only when strReplyCode and strFormID are set.
	 */
	private void createEmptyForm(){
		itemFormData = new ItemFormData();
		itemFormData.setForm_sn(strReplyCode);
		itemFormData.setForm_id(strFormID);
		itemFormData.setRequired("N");
		itemFormData.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
		itemFormData.setApp_value(ItemJobFormValue.convStringToList(""));
		itemFormData.setApp_status("F");
		itemFormData.setIsFinish("N");
		itemFormData.setReply_user_id(appMain.systemSettings.getUserId());
		itemFormData.setReply_id("");
		itemFormData.setReply_user_name("");
		itemFormData.setReply_dttm("");
		itemFormData.setForm_type(strFormtype);
		itemFormData.setJob_sn(strJobSN);
		itemFormData.setBpm_flow_id(intFlowID);
		itemFormData.setApp_isSendFail("N");
		itemFormData.setReply_code(strReplyCode);
		itemFormData.setCalc_info(ItemCalcInfo.convStringToItem(sCalc_info));
	}

	/**
	 * The listener is set before the request so the callback cannot be missed; it closes the
	 * loading dialog on the UI thread and falls back to "lat,lng" for the camera when no address
	 * comes back.
	 */
	private void doGetAddress(ItemPlace item){
		mdsLocationService.setOnAddressListener(new DynamicDataCallbacks.OnAddressListener() {
			@Override
			public void sentAddressCallback(String address) {
				closeLoadingdialog();

				TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+" Test", "callback address: "+address);
				item.setAddress(address);
				myItemPlace = item;
				TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+" Test", "myItemPlace=(2)");
				if(myItemPlace.getAddress()!= null && !isEmptyString(myItemPlace.getAddress())){
					bundleLocationLaunchCamera(myItemPlace.getAddress());
				}else{
					bundleLocationLaunchCamera(myItemPlace.getLat()+","+myItemPlace.getLng());
				}
			}
		});
		mdsLocationService.requestAddress(item);
	}

	private void doPickFileAction(AppUtilityEnum.FileActionType paramFileActionType){
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".doPickFileAction", "Start");

		if(paramFileActionType == AppUtilityEnum.FileActionType.both ){
			String strTitle = this.getResources().getString(R.string.add_file);
			List<ItemListData> lstData = ItemListData.convStringToList("["
					+"{'key':'1','subject':'"+this.getResources().getString(R.string.pick_file)+"','is_select':false}"
					+",{'key':'2','subject':'"+this.getResources().getString(R.string.video_upload)+"','is_select':false}"
					+"]");
			// A second tap while the choice dialog is showing opens no new dialog.
			if( alertdig != null && alertdig.isShowing() ){}else{
				alertdig = new DialogFactory().createListDialogGravity(mContext, strTitle, lstData, handler_file_picker_Dialog, false, true, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				alertdig.show();
			}

		}else if( paramFileActionType == AppUtilityEnum.FileActionType.file ){
			showFileSelect();
		}else if( paramFileActionType == AppUtilityEnum.FileActionType.video ){
			doTakeVideo();
		}
	}

	/**
	 * Each named process closes its own loading once; when none are left every loading indicator
	 * is cleared, even if this name was never recorded.
	 */
	private void closeLocalLoading(emProcLoading emProc){
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "closeLocalLoading="+emProc.name());
		if(lstProcLoading.contains(emProc.name())){
			lstProcLoading.remove(emProc.name());
			closeLoading();
		}
		if(lstProcLoading.size()>0){
		}else{
			clearAllLoading();
		}
	}

	private void closeLoadingdialog()
	{
		runOnUiThread(new Runnable() {  
			  @Override  
			  public void run() {
				  closeLoading();
			  }  
			 });

	}

	/**
	 * Builds a page marker with one filled dot at aIntPos, e.g. length 3 and position 1 gives "○ ●
	 * ○ "; a position outside the array gives all hollow dots.
	 */
	private String creatDotString(int aIntPos)
	{
		String aCStrDot = "";
		for(int i=0;i<mTextDot.length;i++)
		{
			if (i == aIntPos)
			{
				mTextDot[i] = "● ";
			}
			else
				mTextDot[i] = "○ ";
			aCStrDot += mTextDot[i];
		}
		return aCStrDot;	
	}
	
	/**
	 * A form whose earlier send failed first checks its reply code with the server; otherwise it
	 * is sent straight away.
	 */
	private void chkSignFormStatus() {
		TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "chkSignFormStatus");
		//是否重簽
		if(itemFormData.getApp_isSendFail().equalsIgnoreCase("Y")){
			String[] iArgs = new String[1];
			iArgs[0] = itemFormData.getReply_code();
			appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self,AppApiUtility.AppAsyncTaskCode.tc_CheckReplyCodes).execute(iArgs);

		}else{
			nowApiJobStatus = ApiJobStatus.send_forms;
			sentFormData();

		}
	}
	private void clearBundleData(){
		appMain.removeCacheDataByType(report_dynamicpage_batch.TAG, false, 0);
	}
	private void clearCacheFormData(){
		appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
		AppUtility.dataprocess.clearCrashAttachCache();
	}

	private void clearBatchTableCache(){
		appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
		AppUtility.dataprocess.clearAttachCacheByType(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
	}

	/**
	 * Resets the recovery state to none (page -1) before dropping this screen's cached state at
	 * its activity level.
	 */
	private void clearSystemReleaseCache(){
		isSysRecovery = false;
		intSysRecoveryPage = -1;
		lstSysRecoveryItemKey.clear();
		appMain.removeCacheDataByType(TAG,true,iActivityLevel);
	}

}
