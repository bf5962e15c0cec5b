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
import com.zallalio.servicejdc.app.info.InfoCancelJob;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoQryJobsListByCust;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemQryJobsListByCust;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import app.dialog.ParamSigner;

/**
 * Holds AsyncTask subclasses that call the data service and report progress and results to the
 * shared handler as Message objects; context and handler must be set before any task runs, since
 * every task uses both without a null check.
 */
public class AppAsyncTask {

    public static final String TAG;

    /** 處理提示訊息視窗的類別 */
    public enum emProcessDialogType {
        /** 無 */none,
        /** 本身 */self,
        /** 共用 */global,
        /** 進度百分比的提示訊息 */rate
    }

    private Context context;
    private Handler handler;

    public class GetFormDataByReplyIDTask extends AsyncTask<ItemGetFormDataByReplyID, Void, Boolean> {
        private String sMessage, sDialog_Type;
        private boolean success, isNoNetWork;
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetFormDataByReplyID;
        private InfoGetFormDataByReplyID infoGetFormDataByReplyID = null;
        private ItemGetFormDataByReplyID mItemGetFormDataByReplyID;

        /**
         * The dialog type is fixed when the task is built; sDialog_Type holds the enum name so the
         * handler can read it from the bundle.
         */
        protected GetFormDataByReplyIDTask(emProcessDialogType type) {
            success = false;
            isNoNetWork = false;
            sDialog_Type = "";
            isShowDialog = type;
            sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask" + ".onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case none:
                    break;
                case self: {
                    // Only self keeps a ProgressDialog in the task; showLoading is given the
                    // current dialog and isCancelled() and returns the one to close in
                    // onPostExecute.
                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
                }
                break;
                case global:
                case rate:

                    // For global and rate, the handler drives the dialog: 10101 opens it at rate
                    // 5, 10103 marks the background work as done, and 10102 closes it. The task
                    // keeps no dialog of its own.
                    Message process_msg = new Message();
                    Bundle process_b = new Bundle();
                    // isNoNetWork is always false at this point, because the network check runs
                    // later in doInBackground.
                    process_b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    process_b.putString("AsyncDialogType", sDialog_Type);
                    process_b.putInt("AsyncDialogRate", 5);
                    process_msg.setData(process_b);
                    process_msg.what = 10101;
                    handler.sendMessage(process_msg);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(ItemGetFormDataByReplyID... params) {
            // Only the first parameter is used; any others are ignored.
            mItemGetFormDataByReplyID = params[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair> nameValueParams = new ArrayList<Pair>();
                    nameValueParams.add(new Pair<>("token", getUserToken()));
                    nameValueParams.add(new Pair<>("form_id", mItemGetFormDataByReplyID.getForm_id()));
                    nameValueParams.add(new Pair<>("reply_id", mItemGetFormDataByReplyID.getReply_id()));
                    nameValueParams.add(new Pair<>("withform", mItemGetFormDataByReplyID.getWithform()));

                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.addParams(nameValueParams);
                    // The signature covers only the pairs added before this line, so "sig" itself
                    // is not signed; any new parameter must be added before paramSigner.addParams
                    // or it will be sent unsigned.
                    nameValueParams.add(new Pair<>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    // One flag per pair in nameValueParams, in order: token, form_id, reply_id,
                    // withform, sig; withform is the only false entry. If a pair is added or
                    // moved, this array must change with it or chkPrimaryKey will check the wrong
                    // field.
                    boolean[] bRdType = new boolean[]{true, true, true, false, true};
                    // chkPrimaryKey returns an error text; only an empty result lets the request
                    // go out, and that text stays in sMessage so onPostExecute reports it with
                    // AsyncStatus false.
                    if (AppUtility.isEmptyString((sMessage = chkPrimaryKey(appAsyncTaskCode, nameValueParams, bRdType)))) {
                        infoGetFormDataByReplyID = AppUtility.dataprocess.getFormDataByReplyID(nameValueParams);
                        success = true;
                    }
                } catch (OutOfMemoryError e) {
                    sMessage = context.getResources().getString(R.string.err_GetFormDataByReplyID_default) + "(OOM)";
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetFormDataByReplyID_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                // isNoNetWork is set here on the background thread and read in onPostExecute, so
                // the result message can tell a missing connection apart from a request that
                // failed.
                isNoNetWork = true;
            }
            // Message 10103 is sent from the background thread at rate 100 whatever the dialog
            // type, even none, so the handler gets it every time; it carries no AsyncNoNetwork
            // flag.
            Message process_msg = new Message();
            Bundle process_b = new Bundle();
            process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
            process_b.putString("AsyncDialogType", sDialog_Type);
            process_b.putInt("AsyncDialogRate", 100);
            process_msg.setData(process_b);
            process_msg.what = 10103;
            handler.sendMessage(process_msg);
            return success;
        }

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
                    // 10102 goes out before the result message, so the handler closes the shared
                    // dialog before it acts on the result.
                    Message process_msg = new Message();
                    Bundle process_b = new Bundle();
                    process_b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    process_b.putString("AsyncDialogType", sDialog_Type);
                    process_b.putInt("AsyncDialogRate", 100);
                    process_msg.setData(process_b);
                    process_msg.what = 10102;
                    handler.sendMessage(process_msg);
                    break;
            }
            // The result message 10059 is sent for every dialog type, including none; the handler
            // must read AsyncStatus first, since AsyncData comes from infoGetFormDataByReplyID,
            // which stays null when the request fails.
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            // mItemGetFormDataByReplyID is set only in doInBackground, so this code relies on the
            // task having got at least one parameter.
            b.putString("AsyncFormID", mItemGetFormDataByReplyID.getForm_id());
            b.putString("AsyncData", InfoGetFormDataByReplyID.convItemToString(infoGetFormDataByReplyID));
            b.putString("AsyncErrMsg", sMessage);
            b.putString("AsyncReplyCode", mItemGetFormDataByReplyID.getReply_id());
            msg.setData(b);
            msg.what = 10059;
            handler.sendMessage(msg);
        }
    }

