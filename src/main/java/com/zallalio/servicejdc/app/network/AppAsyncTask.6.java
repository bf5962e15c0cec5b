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
import com.zallalio.servicejdc.app.info.InfoAppChangePW;
import com.zallalio.servicejdc.app.info.InfoForAddJob;
import com.zallalio.servicejdc.app.info.InfoGetPWRules;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import app.dialog.ParamSigner;

public class AppAsyncTask {
    public static final String TAG;
    private Context context;
    private Handler handler;

    public enum emProcessDialogType {
        none,
        self,//每個的個別動態
        global,//全部的動態(ProcessDialogRatePanel)
        rate //全部2 的動態(ProcessDialogRate)
    }

    public class ChangePwTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean isShowDialog;
        private String sMessage;
        private boolean success;
        private boolean isNoNetWork = false;
        private InfoAppChangePW changePWInfo = null;

        /**
         * The constructor is protected, so only code in this package or in subclasses can create
         * the task.
         */
        protected ChangePwTask(boolean _isShowDialog) {
            this.isShowDialog = _isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            changePWInfo = null;
            sMessage = "";
            success = false;
            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgProcessWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // The varargs order is fixed at old password, new password, token; fewer than three
            // arguments throws ArrayIndexOutOfBoundsException on the background thread.
            String oldPW = (String) urls[0];
            String newPW = (String) urls[1];
            String token = (String) urls[2];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    final List<Pair<String, String>> postData = new ArrayList<Pair<String, String>>();
                    // A null or empty token falls back to the stored user token, so callers may
                    // pass "" for the third argument.
                    if (token == null || token.equals("")) {
                        token = getUserToken();
                    }
                    postData.add(new Pair<String, String>("token", token));
                    postData.add(new Pair<String, String>("oldpw", oldPW));
                    postData.add(new Pair<String, String>("newpw", newPW));

                    //簽名
                    ParamSigner signer = new ParamSigner();
                    signer.addParams(postData);
                    String signature = ParamSigner.sign(signer, com.zallalio.servicejdc.app.config.AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
                    postData.add(new Pair<String, String>("sig", signature));

                    changePWInfo = AppUtility.dataprocess.changePassword(postData);
                    success = true;
                } catch (Exception ex) {
                    sMessage = context.getResources().getString(R.string.err_CHANGE_PW_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result message is sent before the dialog is closed, so the handler runs while
            // the loading dialog may still be showing.
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            // changePWInfo stays null when the request failed or there was no network, so
            // convItemToString receives null in those cases.
            b.putString("AsyncData", InfoAppChangePW.convItemToString(changePWInfo));
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            // The handler tells results apart only by msg.what; 10070 marks the change-password
            // result, and the same Bundle keys are reused by every task here.
            msg.what = 10070;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    public class PwRulesTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean isShowDialog;
        private String sMessage;
        private boolean success;
        private boolean isNoNetWork = false;
        private InfoGetPWRules pwRulesInfo = null;
        private String token;

        protected PwRulesTask(boolean _isShowDialog) {
            this.isShowDialog = _isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pwRulesInfo = null;
            sMessage = "";
            success = false;
            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgProcessWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // The token is taken as given, with no fallback to getUserToken as in ChangePwTask, so
            // a null or empty token is signed and sent unchanged.
            token = (String) urls[0];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    final List<Pair<String, String>> postData = new ArrayList<Pair<String, String>>();
                    postData.add(new Pair<String, String>("token", token));

                    //簽名
                    ParamSigner signer = new ParamSigner();
                    signer.addParams(postData);
                    String signature = ParamSigner.sign(signer, com.zallalio.servicejdc.app.config.AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
                    postData.add(new Pair<String, String>("sig", signature));

                    pwRulesInfo = AppUtility.dataprocess.getPwRules(postData, "");
                    success = true;
                } catch (Exception ex) {
                    sMessage = context.getResources().getString(R.string.err_CHANGE_PW_default);
                    ex.getStackTrace();
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            b.putString("AsyncData", InfoGetPWRules.convItemToString(pwRulesInfo));
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            // 14800 marks the password-rules result for the handler.
            msg.what = 14800;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    public class GetInfoForAddJobTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        /**
         * This selects the progress display: self shows a local ProgressDialog, global and rate
         * report progress through handler messages, and none shows nothing.
         */
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private String sMessage;
        private boolean success;
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetInfoForAddJob;
        private InfoForAddJob infoForAddJob = null;
        private String sDialog_Type = "";

        protected GetInfoForAddJobTask(emProcessDialogType _isShowDialog) {
            this.isShowDialog = _isShowDialog;
            sDialog_Type = _isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetInfoForAddJobTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case self: {
                    dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
                    break;
                }
                // For global and rate the shared progress panel is told the task has started at a
                // rate of 5; 10101 is the start message and 10102 the finish message.
                case global:
                case rate: {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    b.putString("AsyncDialogType", sDialog_Type);
                    b.putInt("AsyncDialogRate", 5);
                    msg.setData(b);
                    msg.what = 10101;
                    handler.sendMessage(msg);
                    break;
                }
                default:
                    break;
            }//.end switch
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Index 0 is the customer-list modify time and index 1 the count, and both are
                // required; is_equ defaults to "N" and cust_code to "" when they are not passed.
                String cust_list_modify_dttm = (String) urls[0];
                String cust_list_counts = (String) urls[1];
                String is_equ = "N";
                if (urls.length > 2) {
                    is_equ = (String) urls[2];
                }
                String cust_code = "";
                if (urls.length > 3) {
                    cust_code = (String) urls[3];
                }

                try {
                    final List<Pair<String, String>> postData = new ArrayList<Pair<String, String>>();

                    String token = getUserToken();
                    postData.add(new Pair<String, String>("token", token));
                    postData.add(new Pair<String, String>("cust_list_modify_dttm", cust_list_modify_dttm));
                    postData.add(new Pair<String, String>("cust_list_counts", cust_list_counts));
                    postData.add(new Pair<String, String>("is_equ", is_equ));
                    postData.add(new Pair<String, String>("cust_code", cust_code));

                    //簽名
                    ParamSigner signer = new ParamSigner();
                    signer.addParams(postData);
                    String signature = ParamSigner.sign(signer, com.zallalio.servicejdc.app.config.AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
                    postData.add(new Pair<String, String>("sig", signature));

                    infoForAddJob = AppUtility.dataprocess.getInfoForAddJob(postData);
                    success = true;
                } catch (Exception ex) {
                    sMessage = context.getResources().getString(R.string.err_GetInfoForAddJob_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // This 10103 progress message at rate 100 is sent from the background thread on every
            // path, whether the call succeeded or not and whatever the dialog type, including
            // none.
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("AsyncTask", appAsyncTaskCode.getCode());
            b.putString("AsyncDialogType", sDialog_Type);
            b.putInt("AsyncDialogRate", 100);
            msg.setData(b);
            msg.what = 10103;
            handler.sendMessage(msg);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Progress or dialog cleanup is done first; the 10050 result message follows, so the
            // handler sees the finish message before the data.
            switch (isShowDialog) {
                case self: {
                    closeLoading(dialog);
                    break;
                }
                case global:
                case rate: {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    b.putString("AsyncDialogType", sDialog_Type);
                    b.putInt("AsyncDialogRate", 100);
                    msg.setData(b);
                    msg.what = 10102;
                    handler.sendMessage(msg);
                    break;
                }
                default:
                    break;
            }

            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            // infoForAddJob stays null on failure.
            b.putString("AsyncData", InfoForAddJob.convItemToString(infoForAddJob));
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            msg.what = 10050;
            handler.sendMessage(msg);

        }
    }

    public class GetImageTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private String sMessage;
        private boolean success;
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetImage;
        private String sDialog_Type = "";
        private String strIndex;
        private String strResCode = "";

        protected GetImageTask(emProcessDialogType _isShowDialog) {
            this.isShowDialog = _isShowDialog;
            sDialog_Type = _isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetImageTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case self: {
                    dialog = showLoading(context, R.string.src_uti_msgImageLoadWaiting, dialog, isCancelled());
                    break;
                }
                case global:
                case rate: {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    b.putString("AsyncDialogType", sDialog_Type);
                    b.putInt("AsyncDialogRate", 5);
                    msg.setData(b);
                    msg.what = 10101;
                    handler.sendMessage(msg);
                    break;
                }
                default:
                    break;
            }//.end switch
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            // The arguments are URL, file name and index; the index is echoed back as AsyncData so
            // the caller can match the result to the request.
            String strUrl = (String) urls[0];
            String strFileName = (String) urls[1];
            strIndex = (String) urls[2];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    String token = getUserToken();

                    // The progress handler is passed in, so the download itself may post messages
                    // while it runs.
                    Map map = AppUtility.dataprocess.downloadImage(strUrl, null, token, appAsyncTaskCode, handler, strFileName);

                    // An empty ERRMSG means success. If the map has no ERRMSG key, get() returns
                    // null and the resulting NullPointerException is caught below and reported as
                    // the generic image error.
                    if (map.get("ERRMSG").equals("")) {//無錯誤訊息
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doInBackground.strFileName=" + strFileName);
                        success = true;
                    } else {//有錯誤訊息
                        sMessage = map.get("ERRMSG").toString();
                        //附加錯誤代碼
                        if (map.containsKey("RESCODE")) {
                            strResCode = map.get("RESCODE").toString();
                            // A non-empty response code is appended to the message, for example a
                            // message "Failed" with code 404 becomes "Failed(404)".
                            if (strResCode != null && !strResCode.equalsIgnoreCase("")) {
                                sMessage += "(" + strResCode + ")";
                            }
                        }
                    }

                } catch (Exception ex) {

                    sMessage = context.getResources().getString(R.string.err_GetImage_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("AsyncTask", appAsyncTaskCode.getCode());
            b.putString("AsyncDialogType", sDialog_Type);
            b.putInt("AsyncDialogRate", 100);
            msg.setData(b);
            msg.what = 10103;
            handler.sendMessage(msg);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            switch (isShowDialog) {
                case self: {
                    closeLoading(dialog);
                    break;
                }
                case global:
                case rate: {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    b.putString("AsyncDialogType", sDialog_Type);
                    b.putInt("AsyncDialogRate", 100);
                    msg.setData(b);
                    msg.what = 10102;
                    handler.sendMessage(msg);
                    break;
                }
                default:
                    break;
            }//.end switch

            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            b.putString("AsyncData", strIndex);
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            // 10080 marks the image result; AsyncData holds the caller's index rather than image
            // content.
            msg.what = 10080;
            handler.sendMessage(msg);
        }
    }

    public class AppClearDataTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private String sMessage;
        private boolean success;
        private boolean isNoNetWork = false;
        private boolean isShowDialog;
        private long lngTime;

        protected AppClearDataTask(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgClearByTimeWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            // The start time is recorded so the handler can report it as AsyncExecTime.
            lngTime = new Date().getTime();

            String strExpireDateUtc;
            String strExpireDateLocalForNoti;
            String strExpireDateLocalForTask;
            String strExpireDateMantrackLog;

            // Index 0 is the current local date string that is used as the cutoff for expiring
            // messages.
            String strNowDateLocal = urls[0];
            //Message
            AppUtility.dataprocess.clearExpiredMessages(strNowDateLocal);

            //MantrackCompletedTask Expire
            strExpireDateUtc = DateTimeUtility.toUtcDateString(DateTimeUtility.getLocalDateByOffset(-1), TimeZone.getDefault());
            // The completed-task cutoff is one day back, in local time, converted to UTC.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "app_clearExpireMssage.strExpireDateUtc=" + strExpireDateUtc);
            AppUtility.dataprocess.clearExpiredCompletedTasks(strExpireDateUtc);

            //Notification Expire
            strExpireDateLocalForNoti = DateTimeUtility.offsetDate(DateTimeUtility.getNow(), -2);
            // The notification cutoff is two days before now.
            AppUtility.dataprocess.clearExpiredNotifications(strExpireDateLocalForNoti);

            //Task Expire
            strExpireDateLocalForTask = DateTimeUtility.getLocalDateByOffset(-6);
            // The task cutoff is six days back.
            AppUtility.dataprocess.clearExpiredTasks(strExpireDateLocalForTask);
            // 刪除過期的明細
            AppUtility.dataprocess.clearExpiredDetails();

            // Mantrack 線上 log 的過期資料, 失敗時略過
            try {
                // Both log cleanups use a cutoff three days back; a failure in either is ignored
                // and cleanup continues.
                strExpireDateMantrackLog = DateTimeUtility.getDateTimeByOffset(-3);
                AppUtility.dataprocess.clearExpiredMantrackLogs(strExpireDateMantrackLog);
            } catch (Exception eLog) {
            }

            // JobFile 查詢時間 log 的過期資料, 失敗時略過
            try {
                strExpireDateMantrackLog = DateTimeUtility.getDateTimeByOffset(-3);
                AppUtility.dataprocess.clearExpiredJobFileLogs(strExpireDateMantrackLog);
            } catch (Exception eLog) {
            }

            // 清除留底 alarm data, 失敗時略過
            try {
                AppUtility.alarmUtility.clearExpiredAlarms();
            } catch (Exception e) {
            }

            // Once the unguarded steps above have returned, the task always reports success, since
            // the last three failures are ignored and no network is needed.
            success = true;
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            b.putString("AsyncExecTime", String.valueOf(lngTime));
            b.putString("AsyncData", "");
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            // 10045 marks the clear-data result. isNoNetWork is never set in this task, so it is
            // always false.
            msg.what = 10045;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

}
