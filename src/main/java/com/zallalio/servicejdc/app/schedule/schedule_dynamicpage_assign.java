/*
 * Lets the user pick a reviewer for each approval node a form requires, then either saves the form
 * on the device or uploads its pending files one at a time and submits it to the server. onCreate
 * restores any saved state and loads form data and required nodes from the app cache and the
 * launch extras, with extras taking priority. It then builds one input row per node. Tapping a row
 * fetches that node's user list and opens a picker, and the row's text watcher copies the chosen
 * user into the matching assignment entry. Async results arrive on the handler, which uses
 * nowApiJobStatus to resume an interrupted job after a re-login.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAddDoc;
import com.zallalio.servicejdc.app.info.InfoGetBPMUserList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemBpm_user;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.param.ParamAddDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetBPMUserList;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("Duplicates")
public class schedule_dynamicpage_assign extends AppBaseActivity {
	/**
	 * TAG also names this activity's slots in the app cache, both the caller-filled slot read by
	 * initItem and the recovery slot.
	 */
	public static final String TAG = "schedule_dynamicpage_assign";

	private AppMain appMain;
	private AppAsyncTask appAsyncTask;
	/**
	 * Holds the most recently started user-list task.
	 */
	private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;	

	private Intent intent;
	private Bundle bundle;

	private AlertDialogHelper alertDialogHelper;
    /**
     * Progress dialog opened and closed per task code by the 10101 and 10102 handler messages.
     */
    private ProgressDialogHelper rateDialog;
	
	/**
	 * Which API job is in flight. The result handlers reset it to none, so a value other than none
	 * after a handler case means a re-login was started. Only get_BPMUserList and send_forms are
	 * resumed by the 10002 case; any other value just closes the loading view there.
	 */
	public enum NowApiJobStatus {
		submit_forms, get_BPMUserList, get_forms, send_forms, calcLeaveHours, calcOTHours, checkReplyCodes, none
	}
	private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
	
	private ItemFormData itemFormData;												/** 動態表單資訊 */
	/**
	 * Form attachments. Each one marked "N" in app_is_upload is uploaded before the form is
	 * submitted, and the upload result handler flips it to "Y".
	 */
	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();	
	private ArrayList<String> lstDelFile = new ArrayList<String>();					/** 用來記錄要刪除的檔案 */	
	/**
	 * App files pass the same upload-before-submit check, but only once every form attachment is
	 * marked uploaded.
	 */
	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();		/** Item App File*/
	private ArrayList<String> lstDelAppFile = new ArrayList<String>();				/** 用來記錄要刪除的圖檔，app專用*/	
	
	/**
	 * Transaction ids under which three lists are kept in the app cache across a system-driven
	 * recreation; getCacheData matches them case-insensitively.
	 */
	private static final String BUNDLE_S_ItemListData_Bpm_user = "ItemListDataBpmUser";
	private static final String BUNDLE_S_ItemBpm_user = "ItemBpmUser";
	private static final String BUNDLE_S_ItemAssign_data = "ItemAssignData";
	private static final String BUNDLE_S_ItemRequired_assign_nodes = "BUNDLE_S_ItemRequired_assign_nodes";

	/**
	 * True only while restoring after the system destroyed the activity. In that state initData
	 * rebuilds rows from the cached assignments instead of blank ones; clearSystemReleaseCache
	 * resets it.
	 */
	private boolean isSysRecovery = false;
	/**
	 * Set by a touch on a field's clear icon, so the click that follows the same touch is ignored.
	 * Every click handler resets it to false afterwards.
	 */
	private boolean isClear = false;
	
	private List<ItemBpm_user> lstItemBpm_user;
	private List<ItemListData> lstItemListData_Bpm_user = new ArrayList<ItemListData>();
	/**
	 * One entry per required node, in node order, indexed by each field's row index tag. A
	 * bpm_agent_id of zero or less counts as unassigned.
	 */
	private List<ItemAssign_data> lstItemAssign_data;
	/**
	 * Field last tapped; the picker dialog is given it as its target.
	 */
	private EditText currentViewNodeAssign;
	
	/**
	 * Required approval nodes loaded in initItem; when this is null, no rows are built.
	 */
	private List<ItemRequired_assign_nodes> lstItemRequired_assign_nodes;
	
	/**
	 * Node whose user list was last requested. It is kept across recreation so the retry dialog
	 * and the re-login resume can request the same node again.
	 */
	private ItemRequired_assign_nodes itemRequired_assign_nodes;
	
	/**
	 * Back leaves the page without setting result code 200.
	 */
	@Override
	protected boolean handleBackPressed() {
		goBack(false);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		TraceUtility.traceData(TraceType.verbose, TAG+".onActivityResult.requestCode", String.valueOf(requestCode));
		TraceUtility.traceData(TraceType.verbose, TAG+".onActivityResult.resultCode", String.valueOf(resultCode));
		
		if(resultCode == 996){
			setTimerJob(false);
			
			this.llNodeAssign.removeAllViews();
			initData();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_dynamicpage_assign);		
		
		TraceUtility.traceData(TraceType.verbose, TAG, "onCreate");
		
		initHeadBar(objectClickListener, R.string.sign_assign_title, false, false);				
				
		this.appMain = (AppMain) getApplicationContext();
	    this.appAsyncTask = new AppAsyncTask(this, handler);
		this.alertDialogHelper = new AlertDialogHelper(this);
        this.rateDialog = new ProgressDialogHelper(this);
		this.intent = this.getIntent();
		this.bundle = getIntent().getExtras();
		
		if (savedInstanceState != null){
			getCacheData(savedInstanceState);
		}		
		
		initItem();
		setView();
		setListener();
		initData();	
		
	}

	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceType.verbose, TAG+".onDestroy", "onDestroy");
		this.appAsyncTask.setRelease();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		TraceUtility.traceData(TraceType.verbose, TAG+".onPause", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		TraceUtility.traceData(TraceType.verbose, TAG+".onResume", "onResume");
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceType.verbose, TAG+".onSaveInstanceState", "onSaveInstanceState");
		outState.putBoolean("BUNDLE_IsSysDestroy", true);	
		outState.putString("BUNDLE_S_ItemRequired_assign_nodes", ItemRequired_assign_nodes.convItemToString(itemRequired_assign_nodes));
		saveCacheWhenSystemRelease();
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Ends recovery mode and removes the lists stored by saveCacheWhenSystemRelease, so a later
	 * normal start does not reuse them.
	 */
	private void clearSystemReleaseCache(){
		this.isSysRecovery = false;
		this.appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}
	
	/**
	 * Restores the recovery flag and last queried node from the bundle, and the three lists from
	 * the app cache. A list whose id is absent from the cache keeps its current value, which is
	 * null for lstItemBpm_user and lstItemAssign_data.
	 */
	private void getCacheData(Bundle savedInstanceState){		
		
		/** Code for 系統回收資料*/
		/** Flag */
		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) { 
			this.isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = "+this.isSysRecovery);
		}		
		
		/** 審核節點資料*/
		if (savedInstanceState.containsKey("BUNDLE_S_ItemRequired_assign_nodes")) { 
			String sRequired_assign_nodes = savedInstanceState.getString("BUNDLE_S_ItemRequired_assign_nodes");
			this.itemRequired_assign_nodes = ItemRequired_assign_nodes.convStringToItem(sRequired_assign_nodes);
			TraceUtility.traceData(TraceType.verbose, TAG, "BUNDLE_S_ItemRequired_assign_nodes = "+sRequired_assign_nodes);
		}
		
		/** Cache暫存資料*/
		List<ItemAppTransation> lstItemAppTransation = this.appMain.getCacheDataByType(TAG, true, iActivityLevel);	
		for (ItemAppTransation itemAppTransation : lstItemAppTransation) {
			
			String data = itemAppTransation.getTdata();
			
			if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_S_ItemListData_Bpm_user)) {
				this.lstItemListData_Bpm_user	= ItemListData.convStringToList	(data);									
			} else if(itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_S_ItemBpm_user)){
				this.lstItemBpm_user			= ItemBpm_user.convStringToList	(data);	
			}else if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_S_ItemAssign_data)) {
				this.lstItemAssign_data			= ItemAssign_data.convStringToList(data);	
			} 
			  
		}
			
	}

	/**
	 * Serializes the picker entries, raw users and assignments into cache transactions in the same
	 * slot (TAG, true) that getCacheData reads back.
	 */
	private void saveCacheWhenSystemRelease(){
		TraceUtility.traceData(TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
		
		List<ItemAppTransation> lstItemAppTransation = new ArrayList<ItemAppTransation>();
		
		/** Cache暫存資料*/
		lstItemAppTransation.add(this.appMain.createTransaction(BUNDLE_S_ItemListData_Bpm_user, ItemListData.convListToString(this.lstItemListData_Bpm_user)));
		lstItemAppTransation.add(this.appMain.createTransaction(BUNDLE_S_ItemBpm_user, ItemBpm_user.convListToString(this.lstItemBpm_user)));
		lstItemAppTransation.add(this.appMain.createTransaction(BUNDLE_S_ItemAssign_data, ItemAssign_data.convListToString(this.lstItemAssign_data)));
		this.appMain.saveCacheDataByType(TAG, lstItemAppTransation, true, iActivityLevel);
	}
	
	/**
	 * Builds one row per required node. In recovery each node is paired with the cached assignment
	 * that has the same node id, and the cached picker entry whose key equals that assignment's
	 * agent id, so the row shows the earlier choice. A node with no matching assignment gets no
	 * row. Otherwise a fresh assignment is created per node: nodes with ids 7 and 9 give
	 * assignments for 7 and 9, with rows tagged 0 and 1.
	 */
	private void initData(){
		
		/** 系統回收資料 */
		if(isSysRecovery){
			if(this.lstItemRequired_assign_nodes != null){

				for(int j = 0 ; j < this.lstItemRequired_assign_nodes.size() ; j++){
					
					for(int i = 0 ; i < this.lstItemAssign_data.size() ; i++){
						ItemAssign_data itemAssign_data = this.lstItemAssign_data.get(i);
						
						if(itemAssign_data.getBpm_node_id() == lstItemRequired_assign_nodes.get(j).getBpm_node_id()){
							
							ItemListData itemListData_Bpm_user = null;
							// If no picker key matches the agent id, the row is created with no
							// selection and empty text.
							for(int k = 0 ; k < this.lstItemListData_Bpm_user.size() ; k++){
								if(this.lstItemListData_Bpm_user.get(k).getKey().equalsIgnoreCase(String.valueOf(itemAssign_data.getBpm_agent_id()))){
									itemListData_Bpm_user = this.lstItemListData_Bpm_user.get(k);
									break;
								}
							}							
							// The row index tag is j, the node's position, and the field handlers
							// use it to index lstItemAssign_data.
							this.llNodeAssign.addView(this.createAssignView(this.lstItemRequired_assign_nodes.get(j).getNode_title(), j, itemListData_Bpm_user));
							break;
						}
					}					
					
				}
			}			
		}else{
			if(this.lstItemRequired_assign_nodes != null){
				
				// Replaces any earlier assignments, so on this path every node starts with no
				// agent chosen.
				this.lstItemAssign_data = new ArrayList<ItemAssign_data>();

				for(int i = 0 ; i < this.lstItemRequired_assign_nodes.size() ; i++){
					
					ItemAssign_data itemAssign_data = new ItemAssign_data();
					itemAssign_data.setBpm_node_id(this.lstItemRequired_assign_nodes.get(i).getBpm_node_id());
					
					this.lstItemAssign_data.add(itemAssign_data);
					this.llNodeAssign.addView(this.createAssignView(this.lstItemRequired_assign_nodes.get(i).getNode_title(), i, null));
				}
			}			
		}		
		
		/** 清空系統回收資料 */
		clearSystemReleaseCache();
	}

	/**
	 * Reads form data, attachments, required nodes and app files from the cache slot (TAG, false),
	 * then lets launch extras override the deletion lists, job form, flow id and reply code.
	 * itemJobForm becomes null whenever the extras lack it, which later routes Finish to a
	 * device-only save instead of an upload.
	 */
	private void initItem() {
		
		/** 取得cach中的資料*/
		List<ItemAppTransation> lstItemAppTransation = this.appMain.getCacheDataByType(TAG, false, iActivityLevel);	
		for (ItemAppTransation itemAppTransation : lstItemAppTransation) {
			
			if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_P_FORM_DATA)) {
				itemFormData = ItemFormData.convStringToItem(itemAppTransation.getTdata());
			} else if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_P_FORM_ATTACH)) {				
				lstFormAttach = ItemFormAttach.convStringToList(itemAppTransation.getTdata());
			} else if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_P_REQUIRED_ASSIGN_NODES)) {
				lstItemRequired_assign_nodes = ItemRequired_assign_nodes.convStringToList(itemAppTransation.getTdata());
			}else if (itemAppTransation.getTid().equalsIgnoreCase(BUNDLE_P_ItemAppFile)) {				
				lstItemAppFile = ItemAppFile.convStringToList(itemAppTransation.getTdata());
			}
		}
		
		/** 優先順序 Bundle > Cache*/
		if(bundle != null){
			/** Main */
			if (bundle.containsKey(BUNDLE_P_DEL_FILE)) {/** 需刪除的檔案 */
				lstDelFile = bundle.getStringArrayList(BUNDLE_P_DEL_FILE);
			}
			/** App */
			if(bundle.containsKey(BUNDLE_JOB_FORM)){ 
				itemJobForm = (ItemJobForm) bundle.getSerializable(BUNDLE_JOB_FORM);
			}else{
				itemJobForm = null;
			}
			if(bundle.containsKey(BUNDLE_INT_FLOWID)){
				intFlowID = bundle.getInt(BUNDLE_INT_FLOWID);
			}
			if(bundle.containsKey(BUNDLE_REPLY_CODE)){
				strReplyCode = bundle.getString(BUNDLE_REPLY_CODE);
			}
			if(bundle.containsKey(BUNDLE_P_lstDelAppFile)){ /** 需刪除的圖檔*/
				lstDelAppFile = bundle.getStringArrayList(BUNDLE_P_lstDelAppFile);
			}
		}
		
	}
	
	private void setView() {		
		
		this.llNodeAssign	 		= (LinearLayout)	findViewById(R.id.report_dynamicpage_assign_llNodeAssign);
		this.btnFinish				= (Button)			findViewById(R.id.report_dynamicpage_assign_btnFinish);
		this.btnCancel				= (Button)			findViewById(R.id.report_dynamicpage_assign_btnCancel);
		
	}
	
	/**
	 * The head bar's left button also uses objectClickListener, where it is handled as back.
	 */
	private void setListener() {		
		this.btnFinish.setOnClickListener(objectClickListener);
		this.btnCancel.setOnClickListener(objectClickListener);
	}
	
	private LinearLayout llNodeAssign;
	private Button btnFinish;	
	private Button btnCancel;
	
	/** 業務邏輯 */	
	
	private String strReplyCode; 													/** 連線後的回復代碼 */	
	private ItemJobForm itemJobForm = null;
	private int intFlowID;	
	public static final String BUNDLE_P_FORM_ID						= "BUNDLE_P_FORM_ID"; 								/** 表單編號 */
	public static final String BUNDLE_P_JOBSN						= "BUNDLE_P_JOBSN"; 								/** 任務編號 */
	public static final String BUNDLE_REPLY_CODE					= "BUNDLE_REPLY_CODE"; 								/** 回復代碼 */
	public static final String BUNDLE_P_RESPONSE_ASSIGN				= "BUNDLE_P_RESPONSE_ASSIGN";
	
	public static final String BUNDLE_P_FORM_DATA					= "BUNDLE_FORM_DATA"; 								/** 動態表單資訊 */
	public static final String BUNDLE_P_FORM_ATTACH					= "BUNDLE_P_FORM_ATTACH"; 							/** 附件清單 */
	public static final String BUNDLE_P_REQUIRED_ASSIGN_NODES		= "BUNDLE_P_REQUIRED_ASSIGN_NODES";					/** 節點審核人清單 */
	public static final String BUNDLE_JOB_FORM						= "BUNDLE_JOB_FORM";
	public static final String BUNDLE_INT_FLOWID					= "BUNDLE_INT_FLOWID";
	public static final String BUNDLE_P_DEL_FILE					= "BUNDLE_P_DEL_FILE";								/** 需刪除的檔案清單 */
	public static final String BUNDLE_P_ItemAppFile					= "BUNDLE_P_ItemAppFile";							/** Item App File*/
	public static final String BUNDLE_P_lstDelAppFile				= "BUNDLE_P_lstDelAppFile";							/** 用來記錄要刪除的圖檔，app專用*/

	/**
	 * With isForceEnd, result 200 is returned with the launching intent; otherwise finish runs
	 * with no result set here.
	 */
	public void goBack(boolean isForceEnd) {
		hideSoftInputWindow();
		if(isForceEnd){
			setResult(200, intent);
		}
		finish();
	} 
	
	/** 提報完成後返回 */
	public void goSendBack(){
		hideSoftInputWindow();
		/** 返回電子簽核表單主頁面 */
		Bundle bundle = new Bundle();
		bundle.putString(schedule_dynamicpage_assign.BUNDLE_P_JOBSN, itemJobForm.getJob_sn());
		bundle.putString(schedule_dynamicpage_assign.BUNDLE_P_FORM_ID, itemJobForm.getForm_id());
		
		/** 設回傳的值 */
		this.intent.putExtras(bundle);
		setResult(114, intent);
		finish();
	}
	
	
	/**
	 * Shared by Finish, Cancel and the head bar back button. A click is ignored while isClear is
	 * set by the clear-icon touch, and isClear is reset to false either way.
	 */
	private View.OnClickListener objectClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!isClear){
				switch (v.getId()) {
					case R.id.report_dynamicpage_assign_btnFinish:
						/** 確認節點有找到可以用來審核的人 */
						String strMsg = "";	
						// Any node still without an agent blocks submission with a toast.
						// Otherwise the assignment list is attached to the form data before either
						// submit path runs.
						if(this.existAgent_id()){
							
							strMsg += getResources().getString(R.string.sign_detail_submit_msg_node_assign_none);
						}else if(lstItemAssign_data != null && lstItemAssign_data.size() > 0){
							/** 把選人員的 itemListData 組入 assign_data */
							itemFormData.setAssign_data(lstItemAssign_data);
						}					
						
						if(strMsg.equalsIgnoreCase("")){/** 沒有錯誤資訊 */
							
							/** 新增一般表單資料 */
							if(itemJobForm == null ){
								submitAction();
							}else{
								/** 送出動態表單資料 */
								sentFormData();
							}
						}else{
							showToast(strMsg, Gravity.CENTER);
						}
						
						break;
					case R.id.report_dynamicpage_assign_btnCancel:
						goBack(false);
						break;						
					case R.id.include_head_bar_rlLeft:
						goBack(false);
						break;
					default:
						break;
				}
			}
			isClear = false;
		}
		/** 是否有審核節點尚未指定審核人 */
		private boolean existAgent_id(){
			/** 當有審核節點時 */
			if(lstItemAssign_data != null && lstItemAssign_data.size() > 0){
				for(int i = 0 ;  i < lstItemAssign_data.size(); i++){
					if(lstItemAssign_data.get(i).getBpm_agent_id() <= 0){
						return true;
					}
				}
			}
			
			return false;
		}
	};
	
	/**
	 * Runs one step of the submission chain each time it is called. It starts an upload for the
	 * first form attachment still marked "N", or, if none remains, for the first app file marked
	 * "N". The upload result handler then calls this method again. Only when nothing is pending is
	 * the form itself sent; two attachments marked N and N give upload, upload, then the AddDoc
	 * request on the third call.
	 */
	private void sentFormData(){
		
		
		TraceUtility.traceData(TraceType.debug, TAG, "sentFormData Start");
		nowApiJobStatus = NowApiJobStatus.send_forms;
		showLoading(this, LoadingMessage.msgProcessWaiting, false, null);
		
		Message msgResult = new Message();
		Bundle dataResult = new Bundle();

		// Without a job form nothing is sent and the method stops here.
		if(itemJobForm == null){
			TraceUtility.traceData(TraceType.debug, TAG, "sentFormData=isFormSend");
			return;
		}

		TraceUtility.traceData(TraceType.debug, TAG, "sentFormData.getForm_id="+itemJobForm.getForm_id());
		
		/** 先確定附件都傳完了，才能送動態表單的資料過去 */
		boolean bNeedWait = true;
		
		/** 表單附件 */
		if(lstFormAttach != null && lstFormAttach.size() != 0){					
			for(int i = 0 ; i < lstFormAttach.size() ; i++){
				if(lstFormAttach.get(i).getApp_is_upload().equalsIgnoreCase("N")){
					bNeedWait = false;
					// The local copy is looked up in the job's big-photo folder, using the
					// attachment's stored path.
					String strPath = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), itemJobForm.getJob_sn()).getBigPhotoPath()+"/"+lstFormAttach.get(i).getAtt_path();
					ItemFormAttach mItemFormAttach = lstFormAttach.get(i);
					
					// A missing local file stops the chain with an error dialog and leaves the
					// attachment marked N, so the next attempt hits the same file.
					if(ImageFileUtility.fileExists(strPath)){
						TraceUtility.traceData(TraceType.verbose,  TAG, "mItemFormAttach.getFile_id() = "+mItemFormAttach.getFile_id());
						appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt)
						.execute(String.valueOf(0), 
								strPath, 
								"",
								mItemFormAttach.getFile_id(), 
								"",
								AppUtility.emUploadSrc.FlowForm.getCode());
					}else{
						this.closeLoading();
						String strTitle = getResources().getString(R.string.dlg_ErrorTitle);
						String strMsg	= getResources().getString(R.string.schedule_note_msg_save_att_err);		
						
						this.alertDialogHelper.showMessageDialog(strTitle, strMsg, false, AlertDialogHelper.MessageType.alert);
					}				
					// Only one upload is started per call; the next one waits for this one's
					// result.
					break;
				}
			}
		}
		
		/** 附加圖檔，app專用*/
		if(bNeedWait){
			// App files are checked only after every form attachment is marked uploaded.
			if(lstItemAppFile != null && lstItemAppFile.size() != 0){
				for(int i = 0 ; i < lstItemAppFile.size() ; i++){					
					if(lstItemAppFile.get(i).getApp_is_upload().equalsIgnoreCase("N")){
						bNeedWait = false;
						// App files are located by file id inside the job's form-attachment
						// folder.
						String strPath = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), itemJobForm.getJob_sn()).getFormAttachFilePath(lstItemAppFile.get(i).getFile_id());
						ItemAppFile itemAppFile = lstItemAppFile.get(i);
						
						if(ImageFileUtility.fileExists(strPath)){
							
							TraceUtility.traceData(TraceType.verbose,  TAG, "mItemAppFile.getFile_id() = "+itemAppFile.getFile_id());
							
							// Sends the whole serialized ItemAppFile, with its list position as
							// the first argument.
							appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment)
							.execute(String.valueOf(i), 
									ItemAppFile.convItemToString(lstItemAppFile.get(i)), 
									"",/** Key*/
									AppUtility.emSendFileActionType.JobForm.getCode(),
									AppUtility.emUploadSrc.FlowForm.getCode());
						}else{
							this.closeLoading();
							String strTitle = getResources().getString(R.string.dlg_ErrorTitle);
							String strMsg	= getResources().getString(R.string.schedule_note_msg_save_att_err);					
							
							this.alertDialogHelper.showMessageDialog(strTitle, strMsg, false, AlertDialogHelper.MessageType.alert);
						}				
						break;
					}
				}
			}
		}
		
		if(bNeedWait){	
			
			/** 送出動態表單資料 */
			ParamAddDoc mParam = new ParamAddDoc();		
			
			mParam.setForm_id				(this.itemJobForm.getForm_id());	/** 表單代號  */
			mParam.setBpm_flow_id			(this.itemJobForm.getBpm_flow_id());/** 流程代號  */
			mParam.setReply_code			(this.itemJobForm.getReply_code());	/** 回復代碼  */
			mParam.setJob_sn				(this.itemJobForm.getJob_sn());		/** 任務代號  */
			mParam.setData					(itemJobForm.getApp_value());		/** 清單值    */
			mParam.setAssign_data			(lstItemAssign_data);				/** 審查人    */ 
			mParam.setIs_specified			("Y");								/** 是否指定 */
			
			// The relation customer code is derived from the form's app and default values through
			// the base class helper.
			String strData = this.getRelationCustcodeForSend(itemJobForm.getForm_id(), itemJobForm.getApp_value(),itemJobForm.getDefault_value(), itemJobForm.getRelation_custcode(), itemJobForm.getJob_sn());
			mParam.setRelation_custcode(strData);	/** 客戶代號 */
			
			mParam.setIsApp_jobassign(true);
			this.sendFlowFormsMainData(mParam);

		}
		
	}
	
	/**
	 * Serializes the request and runs it as the AddDoc task; the 11001 handler case receives the
	 * outcome.
	 */
	private void sendFlowFormsMainData(ParamAddDoc mParamAddDoc){
		TraceUtility.traceData(TraceType.debug, TAG, "sendFormsData="+mParamAddDoc.getForm_id());
		appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_AddDoc)
		.execute(ParamAddDoc.convItemToString(mParamAddDoc));	
	}
	   
    /**
     * Reached from the resend button. A form already flagged as send-failed first runs the
     * CheckReplyCodes task with its reply code; any other form goes straight back into
     * sentFormData.
     */
    private void chkSignFormStatus(){
		TraceUtility.traceData(TraceType.debug, TAG, "chkSignFormStatus");    	
    	
		/** 檢查表單單號是否正確 */
    	if(itemJobForm.getApp_isSendFail().equalsIgnoreCase("Y")){    		
    		appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CheckReplyCodes)
    		.execute(itemJobForm.getReply_code()); 		
    	}else{
    		sentFormData();
    	}
    }
	
	/**
	 * Saves the form with its attachments and deletion list on the device through dataprocess,
	 * where status "0" means saved, and closes with result 108. The two attendance form ids return
	 * the serialized assignments under BUNDLE_P_RESPONSE_ASSIGN. Any other form is marked waiting
	 * in the database and confirmed with a toast.
	 */
	private void submitAction() {
		
		ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveFormData(itemFormData, lstFormAttach, lstDelFile, null, null);
		if(itemAppStatus.getStatus().equalsIgnoreCase("0")){
			if(itemFormData.getForm_id().equalsIgnoreCase("JDCAttendanceLV") || itemFormData.getForm_id().equalsIgnoreCase("JDCAttendanceOT")){			
				
				Bundle bundle = new Bundle();
				Intent intent = new Intent();				

				/** 設回傳的值 */
				String strAssign = ItemAssign_data.convListToString(itemFormData.getAssign_data());
				
				TraceUtility.traceData(TraceType.verbose,  TAG, "sAssign = "+strAssign);
				
				bundle.putString(BUNDLE_P_RESPONSE_ASSIGN, strAssign);
				
				intent.putExtras(bundle);
				setResult(108,intent);
			}else{
				ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
				itemAppFormKey.setForm_id(itemFormData.getForm_id());
				itemAppFormKey.setForm_sn(itemFormData.getForm_sn());
				itemAppFormKey.setReply_user_id(itemFormData.getReply_user_id());
				itemAppFormKey.setJob_sn(itemFormData.getJob_sn());
				/** 變更表單狀態 */
				AppUtility.baseDBHelper.markFormsDataWait(itemAppFormKey);
				showToast(getResources().getString(R.string.report_msg_sign_form_send), Gravity.BOTTOM, true);
				setResult(108);
			}
			finish();
		}else{
			showSendErrorMessage(itemAppStatus);	
		}	    		
	}
	
	/**
	 * Shows the save failure message. Its only button just closes the dialog, and taps outside are
	 * ignored.
	 */
	private void showSendErrorMessage(final ItemAppStatus itemAppStatus){
		AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.dlg_WarnTitle)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(itemAppStatus.getMsg())
		.setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {}
		}).show();
		
		alert.setCanceledOnTouchOutside(false);
	}	
	
	/**
	 * Shown after a failed AddDoc. Resend marks the job as checkReplyCodes and restarts through
	 * chkSignFormStatus; Cancel leaves the page open.
	 */
	public void showAddDocError(final String strTitle,final String strErrMsg){
		
		closeLoading();
		AlertDialog alert = new AlertDialog.Builder(this).setTitle(strTitle)
		.setMessage(strErrMsg).setPositiveButton(R.string.btnReSend, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				/** 重新送出清單資料編號 */
				nowApiJobStatus = NowApiJobStatus.checkReplyCodes;
				chkSignFormStatus();

			}
		}).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {					
				
			}
		}).show();
		
		alert.setCanceledOnTouchOutside(false);
    }
	
	/** 取得審核人清單失敗時，顯示重試對話框 */
    public void showRetryGetNodeListDialog(String errorMsg){
    	String message = getString(R.string.get_node_list_fail_pls_retry)+"\n" + errorMsg;
    	final Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dlg_ErrorTitle)
        .setMessage(message).setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	/** 重新取得審核人清單 */
            	dialog.dismiss();
            	getBPMUserAction(itemRequired_assign_nodes, true);            	
            }
            
        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();            	
            }
        }).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }
    
    /**
     * Records the node, then builds and starts the user-list request on the UI thread. The loading
     * view is shown for a user tap or a retry; the re-login resume passes false. Node type goes
     * through emBPMUserNodeType by code, and a -1 target or flow id is sent as an empty string, so
     * flow id 12 becomes "12" and -1 becomes "".
     */
    private void getBPMUserAction(final ItemRequired_assign_nodes itemRequired_assign_nodes, final boolean bIsShowLoading){
    	this.itemRequired_assign_nodes = itemRequired_assign_nodes;
    	
    	this.runOnUiThread(new Runnable() {
			public void run() { /** UI thread */
				
				if(bIsShowLoading){
					showLoading(schedule_dynamicpage_assign.this, LoadingMessage.msgProcessWaiting, false, null);
				}									
				
				nowApiJobStatus = NowApiJobStatus.get_BPMUserList;	
				ParamGetBPMUserList mParamGetBPMUserList = new ParamGetBPMUserList();						
				
				mParamGetBPMUserList.setNode_type		(ParamGetBPMUserList.emBPMUserNodeType.getNodeTypeByCode(itemRequired_assign_nodes.getNode_type()).getCode());/** 流程節點類型 */
				mParamGetBPMUserList.setTarget_id		(itemRequired_assign_nodes.getTarget_id() == -1 ? "":String.valueOf(itemRequired_assign_nodes.getTarget_id()));/** 流程節點代號 */
				mParamGetBPMUserList.setBpm_flow_id		(itemFormData.getBpm_flow_id() == -1 ? "":String.valueOf(itemFormData.getBpm_flow_id()));
				mParamGetBPMUserList.setDelegate_for_user_sn("");/** 委託者 */
				procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetBPMUserList);
				procFlowFormDataTask.execute(ParamGetBPMUserList.convItemToString(mParamGetBPMUserList));
			}
    	});
    }
    
    /**
     * Inflates one row: a label with the node title and a field tagged with its row index. Both
     * tags are set before setText, so the text watcher added by setClearButton can copy the picker
     * entry's key into lstItemAssign_data during that setText.
     */
    private View createAssignView(String strNodeName, int iIndex, ItemListData itemListData){
    		
    	/** 取出xml */
    	View lv = LayoutInflater.from(this).inflate(R.layout.report_dynamicpage_assign_item, null, false);
    	TextView tvNodeName = (TextView) lv.findViewById(R.id.report_dynamicpage_assign_item_tvNodeName); 
    	EditText edtNodeAssign = (EditText) lv.findViewById(R.id.report_dynamicpage_assign_item_edtNodeAssign); 
    	

    	/** 動態設定清除btn */
		this.setClearButton(edtNodeAssign, null);		
		
		tvNodeName.setText(strNodeName);
		
		edtNodeAssign.setTag(R.id.tag_Row_index, String.valueOf(iIndex));
		
		if(itemListData != null){
			edtNodeAssign.setTag(R.id.tag_Signle, itemListData);
			edtNodeAssign.setText(itemListData.getShowData());
		}
		
		/** 設定 node審核的 edittext的 onclick 事件 */
		edtNodeAssign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				TraceUtility.traceData(TraceType.verbose, TAG, "v.id="+v.getId());				
				
				// Stored even when the click is ignored, so the picker writes into the field
				// tapped last.
				currentViewNodeAssign = (EditText) v;
				
				if(!isClear){
					
					// The index selects the node whose user list is requested; the picker opens
					// only when the 11008 result arrives.
					String sIndex = (String) v.getTag(R.id.tag_Row_index);
					if(sIndex != null){
						/** 呼叫取得審核者api */
						getBPMUserAction(lstItemRequired_assign_nodes.get(Integer.valueOf(sIndex)), true);
					}else{
						String strMsg = getResources().getString(R.string.sign_detail_submit_msg_no_assign_user_list);
						strMsg += ".";
						showToast(strMsg, Gravity.BOTTOM);
					}						
				}
				
				isClear = false;					
			}
		});    	
    	
    	return lv;
    }
    
    /**
     * Opens the user picker for currentViewNodeAssign unless one is already showing. An empty or
     * null user list gives a toast instead.
     */
    private void showNodesListDialog(){
    	
    	if(lstItemListData_Bpm_user != null && lstItemListData_Bpm_user.size() > 0){
    		
    		if(alertdig != null && alertdig.isShowing()){    			
        	}else{
				
				String title = getResources().getString(R.string.sign_detail_submit_node_assign_user);
				
				DialogFactory dialogFactory = new DialogFactory();
				alertdig = dialogFactory.createSelectDialog(this, title, lstItemListData_Bpm_user, currentViewNodeAssign, true, true, Gravity.CENTER,false);
				alertdig.show();
        	}	    		
    	}else{
			String strMsg = getResources().getString(R.string.sign_detail_submit_msg_no_assign_user_list);			
    		showToast(strMsg, Gravity.BOTTOM);
    	}
    	
    }
    
	/**
	 * Adds clear-icon handling to a field. A touch on the right drawable empties the field and
	 * unassigns its node, and a text watcher shows the icon only while there is text and keeps the
	 * node's agent id in step with the field's tag.
	 */
	private void setClearButton(final EditText mEditView,final TextView mTextView) { 
		mEditView.setOnTouchListener(new View.OnTouchListener() { 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final EditText edittext = (EditText) v;
				// A tap counts as on the icon when its x lies inside the right padding. With a
				// width of 300 and total right padding of 48, x values between 252 and 300 are
				// accepted.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (edittext.getCompoundDrawables()[2] != null) {											
						if ((event.getX() > (edittext.getWidth() - edittext.getTotalPaddingRight())) && (event.getX() < (edittext.getWidth()))) {
							// Set before setText so the click delivered after this touch is
							// ignored by the click handlers.
							isClear = true;
							edittext.setText(""); 
							
							/**
							 * 個性化區塊
							 * 說明：清除edittext資料不單只清除edittext，還要一併清除架構上的資料 */
							/** 審核節點人員 */
							if(v.getId() == R.id.report_dynamicpage_assign_item_edtNodeAssign){
								// Drops the picker entry and sets agent -1, which existAgent_id
								// treats as unassigned. The watcher cannot do this, because it
								// skips empty text.
								edittext.setTag(R.id.tag_Signle, null);
								String sIndex = 	(String) v.getTag(R.id.tag_Row_index);			
								if(sIndex != null){
									lstItemAssign_data.get(Integer.valueOf(sIndex)).setBpm_agent_id(-1);
								}
								
							}
						}
					}
				}
				// Returning false lets the field handle the touch normally, so its click listener
				// still fires.
				return false;
			} 
		}); 
		mEditView.addTextChangedListener(new TextWatcher() { 
			public void onTextChanged(CharSequence s, int start, int before, int count) {} 

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 

			@Override
			public void afterTextChanged(Editable s) { 
				// Disabled fields keep their drawables unchanged.
				if (mEditView.isEnabled()){ 
					Drawable img = mEditView.getCompoundDrawables()[2]; 
					if(img == null){
						// The existing right drawable is reused when present; bi5_blue is used
						// when the field has none, such as after the icon was removed for empty
						// text.
						img = 	getResources().getDrawable(R.drawable.bi5_blue);
					}
					img.setBounds(0, 0, img.getIntrinsicWidth(),img.getIntrinsicHeight()); 
					img = s.length() > 0 ? img : null; 
					mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0],mEditView.getCompoundDrawables()[1], img, mEditView.getCompoundDrawables()[3]);
				}
				
				/**
				 * 個性化區塊
				 * 說明：輸入edittext資料不單只更新edittext，還要一併更新架構上的資料 */
				/** 審核節點人員 */
				if(mEditView.getId() == R.id.report_dynamicpage_assign_item_edtNodeAssign){
					String sIndex = 	(String) mEditView.getTag(R.id.tag_Row_index);
					// Only non-empty text updates the assignment. With a picker entry tagged, its
					// key is parsed as the agent id, so key "58" gives 58; text without a tagged
					// entry gives -1.
					if(s.length() > 0 && sIndex != null){
						ItemListData itemListData = (ItemListData)mEditView.getTag(R.id.tag_Signle);
						if (itemListData != null){
							int iBpm_agent_id = Integer.valueOf(itemListData.getKey());							
							lstItemAssign_data.get(Integer.valueOf(sIndex)).setBpm_agent_id(iBpm_agent_id);
						}else{
							lstItemAssign_data.get(Integer.valueOf(sIndex)).setBpm_agent_id(-1);
						}
					}					
				}
				
			} 
		});
	} 
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Handler
    ///////////////////////////////////////////////////////////////////////////////////////////////////    
    private Dialog alertdig;
    private Dialog dialog,alertdig_action;
	/**
	 * Receives the results of every async task created with this handler, keyed by msg.what. Each
	 * API case first sets nowApiJobStatus to none. A "-2" status sets it again and starts
	 * reLoginBack, so the closing block that shows errors or continues runs only when no re-login
	 * is pending.
	 */
	private Handler handler = new Handler(){
	    
		public void handleMessage(Message msg) {
			
			AppAsyncTaskCode mAppAsyncTaskCode;
			Bundle data = msg.getData();
			switch(msg.what){
			// Re-login result. Success applies the login parameters, while a "-2" status marks a
			// login from elsewhere. Any message left in strMsg sends the user to the login screen;
			// an empty one resumes the interrupted job.
			case 10002: /** 重新登入回應 */
				boolean blnIsOtherLogin = false;
				boolean IsAsyncStatus = data.getBoolean("AsyncStatus");
				data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strJosnInfo = data.getString("AsyncData");
				setIsRunReLogin(false);		
				if(IsAsyncStatus){					
					InfoLoginApp mInfoLoginApp = InfoLoginApp.convStringToItem(strJosnInfo);
					if(mInfoLoginApp != null){
						if(mInfoLoginApp.getStatus().equalsIgnoreCase("0")){	/** 成功 */
							setLogin_SuccParam(mInfoLoginApp);								
							setCanAttachFileFlag(mInfoLoginApp.getCan_attach_file());
							/** 登入成功 */
							setIsLoginSucc(true);
					    }else{/** 失敗 */
							if(mInfoLoginApp.getStatus().equalsIgnoreCase("-2")){
								blnIsOtherLogin = true;
							}
							strMsg = isEmptyString(mInfoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : mInfoLoginApp.getMsg();
					    }
					}else{
						TraceUtility.traceData(TraceType.verbose, TAG, "strMsg="+strMsg);
						if(strMsg.equalsIgnoreCase("")){
							strMsg = getResources().getString(R.string.err_LOGIN_default);									
						}
					}
				}
				TraceUtility.traceData(TraceType.verbose, TAG, "blnIsOtherLogin="+blnIsOtherLogin);
				if(!isEmptyString(strMsg)){
					/** 轉登入Activity */
					startLogin(schedule_dynamicpage_assign.this, strMsg, blnIsOtherLogin, strJosnInfo);
				}else{
					// Only the user-list request and the submission chain are resumed, and the
					// user list is refetched without a second loading view.
					switch (nowApiJobStatus) {							
						case get_BPMUserList:
							getBPMUserAction(itemRequired_assign_nodes, false);
							break;
						case send_forms:
							sentFormData();
							break;
						default:
							closeLoading();															
							break;
					}
				}
				break;
			
				
				// Shows a progress dialog for the named task, falling back to tc_None when the
				// name is absent or maps to null.
				case 10101:
					/** 顯示對話 */
					AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode_S = null;
					String sTaskName_S = "";

					if(data.containsKey("AsyncTask")){
						sTaskName_S = data.getString("AsyncTask");
						mAppAsyncTaskCode_S = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(sTaskName_S);					
					}

					if(mAppAsyncTaskCode_S == null){
						mAppAsyncTaskCode_S = AppApiUtility.AppAsyncTaskCode.tc_None;
					}
					
					TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode="+sTaskName_S);					
					
					if(rateDialog != null){
						rateDialog.showDialog("",mAppAsyncTaskCode_S , getResources().getString(R.string.src_uti_msgLoadWaiting),0);
					}					
								
					
					break;
				// Closes the progress dialog opened for the same task code, with the same tc_None
				// fallback.
				case 10102:					
					/** 關閉對話 */
					AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode_E = null;
			
					if(data.containsKey("AsyncTask")){
						String sTaskName_E = data.getString("AsyncTask");
						mAppAsyncTaskCode_E = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(sTaskName_E);
					}
					
					if(mAppAsyncTaskCode_E == null){
						mAppAsyncTaskCode_E = AppApiUtility.AppAsyncTaskCode.tc_None;
					}
					
					TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode="+"");
					
					if(rateDialog != null){
						rateDialog.closeDialogForTask(mAppAsyncTaskCode_E);
					}
					
					break;		
								
			// User-list result. Status "0" replaces the user list, rebuilds the picker entries
			// with the user id string as key and the user name as text, and opens the picker.
			case 11008: /** 取得審核人清單 */
				mAppAsyncTaskCode = AppAsyncTaskCode.tc_GetBPMUserList;
				IsAsyncStatus = data.getBoolean("AsyncStatus");
				data.getBoolean("AsyncNoNetwork");
				strMsg = data.getString("AsyncErrMsg");
				strJosnInfo = data.getString("AsyncData");
				
				InfoGetBPMUserList itemDataListResult = null;
				
				nowApiJobStatus = NowApiJobStatus.none;
				
				if(IsAsyncStatus){
					
					itemDataListResult = InfoGetBPMUserList.convStringToItem(strJosnInfo);
					
					if(itemDataListResult != null){
						
						if(itemDataListResult.getStatus().equalsIgnoreCase("0")){/** 有抓到資料 */
							
							lstItemBpm_user = itemDataListResult.getData();
							
							lstItemListData_Bpm_user.clear();
							
							for(int i = 0 ; i < lstItemBpm_user.size() ; i++){
								ItemListData itemListData = new ItemListData();
								itemListData.setKey(String.valueOf(lstItemBpm_user.get(i).getBpm_user_id()));
								itemListData.setShowData(lstItemBpm_user.get(i).getUser());
								itemListData.setSubject(lstItemBpm_user.get(i).getUser());
								itemListData.setIsSelect(false);
								lstItemListData_Bpm_user.add(itemListData);
							}											
							
							showNodesListDialog();
						}else{
						    // A re-login is started; the loading view stays, and the 10002 case
						    // requests the list again.
						    if(itemDataListResult.getStatus().equalsIgnoreCase("-2")){
						    	nowApiJobStatus = NowApiJobStatus.get_BPMUserList;
								reLoginBack(schedule_dynamicpage_assign.this, handler);
						    }else{
						    	if(itemDataListResult.getMsg().equalsIgnoreCase("")){
									strMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());							
								}else{
									strMsg = itemDataListResult.getMsg();
								}
						    }
						}
					}else{
						strMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());
					}
					
				}else{
					TraceUtility.traceData(TraceType.verbose, TAG, "ErrMsg="+strMsg);
					if(strMsg.equalsIgnoreCase("")){
						strMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());
					}					
				}
				
				// On success strMsg still holds AsyncErrMsg, so the retry dialog appears only when
				// that or a failure message is non-empty.
				if(nowApiJobStatus == NowApiJobStatus.none){
					closeLoading();
					
					if(!strMsg.equalsIgnoreCase("")){

						showRetryGetNodeListDialog(strMsg);					
					}

				}			

			break;	
			
			// Form submission result. The form key uses the returned reply code as the form
			// serial, together with the logged-in user id.
			case 11001: /** 表單提報 */	
								
				TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_AddDoc_BACK");
						
				mAppAsyncTaskCode = AppAsyncTaskCode.tc_AddDoc;
				IsAsyncStatus = data.getBoolean("AsyncStatus");
				data.getBoolean("AsyncNoNetwork");
				String sAsyncJobSn = data.getString("AsyncJobSn");
				String sAsyncReplyCode = data.getString("AsyncReplyCode");
				String sAsyncFormID = data.getString("AsyncFormID");
				data.getString("AsyncJobReport");
				strMsg = data.getString("AsyncErrMsg");
				strJosnInfo = data.getString("AsyncData");
				
				boolean is_app_err = false;
				
				nowApiJobStatus = NowApiJobStatus.none;
				
				ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
				itemAppFormKey.setForm_id(sAsyncFormID);
				itemAppFormKey.setForm_sn(sAsyncReplyCode);
				itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
				itemAppFormKey.setJob_sn(sAsyncJobSn);
				
				if(IsAsyncStatus){					
					
					InfoAddDoc itemAddDocResult = InfoAddDoc.convStringToItem(strJosnInfo);
					
					if(itemAddDocResult != null){
						// is_app_err is read from any parsed result, success or not. When set, it
						// marks the job as send-failed so that a resend checks reply codes first.
						is_app_err = itemAddDocResult.getIs_app_err();
						
						// Success refreshes the job's flow forms and own-form count in the
						// database and clears the form's send-fail flag.
						if(itemAddDocResult.getStatus().equalsIgnoreCase("0")){/** 成功 */						
							
							AppUtility.baseDBHelper.resetJobFlowforms(itemAddDocResult.getData().getLstItemFlowform(), sAsyncJobSn);
											
							AppUtility.baseDBHelper.updateMyOptFormCount(sAsyncJobSn, itemAddDocResult.getData().getMy_opt_form_count());
							
							/** 變更表單sendfail的狀態 */
							itemAddDocResult.getData().getReply_id().startsWith("X");
							AppUtility.dataprocess.clearFormSendFail(sAsyncJobSn, sAsyncFormID, "");
						}else{
							if(itemAddDocResult.getStatus().equalsIgnoreCase("-2")){
								nowApiJobStatus = NowApiJobStatus.send_forms;
								reLoginBack(schedule_dynamicpage_assign.this, handler);
						    }else{
						    	if(itemAddDocResult.getMsg().equalsIgnoreCase("")){
						    		strMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());
								}else{
									strMsg = itemAddDocResult.getMsg();
								}
						    }
						}
					}else{
						strMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());
					}					
					
				}else{
					TraceUtility.traceData(TraceType.verbose, TAG, "strMsg="+strMsg);
					if(isEmptyString(strMsg)){
						strMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());						
					}
				}
				
				/** 通知提報失敗 */
				if(is_app_err){
					itemJobForm.setApp_isSendFail("Y");
					AppUtility.baseDBHelper.setFormSendFail(itemAppFormKey, true);					
				}

				// An empty message means success: a toast is shown and 114 is returned to the
				// caller through goSendBack.
				if(nowApiJobStatus == NowApiJobStatus.none){					
					if(!strMsg.equalsIgnoreCase("")){
						
						showAddDocError(getResources().getString(R.string.dlg_ErrorTitle), strMsg);
						TraceUtility.traceData(TraceType.verbose, TAG, "strMsg_FormAtt="+strMsg);
					}else{						
						showToast(getResources().getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM, true);
						goSendBack();
					}
				}
				clearAllLoading();
				

				break;		
						
			// Form attachment upload result. The server may return a different file id; in that
			// case the stored attachment is renamed through dataprocess and marked uploaded only
			// if that rename reports status "0".
			case 10064: /** 表單附件上傳 */
				
				TraceUtility.traceData(TraceType.verbose, TAG, "Timer=MSG_SET_SentFormDataAtt_BACK");
				
				mAppAsyncTaskCode = AppAsyncTaskCode.tc_SentFormDataAtt;
				IsAsyncStatus = data.getBoolean("AsyncStatus");
				data.getBoolean("AsyncNoNetwork");
				strMsg = data.getString("AsyncErrMsg");
				data.getString("AsyncJobSn");
				String sAsyncFileIDForFormAtt	= data.getString("AsyncFileID");
				strJosnInfo = data.getString("AsyncData");
				String strReplyCode = data.getString("AsyncJobReport");
				ItemAppFormKey mItemAppFormKey = ItemAppFormKey.convStringToItem(data.getString("AsyncFormKey "));

				nowApiJobStatus = NowApiJobStatus.none;
				
				if(IsAsyncStatus){						
					
					InfoSentFormDataAtt mInfoSentFormDataAtt = InfoSentFormDataAtt.convStringToItem(strJosnInfo);
					
					if(mInfoSentFormDataAtt != null){															
						if(mInfoSentFormDataAtt.getStatus().equalsIgnoreCase("0")){/** 成功 */
							// Same id: the attachment is marked uploaded in the database and in
							// lstFormAttach, so the next sentFormData call skips it.
							if(sAsyncFileIDForFormAtt.equalsIgnoreCase(mInfoSentFormDataAtt.getFileID())){
								TraceUtility.traceData(TraceType.verbose, TAG, "FileID is same!!");
								/** 修正圖檔狀態 */
								AppUtility.baseDBHelper.markAttachUploaded(sAsyncFileIDForFormAtt);
								
								for(int i = 0; i < lstFormAttach.size(); i++){
									if(lstFormAttach.get(i).getFile_id().equalsIgnoreCase(sAsyncFileIDForFormAtt)){
										lstFormAttach.get(i).setApp_is_upload("Y");
										break;
									}
								}
							}else{
								TraceUtility.traceData(TraceType.verbose, TAG, "FileID is different!! old="+sAsyncFileIDForFormAtt+" / new="+mInfoSentFormDataAtt.getFileID());
								
								ItemAppStatus mItemAppStatus = AppUtility.dataprocess.updateFormAttachFileId(mItemAppFormKey, strReplyCode, sAsyncFileIDForFormAtt, mInfoSentFormDataAtt.getFileID());															
								if(mItemAppStatus.getStatus().equalsIgnoreCase("0")){
									for(int i = 0; i < lstFormAttach.size(); i++){
										if(lstFormAttach.get(i).getFile_id().equalsIgnoreCase(sAsyncFileIDForFormAtt)){
											/** 換成新的fileid,完成上傳 */
											lstFormAttach.get(i).setFile_id(mInfoSentFormDataAtt.getFileID());
											lstFormAttach.get(i).setApp_is_upload("Y");
											break;
										}
									}

								}else{								
									if(mItemAppStatus.getMsg().equalsIgnoreCase("")){
										strMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());
									}else{
										strMsg = mItemAppStatus.getMsg();
									}
								}
							}							
							
						}else{
							
							if(mInfoSentFormDataAtt.getStatus().equalsIgnoreCase("-2")){
								/** 設定 現在的任務*/
								nowApiJobStatus = NowApiJobStatus.send_forms;
								reLoginBack(schedule_dynamicpage_assign.this, handler);
						    }else{
						    	if(mInfoSentFormDataAtt.getMsg().equalsIgnoreCase("")){
									strMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());								
								}else{
									strMsg = mInfoSentFormDataAtt.getMsg();
								}								
						    }
						}
					}else{
						strMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());
					}
				}else{
					TraceUtility.traceData(TraceType.verbose, TAG, "ErrMsg="+strMsg);	
					if(strMsg.equalsIgnoreCase("")){
						strMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());
					}	
					
				}

				// Without an error the chain continues with the next pending file, or with the
				// form itself.
				if(nowApiJobStatus == NowApiJobStatus.none){					
					if(!strMsg.equalsIgnoreCase("")){
						String strTitle = getResources().getString(R.string.dlg_ErrorTitle);
						alertDialogHelper.showMessageDialog(strTitle, strMsg, false, AlertDialogHelper.MessageType.alert);
					}else{
						/** 附件傳送成功，繼續送出表單到伺服器 */
						sentFormData();		
					}	
				}
				
				closeLoading();
						
				break;
				/** app圖文檔上傳*/
				case 14501:
					// App file upload result. It follows the same id handling as the attachment
					// case, writing to lstItemAppFile and the app-file table.
					TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_SentJobReportAtt2_BACK");
					
					/** 預設為上傳失敗訊息 */
					String strUploadMsg = getResources().getString(R.string.err_UploadAttachment_default);
					
					// strUploadMsg starts as the generic upload error and is replaced by
					// AsyncErrMsg only on the success and re-login paths, so an unparsable
					// response keeps the generic error.
					mAppAsyncTaskCode = AppAsyncTaskCode.tc_UploadAttachment;
					
					IsAsyncStatus = data.getBoolean("AsyncStatus");
					data.getBoolean("AsyncNoNetwork");
					strMsg = data.getString("AsyncErrMsg");
					String sAsyncItemAppFile = data.getString("AsyncItemAppFile");
					data.getString("AsyncItemAppFile_From");
					String sAsyncJobSn_App = data.getString("AsyncJobSn");
					String sAsyncTraceSn = data.getString("AsyncTraceSn");
					String sAsyncFileID = data.getString("AsyncFileID");
					strJosnInfo = data.getString("AsyncData");
					ItemAppFormKey mItemAppFormKey1 = ItemAppFormKey.convStringToItem(data.getString("AsyncFormKey "));
					
					nowApiJobStatus = NowApiJobStatus.none;
					
					if(mItemAppFormKey1 != null){
						ItemAppFile.convStringToItem(sAsyncItemAppFile, sAsyncJobSn_App, sAsyncTraceSn, mItemAppFormKey1.getForm_id(), mItemAppFormKey1.getForm_sn());
					}else{
						ItemAppFile.convStringToItem(sAsyncItemAppFile);
					}
					
					if(IsAsyncStatus){						
						InfoUploadAttachment mInfoUploadAttachment = InfoUploadAttachment.convStringToItem(strJosnInfo);
						
						if(mInfoUploadAttachment != null){				
							
							if(mInfoUploadAttachment.getStatus().equalsIgnoreCase("0")){

								String strRealFileID = mInfoUploadAttachment.getFileID();
								
								if(strRealFileID.equalsIgnoreCase(sAsyncFileID)){
									TraceUtility.traceData(TraceType.verbose, TAG, "FileID is same!!");
									/** 無差異改db準備送表單內容 */
									AppUtility.baseDBHelper.markAttachFileUploaded(strRealFileID);
									
									/** 修改 lstItemAppFile 的狀態 */								
									for(int i = 0; i < lstItemAppFile.size(); i++){									
										if(lstItemAppFile.get(i).getFile_id().equalsIgnoreCase(sAsyncFileID)){
											
											lstItemAppFile.get(i).setApp_is_upload("Y");
											break;
										}
									}
									strUploadMsg = strMsg;
								}else{
									TraceUtility.traceData(TraceType.verbose, TAG, "FileID is different!! old="+sAsyncFileID+" / new="+strRealFileID);
									/** 表單附件修改fileid */
									ItemAppStatus mItemAppStatus = AppUtility.dataprocess.updateAppFileId(mItemAppFormKey1, "Y", sAsyncFileID, strRealFileID);
									if(mItemAppStatus.getStatus().equalsIgnoreCase("0")){
										/** 改 lstItemAppFile 的狀態 */								
										for(int i = 0; i < lstItemAppFile.size(); i++){
											if(lstItemAppFile.get(i).getFile_id().equalsIgnoreCase(sAsyncFileID)){													
												lstItemAppFile.get(i).setFile_id(strRealFileID);															
												lstItemAppFile.get(i).setApp_is_upload("Y");
												break;
											}
										}										
										strUploadMsg = strMsg;
									}else{									
										if(mItemAppStatus.getMsg().equalsIgnoreCase("")){
											strUploadMsg = getResources().getString(mAppAsyncTaskCode.getErrMsg());
										}else{
											strUploadMsg = mItemAppStatus.getMsg();
										}
									}
								}
							}else{
								
								if(mInfoUploadAttachment.getStatus().equalsIgnoreCase("-2")){
									/** 設定 現在的任務*/
									
									nowApiJobStatus = NowApiJobStatus.send_forms;
									strUploadMsg = strMsg;
									reLoginBack(schedule_dynamicpage_assign.this, handler);
							    }else{
							    	
							    	// A failure without a server message keeps the generic upload
							    	// error.
							    	if(!mInfoUploadAttachment.getMsg().equalsIgnoreCase("")){
										strUploadMsg = mInfoUploadAttachment.getMsg();
									}								
							    }
							}
						}
					}else{
						TraceUtility.traceData(TraceType.verbose, TAG, "ErrMsg="+strMsg);
						if(!isEmptyString(strMsg)){
							strUploadMsg = strMsg;
						}					
					}
					
					TraceUtility.traceData(TraceType.verbose, TAG, "SentJobReportAtt2.nowApiJobStatus="+nowApiJobStatus.name());
					TraceUtility.traceData(TraceType.verbose, TAG, "SentJobReportAtt2.strMsg="+strUploadMsg);
	
					// With no message and no pending re-login, sentFormData moves on to the next
					// file or submits the form.
					if(nowApiJobStatus == NowApiJobStatus.none){
						if(!strUploadMsg.equalsIgnoreCase("")){
							String strTitle = getResources().getString(R.string.dlg_ErrorTitle);
							alertDialogHelper.showMessageDialog(strTitle, strUploadMsg, false, AlertDialogHelper.MessageType.alert);
						}else{
							/** 附件傳送成功，繼續送出表單到伺服器 */
							sentFormData();
						}	
					}

					closeLoading();	
							
					break;
					
			default:
				break;
			}
		}		
		
	};
		
	    
    
}
