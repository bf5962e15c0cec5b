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
import com.zallalio.servicejdc.app.info.InfoAttendData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import app.dialog.ParamSigner;

/**
 * Holds the attendance network tasks. Each task reports only through handler messages, told apart
 * by message.what. Before any task runs, context, appMain and handler must be set, because every
 * task dereferences them without a null check.
 */
public class AppAsyncTask {

	public static final String					TAG					= AppAsyncTask.class.getSimpleName();

	private Context									context				= null;

	private AppMain									appMain				= null;

	private Handler									handler				= null;

	/**
	 * none shows no progress, self shows a local ProgressDialog, and global and rate post progress
	 * messages to the handler for the receiver to display.
	 */
	public static enum		emProcessDialogType	{ none, self, global,rate }


	// tc_SendAttendData
	public class SendAttendDataTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog					dialog			= null;

		// 進度顯示方式
		private emProcessDialogType				isShowDialog	= emProcessDialogType.none;

		private boolean							success;

		private String							sMessage;

		private AppApiUtility.AppAsyncTaskCode	appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendAttendData;
		private boolean							isNoNetWork = false;
		
		private String							sDialog_Type = "";
		
		private InfoAttendData					infoAttendData = null;
		

		/**
		 * The enum name is stored in the message bundles as "AsyncDialogType", so renaming an enum
		 * constant changes what the receiver reads.
		 */
		protected SendAttendDataTask(emProcessDialogType isShowDialog) {
			super();
			this.isShowDialog = isShowDialog;
			sDialog_Type = isShowDialog.name();
		}

		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			infoAttendData = null;
			sMessage = "";
			this.success = false;
			