    public class GetFormChangeDetailTask extends AsyncTask<ItemGetFormDataByReplyID, Void, Boolean> {
        private String sMessage, sDialog_Type;
        private boolean success, isNoNetWork;
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        /**
         * This task reuses the GetFormDataByReplyID task code, so its progress messages look the
         * same as those of GetFormDataByReplyIDTask.
         */
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetFormDataByReplyID;
        private InfoGetFormDataByReplyID infoGetFormDataByReplyID = null;
        private ItemGetFormDataByReplyID mItemGetFormDataByReplyID;

        protected GetFormChangeDetailTask(emProcessDialogType type) {
            success = false;
            isNoNetWork = false;
            sDialog_Type = "";
            isShowDialog = type;
            sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            // The trace text says GetFormsTask, as it does in GetFormDataByReplyIDTask, so log
            // lines from the two tasks look the same.
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask" + ".onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case none:
                    break;
                case self: {
                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
                }

                break;
                case global:
                case rate:

                    Message process_msg = new Message();
                    Bundle process_b = new Bundle();
                    process_b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    process_b.putString("AsyncDialogType", sDialog_Type);
                    process_b.putInt("AsyncDialogRate", 5);
                    process_msg.setData(process_b);
                    process_msg.what = 10101;
                    handler.sendMessage(process_msg);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(ItemGetFormDataByReplyID... params) {
            mItemGetFormDataByReplyID = params[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair> nameValueParams = new ArrayList<Pair>();
                    nameValueParams.add(new Pair<>("token", getUserToken()));
                    nameValueParams.add(new Pair<>("form_id", mItemGetFormDataByReplyID.getForm_id()));
                    nameValueParams.add(new Pair<>("reply_id", mItemGetFormDataByReplyID.getReply_id()));
                    nameValueParams.add(new Pair<>("reply_dttm", mItemGetFormDataByReplyID.getReply_dttm()));

                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.addParams(nameValueParams);
                    // The signature covers only token, form_id, reply_id and reply_dttm; a
                    // parameter added after addParams is sent but not signed.
                    nameValueParams.add(new Pair<>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    // All five pairs (token, form_id, reply_id, reply_dttm, sig) are flagged,
                    // unlike GetFormDataByReplyIDTask, where withform is not.
                    boolean[] bRdType = new boolean[]{true, true, true, true, true};
                    if (AppUtility.isEmptyString((sMessage = chkPrimaryKey(appAsyncTaskCode, nameValueParams, bRdType)))) {
                        // This is the only line that differs from GetFormDataByReplyIDTask in the
                        // request: it calls getFormChangeDetail, but the result goes into the same
                        // Info type.
                        infoGetFormDataByReplyID = AppUtility.dataprocess.getFormChangeDetail(nameValueParams);
                        success = true;
                    }
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetFormDataByReplyID_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            Message process_msg = new Message();
            Bundle process_b = new Bundle();
            process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
            process_b.putString("AsyncDialogType", sDialog_Type);
            process_b.putInt("AsyncDialogRate", 100);
            process_msg.setData(process_b);
            process_msg.what = 10103;
            handler.sendMessage(process_msg);
            return success;
        }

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
                    Message process_msg = new Message();
                    Bundle process_b = new Bundle();
                    process_b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    process_b.putString("AsyncDialogType", sDialog_Type);
                    process_b.putInt("AsyncDialogRate", 100);
                    process_msg.setData(process_b);
                    process_msg.what = 10102;
                    handler.sendMessage(process_msg);
                    break;
            }
            // This uses the same result code 10059 and task code tc_GetFormDataByReplyID as
            // GetFormDataByReplyIDTask, so the handler cannot tell these two tasks apart by code
            // alone.
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            b.putString("AsyncFormID", mItemGetFormDataByReplyID.getForm_id());
            b.putString("AsyncData", InfoGetFormDataByReplyID.convItemToString(infoGetFormDataByReplyID));
            b.putString("AsyncErrMsg", sMessage);
            b.putString("AsyncReplyCode", mItemGetFormDataByReplyID.getReply_id());
            msg.setData(b);
            msg.what = 10059;
            handler.sendMessage(msg);
        }
    }

