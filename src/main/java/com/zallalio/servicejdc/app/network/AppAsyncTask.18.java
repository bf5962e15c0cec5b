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
import com.zallalio.servicejdc.app.info.InfoDelJobAtt2;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoSentJobReportAtt;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import security.FileChecksum;
import app.dialog.ParamSigner;

public class AppAsyncTask {
    public static final String TAG;

    public enum emProcessDialogType {
        none, self, global, rate
    };

    private Context context;
    private Handler handler;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////* 處理[送出附件] *//////////////////////////////////////////
    public class ProcSentAttFileTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
        private emProcessDialogType isShowDialog; // 是否顯示loading或進度條
        private boolean isNoNetWork; // 是否無網路
        private ItemAppFile mItemAppFile;
        private boolean success;
        private String sMessage;
        private String sReturnData;
        private String sDialog_Type; // ProgressBar select type

        // InfoSentFormDataAtt
        private String sIndex; // index
        private String sFilePath;
        private String sFormKey;
        private String sFile_id;
        private String strJobReport; // 回報ID
        private String sUploadSrcCode; // 上傳來源代碼

        // InfoSentJobReportAtt
        private String sJob_sn;
        private String sTrace_sn;

        // InfoUploadAttachment
        private String sItemAppFile;
        private String sSendFileType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;

