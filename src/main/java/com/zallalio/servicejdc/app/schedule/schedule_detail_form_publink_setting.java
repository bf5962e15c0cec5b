/*
 * Activity for setting the assigned user and deadline date of a job form's public link, then
 * creating or updating that link on the server. onCreate reads the job serial and a serialized
 * detail item from the launch extras, or from saved state after a system restart. initData then
 * either shows the passed item for a new link or fetches the details through callServerAPI.
 * callServerAPI runs runApiCallOnline on a background thread, which replaces or patches the shared
 * mItemJobFormPublicLinkDetailData. procApiReturn then updates the UI on the main thread, starts a
 * re-login on status "-2", or shows an error. After a successful save, a new link opens
 * report_pdf_link, while an existing one returns the item to the caller with result code 1600.
 */
package com.zallalio.servicejdc.app.schedule;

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
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoDateTime;
import com.zallalio.servicejdc.app.info.InfoGetJobFormPublicLinkDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoUpdJobFormPublicLinkDetail;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item_form.ItemJobFormPublicLinkDetailData;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobFormPublicLinkDetail;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobFormPublicLinkDetailData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_pdf_link;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DateTimeDialogHelper;

import java.util.Date;

public class schedule_detail_form_publink_setting extends AppBaseActivity{

	//=================================================
    //property
    //=================================================
	private static final String TAG = schedule_detail_form_publink_setting.class.getSimpleName();
	/**
	 * Extra key for the job serial; onSaveInstanceState reuses it as a saved-state key.
	 */
	public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";
	/**
	 * Extra and saved-state key for the detail item, serialized by
	 * ItemJobFormPublicLinkDetailData.convItemToString.
	 */
	public static final String BUNDLE_ITEMDETAIL = "BUNDLE_ITEMDETAIL";
	/**
	 * Saved-state key for isNew; for the launch extras, initItem derives isNew from the item
	 * instead of reading this key.
	 */
	public static final String BUNDLE_IS_NEW = "BUNDLE_IS_NEW";
	
	
	/**
	 * Records which API call is in flight, so the re-login reply handled in handler knows which
	 * call to resume.
	 */
	public enum NowJobAssignStatus {get_JobFormPublicLinkDetail, upd_JobFormPublicLinkDetail, none};
	
	private EditText edtUser, edtDate,edtURL;
	private TextView tvFormName;
	
	private Button btnSave;
	
	/**
	 * Set when onCreate restores from a bundle that carries BUNDLE_IsSysDestroy; it makes initItem
	 * skip the launch extras and initData skip the server fetch, and clearSystemReleaseCache
	 * resets it.
	 */
	private boolean isSysRecovery = false;
	/**
	 * Set when the launched item is null or has an empty publink code; it selects action type "1"
	 * over "2" on save and decides what follows a successful save.
	 */
	private boolean isNew = false;
	private String job_sn;
	private AppMain appMain;
	
	private AppAsyncTask appAsyncTask;
	private AppAsyncCall mAppAsyncCall;
	
	private Context mContext;
	/**
	 * Most recent background API thread; onDestroy interrupts it if it is still alive.
	 */
	private Thread mApiThread;
	
	private Bundle bundle;
	
	/**
	 * Shared detail item: initItem or getCacheData set it, the get call replaces it on the worker
	 * thread, the update call patches it, the date picker edits it, and the save checks read it.
	 */
	private ItemJobFormPublicLinkDetailData mItemJobFormPublicLinkDetailData;
	
	private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;
	
	/**
	 * Date picker dialog, kept so showDateDialog won't open a second one and so handler_DateTime
	 * can dismiss it.
	 */
	private Dialog alertdig ;
	private AlertDialogHelper alertDialogHelper;
	
	//=================================================
    //override 
    //=================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail_form_publink_setting);
		
		appMain = (AppMain) this.getApplicationContext();
		mContext = this;
		bundle = this.getIntent().getExtras();
		
