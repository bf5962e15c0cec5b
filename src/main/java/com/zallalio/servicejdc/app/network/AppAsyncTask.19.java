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
import com.zallalio.servicejdc.app.info.InfoEquipmentCustDetail;
import com.zallalio.servicejdc.app.info.InfoGetJobRenewRelation;
import com.zallalio.servicejdc.app.info.InfoUpdJobStatus;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobStatus;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import app.dialog.ParamSigner;

/**
 * Nested background-task classes that call the service and report their
 * results through the handler.
 */
public class AppAsyncTask {
	public static final String TAG;
	private Context context ;
	private Handler handler ;

	/**
	 * Chooses how progress is shown. "self" uses a local dialog, "global" and "rate" send progress
	 * messages through the handler, and "none" shows nothing.
	 */
	public enum emProcessDialogType { none, self, global, rate }

	/**
	 * Fetches customer and equipment details for the given codes and job date. It reports start,
	 * progress and result through the handler, and the result message uses what 15000.
	 */
	public class GetInfoEquipmentCustDetailTask extends AsyncTask<String,Void,Boolean> {
		private ProgressDialog dialog = null ;
		private emProcessDialogType isShowDialog = emProcessDialogType.none ;
		private boolean isNoNetWork = false ;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetEquipmentCustDetail ;
		private String sMessage ;
		private InfoEquipmentCustDetail infoEquipmentCustDetail = null ;
		private boolean success ;
		private String sDialog_Type = "" ;
		protected GetInfoEquipmentCustDetailTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog ;
			this.sDialog_Type = isShowDialog.name() ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resetting the shared state here gives each run a clean message and a false status
			// before the background work starts.
			sMessage = "" ;
			success = false ;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetInfoEquipmentCustDetailTask.onPreExecute.isShowDialog="+sDialog_Type) ;

			// Only "self" creates a ProgressDialog owned by this task. "global" and "rate" leave
			// showing progress to the handler's receiver, and "none" shows nothing.
			switch (isShowDialog) {
				case self:
					dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					// isNoNetWork is always false here, because only doInBackground sets it. The
					// receiver should not rely on this flag in the start message.
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					// The start message reports progress 5 with what 10101. The end messages
					// report 100 with what 10103 and 10102.
					data.putInt("AsyncDialogRate", 5);
					message.setData(data);
					message.what = 10101;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// When offline no request is made, success stays false and isNoNetWork is set. The
			// result message then reports both flags, so the receiver can tell a missing network
			// apart from a request failure.
			if (!McpUtility.chk3G_WifiIsConnect(context)){
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true ;
			} else {
				// The caller must pass at least three strings in this order: customer code,
				// equipment code, job date. A shorter array throws here, outside the try, so no
				// error message is set.
				String cust_code = params[0] ;
				String equ_code = params[1] ;
				String job_date = params[2] ;
				try {
					List<Pair<String, String>> pair_param_list = new ArrayList<>();
					pair_param_list.add(new Pair<>("token", getUserToken()));
					pair_param_list.add(new Pair<>("cust_code", cust_code));
					pair_param_list.add(new Pair<>("equ_code", equ_code));
					pair_param_list.add(new Pair<>("job_date", job_date));
					ParamSigner pm = new ParamSigner();
					pm.setParams(pair_param_list);
					// The signature is computed over the pairs added so far and only then
					// appended, so "sig" never signs itself. Any parameter added after this line
					// is sent but not covered by the signature.
					pair_param_list.add(new Pair<>("sig", ParamSigner.sign(pm, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoEquipmentCustDetail = AppUtility.dataprocess.getEquipmentCustDetail(pair_param_list) ;
					// success becomes true only when the call returns without throwing. Any
					// exception, including one from signing or from reading the key, leads to the
					// generic error message for this task code.
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
				}
			}

			// This runs on the background thread. Handler.sendMessage queues the message to the
			// handler's looper, so the receiver sees the 100% progress message with what 10103
			// before onPostExecute runs.
			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
			message.setData(data);
			message.what = 10103;
			handler.sendMessage(message);
			return success ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog or progress state is closed before the result message is sent, so the
			// receiver gets the result after loading has ended.
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);
					message.setData(data);
					message.what = 10102;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// The payload is converted even when the call failed, in which case
			// infoEquipmentCustDetail is still null. Receivers should check AsyncStatus before
			// using AsyncData.
			data.putString("AsyncData", InfoEquipmentCustDetail.convItemToString(infoEquipmentCustDetail));
			data.putString("AsyncErrMsg", sMessage);
			message.setData(data);
			// The result message carries no task code. Each task is identified only by its what
			// value: 15000 here.
			message.what = 15000;
			handler.sendMessage(message);
		}
	}

	/**
	 * Updates a job's process status by sending job_sn, job_proc_status_sn and reason. The result
	 * message uses what 14600.
	 */
	public class UpdJobProcessStatusTask extends AsyncTask<ParamUpdJobStatus,Void,Boolean> {
		private ProgressDialog dialog = null ;
		private emProcessDialogType isShowDialog = emProcessDialogType.none ;
		private boolean isNoNetWork = false ;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdJobProcessStatus ;
		private String sMessage ;
		private InfoUpdJobStatus infoUpdJobStatus = null ;
		private boolean success ;
		private String sDialog_Type = "" ;
		protected UpdJobProcessStatusTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog ;
			this.sDialog_Type = isShowDialog.name() ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMessage = "" ;
			success = false ;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "UpdJobStatusTask.onPreExecute.isShowDialog="+sDialog_Type) ;

			switch (isShowDialog) {
				case self:
					dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);
					message.setData(data);
					message.what = 10101;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}
		}

