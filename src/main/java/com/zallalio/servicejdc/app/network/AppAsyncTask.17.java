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
import com.zallalio.servicejdc.app.info.InfoAttendData;
import com.zallalio.servicejdc.app.info.InfoGetJobRequiredFlowFormList;
import com.zallalio.servicejdc.app.info.InfoQryMyFormDataListNonJob;
import com.zallalio.servicejdc.app.info.InfoUserList;
import com.zallalio.servicejdc.app.info.item.ItemAbnormalworkMsg;
import com.zallalio.servicejdc.app.info.item.ItemAbnormalworkUserMsg;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemQrySendReportParam;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import app.dialog.ParamSigner;

import java.util.ArrayList;
import java.util.List;

public class AppAsyncTask {
    public static final String TAG;

    private Context context;
    private AppMain appMain;
    private AppAsyncCall mAppAsyncCall;
    private Handler handler;

    /**
     * 提示框顯示類型
     */
    public enum emProcessDialogType {
        none,       // 不顯示
        self,       // 顯示
        global,     // 顯示
        rate // 進度比例顯示
    }


    /**
     * 取得異常作業資料
     */
    public class GetAbnormalworkTask extends AsyncTask<ItemAbnormalworkMsg, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean success;
        private boolean isShowDialog;
        private String sMessage;
        private boolean isNoNetWork = false;
        private InfoAttendData infoAttendDate = null;

