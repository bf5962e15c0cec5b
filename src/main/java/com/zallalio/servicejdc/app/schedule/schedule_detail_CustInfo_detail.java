/*
 * Shows one job's details, opened from a customer or equipment lookup. It fetches the job by its
 * serial number through an async task, then rebuilds each section of the screen from the returned
 * record: schedule, forms, attachments and one card per trace note. Replies from the network tasks
 * arrive as coded messages on several handlers. nowJobAssignStatus records which request is
 * pending, so an expired login can log in again and replay that request. Note images are tracked
 * in lstItemLoadImage, whose positions are stored in view tags, and thumbnails are fetched on a
 * three-thread pool that posts results back to the UI thread. Attachments are kept by file id in
 * mapAttachFile and are opened, saved or downloaded through list dialogs held in the single
 * alertdig slot.
 */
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
import android.os.BaseBundle;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.schedule.custfeat.WeichuanStockQry;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import com.zallalio.servicejdc.app.equipment.equipment_data_detail;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.util.Date;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.traceimg.TraceImageBatchDownloadActivity;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import java.io.File;
import org.json.JSONException;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageHelper;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.DialogBigImageController;
import org.json.JSONArray;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import java.util.Collections;
import java.util.Comparator;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.maps.model.LatLng;
import java.util.concurrent.Executors;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ProgressBar;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage.emLoadingStatus;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import java.util.Map;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageButton;

/*
工單詳細內容
供修護工作顯示工單內容
*/
// 行事曆 首頁 - 行事曆細項
@SuppressLint("HandlerLeak")
public class schedule_detail_CustInfo_detail extends AppBaseActivity {
    /**
     * TAG is also used as a log tag and is appended to sKey_FileSave, so the save-progress dialog
     * key follows the class's simple name.
     */
    public final static String TAG = schedule_detail_CustInfo_detail.class.getSimpleName();
    private Context mContext;
    private ExecutorService service;
    /**
     * Created in onCreate on the UI thread, so every Runnable the thumbnail pool posts here runs
     * on the UI thread; onDestroy drops it along with the pool.
     */
    private Handler mainHandler;
    /**
     * intent and bundle hold the launching Intent and its extras; initItem reads the job serial
     * and query flags from bundle, and the job-id and multi-attachment clicks add their extras
     * onto these same objects before starting another screen.
     */
    private Intent intent;
    private Bundle bundle;
    /**
     * Key callers use for the job serial; initItem reads the same text "BUNDLE_JOBSN" to start the
     * detail query.
     */
    public final static String BUNDLE_JOBSN = "BUNDLE_JOBSN";

    // flag for get_all_image
    private FrameLayout flGet_all_image;
    /**
     * Button that starts downloading every note thumbnail not yet loaded; its click is handled in
     * objectClickListener.
     */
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

    /**
     * Last job record returned by the detail query; it stays null until the first successful
     * reply, and most click paths read it without a null check, so they assume refresh has already
     * run with a record.
     */
    private ItemJobsInfo itemJobsInfo;

    /**
     * Built once on the first showMediaTypeSelect call and reused; only each row's showData is
     * rewritten for the current file.
     */
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();//沒圖片時顯示預設圖片
    /**
     * One entry per thumbnail view on screen; each view stores its entry's position in
     * tag_img_load_id, so entries are only ever appended, because removing or reordering one would
     * shift every stored position.
     */
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();//需要下載圖片

    /**
     * Copied from the first inflated note layout in getView and reused for every thumbnail added
     * by addShowAttList; zero means not yet taken.
     */
    private int intImageHeightPixel = 0;
    private int intImageWidthPixel = 0;
    private ImageFileUtility imageFileUtility;

    private boolean isPermissionBpm = false;//檢查影像是否可編輯
    private boolean isEditNote = false;//檢查Task Note是可編輯
    /**
     * Number of thumbnail downloads submitted to the pool and not yet finished; when it returns to
     * zero the spinner started by rotateView(true) is stopped.
     */
    private int iLoadImageCount = 0;//沒有圖片時重啟，只需要呼叫一次GetImageTask
    /**
     * True while a get-all-images run is in progress, so a second tap only shows a wait message;
     * rotateView(false) clears it.
     */
    private boolean isLoadImage = false;//需要呼叫影像，且查無影像是true
    /**
     * Job serial from the extras; reused when a login timeout forces the detail query to be
     * replayed.
     */
    private String strJOBSN = "";//工作編號

    /**
     * Filled from resources in initItem and used whenever a reply carries no usable message of its
     * own.
     */
    private String DEFAULT_ERROR_MSG = "";

    /**
     * Worker threads for click actions and attachment handling; onDestroy stops both, and a new
     * attachment thread stops the previous one first.
     */
    private Thread mThread_Action;//流程功能執行
    private Thread mThread_AttachFile;//檔案下載

    /**
     * Full path of the big photo last shown in the image viewer, or empty while that image is
     * still being fetched; the viewer's download button and permission result 7000 save this path.
     */
    private String gsImageFilePath = "";
    private boolean isEquQuery = false;//判斷是否為設備查詢
    private boolean isCustQuery = false;//判斷是否為客戶查詢
    // 是否為重新查詢工作
    private boolean isRenewQuery = false;//判斷是否為更新查詢
    /**
     * Reset on each runGetImageProcess call and raised once per failed thumbnail download in that
     * run, then compared with iErrCountMax.
     */
    private int iErrCount = 0;//錯誤次數
    private static final int iErrCountMax = 10;//錯誤次數上限

    /**
     * Extra keys for the query flags read in initItem; a true flag hides the matching info icon in
     * setView.
     */
    public final static String BUNDLE_IS_EQU_QUERY = "BUNDLE_IS_EQU_QUERY";//判斷是否為查詢設備作業
    public final static String BUNDLE_IS_CUST_QUERY = "BUNDLE_IS_CUST_QUERY";//判斷是否為查詢客戶作業
    public final static String BUNDLE_IS_RENEW_QUERY = "BUNDLE_IS_RENEW_QUERY";//判斷是否為更新查詢

    /**
     * Key that ties the save-file progress dialog to handler_SaveFile's show, update and close
     * messages.
     */
    private final String sKey_FileSave = "File_Save_to_SDCard" + schedule_detail_CustInfo_detail.TAG;//設定共用參數 是否同意存檔功能
    /**
     * Maps a trace note's serial to that note's attachment container; getView fills it before
     * creating the file views, because onCreateFileViewFinish and onImageThumbClick look
     * containers up by file_trace_sn.
     */
    private HashMap<String, View> mapNoteAttach = new HashMap<>();//各Note的附加檔案設定定義
    /**
     * Maps file id to ItemAppFile for job attachments and each note's second attachment list; a
     * later file with the same id replaces the earlier one. Dialog rows carry only the id and are
     * resolved through getItemAppFile.
     */
    private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<>();//各Note的附加檔案設定定義
    /**
     * Builds attachment views and reports clicks and finished views to the listener installed in
     * setListener.
     */
    private FileTransferViewManager mFileViewObject;
    private AppAsyncTask.GetImageTask getImageTask;//影像下載
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;//附加檔案下載
    private AppAsyncTask.GetJobDetailTask getJobDetailTask;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;

    /**
     * The one list dialog currently shown (more menu, equipment picker, attachment action or media
     * type); most openers skip when it is already showing, so these dialogs do not stack.
     */
    private Dialog alertdig;
    /**
     * File name shown in front of the download progress text; set by callDownloadAttach and
     * cleared when handler closes the progress dialog.
     */
    private String gstrDownLoad_FileName = "";//暫存檔名
    /**
     * Full-screen image viewer built by ImageViewListener; its exit button dismisses it.
     */
    private Dialog dialog;

    /**
     * File id chosen for saving, kept so permission result 7001 can run the save again after the
     * user answers.
     */
    private String gsAttachFileID = "";

    //檔案下載進度對話框
    private AppBaseActivity.ProgressDialogHelper rateDialog;

    // 是否為巡檢工作
    private boolean isPiJob = false;//判斷是否為 PI Check
    private Button btnFormQuery, btnBatchDownloadImage;
    /**
     * Form and reply id of the pending form-data query; cleared after a status-0 reply but kept on
     * login timeout so the replayed query uses them.
     */
    private String gForm_id = "";
    private String gReply_id = "";

    /**
     * Names the request whose reply is pending; a login-timeout reply sets it so the relogin reply
     * in handler knows what to run again, and error dialogs are skipped while a relogin is
     * pending.
     */
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;//重新登入後需接續執行的作業

	// ====== 區分查工單狀況 =====
    public enum NowJobAssignStatus {getJobDetail, getImage, getFormDataByReplyID, none}

