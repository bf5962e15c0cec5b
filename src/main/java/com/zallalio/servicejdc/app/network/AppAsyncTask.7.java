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
import com.zallalio.servicejdc.app.info.InfoAddJob;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoGetLocation;
import com.zallalio.servicejdc.app.info.InfoOneCustInfoForAddJob;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import app.dialog.ParamSigner;

public class AppAsyncTask {
    public static final String TAG;
    private Context context;
    private Handler handler;
    /**
     * 接取dialog訊息使用
     */
    public enum emProcessDialogType {
        none, self, global, rate
    }

    /**
     * Fetches one customer's details by code on a worker thread and posts the outcome to the
     * handler as message 10051. The progress messages 10101, 10103 and 10102 are posted in that
     * order for one run.
     */
    public class GetOneCustInfoForAddJobTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean isNoNetWork = false;
        /**
         * The task code goes into every progress bundle under "AsyncTask", so the handler can tell
         * which task a shared dialog message belongs to.
         */
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetOneCustInfoForAddJob;
        private InfoOneCustInfoForAddJob infoOneCustInfoForAddJob = null;
        private boolean success;
        private String sMessage;
        private String sDialog_Type = "";

        /**
         * 建構子
         *
         * @param type 是否要show dialog, 型態是enum
         */
        protected GetOneCustInfoForAddJobTask(emProcessDialogType type) {
            isShowDialog = type;
            sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on every run so that a failed call leaves only this run's message and a false
            // status.
            sMessage = "";
            success = false;
            // Runs on the UI thread before doInBackground, so the dialog is up before any network
            // work starts.
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetOneCustInfoForAddJobTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case none:
                    break;
                case self:
                    // In self mode this task owns the dialog and closes it itself in
                    // onPostExecute. In global and rate mode the handler owns it.
                    dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, this.isCancelled());
                    break;
                case global:
                case rate:
                    // ask the handler to show the progress dialog
                    Message self_msg_start = new Message();
                    Bundle self_bundle_start = new Bundle();
                    // This is always false here, because only doInBackground sets it to true.
                    self_bundle_start.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_start.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_start.putString("AsyncDialogType", sDialog_Type);
                    // The starting rate is 5. The background step reports 100 when it finishes.
                    self_bundle_start.putInt("AsyncDialogRate", 5);
                    self_msg_start.setData(self_bundle_start);
                    self_msg_start.what = 10101;
                    handler.sendMessage(self_msg_start);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // With no 3G or Wi-Fi connection there is no request at all. success stays false and
            // isNoNetWork is set instead.
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Only the first parameter is read. It is sent as cust_code.
                String astrJobId = params[0];
                try {
                    List<Pair<String, String>> mds_params = new ArrayList<>();
                    mds_params.add(new Pair<>("token", getUserToken()));
                    mds_params.add(new Pair<>("cust_code", astrJobId));
                    ParamSigner ps_sign = new ParamSigner();
                    ps_sign.addParams(mds_params);
                    // The signature is worked out from the params the signer was given, and "sig"
                    // is appended to the list only after sign() has returned.
                    Pair<String, String> p2 = new Pair<String, String>(
                            "sig",
                            ParamSigner.sign(
                                    ps_sign,
                                    AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey))
                                    )
                        );
                    mds_params.add(p2);
                    // success is set only if this call returns without throwing. Any exception
                    // leaves infoOneCustInfoForAddJob null and success false.
                    infoOneCustInfoForAddJob = AppUtility.dataprocess.getOneCustInfoForAddJob(mds_params);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetOneCustInfoForAddJob_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // report the finished progress rate
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
            bundle.putString("AsyncDialogType", sDialog_Type);
            bundle.putInt("AsyncDialogRate", 100);
            message.setData(bundle);
            message.what = 10103;
            handler.sendMessage(message);

            return success;
        }   /* doInBackground */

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
                    // ask the handler to close the progress dialog
                    Message self_msg_cancel = new Message();
                    Bundle self_bundle_cancel = new Bundle();
                    self_bundle_cancel.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_cancel.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_cancel.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_cancel.putInt("AsyncDialogRate", 100);
                    self_msg_cancel.setData(self_bundle_cancel);
                    self_msg_cancel.what = 10102;
                    // There is no break here because this is the last case in the switch.
                    handler.sendMessage(self_msg_cancel);
            }   /* switch */

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            // This always converts, even on failure, when the info object is still null.
            bundle.putString("AsyncData", InfoOneCustInfoForAddJob.convItemToString(infoOneCustInfoForAddJob));
            bundle.putString("AsyncErrMsg", sMessage);
            message.setData(bundle);
            message.what = 10051;
            handler.sendMessage(message);
        }   /* onPostExecute */
    }   /* GetOneCustInfoForAddJobTask */

    /**
     * Uploads a job on a worker thread and posts the outcome to the handler as message 10052. The
     * dialog handling and messages follow the same pattern as the other tasks.
     */
    public class AddJobTask extends AsyncTask<String, Void, Boolean>{
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_AddJob;
        private InfoAddJob infoAddJob = null;
        private boolean success;
        private String sMessage;
        private String sDialog_Type = "";

        /**
         * 建構子
         *
         * @param type 是否要show dialog, 型態是enum
         */
        protected AddJobTask(emProcessDialogType type) {
            isShowDialog = type;
            sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "AddJobTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case none:
                    break;
                case self:
                    // Uses the upload wording, while the other tasks use the load or query
                    // wording.
                    dialog = showLoading(context, R.string.src_uti_msgUploadWaiting, dialog, this.isCancelled());
                    break;
                case global:
                case rate:
                    // ask the handler to show the progress dialog
                    Message self_msg_start = new Message();
                    Bundle self_bundle_start = new Bundle();
                    self_bundle_start.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_start.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_start.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_start.putInt("AsyncDialogRate", 5);
                    self_msg_start.setData(self_bundle_start);
                    self_msg_start.what = 10101;
                    handler.sendMessage(self_msg_start);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                String data = "";
                String chk_conflict = "";
                String src_job_sn = "";
                String template_id = "";
                String qrcode_info = "";
                // Missing trailing parameters become empty strings. For example, with params
                // {data, "1"}, chk_conflict is "1" and src_job_sn, template_id and qrcode_info are
                // all "". A null or empty params array sends every field as "".
                if (params != null && params.length > 0) {

                    data = params.length > 0 ? params[0] : "";
                    chk_conflict = params.length > 1 ? params[1] : "";
                    src_job_sn = params.length > 2 ? params[2] : "";
                    template_id = params.length > 3 ? params[3] : "";
                    qrcode_info = params.length > 4 ? params[4] : "";
                }
                try {
                    // All six fields are always sent, even when empty, and all of them are signed
                    // along with the token.
                    List<Pair<String, String>> mds_params = new ArrayList<>();
                    mds_params.add(new Pair<>("token", getUserToken()));
                    mds_params.add(new Pair<>("data", data));
                    mds_params.add(new Pair<>("chk_conflict", chk_conflict));
                    mds_params.add(new Pair<>("src_job_sn", src_job_sn));
                    mds_params.add(new Pair<>("template_id", template_id));
                    mds_params.add(new Pair<>("qrcode_info", qrcode_info));
                    ParamSigner ps_sign = new ParamSigner();
                    ps_sign.addParams(mds_params);
                    Pair<String, String> p2 = new Pair<String, String>(
                            "sig",
                            ParamSigner.sign(
                                    ps_sign,
                                    AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey))
                            )
                    );
                    mds_params.add(p2);
                    // infoAddJob stays null unless this returns normally.
                    infoAddJob = AppUtility.dataprocess.addJob(mds_params);
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_AddJob_default);
                    sMessage = e.getCause() + "\n" + e.getMessage();
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // report the finished progress rate
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
            bundle.putString("AsyncDialogType", sDialog_Type);
            bundle.putInt("AsyncDialogRate", 100);
            message.setData(bundle);
            message.what = 10103;
            handler.sendMessage(message);

            return success;
        }   /* doInBackground */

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
                    // ask the handler to close the progress dialog
                    Message self_msg_cancel = new Message();
                    Bundle self_bundle_cancel = new Bundle();
                    self_bundle_cancel.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_cancel.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_cancel.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_cancel.putInt("AsyncDialogRate", 100);
                    self_msg_cancel.setData(self_bundle_cancel);
                    self_msg_cancel.what = 10102;
                    handler.sendMessage(self_msg_cancel);
            }   /* switch */

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", InfoAddJob.convItemToString(infoAddJob));
            bundle.putString("AsyncErrMsg", sMessage);
            message.setData(bundle);
            // Result code for this task. The handler tells it apart from the other tasks' results
            // by this value.
            message.what = 10052;
            handler.sendMessage(message);
        }   /* onPostExecute */
    }   /* AddJobTask */

    /**
     * Looks up a location for an address on a worker thread and posts the outcome to the handler
     * as message 10053.
     */
    public class GetLocationTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetLocation;
        private InfoGetLocation infoGetLocation = null;
        private boolean success;
        private String sMessage;
        private String sDialog_Type = "";

        /**
         * 建構子
         *
         * @param type 是否要show dialog, 型態是enum
         */
        protected GetLocationTask(emProcessDialogType type) {
            isShowDialog = type;
            sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetLocationTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case none:
                    break;
                case self:
                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, this.isCancelled());
                    break;
                case global:
                case rate:
                    // ask the handler to show the progress dialog
                    Message self_msg_start = new Message();
                    Bundle self_bundle_start = new Bundle();
                    self_bundle_start.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_start.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_start.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_start.putInt("AsyncDialogRate", 5);
                    self_msg_start.setData(self_bundle_start);
                    self_msg_start.what = 10101;
                    handler.sendMessage(self_msg_start);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Only the first parameter is read. It is sent as address.
                String address = params[0];
                try {
                    List<Pair<String, String>> mds_params = new ArrayList<>();
                    mds_params.add(new Pair<>("token", getUserToken()));
                    mds_params.add(new Pair<>("address", address));
                    ParamSigner ps_sign = new ParamSigner();
                    ps_sign.addParams(mds_params);
                    Pair<String, String> p2 = new Pair<String, String>(
                            "sig",
                            ParamSigner.sign(
                                    ps_sign,
                                    AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey))
                            )
                    );
                    mds_params.add(p2);
                    // infoGetLocation stays null unless this returns normally.
                    infoGetLocation = AppUtility.dataprocess.getLocation(mds_params);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetLocation_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // report the finished progress rate
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
            bundle.putString("AsyncDialogType", sDialog_Type);
            bundle.putInt("AsyncDialogRate", 100);
            message.setData(bundle);
            message.what = 10103;
            handler.sendMessage(message);

            return success;
        }   /* doInBackground */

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
                    // ask the handler to close the progress dialog
                    Message self_msg_cancel = new Message();
                    Bundle self_bundle_cancel = new Bundle();
                    self_bundle_cancel.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_cancel.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_cancel.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_cancel.putInt("AsyncDialogRate", 100);
                    self_msg_cancel.setData(self_bundle_cancel);
                    self_msg_cancel.what = 10102;
                    handler.sendMessage(self_msg_cancel);
            }   /* switch */

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", InfoGetLocation.convItemToString(infoGetLocation));
            bundle.putString("AsyncErrMsg", sMessage);
            message.setData(bundle);
            // Result code for this task.
            message.what = 10053;
            handler.sendMessage(message);
        }   /* onPostExecute */
    }   /* GetLocationTask */

    /**
     * Fetches a form by id on a worker thread and posts the outcome to the handler as message
     * 10054. The response can be large, so OutOfMemoryError is handled on its own.
     */
    public class GetFormsTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetForms;
        private InfoGetForms infoGetForms = null;
        private boolean success;
        private String sMessage;
        private String sDialog_Type = "";

        /**
         * 建構子
         *
         * @param type 是否要show dialog, 型態是enum
         */
        protected GetFormsTask(emProcessDialogType type) {
            isShowDialog = type;
            sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case none:
                    break;
                case self:
                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, this.isCancelled());
                    break;
                case global:
                case rate:
                    // ask the handler to show the progress dialog
                    Message self_msg_start = new Message();
                    Bundle self_bundle_start = new Bundle();
                    self_bundle_start.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_start.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_start.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_start.putInt("AsyncDialogRate", 5);
                    self_msg_start.setData(self_bundle_start);
                    self_msg_start.what = 10101;
                    handler.sendMessage(self_msg_start);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Only the first parameter is read. It is sent as form_id.
                String formId = params[0];
                try {
                    List<Pair<String, String>> mds_params = new ArrayList<>();
                    mds_params.add(new Pair<>("token", getUserToken()));
                    mds_params.add(new Pair<>("form_id", formId));
                    ParamSigner ps_sign = new ParamSigner();
                    ps_sign.addParams(mds_params);
                    Pair<String, String> p2 = new Pair<String, String>(
                            "sig",
                            ParamSigner.sign(
                                    ps_sign,
                                    AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey))
                            )
                    );
                    mds_params.add(p2);
                    // infoGetForms stays null unless this returns normally.
                    infoGetForms = AppUtility.dataprocess.getForms(mds_params);
                    success = true;
                }
                catch(OutOfMemoryError e) {
                    // The "(OOM)" suffix tells a memory failure apart from other failures in the
                    // same default message.
                    sMessage = context.getResources().getString(R.string.err_GetForms_default) + "(OOM)";
                }
                catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetForms_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // report the finished progress rate
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
            bundle.putString("AsyncDialogType", sDialog_Type);
            bundle.putInt("AsyncDialogRate", 100);
            message.setData(bundle);
            // 10103 means only that the background step has finished, with rate 100. It says
            // nothing about success, which comes later in the result message.
            message.what = 10103;
            handler.sendMessage(message);

            return success;
        }   /* doInBackground */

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
                    // ask the handler to close the progress dialog
                    Message self_msg_cancel = new Message();
                    Bundle self_bundle_cancel = new Bundle();
                    self_bundle_cancel.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_cancel.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_cancel.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_cancel.putInt("AsyncDialogRate", 100);
                    self_msg_cancel.setData(self_bundle_cancel);
                    self_msg_cancel.what = 10102;
                    handler.sendMessage(self_msg_cancel);
            }   /* switch */

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", InfoGetForms.convItemToString(infoGetForms));
            bundle.putString("AsyncErrMsg", sMessage);
            message.setData(bundle);
            // Result code for this task.
            message.what = 10054;
            handler.sendMessage(message);
        }   /* onPostExecute */
    }   /* GetFormsTask */

}
