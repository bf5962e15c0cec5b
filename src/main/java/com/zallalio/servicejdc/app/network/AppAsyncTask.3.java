package com.zallalio.servicejdc.app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetTrialAccount;
import com.zallalio.servicejdc.app.info.InfoJobNotifyList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoLogoutApp;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import app.dialog.ParamSigner;

/**
 * Holds the AsyncTask classes for the login, logout, trial-account and job-notify-list API calls.
 * Each task reports its outcome to the shared handler as a Message whose Bundle carries
 * "AsyncStatus", "AsyncNoNetwork", "AsyncData" and "AsyncErrMsg".
 */
public class AppAsyncTask 
{ 
    public static final String TAG;
    private Context context;
    private AppMain appMain;
    private Handler handler;

    /**
     * Chooses how a task shows progress. With none nothing is shown. With self the task opens and
     * closes its own ProgressDialog. With global and rate the task sends handler messages 10101
     * (rate 0) at start and 10102 (rate 100) at the end, and the receiver draws the progress.
     */
    public enum emProcessDialogType
	{
		none,     		
		self,     		        				
		global,   		        		
		rate
	}
    
  /******************************************
    * LoginTask
    ******************************************/
    public class LoginTask extends AsyncTask<String, Void, Boolean> 
    {                   
        private ProgressDialog dialog = null;                
        private InfoLoginApp loginedInfo = null;        //------執行後的回傳值         
        private emProcessDialogType isShowDialog = emProcessDialogType.none;  //------是否顯示對話框        					
        private boolean success;                                //------執行後的成功, 失敗訊息   
        private String sMessage;                                //------執行後的錯誤訊息
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_LoginTask;
        private String sDialog_Type ="";        
      
        /**
         * The enum name is kept as a string because it is what goes into "AsyncDialogType" in the
         * start and end messages.
         */
        protected LoginTask(emProcessDialogType isShowDialog) {
        	super();
        	this.isShowDialog = isShowDialog;
        	this.sDialog_Type = this.isShowDialog.name();
        }
       	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();           
            // The result fields are reset here on the UI thread, so a failed run reports null
            // data, an empty message and false rather than leftover values.
            loginedInfo = null;
            sMessage = "";
            success = false;
            switch (isShowDialog) {
				case global:  //------執行前顯示進度對話框
				case rate:
					// An AsyncTask instance runs only once, so isNoNetWork is still false when
					// this start message is sent.
					Message msg = new Message();
					Bundle bdl = new Bundle();      	
					bdl.putBoolean("AsyncNoNetwork", isNoNetWork); 
					bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
					bdl.putString("AsyncDialogType",this.sDialog_Type);
					bdl.putInt("AsyncDialogRate",0);
					msg.setData(bdl);
					msg.what = 10101;
					handler.sendMessage(msg);					
					break;	         	
				case self: //------執行前顯示進度對話框
					dialog = showLoading(context, R.string.src_uti_msgLoginWaiting,dialog, isCancelled());
					break;	        	        	
				default:
					break;
            }                                    	                                
        }
       
