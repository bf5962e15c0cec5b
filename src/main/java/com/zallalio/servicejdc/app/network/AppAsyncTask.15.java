package com.zallalio.servicejdc.app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAtdCheckAttendanceAtt;
import com.zallalio.servicejdc.app.info.InfoAtdCurrentScheduleNew;
import com.zallalio.servicejdc.app.info.InfoAtdGetClockRemind;
import com.zallalio.servicejdc.app.info.InfoAtdGetLocationCustEqu;
import com.zallalio.servicejdc.app.info.InfoAtdNotice;
import com.zallalio.servicejdc.app.info.InfoAtdSendPunchData;
import com.zallalio.servicejdc.app.info.InfoAtdSentAttendanceAtt;
import com.zallalio.servicejdc.app.info.InfoAtdUpdAbnormalwork;
import com.zallalio.servicejdc.app.info.item.ItemAtdClockRemindNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdNew;
import com.zallalio.servicejdc.app.info.param.ParamAppPunchAuditData;
import com.zallalio.servicejdc.app.info.param.ParamAppPunchReplyData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import app.dialog.ParamSigner;

/**
 * AsyncTask 物件，內容通訊相關處理功能。
 */
@SuppressWarnings("all")
public class AppAsyncTask {
    /**
     * Tag passed to TraceUtility for log output from this class.
     */
    public static final String TAG;

    /**
     * Used for string resources and the connectivity check, and must be set before a task runs.
     */
    private Context context;
    /**
     * Receives the completion message (what = 10102) after a request that produced no error.
     */
    private Handler handler;
    private AppMain appMain;

    /**
     * @des 進行出勤打卡 相關處理功能之Task物件。
     */
    public class ProcAtdTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Selects both the parameter parsing and the server call in doInBackground, so it must be
         * set before execute.
         */
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
        /**
         * Passed back unchanged to the handler in the completion bundle.
         */
        private String sDialog_Type;
        /**
         * Error text for the caller. An empty value means no error, and a non-empty value stops
         * the request and suppresses the handler message.
         */
        private String sMessage;
        /**
         * The server result serialized to a string by the matching Info class.
         */
        private String sReturnData;
        /**
         * Set whenever the network branch is skipped, even when validation failed first.
         */
        private boolean isNoNetWork;
        private boolean success;
        //打卡用的參數
        private String group_sn, loc_lat, loc_lng, sendPunchData_type, data, ot_comp, device_info;
        private String work_sn;
        //打卡分段資訊
        private String segment_type;
        private String segment_start_time;
        //打卡附件
        private String file_path;
        private String file_id;
        private String sentAttendanceAtt_type;
        private String checkAttendanceAtt_type;
        private ParamAppPunchAuditData mParamAppPunchAuditData;
        private ParamAppPunchReplyData mParamAppPunchReplyData;
        private String sReplyAtt_file_path;
        private String sReplyAtt_file_id;