			// The global and rate progress messages carry a rate of 5 at start and 100 at the end.
			// The receiver sees the same bundle keys for both.
			switch (isShowDialog) {
			case self:

				// The check on dialog keeps a second dialog from being stacked if onPreExecute
				// runs again with one already shown. It also skips the dialog for a task that was
				// cancelled before it started.
				if (dialog == null && !isCancelled()) {

					dialog = new ProgressDialog(context);

					dialog.setCancelable(true);
					dialog.setIndeterminate(true);
					dialog.setMessage(context.getResources().getString(R.string.src_uti_msgUploadWaiting));
					dialog.setCancelable(false);
					dialog.show();
				}

				break;
				
			case global:
			case rate:
				
				Message message = new Message();

				Bundle bd_upd = new Bundle();

				// isNoNetWork is only set in doInBackground, so on a first execution this is still
				// false.
				bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

				// 服務型態
				bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
				// 進度顯示類型
				bd_upd.putString("AsyncDialogType", sDialog_Type);
				// 進度比例
				bd_upd.putInt("AsyncDialogRate", 5);

				message.setData(bd_upd);
				message.what = 10101;
				handler.sendMessage(message);
				
				break;
				
			case none:
			default:

				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String type = params[0];
			String data = params[1];
			String reply_code = params[2];

			// Without a connection no request is made. The result is then false with the
			// no-network message and isNoNetWork set.
			if (McpUtility.chk3G_WifiIsConnect(context)) {

				try {

					// 設定 WebService 相關資訊
					List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();

					// 安全驗證參數

					nameValuePairs.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));

					nameValuePairs.add(new Pair<String, String>("type", type));

					nameValuePairs.add(new Pair<String, String>("data", data));

					nameValuePairs.add(new Pair<String, String>("reply_code", reply_code));
					
					ParamSigner signer = new ParamSigner();

					signer.putParams(nameValuePairs);
					// The signature is appended only after putParams, so it covers token, type,
					// data and reply_code but not itself. Adding parameters after this line leaves
					// them unsigned, and moving "sig" before putParams would sign the signature.
					nameValuePairs.add(new Pair<String, String>("sig", ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoAttendData = AppUtility.dataprocess.requestData(nameValuePairs, 11201);

					success = true;

				} catch (Exception ex)
				{

					success = false;
					sMessage = context.getResources().getString(R.string.err_SendAttendData_default);

				}

			} else {

				success = false;
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;

			}
			
			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();
			
			// 服務型態
			bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
			// 進度顯示類型
			bd_upd.putString("AsyncDialogType", sDialog_Type);
			// 進度比例
			bd_upd.putInt("AsyncDialogRate", 100);
			
			message.setData(bd_upd);

			message.what = 10103;
			// This runs on the worker thread. Handler.sendMessage queues the message onto the
			// handler's own looper, so the receiver does not run on this thread. The message is
			// sent even when the request failed.
			handler.sendMessage(message);	
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// onPostExecute runs on the UI thread, so closing the dialog here is allowed.
			switch (isShowDialog) {
				
				case self:
					
					closeLoading(dialog);
					
					break;
					
				case global:
				case rate:
					
					// 發送訊息
					Message message2 = new Message();

					// Set Message Bundle
					Bundle bd_upd = new Bundle();

					bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

					// 服務型態
					bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
					// 進度顯示類型
					bd_upd.putString("AsyncDialogType", sDialog_Type);
					// 進度比例
					bd_upd.putInt("AsyncDialogRate", 100);

					message2.setData(bd_upd);
					message2.what = 10102;
					handler.sendMessage(message2);

					break;
					
				default :
					
					break;				
			}

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_data = new Bundle();

			bd_data.putBoolean("AsyncStatus", result);

			bd_data.putBoolean("AsyncNoNetwork", isNoNetWork);
			
			// infoAttendData may be null on failure, and the result code passed here must match
			// the one used in requestData.
			bd_data.putString("AsyncData", InfoAttendData.convItemToString(infoAttendData, 11201));

			bd_data.putString("AsyncErrMsg", sMessage);

			message.setData(bd_data);
			
			// This result message is sent after the 10102 progress message, so a receiver that
			// hides progress on 10102 does so before it handles the data.
			message.what = 11201;
			handler.sendMessage(message);

		}

	}

	
	// SendAttendPicDataTask
	public class SendAttendPicDataTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog			dialog			= null;

		// 是否顯示自訂訊息
		private boolean					isShowDialog	= false;

		private boolean					success;

		private InfoAttendData			infoAttendData	= null;

		private String					sMessage;

		private String					action			= "";
		
		private AppApiUtility.AppAsyncTaskCode	appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendAttendData;
		private boolean							isNoNetWork = false;
		
		private String							sDialog_Type = "";

		private String							sFile_id;

		private String							attend_Type;

		protected SendAttendPicDataTask(boolean isShowDialog) {

			super();
			this.isShowDialog = isShowDialog;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			infoAttendData = null;
			sMessage = "";
			this.success = false;

			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "SentFormDataAttTask.onPreExecute");

			if (isShowDialog) {

				dialog = showLoading(context, R.string.src_uti_msgUploadWaiting, dialog, isCancelled());

			}

		}

		@Override
		protected Boolean doInBackground(String... params) {



			String filename = params[0];

			String reply_code = params[1];

			sFile_id = params[2];

			attend_Type = params[3];

			if (McpUtility.chk3G_WifiIsConnect(context)) {

				try {

					// 設定 WebService 相關資訊

					// 安全驗證參數
					List<Pair<String, String>> inputs = new ArrayList<Pair<String, String>>();

					inputs.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));

					inputs.add(new Pair<String, String>("reply_code", reply_code));
					
					inputs.add(new Pair<String, String>("file_id", sFile_id));
					
					inputs.add(new Pair<String, String>("type", attend_Type));

					ParamSigner signer = new ParamSigner();
					signer.putParams(inputs);
					// The signer takes the list before "sig" is added, so the signature covers
					// token, reply_code, file_id and type. The file itself goes in a separate list
					// and is not part of the signed inputs.
					inputs.add(new Pair<String, String>("sig", ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					// 要上傳的附件

					List<Pair<String, String>> files = new ArrayList<Pair<String, String>>();

					files.add(new Pair<String, String>("file", filename));

					infoAttendData = AppUtility.dataprocess.uploadFile(files, inputs);

					success = true;

				} catch (Exception ex)
				{

					success = false;
					sMessage = context.getResources().getString(R.string.err_SendAttendData_default);
				}

			} else {

				success = false;
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;

			}
			
			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();
			
			// 服務型態
			bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
			// 進度顯示類型
			bd_upd.putString("AsyncDialogType", sDialog_Type);
			// 進度比例
			bd_upd.putInt("AsyncDialogRate", 100);
			
			message.setData(bd_upd);

			message.what = 10103;
			handler.sendMessage(message);	

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_data = new Bundle();

			bd_data.putBoolean("AsyncStatus", result);

			bd_data.putBoolean("AsyncNoNetwork", isNoNetWork);

			bd_data.putString("AsyncData", InfoAttendData.convItemToString(infoAttendData, 11202));

			bd_data.putString("AsyncErrMsg", sMessage);

			// AsyncFileID lets the receiver match this result to the file that was sent, when
			// several uploads are in flight.
			bd_data.putString("AsyncFileID", sFile_id);

			message.setData(bd_data);

			message.what = 11202;

			handler.sendMessage(message);

			// The dialog is closed only after the result message is queued. With isShowDialog
			// false, no dialog was created, so there is nothing to close.
			if (isShowDialog) closeLoading(dialog);

		}
	}

	
	//  tc_CheckAttendData
	public class CheckAttendDataTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog			dialog			= null;

		// 是否顯示自訂訊息
		private boolean					isShowDialog	= false;

		private boolean					success;

		private String					sMessage;
		
		private AppApiUtility.AppAsyncTaskCode	appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendAttendData;
		private boolean							isNoNetWork = false;
		
		private String							sDialog_Type = "";
		
		private InfoAttendData					infoAttendData = null;
		

		protected CheckAttendDataTask(boolean isShowDialog) {
			super();
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			infoAttendData = null;
			sMessage = "";
			this.success = false;

		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Expects params as type, reply_code. No dialog is shown for this task, whatever
			// isShowDialog says.
			String type = params[0];

			String reply_code = params[1];

			if (McpUtility.chk3G_WifiIsConnect(context)) {

				try {

					// 設定 WebService 相關資訊

					// 安全驗證參數
					List<Pair<String, String>> inputs = new ArrayList<Pair<String, String>>();

					inputs.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));

					inputs.add(new Pair<String, String>("reply_code", reply_code));
					
					inputs.add(new Pair<String, String>("type", type));

					ParamSigner signer = new ParamSigner();
					signer.putParams(inputs);
					// Signed over token, reply_code and type. The signature must be the last entry
					// added, because the signer only sees what is in the list when putParams runs.
					inputs.add(new Pair<String, String>("sig", ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoAttendData = AppUtility.dataprocess.requestData(inputs, 11203);

					success = true;

				} catch (Exception ex)
				{

					success = false;
					sMessage = context.getResources().getString(R.string.err_SendAttendData_default);

				}

			} else {

				success = false;
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;

			}

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();
			
			// 服務型態
			bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
			// 進度顯示類型
			bd_upd.putString("AsyncDialogType", sDialog_Type);
			// 進度比例
			bd_upd.putInt("AsyncDialogRate", 100);
			
			message.setData(bd_upd);

			message.what = 10103;
			handler.sendMessage(message);	
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean r) {

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();

			bd_upd.putBoolean("AsyncStatus", r);

			bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

			bd_upd.putString("AsyncData", InfoAttendData.convItemToString(infoAttendData, 11203));

			bd_upd.putString("AsyncErrMsg", sMessage);

			message.setData(bd_upd);
			message.what = 11203;
			handler.sendMessage(message);
		
		}
	}

	
	//  tc_GetClockRemind
	public class GetClockRemindTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog			dialog			= null;

		// 是否顯示自訂訊息
		private boolean					isShowDialog;

		private boolean					success;

		private String					sMessage;
		
		private boolean							isNoNetWork = false;
		
		private InfoAttendData					infoAttendData = null;
		

		protected GetClockRemindTask(boolean isShowDialog) {
			super();
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			infoAttendData = null;
			sMessage = "";
			this.success = false;

			if(isShowDialog) dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());

		}

		@Override
		protected Boolean doInBackground(String... params) {

			if (McpUtility.chk3G_WifiIsConnect(context)) {

				try {

					// 設定 WebService 相關資訊

					// 安全驗證參數
					List<Pair<String, String>> inputs = new ArrayList<Pair<String, String>>();

					inputs.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));

					ParamSigner signer = new ParamSigner();
					signer.putParams(inputs);
					// Only the token is signed here. Any new request parameter must be added
					// before putParams, or the server receives it unsigned.
					inputs.add(new Pair<String, String>("sig", ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoAttendData = AppUtility.dataprocess.requestData(inputs, 11204);

					success = true;

				} catch (Exception ex) {

					success = false;
					sMessage = context.getResources().getString(R.string.err_GetClockRemind_default);

				}

			} else {

				success = false;
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;

			}
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();

			bd_upd.putBoolean("AsyncStatus", result);

			bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

			bd_upd.putString("AsyncData", InfoAttendData.convItemToString(infoAttendData, 11204));

			bd_upd.putString("AsyncErrMsg", sMessage);

			message.setData(bd_upd);
			
			message.what = 11204;
			
			handler.sendMessage(message);

			if(isShowDialog) closeLoading(dialog);

		}
	}
	
	
	//tc_GetPunchDetail
	public class GetPunchDetailTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog			dialog			= null;

		// 是否顯示自訂訊息
		private boolean					isShowDialog;

		private boolean					success;

		private String					sMessage;
		
		private boolean							isNoNetWork = false;
		
		private InfoAttendData					infoAttendData = null;
		

		protected GetPunchDetailTask(boolean isShowDialog) {
			super();
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			infoAttendData = null;
			sMessage = "";
			this.success = false;

			if(isShowDialog) dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());

		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Expects params[0] to be the work id. An empty params array throws here.
			String work_id = params[0];

			if (McpUtility.chk3G_WifiIsConnect(context)) {

				try {

					// 設定 WebService 相關資訊

					// 安全驗證參數
					List<Pair<String, String>> inputs = new ArrayList<Pair<String, String>>();

					inputs.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
					
					inputs.add(new Pair<String, String>("work_id", work_id));

					ParamSigner signer = new ParamSigner();
					signer.putParams(inputs);
					// Signed over token and work_id. The signature is added last so it is not part
					// of its own input.
					inputs.add(new Pair<String, String>("sig", ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoAttendData = AppUtility.dataprocess.requestData(inputs, 11211);

					success = true;

				} catch (Exception ex) {

					success = false;
					sMessage = context.getResources().getString(R.string.err_GetPunchDetail_default);

				}

			} else {

				success = false;
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;

			}
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();

			bd_upd.putBoolean("AsyncStatus", result);

			bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

			bd_upd.putString("AsyncData", InfoAttendData.convItemToString(infoAttendData, 11211));

			bd_upd.putString("AsyncErrMsg", sMessage);

			message.setData(bd_upd);
			
			message.what = 11211;
			
			handler.sendMessage(message);

			if(isShowDialog) closeLoading(dialog);

		}
	}
	

	/**
	 * 出勤 服務
	 */
	public class ProcAtdTask extends AsyncTask<String, Void, Boolean> {

		private boolean							isNoNetWork;

		private emProcessDialogType				isShowDialog;

		private ProgressDialog					dialog			= null;

		private String							sDialog_Type;

		private AppApiUtility.AppAsyncTaskCode	appAsyncTaskCode;

		private String							sMessage;

		private String							sReturnData;


		@Override
		protected void onPostExecute(Boolean result) {

			// The progress shutdown message 10102 is sent before the result message, the same
			// order as in SendAttendDataTask.
			switch (isShowDialog) {

				// 自訂

				case self:

					closeLoading(dialog);

					break;

				case global:

				case rate: {

					// 發送訊息

					Message message = new Message();

					// Set Message Bundle
					Bundle bd_upd = new Bundle();

					bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

					// 服務型態
					bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
					// 進度顯示類型
					bd_upd.putString("AsyncDialogType", sDialog_Type);
					// 進度比例
					bd_upd.putInt("AsyncDialogRate", 100);

					message.setData(bd_upd);
					message.what = 10102;
					handler.sendMessage(message);

				}

				break;

				default: {


				}

				break;

			}

			// 執行結果

			// 發送訊息

			Message message = new Message();

			// Set Message Bundle
			Bundle bd_data = new Bundle();

			bd_data.putBoolean("AsyncStatus", result);

			bd_data.putBoolean("AsyncNoNetwork", isNoNetWork);

			bd_data.putString("AsyncData", sReturnData);

			bd_data.putString("AsyncErrMsg", sMessage);

			// Each task code maps to its own result what. Any code not listed falls back to 10100,
			// so a new task code needs a case here or its receiver will see 10100.
			switch (appAsyncTaskCode) {

				case tc_atd_GetAttendanceNotice:

					message.what = 14900;
					break;


				case tc_atd_GetCurrentSchedule:

					message.what = 15000;
					break;


				case tc_atd_GetLocationCustEqu:

					message.what = 14901;
					break;


				case tc_atd_SendPunchData:

					message.what = 15001;
					break;


				case tc_atd_SentAttendanceAtt:

					message.what = 15002;
					break;

				case tc_atd_CheckAttendanceAtt:

					message.what = 15003;
					break;


				case tc_atd_GetClockRemind:

					message.what = 15004;
					break;


				case tc_atd_UpdAbnormalwork:

					message.what = 15005;
					break;


				case tc_atd_UpdAbnormalworkUser:

					message.what = 15006;
					break;


				case tc_atd_SentAbnormalReplyAtt:

					message.what = 15007;
					break;

				default:
					message.what = 10100;
					break;

			}

			// The data bundle is attached after the what switch, so every branch sends the same
			// keys: AsyncStatus, AsyncNoNetwork, AsyncData and AsyncErrMsg.
			message.setData(bd_data);

			handler.sendMessage(message);


		}

	}

}
