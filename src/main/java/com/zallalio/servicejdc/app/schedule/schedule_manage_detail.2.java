package com.zallalio.servicejdc.app.schedule;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAddJobAssign;
import com.zallalio.servicejdc.app.info.InfoCancelJob;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetFormDataListByJob;
import com.zallalio.servicejdc.app.info.InfoGetJobAssignChangeList;
import com.zallalio.servicejdc.app.info.InfoGetJobCanDelAssignList;
import com.zallalio.servicejdc.app.info.InfoGetJobDetailForManager;
import com.zallalio.servicejdc.app.info.InfoGetJobTemplate;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * 排程管理，案件詳細資料
 */
public class schedule_manage_detail extends AppBaseActivity {

    public static final String TAG;

    //region 參數宣告

    public enum NowJobAssignStatus {
        getJobAddAssignList,//案件-取得可新增指派人員清單
        addJobAssign,       //案件-新增指派人員
        addJobAssignSelf,   //案件-新增自己指派
        getJobDelAssignList,//案件-取得可取消指派人員清單
        cancelJob,          //案件-取消案件
        getJobDetailForManager,//案件-取得案件內容(排程管理)
        getImage,           //案件-取得圖片
        getFormDataListByJob,//案件-取得表單填寫結果
        getFormDataByReplyID,//案件-取得表單填寫結果內容
        app_ConflictConfirm,//案件-指派-確認衝突資料清單
        getJobTemplateTask, //取得客訴紀錄範本清單
        copyTask,           //取得參考舊案
        none
    }

    private Context mContext;
    private ProgressDialogHelper rateDialog;//進度條
    private Intent intent;
    private ItemJobsInfo itemJobsInfo;//案件資訊
    private ItemCustsInfo itemCustsInfo;//客戶資訊
    private List<ItemReplyFormData> lstItemReplyFormData = null;//表單填寫結果清單
    private List<ItemListData> lstDataListItem_ReplyFormData = null;

