/*
 * Shows one job (work order), loaded from the local database by the serial number passed in
 * BUNDLE_JOBSN, and runs every action a user can take on it: reporting, closing, forms,
 * attachments, patrol-point check-ins by NFC or QR code, and the "more" menu entries. Server calls
 * go through AppAsyncTask, and their results come back as numbered messages to the handler field.
 * That handler saves data, shows errors and, when a response asks for a new login, records the
 * pending request in nowJobAssignStatus so the login result can run it again. refresh() rebuilds
 * the screen from the database on the UI thread after loads, after returns from child pages and
 * after JobDataRefresh broadcasts. Child pages get their input through bundles or through appMain
 * cache entries keyed by the next activity level index.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import callback.AttendCallback;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobNotFilledOut;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.nfc.NfcReader;
import app.dialog.FileTransferViewManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoCancelJob;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetFormDataListByJob;
import com.zallalio.servicejdc.app.info.InfoGetJobAssignChangeList;
import com.zallalio.servicejdc.app.info.InfoGetJobCanDelAssignList;
import com.zallalio.servicejdc.app.info.InfoGetJobRequiredFlowFormList;
import com.zallalio.servicejdc.app.info.InfoGetJobTemplate;
import com.zallalio.servicejdc.app.info.InfoJobsInfo;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobsListShowData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.io.File;
import java.util.Date;
import org.json.JSONArray;
import com.zallalio.servicejdc.app.schedule.custfeat.WeichuanStockQry;
import android.content.BroadcastReceiver;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.equipment.equipment_data_detail;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemSchedule;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.McpUtility;
import java.text.ParseException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import java.util.UUID;
import org.json.JSONException;
import android.util.DisplayMetrics;
import com.zallalio.servicejdc.app.info.item.ItemFormDataListInfos;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.schedule.traceimg.TraceImageBatchDownloadActivity;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.info.item.ItemAssignTo;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoPhone;
import com.zallalio.servicejdc.app.schedule.async.LaunchJobAssignChangeThread;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageHelper;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.DialogBigImageController;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.signing.signing_detail;
import com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import com.google.android.gms.maps.model.LatLng;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import android.Manifest;
import android.annotation.SuppressLint;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.zallalio.servicejdc.app.widget.nfc.ItemNFCdata;
import java.util.Map;
import java.util.concurrent.Executors;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;
import androidx.core.content.ContextCompat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import com.zallalio.servicejdc.app.info.param.ParamUpdJobStatus;
import com.zallalio.servicejdc.app.qrcode_scan;
import android.webkit.WebView;
import android.widget.ProgressBar;
import com.zallalio.servicejdc.app.report.report_JDCAttendance;
import com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.BaseAdapter;

/**
 * 工單明細(schedule_detail)
 */
/**工作明細
 類別代號：schedule
 */
/**
 * Activity showing a schedule's detail. It also hosts the attachment image viewer, the aid list
 * adapter and the "more" menu entries as inner types, all sharing the activity's fields.
 */
// 工單訊息
public class schedule_detail extends AppBaseActivity implements
		AttendCallback {
    /**
     * Log tag. It is also the caller name put into ParamUpdJobStatus for the send-back and status
     * pages, the caller tag passed to the batch image download page, and the suffix of
     * sKey_FileSave.
     */
    public static final String TAG = schedule_detail.class.getSimpleName();

	/**
	 * Full-screen image viewer dialog created by ImageViewListener.onClick. The viewer's exit
	 * button dismisses whatever dialog this field holds when it is pressed, so a second viewer
	 * opened later replaces the one the button closes.
	 */
	private Dialog dialog;

	/**
	 * Which server request is in flight. Each starter sets its value before executing the task.
	 * Each result case first resets it to none and, when the server answers '-2', stores it again
	 * and calls reLoginBack, so that case 10002 can run the same request once login succeeds.
	 */
	public enum NowJobAssignStatus {
		resetJobsInfo, getJobAddAssignList, getJobDelAssignList, getImage, getFormDataListByJob, getFormDataByReplyID, cancelJob, app_ConflictConfirm, upd_JobCust, getFlowDataDetail, getJobRequiredFlowFormList, getJobTemplateTask, copyTask, none
	};

	/**
	 * Starts as none. The result cases read "still none after parsing" as "no re-login pending",
	 * and only then close the loading dialog and show messages, so a pending login keeps the
	 * loading dialog up.
	 */
	private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

	/**
	 * Thumbnail size in pixels, taken once from the layout params of the template thumbnail in the
	 * first note row that getView builds. addShowAttList uses the height for every attachment
	 * thumbnail after that; a value of zero or less means "not captured yet".
	 */
	private int intImageHeightPixel = 0;
	private int intImageWidthPixel = 0;

	private LinearLayout llTaskNote = null;
	private LinearLayout llTaskAction = null;

	// 工單資訊

	private TextView tvJobStatus = null;

	private TextView tvProcStatus = null;

	// 工單編號
	private TextView tvJobId = null;
	private ImageView ivJobId = null;
	private ImageView ivPriority = null;

	// 客戶
	private TextView tvCust = null;
	private ImageView ivCustInfo = null;

	// 聯絡電話
	private ImageView ivCustPhone = null;

	// 位置
	private TextView tvLocation = null;
	private ImageView ivLocation = null;

	// 計劃排工
	private TextView tvDttmStart = null;
	private TextView tvDttmEnd = null;
	private TextView tvContent = null;
	private ImageView ivSchedule = null;
	private ImageView ivSchedule_dl = null;

	// 指派人員
	private TextView tvAssigned_user = null;

	// 工單設備
	private TextView tvEqu = null;
	private ImageView ivEquInfo = null;
	private ImageView ivFlowForm = null;

	// 期限
	private RelativeLayout rlDeadline = null;
	private TextView tvDeadline = null;

	// 工單法人實體
	private RelativeLayout rlContractId = null;
	private TextView tvContractId = null;
	private ImageView ivContractInfo = null;

	// 工單類別
	private RelativeLayout rlJobCategory = null;
	private TextView tvJobCategory = null;

	// 啟動 NFC 報到
	private RelativeLayout rlTaskReport = null;
	private Button btnTaskReport = null;

	// 任務結案
	private RelativeLayout rlTaskFinish = null;
	private Button btnTaskFinish = null;

	// 設備資料
	private RelativeLayout rlFormQuery = null;
	private Button btnFormQuery = null;

	// 巡檢設備位置
	private RelativeLayout rlPiRoute = null;
	private TextView tvPiRoute = null;
	private ImageView ivPiRoute = null;

	// 附加檔案
	private LinearLayout llFileAttachSingle = null;
	private LinearLayout llFileAttachMulti = null;
	private RelativeLayout rlFileAttach = null;
	private TextView tvFileAttach = null;
	private ImageView ivAssignForm = null;
	private Button btnBatchDownloadImage;

	// 公共表單
	private RelativeLayout rlPublinkForm = null;
	private TextView tvPublinkForm = null;
	private ImageView ivPublinkForm = null;

	// 可選表單
	private RelativeLayout rlOptionalForm = null;
	private TextView tvOptionalForm = null;
	private ImageView ivOptionalForm = null;

	// 工作流表單
	private RelativeLayout rlFlowForm = null;
	private TextView tvFlowForm = null;
	// 工單訊息
	private RelativeLayout rlMessage = null;
	// 指派表單
	private RelativeLayout rlAssignForm = null;
	private TextView tvAssignForm = null;

	// 實際到場時間
	private RelativeLayout rlJobDttmActual = null;
	private TextView tvJobDttmActual = null;

	// 待辦事項啟動日期
	private RelativeLayout rlDttmStart = null;
	// 待辦事項停止日期
	private RelativeLayout rlDttmEnd = null;

	/**
	 * Dialog style of the current JobsInfo request. startJobsInfoTask stores it, and when case
	 * 10040 starts the next batch it passes this same value, so every batch uses the style of the
	 * original request.
	 */
	private AppAsyncTask.emProcessDialogType jobsInfoDialogType = AppAsyncTask.emProcessDialogType.none;

	// 以下參數為指派使用
	private List<ItemAssignUser> lstItemAssignUser_AllUser = null;

	/**
	 * Rows of the remove-assignee dialog. Case 10048 rebuilds them from the server's can-delete
	 * list, and launchScheduleJobAssignChangePage passes whatever this list holds at that moment
	 * to the assignment-change page.
	 */
	private List<ItemListData> lstItemListData_AllUser = new ArrayList<ItemListData>();
    //多筆選單
	private List<ItemListData> lstItemListData_Group = new ArrayList<ItemListData>();
	/**
	 * Group rows and project rows for the assignment-change page. setUsergroupList and
	 * setProjectList clear and rebuild them from each 15630 response before the page is launched.
	 */
	private List<ItemListData> lstItemListData_Project = new ArrayList<ItemListData>();
	private List<ItemListData> lstItemListData_JobAssign = new ArrayList<ItemListData>();

	// form功能使用
	private List<ItemReplyFormData> lstItemReplyFormData = null;

	private List<ItemListData> lstDataListItem_ReplyFormData = null;
	/**
	 * Entries of the header "more" menu. setFunList rebuilds this list on every refresh. An empty
	 * list hides the right header button, so the menu cannot open with nothing in it.
	 */
	private List<ItemListData> lstDataListItem_More = new ArrayList<ItemListData>();
	private List<ItemListData> lstDataListItem_Forms = new ArrayList<ItemListData>();
	/**
	 * Media type choices for opening a file whose extension gives no known type.
	 * showMediaTypeSelect builds the list once, then reuses it and writes the current file id into
	 * every row on each call.
	 */
	private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();

	/**
	 * Customer phone rows for the phone chooser. initItem builds them only when the customer has
	 * at least one phone; otherwise the list stays null, and a click on the phone icon then does
	 * nothing.
	 */
	private List<ItemListData> lstDataListItem_phone = null;

	/**
	 * Every thumbnail that is waiting for an image or already shows one. An entry's position in
	 * this list is the load id stored on its view under tag_img_load_id, so entries are only ever
	 * appended, never removed or reordered.
	 */
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();

	private List<ItemJobNotFilledOut> lstItemJobNotFilledOut = null;

	private List<ItemAid> lstAid;

	/**
	 * Threshold for iErrCount, the count of failed thumbnail downloads, which is checked after
	 * each failure in runGetImageProcess.
	 */
	private static final int iErrCountMax = 10;

    //-----------------------------------------
	private AppAsyncTask appAsyncTask;
	private AppAsyncTask.JobsInfoTask jobsInfoTask;
	private AppAsyncTask.GetJobAssignChangeListTask getJobAssignChangeListTask;
	private AppAsyncTask.GetJobCanDelAssignListTask getJobCanDelAssignListTask;
	private AppAsyncTask.GetImageTask getImageTask;
	private AppAsyncTask.GetFormDataListByJobTask getFormDataListByJobTask;
	private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
	private AppAsyncTask.GetAttachFileTask getAttachFileTask;
	private AppAsyncTask.CancelJobTask cancelJobTask;
	private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;
	private AppAsyncTask.GetJobRequiredFlowFormListTask getJobRequiredFlowFormListTask;
	private AppAsyncTask.GetJobTemplateTask getJobTemplateTask;
	private Dialog alertdig;
	private Dialog alertdig_action;
	/************* property start *************/
	private AlertDialogHelper alertDialogHelper;
	private AppBaseActivity.ProgressDialogHelper rateDialog;
	/**
	 * Extras of the intent that started this screen. initItem reads BUNDLE_JOBSN from it, and the
	 * whole screen depends on that value being present.
	 */
	private Bundle bundle;

	/**
	 * Application object. It holds the saved parameters (login token, user info, sync times,
	 * patrol report-back flag) and the cache entries used to pass large data to child pages.
	 */
	private AppMain appMain;

	// 要抓取的單據 id
	public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";

	// 查詢單據的人是否為客戶
	public static final String BUNDLE_IS_CUST_QUERY = "BUNDLE_IS_CUST_QUERY";

	// 查詢單據的人是否為設備客戶
	public static final String BUNDLE_IS_EQU_QUERY = "BUNDLE_IS_EQU_QUERY";

	private ItemCustsInfo itemCustsInfo;
	private ItemJobsInfo itemJobsInfo;

	/**
	 * Set when a note page returns 102 or 105. goBack then returns 102 to the caller instead of 2,
	 * telling it that a note was written.
	 */
	private boolean isEditNote = false;
	/**
	 * Set when a deletion broadcast arrives while another screen is the current context. onResume
	 * clears it and refreshes; onActivityResult refreshes instead of calling initData while it is
	 * set.
	 */
	private boolean isJobDel = false;
	/**
	 * Set by refresh and by a 1600 result from the page launcher. goBack returns result 2 when
	 * this is set and no note was edited.
	 */
	private boolean isRefresh = false;

	/**
	 * Comma-joined user serials picked in the remove-assignee dialog by handler_RemoveUser. It is
	 * emptied before each pick is read.
	 */
	private String strDelUser_sn = "";

	/**
	 * Background thread used to open child pages and run longer actions. Each new action replaces
	 * the reference, and onDestroy stops whichever thread was stored last.
	 */
	private Thread mThread_Action = null;
    // Thread
	private Thread mThread_AttachFile = null;

	/************* property end *************/

	/************* 提供 handler 暫存值使用 start *************/
	private ItemCancelJob itemCancelJob;

	/**
	 * refresh sets these from the job's status and the user's rights. The assigned-form and
	 * flow-form rows ignore clicks while their flag is false, even though the rows themselves stay
	 * visible.
	 */
	private boolean isCanEditAssignForm = false;
	private boolean isCanEditFlowForm = false;

	/**
	 * Per-job image file helper, created in initItem only when the job exists. Small thumbnail
	 * paths, big photo paths, copying and drawables all come from it.
	 */
	private ImageFileUtility imageFileUtility = null;

	private RelativeLayout rlEquipment = null;

	private String gsPhoneNumber = "";

    //endregion
	private String gsImageFilePath = "";

	/**
	 * Serial number of the job on screen, read from BUNDLE_JOBSN in initItem. It is used for
	 * database lookups, child page bundles and matching broadcasts.
	 */
	private String strJOBSN = "";

	/**
	 * When true, a QR scan result (result code 110) is stored in iRequestCode, iResultCode and
	 * intentResult instead of being handled at once; setResultData clears intentResult after it
	 * runs.
	 */
	private boolean isSysRecovery = false;

	// 作廢工單資料
	public static final String BUNDLE_CANCEL_JOB_DATA = "BUNDLE_CANCEL_JOB_DATA";

	// Thread Service
	private ExecutorService service;

	// Global Variable
	private Context mContext = null;
	private int iRequestCode = 0;
	private int iResultCode = 0;
	private Intent intentResult;

	// NFC物件
	private NfcAdapter mNfcAdapter;
	/**
	 * NFC reader helper. Each initScanNFC creates a new one bound to mNFCHandler; its dialog and
	 * its status codes reach that handler.
	 */
	private NfcReader nfcUtility = null;
	/**
	 * Main-thread handler that thumbnail download tasks use to post UI updates. onDestroy sets it
	 * to null after the thread pool is shut down.
	 */
	private Handler mainHandler = null;
	/**
	 * Foreground dispatch settings built by initializeNFC and reused by scanNFC and resumeNFC when
	 * they enable dispatch.
	 */
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
    //region 參數
    //region 常用參數(Intent, Bundle, List, ItemClass, URL...)
	private Intent intent;

	// NFC資訊
	private boolean isNFCReady = false;
	/**
	 * True from onPause until the next onResume. closeNFC does not disable dispatch while this is
	 * set, because pauseNFC has already disabled it.
	 */
	private boolean isNFCPause = false;
	/**
	 * Collects every filter that initializeNFC creates. Dispatch itself uses mFilters, which is
	 * rebuilt on each call.
	 */
	private List<IntentFilter> intentFilters = new ArrayList<IntentFilter>();

	// 文件明細查詢參數
	private ParamGetDocDetail mParamGetDocDetail = null;

	// 記錄錯誤次數
	private int iErrCount = 0;

	/**
	 * Key of this screen's save-to-download progress dialog in rateDialog, so handler_SaveFile
	 * opens, updates and closes the same dialog.
	 */
	private final String sKey_FileSave = "File_Save_to_SDCard"
			+ schedule_detail.TAG;

	/**
	 * Builds the file views for job attachments and note attachments and reports back through the
	 * listener set in setListener.
	 */
	private FileTransferViewManager mFileViewObject = null;

	// FRU Note
	private HashMap<String, View> mapNoteAttach = new HashMap<String, View>();
	// Image一覽
	private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<String, ItemAppFile>();

	/**
	 * Name of the attachment being downloaded. Case 10101 uses it as the start of the progress
	 * text, and case 10102 clears it when the dialog closes.
	 */
	private String gstrDownLoad_FileName = "";
	/**
	 * File id chosen for saving. It is kept so that the storage permission result (request 7001)
	 * can try the same save again.
	 */
	private String gsAttachFileID = "";

	private boolean isEquQuery = false;
    /** 是否为PI任务, 预设为false **/
	private boolean isPiJob = false;
	/**
	 * Form id and reply id of the last reply requested, kept so that a replay after re-login can
	 * call getFormDataByReplyID with the same pair.
	 */
	private String gForm_id = "";
	private String gReply_id = "";
	/**
	 * Stops the removed-form warning in RemindRMAssignForm from stacking. It is set when the
	 * warning is shown and reset when that warning is closed or confirmed.
	 */
	private boolean isAlreadyRemineAssignDel = false;

	// Handles the results posted back by the async tasks started from this screen
	private Handler handler = new Handler() {
		// Receives this screen's AppAsyncTask results by message code. Each result case follows
		// one pattern: read AsyncStatus, AsyncErrMsg and AsyncData, parse, treat status '0' as
		// success and '-2' as a request for a new login, fall back to a default error text, and
		// report only when no re-login is pending.
		@Override
		public void handleMessage(Message msg) {
			final Bundle b = msg.getData();
			switch (msg.what) {
				// Login result. A failed parse or a non-zero status sends the user back to the
				// login page with the message. A success stores the login data and runs the
				// request named by nowJobAssignStatus again, this time without a loading dialog.
				case 10002: {
					boolean blnLoginStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strLoginErrMsg = b.getString("AsyncErrMsg");
					String strLoginResult = b.getString("AsyncData");

					if (blnLoginStatus) {
						InfoLoginApp itemInfoLoginApp = InfoLoginApp.convStringToItem(strLoginResult);
						boolean isReLogin;
						if (itemInfoLoginApp != null) {
							// Status '-2' marks the login as a re-login for startLogin. Any other
							// non-zero status just carries the server message, or the default text
							// when the server sent none.
							if (!itemInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
								isReLogin = itemInfoLoginApp.getStatus().equalsIgnoreCase("-2");
								strLoginErrMsg = isEmptyString(itemInfoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : itemInfoLoginApp.getMsg();
							} else {
								setLogin_SuccParam(itemInfoLoginApp);
								setCanAttachFileFlag(itemInfoLoginApp.getCan_attach_file());
								setIsLoginSucc(true);
								isReLogin = false;
							}
						} else {
							if (strLoginErrMsg.equalsIgnoreCase("")) {
								strLoginErrMsg = getResources().getString(R.string.err_LOGIN_default);
							}
							isReLogin = false;
						}

						// strLoginErrMsg is empty only after a successful parse with status '0',
						// so every other outcome leaves here through startLogin.
						if (!isEmptyString(strLoginErrMsg)) {
							startLogin(schedule_detail.this, strLoginErrMsg, isReLogin, strLoginResult);
							return;
						}

						setIsRunReLogin(false);
						// 重新登入後 重新執行前一個工作
						switch (nowJobAssignStatus) {
							case resetJobsInfo:
								resetJobsInfo(itemJobsInfo.getJob_sn(), false);
								break;
							case getJobDelAssignList:
								getJobDelAssignList(itemJobsInfo.getJob_sn(), false);
								break;
							case getFormDataByReplyID:
								getFormDataByReplyID(gForm_id, gReply_id, false);
								break;
							case cancelJob:
								cancelJobAction(itemCancelJob, false);
								break;
							case getJobTemplateTask:
								callGetTemplate(itemJobsInfo.getJob_sn(), "-1", false);
								break;
							case copyTask:
								callGetTemplate(itemJobsInfo.getJob_sn(), "-2", false);
								break;
							default:
								break;
						}
					} else {
						setIsRunReLogin(false);
						closeLoading();
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strLoginErrMsg) ? getResources().getString(R.string.err_LOGIN_default) : strLoginErrMsg, false, AlertDialogHelper.MessageType.alert);
					}
				}
					break;

				// Attachment download finished. On success the cached file is offered through the
				// open/save dialog. On failure the task's error is shown, or the default text when
				// the task gave none.
				case 14502:
					boolean blnGetFileStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetFileErrMsg = b.getString("AsyncErrMsg");
					String strFileID = b.getString("AsyncFileID");

					if (blnGetFileStatus) {
						isEmptyString(strGetFileErrMsg);
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, schedule_detail.TAG,
								"ErrMsg=" + strGetFileErrMsg);
						if (strGetFileErrMsg.equalsIgnoreCase("")) {
							strGetFileErrMsg = getResources().getString(
									AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
						}

					}
					// An empty message here means success, because the failure branch always fills
					// in a text before reaching this point.
					if (strGetFileErrMsg.equalsIgnoreCase("")) {
						// SUCC

						showAttachAction(
								schedule_detail.this,
								getItemAppFile(strFileID));

					} else {
						alertDialogHelper
								.showMessageDialog(
										getResources().getString(
												R.string.dlg_ErrorTitle),
										strGetFileErrMsg, false,
										AlertDialogHelper.MessageType.alert);

					}
					break;

				// JobsInfo result. The database work runs on a new thread behind a loading dialog;
				// only the final message, refresh and closeLoading go back to the UI thread.
				case 10040:
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"[R-5293][Android][SD-11507] JobsInfoCallback.owner=schedule_detail");

					new Thread() {

						@Override
						public void run() {
							schedule_detail.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showLoading(schedule_detail.this,
											AppBaseActivity.LoadingMessage.msgLoadWaiting,
											false, null);
								}
							});

							boolean blnStatus = b.getBoolean("AsyncStatus");
							final boolean blnNoNetwork = b
									.getBoolean("AsyncNoNetwork");
							String strErrMsg = b.getString("AsyncErrMsg");
							b.getString("AsyncExecTime");
							String strData = b.getString("AsyncData");
							final String strJobSn = b
									.getString("AsyncJobSn");
							final String strAllExtInfo = b.getString("AsyncAllExtInfo", "");
							final String asyncUpdLastDttm = b.getString("AsyncUpdLastDttm", "");
							InfoJobsInfo itemInfoJobsInfo = null;
							nowJobAssignStatus = NowJobAssignStatus.none;
							// The task hands its data back through a cache file. AsyncData carries
							// the marker 'jobinfo_schedule_detail', the same string
							// startJobsInfoTask was given as its last argument. The file of that
							// name is parsed and deleted. Any other AsyncData leaves
							// itemInfoJobsInfo null, and the default error is used.
							if (blnStatus) {
								// 資料由暫存檔讀取
								if (strData
										.equalsIgnoreCase("jobinfo_schedule_detail")) {
									String strCacheDataFileName = "jobinfo_schedule_detail";
									File file1 = getCacheFile(schedule_detail.this,
											strCacheDataFileName);
									itemInfoJobsInfo = InfoJobsInfo.convStringToItem(file1);
									file1.delete();
								}

								if (itemInfoJobsInfo != null) {
									if (itemInfoJobsInfo.getStatus()
											.equalsIgnoreCase("0")) {

										boolean isSuccJobs = false;
										boolean isNeedSetAlarmUtility = false;

										// Jobs are saved only when the response carries some. An
										// empty job list counts as a successful save, and in that
										// case no alarms are set and the background process does
										// not start.
										if (itemInfoJobsInfo.getJobs_info() != null
												&& itemInfoJobsInfo.getJobs_info()
												.size() > 0) {
											isSuccJobs = AppUtility.baseDBHelper
													.saveJobsInfo(itemInfoJobsInfo
																	.getJobs_info(),
															itemInfoJobsInfo
																	.getJobs()
																	.toString());
											isNeedSetAlarmUtility = true;
										} else {
											isSuccJobs = true;
										}

										if (isSuccJobs) {

											if (isNeedSetAlarmUtility) {
												// Every returned job gets its alarm, and then all
												// alarms are registered. A failure anywhere in this
												// loop only shows a toast and does not stop the rest
												// of the save.
												try {
													for (int intPos = 0; intPos < itemInfoJobsInfo
															.getJobs_info().size(); intPos++) {
														AppUtility.alarmUtility
																.setJobAlarm(itemInfoJobsInfo.getJobs_info()
																		.get(intPos));

													}

													AppUtility.alarmUtility
															.registerAlarms();

												} catch (Exception e) {
													showToast(
															getResources()
																	.getString(
																			R.string.alarm_set_fail), Gravity.BOTTOM);

												}
											}

											// Customers are saved and the jobs' customer fields
											// updated. The customer-phone flag is set only when
											// the customer save succeeds.
											boolean isSuccCusts = AppUtility.baseDBHelper.saveCustsInfo(itemInfoJobsInfo.getCusts_info());
											if (isSuccCusts) {
												AppUtility.setFlag_job_show_cust_mobilephoneFinish(
														mContext);

											}
											AppUtility.baseDBHelper.updateJobCustsData(itemInfoJobsInfo.getCusts_info());

											boolean isSuccEquInfos = true;
											if (itemInfoJobsInfo.getEqu_infos() != null
													&& itemInfoJobsInfo.getEqu_infos().size() > 0) {
												isSuccEquInfos = AppUtility.baseDBHelper.saveEquInfos(itemInfoJobsInfo
														.getEqu_infos());
												AppUtility.baseDBHelper.updateJobEquipmentNames(itemInfoJobsInfo.getEqu_infos());
											}

											// The list display settings are saved only when the
											// response includes them. The patrol report-back flag
											// is always saved, and callReportProcess and the route
											// page read it later.
											if (itemInfoJobsInfo.getJobsListShowData() != null) {
												appMain.setParam(AppUtility.ParamKey.jobs_list_show_data_save, ItemJobsListShowData
																.convItemToString(itemInfoJobsInfo
																		.getJobsListShowData()),
														true, false);
											}


											appMain.setParam(AppUtility.ParamKey.pi_job_can_reportback_save,
													itemInfoJobsInfo.getPi_job_can_reportback(),
													true, false);

											// Job form info is saved when present. The background
											// process starts only when this response brought both
											// jobs and job form info.
											boolean isSuccJobFormInfo = true;
											boolean hasJobFormInfo = false;
											if (itemInfoJobsInfo.getJobs_form_info() != null &&
													itemInfoJobsInfo.getJobs_form_info().size() > 0) {
												isSuccJobFormInfo = AppUtility.baseDBHelper.saveJobsFormInfo(itemInfoJobsInfo.getJobs_form_info()
																, true);
												hasJobFormInfo = true;
											}
											if (isNeedSetAlarmUtility && hasJobFormInfo) {
												AppUtility.callBackgroundProcess.startBackgroundProcess(true);
											}

											// Batch control decides what happens next: clear the
											// cache and use its token as the error text; save the
											// server time when this was an unbatched sync (no job
											// serial) with every save successful; start the next
											// batch; or mark a reload on resume.
											AppUtility.JobsInfoBatchControl jobsInfoBatchControl =
													AppUtility.handleJobsInfoBatchControl(
															schedule_detail.this, itemInfoJobsInfo, strJobSn, strAllExtInfo, asyncUpdLastDttm);
											if (jobsInfoBatchControl.isClearCache()) {
												AppUtility.applyJobsInfoBatchControlState(schedule_detail.this,
														jobsInfoBatchControl);
												strErrMsg = jobsInfoBatchControl.getToken();
											} else if (!jobsInfoBatchControl.isShowProgress()
													&& jobsInfoBatchControl.isCancelable()
													&& isSuccCusts
													&& isSuccJobFormInfo
													&& isSuccEquInfos
													&& isEmptyString(strJobSn)) {
												TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_JobsInfo_BACK-sSend_job_sn=" + strJobSn);
												String strUpdateTbTaskMasterTime = itemInfoJobsInfo.getServer_dttm();
												appMain.setParam(AppUtility.ParamKey.update_tb_task_master_time_save,
														strUpdateTbTaskMasterTime, true, false);
											}

											// The saved unfinished-jobs list is compared as a JSON
											// string. When it changed, getDelJobSns works out
											// which job serials to delete, and the new list is
											// saved.
											String strDel = "";
											String strJobsSaveNew = appMain.getParam(
													AppUtility.ParamKey.schedule_list_jobs_savep, true);
											JSONArray arrUnFinishJobs = itemInfoJobsInfo.getJobs();
											String strJobs = "";
											if (arrUnFinishJobs != null) {
												strJobs = arrUnFinishJobs
														.toString();
											}

											// 刪除 已完成但未同步到server端 的工作
											if (!strJobsSaveNew.equalsIgnoreCase(strJobs)) {
												strDel = AppUtility.dataprocess.getDelJobSns(arrUnFinishJobs);
												appMain.setParam(AppUtility.ParamKey.schedule_list_jobs_savep,
														strJobs, true, true);
											}

											TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
													"MSG_SET_JobsInfo_BACK-8");
											// Broadcasts JobDataRefresh so open screens reload,
											// this one included through mReflushReceiver.
											// EXTRA_JOBSN lists every returned serial with strDOT
											// after each one, and EXTRA_DEL_JOBSN lists the
											// deleted serials.
											Intent intent = new Intent("JobDataRefresh");
											// refresh 指定 行程JobSn
											if ((itemInfoJobsInfo.getJobs_info() != null) && (itemInfoJobsInfo.getJobs_info().size() > 0)) {
												String strJobsns = "";
												for (int intPos = 0; intPos < itemInfoJobsInfo.getJobs_info().size(); intPos++) {
													strJobsns += itemInfoJobsInfo.getJobs_info().get(intPos).getJob_sn() + AppConfig.strDOT;
												}
												if (!strJobsns.equalsIgnoreCase("")) {
													intent.putExtra("EXTRA_JOBSN", strJobsns);
												}
											}
											if (!strDel.equalsIgnoreCase("")) {
												intent.putExtra("EXTRA_DEL_JOBSN", strDel);
											}

											AppBroadcast.sendAppBroadcast(
													mContext, intent);

											// While more batches are pending, the next JobsInfo
											// task starts with the same dialog style and this
											// thread returns early. The loading dialog stays open,
											// and refresh waits until the last batch arrives.
											if (jobsInfoBatchControl.isShowProgress()) {
												AppUtility.applyJobsInfoBatchControlState(schedule_detail.this,
														jobsInfoBatchControl);
												String jobsInfoStartDttm = DateTimeUtility
														.formatDateTime(new Date());
												String jobsInfoEndDttm = getSyncStartDate();
												String jobsInfoQueryDttm =
														appMain.getParam(AppUtility.ParamKey.update_tb_task_master_time_save, false);
												String jobsInfoUpdLastDttm =
														AppUtility.getJobsInfoUpdLastDttmParam(schedule_detail.this, jobsInfoQueryDttm, "");
												startJobsInfoTask(jobsInfoDialogType, jobsInfoStartDttm, jobsInfoEndDttm, jobsInfoUpdLastDttm,
														"", "jobinfo_schedule_detail");
												return;
											}

											// A reload on resume only updates the batch state
											// here; the screen is still refreshed below.
											if (jobsInfoBatchControl.isReloadOnResume()) {
												AppUtility.applyJobsInfoBatchControlState(schedule_detail.this,
														jobsInfoBatchControl);
											}

										}
									} else if (itemInfoJobsInfo.getStatus()
											.equalsIgnoreCase("-2")) { // 重新登入
										nowJobAssignStatus = NowJobAssignStatus.resetJobsInfo;
										reLoginBack(schedule_detail.this,
												handler);

									} else {
										String strMsg = itemInfoJobsInfo
												.getMsg();
										if (strMsg.equalsIgnoreCase("")) {
											strErrMsg = getResources()
													.getString(
															R.string.err_JobsInfo_default);
										} else {
											strErrMsg = strMsg;
										}
									}
								} else {
									strErrMsg = getResources()
											.getString(
													R.string.err_JobsInfo_default);
								}

							} else {
								if (strErrMsg.equalsIgnoreCase("")) {
									strErrMsg = getResources()
											.getString(
													R.string.err_JobsInfo_default);
								}

							}
							// AppUtility decides from the parsed result and the serial whether the
							// job sync batch state should be cleared after this answer.
							if (AppUtility.shouldClearJobsInfoBatchStateOnError(
									schedule_detail.this, itemInfoJobsInfo, strJobSn)) {
								AppUtility.clearJobSyncBatchState(schedule_detail.this);
							}

							// When a re-login was started, the dialog stays up and nothing is
							// shown. Otherwise any error is shown, except one caused by having no
							// network, and the screen is refreshed from the database.
							if (nowJobAssignStatus == NowJobAssignStatus.none) {
								final String strMsg_f = strErrMsg;
								schedule_detail.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (!strMsg_f
												.equalsIgnoreCase("")
												&& !blnNoNetwork) {
											alertDialogHelper
													.showMessageDialog(
															getResources().getString(R.string.dlg_ErrorTitle),
															strMsg_f, false, AlertDialogHelper.MessageType.alert);
										}

										refresh();

										closeLoading();

									}
								});

							}

						}
					}.start();

					break;

				// Removable assignees result. The users become a JSON string of list rows, each
				// keyed by user_sn with 'name(id)' as its text, and that string is parsed into
				// lstItemListData_AllUser for the multi-select dialog.
				case 10048: {

					lstItemAssignUser_AllUser = null;

					boolean blnGetJobDelAssignListStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetJobDelAssignListErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnGetJobDelAssignListStatus) {

						InfoGetJobCanDelAssignList itemInfoGetJobCanDelAssignList = InfoGetJobCanDelAssignList
								.convStringToItem(strResult);

						if (itemInfoGetJobCanDelAssignList != null) {
							if (itemInfoGetJobCanDelAssignList.getStatus().equalsIgnoreCase("0")) {

								lstItemAssignUser_AllUser = itemInfoGetJobCanDelAssignList.getData();

								String strUsers = "[";
								// Objects are separated by strDOT and all start unselected; two
								// users give '[{..},{..}]' with one strDOT between the objects.
								for (int intPos = 0; intPos < lstItemAssignUser_AllUser.size(); intPos++) {
									ItemAssignUser itemAssignUser = lstItemAssignUser_AllUser.get(intPos);
									strUsers = strUsers + (intPos > 0 ? AppConfig.strDOT : "")
											+ "{'key':'" + itemAssignUser.getUser_sn()
											+ "','subject':'" + itemAssignUser.getUser_name()
											+ "(" + itemAssignUser.getUser_id()
											+ ")','is_select':false}";
								}
								strUsers = strUsers + "]";
								lstItemListData_AllUser = ItemListData.convStringToList(strUsers);

							} else if (itemInfoGetJobCanDelAssignList.getStatus().equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.getJobDelAssignList;
								reLoginBack(schedule_detail.this, handler);

							} else {
								String strMsg = itemInfoGetJobCanDelAssignList.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strGetJobDelAssignListErrMsg = getResources().getString(
											R.string.err_GetJobCanDelAssignList_default);
								} else {
									strGetJobDelAssignListErrMsg = strMsg;
								}
							}
						} else {
							strGetJobDelAssignListErrMsg = getResources().getString(
									R.string.err_GetJobCanDelAssignList_default);
						}

					} else {
						if (strGetJobDelAssignListErrMsg.equalsIgnoreCase("")) {
							strGetJobDelAssignListErrMsg = getResources().getString(
									R.string.err_GetJobCanDelAssignList_default);
						}
					}

					// Shows an error, a no-data toast or the multi-select dialog, in that order of
					// checks. The dialog is not created while another alertdig is showing.
					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strGetJobDelAssignListErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetJobDelAssignListErrMsg, false, AlertDialogHelper.MessageType.alert);
						} else if (lstItemListData_AllUser == null
								|| lstItemListData_AllUser.size() <= 0) {
							showToast(
									getResources().getString(
											R.string.schedule_Detail_msg_query_nodata),
									Gravity.BOTTOM);
						} else if (alertdig == null || !alertdig.isShowing()) {
							String strTitle_del_assigned = getResources().getString(
									R.string.schedule_Detail_del_assigned_title);
							alertdig = new DialogFactory().createListSelectDialog(
									schedule_detail.this, strTitle_del_assigned,
									lstItemListData_AllUser,
									handler_RemoveUser,
									false, false, 3);
							alertdig.show();
						}
					}
				}
					break;

				// Required flow forms result, reached from the close flow. Any unfilled flow form
				// blocks closing with an error. When none are left, the flow continues to the
				// public-link check, and the job forms are previewed too unless specified forms
				// are closed separately.
				case 10068: {

					boolean blnGetJobRequiredFlowFormListStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetJobRequiredFlowFormListErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnGetJobRequiredFlowFormListStatus) {

						InfoGetJobRequiredFlowFormList itemInfoGetJobRequiredFlowFormList = InfoGetJobRequiredFlowFormList
								.convStringToItem(strResult);

						if (itemInfoGetJobRequiredFlowFormList != null) {
							if (itemInfoGetJobRequiredFlowFormList.getStatus().equalsIgnoreCase("0")) {

								// Forms the server still lists as not filled out; the close check
								// below only looks at whether this list is empty.
								lstItemJobNotFilledOut = itemInfoGetJobRequiredFlowFormList.getLstNotFill();

							} else if (itemInfoGetJobRequiredFlowFormList.getStatus().equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.getJobRequiredFlowFormList;
								reLoginBack(mContext, handler);

							} else {
								String strMsg = itemInfoGetJobRequiredFlowFormList.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strGetJobRequiredFlowFormListErrMsg = getResources().getString(
											R.string.err_GetJobRequiredFlowFormList_default);
								} else {
									strGetJobRequiredFlowFormListErrMsg = strMsg;
								}
							}
						} else {
							strGetJobRequiredFlowFormListErrMsg = getResources().getString(
									R.string.err_GetJobRequiredFlowFormList_default);
						}

					} else {
						if (strGetJobRequiredFlowFormListErrMsg.equalsIgnoreCase("")) {
							strGetJobRequiredFlowFormListErrMsg = getResources().getString(
									R.string.err_GetJobRequiredFlowFormList_default);
						}
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strGetJobRequiredFlowFormListErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetJobRequiredFlowFormListErrMsg, false, AlertDialogHelper.MessageType.alert);
						} else if (lstItemJobNotFilledOut != null
								&& lstItemJobNotFilledOut.size() > 0) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									getResources().getString(R.string.schedule_detail_flow_not_finish),
									false, AlertDialogHelper.MessageType.alert);
						} else {
							checkPubLinFinish(!isTaskClosedWithSpecifiedFormSeparated());
						}
					}
				}
					break;

				// Flow document detail result. Parse errors, including running out of memory,
				// become the default text, with '(OOM)' added in the memory case. Success opens
				// the signing page, using the request parameters kept in mParamGetDocDetail.
				case 11003: {

					boolean blnGetDocDetailStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetDocDetailErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					InfoGetDocDetail itemInfoGetDocDetail = null;
					if (blnGetDocDetailStatus) {
						try {
							itemInfoGetDocDetail = InfoGetDocDetail.convStringToItem(strResult);

							if (itemInfoGetDocDetail != null) {
								if (itemInfoGetDocDetail.getStatus().equalsIgnoreCase("0")) {
									// SUCC
								} else if (itemInfoGetDocDetail.getStatus().equalsIgnoreCase("-2")) {
									// 重新登入
									nowJobAssignStatus = NowJobAssignStatus.getFlowDataDetail;
									reLoginBack(schedule_detail.this, handler);
								} else {
									String strMsg = itemInfoGetDocDetail.getMsg();
									if (strMsg.equalsIgnoreCase("")) {
										strGetDocDetailErrMsg = getResources().getString(
												AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
									} else {
										strGetDocDetailErrMsg = strMsg;
									}
								}
							} else {
								strGetDocDetailErrMsg = getResources().getString(
										AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
							}
						} catch (OutOfMemoryError oomError) {
							strGetDocDetailErrMsg = getResources().getString(
									AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg())
									+ "(OOM)";
						} catch (Exception e) {
							strGetDocDetailErrMsg = getResources().getString(
									AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"ErrMsg=" + strGetDocDetailErrMsg);
						if (isEmptyString(strGetDocDetailErrMsg)) {
							strGetDocDetailErrMsg = getResources().getString(
									AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail.getErrMsg());
						}
					}

					// Unlike the other cases, this one does not close the loading dialog itself;
					// showSignDetail opens and closes its own loading dialog on success.
					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						if (!isEmptyString(strGetDocDetailErrMsg)) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetDocDetailErrMsg, true, AlertDialogHelper.MessageType.alert);
						} else {
							showSignDetail(mParamGetDocDetail, itemInfoGetDocDetail);
						}
					}
				}
					break;

				// Job template result for renew or copy. Success opens the new-job page prefilled
				// from the template, the source job serial and the custom SLA.
				case 15501: {

					boolean blnGetJobTemplateStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetJobTemplateErrMsg = b.getString("AsyncErrMsg");
					String strDefaultErrMsg = getResources().getString(
							AppApiUtility.AppAsyncTaskCode.tc_GetJobTemplate.getErrMsg());
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnGetJobTemplateStatus) {

						InfoGetJobTemplate itemInfoGetJobTemplate = InfoGetJobTemplate.convStringToItem(strResult);

						if (itemInfoGetJobTemplate != null) {
							if (itemInfoGetJobTemplate.getStatus().equalsIgnoreCase("0")) {

								showReNewJob(itemInfoGetJobTemplate.getSrc_job_sn(),
										itemInfoGetJobTemplate.getTemplate_info(),
										itemInfoGetJobTemplate.getCustom_SLA());

							} else if (itemInfoGetJobTemplate.getStatus().equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.getJobTemplateTask;
								reLoginBack(schedule_detail.this, handler);

							} else if (!itemInfoGetJobTemplate.getMsg().equalsIgnoreCase("")) {
								strGetJobTemplateErrMsg = itemInfoGetJobTemplate.getMsg();
							} else {
								strGetJobTemplateErrMsg = strDefaultErrMsg;
							}
						} else {
							strGetJobTemplateErrMsg = strDefaultErrMsg;
						}

					} else if (strGetJobTemplateErrMsg.equalsIgnoreCase("")) {
						strGetJobTemplateErrMsg = strDefaultErrMsg;
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strGetJobTemplateErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetJobTemplateErrMsg, false, AlertDialogHelper.MessageType.alert);
						}
					}
				}
					break;

				// Assignment-change list result. It stores the users, builds the project and group
				// rows, then hands everything to the assignment-change page thread.
				case 15630: {

					lstItemAssignUser_AllUser = null;

					boolean blnGetJobAssignChangeListStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetJobAssignChangeListErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnGetJobAssignChangeListStatus) {

						InfoGetJobAssignChangeList itemInfoGetJobAssignChangeList = InfoGetJobAssignChangeList
								.convStringToItem(strResult);

						if (itemInfoGetJobAssignChangeList != null) {
							if (itemInfoGetJobAssignChangeList.getStatus().equalsIgnoreCase("0")) {

								lstItemAssignUser_AllUser = itemInfoGetJobAssignChangeList.getData();
								setProjectList(itemInfoGetJobAssignChangeList.getProj());
								setUsergroupList(itemInfoGetJobAssignChangeList.getUsergroup());
								launchScheduleJobAssignChangePage(lstItemAssignUser_AllUser,
										itemInfoGetJobAssignChangeList.getJob_assignlist());

							} else if (itemInfoGetJobAssignChangeList.getStatus().equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.getJobAddAssignList;
								reLoginBack(schedule_detail.this, handler);

							} else {
								String strMsg = itemInfoGetJobAssignChangeList.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strGetJobAssignChangeListErrMsg = getResources().getString(
											R.string.err_GetJobAssignList_default);
								} else {
									strGetJobAssignChangeListErrMsg = strMsg;
								}
							}
						} else {
							strGetJobAssignChangeListErrMsg = getResources().getString(
									R.string.err_GetJobAssignList_default);
						}

					} else if (strGetJobAssignChangeListErrMsg.equalsIgnoreCase("")) {
						strGetJobAssignChangeListErrMsg = getResources().getString(
								R.string.err_GetJobAssignList_default);
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strGetJobAssignChangeListErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetJobAssignChangeListErrMsg, false, AlertDialogHelper.MessageType.alert);
						}
					}
				}
					break;

				// Replies of this job's forms. Each reply becomes a list row keyed
				// 'formId,replyId', which handler_ReplyFormData splits again when a row is picked.
				case 10058: {

					lstItemReplyFormData = null;

					boolean blnGetFormDataListByJobStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetFormDataListByJobErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnGetFormDataListByJobStatus) {

						InfoGetFormDataListByJob itemInfoGetFormDataListByJob = InfoGetFormDataListByJob
								.convStringToItem(strResult);

						if (itemInfoGetFormDataListByJob != null) {
							if (itemInfoGetFormDataListByJob.getStatus()
									.equalsIgnoreCase("0")) {

								lstItemReplyFormData = itemInfoGetFormDataListByJob.getData();

								lstDataListItem_ReplyFormData = convertDataListItem_ReplyFormData(lstItemReplyFormData);

							} else if (itemInfoGetFormDataListByJob.getStatus()
									.equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.getFormDataListByJob;
								reLoginBack(schedule_detail.this, handler);

							} else {
								String strMsg = itemInfoGetFormDataListByJob.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strGetFormDataListByJobErrMsg = getResources().getString(
											R.string.err_GetFormDataListByJob_default);
								} else {
									strGetFormDataListByJobErrMsg = strMsg;
								}
							}
						} else {
							strGetFormDataListByJobErrMsg = getResources().getString(
									R.string.err_GetFormDataListByJob_default);
						}

					} else {
						if (strGetFormDataListByJobErrMsg.equalsIgnoreCase("")) {
							strGetFormDataListByJobErrMsg = getResources().getString(
									R.string.err_GetFormDataListByJob_default);
						}

					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strGetFormDataListByJobErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strGetFormDataListByJobErrMsg, false, AlertDialogHelper.MessageType.alert);
						} else {
							// The reply list dialog opens only when there is at least one reply
							// and no other dialog is showing; an empty list gives a no-data toast
							// instead.
							if (lstDataListItem_ReplyFormData != null
									&& lstDataListItem_ReplyFormData.size() > 0) {

								if (alertdig == null || !alertdig.isShowing()) {
									String strTitle_del_assigned = getResources().getString(
											R.string.schedule_Detail_form_queryList);
									alertdig = new DialogFactory().createPlainListDialog(
											schedule_detail.this, strTitle_del_assigned,
											lstDataListItem_ReplyFormData,
											handler_ReplyFormData,
											3);
									alertdig.show();
								}
							} else {
								showToast(
										getResources().getString(
												R.string.schedule_Detail_msg_query_form_nodata),
										Gravity.BOTTOM);

							}

						}
					}
				}
					break;

				// One form reply. The reply values are paired with the locally stored form
				// definition and shown on the preview page. A definition with no groups shows the
				// empty-form error instead, and a reply with no values gives a no-data toast.
				case 10059: {

					lstItemReplyFormData = null;

					boolean blnGetFormDataByReplyIDStatus = b
							.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strGetFormDataByReplyIDErrMsg = b
							.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");
					String strFormID = b.getString("AsyncFormID");
					String strReplyCode = b.getString("AsyncReplyCode");

					nowJobAssignStatus = NowJobAssignStatus.none;

					if (blnGetFormDataByReplyIDStatus) {
						try {
							InfoGetFormDataByReplyID itemInfoGetFormDataByReplyID = InfoGetFormDataByReplyID
									.convStringToItem(strResult);

							if (itemInfoGetFormDataByReplyID != null) {
								if (itemInfoGetFormDataByReplyID.getStatus()
										.equalsIgnoreCase("0")) {

									List<ItemJobFormValue> lstItemJobFormValue = itemInfoGetFormDataByReplyID
											.getData();

									if (lstItemJobFormValue != null) {
										ItemDynamicForm mDynamicForm;
										// The definition comes from the local database, since the
										// request asked for the reply without its form.
										mDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);

										List<ItemDynamicGroup> lstItemDynamicGroup = mDynamicForm != null
												? mDynamicForm.getGroups() : null;
										if (lstItemDynamicGroup != null
												&& lstItemDynamicGroup.size() > 0) {
											ItemJobForm mJobForm = new ItemJobForm();

											mJobForm.setJob_sn(itemJobsInfo
													.getJob_sn());
											mJobForm.setForm_id(strFormID);
											mJobForm.setApp_value(lstItemJobFormValue);
											mJobForm.setRelation_custcode(itemInfoGetFormDataByReplyID
													.getRelation_custcode());

											showPreView(mDynamicForm,
													mJobForm,
													strReplyCode);
										} else {
											alertDialogHelper
													.showMessageDialog(
															getResources()
																	.getString(R.string.dlg_ErrorTitle),
															getResources()
																	.getString(R.string.err_forms_empty_title),
															false,
															AlertDialogHelper.MessageType.alert);

										}

									} else {

										showToast(
												getResources()
														.getString(R.string.schedule_Detail_msg_query_form_nodata),
												Gravity.BOTTOM);
									}

								} else if (itemInfoGetFormDataByReplyID
										.getStatus()
										.equalsIgnoreCase("-2")) {
									// 重新登入
									nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;
									reLoginBack(schedule_detail.this,
											handler);

								} else {
									String strMsg = itemInfoGetFormDataByReplyID
											.getMsg();
									if (strMsg.equalsIgnoreCase("")) {
										strGetFormDataByReplyIDErrMsg = getResources()
												.getString(
														R.string.err_GetFormDataByReplyID_default);
									} else {
										strGetFormDataByReplyIDErrMsg = strMsg;
									}
								}
							} else {
								strGetFormDataByReplyIDErrMsg = getResources()
										.getString(
												R.string.err_GetFormDataByReplyID_default);
							}
						} catch (OutOfMemoryError oomError) {
							strGetFormDataByReplyIDErrMsg = getResources()
									.getString(R.string.err_GetFormDataByReplyID_default)
									+ "(OOM)";
						} catch (Exception e) {
							strGetFormDataByReplyIDErrMsg = getResources()
									.getString(R.string.err_GetFormDataByReplyID_default);
						}
					} else {
						if (isEmptyString(strGetFormDataByReplyIDErrMsg)) {
							strGetFormDataByReplyIDErrMsg = getResources()
									.getString(R.string.err_GetFormDataByReplyID_default);
						}
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!isEmptyString(strGetFormDataByReplyIDErrMsg)) {
							alertDialogHelper
									.showMessageDialog(getResources()
													.getString(
															R.string.dlg_ErrorTitle),
											strGetFormDataByReplyIDErrMsg, false,
											AlertDialogHelper.MessageType.alert);
						}
					}

				}
					break;

				// Cancel result. The job returned by the server replaces the local copy, its alarm
				// is reset and JobDataRefresh is broadcast for its serial. A failed local update
				// becomes the default cancel error.
				case 10060: {

					boolean blnCancelJobStatus = b.getBoolean("AsyncStatus");
					b.getBoolean("AsyncNoNetwork");
					String strCancelJobErrMsg = b.getString("AsyncErrMsg");
					String strResult = b.getString("AsyncData");

					nowJobAssignStatus = NowJobAssignStatus.none;
					if (blnCancelJobStatus) {

						InfoCancelJob itemInfoCancelJob = InfoCancelJob.convStringToItem(strResult);

						if (itemInfoCancelJob != null) {
							if (itemInfoCancelJob.getStatus().equalsIgnoreCase("0")) {

								ItemJobsInfo itemCancelJobInfo = itemInfoCancelJob.getJob_info();
								if (itemCancelJobInfo != null) {
									String strJobsSave = appMain.getParam(
											AppUtility.ParamKey.schedule_list_jobs_savep, true);
									// The saved jobs list string is passed along with the updated
									// job to the local update.
									if (AppUtility.baseDBHelper.updateJobInfo(itemCancelJobInfo, strJobsSave)) {
										AppUtility.alarmUtility.setJobAlarm(itemCancelJobInfo);
										AppUtility.alarmUtility.registerAlarms();
										Intent intent = new Intent("JobDataRefresh");
										intent.putExtra("EXTRA_JOBSN",
												itemCancelJobInfo.getJob_sn() + AppConfig.strDOT);
										AppBroadcast.sendAppBroadcast(mContext, intent);
									} else {
										strCancelJobErrMsg = getResources().getString(
												R.string.err_CancelJob_default);
									}
								}

							} else if (itemInfoCancelJob.getStatus().equalsIgnoreCase("-2")) {
								// 重新登入
								nowJobAssignStatus = NowJobAssignStatus.cancelJob;
								reLoginBack(schedule_detail.this, handler);

							} else {
								String strMsg = itemInfoCancelJob.getMsg();
								if (strMsg.equalsIgnoreCase("")) {
									strCancelJobErrMsg = getResources().getString(
											R.string.err_CancelJob_default);
								} else {
									strCancelJobErrMsg = strMsg;
								}
							}
						} else {
							strCancelJobErrMsg = getResources().getString(
									R.string.err_CancelJob_default);
						}

					} else if (strCancelJobErrMsg.equalsIgnoreCase("")) {
						strCancelJobErrMsg = getResources().getString(
								R.string.err_CancelJob_default);
					}

					if (nowJobAssignStatus == NowJobAssignStatus.none) {
						closeLoading();
						if (!strCancelJobErrMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strCancelJobErrMsg, false, AlertDialogHelper.MessageType.alert);
						} else {
							showToast(
									getResources().getString(
											R.string.schedule_Detail_msg_cancel_job_success),
									Gravity.BOTTOM);
							// Only success closes the cancel dialog; after an error it stays open
							// with the reason the user typed.
							if (alertdig_action != null) {
								alertdig_action.dismiss();
								alertdig_action = null;
							}
							// itemCancelJob is released only after a success, because a re-login
							// replay (case cancelJob) reads this field.
							itemCancelJob = null;
						}
					}
				}
					break;

				// Progress start. Only the attachment download uses rateDialog here; its text is
				// the file name followed by the task's loading message, starting at the rate that
				// was sent.
				case 10101: {

					AppApiUtility.AppAsyncTaskCode rateCode = null;
					if (b.containsKey("AsyncTask")) {
						rateCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(b.getString("AsyncTask"));
					}

					int intRate = 0;
					if (b.containsKey("AsyncDialogRate")) {
						intRate = b.getInt("AsyncDialogRate");
					}

					if (rateCode == null) {
						rateCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}

					if (rateCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile
							&& rateDialog != null) {

						rateDialog
								.showProgressDialogForCode(
										"",
										rateCode,
										gstrDownLoad_FileName
												+ getResources()
												.getString(
														rateCode.getLoadMsg()),
										0, intRate);
						return;
					}

				}

					break;

				// Progress end for the attachment download: closes its rate dialog and clears the
				// remembered file name.
				case 10102: {

					AppApiUtility.AppAsyncTaskCode rateCode = null;
					if (b.containsKey("AsyncTask")) {
						rateCode = AppApiUtility.AppAsyncTaskCode
								.getAppAsyncTaskCode(b.getString("AsyncTask"));
					}

					if (rateCode == null) {
						rateCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}

					if (rateCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile
							&& rateDialog != null) {
						rateDialog
								.closeRateDialogForTask(rateCode);
						gstrDownLoad_FileName = "";
						return;
					}
				}
					break;

				// Progress update, applied only while rateDialog is tracking a rate for the
				// attachment download.
				case 10103: {

					AppApiUtility.AppAsyncTaskCode rateCode = null;
					if (b.containsKey("AsyncTask")) {
						rateCode = AppApiUtility.AppAsyncTaskCode
								.getAppAsyncTaskCode(b.getString("AsyncTask"));
					}

					if (rateCode == null) {
						rateCode = AppApiUtility.AppAsyncTaskCode.tc_None;
					}

					int intRate = 0;
					if (b.containsKey("AsyncDialogRate")) {
						intRate = b.getInt("AsyncDialogRate");
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

					if (rateCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile
							&& rateDialog != null
							&& rateDialog.isRateTracking()) {
						rateDialog.setRateForTask(rateCode, intRate);
					}
				}
					break;

				default:
					break;

			}

		}

	};
    //endregion
    public enum WriteFormType {//0:工單合併表單, 1:一般表單, 2:簽核流程使用
        /**
         * writeJobForm switches on these: JobForm opens one assigned job form, NormalForm the
         * optional form list, and FlowForm a flow (signing) form.
         */
        JobForm,
        NormalForm,
        FlowForm
    }
    //endregion
    //region Handler_phone
    private Handler handler_phone = new Handler() {

        // Phone chooser result. 2001 carries the picked row, whose subject holds the number, and
        // goes to callPhone. 2004 only closes the chooser.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    String strResult = data.getString("data");

                    ItemListData it = ItemListData.convStringToItem(strResult);
                    callPhone(it.getSubject());
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //endregion

    //region Handler_More
    private Handler handler_More = new Handler() {

        // "More" menu result. The row key is the JobMoreList index as a string, and it is compared
        // with each entry's index to pick the action. Several actions check the job status again
        // before acting.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:

                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }

                    String strResult = data.getString("data");

                    ItemListData it = ItemListData.convStringToItem(strResult);
                    // Assignment change starts the change-list request with a loading dialog, but
                    // only while the job is not finished.
                    if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobAssignChange.getIndex()))) {
                        if (ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) == false) {
                            runGetJobAssignChangeListTask(itemJobsInfo.getJob_sn(), true);
                        } else
                            showToast(String.format(getResources().getString(R.string.schedule_Detail_msg_add_assigned_lock), itemJobsInfo.getJob_status_desc()), 80);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobCancel.getIndex()))) {
                        if (ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) == false) {
                            showCancelDialog(handler_CancelJob);
                        } else
                            showToast(String.format(getResources().getString(R.string.schedule_Detail_msg_cancel_job_lock), itemJobsInfo.getJob_status_desc()), 80);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobChangeInfo.getIndex()))) {
                        if (ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) == false) {
                            TraceUtility.traceShowToast(mContext, "[JobChangeInfo] 變更任務資訊");
                            // Clears the change page's cached data before opening it, then opens
                            // the page for the job in BUNDLE_SRC_JOB_SN with request 130.
                            appMain.removeCacheDataByType(ScheduleJobChange.TAG, false, 0);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("BUNDLE_SRC_JOB_SN", strJOBSN);
                            intent.putExtras(bundle);
                            intent.setClass(schedule_detail.this, ScheduleJobChange.class);
                            startActivityForResult(intent, 130);
                        } else
                            showToast(String.format(getResources().getString(R.string.schedule_Detail_msg_change_job_info_lock), itemJobsInfo.getJob_status_desc()), 80);

                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.SendBackJob.getIndex()))) {
                        // Sending back, status update and renew need status F and no local data
                        // still waiting to upload for this job. Either failure stops the action
                        // with a message.
                        if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) {
                            // 確認沒有待上傳的歷史資料
                            if (AppUtility.baseDBHelper.hasPendingUploadData(itemJobsInfo.getJob_sn())) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        getResources().getString(R.string.schedule_detail_end_back_job_msg_data_uploading),
                                        false, AlertDialogHelper.MessageType.alert);
                                return;
                            }
                            showSendBackJobDialog();
                        } else
                            showToast(String.format(getResources().getString(R.string.schedule_detail_end_back_job_msg_lock), itemJobsInfo.getJob_status_desc()), 80);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.UpdateJobProcStatus.getIndex()))) {
                        if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) {
                            // 確認沒有待上傳的歷史資料
                            if (AppUtility.baseDBHelper.hasPendingUploadData(itemJobsInfo.getJob_sn())) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        getResources().getString(R.string.schedule_detail_end_back_job_data_uploading, getResources().getString(JobMoreList.UpdateJobProcStatus.getStringID())),
                                        false, AlertDialogHelper.MessageType.alert);
                                return;
                            }
                            showUpdateJobProcStatusPage();
                        } else
                            showToast(getResources().getString(R.string.schedule_detail_end_back_job_lock, itemJobsInfo.getJob_status_desc(), getResources().getString(JobMoreList.UpdateJobProcStatus.getStringID())), 80);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobRenew.getIndex()))) {
                        if (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode())) {
                            // 確認沒有待上傳的歷史資料
                            if (AppUtility.baseDBHelper.hasPendingUploadData(itemJobsInfo.getJob_sn())) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        getResources().getString(R.string.schedule_detail_end_back_job_data_uploading, getResources().getString(JobMoreList.JobRenew.getStringID())),
                                        false, AlertDialogHelper.MessageType.alert);
                                return;
                            }
                            // Renew asks for template '-1'; the result comes back as 15501 and
                            // opens the new-job page.
                            callGetTemplate(itemJobsInfo.getJob_sn(), "-1", true);
                        } else
                            showToast(getResources().getString(R.string.schedule_detail_end_back_job_lock, itemJobsInfo.getJob_status_desc(), getResources().getString(JobMoreList.JobRenew.getStringID())), 80);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.CopyTask.getIndex()))) {
                        // Copy needs no status check and asks for template '-2'.
                        callGetTemplate(itemJobsInfo.getJob_sn(), "-2", true);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.AllowJobMsg.getIndex()))) {
                        showJobMsgDialog();
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.StockQuery.getIndex()))) {
                        // The stock query gets the customer code up to its first underscore:
                        // 'C001_02' becomes 'C001', and a code with no underscore passes
                        // unchanged.
                        String strCust_code = itemJobsInfo.getCust_code();
                        if(strCust_code.contains("_"))
                            strCust_code = strCust_code.split("_")[0];
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        bundle.putString("BUNDLE_CUST_CODE", strCust_code); //客戶代號取底線前的字串
                        intent.putExtras(bundle);
                        intent.setClass(mContext, WeichuanStockQry.class);
                        mGetResult.launch(intent);
                    } else if (it.getKey().equalsIgnoreCase(String.valueOf(JobMoreList.JobHelp.getIndex()))) {
                        // 頁面說明
                        showHelp(AppUtility.emHelpType.JobDetail);
                    }

                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    //endregion

    //region Handler_RemoveUser
