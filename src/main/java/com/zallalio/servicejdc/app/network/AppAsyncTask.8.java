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
import com.zallalio.servicejdc.app.info.InfoGetFormDataListByJob;
import com.zallalio.servicejdc.app.info.InfoGetFormList;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoSendFormData;
import com.zallalio.servicejdc.app.info.param.ParamSendFormData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import app.dialog.ParamSigner;

// Async task classes that send a form result, fetch the form list, fetch a single form,
// and fetch form data by job. Each task shows progress, calls the server with a signed
// parameter list, and posts its outcome to the handler.
public class AppAsyncTask {
    /**
     * Tag passed to TraceUtility for the debug lines written in each onPreExecute.
     */
    public static final String TAG;

    /**
     * How a task shows progress. self uses a ProgressDialog owned by the task. global and rate
     * leave the display to the handler through messages 10101, 10103 and 10102. none shows
     * nothing.
     */
    public static enum emProcessDialogType {none, self, global, rate};

    /**
     * Used for the network check, string resources and the self dialog, so it must be set before
     * any task runs.
     */
    private Context context;
    /**
     * Receives every progress and result message from the four tasks. It must be set before
     * execute(), because onPreExecute may already post to it.
     */
    private Handler handler;

    //send Form Data
    public class SendFormResultTask extends AsyncTask<ParamSendFormData, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean success;
        private String sMessage;
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendFormResult;
        private InfoSendFormData infoSendFormData = null;

        private String sFormKey = "";
        private String sDialog_Type = "";

        private String strJob_sn = "";
        private String strFormID = "";
        private String strReply_code = "";
        /**
         * Starts as "N", but doInBackground overwrites it from the parameter or with "" when the
         * parameter is null, so "N" is never what reaches the handler.
         */
        private String strJobReport = "N";
        private String strFormModifyDttm = "";
        private String strReply_id = "";
        private String strTrace_sn = "";
        private String strJob_pi_list_sn = "";
        private String strIs_specified = "";
        private String strRelation_custcode = "";

