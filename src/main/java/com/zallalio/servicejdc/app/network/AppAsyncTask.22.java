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
import com.zallalio.servicejdc.app.info.InfoCustomOvertimeReply;
import com.zallalio.servicejdc.app.info.InfoUpdAtdPreScheduleDetailResponse;
import com.zallalio.servicejdc.app.info.param.ParamCustomOvertimeReply;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import app.dialog.ParamSigner;

import java.util.ArrayList;
import java.util.List;

public class AppAsyncTask {
    public static final String TAG;
    private Context context;
    private Handler handler;
    /**
     * Selects how progress is shown while a task runs; the tasks treat rate and global the same
     * way.
     */
    public enum emProcessDialogType {  /* ProgressDialog的種類  */
        none,
        self,
        global,
        rate,    /* 進度 */
    }
    /**
     * Sends the overtime reply for one work item and reports the result to the handler as message
     * 15008.
     */
    public class CustomOvertimeReplyTask extends AsyncTask<ParamCustomOvertimeReply, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;
        /**
         * The task code names this task in every handler message and also provides the loading and
         * error text resources.
         */
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_CustomOvertimeReplyTask;
        private String sMessage;
        private boolean success;
        private InfoCustomOvertimeReply infoCustomOvertimeReply = null;

        private String sDialog_Type = "";

