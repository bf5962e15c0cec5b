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
import com.zallalio.servicejdc.app.info.InfoCusthistData;
import com.zallalio.servicejdc.app.info.InfoGetJobByDateAndUserAuth;
import com.zallalio.servicejdc.app.info.InfoGetJobDetailForManager;
import com.zallalio.servicejdc.app.info.InfoGetPDFLink;
import com.zallalio.servicejdc.app.info.InfoSendJobMsgByManager;
import com.zallalio.servicejdc.app.info.item.ItemAppJobMsg;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ParamSigner;

public class AppAsyncTask {
    public static final String TAG;

    //參數
    private AppMain appMain;
    private Context context;

    /**
     * Every task posts to this handler without a null check. It must be set before any task
     * starts.
     */
    private Handler handler = null;

    /**
     * none shows nothing. self shows a ProgressDialog owned by the task. global and rate ask the
     * handler, through messages 10101 and 10102, to show a shared indicator.
     */
    public enum emProcessDialogType {
        none, self, global, rate;
    }

    /**
     * Fetches a PDF link for a form reply. The outcome is reported to the outer handler as message
     * 10501, with a Bundle holding status, no-network flag, serialised data and an error text.
     */
    public class GetPDFLinkTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;
        private InfoGetPDFLink infoGetPDFLink = null;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetPDFLink;
        private String sDialog_Type = "";

        /**
         * The dialog type is fixed for the life of the task. Its name is also stored as a string
         * because it is sent in every dialog message.
         */
        protected GetPDFLinkTask(emProcessDialogType sHowDialog) {
            this.isShowDialog = sHowDialog;
            this.sDialog_Type = sHowDialog.name();
        }

        private boolean success;
        private String sMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fields are reset here on the UI thread before doInBackground runs, so results are
            // never read from an earlier state.
            this.infoGetPDFLink = null;
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetPDFLinkTask.onPreExecute.isShowDialog=" +  sDialog_Type );

