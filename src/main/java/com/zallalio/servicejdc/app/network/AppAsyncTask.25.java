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
import com.zallalio.servicejdc.app.info.InfoGetPiRouteList;
import com.zallalio.servicejdc.app.info.InfoGetPiRoutePointList;
import com.zallalio.servicejdc.app.info.InfoGetServer;
import com.zallalio.servicejdc.app.info.InfoGetTagsList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import app.dialog.ParamSigner;

/**
 * Holds the inner task classes. They all share this instance's context and handler and report back
 * only through handler messages. Both fields must be set before any task runs.
 */
public class AppAsyncTask {
	public static final String TAG;
	private Context context;
	private Handler handler;
	/**
	 * Dialog types.
	 */
	public enum emProcessDialogType {
		/**
		 * none.
		 */
		none, 
		/**
		 * self.
		 */
		self, 
		/**
		 * global(static).
		 */
		global,
		/**
		 * rate(static).
		 */
		rate;
	}
	/**
	 * Processes the PI route list and PI route point list tasks.
	 */
	public class ProcPiTask extends AsyncTask<String, Void, Boolean> {
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage = "";
		private String sReturnData = "";
		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private String sDialog_Type = "";
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
		private String pi_enable = "";
		private String pi_route_sn = "";
		/**
		 * ProcPiTask(dialog type: own, static dialog, rate dialog).
		 *
		 * @param _isShowDialog the is show dialog
		 * @param _emType the em type
		 */
		protected ProcPiTask(emProcessDialogType _isShowDialog, AppApiUtility.AppAsyncTaskCode _emType) {
			isShowDialog = _isShowDialog;
			sDialog_Type = _isShowDialog.name();
			appAsyncTaskCode = _emType;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMessage = "";
			success = false;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "ProcFlowFormDataTask.onPreExecute.isShowDialog=" + sDialog_Type);
			switch(isShowDialog) {
				case self:
					// The dialog returned here is kept so that onPostExecute closes the same
					// instance.
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
					break;
				case global:
				case rate:
					//send msg to main thread, to show static dialog.
					Message msgs = new Message();
					Bundle bundles = new Bundle();
					// isNoNetWork is always false at this point. It is set only later, in
					// doInBackground.
					bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
					bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
					bundles.putString("AsyncDialogType", sDialog_Type);
					// The start rate is 5 here. GetServerTask and ForgetTask start at 0, and every
					// close message carries 100.
					bundles.putInt("AsyncDialogRate", 5);
					msgs.setData(bundles);
					// Message 10101 asks the main thread to show the shared dialog, and 10102 asks
					// it to close it. Both carry AsyncTask, the task code, so the receiver can
					// tell overlapping tasks apart.
					msgs.what = 10101;
					handler.sendMessage(msgs);
					break;
				default:
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// Parameter order depends on the task code. For tc_GetPiRouteList, params[0] is
			// pi_enable. For tc_GetPiRoutePointList, params[0] is pi_route_sn and params[1] is
			// pi_enable. A shorter array throws here, before the network check and outside any
			// try.
			switch(appAsyncTaskCode) {
				case tc_GetPiRouteList:
					pi_enable = params[0];
					break;
				case tc_GetPiRoutePointList:
					pi_route_sn = params[0];
					pi_enable = params[1];
					break;
				default:
					break;
			}
			if(McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					switch(appAsyncTaskCode) {
						case tc_GetPiRouteList:
							try {
								List<Pair<String, String>> params_pair = new ArrayList<Pair<String, String>>();
								params_pair.add(new Pair<String, String>("token", getUserToken()));
								params_pair.add(new Pair<String, String>("pi_enable", pi_enable));
								ParamSigner sig = new ParamSigner();
								sig.putParams(params_pair);
								// The signature covers only the pairs added so far. "sig" must be
								// appended after signing and must stay last. Adding a pair after
								// this point leaves it unsigned.
								String authsig = ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
								params_pair.add(new Pair<String, String>("sig", authsig));			
								InfoGetPiRouteList infoGetPiRouteList = AppUtility.dataprocess.getPiRouteList(params_pair);
								sReturnData = InfoGetPiRouteList.convItemToString(infoGetPiRouteList);
								success = true;
							} catch (Exception e) {
								// Inner catches cover request and parse failures for each code.
								// The outer catch only sees exceptions thrown outside them.
								sMessage = context.getResources().getString(R.string.err_GetExtendSQLiteDiff_default);
							}
							break;
						case tc_GetPiRoutePointList:
							try {
								List<Pair<String, String>> params_pair = new ArrayList<Pair<String, String>>();
								params_pair.add(new Pair<String, String>("token", getUserToken()));
								params_pair.add(new Pair<String, String>("pi_route_sn", pi_route_sn));
								params_pair.add(new Pair<String, String>("pi_enable", pi_enable));
								
								ParamSigner sig = new ParamSigner();
								sig.putParams(params_pair);
								String authsig = ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
								params_pair.add(new Pair<String, String>("sig", authsig));
								InfoGetPiRoutePointList infoGetPiRoutePointList = AppUtility.dataprocess.getPiRoutePointList(params_pair);
								sReturnData = InfoGetPiRoutePointList.convItemToString(infoGetPiRoutePointList);
								success = true;
							} catch (Exception e) {
								sMessage = context.getResources().getString(R.string.err_GetExtendSQLiteDiff_default);
							}
							break;
						default:
							break;
					}
				} catch (Exception e) {
					// The message is prefixed with the task's error id, so this text differs from
					// the per-case messages above.
					sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);
				}
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			//send msg to main thread, to stop static dialog.
			if(sMessage.equalsIgnoreCase("")) {
				Message msgs = new Message();
				Bundle bundles = new Bundle();
				bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundles.putString("AsyncDialogType", sDialog_Type);
				bundles.putInt("AsyncDialogRate", 100);
				msgs.setData(bundles);
				msgs.what = 10102;
				handler.sendMessage(msgs);
			}
			return success;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			switch(isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
				case global:
				case rate:
					//send msg to main thread, to stop static dialog.
					if(sMessage.equalsIgnoreCase("")) {
						Message msgs = new Message();
						Bundle bundles = new Bundle();
						bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
						bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
						bundles.putString("AsyncDialogType", sDialog_Type);
						bundles.putInt("AsyncDialogRate", 100);
						msgs.setData(bundles);
						msgs.what = 10102;
						handler.sendMessage(msgs);
					}
					break;
				default:
			}
			// The result message is always sent, on success and failure alike. AsyncStatus and
			// AsyncErrMsg tell the receiver which case it is, and AsyncData stays "" unless the
			// request succeeded.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", sReturnData);
			bundle.putString("AsyncErrMsg", sMessage);
			// The result code is chosen from the task code: 16200 for route lists, 16201 for route
			// point lists, and 10100 for anything else.
			switch (appAsyncTaskCode) {
				case tc_GetPiRouteList:
					msg.what = 16200;
					break;
				case tc_GetPiRoutePointList:
					msg.what = 16201;
					break;
				default:
					msg.what = 10100;
					break;
			}
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}
	/**
	 * Processes GetServer task.
	 */
	public class GetServerTask extends AsyncTask<String, Void, Boolean> {
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage = "";
		private InfoGetServer infoGetServer=null;
		private ProgressDialog dialog = null;
		
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private String sDialog_Type = "";
		/**
		 * GetServerTask(dialog type: own, static dialog, rate dialog).
		 *
		 * @param _isShowDialog the is show dialog
		 * @param _emType the em type
		 */
		protected GetServerTask(emProcessDialogType _isShowDialog, AppApiUtility.AppAsyncTaskCode _emType) {
			isShowDialog = _isShowDialog;
			sDialog_Type = _isShowDialog.name();
			appAsyncTaskCode = _emType;
		}
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
		
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The result fields are reset before each run, so a failed run never reports data from
			// an earlier one.
			infoGetServer = null;
			sMessage = "";
			success = false;
			switch(isShowDialog) {
				case self:
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
					break;
				case global:
				case rate:
					Message msgs = new Message();
					Bundle bundles = new Bundle();
					bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
					bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
					bundles.putString("AsyncDialogType", sDialog_Type);
					bundles.putInt("AsyncDialogRate", 0);
					msgs.setData(bundles);
					msgs.what = 10101;
					handler.sendMessage(msgs);
					break;
				default:
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is required. The server request is signed with root_id alone and no token.
			String root_id = params[0];
			if(McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> params_pair = new ArrayList<Pair<String, String>>();
					params_pair.add(new Pair<String, String>("root_id", root_id));
					
					ParamSigner sig = new ParamSigner();
					sig.putParams(params_pair);
					String authsig = ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
					params_pair.add(new Pair<String, String>("sig", authsig));
					
					infoGetServer = AppUtility.dataprocess.getServer(params_pair);
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString(R.string.err_GetServer_default);
				}
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			return success;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Here the result is sent before the dialog is closed, which is the reverse of
			// ProcPiTask. The receiver gets the data while the dialog is still showing.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			// On failure infoGetServer is still null from onPreExecute, and that null is what gets
			// converted.
			bundle.putString("AsyncData", InfoGetServer.convItemToString(infoGetServer));
			bundle.putString("AsyncErrMsg", sMessage);
			// tc_GetServer and tc_GetServer2 share this request but report under different codes:
			// 13000 and 15700.
			switch (appAsyncTaskCode) {
			case tc_GetServer:
				msg.what = 13000;
				break;
			case tc_GetServer2:
				msg.what = 15700;
				break;
			default:
				msg.what = 10100;
				break;
			}
			msg.setData(bundle);
			handler.sendMessage(msg);

			switch(isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
				case global:
				case rate:
					Message msgs = new Message();
					Bundle bundles = new Bundle();
					bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
					bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
					bundles.putString("AsyncDialogType", sDialog_Type);
					// For global and rate, close is sent unconditionally, unlike ProcPiTask. A
					// failed or offline run still clears the shared dialog.
					bundles.putInt("AsyncDialogRate", 100);
					msgs.setData(bundles);
					msgs.what = 10102;
					handler.sendMessage(msgs);
					break;
				default:
			}
		}
		
	}
	public class ForgetTask extends AsyncTask<String, Void, Boolean> {
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage = "";
		private InfoLoginApp loginedInfo=null;
		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private String sDialog_Type = "";
		/**
		 * ForgetTask(dialog type: own, static dialog, rate dialog).
		 *
		 * @param _isShowDialog the is show dialog
		 */
		protected ForgetTask(emProcessDialogType _isShowDialog) {
			isShowDialog = _isShowDialog;
			sDialog_Type = _isShowDialog.name();
		}
		/**
		 * This task code is fixed. It only supplies the code sent with the dialog messages, while
		 * the result always goes out as 15800.
		 */
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_Forget;
		
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loginedInfo = null;
			sMessage = "";
			success = false;
			switch(isShowDialog) {
				case self:
					dialog = showLoading(context, R.string.src_uti_msgCheckWaiting, dialog, isCancelled());
					break;
				case global:
				case rate:
					Message msgs = new Message();
					Bundle bundles = new Bundle();
					bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
					bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
					bundles.putString("AsyncDialogType", sDialog_Type);
					bundles.putInt("AsyncDialogRate", 0);
					msgs.setData(bundles);
					msgs.what = 10101;
					handler.sendMessage(msgs);
					break;
				default:
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			String rootid = params[0];
			String userid = params[1];
			int apiVersion = 0;
			// params[2] is parsed before both the network check and the empty-string check, so it
			// must be a numeric string. An empty or non-numeric value throws out of doInBackground
			// instead of producing err_msg_param_error.
			apiVersion=Integer.valueOf(params[2]);
			if(McpUtility.chk3G_WifiIsConnect(context)) {
				// All three arguments must be non-empty before any request is built. Otherwise
				// only a parameter error is reported and success stays false.
				if ((!AppUtility.isEmptyString(rootid)) && (!AppUtility.isEmptyString(userid)) && (!AppUtility.isEmptyString(params[2]))){
					try {
						List<Pair<String, String>> params_pair = new ArrayList<Pair<String, String>>();
							
						params_pair
								.add(new Pair<String, String>("rootid", rootid));
						params_pair
								.add(new Pair<String, String>("userid", userid));
							
						params_pair.add(new Pair<String, String>("lang", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
						// src and lang are added before signing, so they are covered by the
						// signature.
						params_pair.add(new Pair<String, String>("src", "2"));
						ParamSigner sig = new ParamSigner();
						sig.putParams(params_pair);
						String authsig = ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
						params_pair.add(new Pair<String, String>("sig", authsig));
						
						// apiVersion is passed alongside the signed pairs and is not itself
						// signed.
						loginedInfo = AppUtility.dataprocess.forget(params_pair,apiVersion);
						success = true;
					} catch (Exception e) {
						sMessage = context.getResources().getString(R.string.err_LOGIN_default);
					}
				} else {
					sMessage = context.getResources().getString(R.string.err_msg_param_error);
				}
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			return success;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			
			bundle.putString("AsyncData", InfoLoginApp.convItemToString(loginedInfo));
			
			bundle.putString("AsyncErrMsg", sMessage);
			msg.what = 15800;
			msg.setData(bundle);
			handler.sendMessage(msg);

			switch(isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
				case global:
				case rate:
					Message msgs = new Message();
					Bundle bundles = new Bundle();
					bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
					bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
					bundles.putString("AsyncDialogType", sDialog_Type);
					bundles.putInt("AsyncDialogRate", 100);
					msgs.setData(bundles);
					msgs.what = 10102;
					handler.sendMessage(msgs);
					break;
				default:
			}
		}
		
	}
	public class GetTagsListTask extends AsyncTask<String, Void, Boolean> {
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage = "";
		private InfoGetTagsList infoGetTagsList=null;
		private ProgressDialog dialog = null;
		/**
		 * Unlike the other tasks, this one takes a plain flag. It has only its own loading dialog
		 * and never sends the shared dialog messages.
		 */
		private boolean isShowDialog;
		
		/**
		 * GetTagsListTask(show own loading dialog or not).
		 *
		 * @param _isShowDialog the is show dialog
		 */
		protected GetTagsListTask(boolean _isShowDialog) {
			isShowDialog = _isShowDialog;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			infoGetTagsList = null;
			sMessage = "";
			success = false;
			if(isShowDialog) {
				dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			if(McpUtility.chk3G_WifiIsConnect(context)) {
				// A null or empty params array is allowed. job_sn then stays "" and is still sent
				// and signed.
				String job_sn = "";
				if(params!=null) {
					if(params.length>0) {
						job_sn = params[0];
					}
				}
				try {
					List<Pair<String, String>> params_pair = new ArrayList<Pair<String, String>>();
					params_pair.add(new Pair<String, String>("token", getUserToken()));
					params_pair.add(new Pair<String, String>("job_sn", job_sn));
					
					ParamSigner sig = new ParamSigner();
					sig.putParams(params_pair);
					String authsig = ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
					params_pair.add(new Pair<String, String>("sig", authsig));
					
					infoGetTagsList = AppUtility.dataprocess.getTagsList(params_pair);
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString(R.string.err_GetJobCanDelAssignList_default);
				}
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			return success;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoGetTagsList.convItemToString(infoGetTagsList));
			bundle.putString("AsyncErrMsg", sMessage);
			// The result is always reported under 10306, and the dialog is closed only after the
			// result is sent.
			msg.what = 10306;
			msg.setData(bundle);
			handler.sendMessage(msg);

			if(isShowDialog) {
				closeLoading(dialog);
			}
		}
		
	}
}
