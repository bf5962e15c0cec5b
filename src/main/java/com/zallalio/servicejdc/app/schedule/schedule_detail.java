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

// 工單訊息
public class schedule_detail extends AppBaseActivity implements
		AttendCallback {
	// Assigned in a static initializer of this class
	public static final String TAG;

	private Dialog dialog;

	public enum NowJobAssignStatus {
		resetJobsInfo, getJobAddAssignList, getJobDelAssignList, getImage, getFormDataListByJob, getFormDataByReplyID, cancelJob, app_ConflictConfirm, upd_JobCust, getFlowDataDetail, getJobRequiredFlowFormList, getJobTemplateTask, copyTask, none
	};

	/**
	 * Starts as none, meaning no request of this screen is marked as in progress until one is
	 * chosen.
	 */
	private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

	/**
	 * Both stay 0 until assigned; any size computed from them before then comes out as zero.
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
	 * Defaults to none, so no process dialog type is chosen until one is set.
	 */
	private AppAsyncTask.emProcessDialogType jobsInfoDialogType = AppAsyncTask.emProcessDialogType.none;

	// 以下參數為指派使用
	private List<ItemAssignUser> lstItemAssignUser_AllUser = null;

	/**
	 * These lists start empty, not null, so they can be iterated or cleared before any data
	 * arrives.
	 */
	private List<ItemListData> lstItemListData_AllUser = new ArrayList<ItemListData>();
	private List<ItemListData> lstItemListData_Group = new ArrayList<ItemListData>();
	private List<ItemListData> lstItemListData_Project = new ArrayList<ItemListData>();
	private List<ItemListData> lstItemListData_JobAssign = new ArrayList<ItemListData>();

	// form功能使用
	private List<ItemReplyFormData> lstItemReplyFormData = null;

	/**
	 * Null until assigned, while the three lists after it start empty; code reading it must handle
	 * both null and empty.
	 */
	private List<ItemListData> lstDataListItem_ReplyFormData = null;
	private List<ItemListData> lstDataListItem_More = new ArrayList<ItemListData>();
	private List<ItemListData> lstDataListItem_Forms = new ArrayList<ItemListData>();
	private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();

	/**
	 * Null until assigned.
	 */
	private List<ItemListData> lstDataListItem_phone = null;

	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();

	/**
	 * Null until assigned; callers must tell a missing list apart from an empty one.
	 */
	private List<ItemJobNotFilledOut> lstItemJobNotFilledOut = null;

	/**
	 * No initializer, so this is null until assigned.
	 */
	private List<ItemAid> lstAid;

	/**
	 * Upper bound for iErrCount; both start from fixed values (10 and 0) on every new instance.
	 */
	private static final int iErrCountMax = 10;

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
	private AlertDialogHelper alertDialogHelper;
	private AppBaseActivity.RateDialog rateDialog;
	private Bundle bundle;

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
	 * These state flags all start false for each new instance.
	 */
	private boolean isEditNote = false;
	private boolean isJobDel = false;
	private boolean isRefresh = false;

	/**
	 * Empty string rather than null, so string methods can be called on it before a user is
	 * chosen.
	 */
	private String strDelUser_sn = "";

	private Thread mThread_Action = null;
	private Thread mThread_AttachFile = null;

	private ItemCancelJob itemCancelJob;

	/**
	 * Edit rights for assign and flow forms start false and stay denied until set.
	 */
	private boolean isCanEditAssignForm = false;
	private boolean isCanEditFlowForm = false;

	private ImageFileUtility imageFileUtility = null;

	private RelativeLayout rlEquipment = null;

	private String gsPhoneNumber = "";

	private String gsImageFilePath = "";

	/**
	 * Empty until a job serial is set; an empty value means no job has been chosen yet.
	 */
	private String strJOBSN = "";

	/**
	 * Starts false on each new instance.
	 */
	private boolean isSysRecovery = false;

	// 作廢工單資料
	public static final String BUNDLE_CANCEL_JOB_DATA = "BUNDLE_CANCEL_JOB_DATA";

	// Thread Service
	private ExecutorService service;

	// Global Variable
	private Context mContext = null;
	/**
	 * Both codes start at 0 and intentResult starts null until a result is stored.
	 */
	private int iRequestCode = 0;
	private int iResultCode = 0;
	private Intent intentResult;

	// NFC物件
	private NfcAdapter mNfcAdapter;
	private NfcReader nfcUtility = null;
	private Handler mainHandler = null;
	/**
	 * Together with mFilters and mTechLists, this has the argument types that
	 * NfcAdapter.enableForegroundDispatch takes.
	 */
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	private Intent intent;

	// NFC資訊
	private boolean isNFCReady = false;
	private boolean isNFCPause = false;
	/**
	 * Starts empty, not null, so filters can be added without creating the list first.
	 */
	private List<IntentFilter> intentFilters = new ArrayList<IntentFilter>();

	// 文件明細查詢參數
	private ParamGetDocDetail mParamGetDocDetail = null;

	// 記錄錯誤次數
	private int iErrCount = 0;

	/**
	 * Built from TAG at construction time; the static initializer has already run by then, so TAG
	 * is set, and the suffix keeps this key separate from keys built the same way in other
	 * classes.
	 */
	private final String sKey_FileSave = "File_Save_to_SDCard"
			+ schedule_detail.TAG;

	private FileTransferViewManager mFileViewObject = null;

	// FRU Note
	private HashMap<String, View> mapNoteAttach = new HashMap<String, View>();
	// Image一覽
	private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<String, ItemAppFile>();

	/**
	 * Empty strings, not null, until a download file name and attachment id are set.
	 */
	private String gstrDownLoad_FileName = "";
	private String gsAttachFileID = "";

	private boolean isEquQuery = false;
	private boolean isPiJob = false;
	private String gForm_id = "";
	private String gReply_id = "";
	/**
	 * Starts false on each new instance, so the flag does not carry over from an earlier screen.
	 */
	private boolean isAlreadyRemineAssignDel = false;

}
