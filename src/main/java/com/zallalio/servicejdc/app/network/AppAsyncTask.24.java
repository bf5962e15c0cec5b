package com.zallalio.servicejdc.app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetDataAuthByUser;
import com.zallalio.servicejdc.app.info.InfoGetLineAccountList;
import com.zallalio.servicejdc.app.info.InfoGetSQLiteVersion;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

public class AppAsyncTask {
	public static final String TAG;
	private Context context = null;
	/**
	 * Every task posts its progress and result messages here, so it must be set before a task is
	 * executed.
	 */
	private Handler handler = null;	
	
	public enum emProcessDialogType {
	    none,
	    self,
	    global,
	    rate
	 }

	/**
	 * Fetches the line account list on a background thread. The parsed result and any error text
	 * are delivered to the handler as message 16300.
	 */
	public class GetLineAccountListTask extends AsyncTask<String, Void, Boolean> {

		private boolean success = false;
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;
        private AppAsyncTaskCode appAsyncTaskCode = AppAsyncTaskCode.tc_GetLineAccountList;
        private InfoGetLineAccountList infoGetLineAccountList = null;
    	
        private String sDialog_Type = "";
        private String sMessage = "";

        protected GetLineAccountListTask(emProcessDialogType isShowDialog) {
            super();
            this.isShowDialog = isShowDialog;
            sDialog_Type = this.isShowDialog.name();
        }

        // 執行前
        @Override
        protected void onPreExecute() {
        	
            super.onPreExecute();
            sMessage = "";
            success = false;
            
            TraceUtility.traceData(TraceType.debug, TAG, "GetLineAccountList.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
            case self:
            	// The self dialog is shown here and closed in onPostExecute. global and rate
            	// instead notify the handler with 10101 at 5% so the owner can draw a shared
            	// dialog.
            	dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, this.isCancelled());
            	break;
            case global:
            case rate:
            	Message oMessage = new Message(); // 產生訊息物件
		        Bundle oBundle = new Bundle();
		        
		        // isNoNetWork is always false at this point, because it is only set in
		        // doInBackground.
		        oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
		        oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
		        oBundle.putString("AsyncDialogType", sDialog_Type);
		        oBundle.putInt("AsyncDialogRate", 5);
	        	
			    oMessage.setData(oBundle);
			    oMessage.what= 10101;
			    handler.sendMessage(oMessage);
	        	break;
            }
        }

        // 執行中
        @Override
        protected Boolean doInBackground(String... sParam) {
        	// Requires at least two parameters, bind_type then liff_type. They are read before the
        	// network check, so fewer than two throws before any message is sent.
        	String _bind_type = sParam[0];
        	String _liff_type = sParam[1];
        	
        	if (McpUtility.chk3G_WifiIsConnect(context)) { // 檢查是否有網路存在
				try {      	
					List<Pair> postData = new ArrayList<Pair>();		
					postData.add(new Pair<String, String>("token", getUserToken()));
					postData.add(new Pair<String, String>("bind_type", _bind_type));
					postData.add(new Pair<String, String>("liff_type", _liff_type));
					
					ParamSigner signer = new ParamSigner(); 
		    	    signer.addParams(postData);
		    	    // The signature covers only the pairs added before signing, so "sig" must be
		    	    // appended last and nothing may be added after it.
		    	    postData.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
				 
				    infoGetLineAccountList = AppUtility.dataprocess.getLineAccountList(postData);  
				    success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
				}
			}else{
				// 提示無網路
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
       	
        	Message oMessage = new Message(); // 產生訊息物件
	        Bundle oBundle = new Bundle();
	        
	        oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
	        oBundle.putString("AsyncDialogType", sDialog_Type);
	        // The rate-100 message 10103 is sent from the worker thread whether or not the request
	        // succeeded, and even when the dialog type is none or self.
	        oBundle.putInt("AsyncDialogRate", 100);
        	
		    oMessage.setData(oBundle);
		    oMessage.what= 10103;
		    handler.sendMessage(oMessage);
		    return success;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            
            switch (isShowDialog) {
            case self:
            	closeLoading(dialog); // 執行關閉loading
    		    break;
            case rate:
            case global:
            	Message oMessage = new Message(); // 產生訊息物件
    		    Bundle oBundle = new Bundle();
    		    
    		    oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
    		    oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
    		    oBundle.putString("AsyncDialogType", sDialog_Type);
    		    oBundle.putInt("AsyncDialogRate", 100);
            	
    		    oMessage.setData(oBundle);
    		    oMessage.what= 10102;
    		    handler.sendMessage(oMessage);
            	break;
            }
            
            Message oMessage = new Message(); // 產生訊息物件
		    Bundle oBundle = new Bundle();
		    
		    oBundle.putBoolean("AsyncStatus", isSuccess);
		    oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			// Without a network, or after an exception, infoGetLineAccountList is still null when
			// it is converted here.
			oBundle.putString("AsyncData", InfoGetLineAccountList.convItemToString(infoGetLineAccountList));
			oBundle.putString("AsyncErrMsg", sMessage);     		
			
			oMessage.setData(oBundle);
			oMessage.what= 16300;
			
			handler.sendMessage(oMessage);
        }
	}
	
