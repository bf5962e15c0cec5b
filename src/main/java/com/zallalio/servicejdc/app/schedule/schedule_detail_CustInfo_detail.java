package com.zallalio.servicejdc.app.schedule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetJobDetail;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import app.dialog.FileTransferViewManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

// 行事曆 首頁 - 行事曆細項
@SuppressLint("HandlerLeak")
public class schedule_detail_CustInfo_detail extends AppBaseActivity {
    public final static String TAG = schedule_detail_CustInfo_detail.class.getSimpleName();
    private Context mContext;
    private ExecutorService service;
    private Handler mainHandler;
    private Intent intent;
    private Bundle bundle;
    public final static String BUNDLE_JOBSN = "BUNDLE_JOBSN";

    // flag for get_all_image
    private FrameLayout flGet_all_image;
    private Button btnGetAllImage;

    private AppMain appMain;
    private AppAsyncTask appAsyncTask;
    private AlertDialogHelper alertDialogHelper;

    private RelativeLayout rlMessage, rlJobDttmActual, rlDttmStart, rlDttmEnd, rlDeadline, rlJobCategory, rlFileAttach, rlContractId, rlTaskReport, rlTaskFinish, rlEquipment, rlFormQuery, rlAssignForm, rlOptionalForm, rlFlowForm, rlPublinkForm, rlPiRoute;
    private TextView tvJobId, tvContent, tvJobDttmActual, tvDttmStart, tvDttmEnd, tvDeadline, tvLocation, tvJobStatus, tvProcStatus, tvAssigned_user, tvJobCategory, tvFileAttach, tvContractId, tvCust, tvEqu, tvFlowForm, tvPublinkForm, tvPiRoute, tvAssignForm, tvGetAllImage;
    private ImageView ivJobId, ivContractInfo, ivSchedule, ivCustInfo, ivFlowForm, ivPublinkForm, ivPiRoute, ivSchedule_dl, ivAssignForm;
    private ImageView ivLocation, ivCustPhone, ivEquInfo, ivPriority, ivGetAllImage;
    private LinearLayout llTaskAction, llTaskNote;
    private LinearLayout llFileAttachSingle, llFileAttachMulti;

    private ItemJobsInfo itemJobsInfo;

    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();//沒圖片時顯示預設圖片
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();//需要下載圖片

    private int intImageHeightPixel = 0;
    private int intImageWidthPixel = 0;
    private ImageFileUtility imageFileUtility;

    private boolean isPermissionBpm = false;//檢查影像是否可編輯
    private boolean isEditNote = false;//檢查Task Note是可編輯
    /**
     * Counts image-load tries so that, after a restart with no image, GetImageTask is started only
     * once.
     */
    private int iLoadImageCount = 0;//沒有圖片時重啟，只需要呼叫一次GetImageTask
    private boolean isLoadImage = false;//需要呼叫影像，且查無影像是true
    private String strJOBSN = "";//工作編號

    private String DEFAULT_ERROR_MSG = "";

    private Thread mThread_Action;//流程功能執行
    private Thread mThread_AttachFile;//檔案下載

    private String gsImageFilePath = "";
    private boolean isEquQuery = false;//判斷是否為設備查詢
    private boolean isCustQuery = false;//判斷是否為客戶查詢
    private boolean isRenewQuery = false;//判斷是否為更新查詢
    private int iErrCount = 0;//錯誤次數
    /**
     * Upper bound for iErrCount.
     */
    private static final int iErrCountMax = 10;//錯誤次數上限

    public final static String BUNDLE_IS_EQU_QUERY = "BUNDLE_IS_EQU_QUERY";//判斷是否為查詢設備作業
    public final static String BUNDLE_IS_CUST_QUERY = "BUNDLE_IS_CUST_QUERY";//判斷是否為查詢客戶作業
    public final static String BUNDLE_IS_RENEW_QUERY = "BUNDLE_IS_RENEW_QUERY";//判斷是否為更新查詢

    /**
     * The key for the shared "save to SD card" consent includes TAG, so this screen keeps its own
     * setting.
     */
    private final String sKey_FileSave = "File_Save_to_SDCard" + schedule_detail_CustInfo_detail.TAG;//設定共用參數 是否同意存檔功能
    private HashMap<String, View> mapNoteAttach = new HashMap<>();//各Note的附加檔案設定定義
    private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<>();//各Note的附加檔案設定定義
    private FileTransferViewManager mFileViewObject;
    private AppAsyncTask.GetImageTask getImageTask;//影像下載
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;//附加檔案下載
    private AppAsyncTask.GetJobDetailTask getJobDetailTask;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;