        /*後臺作業前建立物件時可要求需要顯示ProgressDialog的元件*/
        protected CustomOvertimeReplyTask(emProcessDialogType loading) {
            isShowDialog = loading;
            // The enum name is sent in messages as AsyncDialogType, so renaming an enum constant
            // changes what handlers receive.
            sDialog_Type = loading.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting here lets the same fields carry this run's outcome; doInBackground sets
            // success only after the request returns.
            this.sMessage = "";
            this.success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog=" + sDialog_Type);
            // self shows a dialog owned by this task; rate and global ask the handler to show a
            // shared one through message 10101 with starting rate 5. none shows nothing.
            switch (isShowDialog) {
                case self:
                    dialog  = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case rate:
                case global:
                    Message msg1 = new Message();
                    Bundle data1 = new Bundle();
                    data1.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data1.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data1.putString("AsyncDialogType", sDialog_Type);
                    // Starting progress is 5; the finishing messages send 100.
                    data1.putInt("AsyncDialogRate", 5);
                    msg1.setData(data1);
                    msg1.what = 10101;
                    handler.sendMessage(msg1);
                    break;
            }
        }
        @Override
        protected Boolean doInBackground(ParamCustomOvertimeReply... args){
            // Only the first argument is used; calling execute with no arguments throws before the
            // network check.
            ParamCustomOvertimeReply param = args[0];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    /* 設定檢核參數 */
                    List<Pair> lsParams = new ArrayList<>();
                    lsParams.add(new Pair<>("token", getUserToken()));
                    lsParams.add(new Pair<>("work_sn", param.getWork_sn()));
                    lsParams.add(new Pair<>("type", param.getType()));
                    lsParams.add(new Pair<>("ot_apply", param.getOt_apply()));
                    ParamSigner signer = new ParamSigner();
                    signer.addParams(lsParams);
                    // The signature is computed over token, work_sn, type and ot_apply only; sig
                    // is appended after signing so it never signs itself, and moving this line
                    // above signer.addParams would change the signed set.
                    lsParams.add(new Pair<>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    // The flags line up by position with lsParams: token, work_sn, type, ot_apply,
                    // sig. Adding or reordering a parameter above means adding or reordering its
                    // flag here too.
                    boolean[] bKeys = new boolean[]{
                            ParamCustomOvertimeReply.JsonKey.token.getIsMust(),
                            ParamCustomOvertimeReply.JsonKey.work_sn.getIsMust(),
                            ParamCustomOvertimeReply.JsonKey.type.getIsMust(),
                            ParamCustomOvertimeReply.JsonKey.ot_apply.getIsMust(),
                            ParamCustomOvertimeReply.JsonKey.sig.getIsMust()};
                    // A non-empty result means a required parameter is missing; the request is
                    // then skipped and this text reaches the caller as AsyncErrMsg with success
                    // still false.
                    sMessage = chkPrimaryKey(appAsyncTaskCode, lsParams, bKeys);
                    if (!AppUtility.isEmptyString(sMessage)) {
                        /* 有遺缺參數 */
                    } else {
                        infoCustomOvertimeReply = AppUtility.dataprocess.customOvertimeReply(lsParams);
                        success = true;
                    }
                } catch (Exception ex) {
                    // Any failure while building or sending the request ends here; success stays
                    // false and the task's own error text is reported.
                    sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
                }
            } else { /* 網路錯誤 */
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                // This flag is read again in onPostExecute, so the caller can tell a missing
                // connection apart from a failed request.
                isNoNetWork = true;
            }
            // Message 10103 is sent from the background thread with rate 100 whatever the outcome,
            // and before onPostExecute posts its own messages. It carries no AsyncNoNetwork flag.
            Message msg1 = new Message();
            Bundle data1 = new Bundle();
            data1.putString("AsyncTask", appAsyncTaskCode.getCode());
            data1.putString("AsyncDialogType", sDialog_Type);
            data1.putInt("AsyncDialogRate", 100);
            msg1.setData(data1);
            msg1.what = 10103;
            handler.sendMessage(msg1);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Each dialog mode must close what onPreExecute opened: self dismisses the local
            // dialog, and global or rate sends 10102 so the handler closes the shared one. none
            // sends nothing.
            switch (isShowDialog) {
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

            // The result message is always sent, on success and on failure, so the caller can
            // depend on exactly one 15008 per run.
            Message msg2 = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            // On failure infoCustomOvertimeReply is still null, so convItemToString gets null in
            // that case.
            bundle.putString("AsyncData", InfoCustomOvertimeReply.convItemToString(infoCustomOvertimeReply));
            bundle.putString("AsyncErrMsg", sMessage);
            msg2.setData(bundle);
            // 15008 marks this task's result; the other tasks use 16004, 16005 and 16500, so each
            // handler case matches one task.
            msg2.what = 15008;
            handler.sendMessage(msg2);
        }
    }

    /**
     * 考勤詳細
     */
    public class GetAtdPreScheduleDetailTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetAtdPreScheduleDetailTask;
        private String sMessage;
        private boolean success;
        private String infoGetAtdPreScheduleDetail = null;

        private String sDialog_Type = "";

        /*後臺作業前建立物件時可要求需要顯示ProgressDialog的元件*/
        protected GetAtdPreScheduleDetailTask(emProcessDialogType loading) {
            isShowDialog = loading;
            sDialog_Type = loading.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.sMessage = "";
            this.success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case self:
                    dialog  = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case rate:
                case global:
                    Message msg1 = new Message();
                    Bundle data1 = new Bundle();
                    data1.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data1.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data1.putString("AsyncDialogType", sDialog_Type);
                    data1.putInt("AsyncDialogRate", 5);
                    msg1.setData(data1);
                    msg1.what = 10101;
                    handler.sendMessage(msg1);
                    break;
            }
        }
        @Override
        protected Boolean doInBackground(String... args) {
            String schedule_sn = args[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    /* 設定檢核參數 */
                    List<Pair> lsParams = new ArrayList<>();
                    lsParams.add(new Pair<>("token", getUserToken())); //必要欄位
                    lsParams.add(new Pair<>("schedule_sn", schedule_sn)); //非必要
                    // Always sends Y, so every request asks for all holidays.
                    lsParams.add(new Pair<>("all_holiday", "Y")); //非必要
                    ParamSigner signer = new ParamSigner();
                    signer.addParams(lsParams);
                    // sig is added only after signing, so the signature covers token, schedule_sn
                    // and all_holiday but not itself.
                    lsParams.add(new Pair<>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey))))); //必要欄位

                    // Position by position: token and sig are required, schedule_sn and
                    // all_holiday are not. The four entries must match the four pairs in lsParams.
                    boolean[] bKeys = new boolean[]{true, false, false, true};
                    sMessage = chkPrimaryKey(appAsyncTaskCode, lsParams, bKeys);
                    if (!AppUtility.isEmptyString(sMessage)) {
                        /* 有遺缺參數 */

                    } else {
                        // The handler and task code are passed in, so the data layer may post its
                        // own messages during the call.
                        infoGetAtdPreScheduleDetail = AppUtility.dataprocess.getAtdPreScheduleDetail(lsParams, appAsyncTaskCode, handler, "atd_sch_detail", false);
                        success = true;

                    }
                } catch (Exception ex) {
                    sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
                }
            } else { /* 網路錯誤 */
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            Message msg1 = new Message();
            Bundle data1 = new Bundle();
            data1.putString("AsyncTask", appAsyncTaskCode.getCode());
            data1.putString("AsyncDialogType", sDialog_Type);
            data1.putInt("AsyncDialogRate", 100);
            msg1.setData(data1);
            msg1.what = 10103;
            handler.sendMessage(msg1);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            switch (isShowDialog) {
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
            Message msg2 = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", infoGetAtdPreScheduleDetail);
            bundle.putString("AsyncErrMsg", sMessage);
            msg2.setData(bundle);
            msg2.what = 16004;
            handler.sendMessage(msg2);
        }
    }

    /**
     * 考勤詳細更新
     */
    public class UpdAtdPreScheduleDetailTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdAtdPreScheduleDetailTask;
        private String sMessage;
        private boolean success;
        private InfoUpdAtdPreScheduleDetailResponse infoUpdAtdPreScheduleDetailResponse = null;

        private String sDialog_Type = "";

        /*後臺作業前建立物件時可要求需要顯示ProgressDialog的元件*/
        protected UpdAtdPreScheduleDetailTask(emProcessDialogType loading) {
            isShowDialog = loading;
            sDialog_Type = loading.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.sMessage = "";
            this.success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case self:
                    dialog  = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case rate:
                case global:
                    Message msg1 = new Message();
                    Bundle data1 = new Bundle();
                    data1.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data1.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data1.putString("AsyncDialogType", sDialog_Type);
                    data1.putInt("AsyncDialogRate", 5);
                    msg1.setData(data1);
                    msg1.what = 10101;
                    handler.sendMessage(msg1);
                    break;
            }
        }
        @Override
        protected Boolean doInBackground(String... args) {
            String data = args[0];
            // Callers must pass at least two strings: the data payload first, then
            // modify_dttm_presche. Fewer throws outside the try block.
            String modify_dttm_presche = args[1];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {

                    /* 設定檢核參數 */
                    List<Pair> lsParams = new ArrayList<>();
                    lsParams.add(new Pair<>("token", getUserToken()));
                    lsParams.add(new Pair<>("data", data));
                    lsParams.add(new Pair<>("modify_dttm_presche", modify_dttm_presche));

                    ParamSigner signer = new ParamSigner();
                    signer.addParams(lsParams);
                    // Signed over token, data and modify_dttm_presche; this task runs no
                    // required-key check before sending.
                    lsParams.add(new Pair<>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoUpdAtdPreScheduleDetailResponse = AppUtility.dataprocess.updAtdPreScheduleDetail(lsParams);

                    // Set once the call returns without throwing; the response content is not
                    // checked here.
                    success = true;

                } catch (Exception ex) {
                    sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
                }
            } else { /* 網路錯誤 */
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            Message msg1 = new Message();
            Bundle data1 = new Bundle();
            data1.putString("AsyncTask", appAsyncTaskCode.getCode());
            data1.putString("AsyncDialogType", sDialog_Type);
            data1.putInt("AsyncDialogRate", 100);
            msg1.setData(data1);
            msg1.what = 10103;
            handler.sendMessage(msg1);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            switch (isShowDialog) {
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
            Message msg2 = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            // On failure the response is still null when it is converted.
            bundle.putString("AsyncData", InfoUpdAtdPreScheduleDetailResponse.convItemToString(infoUpdAtdPreScheduleDetailResponse));
            bundle.putString("AsyncErrMsg", sMessage);
            msg2.setData(bundle);
            msg2.what = 16005;
            handler.sendMessage(msg2);
        }
    }

    /**
     * 公司班別
     */
    public class GetZallaVoDetailTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;
        private String sMessage;
        private boolean success;
        private String resultString = null;

        private String sDialog_Type = "";

        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetZallaVoDetailTask;
        /*後臺作業前建立物件時可要求需要顯示ProgressDialog的元件*/
        protected GetZallaVoDetailTask(emProcessDialogType loading) {
            isShowDialog = loading;
            sDialog_Type = loading.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.sMessage = "";
            this.success = false;

            switch (isShowDialog) {
                case self:
                    dialog  = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case rate:
                case global:
                    Message msg1 = new Message();
                    Bundle data1 = new Bundle();
                    data1.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data1.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data1.putString("AsyncDialogType", sDialog_Type);
                    data1.putInt("AsyncDialogRate", 5);
                    msg1.setData(data1);
                    msg1.what = 10101;
                    handler.sendMessage(msg1);
                    break;
            }
        }
        @Override
        protected Boolean doInBackground(String... args) {
            String schedule_sn = args[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    /* 設定檢核參數 */
                    List<Pair> lsParams = new ArrayList<>();
                    lsParams.add(new Pair<>("token", getUserToken()));
                    lsParams.add(new Pair<>("schedule_sn", schedule_sn));
                    ParamSigner signer = new ParamSigner();
                    signer.addParams(lsParams);
                    // Signed over token and schedule_sn only. Nothing here checks that schedule_sn
                    // is present before sending.
                    lsParams.add(new Pair<>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));

                    resultString = AppUtility.dataprocess.getZallaVoDetail(lsParams, appAsyncTaskCode, handler, "atd_sch_common", false);

                    success = true;
                } catch (Exception ex) {
                    sMessage = context.getString(appAsyncTaskCode.getErrMsg());
                }
            } else { /* 網路錯誤 */
                sMessage = context.getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            Message msg1 = new Message();
            Bundle data1 = new Bundle();
            data1.putString("AsyncTask", appAsyncTaskCode.getCode());
            data1.putString("AsyncDialogType", sDialog_Type);
            data1.putInt("AsyncDialogRate", 100);
            msg1.setData(data1);
            msg1.what = 10103;
            handler.sendMessage(msg1);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            switch (isShowDialog) {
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
            Message msg2 = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            // resultString stays null whenever the request failed or there was no connection.
            bundle.putString("AsyncData", resultString);
            bundle.putString("AsyncErrMsg", sMessage);
            msg2.setData(bundle);
            msg2.what = 16500;
            handler.sendMessage(msg2);
        }
    }
}