		// Both async helpers report to handler and are released in onDestroy.
		appAsyncTask = new AppAsyncTask(this, handler);
		
		alertDialogHelper = new AlertDialogHelper(this);
		
		mAppAsyncCall = new AppAsyncCall(mContext,handler);
		
		this.initHeadBar(objectClickListener, R.string.report_pdf_link_title_publink_setting, true, false);
		// Saved state must be read before initItem, because initItem only reads the launch extras
		// while isSysRecovery is still false.
		if(savedInstanceState != null){
			getCacheData(savedInstanceState);//抓取離開SYSTEM時的資料
		}
		
		initItem();
		
		// Views must be bound before initData, which writes tvFormName and may call refresh.
		this.setView();
		this.setListener();
		
		this.initData();
		
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// getCacheData checks for this flag to detect a recovery after a system restart.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);	
		
		outState.putString(BUNDLE_JOBSN, job_sn);
		outState.putBoolean(BUNDLE_IS_NEW, isNew);
		
		// Nothing is stored when the item is null, so after recovery the item stays null and
		// initData shows no form name.
		if(mItemJobFormPublicLinkDetailData!=null){
			outState.putString(BUNDLE_ITEMDETAIL, ItemJobFormPublicLinkDetailData.convItemToString(mItemJobFormPublicLinkDetailData));
		}
		