    private Dialog alertdig;
    private String gstrDownLoad_FileName = "";//暫存檔名
    private Dialog dialog;

    private String gsAttachFileID = "";

    //檔案下載進度對話框
    private AppBaseActivity.ProgressDialogHelper rateDialog;

    private boolean isPiJob = false;//判斷是否為 PI Check
    private Button btnFormQuery, btnBatchDownloadImage;
    private String gForm_id = "";
    private String gReply_id = "";

    /**
     * The step to repeat after a re-login started by a -2 (login timeout) reply; none means
     * nothing is pending.
     */
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;//重新登入後需接續執行的作業

    public enum NowJobAssignStatus {getJobDetail, getImage, getFormDataByReplyID, none}

    /**
     * Gets async-task and re-login results on the main thread, keyed by msg.what. Each result
     * Bundle carries AsyncStatus, AsyncErrMsg and, where used, AsyncData; an empty AsyncErrMsg
     * after checking means success.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            boolean AsyncStatus;
            String AsyncErrMsg;
            String AsyncResult;
            AppApiUtility.AppAsyncTaskCode taskCode = null;
            switch (msg.what) {
                case 10101: {// 顯示檔案下載進度
                    // A missing or unknown AsyncTask value falls back to tc_None, so only
                    // attach-file downloads show the progress dialog.
                    if (b.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    // The hint is the file name set before the download, followed by the task's
                    // loading text.
                    String strHint = gstrDownLoad_FileName;
                    // Without a rate the dialog starts at 0.
                    int intRate = b.containsKey("AsyncDialogRate") ? b.getInt("AsyncDialogRate") : 0;
                    if (taskCode == null) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null) {
                            rateDialog.showProgressDialogForCode("", taskCode, strHint + getResources().getString(taskCode.getLoadMsg()), 0, intRate);
                        }
                    }
                    break;
                }
                case 10103: {// 更新檔案下載進度
                    if (b.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    } else {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (taskCode == null) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    int intRate3 = 0;
                    if (b.containsKey("AsyncDialogRate")) {
                        intRate3 = b.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate3);
                    if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        // Rate updates are applied only while the dialog is tracking a rate, so a
                        // late update after 10102 closed it changes nothing.
                        if (rateDialog != null && rateDialog.isRateTracking()) {
                            rateDialog.setRateForTask(taskCode, intRate3);
                        }
                    }
                    break;
                }
                case 10102: {// 關閉檔案下載進度
                    if (b.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    } else {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    if (taskCode == null) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null) {
                            rateDialog.closeRateDialogForTask(taskCode);
                            // The file name is cleared only when a dialog existed to close.
                            gstrDownLoad_FileName = "";
                        }
                    }
                    break;
                }
                case 10063: {//取得工作明細
                    AsyncStatus = b.getBoolean("AsyncStatus");
                    b.getBoolean("AsyncNoNetwork");
                    AsyncErrMsg = b.getString("AsyncErrMsg");
                    AsyncResult = b.getString("AsyncData");

                    // Clear the pending step first; only the -2 (login timeout) branch below sets
                    // it again, so any other outcome ends the retry chain.
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (AsyncStatus) {
                        InfoGetJobDetail infoItemGetJobDetail = InfoGetJobDetail.convStringToItem(AsyncResult);
                        if (infoItemGetJobDetail != null) {
                            // Status "0" is success; a success with no job_detail is still treated
                            // as an error with the default message.
                            if (infoItemGetJobDetail.getStatus().equalsIgnoreCase("0")) {//0：完成
                                if (infoItemGetJobDetail.getJob_detail() != null) {
                                    itemJobsInfo = infoItemGetJobDetail.getJob_detail();
                                    itemJobsInfo.setTrace_note(itemJobsInfo.getTrace_note());
                                } else {
                                    AsyncErrMsg = DEFAULT_ERROR_MSG;
                                }
                            } else if (infoItemGetJobDetail.getStatus().equalsIgnoreCase("-2")) {//登入逾時
                                // Mark the job-detail load as pending so the 10002 handler can
                                // start it again after login.
                                nowJobAssignStatus = NowJobAssignStatus.getJobDetail;
                                reLoginBack(schedule_detail_CustInfo_detail.this, handler);
                            } else {
                                // A server status other than 0 or -2 shows the server message, or
                                // the default one if it is empty.
                                AsyncErrMsg = (infoItemGetJobDetail.getMsg().equalsIgnoreCase("") ? DEFAULT_ERROR_MSG : infoItemGetJobDetail.getMsg());
                            }
                        } else {
                            // A reply that cannot be parsed keeps the task's own message, if any,
                            // and otherwise uses the default.
                            if (AsyncErrMsg.equalsIgnoreCase("")) {
                                AsyncErrMsg = DEFAULT_ERROR_MSG;
                            }
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + AsyncErrMsg);
                        if (AsyncErrMsg.equalsIgnoreCase("")) {
                            AsyncErrMsg = DEFAULT_ERROR_MSG;
                        }
                    }
                    // Only when no re-login was started; a -2 status leaves the state at
                    // getJobDetail, so the error dialog and refresh are skipped and the reply is
                    // handled again after the 10002 re-login result.
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {//避免重複拋出錯誤
                        if (!AsyncErrMsg.equalsIgnoreCase("")) {
                            closeLoading();
                            // The error dialog is shown with true, while the form and attachment
                            // errors below pass false.
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), AsyncErrMsg, true, AlertDialogHelper.MessageType.alert);
                        } else {
                            // Only a fully successful detail load refreshes the screen.
                            refresh();
                        }
                    }
                    break;
                }
                case 10002: {//重新登入結果
                    AsyncStatus = b.getBoolean("AsyncStatus");
                    b.getBoolean("AsyncNoNetwork");
                    AsyncErrMsg = b.getString("AsyncErrMsg");
                    AsyncResult = b.getString("AsyncData");

                    // A failed login request (AsyncStatus false) is ignored here: no dialog, no
                    // login screen, and nowJobAssignStatus keeps its value.
                    if (AsyncStatus) {
                        boolean blnIsOtherLogin = false;
                        InfoLoginApp infoItemLoginApp = InfoLoginApp.convStringToItem(AsyncResult);
                        if (infoItemLoginApp != null) {
                            if (infoItemLoginApp.getStatus().equalsIgnoreCase("0")) {//0:完成
                                // Save the new login data and the attach-file permission before
                                // marking the login as successful.
                                setLogin_SuccParam(infoItemLoginApp);//Save Login info
                                setCanAttachFileFlag(infoItemLoginApp.getCan_attach_file());//設定是否可以瀏覽、檢視檔案
                                setIsLoginSucc(true);
                            } else if (infoItemLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                // Status -2 on login means the account is in use elsewhere; this
                                // flag is passed on to the login screen.
                                blnIsOtherLogin = true;
                                AsyncErrMsg = infoItemLoginApp.getMsg();
                            } else {
                                AsyncErrMsg = infoItemLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + AsyncErrMsg);
                            if (AsyncErrMsg.equalsIgnoreCase("")) {
                                AsyncErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // Any message here, including an empty login reply (err_LOGIN_default) or
                        // a -2 "logged in elsewhere", sends the user to the login screen, and the
                        // pending step is not resumed.
                        if (!isEmptyString(AsyncErrMsg)) {
                            startLogin(schedule_detail_CustInfo_detail.this, AsyncErrMsg, blnIsOtherLogin, AsyncResult);
                        } else {
                            // Clear the re-login flag before resuming, so the resumed call can
                            // start another re-login if needed.
                            setIsRunReLogin(false);
                            // After a successful re-login, resume the call that hit the timeout:
                            // getJobDetail reloads the job by strJOBSN, and getFormDataByReplyID
                            // repeats the form query with the kept gForm_id and gReply_id.
                            // getImage and none do nothing here.
                            switch (nowJobAssignStatus) {
                                case getJobDetail:
                                    resetJobsInfo(strJOBSN);
                                    break;
                                case getFormDataByReplyID: {
                                    getFormDataByReplyID(gForm_id, gReply_id, false);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                }
                case 10059: {//取得表單資料
                    AsyncStatus = b.getBoolean("AsyncStatus");
                    b.getBoolean("AsyncNoNetwork");
                    AsyncErrMsg = b.getString("AsyncErrMsg");
                    AsyncResult = b.getString("AsyncData");
                    String form_id = b.getString("AsyncFormID");

                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (AsyncStatus) {
                        try {
                            InfoGetFormDataByReplyID infoItemGetFormDataByReplyID = InfoGetFormDataByReplyID.convStringToItem(AsyncResult);
                            if (infoItemGetFormDataByReplyID != null) {
                                if (infoItemGetFormDataByReplyID.getStatus().equalsIgnoreCase("0")) {//0：完成
                                    List<ItemJobFormValue> lstItemJobFormValue = infoItemGetFormDataByReplyID.getData();
                                    // A null data list with status 0 means no saved values, shown
                                    // as a toast rather than an error dialog.
                                    if (lstItemJobFormValue != null) {
                                        ItemDynamicForm itemDynamicForm_info = infoItemGetFormDataByReplyID.getForm_info();
                                        if (itemDynamicForm_info != null) {
                                            List<ItemDynamicGroup> lstItemDynamicForm = itemDynamicForm_info.getGroups();
                                            // A preview needs at least one group; a null form_info
                                            // or an empty group list both show the same "forms
                                            // empty" dialog.
                                            if (lstItemDynamicForm != null && lstItemDynamicForm.size() > 0) {
                                                ItemJobForm itemJobForm = new ItemJobForm();
                                                // The job serial number comes from the job already
                                                // loaded, so itemJobsInfo must be set before a form
                                                // query is made.
                                                itemJobForm.setJob_sn(itemJobsInfo.getJob_sn());
                                                itemJobForm.setForm_id(form_id);
                                                itemJobForm.setApp_value(lstItemJobFormValue);
                                                itemJobForm.setRelation_custcode(infoItemGetFormDataByReplyID.getRelation_custcode());
                                                showPreView(itemDynamicForm_info, itemJobForm, gReply_id);
                                            } else {
                                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.err_forms_empty_title), false, AlertDialogHelper.MessageType.alert);
                                            }
                                        } else {
                                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.err_forms_empty_title), false, AlertDialogHelper.MessageType.alert);
                                        }
                                    } else {
                                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
                                    }
                                    // The form and reply ids are kept only while a re-login may
                                    // need them; once the server answers 0 they are cleared,
                                    // whether or not data came back.
                                    gForm_id = "";
                                    gReply_id = "";
                                } else if (infoItemGetFormDataByReplyID.getStatus().equalsIgnoreCase("-2")) {//登入逾時
                                    // Same resume pattern as job detail: remember the form query
                                    // so it is called again after re-login.
                                    nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;
                                    reLoginBack(schedule_detail_CustInfo_detail.this, handler);
                                } else {
                                    // Same fallback: an empty server message becomes the default
                                    // form-query error.
                                    AsyncErrMsg = (infoItemGetFormDataByReplyID.getMsg().equalsIgnoreCase("") ? getResources().getString(R.string.err_GetFormDataByReplyID_default) : infoItemGetFormDataByReplyID.getMsg());
                                }
                            } else {
                                AsyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                            }
                        } catch (OutOfMemoryError e) {
                            AsyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default) + "(OOM)";
                        } catch (Exception e) {
                            AsyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + AsyncErrMsg);
                        // A failed request with no message always shows the generic form-read
                        // failure.
                        if (isEmptyString(AsyncErrMsg)) {//無錯誤訊息時，統一顯示讀取表單失敗
                            AsyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                        }
                    }
                    // As with job detail, a -2 reply leaves the loading view open and shows no
                    // dialog, because the re-login will call the form query again.
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {//避免重複拋出錯誤
                        closeLoading();
                        if (!AsyncErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), AsyncErrMsg, false, AlertDialogHelper.MessageType.alert);
                        }
                    }
                    break;
                }
                case 14502: {// 取得檔案下載結果 (畫面上的Attach File)
                    AsyncStatus = b.getBoolean("AsyncStatus");
                    b.getBoolean("AsyncNoNetwork");
                    AsyncErrMsg = b.getString("AsyncErrMsg");
                    String strFileID = b.getString("AsyncFileID");

                    if (AsyncStatus) {
                        isEmptyString(AsyncErrMsg);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + AsyncErrMsg);
                        // A failed download with no message uses the attach-file task's own error
                        // text.
                        if (AsyncErrMsg.equalsIgnoreCase("")) {
                            AsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }
                    // Success means the download finished with no error; the file is then opened
                    // through its stored ItemAppFile, found by the AsyncFileID from the message.
                    if (!AsyncErrMsg.equalsIgnoreCase("")) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), AsyncErrMsg, false, AlertDialogHelper.MessageType.alert);
                    } else {
                        showAttachAction(schedule_detail_CustInfo_detail.this, getItemAppFile(strFileID));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
