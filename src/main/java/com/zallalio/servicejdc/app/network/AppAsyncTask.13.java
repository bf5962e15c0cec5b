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
import com.zallalio.servicejdc.app.info.InfoCalcLeaveHours;
import com.zallalio.servicejdc.app.info.InfoCalcOTHours;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.InfoGetJobsInfoOnlyCusts;
import com.zallalio.servicejdc.app.info.param.ParamAddDoc;
import com.zallalio.servicejdc.app.info.param.ParamCalcLeaveHours;
import com.zallalio.servicejdc.app.info.param.ParamCalcOTHours;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import app.dialog.ParamSigner;

/**
 * Runs network calls off the UI thread and reports every outcome to the shared handler as a
 * Message, so screens get results through the handler and never through the tasks' return values.
 */
public class AppAsyncTask {

    public static final String TAG;
    private Handler handler;
    private Context context;

    /**
     * How a task shows progress: none shows nothing, self opens its own ProgressDialog, and global
     * and rate ask the handler to show one by sending 10101 at start and 10102 at the end.
     */
    public enum emProcessDialogType {
        none, self, global, rate
    }

    /* *************************************************************************************
     * 審核單
     * *************************************************************************************/
    public class ProcFlowFormDataTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private String sMessage;
        private boolean isNoNetWork;
        private String sReturnData;
        private String sDialog_Type;
        private ParamAddDoc mParamAddDoc;
        private emProcessDialogType isShowDialog;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;

        /**
         * Closes or hides the progress indicator first and only then sends the result, so the
         * handler receives 10102 before the result code.
         */
        @Override
        protected void onPostExecute(Boolean success) {

            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message rMsg = new Message();
                    Bundle rBundle = new Bundle();
                    rBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                    rBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                    rBundle.putString("AsyncDialogType", sDialog_Type);
                    rBundle.putInt("AsyncDialogRate", 100);
                    rMsg.setData(rBundle);
                    rMsg.what = 10102;
                    handler.sendMessage(rMsg);
                    break;
                default:
                    break;
            }

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", sReturnData);
            bundle.putString("AsyncErrMsg", sMessage);

            // Each task code has its own msg.what so one handler can tell replies apart; a code
            // not listed falls back to the generic 10100.
            switch (appAsyncTaskCode) {
                case tc_GetFlowForm:
                    msg.what = 11000;
                    break;
                // Only tc_AddDoc needs mParamAddDoc, and it must be set before this point. Its
                // extra keys let the receiver find the new document's job and form.
                case tc_AddDoc:
                    bundle.putString("AsyncReplyCode", mParamAddDoc.getReply_code());
                    bundle.putString("AsyncJobSn", mParamAddDoc.getJob_sn());
                    bundle.putString("AsyncFormID", mParamAddDoc.getForm_id());
                    // The boolean is sent as the string "Y" or "N" and not as a Bundle boolean.
                    bundle.putString("AsyncJobReport", mParamAddDoc.getIsApp_jobassign() ? "Y" : "N");
                    msg.what = 11001;
                    break;

                case tc_GetDocList:
                    msg.what = 11002;
                    break;

                case tc_GetDocDetail:
                    msg.what = 11003;
                    break;

                case tc_SubmitDoc:
                    msg.what = 11004;
                    break;

                case tc_RejectDoc:
                    msg.what = 11005;
                    break;
                case tc_CancelDoc:
                    msg.what = 11010;
                    break;
                case tc_CcDoc:
                    msg.what = 11006;
                    break;
                case tc_ReplyCC:
                    msg.what = 11007;
                    break;
                case tc_GetBPMUserList:
                    msg.what = 11008;
                    break;
                case tc_CheckReplyCodes:
                    msg.what = 11009;
                    break;
                case tc_SetDelegate:
                    msg.what = 11011;
                    break;
                case tc_GetDelegaterList:
                    msg.what = 11012;
                    break;
                case tc_DeleteDoc:
                    msg.what = 11013;
                    break;
                case tc_BatchSubmitDoc:
                	msg.what = 11014;
                	break;
                case tc_RevokeDoc:
                    msg.what = 11015;
                    break;
                case tc_AddSignTask:
                    msg.what = 16100;
                    break;
                case tc_ReplySignTask:
                    msg.what = 16101;
                    break;
                case tc_GetCcListForReplyTask:
                    msg.what = 16102;
                    break;
                case tc_WithdrawDoc:
                    msg.what = 16103;
                    break;
                case tc_AllowReturnSignature:
                    msg.what = 17000;
                    break;
                case tc_BatchReplyAddSignCC:
                	msg.what = 17100;
                	break;
                case tc_GetMyDelegateSetList:
                    msg.what = 17200;
                    break;
                case tc_GetInfoForAddDelegate:
                	msg.what = 17300;
                	break;
                case tc_AddDelegateSet:
                	msg.what = 17400;
                	break;
                case tc_DelDelegateSet:
                	msg.what = 17500;
                	break;
                case tc_GetAllFlowFormList:
                	msg.what = 17600;
                	break;
                default:
                    msg.what = 10100;
                    break;
            }
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /* *************************************************************************************
     * 關卡專案/客戶
     * *************************************************************************************/
    public class GetJobsInfoOnlyCustsTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private String sMessage;
        private boolean isNoNetWork = false;
        private boolean success;
        private InfoGetJobsInfoOnlyCusts infoGetJobsInfoOnlyCusts = null;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobsInfoOnlyCusts;
        private String sDialog_Type = "";

