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
import com.zallalio.servicejdc.app.info.InfoAppVersion;
import com.zallalio.servicejdc.app.info.InfoGetAddressByCoordinate;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import app.dialog.ParamSigner;
import java.util.ArrayList;
import java.util.List;

public class AppAsyncTask {

	public static final String TAG;

	/****************************************/
	/*************** Property ***************/
	/****************************************/

	//是否釋放物件
	private boolean isRelease = false;
	private AppMain appMain;
	private Context context;
	private Handler handler;

	/**
	 * none shows nothing, self shows a local ProgressDialog, and global and rate send start and
	 * end messages to the handler instead of showing a dialog.
	 */
	public enum emProcessDialogType {
		none, self, global, rate
	}

	/**
	 * Checks the app version on a background thread and reports the result to the shared handler
	 * with message code 10001. The dialog mode chosen at construction decides how progress is
	 * shown.
	 */
	public class VersionCheckTask extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Boolean> {

		private ProgressDialog dialog = null;
		private String sMessage;
		private boolean success;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean isNoNetWork = false;

		private InfoAppVersion appVersionInfo = null;

		//設定參數傳遞
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_VersionCheckTask;
		private String sDialog_Type = "";

		/**
		 * The enum name is stored as the dialog type string that goes into every handler message,
		 * so renaming an enum constant changes what receivers see.
		 */
		protected VersionCheckTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
		}

		/**
		 * The per-run state is reset here so a stale result or message from an earlier setup never
		 * reaches onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.appVersionInfo = null;
			this.sMessage = "";
			this.success = false;
			switch (isShowDialog) {
			case none:
				break;
			case self:
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, this.isCancelled());
				break;
			// global and rate do not draw a dialog here; they ask the handler's owner to show one
			// with message code 10101 and a starting rate of 0.
			case global:
			case rate:
				// The bundle keys and the what code form a contract with the handler's receiver,
				// so they must match what the receiver reads.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 0);
				msg.setData(data);
				msg.what = 10101;
				handler.sendMessage(msg);
				break;
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The network check runs first; with no connection no request is made, isNoNetWork is
			// set, and the result stays false.
			if (McpUtility.chk3G_WifiIsConnect(context)){
				try {
					List<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();
					postParams.add(new Pair<String, String>("type", appMain.systemSettings.getDeviceType()));
					// The src value depends on the build environment: only a production build
					// reports the store channel, and every other environment reports enterprise.
					if (AppConfig.APP_Environment == AppConfig.EnvironmentType.Production) {
						postParams.add(new Pair<String, String>("src", "appstore"));
					}
					else {
						postParams.add(new Pair<String, String>("src", "enterprise"));
					}
					// success is set only after checkVersion returns without throwing, so a null
					// result from it still counts as success here.
					appVersionInfo = AppUtility.dataprocess.checkVersion(postParams, appAsyncTaskCode, handler);
					this.success = true;
				} catch (Exception ex) {
					this.sMessage = context.getResources().getString(R.string.err_VER_default);
				}
			} else {
				this.sMessage = context.getResources().getString(R.string.http_netNotConnect);
				this.isNoNetWork = true;
			}
			return success;
		}

		/**
		 * The result message with code 10001 is always sent before the progress UI is closed, so
		 * the receiver has the outcome before it hears that loading has ended.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			/// Call Activity
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// The version info is still null when the network check failed or the request threw,
			// so the converter gets null on every failure path.
			data.putString("AsyncData", InfoAppVersion.convItemToString(appVersionInfo));
			data.putString("AsyncErrMsg", this.sMessage);
			msg.setData(data);
			msg.what = 10001;
			handler.sendMessage(msg);

			// The progress UI is closed the same way it was opened in onPreExecute; self closes
			// the local dialog, while global and rate send code 10102 with a rate of 100 to match
			// the 10101 start message.
			switch (isShowDialog) {
			case none:
				break;
			case self:
				closeLoading(dialog);
				break;
			case global:
			case rate:
				Message msg1 = new Message();
				Bundle data1 = new Bundle();
				data1.putBoolean("AsyncNoNetwork", isNoNetWork);
				data1.putString("AsyncTask", appAsyncTaskCode.getCode());
				data1.putString("AsyncDialogType", sDialog_Type);
				data1.putInt("AsyncDialogRate", 100);
				msg1.setData(data1);
				msg1.what = 10102;
				handler.sendMessage(msg1);
				break;
			}
		}
	}

	/****************************************/
	/************ Private Method ************/
	/****************************************/

	public void setRelease() {
		isRelease = true;
	}