		@Override
		protected Boolean doInBackground(ParamUpdJobStatus... params) {
			if (!McpUtility.chk3G_WifiIsConnect(context)){
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true ;
			} else {
				// Only the first element is used; extra parameters are ignored. A null element
				// takes the error-message branch below instead of throwing.
				ParamUpdJobStatus param = params[0];
				if (param != null) {
					try {
						List<Pair<String, String>> pair_param_list = new ArrayList<>();
						pair_param_list.add(new Pair<>("token", getUserToken()));
						pair_param_list.add(new Pair<>("job_sn", param.getJob_sn()));
						pair_param_list.add(new Pair<>("job_proc_status_sn", param.getJob_proc_status_sn()));
						pair_param_list.add(new Pair<>("reason", param.getReason()));
						ParamSigner pm = new ParamSigner();
						pm.setParams(pair_param_list);
						// The "sig" pair must stay last: it is signed over the token, job_sn,
						// job_proc_status_sn and reason pairs added above, and is appended only
						// after signing.
						pair_param_list.add(new Pair<>("sig", ParamSigner.sign(pm, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
						infoUpdJobStatus = AppUtility.dataprocess.updJobProcessStatus(pair_param_list) ;
						success = true;
					} catch (Exception e) {
						sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
						e.getStackTrace();
					}
				} else {
					sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
				}
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
			message.setData(data);
			message.what = 10103;
			handler.sendMessage(message);
			return success ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog){
				case self:
					closeLoading(dialog) ;
					break ;
				case global  :
				case rate    :
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork) ;
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);
					message.setData(data);
					message.what = 10102;
					handler.sendMessage(message);
					break ;
				case none    : default : break ;
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result) ;
			data.putBoolean("AsyncNoNetwork", isNoNetWork) ;
			data.putString("AsyncData", InfoUpdJobStatus.convItemToString(infoUpdJobStatus));
			data.putString("AsyncErrMsg", sMessage);
			message.setData(data);
			// UpdJobProcessStatusTask and UpdJobStatusTask both report with what 14600 and send no
			// task code in this message. A receiver cannot tell which of the two finished from
			// this message alone.
			message.what = 14600 ;
			handler.sendMessage(message);
		}
	}

	/**
	 * Updates a job's status together with its process status, then reports through the handler
	 * with what 14600.
	 */
	public class UpdJobStatusTask extends AsyncTask<ParamUpdJobStatus,Void,Boolean> {
		private ProgressDialog dialog = null ;
		private emProcessDialogType isShowDialog = emProcessDialogType.none ;
		private boolean isNoNetWork = false ;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdJobStatus ;
		private String sMessage ;
		private InfoUpdJobStatus infoUpdJobStatus = null ;
		private boolean success ;
		private String sDialog_Type = "" ;
		protected UpdJobStatusTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog ;
			this.sDialog_Type = isShowDialog.name() ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMessage = "" ;
			success = false ;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "UpdJobStatusTask.onPreExecute.isShowDialog="+sDialog_Type) ;