        /**
         * The dialog mode is fixed when the task is built. Its enum name is also sent as
         * AsyncDialogType, so the handler can match start and end messages.
         */
        protected GetJobsInfoOnlyCustsTask(emProcessDialogType isShowDialog) {
            this.isShowDialog = isShowDialog;
            this.sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the earlier result and error before the call, so a failed call never reports
            // stale data.
            infoGetJobsInfoOnlyCusts = null;
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                    "GetJobsInfoOnlyCustsTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case self:
                    dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                    bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                    bundle.putString("AsyncDialogType", sDialog_Type);
                    // Rate 0 marks the start of the progress for global or rate dialogs.
                    bundle.putInt("AsyncDialogRate", 0);
                    msg.setData(bundle);
                    msg.what = 10101;
                    handler.sendMessage(msg);
                    break;
            }
        }


        @Override
        protected Boolean doInBackground(String... params) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                    "GetJobsInfoOnlyCustsTask.doInBackground");
            String paramType = params[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> reqParams = new ArrayList<Pair<String, String>>();

                    reqParams.add(new Pair<String, String>("token", getUserToken()));
                    reqParams.add(new Pair<String, String>("syn_start_date", paramType));

                    // The signer is given the list before "sig" is added, so the signature covers
                    // token and syn_start_date only. Adding a parameter after the "sig" line
                    // leaves it out of the signature.
                    ParamSigner signer = new ParamSigner();
                    signer.setParams(reqParams);
                    reqParams.add(new Pair<String, String>("sig", ParamSigner.getSignature(signer,
                            AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
                    // Also gets the handler, so the data layer can post its own messages while the
                    // request runs.
                    infoGetJobsInfoOnlyCusts = AppUtility.dataprocess.getJobsInfoOnlyCusts(reqParams, appAsyncTaskCode, handler);

                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * Unlike the other tasks, this one sends its result (10067) before closing or hiding the
         * progress indicator. Receivers may see the data while the dialog is still up.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            // When the call failed, infoGetJobsInfoOnlyCusts is still null from onPreExecute and
            // is handed to convItemToString as null.
            bundle.putString("AsyncData", InfoGetJobsInfoOnlyCusts.convItemToString(infoGetJobsInfoOnlyCusts));
            bundle.putString("AsyncErrMsg", sMessage);

            msg.setData(bundle);
            msg.what = 10067;
            handler.sendMessage(msg);

            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message rMsg = new Message();
                    Bundle rBundle = new Bundle();
                    rBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                    rBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                    rBundle.putString("AsyncDialogType", sDialog_Type);
                    rBundle.putInt("AsyncDialogRate", 100);
                    rMsg.setData(rBundle);
                    rMsg.what = 10102;
                    handler.sendMessage(rMsg);
                    break;
                default:
                    break;
            }
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                    "GetJobsInfoOnlyCustsTask.onPostExecute.isShowDialog=" + sDialog_Type);
        }
    }

    
    /*************************************************
     * 差勤流程項目含請假、加班單
     *************************************************/
    public class ProcAttendFormDataTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
        private String sMessage;
        private boolean isNoNetWork = false;
        private boolean success;
        private String sReturnData = "";
        private String sDialog_Type = "";
        private ParamAddDoc mParamAddDoc;

        /**
         * The task code picks both the request in doInBackground and the reply code in
         * onPostExecute. A code with no case sends nothing and reports false with code 10100.
         */
        protected ProcAttendFormDataTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
            this.isShowDialog = isShowDialog;
            this.sDialog_Type = isShowDialog.name();
            this.appAsyncTaskCode = appAsyncTaskCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            mParamAddDoc = null;
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                    "ProcFlowFormDataTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case self:
                    dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                    bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                    bundle.putString("AsyncDialogType", sDialog_Type);
                    // This task starts its rate at 5, not 0.
                    bundle.putInt("AsyncDialogRate", 5);
                    msg.setData(bundle);
                    msg.what = 10101;
                    handler.sendMessage(msg);
                    break;
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {

            	String paramType = params != null ? params[0] : "";
                List<Pair<String, String>> reqParams = new ArrayList<Pair<String, String>>();
                try {
                	switch (appAsyncTaskCode) {
	                	
	                	case tc_CalcLeaveHours: {
	                		// A null param means the string could not be turned into an object, so
	                		// no request is sent and success stays false.
	                		ParamCalcLeaveHours param = ParamCalcLeaveHours.convStringToItem(paramType);

	                		if (param == null) {
	                			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());

	                		} else {
	                			reqParams.add(new Pair<String, String>("token", getUserToken()));
	                			reqParams.add(new Pair<String, String>("employee_id", param.getEmployee_id()));
	                			reqParams.add(new Pair<String, String>("st_dttm", param.getSt_dttm()));
	                			reqParams.add(new Pair<String, String>("ed_dttm", param.getEd_dttm()));
	                			reqParams.add(new Pair<String, String>("reply_id", param.getReply_id()));

	                			// As in every case below, "sig" is computed over the pairs added
	                			// so far and appended last. Any new field must be added above the
	                			// signer.
	                			ParamSigner signer = new ParamSigner();
	                			signer.setParams(reqParams);
	                			reqParams.add(new Pair<String, String>("sig", ParamSigner.getSignature(signer,
	                					AppConfig.getSignatureKey(context.getResources()
	                							.getString(R.string.appkey)))));

	                			// success is set only after the reply is converted to a string, so
	                			// an exception in either step leaves it false.
	                			InfoCalcLeaveHours info = AppUtility.dataprocess.calcLeaveHours(reqParams);
                                sReturnData = InfoCalcLeaveHours.convItemToString(info);
                                success = true;
	                		}
	                		break;
	                	}
	                	case tc_CalcOTHours: {
	                		ParamCalcOTHours param = ParamCalcOTHours.convStringToItem(paramType);

	                		if (param == null) {
	                			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
	                		} else {
	                			reqParams.add(new Pair<String, String>("token", getUserToken()));
	                			reqParams.add(new Pair<String, String>("employee_id", param.getEmployee_id()));
	                			reqParams.add(new Pair<String, String>("ot_date", param.getOt_date()));
	                			reqParams.add(new Pair<String, String>("st_time", param.getSt_time()));
	                			reqParams.add(new Pair<String, String>("ed_time", param.getEd_time()));
	                			reqParams.add(new Pair<String, String>("reply_id", param.getReply_id()));

	                			ParamSigner signer = new ParamSigner();
	                			signer.setParams(reqParams);
	                			reqParams.add(new Pair<String, String>("sig", ParamSigner.getSignature(signer,
	                					AppConfig.getSignatureKey(context.getResources()
	                							.getString(R.string.appkey)))));

	                			InfoCalcOTHours info = AppUtility.dataprocess.calcOTHours(reqParams);
                                sReturnData = InfoCalcOTHours.convItemToString(info);
                                success = true;
	                		}
	                		break;
	                	}
	                	case tc_GetEmployeeLeaveDetailsByYear: {
	                		ParamGetEmployeeLeaveDetailsByYear param = ParamGetEmployeeLeaveDetailsByYear.convStringToItem(paramType);

	                		if (param == null) {
	                			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());

	                		} else {
	                			reqParams.add(new Pair<String, String>("token", getUserToken()));
	                			reqParams.add(new Pair<String, String>("employee_id", param.getEmployee_id()));
	                			reqParams.add(new Pair<String, String>("data_year", param.getData_year()));

	                			ParamSigner signer = new ParamSigner();
	                			signer.setParams(reqParams);
	                			reqParams.add(new Pair<String, String>("sig", ParamSigner.getSignature(signer,
	                					AppConfig.getSignatureKey(context.getResources()
	                							.getString(R.string.appkey)))));

	                			InfoGetEmployeeLeaveDetailsByYear info = AppUtility.dataprocess.getEmployeeLeaveDetailsByYear(reqParams);
                                sReturnData = InfoGetEmployeeLeaveDetailsByYear.convItemToString(info);
                                success = true;
	                		}

	                		break;
	                	}
	                    case tc_GetEmployeeOtDetailsByYM: {
	                    	ParamGetEmployeeOtDetailsByYM param = ParamGetEmployeeOtDetailsByYM.convStringToItem(paramType);

	                    	if (param == null) {
	                    		sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());

	                    	} else {
	                    		reqParams.add(new Pair<String, String>("token", getUserToken()));
	                    		reqParams.add(new Pair<String, String>("employee_id", param.getEmployee_id()));
	                    		reqParams.add(new Pair<String, String>("data_ym", param.getData_ym()));

	                    		ParamSigner signer = new ParamSigner();
	                    		signer.setParams(reqParams);
	                    		reqParams.add(new Pair<String, String>("sig", ParamSigner.getSignature(signer,
	                    				AppConfig.getSignatureKey(context.getResources().
	                    						getString(R.string.appkey)))));

	                    		InfoGetEmployeeOtDetailsByYM info = AppUtility.dataprocess.getEmployeeOtDetailsByYM(reqParams);
                                sReturnData = InfoGetEmployeeOtDetailsByYM.convItemToString(info);
                                success = true;
	                    	}

	                    	break;
	                    }
	                	default: {
	                		break;
	                	}
                	}
                } catch (Exception e) {
                    sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);

                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            
            // Sent from the background thread right before returning, whether or not the call
            // succeeded. It reports rate 100 with code 10103, separate from the 10102 end message
            // in onPostExecute.
            Message rMsg = new Message(); 
            Bundle rBundle = new Bundle();
            rBundle.putString("AsyncTask", appAsyncTaskCode.getCode()); 
            rBundle.putString("AsyncDialogType", sDialog_Type); 
            rBundle.putInt("AsyncDialogRate", 100); 
            rMsg.setData(rBundle); 
            rMsg.what = 10103; 
            handler.sendMessage(rMsg);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // Closes or hides progress before sending the result. For global or rate modes the
            // handler gets 10103, then 10102, then the result code.
            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message rMsg = new Message();
                    Bundle rBundle = new Bundle();
                    rBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                    rBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                    rBundle.putString("AsyncDialogType", sDialog_Type);
                    rBundle.putInt("AsyncDialogRate", 100);
                    rMsg.setData(rBundle);
                    rMsg.what = 10102;
                    handler.sendMessage(rMsg);
                    break;
                default:
                    break;
            }

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", sReturnData);
            bundle.putString("AsyncErrMsg", sMessage);

            // The 140xx codes tell the attendance replies apart. Any other task code falls back to
            // 10100.
            switch (appAsyncTaskCode) {
                case tc_CalcLeaveHours:
                    msg.what = 14000;
                    break;
                case tc_CalcOTHours:
                    msg.what = 14010;
                    break;
                case tc_GetEmployeeLeaveDetailsByYear:
                    msg.what = 14020;
                    break;
                case tc_GetEmployeeOtDetailsByYM:
                	msg.what = 14030;
                	break;
                default:
                    msg.what = 10100;
                    break;
            }
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

    }
}