    public class CancelJobTask extends AsyncTask<ItemCancelJob, Void, Boolean> {
        private String sMessage, sDialog_Type;
        private boolean success, isNoNetWork;
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_CancelJob;
        private InfoCancelJob infoCancelJob = null;

        protected CancelJobTask(emProcessDialogType type) {
            success = false;
            isNoNetWork = false;
            sDialog_Type = "";
            isShowDialog = type;
            sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "CancelJobTask" + ".onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case none:
                    break;
                case self: {
                    // Uses the processing text instead of the query text, because this task
                    // changes data rather than reading it.
                    dialog = showLoading(context, R.string.src_uti_msgProcessWaiting, dialog, isCancelled());
                }

                break;
                case global:
                case rate:

                    Message process_msg = new Message();
                    Bundle process_b = new Bundle();
                    process_b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    process_b.putString("AsyncDialogType", sDialog_Type);
                    process_b.putInt("AsyncDialogRate", 5);
                    process_msg.setData(process_b);
                    process_msg.what = 10101;
                    handler.sendMessage(process_msg);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(ItemCancelJob... params) {
            ItemCancelJob item = params[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair> nameValueParams = new ArrayList<Pair>();
                    nameValueParams.add(new Pair<>("token", getUserToken()));
                    nameValueParams.add(new Pair<>("job_sn", item.getJob_sn()));
                    nameValueParams.add(new Pair<>("reason", item.getReason()));

                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.addParams(nameValueParams);
                    // Only token, job_sn and reason are signed; "sig" is appended after signing so
                    // it is not part of its own input.
                    nameValueParams.add(new Pair<>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    // No chkPrimaryKey step runs here; success becomes true as soon as cancelJob
                    // returns without throwing, whatever infoCancelJob holds.
                    infoCancelJob = AppUtility.dataprocess.cancelJob(nameValueParams);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_CancelJob_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            Message process_msg = new Message();
            Bundle process_b = new Bundle();
            process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
            process_b.putString("AsyncDialogType", sDialog_Type);
            process_b.putInt("AsyncDialogRate", 100);
            process_msg.setData(process_b);
            process_msg.what = 10103;
            handler.sendMessage(process_msg);
            return success;
        }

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

                    Message process_msg = new Message();
                    Bundle process_b = new Bundle();
                    process_b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    process_b.putString("AsyncDialogType", sDialog_Type);
                    process_b.putInt("AsyncDialogRate", 100);
                    process_msg.setData(process_b);

                    process_msg.what = 10102;
                    handler.sendMessage(process_msg);
                    break;
            }
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            b.putString("AsyncData", InfoCancelJob.convItemToString(infoCancelJob));
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            // 10060 is the result code for a cancel; its bundle has no form or reply IDs, only
            // status, the network flag, data and the error text.
            msg.what = 10060;
            handler.sendMessage(msg);
        }
    }

