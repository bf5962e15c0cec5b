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
import com.zallalio.servicejdc.app.info.InfoAddDoc;
import com.zallalio.servicejdc.app.info.InfoJobsInfo;
import com.zallalio.servicejdc.app.info.InfoMsgList;
import com.zallalio.servicejdc.app.info.InfoMsgRead;
import com.zallalio.servicejdc.app.info.InfoMsgSurveyAnswer;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import app.dialog.ParamSigner;

import java.util.ArrayList;
import java.util.List;

public class AppAsyncTask {
    public static final String TAG;
    private Context context;
    private Handler handler;

    /**
     * none shows nothing; self shows this task's own ProgressDialog; global and rate delegate the
     * indicator to the handler through the 10101 and 10102 messages.
     */
    public enum emProcessDialogType {
        none,  // 不顯示
        self,  // 顯示自己的
        global,  // 顯示全域的
        rate  // 顯示全域的, 並帶進度百分比
    }

    /**
     * Fetches the message list and reports it through the handler as message 10021. How progress
     * is shown is chosen by emProcessDialogType.
     */
    public class MessageListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;

        private InfoMsgList infoMsgList = null;
        private String sExecTime;
        private String sMessage;
        private boolean success;

        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_MessageListTask;
        private String sDialog_Type = "";