	/**
	 * Runs one of three signed requests chosen by the AsyncTaskCode given at construction. Only
	 * tc_GetExtendSQLite, tc_GetSQLiteVersion and tc_GetDataAuthByUser do work, and any other code
	 * skips the request and reports as 10100.
	 */
	public class ProcExtendSQLiteTask extends AsyncTask<String, Void, Boolean> {

		private boolean success = false;
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppAsyncTaskCode appAsyncTaskCode = null;
        private boolean isNoNetWork = false;

        private String sReturnData = "";
        private String sMessage = "";
        private String sDialog_Type = "";
        
        private String sExtend_id = "";
        private String sLocal_version = "";
        private String sQryDiffUpdate = "";
        private String sFileDownloadPath = "";
        private String sSyncDT = "";
        private String sCustCount = "";
        private String sParam = "";

        protected ProcExtendSQLiteTask(emProcessDialogType isShowDialog, AppAsyncTaskCode appAsyncTaskCode) {
            super();
            this.isShowDialog = isShowDialog;
            this.sDialog_Type = this.isShowDialog.name();
            this.appAsyncTaskCode = appAsyncTaskCode;
        }

        // 執行前
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            
            // The trace tag names ProcFlowFormDataTask, although this is ProcExtendSQLiteTask.
            TraceUtility.traceData(TraceType.debug, TAG, "ProcFlowFormDataTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
            case self:
            	dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, this.isCancelled());
            	break;
            case global:
            case rate:
            	Message oMessage = new Message(); // 產生訊息物件
		        Bundle oBundle = new Bundle();
		        
		        oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
		        oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
		        oBundle.putString("AsyncDialogType", sDialog_Type);
		        oBundle.putInt("AsyncDialogRate", 5);
	        	