    public class QryJobsListByCustTask extends AsyncTask<ItemQryJobsListByCust, Void, Boolean> {
        private String sMessage, sDialog_Type;
        private boolean success, isNoNetWork;
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_QryJobsListByCust;
        private String sRData;

        protected QryJobsListByCustTask(emProcessDialogType type) {
            sDialog_Type = "";
            // This resets both flags, the same as the other constructors do in two statements.
            success = isNoNetWork = false;
            isShowDialog = type;
            sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "QryJobsListByCustTask" + ".onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case none:
                    break;
                case self: {
                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
                }
                break;
                case global:
                case rate:

                    Message process_msg = new Message();
                    Bundle process_b = new Bundle();
                    process_b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    process_b.putString("AsyncDialogType", sDialog_Type);
                    process_b.putInt("AsyncDialogRate", 5);
                    process_msg.setData(process_b);
                    process_msg.what = 10101;
                    handler.sendMessage(process_msg);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(ItemQryJobsListByCust... params) {
            ItemQryJobsListByCust mItemQryJobsListByCust = params[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair> nameValueParams = new ArrayList<Pair>();
                    nameValueParams.add(new Pair<>("token", getUserToken()));
                    nameValueParams.add(new Pair<>("qry_cust_code", mItemQryJobsListByCust.getQry_cust_code()));
                    nameValueParams.add(new Pair<>("qry_dttm_start", mItemQryJobsListByCust.getQry_dttm_start()));
                    nameValueParams.add(new Pair<>("qry_dttm_end", mItemQryJobsListByCust.getQry_dttm_end()));
                    nameValueParams.add(new Pair<>("qry_job_status", mItemQryJobsListByCust.getQry_job_status()));
                    nameValueParams.add(new Pair<>("job_tags", mItemQryJobsListByCust.getQry_job_category()));
                    nameValueParams.add(new Pair<>("qry_job_content", mItemQryJobsListByCust.getQry_job_content()));
                    nameValueParams.add(new Pair<>("qry_assigned_user", mItemQryJobsListByCust.getQry_assigned_user()));

                    ParamSigner paramSigner = new ParamSigner();
                    paramSigner.addParams(nameValueParams);
                    // All eight query pairs are signed in the order they were added; changing that
                    // order changes the input handed to the signer.
                    nameValueParams.add(new Pair<>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    // success depends only on qryJobsListByCust and convItemToString returning
                    // without throwing; the returned content is not checked.
                    InfoQryJobsListByCust infoQryJobsListByCust = AppUtility.dataprocess.qryJobsListByCust(nameValueParams);
                    sRData = InfoQryJobsListByCust.convItemToString(infoQryJobsListByCust);
                    success = true;
                } catch (Exception e) {
                    // sRData is cleared so a half-built result never reaches AsyncData; when there
                    // is no network it stays null, and the handler must allow for that.
                    sRData = "";
                    sMessage = context.getResources().getString(R.string.err_QryJobsListByCust_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            Message process_msg = new Message();
            Bundle process_b = new Bundle();
            process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
            process_b.putString("AsyncDialogType", sDialog_Type);
            process_b.putInt("AsyncDialogRate", 100);
            process_msg.setData(process_b);
            process_msg.what = 10103;
            handler.sendMessage(process_msg);
            return success;
        }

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
                    Message process_msg = new Message();
                    Bundle process_b = new Bundle();
                    process_b.putBoolean("AsyncNoNetwork", isNoNetWork);
                    process_b.putString("AsyncTask", appAsyncTaskCode.getCode());
                    process_b.putString("AsyncDialogType", sDialog_Type);
                    process_b.putInt("AsyncDialogRate", 100);
                    process_msg.setData(process_b);
                    process_msg.what = 10102;
                    handler.sendMessage(process_msg);
                    break;
            }
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", result);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            b.putString("AsyncData", sRData);
            b.putString("AsyncErrMsg", sMessage);
            msg.setData(b);
            // 10062 is the result code for the job list; AsyncData is sRData, which is already
            // turned into a string in doInBackground.
            msg.what = 10062;
            handler.sendMessage(msg);
        }
    }

}