            // The log tag names another task; it is kept as it stands so existing log filters
            // still match.
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "ProcFlowFormDataTask.onPreExecute.isShowDialog="
                    + sDialog_Type);

            switch (this.isShowDialog) {
                case none:
                    break;
                case self:
                    dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case global:
                case rate:
                    Message msgProcessDialog = new Message();
                    Bundle bundleProcessDialog = new Bundle();
                    bundleProcessDialog.putBoolean("AsyncNoNetwork", isNoNetWork);
                    bundleProcessDialog.putString("AsyncTask", appAsyncTaskCode.getCode());
                    bundleProcessDialog.putString("AsyncDialogType", sDialog_Type);
                    // The global or rate dialog starts at 5% for uploads, while downloads start at
                    // 0.
                    bundleProcessDialog.putInt("AsyncDialogRate", 5);
                    msgProcessDialog.setData(bundleProcessDialog);
                    // 10101 opens or updates the shared progress dialog and 10102 closes it at
                    // 100%; both carry the task code so the receiver can match them.
                    msgProcessDialog.what = 10101;
                    handler.sendMessage(msgProcessDialog);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String strFileName = "";

            // 判斷入參個數及順序
            switch (appAsyncTaskCode) {
                case tc_SentFormDataAtt:
                    // 紀錄排序,傳回資料後使用
                    sIndex = strings[0];
                    sFilePath = strings[1];
                    sFormKey = strings[2];
                    sFile_id = strings[3];
                    strJobReport = strings[4];
                    // The upload source code is optional as a sixth argument; when it is missing
                    // an empty string is signed and sent as "src".
                    sUploadSrcCode = (strings.length > 5) ? strings[5] : "";
                    break;
                case tc_SentJobReportAttTask:
                    // 紀錄排序,傳回資料後使用
                    sIndex = strings[0];
                    sFilePath = strings[1];
                    sTrace_sn = strings[2];
                    sJob_sn = strings[3];
                    sFile_id = strings[4];
                    break;
                case tc_UploadAttachment:
                    // 紀錄排序,傳回資料後使用
                    sIndex = strings[0];
                    sItemAppFile = strings[1];
                    sFormKey = strings[2];
                    sSendFileType = strings[3];
                    // As above, the fifth argument is optional and defaults to an empty "src".
                    sUploadSrcCode = (strings.length > 4) ? strings[4] : "";
                    // The item is rebuilt from its string form here, and the file id, job and
                    // trace numbers are taken from it rather than passed in, so they always match
                    // the item being uploaded.
                    mItemAppFile = ItemAppFile.convStringToItem(sItemAppFile);
                    sFile_id = mItemAppFile.getFile_id();
                    sJob_sn = mItemAppFile.getFile_job_sn();
                    sTrace_sn = mItemAppFile.getFile_trace_sn();
                    break;
            }

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // strings was already indexed above, so here it cannot be null; the value is the
                // index, not a file name.
                strFileName = (strings != null) ? strings[0] : "";

                try {
                    switch (appAsyncTaskCode) {
                        case tc_SentFormDataAtt:
                            // 驗證資料
                            List<Pair<String, String>> mSendParams0 = new ArrayList<Pair<String, String>>();
                            mSendParams0.add(new Pair<String, String>("token",
                                    getUserToken()));
                            mSendParams0.add(new Pair<String, String>("fileid",
                                    sFile_id));
                            mSendParams0.add(new Pair<String, String>(
                                    "src", sUploadSrcCode));

                            ParamSigner pSigner0 = new ParamSigner();
                            pSigner0.addParams(mSendParams0);

                            // The signature is computed over the parameters added so far, so "sig"
                            // must be appended after every signed field and before the list is
                            // sent; adding a field after this line leaves it out of the signature.
                            mSendParams0.add(new Pair<String, String>(
                                    "sig",
                                    ParamSigner.sign(
                                            pSigner0,
                                            AppConfig.getSignatureKey(context.getResources()
                                                    .getString(R.string.appkey)))));

                            List<Pair<String, String>> mFileParams0 = new ArrayList<Pair<String, String>>();
                            mFileParams0.add(new Pair<String, String>("file",
                                    sFilePath));

                            sReturnData = InfoSentFormDataAtt.convItemToString(
                                    AppUtility.dataprocess.sendFormDataAtt(mFileParams0, mSendParams0));
                            success = true;
                            break;
                        case tc_SentJobReportAttTask:
                            // 驗證資料
                            List<Pair<String, String>> mSendParams1 = new ArrayList<Pair<String, String>>();
                            mSendParams1.add(new Pair<String, String>("token",
                                    getUserToken()));

                            ParamSigner pSigner1 = new ParamSigner();
                            pSigner1.addParams(mSendParams1);

                            // Only the token is signed for this upload; the file path travels
                            // separately in the file parameter list and is not covered by the
                            // signature.
                            mSendParams1.add(new Pair<String, String>(
                                    "sig",
                                    ParamSigner.sign(
                                            pSigner1,
                                            AppConfig.getSignatureKey(context.getResources()
                                                    .getString(R.string.appkey)))));

                            List<Pair<String, String>> mFileParams1 = new ArrayList<Pair<String, String>>();
                            mFileParams1.add(new Pair<String, String>("file",
                                    sFilePath));

                            sReturnData = InfoSentJobReportAtt.convItemToString(
                                    AppUtility.dataprocess.sendJobReportAtt(mFileParams1, mSendParams1));
                            success = true;
                            break;
                        case tc_UploadAttachment:
                            // 驗證資料
                            List<Pair<String, String>> mSendParams2 = new ArrayList<Pair<String, String>>();
                            mSendParams2.add(new Pair<String, String>("token",
                                    getUserToken()));

                            // The checksum comes from the cached copy when a cache path is set,
                            // otherwise from the source path, so it must describe the same file
                            // the upload sends. An empty cache path is the only case that falls
                            // back to the source.
                            if (!mItemAppFile.getFile_cache_path().equals("")) {
                                mSendParams2.add(new Pair<String, String>(
                                        "checksum",
                                        FileChecksum
                                                .getChecksum(context,
                                                        mItemAppFile.getFile_cache_path())));
                            } else {
                                mSendParams2.add(new Pair<String, String>(
                                        "checksum",
                                        FileChecksum
                                                .getChecksum(context,
                                                        mItemAppFile.getFile_source_path())));
                            }

                            mSendParams2.add(new Pair<String, String>("fileid",
                                    sFile_id));
                            mSendParams2.add(new Pair<String, String>(
                                    "src", sUploadSrcCode));

                            ParamSigner pSigner2 = new ParamSigner();
                            pSigner2.addParams(mSendParams2);

                            // Here the signed set is token, checksum, fileid and src in that
                            // order; "sig" goes last and is not itself part of what is signed.
                            mSendParams2.add(new Pair<String, String>(
                                    "sig",
                                    ParamSigner.sign(
                                            pSigner2,
                                            AppConfig.getSignatureKey(context.getResources()
                                                    .getString(R.string.appkey)))));

                            InfoUploadAttachment mInfoSentFormDataAtt2 = AppUtility.dataprocess.uploadAttachment(
                                    mItemAppFile, mSendParams2, appAsyncTaskCode, handler, sFile_id);

                            sReturnData = InfoUploadAttachment.convItemToString(mInfoSentFormDataAtt2);
                            success = true;
                            break;
                    }

                } catch (Exception e) {

                    // The error text comes from resources and may itself throw, so a second catch
                    // falls back to the error id plus the generic system message.
                    try {
                        switch (appAsyncTaskCode) {
                            case tc_SentFormDataAtt:
                                // Form data attachment failures share the job report attachment
                                // message.
                                sMessage = context.getResources().getString(
                                        R.string.err_SentJobReportAtt_default);
                                break;
                            case tc_SentJobReportAttTask:
                                sMessage = context.getResources().getString(
                                        R.string.err_SentJobReportAtt_default);
                                break;
                            case tc_UploadAttachment:
                                sMessage = context.getResources().getString(
                                        R.string.err_UploadAttachment_default);
                                break;
                            default:
                                sMessage = appAsyncTaskCode.getErrID()
                                        + context.getResources().getString(R.string.err_System_default);
                                break;
                        }
                    } catch (Exception e1) {
                        sMessage = appAsyncTaskCode.getErrID()
                                + context.getResources().getString(R.string.err_System_default);
                    }

                }

            } else {
                // With no network nothing is sent; isNoNetWork lets the receiver tell this apart
                // from a server or send failure.
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            // 背景 processbar 提前關閉，並call callback function
            if (sMessage.equalsIgnoreCase("")) {
                Message msgProcessDialog = new Message();
                Bundle bundleProcessDialog = new Bundle();
                bundleProcessDialog.putBoolean("AsyncNoNetwork", isNoNetWork);
                bundleProcessDialog.putString("AsyncTask", appAsyncTaskCode.getCode());
                bundleProcessDialog.putString("AsyncFileID", sFile_id);
                bundleProcessDialog.putString("AsyncDialogType", sDialog_Type);
                bundleProcessDialog.putInt("AsyncDialogRate", 100);
                msgProcessDialog.setData(bundleProcessDialog);
                msgProcessDialog.what = 10102;
                handler.sendMessage(msgProcessDialog);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean returnStatus) {
            switch (this.isShowDialog) {
                case none:
                    break;
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    // This repeats the 100% progress message already sent at the end of
                    // doInBackground, so the global or rate dialog receives the completion message
                    // twice on success.
                    if (sMessage.equalsIgnoreCase("")) {
                        // 背景 processbar 關閉，並call callback function
                        Message msgProcessDialog = new Message();
                        Bundle bundleProcessDialog = new Bundle();
                        bundleProcessDialog.putBoolean("AsyncNoNetwork",
                                isNoNetWork);
                        bundleProcessDialog.putString("AsyncTask",
                                appAsyncTaskCode.getCode());
                        bundleProcessDialog.putString("AsyncFileID", sFile_id);
                        bundleProcessDialog.putString("AsyncDialogType",
                                sDialog_Type);
                        bundleProcessDialog.putInt("AsyncDialogRate", 100);
                        msgProcessDialog.setData(bundleProcessDialog);
                        msgProcessDialog.what = 10102;
                        handler.sendMessage(msgProcessDialog);
                    }
                    break;
            }

            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", returnStatus);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            b.putString("AsyncData", sReturnData);
            b.putString("AsyncErrMsg", sMessage);

            // Each task code reports on its own message code, and the receiver tells the results
            // apart by msg.what alone; any other code falls back to 10100 with only the common
            // fields.
            switch (appAsyncTaskCode) {
                case tc_SentFormDataAtt:
                    b.putString("AsyncDataIndex", sIndex);
                    // The key has a trailing space; receivers must read "AsyncFormKey " with the
                    // space, or they get null.
                    b.putString("AsyncFormKey ", sFormKey);
                    b.putString("AsyncFileID", sFile_id);
                    b.putString("AsyncJobReport", strJobReport);
                    msg.what = 10064;
                    break;
                case tc_SentJobReportAttTask:
                    b.putString("AsyncDataIndex", sIndex);
                    b.putString("AsyncJobSn", sJob_sn);
                    b.putString("AsyncTraceSn", sTrace_sn);
                    b.putString("AsyncFileID", sFile_id);
                    msg.what = 10043;
                    break;
                case tc_UploadAttachment:
                    b.putString("AsyncDataIndex", sIndex);
                    // Same trailing-space key as the form data case; both cases must stay in step
                    // with whoever reads them.
                    b.putString("AsyncFormKey ", sFormKey);
                    b.putString("AsyncItemAppFile", sItemAppFile);
                    b.putString("AsyncItemAppFile_From", sSendFileType);
                    b.putString("AsyncJobSn", sJob_sn);
                    b.putString("AsyncTraceSn", sTrace_sn);
                    b.putString("AsyncFileID", sFile_id);
                    msg.what = 14501;
                    break;
                default:
                    msg.what = 10100;
                    break;
            }
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////* 處理[取得附件] *//////////////////////////////////////////
    public class GetAttachFileTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none; //是否顯示loading或進度條
        private boolean isNoNetWork = false; //是否無網路
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile;
        private boolean success;
        private String sMessage;
        private String sDialog_Type = "";

        private String strResCode = "";
        private String strFileID = "";

        /**
         * The dialog type name is stored as a string so it can be sent in the handler bundles.
         */
        protected GetAttachFileTask(emProcessDialogType emProcessDialogType) {
            this.isShowDialog = emProcessDialogType;
            this.sDialog_Type = emProcessDialogType.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetImageTask.onPreExecute.isShowDialog="
                    + sDialog_Type);

            switch (this.isShowDialog) {
                case none:
                    break;
                case self:
                    dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case global:
                case rate:
                    Message msgProcessDialog = new Message();
                    Bundle bundleProcessDialog = new Bundle();
                    bundleProcessDialog.putBoolean("AsyncNoNetwork", isNoNetWork);
                    bundleProcessDialog.putString("AsyncTask", appAsyncTaskCode.getCode());
                    // The file id is still empty at this point because it is only read from the
                    // arguments in doInBackground.
                    bundleProcessDialog.putString("AsyncFileID", strFileID);
                    bundleProcessDialog.putString("AsyncDialogType", sDialog_Type);
                    bundleProcessDialog.putInt("AsyncDialogRate", 0);
                    msgProcessDialog.setData(bundleProcessDialog);
                    msgProcessDialog.what = 10101;
                    handler.sendMessage(msgProcessDialog);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            Map mapDataOut = null;
            // Arguments are URL, file id, then file name, in that order; fewer than three throws
            // before any network check.
            String strUrl = strings[0];
            strFileID = strings[1];
            String strFileName = strings[2];

            if (McpUtility.chk3G_WifiIsConnect(context)) {

                try {
                    mapDataOut = AppUtility.dataprocess.getAttachFile(strUrl, strFileName, null, getUserToken(), strFileID, appAsyncTaskCode, handler);

                    // getAttachFile is expected to return a map holding "ERRMSG"; an empty value
                    // means success. A null map or a missing key throws and ends in the default
                    // download error.
                    if (mapDataOut.get("ERRMSG").equals("")) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doInBackground.strFileName=" + strFileName);
                        success = true;
                    } else {
                        sMessage = mapDataOut.get("ERRMSG").toString();
                        if (mapDataOut.containsKey("RESCODE")) {
                            strResCode = mapDataOut.get("RESCODE").toString();
                            // The response code is added in brackets only when it is present and
                            // non-empty, e.g. "timeout(504)".
                            if (strResCode != null && !strResCode.equalsIgnoreCase("")) {
                                sMessage += "(" + strResCode + ")";
                            }
                        }
                    }

                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetAttachFile_default);
                }

            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            if (sMessage.equalsIgnoreCase("")) {
                Message msgProcessDialog = new Message();
                Bundle bundleProcessDialog = new Bundle();
                bundleProcessDialog.putBoolean("AsyncNoNetwork", isNoNetWork);
                bundleProcessDialog.putString("AsyncTask", appAsyncTaskCode.getCode());
                bundleProcessDialog.putString("AsyncFileID", strFileID);
                bundleProcessDialog.putString("AsyncDialogType", sDialog_Type);
                bundleProcessDialog.putInt("AsyncDialogRate", 100);
                msgProcessDialog.setData(bundleProcessDialog);
                msgProcessDialog.what = 10102;
                handler.sendMessage(msgProcessDialog);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean returnStatus) {
            // Unlike the upload task, this always sends the 100% close message, even after a
            // failure, so the shared dialog is always dismissed.
            switch (this.isShowDialog) {
                case none:
                    break;
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message msgProcessDialog = new Message();
                    Bundle bundleProcessDialog = new Bundle();
                    bundleProcessDialog.putBoolean("AsyncNoNetwork", isNoNetWork);
                    bundleProcessDialog.putString("AsyncTask", appAsyncTaskCode.getCode());
                    bundleProcessDialog.putString("AsyncFileID", strFileID);
                    bundleProcessDialog.putString("AsyncDialogType", sDialog_Type);
                    bundleProcessDialog.putInt("AsyncDialogRate", 100);
                    msgProcessDialog.setData(bundleProcessDialog);
                    msgProcessDialog.what = 10102;
                    handler.sendMessage(msgProcessDialog);
                    break;
            }

            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", returnStatus);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            b.putString("AsyncFileID", strFileID);
            b.putString("AsyncDialogType", sDialog_Type);

            b.putString("AsyncErrMsg", sMessage);

            msg.what = 14502;
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////* 處理[刪除附件] *//////////////////////////////////////////
    public class DelJobAtt2Task extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean isShowDialog; //是否顯示loading或進度條
        private boolean isNoNetWork = false; //是否無網路
        private boolean success;
        private String sMessage;
        private InfoDelJobAtt2 infoDelJobAtt2 = null;

        //入參
        private String sFileid = "";

        /**
         * This task takes only a flag; when it is true a plain loading dialog is shown, with no
         * global or rate progress.
         */
        protected DelJobAtt2Task(boolean isShowDialog) {
            this.isShowDialog = isShowDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoDelJobAtt2 = null;
            sMessage = "";
            success = false;

            if (isShowDialog)
                dialog = showLoading(context, R.string.src_uti_msgProcessWaiting, dialog, isCancelled());
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // 入參
            sFileid = strings[0];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    // 驗證資料
                    List<Pair<String, String>> mSendParams = new ArrayList<Pair<String, String>>();
                    mSendParams.add(new Pair<String, String>("token", getUserToken()));
                    mSendParams.add(new Pair<String, String>("fileid", sFileid));

                    ParamSigner pSigner = new ParamSigner();
                    pSigner.addParams(mSendParams);

                    mSendParams.add(new Pair<String, String>("sig",
                            ParamSigner.sign(pSigner,
                            AppConfig.getSignatureKey(context
                                    .getResources().getString(R.string.appkey)))));

                    // success is set to true whenever the call returns without throwing; the
                    // content of the returned result is not checked here.
                    infoDelJobAtt2 = AppUtility.dataprocess.delJobAtt2(mSendParams);

                    success = true;

                } catch (Exception e) {
                    // A failed delete reports the job report error message.
                    sMessage = context.getResources().getString(R.string.err_SentJobReport_default);
                }

            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean returnStatus) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("AsyncStatus", returnStatus);
            b.putBoolean("AsyncNoNetwork", isNoNetWork);
            // infoDelJobAtt2 stays null on failure or with no network, so the conversion must
            // accept null.
            b.putString("AsyncData", InfoDelJobAtt2.convItemToString(infoDelJobAtt2));
            b.putString("AsyncErrMsg", sMessage);
            msg.what = 14500;
            msg.setData(b);
            handler.sendMessage(msg);

            // The result is posted before the dialog closes; the handler runs it later on its own
            // thread turn, so the order is not seen by the user.
            if (isShowDialog)
                closeLoading(dialog);
        }
    }
}
