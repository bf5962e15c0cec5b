package com.zallalio.servicejdc.app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import app.dialog.ParamSigner;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAddJobAssign;
import com.zallalio.servicejdc.app.info.InfoGetJobAssignChangeList;
import com.zallalio.servicejdc.app.info.InfoGetJobCanDelAssignList;
import com.zallalio.servicejdc.app.info.InfoJobProcDescList;
import com.zallalio.servicejdc.app.info.InfoSentJobReport;
import com.zallalio.servicejdc.app.info.InfoUpdJobAssign;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

public class AppAsyncTask {
    public static final String TAG = AppAsyncTask.class.getSimpleName();

    public enum emProcessDialogType {none,self,global,rate};

    private Context context;
    private Handler handler;


    /**
     * Uploads a job report; the caller passes job_sn, trace sn, report data and device info in
     * that order, and all four are read unchecked.
     */
    public class SentJobReportTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private InfoSentJobReport infoSentJobReport = null;
        private boolean success;
        private String sMessage, sJob_sn="", sTraceSn="", device_info = "";
        private boolean isShowDialog;

        protected SentJobReportTask(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Results are reset before each run so a reused value from a previous run is never
            // reported.
            infoSentJobReport = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                // The dialog is only created when showDialog was passed as true, and closeLoading
                // in onPostExecute runs under the same flag.
                dialog = showLoading(context, R.string.src_uti_msgUploadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... param) {
            // The job and trace serials are stored in fields so onPostExecute can return them,
            // letting the handler match the reply to the report it sent.
            sJob_sn = param[0];
            sTraceSn = param[1];
            String data = param[2];
            device_info = param[3];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                    parameters.add(new Pair("token",getUserToken()));
                    parameters.add(new Pair("job_sn",sJob_sn));
                    parameters.add(new Pair("data",data));
                    parameters.add(new Pair("device_info",device_info));

                    ParamSigner signer = new ParamSigner();
                    // The signer is prepared before sig is added, so the signature covers only the
                    // parameters listed above it; a new parameter must be added before this call
                    // to be signed.
                    signer.prepare(parameters);
                    // The signing key comes from the app key resource, so every task in this class
                    // signs with the same key.
                    parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoSentJobReport = AppUtility.dataprocess.sentJobReport(parameters);
                    // success becomes true only when the data call returns without throwing; a
                    // null result still counts as success.
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_SentJobReport_default);
                }
            } else {
                // With no 3G or Wi-Fi connection no request is made and isNoNetWork tells the
                // handler to show a connectivity error rather than a server error.
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // The reply is posted to the handler with what 10042; keys prefixed with Async are
            // shared by every task, so handlers can read them the same way.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            // AsyncData is built even on failure, when infoSentJobReport is still null, so
            // convItemToString is given null in that case.
            data.putString("AsyncData", InfoSentJobReport.convItemToString(infoSentJobReport));
            data.putString("AsyncErrMsg", sMessage);
            data.putString("AsyncJobSn", sJob_sn);
            data.putString("AsyncTraceSn", sTraceSn);
            msg.setData(data);
            msg.what = 10042;
            handler.sendMessage(msg);

            // The loading dialog is closed after the message is sent, so the handler runs while
            // the dialog may still be visible.
            if (isShowDialog){
                closeLoading(dialog);
            }
        }
    }


    /**
     * Fetches the job process description list; it needs no parameters beyond the user token and
     * replies with what 10044.
     */
    public class JobProcDescListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private InfoJobProcDescList infoJobProcDescList = null;
        private boolean success;
        private String sMessage;
        private boolean isShowDialog;

        protected JobProcDescListTask(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoJobProcDescList = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... param) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                    parameters.add(new Pair("token", getUserToken()));

                    ParamSigner signer = new ParamSigner();
                    signer.prepare(parameters);
                    parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoJobProcDescList = AppUtility.dataprocess.getJobProcDescList(parameters);
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_JobProcDescList_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoJobProcDescList.convItemToString(infoJobProcDescList));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = 10044;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    /**
     * <p>名稱: GetJobAssignChangeListTask</p>
     * <p>描述: [非同步連線]取得工單指派異動紀錄</p>
     */
    public class GetJobAssignChangeListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private InfoGetJobAssignChangeList infoGetJobAssignChangeList = null;
        private boolean success;
        private String sMessage;
        private boolean isShowDialog;

        protected GetJobAssignChangeListTask(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoGetJobAssignChangeList = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... param) {
            String sJob_sn = param[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                    parameters.add(new Pair("token", getUserToken()));
                    parameters.add(new Pair("job_sn", sJob_sn));

                    ParamSigner signer = new ParamSigner();
                    signer.prepare(parameters);
                    parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoGetJobAssignChangeList = AppUtility.dataprocess.getJobAssignChangeList(parameters);
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetJobAssignList_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoGetJobAssignChangeList.convItemToString(infoGetJobAssignChangeList));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = 15630;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    /**
     * <p>名稱: UpdJobAssignTask</p>
     * <p>描述: [非同步連線]更新工單指派</p>
     */
    public class UpdJobAssignTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private InfoUpdJobAssign infoUpdJobAssign = null;
        private boolean success;
        private String sMessage;
        private boolean isShowDialog;

        protected UpdJobAssignTask(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoUpdJobAssign = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
            }
        }

        /**
         * Params are job_sn, assign_to and chk_conflict in that order; the reply uses what 15640.
         */
        @Override
        protected Boolean doInBackground(String... param) {
            String sJob_sn = param[0];
            String sAssignTo = param[1];
            String sChkConflict = param[2];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                    parameters.add(new Pair("token", getUserToken()));
                    parameters.add(new Pair("job_sn", sJob_sn));
                    parameters.add(new Pair("assign_to", sAssignTo));
                    parameters.add(new Pair("chk_conflict", sChkConflict));

                    ParamSigner signer = new ParamSigner();
                    signer.prepare(parameters);
                    parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoUpdJobAssign = AppUtility.dataprocess.updJobAssign(parameters);
                    success = true;
                }catch (Exception e) {
                    // The error text comes from the tc_UpdJobAssign task code instead of a fixed
                    // string resource.
                    sMessage = context.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdJobAssign.getErrMsg());
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoUpdJobAssign.convItemToString(infoUpdJobAssign));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = 15640;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }


    /**
     * <p>描述: [非同步連線]JobCRUD</p>
     */
    public class ProcJobModifyTask extends AsyncTask<String, Void, Boolean> {

        private emProcessDialogType isShowDialog;
        private String sDialog_Type = "";
        /**
         * The dialog type name is kept as a string because it is sent to the handler under
         * AsyncDialogType in every progress message.
         */
        protected ProcJobModifyTask(emProcessDialogType showDialog, AppApiUtility.AppAsyncTaskCode apiTaskCode) {
            isShowDialog = showDialog;
            sDialog_Type = showDialog.name();
            appAsyncTaskCode = apiTaskCode;
        }



        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private String sReturnData="", sMessage="", sJob_sn="", sUser_sn="", strIsChkConflict="";
        private boolean success;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug,TAG, "ProcFlowFormDataTask.onPreExecute." + "isShowDialog="+sDialog_Type);

            // The none type matches no case, so neither a local dialog is shown nor a 10101
            // message is sent.
            switch (isShowDialog) {
                case self:
                    dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    // The starting rate of 5 lets a global or rate dialog show progress before the
                    // request begins; completion is always reported as 100 with what 10102.
                    data.putInt("AsyncDialogRate", 5);
                    msg.setData(data);
                    msg.what = 10101;
                    handler.sendMessage(msg);
                    break;
            }
        }


        @Override
        protected Boolean doInBackground(String... param) {
            if(param != null){
                switch (appAsyncTaskCode) {
                    case tc_AddJobAssignTask:
                        // Only a length above 1 is checked, yet param[2] is read, so callers of
                        // tc_AddJobAssignTask pass job_sn, user_sn and chk_conflict in that order.
                        if(param.length > 1)
                        {
                            sJob_sn = param[0];
                            sUser_sn = param[1];
                            strIsChkConflict = param[2];
                        }
                        break;
                    default:
                        break;
                }
            }

            // The sMessage check makes any message already set before this point skip the network
            // call and take the no-network branch; here it is always empty because onPreExecute
            // cleared it.
            if (McpUtility.chk3G_WifiIsConnect(context) && sMessage.isEmpty()) {
                try{
                    switch (appAsyncTaskCode){

                        case tc_AddJobAssignTask:
                            try {
                                List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                                parameters.add(new Pair("token", getUserToken()));
                                parameters.add(new Pair("job_sn", sJob_sn));
                                parameters.add(new Pair("user_sn", sUser_sn));
                                parameters.add(new Pair("chk_conflict", strIsChkConflict));

                                ParamSigner signer = new ParamSigner();
                                signer.prepare(parameters);
                                parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                                sReturnData = InfoAddJobAssign.convItemToString(AppUtility.dataprocess.addJobAssign(parameters));
                                success = true;
                            } catch (Exception e) {
                                sMessage = context.getResources().getString(R.string.err_AddJobAssign_default);
                            }
                            break;
                        default:
                            break;
                    }

                }catch (Exception e) {
                    // The outer catch covers failures outside the inner try, and its message is
                    // prefixed with the task code's error ID so the handler can tell which task
                    // failed.
                    sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);
                }
            } else {
                // A message set earlier is kept, so the network error text never overwrites it;
                // isNoNetWork is still set to true on this branch.
                if(sMessage.isEmpty()) {
                    sMessage = context.getResources().getString(R.string.http_netNotConnect);
                }
                isNoNetWork = true;
            }

            // The 100% rate message is sent from the background thread through the handler, so it
            // reaches the handler's thread only when the request produced no error message.
            if(sMessage.equalsIgnoreCase("")){
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("AsyncNoNetwork", isNoNetWork);
                data.putString("AsyncTask", appAsyncTaskCode.getCode());
                data.putString("AsyncDialogType", sDialog_Type);
                data.putInt("AsyncDialogRate", 100);
                msg.setData(data);
                msg.what = 10102;
                handler.sendMessage(msg);
            }

            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // For global and rate dialogs a second 10102 message with rate 100 is sent here, so a
            // handler may see 10102 twice for one successful run and must tolerate the repeat.
            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", 100);
                    msg.setData(data);
                    msg.what = 10102;
                    handler.sendMessage(msg);
                    break;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", sReturnData);
            data.putString("AsyncErrMsg", sMessage);

            // tc_AddJobAssignTask results arrive as 10047; every other task code gets 10100 and an
            // empty AsyncData, because doInBackground handles no other code.
            switch (appAsyncTaskCode){
                case tc_AddJobAssignTask:
                    msg.what = 10047;
                    break;
                default:
                    msg.what = 10100;
                    break;
            }

            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Takes the job serial as param[0] and replies with what 10048.
     */
    public class GetJobCanDelAssignListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private InfoGetJobCanDelAssignList infoGetJobCanDelAssignList = null;
        private boolean success;
        private String sMessage;
        private boolean isShowDialog;

        protected GetJobCanDelAssignListTask(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoGetJobCanDelAssignList = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... param) {
            String sJobSn = param[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                    parameters.add(new Pair("token", getUserToken()));
                    parameters.add(new Pair("job_sn", sJobSn));

                    ParamSigner signer = new ParamSigner();
                    signer.prepare(parameters);
                    parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoGetJobCanDelAssignList = AppUtility.dataprocess.getJobCanDelAssignList(parameters);
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetJobCanDelAssignList_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoGetJobCanDelAssignList.convItemToString(infoGetJobCanDelAssignList));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = 10048;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

}
