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
import com.zallalio.servicejdc.app.info.InfoAttendCurrentSchedule;
import com.zallalio.servicejdc.app.info.param.ParamAppPunchAuditData;
import com.zallalio.servicejdc.app.info.param.ParamAppPunchReplyData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import app.dialog.ParamSigner;

import java.util.ArrayList;
import java.util.List;

public class AppAsyncTask {

    public final static String TAG;

    private AppMain appMain;
    private Context context;

    private Handler handler;

    public enum emProcessDialogType {
        none,
        self,
        global,
        rate
    }

//region [AsyncTask]

    /**
     * 取得今日勤務班表表號
     */
    public class GetAttendanceGroupTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog       = null;
        private boolean success;
        private boolean isNoNetWork         = false;
        private boolean isShowDialog;
        private String sMessage;
        private InfoAttendCurrentSchedule infoAttendCurrentSchedule = null;

        /**
         * When isShowDialog is false no ProgressDialog is created, and onPostExecute skips closing
         * it.
         */
        protected GetAttendanceGroupTask(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Results are reset on every execute so a reused field from an earlier run is never
            // sent; an AsyncTask instance can only run once, so this mainly guards against stale
            // defaults.
            infoAttendCurrentSchedule = null;
            sMessage                    = "";
            success                     = false;

            if(isShowDialog){
                dialog                      = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, this.isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try{
                    List<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
                    values.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));

                    ParamSigner p = new ParamSigner();
                    p.setParams(values);
                    // The signature is computed over the params holding only the token, before
                    // "sig" itself is appended, so "sig" is never part of the signed set; adding
                    // more params after this line leaves them unsigned.
                    values.add(new Pair<String, String>("sig", ParamSigner.sign(p, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoAttendCurrentSchedule = AppUtility.dataprocess.getAttendCurrentSchedule(values);

                    // success is set only after the schedule call returns without throwing; any
                    // exception leaves it false and replaces the message with the generic load
                    // error.
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetAttendanceGroup_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                // isNoNetWork is set only on this branch and never reset in onPreExecute, so the
                // handler can tell a missing connection apart from a failed request.
                isNoNetWork = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The result is always posted to the handler, on success or failure, with what =
            // 11200; the receiver must read AsyncStatus before trusting AsyncData, which may come
            // from a null schedule.
            Message msg = new Message();
            Bundle b    = new Bundle();
            b.putBoolean("AsyncStatus", success);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            b.putString("AsyncData", InfoAttendCurrentSchedule.convItemToString(infoAttendCurrentSchedule));
            b.putString("AsyncErrMsg", sMessage);

            msg.setData(b);
            msg.what                    = 11200;
            handler.sendMessage(msg);

            // The dialog is closed after the message is sent, so the handler runs while the
            // loading dialog may still be showing.
            if(isShowDialog){
                closeLoading(dialog);
            }
        }
    }

    /**
     * ProcAtdTask：處理送出出勤打卡
     */
    public class ProcAtdTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog           = null;
        private String sDialog_Type             = "";
        private boolean success;
        private boolean isNoNetWork             = false;
        private String sMessage                 = "";
        private String sReturnData              = "";
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
        private emProcessDialogType isShowDialog         = emProcessDialogType.none; //預設為 none

        /**
         * 送出 出勤打卡
         *
         */
        private String work_sn                  = "";
        private String group_sn                 = "";
        private String loc_lat                  = "";
        private String loc_lng                  = "";
        private String sendPunchData_type       = "";

        private String data                     = "";
        private String ot_comp                  = "";
        private String device_info              = "";
        private String segment_type             = "";
        private String segment_start_time       = "";
        private String file_path                = "";
        private String file_id                  = "";
        private String sentAttendanceAtt_type   = "";
        private String checkAttendanceAtt_type   = "";

        /**
         * 查詢限時補交以稽核 補交打卡
         *
         */
        private ParamAppPunchAuditData mParamAppPunchAuditData = null;

        /**
         * 查詢限時補交該申覆 補交打卡
         *
         */
        private ParamAppPunchReplyData mParamAppPunchReplyData = null;
        private String sReplyAtt_file_path      = "";
        private String sReplyAtt_file_id        = "";

        /**
         * The dialog type name is stored once so trace output and the handler bundle use the same
         * string.
         */
        protected ProcAtdTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode){
            this.isShowDialog   = isShowDialog;
            this.sDialog_Type   = isShowDialog.name();
            this.appAsyncTaskCode   = appAsyncTaskCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage                    = "";
            success                     = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "ProcFlowFormDataTask.onPreExecute.isShowDialog=" + sDialog_Type);
            // global and rate do not open a dialog here; they post what = 10101 so the handler
            // shows a shared one, starting at rate 5. self opens a local ProgressDialog with the
            // task code's load text, and none shows nothing.
            switch (isShowDialog){
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    // isNoNetWork is still false at this point because no network check has run
                    // yet.
                    b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    b.putString("AsyncDialogType", sDialog_Type);
                    b.putInt("AsyncDialogRate", 5);

                    msg.setData(b);
                    msg.what                       = 10101;
                    handler.sendMessage(msg);

                    break;
                case self:
                    dialog                      = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, this.isCancelled());
                    break;
            }
        }
    }

//endregion

}