	/// 顯示 ProgressDialog
	protected ProgressDialog showLoading(Context context, int messageId, ProgressDialog loading, boolean isCancelled) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLoading");
		try {
			// Once setRelease has run the owner is being torn down, so no new dialog is created
			// and whatever the caller already holds is handed back.
			if (isRelease) { return loading; }
			String message = context.getResources().getString(messageId);
			// A task that was cancelled before its pre-execute step gets no dialog, since its
			// post-execute step would not run to close it.
			if (loading == null && !isCancelled) {
				loading = new ProgressDialog(context);
				loading.setCancelable(true);
				loading.setIndeterminate(true);
				loading.setMessage(message);
				loading.setCancelable(false);
				// Release is checked again right before show, in case setRelease ran while the
				// dialog was being built.
				if (!isRelease) { loading.show(); }
			}
		} catch (Exception e) { }
		return loading;
	}

	/// 停止 非同步任務
	public void stopAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
		if (asyncTask != null) {
			switch (asyncTask.getStatus()) {
				case PENDING:
				case RUNNING:
					asyncTask.cancel(true);
					break;
				case FINISHED:
					break;
			}
		}
	}


    /****************************************/
    /************** LoginTask **************/
    /****************************************/
	public LoginTask createLoginTask(emProcessDialogType isShowDialog) {
		return new LoginTask(isShowDialog);
	}

    /****************************************/
    /************** LogoutTask **************/
    /****************************************/
	public LogoutTask createLogoutTask(boolean isShowLoading) {
		return new LogoutTask(isShowLoading);
	}

    /****************************************/
    /********** VersionCheckTask ************/
    /****************************************/
    public VersionCheckTask createVersionCheckTask(emProcessDialogType isShowDialog) {
        return new VersionCheckTask(isShowDialog);
    }

	/****************************************/
	/********* ProcPiTask ************/
	/****************************************/
	public ProcPiTask createProcPiTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcPiTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* ProcExtendSQLiteTask ************/
	/****************************************/
	public ProcExtendSQLiteTask createProcExtendSQLiteTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcExtendSQLiteTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* GetLineAccountListTask ************/
	/****************************************/
	public GetLineAccountListTask createGetLineAccountListTask(emProcessDialogType isShowDialog) {
		return new GetLineAccountListTask(isShowDialog);
	}

	/****************************************/
	/********* ReleaseZallaVoTask ************/
	/****************************************/
	public ReleaseZallaVoTask createReleaseZallaVoTask(emProcessDialogType isShowDialog) {
		return new ReleaseZallaVoTask(isShowDialog);
	}

	/****************************************/
	/********* UpdZallaVoDetailTask ************/
	/****************************************/
	public UpdZallaVoDetailTask createUpdZallaVoDetailTask(emProcessDialogType isShowDialog) {
		return new UpdZallaVoDetailTask(isShowDialog);
	}

	/****************************************/
	/********* UpdAtdPreScheduleDetailTask ************/
	/****************************************/
	public UpdAtdPreScheduleDetailTask createUpdAtdPreScheduleDetailTask(emProcessDialogType isShowDialog) {
		return new UpdAtdPreScheduleDetailTask(isShowDialog);
	}

	/****************************************/
	/********* UpdAttendanceScheduleListTask ************/
	/****************************************/
	public UpdAttendanceScheduleListTask createUpdAttendanceScheduleListTask(emProcessDialogType isShowDialog) {
		return new UpdAttendanceScheduleListTask(isShowDialog);
	}

	/****************************************/
	/********* ProcAttendFormDataTask ************/
	/****************************************/
	public ProcAttendFormDataTask createProcAttendFormDataTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcAttendFormDataTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* ProcAtdTask ************/
	/****************************************/
	public ProcAtdTask createProcAtdTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcAtdTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* SendAttendDataTask ************/
	/****************************************/
	public SendAttendDataTask createSendAttendDataTask(emProcessDialogType isShowDialog) {
		return new SendAttendDataTask(isShowDialog);
	}

	/****************************************/
	/********* SendAttendPicDataTask ************/
	/****************************************/
	public SendAttendPicDataTask createSendAttendPicDataTask(boolean isShowLoading) {
		return new SendAttendPicDataTask(isShowLoading);
	}

	/****************************************/
	/********* GetPunchDetailTask ************/
	/****************************************/
	public GetPunchDetailTask createGetPunchDetailTask(boolean isShowLoading) {
		return new GetPunchDetailTask(isShowLoading);
	}

	/****************************************/
	/********* SendAbnormalReplyAttTask ************/
	/****************************************/
	public SendAbnormalReplyAttTask createSendAbnormalReplyAttTask(boolean isShowLoading) {
		return new SendAbnormalReplyAttTask(isShowLoading);
	}

	/****************************************/
	/********* ForgetTask ************/
	/****************************************/
	public ForgetTask createGetServerTask(emProcessDialogType isShowDialog) {
		return new ForgetTask(isShowDialog);
	}

	/****************************************/
	/********* GetServerTask ************/
	/****************************************/
	public GetServerTask createGetServerTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new GetServerTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* GetUserListTask ************/
	/****************************************/
	public GetUserListTask createGetUserListTask(boolean isShowLoading) {
		return new GetUserListTask(isShowLoading);
	}

	/****************************************/
	/********* GetTrialAccountTask ************/
	/****************************************/
	public GetTrialAccountTask createGetTrialAccountTask(emProcessDialogType isShowDialog) {
		return new GetTrialAccountTask(isShowDialog);
	}

	/****************************************/
	/********* ProcSentAttFileTask ************/
	/****************************************/
	public ProcSentAttFileTask createProcSentAttFileTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcSentAttFileTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* QryMyFormDataListNonJobTask ************/
	/****************************************/
	public QryMyFormDataListNonJobTask createQryMyFormDataListNonJobTask(boolean isShowLoading) {
		return new QryMyFormDataListNonJobTask(isShowLoading);
	}

	/****************************************/
	/********* GetTagsListTask ************/
	/****************************************/
	public GetTagsListTask createGetTagsListTask(boolean isShowLoading) {
		return new GetTagsListTask(isShowLoading);
	}

	/****************************************/
	/********* GetMilFormListTask ************/
	/****************************************/
	public GetMilFormListTask createGetMilFormListTask(boolean isShowLoading) {
		return new GetMilFormListTask(isShowLoading);
	}

	/****************************************/
	/********* ProcFlowFormDataTask ************/
	/****************************************/
	public ProcFlowFormDataTask createProcFlowFormDataTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcFlowFormDataTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* GetPDFLinkTask ************/
	/****************************************/
	public GetPDFLinkTask createGetPDFLinkTask(emProcessDialogType isShowDialog) {
		return new GetPDFLinkTask(isShowDialog);
	}

	/****************************************/
	/********* PwRulesTask ************/
	/****************************************/
	public PwRulesTask createPwRulesTask(boolean isShowLoading) {
		return new PwRulesTask(isShowLoading);
	}

	/****************************************/
	/********* GetProcStatusTask ************/
	/****************************************/
	public GetProcStatusTask createGetProcStatusTask(boolean isShowLoading) {
		return new GetProcStatusTask(isShowLoading);
	}

	/****************************************/
	/********* UpdJobProcessStatusTask ************/
	/****************************************/
	public UpdJobProcessStatusTask createUpdJobProcessStatusTask(emProcessDialogType isShowDialog) {
		return new UpdJobProcessStatusTask(isShowDialog);
	}

	/****************************************/
	/********* UpdJobStatusTask ************/
	/****************************************/
	public UpdJobStatusTask createUpdJobStatusTask(emProcessDialogType isShowDialog) {
		return new UpdJobStatusTask(isShowDialog);
	}

	/****************************************/
	/********* JobProcDescListTask ************/
	/****************************************/
	public JobProcDescListTask createJobProcDescListTask(boolean isShowLoading) {
		return new JobProcDescListTask(isShowLoading);
	}

	/****************************************/
	/********* SentJobReportTask ************/
	/****************************************/
	public SentJobReportTask createSentJobReportTask(boolean isShowLoading) {
		return new SentJobReportTask(isShowLoading);
	}

	/****************************************/
	/********* SendJobMsgByManagerTask ************/
	/****************************************/
	public SendJobMsgByManagerTask createSendJobMsgByManagerTask(emProcessDialogType isShowDialog) {
		return new SendJobMsgByManagerTask(isShowDialog);
	}

	/****************************************/
	/********* UpdJobInfoTask ************/
	/****************************************/
	public UpdJobInfoTask createUpdJobInfoTask(emProcessDialogType isShowDialog) {
		return new UpdJobInfoTask(isShowDialog);
	}

	/****************************************/
	/********* GetJobsInfoOnlyCustsTask ************/
	/****************************************/
	public GetJobsInfoOnlyCustsTask createGetJobsInfoOnlyCustsTask(emProcessDialogType isShowDialog) {
		return new GetJobsInfoOnlyCustsTask(isShowDialog);
	}

    /****************************************/
    /********* JobNotifyListNewTask ************/
    /****************************************/
    public JobNotifyListNewTask createJobNotifyListNewTask(emProcessDialogType isShowDialog) {
        return new JobNotifyListNewTask(isShowDialog);
    }

	/****************************************/
	/********* QryJobsListByCustTask ************/
	/****************************************/
	public QryJobsListByCustTask createQryJobsListByCustTask(emProcessDialogType isShowDialog) {
		return new QryJobsListByCustTask(isShowDialog);
	}

	/****************************************/
	/********* GetLocationTask ************/
	/****************************************/
	public GetLocationTask createGetLocationTask(emProcessDialogType isShowDialog) {
		return new GetLocationTask(isShowDialog);
	}

	/****************************************/
	/********* SendFormResultTask ************/
	/****************************************/
	public SendFormResultTask createSendFormResultTask(emProcessDialogType isShowDialog) {
		return new SendFormResultTask(isShowDialog);
	}

	/****************************************/
	/********* GetOneCustInfoForAddJobTask ************/
	/****************************************/
	public GetOneCustInfoForAddJobTask createGetOneCustInfoForAddJobTask(emProcessDialogType isShowDialog) {
		return new GetOneCustInfoForAddJobTask(isShowDialog);
	}

	/****************************************/
	/********* MessageListTask ************/
	/****************************************/
	public MessageListTask createMessageListTask(emProcessDialogType isShowDialog) {
		return new MessageListTask(isShowDialog);
	}

	/****************************************/
	/********* UpdJobAskToReplyTask ************/
	/****************************************/
	public UpdJobAskToReplyTask createUpdJobAskToReplyTask(emProcessDialogType isShowDialog) {
		return new UpdJobAskToReplyTask(isShowDialog);
	}

	/****************************************/
	/********* MsgSurveyAnswerTask ************/
	/****************************************/
	public MsgSurveyAnswerTask createMsgSurveyAnswerTask(boolean isShowLoading) {
		return new MsgSurveyAnswerTask(isShowLoading);
	}

	/****************************************/
	/********* ProcJobModifyTask ************/
	/****************************************/
	public ProcJobModifyTask createProcJobModifyTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcJobModifyTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* UpdJobAssignTask ************/
	/****************************************/
	public UpdJobAssignTask createUpdJobAssignTask(boolean isShowLoading) {
		return new UpdJobAssignTask(isShowLoading);
	}

	/****************************************/
	/********* GetOneFormTask ************/
	/****************************************/
	public GetOneFormTask createGetOneFormTask(emProcessDialogType isShowDialog) {
		return new GetOneFormTask(isShowDialog);
	}

	/****************************************/
	/********* MessageIsReadTask ************/
	/****************************************/
	public MessageIsReadTask createMessageIsReadTask(boolean isShowLoading) {
		return new MessageIsReadTask(isShowLoading);
	}

	/****************************************/
	/********* JobsIsReadTask ************/
	/****************************************/
	public JobsIsReadTask createJobsIsReadTask(boolean isShowLoading) {
		return new JobsIsReadTask(isShowLoading);
	}

	/****************************************/
	/********* GetJobTemplateTask ************/
	/****************************************/
	public GetJobTemplateTask createGetJobTemplateTask(emProcessDialogType isShowDialog) {
		return new GetJobTemplateTask(isShowDialog);
	}

	/****************************************/
	/********* JobsInfoTask ************/
	/****************************************/
	public JobsInfoTask createJobsInfoTask(emProcessDialogType isShowDialog) {
		return new JobsInfoTask(isShowDialog);
	}

	/****************************************/
	/********* item ************/
	/****************************************/
	public InfoLoginApp getApi_appLogin(String rootId, String userId, String password, String isForce, int timeOut) {
		// The instance created here is returned only on the no-network path; the other paths
		// replace it.
		InfoLoginApp appStatus = new InfoLoginApp();
		if (McpUtility.chk3G_WifiIsConnect(context)) {
			try {
				List<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();
				postParams.add(new Pair<String, String>("rootid", rootId));
				postParams.add(new Pair<String, String>("userid", userId));
				postParams.add(new Pair<String, String>("password", password));
				postParams.add(new Pair<String, String>("force", isForce));

				postParams.add(new Pair<String, String>("appname", "JDC"));
				postParams.add(new Pair<String, String>("deviceattr", DeviceInfoUtility.getScreenSizeCategory(context)));
				postParams.add(new Pair<String, String>("devicetype", appMain.systemSettings.getDeviceType()));
				postParams.add(new Pair<String, String>("deviceid", appMain.systemSettings.getDeviceId()));
				postParams.add(new Pair<String, String>("devicename", appMain.systemSettings.getDeviceName()));
				postParams.add(new Pair<String, String>("osver", appMain.systemSettings.getOsVersion()));
				postParams.add(new Pair<String, String>("appver", appMain.systemSettings.getAppVersion()));
				postParams.add(new Pair<String, String>("pushtoken", appMain.systemSettings.getPushToken()) );
				postParams.add(new Pair<String, String>("bundleid", context.getPackageName()));

				// The signature covers every parameter added so far, so sig has to be appended
				// last, and any parameter added after this point is not signed.
				ParamSigner paramSigner = new ParamSigner();
				paramSigner.addParams(postParams);
				postParams.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

				appStatus = AppUtility.dataprocess.appLogin(postParams, timeOut);
				// A null response counts as a failure with code A97, separate from a thrown
				// exception (A98) and no network (A99).
				if (appStatus != null) {
					return appStatus;
				}
				appStatus = new InfoLoginApp();
				appStatus.setStatus("-1");
				appStatus.setCode("A97");
				appStatus.setMsg(context.getResources().getString(R.string.err_LOGIN_default));
				return appStatus;
			} catch (Exception e) {
				appStatus = new InfoLoginApp();
				appStatus.setStatus("-1");
				appStatus.setCode("A98");
				appStatus.setMsg(context.getResources().getString(R.string.err_LOGIN_default));
				return appStatus;
			}
		} else {
			appStatus.setStatus("-1");
			appStatus.setCode("A99");
			appStatus.setMsg(context.getResources().getString(R.string.http_netNotConnect));
			return appStatus;
		}
	}

    /****************************************/
    /********* get_AddressByCoordinate item ************/
    /****************************************/
    public ItemAppStatus getApi_get_AddressByCoordinate(String lat, String lng, String lang) {
        ItemAppStatus itemAppStatus = new ItemAppStatus();
		if (McpUtility.chk3G_WifiIsConnect(context)){
			try {
				List<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();
				postParams.add(new Pair<String, String>("token", getUserToken()));
				postParams.add(new Pair<String, String>("lat", lat));
				postParams.add(new Pair<String, String>("lng", lng));
				postParams.add(new Pair<String, String>("lang", lang));

				// sig has to be added after all the other parameters, because only the parameters
				// added before it are signed.
				ParamSigner paramSigner = new ParamSigner();
				paramSigner.addParams(postParams);
				postParams.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

				InfoGetAddressByCoordinate getAddressByCoordinate = AppUtility.dataprocess.getAddressByCoordinate(postParams);

				if (getAddressByCoordinate != null) {
                    itemAppStatus.setProcDT("");
                    itemAppStatus.setStatus(getAddressByCoordinate.getStatus());
                    itemAppStatus.setCode(getAddressByCoordinate.getCode());
                    // A status of "0" means success; in that case the message field carries the
                    // address data, and otherwise it carries the server's message.
                    if (getAddressByCoordinate.getStatus().equalsIgnoreCase("0")) {
                        itemAppStatus.setMsg(getAddressByCoordinate.getData());
                    } else {
                        itemAppStatus.setMsg(getAddressByCoordinate.getMsg());
                    }
                    itemAppStatus.setErrtrace(getAddressByCoordinate.getErrtrace());
					return itemAppStatus;
				}
                itemAppStatus.setProcDT("");
                itemAppStatus.setStatus(false);
                itemAppStatus.setCode("A97");
                itemAppStatus.setMsg(context.getResources().getString(R.string.err_GetAddressByCoordinate_default));
                itemAppStatus.setErrtrace("");
				return itemAppStatus;
			} catch (Exception e) {
                itemAppStatus.setProcDT("");
                itemAppStatus.setStatus(false);
                itemAppStatus.setCode("A98");
                itemAppStatus.setMsg(context.getResources().getString(R.string.err_GetAddressByCoordinate_default));
                // On an exception the exception message is kept as errtrace, while every other
                // failure path leaves errtrace empty.
                itemAppStatus.setErrtrace(e.getMessage());
				return itemAppStatus;
			}
		} else {
            itemAppStatus.setProcDT("");
            itemAppStatus.setStatus(false);
            itemAppStatus.setCode("A99");
            itemAppStatus.setMsg(context.getResources().getString(R.string.http_netNotConnect));
            itemAppStatus.setErrtrace("");
			return itemAppStatus;
		}
    }

}