        /**
         * Callers must pass five strings in this order: rootid, userid, password, force,
         * serverType. Fewer throws before the try below, so the task fails outside the error
         * handling. Only the first three are checked for empty; force and serverType may be null.
         */
        @Override
		protected Boolean doInBackground(String... params) {
            String rootid = (String) params[0];
            String userid = (String) params[1];
            String password = (String) params[2];
            String force = (String) params[3];
            String serverType = (String) params[4];
            
            // When there is no network the task skips all other checks and still returns false,
            // with isNoNetWork set for the receiver.
            if (!McpUtility.chk3G_WifiIsConnect(context)) {
            	/* 判斷網路連線狀況 */
                sMessage = context.getResources().getString(R.string.http_netNotConnect);                   
                this.isNoNetWork = true;
            }
            else if (AppUtility.isEmptyString(rootid) ||
            		 AppUtility.isEmptyString(userid) ||
            		 AppUtility.isEmptyString(password)) {
            	/* 判斷傳入引數是否皆有內容 */
            	sMessage = context.getResources().getString(R.string.err_msg_param_error);                
            }            
            else {
            	try {            		
            		/* 產生驗證資料 */
            		List<Pair<String, String>> params2 = new ArrayList<Pair<String,String>>();
            		params2.add(new Pair<String, String>("rootid", rootid));
            		params2.add(new Pair<String, String>("userid", userid));
            		params2.add(new Pair<String, String>("password", password));
            		params2.add(new Pair<String, String>("force", force));
            		params2.add(new Pair<String, String>("appname", "JDC"));
            		params2.add(new Pair<String, String>("deviceattr", DeviceInfoUtility.getScreenSizeCategory(context)));
            		params2.add(new Pair<String, String>("devicetype", appMain.systemSettings.getDeviceType()));
            		params2.add(new Pair<String, String>("deviceid", appMain.systemSettings.getDeviceId()));
            		params2.add(new Pair<String, String>("devicename", appMain.systemSettings.getDeviceName()));
            		params2.add(new Pair<String, String>("osver", appMain.systemSettings.getOsVersion()));
            		params2.add(new Pair<String, String>("appver", appMain.systemSettings.getAppVersion()));
            		params2.add(new Pair<String, String>("pushtoken", appMain.systemSettings.getPushToken()));
            		params2.add(new Pair<String, String>("bundleid", context.getPackageName()));            				
            		// The signature is computed from the pairs added so far, and "sig" is appended
            		// only afterwards. A new request field therefore has to be added above this
            		// line, or it will be sent unsigned.
            		ParamSigner paramSigner = new ParamSigner();
            		paramSigner.setParams(params2);
            		params2.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
            		
            		/* 取得 host 編號 */
            		int host = 0;
            		// A null or empty serverType falls back to the default host. A non-numeric
            		// value makes Integer.valueOf throw NumberFormatException, which the catch
            		// below turns into the generic login error.
            		if (serverType == null || serverType.equalsIgnoreCase("")) {
            			/* 參數未傳入,則找尋預設主機編號 */
            			host = AppUtility.getServerHost(context);  
            		}
            		else {
            			/* 參數有傳入,則直接使用 */
            			host = Integer.valueOf(serverType);
            		}
            		
            		/* 呼叫 dataprocess 進行 api 資料傳送及接收 */            		
            		loginedInfo = AppUtility.dataprocess.login(params2,host);
            		// success is set only after the call returns without throwing. Any exception
            		// leaves it false and loginedInfo null.
            		success = true;                                            
            	} 
            	catch (Exception ex) {
            		sMessage = context.getResources().getString(R.string.err_LOGIN_default);                   
            	}
			}
            return success;
        }
            