		saveCacheWhenSystemRelease();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult");
    	// Only result code 996 is handled here; other codes go straight to the superclass. Results
    	// of the report_pdf_link launch arrive through mGetResult instead.
    	if(resultCode == 996 ){
    		boolean isUserChange =false;
    		if(data!= null){
    			if(data.hasExtra("BUNDLE_IS_USER_CHANGE")){
    				isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE",false);    				
    			}
    		}
    		
    		// A user change is passed on with the same 996 code and closes this screen; otherwise
    		// the recovery state is dropped and initData starts over.
    		if(isUserChange){
	    		Intent rs = new Intent();
		 		Bundle bd = new Bundle();
		 		
				bd.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
				
				rs.putExtras(bd);
				
				this.setResult(996 ,  rs);
				this.finish();
    		}else{
    			this.closeLoading();
    			clearSystemReleaseCache();
    			initData();
    			
    		}
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean handleBackPressed() {
		// Back finishes without setting a result, the same as the head-bar left button.
		goBack(false);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// interrupt only sets the thread's interrupt flag; it does not by itself stop a call
		// already inside runApiCallOnline.
		if(mApiThread != null  && mApiThread.isAlive()){
			mApiThread.interrupt();
			mApiThread = null;
		}
		appAsyncTask.setRelease();
		mAppAsyncCall.release();
	}
	
	//=================================================
    //handler
    //=================================================
	private final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			String strErrMsg = "";
			final Bundle bd = msg.getData();
			switch (msg.what) {
				case 10002: {
					boolean isSucc = bd.getBoolean("AsyncStatus");
					boolean isNoNetwork = bd.getBoolean("AsyncNoNetwork");
					strErrMsg = bd.getString("AsyncErrMsg");
					String strData = bd.getString("AsyncData");
					if(isSucc){
						// Status "0" stores the login parameters and the attach-file flag and
						// marks the login as succeeded.
						InfoLoginApp rs =InfoLoginApp.convStringToItem(strData);
						
						if(rs !=null){
							if(rs.getStatus().equalsIgnoreCase("0")){
								isNoNetwork = false;
								setLogin_SuccParam(rs);								
								setCanAttachFileFlag(rs.getCan_attach_file());
								setIsLoginSucc(true);																											
							}else{
								// Any other status keeps an error message, either the server's or
								// the default login error when that is empty; "-2" also flags no
								// network, and startLogin then receives both.
								isNoNetwork = rs.getStatus().equalsIgnoreCase("-2");
								strErrMsg = isEmptyString(rs.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : rs.getMsg();
							}
						}else{
							isNoNetwork = false;
							if(strErrMsg.equalsIgnoreCase("")){
								strErrMsg = getResources().getString(R.string.err_LOGIN_default);
							}
																		
						}
						if(!isEmptyString(strErrMsg)){
							startLogin(mContext, strErrMsg, isNoNetwork, strData);
						}else{
							setIsRunReLogin(false);
							// After a clean re-login, only the get call is retried, chosen by
							// nowJobAssignStatus; every other state just closes the loading
							// indicator.
							switch(nowJobAssignStatus){
							case get_JobFormPublicLinkDetail:
								closeLoading(); 
								callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetJobFormPublicLinkDetail, true); 
								break;
							default :
								closeLoading();
								break;
							}					
						}
					} else {
						// The async call itself failed, so the error dialog shows its message, or
						// the default login error when that is empty.
						setIsRunReLogin(false);
						closeLoading();
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strErrMsg) ? getResources().getString(R.string.err_LOGIN_default) : strErrMsg, false, AlertDialogHelper.MessageType.alert);
					}
					break;
				}
			}
		}
	};
	  
    /**
     * Receives DateTimeDialogHelper results: 3001 carries the picked date and the id of the view
     * that opened the picker, 3002 is a cancel, and both dismiss the dialog.
     */
    public Handler handler_DateTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Bundle bd1 = msg.getData();
			switch (msg.what) {
				case 3001:{
					int edtObj = bd1.getInt("BUNDLE_OBJECT");
					String strDate = bd1.getString("data");
					// The date goes into both the item and the field, because save validation
					// reads the item, not the field text.
					if(edtObj == R.id.schedule_detail_form_publink_setting_edtDate){
						mItemJobFormPublicLinkDetailData.setDeadline_dttm(strDate);
						edtDate.setText(strDate);
					}
				
					if(alertdig != null){
						alertdig.dismiss();
						alertdig = null;
					}					
					break;
				}
				case 3002:{ // button cancel date dialog
					if(alertdig != null){
						alertdig.dismiss();
						alertdig = null;
					}
					break;
				}
			}
		}
    };
    
    
	//=================================================
    //listener
    //=================================================
	private View.OnClickListener objectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			Date now = new Date();
	   		// The click is handled only when isClickOverCheckTime accepts the current time in
	   		// milliseconds.
	   		if(isClickOverCheckTime(now.getTime()) ==true){
		   		switch (v.getId()) {
		   			case R.id.include_head_bar_rlLeft: {
		   				goBack(false);
		   				break;
		   			}

		   			case R.id.schedule_detail_form_publink_setting_edtDate: {
		   				 showDateDialog(v);
						 break;
					}
		   			
		   			
		   			case R.id.schedule_detail_form_publink_setting_btnSave:{
		   				// Each missing field name is followed by AppConfig.strDOT. For example, an
		   				// empty user and an empty date give the user label, a dot, the date label,
		   				// a dot, all placed inside the no-data message.
		   				String errorfield = "";			   			
		   				if(isEmptyString(mItemJobFormPublicLinkDetailData.getUser_sn())){
		   					errorfield += getResources().getString(R.string.schedule_detail_form_publink_setting_field_user) + AppConfig.strDOT;		   							
		   				}
		   				if(isEmptyString(mItemJobFormPublicLinkDetailData.getDeadline_dttm())){
		   					errorfield += getResources().getString(R.string.schedule_detail_form_publink_setting_field_date) + AppConfig.strDOT;		   							
		   				}
		   				
		   				if(!isEmptyString(errorfield)){
		   					errorfield = getResources().getString(R.string.schedule_note_msg_field_nodata, errorfield);
		   					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errorfield, false, AlertDialogHelper.MessageType.alert);
		   				}else{
		   					//日期小於今日
		   					if (DateTimeUtility.compareDate(mItemJobFormPublicLinkDetailData.getDeadline_dttm(), DateTimeUtility.dateToString(new Date()), "yyyy-MM-dd") < 0) {
		   						errorfield = getResources().getString(R.string.schedule_detail_form_publink_setting_errmsg_deadline_now);
		   					}
		   				
		   					if(!isEmptyString(errorfield)){
		   						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errorfield, false, AlertDialogHelper.MessageType.alert);
		   					}else{
		   						// The update is sent, with loading shown, only after both checks
		   						// pass.
		   						callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdJobFormPublicLinkDetail,true);
		   					}
		   					
		   				}
		   				
		   				break;
		   			}
		   			
		   		}
	   		}
		}
	};
	
	 
	//=================================================
    //method
    //=================================================
	
	
	private void clearSystemReleaseCache(){
		// Resetting the flag makes later initData calls fetch or refresh normally; the AppMain
		// cache entries for this TAG and iActivityLevel are removed as well.
		this.isSysRecovery = false;		
		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}
	
	private void getCacheData(Bundle savedInstanceState) {
		
		// Only bundles written by onSaveInstanceState carry this key; any other bundle leaves
		// every field unchanged.
		if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy")){
			isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			job_sn = savedInstanceState.getString(BUNDLE_JOBSN);
			isNew = savedInstanceState.getBoolean(BUNDLE_IS_NEW);
			if(savedInstanceState.containsKey(BUNDLE_ITEMDETAIL)){
				mItemJobFormPublicLinkDetailData = ItemJobFormPublicLinkDetailData.convStringToItem(savedInstanceState.getString(BUNDLE_ITEMDETAIL));
			}
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
		}
		
	}

	private void initData(){
		// The title is the sign or normal form-type label, a hyphen, then the form name; an
		// is_flowform of "Y" in any case picks the sign label.
		if(mItemJobFormPublicLinkDetailData !=null){
			String title = "";
			if(this.isStringEqualsIgnoreCase(mItemJobFormPublicLinkDetailData.getIs_flowform(), "Y")){
				title = mContext.getString(R.string.report_pdf_link_formtype_sign);				
			}else{
				title = mContext.getString(R.string.report_pdf_link_formtype_normal);
			}
			title += "-";
			title += mItemJobFormPublicLinkDetailData.getForm_name();
			tvFormName.setText(title);
		}
		
		// During recovery neither refresh nor the fetch runs; otherwise a new link shows the
		// passed item, and an existing one is reloaded from the server.
		if(!isSysRecovery){ //not sys recovery cache
			if(this.isNew){
				this.refresh();				
			}else{
				this.callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetJobFormPublicLinkDetail,true);
			}			
		}
		
		// Clearing here makes a later initData call, such as the one from onActivityResult, behave
		// like a fresh start.
		this.clearSystemReleaseCache();
	}
	
	private void saveCacheWhenSystemRelease(){
		// Only writes a trace entry; the state itself goes into the bundle in onSaveInstanceState.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
	}
	
	private void initItem(){
		if(!isSysRecovery){
			if(bundle.containsKey(BUNDLE_JOBSN)){
				job_sn = bundle.getString(BUNDLE_JOBSN);				
			}
			
			// Without this extra, the item stays null and isNew keeps its default of false.
			if(bundle.containsKey(BUNDLE_ITEMDETAIL)){
				mItemJobFormPublicLinkDetailData = ItemJobFormPublicLinkDetailData.convStringToItem(bundle.getString(BUNDLE_ITEMDETAIL));
				// For example, an item with an empty publink code counts as new, so saving it
				// sends action type "1".
				if(mItemJobFormPublicLinkDetailData == null || this.isEmptyString(mItemJobFormPublicLinkDetailData.getPublink_code()) ){
					this.isNew = true;
				}else{
					this.isNew = false;
				}
			}
			
		}
	}
	
	private void refresh(){
		// Copies the user name, deadline and URL into the three fields; a null item leaves the
		// fields as they are.
		if(mItemJobFormPublicLinkDetailData!=null){
			edtUser.setText(mItemJobFormPublicLinkDetailData.getUser_name());
			edtDate.setText(mItemJobFormPublicLinkDetailData.getDeadline_dttm());
			edtURL.setText(mItemJobFormPublicLinkDetailData.getPublink_url());
		}
	}
	
	private void procApiReturn(final AppApiUtility.AppAsyncTaskCode TaskCode, final ItemAppStatus item){
		// Runs on the API worker thread, so all UI work below is posted with runOnUiThread.
		this.nowJobAssignStatus = NowJobAssignStatus.none;
		if(item != null){
			if(isStringEqualsIgnoreCase(item.getStatus(), "0")){
				runOnUiThread(new Runnable(){
					public void run(){
						switch(TaskCode){
						case tc_GetJobFormPublicLinkDetail:
							refresh();
							break;
						
						case tc_UpdJobFormPublicLinkDetail:
							// After a successful update, a new link opens report_pdf_link with the
							// code and URL the server just assigned; an existing link returns to
							// the caller with result 1600.
							showToast(item.getMsg());
							if(isNew){
								//用新的資料 進入查看畫面
								showPublinkQRcode(mItemJobFormPublicLinkDetailData);
							}else{
								goBack(true);								
							}
							break;							
						}
						closeLoading();
					}
				});
               
               
            }else{
            	// Status "-2" records the pending call again so handler can resume it after
            	// reLoginBack; this branch does not close the loading indicator itself.
            	if(isStringEqualsIgnoreCase(item.getStatus(), "-2")){
            		//登入錯誤
            		switch(TaskCode){
					case tc_GetJobFormPublicLinkDetail:						
						nowJobAssignStatus = NowJobAssignStatus.get_JobFormPublicLinkDetail;
						break;
					case tc_UpdJobFormPublicLinkDetail:						
						nowJobAssignStatus = NowJobAssignStatus.upd_JobFormPublicLinkDetail;
						break;
					}
            		reLoginBack(mContext, handler);
            	}else{
            		runOnUiThread(new Runnable(){
                        public void run(){
                        	// The server's message is used first; an empty one falls back to the
                        	// task code's own error string.
                        	String errMsg = item.getMsg();
     	     				if(isEmptyString(errMsg)){
     	     					errMsg = mContext.getString(TaskCode.getErrMsg());
     	     				}
                        	
                			switch(TaskCode){
     						case tc_GetJobFormPublicLinkDetail:	
     							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, true, AlertDialogHelper.MessageType.alert);     							
     							break;               			
     						case tc_UpdJobFormPublicLinkDetail:
     							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
     							break;
     						}
                			closeLoading();
                        }
            		});
            		
            	}
            }
		}
	}

	private void setListener() {
		// Only the date field and the save button are wired here; the head-bar click reaches the
		// same listener through initHeadBar.
		edtDate.setOnClickListener(objectClickListener);
		btnSave.setOnClickListener(objectClickListener);
	}
	
	private void setView() {
		edtUser = (EditText) findViewById(R.id.schedule_detail_form_publink_setting_edtUser);
		edtDate = (EditText) findViewById(R.id.schedule_detail_form_publink_setting_edtDate);
		edtURL = (EditText) findViewById(R.id.schedule_detail_form_publink_setting_edtURL);
		tvFormName = (TextView) findViewById(R.id.schedule_detail_form_publink_setting_tvFormName);
		
		btnSave = (Button) findViewById(R.id.schedule_detail_form_publink_setting_btnSave);
		
		edtUser.setBackground(null);
		edtURL.setBackground(null);
		
	}
	
	 /**
	  * With isChanged set, the current item is serialized into BUNDLE_CHANGE_DATA under result
	  * code 1600; without it, this method sets no result before finishing.
	  */
	 public void goBack(final boolean isChanged) {
		this.hideSoftInputWindow();
		
		if(isChanged){
    		Intent rs = new Intent();
			rs.putExtra("BUNDLE_CHANGE_DATA",ItemJobFormPublicLinkDetailData.convItemToString(mItemJobFormPublicLinkDetailData));
			setResult(1600 ,rs);
    	}
	
		finish();
	 }
	 
	private void callServerAPI( final AppApiUtility.AppAsyncTaskCode TaskCode, final boolean isShowLoading){
	    // Each call replaces mApiThread; both the network call and procApiReturn run off the main
	    // thread.
	    mApiThread = new Thread() {
	      public void run() {	    	  
	    	  ItemAppStatus item = runApiCallOnline(TaskCode, isShowLoading);
	    	  procApiReturn(TaskCode, item);		
	    	  return;
	    }
	    };
	    mApiThread.start();
	}
	
	private ItemAppStatus runApiCallOnline(AppApiUtility.AppAsyncTaskCode TaskCode, boolean isShowLoading){
		// Status, message and code are copied from the response into this fresh ItemAppStatus, so
		// procApiReturn always receives an object from here.
		ItemAppStatus item = new ItemAppStatus();
		
		switch(TaskCode){
		
		case tc_GetJobFormPublicLinkDetail:{							
			// Set before the request; procApiReturn resets it to none and only sets it again on
			// status "-2".
			nowJobAssignStatus = NowJobAssignStatus.get_JobFormPublicLinkDetail;
			InfoGetJobFormPublicLinkDetail rs = mAppAsyncCall.runGet_JobFormPublicLinkDetail(TaskCode, mItemJobFormPublicLinkDetailData.getForm_id(), job_sn, isShowLoading);
			item.setStatus(rs.getStatus());
			item.setMsg(rs.getMsg());
			item.setCode(rs.getCode());
			if(isStringEqualsIgnoreCase(rs.getStatus(), "0")){
				mItemJobFormPublicLinkDetailData = rs.getData();
			}else{
				// A failed get clears the shared item, so the refresh that follows leaves the
				// fields unchanged.
				mItemJobFormPublicLinkDetailData = null;
			}									
			break;
		}		
		case tc_UpdJobFormPublicLinkDetail:{	 
			nowJobAssignStatus = NowJobAssignStatus.upd_JobFormPublicLinkDetail;
						
			ParamUpdJobFormPublicLinkDetail iParam = new ParamUpdJobFormPublicLinkDetail();
			iParam.setForm_id(mItemJobFormPublicLinkDetailData.getForm_id());
			// Action type "1" creates a link and "2" updates one; the current publink code is sent
			// in both cases.
			iParam.setAction_type(this.isNew ? "1" : "2" );
			iParam.setJob_sn(job_sn);			
			
			ParamUpdJobFormPublicLinkDetailData pData =  new ParamUpdJobFormPublicLinkDetailData();
			pData.setUser_sn(mItemJobFormPublicLinkDetailData.getUser_sn());
			pData.setPublink_code(mItemJobFormPublicLinkDetailData.getPublink_code());
			pData.setDeadline_dttm(mItemJobFormPublicLinkDetailData.getDeadline_dttm());
			
			iParam.setData(pData);
			
			InfoUpdJobFormPublicLinkDetail rs = mAppAsyncCall.runUpd_JobFormPublicLinkDetail(TaskCode, iParam, isShowLoading);
			item.setStatus(rs.getStatus());
			item.setMsg(rs.getMsg());
			item.setCode(rs.getCode());
			if(isStringEqualsIgnoreCase(rs.getStatus(), "0")){
				// On success, the code and URL the server returns are patched into the shared
				// item, which showPublinkQRcode or goBack then pass on.
				if(rs.getData() != null){
					mItemJobFormPublicLinkDetailData.setPublink_code(rs.getData().getPublink_code());
					mItemJobFormPublicLinkDetailData.setPublink_url(rs.getData().getPublink_url());
				}					
			}
			break;
		}
		
		}
		return item;
	}
	
	public void showDateDialog(View v) {	
		DateTimeDialogHelper.DTDShowType showType = DateTimeDialogHelper.DTDShowType.eDate;
		InfoDateTime iSetDate = new InfoDateTime();	
		// The current field text seeds the picker's starting date.
		iSetDate = InfoDateTime.getInfoDateTime(edtDate.getText().toString());
		String errMsg = "";
		// The picker opens only when there is no dialog or the old one is no longer showing, so
		// repeated taps don't stack dialogs.
		if(alertdig == null || !alertdig.isShowing()){
			try {							
				alertdig = (new DateTimeDialogHelper()).createDateTimeDialog(
						this.mContext,
						iSetDate, 
						showType, 
						handler_DateTime,
						v.getId());	
				alertdig.show();
		
			}catch (IllegalArgumentException e) {
				// A failure to build or show the dialog becomes a toast at the bottom that
				// includes the seed date, instead of an exception.
				errMsg = "IllegalArgumentException：" +  e.getMessage() + " / " + iSetDate.toString();					
			}catch (Exception e) {
				errMsg = "Exception：" +  e.getMessage() + " / " + iSetDate.toString();
			} finally {	
				if(!isEmptyString(errMsg)){
					showToast(errMsg, Gravity.BOTTOM);
				}
			}
		}		
	}
	
	public void showPublinkQRcode(ItemJobFormPublicLinkDetailData data){
		Intent rs = new Intent();
		// Only the link and form fields are copied into a fresh item for report_pdf_link, which
		// also gets link type "PUB", the job serial and a refresh flag.
		ItemJobFormPublicLinkDetailData pubData = new ItemJobFormPublicLinkDetailData();
		pubData.setUser_sn(data.getUser_sn());
		pubData.setUser_name(data.getUser_name());
		pubData.setDeadline_dttm(data.getDeadline_dttm());
		pubData.setPublink_code(data.getPublink_code());
		pubData.setPublink_url(data.getPublink_url());
		
		pubData.setForm_id(data.getForm_id());
		pubData.setForm_name(data.getForm_name());
		pubData.setIs_flowform(data.getIs_flowform());
		
 		Bundle bd = new Bundle();
 		bd.putString("BUNDLE_LINK_TYPE", "PUB");
		bd.putString("BUNDLE_LINK_PUBDATA", ItemJobFormPublicLinkDetailData.convItemToString(pubData));
		bd.putString("BUNDLE_JOB_SN", job_sn);
		
		bd.putBoolean("BUNDLE_IS_REFRESH", true);  //for refresh
		rs.putExtras(bd);
		rs.setClass(mContext, report_pdf_link.class);
		// Launched through mGetResult, so the result comes back to the callback below and not to
		// onActivityResult.
		mGetResult.launch(rs);
	}
	
	/**
	 * Registered as a field initializer, which runs before onCreate; the activity result API
	 * requires registration before the activity starts.
	 */
	ActivityResultLauncher<Intent> mGetResult = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
					int resultCode=result.getResultCode();
					Intent data=result.getData();
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.isSysRecovery=" + isSysRecovery);
					
					switch (resultCode) {
						// Result 1600 replaces the item with the returned BUNDLE_CHANGE_DATA when
						// present, then always passes it on to this screen's caller through
						// goBack(true); other codes are ignored.
						case 1600: {
							if (data != null) {
								Bundle mbundle = data.getExtras();
								if (mbundle.containsKey("BUNDLE_CHANGE_DATA")) {
									//只要動過畫面就刷新前一個畫面
									String be_data = mbundle.getString("BUNDLE_CHANGE_DATA");
									mItemJobFormPublicLinkDetailData = ItemJobFormPublicLinkDetailData.convStringToItem(be_data);
								}
							}
							goBack(true);
							break;
						}
							       
							       
					}
				}
			}
			);
		
}
