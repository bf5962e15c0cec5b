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
import com.zallalio.servicejdc.app.info.InfoGetJobContentVocabList;
import com.zallalio.servicejdc.app.info.InfoGetJobDetail;
import com.zallalio.servicejdc.app.info.InfoGetMilFormList;
import com.zallalio.servicejdc.app.info.InfoGetProcStatus;
import com.zallalio.servicejdc.app.info.InfoUpdJobContent;
import com.zallalio.servicejdc.app.info.param.ParamAddDoc;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

/** 
 * 功能说明 : Android API 非同步設定
 *
 */ 
public class AppAsyncTask {
	public static final String TAG;

	private Context context;
	private Handler handler;
	
	/**
	 * Dialog 進度條類別
	 */
	public enum emProcessDialogType {
		/**
		 * 无进度条 
		 */
		none, 
		/**
		 * 本次使用进度条
		 */
		self, 
		/**
		 * 使用共同进度条
		 */
		global, 
		/**
		 * 使用具有百分比进度条
		 */
		rate
	}

	// 更新訊息
	public class UpdJobInfoTask extends AsyncTask<String, Void, Boolean> {

		// Response Data
		private ProgressDialog dialog = null;
		private boolean success;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean isNoNetWork = false;
		private String sMessage;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdJobContent;
		private InfoUpdJobContent infoUpdJobContent = null;

		private String sDialog_Type = "";

		protected UpdJobInfoTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;

			sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			// The fields are reset before each run so the message and status left by an earlier
			// run are not reported again.
			success = false;

			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "UpdJobInfoTask.onPreExecute.isShowDialog=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:
				// The dialog field is passed in and the returned one kept, so closeLoading in
				// onPostExecute closes the same dialog.
				dialog = showLoading(context, R.string.src_uti_msgProcessWaiting, dialog, isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// isNoNetWork has not been checked yet at this point, so this value is always
				// false in the opening message.
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				// The global and rate dialogs open at 5 percent here; GetJobDetailTask opens at 0.
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				msg.what = 10101;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... vParam) {
			// 資料請求編號
			String sJobSn = vParam[0];
			String sJobContent = vParam[1];
			// 網路是否接通
			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> vpair = new ArrayList<Pair<String, String>>();
					vpair.add(new Pair<String, String>("token", getUserToken()));
					vpair.add(new Pair<String, String>("job_sn", sJobSn));
					vpair.add(new Pair<String, String>("data", sJobContent));

					ParamSigner ps = new ParamSigner();
					ps.addParams(vpair);
					// The signature is computed from the pairs gathered so far, so "sig" must be
					// appended after signing and must not be part of the signed set; adding any
					// pair after this line leaves it unsigned.
					vpair.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig
							.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoUpdJobContent = AppUtility.dataprocess.updJobContent(vpair);

					// Set only after the data call returns without throwing; any exception leaves
					// success false and replaces sMessage with the default error text.
					success = true;
				} catch (Exception ex) {
					// 回應訊息
					sMessage = context.getResources().getString(R.string.err_UpdJobContent_default);
				}
			} else {
				// 回應訊息
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				// Only this branch sets the flag, so AsyncNoNetwork is true only when the
				// connectivity check failed, never when the request itself threw.
				isNoNetWork = true;
			}