            if (isShowDialog == emProcessDialogType.self) {
                // The current dialog and the cancelled flag are passed in. The returned dialog is
                // the one that onPostExecute closes.
                this.dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
            } else if(isShowDialog == emProcessDialogType.global
                    || isShowDialog == emProcessDialogType.rate) {
                Message msg = new Message();
                Bundle data = new Bundle();
                // isNoNetWork is still false at this point, because it is only set in
                // doInBackground. The start message therefore always reports a network.
                data.putBoolean("AsyncNoNetwork", isNoNetWork);
                data.putString("AsyncTask", appAsyncTaskCode.getCode());
                data.putString("AsyncDialogType", sDialog_Type);
                data.putInt("AsyncDialogRate", 0);
                msg.setData(data);
                // For global and rate, the task does not own a dialog. It tells the handler to
                // show one, with rate 0 here and 100 in onPostExecute. "AsyncTask" carries the
                // task code so the handler can match the start message to the end message.
                msg.what = 10101;
                handler.sendMessage(msg);
            }
        }

        @Override
        protected Boolean doInBackground(String... str) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetPDFLinkTask.doInBackground" );

            // Arguments are form_id and reply_id, with an optional ptn_id third. Fewer than two
            // arguments throws before the network check. A missing ptn_id is sent as an empty
            // string rather than left out, so it is still covered by the signature.
            String form_id = str[0];
            String reply_id = str[1];
            String ptn_id = "";
            if (str.length > 2) {
                ptn_id =  str[2];
            }

            // With no connection the request is never attempted. success stays false and
            // isNoNetWork is set, so the receiver can tell "no network" apart from a request that
            // failed.
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                    params.add(new Pair<String, String>("token", getUserToken()));
                    params.add(new Pair<String, String>("form_id", form_id));
                    params.add(new Pair<String, String>("ptn_id", ptn_id));
                    params.add(new Pair<String, String>("reply_id", reply_id));

                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.putParams(params);
                    // The key comes from the appkey string resource through AppConfig. All five
                    // tasks sign the same way, so a change here has to be made in each of them.
                    String sig = ParamSigner.sign(paramSigner,
                            AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));

                    // The signature is computed over every pair added so far, so "sig" must be
                    // appended last and must never be part of the signed list. Any parameter added
                    // after this line would reach the server unsigned.
                    params.add(new Pair<String, String>("sig", sig));
                    // The handler and task code are passed to the data call, so it can post
                    // messages of its own while it runs, for example for the rate dialog type.
                    infoGetPDFLink = AppUtility.dataprocess.getPDFLink(params, appAsyncTaskCode, handler);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetPDFLink_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Message msg = new Message();

            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", success);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            // convItemToString receives infoGetPDFLink even when the task failed, so it must
            // accept null. The result message is always sent, whatever the outcome.
            data.putString("AsyncData", InfoGetPDFLink.convItemToString(infoGetPDFLink));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            // The result message is sent before the dialog is closed or the 10102 message is
            // posted. Handlers that react to both messages see the data first.
            msg.what = 10501;
            handler.sendMessage(msg);

            if (isShowDialog == emProcessDialogType.self) {
                closeLoading(dialog);
            } else if(isShowDialog == emProcessDialogType.global
                    || isShowDialog == emProcessDialogType.rate) {
                Message msg2 = new Message();
                Bundle data2 = new Bundle();
                data2.putBoolean("AsyncNoNetwork", isNoNetWork);
                data2.putString("AsyncTask", appAsyncTaskCode.getCode());
                data2.putString("AsyncDialogType", sDialog_Type);
                // This pairs with the rate-0 message sent in onPreExecute. Every global or rate
                // task must send both, or the shared dialog stays open.
                data2.putInt("AsyncDialogRate", 100);
                msg2.setData(data2);
                msg2.what = 10102;
                handler.sendMessage(msg2);
            }

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetPDFLinkTask.onPostExecute.isShowDialog=" +  sDialog_Type);
        }
    }

    /**
     * Loads the customer history list and reports it as message 10303. The same code is passed to
     * getCustHist and to convItemToString.
     */
    public class GetCustListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean isShowDialog = true;
        private boolean isNoNetWork = false;
        private InfoCusthistData infoCusthistData = null;

        protected GetCustListTask(boolean sHowDialog) {
            this.isShowDialog = sHowDialog;
        }

        private boolean success;
        private String sMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.infoCusthistData = null;
            sMessage = "";
            success = false;
            if(isShowDialog) {
                this.dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
            }
        }

        String kind ;
        String typeId;
        String group ;
        String keyword ;
        String coordinate ;
        String orderby ;

        @Override
        protected Boolean doInBackground(String... str) {
            // Six positional arguments are required, and fewer throw
            // ArrayIndexOutOfBoundsException. Only keyword, coordinate and orderby are placed in
            // the request. The other three are kept in fields.
            kind = str[0];
            typeId = str[1];
            group = str[2];
            keyword = str[3];
            coordinate = str[4];
            orderby = str[5];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                    // The token is read here from appMain with the saved-login key. The PDF, job
                    // detail and message tasks get it from getUserToken() instead.
                    params.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    // cust_kind is always sent as "0", whatever value was passed as the first
                    // argument.
                    params.add(new Pair<String, String>("cust_kind", "0"));
                    params.add(new Pair<String, String>("keyword", keyword));
                    params.add(new Pair<String, String>("coordinate", coordinate));
                    params.add(new Pair<String, String>("orderby", orderby));

                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.putParams(params);
                    String sig = ParamSigner.sign(paramSigner,
                            AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));

                    params.add(new Pair<String, String>("sig", sig));
                    infoCusthistData = AppUtility.dataprocess.getCustHist(params, 10303);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetCustList_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", success);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoCusthistData.convItemToString(infoCusthistData, 10303));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = 10303;
            handler.sendMessage(msg);
            if(isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    /**
     * Loads jobs for one date and reports them as message 10401. Only a boolean flag controls the
     * dialog here, so the global and rate types do not apply.
     */
    public class GetJobByDateAndUserAuthTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean isShowDialog = true;
        private boolean isNoNetWork = false;
        private InfoGetJobByDateAndUserAuth infoGetJobByDateAndUserAuth = null;

        protected GetJobByDateAndUserAuthTask(boolean sHowDialog) {
            this.isShowDialog = sHowDialog;
        }

        private boolean success;
        private String sMessage;
        private String sQryDate;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.infoGetJobByDateAndUserAuth = null;
            sMessage = "";
            success = false;
            if(isShowDialog) {
                this.dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // The first argument is sent as "date" exactly as given. The format is whatever the
            // server expects.
            sQryDate = strings[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                    params.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
                    params.add(new Pair<String, String>("date", sQryDate));

                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.putParams(params);
                    String sig = ParamSigner.sign(paramSigner,
                            AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));

                    params.add(new Pair<String, String>("sig", sig));
                    infoGetJobByDateAndUserAuth = AppUtility.dataprocess.getJobByDateAndUserAuth(params);
                    success = true;
                } catch (Exception e) {
                    // This error text uses the personal customer detail resource string.
                    sMessage = context.getResources().getString(R.string.err_GetPersonalCustDetail_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", success);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoGetJobByDateAndUserAuth.convItemToString(infoGetJobByDateAndUserAuth));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = 10401;
            handler.sendMessage(msg);
            if(isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    /**
     * Loads one job's detail and reports it as message 10402. It follows the same dialog protocol
     * as GetPDFLinkTask.
     */
    public class GetJobDetailForManagerTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;
        private InfoGetJobDetailForManager infoGetJobDetailForManager = null;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobDetailForManager;
        private String sDialog_Type = "";

        protected GetJobDetailForManagerTask(emProcessDialogType sHowDialog) {
            this.isShowDialog = sHowDialog;
            this.sDialog_Type = sHowDialog.name();
        }

        private boolean success;
        private String sMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.infoGetJobDetailForManager = null;
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobDetailForManagerTask.onPreExecute.isShowDialog=" +  sDialog_Type );

            if (isShowDialog == emProcessDialogType.self) {
                this.dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
            } else if(isShowDialog == emProcessDialogType.global
                    || isShowDialog == emProcessDialogType.rate) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("AsyncNoNetwork", isNoNetWork);
                data.putString("AsyncTask", appAsyncTaskCode.getCode());
                data.putString("AsyncDialogType", sDialog_Type);
                data.putInt("AsyncDialogRate", 0);
                msg.setData(data);
                msg.what = 10101;
                handler.sendMessage(msg);
            }
        }

        @Override
        protected Boolean doInBackground(String... str) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobDetailForManagerTask.doInBackground" );

            // Two arguments are required, job_sn and chk_permission, and both are sent as given.
            String job_sn = str[0];
            String chk_permission = str[1];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                    params.add(new Pair<String, String>("token", getUserToken()));
                    params.add(new Pair<String, String>("job_sn", job_sn));
                    params.add(new Pair<String, String>("chk_permission", chk_permission));

                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.putParams(params);
                    String sig = ParamSigner.sign(paramSigner,
                            AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));

                    params.add(new Pair<String, String>("sig", sig));
                    infoGetJobDetailForManager = AppUtility.dataprocess.getJobDetailForManager(params, appAsyncTaskCode, handler);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetJobDetailForManager_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Message msg = new Message();

            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", success);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoGetJobDetailForManager.convItemToString(infoGetJobDetailForManager));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = 10402;
            handler.sendMessage(msg);

            if (isShowDialog == emProcessDialogType.self) {
                closeLoading(dialog);
            } else if(isShowDialog == emProcessDialogType.global
                    || isShowDialog == emProcessDialogType.rate) {
                Message msg2 = new Message();
                Bundle data2 = new Bundle();
                data2.putBoolean("AsyncNoNetwork", isNoNetWork);
                data2.putString("AsyncTask", appAsyncTaskCode.getCode());
                data2.putString("AsyncDialogType", sDialog_Type);
                data2.putInt("AsyncDialogRate", 100);
                msg2.setData(data2);
                msg2.what = 10102;
                handler.sendMessage(msg2);
            }

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobDetailForManagerTask.onPostExecute.isShowDialog=" +  sDialog_Type);
        }
    }

    /**
     * Uploads a manager's job message and reports the result as message 10403. Job and trace
     * serial numbers are echoed back so the receiver can match the reply to the message that was
     * sent.
     */
    public class SendJobMsgByManagerTask extends AsyncTask<ItemAppJobMsg, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;
        private InfoSendJobMsgByManager infoSendJobMsgByManager = null;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendJobMsgByManager;
        private String sDialog_Type = "";
        private String strJob_sn = "";
        private String strTrace_sn = "";

        protected SendJobMsgByManagerTask(emProcessDialogType sHowDialog) {
            this.isShowDialog = sHowDialog;
            this.sDialog_Type = sHowDialog.name();
        }

        private boolean success;
        private String sMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.infoSendJobMsgByManager = null;
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "SendJobMsgByManagerTask.onPreExecute.isShowDialog=" +  sDialog_Type );

            if (isShowDialog == emProcessDialogType.self) {
                // The upload uses the upload-waiting text instead of the loading text shown by the
                // other tasks.
                this.dialog = showLoading(context, R.string.src_uti_msgUploadWaiting, dialog, isCancelled());
            } else if(isShowDialog == emProcessDialogType.global
                    || isShowDialog == emProcessDialogType.rate) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("AsyncNoNetwork", isNoNetWork);
                data.putString("AsyncTask", appAsyncTaskCode.getCode());
                data.putString("AsyncDialogType", sDialog_Type);
                data.putInt("AsyncDialogRate", 0);
                msg.setData(data);
                msg.what = 10101;
                handler.sendMessage(msg);
            }
        }

        @Override
        protected Boolean doInBackground(ItemAppJobMsg... str) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "SendJobMsgByManagerTask.doInBackground" );

            // Only the first item is sent, and any further items are ignored. An empty call
            // throws.
            ItemAppJobMsg item = str[0];
            strJob_sn = item.getJob_sn();
            // These values are copied into fields because onPostExecute runs after doInBackground
            // and needs them for the reply, even when the send failed.
            strTrace_sn = item.getTrace_sn();

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                    params.add(new Pair<String, String>("token", getUserToken()));
                    params.add(new Pair<String, String>("job_sn", strJob_sn));
                    params.add(new Pair<String, String>("job_msg", item.getJob_msg()));
                    params.add(new Pair<String, String>("att_img", item.getAtt_img()));
                    params.add(new Pair<String, String>("att_file", item.getAtt_file()));
                    params.add(new Pair<String, String>("msg_dttm", item.getMsg_dttm()));
                    params.add(new Pair<String, String>("trace_sn", strTrace_sn));
                    params.add(new Pair<String, String>("msg_timezone", item.getMsg_timezone()));

                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.putParams(params);
                    String sig = ParamSigner.sign(paramSigner,
                            AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));

                    params.add(new Pair<String, String>("sig", sig));
                    infoSendJobMsgByManager = AppUtility.dataprocess.sendJobMsgByManager(params, appAsyncTaskCode, handler);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_SendJobMsgByManager_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Message msg = new Message();

            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", success);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoSendJobMsgByManager.convItemToString(infoSendJobMsgByManager));
            data.putString("AsyncErrMsg", sMessage);
            // These are always included, so a failed send can still be matched to its local
            // message through its trace_sn.
            data.putString("AsyncJobSn", strJob_sn);
            data.putString("AsyncTraceSn", strTrace_sn);
            msg.setData(data);
            msg.what = 10403;
            handler.sendMessage(msg);

            if (isShowDialog == emProcessDialogType.self) {
                closeLoading(dialog);
            } else if(isShowDialog == emProcessDialogType.global
                    || isShowDialog == emProcessDialogType.rate) {
                Message msg2 = new Message();
                Bundle data2 = new Bundle();
                data2.putBoolean("AsyncNoNetwork", isNoNetWork);
                data2.putString("AsyncTask", appAsyncTaskCode.getCode());
                data2.putString("AsyncDialogType", sDialog_Type);
                data2.putInt("AsyncDialogRate", 100);
                msg2.setData(data2);
                msg2.what = 10102;
                handler.sendMessage(msg2);
            }

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "SendJobMsgByManagerTask.onPostExecute.isShowDialog=" +  sDialog_Type);
        }
    }
}