    /**
     * Receives replies from appAsyncTask, which onCreate builds with this handler: 10101, 10103
     * and 10102 drive attachment download progress, 10063 is the job detail, 10002 the relogin,
     * 10059 the form data and 14502 the finished attachment download.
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
                    if (b.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    // The progress text is the file name followed by the task's loading message; a
                    // missing rate starts the bar at 0.
                    String strHint = gstrDownLoad_FileName;
                    int intRate = b.containsKey("AsyncDialogRate") ? b.getInt("AsyncDialogRate") : 0;
                    if (taskCode == null) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    // Only attachment downloads show progress here; any other or unknown task
                    // code, including one mapped to tc_None, is ignored.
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
                        // Rate updates apply only while the dialog is tracking a rate, so a late
                        // update after closing does nothing.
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
                            // Closing also clears the stored file name, so the next download
                            // starts with a fresh hint.
                            rateDialog.closeRateDialogForTask(taskCode);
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

                    // The pending step is cleared before the reply is read; only a login-timeout
                    // reply sets it again.
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (AsyncStatus) {
                        InfoGetJobDetail infoItemGetJobDetail = InfoGetJobDetail.convStringToItem(AsyncResult);
                        if (infoItemGetJobDetail != null) {
                            // Status "0" is success, "-2" is login timeout, and any other status
                            // uses the server's message or DEFAULT_ERROR_MSG when that message is
                            // empty.
                            if (infoItemGetJobDetail.getStatus().equalsIgnoreCase("0")) {//0：完成
                                if (infoItemGetJobDetail.getJob_detail() != null) {
                                    itemJobsInfo = infoItemGetJobDetail.getJob_detail();
                                    itemJobsInfo.setTrace_note(itemJobsInfo.getTrace_note());
                                } else {
                                    // A success status with no job detail is still treated as a
                                    // failure.
                                    AsyncErrMsg = DEFAULT_ERROR_MSG;
                                }
                            } else if (infoItemGetJobDetail.getStatus().equalsIgnoreCase("-2")) {//登入逾時
                                nowJobAssignStatus = NowJobAssignStatus.getJobDetail;
                                // The relogin reply comes back to this same handler as message
                                // 10002, which replays the detail query.
                                reLoginBack(schedule_detail_CustInfo_detail.this, handler);
                            } else {
                                AsyncErrMsg = (infoItemGetJobDetail.getMsg().equalsIgnoreCase("") ? DEFAULT_ERROR_MSG : infoItemGetJobDetail.getMsg());
                            }
                        } else {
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
                    // While a relogin is pending nothing is shown, so the user sees no error for
                    // the expired session; otherwise a message opens an error dialog and an empty
                    // one redraws the screen from itemJobsInfo.
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {//避免重複拋出錯誤
                        if (!AsyncErrMsg.equalsIgnoreCase("")) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), AsyncErrMsg, true, AlertDialogHelper.MessageType.alert);
                        } else {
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

                    // A failed login request (AsyncStatus false) closes the loading view, clears
                    // the pending step and shows the error message.
                    if (AsyncStatus) {
                        // blnIsOtherLogin is set only for status "-2" and is passed to startLogin
                        // together with the message.
                        boolean blnIsOtherLogin = false;
                        InfoLoginApp infoItemLoginApp = InfoLoginApp.convStringToItem(AsyncResult);
                        if (infoItemLoginApp != null) {
                            // On success the login parameters and attachment permission are stored
                            // before any pending request is replayed.
                            if (infoItemLoginApp.getStatus().equalsIgnoreCase("0")) {//0:完成
                                setLogin_SuccParam(infoItemLoginApp);//Save Login info
                                setCanAttachFileFlag(infoItemLoginApp.getCan_attach_file());//設定是否可以瀏覽、檢視檔案
                                setIsLoginSucc(true);
                            } else if (infoItemLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                blnIsOtherLogin = true;
                                AsyncErrMsg = isEmptyString(infoItemLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoItemLoginApp.getMsg();
                            } else {
                                AsyncErrMsg = isEmptyString(infoItemLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoItemLoginApp.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + AsyncErrMsg);
                            if (AsyncErrMsg.equalsIgnoreCase("")) {
                                AsyncErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // Any error message sends the user to the login screen. With none, the
                        // pending step decides the replay: getJobDetail queries the job again with
                        // strJOBSN, getFormDataByReplyID queries the form again without a second
                        // loading overlay, and other steps do nothing.
                        if (!isEmptyString(AsyncErrMsg)) {
                            startLogin(schedule_detail_CustInfo_detail.this, AsyncErrMsg, blnIsOtherLogin, AsyncResult);
                        } else {
                            setIsRunReLogin(false);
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
                    } else {
                        // The pending step is dropped, so a failed relogin request is not retried
                        // automatically.
                        nowJobAssignStatus = NowJobAssignStatus.none;
                        setIsRunReLogin(false);
                        closeLoading();
                        if (isEmptyString(AsyncErrMsg)) {
                            AsyncErrMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), AsyncErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                }
                case 10059: {//取得表單資料
                    AsyncStatus = b.getBoolean("AsyncStatus");
                    b.getBoolean("AsyncNoNetwork");
                    AsyncErrMsg = b.getString("AsyncErrMsg");
                    AsyncResult = b.getString("AsyncData");
                    // The form id the task echoes back; it goes into the ItemJobForm handed to the
                    // preview.
                    String form_id = b.getString("AsyncFormID");

                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (AsyncStatus) {
                        try {
                            InfoGetFormDataByReplyID infoItemGetFormDataByReplyID = InfoGetFormDataByReplyID.convStringToItem(AsyncResult);
                            if (infoItemGetFormDataByReplyID != null) {
                                if (infoItemGetFormDataByReplyID.getStatus().equalsIgnoreCase("0")) {//0：完成
                                    // A reply with no data list is not an error; it only shows a
                                    // bottom toast.
                                    List<ItemJobFormValue> lstItemJobFormValue = infoItemGetFormDataByReplyID.getData();
                                    if (lstItemJobFormValue != null) {
                                        ItemDynamicForm itemDynamicForm_info = infoItemGetFormDataByReplyID.getForm_info();
                                        if (itemDynamicForm_info != null) {
                                            List<ItemDynamicGroup> lstItemDynamicForm = itemDynamicForm_info.getGroups();
                                            // The preview needs data, form info and at least one
                                            // group; a missing or empty group list shows the
                                            // empty-form error instead.
                                            if (lstItemDynamicForm != null && lstItemDynamicForm.size() > 0) {
                                                // The form is built from the reply's values and
                                                // relation customer code, plus the current job's
                                                // serial, then passed to showPreView.
                                                ItemJobForm itemJobForm = new ItemJobForm();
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
                                    // Ids are cleared after any status-0 reply, whether or not a
                                    // preview was opened.
                                    gForm_id = "";
                                    gReply_id = "";
                                } else if (infoItemGetFormDataByReplyID.getStatus().equalsIgnoreCase("-2")) {//登入逾時
                                    // The ids stay set so the replay after relogin queries the
                                    // same form and reply.
                                    nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;
                                    reLoginBack(schedule_detail_CustInfo_detail.this, handler);
                                } else {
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
                        if (isEmptyString(AsyncErrMsg)) {//無錯誤訊息時，統一顯示讀取表單失敗
                            AsyncErrMsg = getResources().getString(R.string.err_GetFormDataByReplyID_default);
                        }
                    }
                    // Loading closes only when no relogin is pending, since the relogin keeps its
                    // own loading state.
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

                    // A successful download keeps the task's message as is; a failure with no
                    // message uses the attachment task's default error text.
                    if (AsyncStatus) {
                        isEmptyString(AsyncErrMsg);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + AsyncErrMsg);
                        if (AsyncErrMsg.equalsIgnoreCase("")) {
                            AsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }
                    // An empty message means the file is now in the cache, so the open-or-save
                    // choice appears for the file id the task reported, resolved through
                    // mapAttachFile.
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

    /**
     * Handles the more-menu dialog: 2001 carries the chosen row as a serialized ItemListData under
     * "data", and 2004 only dismisses the dialog.
     */
    private Handler handler_More = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();


            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }


                    ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));

                    // Row keys are enum indexes written as text, so the stock query row matches
                    // "0".
                    if (itemListData.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.StockQuery.getIndex()))){

                        String strJobCustCode = itemJobsInfo.getCust_code();

                        // The customer code is cut before the first underscore: "C001_02" gives
                        // "C001", and "_X" gives an empty code.
                        if (strJobCustCode.contains("_")) {
                            String strTempArry[] = strJobCustCode.split("_");
                            strJobCustCode = strTempArry[0];
                        }

                        Intent intent = new Intent();
                        android.os.Bundle stockQryBundle = new Bundle();
                        stockQryBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        stockQryBundle.putString("BUNDLE_CUST_CODE", strJobCustCode );
                        intent.putExtras(stockQryBundle);
                        intent.setClass(mContext, WeichuanStockQry.class);
                        // Launched through mGetResult, which only logs the result code.
                        mGetResult.launch(intent);

                    }
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
            }

        }
    };

    /**
     * Handles the open-or-save dialog built by showAttachAction: key "0" opens and key "1" saves,
     * and showData is the file id. The work runs on mThread_AttachFile, and any earlier one is
     * stopped first so only one runs at a time.
     */
    private Handler handler_AttachFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    stopThread(mThread_AttachFile);
                    mThread_AttachFile = new Thread() {
                        public void run() {
                            String strErrMsg = "";
                            ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
                            String strFile = itemListData.getShowData();

                            // For opening, the type comes from the lowercased file name; an
                            // unknown or missing extension gives FT_application, which asks the
                            // user for a media type instead of guessing a MIME type.
                            if (itemListData.getKey().equalsIgnoreCase("0")) {

                                ItemAppFile itemAppFile = getItemAppFile(strFile);
                                String strFileName = itemAppFile.getFile_name().toLowerCase();
                                AppUtility.emFileType emType = getFileType(strFileName);
                                if (emType == AppUtility.emFileType.FT_application) {

                                    showMediaTypeSelect(schedule_detail_CustInfo_detail.this, itemAppFile);

                                } else {
                                    strErrMsg = openAttachFile(schedule_detail_CustInfo_detail.this,
                                            itemAppFile, emType.getType());
                                }
                            } else if (itemListData.getKey().equalsIgnoreCase("1")) {

                                // The id is stored before saving so permission result 7001 can
                                // repeat the save once storage access is granted.
                                gsAttachFileID = strFile;
                                strErrMsg = callSaveFileToSDCardDownload(gsAttachFileID);

                            }

                            // Both branches report errors as returned strings, and a non-empty one
                            // is shown as a dialog.
                            if (!isEmptyString(strErrMsg)) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        strErrMsg, false,
                                        AlertDialogHelper.MessageType.alert);
                            }

                        }
                    };
                    mThread_AttachFile.start();
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }


        }
    };

    /**
     * Handles the media-type picker: the row key is a media type code, and the file named in
     * showData is opened with that type's code as its MIME type.
     */
    private Handler handler_MediaType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            String strErrMsg = "";
            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
                    String strFile = itemListData.getShowData();
                    AppUtility.emMediaType emType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());

                    strErrMsg = openAttachFile(schedule_detail_CustInfo_detail.this,
                            getItemAppFile(strFile), emType.getTypeCode());

                    if (!isEmptyString(strErrMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                strErrMsg, false,
                                AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }

        }
    };

    /**
     * Handles progress messages from saveFileToSDCardDownload for the dialog keyed by
     * sKey_FileSave: 70101 shows it only if none is showing, 70102 closes it, 70103 moves its rate
     * while tracking, and 70104 closes it and toasts any error text.
     */
    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                case 70101:
                    int inRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        inRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    if (rateDialog != null && !rateDialog.isDialogShowing())
                        rateDialog.showProgressDialog("", sKey_FileSave,
                                getResources().getString(R.string.src_uti_msgXSLLoadWaiting),
                                0,
                                inRate);
                    break;
                case 70102:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    break;
                case 70103:
                    int I = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        I = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + I);
                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRate(sKey_FileSave, I);
                    }
                    break;
                case 70104:
                    I = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        I = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + I);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }

                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                    break;
            }
        }
    };

    /**
     * Handles the equipment picker: the chosen row's key is its position, so it indexes the
     * equipment code list split the same way the picker was built.
     */
    private Handler handler_EquipInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();


            BaseBundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    String strItemListData = bundle.getString("data");
                    ItemListData itemListData = ItemListData.convStringToItem(strItemListData);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemListData.getKey(): " + itemListData.getKey());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemListData: " + strItemListData);

                    // parseInt expects the numeric keys written by the picker, such as "1" for the
                    // second equipment.
                    int iListIndex = Integer.parseInt(itemListData.getKey());
                    String[] strEquCodeList = itemJobsInfo.getEqu_code().split(AppConfig.strDOT);
                    String strJobCustCode = itemJobsInfo.getCust_code();

                    LaunchEquipDetailInfoTask(strEquCodeList[iListIndex], strJobCustCode);
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
            }
        }
    };

    private List<ItemListData> lstDataListItem_More = new ArrayList<>();

    /**
     * Shared launcher for the stock query, route status, batch download and form preview screens;
     * the callback only logs the result code.
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
                }
            });

    /**
     * Shared click handler for the head bar, info icons and buttons; a click is acted on only when
     * isClickOverCheckTime accepts its time.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            long lClickTime = new Date().getTime();
            if (isClickOverCheckTime(lClickTime)) {
                switch (v.getId()) {
                    case R.id.include_head_bar_rlRight:

                        // The more menu opens only when setFunList added at least one option;
                        // otherwise a toast says there is none.
                        if (lstDataListItem_More.size() > 0) {
                            if (alertdig == null || !alertdig.isShowing()) {
                                String strTitle;
                                strTitle = getResources().getString(R.string.schedule_Detail_More_title);
                                alertdig = new DialogFactory().createSimpleListDialog(mContext, strTitle, lstDataListItem_More, handler_More, 3);
                                alertdig.show();
                            }
                        } else {
                            showToast(getResources().getString(R.string.report_msg_list_extend_data_not_found), Gravity.BOTTOM);
                        }
                        break;
                    case R.id.include_head_bar_rlLeft:
                        goBack();
                        break;
                    case R.id.schedule_detail_ivContractInfo:
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                        // Opens the equipment detail with the Contract action status on a worker
                        // thread, then closes the loading overlay on the UI thread.
                        mThread_Action = new Thread() {
                            public void run() {
                                String strActionStatus = equipment_data_detail.NowActionStatus.Contract.name();
                                launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code(), strActionStatus);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        };
                        mThread_Action.start();
                        break;
                    case R.id.schedule_detail_ivEquInfo:

                        // The three lists are split with limit -1 so trailing empty parts are kept
                        // and their lengths stay comparable, position by position.
                        String[] arrEquCode = itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);
                        String[] arrEquID = itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);
                        String[] arrEquName = itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);

                        // Equal lengths are required; a mismatch hides the equipment icon and
                        // shows a warning instead of opening anything.
                        if ((arrEquCode.length == arrEquID.length) &&
                                (arrEquCode.length == arrEquName.length)) {
                            if (arrEquCode.length > 1) {
                                // For more than one equipment a picker is built from a
                                // single-quoted JSON list, one entry per position with 'key' set
                                // to that position, so handler_EquipInfo can map a choice back to
                                // its code.
                                String strJsonData = "[";
                                int i;
                                for (i = 0; i < arrEquCode.length; i++) {
                                    String strTmpName = getEquShowData(arrEquCode[i], arrEquID[i], arrEquName[i]);
                                    strJsonData = strJsonData + (i > 0 ? AppConfig.strDOT : "") + "{'key':'" + i + "','subject':'" + strTmpName + "','is_select':false}";
                                }
                                strJsonData = strJsonData + "]";
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapLocation.strJsonData = " + strJsonData);
                                List<ItemListData> _listParm1 = ItemListData.convStringToList(strJsonData);
                                String strTitle;
                                strTitle = getResources().getString(R.string.device_dialog_title);
                                if (alertdig == null || !alertdig.isShowing()) {
                                    alertdig = new DialogFactory().createListDialogGravity(schedule_detail_CustInfo_detail.this, strTitle, _listParm1, handler_EquipInfo, true, true, 3);
                                    alertdig.show();
                                }
                            } else {
                                showLoading(schedule_detail_CustInfo_detail.this, LoadingMessage.msgProcessWaiting, false, null);
                                mThread_Action = new Thread() {
                                    public void run() {

                                        launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeLoading();
                                            }
                                        });
                                    }
                                };
                                mThread_Action.start();
                            }

                        } else {
                            ivEquInfo.setVisibility(View.GONE);
                            showToast(getResources().getString(R.string.device_info_not_match), Gravity.CENTER, true);
                        }
                        break;
                    case R.id.schedule_detail_ivJobId:
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                        mThread_Action = new Thread() {
                            public void run() {
                                // Extras are added to the activity's own intent and bundle before
                                // starting the renewal-relation screen with request code 318.
                                schedule_detail_CustInfo_detail.this.bundle.putString("BUNDLE_JOB_SN",
                                        itemJobsInfo.getJob_sn());
                                schedule_detail_CustInfo_detail.this.bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                                schedule_detail_CustInfo_detail.this.intent.putExtras(schedule_detail_CustInfo_detail.this.bundle);
                                schedule_detail_CustInfo_detail.this.intent.setClass(mContext, schedule_detail_JobRenewRelation.class);
                                startActivityForResult(schedule_detail_CustInfo_detail.this.intent, 318);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        };
                        mThread_Action.start();

                        break;
                    case R.id.schedule_detail_btn_batch_download_image:
                        // Hands every trace note's images to the batch download screen; it stops
                        // early without a network connection.
                        gotoBatchDownload(itemJobsInfo.getTrace_note(), strJOBSN, iActivityLevelNext);
                        break;
                    case R.id.schedule_detail_btnFormQuery:
                        // The form list screen gets the job serial, the public-link form count and
                        // the next activity level, and starts with request code 131.
                        Intent formIntent = new Intent();
                        Bundle formBundle = new Bundle();
                        formBundle.putString("BUNDLE_JOBSN", itemJobsInfo.getJob_sn());
                        formBundle.putInt("BUNDLE_PUBLINKFORM_COUNT", itemJobsInfo.getPublinkform_count());
                        formBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        formIntent.putExtras(formBundle);
                        formIntent.setClass(schedule_detail_CustInfo_detail.this, schedule_detail_form_list.class);
                        startActivityForResult(formIntent, 131);
                        break;
                    case R.id.schedule_detail_ivLocation:
                        // The map opens only when both coordinates are non-empty, and any
                        // exception from showMap is ignored.
                        if (!isEmptyString(itemJobsInfo.getJob_loc_lat()) && !isEmptyString(itemJobsInfo.getJob_loc_lng())) {
                            ItemMap map = new ItemMap();
                            map.setTitle(itemJobsInfo.getJob_location());
                            map.setSubtitle("");
                            map.setLat(itemJobsInfo.getJob_loc_lat());
                            map.setLng(itemJobsInfo.getJob_loc_lng());
                            try {
                                showMap(map);
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case R.id.schedule_detail_ivPiRoute:
                        // The route screen gets the route name, form id, serialized location list
                        // and job serial; CLEAR_TOP reuses an existing instance of that screen.
                        List<ItemJobPiLoc> _listItem = margeItemJobPiLocWithSendData();

                        Intent pi_intent = new Intent();
                        Bundle pi_bundle = new Bundle();
                        pi_bundle.putString("BUNDLE_P_pi_route_name", itemJobsInfo.getJob_pi_info().getPi_route_name());
                        pi_bundle.putString("BUNDLE_P_pi_form_id", itemJobsInfo.getJob_pi_info().getPi_form_id());
                        pi_bundle.putString("BUNDLE_P_lstItemJobPiLoc", ItemJobPiLoc.convListToString(_listItem));
                        pi_bundle.putString("BUNDLE_P_job_sn", itemJobsInfo.getJob_sn());
                        pi_intent.putExtras(pi_bundle);
                        pi_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pi_intent.setClass(mContext, SchedulePiLocStatus.class);
                        mGetResult.launch(pi_intent);
                        break;
                    case R.id.schedule_detail_llFileAttachMulti:
                        // The attachment list screen receives the job's attachments serialized as
                        // text, using the activity's own intent and bundle, with request code 131.
                        bundle.putString("BUNDLE_ATTACH_FILE_DATA",
                                ItemAppFile.convListToString(itemJobsInfo.getJob_attach()));
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        intent.putExtras(bundle);
                        intent.setClass(schedule_detail_CustInfo_detail.this,
                                schedule_detail_attach_file_list.class);
                        startActivityForResult(intent, 131);
                        break;
                    case R.id.schedule_detail_btnGetAllImage:
                        // A tap during a run only shows a wait message.
                        if (isLoadImage == true) {
                            String strMessage = getResources().getString(R.string.src_uti_msgImageLoadWaiting);
                            showToast(strMessage, Gravity.BOTTOM);
                        } else {
                            isLoadImage = true;
                            boolean isLoadFinish = true;
                            // Finds the first entry not finished (not started, loading or failed)
                            // and calls runGetImageProcess once, which walks the whole list
                            // itself; break stops more calls. If every entry is finished, the flag
                            // is reset and a done message appears.
                            if (lstItemLoadImage != null) {
                                for (int i = 0; i < lstItemLoadImage.size(); i++) {
                                    ItemTraceNoteAtt itemNoteAtt = (ItemTraceNoteAtt) lstItemLoadImage.get(i).getItemAtt();

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getApp_is_download = " + itemNoteAtt.getApp_is_download());
                                    if (lstItemLoadImage.get(i).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFile_id = " + itemNoteAtt.getFile_id());
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getAtt_url = " + itemNoteAtt.getAtt_url());
                                        isLoadFinish = false;
                                        runGetImageProcess();
                                        break;
                                    }
                                }
                            }
                            if (isLoadFinish == true) {
                                isLoadImage = false;
                                String strMessage = getResources().getString(R.string.schedule_Detail_msg_image_loadfinish);
                                showToast(strMessage, Gravity.BOTTOM);
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Shows loading, then on a new thread clears every loading overlay and opens the equipment
     * detail for the given code and customer.
     */
    private void LaunchEquipDetailInfoTask(final String strEquCode, final String strCustCode) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strEquCode: " + strEquCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strCustCode: " + strCustCode);
        showLoading(this, LoadingMessage.msgProcessWaiting, false, null);
        class getEquipDetailInfo implements Runnable {
            String strEquCode;
            String strCustCode;

            getEquipDetailInfo(String strEquCode, String strCustCode) {
                this.strEquCode = strEquCode;
                this.strCustCode = strCustCode;
            }

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        clearAllLoading();
                    }
                });

                launchEquipDetailInfoDetail(strEquCode, strCustCode);

            }
        }

        new Thread(new getEquipDetailInfo(strEquCode, strCustCode)).start();
    }

    /**
     * Adds one thumbnail for a trace note image to llForAddView and appends its load entry to
     * lstItemLoadImage; clicks go to ivListen.
     */
    private void addShowAttList(Context context, ImageViewListener ivListen, LinearLayout llForAddView, ItemTraceNoteAtt itemNoteAtt, int i) {
        LinearLayout.LayoutParams lpFrame = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding are in dp, converted through getLength.
        lpFrame.setMargins(getLength(2), //left
                getLength(1), //top
                getLength(2), //right
                getLength(1)  //bottom
        );

        // Thumbnail height comes from intImageHeightPixel, so getView must have read it before
        // showAttList runs.
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, intImageHeightPixel);
        lpImage.setMargins(getLength(1), //left
                getLength(1), //top
                getLength(1), //right
                getLength(1)  //bottom
        );

        LinearLayout llFrame = new LinearLayout(context);
        llFrame.setGravity(Gravity.CENTER);
        llFrame.setLayoutParams(lpFrame);
        llFrame.setPadding(getLength(2), getLength(2), getLength(2), getLength(2));
        llForAddView.addView(llFrame);

        View v = LayoutInflater.from(schedule_detail_CustInfo_detail.this).inflate(
                R.layout.schedule_note_img_item, null, false);
        v.setLayoutParams(lpImage);
        llFrame.addView(v);

        ImageView imgQueue = (ImageView) v.findViewById(R.id.schedule_note_img_item_imgQueue);
        ImageView imgMessage = (ImageView) v.findViewById(R.id.schedule_note_img_item_imgMessage);
        TextView tvOriginal = (TextView) v.findViewById(R.id.schedule_note_img_item_tvOriginal);
        imgQueue.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgQueue.setTag(R.id.tag_image_view_original, tvOriginal);

        Drawable drawable = null;
        ItemLoadImage itemLoadImage = new ItemLoadImage();
        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
        itemLoadImage.setItemAtt(itemNoteAtt);
        itemLoadImage.setView(imgQueue);

        // No local path and no downloaded thumbnail gives the tap-to-load placeholder with status
        // none; otherwise the small image is read from disk and marked finished.
        try {
            if (itemNoteAtt.getAtt_path().equalsIgnoreCase("")
                    && (!itemNoteAtt.getApp_is_download_tb().equalsIgnoreCase("Y"))
            ) {
                drawable = getResources().getDrawable(R.drawable.loadclick);
                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
            } else {
                drawable = imageFileUtility.getSmallDrawable(itemNoteAtt.getAtt_path());
                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
            }
        } catch (OutOfMemoryError oom) {
            drawable = getResources().getDrawable(R.drawable.loadfail);
            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
        }
        // The load id is the list size before the add, which is the new entry's position: with 3
        // entries already listed, the tag becomes "3".
        imgQueue.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
        lstItemLoadImage.add(itemLoadImage);
        imgQueue.setImageDrawable(drawable);

        // The plain tag is the image's position in this note's attachment list; ImageViewListener
        // uses it to pick the attachment to show.
        imgQueue.setTag(i);
        imgQueue.setOnClickListener(ivListen);

        //檢查註解是否有資料
        if (!itemNoteAtt.getAtt_desc().equalsIgnoreCase("")) {
            // The message icon appears only when the image has a description; INVISIBLE keeps its
            // space so rows line up.
            imgMessage.setVisibility(View.VISIBLE);
        } else {
            imgMessage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies a local file into the attachment cache under its file id and name; returns false
     * without copying when the source file is missing.
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile itemAppFile, String strSourPath) {
        boolean isCopyFinish = false;
        if (ImageFileUtility.fileExists(strSourPath)) {
            isCopyFinish = imageFileUtility.copyFileToCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name(), strSourPath);
        }
        return isCopyFinish;
    }
    /**
     * Marks the form query as pending before executing it, so a login-timeout reply knows what to
     * replay. The loading overlay is optional, because the replay after relogin passes false.
     * withform is set to "Y", and the reply branch reads the form info.
     */
    private void getFormDataByReplyID(final String aForm_id, final String aReply_id, final boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad)
                    showLoading(schedule_detail_CustInfo_detail.this, AppBaseActivity.LoadingMessage.msgQueryWaiting, false, null);

                nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;

                ItemGetFormDataByReplyID item = new ItemGetFormDataByReplyID();
                item.setForm_id(aForm_id);
                item.setReply_id(aReply_id);
                item.setWithform("Y");
                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataByReplyIDTask.execute(new ItemGetFormDataByReplyID[]{item});
            }
        });
    }

    /**
     * Returns the job's precomposed form text when set; otherwise returns the stored name of the
     * form id at position aSn. A JSON error leaves the empty result.
     */
    private String getJobFormName(int aSn) {
        String strFormName = "";

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobFormName");
        if (itemJobsInfo != null && itemJobsInfo.getJob_forms() != null && itemJobsInfo.getJob_forms().length() > 0) {
            try {
                strFormName = itemJobsInfo.getJob_forms_str();
                if (strFormName == null || strFormName.equalsIgnoreCase("")) {
                    String strFormID = itemJobsInfo.getJob_forms().getString(aSn);
                    strFormName = AppUtility.baseDBHelper.getFormNameById(strFormID);
                }
            } catch (JSONException e) {
            }
        }
        return strFormName;
    }

    /**
     * Joins flow form names, using each form id only once: the form's own name, else the stored
     * name, else the id itself. Flows [F1 "A", F1 again, F2 with no name anywhere] give "A", the
     * separator, then "F2".
     */
    private String getJobFlowNameAll() {
        String formName = "";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobFlowName");
        if (itemJobsInfo != null && itemJobsInfo.getLstItemFlowforms() != null && itemJobsInfo.getLstItemFlowforms().size() > 0) {
            HashMap<String, ItemFlowforms> maps = new HashMap<String, ItemFlowforms>();
            for (ItemFlowforms item : itemJobsInfo.getLstItemFlowforms()) {
                if (!maps.containsKey(item.getForm_id())) {
                    maps.put(item.getForm_id(), item);

                    String strFormName = item.getForm_name();
                    if (AppUtility.isEmptyString(strFormName))
                        strFormName = AppUtility.baseDBHelper.getFormNameById(item.getForm_id());

                    if (AppUtility.isEmptyString(strFormName))
                        strFormName = item.getForm_id();
                    formName += (formName.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + strFormName;
                }
            }
        }

        return formName;
    }

    /**
     * Uses the job's precomposed form text when set; otherwise joins the stored name of every form
     * id with AppConfig.strDOT. A JSON error part way keeps the names joined so far.
     */
    private String getJobFormNameAll() {
        String strFormName = "";

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobFormName");
        if (itemJobsInfo != null && itemJobsInfo.getJob_forms() != null && itemJobsInfo.getJob_forms().length() > 0) {
            try {
                strFormName = itemJobsInfo.getJob_forms_str();
                if (strFormName == null || strFormName.equalsIgnoreCase("")) {
                    if (itemJobsInfo.getJob_forms() != null) {
                        strFormName = "";
                        for (int i = 0; i < itemJobsInfo.getJob_forms().length(); i++) {
                            String strFormID = itemJobsInfo.getJob_forms().getString(i);
                            strFormName += (strFormName.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + AppUtility.baseDBHelper.getFormNameById(strFormID);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        return strFormName;
    }

    /**
     * Maps a file name's last extension to a file type, defaulting to FT_application: "report.pdf"
     * looks up ".pdf", while ".bashrc" (dot at position 0) and "readme" keep the default.
     */
    private AppUtility.emFileType getFileType(String aFileName) {

        AppUtility.emFileType emFileType = AppUtility.emFileType.FT_application;

        if (!isEmptyString(aFileName)) {
            int intIndex = aFileName.lastIndexOf(".");
            if (intIndex > 0) {
                String extension = aFileName.substring(intIndex);
                emFileType = AppUtility.emFileType.getFileTypeByCode(extension);
            }
        }

        return emFileType;
    }

    /**
     * Starts the attachment download with its URL, file id and cache path as target; the file name
     * is stored for the progress text, and the result arrives as message 14502.
     */
    private void callDownloadAttach(ItemAppFile aItemAppFile) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");

        String[] params = new String[3];
        params[0] = aItemAppFile.getAtt_url();
        params[1] = aItemAppFile.getFile_id();
        params[2] = ImageFileUtility.getFilePathInCache(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
        gstrDownLoad_FileName = aItemAppFile.getFile_name();
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(params);
    }

    /**
     * Saves a cached attachment to device storage with handler_SaveFile for progress. Status "-1"
     * returns the message for the caller to show, status "0" shows it as an info dialog here, and
     * any other status or a null result returns empty.
     */
    private String callSaveFileToSDCardDownload(String aFileID) {
        String strResult = "";
        ItemAppFile itemAppFile = this.getItemAppFile(aFileID);
        String strFullSFileName = ImageFileUtility.getFilePathInCache(this, itemAppFile.getFile_id(), itemAppFile.getFile_name());
        ItemAppStatus item = saveFileToSDCardDownload(this, strFullSFileName, itemAppFile.getFile_name(), handler_SaveFile);
        if (item != null) {
            if (item.getStatus().equalsIgnoreCase("-1"))
                strResult = item.getMsg();
            else if (item.getStatus().equalsIgnoreCase("0"))
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), item.getMsg(), false, AlertDialogHelper.MessageType.info);
        }
        return strResult;
    }

    private List<ItemJobPiLoc> margeItemJobPiLocWithSendData() {
        // Returns the job's own location list, not a copy, so changes to it change itemJobsInfo.
        List<ItemJobPiLoc> itemJobPiLocs = this.itemJobsInfo.getJob_pi_info().getPi_loc();

        return itemJobPiLocs;
    }

    /**
     * Returns the first route location whose non-empty list serial equals aJobPiListSn, ignoring
     * case, or null when the job has no route data or no match.
     */
    private ItemJobPiLoc getPiLocByListSN(String aJobPiListSn) {
        if (itemJobsInfo != null && itemJobsInfo.getJob_pi_info() != null && itemJobsInfo.getJob_pi_info().getPi_loc() != null) {
            for (ItemJobPiLoc itemJobPiLoc : itemJobsInfo.getJob_pi_info().getPi_loc()) {
                if (!isEmptyString(itemJobPiLoc.getJob_pi_list_sn()) && isStringEqualsIgnoreCase(itemJobPiLoc.getJob_pi_list_sn(), aJobPiListSn))
                    return itemJobPiLoc;
            }
        }
        return null;
    }

    /**
     * Counts locations ScheduleUtility reports as handled; a null list counts 0.
     */
    private int countPiLocFeedback(List<ItemJobPiLoc> locList) {
        int result = 0;
        if (locList != null) {
            for (ItemJobPiLoc loc : locList) {
                if (ScheduleUtility.isPiLocHandled(loc)) {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * Reads the extras and starts the detail query before any view is bound; the reply arrives
     * later through handler. imageFileUtility is created only when a job serial is present, and
     * the image code relies on it.
     */
    private void initItem() {
        DEFAULT_ERROR_MSG = getResources().getString(R.string.schedule_Detail_cust_msg_query_fail);

        strJOBSN = "";
        if (bundle.containsKey("BUNDLE_JOBSN")) {
            strJOBSN = bundle.getString("BUNDLE_JOBSN");
            this.resetJobsInfo(strJOBSN);
            imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Cache.name(), strJOBSN);
        }

        if (bundle.containsKey("BUNDLE_IS_CUST_QUERY")) {
            isCustQuery = bundle.getBoolean("BUNDLE_IS_CUST_QUERY");
        }

        if (bundle.containsKey("BUNDLE_IS_EQU_QUERY")) {
            isEquQuery = bundle.getBoolean("BUNDLE_IS_EQU_QUERY");
        }

        if (bundle.containsKey("BUNDLE_IS_RENEW_QUERY")) {
            isRenewQuery = bundle.getBoolean("BUNDLE_IS_RENEW_QUERY");
        }

        //取得是否有簽核權限
        String function_code = NodeUtility.emFunctionNode.sign.getFunctionCode();
        // isPermissionBpm must be set here, before setView, which hides the flow form row without
        // it.
        isPermissionBpm = NodeUtility.isFunctionEnabled(mContext, function_code);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isCustQuery=" + isCustQuery);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isEquQuery=" + isEquQuery);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isRenewQuery=" + isRenewQuery);
    }

    private void launchEquipDetailInfoDetail(String aJobSn, String aPiListSn) {
        this.launchEquipDetailInfoDetail(aJobSn, aPiListSn, "");
    }

    /**
     * Converts dp to whole pixels with the display density, truncating: 2 dp at density 2.75 gives
     * 5.5, so 5.
     */
    private int getLength(int dpValue) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dpValue * dm.density);
    }

    private void initData() {
    }


    /**
     * Opens a cached attachment with the system viewer. Errors are returned as text, not thrown,
     * so callers decide how to show them.
     */
    private String openAttachFile(Context context, ItemAppFile aItemAppFile, String aMimeType) {
        String result = "";
        try {
            String strfilePath = ImageFileUtility.getFilePathInCache(context, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
            String strLowerFilePath = strfilePath.toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(strfilePath);
            if (file.exists()) {
                Uri uriForFile = null;
                // From Android N on, a FileProvider content URI with a read grant is used; older
                // versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uriForFile = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", file);
                } else {
                    uriForFile = Uri.fromFile(file);
                }

                // An empty MIME type is derived from the lowercased cache path's extension.
                intent.setDataAndType(uriForFile, isEmptyString(aMimeType) ? getFileType(strLowerFilePath).getType() : aMimeType);
                startActivity(intent);

            } else {
                result = context.getString(R.string.err_msg_FileAttachNotExist);
            }

        } catch (ActivityNotFoundException e) {
            result = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            result = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return result;
    }

    /**
     * Looks a file id up in mapAttachFile; ids never registered give null.
     */
    private ItemAppFile getItemAppFile(String aFileID) {
        if (mapAttachFile != null) {
            return mapAttachFile.get(aFileID);
        }
        return null;
    }

    /**
     * Registers each file under its id, replacing any earlier file with the same id.
     */
    private void putFileKey(List<ItemAppFile> aListItems) {
        if (aListItems != null) {
            for (ItemAppFile item : aListItems) {
                mapAttachFile.put(item.getFile_id(), item);
            }
        }
    }

    /**
     * Collects every image of every note, each wrapped with its note type, stores the list in the
     * app cache under the batch screen's key and level, and opens that screen; without a network
     * connection it only warns.
     */
    private void gotoBatchDownload(List<ItemTraceNote> listNoteList, String listSn, int listIndex) {
        if (McpUtility.chk3G_WifiIsConnect(mContext) == false) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.http_netNotConnect_sign), false, AlertDialogHelper.MessageType.alert);
            return;
        }
        List<TraceImageWrapper> tempImageWrapperList = new ArrayList<TraceImageWrapper>();
        for (ItemTraceNote node : listNoteList) {
            List<ItemTraceNoteAtt> images = node.getAttachment();
            if (images != null) {
                for (ItemTraceNoteAtt image : images) {
                    // valueOf needs a note type code that exactly names an enum constant, or it
                    // throws IllegalArgumentException.
                    ItemTraceNote.NoteType nodeType = ItemTraceNote.NoteType.valueOf(node.getNote_type_code());
                    tempImageWrapperList.add(new TraceImageWrapper(image, nodeType, imageFileUtility));
                }
            }
        }

        AppMain app = (AppMain) getApplicationContext();
        String page_key = TraceImageBatchDownloadActivity.TAG;

        // Old cached data for this key and level is removed before the new list is saved, so the
        // batch screen reads only this job's images.
        app.removeCacheDataByType(page_key, false, listIndex);

        List itemTransactionList = new ArrayList<>();
        itemTransactionList.add(app.createTransaction("BUNDLE_TRACE_IMAGE_LIST", TraceImageWrapper.convListToString(tempImageWrapperList)));
        app.saveCacheDataByType(page_key, itemTransactionList, false, listIndex);

        Intent intent = new Intent();
        intent.putExtra("BUNDLE_JOBSN", listSn);
        intent.putExtra("BUNDLE_LEVEL_INDEX", listIndex);
        intent.setClass(mContext, TraceImageBatchDownloadActivity.class);
        mGetResult.launch(intent);
    }

    /**
     * Redraws the screen from itemJobsInfo on the UI thread; a null record shows the default error
     * instead.
     */
    private void refresh() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "refresh");

        isPiJob = false;

        if (itemJobsInfo != null) {
            if (itemJobsInfo.getJob_pi_info() != null) {
                // 巡檢工作
                if (!isEmptyString(itemJobsInfo.getJob_pi_info().getPi_route_sn())
                        && itemJobsInfo.getJob_pi_info().getPi_loc() != null
                        && itemJobsInfo.getJob_pi_info().getPi_loc().size() > 0) {
                    // A route job needs a route serial and at least one route location.
                    isPiJob = true;
                }
            }
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Every optional section is reset first, so a second refresh does not keep
                // sections shown for the previous record.
                rlEquipment.setVisibility(View.GONE);
                rlContractId.setVisibility(View.GONE);

                rlJobCategory.setVisibility(View.GONE);

                rlDttmStart.setVisibility(View.GONE);
                rlDttmEnd.setVisibility(View.GONE);
                rlDeadline.setVisibility(View.GONE);
                rlJobDttmActual.setVisibility(View.GONE);

                llTaskAction.setVisibility(View.VISIBLE);
                rlTaskFinish.setVisibility(View.GONE);
                rlTaskReport.setVisibility(View.GONE);


                rlFormQuery.setVisibility(View.VISIBLE);
                rlAssignForm.setVisibility(View.VISIBLE);
                ivAssignForm.setVisibility(View.GONE);
                rlOptionalForm.setVisibility(View.GONE);
                rlFlowForm.setVisibility(View.VISIBLE);
                ivFlowForm.setVisibility(View.GONE);
                rlPublinkForm.setVisibility(View.GONE);
                ivPublinkForm.setVisibility(View.GONE);

                if (itemJobsInfo != null) {
                    // 判斷是否顯示延續關聯圖示
                    if ("Y".equalsIgnoreCase(itemJobsInfo.getHas_renew_relation())
                            && !isRenewQuery) {
                        // The renewal-relation icon shows only when the job has one and this
                        // screen was not itself opened as a renewal query.
                        ivJobId.setVisibility(View.VISIBLE);
                    } else {
                        ivJobId.setVisibility(View.GONE);
                    }

                    // With the priority permission, 2 shows the top icon, 1 the high icon, -1 the
                    // low icon, and any other value hides it.
                    boolean isShowPriority = isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority);
                    if (isShowPriority) {
                        // 是否顯示優先色標
                        if (itemJobsInfo.getPriority() == 2) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.top_priority);
                        } else if (itemJobsInfo.getPriority() == 1) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.high_priority);
                        } else if (itemJobsInfo.getPriority() == -1) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.low_priority);
                        } else {
                            ivPriority.setVisibility(View.GONE);
                        }
                    } else {
                        // 不顯示優先色標
                        ivPriority.setVisibility(View.GONE);
                    }

                    // The location icon stays INVISIBLE, keeping its space, unless both
                    // coordinates are non-empty.
                    if (itemJobsInfo.getJob_loc_lat().equalsIgnoreCase("")
                            || itemJobsInfo.getJob_loc_lng().equalsIgnoreCase("")) {
                        ivLocation.setVisibility(View.INVISIBLE);
                    } else {
                        ivLocation.setVisibility(View.VISIBLE);
                    }

                    // 行事曆標題判斷
                    if (itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y")
                            && itemJobsInfo.getHas_schedule().equalsIgnoreCase("Y")) {
                        // "整日"工作
                        tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_All));
                        // All-day with a schedule shows the all-day title with start and end rows;
                        // all-day without a schedule shows the deadline title and row; everything
                        // else shows the time-slot title with start and end rows.
                        rlDttmStart.setVisibility(View.VISIBLE);
                        rlDttmEnd.setVisibility(View.VISIBLE);
                    } else {
                        if (itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y")
                                && itemJobsInfo.getHas_schedule().equalsIgnoreCase("N")) {
                            // "僅須完成日"
                            tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_DL));
                            rlDeadline.setVisibility(View.VISIBLE);
                        } else {
                            // "某時段"
                            tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_Now));
                            rlDttmStart.setVisibility(View.VISIBLE);
                            rlDttmEnd.setVisibility(View.VISIBLE);
                        }
                    }
                    // 實際時間顯示判斷
                    if (itemJobsInfo.getJob_status_code().equalsIgnoreCase("F")) {
                        // The actual start and end row appears only for status "F".
                        rlJobDttmActual.setVisibility(View.VISIBLE);
                    }


                    // Form names are stacked one per line by adding a newline after each
                    // separator; an empty result hides the row.
                    String strJobForm = getJobFormNameAll();
                    if (strJobForm == null || strJobForm.equalsIgnoreCase("")) {
                        rlAssignForm.setVisibility(View.GONE);
                    }
                    else{
                        strJobForm = strJobForm.replace(AppConfig.strDOT,AppConfig.strDOT+"\n");
                    }
                    tvAssignForm.setText(strJobForm);

                    String strJobFlow = getJobFlowNameAll();
                    if (strJobFlow == null || strJobFlow.equalsIgnoreCase("")) {
                        rlFlowForm.setVisibility(View.GONE);
                    }else{
                        strJobFlow = strJobFlow.replace(AppConfig.strDOT,AppConfig.strDOT+"\n");
                    }
                    tvFlowForm.setText(strJobFlow);

                    //須填寫的公眾連結表單
                    if (itemJobsInfo.getPublinkform_count() > 0) {
                        // The still-to-fill count is the total minus filled minus unfilled: 10
                        // forms with 3 filled and 2 unfilled gives 5.
                        int tobeFilled = itemJobsInfo.getPublinkform_count() - itemJobsInfo.getPublinkform_filled_count() - itemJobsInfo.getPublinkform_unfilled_count();
                        tvPublinkForm.setText(getString(R.string.schedule_Detail_publink_form_info
                                , String.valueOf(tobeFilled)
                                , String.valueOf(itemJobsInfo.getPublinkform_unfilled_count())
                                , String.valueOf(itemJobsInfo.getPublinkform_filled_count())
                        ));
                        rlPublinkForm.setVisibility(View.VISIBLE);
                    }
                    else{
                        rlPublinkForm.setVisibility(View.GONE);
                    }

                    tvCust.setText(itemJobsInfo.getCust_name());

                    tvJobId.setText(itemJobsInfo.getJob_id());

                    String detailCode = itemJobsInfo.getJob_status_code();
                    String detailCode_desc = itemJobsInfo.getJob_status_desc();

                    String detailString = convertJobNoteStatus_aba(detailCode, detailCode_desc);
                    tvJobStatus.setText(detailString);

                    if (!itemJobsInfo.getJob_proc_status_desc().equalsIgnoreCase("")) {
                        String status = " (" + itemJobsInfo.getJob_proc_status_desc() + ")";
                        tvProcStatus.setText(status);
                        tvProcStatus.setVisibility(View.VISIBLE);
                    } else {
                        tvProcStatus.setText("");
                        tvProcStatus.setVisibility(View.GONE);
                    }

                    tvLocation.setText(itemJobsInfo.getJob_location());

                    if (isPiJob) {
                        // The route row reads name then handled count over total, such as
                        // "RouteA[2/5]" for 2 of 5 handled locations.
                        String piRoute = itemJobsInfo.getJob_pi_info().getPi_route_name()
                                + "["
                                + countPiLocFeedback(margeItemJobPiLocWithSendData())
                                + "/"
                                + itemJobsInfo.getJob_pi_info().getPi_loc().size()
                                + "]";
                        tvPiRoute.setText(piRoute);
                        rlPiRoute.setVisibility(View.VISIBLE);
                    } else {
                        rlPiRoute.setVisibility(View.GONE);
                    }

                    tvContent.setText(itemJobsInfo.getJob_content());

                    if (isEmptyString(itemJobsInfo.getJob_tags())) {
                        rlJobCategory.setVisibility(View.GONE);
                    } else {
                        rlJobCategory.setVisibility(View.VISIBLE);
                        tvJobCategory.setText(itemJobsInfo.getJob_tags());
                    }

                    if (isEmptyString(itemJobsInfo.getEqu_code())) {
                        rlEquipment.setVisibility(View.GONE);
                    } else {
                        // Each equipment shows as code, id and name joined, separated by the
                        // separator plus a space; mismatched list lengths show the mismatch
                        // message and hide the info icon.
                        String equShowData = "";
                        String[] equCodeArray = itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);
                        String[] equIdArray = itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);
                        String[] equNameArray = itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);

                        // 檢查3個陣列長度是否相同
                        if (equCodeArray.length == equIdArray.length && equCodeArray.length == equNameArray.length) {
                            for (int i = 0; i < equCodeArray.length; i++) {
                                equShowData += getEquShowData(equCodeArray[i], equIdArray[i], equNameArray[i]);

                                if (i < equCodeArray.length - 1) {
                                    equShowData += AppConfig.strDOT + " ";
                                }
                            }
                        } else {
                            // 長度不相同-錯誤資料
                            equShowData = getResources().getString(R.string.device_info_not_match);
                            ivEquInfo.setVisibility(View.GONE);
                            showToast(getResources().getString(R.string.device_info_not_match), Gravity.BOTTOM, true);
                        }

                        tvEqu.setText(equShowData);
                        rlEquipment.setVisibility(View.VISIBLE);
                    }

                    if (isEmptyString(itemJobsInfo.getContract_id())) {
                        rlContractId.setVisibility(View.GONE);
                    } else {
                        // Shown as "name (id)".
                        tvContractId.setText(itemJobsInfo.getContract_name() + " (" + itemJobsInfo.getContract_id() + ")");
                        rlContractId.setVisibility(View.VISIBLE);
                    }

                    tvAssigned_user.setText(itemJobsInfo.getAssigned_user_str());

                    boolean hasSchedule = itemJobsInfo.getHas_schedule().equalsIgnoreCase("Y");
                    boolean isAllDay = itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y");

                    String startDateTime = itemJobsInfo.getJob_dttm_start();
                    String endDateTime = itemJobsInfo.getJob_dttm_end();
                    String deadline = itemJobsInfo.getJob_deadline();
                    // Start and end are cut to dates only for all-day jobs with a schedule; the
                    // deadline always shows its date part.
                    if (hasSchedule && isAllDay) {
                        startDateTime = DateTimeUtility.toDateOnly(startDateTime);
                        endDateTime = DateTimeUtility.toDateOnly(endDateTime);
                    }
                    deadline = DateTimeUtility.toDateOnly(deadline);

                    tvDttmStart.setText(startDateTime);
                    tvDttmEnd.setText(endDateTime);
                    tvDeadline.setText(deadline);

                    if (itemJobsInfo.getJob_status_code().equalsIgnoreCase("F")) {
                        String formJobDttmActualStr = String.format(getResources().getString(R.string.schedule_Detail_Job_dttm_actual_data)
                                , itemJobsInfo.getJob_dttm_start_actual()
                                , itemJobsInfo.getJob_dttm_end_actual());
                        tvJobDttmActual.setText(formJobDttmActualStr);
                    } else {
                        tvJobDttmActual.setText("");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_attach()");
                    // No attachments hides the row. One shows a full file view; several show only
                    // a count, and the multi row opens the list screen.
                    if (itemJobsInfo.getJob_attach() != null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_attach().size()=" + itemJobsInfo.getJob_attach().size());

                        if (itemJobsInfo.getJob_attach().size() == 0) {
                            rlFileAttach.setVisibility(View.GONE);
                        } else {

                            // Files are registered before views are built, so clicks on those
                            // views can resolve their ids.
                            putFileKey(itemJobsInfo.getJob_attach());

                            // 檔案附件
                            // 顯示檔案附件,有圖檔預覽
                            if (itemJobsInfo.getJob_attach().size() == 1) {

                                llFileAttachSingle.setVisibility(View.VISIBLE);
                                llFileAttachMulti.setVisibility(View.GONE);

                                // 移除舊View
                                llFileAttachSingle.removeAllViews();

                                // 顯示圖檔預覽
                                mFileViewObject.setShowThumbnails(true);
                                // Thumbnails are switched on only for this view, then back off, so
                                // views built later through the same manager use the default.
                                mFileViewObject.createFileView(itemJobsInfo.getJob_attach().get(0));
                                // 設定回不顯示圖檔預覽
                                mFileViewObject.setShowThumbnails(false);
                            } else {
                                llFileAttachSingle.setVisibility(View.GONE);
                                llFileAttachMulti.setVisibility(View.VISIBLE);

                                String formJobAttachedStr = String.format(getResources().getString(R.string.schedule_Detail_Job_attached_msg)
                                        , itemJobsInfo.getJob_attach().size());
                                tvFileAttach.setText(formJobAttachedStr);
                                tvFileAttach.setVisibility(View.VISIBLE);
                            }

                            rlFileAttach.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rlFileAttach.setVisibility(View.GONE);
                    }

                    // Note cards are rebuilt in list order from scratch; getView needs
                    // itemJobsInfo already set.
                    llTaskNote.removeAllViews();
                    if (itemJobsInfo.getTrace_note() != null) {
                        for (int i = 0; i < itemJobsInfo.getTrace_note().size(); i++) {
                            llTaskNote.addView(getView(itemJobsInfo.getTrace_note().get(i), i));
                        }
                        llTaskNote.setVisibility(View.VISIBLE);
                    }
                    closeLoading();
                } else {
                    closeLoading();
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                            DEFAULT_ERROR_MSG,
                            true,
                            AlertDialogHelper.MessageType.alert);
                }

                // The more menu is rebuilt on every refresh, even when the record is null.
                setFunList();
            }
        });

    }
	private void resetJobsInfo(final String sJob_sn) {
		runOnUiThread(new Runnable() {
			public void run() {
				//設為進行工單網路作業中
					nowJobAssignStatus = NowJobAssignStatus.getJobDetail;

					// Marks the detail query as pending, then executes it; the reply arrives as
					// message 10063.
					getJobDetailTask = appAsyncTask.createGetJobDetailTask(AppAsyncTask.emProcessDialogType.self);
					getJobDetailTask.execute(sJob_sn);

	
				}
		});
	}
	
	/**function → setFunList
	 * 設定更多按鈕的功能列表
	 */
	private void setFunList() {	//會設定更多按鈕顯示跟否，因為有關於User權限，做動態設定

			//更多按鈕裡面的功能列表清空與重新設定
			lstDataListItem_More.clear();
			// The stock query option appears only when the customized_rule permission is on and
			// its value contains the checked marker.
			boolean canUseStockQuery = false;
			JobMoreList[] ary = JobMoreList.values();
			//從ENUM將選單選項填入UI選項
			if(	isUserPermissionEnable(ItemPermission.PermissionKey.customized_rule)
			   &&(getUserPermissionValue(ItemPermission.PermissionKey.customized_rule).contains("custom_vedan"))){
				//有客戶自訂規則，即有庫存查詢功能
				canUseStockQuery = true;
			}
			// Walks each menu enum entry and adds a row for each allowed one, keyed by its index
			// and showing its text and icon.
			for (JobMoreList basicMenu : ary) {
				switch (basicMenu) {
                case StockQuery: 
                	if (canUseStockQuery){
						ItemListData newItemData = new ItemListData();
						JSONArray jsonAry = new JSONArray();
						newItemData.setKey(String.valueOf(basicMenu.getIndex()));

						jsonAry.put(getResources().getString(basicMenu.getStringID()));
						newItemData.setSubject(jsonAry);

						newItemData.setIsSelect(false);
						newItemData.setImageID(basicMenu.getImageID());
						lstDataListItem_More.add(newItemData);
					}
					break;
                default:
					break;
				}
				
			}
			// The head-bar right button is visible only when the stock query is allowed.
			if(canUseStockQuery){
				rlRight.setVisibility(View.VISIBLE);
			}else{
				rlRight.setVisibility(View.INVISIBLE);
			}

	}
	
	/**function → setListener
	 * 設定監聽
	 */
	private void setListener() {
		//各按鈕的點擊監聽
        ivEquInfo.setOnClickListener(objectClickListener);	//機台資訊
        // Every listed view shares objectClickListener, which tells them apart by view id.
        ivLocation.setOnClickListener(objectClickListener);	//路線資訊
        ivContractInfo.setOnClickListener(objectClickListener);	//合約資訊
        ivJobId.setOnClickListener(objectClickListener);	//工單號碼
        btnFormQuery.setOnClickListener(objectClickListener); // 【歷程查询】功能對話框按鈕監聽
		btnGetAllImage.setOnClickListener(objectClickListener);
		btnBatchDownloadImage.setOnClickListener(objectClickListener);							//批次下載按鈕的監聽

		llFileAttachMulti.setOnClickListener(objectClickListener);
		ivPiRoute.setOnClickListener(objectClickListener);								//路線資料按鈕監聽


		// Attachment view events: file clicks open, copy or download the file, finished views are
		// placed into their container, and thumbnail clicks open the image viewer.
		mFileViewObject.setListener(new FileTransferViewManager.FileTransferListener() {	//動態加入附檔與圖片
					@Override
					public void onFileClick(String file_id) {
						String sErrmsg = "";
						//取得本機附檔的ItemAppFile
						ItemAppFile itemAppFile = getItemAppFile(file_id);
						// A cached file goes straight to the open-or-save dialog. With no server
						// URL, the file must already be on the device, so it is copied into the
						// cache first from its cache path, else its source path. With a URL, it is
						// downloaded.
						if (itemAppFile != null) {
							//attach_file_id是uuid，與itemAppFile.getFile_id()比對
							if ((itemAppFile.getFile_id()).equalsIgnoreCase(file_id)) {
								//檢查快取資料夾若有此檔名,則代表附檔已抓取,不用再抓
								if (ImageFileUtility.checkFileInCache(schedule_detail_CustInfo_detail.this, file_id, itemAppFile.getFile_name())) {
									//顯示工單附檔的處理動作(開啟或刪除)
									showAttachAction(schedule_detail_CustInfo_detail.this, itemAppFile);

								} else if (isEmptyString(itemAppFile.getAtt_url())) {//伺服器沒檔案(att_url == null) <= 手機上有此檔案
									//將供應端手機上的選取檔案存入本機快取
									//檔案已在本機上,要存入本機快取目錄
									if (!isEmptyString(itemAppFile.getFile_cache_path())
											&& ImageFileUtility.fileExists(itemAppFile.getFile_cache_path())) {
										// The copy goes into the attachment cache under the file
										// id, so checkFileInCache finds it on the next click.
										boolean success = callCopyAttachToCache(schedule_detail_CustInfo_detail.this, itemAppFile, itemAppFile.getFile_cache_path());
										if (success) {//檔案存入快取<﹦﹦﹦成功﹦﹦﹦>
											//顯示工單附檔的處理動作(開啟或刪除)
											showAttachAction(schedule_detail_CustInfo_detail.this, itemAppFile);
										} else {//檔案存入快取<﹦﹦﹦失敗﹦﹦>
											sErrmsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
										}
									} else if (!isEmptyString(itemAppFile.getFile_source_path())
											&& ImageFileUtility.fileExists(itemAppFile.getFile_source_path())) {

										boolean success = callCopyAttachToCache(schedule_detail_CustInfo_detail.this, itemAppFile, itemAppFile.getFile_source_path());
										if (success) {
											//顯示工單附檔的處理動作(開啟或刪除)
											showAttachAction(schedule_detail_CustInfo_detail.this, itemAppFile);
										} else {
											sErrmsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
										}
									} else {
										sErrmsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
									}
								} else {//附檔在伺服器上,要從伺服器下載
									// The download result arrives as message 14502, which then
									// shows the open-or-save dialog.
									callDownloadAttach(itemAppFile);
								}

							}
						} else {//attach_file_id非本機附檔可能遭刪除
							sErrmsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
						}//END if (itemAppFile != null)
						if (!isEmptyString(sErrmsg)) {
							showToast(sErrmsg);
						}

					}//END public void onFileClick(String file_id)

					@Override
					public void onFileDataEditClick(View v, String file_id) {

					}

					@Override
					public void onProgressBarError(String file_id, String attach_path) {

					}

					@Override
					public void onProgressBarFinish(String file_id, int state){

					}

					@Override
					public void onProgressBarClick(String file_id){

					}

					@Override
					public void onCreateFileViewFinish(View v) {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreateFileViewFinish");
							// A file with no trace serial belongs to the job and goes into
							// llFileAttachSingle; otherwise it goes into its note's container from
							// mapNoteAttach, which getView filled first.
							ItemAppFile itemAppFile = (ItemAppFile) v.getTag(R.id.tag_item); //取出存放的回單附檔物件

							if (itemAppFile.getFile_trace_sn().equalsIgnoreCase("")) {		//一般工單回報附檔
								//本機附檔檢視物件加入llFileAttachSingle
								llFileAttachSingle.addView(v);							//回單附檔
							} else {
								//mapNoteAttach.get(itemAppFile.getFile_trace_sn()): 取出工單回單
								LinearLayout lay = (LinearLayout) mapNoteAttach.get(
										itemAppFile.getFile_trace_sn());
								lay.addView(v);
							}
							
							//若此附檔是圖片，則需追加並纂寫相關圖片讀取與下載的事件
							ImageView iv = (ImageView) v.findViewById(R.id.fragment_file_transmission_ivThumb);
							// Only views whose thumbnail is visible are treated as images.
							if(iv!=null && iv.getVisibility() == View.VISIBLE){
								itemAppFile = (ItemAppFile)v.getTag(R.id.tag_item);					
								
								//將ItemAppFile轉成ItemTraceNoteAtt，並新增到畫面上
								ItemTraceNoteAtt att = new ItemTraceNoteAtt();
								// The file is wrapped as a trace note image so the shared
								// thumbnail loader can fetch it; the file's URL serves as the
								// thumbnail URL.
								att.setFile_id(itemAppFile.getFile_id());
								att.setAtt_thumbnail(itemAppFile.getAtt_url());
								att.setAtt_desc(itemAppFile.getAtt_desc());
								att.setApp_is_download_tb("N");
								att.setAtt_path("");
								Drawable drImg = null;
								//將圖片檔名以UUID的形式作為檔案id
								String imgName = itemAppFile.getFile_id();
								//檢查檔案是否存在
								boolean isImgExist = ImageFileUtility.fileExists(
										 imageFileUtility.getSmallPhotoPath()+"/"+imgName);
								// A small photo already saved under the file id is shown at once
								// and marked finished; otherwise a loading image is shown and the
								// entry waits for download.
								ItemLoadImage itemLoad = new ItemLoadImage();
								itemLoad.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
								itemLoad.setItemAtt(att);
								itemLoad.setView(iv);
								
								try{
									if(isImgExist){//若存在本機,則直接載入圖片
										att.setAtt_path(imgName);
										att.setApp_is_download_tb("Y");
										drImg = imageFileUtility.getSmallDrawable(imgName);
										itemLoad.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
									}else{//若本機無圖片,則需從伺服器下載
										//設定圖像置換
										drImg = mContext.getResources().getDrawable(R.drawable.loadingimg);	
										//設定為已加入下載列表
										itemLoad.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
										
									}
								}catch(OutOfMemoryError oome){
									drImg = mContext.getResources().getDrawable(R.drawable.loadfail);
									itemLoad.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
								}
								
								iv.setImageDrawable(drImg);
								// Same load-id rule as addShowAttList: the new entry's position in
								// lstItemLoadImage.
								iv.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
								// No original-size label is attached, so the loader leaves these
								// views' labels alone.
								iv.setTag(R.id.tag_image_view_original, null);
								
								//追加至需載入圖片的清單
								lstItemLoadImage.add(itemLoad);
								
								//執行圖片載入程序
								runGetImageProcess();
							}							
						
					}

					@Override
					public void onCreateUploadViewFinish(View v) {

					}
					@Override
					public void onImageThumbClick(ItemAppFile itemAppFile) {
						try {
							// The clicked file's container is llFileAttachSingle for job files, or
							// its note's container otherwise.
							LinearLayout ll = null;

							if (itemAppFile.getFile_trace_sn() == null || itemAppFile.getFile_trace_sn().trim().length() == 0) {
								ll = llFileAttachSingle;
							} else {
								ll = (LinearLayout) mapNoteAttach.get(itemAppFile.getFile_trace_sn());
							}

							if (ll != null) {
								List<TraceImageWrapper> viewImageList = new ArrayList<TraceImageWrapper>();
								int startImageID = 0;
								View v = null;
								ImageView iv = null;
								ItemAppFile childFile = null;

								// Collects every visible thumbnail in the container in order and
								// records the clicked one's position: clicking the third visible
								// thumbnail starts the viewer at 2.
								for (int i = 0; i < ll.getChildCount(); i++) {
									v = ll.getChildAt(i);
									childFile = (ItemAppFile) v.getTag(R.id.tag_item);
									iv = (ImageView) v.findViewById(R.id.fragment_file_transmission_ivThumb);
									if (childFile != null && iv != null && iv.getVisibility() == View.VISIBLE) {
										if (viewImageList.isEmpty() && itemAppFile.getFile_id().equals(childFile.getFile_id())){
											startImageID = 0;
										} else if (itemAppFile.getFile_id().equals(childFile.getFile_id())){
											startImageID = viewImageList.size();
										}

										viewImageList.add(TraceImageHelper.buildWrapperForViewer(
												childFile, ItemTraceNote.NoteType.JobReport, imageFileUtility));
									}
								}

								if (!viewImageList.isEmpty()) {
									Handler handler = new Handler();
									// Opens the big image viewer over the collected images,
									// starting at the clicked one.
									DialogBigImageController dialogBigImage = new DialogBigImageController(
											mContext, 
											viewImageList, 
											startImageID,
                                            imageFileUtility,
											appMain,
                                            handler, 
                                            alertDialogHelper,
                                            0);
									dialogBigImage.showDialog();

								}
							}
						} catch (Exception e) {
							// Any failure is only logged; the click then does nothing.
							TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "[R-5136] onImageThumbClick error: " + e.getMessage());
						}
					}
		});


	}
    /**
     * Binds the layout's views and sets their first visibility; isPermissionBpm, isCustQuery and
     * isEquQuery must already be read by initItem.
     */
    private void setView() {
        tvCust = (TextView) findViewById(R.id.schedule_detail_tvCust);
        ivCustPhone = (ImageView) findViewById(R.id.schedule_detail_ivCustPhone);
        ivCustInfo = (ImageView) findViewById(R.id.schedule_detail_ivCustInfo);
        ivPriority = (ImageView) findViewById(R.id.schedule_detail_ivPriority);
        rlEquipment = (RelativeLayout) findViewById(R.id.schedule_detail_rlEquipment);
        tvEqu = (TextView) findViewById(R.id.schedule_detail_tvEqu);
        ivEquInfo = (ImageView) findViewById(R.id.schedule_detail_ivEquInfo);
        rlContractId = (RelativeLayout) findViewById(R.id.schedule_detail_rlContractId);
        tvContractId = (TextView) findViewById(R.id.schedule_detail_tvContractId);
        ivContractInfo = (ImageView) findViewById(R.id.schedule_detail_ivContractInfo);
        tvJobId = (TextView) findViewById(R.id.schedule_detail_tvJobId);
        ivJobId = (ImageView) findViewById(R.id.schedule_detail_ivJobId);
        tvJobStatus = (TextView) findViewById(R.id.schedule_detail_tvJobStatus);
        tvProcStatus = (TextView) findViewById(R.id.schedule_detail_tvProcStatus);
        tvLocation = (TextView) findViewById(R.id.schedule_detail_tvLocation);
        ivLocation = (ImageView) findViewById(R.id.schedule_detail_ivLocation);
        tvContent = (TextView) findViewById(R.id.schedule_detail_tvContent);
        rlJobCategory = (RelativeLayout) findViewById(R.id.schedule_detail_rlJobCategory);
        tvJobCategory = (TextView) findViewById(R.id.schedule_detail_tvJobCategory);
        tvAssigned_user = (TextView) findViewById(R.id.schedule_detail_tvAssigned_user);
        rlDttmStart = (RelativeLayout) findViewById(R.id.schedule_detail_rlDttmStart);
        tvDttmStart = (TextView) findViewById(R.id.schedule_detail_tvDttmStart);
        ivSchedule = (ImageView) findViewById(R.id.schedule_detail_ivSchedule);
        rlDttmEnd = (RelativeLayout) findViewById(R.id.schedule_detail_rlDttmEnd);
        tvDttmEnd = (TextView) findViewById(R.id.schedule_Detail_tvDttmEnd);
        rlDeadline = (RelativeLayout) findViewById(R.id.schedule_detail_rlDeadline);
        tvDeadline = (TextView) findViewById(R.id.schedule_detail_tvDeadline);
        ivSchedule_dl = (ImageView) findViewById(R.id.schedule_detail_ivSchedule_dl);
        rlJobDttmActual = (RelativeLayout) findViewById(R.id.schedule_detail_rlJobDttmActual);
        tvJobDttmActual = (TextView) findViewById(R.id.schedule_detail_tvJobDttmActual);

        rlAssignForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlAssignForm);
        ivAssignForm = (ImageView) findViewById(R.id.schedule_detail_ivAssignForm);
        tvAssignForm = (TextView) findViewById(R.id.schedule_detail_tvAssignForm);
        rlOptionalForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlOptionalForm);
        rlFlowForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlFlowForm);
        tvFlowForm = (TextView) findViewById(R.id.schedule_detail_tvFlowForm);
        ivFlowForm = (ImageView) findViewById(R.id.schedule_detail_ivFlowForm);
        // Without the sign permission the flow form row starts hidden.
        if(!isPermissionBpm) {
            rlFlowForm.setVisibility(View.GONE);
        }

        rlPublinkForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlPublinkForm);
        tvPublinkForm = (TextView) findViewById(R.id.schedule_detail_tvPublinkForm);
        ivPublinkForm = (ImageView) findViewById(R.id.schedule_detail_ivPublinkForm);

        rlFileAttach = (RelativeLayout) findViewById(R.id.schedule_detail_rlFileAttach);
        llFileAttachSingle = (LinearLayout) findViewById(R.id.schedule_detail_llFileAttachSingle);
        llFileAttachMulti = (LinearLayout) findViewById(R.id.schedule_detail_llFileAttachMulti);
        tvFileAttach = (TextView) findViewById(R.id.schedule_detail_tvFileAttach);

        llTaskNote = (LinearLayout) findViewById(R.id.schedule_detail_llTaskNote);
        llTaskAction = (LinearLayout) findViewById(R.id.schedule_detail_llTaskAction);
        rlTaskReport = (RelativeLayout) findViewById(R.id.schedule_detail_rlTaskReport);
        rlTaskFinish = (RelativeLayout) findViewById(R.id.schedule_detail_rlTaskFinish);
        rlFormQuery = (RelativeLayout) findViewById(R.id.schedule_detail_rlFormQuery);
        btnFormQuery = (Button) findViewById(R.id.schedule_detail_btnFormQuery);
        rlMessage = (RelativeLayout) findViewById(R.id.schedule_detail_rlFormQuery);
        btnBatchDownloadImage = (Button) findViewById(R.id.schedule_detail_btn_batch_download_image);
        flGet_all_image = (FrameLayout) findViewById(R.id.schedule_detail_flGet_all_image);
        btnGetAllImage = (Button) findViewById(R.id.schedule_detail_btnGetAllImage);
        ivGetAllImage = (ImageView) findViewById(R.id.schedule_detail_ivGetAllImage);
        tvGetAllImage = (TextView) findViewById(R.id.schedule_detail_tvGetAllImage);
        rlPiRoute = (RelativeLayout) findViewById(R.id.schedule_detail_rlPiRoute);
        tvPiRoute = (TextView) findViewById(R.id.schedule_detail_tvPiRoute);
        ivPiRoute = (ImageView) findViewById(R.id.schedule_detail_ivPiRoute);

        // Every optional section starts hidden until refresh has a record to show.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                rlEquipment.setVisibility(View.GONE);
                rlJobCategory.setVisibility(View.GONE);
                rlDttmStart.setVisibility(View.GONE);
                rlDttmEnd.setVisibility(View.GONE);
                rlDeadline.setVisibility(View.GONE);
                rlJobDttmActual.setVisibility(View.GONE);
                rlAssignForm.setVisibility(View.GONE);
                ivAssignForm.setVisibility(View.GONE);
                rlOptionalForm.setVisibility(View.GONE);
                rlFlowForm.setVisibility(View.GONE);
                rlMessage.setVisibility(View.GONE);
                llTaskAction.setVisibility(View.VISIBLE);
                rlTaskFinish.setVisibility(View.GONE);
                rlTaskReport.setVisibility(View.GONE);

                rlFormQuery.setVisibility(View.VISIBLE);
                flGet_all_image.setVisibility(View.GONE);
                ivGetAllImage.setVisibility(View.GONE);
                ivCustPhone.setVisibility(View.GONE);
                // A screen opened from a customer or equipment query hides that query's own info
                // icon.
                if (isCustQuery) {
                    ivCustInfo.setVisibility(View.GONE);
                } else {
                    ivCustInfo.setVisibility(View.VISIBLE);
                }
                if (isEquQuery) {
                    ivEquInfo.setVisibility(View.GONE);
                } else {
                    ivEquInfo.setVisibility(View.VISIBLE);
                }
                ivJobId.setVisibility(View.GONE);
                ivLocation.setVisibility(View.GONE);
                ivSchedule.setVisibility(View.GONE);
                ivSchedule_dl.setVisibility(View.GONE);
                llFileAttachMulti.setVisibility(View.GONE);
                rlFileAttach.setVisibility(View.GONE);
                rlPiRoute.setVisibility(View.GONE);
                rlPublinkForm.setVisibility(View.GONE);
                ivPublinkForm.setVisibility(View.GONE);
            }
        });
    }

    // 在LinearLayout中顯示檔名，當按下時，顯示多媒體與資料類型判斷畫面
    private void showAttList(Context context, LinearLayout ll, final List<ItemTraceNoteAtt> attList) {
        // Clears the container and adds one thumbnail per image, all sharing one listener that
        // holds this note's list; an empty or null list leaves it empty.
        ll.removeAllViews();
        if (attList == null || attList.size() == 0) {
            return;
        }

        final ImageViewListener imgViewLis = new ImageViewListener(context, attList);
        for (int index = 0; index < attList.size(); index++) {
            addShowAttList(context, imgViewLis, ll, attList.get(index), index);
        }
    }

    // 選按檔案時的動作：開啟、儲存
    private void showAttachAction(Context context, ItemAppFile itemAppFile) {
        // Clears the pending save id and offers Open (key "0") or Save (key "1") for one file. The
        // file id travels in each row's showData, which handler_AttachFile reads.
        gsAttachFileID = "";
        final String sTittle = getResources().getString(R.string.schedule_jobadd_attached);
        // The rows are single-quoted JSON text parsed by ItemListData; for a file id F1, both rows
        // carry showData 'F1'.
        List<ItemListData> slstDataListItem_Action =  ItemListData.convStringToList( "[" +
                "{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + itemAppFile.getFile_id() + "'}," +
                "{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + itemAppFile.getFile_id() + "'}" +
                "]");

        // If another list dialog is showing, the choice is not offered.
        if (alertdig != null && alertdig.isShowing()) {
            return;
        }

        alertdig = new DialogFactory().createListDialogGravity(context, sTittle, slstDataListItem_Action, handler_AttachFile, false, true, Gravity.CENTER); // 置中
        alertdig.show();
    }

    // 在UI Thread中顯示資料類型選擇的對話盒
    private void showMediaTypeSelect(final Context aContext, ItemAppFile itemAppFile) {
        // 建立資料類型選項
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            // The media type options are built only once, on the first call, and then reused;
            // showData is updated below for the current file on every call.
            for (AppUtility.emMediaType type : AppUtility.emMediaType.values()) {
                // One row per media type, keyed by its code and labelled with its name.
                ItemListData itemLd = new ItemListData();
                itemLd.setKey(type.getCode());
                itemLd.setSubject(getResources().getString(type.getTypeName()));
                itemLd.setShowData(itemAppFile.getFile_id());
                lstDataListItem_MediaType.add(itemLd);
            }
        }
        // Rows are reused across files, so showData is rewritten each time to the current file id.
        for (ItemListData itemLd : lstDataListItem_MediaType) {
            itemLd.setShowData(itemAppFile.getFile_id());
        }

        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertdig != null && alertdig.isShowing()) {
                    return;
                }

                alertdig = new DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType,
                        handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    /**
     * Passes the form definition, filled values, a server-source flag and the reply id to the
     * preview screen through the app cache at the next level, clearing that cache entry first.
     */
    private void showPreView(ItemDynamicForm itemDynamicForm, ItemJobForm itemJobForm, String strReply_ID) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);

        List lstICD = new ArrayList<>();
        lstICD.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(itemDynamicForm)));
        lstICD.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(itemJobForm)));
        lstICD.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        lstICD.add(appMain.createTransaction("BUNDLE_Reply_ID", strReply_ID));
        appMain.putCacheDataList(schedule_note_dynamicpage_preview.TAG, lstICD, false, iActivityLevelNext);

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_dynamicpage_preview.class);
        mGetResult.launch(intent);
    }

    /**
     * Shows a non-cancelable alert whose single button closes the screen when isFinish is true.
     */
    private void showMessage(String Tittle, String msg, final boolean isFinish) {
        new AlertDialog.Builder(this)                           // 顯示訊息
                .setTitle(Tittle)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.btnSure,  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isFinish) {
                                    goBack();
                                }
                            }
                        }
                ).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    // 依照建立時間排列TraceNote
    private List<ItemTraceNote> sortTraceNote(List<ItemTraceNote> lst) {
        // Sorts in place, newest first, by comparing creation time strings in reverse; if either
        // time is null the pair counts as equal.
        Collections.sort(lst, new Comparator<ItemTraceNote>() {
            @Override
            public int compare(ItemTraceNote o1, ItemTraceNote o2) {
                String s1 = o1.getCreate_dttm();
                String s2 = o2.getCreate_dttm();
                if (s1 != null && s2 != null) {
                    if (!s2.equals(s1)) {
                        return s2.compareTo(s1);
                    }
                }
                return 0;
            }
        });
        return lst;
    }


    /**
     * Builds one trace note card: the sections shown depend on the note type, plus times,
     * location, content or change list, images, file attachments and an optional route form
     * button.
     */
    public View getView(ItemTraceNote itemTraceNote, int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.schedule_detail_note_item, null, false);
        LinearLayout llListItem = itemView.findViewById(R.id.schedule_detail_note_item_llListItem);
        TextView tvNoteTypeDesc = itemView.findViewById(R.id.schedule_detail_note_item_tvNoteTypeDesc);
        ImageView ivNew = itemView.findViewById(R.id.schedule_detail_note_item_ivNew);
        ImageView ivUpload = itemView.findViewById(R.id.schedule_detail_note_item_ivUpload);
        TextView tvCreateDttm = itemView.findViewById(R.id.schedule_detail_note_item_tvCreateDttm);
        TextView tvCreateUser = itemView.findViewById(R.id.schedule_detail_note_item_tvCreateUser);
        LinearLayout llJobMsg = itemView.findViewById(R.id.schedule_detail_note_item_llJobMsg);
        TextView tvContent = itemView.findViewById(R.id.schedule_detail_note_item_tvContent);
        LinearLayout llJobReport = itemView.findViewById(R.id.schedule_detail_note_item_llJobReport);
        LinearLayout llJobReport_Status = itemView.findViewById(R.id.schedule_detail_note_item_llJobReport_Status);
        LinearLayout llJobReport_Punchdt = itemView.findViewById(R.id.schedule_detail_note_item_llJobReport_Punchdt);
        LinearLayout llJobReport_Location = itemView.findViewById(R.id.schedule_detail_note_item_llJobReport_Location);
        LinearLayout llAtt = itemView.findViewById(R.id.schedule_detail_note_item_llAtt);
        LinearLayout llAttList = itemView.findViewById(R.id.schedule_detail_note_item_llAttList);
        ImageView ivImageView = itemView.findViewById(R.id.schedule_detail_note_item_ivImageView01);
        TextView tvJobStatus = itemView.findViewById(R.id.schedule_detail_note_item_tvJobStatus);
        TextView tvProcStatus = itemView.findViewById(R.id.schedule_detail_note_item_tvProcStatus);
        TextView tvPunchdt = itemView.findViewById(R.id.schedule_detail_note_item_tvPunchdt);
        TextView tvLocationTitle = itemView.findViewById(R.id.schedule_detail_note_item_tvPunchdt_title);
        TextView tvLocation = itemView.findViewById(R.id.schedule_detail_note_item_tvLocation);
        LinearLayout llJobMaster = itemView.findViewById(R.id.schedule_detail_note_item_llJobMaster);
        TextView tvModify = itemView.findViewById(R.id.schedule_detail_note_item_tvModify);
        LinearLayout llAttach = itemView.findViewById(R.id.schedule_detail_note_item_llAttach);
        Button btnPiForm = itemView.findViewById(R.id.schedule_detail_note_item_btnPiForm);

        String sReply_id_final;

        List<ItemTraceNoteAtt> attachment = itemTraceNote.getAttachment();

        llJobMsg.setVisibility(View.VISIBLE);
        llAtt.setVisibility(View.GONE);
        llJobReport.setVisibility(View.GONE);
        llJobMaster.setVisibility(View.GONE);
        ivNew.setVisibility(View.GONE);
        ivUpload.setVisibility(View.GONE);

        llAttach.setVisibility(View.GONE);
        btnPiForm.setVisibility(View.GONE);

        ItemJobPiLoc itemJobPiLoc = null;
        // Route notes with a punch location are matched to the job's route location by list
        // serial.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())
                && (itemTraceNote.getPunch_pi_loc() != null)) {
            itemJobPiLoc = getPiLocByListSN(itemTraceNote.getPunch_pi_loc().getJob_pi_list_sn());
        }


        // The first inflated layout supplies the thumbnail size that addShowAttList uses for every
        // note.
        if (intImageHeightPixel <= 0) {
            intImageHeightPixel = ivImageView.getLayoutParams().height;
        }

        if (intImageWidthPixel <= 0) {
            intImageWidthPixel = ivImageView.getLayoutParams().width;
        }

        // Message notes show the report block without status and location and with the message
        // time title; report and route notes show the report block; master notes show the change
        // block.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMsg.name())) {
            llJobReport_Status.setVisibility(View.GONE);
            llJobReport_Location.setVisibility(View.GONE);
            tvLocationTitle.setText(getResources().getString(R.string.schedule_Detail_Task_msg_dttm));
            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobReport.name())) {
            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMaster.name())) {
            llJobMaster.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())) {
            llJobReport.setVisibility(View.VISIBLE);
        }

        // Route notes add their location type name in parentheses after the note type.
        String sNoteType = convertJobNoteType_aba(itemTraceNote.getNote_type_code(), itemTraceNote.getNote_type_desc());

        if (itemJobPiLoc != null) {
            sNoteType += String.format(" (%s)", ScheduleUtility.emPiType.getPiTypebyCode(itemJobPiLoc.getPi_loc_type()).getName());
        }
        tvNoteTypeDesc.setText(sNoteType);

        // Creation time shows only for notes already sent, converted for display and followed by
        // the local time zone label.
        if (isStringEqualsIgnoreCase(itemTraceNote.getApp_is_send(), "Y")) {
            tvCreateDttm.setText(DateTimeUtility.formatDateTimeFromTimezone(itemTraceNote.getCreate_dttm(), "8", "yyyy-MM-dd HH:mm:ss") + String.format(" (%s) ", DateTimeUtility.getTimezoneDisplay(true, "")));
        } else {
            tvCreateDttm.setText("");
        }
        tvCreateUser.setText(itemTraceNote.getCreate_user());
        tvJobStatus.setText(convertJobNoteStatus_aba(itemTraceNote.getJob_status_code(), itemTraceNote.getJob_status()));

        if (isEmptyString(itemTraceNote.getJob_proc_status_desc()) == false) {
            tvProcStatus.setText(" (" + itemTraceNote.getJob_proc_status_desc() + ")");
            tvProcStatus.setVisibility(View.VISIBLE);
        } else {
            tvProcStatus.setText("");
            tvProcStatus.setVisibility(View.GONE);
        }

        String sPunch_dttm = itemTraceNote.getPunch_dttm();

        // A message note without a punch time shows its creation time instead.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMsg.name())
                && isEmptyString(itemTraceNote.getPunch_dttm())) {
            sPunch_dttm = itemTraceNote.getCreate_dttm();
        }

        // A punch time zone, when present, is shown after the time.
        if (isEmptyString(itemTraceNote.getPunch_timezone()) == false) {
            sPunch_dttm += String.format(" (%s) ", DateTimeUtility.getTimezoneDisplay(true, itemTraceNote.getPunch_timezone()));
        }

        tvPunchdt.setText(sPunch_dttm);

        String msgLocation = "";
        LatLng punch_latLng_new, job_latLng;

        // Route notes show the location name, marked when reported; other notes show the punch
        // location and, when both places have coordinates, the distance to the job site.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())) {
            if (itemJobPiLoc != null) {
                msgLocation = itemJobPiLoc.getPi_loc_name();
                if (ScheduleUtility.isPiLocStatusReported(itemJobPiLoc)) {
                    msgLocation += " (" + getResources().getString(R.string.pi_status_report) + ")";
                }
            }
        } else {
            msgLocation = itemTraceNote.getPunch_location();

            if (isEmptyString(itemTraceNote.getPunch_lat()) == false
                    && isEmptyString(itemTraceNote.getPunch_lng()) == false
                    && isEmptyString(itemJobsInfo.getJob_loc_lat()) == false
                    && isEmptyString(itemJobsInfo.getJob_loc_lng()) == false) {

                job_latLng = convLatLng(itemJobsInfo.getJob_loc_lat(), itemJobsInfo.getJob_loc_lng());
                punch_latLng_new = convLatLng(itemTraceNote.getPunch_lat(), itemTraceNote.getPunch_lng());

                // The server's distance is preferred; without it, the distance is computed from
                // both coordinate pairs when both convert.
                String strLeng_new = itemTraceNote.getPunch_distance();

                if (isEmptyString(strLeng_new) == false) {
                    msgLocation += " (" + getResources().getString(R.string.msg_distance_target, strLeng_new) + ")";
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_new=" + strLeng_new);
                } else {
                    if (job_latLng != null && punch_latLng_new != null) {
                        strLeng_new = gps2m_string(job_latLng.latitude, job_latLng.longitude, punch_latLng_new.latitude, punch_latLng_new.longitude);
                        msgLocation += " (" + getResources().getString(R.string.msg_distance_target, strLeng_new) + ")";
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_old=" + strLeng_new);
                    }
                }
            }
        }


        tvLocation.setText(msgLocation);

        String sContent = itemTraceNote.getNote_content();

        // Form notes prefix their content with the note type text and a colon.
        if (isEmptyString(itemTraceNote.getNote_type_desc()) == false
                && isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobForm.name())) {
            sContent = itemTraceNote.getNote_type_desc() + ":" + sContent;
        }


        tvContent.setText(sContent);

        // job_modify is a JSON array of text lines shown as bullets: ["A","B"] becomes "●A" and
        // "●B" on two lines. Text that is not valid JSON gives no list.
        String job_modify = itemTraceNote.getJob_modify();
        String strModify = "";
        try {
            if (isEmptyString(job_modify) == false) {
                JSONArray jasonArray = new JSONArray(job_modify);
                try {
                    for (int i = 0; i < jasonArray.length(); i++) {
                        strModify += (i > 0 ? "\n" : "") + "●" + jasonArray.getString(i);
                    }
                } catch (JSONException e) {
                    // keep the entries read so far
                }
            }
        } catch (JSONException e) {
            strModify = "";
        }

        // A change list replaces the content text; with none, content shows only when non-empty.
        if (isEmptyString(strModify)) {
            if (isEmptyString(sContent)) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
            }
            llJobMaster.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.GONE);
            llJobMaster.setVisibility(View.VISIBLE);
            tvModify.setText(strModify);
        }

        // Images also reveal the get-all-images frame, and the batch download button when that
        // permission is on.
        if (attachment != null && attachment.isEmpty() == false) {
            showAttList(schedule_detail_CustInfo_detail.this, llAttList, attachment);

            llAtt.setVisibility(View.VISIBLE);
            flGet_all_image.setVisibility(View.VISIBLE);
            if (isUserPermissionEnable(ItemPermission.PermissionKey.job_tracenote_image_batch_download)) {
                btnBatchDownloadImage.setVisibility(View.VISIBLE);
            } else {
                btnBatchDownloadImage.setVisibility(View.GONE);
            }
        }

        if (itemTraceNote.getAttachment2() != null && itemTraceNote.getAttachment2().size() > 0) {
            // The container is registered before the file views are created, because
            // onCreateFileViewFinish looks it up by trace serial.
            mapNoteAttach.put(itemTraceNote.getTrace_sn(), llAttach);
            putFileKey(itemTraceNote.getAttachment2());
            for (int i = 0; i < itemTraceNote.getAttachment2().size(); i++) {
                mFileViewObject.createFileView(itemTraceNote.getAttachment2().get(i));
            }
            llAttach.setVisibility(View.VISIBLE);
        }

        // Unsent notes show the upload icon.
        if (isStringEqualsIgnoreCase(itemTraceNote.getApp_is_send(), "N")) {
            ivUpload.setVisibility(View.VISIBLE);
        }


        // The route form button shows only with a matched route location, a route form id, and
        // ScheduleUtility allowing the form.
        if (itemJobPiLoc == null
                || itemJobsInfo.getJob_pi_info() == null
                || isEmptyString(itemJobsInfo.getJob_pi_info().getPi_form_id())
                || ScheduleUtility.canShowPiForm(itemJobPiLoc) == false) {
        } else {

            btnPiForm.setText(itemJobsInfo.getJob_pi_info() != null ? itemJobsInfo.getJob_pi_info().getPi_form_name() : "");

            // Each card keeps its own reply id, so its button queries that location's form reply.
            sReply_id_final = itemJobPiLoc.getPi_loc_form_reply_id();

            btnPiForm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gForm_id = itemJobsInfo.getJob_pi_info().getPi_form_id();
                    gReply_id = sReply_id_final;

                    getFormDataByReplyID(gForm_id, gReply_id, true);
                }
            });
            btnPiForm.setVisibility(View.VISIBLE);
        }

        return itemView;
    }


    /**
     * Back presses go through goBack so the result code is set the same way as the head-bar back
     * button.
     */
    @Override
    protected boolean handleBackPressed() {
        goBack();
        return true;
    }

    /**
     * Hides the keyboard, returns result 102 with the launch intent when isEditNote is set, and
     * closes.
     */
    public void goBack() {
        this.hideSoftInputWindow();
        if (isEditNote) {
            setResult(102, intent);
        }

        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

        // Result codes 995 and 999 skip initData; all others call it before the base handling.
        switch (resultCode) {

            case 995:
            case 999:
                break;

            default:

                initData();

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters: the helpers and handlers must exist before initItem starts the detail
        // query, initItem must read the flags before setView, and setListener needs the bound
        // views and mFileViewObject.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_detail);

        appMain = (AppMain) getApplicationContext();
        intent = getIntent();
        bundle = getIntent().getExtras();
        mContext = this;
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);
        mFileViewObject = new FileTransferViewManager(this);

        initHeadBar(objectClickListener, R.string.schedule_Title, true, true);


        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }

        };


        // Three worker threads, so at most three thumbnail downloads run at once.
        service = Executors.newFixedThreadPool(3);
        initItem();
        setView();
        setListener();

        // Shows the loading overlay on the UI thread, then runs initData off it.
        final Thread t = new Thread() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    public void run() {
                        showLoading(schedule_detail_CustInfo_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                initData();
            }
        };
        t.start();
    }


    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

        // Shutting down the pool interrupts running downloads; pending tasks and threads are
        // cancelled before the dialogs close.
        if (service != null) {
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }
        if (getJobDetailTask != null) {
            getJobDetailTask.cancel(true);
        }
        if (getImageTask != null) {
            getImageTask.cancel(true);
        }

        clearAllLoading();

        appAsyncTask.setRelease();

        stopThread(mThread_AttachFile);

        if (rateDialog != null) {
            rateDialog.closeAllRateDialog();
        }

        stopThread(mThread_Action);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }

    /**
     * Handles storage permission replies: 7001 retries saving the chosen attachment and 7000 saves
     * the shown image; other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String denyPerm = "";
        boolean showRationale = false;

        // Only the storage write permission counts toward a denial.
        String CHK_PERM = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

        switch (requestCode) {

            case 7001: {

                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {

                        String sPermission = permissions[i];
                        int rst = grantResults[i];

                        if (sPermission.equals(CHK_PERM)) {
                            if (rst != PackageManager.PERMISSION_GRANTED) {
                                // Each denied storage permission is appended, separated by
                                // AppConfig.strDOT, for the permission dialog.
                                denyPerm += (denyPerm.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        // showRationale becomes true when any permission no longer gets a
                        // rationale prompt.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, sPermission) == false) {
                            showRationale = true;
                        }
                    }
                }

                // An empty result means the request was interrupted; treat it as denied
                if (permissions != null && permissions.length == 0) {
                    denyPerm = CHK_PERM;
                    showRationale = true;
                }

                if (denyPerm.equalsIgnoreCase("")) {

                    // With access granted, the save is repeated for the file id stored when Save
                    // was chosen.
                    String msg = callSaveFileToSDCardDownload(gsAttachFileID);

                    if (isEmptyString(msg) == false) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), msg, false, AlertDialogHelper.MessageType.alert);
                    }

                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), denyPerm, false, showRationale);
                }


            }
            break;


            case 7000: {
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {

                        String sPermission = permissions[i];
                        int rst = grantResults[i];

                        if (sPermission.equals(CHK_PERM)) {
                            if (rst != PackageManager.PERMISSION_GRANTED) {
                                denyPerm += (denyPerm.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, sPermission) == false) {
                            showRationale = true;
                        }
                    }
                }

                // An empty result means the request was interrupted; treat it as denied
                if (permissions != null && permissions.length == 0) {
                    denyPerm = CHK_PERM;
                    showRationale = true;
                }

                if (denyPerm.equalsIgnoreCase("")) {
                    // Saves the big photo path the image viewer last set.
                    saveImageToSDCard(this, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), denyPerm, false, showRationale);
                }

            }
            break;


            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }


    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }
	
	/**
	 * True starts an endless two-second rotation of the get-all icon and shows the wait text;
	 * false hides the icon, restores the button text and clears isLoadImage.
	 */
	public void rotateView(boolean rotateB) {
		int inRotate = 2000;
		if (rotateB) {
			Animation animation = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			animation.setDuration(inRotate);

			animation.setRepeatCount(RotateAnimation.INFINITE);

			ivGetAllImage.setAnimation(animation);

			String ssMsg = this.getResources().getString(R.string.src_uti_msgImageLoadWaiting);
			tvGetAllImage.setText(ssMsg);
			animation.startNow();
			ivGetAllImage.setVisibility(View.VISIBLE);
		} else {
			ivGetAllImage.setVisibility(View.GONE);
			String ssMsg = this.getResources().getString(R.string.schedule_Detail_get_all_image);
			tvGetAllImage.setText(ssMsg);
			ivGetAllImage.clearAnimation();
			isLoadImage = false;
		}
	}

	/**
	 * Submits every entry that is neither finished nor loading to the pool, marking it loading
	 * first so a second call skips it. Each task downloads the thumbnail into the small photo
	 * folder and posts view updates to mainHandler.
	 */
	public void runGetImageProcess() {
		final String FUNCNA = ".runGetImageProcess";
		iErrCount = 0;
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + FUNCNA, "start");
		rotateView(true);
		// Failed and not-started entries are both retried.
		for (int dd = 0; dd < lstItemLoadImage.size(); dd++) {
			if (lstItemLoadImage.get(dd).getLoadingStatus() == emLoadingStatus.isLoadfinish) {
				continue;
			} else {
				if (lstItemLoadImage.get(dd).getLoadingStatus() == emLoadingStatus.isLoading) {
					continue;
				} else {
					lstItemLoadImage.get(dd).setLoadingStatus(emLoadingStatus.isLoading);
					iLoadImageCount++;
					final int intFinal = dd;
					service.submit(new Runnable() {
						int iErrCountS = 0;
						public void run() {
							TraceUtility.traceData(TraceType.info, TAG + "當前線程：", "" + Thread.currentThread().getName());
							// A loading image is shown first, on the UI thread.
							mainHandler.post(new Runnable() {
								public void run() {
									Drawable d = getResources().getDrawable(R.drawable.loadingimg);
									lstItemLoadImage.get(intFinal).getView().setImageDrawable(d);
								}
							});

							Map<String, Object> mapRtnMsg = null;
							try {
								final ItemTraceNoteAtt mItemTraceNoteAtt = (ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt();
								final String strFileName = mItemTraceNoteAtt.getFile_id();
								final String strUrlImage = mItemTraceNoteAtt.getAtt_thumbnail();

								final String strFilePathName = imageFileUtility.getSmallPhotoPath() + "/" + strFileName;
                                TraceUtility.traceData(TraceType.info, TAG + ".getImage", "url=" + strUrlImage);

								// The thumbnail URL is fetched with the saved login token and
								// written under the file id in the small photo folder.
								mapRtnMsg = AppUtility.dataprocess.p2(
                                        strUrlImage, null, appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true),
                                        AppApiUtility.AppAsyncTaskCode.tc_GetImage, null, strFilePathName);

								// An empty ERRMSG means success: the entry gets its local path,
								// the thumbnail flag "Y", the image from disk and status finished,
								// and the original-size label shows only for originals.
								if (mapRtnMsg.get("ERRMSG").equals("")) {
									Object objTemp = mapRtnMsg.get("IMAGE");
									Drawable createdFromStream = (Drawable) objTemp;
                                    TraceUtility.traceData(TraceType.verbose, TAG, "runGetImageProcess.strFileName=" + strFileName);
									mainHandler.post(new Runnable() {
										public void run() {
											mItemTraceNoteAtt.setApp_is_download_tb("Y");
											mItemTraceNoteAtt.setAtt_path(strFileName);
											lstItemLoadImage.get(intFinal).getView().setImageDrawable(imageFileUtility.getSmallDrawable(strFileName));
											lstItemLoadImage.get(intFinal).setLoadingStatus(emLoadingStatus.isLoadfinish);
											TextView tvOriginal = (TextView) lstItemLoadImage.get(intFinal).getView().getTag(R.id.tag_image_view_original);
											if (tvOriginal != null) {
												if (imageFileUtility.isOriginalBigPhoto(strFileName)) {
													tvOriginal.setVisibility(View.VISIBLE);
												} else {
													tvOriginal.setVisibility(View.GONE);
												}
											}
										}
									});
								} else {
									iErrCountS++;
                                    TraceUtility.traceData(TraceType.info, TAG + FUNCNA + "：", "未知錯誤!");
								}
							} catch (Exception e) {
								iErrCountS++;
                                TraceUtility.traceData(TraceType.info, TAG + FUNCNA + "：",
                                        mapRtnMsg != null ? String.valueOf(mapRtnMsg.get("ERRMSG")) : e.toString());
							}
							// A failed task marks its entry failed with the fail image and raises
							// the run's error count.
							if (iErrCountS > 0) {
								iErrCount++;
								mainHandler.post(new Runnable() {
									public void run() {
										Drawable d = getResources().getDrawable(R.drawable.loadfail);
										lstItemLoadImage.get(intFinal).getView().setImageDrawable(d);
										lstItemLoadImage.get(intFinal).setLoadingStatus(emLoadingStatus.isLoadFail);
									}
								});
							}
							if (iErrCount > iErrCountMax) {
								mainHandler.post(new Runnable() {
									public void run() {
									}
								});
							}
							// Each task lowers the in-flight count when done; the one that brings
							// it to zero stops the spinner.
							iLoadImageCount--;
							if (iLoadImageCount == 0) {
								mainHandler.post(new Runnable() {
									public void run() {
										rotateView(false);
									}
								});
							}
						}
					});
				}
			}
		}
		// When nothing was submitted, the spinner stops at once.
		if (iLoadImageCount == 0) {
			rotateView(false);
		}
	}
    /**
     * Opens a full-screen viewer for one note's images, starting at the tapped thumbnail, and
     * steps through them with previous and next arrows. Missing big photos are downloaded through
     * its own handler, which also updates the shared load list.
     */
    public class ImageViewListener implements OnClickListener {
        private ItemTraceNoteAtt itemTraceNoteAtt;
        private ProgressBar pbImage;
        private TextView tvOriginal;
        private WebView wvImage;
        private boolean isImageFromServer = false;
        /**
         * Receives the big-photo download: 10080 is the result, and 10101, 10103 and 10102 show,
         * move and hide the viewer's progress bar.
         */
        private Handler handler_img = new Handler() {
            public void handleMessage(Message msg) {
                Bundle bData = msg.getData();
                boolean isImageFromServer;
                switch (msg.what) {
                    case 10080://非同步訊息傳遞方式
                        isImageFromServer = bData.getBoolean("AsyncStatus");
                        String strIndex = bData.getString("AsyncData");
                        boolean isNoNetWork = bData.getBoolean("AsyncNoNetwork");
                        String strMsg = bData.getString("AsyncErrMsg");
                        TraceUtility.traceData(TraceType.verbose, TAG, "strMsg=" + strMsg);
                        TraceUtility.traceData(TraceType.verbose, TAG, "isNoNetWork=" + isNoNetWork);
                        TraceUtility.traceData(TraceType.verbose, TAG, "strIndex=" + strIndex);
                        TraceUtility.traceData(TraceType.verbose, TAG, "blnLStatus=" + isImageFromServer);

                        // On success the image is marked downloaded, its load entry finished, and
                        // the big photo shown in the WebView through generated HTML.
                        if (isImageFromServer) {
                            itemTraceNoteAtt.setApp_is_download("Y");
                            setItemLoadImageListStatus(strIndex, emLoadingStatus.isLoadfinish);
                            gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
                            wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
                            if (tvOriginal != null) {
                                if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())) {
                                    tvOriginal.setVisibility(View.VISIBLE);
                                } else {
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            TraceUtility.traceData(TraceType.verbose, TAG, "strMsg=" + strMsg);
                            if (strMsg.equalsIgnoreCase("")) {
                                strMsg = getResources().getString(R.string.err_GetImage_default);
                            }
                        }
                        // Any message, even after a success, is toasted and marks the load entry
                        // failed.
                        if (!strMsg.equalsIgnoreCase("")) {
                            showToast(strMsg, Gravity.BOTTOM);
                            setItemLoadImageListStatus(strIndex, emLoadingStatus.isLoadFail);
                        }
                        break;

                    case 10101://非同步訊息傳遞方式
                        AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCodeS = AppApiUtility.AppAsyncTaskCode.tc_None;
                        String sMessageS = "";
                        if (bData.containsKey("AsyncTask")) {
                            sMessageS = bData.getString("AsyncTask");
                            mAppAsyncTaskCodeS = AppAsyncTaskCode.getAppAsyncTaskCode(sMessageS);
                        }

                        int intRateS = 0;
                        if (bData.containsKey("AsyncDialogRate")) {
                            intRateS = bData.getInt("AsyncDialogRate");
                        }

                        if (mAppAsyncTaskCodeS == null) {
                            mAppAsyncTaskCodeS = AppApiUtility.AppAsyncTaskCode.tc_None;
                        }

                        TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + sMessageS);
                        if (pbImage != null) {
                            pbImage.setVisibility(View.VISIBLE);
                            pbImage.setProgress(intRateS);
                        }

                        break;
                    case 10103://非同步訊息傳遞方式
                        int intRateC = 0;
                        if (bData.containsKey("AsyncDialogRate")) {
                            intRateC = bData.getInt("AsyncDialogRate");
                        }

                        TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRateC);
                        if (pbImage != null) {
                            pbImage.setProgress(intRateC);
                        }
                        break;
                    // Closing sets the bar to 100 before hiding it.
                    case 10102://非同步訊息傳遞方式
                        AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                        int intRate = 0;
                        if (bData.containsKey("AsyncTask")) {
                            mAppAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(bData.getString("AsyncTask"));
                        }
                        if (mAppAsyncTaskCode == null) {
                            mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                        }

                        TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
                        TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);
                        if (pbImage != null) {
                            pbImage.setProgress(100);
                            pbImage.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
        private Context contextMAM;
        private List<ItemTraceNoteAtt> lstAttInfo;
        private AppAsyncTask appAsyncTask_img;

        /**
         * Each listener has its own async task helper bound to handler_img, so its downloads
         * report here and not to the activity's handler.
         */
        public ImageViewListener(Context contextMAM, List<ItemTraceNoteAtt> lstAttInfo) {
            this.contextMAM = contextMAM;
            this.lstAttInfo = lstAttInfo;
            appAsyncTask_img = new AppAsyncTask(contextMAM, handler_img);
        }

        /**
         * Marks an image fetch as pending and starts the download on the UI thread; the arguments
         * are URL, target path and load-list position.
         */
        private void getImage(final String strUrlImage, final String strFilePathName, final String strIndex) {
            runOnUiThread(new Runnable() {
                public void run() {
                    nowJobAssignStatus = NowJobAssignStatus.getImage;
                    getImageTask = appAsyncTask_img.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                    getImageTask.execute(new String[]{strUrlImage, strFilePathName, strIndex});
                }
            });
        }

        /**
         * Updates the load entry at strIndex only when its thumbnail is not downloaded yet. For a
         * finished big photo it first builds the small photo from it and shows it; the status
         * given is then stored.
         */
        private void setItemLoadImageListStatus(String strIndex, emLoadingStatus status) {
            if (lstItemLoadImage != null) {
                int intIndex = Integer.valueOf(strIndex);
                ItemTraceNoteAtt itemAtt = (ItemTraceNoteAtt) lstItemLoadImage.get(intIndex).getItemAtt();
                if (!itemAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                    if (status == emLoadingStatus.isLoadfinish) {
                        String file_id = itemAtt.getFile_id();
                        // build the thumbnail from the downloaded original
                        imageFileUtility.createSmallPhoto(file_id);
                        itemAtt.setApp_is_download_tb("Y");
                        itemAtt.setAtt_path(file_id);
                        lstItemLoadImage.get(intIndex).getView().setImageDrawable(imageFileUtility.getSmallDrawable(file_id));
                        lstItemLoadImage.get(intIndex).setLoadingStatus(emLoadingStatus.isLoadfinish);
                    }
                    lstItemLoadImage.get(intIndex).setLoadingStatus(status);
                }
            }
        }
		
		@Override
		public void onClick(View view)
		{
			// Ignores clicks the time check rejects, and shows an error instead of a viewer when
			// no WebView is available.
			if (!isClickOverCheckTime(new Date().getTime()))
				return;
			
			if (!isExistWebViewCore())
			{
				alertDialogHelper.showMessageDialog(
						getResources().getString(R.string.dlg_ErrorTitle), 
						getResources().getString(R.string.dlg_msgWebview_Core_not_exist), 
						false, AlertDialogHelper.MessageType.alert);
				return;
			}
			
			isImageFromServer = false;
			LayoutInflater inflater = (LayoutInflater) contextMAM.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view1 = inflater.inflate(
					R.layout.schedule_note_imageview,
					(ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
			view1.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			// The view's plain tag picks the attachment: tag "2" shows the third image of this
			// note.
			itemTraceNoteAtt = lstAttInfo.get(Integer.valueOf(view.getTag()
					.toString()));

			wvImage = (WebView) view1
					.findViewById(R.id.schedule_note_imageview_wvImage);
			
			wvImage.clearCache(true);
			wvImage.getSettings().setSupportZoom(true);
			wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wvImage.getSettings().setBuiltInZoomControls(true);
			wvImage.getSettings().setAllowFileAccess(true);
			wvImage.getSettings().setLoadWithOverviewMode(true);
			wvImage.getSettings().setUseWideViewPort(true);
			// The login token is sent in the WebView's user agent.
			wvImage.getSettings().setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
						
			// The WebView carries both the list position and the load-list position, which the
			// arrows move together.
			wvImage.setTag(view.getTag().toString());
			wvImage.setTag(R.id.tag_img_load_id, view.getTag(R.id.tag_img_load_id).toString());
			

			pbImage = (ProgressBar) view1.findViewById(R.id.schedule_note_imageview_pbImage);
			pbImage.setVisibility(View.GONE);
			
			tvOriginal = (TextView)view1.findViewById(R.id.schedule_note_imageview_tvOriginal);
			
			
			final int currentIndex = Integer.valueOf(wvImage.getTag().toString());
			
			// A downloaded big photo is shown at once; otherwise a blank page shows while getImage
			// fetches it to the big photo folder under the file id, and handler_img shows it when
			// done.
			if (itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y"))
			{
				gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
				wvImage.loadDataWithBaseURL(
						"http://noneed.url", 
						AppUtility.getHtml(gsImageFilePath),
						"text/html", "UTF-8",
						"about:blank");
				
				if (tvOriginal != null)
				{
					if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path()))
						tvOriginal.setVisibility(View.VISIBLE);
					else
						tvOriginal.setVisibility(View.GONE);
				}
			}
			else
			{
				gsImageFilePath = "";
				
				wvImage.loadUrl("about:blank");
				
				final String strLocalFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
				
				if (tvOriginal != null)
					tvOriginal.setVisibility(View.GONE);
				
				getImage(itemTraceNoteAtt.getAtt_url(), strLocalFilePath, wvImage.getTag(R.id.tag_img_load_id).toString());
				
				isImageFromServer = true;
			}

			final EditText edtRemark = (EditText) view1
					.findViewById(R.id.schedule_note_imageview_edtRemark);
			edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
			// The remark is read-only here; the arrows still copy its text back to the image's
			// description.
			edtRemark.setEnabled(false);
			ImageButton ibExit = (ImageButton) view1
					.findViewById(R.id.schedule_note_imageview_ibExit);
			ibExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			ImageButton ibDownload = (ImageButton) view1
					.findViewById(R.id.schedule_note_imageview_ibDownLoad);
			ibDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isClickOverCheckTime(new Date().getTime()))
						return;
					
					ImageViewListener.this.getOuterActivity().hideSoftInputWindow(
							ImageViewListener.this.contextMAM, view);
					
					// Saves gsImageFilePath, which stays empty until the current image's big photo
					// is available.
					saveImageToSDCard(schedule_detail_CustInfo_detail.this, gsImageFilePath);
				}
			});

			final ImageView ivPre = (ImageView) view1
					.findViewById(R.id.schedule_note_imageview_ivPre);

			final ImageView ivNext = (ImageView) view1
					.findViewById(R.id.schedule_note_imageview_ivNext);

			// Arrows are hidden at the ends of the list: at position 0 there is no previous, at
			// the last position no next.
			if (currentIndex <= 0)
				ivPre.setVisibility(View.INVISIBLE);
			
			if (currentIndex >= lstAttInfo.size() - 1)
				ivNext.setVisibility(View.INVISIBLE);

			ivPre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					if (!isClickOverCheckTime(new Date().getTime()))
						return;
					
					ivNext.setVisibility(View.VISIBLE);

					itemTraceNoteAtt.setAtt_desc(edtRemark.getText()
							.toString());

					final TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
					final String strTrace = TAG + "wvImage.pre";
					TraceUtility.traceData(traceType, strTrace,
							wvImage.getTag().toString());

					// Stepping back lowers both positions by one; this works because a note's
					// images were added to lstItemLoadImage one after another.
					int tag = Integer.valueOf(wvImage.getTag().toString());
					int tagLoad = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());
					if (tag > 0) {
						tag = tag - 1;
						tagLoad = tagLoad - 1;
						
						// Reaching the first image hides the previous arrow.
						if (tag <= 0)
							v.setVisibility(View.GONE);

						itemTraceNoteAtt = lstAttInfo.get(tag);

						wvImage.setTag(String.valueOf(tag));
						wvImage.setTag(R.id.tag_img_load_id, String.valueOf(tagLoad));
						

						// Same show-or-download choice as the first open, for the newly selected
						// image.
						if (itemTraceNoteAtt.getApp_is_download()
								.equalsIgnoreCase("Y")) {
							final String strTrace1 = TAG + ".ImageViewListener.getBIGPHOTO_Path";
							TraceUtility.traceData(traceType, strTrace1,
									imageFileUtility.getBigPhotoPath()
											+ "/"
											+ itemTraceNoteAtt.getAtt_path());
							gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
							wvImage.loadDataWithBaseURL(
									"http://noneed.url", 
									AppUtility.getHtml(gsImageFilePath),
									"text/html", "UTF-8",
									"about:blank");
							
							if (tvOriginal != null)
							{
								if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path()))
									tvOriginal.setVisibility(View.VISIBLE);
								else
									tvOriginal.setVisibility(View.GONE);
							}
						} else {
							final String strTrace1 = TAG + ".ImageViewListener.getURL";
							TraceUtility.traceData(traceType, strTrace1, itemTraceNoteAtt.getAtt_url());
							
							
							gsImageFilePath = "";
							
							wvImage.loadUrl("about:blank");
							
							final String strLocalFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
							
							if (tvOriginal != null)
								tvOriginal.setVisibility(View.GONE);
							
							getImage(itemTraceNoteAtt.getAtt_url(), strLocalFilePath, wvImage.getTag(R.id.tag_img_load_id).toString());
							
							isImageFromServer = true;
						}

						edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
					}

				}
			});

			ivNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isClickOverCheckTime(new Date().getTime()))
						return;
					
					ivPre.setVisibility(View.VISIBLE);

					itemTraceNoteAtt.setAtt_desc(edtRemark.getText()
							.toString());

					// getTag().toString() reads the position whether it was stored as text or as
					// an Integer.
					int tag = Integer.valueOf(wvImage.getTag().toString());
					int tagLoad = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());

					TraceUtility
							.traceData(TraceUtility.TraceType.verbose, TAG + ".ivNext.intPost", wvImage.getTag()
									.toString());

					if (tag < (lstAttInfo.size() - 1))
					{
						tag = tag + 1;
						tagLoad = tagLoad + 1;

						// Reaching the last image hides the next arrow.
						if (tag >= ((lstAttInfo.size() - 1)))
							v.setVisibility(View.GONE);

						itemTraceNoteAtt = lstAttInfo
								.get(tag);
						wvImage.setTag(Integer.valueOf(tag));
						wvImage.setTag(R.id.tag_img_load_id, String.valueOf(tagLoad));

						

						if (itemTraceNoteAtt.getApp_is_download()
								.equalsIgnoreCase("Y")) {
							final String strTrace1 = TAG + ".ImageViewListener.getBIGPHOTO_Path";
							final TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
							TraceUtility.traceData(traceType, strTrace1,
									imageFileUtility.getBigPhotoPath()
											+ "/"
											+ itemTraceNoteAtt.getAtt_path());
							gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
							wvImage.loadDataWithBaseURL(
									"http://noneed.url", 
									AppUtility.getHtml(gsImageFilePath),
									"text/html", "UTF-8",
									"about:blank");
							
							if (tvOriginal != null)
							{
								if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path()))
									tvOriginal.setVisibility(View.VISIBLE);
								else
									tvOriginal.setVisibility(View.GONE);
							}
						} else
						{
							final String strTrace1 = TAG + ".ImageViewListener.getURL";
							final TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
							TraceUtility.traceData(traceType, strTrace1, itemTraceNoteAtt.getAtt_url());
							
							
							gsImageFilePath = "";
							
							wvImage.loadUrl("about:blank");
							
							final String strLocalFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
							
							if (tvOriginal != null)
								tvOriginal.setVisibility(View.GONE);
							
							getImage(itemTraceNoteAtt.getAtt_url(), strLocalFilePath, wvImage.getTag(R.id.tag_img_load_id).toString());
							
							isImageFromServer = true;
						}

						edtRemark.setText(itemTraceNoteAtt.getAtt_desc());

					}

				}
			});

			ImageView ivDelete = (ImageView) view1
					.findViewById(R.id.schedule_note_imageview_ivDelete);

			// Images cannot be deleted from this screen.
			ivDelete.setVisibility(View.INVISIBLE);

			// A full-screen themed dialog that cannot be cancelled by back or outside touches;
			// only the exit button closes it.
			dialog = new AlertDialog.Builder(contextMAM, android.R.style.Theme_DeviceDefault).create();

			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();

			// The window attributes are copied before show and reapplied after, then the content
			// is added with insets by the base activity.
			lp.copyFrom(dialog.getWindow().getAttributes());

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			dialog.getWindow().setAttributes(lp);

			((AppBaseActivity) mContext).addDialogContentViewWithInsets(dialog, view1, lp);

		}

		/**
		 * Lets inner click handlers reach the activity to hide the keyboard.
		 */
		final schedule_detail_CustInfo_detail getOuterActivity()
	    {
			return schedule_detail_CustInfo_detail.this;
	    }
    }

    /**
     * Options for the head-bar more menu; each has a code, a numeric index used as the row key, an
     * icon and a text resource.
     */
    public enum JobMoreList {
        StockQuery("StockQuery", 0, R.drawable.app10, R.string.stock_query);
        private String code;
        private int index;
        private int intImageID;
        private int intStringID;

        JobMoreList(String code, int index, int intImageID, int intStringID) {
            this.code = code;
            this.index = index;
            this.intImageID = intImageID;
            this.intStringID = intStringID;
        }

        public String getCode() {
            return this.code;
        }

        public int getImageID() {
            return this.intImageID;
        }

        public int getIndex() {
            return this.index;
        }

        public int getStringID() {
            return this.intStringID;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setImageID(int intImageID) {
            this.intImageID = intImageID;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setStringID(int intStringID) {
            this.intStringID = intStringID;
        }

        /**
         * Returns the code of the option with this index, or null when none matches.
         */
        public static String getCode(int index) {
            for (JobMoreList pt : JobMoreList.values()) {
                if (pt.getIndex() == index) {
                    return pt.getCode();
                }
            }
            return null;
        }

        /**
         * Finds an option by code, ignoring case, or returns null.
         */
        public static JobMoreList getJobMoreList(String code) {
            for (JobMoreList pt : JobMoreList.values()) {
                if (pt.getCode().equalsIgnoreCase(code)) {
                    return pt;
                }
            }
            return null;
        }

    }

    /**
     * Opens the equipment detail for an equipment and customer code, with both query flags set,
     * the given action status, the job's contract code and the next level, using request code
     * 8503.
     */
    private void launchEquipDetailInfoDetail(String ObjectCode, String CustomerCode, String TriggerNowActionStatus) {
        TraceUtility.traceData(TraceType.verbose, TAG, "showEquipmentInfo");
        Intent myIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_EQU_CODE", ObjectCode);
        bundle.putString("BUNDLE_CUST_ID", CustomerCode);
        bundle.putBoolean("BUNDLE_IsOfflineEquInfo", false);
        bundle.putBoolean("BUNDLE_IS_EQU_QUERY", true);
        bundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
        bundle.putString("BUNDLE_TRIGGER_NOW_ACTION_STATUS", TriggerNowActionStatus);
        bundle.putString("BUNDLE_CONTRACT_CODE", this.itemJobsInfo.getContract_code());
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        myIntent.putExtras(bundle);

        myIntent.setClass(schedule_detail_CustInfo_detail.this, equipment_data_detail.class);

        startActivityForResult(myIntent, 8503);
    }

	/**
	 * Two form kinds; nothing in this class reads them.
	 */
	public enum WriteFormType 
	{
	    /** 工單書面 */
	    JobForm,
	    /** 等閒ˋ書面 */
	    NormalForm
	}

}