        protected GetAbnormalworkTask(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sMessage = "";
            success = false;

            if (isShowDialog) {
                // The dialog reference is kept so onPostExecute can close the same dialog it
                // opened.
                dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(ItemAbnormalworkMsg... mArgArray) {
            // Only the first argument is used; calling execute with no argument throws here.
            ItemAbnormalworkMsg mArg = mArgArray[0];

            // Without a connection no request is made, isNoNetWork is set and the task returns
            // false, so the handler can tell a missing network from a server error.
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {

                    List<Pair<String, Object>> paramsList = new ArrayList<>();

                    // 1.token
                    paramsList.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    // 2.work_id
                    paramsList.add(new Pair<String, Object>("work_id", mArg.getWork_id()));
                    // 3.type
                    paramsList.add(new Pair<String, Object>("type", mArg.getType()));
                    // 4.data
                    paramsList.add(new Pair<String, Object>("data", mArg.convItemToString(mArg)));

                    /* 產生簽名資訊 */
                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.addParams(paramsList);
                    // The signer is fed the list before "sig" is appended, so the signature covers
                    // token, work_id, type and data but not itself; adding a parameter after this
                    // line leaves it out of the signature.
                    paramsList.add(new Pair<String, Object>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));


                    // 11212 is both the request code passed here and the what and conversion code
                    // used in onPostExecute; they must stay the same for the handler to match the
                    // result.
                    infoAttendDate = AppUtility.dataprocess.requestAttendData(paramsList, 11212);
                    success = true;
                } catch (Exception ex) {
                    sMessage = context.getResources().getString(R.string.err_GetAbnormalwork_default);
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
            // infoAttendDate stays null when doInBackground fails or there is no network (nothing
            // assigns it then), so this call is made on null in those cases; the handler only
            // receives the message if this line completes.
            b.putString("AsyncData", infoAttendDate.convItemToString(infoAttendDate, 11212));
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            msg.what = 11212;
            handler.sendMessage(msg);
            if (isShowDialog) {
                closeLoading(dialog);
            }
        }

    }

    /**
     * 取得異常作業人員資料
     */
    public class GetAbnormalworkUserTask extends AsyncTask<ItemAbnormalworkUserMsg, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean success;
        private boolean isShowDialog;
        private String sMessage;
        private boolean isNoNetWork = false;
        private InfoAttendData infoAttendDate = null;

        protected GetAbnormalworkUserTask(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            infoAttendDate = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(ItemAbnormalworkUserMsg... mArgArray) {
            ItemAbnormalworkUserMsg mArg = mArgArray[0];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, Object>> paramsList = new ArrayList<>();
                    // 1.token
                    paramsList.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    // 2.work_id
                    paramsList.add(new Pair<String, Object>("work_id", mArg.getWork_id()));
                    // 3.type
                    paramsList.add(new Pair<String, Object>("type", mArg.getType()));
                    // 4.data
                    paramsList.add(new Pair<String, Object>("data", mArg.convItemToString(mArg)));
                    /* 產生簽名資訊 */
                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.addParams(paramsList);
                    // "sig" must be added last: the signer snapshot above only holds the four
                    // earlier pairs, so any parameter added later is sent unsigned.
                    paramsList.add(new Pair<String, Object>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
                    // 11213 must match the conversion code and msg.what in onPostExecute.
                    infoAttendDate = AppUtility.dataprocess.requestAttendData(paramsList, 11213);
                    success = true;
                } catch (Exception ex) {
                    sMessage = context.getResources().getString(R.string.err_GetAbnormalworkUser_default);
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
            // Same as the other tasks: infoAttendDate stays null on failure or with no network,
            // and this dereference runs before the message is sent and before the dialog is
            // closed.
            b.putString("AsyncData", infoAttendDate.convItemToString(infoAttendDate, 11213));
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            msg.what = 11213;
            handler.sendMessage(msg);
            if (isShowDialog) {
                closeLoading(dialog);
            }
        }

    }

    /**
     * 傳送異常回報附件檔
     */
    public class SendAbnormalReplyAttTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean success;
        private boolean isShowDialog = false;
        private String sMessage;
        private boolean isNoNetWork = false;
        private InfoAttendData infoAttendData = null;
        private String action = "";
        private String sFile_id;
        private String attend_Type;
        /**
         * Fixed task code sent with the 100 progress message in doInBackground.
         */
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendAttendData;
        /**
         * Never assigned elsewhere, so the progress message always carries an empty dialog type.
         */
        private String sDialog_Type = "";

        protected SendAbnormalReplyAttTask(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            infoAttendData = null;
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "SentFormDataAttTask.onPreExecute");
            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgUploadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... mArgArray) {
            // Expects exactly three arguments in this order: file path, file id and attend type;
            // fewer throw before any network check.
            String sFilePath = mArgArray[0];
            sFile_id = mArgArray[1];
            attend_Type = mArgArray[2];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, Object>> paramsList = new ArrayList<>();

                    // 1.token
                    paramsList.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    // 2.file_id
                    paramsList.add(new Pair<String, Object>("file_id", sFile_id));
                    // 3.type
                    paramsList.add(new Pair<String, Object>("type", attend_Type));

                    /* 產生簽名資訊 */
                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.addParams(paramsList);
                    // Signed over token, file_id and type only; the file itself travels in
                    // listFile and is not part of the signature.
                    paramsList.add(new Pair<String, Object>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    //多媒體檔案資訊 --> 一組檔案上傳
                    List<Pair<String, String>> listFile = new ArrayList<>();
                    listFile.add(new Pair<String, String>("file", sFilePath));

                    infoAttendData = AppUtility.dataprocess.uploadAttendFile(listFile, paramsList);

                    success = true;
                } catch (Exception ex) {
                    // This task reuses the error text of the abnormal work user query.
                    sMessage = context.getResources().getString(R.string.err_GetAbnormalworkUser_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            // 上傳多媒體資訊結束,更新進度條（100%）
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("AsyncTask", appAsyncTaskCode.getCode());
            b.putString("AsyncDialogType", sDialog_Type);
            b.putInt("AsyncDialogRate", 100);   //100%
            msg.setData(b);
            msg.what = 10103;
            // Sent from the background thread with what 10103 and a rate of 100, whether the
            // upload succeeded or not, so the progress display always reaches full before
            // onPostExecute reports the result with 11202.
            handler.sendMessage(msg);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            // infoAttendData is reset to null in onPreExecute and only assigned after a successful
            // upload, so on any failure this call is made on null.
            b.putString("AsyncData", infoAttendData.convItemToString(infoAttendData, 11202));
            b.putString("AsyncErrMsg", sMessage);
            b.putString("AsyncFileID", sFile_id);
            msg.setData(b);
            msg.what = 11202;
            handler.sendMessage(msg);
            if (isShowDialog) {
                closeLoading(dialog);
            }
        }

    }
    /**
     * 取得用戶清單
     */
    public class GetUserListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean success;
        private boolean isShowDialog;
        private String sMessage;
        private boolean isNoNetWork = false;
        private InfoUserList infoUserList = null;

        protected GetUserListTask(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            infoUserList = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... mArgArray) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Missing arguments fall back to empty strings instead of throwing, unlike the
                // other tasks.
                String depCode = (mArgArray != null && mArgArray.length > 0) ? mArgArray[0] : "";
                String userType = (mArgArray != null && mArgArray.length > 1) ? mArgArray[1] : "";

                try {

                    infoUserList = mAppAsyncCall.runGet_UserList(AppApiUtility.AppAsyncTaskCode.tc_GetUserListTask, depCode, userType, true);

                    success = true;
                } catch (Exception ex) {
                    sMessage = context.getResources().getString(R.string.err_GetUserList_default);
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
            // infoUserList is null unless runGet_UserList returned, so the failure and no-network
            // paths reach this call with a null receiver.
            b.putString("AsyncData", infoUserList.convItemToString(infoUserList));
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            msg.what = 11214;
            handler.sendMessage(msg);
            if (isShowDialog) {
                closeLoading(dialog);
            }
        }

    }


    /**
     * 取得工單需填之表單資料清單
     */
    public class GetJobRequiredFlowFormListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean success;
        private boolean isNoNetWork = false;
        private String sMessage;
        private InfoGetJobRequiredFlowFormList infoGetJobRequiredFlowFormList = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetFormDataListByJob;
        private String sDialog_Type = "";

        protected GetJobRequiredFlowFormListTask(emProcessDialogType isShowDialog) {
            this.isShowDialog = isShowDialog;
            // The enum name becomes the "AsyncDialogType" string that the handler receives, for
            // example "rate".
            sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask.onPreExecute.isShowDialog=" + sDialog_Type);

            // none shows nothing, self uses a local ProgressDialog, and global and rate hand
            // progress to the handler instead, starting at 5 with what 10101; onPostExecute closes
            // whichever one was opened here.
            switch (isShowDialog) {
                case none: {
                    // 不顯示提示框
                    break;
                }
                case self: {
                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
                    break;
                }
                case global:
                case rate: {
                    // 清單下載時,顯示進度條（5%）
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    b.putString("AsyncDialogType", sDialog_Type);
                    b.putInt("AsyncDialogRate", 5);   //5%
                    msg.setData(b);
                    msg.what = 10101;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... mArgArray) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // The job serial number is read only when a connection exists; with no argument
                // this throws inside doInBackground.
                String jobSn = mArgArray[0];
                try {
                    List<Pair<String, Object>> paramsList = new ArrayList<>();
                    // 1.token
                    paramsList.add(new Pair<String, Object>("token", getUserToken()));
                    // 2.job_sn
                    paramsList.add(new Pair<String, Object>("job_sn", jobSn));
                    /* 產生簽名資訊 */
                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.addParams(paramsList);
                    // The signature covers token and job_sn; job_sn here comes from getUserToken()
                    // order, with "sig" appended after signing.
                    paramsList.add(new Pair<String, Object>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
                    infoGetJobRequiredFlowFormList = AppUtility.dataprocess.getJobRequiredFlowFormList(paramsList);
                    success = true;
                } catch (Exception ex) {
                    sMessage = context.getResources().getString(R.string.err_GetFormDataListByJob_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }


            // 清單下載結束,更新進度條（100%）
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("AsyncTask", appAsyncTaskCode.getCode());
            b.putString("AsyncDialogType", sDialog_Type);
            b.putInt("AsyncDialogRate", 100);   //100%
            msg.setData(b);
            msg.what = 10103;
            // Always sent, even on failure or without network, and even when the dialog type is
            // none or self; the receiving handler gets the task code and dialog type to decide
            // whether to act on it.
            handler.sendMessage(msg);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Mirrors the switch in onPreExecute: self closes its own dialog, global and rate send
            // what 10102 so the handler can close the shared progress display, before the result
            // message 10068 goes out.
            switch (isShowDialog) {
                case none: {
                    break;
                }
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
                    b.putInt("AsyncDialogRate", 100);   //100%
                    msg.setData(b);
                    msg.what = 10102;
                    handler.sendMessage(msg);
                    break;
                }
            }

            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            // infoGetJobRequiredFlowFormList is only assigned on success; on failure this line
            // runs after the progress message for global and rate has already been sent.
            b.putString("AsyncData", infoGetJobRequiredFlowFormList.convItemToString(infoGetJobRequiredFlowFormList));
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            msg.what = 10068;
            handler.sendMessage(msg);
        }
    }

    /**
     * 查詢非工單表單資料清單
     */
    public class QryMyFormDataListNonJobTask extends AsyncTask<ItemQrySendReportParam, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean success;
        private boolean isShowDialog;
        private boolean isNoNetWork = false;
        private String sMessage;
        private InfoQryMyFormDataListNonJob infoQryMyFormDataListNonJob = null;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_QryMyFormDataListNonJob;

        protected QryMyFormDataListNonJobTask(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            infoQryMyFormDataListNonJob = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(ItemQrySendReportParam... mArgArray) {
            ItemQrySendReportParam mArg = mArgArray[0];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {

                    List<Pair<String, Object>> paramsList = new ArrayList<>();

                    // 1.token
                    paramsList.add(new Pair<String, Object>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    // 2.dt_start
                    paramsList.add(new Pair<String, Object>("dt_start", mArg.getQry_dttm_start()));
                    // 3.dt_end
                    paramsList.add(new Pair<String, Object>("dt_end", mArg.getQry_dttm_end()));
                    // 4.form_id
                    paramsList.add(new Pair<String, Object>("form_id", mArg.getQry_form_id()));

                    /* 產生簽名資訊 */
                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.addParams(paramsList);
                    // dt_start, dt_end and form_id are signed together with the token; change
                    // their order or names only together with the server's expectation of the
                    // signed set.
                    paramsList.add(new Pair<String, Object>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));


                    // The handler is passed along so the request can post its own progress
                    // messages while it runs.
                    infoQryMyFormDataListNonJob = AppUtility.dataprocess.qryMyFormDataListNonJob(paramsList, appAsyncTaskCode, handler);

                    success = true;
                } catch (Exception ex) {
                    sMessage = context.getResources().getString(R.string.err_QryMyFormDataListForNormal_default);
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
            // infoQryMyFormDataListNonJob is reset to null in onPreExecute and set only on
            // success, so failure paths call this on null.
            b.putString("AsyncData", infoQryMyFormDataListNonJob.convItemToString(infoQryMyFormDataListNonJob));
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            msg.what = 10502;
            handler.sendMessage(msg);
            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    /**
     * 上傳附件檔
     */
    public class ProcSentAttFileTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean success;
        private boolean isNoNetWork = false;
        private String sMessage = "";
        private String sFormKey;
        private String sIndex;
        private ItemAppFile mItemAppFile;
        private String sItemAppFile ;
        private String sReturnData = "";
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
        private String sDialog_Type = "";
        private String sFilePath;
        /**
         * Starts as "N".
         */
        private String strJobReport = "N";
        private String sFile_id;
        private String sSendFileType = "";    // 後端傳送檔案類型
        private String sTrace_sn;
        private String sJob_sn;
        private String sUploadSrcCode = "";  //--串上傳資料來源
        /**
         * Takes the dialog mode and the task code from the caller; the dialog type string is the
         * enum name, as in GetJobRequiredFlowFormListTask.
         */
        protected ProcSentAttFileTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
            this.isShowDialog = isShowDialog;
            this.sDialog_Type = isShowDialog.name();
            this.appAsyncTaskCode = appAsyncTaskCode;
        }

    }
}
