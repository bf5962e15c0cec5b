/*
 * Turns each app task into a signed, form-encoded POST and hands back the parsed reply object, or
 * an error reply object with the same shape when the request fails. It also moves attachments and
 * offline database files between the server and disk, keeps the local job, form and attachment
 * tables in step with the server, and prepares photos before upload. Every API method goes through
 * postRequest (or postFiles for multipart) and then parseReply, so callers never need a null check
 * on the reply text. Downloads go through fetchToFile, which writes to a temporary file and
 * renames it only when the whole body arrived. Local saves run inside one transaction on
 * AppUtility.baseDBHelper, so a failed attachment sync also undoes the row written before it.
 */
package com.zallalio.servicejdc.app.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.db.TbErrorLogMsgColumn;
import com.zallalio.servicejdc.app.info.InfoAddDoc;
import com.zallalio.servicejdc.app.info.InfoAddJob;
import com.zallalio.servicejdc.app.info.InfoAddJobAssign;
import com.zallalio.servicejdc.app.info.InfoAddSign;
import com.zallalio.servicejdc.app.info.InfoAppChangePW;
import com.zallalio.servicejdc.app.info.InfoAppPushID;
import com.zallalio.servicejdc.app.info.InfoAppVersion;
import com.zallalio.servicejdc.app.info.InfoAtdCheckAttendanceAtt;
import com.zallalio.servicejdc.app.info.InfoAtdCurrentScheduleNew;
import com.zallalio.servicejdc.app.info.InfoAtdEmpOneScheduleInfos;
import com.zallalio.servicejdc.app.info.InfoAtdGetClockRemind;
import com.zallalio.servicejdc.app.info.InfoAtdGetLocationCustEqu;
import com.zallalio.servicejdc.app.info.InfoAtdNotice;
import com.zallalio.servicejdc.app.info.InfoAtdSendPunchData;
import com.zallalio.servicejdc.app.info.InfoAtdSentAttendanceAtt;
import com.zallalio.servicejdc.app.info.InfoAtdUpdAbnormalwork;
import com.zallalio.servicejdc.app.info.InfoAttendCurrentSchedule;
import com.zallalio.servicejdc.app.info.InfoAttendData;
import com.zallalio.servicejdc.app.info.InfoAttendanceParamList;
import com.zallalio.servicejdc.app.info.InfoBatchSubmitDoc;
import com.zallalio.servicejdc.app.info.InfoCalcLeaveHours;
import com.zallalio.servicejdc.app.info.InfoCalcOTHours;
import com.zallalio.servicejdc.app.info.InfoCancelDoc;
import com.zallalio.servicejdc.app.info.InfoCancelJob;
import com.zallalio.servicejdc.app.info.InfoCcDoc;
import com.zallalio.servicejdc.app.info.InfoCheckReplyCodes;
import com.zallalio.servicejdc.app.info.InfoCusthistData;
import com.zallalio.servicejdc.app.info.InfoCustomOvertimeReply;
import com.zallalio.servicejdc.app.info.InfoDelJobAtt2;
import com.zallalio.servicejdc.app.info.InfoDeleteDoc;
import com.zallalio.servicejdc.app.info.InfoEquipmentCustDetail;
import com.zallalio.servicejdc.app.info.InfoForAddJob;
import com.zallalio.servicejdc.app.info.InfoGetAddressByCoordinate;
import com.zallalio.servicejdc.app.info.InfoGetBPMUserList;
import com.zallalio.servicejdc.app.info.InfoGetCcListForReply;
import com.zallalio.servicejdc.app.info.InfoGetContractList;
import com.zallalio.servicejdc.app.info.InfoGetDataAuthByUser;
import com.zallalio.servicejdc.app.info.InfoGetDelegaterList;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoGetDocList;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.InfoGetFlowForm;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetFormDataListByJob;
import com.zallalio.servicejdc.app.info.InfoGetFormList;
import com.zallalio.servicejdc.app.info.InfoGetFormTableDetail;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoGetJobAssignChangeList;
import com.zallalio.servicejdc.app.info.InfoGetJobByDateAndUserAuth;
import com.zallalio.servicejdc.app.info.InfoGetJobCanDelAssignList;
import com.zallalio.servicejdc.app.info.InfoGetJobContentVocabList;
import com.zallalio.servicejdc.app.info.InfoGetJobDetail;
import com.zallalio.servicejdc.app.info.InfoGetJobDetailForManager;
import com.zallalio.servicejdc.app.info.InfoGetJobRenewRelation;
import com.zallalio.servicejdc.app.info.InfoGetJobRequiredFlowFormList;
import com.zallalio.servicejdc.app.info.InfoGetJobTemplate;
import com.zallalio.servicejdc.app.info.InfoGetJobsInfoOnlyCusts;
import com.zallalio.servicejdc.app.info.InfoGetLineAccountList;
import com.zallalio.servicejdc.app.info.InfoGetLocation;
import com.zallalio.servicejdc.app.info.InfoGetMilFormList;
import com.zallalio.servicejdc.app.info.InfoGetPDFLink;
import com.zallalio.servicejdc.app.info.InfoGetPWRules;
import com.zallalio.servicejdc.app.info.InfoGetPiRouteList;
import com.zallalio.servicejdc.app.info.InfoGetPiRoutePointList;
import com.zallalio.servicejdc.app.info.InfoGetProcStatus;
import com.zallalio.servicejdc.app.info.InfoGetSQLiteVersion;
import com.zallalio.servicejdc.app.info.InfoGetServer;
import com.zallalio.servicejdc.app.info.InfoGetTagsList;
import com.zallalio.servicejdc.app.info.InfoGetTime;
import com.zallalio.servicejdc.app.info.InfoGetTrialAccount;
import com.zallalio.servicejdc.app.info.InfoJobAskToInfoByUser;
import com.zallalio.servicejdc.app.info.InfoJobNotifyList;
import com.zallalio.servicejdc.app.info.InfoJobProcDescList;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoLogoutApp;
import com.zallalio.servicejdc.app.info.InfoMsgList;
import com.zallalio.servicejdc.app.info.InfoMsgRead;
import com.zallalio.servicejdc.app.info.InfoMsgSurveyAnswer;
import com.zallalio.servicejdc.app.info.InfoOneCustInfoForAddJob;
import com.zallalio.servicejdc.app.info.InfoQryJobsListByCust;
import com.zallalio.servicejdc.app.info.InfoQryMyFormDataListNonJob;
import com.zallalio.servicejdc.app.info.InfoRejectDoc;
import com.zallalio.servicejdc.app.info.InfoReplyCC;
import com.zallalio.servicejdc.app.info.InfoReplySign;
import com.zallalio.servicejdc.app.info.InfoRevokeDoc;
import com.zallalio.servicejdc.app.info.InfoSendFormData;
import com.zallalio.servicejdc.app.info.InfoSendJobMsgByManager;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoSentJobReport;
import com.zallalio.servicejdc.app.info.InfoSentJobReportAtt;
import com.zallalio.servicejdc.app.info.InfoSetDelegate;
import com.zallalio.servicejdc.app.info.InfoSubmitDoc;
import com.zallalio.servicejdc.app.info.InfoUpdAtdPreScheduleDetailResponse;
import com.zallalio.servicejdc.app.info.InfoUpdAttendanceScheduleList;
import com.zallalio.servicejdc.app.info.InfoUpdJobAskToReply;
import com.zallalio.servicejdc.app.info.InfoUpdJobAssign;
import com.zallalio.servicejdc.app.info.InfoUpdJobContent;
import com.zallalio.servicejdc.app.info.InfoUpdJobStatus;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.InfoUserList;
import com.zallalio.servicejdc.app.info.InfoWithdrawDoc;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoAddDelegateSet;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoAllowReturnSignature;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoBatchReplyAddSignCC;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoDelDelegateSet;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoGetDelegateSetList;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoGetFlowFormList;
import com.zallalio.servicejdc.app.info.bpmtwo.InfoGetInfoForAddDelegate;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoCancelReleaseZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoGenScheduleData;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoReleaseZallaVo;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.ParamSigner;

/**
 * The data layer behind AppUtility.dataprocess: the server API calls of the AppAsyncTask tasks,
 * the attachment URLs and downloads, the local saves of forms and attachments through
 * AppUtility.baseDBHelper (and the attachment cache through AppUtility.cacheDBHelper), and the
 * photo compression.
 *
 * An API call posts the task's pairs form-encoded (AppApiUtility.getRequestData) to the API path
 * of the system settings (AppApiUtility.getApi_ServerUrl) followed by the task's code from
 * AppAsyncTaskCode, over HttpsURLConnectionProcess for an https address. The pairs the callers
 * pass already carry token and sig; a list without "sig" is signed here with ParamSigner the same
 * way (sig over every pair, appended last). The reply is parsed by the Info class's own
 * convStringToItem. A failed request gives the Info of an error reply of the same shape: status
 * AppConfig.JSON_netError (AppConfig.JSON_netNotConnect without network), code the task's error id
 * plus ItemAppStatus.CODE_API_FAIL (CODE_NO_NET), msg the task's error text.
 */
public class DataProcess {

    /**
     * Used for resources, the cache folder, the content resolver and the network check, so every
     * path through the class needs it.
     */
    private Context context;
    /**
     * Gives the saved login token for getServerTimeInfo and the user id printed by the watermark.
     */
    private AppMain appMain;
    /**
     * Builds the server address of an API and the form-encoded body that writeRequest sends.
     */
    private AppApiUtility appApiUtility;

    private static final String TAG = "DataProcess";

    /** Keys of the maps that the download methods return. */
    private static final String MAP_ERRMSG = "ERRMSG";
    private static final String MAP_RESCODE = "RESCODE";
    private static final String MAP_IMAGE = "IMAGE";
    private static final String MAP_FILE = "FILE";

    /** Handler message that carries a progress rate (AsyncTask, AsyncDialogRate). */
    private static final int MSG_SET_DIALOG_RATE = 10103;

    /** The application is read from the context, as AppApiUtility does. */
    public DataProcess(Context context) {
        this.context = context;
        // The cast needs the application object to be AppMain; any other application class fails
        // here with a ClassCastException.
        appMain = ((AppMain) this.context.getApplicationContext());
        appApiUtility = new AppApiUtility(this.context);
    }

    //region network core
    /**
     * A reply parser: the static convStringToItem of an Info class.
     */
    private interface ReplyParser<T> {
        /**
         * May throw on unreadable text; parseReply catches that and falls back to the task's error
         * reply.
         */
        T parse(String reply) throws Exception;
    }

    /**
     * The address of an API on the server of the system settings.
     */
    private String getApiUrl(String apiName) {
        // A missing leading slash is added, so "GetForms" and "/GetForms" give the same address;
        // the rest of the join is done by getApi_ServerUrl.
        return appApiUtility.getApi_ServerUrl(apiName.startsWith("/") ? apiName : "/" + apiName);
    }

    /**
     * The address of an API on the given server host (the login chooses its host).
     */
    private String getApiUrl(String apiName, int host) {
        // The API path is looked up for the app key and the chosen host rather than read from the
        // system settings, which is why login can reach a server before one is saved.
        String apiPath = AppConfig.getAPIURL(context.getResources().getString(R.string.appkey), host);
        if (apiPath == null) apiPath = "";
        // Exactly one slash joins path and name: a path "p" with the name "Login" gives "p/Login",
        // and a path "p/" gives the same.
        return (apiPath.endsWith("/") ? apiPath : apiPath + "/") + apiName;
    }

