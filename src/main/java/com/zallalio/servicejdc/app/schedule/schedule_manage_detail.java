/*
 * Shows one job's details to a manager and runs the follow-up actions that the manager's
 * permissions allow. onCreate reads the launch extras, binds the views and sends the job-detail
 * request. Replies of the shared AppAsyncTask come back as Messages to handler, which parses them
 * and shows errors; on a -2 status it starts a re-login, and the reply to that re-login repeats
 * the request recorded in nowJobAssignStatus. A successful detail reply feeds refresh, which
 * redraws the sections, builds one view per trace note through getView and rebuilds the 'more'
 * menu in setFunList. Attachments are indexed by file id in mapAttachFile, and thumbnails are
 * listed in lstItemLoadImage, whose positions are kept in view tags for the pool downloads in
 * runGetImageProcess and for the ImageViewListener viewer.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.R;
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
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.schedule.custfeat.WeichuanStockQry;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.equipment.equipment_data_detail;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoPhone;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiRoute;
import java.util.Date;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemFormDataListInfos;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import org.json.JSONException;
import android.content.ActivityNotFoundException;
import android.os.Build;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.item.ItemAssignTo;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.async.LaunchJobAssignChangeThread;
import com.zallalio.servicejdc.app.schedule.traceimg.TraceImageBatchDownloadActivity;
import java.io.File;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import app.dialog.FileTransferViewManager;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageHelper;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.DialogBigImageController;
import org.json.JSONArray;
import android.app.Activity;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.google.android.gms.maps.model.LatLng;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote.NoteType;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executors;
import android.Manifest;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import java.util.Map;
import android.webkit.WebView;
import android.widget.ProgressBar;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobStatus;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.BaseAdapter;

/**
 * 排程管理，案件詳細資料
 */
/**
  * 檔案名稱: schedule_manage_detail.java<br>
  * 程式功能: 四合一排班 - 管理者自己的工項詳細資訊和功能<br>
  * 系統操作: 無<br>
  */
/**
 * 指派單明細
 */
/**
 * Job detail screen for a manager. It builds the "more" function menu from the job status and the
 * user's permissions, and it lays out the file attachments with their image thumbnails.
 */
// Schedule management detail activity: among other things it builds and starts
// the job status update screens, opens the equipment detail screen, and loads
// attachment images with their progress and status handling.
public class schedule_manage_detail extends AppBaseActivity {
	//////////////////////////////////////////////////////////////
    public static final String TAG = schedule_manage_detail.class.getSimpleName();
    /**
     * Intent extra keys for this screen. initItem and getCacheData read the same key strings as
     * literals rather than through these constants, so changing a value here does not change what
     * those reads look for.
     */
    public static final String BUNDLE_JOBSN                 = "BUNDLE_JOBSN";
    public static final String BUNDLE_P_SV_CHK_PERMISSION   = "BUNDLE_P_SV_CHK_PERMISSION";
    public static final String BUNDLE_P_IS_FROM_FLOW        = "BUNDLE_P_IS_FROM_FLOW";

    /**
     * Key of the serialized ItemCancelJob that showCancelDialog puts in its message bundle and
     * handler_CancelJob reads back, both through the same literal string.
     */
    public static final String BUNDLE_CANCEL_JOB_DATA       = "BUNDLE_CANCEL_JOB_DATA";

    public static final String BUNDLE_IS_EQU_QUERY          = "BUNDLE_IS_EQU_QUERY";
    public static final String BUNDLE_IS_CUST_QUERY         = "BUNDLE_IS_CUST_QUERY";
    public static final String BUNDLE_ASSIGNED_USER_SN      = "BUNDLE_ASSIGNED_USER_SN";
    /**
     * Carries the code of an emFunSet value; initItem turns it into oFunSet with
     * getCallFromByCode, which matches without regard to case.
     */
    public static final String BUNDLE_FUN_SET               = "BUNDLE_FUN_SET";

    private static final int iErrCountMax = 10;

    /**
     * Function set chosen by the caller and read by setFunList. Manager offers job-management
     * entries filtered by permission and job status, Equipment offers at most the add-self entry,
     * and NoFun offers none of the job entries. A customized stock query entry can still be
     * appended in any of the three.
     */
    public enum emFunSet{
        NoFun("NoFun",0),
        Manager("Manager",1),
        Equipment("Equipment",2)
        ;
        private String code;
        private int index;

        private emFunSet(String code, int index){
            this.code = code;
            this.index = index;
        }
        /**
         * Linear case-insensitive search over the constants, e.g. 'equipment' returns Equipment. A
         * code with no match returns null, and so does a null code, because equalsIgnoreCase(null)
         * is false for every constant.
         */
        public static emFunSet getCallFromByCode(String code) {
            for(emFunSet type : emFunSet .values()){
                if(type.getCode().equalsIgnoreCase(code)){
                    return type;
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }

        /**
         * Enum constants are single shared instances, so setCode and setIndex change the value
         * seen by every user of that constant for the rest of the process.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

    }
    /**
     * Customer record from the last successful job-detail reply. refresh, the customer info button
     * and the phone button read it, and it stays null until that reply arrives.
     */
    private ItemCustsInfo itemCustsInfo;
	//////////////////////////////////////////////////////////////
    private ItemCancelJob itemCancelJob;
	// Object
    private ItemJobsInfo itemJobsInfo;
	// AppAsyncTask
    private AppAsyncTask appAsyncTask;
    /**
     * Progress dialog helper used for two things: the attachment download, tracked by the
     * tc_GetAttachFile task code in handler, and saving a file, tracked by the sKey_FileSave key
     * in handler_SaveFile.
     */
    private AppBaseActivity.ProgressDialogHelper rateDialog;
	//////////////////////////////////////////////////////////////
    private Context mContext;
    /**
     * Detail views bound once in setView; after that, setView and refresh only change their text
     * and visibility.
     */
    private ImageView ivLocation, ivEquInfo, ivCustInfo, ivSchedule,ivCustPhone,ivContractInfo,ivPiRoute,ivSchedule_dl,
            ivJobId,ivFlowForm,ivPublinkForm;
    private ImageView ivPriority, ivAssignForm,ivGetAllImage;
    private TextView tvJobId, tvDttmStart, tvDttmEnd, tvCust, tvEqu, tvJobStatus, tvAssigned_user,
            tvDeadline, tvLocation, tvAssignForm;
    private TextView tvJobDttmActual,tvPiRoute,tvContractId,tvGetAllImage;
    private Button btnGetAllImage,btnFormQuery,btnBatchDownloadImage,btnMessage;
    private FrameLayout flGet_all_image;

    private RelativeLayout  rlDttmStart, rlDttmEnd, rlJobDttmActual, rlTaskReport, rlTaskFinish,rlPiRoute,
            rlAssignForm,rlOptionalForm;
    private RelativeLayout  rlContractId,rlJobCategory,rlEquipment, rlDeadline,rlFormQuery,rlFlowForm,rlPublinkForm,rlMessage;
    private RelativeLayout  rlFileAttach;
    private LinearLayout    llFileAttachSingle,llFileAttachMulti,llTaskNote;
    private TextView        tvContent,tvJobCategory,tvProcStatus,tvFileAttach,tvFlowForm,tvPublinkForm;
    private LinearLayout    llTaskAction;

    /**
     * Launch extras read by initItem. initItem calls containsKey on it directly, so the screen
     * expects to be started with an extras bundle.
     */
    private Bundle bundle;
    /**
     * The launching intent, handed back unchanged to setResult in goBack together with the result
     * code.
     */
    private Intent intent;
    /**
     * Form replies for this job from the form-list reply. Both form reply cases in handler reset
     * it to null before parsing.
     */
    private List<ItemReplyFormData> lstItemReplyFormData = null;
    /**
     * Picker rows built from those replies by convertDataListItem_ReplyFormData. Each key is the
     * form id and the reply id joined by a comma.
     */
    private List<ItemListData> lstDataListItem_ReplyFormData = null;
    /**
     * Content aid phrases loaded by reflashJobContentAidData. MyAdapter reads its size and
     * entries, so it must be loaded before the adapter is attached.
     */
    private List<ItemAid> lstAid;

	//////////////////////////////////////////////////////////////
    private Handler mainHandler;
	//////////////////////////////////////////////////////////////
    private Thread mThread_Action;
    /**
     * Worker for the attachment open/save choice. handler_AttachFile stops the previous worker
     * before starting a new one, and onDestroy stops it as well.
     */
    private Thread mThread_AttachFile;

    /**
     * Fixed pool of three threads created in onCreate. runGetImageProcess submits one thumbnail
     * download per pending image to it, and onDestroy shuts it down with shutdownNow.
     */
    private ExecutorService service;
    // 專門處理 GetFormDataListByJobTask
    private AppAsyncTask.GetFormDataListByJobTask getFormDataListByJobTask;

    /**
     * Cancel-job dialog, kept apart from alertdig. It is dismissed by its own close buttons or
     * after a successful cancel, so after a failed cancel it stays open for another try.
     */
    private Dialog alertdig_action;
    /**
     * Application object. It serves as the cache that hands larger data to child screens by tag
     * and level, and it supplies stored login parameters such as the token.
     */
    private AppMain appMain;
    /**
     * Each task field holds the latest request of its kind. onDestroy cancels the job-detail,
     * image, form-list, assign-change and job-modify tasks that are still set.
     */
    private AppAsyncTask.CancelJobTask cancelJobTask;

    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;

    private  AppAsyncTask.ProcJobModifyTask procJobModifyTask;
    private  AppAsyncTask.GetJobTemplateTask getJobTemplateTask;


    private  AppAsyncTask.GetJobDetailForManagerTask getJobDetailForManagerTask;
	
	// 執行非同步請求
    private  AppAsyncTask.GetJobCanDelAssignListTask getJobCanDelAssignListTask; // getJobCanDelAssignListTask
    private  AppAsyncTask.GetJobAssignChangeListTask getJobAssignChangeListTask; // getJobAssignChangeListTask

    private  AppAsyncTask.GetImageTask getImageTask;

	//////////////////////////////////////////////////////////////
    private ImageFileUtility imageFileUtility;
    /**
     * Builds attachment rows. refresh and getView ask it for views, and its listener in
     * setListener puts each finished row into the job area or into the matching note's container.
     */
    private FileTransferViewManager mFileViewObject;

    /**
     * Users from the assign-change or the can-delete reply. Both cases reset it to null before
     * parsing, so a failed reply leaves it null.
     */
    private List<ItemAssignUser> lstItemAssignUser_AllUser = null;
    /**
     * Checklist rows for the remove-assigned-user dialog, built from the can-delete reply. The
     * same list object is also handed to the assign change page.
     */
    private List<ItemListData> lstItemListData_AllUser = new ArrayList<>();

    /**
     * Group, project and assignment rows passed to the assign change page. setUsergroupList and
     * setProjectList clear and refill the first two from each assign-change reply.
     */
    private List<ItemListData> lstItemListData_Group = new ArrayList<>();
    private List<ItemListData> lstItemListData_Project = new ArrayList<>();
    private List<ItemListData> lstItemListData_JobAssign = new ArrayList<>();
    /**
     * Rows of the 'more' menu. setFunList clears and refills it, the head bar's right button is
     * shown only when it is not empty, and each row key is a JobMoreList index.
     */
    private List<ItemListData> lstDataListItem_More = new ArrayList<>();
    /**
     * Media type choices offered for files whose extension maps to no known type.
     * showMediaTypeSelect fills it on first use and afterwards only updates the file id on each
     * row.
     */
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();
    /**
     * Phone picker rows built in refresh from the customer's phone numbers. The key is the
     * position and the subject is the number.
     */
    private List<ItemListData> lstDataListItem_phone = null;
	// 已加入畫面的附件圖片
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();

    /**
     * alertdig is the shared list dialog. Openers create a new one only when it is null or not
     * showing, and most handlers dismiss and clear it on a pick or a close. dialog holds the
     * full-screen image viewer opened by ImageViewListener.
     */
    private Dialog          dialog,alertdig;
	
	// 處裡Dialog 執行相關動作
    private AlertDialogHelper   alertDialogHelper;

    // 畫面相關
    private int intImageHeightPixel = 0;
    /**
     * Thumbnail size taken once from the note layout in getView. addShowAttList uses the height
     * for every thumbnail, so getView must run before the first thumbnail is added.
     */
    private int intImageWidthPixel = 0;
    /**
     * Whether the sign (flow chart) function node is enabled. setView reads it to hide the flow
     * form row, so initItem must set it before setView runs, as onCreate does.
     */
    private boolean isPermissionBpm = false;
    /**
     * Set once the job has been changed from this screen. goBack then returns result 102 to the
     * caller instead of 2.
     */
    private boolean isEdit = false;
    /**
     * True when launched from a flow. refresh then forces oFunSet to NoFun and hides the customer
     * info button, and the flag is passed on to the form list and equipment screens.
     */
    private boolean isFromFlow = false;
    /**
     * Thumbnails queued in runGetImageProcess and not yet finished. When the last pool task brings
     * it back to zero, the spinner on the load-all button stops.
     */
    private int iLoadImageCount = 0;
    /**
     * Blocks a second load-all batch while one runs. It is set by the load-all button and cleared
     * by rotateView(false).
     */
    private boolean isLoadImage = false;

    /**
     * Job SN from the launch extras. It names the job in the detail, add-assign and batch-download
     * requests, and it scopes the image cache folder.
     */
    private String  strJOBSN = "";
    /**
     * Permission-check flag sent with every job-detail request. It comes from the launch extras or
     * the saved state and defaults to 'N'.
     */
    private String  chk_permission = "N";
    /**
     * Fallback error text, loaded from resources in initItem and used whenever the job-detail
     * reply gives no message of its own.
     */
    private String DEFAULT_ERROR_MSG = "";
    /**
     * Form and reply being fetched. They are kept in fields so a re-login can repeat the same
     * fetch, and they are cleared only after a reply with status '0'.
     */
    private String gForm_id = "";
    private String gReply_id = "";
    /**
     * Number handed to callPhone when the phone permission result (request 6211) arrives. The
     * customer phone button resets it to empty.
     */
    private String gsPhoneNumber ="";
    /**
     * User being added to the job. The re-login retry and the conflict confirmation both send this
     * same SN again.
     */
    private String strAddUser_sn = "";
    /**
     * SNs picked in the remove-assigned-user dialog, joined by commas in handler_RemoveUser.
     */
    private String strDelUser_sn = "";
    /**
     * Conflict flag sent as the third argument of each add-assign request. It becomes 'N' once the
     * user confirms adding despite a conflict, and nothing here sets it back to 'Y'.
     */
    private String strConflictFlag = "Y";
	// 下載圖片用
    private String gsImageFilePath = "";
	
	//　可進入的權限
    private boolean isEquQuery = false;
    /**
     * Query-mode flags from the launch extras. isEquQuery hides the message and equipment buttons
     * and selects the add-self state; isCustQuery hides the customer info button.
     */
    private boolean isCustQuery = false;

    /**
     * Assigned user SNs joined by AppConfig.strDOT. isASSIGNED_USER searches it, the add-assign
     * reply appends to it, and it survives recreation through the saved state.
     */
    private  String sASSIGNED_USER_SN = "";
    /**
     * SN of the logged-in user, read from the stored login info in initItem. The add-self menu
     * entry assigns this user to the job.
     */
    private String sMy_USER_SN = "";
    /**
     * Active function set. initItem may replace it with null when the extra matches no code, and
     * refresh sets it to NoFun for jobs opened from a flow.
     */
    private emFunSet        oFunSet = emFunSet.NoFun;
    /**
     * Read only in refresh: while it is false, the renew relation button shows for jobs that have
     * such a relation.
     */
    private boolean         isRenewQuery = false;
    /**
     * True when the job has an inspection route SN and at least one route location. refresh sets
     * it before setFunList, which then limits copy and drops renew for such jobs.
     */
    private boolean         isPiJob = false;
    /**
     * Set from saved state when the system recreated the screen; initData clears it together with
     * this screen's cache.
     */
    private boolean         isSysRecovery = false;
    /**
     * Failed thumbnail downloads in the current batch, reset at the start of each
     * runGetImageProcess call and incremented once per failed task.
     */
    private int             iErrCount = 0;

    // Preference key for saving files to the SD card, scoped to this screen
    private final String sKey_FileSave = "File_Save_to_SDCard" + schedule_manage_detail.TAG;
    /**
     * Maps a trace SN to that note's attachment container. getView fills it, and the file view
     * listener and onImageThumbClick look containers up by the file's trace SN.
     */
    private HashMap<String, View> mapNoteAttach = new HashMap<>();
	
	// 附件檔案, 以 file_id 為 key
    private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<>();
    /**
     * Name shown in the download progress title. callDownloadAttach sets it and the dialog-end
     * case clears it.
     */
    private String gstrDownLoad_FileName = "";
    /**
     * File picked for saving. It is kept so the save can run again when the storage permission
     * result (request 7001) arrives.
     */
    private String gsAttachFileID = "";

    //region 參數宣告
    public enum NowJobAssignStatus {
        /**
         * Which request is outstanding. Each request method sets it before sending; the reply case
         * resets it to none and sets it back on a -2 status so the re-login reply can repeat that
         * request. Results are shown only while it is none.
         */
        getJobAddAssignList,
        addJobAssign,
        addJobAssignSelf,
        getJobDelAssignList,
        cancelJob,
        getJobDetailForManager,
        getImage,
        getFormDataListByJob,
        getFormDataByReplyID,
        app_ConflictConfirm,
        getJobTemplateTask,
        copyTask,
        none
    }
    /**
     * Starts at none, so a reply arriving before any request is shown normally.
     */
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    /**
     * Main reply handler of the AppAsyncTask built in onCreate. Each case reads AsyncStatus,
     * AsyncErrMsg and AsyncData, parses the data into an Info object, then shows an error, updates
     * state or the screen, or starts a re-login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int intRate = 0;
            AppApiUtility.AppAsyncTaskCode appAsyncTaskCode;
            switch (msg.what) {
                // Reply to the re-login started by reLoginBack. Status '0' saves the new login,
                // leaves the message empty, and so falls through to repeating the interrupted
                // request; any other status or unparsable data keeps a message and sends the user
                // to the login flow instead.
                case 10002:
                    //desc:重新登入
                    boolean blnNoNetwork = b.getBoolean("AsyncNoNetwork");
                    boolean blnStatus = b.getBoolean("AsyncStatus");
                    String strResMsg = b.getString("AsyncErrMsg");
                    String strData = b.getString("AsyncData");
                    // If the re-login call itself failed, nothing below runs, so the interrupted
                    // request is not repeated.
                    if (blnStatus) {
                        InfoLoginApp itemResult = InfoLoginApp.convStringToItem(strData);
                        boolean blnIsOtherLogin = false;
                        if (itemResult != null) {
                            // Status '-2' in the re-login reply marks a login from another device;
                            // that flag is passed to startLogin.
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
                                strResMsg = isEmptyString(itemResult.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : itemResult.getMsg();
                            }
                        } else {
                            // With no parsed result the transport message is kept, or the default
                            // login error is used when that message is empty.
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strResMsg);
                            if (strResMsg.equalsIgnoreCase(""))
                                strResMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        //desc:執行登入作業
                        if (!isEmptyString(strResMsg)) {
                            // A non-empty message means the re-login did not succeed, so
                            // startLogin takes over with the message, the other-device flag and
                            // the raw reply.
                            startLogin(schedule_manage_detail.this, strResMsg, blnIsOtherLogin, strData);
                        } else {
                            //desc:重新登入結束
                            setIsRunReLogin(false);
                            //desc:重新執行目前失敗動作
                            switch (nowJobAssignStatus) {
                                // Repeats the request named by nowJobAssignStatus, with isShowLoad
                                // false because the first attempt already shows a loading dialog.
                                // getImage, app_ConflictConfirm and none have no case here, so
                                // they are not repeated.
                                case getJobDetailForManager://執行取得案件資訊
                                    resetJobsInfo(strJOBSN, false);
                                    break;
                                // Both add states repeat with the saved strAddUser_sn and the
                                // current strConflictFlag, so an add that was forced after a
                                // conflict stays forced.
                                case addJobAssign:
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
                                    callGetTemplate(itemJobsInfo.getJob_sn(), "-1", false);
                                    break;
                                // Template id '-2' requests the copy-task templates and '-1' the
                                // renew templates; the same reply case handles both.
                                case copyTask://取得參考舊案
                                    callGetTemplate(itemJobsInfo.getJob_sn(), "-2", false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                // Job-detail reply. On status '0' it replaces itemJobsInfo and itemCustsInfo,
                // sorts the trace notes newest first and redraws through refresh; a missing
                // job_detail becomes the default error, and a -2 status starts a re-login and
                // skips the display step.
                case 10402:
                    //desc:解析取得最新案件詳細資料
                    boolean blnStatus07_MSG_SET_GetJobDetailForManagerBACK = b.getBoolean("AsyncStatus");
                    boolean blnNoNetwork07_MSG_SET_GetJobDetailForManagerBACK = b.getBoolean("AsyncNoNetwork");
                    String strResMsg07_MSG_SET_GetJobDetailForManagerBACK = b.getString("AsyncErrMsg");
                    String strData07_MSG_SET_GetJobDetailForManagerBACK = b.getString("AsyncData");
                    // Reset first; only the -2 branch sets it again, and that keeps the display
                    // step below from running.
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    if (blnStatus07_MSG_SET_GetJobDetailForManagerBACK) {
                        //desc:解析資料
                        InfoGetJobDetailForManager info = InfoGetJobDetailForManager.convStringToItem(strData07_MSG_SET_GetJobDetailForManagerBACK);
                        if (info != null) {
                            if (info.getStatus().equalsIgnoreCase("0")) {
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
                                // Re-login repeats resetJobsInfo with the same job SN once the new
                                // login succeeds.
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
                    // Runs for success and error alike unless a re-login is pending: an error
                    // closes the loading dialog and shows the message, while success leaves the
                    // loading dialog for refresh to close.
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {
                        if (!strResMsg07_MSG_SET_GetJobDetailForManagerBACK.equalsIgnoreCase("")) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResMsg07_MSG_SET_GetJobDetailForManagerBACK, true, AlertDialogHelper.MessageType.alert);
                        } else {
                            // refresh posts its work to the UI thread and closes the loading
                            // dialog at its end.
                            refresh();
                        }
                    }
                    break;
                // Template reply for renew or copy. On status '0' it opens the new-job screen with
                // the source job SN, the templates and the customer SLA; the default error text
                // comes from the tc_GetJobTemplate task code.
                case 15501:
                    //desc:取得客訴記錄範本清單
                    boolean blobStatus8011 = b.getBoolean("AsyncStatus");
                    b.getBoolean("AsyncNoNetwork");
                    String errMsg8011 = b.getString("AsyncErrMsg");
                    String defaultErrMsg8011 = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetJobTemplate.getErrMsg());
                    String Data8011 = b.getString("AsyncData");
                    nowJobAssignStatus = NowJobAssignStatus.none;
                    // The loading dialog is closed whenever no re-login is pending, including
                    // after success, because showReNewJob starts a screen without closing it.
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
                    // An empty message means success here, so only the loading dialog is closed.
                    if (nowJobAssignStatus == NowJobAssignStatus.none) {
                        closeLoading();
                        if (!errMsg8011.equalsIgnoreCase(""))
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg8011, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                // Assign-change list reply. On status '0' it stores the users, rebuilds the
                // project and group rows, and opens the assign change page on a separate thread.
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
                                // launchScheduleJobAssignChangePage returns without opening
                                // anything when the user list is null.
                                launchScheduleJobAssignChangePage(lstItemAssignUser_AllUser, info.getJob_assignlist());
                            } else if (info.getStatus().equalsIgnoreCase("-2")) {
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
                // Add-assign reply. Status '0' marks the job edited; '-3' is an assignment
                // conflict, for which a dialog asks whether to add anyway; '-2' starts a re-login;
                // anything else becomes an error message.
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
                            // Success here only sets isEdit; the list of assigned users and the
                            // reload happen in the display step below.
                            if (info.getStatus().equalsIgnoreCase("0")) {//新增成功
                                isEdit = true;
                            } else if (info.getStatus().equalsIgnoreCase("-3")) //指派衝突:
                            {
                                // Conflict state: the handler closes the loading dialog and
                                // returns early below, so no error dialog and no reload happen
                                // while the user decides.
                                nowJobAssignStatus = NowJobAssignStatus.app_ConflictConfirm;
                                showAddAssignedConflictMessage(info.getMsg());
                            } else if (info.getStatus().equalsIgnoreCase("-2")) {
                                // The re-login target is addJobAssign or addJobAssignSelf
                                // depending on isEquQuery; both repeat the same add.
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
                        // Returning leaves nowJobAssignStatus at app_ConflictConfirm until the
                        // conflict dialog's cancel resets it or its confirm sends a new add.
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
                            // Appends the added user to the assigned list, e.g. '12' plus new user
                            // '34' becomes '12', then AppConfig.strDOT, then '34'; an empty list
                            // becomes just '34'. setFunList later uses this list to decide whether
                            // the equipment entries show.
                            sASSIGNED_USER_SN = sASSIGNED_USER_SN + (isEmptyString(sASSIGNED_USER_SN) ? "" : AppConfig.strDOT) + strAddUser_sn;
                            // Reloads the job with a loading dialog so the assigned user text and
                            // the menu reflect the new assignment.
                            resetJobsInfo(strJOBSN, true);
                        }
                    }
                    break;
                // Reply to getJobDelAssignList. On status '0' it builds a checklist of removable
                // users and opens a multi-select dialog whose results go to handler_RemoveUser.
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
                // Cancel-job reply. Status '0' marks the job edited and, when the reply carries
                // the job, broadcasts JobDataRefresh with the job SN followed by AppConfig.strDOT
                // so other screens can reload it.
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
                                    // The SN is sent with a trailing separator, e.g. job '88' is
                                    // sent as '88' followed by AppConfig.strDOT.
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
                        // After success or error, unless a re-login is pending, the job detail is
                        // reloaded with a loading dialog, so the shown status matches the server
                        // either way.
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
                            // Dropped after success; showCancelDialog builds a fresh one the next
                            // time.
                            itemCancelJob = null;
                        }
                        //desc:執行取得案件資訊
                        resetJobsInfo(itemJobsInfo.getJob_sn(), true);
                    }
                    break;
                // Attachment download reply. A failure without a message takes the
                // tc_GetAttachFile default text and shows it; an empty message offers open or save
                // for the file named by AsyncFileID.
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
                    // Any remaining message, including one sent with a successful status, is shown
                    // as an error and the open/save choice is skipped.
                    if (!strResMsg45_MSG_SET_DownloadFileBACK.equalsIgnoreCase("")) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResMsg45_MSG_SET_DownloadFileBACK, false, AlertDialogHelper.MessageType.alert);
                        return;
                    } else {
                        // getItemAppFile looks the file id up in mapAttachFile, which putFileKey
                        // filled when the attachment rows were built.
                        showAttachAction(schedule_manage_detail.this, getItemAppFile(strDownload45_MSG_SET_DownloadFileBACK));
                    }
                    break;
                // Reply to getFormDataListByJob. On status '0' the replies become picker rows; the
                // display step then shows a no-data toast or a picker whose choice goes to
                // handler_ReplyFormData.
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
                                // lstDataListItem_ReplyFormData keeps the rows from an earlier
                                // reply when parsing fails, but the display step below runs only
                                // when the message is empty.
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
                            // Both null and empty row lists count as no data.
                            if (lstDataListItem_ReplyFormData == null || lstDataListItem_ReplyFormData.size() <= 0) {//無資料可選擇
                                showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
                            } else {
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
                // Fetch of one filled form. When the form definition has at least one group, an
                // ItemJobForm is built from the answers, the job SN and the form id returned by
                // the task, and the preview opens; OutOfMemoryError during parsing is caught and
                // reported with an '(OOM)' suffix.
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
                                    if (lstItemJobFormValue != null) {
                                        //desc:取得表單
                                        ItemDynamicForm itemForm = info.getForm_info();
                                        //desc:呈現預覽畫面
                                        if (itemForm != null && itemForm.getGroups() != null && itemForm.getGroups().size() > 0) {
                                            // The preview gets the answers together with the
                                            // relation customer code from the same reply.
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
                                    // Cleared only on status '0'; other outcomes keep the ids so a
                                    // re-login can repeat the same fetch.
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
                // Progress dialog start. Only the attachment download task opens the rate dialog,
                // titled with the saved file name followed by the task's loading text; other task
                // codes are ignored here.
                case 10101:
                    //desc:對話框初始化
                    appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (b.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    String strTitle = gstrDownLoad_FileName;
                    if (b.containsKey("AsyncDialogRate"))
                        intRate = b.getInt("AsyncDialogRate");
                    // Starts at the rate sent with the message, or 0 when none was sent.
                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {//desc:下載檔案使用對話框
                        if (rateDialog != null) {
                            rateDialog.showProgressDialogForCode("", appAsyncTaskCode, strTitle + getResources().getString(appAsyncTaskCode.getLoadMsg()), 0, intRate);
                        }
                    }
                    break;
                // Progress dialog end for the download task; it also clears the saved file name,
                // so the next download sets its own.
                case 10102:
                    //desc:對話框結束
                    appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (b.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
                    }
                    //desc:關閉對話框
                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        // The file name is cleared only when rateDialog exists, together with the
                        // dialog close.
                        if (rateDialog != null) {
                            rateDialog.closeRateDialogForTask(appAsyncTaskCode);
                            gstrDownLoad_FileName = "";
                        }
                    }
                    break;
                // Progress update. The rate is applied only to the download task and only while
                // the dialog is tracking progress; other codes are logged and ignored.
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

	/**
	 * Picker result for the form reply list: 2001 is a pick, 2004 a close.
	 */
	private Handler	handler_ReplyFormData = new Handler() {
		
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();

			switch (msg.what) {
			case 2001:
				if (alertdig != null) {
					alertdig.dismiss();
					alertdig = null;
				}
				
				// The fetch runs on the UI thread because getFormDataByReplyID may show a loading
				// dialog; closeLoading first clears any dialog left from the list request.
				runOnUiThread(new Runnable() {
					public void run() 
					{
						closeLoading();
						ItemListData item = ItemListData.convStringToItem(b.getString("data"));
						
						// The row key built by convertDataListItem_ReplyFormData is split on
						// AppConfig.strDOT; the first part is taken as the form id and the second
						// as the reply id.
						String strParas[] = item.getKey().split(AppConfig.strDOT);
						
						gForm_id = strParas[0];
						gReply_id = strParas[1];
						
						getFormDataByReplyID(gForm_id, gReply_id, true);
					}
				});				
				break;
				
			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
					alertdig = null;
				}
			}
		}
	};

