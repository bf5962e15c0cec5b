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
import com.zallalio.servicejdc.app.info.InfoGetContractList;
import com.zallalio.servicejdc.app.info.InfoGetJobTemplate;
import com.zallalio.servicejdc.app.info.InfoJobAskToInfoByUser;
import com.zallalio.servicejdc.app.info.InfoUpdJobAskToReply;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import app.dialog.ParamSigner;

/**
 * Each nested task reports through the outer handler and reads strings through the outer context,
 * so both must be set before any task is executed.
 */
@SuppressWarnings("deprecation")
public class AppAsyncTask {
	public static final String TAG;
	private Handler handler;

	private Context context;

	/**
	 * 用於進度指示器訊息類型
	 */
	public static enum emProcessDialogType {
		none, self, global, rate
	}

	/**
	 * Fetches a job template by template id and source job serial, and returns the outcome to the
	 * handler as message 15501.
	 */
	public class GetJobTemplateTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean success;
		private String sMessage;
		private boolean isNoNetWork = false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobTemplate;
		private InfoGetJobTemplate infoGetJobTemplate = null;
		private String strTemplateID = null;
		private String sDialog_Type = "";

		protected GetJobTemplateTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			success = false;
			TraceUtility
					.traceData(TraceUtility.TraceType.debug, TAG,
							"GetJobTemplateTask.onPreExecute.isShowDialog"
									+ "=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:
				// In self mode the task owns its own ProgressDialog, which onPostExecute closes;
				// the other modes leave display to the handler.
				dialog = showLoading(context,
						R.string.src_uti_msgProcessWaiting, dialog,
						isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				// Global and rate modes do not show a dialog here; they ask the handler to start a
				// shared progress indicator at 5 percent, tagged with the task code and dialog
				// type.
				msg.what = 10101; // 進度開始
				handler.sendMessage(msg); // 5%
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Reading params[0] and params[1] throws if the caller passes fewer than two strings,
			// and the exception is outside the try block.
			String strDetailCode = params[0];
			String strQueryDate = params[1];

			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {

					List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
					list.add(new Pair("token", getUserToken()));
					list.add(new Pair("template_id", strDetailCode));
					// params[1] is sent as src_job_sn even though the local is named as a query
					// date; callers pass template id first, source job serial second.
					list.add(new Pair("src_job_sn", strQueryDate));

					ParamSigner parameValue = new ParamSigner();
					parameValue.putParams(list);
					// The signer is built from the list before "sig" is appended, so the signature
					// covers only the preceding pairs; adding a parameter after this line leaves
					// it unsigned.
					list.add(new Pair("sig", ParamSigner.sign(parameValue, AppConfig.getSignatureKey(context.getResources().getString(
							R.string.appkey)))));

					// success becomes true only if getJobTemplate returns without throwing; any
					// exception leaves it false and sMessage set to this task's error text.
					infoGetJobTemplate = AppUtility.dataprocess.getJobTemplate(list);
					// strTemplateID stays null on failure, so the result bundle carries a null
					// Template_id whenever AsyncStatus is false.
					strTemplateID = strDetailCode;
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString( appAsyncTaskCode.getErrMsg());
				}
			} else {
				sMessage = context.getResources().getString(
						R.string.http_netNotConnect);
				// isNoNetWork is set only here, after onPreExecute has already reported it as
				// false; only the 10102 and result messages can carry true.
				isNoNetWork = true;
			}

			// This completion message is sent from the background thread for every outcome,
			// including no network and exceptions, so listeners always see 10103 with rate 100
			// before the 10102 and result messages posted from onPostExecute.
			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);
			msg.setData(bundle); // don't modify
			msg.what = 10103; // 完成進度指示
			handler.sendMessage(msg);

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog) {
			case none:
				break;
			case self:
				// Only self mode holds a dialog to close; none posts nothing here, and global and
				// rate signal the handler to finish its indicator.
				closeLoading(dialog);
				break;
			case global:
			case rate:
				Message msg = new Message(); // don't modify
				Bundle bundle = new Bundle(); // don't modify
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 100);
				msg.setData(bundle); // don't modify
				msg.what = 10102; // 進度完成
				handler.sendMessage(msg);
				break;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("Template_id", strTemplateID);
			// convItemToString receives null when the request failed, so AsyncData is whatever
			// that method yields for a null item.
			bundle.putString("AsyncData", InfoGetJobTemplate
					.convItemToString(infoGetJobTemplate));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			// Each task posts its result under its own what code (15501, 15600, 15900, 15901) so a
			// shared handler can tell them apart; AsyncStatus, AsyncNoNetwork and AsyncErrMsg are
			// always present.
			msg.what = 15501; // 回傳結果
			handler.sendMessage(msg);
		}
	}

	/**
	 * Fetches a contract list using customer, equipment and job date values, and returns the
	 * outcome to the handler as message 15600.
	 */
	public class GetInfoGetContractListTask extends
			AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean success;
		private String sMessage;
		private boolean isNoNetWork = false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetEquipmentCustDetail;
		private InfoGetContractList infoGetContractList = null;
		private String sDialog_Type = "";

		protected GetInfoGetContractListTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			success = false;
			TraceUtility
					.traceData(
							TraceUtility.TraceType.debug,
							TAG,
							"GetInfoGetContractListTask.onPreExecute.isShowDialog"
									+ "=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:
				dialog = showLoading(context,
						R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				msg.what = 10101; // 進度開始
				handler.sendMessage(msg); // 5%
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			if (McpUtility.chk3G_WifiIsConnect(context)) {

				// Parameters are read only when connected, so without a network a call with fewer
				// than three strings still completes with the no-network message.
				String strDetailCode = params[0];
				String strQueryDate = params[1];
				String strCustCode = params[2];
				try {

					List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
					list.add(new Pair("token", getUserToken()));
					// The request keys do not follow the local variable names: params[0] goes out
					// as cust_code, params[1] as equ_code and params[2] as job_date. Callers must
					// pass values in that order.
					list.add(new Pair("cust_code", strDetailCode));
					list.add(new Pair("equ_code", strQueryDate));
					list.add(new Pair("job_date", strCustCode));

					ParamSigner parameValue = new ParamSigner();
					parameValue.putParams(list);
					// The signature is computed over token, cust_code, equ_code and job_date only;
					// any new request field must be added above the putParams call to be covered.
					list.add(new Pair("sig", ParamSigner.sign(parameValue, AppConfig.getSignatureKey(context.getResources().getString(
							R.string.appkey)))));

					infoGetContractList = AppUtility.dataprocess.getContractList(list);
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString( appAsyncTaskCode.getErrMsg());
				}
			} else {
				sMessage = context.getResources().getString(
						R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);
			msg.setData(bundle); // don't modify
			msg.what = 10103; // 完成進度指示
			handler.sendMessage(msg);

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog) {
			case none:
				break;
			case self:
				closeLoading(dialog);
				break;
			case global:
			case rate:
				Message msg = new Message(); // don't modify
				Bundle bundle = new Bundle(); // don't modify
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 100);
				msg.setData(bundle); // don't modify
				msg.what = 10102; // 進度完成
				handler.sendMessage(msg);
				break;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoGetContractList
					.convItemToString(infoGetContractList));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = 15600; // 回傳結果
			handler.sendMessage(msg);
		}
	}

	/**
	 * Fetches job ask info for the current user, optionally counts only, and returns the outcome
	 * to the handler as message 15900.
	 */
	public class GetJobAskToInfoByUserTask extends
			AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean success;
		private String sMessage;
		private boolean isNoNetWork = false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobAskToInfoByUserTask;
		private InfoJobAskToInfoByUser infoJobAskToInfoByUser = null;
		private String sDialog_Type = "";

		protected GetJobAskToInfoByUserTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			success = false;
			TraceUtility
					.traceData(TraceUtility.TraceType.debug, TAG,
							"GetJobTemplateTask.onPreExecute.isShowDialog"
									+ "=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:

				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(),
						dialog, isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				msg.what = 10101; // 進度開始
				handler.sendMessage(msg); // 5%
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// count_only is forwarded as given; the task does not check its value.
			String strCountOnly = params[0];

			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {

					List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
					list.add(new Pair("token", getUserToken()));
					list.add(new Pair("count_only", strCountOnly));

					ParamSigner parameValue = new ParamSigner();
					parameValue.putParams(list);
					// Only token and count_only are signed; "sig" itself is appended afterwards
					// and is never part of the signed set.
					list.add(new Pair("sig", ParamSigner.sign(parameValue, AppConfig.getSignatureKey(context.getResources().getString(
							R.string.appkey)))));

					infoJobAskToInfoByUser = AppUtility.dataprocess.getJobAskToInfoByUser(list);
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString( appAsyncTaskCode.getErrMsg());
				}
			} else {
				sMessage = context.getResources().getString(
						R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);
			msg.setData(bundle); // don't modify
			msg.what = 10103; // 完成進度指示
			handler.sendMessage(msg);

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog) {
			case none:
				break;
			case self:
				closeLoading(dialog);
				break;
			case global:
			case rate:
				Message msg = new Message(); // don't modify
				Bundle bundle = new Bundle(); // don't modify
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 100);
				msg.setData(bundle); // don't modify
				msg.what = 10102; // 進度完成
				handler.sendMessage(msg);
				break;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoJobAskToInfoByUser
					.convItemToString(infoJobAskToInfoByUser));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = 15900; // 回傳結果
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends a reply status and memo for a job ask, and returns the outcome to the handler as
	 * message 15901.
	 */
	public class UpdJobAskToReplyTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean success;
		private String sMessage;
		private boolean isNoNetWork = false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdJobAskToReplyTask;
		private InfoUpdJobAskToReply infoUpdJobAskToReply = null;
		private String sDialog_Type = "";

		protected UpdJobAskToReplyTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			success = false;
			TraceUtility
					.traceData(TraceUtility.TraceType.debug, TAG,
							"GetJobTemplateTask.onPreExecute.isShowDialog"
									+ "=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:

				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(),
						dialog, isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				msg.what = 10101; // 進度開始
				handler.sendMessage(msg); // 5%
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// All three params must be present; job_sn, reply_status and reply_memo are read
			// before the connectivity check.
			String strjob_sn = params[0];
			String strreply_status = params[1];
			String streply_memo = params[2];

			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {

					List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
					list.add(new Pair("token", getUserToken()));
					list.add(new Pair("job_sn", strjob_sn));
					list.add(new Pair("reply_status", strreply_status));
					list.add(new Pair("reply_memo", streply_memo));

					ParamSigner parameValue = new ParamSigner();
					parameValue.putParams(list);
					// The reply memo is signed along with job_sn and reply_status, so all three
					// must be final before this point.
					list.add(new Pair("sig", ParamSigner.sign(parameValue, AppConfig.getSignatureKey(context.getResources().getString(
							R.string.appkey)))));
					
					infoUpdJobAskToReply = AppUtility.dataprocess.updJobAskToReply(list);
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString( appAsyncTaskCode.getErrMsg());
				}
			} else {
				sMessage = context.getResources().getString(
						R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);
			msg.setData(bundle); // don't modify
			msg.what = 10103; // 完成進度指示
			handler.sendMessage(msg);

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog) {
			case none:
				break;
			case self:
				closeLoading(dialog);
				break;
			case global:
			case rate:
				Message msg = new Message(); // don't modify
				Bundle bundle = new Bundle(); // don't modify
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 100);
				msg.setData(bundle); // don't modify
				msg.what = 10102; // 進度完成
				handler.sendMessage(msg);
				break;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoUpdJobAskToReply
					.convItemToString(infoUpdJobAskToReply));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = 15901; // 回傳結果
			handler.sendMessage(msg);
		}
	}
}
