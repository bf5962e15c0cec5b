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
import com.zallalio.servicejdc.app.info.InfoAddDoc;
import com.zallalio.servicejdc.app.info.InfoAddJob;
import com.zallalio.servicejdc.app.info.InfoAddJobAssign;
import com.zallalio.servicejdc.app.info.InfoAddSign;
import com.zallalio.servicejdc.app.info.InfoAppChangePW;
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
import com.zallalio.servicejdc.app.info.InfoGetTrialAccount;
import com.zallalio.servicejdc.app.info.InfoJobAskToInfoByUser;
import com.zallalio.servicejdc.app.info.InfoJobNotifyList;
import com.zallalio.servicejdc.app.info.InfoJobProcDescList;
import com.zallalio.servicejdc.app.info.InfoJobsInfo;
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
import com.zallalio.servicejdc.app.info.item.ItemAbnormalworkMsg;
import com.zallalio.servicejdc.app.info.item.ItemAbnormalworkUserMsg;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppJobMsg;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemAtdClockRemindNew;
import com.zallalio.servicejdc.app.info.item.ItemAtdNew;
import com.zallalio.servicejdc.app.info.item.ItemBatchSubmitData;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemQryJobsListByCust;
import com.zallalio.servicejdc.app.info.item.ItemQrySendReportParam;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoCancelReleaseZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoGenScheduleData;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoReleaseZallaVo;
import com.zallalio.servicejdc.app.info.item_atd.shiftshe.InfoReqGenScheduleData;
import com.zallalio.servicejdc.app.info.param.ParamAddDoc;
import com.zallalio.servicejdc.app.info.param.ParamAddSign;
import com.zallalio.servicejdc.app.info.param.ParamAppPunchAuditData;
import com.zallalio.servicejdc.app.info.param.ParamAppPunchReplyData;
import com.zallalio.servicejdc.app.info.param.ParamBatchReplyAddSignCC;
import com.zallalio.servicejdc.app.info.param.ParamBatchSubmitDoc;
import com.zallalio.servicejdc.app.info.param.ParamCalcLeaveHours;
import com.zallalio.servicejdc.app.info.param.ParamCalcOTHours;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamCcDoc;
import com.zallalio.servicejdc.app.info.param.ParamCustomOvertimeReply;
import com.zallalio.servicejdc.app.info.param.ParamGetBPMUserList;
import com.zallalio.servicejdc.app.info.param.ParamGetCcListForReply;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.info.param.ParamGetDocList;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.param.ParamGetFlowForm;
import com.zallalio.servicejdc.app.info.param.ParamRejectDoc;
import com.zallalio.servicejdc.app.info.param.ParamReplyCC;
import com.zallalio.servicejdc.app.info.param.ParamReplySign;
import com.zallalio.servicejdc.app.info.param.ParamRevokeDoc;
import com.zallalio.servicejdc.app.info.param.ParamSendFormData;
import com.zallalio.servicejdc.app.info.param.ParamSubmitDoc;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobStatus;
import com.zallalio.servicejdc.app.info.param.ParamWithdrawDoc;
import com.zallalio.servicejdc.app.info.param.bpmtwo.ParamAddDelegateSet;
import com.zallalio.servicejdc.app.info.param.bpmtwo.ParamAllowReturnSignature;
import com.zallalio.servicejdc.app.info.param.bpmtwo.ParamGetDelegateSetList;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import app.dialog.ParamSigner;
import org.json.JSONException;
import org.json.JSONObject;
import app.dialog.FileHashUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Creates the per-API network tasks and holds the shared context, UI handler and application
 * object they use. Results are reported through the handler using the MSG_SET_*_BACK codes, with
 * data in a Bundle under the BUNDLE_Async_* keys.
 *
 * 功能说明 : Android API 非同步設定
 *
 * AsyncTask 物件，內容通訊相關處理功能。
 */
@SuppressWarnings("deprecation")
public class AppAsyncTask {
    public static final String TAG = AppAsyncTask.class.getSimpleName();
    private Context context;
    private Handler handler;
    private AppMain appMain;
    private boolean isRelease = false;

    /**
     * Shares the same context and handler as this object, so its callbacks reach the same handler.
     */
    private AppAsyncCall mAppAsyncCall;

    //Bundle
    public final static String BUNDLE_AsyncTask_KEY = "AsyncTask";
    public final static String BUNDLE_Async_Status = "AsyncStatus";
    public final static String BUNDLE_Async_ReplyCode = "AsyncReplyCode";
    public final static String BUNDLE_Async_ErrMsg = "AsyncErrMsg";
    public final static String BUNDLE_Async_Data = "AsyncData";
    public final static String BUNDLE_Async_DataIndex = "AsyncDataIndex";
    public final static String BUNDLE_Async_UpdLastDttm = "AsyncUpdLastDttm";
    public final static String BUNDLE_Async_FileID = "AsyncFileID";
    public final static String BUNDLE_Async_TraceSn = "AsyncTraceSn";
    public final static String BUNDLE_Async_JobSn = "AsyncJobSn";
    public final static String BUNDLE_Async_FormID = "AsyncFormID";
    public final static String BUNDLE_Async_FormType = "AsyncFormType";
    public final static String BUNDLE_Async_ExecTime = "AsyncExecTime";
    public final static String BUNDLE_Async_ItemAppFile = "AsyncItemAppFile";
    public final static String BUNDLE_Async_ItemAppFile_From = "AsyncItemAppFile_From";
    public final static String BUNDLE_Async_NoNetwork = "AsyncNoNetwork";
    public final static String BUNDLE_Async_JobAssignReport = "AsyncJobReport";
    //參考 emProcessDialogType
    public final static String BUNDLE_Async_Dialog_Type = "AsyncDialogType";
    public final static String BUNDLE_Async_Dialog_Rate = "AsyncDialogRate";
    public final static String BUNDLE_Async_Param = "Async_Param";
    /**
     * This key ends with a space, so any code that reads this value must use this constant and not
     * retype the literal.
     */
    public final static String BUNDLE_Async_FormKey = "AsyncFormKey ";
    public final static String BUNDLE_Async_Extend_id = "Extend_id";
    public final static String BUNDLE_Async_TEMPLATE_ID = "Template_id";
    public final static String BUNDLE_Async_AllExtInfo = "AsyncAllExtInfo";

    /**
     * 登入 login
     */
    public final static int MSG_SET_LOGIN_BACK = 10002;
    /**
     * 登出 logout
     */
    public final static int MSG_SET_LOGOUT_BACK = 10003;
    /**
     * App版本 version
     */
    public final static int MSG_SET_VER_BACK = 10001;
    /**
     * App事件推播 Push
     */
    public final static int MSG_SET_AppPushID_BACK = 10005;
    /**
     * The MSG_SET_* values are what the handler receives as the message code for each result.
     * Handlers tell results apart by these numbers, so two constants with the same value cannot be
     * told apart.
     */
    public final static int MSG_SET_AppClearDataTask_BACK = 10045;
    public final static int MSG_SET_GetTrialAccount_BACK = 10004;
    public final static int MSG_SET_GetProcStatus_BACK = 10600;
    /**
     * 更換密碼
     */
    public final static int MSG_SET_CHANGE_PW_BACK = 10070;
    public final static int MSG_SET_SetDelegate_BACK = 11011;

    public final static int MSG_SET_NONE_BACK = 10100;

    /**
     * 顯示loading訊息(begin)
     */
    public final static int MSG_SET_DIALOG_S_BACK = 10101;
    /**
     * 顯示loading訊息(end last)
     */
    public final static int MSG_SET_DIALOG_E_BACK = 10102;
    /**
     * 顯示loading訊息(confirm)
     */
    public final static int MSG_SET_DIALOG_C_BACK = 10103;

    /**
     * 顯示地址(定位)
     */
    public final static int MSG_SET_GetAddressByCoordinate_BACK = 10504;
    public final static int MSG_SET_CheckReplyCodes_BACK = 11009;
    /**
     * 取得代理人列表
     */
    public final static int MSG_SET_GetDelegaterList_BACK = 11012;
    /**
     * 取得BPM可用使用者清單
     */
    public final static int MSG_SET_GetBPMUserList_BACK = 11008;
    /**
     * 退回文件
     */
    public final static int MSG_SET_RejectDoc_BACK = 11005;
    /**
     * 批次提交文件
     */
    public final static int MSG_SET_BatchSubmitDoc_BACK = 11014;
    /**
     * 提交文件
     */
    public final static int MSG_SET_SubmitDoc_BACK = 11004;
    public final static int MSG_SET_DeleteDoc_BACK = 11013;
    public final static int MSG_SET_ReplyCC_BACK = 11007;
    public final static int MSG_SET_CcDoc_BACK = 11006;
    public final static int MSG_SET_GetDocDetail_BACK = 11003;
    /**
     * 抽單-撤銷申裡單
     */
    public final static int MSG_SET_RevokeDoc_BACK = 11015;
    /**
     * 查詢文件清單
     */
    public final static int MSG_SET_GetDocList_BACK = 11002;
    public final static int MSG_SET_GetFlowForm_BACK = 11000;
    /**
     * 增加文件( AddDoc )
     */
    public final static int MSG_SET_AddDoc_BACK = 11001;
    /**
     * 密碼規則
     */
    public final static int MSG_SET_PWRules_BACK = 14800;
    /**
     * 取得客戶的權限
     */
    public final static int MSG_SET_GetCustAuthByUser_BACK = 14700;
    /**
     * 依登入帳號取得該帳號目前可查詢之資料關聯設定
     */
    public final static int MSG_SET_GetDataAuthByUser_BACK = 14703;
    /**
     * 取得SQLite版本資訊
     */
    public final static int MSG_SET_GetSQLiteVersion_BACK = 14701;
    /**
     * 工單附加檔案-檔案查詢
     */
    public final static int MSG_SET_GetAttachFile_BACK = 14502;
    public final static int MSG_SET_GetExtendSQLite_BACK = 14702;
    /**
     * 刪除檔案
     */
    public final static int MSG_SET_DelJobAtt2_BACK = 14500;
    /**
     * 工單附加檔案-檔案上傳
     */
    public final static int MSG_SET_UploadAttachment_BACK = 14501;
    public final static int MSG_SET_JobProcDescList_BACK = 10044;
    /**
     * 新增派工
     */
    public final static int MSG_SET_AddJobAssign_BACK = 10047;
    public final static int MSG_SET_JobsRead_BACK = 10041;
    /**
     * 通報訊息
     */
    public final static int MSG_SET_JobNotifyList_BACK = 10020;
    /**
     * 取得可刪除的派工
     */
    public final static int MSG_SET_GetJobCanDelAssignList_BACK = 10048;
    /**
     * 查詢工單資訊
     */
    public final static int MSG_SET_JobsInfo_BACK = 10040;
    /**
     * 工單回報
     */
    public final static int MSG_SET_SentJobReport_BACK = 10042;
    public final static int MSG_SET_MsgList_BACK = 10021;
    public final static int MSG_SET_JobNotifyListNew_BACK = 10024;
    public final static int MSG_SET_SentJobReportAtt_BACK = 10043;
    /**
     * 讀取訊息
     */
    public final static int MSG_SET_MsgRead_BACK = 10022;
    public final static int MSG_SET_GetLocation_BACK = 10053;
    /**
     * 問券內容回復
     */
    public final static int MSG_SET_MsgSurveyAnswer_BACK = 10023;
    public final static int MSG_SET_GetForms_BACK = 10054;
    public final static int MSG_SET_SendFormResult_BACK = 10055;
    public final static int MSG_SET_GetFormList_BACK = 10056;
    public final static int MSG_SET_GetOneForm_BACK = 10057;
    public final static int MSG_SET_GetImage_BACK = 10080;
    public final static int MSG_SET_CancelJob_BACK = 10060;
    public final static int MSG_SET_AddJob_BACK = 10052;
    public final static int MSG_SET_GetJobDetail_BACK = 10063;
    public final static int MSG_SET_QryJobsListByCust_BACK = 10062;
    public final static int MSG_SET_GetFormDataListByJob_BACK = 10058;
    public final static int MSG_SET_SentFormDataAtt_BACK = 10064;
    public final static int MSG_SET_GetFormDataByReplyID_BACK = 10059;
    /**
     * 依日期與使用者權限取得工單
     */
    public final static int MSG_SET_GetJobByDateAndUserAuth_BACK = 10401;
    /**
     * 管理者查詢工單明細
     */
    public final static int MSG_SET_GetJobDetailForManager_BACK = 10402;
    /**
     * 管理者傳送通報
     */
    public final static int MSG_SET_SendJobMsgByManager_BACK = 10403;
    public final static int MSG_SET_GetJobsInfoOnlyCusts_BACK = 10067;
    public final static int MSG_SET_GetJobContentVocabList_BACK = 10066;
    public final static int MSG_SET_GetJobRequiredFlowFormList_BACK = 10068;
    public final static int MSG_SET_QryMyFormDataListForNormal_BACK = 10502;
    public final static int MSG_SET_GetPDFLink_BACK = 10501;
    /**
     * 取得使用者清單
     */
    public final static int MSG_SET_GetUserList_BACK = 11214;
    public final static int MSG_SET_QryMyFormDataListForJob_BACK = 10503;
    public final static int MSG_SET_SentAbnormalReplyAtt_BACK = 15007;
    public final static int MSG_SET_GetMyDelegateSetList_BACK = 17200;
    /**
     * 轉呈簽核
     */
    public final static int MSG_SET_ReplySignTask_BACK = 16101;
    public final static int MSG_SET_WithdrawDoc_BACK = 16103;
    /**
     * 加簽
     */
    public final static int MSG_SET_AddSignTask_BACK = 16100;
    /**
     * 取得可轉呈的人員清單
     */
    public final static int MSG_SET_GetCcListForReplyTask_BACK = 16102;
    /**
     * 批次加簽/轉呈
     */
    public final static int MSG_SET_BatchReplyAddSignCC_BACK = 17100;
    public final static int MSG_SET_AllowReturnSignature_BACK = 17000;
    /**
     * 新增一筆代理設定
     */
    public final static int MSG_SET_AddDelegateSet_BACK = 17400;
    public final static int MSG_SET_GetInfoForAddDelegate_BACK = 17300;
    /**
     * 刪除一筆代理設定
     */
    public final static int MSG_SET_DelDelegateSet_BACK = 17500;
    public final static int MSG_SET_GetFlowFormList_BACK = 17600;

    /**
     * 查詢是否有異常工時狀態
     */
    public final static int MSG_SET_GetAbnormalwork_BACK = 11212;
    public final static int MSG_SET_GetAbnormalworkUser_BACK = 11213;
    public final static int MSG_SET_GetMilFormList_BACK = 16400;
    /**
     * 排班部分
     */
    public final static int MSG_SET_GetAttendanceScheduleListTask_BACK = 16000;
    public final static int MSG_SET_GetAtdEmpOneScheduleInfosTask_BACK = 16001;
    public final static int MSG_SET_GetAttendanceParamListTask_BACK = 16002;
    public final static int MSG_SET_UpdAttendanceScheduleListTask_BACK = 16003;
    public final static int MSG_SET_GetAtdPreScheduleDetailTask_BACK = 16004;
    public final static int MSG_SET_UpdAtdPreScheduleDetailTask_BACK = 16005;
    /**
     * 排班功能 - 取得排班設定
     */
    public final static int MSG_SET_GetZallaVoDetailTask_BACK = 16500;
    /**
     * 排班功能 - 更新排班設定
     */
    public final static int MSG_SET_UpdZallaVoDetailTask_BACK = 16600;
    /**
     * 排班功能 - 檢查排班設定
     */
    public final static int MSG_SET_ChkZallaVoDetailByRuleTask_BACK = 16700;
    /**
     * 排班功能 - 排程發佈
     */
    public final static int MSG_SET_ReleaseZallaVoTask_BACK = 16800;
    public final static int MSG_SET_GenScheduleDataTask_BACK = 16850;
    /**
     * 排班功能 - 排程發佈註銷
     */
    public final static int MSG_SET_CancelReleaseZallaVoTask_BACK = 16900;
    public final static int MSG_SET_GetPiRouteListTask_BACK = 16200;
    public final static int MSG_SET_GetPiRoutePointListTask_BACK = 16201;
    public final static int MSG_SET_Forget_BACK = 15800;
    public final static int MSG_SET_GetClockRemind_BACK = 11204;
    /**
     * 打卡提醒查詢(新)
     */
    public final static int MSG_SET_GetClockRemind_New_BACK = 15004;
    public final static int MSG_SET_UpdAbnormalwork_BACK = 15005;
    public final static int MSG_SET_UpdAbnormalwork_user_BACK = 15006;
    public final static int MSG_SET_GetAttendanceGroup_New_BACK = 15000;
    /**
     * 回傳計算後加班小時
     */
    public final static int MSG_SET_CalcOTHours_BACK = 14010;
    /**
     * 回傳計算後請假小時
     */
    public final static int MSG_SET_CalcLeaveHours_BACK = 14000;
    /**
     * 查詢員工年度剩餘請假時數 By 年度
     */
    public final static int MSG_SET_GetEmployeeLeaveDetailsByYear_BACK = 14020;
    /**
     * 查詢員工年度剩餘補休時數 與 每月OT時數 By 年度與月份
     */
    public final static int MSG_SET_GetEmployeeOtDetailsByYM_BACK = 14030;
    /**
     * 取得客戶清單
     */
    public final static int MSG_SET_GetCustList_BACK = 10303;
    /**
     * 取得客戶群組清單
     */
    public final static int MSG_SET_GetCustGroupList_BACK = 10302;
    /**
     * 取得客戶類別清單
     */
    public final static int MSG_SET_GetCustTypeList_BACK = 10301;
    /**
     * 查詢個人客戶明細
     */
    public final static int MSG_SET_GetPersonalCustDetail_BACK = 10304;
    /**
     * 查詢公司客戶明細
     */
    public final static int MSG_SET_GetCompCustDetail_BACK = 10305;
    /**
     * 取得標籤清單
     */
    public final static int MSG_SET_GetTagsList_BACK = 10306;
    /**
     * This has the same value, 15000, as MSG_SET_GetAttendanceGroup_New_BACK, so a handler
     * switching on message codes cannot tell these two results apart.
     */
    public final static int MSG_SET_GetEquipmentCustDetail_BACK = 15000;
    /**
     * 查詢可新增工單清單
     */
    public final static int MSG_SET_GetInfoForAddJob_BACK = 10050;
    public final static int MSG_SET_GetOneCustInfoForAddJob_BACK = 10051;
    /**
     * 取得契約清單
     */
    public final static int MSG_SET_GetInfoGetContractList_BACK = 15600;
    public final static int MSG_SET_GetJobRenewRelation_BACK = 15500;

    public final static int MSG_SET_GetJobTemplate_BACK = 15501;
    public final static int MSG_SET_GetLineAccountList_BACK = 16300;
    /**
     * 地圖設備
     */
    public final static int MSG_SET_GetLocationCustEqu_BACK = 14901;
    public final static int MSG_SET_GetPunchDetail_BACK = 11211;
    public final static int MSG_SET_GetAttendanceGroup_BACK = 11200;
    /**
     * 打卡
     */
    public final static int MSG_SET_SendAttendData_BACK = 11201;
    /**
     * 上下班打卡(新)
     */
    public final static int MSG_SET_SendAttendData_New_BACK = 15001;
    /**
     * 打卡拍照
     */
    public final static int MSG_SET_SendAttendPicData_BACK = 11202;
    /**
     * 工時上下班打卡(拍照)
     */
    public final static int MSG_SET_SendAttendPicData_New_BACK = 15002;
    /**
     * 查詢打卡資料
     */
    public final static int MSG_SET_CheckAttendData_BACK = 11203;
    public final static int MSG_SET_CheckAttendData_New_BACK = 15003;
    public final static int MSG_SET_AttendanceNotice_BACK = 14900;
    public final static int MSG_SET_CustomOvertimeReplyTask_BACK = 15008;
    /**
     * 取消文件
     */
    public final static int MSG_SET_CancelDoc_BACK = 11010;

    /**
     * 客服管理工單
     */
    public final static int MSG_SET_GetJobAskToInfoByUserTask_BACK = 15900;
    /**
     * 客服管理工單_更新回報狀態
     */
    public final static int MSG_SET_UpdJobAskToReplyTask_BACK = 15901;
    public final static int MSG_SET_GetJobAssignChangeListTask_BACK = 15630;
    /**
     * 更新派工
     */
    public final static int MSG_SET_UpdJobAssign_BACK = 15640;
    /**
     * 更新派工資訊
     */
    public final static int MSG_SET_UpdJobInfo_BACK = 15620;

    public static final int MSG_SET_UpdJobStatus_BACK = 14600;
    public static final int MSG_SET_GetServer_BACK = 13000;
    public static final int MSG_SET_GetServer2_BACK = 15700;

    /**
     * Sets how a task shows progress while it runs, as named by the constants: no dialog, its own
     * dialog, a shared global one, or a dialog with a rate. This is the type stored under
     * BUNDLE_Async_Dialog_Type.
     */
    public enum emProcessDialogType {
        none,
        self,
        global,
        rate
    }

    /**
     * The context's application context must be an AppMain, or the cast throws ClassCastException.
     */
    public AppAsyncTask(Context context, Handler handler) {
        this.context = context;
        this.appMain = ((AppMain) context.getApplicationContext());
        this.handler = handler;
        this.isRelease = false;
        this.mAppAsyncCall = new AppAsyncCall(context, handler);
    }

    /**
     * Builds a parameter-check error for a task call. Parameters are matched by position with
     * pPrimaryKey, and only the first min(list size, array length) pairs are checked. A pair
     * counts as missing only when its flag is true and its value prints as an empty string.
     * Returns "" when nothing is missing, otherwise the task's error text plus "_(param)".
     */
    private String chkPrimaryKey(AppApiUtility.AppAsyncTaskCode pTaskCode, List<? extends Pair> pParameters, boolean[] pPrimaryKey) {
        String strKey = "";

        // A null parameter list counts as having no missing keys, so the result is "".
        if (pParameters != null) {
            for (int i = 0; i < pParameters.size() && i < pPrimaryKey.length; i++) {
                // The value is converted with toString() before the emptiness test, so a pair
                // whose second is null throws here instead of being reported as missing.
                if (AppUtility.isEmptyString(pParameters.get(i).second.toString()) && pPrimaryKey[i]) {
                    // Missing names are joined with AppConfig.strDOT between them, e.g. names "a"
                    // and "b" give "a" + strDOT + "b". The joined text is only used to decide
                    // whether anything was missing; it is not part of the returned message.
                    strKey += (AppUtility.isEmptyString(strKey) ? "" : AppConfig.strDOT) + pParameters.get(i).first.toString();
                }
            }
        }
        if (AppUtility.isEmptyString(strKey)) {
            return "";
        } else {
            // The message comes from the string resource id returned by pTaskCode.getErrMsg(), so
            // every task code checked here must return a valid resource id.
            return context.getResources().getString(pTaskCode.getErrMsg()) + "_(param)";
        }
    }