        /**
         * The enum name is cached in sDialog_Type because every progress message carries it as
         * "AsyncDialogType".
         */
        protected SendFormResultTask(emProcessDialogType type) {
            this.isShowDialog = type;
            this.sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case rate:
                case global:

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    // This is always false at this point, because isNoNetWork is only set in
                    // doInBackground.
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", (int) 5);
                    msg.setData(data);
                    // 10101 marks the start with progress 5. For the same task it is followed by
                    // 10103 (progress 100, from the background thread) and then 10102 (finished).
                    msg.what = 10101;
                    handler.sendMessage(msg);
                    break;
                case self:

                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
                    break;
                case none:
                default:

                    break;
            }
        }

        @Override
        protected Boolean doInBackground(ParamSendFormData ... params) {
            // Callers must pass at least one element, or params[0] throws. A null element is
            // allowed and sends every field as "".
            ParamSendFormData sendFormData = params[0];
            String strData = "";

            if (sendFormData != null) {
                strJob_sn = sendFormData.getJob_sn();
                strFormID = sendFormData.getForm_id();
                strData = sendFormData.getData();
                strReply_code = sendFormData.getReply_code();
                strJobReport = sendFormData.getJob_assign_report();
                strFormModifyDttm = sendFormData.getForm_modify_dttm();
                strReply_id = sendFormData.getReply_id();
                strTrace_sn = sendFormData.getTrace_sn();
                strJob_pi_list_sn = sendFormData.getJob_pi_list_sn();
                strIs_specified = sendFormData.getIs_specified();
                strRelation_custcode = sendFormData.getRelation_custcode();
            } else {
                // With no input every field, including the job report flag, becomes "", so the
                // request and the result bundle never hold null strings.
                strReply_code = strJobReport = strFormID = strJob_sn = strData = "";
                strFormModifyDttm = strReply_id = strTrace_sn = strJob_pi_list_sn =  strIs_specified = strRelation_custcode = "";
            }

            // Without a connection no request is made. The error text is set, and isNoNetWork
            // tells the receiver that the failure came from the network.
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair> pairs = new ArrayList<Pair>();

                    pairs.add(new Pair<String, String>("token", getUserToken()));
                    pairs.add(new Pair<String, String>("reply_code", strReply_code));
                    pairs.add(new Pair<String, String>("job_sn", strJob_sn));
                    pairs.add(new Pair<String, String>("form_id", strFormID));
                    pairs.add(new Pair<String, String>("data", strData));
                    pairs.add(new Pair<String, String>("form_modify_dttm", strFormModifyDttm));
                    pairs.add(new Pair<String, String>("reply_id", strReply_id));
                    pairs.add(new Pair<String, String>("job_pi_list_sn",  strJob_pi_list_sn));
                    pairs.add(new Pair<String, String>("is_specified",  strIs_specified));
                    pairs.add(new Pair<String, String>("relation_custcode",  strRelation_custcode));

                    // The signature is computed from the pairs added so far and appended last as
                    // "sig". Any new request parameter must be added before this point.
                    ParamSigner signer = new ParamSigner();
                    signer.setParams(pairs);
                    String signatureKey = AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey));
                    pairs.add(new Pair("sig", ParamSigner.sign(signer, signatureKey)));

                    // The flag array lines up with pairs by position: 10 fields plus sig gives 11
                    // entries. Adding, removing or reordering a pair needs the matching change
                    // here. An empty result means the check passed.
                    sMessage = chkPrimaryKey(appAsyncTaskCode, pairs, new boolean[] {true, false, false , true, true, true, false, false, false, false, true});
                    if (AppUtility.isEmptyString(sMessage)) {
                        infoSendFormData = AppUtility.dataprocess.sendFormData(pairs);
                        // success only becomes true when the check passed and the call returned
                        // without throwing. Any exception leaves it false with a generic message.
                        success = true;
                    }
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_SendFormResult_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // This is posted from the background thread, whatever the dialog type, so the handler
            // gets the 100 progress before onPostExecute runs.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("AsyncTask", appAsyncTaskCode.getCode());
            data.putString("AsyncDialogType", sDialog_Type);
            data.putInt("AsyncDialogRate", (int) 100);
            msg.setData(data);
            msg.what = 10103;
            handler.sendMessage(msg);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean resultValue) {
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
                    data.putInt("AsyncDialogRate", (int) 100);
                    msg.setData(data);
                    msg.what = 10102;
                    handler.sendMessage(msg);
                    break;
                case none:
                default:
                    break;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", resultValue);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            // convItemToString is given infoSendFormData even when the send failed or was skipped,
            // in which case the value is still null.
            data.putString("AsyncData", InfoSendFormData.convItemToString(infoSendFormData));

            data.putString("AsyncReplyCode", strReply_code);
            data.putString("AsyncJobSn", strJob_sn);
            data.putString("AsyncFormID", strFormID);
            data.putString("AsyncJobReport", strJobReport);

            data.putString("AsyncErrMsg", sMessage);
            // The trace number is only echoed back to the receiver. It is not part of the request.
            data.putString("AsyncTraceSn", strTrace_sn);
            msg.setData(data);
            msg.what = 10055;
            handler.sendMessage(msg);
        }
    }

    //get Form List
    public class GetFormListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean success;
        private String sMessage;
        private boolean isNoNetWork = false;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetFormList;
        private InfoGetFormList getFormList = null;

        private String sDialog_Type = "";
        private String sForm_Type = "";

        protected GetFormListTask(emProcessDialogType type) {
            this.isShowDialog = type;
            this.sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case rate:
                case global:

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", (int) 5);
                    msg.setData(data);
                    msg.what = 10101;
                    handler.sendMessage(msg);
                    break;
                case self:

                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
                    break;
                case none:
                default:

                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The form type is read before the network check, so it is echoed in "AsyncFormType"
            // even when there is no connection.
            sForm_Type = params[0];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {

                    List<Pair> pairs = new ArrayList<Pair>();

                    pairs.add(new Pair<String, String>("token", getUserToken()));
                    pairs.add(new Pair<String, String>("form_type", sForm_Type));

                    ParamSigner signer = new ParamSigner();
                    signer.setParams(pairs);
                    String signatureKey = AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey));
                    pairs.add(new Pair("sig", ParamSigner.sign(signer, signatureKey)));

                    // Unlike the other tasks, there is no chkPrimaryKey step here. Any return from
                    // getFormList counts as success.
                    getFormList = AppUtility.dataprocess.getFormList(pairs);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetFormList_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("AsyncTask", appAsyncTaskCode.getCode());
            data.putString("AsyncDialogType", sDialog_Type);
            data.putInt("AsyncDialogRate", (int) 100);
            msg.setData(data);
            msg.what = 10103;
            handler.sendMessage(msg);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean resultValue)   {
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
                    data.putInt("AsyncDialogRate", (int) 100);
                    msg.setData(data);
                    msg.what = 10102;
                    handler.sendMessage(msg);
                    break;
                case none:
                default:
                    break;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", resultValue);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncFormType", sForm_Type);
            data.putString("AsyncData", InfoGetFormList.convItemToString(getFormList));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = 10056;
            handler.sendMessage(msg);
        }
    }

    //get one Form
    public class GetOneFormTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean success;
        private String sMessage;
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetOneForm;
        private InfoGetForms infoGetForms = null;

        private String sDialog_Type = "";

        protected GetOneFormTask(emProcessDialogType type) {
            this.isShowDialog = type;
            this.sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetOneFormTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case rate:
                case global:

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", (int) 5);
                    msg.setData(data);
                    msg.what = 10101;
                    handler.sendMessage(msg);
                    break;
                case self:

                    // Only this task uses the loading text of its task code instead of the shared
                    // waiting string.
                    dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case none:
                default:
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Callers must pass the form id and the modify time, in that order.
                String fromId = params[0];
                String modifyDttm = params[1];

                try {
                    List<Pair> pairs = new ArrayList<Pair>();
                    
                    pairs.add(new Pair<String, String>("token", getUserToken()));
                    pairs.add(new Pair<String, String>("form_id", fromId));
                    pairs.add(new Pair<String, String>("modify_dttm", modifyDttm));

                    ParamSigner signer = new ParamSigner();
                    signer.setParams(pairs);
                    String signatureKey = AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey));
                    pairs.add(new Pair("sig", ParamSigner.sign(signer, signatureKey)));

                    // Four flags for token, form_id, modify_dttm and sig, in that order.
                    sMessage = chkPrimaryKey(appAsyncTaskCode, pairs, new boolean[] {true, true, false, true});
                    if (AppUtility.isEmptyString(sMessage)) {
                        infoGetForms = AppUtility.dataprocess.getOneForm(pairs);

                        success = true;
                    }
                } catch (OutOfMemoryError e) {

                    sMessage = context.getResources().getString(R.string.err_GetOneForm_default) + "(OOM)";
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetOneForm_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("AsyncTask", appAsyncTaskCode.getCode());
            data.putString("AsyncDialogType", sDialog_Type);
            data.putInt("AsyncDialogRate", (int) 100);
            msg.setData(data);
            msg.what = 10103;
            handler.sendMessage(msg);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean resultValue) {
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
                    data.putInt("AsyncDialogRate", (int) 100);
                    msg.setData(data);
                    msg.what = 10102;
                    handler.sendMessage(msg);
                    break;
                case none:
                default:
                    break;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", resultValue);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoGetForms.convItemToString(infoGetForms));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = 10057;
            handler.sendMessage(msg);
        }
    }
    
    // Get Form Data List By Job
    public class GetFormDataListByJobTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean success;
        private String sMessage;
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetFormDataListByJob;
        private InfoGetFormDataListByJob infoGetFormDataListByJob = null;
        private String sDialog_Type = "";

        protected GetFormDataListByJobTask(emProcessDialogType type) {
            this.isShowDialog = type;
            this.sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case rate:
                case global:

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", (int) 5);
                    msg.setData(data);
                    msg.what = 10101;
                    handler.sendMessage(msg);
                    break;
                case self:

                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
                    break;
                case none:
                default:

                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Callers must pass the job number and the form type, in that order.
                String strJob_sn = params[0];
                String strForm_type = params[1];

                try {
                    List<Pair> pairs = new ArrayList<Pair>();

                    pairs.add(new Pair<String, String>("token", getUserToken()));
                    pairs.add(new Pair<String, String>("job_sn", strJob_sn));
                    pairs.add(new Pair<String, String>("form_type", strForm_type));

                    ParamSigner signer = new ParamSigner();
                    signer.setParams(pairs);
                    String signatureKey = AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey));
                    pairs.add(new Pair("sig", ParamSigner.sign(signer, signatureKey)));

                    // Four flags for token, job_sn, form_type and sig, in that order.
                    sMessage = chkPrimaryKey(appAsyncTaskCode, pairs, new boolean[] {true, true, false, true});
                    if (AppUtility.isEmptyString(sMessage)) {
                        infoGetFormDataListByJob = AppUtility.dataprocess.getFormDataListByJob(pairs);

                        success = true;
                    }
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetFormDataListByJob_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("AsyncTask", appAsyncTaskCode.getCode());
            data.putString("AsyncDialogType", sDialog_Type);
            data.putInt("AsyncDialogRate", (int) 100);
            msg.setData(data);
            msg.what = 10103;
            handler.sendMessage(msg);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean resultValue) {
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
                    data.putInt("AsyncDialogRate", (int) 100);
                    msg.setData(data);
                    msg.what = 10102;
                    handler.sendMessage(msg);
                    break;
                case none:
                default:
                    break;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", resultValue);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoGetFormDataListByJob.convItemToString(infoGetFormDataListByJob));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = 10058;
            handler.sendMessage(msg);
        }
    }
}