			switch (isShowDialog) {
				case self:
					dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);
					message.setData(data);
					message.what = 10101;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}
		}

		@Override
		protected Boolean doInBackground(ParamUpdJobStatus... params) {
			if (!McpUtility.chk3G_WifiIsConnect(context)){
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true ;
			} else {
				ParamUpdJobStatus param = params[0];
				if (param != null) {
					try {
						List<Pair<String, String>> pair_param_list = new ArrayList<>();
						pair_param_list.add(new Pair<>("token", getUserToken()));
						pair_param_list.add(new Pair<>("job_sn", param.getJob_sn()));
						// Unlike UpdJobProcessStatusTask, this request also sends job_status, and
						// it calls updJobStatus.
						pair_param_list.add(new Pair<>("job_status", param.getJob_status()));
						pair_param_list.add(new Pair<>("job_proc_status_sn", param.getJob_proc_status_sn()));
						pair_param_list.add(new Pair<>("reason", param.getReason()));
						ParamSigner pm = new ParamSigner();
						pm.setParams(pair_param_list);
						// The "sig" pair is signed over the five pairs above, including
						// job_status, and is appended after signing. Add new fields before this
						// line or they are left out of the signature.
						pair_param_list.add(new Pair<>("sig", ParamSigner.sign(pm, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
						infoUpdJobStatus = AppUtility.dataprocess.updJobStatus(pair_param_list) ;
						success = true;
					} catch (Exception e) {
						sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				} else {
					sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
				}
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
			message.setData(data);
			message.what = 10103;
			handler.sendMessage(message);
			return success ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog){
				case self:
					closeLoading(dialog) ;
					break ;
				case global  :
				case rate    :
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork) ;
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);
					message.setData(data);
					message.what = 10102;
					handler.sendMessage(message);
					break ;
				case none    : default : break ;
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result) ;
			data.putBoolean("AsyncNoNetwork", isNoNetWork) ;
			data.putString("AsyncData", InfoUpdJobStatus.convItemToString(infoUpdJobStatus));
			data.putString("AsyncErrMsg", sMessage);
			message.setData(data);
			message.what = 14600 ;
			handler.sendMessage(message);
		}
	}

	/**
	 * Looks up the renewal relation for a single job_sn and reports the result with what 15500.
	 */
	public class GetJobRenewRelationTask extends AsyncTask<String,Void,Boolean> {
		private ProgressDialog dialog = null ;
		private emProcessDialogType isShowDialog = emProcessDialogType.none ;
		private boolean isNoNetWork = false ;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobRenewRelation ;
		private String sMessage ;
		private InfoGetJobRenewRelation infoGetJobRenewRelation = null ;
		private boolean success ;
		private String sDialog_Type = "" ;
		protected GetJobRenewRelationTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog ;
			this.sDialog_Type = isShowDialog.name() ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMessage = "" ;
			success = false ;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobRenewRelationTask.onPreExecute.isShowDialog="+sDialog_Type) ;

			switch (isShowDialog) {
				case self:
					// This task shows the "process" waiting text, where the other tasks use the
					// "load" text.
					dialog = showLoading(context, R.string.src_uti_msgProcessWaiting, dialog, isCancelled());
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);
					message.setData(data);
					message.what = 10101;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is read before the network check, so calling with no arguments throws even
			// when offline, and the exception is not caught here.
			String job_sn = params[0] ;
			if (!McpUtility.chk3G_WifiIsConnect(context)){
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true ;
			} else {
				try {
					List<Pair<String, String>> pair_param_list = new ArrayList<>();
					pair_param_list.add(new Pair<>("token", getUserToken()));
					pair_param_list.add(new Pair<>("job_sn", job_sn));
					ParamSigner pm = new ParamSigner();
					pm.setParams(pair_param_list);
					// The "sig" pair is signed over only token and job_sn, then appended. Keep it
					// as the last pair.
					pair_param_list.add(new Pair<>("sig", ParamSigner.sign(pm, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoGetJobRenewRelation = AppUtility.dataprocess.getJobRenewRelation(pair_param_list) ;
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
				}
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
			message.setData(data);
			message.what = 10103;
			handler.sendMessage(message);
			return success ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);
					message.setData(data);
					message.what = 10102;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			data.putString("AsyncData", InfoGetJobRenewRelation.convItemToString(infoGetJobRenewRelation));
			data.putString("AsyncErrMsg", sMessage);
			message.setData(data);
			message.what = 15500;
			handler.sendMessage(message);
		}
	}
}