    /**
     * 取得使用者token
     */
    private String getUserToken() {
        // Reads the saved login token from the application parameters.
        String strToken = appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true);
        // Both a null and an empty saved token are replaced by the fixed text "token_empty", so
        // callers always get a non-null, non-empty string.
        if (strToken == null || strToken.equalsIgnoreCase("")) {
            strToken = "token_empty";
        }
        return strToken;
    }

    /**
     * Dismisses a loading dialog if it is still showing. Does nothing when the object is released
     * or the dialog is null.
     */
    protected void closeLoading(ProgressDialog dialog) {
        //呼叫關閉loading
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLoading");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog != null>>" + (dialog != null));

        // isRelease is set to false in the constructor and is never set to true in this file, so
        // this early return only matters if a subclass changes it.
        if (isRelease) {
            return;
        }

        if (dialog != null) {
            try {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.getPackageName=" + dialog.getContext().getPackageName());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.isShowing=" + dialog.isShowing());
                // Calling dismiss only while the dialog is showing avoids dismissing one that is
                // already closed.
                if (dialog.isShowing()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.dismiss");
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.IllegalArgumentException=" + e.getMessage());
            } catch (Exception e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.Exception=" + e.getMessage());
            }
        }
    }


    /**
     * Each create* method returns a new inner task bound to this object's context and handler.
     * Some take a boolean for the dialog setting and others take emProcessDialogType, matching
     * each task's constructor.
     */
    public AppClearDataTask createAppClearDataTask(boolean pDialogType) {
        return new AppClearDataTask(pDialogType);
    }

    public ChangePwTask createChangePwTask(boolean pDialogType) {
        return new ChangePwTask(pDialogType);
    }

    public AddJobTask createAddJobTask(emProcessDialogType pDialogType) {
        return new AddJobTask(pDialogType);
    }

    public CancelJobTask createCancelJobTask(emProcessDialogType pDialogType) {
        return new CancelJobTask(pDialogType);
    }

    public GetAttendanceGroupTask createGetAttendanceGroupTask(boolean pDialogType) {
        return new GetAttendanceGroupTask(pDialogType);
    }

    public CheckAttendDataTask createCheckAttendDataTask(boolean pDialogType) {
        return new CheckAttendDataTask(pDialogType);
    }

    public GetClockRemindTask createGetClockRemindTask(boolean pDialogType) {
        return new GetClockRemindTask(pDialogType);
    }

    public GetAbnormalworkTask createGetAbnormalworkTask(boolean pDialogType) {
        return new GetAbnormalworkTask(pDialogType);
    }

    public GetAbnormalworkUserTask createGetAbnormalworkUserTask(boolean pDialogType) {
        return new GetAbnormalworkUserTask(pDialogType);
    }

    public GetAttachFileTask createGetAttachFileTask(emProcessDialogType pDialogType) {
        return new GetAttachFileTask(pDialogType);
    }

    public DelJobAtt2Task createDelJobAtt2Task(boolean pDialogType) {
        return new DelJobAtt2Task(pDialogType);
    }

    public GetAttendanceScheduleListTask createGetAttendanceScheduleListTask(emProcessDialogType pDialogType) {
        return new GetAttendanceScheduleListTask(pDialogType);
    }

    public GetAtdEmpOneScheduleInfosTask createGetAtdEmpOneScheduleInfosTask(emProcessDialogType pDialogType) {
        return new GetAtdEmpOneScheduleInfosTask(pDialogType);
    }

    public GetAttendanceParamListTask createGetAttendanceParamListTask(emProcessDialogType pDialogType) {
        return new GetAttendanceParamListTask(pDialogType);
    }

    public CustomOvertimeReplyTask createCustomOvertimeReplyTask(emProcessDialogType pDialogType) {
        return new CustomOvertimeReplyTask(pDialogType);
    }


    public GetAtdPreScheduleDetailTask createGetAtdPreScheduleDetailTask(emProcessDialogType pDialogType) {
        return new GetAtdPreScheduleDetailTask(pDialogType);
    }


    public GetZallaVoDetailTask createGetZallaVoDetailTask(emProcessDialogType pDialogType) {
        return new GetZallaVoDetailTask(pDialogType);
    }


    public ChkZallaVoDetailByRuleTask createChkZallaVoDetailByRuleTask(emProcessDialogType pDialogType) {
        return new ChkZallaVoDetailByRuleTask(pDialogType);
    }

    public GenScheduleDataTask createGenScheduleDataTask(emProcessDialogType pDialogType) {
        return new GenScheduleDataTask(pDialogType);
    }

    public CancelReleaseZallaVoTask createCancelReleaseZallaVoTask(emProcessDialogType pDialogType) {
        return new CancelReleaseZallaVoTask(pDialogType);
    }

    public GetCustListTask createGetCustListTask(boolean pDialogType) {
        return new GetCustListTask(pDialogType);
    }

    public GetFormChangeDetailTask createGetFormChangeDetailTask(emProcessDialogType pDialogType) {
        return new GetFormChangeDetailTask(pDialogType);
    }

    public GetFormDataByReplyIDTask createGetFormDataByReplyIDTask(emProcessDialogType pDialogType) {
        return new GetFormDataByReplyIDTask(pDialogType);
    }

    public GetFormDataListByJobTask createGetFormDataListByJobTask(emProcessDialogType pDialogType) {
        return new GetFormDataListByJobTask(pDialogType);
    }

    public GetFormListTask createGetFormListTask(emProcessDialogType pDialogType) {
        return new GetFormListTask(pDialogType);
    }

    public GetFormsTask createGetFormsTask(emProcessDialogType pDialogType) {
        return new GetFormsTask(pDialogType);
    }

    public GetImageTask createGetImageTask(emProcessDialogType pDialogType) {
        return new GetImageTask(pDialogType);
    }

    public GetInfoEquipmentCustDetailTask createGetInfoEquipmentCustDetailTask(emProcessDialogType pDialogType) {
        return new GetInfoEquipmentCustDetailTask(pDialogType);
    }

    public GetInfoForAddJobTask createGetInfoForAddJobTask(emProcessDialogType pDialogType) {
        return new GetInfoForAddJobTask(pDialogType);
    }

    public GetInfoGetContractListTask createGetInfoGetContractListTask(emProcessDialogType pDialogType) {
        return new GetInfoGetContractListTask(pDialogType);
    }

    public GetJobAskToInfoByUserTask createGetJobAskToInfoByUserTask(emProcessDialogType pDialogType) {
        return new GetJobAskToInfoByUserTask(pDialogType);
    }

    public GetJobAssignChangeListTask createGetJobAssignChangeListTask(boolean pDialogType) {
        return new GetJobAssignChangeListTask(pDialogType);
    }

    public GetJobByDateAndUserAuthTask createGetJobByDateAndUserAuthTask(boolean pDialogType) {
        return new GetJobByDateAndUserAuthTask(pDialogType);
    }

    public GetJobCanDelAssignListTask createGetJobCanDelAssignListTask(boolean pDialogType) {
        return new GetJobCanDelAssignListTask(pDialogType);
    }

    public GetJobContentVocabListTask createGetJobContentVocabListTask(boolean pDialogType) {
        return new GetJobContentVocabListTask(pDialogType);
    }

    public GetJobDetailForManagerTask createGetJobDetailForManagerTask(emProcessDialogType pDialogType) {
        return new GetJobDetailForManagerTask(pDialogType);
    }

    public GetJobDetailTask createGetJobDetailTask(emProcessDialogType pDialogType) {
        return new GetJobDetailTask(pDialogType);
    }

    public GetJobRenewRelationTask createGetJobRenewRelationTask(emProcessDialogType pDialogType) {
        return new GetJobRenewRelationTask(pDialogType);
    }

    public GetJobRequiredFlowFormListTask createGetJobRequiredFlowFormListTask(emProcessDialogType pDialogType) {
        return new GetJobRequiredFlowFormListTask(pDialogType);
    }

	/**
	 * Checks the app version on a background thread and reports the result to the shared handler
	 * with message code 10001. The dialog mode chosen at construction decides how progress is
	 * shown.
	 */
	public class VersionCheckTask extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Boolean> {

		private ProgressDialog dialog = null;
		private String sMessage;
		private boolean success;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean isNoNetWork = false;

		private InfoAppVersion appVersionInfo = null;

		//設定參數傳遞
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_VersionCheckTask;
		private String sDialog_Type = "";

		/**
		 * The enum name is stored as the dialog type string that goes into every handler message,
		 * so renaming an enum constant changes what receivers see.
		 */
		protected VersionCheckTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
		}

		/**
		 * The per-run state is reset here so a stale result or message from an earlier setup never
		 * reaches onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.appVersionInfo = null;
			this.sMessage = "";
			this.success = false;
			switch (isShowDialog) {
			case none:
				break;
			case self:
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, this.isCancelled());
				break;
			// global and rate do not draw a dialog here; they ask the handler's owner to show one
			// with message code 10101 and a starting rate of 0.
			case global:
			case rate:
				// The bundle keys and the what code form a contract with the handler's receiver,
				// so they must match what the receiver reads.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 0);
				msg.setData(data);
				msg.what = MSG_SET_DIALOG_S_BACK;
				handler.sendMessage(msg);
				break;
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The network check runs first; with no connection no request is made, isNoNetWork is
			// set, and the result stays false.
			if (McpUtility.chk3G_WifiIsConnect(context)){
				try {
					List<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();
					postParams.add(new Pair<String, String>("type", appMain.systemSettings.getDeviceType()));
					// The src value depends on the build environment: only a production build
					// reports the store channel, and every other environment reports enterprise.
					if (AppConfig.APP_Environment == AppConfig.EnvironmentType.Production) {
						postParams.add(new Pair<String, String>("src", "appstore"));
					}
					else {
						postParams.add(new Pair<String, String>("src", "enterprise"));
					}
					// success is set only after checkVersion returns without throwing, so a null
					// result from it still counts as success here.
					appVersionInfo = AppUtility.dataprocess.checkVersion(postParams, appAsyncTaskCode, handler);
					this.success = true;
				} catch (Exception ex) {
					this.sMessage = context.getResources().getString(R.string.err_VER_default);
				}
			} else {
				this.sMessage = context.getResources().getString(R.string.http_netNotConnect);
				this.isNoNetWork = true;
			}
			return success;
		}

		/**
		 * The result message with code 10001 is always sent before the progress UI is closed, so
		 * the receiver has the outcome before it hears that loading has ended.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			/// Call Activity
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// The version info is still null when the network check failed or the request threw,
			// so the converter gets null on every failure path.
			data.putString("AsyncData", InfoAppVersion.convItemToString(appVersionInfo));
			data.putString("AsyncErrMsg", this.sMessage);
			msg.setData(data);
			msg.what = MSG_SET_VER_BACK;
			handler.sendMessage(msg);

			// The progress UI is closed the same way it was opened in onPreExecute; self closes
			// the local dialog, while global and rate send code 10102 with a rate of 100 to match
			// the 10101 start message.
			switch (isShowDialog) {
			case none:
				break;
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
				msg1.what = MSG_SET_DIALOG_E_BACK;
				handler.sendMessage(msg1);
				break;
			}
		}
	}

	/****************************************/
	/************ Private Method ************/
	/****************************************/

	public void setRelease() {
		isRelease = true;
	}

	/// 顯示 ProgressDialog
	protected ProgressDialog showLoading(Context context, int messageId, ProgressDialog loading, boolean isCancelled) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLoading");
		try {
			// Once setRelease has run the owner is being torn down, so no new dialog is created
			// and whatever the caller already holds is handed back.
			if (isRelease) { return loading; }
			String message = context.getResources().getString(messageId);
			// A task that was cancelled before its pre-execute step gets no dialog, since its
			// post-execute step would not run to close it.
			if (loading == null && !isCancelled) {
				loading = new ProgressDialog(context);
				loading.setCancelable(true);
				loading.setIndeterminate(true);
				loading.setMessage(message);
				loading.setCancelable(false);
				// Release is checked again right before show, in case setRelease ran while the
				// dialog was being built.
				if (!isRelease) { loading.show(); }
			}
		} catch (Exception e) { }
		return loading;
	}

	/// 停止 非同步任務
	public void stopAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
		if (asyncTask != null) {
			switch (asyncTask.getStatus()) {
				case PENDING:
				case RUNNING:
					asyncTask.cancel(true);
					break;
				case FINISHED:
					break;
			}
		}
	}


    /****************************************/
    /************** LoginTask **************/
    /****************************************/
	public LoginTask createLoginTask(emProcessDialogType isShowDialog) {
		return new LoginTask(isShowDialog);
	}

    /****************************************/
    /************** LogoutTask **************/
    /****************************************/
	public LogoutTask createLogoutTask(boolean isShowLoading) {
		return new LogoutTask(isShowLoading);
	}

    /****************************************/
    /********** VersionCheckTask ************/
    /****************************************/
    public VersionCheckTask createVersionCheckTask(emProcessDialogType isShowDialog) {
        return new VersionCheckTask(isShowDialog);
    }

	/****************************************/
	/********* ProcPiTask ************/
	/****************************************/
	public ProcPiTask createProcPiTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcPiTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* ProcExtendSQLiteTask ************/
	/****************************************/
	public ProcExtendSQLiteTask createProcExtendSQLiteTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcExtendSQLiteTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* GetLineAccountListTask ************/
	/****************************************/
	public GetLineAccountListTask createGetLineAccountListTask(emProcessDialogType isShowDialog) {
		return new GetLineAccountListTask(isShowDialog);
	}

	/****************************************/
	/********* ReleaseZallaVoTask ************/
	/****************************************/
	public ReleaseZallaVoTask createReleaseZallaVoTask(emProcessDialogType isShowDialog) {
		return new ReleaseZallaVoTask(isShowDialog);
	}

	/****************************************/
	/********* UpdZallaVoDetailTask ************/
	/****************************************/
	public UpdZallaVoDetailTask createUpdZallaVoDetailTask(emProcessDialogType isShowDialog) {
		return new UpdZallaVoDetailTask(isShowDialog);
	}

	/****************************************/
	/********* UpdAtdPreScheduleDetailTask ************/
	/****************************************/
	public UpdAtdPreScheduleDetailTask createUpdAtdPreScheduleDetailTask(emProcessDialogType isShowDialog) {
		return new UpdAtdPreScheduleDetailTask(isShowDialog);
	}

	/****************************************/
	/********* UpdAttendanceScheduleListTask ************/
	/****************************************/
	public UpdAttendanceScheduleListTask createUpdAttendanceScheduleListTask(emProcessDialogType isShowDialog) {
		return new UpdAttendanceScheduleListTask(isShowDialog);
	}

	/****************************************/
	/********* ProcAttendFormDataTask ************/
	/****************************************/
	public ProcAttendFormDataTask createProcAttendFormDataTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcAttendFormDataTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* ProcAtdTask ************/
	/****************************************/
	public ProcAtdTask createProcAtdTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcAtdTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* SendAttendDataTask ************/
	/****************************************/
	public SendAttendDataTask createSendAttendDataTask(emProcessDialogType isShowDialog) {
		return new SendAttendDataTask(isShowDialog);
	}

	/****************************************/
	/********* SendAttendPicDataTask ************/
	/****************************************/
	public SendAttendPicDataTask createSendAttendPicDataTask(boolean isShowLoading) {
		return new SendAttendPicDataTask(isShowLoading);
	}

	/****************************************/
	/********* GetPunchDetailTask ************/
	/****************************************/
	public GetPunchDetailTask createGetPunchDetailTask(boolean isShowLoading) {
		return new GetPunchDetailTask(isShowLoading);
	}

	/****************************************/
	/********* SendAbnormalReplyAttTask ************/
	/****************************************/
	public SendAbnormalReplyAttTask createSendAbnormalReplyAttTask(boolean isShowLoading) {
		return new SendAbnormalReplyAttTask(isShowLoading);
	}

	/****************************************/
	/********* ForgetTask ************/
	/****************************************/
	public ForgetTask createGetServerTask(emProcessDialogType isShowDialog) {
		return new ForgetTask(isShowDialog);
	}

	/****************************************/
	/********* GetServerTask ************/
	/****************************************/
	public GetServerTask createGetServerTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new GetServerTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* GetUserListTask ************/
	/****************************************/
	public GetUserListTask createGetUserListTask(boolean isShowLoading) {
		return new GetUserListTask(isShowLoading);
	}

	/****************************************/
	/********* GetTrialAccountTask ************/
	/****************************************/
	public GetTrialAccountTask createGetTrialAccountTask(emProcessDialogType isShowDialog) {
		return new GetTrialAccountTask(isShowDialog);
	}

	/****************************************/
	/********* ProcSentAttFileTask ************/
	/****************************************/
	public ProcSentAttFileTask createProcSentAttFileTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcSentAttFileTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* QryMyFormDataListNonJobTask ************/
	/****************************************/
	public QryMyFormDataListNonJobTask createQryMyFormDataListNonJobTask(boolean isShowLoading) {
		return new QryMyFormDataListNonJobTask(isShowLoading);
	}

	/****************************************/
	/********* GetTagsListTask ************/
	/****************************************/
	public GetTagsListTask createGetTagsListTask(boolean isShowLoading) {
		return new GetTagsListTask(isShowLoading);
	}

	/****************************************/
	/********* GetMilFormListTask ************/
	/****************************************/
	public GetMilFormListTask createGetMilFormListTask(boolean isShowLoading) {
		return new GetMilFormListTask(isShowLoading);
	}

	/****************************************/
	/********* ProcFlowFormDataTask ************/
	/****************************************/
	public ProcFlowFormDataTask createProcFlowFormDataTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcFlowFormDataTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* GetPDFLinkTask ************/
	/****************************************/
	public GetPDFLinkTask createGetPDFLinkTask(emProcessDialogType isShowDialog) {
		return new GetPDFLinkTask(isShowDialog);
	}

	/****************************************/
	/********* PwRulesTask ************/
	/****************************************/
	public PwRulesTask createPwRulesTask(boolean isShowLoading) {
		return new PwRulesTask(isShowLoading);
	}

	/****************************************/
	/********* GetProcStatusTask ************/
	/****************************************/
	public GetProcStatusTask createGetProcStatusTask(boolean isShowLoading) {
		return new GetProcStatusTask(isShowLoading);
	}

	/****************************************/
	/********* UpdJobProcessStatusTask ************/
	/****************************************/
	public UpdJobProcessStatusTask createUpdJobProcessStatusTask(emProcessDialogType isShowDialog) {
		return new UpdJobProcessStatusTask(isShowDialog);
	}

	/****************************************/
	/********* UpdJobStatusTask ************/
	/****************************************/
	public UpdJobStatusTask createUpdJobStatusTask(emProcessDialogType isShowDialog) {
		return new UpdJobStatusTask(isShowDialog);
	}

	/****************************************/
	/********* JobProcDescListTask ************/
	/****************************************/
	public JobProcDescListTask createJobProcDescListTask(boolean isShowLoading) {
		return new JobProcDescListTask(isShowLoading);
	}

	/****************************************/
	/********* SentJobReportTask ************/
	/****************************************/
	public SentJobReportTask createSentJobReportTask(boolean isShowLoading) {
		return new SentJobReportTask(isShowLoading);
	}

	/****************************************/
	/********* SendJobMsgByManagerTask ************/
	/****************************************/
	public SendJobMsgByManagerTask createSendJobMsgByManagerTask(emProcessDialogType isShowDialog) {
		return new SendJobMsgByManagerTask(isShowDialog);
	}

	/****************************************/
	/********* UpdJobInfoTask ************/
	/****************************************/
	public UpdJobInfoTask createUpdJobInfoTask(emProcessDialogType isShowDialog) {
		return new UpdJobInfoTask(isShowDialog);
	}

	/****************************************/
	/********* GetJobsInfoOnlyCustsTask ************/
	/****************************************/
	public GetJobsInfoOnlyCustsTask createGetJobsInfoOnlyCustsTask(emProcessDialogType isShowDialog) {
		return new GetJobsInfoOnlyCustsTask(isShowDialog);
	}

    /****************************************/
    /********* JobNotifyListNewTask ************/
    /****************************************/
    public JobNotifyListNewTask createJobNotifyListNewTask(emProcessDialogType isShowDialog) {
        return new JobNotifyListNewTask(isShowDialog);
    }

	/****************************************/
	/********* QryJobsListByCustTask ************/
	/****************************************/
	public QryJobsListByCustTask createQryJobsListByCustTask(emProcessDialogType isShowDialog) {
		return new QryJobsListByCustTask(isShowDialog);
	}

	/****************************************/
	/********* GetLocationTask ************/
	/****************************************/
	public GetLocationTask createGetLocationTask(emProcessDialogType isShowDialog) {
		return new GetLocationTask(isShowDialog);
	}

	/****************************************/
	/********* SendFormResultTask ************/
	/****************************************/
	public SendFormResultTask createSendFormResultTask(emProcessDialogType isShowDialog) {
		return new SendFormResultTask(isShowDialog);
	}

	/****************************************/
	/********* GetOneCustInfoForAddJobTask ************/
	/****************************************/
	public GetOneCustInfoForAddJobTask createGetOneCustInfoForAddJobTask(emProcessDialogType isShowDialog) {
		return new GetOneCustInfoForAddJobTask(isShowDialog);
	}

	/****************************************/
	/********* MessageListTask ************/
	/****************************************/
	public MessageListTask createMessageListTask(emProcessDialogType isShowDialog) {
		return new MessageListTask(isShowDialog);
	}

	/****************************************/
	/********* UpdJobAskToReplyTask ************/
	/****************************************/
	public UpdJobAskToReplyTask createUpdJobAskToReplyTask(emProcessDialogType isShowDialog) {
		return new UpdJobAskToReplyTask(isShowDialog);
	}

	/****************************************/
	/********* MsgSurveyAnswerTask ************/
	/****************************************/
	public MsgSurveyAnswerTask createMsgSurveyAnswerTask(boolean isShowLoading) {
		return new MsgSurveyAnswerTask(isShowLoading);
	}

	/****************************************/
	/********* ProcJobModifyTask ************/
	/****************************************/
	public ProcJobModifyTask createProcJobModifyTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
		return new ProcJobModifyTask(isShowDialog, appAsyncTaskCode);
	}

	/****************************************/
	/********* UpdJobAssignTask ************/
	/****************************************/
	public UpdJobAssignTask createUpdJobAssignTask(boolean isShowLoading) {
		return new UpdJobAssignTask(isShowLoading);
	}

	/****************************************/
	/********* GetOneFormTask ************/
	/****************************************/
	public GetOneFormTask createGetOneFormTask(emProcessDialogType isShowDialog) {
		return new GetOneFormTask(isShowDialog);
	}

	/****************************************/
	/********* MessageIsReadTask ************/
	/****************************************/
	public MessageIsReadTask createMessageIsReadTask(boolean isShowLoading) {
		return new MessageIsReadTask(isShowLoading);
	}

	/****************************************/
	/********* JobsIsReadTask ************/
	/****************************************/
	public JobsIsReadTask createJobsIsReadTask(boolean isShowLoading) {
		return new JobsIsReadTask(isShowLoading);
	}

	/****************************************/
	/********* GetJobTemplateTask ************/
	/****************************************/
	public GetJobTemplateTask createGetJobTemplateTask(emProcessDialogType isShowDialog) {
		return new GetJobTemplateTask(isShowDialog);
	}

	/****************************************/
	/********* JobsInfoTask ************/
	/****************************************/
	public JobsInfoTask createJobsInfoTask(emProcessDialogType isShowDialog) {
		return new JobsInfoTask(isShowDialog);
	}

	/****************************************/
	/********* item ************/
	/****************************************/
	public InfoLoginApp getApi_appLogin(String rootId, String userId, String password, String isForce, int timeOut) {
		// The instance created here is returned only on the no-network path; the other paths
		// replace it.
		InfoLoginApp appStatus = new InfoLoginApp();
		if (McpUtility.chk3G_WifiIsConnect(context)) {
			try {
				List<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();
				postParams.add(new Pair<String, String>("rootid", rootId));
				postParams.add(new Pair<String, String>("userid", userId));
				postParams.add(new Pair<String, String>("password", password));
				postParams.add(new Pair<String, String>("force", isForce));

				postParams.add(new Pair<String, String>("appname", "JDC"));
				postParams.add(new Pair<String, String>("deviceattr", DeviceInfoUtility.getScreenSizeCategory(context)));
				postParams.add(new Pair<String, String>("devicetype", appMain.systemSettings.getDeviceType()));
				postParams.add(new Pair<String, String>("deviceid", appMain.systemSettings.getDeviceId()));
				postParams.add(new Pair<String, String>("devicename", appMain.systemSettings.getDeviceName()));
				postParams.add(new Pair<String, String>("osver", appMain.systemSettings.getOsVersion()));
				postParams.add(new Pair<String, String>("appver", appMain.systemSettings.getAppVersion()));
				postParams.add(new Pair<String, String>("pushtoken", appMain.systemSettings.getPushToken()) );
				postParams.add(new Pair<String, String>("bundleid", context.getPackageName()));

				// The signature covers every parameter added so far, so sig has to be appended
				// last, and any parameter added after this point is not signed.
				ParamSigner paramSigner = new ParamSigner();
				paramSigner.addParams(postParams);
				postParams.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

				appStatus = AppUtility.dataprocess.appLogin(postParams, timeOut);
				// A null response counts as a failure with code A97, separate from a thrown
				// exception (A98) and no network (A99).
				if (appStatus != null) {
					return appStatus;
				}
				appStatus = new InfoLoginApp();
				appStatus.setStatus("-1");
				appStatus.setCode("A97");
				appStatus.setMsg(context.getResources().getString(R.string.err_LOGIN_default));
				return appStatus;
			} catch (Exception e) {
				appStatus = new InfoLoginApp();
				appStatus.setStatus("-1");
				appStatus.setCode("A98");
				appStatus.setMsg(context.getResources().getString(R.string.err_LOGIN_default));
				return appStatus;
			}
		} else {
			appStatus.setStatus("-1");
			appStatus.setCode("A99");
			appStatus.setMsg(context.getResources().getString(R.string.http_netNotConnect));
			return appStatus;
		}
	}

    /****************************************/
    /********* get_AddressByCoordinate item ************/
    /****************************************/
    public ItemAppStatus getApi_get_AddressByCoordinate(String lat, String lng, String lang) {
        ItemAppStatus itemAppStatus = new ItemAppStatus();
		if (McpUtility.chk3G_WifiIsConnect(context)){
			try {
				List<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();
				postParams.add(new Pair<String, String>("token", getUserToken()));
				postParams.add(new Pair<String, String>("lat", lat));
				postParams.add(new Pair<String, String>("lng", lng));
				postParams.add(new Pair<String, String>("lang", lang));

				// sig has to be added after all the other parameters, because only the parameters
				// added before it are signed.
				ParamSigner paramSigner = new ParamSigner();
				paramSigner.addParams(postParams);
				postParams.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

				InfoGetAddressByCoordinate getAddressByCoordinate = AppUtility.dataprocess.getAddressByCoordinate(postParams);

				if (getAddressByCoordinate != null) {
                    itemAppStatus.setProcDT("");
                    itemAppStatus.setStatus(getAddressByCoordinate.getStatus());
                    itemAppStatus.setCode(getAddressByCoordinate.getCode());
                    // A status of "0" means success; in that case the message field carries the
                    // address data, and otherwise it carries the server's message.
                    if (getAddressByCoordinate.getStatus().equalsIgnoreCase("0")) {
                        itemAppStatus.setMsg(getAddressByCoordinate.getData());
                    } else {
                        itemAppStatus.setMsg(getAddressByCoordinate.getMsg());
                    }
                    itemAppStatus.setErrtrace(getAddressByCoordinate.getErrtrace());
					return itemAppStatus;
				}
                itemAppStatus.setProcDT("");
                itemAppStatus.setStatus(false);
                itemAppStatus.setCode("A97");
                itemAppStatus.setMsg(context.getResources().getString(R.string.err_GetAddressByCoordinate_default));
                itemAppStatus.setErrtrace("");
				return itemAppStatus;
			} catch (Exception e) {
                itemAppStatus.setProcDT("");
                itemAppStatus.setStatus(false);
                itemAppStatus.setCode("A98");
                itemAppStatus.setMsg(context.getResources().getString(R.string.err_GetAddressByCoordinate_default));
                // On an exception the exception message is kept as errtrace, while every other
                // failure path leaves errtrace empty.
                itemAppStatus.setErrtrace(e.getMessage());
				return itemAppStatus;
			}
		} else {
            itemAppStatus.setProcDT("");
            itemAppStatus.setStatus(false);
            itemAppStatus.setCode("A99");
            itemAppStatus.setMsg(context.getResources().getString(R.string.http_netNotConnect));
            itemAppStatus.setErrtrace("");
			return itemAppStatus;
		}
    }

    /*
     * Holds the AsyncTask classes for the login, logout, trial-account and job-notify-list API calls.
     * Each task reports its outcome to the shared handler as a Message whose Bundle carries
     * "AsyncStatus", "AsyncNoNetwork", "AsyncData" and "AsyncErrMsg".
     */
    
  /******************************************
    * LoginTask
    ******************************************/
    public class LoginTask extends AsyncTask<String, Void, Boolean> 
    {                   
        private ProgressDialog dialog = null;                
        private InfoLoginApp loginedInfo = null;        //------執行後的回傳值         
        private emProcessDialogType isShowDialog = emProcessDialogType.none;  //------是否顯示對話框        					
        private boolean success;                                //------執行後的成功, 失敗訊息   
        private String sMessage;                                //------執行後的錯誤訊息
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_LoginTask;
        private String sDialog_Type ="";        
      
        /**
         * The enum name is kept as a string because it is what goes into "AsyncDialogType" in the
         * start and end messages.
         */
        protected LoginTask(emProcessDialogType isShowDialog) {
        	super();
        	this.isShowDialog = isShowDialog;
        	this.sDialog_Type = this.isShowDialog.name();
        }
       	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();           
            // The result fields are reset here on the UI thread, so a failed run reports null
            // data, an empty message and false rather than leftover values.
            loginedInfo = null;
            sMessage = "";
            success = false;
            switch (isShowDialog) {
				case global:  //------執行前顯示進度對話框
				case rate:
					// An AsyncTask instance runs only once, so isNoNetWork is still false when
					// this start message is sent.
					Message msg = new Message();
					Bundle bdl = new Bundle();      	
					bdl.putBoolean("AsyncNoNetwork", isNoNetWork); 
					bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
					bdl.putString("AsyncDialogType",this.sDialog_Type);
					bdl.putInt("AsyncDialogRate",0);
					msg.setData(bdl);
					msg.what = MSG_SET_DIALOG_S_BACK;
					handler.sendMessage(msg);					
					break;	         	
				case self: //------執行前顯示進度對話框
					dialog = showLoading(context, R.string.src_uti_msgLoginWaiting,dialog, isCancelled());
					break;	        	        	
				default:
					break;
            }                                    	                                
        }
       
        /**
         * Callers must pass five strings in this order: rootid, userid, password, force,
         * serverType. Fewer throws before the try below, so the task fails outside the error
         * handling. Only the first three are checked for empty; force and serverType may be null.
         */
        @Override
		protected Boolean doInBackground(String... params) {
            String rootid = params[0];
            String userid = params[1];
            String password = params[2];
            String force = params[3];
            String serverType = params[4];
            
            // When there is no network the task skips all other checks and still returns false,
            // with isNoNetWork set for the receiver.
            if (!McpUtility.chk3G_WifiIsConnect(context)) {
            	/* 判斷網路連線狀況 */
                sMessage = context.getResources().getString(R.string.http_netNotConnect);                   
                this.isNoNetWork = true;
            }
            else if (AppUtility.isEmptyString(rootid) ||
            		 AppUtility.isEmptyString(userid) ||
            		 AppUtility.isEmptyString(password)) {
            	/* 判斷傳入引數是否皆有內容 */
            	sMessage = context.getResources().getString(R.string.err_msg_param_error);                
            }            
            else {
            	try {            		
            		/* 產生驗證資料 */
            		List<Pair<String, String>> params2 = new ArrayList<Pair<String,String>>();
            		params2.add(new Pair<String, String>("rootid", rootid));
            		params2.add(new Pair<String, String>("userid", userid));
            		params2.add(new Pair<String, String>("password", password));
            		params2.add(new Pair<String, String>("force", force));
            		params2.add(new Pair<String, String>("appname", "JDC"));
            		params2.add(new Pair<String, String>("deviceattr", DeviceInfoUtility.getScreenSizeCategory(context)));
            		params2.add(new Pair<String, String>("devicetype", appMain.systemSettings.getDeviceType()));
            		params2.add(new Pair<String, String>("deviceid", appMain.systemSettings.getDeviceId()));
            		params2.add(new Pair<String, String>("devicename", appMain.systemSettings.getDeviceName()));
            		params2.add(new Pair<String, String>("osver", appMain.systemSettings.getOsVersion()));
            		params2.add(new Pair<String, String>("appver", appMain.systemSettings.getAppVersion()));
            		params2.add(new Pair<String, String>("pushtoken", appMain.systemSettings.getPushToken()));
            		params2.add(new Pair<String, String>("bundleid", context.getPackageName()));            				
            		// The signature is computed from the pairs added so far, and "sig" is appended
            		// only afterwards. A new request field therefore has to be added above this
            		// line, or it will be sent unsigned.
            		ParamSigner paramSigner = new ParamSigner();
            		paramSigner.setParams(params2);
            		params2.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
            		
            		/* 取得 host 編號 */
            		int host = 0;
            		// A null or empty serverType falls back to the default host. A non-numeric
            		// value makes Integer.valueOf throw NumberFormatException, which the catch
            		// below turns into the generic login error.
            		if (serverType == null || serverType.equalsIgnoreCase("")) {
            			/* 參數未傳入,則找尋預設主機編號 */
            			host = AppUtility.getServerHost(context);  
            		}
            		else {
            			/* 參數有傳入,則直接使用 */
            			host = Integer.valueOf(serverType);
            		}
            		
            		/* 呼叫 dataprocess 進行 api 資料傳送及接收 */            		
            		loginedInfo = AppUtility.dataprocess.login(params2,host);
            		// success is set only after the call returns without throwing. Any exception
            		// leaves it false and loginedInfo null.
            		success = true;                                            
            	} 
            	catch (Exception ex) {
            		sMessage = context.getResources().getString(R.string.err_LOGIN_default);                   
            	}
			}
            return success;
        }
            
        @Override
        protected void onPostExecute(Boolean result) {
			// The result message (10002) is always sent before the progress UI is finished, so the
			// receiver gets the data before the 100% message or the dialog close.
			Message msg = new Message();
	        Bundle bdl = new Bundle();                  
	        bdl.putBoolean("AsyncStatus", result);
	        bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
	        bdl.putString("AsyncData", InfoLoginApp.convItemToString(loginedInfo));
	        bdl.putString("AsyncErrMsg", sMessage);
	        msg.setData(bdl);                   
	        msg.what = MSG_SET_LOGIN_BACK;        
	        handler.sendMessage(msg);
	        
	        switch (isShowDialog) {
				case global:   //------執行結束顯示完成百分比
				case rate:
			         msg = new Message();
			         bdl = new Bundle();
			         bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
			         bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
			         bdl.putString("AsyncDialogType",this.sDialog_Type);
			         bdl.putInt("AsyncDialogRate",100);
			         msg.setData(bdl);   
			         msg.what = MSG_SET_DIALOG_E_BACK;
			         handler.sendMessage(msg);
					break;		        	        	
				case self: //------執行結束關閉進度對話框
					closeLoading(dialog);	
					break;					
				default:
					break;
	        }        
        }            
    } 
    
      
    /******************************************
     * LogoutTask
     ******************************************/
    public class LogoutTask extends AsyncTask<Void, Void, Boolean> 
    {                   
        private ProgressDialog dialog = null;                
        private InfoLogoutApp logoutInfo = null;        //------執行後的回傳值         
        private boolean isShowDialog = false;           //------是否顯示對話框        					
        private boolean success;                        //------執行後的成功, 失敗訊息   
        private String sMessage;                        //------執行後的錯誤訊息
        private boolean isNoNetWork = false;
      
        protected LogoutTask(boolean isShowDialog) {
        	super();
        	this.isShowDialog = isShowDialog;
        }
       	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();           
            logoutInfo = null;
            sMessage = "";
            success = false;                    
        	if (this.isShowDialog) { //------執行前顯示進度對話框
        		dialog = showLoading(context, R.string.src_uti_msgLogoutWaiting, dialog, isCancelled());   			
        	}			
        }
        
        @Override
		protected Boolean doInBackground(Void... params) {
            if (!McpUtility.chk3G_WifiIsConnect(context)) {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);  
                this.isNoNetWork = true;
            }
            else {
            	try {
            		/* 產生驗證資料 */
            		List<Pair<String, String>> params2 = new ArrayList<Pair<String,String>>();
            		// The request carries only the user token plus the signature that is computed
            		// over it.
            		params2.add(new Pair<String, String>("token", getUserToken()));
            		ParamSigner paramSigner = new ParamSigner();
            		paramSigner.setParams(params2);
            		// As in the other tasks, "sig" is added after signing, so it is not part of
            		// its own signed input.
            		params2.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
            		
            		/* 呼叫 dataprocess 進行 api 資料傳送及接收 */
            		logoutInfo = AppUtility.dataprocess.logout(params2);
            		success = true;                                            
            	} 
            	catch (Exception ex) {
            		sMessage = context.getResources().getString(R.string.err_LOGOUT_default);                   
            	}
			}
            return success;
        }
            
        @Override
        protected void onPostExecute(Boolean result) {
			Message msg = new Message();
	        Bundle bdl = new Bundle();                  
	        bdl.putBoolean("AsyncStatus", result);
	        bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
	        bdl.putString("AsyncData", InfoLogoutApp.convItemToString(logoutInfo));
	        bdl.putString("AsyncErrMsg", sMessage);
	        msg.setData(bdl);                   
	        msg.what = MSG_SET_LOGOUT_BACK;        
	        handler.sendMessage(msg);
        	// The dialog is closed only after the result message has been sent.
        	if (this.isShowDialog) { //------執行結束關閉進度對話框
        		closeLoading(dialog);  
        	}
        }            
    }   
  
   
	/******************************************
     * GetTrialAccountTask
     ******************************************/
	public class GetTrialAccountTask extends AsyncTask<String, Void, Boolean>  {                
        private ProgressDialog dialog = null;                
        private InfoGetTrialAccount infoGetTrialAccount = null;		//------執行後的回傳值         
        private emProcessDialogType isShowDialog = emProcessDialogType.none;	//------是否顯示對話框        					
        private boolean success;                                	//------執行後的成功, 失敗訊息   
        private String sMessage;                                	//------執行後的錯誤訊息
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetTrialAccountTask;
        private String sDialog_Type ="";        
      
        protected GetTrialAccountTask(emProcessDialogType isShowDialog) {
        	super();
        	this.isShowDialog = isShowDialog;
        	this.sDialog_Type = this.isShowDialog.name();
        }
       	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();           
        	this.infoGetTrialAccount = null;
            this.sMessage = "";
            this.success = false;  
            
            switch (isShowDialog) {
				case global:  //------執行前顯示進度對話框
				case rate:
					Message msg = new Message();
					Bundle bdl = new Bundle();      	
					bdl.putBoolean("AsyncNoNetwork", isNoNetWork); 
					bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
					bdl.putString("AsyncDialogType",this.sDialog_Type);
					bdl.putInt("AsyncDialogRate",0);
					msg.setData(bdl);   
					msg.what = 10101;					
					handler.sendMessage(msg);					
					break;	         	
				case self: //------執行前顯示進度對話框
		            dialog = showLoading(context, R.string.src_uti_msgRequestTest, dialog, isCancelled()); 
					break;	        	        	
				default:
					break;
            }                          	
        }
       
        @Override
		protected Boolean doInBackground(String... params) {
            // Only params[0] is read. Calling with no arguments throws outside the try below.
            String industry = (String) params[0];

            if (!McpUtility.chk3G_WifiIsConnect(context)) {
        		/* 判斷網路連線狀況 */
                sMessage = context.getResources().getString(R.string.http_netNotConnect);                   
                isNoNetWork = true;
            }
            else {
            	try {
            		/* 產生驗證資料 */
            		List<Pair<String, String>> params2 = new ArrayList<Pair<String,String>>();
            		params2.add(new Pair<String, String>("appname", "JDC"));
            		params2.add(new Pair<String, String>("industry", industry));
            		params2.add(new Pair<String, String>("devicetype", appMain.systemSettings.getDeviceType()));
            		params2.add(new Pair<String, String>("deviceid", appMain.systemSettings.getDeviceId()));
            		params2.add(new Pair<String, String>("devicename", appMain.systemSettings.getDeviceName()));
            		params2.add(new Pair<String, String>("osver", appMain.systemSettings.getOsVersion()));
            		params2.add(new Pair<String, String>("appver", appMain.systemSettings.getAppVersion()));
            		params2.add(new Pair<String, String>("pushtoken", appMain.systemSettings.getPushToken()));
            		params2.add(new Pair<String, String>("bundleid",  context.getPackageName()));
            		ParamSigner paramSigner = new ParamSigner();
            		paramSigner.setParams(params2);
            		// Every field of the request must be in params2 before signing, because the
            		// signature covers only the pairs present at that moment.
            		params2.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
            		
            		/* 呼叫 dataprocess 進行 api 資料傳送及接收 */
            		infoGetTrialAccount = AppUtility.dataprocess.getTrialAccount(params2);
            		// Set only when getTrialAccount returns normally. Failures keep
            		// infoGetTrialAccount null.
            		success = true;                                            
            	} 
            	catch (Exception ex) {
            		sMessage = context.getResources().getString(R.string.err_GetTrialAccount_default);                   
            	}
			}
            return success;
        }
            
        @Override
        protected void onPostExecute(Boolean result) {
			// The result message goes out first, then the progress end message or the dialog
			// close, matching the other tasks.
			Message msg = new Message();
	        Bundle bdl = new Bundle();                  
	        bdl.putBoolean("AsyncStatus", result);
	        bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
	        bdl.putString("AsyncData", InfoGetTrialAccount.convItemToString(infoGetTrialAccount));
	        bdl.putString("AsyncErrMsg", sMessage);
	        msg.setData(bdl);                   
	        msg.what = 10004;        
	        handler.sendMessage(msg);
	        
	        switch (isShowDialog) {
				case global:   //------執行結束顯示完成百分比
				case rate:
			         msg = new Message();
			         bdl = new Bundle();
			         bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
			         bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
			         bdl.putString("AsyncDialogType",this.sDialog_Type);
			         bdl.putInt("AsyncDialogRate",100);
			         msg.setData(bdl);   
			         msg.what = 10102;
			         handler.sendMessage(msg);
					break;		        	        	
				case self: //------執行結束關閉進度對話框
					closeLoading(dialog);	
					break;					
				default:
					break;
	        }        	
        }            
    }   
    
    
	/******************************************		 
     * JobNotifyListNewTask
     ******************************************/
    public class JobNotifyListNewTask extends AsyncTask<String, Void, Boolean> 
    {                   
        private ProgressDialog dialog = null;                
        private InfoJobNotifyList jobNotifyListInfo = null;		//------執行後的回傳值         
        private emProcessDialogType isShowDialog = emProcessDialogType.none;	//------是否顯示對話框        					
        private boolean success;                                //------執行後的成功, 失敗訊息   
        private String sMessage;                                //------執行後的錯誤訊息
        private boolean isNoNetWork = false;
        private String sExecTime;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode =AppApiUtility.AppAsyncTaskCode.tc_JobNotifyListTask;
        private String sDialog_Type ="";        
      
        protected JobNotifyListNewTask(emProcessDialogType isShowDialog) {
        	super();
        	this.isShowDialog = isShowDialog;
        	this.sDialog_Type = isShowDialog.name();
        }
       	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();      
            jobNotifyListInfo = null;
            sMessage = "";
            // sExecTime is cleared so an aborted run does not echo a stale value in
            // "AsyncExecTime".
            sExecTime = "";
            success = false;    
            
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,"JobNotifyListTask.onPreExecute.isShowDialog=" + sDialog_Type);
            
            switch (isShowDialog) {
				case global:  //------執行前顯示進度對話框
				case rate:
					Message msg = new Message();
					Bundle bdl = new Bundle();      	
					bdl.putBoolean("AsyncNoNetwork", isNoNetWork); 
					bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
					bdl.putString("AsyncDialogType",this.sDialog_Type);
					bdl.putInt("AsyncDialogRate",0);
					msg.setData(bdl);   
					msg.what = MSG_SET_DIALOG_S_BACK;					
					handler.sendMessage(msg);					
					break;	         	
				case self: //------執行前顯示進度對話框
		            dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled()); 
					break;	        	        	
				default:
					break;
            }                               	
        }
       
        @Override
		protected Boolean doInBackground(String... params) {
        	
        	// params[0] is an execution time that the task does not send; it is returned unchanged
        	// in "AsyncExecTime" so the receiver can tell which request a result belongs to.
        	// params[1] is start_dttm and params[2] is type, and fewer than three values throws
        	// before the try.
        	this.sExecTime = params[0];
            String start_dttm = params[1];
            String type = params[2];
            
            if (!McpUtility.chk3G_WifiIsConnect(context)) {
            	/* 判斷網路連線狀況 */
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            else {
            	try 
            	{
            		/* 產生驗證資料 */
            		List<Pair<String, String>> params2 = new ArrayList<Pair<String,String>>();
            		// The token, start_dttm and type are added first because they form the signed
            		// set. "sig" is appended last.
            		params2.add(new Pair<String, String>("token", getUserToken()));
            		params2.add(new Pair<String, String>("start_dttm", start_dttm));
            		params2.add(new Pair<String, String>("type", type));
            		ParamSigner paramSigner = new ParamSigner();
            		paramSigner.setParams(params2);
            		params2.add(new Pair<String, String>("sig", ParamSigner.sign(paramSigner, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
            			            		
    				/* 呼叫 dataprocess 進行 api 資料傳送及接收 */
    				jobNotifyListInfo = AppUtility.dataprocess.getJobNotifyList(params2,this.appAsyncTaskCode,handler);
    				success = true;
            	}
            	catch (Exception ex) 
            	{
            		sMessage = context.getResources().getString(R.string.err_JobNotifyList_default);                   
            	} 
			}
            return success;
        }
            
        @Override
        protected void onPostExecute(Boolean result) {
			Message msg = new Message();
	        Bundle bdl = new Bundle();                 
	        bdl.putBoolean("AsyncStatus", result);
	        bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
	        bdl.putString("AsyncData", InfoJobNotifyList.convItemToString(jobNotifyListInfo));
	        bdl.putString("AsyncErrMsg", sMessage);
	        // This is the only task whose result carries "AsyncExecTime". Receivers of 10024 can
	        // rely on it, and it is empty when doInBackground did not start.
	        bdl.putString("AsyncExecTime",this.sExecTime);
	        msg.setData(bdl);                   
	        msg.what = MSG_SET_JobNotifyListNew_BACK;        
	        handler.sendMessage(msg);
	        
	        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,"JobNotifyListTask.onPostExecute.isShowDialog=" + sDialog_Type);			
	        
	        // For global and rate the end message 10102 follows the 10024 result. Only self closes
	        // a local dialog.
	        switch (isShowDialog) {
				case global:   //------執行結束顯示完成百分比
				case rate:
			         msg = new Message();
			         bdl = new Bundle();
			         bdl.putBoolean("AsyncNoNetwork", isNoNetWork);
			         bdl.putString("AsyncTask",this.appAsyncTaskCode.getCode());
			         bdl.putString("AsyncDialogType",this.sDialog_Type);
			         bdl.putInt("AsyncDialogRate",100);
			         msg.setData(bdl);   
			         msg.what = MSG_SET_DIALOG_E_BACK;
			         handler.sendMessage(msg);
					break;		        	        	
				case self: //------執行結束關閉進度對話框
					closeLoading(dialog);	
					break;					
				default:
					break;
	        }        	
        }            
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
                    msg.what = MSG_SET_DIALOG_S_BACK;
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
            msg.what = MSG_SET_MsgList_BACK;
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
                    msg2.what = MSG_SET_DIALOG_E_BACK;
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
            msg.what = MSG_SET_MsgRead_BACK;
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
            msg.what = MSG_SET_MsgSurveyAnswer_BACK;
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
                    msg2.what = MSG_SET_DIALOG_E_BACK;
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
                    msg.what = MSG_SET_DIALOG_S_BACK;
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
            msg.what = MSG_SET_JobsInfo_BACK;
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
                    msg2.what = MSG_SET_DIALOG_E_BACK;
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
            msg.what = MSG_SET_JobsRead_BACK;
            handler.sendMessage(msg);

            if (isShowDialog) {
                // 關閉 Loading
                closeLoading(dialog);
            }
        }
    }


    /**
     * Uploads a job report; the caller passes job_sn, trace sn, report data and device info in
     * that order, and all four are read unchecked.
     */
    public class SentJobReportTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private InfoSentJobReport infoSentJobReport = null;
        private boolean success;
        private String sMessage, sJob_sn="", sTraceSn="", device_info = "";
        private boolean isShowDialog;

        protected SentJobReportTask(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Results are reset before each run so a reused value from a previous run is never
            // reported.
            infoSentJobReport = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                // The dialog is only created when showDialog was passed as true, and closeLoading
                // in onPostExecute runs under the same flag.
                dialog = showLoading(context, R.string.src_uti_msgUploadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... param) {
            // The job and trace serials are stored in fields so onPostExecute can return them,
            // letting the handler match the reply to the report it sent.
            sJob_sn = param[0];
            sTraceSn = param[1];
            String data = param[2];
            device_info = param[3];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                    parameters.add(new Pair("token",getUserToken()));
                    parameters.add(new Pair("job_sn",sJob_sn));
                    parameters.add(new Pair("data",data));
                    parameters.add(new Pair("device_info",device_info));

                    ParamSigner signer = new ParamSigner();
                    // The signer is prepared before sig is added, so the signature covers only the
                    // parameters listed above it; a new parameter must be added before this call
                    // to be signed.
                    signer.prepare(parameters);
                    // The signing key comes from the app key resource, so every task in this class
                    // signs with the same key.
                    parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoSentJobReport = AppUtility.dataprocess.sentJobReport(parameters);
                    // success becomes true only when the data call returns without throwing; a
                    // null result still counts as success.
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_SentJobReport_default);
                }
            } else {
                // With no 3G or Wi-Fi connection no request is made and isNoNetWork tells the
                // handler to show a connectivity error rather than a server error.
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // The reply is posted to the handler with what 10042; keys prefixed with Async are
            // shared by every task, so handlers can read them the same way.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            // AsyncData is built even on failure, when infoSentJobReport is still null, so
            // convItemToString is given null in that case.
            data.putString("AsyncData", InfoSentJobReport.convItemToString(infoSentJobReport));
            data.putString("AsyncErrMsg", sMessage);
            data.putString("AsyncJobSn", sJob_sn);
            data.putString("AsyncTraceSn", sTraceSn);
            msg.setData(data);
            msg.what = MSG_SET_SentJobReport_BACK;
            handler.sendMessage(msg);

            // The loading dialog is closed after the message is sent, so the handler runs while
            // the dialog may still be visible.
            if (isShowDialog){
                closeLoading(dialog);
            }
        }
    }


    /**
     * Fetches the job process description list; it needs no parameters beyond the user token and
     * replies with what 10044.
     */
    public class JobProcDescListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private InfoJobProcDescList infoJobProcDescList = null;
        private boolean success;
        private String sMessage;
        private boolean isShowDialog;

        protected JobProcDescListTask(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoJobProcDescList = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... param) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                    parameters.add(new Pair("token", getUserToken()));

                    ParamSigner signer = new ParamSigner();
                    signer.prepare(parameters);
                    parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoJobProcDescList = AppUtility.dataprocess.getJobProcDescList(parameters);
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_JobProcDescList_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoJobProcDescList.convItemToString(infoJobProcDescList));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = MSG_SET_JobProcDescList_BACK;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    /**
     * <p>名稱: GetJobAssignChangeListTask</p>
     * <p>描述: [非同步連線]取得工單指派異動紀錄</p>
     */
    public class GetJobAssignChangeListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private InfoGetJobAssignChangeList infoGetJobAssignChangeList = null;
        private boolean success;
        private String sMessage;
        private boolean isShowDialog;

        protected GetJobAssignChangeListTask(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoGetJobAssignChangeList = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... param) {
            String sJob_sn = param[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                    parameters.add(new Pair("token", getUserToken()));
                    parameters.add(new Pair("job_sn", sJob_sn));

                    ParamSigner signer = new ParamSigner();
                    signer.prepare(parameters);
                    parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoGetJobAssignChangeList = AppUtility.dataprocess.getJobAssignChangeList(parameters);
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetJobAssignList_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoGetJobAssignChangeList.convItemToString(infoGetJobAssignChangeList));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = MSG_SET_GetJobAssignChangeListTask_BACK;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    /**
     * <p>名稱: UpdJobAssignTask</p>
     * <p>描述: [非同步連線]更新工單指派</p>
     */
    public class UpdJobAssignTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private InfoUpdJobAssign infoUpdJobAssign = null;
        private boolean success;
        private String sMessage;
        private boolean isShowDialog;

        protected UpdJobAssignTask(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoUpdJobAssign = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
            }
        }

        /**
         * Params are job_sn, assign_to and chk_conflict in that order; the reply uses what 15640.
         */
        @Override
        protected Boolean doInBackground(String... param) {
            String sJob_sn = param[0];
            String sAssignTo = param[1];
            String sChkConflict = param[2];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                    parameters.add(new Pair("token", getUserToken()));
                    parameters.add(new Pair("job_sn", sJob_sn));
                    parameters.add(new Pair("assign_to", sAssignTo));
                    parameters.add(new Pair("chk_conflict", sChkConflict));

                    ParamSigner signer = new ParamSigner();
                    signer.prepare(parameters);
                    parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoUpdJobAssign = AppUtility.dataprocess.updJobAssign(parameters);
                    success = true;
                }catch (Exception e) {
                    // The error text comes from the tc_UpdJobAssign task code instead of a fixed
                    // string resource.
                    sMessage = context.getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_UpdJobAssign.getErrMsg());
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoUpdJobAssign.convItemToString(infoUpdJobAssign));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = MSG_SET_UpdJobAssign_BACK;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }


    /**
     * <p>描述: [非同步連線]JobCRUD</p>
     */
    public class ProcJobModifyTask extends AsyncTask<String, Void, Boolean> {

        private emProcessDialogType isShowDialog;
        private String sDialog_Type = "";
        /**
         * The dialog type name is kept as a string because it is sent to the handler under
         * AsyncDialogType in every progress message.
         */
        protected ProcJobModifyTask(emProcessDialogType showDialog, AppApiUtility.AppAsyncTaskCode apiTaskCode) {
            isShowDialog = showDialog;
            sDialog_Type = showDialog.name();
            appAsyncTaskCode = apiTaskCode;
        }



        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private String sReturnData="", sMessage="", sJob_sn="", sUser_sn="", strIsChkConflict="";
        private boolean success;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug,TAG, "ProcFlowFormDataTask.onPreExecute." + "isShowDialog="+sDialog_Type);

            // The none type matches no case, so neither a local dialog is shown nor a 10101
            // message is sent.
            switch (isShowDialog) {
                case self:
                    dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    // The starting rate of 5 lets a global or rate dialog show progress before the
                    // request begins; completion is always reported as 100 with what 10102.
                    data.putInt("AsyncDialogRate", 5);
                    msg.setData(data);
                    msg.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(msg);
                    break;
            }
        }


        @Override
        protected Boolean doInBackground(String... param) {
            if(param != null){
                switch (appAsyncTaskCode) {
                    case tc_AddJobAssignTask:
                        // Only a length above 1 is checked, yet param[2] is read, so callers of
                        // tc_AddJobAssignTask pass job_sn, user_sn and chk_conflict in that order.
                        if(param.length > 1)
                        {
                            sJob_sn = param[0];
                            sUser_sn = param[1];
                            strIsChkConflict = param[2];
                        }
                        break;
                    default:
                        break;
                }
            }

            // The sMessage check makes any message already set before this point skip the network
            // call and take the no-network branch; here it is always empty because onPreExecute
            // cleared it.
            if (McpUtility.chk3G_WifiIsConnect(context) && sMessage.isEmpty()) {
                try{
                    switch (appAsyncTaskCode){

                        case tc_AddJobAssignTask:
                            try {
                                List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                                parameters.add(new Pair("token", getUserToken()));
                                parameters.add(new Pair("job_sn", sJob_sn));
                                parameters.add(new Pair("user_sn", sUser_sn));
                                parameters.add(new Pair("chk_conflict", strIsChkConflict));

                                ParamSigner signer = new ParamSigner();
                                signer.prepare(parameters);
                                parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                                sReturnData = InfoAddJobAssign.convItemToString(AppUtility.dataprocess.addJobAssign(parameters));
                                success = true;
                            } catch (Exception e) {
                                sMessage = context.getResources().getString(R.string.err_AddJobAssign_default);
                            }
                            break;
                        default:
                            break;
                    }

                }catch (Exception e) {
                    // The outer catch covers failures outside the inner try, and its message is
                    // prefixed with the task code's error ID so the handler can tell which task
                    // failed.
                    sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);
                }
            } else {
                // A message set earlier is kept, so the network error text never overwrites it;
                // isNoNetWork is still set to true on this branch.
                if(sMessage.isEmpty()) {
                    sMessage = context.getResources().getString(R.string.http_netNotConnect);
                }
                isNoNetWork = true;
            }

            // The 100% rate message is sent from the background thread through the handler, so it
            // reaches the handler's thread only when the request produced no error message.
            if(sMessage.equalsIgnoreCase("")){
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putBoolean("AsyncNoNetwork", isNoNetWork);
                data.putString("AsyncTask", appAsyncTaskCode.getCode());
                data.putString("AsyncDialogType", sDialog_Type);
                data.putInt("AsyncDialogRate", 100);
                msg.setData(data);
                msg.what = MSG_SET_DIALOG_E_BACK;
                handler.sendMessage(msg);
            }

            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // For global and rate dialogs a second 10102 message with rate 100 is sent here, so a
            // handler may see 10102 twice for one successful run and must tolerate the repeat.
            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", 100);
                    msg.setData(data);
                    msg.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(msg);
                    break;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", sReturnData);
            data.putString("AsyncErrMsg", sMessage);

            // tc_AddJobAssignTask results arrive as 10047; every other task code gets 10100 and an
            // empty AsyncData, because doInBackground handles no other code.
            switch (appAsyncTaskCode){
                case tc_AddJobAssignTask:
                    msg.what = MSG_SET_AddJobAssign_BACK;
                    break;
                default:
                    msg.what = MSG_SET_NONE_BACK;
                    break;
            }

            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Takes the job serial as param[0] and replies with what 10048.
     */
    public class GetJobCanDelAssignListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog=null;
        private boolean isNoNetWork=false;
        private InfoGetJobCanDelAssignList infoGetJobCanDelAssignList = null;
        private boolean success;
        private String sMessage;
        private boolean isShowDialog;

        protected GetJobCanDelAssignListTask(boolean showDialog) {
            isShowDialog = showDialog;
        }

        /**
         * 每次開始跑非同步之前的動作
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoGetJobCanDelAssignList = null;
            sMessage = "";
            success = false;

            if (isShowDialog) {
                dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
            }
        }

        @Override
        protected Boolean doInBackground(String... param) {
            String sJobSn = param[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                    parameters.add(new Pair("token", getUserToken()));
                    parameters.add(new Pair("job_sn", sJobSn));

                    ParamSigner signer = new ParamSigner();
                    signer.prepare(parameters);
                    parameters.add(new Pair("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

                    infoGetJobCanDelAssignList = AppUtility.dataprocess.getJobCanDelAssignList(parameters);
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetJobCanDelAssignList_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * 跑完非同步之後的動作
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", result);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoGetJobCanDelAssignList.convItemToString(infoGetJobCanDelAssignList));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = MSG_SET_GetJobCanDelAssignList_BACK;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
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
            String oldPW = urls[0];
            String newPW = urls[1];
            String token = urls[2];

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
            msg.what = MSG_SET_CHANGE_PW_BACK;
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
            token = urls[0];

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
            msg.what = MSG_SET_PWRules_BACK;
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
                    msg.what = MSG_SET_DIALOG_S_BACK;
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
                String cust_list_modify_dttm = urls[0];
                String cust_list_counts = urls[1];
                String is_equ = "N";
                if (urls.length > 2) {
                    is_equ = urls[2];
                }
                String cust_code = "";
                if (urls.length > 3) {
                    cust_code = urls[3];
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
            msg.what = MSG_SET_DIALOG_C_BACK;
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
                    msg.what = MSG_SET_DIALOG_E_BACK;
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
            msg.what = MSG_SET_GetInfoForAddJob_BACK;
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
                    msg.what = MSG_SET_DIALOG_S_BACK;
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
            String strUrl = urls[0];
            String strFileName = urls[1];
            strIndex = urls[2];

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
            msg.what = MSG_SET_DIALOG_C_BACK;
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
                    msg.what = MSG_SET_DIALOG_E_BACK;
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
            // AsyncData holds the caller's index rather than image
            // content.
            msg.what = MSG_SET_GetImage_BACK;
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
            // isNoNetWork is never set in this task, so it is
            // always false.
            msg.what = MSG_SET_AppClearDataTask_BACK;
            handler.sendMessage(msg);

            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    /**
     * Fetches one customer's details by code on a worker thread and posts the outcome to the
     * handler as message 10051. The progress messages 10101, 10103 and 10102 are posted in that
     * order for one run.
     */
    public class GetOneCustInfoForAddJobTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean isNoNetWork = false;
        /**
         * The task code goes into every progress bundle under "AsyncTask", so the handler can tell
         * which task a shared dialog message belongs to.
         */
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetOneCustInfoForAddJob;
        private InfoOneCustInfoForAddJob infoOneCustInfoForAddJob = null;
        private boolean success;
        private String sMessage;
        private String sDialog_Type = "";

        /**
         * 建構子
         *
         * @param type 是否要show dialog, 型態是enum
         */
        protected GetOneCustInfoForAddJobTask(emProcessDialogType type) {
            isShowDialog = type;
            sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on every run so that a failed call leaves only this run's message and a false
            // status.
            sMessage = "";
            success = false;
            // Runs on the UI thread before doInBackground, so the dialog is up before any network
            // work starts.
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetOneCustInfoForAddJobTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case none:
                    break;
                case self:
                    // In self mode this task owns the dialog and closes it itself in
                    // onPostExecute. In global and rate mode the handler owns it.
                    dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, this.isCancelled());
                    break;
                case global:
                case rate:
                    // ask the handler to show the progress dialog
                    Message self_msg_start = new Message();
                    Bundle self_bundle_start = new Bundle();
                    // This is always false here, because only doInBackground sets it to true.
                    self_bundle_start.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_start.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_start.putString("AsyncDialogType", sDialog_Type);
                    // The starting rate is 5. The background step reports 100 when it finishes.
                    self_bundle_start.putInt("AsyncDialogRate", 5);
                    self_msg_start.setData(self_bundle_start);
                    self_msg_start.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(self_msg_start);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // With no 3G or Wi-Fi connection there is no request at all. success stays false and
            // isNoNetWork is set instead.
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Only the first parameter is read. It is sent as cust_code.
                String astrJobId = params[0];
                try {
                    List<Pair<String, String>> mds_params = new ArrayList<>();
                    mds_params.add(new Pair<>("token", getUserToken()));
                    mds_params.add(new Pair<>("cust_code", astrJobId));
                    ParamSigner ps_sign = new ParamSigner();
                    ps_sign.addParams(mds_params);
                    // The signature is worked out from the params the signer was given, and "sig"
                    // is appended to the list only after sign() has returned.
                    Pair<String, String> p2 = new Pair<String, String>(
                            "sig",
                            ParamSigner.sign(
                                    ps_sign,
                                    AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey))
                                    )
                        );
                    mds_params.add(p2);
                    // success is set only if this call returns without throwing. Any exception
                    // leaves infoOneCustInfoForAddJob null and success false.
                    infoOneCustInfoForAddJob = AppUtility.dataprocess.getOneCustInfoForAddJob(mds_params);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetOneCustInfoForAddJob_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // report the finished progress rate
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
            bundle.putString("AsyncDialogType", sDialog_Type);
            bundle.putInt("AsyncDialogRate", 100);
            message.setData(bundle);
            message.what = MSG_SET_DIALOG_C_BACK;
            handler.sendMessage(message);

            return success;
        }   /* doInBackground */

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
                    // ask the handler to close the progress dialog
                    Message self_msg_cancel = new Message();
                    Bundle self_bundle_cancel = new Bundle();
                    self_bundle_cancel.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_cancel.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_cancel.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_cancel.putInt("AsyncDialogRate", 100);
                    self_msg_cancel.setData(self_bundle_cancel);
                    self_msg_cancel.what = MSG_SET_DIALOG_E_BACK;
                    // There is no break here because this is the last case in the switch.
                    handler.sendMessage(self_msg_cancel);
            }   /* switch */

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            // This always converts, even on failure, when the info object is still null.
            bundle.putString("AsyncData", InfoOneCustInfoForAddJob.convItemToString(infoOneCustInfoForAddJob));
            bundle.putString("AsyncErrMsg", sMessage);
            message.setData(bundle);
            message.what = MSG_SET_GetOneCustInfoForAddJob_BACK;
            handler.sendMessage(message);
        }   /* onPostExecute */
    }   /* GetOneCustInfoForAddJobTask */

    /**
     * Uploads a job on a worker thread and posts the outcome to the handler as message 10052. The
     * dialog handling and messages follow the same pattern as the other tasks.
     */
    public class AddJobTask extends AsyncTask<String, Void, Boolean>{
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_AddJob;
        private InfoAddJob infoAddJob = null;
        private boolean success;
        private String sMessage;
        private String sDialog_Type = "";

        /**
         * 建構子
         *
         * @param type 是否要show dialog, 型態是enum
         */
        protected AddJobTask(emProcessDialogType type) {
            isShowDialog = type;
            sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "AddJobTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case none:
                    break;
                case self:
                    // Uses the upload wording, while the other tasks use the load or query
                    // wording.
                    dialog = showLoading(context, R.string.src_uti_msgUploadWaiting, dialog, this.isCancelled());
                    break;
                case global:
                case rate:
                    // ask the handler to show the progress dialog
                    Message self_msg_start = new Message();
                    Bundle self_bundle_start = new Bundle();
                    self_bundle_start.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_start.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_start.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_start.putInt("AsyncDialogRate", 5);
                    self_msg_start.setData(self_bundle_start);
                    self_msg_start.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(self_msg_start);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                String data = "";
                String chk_conflict = "";
                String src_job_sn = "";
                String template_id = "";
                String qrcode_info = "";
                // Missing trailing parameters become empty strings. For example, with params
                // {data, "1"}, chk_conflict is "1" and src_job_sn, template_id and qrcode_info are
                // all "". A null or empty params array sends every field as "".
                if (params != null && params.length > 0) {

                    data = params.length > 0 ? params[0] : "";
                    chk_conflict = params.length > 1 ? params[1] : "";
                    src_job_sn = params.length > 2 ? params[2] : "";
                    template_id = params.length > 3 ? params[3] : "";
                    qrcode_info = params.length > 4 ? params[4] : "";
                }
                try {
                    // All six fields are always sent, even when empty, and all of them are signed
                    // along with the token.
                    List<Pair<String, String>> mds_params = new ArrayList<>();
                    mds_params.add(new Pair<>("token", getUserToken()));
                    mds_params.add(new Pair<>("data", data));
                    mds_params.add(new Pair<>("chk_conflict", chk_conflict));
                    mds_params.add(new Pair<>("src_job_sn", src_job_sn));
                    mds_params.add(new Pair<>("template_id", template_id));
                    mds_params.add(new Pair<>("qrcode_info", qrcode_info));
                    ParamSigner ps_sign = new ParamSigner();
                    ps_sign.addParams(mds_params);
                    Pair<String, String> p2 = new Pair<String, String>(
                            "sig",
                            ParamSigner.sign(
                                    ps_sign,
                                    AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey))
                            )
                    );
                    mds_params.add(p2);
                    // infoAddJob stays null unless this returns normally.
                    infoAddJob = AppUtility.dataprocess.addJob(mds_params);
                    success = true;
                }catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_AddJob_default);
                    sMessage = e.getCause() + "\n" + e.getMessage();
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // report the finished progress rate
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
            bundle.putString("AsyncDialogType", sDialog_Type);
            bundle.putInt("AsyncDialogRate", 100);
            message.setData(bundle);
            message.what = MSG_SET_DIALOG_C_BACK;
            handler.sendMessage(message);

            return success;
        }   /* doInBackground */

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
                    // ask the handler to close the progress dialog
                    Message self_msg_cancel = new Message();
                    Bundle self_bundle_cancel = new Bundle();
                    self_bundle_cancel.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_cancel.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_cancel.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_cancel.putInt("AsyncDialogRate", 100);
                    self_msg_cancel.setData(self_bundle_cancel);
                    self_msg_cancel.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(self_msg_cancel);
            }   /* switch */

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", InfoAddJob.convItemToString(infoAddJob));
            bundle.putString("AsyncErrMsg", sMessage);
            message.setData(bundle);
            // Result code for this task. The handler tells it apart from the other tasks' results
            // by this value.
            message.what = MSG_SET_AddJob_BACK;
            handler.sendMessage(message);
        }   /* onPostExecute */
    }   /* AddJobTask */

    /**
     * Looks up a location for an address on a worker thread and posts the outcome to the handler
     * as message 10053.
     */
    public class GetLocationTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetLocation;
        private InfoGetLocation infoGetLocation = null;
        private boolean success;
        private String sMessage;
        private String sDialog_Type = "";

        /**
         * 建構子
         *
         * @param type 是否要show dialog, 型態是enum
         */
        protected GetLocationTask(emProcessDialogType type) {
            isShowDialog = type;
            sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetLocationTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case none:
                    break;
                case self:
                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, this.isCancelled());
                    break;
                case global:
                case rate:
                    // ask the handler to show the progress dialog
                    Message self_msg_start = new Message();
                    Bundle self_bundle_start = new Bundle();
                    self_bundle_start.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_start.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_start.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_start.putInt("AsyncDialogRate", 5);
                    self_msg_start.setData(self_bundle_start);
                    self_msg_start.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(self_msg_start);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Only the first parameter is read. It is sent as address.
                String address = params[0];
                try {
                    List<Pair<String, String>> mds_params = new ArrayList<>();
                    mds_params.add(new Pair<>("token", getUserToken()));
                    mds_params.add(new Pair<>("address", address));
                    ParamSigner ps_sign = new ParamSigner();
                    ps_sign.addParams(mds_params);
                    Pair<String, String> p2 = new Pair<String, String>(
                            "sig",
                            ParamSigner.sign(
                                    ps_sign,
                                    AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey))
                            )
                    );
                    mds_params.add(p2);
                    // infoGetLocation stays null unless this returns normally.
                    infoGetLocation = AppUtility.dataprocess.getLocation(mds_params);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetLocation_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // report the finished progress rate
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
            bundle.putString("AsyncDialogType", sDialog_Type);
            bundle.putInt("AsyncDialogRate", 100);
            message.setData(bundle);
            message.what = MSG_SET_DIALOG_C_BACK;
            handler.sendMessage(message);

            return success;
        }   /* doInBackground */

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
                    // ask the handler to close the progress dialog
                    Message self_msg_cancel = new Message();
                    Bundle self_bundle_cancel = new Bundle();
                    self_bundle_cancel.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_cancel.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_cancel.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_cancel.putInt("AsyncDialogRate", 100);
                    self_msg_cancel.setData(self_bundle_cancel);
                    self_msg_cancel.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(self_msg_cancel);
            }   /* switch */

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", InfoGetLocation.convItemToString(infoGetLocation));
            bundle.putString("AsyncErrMsg", sMessage);
            message.setData(bundle);
            // Result code for this task.
            message.what = MSG_SET_GetLocation_BACK;
            handler.sendMessage(message);
        }   /* onPostExecute */
    }   /* GetLocationTask */

    /**
     * Fetches a form by id on a worker thread and posts the outcome to the handler as message
     * 10054. The response can be large, so OutOfMemoryError is handled on its own.
     */
    public class GetFormsTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetForms;
        private InfoGetForms infoGetForms = null;
        private boolean success;
        private String sMessage;
        private String sDialog_Type = "";

        /**
         * 建構子
         *
         * @param type 是否要show dialog, 型態是enum
         */
        protected GetFormsTask(emProcessDialogType type) {
            isShowDialog = type;
            sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case none:
                    break;
                case self:
                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, this.isCancelled());
                    break;
                case global:
                case rate:
                    // ask the handler to show the progress dialog
                    Message self_msg_start = new Message();
                    Bundle self_bundle_start = new Bundle();
                    self_bundle_start.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_start.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_start.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_start.putInt("AsyncDialogRate", 5);
                    self_msg_start.setData(self_bundle_start);
                    self_msg_start.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(self_msg_start);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Only the first parameter is read. It is sent as form_id.
                String formId = params[0];
                try {
                    List<Pair<String, String>> mds_params = new ArrayList<>();
                    mds_params.add(new Pair<>("token", getUserToken()));
                    mds_params.add(new Pair<>("form_id", formId));
                    ParamSigner ps_sign = new ParamSigner();
                    ps_sign.addParams(mds_params);
                    Pair<String, String> p2 = new Pair<String, String>(
                            "sig",
                            ParamSigner.sign(
                                    ps_sign,
                                    AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey))
                            )
                    );
                    mds_params.add(p2);
                    // infoGetForms stays null unless this returns normally.
                    infoGetForms = AppUtility.dataprocess.getForms(mds_params);
                    success = true;
                }
                catch(OutOfMemoryError e) {
                    // The "(OOM)" suffix tells a memory failure apart from other failures in the
                    // same default message.
                    sMessage = context.getResources().getString(R.string.err_GetForms_default) + "(OOM)";
                }
                catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetForms_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // report the finished progress rate
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
            bundle.putString("AsyncDialogType", sDialog_Type);
            bundle.putInt("AsyncDialogRate", 100);
            message.setData(bundle);
            // 10103 means only that the background step has finished, with rate 100. It says
            // nothing about success, which comes later in the result message.
            message.what = MSG_SET_DIALOG_C_BACK;
            handler.sendMessage(message);

            return success;
        }   /* doInBackground */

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
                    // ask the handler to close the progress dialog
                    Message self_msg_cancel = new Message();
                    Bundle self_bundle_cancel = new Bundle();
                    self_bundle_cancel.putBoolean("AsyncNoNetwork", isNoNetWork);
                    self_bundle_cancel.putString("AsyncTask", appAsyncTaskCode.getCode());
                    self_bundle_cancel.putString("AsyncDialogType", sDialog_Type);
                    self_bundle_cancel.putInt("AsyncDialogRate", 100);
                    self_msg_cancel.setData(self_bundle_cancel);
                    self_msg_cancel.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(self_msg_cancel);
            }   /* switch */

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", result);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", InfoGetForms.convItemToString(infoGetForms));
            bundle.putString("AsyncErrMsg", sMessage);
            message.setData(bundle);
            // Result code for this task.
            message.what = MSG_SET_GetForms_BACK;
            handler.sendMessage(message);
        }   /* onPostExecute */
    }   /* GetFormsTask */

    // Async task classes that send a form result, fetch the form list, fetch a single form,
    // and fetch form data by job. Each task shows progress, calls the server with a signed
    // parameter list, and posts its outcome to the handler.

    //send Form Data
    public class SendFormResultTask extends AsyncTask<ParamSendFormData, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean success;
        private String sMessage;
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendFormResult;
        private InfoSendFormData infoSendFormData = null;

        private String sFormKey = "";
        private String sDialog_Type = "";

        private String strJob_sn = "";
        private String strFormID = "";
        private String strReply_code = "";
        /**
         * Starts as "N", but doInBackground overwrites it from the parameter or with "" when the
         * parameter is null, so "N" is never what reaches the handler.
         */
        private String strJobReport = "N";
        private String strFormModifyDttm = "";
        private String strReply_id = "";
        private String strTrace_sn = "";
        private String strJob_pi_list_sn = "";
        private String strIs_specified = "";
        private String strRelation_custcode = "";

        /**
         * The enum name is cached in sDialog_Type because every progress message carries it as
         * "AsyncDialogType".
         */
        protected SendFormResultTask(emProcessDialogType type) {
            this.isShowDialog = type;
            this.sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case rate:
                case global:

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    // This is always false at this point, because isNoNetWork is only set in
                    // doInBackground.
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", 5);
                    msg.setData(data);
                    // 10101 marks the start with progress 5. For the same task it is followed by
                    // 10103 (progress 100, from the background thread) and then 10102 (finished).
                    msg.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(msg);
                    break;
                case self:

                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
                    break;
                case none:
                default:

                    break;
            }
        }

        @Override
        protected Boolean doInBackground(ParamSendFormData ... params) {
            // Callers must pass at least one element, or params[0] throws. A null element is
            // allowed and sends every field as "".
            ParamSendFormData sendFormData = params[0];
            String strData = "";

            if (sendFormData != null) {
                strJob_sn = sendFormData.getJob_sn();
                strFormID = sendFormData.getForm_id();
                strData = sendFormData.getData();
                strReply_code = sendFormData.getReply_code();
                strJobReport = sendFormData.getJob_assign_report();
                strFormModifyDttm = sendFormData.getForm_modify_dttm();
                strReply_id = sendFormData.getReply_id();
                strTrace_sn = sendFormData.getTrace_sn();
                strJob_pi_list_sn = sendFormData.getJob_pi_list_sn();
                strIs_specified = sendFormData.getIs_specified();
                strRelation_custcode = sendFormData.getRelation_custcode();
            } else {
                // With no input every field, including the job report flag, becomes "", so the
                // request and the result bundle never hold null strings.
                strReply_code = strJobReport = strFormID = strJob_sn = strData = "";
                strFormModifyDttm = strReply_id = strTrace_sn = strJob_pi_list_sn =  strIs_specified = strRelation_custcode = "";
            }

            // Without a connection no request is made. The error text is set, and isNoNetWork
            // tells the receiver that the failure came from the network.
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair> pairs = new ArrayList<Pair>();

                    pairs.add(new Pair<String, String>("token", getUserToken()));
                    pairs.add(new Pair<String, String>("reply_code", strReply_code));
                    pairs.add(new Pair<String, String>("job_sn", strJob_sn));
                    pairs.add(new Pair<String, String>("form_id", strFormID));
                    pairs.add(new Pair<String, String>("data", strData));
                    pairs.add(new Pair<String, String>("form_modify_dttm", strFormModifyDttm));
                    pairs.add(new Pair<String, String>("reply_id", strReply_id));
                    pairs.add(new Pair<String, String>("job_pi_list_sn",  strJob_pi_list_sn));
                    pairs.add(new Pair<String, String>("is_specified",  strIs_specified));
                    pairs.add(new Pair<String, String>("relation_custcode",  strRelation_custcode));

                    // The signature is computed from the pairs added so far and appended last as
                    // "sig". Any new request parameter must be added before this point.
                    ParamSigner signer = new ParamSigner();
                    signer.setParams(pairs);
                    String signatureKey = AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey));
                    pairs.add(new Pair("sig", ParamSigner.sign(signer, signatureKey)));

                    // The flag array lines up with pairs by position: 10 fields plus sig gives 11
                    // entries. Adding, removing or reordering a pair needs the matching change
                    // here. An empty result means the check passed.
                    sMessage = chkPrimaryKey(appAsyncTaskCode, pairs, new boolean[] {true, false, false , true, true, true, false, false, false, false, true});
                    if (AppUtility.isEmptyString(sMessage)) {
                        infoSendFormData = AppUtility.dataprocess.sendFormData(pairs);
                        // success only becomes true when the check passed and the call returned
                        // without throwing. Any exception leaves it false with a generic message.
                        success = true;
                    }
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_SendFormResult_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            // This is posted from the background thread, whatever the dialog type, so the handler
            // gets the 100 progress before onPostExecute runs.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("AsyncTask", appAsyncTaskCode.getCode());
            data.putString("AsyncDialogType", sDialog_Type);
            data.putInt("AsyncDialogRate", 100);
            msg.setData(data);
            msg.what = MSG_SET_DIALOG_C_BACK;
            handler.sendMessage(msg);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean resultValue) {
            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", 100);
                    msg.setData(data);
                    msg.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(msg);
                    break;
                case none:
                default:
                    break;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", resultValue);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            // convItemToString is given infoSendFormData even when the send failed or was skipped,
            // in which case the value is still null.
            data.putString("AsyncData", InfoSendFormData.convItemToString(infoSendFormData));

            data.putString("AsyncReplyCode", strReply_code);
            data.putString("AsyncJobSn", strJob_sn);
            data.putString("AsyncFormID", strFormID);
            data.putString("AsyncJobReport", strJobReport);

            data.putString("AsyncErrMsg", sMessage);
            // The trace number is only echoed back to the receiver. It is not part of the request.
            data.putString("AsyncTraceSn", strTrace_sn);
            msg.setData(data);
            msg.what = MSG_SET_SendFormResult_BACK;
            handler.sendMessage(msg);
        }
    }

    //get Form List
    public class GetFormListTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private boolean success;
        private String sMessage;
        private boolean isNoNetWork = false;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetFormList;
        private InfoGetFormList getFormList = null;

        private String sDialog_Type = "";
        private String sForm_Type = "";

        protected GetFormListTask(emProcessDialogType type) {
            this.isShowDialog = type;
            this.sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case rate:
                case global:

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", 5);
                    msg.setData(data);
                    msg.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(msg);
                    break;
                case self:

                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
                    break;
                case none:
                default:

                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The form type is read before the network check, so it is echoed in "AsyncFormType"
            // even when there is no connection.
            sForm_Type = params[0];

            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {

                    List<Pair> pairs = new ArrayList<Pair>();

                    pairs.add(new Pair<String, String>("token", getUserToken()));
                    pairs.add(new Pair<String, String>("form_type", sForm_Type));

                    ParamSigner signer = new ParamSigner();
                    signer.setParams(pairs);
                    String signatureKey = AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey));
                    pairs.add(new Pair("sig", ParamSigner.sign(signer, signatureKey)));

                    // Unlike the other tasks, there is no chkPrimaryKey step here. Any return from
                    // getFormList counts as success.
                    getFormList = AppUtility.dataprocess.getFormList(pairs);
                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetFormList_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("AsyncTask", appAsyncTaskCode.getCode());
            data.putString("AsyncDialogType", sDialog_Type);
            data.putInt("AsyncDialogRate", 100);
            msg.setData(data);
            msg.what = MSG_SET_DIALOG_C_BACK;
            handler.sendMessage(msg);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean resultValue)   {
            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", 100);
                    msg.setData(data);
                    msg.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(msg);
                    break;
                case none:
                default:
                    break;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", resultValue);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncFormType", sForm_Type);
            data.putString("AsyncData", InfoGetFormList.convItemToString(getFormList));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = MSG_SET_GetFormList_BACK;
            handler.sendMessage(msg);
        }
    }

    //get one Form
    public class GetOneFormTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean success;
        private String sMessage;
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetOneForm;
        private InfoGetForms infoGetForms = null;

        private String sDialog_Type = "";

        protected GetOneFormTask(emProcessDialogType type) {
            this.isShowDialog = type;
            this.sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetOneFormTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case rate:
                case global:

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", 5);
                    msg.setData(data);
                    msg.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(msg);
                    break;
                case self:

                    // Only this task uses the loading text of its task code instead of the shared
                    // waiting string.
                    dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case none:
                default:
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Callers must pass the form id and the modify time, in that order.
                String fromId = params[0];
                String modifyDttm = params[1];

                try {
                    List<Pair> pairs = new ArrayList<Pair>();
                    
                    pairs.add(new Pair<String, String>("token", getUserToken()));
                    pairs.add(new Pair<String, String>("form_id", fromId));
                    pairs.add(new Pair<String, String>("modify_dttm", modifyDttm));

                    ParamSigner signer = new ParamSigner();
                    signer.setParams(pairs);
                    String signatureKey = AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey));
                    pairs.add(new Pair("sig", ParamSigner.sign(signer, signatureKey)));

                    // Four flags for token, form_id, modify_dttm and sig, in that order.
                    sMessage = chkPrimaryKey(appAsyncTaskCode, pairs, new boolean[] {true, true, false, true});
                    if (AppUtility.isEmptyString(sMessage)) {
                        infoGetForms = AppUtility.dataprocess.getOneForm(pairs);

                        success = true;
                    }
                } catch (OutOfMemoryError e) {

                    sMessage = context.getResources().getString(R.string.err_GetOneForm_default) + "(OOM)";
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetOneForm_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("AsyncTask", appAsyncTaskCode.getCode());
            data.putString("AsyncDialogType", sDialog_Type);
            data.putInt("AsyncDialogRate", 100);
            msg.setData(data);
            msg.what = MSG_SET_DIALOG_C_BACK;
            handler.sendMessage(msg);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean resultValue) {
            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", 100);
                    msg.setData(data);
                    msg.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(msg);
                    break;
                case none:
                default:
                    break;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", resultValue);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoGetForms.convItemToString(infoGetForms));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = MSG_SET_GetOneForm_BACK;
            handler.sendMessage(msg);
        }
    }
    
    // Get Form Data List By Job
    public class GetFormDataListByJobTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;

        private boolean success;
        private String sMessage;
        private boolean isNoNetWork = false;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetFormDataListByJob;
        private InfoGetFormDataListByJob infoGetFormDataListByJob = null;
        private String sDialog_Type = "";

        protected GetFormDataListByJobTask(emProcessDialogType type) {
            this.isShowDialog = type;
            this.sDialog_Type = type.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sMessage = "";
            success = false;

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetFormsTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case rate:
                case global:

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", 5);
                    msg.setData(data);
                    msg.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(msg);
                    break;
                case self:

                    dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
                    break;
                case none:
                default:

                    break;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                // Callers must pass the job number and the form type, in that order.
                String strJob_sn = params[0];
                String strForm_type = params[1];

                try {
                    List<Pair> pairs = new ArrayList<Pair>();

                    pairs.add(new Pair<String, String>("token", getUserToken()));
                    pairs.add(new Pair<String, String>("job_sn", strJob_sn));
                    pairs.add(new Pair<String, String>("form_type", strForm_type));

                    ParamSigner signer = new ParamSigner();
                    signer.setParams(pairs);
                    String signatureKey = AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey));
                    pairs.add(new Pair("sig", ParamSigner.sign(signer, signatureKey)));

                    // Four flags for token, job_sn, form_type and sig, in that order.
                    sMessage = chkPrimaryKey(appAsyncTaskCode, pairs, new boolean[] {true, true, false, true});
                    if (AppUtility.isEmptyString(sMessage)) {
                        infoGetFormDataListByJob = AppUtility.dataprocess.getFormDataListByJob(pairs);

                        success = true;
                    }
                } catch (Exception e) {
                    sMessage = context.getResources().getString(R.string.err_GetFormDataListByJob_default);
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("AsyncTask", appAsyncTaskCode.getCode());
            data.putString("AsyncDialogType", sDialog_Type);
            data.putInt("AsyncDialogRate", 100);
            msg.setData(data);
            msg.what = MSG_SET_DIALOG_C_BACK;
            handler.sendMessage(msg);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean resultValue) {
            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("AsyncNoNetwork", isNoNetWork);
                    data.putString("AsyncTask", appAsyncTaskCode.getCode());
                    data.putString("AsyncDialogType", sDialog_Type);
                    data.putInt("AsyncDialogRate", 100);
                    msg.setData(data);
                    msg.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(msg);
                    break;
                case none:
                default:
                    break;
            }

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("AsyncStatus", resultValue);
            data.putBoolean("AsyncNoNetwork", isNoNetWork);
            data.putString("AsyncData", InfoGetFormDataListByJob.convItemToString(infoGetFormDataListByJob));
            data.putString("AsyncErrMsg", sMessage);
            msg.setData(data);
            msg.what = MSG_SET_GetFormDataListByJob_BACK;
            handler.sendMessage(msg);
        }
    }

    /*
     * Holds AsyncTask subclasses that call the data service and report progress and results to the
     * shared handler as Message objects; context and handler must be set before any task runs, since
     * every task uses both without a null check.
     */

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
                    process_msg.what = MSG_SET_DIALOG_S_BACK;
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
            process_msg.what = MSG_SET_DIALOG_C_BACK;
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
                    process_msg.what = MSG_SET_DIALOG_E_BACK;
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
            msg.what = MSG_SET_GetFormDataByReplyID_BACK;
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
                    process_msg.what = MSG_SET_DIALOG_S_BACK;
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
            process_msg.what = MSG_SET_DIALOG_C_BACK;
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

                    process_msg.what = MSG_SET_DIALOG_E_BACK;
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
            // The bundle has no form or reply IDs, only
            // status, the network flag, data and the error text.
            msg.what = MSG_SET_CancelJob_BACK;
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
                    process_msg.what = MSG_SET_DIALOG_S_BACK;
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
            process_msg.what = MSG_SET_DIALOG_C_BACK;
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
                    process_msg.what = MSG_SET_DIALOG_E_BACK;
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
            // AsyncData is sRData, which is already
            // turned into a string in doInBackground.
            msg.what = MSG_SET_QryJobsListByCust_BACK;
            handler.sendMessage(msg);
        }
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
                msg.what = MSG_SET_DIALOG_S_BACK;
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
            msg.what = MSG_SET_GetPDFLink_BACK;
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
                msg2.what = MSG_SET_DIALOG_E_BACK;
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
            msg.what = MSG_SET_GetCustList_BACK;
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
            msg.what = MSG_SET_GetJobByDateAndUserAuth_BACK;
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
                msg.what = MSG_SET_DIALOG_S_BACK;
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
            msg.what = MSG_SET_GetJobDetailForManager_BACK;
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
                msg2.what = MSG_SET_DIALOG_E_BACK;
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
                msg.what = MSG_SET_DIALOG_S_BACK;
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
            msg.what = MSG_SET_SendJobMsgByManager_BACK;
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
                msg2.what = MSG_SET_DIALOG_E_BACK;
                handler.sendMessage(msg2);
            }

            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "SendJobMsgByManagerTask.onPostExecute.isShowDialog=" +  sDialog_Type);
        }
    }

	// 更新訊息
	public class UpdJobInfoTask extends AsyncTask<String, Void, Boolean> {

		// Response Data
		private ProgressDialog dialog = null;
		private boolean success;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean isNoNetWork = false;
		private String sMessage;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdJobContent;
		private InfoUpdJobContent infoUpdJobContent = null;

		private String sDialog_Type = "";

		protected UpdJobInfoTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;

			sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			// The fields are reset before each run so the message and status left by an earlier
			// run are not reported again.
			success = false;

			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "UpdJobInfoTask.onPreExecute.isShowDialog=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:
				// The dialog field is passed in and the returned one kept, so closeLoading in
				// onPostExecute closes the same dialog.
				dialog = showLoading(context, R.string.src_uti_msgProcessWaiting, dialog, isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// isNoNetWork has not been checked yet at this point, so this value is always
				// false in the opening message.
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				// The global and rate dialogs open at 5 percent here; GetJobDetailTask opens at 0.
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				msg.what = MSG_SET_DIALOG_S_BACK;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... vParam) {
			// 資料請求編號
			String sJobSn = vParam[0];
			String sJobContent = vParam[1];
			// 網路是否接通
			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> vpair = new ArrayList<Pair<String, String>>();
					vpair.add(new Pair<String, String>("token", getUserToken()));
					vpair.add(new Pair<String, String>("job_sn", sJobSn));
					vpair.add(new Pair<String, String>("data", sJobContent));

					ParamSigner ps = new ParamSigner();
					ps.addParams(vpair);
					// The signature is computed from the pairs gathered so far, so "sig" must be
					// appended after signing and must not be part of the signed set; adding any
					// pair after this line leaves it unsigned.
					vpair.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig
							.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoUpdJobContent = AppUtility.dataprocess.updJobContent(vpair);

					// Set only after the data call returns without throwing; any exception leaves
					// success false and replaces sMessage with the default error text.
					success = true;
				} catch (Exception ex) {
					// 回應訊息
					sMessage = context.getResources().getString(R.string.err_UpdJobContent_default);
				}
			} else {
				// 回應訊息
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				// Only this branch sets the flag, so AsyncNoNetwork is true only when the
				// connectivity check failed, never when the request itself threw.
				isNoNetWork = true;
			}

			// Sent from the worker thread whether the call succeeded or not, so the handler learns
			// the rate reached 100 before onPostExecute runs; only this task does this.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);
			msg.setData(bundle);
			msg.what = MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(msg);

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
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// isNoNetWork is read here after doInBackground, so the closing message reports
				// the real connectivity result, whereas the opening message in onPreExecute always
				// carried false.
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 100);
				msg.setData(bundle);
				msg.what = MSG_SET_DIALOG_E_BACK;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}

			// The result message goes out after the progress message 10102, so a listener sees the
			// shared dialog closed before it handles the data; GetJobDetailTask sends these two in
			// the opposite order.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			// infoUpdJobContent stays null when the request failed or there was no network, so
			// convItemToString receives null on every failure path.
			bundle.putString("AsyncData", InfoUpdJobContent.convItemToString(infoUpdJobContent));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = MSG_SET_UpdJobInfo_BACK;
			handler.sendMessage(msg);
		}

	}

	// 取得工單資料
	public class GetJobDetailTask extends AsyncTask<String, Void, Boolean> {

		// Response Data
		private ProgressDialog dialog = null;
		private boolean success;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean isNoNetWork = false;
		private String sMessage;
		private InfoGetJobDetail infoGetJobDetail = null;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobDetail;
		private String sDialog_Type = "";

		protected GetJobDetailTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cleared so a failed run reports null data instead of the detail from an earlier run.
			infoGetJobDetail = null;
			sMessage = "";
			success = false;

			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobDetailTask.onPreExecute.isShowDialog=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:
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
				msg.what = MSG_SET_DIALOG_S_BACK;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... vParam) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobDetailTask.doInBackground");
			// 資料請求編號
			String sJobSn = vParam[0];
			// 網路是否接通
			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> vpair = new ArrayList<Pair<String, String>>();
					vpair.add(new Pair<String, String>("token", getUserToken()));
					vpair.add(new Pair<String, String>("job_sn", sJobSn));

					ParamSigner ps = new ParamSigner();
					ps.addParams(vpair);
					vpair.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig
							.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					// The handler and task code are passed on, so progress messages may be sent
					// from inside the data call while it runs.
					infoGetJobDetail = AppUtility.dataprocess.getJobDetail(vpair, appAsyncTaskCode, handler);

					success = true;
				} catch (Exception ex) {
					// 回應訊息
					sMessage = context.getResources().getString(R.string.err_JobsInfo_default);
				}
			} else {
				// 回應訊息
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// The result is posted before the dialog is closed or the 10102 message sent, the
			// reverse of UpdJobInfoTask.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoGetJobDetail.convItemToString(infoGetJobDetail));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = MSG_SET_GetJobDetail_BACK;
			handler.sendMessage(msg);

			switch (isShowDialog) {
			case none:
				break;
			case self:				
				closeLoading(dialog);
				break;
			case global:
			case rate:
				Message msg_pro = new Message();
				Bundle bundle_pro = new Bundle();
				bundle_pro.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle_pro.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle_pro.putString("AsyncDialogType", sDialog_Type);
				bundle_pro.putInt("AsyncDialogRate", 100);
				msg_pro.setData(bundle_pro);
				msg_pro.what = MSG_SET_DIALOG_E_BACK;
				handler.sendMessage(msg_pro);
				break;
			default:
				break;
			}

			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobDetailTask.onPostExecute.isShowDialog=" + sDialog_Type);
			
		}

	}

	// 取得工單狀態選項
	public class GetProcStatusTask extends AsyncTask<Void, Void, Boolean> {

		// Response Data
		private ProgressDialog dialog = null;
		/**
		 * This task and the two after it take a plain boolean, so they support only no dialog or
		 * their own dialog, never the global or rate message flow.
		 */
		private boolean isShowDialog;
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage;
		private InfoGetProcStatus infoGetProcStatus = null;

		protected GetProcStatusTask(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			infoGetProcStatus = null;
			sMessage = "";
			success = false;

			if (isShowDialog) {
				dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
				// 執行訊息
			}
		}

		@Override
		protected Boolean doInBackground(Void... vParam) {
			// 網路是否接通
			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> vpair = new ArrayList<Pair<String, String>>();
					vpair.add(new Pair<String, String>("token", getUserToken()));

					ParamSigner ps = new ParamSigner();
					ps.addParams(vpair);
					vpair.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig
							.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoGetProcStatus = AppUtility.dataprocess.getProcStatus(vpair);

					success = true;
				} catch (Exception ex) {
					// 回應訊息
					sMessage = context.getResources().getString(R.string.err_JobProcDescList_default);
				}
			} else {
				// 回應訊息
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			// A null result on failure is passed to convItemToString, as in the other tasks.
			bundle.putString("AsyncData", InfoGetProcStatus.convItemToString(infoGetProcStatus));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = MSG_SET_GetProcStatus_BACK;
			handler.sendMessage(msg);

			if (isShowDialog) {
				// 執行訊息
				closeLoading(dialog);
			}
		}

	}

	// 取得 Job 內容欄位參考訊息
	public class GetJobContentVocabListTask extends AsyncTask<Void, Void, Boolean> {

		// Response Data
		private ProgressDialog dialog = null;
		private boolean isShowDialog;
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage;
		private InfoGetJobContentVocabList infoGetJobContentVocabList = null;

		protected GetJobContentVocabListTask(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			infoGetJobContentVocabList = null;
			sMessage = "";
			success = false;

			if (isShowDialog) {
				dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
				// 執行訊息
			}
		}

		@Override
		protected Boolean doInBackground(Void... vParam) {
			// 網路是否接通
			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> vpair = new ArrayList<Pair<String, String>>();
					vpair.add(new Pair<String, String>("token", getUserToken()));

					ParamSigner ps = new ParamSigner();
					ps.addParams(vpair);
					vpair.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig
							.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoGetJobContentVocabList = AppUtility.dataprocess.getJobContentVocabList(vpair);

					success = true;
				} catch (Exception ex) {
					// 回應訊息
					sMessage = context.getResources().getString(R.string.err_JobProcDescList_default);
				}
			} else {
				// 回應訊息
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoGetJobContentVocabList.convItemToString(infoGetJobContentVocabList));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			// Each task posts its result under its own what code, so the handler can tell apart
			// replies arriving on the same handler.
			msg.what = MSG_SET_GetJobContentVocabList_BACK;
			handler.sendMessage(msg);

			if (isShowDialog) {
				// 執行訊息
				closeLoading(dialog);
			}
		}

	}

	/**
	 * 
	 * 功能說明 : 取得表單列表
	 *
	 */
	public class GetMilFormListTask extends AsyncTask<Void, Void, Boolean> {

		// Response Data
		private ProgressDialog dialog = null;
		private boolean isShowDialog;
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage;
		private InfoGetMilFormList infoGetMilFormList = null;

		protected GetMilFormListTask(boolean isShowDialog) {
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			infoGetMilFormList = null;
			sMessage = "";
			success = false;

			if (isShowDialog) {
				dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
				// 執行訊息
			}
		}

		@Override
		protected Boolean doInBackground(Void... vParam) {
			// 網路是否接通
			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> vpair = new ArrayList<Pair<String, String>>();
					vpair.add(new Pair<String, String>("token", getUserToken()));

					ParamSigner ps = new ParamSigner();
					ps.addParams(vpair);
					vpair.add(new Pair<String, String>("sig", ParamSigner.sign(ps, AppConfig
							.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoGetMilFormList = AppUtility.dataprocess.getMilFormList(vpair);

					success = true;
				} catch (Exception ex) {
					// 回應訊息
					sMessage = context.getResources()
							.getString(AppApiUtility.AppAsyncTaskCode.tc_GetMilFormList.getErrMsg());
				}
			} else {
				// 回應訊息
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoGetMilFormList.convItemToString(infoGetMilFormList));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = MSG_SET_GetMilFormList_BACK;
			handler.sendMessage(msg);

			if (isShowDialog) {
				// 執行訊息
				closeLoading(dialog);
			}
		}
	}

/*================================================================================
 * ProcFlowFormDataTask
================================================================================*/
    /* *************************************************************************************
     * 審核單
     * *************************************************************************************/
	/**
	 * 
	 * 功能說明 : 流程表單資料填寫
	 *
	 */
	public class ProcFlowFormDataTask extends AsyncTask<String, Void, Boolean> {
		// Response Data
		private ProgressDialog dialog = null;
		/**
		 * These fields hold the outcome of one run. success is only set true after a server call
		 * returns and its result converts, so every early break leaves it false.
		 */
		private boolean success;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;

		private boolean isNoNetWork = false;
		private String sMessage;
		/**
		 * This is a field rather than a local because the offline branch also fills it, and it
		 * outlives doInBackground.
		 */
		private ParamAddDoc mParamAddDoc;

	//屬性
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
		private String sReturnData = "";

		private String sDialog_Type = "";

		/**
		 * The task code is supplied by the caller, so the same class serves several operations and
		 * takes both its loading text and its message code from that value.
		 */
		protected ProcFlowFormDataTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
			this.appAsyncTaskCode = appAsyncTaskCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			// mParamAddDoc is cleared before each run, so a value from an earlier run is never
			// used.
			mParamAddDoc = null;
			success = false;

			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "ProcFlowFormDataTask.onPreExecute.isShowDialog=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:
				// The loading text comes from the task code, not a fixed string resource.
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				msg.what = MSG_SET_DIALOG_S_BACK;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		}

		/**
		 * This runs on the AsyncTask worker thread. It builds a signed pair list for the selected
		 * task code, calls the matching dataprocess method, and serialises the reply into
		 * sReturnData. It then always posts message 10103 to the handler, whether the run
		 * succeeded, failed or found no network.
		 */
		@Override
		protected Boolean doInBackground(String... params){
			//取得參數資料
			String strJsonString = "";
			// With no parameters at all, strJsonString stays "", and each case's converter
			// receives an empty string.
			if(params != null){
				strJsonString = params[0];
			}

			// The network check comes first, so offline runs never build or sign a request.
			if (McpUtility.chk3G_WifiIsConnect(context))	//檢查可上網路
			{
				try
				{
					// Each case follows the same pattern. It parses its parameter object, fails
					// with the code's own error message if the result is null, builds the pairs,
					// signs them, then calls the server. A break on the error path leaves success
					// false and sReturnData unset for this run.
					switch (this.appAsyncTaskCode)
					{

						case tc_GetFlowForm:
						{
							ParamGetFlowForm mParamGetFlowForm = ParamGetFlowForm.convStringToItem(strJsonString);
							if (mParamGetFlowForm == null)
							{
								// The message comes from the task code's own string resource, so
								// each operation reports its own parse failure text.
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("form_id", mParamGetFlowForm.getForm_id()));
							nameValuePairs.add(new Pair<String, String>("modify_dttm", mParamGetFlowForm.getModify_dttm()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							// The signature covers only the pairs added so far, so "sig" must be
							// appended after signing and never before. Any new request field has
							// to be added above signer.addParams, or it goes to the server
							// unsigned. The same order holds in every case below.
							String sSig = ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetFlowForm datas = AppUtility.dataprocess.flowForm(nameValuePairs);
							sReturnData = InfoGetFlowForm.convItemToString(datas);
							success = true;
							break;
						}
					
						case tc_AddDoc:
						{
							mParamAddDoc=ParamAddDoc.convStringToItem(strJsonString);
							if (mParamAddDoc == null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
				
							nameValuePairs.add(new Pair<String, String>("form_id", mParamAddDoc.getForm_id()));
							// Numeric fields are turned into strings with String.valueOf so that
							// the signer and the request see the same text.
							nameValuePairs.add(new Pair<String, String>("bpm_flow_id",String.valueOf(mParamAddDoc.getBpm_flow_id())));
							nameValuePairs.add(new Pair<String, String>("reply_code", mParamAddDoc.getReply_code()));
							nameValuePairs.add(new Pair<String, String>("job_sn",mParamAddDoc.getJob_sn()));
							// List fields are flattened to a single string before signing. The
							// signature is therefore over the serialised form, not the list
							// objects.
							nameValuePairs.add(new Pair<String, String>("data", ItemJobFormValue.convListToString(mParamAddDoc.getData())));
							nameValuePairs.add(new Pair<String, String>("calc_info",mParamAddDoc.getCalc_info()));
							nameValuePairs.add(new Pair<String, String>("assign_data",ItemAssign_data.convListToString(mParamAddDoc.getAssign_data())));
							nameValuePairs.add(new Pair<String, String>("is_specified",mParamAddDoc.getIs_specified()));
							nameValuePairs.add(new Pair<String, String>("relation_custcode",mParamAddDoc.getRelation_custcode()));
							
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoAddDoc datas = AppUtility.dataprocess.addDoc(nameValuePairs);
							sReturnData = InfoAddDoc.convItemToString(datas);
							success = true;
							break;
						}
						
						case tc_GetDocList:
						{
							ParamGetDocList mParamGetDocList = ParamGetDocList.convStringToItem(strJsonString);
							if (mParamGetDocList==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
						
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("doc_type", mParamGetDocList.getDoc_type()));
							nameValuePairs.add(new Pair<String, String>("s_date", mParamGetDocList.getS_date()));
							nameValuePairs.add(new Pair<String, String>("e_date", mParamGetDocList.getE_date()));
							nameValuePairs.add(new Pair<String, String>("doc_creator", mParamGetDocList.getDoc_creator()));
							nameValuePairs.add(new Pair<String, String>("data_scope", mParamGetDocList.getData_scope()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetDocList datas = AppUtility.dataprocess.docList(nameValuePairs);
							sReturnData = InfoGetDocList.convItemToString(datas);
							success = true;
							break;
						}
						
						case tc_GetDocDetail:
						{
							ParamGetDocDetail mParamGetDocDetail = ParamGetDocDetail.convStringToItem(strJsonString);
							if (mParamGetDocDetail==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
					
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamGetDocDetail.getId()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamGetDocDetail.getDelegate_for_user_sn()));
							nameValuePairs.add(new Pair<String, String>("doc_type", mParamGetDocDetail.getDoc_type()));
						
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig= ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetDocDetail datas=AppUtility.dataprocess.docDetail(nameValuePairs);
							sReturnData= InfoGetDocDetail.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_SubmitDoc:
						{
							ParamSubmitDoc mParamSubmitDoc = ParamSubmitDoc.convStringToItem(strJsonString);
							if (mParamSubmitDoc==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
			
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamSubmitDoc.getComment()));
							nameValuePairs.add(new Pair<String, String>("id", mParamSubmitDoc.getId()));
							nameValuePairs.add(new Pair<String, String>("latest_version", String.valueOf(mParamSubmitDoc.getLatest_version())));
							nameValuePairs.add(new Pair<String, String>("form_data", ItemJobFormValue.convListToString(mParamSubmitDoc.getForm_data())));
							nameValuePairs.add(new Pair<String, String>("assign_data", ItemAssign_data.convListToString(mParamSubmitDoc.getAssign_data())));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamSubmitDoc.getDelegate_for_user_sn()));
							nameValuePairs.add(new Pair<String, String>("custom_chk1", mParamSubmitDoc.getCustom_chk1()));
							nameValuePairs.add(new Pair<String, String>("calc_info", mParamSubmitDoc.getCalc_info()));
							nameValuePairs.add(new Pair<String, String>("relation_custcode", mParamSubmitDoc.getRelation_custcode()));
						
							String sTaskSn = mParamSubmitDoc.getTask_sn();
							// A null or empty task_sn is sent as "", so the value the signer saw
							// and the value sent are the same string.
							nameValuePairs.add(new Pair<String, String>("task_sn",
									AppUtility.isEmptyString(sTaskSn) ? "" : sTaskSn));
						
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoSubmitDoc datas=AppUtility.dataprocess.submitDoc(nameValuePairs);
							sReturnData= InfoSubmitDoc.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_RejectDoc:
						{
							ParamRejectDoc mParamRejectDoc = ParamRejectDoc.convStringToItem(strJsonString);
							if (mParamRejectDoc==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamRejectDoc.getComment()));
							nameValuePairs.add(new Pair<String, String>("id", mParamRejectDoc.getId()));
							nameValuePairs.add(new Pair<String, String>("latest_version",String.valueOf(mParamRejectDoc.getLatest_version())));
							nameValuePairs.add(new Pair<String, String>("bpm_signature_id", String.valueOf(mParamRejectDoc.getBpm_signature_id())));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamRejectDoc.getDelegate_for_user_sn()));

							String sTaskSn = mParamRejectDoc.getTask_sn();
							nameValuePairs.add(new Pair<String, String>("task_sn",
									AppUtility.isEmptyString(sTaskSn) ? "" : sTaskSn));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoRejectDoc datas=AppUtility.dataprocess.rejectDoc(nameValuePairs);
							sReturnData= InfoRejectDoc.convItemToString(datas);
							success=true;
							break;
						}

						case tc_CancelDoc:
						{
							ParamCancelDoc mParamCancelDoc = ParamCancelDoc.convStringToItem(strJsonString);
				
							if (mParamCancelDoc==null){
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id",mParamCancelDoc.getId()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamCancelDoc.getDelegate_for_user_sn()));
							nameValuePairs.add(new Pair<String, String>("latest_version", String.valueOf(mParamCancelDoc.getLatest_version())));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoCancelDoc datas=AppUtility.dataprocess.cancelDoc(nameValuePairs);
							sReturnData= InfoCancelDoc.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_CcDoc:
						{
							ParamCcDoc mParamCcDoc = ParamCcDoc.convStringToItem(strJsonString);
							if (mParamCcDoc==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
															
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamCcDoc.getId()));
							nameValuePairs.add(new Pair<String, String>("cc_to_user", mParamCcDoc.getCc_to_user()));
							nameValuePairs.add(new Pair<String, String>("cc_reply_required", mParamCcDoc.getCc_reply_required()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamCcDoc.getComment()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoCcDoc datas=AppUtility.dataprocess.ccDoc(nameValuePairs);
							sReturnData= InfoCcDoc.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_ReplyCC:
						{
							ParamReplyCC mParamReplyCC = ParamReplyCC.convStringToItem(strJsonString);
							if (mParamReplyCC==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
							
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamReplyCC.getId()));
							nameValuePairs.add(new Pair<String, String>("bpm_cc_id", String.valueOf(mParamReplyCC.getBpm_cc_id())));
							nameValuePairs.add(new Pair<String, String>("comment", mParamReplyCC.getComment()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoReplyCC datas = AppUtility.dataprocess.replyCc(nameValuePairs);
							sReturnData= InfoReplyCC.convItemToString(datas);
							success=true;
							break;
						}
					
						case tc_GetBPMUserList:
						{
							// No null check follows. If parsing returns null, the first getter
							// throws, and the outer catch sets the generic system error message.
							ParamGetBPMUserList mParamGetBPMUserList = ParamGetBPMUserList.convStringToItem(strJsonString);
							
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("node_type", mParamGetBPMUserList.getNode_type()));
							nameValuePairs.add(new Pair<String, String>("target_id", mParamGetBPMUserList.getTarget_id()));
							nameValuePairs.add(new Pair<String, String>("bpm_flow_id", mParamGetBPMUserList.getBpm_flow_id()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamGetBPMUserList.getDelegate_for_user_sn()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetBPMUserList datas = AppUtility.dataprocess.bpmUserList(nameValuePairs);
							sReturnData= InfoGetBPMUserList.convItemToString(datas);
							success=true;
							break;
						}

						case tc_CheckReplyCodes:
						{
							// For this case the task argument is the replyCodes value itself, not
							// JSON to parse. Only null is rejected; an empty string is still sent.
							if (strJsonString==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
							
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("replyCodes", strJsonString));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoCheckReplyCodes datas=AppUtility.dataprocess.checkReplyCodes(nameValuePairs);
							sReturnData= InfoCheckReplyCodes.convItemToString(datas);
							success=true;
							break;
						}
				
						case tc_SetDelegate:
						{
							// The raw argument is the delegate_user_sn value; only null is
							// rejected.
							if (strJsonString==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("delegate_user_sn", strJsonString));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoSetDelegate datas=AppUtility.dataprocess.setDelegate(nameValuePairs);
							sReturnData= InfoSetDelegate.convItemToString(datas);
							success=true;
							break;
						}

						// This case needs no input, so the token alone is signed and sent.
						case tc_GetDelegaterList:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetDelegaterList datas=AppUtility.dataprocess.delegaterList(nameValuePairs);
							sReturnData= InfoGetDelegaterList.convItemToString(datas);
							success=true;
							break;
						}

						case tc_DeleteDoc:
						{
							// The raw argument is the document id; only null is rejected.
							if (strJsonString==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", strJsonString));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoDeleteDoc datas=AppUtility.dataprocess.deleteDoc(nameValuePairs);
							sReturnData= InfoDeleteDoc.convItemToString(datas);
							success=true;
							break;
						}

						case tc_BatchSubmitDoc:
						{
							ParamBatchSubmitDoc mParamBatchSubmitDoc = ParamBatchSubmitDoc.convStringToItem(strJsonString);
							if (mParamBatchSubmitDoc==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
				
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamBatchSubmitDoc.getComment()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamBatchSubmitDoc.getDelegate_for_user_sn()));
							// The batch data is converted with convListToJSONArray, unlike the
							// convListToString used by the other list fields.
							nameValuePairs.add(new Pair<String, Object>("data", ItemBatchSubmitData.convListToJSONArray(mParamBatchSubmitDoc.getData())));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoBatchSubmitDoc datas = AppUtility.dataprocess.batchSubmitDoc(nameValuePairs);
							sReturnData= InfoBatchSubmitDoc.convItemToString(datas);
							success=true;
							break;
						}

						case tc_RevokeDoc:
						{
							ParamRevokeDoc mParamRevokeDoc = ParamRevokeDoc.convStringToItem(strJsonString);
				
							if (mParamRevokeDoc==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
															
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamRevokeDoc.getComment()));
							nameValuePairs.add(new Pair<String, String>("id", mParamRevokeDoc.getId()));
							nameValuePairs.add(new Pair<String, String>("latest_version",String.valueOf(mParamRevokeDoc.getLatest_version())));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);

							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoRevokeDoc datas = AppUtility.dataprocess.revokeDoc(nameValuePairs);
							sReturnData= InfoRevokeDoc.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_AddSignTask:
						{
							ParamAddSign mParamAddSign = ParamAddSign.convStringToItem(strJsonString);
							if (mParamAddSign==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamAddSign.getId()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamAddSign.getComment()));
							nameValuePairs.add(new Pair<String, String>("type", mParamAddSign.getType()));
							nameValuePairs.add(new Pair<String, String>("form_data", ItemJobFormValue.convListToString(mParamAddSign.getForm_data())));
							nameValuePairs.add(new Pair<String, String>("latest_version",String.valueOf(mParamAddSign.getLatest_version())));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamAddSign.getDelegate_for_user_sn()));
							nameValuePairs.add(new Pair<String, String>("to_user", mParamAddSign.getTo_user()));
							nameValuePairs.add(new Pair<String, String>("node_id", mParamAddSign.getNode_id()));
							nameValuePairs.add(new Pair<String, String>("assign_data", ItemAssign_data.convListToString(mParamAddSign.getAssign_data())));
							nameValuePairs.add(new Pair<String, String>("custom_chk1", mParamAddSign.getCustom_chk1()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoAddSign datas = AppUtility.dataprocess.addSign(nameValuePairs);
							sReturnData = InfoAddSign.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_ReplySignTask:
						{
							ParamReplySign mParamReplySign = ParamReplySign.convStringToItem(strJsonString);
							if (mParamReplySign==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}

							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamReplySign.getId()));
							nameValuePairs.add(new Pair<String, String>("cc_id", mParamReplySign.getCCId()));
							nameValuePairs.add(new Pair<String, String>("comment", mParamReplySign.getComment()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamReplySign.getDelegate_for_user_sn()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoReplySign datas = AppUtility.dataprocess.replySign(nameValuePairs);
							sReturnData = InfoReplySign.convItemToString(datas);
							success=true;
							break;
						}

						case tc_GetCcListForReplyTask:
						{
							ParamGetCcListForReply mParamGetCcListForReply = ParamGetCcListForReply.convStringToItem(strJsonString);
							if (mParamGetCcListForReply==null)
							{
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
							
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamGetCcListForReply.getId()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamGetCcListForReply.getDelegate_for_user_sn()));

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String, String>("sig", sSig));

							InfoGetCcListForReply datas = AppUtility.dataprocess.ccListForReply(nameValuePairs);
							sReturnData= InfoGetCcListForReply.convItemToString(datas);
							success=true;
							break;
						}

						case tc_WithdrawDoc:
							{
								ParamWithdrawDoc mParamWithdrawDoc = ParamWithdrawDoc.convStringToItem(strJsonString);

								if (mParamWithdrawDoc == null) {
									sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
									break;
								}
								List<Pair> nameValuePairs = new ArrayList<Pair>();

								nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
								nameValuePairs.add(new Pair<String, String>("id", mParamWithdrawDoc.getId()));
								nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamWithdrawDoc.getDelegate_for_user_sn()));
								nameValuePairs.add(new Pair<String, String>("latest_version", String.valueOf(mParamWithdrawDoc.getLatest_version())));
								nameValuePairs.add(new Pair<String, String>("comment", mParamWithdrawDoc.getComment()));
								nameValuePairs.add(new Pair<String, String>("bpm_signature_id", String.valueOf(mParamWithdrawDoc.getBpm_signature_id())));

								ParamSigner signer = new ParamSigner();
								signer.addParams(nameValuePairs);
								String sSig = ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
								nameValuePairs.add(new Pair<String, String>("sig", sSig));

								// The seven flags line up by position with the seven pairs built
								// above, "sig" included: token, id, delegate_for_user_sn,
								// latest_version, comment, bpm_signature_id, sig. The false flag
								// sits at delegate_for_user_sn. Adding, removing or reordering a
								// pair means this array must change to match.
								sMessage = chkPrimaryKey(appAsyncTaskCode, nameValuePairs, new boolean[]{true,true,false,true,true,true,true});

								// A non-empty message from the check stops the request before the
								// network call, and success stays false.
								if (!AppUtility.isEmptyString(sMessage)) {
									sReturnData = "";
									success = false;
									break;
								}

								InfoWithdrawDoc datas = AppUtility.dataprocess.withdrawDoc(nameValuePairs);
								sReturnData = InfoWithdrawDoc.convItemToString(datas);
								success = true;
								break;
							}

						case tc_AllowReturnSignature:
						{
							// This case has its own catch. A failure here, including a null parse
							// result from the line below, ends with success false and empty return
							// data. sMessage is left as it was, and the outer catch is never
							// reached.
							try {
								ParamAllowReturnSignature mParamAllowReturnSignature = ParamAllowReturnSignature.convStringToItem(strJsonString);
							
								List<Pair> nameValuePairs = new ArrayList<Pair>();
	
								nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
								nameValuePairs.add(new Pair<String, String>("id", mParamAllowReturnSignature.getId()));
								String sTaskSn = mParamAllowReturnSignature.getTask_sn();
								// task_sn and delegate_for_user_sn are both sent as "" when null
								// or empty, and they are included in the signature in that form.
								nameValuePairs.add(new Pair<String, String>("task_sn",
										AppUtility.isEmptyString(sTaskSn) ? "" : sTaskSn));
								String sDelegateForUserSn = mParamAllowReturnSignature.getDelegate_for_user_sn();
								nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn",
										AppUtility.isEmptyString(sDelegateForUserSn) ? "" : sDelegateForUserSn));
	
								ParamSigner signer = new ParamSigner();
								signer.addParams(nameValuePairs);
								// Uses context.getString here rather than
								// context.getResources().getString. Both read the same appkey
								// resource.
								String sSig = ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)));
								nameValuePairs.add(new Pair<String,String>("sig", sSig));
	
								InfoAllowReturnSignature datas = AppUtility.dataprocess.allowReturnSignature(nameValuePairs);
								sReturnData = InfoAllowReturnSignature.convItemToString(datas);
								success = true;
							} catch (Exception e) {
								success = false;
								sReturnData = "";
								break;
							}
							
							break;
						}
						case tc_BatchReplyAddSignCC:
						{
							// Trace output includes the raw JSON argument, so it records
							// everything the caller passed in.
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tc_BatchReplyAddSignCC");
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tc_BatchReplyAddSignCC.strJsonString="+strJsonString);
							ParamBatchReplyAddSignCC mParamBatchReplyAddSignCC = ParamBatchReplyAddSignCC.convStringToItem(strJsonString);
							if (mParamBatchReplyAddSignCC==null)
							{
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tc_BatchReplyAddSignCC.mParamBatchReplyAddSignCC==null");
								sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
								break;
							}
							
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							nameValuePairs.add(new Pair<String, String>("id", mParamBatchReplyAddSignCC.getId()));
							nameValuePairs.add(new Pair<String, String>("user_sn", mParamBatchReplyAddSignCC.getUser_sn()));
							nameValuePairs.add(new Pair<String, String>("data", mParamBatchReplyAddSignCC.getData()));
							nameValuePairs.add(new Pair<String, String>("delegate_for_user_sn", mParamBatchReplyAddSignCC.getDelegate_for_user_sn()));
							nameValuePairs.add(new Pair<String, String>("doc_ver", mParamBatchReplyAddSignCC.getDoc_ver()));
							

							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig=ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));

							// The seven flags line up by position with token, id, user_sn, data,
							// delegate_for_user_sn, doc_ver and sig. The false flag sits at
							// delegate_for_user_sn. Keep this array in step with the pair list.
							sMessage = chkPrimaryKey(appAsyncTaskCode, nameValuePairs, new boolean[]{true,true,true,true,false,true,true});
							
							// Any message from the check skips batchReplyAddSignCc entirely, and
							// an empty result is reported instead.
							if (!AppUtility.isEmptyString(sMessage))
							{
								sReturnData = "";
								success = false;
								break;
							}

							InfoBatchReplyAddSignCC datas = AppUtility.dataprocess.batchReplyAddSignCc(nameValuePairs);
							sReturnData = InfoBatchReplyAddSignCC.convItemToString(datas);
							success = true;
							break;
						}
						
						case tc_GetMyDelegateSetList:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							
							// No null check follows. A null parse result throws on the next line
							// and lands in the outer Exception catch with success still false.
							ParamGetDelegateSetList mParamGetDelegateSetList=ParamGetDelegateSetList.convStringToItem(strJsonString);
							nameValuePairs.add(new Pair<String, String>("user_sn",mParamGetDelegateSetList.getUser_sn()));
							nameValuePairs.add(new Pair<String, String>("start_date", mParamGetDelegateSetList.getStart_date()));
							nameValuePairs.add(new Pair<String, String>("end_date", mParamGetDelegateSetList.getEnd_date()));
							nameValuePairs.add(new Pair<String, String>("form_id", mParamGetDelegateSetList.getForm_id()));
							nameValuePairs.add(new Pair<String, String>("isEnable", mParamGetDelegateSetList.getIsEnable()));
							
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer,AppConfig.getSignatureKey(context.getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));
							InfoGetDelegateSetList datas=AppUtility.dataprocess.delegateSetList(nameValuePairs);								
							sReturnData= InfoGetDelegateSetList.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_GetInfoForAddDelegate:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer,AppConfig.getSignatureKey(context.getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));
							InfoGetInfoForAddDelegate datas=AppUtility.dataprocess.infoForAddDelegate(nameValuePairs);								
							sReturnData= InfoGetInfoForAddDelegate.convItemToString(datas);
							success=true;
							break;
						}

						case tc_AddDelegateSet:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							
							// As in the case above, a null parse result throws here and is handled
							// by the outer catch.
							ParamAddDelegateSet mParamAddDelegateSet=ParamAddDelegateSet.convStringToItem(strJsonString);
							nameValuePairs.add(new Pair<String, String>("user_sn", mParamAddDelegateSet.getUser_sn()));
							nameValuePairs.add(new Pair<String, String>("start_date", mParamAddDelegateSet.getStart_date()));
							nameValuePairs.add(new Pair<String, String>("end_date", mParamAddDelegateSet.getEnd_date()));
							nameValuePairs.add(new Pair<String, String>("form_id", mParamAddDelegateSet.getForm_id()));
							nameValuePairs.add(new Pair<String, String>("is_all_form", mParamAddDelegateSet.getIs_all_form()));
							
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer,AppConfig.getSignatureKey(context.getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));
							
							InfoAddDelegateSet datas=AppUtility.dataprocess.addDelegateSet(nameValuePairs);								
							sReturnData= InfoAddDelegateSet.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_DelDelegateSet:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));
							
							// The raw task argument is sent as delegate_sn with no null check.
							// When no parameters are passed it is "", the default set at the top
							// of the method.
							nameValuePairs.add(new Pair<String, String>("delegate_sn", strJsonString));
							
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer,AppConfig.getSignatureKey(context.getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));
							
							InfoDelDelegateSet datas=AppUtility.dataprocess.delDelegateSet(nameValuePairs);								
							sReturnData= InfoDelDelegateSet.convItemToString(datas);
							success=true;
							break;
						}
						
						case tc_GetAllFlowFormList:
						{
							List<Pair> nameValuePairs = new ArrayList<Pair>();
							nameValuePairs.add(new Pair<String, String>("token", getUserToken()));														
							ParamSigner signer = new ParamSigner();
							signer.addParams(nameValuePairs);
							String sSig = ParamSigner.sign(signer,AppConfig.getSignatureKey(context.getString(R.string.appkey)));
							nameValuePairs.add(new Pair<String,String>("sig", sSig));
							
							InfoGetFlowFormList datas=AppUtility.dataprocess.allFlowFormList(nameValuePairs);								
							sReturnData= InfoGetFlowFormList.convItemToString(datas);
							success=true;
							break;
						}
						
					}
				}
				catch (OutOfMemoryError e)
				{
					// Out-of-memory is caught apart from other exceptions so that "(OOM)" can be
					// appended. Both messages are prefixed with the task code's error ID.
					sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default) + "(OOM)";
				}
				catch (Exception e) 
				{
					// Any other exception from parsing, signing or the server call ends here, with
					// success still false.
					sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);
				}				
			}
			else	//無可上網路
			{
				switch (this.appAsyncTaskCode) {
				// When offline, the add-document parameters are still parsed into the field. That
				// way mParamAddDoc reflects this request even though nothing was sent.
				case tc_AddDoc:
					mParamAddDoc = ParamAddDoc.convStringToItem(strJsonString);
					break;
				default:
					break;
				}
				
				
				// Marks the run as a connectivity failure so that it is not treated as a request
				// error. success stays false.
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				this.isNoNetWork = true;
			}

			//產生處理結果
			Message msgSend = new Message();

			// The bundle carries only the task code, dialog type and a fixed rate of 100. sMessage
			// and sReturnData are not included, so the receiver has to read them from this task.
			Bundle bundle = new Bundle();
			bundle.putString("AsyncTask", this.appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", this.sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);


			msgSend.setData(bundle);
			// 10103 is the message code the handler receives for every outcome of this task.
			msgSend.what = MSG_SET_DIALOG_C_BACK;
			// sendMessage hands the message to the handler's looper thread. This lets the UI side
			// react while this method is still running on the worker thread.
			handler.sendMessage(msgSend);

			return success;
		}

        /**
         * Closes or hides the progress indicator first and only then sends the result, so the
         * handler receives 10102 before the result code.
         */
        @Override
        protected void onPostExecute(Boolean success) {

            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message rMsg = new Message();
                    Bundle rBundle = new Bundle();
                    rBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                    rBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                    rBundle.putString("AsyncDialogType", sDialog_Type);
                    rBundle.putInt("AsyncDialogRate", 100);
                    rMsg.setData(rBundle);
                    rMsg.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(rMsg);
                    break;
                default:
                    break;
            }

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", sReturnData);
            bundle.putString("AsyncErrMsg", sMessage);

            // Each task code has its own msg.what so one handler can tell replies apart; a code
            // not listed falls back to the generic 10100.
            switch (appAsyncTaskCode) {
                case tc_GetFlowForm:
                    msg.what = MSG_SET_GetFlowForm_BACK;
                    break;
                // Only tc_AddDoc needs mParamAddDoc, and it must be set before this point. Its
                // extra keys let the receiver find the new document's job and form.
                case tc_AddDoc:
                    bundle.putString("AsyncReplyCode", mParamAddDoc.getReply_code());
                    bundle.putString("AsyncJobSn", mParamAddDoc.getJob_sn());
                    bundle.putString("AsyncFormID", mParamAddDoc.getForm_id());
                    // The boolean is sent as the string "Y" or "N" and not as a Bundle boolean.
                    bundle.putString("AsyncJobReport", mParamAddDoc.getIsApp_jobassign() ? "Y" : "N");
                    msg.what = MSG_SET_AddDoc_BACK;
                    break;

                case tc_GetDocList:
                    msg.what = MSG_SET_GetDocList_BACK;
                    break;

                case tc_GetDocDetail:
                    msg.what = MSG_SET_GetDocDetail_BACK;
                    break;

                case tc_SubmitDoc:
                    msg.what = MSG_SET_SubmitDoc_BACK;
                    break;

                case tc_RejectDoc:
                    msg.what = MSG_SET_RejectDoc_BACK;
                    break;
                case tc_CancelDoc:
                    msg.what = MSG_SET_CancelDoc_BACK;
                    break;
                case tc_CcDoc:
                    msg.what = MSG_SET_CcDoc_BACK;
                    break;
                case tc_ReplyCC:
                    msg.what = MSG_SET_ReplyCC_BACK;
                    break;
                case tc_GetBPMUserList:
                    msg.what = MSG_SET_GetBPMUserList_BACK;
                    break;
                case tc_CheckReplyCodes:
                    msg.what = MSG_SET_CheckReplyCodes_BACK;
                    break;
                case tc_SetDelegate:
                    msg.what = MSG_SET_SetDelegate_BACK;
                    break;
                case tc_GetDelegaterList:
                    msg.what = MSG_SET_GetDelegaterList_BACK;
                    break;
                case tc_DeleteDoc:
                    msg.what = MSG_SET_DeleteDoc_BACK;
                    break;
                case tc_BatchSubmitDoc:
                	msg.what = MSG_SET_BatchSubmitDoc_BACK;
                	break;
                case tc_RevokeDoc:
                    msg.what = MSG_SET_RevokeDoc_BACK;
                    break;
                case tc_AddSignTask:
                    msg.what = MSG_SET_AddSignTask_BACK;
                    break;
                case tc_ReplySignTask:
                    msg.what = MSG_SET_ReplySignTask_BACK;
                    break;
                case tc_GetCcListForReplyTask:
                    msg.what = MSG_SET_GetCcListForReplyTask_BACK;
                    break;
                case tc_WithdrawDoc:
                    msg.what = MSG_SET_WithdrawDoc_BACK;
                    break;
                case tc_AllowReturnSignature:
                    msg.what = MSG_SET_AllowReturnSignature_BACK;
                    break;
                case tc_BatchReplyAddSignCC:
                	msg.what = MSG_SET_BatchReplyAddSignCC_BACK;
                	break;
                case tc_GetMyDelegateSetList:
                    msg.what = MSG_SET_GetMyDelegateSetList_BACK;
                    break;
                case tc_GetInfoForAddDelegate:
                	msg.what = MSG_SET_GetInfoForAddDelegate_BACK;
                	break;
                case tc_AddDelegateSet:
                	msg.what = MSG_SET_AddDelegateSet_BACK;
                	break;
                case tc_DelDelegateSet:
                	msg.what = MSG_SET_DelDelegateSet_BACK;
                	break;
                case tc_GetAllFlowFormList:
                	msg.what = MSG_SET_GetFlowFormList_BACK;
                	break;
                default:
                    msg.what = MSG_SET_NONE_BACK;
                    break;
            }
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
	}

    /*
     * Runs network calls off the UI thread and reports every outcome to the shared handler as a
     * Message, so screens get results through the handler and never through the tasks' return values.
     */
    /* *************************************************************************************
     * 關卡專案/客戶
     * *************************************************************************************/
    public class GetJobsInfoOnlyCustsTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private String sMessage;
        private boolean isNoNetWork = false;
        private boolean success;
        private InfoGetJobsInfoOnlyCusts infoGetJobsInfoOnlyCusts = null;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobsInfoOnlyCusts;
        private String sDialog_Type = "";

        /**
         * The dialog mode is fixed when the task is built. Its enum name is also sent as
         * AsyncDialogType, so the handler can match start and end messages.
         */
        protected GetJobsInfoOnlyCustsTask(emProcessDialogType isShowDialog) {
            this.isShowDialog = isShowDialog;
            this.sDialog_Type = isShowDialog.name();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the earlier result and error before the call, so a failed call never reports
            // stale data.
            infoGetJobsInfoOnlyCusts = null;
            sMessage = "";
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                    "GetJobsInfoOnlyCustsTask.onPreExecute.isShowDialog=" + sDialog_Type);

            switch (isShowDialog) {
                case self:
                    dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                    bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                    bundle.putString("AsyncDialogType", sDialog_Type);
                    // Rate 0 marks the start of the progress for global or rate dialogs.
                    bundle.putInt("AsyncDialogRate", 0);
                    msg.setData(bundle);
                    msg.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(msg);
                    break;
            }
        }


        @Override
        protected Boolean doInBackground(String... params) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                    "GetJobsInfoOnlyCustsTask.doInBackground");
            String paramType = params[0];
            if (McpUtility.chk3G_WifiIsConnect(context)) {
                try {
                    List<Pair<String, String>> reqParams = new ArrayList<Pair<String, String>>();

                    reqParams.add(new Pair<String, String>("token", getUserToken()));
                    reqParams.add(new Pair<String, String>("syn_start_date", paramType));

                    // The signer is given the list before "sig" is added, so the signature covers
                    // token and syn_start_date only. Adding a parameter after the "sig" line
                    // leaves it out of the signature.
                    ParamSigner signer = new ParamSigner();
                    signer.setParams(reqParams);
                    reqParams.add(new Pair<String, String>("sig", ParamSigner.getSignature(signer,
                            AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
                    // Also gets the handler, so the data layer can post its own messages while the
                    // request runs.
                    infoGetJobsInfoOnlyCusts = AppUtility.dataprocess.getJobsInfoOnlyCusts(reqParams, appAsyncTaskCode, handler);

                    success = true;
                } catch (Exception e) {
                    sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            return success;
        }

        /**
         * Unlike the other tasks, this one sends its result (10067) before closing or hiding the
         * progress indicator. Receivers may see the data while the dialog is still up.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            // When the call failed, infoGetJobsInfoOnlyCusts is still null from onPreExecute and
            // is handed to convItemToString as null.
            bundle.putString("AsyncData", InfoGetJobsInfoOnlyCusts.convItemToString(infoGetJobsInfoOnlyCusts));
            bundle.putString("AsyncErrMsg", sMessage);

            msg.setData(bundle);
            msg.what = MSG_SET_GetJobsInfoOnlyCusts_BACK;
            handler.sendMessage(msg);

            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message rMsg = new Message();
                    Bundle rBundle = new Bundle();
                    rBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                    rBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                    rBundle.putString("AsyncDialogType", sDialog_Type);
                    rBundle.putInt("AsyncDialogRate", 100);
                    rMsg.setData(rBundle);
                    rMsg.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(rMsg);
                    break;
                default:
                    break;
            }
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                    "GetJobsInfoOnlyCustsTask.onPostExecute.isShowDialog=" + sDialog_Type);
        }
    }

    
    /*************************************************
     * 差勤流程項目含請假、加班單
     *************************************************/
    public class ProcAttendFormDataTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
        private String sMessage;
        private boolean isNoNetWork = false;
        private boolean success;
        private String sReturnData = "";
        private String sDialog_Type = "";
        private ParamAddDoc mParamAddDoc;

        /**
         * The task code picks both the request in doInBackground and the reply code in
         * onPostExecute. A code with no case sends nothing and reports false with code 10100.
         */
        protected ProcAttendFormDataTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
            this.isShowDialog = isShowDialog;
            this.sDialog_Type = isShowDialog.name();
            this.appAsyncTaskCode = appAsyncTaskCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            mParamAddDoc = null;
            success = false;
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
                    "ProcFlowFormDataTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
                case self:
                    dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
                    break;
                case global:
                case rate:
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                    bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                    bundle.putString("AsyncDialogType", sDialog_Type);
                    // This task starts its rate at 5, not 0.
                    bundle.putInt("AsyncDialogRate", 5);
                    msg.setData(bundle);
                    msg.what = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(msg);
                    break;
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (McpUtility.chk3G_WifiIsConnect(context)) {

            	String paramType = params != null ? params[0] : "";
                List<Pair<String, String>> reqParams = new ArrayList<Pair<String, String>>();
                try {
                	switch (appAsyncTaskCode) {
	                	
	                	case tc_CalcLeaveHours: {
	                		// A null param means the string could not be turned into an object, so
	                		// no request is sent and success stays false.
	                		ParamCalcLeaveHours param = ParamCalcLeaveHours.convStringToItem(paramType);

	                		if (param == null) {
	                			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());

	                		} else {
	                			reqParams.add(new Pair<String, String>("token", getUserToken()));
	                			reqParams.add(new Pair<String, String>("employee_id", param.getEmployee_id()));
	                			reqParams.add(new Pair<String, String>("st_dttm", param.getSt_dttm()));
	                			reqParams.add(new Pair<String, String>("ed_dttm", param.getEd_dttm()));
	                			reqParams.add(new Pair<String, String>("reply_id", param.getReply_id()));

	                			// As in every case below, "sig" is computed over the pairs added
	                			// so far and appended last. Any new field must be added above the
	                			// signer.
	                			ParamSigner signer = new ParamSigner();
	                			signer.setParams(reqParams);
	                			reqParams.add(new Pair<String, String>("sig", ParamSigner.getSignature(signer,
	                					AppConfig.getSignatureKey(context.getResources()
	                							.getString(R.string.appkey)))));

	                			// success is set only after the reply is converted to a string, so
	                			// an exception in either step leaves it false.
	                			InfoCalcLeaveHours info = AppUtility.dataprocess.calcLeaveHours(reqParams);
                                sReturnData = InfoCalcLeaveHours.convItemToString(info);
                                success = true;
	                		}
	                		break;
	                	}
	                	case tc_CalcOTHours: {
	                		ParamCalcOTHours param = ParamCalcOTHours.convStringToItem(paramType);

	                		if (param == null) {
	                			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
	                		} else {
	                			reqParams.add(new Pair<String, String>("token", getUserToken()));
	                			reqParams.add(new Pair<String, String>("employee_id", param.getEmployee_id()));
	                			reqParams.add(new Pair<String, String>("ot_date", param.getOt_date()));
	                			reqParams.add(new Pair<String, String>("st_time", param.getSt_time()));
	                			reqParams.add(new Pair<String, String>("ed_time", param.getEd_time()));
	                			reqParams.add(new Pair<String, String>("reply_id", param.getReply_id()));

	                			ParamSigner signer = new ParamSigner();
	                			signer.setParams(reqParams);
	                			reqParams.add(new Pair<String, String>("sig", ParamSigner.getSignature(signer,
	                					AppConfig.getSignatureKey(context.getResources()
	                							.getString(R.string.appkey)))));

	                			InfoCalcOTHours info = AppUtility.dataprocess.calcOTHours(reqParams);
                                sReturnData = InfoCalcOTHours.convItemToString(info);
                                success = true;
	                		}
	                		break;
	                	}
	                	case tc_GetEmployeeLeaveDetailsByYear: {
	                		ParamGetEmployeeLeaveDetailsByYear param = ParamGetEmployeeLeaveDetailsByYear.convStringToItem(paramType);

	                		if (param == null) {
	                			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());

	                		} else {
	                			reqParams.add(new Pair<String, String>("token", getUserToken()));
	                			reqParams.add(new Pair<String, String>("employee_id", param.getEmployee_id()));
	                			reqParams.add(new Pair<String, String>("data_year", param.getData_year()));

	                			ParamSigner signer = new ParamSigner();
	                			signer.setParams(reqParams);
	                			reqParams.add(new Pair<String, String>("sig", ParamSigner.getSignature(signer,
	                					AppConfig.getSignatureKey(context.getResources()
	                							.getString(R.string.appkey)))));

	                			InfoGetEmployeeLeaveDetailsByYear info = AppUtility.dataprocess.getEmployeeLeaveDetailsByYear(reqParams);
                                sReturnData = InfoGetEmployeeLeaveDetailsByYear.convItemToString(info);
                                success = true;
	                		}

	                		break;
	                	}
	                    case tc_GetEmployeeOtDetailsByYM: {
	                    	ParamGetEmployeeOtDetailsByYM param = ParamGetEmployeeOtDetailsByYM.convStringToItem(paramType);

	                    	if (param == null) {
	                    		sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());

	                    	} else {
	                    		reqParams.add(new Pair<String, String>("token", getUserToken()));
	                    		reqParams.add(new Pair<String, String>("employee_id", param.getEmployee_id()));
	                    		reqParams.add(new Pair<String, String>("data_ym", param.getData_ym()));

	                    		ParamSigner signer = new ParamSigner();
	                    		signer.setParams(reqParams);
	                    		reqParams.add(new Pair<String, String>("sig", ParamSigner.getSignature(signer,
	                    				AppConfig.getSignatureKey(context.getResources().
	                    						getString(R.string.appkey)))));

	                    		InfoGetEmployeeOtDetailsByYM info = AppUtility.dataprocess.getEmployeeOtDetailsByYM(reqParams);
                                sReturnData = InfoGetEmployeeOtDetailsByYM.convItemToString(info);
                                success = true;
	                    	}

	                    	break;
	                    }
	                	default: {
	                		break;
	                	}
                	}
                } catch (Exception e) {
                    sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);

                }
            } else {
                sMessage = context.getResources().getString(R.string.http_netNotConnect);
                isNoNetWork = true;
            }
            
            // Sent from the background thread right before returning, whether or not the call
            // succeeded. It reports rate 100 with code 10103, separate from the 10102 end message
            // in onPostExecute.
            Message rMsg = new Message(); 
            Bundle rBundle = new Bundle();
            rBundle.putString("AsyncTask", appAsyncTaskCode.getCode()); 
            rBundle.putString("AsyncDialogType", sDialog_Type); 
            rBundle.putInt("AsyncDialogRate", 100); 
            rMsg.setData(rBundle); 
            rMsg.what = MSG_SET_DIALOG_C_BACK; 
            handler.sendMessage(rMsg);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // Closes or hides progress before sending the result. For global or rate modes the
            // handler gets 10103, then 10102, then the result code.
            switch (isShowDialog) {
                case self:
                    closeLoading(dialog);
                    break;
                case global:
                case rate:
                    Message rMsg = new Message();
                    Bundle rBundle = new Bundle();
                    rBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
                    rBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
                    rBundle.putString("AsyncDialogType", sDialog_Type);
                    rBundle.putInt("AsyncDialogRate", 100);
                    rMsg.setData(rBundle);
                    rMsg.what = MSG_SET_DIALOG_E_BACK;
                    handler.sendMessage(rMsg);
                    break;
                default:
                    break;
            }

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("AsyncStatus", success);
            bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
            bundle.putString("AsyncData", sReturnData);
            bundle.putString("AsyncErrMsg", sMessage);

            // The 140xx codes tell the attendance replies apart. Any other task code falls back to
            // 10100.
            switch (appAsyncTaskCode) {
                case tc_CalcLeaveHours:
                    msg.what = MSG_SET_CalcLeaveHours_BACK;
                    break;
                case tc_CalcOTHours:
                    msg.what = MSG_SET_CalcOTHours_BACK;
                    break;
                case tc_GetEmployeeLeaveDetailsByYear:
                    msg.what = MSG_SET_GetEmployeeLeaveDetailsByYear_BACK;
                    break;
                case tc_GetEmployeeOtDetailsByYM:
                	msg.what = MSG_SET_GetEmployeeOtDetailsByYM_BACK;
                	break;
                default:
                    msg.what = MSG_SET_NONE_BACK;
                    break;
            }
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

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
            msg.what                    = MSG_SET_GetAttendanceGroup_BACK;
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
     * 出勤 服務
     *
     * @des 進行出勤打卡 相關處理功能之Task物件。
     */
    @SuppressWarnings("all")
    public class ProcAtdTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog           = null;
        /**
         * Passed back unchanged to the handler in the completion bundle.
         */
        private String sDialog_Type             = "";
        private boolean success;
        /**
         * Set whenever the network branch is skipped, even when validation failed first.
         */
        private boolean isNoNetWork             = false;
        /**
         * Error text for the caller. An empty value means no error, and a non-empty value stops
         * the request and suppresses the handler message.
         */
        private String sMessage                 = "";
        /**
         * The server result serialized to a string by the matching Info class.
         */
        private String sReturnData              = "";
        /**
         * Selects both the parameter parsing and the server call in doInBackground, so it must be
         * set before execute.
         */
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
        private emProcessDialogType isShowDialog         = emProcessDialogType.none; //預設為 none

        /**
         * 送出 出勤打卡
         *
         */
        //打卡用的參數
        private String work_sn                  = "";
        private String group_sn                 = "";
        private String loc_lat                  = "";
        private String loc_lng                  = "";
        private String sendPunchData_type       = "";

        private String data                     = "";
        private String ot_comp                  = "";
        private String device_info              = "";
        //打卡分段資訊
        private String segment_type             = "";
        private String segment_start_time       = "";
        //打卡附件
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
                    msg.what                       = MSG_SET_DIALOG_S_BACK;
                    handler.sendMessage(msg);

                    break;
                case self:
                    dialog                      = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, this.isCancelled());
                    break;
            }
        }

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
                case tc_atd_UpdAbnormalwork://新增修改打卡審核狀態(單筆)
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
                case tc_atd_UpdAbnormalworkUser://新增修改打卡答辯內容(單筆)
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
                case tc_atd_SentAbnormalReplyAtt://上傳打卡審核附件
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

                case tc_atd_GetAttendanceNotice:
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
                        case tc_atd_GetCurrentSchedule://取得出勤群組清單檔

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
                        case tc_atd_GetAttendanceNotice://取得出勤注意事項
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

                        case tc_atd_UpdAbnormalwork://新增修改打卡審核狀態(單筆)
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
                        case tc_atd_UpdAbnormalworkUser://新增修改打卡答辯內容(單筆)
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

                        case tc_atd_SentAbnormalReplyAtt://上傳打卡審核附件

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
                            case tc_atd_GetAttendanceNotice:
                                sMessage = context.getResources().getString(R.string.err_AtdGetAttendanceNotice_default);
                                break;
                            case tc_atd_GetCurrentSchedule:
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
                            case tc_atd_UpdAbnormalwork:
                            case tc_atd_UpdAbnormalworkUser:
                                sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
                                break;
                            case tc_atd_SentAbnormalReplyAtt:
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
                message.what = MSG_SET_DIALOG_E_BACK;
                handler.sendMessage(message);
            }
            return success;
        }


		@Override
		protected void onPostExecute(Boolean result) {

			// The progress shutdown message 10102 is sent before the result message, the same
			// order as in SendAttendDataTask.
			switch (isShowDialog) {

				// 自訂

				case self:

					closeLoading(dialog);

					break;

				case global:

				case rate: {

					// 發送訊息

					Message message = new Message();

					// Set Message Bundle
					Bundle bd_upd = new Bundle();

					bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

					// 服務型態
					bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
					// 進度顯示類型
					bd_upd.putString("AsyncDialogType", sDialog_Type);
					// 進度比例
					bd_upd.putInt("AsyncDialogRate", 100);

					message.setData(bd_upd);
					message.what = MSG_SET_DIALOG_E_BACK;
					handler.sendMessage(message);

				}

				break;

				default: {


				}

				break;

			}

			// 執行結果

			// 發送訊息

			Message message = new Message();

			// Set Message Bundle
			Bundle bd_data = new Bundle();

			bd_data.putBoolean("AsyncStatus", result);

			bd_data.putBoolean("AsyncNoNetwork", isNoNetWork);

			bd_data.putString("AsyncData", sReturnData);

			bd_data.putString("AsyncErrMsg", sMessage);

			// Each task code maps to its own result what. Any code not listed falls back to 10100,
			// so a new task code needs a case here or its receiver will see 10100.
			switch (appAsyncTaskCode) {

				case tc_atd_GetAttendanceNotice:

					message.what = MSG_SET_AttendanceNotice_BACK;
					break;


				case tc_atd_GetCurrentSchedule:

					message.what = 15000;
					break;


				case tc_atd_GetLocationCustEqu:

					message.what = MSG_SET_GetLocationCustEqu_BACK;
					break;


				case tc_atd_SendPunchData:

					message.what = MSG_SET_SendAttendData_New_BACK;
					break;


				case tc_atd_SentAttendanceAtt:

					message.what = MSG_SET_SendAttendPicData_New_BACK;
					break;

				case tc_atd_CheckAttendanceAtt:

					message.what = MSG_SET_CheckAttendData_New_BACK;
					break;


				case tc_atd_GetClockRemind:

					message.what = MSG_SET_GetClockRemind_New_BACK;
					break;


				case tc_atd_UpdAbnormalwork:

					message.what = MSG_SET_UpdAbnormalwork_BACK;
					break;


				case tc_atd_UpdAbnormalworkUser:

					message.what = MSG_SET_UpdAbnormalwork_user_BACK;
					break;


				case tc_atd_SentAbnormalReplyAtt:

					message.what = MSG_SET_SentAbnormalReplyAtt_BACK;
					break;

				default:
					message.what = MSG_SET_NONE_BACK;
					break;

			}

			// The data bundle is attached after the what switch, so every branch sends the same
			// keys: AsyncStatus, AsyncNoNetwork, AsyncData and AsyncErrMsg.
			message.setData(bd_data);

			handler.sendMessage(message);


		}
    }