        protected MessageListTask(emProcessDialogType isShowDialog) {
            this.isShowDialog = isShowDialog;
            sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fields are cleared here so that a failed run never reports the previous run's data.
            this.infoMsgList = null;
            this.sMessage = "";
            this.sExecTime = "";
            this.success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "MessageListTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case self:
                    // 顯示 Loading
                    dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
                    break;
                case global:
                case rate:
                    // For global and rate, the task shows no dialog of its own. Instead it tells
                    // the handler to start one (10101, rate 0), and the handler must later receive
                    // the matching 10102 at rate 100.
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
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the execution time, echoed back unchanged so the caller can match the
            // reply. params[1] is the sync time, and both are required.
            sExecTime = params[0];
            String syn_dttm = params[1];

            // 判斷目前是否有網路
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    // 建立Request需要的參數
                    List<Pair<String, String>> httpParams = new ArrayList<Pair<String, String>>();
                    httpParams.add(new Pair<String, String>("token", getUserToken()));
                    // 將參數加上簽章
                    ParamSigner ps = new ParamSigner();
                    ps.addParams(httpParams);
                    httpParams.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
                    httpParams.add(new Pair<String, String>("syn_dttm", syn_dttm));

                    // 取得資料
                    infoMsgList = AppUtility.dataprocess.getMsgList(httpParams, appAsyncTaskCode, handler);

                    // success is set only after the fetch returns without throwing. Any exception
                    // from signing or the request leaves it false and stores the task's default
                    // error text instead.
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_MsgList_default);
                }
            } else {
                // 無網路連線
                isNoNetWork = true;
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The result message is always sent before the dialog is closed or the 10102 end
            // message is sent. The handler therefore receives data before the loading state ends.
            // infoMsgList may still be null here on failure.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", InfoMsgList.convItemToString(infoMsgList));
            bundle.putString("AsyncErrMsg", sMessage);
            bundle.putString("AsyncExecTime", sExecTime);
            msg.setData(bundle);
            msg.what = 10021;
            handler.sendMessage(msg);

            switch (isShowDialog) {
                case self:
                    // 關閉 Loading
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    // This mirrors the 10101 start message with the same task code and dialog
                    // type, so the handler can close the indicator that this task opened.
                    Message msg2 = new Message();
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("AsyncNoNetwork", isNoNetWork);
                    bundle2.putString("AsyncTask", appAsyncTaskCode.getCode());

                    bundle2.putString("AsyncDialogType", sDialog_Type);
                    bundle2.putInt("AsyncDialogRate", 100);
                    msg2.setData(bundle2);
                    msg2.what = 10102;
                    handler.sendMessage(msg2);
                    break;
            }
        }
    }

    /**
     * Marks one message as read and reports the outcome as message 10022. A true flag shows this
     * task's own loading dialog.
     */
    public class MessageIsReadTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean isShowDialog;
        private boolean isNoNetWork = false;

        private InfoMsgRead infoMsgRead = null;
        private String sMessage;
        private boolean success;

        protected MessageIsReadTask(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.infoMsgRead = null;
            this.sMessage = "";
            this.success = false;

            if (isShowDialog) {
                // 顯示 Loading
                dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Exactly one param, the message id, is expected, and a missing one throws outside the
            // try block.
            String msg_id = params[0];

            // 判斷目前是否有網路
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {

                    // 建立Request需要的參數
                    List<Pair<String, String>> httpParams = new ArrayList<Pair<String, String>>();
                    httpParams.add(new Pair<String, String>("token", getUserToken()));
                    httpParams.add(new Pair<String, String>("msg_id", msg_id));
                    // 將參數加上簽章
                    ParamSigner ps = new ParamSigner();
                    ps.addParams(httpParams);
                    httpParams.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    // 取得資料
                    infoMsgRead = AppUtility.dataprocess.setMsgRead(httpParams);

                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_MsgRead_default);
                }
            } else {
                // 無網路連線
                isNoNetWork = true;
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", InfoMsgRead.convItemToString(infoMsgRead));
            bundle.putString("AsyncErrMsg", sMessage);
            msg.setData(bundle);
            msg.what = 10022;
            handler.sendMessage(msg);

            if (isShowDialog) {
                // 關閉 Loading
                closeLoading(dialog);
            }
        }
    }

    /**
     * Uploads survey answers and reports the outcome as message 10023, with the execution time
     * echoed back.
     */
    public class MsgSurveyAnswerTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean isShowDialog;
        private boolean isNoNetWork = false;

        private InfoMsgSurveyAnswer infoMsgSurveyAnswer = null;
        private String sExecTime;
        private String sMessage;
        private boolean success;

        protected MsgSurveyAnswerTask(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.infoMsgSurveyAnswer = null;
            this.sExecTime = "";
            this.sMessage = "";
            this.success = false;

            if (isShowDialog) {
                // 顯示 Loading
                dialog = showLoading(context, R.string.src_uti_msgUploadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the execution time, which is echoed back, and params[1] is the answer
            // payload.
            sExecTime = params[0];
            String data = params[1];

            // 判斷目前是否有網路
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    // 資料非空時才調整其中的日期時間
                    String dataAry = data;
                    // The date-time offset is applied only to non-empty data, and an empty string
                    // is sent unchanged. A null data value throws here and is reported as the
                    // generic survey-answer error.
                    if (!data.equalsIgnoreCase("")) {
                        // The offset of -5 is handed to DateTimeUtility as it stands, and the
                        // shifted text replaces the original in the request.
                        dataAry = DateTimeUtility.offsetDateTime(data, -5);
                    }

                    // 建立Request需要的參數
                    List<Pair<String, String>> httpParams = new ArrayList<Pair<String, String>>();
                    httpParams.add(new Pair<String, String>("token", getUserToken()));
                    httpParams.add(new Pair<String, String>("data", dataAry));
                    // 將參數加上簽章
                    ParamSigner ps = new ParamSigner();
                    ps.addParams(httpParams);
                    httpParams.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    // 取得資料
                    infoMsgSurveyAnswer = AppUtility.dataprocess.sendMsgSurveyAnswer(httpParams);

                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_MsgSurveyAnswer_default);
                }
            } else {
                // 無網路連線
                isNoNetWork = true;
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", InfoMsgSurveyAnswer.convItemToString(infoMsgSurveyAnswer));
            bundle.putString("AsyncErrMsg", sMessage);
            bundle.putString("AsyncExecTime", sExecTime);
            msg.setData(bundle);
            msg.what = 10023;
            handler.sendMessage(msg);

            if (isShowDialog) {
                // 關閉 Loading
                closeLoading(dialog);
            }
        }
    }

    /**
     * Fetches job data for either a batch sync or a single job and reports it as message 10040.
     * Cancellation is handled separately through handleJobsInfoTaskCancelled.
     */
    public class JobsInfoTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;

        private InfoJobsInfo infoJobsInfo = null;
        private String infoJobsInfoString = null;

        private String sExecTime;
        private String sMessage;
        private boolean success;

        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_JobsInfoTask;
        private String sDialog_Type = "";
        private boolean isSetLongSocketTime = false;
        private String sJob_sn = "";
        private boolean isCancelCleanupHandled = false;
        private String sRequestAllExtInfo = "";
        private String sRequestUpdLastDttm = "";

        protected JobsInfoTask(emProcessDialogType isShowDialog) {
            this.isShowDialog = isShowDialog;
            this.sDialog_Type = isShowDialog.name();
        }

        /**
         * Runs from both onCancelled overloads, and the flag makes the cleanup happen at most once
         * per task instance even if both are invoked. onPostExecute is not called after
         * cancellation, so this is the only place the loading indicator is closed and the 10102
         * end message is sent on that path.
         */
        private void handleJobsInfoTaskCancelled() {
            if (isCancelCleanupHandled) {
                return;
            }
            isCancelCleanupHandled = true;

            // An empty job number marks a batch sync rather than a single-job request, and only
            // then is the stored batch state cleared. Otherwise a cancelled sync could leave a
            // half-finished batch recorded.
            boolean isJobSyncLoading = AppUtility.isEmptyString(sJob_sn);
            if (isJobSyncLoading) {
                AppUtility.clearJobSyncBatchState(context);
            }

            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message msg2 = new Message();
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("AsyncNoNetwork", isNoNetWork);
                    bundle2.putString("AsyncTask", appAsyncTaskCode.getCode());

                    bundle2.putString("AsyncDialogType", sDialog_Type);
                    bundle2.putInt("AsyncDialogRate", 100);
                    msg2.setData(bundle2);
                    msg2.what = 10102;
                    handler.sendMessage(msg2);
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoJobsInfo = null;

            this.sExecTime = "";
            this.sMessage = "";
            this.success = false;
            // Request fields are reset before each run, so that a cancellation cleanup never sees
            // a job number left over from an earlier execution.
            this.sJob_sn = "";
            this.sRequestAllExtInfo = "";
            this.sRequestUpdLastDttm = "";

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "JobsInfoTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case self:
                    // 顯示 Loading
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
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "JobsInfoTask.doInBackground");

            // params[0] through params[4] must be present, or the background thread throws before
            // any network check runs.
            sExecTime = params[0];
            String syn_start_date = params[1];
            String upd_last_dttm = params[2];
            sJob_sn = params[3];
            // Kept in fields because onPostExecute echoes the request's job number, ext info and
            // upd_last_dttm back to the handler. The receiver can then match the result to the
            // request that produced it.
            sRequestUpdLastDttm = upd_last_dttm;
            String pre_batch_count = params[4];
            String server_dttm_end_value = "";
            String pre_batch_num_value = "-1";
            String all_ext_info_value;
            // Only the first five params are required. For example, a five-element call sends
            // server_dttm_end as "" and pre_batch_num as "-1", and reads all_ext_info from stored
            // app state. Passing params[7] overrides that stored value.
            if (params.length > 5) {
                server_dttm_end_value = params[5];
            }
            if (params.length > 6) {
                pre_batch_num_value = params[6];
            }
            if (params.length > 7) {
                all_ext_info_value = params[7];
            } else {
                all_ext_info_value = AppUtility.getAll_ext_info(context);
            }
            sRequestAllExtInfo = all_ext_info_value;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[R-5293][Android][SD-11507] JobsInfoTask.request.contextClass="
                    + (context != null ? context.getClass().getSimpleName() : "")
                    + ", execTime=" + sExecTime
                    + ", job_sn=" + sJob_sn
                    + ", upd_last_dttm=" + upd_last_dttm
                    + ", server_dttm_end=" + server_dttm_end_value
                    + ", pre_batch_num=" + pre_batch_num_value
                    + ", all_ext_info=" + all_ext_info_value);

            // 判斷目前是否有網路
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {

                    // 建立Request需要的參數
                    List<Pair<String, String>> httpParams = new ArrayList<Pair<String, String>>();
                    httpParams.add(new Pair<String, String>("token", getUserToken()));
                    httpParams.add(new Pair<String, String>("syn_start_date", syn_start_date));
                    httpParams.add(new Pair<String, String>("upd_last_dttm", upd_last_dttm));
                    httpParams.add(new Pair<String, String>("job_sn", sJob_sn));
                    httpParams.add(new Pair<String, String>("server_dttm_end", server_dttm_end_value));
                    httpParams.add(new Pair<String, String>("pre_batch_num", pre_batch_num_value));
                    httpParams.add(new Pair<String, String>("all_ext_info", all_ext_info_value));
                    // 將參數加上簽章
                    ParamSigner ps = new ParamSigner();
                    ps.addParams(httpParams);
                    httpParams.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    // 未帶最後更新時間時, 開啟長時間的超時
                    if (AppUtility.isEmptyString(upd_last_dttm)) {
                        isSetLongSocketTime = true;
                    }

                    // 取得資料
                    infoJobsInfoString = AppUtility.dataprocess.getJobsInfo(httpParams, appAsyncTaskCode, handler, pre_batch_count, isSetLongSocketTime);
                    InfoAddDoc infoAddDoc = InfoAddDoc.convStringToItem(infoJobsInfoString);

                    // A response that parses and carries a status other than "0" counts as
                    // failure, and the server's own message is reported. A null parse result is
                    // treated as success, so AsyncData may then hold an unparsed string.
                    if ((infoAddDoc != null) && (!infoAddDoc.getStatus().equalsIgnoreCase("0"))) {
                        sMessage = infoAddDoc.getMsg();
                    } else {
                        success = true;
                    }
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_JobsInfo_default);
                }
            } else {
                // 無網路連線
                isNoNetWork = true;
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
            }
            return success;
        }

        @Override
        protected void onCancelled(Boolean result) {
            handleJobsInfoTaskCancelled();
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            // The raw response string is forwarded as it is, rather than being converted from an
            // item as the other tasks do.
            bundle.putString("AsyncData", infoJobsInfoString);
            bundle.putString("AsyncJobSn", sJob_sn);
            bundle.putString("AsyncAllExtInfo", sRequestAllExtInfo);
            bundle.putString("AsyncUpdLastDttm", sRequestUpdLastDttm);
            bundle.putString("AsyncErrMsg", sMessage);
            bundle.putString("AsyncExecTime", sExecTime);
            msg.setData(bundle);
            msg.what = 10040;
            handler.sendMessage(msg);

            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message msg2 = new Message();
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("AsyncNoNetwork", isNoNetWork);
                    bundle2.putString("AsyncTask", appAsyncTaskCode.getCode());

                    bundle2.putString("AsyncDialogType", sDialog_Type);
                    bundle2.putInt("AsyncDialogRate", 100);
                    msg2.setData(bundle2);
                    msg2.what = 10102;
                    handler.sendMessage(msg2);
                    break;
            }

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "JobsInfoTask.onPostExecute.isShowDialog=" + sDialog_Type);
        }

        @Override
        protected void onCancelled() {
            handleJobsInfoTaskCancelled();
            super.onCancelled();
        }
    }

    /**
     * Marks one job as read and reports the outcome as message 10041, with the job number echoed
     * back.
     */
    public class JobsIsReadTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean isShowDialog;
        private boolean isNoNetWork = false;

        private InfoMsgRead infoMsgRead = null;
        private String sJob_sn = "";
        private String sMessage;
        private boolean success;

        protected JobsIsReadTask(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.infoMsgRead = null;
            this.sMessage = "";
            this.sJob_sn = "";
            this.success = false;

            if (isShowDialog) {
                // 顯示 Loading
                dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            sJob_sn = params[0];

            // 判斷目前是否有網路
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {

                    // 建立Request需要的參數
                    List<Pair<String, String>> httpParams = new ArrayList<Pair<String, String>>();
                    httpParams.add(new Pair<String, String>("token", getUserToken()));
                    httpParams.add(new Pair<String, String>("job_sn", sJob_sn));
                    // 將參數加上簽章
                    ParamSigner ps = new ParamSigner();
                    ps.addParams(httpParams);
                    httpParams.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    // 取得資料
                    infoMsgRead = AppUtility.dataprocess.setJobsRead(httpParams);

                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_JobsRead_default);
                }
            } else {
                // 無網路連線
                isNoNetWork = true;
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", InfoMsgRead.convItemToString(infoMsgRead));
            bundle.putString("AsyncErrMsg", sMessage);
            bundle.putString("AsyncJobSn", sJob_sn);
            msg.setData(bundle);
            msg.what = 10041;
            handler.sendMessage(msg);

            if (isShowDialog) {
                // 關閉 Loading
                closeLoading(dialog);
            }
        }
    }
}