// 指派人員設定 彈出選單相關
    private Handler handler_RemoveUser = new Handler() {

        // Result of the remove-assignee multi-select. The picked keys (user serials) are joined
        // with commas into strDelUser_sn, and an empty pick shows an error.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2002:
                    List<ItemListData> ItemDatas = ItemListData.convStringToList(data.getString("data"));
                    strDelUser_sn = "";
                    if (ItemDatas != null) {
                        for (int i = 0; i < ItemDatas.size(); i++) {
                            // A comma is added only once the string is non-empty: keys 'u1' and
                            // 'u2' build 'u1,u2'.
                            strDelUser_sn += (strDelUser_sn.trim().equalsIgnoreCase("") ? "" : ",") + ItemDatas.get(i).getKey();
                        }
                    }

                    if (strDelUser_sn.equalsIgnoreCase("")) {
                        String strMsg = getResources().getString(R.string.schedule_Detail_msg_del_assigned_none);
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    //endregion

    //region Handler_ReplyFormData
    private Handler handler_ReplyFormData = new Handler() {
        // A picked row's key 'formId,replyId' is split into gForm_id and gReply_id, and that reply
        // is fetched with a loading dialog. Both parts must be present, or the read of index 1
        // throws.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle b = msg.getData();

            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeLoading();
                            String sResult = b.getString("data");
                            ItemListData aItemListData = ItemListData.convStringToItem(sResult);//合併表單ID,回覆表單ID
                            String[] sFormIDReplyID = aItemListData.getKey().split(",");
                            gForm_id = sFormIDReplyID[0];
                            gReply_id = sFormIDReplyID[1];
                            getFormDataByReplyID(gForm_id, gReply_id, true);
                        }
                    });

                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                default:
                    break;
            }
        }

    };
    //endregion

    //region Handler_CancelJob
    private Handler handler_CancelJob = new Handler() {

        // 2006 carries the serialized cancel request built by showCancelDialog and sends it to the
        // server. 2004 closes the cancel dialog.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2004:
                    if (alertdig_action != null) {
                        alertdig_action.dismiss();
                        alertdig_action = null;
                    }
                    break;
                case 2006:
                    // The request is rebuilt from its string form; itemCancelJob still holds the
                    // same request for a possible replay.
                    ItemCancelJob it = ItemCancelJob.convStringToItem(data.getString("BUNDLE_CANCEL_JOB_DATA"));

                    // 取消工單
                    cancelJobAction(it, true);
                    break;
                default:
                    break;
            }
        }
    };

    //endregion

    //region Handler_AssignForm
    private Handler handler_AssignForm = new Handler() {

        // Result of the assigned-form chooser: the row key is the form's position in job_forms,
        // set by showAssignFormsList.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle b = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            closeLoading();
                            String sResult = b.getString("data");
                            ItemListData aItemListData = ItemListData.convStringToItem(sResult);
                            // The key is parsed as an int index, so the chooser must only contain
                            // rows keyed by position.
                            int irepost_type = Integer.valueOf(aItemListData.getKey());
                            writeJobForm(WriteFormType.JobForm, irepost_type);
                        }
                    });

                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                        alertdig = null;
                    }
                    break;
                default:
                    break;
            }
        }

    };
    //endregion

    //region Handler_AttachFile
    private Handler handler_AttachFile = new Handler() {

        // Open/save choice from showAttachAction. Key '0' opens the file, asking for a media type
        // when the extension gives no known type; key '1' saves it to the download folder. Any
        // error text is shown in an alert.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            final Bundle b = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // 執行開啟附件
                    stopThread(mThread_AttachFile);
                    // Any earlier attachment thread is stopped first; the work then runs on
                    // mThread_AttachFile, which onDestroy stops.
                    mThread_AttachFile = new Thread() {
                        public void run() {

                            String strError = "";
                            ItemListData it = ItemListData.convStringToItem(b.getString("data"));
                            String strAppFileData = it.getShowData();


                            // 開啟附件
                            if (it.getKey().equalsIgnoreCase("0")) {
                                // The row's showData carries the file id, which is looked up in
                                // mapAttachFile; the type comes from the lower-cased file name.
                                ItemAppFile itAppFile = getItemAppFile(strAppFileData);
                                AppUtility.emFileType fileType = getFileType(itAppFile.getFile_name().toLowerCase());
                                if (fileType == AppUtility.emFileType.FT_application) {
                                    // 提供多種開啟方式
                                    showMediaTypeSelect(schedule_detail.this, itAppFile);
                                } else {
                                    // 依檔案型態直接開啟
                                    strError = openAttachFile(schedule_detail.this, itAppFile, fileType.getType());
                                }


                            } else if (it.getKey().equalsIgnoreCase("1")) {
                                // 儲存附件
                                gsAttachFileID = strAppFileData;
                                // The id is remembered so that a storage permission grant (request
                                // 7001) can try the same save again.
                                strError = callSaveFileToSDCardDownload(gsAttachFileID);
                            }

                            if (isEmptyString(strError) == false) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                        strError, false, AlertDialogHelper.MessageType.alert);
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
                default:
                    break;
            }
        }

    };
    //endregion

    //region Handler_MediaType
    private Handler handler_MediaType = new Handler() {

        // The picked row key is a media type code; the file is opened with that type's MIME
        // string, and any failure text is shown in an alert.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    // 開啟檔案
                    String strError = "";
                    ItemListData it = ItemListData.convStringToItem(data.getString("data"));
                    String strAppFileData = it.getShowData();
                    String strMediaType = it.getKey();
                    AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(strMediaType);

                    strError = openAttachFile(schedule_detail.this, getItemAppFile(strAppFileData), mediaType.getTypeCode());
                    if (isEmptyString(strError) == false) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                strError, false, AlertDialogHelper.MessageType.alert);
                    }

                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    //endregion

    //region Handler_SaveFile
    private Handler handler_SaveFile = new Handler() {

        // Progress of saveFileToSDCardDownload. 70101 opens the rate dialog once, 70103 updates it
        // while a rate is tracked, 70102 closes it, and 70104 closes it and toasts any error text.
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            Bundle bundle = msg.getData();

            int intRate = 0;

            switch (msg.what) {
                case 70101:

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    if (rateDialog != null) {
                        if (!rateDialog.isDialogShowing()) {
                            rateDialog.showProgressDialog("", sKey_FileSave
                                    , getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                        }
                    }
                    break;
                case 70102:

                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }
                    break;
                case 70103:
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRate(sKey_FileSave, intRate);
                    }
                    break;
                case 70104:
                    intRate = 0;
                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    if (bundle.containsKey("BUNDLE_File_Error_Msg"))
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);

                    if (rateDialog != null) {
                        rateDialog.closeRateDialog(sKey_FileSave);
                    }

                    // 顯示錯誤訊息
                    if (isEmptyString(sErrMsg) == false) {
                        showToast(sErrMsg);
                    }

                    break;
            }

        }
    };
    //endregion


    private Handler handler_EquipInfo = new Handler() {
        // Equipment chooser result. The row key is the position that the equipment icon click gave
        // the row; it picks that code from the job's equipment codes before the equipment detail
        // opens.
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            String strItemListData;
            ItemListData itemListData;
            Bundle mdata = msg.getData();

            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    int equip_id;
                    String[] strEqu_id;
                    String strMDCust_ID;

                    strItemListData = mdata.getString("data");
                    itemListData = ItemListData.convStringToItem(strItemListData);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemListData.getKey(): " + itemListData.getKey());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemListData: " + strItemListData);

                    // the key is the index into the job's dot-separated equipment codes
                    equip_id = Integer.parseInt(itemListData.getKey());
                    strEqu_id = itemJobsInfo.getEqu_code().split(AppConfig.strDOT);
                    strMDCust_ID = itemJobsInfo.getCust_code();

                    LaunchEquipDetailInfoTask(strEqu_id[equip_id], strMDCust_ID);
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Result of pages started through this launcher. Only result code 1600 acts: it marks the
     * screen refreshed and reloads the job from the server with a loading dialog.
     */
    ActivityResultLauncher<Intent> mGetResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult callback) {

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");

                    // The returned intent is not used; only the result code matters.
                    int resultCode = callback.getResultCode();
                    callback.getData();

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.resultCode=" + resultCode);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.isSysRecovery=" + isSysRecovery);

                    switch (resultCode) {
                        case 1600:
                            //更新Jobs相關
                            isRefresh = true;
                            resetJobsInfo(strJOBSN, true);
                            break;
                    }
                }
            });

    /**
     * Reacts to JobDataRefresh broadcasts about this job. Serial lists are compared with strDOT on
     * both sides of the serial, so only whole serials match.
     */
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("JobDataRefresh".equals(intent.getAction())) {
                //Jop 項目有修改、刪除 就 RE-LOAD 工單
                if (itemJobsInfo != null) {
                    // The delete list must already have strDOT before each serial. When this
                    // screen is the current context it refreshes now; otherwise isJobDel makes
                    // onResume refresh later.
                    if(intent.hasExtra("EXTRA_DEL_JOBSN")
                            && intent.getExtras().getString("EXTRA_DEL_JOBSN").contains(AppConfig.strDOT + itemJobsInfo.getJob_sn() + AppConfig.strDOT)) {
                        if (isSameContext(schedule_detail.this)) {
                            refresh();
                        }
                        else{
                            isJobDel = true;
                        }
                    }
                    else if(intent.hasExtra("EXTRA_JOBSN")) {
                        // A strDOT is put in front because each listed serial is followed by one:
                        // with S for strDOT, 'AS12S' becomes 'SAS12S', which contains 'S12S' but
                        // not 'S1S'.
                        if ((AppConfig.strDOT + intent.getExtras().getString("EXTRA_JOBSN")).contains(AppConfig.strDOT + itemJobsInfo.getJob_sn() + AppConfig.strDOT)) {
                            RemindRMAssignForm();
                            refresh();
                        }
                    }
                }
            }
        }
    };

	// button click listener
	private View.OnClickListener objectClickListener = new View.OnClickListener() {

		// Listen for button clicks
		public void onClick(View v) {

			final Intent clickIntent = new Intent();
			final Bundle bundle = new Bundle();

			// Clicks are handled only when isClickOverCheckTime accepts the current time. Several
			// cases fill clickIntent and bundle on a background thread and call
			// startActivityForResult from there.
			if (isClickOverCheckTime(new Date().getTime())) {

				switch (v.getId()) {

					// Assigned forms open only when refresh allowed editing. When specified forms
					// are closed separately, the immediate form list opens; otherwise several
					// forms show a chooser and a single form opens at once.
					case (R.id.schedule_detail_rlAssignForm):
						if (isCanEditAssignForm) {

							if (itemJobsInfo.getJob_forms() != null) {
								// 任務結束時指定表單存在時
								if (isTaskClosedWithSpecifiedFormSeparated()) {

									startImmediateAssignFormList();

								} else {

									if (itemJobsInfo.getJob_forms().length() > 1) {
										showAssignFormsList(itemJobsInfo.getJob_forms());
									} else {
										writeJobForm(WriteFormType.JobForm, 0);
									}
								}

							}
						}

						break;

					// Opens the job's optional form list from a background thread; the loading
					// dialog shown here is not closed in this case.
					case (R.id.schedule_detail_rlOptionalForm):

						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								writeJobForm(WriteFormType.NormalForm);

							}
						};
						mThread_Action.start();

						break;

					// Flow forms need a network connection unless the user has the right to fill
					// them offline; otherwise the not-connected message is shown.
					case (R.id.schedule_detail_rlFlowForm):

						// 離線檢查
						if (McpUtility.chk3G_WifiIsConnect(schedule_detail.this)
							|| isUserPermissionEnable(ItemPermission.PermissionKey.job_flowform_enable_offline_fill)) {

							if (isCanEditFlowForm) {

								if (itemJobsInfo.getLstItemFlowforms() != null) {

									showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
									mThread_Action = new Thread() {
										public void run() {

											bundle.putString("BUNDLE_JOBSN", itemJobsInfo.getJob_sn());
											bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
											clickIntent.putExtras(bundle);

											clickIntent.setClass(schedule_detail.this, schedule_detail_flow_list.class);
											startActivityForResult(clickIntent, 131);

										}
									};
									mThread_Action.start();



								}
							}
						} else {
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
								getResources().getString(R.string.http_netNotConnect_sign),
								false, AlertDialogHelper.MessageType.alert);
						}

						break;

					// Public-link forms open only when the job has some.
					case (R.id.schedule_detail_rlPublinkForm):

						if (itemJobsInfo.getPublinkform_count() > 0) {

							showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
							mThread_Action = new Thread() {
								public void run() {

									Intent intentPublink = new Intent();
									Bundle bundlePublink = new Bundle();

									bundlePublink.putString("BUNDLE_JOBSN", strJOBSN);
									// Total, unfilled and filled counts travel in one string
									// joined by strDOT, in that order.
									bundlePublink.putString("BUNDLE_PUBLINK_COUNT", String.valueOf(itemJobsInfo.getPublinkform_count()) + AppConfig.strDOT
											+ String.valueOf(itemJobsInfo.getPublinkform_unfilled_count()) + AppConfig.strDOT
											+ String.valueOf(itemJobsInfo.getPublinkform_filled_count()));

									bundlePublink.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

									intentPublink.putExtras(bundlePublink);
									intentPublink.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									intentPublink.setClass(mContext, schedule_detail_form_publink_list.class);
									mGetResult.launch(intentPublink);

								}
							};
							mThread_Action.start();

						}
						break;

					// One phone number dials after a confirmation; more than one opens a chooser
					// whose row subject is the number.
					case (R.id.schedule_detail_ivCustPhone):

						// check 是否有電話號碼
						gsPhoneNumber = "";

						if (itemCustsInfo != null && lstDataListItem_phone != null) {

							// A phone list exists only when initItem found at least one phone, so
							// a customer with none does nothing here.
							if (itemCustsInfo.getPhones().size() == 1) {

								final String strPhone =itemCustsInfo.getPhones().get(0).getNumber();
								callPhone(strPhone);

							} else {

								final String strTitle = getResources().getString(R.string.dlg_Tel_Title);

								if (alertdig == null || (!(alertdig != null && alertdig.isShowing()))) {

									alertdig = new DialogFactory().
										createListDialogGravity(schedule_detail.this, strTitle,
										lstDataListItem_phone, handler_phone,
										false, true,
										Gravity.CENTER);
									alertdig.show();

								}
							}
						}

						break;

					// Codes, ids and names are split with limit -1, so trailing empty parts are
					// kept and the three lists line up by position.
					case (R.id.schedule_detail_ivEquInfo):

						String[] equCodes = isEquQuery
							? itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1)
							: itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);

						String[] equIDs = isEquQuery
							? itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1)
							: itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);

						String[] equNames = isEquQuery
							? itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1)
							: itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);

						// Lists of different lengths hide the info icon and show a mismatch toast
						// instead of opening anything.
						if (equCodes.length != equIDs.length ||
							equCodes.length != equNames.length) {

							ivEquInfo.setVisibility(View.GONE);

							showToast(getResources().getString(R.string.device_info_not_match), Gravity.BOTTOM, true);

							break;
						}

						// Several pieces of equipment open a chooser keyed by position, with
						// getEquShowData text per row; a single piece opens its detail at once.
						if (equCodes.length > 1) {

							String strJsonData = "[";
							for (int iCount = 0; iCount < equCodes.length; iCount++) {

								String strShowTitle =
									isEquQuery
										? getEquShowData(equCodes[iCount], equIDs[iCount], equNames[iCount])
										: getEquShowData(equCodes[iCount], equIDs[iCount], equNames[iCount]);

								strJsonData += (iCount > 0 ? AppConfig.strDOT : "")
									+ "{'key':'" + iCount + "','subject':'" + strShowTitle + "','is_select':" + false + "}";

							}
							strJsonData += "]";

							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapLocation.strJsonData = " + strJsonData);

							final List<ItemListData> lstDataListItem_map = ItemListData.convStringToList(strJsonData);
							final String strDialogTitle = getResources().getString(R.string.device_dialog_title);

							if (alertdig == null || (alertdig != null && !alertdig.isShowing())) {

								alertdig = new DialogFactory().createListDialogGravity(schedule_detail.this, strDialogTitle, lstDataListItem_map,
									handler_EquipInfo, true, true, Gravity.LEFT);
								alertdig.show();
							}
							break;
						}

						// Opens the detail of the only equipment on a background thread, then
						// closes the loading circle on the UI thread.
						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code());
								//關閉等待圈圈
								runOnUiThread(new Runnable() {
									public void run() {
										closeLoading();
									}
								});

							}
						};
						mThread_Action.start();

						break;

					case (R.id.include_head_bar_rlLeft):

						goBack();

						break;

					// Opens the customer page for the job's customer, passing its id, code, type
					// and memo.
					case (R.id.schedule_detail_ivCustInfo):

						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								bundle.putString("BUNDLE_CUST_ID", itemCustsInfo.getId());
								bundle.putString("BUNDLE_CUST_CODE", itemCustsInfo.getCust_code());
								bundle.putString("BUNDLE_CUST_TYPE", itemCustsInfo.getCust_type());
								bundle.putString("BUNDLE_CUST_MEMO", itemCustsInfo.getCust_memo());
								bundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
								bundle.putBoolean("BUNDLE_IS_EQU_QUERY", isEquQuery);
								bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
								clickIntent.putExtras(bundle);

								clickIntent.setClass(schedule_detail.this, schedule_detail_CustInfo.class);
								startActivityForResult(clickIntent, 138);

								//關閉等待圈圈
								runOnUiThread(new Runnable() {
									public void run() {
										closeLoading();
									}
								});
							}
						};
						mThread_Action.start();

						break;

					// Opens the list of all job attachments; the list travels as the string form
					// of the job's attachment items.
					case (R.id.schedule_detail_llFileAttachMulti):

						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								bundle.putString("BUNDLE_ATTACH_FILE_DATA", ItemAppFile.convListToString(itemJobsInfo.getJob_attach()));
								bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
								clickIntent.putExtras(bundle);

								clickIntent.setClass(schedule_detail.this, schedule_detail_attach_file_list.class);
								startActivityForResult(clickIntent, 131);

							}
						};
						mThread_Action.start();


						break;

					// Opens the page of jobs related by renewal; the icon is shown only when the
					// job has a renew relation.
					case (R.id.schedule_detail_ivJobId):

						showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								bundle.putString("BUNDLE_JOB_SN", itemJobsInfo.getJob_sn());
								bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
								clickIntent.putExtras(bundle);

								clickIntent.setClass(mContext, schedule_detail_JobRenewRelation.class);
								startActivityForResult(clickIntent, 318);

								//關閉等待圈圈
								runOnUiThread(new Runnable() {
									public void run() {
										closeLoading();
									}
								});
							}
						};
						mThread_Action.start();

						break;

					case (R.id.schedule_detail_ivLocation):

						// show the job location on the map when it has coordinates
						if (!isEmptyString(itemJobsInfo.getJob_loc_lat())
								&& !isEmptyString(itemJobsInfo.getJob_loc_lng())) {

							// The map opens only when the job has both latitude and longitude; any
							// error from showMap is only printed.
							ItemMap itemMap = new ItemMap();
							itemMap.setTitle(itemJobsInfo.getJob_location());
							itemMap.setSubtitle("");
							itemMap.setLat(itemJobsInfo.getJob_loc_lat());
							itemMap.setLng(itemJobsInfo.getJob_loc_lng());

							try {
								showMap(itemMap);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						break;

					// Adds a calendar event titled 'jobId-customer', with the job content and
					// location.
					case (R.id.schedule_detail_ivSchedule):
					case (R.id.schedule_detail_ivSchedule_dl):

						String strStartTime = "";
						String strEndTime = "";
						ItemSchedule itemSchedule = new ItemSchedule();
						boolean isAllDay = false;

						// The planned start and end are used when both exist; otherwise the
						// creation time and the deadline; when neither pair is complete, both
						// times stay empty.
						if (!isEmptyString(itemJobsInfo.getJob_dttm_start())
								&& !isEmptyString(itemJobsInfo.getJob_dttm_end())) {

							strStartTime = itemJobsInfo.getJob_dttm_start();
							strEndTime = itemJobsInfo.getJob_dttm_end();

						} else if (!isEmptyString(itemJobsInfo.getJob_create_dttm())
								&& !isEmptyString(itemJobsInfo.getJob_deadline())) {

							strStartTime = DateTimeUtility.formatDateTime(itemJobsInfo.getJob_create_dttm());
							strEndTime = itemJobsInfo.getJob_deadline();
						}

						// The event is all-day only when the job is an all-day job and also has a
						// schedule.
						isAllDay = (itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y")
								&& itemJobsInfo.getHas_schedule().equalsIgnoreCase("Y"));

						//新增行事曆事件
						itemSchedule.setTitle(itemJobsInfo.getJob_id() + "-" + itemJobsInfo.getCust_name());
						itemSchedule.setDescription(itemJobsInfo.getJob_content());
						itemSchedule.setEventLocation(itemJobsInfo.getJob_location());
						itemSchedule.setBeginTime(DateTimeUtility.formatDateTime(strStartTime));
						itemSchedule.setEndTime(DateTimeUtility.formatDateTime(strEndTime));
						itemSchedule.setAllDay(isAllDay);

						try {
							setSchedule(itemSchedule, true);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						break;

					// A patrol job must first pass the route check. A 'W' route warning leads back
					// to callCheckToskFinish through its confirm dialog.
					case (R.id.schedule_detail_btnTaskFinish):

						if (isPiJob) {
							if (checkIs_Check_Route()) {
								callCheckToskFinish();
							}
						} else {
							callCheckToskFinish();
						}
						break;

					case (R.id.schedule_detail_btnFormQuery):
						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								bundle.putString("BUNDLE_JOBSN", itemJobsInfo.getJob_sn());
								bundle.putInt("BUNDLE_PUBLINKFORM_COUNT", itemJobsInfo.getPublinkform_count());
								bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
								clickIntent.putExtras(bundle);

								clickIntent.setClass(schedule_detail.this, schedule_detail_form_list.class);
								startActivityForResult(clickIntent, 131);

							}
						};
						mThread_Action.start();

						break;

					// With the customize01 right, any report after the first asks for
					// confirmation; otherwise reporting starts at once.
					case (R.id.schedule_detail_btnTaskReport):
						if(isUserPermissionEnable(ItemPermission.PermissionKey.job_report_customize01)){
							if(isFirstReport()){
								callReportProcess();
							} else{
								confirmReportCustomize01();
							}
						} else{
							callReportProcess();
						}

						break;

					// Opens the "more" menu from the rows setFunList built, unless another dialog
					// is showing.
					case (R.id.include_head_bar_rlRight):

						if (!(alertdig != null && alertdig.isShowing())) {

							String strDialogTitle = getResources().getString(R.string.schedule_Detail_More_title);
							alertdig = new DialogFactory().
									createSimpleListDialog(schedule_detail.this, strDialogTitle,
											lstDataListItem_More, handler_More, 3);
							alertdig.show();
						}

						break;

					// Opens batch download for every note attachment of this job.
					case (R.id.schedule_detail_btn_batch_download_image):

						gotoBatchDownload(itemJobsInfo.getTrace_note(), strJOBSN, iActivityLevelNext);

						break;

					// Opens the equipment detail page in its contract state for the job's
					// equipment and customer.
					case (R.id.schedule_detail_ivContractInfo):

						showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
						mThread_Action = new Thread() {
							public void run() {

								String strStatusCode = equipment_data_detail.NowActionStatus.Contract.name();

								launchEquipDetailInfoDetail(itemJobsInfo.getEqu_code(), itemJobsInfo.getCust_code(), strStatusCode);

								//關閉等待圈圈
								runOnUiThread(new Runnable() {
									public void run() {
										closeLoading();
									}
								});

							}
						};
						mThread_Action.start();

						break;

					// Opens the patrol route page with the route points merged with locally
					// reported check-ins, the job status and the report-back flags.
					case (R.id.schedule_detail_ivPiRoute):

						List<ItemJobPiLoc> lstItemJobPiLoc = margeItemJobPiLocWithSendData();

						Intent intentPiLoc = new Intent();
						Bundle bundlePiLoc = new Bundle();

						bundlePiLoc.putString("BUNDLE_P_pi_route_name", itemJobsInfo.getJob_pi_info().getPi_route_name());
						bundlePiLoc.putString("BUNDLE_P_pi_form_id", itemJobsInfo.getJob_pi_info().getPi_form_id());
						bundlePiLoc.putString("BUNDLE_P_lstItemJobPiLoc", ItemJobPiLoc.convListToString(lstItemJobPiLoc));
						bundlePiLoc.putString("BUNDLE_P_job_sn", itemJobsInfo.getJob_sn());
						bundlePiLoc.putString("BUNDLE_P_job_status_code", itemJobsInfo.getJob_status_code());
						bundlePiLoc.putString("BUNDLE_P_is_patrol_order", itemJobsInfo.getJob_pi_info().getIs_patrol_order());
						bundlePiLoc.putString("BUNDLE_P_job_can_reportback", itemJobsInfo.getCan_reportback());
						bundlePiLoc.putString("BUNDLE_P_pi_job_can_reportback", appMain.getParam(AppUtility.ParamKey.pi_job_can_reportback_save, false));
						bundlePiLoc.putBoolean("BUNDLE_P_enable_status_report_entry", true);

						intentPiLoc.putExtras(bundlePiLoc);
						intentPiLoc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						intentPiLoc.setClass(mContext, SchedulePiLocStatus.class);
						mGetResult.launch(intentPiLoc);
						break;

					default:
						break;
				}
			}
		}
	};


    /**
     * Status messages from the NFC reader. Init errors, timeout and a disabled adapter offer retry
     * or cancel; an unsupported device only toasts. Codes 0 and 1 end the scan and close NFC
     * dispatch.
     */
    private Handler mNFCHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            Bundle data = msg.getData();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC] msg.what="+msg.what);
            switch (msg.what){
                case 100:
                    // 無NFC晶片或初始錯誤
                    String strInitErrorMsg = "";
                    if(data.containsKey("BUNDLE_NFC_MESSAGE")) {
                        strInitErrorMsg = data.getString("BUNDLE_NFC_MESSAGE");
                    }
                    if(isEmptyString(strInitErrorMsg))
                        strInitErrorMsg = getResources().getString(R.string.nfc_msg_init_error);
                    show_NFC_Dialog_skip_or_cancel(strInitErrorMsg);
                    break;
                case 2:
                    // 逾時無任何結果
                    show_NFC_Dialog_skip_or_cancel(getResources().getString(R.string.nfc_timeout));
                    break;
                case 101:
                    // 此設備不支援NFC
                    showToast("" + getResources().getString(R.string.nfc_msg_not_support), 80);
                    break;
                case 102:
                    // 尚未開啟NFC
                    show_NFC_Dialog_skip_or_cancel(getResources().getString(R.string.nfc_msg_open_nfc));
                    break;
                case 0:
                    nfcUtility.sendStatus(1);
                    closeNFC();
                    break;
                case 1:
                    nfcUtility.dismissDialog();
                    closeNFC();
                    break;
            }
        }
    };

    /**
     * Shows the loading dialog, then on a new thread clears all loading and opens the equipment
     * detail page for the given code and customer.
     */
    private void LaunchEquipDetailInfoTask(final String strEquCode,
                                           final String strCustCode) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strEquCode: "+strEquCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strCustCode: "+strCustCode);
        showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
        //-----------------------------------------------------

        class getEquipDetailInfo implements Runnable {
            String strEquCode;
            String strCustCode;

            getEquipDetailInfo(String strEquCode,String strCustCode) {
                this.strEquCode = strEquCode;
                this.strCustCode = strCustCode;
            }

            @Override
            public void run() {
                // Runs on a background thread
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        clearAllLoading();
                    }
                });

                launchEquipDetailInfoDetail(strEquCode, strCustCode);
            }
        }

        Runnable ok = new getEquipDetailInfo(strEquCode,strCustCode);
        new Thread(ok).start();
    }

    // 提醒派工表單已被刪除
    private void RemindRMAssignForm() {
        // Collects the ids of the job's assigned forms and flow forms and checks whether the
        // database marks any of them as removed for this job. If so, and this screen is the
        // current context, the result is set to 131 and a warning is shown, at most once until
        // that warning closes.
        if(itemJobsInfo != null) {
            List<String> lstFormId = new ArrayList<>();
            if(itemJobsInfo.getJob_forms() != null) {
                for (int i = 0; i < itemJobsInfo.getJob_forms().length(); i++) {
                    try {
                        lstFormId.add(itemJobsInfo.getJob_forms().getString(i));
                    } catch (JSONException e) {
                    }
                }
            }

            if(itemJobsInfo.getLstItemFlowforms() != null) {
                for (int i = 0; i < itemJobsInfo.getLstItemFlowforms().size(); i++) {
                    ItemFlowforms itemFlowforms = itemJobsInfo.getLstItemFlowforms().get(i);
                    lstFormId.add(itemFlowforms.getForm_id());
                }
            }

            // The first removed form found is enough; the rest are not checked.
            if(!lstFormId.isEmpty()) {
                boolean isExist = false;
                for (String strFormId : lstFormId) {
                    if(AppUtility.baseDBHelper.hasRemovedForm(strJOBSN,strFormId)) {
                        isExist = true;
                        break;
                    }
                }
                // 隨便有一張指被刪除
                if(isExist && isSameContext(mContext)) {
                    ((Activity)mContext).setResult(131);

                    alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                        @Override
                        public void DialogClose(boolean isForwardOnly) {
                            isAlreadyRemineAssignDel = false;
                        }

                        @Override
                        public void DialogConfrom() {
                            isAlreadyRemineAssignDel = false;
                        }
                    });
                    // The warning is skipped while any dialog of the helper is showing or this
                    // warning is already up.
                    if(!alertDialogHelper.dialogShowing && !isAlreadyRemineAssignDel) {
                        // 提示部分派工表單已被刪除
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                getResources().getString(R.string.a_part_of_assign_form_already_delete),
                                false,
                                AlertDialogHelper.MessageType.alert);
                        isAlreadyRemineAssignDel = true;
                    }
                }
            }

        }
    }
    /**
     * Adds one thumbnail for a note attachment to llContent. The picture comes from the local
     * small file when a path exists or the download flag is 'Y'; otherwise a placeholder is shown
     * and the entry is left for runGetImageProcess to fetch. Running out of memory shows the
     * failure image and marks the entry failed.
     */
    private void addShowAttList(
            Context context,
            ImageViewListener ivViewListener,
            LinearLayout llContent,
            ItemTraceNoteAtt mItemTraceNoteAtt,
            int intIndex) {
        // Margins and padding are given in dp and turned into pixels by getLength; the thumbnail
        // height is the size captured in getView.
        LinearLayout.LayoutParams paramsParent = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsParent.setMargins(getLength(2), getLength(1), getLength(2), getLength(1));

        LinearLayout.LayoutParams paramsChild = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, intImageHeightPixel);
        paramsChild.setMargins(getLength(1), getLength(1), getLength(1), getLength(1));

        LinearLayout llParent = new LinearLayout(context);
        llParent.setGravity(Gravity.CENTER);
        llParent.setLayoutParams(paramsParent);
        llParent.setPadding(getLength(2), getLength(2), getLength(2), getLength(2));
        llContent.addView(llParent);

        View vChild = LayoutInflater.from(this).inflate(R.layout.schedule_note_img_item, null, false);
        vChild.setLayoutParams(paramsChild);

        llParent.addView(vChild);

        ImageView mImageView = (ImageView)vChild.findViewById(R.id.schedule_note_img_item_imgQueue);
        ImageView ivMsg = (ImageView)vChild.findViewById(R.id.schedule_note_img_item_imgMessage);
        TextView tvOriginal = (TextView)vChild.findViewById(R.id.schedule_note_img_item_tvOriginal);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 記錄原圖文字欄位
        mImageView.setTag(R.id.tag_image_view_original, tvOriginal);

        // 要存放的load image
        ItemLoadImage mItemLoadImage = new ItemLoadImage();
        mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
        mItemLoadImage.setItemAtt(mItemTraceNoteAtt);
        mItemLoadImage.setView(mImageView);

        // 準備圖片
        Drawable mDrawable = null;
        try {

            // A present path or a 'Y' flag both count as already downloaded.
            if(!isEmptyString(mItemTraceNoteAtt.getAtt_path()) || mItemTraceNoteAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                mDrawable = imageFileUtility.getSmallDrawable(mItemTraceNoteAtt.getAtt_path());
                mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
            } else {
                mDrawable = getResources().getDrawable(R.drawable.loadingimg);
                mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
            }

        } catch(OutOfMemoryError e) {
            mDrawable = getResources().getDrawable(R.drawable.loadfail);
            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
        }

        // set id and add img to list
        mImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
        // The load id just stored on the view is the list size before this add, which is this
        // entry's index: the fourth thumbnail gets id '3'.
        lstItemLoadImage.add(mItemLoadImage);

        mImageView.setImageDrawable(mDrawable);
        // The plain tag holds the position within this note's attachments; ImageViewListener reads
        // it as the index to start from.
        mImageView.setTag(Integer.valueOf(intIndex));
        mImageView.setOnClickListener(ivViewListener);

        // The message icon shows only when the attachment has a description.
        if(!isEmptyString(mItemTraceNoteAtt.getAtt_desc())) {
            ivMsg.setVisibility(View.VISIBLE);
        } else {
            ivMsg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Close gate. With specified forms closed separately, specified forms not yet uploaded block
     * closing when that check is on. Flow forms still waiting on the server are checked next, and
     * then public-link forms. The boolean given to checkPubLinFinish tells jobTaskFinish whether
     * to preview the first job form.
     */
    private void callCheckToskFinish(){
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                "R5411_DIAG_CLOSE_GATE job=" + itemJobsInfo.getJob_sn()
                        + " separated=" + isTaskClosedWithSpecifiedFormSeparated()
                        + " checkSpecified=" + isTaskCloseNeedCheckSpecifiedForm()
                        + " allUploaded=" + isAllSpecifiedFormsUploaded()
                        + " status=" + itemJobsInfo.getJob_status_code()
                        + " proc=" + itemJobsInfo.getJob_proc_status_sn() + "/" + itemJobsInfo.getJob_proc_status_desc());

        // Separated mode always finishes with checkPubLinFinish(false), since the job forms are
        // handled apart from closing.
        if(isTaskClosedWithSpecifiedFormSeparated()){
            if(isTaskCloseNeedCheckSpecifiedForm() && !isAllSpecifiedFormsUploaded()){
                alertDialogHelper.showMessageDialog(
                        getString(R.string.dlg_WarnTitle),
                        getString(R.string.str_error_form_not_uploaded),
                        false,
                        AlertDialogHelper.MessageType.alert);
            }else{
                if(isTaskCloseNeedCheckSpecifiedForm() && (itemJobsInfo.getLstItemFlowforms() != null) && isNeedCheckFlowFormForServer()){
                    checkFlowIsFinish(itemJobsInfo.getJob_sn(), true);
                }else{
                    checkPubLinFinish(false);
                }
            }
        }else{
            if((itemJobsInfo.getLstItemFlowforms() != null) && isNeedCheckFlowFormForServer()){
                checkFlowIsFinish(itemJobsInfo.getJob_sn(), true);
            }else{
                checkPubLinFinish();
            }
        }
    }

    /**
     * Copies a local file into this app's cache under the attachment's id and name; a missing
     * source file returns false.
     */
    private boolean callCopyAttachToCache(Context context, final ItemAppFile mItemAppFile, String strFileUri){
        if(ImageFileUtility.fileExists(strFileUri)){
            return imageFileUtility.copyFileToCache(context, mItemAppFile.getFile_id(), mItemAppFile.getFile_name(), strFileUri);
        }
        return false;
    }

    // 單據明細與附件 ======================================================================================================================================================
    private void callDataDetailTask(ParamGetDocDetail paramGetDocDetail) {
        // Sends the flow document request, serialized as the single task argument; the result
        // arrives as message 11003.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDataDetailTask");
        String[] mStringURL = new String[1];
        mStringURL[0] = ParamGetDocDetail.convItemToString(paramGetDocDetail);

        procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);
        procFlowFormDataTask.execute(mStringURL);
    }

    /**
     * Downloads an attachment to its cache path with a rate dialog. The arguments are the source
     * URL, the file id and the target path. The file name is kept for the progress text, and the
     * result arrives as 14502.
     */
    private void callDownloadAttach(ItemAppFile mItemAppFile){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String data[] = { mItemAppFile.getAtt_url(),
                mItemAppFile.getFile_id(),
                ImageFileUtility.getFilePathInCache(this, mItemAppFile.getFile_id(), mItemAppFile.getFile_name())};

        gstrDownLoad_FileName = mItemAppFile.getFile_name();

        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(data);
    }

    /**
     * Asks before dialing, and only when the SIM is ready. ACTION_DIAL opens the dialer with the
     * number filled in instead of calling. Without a ready SIM, a notice is shown instead.
     */
    private void callPhone(final String sPhone) {
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        if (telManager.getSimState() == telManager.SIM_STATE_READY){
            new AlertDialog.Builder(schedule_detail.this)
                    .setTitle(R.string.dlg_Tel_Title)
                    .setMessage(getResources().getString(R.string.dlg_Tel_SureCall) + " (" + sPhone +")")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(!isClickOverCheckTime(new Date().getTime())) {
                                return;
                            }

                            String formattedPhoneNumber = AppUtility.dataprocess.formatPhoneNumber(sPhone);
                            Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + formattedPhoneNumber));
                            startActivity(mIntent);
                        }
                    })
                    .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .show()
                    .setCanceledOnTouchOutside(false);
        } else {
            new AlertDialog.Builder(schedule_detail.this)
                    .setTitle(R.string.dlg_Tel_Title)
                    .setMessage(R.string.dlg_Tel_CanNotTel)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .show()
                    .setCanceledOnTouchOutside(false);
        }

    }

    /**
     * Stamps the patrol point with the current time and the logged-in user from the saved login
     * info. It then reports the point through a note when the route has no form, or through a new
     * form otherwise. A null point only shows the type error.
     */
    private void callPiReportBack(final ItemJobPiLoc mItemJobPiLoc){
        if (mItemJobPiLoc != null) {
            ItemUserInfo mItemUserInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
            mItemJobPiLoc.setPi_loc_reply_dttm(DateTimeUtility.formatDateTime(new Date()));
            mItemJobPiLoc.setPi_loc_reply_user_name(mItemUserInfo.getName());
            mItemJobPiLoc.setPi_loc_reply_user_sn(mItemUserInfo.getUser_sn());

            if(isEmptyString(itemJobsInfo.getJob_pi_info().getPi_form_id())) {
                callReportBack(mItemJobPiLoc);
            } else {
                callReportBackByForm(mItemJobPiLoc);
            }
        } else {
            showToast(getResources().getString(R.string.schedule_Detail_errmsg_pi_type_error));
        }
    }

    /**
     * Opens the note page for a status report with request 132. A patrol point, when given, is
     * passed with the JobPI note type.
     */
    private void callReportBack(final ItemJobPiLoc mItemJobPiLoc){
        showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
        mThread_Action = new Thread(){
            public void run(){
                Bundle mBundle = new Bundle();
                Intent mIntent = new Intent();
                // 狀態
                mBundle.putString("BUNDLE_Reply_Type", AppUtility.JobStatusType.StatusP.sCode);
                mBundle.putString("BUNDLE_JobSn", itemJobsInfo.getJob_sn());
                if (mItemJobPiLoc != null) {
                    mBundle.putString("BUNDLE_PILOC", ItemJobPiLoc.convItemToString(mItemJobPiLoc));
                    mBundle.putSerializable("BUNDLE_NOTE_TYPE", ItemTraceNote.NoteType.JobPI);
                }

                mBundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                mIntent.putExtras(mBundle);
                mIntent.setClass(schedule_detail.this, schedule_note.class);
                startActivityForResult(mIntent, 132);

                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        };
        mThread_Action.start();
    }

    /**
     * Opens a new patrol form with a random form serial and flow id -1, carrying the patrol point.
     */
    private void callReportBackByForm(final ItemJobPiLoc mItemJobPiLoc) {
        showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);
        mThread_Action = new Thread(){
            public void run(){
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("BUNDLE_IS_NEW", true);
                mBundle.putString("BUNDLE_FORM_TYPE", report_list.FormType.pi.getCode());
                mBundle.putString("BUNDLE_FORMSN", UUID.randomUUID().toString());
                mBundle.putString("BUNDLE_JOBSN", strJOBSN);
                mBundle.putString("BUNDLE_FORMID", itemJobsInfo.getJob_pi_info().getPi_form_id());
                mBundle.putInt("BUNDLE_INT_FLOWID", -1);
                mBundle.putString("BUNDLE_PI_LOC", ItemJobPiLoc.convItemToString(mItemJobPiLoc));
                mIntent.putExtras(mBundle);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.setClass(mContext, report_dynamicpage.class);
                startActivityForResult(mIntent, 131);

                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        };
        mThread_Action.start();
    }

    /**
     * Plain jobs open the report note directly. Patrol jobs stop when the saved report-back flag
     * is 'N', then scan by NFC or QR code depending on the route type; any other type shows an
     * error.
     */
    private void callReportProcess(){
        if(isPiJob) {
            if(isStringEqualsIgnoreCase(appMain.getParam(AppUtility.ParamKey.pi_job_can_reportback_save,false), "N")) {
                showToast(getResources().getString(R.string.schedule_Detail_errmsg_pi_quota_not_enough));
                return;
            }

            ScheduleUtility.emPiType mPiType = ScheduleUtility.emPiType.getPiTypebyCode(itemJobsInfo.getJob_pi_info().getPi_route_type());
            switch (mPiType) {
                case NFC:
                    initScanNFC();
                    break;
                case QRCode:
                    showQRcodeScan();
                    break;
                default:
                    showToast(getResources().getString(R.string.schedule_Detail_errmsg_pi_type_error));
                    break;
            }
        } else {
            callReportBack(null);
        }
    }

    /**
     * Saves the cached attachment to the download folder. Status '-1' returns its message as an
     * error. Status '0' shows the message as info and returns ''. A null status also returns ''.
     */
    private String callSaveFileToSDCardDownload(String strFileID){
        ItemAppFile mSaveFile = getItemAppFile(strFileID);
        ItemAppStatus mStatus = saveFileToSDCardDownload(this,
                ImageFileUtility.getFilePathInCache(this, strFileID, mSaveFile.getFile_name()),
                mSaveFile.getFile_name(),
                handler_SaveFile);

        if(mStatus != null) {
            if(mStatus.getStatus().equalsIgnoreCase("-1")) {
                return mStatus.getMsg();
            } else if(mStatus.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), mStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
            }

        }
        return "";
    }

    // ====================================================================================================================================================================
    private void cancelJobAction(final ItemCancelJob aItemCancelJob, final boolean isShowLoad) {
        // Records cancelJob before executing, so a re-login can run it again; that replay reads
        // the field itemCancelJob set by showCancelDialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isShowLoad)
                    showLoading(schedule_detail.this, LoadingMessage.msgProcessWaiting, false, null);

                nowJobAssignStatus = NowJobAssignStatus.cancelJob;
                cancelJobTask = appAsyncTask.createCancelJobTask(AppAsyncTask.emProcessDialogType.none);
                cancelJobTask.execute(aItemCancelJob);
            }
        });
    }

    /**
     * Asks the server which required flow forms of the job are still unfilled; the answer arrives
     * as message 10068.
     */
    private void checkFlowIsFinish(final String sJob_sn, final boolean isShowLoad){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad)
                    showLoading(schedule_detail.this, LoadingMessage.msgQueryWaiting, false, null);

                getJobRequiredFlowFormListTask = appAsyncTask.createGetJobRequiredFlowFormListTask(AppAsyncTask.emProcessDialogType.none);
                getJobRequiredFlowFormListTask.execute(sJob_sn);
            }
        });
    }

    /**
     * Route check before closing a patrol job. With is_check_route 'Y' or 'W', route points not
     * handled yet are counted: 5 points with 3 handled gives 2. 'Y' blocks with an error; 'W' asks
     * for confirmation. Both return false, so closing continues only from that dialog.
     */
    private boolean checkIs_Check_Route(){

        /*
        若需檢查巡點路線(Y:未完成則不可送出、W:未完成則警告確認)，檢查所有巡點是否都有進行巡點作業
        */
        if(itemJobsInfo!=null && itemJobsInfo.getJob_pi_info()!=null) {
            if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_pi_info().getIs_check_route(), "Y") ||
                isStringEqualsIgnoreCase(itemJobsInfo.getJob_pi_info().getIs_check_route(), "W"))
            {
                List<ItemJobPiLoc> list = margeItemJobPiLocWithSendData();
                int iCountNoRoute = 0;
                if(list!=null) {
                    for(ItemJobPiLoc pi : list) {
                        if(!ScheduleUtility.isPiLocHandled(pi))
                            iCountNoRoute ++;
                    }
                }

                if(iCountNoRoute>0) {
                    if(isStringEqualsIgnoreCase(itemJobsInfo.getJob_pi_info().getIs_check_route(), "Y")) {
                        String strMsg = getResources().getString(R.string.schedule_Detail_errmsg_pi_loc_route_not_all, String.valueOf(iCountNoRoute));
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                        return false;

                    } else {
                        confirmPiLocSendWarn(iCountNoRoute);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * When the route must be walked in order, walks the points from the start. Reaching the
     * scanned point returns true; an unhandled earlier point returns false. With A handled and B
     * not, scanning B passes but scanning C fails. Without order it passes; with no patrol data it
     * fails.
     */
    private boolean checkPiLocIsPatrolOrder(ItemJobPiLoc aItemJobPiLoc) {
        /*
        1.若無勾選依照巡點順序，則不檢查
        2.檢查目前點位之前的點位，若尚未巡點報到，則不可報到
        */
        if(itemJobsInfo!=null && itemJobsInfo.getJob_pi_info()!=null && itemJobsInfo.getJob_pi_info().getPi_loc()!=null) {
            if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_pi_info().getIs_patrol_order(), "Y")) {
                List<ItemJobPiLoc> list = margeItemJobPiLocWithSendData();
                if(list==null)
                    return false;
                for(int lli=0; lli<list.size(); lli++) {
                    if (isStringEqualsIgnoreCase(aItemJobPiLoc.getJob_pi_list_sn(), list.get(lli).getJob_pi_list_sn())) {
                        return true;
                    } else {
                        if (!ScheduleUtility.isPiLocHandled(list.get(lli)))
                            return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Handles a scanned NFC UID or QR text. An unknown value shows an error, an out-of-order point
     * offers the route page, and an acceptable point goes on to report back.
     */
    private void checkPiTagData(String aTagData) {
        ItemJobPiLoc itemJobPiLoc = getPiLocByScanData(aTagData);
        if(itemJobPiLoc!=null) {
            if (checkPiLocIsPatrolOrder(itemJobPiLoc)) {
                //執行報到動作
                continuePiReportBack(itemJobPiLoc);
            } else {
                confirmPiLocNotScan(itemJobPiLoc);
            }
        } else {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.schedule_Detail_errmsg_pi_loc_not_in_route), false, AlertDialogHelper.MessageType.alert);
        }
    }

    private void checkPubLinFinish() {
        checkPubLinFinish(true);
    }

    /**
     * Asks whether to report an already handled point again; Yes reports it through
     * callPiReportBack.
     */
    private void confirmPiLocIsReReportBack(final ItemJobPiLoc aItemJobPiLoc, String replyDttm) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dlg_ConfirmTitle).setMessage(R.string.schedule_Detail_errmsg_pi_note_has_reportback)
                        .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        }).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        callPiReportBack(aItemJobPiLoc);
                    }
                }).setCancelable(false).show();
            }
        });
    }

    /**
     * Warns that earlier points are not checked yet; the positive button opens the route page by
     * clicking its icon.
     */
    private void confirmPiLocNotScan(final ItemJobPiLoc aItemJobPiLoc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strMsg = getResources().getString(R.string.schedule_Detail_errmsg_pi_loc_pre_point_not_check, aItemJobPiLoc.getPi_loc_name());
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dlg_WarnTitle).setMessage(strMsg)
                        .setNegativeButton(R.string.btnClose, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        }).setPositiveButton(R.string.schedule_job_pi_route_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        ivPiRoute.performClick();
                    }
                }).setCancelable(false).show();
            }
        });
    }

    /**
     * Asks whether to close although iCountNoRoute points are not handled. Yes runs the close gate
     * directly, which skips the route check.
     */
    private void confirmPiLocSendWarn(final int iCountNoRoute) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strMsg = getResources().getString(R.string.schedule_Detail_errmsg_pi_loc_route_not_all_warn, String.valueOf(iCountNoRoute));
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dlg_WarnTitle).setMessage(strMsg)
                        .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        }).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        callCheckToskFinish();
                    }
                }).setCancelable(false).show();
            }
        });
    }

    /**
     * Confirms a repeat report under the customize01 right; Yes starts the normal report process.
     */
    private void confirmReportCustomize01() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dlg_ConfirmTitle).setMessage(R.string.schedule_Detail_errmsg_customize01_note_has_reportback)
                        .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        }).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        callReportProcess();
                    }
                }).setCancelable(false).show();
            }
        });
    }

    /**
     * A handled point is not reported again without asking. If a local note for it exists, it is
     * still being sent and an error is shown; otherwise the user is asked whether to report again.
     * An unhandled point is reported at once.
     */
    private void continuePiReportBack(ItemJobPiLoc aItemJobPiLoc) {
        // 檢查是否紀錄是否存在，不存在代表未紀錄過
        List<ItemTraceNote> localTraceNoteList = AppUtility.baseDBHelper.getTraceNoteListByJobSn(strJOBSN);
        boolean isExistTraceNotePiLoc = false;
        if(localTraceNoteList!=null) {
            for(ItemTraceNote nte : localTraceNoteList) {
                if(nte.getPunch_pi_loc()!=null && isStringEqualsIgnoreCase(nte.getPunch_pi_loc().getJob_pi_list_sn(), aItemJobPiLoc.getJob_pi_list_sn())) {
                    isExistTraceNotePiLoc = true;
                    break;
                }
            }
        }
        // 檢查點位狀況
        List<ItemJobPiLoc> itemJobPiLocList = margeItemJobPiLocWithSendData();
        // The merged list shows whether the point was already handled, by the server or by a local
        // note.
        if(itemJobPiLocList!=null) {
            for(ItemJobPiLoc pi : itemJobPiLocList) {
                if(isStringEqualsIgnoreCase(pi.getJob_pi_list_sn(), aItemJobPiLoc.getJob_pi_list_sn())) {
                    if(ScheduleUtility.isPiLocHandled(pi)) {
                        if(isExistTraceNotePiLoc) {
                            String strMsgText = getResources().getString(R.string.schedule_Detail_errmsg_pi_note_is_sending);
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsgText, false, AlertDialogHelper.MessageType.alert);
                            return;
                        } else {
                            confirmPiLocIsReReportBack(aItemJobPiLoc, aItemJobPiLoc.getPi_loc_reply_dttm());
                            return;
                        }
                    }
                }
            }
        }
        callPiReportBack(aItemJobPiLoc);
    }

    /**
     * Builds one row per reply, keyed 'formId,replyId'. Its lines are the form name, reply time
     * and reply user, then each extra info as 'title：value' in grey at size 14. A null list gives
     * an empty one.
     */
    private List<ItemListData> convertDataListItem_ReplyFormData(List<ItemReplyFormData> replyFormDataList) {
        List<ItemListData> listData = new ArrayList<>();
        List<ItemListDataSubject> listSubject;
        if(replyFormDataList!=null) {
            for(int ai=0; ai<replyFormDataList.size(); ai++) {
                ItemListData itemData = new ItemListData();
                itemData.setKey(replyFormDataList.get(ai).getForm_id() + "," + replyFormDataList.get(ai).getReply_id());
                listSubject = new ArrayList<>();
                ItemListDataSubject subject = new ItemListDataSubject();
                subject.setSubject(replyFormDataList.get(ai).getForm_name());
                listSubject.add(subject);
                subject = new ItemListDataSubject();
                subject.setSubject(replyFormDataList.get(ai).getReply_dttm());
                listSubject.add(subject);
                subject = new ItemListDataSubject();
                subject.setSubject(replyFormDataList.get(ai).getReply_user_name());
                listSubject.add(subject);

                List<ItemFormDataListInfos> listInfo = replyFormDataList.get(ai).getList_infos();
                if(listInfo!=null) {
                    String strBT;
                    for(int bi=0; bi<listInfo.size(); bi++) {
                        strBT = listInfo.get(bi).getTitle() + "：" + listInfo.get(bi).getVal();
                        subject = new ItemListDataSubject();
                        subject.setTextColor(R.color.C808080);
                        subject.setTextSize(R.dimen.size_14);
                        subject.setSubject(strBT);
                        listSubject.add(subject);
                    }
                }
                itemData.setSubjectList(listSubject);
                itemData.setIsMust(false);
                itemData.setIsSelect(false);
                listData.add(itemData);
            }
        }
        return listData;
    }

    /**
     * Counts the route points already handled; refresh uses it in the route label.
     */
    private int countPiLocFeedback(List<ItemJobPiLoc> aList) {
        int iCount = 0;
        if(aList!=null) {
            for(ItemJobPiLoc pi : aList) {
                if(ScheduleUtility.isPiLocHandled(pi))
                    iCount ++;
            }
        }
        return iCount;
    }

    /**
     * Picks the type from the extension after the last dot, lower-cased: 'Report.PDF' gives
     * '.pdf'. A name with no dot, or with only a leading dot such as '.cfg', stays FT_application,
     * which the open path treats as needing a media type choice.
     */
    private AppUtility.emFileType getFileType(String aAtt_url) {
        AppUtility.emFileType emftResult = AppUtility.emFileType.FT_application;
        int ipos;
        String strTemp = "";
        if(!isEmptyString(aAtt_url)) {
            if ((ipos = aAtt_url.lastIndexOf(".")) > 0) {
                strTemp = aAtt_url.substring(ipos).toLowerCase();
                emftResult = AppUtility.emFileType.getFileTypeByCode(strTemp);
            }
        }
        return emftResult;
    }

    /**
     * Requests one reply without its form definition (withform 'N'); the local definition is used
     * when the result arrives as 10059.
     */
    private void getFormDataByReplyID(final String aForm_id, final String aReply_id, final boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    showLoading(schedule_detail.this, LoadingMessage.msgQueryWaiting, false, null);
                }
                nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;
                ItemGetFormDataByReplyID itemQuery = new ItemGetFormDataByReplyID();
                itemQuery.setForm_id(aForm_id);
                itemQuery.setReply_id(aReply_id);
                itemQuery.setWithform("N");
                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataByReplyIDTask.execute(itemQuery);
            }
        });
    }

    /**
     * Requests the list of this job's form replies; the result arrives as 10058.
     */
    private void getFormDataListByJob(final String sJob_sn, final boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    showLoading(schedule_detail.this, LoadingMessage.msgQueryWaiting, false, null);
                }
                nowJobAssignStatus = NowJobAssignStatus.getFormDataListByJob;
                getFormDataListByJobTask = appAsyncTask.createGetFormDataListByJobTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataListByJobTask.execute(sJob_sn, "0");
            }
        });
    }

    /**
     * Looks up an attachment by file id in mapAttachFile, which putFileKey fills; an unknown id
     * gives null.
     */
    private ItemAppFile getItemAppFile(String sAttKey) {
        ItemAppFile itemAppFile = null;
        if(this.mapAttachFile!=null) {
            itemAppFile = this.mapAttachFile.get(sAttKey);
        }
        return itemAppFile;
    }

    /**
     * Requests the assignees that can be removed; the result arrives as 10048.
     */
    private void getJobDelAssignList(final String sJob_sn, final boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    showLoading(schedule_detail.this, LoadingMessage.msgQueryWaiting, false, null);
                }
                nowJobAssignStatus = NowJobAssignStatus.getJobDelAssignList;
                getJobCanDelAssignListTask = appAsyncTask.createGetJobCanDelAssignListTask(false);
                getJobCanDelAssignListTask.execute(sJob_sn);
            }
        });
    }

    /**
     * Returns the form id at iIndex in job_forms, or '' when there is no job, no forms, or the
     * index is out of range (caught JSONException).
     */
    private String getJobFormID(int iIndex) {
        String strValue = "";
        JSONArray aJsonArray;
        if(itemJobsInfo!=null && itemJobsInfo.getJob_forms()!=null && itemJobsInfo.getJob_forms().length()>0) {
            try {
                aJsonArray = itemJobsInfo.getJob_forms();
                strValue = aJsonArray.getString(iIndex);
            } catch (JSONException e) {
                // 取值失敗時回傳空字串
            }
        }
        return strValue;
    }

    /**
     * Like getJobFormID, but prefers the form name stored in the database, then the id, then ''.
     */
    private String getJobFormName(int iIndex) {
        String strValue = "";
        String strDBValue = "";
        JSONArray aJsonArray;
        if(itemJobsInfo!=null && itemJobsInfo.getJob_forms()!=null && itemJobsInfo.getJob_forms().length()>0) {
            try {
                aJsonArray = itemJobsInfo.getJob_forms();
                strValue = aJsonArray.getString(iIndex);
                strDBValue = AppUtility.baseDBHelper.getFormNameByFormId(strValue);
                if(!isEmptyString(strDBValue))
                    strValue = strDBValue;
            } catch (JSONException e) {
                // 取值失敗時回傳空字串
            }
        }
        if(isEmptyString(strValue))
            strValue = "";
        return strValue;
    }

    /**
     * Converts dp to pixels by the display density, truncated: 2 dp at density 2.75 gives 5 px.
     */
    private int getLength(int aLength) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int)(aLength*dm.density);
    }

    /**
     * Finds the route point with the given list serial, ignoring case; null when none matches or
     * the job has no patrol data.
     */
    private ItemJobPiLoc getPiLocByListSN(String listSn) {
        ItemJobPiLoc itemJobPiLoc = null;
        if(itemJobsInfo!=null && itemJobsInfo.getJob_pi_info()!=null && itemJobsInfo.getJob_pi_info().getPi_loc()!=null) {
            List<ItemJobPiLoc> pi_locList = itemJobsInfo.getJob_pi_info().getPi_loc();
            for(int pi=0; pi<pi_locList.size(); pi++) {
                if (!isEmptyString(pi_locList.get(pi).getJob_pi_list_sn()) &&
                        isStringEqualsIgnoreCase(pi_locList.get(pi).getJob_pi_list_sn(), listSn)) {
                    itemJobPiLoc = pi_locList.get(pi);
                    break;
                }
            }
        }
        return itemJobPiLoc;
    }

    /**
     * Matches the scanned data against each point's tag, then its id, ignoring case; the first
     * point whose tag or id matches wins.
     */
    private ItemJobPiLoc getPiLocByScanData(String aTagData) {
        ItemJobPiLoc itemJobPiLoc = null;
        if(itemJobsInfo!=null && itemJobsInfo.getJob_pi_info()!=null && itemJobsInfo.getJob_pi_info().getPi_loc()!=null) {
            List<ItemJobPiLoc> pi_locList = itemJobsInfo.getJob_pi_info().getPi_loc();
            for(int pi=0; pi<pi_locList.size(); pi++) {
                if( (!isEmptyString(pi_locList.get(pi).getPi_loc_tag()) && isStringEqualsIgnoreCase(pi_locList.get(pi).getPi_loc_tag().toLowerCase(), aTagData.toLowerCase())) ||
                        (!isEmptyString(pi_locList.get(pi).getPi_loc_id()) && isStringEqualsIgnoreCase(pi_locList.get(pi).getPi_loc_id().toLowerCase(), aTagData.toLowerCase()))) {
                    itemJobPiLoc = pi_locList.get(pi);
                    break;
                }
            }
        }
        return itemJobPiLoc;
    }

    /**
     * Counts assigned forms that the database shows as uploaded for this job; empty ids are
     * skipped.
     */
    private int getUploadedSpecifiedFormCount() {
        int iCount = 0;

        if(itemJobsInfo!=null && itemJobsInfo.getJob_forms()!=null) {
            String strFormID;
            for(int a=0; a<itemJobsInfo.getJob_forms().length(); a++) {
                strFormID = getJobFormID(a);
                if(!isEmptyString(strFormID)) {
                    if(isSpecifiedFormUploaded(strFormID))
                        iCount++;
                }
            }
        }
        return iCount;
    }

    /**
     * Needs a network. Wraps every attachment of every note with its note type, stores the list in
     * the app cache under the download page's tag and level, and opens that page. Each note type
     * code must be the exact name of a NoteType constant, as valueOf requires.
     */
    private void gotoBatchDownload(List<ItemTraceNote> listTne , String strAssetsJobSn , int aLevelIndex){
        if(McpUtility.chk3G_WifiIsConnect(mContext)) {
            List <TraceImageWrapper> tviwList = new ArrayList<>();
            List<ItemTraceNoteAtt> listItna; //每則紀錄下的附件
            for (ItemTraceNote ite : listTne) {
                listItna = ite.getAttachment();
                if(listItna !=null){
                    for(ItemTraceNoteAtt ita : listItna){
                        ItemTraceNote.NoteType ntt = ItemTraceNote.NoteType.valueOf(ite.getNote_type_code());
                        TraceImageWrapper tiw = new TraceImageWrapper(ita , ntt , imageFileUtility);
                        tviwList.add(tiw);
                    }
                }
            }
            String str_img_key = "BUNDLE_TRACE_IMAGE_LIST";
            AppMain appMain = ((AppMain) getApplicationContext());
            String callerTag = TraceImageBatchDownloadActivity.TAG;
            appMain.removeCacheDataByType(callerTag , false , aLevelIndex);
            List mListTransaction = new ArrayList<>();
            mListTransaction.add(appMain.createTransaction(str_img_key, TraceImageWrapper.convListToString(tviwList)));
            appMain.saveCacheDataByType(callerTag, mListTransaction, false, aLevelIndex);
            Intent it = new Intent();
            it.putExtra("BUNDLE_JOBSN" , strAssetsJobSn);
            it.putExtra("BUNDLE_LEVEL_INDEX" , aLevelIndex);
            it.putExtra("BUNDLE_CALLER_TAG" , TAG);
            it.setClass(mContext, TraceImageBatchDownloadActivity.class);
            mGetResult.launch(it);
        }else {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                    getResources().getString(R.string.http_netNotConnect_sign), false, AlertDialogHelper.MessageType.alert);
        }
    }
    /**
     * Reloads from the server when the job says it has trace notes and the local count differs
     * (null notes count as -1): trace_count 4 with 3 local notes reloads, while trace_count 0 only
     * refreshes from the database. With no job, only the loading dialog closes.
     */
    private void initData() {
        if (itemJobsInfo != null) {
            int trace_count = itemJobsInfo.getTrace_count();
            int trace_note_size = (itemJobsInfo.getTrace_note() != null ? itemJobsInfo.getTrace_note().size() : -1);

            if (trace_count > 0 && trace_count != trace_note_size) {
                resetJobsInfo(itemJobsInfo.getJob_sn(), false);
            } else {
                refresh();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeLoading();
                }
            });
        }
    }

	/**
	 * Loads the job named in BUNDLE_JOBSN, marks it read, and prepares the customer phone rows and
	 * the image helper. A missing job shows the deleted-job error when ScheduleFlowGuard says this
	 * context should check it.
	 */
	private void initItem() {
		if (bundle.containsKey("BUNDLE_JOBSN")) {
			this.strJOBSN = bundle.getString("BUNDLE_JOBSN");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.strJOBSN=" + this.strJOBSN);

			// 依JOBSN從資料庫找出Job資訊
			this.itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(strJOBSN);

			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.itemJobsInfo!=null：" + (itemJobsInfo != null));
			if (this.itemJobsInfo != null) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.itemJobsInfo.getHas_read()!=null：" + (itemJobsInfo.getHas_read() != null));
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initItem.itemJobsInfo.getApp_is_read()!=null：" + (itemJobsInfo.getApp_is_read() != null));

				// 判斷該JOB是否為已讀，如非已讀，將該JOB設定為已讀後，回報至Server
				// 未讀：has_read=N，app_is_read=null
				if ((AppUtility.isStringEqualsIgnoreCase(itemJobsInfo.getHas_read(), "Y"))) {
				} else {
					// An unread job is marked read locally unless it already is, and the read
					// state is synced back to the server in both cases.
					if (!AppUtility.isStringEqualsIgnoreCase(itemJobsInfo.getApp_is_read(), "Y")) {
						AppUtility.baseDBHelper.setJobAppRead(itemJobsInfo.getJob_sn(), true);
					}
					syncTaskReadReturn(true);
				}

				// 取得客戶資訊
				if (!AppUtility.isStringEqualsIgnoreCase(itemJobsInfo.getCust_code(), "")) {
					itemCustsInfo = AppUtility.baseDBHelper.getCustInfoByCode(itemJobsInfo.getCust_code());
					if (itemCustsInfo != null && itemCustsInfo.getPhones() != null && itemCustsInfo.getPhones().size() > 0) {
						// Phone rows are JSON with single-quoted keys: the row key is the phone's
						// position and the subject its number.
						String jsonString_phone = "[";
						for (int i = 0; i < itemCustsInfo.getPhones().size(); i++) {
							jsonString_phone += (i > 0 ? AppConfig.strDOT : "");
							jsonString_phone += "{" + "'key'" + ":" + "'" + (i) + "'" + "," + "'subject'" + ":" + "'" + itemCustsInfo.getPhones().get(i).getNumber() + "'" + "," + "'is_select'" + ":" + "false" + "}";
						}
						lstDataListItem_phone = ItemListData.convStringToList(jsonString_phone + "]");
					}
				}

				// This job's images live under the img_schedule action type and the job serial.
				imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_schedule.name(), itemJobsInfo.getJob_sn());
			} else {// 工單遭刪除
				if (ScheduleFlowGuard.shouldCheckContext(mContext, strJOBSN)) {
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
				}
			}
		}
	}

	/**
	 * Creates a fresh reader bound to mNFCHandler and prepares foreground dispatch. When that
	 * succeeds, initializeNFC goes on to scanNFC through onComplete.
	 */
	private void initScanNFC() {
		nfcUtility = new NfcReader(mContext, mNFCHandler);
		isNFCReady = initializeNFC();
	}

	/**
	 * True when there are no forms; otherwise every non-empty form id must be uploaded, and the
	 * first that is not returns false.
	 */
	private boolean isAllSpecifiedFormsUploaded() {
		if (itemJobsInfo == null || itemJobsInfo.getJob_forms() == null || itemJobsInfo.getJob_forms().length() == 0) {
			return true;
		}

		for (int i = 0; i < itemJobsInfo.getJob_forms().length(); i++) {
			String formID = getJobFormID(i);
			if (!isEmptyString(formID) && !isSpecifiedFormUploaded(formID)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A report counts as the first when the job has no actual start time yet; with no job loaded
	 * it is true.
	 */
	private boolean isFirstReport() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isFirstReport");
		boolean isFirst = itemJobsInfo != null ? isEmptyString(itemJobsInfo.getJob_dttm_start_actual()) : true;
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isFirstReport：" + isFirst);
		return isFirst;
	}

	/**
	 * Checks for the NFC feature, fetches the default adapter once, and checks that NFC is on.
	 * Each failure sends the reader a status code (101 unsupported, 102 not enabled, as
	 * mNFCHandler reads them) and returns false. Unlike the isNFCReady field, this method does not
	 * store its answer.
	 */
	private boolean isNFCReady() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] isNFCReady()");
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
			nfcUtility.sendStatusMessage(101, "");
			return false;
		} else if (mNfcAdapter == null) {
			mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext.getApplicationContext());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext.getApplicationContext())");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] mNfcAdapter = " + mNfcAdapter);
		}
		if (mNfcAdapter == null) {
			nfcUtility.sendStatusMessage(101, "");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] nfcUtility.callNFCFail(NfcUtility.NFC_NOT_SUPPORT,\"\")");
			return false;
		} else if (!mNfcAdapter.isEnabled()) {
			nfcUtility.sendStatusMessage(102, "");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] nfcUtility.callNFCFail(NfcUtility.NFC_NOT_ENABLE,\"\")");
			return false;
		}
		return true;
	}

	/**
	 * Counts, per flow form id, the entries whose status is set and is neither '4' nor '5', and
	 * how many ids have at least one such entry. It is true when some id has none: A('1'), A('4')
	 * and B('') give {A:1, B:0} with one counted id, so 2 ≠ 1 returns true.
	 */
	private boolean isNeedCheckFlowFormForServer() {
		List<ItemFlowforms> lstItemFlowforms = itemJobsInfo.getLstItemFlowforms();
		if (lstItemFlowforms == null || lstItemFlowforms.size() == 0) {
			return false;
		}

		ItemFlowforms itemFlowforms;
		HashMap<String, Integer> mapFlowFormTemp = new HashMap<String, Integer>();
		int iFormNoSerialNo = 0;
		for (int i = 0; i < itemJobsInfo.getLstItemFlowforms().size(); i++) {
			itemFlowforms = itemJobsInfo.getLstItemFlowforms().get(i);

			if (!mapFlowFormTemp.containsKey(itemFlowforms.getForm_id())) {
				mapFlowFormTemp.put(itemFlowforms.getForm_id(), 0);
			}

			String strFormStatus = itemFlowforms.getStrForm_bpm_status();
			if (!"".equals(strFormStatus) && !"4".equals(strFormStatus) && !"5".equals(strFormStatus)) {
				mapFlowFormTemp.put(itemFlowforms.getForm_id(), mapFlowFormTemp.get(itemFlowforms.getForm_id()) + 1);

				if (mapFlowFormTemp.get(itemFlowforms.getForm_id()) == 1) {
					iFormNoSerialNo++;
				}
			}
		}

		// 有流程表單
		if (mapFlowFormTemp.size() != iFormNoSerialNo) {
			// True means at least one flow form id has no entry in a counted status, so the server
			// is asked.
			return true;
		}

		return false;
	}

	/**
	 * Asks the database whether this job's form has been uploaded.
	 */
	private boolean isSpecifiedFormUploaded(String jobFormId) {
		return AppUtility.baseDBHelper.isFormUploaded(itemJobsInfo.getJob_sn(), jobFormId);
	}

	/**
	 * True unless the job_TaskClosedWithCheckSpecifiedForm value is 'N'.
	 */
	private boolean isTaskCloseNeedCheckSpecifiedForm() {
		return !isStringEqualsIgnoreCase(getUserPermissionValue(ItemPermission.PermissionKey.job_TaskClosedWithCheckSpecifiedForm), "N");
	}

	/**
	 * True only when job_TaskClosedWithSpecifiedForm is 'N'. In that mode assigned forms are
	 * handled apart from closing: closing checks their upload instead of previewing them.
	 */
	private boolean isTaskClosedWithSpecifiedFormSeparated() {
		return isStringEqualsIgnoreCase(getUserPermissionValue(ItemPermission.PermissionKey.job_TaskClosedWithSpecifiedForm), "N");
	}

	private void jobTaskFinish() {
		jobTaskFinish(true);
	}

	private void launchEquipDetailInfoDetail(String strEquipSN, String strEquipCode) {
		launchEquipDetailInfoDetail(strEquipSN, strEquipCode, "");
	}

	/**
	 * Starts the assignment-change page thread with the users and the user, group, project and
	 * assignment rows; a null user list does nothing.
	 */
	private void launchScheduleJobAssignChangePage(List<ItemAssignUser> lstItemAssignUser, List<ItemAssignTo> lstItemAssignTo) {
		if (lstItemAssignUser != null) {
			LaunchJobAssignChangeThread jobAssignChangeThread = new LaunchJobAssignChangeThread(
					LaunchJobAssignChangeThread.PageType.FeedbackWithPermisson, mContext, appMain, iActivityLevelNext,
					getString(R.string.upd_assign_person), lstItemListData_AllUser, lstItemAssignTo,
					lstItemListData_Group, lstItemListData_Project, lstItemAssignUser, lstItemListData_JobAssign,
					strJOBSN, false);
			jobAssignChangeThread.start();
		}
	}

	/**
	 * Overlays the reply time and user from each local trace note that carries a patrol point onto
	 * the matching route point, and marks that point as sending. It changes the job's own point
	 * objects and returns that same list. It reads job_pi_info without a check, so only patrol job
	 * paths call it.
	 */
	private List<ItemJobPiLoc> margeItemJobPiLocWithSendData() {
		ItemJobPiLoc itemJobPiLoc;
		List<ItemJobPiLoc> lstItemJobPiLoc = itemJobsInfo.getJob_pi_info().getPi_loc();
		List<ItemTraceNote> lstItemTraceNote = AppUtility.baseDBHelper.getTraceNotes(strJOBSN);
		if (lstItemTraceNote != null) {
			for (ItemTraceNote itemTraceNote : lstItemTraceNote) {
				if (itemTraceNote.getPunch_pi_loc() != null) {
					for (int j = 0; j < lstItemJobPiLoc.size(); j++) {
						itemJobPiLoc = lstItemJobPiLoc.get(j);

						if (isStringEqualsIgnoreCase(itemTraceNote.getPunch_pi_loc().getJob_pi_list_sn(), itemJobPiLoc.getJob_pi_list_sn())) {
							itemJobPiLoc.setPi_loc_reply_dttm(itemTraceNote.getPunch_pi_loc().getPi_loc_reply_dttm());
							itemJobPiLoc.setPi_loc_reply_user_sn(itemTraceNote.getPunch_pi_loc().getPi_loc_reply_user_sn());
							itemJobPiLoc.setPi_loc_reply_user_name(itemTraceNote.getPunch_pi_loc().getPi_loc_reply_user_name());
							itemJobPiLoc.setApp_is_sending(true);
							break;
						}
					}
				}
			}
		}
		return lstItemJobPiLoc;
	}

	/**
	 * Opens the cached copy with ACTION_VIEW. From Android 7.0 a FileProvider content URI with a
	 * read grant is used, since file URIs cannot be shared between apps there. An empty fileType
	 * falls back to the extension's type. Returns '' on success or an error text.
	 */
	private String openAttachFile(Context context, ItemAppFile itemAppFile, String fileType) {
		try {
			String strFilePath = ImageFileUtility.getFilePathInCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name());
			String strFilePathLower = strFilePath.toLowerCase();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(strFilePath);
			if (file.exists()) {
				Uri uri = null;
				// The error texts cover a missing cached file, no app able to open it, and any
				// other failure with its message appended.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //  android 7.0
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileProvider.getUriForFile(schedule_detail.this, "com.zallalio.servicejdc.app.fileprovider", file);
				} else {
					uri = Uri.fromFile(file);
				}
				intent.setDataAndType(uri, isEmptyString(fileType) ? getFileType(strFilePathLower).getType() : fileType);
				startActivity(intent);
				return "";
			}
			return context.getString(R.string.err_msg_FileAttachNotExist);
		} catch (ActivityNotFoundException actNotFoundEx) {
			return context.getString(R.string.err_msg_FileAttachNoApp);
		} catch (Exception ex) {
			return context.getString(R.string.err_msg_FileAttachOpen) + "\n" + ex.getMessage();
		}
	}

	/**
	 * Maps each attachment by file id, so a later id lookup finds the file; an id seen again
	 * replaces the earlier entry.
	 */
	private void putFileKey(List<ItemAppFile> lstItemAppFile) {
		if (lstItemAppFile != null) {
			for (ItemAppFile itemAppFile : lstItemAppFile) {
				mapAttachFile.put(itemAppFile.getFile_id(), itemAppFile);
			}
		}
	}

	//重新讀取工作資料，並在 UI 執行緒更新畫面
	private void refresh() {
		// Reloads the job from the database, decides whether it is a patrol job (a route serial
		// and at least one point), and rebuilds the screen on the UI thread. Returns at once when
		// no job was loaded.
		if(itemJobsInfo == null)
			return;
		isRefresh = true;
		itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(itemJobsInfo.getJob_sn());
		isPiJob = false;
		if(itemJobsInfo != null && itemJobsInfo.getJob_pi_info() != null && !isEmptyString(itemJobsInfo.getJob_pi_info().getPi_route_sn()) && itemJobsInfo.getJob_pi_info().getPi_loc() != null && itemJobsInfo.getJob_pi_info().getPi_loc().size() > 0) {
			isPiJob = true;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
                // Every row is reset to its default visibility first, then shown as the job's data
                // requires; form rows start visible and detail rows hidden.
                isCanEditAssignForm = false;
                isCanEditFlowForm = false;
                rlEquipment.setVisibility(View.GONE);
                rlContractId.setVisibility(View.GONE);
                rlJobCategory.setVisibility(View.GONE);
                rlDttmStart.setVisibility(View.GONE);
                rlDttmEnd.setVisibility(View.GONE);
                rlDeadline.setVisibility(View.GONE);
                rlJobDttmActual.setVisibility(View.GONE);
                llTaskAction.setVisibility(View.GONE);
                rlTaskReport.setVisibility(View.GONE);
                rlTaskFinish.setVisibility(View.GONE);
                rlFormQuery.setVisibility(View.GONE);
                rlAssignForm.setVisibility(View.VISIBLE);
                ivAssignForm.setVisibility(View.GONE);

                rlOptionalForm.setVisibility(View.VISIBLE);
                rlFlowForm.setVisibility(View.VISIBLE);
                ivFlowForm.setVisibility(View.GONE);
                ivJobId.setVisibility(View.GONE);
                rlPublinkForm.setVisibility(View.GONE);
                if (itemJobsInfo != null) {

                    // With the priority right, 2 shows the top icon, 1 the high icon, -1 the low
                    // icon; any other value hides it.
                    if (isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority)) {
                        if (itemJobsInfo.getPriority() == 2) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.top_priority);
                        } else if(itemJobsInfo.getPriority() == 1) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.high_priority);
                        }else if(itemJobsInfo.getPriority() == -1) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.low_priority);
                        } else {
                            ivPriority.setVisibility(View.GONE);
                        }
                    } else {
                        ivPriority.setVisibility(View.GONE);
                    }
                    // The job-id icon, which opens related renewed jobs, shows only when the job
                    // has a renew relation.
                    if(isStringEqualsIgnoreCase(itemJobsInfo.getHas_renew_relation(),"Y"))
                        ivJobId.setVisibility(View.VISIBLE);
                    if(itemCustsInfo != null && itemCustsInfo.getPhones() != null && itemCustsInfo.getPhones().size() > 0){
                        ivCustPhone.setVisibility(View.VISIBLE);
                    }else{
                        ivCustPhone.setVisibility(View.INVISIBLE);
                    }
                    if(!isEmptyString(itemJobsInfo.getJob_loc_lat()) && !isEmptyString(itemJobsInfo.getJob_loc_lng())){
                        ivLocation.setVisibility(View.VISIBLE);
                    }else{
                        ivLocation.setVisibility(View.INVISIBLE);
                    }
                    //設備代碼 & 設備編碼 & 設備名稱 需一1 對 1 對 1 一一對應
                    if(isEmptyString(itemJobsInfo.getEqu_code())){
                        rlEquipment.setVisibility(View.GONE);
                    }
                    else{
                        // The equipment text joins one getEquShowData string per piece with strDOT
                        // and a space. Lists of different lengths show the mismatch text and hide
                        // the info icon.
                        String equText = "";
                        String[] asEquCode = itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);
                        String[] asEquID = itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);
                        String[] asEquName = itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);
                        if(asEquCode.length != asEquID.length || asEquCode.length != asEquName.length){
                            equText = getResources().getString(R.string.device_info_not_match);
                            ivEquInfo.setVisibility(View.GONE);
                            showToast(getResources().getString(R.string.device_info_not_match), Gravity.BOTTOM, true);
                        }
                        else{
                            for(int i=0; i<asEquCode.length; i++){
                                equText += getEquShowData(asEquCode[i],asEquID[i],asEquName[i]);
                                if(i<asEquCode.length-1)
                                    equText +=  AppConfig.strDOT + " ";
                            }
                        }
                        tvEqu.setText(equText);

                        rlEquipment.setVisibility(View.VISIBLE);
                    }
                    //契約
                    if(isEmptyString(itemJobsInfo.getContract_id())){
                        rlContractId.setVisibility(View.GONE);
                    }
                    else{
                        // The contract shows as 'name (id)' only when the job has a contract id.
                        tvContractId.setText(itemJobsInfo.getContract_name()+" ("+itemJobsInfo.getContract_id()+")");
                        rlContractId.setVisibility(View.VISIBLE);
                    }
                    // An all-day job with a schedule shows start and end; an all-day job without
                    // one shows only the deadline; every other job shows start and end under the
                    // 'now' title.
                    if(isStringEqualsIgnoreCase(itemJobsInfo.getIs_all_day_job(),"Y") && isStringEqualsIgnoreCase(itemJobsInfo.getHas_schedule(),"Y")) {
                        tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_All));
                        rlDttmStart.setVisibility(View.VISIBLE);
                        rlDttmEnd.setVisibility(View.VISIBLE);
                    }else if(isStringEqualsIgnoreCase(itemJobsInfo.getIs_all_day_job(),"Y") && isStringEqualsIgnoreCase(itemJobsInfo.getHas_schedule(),"N")
                            ) {//有期限無指派
                        tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_DL));
                        rlDeadline.setVisibility(View.VISIBLE);
                    }else{
                        tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_Now));
                        rlDttmStart.setVisibility(View.VISIBLE);
                        rlDttmEnd.setVisibility(View.VISIBLE);
                    }

                    // Actual times show only for status F.
                    if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), "F")) {
                        rlJobDttmActual.setVisibility(View.VISIBLE);
                    }

                    // In separated mode, assigned forms stay editable until the job is cancelled
                    // or deleted. Otherwise they need the report-back or close right and a job
                    // that is not finished.
                    if (itemJobsInfo.getJob_forms() != null && itemJobsInfo.getJob_forms().length() > 0) {

                        if (isTaskClosedWithSpecifiedFormSeparated()) {
                            if (!isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), ItemJobsInfo.JobStatusCode.C.getCode()) &&
                                    !isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), ItemJobsInfo.JobStatusCode.DEL.getCode())
                                    ) {
                                isCanEditAssignForm = true;
                                ivAssignForm.setVisibility(View.VISIBLE);
                            }
                        }else if ((isStringEqualsIgnoreCase(itemJobsInfo.getCan_reportback(), "Y") || isStringEqualsIgnoreCase(itemJobsInfo.getCan_close(), "Y")) &&
                                !ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) {
                            isCanEditAssignForm = true;
                            ivAssignForm.setVisibility(View.VISIBLE);
                        }
                    }

                    // Flow forms are editable with the report-back or close right, unless the job
                    // is cancelled or deleted.
                    if (itemJobsInfo.getLstItemFlowforms() != null && itemJobsInfo.getLstItemFlowforms().size() > 0) {
                        if ((isStringEqualsIgnoreCase(itemJobsInfo.getCan_reportback(), "Y") || isStringEqualsIgnoreCase(itemJobsInfo.getCan_close(), "Y")) &&
                                !isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), ItemJobsInfo.JobStatusCode.C.getCode()) &&
                                !isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), ItemJobsInfo.JobStatusCode.DEL.getCode())) {
                            isCanEditFlowForm = true;
                            ivFlowForm.setVisibility(View.VISIBLE);
                        }
                    }
                    if (itemJobsInfo.getPublinkform_count() > 0
                            ) {
                        // Forms not created yet = total − filled − unfilled: 5 total, 2 filled and
                        // 1 unfilled leave 2.
                        int iAssign_count = itemJobsInfo.getPublinkform_count() - itemJobsInfo.getPublinkform_filled_count() - itemJobsInfo.getPublinkform_unfilled_count();
                        tvPublinkForm.setText(getString(R.string.schedule_Detail_publink_form_info,
                                String.valueOf(iAssign_count), String.valueOf(itemJobsInfo.getPublinkform_unfilled_count()), String.valueOf(itemJobsInfo.getPublinkform_filled_count())));
                        rlPublinkForm.setVisibility(View.VISIBLE);
                    } else {
                        rlPublinkForm.setVisibility(View.GONE);
                    }
					//報告按鈕顯示控制
                    boolean isReport = false,isClose = false;
                    // Report and close each need their right and a job that is not finished. An
                    // empty close setting follows the report right, and under customize01 the
                    // close button stays hidden until the first report is made.
                    isReport = isStringEqualsIgnoreCase(itemJobsInfo.getCan_reportback(),"Y") && !ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code());
                    isClose = isStringEqualsIgnoreCase(itemJobsInfo.getCan_close(),"Y") && !ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code());
                    //未設定可否結案時，依可否報告決定
                    if(isStringEqualsIgnoreCase(itemJobsInfo.getCan_close(),"") && !ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()))
                        isClose = isReport;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"refresh.job_report_customize01："+isUserPermissionEnable(ItemPermission.PermissionKey.job_report_customize01));
                    //有 job_report_customize01 權限且為第一次報告時，不顯示結案
                    if(isUserPermissionEnable(ItemPermission.PermissionKey.job_report_customize01) && isFirstReport())
                        isClose = false;

                    // The action bar appears when either button does; finished and closed jobs
                    // also show it, for the form query button.
                    if(isReport)
                        rlTaskReport.setVisibility(View.VISIBLE);
                    if(isClose)
                        rlTaskFinish.setVisibility(View.VISIBLE);
                    if(isReport || isClose)
                        llTaskAction.setVisibility(View.VISIBLE);
                    //已完成或已結案時顯示表單查詢
                    if(isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(),"F") || isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(),"C")){
                        llTaskAction.setVisibility(View.VISIBLE);
                        rlFormQuery.setVisibility(View.VISIBLE);
                    }
                    // Counts, per flow form id, the entries whose status is set and is neither '4'
                    // nor '5'. Several ids show the number of ids and how many are filled. A
                    // single id shows its name (database name, then list name, then id), with a
                    // filled mark when its count is above zero.
                    String strMsg = "";
                    if(itemJobsInfo.getLstItemFlowforms() != null){
                        if(itemJobsInfo.getLstItemFlowforms() != null && itemJobsInfo.getLstItemFlowforms().size() != 0) {
                            HashMap<String, Integer> hmForm = new HashMap<String, Integer>();
                            String strForm_id = "",strForm_name = "";
                            int iFormFinish = 0;
                            for (ItemFlowforms itemFlowforms : itemJobsInfo.getLstItemFlowforms()) {
                                if (!hmForm.containsKey(itemFlowforms.getForm_id())) {
                                    hmForm.put(itemFlowforms.getForm_id(), 0);
                                    strForm_name = itemFlowforms.getForm_name();
                                    strForm_id = itemFlowforms.getForm_id();
                                }
                                //計算已填單數量
                                String strforms_bpm_status = itemFlowforms.getStrForm_bpm_status();
                                if(!"".equals(strforms_bpm_status) && !"4".equals(strforms_bpm_status) && !"5".equals(strforms_bpm_status)) {
                                    hmForm.put(itemFlowforms.getForm_id(), hmForm.get(itemFlowforms.getForm_id()) + 1);
                                    if (hmForm.get(itemFlowforms.getForm_id()) == 1)
                                        iFormFinish++;
                                }
                            }
                            if (hmForm.size() > 1) {//表單類型大於一種
                                strMsg = String.format(getResources().getString(R.string.schedule_detail_assign_flows_msg), String.valueOf(hmForm.size()));
                                strMsg += String.format(getResources().getString(R.string.schedule_detail_flows_is_finish_s_msg), String.valueOf(iFormFinish));
                            } else {//表單類型只有一種
                                String strFormName = AppUtility.baseDBHelper.getFormName(strForm_id);
                                if (!isEmptyString(strFormName)) {
                                    strForm_name = strFormName;
                                }
                                if (isEmptyString(strForm_name))
                                    strForm_name = strForm_id;
                                strMsg = strForm_name;
                                if (hmForm.get(strForm_id) > 0)//表單已填
                                    strMsg += getResources().getString(R.string.schedule_detail_flows_is_finish_msg);
                            }
                        }
                        else
                            rlFlowForm.setVisibility(View.GONE);
                    }else
                        rlFlowForm.setVisibility(View.GONE);
                    tvFlowForm.setText(strMsg);

                    // Drops forms the database marks removed for this job and writes the shorter
                    // array back into the loaded job, so later lookups by position see only the
                    // remaining forms.
                    if(itemJobsInfo.getJob_forms() != null){
                        strMsg = "";
                        JSONArray jsonArrFormIDList = new JSONArray();
                        //重新整理指派表單清單
                        for( int iFormsPos = 0 ; iFormsPos < itemJobsInfo.getJob_forms().length() ; iFormsPos++ ){
                            try {
                                if (!AppUtility.baseDBHelper.hasRemovedForm(itemJobsInfo.getJob_sn(),itemJobsInfo.getJob_forms().getString(iFormsPos)))
                                    jsonArrFormIDList.put(itemJobsInfo.getJob_forms().getString(iFormsPos));
                            } catch (JSONException e) {

                            }
                        }
                        itemJobsInfo.setJob_forms(jsonArrFormIDList);
                        // Several forms show their count and, in separated mode, how many are
                        // uploaded. One form shows its name with a filled mark when uploaded. No
                        // forms hide the row.
                        if(itemJobsInfo.getJob_forms().length()>1) {
                            strMsg += String.format(getResources().getString(R.string.schedule_detail_assign_forms_msg), String.valueOf(itemJobsInfo.getJob_forms().length()));
                            if(isTaskClosedWithSpecifiedFormSeparated()){
                                int iSpecifiedForms = getUploadedSpecifiedFormCount();
                                if(iSpecifiedForms > 0)
                                    strMsg += String.format(getResources().getString(R.string.schedule_detail_flows_is_finish_s_msg), String.valueOf(iSpecifiedForms));
                            }
                        }
                        else {
                            strMsg = getJobFormName(0);
                            if(isTaskClosedWithSpecifiedFormSeparated() && isSpecifiedFormUploaded(getJobFormID(0))){
                                strMsg += getResources().getString(R.string.schedule_detail_flows_is_finish_msg);
                            }
                        }
                        if(itemJobsInfo.getJob_forms().length()==0)
                            rlAssignForm.setVisibility(View.GONE);
                    }else{
                        rlAssignForm.setVisibility(View.GONE);
                        strMsg = "";
                    }
                    tvAssignForm.setText(strMsg);
                    setCount();
                    tvCust.setText(itemJobsInfo.getCust_name());
                    tvJobId.setText(itemJobsInfo.getJob_id());
                    String jobStatusDesc = convertJobNoteStatus_aba(itemJobsInfo.getJob_status_code(), itemJobsInfo.getJob_status_desc());
                    tvJobStatus.setText(jobStatusDesc);

                    // A processing status shows as ' (desc)' after the job status; otherwise that
                    // text is hidden.
                    if(!isEmptyString(itemJobsInfo.getJob_proc_status_desc())){
                        String strJobProcessStatusDesc = " (" + itemJobsInfo.getJob_proc_status_desc() + ")";;
                        tvProcStatus.setText(strJobProcessStatusDesc);
                        tvProcStatus.setVisibility(View.VISIBLE);
                    }else{
                        tvProcStatus.setText("");
                        tvProcStatus.setVisibility(View.GONE);
                    }
                    tvLocation.setText(itemJobsInfo.getJob_location());
                    // Patrol jobs show the route as 'name[handled/total]', for example 'Route
                    // A[3/5]', and relabel the report button.
                    if (isPiJob) {//pi
                        String strPi = itemJobsInfo.getJob_pi_info().getPi_route_name() + "[" + countPiLocFeedback(margeItemJobPiLocWithSendData()) +
                                "/" + itemJobsInfo.getJob_pi_info().getPi_loc().size() + "]";
                        tvPiRoute.setText(strPi);
                        rlPiRoute.setVisibility(View.VISIBLE);
                        btnTaskReport.setText(R.string.schedule_Detail_report_pi);
                    } else {
                        rlPiRoute.setVisibility(View.GONE);
                        btnTaskReport.setText(R.string.schedule_Detail_report);
                    }
                    tvContent.setText(itemJobsInfo.getJob_content());
                    if (isEmptyString(itemJobsInfo.getJob_tags())) {
                        rlJobCategory.setVisibility(View.GONE);
                    }else {
                        rlJobCategory.setVisibility(View.VISIBLE);
                        tvJobCategory.setText(itemJobsInfo.getJob_tags());
                    }
                    tvAssigned_user.setText(itemJobsInfo.getAssigned_user_str());

                    String strDttmStart, strDttmEnd,strDealine;
                    // Scheduled all-day jobs show only dates for start and end; the deadline is
                    // always shown as a date.
                    boolean isHasSchedule = itemJobsInfo.getHas_schedule().equalsIgnoreCase("Y");
                    boolean isAllday = itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y");
                    strDttmStart = itemJobsInfo.getJob_dttm_start();
                    strDttmEnd = itemJobsInfo.getJob_dttm_end();
                    strDealine = itemJobsInfo.getJob_deadline();
                    if(isHasSchedule && isAllday){
                        strDttmStart = DateTimeUtility.formatDate(strDttmStart);
                        strDttmEnd = DateTimeUtility.formatDate(strDttmEnd);
                    }
                    strDealine = DateTimeUtility.formatDate(strDealine);
                    tvDttmStart.setText(strDttmStart);
                    tvDttmEnd.setText(strDttmEnd);
                    tvDeadline.setText(strDealine);
                    if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), "F")) {
                        tvJobDttmActual.setText(String.format(getResources().getString(R.string.schedule_Detail_Job_dttm_actual_data),
                                itemJobsInfo.getJob_dttm_start_actual(),itemJobsInfo.getJob_dttm_end_actual()));
                    } else
                        tvJobDttmActual.setText("");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"itemJobsInfo.getJob_attach()");
                    if (itemJobsInfo.getJob_attach() != null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"itemJobsInfo.getJob_attach().size()="+itemJobsInfo.getJob_attach().size());
                        // One attachment is drawn inline, with thumbnails switched on only around
                        // that one createFileView call. Several attachments show a count and open
                        // a list page.
                        if (itemJobsInfo.getJob_attach().size() == 0) {
                            rlFileAttach.setVisibility(View.GONE);
                        } else {
                            putFileKey(itemJobsInfo.getJob_attach());
                            if(itemJobsInfo.getJob_attach().size() == 1){
                                llFileAttachSingle.setVisibility(View.VISIBLE);
                                llFileAttachMulti.setVisibility(View.GONE);
                                llFileAttachSingle.removeAllViews();
                                mFileViewObject.setShowThumbnails(true);
                                mFileViewObject.createFileView(itemJobsInfo.getJob_attach().get(0));
                                mFileViewObject.setShowThumbnails(false);
                            }else{
                                llFileAttachSingle.setVisibility(View.GONE);
                                llFileAttachMulti.setVisibility(View.VISIBLE);
                                tvFileAttach.setText(String.format(getResources().getString(R.string.schedule_Detail_Job_attached_msg), itemJobsInfo.getJob_attach().size()));
                                tvFileAttach.setVisibility(View.VISIBLE);
                            }
                            rlFileAttach.setVisibility(View.VISIBLE);
                        }
                    } else
                        rlFileAttach.setVisibility(View.GONE);

                    // Note rows are rebuilt from scratch, then downloads start for every thumbnail
                    // entry that is neither loaded nor loading.
                    llTaskNote.removeAllViews();
                    if (itemJobsInfo.getTrace_note() != null) {
                        for (int iPos = 0; iPos < itemJobsInfo.getTrace_note().size(); iPos++)
                            llTaskNote.addView(getView(itemJobsInfo.getTrace_note().get(iPos), iPos));
                        llTaskNote.setVisibility(View.VISIBLE);
                        runGetImageProcess();
                    }
                    setFunList();
                } else if (ScheduleFlowGuard.shouldCheckContext(mContext, strJOBSN)) {
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                }
                closeLoading();
			}
		});
	}

    /**
     * Reloads this job from the server. The dialog style is self only when a loading dialog is
     * shown; the result comes back as 10040.
     */
    private void resetJobsInfo(final String sJob_sn,final boolean isShowLoad) {
        super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nowJobAssignStatus = NowJobAssignStatus.resetJobsInfo;
                jobsInfoDialogType = isShowLoad? AppAsyncTask.emProcessDialogType.self:AppAsyncTask.emProcessDialogType.none;
                if (isShowLoad)
                showLoading(schedule_detail.this, LoadingMessage.msgLoadWaiting,
                        false, null);
                String sQueryDate = DateTimeUtility.formatDateTime(new Date());
                String sSyncStartDate = getSyncStartDate();
                startJobsInfoTask(jobsInfoDialogType, sQueryDate, sSyncStartDate, "", sJob_sn, "jobinfo_schedule_detail");
            }
        });
    }

    /**
     * Requests the assignment-change list and records the state for a replay; the result arrives
     * as 15630.
     */
    private void runGetJobAssignChangeListTask(final String sJob_sn, final boolean isShowLoad) {
        super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isShowLoad)
                    showLoading(schedule_detail.this,
                            LoadingMessage.msgQueryWaiting, false, null);

                nowJobAssignStatus = NowJobAssignStatus.getJobAddAssignList;
                getJobAssignChangeListTask = appAsyncTask
                        .createGetJobAssignChangeListTask(false);
                getJobAssignChangeListTask.execute(sJob_sn);
            }
        });
    }

    /**
     * 表單數量
     * count for forms
     */
    private void setCount() {
        // Shows the finished and waiting local job-form counts next to the job's optional form
        // count.
        if (itemJobsInfo != null) {
            int finishCount = AppUtility.baseDBHelper.countFormsDataByStatus(report_list.FormType.job.getCode(), BaseDBSettings.FormsDataAppStatus.Finish, itemJobsInfo.getJob_sn());
            int waitCount = AppUtility.baseDBHelper.countFormsData(report_list.FormType.job.getCode(), BaseDBSettings.FormsDataAppStatus.Wait, itemJobsInfo.getJob_sn(), true);
            int optionalFormCount = itemJobsInfo.getMy_opt_form_count();
            tvOptionalForm.setText(String.format(getResources().getString(R.string.schedule_Detail_optional_form), String.valueOf(finishCount), String.valueOf(waitCount), String.valueOf(optionalFormCount)));
        }
    }

    /**
     * 更多功能
     * function list
     */
    private void setFunList() {
        // Rebuilds the "more" menu. Each JobMoreList entry except none is kept only when the
        // user's rights and the job's status allow it, in declaration order.
        boolean isManager = isUserPermissionEnable(ItemPermission.PermissionKey.is_manager);
        lstDataListItem_More.clear();
        JobMoreList[] funArray = JobMoreList.values();
        final boolean isJobCancelEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_cancel);
        final boolean isJobBackEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_back);
        boolean isJobCopyEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_copy);
        boolean isJobRenewEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_renew);
        boolean isModifyProcStatusEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_proc_status);

        boolean isModifyJobInfoRule = isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_content) ||
                isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_tag) ||
                isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_dttm) ||
                isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_location);

        boolean isModifyUserListRule = isUserPermissionEnable(ItemPermission.PermissionKey.job_user_transfer) ||
                isUserPermissionEnable(ItemPermission.PermissionKey.job_user_add) ||
                isUserPermissionEnable(ItemPermission.PermissionKey.job_user_del);

        boolean isJobMsgEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_allowJobMsg_byStaff);

        boolean isCustomVedan = false;
        if(isUserPermissionEnable(ItemPermission.PermissionKey.customized_rule) &&
                getUserPermissionValue(ItemPermission.PermissionKey.customized_rule).contains("custom_vedan")){
            isCustomVedan = true;
        }

        // Patrol jobs can be copied only with the add-patrol right, and are never renewed.
        boolean isAllowPiJob = isUserPermissionEnable(ItemPermission.PermissionKey.job_add_patrol_inspection);
        if(isPiJob){
            isJobCopyEnable = isJobCopyEnable && isAllowPiJob;
            isJobRenewEnable = false;
        }

        // Each entry must pass every check below; the first check that fails skips it.
        for (JobMoreList item : funArray) {
            if (item == JobMoreList.none)
                continue;

            if ((!isJobCancelEnable) && (item == JobMoreList.JobCancel))
                continue;
            if ((!isJobBackEnable) && (item == JobMoreList.SendBackJob))
                continue;
            if ((!isJobCopyEnable) && (item == JobMoreList.CopyTask))
                continue;
            if ((!isJobRenewEnable) && (item == JobMoreList.JobRenew))
                continue;
            if ((!isModifyProcStatusEnable) && (item == JobMoreList.UpdateJobProcStatus))
                continue;

            // A finished job loses cancel, assignment change and info change whatever the rights.
            if (ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) {
                if (item == JobMoreList.JobCancel || item == JobMoreList.JobAssignChange || item == JobMoreList.JobChangeInfo) {
                    continue;
                }
            }

            // An unfinished job needs a content, tag, time or location right for info change, and
            // a transfer, add or remove right for assignment change.
            if (!(ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) &&
                    (!isModifyJobInfoRule && item == JobMoreList.JobChangeInfo)){
                continue;
            }

            if (!(ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) &&
                    (!isModifyUserListRule && item == JobMoreList.JobAssignChange)){
                continue;
            }

            // Net effect: sending back only for a manager on a job in status F; status update and
            // renew for any job in status F that passed the checks above; none of the three for
            // any other status.
            if ((isManager && itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) && item == JobMoreList.SendBackJob)
                    || (isManager && itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) && item == JobMoreList.UpdateJobProcStatus)) {
                // a manager keeps these for a job in status F
            } else if (item == JobMoreList.SendBackJob || item == JobMoreList.UpdateJobProcStatus || item == JobMoreList.JobRenew) {
                // otherwise only status change and renew remain, and only for a job in status F
                if ((!itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) || item != JobMoreList.UpdateJobProcStatus) &&
                        (!itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) || item != JobMoreList.JobRenew)) {
                    continue;
                }
            }

            // Job messages need their right; stock query needs the custom_vedan value in the
            // customized rule.
            if(!isJobMsgEnable && (item == JobMoreList.AllowJobMsg))
                continue;

            if (!isCustomVedan && (item == JobMoreList.StockQuery))
                continue;

            // The row key is the entry's index as a string, which handler_More compares; the text
            // and icon come from the entry.
            ItemListData itemListData = new ItemListData();
            JSONArray jsonArrayData = new JSONArray();
            itemListData.setKey(String.valueOf(item.getIndex()));
            int stringID = item.getStringID();
            jsonArrayData.put(getResources().getString(stringID));
            itemListData.setSubject(jsonArrayData);
            itemListData.setIsSelect(false);
            itemListData.setImageID(item.getImageID());

            lstDataListItem_More.add(itemListData);
        }


        // With no entries, the header button is hidden so an empty menu cannot open.
        if (lstDataListItem_More != null
                && lstDataListItem_More.size() > 0) {
            rlRight.setVisibility(View.VISIBLE);
        } else {
            rlRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新lstItemLoadImage裡的狀態
     * update lstItemLoadImage status
     *
     * @param Pos       第幾個
     * @param setStatus 狀態
     */
    private void setItemLoadImageListStatus(String Pos, ItemLoadImage.emLoadingStatus setStatus) {
        // Pos is the decimal load id, the index into lstItemLoadImage. Entries whose thumbnail
        // flag is already 'Y' are left alone. On a finish, the big photo is copied to the small
        // one, the attachment is marked downloaded with its file id as path, shown and saved.
        if ((lstItemLoadImage != null) && (lstItemLoadImage != null)) {
            int tempPos = Integer.valueOf(Pos);
            ItemTraceNoteAtt itemTraceNoteAtt = ((ItemTraceNoteAtt) lstItemLoadImage.get(tempPos).getItemAtt());

            if (!itemTraceNoteAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                if (setStatus == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                    String file_id = itemTraceNoteAtt.getFile_id();
                    imageFileUtility.copyBigPhotoToSmall(file_id);
                    itemTraceNoteAtt.setApp_is_download_tb("Y");
                    itemTraceNoteAtt.setAtt_path(file_id);
                    lstItemLoadImage.get(tempPos).getView().setImageDrawable(
                            imageFileUtility.getSmallDrawable(file_id)
                    );
                    AppUtility.baseDBHelper.updateTaskNoteattach(itemTraceNoteAtt);

                    lstItemLoadImage.get(tempPos).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                }
                lstItemLoadImage.get(tempPos).setLoadingStatus(setStatus);
            }
        }
    }

    /**
     * Wires every clickable row and icon to objectClickListener, and handles the file views that
     * mFileViewObject creates.
     */
    private void setListener() {
        // 客戶電話
        ivCustPhone.setOnClickListener(objectClickListener);

        ivCustInfo.setOnClickListener(objectClickListener);
        ivEquInfo.setOnClickListener(objectClickListener);
        ivContractInfo.setOnClickListener(objectClickListener);
        ivJobId.setOnClickListener(objectClickListener);
        ivLocation.setOnClickListener(objectClickListener);
        ivSchedule.setOnClickListener(objectClickListener);
        ivSchedule_dl.setOnClickListener(objectClickListener);
        btnTaskReport.setOnClickListener(objectClickListener);
        btnTaskFinish.setOnClickListener(objectClickListener);
        btnFormQuery.setOnClickListener(objectClickListener);
        btnBatchDownloadImage.setOnClickListener(objectClickListener);
        rlOptionalForm.setOnClickListener(objectClickListener);
        rlAssignForm.setOnClickListener(objectClickListener);
        rlFlowForm.setOnClickListener(objectClickListener);
        llFileAttachMulti.setOnClickListener(objectClickListener);
        ivPiRoute.setOnClickListener(objectClickListener);
        rlPublinkForm.setOnClickListener(objectClickListener);

        // File views built by mFileViewObject are placed and wired here, including their
        // thumbnails and clicks.
        mFileViewObject.setListener(new FileTransferViewManager.FileTransferListener() {
            @Override
            public void onCreateFileViewFinish(View fileView) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreateFileViewFinish");
                ItemAppFile tempItemAppFile = (ItemAppFile) fileView
                        .getTag(R.id.tag_item);

                // Views without a trace serial belong to the job's attachment row; the others go
                // into the note container that getView registered in mapNoteAttach for that
                // serial.
                if (tempItemAppFile.getFile_trace_sn().equalsIgnoreCase("")) {
                    llFileAttachSingle.addView(fileView);
                } else {
                    ((LinearLayout) mapNoteAttach.get(tempItemAppFile.getFile_trace_sn())).addView(fileView);
                }

                // for image
                ImageView ivThumb = (ImageView) fileView
                        .findViewById(R.id.fragment_file_transmission_ivThumb);
                // Visible thumbnails get a load entry like note attachments: an existing small
                // file shows at once, and otherwise a placeholder waits for runGetImageProcess.
                if (ivThumb != null
                        && ivThumb.getVisibility() == View.VISIBLE) {
                    ItemAppFile tempItemAppFile2 = (ItemAppFile) fileView
                            .getTag(R.id.tag_item);
                    ItemTraceNoteAtt itemTraceNoteAtt = new ItemTraceNoteAtt();
                    itemTraceNoteAtt.setFile_id(tempItemAppFile2.getFile_id());
                    itemTraceNoteAtt.setAtt_thumbnail(tempItemAppFile2.getAtt_url());
                    itemTraceNoteAtt.setAtt_desc(tempItemAppFile2.getAtt_desc());
                    itemTraceNoteAtt.setApp_is_download_tb("N"); // 用來判斷照片是否有下央完成(Y/N)
                    itemTraceNoteAtt.setAtt_path("");

                    String smallImagePathName = tempItemAppFile2.getFile_id();
                    boolean smallImageExists = ImageFileUtility.fileExists(imageFileUtility.getSmallPhotoPath() + "/" + smallImagePathName);

                    ItemLoadImage itemLoadImage = new ItemLoadImage();
                    itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
                    itemLoadImage.setItemAtt(itemTraceNoteAtt);
                    itemLoadImage.setView(ivThumb);

                    Drawable dr;
                    try {
                        if (smallImageExists) {
                            itemTraceNoteAtt.setAtt_path(smallImagePathName);
                            itemTraceNoteAtt.setApp_is_download_tb("Y");

                            dr = imageFileUtility
                                    .getSmallDrawable(tempItemAppFile2.getFile_id());
                            itemLoadImage
                                    .setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                        } else {
                            dr = mContext.getResources().getDrawable(R.drawable.loadingimg);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        }
                    } catch (OutOfMemoryError e) {// 記憶體不足
                        dr = mContext.getResources().getDrawable(R.drawable.loadfail);
                        itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                    }

                    ivThumb.setImageDrawable(dr);

                    // The load id is the list size before the add, matching the scheme in
                    // addShowAttList; no original-label view is attached.
                    ivThumb.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                    ivThumb.setTag(R.id.tag_image_view_original, null);

                    lstItemLoadImage.add(itemLoadImage);
                    runGetImageProcess();
                }
            }

            @Override
            public void onCreateUploadViewFinish(View uploadView) {

            }

            @Override
            public void onProgressBarClick(String sFileName) {
            }

            @Override
            public void onProgressBarFinish(String sFileName, int intType) {
            }

            @Override
            public void onProgressBarError(String sFileName, String sErrMsg) {
            }

            @Override
            public void onFileClick(String sFileId) {
                // A cached copy shows the open/save choice. Without a source URL, a local cache
                // path or source path is copied into the cache first. Otherwise the file is
                // downloaded, and 14502 then shows the choice.
                String sErrorMsg = "";
                ItemAppFile itemAppFile = getItemAppFile(sFileId);

                if (itemAppFile == null) {
                    sErrorMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                } else if (itemAppFile.getFile_id().equalsIgnoreCase(sFileId)) {
                    if (ImageFileUtility.checkFileInCache(schedule_detail.this,
                            sFileId, itemAppFile.getFile_name())) {
                        //check file in local cache then show action dialog
                        showAttachAction(schedule_detail.this, itemAppFile);
                    } else {
                        //no src url, get file from local path
                        if (isEmptyString(itemAppFile.getAtt_url())) {
                            if (!(isEmptyString(itemAppFile.getFile_cache_path()))
                                    && ImageFileUtility.fileExists(itemAppFile.getFile_cache_path())) {
                                if (callCopyAttachToCache(schedule_detail.this, itemAppFile, itemAppFile.getFile_cache_path())) {
                                    showAttachAction(schedule_detail.this, itemAppFile);
                                } else {
                                    sErrorMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                }
                            } else if (!(isEmptyString(itemAppFile.getFile_source_path())) &&
                                    ImageFileUtility.fileExists(itemAppFile.getFile_source_path())) {
                                if (callCopyAttachToCache(schedule_detail.this, itemAppFile, itemAppFile.getFile_source_path())) {
                                    showAttachAction(schedule_detail.this, itemAppFile);
                                } else {
                                    sErrorMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                }
                            } else {
                                sErrorMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                            }

                        } else {
                            callDownloadAttach(itemAppFile);
                        }
                    }
                }
                if (!isEmptyString(sErrorMsg))
                    showToast(sErrorMsg);
            }

            @Override
            public void onFileDataEditClick(View attachView, String sAppFileID) {

            }

            @Override
            public void onImageThumbClick(ItemAppFile itemAppFile) {
                // Collects the visible thumbnails of the same container in order and opens the big
                // image viewer at the clicked one: in [document, img1, img2], clicking img2 opens
                // at position 1. Errors are only logged.
                try {
                    ViewGroup vgFrame;
                    if (itemAppFile.getFile_trace_sn() == null || itemAppFile.getFile_trace_sn().trim().length() == 0) {
                        vgFrame = llFileAttachSingle;
                    } else {
                        vgFrame = (LinearLayout) mapNoteAttach.get(itemAppFile.getFile_trace_sn());
                    }

                    if (vgFrame != null) {
                        // 查看大圖
                        int intPos = 0;
                        List<TraceImageWrapper> lstItemNoteAtt = new ArrayList<>();
                        for (int i = 0; i < vgFrame.getChildCount(); i++) {
                            View v = vgFrame.getChildAt(i);
                            ItemAppFile itemAppFile2 = (ItemAppFile) v.getTag(R.id.tag_item);
                            ImageView iv = (ImageView) v.findViewById(R.id.fragment_file_transmission_ivThumb);
                            if (itemAppFile2 == null || iv == null || iv.getVisibility() != View.VISIBLE) {
                                continue;
                            }

                            if (lstItemNoteAtt.isEmpty() &&
                                    itemAppFile.getFile_id().equals(itemAppFile2.getFile_id())) {
                                intPos = 0;
                            } else if (itemAppFile.getFile_id().equals(itemAppFile2.getFile_id())) {
                                intPos = lstItemNoteAtt.size();
                            }

                            lstItemNoteAtt.add(TraceImageHelper.buildWrapperForViewer(
                                    itemAppFile2,
                                    ItemTraceNote.NoteType.JobReport,
                                    imageFileUtility));
                        }

                        if (!lstItemNoteAtt.isEmpty()) {
                            Handler mHandler = new Handler();
                            DialogBigImageController dialogObject = new DialogBigImageController(
                                    mContext, lstItemNoteAtt, intPos,
                                    imageFileUtility, appMain, mHandler,
                                    alertDialogHelper, 0);

                            dialogObject.showDialog();
                        }
                    }
                } catch (Exception ex) {
                    TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "[R-5136] onImageThumbClick error: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * One row per project, keyed by proj_sn. Its text comes from a format string whose lines,
     * split at '\n', become separate subject lines.
     */
    private void setProjectList(List<ItemProj> lstProject) {
        lstItemListData_Project.clear();

        if (lstProject != null) {
            for (int i = 0; i < lstProject.size(); i++) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(lstProject.get(i).getProj_sn());

                // The format string takes the project id, then the name.
                String projectInfo = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject),
                        lstProject.get(i).getProj_id(),
                        lstProject.get(i).getProj_name());

                if (!isEmptyString(projectInfo)) {
                    String[] splitInfo = projectInfo.split("\n", -1);
                    List<ItemListDataSubject> lstItemListDataSubject = new ArrayList<ItemListDataSubject>();
                    for (int j = 0; j < splitInfo.length; j++) {
                        ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
                        itemListDataSubject.setSubject(splitInfo[j]);
                        itemListDataSubject.setImageID(-1);
                        itemListDataSubject.setIsBold(false);
                        itemListDataSubject.setTextColor(-1);
                        itemListDataSubject.setTextSize(-1);
                        lstItemListDataSubject.add(itemListDataSubject);
                    }

                    itemListData.setSubjectList(lstItemListDataSubject);
                }

                itemListData.setSubject(projectInfo);
                itemListData.setShowData(lstProject.get(i).getProj_name());

                itemListData.setIsSelect(false);
                lstItemListData_Project.add(itemListData);
            }
        }
    }

    /**
     * Only a QR result (code 110 with BUNDLE_QRCODE) is handled, as a scanned patrol tag; a null
     * intent does nothing.
     */
    private void setResultData(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");
        if (null == data) {
            return;
        }
        // 110: QR code 掃描結果
        if (resultCode == 110 && data.hasExtra("BUNDLE_QRCODE")) {
            checkPiTagData((data.getStringExtra("BUNDLE_QRCODE")));
        }
        // Clears any stored result once handled.
        intentResult = null;
    }

    /**
     * 選取「群組」後的狀況
     * @param lstItemUsergroup 群組資訊
     */
    private void setUsergroupList(List<ItemUsergroup> lstItemUsergroup) {
        // One row per user group, keyed by usergroup_sn, whose single subject line is the
        // formatted group name.
        lstItemListData_Group.clear();
        if (lstItemUsergroup != null) {
            for (int i = 0; i < lstItemUsergroup.size(); i++) {
                ItemListData mItem = new ItemListData();
                mItem.setKey(lstItemUsergroup.get(i).getUsergroup_sn());

                //set subject list
                String at_setting = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup),lstItemUsergroup.get(i).getUsergroup_name());
                if(!isEmptyString(at_setting)){
                    ItemListDataSubject mItemListDataSubject = new ItemListDataSubject();
                    mItemListDataSubject.setSubject(at_setting);
                    mItemListDataSubject.setImageID(-1);
                    mItemListDataSubject.setIsBold(false);
                    mItemListDataSubject.setTextColor(-1);
                    mItemListDataSubject.setTextSize(-1);
                    List<ItemListDataSubject> lstItemListDataSubject = new ArrayList<>();
                    lstItemListDataSubject.add(mItemListDataSubject);
                    mItem.setSubjectList(lstItemListDataSubject);
                }
                mItem.setSubject(at_setting);
                mItem.setShowData(lstItemUsergroup.get(i).getUsergroup_name());
                mItem.setIsSelect(false);
                lstItemListData_Group.add(mItem);
            }
        }
    }

    //region 一般函式
    private void setView() {
        // Binds every view of the layout; setListener and refresh depend on all of these being
        // found.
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
        tvAssignForm = (TextView) findViewById(R.id.schedule_detail_tvAssignForm);
        ivAssignForm = (ImageView) findViewById(R.id.schedule_detail_ivAssignForm);
        rlOptionalForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlOptionalForm);
        tvOptionalForm = (TextView) findViewById(R.id.schedule_detail_tvOptionalForm);
        ivOptionalForm = (ImageView) findViewById(R.id.schedule_detail_ivOptionalForm);
        rlFlowForm = (RelativeLayout) findViewById(R.id.schedule_detail_rlFlowForm);
        tvFlowForm = (TextView) findViewById(R.id.schedule_detail_tvFlowForm);
        ivFlowForm = (ImageView) findViewById(R.id.schedule_detail_ivFlowForm);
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
        btnTaskReport = (Button) findViewById(R.id.schedule_detail_btnTaskReport);
        rlTaskFinish = (RelativeLayout) findViewById(R.id.schedule_detail_rlTaskFinish);
        btnTaskFinish = (Button) findViewById(R.id.schedule_detail_btnTaskFinish);
        rlFormQuery = (RelativeLayout) findViewById(R.id.schedule_detail_rlFormQuery);
        btnFormQuery = (Button) findViewById(R.id.schedule_detail_btnFormQuery);
        btnBatchDownloadImage = (Button) findViewById(R.id.schedule_detail_btn_batch_download_image);
        //message
        rlMessage = (RelativeLayout) findViewById(R.id.schedule_detail_rlMessage);
        //pitag
        rlPiRoute = (RelativeLayout) findViewById(R.id.schedule_detail_rlPiRoute);
        tvPiRoute = (TextView) findViewById(R.id.schedule_detail_tvPiRoute);
        ivPiRoute = (ImageView) findViewById(R.id.schedule_detail_ivPiRoute);

        // Hides every optional row until refresh decides; the right header button stays hidden
        // until setFunList finds menu entries.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //view controller
                rlRight.setVisibility(View.INVISIBLE);
                rlEquipment.setVisibility(View.GONE);
                rlJobCategory.setVisibility(View.GONE);
                rlDttmStart.setVisibility(View.GONE);
                rlDttmEnd.setVisibility(View.GONE);
                rlDeadline.setVisibility(View.GONE);
                rlJobDttmActual.setVisibility(View.GONE);
                rlAssignForm.setVisibility(View.GONE);
                rlOptionalForm.setVisibility(View.GONE);
                rlFlowForm.setVisibility(View.GONE);
                llTaskAction.setVisibility(View.GONE);
                rlTaskReport.setVisibility(View.GONE);
                rlTaskFinish.setVisibility(View.GONE);
                rlFormQuery.setVisibility(View.GONE);
                rlMessage.setVisibility(View.GONE);

                ivAssignForm.setVisibility(View.GONE);
                ivFlowForm.setVisibility(View.GONE);
                llFileAttachMulti.setVisibility(View.GONE);
                rlFileAttach.setVisibility(View.GONE);
                rlPiRoute.setVisibility(View.GONE);
                rlPublinkForm.setVisibility(View.GONE);
            }
        });

    }


    /**
     * 指定表單 Dialog
     * @param jsonarray FormList格式(全部)
     */
    private void showAssignFormsList(JSONArray jsonarray) {
        // Rows are keyed by form position, with an 'F' or 'P' icon from the local job form's
        // finish flag; a form missing locally counts as pending. A searchable dialog opens unless
        // another dialog is showing.
        if (jsonarray != null) {
            lstDataListItem_Forms.clear();
            for (int i = 0; i < jsonarray.length(); i++) {
                String sFormName = getJobFormName(i);
                String sFormID = getJobFormID(i);
                ItemListData mItem = new ItemListData();
                mItem.setKey(String.valueOf(i));
                mItem.setSubject(sFormName);
                mItem.setShowData(sFormName);
                //取得jobform資料(顯示完成未完成顏色)
                ItemJobForm jobFormData = AppUtility.baseDBHelper.getJobForm(itemJobsInfo.getJob_sn(), sFormID);
                if (jobFormData != null) {
                    if (isStringEqualsIgnoreCase(jobFormData.getIsFinish(), "Y")) {//icon等於Y代表已完成
                        mItem.setForm_status("F");//清單顯示完成圖標
                    } else {
                        mItem.setForm_status("P");//Pending icon
                    }
                } else {
                    mItem.setForm_status("P");//Pending icon
                }
                lstDataListItem_Forms.add(mItem);
            }

            if (alertdig == null || !alertdig.isShowing()) {
                String sTitle = getResources().getString(R.string.schedule_Detail_form_title);
                alertdig = new DialogFactory().createSearchableListDialog(schedule_detail.this,
                        sTitle, lstDataListItem_Forms, handler_AssignForm, false, true,
                        3, true, null);
                alertdig.show();
            }
        }
    }

    /**
     * Offers open (key '0') and save (key '1'), both carrying the file id as showData for
     * handler_AttachFile. It clears gsAttachFileID first and does nothing while another dialog is
     * showing.
     */
    private void showAttachAction(Context aContext, ItemAppFile itemAppFile) {
        gsAttachFileID = "";
        String sTitle = getResources().getString(R.string.schedule_jobadd_attached);
        String sJsonTemp = "[{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + itemAppFile.getFile_id() + "'},"
                + "{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + itemAppFile.getFile_id() + "'}]";
        List<ItemListData> lstEquipmentData = ItemListData.convStringToList(sJsonTemp);
        if (alertdig != null && alertdig.isShowing()) {
            return;
        }
        alertdig = new DialogFactory().createListDialogGravity(aContext,
                sTitle, lstEquipmentData, handler_AttachFile, (false), (true),
                Gravity.CENTER);
        alertdig.show();
    }

    /**
     * Clears the container, then adds one thumbnail per attachment, all sharing one viewer
     * listener over this note's attachment list.
     */
    private void showAttList(Context aContext, LinearLayout llShowAtt, List<ItemTraceNoteAtt> lstTraceNoteAtt) {

        llShowAtt.removeAllViews();
        if (lstTraceNoteAtt != null && lstTraceNoteAtt.size() > 0) {
            //相片 (多筆)
            schedule_detail.ImageViewListener imageViewListener = new schedule_detail.ImageViewListener(
                    aContext, lstTraceNoteAtt);

            for (int i = 0; i < lstTraceNoteAtt.size(); i++) {
                addShowAttList(aContext, imageViewListener, llShowAtt, lstTraceNoteAtt.get(i), i);
            }
        }
    }

    /**
     * 流程表單Dialog
     * @param jsonarrayFlowForm FormList格式(全部)
     */
    private void showFlowFormsList(JSONArray jsonarrayFlowForm) {
        // Builds the same chooser as showAssignFormsList. Names and ids come from job_forms at
        // each position, and picks go to handler_AssignForm.
        if (jsonarrayFlowForm != null) {
            lstDataListItem_Forms.clear();
            for (int i = 0; i < jsonarrayFlowForm.length(); i++) {
                String sFormName = getJobFormName(i);
                String sFormID = getJobFormID(i);
                ItemListData mItem = new ItemListData();
                mItem.setKey(String.valueOf(i));
                mItem.setSubject(sFormName);
                mItem.setShowData(sFormName);

                //取得jobform資料(顯示完成未完成顏色)
                ItemJobForm jobFormData = AppUtility.baseDBHelper.getJobForm(itemJobsInfo.getJob_sn(), sFormID);
                if (jobFormData != null) {
                    if (isStringEqualsIgnoreCase(jobFormData.getIsFinish(), "Y")) {//icon等於Y代表已完成
                        mItem.setForm_status("F");//清單顯示完成圖標
                    } else {
                        mItem.setForm_status("P");//Pending icon
                    }
                } else {
                    mItem.setForm_status("P");//Pending icon
                }
                lstDataListItem_Forms.add(mItem);
            }

            if (alertdig == null || !alertdig.isShowing()) {
                String sTitle = getResources().getString(R.string.schedule_Detail_form_title);
                alertdig = new DialogFactory().createSearchableListDialog(schedule_detail.this,
                        sTitle, lstDataListItem_Forms, handler_AssignForm, false, true,
                        3, true, null);
                alertdig.show();
            }
        }
    }

    /**
     * Rows hold each media type's code and name. The list is built once and then reused, with
     * every row's showData set to this file's id before the dialog opens on the UI thread.
     */
    private void showMediaTypeSelect(Context aContext, ItemAppFile itemAppFile) {

        // The media type list is built once and then reused; showData is set to the current file
        // id on every call.
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {

            //取得列舉 mediaType值
            for (AppUtility.emMediaType eMediaType : AppUtility.emMediaType.values()) {
                ItemListData mItemListData = new ItemListData();
                mItemListData.setKey(eMediaType.getCode());
                mItemListData.setSubject(getResources().getString(eMediaType.getTypeName()));
                mItemListData.setShowData(itemAppFile.getFile_id());
                lstDataListItem_MediaType.add(mItemListData);
            }
        }
        // Refreshes the file id on every row, so a list built for an earlier file points at this
        // one.
        for (ItemListData itemListData : lstDataListItem_MediaType) {
            itemListData.setShowData(itemAppFile.getFile_id());
        }

        //mediaTypeList
        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sTitle = "";
                if (alertdig != null && alertdig.isShowing()) {
                    return;
                }
                alertdig = new DialogFactory().createListDialogGravity(aContext,
                        sTitle, lstDataListItem_MediaType, handler_MediaType, (false), (true),
                        Gravity.CENTER);
                alertdig.show();
            }
        });
    }


    /**
     * Alert with one button; when isFinish is true, the button leaves the screen through goBack.
     */
    private void showMessage(final String titel, final String Msg, final boolean isFinish) {
        new AlertDialog.Builder(this).setTitle(titel).setMessage(Msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface Dialog, int witch) {
                                if (isFinish) {
                                    goBack();
                                }
                            }
                        }).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Shows a one-button notice on the UI thread; the button only closes it.
     */
    private void showPhonePermissionMessage(final String titel, final String Msg) {
        schedule_detail.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(schedule_detail.this).setTitle(titel).setMessage(Msg)
                        .setNeutralButton(R.string.btnSure,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface Dialog, int witch) {
                                    }
                                }).setCancelable(false).show();
            }
        });
    }

    /**
     * 表單預覽
     * @param mDynamicForm 完整表單資料
     * @param jobForm      單一表單
     * @param sReplyID     回覆ID
     */
    private void showPreView(ItemDynamicForm mDynamicForm, ItemJobForm jobForm, String sReplyID) {
        // Passes the form definition, the filled values and the reply id through the app cache,
        // under the preview page tag and the next level index. 'IsGetFromServer' is 'Y' only when
        // a reply id is given.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        /**每次進入表單需要重置暫存資料*/
        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);
        List lstTran = new ArrayList<>();
        lstTran.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString((mDynamicForm))));
        lstTran.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(jobForm)));
        if (isEmptyString(sReplyID)) {
            lstTran.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "N"));
        } else {
            lstTran.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        }
        lstTran.add(appMain.createTransaction("BUNDLE_Reply_ID", sReplyID));
        appMain.addCacheDataByType(schedule_note_dynamicpage_preview.TAG, lstTran, false, iActivityLevelNext);
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext); //紀錄這次key的index
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_dynamicpage_preview.class);
        mGetResult.launch(intent);
    }

    /**
     * Stores the document detail in the app cache for the signing page at the next level and opens
     * it with the request parameters. Attendance forms (leave and overtime) go to their own page
     * and cache tag; all other forms go to the general signing page.
     */
    private void showSignDetail(final ParamGetDocDetail mParamGetDocDetail, final InfoGetDocDetail mInfoGetDocDetail) {
        final String sFormID = mInfoGetDocDetail.getForm_info().getForm_id();
        Thread tGetServerData = new Thread() {
            @Override
            public void run() {

                //顯示loadingDialog
                schedule_detail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_detail.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                /**每次進入表單明細需要重置暫存資料*/

                //出勤單(請假/加班)與一般簽單分開
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV") || sFormID.equalsIgnoreCase("JDCAttendanceOT")) {
                    /**清除上一資料*/
                    appMain.removeCacheDataByType(signing_detail_JDCAttendance.logTag, false, iActivityLevelNext);
                    List mTransactions = new ArrayList<>();
                    mTransactions.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.addCacheDataByType(signing_detail_JDCAttendance.logTag, mTransactions, false, iActivityLevelNext);

                }else{
                    /**清除上一資料*/
                    appMain.removeCacheDataByType(signing_detail.TAG, false, iActivityLevelNext);
                    List mTransactions = new ArrayList<>();
                    mTransactions.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(mInfoGetDocDetail)));
                    appMain.addCacheDataByType(signing_detail.TAG, mTransactions, false, iActivityLevelNext);
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putBoolean("BUNDLE_IS_LOCK", false);//isLock
                bundle.putBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);//Button不清除資料
                bundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", false);//是否從流程頁面進入

                /**detail param*/
                bundle.putString("BUNDLE_P_DETAIL_PARAM", ParamGetDocDetail.convItemToString(mParamGetDocDetail));

                /**同intent避免返回錯誤問題*/
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                intent.putExtras(bundle);
                // Both attendance form ids open the same attendance signing page.
                if (sFormID.equalsIgnoreCase("JDCAttendanceLV")) {
                    intent.setClass(schedule_detail.this, signing_detail_JDCAttendance.class);
                }else if(sFormID.equalsIgnoreCase("JDCAttendanceOT")){
                    intent.setClass(schedule_detail.this, signing_detail_JDCAttendance.class);
                } else {
                    intent.setClass(schedule_detail.this, signing_detail.class);
                }
                schedule_detail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(intent, 310);
                        closeLoading();
                    }
                });
            }
        };
        tGetServerData.start();
    }

    //endregion


    private void show_NFC_Dialog_skip_or_cancel(final String strMessage) {
        // Ends the current scan and NFC dispatch, then asks whether to retry, which starts a new
        // reader, or to cancel, which sends status 1.
        nfcUtility.dismissDialog();
        closeNFC();

        schedule_detail.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new android.app.AlertDialog.Builder(mContext)
                        .setTitle(R.string.dlg_ConfirmTitle)
                        .setMessage(strMessage)
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeNFC();
                                nfcUtility.sendStatus(1);
                            }
                        })
                        .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                initScanNFC();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Opens the immediate assigned-form list page for this job with request 131.
     */
    private void startImmediateAssignFormList() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("job_sn", itemJobsInfo.getJob_sn());
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(schedule_detail.this, schedule_detail_form_list_immediate.class);
        schedule_detail.this.startActivityForResult(intent, 131);
    }

    /**
     * Starts the JobsInfo task with the five strings in the order given, plus three values
     * AppUtility derives from the third, first and fourth arguments. Callers pass the query time,
     * the sync start, the update time, the job serial and the cache marker, in that order.
     */
    private void startJobsInfoTask(AppAsyncTask.emProcessDialogType emProcessDialogType,
                                   String job_sn, String layout_id, String write_dttm, String pre_batch_num, String ext_info) {
        jobsInfoDialogType = emProcessDialogType;
        jobsInfoTask = appAsyncTask.createJobsInfoTask(jobsInfoDialogType);
        String[] strings = {job_sn, layout_id, write_dttm, pre_batch_num, ext_info,
                AppUtility.getJobsInfoServerDttmEndParam(this, write_dttm, job_sn, pre_batch_num),
                AppUtility.getJobsInfoPreBatchNumParam(this, pre_batch_num),
                AppUtility.getJobsInfoAllExtInfoParam(this, pre_batch_num)};

        jobsInfoTask.execute(strings);
    }

    //進入作業視窗
    private void writeJobForm(WriteFormType writeFormType) {
        writeJobForm(writeFormType, 0);
    }

    /**
     * Asks the server for a job template; the menu passes '-1' for renew and '-2' for copy. The
     * result arrives as 15501.
     */
    public void callGetTemplate(final String Job_sn, final String sTemplate_id, final boolean isShowLoad) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (isShowLoad) {
                    showLoading(schedule_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                }
                nowJobAssignStatus = NowJobAssignStatus.getJobTemplateTask;
                getJobTemplateTask = appAsyncTask.createGetJobTemplateTask(AppAsyncTask.emProcessDialogType.none);
                getJobTemplateTask.execute(sTemplate_id, Job_sn);
            }
        });
    }

    /**
     * Turns NFC dispatch off and drops the adapter, so the next isNFCReady() fetches it again.
     * Nothing happens while finishing.
     */
    public void closeNFC() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeNFC");
        isNFCReady = false;

        if (mNfcAdapter != null) {
            if (!isFinishing()) {
                // A paused screen already had dispatch disabled in pauseNFC.
                if (!isNFCPause) mNfcAdapter.disableForegroundDispatch(this);
                mNfcAdapter = null;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] closeNFC().mNfcAdapter = null");
            }
        }
    }

    /**
     * Builds one trace note row: type label (with the patrol point type), send time, creator,
     * status, punch time and place, content or the list of modified fields, attachments, upload
     * mark and an optional patrol form button.
     */
    public View getView(final ItemTraceNote mItemTraceNote, final int position) {

        View convertView = LayoutInflater.from(schedule_detail.this).inflate(R.layout.schedule_detail_note_item, null, false);
        //項目layout
        LinearLayout llListItem = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llListItem);
        //封存/作廢/補登
        TextView tvNoteTypeDesc = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvNoteTypeDesc);
        //新建
        ImageView ivNew = (ImageView) convertView.findViewById(R.id.schedule_detail_note_item_ivNew);
        //未上傳
        ImageView ivUpload = (ImageView) convertView.findViewById(R.id.schedule_detail_note_item_ivUpload);
        //通報時間
        TextView tvCreateDttm = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvCreateDttm);
        //通報人
        TextView tvCreateUser = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvCreateUser);
        //訊息資訊
        LinearLayout llJobMsg = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobMsg);
        //訊息內容
        TextView tvContent = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvContent);
        //回報內容
        LinearLayout llJobReport = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobReport);
        //回報狀態
        LinearLayout llJobReportStatus = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobReport_Status);
        //打卡時間
        LinearLayout llJobReportPunchdt = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobReport_Punchdt);
        //打卡位置
        LinearLayout llJobReportLocation = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobReport_Location);
        //附加檔案
        LinearLayout llAtt = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llAtt);
        //列表
        LinearLayout llAttList = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llAttList);
        //附加檔案(縮圖)
        ImageView iv = (ImageView) convertView.findViewById(R.id.schedule_detail_note_item_ivImageView01);
        //回報狀態
        TextView tvJobStatus = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvJobStatus);
        //回報狀態(備註)
        TextView tvProcStatus = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvProcStatus);
        //打卡位置(打卡時間異常)
        TextView tvPunchdt = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvPunchdt);
        //打卡位置(標題)
        TextView tvPunchdt_title = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvPunchdt_title);
        //打卡位置(地址)
        TextView tvLocation = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvLocation);
        //案件回報
        LinearLayout llJobMaster = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llJobMaster);
        //修改項目
        TextView tvModify = (TextView) convertView.findViewById(R.id.schedule_detail_note_item_tvModify);
        //附加檔案(多檔)
        LinearLayout llAttach = (LinearLayout) convertView.findViewById(R.id.schedule_detail_note_item_llAttach);
        //區域物件
        Button btnPiForm = (Button) convertView.findViewById(R.id.schedule_detail_note_item_btnPiForm);

        // Single attachments become thumbnails; attachment2 below builds file views instead.
        List<ItemTraceNoteAtt> listTraceNoteAtt = mItemTraceNote.getAttachment();

        llJobMsg.setVisibility(View.VISIBLE);
        llAtt.setVisibility(View.GONE);
        llJobReport.setVisibility(View.GONE);
        llJobMaster.setVisibility(View.GONE);
        ivNew.setVisibility(View.GONE);
        ivUpload.setVisibility(View.GONE);
        llAttach.setVisibility(View.GONE);
        //先隱藏
        btnPiForm.setVisibility(View.GONE);

        ItemJobPiLoc mItemJobPiLoc = null; //區域物件
        //區域物件相關
        if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())) {
            if (mItemTraceNote.getPunch_pi_loc() != null) {
                mItemJobPiLoc = getPiLocByListSN(mItemTraceNote.getPunch_pi_loc().getJob_pi_list_sn());
            }
        }

        // The template thumbnail's layout size is taken once; later rows reuse it.
        if (intImageHeightPixel <= 0) {
            intImageHeightPixel = iv.getLayoutParams().height;
        }

        if (intImageWidthPixel <= 0) {
            intImageWidthPixel = iv.getLayoutParams().width;
        }

        if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMsg.name())) {
            //訊息內容
            llJobReportStatus.setVisibility(View.GONE);
            llJobReportLocation.setVisibility(View.GONE);
            tvPunchdt_title.setText(getResources().getString(R.string.schedule_Detail_Task_msg_dttm));

            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobReport.name())) {//案件回報
            llJobReport.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMaster.name())) {//案件修改
            llJobMaster.setVisibility(View.VISIBLE);
        } else if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())) {//區域回報
            llJobReport.setVisibility(View.VISIBLE);
        }
        // 通知顯示文字類型
        String sTemp = convertJobNoteType_aba(mItemTraceNote.getNote_type_code(), mItemTraceNote.getNote_type_desc());
        // Patrol notes add the point type name in parentheses.
        if (mItemJobPiLoc != null) {
            sTemp = sTemp + " (" + ScheduleUtility.emPiType.getPiTypebyCode(mItemJobPiLoc.getPi_loc_type()).getName() + ")";
        }
        tvNoteTypeDesc.setText(sTemp);

        //如果已報送 => 報送時間
        String app_is_send = mItemTraceNote.getApp_is_send();
        // Only notes already sent show a send time, converted and followed by the device time
        // zone.
        if (isStringEqualsIgnoreCase(app_is_send, "Y")) {
            tvCreateDttm.setText(DateTimeUtility.convertDttm(mItemTraceNote.getCreate_dttm(), "8", "yyyy-MM-dd HH:mm:ss") +
                    String.format(" (%s) ", DateTimeUtility.getTimezoneDesc(true, "")));
        } else {
            tvCreateDttm.setText("");
        }

        //建立人員
        tvCreateUser.setText(mItemTraceNote.getCreate_user());

        //工作狀態 (沒有狀態檢查)
        tvJobStatus.setText(convertJobNoteStatus_aba(mItemTraceNote.getJob_status_code(), mItemTraceNote.getJob_status()));

        //工作狀態(備註) 如果有備註
        if (!isEmptyString(mItemTraceNote.getJob_proc_status_desc())) {
            tvProcStatus.setText(" (" + mItemTraceNote.getJob_proc_status_desc() + ")");
            tvProcStatus.setVisibility(View.VISIBLE);
        } else {
            tvProcStatus.setText("");
            tvProcStatus.setVisibility(View.GONE);
        }


        // The punch time shown may be replaced by the creation time for messages and has the punch
        // time zone appended when one is set.
        String strPunchdt = mItemTraceNote.getPunch_dttm();

        //訊息類型若沒有打卡時間，就改看建檔時間
        if ((isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMsg.name()))
                && isEmptyString(mItemTraceNote.getPunch_dttm())) {
            strPunchdt = mItemTraceNote.getCreate_dttm();
        }

        //打卡時間(要加上pucnh_timezone)
        if (!isEmptyString(mItemTraceNote.getPunch_timezone())) {
            strPunchdt += String.format(" (%s) ", DateTimeUtility.getTimezoneDesc(true, mItemTraceNote.getPunch_timezone()));
        }
        tvPunchdt.setText(strPunchdt);

        // Patrol notes show the point name, marked when reported. Other notes show the punch
        // address and a distance to the job.
        String srtPunchLocation = "";
        //區域回報
        if (isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobPI.name())) {
            //打卡位置帶區域物件名稱，如果區域物件已回報，則再加其字眼
            if (mItemJobPiLoc != null) {
                srtPunchLocation = mItemJobPiLoc.getPi_loc_name();
                if (ScheduleUtility.isPiLocStatusReported(mItemJobPiLoc)) {
                    srtPunchLocation += " (" + getResources().getString(R.string.pi_status_report) + ")";
                }
            }
        } else {
            srtPunchLocation = mItemTraceNote.getPunch_location();
            //一般類型
            //如果案件經緯度不等於空AND打卡經緯度不等於空
            if (!isEmptyString(mItemTraceNote.getPunch_lat()) && !isEmptyString(mItemTraceNote.getPunch_lng())
                    && !isEmptyString(itemJobsInfo.getJob_loc_lat()) && !isEmptyString(itemJobsInfo.getJob_loc_lng())) {
                // Both coordinates are parsed; either may be null, and then no distance is
                // computed.
                LatLng latLngJob = convLatLng(itemJobsInfo.getJob_loc_lat(), itemJobsInfo.getJob_loc_lng());

                //經緯度物件
                LatLng latlngPunch = convLatLng(mItemTraceNote.getPunch_lat(), mItemTraceNote.getPunch_lng());

                //算距離 optional
                String dblLen_old = "";
                String dblLen_new = mItemTraceNote.getPunch_distance();

                // A distance sent by the server wins; otherwise it is computed from the job and
                // punch coordinates when both parsed.
                if (!isEmptyString(dblLen_new)) {
                    srtPunchLocation += " (" + getResources().getString(R.string.msg_distance_target, dblLen_new) + ")";
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_new=" + dblLen_new);
                } else if (latLngJob != null && latlngPunch != null) {
                    dblLen_old = gps2m_string(latLngJob.latitude, latLngJob.longitude,
                            latlngPunch.latitude, latlngPunch.longitude);
                    srtPunchLocation += " (" + getResources().getString(R.string.msg_distance_target, dblLen_old) + ")";
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dblLen_old=" + dblLen_old);
                }
            }
        }
        tvLocation.setText(srtPunchLocation);

        // Job form notes put the form name before the content.
        String strContent = mItemTraceNote.getNote_content();

        //增加若為案件表單要顯示表單名稱
        if (!isEmptyString(mItemTraceNote.getNote_type_desc()) &&
                isStringEqualsIgnoreCase(mItemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobForm.name())) {
            strContent = mItemTraceNote.getNote_type_desc() + ":" + strContent;
        }

        //訊息內容
        tvContent.setText(strContent);

        String sAllJobModify = "";
        //修改項目
        JSONArray jsonArrOld = null;
        // job_modify is a JSON array of texts, shown one per line with a bullet: ['Time','Place']
        // gives '●Time\n●Place'. A parse error keeps what was built so far.
        try {
            String job_modify = mItemTraceNote.getJob_modify();

            if (!isEmptyString(job_modify)) {
                jsonArrOld = new JSONArray(job_modify);

                for (int infidx = 0; infidx < jsonArrOld.length(); infidx++) {
                    String jsonMessage = sAllJobModify;
                    if (infidx > 0) {
                        jsonMessage += "\n";
                    }
                    jsonMessage += "●";
                    jsonMessage = jsonMessage + jsonArrOld.getString(infidx);
                    sAllJobModify = jsonMessage;
                }
            }
        } catch (JSONException ex) {
            //保留錯誤前已組出的內容
        }

        // When modification lines exist, the content is hidden in their favour; otherwise empty
        // content hides the content view.
        if (isEmptyString(sAllJobModify)) {
            //訊息內容
            if (isEmptyString(strContent)) {
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setVisibility(View.VISIBLE);
            }

            //修改項目
            llJobMaster.setVisibility(View.GONE);
        } else {
            //訊息內容
            tvContent.setVisibility(View.GONE);

            //修改項目
            llJobMaster.setVisibility(View.VISIBLE);
            tvModify.setText(sAllJobModify);
        }

        //附加檔案檢查
        if (listTraceNoteAtt != null && !listTraceNoteAtt.isEmpty()) {

            //顯示檔案列表
            showAttList(schedule_detail.this, llAttList, listTraceNoteAtt);

            // Notes with thumbnails also control the batch download button, shown only with its
            // right.
            llAtt.setVisibility(View.VISIBLE);

            if(isUserPermissionEnable(ItemPermission.PermissionKey.job_tracenote_image_batch_download)){
                btnBatchDownloadImage.setVisibility(View.VISIBLE);
            } else {
                btnBatchDownloadImage.setVisibility(View.GONE);
            }
        } //end listTraceNoteAtt!=null

        //多檔附加時
        if (mItemTraceNote.getAttachment2() != null && mItemTraceNote.getAttachment2().size() > 0) {
            //先記住trace_sn，此list才對得上
            mapNoteAttach.put(mItemTraceNote.getTrace_sn(), llAttach);
            //處理下載
            putFileKey(mItemTraceNote.getAttachment2());
            //產生
            for (int i = 0; i < mItemTraceNote.getAttachment2().size(); i++) {
                // Each file view arrives in onCreateFileViewFinish, which puts it into llAttach
                // through the mapping registered just before.
                mFileViewObject.createFileView(mItemTraceNote.getAttachment2().get(i));
            }
            //顯示
            llAttach.setVisibility(View.VISIBLE);
        }

        //繪製 未上傳  表示app_is_send == N
        if (isStringEqualsIgnoreCase(mItemTraceNote.getApp_is_send(), "N")) {
            // Notes not yet sent show the upload mark.
            ivUpload.setVisibility(View.VISIBLE);
        }

        //顯示區域物件表單
        if (mItemJobPiLoc != null) {
            //如果使用表單
            if (itemJobsInfo.getJob_pi_info() != null &&
                    !isEmptyString(itemJobsInfo.getJob_pi_info().getPi_form_id()) &&
                    ScheduleUtility.canShowPiForm(mItemJobPiLoc)) {
                //顯示名稱
                btnPiForm.setText(itemJobsInfo.getJob_pi_info() != null ? itemJobsInfo.getJob_pi_info().getPi_form_name() : "");
                // Notes not yet sent preview the form from local data; sent notes fetch the reply
                // from the server with this point's reply id.
                final String sReply_id_final = mItemJobPiLoc.getPi_loc_form_reply_id();
                //進入事件
                btnPiForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gForm_id = itemJobsInfo.getJob_pi_info().getPi_form_id();
                        gReply_id = sReply_id_final;
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.gForm_id=" + gForm_id);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.getTrace_sn=" + mItemTraceNote.getTrace_sn());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.gReply_id=" + gReply_id);
                        //因為筆記未上傳，有檔案
                        if (isStringEqualsIgnoreCase(mItemTraceNote.getApp_is_send(), "N")) {
                            //取本地的資料
                            ItemDynamicForm itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(gForm_id, true);
                            ItemFormData itemFormData = AppUtility.baseDBHelper.getPiFormData(mItemTraceNote.getJob_sn(), mItemTraceNote.getTrace_sn());

                            if (itemFormData != null) {
                                //組一組
                                ItemJobForm itemJobForm = new ItemJobForm();
                                itemJobForm.setJob_sn(itemJobsInfo.getJob_sn());
                                itemJobForm.setForm_id(gForm_id);
                                itemJobForm.setApp_value(itemFormData.getApp_value());
                                showPreView(itemDynamicForm, itemJobForm, gReply_id);
                            } else {
                                showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata));
                            }
                        } else {
                            //form_id
                            getFormDataByReplyID(gForm_id, gReply_id, true);
                        }
                    }//end onClick
                });
                //顯示
                btnPiForm.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    //結束檢查
    public void goBack() {
        // Returns 102 when a note was edited, else 2 when anything was refreshed, else no result,
        // and then finishes.
        hideSoftInputWindow();

        if (isEditNote) {
            setResult(102, intent);
        } else if (isRefresh) {
            setResult(2, intent);
        }

        finish();
    }

    //設定返回鍵回動作
    @Override
    protected boolean handleBackPressed() {
        // Back navigation uses the same result rules as the header back button.
        goBack();
        return true;
    }

    //初始化NFC
    public boolean initializeNFC() {
        // When NFC is usable, prepares foreground dispatch: a PendingIntent back to this activity
        // with SINGLE_TOP so a tag reaches onNewIntent, filters for NDEF text, any tech and any
        // tag, and the tech list. Then onComplete starts the scan.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] initializeNFC()");
        if (isNFCReady()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 a PendingIntent must state its mutability, and foreground
                // dispatch needs a mutable one so the system can add the tag.
                mPendingIntent = PendingIntent.getActivity(
                        mContext.getApplicationContext(), 0,
                        new Intent(mContext.getApplicationContext(), this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_MUTABLE);
            } else {
                mPendingIntent = PendingIntent.getActivity(
                        mContext.getApplicationContext(), 0,
                        new Intent(mContext.getApplicationContext(), this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // 如果應用程式在前端運作時，有掃描到 NFC 標籤，那 Android 預設會把它傳到第二順位的應用程式作處理（而不是當前應用程式）
            // 這裡透過 mPendingIntent 就可以讓當前的應用程式（這裡是 ${this}）優先被開啟
            IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

            try {
                ndef.addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("fail", e);
            }

            // Filters are appended to intentFilters on every call; dispatch only uses the array
            // built below.
            intentFilters.add(ndef);

            IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            intentFilters.add(tech);

            IntentFilter nfcFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            intentFilters.add(nfcFilter);

            // The three filters cover NDEF text, any supported tech, and any tag.
            mFilters = new IntentFilter[]{ndef, tech, nfcFilter};

            // A tag matches when it supports all techs in any inner array; one inner array lists
            // them all.
            mTechLists = new String[][]{
                    new String[]{
                            Ndef.class.getName(),
                            NdefFormatable.class.getName(),
                            NfcA.class.getName(),
                            MifareClassic.class.getName(),
                            MifareUltralight.class.getName(),
                            NfcB.class.getName(),
                            IsoDep.class.getName(),
                            NfcF.class.getName(),
                            NfcV.class.getName()
                    }
            };

            ((AttendCallback) mContext).onComplete();
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Dispatches on the result code, not the request code. 110 is a QR result, 995 and 999 are
	 * ignored, and 6 closes this screen. Any other result reloads: a pending deletion only
	 * refreshes; otherwise initData runs and 102, 105, 113 and 10000 add their own steps.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onActivityResult.requestCode"), String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onActivityResult.resultCode"), String.valueOf(resultCode));

		switch (resultCode)
		{
			case 110:
				// A stored QR result keeps the request code, result code and intent.
				if(isSysRecovery){
					iRequestCode = requestCode;
					iResultCode = resultCode;
					intentResult = data;
				}else {
					setResultData(requestCode, resultCode, data);
				}
				break;

			case 995:
			case 999:
				break;

			case 6:
				finish();
				break;
			default:
				// A deletion seen meanwhile only refreshes; the reload and the per-result steps
				// are skipped.
				if (isJobDel) {
					refresh();
					break;
				}

				// initData may reload from the server when the note counts differ, or refresh from
				// the database.
				initData();
				switch (resultCode) {
					case 102:
						// The note just kept goes out at once (a round of the job timer).
						this.startTimer(true);
						isEditNote = true;
						refresh();
						break;
					case 105:
						isEditNote = true;
						break;
					case 113:
						// A flow result refreshes again only when it says it was sent; data must
						// be non-null here.
						if (data.hasExtra("BUNDLE_FLOW_SEND")) {
							refresh();
						}
						break;

					case 10000:
						resetJobsInfo(strJOBSN, true);
						break;
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onComplete() {
		// Called by initializeNFC once NFC is prepared; starts the scan.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNFCReady="+isNFCReady);
		scanNFC();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initItem loads the job before setView binds the views, and setListener
		// needs those views. Loading then continues on a background thread, whose initData chooses
		// between a server reload and a database refresh.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail);
		
		appMain = (AppMain) getApplicationContext();
		mContext = this;
		intent = getIntent();
		bundle = getIntent().getExtras();

		appAsyncTask = new AppAsyncTask(this, handler);
		alertDialogHelper = new AlertDialogHelper(this);
		rateDialog = new ProgressDialogHelper(this);
		mFileViewObject = new FileTransferViewManager(this);
		initHeadBar(objectClickListener, R.string.schedule_Title, true, true);

        // Listens for JobDataRefresh broadcasts; onDestroy unregisters this receiver.
        IntentFilter filter = new IntentFilter();
	    filter.addAction("JobDataRefresh");

		// From Android 13 a runtime receiver can be flagged; NOT_EXPORTED limits it to broadcasts
		// from this app.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(mReflushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(mReflushReceiver, filter);
		}
		
		mainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}

		};
		// Three threads download thumbnails for runGetImageProcess.
		service = Executors.newFixedThreadPool(3);

		// The job must be loaded before the views are filled.
		initItem();
		setView();
		setListener();

		// The loading dialog is posted to the UI thread before initData runs here.
		new Thread() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(schedule_detail.this, LoadingMessage.msgLoadWaiting,false,null);
					}
				});
				initData();
			}
		}.start();
	
		
	}

	@Override
	public void onDestroy() {
		// Stops thumbnail downloads and drops the main handler used by them.
		if (service != null) {
			service.shutdownNow();
			service = null;
			mainHandler = null;
		}
		
		// Stops broadcasts, then cancels pending server tasks, loading and progress dialogs, and
		// the action threads.
		unregisterReceiver(mReflushReceiver);

		if(jobsInfoTask != null){
			jobsInfoTask.cancel(true);
		}

		if(getJobAssignChangeListTask != null){
			getJobAssignChangeListTask.cancel(true);
		}

		if(getJobCanDelAssignListTask != null){
			getJobCanDelAssignListTask.cancel(true);
		}

		if(getImageTask != null){
			getImageTask.cancel(true);
		}


		if(getFormDataListByJobTask != null){
			getFormDataListByJobTask.cancel(true);
		}

		clearAllLoading();

        // Releases the async task helper so late results are not delivered.
        appAsyncTask.setRelease();// appAsyncTask 釋放
		
		stopThread(mThread_AttachFile);
		
		if(rateDialog != null)
		{
			rateDialog.closeAllRateDialog();
		}
		stopThread(mThread_Action);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) // NFC感應時候
	{
		// A tag discovered while foreground dispatch is on arrives here: the UID is read, the
		// reader dialog ended, dispatch closed, and the UID checked against the route.
		super.onNewIntent(intent);

		// Parsing happens before the reader is closed, so the tag data is still available.
		ItemNFCdata itemnfc=nfcUtility.parseTag(intent, NfcReader.NFC_ACTIONS);
		nfcUtility.sendStatus(1);
		closeNFC();

		if (isEmptyString(itemnfc.getErrorMessage()))
		{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] onNewIntent.getTag_id1 = "+itemnfc.getUid());

			checkPiTagData(itemnfc.getUid());
		}
		else
		{
			alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), itemnfc.getErrorMessage(), false, AlertDialogHelper.MessageType.alert);
		}
	}

	@Override
	public void onPause() {
		// Disables NFC dispatch before the screen stops being in front.
		pauseNFC();
		super.onPause();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// For each request, the denied permissions are joined with strDOT. An empty permissions
		// array, which means the request was cancelled, counts as denied with no further asking.
		// When nothing is denied, the action that asked runs again.
		boolean dontAsk = false;
		String strDeniedList = "";
		String iPortType = "";

		switch(requestCode) {
			// camera permission for the QR code scan
			case 7003:
				iPortType = Manifest.permission.CAMERA;

				if (permissions != null && grantResults != null) {
					for (int i = 0; i < permissions.length; i++) {
						String permit = permissions[i];
						int ig = grantResults[i];

						if (permit.equals(Manifest.permission.CAMERA) && ig!=PackageManager.PERMISSION_GRANTED) {
							strDeniedList = strDeniedList+(strDeniedList.equalsIgnoreCase("")?"":AppConfig.strDOT)+permissions[i];
						}

						// Any permission whose rationale would not be shown sets the don't-ask
						// flag passed to the permission dialog.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permit)) {
							dontAsk = true;
						}
					}
				}

				// An empty array counts as a denial of the camera.
				if(permissions != null && permissions.length == 0) {
					dontAsk = true;
					strDeniedList = iPortType;
				}

				// Granted: starts the scan again; denied: shows which permission is missing.
				if(strDeniedList.equalsIgnoreCase("")) {
					showQRcodeScan();
				}else{
					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan),
							strDeniedList, false, dontAsk);
				}
				break;

			// storage permission for saving an attached file
			case 7001:
				String strDeniedList_EXPORT_FILE = "";
				String strMsg = getResources().getString(R.string.permission_msg_action_SavePhoto);
				boolean dontAsk_EXPORT_FILE = false;

				if (permissions != null && grantResults != null) {
					for (int i = 0; i < permissions.length; i++) {
						String permit = permissions[i];
						int ig = grantResults[i];

						if (permit.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && ig!=PackageManager.PERMISSION_GRANTED) {
							strDeniedList_EXPORT_FILE = strDeniedList_EXPORT_FILE+(strDeniedList_EXPORT_FILE.equalsIgnoreCase("")?"":AppConfig.strDOT)+permissions[i];
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permit)) {
							dontAsk_EXPORT_FILE = true;
						}
					}
				}

				if(permissions != null && permissions.length == 0) {
					dontAsk_EXPORT_FILE = true;
					strDeniedList_EXPORT_FILE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				}

				// Granted: tries the save of gsAttachFileID again and shows any error text.
				if(strDeniedList_EXPORT_FILE.equalsIgnoreCase("")) {
					String result = callSaveFileToSDCardDownload(gsAttachFileID);
					if(!isEmptyString(result)){
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
								result, false, AlertDialogHelper.MessageType.alert);
					}

				}else{
					alertDialogHelper.showPermissionMessageDialog(strMsg, strDeniedList_EXPORT_FILE, false, dontAsk_EXPORT_FILE);
				}
				break;

			// storage permission for saving an image
			case 7000:
				boolean dontAsk_SAVE_IMG = false;
				String strDeniedList_SAVE_IMG = "";
				String strMsg_SAVE_IMG = getResources().getString(R.string.permission_msg_action_SavePhoto);

				if (permissions != null && grantResults != null) {
					for (int i = 0; i < permissions.length; i++) {
						String permit = permissions[i];
						int ig = grantResults[i];

						if (permit.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && ig!=PackageManager.PERMISSION_GRANTED) {
							strDeniedList_SAVE_IMG = strDeniedList_SAVE_IMG+(strDeniedList_SAVE_IMG.equalsIgnoreCase("")?"":AppConfig.strDOT)+permissions[i];
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permit)) {
							dontAsk_SAVE_IMG = true;
						}
					}
				}

				if(permissions != null && permissions.length == 0) {
					dontAsk_SAVE_IMG = true;
					strDeniedList_SAVE_IMG = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				}

				// Granted: saves the image currently shown in the viewer.
				if(strDeniedList_SAVE_IMG.equalsIgnoreCase("")) {
					saveImageToSDCard(mContext, gsImageFilePath);
				}else{
					alertDialogHelper.showPermissionMessageDialog(strMsg_SAVE_IMG, strDeniedList_SAVE_IMG, false, dontAsk_SAVE_IMG);
				}
				break;

			// phone call permission
			case 6101:
				callPhone(gsPhoneNumber);
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	
	@Override
    public void onResume() {
		// Re-enables NFC dispatch after a pause, then runs a refresh that a deletion broadcast
		// postponed.
		super.onResume();
		resumeNFC();

		if(isJobDel){
			isJobDel = false;
			refresh();
		}

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, (TAG + ".onSaveInstanceState"), "onSaveInstanceState");
		// Closes the loading dialog so it is not left showing once the state is saved.
		closeLoading();
        super.onSaveInstanceState(outState);
    }

	public void pauseNFC() {
		// Marks the pause and disables dispatch when NFC is prepared and the screen is not
		// finishing.
		this.isNFCPause = true;
		if (isNFCReady && mNfcAdapter!=null && !isFinishing()) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	public void reflashJobContentAidData(ListView lv_baseinfo_content_aid) {
		// Clears the list, then loads the content aids; with none it toasts and leaves the list
		// empty.
		lv_baseinfo_content_aid.setAdapter(null);

        lstAid = AppUtility.baseDBHelper.getAidList(ItemAid.eAidType.vocab_content);

		if (lstAid==null) {
			showToast(getResources().getString(R.string.schedule_detail_upd_content_aid_msg_empty), 17);
			return;
		}

		MyAdapter adapter =  new MyAdapter(this);
		lv_baseinfo_content_aid.setAdapter(adapter);

	}

	public void resumeNFC() {
		// Re-enables dispatch only after a pause, and only while NFC is prepared.
		if (isNFCPause) {
			this.isNFCPause = false;
			if (isNFCReady && mNfcAdapter != null && !isFinishing()) {
				mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,
						mFilters, mTechLists);
			}
		}
	}

	public void runGetImageProcess() {
		// The shared failure count restarts at each call; each task adds to it.
		iErrCount = 0;
		for(int i = 0; i < lstItemLoadImage.size(); i++){
			// Starts a download for each entry that is neither loaded nor loading, marking it
			// loading first so a second call does not start it twice. Failed entries are tried
			// again on the next call.
			if(lstItemLoadImage.get(i).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish &&
				lstItemLoadImage.get(i).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoading){
				lstItemLoadImage.get(i).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
				final int intFinal = i;
				// Each task shows a placeholder, fetches the thumbnail with the login token into
				// the small photo path, then posts the result.
				service.submit(new Runnable() {
					int iErrCountS = 0;
					@Override
					public void run() {
						mainHandler.post(new Runnable() {

							@Override
							public void run() {

								Drawable drawable = getResources().getDrawable(
										R.drawable.loadingimg);
								lstItemLoadImage.get(intFinal).getView().setImageDrawable(drawable);
							}
						});

						try {
							String att_thumbnail = ((ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt()).getAtt_thumbnail();

							final String strFileName = ((ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt()).getFile_id();
							String filepath = imageFileUtility.getSmallPhotoPath() + "/" + strFileName;

							// requestImage stores the picture at filepath; an empty ERRMSG means
							// success and IMAGE holds the drawable.
							Map<String, Object> map = AppUtility.dataprocess.requestImage(att_thumbnail,null, appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true), AppApiUtility.AppAsyncTaskCode.tc_GetImage,null,filepath);

							// Success marks the attachment downloaded with its file id as path,
							// shows the small picture, saves it, and shows the original-photo
							// label when the big photo is the original.
							if (map.get("ERRMSG").equals("")) {
								final Drawable bmp = (Drawable) map.get("IMAGE");

									mainHandler.post(new Runnable() {

									@Override
									public void run() {

										// 標注資料已下載
										((ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt()).setApp_is_download_tb("Y");
										((ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt()).setAtt_path(strFileName);

										// 圖片小張圖片
										lstItemLoadImage.get(intFinal).getView().setImageDrawable(imageFileUtility.getSmallDrawable(strFileName));


										// 存到DB
										AppUtility.baseDBHelper.updateTraceNoteAtt((ItemTraceNoteAtt) lstItemLoadImage.get(intFinal).getItemAtt());

										// The label is the original-photo text view stored on the
										// thumbnail; views without it skip this step.
										TextView tv_baseinfo_schedule_align_job_photo_type
												= (TextView)lstItemLoadImage.get(intFinal).getView().getTag(R.id.tag_image_view_original);
										if(tv_baseinfo_schedule_align_job_photo_type!=null){
											if(imageFileUtility.isOriginalBigPhoto(strFileName)){
												tv_baseinfo_schedule_align_job_photo_type.setVisibility(View.VISIBLE);
											}else{
												tv_baseinfo_schedule_align_job_photo_type.setVisibility(View.GONE);
											}
										}

										lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
									}
								});
							}else{
								// Any failure, returned or thrown, counts once for this entry.
								iErrCountS++;

							}
						} catch (Exception e) {
							iErrCountS++;
						}

						// A failure shows the failure image and marks the entry failed.
						if(iErrCountS>0){
							iErrCount++;
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									Drawable drawable = getResources().getDrawable(
											R.drawable.loadfail);
									lstItemLoadImage.get(intFinal).getView().setImageDrawable(drawable);

									lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
								}});
						}
						if(iErrCount>iErrCountMax){
							mainHandler.post(new Runnable() {

								@Override
								public void run() {

								}});
						}
					}
				});
			}
		}
	}

	
	public void scanNFC()
	{
		// Shows the reader dialog and turns on foreground dispatch. An IllegalStateException,
		// which is thrown when dispatch is enabled while the activity is not in front, becomes
		// status 100.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[NFC test] scanNFC()");

		if(isNFCReady())
		{
			nfcUtility.showDialog(null, null);
			if (mNfcAdapter!=null && !isFinishing())
			{
				try
				{
					// Dispatch uses the intent, filters and tech list that initializeNFC built.
					mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
				}
				catch (IllegalStateException e)
				{
					nfcUtility.sendStatusMessage(100, e.getMessage());
				}
			}
		}
	}

    public void showCancelDialog(final Handler handler) {
        // Builds the cancel dialog around a new itemCancelJob for this job. Confirm needs a
        // non-blank reason; it stores the reason and sends 2006 with the serialized request. Exit
        // and cancel send 2004.
        alertdig_action = new Dialog(this, R.style.mydialog);
        View areaForm = this.getLayoutInflater().inflate(
                R.layout.fragment_dialog_cancel_job, null);
        TextView tvTitle = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_tv_title);
        ImageButton ibExit = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_ib_exit);
        LinearLayout llBtnCancel = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_ll_finish);
        final EditText edtCancelContent = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_edtCancelContent);
        Button btnAction = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_btn_finish);
        Button btnCancel = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_btn_cancel);
        final TextView tvContentCount = areaForm
                .findViewById(R.id.fragment_dialog_cancel_job_tvContentCount);
        // The counter shows typed characters out of the maximum length resource, starting at 0.
        tvContentCount
                .setText("0/"
                        + this.getResources()
                        .getInteger(
                                R.integer.fragment_dialog_cancel_job_edtCancelContent_MaxLen));
        // The request is created before the job check; with no job a toast shows and no dialog
        // opens.
        itemCancelJob = new ItemCancelJob();
        if (itemJobsInfo != null) {
            itemCancelJob.setJob_sn(itemJobsInfo.getJob_sn());
            itemCancelJob.setReason("");
            ibExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View parentView) {
                    hideSoftInputWindow(schedule_detail.this, parentView);
                    Message msg = new Message();
                    msg.what = 2004;
                    handler.sendMessage(msg);
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View parentView) {
                    hideSoftInputWindow(schedule_detail.this, parentView);
                    Message msg = new Message();
                    msg.what = 2004;
                    handler.sendMessage(msg);
                }
            });
            btnAction.setOnClickListener(new View.OnClickListener() {
                public void onClick(View parentView) {
                    hideSoftInputWindow(schedule_detail.this, parentView);
                    String strCancelContent = edtCancelContent.getText()
                            .toString();
                    // A blank or spaces-only reason is refused with a toast, and the dialog stays
                    // open.
                    if (strCancelContent.trim().equalsIgnoreCase("")) {
                        // 请填写取消原因
                        showToast(
                                getResources()
                                        .getString(
                                                R.string.schedule_Detail_msg_cancel_content_empty),
                                Gravity.BOTTOM);
                        return;
                    }
                    itemCancelJob.setReason(strCancelContent);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_CANCEL_JOB_DATA",
                            ItemCancelJob.convItemToString(itemCancelJob));
                    msg.setData(bundle);
                    msg.what = 2006;
                    handler.sendMessage(msg);
                }
            });
            edtCancelContent.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s,
                                          int start, int before, int count) {
                }
                public void afterTextChanged(Editable s) {
                    // Updates the counter after every edit.
                    tvContentCount
                            .setText(s.length()
                                    + "/"
                                    + getResources()
                                    .getInteger(
                                            R.integer.fragment_dialog_cancel_job_edtCancelContent_MaxLen));
                }
            });
            alertdig_action.setContentView(areaForm);
            alertdig_action.setCanceledOnTouchOutside(false);
            alertdig_action.setCancelable(false);
            alertdig_action.show();
        } else {
            showToast(this.getResources().getString(
                    R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);
        }
    }
    public void showJobMsgDialog() {
        // Opens the note page for a job message through the page launcher on a background thread.
        showLoading(this, LoadingMessage.msgLoadWaiting, false, null);
        mThread_Action = new Thread() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("BUNDLE_JobSn", itemJobsInfo.getJob_sn());
                bundle.putSerializable("BUNDLE_NOTE_TYPE", ItemTraceNote.NoteType.JobMsg);
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(schedule_detail.this,
                        schedule_note.class);
                mGetResult.launch(intent);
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
    @Override
    protected void showQRcodeScan() {
        try {
            // Without camera permission, asks for it with request 7003 and returns;
            // onRequestPermissionsResult calls this again on a grant.
            List<String> needPermissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            } else {
                needPermissions.add(Manifest.permission.CAMERA);
            }

            if (!needPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        needPermissions.toArray(new String[needPermissions.size()]),
                        7003);
                return;
            }

            // Starts the scanner page with request code 131; a result code 110 with BUNDLE_QRCODE
            // is what setResultData reads.
            IntentIntegrator qrCodeIntentIntegrator = new IntentIntegrator(this);
            qrCodeIntentIntegrator.setOrientationLocked(false);
            qrCodeIntentIntegrator.setCaptureActivity(qrcode_scan.class);
            qrCodeIntentIntegrator.addExtra("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            qrCodeIntentIntegrator.setRequestCode(131);
            qrCodeIntentIntegrator.initiateScan();
        } catch (ActivityNotFoundException anfe) {
            showToast(this.getResources().getString(
                    R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }
    //重開工單
    public void showReNewJob(String sSrcJobSn,
                              List<ItemTemplateObject> itemTemplateObjects,
                              String custom_sla) {
        // Opens the new-job page for a renew or copy, defaulting to today's date and filled from
        // the template.
        String strNowDate =  DateTimeUtility.formatDate(new Date());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_DEF_DATE", strNowDate);
        // Patrol jobs are relaunched as patrol jobs, jobs with equipment as equipment jobs, and
        // all others as plain jobs.
        if(this.isPiJob){
            bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.PI.getCode());
        }else{
            if(!isEmptyString(itemJobsInfo.getEqu_code())){
                bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.EQU.getCode());
            }else{
                bundle.putString("BUNDLE_LAUNCH_JOB_TYPE", schedule_jobadd.JobType.JOB.getCode());
            }
        }
        bundle.putString("BUNDLE_SRC_JOB_SN", sSrcJobSn);
        bundle.putString("BUNDLE_Custom_SLA", custom_sla);
        bundle.putString("BUNDLE_TEMPLATE_DATA",
                ItemTemplateObject.convListToString(itemTemplateObjects));
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mContext, schedule_jobadd.class);
        startActivityForResult(intent, 131);
    }
    //退件
    public void showSendBackJobDialog() {
        // Prepares a status change to P that keeps the current processing status, then opens the
        // send-back page with request 400 on a background thread.
        ParamUpdJobStatus OParamUpdJobStatus = new ParamUpdJobStatus();
        if (itemJobsInfo != null) {
            OParamUpdJobStatus.setJob_sn(itemJobsInfo.getJob_sn());
            OParamUpdJobStatus
                    .setJob_status(ItemJobsInfo.JobStatusCode.P.getCode());
            OParamUpdJobStatus.setJob_proc_status_sn(itemJobsInfo
                    .getJob_proc_status_sn());
            OParamUpdJobStatus.setJob_proc_status_desc(itemJobsInfo
                    .getJob_proc_status_desc());
            List<ItemAppBaseCode> listDBProcStatus = AppUtility.baseDBHelper
                    .getBaseCodeList(ItemAppBaseCode.BaseCodeType.proc_status);
            // When the local code table has the processing serial, its name replaces the
            // description.
            if (listDBProcStatus != null
                    && !isEmptyString(OParamUpdJobStatus
                    .getJob_proc_status_sn())) {
                for (int i = 0; i < listDBProcStatus.size(); i++) {
                    if (OParamUpdJobStatus
                            .getJob_proc_status_sn()
                            .equalsIgnoreCase(
                                    listDBProcStatus.get(i)
                                            .getCode_key())) {
                        OParamUpdJobStatus
                                .setJob_proc_status_desc(listDBProcStatus
                                        .get(i).getCode_name());
                        break;
                    }
                }
            }
            // The caller tag lets the send-back page know which screen opened it.
            OParamUpdJobStatus.setApp_call_activity(TAG);
            showLoading(this, LoadingMessage.msgProcessWaiting,
                    false, null);
            final String sParamData = ParamUpdJobStatus
                    .convItemToString(OParamUpdJobStatus);
            mThread_Action = new Thread() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putString("BUNDLE_P_PARAM_UPD_JOB_STATUS",
                            sParamData);
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    intent.putExtras(bundle);
                    intent.setClass(schedule_detail.this,
                            schedule_detail_send_back_job.class);
                    startActivityForResult(intent,
                            400);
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
            showToast(this.getResources().getString(
                    R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);
        }
    }
    //異動案件處理狀態
    public void showUpdateJobProcStatusPage() {
        // Same preparation as sending back, but without a new job status; opens the
        // processing-status page with request 401.
        ParamUpdJobStatus OParamUpdJobStatus = new ParamUpdJobStatus();
        if (itemJobsInfo != null) {
            OParamUpdJobStatus.setJob_sn(itemJobsInfo.getJob_sn());
            OParamUpdJobStatus.setJob_proc_status_sn(itemJobsInfo
                    .getJob_proc_status_sn());
            OParamUpdJobStatus.setJob_proc_status_desc(itemJobsInfo
                    .getJob_proc_status_desc());
            List<ItemAppBaseCode> listDBProcStatus = AppUtility.baseDBHelper
                    .getBaseCodeList(ItemAppBaseCode.BaseCodeType.proc_status);
            if (listDBProcStatus != null
                    && !isEmptyString(OParamUpdJobStatus
                    .getJob_proc_status_sn())) {
                for (int i = 0; i < listDBProcStatus.size(); i++) {
                    if (OParamUpdJobStatus
                            .getJob_proc_status_sn()
                            .equalsIgnoreCase(
                                    listDBProcStatus.get(i)
                                            .getCode_key())) {
                        OParamUpdJobStatus
                                .setJob_proc_status_desc(listDBProcStatus
                                        .get(i).getCode_name());
                        break;
                    }
                }
            }
            OParamUpdJobStatus.setApp_call_activity(TAG);
            showLoading(this, LoadingMessage.msgProcessWaiting,
                    false, null);
            final String sParamData = ParamUpdJobStatus
                    .convItemToString(OParamUpdJobStatus);
            mThread_Action = new Thread() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putString("BUNDLE_P_PARAM_UPD_JOB_STATUS",
                            sParamData);
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    intent.putExtras(bundle);
                    intent.setClass(schedule_detail.this,
                            schedule_detail_upd_job_proc_status.class);
                    startActivityForResult(
                            intent,
                            401);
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
            showToast(this.getResources().getString(
                    R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);
        }
    }

    private void checkPubLinFinish(final boolean isIncludeJobForms) {
        // 要檢查PubLink表單, 是否有沒有新增的
        if(itemJobsInfo != null) {
            // Public-link forms still to create = total − filled − unfilled: 4 − 1 − 1 = 2 blocks
            // closing with a warning.
            int iFormUnCreate = itemJobsInfo.getPublinkform_count()
                    - itemJobsInfo.getPublinkform_filled_count()
                    - itemJobsInfo.getPublinkform_unfilled_count();
            // Only when none are left does closing continue on a background thread.
            if(iFormUnCreate > 0){
                String sUnFinMsg = this.getResources().getString(R.string.schedule_Detail_form_publink_uncreate_msg,
                        String.valueOf(iFormUnCreate));
                alertDialogHelper.showMessageDialog(getString(R.string.dlg_WarnTitle),
                        sUnFinMsg, false, AlertDialogHelper.MessageType.alert);
            }else{
                showLoading(this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                mThread_Action = new Thread() {
                    @Override
                    public void run() {
                        jobTaskFinish(isIncludeJobForms);
                    }
                };
                mThread_Action.start();
            }
        } else {
            showToast(this.getResources().getString(R.string.schedule_Detail_msg_change_job_time_jobempty), Gravity.BOTTOM);

        }
    }

    private void jobTaskFinish(final boolean isIncludeJobForms){
        // With isIncludeJobForms and at least one job form, previews the first job form before
        // closing. Otherwise it opens the report note for closing ('F').
        boolean isValidJobForm = false;
        List<ItemFormAttach> listJobFormAttachData = null;
        ItemDynamicForm itemDynamicForm = null;
        ItemJobForm itemJobForm = null;
        Intent intPreviewIntent = null;
        Bundle bundle = null;
        // Only the first job form is previewed; the whole form list travels with it.
        if(isIncludeJobForms
                && itemJobsInfo.getJob_forms() != null){
            intPreviewIntent = new Intent();
            bundle = new Bundle();
            if(itemJobsInfo.getJob_forms().length() > 0){
                isValidJobForm = true;
                try {
                    itemDynamicForm = new ItemDynamicForm();
                    itemJobForm = AppUtility.baseDBHelper.getJobForm(itemJobsInfo.getJob_sn(), itemJobsInfo.getJob_forms().getString(0));
                    itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(itemJobsInfo.getJob_forms().getString(0), true);
                    ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                    itemAppFormKey.setForm_id(itemJobForm.getForm_id());
                    itemAppFormKey.setForm_sn(itemJobForm.getJob_sn());
                    itemAppFormKey.setReply_user_id("");
                    itemAppFormKey.setJob_sn(itemJobForm.getJob_sn());
                    listJobFormAttachData = AppUtility.baseDBHelper.getFormAttachList(itemAppFormKey);
                } catch (JSONException e) {

                }
            }

        }
        // The preview data goes through the app cache under the preview page tag and the next
        // level index.
        if(isValidJobForm){
            // 預覽表單
            appMain.removeCacheDataByType(schedule_note_page_preview.TAG, false, iActivityLevelNext);
            List listCacheTransaction = new ArrayList<>();
            listCacheTransaction.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(itemDynamicForm)));
            listCacheTransaction.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(itemJobForm)));
            listCacheTransaction.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(listJobFormAttachData)));
            listCacheTransaction.add(appMain.createTransaction("BUNDLE_Job_forms", itemJobsInfo.getJob_forms().toString()));
            // When the first form was uploaded, its server reply id is passed too.
            if(itemJobsInfo.getJob_forms_uploaded() != null){
                listCacheTransaction.add(appMain.createTransaction("BUNDLE_Job_forms_Uploaded",
                        ItemJobFormsUploaded.convListToString(itemJobsInfo.getJob_forms_uploaded())));
                for(ItemJobFormsUploaded itemJobFormsUploaded : itemJobsInfo.getJob_forms_uploaded()){
                    if(itemJobFormsUploaded.getForm_id().equalsIgnoreCase(itemJobForm.getForm_id())){
                        listCacheTransaction.add(appMain.createTransaction("BUNDLE_SERVER_REPLY_ID", itemJobFormsUploaded.getForm_reply_id()));
                        break;
                    }
                }
            }
            appMain.saveCacheDataByType(schedule_note_page_preview.TAG,
                    listCacheTransaction, false, iActivityLevelNext);
            bundle.putString("BUNDLE_Reply_Type", "F");
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            intPreviewIntent.putExtras(bundle);
            intPreviewIntent.setClass(this, schedule_note_page_preview.class);
            startActivityForResult(intPreviewIntent, 131);
        }else{
            // Without job forms, the close report opens directly.
            bundle = new Bundle();
            bundle.putString("BUNDLE_Reply_Type", "F");
            bundle.putString("BUNDLE_JobSn", itemJobsInfo.getJob_sn());
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this, schedule_note.class);
            startActivityForResult(intent, 131);
        }
    }
    private void launchEquipDetailInfoDetail(String sEquCode, String sCustId, String triggerStatus){
        // Opens the equipment detail page offline for the given code and customer, with the job's
        // contract code; triggerStatus names the state the page starts in, or is empty.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEquipmentInfo");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_EQU_CODE", sEquCode);
        bundle.putString("BUNDLE_CUST_ID", sCustId);
        // The detail page opens in offline, customer-query and equipment-query mode.
        bundle.putBoolean("BUNDLE_IsOfflineEquInfo", true);
        bundle.putBoolean("BUNDLE_IS_CUST_QUERY", true);
        bundle.putBoolean("BUNDLE_IS_EQU_QUERY", true);
        bundle.putString("BUNDLE_TRIGGER_NOW_ACTION_STATUS", triggerStatus);
        bundle.putString("BUNDLE_CONTRACT_CODE", itemJobsInfo.getContract_code());
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(schedule_detail.this, equipment_data_detail.class);
        startActivityForResult(intent, 8503);
    }
    //endregion

    public class ImageViewListener implements View.OnClickListener{
        /**
         * Opens a full-screen viewer for one note's attachments, starting at the clicked thumbnail
         * and paging with previous and next. Images not downloaded yet are fetched through its own
         * AppAsyncTask, whose messages handler_img handles.
         */
        private Context contextMAM;

        /**
         * Set when the shown image had to be fetched from the server.
         */
        private boolean isImageFromServer = false;

        /**
         * The attachment currently shown; previous and next replace it, and the download result
         * updates it.
         */
        private ItemTraceNoteAtt itemTraceNoteAtt;

        private List<ItemTraceNoteAtt> lstAttInfo;

        private WebView wvImage;
        private ProgressBar pbImage;
        private TextView tvOriginal;

        //region Thread
        //region Get Image
        private AppAsyncTask appAsyncTask_img;
        /**
         * Progress messages drive the viewer's bar. The result case marks the attachment
         * downloaded and loads it into the viewer, or toasts the error and marks the entry failed.
         */
        private Handler handler_img = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle_img = msg.getData();
                switch (msg.what) {
                    // Shows the bar at the starting rate.
                    case 10101: // async start
                        AppApiUtility.AppAsyncTaskCode dataAsyncCodeStart = null;
                        if( bundle_img.containsKey("AsyncTask") ) {
                            dataAsyncCodeStart = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle_img.getString("AsyncTask"));
                        }
                        int intAsyncDialogRate1 = 0;
                        if( bundle_img.containsKey("AsyncDialogRate") ) {
                            intAsyncDialogRate1 = bundle_img.getInt("AsyncDialogRate");
                        }

                        if( dataAsyncCodeStart == null ) {dataAsyncCodeStart = AppApiUtility.AppAsyncTaskCode.tc_None ;}

                        if( pbImage != null ) {
                            pbImage.setVisibility(View.VISIBLE);

                            pbImage.setProgress(intAsyncDialogRate1);
                        }

                        break;

                    case 10103: // async progress update
                        int intAsyncDialogRate = 0;
                        if( bundle_img.containsKey("AsyncDialogRate") ) {
                            intAsyncDialogRate = bundle_img.getInt("AsyncDialogRate");
                        }

                        if( pbImage != null ) {
                            pbImage.setProgress(intAsyncDialogRate);
                        }

                        break;

                    // Fills and hides the bar at the end.
                    case 10102: // async end
                        AppApiUtility.AppAsyncTaskCode dataAsyncCodeEnd = null;
                        if( bundle_img.containsKey("AsyncTask") ) {
                            dataAsyncCodeEnd = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle_img.getString("AsyncTask"));
                        }

                        if( dataAsyncCodeEnd == null ) {dataAsyncCodeEnd = AppApiUtility.AppAsyncTaskCode.tc_None ;}

                        if( pbImage != null ) {
                            pbImage.setProgress(100);
                            pbImage.setVisibility(View.GONE);
                        }

                        break;

                    // Big image download result.
                    case 10080: // async result
                        //region 參數設定
                        boolean bStatus4 = bundle_img.getBoolean("AsyncStatus");

                        String strOutputImageFileName = bundle_img.getString("AsyncData");

                        boolean bAsyncNoNetwork4 = bundle_img.getBoolean("AsyncNoNetwork");
                        String strMessage = bundle_img.getString("AsyncErrMsg");
                        //endregion

                        if (bStatus4) {
                            //region Result

                            //region Update DB (Load is Download Image)
                            itemTraceNoteAtt.setApp_is_download("Y");
                            // The downloaded flag is saved, then the thumbnail entry is updated
                            // through setItemLoadImageListStatus.
                            AppUtility.baseDBHelper.updateTraceNoteAtt(itemTraceNoteAtt);
                            //endregion
                            //region Update DataList
                            setItemLoadImageListStatus(strOutputImageFileName, ItemLoadImage.emLoadingStatus.isLoadfinish);
                            //endregion

                            //region Set Image
                            gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
                            wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

                            //region tvOriginal
                            if( tvOriginal != null ) {
                                if( imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path()) ) {
                                    tvOriginal.setVisibility(View.VISIBLE);
                                } else {
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                            //endregion
                            //endregion

                            //endregion
                        } else {
                            //region ErrMsg
                            if( strMessage.equalsIgnoreCase("") ) { strMessage = getResources().getString(R.string.err_GetImage_default); }
                            //endregion
                        }

                        //region Show Msg
                        if( !strMessage.equalsIgnoreCase("") ) {
                            // A message toasts and marks the entry failed.
                            showToast(strMessage, Gravity.BOTTOM);

                            setItemLoadImageListStatus(strOutputImageFileName, ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        //endregion

                        break;
                }
            }
        };
        //endregion
        //endregion

        public ImageViewListener(Context contextMAM, List<ItemTraceNoteAtt> lstAttInfo) {
            this.contextMAM = contextMAM;
            this.lstAttInfo = lstAttInfo;
            // Results of this listener's downloads go to handler_img rather than the activity's
            // handler.
            appAsyncTask_img = new AppAsyncTask(contextMAM, handler_img);
        }

        /**
         * Records getImage and downloads the big image to strOutputImageFileName; the third
         * argument is the load id.
         */
        private void getImage(final String strSourceImageFileName, final String strOutputImageFileName, final String strTitle) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    nowJobAssignStatus = NowJobAssignStatus.getImage;

                    getImageTask = appAsyncTask_img.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);

                    getImageTask.execute(strSourceImageFileName, strOutputImageFileName, strTitle);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Clicks are handled only when isClickOverCheckTime accepts them.
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            // The viewer needs a WebView; without one an error shows and nothing opens.
            if (!isExistWebViewCore()) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
                return;
            }

            isImageFromServer = false;
            // The view's plain tag is the position within this note's attachments.
            final int position = Integer.valueOf(v.getTag().toString());

            LayoutInflater li = (LayoutInflater) contextMAM.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.schedule_note_imageview, (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The attachment at that position becomes the one shown.
            itemTraceNoteAtt = lstAttInfo.get(position);

            ImageButton ibExit = (ImageButton) view.findViewById(R.id.schedule_note_imageview_ibExit);
            ibExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The viewer loads fresh from disk with zoom enabled and file access allowed.
            wvImage = (WebView) view.findViewById(R.id.schedule_note_imageview_wvImage);
            wvImage.clearCache(true);

            wvImage.getSettings().setSupportZoom(true);
            wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wvImage.getSettings().setBuiltInZoomControls(true);
            wvImage.getSettings().setAllowFileAccess(true);
            wvImage.getSettings().setLoadWithOverviewMode(true);
            wvImage.getSettings().setUseWideViewPort(true);
            // Requests from the WebView carry the saved login token in the user agent as
            // 'token=...'.
            wvImage.getSettings().setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));

            // The WebView tags track the current position and load id. Previous and next move both
            // by one, which relies on this note's load ids being consecutive, as addShowAttList
            // assigns them in one loop.
            wvImage.setTag(v.getTag().toString());
            wvImage.setTag(R.id.tag_img_load_id, v.getTag(R.id.tag_img_load_id).toString());

            pbImage = (ProgressBar) view.findViewById(R.id.schedule_note_imageview_pbImage);
            pbImage.setVisibility(View.GONE);

            tvOriginal = (TextView) view.findViewById(R.id.schedule_note_imageview_tvOriginal);
            int currentPosition = Integer.valueOf(wvImage.getTag().toString());

            // A downloaded big image shows at once, with the original-photo label when applicable.
            if (itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")) {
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
                // Not downloaded yet: the viewer is blanked and the big image is fetched into the
                // big photo path under the file id.
                gsImageFilePath = "";
                wvImage.loadUrl("about:blank");
                String filePathName = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
                if (tvOriginal != null) {
                    tvOriginal.setVisibility(View.GONE);
                }
                getImage(itemTraceNoteAtt.getAtt_url(), filePathName, wvImage.getTag(R.id.tag_img_load_id).toString());
                isImageFromServer = true;
            }

            final EditText edtRemark = (EditText) view.findViewById(R.id.schedule_note_imageview_edtRemark);
            edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
            edtRemark.setEnabled(false);

            // The download button saves whatever image is showing.
            ImageButton ibDownLoad = (ImageButton) view.findViewById(R.id.schedule_note_imageview_ibDownLoad);
            ibDownLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isClickOverCheckTime(new Date().getTime())) {
                        return;
                    }
                    // gsImageFilePath is empty while the image is still downloading.
                    saveImageToSDCard(schedule_detail.this, gsImageFilePath);
                }
            });

            final ImageView ivPre = (ImageView) view.findViewById(R.id.schedule_note_imageview_ivPre);
            final ImageView ivNext = (ImageView) view.findViewById(R.id.schedule_note_imageview_ivNext);
            // The arrows hide at either end of the list.
            if (currentPosition <= 0) {
                ivPre.setVisibility(View.INVISIBLE);
            }
            if (currentPosition >= (lstAttInfo.size() - 1)) {
                ivNext.setVisibility(View.INVISIBLE);
            }
            ivPre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivNext.setVisibility(View.VISIBLE);
                    // Writes the remark text back into the attachment before moving.
                    itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());
                    int index = Integer.valueOf(wvImage.getTag().toString());
                    int id = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());
                    // Moving back from the first image does nothing; the arrow hides itself on
                    // reaching it.
                    if (index > 0) {
                        index = index - 1;
                        id = id - 1;
                        if (index <= 0) {
                            view.setVisibility(View.GONE);
                        }
                        itemTraceNoteAtt = lstAttInfo.get(index);
                        wvImage.setTag(index);
                        wvImage.setTag(R.id.tag_img_load_id, String.valueOf(id));
                        if (itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")) {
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
                            gsImageFilePath = "";
                            wvImage.loadUrl("about:blank");
                            String filePathName = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
                            if (tvOriginal != null) {
                                tvOriginal.setVisibility(View.GONE);
                            }
                            getImage(itemTraceNoteAtt.getAtt_url(), filePathName, wvImage.getTag(R.id.tag_img_load_id).toString());
                            isImageFromServer = true;
                        }
                        edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
                    }
                }
            });

            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivPre.setVisibility(View.VISIBLE);
                    itemTraceNoteAtt.setAtt_desc(edtRemark.getText().toString());
                    int index = Integer.valueOf(wvImage.getTag().toString());
                    int id = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());

                    // Moving forward stops at the last image; the arrow hides itself on reaching
                    // it.
                    if (index < (lstAttInfo.size() - 1)) {
                        index = index + 1;
                        id = id + 1;
                        if (index >= (lstAttInfo.size() - 1)) {
                            view.setVisibility(View.GONE);
                        }
                        itemTraceNoteAtt = lstAttInfo.get(index);
                        wvImage.setTag(index);
                        wvImage.setTag(R.id.tag_img_load_id, String.valueOf(id));

                        if (itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y")) {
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
                            gsImageFilePath = "";
                            wvImage.loadUrl("about:blank");
                            String filePathName = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
                            if (tvOriginal != null) {
                                tvOriginal.setVisibility(View.GONE);
                            }
                            getImage(itemTraceNoteAtt.getAtt_url(), filePathName, wvImage.getTag(R.id.tag_img_load_id).toString());
                            isImageFromServer = true;
                        }

                        edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
                    }
                }
            });



            // Deleting is not offered in this viewer.
            ImageView ivDelete = (ImageView) view.findViewById(R.id.schedule_note_imageview_ivDelete);
            ivDelete.setVisibility(View.INVISIBLE);

            // The viewer dialog uses the device default theme and cannot be cancelled by touch or
            // back; only its exit button closes it.
            dialog = new AlertDialog.Builder(contextMAM, android.R.style.Theme_DeviceDefault).create();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            getWindowManager().getDefaultDisplay();
            wmlp.copyFrom(dialog.getWindow().getAttributes());

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getWindow().setAttributes(wmlp);

            ((AppBaseActivity) mContext).addDialogContentViewWithInsets(dialog, view, wmlp);
        }

        /**
         * Gives code holding this listener access to the activity that created it.
         */
        final schedule_detail getOuterActivity() {
            return schedule_detail.this;
        }
    }


    /**
     * JobForm opens the form at index, with its server reply id when uploaded. NormalForm opens
     * the optional form list with the job forms JSON and the flow form ids. FlowForm opens an
     * existing flow document by its doc id, or else a new flow form page.
     */
    private void writeJobForm(WriteFormType writeFormType, int index) {
        String form_id;
        switch (writeFormType) {
            case JobForm:
                // Assigned forms use the product survey page only for 'z_ProductSurvey' under the
                // custom_vedan rule.
                if (itemJobsInfo.getJob_forms() != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    try {
                        if (itemJobsInfo.getJob_forms().length() > 0) {
                            bundle.putString("BUNDLE_JOBSN", itemJobsInfo.getJob_sn());
                            bundle.putString("BUNDLE_FORMID", itemJobsInfo.getJob_forms().getString(index));

                            if (itemJobsInfo.getJob_forms_uploaded() != null) {
                                for (ItemJobFormsUploaded itemJobFormsUploaded : itemJobsInfo.getJob_forms_uploaded()) {
                                    if (itemJobFormsUploaded.getForm_id().equalsIgnoreCase(itemJobsInfo.getJob_forms().getString(index))) {
                                        bundle.putString("BUNDLE_SERVER_REPLY_ID", itemJobFormsUploaded.getForm_reply_id());
                                        break;
                                    }
                                }
                            }

                            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                            intent.putExtras(bundle);
                            // The customized rule value must be non-null for the contains check.
                            String strInsuranceRule = getUserPermissionValue(ItemPermission.PermissionKey.customized_rule);
                            if (strInsuranceRule.contains("custom_vedan") && itemJobsInfo.getJob_forms().getString(index).equalsIgnoreCase("z_ProductSurvey"))
                                intent.setClass(schedule_detail.this, schedule_form_product_survey.class);
                            else
                                intent.setClass(schedule_detail.this, schedule_note_dynamicpage.class);
                            startActivityForResult(intent, 131);
                        }
                    } catch (JSONException e) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, e.getCause() + " " + e.getMessage());
                    }
                }
                break;
            case NormalForm:
                // Optional forms open the report list with the job's forms and flow forms passed
                // as strings.
                if (itemJobsInfo != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    String strJobForms = itemJobsInfo.getJob_forms() != null ? itemJobsInfo.getJob_forms().toString() : "";
                    // comma-separated ids of the job's flow forms
                    String strJobFlow = "";
                    if (itemJobsInfo.getLstItemFlowforms() != null && itemJobsInfo.getLstItemFlowforms().size() > 0) {
                        for (ItemFlowforms itemFlowforms : itemJobsInfo.getLstItemFlowforms()) {
                            // Each flow id is followed by a comma: 'F1' and 'F2' give 'F1,F2,'.
                            strJobFlow = strJobFlow + itemFlowforms.getForm_id() + ",";
                        }
                    }

                    bundle.putString("BUNDLE_JOB_FORM", strJobForms);
                    bundle.putString("BUNDLE_JOB_SN", itemJobsInfo.getJob_sn());
                    bundle.putString("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode());
                    bundle.putString("BUNDLE_JOB_FLOW", strJobFlow);
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                    intent.putExtras(bundle);
                    intent.setClass(schedule_detail.this, report_list.class);
                    startActivityForResult(intent, 131);
                }
                break;
            case FlowForm:
                // The request parameters are kept in a field because the 11003 result passes them
                // to the signing page.
                mParamGetDocDetail = new ParamGetDocDetail();
                if (itemJobsInfo.getLstItemFlowforms() != null) {
                    form_id = itemJobsInfo.getLstItemFlowforms().get(index).getForm_id();
                    // A non-empty doc id means the flow form already has a document; it is fetched
                    // as type '1' and answered by 11003.
                    if (!"".equals(itemJobsInfo.getLstItemFlowforms().get(index).getStrForm_bpm_doc_id())) {
                        mParamGetDocDetail.setId(itemJobsInfo.getLstItemFlowforms().get(index).getStrForm_bpm_doc_id());
                        mParamGetDocDetail.setDoc_type("1");
                        callDataDetailTask(mParamGetDocDetail);
                    }else {
                        // A new flow form needs the local definition for its flow id.
                        ItemDynamicForm mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(form_id,true);

                        bundle.putBoolean("BUNDLE_IS_NEW",true);
                        bundle.putString("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode());
                        bundle.putString("BUNDLE_FORMSN",UUID.randomUUID().toString());
                        bundle.putString("BUNDLE_JOBSN",itemJobsInfo.getJob_sn());
                        bundle.putString("BUNDLE_FORMID", form_id);
                        bundle.putInt("BUNDLE_INT_FLOWID", mItemDynamicForm.getBpm_flow_id());
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Attendance forms (leave and overtime) open the attendance report page;
                        // all others open the flow form page.
                        if (itemJobsInfo.getLstItemFlowforms().get(index).getForm_id().equalsIgnoreCase("JDCAttendanceLV"))
                            intent.setClass(schedule_detail.this, report_JDCAttendance.class);
                        else if(itemJobsInfo.getLstItemFlowforms().get(index).getForm_id().equalsIgnoreCase("JDCAttendanceOT")){
                            intent.setClass(schedule_detail.this,report_JDCAttendance.class);
                        }else
                            intent.setClass(schedule_detail.this,schedule_dynamicpage_flow.class);

                        startActivityForResult(intent,131);
                    }
                }
                break;
            default:
                break;
        }


    }


    /**
     * Lists the content aids in lstAid. Rows show only the description, with the aid id as the
     * text's tag, and every select, delete and favourite control is hidden. getItem and getItemId
     * return null and 0.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater lifInflater;
        private int prePosition = -1;

        public MyAdapter(Context context) {
            lifInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // lstAid is non-null here, because reflashJobContentAidData sets this adapter only
            // after checking it.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row binds its views once into a holder; recycled rows reuse the holder from
            // the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = lifInflater.inflate(R.layout.schedule_note_aidlist_item, null);
                holder.llMessage = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llMessage);
                holder.llListItem = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llListItem);
                holder.tvAidData = (TextView) convertView.findViewById(R.id.schedule_note_aidlist_item_tvAidData);
                holder.ivSelect = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivSelect);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivDelete);
                holder.llFavorite = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llFavorite);
                holder.ivFavorite = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivFavorite);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every row's message area is stretched to the full width.
            holder.llMessage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.tvAidData.setText(lstAid.get(position).getAidDesc().toString());
            holder.tvAidData.setTag(String.valueOf(lstAid.get(position).getAidID()));
            holder.ivSelect.setSelected(false);
            holder.ivSelect.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivFavorite.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Entries of the "more" menu. The index doubles as the row key compared in handler_More; the
     * string id and image id give the row's text and icon. setFunList walks the entries in
     * declaration order.
     */
    public enum JobMoreList {
        /**
         * none is a placeholder that setFunList always skips.
         */
        none("none", 0, R.drawable.app7, 0),
        JobAssignChange("JobAssignChange", 1, R.drawable.app15, R.string.upd_assign_person),
        JobCancel("JobCancel", 2, R.drawable.app14, R.string.schedule_Detail_cancel_job_title),
        JobChangeInfo("JobChangeInfo", 3, R.drawable.change_task_content, R.string.change_job_info),
        SendBackJob("SendBackJob", 4, R.drawable.job_reject, R.string.schedule_detail_send_back_job),
        UpdateJobProcStatus("UpdateJobProcStatus", 5, R.drawable.change_task_content, R.string.schedule_detail_update_job_process_status),
        JobRenew("JobRenew", 6, R.drawable.app5, R.string.schedule_detail_job_renew),
        CopyTask("CopyTask", 7, R.drawable.app5, R.string.copy_task),
        AllowJobMsg("AllowJobMsg", 8, R.drawable.app10, R.string.schedule_note_type_JobMsg),
        StockQuery("StockQuery", 9, R.drawable.app10, R.string.stock_query),
        JobHelp("JobHelp", 10, R.drawable.app18, R.string.setting_help);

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

        /**
         * Returns the code of the entry with this index, or null when none has it.
         */
        public static String getCode(int index) {
            String code = null;
            for (JobMoreList item : JobMoreList.values()) {
                if (item.getIndex() == index) {
                    code = item.code;
                    break;
                }
            }
            return code;
        }

        /**
         * Returns the entry whose code matches, ignoring case, or null.
         */
        public static JobMoreList getJobMoreList(String code) {
            for (JobMoreList item : JobMoreList.values()) {
                if (item.getCode().equalsIgnoreCase(code)) {
                    return item;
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

        /**
         * These setters change the shared enum constant for the whole process, so every later
         * lookup and menu build sees the new value.
         */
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

        public String getCode() {
            return code;
        }
    }

    /**
     * Holds a row's views on its tag, so a recycled row skips findViewById.
     */
    public final class ViewHolder {
        public LinearLayout llMessage;
        public LinearLayout llListItem;
        public TextView tvAidData;
        public ImageView ivSelect;
        public ImageView ivDelete;
        public LinearLayout llFavorite;
        public ImageView ivFavorite;
    }

}