//endregion

    /*
     * Holds the attendance network tasks. Each task reports only through handler messages, told apart
     * by message.what. Before any task runs, context, appMain and handler must be set, because every
     * task dereferences them without a null check.
     */


	// tc_SendAttendData
	public class SendAttendDataTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog					dialog			= null;

		// 進度顯示方式
		private emProcessDialogType				isShowDialog	= emProcessDialogType.none;

		private boolean							success;

		private String							sMessage;

		private AppApiUtility.AppAsyncTaskCode	appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendAttendData;
		private boolean							isNoNetWork = false;
		
		private String							sDialog_Type = "";
		
		private InfoAttendData					infoAttendData = null;
		

		/**
		 * The enum name is stored in the message bundles as "AsyncDialogType", so renaming an enum
		 * constant changes what the receiver reads.
		 */
		protected SendAttendDataTask(emProcessDialogType isShowDialog) {
			super();
			this.isShowDialog = isShowDialog;
			sDialog_Type = isShowDialog.name();
		}

		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			infoAttendData = null;
			sMessage = "";
			this.success = false;
			
			// The global and rate progress messages carry a rate of 5 at start and 100 at the end.
			// The receiver sees the same bundle keys for both.
			switch (isShowDialog) {
			case self:

				// The check on dialog keeps a second dialog from being stacked if onPreExecute
				// runs again with one already shown. It also skips the dialog for a task that was
				// cancelled before it started.
				if (dialog == null && !isCancelled()) {

					dialog = new ProgressDialog(context);

					dialog.setCancelable(true);
					dialog.setIndeterminate(true);
					dialog.setMessage(context.getResources().getString(R.string.src_uti_msgUploadWaiting));
					dialog.setCancelable(false);
					dialog.show();
				}

				break;
				
			case global:
			case rate:
				
				Message message = new Message();

				Bundle bd_upd = new Bundle();

				// isNoNetWork is only set in doInBackground, so on a first execution this is still
				// false.
				bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

				// 服務型態
				bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
				// 進度顯示類型
				bd_upd.putString("AsyncDialogType", sDialog_Type);
				// 進度比例
				bd_upd.putInt("AsyncDialogRate", 5);

				message.setData(bd_upd);
				message.what = MSG_SET_DIALOG_S_BACK;
				handler.sendMessage(message);
				
				break;
				
			case none:
			default:

				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String type = params[0];
			String data = params[1];
			String reply_code = params[2];

			// Without a connection no request is made. The result is then false with the
			// no-network message and isNoNetWork set.
			if (McpUtility.chk3G_WifiIsConnect(context)) {

				try {

					// 設定 WebService 相關資訊
					List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();

					// 安全驗證參數

					nameValuePairs.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));

					nameValuePairs.add(new Pair<String, String>("type", type));

					nameValuePairs.add(new Pair<String, String>("data", data));

					nameValuePairs.add(new Pair<String, String>("reply_code", reply_code));
					
					ParamSigner signer = new ParamSigner();

					signer.putParams(nameValuePairs);
					// The signature is appended only after putParams, so it covers token, type,
					// data and reply_code but not itself. Adding parameters after this line leaves
					// them unsigned, and moving "sig" before putParams would sign the signature.
					nameValuePairs.add(new Pair<String, String>("sig", ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoAttendData = AppUtility.dataprocess.requestData(nameValuePairs, 11201);

					success = true;

				} catch (Exception ex)
				{

					success = false;
					sMessage = context.getResources().getString(R.string.err_SendAttendData_default);

				}

			} else {

				success = false;
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;

			}
			
			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();
			
			// 服務型態
			bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
			// 進度顯示類型
			bd_upd.putString("AsyncDialogType", sDialog_Type);
			// 進度比例
			bd_upd.putInt("AsyncDialogRate", 100);
			
			message.setData(bd_upd);

			message.what = MSG_SET_DIALOG_C_BACK;
			// This runs on the worker thread. Handler.sendMessage queues the message onto the
			// handler's own looper, so the receiver does not run on this thread. The message is
			// sent even when the request failed.
			handler.sendMessage(message);	
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// onPostExecute runs on the UI thread, so closing the dialog here is allowed.
			switch (isShowDialog) {
				
				case self:
					
					closeLoading(dialog);
					
					break;
					
				case global:
				case rate:
					
					// 發送訊息
					Message message2 = new Message();

					// Set Message Bundle
					Bundle bd_upd = new Bundle();

					bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

					// 服務型態
					bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
					// 進度顯示類型
					bd_upd.putString("AsyncDialogType", sDialog_Type);
					// 進度比例
					bd_upd.putInt("AsyncDialogRate", 100);

					message2.setData(bd_upd);
					message2.what = MSG_SET_DIALOG_E_BACK;
					handler.sendMessage(message2);

					break;
					
				default :
					
					break;				
			}

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_data = new Bundle();

			bd_data.putBoolean("AsyncStatus", result);

			bd_data.putBoolean("AsyncNoNetwork", isNoNetWork);
			
			// infoAttendData may be null on failure, and the result code passed here must match
			// the one used in requestData.
			bd_data.putString("AsyncData", InfoAttendData.convItemToString(infoAttendData, 11201));

			bd_data.putString("AsyncErrMsg", sMessage);

			message.setData(bd_data);
			
			// This result message is sent after the 10102 progress message, so a receiver that
			// hides progress on 10102 does so before it handles the data.
			message.what = MSG_SET_SendAttendData_BACK;
			handler.sendMessage(message);

		}

	}

	
	// SendAttendPicDataTask
	public class SendAttendPicDataTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog			dialog			= null;

		// 是否顯示自訂訊息
		private boolean					isShowDialog	= false;

		private boolean					success;

		private InfoAttendData			infoAttendData	= null;

		private String					sMessage;

		private String					action			= "";
		
		private AppApiUtility.AppAsyncTaskCode	appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendAttendData;
		private boolean							isNoNetWork = false;
		
		private String							sDialog_Type = "";

		private String							sFile_id;

		private String							attend_Type;

		protected SendAttendPicDataTask(boolean isShowDialog) {

			super();
			this.isShowDialog = isShowDialog;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			infoAttendData = null;
			sMessage = "";
			this.success = false;

			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "SentFormDataAttTask.onPreExecute");

			if (isShowDialog) {

				dialog = showLoading(context, R.string.src_uti_msgUploadWaiting, dialog, isCancelled());

			}

		}

		@Override
		protected Boolean doInBackground(String... params) {



			String filename = params[0];

			String reply_code = params[1];

			sFile_id = params[2];

			attend_Type = params[3];

			if (McpUtility.chk3G_WifiIsConnect(context)) {

				try {

					// 設定 WebService 相關資訊

					// 安全驗證參數
					List<Pair<String, String>> inputs = new ArrayList<Pair<String, String>>();

					inputs.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));

					inputs.add(new Pair<String, String>("reply_code", reply_code));
					
					inputs.add(new Pair<String, String>("file_id", sFile_id));
					
					inputs.add(new Pair<String, String>("type", attend_Type));

					ParamSigner signer = new ParamSigner();
					signer.putParams(inputs);
					// The signer takes the list before "sig" is added, so the signature covers
					// token, reply_code, file_id and type. The file itself goes in a separate list
					// and is not part of the signed inputs.
					inputs.add(new Pair<String, String>("sig", ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					// 要上傳的附件

					List<Pair<String, String>> files = new ArrayList<Pair<String, String>>();

					files.add(new Pair<String, String>("file", filename));

					infoAttendData = AppUtility.dataprocess.uploadFile(files, inputs);

					success = true;

				} catch (Exception ex)
				{

					success = false;
					sMessage = context.getResources().getString(R.string.err_SendAttendData_default);
				}

			} else {

				success = false;
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;

			}
			
			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();
			
			// 服務型態
			bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
			// 進度顯示類型
			bd_upd.putString("AsyncDialogType", sDialog_Type);
			// 進度比例
			bd_upd.putInt("AsyncDialogRate", 100);
			
			message.setData(bd_upd);

			message.what = MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(message);	

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_data = new Bundle();

			bd_data.putBoolean("AsyncStatus", result);

			bd_data.putBoolean("AsyncNoNetwork", isNoNetWork);

			bd_data.putString("AsyncData", InfoAttendData.convItemToString(infoAttendData, 11202));

			bd_data.putString("AsyncErrMsg", sMessage);

			// AsyncFileID lets the receiver match this result to the file that was sent, when
			// several uploads are in flight.
			bd_data.putString("AsyncFileID", sFile_id);

			message.setData(bd_data);

			message.what = MSG_SET_SendAttendPicData_BACK;

			handler.sendMessage(message);

			// The dialog is closed only after the result message is queued. With isShowDialog
			// false, no dialog was created, so there is nothing to close.
			if (isShowDialog) closeLoading(dialog);

		}
	}

	
	//  tc_CheckAttendData
	public class CheckAttendDataTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog			dialog			= null;

		// 是否顯示自訂訊息
		private boolean					isShowDialog	= false;

		private boolean					success;

		private String					sMessage;
		
		private AppApiUtility.AppAsyncTaskCode	appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendAttendData;
		private boolean							isNoNetWork = false;
		
		private String							sDialog_Type = "";
		
		private InfoAttendData					infoAttendData = null;
		

		protected CheckAttendDataTask(boolean isShowDialog) {
			super();
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			infoAttendData = null;
			sMessage = "";
			this.success = false;

		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Expects params as type, reply_code. No dialog is shown for this task, whatever
			// isShowDialog says.
			String type = params[0];

			String reply_code = params[1];

			if (McpUtility.chk3G_WifiIsConnect(context)) {

				try {

					// 設定 WebService 相關資訊

					// 安全驗證參數
					List<Pair<String, String>> inputs = new ArrayList<Pair<String, String>>();

					inputs.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));

					inputs.add(new Pair<String, String>("reply_code", reply_code));
					
					inputs.add(new Pair<String, String>("type", type));

					ParamSigner signer = new ParamSigner();
					signer.putParams(inputs);
					// Signed over token, reply_code and type. The signature must be the last entry
					// added, because the signer only sees what is in the list when putParams runs.
					inputs.add(new Pair<String, String>("sig", ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoAttendData = AppUtility.dataprocess.requestData(inputs, 11203);

					success = true;

				} catch (Exception ex)
				{

					success = false;
					sMessage = context.getResources().getString(R.string.err_SendAttendData_default);

				}

			} else {

				success = false;
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;

			}

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();
			
			// 服務型態
			bd_upd.putString("AsyncTask", appAsyncTaskCode.getCode());
			// 進度顯示類型
			bd_upd.putString("AsyncDialogType", sDialog_Type);
			// 進度比例
			bd_upd.putInt("AsyncDialogRate", 100);
			
			message.setData(bd_upd);

			message.what = MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(message);	
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean r) {

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();

			bd_upd.putBoolean("AsyncStatus", r);

			bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

			bd_upd.putString("AsyncData", InfoAttendData.convItemToString(infoAttendData, 11203));

			bd_upd.putString("AsyncErrMsg", sMessage);

			message.setData(bd_upd);
			message.what = MSG_SET_CheckAttendData_BACK;
			handler.sendMessage(message);
		
		}
	}

	
	//  tc_GetClockRemind
	public class GetClockRemindTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog			dialog			= null;

		// 是否顯示自訂訊息
		private boolean					isShowDialog;

		private boolean					success;

		private String					sMessage;
		
		private boolean							isNoNetWork = false;
		
		private InfoAttendData					infoAttendData = null;
		

		protected GetClockRemindTask(boolean isShowDialog) {
			super();
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			infoAttendData = null;
			sMessage = "";
			this.success = false;

			if(isShowDialog) dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());

		}

		@Override
		protected Boolean doInBackground(String... params) {

			if (McpUtility.chk3G_WifiIsConnect(context)) {

				try {

					// 設定 WebService 相關資訊

					// 安全驗證參數
					List<Pair<String, String>> inputs = new ArrayList<Pair<String, String>>();

					inputs.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));

					ParamSigner signer = new ParamSigner();
					signer.putParams(inputs);
					// Only the token is signed here. Any new request parameter must be added
					// before putParams, or the server receives it unsigned.
					inputs.add(new Pair<String, String>("sig", ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoAttendData = AppUtility.dataprocess.requestData(inputs, 11204);

					success = true;

				} catch (Exception ex) {

					success = false;
					sMessage = context.getResources().getString(R.string.err_GetClockRemind_default);

				}

			} else {

				success = false;
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;

			}
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();

			bd_upd.putBoolean("AsyncStatus", result);

			bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

			bd_upd.putString("AsyncData", InfoAttendData.convItemToString(infoAttendData, 11204));

			bd_upd.putString("AsyncErrMsg", sMessage);

			message.setData(bd_upd);
			
			message.what = MSG_SET_GetClockRemind_BACK;
			
			handler.sendMessage(message);

			if(isShowDialog) closeLoading(dialog);

		}
	}
	
	
	//tc_GetPunchDetail
	public class GetPunchDetailTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog			dialog			= null;

		// 是否顯示自訂訊息
		private boolean					isShowDialog;

		private boolean					success;

		private String					sMessage;
		
		private boolean							isNoNetWork = false;
		
		private InfoAttendData					infoAttendData = null;
		

		protected GetPunchDetailTask(boolean isShowDialog) {
			super();
			this.isShowDialog = isShowDialog;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			infoAttendData = null;
			sMessage = "";
			this.success = false;

			if(isShowDialog) dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());

		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Expects params[0] to be the work id. An empty params array throws here.
			String work_id = params[0];

			if (McpUtility.chk3G_WifiIsConnect(context)) {

				try {

					// 設定 WebService 相關資訊

					// 安全驗證參數
					List<Pair<String, String>> inputs = new ArrayList<Pair<String, String>>();

					inputs.add(new Pair<String, String>("token", appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true)));
					
					inputs.add(new Pair<String, String>("work_id", work_id));

					ParamSigner signer = new ParamSigner();
					signer.putParams(inputs);
					// Signed over token and work_id. The signature is added last so it is not part
					// of its own input.
					inputs.add(new Pair<String, String>("sig", ParamSigner.buildSignature(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					infoAttendData = AppUtility.dataprocess.requestData(inputs, 11211);

					success = true;

				} catch (Exception ex) {

					success = false;
					sMessage = context.getResources().getString(R.string.err_GetPunchDetail_default);

				}

			} else {

				success = false;
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;

			}
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// 發送訊息
			Message message = new Message();

			// Set Message Bundle
			Bundle bd_upd = new Bundle();

			bd_upd.putBoolean("AsyncStatus", result);

			bd_upd.putBoolean("AsyncNoNetwork", isNoNetWork);

			bd_upd.putString("AsyncData", InfoAttendData.convItemToString(infoAttendData, 11211));

			bd_upd.putString("AsyncErrMsg", sMessage);

			message.setData(bd_upd);
			
			message.what = MSG_SET_GetPunchDetail_BACK;
			
			handler.sendMessage(message);

			if(isShowDialog) closeLoading(dialog);

		}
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
            msg.what = MSG_SET_GetAbnormalwork_BACK;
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
            msg.what = MSG_SET_GetAbnormalworkUser_BACK;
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
            msg.what = MSG_SET_GetUserList_BACK;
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
                    msg.what = MSG_SET_DIALOG_S_BACK;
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
            msg.what = MSG_SET_DIALOG_C_BACK;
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
                    msg.what = MSG_SET_DIALOG_E_BACK;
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
            msg.what = MSG_SET_GetJobRequiredFlowFormList_BACK;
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
            msg.what = MSG_SET_QryMyFormDataListForNormal_BACK;
            handler.sendMessage(msg);
            if (isShowDialog) {
                closeLoading(dialog);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////* 處理[送出附件] *//////////////////////////////////////////
    /**
     * 上傳附件檔
     */
    public class ProcSentAttFileTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = null;
        private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
        private emProcessDialogType isShowDialog = emProcessDialogType.none; // 是否顯示loading或進度條
        private boolean isNoNetWork = false; // 是否無網路
        private ItemAppFile mItemAppFile;
        private boolean success;
        private String sMessage = "";
        private String sReturnData = "";
        private String sDialog_Type = ""; // ProgressBar select type

        // InfoSentFormDataAtt
        private String sIndex; // index
        private String sFilePath;
        private String sFormKey;
        private String sFile_id;
        /**
         * Starts as "N".
         */
        private String strJobReport = "N"; // 回報ID
        private String sUploadSrcCode = "";  //--串上傳資料來源

        // InfoSentJobReportAtt
        private String sJob_sn;
        private String sTrace_sn;

        // InfoUploadAttachment
        private String sItemAppFile;
        private String sSendFileType = "";    // 後端傳送檔案類型
        /**
         * Takes the dialog mode and the task code from the caller; the dialog type string is the
         * enum name, as in GetJobRequiredFlowFormListTask.
         */
        protected ProcSentAttFileTask(emProcessDialogType isShowDialog, AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
            this.isShowDialog = isShowDialog;
            this.sDialog_Type = isShowDialog.name();
            this.appAsyncTaskCode = appAsyncTaskCode;
        }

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
                    msgProcessDialog.what = MSG_SET_DIALOG_S_BACK;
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
                                        FileHashUtils
                                                .md5OfPath(context,
                                                        mItemAppFile.getFile_cache_path())));
                            } else {
                                mSendParams2.add(new Pair<String, String>(
                                        "checksum",
                                        FileHashUtils
                                                .md5OfPath(context,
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
                msgProcessDialog.what = MSG_SET_DIALOG_E_BACK;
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
                        msgProcessDialog.what = MSG_SET_DIALOG_E_BACK;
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
                    msg.what = MSG_SET_SentFormDataAtt_BACK;
                    break;
                case tc_SentJobReportAttTask:
                    b.putString("AsyncDataIndex", sIndex);
                    b.putString("AsyncJobSn", sJob_sn);
                    b.putString("AsyncTraceSn", sTrace_sn);
                    b.putString("AsyncFileID", sFile_id);
                    msg.what = MSG_SET_SentJobReportAtt_BACK;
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
                    msg.what = MSG_SET_UploadAttachment_BACK;
                    break;
                default:
                    msg.what = MSG_SET_NONE_BACK;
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
                    msgProcessDialog.what = MSG_SET_DIALOG_S_BACK;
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
                msgProcessDialog.what = MSG_SET_DIALOG_E_BACK;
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
                    msgProcessDialog.what = MSG_SET_DIALOG_E_BACK;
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

            msg.what = MSG_SET_GetAttachFile_BACK;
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
            msg.what = MSG_SET_DelJobAtt2_BACK;
            msg.setData(b);
            handler.sendMessage(msg);

            // The result is posted before the dialog closes; the handler runs it later on its own
            // thread turn, so the order is not seen by the user.
            if (isShowDialog)
                closeLoading(dialog);
        }
    }

    /*
     * Nested background-task classes that call the service and report their
     * results through the handler.
     */

	/**
	 * Fetches customer and equipment details for the given codes and job date. It reports start,
	 * progress and result through the handler, and the result message uses what 15000.
	 */
	public class GetInfoEquipmentCustDetailTask extends AsyncTask<String,Void,Boolean> {
		private ProgressDialog dialog = null ;
		private emProcessDialogType isShowDialog = emProcessDialogType.none ;
		private boolean isNoNetWork = false ;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetEquipmentCustDetail ;
		private String sMessage ;
		private InfoEquipmentCustDetail infoEquipmentCustDetail = null ;
		private boolean success ;
		private String sDialog_Type = "" ;
		protected GetInfoEquipmentCustDetailTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog ;
			this.sDialog_Type = isShowDialog.name() ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resetting the shared state here gives each run a clean message and a false status
			// before the background work starts.
			sMessage = "" ;
			success = false ;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetInfoEquipmentCustDetailTask.onPreExecute.isShowDialog="+sDialog_Type) ;

			// Only "self" creates a ProgressDialog owned by this task. "global" and "rate" leave
			// showing progress to the handler's receiver, and "none" shows nothing.
			switch (isShowDialog) {
				case self:
					dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					// isNoNetWork is always false here, because only doInBackground sets it. The
					// receiver should not rely on this flag in the start message.
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					// The start message reports progress 5 with what 10101. The end messages
					// report 100 with what 10103 and 10102.
					data.putInt("AsyncDialogRate", 5);
					message.setData(data);
					message.what = MSG_SET_DIALOG_S_BACK;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// When offline no request is made, success stays false and isNoNetWork is set. The
			// result message then reports both flags, so the receiver can tell a missing network
			// apart from a request failure.
			if (!McpUtility.chk3G_WifiIsConnect(context)){
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true ;
			} else {
				// The caller must pass at least three strings in this order: customer code,
				// equipment code, job date. A shorter array throws here, outside the try, so no
				// error message is set.
				String cust_code = params[0] ;
				String equ_code = params[1] ;
				String job_date = params[2] ;
				try {
					List<Pair<String, String>> pair_param_list = new ArrayList<>();
					pair_param_list.add(new Pair<>("token", getUserToken()));
					pair_param_list.add(new Pair<>("cust_code", cust_code));
					pair_param_list.add(new Pair<>("equ_code", equ_code));
					pair_param_list.add(new Pair<>("job_date", job_date));
					ParamSigner pm = new ParamSigner();
					pm.setParams(pair_param_list);
					// The signature is computed over the pairs added so far and only then
					// appended, so "sig" never signs itself. Any parameter added after this line
					// is sent but not covered by the signature.
					pair_param_list.add(new Pair<>("sig", ParamSigner.sign(pm, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoEquipmentCustDetail = AppUtility.dataprocess.getEquipmentCustDetail(pair_param_list) ;
					// success becomes true only when the call returns without throwing. Any
					// exception, including one from signing or from reading the key, leads to the
					// generic error message for this task code.
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
				}
			}

			// This runs on the background thread. Handler.sendMessage queues the message to the
			// handler's looper, so the receiver sees the 100% progress message with what 10103
			// before onPostExecute runs.
			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
			message.setData(data);
			message.what = MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(message);
			return success ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog or progress state is closed before the result message is sent, so the
			// receiver gets the result after loading has ended.
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);
					message.setData(data);
					message.what = MSG_SET_DIALOG_E_BACK;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// The payload is converted even when the call failed, in which case
			// infoEquipmentCustDetail is still null. Receivers should check AsyncStatus before
			// using AsyncData.
			data.putString("AsyncData", InfoEquipmentCustDetail.convItemToString(infoEquipmentCustDetail));
			data.putString("AsyncErrMsg", sMessage);
			message.setData(data);
			// The result message carries no task code. Each task is identified only by its what
			// value: 15000 here.
			message.what = 15000;
			handler.sendMessage(message);
		}
	}

	/**
	 * Updates a job's process status by sending job_sn, job_proc_status_sn and reason. The result
	 * message uses what 14600.
	 */
	public class UpdJobProcessStatusTask extends AsyncTask<ParamUpdJobStatus,Void,Boolean> {
		private ProgressDialog dialog = null ;
		private emProcessDialogType isShowDialog = emProcessDialogType.none ;
		private boolean isNoNetWork = false ;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdJobProcessStatus ;
		private String sMessage ;
		private InfoUpdJobStatus infoUpdJobStatus = null ;
		private boolean success ;
		private String sDialog_Type = "" ;
		protected UpdJobProcessStatusTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog ;
			this.sDialog_Type = isShowDialog.name() ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMessage = "" ;
			success = false ;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "UpdJobStatusTask.onPreExecute.isShowDialog="+sDialog_Type) ;

			switch (isShowDialog) {
				case self:
					dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);
					message.setData(data);
					message.what = 10101;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}
		}

		@Override
		protected Boolean doInBackground(ParamUpdJobStatus... params) {
			if (!McpUtility.chk3G_WifiIsConnect(context)){
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true ;
			} else {
				// Only the first element is used; extra parameters are ignored. A null element
				// takes the error-message branch below instead of throwing.
				ParamUpdJobStatus param = params[0];
				if (param != null) {
					try {
						List<Pair<String, String>> pair_param_list = new ArrayList<>();
						pair_param_list.add(new Pair<>("token", getUserToken()));
						pair_param_list.add(new Pair<>("job_sn", param.getJob_sn()));
						pair_param_list.add(new Pair<>("job_proc_status_sn", param.getJob_proc_status_sn()));
						pair_param_list.add(new Pair<>("reason", param.getReason()));
						ParamSigner pm = new ParamSigner();
						pm.setParams(pair_param_list);
						// The "sig" pair must stay last: it is signed over the token, job_sn,
						// job_proc_status_sn and reason pairs added above, and is appended only
						// after signing.
						pair_param_list.add(new Pair<>("sig", ParamSigner.sign(pm, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
						infoUpdJobStatus = AppUtility.dataprocess.updJobProcessStatus(pair_param_list) ;
						success = true;
					} catch (Exception e) {
						sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
						e.getStackTrace();
					}
				} else {
					sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
				}
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
			message.setData(data);
			message.what = 10103;
			handler.sendMessage(message);
			return success ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog){
				case self:
					closeLoading(dialog) ;
					break ;
				case global  :
				case rate    :
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork) ;
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);
					message.setData(data);
					message.what = 10102;
					handler.sendMessage(message);
					break ;
				case none    : default : break ;
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result) ;
			data.putBoolean("AsyncNoNetwork", isNoNetWork) ;
			data.putString("AsyncData", InfoUpdJobStatus.convItemToString(infoUpdJobStatus));
			data.putString("AsyncErrMsg", sMessage);
			message.setData(data);
			// UpdJobProcessStatusTask and UpdJobStatusTask both report with what 14600 and send no
			// task code in this message. A receiver cannot tell which of the two finished from
			// this message alone.
			message.what = 14600 ;
			handler.sendMessage(message);
		}
	}

	/**
	 * Updates a job's status together with its process status, then reports through the handler
	 * with what 14600.
	 */
	public class UpdJobStatusTask extends AsyncTask<ParamUpdJobStatus,Void,Boolean> {
		private ProgressDialog dialog = null ;
		private emProcessDialogType isShowDialog = emProcessDialogType.none ;
		private boolean isNoNetWork = false ;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdJobStatus ;
		private String sMessage ;
		private InfoUpdJobStatus infoUpdJobStatus = null ;
		private boolean success ;
		private String sDialog_Type = "" ;
		protected UpdJobStatusTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog ;
			this.sDialog_Type = isShowDialog.name() ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMessage = "" ;
			success = false ;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "UpdJobStatusTask.onPreExecute.isShowDialog="+sDialog_Type) ;

			switch (isShowDialog) {
				case self:
					dialog = showLoading(context, R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);
					message.setData(data);
					message.what = MSG_SET_DIALOG_S_BACK;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}
		}

		@Override
		protected Boolean doInBackground(ParamUpdJobStatus... params) {
			if (!McpUtility.chk3G_WifiIsConnect(context)){
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true ;
			} else {
				ParamUpdJobStatus param = params[0];
				if (param != null) {
					try {
						List<Pair<String, String>> pair_param_list = new ArrayList<>();
						pair_param_list.add(new Pair<>("token", getUserToken()));
						pair_param_list.add(new Pair<>("job_sn", param.getJob_sn()));
						// Unlike UpdJobProcessStatusTask, this request also sends job_status, and
						// it calls updJobStatus.
						pair_param_list.add(new Pair<>("job_status", param.getJob_status()));
						pair_param_list.add(new Pair<>("job_proc_status_sn", param.getJob_proc_status_sn()));
						pair_param_list.add(new Pair<>("reason", param.getReason()));
						ParamSigner pm = new ParamSigner();
						pm.setParams(pair_param_list);
						// The "sig" pair is signed over the five pairs above, including
						// job_status, and is appended after signing. Add new fields before this
						// line or they are left out of the signature.
						pair_param_list.add(new Pair<>("sig", ParamSigner.sign(pm, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
						infoUpdJobStatus = AppUtility.dataprocess.updJobStatus(pair_param_list) ;
						success = true;
					} catch (Exception e) {
						sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				} else {
					sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
				}
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
			message.setData(data);
			message.what = MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(message);
			return success ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog){
				case self:
					closeLoading(dialog) ;
					break ;
				case global  :
				case rate    :
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork) ;
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);
					message.setData(data);
					message.what = MSG_SET_DIALOG_E_BACK;
					handler.sendMessage(message);
					break ;
				case none    : default : break ;
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result) ;
			data.putBoolean("AsyncNoNetwork", isNoNetWork) ;
			data.putString("AsyncData", InfoUpdJobStatus.convItemToString(infoUpdJobStatus));
			data.putString("AsyncErrMsg", sMessage);
			message.setData(data);
			message.what = MSG_SET_UpdJobStatus_BACK ;
			handler.sendMessage(message);
		}
	}

	/**
	 * Looks up the renewal relation for a single job_sn and reports the result with what 15500.
	 */
	public class GetJobRenewRelationTask extends AsyncTask<String,Void,Boolean> {
		private ProgressDialog dialog = null ;
		private emProcessDialogType isShowDialog = emProcessDialogType.none ;
		private boolean isNoNetWork = false ;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobRenewRelation ;
		private String sMessage ;
		private InfoGetJobRenewRelation infoGetJobRenewRelation = null ;
		private boolean success ;
		private String sDialog_Type = "" ;
		protected GetJobRenewRelationTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog ;
			this.sDialog_Type = isShowDialog.name() ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMessage = "" ;
			success = false ;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobRenewRelationTask.onPreExecute.isShowDialog="+sDialog_Type) ;

			switch (isShowDialog) {
				case self:
					// This task shows the "process" waiting text, where the other tasks use the
					// "load" text.
					dialog = showLoading(context, R.string.src_uti_msgProcessWaiting, dialog, isCancelled());
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);
					message.setData(data);
					message.what = MSG_SET_DIALOG_S_BACK;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is read before the network check, so calling with no arguments throws even
			// when offline, and the exception is not caught here.
			String job_sn = params[0] ;
			if (!McpUtility.chk3G_WifiIsConnect(context)){
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true ;
			} else {
				try {
					List<Pair<String, String>> pair_param_list = new ArrayList<>();
					pair_param_list.add(new Pair<>("token", getUserToken()));
					pair_param_list.add(new Pair<>("job_sn", job_sn));
					ParamSigner pm = new ParamSigner();
					pm.setParams(pair_param_list);
					// The "sig" pair is signed over only token and job_sn, then appended. Keep it
					// as the last pair.
					pair_param_list.add(new Pair<>("sig", ParamSigner.sign(pm, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoGetJobRenewRelation = AppUtility.dataprocess.getJobRenewRelation(pair_param_list) ;
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
				}
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
			message.setData(data);
			message.what = MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(message);
			return success ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
				case global:
				case rate:
					Message message = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);
					message.setData(data);
					message.what = MSG_SET_DIALOG_E_BACK;
					handler.sendMessage(message);
					break;
				case none: default : break ;
			}

			Message message = new Message();
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			data.putString("AsyncData", InfoGetJobRenewRelation.convItemToString(infoGetJobRenewRelation));
			data.putString("AsyncErrMsg", sMessage);
			message.setData(data);
			message.what = MSG_SET_GetJobRenewRelation_BACK;
			handler.sendMessage(message);
		}
	}

    /*
     * Each nested task reports through the outer handler and reads strings through the outer context,
     * so both must be set before any task is executed.
     */

	/**
	 * Fetches a job template by template id and source job serial, and returns the outcome to the
	 * handler as message 15501.
	 */
	public class GetJobTemplateTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean success;
		private String sMessage;
		private boolean isNoNetWork = false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobTemplate;
		private InfoGetJobTemplate infoGetJobTemplate = null;
		private String strTemplateID = null;
		private String sDialog_Type = "";

		protected GetJobTemplateTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			success = false;
			TraceUtility
					.traceData(TraceUtility.TraceType.debug, TAG,
							"GetJobTemplateTask.onPreExecute.isShowDialog"
									+ "=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:
				// In self mode the task owns its own ProgressDialog, which onPostExecute closes;
				// the other modes leave display to the handler.
				dialog = showLoading(context,
						R.string.src_uti_msgProcessWaiting, dialog,
						isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				// Global and rate modes do not show a dialog here; they ask the handler to start a
				// shared progress indicator at 5 percent, tagged with the task code and dialog
				// type.
				msg.what = MSG_SET_DIALOG_S_BACK; // 進度開始
				handler.sendMessage(msg); // 5%
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Reading params[0] and params[1] throws if the caller passes fewer than two strings,
			// and the exception is outside the try block.
			String strDetailCode = params[0];
			String strQueryDate = params[1];

			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {

					List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
					list.add(new Pair("token", getUserToken()));
					list.add(new Pair("template_id", strDetailCode));
					// params[1] is sent as src_job_sn even though the local is named as a query
					// date; callers pass template id first, source job serial second.
					list.add(new Pair("src_job_sn", strQueryDate));

					ParamSigner parameValue = new ParamSigner();
					parameValue.putParams(list);
					// The signer is built from the list before "sig" is appended, so the signature
					// covers only the preceding pairs; adding a parameter after this line leaves
					// it unsigned.
					list.add(new Pair("sig", ParamSigner.sign(parameValue, AppConfig.getSignatureKey(context.getResources().getString(
							R.string.appkey)))));

					// success becomes true only if getJobTemplate returns without throwing; any
					// exception leaves it false and sMessage set to this task's error text.
					infoGetJobTemplate = AppUtility.dataprocess.getJobTemplate(list);
					// strTemplateID stays null on failure, so the result bundle carries a null
					// Template_id whenever AsyncStatus is false.
					strTemplateID = strDetailCode;
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString( appAsyncTaskCode.getErrMsg());
				}
			} else {
				sMessage = context.getResources().getString(
						R.string.http_netNotConnect);
				// isNoNetWork is set only here, after onPreExecute has already reported it as
				// false; only the 10102 and result messages can carry true.
				isNoNetWork = true;
			}

			// This completion message is sent from the background thread for every outcome,
			// including no network and exceptions, so listeners always see 10103 with rate 100
			// before the 10102 and result messages posted from onPostExecute.
			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);
			msg.setData(bundle); // don't modify
			msg.what = MSG_SET_DIALOG_C_BACK; // 完成進度指示
			handler.sendMessage(msg);

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			switch (isShowDialog) {
			case none:
				break;
			case self:
				// Only self mode holds a dialog to close; none posts nothing here, and global and
				// rate signal the handler to finish its indicator.
				closeLoading(dialog);
				break;
			case global:
			case rate:
				Message msg = new Message(); // don't modify
				Bundle bundle = new Bundle(); // don't modify
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 100);
				msg.setData(bundle); // don't modify
				msg.what = MSG_SET_DIALOG_E_BACK; // 進度完成
				handler.sendMessage(msg);
				break;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("Template_id", strTemplateID);
			// convItemToString receives null when the request failed, so AsyncData is whatever
			// that method yields for a null item.
			bundle.putString("AsyncData", InfoGetJobTemplate
					.convItemToString(infoGetJobTemplate));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			// Each task posts its result under its own what code (15501, 15600, 15900, 15901) so a
			// shared handler can tell them apart; AsyncStatus, AsyncNoNetwork and AsyncErrMsg are
			// always present.
			msg.what = MSG_SET_GetJobTemplate_BACK; // 回傳結果
			handler.sendMessage(msg);
		}
	}

	/**
	 * Fetches a contract list using customer, equipment and job date values, and returns the
	 * outcome to the handler as message 15600.
	 */
	public class GetInfoGetContractListTask extends
			AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean success;
		private String sMessage;
		private boolean isNoNetWork = false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetEquipmentCustDetail;
		private InfoGetContractList infoGetContractList = null;
		private String sDialog_Type = "";

		protected GetInfoGetContractListTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			success = false;
			TraceUtility
					.traceData(
							TraceUtility.TraceType.debug,
							TAG,
							"GetInfoGetContractListTask.onPreExecute.isShowDialog"
									+ "=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:
				dialog = showLoading(context,
						R.string.src_uti_msgLoadWaiting, dialog, isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				msg.what = MSG_SET_DIALOG_S_BACK; // 進度開始
				handler.sendMessage(msg); // 5%
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			if (McpUtility.chk3G_WifiIsConnect(context)) {

				// Parameters are read only when connected, so without a network a call with fewer
				// than three strings still completes with the no-network message.
				String strDetailCode = params[0];
				String strQueryDate = params[1];
				String strCustCode = params[2];
				try {

					List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
					list.add(new Pair("token", getUserToken()));
					// The request keys do not follow the local variable names: params[0] goes out
					// as cust_code, params[1] as equ_code and params[2] as job_date. Callers must
					// pass values in that order.
					list.add(new Pair("cust_code", strDetailCode));
					list.add(new Pair("equ_code", strQueryDate));
					list.add(new Pair("job_date", strCustCode));

					ParamSigner parameValue = new ParamSigner();
					parameValue.putParams(list);
					// The signature is computed over token, cust_code, equ_code and job_date only;
					// any new request field must be added above the putParams call to be covered.
					list.add(new Pair("sig", ParamSigner.sign(parameValue, AppConfig.getSignatureKey(context.getResources().getString(
							R.string.appkey)))));

					infoGetContractList = AppUtility.dataprocess.getContractList(list);
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString( appAsyncTaskCode.getErrMsg());
				}
			} else {
				sMessage = context.getResources().getString(
						R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);
			msg.setData(bundle); // don't modify
			msg.what = MSG_SET_DIALOG_C_BACK; // 完成進度指示
			handler.sendMessage(msg);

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
				Message msg = new Message(); // don't modify
				Bundle bundle = new Bundle(); // don't modify
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 100);
				msg.setData(bundle); // don't modify
				msg.what = MSG_SET_DIALOG_E_BACK; // 進度完成
				handler.sendMessage(msg);
				break;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoGetContractList
					.convItemToString(infoGetContractList));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = MSG_SET_GetInfoGetContractList_BACK; // 回傳結果
			handler.sendMessage(msg);
		}
	}

	/**
	 * Fetches job ask info for the current user, optionally counts only, and returns the outcome
	 * to the handler as message 15900.
	 */
	public class GetJobAskToInfoByUserTask extends
			AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean success;
		private String sMessage;
		private boolean isNoNetWork = false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetJobAskToInfoByUserTask;
		private InfoJobAskToInfoByUser infoJobAskToInfoByUser = null;
		private String sDialog_Type = "";

		protected GetJobAskToInfoByUserTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			success = false;
			TraceUtility
					.traceData(TraceUtility.TraceType.debug, TAG,
							"GetJobTemplateTask.onPreExecute.isShowDialog"
									+ "=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:

				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(),
						dialog, isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				msg.what = MSG_SET_DIALOG_S_BACK; // 進度開始
				handler.sendMessage(msg); // 5%
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// count_only is forwarded as given; the task does not check its value.
			String strCountOnly = params[0];

			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {

					List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
					list.add(new Pair("token", getUserToken()));
					list.add(new Pair("count_only", strCountOnly));

					ParamSigner parameValue = new ParamSigner();
					parameValue.putParams(list);
					// Only token and count_only are signed; "sig" itself is appended afterwards
					// and is never part of the signed set.
					list.add(new Pair("sig", ParamSigner.sign(parameValue, AppConfig.getSignatureKey(context.getResources().getString(
							R.string.appkey)))));

					infoJobAskToInfoByUser = AppUtility.dataprocess.getJobAskToInfoByUser(list);
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString( appAsyncTaskCode.getErrMsg());
				}
			} else {
				sMessage = context.getResources().getString(
						R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);
			msg.setData(bundle); // don't modify
			msg.what = MSG_SET_DIALOG_C_BACK; // 完成進度指示
			handler.sendMessage(msg);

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
				Message msg = new Message(); // don't modify
				Bundle bundle = new Bundle(); // don't modify
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 100);
				msg.setData(bundle); // don't modify
				msg.what = MSG_SET_DIALOG_E_BACK; // 進度完成
				handler.sendMessage(msg);
				break;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoJobAskToInfoByUser
					.convItemToString(infoJobAskToInfoByUser));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = MSG_SET_GetJobAskToInfoByUserTask_BACK; // 回傳結果
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends a reply status and memo for a job ask, and returns the outcome to the handler as
	 * message 15901.
	 */
	public class UpdJobAskToReplyTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private boolean success;
		private String sMessage;
		private boolean isNoNetWork = false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdJobAskToReplyTask;
		private InfoUpdJobAskToReply infoUpdJobAskToReply = null;
		private String sDialog_Type = "";

		protected UpdJobAskToReplyTask(emProcessDialogType isShowDialog) {
			this.isShowDialog = isShowDialog;
			this.sDialog_Type = isShowDialog.name();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sMessage = "";
			success = false;
			TraceUtility
					.traceData(TraceUtility.TraceType.debug, TAG,
							"GetJobTemplateTask.onPreExecute.isShowDialog"
									+ "=" + sDialog_Type);
			switch (isShowDialog) {
			case none:
				break;
			case self:

				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(),
						dialog, isCancelled());
				break;
			case global:
			case rate:
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 5);
				msg.setData(bundle);
				msg.what = MSG_SET_DIALOG_S_BACK; // 進度開始
				handler.sendMessage(msg); // 5%
				break;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// All three params must be present; job_sn, reply_status and reply_memo are read
			// before the connectivity check.
			String strjob_sn = params[0];
			String strreply_status = params[1];
			String streply_memo = params[2];

			if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {

					List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
					list.add(new Pair("token", getUserToken()));
					list.add(new Pair("job_sn", strjob_sn));
					list.add(new Pair("reply_status", strreply_status));
					list.add(new Pair("reply_memo", streply_memo));

					ParamSigner parameValue = new ParamSigner();
					parameValue.putParams(list);
					// The reply memo is signed along with job_sn and reply_status, so all three
					// must be final before this point.
					list.add(new Pair("sig", ParamSigner.sign(parameValue, AppConfig.getSignatureKey(context.getResources().getString(
							R.string.appkey)))));
					
					infoUpdJobAskToReply = AppUtility.dataprocess.updJobAskToReply(list);
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString( appAsyncTaskCode.getErrMsg());
				}
			} else {
				sMessage = context.getResources().getString(
						R.string.http_netNotConnect);
				isNoNetWork = true;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
			bundle.putString("AsyncDialogType", sDialog_Type);
			bundle.putInt("AsyncDialogRate", 100);
			msg.setData(bundle); // don't modify
			msg.what = MSG_SET_DIALOG_C_BACK; // 完成進度指示
			handler.sendMessage(msg);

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
				Message msg = new Message(); // don't modify
				Bundle bundle = new Bundle(); // don't modify
				bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundle.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundle.putString("AsyncDialogType", sDialog_Type);
				bundle.putInt("AsyncDialogRate", 100);
				msg.setData(bundle); // don't modify
				msg.what = MSG_SET_DIALOG_E_BACK; // 進度完成
				handler.sendMessage(msg);
				break;
			}

			Message msg = new Message(); // don't modify
			Bundle bundle = new Bundle(); // don't modify
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoUpdJobAskToReply
					.convItemToString(infoUpdJobAskToReply));
			bundle.putString("AsyncErrMsg", sMessage);
			msg.setData(bundle);
			msg.what = MSG_SET_UpdJobAskToReplyTask_BACK; // 回傳結果
			handler.sendMessage(msg);
		}
	}

    /*
     * Holds the shared context and handler used by the four attendance tasks. Every task reports
     * through the handler with fixed what codes: 10101 before start (rate 5), 10103 end of background
     * work (rate 100), 10102 dialog close for global or rate (rate 100), and one result code per task,
     * 16000 to 16003.
     */
	
	
	/**
	 * Fetches the attendance schedule list for a date range and a user. The result is posted as
	 * message 16000 with the raw response string in "AsyncData", which is null on failure.
	 */
	public class GetAttendanceScheduleListTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog dialog								= null;
		private emProcessDialogType isShowDialog					= emProcessDialogType.none;
		private String sMessage;
		private boolean success;
		private boolean isNoNetWork									= false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode 	= AppApiUtility.AppAsyncTaskCode.tc_GetAttendanceScheduleListTask;
		private String infoAttendanceScheduleList				= null;
		private String sDialog_Type 								= "";
		
		/**
		 * The enum name is kept as a string because the handler messages carry the dialog type by
		 * name, for example "rate".
		 */
		protected GetAttendanceScheduleListTask(emProcessDialogType pIsShowDialog)
		{
			isShowDialog = pIsShowDialog;
			sDialog_Type = pIsShowDialog.name();
		}
		
		@Override
	    protected void onPreExecute()
		{
			super.onPreExecute();
			// State is reset here, on the UI thread, before background work starts.
			sMessage=""; 
	        success=false;
	        // The trace text names GetJobTemplateTask although it is logged from this task.
	        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog="+sDialog_Type);
	        switch (isShowDialog) {
			case self:
				// A self dialog is created and later closed only inside this task; global and rate
				// dialogs are never touched here.
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
	        case global:
			case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 5);
		        message.setData(data);  
		        message.what=MSG_SET_DIALOG_S_BACK;
				handler.sendMessage(message);//進入 before start
				break;
			case none:
			default:
				break;
	        }
	    }
		
		@Override
	    protected Boolean doInBackground(String... args)
	    {
	    	// args are positional: start date, end date, user serial. Fewer than three elements
	    	// throws before any message is sent, so the handler never gets the end or result
	    	// messages.
	    	String startDate = args[0];
	    	String endDate = args[1];
	    	String userSn = args[2];
	    	
	    	if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
					param.add(new Pair<String, String>("token", getUserToken()));
					param.add(new Pair<String, String>("start_date", startDate));
					param.add(new Pair<String, String>("end_date", endDate));
					param.add(new Pair<String, String>("user_sn", userSn));
					ParamSigner signer = new ParamSigner();// Sign the request
					signer.addParams(param);
					// The signer is fed the params before "sig" is appended, so the signature
					// covers token, start_date, end_date and user_sn only. Adding a parameter
					// after this line leaves it out of the signature.
					param.add(new Pair<String, String>("sig", ParamSigner.computeSignature(
							signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoAttendanceScheduleList = AppUtility.dataprocess.getAttendanceScheduleList(param, appAsyncTaskCode, handler, "atd_sch_list", false);
					
	    			success = true;
	    		} catch (Exception e) {
	    			// Any failure in token lookup, signing or the server call lands here; success
	    			// stays false and the user sees the task's own error text instead of the
	    			// exception.
	    			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
		        }
			} else {
				// isNoNetWork is set only here, on the worker thread, so the "AsyncNoNetwork" flag
				// sent from onPreExecute is always false; only the messages from onPostExecute can
				// carry true.
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
	      
	    	// Sent for every dialog type, including none and self, and on both success and
	    	// failure. Receivers of 10103 must not assume a global or rate dialog is showing.
	    	Message message = new Message();  
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
	        message.setData(data);  
	        message.what=MSG_SET_DIALOG_C_BACK;
			// Posted from the background thread, so it can reach the handler before the 10102 and
			// result messages, which are sent later from the UI thread.
			handler.sendMessage(message);//進入 end
			
			// Returns false both on no network and on a caught exception; isNoNetWork tells the
			// two apart.
			return success;
	    }
		
		@Override
	    protected void onPostExecute(final Boolean result)
		{
			// Closes or signals the progress display before the result message, so the handler
			// sees 10102 before the result code.
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
	        case global:
	        case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 100);
		        message.setData(data);  
		        message.what=MSG_SET_DIALOG_E_BACK;
				handler.sendMessage(message);
				break;
			case none:
			default:
				break;
			}
			
			// The result message goes out for every dialog type. "AsyncStatus" is the
			// doInBackground return value and "AsyncErrMsg" is empty on success.
			Message message = new Message();  
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);//是否成功
			data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
			data.putString("AsyncData", infoAttendanceScheduleList);
			data.putString("AsyncErrMsg", sMessage);//錯誤訊息
	        message.setData(data);  
	        message.what=MSG_SET_GetAttendanceScheduleListTask_BACK;
			handler.sendMessage(message);
	    }
	}
	
	
	
	/**
	 * Fetches one employee's schedule details for one work date. The result goes out as message
	 * 16001, serialized with convItemToString.
	 */
	public class GetAtdEmpOneScheduleInfosTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog dialog								= null;
		private emProcessDialogType isShowDialog					= emProcessDialogType.none;
		private String sMessage;
		private boolean success;
		private boolean isNoNetWork									= false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode 	= AppApiUtility.AppAsyncTaskCode.tc_GetAtdEmpOneScheduleInfosTask;
		private InfoAtdEmpOneScheduleInfos infoAtdEmpOneScheduleInfos				= null;
		private String sDialog_Type 								= "";
		
		protected GetAtdEmpOneScheduleInfosTask(emProcessDialogType pIsShowDialog)
		{
			isShowDialog = pIsShowDialog;
			sDialog_Type = pIsShowDialog.name();
		}
		
		@Override
	    protected void onPreExecute()
		{
			super.onPreExecute();
			sMessage=""; 
	        success=false;
	        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog="+sDialog_Type);
	        switch (isShowDialog) {
			case self:
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
	        case global:
			case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 5);
		        message.setData(data);  
		        message.what=MSG_SET_DIALOG_S_BACK;
				handler.sendMessage(message);//進入 before start
				break;
			case none:
			default:
				break;
	        }
	    }
		
		@Override
	    protected Boolean doInBackground(String... args)
	    {
	    	// args are positional: employee user serial, then work date.
	    	String empUserSn = args[0];
	    	String workDate = args[1];
	    	
	    	if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
					param.add(new Pair<String, String>("token", getUserToken()));
					param.add(new Pair<String, String>("emp_user_sn", empUserSn));
					param.add(new Pair<String, String>("work_date", workDate));
					ParamSigner signer = new ParamSigner();// Sign the request
					signer.addParams(param);
					param.add(new Pair<String, String>("sig", ParamSigner.computeSignature(
							signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoAtdEmpOneScheduleInfos = AppUtility.dataprocess.getAtdEmpOneScheduleInfos(param);
					
	    			success = true;
	    		} catch (Exception e) {
	    			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
		        }
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
	      
	    	Message message = new Message();  
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
	        message.setData(data);  
	        message.what=MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(message);//進入 end
			
			return success;
	    }
		
		@Override
	    protected void onPostExecute(final Boolean result)
		{
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
	        case global:
	        case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 100);
		        message.setData(data);  
		        message.what=MSG_SET_DIALOG_E_BACK;
				handler.sendMessage(message);
				break;
			case none:
			default:
				break;
			}
			
			Message message = new Message();  
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);//是否成功
			data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
			// Serialized even on failure, when the object is still null, so convItemToString
			// receives null in that case.
			data.putString("AsyncData", InfoAtdEmpOneScheduleInfos.convItemToString(infoAtdEmpOneScheduleInfos));
			data.putString("AsyncErrMsg", sMessage);//錯誤訊息
	        message.setData(data);  
	        message.what=MSG_SET_GetAtdEmpOneScheduleInfosTask_BACK;
			handler.sendMessage(message);
	    }
	}
	
	
	
	/**
	 * Fetches attendance parameter definitions. The result goes out as message 16002.
	 */
	public class GetAttendanceParamListTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog dialog								= null;
		private emProcessDialogType isShowDialog					= emProcessDialogType.none;
		private String sMessage;
		private boolean success;
		private boolean isNoNetWork									= false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode 	= AppApiUtility.AppAsyncTaskCode.tc_GetAttendanceParamListTask;
		private InfoAttendanceParamList infoAttendanceParamList				= null;
		private String sDialog_Type 								= "";
		
		protected GetAttendanceParamListTask(emProcessDialogType pIsShowDialog)
		{
			isShowDialog = pIsShowDialog;
			sDialog_Type = pIsShowDialog.name();
		}
		
		@Override
	    protected void onPreExecute()
		{
			super.onPreExecute();
			sMessage=""; 
	        success=false;
	        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog="+sDialog_Type);
	        switch (isShowDialog) {
			case self:
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
	        case global:
			case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 5);
		        message.setData(data);  
		        message.what=MSG_SET_DIALOG_S_BACK;
				handler.sendMessage(message);//進入 before start
				break;
			case none:
			default:
				break;
	        }
	    }
		
		@Override
	    protected Boolean doInBackground(String... args)
	    {
	    	// args are positional: param type, is-detail flag, only-enable flag, all passed to the
	    	// server as strings.
	    	String paramType = args[0];
	    	String isDetail = args[1];
	    	String onlyEnable = args[2];
	    	
	    	if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
					param.add(new Pair<String, String>("token", getUserToken()));
					param.add(new Pair<String, String>("param_type", paramType));
					param.add(new Pair<String, String>("is_detail", isDetail));
					param.add(new Pair<String, String>("only_enable", onlyEnable));
					ParamSigner signer = new ParamSigner();// Sign the request
					signer.addParams(param);
					param.add(new Pair<String, String>("sig", ParamSigner.computeSignature(
							signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoAttendanceParamList = AppUtility.dataprocess.getAttendanceParamList(param);
					
	    			success = true;
	    		} catch (Exception e) {
	    			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
		        }
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
	      
	    	Message message = new Message();  
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
	        message.setData(data);  
	        message.what=MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(message);//進入 end
			
			return success;
	    }
		
		@Override
	    protected void onPostExecute(final Boolean result)
		{
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
	        case global:
	        case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 100);
		        message.setData(data);  
		        message.what=MSG_SET_DIALOG_E_BACK;
				handler.sendMessage(message);
				break;
			case none:
			default:
				break;
			}
			
			Message message = new Message();  
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);//是否成功
			data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
			// The object stays null when the request failed or there was no network.
			data.putString("AsyncData", InfoAttendanceParamList.convItemToString(infoAttendanceParamList));
			data.putString("AsyncErrMsg", sMessage);//錯誤訊息
	        message.setData(data);  
	        message.what=MSG_SET_GetAttendanceParamListTask_BACK;
			handler.sendMessage(message);
	    }
	}
	
	
	
	/**
	 * Uploads schedule changes for a date range. The reply goes out as message 16003.
	 */
	public class UpdAttendanceScheduleListTask extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog dialog								= null;
		private emProcessDialogType isShowDialog					= emProcessDialogType.none;
		private String sMessage;
		private boolean success;
		private boolean isNoNetWork									= false;
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode 	= AppApiUtility.AppAsyncTaskCode.tc_UpdAttendanceScheduleListTask;
		private InfoUpdAttendanceScheduleList infoUpdAttendanceScheduleList				= null;
		private String sDialog_Type 								= "";
		
		protected UpdAttendanceScheduleListTask(emProcessDialogType pIsShowDialog)
		{
			isShowDialog = pIsShowDialog;
			sDialog_Type = pIsShowDialog.name();
		}
		
		@Override
	    protected void onPreExecute()
		{
			super.onPreExecute();
			sMessage=""; 
	        success=false;
	        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "GetJobTemplateTask.onPreExecute.isShowDialog="+sDialog_Type);
	        switch (isShowDialog) {
			case self:
				dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
	        case global:
			case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 5);
		        message.setData(data);  
		        message.what=MSG_SET_DIALOG_S_BACK;
				handler.sendMessage(message);//進入 before start
				break;
			case none:
			default:
				break;
	        }
	    }
		
		@Override
	    protected Boolean doInBackground(String... args)
	    {
	    	// args are positional: start date, end date, rule-check flag, schedule payload. The
	    	// payload is sent as "data" and is covered by the signature.
	    	String startDate = args[0];
	    	String endDate = args[1];
	    	String chkRule = args[2];
	    	String scheduleData = args[3];
	    	
	    	if (McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
					param.add(new Pair<String, String>("token", getUserToken()));
					param.add(new Pair<String, String>("start_date", startDate));
					param.add(new Pair<String, String>("end_date", endDate));
					param.add(new Pair<String, String>("chk_rule", chkRule));
					param.add(new Pair<String, String>("data", scheduleData));
					ParamSigner signer = new ParamSigner();// Sign the request
					signer.addParams(param);
					// The signature is computed over all five params, so the schedule payload must
					// not change after this point.
					param.add(new Pair<String, String>("sig", ParamSigner.computeSignature(
							signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
					infoUpdAttendanceScheduleList = AppUtility.dataprocess.updAttendanceScheduleList(param);
					
	    			success = true;
	    		} catch (Exception e) {
	    			sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
		        }
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
	      
	    	Message message = new Message();  
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);
	        message.setData(data);  
	        message.what=MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(message);//進入 end
			
			return success;
	    }
		
		@Override
	    protected void onPostExecute(final Boolean result)
		{
			switch (isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
	        case global:
	        case rate:
				Message message = new Message();  
				Bundle data = new Bundle();
				data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
				data.putString("AsyncTask", appAsyncTaskCode.getCode());
				data.putString("AsyncDialogType", sDialog_Type);
				data.putInt("AsyncDialogRate", 100);
		        message.setData(data);  
		        message.what=MSG_SET_DIALOG_E_BACK;
				handler.sendMessage(message);
				break;
			case none:
			default:
				break;
			}
			
			Message message = new Message();  
			Bundle data = new Bundle();
			data.putBoolean("AsyncStatus", result);//是否成功
			data.putBoolean("AsyncNoNetwork", isNoNetWork);//無網路狀態
			// The object stays null on failure, so the receiver must treat empty or absent data
			// together with "AsyncStatus" false.
			data.putString("AsyncData", InfoUpdAttendanceScheduleList.convItemToString(infoUpdAttendanceScheduleList));
			data.putString("AsyncErrMsg", sMessage);//錯誤訊息
	        message.setData(data);  
	        message.what=MSG_SET_UpdAttendanceScheduleListTask_BACK;
			handler.sendMessage(message);
	    }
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
                    msg1.what = MSG_SET_DIALOG_S_BACK;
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
            msg1.what = MSG_SET_DIALOG_C_BACK;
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
                    msg1.what = MSG_SET_DIALOG_E_BACK;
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
            msg2.what = MSG_SET_CustomOvertimeReplyTask_BACK;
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
                    msg1.what = MSG_SET_DIALOG_S_BACK;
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
            msg1.what = MSG_SET_DIALOG_C_BACK;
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
                    msg1.what = MSG_SET_DIALOG_E_BACK;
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
            msg2.what = MSG_SET_GetAtdPreScheduleDetailTask_BACK;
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
                    msg1.what = MSG_SET_DIALOG_S_BACK;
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
            msg1.what = MSG_SET_DIALOG_C_BACK;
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
                    msg1.what = MSG_SET_DIALOG_E_BACK;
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
            msg2.what = MSG_SET_UpdAtdPreScheduleDetailTask_BACK;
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
                    msg1.what = MSG_SET_DIALOG_S_BACK;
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
            msg1.what = MSG_SET_DIALOG_C_BACK;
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
                    msg1.what = MSG_SET_DIALOG_E_BACK;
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
            msg2.what = MSG_SET_GetZallaVoDetailTask_BACK;
            handler.sendMessage(msg2);
        }
    }

    /*
     * Holds the context and handler that every nested task uses. Both must be set before any task is
     * executed, because every task reads them and posts its results through this handler.
     */
	
	//課表更新明細_規則檢查(for 固定、學期課表權限)
	public class ChkZallaVoDetailByRuleTask extends AsyncTask<String, Void, Boolean>
	{
		private boolean success;
    	private  ProgressDialog dialog = null;
    	private emProcessDialogType isShowDialog = emProcessDialogType.none;
    	private boolean isNoNetWork = false;
    	private String sMessage = "";
    	private String resultString = null;
    	private String sDialog_Type = "";
    	private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_ChkZallaVoDetailByRule;
    	
    	protected ChkZallaVoDetailByRuleTask(emProcessDialogType _isShowDialog)
		{
    		this.isShowDialog = _isShowDialog;
    		// Kept as the enum name so the handler can tell global from rate in the progress
    		// messages.
    		sDialog_Type = _isShowDialog.name();
		}
    	
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	success = false;
        	sMessage = "";
        	
        	// The start message reports rate 5, and the two later messages report 100. This lets a
        	// rate-style indicator show that the task has begun.
        	switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);	
			    	
			    	msg.setData(data);
			    	msg.what = MSG_SET_DIALOG_S_BACK;
					handler.sendMessage(msg);		    	
				break;
				case self:
					// When a dialog is shown, it is closed in onPostExecute. If that step is
					// removed, the dialog stays open.
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
				case none:
				break;			
			}
        }

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Callers must pass at least one argument. This read happens outside the try block, so
			// an empty call fails instead of setting an error message.
			String atdSchDetailStr = params[0];
			
			// With no connection, no request is made. The task returns false with the no-network
			// text, and AsyncNoNetwork is set to true.
			if (McpUtility.chk3G_WifiIsConnect(context))
	    	{
				try
				{
					List<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		    		vars.add(new Pair<String, String>("token", getUserToken()));
		    		vars.add(new Pair<String, String>("data", atdSchDetailStr));
		    		
		    		// The signer receives the parameters before "sig" is appended. This means the
		    		// signature covers only token and data. Adding "sig" before addParams would
		    		// change what is signed.
		    		ParamSigner signer = new ParamSigner();
		    		signer.addParams(vars);
		    		vars.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
		    		
		    		resultString = AppUtility.dataprocess.chkZallaVoDetailByRule(vars, appAsyncTaskCode, handler, "atd_sch_common", false);
						
					// Reached only if the call returns without throwing. Any exception leaves
					// success false, replaces the message with the task's error text, and leaves
					// resultString null.
					success = true;
				}
				catch (Exception ex)
				{
					sMessage = context.getString(appAsyncTaskCode.getErrMsg());
				}				
	    	}
			else
			{
				sMessage = context.getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			
			// This is sent from the background thread for every display type, including self and
			// none. The handler then processes it on its own thread.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);				
	    	
			msg.setData(data);
			msg.what = MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(msg);

	    	return success;
		}

		/**
		 * The display-closing message (10102) is sent before the result message. Both go to the
		 * same handler, so the handler sees them in that order.
		 */
		@Override
		protected void onPostExecute(Boolean success)
		{
			switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);	
			    	
			    	msg.setData(data);
			    	msg.what = MSG_SET_DIALOG_E_BACK;
					handler.sendMessage(msg);
				break;
				case self:
					closeLoading(dialog);
				break;
				case none:
				break;			
			}
			
			// This result message carries no task code, so the handler can tell which task it came
			// from only by msg.what. Each task class must keep a distinct value.
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// Null when the request failed or there was no network, so readers of AsyncData must
			// handle null.
			data.putString("AsyncData", resultString);
			data.putString("AsyncErrMsg", sMessage);
			
			msg.setData(data);
			msg.what = MSG_SET_ChkZallaVoDetailByRuleTask_BACK;
			handler.sendMessage(msg);	
		}		
	} //public class ChkZallaVoDetailByRuleTask extends AsyncTask<String, Void, Boolean>

	//課表更新明細(for 固定、學期課表共用)
	public class UpdZallaVoDetailTask extends AsyncTask<String, Void, Boolean>
	{
		private boolean success;
    	private  ProgressDialog dialog = null;
    	private emProcessDialogType isShowDialog = emProcessDialogType.none;
    	private boolean isNoNetWork = false;
    	private String sMessage = "";
    	private String resultString = null;
    	private String sDialog_Type = "";
    	private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UpdZallaVoDetail;
    	
    	protected UpdZallaVoDetailTask(emProcessDialogType _isShowDialog)
		{
    		this.isShowDialog = _isShowDialog;
    		sDialog_Type = _isShowDialog.name();
		}
    	
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	success = false;
        	sMessage = "";
        	
        	switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);	
			    	
			    	msg.setData(data);
			    	msg.what = MSG_SET_DIALOG_S_BACK;
					handler.sendMessage(msg);		    	
				break;
				case self:
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
				case none:
				break;			
			}
        }

		@Override
		protected Boolean doInBackground(String... params)
		{
			String atdSchDetailStr = params[0];
			
			if (McpUtility.chk3G_WifiIsConnect(context))
	    	{
				try
				{
					List<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		    		vars.add(new Pair<String, String>("token", getUserToken()));
		    		vars.add(new Pair<String, String>("data", atdSchDetailStr));
		    		
		    		ParamSigner signer = new ParamSigner();
		    		signer.addParams(vars);
		    		// The signature covers token and data only, because "sig" is added after the
		    		// signer has taken its copy of the list.
		    		vars.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
		    		
		    		resultString = AppUtility.dataprocess.updZallaVoDetail(vars);
						
					// Set only when the update call returns normally. On any exception, AsyncData
					// stays null and AsyncErrMsg holds the task's error text.
					success = true;
				}
				catch (Exception ex)
				{
					sMessage = context.getString(appAsyncTaskCode.getErrMsg());
				}				
	    	}
			else
			{
				sMessage = context.getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);				
	    	
			msg.setData(data);
			msg.what = MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(msg);

	    	return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);	
			    	
			    	msg.setData(data);
			    	msg.what = MSG_SET_DIALOG_E_BACK;
					handler.sendMessage(msg);
				break;
				case self:
					closeLoading(dialog);
				break;
				case none:
				break;			
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			data.putString("AsyncData", resultString);
			data.putString("AsyncErrMsg", sMessage);
			
			msg.setData(data);
			msg.what = MSG_SET_UpdZallaVoDetailTask_BACK;
			handler.sendMessage(msg);	
		}		
	} //public class UpdZallaVoDetailTask extends AsyncTask<String, Void, Boolean>
	
	//班表批次產生(排程設定)
	public class GenScheduleDataTask extends AsyncTask<String, Void, Boolean>
	{
		private boolean success;
    	private  ProgressDialog dialog = null;
    	private emProcessDialogType isShowDialog = emProcessDialogType.none;
    	private boolean isNoNetWork = false;
    	private String sMessage = "";
    	private InfoGenScheduleData responseObj = null;	
    	private String sDialog_Type = "";
    	private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GenScheduleData;
    	
    	protected GenScheduleDataTask(emProcessDialogType _isShowDialog)
		{
    		this.isShowDialog = _isShowDialog;
    		sDialog_Type = _isShowDialog.name();
		}
    	
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	success = false;
        	sMessage = "";
        	
        	switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 5);	
			    	
			    	msg.setData(data);
			    	msg.what = MSG_SET_DIALOG_S_BACK;
					handler.sendMessage(msg);		    	
				break;
				case self:
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
				case none:
				break;			
			}
        }

		@Override
		protected Boolean doInBackground(String... params)
		{
			String reqData = params[0];
			
			if (McpUtility.chk3G_WifiIsConnect(context))
	    	{
				try
				{
					// Parsing is inside the try block, so a malformed request string ends up as
					// the task's error message rather than a crash.
					InfoReqGenScheduleData reqObj = InfoReqGenScheduleData.convStringToItem(reqData);
					
					List<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		    		vars.add(new Pair<String, String>("token", getUserToken()));
		    		vars.add(new Pair<String, String>("group_sn", reqObj.getGroupSn()));
		    		vars.add(new Pair<String, String>("schedule_date_st", reqObj.getScheduleDateSt()));
		    		vars.add(new Pair<String, String>("schedule_date_end", reqObj.getScheduleDateEnd()));
		    		
		    		// scheduled_info is sent, and so signed, only when it is not empty. An empty
		    		// or missing value leaves the parameter out entirely.
		    		if (!AppUtility.isEmptyString(reqObj.getScheduledInfo())) {
		    			vars.add(new Pair<String, String>("scheduled_info", reqObj.getScheduledInfo()));    			
		    		}
		    		
		    		ParamSigner signer = new ParamSigner();
		    		signer.addParams(vars);
		    		vars.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
		    		
		    		responseObj = AppUtility.dataprocess.genScheduleData(vars);
						
					success = true;
				}
				catch (Exception ex)
				{
					sMessage = context.getString(appAsyncTaskCode.getErrMsg());
				}				
	    	}
			else
			{
				sMessage = context.getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("AsyncTask", appAsyncTaskCode.getCode());
			data.putString("AsyncDialogType", sDialog_Type);
			data.putInt("AsyncDialogRate", 100);				
	    	
			msg.setData(data);
			msg.what = MSG_SET_DIALOG_C_BACK;
			handler.sendMessage(msg);

	    	return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			switch (isShowDialog)
        	{
				case global:
				case rate:
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("AsyncNoNetwork", isNoNetWork);
					data.putString("AsyncTask", appAsyncTaskCode.getCode());
					data.putString("AsyncDialogType", sDialog_Type);
					data.putInt("AsyncDialogRate", 100);	
			    	
			    	msg.setData(data);
			    	msg.what = MSG_SET_DIALOG_E_BACK;
					handler.sendMessage(msg);
				break;
				case self:
					closeLoading(dialog);
				break;
				case none:
				break;			
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// Put as Serializable, so InfoGenScheduleData must stay Serializable for the handler
			// to read it back. It is null on failure.
			data.putSerializable("AsyncData", responseObj);    			
			data.putString("AsyncErrMsg", sMessage);
			
			msg.setData(data);
			msg.what = MSG_SET_GenScheduleDataTask_BACK;
			handler.sendMessage(msg);    			    	
		}		
	} //public class GenScheduleDataTask extends AsyncTask<String, Void, Boolean>	

	//釋出班表
	public class ReleaseZallaVoTask extends AsyncTask<String, Void, Boolean>
	{
		private boolean success;
    	private  ProgressDialog dialog = null;
    	private boolean isNoNetWork = false;
    	private String  sMessage = "";
    	private emProcessDialogType isShowDialog = emProcessDialogType.none;
    	private String  sDialog_Type = "";
    	private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_ReleaseZallaVo;
    	
    	//資料內容
    	private InfoReleaseZallaVo responseObj;
    	
    	protected ReleaseZallaVoTask(emProcessDialogType _isShowDialog)
		{
    		// sDialog_Type is not filled in here. Nothing in this class sends it, because no
    		// progress messages are posted.
    		this.isShowDialog = _isShowDialog;
		}
    	
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	success = false;
        	sMessage = "";
        	
        	switch (isShowDialog)
        	{
				case global:
				case rate:
				break;
				case self:
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
				case none:
				break;			
			}
        }

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Callers must pass at least one argument. The serial number is sent unchanged as the
			// "schedule_sn" parameter.
			String schedule_sn = params[0];
			
			if (McpUtility.chk3G_WifiIsConnect(context))
	    	{
				try
				{
					List<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		    		vars.add(new Pair<String, String>("token", getUserToken()));
		    		vars.add(new Pair<String, String>("schedule_sn", schedule_sn));
		    		
		    		ParamSigner signer = new ParamSigner();
		    		signer.addParams(vars);
		    		// Signed over token and schedule_sn only, because "sig" is appended after
		    		// addParams.
		    		vars.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
		    		
		    		responseObj = AppUtility.dataprocess.releaseZallaVo(vars);
						
					success = true;
				}
				catch (Exception ex)
				{
					sMessage = context.getString(appAsyncTaskCode.getErrMsg());
				}				
	    	}
			else
			{
				sMessage = context.getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			
	    	// No 10103 message is sent here, so a global or rate indicator gets no completion
	    	// update from this task.
	    	return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			switch (isShowDialog)
        	{
				case global:
				case rate:
				break;
				case self:
					closeLoading(dialog);
				break;
				case none:
				break;			
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// Null when the request failed or there was no network.
			data.putSerializable("AsyncData", responseObj);
			data.putString("AsyncErrMsg", sMessage);
			
			msg.setData(data);
			msg.what = MSG_SET_ReleaseZallaVoTask_BACK;
			handler.sendMessage(msg);	    	
		}		
	} //public class ReleaseZallaVoTask extends AsyncTask<String, Void, Boolean>
	
	//取消釋出班表(取回已釋出班表修改)
	public class CancelReleaseZallaVoTask extends AsyncTask<String, Void, Boolean>
	{
		private boolean success;
    	private  ProgressDialog dialog = null;
    	private boolean isNoNetWork = false;
    	private String  sMessage = "";
    	private emProcessDialogType isShowDialog = emProcessDialogType.none;
    	private String  sDialog_Type = "";
    	private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_CancelReleaseZallaVo;
    	
    	//資料內容
    	private InfoCancelReleaseZallaVo responseObj;
    	
    	protected CancelReleaseZallaVoTask(emProcessDialogType _isShowDialog)
		{
    		this.isShowDialog = _isShowDialog;
		}
    	
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	success = false;
        	sMessage = "";
        	
        	switch (isShowDialog)
        	{
				case global:
				case rate:
				break;
				case self:
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
				break;
				case none:
				break;			
			}
        }

		@Override
		protected Boolean doInBackground(String... params)
		{
			String schedule_sn = params[0];
			
			if (McpUtility.chk3G_WifiIsConnect(context))
	    	{
				try
				{
					List<Pair<String, String>> vars = new ArrayList<Pair<String, String>>();
		    		vars.add(new Pair<String, String>("token", getUserToken()));
		    		vars.add(new Pair<String, String>("schedule_sn", schedule_sn));
		    		
		    		ParamSigner signer = new ParamSigner();
		    		signer.addParams(vars);
		    		// Signed over token and schedule_sn only. The order of the two adds must stay
		    		// the same as the signer's input.
		    		vars.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getString(R.string.appkey)))));
		    		
		    		responseObj = AppUtility.dataprocess.cancelReleaseZallaVo(vars);				
						
					// Reached only if the cancel call returns without throwing. Otherwise
					// responseObj stays null and the error text is sent.
					success = true;
				}
				catch (Exception ex)
				{
					sMessage = context.getString(appAsyncTaskCode.getErrMsg());
				}				
	    	}
			else
			{
				sMessage = context.getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			
	    	return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			switch (isShowDialog)
        	{
				case global:
				case rate:
				break;
				case self:
					closeLoading(dialog);
				break;
				case none:
				break;			
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			
			data.putBoolean("AsyncStatus", success);
			data.putBoolean("AsyncNoNetwork", isNoNetWork);
			// InfoCancelReleaseZallaVo is put as Serializable, so it must stay Serializable.
			// It is null on failure.
			data.putSerializable("AsyncData", responseObj);
			data.putString("AsyncErrMsg", sMessage);
			
			msg.setData(data);
			msg.what = MSG_SET_CancelReleaseZallaVoTask_BACK;
			handler.sendMessage(msg);	    	
		}		
	} //public class CancelReleaseZallaVoTask extends AsyncTask<String, Void, Boolean>

	/**
	 * Fetches the line account list on a background thread. The parsed result and any error text
	 * are delivered to the handler as message 16300.
	 */
	public class GetLineAccountListTask extends AsyncTask<String, Void, Boolean> {

		private boolean success = false;
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private boolean isNoNetWork = false;
        private AppAsyncTaskCode appAsyncTaskCode = AppAsyncTaskCode.tc_GetLineAccountList;
        private InfoGetLineAccountList infoGetLineAccountList = null;
    	
        private String sDialog_Type = "";
        private String sMessage = "";

        protected GetLineAccountListTask(emProcessDialogType isShowDialog) {
            super();
            this.isShowDialog = isShowDialog;
            sDialog_Type = this.isShowDialog.name();
        }

        // 執行前
        @Override
        protected void onPreExecute() {
        	
            super.onPreExecute();
            sMessage = "";
            success = false;
            
            TraceUtility.traceData(TraceType.debug, TAG, "GetLineAccountList.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
            case self:
            	// The self dialog is shown here and closed in onPostExecute. global and rate
            	// instead notify the handler with 10101 at 5% so the owner can draw a shared
            	// dialog.
            	dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, this.isCancelled());
            	break;
            case global:
            case rate:
            	Message oMessage = new Message(); // 產生訊息物件
		        Bundle oBundle = new Bundle();
		        
		        // isNoNetWork is always false at this point, because it is only set in
		        // doInBackground.
		        oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
		        oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
		        oBundle.putString("AsyncDialogType", sDialog_Type);
		        oBundle.putInt("AsyncDialogRate", 5);
	        	
			    oMessage.setData(oBundle);
			    oMessage.what= MSG_SET_DIALOG_S_BACK;
			    handler.sendMessage(oMessage);
	        	break;
            }
        }

        // 執行中
        @Override
        protected Boolean doInBackground(String... sParam) {
        	// Requires at least two parameters, bind_type then liff_type. They are read before the
        	// network check, so fewer than two throws before any message is sent.
        	String _bind_type = sParam[0];
        	String _liff_type = sParam[1];
        	
        	if (McpUtility.chk3G_WifiIsConnect(context)) { // 檢查是否有網路存在
				try {      	
					List<Pair> postData = new ArrayList<Pair>();		
					postData.add(new Pair<String, String>("token", getUserToken()));
					postData.add(new Pair<String, String>("bind_type", _bind_type));
					postData.add(new Pair<String, String>("liff_type", _liff_type));
					
					ParamSigner signer = new ParamSigner(); 
		    	    signer.addParams(postData);
		    	    // The signature covers only the pairs added before signing, so "sig" must be
		    	    // appended last and nothing may be added after it.
		    	    postData.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
				 
				    infoGetLineAccountList = AppUtility.dataprocess.getLineAccountList(postData);  
				    success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString(appAsyncTaskCode.getErrMsg());
				}
			}else{
				// 提示無網路
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
       	
        	Message oMessage = new Message(); // 產生訊息物件
	        Bundle oBundle = new Bundle();
	        
	        oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
	        oBundle.putString("AsyncDialogType", sDialog_Type);
	        // The rate-100 message 10103 is sent from the worker thread whether or not the request
	        // succeeded, and even when the dialog type is none or self.
	        oBundle.putInt("AsyncDialogRate", 100);
        	
		    oMessage.setData(oBundle);
		    oMessage.what= MSG_SET_DIALOG_C_BACK;
		    handler.sendMessage(oMessage);
		    return success;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            
            switch (isShowDialog) {
            case self:
            	closeLoading(dialog); // 執行關閉loading
    		    break;
            case rate:
            case global:
            	Message oMessage = new Message(); // 產生訊息物件
    		    Bundle oBundle = new Bundle();
    		    
    		    oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
    		    oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
    		    oBundle.putString("AsyncDialogType", sDialog_Type);
    		    oBundle.putInt("AsyncDialogRate", 100);
            	
    		    oMessage.setData(oBundle);
    		    oMessage.what= MSG_SET_DIALOG_E_BACK;
    		    handler.sendMessage(oMessage);
            	break;
            }
            
            Message oMessage = new Message(); // 產生訊息物件
		    Bundle oBundle = new Bundle();
		    
		    oBundle.putBoolean("AsyncStatus", isSuccess);
		    oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			// Without a network, or after an exception, infoGetLineAccountList is still null when
			// it is converted here.
			oBundle.putString("AsyncData", InfoGetLineAccountList.convItemToString(infoGetLineAccountList));
			oBundle.putString("AsyncErrMsg", sMessage);     		
			
			oMessage.setData(oBundle);
			oMessage.what= MSG_SET_GetLineAccountList_BACK;
			
			handler.sendMessage(oMessage);
        }
	}
	
	/**
	 * Runs one of three signed requests chosen by the AsyncTaskCode given at construction. Only
	 * tc_GetExtendSQLite, tc_GetSQLiteVersion and tc_GetDataAuthByUser do work, and any other code
	 * skips the request and reports as 10100.
	 */
	public class ProcExtendSQLiteTask extends AsyncTask<String, Void, Boolean> {

		private boolean success = false;
        private ProgressDialog dialog = null;
        private emProcessDialogType isShowDialog = emProcessDialogType.none;
        private AppAsyncTaskCode appAsyncTaskCode = null;
        private boolean isNoNetWork = false;

        private String sReturnData = "";
        private String sMessage = "";
        private String sDialog_Type = "";
        
        private String sExtend_id = "";
        private String sLocal_version = "";
        private String sQryDiffUpdate = "";
        private String sFileDownloadPath = "";
        private String sSyncDT = "";
        private String sCustCount = "";
        private String sParam = "";

        protected ProcExtendSQLiteTask(emProcessDialogType isShowDialog, AppAsyncTaskCode appAsyncTaskCode) {
            super();
            this.isShowDialog = isShowDialog;
            this.sDialog_Type = this.isShowDialog.name();
            this.appAsyncTaskCode = appAsyncTaskCode;
        }

        // 執行前
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sMessage = "";
            success = false;
            
            // The trace tag names ProcFlowFormDataTask, although this is ProcExtendSQLiteTask.
            TraceUtility.traceData(TraceType.debug, TAG, "ProcFlowFormDataTask.onPreExecute.isShowDialog=" + sDialog_Type);
            switch (isShowDialog) {
            case self:
            	dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, this.isCancelled());
            	break;
            case global:
            case rate:
            	Message oMessage = new Message(); // 產生訊息物件
		        Bundle oBundle = new Bundle();
		        
		        oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
		        oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
		        oBundle.putString("AsyncDialogType", sDialog_Type);
		        oBundle.putInt("AsyncDialogRate", 5);
	        	
			    oMessage.setData(oBundle);
			    oMessage.what= MSG_SET_DIALOG_S_BACK;
			    handler.sendMessage(oMessage);
	        	break;
            }
        }

        // 執行中
        @Override
        protected Boolean doInBackground(String... sParam) {
        	  // 取得傳遞參數
        	switch (appAsyncTaskCode) {
        	case tc_GetExtendSQLite:
	           	// tc_GetExtendSQLite needs at least four parameters: extend_id, download path,
	           	// local version and the diff flag "Y". Fewer than four throws outside any try
	           	// block.
	           	sExtend_id = sParam[0];
	           	sFileDownloadPath = sParam[1];
	           	sLocal_version = sParam[2];
	           	sQryDiffUpdate = sParam[3];
	           	break;
	        case tc_GetDataAuthByUser:
	        	// The parameter is optional here. Without it "param" is sent as an empty string.
	        	if (sParam != null && sParam.length > 0) {
	        		this.sParam = sParam[0];
				}
	        	break;
			}
        	
        	if (McpUtility.chk3G_WifiIsConnect(context)) { // 檢查是否有網路存在
				try {      	
					List<Pair> postData = new ArrayList<Pair>();	
					
		        	switch (appAsyncTaskCode) {
	        		case tc_GetDataAuthByUser:
						try {      	
							postData = new ArrayList<Pair>();		
							postData.add(new Pair<String, String>("token", getUserToken()));		
							postData.add(new Pair<String, String>("param", this.sParam));
							
							ParamSigner signer = new ParamSigner(); 
				    	    signer.addParams(postData);
				    	    postData.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
						 
							// The three flags are passed unchanged to chkPrimaryKey. A non-empty
							// result is the error text, and the request is skipped.
							sMessage = chkPrimaryKey(appAsyncTaskCode, postData, new boolean[] {true, true, true});
							
							if (AppUtility.isEmptyString(sMessage)) {
								sReturnData = InfoGetDataAuthByUser.convItemToString(AppUtility.dataprocess.getDataAuthByUser(postData)); // 執行連線
								success = true;
							}
							
						} catch (Exception e) {
							sMessage = context.getResources().getString(R.string.err_GetDataAuthByUser_default);
						}
				        break;
		        	case tc_GetExtendSQLite:
		        		try {
							boolean _isNeedSync = true;
		        			ItemAppExtendDB _tmpItemAppExtendDB = AppUtility.baseDBHelper.findAppExtendDB(sExtend_id);
							// A full file download happens only while the row's update status is
							// WaitDownload. Otherwise only the diff step below can run.
							if (_tmpItemAppExtendDB.getUpdate_status().equals(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode())) {
								
								postData = new ArrayList<Pair>();		
								postData.add(new Pair<String, String>("token", getUserToken()));
								postData.add(new Pair<String, String>("extend_id", sExtend_id));
								postData.add(new Pair<String, String>("local_version", sLocal_version));
								
								ParamSigner signer = new ParamSigner(); 
					    	    signer.addParams(postData);
					    	    postData.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
								 		
								ItemAppStatus _itemAppStatus = AppUtility.dataprocess.downloadExtendDBFile(sFileDownloadPath, postData, appAsyncTaskCode, handler); // 執行連線
								sReturnData = ItemAppStatus.convItemToString(_itemAppStatus);
								// Status "-1" from the download blocks the diff query, and any
								// other status allows it.
								_isNeedSync = _itemAppStatus.getStatus().equalsIgnoreCase("-1") ? false: true;
								TraceUtility.traceData(TraceType.verbose, TAG, "OOOO callDownloadDBFileTask.DV_last_sync_update_status = " + ItemAppExtendDB.emUpdateStatus.WaitChange.getCode());
							}
							
							// 查詢差異更新
			        		if (sQryDiffUpdate.equals("Y") && _isNeedSync && _tmpItemAppExtendDB.getLast_sync_update_status().equals(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode())) {
								String _last_sync_dttm = _tmpItemAppExtendDB.getLast_sync_dttm();
			        			String _db_ver_new = _tmpItemAppExtendDB.getDb_ver_new();
			        			TraceUtility.traceData(TraceType.verbose, TAG, "OOOO ProcExtendSQLiteTask.tc_GetExtendSQLite.getDb_ver_new = " + _db_ver_new);
			        			TraceUtility.traceData(TraceType.verbose, TAG, "OOOO ProcExtendSQLiteTask.tc_GetExtendSQLite.mItemAppExtendDB = " + ItemAppExtendDB.convItemToString(_tmpItemAppExtendDB));
			        			TraceUtility.traceData(TraceType.verbose, TAG, "OOOO ProcExtendSQLiteTask.tc_GetExtendSQLite.last_sync_dttm = " + _last_sync_dttm);

								postData = new ArrayList<Pair>();		
								postData.add(new Pair<String, String>("token", getUserToken()));
								postData.add(new Pair<String, String>("extend_id", sExtend_id));
								postData.add(new Pair<String, String>("last_sync_dttm", _last_sync_dttm));
								postData.add(new Pair<String, String>("sqlite_ver", _db_ver_new));
								
								ParamSigner signer = new ParamSigner(); 
					    	    signer.addParams(postData);
					    	    postData.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));

					    	    String _tmpZipName = "sqlitediff_" + sExtend_id;
					    	    String sInfoGetExtendSQLiteDiff = AppUtility.dataprocess.getExtendSQLiteDiff(postData, appAsyncTaskCode, handler, _tmpZipName, false); // 執行連線
								// 更新DB狀態為有異動
								AppUtility.baseDBHelper.updateDbVersionSyncStatus(sExtend_id, ItemAppExtendDB.emUpdateStatus.WaitChange.getCode());
								TraceUtility.traceData(TraceType.verbose, TAG, "OOOO callDownloadDBFileTask.DV_last_sync_update_status = " + ItemAppExtendDB.emUpdateStatus.WaitChange.getCode());
								TraceUtility.traceData(TraceType.verbose, TAG, "sInfoGetExtendSQLiteDiff = " + sInfoGetExtendSQLiteDiff);
			        		}
							// success becomes true even when neither the download nor the diff
							// ran, because the row was in neither WaitDownload state.
							success = true;
						} catch (Exception e) {
							sMessage = context.getResources().getString(R.string.err_GetExtendSQLite_default);
						}	           	
			        	break;
		        	case tc_GetSQLiteVersion:
		        		try {
							postData = new ArrayList<Pair>();		
							postData.add(new Pair<String, String>("token", getUserToken()));

							ParamSigner signer = new ParamSigner(); 
				    	    signer.addParams(postData);
				    	    postData.add(new Pair<String, String>("sig", ParamSigner.sign(signer, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)))));
								 
							InfoGetSQLiteVersion _InfoGetSQLiteVersion = AppUtility.dataprocess.getSQLiteVersion(postData); // 執行連線
							sReturnData = InfoGetSQLiteVersion.convItemToString(_InfoGetSQLiteVersion);

							success = true;
						} catch (Exception e) {
							sMessage = context.getResources().getString(R.string.err_GetSQLiteVersion_default);
						}
		        		break;
		        	default:
		        		break;
		        	}
				} catch (Exception e) {
					// This outer catch only sees failures outside the per-code try blocks. The
					// task's error ID is put in front of the generic system message.
					sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);
				}
			}else{
				// 提示無網路
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
        	
			// Mirrors the guard in onPostExecute, so on success the 10102 rate update is sent
			// twice: once from the worker thread and once from the UI thread.
			if (sMessage.equalsIgnoreCase("")) {
	        	Message oMessage = new Message(); // 產生訊息物件
		        Bundle oBundle = new Bundle();
		        
		        oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
		        oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
		        oBundle.putString("AsyncDialogType", sDialog_Type);
		        oBundle.putInt("AsyncDialogRate", 100);
	        	
			    oMessage.setData(oBundle);
			    oMessage.what= MSG_SET_DIALOG_E_BACK;
			    handler.sendMessage(oMessage);
	        }
		    
		    return success;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            
            switch (isShowDialog) {
            case self:
            	closeLoading(dialog); // 執行關閉loading
    		    break;
            case rate:
            case global:
            	// Progress 100 is only reported when there is no error message. On failure the
            	// dialog owner sees no 10102 and must rely on the result message carrying
            	// AsyncErrMsg.
            	if (sMessage.equalsIgnoreCase("")) {
	            	Message oMessage = new Message(); // 產生訊息物件
	    		    Bundle oBundle = new Bundle();
	    		    
	    		    oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
	    		    oBundle.putString("AsyncTask", appAsyncTaskCode.getCode());
	    		    oBundle.putString("AsyncDialogType", sDialog_Type);
	    		    oBundle.putInt("AsyncDialogRate", 100);
	            	
	    		    oMessage.setData(oBundle);
	    		    oMessage.what= MSG_SET_DIALOG_E_BACK;
	    		    handler.sendMessage(oMessage);
            	} 
            	break;
            }
            
            Message oMessage = new Message(); // 產生訊息物件
		    Bundle oBundle = new Bundle();
		    
		    oBundle.putBoolean("AsyncStatus", isSuccess);
		    oBundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			oBundle.putString("AsyncData", sReturnData);
			oBundle.putString("AsyncErrMsg", sMessage);

			switch (appAsyncTaskCode) {
				// The owner tells which call finished by message code: 14702 for the extend DB,
				// which also carries Extend_id, 14701 for the version, and 14703 for auth, which
				// carries the parameter sent.
				case tc_GetExtendSQLite:
		        	oBundle.putString("Extend_id", sExtend_id);
		        	oMessage.what= MSG_SET_GetExtendSQLite_BACK;
		        	break;
		        case tc_GetSQLiteVersion:
		        	oMessage.what= MSG_SET_GetSQLiteVersion_BACK;
		        	break;
				case tc_GetDataAuthByUser:
		        	oBundle.putString("Async_Param", sParam);
		        	oMessage.what= MSG_SET_GetDataAuthByUser_BACK;
		        	break;
		        default:
		        	oMessage.what= MSG_SET_NONE_BACK;
		        	break;
			}
			
			oMessage.setData(oBundle);
			handler.sendMessage(oMessage);
        }
	}

    /*
     * Holds the inner task classes. They all share this instance's context and handler and report back
     * only through handler messages. Both fields must be set before any task runs.
     */
	/**
	 * Processes the PI route list and PI route point list tasks.
	 */
	public class ProcPiTask extends AsyncTask<String, Void, Boolean> {
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage = "";
		private String sReturnData = "";
		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private String sDialog_Type = "";
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
		private String pi_enable = "";
		private String pi_route_sn = "";
		/**
		 * ProcPiTask(dialog type: own, static dialog, rate dialog).
		 *
		 * @param _isShowDialog the is show dialog
		 * @param _emType the em type
		 */
		protected ProcPiTask(emProcessDialogType _isShowDialog, AppApiUtility.AppAsyncTaskCode _emType) {
			isShowDialog = _isShowDialog;
			sDialog_Type = _isShowDialog.name();
			appAsyncTaskCode = _emType;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMessage = "";
			success = false;
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "ProcFlowFormDataTask.onPreExecute.isShowDialog=" + sDialog_Type);
			switch(isShowDialog) {
				case self:
					// The dialog returned here is kept so that onPostExecute closes the same
					// instance.
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
					break;
				case global:
				case rate:
					//send msg to main thread, to show static dialog.
					Message msgs = new Message();
					Bundle bundles = new Bundle();
					// isNoNetWork is always false at this point. It is set only later, in
					// doInBackground.
					bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
					bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
					bundles.putString("AsyncDialogType", sDialog_Type);
					// The start rate is 5 here. GetServerTask and ForgetTask start at 0, and every
					// close message carries 100.
					bundles.putInt("AsyncDialogRate", 5);
					msgs.setData(bundles);
					// Message 10101 asks the main thread to show the shared dialog, and 10102 asks
					// it to close it. Both carry AsyncTask, the task code, so the receiver can
					// tell overlapping tasks apart.
					msgs.what = MSG_SET_DIALOG_S_BACK;
					handler.sendMessage(msgs);
					break;
				default:
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// Parameter order depends on the task code. For tc_GetPiRouteList, params[0] is
			// pi_enable. For tc_GetPiRoutePointList, params[0] is pi_route_sn and params[1] is
			// pi_enable. A shorter array throws here, before the network check and outside any
			// try.
			switch(appAsyncTaskCode) {
				case tc_GetPiRouteList:
					pi_enable = params[0];
					break;
				case tc_GetPiRoutePointList:
					pi_route_sn = params[0];
					pi_enable = params[1];
					break;
				default:
					break;
			}
			if(McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					switch(appAsyncTaskCode) {
						case tc_GetPiRouteList:
							try {
								List<Pair<String, String>> params_pair = new ArrayList<Pair<String, String>>();
								params_pair.add(new Pair<String, String>("token", getUserToken()));
								params_pair.add(new Pair<String, String>("pi_enable", pi_enable));
								ParamSigner sig = new ParamSigner();
								sig.putParams(params_pair);
								// The signature covers only the pairs added so far. "sig" must be
								// appended after signing and must stay last. Adding a pair after
								// this point leaves it unsigned.
								String authsig = ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
								params_pair.add(new Pair<String, String>("sig", authsig));			
								InfoGetPiRouteList infoGetPiRouteList = AppUtility.dataprocess.getPiRouteList(params_pair);
								sReturnData = InfoGetPiRouteList.convItemToString(infoGetPiRouteList);
								success = true;
							} catch (Exception e) {
								// Inner catches cover request and parse failures for each code.
								// The outer catch only sees exceptions thrown outside them.
								sMessage = context.getResources().getString(R.string.err_GetExtendSQLiteDiff_default);
							}
							break;
						case tc_GetPiRoutePointList:
							try {
								List<Pair<String, String>> params_pair = new ArrayList<Pair<String, String>>();
								params_pair.add(new Pair<String, String>("token", getUserToken()));
								params_pair.add(new Pair<String, String>("pi_route_sn", pi_route_sn));
								params_pair.add(new Pair<String, String>("pi_enable", pi_enable));
								
								ParamSigner sig = new ParamSigner();
								sig.putParams(params_pair);
								String authsig = ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
								params_pair.add(new Pair<String, String>("sig", authsig));
								InfoGetPiRoutePointList infoGetPiRoutePointList = AppUtility.dataprocess.getPiRoutePointList(params_pair);
								sReturnData = InfoGetPiRoutePointList.convItemToString(infoGetPiRoutePointList);
								success = true;
							} catch (Exception e) {
								sMessage = context.getResources().getString(R.string.err_GetExtendSQLiteDiff_default);
							}
							break;
						default:
							break;
					}
				} catch (Exception e) {
					// The message is prefixed with the task's error id, so this text differs from
					// the per-case messages above.
					sMessage = appAsyncTaskCode.getErrID() + context.getResources().getString(R.string.err_System_default);
				}
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			//send msg to main thread, to stop static dialog.
			if(sMessage.equalsIgnoreCase("")) {
				Message msgs = new Message();
				Bundle bundles = new Bundle();
				bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
				bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
				bundles.putString("AsyncDialogType", sDialog_Type);
				bundles.putInt("AsyncDialogRate", 100);
				msgs.setData(bundles);
				msgs.what = MSG_SET_DIALOG_E_BACK;
				handler.sendMessage(msgs);
			}
			return success;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			switch(isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
				case global:
				case rate:
					//send msg to main thread, to stop static dialog.
					if(sMessage.equalsIgnoreCase("")) {
						Message msgs = new Message();
						Bundle bundles = new Bundle();
						bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
						bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
						bundles.putString("AsyncDialogType", sDialog_Type);
						bundles.putInt("AsyncDialogRate", 100);
						msgs.setData(bundles);
						msgs.what = MSG_SET_DIALOG_E_BACK;
						handler.sendMessage(msgs);
					}
					break;
				default:
			}
			// The result message is always sent, on success and failure alike. AsyncStatus and
			// AsyncErrMsg tell the receiver which case it is, and AsyncData stays "" unless the
			// request succeeded.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", sReturnData);
			bundle.putString("AsyncErrMsg", sMessage);
			// The result code is chosen from the task code: 16200 for route lists, 16201 for route
			// point lists, and 10100 for anything else.
			switch (appAsyncTaskCode) {
				case tc_GetPiRouteList:
					msg.what = MSG_SET_GetPiRouteListTask_BACK;
					break;
				case tc_GetPiRoutePointList:
					msg.what = MSG_SET_GetPiRoutePointListTask_BACK;
					break;
				default:
					msg.what = MSG_SET_NONE_BACK;
					break;
			}
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}
	/**
	 * Processes GetServer task.
	 */
	public class GetServerTask extends AsyncTask<String, Void, Boolean> {
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage = "";
		private InfoGetServer infoGetServer=null;
		private ProgressDialog dialog = null;
		
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private String sDialog_Type = "";
		/**
		 * GetServerTask(dialog type: own, static dialog, rate dialog).
		 *
		 * @param _isShowDialog the is show dialog
		 * @param _emType the em type
		 */
		protected GetServerTask(emProcessDialogType _isShowDialog, AppApiUtility.AppAsyncTaskCode _emType) {
			isShowDialog = _isShowDialog;
			sDialog_Type = _isShowDialog.name();
			appAsyncTaskCode = _emType;
		}
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
		
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The result fields are reset before each run, so a failed run never reports data from
			// an earlier one.
			infoGetServer = null;
			sMessage = "";
			success = false;
			switch(isShowDialog) {
				case self:
					dialog = showLoading(context, appAsyncTaskCode.getLoadMsg(), dialog, isCancelled());
					break;
				case global:
				case rate:
					Message msgs = new Message();
					Bundle bundles = new Bundle();
					bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
					bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
					bundles.putString("AsyncDialogType", sDialog_Type);
					bundles.putInt("AsyncDialogRate", 0);
					msgs.setData(bundles);
					msgs.what = MSG_SET_DIALOG_S_BACK;
					handler.sendMessage(msgs);
					break;
				default:
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is required. The server request is signed with root_id alone and no token.
			String root_id = params[0];
			if(McpUtility.chk3G_WifiIsConnect(context)) {
				try {
					List<Pair<String, String>> params_pair = new ArrayList<Pair<String, String>>();
					params_pair.add(new Pair<String, String>("root_id", root_id));
					
					ParamSigner sig = new ParamSigner();
					sig.putParams(params_pair);
					String authsig = ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
					params_pair.add(new Pair<String, String>("sig", authsig));
					
					infoGetServer = AppUtility.dataprocess.getServer(params_pair);
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString(R.string.err_GetServer_default);
				}
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			return success;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Here the result is sent before the dialog is closed, which is the reverse of
			// ProcPiTask. The receiver gets the data while the dialog is still showing.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			// On failure infoGetServer is still null from onPreExecute, and that null is what gets
			// converted.
			bundle.putString("AsyncData", InfoGetServer.convItemToString(infoGetServer));
			bundle.putString("AsyncErrMsg", sMessage);
			// tc_GetServer and tc_GetServer2 share this request but report under different codes:
			// 13000 and 15700.
			switch (appAsyncTaskCode) {
			case tc_GetServer:
				msg.what = MSG_SET_GetServer_BACK;
				break;
			case tc_GetServer2:
				msg.what = MSG_SET_GetServer2_BACK;
				break;
			default:
				msg.what = MSG_SET_NONE_BACK;
				break;
			}
			msg.setData(bundle);
			handler.sendMessage(msg);

			switch(isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
				case global:
				case rate:
					Message msgs = new Message();
					Bundle bundles = new Bundle();
					bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
					bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
					bundles.putString("AsyncDialogType", sDialog_Type);
					// For global and rate, close is sent unconditionally, unlike ProcPiTask. A
					// failed or offline run still clears the shared dialog.
					bundles.putInt("AsyncDialogRate", 100);
					msgs.setData(bundles);
					msgs.what = MSG_SET_DIALOG_E_BACK;
					handler.sendMessage(msgs);
					break;
				default:
			}
		}
		
	}
	public class ForgetTask extends AsyncTask<String, Void, Boolean> {
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage = "";
		private InfoLoginApp loginedInfo=null;
		private ProgressDialog dialog = null;
		private emProcessDialogType isShowDialog = emProcessDialogType.none;
		private String sDialog_Type = "";
		/**
		 * ForgetTask(dialog type: own, static dialog, rate dialog).
		 *
		 * @param _isShowDialog the is show dialog
		 */
		protected ForgetTask(emProcessDialogType _isShowDialog) {
			isShowDialog = _isShowDialog;
			sDialog_Type = _isShowDialog.name();
		}
		/**
		 * This task code is fixed. It only supplies the code sent with the dialog messages, while
		 * the result always goes out as 15800.
		 */
		private AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_Forget;
		
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loginedInfo = null;
			sMessage = "";
			success = false;
			switch(isShowDialog) {
				case self:
					dialog = showLoading(context, R.string.src_uti_msgCheckWaiting, dialog, isCancelled());
					break;
				case global:
				case rate:
					Message msgs = new Message();
					Bundle bundles = new Bundle();
					bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
					bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
					bundles.putString("AsyncDialogType", sDialog_Type);
					bundles.putInt("AsyncDialogRate", 0);
					msgs.setData(bundles);
					msgs.what = MSG_SET_DIALOG_S_BACK;
					handler.sendMessage(msgs);
					break;
				default:
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			String rootid = params[0];
			String userid = params[1];
			int apiVersion = 0;
			// params[2] is parsed before both the network check and the empty-string check, so it
			// must be a numeric string. An empty or non-numeric value throws out of doInBackground
			// instead of producing err_msg_param_error.
			apiVersion=Integer.valueOf(params[2]);
			if(McpUtility.chk3G_WifiIsConnect(context)) {
				// All three arguments must be non-empty before any request is built. Otherwise
				// only a parameter error is reported and success stays false.
				if ((!AppUtility.isEmptyString(rootid)) && (!AppUtility.isEmptyString(userid)) && (!AppUtility.isEmptyString(params[2]))){
					try {
						List<Pair<String, String>> params_pair = new ArrayList<Pair<String, String>>();
							
						params_pair
								.add(new Pair<String, String>("rootid", rootid));
						params_pair
								.add(new Pair<String, String>("userid", userid));
							
						params_pair.add(new Pair<String, String>("lang", LanguageUtility.getApiLanguageParam(AppUtility.lang_setting)));
						// src and lang are added before signing, so they are covered by the
						// signature.
						params_pair.add(new Pair<String, String>("src", "2"));
						ParamSigner sig = new ParamSigner();
						sig.putParams(params_pair);
						String authsig = ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
						params_pair.add(new Pair<String, String>("sig", authsig));
						
						// apiVersion is passed alongside the signed pairs and is not itself
						// signed.
						loginedInfo = AppUtility.dataprocess.forget(params_pair,apiVersion);
						success = true;
					} catch (Exception e) {
						sMessage = context.getResources().getString(R.string.err_LOGIN_default);
					}
				} else {
					sMessage = context.getResources().getString(R.string.err_msg_param_error);
				}
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			return success;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			
			bundle.putString("AsyncData", InfoLoginApp.convItemToString(loginedInfo));
			
			bundle.putString("AsyncErrMsg", sMessage);
			msg.what = MSG_SET_Forget_BACK;
			msg.setData(bundle);
			handler.sendMessage(msg);

			switch(isShowDialog) {
				case self:
					closeLoading(dialog);
					break;
				case global:
				case rate:
					Message msgs = new Message();
					Bundle bundles = new Bundle();
					bundles.putBoolean("AsyncNoNetwork", isNoNetWork);
					bundles.putString("AsyncTask", appAsyncTaskCode.getCode());
					bundles.putString("AsyncDialogType", sDialog_Type);
					bundles.putInt("AsyncDialogRate", 100);
					msgs.setData(bundles);
					msgs.what = MSG_SET_DIALOG_E_BACK;
					handler.sendMessage(msgs);
					break;
				default:
			}
		}
		
	}
	public class GetTagsListTask extends AsyncTask<String, Void, Boolean> {
		private boolean success;
		private boolean isNoNetWork = false;
		private String sMessage = "";
		private InfoGetTagsList infoGetTagsList=null;
		private ProgressDialog dialog = null;
		/**
		 * Unlike the other tasks, this one takes a plain flag. It has only its own loading dialog
		 * and never sends the shared dialog messages.
		 */
		private boolean isShowDialog;
		
		/**
		 * GetTagsListTask(show own loading dialog or not).
		 *
		 * @param _isShowDialog the is show dialog
		 */
		protected GetTagsListTask(boolean _isShowDialog) {
			isShowDialog = _isShowDialog;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			infoGetTagsList = null;
			sMessage = "";
			success = false;
			if(isShowDialog) {
				dialog = showLoading(context, R.string.src_uti_msgQueryWaiting, dialog, isCancelled());
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			if(McpUtility.chk3G_WifiIsConnect(context)) {
				// A null or empty params array is allowed. job_sn then stays "" and is still sent
				// and signed.
				String job_sn = "";
				if(params!=null) {
					if(params.length>0) {
						job_sn = params[0];
					}
				}
				try {
					List<Pair<String, String>> params_pair = new ArrayList<Pair<String, String>>();
					params_pair.add(new Pair<String, String>("token", getUserToken()));
					params_pair.add(new Pair<String, String>("job_sn", job_sn));
					
					ParamSigner sig = new ParamSigner();
					sig.putParams(params_pair);
					String authsig = ParamSigner.sign(sig, AppConfig.getSignatureKey(context.getResources().getString(R.string.appkey)));
					params_pair.add(new Pair<String, String>("sig", authsig));
					
					infoGetTagsList = AppUtility.dataprocess.getTagsList(params_pair);
					success = true;
				} catch (Exception e) {
					sMessage = context.getResources().getString(R.string.err_GetJobCanDelAssignList_default);
				}
			} else {
				sMessage = context.getResources().getString(R.string.http_netNotConnect);
				isNoNetWork = true;
			}
			return success;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("AsyncStatus", result);
			bundle.putBoolean("AsyncNoNetwork", isNoNetWork);
			bundle.putString("AsyncData", InfoGetTagsList.convItemToString(infoGetTagsList));
			bundle.putString("AsyncErrMsg", sMessage);
			// The result is always reported under 10306, and the dialog is closed only after the
			// result is sent.
			msg.what = MSG_SET_GetTagsList_BACK;
			msg.setData(bundle);
			handler.sendMessage(msg);

			if(isShowDialog) {
				closeLoading(dialog);
			}
		}
		
	}

}