	/**
	 * Phone picker result: the picked row's subject is the phone number, which callPhone asks the
	 * user to confirm before dialling.
	 */
	private Handler	handler_phone = new Handler() {
		
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();
			
			switch (msg.what){
			case 2001:
				if (alertdig != null)
				{
					alertdig.dismiss();
					alertdig = null;
				}
				
				// The picker rows were built in refresh with the number as the subject and the
				// position as the key.
				ItemListData item = ItemListData.convStringToItem(b.getString("data"));

				callPhone(item.getSubject());				
				break;
			
			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
					alertdig = null;
				}
			}
		}		
	};

	/**
	 * Runs the 'more' menu entry picked by its key, the JobMoreList index as text, e.g. '2' is
	 * JobCancel. Entries that cancel, reassign or edit the job are refused with a toast naming the
	 * status once isFinishJob holds; send back, progress update and renew need status F instead.
	 */
	private Handler	handler_More = new Handler() {
		
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();

			switch (msg.what){
			case 2001:
				if (alertdig != null)
				{
					alertdig.dismiss();
					alertdig = null;
				}

				ItemListData item = ItemListData.convStringToItem(b.getString("data"));

				// Assignment change loads the change list with a loading dialog; its reply opens
				// the assignment page.
				if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobAssignChange.getIndex()))) 
				{
					// isFinishJob is asked with the current status code, and the refusal toast
					// shows the job's status description.
					if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) 
					{
						runGetJobAssignChangeListTask(itemJobsInfo.getJob_sn(), true);

					}
					else
					{
						showToast(String.format(getResources().getString(R.string.schedule_Detail_msg_add_assigned_lock), itemJobsInfo.getJob_status_desc()), Gravity.BOTTOM);
					}
				}
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobCancel.getIndex()))) 
				{
					// Opens the cancel dialog; its confirm button sends the cancel data through
					// handler_CancelJob.
					if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) 
					{
						showCancelDialog(handler_CancelJob);
					}
					else
					{
						showToast(String.format(getResources().getString(R.string.schedule_Detail_msg_cancel_job_lock), itemJobsInfo.getJob_status_desc()), Gravity.BOTTOM);
					}
				}
				// 變更任務資訊
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobChangeInfo.getIndex()))) 
				{
		        	// Job info change. The job is passed to ScheduleJobChange through the app
		        	// cache under that screen's TAG rather than through the intent; the result
		        	// comes back to onActivityResult with request code 130.
		        	if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) 
		        	{
						TraceUtility.traceShowToast(mContext, "[JobChangeInfo] 變更任務資訊");
		            	
						Intent intent = new Intent();
						Bundle bundle = new Bundle(); 

						intent.putExtras(bundle);
						intent.putExtra("BUNDLE_SRC_JOB_SN", strJOBSN);
						bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		        		
						// Removes data that an earlier visit cached for ScheduleJobChange before
						// new data is stored under the same tag.
						clearBundleData();
						
						List iT = new ArrayList<>();
					    if(itemJobsInfo != null)
					    {
							// The job is serialized to text, so the child screen works on its own
							// copy.
							iT.add(appMain.createTransaction("BUNDLE_P_ITEMJOBSINFO", ItemJobsInfo.convItemToString(itemJobsInfo)));
					    }
						
					    appMain.setTransactionData(ScheduleJobChange.TAG, iT, false, 0);
					    
						intent.setClass(schedule_manage_detail.this, ScheduleJobChange.class);
						startActivityForResult(intent, 130);
		        	}
		        	else
		        	{
		        		String strNote = String.format(getResources().getString(R.string.schedule_Detail_msg_change_job_info_lock), itemJobsInfo.getJob_status_desc());
		        		
		        		showToast(strNote, Gravity.BOTTOM);
		        		// 顯示狀態工作狀態無法變更
		        	}
				}
				// 整批退件
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.SendBackJob.getIndex()))) 
				{
					// Send back is offered for jobs in status F; other statuses get a toast naming
					// the current status.
					if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) 
					{
						showSendBackJobDialog();
					}
					else
					{
						String strNote = String.format(getResources().getString(R.string.schedule_detail_end_back_job_msg_lock), itemJobsInfo.getJob_status_desc());
		        		
		        		showToast(strNote, Gravity.BOTTOM);
					}
				}
				// 變更處理進度
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.UpdateJobProcStatus.getIndex())))
				{
					// Progress update needs status F and no pending upload of this job's data in
					// the local database; during an upload an error dialog names the blocked
					// function.
					if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) 
					{
						// The upload check reads the local database by job SN, e.g. a report of
						// this job still waiting to be sent blocks the change.
						if (AppUtility.baseDBHelper.isJobDataUploading(itemJobsInfo.getJob_sn()))
						{
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), 
									getResources().getString(R.string.schedule_detail_end_back_job_data_uploading, getResources().getString(JobMoreList.UpdateJobProcStatus.getStringID()))
									, false, AlertDialogHelper.MessageType.alert);		
						}
						else
						{
							showUpdateJobProcStatusPage();
						}
					}
					else
					{
						showToast(getResources().getString(R.string.schedule_detail_end_back_job_lock, 
								itemJobsInfo.getJob_status_desc(), getResources().getString(JobMoreList.UpdateJobProcStatus.getStringID()))
									, Gravity.BOTTOM);
					}
				}
				// 重修
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobRenew.getIndex())))
				{
					// Renew follows the same checks as the progress update, then requests the
					// renew templates with template id '-1'.
					if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) 
					{
						if (AppUtility.baseDBHelper.isJobDataUploading(itemJobsInfo.getJob_sn()))
						{
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), 
									getResources().getString(R.string.schedule_detail_end_back_job_data_uploading, getResources().getString(JobMoreList.JobRenew.getStringID()))
									, false, AlertDialogHelper.MessageType.alert);
						}
						else
						{
							// The template reply opens the new-job screen through showReNewJob.
							callGetTemplate(itemJobsInfo.getJob_sn(), "-1", true);
						}
					}
					else
					{
						showToast(getResources().getString(R.string.schedule_detail_end_back_job_lock, 
								itemJobsInfo.getJob_status_desc(), getResources().getString(JobMoreList.JobRenew.getStringID()))
									, Gravity.BOTTOM);
					}
				}
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.CopyTask.getIndex()))) 
				{
					// Copy has no status check here; it requests the copy templates with template
					// id '-2'.
					callGetTemplate(itemJobsInfo.getJob_sn(), "-2", true);
				}
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobAssignAddSelf.getIndex())))	// 加入我自員指派作業
				{
		        	if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) 
		        	{
		            	// The add-self entry assigns the logged-in user; strAddUser_sn keeps the
		            	// SN for a retry after a re-login or a conflict.
		            	strAddUser_sn = sMy_USER_SN;
		            	
						// 加入我自員指派作業
		            	addJobAssign(strJOBSN, strAddUser_sn, true);
		        	}
		        	else
		        	{
		        		String strNote = String.format(getResources().getString(R.string.schedule_Detail_msg_add_assigned_lock), itemJobsInfo.getJob_status_desc());
		        		
		        		showToast(strNote, Gravity.BOTTOM);
		        		// 顯示狀態工作狀態無法變更
		        	}
				}
				// 查庫存
				else if (item.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.StockQuery.getIndex())))
				{
					// Stock query uses the customer code up to the first underscore, e.g. 'C100_2'
					// becomes 'C100'; a code without an underscore is passed as is.
					String cust_code = itemJobsInfo.getCust_code();
					if(cust_code.contains("_")) {
						cust_code = cust_code.split("_")[0];
					}

					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
					bundle.putString("BUNDLE_CUST_CODE", cust_code);
					intent.putExtras(bundle);

					intent.setClass(mContext, WeichuanStockQry.class);

					// Started through mGetResult, whose callback only logs, so returning from the
					// stock query does not reload this screen.
					mGetResult.launch(intent);
				}
				break;

			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
					alertdig = null;
				}
			}
		}
	};

	// 排班 - 派工細部設定：收集已指派勾選欲刪除的人員
	private Handler	handler_RemoveUser = new Handler() {
		
		// Remove-user checklist result: 2004 closes the dialog, 2002 brings the checked rows. This
		// handler only gathers the picked SNs into strDelUser_sn and does not dismiss the dialog
		// on 2002.
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();

			switch (msg.what)
			{
			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
					alertdig = null;
				}
				break;
				
			case 2002:

				// The data is the list of checked rows as text; a null parse result leaves the
				// joined string empty.
				List<ItemListData> item = ItemListData.convStringToList(b.getString("data"));

				strDelUser_sn = "";
			    
				if (item != null)
				{
					for (int i = 0 ; i < item.size() ; i++) 
					{
						// Joins keys with commas and no leading comma, e.g. keys 5 and 8 give
						// '5,8'.
						strDelUser_sn = strDelUser_sn + ((strDelUser_sn.trim().equalsIgnoreCase("")) ? ("") : (",")) + item.get(i).getKey();
					}
				}

				// 檢查是否有勾選欲刪除的人員
				if (strDelUser_sn.equalsIgnoreCase(""))
				{
					String sTip = "";

					sTip = getResources().getString(R.string.schedule_Detail_msg_del_assigned_none);

					// With nothing checked an error dialog is shown and the handler returns with
					// the checklist still open.
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sTip, false, AlertDialogHelper.MessageType.alert);
		            
					return;
				}
				
				break;
			}
		}
	};

	/**
	 * Cancel dialog messages: 2004 closes the dialog, 2006 carries the cancel data serialized by
	 * showCancelDialog and sends the cancel request with a loading dialog.
	 */
	private Handler	handler_CancelJob = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			
			final Bundle b = msg.getData();
			
			switch (msg.what) 
	    	{
			case 2004:
	    		
	    		if (alertdig_action != null) 
	    		{
	    			alertdig_action.dismiss();
	    			alertdig_action = null;
	    		}
				break;
				
			case 2006:
				
				// The reason was already checked for blank text in the dialog, so the request
				// always carries a non-blank reason.
				final ItemCancelJob item = ItemCancelJob.convStringToItem(b.getString("BUNDLE_CANCEL_JOB_DATA"));
				
				cancelJobAction(item, true);
				
				break;
			}
		}
	};
    
    /**
     * Open/save choice from showAttachAction: key '0' opens the cached file and key '1' saves it
     * to the download folder. The work runs on mThread_AttachFile, after the previous worker is
     * stopped.
     */
    private Handler	handler_AttachFile = new Handler() {
		
		@SuppressWarnings("static-access")
		public void handleMessage(final Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();
			
			switch (msg.what){
			case 2001:
				if (alertdig != null)
				{
					alertdig.dismiss();
				}
				
				// Stops a previous open/save worker so two never run at once.
				stopThread(mThread_AttachFile);

				mThread_AttachFile = new Thread()
				{
					public void run() 
					{
						String strResultMessage = "";
						
						ItemListData item = ItemListData.convStringToItem(b.getString("data"));
						
						// showData carries the file id that showAttachAction put on both rows.
						String strFileID = item.getShowData();
						
						// Opening uses the MIME type for the lowercased extension; FT_application,
						// the result for names with no usable extension, asks the user to pick a
						// media type instead.
						if (item.getKey().equalsIgnoreCase("0"))
						{
							ItemAppFile itemFile = getItemAppFile(strFileID);
							
							AppUtility.emFileType fileType = getFileType(itemFile.getFile_name().toLowerCase());
			
							if (fileType == AppUtility.emFileType.FT_application)
							{
								showMediaTypeSelect(schedule_manage_detail.this, itemFile);
							}
							else
							{
								strResultMessage = openAttachFile(schedule_manage_detail.this, itemFile, fileType.getType());
							}
						}
						else if (item.getKey().equalsIgnoreCase("1"))
						{
							// The id is kept so the save can run again after the storage
							// permission result arrives with request 7001.
							gsAttachFileID = strFileID;
							strResultMessage = callSaveFileToSDCardDownload(gsAttachFileID);
						}						
						
						// An empty message means the open or save went ahead; otherwise the
						// returned error text is shown.
						if (!isEmptyString(strResultMessage))
						{							
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResultMessage, false, AlertDialogHelper.MessageType.alert);
						}
					}
				};

				mThread_AttachFile.start();				
				break;

			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
				}
			}
		}		
	};
    
    /**
     * Media type choice for a file with no known type: the row key is the emMediaType code and
     * showData the file id, and the file opens with that type's MIME code.
     */
    private Handler	handler_MediaType = new Handler() {
		
		public void handleMessage(Message msg) {
			hideSoftInputWindow();

			final Bundle b = msg.getData();
			
			switch (msg.what){					
			case 2001:
				if (alertdig != null)
				{
					alertdig.dismiss();
				}
				
				ItemListData item = ItemListData.convStringToItem(b.getString("data"));
				
				String strFileID = item.getShowData();
				// The key is the emMediaType code set when the list was built in
				// showMediaTypeSelect.
				AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(item.getKey());
													 
				// openAttachFile returns an error text when the cached file is missing, no app can
				// open it, or opening fails; it returns an empty string when a viewer was started.
				String strResultMessage = openAttachFile(schedule_manage_detail.this, getItemAppFile(strFileID), mediaType.getTypeCode());
				
				if (!isEmptyString(strResultMessage))
				{
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strResultMessage, false, AlertDialogHelper.MessageType.alert);
				}
				
				break;

			case 2004:
				if (alertdig != null) 
				{
					alertdig.dismiss();
				}
				
				break;
			}
		}		
	};

    /**
     * Progress messages from saveFileToSDCardDownload, all keyed by sKey_FileSave: 70101 opens the
     * dialog, 70102 closes it, 70103 moves the rate, and 70104 closes it and shows any error as a
     * toast.
     */
    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int intRate = 0;
            // 00.基本設定
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {

                // Start: the rate defaults to 0 when the message carries none.
                case 70101:
                    if (data.containsKey("BUNDLE_File_Dialog_Rate") == true)
                    {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    // Opens only when no dialog is already showing, so repeated start messages do
                    // not stack dialogs.
                    if (rateDialog != null && rateDialog.isDialogShowing() == false) {
                        rateDialog.showProgressDialog("", sKey_FileSave,
                                getResources().getString(R.string.src_uti_msgXSLLoadWaiting)
                                , 0
                                , intRate);
                    }
                    break;
                // Close: the rate read here is not used for anything else.
                case 70102:
                    if (data.containsKey("BUNDLE_File_Dialog_Rate") == true)
                    {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null ) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    break;

                // Progress: applied only while the dialog tracks a rate.
                case 70103:
                    if (data.containsKey("BUNDLE_File_Dialog_Rate") == true)
                    {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_C_BACK.intRate="+intRate );
                    if (rateDialog != null && rateDialog.isRateTracking() == true) {
                        rateDialog.setRate(sKey_FileSave, intRate);
                    }
                    break;
                // End with result: the dialog closes first, then a non-empty BUNDLE_File_Error_Msg
                // is shown as a toast.
                case 70104:

                    if (data.containsKey("BUNDLE_File_Dialog_Rate") == true)
                    {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (data.containsKey("BUNDLE_File_Error_Msg") == true)
                    {
                        sErrMsg =  data.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_C_BACK.intRate="+intRate );
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"MSG_SET_DIALOG_C_BACK.sErrMsg="+sErrMsg );
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    if (!isEmptyString(sErrMsg))
                    {
                        showToast(sErrMsg);
                    }
                    break;
            }//switch
        }

    };

    /***************
     * 查詢設備資訊
     ***************/
    private Handler handler_EquipInfo = new Handler() {

        // Equipment picker result: 2004 closes the picker, and 2001 opens the equipment detail for
        // the picked code.
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            Bundle data = msg.getData();
            switch (msg.what) {
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    String strItemListData = data.getString("data");
                    ItemListData itemListData = ItemListData.convStringToItem(strItemListData);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"itemListData.getKey(): " + itemListData.getKey());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"strItemListData: " + strItemListData);

                    // The row key is the position in the equipment code list, e.g. key '1' picks
                    // the second code from equ_code split on AppConfig.strDOT.
                    int intEquIndex = Integer.parseInt(itemListData.getKey());
                    // This split has no limit, unlike the one that built the rows, so trailing
                    // empty codes are dropped here; a picked index must point at a non-empty code.
                    String sEquIndex = itemJobsInfo.getEqu_code().split(AppConfig.strDOT)[intEquIndex];
                    String strCustCode = itemJobsInfo.getCust_code();
                    // 查詢詳細設備資訊
                    LaunchEquipDetailInfoTask(sEquIndex, strCustCode);
                    break;
            }
        }
    };

    /**
     * Launcher for child screens started with launch(). Its callback only logs the result code and
     * the recovery flag, so those screens do not reload this one when they return.
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    // Result code and data are read for logging only.
                    int iResultCode = result.getResultCode();//執行結果狀態
                    Intent data = result.getData();//執行結果所回傳的資料
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + iResultCode);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.isSysRecovery="+isSysRecovery);
                }
            }
    );


    /**
     * Opens the equipment detail for one code: shows a loading dialog, then a new thread posts
     * clearAllLoading to the UI thread and starts the detail screen.
     */
    private void LaunchEquipDetailInfoTask(String strEquCode, String strCustCode) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strEquCode: " + strEquCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strCustCode: " + strCustCode);

        // The loading dialog is not cancelable, so it stays until the worker posts
        // clearAllLoading.
        showLoading(schedule_manage_detail.this, LoadingMessage.msgProcessWaiting, false, null);

        class getEquipDetailInfo implements Runnable {

            String strEquCode;
            String strCustCode;


            getEquipDetailInfo(String strEquCode, String strCustCode) {
                this.strEquCode = strEquCode;
                this.strCustCode = strCustCode;
            }

            public void run() {
                //關閉 Loading
                runOnUiThread(new Runnable() {
                    public void run() {
                        clearAllLoading();
                    }
                });
                // clearAllLoading is posted to the UI thread while the screen is started from the
                // worker, so the two can happen in either order.
                launchEquipDetailInfoDetail(this.strEquCode, this.strCustCode);
            }
        }

        // The local Runnable class carries copies of both codes into the thread.
        Thread t = new Thread(new getEquipDetailInfo(strEquCode, strCustCode));
        t.start();
    }


    /**
     * Sends the add-assign request for one user on the UI thread; the add-assign case in handler
     * handles the reply, including the conflict dialog.
     */
    private void addJobAssign(final String sJob_sn ,final String sUser_sn , final boolean isShowLoad) {

        runOnUiThread(new Runnable() {
            public void run() {
                if(isShowLoad) {
                    showLoading(schedule_manage_detail.this, LoadingMessage.msgUploadWaiting, false, null);
                }
                // Records addJobAssign or addJobAssignSelf, depending on isEquQuery, so a re-login
                // can repeat the add.
                nowJobAssignStatus = getJobAssignStatus();
                // A fresh task each time; the job-modify task is created with the
                // tc_AddJobAssignTask code.
                procJobModifyTask = appAsyncTask.createProcJobModifyTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_AddJobAssignTask);
                // Arguments are the job SN, the user SN and the conflict flag, in that order.
                procJobModifyTask.execute(sJob_sn, sUser_sn, strConflictFlag);
            }
        });
    }


    /**
     * Click handler for the head bar and the detail buttons. A click does nothing unless
     * isClickOverCheckTime accepts the current time.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            // Every branch below runs only when this time check passes.
            if (isClickOverCheckTime(new Date().getTime())) {

                switch (v.getId()) {

                    case R.id.include_head_bar_rlLeft:      //Back
                        goBack();
                        break;

                    // The right head button opens the 'more' menu built by setFunList, or shows a
                    // toast when that menu is empty.
                    case R.id.include_head_bar_rlRight: {      //More
                        // setFunList already hides this button when the menu is empty.
                        if (lstDataListItem_More.size() > 0) {
                            if (alertdig == null || !alertdig.isShowing()) {
                                String strTitie = getResources().getString(R.string.schedule_Detail_More_title);
                                alertdig = new DialogFactory().createSimpleListDialog(schedule_manage_detail.this, strTitie, lstDataListItem_More, handler_More, 3);
                                alertdig.show();
                            }
                        } else {
                            showToast(getResources().getString(R.string.report_msg_list_extend_data_not_found), Gravity.BOTTOM);
                        }
                        break;
                    }

                    // Customer info screen with request code 138. It reads itemCustsInfo, which
                    // exists only after a successful detail reply.
                    case R.id.schedule_detail_ivCustInfo://客戶資訊
                        mBundle.putString("BUNDLE_CUST_ID", itemCustsInfo.getId());
                        mBundle.putString("BUNDLE_CUST_CODE", itemCustsInfo.getCust_code());
                        mBundle.putString("BUNDLE_CUST_TYPE", itemCustsInfo.getCust_type());
                        mBundle.putString("BUNDLE_CUST_MEMO", itemCustsInfo.getCust_memo());
                        mBundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
                        mBundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
                        mBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        intent.putExtras(mBundle);
                        intent.setClass(schedule_manage_detail.this, schedule_detail_CustInfo.class);
                        startActivityForResult(intent, 138);
                        break;

                    // Contract info opens the equipment detail screen for all of the job's
                    // equipment codes with the Contract action name, started from a worker thread
                    // behind a loading dialog.
                    case R.id.schedule_detail_ivContractInfo: {//合約資訊
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);


                        // The worker starts the screen and then posts closeLoading, so the loading
                        // dialog lasts until the start call returns.
                        mThread_Action = new Thread() {
                            @Override
                            public void run() {

                                String actionName = equipment_data_detail.NowActionStatus.Contract.name();
                                launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code(), actionName);

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        };
                        mThread_Action.start();
                        break;
                    }
                    // Renew relation list for this job, started from a worker thread with request
                    // code 318.
                    case R.id.schedule_detail_ivJobId: {
                        //工單流水單號

                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);


                        // mBundle and intent come from the click, and the worker fills them before
                        // starting the screen.
                        mThread_Action = new Thread() {
                            @Override
                            public void run() {
                                mBundle.putString("BUNDLE_JOB_SN", itemJobsInfo.getJob_sn());
                                mBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                                intent.putExtras(mBundle);
                                intent.setClass(mContext, schedule_detail_JobRenewRelation.class);
                                startActivityForResult(intent, 318);

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        };
                        mThread_Action.start();
                        break;
                    }


                    // Calls the customer: exactly one phone is dialled through callPhone, while
                    // more than one opens the picker built in refresh.
                    case R.id.schedule_detail_ivCustPhone://客戶電話
                        gsPhoneNumber = "";
                        // refresh shows this button only when the customer has at least one phone.
                        if (itemCustsInfo.getPhones().size() == 1) {
                            String strPhone = itemCustsInfo.getPhones().get(0).getNumber();
                            callPhone(strPhone);

                        } else {
                            String strTitie = getResources().getString(R.string.dlg_Tel_Title);

                            if (alertdig == null || !alertdig.isShowing()) {
                                alertdig = new DialogFactory().createListDialogGravity(schedule_manage_detail.this, strTitie, lstDataListItem_phone, handler_phone, false, true, Gravity.CENTER);
                                alertdig.show();
                            }

                        }
                        break;

                    // The map opens only when the job has both a latitude and a longitude; showMap
                    // exceptions are swallowed.
                    case R.id.schedule_detail_ivLocation: {
                        //判斷是否有 gps 資料
                        if (!itemJobsInfo.getJob_loc_lat().equalsIgnoreCase("") && !itemJobsInfo.getJob_loc_lng().equalsIgnoreCase("")) {
                            // The map pin uses the job location text as its title and an empty
                            // subtitle.
                            ItemMap itemMap = new ItemMap();
                            itemMap.setTitle(itemJobsInfo.getJob_location());
                            itemMap.setSubtitle("");
                            itemMap.setLat(itemJobsInfo.getJob_loc_lat());
                            itemMap.setLng(itemJobsInfo.getJob_loc_lng());

                            try {
                                showMap(itemMap);
                            } catch (Exception je) {

                            }
                        }
                        break;
                    }
                    // Equipment info: the code, id and name lists must split into equal counts.
                    // More than one entry opens a picker, a single entry opens the detail at once,
                    // and a count mismatch hides the button and shows a toast.
                    case R.id.schedule_detail_ivEquInfo: //設備資訊

                        // The -1 limit keeps trailing empty entries so the three counts line up,
                        // e.g. a value ending in the separator still splits into two parts.
                        String[] lstEquCode = itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);
                        String[] lstEquId = itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);
                        String[] lstEquName = itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);

                        // The same count check as in refresh; a mismatch means codes, ids and
                        // names cannot be paired by position.
                        if (lstEquCode.length == lstEquId.length && lstEquCode.length == lstEquName.length) {
                            if (lstEquCode.length > 1) {

                                List<ItemListData> lstDataListItem = new ArrayList<>();
                                String showdata = "[";
                                for (int i = 0; i < lstEquCode.length; i++) {
                                    // Row keys are positions 0, 1, 2 and so on, which
                                    // handler_EquipInfo uses to pick the code back out of
                                    // equ_code.
                                    showdata = showdata + ((i > 0) ? AppConfig.strDOT : "") + "{'key':'" + i + "','subject':'" + getEquShowData(lstEquCode[i], lstEquId[i], lstEquName[i]) + "','is_select':false}";
                                }
                                showdata = showdata + "]";

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapLocation.strJsonData = " + showdata);
                                lstDataListItem = ItemListData.convStringToList(showdata);

                                final String strTitie = getResources().getString(R.string.device_dialog_title);

                                if (alertdig == null || !alertdig.isShowing()) {
                                    alertdig = new DialogFactory().createListDialogGravity(schedule_manage_detail.this, strTitie, lstDataListItem, handler_EquipInfo, true, true, Gravity.LEFT);
                                    alertdig.show();
                                }
                            } else {

                                // With a single code, equ_code is passed whole to the detail
                                // screen.
                                showLoading(schedule_manage_detail.this, LoadingMessage.msgProcessWaiting, false, null);

                                mThread_Action = new Thread() {
                                    @Override
                                    public void run() {

                                        launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code());

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                closeLoading();
                                            }
                                        });
                                    }
                                };
                                mThread_Action.start();
                            }
                        } else {
                            // Hides the button so the mismatched lists cannot be tapped again.
                            ivEquInfo.setVisibility(View.GONE);
                            showToast(getResources().getString(R.string.device_info_not_match), Gravity.CENTER, true);
                        }
                        break;


                    // Inspection route: sends the route name, form id, locations and job SN to the
                    // location status screen through mGetResult, so its return does not reload
                    // this screen.
                    case R.id.schedule_detail_ivPiRoute://巡檢路線

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tttt job_pi_info(尚未merger的資料) = " + ItemJobPiRoute.convItemToString(itemJobsInfo.getJob_pi_info()));
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tttt lstItemJobPiLoc(尚未merger的資料) = " + ItemJobPiLoc.convListToString(itemJobsInfo.getJob_pi_info().getPi_loc()));

                        // margeItemJobPiLocWithSendData returns the job's route locations
                        // unchanged.
                        List<ItemJobPiLoc> lstItemJobPiLoc = margeItemJobPiLocWithSendData();

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "tttt lstItemJobPiLoc = " + ItemJobPiLoc.convListToString(lstItemJobPiLoc));
                        Intent objectIntent = new Intent();
                        Bundle objectBundle = new Bundle();

                        objectBundle.putString("BUNDLE_P_pi_route_name", itemJobsInfo.getJob_pi_info().getPi_route_name());
                        objectBundle.putString("BUNDLE_P_pi_form_id", itemJobsInfo.getJob_pi_info().getPi_form_id());
                        objectBundle.putString("BUNDLE_P_lstItemJobPiLoc", ItemJobPiLoc.convListToString(lstItemJobPiLoc));
                        objectBundle.putString("BUNDLE_P_job_sn", itemJobsInfo.getJob_sn());

                        objectIntent.putExtras(objectBundle);
                        // CLEAR_TOP reuses an existing instance of the status screen in the task
                        // instead of stacking a new one.
                        objectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        objectIntent.setClass(mContext, SchedulePiLocStatus.class);
                        mGetResult.launch(objectIntent);
                        break;


                    // Form query list with request code 131. It passes the job SN, the query
                    // flags, the previous page name and the public link form count.
                    case R.id.schedule_detail_btnFormQuery://表單查詢


                        mBundle.putString("BUNDLE_JOBSN", strJOBSN);
                        mBundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", isFromFlow);
                        mBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        //是否為設備查詢
                        mBundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
                        //紀錄前一頁名稱
                        mBundle.putString("BUNDLE_PREV_MANAGE_PAGE_NAME", getPrevPageName());
                        // Needs itemJobsInfo loaded, as the count comes from it.
                        mBundle.putInt("BUNDLE_PUBLINKFORM_COUNT", itemJobsInfo.getPublinkform_count());

                        intent.putExtras(mBundle);
                        intent.setClass(schedule_manage_detail.this, schedule_detail_form_list.class);
                        startActivityForResult(intent, 131);

                        break;

                    // Batch download of the trace-note images; gotoBatchDownload checks the
                    // network first.
                    case R.id.schedule_detail_btn_batch_download_image: {

                        gotoBatchDownload(itemJobsInfo.getTrace_note(), strJOBSN, iActivityLevelNext);
                        break;
                    }

                    // Opens the message note screen for this job.
                    case R.id.schedule_detail_btnMessage://工單聯絡單
                        showJobMsgDialog();
                        break;

                    // Several job attachments: the full list goes to the attachment list screen as
                    // text, with request code 131.
                    case R.id.schedule_detail_llFileAttachMulti:{//附檔開啟:多附檔


                        // The list is serialized, so the child screen gets a copy rather than the
                        // live list.
                        mBundle.putString("BUNDLE_ATTACH_FILE_DATA", ItemAppFile.convListToString(itemJobsInfo.getJob_attach()));
                        mBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        intent.putExtras(mBundle);
                        intent.setClass(schedule_manage_detail.this, schedule_detail_attach_file_list.class);
                        startActivityForResult(intent, 131);

                        break;
                    }
                    // Load-all images. A batch already running shows a wait toast. Otherwise the
                    // batch starts as soon as one thumbnail is not finished; when all are
                    // finished, the flag is reset and a done toast is shown.
                    case R.id.schedule_detail_btnGetAllImage:{

                        // isLoadImage is cleared by rotateView(false) when the batch ends.
                        if(isLoadImage){
                            String msg = getResources().getString(R.string.src_uti_msgImageLoadWaiting);
                            showToast(msg, Gravity.BOTTOM);
                            return;
                        }else {

                            // Set before the scan; the done path below sets it back at once when
                            // nothing needs loading.
                            isLoadImage = true;
                            if (lstItemLoadImage != null) {

                                for (int i = 0; i < lstItemLoadImage.size(); i++) {

                                    // Both code paths that add to lstItemLoadImage store an
                                    // ItemTraceNoteAtt, so this cast holds for every entry.
                                    ItemTraceNoteAtt gettraceNoteAttInfo = (ItemTraceNoteAtt) lstItemLoadImage.get(i).getItemAtt();

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getApp_is_download = " + gettraceNoteAttInfo.getApp_is_download());

                                    // runGetImageProcess itself skips finished and loading
                                    // entries, so one pending entry is enough to start it for all
                                    // of them.
                                    if (lstItemLoadImage.get(i).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish) {

                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFile_id = " + gettraceNoteAttInfo.getFile_id());
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getAtt_url = " + gettraceNoteAttInfo.getAtt_url());

                                        runGetImageProcess();
                                        return;
                                    }
                                }
                            }
                        }

                        // Reached only when every entry is finished or the list is empty.
                        isLoadImage = false;
                        String substr = getResources().getString(R.string.schedule_Detail_msg_image_loadfinish);
                        showToast(substr, Gravity.BOTTOM);
                        break;
                    }


                } //switch end
            } //if(isClickOverCheckTime)
        } //onClick
    };

	/**
	 * 在附件區塊中加入一張附件圖片
	 */
	private void addShowAttList(Context context, ImageViewListener listener, LinearLayout layout, ItemTraceNoteAtt aItemTraceNoteAtt, int position) {
		// Each thumbnail sits in its own padded frame. Margins and padding are dp values converted
		// by getLength, e.g. 2 dp at density 3.0 gives 6 px.
		ViewGroup.MarginLayoutParams outerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		outerParams.setMargins(getLength(2), getLength(1), getLength(2), getLength(1));
		// The height comes from intImageHeightPixel, which getView reads from the note layout
		// before calling showAttList.
		ViewGroup.MarginLayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, intImageHeightPixel);
		imageParams.setMargins(getLength(1), getLength(1), getLength(1), getLength(1));
		
		LinearLayout attLayout = new LinearLayout(context);
		attLayout.setGravity(Gravity.CENTER);
		attLayout.setLayoutParams(outerParams);
		attLayout.setPadding(getLength(2), getLength(2), getLength(2), getLength(2));
		layout.addView(attLayout);
		
		// Inflated without a parent; the layout params set next decide its size.
		View itemView = LayoutInflater.from(this).inflate(R.layout.schedule_note_img_item, null, false);
		itemView.setLayoutParams(imageParams);
		attLayout.addView(itemView);
		
		ImageView imgQueue = (ImageView) itemView.findViewById(R.id.schedule_note_img_item_imgQueue);
		ImageView imgMessage = (ImageView) itemView.findViewById(R.id.schedule_note_img_item_imgMessage);
		TextView tvOriginal = (TextView) itemView.findViewById(R.id.schedule_note_img_item_tvOriginal);
		imgQueue.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The original-size label is stored on the image so a later download can show or hide it.
		imgQueue.setTag(R.id.tag_image_view_original, tvOriginal);
		
		// The load entry keeps the attachment and its view together, so background downloads can
		// update the right thumbnail by index.
		ItemLoadImage aItemLoadImage = new ItemLoadImage();
		aItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
		aItemLoadImage.setItemAtt(aItemTraceNoteAtt);
		aItemLoadImage.setView(imgQueue);
		
		Drawable drawable;
		try {
			// 本機已有下載過的檔案時直接使用
			if(isEmptyString(aItemTraceNoteAtt.getAtt_path()) && !isStringEqualsIgnoreCase(aItemTraceNoteAtt.getApp_is_download_tb(), "Y")
					&& ImageFileUtility.fileExists(imageFileUtility.getPhotoPath() + "/" + aItemTraceNoteAtt.getFile_id())) {
				// No path recorded and not marked downloaded, but a file with this id already sits
				// in the photo folder: it is registered and treated as downloaded instead of being
				// fetched again.
				aItemTraceNoteAtt.setAtt_path(aItemTraceNoteAtt.getFile_id());
				imageFileUtility.registerImage(aItemTraceNoteAtt.getFile_id());
				aItemTraceNoteAtt.setApp_is_download_tb("Y");
			}
			// Still not downloaded: a tap-to-load placeholder with status none, which
			// runGetImageProcess will queue.
			if(isEmptyString(aItemTraceNoteAtt.getAtt_path()) && !isStringEqualsIgnoreCase(aItemTraceNoteAtt.getApp_is_download_tb(), "Y")) {
				drawable = getResources().getDrawable(R.drawable.loadclick);
				aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
			} else {
				drawable = imageFileUtility.loadDrawable(aItemTraceNoteAtt.getAtt_path());
				aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
			}
		} catch (OutOfMemoryError e) {
			// Decoding the image ran out of memory: a failure image is shown and the entry is
			// marked failed, which the next batch retries.
			drawable = getResources().getDrawable(R.drawable.loadfail);
			aItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
		}
		
		// The tag is this entry's index in lstItemLoadImage. It is set before the add, so it
		// equals the new position, e.g. a list of size 3 gives index 3.
		imgQueue.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
		lstItemLoadImage.add(aItemLoadImage);
		imgQueue.setImageDrawable(drawable);
		// The untagged slot holds the position within this note's attachment list, which
		// ImageViewListener uses to find the attachment and enable the arrows.
		imgQueue.setTag(Integer.valueOf(position));
		imgQueue.setOnClickListener(listener);
		
		// 有附件說明時顯示訊息圖示
		if(!aItemTraceNoteAtt.getAtt_desc().equalsIgnoreCase("")) {
			// The message icon shows only for an attachment with a description; INVISIBLE keeps
			// its space so thumbnails stay aligned.
			imgMessage.setVisibility(View.VISIBLE);
		} else {
			imgMessage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Counts the route locations ScheduleUtility reports as handled; a null list gives 0. refresh
	 * shows it as handled over total, e.g. 'Route A[2/5]'.
	 */
	private int countPiLocFeedback(List<ItemJobPiLoc> itemJobPiLoc) {
		int count=0;
		if(itemJobPiLoc != null) {
			for (ItemJobPiLoc aItemJobPiLoc : itemJobPiLoc) {
				boolean result = ScheduleUtility.isPiLocHandled(aItemJobPiLoc);
				if (result) {
					count++;
				}
			}
		}
		return count;
	}
	
	 /**
	  * Removes data cached for ScheduleJobChange at any level before new data is stored for it.
	  */
	 private void clearBundleData() {
		 appMain.removeCacheDataByType(ScheduleJobChange.TAG, false, 0);
	 }

	/**
	 * Clears the recovery flag and this screen's cached data at its own level; initData runs it at
	 * start-up and again on every returned result.
	 */
	private void clearSystemReleaseCache() {
		isSysRecovery = false ;
		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}

	/**
	 * Each reply becomes one picker row keyed 'formId,replyId', with lines for the form name, the
	 * reply time and the replying user, then one grey, smaller line per summary field.
	 */
	private List<ItemListData> convertDataListItem_ReplyFormData(List<ItemReplyFormData> aLstItemReplyFormData) {
		List<ItemListData> result = new ArrayList<ItemListData>() ;
		if(aLstItemReplyFormData != null) {
			for(int i = 0 ; i < aLstItemReplyFormData.size() ; i++) {
				ItemReplyFormData aItemReplyFormData = aLstItemReplyFormData.get(i);
				ItemListData aItemListData = new ItemListData();
				// The comma join is what handler_ReplyFormData splits to recover the two ids.
				aItemListData.setKey(aItemReplyFormData.getForm_id() + "," + aItemReplyFormData.getReply_id());
				
				List<ItemListDataSubject> lstSubject = new ArrayList<ItemListDataSubject>();
				ItemListDataSubject aSubjectFormName = new ItemListDataSubject();
				aSubjectFormName.setSubject(aItemReplyFormData.getForm_name());
				lstSubject.add(aSubjectFormName);
				ItemListDataSubject aSubjectReplyDttm = new ItemListDataSubject();
				aSubjectReplyDttm.setSubject(aItemReplyFormData.getReply_dttm());
				lstSubject.add(aSubjectReplyDttm);
				ItemListDataSubject aSubjectReplyUser = new ItemListDataSubject();
				aSubjectReplyUser.setSubject(aItemReplyFormData.getReply_user_name());
				lstSubject.add(aSubjectReplyUser);
				
				List<?> lstInfos = aItemReplyFormData.getList_infos();
				if(lstInfos != null) {
					for(int j = 0 ; j < lstInfos.size() ; j++) {
						// Summary lines read 'title：value' with a full-width colon, e.g. title
						// 'Temp' and value '25' give 'Temp：25'.
						String subject = ((ItemFormDataListInfos) lstInfos.get(j)).getTitle() + "\uff1a"
								+ ((ItemFormDataListInfos) lstInfos.get(j)).getVal();
						ItemListDataSubject aSubjectInfo = new ItemListDataSubject();
						aSubjectInfo.setTextColor(R.color.C808080);
						aSubjectInfo.setTextSize(R.dimen.size_14);
						aSubjectInfo.setSubject(subject);
						lstSubject.add(aSubjectInfo);
					}
				}
				aItemListData.setSubjectList(lstSubject);
				aItemListData.setIsMust(false);
				aItemListData.setIsSelect(false);
				result.add(aItemListData);
			}
		}
		return result;
	}

	/**
	 * Sends the cancel request on the UI thread; the cancel case in handler reloads the job
	 * afterwards.
	 */
	private void cancelJobAction(final ItemCancelJob aItemCancelJob, final boolean isShowLoad) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isShowLoad) {
					showLoading(schedule_manage_detail.this, LoadingMessage.msgProcessWaiting, false, null) ;
				}
				// Recorded so a re-login can repeat the cancel with the same ItemCancelJob.
				nowJobAssignStatus = NowJobAssignStatus.cancelJob ;
				cancelJobTask = appAsyncTask.createCancelJobTask(AppAsyncTask.emProcessDialogType.none);
				cancelJobTask.execute(aItemCancelJob) ;
			}								
		}) ;
	}

	/**
	 * Copies the assignment fields into ItemAssignList rows; a null list gives an empty result.
	 */
	private List<ItemAssignList> convertToAssignList(List<ItemAssignUser> aLstItemAssignUser) {
    	List<ItemAssignList> result = new ArrayList<ItemAssignList>() ;
    	if(aLstItemAssignUser != null) {
            ItemAssignList aItemAssignList = null ;
            for(ItemAssignUser aItemAssignUserid : aLstItemAssignUser) {
            	aItemAssignList = new ItemAssignList(); 
            	// Integer.valueOf throws NumberFormatException when a user SN is not a whole
            	// number.
            	aItemAssignList.setUser_sn(Integer.valueOf(aItemAssignUserid.getUser_sn()));
            	aItemAssignList.setUser_id(aItemAssignUserid.getUser_id());
            	aItemAssignList.setUser_name(aItemAssignUserid.getUser_name());
            	aItemAssignList.setOrg_name(aItemAssignUserid.getOrg_name());
            	aItemAssignList.setProj_name(aItemAssignUserid.getProj_name());
            	aItemAssignList.setRequired(aItemAssignUserid.getRequired());
            	aItemAssignList.setProj_sn(aItemAssignUserid.getProj_sn());
            	aItemAssignList.setUsergroup_sn(aItemAssignUserid.getUsergroup_sn());
            	aItemAssignList.setUsergroup_name(aItemAssignUserid.getUsergroup_name());
            	result.add(aItemAssignList);
            }	    		
    	}
    	return result;
	}

	/**
	 * 從 Bundle 還原暫存資料
	 */
	private void getCacheData(Bundle bundle) {
		// Restores only the recovery flag, the assigned user list and the permission flag;
		// everything else is reloaded from the server.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
		if(bundle.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = bundle.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
		}
		if(bundle.containsKey("BUNDLE_ASSIGNED_USER_SN")) {
			sASSIGNED_USER_SN = bundle.getString("BUNDLE_ASSIGNED_USER_SN");
		}
		if(bundle.containsKey("BUNDLE_P_SV_CHK_PERMISSION")) {
			chk_permission = bundle.getString("BUNDLE_P_SV_CHK_PERMISSION");
		}
	}

	/**
	 * 依副檔名取得檔案類型
	 */
	private AppUtility.emFileType getFileType(String fileName) {
		// Maps the extension after the last dot, e.g. 'report.pdf' passes '.pdf' to
		// getFileTypeByCode. A name with no dot or only a leading dot, such as '.env', falls back
		// to FT_application.
		AppUtility.emFileType result = AppUtility.emFileType.FT_application;
		if(!isEmptyString(fileName)) {
			// lastIndexOf > 0 excludes index 0, so a hidden-file style name does not count as
			// having an extension.
			int lastIndexOf = fileName.lastIndexOf(".");
			if(lastIndexOf > 0) {
				return AppUtility.emFileType.getFileTypeByCode(fileName.substring(lastIndexOf));
			}
		}
		return result;
	}

	/**
	 * Requests one filled form on the UI thread; the reply case builds the preview from it.
	 */
	private void getFormDataByReplyID(final String aForm_id, final String aReply_id, final boolean isShowLoad) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isShowLoad) {
					showLoading(schedule_manage_detail.this, LoadingMessage.msgQueryWaiting, false, null) ;
				}
				nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID ;

				ItemGetFormDataByReplyID aItemGetFormDataByReplyID = new ItemGetFormDataByReplyID();
		    	aItemGetFormDataByReplyID.setForm_id(aForm_id);
		    	aItemGetFormDataByReplyID.setReply_id(aReply_id);
		    	// 'Y' also asks for the form definition, which the reply case needs to build the
		    	// preview.
		    	aItemGetFormDataByReplyID.setWithform("Y");
		    	
				getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
				getFormDataByReplyIDTask.execute(aItemGetFormDataByReplyID) ;
			}								
		}) ;
	}

	/**
	 * Requests the list of filled forms for the job on the UI thread, recording the state for a
	 * re-login retry.
	 */
	private void getFormDataListByJob(final String sJob_sn, final boolean isShowLoad) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isShowLoad) {
					showLoading(schedule_manage_detail.this, LoadingMessage.msgQueryWaiting, false, null) ;
				}
				nowJobAssignStatus = NowJobAssignStatus.getFormDataListByJob ;
				getFormDataListByJobTask = appAsyncTask.createGetFormDataListByJobTask(AppAsyncTask.emProcessDialogType.none);
				// The second argument is sent as '0' on every call from this screen.
				getFormDataListByJobTask.execute(sJob_sn, "0") ;
			}								
		}) ;
	}

	/**
	 * 撥打電話, 需確認 SIM 卡可使用
	 * @param sPhone
	 */
	private void callPhone(final String sPhone) {
		// check sim card
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY allows a call. Absent, locked and unknown states all show the
		// cannot-call dialog instead.
		int simState = telMgr.getSimState();
		
		boolean isCanPhone = false;
		switch (simState) {
		    case TelephonyManager.SIM_STATE_READY:
			isCanPhone = true;
			break;
		}
		
		if(isCanPhone){
			new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_Tel_Title)
				.setMessage(getResources().getString(R.string.dlg_Tel_SureCall) + " (" + sPhone + ")")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!isClickOverCheckTime(new Date().getTime())) {
							return;
						}
						// Confirming passes the number through toDialNumber and opens the dialer
						// with ACTION_DIAL, which lets the user place the call and needs no call
						// permission.
						String dialPhone = AppUtility.dataprocess.toDialNumber(sPhone);
						Intent intent = new Intent(Intent.ACTION_DIAL , Uri.parse("tel:" + dialPhone));
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false)
				.show()
				.setCanceledOnTouchOutside(false);
		} else {
			// Shown when the SIM is not ready; the button only closes it.
			new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_Tel_Title)
				.setMessage(R.string.dlg_Tel_CanNotTel)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false)
				.show()
				.setCanceledOnTouchOutside(false);
		}
		
	}
	
	/**
	 * Copies the cached copy of the file to the download folder. Status '-1' returns the message
	 * for the caller to show as an error, status '0' shows a success dialog, and the method then
	 * returns empty.
	 */
	private String callSaveFileToSDCardDownload(String file_id) {
		ItemAppFile aItemAppFile = getItemAppFile(file_id) ;
		
		// The source is the file's cache path built from its id and name, the same path
		// openAttachFile reads.
		String attPath = ImageFileUtility.getFilePathInCache(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
		ItemAppStatus aItemAppStatus = saveFileToSDCardDownload(
				this, attPath, aItemAppFile.getFile_name() , handler_SaveFile); 
		if(aItemAppStatus != null) {
			// A null status from the save, or any status other than '-1' and '0', is treated as
			// silent success.
			if(aItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
				return aItemAppStatus.getMsg();
			} else if(aItemAppStatus.getStatus().equalsIgnoreCase("0")) {
				alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save),
					aItemAppStatus.getMsg() , false , AlertDialogHelper.MessageType.info);
			}
		}
		return "";
	}

	/**
	 * Copies into the cache only when the source file exists; otherwise returns false without
	 * trying.
	 */
	private boolean callCopyAttachToCache(Context context, ItemAppFile lstItemAppFile, String toFilePath) {
		if(ImageFileUtility.fileExists(toFilePath)) {
			return imageFileUtility.copyFileToCache(context, lstItemAppFile.getFile_id(), lstItemAppFile.getFile_name(), toFilePath) ;
		}
		return false ;
	}

	/**
	 * Starts a rate-dialog download of a remote attachment into the cache path. The attachment
	 * download case in handler then offers open or save.
	 */
	private void callDownloadAttach(final ItemAppFile aItemAppFile) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
		String filePathInCache = ImageFileUtility.getFilePathInCache(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());

		// Argument order is the remote URL, the file id, then the target path in the cache.
		String[] arrgs = {
				aItemAppFile.getAtt_url(),					// Attach Full Path
				aItemAppFile.getFile_id(),
				filePathInCache
				} ;

		// Save File Name
		gstrDownLoad_FileName = aItemAppFile.getFile_name() ;

		// The rate dialog type makes the task send the start, progress and end messages that
		// handler shows in rateDialog.
		getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
		getAttachFileTask.execute(arrgs) ;
	}

	/**
	 * Returns null for a file id that putFileKey never registered.
	 */
	private ItemAppFile getItemAppFile(String file_id) {
		if (mapAttachFile != null) {
			return mapAttachFile.get(file_id) ;
		}
		return null;
	}

	/**
	 * Which add state to record: addJobAssignSelf in equipment query mode, addJobAssign otherwise.
	 * The re-login retry treats both the same way.
	 */
	private NowJobAssignStatus getJobAssignStatus() {
		if(isEquQuery) {
			return NowJobAssignStatus.addJobAssignSelf ; // 僅顯示自己單位名稱和同仁
		} else {
			return NowJobAssignStatus.addJobAssign ; // 僅顯示自己單位
		}
	}

	/**
	 * Requests the users that can be removed from the job; the reply opens the remove-user
	 * checklist.
	 */
	private void getJobDelAssignList(final String sJob_sn, final boolean isShowLoad) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isShowLoad) {
					showLoading(schedule_manage_detail.this, LoadingMessage.msgQueryWaiting, false, null) ;
				}
				nowJobAssignStatus = NowJobAssignStatus.getJobDelAssignList ;
				getJobCanDelAssignListTask = appAsyncTask.createGetJobCanDelAssignListTask(false);
				getJobCanDelAssignListTask.execute(sJob_sn) ;
			}								
		}) ;
	}

	/**
	  * 查詢工項流程表單名稱
	  * @return	所有流程表單名稱
	  */
	private String getJobFlowNameAll() {
		// Lists each flow form once, in first-seen order, using its name, then the locally stored
		// name, then the form id, joined by AppConfig.strDOT; e.g. forms A, B, A give A's name,
		// the separator, then B's name.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobFlowName");
		String result = "";
		if(itemJobsInfo != null) {
			if(itemJobsInfo.getLstItemFlowforms() != null) {
				if(itemJobsInfo.getLstItemFlowforms().size() > 0) {
					// The map only marks ids already seen, so repeated ids add nothing.
					HashMap<String, ItemFlowforms> aItemFlowformsHashMap = new HashMap<String, ItemFlowforms>();
					for(ItemFlowforms aItemFlowforms : itemJobsInfo.getLstItemFlowforms()) {
						if(!aItemFlowformsHashMap.containsKey(aItemFlowforms.getForm_id())) {
							aItemFlowformsHashMap.put(aItemFlowforms.getForm_id(), aItemFlowforms);
							String form_name = aItemFlowforms.getForm_name();
							// A missing name is looked up in the local database by form id.
							if(AppUtility.isEmptyString(form_name)) {
								form_name = AppUtility.baseDBHelper.getFormName(aItemFlowforms.getForm_id());
							}
							if(AppUtility.isEmptyString(form_name)) {
								form_name = aItemFlowforms.getForm_id();
							}
							// No leading separator: the first name is added bare.
							result += (result.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + form_name;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	  * 查詢工項表單名稱
	  * @return	所有表單名稱
	  */
	private String getJobFormNameAll() {
		// Uses the server's prebuilt form name string when it is set; otherwise looks each form id
		// up in the local database and joins the names with AppConfig.strDOT.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobFormName");
		String result = "";
		if(itemJobsInfo == null) {
			return result;
		}
		
		if(itemJobsInfo.getJob_forms() == null || itemJobsInfo.getJob_forms().length() <= 0) {
			return result;
		}

		try {
			// A null or empty prebuilt string falls back to building the list from the ids.
			result = itemJobsInfo.getJob_forms_str();
			if(result == null || result.equalsIgnoreCase("")) {
				result = "";
				if(itemJobsInfo.getJob_forms() != null) {
					// A JSONException while reading the ids keeps the names built so far.
					for(int i=0;i < itemJobsInfo.getJob_forms().length() ;i++)
					{
						String formID = itemJobsInfo.getJob_forms().getString(i);
						result += (result.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + AppUtility.baseDBHelper.getFormName(formID);
					}
				}
			}
		} catch (JSONException e) {
			// Doing nothing
		}
		return result;
	}

	/**
	 * 取得解析度換算後的長度
	 * 
	 * @param dp
	 * @return
	 */
	private int getLength(int dp) {
		// Converts dp to pixels with the display density and truncates, e.g. 2 dp at density 2.75
		// gives 5 px.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return (int) (dp * metric.density);
	}

    /**
     * Finds the route location whose list SN matches, ignoring case; locations with an empty list
     * SN are skipped, and no match or no route gives null.
     */
    private ItemJobPiLoc getPiLocByListSN(String pi_loc_list_sn) {
        if (itemJobsInfo != null && itemJobsInfo.getJob_pi_info() != null && itemJobsInfo.getJob_pi_info().getPi_loc() != null) {
            for (ItemJobPiLoc item : itemJobsInfo.getJob_pi_info().getPi_loc()) {
                if (!isEmptyString(item.getJob_pi_list_sn()) && isStringEqualsIgnoreCase(item.getJob_pi_list_sn(), pi_loc_list_sn)) {
                    return item;
                }
            }
        }
        return null;
    }
    /**
     * Batch image download. Without a network connection it shows a warning and stops; otherwise
     * it wraps every attachment of every note with its note type and hands the list to the batch
     * screen through the app cache.
     */
    private void gotoBatchDownload(List<ItemTraceNote> lstItemTraceNote, String jobSN, int activityLevel) {
        if (!McpUtility.chk3G_WifiIsConnect(mContext)) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.http_netNotConnect_sign), false, AlertDialogHelper.MessageType.alert);
            return;
        }
        List<TraceImageWrapper> imageList = new ArrayList<>();
        for (ItemTraceNote itn : lstItemTraceNote) {
            List<ItemTraceNoteAtt> attachments = itn.getAttachment();
            if (attachments != null) {
                for (ItemTraceNoteAtt att : attachments) {
                    // NoteType.valueOf throws IllegalArgumentException when a note's type code is
                    // not a NoteType name.
                    ItemTraceNote.NoteType noteType = ItemTraceNote.NoteType.valueOf(itn.getNote_type_code());
                    imageList.add(new TraceImageWrapper(att, noteType, imageFileUtility));
                }
            }
        }
        AppMain appMain = (AppMain) getApplicationContext();
        String activTag = TraceImageBatchDownloadActivity.TAG;
        // Removes stale data cached for the batch screen at this level before storing the new
        // list.
        appMain.removeCacheDataByType(activTag, false, activityLevel);//清舊數據
        List<ItemAppTransation> params = new ArrayList<>();
        // The image list travels as text under BUNDLE_TRACE_IMAGE_LIST, with only the job SN and
        // level in the intent.
        params.add(appMain.createTransaction("BUNDLE_TRACE_IMAGE_LIST", TraceImageWrapper.convListToString(imageList)));
        appMain.submitTask(activTag, params, false, activityLevel);
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_JOBSN", jobSN);
        intent.putExtra("BUNDLE_LEVEL_INDEX", activityLevel);
        intent.setClass(mContext, TraceImageBatchDownloadActivity.class);
        mGetResult.launch(intent);
    }

    private void initItem() {
        // Reads the launch extras, starts the first job-detail request and sets up the image
        // cache.
        DEFAULT_ERROR_MSG = getResources().getString(R.string.schedule_Detail_cust_msg_query_fail);
        //region get bundle parameter
        if (bundle.containsKey("BUNDLE_P_SV_CHK_PERMISSION")) {
            // A value restored by getCacheData is replaced here whenever the launch extras also
            // carry it.
            chk_permission = bundle.getString("BUNDLE_P_SV_CHK_PERMISSION");
        }
        strJOBSN = "";
        if (bundle.containsKey("BUNDLE_JOBSN")) {
            strJOBSN = bundle.getString("BUNDLE_JOBSN");
            // runOnUiThread runs at once on the main thread, so the request is sent here; its
            // reply is handled later, after setView has bound the views.
            resetJobsInfo(strJOBSN, false);
            // The image cache is scoped to this job SN and exists only when a job SN was passed
            // in.
            imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Cache.name(), strJOBSN);
        }
        if (bundle.containsKey("BUNDLE_P_IS_FROM_FLOW")) {
            isFromFlow = bundle.getBoolean("BUNDLE_P_IS_FROM_FLOW", false);
        }
        if (bundle.containsKey("BUNDLE_FUN_SET")) {
            // An unknown code leaves oFunSet null rather than NoFun.
            oFunSet = emFunSet.getCallFromByCode(bundle.getString("BUNDLE_FUN_SET"));
        }

        // Read before setView, which hides the flow form row when this is false.
        isPermissionBpm = NodeUtility.isFunctionEnabled(mContext, NodeUtility.emFunctionNode.sign.getFunctionCode());

        if (bundle.containsKey("BUNDLE_IS_EQU_QUERY")) {
            isEquQuery = bundle.getBoolean("BUNDLE_IS_EQU_QUERY", false);
        }

        if (bundle.containsKey("BUNDLE_IS_CUST_QUERY")) {
            isCustQuery = bundle.getBoolean("BUNDLE_IS_CUST_QUERY", false);
        }
        //endregion

        if(isEmptyString(sASSIGNED_USER_SN)){
            // A list restored from saved state takes priority over the launch extra.
            if (bundle.containsKey("BUNDLE_ASSIGNED_USER_SN")) {
                sASSIGNED_USER_SN = bundle.getString("BUNDLE_ASSIGNED_USER_SN");
            }
        }

        // The logged-in user's info is stored as text in the app parameters; when it cannot be
        // parsed, sMy_USER_SN stays empty.
        ItemUserInfo myUserInfo=ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
        if(myUserInfo!=null){
            sMy_USER_SN=myUserInfo.getUser_sn();
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isCustQuery=" + isCustQuery);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isEquQuery=" + isEquQuery);

    }


    private void initData() {
        // Clears the cached data for this screen and the recovery flag; onCreate runs it on a
        // worker thread, and onActivityResult runs it before handling each result.
        clearSystemReleaseCache();
    }

    // Checks whether the user SN is one of the dot-separated assigned user SNs
    private boolean isASSIGNED_USER(String user_sn) {
        // Wrapping both sides in separators gives whole-entry matches, e.g. with list '12',
        // separator, '34', searching for '3' does not match inside '34', while '34' matches.
        String target = AppConfig.strDOT + user_sn + AppConfig.strDOT;
        return (AppConfig.strDOT + sASSIGNED_USER_SN + AppConfig.strDOT).contains(target);
    }

    /**
     * Registers files by id; a later file with the same id replaces the earlier one.
     */
    private void putFileKey(List<ItemAppFile> itemAppFiles) {
        if (itemAppFiles != null) {
            for (ItemAppFile item : itemAppFiles) {
                mapAttachFile.put(item.getFile_id(), item);
            }
        }
    }

    /**
     * Opens the cached copy with ACTION_VIEW and returns an error text, or an empty string once a
     * viewer has been started.
     */
    private String openAttachFile(Context context, ItemAppFile file, String fileType) {
        try {
            String fullPath = ImageFileUtility.getFilePathInCache(context, file.getFile_id(), file.getFile_name());
            String lowerPath = fullPath.toLowerCase();
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            File fileTemp = new File(fullPath);
            if (fileTemp.exists()) {
                Uri data;
                // From Android N on, the file is shared through the FileProvider with read
                // permission, since file URIs cannot be passed to other apps there; earlier
                // versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    data = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", fileTemp);
                } else {
                    data = Uri.fromFile(fileTemp);
                }
                // An empty fileType derives the MIME type from the lowercased path's extension.
                newIntent.setDataAndType(data, (isEmptyString(fileType)) ? getFileType(lowerPath).getType() : fileType);
                startActivity(newIntent);
            } else {
                return context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException ex) {
            // No installed app handles this type.
            return context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            return context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return "";
    }

    /**
     * Opens the assignment change page on a separate LaunchJobAssignChangeThread, with the users,
     * the current assignees, the group and project rows and the job SN; a null user list opens
     * nothing.
     */
    private void launchScheduleJobAssignChangePage(List<ItemAssignUser> listItemAssignUser, List<ItemAssignTo> listItemAssignTo) {
        if (listItemAssignUser == null) {
            return;
        }


        // The page type passed in is FeedbackWithPermisson.
        new LaunchJobAssignChangeThread(
                LaunchJobAssignChangeThread.PageType.FeedbackWithPermisson,
                mContext,
                appMain,
                iActivityLevelNext,
                getString(R.string.upd_assign_person),
                lstItemListData_AllUser,
                listItemAssignTo,
                lstItemListData_Group,
                lstItemListData_Project,
                listItemAssignUser,
                lstItemListData_JobAssign,
                strJOBSN,
                true)
                .start();
    }

    /**
     * Returns the job's route locations as they are; the caller must make sure the job has route
     * info.
     */
    private List<ItemJobPiLoc> margeItemJobPiLocWithSendData() {
        return itemJobsInfo.getJob_pi_info().getPi_loc();
    }

    //顯示設備詳圖
    private void launchEquipDetailInfoDetail(String trace_equ_query_item
            , String trace_equ_query_search) {
        // Shortcut with an empty action name, which opens the equipment detail without a preset
        // action.
        launchEquipDetailInfoDetail(trace_equ_query_item, trace_equ_query_search, "");
    }


	/**
	 * Recomputes isPiJob, then on the UI thread hides the optional rows, fills each one from
	 * itemJobsInfo, rebuilds the trace-note views and the 'more' menu, and closes the loading
	 * dialog.
	 */
	private void refresh() {
		TraceUtility.traceData(TraceType.verbose, TAG, "refresh");
		// Needs a route SN and at least one location; any missing part leaves it false.
		isPiJob = false;
		if(itemJobsInfo != null && itemJobsInfo.getJob_pi_info()!= null
				&& !isEmptyString(itemJobsInfo.getJob_pi_info().getPi_route_sn())
				&& itemJobsInfo.getJob_pi_info().getPi_loc() != null
				&& itemJobsInfo.getJob_pi_info().getPi_loc().size() > 0){
			isPiJob = true;
		}
		// runOnUiThread runs at once when already on the main thread, as it is when called from
		// the detail reply.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Rows start hidden and are shown below only when the job has data for them.
				rlEquipment.setVisibility(View.GONE);
				rlContractId.setVisibility(View.GONE);
				rlJobCategory.setVisibility(View.GONE);
				rlDttmStart.setVisibility(View.GONE);
				rlDttmEnd.setVisibility(View.GONE);
				rlDeadline.setVisibility(View.GONE);
				rlJobDttmActual.setVisibility(View.GONE);
				ivJobId.setVisibility(View.GONE);

				llTaskAction.setVisibility(View.VISIBLE);
					// Equipment query mode hides the message row and the equipment button.
					if (isEquQuery) {
						rlMessage.setVisibility(View.GONE);
						ivEquInfo.setVisibility(View.GONE);
					} else {
						rlMessage.setVisibility(View.VISIBLE);
						ivEquInfo.setVisibility(View.VISIBLE);
					}

					rlTaskFinish.setVisibility(View.GONE);
					rlTaskReport.setVisibility(View.GONE);

					rlFormQuery.setVisibility(View.VISIBLE);
					rlAssignForm.setVisibility(View.VISIBLE);
					ivAssignForm.setVisibility(View.GONE);
					rlFlowForm.setVisibility(View.VISIBLE);
					ivFlowForm.setVisibility(View.GONE);
					rlOptionalForm.setVisibility(View.GONE);//未啟用
					rlPublinkForm.setVisibility(View.GONE);
					ivPublinkForm.setVisibility(View.GONE);

					// Jobs opened from a flow lose the function menu, since setFunList shows
					// nothing for NoFun.
					if (isFromFlow){
						oFunSet = emFunSet.NoFun;
					}

					// Customer query mode hides customer info. Otherwise a customer with a code
					// gets the phone button when it has phones and the info button unless opened
					// from a flow; no customer code hides info but keeps its space.
					if (isCustQuery) {
						ivCustInfo.setVisibility(View.GONE);
					} else if (itemCustsInfo != null
							&& !isEmptyString(itemCustsInfo.getCust_code())) {
						// Phone rows are JSON-like text keyed by position, e.g. two phones give
						// keys '0' and '1', with entries joined by AppConfig.strDOT.
						String strJsonData = "[";
						if (itemCustsInfo.getPhones() != null
								&& itemCustsInfo.getPhones().size() > 0) {
							for (int i = 0; i < itemCustsInfo.getPhones().size(); i++) {
								strJsonData += (i > 0 ? AppConfig.strDOT : "");
								strJsonData += "{'key':'"
										+ i
										+ "','subject':'"
										+ itemCustsInfo.getPhones().get(i)
										.getNumber()
										+ "','is_select':false}";
							}
							;
							strJsonData += "]";
							TraceUtility.traceData(TraceType.verbose, TAG,
									"syncTime.strJsonData = " + strJsonData);
							lstDataListItem_phone = ItemListData
									.convStringToList(strJsonData);
							ivCustPhone.setVisibility(View.VISIBLE);
						} else {
							ivCustPhone.setVisibility(View.INVISIBLE);
						}

						// Customer info stays hidden for flow jobs even when the customer is
						// known.
						if (!isFromFlow){
							ivCustInfo.setVisibility(View.VISIBLE); // visible
						}else{
							ivCustInfo.setVisibility(View.GONE);
						}
					} else {
						ivCustInfo.setVisibility(View.INVISIBLE); // invisible
					}

					if (itemJobsInfo != null) {
				        // The priority icon needs the job_show_priority permission. Priority 2
				        // shows top, 1 high and -1 low; any other value hides it.
				        if(isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority)){
                            // The values are compared as returned by getPriority; 0 is normal
                            // priority.
                            if(itemJobsInfo.getPriority() == 2){//#2->最優先，#1->優先，#0(null)->普通，#-1->延後
                                ivPriority.setVisibility(View.VISIBLE);
                                ivPriority.setImageResource(R.drawable.top_priority);
                            }else if (itemJobsInfo.getPriority() == 1) {
                                ivPriority.setVisibility(View.VISIBLE);
                                ivPriority.setImageResource(R.drawable.high_priority);
                            } else if (itemJobsInfo.getPriority() == -1) {
                                ivPriority.setVisibility(View.VISIBLE);
                                ivPriority.setImageResource(R.drawable.low_priority);
                            } else {
                                ivPriority.setVisibility(View.GONE);
                            }
                        }else{
                            ivPriority.setVisibility(View.GONE);
                        }
						// The renew relation button shows only for jobs marked 'Y' and hides while
						// isRenewQuery is set.
						if(isStringEqualsIgnoreCase(itemJobsInfo.getHas_renew_relation(), "Y")){
							if(isRenewQuery){
								ivJobId.setVisibility(View.GONE);
							}else {
								ivJobId.setVisibility(View.VISIBLE);
							}
						}
						// The location button needs both coordinates; it is INVISIBLE otherwise,
						// keeping its space.
						if (!isEmptyString(itemJobsInfo.getJob_loc_lat())
								&& !isEmptyString(itemJobsInfo.getJob_loc_lng())) {
							ivLocation.setVisibility(View.VISIBLE);
						} else {
							ivLocation.setVisibility(View.INVISIBLE); // invisible
						}

					// Equipment shows each entry through getEquShowData, separated by
					// AppConfig.strDOT and a space, e.g. two entries give first, separator, space,
					// second.
					if (isEmptyString(itemJobsInfo.getEqu_code())) {
						rlEquipment.setVisibility(View.GONE);
					} else {
						String showEqu = "";
						// 在設備的欄位中可能會有以DOT分隔複數值
						String[] arEquCode = itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);
						// Ids and names are split with the same -1 limit as the codes, so trailing
						// empty parts keep the counts equal.
						String[] arEquId = itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);
						String[] arEquName = itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);
						if (arEquCode.length == arEquId.length && arEquCode.length == arEquName.length)
						{
							for (int i = 0; i<arEquCode.length; i++){
								showEqu = showEqu + getEquShowData(arEquCode[i],arEquId[i],arEquName[i]);
								// The separator is added after every entry except the last.
								showEqu = (i < arEquCode.length - 1) ? showEqu + AppConfig.strDOT + " " : showEqu;
							}
						}
						else
						{
							// A count mismatch shows a notice in place of the equipment and hides
							// the equipment button.
							showEqu = getResources().getString(R.string.device_info_not_match);
							ivEquInfo.setVisibility(View.GONE);
							showToast(getResources().getString(R.string.device_info_not_match),Gravity.BOTTOM, true);
						}
						tvEqu.setText(showEqu);
						rlEquipment.setVisibility(View.VISIBLE);
					}

					// The contract row reads 'name (id)' and shows only when a contract id exists.
					if (isEmptyString(itemJobsInfo.getContract_id())) {
						rlContractId.setVisibility(View.GONE);
					} else {
						tvContractId.setText(itemJobsInfo.getContract_name()
								+ " (" + itemJobsInfo.getContract_id() + ")");
						rlContractId.setVisibility(View.VISIBLE);
					}

					// Title and time rows depend on two flags: all-day with a schedule shows start
					// and end; all-day without a schedule shows only the deadline; anything else
					// shows start and end under the 'now' title.
					if (isStringEqualsIgnoreCase(itemJobsInfo.getIs_all_day_job(), "Y")
							&& isStringEqualsIgnoreCase(itemJobsInfo.getHas_schedule(), "Y")) {
						tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_All));
						rlDttmStart.setVisibility(View.VISIBLE);
						rlDttmEnd.setVisibility(View.VISIBLE);
                    } else if (isStringEqualsIgnoreCase(itemJobsInfo.getIs_all_day_job(), "Y")
                            && isStringEqualsIgnoreCase(itemJobsInfo.getHas_schedule(), "N")){
					    // Deadline-only jobs hide the start and end rows, which stay hidden from
					    // the reset above.
					    tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_DL));
					    rlDeadline.setVisibility(View.VISIBLE);
                    } else {
						tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_Now));
						rlDttmStart.setVisibility(View.VISIBLE);
						rlDttmEnd.setVisibility(View.VISIBLE);
					}

					// Actual times are shown only for status F.
					if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), "F")){
						rlJobDttmActual.setVisibility(View.VISIBLE);
					}


					// Assigned form names joined by separators are put on separate lines, e.g. 'A'
					// separator 'B' becomes 'A', separator, newline, 'B'.
					String sAssignForm = getJobFormNameAll() ;
					if(isEmptyString(sAssignForm) ){
						rlAssignForm.setVisibility(View.GONE);
					}else{
						// The separator stays at the line end, and the newline is added after it.
						sAssignForm = sAssignForm.replace(AppConfig.strDOT,AppConfig.strDOT+ "\n");
					}
					tvAssignForm.setText(sAssignForm);

					// Flow form names are shown the same way, and the row hides when there are
					// none.
					String sFlowForm = getJobFlowNameAll();
					if(isEmptyString(sFlowForm)){
						rlFlowForm.setVisibility(View.GONE);
					}else{
						sFlowForm = sFlowForm.replace(AppConfig.strDOT,AppConfig.strDOT+ "\n");
					}
					tvFlowForm.setText(sFlowForm);

					// Public link row, shown only when there are public link forms. The
					// not-started count is the total minus filled minus unfilled, e.g. 10, 3 and 2
					// give 5.
					if (itemJobsInfo.getPublinkform_count() > 0){
						// A negative result is shown as is.
						int iPublinkTotalGoal = itemJobsInfo.getPublinkform_count() - itemJobsInfo.getPublinkform_filled_count() - itemJobsInfo.getPublinkform_unfilled_count();
						String sPublinkForm = getString(R.string.schedule_Detail_publink_form_info,
								String.valueOf(iPublinkTotalGoal),
								String.valueOf(itemJobsInfo.getPublinkform_unfilled_count()),
								String.valueOf(itemJobsInfo.getPublinkform_filled_count()));
						tvPublinkForm.setText(sPublinkForm);
						rlPublinkForm.setVisibility(View.VISIBLE);
					}
					else{
						rlPublinkForm.setVisibility(View.GONE);
					}

					tvCust.setText(itemJobsInfo.getCust_name());
					tvJobId.setText(itemJobsInfo.getJob_id());
					// The job status text comes from the status code with its description as
					// fallback.
					String strStatus = convertJobNoteStatus_aba(itemJobsInfo.getJob_status_code(),
							itemJobsInfo.getJob_status_desc());
					tvJobStatus.setText(strStatus);
					// A progress description shows in brackets after the status, e.g. ' (Waiting
					// parts)'; without one the label is hidden.
					if (!isEmptyString(itemJobsInfo.getJob_proc_status_desc())) {
						String strProcStatus = " ("+itemJobsInfo.getJob_proc_status_desc()+")";
						tvProcStatus.setText(strProcStatus);
						tvProcStatus.setVisibility(View.VISIBLE);
					} else {
						String strProcStatus = "";
						tvProcStatus.setText(strProcStatus);
						tvProcStatus.setVisibility(View.GONE);
					}
					tvLocation.setText(itemJobsInfo.getJob_location());
					// Route label reads name[handled/total], with handled counted by
					// countPiLocFeedback.
					if(isPiJob){
						String strPiRoute = itemJobsInfo.getJob_pi_info().getPi_route_name() +
								"["+countPiLocFeedback(margeItemJobPiLocWithSendData())+"/"+itemJobsInfo.getJob_pi_info().getPi_loc().size()+"]";
						tvPiRoute.setText(strPiRoute);
						rlPiRoute.setVisibility(View.VISIBLE);
					}else{
						rlPiRoute.setVisibility(View.GONE);
					}
					tvContent.setText(itemJobsInfo.getJob_content());
					if (isEmptyString(itemJobsInfo.getJob_tags())) {
						rlJobCategory.setVisibility(View.GONE);
					} else {
						rlJobCategory.setVisibility(View.VISIBLE);
						tvJobCategory.setText(itemJobsInfo.getJob_tags());
					}
					tvAssigned_user.setText(itemJobsInfo.getAssigned_user_str());
					// has_schedule and is_all_day_job are compared directly, so both must be
					// non-null here.
					boolean is_has_schedule = itemJobsInfo.getHas_schedule().equalsIgnoreCase("Y");//有排程
					boolean is_allday_job = itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y");//跨日
					String tmpStart = itemJobsInfo.getJob_dttm_start();
					String tmpEnd = itemJobsInfo.getJob_dttm_end();
					String tmpDeadline = itemJobsInfo.getJob_deadline() ;
					// Scheduled all-day jobs show the dates only; other jobs keep the full
					// date-time text.
					if (is_has_schedule && is_allday_job) {
						tmpStart = DateTimeUtility.toDateString(tmpStart);
						tmpEnd = DateTimeUtility.toDateString(tmpEnd);
					}
					// The deadline is always shown as a date only.
					tmpDeadline = DateTimeUtility.toDateString(tmpDeadline);
					tvDttmStart.setText(tmpStart);
					tvDttmEnd.setText(tmpEnd);
					tvDeadline.setText(tmpDeadline);
                    // Finished jobs show the actual start and end through a format string; other
                    // statuses clear the text.
                    if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), "F")){
                        tvJobDttmActual.setText(String.format(getResources().getString(R.string.schedule_Detail_Job_dttm_actual_data)
                                , itemJobsInfo.getJob_dttm_start_actual(), itemJobsInfo.getJob_dttm_end_actual()));
                    } else {
                        tvJobDttmActual.setText("");
                    }
					TraceType traceName = TraceType.verbose;
					TraceUtility.traceData(traceName, TAG, "itemJobsInfo.getJob_attach()");
					// Job attachments. One attachment shows inline with a thumbnail, which is
					// turned on only for that call; several show a count that opens the attachment
					// list screen; none hides the area.
					if (itemJobsInfo.getJob_attach() != null) { // Job 附件
						TraceUtility.traceData(traceName, TAG,
								"itemJobsInfo.getJob_attach().size()="
										+ itemJobsInfo.getJob_attach().size());
						if (itemJobsInfo.getJob_attach().size() == 0) { // 無檔案
							rlFileAttach.setVisibility(View.GONE);
						} else {
							// Files are registered by id before any view is built, so clicks can
							// look them up.
							putFileKey(itemJobsInfo.getJob_attach());
							// The single view is added to llFileAttachSingle by the file view
							// listener once it is created, after the old views are removed.
							if (itemJobsInfo.getJob_attach().size() == 1) {
								llFileAttachSingle.setVisibility(View.VISIBLE);
								llFileAttachMulti.setVisibility(View.GONE);
								llFileAttachSingle.removeAllViews();
								// Thumbnails are switched off again right after, so the note
								// attachments created in getView get none from this setting.
								mFileViewObject.setShowThumbnails(true);
								mFileViewObject.createFileView(itemJobsInfo
										.getJob_attach().get(0));
								mFileViewObject.setShowThumbnails(false);
							} else {
								// Several attachments show only the count line, which opens the
								// full list when tapped.
								llFileAttachSingle.setVisibility(View.GONE);
								llFileAttachMulti.setVisibility(View.VISIBLE);
								tvFileAttach.setText(String.format(getResources()
										.getString(
												R.string.schedule_Detail_Job_attached_msg),
										itemJobsInfo.getJob_attach().size()));
								tvFileAttach.setVisibility(View.VISIBLE);
							}
							rlFileAttach.setVisibility(View.VISIBLE);
						}
					} else {
						rlFileAttach.setVisibility(View.GONE);
					}

					// Trace notes are rebuilt on every refresh; getView also fills mapNoteAttach
					// and lstItemLoadImage as it goes.
					llTaskNote.removeAllViews();
					if (itemJobsInfo.getTrace_note() != null) { // 處理紀錄
						for (int iLoop = 0; iLoop < itemJobsInfo.getTrace_note().size(); iLoop++) {
							// Notes are added in the order sortTraceNote left them, newest first.
							llTaskNote.addView(getView(itemJobsInfo.getTrace_note().get(iLoop),iLoop));
						}
						llTaskNote.setVisibility(View.VISIBLE);
					}
					} else {
						// No job loaded: the default error is shown, though the menu is still
						// rebuilt and the loading dialog closed below.
						alertDialogHelper.showMessageDialog(getResources()
										.getString(R.string.dlg_ErrorTitle),
								DEFAULT_ERROR_MSG, true,
								AlertDialogHelper.MessageType.alert);
				}

				// The menu is rebuilt last so it uses the isPiJob value and the job status
				// computed above.
				setFunList();
				closeLoading();
			}
		});
	}

    /**
     * Requests the job detail on the UI thread. With a loading dialog the task uses its own dialog
     * type self, and without one none; the reply case redraws the screen.
     */
    private void resetJobsInfo(String sJob_sn, boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nowJobAssignStatus = NowJobAssignStatus.getJobDetailForManager;
                // isShowLoad is false for the first request and for re-login retries, which
                // already have a loading dialog showing.
                if (isShowLoad) {
                    showLoading(schedule_manage_detail.this, LoadingMessage.msgLoadWaiting, false, null);
                    getJobDetailForManagerTask = appAsyncTask.createGetJobDetailForManagerTask(AppAsyncTask.emProcessDialogType.self);
                } else {
                    getJobDetailForManagerTask = appAsyncTask.createGetJobDetailForManagerTask(AppAsyncTask.emProcessDialogType.none);
                }
                getJobDetailForManagerTask.execute(sJob_sn, chk_permission);
            }
        });
    }

    /**
     * Requests the assignment change list on the UI thread; a re-login retry records this as
     * getJobAddAssignList.
     */
    private void runGetJobAssignChangeListTask(String sJob_sn, boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    showLoading(mContext, LoadingMessage.msgQueryWaiting, false, null);
                }
                nowJobAssignStatus = NowJobAssignStatus.getJobAddAssignList;
                getJobAssignChangeListTask = appAsyncTask.createGetJobAssignChangeListTask(false);
                getJobAssignChangeListTask.execute(sJob_sn);
            }
        });
    }

    /**設定相關功能*/
    private void setFunList() {
        // Builds the 'more' menu. First it decides from oFunSet whether the job entries are shown
        // at all; then it filters each JobMoreList entry by permission and status; last it appends
        // the customized stock query.
        boolean show_function_group = true;
        //工作權限
        boolean is_manager = isUserPermissionEnable(ItemPermission.PermissionKey.is_manager);

        // The list is cleared first, so each refresh starts with an empty menu.
        lstDataListItem_More.clear();

        // A null oFunSet cannot be used in this switch; initItem leaves it null only for an
        // unknown code.
        switch (oFunSet) {
            // Manager: hidden for status C or F unless the user has the is_manager permission.
            case Manager: {
                //工作狀態 - 已完工/關帳 不能 取消/轉移/打回/其他修改
                if ((itemJobsInfo.getJob_status_code().equalsIgnoreCase("C")
                        || itemJobsInfo.getJob_status_code().equalsIgnoreCase("F")) &&
                        (!is_manager)) {
                    show_function_group = false;
                } else {
                    show_function_group = true;
                }
            }
            break;
            // Equipment: shown when the customized rule matches; otherwise only while the job is
            // not C or F and the logged-in user is not already assigned.
            case Equipment: {
                show_function_group = false;

                //客製化功能
                if (isUserPermissionEnable(ItemPermission.PermissionKey.customized_rule)) {
                    // The permission value is searched for a specific customer marker; a match
                    // shows the group regardless of status.
                    String sCustomized_rule = getUserPermissionValue(ItemPermission.PermissionKey.customized_rule);
                    if (sCustomized_rule.contains("custom_vedan")) {
                        show_function_group = true;
                        break;
                    }
                }

                //工作狀態 - 已完工/關帳 不能 取消/轉移/打回/其他修改
                if (itemJobsInfo.getJob_status_code().equalsIgnoreCase("C")
                        || itemJobsInfo.getJob_status_code().equalsIgnoreCase("F")
                        || isASSIGNED_USER(sMy_USER_SN)) {
                    // Already assigned or finished: the group stays hidden, since the only entry
                    // here is adding oneself.
                    break;
                } else {
                    show_function_group = true;
                }
            }
            break;
            // NoFun and any other value show no job entries.
            case NoFun:
            default:
                show_function_group = false;
                break;
        }

        // Permissions are read only when the group is shown; the menu may still get the stock
        // query below.
        if (show_function_group) {//有符合顯示功能
            //取各功能權限
            //"工作取消"
            boolean permission_cancel_job = isUserPermissionEnable(ItemPermission.PermissionKey.job_cancel);
            //"工作打回"
            boolean permission_send_back_job = isUserPermissionEnable(ItemPermission.PermissionKey.job_back);
            //"工作複製"
            boolean permission_copy_job = isUserPermissionEnable(ItemPermission.PermissionKey.job_copy);
            //"工作延續"
            boolean permission_renew_job = isUserPermissionEnable(ItemPermission.PermissionKey.job_renew);
            //"工作進度回報"
            boolean permission_modify_main_status = isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_proc_status);
            /*是否開放以下功能
            1.修改狀況說明 job_modify_content
            2.修改工作註記 job_modify_tag
            3.修改工作時間 job_modify_dttm
            4.修改工作地點 job_modify_location
            */
            boolean permission_modify_job_follow_items = (isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_content) ||
                    isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_tag) ||
                    isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_dttm) ||
                    isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_location));
            /*是否開放以下功能
            1.工作移轉 job_user_transfer
            2.工作新增指定人 job_user_add
            3.工作移除指定人 job_user_del
            */
            boolean permission_modify_job_user = (isUserPermissionEnable(ItemPermission.PermissionKey.job_user_transfer) ||
                    isUserPermissionEnable(ItemPermission.PermissionKey.job_user_add) ||
                    isUserPermissionEnable(ItemPermission.PermissionKey.job_user_del));
            //"加入工作簿"
            boolean permission_add_work_book = isUserPermissionEnable(ItemPermission.PermissionKey.equ_job_add_self);

            //巡檢單加入工作簿
            boolean permission_add_patrol_inspection = isUserPermissionEnable(ItemPermission.PermissionKey.job_add_patrol_inspection);
            // Inspection jobs may be copied only with the extra inspection permission, and they
            // can never be renewed.
            if (isPiJob) {
                permission_copy_job = (permission_copy_job && permission_add_patrol_inspection);
                permission_renew_job = false;
            }

            // Entries are added in enum order, so the menu order follows JobMoreList.
            for (JobMoreList oJobMoreList : JobMoreList.values()) {
                boolean show_now_item = false;
                // none is a placeholder with no label.
                if (oJobMoreList == JobMoreList.none) continue;//略過none

                switch (oFunSet) {
                    // Manager: every entry starts shown, and the checks below remove it for a
                    // missing permission or an unsuitable status; later checks can undo earlier
                    // ones.
                    case Manager: {
                        show_now_item = true;
                        // Each missing permission removes its own entry.
                        if (!permission_cancel_job && oJobMoreList == JobMoreList.JobCancel) {
                            show_now_item = false;
                        }
                        if (!permission_send_back_job && oJobMoreList == JobMoreList.SendBackJob) {
                            show_now_item = false;
                        }
                        if (!permission_copy_job && oJobMoreList == JobMoreList.CopyTask) {
                            show_now_item = false;
                        }
                        if (!permission_renew_job && oJobMoreList == JobMoreList.JobRenew) {
                            show_now_item = false;
                        }
                        //工作進度
                        if (!permission_modify_main_status && oJobMoreList == JobMoreList.UpdateJobProcStatus) {
                            show_now_item = false;
                        }
                        //工作狀態 - 已完工/關帳 不能 其他修改
                        if (ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) &&
                                (oJobMoreList == JobMoreList.JobCancel || oJobMoreList == JobMoreList.JobAssignChange || oJobMoreList == JobMoreList.JobChangeInfo)) {
                            // Finished jobs lose cancel, reassignment and info change.
                            show_now_item = false;
                        }
                        //工作其他資訊修改
                        if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) &&
                                !permission_modify_job_follow_items &&
                                oJobMoreList == JobMoreList.JobChangeInfo) {
                            // Unfinished jobs need at least one of the four content, tag, time or
                            // location permissions for the info change entry.
                            show_now_item = false;
                        }
                        //移轉工作/移除指定人/新增指定人
                        if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) &&
                                !permission_modify_job_user &&
                                oJobMoreList == JobMoreList.JobAssignChange) {
                            // Unfinished jobs need a transfer, add or remove-user permission for
                            // reassignment.
                            show_now_item = false;
                        }
                        //工作打回/更新進度回報/追加(延續)工作
                        if (show_now_item && (oJobMoreList == JobMoreList.SendBackJob ||
                                oJobMoreList == JobMoreList.UpdateJobProcStatus ||
                                oJobMoreList == JobMoreList.JobRenew)) {
                            // Of the entries still shown, send back needs is_manager and status F,
                            // while progress update and renew need status F; any other status
                            // removes them.
                            if (is_manager && itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) &&
                                    (oJobMoreList == JobMoreList.SendBackJob)) {
                                show_now_item = true;
                            } else
                            if ((itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) &&
                                    oJobMoreList == JobMoreList.UpdateJobProcStatus) ||
                                    (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) &&
                                            oJobMoreList == JobMoreList.JobRenew)) {
                                show_now_item = true;
                            } else {
                                show_now_item = false;
                            }
                        }
                        //加入工作簿&庫存功能不顯示
                        if (oJobMoreList == JobMoreList.JobAssignAddSelf ||
                                oJobMoreList == JobMoreList.StockQuery) {
                            // The manager menu never includes add-self or the stock query here;
                            // the stock query can still be appended below.
                            show_now_item = false;
                        }
                    }
                    break;
                    case Equipment: {
                        // Equipment mode shows only add-self, and only with the equ_job_add_self
                        // permission.
                        show_now_item = false;
                        //加入工作簿
                        if (permission_add_work_book && oJobMoreList == JobMoreList.JobAssignAddSelf) {
                            show_now_item = true;
                        }
                    }
                    break;
                }

                // Each row's key is the entry index as text, which handler_More matches.
                if (show_now_item) {
                    ItemListData oItemListData = new ItemListData();
                    JSONArray jsonArray = new JSONArray();
                    oItemListData.setKey(String.valueOf(oJobMoreList.getIndex()));
                    jsonArray.put(getResources().getString(oJobMoreList.getStringID()));
                    // The subject is a one-element JSON array holding the label.
                    oItemListData.setSubject(jsonArray);
                    oItemListData.setIsSelect(false);
                    oItemListData.setImageID(oJobMoreList.getImageID());
                    lstDataListItem_More.add(oItemListData);
                }
            }
        }
        //==========================================================================================
        //檢查是否需要顯示客戶功能 start---
        //客製化功能
        boolean show_custom_vedan = false;
        // The stock query is appended last whenever the customized rule holds the marker. The loop
        // above never adds this entry, so it appears at most once.
        if (isUserPermissionEnable(ItemPermission.PermissionKey.customized_rule)) {
            String sCustomized_rule = getUserPermissionValue(ItemPermission.PermissionKey.customized_rule);
            if (sCustomized_rule.contains("custom_vedan")) {
                show_custom_vedan = true;
            }
        }
        //檢查是否需要顯示客戶功能 end---
        if (show_custom_vedan) {
            // Built the same way as the loop rows, keyed by StockQuery's index.
            JobMoreList oJobMoreList = JobMoreList.StockQuery;
            ItemListData oItemListData = new ItemListData();
            JSONArray jsonArray = new JSONArray();
            oItemListData.setKey(String.valueOf(oJobMoreList.getIndex()));
            jsonArray.put(getResources().getString(oJobMoreList.getStringID()));
            oItemListData.setSubject(jsonArray);
            oItemListData.setIsSelect(false);
            oItemListData.setImageID(oJobMoreList.getImageID());
            lstDataListItem_More.add(oItemListData);
        }
        //==========================================================================================

        if (lstDataListItem_More != null && lstDataListItem_More.size() > 0) {
            //功能按鈕如果有項目，才放出來
            rlRight.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the head bar layout while hiding an empty menu button.
            rlRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers the click listener on the detail buttons and the file view listener. That listener
     * puts each finished row into its container, so a note's container must be in mapNoteAttach
     * before its rows are created, as getView ensures.
     */
    private void setListener() {
        //客戶電話
        ivCustPhone.setOnClickListener(objectClickListener);
        //查看客戶資訊
        ivCustInfo.setOnClickListener(objectClickListener);
        //設備資訊
        ivEquInfo.setOnClickListener(objectClickListener);
        //合約資訊
        ivContractInfo.setOnClickListener(objectClickListener);
        //工單資訊
        ivJobId.setOnClickListener(objectClickListener);
        //地點
        ivLocation.setOnClickListener(objectClickListener);
        //表單查詢
        btnFormQuery.setOnClickListener(objectClickListener);
        //訊息
        btnMessage.setOnClickListener(objectClickListener);
        //批次下載圖檔
        btnBatchDownloadImage.setOnClickListener(objectClickListener);
        //取得圖片
        btnGetAllImage.setOnClickListener(objectClickListener);
        //多筆附件
        llFileAttachMulti.setOnClickListener(objectClickListener);
        //巡檢路線
        ivPiRoute.setOnClickListener(objectClickListener);
        //檔案附件
        mFileViewObject.setListener(new FileTransferViewManager.FileTransferListener() {
            @Override
            public void onCreateFileViewFinish(View newView) {
                // Called for each finished attachment view, which carries its ItemAppFile in the
                // tag_item tag.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreateFileViewFinish");
                // The tag_item tag is set by FileTransferViewManager on each view it creates.
                ItemAppFile oItemAppFile = (ItemAppFile) newView.getTag(R.id.tag_item);
                // An empty trace SN marks a job attachment, which goes to the single area;
                // otherwise the view goes to its note's container from mapNoteAttach.
                if (oItemAppFile.getFile_trace_sn().equalsIgnoreCase("")) {
                    llFileAttachSingle.addView(newView);
                } else {
                    LinearLayout llFileAttach = (LinearLayout) mapNoteAttach.get(oItemAppFile.getFile_trace_sn());
                    llFileAttach.addView(newView);
                }
                //圖檔處理
                ImageView ivThumb = (ImageView) newView.findViewById(R.id.fragment_file_transmission_ivThumb);
                // Visible thumbnails are wrapped as ItemTraceNoteAtt entries so they join the
                // trace-note load list. An existing small photo marks the entry finished;
                // otherwise a download starts at once.
                if (ivThumb != null) {
                    if (ivThumb.getVisibility() == View.VISIBLE) {
                        String file_id;
                        Drawable dImg;
                        //取得附件資料
                        ItemAppFile mItemAppFile = (ItemAppFile) newView.getTag(R.id.tag_item);
                        //建立 ItemTraceNoteAtt 資料
                        ItemTraceNoteAtt oItemTraceNoteAtt = new ItemTraceNoteAtt();
                        // The attachment URL is used as the thumbnail URL, which
                        // runGetImageProcess downloads into the small photo folder.
                        oItemTraceNoteAtt.setFile_id(mItemAppFile.getFile_id());
                        oItemTraceNoteAtt.setAtt_thumbnail(mItemAppFile.getAtt_url());
                        oItemTraceNoteAtt.setAtt_desc(mItemAppFile.getAtt_desc());
                        // Starts as not downloaded; the check below sets it when a small photo
                        // already exists.
                        oItemTraceNoteAtt.setApp_is_download_tb("N");
                        oItemTraceNoteAtt.setAtt_path("");
                        //檢核是否存在本機資料夾，沒有則為後續的作業
                        file_id = mItemAppFile.getFile_id();
                        boolean isDownImgSuccess = false;
                        // The small photo path is the folder plus the file id, the same path
                        // runGetImageProcess saves to.
                        String _path = imageFileUtility.getSmallPhotoPath() + "/" + file_id;
                        if (ImageFileUtility.fileExists(_path)) {
                            isDownImgSuccess = true;
                        }
                        //給予物件
                        ItemLoadImage mItemLoadImage = new ItemLoadImage();
                        mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
                        mItemLoadImage.setItemAtt(oItemTraceNoteAtt);
                        mItemLoadImage.setView(ivThumb);
                        //檢查是否有下載
                        try {
                            // A file already on disk is shown at once and counted as finished, so
                            // the batch skips it.
                            if (isDownImgSuccess) {//有下載過圖片
                                oItemTraceNoteAtt.setAtt_path(file_id);
                                oItemTraceNoteAtt.setApp_is_download_tb("Y");
                                dImg = imageFileUtility.getSmallDrawable(file_id);//顯示指定ImageView控制項目(取得下載圖片)
                                mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            } else {//還沒下載過圖片
                                // Not yet downloaded: a loading image with status none, which the
                                // next batch queues.
                                dImg = mContext.getResources().getDrawable(R.drawable.loadingimg);
                                mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                            }
                        } catch (OutOfMemoryError e) {
                            dImg = mContext.getResources().getDrawable(R.drawable.loadfail);
                            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        ivThumb.setImageDrawable(dImg);
                        // The index tag is this entry's position in lstItemLoadImage, set before
                        // the add.
                        ivThumb.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                        ivThumb.setTag(R.id.tag_image_view_original, null);
                        // runGetImageProcess is called after each thumbnail is added; it skips
                        // entries that are finished or already loading.
                        lstItemLoadImage.add(mItemLoadImage);
                        //執行抓取圖片作業
                        runGetImageProcess();
                    }
                }
            }

            // Upload-related callbacks have no use on this read-only screen and are left empty.
            @Override
            public void onCreateUploadViewFinish(View newView) {

            }

            @Override
            public void onFileClick(String file_id) {
                // A file click opens a cached copy at once. Without a URL it copies from the
                // file's cache path, or failing that its source path, into the cache and opens it.
                // With a URL it downloads the file, and the reply offers open or save.
                ItemAppFile mItemAppFile;
                String err_msg = "";
                mItemAppFile = getItemAppFile(file_id);
                //====開啟檔案===================================
                if (mItemAppFile != null) {
                    // The lookup is by id, so this check only confirms the map entry matches the
                    // clicked id.
                    if (mItemAppFile.getFile_id().equalsIgnoreCase(file_id)) {
                        // A copy already in the cache opens the open/save choice straight away.
                        if (ImageFileUtility.checkFileInCache(schedule_manage_detail.this,
                                file_id, mItemAppFile.getFile_name())) {
                            showAttachAction(schedule_manage_detail.this, mItemAppFile);
                        } else if (isEmptyString(mItemAppFile.getAtt_url())) {//未連結至網路位址
                            // The cache path is tried before the source path; is_finish stops the
                            // second try once the first path exists.
                            boolean is_finish = false;
                            if (!isEmptyString(mItemAppFile.getFile_cache_path()) && ImageFileUtility.fileExists(mItemAppFile.getFile_cache_path())) {
                                if (callCopyAttachToCache(schedule_manage_detail.this, mItemAppFile, mItemAppFile.getFile_cache_path())) {
                                    showAttachAction(schedule_manage_detail.this, mItemAppFile);
                                } else {
                                    err_msg = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                }
                                is_finish = true;
                            }
                            // Both local paths missing or absent gives a not-exist error.
                            if (!is_finish) {
                                if (!isEmptyString(mItemAppFile.getFile_source_path()) && ImageFileUtility.fileExists(mItemAppFile.getFile_source_path())) {
                                    if (callCopyAttachToCache(schedule_manage_detail.this, mItemAppFile, mItemAppFile.getFile_source_path())) {
                                        showAttachAction(schedule_manage_detail.this, mItemAppFile);
                                    } else {
                                        err_msg = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                    }
                                } else {
                                    err_msg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                                }
                            }
                        } else {
                            //下載遠端檔案
                            callDownloadAttach(mItemAppFile);
                        }
                    }
                } else {
                    err_msg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                }
                // Errors are shown as a toast rather than a dialog.
                if (!isEmptyString(err_msg)) {
                    showToast(err_msg);
                }
            }

            @Override
            public void onFileDataEditClick(View childRoot, String file_id) {

            }

            @Override
            public void onProgressBarFinish(String file_id, int backColor) {

            }

            @Override
            public void onProgressBarClick(String file_id) {

            }

            @Override
            public void onProgressBarError(String file_id, String error_msg) {

            }

            @Override
            public void onImageThumbClick(ItemAppFile item) {
                // Opens the big image viewer over the visible thumbnails in the same container and
                // starts at the clicked one; errors are logged and ignored.
                try {
                    LinearLayout tempLinearLayout = null;
                    // Files without a trace SN belong to the single job area; others to their
                    // note's container.
                    if (item.getFile_trace_sn() == null || item.getFile_trace_sn().trim().length() == 0) {
                        tempLinearLayout = llFileAttachSingle;
                    } else {
                        tempLinearLayout = (LinearLayout) mapNoteAttach.get(item.getFile_trace_sn());
                    }
                    if (tempLinearLayout != null) {
                        int current_index = 0;

                        List<TraceImageWrapper> imageWrappers = new ArrayList<>();
                        for (int i = 0; i < tempLinearLayout.getChildCount(); i++) {

                            //取得子項目的附件資料
                            View childView = tempLinearLayout.getChildAt(i);
                            ItemAppFile childItem = (ItemAppFile) childView.getTag(R.id.tag_item);
                            ImageView ivThumb = (ImageView) childView.findViewById(R.id.fragment_file_transmission_ivThumb);
                            // Children without file data or without a thumbnail view are skipped.
                            if (childItem == null || ivThumb == null) continue;
                            if (ivThumb.getVisibility() != View.VISIBLE) continue; //不可顯示項目
                            // The start index is the clicked file's position among the visible
                            // thumbnails, e.g. the third visible one gives 2.
                            if (imageWrappers.isEmpty() && item.getFile_id().equals(childItem.getFile_id())) {
                                current_index = 0;
                            } else if (item.getFile_id().equals(childItem.getFile_id())) {
                                current_index = imageWrappers.size();
                            }
                            // Every file in the viewer is wrapped with the JobReport note type.
                            TraceImageWrapper traceImageWrapper = TraceImageHelper.buildWrapperForViewer(childItem, ItemTraceNote.NoteType.JobReport, imageFileUtility);
                            imageWrappers.add(traceImageWrapper);

                        }
                        if (!imageWrappers.isEmpty()) {
                            // The viewer is created with a new Handler bound to the main thread.
                            Handler handler = new Handler();
                            DialogBigImageController dialogBigImageController = new DialogBigImageController(mContext, imageWrappers, current_index, imageFileUtility, appMain,
                                    handler, alertDialogHelper, 0);
                            dialogBigImageController.showDialog();
                        }
                    }
                } catch (Exception e) {
                    TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "[R-5136] onImageThumbClick error: " + e.getMessage());
                }
            }
        });
    }

    private void setProjectList(List<ItemProj> lstItemProj) {
        // Rebuilds project rows from scratch; the key is the project SN and the shown data the
        // project name.
        lstItemListData_Project.clear();
        if (lstItemProj != null) {
            for (int i = 0; i < lstItemProj.size(); i++) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(lstItemProj.get(i).getProj_sn());
                String data = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject)
                        , lstItemProj.get(i).getProj_id(), lstItemProj.get(i).getProj_name());
                if (!isEmptyString(data)) {
                    // The formatted text is split on newlines into one subject line per part, with
                    // -1 keeping empty trailing lines.
                    String[] arrData = data.split("\n", -1);
                    List<ItemListDataSubject> lstItemListDataSubject = new ArrayList<>();
                    for (int j = 0; j < arrData.length; j++) {
                        ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
                        itemListDataSubject.setSubject(arrData[j]);
                        itemListDataSubject.setImageID(-1);
                        itemListDataSubject.setIsBold(false);
                        itemListDataSubject.setTextColor(-1);
                        itemListDataSubject.setTextSize(-1);
                        lstItemListDataSubject.add(itemListDataSubject);
                    }
                    itemListData.setSubjectList(lstItemListDataSubject);
                }
                // The full formatted text is also kept as the row subject.
                itemListData.setSubject(data);
                itemListData.setShowData(lstItemProj.get(i).getProj_name());
                itemListData.setIsSelect(false);
                lstItemListData_Project.add(itemListData);
            }
        }
    }

    private void setUsergroupList(List<ItemUsergroup> lstItemUserGroup) {
        // Rebuilds group rows from scratch with a single subject line each; the key is the group
        // SN.
        lstItemListData_Group.clear();
        if (lstItemUserGroup != null) {
            for (int i = 0; i < lstItemUserGroup.size(); i++) {
                ItemListData itemListData = new ItemListData();
                // Keys are the group SNs, which the assignment page uses to filter users by group.
                itemListData.setKey(lstItemUserGroup.get(i).getUsergroup_sn());
                String data = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup)
                        , lstItemUserGroup.get(i).getUsergroup_name());
                if (!isEmptyString(data)) {
                    List<ItemListDataSubject> lstItemListDataSubject = new ArrayList<>();
                    ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
                    itemListDataSubject.setSubject(data);
                    itemListDataSubject.setImageID(-1);
                    itemListDataSubject.setIsBold(false);
                    itemListDataSubject.setTextColor(-1);
                    itemListDataSubject.setTextSize(-1);
                    lstItemListDataSubject.add(itemListDataSubject);
                    itemListData.setSubjectList(lstItemListDataSubject);
                }
                itemListData.setSubject(data);
                itemListData.setShowData(lstItemUserGroup.get(i).getUsergroup_name());
                itemListData.setIsSelect(false);
                lstItemListData_Group.add(itemListData);
            }
        }
    }

    /**
     * Binds views and hides the optional rows until refresh decides. isPermissionBpm and the query
     * flags must already be set by initItem.
     */
    private void setView() {
        tvCust = (TextView) findViewById(R.id.schedule_detail_tvCust);
        ivCustPhone = (ImageView) findViewById(R.id.schedule_detail_ivCustPhone);
        ivCustInfo = (ImageView) findViewById(R.id.schedule_detail_ivCustInfo);
        rlEquipment = (RelativeLayout) findViewById(R.id.schedule_detail_rlEquipment);
        tvEqu = (TextView) findViewById(R.id.schedule_detail_tvEqu);
        ivEquInfo = (ImageView) findViewById(R.id.schedule_detail_ivEquInfo);
        rlContractId = (RelativeLayout) findViewById(R.id.schedule_detail_rlContractId);
        tvContractId = (TextView) findViewById(R.id.schedule_detail_tvContractId);
        ivContractInfo = (ImageView) findViewById(R.id.schedule_detail_ivContractInfo);
        ivJobId = (ImageView) findViewById(R.id.schedule_detail_ivJobId);
        ivPriority = (ImageView) findViewById(R.id.schedule_detail_ivPriority);
        tvJobId = (TextView) findViewById(R.id.schedule_detail_tvJobId);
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
        // Without the sign permission the flow row starts hidden.
        if (!isPermissionBpm) {
            //如果沒有流程圖權限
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
        rlMessage = (RelativeLayout) findViewById(R.id.schedule_detail_rlMessage);
        btnMessage = (Button) findViewById(R.id.schedule_detail_btnMessage);
        rlPiRoute = (RelativeLayout) findViewById(R.id.schedule_detail_rlPiRoute);
        tvPiRoute = (TextView) findViewById(R.id.schedule_detail_tvPiRoute);
        ivPiRoute = (ImageView) findViewById(R.id.schedule_detail_ivPiRoute);
        btnBatchDownloadImage = (Button) findViewById(R.id.schedule_detail_btn_batch_download_image);
        flGet_all_image = (FrameLayout) findViewById(R.id.schedule_detail_flGet_all_image);
        btnGetAllImage = (Button) findViewById(R.id.schedule_detail_btnGetAllImage);
        ivGetAllImage = (ImageView) findViewById(R.id.schedule_detail_ivGetAllImage);
        tvGetAllImage = (TextView) findViewById(R.id.schedule_detail_tvGetAllImage);
        // runOnUiThread runs at once on the main thread, so these views are hidden before onCreate
        // continues.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //先隱藏,再視狀態顯示
                rlRight.setVisibility(View.INVISIBLE);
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
                ivFlowForm.setVisibility(View.GONE);
                ivJobId.setVisibility(View.GONE);
                llTaskAction.setVisibility(View.VISIBLE);
                if (isEquQuery) {
                    rlMessage.setVisibility(View.GONE);
                    ivEquInfo.setVisibility(View.GONE);
                } else {
                    rlMessage.setVisibility(View.VISIBLE);
                    ivEquInfo.setVisibility(View.VISIBLE);
                }
                rlTaskFinish.setVisibility(View.GONE);
                rlTaskReport.setVisibility(View.GONE);
                rlFormQuery.setVisibility(View.VISIBLE);
                flGet_all_image.setVisibility(View.GONE);
                ivGetAllImage.setVisibility(View.GONE);
                ivCustPhone.setVisibility(View.GONE);
                if (isCustQuery) {
                    ivCustInfo.setVisibility(View.GONE);
                } else {
                    ivCustInfo.setVisibility(View.VISIBLE);
                }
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

    private void showAddAssignedConflictMessage(String message) {
        // Conflict dialog: cancel resets the state so normal replies show again; the confirm
        // button sets strConflictFlag to 'N' and sends the add again with a loading dialog.
        String strTitle = getResources().getString(R.string.dlg_WarnTitle) ;
        new AlertDialog.Builder(this)
                .setTitle(strTitle).setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                //點選"取消"時,重設指派狀態
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        nowJobAssignStatus = NowJobAssignStatus.none;
                    }
                })
                .setPositiveButton(R.string.schedule_Detail_add_assigned_btn_conflict,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Once set to 'N', later adds from this screen also skip the
                                // conflict check.
                                strConflictFlag = "N"; //強制增援
                                addJobAssign(strJOBSN, strAddUser_sn, true);
                            }
                        })
                .setCancelable(false).show();
    }

    private void showAttList(Context context, LinearLayout llFileAttachMulti, List<ItemTraceNoteAtt> lstData) {
        // Rebuilds the note's thumbnail row, adding one thumbnail per attachment with a shared
        // listener that knows the whole list.
        llFileAttachMulti.removeAllViews();
        if (lstData != null && lstData.size() > 0) {
            // One listener per note lets the viewer step through the note's other attachments.
            ImageViewListener imageViewListener = new ImageViewListener(context, lstData);
            for (int i = 0; i < lstData.size(); i++) {
                addShowAttList(context, imageViewListener,
                        llFileAttachMulti, lstData.get(i), i);
            }
        }
    }

    private void showAttachAction(Context context, ItemAppFile itemAppFile) {
        // Resets the saved file id, so a save only uses the id the user picks from this dialog.
        gsAttachFileID = "";
        String strTitle = getResources().getString(R.string.schedule_jobadd_attached);
        // Two rows keyed '0' open and '1' save, both carrying the file id in showData.
        String strData = "[{'key':'0','subject':'"
                + getResources().getString(R.string.msg_AttachFileAction_Open)
                + "','showData':'" + itemAppFile.getFile_id() + "'},"
                + "{'key':'1','subject':'"
                + getResources().getString(R.string.msg_AttachFileAction_Save)
                + "','showData':'" + itemAppFile.getFile_id() + "'}]";
        List<ItemListData> lstItemListData = ItemListData.convStringToList(strData);
        // Returns without showing anything while another shared list dialog is showing.
        if (alertdig != null) {
            if (alertdig.isShowing()) {return;}
        }
        alertdig = new DialogFactory().createListDialogGravity(context, strTitle
                , lstItemListData, handler_AttachFile, false, true, Gravity.CENTER);
        alertdig.show();
    }

    private void showMediaTypeSelect(final Context aContext, ItemAppFile itemAppFile) {
        // The media type list is built only once, while it is empty. Later calls reuse it and
        // set showData to the current file id. Each entry's key is the enum code
        // and the shown name comes from the enum's string resource.
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            // Each enum value becomes a row with its code as the key and its localized name as the
            // subject.
            for (AppUtility.emMediaType item : AppUtility.emMediaType.values()) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(item.getCode());
                itemListData.setSubject(getResources().getString(item.getTypeName()));
                itemListData.setShowData(itemAppFile.getFile_id());
                lstDataListItem_MediaType.add(itemListData);
            }
        }
        // The file id is refreshed on every row because the list is reused across files.
        for (ItemListData itemListData : lstDataListItem_MediaType) {
            itemListData.setShowData(itemAppFile.getFile_id());
        }
        ((Activity) aContext).runOnUiThread(new Runnable() {
            // Created on the UI thread because this is called from the attachment worker thread.
            public void run() {
                if (alertdig != null) {
                    if (alertdig.isShowing()) {return;}
                }
                alertdig = new DialogFactory().createListDialogGravity(aContext, ""
                        , lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    private void showMessage(String title, String aMessage, boolean needFinishActivity) {
        // Alert with one OK button that calls goBack when needFinishActivity is set.
        new AlertDialog.Builder(this).setTitle(title).setMessage(aMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (needFinishActivity) {
                            goBack();
                        }
                    }
                }).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Shows a title and message with an OK button on the UI thread, so it can be called from any
     * thread.
     */
    private void showPhonePermissionMessage(final String strTitle, final String strMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(schedule_manage_detail.this).setTitle(strTitle).setMessage(strMessage)
                        .setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).setCancelable(false).show();
            }
        });
    }

    /**
     * Opens the read-only form preview. The form and answers go through the app cache at the next
     * level, after old entries for the preview are removed.
     */
    private void showPreView(ItemDynamicForm itemDynamicForm, ItemJobForm itemJobForm, String strReply_ID) {
        //準備需傳送至Activity的值
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //移除指定物件，參數=物件名稱、是否為全部物件、所在Level
        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);
        // Items are key/value transactions created by appMain and stored together under the
        // preview's TAG.
        List lstKeyValuePair = new ArrayList<>();
        String strName, strValue;
        strName = "BUNDLE_FORM";
        strValue = ItemDynamicForm.convItemToString(itemDynamicForm);
        lstKeyValuePair.add(appMain.createTransaction(strName, strValue));
        strName = "BUNDLE_JobForm";
        strValue = ItemJobForm.convItemToString(itemJobForm);
        lstKeyValuePair.add(appMain.createTransaction(strName, strValue));
        //是否由Server取回值
        lstKeyValuePair.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        lstKeyValuePair.add(appMain.createTransaction("BUNDLE_Reply_ID", strReply_ID));
        // The preview reads the cache at iActivityLevelNext, the same level given in the intent.
        appMain.saveCacheDataByType(schedule_note_dynamicpage_preview.TAG, lstKeyValuePair, false, iActivityLevelNext);
        //Bundle添加值
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_dynamicpage_preview.class);   //將要啟動的Activity
        //啟動Activity
        mGetResult.launch(intent);
    }

    /*將追蹤記錄依建立時間排序, 較新的排前面。*/
    private List<ItemTraceNote> sortTraceNote(List<ItemTraceNote> itemTraceNote_) {
        // Sorts in place and returns the same list; null is returned as is.
        if (itemTraceNote_ == null) return itemTraceNote_;
        // Newest first, by comparing create times as text in reverse; this matches time order only
        // for zero-padded, most-significant-first formats.
        Collections.sort(itemTraceNote_, new Comparator<ItemTraceNote>() {
            @Override
            public int compare(ItemTraceNote lhs, ItemTraceNote rhs) {
                String str_lhs = lhs.getCreate_dttm();
                String str_rhs = rhs.getCreate_dttm();
                int intReturn = 0;

                // If either time is null the pair counts as equal, leaving those notes where the
                // sort places them.
                if (str_lhs != null && str_rhs != null) {
                    if (!str_rhs.equals(str_lhs))
                        intReturn = str_rhs.compareTo(str_lhs);
                }
                return intReturn;
            }
        });
        return itemTraceNote_;
    }

    /**
     * Requests job templates on the UI thread; renew uses template id '-1' and copy '-2', and a
     * re-login retry repeats it as a renew.
     */
    public void callGetTemplate(final String Job_sn, final String sTemplate_id, final boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    showLoading(schedule_manage_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                }
                nowJobAssignStatus = NowJobAssignStatus.getJobTemplateTask;
                getJobTemplateTask = appAsyncTask.createGetJobTemplateTask(AppAsyncTask.emProcessDialogType.none);
                // The template id is sent before the job SN.
                getJobTemplateTask.execute(new String[]{sTemplate_id, Job_sn});
            }
        });
    }

    @Override
    protected boolean handleBackPressed() {
        // Back always goes through goBack, so the result code reflects isEdit.
        goBack();
        return true;
    }

    /**
     * Returns 102 when the job changed here and 2 otherwise, together with the launching intent.
     */
    public void goBack() {
        hideSoftInputWindow();
        if (isEdit)
            setResult(102, intent);
        else
            setResult(2, intent);
        finish();
    }

    /**
     * Builds one trace-note row. Sections show by note type: message, report and inspection notes
     * show the report block, and master notes the modification block. An inspection note also
     * looks up its route location to add a type label, a location name and a form button.
     */
    public View getView(ItemTraceNote itemTraceNote, int idx) {
        View view = LayoutInflater.from(this).inflate(R.layout.schedule_detail_note_item, null, false);
        LinearLayout llListItem = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llListItem);
        TextView tvNote_type_desc = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvNoteTypeDesc);
        ImageView iv_New = (ImageView) view.findViewById(R.id.schedule_detail_note_item_ivNew);
        ImageView iv_upload = (ImageView) view.findViewById(R.id.schedule_detail_note_item_ivUpload);
        TextView tvCreate_dttm = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvCreateDttm);
        TextView tvCreate_user = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvCreateUser);

        LinearLayout llJobMsg = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobMsg);
        TextView tvContent = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvContent);

        /*工單報告*/
        LinearLayout llJobReport = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobReport);
        LinearLayout llJobReport_Status = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobReport_Status);
        LinearLayout llJobReport_Punchdt = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobReport_Punchdt);
        LinearLayout llJobReport_Location = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobReport_Location);
        LinearLayout llAtt = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llAtt);
        LinearLayout llAttList = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llAttList);

        /*回報明細.欄位*/
        ImageView ivImageView01 = (ImageView) view.findViewById(R.id.schedule_detail_note_item_ivImageView01);
        TextView tvJob_status = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvJobStatus);
        TextView tvProc_status_desc = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvProcStatus);
        TextView tvPunch_dttm = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvPunchdt);
        TextView tvPunch_dttm_title = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvPunchdt_title);
        TextView tvPunch_location = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvLocation);
        LinearLayout llJobMaster = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llJobMaster);
        TextView tvModify = (TextView) view.findViewById(R.id.schedule_detail_note_item_tvModify);

        /*附件檔案*/
        LinearLayout llAttach = (LinearLayout) view.findViewById(R.id.schedule_detail_note_item_llAttach);
        Button btnPiForm = (Button) view.findViewById(R.id.schedule_detail_note_item_btnPiForm);

        // Two attachment lists exist: getAttachment holds images shown as thumbnails,
        // getAttachment2 files shown as file rows.
        List<ItemTraceNoteAtt> itemTraceNoteAtt = itemTraceNote.getAttachment();

        // Set only for inspection notes that carry a punch location found in the job's route.
        ItemJobPiLoc itemJobPiLoc = null;

        /*先產生所有東西，在判斷是否要*/
        llJobMsg.setVisibility(View.VISIBLE);
        llAtt.setVisibility(View.GONE);
        llJobReport.setVisibility(View.GONE);
        llJobMaster.setVisibility(View.GONE);
        iv_New.setVisibility(View.GONE);
        iv_upload.setVisibility(View.GONE);

        llAttach.setVisibility(View.GONE);
        btnPiForm.setVisibility(View.GONE);
        // The route location is matched by its list SN.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobPI.name()) && itemTraceNote.getPunch_pi_loc() != null) {
            itemJobPiLoc = getPiLocByListSN(itemTraceNote.getPunch_pi_loc().getJob_pi_list_sn());
        }

        // The thumbnail size is read from the first note's layout and reused for all thumbnails.
        if (intImageHeightPixel <= 0) {
            intImageHeightPixel = ivImageView01.getLayoutParams().height;
        }
        if (intImageWidthPixel <= 0) {
            intImageWidthPixel = ivImageView01.getLayoutParams().width;
        }
        /*區分留言訊息與施工要求的標題名稱。*/
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobMsg.name())) {
            // Message notes hide status and location, and their time gets the message title.
            llJobReport_Status.setVisibility(View.GONE);
            llJobReport_Location.setVisibility(View.GONE);
            tvPunch_dttm_title.setText(getResources().getString(R.string.schedule_Detail_Task_msg_dttm));
            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobReport.name())) {
            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobMaster.name())) {
            llJobMaster.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobPI.name())) {
            llJobReport.setVisibility(View.VISIBLE);
        }

        // The type label comes from the note code with the description as fallback; inspection
        // notes add the location type name.
        String note_type_desc = convertJobNoteType_aba(itemTraceNote.getNote_type_code(), itemTraceNote.getNote_type_desc());
        if (itemJobPiLoc != null) {
            note_type_desc += " (" + ScheduleUtility.emPiType.getPiTypebyCode(itemJobPiLoc.getPi_loc_type()).getName() + ")";
        }
        tvNote_type_desc.setText(note_type_desc);

        /*報告時間格式：yyyy-MM-dd HH:mm:ss (台北-GMT08:00)*/
        /*要顯示時間*/
        if (isStringEqualsIgnoreCase(itemTraceNote.getApp_is_send(), "Y")) {
            // Sent notes show their create time in a fixed format with the device time zone
            // appended; unsent notes show none.
            String strCreate_dttm = DateTimeUtility.formatDateTime(itemTraceNote.getCreate_dttm(), "8", "yyyy-MM-dd HH:mm:ss");
            strCreate_dttm += String.format(" (%s) ", DateTimeUtility.getTimeZoneText(true, ""));
            tvCreate_dttm.setText(strCreate_dttm);
        } else {
            tvCreate_dttm.setText("");
        }

        tvCreate_user.setText(itemTraceNote.getCreate_user());
        tvJob_status.setText(convertJobNoteStatus_aba(itemTraceNote.getJob_status_code(), itemTraceNote.getJob_status()));

        if (!isEmptyString(itemTraceNote.getJob_proc_status_desc())) {
            tvProc_status_desc.setText(" (" + itemTraceNote.getJob_proc_status_desc() + ")");
            tvProc_status_desc.setVisibility(View.VISIBLE);
        } else {
            tvProc_status_desc.setText("");
            tvProc_status_desc.setVisibility(View.GONE);
        }

        // The punch time is taken as text; for message notes an empty punch time falls back to the
        // create time.
        String punch_dttm = itemTraceNote.getPunch_dttm();

        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobMsg.name())) {
            /*若為訊息類型，高可靠是判斷打卡時間是否有資料....
             *若有打卡時間，就顯示打卡時間
             *若為空白，則使用新增留言時間。*/
            if (isEmptyString(itemTraceNote.getPunch_dttm())) {
                // A message with no punch time uses the time it was created.
                punch_dttm = itemTraceNote.getCreate_dttm();
            }
        }

        // The note's own time zone is appended when present.
        if (!isEmptyString(itemTraceNote.getPunch_timezone())) {
            punch_dttm += String.format(" (%s) ", DateTimeUtility.getTimeZoneText(true, itemTraceNote.getPunch_timezone()));
        }
        tvPunch_dttm.setText(punch_dttm);

        String location = "";
        /*當為Pi回報，不顯示距離。*/
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobPI.name())) {
            // Inspection notes show the location name instead of a distance, marked when its
            // status has been reported.
            if (itemJobPiLoc != null) {
                location = itemJobPiLoc.getPi_loc_name();

                if (ScheduleUtility.isPiLocStatusReported(itemJobPiLoc))
                    location += " (" + getResources().getString(R.string.pi_status_report) + ")";
            }
        } else {
            // Other notes show the punch location, plus the distance to the job location when both
            // places have coordinates.
            location = itemTraceNote.getPunch_location();

            // The server distance is used first; without it, the distance is computed from the two
            // coordinate pairs.
            if (!isEmptyString(itemTraceNote.getPunch_lat()) && !isEmptyString(itemTraceNote.getPunch_lng())) {
                if (!isEmptyString(itemJobsInfo.getJob_loc_lat()) && !isEmptyString(itemJobsInfo.getJob_loc_lng())) {
                    LatLng llJobLoc = convLatLng(itemJobsInfo.getJob_loc_lat(), itemJobsInfo.getJob_loc_lng());
                    LatLng llNoteLoc = convLatLng(itemTraceNote.getPunch_lat(), itemTraceNote.getPunch_lng());

                    /*顯示工單位置與Note打卡位置的距離。*/
                    String dblLen_new = itemTraceNote.getPunch_distance();
                    // The server value is shown unchanged in the distance text.
                    if (!isEmptyString(dblLen_new)) {
                        location += " (" + getResources().getString(R.string.msg_distance_target, dblLen_new) + ")";
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_new=" + dblLen_new);
                    } else {
                        // convLatLng can give null, in which case no distance is added.
                        if (llJobLoc != null && llNoteLoc != null) {
                            String dblLen_old = gps2m_string(llJobLoc.latitude, llJobLoc.longitude, llNoteLoc.latitude, llNoteLoc.longitude);
                            location += " (" + getResources().getString(R.string.msg_distance_target, dblLen_old) + ")";
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_old=" + dblLen_old);
                        }
                    }
                }
            }
        }
        tvPunch_location.setText(location);

        // Form notes prefix the content with the form description and a colon, e.g.
        // 'Checklist:done'.
        String strContent = itemTraceNote.getNote_content();
        // Only when the description is not empty.
        if (isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), NoteType.JobForm.name()) && !isEmptyString(itemTraceNote.getNote_type_desc())) {

            strContent = itemTraceNote.getNote_type_desc() + ":" + strContent;
        }
        tvContent.setText(strContent);

        /*施工要求中的修改說明。*/
        String strModify = "";
        // Master notes carry a JSON array of changes shown as bullet lines.
        JSONArray itemJsArr;
        try {
            // Each change gets a bullet and its own line, e.g. ['time','place'] gives '●time',
            // newline, '●place'. Bad JSON leaves the list empty.
            if (!isEmptyString(itemTraceNote.getJob_modify())) {
                itemJsArr = new JSONArray(itemTraceNote.getJob_modify());
                for (int i = 0; i < itemJsArr.length(); i++) {
                    // A newline goes before every entry except the first.
                    strModify += (i > 0 ? "\n" : "") + "\u25cf" + itemJsArr.getString(i);
                }
            }
        } catch (JSONException e) {
        }
        // With no changes the plain content shows, or is hidden when empty; with changes the
        // change list replaces the content.
        if (isEmptyString(strModify)) {
            if (isEmptyString(strContent))
                tvContent.setVisibility(View.GONE);
            else
                tvContent.setVisibility(View.VISIBLE);
            llJobMaster.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.GONE);
            llJobMaster.setVisibility(View.VISIBLE);
            tvModify.setText(strModify);
        }

        /*附加影音*/
        if (itemTraceNoteAtt != null && !itemTraceNoteAtt.isEmpty()) {
            // Notes with images get a thumbnail row; that also reveals the load-all button and,
            // with the batch permission, the batch download button.
            showAttList(this, llAttList, itemTraceNoteAtt);
            llAtt.setVisibility(View.VISIBLE);
            flGet_all_image.setVisibility(View.VISIBLE);

            // The batch button follows the latest note with images, so each such note sets it
            // again.
            boolean canBatch = isUserPermissionEnable(ItemPermission.PermissionKey.job_tracenote_image_batch_download);
            if (canBatch) {
                btnBatchDownloadImage.setVisibility(View.VISIBLE);
            } else {
                btnBatchDownloadImage.setVisibility(View.GONE);
            }
        }
        // The container is registered before the file rows are created, because the file view
        // listener looks it up by trace SN.
        if (itemTraceNote.getAttachment2() != null && itemTraceNote.getAttachment2().size() > 0) {
            // A repeated trace SN replaces the earlier container.
            mapNoteAttach.put(itemTraceNote.getTrace_sn(), llAttach);

            /*MapHash*/
            putFileKey(itemTraceNote.getAttachment2());

            /*建立動態檔案*/
            for (int i = 0; i < itemTraceNote.getAttachment2().size(); i++) {
                // Each file row is placed by the listener into the container registered above.
                mFileViewObject.createFileView(itemTraceNote.getAttachment2().get(i));
            }

            llAttach.setVisibility(View.VISIBLE);

        }

        // Notes not yet sent show the upload icon.
        if (isStringEqualsIgnoreCase(itemTraceNote.getApp_is_send(), "N")) {
            iv_upload.setVisibility(View.VISIBLE);
        }

        /*顯示Pi Form*/
        if (itemJobPiLoc != null &&
                itemJobsInfo.getJob_pi_info() != null && !isEmptyString(itemJobsInfo.getJob_pi_info().getPi_form_id())) {
            /*當PI所定義的PI表單存在，且在Pi List.*/
            boolean canShowForm = ScheduleUtility.canShowPiForm(itemJobPiLoc);
            // The inspection form button shows only when the job defines a route form and
            // ScheduleUtility allows it for this location.
            if (canShowForm) {
                btnPiForm.setText(itemJobsInfo.getJob_pi_info() != null ? itemJobsInfo.getJob_pi_info().getPi_form_name() : "");

                // The reply id is captured now, so the button fetches this location's reply even
                // after other notes are built.
                final String sReply_id_final = itemJobPiLoc.getPi_loc_form_reply_id();
                btnPiForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ids go into the shared fields so a re-login can repeat the fetch.
                        gForm_id = itemJobsInfo.getJob_pi_info().getPi_form_id();
                        gReply_id = sReply_id_final;

                        getFormDataByReplyID(gForm_id, gReply_id, true);
                    }
                });
                btnPiForm.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs both codes before handling.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));
        // Every result first clears this screen's cache and the recovery flag.
        initData();

        // Handling is keyed on resultCode, not requestCode, so any child that returns one of these
        // codes triggers the reload.
        switch (resultCode) {

            // 10000 and 10100 reload the job and mark it edited.
            case 10000:
            case 10100:
                isEdit = true;
                resetJobsInfo(strJOBSN, true);
                break;
            // 116 and 119 mark the job edited. A returned job is sorted and then reloaded from the
            // server; an empty string stops without reloading.
            case 116:
            case 119:
                isEdit = true;
                // Without the extra, nothing is reloaded even though the job is marked edited.
                if (data != null && data.hasExtra("BUNDLE_P_ITEM_JOBS_INFO")) {
                    String strJobsInfo = data.getStringExtra("BUNDLE_P_ITEM_JOBS_INFO");
                    if (isEmptyString(strJobsInfo))
                        break;
                    itemJobsInfo = ItemJobsInfo.convStringToItem(strJobsInfo);
                    if (itemJobsInfo != null) {
                        itemJobsInfo.setTrace_note(sortTraceNote(itemJobsInfo.getTrace_note()));
                        resetJobsInfo(itemJobsInfo.getJob_sn(), true);
                    }
                }
                break;
            // 105 reloads without marking the job edited.
            case 105:
                resetJobsInfo(itemJobsInfo.getJob_sn(), true);
                break;

        }

        // The base class still sees every result after this.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the helpers must exist before initItem, which already sends the first
        // request, then setView binds views and setListener attaches handlers.
        super.onCreate(savedInstanceState);

        // The layout must be set before initHeadBar and setView look up views.
        setContentView(R.layout.schedule_detail);

        appMain = (AppMain) getApplicationContext();

        mContext = this;
        intent = getIntent();
        bundle = getIntent().getExtras();
        // All replies of the shared task arrive in handler.
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new ProgressDialogHelper(this);
        mFileViewObject = new FileTransferViewManager(this);

        // Restores only what onSaveInstanceState stored.
        if (savedInstanceState != null) {
            /*還原暫存的資料*/
            getCacheData(savedInstanceState);
        }
        // The head bar's left button goes back and the right opens the 'more' menu, both through
        // objectClickListener.
        initHeadBar(objectClickListener, R.string.schedule_Title, true, true);

        // Posting target for the pool threads; it is bound to the main thread because onCreate
        // runs there.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // Three threads, so up to three thumbnails download at once.
        service = Executors.newFixedThreadPool(3);

        // Sends the job-detail request; its reply later calls refresh.
        initItem();
        setView();
        setListener();

        // The worker shows the loading dialog on the UI thread and clears the cache off it;
        // refresh closes the dialog when the reply arrives.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showLoading(schedule_manage_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                // Runs on the worker thread.
                initData();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Stops the pool, cancels pending tasks, closes dialogs and stops the worker threads.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // shutdownNow interrupts running downloads and drops queued ones; mainHandler is cleared
        // only together with the pool.
        if (service != null) {
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }

        // Cancelling asks the tasks to stop so their replies do not reach a destroyed screen.
        if (getJobDetailForManagerTask != null)
            getJobDetailForManagerTask.cancel(true);
        if (getImageTask != null)
            getImageTask.cancel(true);

        if (getFormDataListByJobTask != null)
            getFormDataListByJobTask.cancel(true);

        if (getJobAssignChangeListTask != null)
            getJobAssignChangeListTask.cancel(true);

        if (procJobModifyTask != null)
            procJobModifyTask.cancel(true);

        // Closes all loading dialogs before release.
        clearAllLoading();
        // Releases the shared task object created in onCreate.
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
	//////////////////////////////////////////////////////////////
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
											@NonNull int[] grantResults) {
		// Handles permission results: 6211 calls gsPhoneNumber again; 7000 saves the viewed photo
		// and 7001 the picked attachment when storage write was granted, or shows the permission
		// dialog with the denied names.
		boolean isShouldShow = false;
		String sNoAcess = "";
		switch (requestCode) {
			// callPhone checks the SIM again and asks for confirmation.
			case 6211: // call phone
				callPhone(gsPhoneNumber);
				break;
			// Photo save: sNoAcess gathers denied storage permissions joined by AppConfig.strDOT,
			// and isShouldShow is set when the system will not show its rationale for a
			// permission.
			case 7000: // save photo
				// If request is cancelled, the result arrays are empty.
				if (permissions != null && grantResults != null) {
					// The arrays are walked by index, so grantResults is expected to be at least
					// as long as permissions.
					for(int i=0; i < permissions.length; i++) {
						String permission = permissions[i];
						int grantResult = grantResults[i];
						if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
							if(grantResult != PackageManager.PERMISSION_GRANTED) {
								sNoAcess += (sNoAcess.equalsIgnoreCase("")? "" : AppConfig.strDOT) + permissions[i];
							}
						}
						// isShouldShow is passed to showPermissionDialog.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
							isShouldShow = true; // 拒絕權限 是否不再詢問
						}
					}
				}
				// An empty permissions array, as for a cancelled request, counts as a denied
				// storage permission.
				if (permissions != null && permissions.length == 0){
					sNoAcess = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					isShouldShow = true; // 拒絕權限 是否不再詢問
				}

				// With nothing denied, the photo at gsImageFilePath is saved.
				if(sNoAcess.equalsIgnoreCase("")){
					saveImageToSDCard(this, gsImageFilePath);
				}else{
					alertDialogHelper.showPermissionDialog(getResources().getString(R.string.permission_msg_action_SavePhoto),	sNoAcess, false, isShouldShow);
				}
				break;
			// Attachment save works like the photo case but saves gsAttachFileID through
			// callSaveFileToSDCardDownload and shows any error it returns.
			case 7001: // save attachment
				if (permissions != null && grantResults != null) {
					for(int i=0; i < permissions.length; i++) {
						String permission = permissions[i];
						int grantResult = grantResults[i];
						if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
							if(grantResult != PackageManager.PERMISSION_GRANTED) {
								sNoAcess += (sNoAcess.equalsIgnoreCase("")? "" : AppConfig.strDOT) + permissions[i];
							}
						}
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
							isShouldShow = true; // 拒絕權限 是否不再詢問
						}
					}
				}
				if (permissions != null && permissions.length == 0){
					sNoAcess = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					isShouldShow = true; // 拒絕權限 是否不再詢問
				}

				// An empty sNoAcess means storage write was granted.
				if(sNoAcess.equalsIgnoreCase("")){
					String sErrMsg = callSaveFileToSDCardDownload(gsAttachFileID);
					if(!isEmptyString(sErrMsg)){
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert) ;
					}
				}else{
					alertDialogHelper.showPermissionDialog(getResources().getString(R.string.permission_msg_action_SavePhoto),	sNoAcess, false, isShouldShow);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	//////////////////////////////////////////////////////////////
	@Override
	public void onResume() {
		// Only logs; the screen reloads on results, not on resume.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
		super.onResume();
	}
	//////////////////////////////////////////////////////////////
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the flags getCacheData reads back after the system recreates the screen.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Marks that the system destroyed the screen, which getCacheData reads into isSysRecovery.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
		outState.putString("BUNDLE_ASSIGNED_USER_SN", sASSIGNED_USER_SN);
		outState.putString("BUNDLE_P_SV_CHK_PERMISSION", chk_permission);
	}
	//////////////////////////////////////////////////////////////
	public void reflashJobContentAidData(ListView listView) {
		//////////////////////////////////////////////////////////////////
		MyAdapter adapter = null;
		// Fills a list with the content aid phrases from the local database; a null list shows a
		// toast and leaves the list empty.
		listView.setAdapter(null);
		// The list is cleared first, so a failed load leaves no stale rows.
		lstAid = AppUtility.baseDBHelper.getAidList(ItemAid.eAidType.vocab_content);
		if(lstAid == null){
			showToast(getResources().getString(R.string.schedule_detail_upd_content_aid_msg_empty), Gravity.CENTER);
			return;
		}
		// MyAdapter reads lstAid, which was just set.
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		//////////////////////////////////////////////////////////////////
	}
	//////////////////////////////////////////////////////////////
	public void rotateView(boolean bVision) {
		// Starts or stops the load-all spinner: true spins the icon endlessly with a two-second
		// turn and shows the waiting text; false hides it and clears isLoadImage.
		if (bVision) {
			// Pivots at the centre of the icon and turns from 360 to 0 degrees, which is
			// anticlockwise.
			RotateAnimation mRotateAnimation = new RotateAnimation(360.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setDuration(2000);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			ivGetAllImage.setAnimation(mRotateAnimation);
			tvGetAllImage.setText(getResources().getString(R.string.src_uti_msgImageLoadWaiting));
			mRotateAnimation.startNow();
			ivGetAllImage.setVisibility(View.VISIBLE);
		} else {
			// Stopping also ends the batch guard, so the load-all button works again.
			ivGetAllImage.setVisibility(View.GONE);
			tvGetAllImage.setText(getResources().getString(R.string.schedule_Detail_get_all_image));
			ivGetAllImage.clearAnimation();
			isLoadImage = false;
		}
	}
	//////////////////////////////////////////////////////////////
	public void runGetImageProcess(){
		// Queues every thumbnail that is neither finished nor loading onto the pool. Each task
		// shows a loading image, downloads the thumbnail to the small photo path, then shows it or
		// a failure image on the main thread; the last task to end stops the spinner.
		iErrCount = 0;
		TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess", "start");
		rotateView(true);
		// Entries are marked loading before submission, so a second call skips them.
		for (int i = 0; i < lstItemLoadImage.size(); i++) {
			// Failed and never-loaded entries are both queued, which gives failed images a retry.
			if(!(lstItemLoadImage.get(i).getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadfinish ||
					lstItemLoadImage.get(i).getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoading)){
				// iLoadImageCount is incremented on the main thread and decremented on pool
				// threads.
				lstItemLoadImage.get(i).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
				iLoadImageCount++;
			}else{
				continue;
			}

			// The index is copied into a final local for the task.
			final int intFinal = i;
			// Tasks run three at a time; the rest wait in the pool queue.
			service.submit(new Runnable() {
				// Per-task error count; any failure marks this image failed and adds one to
				// iErrCount.
				int iErrCountS = 0;
				@Override
				public void run() {
					TraceUtility.traceData(TraceUtility.TraceType.info, TAG + "當前線程：", Thread.currentThread().getName());
					// View changes are posted to the main thread because views must not be touched
					// from pool threads.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Drawable mDrawable = getResources().getDrawable(R.drawable.loadingimg);
							lstItemLoadImage.get(intFinal).getView().setImageDrawable(mDrawable);
						}
					});

					Map<String, Object> getImageResult = null;
					try {
						// The attachment is fetched from the list by index on the pool thread.
						ItemTraceNoteAtt mItemTraceNoteAtt = (ItemTraceNoteAtt)lstItemLoadImage.get(intFinal).getItemAtt();
						final String strFileName = mItemTraceNoteAtt.getFile_id();
						final String att_thumbnail = mItemTraceNoteAtt.getAtt_thumbnail();
						// Saved under the file id in the small photo folder, the same path the
						// file view listener checks.
						String strSavePath = imageFileUtility.getSmallPhotoPath() + "/" + strFileName;
						TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".getImage", "url=" + att_thumbnail);
						// Downloads with the stored login token, and the result map holds ERRMSG
						// and IMAGE.
						getImageResult = AppUtility.dataprocess.downloadImage(att_thumbnail, null,
								appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true),
								AppApiUtility.AppAsyncTaskCode.tc_GetImage, null, strSavePath);
						// An empty ERRMSG means success; a missing entry throws and is counted as
						// a failure by the catch below.
						if(getImageResult.get("ERRMSG").equals("")){
							Drawable bmp = (Drawable)getImageResult.get("IMAGE");
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetImageProcess.strFileName=" + strFileName);
							// On success the attachment is marked downloaded, the small image is
							// shown, and the original-size label follows isOriginalBigPhoto.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									mItemTraceNoteAtt.setApp_is_download_tb("Y");
									mItemTraceNoteAtt.setAtt_path(strFileName);
									lstItemLoadImage.get(intFinal).getView().setImageDrawable(imageFileUtility.getSmallDrawable(strFileName));
									lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
									TextView tvOriginalSize = (TextView) lstItemLoadImage.get(intFinal).getView().getTag(R.id.tag_image_view_original);
									if(tvOriginalSize != null){
										if(imageFileUtility.isOriginalBigPhoto(strFileName)){
											tvOriginalSize.setVisibility(View.VISIBLE);
										}else{
											tvOriginalSize.setVisibility(View.GONE);
										}
									}
								}
							});
						} else{
							// A non-empty error message counts as a failure.
							++iErrCountS;
							TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess：", "未知錯誤!");
						}

					}catch (Exception e){
						// The logged text is the ERRMSG when a result exists, otherwise the
						// exception.
						++iErrCountS;
						TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess：",
								getImageResult != null ? String.valueOf(getImageResult.get("ERRMSG")) : e.toString());
					}
					// A failed image gets the failure drawable and status, so the next batch
					// retries it.
					if(iErrCountS > 0){
						iErrCount++;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								Drawable mDrawable = getResources().getDrawable(R.drawable.loadfail);
								lstItemLoadImage.get(intFinal).getView().setImageDrawable(mDrawable);
								lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
							}
						});
					}

					if(iErrCount > 10){
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					// The task that brings the count to zero posts the spinner stop.
					iLoadImageCount--;
					if(iLoadImageCount == 0){
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								rotateView(false);
							}
						});
					}
				}
			});
		}
		// Nothing was queued, so the spinner stops at once.
		if(iLoadImageCount == 0){
			rotateView(false);
		}
	}
	//////////////////////////////////////////////////////////////
	public void showCancelDialog(final Handler aHandler){
		// Builds the cancel dialog. It needs a loaded job: without one it shows a toast and
		// returns before the dialog is shown. The confirm button rejects a blank reason, then
		// sends the serialized cancel data to the handler as message 2006; both close buttons send
		// 2004.
		alertdig_action = new Dialog(this, R.style.mydialog);
		FrameLayout dialogFrame = new FrameLayout(this);
		View alertView = LayoutInflater.from(this).inflate(R.layout.fragment_dialog_cancel_job, dialogFrame, false);
		TextView tvTitle = alertView.findViewById(R.id.fragment_dialog_cancel_job_tv_title);
		final EditText edtCancelContent = alertView.findViewById(R.id.fragment_dialog_cancel_job_edtCancelContent);
		final TextView tvContentCount = alertView.findViewById(R.id.fragment_dialog_cancel_job_tvContentCount);
		ImageButton ibExit = alertView.findViewById(R.id.fragment_dialog_cancel_job_ib_exit);
		LinearLayout llFinish = alertView.findViewById(R.id.fragment_dialog_cancel_job_ll_finish);
		Button btnFinish = alertView.findViewById(R.id.fragment_dialog_cancel_job_btn_finish);
		Button btnCancel = alertView.findViewById(R.id.fragment_dialog_cancel_job_btn_cancel);
		// The counter reads length/max, using the maximum from resources, e.g. '0/' followed by
		// that number.
		tvContentCount.setText("0/" + getResources().getInteger(R.integer.fragment_dialog_cancel_job_edtCancelContent_MaxLen));
		edtCancelContent.setText("");

		// A fresh cancel object is built for every dialog, with the job SN filled in.
		itemCancelJob = new ItemCancelJob();
		if(itemJobsInfo != null){
			itemCancelJob.setJob_sn(itemJobsInfo.getJob_sn());	// 工單作業碼預帶
			itemCancelJob.setReason("");
		}else{
			showToast(getResources().getString(R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);
			return;
		}

		// Exit and cancel both hide the keyboard and send 2004, which dismisses the dialog.
		ibExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputWindow(schedule_manage_detail.this, v);
				Message message = new Message();
				message.what = 2004;
				aHandler.sendMessage(message);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputWindow(schedule_manage_detail.this, v);
				Message message = new Message();
				message.what = 2004;
				aHandler.sendMessage(message);
			}
		});
		// Confirm keeps the dialog open; the cancel reply dismisses it after success.
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputWindow(schedule_manage_detail.this, v);
				String cancelContent = edtCancelContent.getText().toString();
				// Whitespace-only reasons are rejected with a toast.
				if(cancelContent.trim().equalsIgnoreCase("")){
					showToast(schedule_manage_detail.this.getResources().getString(R.string.schedule_Detail_msg_cancel_content_empty), Gravity.BOTTOM);
					return;
				}
				// The untrimmed text is sent as the reason.
				itemCancelJob.setReason(cancelContent);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("BUNDLE_CANCEL_JOB_DATA", ItemCancelJob.convItemToString(itemCancelJob));
				message.setData(bundle);
				message.what = 2006;
				aHandler.sendMessage(message);
			}
		});

		edtCancelContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Updates the counter after each edit, e.g. 12 characters show '12/' followed by
				// the maximum.
				tvContentCount.setText(s.length() + "/" + getResources().getInteger(R.integer.fragment_dialog_cancel_job_edtCancelContent_MaxLen));
			}
		});

		// The dialog cannot be closed by touching outside or by the back key, only by its buttons.
		alertdig_action.setContentView(alertView);
		alertdig_action.setCanceledOnTouchOutside(false);
		alertdig_action.setCancelable(false);
		alertdig_action.show();
	}
	//////////////////////////////////////////////////////////////
	public void showJobMsgDialog(){
		// Opens the message note screen for the job from a worker thread; it needs a loaded job.
		if(itemJobsInfo == null) {
			showToast(getResources().getString(R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);
			return;
		}
		// The screen is started through mGetResult, whose return does not reload this screen.
		mThread_Action = new Thread(){
			@Override
			public void run(){
				Bundle bundle = new Bundle();
				Intent i = new Intent();
				bundle.putString("BUNDLE_JobSn", itemJobsInfo.getJob_sn());		// 工單作業碼
				bundle.putSerializable("BUNDLE_NOTE_TYPE", ItemTraceNote.NoteType.JobMsg); //訊息細節
				bundle.putBoolean("BUNDLE_IS_SEND_ONLINE", true); //是否要發送
				bundle.putBoolean("BUNDLE_IS_FROM_MANAGER", true); //是否從主管進入
				bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
				i.putExtras(bundle);
				i.setClass(schedule_manage_detail.this, schedule_note.class);
				mGetResult.launch(i);
				// closeLoading is posted once the screen has been started.
				runOnUiThread(() -> closeLoading());
			}
		};
		mThread_Action.start();
	}
	//////////////////////////////////////////////////////////////
	public void showReNewJob(String strSrcJobSn, List<ItemTemplateObject> itemTemplateObject, String Custom_SLA){
		// Opens the new-job screen for renew or copy with today's date as default. The job type is
		// PI for inspection jobs, EQU for jobs with equipment, otherwise JOB; request code 131.
		String strDefDate = DateTimeUtility.getDateString(new Date());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_DEF_DATE", strDefDate);
		// isPiJob is checked first, so an inspection job with equipment is still treated as PI.
		if(isPiJob){
			bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.PI.getCode());
		}else if(!isEmptyString(itemJobsInfo.getEqu_code())){
			bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.EQU.getCode());
		}else{
			bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.JOB.getCode());
		}
		// The source job SN comes from the template reply, not from this screen's job.
		bundle.putString("BUNDLE_SRC_JOB_SN", strSrcJobSn);		// 父工單作業碼
		bundle.putString("BUNDLE_Custom_SLA", Custom_SLA);		// 客戶SLA
		bundle.putString("BUNDLE_TEMPLATE_DATA", ItemTemplateObject.convListToString(itemTemplateObject));		// 工單存在的模板
		bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		intent.putExtras(bundle);
		// CLEAR_TOP reuses an existing new-job screen in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(mContext, schedule_jobadd.class);
		// A return with result 10000 or 10100 would reload this job through onActivityResult.
		startActivityForResult(intent, 131);
	}
	//////////////////////////////////////////////////////////////

	public void showSendBackJobDialog() {

		// Opens the send-back screen with request code 400. Its parameters ask for status P and
		// carry the current progress, whose description is replaced by the local base-code name
		// when the SN matches.
		final ParamUpdJobStatus paramUpdJobStatus = new ParamUpdJobStatus();

		if (itemJobsInfo != null) {
			paramUpdJobStatus.setJob_sn(itemJobsInfo.getJob_sn());
			// Sending back moves the job to status P.
			paramUpdJobStatus
					.setJob_status(ItemJobsInfo.JobStatusCode.P.getCode());
			paramUpdJobStatus.setJob_proc_status_sn(itemJobsInfo
					.getJob_proc_status_sn());
			paramUpdJobStatus.setJob_proc_status_desc(itemJobsInfo
					.getJob_proc_status_desc());

			// Progress names come from the local base codes, so a renamed progress shows its
			// current name.
			List<ItemAppBaseCode> itemAppBaseCodeList = AppUtility.baseDBHelper
					.getBaseCodeListByType(ItemAppBaseCode.BaseCodeType.proc_status);
			if ((itemAppBaseCodeList != null)
					&& (!isEmptyString(paramUpdJobStatus
							.getJob_proc_status_sn()))) {
				// The first matching code wins.
				for (int i = 0; i < itemAppBaseCodeList.size(); i++) {
					if (paramUpdJobStatus.getJob_proc_status_sn()
							.equalsIgnoreCase(
									itemAppBaseCodeList.get(i).getCode_key())) {
						paramUpdJobStatus
								.setJob_proc_status_desc(itemAppBaseCodeList
										.get(i).getCode_name());
						break;
					}
				}
			}

			// 設定呼叫端
			paramUpdJobStatus.setApp_call_activity(TAG);

			// The loading dialog is closed by the worker after the screen is started.
			showLoading(schedule_manage_detail.this,
					LoadingMessage.msgProcessWaiting, false, null);

			// Parameters travel as text in the intent.
			final String sParamData = ParamUpdJobStatus
					.convItemToString(paramUpdJobStatus);

			// Create a new Thread
			mThread_Action = new Thread() {
				// The screen is started from a worker thread.
				public void run() {
					Bundle bundle = new Bundle();
					Intent itent = new Intent();
					bundle.putString("BUNDLE_P_PARAM_UPD_JOB_STATUS",
							sParamData);
					bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
					itent.putExtras(bundle);
					itent.setClass(schedule_manage_detail.this,
							schedule_detail_send_back_job.class);

					// Result 10000, 10100, 116, 119 or 105 reloads this screen.
					startActivityForResult(itent, 400);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeLoading();
						}
					});
				}
			};
			mThread_Action.start();
		} else {
			String strMsg = getResources().getString(
					R.string.schedule_Detail_msg_change_job_time_jobempty);
			showToast(strMsg, Gravity.BOTTOM);
		}
	}

	public void showUpdateJobProcStatusPage() {

		// Opens the progress update screen with request code 401. It builds the same parameters as
		// send back, except that no target status is set and the caller tag is schedule_detail's
		// TAG.
		final ParamUpdJobStatus paramUpdJobStatus = new ParamUpdJobStatus();

		if (itemJobsInfo != null) {
			paramUpdJobStatus.setJob_sn(itemJobsInfo.getJob_sn());
			paramUpdJobStatus.setJob_proc_status_sn(itemJobsInfo
					.getJob_proc_status_sn());
			paramUpdJobStatus.setJob_proc_status_desc(itemJobsInfo
					.getJob_proc_status_desc());

			// Same base-code lookup as the send back path.
			List<ItemAppBaseCode> itemAppBaseCodeList = AppUtility.baseDBHelper
					.getBaseCodeListByType(ItemAppBaseCode.BaseCodeType.proc_status);
			if ((itemAppBaseCodeList != null)
					&& (!isEmptyString(paramUpdJobStatus
							.getJob_proc_status_sn()))) {
				for (int i = 0; i < itemAppBaseCodeList.size(); i++) {
					if (paramUpdJobStatus.getJob_proc_status_sn()
							.equalsIgnoreCase(
									itemAppBaseCodeList.get(i).getCode_key())) {
						paramUpdJobStatus
								.setJob_proc_status_desc(itemAppBaseCodeList
										.get(i).getCode_name());
						break;
					}
				}
			}

			// 設定呼叫端
			paramUpdJobStatus.setApp_call_activity(schedule_detail.TAG);

			// Closed by the worker after the screen starts.
			showLoading(schedule_manage_detail.this,
					LoadingMessage.msgProcessWaiting, false, null);

			final String sParamData = ParamUpdJobStatus
					.convItemToString(paramUpdJobStatus);

			// Create a new Thread
			mThread_Action = new Thread() {
				public void run() {
					Bundle bundle = new Bundle();
					Intent itent = new Intent();
					bundle.putString("BUNDLE_P_PARAM_UPD_JOB_STATUS",
							sParamData);
					bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
					itent.putExtras(bundle);
					itent.setClass(schedule_manage_detail.this,
							schedule_detail_upd_job_proc_status.class);

					// Started from a worker thread; the returned result codes reload this screen
					// as above.
					startActivityForResult(itent, 401);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeLoading();
						}
					});
				}
			};
			mThread_Action.start();
		} else {
			String strMsg = getResources().getString(
					R.string.schedule_Detail_msg_change_job_time_jobempty);
			showToast(strMsg, Gravity.BOTTOM);
		}
	}


	private void launchEquipDetailInfoDetail(String equ_code, String cust_id, String strTriggerNowActionStatus) {
		// Opens the equipment detail with the given codes, online data, customer and equipment
		// query mode, the flow flag, an optional preset action and the job's contract code;
		// request code 8503.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEquipmentInfo");
		Bundle itemBundle = new Bundle();
		Intent itemIntent = new Intent();
		itemBundle.putString("BUNDLE_EQU_CODE", equ_code);
		itemBundle.putString("BUNDLE_CUST_ID", cust_id); // 客戶代碼
		// false means the detail reads online data rather than offline data.
		itemBundle.putBoolean("BUNDLE_IsOfflineEquInfo", false); // 是否為離線閱覽資料
		itemBundle.putBoolean("BUNDLE_IS_CUST_QUERY", true); // 是否為單位調閱查詢
		itemBundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", isFromFlow); // 是否由流程進入
		itemBundle.putBoolean("BUNDLE_IS_EQU_QUERY", true); // 是否為設備調閱查詢

		// An empty action opens the detail without a preset action; the contract button passes the
		// Contract action name.
		itemBundle.putString("BUNDLE_TRIGGER_NOW_ACTION_STATUS", strTriggerNowActionStatus);

		//新增契約編號，檢查督導執行的設備是否完成查核
		itemBundle.putString("BUNDLE_CONTRACT_CODE", itemJobsInfo.getContract_code());

		itemBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		itemIntent.putExtras(itemBundle);
		itemIntent.setClass(schedule_manage_detail.this, equipment_data_detail.class);
		// Result 8503 has no case in onActivityResult.
		startActivityForResult(itemIntent, 8503);
	}

	//查詢圖片Task
	public class ImageViewListener implements View.OnClickListener {
		/**
		 * Viewer for one note's images: tapping a thumbnail opens a full-screen dialog that shows
		 * the big photo in a WebView, downloading it first when needed, with arrows to step
		 * through the note's attachments.
		 */
		private Context contextMAM;
		private ProgressBar pbImage;
		private TextView tvOriginal;
		private WebView wvImage;
		private List<ItemTraceNoteAtt> lstAttInfo;
		private ItemTraceNoteAtt itemTraceNoteAtt;
		/**
		 * Set once an image has been requested from the server in this viewer.
		 */
		private boolean isImageFromServer = false;
		/**
		 * Its own task object, so progress and results go to handler_img rather than the screen's
		 * main handler.
		 */
		private AppAsyncTask appAsyncTask_img;
	    
		/**
		 * Keeps the note's attachment list so the arrows can move through it.
		 */
		public ImageViewListener(Context contextMAM, List<ItemTraceNoteAtt> lstAttInfo){
			this.contextMAM = contextMAM;
			this.lstAttInfo = lstAttInfo;

	        // handler_img is a field initializer, so it already holds its value when this
	        // constructor body runs.
	        appAsyncTask_img = new AppAsyncTask(contextMAM, handler_img);
		}

		//取得圖片資料
		private void getImage( String strUrlImage, final String strFilePathName, String strIndex) {
			// Requests the big photo on the UI thread; the task reports progress and the result to
			// handler_img.
			schedule_manage_detail.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// handler_img does not reset this state; the next request method overwrites
					// it.
					nowJobAssignStatus = NowJobAssignStatus.getImage;
					getImageTask = appAsyncTask_img.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
					getImageTask.execute(strUrlImage, strFilePathName, strIndex);
				}
			});
		}

		/**
		 * Progress and result messages for the big photo: start and progress drive the progress
		 * bar, end hides it, and the result case shows the image or marks it failed.
		 */
		private Handler handler_img = new Handler() {
			public void handleMessage(final Message msg) {
				final Bundle bMQ = msg.getData();

				// These codes match the dialog and result codes of the image task.
				switch (msg.what) {
					// progress update
					case 10103:
						int intRate = 0;
						// A missing rate leaves the bar at 0.
						if (bMQ.containsKey("AsyncDialogRate")){
							intRate = bMQ.getInt("AsyncDialogRate");
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
						if (pbImage != null){
							pbImage.setProgress(intRate);
						}

						break;
					// task started
					case 10101:
						// The task code is read only for logging.
						AppApiUtility.AppAsyncTaskCode appAsyncTaskCode_S_BackID = null;
						String strAsyncTask_S_BackID = "";
						if (bMQ.containsKey("AsyncTask")) {
							strAsyncTask_S_BackID = bMQ.getString("AsyncTask");
							appAsyncTaskCode_S_BackID = AppApiUtility.AppAsyncTaskCode
									.getAppAsyncTaskCode(strAsyncTask_S_BackID);
						}
						int intRate_S_BackID = 0;
						if (bMQ.containsKey("AsyncDialogRate")) {
							intRate_S_BackID = bMQ.getInt("AsyncDialogRate");
						}
						// A missing or unknown code becomes tc_None.
						if (appAsyncTaskCode_S_BackID == null) {
							appAsyncTaskCode_S_BackID = AppApiUtility.AppAsyncTaskCode.tc_None;
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode="
										+ strAsyncTask_S_BackID);
						if (pbImage != null){
							pbImage.setVisibility(View.VISIBLE);
							pbImage.setProgress(intRate_S_BackID);
						}

						break;
					// task ended
					case 10102:
						// End: the bar is filled and hidden whatever the code.
						AppApiUtility.AppAsyncTaskCode appAsyncTaskCode_E_BackID = null;
						if (bMQ.containsKey("AsyncTask")) {
							appAsyncTaskCode_E_BackID = AppApiUtility.AppAsyncTaskCode
									.getAppAsyncTaskCode(bMQ
											.getString("AsyncTask"));
						}
						if (appAsyncTaskCode_E_BackID == null) {
							appAsyncTaskCode_E_BackID = AppApiUtility.AppAsyncTaskCode.tc_None;
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"MSG_SET_DIALOG_E_BACK.intRate=" + 0);
						// The bar exists only once a viewer is open.
						if (pbImage != null){
							pbImage.setProgress(100);
							pbImage.setVisibility(View.GONE);
						}
						break;
					// image download result
					case 10080:
						// AsyncData carries the index in lstItemLoadImage sent with the request.
						boolean blnLStatus = bMQ.getBoolean("AsyncStatus");
						String strIndex = bMQ.getString("AsyncData");
						boolean isNoNetWork = bMQ.getBoolean("AsyncNoNetwork");
						String strMsg = bMQ.getString("AsyncErrMsg");

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNoNetWork=" + isNoNetWork);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strIndex=" + strIndex);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnLStatus=" + blnLStatus);
						// On success the attachment is marked downloaded, the thumbnail list is
						// updated, and the big photo is shown.
						if (blnLStatus) {
							itemTraceNoteAtt.setApp_is_download("Y");
							setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadfinish);

							// The path is kept so the download button saves this image.
							gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();

							// The page is loaded into the WebView configured in onClick, which has
							// zoom enabled.
							wvImage.loadDataWithBaseURL("http://noneed.url",
									AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8",
									"about:blank");

							// The original-size label follows the big photo.
							if (tvOriginal != null){
								if(imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
									tvOriginal.setVisibility(View.VISIBLE);
								}else{
									tvOriginal.setVisibility(View.GONE);
								}
							}
						} else {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
							// A failure without a message uses the default image error.
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_GetImage_default);
							}
						}
						// Any message is shown and marks the thumbnail failed, even when the
						// status reported success.
						if (!strMsg.equalsIgnoreCase("")) {
							showToast(strMsg, Gravity.BOTTOM);
							setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadFail);
						}

						break;
				}
			}
		};
		
		private void setItemLoadImageListStatus(String strIndex, ItemLoadImage.emLoadingStatus emLoadingStatus){
			// Updates one thumbnail entry by index. Entries already marked downloaded are left
			// alone; on finish the big photo is copied to the small folder and shown as the
			// thumbnail.
			if (lstItemLoadImage != null) {
				// Integer.valueOf throws on a non-numeric index.
				int intIndex = Integer.valueOf(strIndex);
				ItemLoadImage itemLoadImage = lstItemLoadImage.get(intIndex);
				ItemTraceNoteAtt itemTmpTraceNoteAtt = (ItemTraceNoteAtt)itemLoadImage.getItemAtt();

				// Only entries not yet downloaded change, so a later failure cannot override a
				// finished thumbnail.
				if(!isStringEqualsIgnoreCase(itemTmpTraceNoteAtt.getApp_is_download_tb(), "Y")) {
					if(emLoadingStatus == ItemLoadImage.emLoadingStatus.isLoadfinish){
						String strImgSn = itemTmpTraceNoteAtt.getFile_id();

						// The small copy is what the thumbnail row shows.
						imageFileUtility.copyBigPhotoToSmall(strImgSn);

						itemTmpTraceNoteAtt.setApp_is_download_tb("Y");
						itemTmpTraceNoteAtt.setAtt_path(strImgSn);

						lstItemLoadImage.get(intIndex).getView().setImageDrawable(imageFileUtility.getSmallDrawable(strImgSn));
						lstItemLoadImage.get(intIndex).setLoadingStatus(emLoadingStatus);
					}
					// Failure and other statuses are stored here as well.
					lstItemLoadImage.get(intIndex).setLoadingStatus(emLoadingStatus);
				}
			}
		}

        /**
         * Opens the viewer for the tapped thumbnail. The view's plain tag is the position in
         * lstAttInfo and its load tag the index in lstItemLoadImage; the arrows move both by one,
         * so a note's thumbnails are expected to sit next to each other in lstItemLoadImage.
         */
        @Override
        public void onClick(View v) {
            // Rapid repeat taps are ignored.
            if(!isClickOverCheckTime(new Date().getTime())){
                return;}

            /*********** 檢查webview.Core.apk是否存在 ***************/
            if(!isExistWebViewCore()){
                // Without the WebView core an error is shown and no viewer opens.
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                        getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
                        false, AlertDialogHelper.MessageType.alert);
                return;
            }

            // The viewer layout is inflated from the listener's context.
            LayoutInflater layoutinflater = (LayoutInflater)contextMAM.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Full-size params let the content fill the dialog window.
            View ImageViewDialog = layoutinflater.inflate(R.layout.schedule_note_imageview,(ViewGroup)findViewById(R.id.schedule_note_imageview_llImageViewAll));
            ImageViewDialog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            //get current image info
            itemTraceNoteAtt = lstAttInfo.get(Integer.valueOf(v.getTag().toString()));
            //image
            wvImage = (WebView) ImageViewDialog.findViewById(R.id.schedule_note_imageview_wvImage);
            // Each view clears the cache and loads without cache, so a new file at the same path
            // is shown.
            wvImage.clearCache(true);
            wvImage.getSettings().setSupportZoom(true);
            wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wvImage.getSettings().setBuiltInZoomControls (true);
            wvImage.getSettings().setAllowFileAccess(true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--start");
            wvImage.getSettings().setLoadWithOverviewMode(true);
            wvImage.getSettings().setUseWideViewPort(true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--end");
            // The login token is sent in the user-agent string as 'token=' followed by it.
            wvImage.getSettings().setUserAgentString("token="+ appMain.getParam(AppUtility.ParamKey.setting_login_token_savep ,true));
            // Both tags are copied to the WebView, which then tracks the current image as the
            // arrows move.
            wvImage.setTag(String.valueOf(v.getTag().toString()));
            // The load tag links the image to its thumbnail entry for status updates.
            wvImage.setTag(R.id.tag_img_load_id, String.valueOf(v.getTag(R.id.tag_img_load_id).toString()));
            pbImage = (ProgressBar) ImageViewDialog.findViewById(R.id.schedule_note_imageview_pbImage);
            pbImage.setVisibility(View.GONE);
            tvOriginal = (TextView)ImageViewDialog.findViewById(R.id.schedule_note_imageview_tvOriginal);

            String strFilePathName="";
            // The starting position decides which arrows show.
            final int intPost =Integer.valueOf(wvImage.getTag().toString());
            // Downloaded images show from the big photo folder at once; others start a download
            // into that folder and show a blank page meanwhile.
            if(itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")){
                gsImageFilePath = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getAtt_path();
                wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");


                if (tvOriginal != null){
                    if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
                        tvOriginal.setVisibility(View.VISIBLE);
                    }else{
                        tvOriginal.setVisibility(View.GONE);
                    }
                }

            }else{
                // Cleared so the download button has no path until this image arrives.
                gsImageFilePath = "";
                wvImage.loadUrl("about:blank");


                // The big photo is saved under the file id.
                strFilePathName = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getFile_id();

                if (tvOriginal != null){
                    tvOriginal.setVisibility(View.GONE);
                }

                // The load tag tells handler_img which thumbnail to update.
                getImage(itemTraceNoteAtt.getAtt_url() ,strFilePathName,wvImage.getTag(R.id.tag_img_load_id).toString());
                isImageFromServer = true;

            }

            // The description is shown read-only.
            final EditText edtRemark = (EditText)ImageViewDialog.findViewById(R.id.schedule_note_imageview_edtRemark);
            edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
            // The field is disabled, though the arrows still copy its text back to the attachment.
            edtRemark.setEnabled(false);

            ((ImageButton)ImageViewDialog.findViewById(R.id.schedule_note_imageview_ibExit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the viewer held in the outer dialog field.
                    dialog.dismiss();
                }
            });
            ((ImageButton)ImageViewDialog.findViewById(R.id.schedule_note_imageview_ibDownLoad)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isClickOverCheckTime(new Date().getTime())){
                        return;}

                    getOuterActivity().hideSoftInputWindow(contextMAM,v);
                    // Saves the image at gsImageFilePath, which is empty while an image is still
                    // downloading.
                    saveImageToSDCard(schedule_manage_detail.this,gsImageFilePath);

                }
            });
            final ImageView ivPre = (ImageView)ImageViewDialog.findViewById(R.id.schedule_note_imageview_ivPre);
            final ImageView ivNext = (ImageView)ImageViewDialog.findViewById(R.id.schedule_note_imageview_ivNext);

            // The first image hides the back arrow and the last hides the forward arrow; INVISIBLE
            // keeps their space.
            if (intPost <=0){
                ivPre.setVisibility( View.INVISIBLE);
            }
            // With one image both arrows hide.
            if (intPost>=(lstAttInfo.size() -1)){
                ivNext.setVisibility( View.INVISIBLE);
            }
            ivPre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Back arrow: steps one image back, downloading it when needed, and hides
                    // itself on reaching the first.
                    if(!isClickOverCheckTime(new Date().getTime())){
                        return;}
                    ivNext.setVisibility(View.VISIBLE);
                    // Copies the shown description back to the attachment before moving.
                    itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+"wvImage.pre", wvImage.getTag().toString());
                    // Both tags are parsed back from text.
                    int i =Integer.valueOf(wvImage.getTag().toString());
                    int intLoadTag = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());
                    // Nothing happens at the first image.
                    if (i>0){
                        i = i -1;
                        intLoadTag = intLoadTag -1;
                        // Reaching the first image hides the arrow.
                        if (i<=0){
                            v.setVisibility( View.GONE);
                        }
                        // The current attachment moves with the position, and handler_img uses it
                        // on its next result.
                        itemTraceNoteAtt = lstAttInfo.get(i);
                        wvImage.setTag(String.valueOf(i));
                        wvImage.setTag(R.id.tag_img_load_id, String.valueOf(intLoadTag));

                        String strFilePathName="";
                        // Same choice as on open: a downloaded image shows at once, otherwise it
                        // is fetched.
                        if(itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")){
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".ImageViewListener.getBIGPHOTO_Path", imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getAtt_path());
                            gsImageFilePath = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getAtt_path();
                            wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
                            if (tvOriginal != null){
                                if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())){
                                    tvOriginal.setVisibility(View.VISIBLE);
                                }else{
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".ImageViewListener.getURL", itemTraceNoteAtt.getAtt_url());
                            gsImageFilePath = "";
                            wvImage.loadUrl("about:blank");

                            strFilePathName = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getFile_id();
                            if (tvOriginal != null){
                                tvOriginal.setVisibility(View.GONE);
                            }
                            getImage(itemTraceNoteAtt.getAtt_url() ,strFilePathName,wvImage.getTag(R.id.tag_img_load_id).toString());
                            isImageFromServer = true;
                        }
                        edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
                    }

                }
            });

            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!isClickOverCheckTime(new Date().getTime())){
                        return;}
                    ivPre.setVisibility(View.VISIBLE);
                    // Forward arrow: same as back, in the other direction.
                    itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());
                    int i =Integer.valueOf(wvImage.getTag().toString());
                    int intLoadTag = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".ivNext.intPost", wvImage.getTag().toString());
                    // Nothing happens at the last image.
                    if (i<(lstAttInfo.size() -1)){
                        i = i+1;
                        intLoadTag= intLoadTag + 1;
                        // Reaching the last image hides the arrow.
                        if (i >=(lstAttInfo.size() -1) ){
                            v.setVisibility( View.GONE);
                        }
                        itemTraceNoteAtt = lstAttInfo.get(i);
                        // The position is stored as an Integer here and as text elsewhere; readers
                        // call toString, so both parse.
                        wvImage.setTag(Integer.valueOf(i));
                        wvImage.setTag(R.id.tag_img_load_id,String.valueOf(intLoadTag));


                        String strFilePathName="";
                        if(itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")){
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".ImageViewListener.getBIGPHOTO_Path", imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getAtt_path());
                            gsImageFilePath = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getAtt_path();
                            wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml( gsImageFilePath), "text/html", "UTF-8", "about:blank");
                            if (tvOriginal != null) {
                                if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path())) {
                                    tvOriginal.setVisibility(View.VISIBLE);
                                } else {
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".ImageViewListener.getURL", itemTraceNoteAtt.getAtt_url());
                            gsImageFilePath = "";
                            wvImage.loadUrl("about:blank");

                            strFilePathName = imageFileUtility.getBigPhotoPath()+"/"+itemTraceNoteAtt.getFile_id();
                            if (tvOriginal != null) {
                                tvOriginal.setVisibility(View.GONE);
                            }

                            getImage(itemTraceNoteAtt.getAtt_url() ,strFilePathName,wvImage.getTag(R.id.tag_img_load_id).toString());
                            isImageFromServer = true;

                        }
                        edtRemark.setText(itemTraceNoteAtt.getAtt_desc());

                    }

                }
            });

            // Deleting is not offered in this viewer.
            ImageView vivD = (ImageView)ImageViewDialog.findViewById(R.id.schedule_note_imageview_ivDelete);
            vivD.setVisibility(View.INVISIBLE);

            // The dialog uses the device default theme and holds the inflated layout.
            dialog = new AlertDialog.Builder(contextMAM, android.R.style.Theme_DeviceDefault).create();

            // The window attributes are copied from the dialog and applied back after show.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            getWindowManager().getDefaultDisplay();
            // getAttributes is read before show and applied after it.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The viewer can be closed only by its exit button.
            dialog.show();
            // The content is added with insets handled by the base activity.
            dialog.getWindow().setAttributes(layoutParams);
            ((AppBaseActivity)mContext).addDialogContentViewWithInsets(dialog,ImageViewDialog,layoutParams);

        }

        /**
         * Gives inner classes the outer activity.
         */
        final schedule_manage_detail getOuterActivity() {
            return schedule_manage_detail.this;
        }

	}

    /** More Job **/
    public enum JobMoreList {
        /**
         * Menu entries: the index is the row key in the 'more' menu, and the image and string ids
         * are the icon and label. none has no label and is skipped by setFunList.
         */
        none("none",0,R.drawable.app7,0),
        JobAssignChange("JobAssignChange",1,R.drawable.app15, R.string.upd_assign_person),
        JobCancel("JobCancel",2,R.drawable.app14, R.string.schedule_Detail_cancel_job_title),
        JobChangeInfo("JobChangeInfo",3,R.drawable.change_task_content, R.string.change_job_info),
        SendBackJob("SendBackJob",4,R.drawable.job_reject, R.string.schedule_detail_send_back_job),
        UpdateJobProcStatus("UpdateJobProcStatus",5,R.drawable.change_task_content, R.string.schedule_detail_update_job_process_status),
        JobAssignAddSelf("JobAssignAddSelf",6,R.drawable.app15, R.string.schedule_Detail_add_assigned_self_title),
        JobRenew("JobRenew",7,R.drawable.app5, R.string.schedule_detail_job_renew),
        CopyTask("CopyTask",8,R.drawable.app5, R.string.copy_task),
        StockQuery("StockQuery",9,R.drawable.app10, R.string.stock_query)
        ;

        private String code;
        private int index;
        private int intImageID;
        private int intStringID;

        private JobMoreList(String s, int index,int image ,int strid) {
            this.code = s;
            this.index = index;
            this.intImageID = image;
            this.intStringID = strid;
        }
        /**
         * Looks up the code by index, e.g. 2 gives 'JobCancel'; an unknown index gives null.
         */
        public static String getCode(int index) {
            for (JobMoreList jobStatus : JobMoreList.values()) {
                if (jobStatus.getIndex()==index) {
                    return jobStatus.code;
                }
            }
            return null;
        }

        /**
         * Case-insensitive lookup by code; no match gives null.
         */
        public static  JobMoreList getJobMoreList(String strCode) {
            for (JobMoreList jobStatus : JobMoreList.values()) {
                if (jobStatus.getCode().equalsIgnoreCase(strCode)) {
                    return jobStatus;
                }
            }
            return null;
        }
        public int getImageID() {
            return intImageID;
        }
        public int getIndex() {
            return index;
        }
        public int getStringID() {
            return intStringID;
        }
        public String getCode() {
            return code;
        }
        /**
         * As with emFunSet, the setters change the shared constant for the whole process.
         */
        public void setCode(String code) {
            this.code = code;
        }
        public void setImageID(int image_id) {
            this.intImageID = image_id;
        }
        public void setIndex(int index) {
            this.index = index;
        }
        public void setStringID(int string_id) {
            this.intStringID = string_id;
        }
    }

    //listview
    public final class ViewHolder{
        /**
         * Row view cache for MyAdapter, stored in the row's tag.
         */
        public LinearLayout llMessage;
        public LinearLayout llListItem;
        public TextView tvAidData;
        public ImageView ivSelect;
        public ImageView ivDelete;
        public LinearLayout llFavorite;
        public ImageView ivFavorite;
    }

    //listview adapter
    public class MyAdapter extends BaseAdapter {
        /**
         * Adapter over lstAid that shows each phrase's text with its id in the tag, and hides the
         * select, delete and favourite controls.
         */
        private LayoutInflater lifInflater;
        /**
         * Not read in the shown code.
         */
        private int prePosition = -1;

        public MyAdapter(Context context){
            this.lifInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Requires lstAid to be set; reflashJobContentAidData attaches the adapter only after
            // a non-null load.
            return lstAid.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse their holder; new rows inflate the layout and store one.
            ViewHolder holder = null;
            if(convertView==null) {

                holder = new ViewHolder();
                convertView = lifInflater.inflate(R.layout.schedule_note_aidlist_item, null);
                holder.llMessage = (LinearLayout)convertView.findViewById(R.id.schedule_note_aidlist_item_llMessage);
                holder.llListItem=(LinearLayout)convertView.findViewById(R.id.schedule_note_aidlist_item_llListItem);
                holder.tvAidData = (TextView)convertView.findViewById(R.id.schedule_note_aidlist_item_tvAidData);
                holder.ivSelect = (ImageView)convertView.findViewById(R.id.schedule_note_aidlist_item_ivSelect);
                holder.ivDelete = (ImageView)convertView.findViewById(R.id.schedule_note_aidlist_item_ivDelete);
                holder.llFavorite = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llFavorite);
                holder.ivFavorite = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivFavorite);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder) convertView.getTag();
            }

            // Every bind resets the message area to full width with weight 1.
            holder.llMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
            holder.tvAidData.setText(lstAid.get(position).getAidDesc().toString());
            holder.tvAidData.setTag(String.valueOf(lstAid.get(position).getAidID()));
            // Select, delete and favourite controls are hidden on every bind, so recycled rows
            // never show them.
            holder.ivSelect.setSelected(false);
            holder.ivSelect.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivFavorite.setVisibility(View.GONE);


            return convertView;
        }
    }

    /**
     * Enum Write Form Type
     * */
    public enum WriteFormType {
        JobForm, NormalForm
    }


}
