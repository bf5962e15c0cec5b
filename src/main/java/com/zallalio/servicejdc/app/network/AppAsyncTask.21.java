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
import com.zallalio.servicejdc.app.info.InfoAtdEmpOneScheduleInfos;
import com.zallalio.servicejdc.app.info.InfoAttendanceParamList;
import com.zallalio.servicejdc.app.info.InfoUpdAttendanceScheduleList;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import app.dialog.ParamSigner;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared context and handler used by the four attendance tasks. Every task reports
 * through the handler with fixed what codes: 10101 before start (rate 5), 10103 end of background
 * work (rate 100), 10102 dialog close for global or rate (rate 100), and one result code per task,
 * 16000 to 16003.
 */
public class AppAsyncTask {
	public static final String TAG;
	
	/**
	 * Chooses how progress is shown: self uses a ProgressDialog owned by the task, global and rate
	 * leave the display to the handler through messages, and none shows nothing.
	 */
	public static enum emProcessDialogType{
		none,//無對話框
		self,//自訂對話框
		global,//全域對話框
		rate,//有進度對話框
	}

	
	private Context context										= null;
	private Handler handler										= null;
	
	
	/**
	 * Fetches the attendance schedule list for a date range and a user. The result is posted as
	 * message 16000 with the raw response string in "AsyncData", which is null on failure.
	 */
	public class GetAttendanceScheduleListTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog dialog								= null;
		private emProcessDialogType isShowDialog					= emProcessDialogType.none;
		private String sMessage;
		private boolean success;
		private boolean isNoNetWork									= false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode 	= AppApiUtility.AppAsyncTaskCode.tc_GetAttendanceScheduleListTask;
		private String infoAttendanceScheduleList				= null;
		private String sDialog_Type 								= "";
		
		/**
		 * The enum name is kept as a string because the handler messages carry the dialog type by
		 * name, for example "rate".
		 */
		protected GetAttendanceScheduleListTask(emProcessDialogType pIsShowDialog)
		{
			isShowDialog = pIsShowDialog;
			sDialog_Type = pIsShowDialog.name();
		}
		
