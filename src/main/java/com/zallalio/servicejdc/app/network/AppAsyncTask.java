package com.zallalio.servicejdc.app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.List;

/**
 * Creates the per-API network tasks and holds the shared context, UI handler and application
 * object they use. Results are reported through the handler using the MSG_SET_*_BACK codes, with
 * data in a Bundle under the BUNDLE_Async_* keys.
 */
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
    private String chkPrimaryKey(AppApiUtility.AppAsyncTaskCode pTaskCode, List<Pair> pParameters, boolean[] pPrimaryKey) {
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

}