    private Dialog alertdig;//對話框
    private AlertDialogHelper alertDialogHelper;//訊息視窗
    private Dialog alertdig_action;
    private ItemCancelJob itemCancelJob;
    private AppAsyncTask.GetJobTemplateTask getJobTemplateTask;
    private List<ItemAssignUser> lstItemAssignUser_AllUser = null;
    private List<ItemListData> lstItemListData_AllUser = new ArrayList<>();
    private boolean isEdit = false;
    /**
     * Job serial number used when the detail is reloaded or an assignee is added, including the
     * retries after a re-login.
     */
    private String strJOBSN = "";
    private String DEFAULT_ERROR_MSG = "";//非同步錯誤訊息預設字串
    private String gForm_id = "";//目前選擇的表單代碼
    private String gReply_id = "";//目前選擇的表單張號
    /**
     * User serial number from the last add-assignee request. The retry reuses it, and it is
     * appended to sASSIGNED_USER_SN once the add succeeds.
     */
    private String strAddUser_sn = "";
    /**
     * Assigned user serial numbers joined by AppConfig.strDOT, with no leading separator.
     */
    private String sASSIGNED_USER_SN = "";//案件的指派人員User_sn
    private String gstrDownLoad_FileName = "";//下載檔名
    //endregion 參數宣告
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    /**
     * Dispatches async results by msg.what. Each result branch reads AsyncStatus, AsyncErrMsg and
     * AsyncData from the bundle and ends with an empty message on success. An error dialog is
     * shown only when nowJobAssignStatus is still none, because a pending re-login must keep the
     * loading state up and show no error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int intRate = 0;
            AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
            switch (msg.what) {
                // Re-login result. A non-empty strResMsg sends the user to the login flow.
                // blnIsOtherLogin is true only when the server status is "-2". An empty message
                // means the login succeeded, so the action stored in nowJobAssignStatus is re-run.
                case 10002:
                    //desc:重新登入
                    boolean blnNoNetwork = b.getBoolean("AsyncNoNetwork");
                    boolean blnStatus = b.getBoolean("AsyncStatus");
                    String strResMsg = b.getString("AsyncErrMsg");
                    String strData = b.getString("AsyncData");
                    if (blnStatus) {
                        InfoLoginApp itemResult = InfoLoginApp.convStringToItem(strData);
                        boolean blnIsOtherLogin = false;
                        if (itemResult != null) {
                            if (itemResult.getStatus().equalsIgnoreCase("0")) {//成功
                                //desc:更新登入儲存資料
                                setLogin_SuccParam(itemResult);
                                //desc:是否有授權權限
                                setCanAttachFileFlag(itemResult.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                //desc:是否為其他裝置登入
                                blnIsOtherLogin = itemResult.getStatus().equalsIgnoreCase("-2");
                                //desc:錯誤訊息
                                strResMsg = itemResult.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strResMsg);
                            // When the reply cannot be parsed and no transport error was given, a
                            // default login error is used, so the login flow is always entered
                            // with a reason.
                            if (strResMsg.equalsIgnoreCase(""))
                                strResMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        //desc:執行登入作業
                        if (!isEmptyString(strResMsg)) {
                            startLogin(schedule_manage_detail.this, strResMsg, blnIsOtherLogin, strData);
                        } else {
                            //desc:重新登入結束
                            setIsRunReLogin(false);
                            //desc:重新執行目前失敗動作
                            switch (nowJobAssignStatus) {
                                case getJobDetailForManager://執行取得案件資訊
                                    resetJobsInfo(strJOBSN, false);
                                    break;
                                case addJobAssignSelf://新增指派人員
                                    addJobAssign(strJOBSN, strAddUser_sn, false);
                                    break;
                                case getJobDelAssignList:// 取得可取消的指派人員清單
                                    getJobDelAssignList(itemJobsInfo.getJob_sn(), false);
                                    break;
                                case cancelJob://取消案件
                                    cancelJobAction(itemCancelJob, false);
                                    break;
                                case getFormDataListByJob://取得表單填寫結果
                                    getFormDataListByJob(itemJobsInfo.getJob_sn(), false);
                                    break;
                                case getFormDataByReplyID://取得表單填寫結果內容
                                    getFormDataByReplyID(gForm_id, gReply_id, false);
                                    break;
                                case getJobTemplateTask://取得客訴紀錄範本清單
                                    // "-1" requests the complaint record template list and "-2"
                                    // requests the reference old case. They must match the codes
                                    // used by the original callGetTemplate calls.
                                    callGetTemplate(itemJobsInfo.getJob_sn(), "-1", false);
                                    break;
                                case copyTask://取得參考舊案
                                    callGetTemplate(itemJobsInfo.getJob_sn(), "-2", false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                // Latest job detail for the manager view. On success itemJobsInfo and
                // itemCustsInfo are replaced and the screen is refreshed. The trace notes are
                // sorted before anything reads them.
                case 10402:
                    //desc:解析取得最新案件詳細資料
                    boolean blnStatus07_MSG_SET_GetJobDetailForManagerBACK = b.getBoolean("AsyncStatus");
                    boolean blnNoNetwork07_MSG_SET_GetJobDetailForManagerBACK = b.getBoolean("AsyncNoNetwork");
                    String strResMsg07_MSG_SET_GetJobDetailForManagerBACK = b.getString("AsyncErrMsg");
                    String strData07_MSG_SET_GetJobDetailForManagerBACK = b.getString("AsyncData");
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (blnStatus07_MSG_SET_GetJobDetailForManagerBACK) {
                        //desc:解析資料
                        InfoGetJobDetailForManager info = InfoGetJobDetailForManager.convStringToItem(strData07_MSG_SET_GetJobDetailForManagerBACK);
                        if (info != null) {
                            if (info.getStatus().equalsIgnoreCase("0")) {
                                // A status of "0" that carries no job_detail is treated as an
                                // error, so the old itemJobsInfo is kept rather than replaced with
                                // null.
                                if (info.getJob_detail() != null) {
                                    itemJobsInfo = info.getJob_detail();
                                    //region 解析處理紀錄清單(追蹤紀錄)
                                    itemJobsInfo.setTrace_note(sortTraceNote(itemJobsInfo.getTrace_note()));
                                    //endregion 解析處理紀錄清單(追蹤紀錄)
                                    //desc:取得客戶資料
                                    itemCustsInfo = info.getCusts_info();
                                } else
                                    strResMsg07_MSG_SET_GetJobDetailForManagerBACK = DEFAULT_ERROR_MSG;
                            } else if (info.getStatus().equalsIgnoreCase("-2")) {//權限不同
                                nowJobAssignStatus = NowJobAssignStatus.getJobDetailForManager;
                                reLoginBack(schedule_manage_detail.this, handler);
                            } else
                                strResMsg07_MSG_SET_GetJobDetailForManagerBACK = info.getMsg().equalsIgnoreCase("") ? DEFAULT_ERROR_MSG : info.getMsg();
                        } else if (strResMsg07_MSG_SET_GetJobDetailForManagerBACK.equalsIgnoreCase(""))
                            strResMsg07_MSG_SET_GetJobDetailForManagerBACK = DEFAULT_ERROR_MSG;
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strResMsg07_MSG_SET_GetJobDetailForManagerBACK);
                        if (strResMsg07_MSG_SET_GetJobDetailForManagerBACK.equalsIgnoreCase(""))
                            strResMsg07_MSG_SET_GetJobDetailForManagerBACK = DEFAULT_ERROR_MSG;
                    }
                    // refresh() runs only when no message was set. Any error leaves the previous
                    // data on screen and shows a dialog instead.
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {
                        if (!strResMsg07_MSG_SET_GetJobDetailForManagerBACK.equalsIgnoreCase("")) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResMsg07_MSG_SET_GetJobDetailForManagerBACK, true, AlertDialogHelper.MessageType.alert);
                        } else {
                            refresh();
                        }
                    }
                    break;
                // Template or reference-case result. On success the re-create dialog opens with
                // the source job, the template and the custom SLA. The fallback error text comes
                // from tc_GetJobTemplate.
                case 15501:
                    //desc:取得客訴記錄範本清單
                    boolean blobStatus8011 = b.getBoolean("AsyncStatus");
                    b.getBoolean("AsyncNoNetwork");
                    String errMsg8011 = b.getString("AsyncErrMsg");
                    String defaultErrMsg8011 = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetJobTemplate.getErrMsg());
                    String Data8011 = b.getString("AsyncData");
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (blobStatus8011) {
                        //desc:解析
                        InfoGetJobTemplate itemResult = InfoGetJobTemplate.convStringToItem(Data8011);
                        if (itemResult != null) {
                            if (itemResult.getStatus().equalsIgnoreCase("0")) { //成功
                                //desc:重新開始與參照舊案
                                showReNewJob(itemResult.getSrc_job_sn(), itemResult.getTemplate_info(), itemResult.getCustom_SLA());
                            } else if (itemResult.getStatus().equalsIgnoreCase("-2")) {
                                nowJobAssignStatus = NowJobAssignStatus.getJobTemplateTask;
                                reLoginBack(mContext, handler);
                            } else
                                errMsg8011 = itemResult.getMsg().equalsIgnoreCase("") ? defaultErrMsg8011 : itemResult.getMsg();
                        } else
                            errMsg8011 = defaultErrMsg8011;
                    } else {
                        if (errMsg8011.equalsIgnoreCase("")) errMsg8011 = defaultErrMsg8011;
                    }
                    // Unlike the detail branch, loading is closed before the message check, so it
                    // closes on success too.
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {
                        closeLoading();
                        if (!errMsg8011.equalsIgnoreCase(""))
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg8011, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                // Assignee change list. The list is cleared first, so a failed reply leaves it
                // null and no stale users are shown. On success the project and user-group lists
                // are stored before the change page opens, since that page may read them.
                case 15630:
                    //desc:取得指派人員異動清單
                    lstItemAssignUser_AllUser = null;
                    boolean blnStatus_MSG_SET_GetJobAssignChangeList_BACK = b.getBoolean("AsyncStatus");
                    boolean blnNoNetwork_MSG_SET_GetJobAssignChangeList_BACK = b.getBoolean("AsyncNoNetwork");
                    String strResMsg_MSG_SET_GetJobAssignChangeList_BACK = b.getString("AsyncErrMsg");
                    String strData_MSG_SET_GetJobAssignChangeList_BACK = b.getString("AsyncData");
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (blnStatus_MSG_SET_GetJobAssignChangeList_BACK) {
                        //desc:解析資料
                        InfoGetJobAssignChangeList info = InfoGetJobAssignChangeList.convStringToItem(strData_MSG_SET_GetJobAssignChangeList_BACK);
                        if (info != null) {
                            if (info.getStatus().equalsIgnoreCase("0")) {//查詢成功
                                lstItemAssignUser_AllUser = info.getData();
                                setProjectList(info.getProj());
                                setUsergroupList(info.getUsergroup());
                                launchScheduleJobAssignChangePage(lstItemAssignUser_AllUser, info.getJob_assignlist());
                            } else if (info.getStatus().equalsIgnoreCase("-2")) {
                                // A re-login is recorded as getJobAddAssignList, which the 10002
                                // branch has no case for, so no retry follows it.
                                nowJobAssignStatus = NowJobAssignStatus.getJobAddAssignList;
                                reLoginBack(schedule_manage_detail.this, handler);
                            } else {
                                //desc:無狀態屬性
                                strResMsg_MSG_SET_GetJobAssignChangeList_BACK = info.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetJobAssignList_default) : info.getMsg();
                            }
                        } else {
                            //desc:無法解析
                            strResMsg_MSG_SET_GetJobAssignChangeList_BACK = getResources().getString(R.string.err_GetJobAssignList_default);
                        }
                    } else if (strResMsg_MSG_SET_GetJobAssignChangeList_BACK.equalsIgnoreCase("")) {
                        strResMsg_MSG_SET_GetJobAssignChangeList_BACK = getResources().getString(R.string.err_GetJobAssignList_default);
                    }
                    //desc:執行後續動作
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {
                        closeLoading();
                        if (!strResMsg_MSG_SET_GetJobAssignChangeList_BACK.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResMsg_MSG_SET_GetJobAssignChangeList_BACK, false, AlertDialogHelper.MessageType.alert);
                        }
                    }
                    break;
                // Add-assignee result. "0" marks the screen as edited, "-3" is an assignment
                // conflict, and "-2" needs a re-login with the state taken from
                // getJobAssignStatus().
                case 10047:
                    //desc:新增指派人員
                    boolean blnStatus06_MSG_SET_ADD_ASSIGNED_BACK = b.getBoolean("AsyncStatus");
                    boolean blnNoNetwork06_MSG_SET_ADD_ASSIGNED_BACK = b.getBoolean("AsyncNoNetwork");
                    String strResMsg06_MSG_SET_ADD_ASSIGNED_BACK = b.getString("AsyncErrMsg");
                    String strData06_MSG_SET_ADD_ASSIGNED_BACK = b.getString("AsyncData");
                    nowJobAssignStatus = NowJobAssignStatus.none;

                    if (blnStatus06_MSG_SET_ADD_ASSIGNED_BACK) {
                        //desc:解析資料
                        InfoAddJobAssign info = InfoAddJobAssign.convStringToItem(strData06_MSG_SET_ADD_ASSIGNED_BACK);
                        if (info != null) {
                            if (info.getStatus().equalsIgnoreCase("0")) {//新增成功
                                isEdit = true;
                            } else if (info.getStatus().equalsIgnoreCase("-3")) //指派衝突:
                            {
                                nowJobAssignStatus = NowJobAssignStatus.app_ConflictConfirm;
                                showAddAssignedConflictMessage(info.getMsg());
                            } else if (info.getStatus().equalsIgnoreCase("-2")) {
                                nowJobAssignStatus = getJobAssignStatus();
                                reLoginBack(schedule_manage_detail.this, handler);
                            } else {
                                //desc:無狀態屬性
                                strResMsg06_MSG_SET_ADD_ASSIGNED_BACK = info.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_AddJobAssign_default) : info.getMsg();
                            }
                        } else {
                            //desc:無法解析
                            strResMsg06_MSG_SET_ADD_ASSIGNED_BACK = getResources().getString(R.string.err_AddJobAssign_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strResMsg06_MSG_SET_ADD_ASSIGNED_BACK);
                        if (strResMsg06_MSG_SET_ADD_ASSIGNED_BACK.equalsIgnoreCase(""))
                            strResMsg06_MSG_SET_ADD_ASSIGNED_BACK = getResources().getString(R.string.err_AddJobAssign_default);
                    }
                    //desc:執行畫面
                    if (nowJobAssignStatus == NowJobAssignStatus.app_ConflictConfirm) {
                        closeLoading();
                        return;
                    }
                    //desc:執行後續動作
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {
                        closeLoading();
                        if (!strResMsg06_MSG_SET_ADD_ASSIGNED_BACK.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResMsg06_MSG_SET_ADD_ASSIGNED_BACK, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            //desc:新增成功
                            showToast(getResources().getString(R.string.schedule_Detail_msg_add_assigned_success), Gravity.BOTTOM);
                            if (alertdig != null) {
                                alertdig.dismiss();
                                alertdig = null;
                            }
                            // Appends the new user with a separator only when the string is not
                            // empty. For example, "" plus A1 gives "A1", and "A1" plus B2 gives
                            // "A1", the separator, then "B2".
                            sASSIGNED_USER_SN = sASSIGNED_USER_SN + (isEmptyString(sASSIGNED_USER_SN) ? "" : AppConfig.strDOT) + strAddUser_sn;
                            // The detail is reloaded so the screen shows the new assignee. This
                            // happens only after the assign dialog is dismissed.
                            resetJobsInfo(strJOBSN, true);
                        }
                    }
                    break;
                // List of assignees that can be removed. The user list is cleared first, so a
                // failed reply leaves it null.
                case 10048:
                    //desc:取得可取消的指派人員清單
                    lstItemAssignUser_AllUser = null;
                    boolean blnStatus06_MSG_SET_GetJobCanDelAssignList_BACK = b.getBoolean("AsyncStatus");
                    boolean blnNoNetwork06_MSG_SET_GetJobCanDelAssignList_BACK = b.getBoolean("AsyncNoNetwork");
                    String strResMsg06_MSG_SET_GetJobCanDelAssignList_BACK = b.getString("AsyncErrMsg");
                    String strData06_MSG_SET_GetJobCanDelAssignList_BACK = b.getString("AsyncData");
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (blnStatus06_MSG_SET_GetJobCanDelAssignList_BACK) {
                        //desc:解析資料
                        InfoGetJobCanDelAssignList info = InfoGetJobCanDelAssignList.convStringToItem(strData06_MSG_SET_GetJobCanDelAssignList_BACK);
                        if (info != null) {
                            if (info.getStatus().equalsIgnoreCase("0")) {//查詢成功
                                lstItemAssignUser_AllUser = info.getData();
                                //desc:轉換listData
                                String strJsonData = "[";
                                for (int i = 0; i < lstItemAssignUser_AllUser.size(); i++) {
                                    strJsonData += (i > 0 ? AppConfig.strDOT : "") + "{'key':'" + lstItemAssignUser_AllUser.get(i).getUser_sn() + "','subject':'" + lstItemAssignUser_AllUser.get(i).getUser_name() + "(" + lstItemAssignUser_AllUser.get(i).getUser_id() + ")','is_select':false" +
                                            "}";
                                }
                                strJsonData += "]";

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetJobCanDelAssignList_BACK.strJsonData = " + strJsonData);
                                //desc:轉換lstData
                                lstItemListData_AllUser = ItemListData.convStringToList(strJsonData);
                                //desc:顯示複選對話框
                                if (alertdig == null || !alertdig.isShowing()) {
                                    String sTitle = getResources().getString(R.string.schedule_Detail_del_assigned_title);
                                    DialogFactory df = new DialogFactory();
                                    alertdig = df.createMultiSelectDialog(
                                            schedule_manage_detail.this,
                                            sTitle,
                                            lstItemListData_AllUser,
                                            handler_RemoveUser,
                                            false,
                                            false,
                                            3
                                    );
                                    alertdig.show();
                                }
                            } else if (info.getStatus().equalsIgnoreCase("-2")) {
                                nowJobAssignStatus = NowJobAssignStatus.getJobDelAssignList;
                                reLoginBack(schedule_manage_detail.this, handler);
                            } else {
                                //desc:無狀態屬性
                                strResMsg06_MSG_SET_GetJobCanDelAssignList_BACK = info.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetJobCanDelAssignList_default) : info.getMsg();
                            }
                        } else {
                            //desc:無法解析
                            strResMsg06_MSG_SET_GetJobCanDelAssignList_BACK = getResources().getString(R.string.err_GetJobCanDelAssignList_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strResMsg06_MSG_SET_GetJobCanDelAssignList_BACK);
                        if (strResMsg06_MSG_SET_GetJobCanDelAssignList_BACK.equalsIgnoreCase(""))
                            strResMsg06_MSG_SET_GetJobCanDelAssignList_BACK = getResources().getString(R.string.err_GetJobCanDelAssignList_default);
                    }
                    //desc:執行後續動作
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {
                        closeLoading();
                        if (!strResMsg06_MSG_SET_GetJobCanDelAssignList_BACK.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResMsg06_MSG_SET_GetJobCanDelAssignList_BACK, false, AlertDialogHelper.MessageType.alert);
                        }
                    }
                    break;
                // Cancel-job result. On success a JobDataRefresh broadcast carries the job serial
                // number followed by AppConfig.strDOT, so other screens can reload it.
                case 10060:
                    //desc:取消案件
                    boolean blnStatus23_MSG_SET_CANCEL_JOB_BACK = b.getBoolean("AsyncStatus");
                    boolean blnNoNetwork23_MSG_SET_CANCEL_JOB_BACK = b.getBoolean("AsyncNoNetwork");
                    String strResMsg23_MSG_SET_CANCEL_JOB_BACK = b.getString("AsyncErrMsg");
                    String strData23_MSG_SET_CANCEL_JOB_BACK = b.getString("AsyncData");
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (blnStatus23_MSG_SET_CANCEL_JOB_BACK) {
                        //desc:解析取消資料
                        InfoCancelJob info = InfoCancelJob.convStringToItem(strData23_MSG_SET_CANCEL_JOB_BACK);
                        if (info != null) {
                            if (info.getStatus().equalsIgnoreCase("0")) {//取消成功
                                ItemJobsInfo jobItem = info.getJob_info();
                                isEdit = true;
                                if (jobItem != null) {
                                    //desc:發送案件刷新通知
                                    Intent intent = new Intent("JobDataRefresh");
                                    intent.putExtra("EXTRA_JOBSN", jobItem.getJob_sn() + AppConfig.strDOT);
                                    AppBroadcast.sendAppBroadcast(mContext, intent);
                                }
                            } else if (info.getStatus().equalsIgnoreCase("-2")) {
                                nowJobAssignStatus = NowJobAssignStatus.cancelJob;
                                reLoginBack(schedule_manage_detail.this, handler);
                            } else {
                                //desc:無狀態屬性
                                strResMsg23_MSG_SET_CANCEL_JOB_BACK = info.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_CancelJob_default) : info.getMsg();
                            }
                        } else {
                            //desc:無法解析
                            strResMsg23_MSG_SET_CANCEL_JOB_BACK = getResources().getString(R.string.err_CancelJob_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strResMsg23_MSG_SET_CANCEL_JOB_BACK);
                        if (strResMsg23_MSG_SET_CANCEL_JOB_BACK.equalsIgnoreCase(""))
                            strResMsg23_MSG_SET_CANCEL_JOB_BACK = getResources().getString(R.string.err_CancelJob_default);
                    }
                    //desc:執行後續動作
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {
                        closeLoading();
                        if (!strResMsg23_MSG_SET_CANCEL_JOB_BACK.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResMsg23_MSG_SET_CANCEL_JOB_BACK, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            //desc:取消成功
                            showToast(getResources().getString(R.string.schedule_Detail_msg_cancel_job_success), Gravity.BOTTOM);
                            if (alertdig_action != null) {
                                alertdig_action.dismiss();
                                alertdig_action = null;
                            }
                            itemCancelJob = null;
                        }
                        //desc:執行取得案件資訊
                        resetJobsInfo(itemJobsInfo.getJob_sn(), true);
                    }
                    break;
                // Attachment download result. It reads AsyncFileID instead of AsyncData and never
                // calls closeLoading, because progress is handled by the 10101 to 10103 messages.
                case 14502:
                    //desc:取得附件檔案
                    boolean blnStatus45_MSG_SET_DownloadFileBACK = b.getBoolean("AsyncStatus");
                    boolean blnNoNetwork45_MSG_SET_DownloadFileBACK = b.getBoolean("AsyncNoNetwork");
                    String strResMsg45_MSG_SET_DownloadFileBACK = b.getString("AsyncErrMsg");
                    String strDownload45_MSG_SET_DownloadFileBACK = b.getString("AsyncFileID");
                    if (blnStatus45_MSG_SET_DownloadFileBACK) {
                        isEmptyString(strResMsg45_MSG_SET_DownloadFileBACK);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strResMsg45_MSG_SET_DownloadFileBACK);
                        if (isEmptyString(strResMsg45_MSG_SET_DownloadFileBACK))
                            strResMsg45_MSG_SET_DownloadFileBACK = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                    }
                    // On a successful status an empty message opens the file actions, and a
                    // non-empty message is still shown as an error.
                    if (!strResMsg45_MSG_SET_DownloadFileBACK.equalsIgnoreCase("")) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResMsg45_MSG_SET_DownloadFileBACK, false, AlertDialogHelper.MessageType.alert);
                        return;
                    } else {
                        showAttachAction(schedule_manage_detail.this, getItemAppFile(strDownload45_MSG_SET_DownloadFileBACK));
                    }
                    break;
                // List of filled forms for the job. The reply data is cleared first. An empty
                // result gives a toast instead of a dialog.
                case 10058:
                    //desc:取得表單填寫結果
                    lstItemReplyFormData = null;
                    boolean blnStatus32_MSG_SET_GetFormDataListByJob_BACK = b.getBoolean("AsyncStatus");
                    boolean blnNoNetwork32_MSG_SET_GetFormDataListByJob_BACK = b.getBoolean("AsyncNoNetwork");
                    String strResMsg32_MSG_SET_GetFormDataListByJob_BACK = b.getString("AsyncErrMsg");
                    String strData32_MSG_SET_GetFormDataListByJob_BACK = b.getString("AsyncData");
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (blnStatus32_MSG_SET_GetFormDataListByJob_BACK) {
                        //desc:解析資料
                        InfoGetFormDataListByJob info = InfoGetFormDataListByJob.convStringToItem(strData32_MSG_SET_GetFormDataListByJob_BACK);
                        if (info != null) {
                            if (info.getStatus().equalsIgnoreCase("0")) {
                                lstItemReplyFormData = info.getData();
                                lstDataListItem_ReplyFormData = convertDataListItem_ReplyFormData(lstItemReplyFormData);
                            } else if (info.getStatus().equalsIgnoreCase("-2")) {
                                nowJobAssignStatus = NowJobAssignStatus.getFormDataListByJob;
                                reLoginBack(schedule_manage_detail.this, handler);
                            } else {
                                //desc:無狀態屬性
                                strResMsg32_MSG_SET_GetFormDataListByJob_BACK = info.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetFormDataListByJob_default) : info.getMsg();
                            }
                        } else {
                            //desc:無法解析
                            strResMsg32_MSG_SET_GetFormDataListByJob_BACK = getResources().getString(R.string.err_GetFormDataListByJob_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strResMsg32_MSG_SET_GetFormDataListByJob_BACK);
                        if (strResMsg32_MSG_SET_GetFormDataListByJob_BACK.equalsIgnoreCase(""))
                            strResMsg32_MSG_SET_GetFormDataListByJob_BACK = getResources().getString(R.string.err_GetFormDataListByJob_default);
                    }
                    //desc:執行後續動作
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {
                        closeLoading();
                        if (!strResMsg32_MSG_SET_GetFormDataListByJob_BACK.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResMsg32_MSG_SET_GetFormDataListByJob_BACK, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            if (lstDataListItem_ReplyFormData == null || lstDataListItem_ReplyFormData.size() <= 0) {//無資料可選擇
                                showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
                            } else {
                                // The list dialog opens only when none is showing, and the choice
                                // is passed to handler_ReplyFormData.
                                if (alertdig == null || !alertdig.isShowing()) {
                                    //desc:選擇要查看哪個表單
                                    String sTitle = getResources().getString(R.string.schedule_Detail_form_queryList);
                                    //desc:呼叫清單視窗使用
                                    DialogFactory df = new DialogFactory();
                                    alertdig = df.createListDialog(
                                            schedule_manage_detail.this,
                                            sTitle,
                                            lstDataListItem_ReplyFormData,
                                            handler_ReplyFormData,
                                            3
                                    );
                                    alertdig.show();
                                }
                            }
                        }
                    }
                    break;
                // Content of one filled form. The form id comes from AsyncFormID in the reply, not
                // from gForm_id.
                case 10059:
                    //desc:取得表單填寫結果內容
                    lstItemReplyFormData = null;
                    boolean blnStatus42_MSG_SET_GetFormDataByReplyID_BACK = b.getBoolean("AsyncStatus");
                    boolean blnNoNetwork42_MSG_SET_GetFormDataByReplyID_BACK = b.getBoolean("AsyncNoNetwork");
                    String strResMsg42_MSG_SET_GetFormDataByReplyID_BACK = b.getString("AsyncErrMsg");
                    String strData42_MSG_SET_GetFormDataByReplyID_BACK = b.getString("AsyncData");
                    String strFormID42_MSG_SET_GetFormDataByReplyID_BACK = b.getString("AsyncFormID");
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (blnStatus42_MSG_SET_GetFormDataByReplyID_BACK) {
                        //desc:解析資料
                        try {
                            InfoGetFormDataByReplyID info = InfoGetFormDataByReplyID.convStringToItem(strData42_MSG_SET_GetFormDataByReplyID_BACK);
                            if (info != null) {
                                if (info.getStatus().equalsIgnoreCase("0")) {
                                    List<ItemJobFormValue> lstItemJobFormValue = info.getData();
                                    // A null value list means there is no data. A form without
                                    // groups cannot be previewed and shows an error instead.
                                    if (lstItemJobFormValue != null) {
                                        //desc:取得表單
                                        ItemDynamicForm itemForm = info.getForm_info();
                                        //desc:呈現預覽畫面
                                        if (itemForm != null && itemForm.getGroups() != null && itemForm.getGroups().size() > 0) {
                                            ItemJobForm itemJobForm = new ItemJobForm();
                                            itemJobForm.setJob_sn(itemJobsInfo.getJob_sn());
                                            itemJobForm.setForm_id(strFormID42_MSG_SET_GetFormDataByReplyID_BACK);
                                            itemJobForm.setApp_value(lstItemJobFormValue);
                                            itemJobForm.setRelation_custcode(info.getRelation_custcode());
                                            showPreView(itemForm, itemJobForm, gReply_id);
                                        } else
                                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.err_forms_empty_title), false, AlertDialogHelper.MessageType.alert);
                                    } else {
                                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
                                    }
                                    // The selection is cleared only on status "0". A "-2" reply
                                    // keeps gForm_id and gReply_id so the retry after re-login can
                                    // resend them.
                                    gForm_id = "";
                                    gReply_id = "";
                                } else if (info.getStatus().equalsIgnoreCase("-2")) {
                                    nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;
                                    reLoginBack(schedule_manage_detail.this, handler);
                                } else {
                                    //desc:無狀態屬性
                                    strResMsg42_MSG_SET_GetFormDataByReplyID_BACK = info.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetFormDataByReplyID_default) : info.getMsg();
                                }
                            } else {
                                //desc:無法解析
                                strResMsg42_MSG_SET_GetFormDataByReplyID_BACK = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                            }
                        } catch (OutOfMemoryError oomError) {
                            //desc:記憶體不足
                            strResMsg42_MSG_SET_GetFormDataByReplyID_BACK = getResources().getString(R.string.err_GetFormDataByReplyID_default) + "(OOM)";
                        } catch (Exception ex) {
                            strResMsg42_MSG_SET_GetFormDataByReplyID_BACK = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strResMsg42_MSG_SET_GetFormDataByReplyID_BACK);
                        if (isEmptyString(strResMsg42_MSG_SET_GetFormDataByReplyID_BACK))
                            strResMsg42_MSG_SET_GetFormDataByReplyID_BACK = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                    }
                    //desc:執行後續動作
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {
                        closeLoading();
                        if (!strResMsg42_MSG_SET_GetFormDataByReplyID_BACK.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResMsg42_MSG_SET_GetFormDataByReplyID_BACK, false, AlertDialogHelper.MessageType.alert);
                        }
                    }
                    break;
                // Opens the progress dialog. Only tc_GetAttachFile uses it, with the title made
                // from gstrDownLoad_FileName plus the task's load text. intRate stays 0 when the
                // bundle has no rate.
                case 10101:
                    //desc:對話框初始化
                    appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (b.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    String strTitle = gstrDownLoad_FileName;
                    if (b.containsKey("AsyncDialogRate"))
                        intRate = b.getInt("AsyncDialogRate");
                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {//desc:下載檔案使用對話框
                        if (rateDialog != null) {
                            rateDialog.showProgressDialogForCode("", appAsyncTaskCode, strTitle + getResources().getString(appAsyncTaskCode.getLoadMsg()), 0, intRate);
                        }
                    }
                    break;
                // Closes the download progress dialog. The file name is cleared only here, and
                // only when rateDialog exists.
                case 10102:
                    //desc:對話框結束
                    appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (b.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    //desc:關閉對話框
                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null) {
                            rateDialog.closeRateDialogForTask(appAsyncTaskCode);
                            gstrDownLoad_FileName = "";
                        }
                    }
                    break;
                // Progress update. It applies only while rateDialog is tracking the download task,
                // so updates that arrive before 10101 or after 10102 are ignored.
                case 10103:
                    //desc:對話匡訊息
                    appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (b.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    if (b.containsKey("AsyncDialogRate"))
                        intRate = b.getInt("AsyncDialogRate");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    //desc: 檢查 dialog 是否在追蹤處理狀態
                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null && rateDialog.isRateTracking()) {
                            rateDialog.setRateForTask(appAsyncTaskCode, intRate);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };
}