		@Override
	    protected void onPreExecute()
		{
			super.onPreExecute();
			// State is reset here, on the UI thread, before background work starts.
			sMessage=""; 
	        success=false;
	        // The trace text names GetJobTemplateTask although it is logged from this task.
	        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog="+sDialog_Type);
	        switch (isShowDialog) {
			case self:
				// A self dialog is created and later closed only inside this task; global and rate
				// dialogs are never touched here.
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
	        case global:
			case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 5);
		        message.setData(data);  
		        message.what=10101;
				handler.sendMessage(message);//進入 before start
				break;
			case none:
			default:
				break;
	        }
	    }
		
		@Override
	    protected Boolean doInBackground(String... args)
	    {
	    	// args are positional: start date, end date, user serial. Fewer than three elements
	    	// throws before any message is sent, so the handler never gets the end or result
	    	// messages.
	    	String startDate = args[0];
	    	String endDate = args[1];
	    	String userSn = args[2];
	    	
	    	if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
					param.add(new Pair<String, String>("token", getUserToken()));
					param.add(new Pair<String, String>("start_date", startDate));
					param.add(new Pair<String, String>("end_date", endDate));
					param.add(new Pair<String, String>("user_sn", userSn));
					ParamSigner signer = new ParamSigner();// Sign the request
					signer.addParams(param);
					// The signer is fed the params before "sig" is appended, so the signature
					// covers token, start_date, end_date and user_sn only. Adding a parameter
					// after this line leaves it out of the signature.
					param.add(new Pair<String, String>("sig", ParamSigner.computeSignature(
							signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoAttendanceScheduleList = AppUtility.dataprocess.getAttendanceScheduleList(param, appAsyncTaskCode, handler, "atd_sch_list", false);
					
	    			success = true;
	    		} catch (Exception e) {
	    			// Any failure in token lookup, signing or the server call lands here; success
	    			// stays false and the user sees the task's own error text instead of the
	    			// exception.
	    			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
		        }
			} else {
				// isNoNetWork is set only here, on the worker thread, so the "AsyncNoNetwork" flag
				// sent from onPreExecute is always false; only the messages from onPostExecute can
				// carry true.
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
	      
	    	// Sent for every dialog type, including none and self, and on both success and
	    	// failure. Receivers of 10103 must not assume a global or rate dialog is showing.
	    	Message message = new Message();  
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
	        message.setData(data);  
	        message.what=10103;
			// Posted from the background thread, so it can reach the handler before the 10102 and
			// result messages, which are sent later from the UI thread.
			handler.sendMessage(message);//進入 end
			
			// Returns false both on no network and on a caught exception; isNoNetWork tells the
			// two apart.
			return success;
	    }
		
		@Override
	    protected void onPostExecute(final Boolean result)
		{
			// Closes or signals the progress display before the result message, so the handler
			// sees 10102 before the result code.
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
	        case global:
	        case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 100);
		        message.setData(data);  
		        message.what=10102;
				handler.sendMessage(message);
				break;
			case none:
			default:
				break;
			}
			
			// The result message goes out for every dialog type. "AsyncStatus" is the
			// doInBackground return value and "AsyncErrMsg" is empty on success.
			Message message = new Message();  
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);//是否成功
			data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
			data.putString("AsyncData", infoAttendanceScheduleList);
			data.putString("AsyncErrMsg", sMessage);//錯誤訊息
	        message.setData(data);  
	        message.what=16000;
			handler.sendMessage(message);
	    }
	}
	
	
	
	/**
	 * Fetches one employee's schedule details for one work date. The result goes out as message
	 * 16001, serialized with convItemToString.
	 */
	public class GetAtdEmpOneScheduleInfosTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog dialog								= null;
		private emProcessDialogType isShowDialog					= emProcessDialogType.none;
		private String sMessage;
		private boolean success;
		private boolean isNoNetWork									= false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode 	= AppApiUtility.AppAsyncTaskCode.tc_GetAtdEmpOneScheduleInfosTask;
		private InfoAtdEmpOneScheduleInfos infoAtdEmpOneScheduleInfos				= null;
		private String sDialog_Type 								= "";
		
		protected GetAtdEmpOneScheduleInfosTask(emProcessDialogType pIsShowDialog)
		{
			isShowDialog = pIsShowDialog;
			sDialog_Type = pIsShowDialog.name();
		}
		
		@Override
	    protected void onPreExecute()
		{
			super.onPreExecute();
			sMessage=""; 
	        success=false;
	        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog="+sDialog_Type);
	        switch (isShowDialog) {
			case self:
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
	        case global:
			case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 5);
		        message.setData(data);  
		        message.what=10101;
				handler.sendMessage(message);//進入 before start
				break;
			case none:
			default:
				break;
	        }
	    }
		
		@Override
	    protected Boolean doInBackground(String... args)
	    {
	    	// args are positional: employee user serial, then work date.
	    	String empUserSn = args[0];
	    	String workDate = args[1];
	    	
	    	if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
					param.add(new Pair<String, String>("token", getUserToken()));
					param.add(new Pair<String, String>("emp_user_sn", empUserSn));
					param.add(new Pair<String, String>("work_date", workDate));
					ParamSigner signer = new ParamSigner();// Sign the request
					signer.addParams(param);
					param.add(new Pair<String, String>("sig", ParamSigner.computeSignature(
							signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoAtdEmpOneScheduleInfos = AppUtility.dataprocess.getAtdEmpOneScheduleInfos(param);
					
	    			success = true;
	    		} catch (Exception e) {
	    			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
		        }
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
	      
	    	Message message = new Message();  
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
	        message.setData(data);  
	        message.what=10103;
			handler.sendMessage(message);//進入 end
			
			return success;
	    }
		
		@Override
	    protected void onPostExecute(final Boolean result)
		{
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
	        case global:
	        case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 100);
		        message.setData(data);  
		        message.what=10102;
				handler.sendMessage(message);
				break;
			case none:
			default:
				break;
			}
			
			Message message = new Message();  
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);//是否成功
			data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
			// Serialized even on failure, when the object is still null, so convItemToString
			// receives null in that case.
			data.putString("AsyncData", InfoAtdEmpOneScheduleInfos.convItemToString(infoAtdEmpOneScheduleInfos));
			data.putString("AsyncErrMsg", sMessage);//錯誤訊息
	        message.setData(data);  
	        message.what=16001;
			handler.sendMessage(message);
	    }
	}
	
	
	
	/**
	 * Fetches attendance parameter definitions. The result goes out as message 16002.
	 */
	public class GetAttendanceParamListTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog dialog								= null;
		private emProcessDialogType isShowDialog					= emProcessDialogType.none;
		private String sMessage;
		private boolean success;
		private boolean isNoNetWork									= false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode 	= AppApiUtility.AppAsyncTaskCode.tc_GetAttendanceParamListTask;
		private InfoAttendanceParamList infoAttendanceParamList				= null;
		private String sDialog_Type 								= "";
		
		protected GetAttendanceParamListTask(emProcessDialogType pIsShowDialog)
		{
			isShowDialog = pIsShowDialog;
			sDialog_Type = pIsShowDialog.name();
		}
		
		@Override
	    protected void onPreExecute()
		{
			super.onPreExecute();
			sMessage=""; 
	        success=false;
	        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog="+sDialog_Type);
	        switch (isShowDialog) {
			case self:
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
	        case global:
			case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 5);
		        message.setData(data);  
		        message.what=10101;
				handler.sendMessage(message);//進入 before start
				break;
			case none:
			default:
				break;
	        }
	    }
		
		@Override
	    protected Boolean doInBackground(String... args)
	    {
	    	// args are positional: param type, is-detail flag, only-enable flag, all passed to the
	    	// server as strings.
	    	String paramType = args[0];
	    	String isDetail = args[1];
	    	String onlyEnable = args[2];
	    	
	    	if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
					param.add(new Pair<String, String>("token", getUserToken()));
					param.add(new Pair<String, String>("param_type", paramType));
					param.add(new Pair<String, String>("is_detail", isDetail));
					param.add(new Pair<String, String>("only_enable", onlyEnable));
					ParamSigner signer = new ParamSigner();// Sign the request
					signer.addParams(param);
					param.add(new Pair<String, String>("sig", ParamSigner.computeSignature(
							signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoAttendanceParamList = AppUtility.dataprocess.getAttendanceParamList(param);
					
	    			success = true;
	    		} catch (Exception e) {
	    			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
		        }
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
	      
	    	Message message = new Message();  
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
	        message.setData(data);  
	        message.what=10103;
			handler.sendMessage(message);//進入 end
			
			return success;
	    }
		
		@Override
	    protected void onPostExecute(final Boolean result)
		{
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
	        case global:
	        case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 100);
		        message.setData(data);  
		        message.what=10102;
				handler.sendMessage(message);
				break;
			case none:
			default:
				break;
			}
			
			Message message = new Message();  
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);//是否成功
			data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
			// The object stays null when the request failed or there was no network.
			data.putString("AsyncData", InfoAttendanceParamList.convItemToString(infoAttendanceParamList));
			data.putString("AsyncErrMsg", sMessage);//錯誤訊息
	        message.setData(data);  
	        message.what=16002;
			handler.sendMessage(message);
	    }
	}
	
	
	
	/**
	 * Uploads schedule changes for a date range. The reply goes out as message 16003.
	 */
	public class UpdAttendanceScheduleListTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog dialog								= null;
		private emProcessDialogType isShowDialog					= emProcessDialogType.none;
		private String sMessage;
		private boolean success;
		private boolean isNoNetWork									= false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode 	= AppApiUtility.AppAsyncTaskCode.tc_UpdAttendanceScheduleListTask;
		private InfoUpdAttendanceScheduleList infoUpdAttendanceScheduleList				= null;
		private String sDialog_Type 								= "";
		
		protected UpdAttendanceScheduleListTask(emProcessDialogType pIsShowDialog)
		{
			isShowDialog = pIsShowDialog;
			sDialog_Type = pIsShowDialog.name();
		}
		
		@Override
	    protected void onPreExecute()
		{
			super.onPreExecute();
			sMessage=""; 
	        success=false;
	        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog="+sDialog_Type);
	        switch (isShowDialog) {
			case self:
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
	        case global:
			case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 5);
		        message.setData(data);  
		        message.what=10101;
				handler.sendMessage(message);//進入 before start
				break;
			case none:
			default:
				break;
	        }
	    }
		
		@Override
	    protected Boolean doInBackground(String... args)
	    {
	    	// args are positional: start date, end date, rule-check flag, schedule payload. The
	    	// payload is sent as "data" and is covered by the signature.
	    	String startDate = args[0];
	    	String endDate = args[1];
	    	String chkRule = args[2];
	    	String scheduleData = args[3];
	    	
	    	if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
					param.add(new Pair<String, String>("token", getUserToken()));
					param.add(new Pair<String, String>("start_date", startDate));
					param.add(new Pair<String, String>("end_date", endDate));
					param.add(new Pair<String, String>("chk_rule", chkRule));
					param.add(new Pair<String, String>("data", scheduleData));
					ParamSigner signer = new ParamSigner();// Sign the request
					signer.addParams(param);
					// The signature is computed over all five params, so the schedule payload must
					// not change after this point.
					param.add(new Pair<String, String>("sig", ParamSigner.computeSignature(
							signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoUpdAttendanceScheduleList = AppUtility.dataprocess.updAttendanceScheduleList(param);
					
	    			success = true;
	    		} catch (Exception e) {
	    			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
		        }
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
	      
	    	Message message = new Message();  
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
	        message.setData(data);  
	        message.what=10103;
			handler.sendMessage(message);//進入 end
			
			return success;
	    }
		
		@Override
	    protected void onPostExecute(final Boolean result)
		{
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
	        case global:
	        case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 100);
		        message.setData(data);  
		        message.what=10102;
				handler.sendMessage(message);
				break;
			case none:
			default:
				break;
			}
			
			Message message = new Message();  
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);//是否成功
			data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
			// The object stays null on failure, so the receiver must treat empty or absent data
			// together with "AsyncStatus" false.
			data.putString("AsyncData", InfoUpdAttendanceScheduleList.convItemToString(infoUpdAttendanceScheduleList));
			data.putString("AsyncErrMsg", sMessage);//錯誤訊息
	        message.setData(data);  
	        message.what=16003;
			handler.sendMessage(message);
	    }
	}
	
	
	
}