			// Sent from the worker thread whether the call succeeded or not, so the handler learns
			// the rate reached 100 before onPostExecute runs; only this task does this.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);
			msg.setData(bundle);
			msg.what = 10103;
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
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// isNoNetWork is read here after doInBackground, so the closing message reports
				// the real connectivity result, whereas the opening message in onPreExecute always
				// carried false.
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 100);
				msg.setData(bundle);
				msg.what = 10102;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}

			// The result message goes out after the progress message 10102, so a listener sees the
			// shared dialog closed before it handles the data; GetJobDetailTask sends these two in
			// the opposite order.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			// infoUpdJobContent stays null when the request failed or there was no network, so
			// convItemToString receives null on every failure path.
			bundle.putString("AsyncData", InfoUpdJobContent.convItemToString(infoUpdJobContent));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = 15620;
			handler.sendMessage(msg);
		}

	}

	// 取得工單資料
	public class GetJobDetailTask extends AsyncTask<String, Void, Boolean> {

		// Response Data
		private ProgressDialog dialog = null;
		private boolean success;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean isNoNetWork = false;
		private String sMessage;
		private InfoGetJobDetail infoGetJobDetail = null;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobDetail;
		private String sDialog_Type = "";

		protected GetJobDetailTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cleared so a failed run reports null data instead of the detail from an earlier run.
			infoGetJobDetail = null;
			sMessage = "";
			success = false;

			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobDetailTask.onPreExecute.isShowDialog=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:
				dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 0);
				msg.setData(bundle);
				msg.what = 10101;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... vParam) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobDetailTask.doInBackground");
			// 資料請求編號
			String sJobSn = vParam[0];
			// 網路是否接通
			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> vpair = new ArrayList<Pair<String, String>>();
					vpair.add(new Pair<String, String>("token", getUserToken()));
					vpair.add(new Pair<String, String>("job_sn", sJobSn));

					ParamSigner ps = new ParamSigner();
					ps.addParams(vpair);
					vpair.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig
							.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					// The handler and task code are passed on, so progress messages may be sent
					// from inside the data call while it runs.
					infoGetJobDetail = AppUtility.dataprocess.getJobDetail(vpair, appAsyncTaskCode, handler);

					success = true;
				} catch (Exception ex) {
					// 回應訊息
					sMessage = context.getResources().getString(R.string.err_JobsInfo_default);
				}
			} else {
				// 回應訊息
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// The result is posted before the dialog is closed or the 10102 message sent, the
			// reverse of UpdJobInfoTask.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoGetJobDetail.convItemToString(infoGetJobDetail));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = 10063;
			handler.sendMessage(msg);

			switch (isShowDialog) {
			case none:
				break;
			case self:				
				closeLoading(dialog);
				break;
			case global:
			case rate:
				Message msg_pro = new Message();
				Bundle bundle_pro = new Bundle();
				bundle_pro.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle_pro.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle_pro.putString("AsyncDialogType", sDialog_Type);
				bundle_pro.putInt("AsyncDialogRate", 100);
				msg_pro.setData(bundle_pro);
				msg_pro.what = 10102;
				handler.sendMessage(msg_pro);
				break;
			default:
				break;
			}

			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobDetailTask.onPostExecute.isShowDialog=" + sDialog_Type);
			
		}

	}

	// 取得工單狀態選項
	public class GetProcStatusTask extends AsyncTask<Void, Void, Boolean> {

		// Response Data
		private ProgressDialog dialog = null;
		/**
		 * This task and the two after it take a plain boolean, so they support only no dialog or
		 * their own dialog, never the global or rate message flow.
		 */
		private boolean isShowDialog;
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage;
		private InfoGetProcStatus infoGetProcStatus = null;

		protected GetProcStatusTask(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			infoGetProcStatus = null;
			sMessage = "";
			success = false;

			if (isShowDialog) {
				dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
				// 執行訊息
			}
		}

		@Override
		protected Boolean doInBackground(Void... vParam) {
			// 網路是否接通
			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> vpair = new ArrayList<Pair<String, String>>();
					vpair.add(new Pair<String, String>("token", getUserToken()));

					ParamSigner ps = new ParamSigner();
					ps.addParams(vpair);
					vpair.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig
							.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoGetProcStatus = AppUtility.dataprocess.getProcStatus(vpair);

					success = true;
				} catch (Exception ex) {
					// 回應訊息
					sMessage = context.getResources().getString(R.string.err_JobProcDescList_default);
				}
			} else {
				// 回應訊息
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			// A null result on failure is passed to convItemToString, as in the other tasks.
			bundle.putString("AsyncData", InfoGetProcStatus.convItemToString(infoGetProcStatus));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = 10600;
			handler.sendMessage(msg);

			if (isShowDialog) {
				// 執行訊息
				closeLoading(dialog);
			}
		}

	}

	// 取得 Job 內容欄位參考訊息
	public class GetJobContentVocabListTask extends AsyncTask<Void, Void, Boolean> {

		// Response Data
		private ProgressDialog dialog = null;
		private boolean isShowDialog;
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage;
		private InfoGetJobContentVocabList infoGetJobContentVocabList = null;

		protected GetJobContentVocabListTask(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			infoGetJobContentVocabList = null;
			sMessage = "";
			success = false;

			if (isShowDialog) {
				dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
				// 執行訊息
			}
		}

		@Override
		protected Boolean doInBackground(Void... vParam) {
			// 網路是否接通
			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> vpair = new ArrayList<Pair<String, String>>();
					vpair.add(new Pair<String, String>("token", getUserToken()));

					ParamSigner ps = new ParamSigner();
					ps.addParams(vpair);
					vpair.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig
							.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoGetJobContentVocabList = AppUtility.dataprocess.getJobContentVocabList(vpair);

					success = true;
				} catch (Exception ex) {
					// 回應訊息
					sMessage = context.getResources().getString(R.string.err_JobProcDescList_default);
				}
			} else {
				// 回應訊息
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoGetJobContentVocabList.convItemToString(infoGetJobContentVocabList));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			// Each task posts its result under its own what code, so the handler can tell apart
			// replies arriving on the same handler.
			msg.what = 10066;
			handler.sendMessage(msg);

			if (isShowDialog) {
				// 執行訊息
				closeLoading(dialog);
			}
		}

	}

	/**
	 * 
	 * 功能說明 : 取得表單列表
	 *
	 */
	public class GetMilFormListTask extends AsyncTask<Void, Void, Boolean> {

		// Response Data
		private ProgressDialog dialog = null;
		private boolean isShowDialog;
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage;
		private InfoGetMilFormList infoGetMilFormList = null;

		protected GetMilFormListTask(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			infoGetMilFormList = null;
			sMessage = "";
			success = false;

			if (isShowDialog) {
				dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
				// 執行訊息
			}
		}

		@Override
		protected Boolean doInBackground(Void... vParam) {
			// 網路是否接通
			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> vpair = new ArrayList<Pair<String, String>>();
					vpair.add(new Pair<String, String>("token", getUserToken()));

					ParamSigner ps = new ParamSigner();
					ps.addParams(vpair);
					vpair.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig
							.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoGetMilFormList = AppUtility.dataprocess.getMilFormList(vpair);

					success = true;
				} catch (Exception ex) {
					// 回應訊息
					sMessage = context.getResources()
							.getString(AppApiUtility.AppAsyncTaskCode.tc_GetMilFormList.getErrMsg());
				}
			} else {
				// 回應訊息
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoGetMilFormList.convItemToString(infoGetMilFormList));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = 16400;
			handler.sendMessage(msg);

			if (isShowDialog) {
				// 執行訊息
				closeLoading(dialog);
			}
		}
	}

	/**
	 * 
	 * 功能說明 : 流程表單資料填寫
	 *
	 */
	public class ProcFlowFormDataTask extends AsyncTask<String, Void, Boolean> {
		// Response Data
		private ProgressDialog dialog = null;
		private boolean success;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;

		private boolean isNoNetWork = false;
		private String sMessage;
		private ParamAddDoc mParamAddDoc;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
		private String sReturnData = "";

		private String sDialog_Type = "";

		/**
		 * The task code is supplied by the caller, so the same class serves several operations and
		 * takes both its loading text and its message code from that value.
		 */
		protected ProcFlowFormDataTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
			this.appAsyncTaskCode = appAsyncTaskCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			// mParamAddDoc is cleared before each run, so a value from an earlier run is never
			// used.
			mParamAddDoc = null;
			success = false;

			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "ProcFlowFormDataTask.onPreExecute.isShowDialog=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:
				// The loading text comes from the task code, not a fixed string resource.
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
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
				msg.what = 10101;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}
}