        /**
         * Runs one attendance request chosen by appAsyncTaskCode. It returns true only when the
         * server call finished without throwing. A failure leaves its text in sMessage, which must
         * already be non-null because it is read with isEmpty() below.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // Default "N" means the attendance notice is not force-refreshed.
            String signRefresh = "N";

            //參數驗證
            switch (appAsyncTaskCode) {

                case tc_atd_GetLocationCustEqu:
                    if (params != null && params.length > 1) {
                        group_sn = params[0];//群組ID
                        loc_lat = params[1];//緯度
                        loc_lng = params[2];//經度
                    }
                    break;
                case tc_atd_SendPunchData:
                    if (params != null && params.length > 3) {
                        sendPunchData_type = params[0];
                        data = params[1];
                        ot_comp = params[2];//加班補休
                        device_info = params[3];

                        //打卡分段資訊
                        try {
                            JSONObject temp = new JSONObject(data);
                            // JSON null is checked first so a null field becomes "" rather than
                            // the text "null". This lets the segment completeness check below
                            // treat it as absent.
                            segment_type = (temp.isNull(ItemAtdNew.JsonKey.segment_type.name()))
                                    ? ""
                                    : temp.optString(ItemAtdNew.JsonKey.segment_type.name(), "");
                            segment_start_time = (temp.isNull(ItemAtdNew.JsonKey.segment_start_time.name()))
                                    ? ""
                                    : temp.optString(ItemAtdNew.JsonKey.segment_start_time.name(), "");
                        } catch (JSONException e) {
                            // Malformed data JSON ends the task at once with a parameter error.
                            sMessage = context.getResources().getString(R.string.err_msg_param_error);
                            return false;
                        }
                    }
                    break;
                case tc_atd_SentAttendanceAtt:
                    if (params != null && params.length > 1) {
                        file_path = params[0];
                        file_id = params[1];
                        work_sn = params[2];
                        sentAttendanceAtt_type = params[3];

                        //打卡分段資訊
                        segment_type = (params.length > 4) ? params[4] : "";
                        segment_start_time = (params.length > 5) ? params[5] : "";
                    }

                    if (file_path.isEmpty() || file_id.isEmpty() || work_sn.isEmpty() || sentAttendanceAtt_type.isEmpty()) {
                        sMessage = context.getResources().getString(R.string.err_msg_param_error);
                        break;
                    }
                    break;
                case tc_atd_CheckAttendanceAtt:
                    if (params != null && params.length > 1) {
                        work_sn = params[0]; //獲取工作ID
                        checkAttendanceAtt_type = params[1];//獲取假別類型

                        //打卡分段資訊
                        segment_type = (params.length > 2) ? params[2] : "";
                        segment_start_time = (params.length > 3) ? params[3] : "";
                    }
                    break;
                case tc_atd_SendPunchAudit://新增修改打卡審核狀態(單筆)
                    if (params != null && params.length > 0) {
                        mParamAppPunchAuditData = ParamAppPunchAuditData.convStringToItem(params[0]);
                    }

                    // Stops before the network step when the audit item could not be built or
                    // lacks work_sn or type, since those values are read below without further
                    // checks.
                    if (mParamAppPunchAuditData == null
                            || AppUtility.isEmptyString(mParamAppPunchAuditData.getWork_sn())
                            || AppUtility.isEmptyString(mParamAppPunchAuditData.getType())) {
                        sMessage = context.getResources().getString(R.string.err_msg_param_error);
                        break;
                    }
                    break;
                case tc_atd_SendPunchReply://新增修改打卡答辯內容(單筆)
                    if (params != null && params.length > 0) {
                        mParamAppPunchReplyData = ParamAppPunchReplyData.convStringToItem(params[0]);
                    }

                    // The same requirement applies to the reply item: it must exist and have
                    // work_sn and type.
                    if (mParamAppPunchReplyData == null
                            || AppUtility.isEmptyString(mParamAppPunchReplyData.getWork_sn())
                            || AppUtility.isEmptyString(mParamAppPunchReplyData.getType())) {
                        sMessage = context.getResources().getString(R.string.err_msg_param_error);
                        break;
                    }
                    break;
                case tc_atd_SentPunchAudit://上傳打卡審核附件
                    if (params != null && params.length > 1) {
                        sReplyAtt_file_id = params[0];
                        sReplyAtt_file_path = params[1];
                    }
                    // Both the attachment id and path are required for the audit attachment
                    // upload.
                    if (AppUtility.isEmptyString(sReplyAtt_file_id) || AppUtility.isEmptyString(sReplyAtt_file_path)) {
                        sMessage = context.getResources().getString(R.string.err_msg_param_error);
                        break;
                    }
                    break;

                case tc_atd_getAttendanceNoticeString:
                    if (params != null && params.length > 0) {
                        // Only "Y", in any case, forces a refresh; any other value keeps the
                        // default "N". The value is passed on as given, so "y" is sent as "y".
                        if ("Y".equalsIgnoreCase(params[0])) {
                            signRefresh = params[0];
                        }
                    }
                    break;
                default:
                    break;
            }

            //判斷打卡分段資料是否齊全 沒有分段 或 齊全
            if ((appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_atd_SendPunchData
                    || appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_atd_SentAttendanceAtt
                    || appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_atd_CheckAttendanceAtt)
                    && (AppUtility.isEmptyString(segment_type) != AppUtility.isEmptyString(segment_start_time))) {
                //資料不齊
                sMessage = context.getResources().getString(R.string.err_msg_param_error);
                // Returns before the network check, so no handler message is sent and the caller
                // gets false.
                return false;
            }

            // The request runs only when a network is connected and no validation step above left
            // a message. Validation failures therefore "break" instead of returning and still
            // reach this test.
            if (McpUtility.chk3G_WifiIsConnect(context) && sMessage.isEmpty()) {
                try {
                    List<Pair<String, String>> parameters;
                    ParamSigner signer;
                    switch (appAsyncTaskCode) {
                        case tc_atd_GetClockRemind://取得作為鬧鈴的出勤資料檔
                            parameters = new ArrayList<>();
                            parameters.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));//token

                            //--- map params
                            signer = new ParamSigner();
                            signer.addCommonParams(parameters);
                            // The signature is computed after the common params are added to the
                            // signer and is appended as the last pair.
                            parameters.add(new Pair<>("sig", ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                            InfoAtdGetClockRemind infoAtdGetClockRemind = AppUtility.dataprocess.getClockRemind(parameters);
                            sReturnData = InfoAtdGetClockRemind.convItemToString(infoAtdGetClockRemind);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,
                                    TAG,
                                    "DEBUG_TAG_UNIX_FLOAT_ZONE - B42_1.5取得作為鬧鈴的出勤資料檔(八天): infoAtdGetClockRemind.getClock_reminds: " + ItemAtdClockRemindNew.convListToString(infoAtdGetClockRemind.getClock_reminds()));
                            // success is set only after the call and conversion both return; an
                            // exception skips this line and leaves it false.
                            success = true;
                            break;
                        case tc_atd_GetAttendanceGroup://取得出勤群組清單檔

                            parameters = new ArrayList<>();
                            parameters.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));//token
                            //--- map params
                            signer = new ParamSigner();
                            signer.addCommonParams(parameters);
                            parameters.add(new Pair<>("sig", ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                            sReturnData = InfoAtdCurrentScheduleNew.convItemToString(AppUtility.dataprocess.getAttendanceGroup(parameters));
                            success = true;
                            break;
                        case tc_atd_GetLocationCustEqu://依據群組ID查詢當前排班目前打卡排程
                            parameters = new ArrayList<>();
                            parameters.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));//token
                            parameters.add(new Pair<>("group_sn", group_sn));//群組ID
                            parameters.add(new Pair<>("loc_lat", loc_lat));//緯度
                            parameters.add(new Pair<>("loc_lng", loc_lng));//經度

                            //--- map params
                            signer = new ParamSigner();
                            signer.addCommonParams(parameters);
                            parameters.add(new Pair<>("sig", ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                            //--- 檢查主要 Key。
                            boolean[] essentials = new boolean[]{true, true, true, true, true};
                            // chkPrimaryKey's result is assigned to sMessage inside the condition.
                            // A non-empty result skips the server call and becomes the error text,
                            // leaving success false.
                            if (AppUtility.isEmptyString(sMessage = chkPrimaryKey(appAsyncTaskCode, parameters, essentials))) {
                                InfoAtdGetLocationCustEqu infoDatas = AppUtility.dataprocess.getLocationCustEqu(parameters);
                                sReturnData = InfoAtdGetLocationCustEqu.convItemToString(infoDatas);

                                success = true;
                            }
                            break;
                        case tc_atd_SendPunchData://打卡
                            parameters = new ArrayList<>();
                            parameters.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));//token
                            parameters.add(new Pair<>("type", sendPunchData_type));
                            parameters.add(new Pair<>("data", data));
                            parameters.add(new Pair<>("ot_comp", ot_comp));//加班補休
                            parameters.add(new Pair<>("device_info", device_info));

                            //--- map params
                            signer = new ParamSigner();
                            signer.addCommonParams(parameters);
                            parameters.add(new Pair<>("sig", ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                            //--- 檢查主要 Key。
                            essentials = new boolean[]{true, true, true, false, false, true};
                            if (AppUtility.isEmptyString(sMessage = chkPrimaryKey(appAsyncTaskCode, parameters, essentials))) {
                                InfoAtdSendPunchData infoDatas = AppUtility.dataprocess.sendPunchData(parameters);
                                sReturnData = InfoAtdSendPunchData.convItemToString(infoDatas);
                                success = true;
                            }
                            break;
                        case tc_atd_getAttendanceNoticeString://取得出勤注意事項
                            parameters = new ArrayList<>();
                            // This task takes its token from getUserToken(), while most other
                            // tasks read the saved login token from appMain.
                            parameters.add(new Pair<>("token", getUserToken()));//token
                            parameters.add(new Pair<>("sign_refresh", signRefresh));//取簽到內容字串 : N(Default:不強制更新) Y(強制更新)

                            //--- map params
                            signer = new ParamSigner();
                            signer.addCommonParams(parameters);
                            parameters.add(new Pair<>("sig", ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                            InfoAtdNotice infoAtdNotice = AppUtility.dataprocess.getAttendanceNotice(parameters);
                            sReturnData = InfoAtdNotice.convItemToString(infoAtdNotice);
                            success = true;
                            break;
                        case tc_atd_SentAttendanceAtt://打卡附件檔上傳
                            parameters = new ArrayList<>();
                            parameters.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));//token
                            parameters.add(new Pair<>("file", file_path));//附件路徑檔名
                            parameters.add(new Pair<>("file_id", file_id));//附件ID
                            parameters.add(new Pair<>("work_sn", work_sn));//工作ID
                            parameters.add(new Pair<>("type", sentAttendanceAtt_type));//假別種類

                            //添加分段資料
                            parameters.add(new Pair<>(ItemAtdNew.JsonKey.segment_type.name(), segment_type));
                            parameters.add(new Pair<>(ItemAtdNew.JsonKey.segment_start_time.name(), segment_start_time));

                            //--- map params
                            signer = new ParamSigner();
                            signer.addCommonParams(parameters);
                            parameters.add(new Pair<>("sig", ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                            //附件
                            List<Pair<String, String>> lstFiles = new ArrayList<>();
                            lstFiles.add(new Pair<>("file", file_path));

                            InfoAtdSentAttendanceAtt infoAtdSentAttendanceAtt = AppUtility.dataprocess.sentAttendanceAtt(lstFiles, parameters);
                            sReturnData = InfoAtdSentAttendanceAtt.convItemToString(infoAtdSentAttendanceAtt);
                            success = true;

                            break;
                        case tc_atd_CheckAttendanceAtt://詢問打卡附件是否存在
                            parameters = new ArrayList<>();
                            parameters.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));//token
                            parameters.add(new Pair<>("work_sn", work_sn));//工作ID
                            parameters.add(new Pair<>("type", checkAttendanceAtt_type));//假別代號

                            //添加分段資料
                            parameters.add(new Pair<>(ItemAtdNew.JsonKey.segment_type.name(), segment_type));
                            parameters.add(new Pair<>(ItemAtdNew.JsonKey.segment_start_time.name(), segment_start_time));

                            //--- map params
                            signer = new ParamSigner();
                            signer.addCommonParams(parameters);
                            parameters.add(new Pair<>("sig", ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                            InfoAtdCheckAttendanceAtt infoAtdCheckAttendanceAtt = AppUtility.dataprocess.checkAttendanceAtt(parameters);
                            sReturnData = InfoAtdCheckAttendanceAtt.convItemToString(infoAtdCheckAttendanceAtt);
                            success = true;
                            break;

                        case tc_atd_SendPunchAudit://新增修改打卡審核狀態(單筆)
                            parameters = new ArrayList<>();
                            parameters.add(new Pair<>("token", getUserToken()));//token
                            parameters.add(new Pair<>("work_sn", mParamAppPunchAuditData.getWork_sn()));
                            parameters.add(new Pair<>("type", mParamAppPunchAuditData.getType()));
                            // data carries the serialized audit item, while work_sn and type are
                            // also sent as separate pairs.
                            parameters.add(new Pair<>("data", ParamAppPunchAuditData.getParamAppPunchAuditData(mParamAppPunchAuditData)));
                            //--- map params
                            signer = new ParamSigner();
                            signer.addCommonParams(parameters);
                            parameters.add(new Pair<>("sig", ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                            InfoAtdUpdAbnormalwork infoAtdUpdAbnormalwork1 = AppUtility.dataprocess.updAbnormalworkPunchAudit(parameters);
                            sReturnData = InfoAtdUpdAbnormalwork.convItemToString(infoAtdUpdAbnormalwork1);
                            success = true;
                            break;
                        case tc_atd_SendPunchReply://新增修改打卡答辯內容(單筆)
                            parameters = new ArrayList<>();
                            parameters.add(new Pair<>("token", getUserToken()));//token
                            parameters.add(new Pair<>("work_sn", mParamAppPunchReplyData.getWork_sn()));
                            parameters.add(new Pair<>("type", mParamAppPunchReplyData.getType()));
                            parameters.add(new Pair<>("data", ParamAppPunchReplyData.getParamAppPunchReplyData(mParamAppPunchReplyData)));
                            //--- map params
                            signer = new ParamSigner();
                            signer.addCommonParams(parameters);
                            parameters.add(new Pair<>("sig", ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                            InfoAtdUpdAbnormalwork infoAtdUpdAbnormalwork = AppUtility.dataprocess.updAbnormalworkPunchReply(parameters);
                            sReturnData = InfoAtdUpdAbnormalwork.convItemToString(infoAtdUpdAbnormalwork);
                            success = true;

                            break;

                        case tc_atd_SentPunchAudit://上傳打卡審核附件

                            parameters = new ArrayList<>();
                            parameters.add(new Pair<>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));//token
                            parameters.add(new Pair<>("file_id", sReplyAtt_file_id));

                            //--- map params
                            signer = new ParamSigner();
                            signer.addCommonParams(parameters);
                            parameters.add(new Pair<>("sig", ParamSigner.computeSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                            //附件
                            lstFiles = new ArrayList<>();
                            lstFiles.add(new Pair<>("file", sReplyAtt_file_path));

                            InfoAtdUpdAbnormalwork sendPunchAudit = AppUtility.dataprocess.getAbnormalworkUser(lstFiles, parameters);
                            sReturnData = InfoAtdUpdAbnormalwork.convItemToString(sendPunchAudit);
                            success = true;
                            break;

                        default:
                            break;
                    }//switch
                } catch (Exception e) {
                    //依功能給予錯誤訊息，取不到時改用系統預設錯誤訊息
                    try {
                        switch (appAsyncTaskCode) {
                            case tc_atd_getAttendanceNoticeString:
                                sMessage = context.getResources().getString(R.string.err_AtdGetAttendanceNotice_default);
                                break;
                            case tc_atd_GetAttendanceGroup:
                                sMessage = context.getResources().getString(R.string.err_GetAttendanceGroup_default);
                                break;
                            case tc_atd_GetLocationCustEqu:
                                sMessage = context.getResources().getString(R.string.err_AtdGetLocationCustEqu_default);
                                break;
                            case tc_atd_SendPunchData:
                            case tc_atd_SentAttendanceAtt:
                            case tc_atd_CheckAttendanceAtt:
                                sMessage = context.getResources().getString(R.string.err_SendAttendData_default);
                                break;
                            case tc_atd_GetClockRemind:
                                // The message resource id comes from the task code itself rather
                                // than a fixed string.
                                sMessage = context.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_atd_GetClockRemind.getErrMsg());
                                break;
                            case tc_atd_SendPunchAudit:
                            case tc_atd_SendPunchReply:
                                sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
                                break;
                            case tc_atd_SentPunchAudit:
                                sMessage = context.getResources().getString(R.string.err_GetAbnormalworkUser_default);
                                break;
                            default:
                                sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);
                                break;
                        }
                    } catch (Exception e1) {
                        // This is the fallback used if looking up the task-specific resource
                        // throws. It still prefixes the error id so the failing task stays
                        // identifiable.
                        sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);
                    }
                }//try catch
            } else {//if network enable.
                // A validation message already in sMessage is kept rather than replaced by the
                // no-network text. isNoNetWork is set either way, because this branch also runs
                // when validation failed.
                if (sMessage.isEmpty()) {
                    sMessage = context.getResources().getString(R.string.http_netNotConnect);
                }
                isNoNetWork = true;
            }

            // The handler is notified only when no error text exists. The 100 rate and what =
            // 10102 are the values the receiving handler reads for this task.
            if (sMessage.equalsIgnoreCase("")) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                bundle.putString("AsyncDialogType", sDialog_Type);
                bundle.putInt("AsyncDialogRate", 100);
                message.setData(bundle);
                message.what = 10102;
                handler.sendMessage(message);
            }
            return success;
        }
    }
}