    /**
     * A copy of the pairs to post. When the caller did not sign them, "sig" is computed over all
     * the pairs and appended last.
     */
    private List<Pair> signParams(List<? extends Pair> params) {
        // The caller's list is never changed; sig, when needed, is appended to this copy only.
        List<Pair> postParams = new ArrayList<Pair>();
        boolean hasSig = false;
        if (params != null) {
            for (Pair pair : params) {
                // Null entries are dropped, so they reach neither the body nor the signature.
                if (pair == null) continue;
                postParams.add(pair);
                // Only the key is checked; a caller-supplied "sig" is trusted as is, whatever its
                // value.
                if ("sig".equals(pair.first)) hasSig = true;
            }
        }
        // When the pairs are already signed they are posted untouched. forget depends on this: it
        // signs first, adds api_ver, and the second pass through here leaves the signature alone.
        if (!hasSig) {
            ParamSigner sig = new ParamSigner();
            sig.addParams(postParams);
            // The signer is filled before sig is appended, so the signature covers every other
            // pair and never itself. The key comes from the app key resource, so the same pairs on
            // another app key sign differently.
            postParams.add(new Pair("sig", ParamSigner.signRequest(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
        }
        return postParams;
    }

    /**
     * A reply of the shape every Info class reads, for a request that did not reach the server.
     */
    private String getErrorReply(AppAsyncTaskCode taskCode, String status, String code, String message) {
        JSONObject json = new JSONObject();
        // JSONObject.put with these fixed string keys and string values has nothing to fail on, so
        // the empty catch below is not reached in practice and the text is always built.
        try {
            json.put("status", status);
            // The code is the task's error id followed by the suffix; with no task the suffix
            // stands alone, so callers can still tell no-network from a failed call.
            json.put("code", (taskCode == null ? "" : taskCode.getErrID()) + code);
            json.put("msg", message);
            // An empty errtrace is written so every Info parser finds the key it reads.
            json.put("errtrace", "");
        } catch (Exception e) {
        }
        return json.toString();
    }

    /**
     * Builds the error reply for a request that reached the network but failed. The task's error
     * text gets the detail in brackets, e.g. the text plus "(HTTP 500)" or
     * "(SocketTimeoutException)". taskCode must not be null here, since its error text is read
     * before anything else.
     */
    private String getNetErrorReply(AppAsyncTaskCode taskCode, String detail) {
        String message = context.getResources().getString(taskCode.getErrMsg());
        if (!AppUtility.isEmptyString(detail)) {
            message += "(" + detail + ")";
        }
        return getErrorReply(taskCode, AppConfig.JSON_netError, ItemAppStatus.CODE_API_FAIL, message);
    }

    private String getNoNetReply(AppAsyncTaskCode taskCode) {
        // The status AppConfig.JSON_netNotConnect lets screens tell a missing network from a
        // server failure, whose status is AppConfig.JSON_netError.
        return getErrorReply(taskCode, AppConfig.JSON_netNotConnect, ItemAppStatus.CODE_NO_NET,
                context.getResources().getString(R.string.http_netNotConnect));
    }

    /**
     * An https address goes through HttpsURLConnectionProcess (the bundled roots); any other
     * address gets a plain POST connection with the same time-outs. A read time-out above 0
     * replaces the default one.
     */
    private HttpURLConnection openConnection(String serverUrl, int readTimeout) throws IOException {
        HttpURLConnection connection;
        // Locale.US keeps the lower-casing independent of the device language, so an upper-case
        // "HTTPS" scheme is still routed to the https path.
        if (serverUrl.toLowerCase(Locale.US).startsWith("https")) {
            // Every setting of the https connection comes from HttpsURLConnectionProcess; this
            // method only sets the read time-out and turns off caching afterwards.
            connection = HttpsURLConnectionProcess.createHttpsURLConnection(context, serverUrl);
        } else {
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            // The plain connection gives up after 10 seconds if no connection is made, and reads
            // wait AppConfig.SOCKET_TIMEOUT unless overridden below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(AppConfig.SOCKET_TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
        }
        // Zero keeps the connection's own read time-out. The long sync callers pass
        // AppConfig.SOCKET_TIMEOUT_LONG, which is set on both kinds of connection.
        if (readTimeout > 0) {
            connection.setReadTimeout(readTimeout);
        }
        // Caching is turned off for both kinds of connection, so each POST goes to the server.
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Writes the form-encoded pairs as the request body.
     */
    private void writeRequest(HttpURLConnection connection, List<Pair> params) throws IOException {
        // The body is encoded first because the fixed length must count bytes, not characters: a
        // Chinese character is one char but three UTF-8 bytes.
        byte[] body = appApiUtility.getRequestData(params).getBytes("UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // This must come before getOutputStream. It sends Content-Length and streams the body
        // without buffering, and writing more or fewer bytes than declared fails the request.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream os = connection.getOutputStream();
        try {
            os.write(body);
            os.flush();
        } finally {
            // Closing the stream in finally frees it even when the write throws; the exception
            // still reaches postRequest or fetchToFile.
            os.close();
        }
    }

    /**
     * Copies the response body to out. With a handler and a known length, the progress rate of
     * the task is sent as it goes.
     */
    private long copyResponse(HttpURLConnection connection, OutputStream out, AppAsyncTaskCode rateTask, Handler handler) throws IOException {
        // getContentLength gives -1 when the server sends no length (for example with chunked
        // encoding); the lTotal > 0 check below then sends no progress messages at all.
        long lTotal = connection.getContentLength();
        long lRead = 0;
        // Starting below any real rate makes the first computed rate always go out, even when it
        // is 0.
        int iLastRate = -1;
        InputStream is = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int iRead;
            while ((iRead = is.read(buffer)) != -1) {
                out.write(buffer, 0, iRead);
                lRead += iRead;
                if (handler != null && lTotal > 0) {
                    // The rate is whole percent and rounds down. With 20000 bytes in 8192-byte
                    // reads it goes 40 (8192), 81 (16384), then 100 (20000).
                    int iRate = (int) (lRead * 100 / lTotal);
                    // Only changed rates are sent, so many small reads do not flood the handler
                    // with equal values.
                    if (iRate != iLastRate) {
                        iLastRate = iRate;
                        sendRate(handler, rateTask, iRate);
                    }
                }
            }
        } finally {
            is.close();
        }
        // The byte count lets fetchToFile tell an empty body from a real file.
        return lRead;
    }

    /**
     * The progress rate message the screens' handlers read (10103 with AsyncTask and
     * AsyncDialogRate).
     */
    private void sendRate(Handler handler, AppAsyncTaskCode taskCode, int iRate) {
        if (handler == null) return;
        // A new Message is built per call because a message already sent cannot be reused.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // With no task, the message carries tc_None's code, so the handler's read of "AsyncTask"
        // never finds a missing value.
        bundle.putString("AsyncTask", (taskCode == null ? AppAsyncTaskCode.tc_None : taskCode).getCode());
        bundle.putInt("AsyncDialogRate", iRate);
        msg.setData(bundle);
        msg.what = MSG_SET_DIALOG_RATE;
        handler.sendMessage(msg);
    }

    /**
     * The text of a reply, without a leading byte order mark.
     */
    private static String toReplyText(byte[] data) throws UnsupportedEncodingException {
        String reply = new String(data, "UTF-8");
        // String.trim does not remove U+FEFF, so without this a reply that starts with a byte
        // order mark would fail isJsonText and be taken as an error.
        if (reply.length() > 0 && reply.charAt(0) == '\uFEFF') {
            reply = reply.substring(1);
        }
        return reply;
    }

    /**
     * True when the text is a JSON object or array, which is what every API replies.
     */
    private static boolean isJsonText(String text) {
        if (text == null) return false;
        String trimmed = text.trim();
        // Only the first non-blank character is checked. A truncated object passes here and is
        // caught later when parseReply cannot read it.
        return trimmed.startsWith("{") || trimmed.startsWith("[");
    }

    /**
     * Posts the pairs to the address and returns the reply text; a request that fails returns
     * the error reply of the task instead, so the result is never null.
     */
    private String postRequest(AppAsyncTaskCode apiTask, String serverUrl, List<? extends Pair> params, int readTimeout,
                               AppAsyncTaskCode rateTask, Handler handler) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "postRequest.url=" + serverUrl);
        // The network check comes first, so no connection is opened and no signing is done when
        // the device is offline.
        if (!McpUtility.chk3G_WifiIsConnect(context)) {
            return getNoNetReply(apiTask);
        }
        HttpURLConnection connection = null;
        try {
            // Signing is inside the try, so a failure in the signer becomes an error reply instead
            // of reaching the caller.
            List<Pair> postParams = signParams(params);
            connection = openConnection(serverUrl, readTimeout);
            writeRequest(connection, postParams);
            // This sends the body and waits for the status line. Anything but 200, even another
            // 2xx, counts as a failure below.
            int iCode = connection.getResponseCode();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "postRequest.responseCode=" + iCode);
            if (iCode != HttpURLConnection.HTTP_OK) {
                return getNetErrorReply(apiTask, "HTTP " + iCode);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Progress is reported under rateTask, which can differ from apiTask, whose error id
            // and text are used for failures.
            copyResponse(connection, bos, rateTask, handler);
            String reply = toReplyText(bos.toByteArray());
            // A 200 whose body is not JSON, such as a proxy or login page, becomes the task's
            // error reply with no detail in brackets.
            if (!isJsonText(reply)) {
                return getNetErrorReply(apiTask, "");
            }
            return reply;
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "postRequest.Exception=" + ex.getMessage());
            // Only the exception's class name goes into the message, e.g.
            // "(UnknownHostException)"; its full text goes to the trace.
            return getNetErrorReply(apiTask, ex.getClass().getSimpleName());
        } finally {
            // The connection is released on every path, including the early returns above.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Posts to the task's API (named by its code) and returns the reply text.
     */
    private String postApi(AppAsyncTaskCode apiTask, List<? extends Pair> params) {
        // The API name is the task's own code, with the default read time-out and no handler, so
        // no progress messages are sent.
        return postRequest(apiTask, getApiUrl(apiTask.getCode()), params, 0, apiTask, null);
    }

    /**
     * Parses the reply; a reply the parser cannot read is replaced by the task's error reply, so
     * the caller gets the same Info shape either way.
     */
    private <T> T parseReply(AppAsyncTaskCode apiTask, String reply, ReplyParser<T> parser) {
        try {
            // A parser that returns null is handled the same way as one that throws.
            T item = parser.parse(reply);
            if (item != null) return item;
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "parseReply." + apiTask.getCode() + ".Exception=" + ex.getMessage());
        }
        try {
            // The fallback is the parser's reading of the task's error reply, so the caller still
            // gets an Info object it can check for the error status.
            return parser.parse(getNetErrorReply(apiTask, ""));
        } catch (Exception ex) {
            // Null is returned only when the parser cannot read even its own error shape.
            return null;
        }
    }

    private <T> T callApi(AppAsyncTaskCode apiTask, List<? extends Pair> params, ReplyParser<T> parser) {
        return parseReply(apiTask, postApi(apiTask, params), parser);
    }

    private <T> T callApi(AppAsyncTaskCode apiTask, List<? extends Pair> params, AppAsyncTaskCode rateTask, Handler handler, ReplyParser<T> parser) {
        // Progress falls back to the API's own task when the caller names none.
        AppAsyncTaskCode progressTask = (rateTask == null) ? apiTask : rateTask;
        return parseReply(apiTask, postRequest(apiTask, getApiUrl(apiTask.getCode()), params, 0, progressTask, handler), parser);
    }

    /**
     * Posts a multipart request with the files (pairs of field name and local path) through
     * McpUtility.sendMcpFile, as AppApiUtility does for its uploads, and returns the reply text.
     */
    private String postFiles(AppAsyncTaskCode apiTask, String apiName, List<? extends Pair> fileParams, List<? extends Pair> params) {
        if (!McpUtility.chk3G_WifiIsConnect(context)) {
            return getNoNetReply(apiTask);
        }
        try {
            // Only the plain pairs are signed; the files themselves are not part of the signature.
            // The address uses the given API name, which can differ from the task's code
            // (uploadFile).
            Map result = AppUtility.mcpUtility.sendMcpFile(getApiUrl(apiName), fileParams, signParams(params));
            // sendMcpFile reports success by an empty "ERRMSG"; the reply body is then under
            // "DATA".
            if (AppUtility.isEmptyString((String) result.get("ERRMSG"))) {
                String reply = (String) result.get("DATA");
                // A non-JSON body is replaced by the task's error reply, just as in postRequest.
                return isJsonText(reply) ? reply : getNetErrorReply(apiTask, "");
            }
            // The uploader's own message goes in brackets after the task's error text.
            return getNetErrorReply(apiTask, (String) result.get("ERRMSG"));
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "postFiles.Exception=" + ex.getMessage());
            return getNetErrorReply(apiTask, ex.getClass().getSimpleName());
        }
    }
    //endregion

    //region login and account
    public InfoAppVersion checkVersion(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        // Progress goes out under the caller's task code, while errors carry the version-check
        // task's id and text.
        return callApi(AppAsyncTaskCode.tc_VersionCheckTask, params, appAsyncTaskCode, handler, InfoAppVersion::convStringToItem);
    }

    /**
     * Logs in on the given server host; the host decides the server the request goes to.
     */
    public InfoLoginApp login(List<? extends Pair> params, int host) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_LoginTask;
        // The address is built for the host passed in, not for the server in the system settings,
        // since the login chooses the host.
        String reply = postRequest(taskCode, getApiUrl(taskCode.getCode(), host), params, 0, taskCode, null);
        return parseReply(taskCode, reply, InfoLoginApp::convStringToItem);
    }

    /**
     * The login again (re-login of a screen), on the server host passed.
     */
    public InfoLoginApp appLogin(List<? extends Pair> params, int host) {
        // Calls login with the same arguments and nothing added.
        return login(params, host);
    }

    /**
     * The forgotten password request. The API version is sent with the signed pairs, outside the
     * signature.
     */
    public InfoLoginApp forget(List<? extends Pair> params, int apiVersion) {
        // The resulting order is: the caller's pairs, then sig, then api_ver last.
        List<Pair> postParams = signParams(params);
        postParams.add(new Pair("api_ver", String.valueOf(apiVersion)));
        // callApi signs again through signParams, but finds sig already present, so api_ver stays
        // outside the signature.
        return callApi(AppAsyncTaskCode.tc_Forget, postParams, InfoLoginApp::convStringToItem);
    }