			    oMessage.setData(oBundle);
			    oMessage.what= 10101;
			    handler.sendMessage(oMessage);
	        	break;
            }
        }

        // 執行中
        @Override
        protected Boolean doInBackground(String... sParam) {
        	  // 取得傳遞參數
        	switch (appAsyncTaskCode) {
        	case tc_GetExtendSQLite:
	           	// tc_GetExtendSQLite needs at least four parameters: extend_id, download path,
	           	// local version and the diff flag "Y". Fewer than four throws outside any try
	           	// block.
	           	sExtend_id = sParam[0];
	           	sFileDownloadPath = sParam[1];
	           	sLocal_version = sParam[2];
	           	sQryDiffUpdate = sParam[3];
	           	break;
	        case tc_GetDataAuthByUser:
	        	// The parameter is optional here. Without it "param" is sent as an empty string.
	        	if (sParam != null && sParam.length > 0) {
	        		this.sParam = sParam[0];
				}
	        	break;
			}
        	
        	if (McpUtility.chk3G_WifiIsConnect(context)) { // 檢查是否有網路存在
				try {      	
					List<Pair> postData = new ArrayList<Pair>();	
					
		        	switch (appAsyncTaskCode) {
	        		case tc_GetDataAuthByUser:
						try {      	
							postData = new ArrayList<Pair>();		
							postData.add(new Pair<String, String>("token", getUserToken()));		
							postData.add(new Pair<String, String>("param", this.sParam));
							
							ParamSigner signer = new ParamSigner(); 
				    	    signer.addParams(postData);
				    	    postData.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
						 
							// The three flags are passed unchanged to chkPrimaryKey. A non-empty
							// result is the error text, and the request is skipped.
							sMessage = chkPrimaryKey(appAsyncTaskCode, postData, new boolean[] {true, true, true});
							
							if (AppUtility.isEmptyString(sMessage)) {
								sReturnData = InfoGetDataAuthByUser.convItemToString(AppUtility.dataprocess.getDataAuthByUser(postData)); // 執行連線
								success = true;
							}
							
						} catch (Exception e) {
							sMessage = context.getResources().getString(R.string.err_GetDataAuthByUser_default);
						}
				        break;
		        	case tc_GetExtendSQLite:
		        		try {
							boolean _isNeedSync = true;
		        			ItemAppExtendDB _tmpItemAppExtendDB = AppUtility.baseDBHelper.findAppExtendDB(sExtend_id);
							// A full file download happens only while the row's update status is
							// WaitDownload. Otherwise only the diff step below can run.
							if (_tmpItemAppExtendDB.getUpdate_status().equals(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode())) {
								
								postData = new ArrayList<Pair>();		
								postData.add(new Pair<String, String>("token", getUserToken()));
								postData.add(new Pair<String, String>("extend_id", sExtend_id));
								postData.add(new Pair<String, String>("local_version", sLocal_version));
								
								ParamSigner signer = new ParamSigner(); 
					    	    signer.addParams(postData);
					    	    postData.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
								 		
								ItemAppStatus _itemAppStatus = AppUtility.dataprocess.downloadExtendDBFile(sFileDownloadPath, postData, appAsyncTaskCode, handler); // 執行連線
								sReturnData = ItemAppStatus.convItemToString(_itemAppStatus);
								// Status "-1" from the download blocks the diff query, and any
								// other status allows it.
								_isNeedSync = _itemAppStatus.getStatus().equalsIgnoreCase("-1") ? false: true;
								TraceUtility.traceData(TraceType.verbose, TAG, "OOOO callDownloadDBFileTask.DV_last_sync_update_status = " + ItemAppExtendDB.emUpdateStatus.WaitChange.getCode());
							}
							
							// 查詢差異更新
			        		if (sQryDiffUpdate.equals("Y") && _isNeedSync && _tmpItemAppExtendDB.getLast_sync_update_status().equals(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode())) {
								String _last_sync_dttm = _tmpItemAppExtendDB.getLast_sync_dttm();
			        			String _db_ver_new = _tmpItemAppExtendDB.getDb_ver_new();
			        			TraceUtility.traceData(TraceType.verbose, TAG, "OOOO ProcExtendSQLiteTask.tc_GetExtendSQLite.getDb_ver_new = " + _db_ver_new);
			        			TraceUtility.traceData(TraceType.verbose, TAG, "OOOO ProcExtendSQLiteTask.tc_GetExtendSQLite.mItemAppExtendDB = " + ItemAppExtendDB.convItemToString(_tmpItemAppExtendDB));
			        			TraceUtility.traceData(TraceType.verbose, TAG, "OOOO ProcExtendSQLiteTask.tc_GetExtendSQLite.last_sync_dttm = " + _last_sync_dttm);

								postData = new ArrayList<Pair>();		
								postData.add(new Pair<String, String>("token", getUserToken()));
								postData.add(new Pair<String, String>("extend_id", sExtend_id));
								postData.add(new Pair<String, String>("last_sync_dttm", _last_sync_dttm));
								postData.add(new Pair<String, String>("sqlite_ver", _db_ver_new));
								
								ParamSigner signer = new ParamSigner(); 
					    	    signer.addParams(postData);
					    	    postData.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					    	    String _tmpZipName = "sqlitediff_" + sExtend_id;
					    	    String sInfoGetExtendSQLiteDiff = AppUtility.dataprocess.getExtendSQLiteDiff(postData, appAsyncTaskCode, handler, _tmpZipName, false); // 執行連線
								// 更新DB狀態為有異動
								AppUtility.baseDBHelper.updateDbVersionSyncStatus(sExtend_id, ItemAppExtendDB.emUpdateStatus.WaitChange.getCode());
								TraceUtility.traceData(TraceType.verbose, TAG, "OOOO callDownloadDBFileTask.DV_last_sync_update_status = " + ItemAppExtendDB.emUpdateStatus.WaitChange.getCode());
								TraceUtility.traceData(TraceType.verbose, TAG, "sInfoGetExtendSQLiteDiff = " + sInfoGetExtendSQLiteDiff);
			        		}
							// success becomes true even when neither the download nor the diff
							// ran, because the row was in neither WaitDownload state.
							success = true;
						} catch (Exception e) {
							sMessage = context.getResources().getString(R.string.err_GetExtendSQLite_default);
						}	           	
			        	break;
		        	case tc_GetSQLiteVersion:
		        		try {
							postData = new ArrayList<Pair>();		
							postData.add(new Pair<String, String>("token", getUserToken()));

							ParamSigner signer = new ParamSigner(); 
				    	    signer.addParams(postData);
				    	    postData.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
								 
							InfoGetSQLiteVersion _InfoGetSQLiteVersion = AppUtility.dataprocess.getSQLiteVersion(postData); // 執行連線
							sReturnData = InfoGetSQLiteVersion.convItemToString(_InfoGetSQLiteVersion);

							success = true;
						} catch (Exception e) {
							sMessage = context.getResources().getString(R.string.err_GetSQLiteVersion_default);
						}
		        		break;
		        	default:
		        		break;
		        	}
				} catch (Exception e) {
					// This outer catch only sees failures outside the per-code try blocks. The
					// task's error ID is put in front of the generic system message.
					sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);
				}
			}else{
				// 提示無網路
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
        	
			// Mirrors the guard in onPostExecute, so on success the 10102 rate update is sent
			// twice: once from the worker thread and once from the UI thread.
			if (sMessage.equalsIgnoreCase("")) {
	        	Message oMessage = new Message(); // 產生訊息物件
		        Bundle oBundle = new Bundle();
		        
		        oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
		        oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
		        oBundle.putString("AsyncDialogType", sDialog_Type);
		        oBundle.putInt("AsyncDialogRate", 100);
	        	
			    oMessage.setData(oBundle);
			    oMessage.what= 10102;
			    handler.sendMessage(oMessage);
	        }
		    
		    return success;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            
            switch (isShowDialog) {
            case self:
            	closeLoading(dialog); // 執行關閉loading
    		    break;
            case rate:
            case global:
            	// Progress 100 is only reported when there is no error message. On failure the
            	// dialog owner sees no 10102 and must rely on the result message carrying
            	// AsyncErrMsg.
            	if (sMessage.equalsIgnoreCase("")) {
	            	Message oMessage = new Message(); // 產生訊息物件
	    		    Bundle oBundle = new Bundle();
	    		    
	    		    oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
	    		    oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
	    		    oBundle.putString("AsyncDialogType", sDialog_Type);
	    		    oBundle.putInt("AsyncDialogRate", 100);
	            	
	    		    oMessage.setData(oBundle);
	    		    oMessage.what= 10102;
	    		    handler.sendMessage(oMessage);
            	} 
            	break;
            }
            
            Message oMessage = new Message(); // 產生訊息物件
		    Bundle oBundle = new Bundle();
		    
		    oBundle.putBoolean("AsyncStatus", isSuccess);
		    oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			oBundle.putString("AsyncData", sReturnData);
			oBundle.putString("AsyncErrMsg", sMessage);

			switch (appAsyncTaskCode) {
				// The owner tells which call finished by message code: 14702 for the extend DB,
				// which also carries Extend_id, 14701 for the version, and 14703 for auth, which
				// carries the parameter sent.
				case tc_GetExtendSQLite:
		        	oBundle.putString("Extend_id", sExtend_id);
		        	oMessage.what= 14702;
		        	break;
		        case tc_GetSQLiteVersion:
		        	oMessage.what= 14701;
		        	break;
				case tc_GetDataAuthByUser:
		        	oBundle.putString("Async_Param", sParam);
		        	oMessage.what= 14703;
		        	break;
		        default:
		        	oMessage.what= 10100;
		        	break;
			}
			
			oMessage.setData(oBundle);
			handler.sendMessage(oMessage);
        }
	}
}