        @Override
        protected void onPostExecute(Boolean result) {
			// The result message (10002) is always sent before the progress UI is finished, so the
			// receiver gets the data before the 100% message or the dialog close.
			Message msg = new Message();
	        Bundle bdl = new Bundle();                  
	        bdl.putBoolean("AsyncStatus", result);
	        bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
	        bdl.putString("AsyncData", InfoLoginApp.convItemToString(loginedInfo));
	        bdl.putString("AsyncErrMsg", sMessage);
	        msg.setData(bdl);                   
	        msg.what = 10002;        
	        handler.sendMessage(msg);
	        
	        switch (isShowDialog) {
				case global:   //------執行結束顯示完成百分比
				case rate:
			         msg = new Message();
			         bdl = new Bundle();
			         bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
			         bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
			         bdl.putString("AsyncDialogType",this.sDialog_Type);
			         bdl.putInt("AsyncDialogRate",100);
			         msg.setData(bdl);   
			         msg.what = 10102;
			         handler.sendMessage(msg);
					break;		        	        	
				case self: //------執行結束關閉進度對話框
					closeLoading(dialog);	
					break;					
				default:
					break;
	        }        
        }            
    } 
    
      
    /******************************************
     * LogoutTask
     ******************************************/
    public class LogoutTask extends AsyncTask<Void, Void, Boolean> 
    {                   
        private ProgressDialog dialog = null;                
        private InfoLogoutApp logoutInfo = null;        //------執行後的回傳值         
        private boolean isShowDialog = false;           //------是否顯示對話框        					
        private boolean success;                        //------執行後的成功, 失敗訊息   
        private String sMessage;                        //------執行後的錯誤訊息
        private boolean isNoNetWork = false;
      
        protected LogoutTask(boolean isShowDialog) {
        	super();
        	this.isShowDialog = isShowDialog;
        }
       	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();           
            logoutInfo = null;
            sMessage = "";
            success = false;                    
        	if (this.isShowDialog) { //------執行前顯示進度對話框
        		dialog = showLoading(context, R.string.src_uti_msgLogoutWaiting, dialog, isCancelled());   			
        	}			
        }
        
        @Override
		protected Boolean doInBackground(Void... params) {
            if (!McpUtility.chk3G_WifiIsConnect(context)) {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);  
                this.isNoNetWork = true;
            }
            else {
            	try {
            		/* 產生驗證資料 */
            		List<Pair<String, String>> params2 = new ArrayList<Pair<String,String>>();
            		// The request carries only the user token plus the signature that is computed
            		// over it.
            		params2.add(new Pair<String, String>("token", getUserToken()));
            		ParamSigner paramSigner = new ParamSigner();
            		paramSigner.setParams(params2);
            		// As in the other tasks, "sig" is added after signing, so it is not part of
            		// its own signed input.
            		params2.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
            		
            		/* 呼叫 dataprocess 進行 api 資料傳送及接收 */
            		logoutInfo = AppUtility.dataprocess.logout(params2);
            		success = true;                                            
            	} 
            	catch (Exception ex) {
            		sMessage = context.getResources().getString(R.string.err_LOGOUT_default);                   
            	}
			}
            return success;
        }
            
        @Override
        protected void onPostExecute(Boolean result) {
			Message msg = new Message();
	        Bundle bdl = new Bundle();                  
	        bdl.putBoolean("AsyncStatus", result);
	        bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
	        bdl.putString("AsyncData", InfoLogoutApp.convItemToString(logoutInfo));
	        bdl.putString("AsyncErrMsg", sMessage);
	        msg.setData(bdl);                   
	        msg.what = 10003;        
	        handler.sendMessage(msg);
        	// The dialog is closed only after the result message has been sent.
        	if (this.isShowDialog) { //------執行結束關閉進度對話框
        		closeLoading(dialog);  
        	}
        }            
    }   
  
   
	/******************************************
     * GetTrialAccountTask
     ******************************************/
	public class GetTrialAccountTask extends AsyncTask<String, Void, Boolean>  {                
        private ProgressDialog dialog = null;                
        private InfoGetTrialAccount infoGetTrialAccount = null;		//------執行後的回傳值         
        private emProcessDialogType isShowDialog = emProcessDialogType.none;	//------是否顯示對話框        					
        private boolean success;                                	//------執行後的成功, 失敗訊息   
        private String sMessage;                                	//------執行後的錯誤訊息
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetTrialAccountTask;
        private String sDialog_Type ="";        
      
        protected GetTrialAccountTask(emProcessDialogType isShowDialog) {
        	super();
        	this.isShowDialog = isShowDialog;
        	this.sDialog_Type = this.isShowDialog.name();
        }
       	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();           
        	this.infoGetTrialAccount = null;
            this.sMessage = "";
            this.success = false;  
            
            switch (isShowDialog) {
				case global:  //------執行前顯示進度對話框
				case rate:
					Message msg = new Message();
					Bundle bdl = new Bundle();      	
					bdl.putBoolean("AsyncNoNetwork", isNoNetWork); 
					bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
					bdl.putString("AsyncDialogType",this.sDialog_Type);
					bdl.putInt("AsyncDialogRate",0);
					msg.setData(bdl);   
					msg.what = 10101;					
					handler.sendMessage(msg);					
					break;	         	
				case self: //------執行前顯示進度對話框
		            dialog = showLoading(context, R.string.src_uti_msgRequestTest, dialog, isCancelled()); 
					break;	        	        	
				default:
					break;
            }                          	
        }
       
        @Override
		protected Boolean doInBackground(String... params) {
            // Only params[0] is read. Calling with no arguments throws outside the try below.
            String industry = (String) params[0];

            if (!McpUtility.chk3G_WifiIsConnect(context)) {
        		/* 判斷網路連線狀況 */
                sMessage = context.getResources().getString(R.string.http_netNotConnect);                   
                isNoNetWork = true;
            }
            else {
            	try {
            		/* 產生驗證資料 */
            		List<Pair<String, String>> params2 = new ArrayList<Pair<String,String>>();
            		params2.add(new Pair<String, String>("appname", "JDC"));
            		params2.add(new Pair<String, String>("industry", industry));
            		params2.add(new Pair<String, String>("devicetype", appMain.systemSettings.getDeviceType()));
            		params2.add(new Pair<String, String>("deviceid", appMain.systemSettings.getDeviceId()));
            		params2.add(new Pair<String, String>("devicename", appMain.systemSettings.getDeviceName()));
            		params2.add(new Pair<String, String>("osver", appMain.systemSettings.getOsVersion()));
            		params2.add(new Pair<String, String>("appver", appMain.systemSettings.getAppVersion()));
            		params2.add(new Pair<String, String>("pushtoken", appMain.systemSettings.getPushToken()));
            		params2.add(new Pair<String, String>("bundleid",  context.getPackageName()));
            		ParamSigner paramSigner = new ParamSigner();
            		paramSigner.setParams(params2);
            		// Every field of the request must be in params2 before signing, because the
            		// signature covers only the pairs present at that moment.
            		params2.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
            		
            		/* 呼叫 dataprocess 進行 api 資料傳送及接收 */
            		infoGetTrialAccount = AppUtility.dataprocess.getTrialAccount(params2);
            		// Set only when getTrialAccount returns normally. Failures keep
            		// infoGetTrialAccount null.
            		success = true;                                            
            	} 
            	catch (Exception ex) {
            		sMessage = context.getResources().getString(R.string.err_GetTrialAccount_default);                   
            	}
			}
            return success;
        }
            
        @Override
        protected void onPostExecute(Boolean result) {
			// The result message goes out first, then the progress end message or the dialog
			// close, matching the other tasks.
			Message msg = new Message();
	        Bundle bdl = new Bundle();                  
	        bdl.putBoolean("AsyncStatus", result);
	        bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
	        bdl.putString("AsyncData", InfoGetTrialAccount.convItemToString(infoGetTrialAccount));
	        bdl.putString("AsyncErrMsg", sMessage);
	        msg.setData(bdl);                   
	        msg.what = 10004;        
	        handler.sendMessage(msg);
	        
	        switch (isShowDialog) {
				case global:   //------執行結束顯示完成百分比
				case rate:
			         msg = new Message();
			         bdl = new Bundle();
			         bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
			         bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
			         bdl.putString("AsyncDialogType",this.sDialog_Type);
			         bdl.putInt("AsyncDialogRate",100);
			         msg.setData(bdl);   
			         msg.what = 10102;
			         handler.sendMessage(msg);
					break;		        	        	
				case self: //------執行結束關閉進度對話框
					closeLoading(dialog);	
					break;					
				default:
					break;
	        }        	
        }            
    }   
    
    
	/******************************************		 
     * JobNotifyListNewTask
     ******************************************/
    public class JobNotifyListNewTask extends AsyncTask<String, Void, Boolean> 
    {                   
        private ProgressDialog dialog = null;                
        private InfoJobNotifyList jobNotifyListInfo = null;		//------執行後的回傳值         
        private emProcessDialogType isShowDialog = emProcessDialogType.none;	//------是否顯示對話框        					
        private boolean success;                                //------執行後的成功, 失敗訊息   
        private String sMessage;                                //------執行後的錯誤訊息
        private boolean isNoNetWork = false;
        private String sExecTime;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode =AppApiUtility.AppAsyncTaskCode.tc_JobNotifyListTask;
        private String sDialog_Type ="";        
      
        protected JobNotifyListNewTask(emProcessDialogType isShowDialog) {
        	super();
        	this.isShowDialog = isShowDialog;
        	this.sDialog_Type = isShowDialog.name();
        }
       	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();      
            jobNotifyListInfo = null;
            sMessage = "";
            // sExecTime is cleared so an aborted run does not echo a stale value in
            // "AsyncExecTime".
            sExecTime = "";
            success = false;    
            
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,"JobNotifyListTask.onPreExecute.isShowDialog=" + sDialog_Type);
            
            switch (isShowDialog) {
				case global:  //------執行前顯示進度對話框
				case rate:
					Message msg = new Message();
					Bundle bdl = new Bundle();      	
					bdl.putBoolean("AsyncNoNetwork", isNoNetWork); 
					bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
					bdl.putString("AsyncDialogType",this.sDialog_Type);
					bdl.putInt("AsyncDialogRate",0);
					msg.setData(bdl);   
					msg.what = 10101;					
					handler.sendMessage(msg);					
					break;	         	
				case self: //------執行前顯示進度對話框
		            dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled()); 
					break;	        	        	
				default:
					break;
            }                               	
        }
       
        @Override
		protected Boolean doInBackground(String... params) {
        	
        	// params[0] is an execution time that the task does not send; it is returned unchanged
        	// in "AsyncExecTime" so the receiver can tell which request a result belongs to.
        	// params[1] is start_dttm and params[2] is type, and fewer than three values throws
        	// before the try.
        	this.sExecTime = params[0];
            String start_dttm = (String) params[1];
            String type = (String)params[2];
            
            if (!McpUtility.chk3G_WifiIsConnect(context)) {
            	/* 判斷網路連線狀況 */
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            else {
            	try 
            	{
            		/* 產生驗證資料 */
            		List<Pair<String, String>> params2 = new ArrayList<Pair<String,String>>();
            		// The token, start_dttm and type are added first because they form the signed
            		// set. "sig" is appended last.
            		params2.add(new Pair<String, String>("token", getUserToken()));
            		params2.add(new Pair<String, String>("start_dttm", start_dttm));
            		params2.add(new Pair<String, String>("type", type));
            		ParamSigner paramSigner = new ParamSigner();
            		paramSigner.setParams(params2);
            		params2.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
            			            		
    				/* 呼叫 dataprocess 進行 api 資料傳送及接收 */
    				jobNotifyListInfo = AppUtility.dataprocess.getJobNotifyList(params2,this.appAsyncTaskCode,handler);
    				success = true;
            	}
            	catch (Exception ex) 
            	{
            		sMessage = context.getResources().getString(R.string.err_JobNotifyList_default);                   
            	} 
			}
            return success;
        }
            
        @Override
        protected void onPostExecute(Boolean result) {
			Message msg = new Message();
	        Bundle bdl = new Bundle();                 
	        bdl.putBoolean("AsyncStatus", result);
	        bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
	        bdl.putString("AsyncData", InfoJobNotifyList.convItemToString(jobNotifyListInfo));
	        bdl.putString("AsyncErrMsg", sMessage);
	        // This is the only task whose result carries "AsyncExecTime". Receivers of 10024 can
	        // rely on it, and it is empty when doInBackground did not start.
	        bdl.putString("AsyncExecTime",this.sExecTime);
	        msg.setData(bdl);                   
	        msg.what = 10024;        
	        handler.sendMessage(msg);
	        
	        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,"JobNotifyListTask.onPostExecute.isShowDialog=" + sDialog_Type);			
	        
	        // For global and rate the end message 10102 follows the 10024 result. Only self closes
	        // a local dialog.
	        switch (isShowDialog) {
				case global:   //------執行結束顯示完成百分比
				case rate:
			         msg = new Message();
			         bdl = new Bundle();
			         bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
			         bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
			         bdl.putString("AsyncDialogType",this.sDialog_Type);
			         bdl.putInt("AsyncDialogRate",100);
			         msg.setData(bdl);   
			         msg.what = 10102;
			         handler.sendMessage(msg);
					break;		        	        	
				case self: //------執行結束關閉進度對話框
					closeLoading(dialog);	
					break;					
				default:
					break;
	        }        	
        }            
    }
    
}