    public InfoLogoutApp logout(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_LogoutTask, params, InfoLogoutApp::convStringToItem);
    }

    public InfoGetTrialAccount getTrialAccount(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetTrialAccountTask, params, InfoGetTrialAccount::convStringToItem);
    }

    public InfoAppChangePW changePassword(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_ChangePwTask, params, InfoAppChangePW::convStringToItem);
    }

    /**
     * The password rules; an empty server address uses the server of the system settings.
     */
    public InfoGetPWRules getPwRules(List<? extends Pair> params, String serverUrl) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_PwRulesTask;
        // A given server address gets exactly one slash before the task code, so the rules can be
        // read from a server other than the one in the settings, e.g. before login.
        String url = AppUtility.isEmptyString(serverUrl) ? getApiUrl(taskCode.getCode())
                : (serverUrl.endsWith("/") ? serverUrl : serverUrl + "/") + taskCode.getCode();
        return parseReply(taskCode, postRequest(taskCode, url, params, 0, taskCode, null), InfoGetPWRules::convStringToItem);
    }

    public InfoGetServer getServer(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetServer, params, InfoGetServer::convStringToItem);
    }

    public InfoUserList getUserList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetUserListTask, params, InfoUserList::convStringToItem);
    }

    public InfoGetDataAuthByUser getDataAuthByUser(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetDataAuthByUser, params, InfoGetDataAuthByUser::convStringToItem);
    }

    public InfoGetLineAccountList getLineAccountList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetLineAccountList, params, InfoGetLineAccountList::convStringToItem);
    }

    /**
     * Registers the push id of the device for the login token.
     */
    public InfoAppPushID bindPushId(String token, String pushType, String pushId) {
        // The caller passes no pairs here; the token, push type and push id are posted, followed
        // by the sig that signParams appends.
        List<Pair> params = new ArrayList<Pair>();
        params.add(new Pair("token", token));
        params.add(new Pair("pushtype", pushType));
        params.add(new Pair("pushtoken", pushId));
        return callApi(AppAsyncTaskCode.tc_AppPushIDTask, params, InfoAppPushID::convStringToItem);
    }

    public InfoAppPushID registerPushId(String token, String pushType, String pushId) {
        // Calls bindPushId with the same arguments.
        return bindPushId(token, pushType, pushId);
    }

    /**
     * The server time (getLocalTime, yyyy-MM-dd HH:mm:ss), for the login token. No task code
     * names it, so the API is named after this method.
     */
    public InfoGetTime getServerTimeInfo() {
        // No task code names this API, so tc_None supplies the error id and text for a failed
        // call.
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_None;
        List<Pair> params = new ArrayList<Pair>();
        // The token is read from the saved login parameters at call time, so this call only makes
        // sense after a login has stored one.
        params.add(new Pair("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
        // The API name is the literal string here, not a task code.
        String reply = postRequest(taskCode, getApiUrl("getServerTimeInfo"), params, 0, taskCode, null);
        return parseReply(taskCode, reply, InfoGetTime::convStringToItem);
    }

    public InfoGetTime fetchServerTime() {
        // Calls getServerTimeInfo and returns its result unchanged.
        return getServerTimeInfo();
    }

    public InfoGetAddressByCoordinate getAddressByCoordinate(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetAddressByCoordinate, params, InfoGetAddressByCoordinate::convStringToItem);
    }

    public InfoGetTagsList getTagsList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetTagsList, params, InfoGetTagsList::convStringToItem);
    }
    //endregion

    //region messages and notifications
    public InfoJobNotifyList getJobNotifyList(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        // Progress is reported under the caller's task code when given, otherwise under the notify
        // list's own.
        return callApi(AppAsyncTaskCode.tc_JobNotifyListTask, params, appAsyncTaskCode, handler, InfoJobNotifyList::convStringToItem);
    }

    public InfoMsgList getMsgList(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        // As with the other handler methods, a null handler sends no progress but the call still
        // runs.
        return callApi(AppAsyncTaskCode.tc_MessageListTask, params, appAsyncTaskCode, handler, InfoMsgList::convStringToItem);
    }

    public InfoMsgRead setMsgRead(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_MessageIsReadTask, params, InfoMsgRead::convStringToItem);
    }

    public InfoMsgSurveyAnswer sendMsgSurveyAnswer(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_MsgSurveyAnswerTask, params, InfoMsgSurveyAnswer::convStringToItem);
    }
    //endregion

    //region jobs
    /**
     * The jobs reply as text (the caller parses it). A long read time-out is used when asked, for
     * a full sync; the previous batch count only goes to the trace.
     */
    public String getJobsInfo(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler, String preBatchCount, boolean isSetLongSocketTime) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_JobsInfoTask;
        // Both arguments go only to the trace; the request pairs come from the caller alone.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobsInfo.preBatchCount=" + preBatchCount + ", isSetLongSocketTime=" + isSetLongSocketTime);
        // A long read time-out is used only when asked; otherwise the connection's default
        // applies.
        String reply = postRequest(taskCode, getApiUrl(taskCode.getCode()), params,
                isSetLongSocketTime ? AppConfig.SOCKET_TIMEOUT_LONG : 0,
                appAsyncTaskCode == null ? taskCode : appAsyncTaskCode, handler);
        // The callers name a cache file (jobinfo_schedule, jobinfo_msg) and read the reply back
        // from it when the result is that name (see schedule_list and JobsInfoThread).
        if (preBatchCount == null || preBatchCount.isEmpty()) return reply;
        // The reply, error replies included, overwrites any earlier file of that name in the app's
        // cache folder.
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), preBatchCount))) {
            out.write(reply.getBytes("UTF-8"));
        } catch (IOException e) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "getJobsInfo.IOException=" + e.getMessage());
            // If the file cannot be written, the text itself is returned; since it differs from
            // the name, the caller reads it as text.
            return reply;
        }
        // Returning the name signals that the reply is in the file and not in this string.
        return preBatchCount;
    }

    public InfoMsgRead setJobsRead(List<? extends Pair> params) {
        // Jobs use the same MsgRead parser as messages; only the task, and so the API and error
        // text, differ.
        return callApi(AppAsyncTaskCode.tc_JobsIsReadTask, params, InfoMsgRead::convStringToItem);
    }

    public InfoGetJobsInfoOnlyCusts getJobsInfoOnlyCusts(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        // Progress goes to the caller's task code when one is given.
        return callApi(AppAsyncTaskCode.tc_GetJobsInfoOnlyCusts, params, appAsyncTaskCode, handler, InfoGetJobsInfoOnlyCusts::convStringToItem);
    }

    public InfoSentJobReport sentJobReport(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_SentJobReportTask, params, InfoSentJobReport::convStringToItem);
    }

    /**
     * The job process descriptions, read as server phrases of the content type.
     */
    public InfoJobProcDescList getJobProcDescList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_JobProcDescListTask, params,
                reply -> InfoJobProcDescList.convStringToItem(reply, ItemAid.eAidFrom.server, ItemAid.eAidType.content));
    }

    public InfoGetJobAssignChangeList getJobAssignChangeList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetJobAssignChangeListTask, params, InfoGetJobAssignChangeList::convStringToItem);
    }

    public InfoUpdJobAssign updJobAssign(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_UpdJobAssign, params, InfoUpdJobAssign::convStringToItem);
    }

    public InfoAddJobAssign addJobAssign(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_AddJobAssignTask, params, InfoAddJobAssign::convStringToItem);
    }

    public InfoGetJobCanDelAssignList getJobCanDelAssignList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetJobCanDelAssignListTask, params, InfoGetJobCanDelAssignList::convStringToItem);
    }

    public InfoForAddJob getInfoForAddJob(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetInfoForAddJob, params, InfoForAddJob::convStringToItem);
    }

    public InfoOneCustInfoForAddJob getOneCustInfoForAddJob(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetOneCustInfoForAddJob, params, InfoOneCustInfoForAddJob::convStringToItem);
    }

    public InfoAddJob addJob(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_AddJob, params, InfoAddJob::convStringToItem);
    }

    public InfoGetLocation getLocation(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetLocation, params, InfoGetLocation::convStringToItem);
    }

    public InfoCancelJob cancelJob(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_CancelJob, params, InfoCancelJob::convStringToItem);
    }

    public InfoQryJobsListByCust qryJobsListByCust(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_QryJobsListByCust, params, InfoQryJobsListByCust::convStringToItem);
    }

    public InfoGetPDFLink getPDFLink(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        return callApi(AppAsyncTaskCode.tc_GetPDFLink, params, appAsyncTaskCode, handler, InfoGetPDFLink::convStringToItem);
    }

    public InfoGetJobByDateAndUserAuth getJobByDateAndUserAuth(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetJobByDateAndUserAuth, params, InfoGetJobByDateAndUserAuth::convStringToItem);
    }

    public InfoGetJobDetailForManager getJobDetailForManager(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        return callApi(AppAsyncTaskCode.tc_GetJobDetailForManager, params, appAsyncTaskCode, handler, InfoGetJobDetailForManager::convStringToItem);
    }

    public InfoSendJobMsgByManager sendJobMsgByManager(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        return callApi(AppAsyncTaskCode.tc_SendJobMsgByManager, params, appAsyncTaskCode, handler, InfoSendJobMsgByManager::convStringToItem);
    }

    public InfoUpdJobContent updJobContent(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_UpdJobContent, params, InfoUpdJobContent::convStringToItem);
    }

    public InfoGetJobDetail getJobDetail(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        return callApi(AppAsyncTaskCode.tc_GetJobDetail, params, appAsyncTaskCode, handler, InfoGetJobDetail::convStringToItem);
    }

    public InfoGetProcStatus getProcStatus(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetProcStatus, params, InfoGetProcStatus::convStringToItem);
    }

    public InfoGetJobContentVocabList getJobContentVocabList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetJobContentVocabList, params, InfoGetJobContentVocabList::convStringToItem);
    }

    public InfoDelJobAtt2 delJobAtt2(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_DelJobAtt2, params, InfoDelJobAtt2::convStringToItem);
    }

    public InfoEquipmentCustDetail getEquipmentCustDetail(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetEquipmentCustDetail, params, InfoEquipmentCustDetail::convStringToItem);
    }

    public InfoUpdJobStatus updJobProcessStatus(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_UpdJobProcessStatus, params, InfoUpdJobStatus::convStringToItem);
    }

    public InfoUpdJobStatus updJobStatus(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_UpdJobStatus, params, InfoUpdJobStatus::convStringToItem);
    }

    public InfoGetJobRenewRelation getJobRenewRelation(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetJobRenewRelation, params, InfoGetJobRenewRelation::convStringToItem);
    }

    public InfoGetJobTemplate getJobTemplate(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetJobTemplate, params, InfoGetJobTemplate::convStringToItem);
    }

    public InfoGetContractList getContractList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetContractList, params, InfoGetContractList::convStringToItem);
    }

    public InfoJobAskToInfoByUser getJobAskToInfoByUser(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetJobAskToInfoByUserTask, params, InfoJobAskToInfoByUser::convStringToItem);
    }

    public InfoUpdJobAskToReply updJobAskToReply(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_UpdJobAskToReplyTask, params, InfoUpdJobAskToReply::convStringToItem);
    }

    public InfoGetPiRouteList getPiRouteList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetPiRouteList, params, InfoGetPiRouteList::convStringToItem);
    }

    public InfoGetPiRoutePointList getPiRoutePointList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetPiRoutePointList, params, InfoGetPiRoutePointList::convStringToItem);
    }

    /**
     * The customer queries share one API per action; the action also tells the parser what the
     * data holds (10301 types, 10302 groups, 10303 list, 10304 personal, 10305 company detail).
     */
    public InfoCusthistData getCustHist(List<? extends Pair> params, int action) {
        // Maps the action to a task: 10301 types, 10302 groups, 10304 personal detail, 10305
        // company detail, and 10303 or any other value the customer list.
        AppAsyncTaskCode taskCode;
        switch (action) {
            case 10301:
                taskCode = AppAsyncTaskCode.tc_GetCustTypeList;
                break;
            case 10302:
                taskCode = AppAsyncTaskCode.tc_GetCustGroupList;
                break;
            case 10304:
                taskCode = AppAsyncTaskCode.tc_GetPersonalCustDetail;
                break;
            case 10305:
                taskCode = AppAsyncTaskCode.tc_GetCompCustDetail;
                break;
            case 10303:
            default:
                taskCode = AppAsyncTaskCode.tc_GetCustList;
                break;
        }
        // The parser gets the action as passed, even an unknown one that was sent to the list API.
        return callApi(taskCode, params, reply -> InfoCusthistData.convStringToItem(reply, action));
    }
    //endregion

    //region forms
    public InfoGetForms getForms(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetForms, params, InfoGetForms::convStringToItem);
    }

    public InfoGetForms getOneForm(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetOneForm, params, InfoGetForms::convStringToItem);
    }

    public InfoSendFormData sendFormData(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_SendFormResult, params, InfoSendFormData::convStringToItem);
    }

    public InfoGetFormList getFormList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetFormList, params, InfoGetFormList::convStringToItem);
    }

    public InfoGetFormDataListByJob getFormDataListByJob(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetFormDataListByJob, params, InfoGetFormDataListByJob::convStringToItem);
    }

    public InfoGetFormDataByReplyID getFormDataByReplyID(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetFormDataByReplyID, params, InfoGetFormDataByReplyID::convStringToItem);
    }

    public InfoGetFormDataByReplyID getFormChangeDetail(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetFormChangeDetail, params, InfoGetFormDataByReplyID::convStringToItem);
    }

    public InfoGetMilFormList getMilFormList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetMilFormList, params, InfoGetMilFormList::convStringToItem);
    }

    public InfoGetJobRequiredFlowFormList getJobRequiredFlowFormList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetJobRequiredFlowFormList, params, InfoGetJobRequiredFlowFormList::convStringToItem);
    }

    public InfoQryMyFormDataListNonJob qryMyFormDataListNonJob(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        return callApi(AppAsyncTaskCode.tc_QryMyFormDataListNonJob, params, appAsyncTaskCode, handler, InfoQryMyFormDataListNonJob::convStringToItem);
    }

    public InfoGetFormTableDetail getFormTableDetail(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetFormTableDetail, params, InfoGetFormTableDetail::convStringToItem);
    }

    public InfoGetSQLiteVersion getSQLiteVersion(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetSQLiteVersion, params, InfoGetSQLiteVersion::convStringToItem);
    }
    //endregion

    //region sign-off flow (bpm)
    public InfoGetFlowForm flowForm(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetFlowForm, params, InfoGetFlowForm::convStringToItem);
    }

    public InfoAddDoc addDoc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_AddDoc, params, InfoAddDoc::convStringToItem);
    }

    public InfoGetDocList docList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetDocList, params, InfoGetDocList::convStringToItem);
    }

    public InfoGetDocDetail docDetail(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetDocDetail, params, InfoGetDocDetail::convStringToItem);
    }

    public InfoSubmitDoc submitDoc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_SubmitDoc, params, InfoSubmitDoc::convStringToItem);
    }

    public InfoRejectDoc rejectDoc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_RejectDoc, params, InfoRejectDoc::convStringToItem);
    }

    public InfoCancelDoc cancelDoc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_CancelDoc, params, InfoCancelDoc::convStringToItem);
    }

    public InfoCcDoc ccDoc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_CcDoc, params, InfoCcDoc::convStringToItem);
    }

    public InfoReplyCC replyCc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_ReplyCC, params, InfoReplyCC::convStringToItem);
    }

    public InfoGetBPMUserList bpmUserList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetBPMUserList, params, InfoGetBPMUserList::convStringToItem);
    }

    public InfoCheckReplyCodes checkReplyCodes(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_CheckReplyCodes, params, InfoCheckReplyCodes::convStringToItem);
    }

    public InfoSetDelegate setDelegate(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_SetDelegate, params, InfoSetDelegate::convStringToItem);
    }

    public InfoGetDelegaterList delegaterList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetDelegaterList, params, InfoGetDelegaterList::convStringToItem);
    }

    public InfoDeleteDoc deleteDoc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_DeleteDoc, params, InfoDeleteDoc::convStringToItem);
    }

    public InfoBatchSubmitDoc batchSubmitDoc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_BatchSubmitDoc, params, InfoBatchSubmitDoc::convStringToItem);
    }

    public InfoRevokeDoc revokeDoc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_RevokeDoc, params, InfoRevokeDoc::convStringToItem);
    }

    public InfoAddSign addSign(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_AddSignTask, params, InfoAddSign::convStringToItem);
    }

    public InfoReplySign replySign(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_ReplySignTask, params, InfoReplySign::convStringToItem);
    }

    public InfoGetCcListForReply ccListForReply(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetCcListForReplyTask, params, InfoGetCcListForReply::convStringToItem);
    }

    public InfoWithdrawDoc withdrawDoc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_WithdrawDoc, params, InfoWithdrawDoc::convStringToItem);
    }

    public InfoAllowReturnSignature allowReturnSignature(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_AllowReturnSignature, params, InfoAllowReturnSignature::convStringToItem);
    }

    public InfoBatchReplyAddSignCC batchReplyAddSignCc(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_BatchReplyAddSignCC, params, InfoBatchReplyAddSignCC::convStringToItem);
    }

    public InfoGetDelegateSetList delegateSetList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetMyDelegateSetList, params, InfoGetDelegateSetList::convStringToItem);
    }

    public InfoGetInfoForAddDelegate infoForAddDelegate(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetInfoForAddDelegate, params, InfoGetInfoForAddDelegate::convStringToItem);
    }

    public InfoAddDelegateSet addDelegateSet(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_AddDelegateSet, params, InfoAddDelegateSet::convStringToItem);
    }

    public InfoDelDelegateSet delDelegateSet(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_DelDelegateSet, params, InfoDelDelegateSet::convStringToItem);
    }

    public InfoGetFlowFormList allFlowFormList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetAllFlowFormList, params, InfoGetFlowFormList::convStringToItem);
    }

    public InfoCalcLeaveHours calcLeaveHours(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_CalcLeaveHours, params, InfoCalcLeaveHours::convStringToItem);
    }

    public InfoCalcOTHours calcOTHours(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_CalcOTHours, params, InfoCalcOTHours::convStringToItem);
    }

    public InfoGetEmployeeLeaveDetailsByYear getEmployeeLeaveDetailsByYear(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetEmployeeLeaveDetailsByYear, params, InfoGetEmployeeLeaveDetailsByYear::convStringToItem);
    }

    public InfoGetEmployeeOtDetailsByYM getEmployeeOtDetailsByYM(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetEmployeeOtDetailsByYM, params, InfoGetEmployeeOtDetailsByYM::convStringToItem);
    }
    //endregion

    //region attendance
    public InfoAttendCurrentSchedule getAttendCurrentSchedule(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetAttendanceGroup, params, InfoAttendCurrentSchedule::convStringToItem);
    }

    public InfoAtdGetClockRemind getClockRemind(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_atd_GetClockRemind, params, InfoAtdGetClockRemind::convStringToItem);
    }

    public InfoAtdCurrentScheduleNew getAttendanceGroup(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_atd_GetCurrentSchedule, params, InfoAtdCurrentScheduleNew::convStringToItem);
    }

    public InfoAtdGetLocationCustEqu getLocationCustEqu(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_atd_GetLocationCustEqu, params, InfoAtdGetLocationCustEqu::convStringToItem);
    }

    public InfoAtdSendPunchData sendPunchData(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_atd_SendPunchData, params, InfoAtdSendPunchData::convStringToItem);
    }

    public InfoAtdNotice getAttendanceNotice(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_atd_GetAttendanceNotice, params, InfoAtdNotice::convStringToItem);
    }

    public InfoAtdSentAttendanceAtt sentAttendanceAtt(List<? extends Pair> fileParams, List<? extends Pair> params) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_atd_SentAttendanceAtt;
        // The upload uses the task's code as the API name; its reply is parsed like any other.
        return parseReply(taskCode, postFiles(taskCode, taskCode.getCode(), fileParams, params), InfoAtdSentAttendanceAtt::convStringToItem);
    }

    public InfoAtdCheckAttendanceAtt checkAttendanceAtt(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_atd_CheckAttendanceAtt, params, InfoAtdCheckAttendanceAtt::convStringToItem);
    }

    public InfoAtdUpdAbnormalwork updAbnormalworkPunchAudit(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_atd_UpdAbnormalwork, params, InfoAtdUpdAbnormalwork::convStringToItem);
    }

    public InfoAtdUpdAbnormalwork updAbnormalworkPunchReply(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_atd_UpdAbnormalworkUser, params, InfoAtdUpdAbnormalwork::convStringToItem);
    }

    /**
     * Uploads the attachment of a punch audit reply.
     */
    public InfoAtdUpdAbnormalwork getAbnormalworkUser(List<? extends Pair> fileParams, List<? extends Pair> params) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_atd_SentAbnormalReplyAtt;
        // Despite its name, this method uploads: its fileParams go to the abnormal reply
        // attachment API.
        return parseReply(taskCode, postFiles(taskCode, taskCode.getCode(), fileParams, params), InfoAtdUpdAbnormalwork::convStringToItem);
    }

    /**
     * The attendance requests that InfoAttendData reads; the request code picks the API and the
     * way the data is parsed (11201 send, 11203 check, 11204 clock remind, 11211 punch detail,
     * 11212 abnormal work, 11213 abnormal work of a user).
     */
    public InfoAttendData requestData(List<? extends Pair> params, int iCase) {
        AppAsyncTaskCode taskCode;
        String apiName;
        switch (iCase) {
            case 11203:
                // 11203 reuses the send task's error id and text but posts to the CheckAttendData
                // API, since no task code of its own names it.
                taskCode = AppAsyncTaskCode.tc_SendAttendData;
                apiName = "CheckAttendData";
                break;
            case 11204:
                taskCode = AppAsyncTaskCode.tc_GetClockRemind;
                apiName = taskCode.getCode();
                break;
            case 11211:
                taskCode = AppAsyncTaskCode.tc_GetPunchDetail;
                apiName = taskCode.getCode();
                break;
            case 11212:
                taskCode = AppAsyncTaskCode.tc_GetAbnormalwork;
                apiName = taskCode.getCode();
                break;
            case 11213:
                taskCode = AppAsyncTaskCode.tc_GetAbnormalworkUser;
                apiName = taskCode.getCode();
                break;
            case 11201:
            // 11201 and any unknown code post to the send API, but the parser below still gets the
            // code as given.
            default:
                taskCode = AppAsyncTaskCode.tc_SendAttendData;
                apiName = taskCode.getCode();
                break;
        }
        // The address comes from apiName, while errors and progress use taskCode.
        String reply = postRequest(taskCode, getApiUrl(apiName), params, 0, taskCode, null);
        // The parser is told the request code, since one Info class reads the replies of every
        // case.
        return parseReply(taskCode, reply, text -> InfoAttendData.convStringToItem(text, iCase));
    }

    public InfoAttendData requestAttendData(List<? extends Pair> params, int iCase) {
        // Calls requestData with the same arguments.
        return requestData(params, iCase);
    }

    /**
     * Uploads the photo of an attendance record (request code 11202).
     */
    public InfoAttendData uploadFile(List<? extends Pair> fileParams, List<? extends Pair> params) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_SendAttendData;
        // The API name is the literal "SendAttendPicData", and the reply is read as request code
        // 11202.
        return parseReply(taskCode, postFiles(taskCode, "SendAttendPicData", fileParams, params),
                text -> InfoAttendData.convStringToItem(text, 11202));
    }

    /**
     * Uploads the attachment of an abnormal work reply; the reply reads as request code 11202.
     */
    public InfoAttendData uploadAttendFile(List<? extends Pair> fileParams, List<? extends Pair> params) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_atd_SentAbnormalReplyAtt;
        // The abnormal-reply upload API is used, but the reply is read with InfoAttendData's 11202
        // rules.
        return parseReply(taskCode, postFiles(taskCode, taskCode.getCode(), fileParams, params),
                text -> InfoAttendData.convStringToItem(text, 11202));
    }

    /**
     * The reply of a schedule query, kept in the cache file the name gives (the caller reads it
     * from there; the reply as text when it could not be kept); a long read time-out is used when asked.
     */
    private String postScheduleQuery(AppAsyncTaskCode apiTask, List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode,
                                     Handler handler, String sName, boolean isSetLongSocketTime) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, apiTask.getCode() + "." + sName + ", isSetLongSocketTime=" + isSetLongSocketTime);
        // A long read time-out is used when asked; progress goes to the caller's task when one is
        // given.
        String reply = postRequest(apiTask, getApiUrl(apiTask.getCode()), params,
                isSetLongSocketTime ? AppConfig.SOCKET_TIMEOUT_LONG : 0,
                appAsyncTaskCode == null ? apiTask : appAsyncTaskCode, handler);
        // The callers name a cache file (atd_sch_list, atd_sch_detail, atd_sch_common) and read the
        // reply back from it when the result is that name (see ShiftMaintainHandler, as getJobsInfo).
        if (reply == null || sName == null || sName.isEmpty()) return reply;
        // Error replies are saved too, so the caller must still check the status of what it reads
        // back from the file.
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), sName))) {
            out.write(reply.getBytes("UTF-8"));
        } catch (IOException e) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "postScheduleQuery.IOException=" + e.getMessage());
            // A failed write returns the text, which the caller tells apart from the name it
            // passed.
            return reply;
        }
        return sName;
    }

    public String getAttendanceScheduleList(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler, String sName, boolean isSetLongSocketTime) {
        // Each of these four schedule queries differs only in its task, and so in its API and
        // error text.
        return postScheduleQuery(AppAsyncTaskCode.tc_GetAttendanceScheduleListTask, params, appAsyncTaskCode, handler, sName, isSetLongSocketTime);
    }

    public String getAtdPreScheduleDetail(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler, String sName, boolean isSetLongSocketTime) {
        return postScheduleQuery(AppAsyncTaskCode.tc_GetAtdPreScheduleDetailTask, params, appAsyncTaskCode, handler, sName, isSetLongSocketTime);
    }

    public String getZallaVoDetail(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler, String sName, boolean isSetLongSocketTime) {
        return postScheduleQuery(AppAsyncTaskCode.tc_GetZallaVoDetailTask, params, appAsyncTaskCode, handler, sName, isSetLongSocketTime);
    }

    public String chkZallaVoDetailByRule(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler, String sName, boolean isSetLongSocketTime) {
        return postScheduleQuery(AppAsyncTaskCode.tc_ChkZallaVoDetailByRule, params, appAsyncTaskCode, handler, sName, isSetLongSocketTime);
    }

    public String updZallaVoDetail(List<? extends Pair> params) {
        // The reply comes back as raw JSON text, unparsed; on failure that text is the task's
        // error reply.
        return postApi(AppAsyncTaskCode.tc_UpdZallaVoDetail, params);
    }

    public InfoAtdEmpOneScheduleInfos getAtdEmpOneScheduleInfos(List<? extends Pair> params) {
        // The parsed reply carries one employee's schedule details.
        return callApi(AppAsyncTaskCode.tc_GetAtdEmpOneScheduleInfosTask, params, InfoAtdEmpOneScheduleInfos::convStringToItem);
    }

    public InfoAttendanceParamList getAttendanceParamList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GetAttendanceParamListTask, params, InfoAttendanceParamList::convStringToItem);
    }

    public InfoUpdAttendanceScheduleList updAttendanceScheduleList(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_UpdAttendanceScheduleListTask, params, InfoUpdAttendanceScheduleList::convStringToItem);
    }

    public InfoCustomOvertimeReply customOvertimeReply(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_CustomOvertimeReplyTask, params, InfoCustomOvertimeReply::convStringToItem);
    }

    public InfoUpdAtdPreScheduleDetailResponse updAtdPreScheduleDetail(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_UpdAtdPreScheduleDetailTask, params, InfoUpdAtdPreScheduleDetailResponse::convStringToItem);
    }

    public InfoGenScheduleData genScheduleData(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_GenScheduleData, params, InfoGenScheduleData::convStringToItem);
    }

    public InfoReleaseZallaVo releaseZallaVo(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_ReleaseZallaVo, params, InfoReleaseZallaVo::convStringToItem);
    }

    public InfoCancelReleaseZallaVo cancelReleaseZallaVo(List<? extends Pair> params) {
        return callApi(AppAsyncTaskCode.tc_CancelReleaseZallaVo, params, InfoCancelReleaseZallaVo::convStringToItem);
    }
    //endregion

    //region uploads
    public InfoSentFormDataAtt sendFormDataAtt(List<? extends Pair> fileParams, List<? extends Pair> params) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_SentFormDataAtt;
        return parseReply(taskCode, postFiles(taskCode, taskCode.getCode(), fileParams, params), InfoSentFormDataAtt::convStringToItem);
    }

    public InfoSentJobReportAtt sendJobReportAtt(List<? extends Pair> fileParams, List<? extends Pair> params) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_SentJobReportAttTask;
        return parseReply(taskCode, postFiles(taskCode, taskCode.getCode(), fileParams, params), InfoSentJobReportAtt::convStringToItem);
    }

    /**
     * Uploads an attachment file: its cache copy when there is one, else its source. A source
     * given as a content address is copied to a temporary file first. The task's rate goes to the
     * handler at the start and at the end.
     */
    public InfoUploadAttachment uploadAttachment(ItemAppFile itemAppFile, List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode,
                                                 Handler handler, String sFileID) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_UploadAttachment;
        // Progress goes out under the caller's task when given, else under the upload task.
        AppAsyncTaskCode rateTask = appAsyncTaskCode == null ? taskCode : appAsyncTaskCode;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "uploadAttachment.fileId=" + sFileID);
        // Rate 0 is sent before any work, so a dialog can show the upload has begun.
        sendRate(handler, rateTask, 0);
        // The cached copy is preferred. The source path is used only when the cache path is empty.
        String sPath = AppUtility.isEmptyString(itemAppFile.getFile_cache_path()) ? itemAppFile.getFile_source_path() : itemAppFile.getFile_cache_path();
        File tempFile = null;
        String reply;
        try {
            if (sPath != null && sPath.startsWith("content://")) {
                String sName = AppUtility.isEmptyString(itemAppFile.getFile_name()) ? sFileID : itemAppFile.getFile_name();
                // The name is "upload_", the current milliseconds, "_" and the file's name (or
                // sFileID when it has none), so two uploads of the same file do not overwrite each
                // other.
                tempFile = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + "_" + sName);
                InputStream is = context.getContentResolver().openInputStream(Uri.parse(sPath));
                // A resolver that gives no stream counts as a failed upload with the detail
                // "IOException".
                if (is == null) throw new IOException("no content");
                OutputStream os = new FileOutputStream(tempFile);
                try {
                    byte[] buffer = new byte[8192];
                    int iRead;
                    while ((iRead = is.read(buffer)) != -1) {
                        os.write(buffer, 0, iRead);
                    }
                } finally {
                    os.close();
                    // Both streams are closed even when the copy fails part way.
                    is.close();
                }
                // From here on the temporary copy is uploaded in place of the content address.
                sPath = tempFile.getAbsolutePath();
            }
            List<Pair> fileParams = new ArrayList<Pair>();
            // The uploader receives the file under the field name "file".
            fileParams.add(new Pair("file", sPath));
            reply = postFiles(taskCode, taskCode.getCode(), fileParams, params);
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "uploadAttachment.Exception=" + ex.getMessage());
            // A failed copy becomes the upload task's error reply, so the caller gets an
            // InfoUploadAttachment either way.
            reply = getNetErrorReply(taskCode, ex.getClass().getSimpleName());
        } finally {
            // The temporary copy is removed after both success and failure; the source and cache
            // files are never touched.
            if (tempFile != null) tempFile.delete();
        }
        // Rate 100 is sent even when the upload failed, so a waiting dialog always reaches its
        // end.
        sendRate(handler, rateTask, 100);
        return parseReply(taskCode, reply, InfoUploadAttachment::convStringToItem);
    }
    //endregion

    //region attachment addresses
    /**
     * The download address of an attached file on the server of the system settings, e.g.
     * "&lt;api path&gt;GetAttachFile?file_id=F123". An address that is already a full URL is kept.
     */
    public String getFileUrl(String sFileID) {
        // An empty id gives an empty address, not a request to the bare API.
        if (AppUtility.isEmptyString(sFileID)) return "";
        // An id that already starts with "http" (any case) is returned as it is.
        if (sFileID.toLowerCase(Locale.US).startsWith("http")) return sFileID;
        String sID;
        try {
            // The id is URL-encoded so it is safe in the query: "a b/c" becomes "a+b%2Fc".
            sID = URLEncoder.encode(sFileID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            sID = sFileID;
        }
        // The address is the GetAttachFile task's API followed by the encoded file_id.
        return getApiUrl(AppAsyncTaskCode.tc_GetAttachFile.getCode()) + "?file_id=" + sID;
    }

    /**
     * The address of the small copy of an attached image (the file address with thumbnail=Y).
     */
    public String getThumbnailUrl(String sFileID) {
        if (AppUtility.isEmptyString(sFileID)) return "";
        if (sFileID.toLowerCase(Locale.US).startsWith("http")) return sFileID;
        // Appends to the file address, giving "...?file_id=F1&thumbnail=Y". A full address
        // returned above gets no flag.
        return getFileUrl(sFileID) + "&thumbnail=Y";
    }

    /**
     * These five aliases return getFileUrl's result unchanged.
     */
    public String getAttachUrl(String sFileID) {
        return getFileUrl(sFileID);
    }

    public String getAttachFileUrl(String sFileID) {
        return getFileUrl(sFileID);
    }

    public String getAttUrl(String sFileID) {
        return getFileUrl(sFileID);
    }

    public String getImageUrl(String sFileID) {
        return getFileUrl(sFileID);
    }

    public String getDownloadUrl(String sFileID) {
        return getFileUrl(sFileID);
    }

    /**
     * These three aliases return getThumbnailUrl's result unchanged.
     */
    public String getAttachThumbnailUrl(String sFileID) {
        return getThumbnailUrl(sFileID);
    }

    public String getAttThumbnailUrl(String sFileID) {
        return getThumbnailUrl(sFileID);
    }

    public String getAttThumbnail(String sFileID) {
        return getThumbnailUrl(sFileID);
    }
    //endregion

    //region downloads
    /**
     * A full address for a download: a server path ("/APPAPI/...") is put after the web address
     * of the server, any other relative name after the API path.
     */
    private String toFullUrl(String sUrl) {
        // A null address gives "", which then fails in openConnection and is reported through the
        // download's error message.
        if (sUrl == null) return "";
        if (sUrl.toLowerCase(Locale.US).startsWith("http")) return sUrl;
        if (sUrl.startsWith("/")) {
            // A server path is put after the web address for the current server host, not after
            // the API path.
            String sHost = AppConfig.getURL(context.getResources().getString(R.string.appkey), AppUtility.getServerHost(context));
            if (sHost == null) sHost = "";
            // A trailing slash on the host is dropped so the join keeps a single slash: host "h/"
            // and "/APPAPI/x" give "h/APPAPI/x".
            return (sHost.endsWith("/") ? sHost.substring(0, sHost.length() - 1) : sHost) + sUrl;
        }
        // Any other name goes through getApiUrl, which adds the leading slash:
        // "GetAttachFile?file_id=1" becomes the API path plus "/GetAttachFile?file_id=1".
        return getApiUrl(sUrl);
    }

    /**
     * Posts the pairs (signed) to the address and writes the body to the file. The map holds
     * ERRMSG ("" when the file was written), RESCODE (the HTTP code, or the code of a JSON error
     * reply), FILE (the path) and, when the server answered with JSON instead of a file, REPLY.
     */
    private Map<String, Object> fetchToFile(String serverUrl, List<? extends Pair> params, AppAsyncTaskCode taskCode,
                                               Handler handler, String sFilePath, int readTimeout) {
        Map<String, Object> result = new HashMap<String, Object>();
        // The defaults are set first so every return path holds ERRMSG, RESCODE and FILE, and ""
        // in ERRMSG always means the file was written.
        result.put(MAP_ERRMSG, "");
        result.put(MAP_RESCODE, "");
        result.put(MAP_FILE, sFilePath);
        // A null task falls back to tc_GetImage for the error text and progress messages.
        AppAsyncTaskCode errTask = (taskCode == null) ? AppAsyncTaskCode.tc_GetImage : taskCode;
        if (!McpUtility.chk3G_WifiIsConnect(context)) {
            // Offline, only ERRMSG is set; RESCODE stays "".
            result.put(MAP_ERRMSG, context.getResources().getString(R.string.http_netNotConnect));
            return result;
        }
        HttpURLConnection connection = null;
        File tempFile = null;
        try {
            File targetFile = new File(sFilePath);
            File dir = targetFile.getParentFile();
            // Missing parent folders are created, so the caller can name a path in a folder that
            // does not exist yet.
            if (dir != null && !dir.exists()) dir.mkdirs();

            connection = openConnection(serverUrl, readTimeout);
            // Signed like every API call; downloadImage and getAttachFile add the token first
            // through getDownloadParams.
            writeRequest(connection, signParams(params));
            int iCode = connection.getResponseCode();
            // RESCODE holds the HTTP code as text, e.g. "404", unless a JSON reply replaces it
            // below.
            result.put(MAP_RESCODE, String.valueOf(iCode));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fetchToFile.url=" + serverUrl + ", responseCode=" + iCode);
            if (iCode != HttpURLConnection.HTTP_OK) {
                result.put(MAP_ERRMSG, context.getResources().getString(errTask.getErrMsg()));
                return result;
            }
            String sType = connection.getContentType();
            // A JSON content type means the server answered with a status instead of the file. Any
            // type containing "json" matches, e.g. "application/json; charset=utf-8".
            if (sType != null && sType.toLowerCase(Locale.US).contains("json")) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                copyResponse(connection, bos, errTask, handler);
                String reply = toReplyText(bos.toByteArray());
                // REPLY is stored before parsing, so it is there even when the text is not a JSON
                // object and the parse below throws.
                result.put("REPLY", reply);
                JSONObject json = new JSONObject(reply);
                // RESCODE becomes the server's code, or "" when the reply has none.
                result.put(MAP_RESCODE, json.optString("code", ""));
                String sMsg = json.optString("msg", "");
                // Even a JSON reply with a success status lands here as a failure, since no file
                // was written.
                result.put(MAP_ERRMSG, AppUtility.isEmptyString(sMsg) ? context.getResources().getString(errTask.getErrMsg()) : sMsg);
                return result;
            }
            // The body goes to a ".tmp" file next to the target, so a failed or partial download
            // never replaces a good file.
            tempFile = new File(sFilePath + ".tmp");
            OutputStream os = new FileOutputStream(tempFile);
            long lSize;
            try {
                // Progress is reported under the error task, which is the caller's task or the
                // default above.
                lSize = copyResponse(connection, os, errTask, handler);
            } finally {
                os.close();
            }
            // A 200 with an empty body counts as no file: RESCODE becomes
            // CODE_API_DOWNLOAD_NO_FILE and the target is left as it was.
            if (lSize <= 0) {
                result.put(MAP_RESCODE, ItemAppStatus.CODE_API_DOWNLOAD_NO_FILE);
                result.put(MAP_ERRMSG, context.getResources().getString(errTask.getErrMsg()));
                return result;
            }
            // The old file is deleted only now, once a complete body has been written.
            if (targetFile.exists()) targetFile.delete();
            // Both files share a folder, so this is a rename rather than a copy; a failed rename
            // goes to the catch below.
            if (!tempFile.renameTo(targetFile)) {
                throw new IOException("rename " + tempFile.getName());
            }
            // Cleared so the cleanup below skips it, since the ".tmp" name no longer exists after
            // the rename.
            tempFile = null;
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "fetchToFile.Exception=" + ex.getMessage());
            // Exceptions add their class name in brackets and keep any RESCODE already stored.
            result.put(MAP_ERRMSG, context.getResources().getString(errTask.getErrMsg()) + "(" + ex.getClass().getSimpleName() + ")");
        } finally {
            // Removes a partial or unused ".tmp" file on every failing path.
            if (tempFile != null) tempFile.delete();
            if (connection != null) connection.disconnect();
        }
        return result;
    }

    /**
     * The pairs of a file download: the given ones, or the login token when none are given.
     */
    private List<Pair> getDownloadParams(List<? extends Pair> params, String sToken) {
        // The caller's list is copied, so adding the token never changes it.
        List<Pair> postParams = new ArrayList<Pair>();
        boolean hasToken = false;
        if (params != null) {
            for (Pair pair : params) {
                // Null entries are dropped here, before the list is signed.
                if (pair == null) continue;
                postParams.add(pair);
                if ("token".equals(pair.first)) hasToken = true;
            }
        }
        if (!hasToken) {
            // The token is added only when no pair has that key; a null token is sent as "".
            postParams.add(new Pair("token", sToken == null ? "" : sToken));
        }
        return postParams;
    }

    /**
     * Downloads an image to the file and reads it back. The map holds ERRMSG ("" on success),
     * RESCODE, FILE and IMAGE, a Drawable of the saved image scaled to the default photo size
     * (null when the file is not an image).
     */
    public Map<String, Object> downloadImage(String sUrl, List<? extends Pair> params, String sToken, AppAsyncTaskCode appAsyncTaskCode,
                                             Handler handler, String sFilePath) {
        // Every key of fetchToFile's map is passed through to the caller, REPLY included when the
        // server answered with JSON.
        Map<String, Object> result = fetchToFile(toFullUrl(sUrl), getDownloadParams(params, sToken), appAsyncTaskCode, handler, sFilePath, 0);
        // IMAGE is always present, so callers can read it without checking for the key; it stays
        // null on any failure.
        result.put(MAP_IMAGE, null);
        if ("".equals(result.get(MAP_ERRMSG))) {
            // The file on disk keeps its full size; only the Drawable is sampled down toward the
            // default photo size.
            Bitmap bitmap = decodeSampledBitmap(sFilePath, AppConfig.intDefPhotoWidth, AppConfig.intDefPhotoHeight);
            if (bitmap != null) {
                result.put(MAP_IMAGE, new BitmapDrawable(context.getResources(), bitmap));
            }
        }
        return result;
    }

    /**
     * This and the five methods after it, p2 included, pass their arguments to downloadImage
     * unchanged.
     */
    public Map<String, Object> getImage(String sUrl, List<? extends Pair> params, String sToken, AppAsyncTaskCode appAsyncTaskCode,
                                        Handler handler, String sFilePath) {
        return downloadImage(sUrl, params, sToken, appAsyncTaskCode, handler, sFilePath);
    }

    public Map<String, Object> requestImage(String sUrl, List<? extends Pair> params, String sToken, AppAsyncTaskCode appAsyncTaskCode,
                                            Handler handler, String sFilePath) {
        return downloadImage(sUrl, params, sToken, appAsyncTaskCode, handler, sFilePath);
    }

    public Map<String, Object> sendRequest(String sUrl, List<? extends Pair> params, String sToken, AppAsyncTaskCode appAsyncTaskCode,
                                           Handler handler, String sFilePath) {
        return downloadImage(sUrl, params, sToken, appAsyncTaskCode, handler, sFilePath);
    }

    public Map<String, Object> process(String sUrl, List<? extends Pair> params, String sToken, AppAsyncTaskCode appAsyncTaskCode,
                                       Handler handler, String sFilePath) {
        return downloadImage(sUrl, params, sToken, appAsyncTaskCode, handler, sFilePath);
    }

    public Map<String, Object> p2(String sUrl, List<? extends Pair> params, String sToken, AppAsyncTaskCode appAsyncTaskCode,
                                  Handler handler, String sFilePath) {
        return downloadImage(sUrl, params, sToken, appAsyncTaskCode, handler, sFilePath);
    }

    public Map<String, Object> downloadToFile(String sUrl, List<? extends Pair> params, String sToken, AppAsyncTaskCode appAsyncTaskCode,
                                              Handler handler, String sFilePath) {
        return downloadImage(sUrl, params, sToken, appAsyncTaskCode, handler, sFilePath);
    }

    /**
     * Downloads an attached file to the path; without an address the file id gives it. The rate
     * of the download goes to the handler.
     */
    public Map<String, Object> getAttachFile(String sUrl, String sFilePath, List<? extends Pair> params, String sToken, String sFileID,
                                             AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        // An empty address is replaced by the attach-file address for sFileID; any other address
        // goes through toFullUrl.
        String sFullUrl = AppUtility.isEmptyString(sUrl) ? getFileUrl(sFileID) : toFullUrl(sUrl);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getAttachFile.fileId=" + sFileID);
        // The token is added when missing, and a null task falls back to tc_GetAttachFile for the
        // error text and progress.
        return fetchToFile(sFullUrl, getDownloadParams(params, sToken),
                appAsyncTaskCode == null ? AppAsyncTaskCode.tc_GetAttachFile : appAsyncTaskCode, handler, sFilePath, 0);
    }

    /**
     * Downloads the offline database of an extension to the path (the zip the offline database
     * object unpacks). A JSON reply instead of the file gives its status, code and message.
     */
    public ItemAppStatus downloadExtendDBFile(String sFilePath, List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetExtendSQLite;
        ItemAppStatus itemAppStatus = new ItemAppStatus();
        // The time is stamped at the start, so it records when the download began, not when it
        // ended.
        itemAppStatus.setProcDT(getNowDateTime());
        itemAppStatus.setErrtrace("");
        // The network is checked here, so the no-network code CODE_NO_NET can be returned, which
        // fetchToFile alone would not give.
        if (!McpUtility.chk3G_WifiIsConnect(context)) {
            itemAppStatus.setStatus(false);
            itemAppStatus.setCode(ItemAppStatus.CODE_NO_NET);
            itemAppStatus.setMsg(context.getResources().getString(R.string.http_netNotConnect));
            return itemAppStatus;
        }
        // The caller's pairs are posted without getDownloadParams, so any token must already be in
        // them. A long read time-out is always used for this file.
        Map<String, Object> result = fetchToFile(getApiUrl(taskCode.getCode()), params,
                appAsyncTaskCode == null ? taskCode : appAsyncTaskCode, handler, sFilePath, AppConfig.SOCKET_TIMEOUT_LONG);
        // ERRMSG "" is fetchToFile's only success signal.
        if ("".equals(result.get(MAP_ERRMSG))) {
            itemAppStatus.setStatus(true);
            itemAppStatus.setCode(ItemAppStatus.CODE_API_SUCCESS);
            itemAppStatus.setMsg("");
        } else {
            // REPLY exists only when the server answered with JSON instead of the file.
            ItemAppStatus replyStatus = result.containsKey("REPLY") ? ItemAppStatus.convStringToItem((String) result.get("REPLY")) : null;
            // The server's own status is kept only when it is present and is not the success
            // status; otherwise the status is plain false.
            if (replyStatus != null && !AppUtility.isEmptyString(replyStatus.getStatus()) && !ItemAppStatus.STATUS_SUCC.equals(replyStatus.getStatus())) {
                itemAppStatus.setStatus(replyStatus.getStatus());
            } else {
                itemAppStatus.setStatus(false);
            }
            String sCode = (String) result.get(MAP_RESCODE);
            // The code is the JSON reply's code, the HTTP code or CODE_API_DOWNLOAD_NO_FILE,
            // whichever fetchToFile stored, and CODE_API_FAIL when it stored none.
            itemAppStatus.setCode(AppUtility.isEmptyString(sCode) ? ItemAppStatus.CODE_API_FAIL : sCode);
            // The message is fetchToFile's ERRMSG: the server's message, or the task's error text
            // with any detail in brackets.
            itemAppStatus.setMsg((String) result.get(MAP_ERRMSG));
        }
        return itemAppStatus;
    }

    /**
     * Downloads the changes of an extension's offline database into the cache folder under the
     * name given. Returns the server's reply when it answered with JSON, else the status of the
     * download (its message is the path of the file).
     */
    public String getExtendSQLiteDiff(List<? extends Pair> params, AppAsyncTaskCode appAsyncTaskCode, Handler handler, String sFileName, boolean isSetLongSocketTime) {
        AppAsyncTaskCode taskCode = AppAsyncTaskCode.tc_GetExtendSQLiteDiff;
        if (!McpUtility.chk3G_WifiIsConnect(context)) {
            // Offline, the no-network reply is returned as JSON text, the same form as the other
            // results.
            return getNoNetReply(taskCode);
        }
        // The name is taken as relative to the app's cache folder.
        File file = new File(context.getCacheDir(), sFileName);
        Map<String, Object> result = fetchToFile(getApiUrl(taskCode.getCode()), params,
                appAsyncTaskCode == null ? taskCode : appAsyncTaskCode, handler, file.getAbsolutePath(),
                isSetLongSocketTime ? AppConfig.SOCKET_TIMEOUT_LONG : 0);
        // A JSON answer goes back as the server's raw text, whatever its status; the caller reads
        // it as a reply, not as a file.
        if (result.containsKey("REPLY")) {
            return (String) result.get("REPLY");
        }
        ItemAppStatus itemAppStatus = new ItemAppStatus();
        itemAppStatus.setProcDT(getNowDateTime());
        itemAppStatus.setErrtrace("");
        if ("".equals(result.get(MAP_ERRMSG))) {
            itemAppStatus.setStatus(true);
            itemAppStatus.setCode(ItemAppStatus.CODE_API_SUCCESS);
            // On success the message holds the file's full path, so the caller can open the
            // changes directly.
            itemAppStatus.setMsg(file.getAbsolutePath());
        } else {
            itemAppStatus.setStatus(false);
            // Every download failure gets the one code CODE_SQLITE_DIFF_API_FAIL, whatever the
            // HTTP or server code was.
            itemAppStatus.setCode(ItemAppStatus.CODE_SQLITE_DIFF_API_FAIL);
            itemAppStatus.setMsg((String) result.get(MAP_ERRMSG));
        }
        // The status is returned as text, the same way as the raw reply above.
        return ItemAppStatus.convItemToString(itemAppStatus);
    }
    //endregion

    //region local data
    /**
     * The tables of the login's own data, emptied when another user logs in. The form
     * definitions, their offline databases and the base codes stay; they are synced by time.
     */
    private static final String[] USER_DATA_TABLES = new String[]{
            "tb_task_master", "tb_job_forms", "tb_task_tracenote", "tb_task_noteattach", "tb_note_cache",
            "tb_task_custinfo", "tb_task_equinfo", "tb_task_sort", "tb_task_alarm", "tb_m_task",
            "tb_attachfile", "tb_forms_data", "tb_forms_attach", "tb_pi_forms_data", "tb_pi_loc", "tb_pi_route",
            "tb_announcement", "tb_survey", "tb_push_message", "tb_alarm_detail_data", "tb_alarm_sys_data",
            "tb_attend_warn", "tb_atd_warn", "tb_keyword_data", "tb_aid_text", "tb_job_template", "tb_job_add_default"
    };

    /**
     * Each status gets the current time and an empty errtrace, so every field is set.
     */
    private ItemAppStatus newAppStatus(boolean isSuccess, String sCode, String sMsg) {
        ItemAppStatus itemAppStatus = new ItemAppStatus();
        itemAppStatus.setProcDT(getNowDateTime());
        itemAppStatus.setStatus(isSuccess);
        itemAppStatus.setCode(sCode);
        itemAppStatus.setMsg(sMsg);
        itemAppStatus.setErrtrace("");
        return itemAppStatus;
    }

    private ItemAppStatus newTraceStatus(Exception ex) {
        ItemAppStatus itemAppStatus = newAppStatus(false, ItemAppStatus.CODE_TRACE,
                context.getResources().getString(R.string.err_System_default));
        // A null message is stored as the text "null" by String.valueOf.
        itemAppStatus.setErrtrace(ex == null ? "" : String.valueOf(ex.getMessage()));
        return itemAppStatus;
    }

    private static String getNowDateTime() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps Western digits whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Empties the login's own data (jobs, forms, attachments, messages, alarms, phrases) and the
     * screen caches, when another user logs in on this device.
     */
    public void clearAllData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "clearAllData");
        SQLiteDatabase db = AppUtility.baseDBHelper.getWritableDatabase();
        // All the tables are emptied in one transaction, so a failure on any table leaves every
        // table as it was.
        db.beginTransaction();
        try {
            for (String sTable : USER_DATA_TABLES) {
                // A null where clause deletes every row of the table.
                db.delete(sTable, null, null);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // The failure only goes to the trace; the caller is not told.
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "clearAllData.Exception=" + ex.getMessage());
        } finally {
            // Without setTransactionSuccessful, ending the transaction rolls back every delete
            // made so far.
            db.endTransaction();
        }
        // The cache database is cleared outside that transaction, so it is emptied even when the
        // base tables were rolled back.
        if (AppUtility.cacheDBHelper != null) {
            AppUtility.cacheDBHelper.deleteCacheData(null, null);
            AppUtility.cacheDBHelper.deleteFormsAttach(null, null);
            AppUtility.cacheDBHelper.deleteAttachfile(null, null);
        }
    }

    /**
     * Removes one job and everything stored under it.
     */
    private void deleteLocalJob(String sJobSn) {
        // The database handle is needed only by deleteAttachFile, which takes it as an argument.
        SQLiteDatabase db = AppUtility.baseDBHelper.getWritableDatabase();
        // The deletes are separate calls with no shared transaction, so a failure part way leaves
        // the job partly removed.
        AppUtility.baseDBHelper.deleteTaskMaster(sJobSn);
        AppUtility.baseDBHelper.deleteJobFormsByJobSn(sJobSn);
        AppUtility.baseDBHelper.deleteNoteCacheByJobSn(sJobSn);
        AppUtility.baseDBHelper.deletePiRoute(sJobSn);
        AppUtility.baseDBHelper.deletePiLocByJobSn(sJobSn);
        AppUtility.baseDBHelper.deletePiFormsDataByJobSn(sJobSn);
        AppUtility.baseDBHelper.deleteTaskTraceNotes(BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + "=?", new String[]{sJobSn});
        AppUtility.baseDBHelper.deleteTaskAlarm(BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + "=?", new String[]{sJobSn});
        // Attachment rows are matched by their job number column.
        AppUtility.baseDBHelper.deleteAttachFile(db, BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name() + "=?", new String[]{sJobSn});
    }

    /**
     * The job numbers of the stored jobs that match the filter.
     */
    private List<String> queryJobSns(String sWhere, String[] args) {
        List<String> lstJobSn = new ArrayList<String>();
        // Column 0 of each row is taken as the job number.
        Cursor cursor = AppUtility.baseDBHelper.queryTaskMaster(sWhere, args, null, null, null);
        try {
            // An empty cursor gives an empty list.
            if (cursor.moveToFirst()) {
                do {
                    lstJobSn.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return lstJobSn;
    }

    /**
     * Clears the stored jobs before a new login loads them again. Jobs with data not yet sent
     * stay unless every job is to go.
     */
    public void clearJobsData(Handler handler) {
        // By default jobs that still have unsent data are kept.
        clearJobsData(handler, false);
    }

    public void clearJobsData(Handler handler, boolean isClearAll) {
        List<String> lstJobSn = queryJobSns(null, null);
        for (int i = 0; i < lstJobSn.size(); i++) {
            String sJobSn = lstJobSn.get(i);
            // With isClearAll false, jobs with unsent data are kept, so work not yet uploaded is
            // never lost on a re-login.
            if (isClearAll || !AppUtility.baseDBHelper.hasUnsentData(sJobSn)) {
                deleteLocalJob(sJobSn);
            }
            // Progress message 3001 is sent for every job, kept or not: with 4 jobs it reports 1
            // to 4 of 4 over the 0 to 100 range.
            AppUtility.sendHandlerMessage(handler, 3001, i + 1, lstJobSn.size(), 0.00f, 100.00f);
        }
        // The sort table is emptied in every case, even when some jobs were kept.
        AppUtility.baseDBHelper.getWritableDatabase().delete("tb_task_sort", null, null);
    }

    /**
     * The server's "jobs" array lists the login's open jobs. An open job stored here that is no
     * longer listed (and has nothing waiting to be sent) is removed. Returns the removed job
     * numbers as ",sn1,sn2," (strDOT around each), "" when none.
     */
    public String deleteRemovedJobs(JSONArray jobs, Handler handler) {
        // A null array removes nothing, unlike an empty one.
        if (jobs == null) return "";
        Set<String> setServerJobs = new HashSet<String>();
        for (int i = 0; i < jobs.length(); i++) {
            Object objJob = jobs.opt(i);
            if (objJob instanceof JSONObject) {
                // Object entries are read by job_sn. One without it adds "", which matches no
                // stored job.
                setServerJobs.add(((JSONObject) objJob).optString(ItemJobsInfo.JsonKey.job_sn.name(), ""));
            } else if (objJob != null) {
                // Plain entries such as strings or numbers are taken as job numbers through their
                // text.
                setServerJobs.add(objJob.toString());
            }
        }
        // Only open jobs are compared; finished (F), cancelled (C) and deleted (DEL) jobs stay
        // even when the server no longer lists them.
        List<String> lstOpenJobs = queryJobSns(BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + " not in (?,?,?)",
                new String[]{ItemJobsInfo.JobStatusCode.F.getCode(), ItemJobsInfo.JobStatusCode.C.getCode(), ItemJobsInfo.JobStatusCode.DEL.getCode()});
        StringBuilder sbDeleted = new StringBuilder();
        for (int i = 0; i < lstOpenJobs.size(); i++) {
            String sJobSn = lstOpenJobs.get(i);
            // A job is removed only when it is both missing from the server's list and has nothing
            // waiting to be sent.
            if (!setServerJobs.contains(sJobSn) && !AppUtility.baseDBHelper.hasUnsentData(sJobSn)) {
                deleteLocalJob(sJobSn);
                // Each removed job number is preceded by strDOT.
                sbDeleted.append(AppConfig.strDOT).append(sJobSn);
            }
            // Progress message 3001 is sent for every open job, including those that were kept.
            AppUtility.sendHandlerMessage(handler, 3001, i + 1, lstOpenJobs.size(), 0.00f, 100.00f);
        }
        if (sbDeleted.length() > 0) {
            // The closing strDOT lets a caller test membership with strDOT + sn + strDOT, without
            // matching part of a longer number. Removing A and B gives strDOT A strDOT B strDOT.
            sbDeleted.append(AppConfig.strDOT);
        }
        return sbDeleted.toString();
    }

    public String getDeletedJobSn(JSONArray jobs) {
        // Despite the name, this removes jobs as well; it only skips the progress messages.
        return deleteRemovedJobs(jobs, null);
    }

    public String getDelJobSns(JSONArray jobs) {
        // The same as getDeletedJobSn: removes jobs with no progress messages.
        return deleteRemovedJobs(jobs, null);
    }

    /**
     * Messages are kept until the given local date.
     */
    public void clearExpiredMessages(String sExpireDate) {
        // Both the message list and the push messages are cleared with the same date.
        AppUtility.baseDBHelper.clearExpiredMessages(sExpireDate);
        AppUtility.baseDBHelper.clearExpiredPushMessages(sExpireDate);
    }

    /**
     * Finished or cancelled jobs that ended before the given date and have nothing waiting to be
     * sent.
     */
    public void clearExpiredCompletedTasks(String sExpireDate) {
        // The comparison with "<?" is on the stored text, so sExpireDate must use the same
        // sortable format as the stored actual end time.
        List<String> lstJobSn = queryJobSns("(" + BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + " in (?,?)) and "
                        + BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end_actual.name() + "<?",
                new String[]{ItemJobsInfo.JobStatusCode.F.getCode(), ItemJobsInfo.JobStatusCode.C.getCode(), sExpireDate});
        for (String sJobSn : lstJobSn) {
            // Jobs with unsent data stay even when expired.
            if (!AppUtility.baseDBHelper.hasUnsentData(sJobSn)) {
                deleteLocalJob(sJobSn);
            }
        }
    }

    public void clearExpiredNotifications(String sExpireDate) {
        AppUtility.baseDBHelper.clearExpireJobNotify(sExpireDate);
    }

    /**
     * Deleted jobs whose end or deadline is before the given date.
     */
    public void clearExpiredTasks(String sExpireDate) {
        // Which jobs count as expired is decided by getExpiredJobs.
        List<ItemJobsInfo> lstJobs = AppUtility.baseDBHelper.getExpiredJobs(sExpireDate);
        for (ItemJobsInfo itemJobsInfo : lstJobs) {
            // Jobs with unsent data are kept here too.
            if (!AppUtility.baseDBHelper.hasUnsentData(itemJobsInfo.getJob_sn())) {
                deleteLocalJob(itemJobsInfo.getJob_sn());
            }
        }
    }

    /**
     * Details left without their job, and form replies whose form was deleted on the server.
     */
    public void clearExpiredDetails() {
        SQLiteDatabase db = AppUtility.baseDBHelper.getWritableDatabase();
        // Shared subquery: a row is an orphan when its job number is not in tb_task_master.
        String sJobs = " not in (select " + BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + " from tb_task_master)";
        // Job forms, note cache, trace notes and alarms left by jobs removed earlier are deleted
        // here.
        db.delete("tb_job_forms", BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + sJobs, null);
        db.delete("tb_note_cache", BaseDBSettings.TbNoteCacheColumn.NC_job_sn.name() + sJobs, null);
        db.delete("tb_task_tracenote", BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + sJobs, null);
        db.delete("tb_task_alarm", BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + sJobs, null);
        // Then the two helper calls do the form-side cleanup.
        AppUtility.baseDBHelper.deleteNoFormData();
        AppUtility.baseDBHelper.purgeDeletedForms();
    }

    /**
     * The API call log (kept in the cache database) before the given time.
     */
    public void clearExpiredMantrackLogs(String sExpireDateTime) {
        // Removal goes through the cache database's helper.
        AppUtility.cacheDBHelper.clearExpireApiLog(sExpireDateTime);
    }

    /**
     * The error log (kept in the cache database) before the given time.
     */
    public void clearExpiredJobFileLogs(String sExpireDateTime) {
        // The comparison is on the stored date text, so sExpireDateTime must be in the same format
        // as the stored times.
        AppUtility.cacheDBHelper.deleteErrorLogMsg(TbErrorLogMsgColumn.EL_date_time.getField_id() + "<?", new String[]{sExpireDateTime});
    }

    /**
     * The "messages" of the message list are the announcements taken off the server; each entry
     * is a message id (or an object with msg_id) and is removed with its survey.
     */
    public void processMessages(JSONArray messages) {
        // A null array removes nothing.
        if (messages == null) return;
        for (int i = 0; i < messages.length(); i++) {
            Object objMsg = messages.opt(i);
            String sMsgID;
            if (objMsg instanceof JSONObject) {
                // Object entries are read by msg_id; a missing one gives "" and is skipped below.
                sMsgID = ((JSONObject) objMsg).optString("msg_id", "");
            } else {
                // Plain entries are taken as message ids through their text.
                sMsgID = (objMsg == null) ? "" : objMsg.toString();
            }
            // The announcement and its survey are both removed, keyed by the same id.
            if (!AppUtility.isEmptyString(sMsgID)) {
                AppUtility.baseDBHelper.deleteAnnouncement(sMsgID);
                AppUtility.baseDBHelper.deleteSurvey(sMsgID);
            }
        }
    }
    //endregion

    //region attachment cache
    /**
     * Stores the attachments of a form being edited in the cache database, so they come back
     * after the app is closed by the system.
     */
    public void saveAttachCache(ItemAppFormKey itemAppFormKey, List<ItemFormAttach> lstFormAttach, List<ItemAppFile> lstItemAppFile,
                                ItemAppCacheData.TypeForAttachCache cacheType) {
        // Everything is passed to the cache helper's syncAttachData under the given cache type.
        AppUtility.cacheDBHelper.syncAttachData(itemAppFormKey, lstFormAttach, lstItemAppFile, cacheType);
    }

    public void saveFormAttachData(ItemAppFormKey itemAppFormKey, List<ItemFormAttach> lstFormAttach, List<ItemAppFile> lstItemAppFile) {
        // These form saves all use the ATTACH_FORM cache type; the four aliases below call this
        // method unchanged.
        saveAttachCache(itemAppFormKey, lstFormAttach, lstItemAppFile, ItemAppCacheData.TypeForAttachCache.ATTACH_FORM);
    }

    public void saveCacheFormFiles(ItemAppFormKey itemAppFormKey, List<ItemFormAttach> lstFormAttach, List<ItemAppFile> lstItemAppFile) {
        saveFormAttachData(itemAppFormKey, lstFormAttach, lstItemAppFile);
    }

    public void saveFormFileCache(ItemAppFormKey itemAppFormKey, List<ItemFormAttach> lstFormAttach, List<ItemAppFile> lstItemAppFile) {
        saveFormAttachData(itemAppFormKey, lstFormAttach, lstItemAppFile);
    }

    public void saveFormAttach(ItemAppFormKey itemAppFormKey, List<ItemFormAttach> lstFormAttach, List<ItemAppFile> lstItemAppFile) {
        saveFormAttachData(itemAppFormKey, lstFormAttach, lstItemAppFile);
    }

    public void saveFormData(ItemAppFormKey itemAppFormKey, List<ItemFormAttach> lstFormAttach, List<ItemAppFile> lstItemAppFile) {
        saveFormAttachData(itemAppFormKey, lstFormAttach, lstItemAppFile);
    }

    /**
     * Removes the cached attachments of one kind (a form's crash copy or the batch table).
     */
    public void clearAttachCache(ItemAppCacheData.TypeForAttachCache cacheType) {
        // These column enums come from the cache database's own db classes, not from
        // BaseDBSettings, since the rows live in the cache database.
        AppUtility.cacheDBHelper.deleteFormsAttach(com.zallalio.servicejdc.app.db.TbFormsAttachColumn.FA_app_cache_type.name() + "=?", new String[]{cacheType.name()});
        // Image rows and file rows of that cache type are both removed.
        AppUtility.cacheDBHelper.deleteAttachfile(com.zallalio.servicejdc.app.db.TbAttachfileColumn.AF_file_cache_type.name() + "=?", new String[]{cacheType.name()});
    }

    public void clearAttachCacheByType(ItemAppCacheData.TypeForAttachCache cacheType) {
        clearAttachCache(cacheType);
    }

    /**
     * Removes the cached attachments of the form being edited (its crash copy).
     */
    public void clearCrashAttachCache() {
        // The crash copy is the ATTACH_FORM type; the three aliases below call this method
        // unchanged.
        clearAttachCache(ItemAppCacheData.TypeForAttachCache.ATTACH_FORM);
    }

    public void clearCrashCache() {
        clearCrashAttachCache();
    }

    public void clearFormCache() {
        clearCrashAttachCache();
    }

    public void clearTempFormData() {
        clearCrashAttachCache();
    }
    //endregion

    //region form saves
    /**
     * Removes the attachments the user deleted: form images by their path (or file id), files by
     * their file id, each with its local copy.
     */
    private void deleteRemovedAttachments(SQLiteDatabase db, List<String> lstDelFile, List<String> lstDelAppFile) {
        if (lstDelFile != null) {
            for (String sPath : lstDelFile) {
                // Empty entries are skipped, so an empty string never matches every row without a
                // path.
                if (AppUtility.isEmptyString(sPath)) continue;
                // An image row may be known by its local path or by its server file id, so either
                // one matches.
                db.delete("tb_forms_attach", BaseDBSettings.TbFormsAttachColumn.FA_att_path.name() + "=? or "
                        + BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?", new String[]{sPath, sPath});
                File file = new File(sPath);
                // Only an existing regular file is deleted; a file id or a missing path removes
                // just the row.
                if (file.isFile()) file.delete();
            }
        }
        if (lstDelAppFile != null) {
            for (String sFileID : lstDelAppFile) {
                if (AppUtility.isEmptyString(sFileID)) continue;
                // The row is read before its delete, since that is the only place its local copy's
                // path is stored.
                ItemAppFile itemAppFile = AppUtility.baseDBHelper.getAttachFile(sFileID);
                AppUtility.baseDBHelper.deleteAttachFile(db, BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "=?", new String[]{sFileID});
                // A file with no cached copy loses only its row.
                if (itemAppFile != null && !AppUtility.isEmptyString(itemAppFile.getFile_cache_path())) {
                    File file = new File(itemAppFile.getFile_cache_path());
                    if (file.isFile()) file.delete();
                }
            }
        }
    }

    /**
     * Saves a form reply with its attachments in one transaction: the reply row (as the caller
     * set its status), its images and files under the reply's key, and the removal of the
     * attachments deleted while editing. Status "0" on success.
     */
    public ItemAppStatus saveFormData(ItemFormData itemFormData, List<ItemFormAttach> lstFormAttach, List<String> lstDelFile,
                                      List<ItemAppFile> lstItemAppFile, List<String> lstDelAppFile) {
        // A null reply is rejected before the transaction starts, with the generic error text.
        if (itemFormData == null) {
            return newAppStatus(false, ItemAppStatus.CODE_API_FAIL, context.getResources().getString(R.string.err_System_default));
        }
        // A reply row is found by form id, form number, reply user and job number, together.
        ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
        itemAppFormKey.setForm_id(itemFormData.getForm_id());
        itemAppFormKey.setForm_sn(itemFormData.getForm_sn());
        itemAppFormKey.setReply_user_id(itemFormData.getReply_user_id());
        itemAppFormKey.setJob_sn(itemFormData.getJob_sn());

        SQLiteDatabase db = AppUtility.baseDBHelper.getWritableDatabase();
        boolean isSuccess = true;
        db.beginTransaction();
        try {
            // The reply row is updated when one exists for the key, otherwise inserted.
            if (AppUtility.baseDBHelper.isFormDataExist(itemAppFormKey)) {
                AppUtility.baseDBHelper.updateFormsData(db, itemFormData);
            } else {
                AppUtility.baseDBHelper.insertFormData(db, itemFormData);
            }
            if (lstFormAttach != null) {
                // When the image sync reports failure, the file sync and the deletions are
                // skipped.
                isSuccess = AppUtility.baseDBHelper.syncFormAttachData(db, itemAppFormKey, lstFormAttach);
            }
            // A null list leaves that table as it is; only a list, even an empty one, is synced.
            if (isSuccess && lstItemAppFile != null) {
                isSuccess = AppUtility.baseDBHelper.syncAppFileData(db, itemAppFormKey, lstItemAppFile);
            }
            if (isSuccess) {
                deleteRemovedAttachments(db, lstDelFile, lstDelAppFile);
                // Only a fully successful pass commits. Any failed sync rolls back the row written
                // above.
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "saveFormData.Exception=" + ex.getMessage());
            // The finally block still runs after this return, so the transaction is ended and
            // rolled back.
            return newTraceStatus(ex);
        } finally {
            db.endTransaction();
        }
        // A false sync result gives CODE_API_FAIL with the generic text; an exception has already
        // returned CODE_TRACE.
        return isSuccess ? newAppStatus(true, ItemAppStatus.CODE_API_SUCCESS, "")
                : newAppStatus(false, ItemAppStatus.CODE_API_FAIL, context.getResources().getString(R.string.err_System_default));
    }

    /**
     * Saves the reply as saveFormData does, marked as waiting to be uploaded.
     */
    public ItemAppStatus sendFormData(ItemFormData itemFormData, List<ItemFormAttach> lstFormAttach, List<String> lstDelFile,
                                      List<ItemAppFile> lstItemAppFile, List<String> lstDelAppFile) {
        if (itemFormData != null) {
            // The caller's own object is changed: it is marked waiting and not failed, then saved
            // with that status.
            itemFormData.setApp_status(BaseDBSettings.FormsDataAppStatus.Wait.getCode());
            itemFormData.setApp_isSendFail("N");
        }
        return saveFormData(itemFormData, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
    }

    /**
     * Saves a job's form with its attachments in one transaction: the job form row, its images
     * and files under the key (form_sn = job_sn, form_id, no reply user), and the removal of the
     * attachments deleted while editing. Status "0" on success.
     */
    public ItemAppStatus saveJobForm(String sJobSn, ItemJobForm itemJobForm, List<ItemFormAttach> lstFormAttach, List<String> lstDelFile,
                                     List<ItemAppFile> lstItemAppFile, List<String> lstDelAppFile) {
        // Saves without touching the upload status.
        return saveJobForm(sJobSn, itemJobForm, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile, false);
    }

    public ItemAppStatus saveJobFormData(String sJobSn, ItemJobForm itemJobForm, List<ItemFormAttach> lstFormAttach, List<String> lstDelFile,
                                         List<ItemAppFile> lstItemAppFile, List<String> lstDelAppFile) {
        // Same as saveJobForm, with nothing marked for upload.
        return saveJobForm(sJobSn, itemJobForm, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile, false);
    }

    /**
     * Saves the job form as saveJobForm does, marked as waiting to be uploaded.
     */
    public ItemAppStatus sendJobForm(String sJobSn, ItemJobForm itemJobForm, List<ItemFormAttach> lstFormAttach, List<String> lstDelFile,
                                     List<ItemAppFile> lstItemAppFile, List<String> lstDelAppFile) {
        // Marks the job form as waiting inside the same transaction as the save.
        return saveJobForm(sJobSn, itemJobForm, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile, true);
    }

    private ItemAppStatus saveJobForm(String sJobSn, ItemJobForm itemJobForm, List<ItemFormAttach> lstFormAttach, List<String> lstDelFile,
                                      List<ItemAppFile> lstItemAppFile, List<String> lstDelAppFile, boolean isSend) {
        if (itemJobForm == null) {
            return newAppStatus(false, ItemAppStatus.CODE_API_FAIL, context.getResources().getString(R.string.err_System_default));
        }
        ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
        itemAppFormKey.setForm_id(itemJobForm.getForm_id());
        // A job form is keyed by its job number in the form_sn field with no reply user, so its
        // attachments do not mix with ordinary form replies.
        itemAppFormKey.setForm_sn(sJobSn);
        itemAppFormKey.setReply_user_id("");

        SQLiteDatabase db = AppUtility.baseDBHelper.getWritableDatabase();
        boolean isSuccess = true;
        db.beginTransaction();
        try {
            // The form row is written first, so the status update below applies to the saved row.
            AppUtility.baseDBHelper.updateJobForm(db, sJobSn, itemJobForm);
            if (isSend) {
                ContentValues values = new ContentValues();
                // The status is set with a separate update after updateJobForm, so whatever that
                // helper writes cannot leave it unset.
                values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Wait.getCode());
                values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), "N");
                // The row is matched by both job number and form id, so other forms of the same
                // job keep their status.
                db.update("tb_job_forms", values, BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and "
                        + BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=?", new String[]{sJobSn, itemJobForm.getForm_id()});
            }
            if (lstFormAttach != null) {
                // A failed image sync skips the file sync, the deletions and the commit.
                isSuccess = AppUtility.baseDBHelper.syncFormAttachData(db, itemAppFormKey, lstFormAttach);
            }
            if (isSuccess && lstItemAppFile != null) {
                isSuccess = AppUtility.baseDBHelper.syncAppFileData(db, itemAppFormKey, lstItemAppFile);
            }
            if (isSuccess) {
                deleteRemovedAttachments(db, lstDelFile, lstDelAppFile);
                // Commit happens only when both syncs succeeded; otherwise the form row change is
                // rolled back too.
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "saveJobForm.Exception=" + ex.getMessage());
            return newTraceStatus(ex);
        } finally {
            db.endTransaction();
        }
        return isSuccess ? newAppStatus(true, ItemAppStatus.CODE_API_SUCCESS, "")
                : newAppStatus(false, ItemAppStatus.CODE_API_FAIL, context.getResources().getString(R.string.err_System_default));
    }

    /**
     * Saves a trace note of a job (BaseDBHelper.saveTraceNote).
     */
    public ItemAppStatus saveTraceNote(ItemTraceNote itemTraceNote, boolean hasJobForms, JSONArray formIns, ItemJobsInfo.JobStatusCode emJobStatus) {
        // Passes its arguments through to the helper and returns its status.
        return AppUtility.baseDBHelper.saveTraceNote(itemTraceNote, hasJobForms, formIns, emJobStatus);
    }

    /**
     * After an upload the server gives an attachment its own file id. The old id is replaced in
     * the attachment row (marked uploaded) and in the answers of the form that refers to it: the
     * job form when the key is of a job report ("Y"), else the form reply. isFormAttach picks the
     * image table (tb_forms_attach) or the file table (tb_attachfile).
     */
    private ItemAppStatus replaceFileId(ItemAppFormKey itemAppFormKey, String sIsJobReport, String sOldFileID, String sNewFileID, boolean isFormAttach) {
        // Marking the attachment and rewriting the answers share one transaction, so the id is
        // never changed in one place and not the other.
        SQLiteDatabase db = AppUtility.baseDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (isFormAttach) {
                // The attachment row is marked uploaded under the new id, in the image table or
                // the file table.
                AppUtility.baseDBHelper.markFormAttachUploaded(db, sOldFileID, sNewFileID);
            } else {
                AppUtility.baseDBHelper.markAttachFileUploadedWithNewId(db, sOldFileID, sNewFileID);
            }
            // With no key only the attachment row changes.
            if (itemAppFormKey != null) {
                if ("Y".equalsIgnoreCase(sIsJobReport)) {
                    // A job report key may carry the job number only in form_sn, as saveJobForm
                    // builds it, so that is the fallback.
                    String sJobSn = AppUtility.isEmptyString(itemAppFormKey.getJob_sn()) ? itemAppFormKey.getForm_sn() : itemAppFormKey.getJob_sn();
                    ItemJobForm itemJobForm = AppUtility.baseDBHelper.findJobForm(sJobSn, itemAppFormKey.getForm_id());
                    if (itemJobForm != null) {
                        // The answers are serialized to text and searched for the old id, so a
                        // form that does not mention it is left untouched.
                        String sValue = ItemJobFormValue.convListToString(itemJobForm.getApp_value());
                        if (sValue != null && sValue.contains(sOldFileID)) {
                            ContentValues values = new ContentValues();
                            // Every occurrence of the old id in the answer text is replaced, e.g.
                            // an answer listing F1 as a file becomes the new id.
                            values.put(BaseDBSettings.TbJobFormsColumn.JF_app_value.name(), sValue.replace(sOldFileID, sNewFileID));
                            db.update("tb_job_forms", values, BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and "
                                    + BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=?", new String[]{sJobSn, itemAppFormKey.getForm_id()});
                        }
                    }
                } else {
                    // Other forms are looked up by their full reply key.
                    ItemFormData itemFormData = AppUtility.baseDBHelper.getFormDataByKey(itemAppFormKey);
                    if (itemFormData != null) {
                        String sValue = ItemJobFormValue.convListToString(itemFormData.getApp_value());
                        if (sValue != null && sValue.contains(sOldFileID)) {
                            ContentValues values = new ContentValues();
                            values.put(BaseDBSettings.TbFormsDataColumn.FD_app_value.name(), sValue.replace(sOldFileID, sNewFileID));
                            // The update matches form number, form id and reply user, the same key
                            // used to read the row above.
                            db.update("tb_forms_data", values, BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and "
                                            + BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=? and "
                                            + BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=?",
                                    new String[]{itemAppFormKey.getForm_sn(), itemAppFormKey.getForm_id(), itemAppFormKey.getReply_user_id()});
                        }
                    }
                }
            }
            // Committed even when no form answer mentioned the old id; the attachment row change
            // alone is kept.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "replaceFileId.Exception=" + ex.getMessage());
            return newTraceStatus(ex);
        } finally {
            db.endTransaction();
        }
        return newAppStatus(true, ItemAppStatus.CODE_API_SUCCESS, "");
    }

    public ItemAppStatus replaceFormAttachFileId(ItemAppFormKey itemAppFormKey, String sIsJobReport, String sOldFileID, String sNewFileID) {
        // The image-table replacement; the three aliases below call this unchanged.
        return replaceFileId(itemAppFormKey, sIsJobReport, sOldFileID, sNewFileID, true);
    }

    public ItemAppStatus replaceFormAttachFileID(ItemAppFormKey itemAppFormKey, String sIsJobReport, String sOldFileID, String sNewFileID) {
        return replaceFormAttachFileId(itemAppFormKey, sIsJobReport, sOldFileID, sNewFileID);
    }

    public ItemAppStatus replaceAttachImageId(ItemAppFormKey itemAppFormKey, String sIsJobReport, String sOldFileID, String sNewFileID) {
        return replaceFormAttachFileId(itemAppFormKey, sIsJobReport, sOldFileID, sNewFileID);
    }

    public ItemAppStatus updateFormAttachFileId(ItemAppFormKey itemAppFormKey, String sIsJobReport, String sOldFileID, String sNewFileID) {
        return replaceFormAttachFileId(itemAppFormKey, sIsJobReport, sOldFileID, sNewFileID);
    }

    public ItemAppStatus replaceAppFileId(ItemAppFormKey itemAppFormKey, String sIsJobReport, String sOldFileID, String sNewFileID) {
        // The file-table replacement; the three aliases below call this unchanged.
        return replaceFileId(itemAppFormKey, sIsJobReport, sOldFileID, sNewFileID, false);
    }

    public ItemAppStatus replaceAttachmentFileID(ItemAppFormKey itemAppFormKey, String sIsJobReport, String sOldFileID, String sNewFileID) {
        return replaceAppFileId(itemAppFormKey, sIsJobReport, sOldFileID, sNewFileID);
    }

    public ItemAppStatus replaceAttachFileId(ItemAppFormKey itemAppFormKey, String sIsJobReport, String sOldFileID, String sNewFileID) {
        return replaceAppFileId(itemAppFormKey, sIsJobReport, sOldFileID, sNewFileID);
    }

    public ItemAppStatus updateAppFileId(ItemAppFormKey itemAppFormKey, String sIsJobReport, String sOldFileID, String sNewFileID) {
        return replaceAppFileId(itemAppFormKey, sIsJobReport, sOldFileID, sNewFileID);
    }

    /**
     * After the server took a job's form (a sign-off document), the job form is marked uploaded
     * and no longer failed; a reply id given is stored with it.
     */
    public void updateSentForm(String sJobSn, String sFormID, String sReplyID) {
        // The job form is marked uploaded even when no reply id is given.
        AppUtility.baseDBHelper.markJobFormUploaded(sJobSn, sFormID);
        if (!AppUtility.isEmptyString(sReplyID)) {
            // The reply id is stored only when it is non-empty, so an earlier id is never wiped by
            // an empty one.
            AppUtility.baseDBHelper.updateJobFormReply(sJobSn, sFormID, sReplyID);
        }
    }

    public void clearFormSendFail(String sJobSn, String sFormID, String sReplyID) {
        // Calls updateSentForm with the same arguments.
        updateSentForm(sJobSn, sFormID, sReplyID);
    }

    public void updateFlowFormStatus(String sJobSn, String sFormID, String sReplyID) {
        // Calls updateSentForm with the same arguments.
        updateSentForm(sJobSn, sFormID, sReplyID);
    }

    /**
     * The count of the login's optional forms of the job, as the server returned it.
     */
    public void updateJobFormCount(String sJobSn, int iMyOptFormCount) {
        // The count is stored as given, with no check of its range.
        AppUtility.baseDBHelper.setMyOptFormCount(sJobSn, iMyOptFormCount);
    }
    //endregion

    //region images
    /**
     * Opens an image given as a path or a content address.
     */
    private InputStream openImageStream(String sPath) throws IOException {
        if (sPath.startsWith("content://") || sPath.startsWith("file://")) {
            InputStream is = context.getContentResolver().openInputStream(Uri.parse(sPath));
            if (is == null) throw new IOException("no content " + sPath);
            return is;
        }
        // Anything else is taken as a plain file path; a missing file throws FileNotFoundException
        // to the caller.
        return new java.io.FileInputStream(sPath);
    }

    /**
     * The largest power of two that keeps the decoded image at least the requested size.
     */
    private static int getSampleSize(int iWidth, int iHeight, int iReqWidth, int iReqHeight) {
        int iSample = 1;
        // A zero or negative size means full size: the sample stays 1.
        if (iReqWidth <= 0 || iReqHeight <= 0) return iSample;
        // Halving continues only while both sides stay at least the requested size. For 4000x3000
        // toward 1000x750: 2 gives 2000x1500, 4 gives exactly 1000x750, and 8 would drop below, so
        // 4 is used.
        while ((iWidth / (iSample * 2)) >= iReqWidth && (iHeight / (iSample * 2)) >= iReqHeight) {
            iSample *= 2;
        }
        return iSample;
    }

    /**
     * Decodes the image, sampled down to about the given size; null when it is not an image.
     */
    private Bitmap decodeSampledBitmap(String sPath, int iReqWidth, int iReqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating the pixels.
            options.inJustDecodeBounds = true;
            InputStream is = openImageStream(sPath);
            try {
                BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
            // A stream the decoder cannot read leaves the sizes at 0 or below, so the file is
            // taken as not an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, iReqWidth, iReqHeight);
            // Decoding for real needs a fresh stream, as the bounds pass has consumed and closed
            // the first.
            options.inJustDecodeBounds = false;
            is = openImageStream(sPath);
            try {
                return BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
        } catch (IOException ex) {
            // An unreadable file gives null, the same as a non-image.
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "decodeSampledBitmap.Exception=" + ex.getMessage());
            return null;
        }
    }

    /**
     * The EXIF data of a photo, null when it has none.
     */
    private ExifInterface readExif(String sPath) {
        try {
            // Content and file addresses are read through a stream, which ExifInterface accepts
            // since it cannot open them by path.
            if (sPath.startsWith("content://") || sPath.startsWith("file://")) {
                InputStream is = openImageStream(sPath);
                try {
                    return new ExifInterface(is);
                } finally {
                    is.close();
                }
            }
            // A plain path is read directly.
            return new ExifInterface(sPath);
        } catch (Exception ex) {
            // Any failure, including a file with no readable EXIF data, gives null, and the photo
            // is then treated as upright.
            return null;
        }
    }

    /**
     * The rotation the EXIF orientation asks for, in degrees.
     */
    private static int getExifRotation(ExifInterface exif) {
        if (exif == null) return 0;
        // A missing orientation tag reads as normal.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Mirrored and transposed orientations give 0, so only rotation is corrected and a
            // mirrored photo stays mirrored.
            default:
                return 0;
        }
    }

    /**
     * The text of one watermark line. A system item puts in the date and time (the shot's EXIF
     * time when asked and present, else now), the user, or where the photo came from; a location
     * or customer the screen has not filled in is left out. Other items are printed as given.
     */
    private String getWaterMarkText(ItemAppWaterMarkData item, ExifInterface exif, boolean isGetInfoByEXIF, boolean isFromCamera) {
        String sContent = item.getContent();
        // An item with no content is skipped by drawWaterMark, which drops empty lines.
        if (sContent == null) return "";
        if (!ItemAppWaterMarkData.PARAMETER_TYPE_SYS.equals(item.getType())) {
            // A non-system item is printed exactly as given.
            return sContent;
        }
        if (ItemAppWaterMarkData.DATETIME_PARAMETER.equals(sContent)) {
            Date date = null;
            if (isGetInfoByEXIF && exif != null) {
                String sExifTime = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                // The original shot time is preferred; the file's own date-time tag is the
                // fallback.
                if (AppUtility.isEmptyString(sExifTime)) sExifTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (!AppUtility.isEmptyString(sExifTime)) {
                    try {
                        // EXIF writes dates as "yyyy:MM:dd HH:mm:ss"; a value in any other form
                        // falls back to the current time.
                        date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(sExifTime);
                    } catch (Exception ex) {
                        date = null;
                    }
                }
            }
            // The line is shown as "yyyy/MM/dd HH:mm:ss", from the shot time or now.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(date == null ? new Date() : date);
        }
        if (ItemAppWaterMarkData.USER_PARAMETER.equals(sContent)) {
            // The user item prints the id of the logged-in user from the system settings.
            return appMain.systemSettings.getUserId();
        }
        if (ItemAppWaterMarkData.PHOTO_SRC_PARAMETER.equals(sContent)) {
            // Camera and gallery photos get different resource texts.
            return context.getResources().getString(isFromCamera ? R.string.schedule_note_photo_action_camera : R.string.schedule_note_photo_action_photo);
        }
        // Any other bracketed system item is a placeholder the screen did not fill, so it prints
        // nothing and its line is dropped.
        if (sContent.startsWith("[") && sContent.endsWith("]")) {
            return "";
        }
        return sContent;
    }

    /**
     * Draws the watermark lines in their corners (top or bottom, left or right), in white with a
     * dark shadow, sized from the shorter side of the photo and the watermark size factor.
     */
    private Bitmap drawWaterMark(Bitmap bitmap, InfoItemAppWaterMarkData waterMarkData, ExifInterface exif,
                                 boolean isGetInfoByEXIF, boolean isFromCamera) {
        // With no data the photo is returned unchanged, not copied.
        if (waterMarkData == null || waterMarkData.data == null || waterMarkData.data.isEmpty()) return bitmap;
        Bitmap mutable = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The immutable original is recycled once copied, so the caller must use the returned
        // bitmap from now on.
        if (mutable != bitmap) bitmap.recycle();
        Canvas canvas = new Canvas(mutable);
        int iWidth = mutable.getWidth();
        int iHeight = mutable.getHeight();
        // The size is the shorter side over 30, times the size factor (1 when none is set), never
        // below 12. A 750-pixel short side gives 25 at factor 1.
        float fTextSize = Math.max(12f, Math.min(iWidth, iHeight) / 30f * (waterMarkData.watermark_size > 0 ? waterMarkData.watermark_size : 1f));
        float fMargin = fTextSize / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(fTextSize);
        // The shadow blur grows with the text, keeping white text readable on light areas.
        paint.setShadowLayer(fTextSize / 8, 1f, 1f, Color.BLACK);

        Map<ItemAppWaterMarkData.WaterMarkType, List<String>> mapLines = new HashMap<ItemAppWaterMarkData.WaterMarkType, List<String>>();
        for (ItemAppWaterMarkData item : waterMarkData.data) {
            if (item == null) continue;
            String sText = getWaterMarkText(item, exif, isGetInfoByEXIF, isFromCamera);
            if (AppUtility.isEmptyString(sText)) continue;
            ItemAppWaterMarkData.WaterMarkType corner = item.getLocation();
            if (corner != ItemAppWaterMarkData.WaterMarkType.leftTop && corner != ItemAppWaterMarkData.WaterMarkType.rightTop
                    && corner != ItemAppWaterMarkData.WaterMarkType.rightBottom) {
                // An unknown or null location falls back to bottom left, so no line is lost.
                corner = ItemAppWaterMarkData.WaterMarkType.leftBottom;
            }
            List<String> lstLines = mapLines.get(corner);
            if (lstLines == null) {
                lstLines = new ArrayList<String>();
                mapLines.put(corner, lstLines);
            }
            lstLines.add(sText);
        }
        // Lines are spaced at 1.25 times the text size: 31.25 pixels for 25-pixel text.
        float fLineHeight = fTextSize * 1.25f;
        for (Map.Entry<ItemAppWaterMarkData.WaterMarkType, List<String>> entry : mapLines.entrySet()) {
            List<String> lstLines = entry.getValue();
            boolean isRight = entry.getKey() == ItemAppWaterMarkData.WaterMarkType.rightTop
                    || entry.getKey() == ItemAppWaterMarkData.WaterMarkType.rightBottom;
            boolean isTop = entry.getKey() == ItemAppWaterMarkData.WaterMarkType.leftTop
                    || entry.getKey() == ItemAppWaterMarkData.WaterMarkType.rightTop;
            // Top corners start one text size below the margin. Bottom corners start high enough
            // that the last baseline sits one margin above the bottom: three lines in a 1000-pixel
            // photo at size 25 get baselines at 925, 956.25 and 987.5.
            float fY = isTop ? fMargin + fTextSize : iHeight - fMargin - fLineHeight * (lstLines.size() - 1);
            for (String sLine : lstLines) {
                // Right corners right-align each line by its measured width.
                float fX = isRight ? iWidth - fMargin - paint.measureText(sLine) : fMargin;
                canvas.drawText(sLine, fX, fY, paint);
                fY += fLineHeight;
            }
        }
        // Each corner is drawn in its own place, so the map's unordered iteration makes no
        // difference.
        return mutable;
    }

    /**
     * Writes a JPEG copy of the photo: turned upright by its EXIF orientation, scaled to fit the
     * given width and height (kept at full size and full quality when the original is asked
     * for), with the watermark drawn on it when there is one. An OutOfMemoryError is left to the
     * caller, which reports it.
     */
    public void compressImage(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality,
                              boolean isOriginal, InfoItemAppWaterMarkData waterMarkData, boolean isGetInfoByEXIF, boolean isFromCamera) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "compressImage.source=" + sSourcePath + ", destination=" + sDestinationPath);
        // For the original the decode is at full size; otherwise it is sampled toward the limits,
        // and the scaling below does the exact fit.
        Bitmap bitmap = isOriginal ? decodeSampledBitmap(sSourcePath, 0, 0) : decodeSampledBitmap(sSourcePath, iMaxWidth, iMaxHeight);
        // Nothing is written when the source is not an image, so the destination file does not
        // appear and the caller is not told.
        if (bitmap == null) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "compressImage.not an image=" + sSourcePath);
            return;
        }
        // EXIF is read from the source, since the decoded bitmap has none.
        ExifInterface exif = readExif(sSourcePath);
        Matrix matrix = new Matrix();
        int iRotation = getExifRotation(exif);
        if (iRotation != 0) {
            matrix.postRotate(iRotation);
        }
        // For 90 or 270 degrees the sides swap, so the limits are checked against the upright
        // size.
        int iWidth = (iRotation % 180 == 0) ? bitmap.getWidth() : bitmap.getHeight();
        int iHeight = (iRotation % 180 == 0) ? bitmap.getHeight() : bitmap.getWidth();
        if (!isOriginal && iMaxWidth > 0 && iMaxHeight > 0 && (iWidth > iMaxWidth || iHeight > iMaxHeight)) {
            // The smaller ratio keeps the aspect: a 750x1000 upright photo with limits 800x600
            // uses min(1.07, 0.6) = 0.6 and becomes 450x600.
            float fScale = Math.min((float) iMaxWidth / iWidth, (float) iMaxHeight / iHeight);
            matrix.postScale(fScale, fScale);
        }
        // An upright photo that fits the limits is not copied.
        if (!matrix.isIdentity()) {
            // Rotation and scaling happen in one filtered copy; the rotation comes first, matching
            // the swapped sides used for the scale.
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The old bitmap is recycled only when a new one was made.
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }
        // The watermark is drawn after scaling, so its text size follows the final photo size.
        bitmap = drawWaterMark(bitmap, waterMarkData, exif, isGetInfoByEXIF, isFromCamera);
        try {
            File destination = new File(sDestinationPath);
            File dir = destination.getParentFile();
            // Missing parent folders are created before writing.
            if (dir != null && !dir.exists()) dir.mkdirs();
            OutputStream os = new FileOutputStream(destination);
            try {
                // The original is saved at AppConfig.intDefCompress_original quality; any other
                // photo uses the caller's quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, isOriginal ? AppConfig.intDefCompress_original : iQuality, os);
                os.flush();
            } finally {
                os.close();
            }
        } catch (IOException ex) {
            // A write failure only goes to the trace; the caller is not told.
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "compressImage.Exception=" + ex.getMessage());
        } finally {
            // The bitmap is recycled whether the write succeeded or not.
            bitmap.recycle();
        }
    }

    public void compressImage(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality, boolean isOriginal) {
        // No watermark, no EXIF time and not from the camera.
        compressImage(ctx, sSourcePath, sDestinationPath, iMaxWidth, iMaxHeight, iQuality, isOriginal, null, false, false);
    }

    public void compressImageToFile(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality,
                                    boolean isOriginal, InfoItemAppWaterMarkData waterMarkData, boolean isGetInfoByEXIF, boolean isFromCamera) {
        // These four overloads pass every argument to compressImage unchanged.
        compressImage(ctx, sSourcePath, sDestinationPath, iMaxWidth, iMaxHeight, iQuality, isOriginal, waterMarkData, isGetInfoByEXIF, isFromCamera);
    }

    public void compressImageWithWaterMark(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality,
                                           boolean isOriginal, InfoItemAppWaterMarkData waterMarkData, boolean isGetInfoByEXIF, boolean isFromCamera) {
        compressImage(ctx, sSourcePath, sDestinationPath, iMaxWidth, iMaxHeight, iQuality, isOriginal, waterMarkData, isGetInfoByEXIF, isFromCamera);
    }

    public void resizeImageWithWaterMark(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality,
                                         boolean isOriginal, InfoItemAppWaterMarkData waterMarkData, boolean isGetInfoByEXIF, boolean isFromCamera) {
        compressImage(ctx, sSourcePath, sDestinationPath, iMaxWidth, iMaxHeight, iQuality, isOriginal, waterMarkData, isGetInfoByEXIF, isFromCamera);
    }

    public void saveResizedImage(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality,
                                 boolean isOriginal, InfoItemAppWaterMarkData waterMarkData, boolean isGetInfoByEXIF, boolean isFromCamera) {
        compressImage(ctx, sSourcePath, sDestinationPath, iMaxWidth, iMaxHeight, iQuality, isOriginal, waterMarkData, isGetInfoByEXIF, isFromCamera);
    }

    public void resizeImage(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality, boolean isOriginal) {
        // These five overloads call the seven-argument compressImage, with no watermark.
        compressImage(ctx, sSourcePath, sDestinationPath, iMaxWidth, iMaxHeight, iQuality, isOriginal);
    }

    public void compressThumbnail(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality, boolean isOriginal) {
        compressImage(ctx, sSourcePath, sDestinationPath, iMaxWidth, iMaxHeight, iQuality, isOriginal);
    }

    public void saveCompressedImage(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality, boolean isOriginal) {
        compressImage(ctx, sSourcePath, sDestinationPath, iMaxWidth, iMaxHeight, iQuality, isOriginal);
    }

    public void saveThumbnail(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality, boolean isOriginal) {
        compressImage(ctx, sSourcePath, sDestinationPath, iMaxWidth, iMaxHeight, iQuality, isOriginal);
    }

    public void saveThumbnailImage(Context ctx, String sSourcePath, String sDestinationPath, int iMaxWidth, int iMaxHeight, int iQuality, boolean isOriginal) {
        compressImage(ctx, sSourcePath, sDestinationPath, iMaxWidth, iMaxHeight, iQuality, isOriginal);
    }
    //endregion

    //region phone numbers
    /**
     * The number to dial: digits, a leading "+", "*", and "," or ";" pauses are kept; spaces,
     * dashes, brackets and text go. A "#" is encoded, since the number goes into a tel: address.
     */
    public String filterPhoneNumber(String sPhone) {
        // A null number gives an empty one.
        if (sPhone == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sPhone.length(); i++) {
            char c = sPhone.charAt(i);
            // Digits, "*", and the pause characters "," and ";" are kept wherever they occur.
            if ((c >= '0' && c <= '9') || c == '*' || c == ',' || c == ';') {
                sb.append(c);
            } else if (c == '+' && sb.length() == 0) {
                sb.append(c);
            } else if (c == '#') {
                // "#" becomes "%23" so the tel: address does not end at the fragment mark: "+12
                // 34-56#7" gives "+123456%237".
                sb.append(Uri.encode("#"));
            }
        }
        return sb.toString();
    }

    public String formatPhoneNumber(String sPhone) {
        // Calls filterPhoneNumber and returns its result unchanged.
        return filterPhoneNumber(sPhone);
    }

    public String toDialNumber(String sPhone) {
        // Calls filterPhoneNumber and returns its result unchanged.
        return filterPhoneNumber(sPhone);
    }
    //endregion
}
