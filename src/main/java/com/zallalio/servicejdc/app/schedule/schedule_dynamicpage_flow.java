package com.zallalio.servicejdc.app.schedule;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.attach.AttachImageHost;
import app.attach.RelateImageLoader;
import app.dialog.LocationCallback2;
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.InfoAddDoc;
import com.zallalio.servicejdc.app.info.InfoCalcLeaveHours;
import com.zallalio.servicejdc.app.info.InfoCalcOTHours;
import com.zallalio.servicejdc.app.info.InfoCheckReplyCodes;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.InfoGetFlowForm;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemCheckReplyCodes;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import org.json.JSONArray;
import org.json.JSONException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.FormConditionChecker;
import java.util.Date;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import app.attach.DownloadConfig;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Environment;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.io.File;
import java.util.UUID;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.info.param.ParamCalcLeaveHours;
import com.zallalio.servicejdc.app.info.param.ParamCalcOTHours;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import java.util.Iterator;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import app.dialog.AddressCallback;
import android.util.DisplayMetrics;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.param.ParamGetFlowForm;
import com.zallalio.servicejdc.app.utilities.RelationCustUtility;
import java.text.SimpleDateFormat;
import android.content.ActivityNotFoundException;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import com.zallalio.servicejdc.app.report.report_list;
import android.graphics.Bitmap;
import app.filecopy.FileCopy;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.param.ParamAddDoc;
import android.graphics.Point;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
import java.util.Calendar;
import android.graphics.drawable.Drawable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import android.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.report.report_attend_datalist;
import com.zallalio.servicejdc.app.report.report_dynamicpage_pdf_preview;
import com.zallalio.servicejdc.app.report.report_dynamicpage_signature;
import com.zallalio.servicejdc.app.utilities.ExportPatternDialog;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import android.content.IntentFilter;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import app.attach.ImageHostDelegate;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.Executors;
import androidx.annotation.NonNull;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.qrcode_scan;

/**
 * Activity that edits one dynamic job form across ViewPager pages and routes the head-bar and page
 * buttons (cancel, save, delete, page back and forward, preview, send) through one click listener.
 */
/**
 * 控件範本頁面
 */
/**
 * 動態表單頁面
 */
/**
 * 動態表單
 */
/**
 * Activity for a dynamic form page flow. It receives location results through LocationCallback2
 * and hosts attached images through AttachImageHost.
 */
public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost
{

	/**
	 * Tag passed to every TraceUtility call in this activity, including those made from inside the
	 * listener below.
	 */
	/**
	 * 拍影片、拍照、GPS、上傳附加檔任務流程
	 */
	/**
	 * Taken from the class name, so the log tag follows the class if it is renamed.
	 */
	final public static String TAG = schedule_dynamicpage_flow.class.getSimpleName();

	// 使用bundle來傳遞資訊
	public static final String BUNDLE_IS_FLOW = "BUNDLE_IS_FLOW";
	/**
	 * Each key string equals its constant name. Callers that fill an Intent or Bundle must use
	 * these constants, and changing a value breaks any sender or saved Bundle still using the old
	 * text.
	 */
	public static final String BUNDLE_LVDetails = "BUNDLE_LVDetails";
	public static final String BUNDLE_OTDetails = "BUNDLE_OTDetails";
	public static final String BUNDLE_Calc_info = "BUNDLE_Calc_info";
	public static final String BUNDLE_NowCalcDateTime = "BUNDLE_NowCalcDateTime";
	public static final String BUNDLE_IS_Original_g = "BUNDLE_IS_Original_g";
	public static final String BUNDLE_WATERMARK_INFO = "BUNDLE_WATERMARK_INFO";
	public static final String BUNDLE_S_IS_FROM_CAMERA = "BUNDLE_S_IS_FROM_CAMERA";
	public static final String BUNDLE_S_IS_GET_INFO_BY_EXIF = "BUNDLE_S_IS_GET_INFO_BY_EXIF";

	/**
	 * Upper bound intended for iErrCount, which starts at 0.
	 */
	private static final int iErrCountMax = 10;
	/**
	 * Request code for the camera result. It must stay distinct from other request codes this
	 * activity handles, or results would be routed to the wrong branch.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * This records which employee lookup was cut off by a kick so that it can be replayed after
	 * re-login.
	 */
	/**
	 * The none value marks that no employee data request is active; nowEmployeeDataTask starts
	 * with it.
	 */
	public enum EmployeeDataTask
	{
		getEmployeeOtDetailsByYM, getEmployeeLeaveDetailsByYear, none
	}
	/**
	 * The API job that is running or waiting to be replayed; none means a new action may be sent.
	 */
	/**
	 * The none value is the idle state that nowApiJobStatus starts in.
	 */
	public enum ApiJobStatus
	{
		// get_forms: 取得報表內容
		// get_forms: 取得所有單
		// send_forms: 提交
		// calcLeaveHours: 計算請假時數
		// calcOTHours: 計算加班時數
		// checkReplyCodes: 判斷replyCode
		// syncDB: 同步資料庫
		// syncDBPermission: 同步使用者權限
		// none: 無
		get_forms, send_forms, calcLeaveHours, calcOTHours, checkReplyCodes, syncDB, syncDBPermission, fillPreImage, none
	}
	public static final String BUNDLE_ITEM_KEY = "BUNDLE_ITEM_KEY";
	public static final String BUNDLE_FormAttach = "BUNDLE_FormAttach";
	public static final String BUNDLE_DEL_FILE = "BUNDLE_DEL_FILE";
	public static final String BUNDLE_NEW_FILE = "BUNDLE_NEW_FILE";
	public static final String BUNDLE_gItemAppFile = "BUNDLE_gItemAppFile";
	public static final String BUNDLE_lstDelAppFile = "BUNDLE_lstDelAppFile";
	public static final String BUNDLE_lstNewAppFile = "BUNDLE_lstNewAppFile";
	public static final String BUNDLE_IS_DATAUPDATE = "BUNDLE_IS_DATAUPDATE";
	public static final String BUNDLE_IS_FLOWIDCHANGE = "BUNDLE_IS_FLOWIDCHANGE";
	public static final String BUNDLE_IMG_REQUEST_CODE = "BUNDLE_IMG_REQUEST_CODE";
	public static final String BUNDLE_IS_NEW = "BUNDLE_IS_NEW";
	public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";
	public static final String BUNDLE_F_FormData = "BUNDLE_F_FormData";
	public static final String BUNDLE_F_FormImageData = "BUNDLE_F_FormImageData";
	public static final String BUNDLE_F_TableImageData = "BUNDLE_F_TableImageData";
	public static final String BUNDLE_F_ItemAppFile = "BUNDLE_F_ItemAppFile";
	public static final String BUNDLE_F_TableItemAppFile = "BUNDLE_F_TableItemAppFile";
	public static final String BUNDLE_F_FORM = "BUNDLE_F_FORM";
	public static final String BUNDLE_FORMSN = "BUNDLE_FORMSN";
	public static final String BUNDLE_FORMID = "BUNDLE_FORMID";
	public static final String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";
	public static final String BUNDLE_INT_FLOWID = "BUNDLE_INT_FLOWID";
	public static final String BUNDLE_IMG_PATH_ARRAY = "BUNDLE_IMG_PATH_ARRAY";
	public static final String BUNDLE_IMG_PATH = "BUNDLE_IMG_PATH";
	public static final String BUNDLE_S_FILE_ACTION_TYPE = "BUNDLE_S_FILE_ACTION_TYPE";

	//底部顯示頁數的string[]
	private String[] mTextDot;

	//底部顯示第幾頁
	private TextView tvDot;
	private TextView tvLeaveTitle;
	private TextView tvLeaveValue;
	private TextView tvOriginal_g;
	private TextView tvNew;

	private TableRow trLeave;

	private LinearLayout llDot;
	private LinearLayout llLeave;
	//刪除表單
	private ImageView ivDelForm;

	private ImageView ivLeaveDetail;

	//上一頁, 下一頁, 預覽功能, 送出鈕
	private Button btnPreview;
	private Button btnNext;
	private Button btnPrev;
	private Button btnSend;

	private RelativeLayout rlPage;

	private AlertDialogHelper alertDialogHelper;

	//防止雙擊出現兩個dialog
	private Dialog alertdig;

	private Context mContext;

	private View mFileView;

	private EditText mEditText;
	private ImageView mImageViewSignature;
	//** UI
	private ImageView mImageViewPhoto;

	private WebView webViewImage;

	/**
	 * The request and result codes are kept as fields so they remain available after the image
	 * result has been received.
	 */
	private int iRequestCode; // Get Image Request Code
	private int iResultCode; // Get Image Result Code

	/*增加快取*/
	private AppMain appMain;
	private ImageFileUtility imageFileUtility;
	//** For Fixed Image
	private ImageFileUtility imageFileUtility_formfix;
	private Dialog dialog;
	private ProgressDialog progressDialog;
	private Thread mThread_AttachFile;
	private Thread thead_GetPhotoItem;

	private ItemPlace myItemPlace;

	private ViewPager mViewPager;
	private ArrayList<View> mPageViews;
	private RelateImageLoader imageAttachRunner;
	private ExecutorService service;
	private Handler mainHandler;
	private AppBaseActivity.ProgressDialogHelper rateDialog;
	//Dynamic Data Object
	//動態控制項物件
	//設定介面相關變數的類別
	//動態介面
	private DynamicDataObject dynamicDataObject;

	// form id, form sn
	private String strFormID;
	private String strFormSN;
	private String strFormtype;
	//for processBPM
	private String strReplyCode;
	//  - 動態介面 -
	//設定form動態介面所需, 動態介面在送出form 及重整時界面時, 會用到的變數
	//設定表單
	/**
	 * Stays null until a form is loaded, so code that reads it must handle null.
	 */
	private ItemDynamicForm mItemDynamicForm = null;
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	//取員工請/加班數
	// 計算資訊.
	private List<ItemDetailsLV> lstLVDetails;
	private List<ItemDetailsOT> lstOTDetails;
	/**
	 * Both current-attachment fields start as null, meaning nothing is selected yet.
	 */
	private ItemFormAttach gItemFormAttach = null; // for IMAGE
	//** File
	private ItemAppFile gItemAppFile = null; // for 錄音, 影片, 檔案
	boolean isCanAttachFile = true; // 可否新增上傳附加檔

	private String[] sGetPhotoItemPathArray = null; // 取得多張照片路徑(從相機)

	private String strImageErrMsg = "";
	//store temp table value
	/**
	 * These maps are keyed by String, so a later put with the same key replaces the earlier entry
	 * instead of adding a second one.
	 */
	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
	private HashMap<String, TableLayout> mapTableObject = new HashMap<String, TableLayout>();
	private HashMap<String, String> mapColObjTableSn = new HashMap<String, String>();
	//Store All Object Row Index
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();

	//  - Object 欄位物件 -
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
	private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
	private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();

	//  - 附件 -
	/**
	 * Images at form level; they may be shared only when both id and unit_id match.
	 */
	//設定表單內使用圖片的集合(圖片使用當id, unit_id 都相同時才可共用)
	//附加影檔案list
	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
	/**
	 * Images inside tables, keyed by table; saveCacheFormData joins them with the form-level list.
	 */
	//設定表單table內使用圖片的集合
	//可傳至att_url 的attach_set
	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
	//設定經由照相或選相片action時, 需最後補刪除圖片資料
	//刪除附加影片檔名
	private ArrayList<String> lstDelFile = new ArrayList<String>();
	private ArrayList<String> lstNewFile = new ArrayList<String>();

	//新增或修改項目狀態的附件
	//設定後台flow要傳回後台的附件檔, 特殊狀況(FOR clear用)
	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
	//由後台解析出來的表單附件
	//可傳至att_url 的attach_set
	private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
	//新增或修改項目狀態按刪除鍵刪除的附件
	//設定經由選檔案action時, 需最後補刪除檔案資料
	private ArrayList<String> lstDelAppFile = new ArrayList<String>();        // 移除的檔案
	//此次編輯新增的附件
	private ArrayList<String> lstNewAppFile = new ArrayList<String>();        // 新增的檔案

	private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();        // 多媒體類型

	private AppAsyncTask.GetOneFormTask getOneFormTask;
	//取單據流程/發送
	private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;
	private AppAsyncTask.ProcAttendFormDataTask procAttendFormDataTask;
	private AppAsyncTask.ProcSentAttFileTask sentFormDataAttTask;
	private AppAsyncTask.ProcSentAttFileTask sentJobReportAtt2Task;
	//取出圖檔
	private AppAsyncTask.GetImageTask getImageTask;
	private Bundle bundle;
	private Bundle bundleCount;
	//在Server無資料的圖檔
	/**
	 * Null, not empty, until server pre-fill data is assigned.
	 */
	private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
	private AppAsyncTask appAsyncTask;

	//新工單
	private boolean isNew = false;
	//是否有更動到表單資料
	// 檢查是否為改單狀況
	private boolean isDataUpdate = false;
	private boolean isFlowIDChange = false;
	//設定SBPM中不會變的變數
	private int intFlowID;
	//--- page flow control
	// 是否為簽核流程
	private boolean isFlow = false;
	//*********************
	// 照片相關功能 Start
	//原圖,預設false
	//是否從camera取得图片.
	private boolean isOriginal_g = false;
	private boolean isImageShow = false;
	private HashMap<String, String> mapAttrWMSrc = new HashMap<String, String>();
	//攝影時加上時間浮水印
	// 確認進入相機 or 外部存取(相片選取)
	private boolean isFromCamera = true;
	//攝影時Exif相關資訊
	//是否要解EXIF浮水印資料
	//從相簿取出得到資訊 true
	private boolean isGetInfoByEXIF = false;

	//是否沒有取得定位權限
	// 拍照取的GPS
	private boolean noLocationPermisson = false;
	//是否打開GPS
	//是否拍照需要地理資訊.
	private boolean isHasLocation = false;
	/**
	 * Starts as Coordinate and is the source of the initial value of GPSInfoTypeTypeBD further
	 * down.
	 */
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
	
	private boolean isBaiduMap=false;
	//本機有安裝 GooglePlayService
	private boolean isHasGooglePlayService=false;
	
	//確認是否開啟相機
	private boolean isLaunchCamera = false;
	/**
	 * Java runs field initializers in declaration order, so this copies the value
	 * GPSInfoTypeTypeGoogle holds at this point, which is Coordinate. It stays a separate field
	 * afterwards, so later changes to GPSInfoTypeTypeGoogle are not reflected here. This
	 * declaration must stay below GPSInfoTypeTypeGoogle, because Java rejects a forward reference
	 * to it in an initializer.
	 */
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;
	
	private boolean isSaveData = false;

	private Intent intent;
	//********************************
	// 附加影音 Start
	private Intent intentResult;
	//App主档资料.
	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
	private MDSLocationService mdsLocationService;

	//RelationCust --------------------------------
	//表單回覆資料
	private ItemJobForm itemJobForm;
	private ItemJobForm itemJobForm_CrashRecover;
	private AppAsyncTask.GetAttachFileTask getAttachFileTask;

	private String sGetPhotoItemPath = null; // 取得照片路徑(從相機)
	// for 圖片功能用變數
	//設定載入圖片的集合(圖片使用當id, unit_id 都相同時才可共用)
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>(); // 從相機取得-圖片路徑

	private String gsImageFilePath = "";

	private int iErrCount = 0;
	/**
	 * -1 means no page has been shown yet; setPageDot only saves indexes of 0 or more.
	 */
	/**
	 * Starts at -1, which cannot be a list index, so it means no page has been shown yet.
	 */
	private int intCurrentPage = -1; // 目前所在頁數

	private boolean isSaveInstance = false;

	private boolean isSysRecovery = false;
	/**
	 * Also -1 until a recovery page is recorded.
	 */
	private int intSysRecoveryPage = -1;
	private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();
	/**
	 * This maps field ids such as leave_hours to their index in lstObject, so that calculation
	 * results reach the right input.
	 */
	private HashMap<String, Integer> mapCalcObject = new HashMap<String, Integer>();

	List<ItemAppAssociatedObject> lstErrorItemNotFound;

	/**
	 * These ids name form fields that are looked up in mapCalcObject.
	 */
	/**
	 * These field id strings are compared with form data, so they must match the ids the form uses
	 * exactly.
	 */
	private String sItemLVFieldID_User = "user_id";
	private String sItemLVFieldID_S = "st_dttm";
	private String sItemLVFieldID_E = "ed_dttm";
	/*For Calc Leave Hours*/
	private String sItemLVFieldID_Hours = "leave_hours";

	private String sItemOTFieldID_User = "user_id";
	private String sItemOTFieldID_Date = "ot_date";
	private String sItemOTFieldID_S = "st_time";
	private String sItemOTFieldID_E = "ed_time";
	/*For Calc OverTime Hours*/
	private String sItemOTFieldID_Hours = "ot_hours";
	private String sItemOTFieldID_Type = "ot_type";

	//Form Data
	private String strJobSN;

	//** 詳細資訊
	//計算資訊存檔.
	private String sCalc_info = "";
	//計算時效用
	private String sNowCalcDateTime = "";

	// 代表是否有重登動作
	private boolean isReLoginCall = false;
	//** 詳細資訊
	boolean isOnlySyncDB = false;

	/**
	 * 照片或是DynamicTable
	 */
	private int iGetPhotoItemRequestCode;


	private ItemAppStatus mNumberFieldError;
	private String mTableMinRowsError;

	/**
	 * Starts true, so the crash recovery check is done unless it is switched off.
	 */
	private boolean isCrashRecoverCheck = true;        // 是否須要檢查CrashRecover
	private boolean isNewFlag = false;

	//重建模式
	private boolean isCrashRecover = false;
	//System回復.
	//重建table cache模式
	private boolean isCreshTableRecover = false;

	private EmployeeDataTask nowEmployeeDataTask = EmployeeDataTask.none;

	//檔案,圖片區分.
	/**
	 * The file action type defaults to file, and the download trigger type defaults to Other.
	 */
	private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

	// 目前正在執行的工作
	//執行API
	/**
	 * Records which API call is in progress so its result can be matched to the request. It is set
	 * to send_forms when the form is submitted.
	 */
	private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;
	private DownFileTrigerType downFileTrigerType = DownFileTrigerType.Other;


	//region Variables

	//endregion
	//region Variables

	//endregion
	//region 執行 API 時被踢出或網路不穩定的處理作業

	//endregion

	/**
	 * One handler collects every async result of this screen by message code. Each branch clears
	 * its running-job marker, sets it again only on a kick (status -2), and resets isReLoginCall
	 * at the end.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;

			//  - 圖片載入結果 -
			if (msg.what == 10080) {
				boolean blnImgStatus = data.getBoolean("AsyncStatus");
				String strIndex = data.getString("AsyncData");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");

				TraceUtility.traceData(verbose, TAG, "strMsg=" + strMsg);
				TraceUtility.traceData(verbose, TAG, "isNoNetWork=" + isNoNetWork);
				TraceUtility.traceData(verbose, TAG, "strIndex=" + strIndex);
				TraceUtility.traceData(verbose, TAG, "blnImgStatus=" + blnImgStatus);

				// The index arrives as a string and is parsed back to its position in
				// lstItemLoadImage. The fixed-image loader is chosen when the item is a form-fixed
				// image.
				if (blnImgStatus) {
					ItemFormAttach itemAtt = (ItemFormAttach) lstItemLoadImage.get(Integer.valueOf(strIndex)).getItemAtt();
					setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadfinish);
					ImageFileUtility imgFileUtil = lstItemLoadImage.get(Integer.valueOf(strIndex)).getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage
							? imageFileUtility_formfix
							: imageFileUtility;
					gsImageFilePath = imgFileUtil.getDirPath() + "/" + itemAtt.getAtt_path();
					// The image is shown through generated HTML loaded with a placeholder base
					// URL; the file path is what the page points to.
					webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
					// The original-size link is checked against imageFileUtility even for fixed
					// form images.
					if (tvOriginal_g != null && imageFileUtility.isOriginalExist(itemAtt.getAtt_path())) {
						tvOriginal_g.setVisibility(View.VISIBLE);
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "strMsg=" + strMsg);
					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(R.string.err_GetImage_default);
					}
				}

				// A non-empty message from the task is shown even when the load succeeded, and the
				// item is then marked as failed.
				if (!strMsg.equalsIgnoreCase("")) {
					showToast(strMsg, Gravity.BOTTOM);
					setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadFail);
				}
			}
				//  - 送單 -
			else if (msg.what == 11001) {

				TraceUtility.traceData(verbose, TAG, "MSG_SET_AddDoc_BACK");
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_AddDoc;
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strJobSn = data.getString("AsyncJobSn");
				String strAsyncReplyCode = data.getString("AsyncReplyCode");
				String strAsyncFormID = data.getString("AsyncFormID");
				String strJobReport = data.getString("AsyncJobReport");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowApiJobStatus = ApiJobStatus.none;

				ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
				itemAppFormKey.setForm_id(strAsyncFormID);
				// form_sn in this key is filled from the async reply code, not from strFormSN.
				itemAppFormKey.setForm_sn(strAsyncReplyCode);
				itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
				itemAppFormKey.setJob_sn(strJobSn);

				boolean isConfirm = false;
				boolean isKick = false;
				//  - 處理系統提示的錯訊 -
				if (isSuccess) {
					//  - 解析從伺服器回傳的 json 字串 -
					InfoAddDoc infoAddDoc = InfoAddDoc.convStringToItem(strData);
					if (infoAddDoc != null) {
						isConfirm = infoAddDoc.getIs_app_err();
						//  - 解析回傳的訊息 -
						if (infoAddDoc.getStatus().equalsIgnoreCase("0")) {
							AppUtility.baseDBHelper.resetJobFlowforms(infoAddDoc.getData().getLstItemFlowform(), strJobSn);
							AppUtility.baseDBHelper.updateMyOptFormCount(strJobSn, infoAddDoc.getData().getMy_opt_form_count());
							infoAddDoc.getData().getReply_id().startsWith("X");
							AppUtility.dataprocess.updateSentForm(strJobSn, strAsyncFormID, "");
						} else if (infoAddDoc.getStatus().equalsIgnoreCase("-2")) {
							nowApiJobStatus = ApiJobStatus.send_forms;
							isKick = true;
						} else {
							//  - 不是成功 -
							strMsg = infoAddDoc.getMsg();
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
							}
						}
					} else {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "strMsg=" + strMsg);
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				}

				if (isConfirm) {
					itemJobForm.setApp_isSendFail("Y");
					AppUtility.baseDBHelper.setFormSendFail(itemAppFormKey, true);
				}

				// On a kick, the send is retried through the timer-based re-login, and nothing is
				// shown until that reply arrives.
				if (isKick) {
					reLoginbyTimerTask(appAsyncTask, handler);
				} else if (!strMsg.equalsIgnoreCase("")) {
					showAddDocError(getResources().getString(R.string.dlg_ErrorTitle), strMsg);
					TraceUtility.traceData(verbose, TAG, "strMsg_FormAtt=" + strMsg);
				} else {
					showToast(getResources().getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM, true);
					goSendBack();
				}
				isReLoginCall = false;
			}
			//  - 取得年月加班明細 -
			else if (msg.what == 14030) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowEmployeeDataTask = EmployeeDataTask.none;

				//  - 處理系統提示的錯訊 -
				List<ItemDetailsOT> lstDetails = null;
				String strStatus = "";

				if (isSuccess) {
					//  - 解析從伺服器回傳的 json 字串 -
					InfoGetEmployeeOtDetailsByYM infoGetEmployeeOtDetailsByYM = InfoGetEmployeeOtDetailsByYM.convStringToItem(strData);
					if (infoGetEmployeeOtDetailsByYM != null) {
						strStatus = infoGetEmployeeOtDetailsByYM.getStatus();
						//  - 解析回傳的訊息 -
						if (strStatus.equalsIgnoreCase("0")) {
							lstDetails = infoGetEmployeeOtDetailsByYM.getDetails();
						} else if (strStatus.equalsIgnoreCase("-2")) {
							nowEmployeeDataTask = EmployeeDataTask.getEmployeeOtDetailsByYM;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
						} else {
							strMsg = infoGetEmployeeOtDetailsByYM.getMsg();
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
							}
						}
					} else {
						strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
					}
				} else {
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
					}
				}

				// While status is -2, the dialog and closeLoading are skipped because a re-login
				// is running and the loading state has to stay until the replayed call answers.
				if (!strStatus.equalsIgnoreCase("-2")) {
					//  - 錯誤訊息要提示 -
					if (!strMsg.equalsIgnoreCase("")) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
						closeLoading();
					} else {
						lstOTDetails = lstDetails;
						showOTStatistics(lstDetails, "");
						closeLoading();
					}
				}
				isReLoginCall = false;
			}
			//  - 取得年度請假明細 -
			else if (msg.what == 14020) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowEmployeeDataTask = EmployeeDataTask.none;

				//  - 處理系統提示的錯訊 -
				List<ItemDetailsLV> lstDetails = null;
				String strStatus = "";

				if (isSuccess) {
					//  - 解析從伺服器回傳的 json 字串 -
					InfoGetEmployeeLeaveDetailsByYear infoGetEmployeeLeaveDetailsByYear = InfoGetEmployeeLeaveDetailsByYear.convStringToItem(strData);
					if (infoGetEmployeeLeaveDetailsByYear != null) {
						strStatus = infoGetEmployeeLeaveDetailsByYear.getStatus();
						//  - 解析回傳的訊息 -
						if (strStatus.equalsIgnoreCase("0")) {
							lstDetails = infoGetEmployeeLeaveDetailsByYear.getDetails();
						} else if (strStatus.equalsIgnoreCase("-2")) {
							nowEmployeeDataTask = EmployeeDataTask.getEmployeeLeaveDetailsByYear;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
						} else {
							strMsg = infoGetEmployeeLeaveDetailsByYear.getMsg();
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
							}
						}
					} else {
						strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
					}
				} else {
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
					}
				}

				// This is the same -2 rule as the overtime details: the loading state is kept
				// through the re-login.
				if (!strStatus.equalsIgnoreCase("-2")) {
					//  - 錯誤訊息要提示 -
					if (!strMsg.equalsIgnoreCase("")) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
						closeLoading();
					} else {
						lstLVDetails = lstDetails;
						showLeaveStatistics(lstDetails, "");
						closeLoading();
					}
				}

				isReLoginCall = false;
			}
			//  - 取得表單資料 -
			else if (msg.what == 10057) {

				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				boolean	boolExtendSqLite = false;
				nowApiJobStatus = ApiJobStatus.none;


				//  - 處理系統提示的錯訊 -
				List<ItemSqlite_ver> lstSqlite_ver = null;
				String strStatus = "";
				// 只有同步失敗或記憶體不足的訊息會提示
				String strOutTitle = "";

				if (isSuccess) {
					try
					{
						//  - 解析從伺服器回傳的 json 字串 -
						InfoGetForms infoGetForms = InfoGetForms.convStringToItem(strData);
						if (infoGetForms != null) {
							strStatus = infoGetForms.getStatus();
							//  - 解析回傳的訊息 -
							if (strStatus.equalsIgnoreCase("0")) {
								//  - 將伺服器取回的資料存到本機資料庫處理
								AppUtility.baseDBHelper.saveForms(infoGetForms.getData());
								lstSqlite_ver = infoGetForms.getSqlite_ver();
								boolExtendSqLite = true;
							} else if (strStatus.equalsIgnoreCase("-2")) {
								nowApiJobStatus = ApiJobStatus.get_forms;
								reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
							} else {
								if (infoGetForms.getMsg().equalsIgnoreCase("")) {
									strMsg = getResources().getString(R.string.err_GetForms_default);
								} else {
									// A network error returns no title, so an offline device still
									// falls through to showing the cached form.
									if (!strStatus.equalsIgnoreCase(AppConfig.JSON_netError))
										strOutTitle = String.format(getResources().getString(R.string.err_forms_sync_title), infoGetForms.getMsg());
									else
										strOutTitle = "";
									strMsg = infoGetForms.getMsg();
								}
							}
						} else {
							strMsg = getResources().getString(R.string.err_GetForms_default);
						}
					}
					catch(OutOfMemoryError OOM)
					{
						strOutTitle = getResources().getString(R.string.err_GetForms_default) + "(OOM)";
						lstSqlite_ver = null;
						boolExtendSqLite = false;
					}
					catch (Exception e) {
						strMsg = getResources().getString(R.string.err_GetForms_default);
						lstSqlite_ver = null;
						boolExtendSqLite = false;
					}

				} else {
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_GetForms_default);
					}
				}

				// On -2, neither the error dialog nor the form display runs; the re-login reply
				// calls initData again.
				if (!strStatus.equalsIgnoreCase("-2")) {
					//  - 錯誤訊息要提示 -
					if (!isEmptyString(strOutTitle)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strOutTitle, true, AlertDialogHelper.MessageType.alert);
						closeLoading();
					} else {

						// The offline database permission check is made before the form is shown,
						// and it uses the sqlite version list from this reply, which is null when
						// the reply failed.
						chkOfflineDBPermission(strFormID, ApiJobStatus.syncDBPermission.name(), lstSqlite_ver);

						showDataBeforeCheckExtendDB(lstSqlite_ver, boolExtendSqLite);
					}
				}

				removeListAction(ApiJobStatus.get_forms.name());
				isReLoginCall = false;
			}
			//  - 檢查敬會回函表單是否處理完成 -
			else if (msg.what == 11009) {
				TraceUtility.traceData(verbose, TAG, "MSG_SET_CheckReplyCodes_BACK");
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_CheckReplyCodes;
				// This branch reads its results from the activity's bundle field rather than from
				// the message data, so these values come from whatever that field holds when the
				// message arrives.
				boolean isSuccess = bundle.getBoolean("AsyncStatus");
				boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
				String strMsg = bundle.getString("AsyncErrMsg");
				String strData = bundle.getString("AsyncData");
				boolean isKick = false;

				if (isSuccess) {
					//  - 解析從伺服器回傳的 json 字串 -
					InfoCheckReplyCodes infoCheckReplyCodes = InfoCheckReplyCodes.convStringToItem(strData);
					if (infoCheckReplyCodes != null) {
						//  - 解析回傳的訊息 -
						if (infoCheckReplyCodes.getStatus().equalsIgnoreCase("0")) {
							//  - 將確認已處理完成的回函單號,標註為已發送 -
							ItemCheckReplyCodes itemCheckReplyCodes = infoCheckReplyCodes.getData();
							//  - 已存在  -
							JSONArray strReplyCodes = itemCheckReplyCodes.getExistedReplyCodes();
							if (strReplyCodes != null) {
								// Each reply code the server reports as existing or processed is
								// marked as sent locally. If it is this page's own code, the form
								// is switched to Upload so that it is not sent twice.
								for (int i = 0; i < strReplyCodes.length(); i++) {
									try {
										String strReplyCode = strReplyCodes.getString(i);
										AppUtility.baseDBHelper.updateReplyCodeStatus(strReplyCode, true);
										if (itemJobForm.getReply_code().equalsIgnoreCase(strReplyCode)) {
											itemJobForm.setApp_isSendFail("N");
											itemJobForm.setApp_status(BaseDBSettings.FormsDataAppStatus.Upload.getCode());
										}
									} catch (JSONException e) {
									}
								}

							}
							//  - 已處理  -
							JSONArray strProcessedCodes = itemCheckReplyCodes.getProcessedReplyCodes();
							if (strProcessedCodes != null) {
								for (int i = 0; i < strProcessedCodes.length(); i++) {
									try {
										String strProcessedCode = strProcessedCodes.getString(i);
										AppUtility.baseDBHelper.updateReplyCodeStatus(strProcessedCode, true);
										if (itemJobForm.getReply_code().equalsIgnoreCase(strProcessedCode)) {
											itemJobForm.setApp_isSendFail("N");
											itemJobForm.setApp_status(BaseDBSettings.FormsDataAppStatus.Upload.getCode());
										}
									} catch (JSONException e) {
									}
								}
							}
							//  - 未存在  -
							JSONArray strNotExistedCodes = itemCheckReplyCodes.getNotExistedReplyCodes();
							if (strNotExistedCodes != null) {
								// Codes that do not exist on the server are marked as not sent,
								// and this form's fail flag is cleared so that the send can be
								// tried again.
								for (int i = 0; i < strNotExistedCodes.length(); i++) {
									try {
										String strNotExistedCode = strNotExistedCodes.getString(i);
										AppUtility.baseDBHelper.updateReplyCodeStatus(strNotExistedCode, false);
										if (itemJobForm.getReply_code().equalsIgnoreCase(strNotExistedCode)) {
											itemJobForm.setApp_isSendFail("N");
										}
									} catch (JSONException e) {
									}
								}
							}
						} else if (infoCheckReplyCodes.getStatus().equalsIgnoreCase("-2")) {
							nowApiJobStatus = ApiJobStatus.checkReplyCodes;
							isKick = true;
						} else {
							//  - 不是成功 -
							if (infoCheckReplyCodes.getMsg().equalsIgnoreCase("")) {
								strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
							} else {
								strMsg = infoCheckReplyCodes.getMsg();
							}
						}
					} else {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "strMsg=" + strMsg);
					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				}

				if (isKick) {
					reLoginbyTimerTask(appAsyncTask, handler);
				} else if (strMsg.equalsIgnoreCase("")) {
					if (itemJobForm.getApp_status().equalsIgnoreCase(BaseDBSettings.FormsDataAppStatus.Upload.getCode())) {
						showToast(getResources().getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM, true);
						goSendBack();
					} else {
						sentFormData();
					}
				} else {
					showAddDocError(getResources().getString(R.string.dlg_ErrorTitle), strMsg);
					TraceUtility.traceData(verbose, TAG, "strMsg_FormAtt=" + strMsg);

				}
				isReLoginCall = false;
			}
			//  - json kick 的動作 -
			else if (msg.what == 10002) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				// The flag is cleared before the reply is parsed so that a later kick can start a
				// new re-login, whatever the result of this one.
				setIsRunReLogin(false);	// 重設可執行重登

				boolean isKick = false;

				if (isSuccess) {
					//  - 解析從伺服器回傳的 json 字串 -
					InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
					if (infoLoginApp != null) {
						//  - 解析回傳的訊息 -
						if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
							setLogin_SuccParam(infoLoginApp);				// 儲存登入成功的一些重要個資
							setCanAttachFileFlag(infoLoginApp.getCan_attach_file());

							// 登入成功
							setIsLoginSucc(true);
						} else {
							isKick = infoLoginApp.getStatus().equalsIgnoreCase("-2");
							strMsg = infoLoginApp.getMsg();
						}
					} else {
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}
					}
				}

				// Any message at this point, whether a server error, a kick or a parse failure,
				// ends re-login and goes back to the login screen. Both job markers are cleared
				// first so that no interrupted call is replayed later.
				if (!isEmptyString(strMsg)) {
					nowApiJobStatus = ApiJobStatus.none;		// 可以送下一個 Action 了
					nowEmployeeDataTask = EmployeeDataTask.none;
					startLogin(schedule_dynamicpage_flow.this, strMsg, isKick, strData);
				} else {

					//此區判斷是否要重新執行呼叫Api
					//狀態判斷
					//  - 重新執行剛剛被中斷的工作 -
					switch (nowApiJobStatus) {
						case get_forms:
							isReLoginCall = true;
							initData();
							break;
						case send_forms:
							isReLoginCall = true;
							sentFormData();
							break;
						case calcLeaveHours:
							isReLoginCall = true;

							callCalcLeaveHoursTask();
							break;
						case calcOTHours:
							isReLoginCall = true;

							callCalcOTHoursTask();
							break;
						case checkReplyCodes:
							isReLoginCall = true;
							chkSignFormStatus();
							break;
						case none:
						default:
							closeLoading();
							break;
					}
					//  - 重新取得員工資料 -
					switch (nowEmployeeDataTask) {
						case getEmployeeOtDetailsByYM:
							isReLoginCall = true;
							getGetEmployeeOtDetailsByYMTask();
							break;
						case getEmployeeLeaveDetailsByYear:
							isReLoginCall = true;
							getEmployeeLeaveDetailsByYearTask();
							break;
						case none:
						default:
							break;
					}
				}
			}
			//  - 上傳表單附件 -
			else if (msg.what == 10064) {
				TraceUtility.traceData(verbose, TAG, "Timer=MSG_SET_SentFormDataAtt_BACK");
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt;
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strJobSn = data.getString("AsyncJobSn");
				String strFileID = data.getString("AsyncFileID");
				String strData = data.getString("AsyncData");
				String strJobReport = data.getString("AsyncJobReport");
				ItemAppFormKey itemAppFormKey = ItemAppFormKey.convStringToItem(data.getString("AsyncFormKey "));
				nowApiJobStatus = ApiJobStatus.none;

				if (isSuccess) {
					InfoSentFormDataAtt infoSentFormDataAtt = InfoSentFormDataAtt.convStringToItem(strData);
					if (infoSentFormDataAtt != null) {
						if (infoSentFormDataAtt.getStatus().equalsIgnoreCase("0")) {
							// When the server keeps the local file id, the row is only flagged as
							// uploaded. When it issues a new id, the stored id is replaced first,
							// and the in-memory list is updated only if that replacement returned
							// status 0.
							if (strFileID.equalsIgnoreCase(infoSentFormDataAtt.getFileID())) {
								TraceUtility.traceData(verbose, TAG, "FileID is same!!");
								AppUtility.baseDBHelper.updateFormAttachUploaded(strFileID);
								// Only the first matching entry is updated, which assumes file ids
								// are unique within lstFormAttach.
								for (int i = 0; i < lstFormAttach.size(); i++) {
									if (lstFormAttach.get(i).getFile_id().equalsIgnoreCase(strFileID)) {
										lstFormAttach.get(i).setApp_is_upload("Y");
										break;
									}
								}
							} else {
								TraceUtility.traceData(verbose, TAG, "FileID is different!! old=" + strFileID + " / new=" + infoSentFormDataAtt.getFileID());
								ItemAppStatus itemAppStatus = AppUtility.dataprocess.replaceFormAttachFileId(itemAppFormKey, strJobReport, strFileID, infoSentFormDataAtt.getFileID());
								if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
									for (int i = 0; i < lstFormAttach.size(); i++) {
										if (lstFormAttach.get(i).getFile_id().equalsIgnoreCase(strFileID)) {
											lstFormAttach.get(i).setFile_id(infoSentFormDataAtt.getFileID());
											lstFormAttach.get(i).setApp_is_upload("Y");
											break;
										}
									}
								} else {
									strMsg = itemAppStatus.getMsg().equalsIgnoreCase("") ? getResources().getString(appAsyncTaskCode.getErrMsg()) : itemAppStatus.getMsg();
								}
							}
						} else if (infoSentFormDataAtt.getStatus().equalsIgnoreCase("-2")) {
							nowApiJobStatus = ApiJobStatus.send_forms;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
						} else if (infoSentFormDataAtt.getMsg().equalsIgnoreCase("")) {
							strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
						} else {
							strMsg = infoSentFormDataAtt.getMsg();
						}
					} else {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "ErrMsg=" + strMsg);
					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
					}
				}

				// The same guard applies here: if the status was -2, nowApiJobStatus stays
				// send_forms and the dialog and the next sentFormData call are left to the
				// re-login path.
				if (nowApiJobStatus == ApiJobStatus.none) {
					if (!strMsg.equalsIgnoreCase("")) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
					} else {
						// With no error, sentFormData is called again so the send continues after
						// each uploaded attachment, one upload reply at a time.
						sentFormData();
					}
				}
				isReLoginCall = false;
			}
			//  - 試算請假時數 -
			else if (msg.what == 14000) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowApiJobStatus = ApiJobStatus.none;
				String strStatus = "";

				if (isSuccess) {
					InfoCalcLeaveHours infoCalcLeaveHours = InfoCalcLeaveHours.convStringToItem(strData);
					if (infoCalcLeaveHours != null) {
						strStatus = infoCalcLeaveHours.getStatus();
						if (strStatus.equalsIgnoreCase("0")) {
							((EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject()).setText(String.valueOf(infoCalcLeaveHours.getTotal_hours()));
							// The calc info is kept both as a string in sCalc_info and on the job
							// form, so that later steps see the same trial calculation.
							sCalc_info = ItemCalcInfo.convItemToString(infoCalcLeaveHours.getCalc_info());
							itemJobForm.setCalc_info(infoCalcLeaveHours.getCalc_info());
						} else if (strStatus.equalsIgnoreCase("-2")) {
							nowApiJobStatus = ApiJobStatus.calcLeaveHours;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
						} else if (infoCalcLeaveHours.getMsg().equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
						} else {
							strMsg = infoCalcLeaveHours.getMsg();
						}
					} else {
						strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
					}
				} else {
					if (strMsg.equalsIgnoreCase("")) {
						strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
					}
				}

				if (!strStatus.equalsIgnoreCase("-2")) {
					if (!strMsg.equalsIgnoreCase("")) {
						// A failed calculation clears the calculated fields so that no stale hours
						// stay on the form.
						clearCalcLeaveHours();
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
						closeLoading();
					} else {
						closeLoading();
					}
				}
				isReLoginCall = false;
			}
			//  - 試算加班時數 -
			else if (msg.what == 14010) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowApiJobStatus = ApiJobStatus.none;

				if (isSuccess) {
					InfoCalcOTHours infoCalcOTHours = InfoCalcOTHours.convStringToItem(strData);
					if (infoCalcOTHours != null) {
						String strStatus = infoCalcOTHours.getStatus();
						if (strStatus.equalsIgnoreCase("0")) {
							((EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours)).getObject()).setText(String.valueOf(infoCalcOTHours.getTotal_hours()));
							((EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Type)).getObject()).setText(String.valueOf(infoCalcOTHours.getOt_type()));
						} else if (strStatus.equalsIgnoreCase("-2")) {
							nowApiJobStatus = ApiJobStatus.calcOTHours;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
						} else if (infoCalcOTHours.getMsg().equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_CalcOTHours_default);
						} else {
							strMsg = infoCalcOTHours.getMsg();
						}
					} else {
						strMsg = getResources().getString(R.string.err_CalcOTHours_default);
					}
				} else if (strMsg.equalsIgnoreCase("")) {
					strMsg = getResources().getString(R.string.err_CalcOTHours_default);
				}

				// Unlike the leave branch, there is no -2 guard here. strMsg stays empty on a
				// kick, so only closeLoading runs while the re-login is pending.
				if (!strMsg.equalsIgnoreCase("")) {
					clearCalcOTHours();
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
					closeLoading();
				} else {
					closeLoading();
				}
				isReLoginCall = false;
			}
			//  - 取得流程表單資料 -
			else if (msg.what == 11000) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strData = data.getString("AsyncData");
				nowApiJobStatus = ApiJobStatus.none;
				boolean boolExtendSqLite = false;
				List<ItemSqlite_ver> lstSqlite_ver = null;
				String strStatus = "";
				// 只有同步失敗或記憶體不足的訊息會提示
				String strOutTitle = "";

				if (isSuccess) {
					try {
						InfoGetFlowForm infoGetFlowForm = InfoGetFlowForm.convStringToItem(strData);
						if (infoGetFlowForm != null) {
							strStatus = infoGetFlowForm.getStatus();
							if (strStatus.equalsIgnoreCase("0")) {
								AppUtility.baseDBHelper.saveForms(infoGetFlowForm.getData());
								lstSqlite_ver = infoGetFlowForm.getSqlite_ver();
								boolExtendSqLite = true;
							} else if (strStatus.equalsIgnoreCase("-2")) {
								nowApiJobStatus = ApiJobStatus.get_forms;
								reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
							} else if (infoGetFlowForm.getMsg().equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_GetFlowForm_default);
							} else {
								// For a network-error status, strOutTitle stays empty and the
								// cached form in the local database is used.
								if (!strStatus.equalsIgnoreCase(AppConfig.JSON_netError)) {
									strOutTitle = String.format(getResources().getString(R.string.err_forms_sync_title), infoGetFlowForm.getMsg());
								}
								strMsg = infoGetFlowForm.getMsg();
							}
						} else {
							strMsg = getResources().getString(R.string.err_GetFlowForm_default);
						}
					} catch (OutOfMemoryError OOM) {
						strOutTitle = getResources().getString(R.string.err_GetFlowForm_default) + "(OOM)";
						lstSqlite_ver = null;
						boolExtendSqLite = false;
					} catch (Exception e) {
						strMsg = getResources().getString(R.string.err_GetFlowForm_default);
						lstSqlite_ver = null;
						boolExtendSqLite = false;
					}
				} else {
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(R.string.err_GetFlowForm_default);
					}
				}

				// On -2, the re-login replays get_forms, so building the form here would use data
				// that has not been synced.
				if (!strStatus.equalsIgnoreCase("-2")) {
					if (!isEmptyString(strOutTitle)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strOutTitle, true, AlertDialogHelper.MessageType.alert);
						closeLoading();
					} else {
						boolean isFormReady = false;
						mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
						if (mItemDynamicForm != null) {
							litItemDynamicGroup = mItemDynamicForm.getGroups();
							if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
								ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
								itemAppFormKey.setForm_id(strFormID);
								itemAppFormKey.setForm_sn(strFormSN);
								itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
								itemAppFormKey.setJob_sn(strJobSN);

								itemJobForm = AppUtility.baseDBHelper.getJobForm(strJobSN, strFormID);

								//for 敬會
								if (itemJobForm.getBpm_flow_id() == -1) {
									itemJobForm.setBpm_flow_id(intFlowID);
									itemJobForm.setReply_code(strReplyCode);
								} else if (isEmptyString(itemJobForm.getReply_code())) {
									itemJobForm.setBpm_flow_id(intFlowID);
									itemJobForm.setReply_code(strReplyCode);
								} else {
									intFlowID = itemJobForm.getBpm_flow_id();
									strReplyCode = itemJobForm.getReply_code();
								}

								// Saved app values mean the form was filled before: isNew is false
								// and the job form is written back with its flow data. With no
								// values, the form is treated as new.
								if (itemJobForm.getApp_value() != null && itemJobForm.getApp_value().size() > 0) {
									//   - 更新儲存表單動態參數 -
									isNew = false;
									AppUtility.baseDBHelper.updateJobForm(itemJobForm.getJob_sn(), itemJobForm);
								} else {
									isNew = true;
								}

								// isNewFlag keeps this result separately from isNew.
								isNewFlag = isNew;
								chkOfflineDBPermission(strFormID, ApiJobStatus.syncDBPermission.name(), lstSqlite_ver);
								showDataBeforeCheckExtendDB(lstSqlite_ver, boolExtendSqLite);
								isFormReady = true;
							}
						}

						if (!isFormReady) {
							String strEmptyTitle = getResources().getString(R.string.err_forms_empty_title);
							// The "(OOM)" tag is carried over only if it is found in strMsg. A
							// form that cannot be loaded is reported as empty in every other case.
							String strOutMsg = !isEmptyString(strMsg) && strMsg.contains("(OOM)") ? strEmptyTitle + "(OOM)" : strEmptyTitle;
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strOutMsg, true, AlertDialogHelper.MessageType.alert);
							closeLoading();
						}
					}
				}

				removeListAction(ApiJobStatus.get_forms.name());
				isReLoginCall = false;
			}
			//  - 上傳附件 -
			else if (msg.what == 14501) {
				TraceUtility.traceData(verbose, TAG, "MSG_SET_SentJobReportAtt2_BACK");
				// strMsg starts as the default upload error, so a reply that cannot be parsed
				// falls through with that message and stops the send with a dialog.
				String strMsg = getResources().getString(R.string.err_UploadAttachment_default);
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment;
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strErrMsg = data.getString("AsyncErrMsg");
				String strItemAppFile = data.getString("AsyncItemAppFile");
				String strItemAppFileFrom = data.getString("AsyncItemAppFile_From");
				String strJobSn = data.getString("AsyncJobSn");
				String strTraceSn = data.getString("AsyncTraceSn");
				String strFileID = data.getString("AsyncFileID");
				String strData = data.getString("AsyncData");
				ItemAppFormKey itemAppFormKey = ItemAppFormKey.convStringToItem(data.getString("AsyncFormKey "));
				nowApiJobStatus = ApiJobStatus.none;

				if (itemAppFormKey != null) {
					ItemAppFile.convStringToItem(strItemAppFile, strJobSn, strTraceSn, itemAppFormKey.getForm_id(), itemAppFormKey.getForm_sn());
				} else {
					ItemAppFile.convStringToItem(strItemAppFile);
				}

				if (isSuccess) {
					InfoUploadAttachment infoUploadAttachment = InfoUploadAttachment.convStringToItem(strData);
					if (infoUploadAttachment != null) {
						if (infoUploadAttachment.getStatus().equalsIgnoreCase("0")) {
							String strNewFileID = infoUploadAttachment.getFileID();
							// This follows the same rule as the form-attachment upload: the same
							// id means the row is only marked as uploaded, and a new id means the
							// local record is re-keyed before the list entry is changed.
							if (strNewFileID.equalsIgnoreCase(strFileID)) {
								TraceUtility.traceData(verbose, TAG, "FileID is same!!");
								AppUtility.baseDBHelper.updateAppFileUploaded(strNewFileID);
								for (int i = 0; i < lstItemAppFile.size(); i++) {
									if (lstItemAppFile.get(i).getFile_id().equalsIgnoreCase(strNewFileID)) {
										lstItemAppFile.get(i).setApp_is_upload("Y");
										break;
									}
								}
							} else {
								TraceUtility.traceData(verbose, TAG, "FileID is different!! old=" + strFileID + " / new=" + strNewFileID);
								ItemAppStatus itemAppStatus = AppUtility.dataprocess.replaceAppFileId(itemAppFormKey, "Y", strFileID, strNewFileID);
								if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
									for (int i = 0; i < lstItemAppFile.size(); i++) {
										if (lstItemAppFile.get(i).getFile_id().equalsIgnoreCase(strFileID)) {
											lstItemAppFile.get(i).setFile_id(strNewFileID);
											lstItemAppFile.get(i).setApp_is_upload("Y");
											break;
										}
									}
								} else if (itemAppStatus.getMsg().equalsIgnoreCase("")) {
									getResources().getString(appAsyncTaskCode.getErrMsg());
								} else {
									itemAppStatus.getMsg();
								}
							}
							// On status 0, strMsg takes the transport error text, which is
							// normally empty, so the default upload error set at the top is not
							// shown.
							strMsg = strErrMsg;
						} else if (!infoUploadAttachment.getStatus().equalsIgnoreCase("-2")) {
							if (!infoUploadAttachment.getMsg().equalsIgnoreCase("")) {
								strMsg = infoUploadAttachment.getMsg();
							}
						} else {
							nowApiJobStatus = ApiJobStatus.send_forms;
							reLoginBack(schedule_dynamicpage_flow.this, handler, isReLoginCall);
							// On a kick, strMsg also takes the transport text so that nothing
							// stale is kept while the re-login runs.
							strMsg = strErrMsg;
						}
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "ErrMsg=" + strErrMsg);
					if (!isEmptyString(strErrMsg)) {
						strMsg = strErrMsg;
					}
				}

				// The outcome is shown or the next step is taken only when no re-login was
				// scheduled above; after a kick, the re-login reply resumes the send through the
				// saved send_forms job instead.
				if (nowApiJobStatus == ApiJobStatus.none) {
					if (!isEmptyString(strMsg)) {
						closeLoading();
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
					} else {
						// On success the send chain goes on; the next attachment or the form
						// itself is sent by sentFormData.
						sentFormData();
					}
				}
				isReLoginCall = false;
			}
			//  - 下載附件 -
			else if (msg.what == 14502) {
				boolean isSuccess = data.getBoolean("AsyncStatus");
				boolean isNoNetWork = data.getBoolean("AsyncNoNetwork");
				String strMsg = data.getString("AsyncErrMsg");
				String strFileID = data.getString("AsyncFileID");

				// When a user-picked attachment is being downloaded, the result opens that file
				// and returns early, so the prefill path below is not run.
				if (gItemAppFile != null) {
					if (isSuccess) {
						isEmptyString(strMsg);
					} else {
						TraceUtility.traceData(verbose, TAG, "ErrMsg=" + strMsg);
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
						}
					}
					if (!strMsg.equalsIgnoreCase("")) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
						return;
					}
					showAttachAction(schedule_dynamicpage_flow.this, gItemAppFile);
					return;
				}

				TraceUtility.traceData(verbose, TAG, "downFileTrigerType = " + downFileTrigerType.name());
				if (isSuccess) {
					TraceUtility.traceData(verbose, TAG, "GetAttachFile.ErrMsg=" + strMsg);
					// A download counts as complete only when there is no error text. The file is
					// copied into the server prefill attachments unless the download was triggered
					// as Other.
					if (isEmptyString(strMsg) && downFileTrigerType != DownFileTrigerType.Other) {
						CopyFile(strFileID, mapFormAttach_FromServer_PreFill, new HashMap<>());
					}
				} else {
					TraceUtility.traceData(verbose, TAG, "GetAttachFile.ErrMsg=" + strMsg);
					if (isEmptyString(strMsg)) {
						strMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
					}
				}

				// In prefill mode, an error asks the user to confirm; otherwise getPreFillByServer
				// goes on to the next file.
				if (downFileTrigerType != DownFileTrigerType.Other) {
					if (!isEmptyString(strMsg)) {
						showGetImageErrorMessage(getString(R.string.msg_GetServerImgPreFill_error_confirm, strMsg));
						return;
					}
					getPreFillByServer();
				}
			}
			//  - 顯示進度對話框 -
			else if (msg.what == 10101) {
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
				if (data.containsKey("AsyncTask")) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
				}
				if (appAsyncTaskCode == null) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
				}
				// The rate defaults to 0 when it is missing. Attachment downloads show a rate
				// dialog titled with the file name, and every other task shows the generic waiting
				// dialog.
				int intRate = data.containsKey("AsyncDialogRate") ? data.getInt("AsyncDialogRate") : 0;
				if (rateDialog != null) {
					if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
						String strFileName = gItemAppFile != null ? gItemAppFile.getFile_name() : "";
						rateDialog.showRateDialog("", appAsyncTaskCode, strFileName + getResources().getString(appAsyncTaskCode.getLoadMsg()), 0, intRate);
					} else {
						rateDialog.showProgressDialog("", appAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
					}
				}
			}
			//  - 關閉進度對話框 -
			else if (msg.what == 10102) {
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
				if (data.containsKey("AsyncTask")) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
				}
				if (appAsyncTaskCode == null) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
				}
				if (rateDialog != null) {
					// The rate dialog is used only for attachment downloads; every other task,
					// including the extended SQLite fetch, closes the progress dialog.
					if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
						rateDialog.dismissRateDialog(appAsyncTaskCode);
					} else if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {
						rateDialog.dismissProgressDialog(appAsyncTaskCode);
					} else {
						rateDialog.dismissProgressDialog(appAsyncTaskCode);
					}
				}
			}
			//  - 更新下載進度 -
			else if (msg.what == 10103) {
				AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;
				if (data.containsKey("AsyncTask")) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
				}
				if (appAsyncTaskCode == null) {
					appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
				}
				int intRate;
				if (data.containsKey("AsyncDialogRate")) {
					intRate = data.getInt("AsyncDialogRate");
				} else {
					intRate = 0;
				}
				TraceUtility.traceData(verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
				// The bar is moved only for attachment downloads and only while the rate dialog is
				// showing, so progress messages for other tasks, or ones that arrive after
				// dismissal, change nothing.
				if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile && rateDialog != null && rateDialog.isShowing()) {
					rateDialog.setRate(appAsyncTaskCode, intRate);
				}
			}
		}
	};


	
	@SuppressLint("HandlerLeak")
	private Handler handler_AttachFile = new Handler() {
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			final Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001: {
					if (alertdig != null) {
						alertdig.dismiss();
					}
					stopThread(mThread_AttachFile);
					// Opening or saving the attachment runs off the UI thread; any earlier
					// attachment thread is stopped first so two requests never overlap on the
					// shared gItemAppFile.
					mThread_AttachFile = new Thread() {
						public void run() {
							String strErrMsg = "";

							ItemListData itemListData = ItemListData
									.convStringToItem(bundle.getString("data"));
							String sItemData = itemListData.getShowData();

							// Key "0" opens the file and key "1" saves it to SD card download; any
							// other key does nothing and shows no error.
							if (itemListData.getKey().equalsIgnoreCase("0")) {
								// The id picked in the dialog must still match gItemAppFile; if
								// the file changed or was cleared, an open error is reported
								// instead.
								if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), sItemData)) {
									AppUtility.emFileType emFType = getFileType(gItemAppFile.getFile_name().toLowerCase());
									// Generic application files need the user to pick a media type
									// first, so they go to the media-type dialog rather than
									// opening directly.
									if (emFType == AppUtility.emFileType.FT_application){
										showMediaTypeSelect(schedule_dynamicpage_flow.this, gItemAppFile);
									}else{
										strErrMsg = openAttachFile(schedule_dynamicpage_flow.this, gItemAppFile, emFType.getType());
									}
								}else{
									// file path ID不相同
									strErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
								}
							} else if (itemListData.getKey().equalsIgnoreCase("1")) {
								strErrMsg = callSaveFileToSDCardDownload(gItemAppFile);
							}

							if (!isEmptyString(strErrMsg)){
								alertDialogHelper.showMessageDialog(getResources()
									.getString(R.string.dlg_ErrorTitle), strErrMsg, false,
									AlertDialogHelper.MessageType.alert);
							}

						}
					};
					mThread_AttachFile.start();
					break;
				}
				case 2004:{
					if (alertdig != null) {
						alertdig.dismiss();
					}
					break;
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_MediaType = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001: {
					// Get ItemListData Data
					if (alertdig != null) {
						alertdig.dismiss();
					}
					String strErrMsg = "";

					ItemListData itemListData = ItemListData
							.convStringToItem(bundle.getString("data"));
					String sItemData = itemListData.getShowData();

					// The media-type choice is applied only to the file still held in gItemAppFile
					// with the same id.
					if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), sItemData)) {
						AppUtility.emMediaType emMType = AppUtility.emMediaType
								.getMediaTypeByCode(itemListData.getKey());
						strErrMsg = openAttachFile(schedule_dynamicpage_flow.this, gItemAppFile, emMType.getTypeCode());
					}else{
						// file path ID不相同
						strErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
					}

					if (!isEmptyString(strErrMsg)){
						alertDialogHelper.showMessageDialog(getResources()
								.getString(R.string.dlg_ErrorTitle), strErrMsg, false,
								AlertDialogHelper.MessageType.alert);
					}
					break;
				}
				case 2004: {
					// Cancelling the media-type dialog drops the held file, so a late selection
					// message falls into the mismatch error branch.
					gItemAppFile = null;
					if (alertdig != null) {
						alertdig.dismiss();
					}
					break;
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_SaveFile = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 70101: {
					// Progress messages may omit the rate; it then defaults to 0.
					int intRate = 0;
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
						intRate = bundle
								.getInt("BUNDLE_File_Dialog_Rate");

					// Set ProgressDialog'Message.
					String sMsg = getResources()
							.getString(R.string.src_uti_msgXSLLoadWaiting);
					if (rateDialog != null)
						rateDialog.showProgressDialog("",
								"File_Save_to_SDCard", sMsg, 0,
								intRate);
					break;
				}
				case 70102: {
					int intRate = 0;
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
						intRate = bundle
								.getInt("BUNDLE_File_Dialog_Rate");

					if (rateDialog != null) {
						rateDialog.closeRateDialog("File_Save_to_SDCard");
					}
					break;
				}
				case 70103: {
					int intRate = 0;
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
						intRate = bundle
								.getInt("BUNDLE_File_Dialog_Rate");
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
					// Rate updates are applied only while the dialog is tracking progress;
					// otherwise they are only traced.
					if (rateDialog != null && rateDialog.isRateTracking()) {
						rateDialog.setRate("File_Save_to_SDCard",
								intRate);
					}
					break;
				}
				case 70104: {
					int intRate = 0;
					if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
						intRate = bundle
								.getInt("BUNDLE_File_Dialog_Rate");
					String sErrMsg = "";
					if (bundle.containsKey("BUNDLE_File_Error_Msg"))
						sErrMsg = bundle
								.getString("BUNDLE_File_Error_Msg");
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
					// Completion with an error still closes the progress dialog before the toast;
					// an empty message means success and shows nothing.
					if (rateDialog != null) {
						rateDialog.closeRateDialog("File_Save_to_SDCard");
					}
					if (!isEmptyString(sErrMsg)) {
						showToast(sErrMsg);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler_preview_Dialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001: {
					// Get ItemListData Data
					if (alertdig != null) {
						alertdig.dismiss();
					}
					ItemListData itemListData = ItemListData
							.convStringToItem(bundle.getString("data"));
					// A null parsed item is ignored and no preview opens.
					if (itemListData != null) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
								"handler_preview_Dialog.itemListData.getKey()=" + itemListData.getKey());
						// Key "1" selects the PDF-style preview; any other key uses the default
						// preview.
						if (isStringEqualsIgnoreCase(itemListData.getKey(), "1")) {
							// 使用相同方式呼出PDF檢視框
							showPDFPreViewByPattern();
						}else{
							showPreView();
						}
					}
					break;
				}
				case 2004: {
					if (alertdig != null) {
						alertdig.dismiss();
					}
					break;
				}
			}
		}
	};

	private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG,
					"mReflushReceiver.getAction = " + intent.getAction());

			if ("ExtendDataPermission"
					.equals(intent.getAction())) {
				showData(ApiJobStatus.syncDBPermission.name());
			} else if ("JobDataRefresh"
					.equals(intent.getAction())) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"BC_JobDataRefresh");

				if(intent.hasExtra("EXTRA_DEL_JOBSN")) {
					String sJobSn = intent.getExtras().getString("EXTRA_DEL_JOBSN");
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"mReflushReceiver.sJobSn=" + sJobSn);

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
							"itemJobsInfo.getJob_sn()=" + strJobSN);

					// The extra is a dot-delimited list of job serials, so the current serial is
					// wrapped in dots before matching; this stops one serial matching inside a
					// longer one. Once matched, the JobDataRefresh handling ends here even when no
					// dialog is shown.
					if (sJobSn.contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT)){
						// The deleted-job dialog is shown only when the guard accepts this job and
						// the receiving context is this screen; result 6 is set before the dialog
						// so the caller sees it even if the dialog closes the screen.
						if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSN) && isSameContext(mContext) ){
							(((Activity) mContext)).setResult(6);
							alertDialogHelper.showMessageDialog(getResources()
										.getString(R.string.dlg_ErrorTitle),
									getResources().getString(
											R.string.schedule_Detail_msg_assigned_del), true,
									AlertDialogHelper.MessageType.alert);
						}
						return;
					}
				}

				if(intent.hasExtra("EXTRA_JOBSN")) {
					// Only a dot is prepended, so this check can match only if the extra value
					// already ends with a dot; without the leading dot the first serial in the
					// list could never match.
					String sJobSn1 = AppConfig.strDOT + intent.getExtras().getString("EXTRA_JOBSN");
					if (sJobSn1.contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT)){
						// The form is treated as gone only when the database reports this job/form
						// pair deleted and the broadcast reaches the same context; cached form
						// data is cleared before result 131 is set and the warning is shown.
						if (AppUtility.baseDBHelper.isAssignFormDeleted(strJobSN, strFormID)
								&& isSameContext(mContext)) {
							clearCacheFormData();
							(((Activity) mContext)).setResult(131);
							alertDialogHelper.showMessageDialog(getResources()
										.getString(R.string.dlg_WarnTitle),
									getResources().getString(
											R.string.assign_form_already_delete), true,
									AlertDialogHelper.MessageType.alert);
						}
					}
				}
			}
		}
	};

    /**
     * Every button shares this listener, so the repeat-click time check, the focus handling and
     * the loading guard apply to all of them, except that the cancel button skips the focus and
     * loading checks.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objectClickListener.onClick================== START");
            long currentTime = (new Date()).getTime();

            // A second click on the same view inside the check interval is dropped, so one tap
            // cannot run a save or send twice.
            if (!isClickOverCheckTime(currentTime, v.getId())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objectClickListener.onClick================== 連續點擊 END");
                return;
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objectClickListener.onClick================== START2");

            // Cancel skips the focus and loading checks so the user can always leave, even while
            // formulas are still calculating.
            if (v.getId() != R.id.include_head_bar_rlLeft) {
                // If this click only resolves a pending field focus, it is consumed and no action
                // runs.
                if (dynamicDataObject.resetPendingFocus(v)) {
                    return;
                }
                if (!dynamicDataObject.claimButtonFocus(v)) {
                    return;
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
                // Saving, deleting or sending while formula fields are still recalculating would
                // act on stale values, so the click is refused with a toast.
                if (dynamicDataObject.isLoading()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                    return;
                }
            }
            hideSoftInputWindow(mContext, v);

            boolean canProcess = false;

            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft: // 取消
                    if (isDataUpdate) {
                        showEixtConfirmMessage();
                    } else {
                        cancelForm();
                    }
                    break;
                case R.id.include_head_bar_rlRight: // 儲存

                    // Change checking is switched off while checkFormData validates and turned
                    // back on afterwards, so validation alone does not count as a user edit. Each
                    // button below keeps this off/on pairing.
                    dynamicDataObject.setChangeCheck(false);

                    // Saving accepts incomplete (emFalse) and number-failed (emNumberFail) forms
                    // as well, so a draft can be kept; any other status blocks the save.
                    emChkDynamicReportStatus checkDynamicReportStatus = checkFormData(false, false, false);
                    switch (checkDynamicReportStatus) {
                        case emTrue:
                        case emFalse:
                        case emNumberFail:
                            canProcess = true;
                            break;
                        default:
                            break;
                    }

                    dynamicDataObject.setChangeCheck(true);

                    if (canProcess) {
                        String checkMessage = FormConditionChecker.getCheckMessage(mItemDynamicForm, itemJobForm.getApp_value(), getResources().getString(R.string.form_send_check_default_msg));

                        // A non-empty condition message only changes the flag passed on; the form
                        // is saved and the screen closed in both branches.
                        if (!isEmptyString(checkMessage)) {

                            // 儲存並離開前檢查是否需要進行簽核流程
                            saveAssignSignFormAndFinish(true);
                        } else {

                            // 儲存並離開前檢查是否需要進行簽核流程
                            saveAssignSignFormAndFinish(false);

                        }


                    } else {
                        // 不處理E Flag 的單子
                        if (itemJobForm != null && "E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                            showLostPrimaryData();
                            break;
                        }
                    }
                    break;
                case R.id.report_dynamicpage_ivDelForm: // 刪除
                    dynamicDataObject.setChangeCheck(false);

                    emChkDynamicReportStatus checkDynamicReportStatus2 = checkFormData(false, false, false);
                    // Delete, unlike save and preview, does not accept emNumberFail, so a form
                    // with number-field errors cannot be deleted from here.
                    switch (checkDynamicReportStatus2) {
                        case emTrue:
                        case emFalse:
                            canProcess = true;
                            break;
                        default:
                            break;
                    }

                    dynamicDataObject.setChangeCheck(true);

                    if (canProcess) {

                        alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                            @Override
                            public void DialogConfrom() {
                                delSingleWriteForm(itemJobForm);
                            }

                            @Override
                            public void DialogClose(boolean isOk) {

                            }
                        });


                        String strErrorMessage;
                        if (mItemDynamicForm != null && !isEmptyString(mItemDynamicForm.getForm_name())) {
                            strErrorMessage = mContext.getString(R.string.schedule_note_dynamicpage_msg_refill, mItemDynamicForm.getForm_name());
                        } else {
                            strErrorMessage = mContext.getString(R.string.schedule_note_dynamicpage_msg_refill, "");
                        }
                        alertDialogHelper.showConfirmDialog(mContext.getString(R.string.dlg_DelTitle), strErrorMessage, false, AlertDialogHelper.MessageType.alert, "確定", "取消");
                    }

                    break;
                case R.id.report_dynamicpage_btnPrev: // 前頁

                    if (mViewPager != null) {

                        // ViewPager handles an index outside its page range itself, so this step
                        // needs no bounds check.
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                    }
                    break;
                case R.id.report_dynamicpage_btnNext:
                    if (mViewPager != null) {

                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    }
                    break;
                case R.id.report_dynamicpage_btnPreview:
                    dynamicDataObject.setChangeCheck(false);

                    emChkDynamicReportStatus checkDynamicReportStatus3 = checkFormData(false, false, false);
                    switch (checkDynamicReportStatus3) {
                        case emTrue:
                        case emFalse:
                        case emNumberFail:
                            canProcess = true;
                            break;
                        default:
                            break;
                    }

                    dynamicDataObject.setChangeCheck(true);

                    if (canProcess) {

                        // The attachments kept per table are merged into the flat lists before the
                        // preview, so the preview shows table attachments too.
                        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);

                        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);

                        showPreViewDialog();

                    } else {
                        // 不處理E Flag 的單子
                        if (itemJobForm != null && "E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                            showLostPrimaryData();
                            break;
                        }
                    }

                    break;

                case R.id.report_dynamicpage_btnSend:

                    // 不允許新增附件時檢查是否有新增附件


                    if (!isCanAttachFile) {
                        if(shouldShowStorageLimitAlert(lstFormAttach, mapTableAttach)){
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                            return;
                        }

                    }

                    dynamicDataObject.setChangeCheck(false);

                    // Only send passes true as the third flag, and only emTrue lets it go on;
                    // incomplete and number-failed forms are both refused.
                    checkDynamicReportStatus3 = checkFormData(false, false, true);
                    switch (checkDynamicReportStatus3) {
                        case emTrue:
                            canProcess = true;
                            break;
                        case emFalse:
                            break;
                        case emNumberFail:
                            break;
                        default:
                            break;
                    }

                    dynamicDataObject.setChangeCheck(true);

                    if (canProcess) {

                        // getIsFinish is read without a null check here, so itemJobForm and its
                        // finish flag must be set before send can pass validation.
                        if (itemJobForm.getIsFinish().equalsIgnoreCase("Y")) {

                            // 已完工單
                            String checkMessage = FormConditionChecker.getCheckMessage(mItemDynamicForm, itemJobForm.getApp_value(), getResources().getString(R.string.form_send_check_default_msg));
                            if (!isEmptyString(checkMessage)) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), checkMessage, false, AlertDialogHelper.MessageType.alert);
                            } else {
                                // The merge happens just before sending, so table attachments
                                // added since the last preview are included.
                                lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                                lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);

                                // The form's modify time is copied onto the job form before the
                                // send, so the record carries the form version it was filled
                                // against.
                                itemJobForm.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());
                                ItemAppStatus itemAppStatus = AppUtility.dataprocess.sendJobForm(strJobSN, itemJobForm, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);

                                // A status of "0" means the send succeeded. The pending new-file
                                // lists are then cleared and the data is marked saved and
                                // unchanged, so cancelling afterwards does not ask to confirm.
                                if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                                    isSaveData = true;
                                    isDataUpdate = false;
                                    lstNewFile.clear();
                                    lstNewAppFile.clear();
                                    if (mItemDynamicForm.getRequired_assign_agent()) {
                                        setAssignData();
                                    } else {
                                        // The status check starts only when no other API step is
                                        // running. The status is set before the call so a second
                                        // send cannot start it again.
                                        if (nowApiJobStatus == ApiJobStatus.none) {
                                            nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                                            chkSignFormStatus();
                                        }
                                    }
                                } else {
                                    showSendErrorMessage(itemAppStatus);
                                }
                            }
                        } else {

                            // The job is not marked Y (finished), so the send is refused. The
                            // message is chosen in this order: zero hours replaces it, then the
                            // number-field error trace, then the table minimum-rows error, and at
                            // most one detail is added.
                            String strErrorMessage = getResources().getString(R.string.dynamicpage_msg_form_not_finish);

                            if (isHoursZero()) {
                                strErrorMessage = getHoursErrMessage();
                            } else if (mNumberFieldError != null) {
                                strErrorMessage += "\n" + mNumberFieldError.getErrtrace();
                            } else if (!AppUtility.isEmptyString(mTableMinRowsError)) {
                                strErrorMessage += "\n" + mTableMinRowsError;
                            }

                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), strErrorMessage, false, AlertDialogHelper.MessageType.alert);
                        }
                    } else {
                        // 不處理E Flag 的單子
                        if (itemJobForm != null && "E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                            showLostPrimaryData();
                            break;
                        }

                        // Same message order as the unfinished-job case above, used when
                        // validation did not return emTrue.
                        String strErrorMessage = getResources().getString(R.string.dynamicpage_msg_form_not_finish);

                        if (isHoursZero()) {
                            strErrorMessage = getHoursErrMessage();
                        } else if (mNumberFieldError != null) {
                            strErrorMessage += "\n" + mNumberFieldError.getErrtrace();
                        } else if (!AppUtility.isEmptyString(mTableMinRowsError)) {
                            strErrorMessage += "\n" + mTableMinRowsError;
                        }


                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), strErrorMessage, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
            }
        }
    };

    /**
     * Callback bridge from DynamicDataObject back to this activity: it receives table edits,
     * image, file, signature, QR code and location clicks, and formula triggers, and keeps this
     * activity's copies of the table maps in step with the rendered form.
     */
    private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void setTableEdit(ItemDynamicTableRow aItemDynamicTableRow, ItemDynamicSections aItemDynamicSections, TableLayout aTableLayout, TableRow mTableRow, HashMap<String, ItemDynamicTable> aMapTableValue, boolean aFlagChkEnable, String aTableSN, int aImageViewId) {
            // The incoming map replaces the activity's table values, so later saves and edits read
            // the same map the rendered table was built from.
            mapTableValue = aMapTableValue;
            // A null row means no existing row was passed, so both branches below open the editor
            // fully enabled and deletable.
            if (mTableRow != null) {
                boolean mItemRowEnable = false;
                boolean mItemRowDelable = false;
                // For an existing row, only a ForceLock value of "Y" (any case) sets the enable
                // flag; the delete flag stays false, so an existing row is never offered for
                // deletion here.
                if (aItemDynamicTableRow.getRow_ForceLock().equalsIgnoreCase("Y")) {
                    mItemRowEnable = true;
                }

                // The title edit icon opens the batch editor for the whole table; any other image
                // id opens the single-row editor.
                if (aImageViewId == R.id.tag_title_edit_icon) {
                    showEidtBatchView(
                            false,
                            aItemDynamicTableRow,
                            aItemDynamicSections,
                            mItemRowEnable,
                            aFlagChkEnable,
                            mItemRowDelable,
                            aTableSN,
                            aMapTableValue);
                } else {
                    showEidtTableRowView(
                            aItemDynamicTableRow,
                            aItemDynamicSections,
                            mItemRowEnable,
                            aFlagChkEnable,
                            mItemRowDelable,
                            aTableSN);
                }
            } else {
                // With no row, enable and delete are passed as true whatever the ForceLock value
                // would be.
                if (aImageViewId == R.id.tag_title_edit_icon) {
                    showEidtBatchView(
                            false,
                            aItemDynamicTableRow,
                            aItemDynamicSections,
                            true,
                            aFlagChkEnable,
                            true,
                            aTableSN,
                            aMapTableValue);
                } else {
                    showEidtTableRowView(
                            aItemDynamicTableRow,
                            aItemDynamicSections,
                            true,
                            aFlagChkEnable,
                            true,
                            aTableSN);
                }
            }
        }

        @Override
        public void showFixedImage(ImageView vImageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose,
                    TAG,
                    "imageView is null = " + (null == vImageView));
            if (vImageView != null) {
                String id = (String) vImageView.getTag(R.id.tag_fixed_img_file_id);
                // Views without a fixed-image file id are left untouched, with no image data tag
                // set.
                if (id != null && !id.equalsIgnoreCase("")) {
                    String img_path = imageFileUtility_formfix.getBigPhotoPath() + "/" + id;

                    ItemFormAttach form_attach = new ItemFormAttach();
                    form_attach.setFile_id(id);
                    // The form serial is filled from the job's serial, not a form serial.
                    form_attach.setForm_sn(itemJobForm.getJob_sn());
                    form_attach.setForm_id(itemJobForm.getForm_id());
                    form_attach.setReply_user_id("");
                    form_attach.setAtt_path(id);
                    form_attach.setAtt_url(AppUtility.dataprocess.getAttUrl(id));
                    form_attach.setAtt_thumbnail(AppUtility.dataprocess.getAttThumbnailUrl(id));
                    form_attach.setAtt_desc("");
                    form_attach.setApp_is_download("N");
                    form_attach.setApp_is_download_tb("N");
                    // Marked as already uploaded because the fixed image comes from the form
                    // definition, not from the user.
                    form_attach.setApp_is_upload("Y");
                    form_attach.setApp_sourcepath("");

                    // The existence check is made on the big-photo path, but the drawable set on
                    // the view is the small version for the same id.
                    if (ImageFileUtility.fileExists(img_path)) {
                        vImageView.setImageDrawable(imageFileUtility_formfix.getSmallDrawable(id));
                        form_attach.setApp_is_download("Y");
                        form_attach.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage mItemLoadImage = new ItemLoadImage();
                        mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        mItemLoadImage.setItemAtt(form_attach);
                        mItemLoadImage.setView(vImageView);
                        try {
                            // The loaded drawable is not kept; the call only probes whether a
                            // drawable can be allocated, and an OutOfMemoryError marks the entry
                            // as failed instead of pending.
                            ContextCompat.getDrawable(mContext, R.drawable.loadingimg);
                            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError e) {
                            ContextCompat.getDrawable(mContext, R.drawable.loadfail);
                            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }

                        // The view stores its index into lstItemLoadImage, taken before the add,
                        // so the list must only grow while these indices are in use; removing or
                        // reordering entries would shift every stored index.
                        vImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                        lstItemLoadImage.add(mItemLoadImage);
                    }
                    // Set on both paths, so a click handler can always read the attachment from
                    // this tag once an id exists.
                    vImageView.setTag(R.id.tag_image_data, form_attach);
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View v) {
            // 固定圖片點擊時事件
            imageAttachRunner.triggerShowImage(v, true);
        }

        @Override
        public void calcHours(View view, boolean aFlagFinishAction) {

        }

        @Override
        public void onDataChage(boolean aFlagChange) {
            // Only a real change is reacted to; a false flag leaves isDataUpdate as it was.
            if (aFlagChange) {
                // An existing signature no longer matches the edited data, so the user is told to
                // sign again.
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                // Marks the page as modified so the unsaved-change handling elsewhere sees it.
                isDataUpdate = true;
            }
        }

        @Override
        public void setRadioDataNotFind(String aDataTag) {
            // (無)QRCode 找不到對應的資料，重新掃描時的訊息提示
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void runForumla_afterTextChanged(View editView, Editable s, boolean aFlagChkForm) {
            // Formula evaluation runs only after dynamicDataObject exists; events that arrive
            // before that are dropped.
            if (dynamicDataObject != null)
                dynamicDataObject.runTextChanged(lstObject, mapObjectIdx, editView, s.toString(), aFlagChkForm);
        }

        @Override
        public void runForumla_onFocusChange(View editView, boolean aHasFocus) {
            if (dynamicDataObject != null)
                dynamicDataObject.runFocusChanged(lstObject, mapObjectIdx, editView, aHasFocus);
        }

        @Override
        public void onImageItemClear(ImageView v) {
            imageAttachRunner.onImageItemClear(v);
        }

        @Override
        public void onExendDBFileNotFound(String aItemTag, ArrayList<ItemAppAssociatedObject> lstNotFound) {
            // The list is cloned so later changes made by the caller to its own list do not alter
            // the stored error items.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) lstNotFound.clone();
            showExtendErrorFromDataChange(aItemTag);
        }

        @Override
        public void setQueryExendDBFail(String aMessage) {
            // Message is shown cut to at most 100 characters.
            showToastByMaxLen(aMessage, 100);
        }

        @Override
        public void onExendDBTextChangeStart() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            // The loading dialog opened here is closed only in onExendDBTextChangeFinish, so every
            // start must be followed by a finish call.
            showLoading(schedule_dynamicpage_flow.this, LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean aIsSuccess) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + aIsSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "(vwBtnFocus!=null)=" + (dynamicDataObject.getView() != null));
            // On success the click that was waiting for the lookup is replayed; the click-time
            // guard is reset first so the replayed click is not rejected as too soon.
            if (aIsSuccess) {
                if (dynamicDataObject.getView() != null) {
                    dynamicDataObject.resetClickTime();
                    dynamicDataObject.getView().performClick();
                }
            }
            // The pending view is cleared and the loading dialog closed on both success and
            // failure.
            dynamicDataObject.clearPendingView();
            closeLoading();
        }

        @Override
        public void setLocateOnClick(EditText aEditText) {
            // Debounces repeated taps by click time.
            if (!isClickOverCheckTime(new Date().getTime())) return;
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome result = checkServerTimeByLastResultOffline(mContext, null);
            boolean autoTimeZone = isTimeZoneAuto(mContext);

            // Location punch is refused when the user has the punch-time permission and either
            // automatic time zone is off or the last offline server-time check looks suspicious;
            // the suspicious-time message takes priority over the time-zone message.
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time) && (!autoTimeZone || (result != null && result.suspicious))) {
                String message = getResources().getString(R.string.err_TimeZoneAutoErr);
                if (result != null && result.suspicious) {
                    message = getLastCheckDecisionErrMsg(mContext, result);
                }
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), message, false, AlertDialogHelper.MessageType.alert);
                return;
            }

            // The target field is stored before the map request so the location result knows which
            // EditText to fill.
            mEditText = aEditText;
            getMapLocation(null, MapType.DynamicSetRoadScope);
        }

        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems aItemForm) {
            ImageView iv = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (iv != null) {
                // Signature type "1" may only be signed once the form is complete; any other type,
                // including a missing tag read as "", opens the signature pad directly.
                String clsType = (String) iv.getTag(R.id.tag_sinature_type);
                if (clsType == null)
                    clsType = "";
                if (clsType.equalsIgnoreCase("1")) {
                    // The image view is remembered only when the pad actually opens, so a blocked
                    // attempt leaves the previous target in place.
                    if (isWriteFinishWithoutSign()) {
                        showSignature(aItemForm.getItem_title(), clsType);
                        mImageViewSignature = iv;
                    } else {
                        // A number-field error takes precedence; otherwise a table minimum-rows
                        // error is shown in a dialog, and with neither only a short toast is
                        // shown.
                        if (mNumberFieldError != null) {
                            String msg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish_number) + "\n" + mNumberFieldError.getErrtrace();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), msg, false, AlertDialogHelper.MessageType.alert);

                        } else {
                            String msg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                            if (!AppUtility.isEmptyString(mTableMinRowsError)) {
                                msg += "\n" + mTableMinRowsError;
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), msg, false, AlertDialogHelper.MessageType.alert);
                            } else {
                                showToast(msg, Gravity.BOTTOM);
                            }
                        }
                    }
                } else {
                    showSignature(aItemForm.getItem_title(), clsType);
                    mImageViewSignature = iv;
                }
            }
        }

        @Override
        public void showImageItem(View view, String mUUID) {
            ImageView iv = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (iv != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.imageView = " + iv.hashCode());

                // The crash-recover flag and the server prefill map decide where showImage looks
                // for the attachment.
                DownloadConfig downloadConfig = new DownloadConfig(
                        isCrashRecover,
                        null,
                        mapFormAttach_FromServer_PreFill,
                        downFileTrigerType
                );
                imageAttachRunner.showImage(iv, view, mUUID, downloadConfig);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "showImageItem.imageView is null，無法顯示圖片");
            }
        }

        @Override
        public void setImageItemOnClick(View v, ItemDynamicItems aItemForm, boolean aIsWaterMark) {
            // Per-click state is reset first so values from a previous image item do not leak into
            // this pick.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;
            // set watermark data
            if ((infoItemAppWaterMarkData != null) && (infoItemAppWaterMarkData.data != null)) {
                // Previous watermark entries are cleared even when this click ends up only viewing
                // an image.
                infoItemAppWaterMarkData.data.clear();
            }

            isHasLocation = false;
            ImageView iv = (ImageView) v.getTag(R.id.tag_image_view_main);
            if (iv != null) {
                // A missing read-only tag counts as read-only, so untagged images can only be
                // viewed.
                Boolean isReadOnly = true;
                if (iv.getTag(R.id.tag_item_isReadonly) != null) {
                    isReadOnly = (Boolean) iv.getTag(R.id.tag_item_isReadonly);
                }
                if (isReadOnly) {
                    // 唯讀狀態
                    imageAttachRunner.triggerShowImage(iv, false);
                    return;
                }

                // An empty image starts capture or pick; an image that already has a drawable is
                // opened for viewing.
                if (iv.getDrawable() == null) {
                    // 無圖片時，走拍照/選取拍照邏輯
                    if (isCanAttachFile) {
                        mImageViewPhoto = iv;
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setImageItemOnClick.mImageItemData=" + mImageViewPhoto.getId());

                        HashMap<String, String> attrsMap = aItemForm.getItem_attrsMap();
                        // Missing camera and album watermark settings get their defaults before
                        // being copied into mapAttrWMSrc. The put uses the enum name() while
                        // lookups use getCode(), so the defaults are found only when the two
                        // match.
                        if (attrsMap != null && !attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                            // set watermark default
                            ItemAppWaterMarkData.WaterMarkSettings setting_camera = ItemAppWaterMarkData.WaterMarkSettings.watermark_camera;
                            attrsMap.put(setting_camera.name(), setting_camera.getDef());
                        }

                        mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));

                        // attrsMap is dereferenced here without the null check used just above, so
                        // an item without attributes is expected to reach this point with a
                        // non-null map.
                        if (!attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                            // set watermark default
                            ItemAppWaterMarkData.WaterMarkSettings setting_album = ItemAppWaterMarkData.WaterMarkSettings.watermark_album;
                            attrsMap.put(setting_album.name(), setting_album.getDef());
                        }
                        mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));
                        // photoSrc is false only when photo_src is present and equals "1"; a
                        // missing or any other value gives true.
                        boolean photoSrc = (attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode())
                                && attrsMap.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()).equalsIgnoreCase("1")) ? false : true;
                        // mapAttrWMSrc has just received two entries, so this check always passes;
                        // the real gate is the "Y" test below on camera or album.
                        if (mapAttrWMSrc.size() > 0) {
                            // 相機或相簿設定需加浮水印時，設定浮水印資料
                            if ((mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y"))
                                    || (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y"))) {
                                // 判斷是否有 watermark 屬性，如果有，設定浮水印模板
                                if (attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                    String sJson = attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                    // A new watermark data object replaces the one cleared above,
                                    // and is filled from the item's watermark JSON template.
                                    infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                                    ItemAppWaterMark mItemAppWaterMark = new ItemAppWaterMark(sJson);
                                    List<ItemAppWaterMarkData> mItemAppWaterMarkDatas = mItemAppWaterMark.getItemAppWaterMarkData();
                                    infoItemAppWaterMarkData.data.addAll(mItemAppWaterMarkDatas);
                                    // The location flag is raised only when the template contains
                                    // the system location token, so the capture flow knows to
                                    // fetch a position.
                                    if (sJson != null)
                                        isHasLocation = sJson.contains("|sys|[location]");
                                }

                                // 判斷是否有 watermark_color 屬性，如果有，設定浮水印文字顏色
                                if (attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()) &&
                                        !attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()).equalsIgnoreCase("")) {
                                    String mVal_Color = aItemForm.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                    // The watermark colour is saved as an app parameter rather
                                    // than held on the watermark object.
                                    appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, mVal_Color, true, false);
                                }

                                // 判斷是否有 watermark_size 屬性，如果有，設定浮水印文字大小
                                if (attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()) &&
                                        !attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()).equalsIgnoreCase("")) {
                                    String mVal_Size = aItemForm.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());
                                    // The size is applied only when a template was parsed on this
                                    // click or kept from an earlier one, and only when the value
                                    // is numeric with a decimal point allowed.
                                    if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(mVal_Size)) {
                                        infoItemAppWaterMarkData.watermark_size = Float.parseFloat(mVal_Size);
                                    }
                                }
                            }
                        }

                        // The no-compress flag is read from the clicked view, not from the image
                        // view held in its tag.
                        boolean noCompress = false;
                        if (v.getTag(R.id.tag_item_photo_no_compress) != null) {
                            noCompress = (Boolean) v.getTag(R.id.tag_item_photo_no_compress);
                        }
                        doPickPhotoAction(photoSrc, aIsWaterMark, noCompress);
                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    }
                } else {
                    imageAttachRunner.triggerShowImage(iv, false);
                }
            }
        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> aMapTableValue, HashMap<String, TableLayout> aMapTableObject, HashMap<String, String> aMapColObjTableSn) {
            mapTableValue = aMapTableValue;
            mapTableObject = aMapTableObject;
            mapColObjTableSn = aMapColObjTableSn;
        }

        @Override
        public void setQRCodeScanOnClick(EditText aEditText) {
            mEditText = aEditText;
            showQRcodeScan();
        }

        @Override
        public void setTableImageOnClick(View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (null != v));
            ImageView vImageView = (ImageView) v.getTag(R.id.tag_image_view_main);
            // The image is shown only when the runner does not fall back to the item's own source
            // and the tagged image view exists.
            if (!imageAttachRunner.forceItemSourceFallback(vImageView) && vImageView != null) {
                imageAttachRunner.triggerShowImage(vImageView, false);
            }
        }

        @Override
        public void setMapTableImageChange(String aClm_Tag) {
            //取消多餘的請求圖片動作
            service.shutdownNow();
            imageAttachRunner.clearTableImageQueue(aClm_Tag);
        }

        @Override
        public void setFileItemDetete(View vFileView) {
            // 刪除檔案動作
            if (vFileView != null) {
                mFileView = vFileView;
                // The file view is cleared and its file recorded in lstDelAppFile so the deletion
                // can be applied later.
                dynamicDataObject.clearFileView(vFileView, lstDelAppFile);
                gItemAppFile = null;
            }
            // Set even when the view is null, so a delete request always counts as a change.
            isDataUpdate = true;
        }

        @Override
        public void setFileItemObject(View v, String aFileInfo) {
            // Resolves the file shown in a form file field: first from lstItemAppFile by file id,
            // then from the view's own tag, then from the cache or base database, and finally from
            // the parts of the stored value.
            ItemAppFile mItemAppFileData = null;
            LinearLayout viewMain = (LinearLayout) v.getTag(R.id.tag_file_view_main_obj);
            if (viewMain != null) {
                if (aFileInfo != null && !aFileInfo.equalsIgnoreCase("")) {
                    String sIndetifyKey = "";
                    String[] aFileArray = dynamicDataObject.splitValue(aFileInfo);

                    if (aFileArray == null) {
                        sIndetifyKey = "";
                    } else {
                        // The first part of the split value is the file id used as the lookup key.
                        sIndetifyKey = aFileArray[0];
                    }

                    if (!isEmptyString(sIndetifyKey)) {
                        if (lstItemAppFile != null) {
                            for (ItemAppFile mAppFile : lstItemAppFile) {
                                if (mAppFile.getFile_id().equalsIgnoreCase(sIndetifyKey)) {
                                    mItemAppFileData = mAppFile;
                                    break;
                                }
                            }
                        }

                        if (mItemAppFileData == null) {
                            // 無資料時，從Form中取得資料
                            mItemAppFileData = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                            if (mItemAppFileData == null) {
                                // After a crash recovery the file record is read from the cache
                                // database; otherwise it comes from the base database.
                                if (isCrashRecover)
                                    mItemAppFileData = AppUtility.cacheDBHelper.getItemAppFile(sIndetifyKey);
                                else
                                    mItemAppFileData = AppUtility.baseDBHelper.queryItemAppFile(sIndetifyKey);
                            }
                        }

                        if (mItemAppFileData == null) {
                            // Built from the stored value, where parts 0, 1 and 2 are file id,
                            // name and size; it is marked as waiting to upload with order 0 and
                            // the current time.
                            mItemAppFileData = new ItemAppFile();
                            mItemAppFileData.setFile_id(aFileArray[0]);
                            mItemAppFileData.setFile_name(aFileArray[1]);
                            mItemAppFileData.setFile_size(aFileArray[2]);
                            mItemAppFileData.setAtt_url(AppUtility.dataprocess.getAttUrl(aFileArray[0]));
                            mItemAppFileData.setAtt_desc("");
                            mItemAppFileData.setFile_cache_path("");
                            mItemAppFileData.setFile_job_sn(strJobSN);
                            mItemAppFileData.setFile_trace_sn("");
                            mItemAppFileData.setFile_form_sn(strFormSN);
                            mItemAppFileData.setFile_form_id(strFormID);
                            mItemAppFileData.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            mItemAppFileData.setApp_orderby(0);
                            mItemAppFileData.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                }

                // 顯示檔案資料動作
                TextView textViewItemsEdit_obj = (TextView) viewMain.getTag(R.id.tag_file_view_hint_obj);
                ImageView ic_del = (ImageView) viewMain.getTag(R.id.tag_file_view_delicon_obj);
                TextView fileNameText = (TextView) viewMain.getTag(R.id.tag_file_view_filename_obj);
                TextView fileSizeText = (TextView) viewMain.getTag(R.id.tag_file_view_filesize_obj);

                // A file is displayed only when both a record was found and imageFileUtility is
                // set; otherwise the field is reset to its empty hint state.
                if (mItemAppFileData != null && imageFileUtility != null) {
                    // A clone is stored so later edits to the view's data do not change the record
                    // in lstItemAppFile.
                    v.setTag(R.id.tag_file_view_filedata, mItemAppFileData.buildClone());
                    if (fileNameText != null) {
                        fileNameText.setText(mItemAppFileData.getFile_name());
                        fileNameText.setVisibility(View.VISIBLE);
                    }
                    if (fileSizeText != null) {
                        fileSizeText.setText(mItemAppFileData.getFile_size());
                        fileSizeText.setVisibility(View.VISIBLE);
                    }
                    if (ic_del != null)
                        ic_del.setVisibility(View.VISIBLE);
                    if (textViewItemsEdit_obj != null)
                        textViewItemsEdit_obj.setVisibility(View.GONE);
                    viewMain.setVisibility(View.VISIBLE);
                } else {
                    v.setTag(R.id.tag_file_view_filedata, null);
                    if (ic_del != null)
                        ic_del.setVisibility(View.GONE);
                    if (textViewItemsEdit_obj != null)
                        textViewItemsEdit_obj.setVisibility(View.VISIBLE);
                    if (fileNameText != null)
                        fileNameText.setText("");
                    if (fileSizeText != null)
                        fileSizeText.setText("");
                    // INVISIBLE keeps the field's space so the layout does not shift when no file
                    // is attached.
                    viewMain.setVisibility(View.INVISIBLE);
                }

                // In read-only mode the delete icon and hint are always hidden; the field stays
                // clickable only when a file exists to open.
                if (v.getTag(R.id.tag_item_isReadonly) != null && (Boolean) v.getTag(R.id.tag_item_isReadonly)) {
                    if (ic_del != null)
                        ic_del.setVisibility(View.GONE);
                    if (textViewItemsEdit_obj != null)
                        textViewItemsEdit_obj.setVisibility(View.GONE);

                    if (mItemAppFileData == null) {
                        v.setEnabled(false);
                    } else {
                        v.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void showTableFileItem(View v, String aClmTag, String aFileInfo, boolean aIsCrashRecover) {
            ItemAppFile mItemAppFileData = null;
            LinearLayout viewMain = (LinearLayout) v.getTag(R.id.tag_file_view_main_obj);
            if (viewMain != null) {
                // 顯示檔案資料動作
                TextView textViewItemsEdit_obj = (TextView) viewMain.getTag(R.id.tag_file_view_hint_obj);
                ImageView ic_del = (ImageView) viewMain.getTag(R.id.tag_file_view_delicon_obj);
                TextView fileNameText = (TextView) viewMain.getTag(R.id.tag_file_view_filename_obj);
                TextView fileSizeText = (TextView) viewMain.getTag(R.id.tag_file_view_filesize_obj);


                if (aFileInfo != null && !aFileInfo.equalsIgnoreCase("")) {
                    String sIndetifyKey = "";
                    String[] aFileArray = dynamicDataObject.splitValue(aFileInfo);

                    if (aFileArray == null) {
                        sIndetifyKey = "";
                    } else {
                        sIndetifyKey = aFileArray[0];
                    }

                    int mPos = -1;
                    // A column with no entry starts from an empty list, so the first file for that
                    // column creates its list.
                    List<ItemAppFile> mItemAppFiles = new ArrayList<>();
                    if (mapTableItemAppFile.containsKey(aClmTag)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.containsKey(aTableSN)=" + aClmTag);
                        mItemAppFiles = mapTableItemAppFile.get(aClmTag);
                    }

                    for (int i = 0; i < mItemAppFiles.size(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemAppFile.getFile_id()=" + mItemAppFiles.get(i).getFile_id());
                        if (mItemAppFiles.get(i).getFile_id().equalsIgnoreCase(sIndetifyKey)) {
                            mPos = i;
                            mItemAppFileData = mItemAppFiles.get(i);
                            break;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (mItemAppFileData == null));
                    if (mItemAppFileData == null) {
                        // 無資料時，從Form中取得資料
                        mItemAppFileData = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                        if (mItemAppFileData == null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                            if (aIsCrashRecover)
                                mItemAppFileData = AppUtility.cacheDBHelper.getItemAppFile(sIndetifyKey);
                            else
                                mItemAppFileData = AppUtility.baseDBHelper.queryItemAppFile(sIndetifyKey);
                        }

                        if (mItemAppFileData == null) {
                            mItemAppFileData = new ItemAppFile();
                            mItemAppFileData.setFile_id(aFileArray[0]);
                            mItemAppFileData.setFile_name(aFileArray[1]);
                            mItemAppFileData.setFile_size(aFileArray[2]);
                            mItemAppFileData.setAtt_url(AppUtility.dataprocess.getAttUrl(aFileArray[0]));
                            mItemAppFileData.setAtt_desc("");
                            mItemAppFileData.setFile_cache_path("");
                            mItemAppFileData.setFile_job_sn(strJobSN);
                            mItemAppFileData.setFile_trace_sn("");
                            mItemAppFileData.setFile_form_sn(strFormSN);
                            mItemAppFileData.setFile_form_id(strFormID);
                            mItemAppFileData.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            mItemAppFileData.setApp_orderby(0);
                            mItemAppFileData.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }

                    // mPos stays -1 when no match was found by id, so the record is appended;
                    // otherwise it replaces the matched entry in place.
                    if (mPos == -1) {
                        mItemAppFiles.add(mItemAppFileData);
                    } else {
                        mItemAppFiles.set(mPos, mItemAppFileData);
                    }
                    mapTableItemAppFile.put(aClmTag, mItemAppFiles);
                }

                if (mItemAppFileData != null && imageFileUtility != null) {
                    v.setTag(R.id.tag_file_view_filedata, mItemAppFileData.buildClone());
                    // Unlike the form field, a table cell is enabled or disabled by whether a file
                    // exists, even when not read-only.
                    v.setEnabled(true);
                    if (fileNameText != null) {
                        fileNameText.setText(mItemAppFileData.getFile_name());
                        fileNameText.setVisibility(View.VISIBLE);
                    }
                    if (textViewItemsEdit_obj != null)
                        textViewItemsEdit_obj.setVisibility(View.GONE); // 表格由於寬度因素，不顯示編輯/刪除及附件檔提示字眼
                    viewMain.setVisibility(View.VISIBLE);
                } else {
                    v.setTag(R.id.tag_file_view_filedata, null);
                    // The cell is disabled when empty, so an empty cell in a table cannot start a
                    // file pick from this view.
                    v.setEnabled(false);
                    if (ic_del != null)
                        ic_del.setVisibility(View.GONE);
                    if (textViewItemsEdit_obj != null)
                        textViewItemsEdit_obj.setVisibility(View.GONE); // 表格由於寬度因素，不顯示編輯/刪除及附件檔提示字眼
                    if (fileNameText != null)
                        fileNameText.setText("");
                    if (fileSizeText != null)
                        fileSizeText.setText("");
                    viewMain.setVisibility(View.INVISIBLE);
                }

                if (v.getTag(R.id.tag_item_isReadonly) != null && (Boolean) v.getTag(R.id.tag_item_isReadonly)) {
                    if (ic_del != null) ic_del.setVisibility(View.GONE);
                    if (textViewItemsEdit_obj != null) textViewItemsEdit_obj.setVisibility(View.GONE);

                    if (mItemAppFileData == null) {
                        v.setEnabled(false);
                    } else {
                        v.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void showTableImageItem(View View, String aClmTag, String mUUID, boolean aIsCrashRecover) {
            // The crash-recover flag comes from the caller here, not from the activity field used
            // by showImageItem.
            DownloadConfig downloadConfig = new DownloadConfig(
                    aIsCrashRecover,
                    null,
                    mapFormAttach_FromServer_PreFill,
                    downFileTrigerType
            );
            imageAttachRunner.showTableImage(View, aClmTag, mUUID, downloadConfig);
        }

        @Override
        public void setFileItemOnClick(View v) {
            if (v != null) {
                ItemAppFile mItemAppFileData = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                // 若是唯讀狀態，且該清單無附檔，則不需要進入點擊事件介面
                if (v.getTag(R.id.tag_item_isReadonly) != null && (Boolean) v.getTag(R.id.tag_item_isReadonly) && mItemAppFileData == null) {
                    return;
                }
                mFileView = v;
                // Cleared so a new pick is not treated as an edit of the previously opened file.
                gItemAppFile = null;
                if (mItemAppFileData == null) {
                    if (isCanAttachFile) {
                        String fileSrcVal = null;
                        // The source type is read only when the tag is a String; an unknown value
                        // keeps the last fileActionType chosen, starting from file.
                        if (v.getTag(R.id.tag_file_src_type) instanceof String) {
                            fileSrcVal = (String) v.getTag(R.id.tag_file_src_type);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + fileSrcVal);
                        // 依附件欄位屬性設定決定要顯示的選項
                        if (fileSrcVal != null) {
                            if (fileSrcVal.equals(AppUtilityEnum.FileActionType.both.getType())) {
                                fileActionType = AppUtilityEnum.FileActionType.both;
                            } else if (fileSrcVal.equals(AppUtilityEnum.FileActionType.video.getType())) {
                                fileActionType = AppUtilityEnum.FileActionType.video;
                            } else if (fileSrcVal.equals(AppUtilityEnum.FileActionType.file.getType())) {
                                fileActionType = AppUtilityEnum.FileActionType.file;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileActionType: " + fileActionType.getCode());
                        List<String> permission = new ArrayList<>();
                        // Write storage permission is requested only on API 28 and below; newer
                        // versions pick files without it.
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                // Permission is not granted
                                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                        if (!permission.isEmpty()) {
                            String[] grs = new String[permission.size()];
                            grs = permission.toArray(grs);
                            // Request code 7002 must match the permission result handler, which
                            // continues the file pick once permission is granted.
                            ActivityCompat.requestPermissions(schedule_dynamicpage_flow.this, grs, 7002);
                        } else {
                            doPickFileAction(fileActionType);
                        }
                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    }
                } else {
                    // An existing file is kept as the current item and opened instead of starting
                    // a new pick.
                    gItemAppFile = mItemAppFileData;
                    callFileProcess(mItemAppFileData);
                }
            }
        }

    };

	private String gsG_Form_id = "";

	private List<String> lstProcLoading = new ArrayList<>();

	private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

	/* Handler */
	private Handler handler_Dialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			BaseBundle bundle = msg.getData();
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

				ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
				// Keys "2" and "3" mean original size, and "0" and "2" mean camera; so "0" is
				// camera resized, "1" is gallery resized, "2" is camera original and "3" is
				// gallery original.
				if (itemListData.getKey().equalsIgnoreCase("2") || itemListData.getKey().equalsIgnoreCase("3")) {
					isOriginal_g = true;
				} else {
					isOriginal_g = false;
				}

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal_g);
				if (itemListData.getKey().equalsIgnoreCase("0") || itemListData.getKey().equalsIgnoreCase("2")) {
					// The camera is opened only when external storage is mounted; otherwise an
					// error dialog is shown.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						doTakePhoto(); 	//直接進入相機程式
					} else{
						showOther(getResources().getString(R.string.schedule_note_photo_msgtitle), getResources().getString(R.string.schedule_note_photo_err_without_sd));
					}
				} else if (itemListData.getKey().equalsIgnoreCase("1") || itemListData.getKey().equalsIgnoreCase("3")) {
					doPickPhotoFromGallery();		// 從相簿中選擇
				}
				break;
			}
		}
	};

	private Handler handler_file_picker_Dialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			BaseBundle bundle = msg.getData();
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
				ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
				// Key "1" opens the file picker, and any other key records video.
				if (itemListData.getKey().equalsIgnoreCase("1")) {
					showFileSelect();
				} else {
					doTakeVideo();
				}
				break;
			}
		}
	};

	DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			cancleGetLocation();
		}
	};

	OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {
		@Override
		public void onChangeDBAllDoneEnd() {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
			runOnUiThread(new Runnable() {
				public void run() {
					// Once the database swap finishes, a download error closes progress and
					// reports it. Otherwise, pending not-found items are retried first, and the
					// data is shown only when none remain.
					if (AppUtility.baseDBHelper.isFormDbUpdateNeeded(gsG_Form_id, true)) {
						if (rateDialog != null && rateDialog.isDialogShowing()) {
							rateDialog.closeAllRateDialog();
						}
						showExtendErrorFromDownLoad("");
					} else {
						if (lstErrorItemNotFound != null && lstErrorItemNotFound.size() > 0) {
							dynamicDataObject.callExtendDBTextChangeRetry(lstErrorItemNotFound);
						} else {
							showData(ApiJobStatus.syncDB.name());
							if (rateDialog != null && rateDialog.isDialogShowing()) {
								rateDialog.closeAllRateDialog();
							}
						}
					}
				}
			});
		}

		@Override
		public void onDownLoadAllDoneEnd() {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
		}

		@Override
		public void onDownLoadAllDoneForHigh() {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
			swapDBFile(gsG_Form_id);
		}

		@Override
		public void onDownLoadFail(String formid, ItemAppStatus mItemAppStatus) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
		}

		@Override
		public void onDownLoadFinish(String formid, ItemAppStatus mItemAppStatus) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
		}

		@Override
		public void onGetSQLiteVersionFail(ItemAppStatus mItemAppStatus) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
		}

		@Override
		public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> lstSQLiteVer) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
		}

		@Override
		public void onNoNetWorkEnd(AppAsyncTaskCode appAsyncTaskCode, ItemAppStatus mItemAppStatus) {
			runOnUiThread(new Runnable() {
				public void run() {
					// With no network, an existing local form database is still swapped in;
					// without one, the form is shown with the data it has.
					if (AppUtility.baseDBHelper.isDbVersionWaiting(gsG_Form_id)) {
						swapDBFile(gsG_Form_id);
					} else {
						if (rateDialog != null && rateDialog.isDialogShowing()) {
							rateDialog.closeAllRateDialog();
						}
						// The status message is toasted only for a sync-only run with status "-1".
						if (isOnlySyncDB && mItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
							showToast(mItemAppStatus.getMsg(), Gravity.CENTER);
						}
						showData(ApiJobStatus.syncDB.name());
					}
				}
			});
		}

		@Override
		public void onTokenTimeout(AppAsyncTaskCode appAsyncTaskCode) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
			reLoginBack(schedule_dynamicpage_flow.this, handler, false, isReLoginCall);
		}

		@Override
		public void setRate(int nPercent, AppAsyncTaskCode appAsyncTaskCode) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + nPercent);
			// The first progress update opens the dialog with the given percent and clears the
			// other loading indicators; later updates only change that task's percent.
			if (rateDialog != null) {
				if (rateDialog.isDialogShowing()) {
					rateDialog.setRateForTask(appAsyncTaskCode, nPercent);
				} else {
					rateDialog.showProgressDialogForCode("", appAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, nPercent);
					clearAllLoading();
				}
			}
		}

		@Override
		public void setRateFinish(AppAsyncTaskCode appAsyncTaskCode) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
			if (rateDialog != null && rateDialog.isDialogShowing()) {
				rateDialog.closeRateDialogForTask(appAsyncTaskCode);
			}
		}
	};
	private void addHighPriorityDownloadDBFile(String strFormId){
		addHighPriorityDownload(strFormId);
	}

    ActivityResultLauncher<Intent> mGetResult;

	public schedule_dynamicpage_flow() {
		// registerForActivityResult is called in the constructor, so registration happens before
		// the activity starts, as the API requires.
		mGetResult = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
						int resultCode = result.getResultCode();
						Intent mIntent = result.getData();
						// Only the custom result code 1100 with non-null data is handled; any
						// other result is dropped.
						if (resultCode == 1100) {
							if (mIntent != null) {
								runGetFileItem(mIntent);
								// The intent is saved only after runGetFileItem has processed it.
								intentResult = mIntent;
							}
						}
					}
				});
	}

	//將後台檔案copy到前端指定位置,如:小圖/大圖/一般檔案
	private void CopyFile(String strFileID, HashMap<String, ItemFormAttach> mapFormAttach_Server, HashMap<String, ItemAppFile> mapItemAppFile_Server){
		// Server attachments found in mapFormAttach_Server are marked downloaded, copied into the
		// big photo folder under their file ID, and then a thumbnail is made. Other files go from
		// the cache into the form attachment path. An ID found in neither map is ignored.
		if (mapFormAttach_Server.containsKey(strFileID)) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapFormAttach_Server.strFileID=" + strFileID);
			// Each get() repeats the lookup; the key was just checked, so it is non-null unless
			// the map changes in between.
			mapFormAttach_Server.get(strFileID).setApp_is_download("Y");
			mapFormAttach_Server.get(strFileID).setApp_is_download_tb("Y");
			mapFormAttach_Server.get(strFileID).setAtt_path(strFileID);
			String bigPath = imageFileUtility.getBigPhotoPath() + "/" + strFileID;
			ImageFileUtility.copyFile(mapFormAttach_Server.get(strFileID).getApp_sourcepath(), bigPath);
			imageFileUtility.copyBigPhotoToSmall(strFileID);
		} else if (mapItemAppFile_Server.containsKey(strFileID)) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapItemAppFile_Server.strFileID=" + strFileID);
			String strSaveFilePath = ImageFileUtility.getFilePathInCache(mContext, mapItemAppFile_Server.get(strFileID).getFile_id(), mapItemAppFile_Server.get(strFileID).getFile_name());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapItemAppFile_Server.strSaveFilePath=" + strSaveFilePath);
			String strFileNameV = imageFileUtility.getFormAttachFilePath(strFileID);
			ImageFileUtility.copyFile(strSaveFilePath, strFileNameV);
			mapItemAppFile_Server.get(strFileID).setFile_cache_path(strFileNameV);
		}
	}

	/**
	 * 加入照片附件,回傳錯誤訊息(無錯誤時為空字串)
	 */
	private String addImage(String strImagePath) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage");
		if (imageFileUtility == null) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
			return getResources().getString(R.string.err_System_default) + "(im)";
		}
		if (isEmptyString(strImagePath)) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
			return getResources().getString(R.string.err_System_default) + "(path)";
		}

		boolean isUriPath = MediaUtilsDependence.isUriPath(strImagePath);
		Uri uri;
		File file;
		if (isUriPath) {
			uri = Uri.parse(strImagePath);
			file = null;
		} else {
			file = new File(strImagePath);
			uri = Uri.fromFile(file);
		}
		sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));

		String strFileExt = "";
		String strErrMsg = "";
		// strErrMsg was just set to "", so this branch always runs; later steps each check
		// strErrMsg so that the first failure skips the rest.
		if (isEmptyString(strErrMsg)) {
			if (isUriPath) {
				String strMimeType = "";
				// The MIME type is only looked up on Q and above; below that it stays "", and the
				// result then depends on isSupportMimeType accepting or rejecting "".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					strMimeType = new ScopedMediaProvider(this).getMimeType(uri);
				}
				if (!MediaUtilsDependence.isSupportMimeType(strMimeType)) {
					strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportFormats());
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", strMimeType);
			} else {
				strFileExt = strImagePath.toUpperCase();
				int lastIndexOf = strFileExt.lastIndexOf(".");
				// lastIndexOf > 0 rejects names with no dot or only a leading dot; on success only
				// the text after the last dot is kept, upper-cased, e.g. "/a/b.jpg" gives "JPG".
				if (lastIndexOf > 0 && MediaUtilsDependence.isSupportFileExt(strFileExt)) {
					strFileExt = strFileExt.substring(lastIndexOf + 1);
				} else {
					strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportFormats());
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileExt", strFileExt);
			}
		}

		// A URI path never sets strFileExt, so its name ends in a bare dot, e.g. "<uuid>.".
		String strFileId = UUID.randomUUID().toString();
		String strAttFileName = strFileId + "." + strFileExt;
		String strBigPath = imageFileUtility.getBigPhotoPath() + "/" + strAttFileName;
		String strSmallPath = imageFileUtility.getSmallPhotoPath() + "/" + strAttFileName;
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strAttFileName=" + strAttFileName);

		if (isEmptyString(strErrMsg)) {
			try {
				// The big image is bounded to 1080x1080 at quality 70 and gets the watermark.
				// isOriginal_g, isGetInfoByEXIF and isFromCamera are read here, so they must be
				// set before this call.
				AppUtility.dataprocess.resizeImageWithWaterMark(mContext, strImagePath, strBigPath, 1080, 1080, 70, isOriginal_g, infoItemAppWaterMarkData, isGetInfoByEXIF, isFromCamera);
				// file is reassigned to the resized output, so the size check below measures the
				// stored copy, not the source.
				file = new File(strBigPath);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.\u7e2e\u6a94\u8655\u7406=" + String.valueOf(file.length()));
				// The thumbnail is made from the big image just written, bounded to 180x320,
				// without the original-size flag.
				AppUtility.dataprocess.resizeImage(mContext, file.getAbsolutePath(), strSmallPath, 180, 320, 70, false);
			} catch (OutOfMemoryError e) {
				strErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
			}
		}

		if (isEmptyString(strErrMsg)) {
			float fileSize = 0.0F;
			if (file != null) {
				fileSize = file.length();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(fileSize));
			}
			//檔案大小上限20MB
			if (fileSize == 0.0F || fileSize > 20971520F) {
				strErrMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(20971520L));
				ImageFileUtility.deleteFile(strBigPath);
				ImageFileUtility.deleteFile(strSmallPath);
			}
		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strErrMsg=" + strErrMsg);
		if (isEmptyString(strErrMsg)) {
			// The attachment is kept in the field gItemFormAttach so the UI runnable below can
			// read it. A later addImage call replaces it before the runnable may have run.
			gItemFormAttach = new ItemFormAttach();
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach Add");
			gItemFormAttach.setFile_id(strFileId);
			// itemJobForm must already be set; a null value here throws.
			gItemFormAttach.setForm_sn(itemJobForm.getJob_sn());
			gItemFormAttach.setForm_id(itemJobForm.getForm_id());
			gItemFormAttach.setReply_user_id("");
			gItemFormAttach.setAtt_path(strAttFileName);
			gItemFormAttach.setAtt_url("");
			gItemFormAttach.setAtt_thumbnail("");
			gItemFormAttach.setAtt_desc("");
			gItemFormAttach.setApp_is_download_tb("Y");
			gItemFormAttach.setApp_is_download("Y");
			gItemFormAttach.setApp_is_upload("N");
			// file is non-null here, because the successful resize path above set it to the big
			// image.
			gItemFormAttach.setApp_imagesize(file.length());
			gItemFormAttach.setApp_sourcepath(strImagePath);
			// Only the stored name (uuid.ext) is tracked in lstNewFile, not the full path.
			lstNewFile.add(gItemFormAttach.getAtt_path());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach to lstNewFile");
			runOnUiThread(new Runnable() {
				public void run() {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting Start");
					// The delete icon, caption and original-size label are read from tags on
					// mImageViewPhoto, so those tags must be set before this runs, or the casts
					// give null and the setVisibility calls throw.
					if (gItemFormAttach != null && imageFileUtility != null && mImageViewPhoto != null) {
						// The tag holds a clone, so later changes to gItemFormAttach do not reach
						// the bound view data.
						mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
						mImageViewPhoto.setImageDrawable(imageFileUtility.getImageDrawable(gItemFormAttach.getAtt_path()));
						ImageView imgDelIcon = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
						TextView txtImageText = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
						TextView txtOriginal = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);
						imgDelIcon.setVisibility(View.VISIBLE);
						txtImageText.setVisibility(View.GONE);
						if (imageFileUtility.isOriginalPhoto(gItemFormAttach.getAtt_path())) {
							txtOriginal.setVisibility(View.VISIBLE);
						} else {
							txtOriginal.setVisibility(View.GONE);
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting End");
					}
				}
			});
		}
		return strErrMsg;
	}

	/**
	 * Static and not final, so one value is shared by every instance of this activity in the
	 * process.
	 */
	//*********************
	// 照片相關功能 Start
	//*********************

	private static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";     //相片儲存路徑

    /**
     * The task gets three parameters in order: the URL, the file id and the cache target path.
     */
    private void callDownloadAttach(ItemAppFile _file) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String[] sAttParam = {_file.getAtt_url(), _file.getFile_id(),
                ImageFileUtility.getFilePathInCache(this, _file.getFile_id(), _file.getFile_name())};
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(sAttParam);
    }

    /**
     * Unlike callDownloadAttach, this records the cache target as the file's source path before
     * the download. Later calls then find the file locally.
     */
    private void callDownloadFile(ItemAppFile _file) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadFile");
        String[] sAttParam = new String[3];
        sAttParam[0] = _file.getAtt_url();
        sAttParam[1] = _file.getFile_id();
        sAttParam[2] = ImageFileUtility.getFilePathInCache(mContext, _file.getFile_id(), _file.getFile_name());
        _file.setFile_source_path(sAttParam[2]);
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(sAttParam);
    }

    /**
     * Copies only when the source file exists, and returns false otherwise so the caller reports
     * an error.
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile _file, String sFileSourcePath) {
        if (ImageFileUtility.fileExists(sFileSourcePath)) {
            return imageFileUtility.copyFileToCache(context, _file.getFile_id(), _file.getFile_name(),
                    sFileSourcePath);
        }

        return false;
    }

    /**
     * Opens an attachment by making sure a copy is in the cache. Sources are tried in order: a
     * file already cached, the local source path, the cache path, then a download from att_url. A
     * download returns at once, and the action is shown later, once the task finishes. With no
     * usable source, a processing error toast is shown. A null file gives a not-exist toast.
     */
    private void callFileProcess(ItemAppFile _file) {
        String sMsg = "";
        if (_file != null) {
            boolean isDowning = false;
            boolean isCopySuccess = false;
            if (ImageFileUtility.checkFileInCache(this, _file.getFile_id(), _file.getFile_name())) {
                isCopySuccess = true;
            } else // 本地存在
                if (!isEmptyString(_file.getFile_source_path()) && ImageFileUtility.fileExists(_file.getFile_source_path())) {
                    isCopySuccess = callCopyAttachToCache(this, _file, _file.getFile_source_path());
                } else // 存在緩存
                    if (!isEmptyString(_file.getFile_cache_path()) && ImageFileUtility.fileExists(_file.getFile_cache_path())) {
                        isCopySuccess = callCopyAttachToCache(this, _file, _file.getFile_cache_path());
                    } else // 需要下載
                        if (!isEmptyString(_file.getAtt_url())) {
                            callDownloadAttach(_file);
                            isDowning = true;
                        }

            if (isDowning) {
                return;
            }

            if (isCopySuccess) {
                showAttachAction(this, _file);
            } else {
                sMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            sMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }

        if (!isEmptyString(sMsg)) {
            showToast(sMsg);
        }
    }

    /**
     * Reads the user, start and end fields and asks the server for leave hours. mapCalcObject must
     * hold an index into lstObject for all four leave field ids, and each object must be an
     * EditText. Otherwise the unboxing or the cast fails. It runs on the UI thread because it
     * reads views.
     */
    private void callCalcLeaveHoursTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ParamCalcLeaveHours paramCalcLeaveHours = new ParamCalcLeaveHours();
                EditText view_User = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_User)).getObject();
                EditText view_S = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();
                EditText view_E = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_E)).getObject();
                EditText view_Hours = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject();

                paramCalcLeaveHours.setEmployee_id(view_User.getText().toString());
                paramCalcLeaveHours.setSt_dttm(view_S.getText().toString());
                paramCalcLeaveHours.setEd_dttm(view_E.getText().toString());

                procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CalcLeaveHours);
                procAttendFormDataTask.execute(ParamCalcLeaveHours.convItemToString(paramCalcLeaveHours));
            }
        });
    }

    /**
     * Same contract as the leave version, using the user, date, start time and end time field ids.
     */
    private void callCalcOTHoursTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ParamCalcOTHours paramCalcOTHours = new ParamCalcOTHours();
                EditText view_User = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_User)).getObject();
                EditText view_Date = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();
                EditText view_S = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_S)).getObject();
                EditText view_E = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_E)).getObject();

                paramCalcOTHours.setEmployee_id(view_User.getText().toString());
                paramCalcOTHours.setOt_date(view_Date.getText().toString());
                paramCalcOTHours.setSt_time(view_S.getText().toString());
                paramCalcOTHours.setEd_time(view_E.getText().toString());

                procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CalcOTHours);
                procAttendFormDataTask.execute(ParamCalcOTHours.convItemToString(paramCalcOTHours));
            }
        });
    }

    /**
     * Returns the status message only when the status is "-1", so the caller can show it. A status
     * of "0" shows an info dialog and returns an empty string. A null status also returns an empty
     * string.
     */
    private String callSaveFileToSDCardDownload(ItemAppFile _file) {
        ItemAppStatus retrunStatus = saveFileToSDCardDownload(this, ImageFileUtility.getFilePathInCache(this,
                _file.getFile_id(), _file.getFile_name()), _file.getFile_name(), handler_SaveFile);
        if (retrunStatus != null) {
            if (retrunStatus.getStatus().equalsIgnoreCase("-1")) {
                return retrunStatus.getMsg();
            } else if (retrunStatus.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save),
                        retrunStatus.getMsg(),
                        false, AlertDialogHelper.MessageType.info);
            }
        }

        return "";
    }

    /**
     * Closes the form, removing photos taken on this page except those kept by excludeDelPreImage,
     * then returns a result code to the caller.
     */
    private void cancelForm() {
        if (imageFileUtility != null) {
            for (int i = 0; i < lstNewFile.size(); i++) {
                lstNewFile.removeAll(excludeDelPreImage(lstNewFile));
                imageFileUtility.deleteAllPhoto(lstNewFile.get(i));
            }
        }

        // The result code tells the caller what happened. 111 means the flow id changed, 107 means
        // data was saved, and 2 means a plain cancel. A flow change takes priority over a save.
        if (isFlowIDChange) {
            setResult(111);
        } else
            if (isSaveData) {
                setResult(107);
            } else {
                setResult(2);
            }

        // The counter is released only when one was set up.
        if (this.dynamicDataObject.countUtilities != null) {
            this.dynamicDataObject.releaseCounter();
        }

        // 清除Cache資料
        clearCacheFormData();

        finish();
    }

    /**
     * An empty location string means no location text is attached.
     */
    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }

    /**
     * Loading is shown on the UI thread. Registering the listener and queuing the high-priority
     * download happen on a background thread. gsG_Form_id keeps the form id so the listener can
     * tell which form finished.
     */
    private void callSyncDBData(String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData" + ".sFormid" + sFormid);
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_dynamicpage_flow.this, AppBaseActivity.LoadingMessage.msgProcessWaiting,
                                false, null);
                    }
                });

                gsG_Form_id = sFormid;

                setActionActivityOfflineDBObjectListener(mMyOfflineDBObjectListener);
                addHighPriorityDownloadDBFile(sFormid);
            }
        }.start();
    }

    /**
     * Packs everything the batch page needs to add or edit one row of a table section. The section
     * must be non-null because its section_sn keys every lookup below.
     */
    private void bundleDataByDb(boolean hasBatchCrashCache, ItemDynamicTableRow _itemTableValue, ItemDynamicSections _anItemSection,
                                boolean b_dynamic_hidden_del,
                                boolean isFlowAction, boolean isNewAction,
                                String _showSerial, HashMap<String, ItemDynamicTable> _itemDataAdd,
                                Map<String, List<ItemFormAttach>> _itemTableImageData,
                                Map<String, List<ItemAppFile>> _itemTableAppFile) {

        // Earlier bundle data is cleared first so nothing left over from a previous row goes to
        // the batch page.
        clearBundleData();

        List transactions = new ArrayList<>();
        if (itemJobForm != null) {
            transactions.add(appMain.createTransaction("BUNDLE_FORM_SN", itemJobForm.getJob_sn()));
            transactions.add(appMain.createTransaction("BUNDLE_FORM_ID", itemJobForm.getForm_id()));
            transactions.add(appMain.createTransaction("BUNDLE_REPLY_USER_ID", ""));
        }
        transactions.add(appMain.createTransaction("BUNDLE_FORM_TYPE", strFormtype));
        transactions.add(appMain.createTransaction("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name()));
        transactions.add(appMain.createTransaction("BUNDLE_IMG_FORDER", strJobSN));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE",
                ItemDynamicTableRow.convItemToString(_itemTableValue)));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(_anItemSection)));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_HIDDEN_DEL", String.valueOf(b_dynamic_hidden_del)));
        transactions.add(appMain.createTransaction("BUNDLE_ISFLOW", String.valueOf(isFlowAction)));
        transactions.add(appMain.createTransaction("BUNDLE_F_SHOW_SERIAL", _showSerial));
        transactions.add(appMain.createTransaction("BUNDLE_F_FormData", ItemJobForm.convItemToString(this.itemJobForm)));
        transactions.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));

        String sSection_sn = _anItemSection.getSection_sn();
        // 未由上層傳入時，使用本頁該區段的資料
        if (_itemDataAdd == null) {
            _itemDataAdd = new HashMap<>();
            _itemDataAdd.put(sSection_sn, this.mapTableValue.get(sSection_sn));
        }
        String sData_ItemDataAdd = ItemDynamicTable.convMapToString(_itemDataAdd);
        transactions.add(appMain.createTransaction("BUNDLE_F_DATA_ADD", sData_ItemDataAdd));

        // 未由上層傳入時，使用本頁該區段的資料
        if (_itemTableImageData == null) {
            _itemTableImageData = new HashMap<>();
            _itemTableImageData.put(sSection_sn, this.mapTableAttach.get(sSection_sn));
        }
        String sData_ItemTableImageData = ItemFormAttach.convMapListToString(_itemTableImageData);
        transactions.add(appMain.createTransaction("BUNDLE_F_TableImageData", sData_ItemTableImageData));

        // 未由上層傳入時，使用本頁該區段的資料
        if (_itemTableAppFile == null) {
            _itemTableAppFile = new HashMap<>();
            _itemTableAppFile.put(sSection_sn, this.mapTableItemAppFile.get(sSection_sn));
        }
        String sData_ItemTableAppFile = ItemAppFile.convMapListToString(_itemTableAppFile);
        transactions.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", sData_ItemTableAppFile));

        ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
        itemAppFormKey.setForm_id(strFormID);
        itemAppFormKey.setForm_sn(strFormSN);
        itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
        itemAppFormKey.setJob_sn(strJobSN);
        transactions.add(appMain.createTransaction("BUNDLE_ITEM_FORM_DATA", ItemAppFormKey.convItemToString(itemAppFormKey)));

        if (hasBatchCrashCache) {
            transactions.add(appMain.createTransaction("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(true)));
        }

        // Only image attachments named by this row's ImageItem columns are passed on. The first
        // attachment whose file_id matches the column value, ignoring case, is taken per column. A
        // column with no match adds nothing.
        if (_itemTableImageData.containsKey(_anItemSection.getSection_sn()) && _itemTableValue != null) {
            List<ItemFormAttach> lsAttachData = _itemTableImageData.get(_anItemSection.getSection_sn());
            List<ItemFormAttach> lsData_row = new ArrayList<>();

            if (_itemTableValue.getRow_col() != null && lsAttachData != null) {
                for (ItemDynamicTableCol col : _itemTableValue.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem && col.getCol_value() != null) {
                        for (ItemFormAttach row : lsAttachData) {
                            String sCol_value = col.getCol_value();
                            if (sCol_value.equalsIgnoreCase(row.getFile_id())) {
                                lsData_row.add(row);
                                break;
                            }
                        }
                    }
                }
            }

            transactions.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lsData_row)));
        }

        // For FileItem columns, matching uses isFirstValueEqual rather than a plain equals, so a
        // column value may hold more than one id. Only the first match per column is bundled.
        if (_itemTableAppFile.containsKey(_anItemSection.getSection_sn()) && _itemTableValue != null) {
            List<ItemAppFile> lsAttachData = _itemTableAppFile.get(_anItemSection.getSection_sn());
            List<ItemAppFile> lsData_row = new ArrayList<>();

            // 把該行資料裡的檔案資訊填入
            if (_itemTableValue.getRow_col() != null && lsAttachData != null) {
                for (ItemDynamicTableCol col : _itemTableValue.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem && col.getCol_value() != null) {
                        for (ItemAppFile row : lsAttachData) {
                            String sCol_value = col.getCol_value();

                            if (dynamicDataObject.isFirstValueEqual(sCol_value, row.getFile_id())) {
                                lsData_row.add(row);
                                break;
                            }
                        }
                    }
                }
            }

            transactions.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lsData_row)));
        }

        // Current widget values are stored before the batch page is opened.
        dynamicDataObject.storeItemValues(lstObject);

        // The row index tells the batch page which row of the section it is working on. For "ADD"
        // it is the current row count, so with 3 existing rows the new row gets index 3, just past
        // the end. For "UPD" it is the position of the row whose row_id matches, ignoring case. If
        // no row matches, the count runs to the end and equals the row count, the same as an add.
        int rowIndex = 0;
        if (isNewAction) {
            transactions.add(appMain.createTransaction("BUNDLE_ACTION", "ADD"));
            if (mapTableValue.containsKey(_anItemSection.getSection_sn())) {
                ItemDynamicTable tbValue = mapTableValue.get(_anItemSection.getSection_sn());
                if (tbValue != null && tbValue.getTb_row() != null) {
                    rowIndex = tbValue.getTb_row().size();
                }
            }
        } else {
            transactions.add(appMain.createTransaction("BUNDLE_ACTION", "UPD"));
            if (mapTableValue.containsKey(_anItemSection.getSection_sn())) {
                ItemDynamicTable tbValue = mapTableValue.get(_anItemSection.getSection_sn());
                if (tbValue != null && tbValue.getTb_row() != null) {
                    for (ItemDynamicTableRow row : tbValue.getTb_row()) {
                        // This reads _itemTableValue's row id with no null check, so an update
                        // needs a non-null row that has an id.
                        if (row.getRow_id().equalsIgnoreCase(_itemTableValue.getRow_id())) {
                            break;
                        }
                        rowIndex++;
                    }
                }
            }
        }

        transactions.add(appMain.createTransaction("BUNDLE_ROW_INDEX", String.valueOf(rowIndex)));
        transactions.add(appMain.createTransaction("BUNDLE_JOBSN", strJobSN));

        HashMap<String, ItemShowData> extendArgs = dynamicDataObject.collectSectionData(_anItemSection);
        transactions.add(appMain.createTransaction("BUNDLE_EXTEND_ARGS_VALUE", ItemShowData.convMapToString(extendArgs)));

        // Every transaction is handed over under the batch page's TAG, so the keys above must
        // match what that page reads.
        appMain.assignTransactions(report_dynamicpage_batch.TAG, transactions, false, 0);
    }

    /**
     * Does nothing unless location was started. Coordinates go to the camera only when a latitude
     * exists and no address was resolved. In every other case, including when an address is
     * present, the user-cancel watermark text is used.
     */
    private void cancleGetLocation() {
        if (mdsLocationService != null) {
            closeLoading();
            mdsLocationService.stopLocation();
            if (myItemPlace != null) {
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat()) && (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress()))) {
                    bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                } else {
                    bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
                }
            } else {
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
            }
        }

    }


    //載入本地資料讀取旗標
    /**
     * Names of the local loading steps; showLocalLoading records each started step by name in
     * lstProcLoading.
     */
    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }

    /**
     * Collects every field and table cell into form values and reports whether the form is
     * complete. A failed number check returns emNumberFail at once, so later fields are not read
     * and the attachment and file lists stay partly filled. With isCheckMsg set, nothing is
     * written back to itemJobForm.
     */
    private AppBaseActivity.emChkDynamicReportStatus checkFormData (boolean isEmptyID, boolean isCheckMsg, boolean isCheckNumber) {
        AppBaseActivity.emChkDynamicReportStatus emStatus = AppBaseActivity.emChkDynamicReportStatus.emFalse;
        // Click counts are refreshed before any early return, so they are updated even when the
        // form itself is rejected.
        dynamicDataObject.setCountOnClick(lstObject, mapObjectIdx);
        Iterator<ItemDynamicObject> itObject;
        // Both error holders are reset on every call, so callers only ever see errors from the
        // latest check.
        mNumberFieldError = null;
        mTableMinRowsError = null; //table min rows error message
        if(this.itemJobForm==null) {
            return AppBaseActivity.emChkDynamicReportStatus.emFail;
        }
        // Unless empty IDs are allowed, a form without a form id or job sn is marked "E" and
        // rejected before any field is read.
        if(isEmptyID==false) {
            if(isEmptyTrimString(this.itemJobForm.getForm_id())==true || isEmptyTrimString(this.itemJobForm.getJob_sn())==true) {
                this.itemJobForm.setIsFinish("E");
                return AppBaseActivity.emChkDynamicReportStatus.emFail;
            }
        }

        // These lists are rebuilt from the current views on each call, so an attachment removed
        // from a view is not carried over.
        this.lstFormAttach.clear();
        this.lstItemAppFile.clear();
        List<ItemJobFormValue> lstValues = new ArrayList<>();
        boolean isFinish = true;
        itObject = lstObject.iterator();
        while (itObject.hasNext()) {
            ItemDynamicObject itemObject = itObject.next();
            ItemJobFormValue itemFormValue = new ItemJobFormValue();
            itemFormValue.setItem_id(itemObject.getObject_id());
            itemFormValue.setItem_type(itemObject.getObjectType());
            switch (itemObject.getObjectType()) {
                case asd_field_s:
                case asd_field_m:
                    EditText dropdownObject = (EditText) itemObject.getObject();
                    String strItemValue_dropdownObject = dropdownObject.getText().toString();
                    itemFormValue.setItem_value(strItemValue_dropdownObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_dropdownObject)==true) {
                        isFinish = false;
                    }
                    break;
                case date:
                    EditText datepickerObject = (EditText) itemObject.getObject();
                    String strDateFormat = (String) datepickerObject.getTag(R.id.tag_dynamic_date_format);
                    String strItemValue_DatepickerObject = datepickerObject.getText().toString();
                    // When the picker has a display format, the stored return value is used
                    // instead of the shown text, and a missing one becomes "".
                    if (strDateFormat != null) {
                        strItemValue_DatepickerObject = (String) datepickerObject.getTag(R.id.tag_dynamic_return_value);
                        strItemValue_DatepickerObject = (strItemValue_DatepickerObject !=null)?strItemValue_DatepickerObject:"";
                    }
                    itemFormValue.setItem_value(strItemValue_DatepickerObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_DatepickerObject)==true) {
                        isFinish = false;
                    }
                    break;
                case CheckBox:
                    EditText multiListObject = (EditText) itemObject.getObject();
                    String strItemValue_MultiListObject = multiListObject.getText().toString();
                    itemFormValue.setItem_value(strItemValue_MultiListObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_MultiListObject)==true) {
                        isFinish = false;
                    }
                    break;
                case RadioBox:
                    EditText singleListObject = (EditText) itemObject.getObject();
                    String strItemValue_SingleListObject = singleListObject.getText().toString();
                    itemFormValue.setItem_value(strItemValue_SingleListObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_SingleListObject)==true) {
                        isFinish = false;
                    }
                    break;
                case SingleText:
                    EditText editObject = (EditText) itemObject.getObject();
                    String strItemValue_EditObject = editObject.getText().toString();
                    itemFormValue.setItem_value(strItemValue_EditObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_EditObject)==true) {
                        isFinish = false;
                    }
                    break;
                case Number:
                    EditText numberObject = (EditText) itemObject.getObject();
                    String strItemValue_NumberObject = "";
                    // If the text cannot be converted, it is kept as typed and is still stored as
                    // the field value.
                    try {
                        strItemValue_NumberObject = numberObject.getText().toString();
                        strItemValue_NumberObject = AppUtility.convertNumberToString(strItemValue_NumberObject);
                        numberObject.setText(strItemValue_NumberObject);
                    } catch (NumberFormatException nfex) {
                        //Keep the text as entered
                    }
                    // Main-form numbers are validated with row 0, while table cells pass their
                    // 1-based row, so an error can tell the two apart.
                    if(isCheckNumber==true) {
                        //Check Number Properties
                        ItemAppDynamicNumAttrs itemAppFieldNumCheck = (ItemAppDynamicNumAttrs) numberObject.getTag(R.id.tag_num_attr);
                        ItemAppStatus itemStatus = dynamicDataObject.validateNumber(itemObject.getObject_name(), numberObject.getText().toString(), itemAppFieldNumCheck, 0);
                        if (isStringEqualsIgnoreCase(itemStatus.getStatus(), "-1") == true) {
                            this.mNumberFieldError = itemStatus;
                            return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
                        }
                    }
                    itemFormValue.setItem_value(strItemValue_NumberObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_NumberObject)==true) {
                        isFinish = false;
                    }
                    break;
                case Locate:
                    EditText longaddObject = (EditText) itemObject.getObject();
                    // The saved value comes from the map tag, not the text box. With no tag, the
                    // value is "" and counts as empty when required.
                    ItemMap itemMap = (ItemMap)longaddObject.getTag(R.id.tag_Locate);
                    String strItemValue_LongaddObjectt = "";
                    if (itemMap!=null){
                        strItemValue_LongaddObjectt = itemMap.getReturnString();
                    }
                    if(isEmptyTrimString(strItemValue_LongaddObjectt)==true) {
                        if(isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true) {
                            isFinish = false;
                        }
                    }
                    itemFormValue.setItem_value(strItemValue_LongaddObjectt);
                    break;
                case ImageItem:
                    ImageView imageId = (ImageView) ((View)itemObject.getObject()).getTag(R.id.tag_image_view_main);
                    ItemFormAttach itemFormAttach;
                    String strItemValue_ImageObject = "";
                    if (imageId!=null) {
                        itemFormAttach = (ItemFormAttach) imageId.getTag(R.id.tag_image_data);
                        if (itemFormAttach!=null) {
                            strItemValue_ImageObject = itemFormAttach.getFile_id();
                            this.lstFormAttach.add(itemFormAttach);
                            // Only attachments found on the image view are collected, so an image
                            // slot without data adds nothing to lstFormAttach.
                            itemFormValue.setItem_source(itemFormAttach.getItem_source());
                        }
                    }
                    strItemValue_ImageObject = (strItemValue_ImageObject!=null)?strItemValue_ImageObject:"";
                    itemFormValue.setItem_value(strItemValue_ImageObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_ImageObject)==true) {
                        isFinish = false;
                    }
                    break;
                case Signature:
                    ImageView imageSign = (ImageView) ((View)itemObject.getObject()).getTag(R.id.tag_image_view_main);
                    String strItemValue_SignObject = "";
                    String strItemSignFileType = "";
                    if(imageSign!=null) {
                        strItemValue_SignObject = (String) imageSign.getTag(R.id.tag_sinature_data);
                        strItemSignFileType = (String) imageSign.getTag(R.id.tag_sinature_type);
                    }
                    strItemValue_SignObject = (strItemValue_SignObject !=null)?strItemValue_SignObject:"";
                    // A missing signature type defaults to "2", which never gets the type "1"
                    // exemption below.
                    strItemSignFileType = (strItemSignFileType!=null)?strItemSignFileType:"2";
                    itemFormValue.setItem_value(strItemValue_SignObject);
                    // In a message-only check, a required signature of type "1" may be empty and
                    // still count as finished. A full check never allows that.
                    if(isCheckMsg==true) {
                        if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_SignObject)==true && isStringEqualsIgnoreCase(strItemSignFileType, "1")==false) {
                            isFinish = false;
                        }
                    } else {
                        if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_SignObject)==true) {
                            isFinish = false;
                        }
                    }
                    break;
                case FileItem: {
                    View viewFile = (View)itemObject.getObject();
                    String strItemValue_FileObject = "";
                    if(viewFile != null) {
                        ItemAppFile itemAppFile = (ItemAppFile) viewFile.getTag(R.id.tag_file_view_filedata);
                        if (itemAppFile != null) {
                            strItemValue_FileObject = dynamicDataObject.describeFile(itemAppFile);
                            this.lstItemAppFile.add(itemAppFile);
                        }
                    }
                    // describeFile may give null, so the value is normalised to "" before the
                    // required check.
                    strItemValue_FileObject = (strItemValue_FileObject!=null)?strItemValue_FileObject:"";
                    itemFormValue.setItem_value(strItemValue_FileObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_FileObject)==true) {
                        isFinish = false;
                    }
                    break;
                }
                case MutliText:
                default:
                    //Default EditText Value
                    EditText defaultObject = (EditText)itemObject.getObject();
                    String strItemValue_DefaultObject = defaultObject.getText().toString();
                    itemFormValue.setItem_value(strItemValue_DefaultObject);
                    if (isStringEqualsIgnoreCase(itemObject.getObject_required(), "Y")==true && isEmptyTrimString(strItemValue_DefaultObject)==true) {
                        isFinish = false;
                    }
                    break;
            }

            /*For Calc Leave Hours*/
            if(itemObject.getObject_field_id().equalsIgnoreCase(sItemLVFieldID_Hours)==true) {
                String strItemValue = itemFormValue.getItem_value();
                if(isEmptyTrimString(strItemValue)==false) {
                    float fCheckHours = 0;
                    try {
                        fCheckHours = Float.valueOf(strItemValue);
                    } catch (Exception ex) {
                    }
                    if(fCheckHours<=0) {
                        isFinish = false;
                    }
                } else {
                    isFinish = false;
                }
            }

            /*For Calc OverTime Hours*/
            if(itemObject.getObject_field_id().equalsIgnoreCase(sItemOTFieldID_Hours)==true) {
                String strItemValue = itemFormValue.getItem_value();
                if(isEmptyTrimString(strItemValue)==false) {
                    float fCheckHours = 0;
                    try {
                        fCheckHours = Float.valueOf(strItemValue);
                    } catch (Exception ex) {
                    }
                    if(fCheckHours<=0) {
                        isFinish = false;
                    }
                } else {
                    isFinish = false;
                }
            }

            lstValues.add(itemFormValue);
        }

        /*Table Array*/
        Iterator<Map.Entry<String, ItemDynamicTable>> it = mapTableValue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ItemDynamicTable> pair = it.next();
            ItemDynamicTable itemTable = pair.getValue();
            List<ItemDynamicTableRow> lstRows = itemTable.getTb_row();
            // A table with no row list adds nothing here, but the minimum-row check below can
            // still fail it.
            if(lstRows!=null) {
                for (int i = 0; i < lstRows.size(); i++) {
                    List<ItemDynamicTableCol> lstColumns = lstRows.get(i).getRow_col();
                    for (ItemDynamicTableCol itemCol : lstColumns) {
                        //Check Other Required Column is empty
                        if(isStringEqualsIgnoreCase(itemCol.getCol_isRequired(), "Y")==true) {
                            if(isEmptyTrimString(itemCol.getCol_value())==true) {
                                isFinish = false;
                            }
                        }

                        if(isCheckNumber==true) {
                            if (itemCol.getCol_type() == ItemDynamicItems.ItemType.Number) {
                                //Check Number Properties
                                ItemAppDynamicNumAttrs tableColStatus = null;
                                // A number column without its own attributes is still validated,
                                // with null attributes.
                                if(dynamicDataObject.getNumAttrs()!=null) {
                                    if(dynamicDataObject.getNumAttrs().containsKey(itemCol.getCol_id())==true) {
                                        tableColStatus = dynamicDataObject.getNumAttrs().get(itemCol.getCol_id());
                                    }
                                }
                                ItemAppStatus itemStatus = dynamicDataObject.validateNumber(itemCol.getCol_name(), itemCol.getCol_value(), tableColStatus, i+1);
                                if(isStringEqualsIgnoreCase(itemStatus.getStatus(), "-1")==true)
                                {
                                    this.mNumberFieldError = itemStatus;
                                    return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
                                }
                            }
                        }

                        //Add To FormValue
                        ItemJobFormValue itemFormValue = new ItemJobFormValue();
                        itemFormValue.setItem_id(itemCol.getCol_id());
                        itemFormValue.setItem_type(itemCol.getCol_type());
                        itemFormValue.setItem_value(itemCol.getCol_value());
                        itemFormValue.setItem_source(itemCol.getCol_itemsource());
                        // Row numbers are 1-based, for example the third row is stored as row_sn
                        // 3.
                        itemFormValue.setRow_sn(i + 1);
                        lstValues.add(itemFormValue);
                    }
                }
            }
        }
        /*ETable Array*/
        this.mTableMinRowsError = TableRowValidator.getTableValidationMessage(this.mContext, this.mItemDynamicForm, this.mapTableValue);
        if(AppUtility.isEmptyString(this.mTableMinRowsError) == false) {
            isFinish = false;
        }

        // Message-only checks stop here, so app_value, the relation code and the finish flag are
        // left as they were.
        if(isCheckMsg==true) {
            //Check Form Value Only
            if(isFinish==true) {
                emStatus = AppBaseActivity.emChkDynamicReportStatus.emTrue;
            } else {
                emStatus = AppBaseActivity.emChkDynamicReportStatus.emFalse;
            }
            return emStatus;
        }

        // Values are stored before the finish flag, so an unfinished form still keeps its partial
        // data.
        this.itemJobForm.setApp_value(lstValues);
        updateRelationCustcode(this.itemJobForm);
        if(isFinish==true) {
            this.itemJobForm.setIsFinish("Y");
            emStatus = AppBaseActivity.emChkDynamicReportStatus.emTrue;
        } else {
            this.itemJobForm.setIsFinish("N");
            emStatus = AppBaseActivity.emChkDynamicReportStatus.emFalse;
        }
        return emStatus;
    }

    /**
     * Offers crash recovery only when the cached form matches this form id and job sn, and only
     * for report positions. Any other case clears the batch cache and shows fresh data.
     */
    private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition emCachePosition) {
        boolean isHaveCache = false;
        boolean isDataUpdate = false;
        ItemAppFormTempData itemCache = getCacheFormData();
        if(itemCache!=null) {
            isDataUpdate = isStringEqualsIgnoreCase(itemCache.getIs_DataUpdate(), "Y");
            this.itemJobForm_CrashRecover = ItemJobForm.convStringToItem(itemCache.getForm_data());
            if(this.itemJobForm_CrashRecover!=null) {
                if (itemCache.getForm_id().equalsIgnoreCase(this.mItemDynamicForm.getForm_id()) &&
                        itemCache.getJob_sn().equalsIgnoreCase(this.strJobSN)) {
                    isHaveCache = true;
                } else {
                    isHaveCache = false;
                }

                if(isHaveCache==true) {
                    switch (emCachePosition) {
                        case report:
                        case report_job:
                        case report_jobassign_normal:
                        case report_jobassign_sign:
                            // A new form only restores a cache that was also saved as new.
                            if(this.isNew==true) {
                                if (isStringEqualsIgnoreCase(itemCache.getIs_new(), "Y")==false) {
                                    isHaveCache = false;
                                }
                            } else {
                                // An existing form only restores a cache that was not saved as new
                                // and has the same reply code.
                                if (isStringEqualsIgnoreCase(itemCache.getIs_new(), "Y")==false) {
                                    //Check reply code
                                    if(this.itemJobForm.getReply_code().equalsIgnoreCase(itemJobForm_CrashRecover.getReply_code())==false) {
                                        isHaveCache = false;
                                    }
                                } else {
                                    isHaveCache = false;
                                }
                            }
                            break;
                        default:
                            isHaveCache = false;
                            break;
                    }
                }
            }
        }
        // Set before either branch, so the recovery check runs once, whichever path is taken.
        this.isCrashRecoverCheck = false;
        if(isHaveCache==true) {
            showComfirmRecoverData(itemCache.getBpm_flow_id(), isDataUpdate);
        } else {
            clearBatchTableCache();
            showData(null);
        }
    }

    /**
     * A form whose earlier send failed first checks its reply code with the server, rather than
     * being sent again straight away.
     */
    private void chkSignFormStatus() {
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "chkSignFormStatus");
        if(this.itemJobForm.getApp_isSendFail().equalsIgnoreCase("Y")) {
            appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CheckReplyCodes)
                    .execute(new String[]{this.itemJobForm.getReply_code()});
        } else {
            sentFormData();
        }
    }

    private void clearBatchTableCache() {
        //Clear batch temp data
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
        AppUtility.dataprocess.clearAttachCacheByType(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
    }

    /**
     * Removes the cached bundle kept under the batch page's tag.
     */
    private void clearBundleData() {
        appMain.removeCacheDataByType(report_dynamicpage_batch.TAG, false, 0);
    }

    private void clearCacheFormData () {
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
        AppUtility.dataprocess.clearCrashCache();
    }

    /**
     * Requires mapCalcObject to hold the leave-hours index. The hours are reset to "0" and the
     * stored calculation info is dropped with them.
     */
    private void clearCalcLeaveHours() {
        final TextView objectLVHours = (EditText)lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours).intValue()).getObject();
        if(objectLVHours!=null) {
            objectLVHours.setText("0");
        }
        this.sCalc_info = "";
        if(this.itemJobForm!=null) {
            this.itemJobForm.setCalc_info(null);
        }
    }

    /**
     * Requires both overtime entries in mapCalcObject. Hours reset to "0" and the type is emptied,
     * while calculation info is left as it is.
     */
    private void clearCalcOTHours() {
        final TextView objectOTHours = (EditText)lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours).intValue()).getObject();
        final TextView objectOTType = (EditText)lstObject.get(mapCalcObject.get(sItemOTFieldID_Type).intValue()).getObject();
        if(objectOTHours!=null) {
            objectOTHours.setText("0");
        }
        if(objectOTType!=null) {
            objectOTType.setText("");
        }
    }

    /**
     * Resets all system-recovery state along with the cache saved for this activity level, so a
     * later start does not resume a stale page.
     */
    private void clearSystemReleaseCache () {
        this.isSysRecovery = false;
        this.intSysRecoveryPage = -1;
        this.lstSysRecoveryItemKey.clear();
        appMain.removeCacheDataByType(TAG, true, this.iActivityLevel);
    }

    private void closeLoadingdialog () {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading(); //Close Loading
            }
        });
    }

    /**
     * Only closes loading for a step that registered it. Once no steps remain, all loading is
     * cleared, even if this step was never listed.
     */
    private void closeLocalLoading(emProcLoading itemProcLoading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading="+itemProcLoading.name());
        if(this.lstProcLoading.contains(itemProcLoading.name())==true) {
            this.lstProcLoading.remove(itemProcLoading.name());
            closeLoading();
        }
        if(this.lstProcLoading.size()<=0) {
            clearAllLoading();
        }
    }

    /**
     * Builds the page indicator with a filled dot at the current page. For example, three pages
     * with page 1 give "○ ● ○ ". An index out of range gives all hollow dots.
     */
    private String creatDotString (int iCurPager) {
        int iSize = this.mTextDot.length;
        String strText = "";
        for(int i=0; i<iSize; i++) {
            if(i==iCurPager) {
                this.mTextDot[i] = "● ";
            } else {
                this.mTextDot[i] = "○ ";
            }
            strText += this.mTextDot[i];
        }
        return strText;
    }

	/**
	 * Resets the form to an empty record and deletes its files, then rebuilds the page. A null
	 * tItemJobForm does nothing. On success the page state is rebuilt from the database in the
	 * same order as a fresh load: clear caches, reload the job form, settle the flow id, recompute
	 * isNew, reset the page, then show.
	 */
	private void delSingleWriteForm(ItemJobForm tItemJobForm){
		if(tItemJobForm != null){
			ItemJobForm vItemJobForm = new ItemJobForm();
			vItemJobForm.setJob_sn(tItemJobForm.getJob_sn());
			vItemJobForm.setForm_id(tItemJobForm.getForm_id());
			vItemJobForm.setRequired("N");
			// The default value is reread from the database by strJobSN and strFormID, not from
			// tItemJobForm. The reset record keeps the stored defaults while app_value,
			// assign_data and calc_info are cleared.
			vItemJobForm.setDefault_value(AppUtility.baseDBHelper.getJobForm(strJobSN, strFormID).getDefault_value());
			vItemJobForm.setApp_value(null);
			vItemJobForm.setIsFinish("N");
			vItemJobForm.setApp_status(BaseDBSettings.FormsDataAppStatus.Finish.getCode());
			// A flow id of -1 is what the reload below tests for to decide whether the current
			// intFlowID and strReplyCode are written back onto the record.
			vItemJobForm.setBpm_flow_id(-1);
			vItemJobForm.setApp_isSendFail("N");
			vItemJobForm.setReply_code(tItemJobForm.getReply_code());
			vItemJobForm.setForm_category_name(tItemJobForm.getForm_category_name());
			vItemJobForm.setAssign_data(null);
			vItemJobForm.setCalc_info(null);
			vItemJobForm.setForm_modify_dttm("");
			// Every attachment still held by the form, plus the pending deleted and newly added
			// paths, is queued for deletion. A reset therefore drops both the saved files and the
			// ones added in this session.
			List<ItemFormAttach> itemFormAttaches = joinFormAttach(lstFormAttach, mapTableAttach);
			List<String> lstDelFiles = new ArrayList<String>();
			if (lstDelFile != null) {
				lstDelFiles.addAll(lstDelFile);
			}
			if (lstNewFile!=null){
				lstDelFiles.addAll(lstNewFile);
			}

			if (itemFormAttaches != null) {
				for (ItemFormAttach ifa : itemFormAttaches) {
					lstDelFiles.add(ifa.getAtt_path());
				}
			}
			List<ItemAppFile> lstAppFileAll = joinFormAppFile(lstItemAppFile,mapTableItemAppFile);
			List<String> lstDelAppFiles = new ArrayList<String>();
			if (lstDelAppFile != null) {
				lstDelAppFiles.addAll(lstDelAppFile);
			}
			if (lstNewAppFile!=null){
				lstDelAppFiles.addAll(lstNewAppFile);
			}

			if (lstAppFileAll != null) {
				for (ItemAppFile ifa : lstAppFileAll) {
					lstDelAppFiles.add(ifa.getFile_id());
				}
			}
			TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"lstDefaultValue_old+="+ItemJobFormDefaultValue.convListToString(vItemJobForm.getDefault_value()));

			// Paths that came from the server prefill map are taken back out of the delete list,
			// so resetting this form never removes attachments that were prefilled from the
			// server. When that map is null, nothing is excluded.
			lstDelFiles.removeAll(excludeDelPreImage(lstDelFiles));

			ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveJobFormData(strJobSN,vItemJobForm,null,lstDelFiles,null,lstDelAppFiles);
			// Only a status of "0" counts as success; any other status leaves every field and
			// temporary list untouched and just shows the error, so the user can retry with the
			// same pending deletions.
			if(isStringEqualsIgnoreCase(itemAppStatus.getStatus(),"0")){
				//Success
				dynamicDataObject.clear2();

				//上層callback
				isSaveData = true;

				//清空暫存 lstDelFile,lstNewFile
				lstDelFile = new ArrayList<String>();
				lstDelAppFile = new ArrayList<String>();
				lstNewFile = new ArrayList<String>();
				lstNewAppFile = new ArrayList<String>();


				//清空使用陣列
				mapTableValue.clear();
				mapTableObject.clear();
				mapColObjTableSn.clear();
				mapObjectIdx.clear();
				lstObject.clear();
				lstDefaultValue.clear();
				lstPreValue.clear();

				// The counter is released only when it exists, which avoids a null dereference
				// right after clear2.
				if(dynamicDataObject.countUtilities != null) dynamicDataObject.releaseCounter();

				//重新取得預設值
				itemJobForm = AppUtility.baseDBHelper.getJobForm(strJobSN,strFormID);
				// Flow id -1 or an empty reply code means the stored record holds no flow, so the
				// activity's own values are kept. Otherwise the stored flow id and reply code
				// replace the activity's values.
				if(itemJobForm.getBpm_flow_id()==-1) {
					itemJobForm.setBpm_flow_id(intFlowID);
					itemJobForm.setReply_code(strReplyCode);
				}
				else if(isEmptyString(itemJobForm.getReply_code())){
					itemJobForm.setBpm_flow_id(intFlowID);
					itemJobForm.setReply_code(strReplyCode);
				}
				else{
					intFlowID = itemJobForm.getBpm_flow_id();
					strReplyCode = itemJobForm.getReply_code();
				}

				//是不是新項目
				if(itemJobForm.getApp_value() == null || itemJobForm.getApp_value().size() <= 0){
					isNew = true;
				}
				else {
					isNew = false;
				}

				isNewFlag = isNew;

				// -1 means no page has been shown yet, so showData starts again from the
				// beginning.
				intCurrentPage = -1;

				// The prefill map is dropped so the next showData builds it again. Until then
				// excludeDelPreImage excludes nothing.
				mapFormAttach_FromServer_PreFill = null;

				showData(null);
			}
			else {
				//Error
				showSendErrorMessage(itemAppStatus);
			}
		}
	}

	/**
	 * Looks up an address for tip and then opens the camera. The loading dialog is closed in the
	 * callback, so it stays up until the address arrives. When the address is null or empty, the
	 * text "lat,lng" is passed instead, for example "25.03,121.56".
	 */
	private void doGetAddress(final ItemPlace tip){
		mdsLocationService.setAddressCallback(new AddressCallback() {
			
			@Override
			public void sentAddressCallback(String s) {
				closeLoadingdialog();
				ItemPlace finalLocation = tip;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test","callback address: " + s);
				finalLocation.setAddress(s);
				myItemPlace = finalLocation;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test","myItemPlace=(2)");

				if(myItemPlace.getAddress()==null || isEmptyString(myItemPlace.getAddress())) {
					String sLocation = myItemPlace.getLat()+","+myItemPlace.getLng();
					// Falls back to the raw coordinates so the camera is still launched when the
					// address lookup returns nothing.
					bundleLocationLaunchCamera(sLocation);
				}else{
					bundleLocationLaunchCamera(myItemPlace.getAddress());
				}
			}
		});
		mdsLocationService.requestAddress(tip);
	}

	/**
	 * With "both", the user picks between file and video in a dialog whose keys are 1 and 2,
	 * handled by handler_file_picker_Dialog. "file" and "video" act at once. Any other type does
	 * nothing.
	 */
	private void doPickFileAction(AppUtilityEnum.FileActionType actionType) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickFileAction", "Start");
		if(actionType == AppUtilityEnum.FileActionType.both) {
			String tSubject = this.getResources().getString(R.string.add_file);
			List<ItemListData> boardSubjectsData = ItemListData.convStringToList(
					"["
							+ "{'key':'" + 1 + "','subject':'" + this.getResources().getString(R.string.pick_file) + "','is_select':" + false + "}"
							+ ",{'key':'" + 2 + "','subject':'" + this.getResources().getString(R.string.video_upload) +"','is_select':" + false + "}"
							+ "]");
			// No second dialog is created while one is already showing, so repeated taps cannot
			// stack dialogs.
			if(alertdig==null || !alertdig.isShowing()) {
				alertdig = new DialogFactory().createListDialogGravity(mContext, tSubject, boardSubjectsData, handler_file_picker_Dialog, false, true, Gravity.CENTER);
				alertdig.show();
			}
		}
		else {
			if(actionType == AppUtilityEnum.FileActionType.file) {
				showFileSelect();
			}
			else if(actionType == AppUtilityEnum.FileActionType.video){
				doTakeVideo();
			}
		}
	}

	/**
	 * Builds the photo source menu. The keys are 0 for camera, 1 for photo, 2 for camera original
	 * and 3 for photo original, and handler_Dialog reads these keys. A long press offers the
	 * "original" choices as well. isPhotoNoCompress restricts the menu to the original choices
	 * only. A short press with camera only opens the camera directly and shows no menu.
	 */
	private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean isPhotoNoCompress) {
		TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(type, TAG, "Func.doPickPhotoAction Start" );
		TraceUtility.traceData(type, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
		TraceUtility.traceData(type, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
		TraceUtility.traceData(type, TAG, "doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);
		// isOriginal_g is always true when compression is off. Otherwise it follows the long
		// press.
		if(isPhotoNoCompress){
			isOriginal_g=true;
		}
		else{
			isOriginal_g=isLongClick;
		}
		String sList = "";
		List<String> lst = new ArrayList<String>();
		if(isLongClick) {
			if(isCameraOnly) {
				if(isPhotoNoCompress){
					String sKey = "2";
					String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera_original);
					String sSelected = "false";
					sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
					lst.add(sList);
				}else{
					{
						String sKey = "0";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
					{
						String sKey = "2";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera_original);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
				}
			}
			else {
				if(isPhotoNoCompress){
					String sKey2 = "2";
					String sSubject2 = this.getResources().getString(R.string.schedule_note_photo_action_camera_original);
					String sSelected2 = "false";
					String sList2 = "{'key':'"+sKey2+"','subject':'"+sSubject2+"','is_select':"+sSelected2+"}";
					lst.add(sList2);

					String sKey = "3";
					String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_photo_original);
					String sSelected = "false";
					sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
					lst.add(sList);
				}else{
					{
						String sKey = "0";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
					{
						String sKey = "1";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_photo);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
					{
						String sKey = "2";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera_original);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
					{
						String sKey = "3";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_photo_original);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
				}
			}
		}
		else {
			if(isCameraOnly) {
				doTakePhoto();
			}
			else {
				if(isPhotoNoCompress){
					{
						String sKey = "2";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera_original);
						String sSelected = "false";
						String sList2 = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList2);
					}
					{
						String sKey = "3";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_photo_original);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
				}else{
					{
						String sKey = "0";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_camera);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
					{
						String sKey = "1";
						String sSubject = this.getResources().getString(R.string.schedule_note_photo_action_photo);
						String sSelected = "false";
						sList = "{'key':'"+sKey+"','subject':'"+sSubject+"','is_select':"+sSelected+"}";
						lst.add(sList);
					}
				}
			}
		}
		// An empty list means the camera was already opened directly, so no dialog is shown.
		if(lst.size() > 0) {
			String tSubject = this.getResources().getString(R.string.image_new_Title); 
			sList = "[";
			// Joins the entries into a JSON array. For example, two entries give "[{..},{..}]",
			// with a comma between entries but none after the last one.
			for (int i = 0; i < lst.size(); i++) {
				sList += lst.get(i);
				if(i < lst.size()-1) {
					sList += ",";
				}
			}
			sList += "]";
			List<ItemListData> boardSubjectsData = ItemListData.convStringToList(sList);
			if(alertdig==null || !alertdig.isShowing()) {
				alertdig = new DialogFactory().createListDialogGravity(mContext, tSubject, boardSubjectsData, handler_Dialog, false, true, Gravity.CENTER);
				alertdig.show();
			}
		}
	}

	/**
	 * Returns the paths in lstDelFiles that are keys of the server prefill map. The caller removes
	 * these paths so that they are not deleted. A null map returns an empty list.
	 */
	private List<String> excludeDelPreImage(List<String> lstDelFiles) {
		List<String> lstExcludedFiles = new ArrayList<String>();
		if (mapFormAttach_FromServer_PreFill == null) return lstExcludedFiles;
		for (String sFilePath : lstDelFiles) {
			if (mapFormAttach_FromServer_PreFill.containsKey(sFilePath))
				lstExcludedFiles.add(sFilePath);
		}
		return lstExcludedFiles;
	}

	/**
	 * Restores activity state from the bundle. Each value is set only when its key is present, so
	 * a missing key keeps the field's current value or its initializer. Large form data comes from
	 * the app cache instead of the bundle.
	 */
	private void getCacheData(Bundle t) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
		// A restored system destroy turns off the crash recovery check, so the recovery prompt is
		// not shown again.
		if(t.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = t.getBoolean("BUNDLE_IsSysDestroy");
			isCrashRecoverCheck = false;
		}
		if(t.containsKey("BUNDLE_FORMID")) strFormID = t.getString("BUNDLE_FORMID");
		if(t.containsKey("BUNDLE_INT_FLOWID")) intFlowID = t.getInt("BUNDLE_INT_FLOWID");
		if(t.containsKey("BUNDLE_FORM_TYPE")) strFormtype = t.getString("BUNDLE_FORM_TYPE");
		if(t.containsKey("BUNDLE_JOBSN")) strJobSN = t.getString("BUNDLE_JOBSN");
		if(t.containsKey("BUNDLE_FORMSN")) strFormSN = t.getString("BUNDLE_FORMSN");
		if(t.containsKey("BUNDLE_IS_NEW")) isNew = t.getBoolean("BUNDLE_IS_NEW");
		if(t.containsKey("BUNDLE_IS_FLOW")) isFlow = t.getBoolean("BUNDLE_IS_FLOW");
		if(t.containsKey("BUNDLE_IS_FLOWIDCHANGE")) isFlowIDChange = t.getBoolean("BUNDLE_IS_FLOWIDCHANGE");
		if(t.containsKey("BUNDLE_IS_DATAUPDATE")) isDataUpdate = t.getBoolean("BUNDLE_IS_DATAUPDATE");
		if(t.containsKey("BUNDLE_IS_Original_g")) isOriginal_g = t.getBoolean("BUNDLE_IS_Original_g");
		if(t.containsKey("BUNDLE_IMG_REQUEST_CODE")) iGetPhotoItemRequestCode = t.getInt("BUNDLE_IMG_REQUEST_CODE");
		if(t.containsKey("BUNDLE_IMG_PATH")) sGetPhotoItemPath = t.getString("BUNDLE_IMG_PATH");
		if(t.containsKey("BUNDLE_IMG_PATH_ARRAY")) sGetPhotoItemPathArray = t.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		if(t.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")) isGetInfoByEXIF = t.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
		if(t.containsKey("BUNDLE_S_IS_FROM_CAMERA")) isFromCamera = t.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
		// valueOf throws when the stored name is not a FileActionType constant.
		if(t.containsKey("BUNDLE_S_FILE_ACTION_TYPE")) fileActionType = AppUtilityEnum.FileActionType.valueOf(t.getString("BUNDLE_S_FILE_ACTION_TYPE"));
		if(t.containsKey("BUNDLE_ITEM_KEY")) lstSysRecoveryItemKey = t.getStringArrayList("BUNDLE_ITEM_KEY");
		// The same saved page is used both as the page to restore and as the current page.
		if(t.containsKey("BUNDLE_CURRENT_PAGE")) intSysRecoveryPage = intCurrentPage = t.getInt("BUNDLE_CURRENT_PAGE");
		if(t.containsKey("BUNDLE_DEL_FILE")) lstDelFile = t.getStringArrayList("BUNDLE_DEL_FILE");
		if(t.containsKey("BUNDLE_NEW_FILE")) lstNewFile = t.getStringArrayList("BUNDLE_NEW_FILE");
		if(t.containsKey("BUNDLE_FormAttach")) gItemFormAttach  = ItemFormAttach.convStringToItem(t.getString("BUNDLE_FormAttach"));
		if(t.containsKey("BUNDLE_Calc_info")) sCalc_info  = t.getString("BUNDLE_Calc_info");
		if(t.containsKey("BUNDLE_NowCalcDateTime")) sNowCalcDateTime  = t.getString("BUNDLE_NowCalcDateTime");
		if(t.containsKey("BUNDLE_LVDetails")) lstLVDetails  = ItemDetailsLV.convStringToList(t.getString("BUNDLE_LVDetails"));
		if(t.containsKey("BUNDLE_OTDetails")) lstOTDetails = ItemDetailsOT.convStringToList(t.getString("BUNDLE_OTDetails"));

		if(t.containsKey("BUNDLE_lstDelAppFile")) lstDelAppFile = t.getStringArrayList("BUNDLE_lstDelAppFile");
		if(t.containsKey("BUNDLE_lstNewAppFile")) lstNewAppFile = t.getStringArrayList("BUNDLE_lstNewAppFile");
		if(t.containsKey("BUNDLE_gItemAppFile")) gItemAppFile = ItemAppFile.convStringToItem(t.getString("BUNDLE_gItemAppFile"));
		if(t.containsKey("BUNDLE_WATERMARK_INFO")) infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(t.getString("BUNDLE_WATERMARK_INFO"));

		// Cached entries are matched by tid, ignoring case, and entries with unknown tids are
		// ignored. A form whose data fails to convert leaves litItemDynamicGroup unchanged.
		List<ItemAppTransation> itemAppTransations = appMain.getCacheDataByType(TAG, true, iActivityLevel);
		for (ItemAppTransation it : itemAppTransations) {
			//內容單頭_表單
			if(it.getTid().equalsIgnoreCase("BUNDLE_F_FORM")){
				mItemDynamicForm = ItemDynamicForm.convStringToItem(it.getTdata());
				if(mItemDynamicForm!=null) litItemDynamicGroup = mItemDynamicForm.getGroups();
			}
			//內容單身_表單
			else if(it.getTid().equalsIgnoreCase("BUNDLE_F_FormData")){
				itemJobForm = ItemJobForm.convStringToItem(it.getTdata());
			}
			else if(it.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")){
				lstFormAttach = ItemFormAttach.convStringToList(it.getTdata());
			}
			else if(it.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")){
				mapTableAttach = ItemFormAttach.convStringToMapList(it.getTdata());
			}
			else if(it.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
				lstItemAppFile  = ItemAppFile.convStringToList(it.getTdata());
			}
			else if(it.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
				mapTableItemAppFile = ItemAppFile.convStringToMapList(it.getTdata());
			}
		}
	}



    /**
     * Reads the crash-cache entries saved under TAG. Besides returning the form data, it replaces
     * lstDelFile and lstDelAppFile as a side effect. It returns null when no
     * BUNDLE_FORM_CRASH_CACHE_DATA entry exists, and if an id repeats, the last matching entry
     * wins.
     */
    private ItemAppFormTempData getCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheFormData");
        ItemAppFormTempData item = null;
        List<ItemAppTransation> lst = appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.crash, 0);
        for (ItemAppTransation v : lst) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + v.getTid());
            if (v.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")) {
                item = ItemAppFormTempData.convStringToItem(v.getTdata());
            } else if (v.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL")) {
                lstDelFile = AppUtility.convJsonToArrayList(v.getTdata());
            } else if (v.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_DEL")) {
                lstDelAppFile = AppUtility.convJsonToArrayList(v.getTdata());
            }
        }
        return item;
    }

    /*
     * 依表單取下請假/加班統計資料
     * */

    private void getEmployeeDetails() {
        // Only one employee-statistics request may run at a time, so this returns unless the state
        // is none. Form ids other than the two attendance forms start nothing and leave the state
        // at none.
        if (nowEmployeeDataTask != EmployeeDataTask.none) {
            return;
        }
        if (strFormID.equalsIgnoreCase("JDCAttendanceLV")) {
            nowEmployeeDataTask = EmployeeDataTask.getEmployeeLeaveDetailsByYear;
            getEmployeeLeaveDetailsByYearTask();
        } else if (strFormID.equalsIgnoreCase("JDCAttendanceOT")) {
            nowEmployeeDataTask = EmployeeDataTask.getEmployeeOtDetailsByYM;
            getGetEmployeeOtDetailsByYMTask();
        }
    }

    //取下請假統計
    private void getEmployeeLeaveDetailsByYearTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sItemID = "", sDateTime = "";
                // Both fields must be on the form to read the user and date from it. Otherwise the
                // logged-in user is used with the current period.
                if (mapCalcObject.containsKey(sItemLVFieldID_User) && mapCalcObject.containsKey(sItemLVFieldID_S)) {
                    // mapCalcObject maps a field id to its index in lstObject, and these fields
                    // are expected to be EditText controls.
                    EditText myEditText_USER_ID = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_User)).getObject();
                    EditText myEditText_St_Dttm = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();
                    sItemID = myEditText_USER_ID.getText().toString();

                    if (!myEditText_St_Dttm.getText().toString().equalsIgnoreCase("")) {
                        sDateTime = myEditText_St_Dttm.getText().toString();
                    }
                } else {
                    sItemID = appMain.systemSettings.getUserId();
                }
                if (sDateTime.equalsIgnoreCase("")) {
                    sDateTime = DateTimeUtility.getFormatDateTime(new Date(), "Y");
                } else {
                    // Keeps the first four characters of the start date text as the year, so
                    // "YYYY/MM/DD hh:mm" becomes "YYYY". The text must be at least four characters
                    // long or substring throws.
                    sDateTime = sDateTime.substring(0, 4);
                }

                // sNowCalcDateTime holds the period last queried, which is the year for leave or
                // the year-month for overtime. The same period reuses the cached list instead of
                // calling the API again. The LV and OT paths share this one field.
                if (!sNowCalcDateTime.equalsIgnoreCase(sDateTime)) {
                    sNowCalcDateTime = sDateTime;
                    // No request is sent when the user id is empty, but sNowCalcDateTime has
                    // already moved to the new period.
                    if (!sNowCalcDateTime.equalsIgnoreCase("") && !sItemID.equalsIgnoreCase("")) {
                        ParamGetEmployeeLeaveDetailsByYear itemParam = new ParamGetEmployeeLeaveDetailsByYear();
                        itemParam.setEmployee_id(sItemID);
                        itemParam.setData_year(sNowCalcDateTime);

                        //清除舊資料
                        showLeaveStatistics(null, getResources().getString(R.string.src_uti_msgQueryWaiting));
                        // The cached list is dropped before the request is sent, so the branch
                        // below cannot redisplay stale figures for the old period.
                        lstLVDetails = null;
                        procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeLeaveDetailsByYear);
                        procAttendFormDataTask.execute(ParamGetEmployeeLeaveDetailsByYear.convItemToString(itemParam));
                    }
                } else {
                    if (lstLVDetails != null) {
                        showLeaveStatistics(lstLVDetails, "");
                    }
                }
            }
        });

    }

    private AppUtility.emFileType getFileType(String sServerPath) {
        AppUtility.emFileType mE_FILE_TYPE = AppUtility.emFileType.FT_application;
        if (!isEmptyString(sServerPath)) {
            int iStartIndex = sServerPath.lastIndexOf(".");
            // The extension is taken from the last dot and includes the dot, lowercased, so ".JPG"
            // looks up ".jpg". A dot at index 0, or no dot at all, leaves the type as
            // FT_application.
            if (iStartIndex > 0) {
                mE_FILE_TYPE = AppUtility.emFileType.getFileTypeByCode(sServerPath.substring(iStartIndex).toLowerCase());
            }
        }
        return mE_FILE_TYPE;
    }



    private void getFormsData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The job state is set and recorded before the task starts, so the result handler
                // can tell which API replied.
                nowApiJobStatus = ApiJobStatus.get_forms;
                addListAction(nowApiJobStatus.name());
                procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetFlowForm);

                // Sends the locally stored modify time for this form along with the request.
                String sSyncDttm = AppUtility.baseDBHelper.getValidFormName(strFormID);


                ParamGetFlowForm itemParam = new ParamGetFlowForm();
                itemParam.setForm_id(strFormID);
                itemParam.setModify_dttm(sSyncDttm);
                procFlowFormDataTask.execute(ParamGetFlowForm.convItemToString(itemParam));

            }
        });

    }

    //取下加班統計
    private void getGetEmployeeOtDetailsByYMTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sUserId = "", sDateTime = "";
                if (mapCalcObject.containsKey(sItemOTFieldID_User) && mapCalcObject.containsKey(sItemOTFieldID_Date)) {
                    EditText myEditText_USER_ID = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_User)).getObject();
                    EditText myEditText_OT_Date = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();
                    sUserId = myEditText_USER_ID.getText().toString();
                    if (!myEditText_OT_Date.getText().toString().equalsIgnoreCase("")) {
                        sDateTime = myEditText_OT_Date.getText().toString();
                    }
                } else {
                    sUserId = appMain.systemSettings.getUserId();
                }
                if (sDateTime.equalsIgnoreCase("")) {
                    sDateTime = DateTimeUtility.getFormatDateTime(new Date(), "YM");
                } else {
                    // Keeps the first seven characters of the overtime date as the year-month, so
                    // "YYYY/MM/DD" becomes "YYYY/MM". The text must be at least seven characters
                    // long.
                    sDateTime = sDateTime.substring(0, 7);
                }
                if (!sNowCalcDateTime.equalsIgnoreCase(sDateTime)) {
                    sNowCalcDateTime = sDateTime;
                    if (!sNowCalcDateTime.equalsIgnoreCase("") && !sUserId.equalsIgnoreCase("")) {
                        ParamGetEmployeeOtDetailsByYM itemParam = new ParamGetEmployeeOtDetailsByYM();
                        itemParam.setEmployee_id(sUserId);
                        itemParam.setData_ym(sNowCalcDateTime);

                        //清除舊資料
                        showOTStatistics(null, getResources().getString(R.string.src_uti_msgQueryWaiting));
                        lstOTDetails = null;

                        procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeOtDetailsByYM);
                        procAttendFormDataTask.execute(ParamGetEmployeeOtDetailsByYM.convItemToString(itemParam));
                    }
                } else {
                    if (lstOTDetails != null) {
                        showOTStatistics(lstOTDetails, "");
                    }
                }
            }
        });

    }

    //取錯誤訊息
    private String getHoursErrMessage() {
        // Defaults to the overtime message, and only the leave form switches to the leave message.
        String sHoursErrMessage = getResources().getString(R.string.report_JDCAttendanceOT_Hours_zero);
        if (strFormID.equalsIgnoreCase("JDCAttendanceLV")) {
            sHoursErrMessage = getResources().getString(R.string.report_JDCAttendanceLV_Hours_zero);
        }
        return sHoursErrMessage;
    }

    private void getImage(final String sImgUrl, final String sFilePathName, final String sFileIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call replaces getImageTask, so only the latest download task is kept.
                getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(sImgUrl, sFilePathName, sFileIndex);
            }
        });
    }

    private String getLeaveStatistics(List<ItemDetailsLV> lst) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics");
        String sData = "";
        Map<String, Integer> lstFormData = new HashMap<>();

        for (int a = 0; a < lst.size(); a++) {
            String sLeaveType = lst.get(a).getLeave_type();
            if (sLeaveType != null) {
                // Sums hours per leave type and skips entries with a null type. For example, two
                // "annual" entries of 4 and 8 hours give "annual-12" followed by the hour unit.
                int sCountData = lst.get(a).getLeave_hours() + (lstFormData.containsKey(sLeaveType) ? lstFormData.get(sLeaveType) : 0);
                lstFormData.put(sLeaveType, sCountData);
            }
        }
        // Entries are joined with a full-width semicolon. HashMap gives no fixed order, so the
        // order of types can vary between calls.
        for (String key : lstFormData.keySet()) {
            sData += (sData.equalsIgnoreCase("") ? "" : "；") + key + "-" + String.valueOf(lstFormData.get(key)) + getResources().getString(R.string.report_JDCAttendance_Hour_Name);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics.sData=" + sData);
        return sData;
    }

    /**
     * Converts dp to pixels by screen density. For example, 10 dp at density 2.0 gives 20 px,
     * truncated to an int. mContext must be an Activity.
     */
    private int getLength(int dp) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // convert the dp to physical pixel
        return (int) (dp * dm.density);
    }

    private String getOTStatistics(List<ItemDetailsOT> lst) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getOTStatistics");
        String sData = "";
        Map<String, Double> lstFormData = new HashMap<>();

        for (int a = 0; a < lst.size(); a++) {
            String sCodeType = lst.get(a).getOt_type();
            if (sCodeType != null) {
                // Same per-type summing as the leave statistics, keyed by overtime type.
                double sCountData = lst.get(a).getOt_hours() + (lstFormData.containsKey(sCodeType) ? lstFormData.get(sCodeType) : 0);
                lstFormData.put(sCodeType, sCountData);
            }
        }
        for (String key : lstFormData.keySet()) {
            sData += (sData.equalsIgnoreCase("") ? "" : "；") + key + "-" + String.valueOf(lstFormData.get(key)) + getResources().getString(R.string.report_JDCAttendance_Hour_Name);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics.sData=" + sData);
        return sData;
    }

    private String getPhotoFileName() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".getPhotoFileName", "Start");
        Date date = new Date(System.currentTimeMillis());
        // Names have one-second resolution, so two photos taken within the same second get the
        // same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    private void getPreFillByServer() {
        boolean isAttachDownloadFinish = true;
        int iAttachDownload = 0;
        //判斷附件是否還有尚未下載
        ItemFormAttach mItemFormAttach = null;
        // Counts attachments until the first one not marked "Y". iAttachDownload is the number
        // seen before that point in map iteration order, and mItemFormAttach is left on the
        // pending attachment. An empty map counts as finished.
        for (HashMap.Entry<String, ItemFormAttach> entry : mapFormAttach_FromServer_PreFill.entrySet()) {
            mItemFormAttach = entry.getValue();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemFormAttach.getApp_is_download() = " + mItemFormAttach.getApp_is_download());
            if (!mItemFormAttach.getApp_is_download().equalsIgnoreCase("Y")) {
                isAttachDownloadFinish = false;
                //尚有附件未下載
                break;
            }
            iAttachDownload++;
        }

        // Filling starts only when every server attachment is downloaded. Otherwise the pending
        // attachment is passed on for handling.
        if (isAttachDownloadFinish) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.mapFormAttach_FromServer_PreFill.size = " + mapFormAttach_FromServer_PreFill.size());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.isAttachDownloadFinish = " + isAttachDownloadFinish);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.isImageDownloadFinish = " + isAttachDownloadFinish);
            //成功
            showData(schedule_note_dynamicpage.NowApiJobStatus.fillPreImage.name());
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.notReadyAttachProcessForPreFillImage()");
            notReadyAttachProcessForPreFillImage(isAttachDownloadFinish, iAttachDownload, mItemFormAttach);
        }
    }

    //------------------------- private ------------------------------------

    private String getRelationCustcodeForFlowSend() {
        // With no job form there is no related customer, so an empty code is returned.
        if (itemJobForm == null) {
            return "";
        }
        ItemDynamicForm itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(itemJobForm.getForm_id(), false);
        String sCustCode = "";
        // The customer code from the job record is used only when the form has a job serial
        // number. The same condition is passed on as the last argument.
        if (!isEmptyString(itemJobForm.getJob_sn())) {

            ItemJobsInfo mItemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(itemJobForm.getJob_sn());
            if (mItemJobsInfo != null) {
                sCustCode = RelationCustUtility.convCustCode(mItemJobsInfo.getCust_code());
            }
        }
        return RelationCustUtility.getRelationCustcode(itemDynamicForm
                , itemJobForm.getApp_value()
                , itemJobForm.getDefault_value()
                , itemJobForm.getRelation_custcode()
                , sCustCode, !isEmptyString(itemJobForm.getJob_sn()));


    }

    private int getWidthbyScreen(float fraction, int marginDp) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Takes the screen width minus a margin given in dp, then scales it by the fraction. For
        // example, 1080 px minus 10 dp at density 2.0 gives 1060, and 0.5 of that is 530 px.
        return (int) ((dm.widthPixels - getLength(marginDp)) * fraction);
    }

    private void initData() {
        // After a system recovery, a photo taken before the restart is applied first. The form is
        // then redrawn from restored state. A pending activity result is delivered only once the
        // table has finished loading. A fresh start fetches the form definition instead.
        if (isSysRecovery) {
            if (alreadyLaunchCamera) {
                if (sGetPhotoItemPath != null || sGetPhotoItemPathArray != null) {
                    putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
                }
            }
            showData(null);
            if (!dynamicDataObject.isTableLoading()) {
                setResultData(iRequestCode, iResultCode, intentResult);
            }
        } else {
            getFormsData();
        }


        // Runs on both paths, after the recovery or fetch has been started.
        clearSystemReleaseCache();
    }



    /**
     * Returns true only when checkFormData(false, true, true) reports emTrue; any other outcome
     * counts as not finished.
     */
    private boolean isWriteFinishWithoutSign() {
        boolean result = false;
        // Change tracking is turned off while the form is validated so the check itself does not
        // mark the form as modified; it is turned back on before returning.
        dynamicDataObject.setChangeCheck(false);
        switch (checkFormData(false, true, true)) {
            case emTrue:
                result = true;
                break;
            default:
                break;
        }
        dynamicDataObject.setChangeCheck(true);
        return result;
    }


    private void initItem() {
        // On system recovery the form identity fields are already restored, so the bundle is not
        // read again; only the reply code and the helper objects below are rebuilt.
        if (!isSysRecovery) {
            if (this.bundle != null) { // get intent data
                if (this.bundle.containsKey("BUNDLE_FORMID")) {
                    strFormID = this.bundle.getString("BUNDLE_FORMID");
                } else {
                    strFormID = "";
                }

                if (this.bundle.containsKey("BUNDLE_INT_FLOWID")) {
                    intFlowID = this.bundle.getInt("BUNDLE_INT_FLOWID");
                } else {
                    // A missing flow id is stored as -1, and only a value other than -1 marks this
                    // page as a flow.
                    intFlowID = -1;
                }
                if (intFlowID != -1) {
                    isFlow = true;
                }

                if (this.bundle.containsKey("BUNDLE_FORM_TYPE")) {
                    strFormtype = this.bundle.getString("BUNDLE_FORM_TYPE");
                } else {
                    strFormtype = report_list.FormType.normal.getCode();
                }

                if (this.bundle.containsKey("BUNDLE_JOBSN")) {
                    strJobSN = this.bundle.getString("BUNDLE_JOBSN");
                } else {
                    strJobSN = "";
                }
                if (this.bundle.containsKey("BUNDLE_FORMSN")) {
                    strFormSN = this.bundle.getString("BUNDLE_FORMSN");
                } else {
                    // Without an explicit form serial, a job-bound form reuses the job serial, and
                    // a form with no job gets a fresh random UUID.
                    if (isEmptyString(strJobSN)) {
                        strFormSN = UUID.randomUUID().toString();
                    } else {
                        strFormSN = strJobSN;
                    }
                }
                if (this.bundle.containsKey("BUNDLE_IS_NEW")) {
                    isNew = this.bundle.getBoolean("BUNDLE_IS_NEW");
                } else {
                    isNew = false;
                }
                // The original "new" state is kept separately so it survives later changes to
                // isNew.
                isNewFlag = isNew;
            } else {
                strFormID = "";
                strFormSN = UUID.randomUUID().toString();
                strJobSN = "";
                strFormtype = report_list.FormType.normal.getCode();
            }
        }

        // A new reply code is generated on every init, including recovery, so each session of the
        // page gets its own code.
        strReplyCode = UUID.randomUUID().toString();

        dynamicDataObject = new DynamicDataObject(this, strJobSN);
        dynamicDataObject.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
        dynamicDataObject.setCurrentSection(strFormID);
        dynamicDataObject.setOfflineDB(AppUtility.offlineDBObject);
        isCanAttachFile = getCanAttachFileFlag();
        // Two stores are kept: one keyed by form id for fixed form images, one keyed by job serial
        // for job attachments.
        imageFileUtility_formfix = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), strFormID);
        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), strJobSN);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strFormID = " + strFormID);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "intFlowID = " + intFlowID);
    }


    /**
     * Reads the batch page's cached transactions and returns the boolean stored under the
     * BUNDLE_HAS_BATCH_CRASH_CACHE id; false when there is no cache, it is empty, or the id is
     * absent.
     */
    private boolean isBatchHasCrashCache() {
        List<ItemAppTransation> list_Data = this.appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);

        if (list_Data != null) {
            if (list_Data.size() > 0) {
                for (ItemAppTransation item : list_Data) {
                    if (item.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")) {
                        return Boolean.parseBoolean(item.getTdata());
                    }
                }
            }
        }

        return false;
    }


    /**
     * Only the JDCAttendanceLV and JDCAttendanceOT forms are checked; every other form returns
     * false.
     */
    private boolean isHoursZero() {
        if (strFormID.equalsIgnoreCase("JDCAttendanceLV") || strFormID.equalsIgnoreCase("JDCAttendanceOT")) {
            try {
                String sTmp = "";
                if (strFormID.equalsIgnoreCase("JDCAttendanceLV")) {
                    // mapCalcObject maps a field id to its index in lstObject; a missing entry or
                    // a non-EditText object throws and is caught below.
                    sTmp = ((EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject()).getText().toString();
                } else {
                    sTmp = ((EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours)).getObject()).getText().toString();
                }

                // Empty text, a value of 0 or less, or unparsable text all count as zero hours,
                // e.g. "0.5" gives false and "abc" gives true.
                if (!isEmptyString(sTmp)) {
                    if (Float.valueOf(sTmp) > 0f) {
                        return false;
                    } else {//時數為零
                        return true;
                    }
                } else {
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
        }

        return false;
    }


    private void launchGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");


        try {
            // Opens the media picker in single-select mode with a limit of 1 item.
            new PickMediaPickerCore(new MediaPickCallback(schedule_dynamicpage_flow.this),
                    PickMediaPickerCore.PickMode.SINGLE, 1).launchPicker();
        } catch (ActivityNotFoundException anfe) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    ".launchGallery.ActivityNotFoundException=" + anfe.toString());
            showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }


    private void notReadyAttachProcess(boolean isImageSuccess, boolean isFileSuccess, int iImageProcessed, int iFileProcessed,
                                       ItemFormAttach available_item_attach, ItemAppFile available_item_file,
                                       HashMap<String, ItemFormAttach> mapFormAttachDefault, HashMap<String, ItemAppFile> mapAppFile,
                                       LoadingMessage CustomLoadingMsg_Attach, LoadingMessage CustomLoadingMsg_Al) {
        //照片尚未下載好
        if (!isImageSuccess) {

            // The loading dialog is shown only for the first item; later items only update its
            // text.
            if ((iImageProcessed + iFileProcessed) == 0) {
                showLoading(mContext, CustomLoadingMsg_Attach, false, null);//取得服務器的圖片...
            }
            if (mapFormAttachDefault != null) {
                // A progress counter is shown only when more than one item is pending, e.g. the
                // 2nd of 5 images shows " [2/5]".
                if (mapFormAttachDefault.size() > 1) {
                    String sCount = " [" + String.valueOf(iImageProcessed + 1) + "/" + String.valueOf(mapFormAttachDefault.size()) + "]";
                    //還有圖片先不關閉mLoading，表示圖片還在載入中
                    String strLoadingMsg = (CustomLoadingMsg_Attach == null ? getString(R.string.msg_GetServerImgPreFill_ImageLoading, sCount) : sCount);
                    changeLoadingMsg(CustomLoadingMsg_Attach, strLoadingMsg);
                }
            }

            callDownloadAttach(available_item_attach);
        }

        //檔案尚未下載好
        if (!isFileSuccess) {

            if ((iImageProcessed + iFileProcessed) == 0) {
                showLoading(mContext, LoadingMessage.msgGetServerFormData_FileLoading, false, null);
            }
            if (mapAppFile != null) {
                if (mapAppFile.size() > 1) {
                    String sCount = " [" + String.valueOf(iFileProcessed + 1) + "/" + String.valueOf(mapAppFile.size()) + "]";
                    //還有檔案先不關閉mLoading，表示檔案還在載入中
                    changeLoadingMsg(LoadingMessage.msgGetServerFormData_FileLoading, sCount);
                }
            }

            callDownloadFile(available_item_file);
        }
    }

    /**
     * Pre-fill path: only images are handled, so file success is forced to true and the server
     * pre-fill map is the image source.
     */
    private void notReadyAttachProcessForPreFillImage(boolean isImageSuccess, int iImageProcessed, ItemFormAttach available_item_attach) {
        notReadyAttachProcess(isImageSuccess, true, iImageProcessed, 0, available_item_attach, null,
                this.mapFormAttach_FromServer_PreFill, null, null, LoadingMessage.msgGetServerFormData_FileLoading);
    }



    private String openAttachFile(Context context, ItemAppFile itemFile, String sContentType) {
        String sErrMsg = "";
        try {
            String sFile_path = ImageFileUtility.getFilePathInCache(context,
                    itemFile.getFile_id(), itemFile.getFile_name());
            // The lowercased path is used only to infer the MIME type when no content type is
            // given.
            String sFileContent = sFile_path.toLowerCase();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(sFile_path);
            if (file.exists()) {
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    uri = FileProvider.getUriForFile(schedule_dynamicpage_flow.this,
                            "com.zallalio.servicejdc.app.fileprovider", file);

                } else {
                    uri = Uri.fromFile(file);
                }

                if (isEmptyString(sContentType)) {
                    intent.setDataAndType(uri, (getFileType(sFileContent)).getType());
                } else {
                    intent.setDataAndType(uri, sContentType);
                }
                startActivity(intent);
            } else {
                sErrMsg = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException anfe) {
            sErrMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            sErrMsg = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        // Returns an empty string on success, otherwise a message saying whether the file is
        // missing, no app can open it, or opening failed.
        return sErrMsg;
    }

    /**
     * Adds images on a background thread; requestCode 3023 is the camera path, any other code is
     * the picker path.
     */
    private void putPhotoItem(final int requestCode, String path, String[] pathArray) {
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                iGetPhotoItemRequestCode = requestCode;

                schedule_dynamicpage_flow.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_dynamicpage_flow.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                // The error message is shared state read later on the UI thread, so it is reset
                // before each run.
                strImageErrMsg = "";

                if (imageFileUtility == null) {
                    // Without a file store, nothing can be saved, and the error matches the source
                    // (camera or picker).
                    if (requestCode == CAMERA_WITH_DATA) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == CAMERA_WITH_DATA) {//拍照

                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }

                        } else {//選取圖片...

                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else {
                                if (pathArray != null) {
                                    // Each selected image is added even if an earlier one fails;
                                    // only the last non-empty error is kept.
                                    for (String value : pathArray) {
                                        String sTempErrorMsg = addImage(value);
                                        if (!sTempErrorMsg.equalsIgnoreCase("")) {
                                            strImageErrMsg = sTempErrorMsg;
                                        }
                                    }
                                } else {
                                    strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e1) {
                        if (requestCode == CAMERA_WITH_DATA) {//拍照
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {//選取圖片...
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }

                schedule_dynamicpage_flow.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        closeLoading();

                        //簽核狀態要改回來...
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }

                        dynamicDataObject.setImagesShown(true);
                        // The form is marked as updated even if adding the image failed.
                        isDataUpdate = true;
                        if (!strImageErrMsg.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                        }

                    }

                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);

                // A pending photo request is cleared only when no instance state was saved; if the
                // activity saved state mid-run, the request code and paths are kept so the result
                // can be handled after recreation.
                if (!isSaveInstance) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }

            }
        });
        thead_GetPhotoItem.start();
    }


    private void runGetFileItem(Intent mIntent) {

        showLoading(this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
        final Context mContext = this;

        new Thread(){
            @Override
            public void run() {
                // The label lets any failed step jump past the rest of the work while still
                // reaching the closeLoading call at the end of run(), so the loading dialog is
                // always dismissed.
                getFile:
                if(mIntent != null){
                    Uri uri = mIntent.getData();
                    try {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Uri: " + uri.toString());
                        ItemAppFile itemAppFile_temp = FileUtility.getFileInfo(mContext, uri);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());
                        // An empty size means the file info could not be read; without this check,
                        // Long.valueOf would throw NumberFormatException.
                        if(!isEmptyString(itemAppFile_temp.getFile_size())) {
                            // The limit is 26214400 bytes, i.e. 25 × 1024 × 1024 (25 MiB); a file
                            // of exactly that size is already rejected, and the same constant
                            // feeds the toast so the message and the check stay in step.
                            if (Long.valueOf(itemAppFile_temp.getFile_size()) >= 26214400L) {
                                showToast(mContext.getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.toReadableSize(26214400L)));
                                break getFile;
                            }

                            String gallery_path = MediaUtilsDependence.getGalleryPath(mContext, uri.toString());
                            boolean isGallery = MediaUtilsDependence.isGalleryPath(gallery_path);
                            // An empty gallery path means the Uri is not a gallery item, so its
                            // content is first copied into cache; otherwise the gallery path
                            // itself is kept as the source.
                            if (isEmptyString(gallery_path)) {
                                gItemAppFile = copyFileDataToCache(mContext, uri, itemAppFile_temp.getFile_name());
                            } else {
                                gItemAppFile = new ItemAppFile();
                                gItemAppFile.setFile_id(UUID.randomUUID().toString());
                                gItemAppFile.setFile_source_path(gallery_path);
                            }

                            if (gItemAppFile != null) {
                                boolean isExistR;
                                // Gallery entries are checked through the content resolver by Uri,
                                // because their source path is a gallery path, not a plain file
                                // path.
                                if (isGallery) {
                                     isExistR = MediaUtilsDependence.isUriExist(mContext, uri);
                                } else {
                                    isExistR = FileUtility.isFileExist(gItemAppFile.getFile_source_path());
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistR: " + isExistR);
                                if (!isExistR) {
                                    gItemAppFile = null;
                                    showToast(getResources().getString(R.string.err_offline_db_file_not_found));
                                } else {
                                    //重新設定檔案大小
                                    gItemAppFile.setFile_name(itemAppFile_temp.getFile_name());
                                    gItemAppFile.setFile_size(FileUtility.toSizeString(Long.valueOf(itemAppFile_temp.getFile_size())));
                                    gItemAppFile.setAtt_url("");
                                    gItemAppFile.setAtt_desc("");
                                    gItemAppFile.setFile_job_sn(strJobSN);
                                    gItemAppFile.setFile_trace_sn("");
                                    gItemAppFile.setFile_cache_path("");//建檔時給空
                                    gItemAppFile.setFile_form_sn(strFormSN);
                                    gItemAppFile.setFile_form_id(strFormID);
                                    gItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                    gItemAppFile.setApp_orderby(0);
                                    gItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                                    String str_cacheFilePath = imageFileUtility.getCacheFilePath(gItemAppFile.getFile_id());

                                    if (isGallery) {
                                        // Gallery items are copied through a created gallery Uri,
                                        // and that route is refused below Android Q (API 29), so
                                        // the attach fails there with a generic error.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                            break getFile;
                                        }

                                        MediaUtilsDependence msGallery = new MediaUtilsDependence(mContext);
                                        Uri galleyUri = msGallery.createGalleryUri(str_cacheFilePath);
                                        // The copy returns false on failure; the half-built item
                                        // is dropped so nothing below adds it to the lists.
                                        if (!FileCopy.copyUri(mContext, Uri.parse(gItemAppFile.getFile_source_path()), galleyUri, handler_SaveFile)) {
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                            break getFile;
                                        }
                                        // The cache path is set only after a successful copy;
                                        // until then it stays the empty value given at creation.
                                        gItemAppFile.setFile_cache_path(str_cacheFilePath);
                                    } else {
                                        if (!ImageFileUtility.copyFile(gItemAppFile.getFile_source_path(), str_cacheFilePath, handler_SaveFile)) {
                                            gItemAppFile = null;
                                            schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                            break getFile;
                                        }
                                        // For non-gallery files the source path is moved to the
                                        // cache copy, so later steps work on the cached file and
                                        // not the picked original.
                                        gItemAppFile.setFile_source_path(str_cacheFilePath);
                                    }

                                    // The list and view changes run on the UI thread, because the
                                    // list backs the form view and mFileView is a widget.
                                    if (checkCacheFile(imageFileUtility, gItemAppFile)) {
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // mFileView is cleared after one use, so a later
                                                // pick without a new target view only adds to the
                                                // list and touches no view.
                                                if (mFileView != null) {
                                                    dynamicDataObject.addAppFile(mFileView, gItemAppFile, lstNewAppFile);
                                                    mFileView = null;
                                                }
                                                lstItemAppFile.add(gItemAppFile);
                                                // Adding an attachment changes the form, so a form
                                                // already signed is flagged for signing again.
                                                if (dynamicDataObject.hasSignature()) {
                                                    showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                                                }
                                                dynamicDataObject.setDataChanged(true);
                                                isDataUpdate = true;
                                            }
                                        });
                                    } else {
                                        gItemAppFile = null;
                                        schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                                    }
                                }
                            } else {
                                schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                            }
                        }else {
                            schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                        }
                    } catch(Exception ex){
                        schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                    }catch (Throwable throwable){
                        throw throwable;
                    }
                }else{
                    schedule_dynamicpage_flow.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * 取得Intent內附件照片的原始路徑
     * @param requestCode
     * @param data
     */
    private void runGetPhotoItem(final int requestCode, final Intent data){
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request code and photo paths live in fields so they can outlive this thread;
                // they are cleared at the end only when no instance state was saved.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(schedule_dynamicpage_flow.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                strImageErrMsg = "";
                if (imageFileUtility == null) {
                    // Request code 3023 is the camera path; every other code is handled as picking
                    // existing photos.
                    if (requestCode == CAMERA_WITH_DATA) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == CAMERA_WITH_DATA) {//相機
                            boolean isPhotoReady = false;
                            // The camera writes to the preset sGetPhotoItemPath. A gallery path is
                            // resolved to a real file only on Android Q or later; a plain path
                            // only needs to exist.
                            if (sGetPhotoItemPath != null) {
                                if (MediaUtilsDependence.isGalleryPath(sGetPhotoItemPath)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        File file = FileUtility.getFileFromUri(mContext, Uri.parse(sGetPhotoItemPath));
                                        if (file != null && file.isFile()) {
                                            sGetPhotoItemPath = file.getAbsolutePath();
                                            isPhotoReady = true;
                                        }
                                    }
                                } else {
                                    isPhotoReady = new File(sGetPhotoItemPath).isFile();
                                }
                            }
                            // If the preset file is not there, the result Intent is tried next:
                            // first a thumbnail Bitmap in the "data" extra, then a content Uri in
                            // getData().
                            if (!isPhotoReady) {
                                if (data == null) {
                                    strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                } else if (data.getData() == null) {
                                    Bitmap bitmap = null;
                                    Bundle extras = data.getExtras();

                                    if (extras != null) {
                                        bitmap = (Bitmap) extras.get("data");
                                    }
                                    // The bitmap is saved into the preset path, so addImage below
                                    // reads the same path in both cases.
                                    boolean bBitmap = imageFileUtility.saveBitmap(sGetPhotoItemPath, bitmap);
                                    if (!bBitmap) {
                                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    // The bitmap is recycled right after saving to free its
                                    // memory; it must not be used after this.
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                } else {
                                    Uri mUri = data.getData();
                                    File file = FileUtility.getFileFromUri(mContext, mUri);
                                    if (file != null && file.isFile()) {
                                        sGetPhotoItemPath = file.getAbsolutePath();
                                    }
                                }
                            }

                            // In the camera path the value from addImage replaces any earlier
                            // error message, including the ones set just above.
                            strImageErrMsg = addImage(sGetPhotoItemPath);
                        } else {//選已拍好的照片
                            List<Uri> uris  = PickMediaPickerCore.getPickedUris(mContext, data);
                            if (uris != null && uris.size() > 0) {
                                // In single mode only the first Uri is used even if more came
                                // back.
                                if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                                    sGetPhotoItemPath = uris.get(0).toString();
                                    String err_addImage = addImage(sGetPhotoItemPath);
                                    // For each picked image only a non-empty error replaces the
                                    // message, so with several images the last failure is the one
                                    // shown.
                                    if (!isEmptyString(err_addImage)) {
                                        strImageErrMsg = err_addImage;
                                    }
                                } else {
                                    sGetPhotoItemPathArray = new String[uris.size()];
                                    for (int i = 0; i < uris.size(); i++) {
                                        sGetPhotoItemPathArray[i] = uris.get(i).toString();
                                        String err_addImage = addImage(sGetPhotoItemPathArray[i]);
                                        if (!isEmptyString(err_addImage)) {
                                            strImageErrMsg = err_addImage;
                                        }
                                    }
                                }
                            } else {
                                // The "_s" suffix tells this empty-selection case apart from the
                                // generic select failure in the catch below.
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                            }
                        }

                    } catch (OutOfMemoryError oom) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (requestCode == CAMERA_WITH_DATA) {//相機
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {//選已拍好的照片
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                // This runs even when adding failed, so the form is marked changed and the re-sign
                // hint shows in both cases.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        if (dynamicDataObject.hasSignature()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setDataChanged(true);
                        isDataUpdate = true;
                        if (!strImageErrMsg.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);
                // While instance state is saved, the fields are kept so the result can be handled
                // again after the activity is recreated.
                if (!isSaveInstance) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();
    }

    /**
     * 儲存送交簽核表單
     * */
    private void saveAssignSignFormAndFinish(boolean isAssignSign){
        // Attachments grouped per table are merged into the flat lists before saving, because
        // saveJobFormData takes only flat lists.
        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);//附件平面化
        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);//附件平面化
        // Sending for sign-off marks the form not finished; a plain save keeps its finish state.
        if(isAssignSign) itemJobForm.setIsFinish("N");//送交簽核表單，修改表單完工狀態為否
        itemJobForm.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());//表單主檔異動時間
        // Files added in this edit are removed from the delete list, so deleting an attachment
        // added in the same session only drops it and does not send a delete for a record that was
        // never saved.
        List<String> listNewPreImage =  excludeDelPreImage(lstDelFile);
        lstDelFile.removeAll(listNewPreImage);//移除本次新增的附件
        ItemAppStatus status = AppUtility.dataprocess.saveJobFormData(strJobSN, itemJobForm,  lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
        // Status "0" is success; only then are the new-file lists cleared and the activity closed.
        // On failure everything stays as it is, so the user can retry.
        if(status.getStatus().equalsIgnoreCase("0")) {
            isSaveData = true;
            isDataUpdate = false;
            lstNewFile.clear();
            lstNewAppFile.clear();
            showToast(getResources().getString(R.string.report_msg_form_save), Gravity.BOTTOM);
            // The result code must be set before finish() so the calling activity receives it.
            setResult(107);
            // countUtilities is null when no signature counter was created, so the counter is
            // released only when it exists.
            if(dynamicDataObject.countUtilities != null){
                dynamicDataObject.releaseCounter();//釋放簽名檔佔用的資源
            }
            clearCacheFormData();
            finish();
        }else{
            showSendErrorMessage(status);
        }
    }

  private void saveCacheFormData() {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheFormData");
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isDataUpdate=" + isDataUpdate);

    // Nothing is cached unless a job form exists and its data has changed.
    if (itemJobForm != null && isDataUpdate) {
      List<ItemFormAttach> lstAttach_sum = joinFormAttach(lstFormAttach, mapTableAttach);
      List<ItemAppFile> lstAppFile_sum = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);

      ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
      itemAppFormKey.setForm_id(itemJobForm.getForm_id());
      // The key reuses job_sn as form_sn, so the same lookup value appears in both fields.
      itemAppFormKey.setForm_sn(itemJobForm.getJob_sn()); //依目前邏輯規格, form_sn 等於 job_sn
      itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
      itemAppFormKey.setJob_sn(itemJobForm.getJob_sn());

      ItemFormData itemFormData = AppUtility.baseDBHelper.getFormDataByKey(itemAppFormKey);
      String strReply_dttm = (itemFormData != null ? itemFormData.getReply_dttm() : "");

      ItemAppFormTempData iaft = new ItemAppFormTempData();
      iaft.setForm_id(mItemDynamicForm.getForm_id());
      iaft.setReply_code(itemJobForm.getReply_code());
      iaft.setJob_sn(itemJobForm.getJob_sn());
      iaft.setBpm_flow_id(itemJobForm.getBpm_flow_id());
      // -1 is stored for the BPM doc id and latest version here.
      iaft.setBpm_doc_id(-1);
      iaft.setIs_new(isNew ? "Y" : "N");
      ItemJobsInfo itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(itemJobForm.getJob_sn());

      iaft.setTemp_data_position(ItemAppFormTempData.getLocationData(mContext,
              ItemAppFormTempData.emTempDataPosition.report_jobassign_sign, isNew,
              mItemDynamicForm.getForm_name(), strReply_dttm, itemJobsInfo, "", ""));

      iaft.setForm_name(mItemDynamicForm.getForm_name());
      iaft.setForm_data(ItemJobForm.convItemToString(itemJobForm));
      iaft.setIs_DataUpdate(isDataUpdate ? "Y" : "N");
      iaft.setBpm_latest_version(-1);

      List lstTrans = new ArrayList<>();
      lstTrans.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA", ItemAppFormTempData.convItemToString(iaft)));
      if (lstDelFile != null && lstDelFile.size() > 0) {
        lstTrans.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL", AppUtility.convListArrayToJson(lstDelFile)));
      }
      if (lstDelAppFile != null && lstDelAppFile.size() > 0) {
        lstTrans.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_DEL", AppUtility.convListArrayToJson(lstDelAppFile)));
      }

      // Earlier crash-cache entries are cleared before the new set is written, so only the latest
      // snapshot is kept.
      clearCacheFormData();
      // The crash cache holds the form data plus, when present, the lists of images and files to
      // delete later. An empty delete list adds no transaction.
      appMain.setCacheDataWithAlarm(TAG, lstTrans, ItemAppCacheData.TypeForCDData.crash, 0, false, true);

      AppUtility.dataprocess.saveFormAttachData(itemAppFormKey, lstAttach_sum, lstAppFile_sum);
    }
  }

  private void saveCacheWhenSystemRelease() {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
    List lstTrans = new ArrayList<>();
    // Stores the whole page state (form definition, reply data, images and attached files,
    // including table-level ones) under the activity level, so the page can be rebuilt after the
    // system releases it.
    lstTrans.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
    lstTrans.add(appMain.createTransaction("BUNDLE_F_FormData", ItemJobForm.convItemToString(itemJobForm)));
    lstTrans.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
    lstTrans.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
    lstTrans.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
    lstTrans.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));

    appMain.setCacheData(TAG, lstTrans, true, iActivityLevel);
  }

  private void sendFlowFormsMainData(ParamAddDoc mParamAddForm) {
    // 設定訊息及呼叫
    TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sendFormsData=" + mParamAddForm.getForm_id());
    appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_AddDoc).execute(new String[]{ParamAddDoc.convItemToString(mParamAddForm)});
  }

  private void sentFormData() {
    nowApiJobStatus = ApiJobStatus.send_forms;
    showLoading(this, LoadingMessage.msgProcessWaiting, false, null);
    Message msg = new Message();
    Bundle bundle = new Bundle();

    boolean isFormSend = true;

    if (itemJobForm != null) {
      TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.getForm_id=" + itemJobForm.getForm_id());
      //啟始圖片檔案sent//foreach
      if (lstFormAttach != null && lstFormAttach.size() != 0) {
        for (int i = 0; i < lstFormAttach.size(); i++) {
          // Entries flagged "N" still need uploading; any other value is treated as already
          // uploaded. A null flag would throw here.
          if (lstFormAttach.get(i).getApp_is_upload().equalsIgnoreCase("N")) {
            String para_msg = String.valueOf(i);
            String strOribgPath = ""; //原始圖片的檔名
            strOribgPath = imageFileUtility.getBigPhotoPath() + "/" + lstFormAttach.get(i).getAtt_path();
            ItemFormAttach mItemFormAttach = lstFormAttach.get(i);

            if (ImageFileUtility.fileExists(strOribgPath)) {
              TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemFormAttach.getFile_id() = " + mItemFormAttach.getFile_id());
              sentFormDataAttTask = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt);
              // The first argument is always "0" rather than the loop index i, unlike the
              // attachment-file upload below, which passes its index.
              sentFormDataAttTask.execute(new String[]{String.valueOf(0), strOribgPath, "", mItemFormAttach.getFile_id(), "", AppUtility.emUploadSrc.FlowForm.getCode()});
            } else {//檔案不存在, 顯示dialog告知具體訊息
              closeLoading();
              String strTitle = this.getResources().getString(R.string.dlg_ErrorTitle);
              String strMsg = this.getResources().getString(R.string.schedule_note_msg_save_att_err);
              alertDialogHelper.showMessageDialog(strTitle, strMsg, false, AlertDialogHelper.MessageType.alert);
            }
            isFormSend = false;
            // Stops at the first attachment not yet uploaded ("N"), whether its upload task
            // started or its file is missing. Only one upload runs per call, and isFormSend stays
            // false so the form itself is not sent yet.
            break;
          } else {
            isFormSend = true;
          }
        }
      }
      //附加檔sent//foreach, 選完圖片換附加檔
      if (isFormSend && lstItemAppFile != null && lstItemAppFile.size() != 0) {
        // Reset to false so that a list with a pending file blocks the final send. It turns true
        // again only when an entry already marked uploaded is passed, so an all-uploaded list
        // still lets the form go.
        isFormSend = false;
        for (int i = 0; i < lstItemAppFile.size(); i++) {
          if (lstItemAppFile.get(i).getApp_is_upload().equalsIgnoreCase("N")) {
            String para_msg = String.valueOf(i);
            String strFilePath = "";
            strFilePath = imageFileUtility.getFormAttachFilePath(lstItemAppFile.get(i).getFile_id());
            ItemAppFile mItemAppFile = lstItemAppFile.get(i);

            if (ImageFileUtility.fileExists(strFilePath)) {
              TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemFormAttach.getFile_id() = " + mItemAppFile.getFile_id());

              sentJobReportAtt2Task = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment);
              sentJobReportAtt2Task.execute(new String[]{String.valueOf(i), ItemAppFile.convItemToString(lstItemAppFile.get(i)), "", AppUtility.emSendFileActionType.JobForm.getCode(), AppUtility.emUploadSrc.FlowForm.getCode()});
            } else {//檔案不存在, 顯示dialog告知具體訊息
              closeLoading();
              String strTitle = this.getResources().getString(R.string.dlg_ErrorTitle);
              String strMsg = this.getResources().getString(R.string.schedule_note_msg_save_att_err);
              alertDialogHelper.showMessageDialog(strTitle, strMsg, false, AlertDialogHelper.MessageType.alert);
            }
            // Unlike the image loop, isFormSend is not set here; it stays false from the reset
            // above (or from the first entry), so the form is held back until this file is
            // handled.
            break;
          } else {
            isFormSend = true;
          }
        }
      }
      //全部完成後
      if (isFormSend) {
        ParamAddDoc mAddForm = new ParamAddDoc();
        mAddForm.setForm_id(itemJobForm.getForm_id());
        mAddForm.setBpm_flow_id(itemJobForm.getBpm_flow_id());
        mAddForm.setReply_code(itemJobForm.getReply_code());
        mAddForm.setJob_sn(itemJobForm.getJob_sn());
        mAddForm.setData(itemJobForm.getApp_value());
        mAddForm.setAssign_data(itemJobForm.getAssign_data());
        // The send is always marked as specified and as coming from job assignment.
        mAddForm.setIs_specified("Y");
        String relationCustcode = getRelationCustcodeForFlowSend();
        mAddForm.setRelation_custcode(relationCustcode);
        mAddForm.setIsApp_jobassign(true);
        sendFlowFormsMainData(mAddForm);
      }
    } else //no data
    {
      TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData=isFormSend");
    }
  }

  private void setAssignData() {
    //清除cache
    appMain.removeCacheDataByType(schedule_dynamicpage_assign.TAG, false, this.iActivityLevelNext);
    Intent intent = new Intent();
    Bundle bundle = new Bundle();

    List lstTrans=new ArrayList<>();
    lstTrans.add(appMain.createTransaction("BUNDLE_P_REQUIRED_ASSIGN_NODES", ItemRequired_assign_nodes.convListToString(mItemDynamicForm.getRequired_assign_nodes())));
    lstTrans.add(appMain.createTransaction("BUNDLE_FORM_DATA", ItemJobForm.convItemToString(itemJobForm)));
    lstTrans.add(appMain.createTransaction("BUNDLE_P_FORM_ATTACH", ItemFormAttach.convListToString(lstFormAttach)));
    lstTrans.add(appMain.createTransaction("BUNDLE_P_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));

    appMain.setCacheData(schedule_dynamicpage_assign.TAG,lstTrans,false,iActivityLevelNext);

    // Files still to be deleted are passed on so the assign page can carry out the pending
    // deletions.
    bundle.putStringArrayList("BUNDLE_P_DEL_FILE", this.lstDelFile);
    bundle.putSerializable("BUNDLE_JOB_FORM", itemJobForm);
    bundle.putInt("BUNDLE_INT_FLOWID", this.intFlowID);
    bundle.putString("BUNDLE_REPLY_CODE", strReplyCode);
    bundle.putInt("BUNDLE_LEVEL_INDEX", this.iActivityLevelNext);
    intent.putExtras(bundle);

    intent.setClass(this, schedule_dynamicpage_assign.class);
    // The request code 316 identifies the assign page's result when it returns to this activity.
    startActivityForResult(intent, 316);
  }

  private void setItemLoadImageListStatus(String pos, ItemLoadImage.emLoadingStatus loadingStatus) {
    if (lstItemLoadImage != null) {
      // pos is the list index in text form; a non-numeric string throws NumberFormatException, and
      // an index out of range throws.
      int intPos = Integer.valueOf(pos);//取得位置
      ItemFormAttach mItemAtt = (ItemFormAttach) lstItemLoadImage.get(intPos).getItemAtt();
      //1. 非已載入過的才要進行設定
      if (!mItemAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
        //2.結束取得影像路徑, 且存入ItemFormAttach
        if (loadingStatus == ItemLoadImage.emLoadingStatus.isLoadfinish) {
          ImageFileUtility mImageFileUtility;
          // Fixed images belonging to the form use their own file utility, so their paths resolve
          // apart from user-taken photos.
          if (lstItemLoadImage.get(intPos).getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage) {
            mImageFileUtility = imageFileUtility_formfix;
          } else {
            mImageFileUtility = imageFileUtility;
          }

          // The file id is used as the local file name and is written back as att_path.
          String strAtt_path = mItemAtt.getFile_id();
          mImageFileUtility.copyBigPhotoToSmall(strAtt_path);

          mItemAtt.setApp_is_download_tb("Y");  //塞圖片下載訊息
          mItemAtt.setApp_is_download("Y");  //update tb
          mItemAtt.setAtt_path(strAtt_path);  //update tb

          //3.顯示圖片檔
          lstItemLoadImage.get(intPos).getView().setImageDrawable(mImageFileUtility.getSmallDrawable(strAtt_path));
          lstItemLoadImage.get(intPos).setLoadingStatus(loadingStatus);//設定完成
          //加入原始圖的標誌
          boolean isOriginal = mImageFileUtility.isOriginalBigPhoto(mItemAtt.getAtt_path());
          TextView tvOriginal = (TextView) lstItemLoadImage.get(intPos).getView().getTag(R.id.tag_image_view_original);
          if (tvOriginal != null) {
            if (isOriginal)
              tvOriginal.setVisibility(View.VISIBLE);
            else
              tvOriginal.setVisibility(View.GONE);
          }
        }
        // The status is recorded for every callback, not only a finished load. For a finished load
        // it is set a second time with the same value.
        lstItemLoadImage.get(intPos).setLoadingStatus(loadingStatus);
      }
    }
  }

  //加入監聽事件
  private void setListener() {
    //底部頁數顯示功能
    btnPrev.setOnClickListener(objectClickListener);
    btnNext.setOnClickListener(objectClickListener);
    btnPreview.setOnClickListener(objectClickListener);
    btnSend.setOnClickListener(objectClickListener);
    ivDelForm.setOnClickListener(objectClickListener);//刪除表單
    //動態表單物件監聽
    dynamicDataObject.setTableImageListener(mDynamicDataObjectListener);//table內圖片監聽
  }

  //page dot setting, 設定換頁後小黑點及按鈕狀態
  private void setPageDot(int intCurrent) {
    // A negative index leaves the dot text, buttons and current page unchanged.
    if (intCurrent >= 0) {
      String strPagetxt = creatDotString(intCurrent);
      tvDot.setText(strPagetxt);
      //判斷page顯示上下鈕
      if (intCurrent == 0) {
        btnPrev.setVisibility(View.INVISIBLE);
        if (mTextDot.length > 1)
          btnNext.setVisibility(View.VISIBLE);
      } else if (intCurrent == mTextDot.length - 1) {
        if (mTextDot.length > 1)
          btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.INVISIBLE);
      } else {
        btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
      }
      intCurrentPage = intCurrent;
    }
  }

    /**
     * Applies the result a child screen returned, picking the branch by resultCode: 106 signature,
     * 110 QR code, 100 location, 112 one detail-table row, 451 whole table. A null Intent is
     * ignored, and every other code falls through with only intentResult being reset.
     */
    private void setResultData(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");

        if (data == null) {
            return;
        }

        switch (resultCode) {
            // signature
            case 106: {
                String sSignDataValue = "";
                if (data.hasExtra("signature_value")) {
                    sSignDataValue = data.getStringExtra("signature_value");
                }

                if (data.hasExtra("signature_image")) {
                    try {
                        // An empty or null signature clears the image. The tag is still written,
                        // so the field's stored value always matches what was returned.
                        if (sSignDataValue != null && !sSignDataValue.equalsIgnoreCase("")) {
                            JSONArray arjson = new JSONArray(sSignDataValue);
                            List<Point> lstStoke = new ArrayList<Point>();

                            List<Point> lstPoints = new ArrayList<Point>();
                            for (int idx = 0; idx < arjson.length(); idx++) {
                                lstPoints = AppUtility.DecodePoints(arjson.getString(idx));

                                // Each stroke starts with a (-1, 0) marker, which separates it
                                // from the previous stroke in the flat point list passed to
                                // createSignatureBitmap.
                                lstStoke.add(new Point(-1, 0));
                                lstStoke.addAll(lstStoke.size(), lstPoints);
                            }
                            mImageViewSignature.setImageBitmap(dynamicDataObject.createSignatureBitmap(lstStoke));
                            mImageViewSignature.setTag(R.id.tag_sinature_data, sSignDataValue);
                        } else {
                            mImageViewSignature.setImageBitmap(null);
                            mImageViewSignature.setTag(R.id.tag_sinature_data, sSignDataValue);
                        }
                    } catch (JSONException e) {
                    }

                    String strFieldProperty = ((String) mImageViewSignature.getTag(R.id.tag_sinature_type));
                    // Signature type "1" hides the images without a warning. Any other type shows
                    // them and warns that the form must be re-signed if signature data already
                    // exists.
                    if (strFieldProperty != null && strFieldProperty.equalsIgnoreCase("1")) {
                        dynamicDataObject.setImagesShown(false);
                    } else {
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setImagesShown(true);
                    }

                    isDataUpdate = true;
                }
            }
            break;

            // QR code
            case 110: {
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String sQrData = data.getStringExtra("BUNDLE_QRCODE");

                    if (mEditText != null) {
                        ItemDynamicItems.ItemType type = (ItemDynamicItems.ItemType) mEditText.getTag(R.id.tag_Field_type);
                        if (type != null) {
                            switch (type) {
                                case SingleText:
                                case MutliText:
                                    dynamicDataObject.fillEditTextFromBarCode(mEditText, sQrData);
                                    break;

                                case RadioBox:
                                    // The scanned value is placed in a tag and then consumed by
                                    // the field's click handler. That is why the tag must be set
                                    // before performClick.
                                    mEditText.setTag(R.id.tag_qrcode_data, sQrData);
                                    mEditText.performClick();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }

                // The scan target is used only once and is cleared whether or not a value arrived.
                mEditText = null;
            }
            break;

            // location
            case 100: {
                ItemMap mapItem = null;
                boolean isNeedCheckPunchTime = false;
                if (data.hasExtra("BUNDLE_LOCATION")) {
                    mapItem = ItemMap.convStringToItem(data.getStringExtra("BUNDLE_LOCATION"));
                    //region server trigger update location info
                    if (mapItem.getTSource().equals("S")) {
                        Calendar calendar = DateTimeUtility.convStringToCalendar(mapItem.getTime(), "yyyy-MM-dd HH:mm:ss");
                        // Removing "UTC" leaves a signed number such as "+9" or "-5", which
                        // Double.parseDouble accepts. Any other text throws NumberFormatException,
                        // which is not caught here.
                        double iTimezone = Double.parseDouble(mapItem.getAppTimeZone().replace("UTC", ""));
                        // The server sends its time in UTC+8, so it is shifted to the app's zone.
                        // For example, "UTC+9" parses to 9, giving (9 - 8) * 3,600,000 =
                        // +3,600,000 ms. "UTC-5" gives -13 hours. Fractional zones such as
                        // "UTC+5.5" also work because the value is parsed as a double.
                        long lTimeOffset = (long) ((iTimezone - 8) * 60 * 60 * 1000);
                        long lTime = calendar.getTime().getTime();
                        Date date = new Date(lTime + lTimeOffset);
                        mapItem.setTime(DateTimeUtility.convDateToString(date, "yyyy-MM-dd HH:mm:ss"));
                    }
                    //endregion

                    ItemPermission.PermissionKey key = ItemPermission.PermissionKey.form_chk_punch_time;
                    if (isUserPermissionEnable(key)) {
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String sGetLocationCenterTime = data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = mapItem.getTime();

                            // If the permission value is not an integer, the default window is
                            // used. A window of 0 or less turns the punch-time check off.
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(key), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iTime: " + iTime);
                            String sInMapTimeAddSet = "";
                            if (iTime > 0) {
                                sInMapTimeAddSet = DateTimeUtility.addToDateTime(sGetLocationCenterTime, iTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                        "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                        "sendData.sPunchTime=" + sPunchTime);
                                // This is a plain string comparison. It orders times correctly
                                // only while both strings keep the fixed-width "yyyy-MM-dd
                                // HH:mm:ss" layout, where text order matches time order. A punch
                                // later than the center time plus the allowed window is flagged.
                                if (sPunchTime.compareTo(sInMapTimeAddSet) > 0) {
                                    isNeedCheckPunchTime = true;
                                }
                            }
                        }
                    }
                }

                if (isNeedCheckPunchTime) {
                    showCheckinTimeInvalid(getResources().getString(R.string.dlg_WarnTitle),
                            getResources().getString(R.string.report_punch_time_invalid_msg));
                } else {
                    if (mapItem != null) {
                        String sReturnValue = mapItem.getReturnString();
                        if (mEditText != null) {
                            mEditText.setText(sReturnValue);
                            mEditText.setTag(R.id.tag_Locate, mapItem);
                        }
                    }
                    // The target field is released only when the location is accepted. On the
                    // invalid-time path mEditText is kept, so a later location result can still
                    // fill the same field.
                    mEditText = null;
                }
            }
            break;

            // detail table
            case 112: {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_TABLE");
                ItemDynamicTableRow itemDynamicTableRow = null;
                ItemDynamicSections itemDynamicSections = null;
                String strAction = "";

                String strTableSN = "";
                int iRowIndex = -1;
                String strItemFormAttach = "";
                List<ItemFormAttach> lstItemFormAttach = null;

                if (data.hasExtra("BUNDLE_ROW_INDEX")) {
                    iRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX", -1);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iRowIndex=" + iRowIndex);

                if (data.hasExtra("BUNDLE_TABLE_SN")) {
                    strTableSN = data.getStringExtra("BUNDLE_TABLE_SN");
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strTableSN=" + strTableSN);

                if (data.hasExtra("BUNDLE_ACTION")) {
                    strAction = data.getStringExtra("BUNDLE_ACTION");
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strAction=" + strAction);

                // The row, section and attachment data come from the cache that the table dialog
                // wrote at the next activity level, not from Intent extras.
                for (ItemAppTransation item : appMain.getCacheDataByType(
                        report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        itemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        itemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        strItemFormAttach = item.getTdata();
                        lstItemFormAttach = ItemFormAttach.convStringToList(strItemFormAttach);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        // This overwrites the field only when the entry is present. Otherwise the
                        // list from an earlier result stays in place and is merged again below,
                        // and the file_id check keeps it from being added twice.
                        lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
                    }
                }

                if (lstItemFormAttach != null) {
                    List<ItemFormAttach> lstTableAttach = new ArrayList<>();
                    if (mapTableAttach.containsKey(strTableSN)) {
                        lstTableAttach = mapTableAttach.get(strTableSN);
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "lstItemFormAttach.size=" + lstItemFormAttach.size());

                    // 不新增 item 物件進List
                    for (ItemFormAttach obj : lstItemFormAttach) {
                        boolean isExit = false;
                        for (int i = 0; i < lstTableAttach.size(); i++) {
                            if (lstTableAttach.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) {
                            lstTableAttach.add(obj);
                        }
                        if (lstTableAttach.contains(obj)) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "ADD_lstTableAttach.size()=" + lstTableAttach.size());

                    // Writing the list back creates the map entry when the table had none yet.
                    mapTableAttach.put(strTableSN, lstTableAttach);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemFormAttach=" + strItemFormAttach);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()=" + mapTableAttach.size());

                if (data.hasExtra("BUNDLE_DEL_FILE")) {
                    ArrayList<String> lstDeleteFile = data.getStringArrayListExtra("BUNDLE_DEL_FILE");
                    if (lstDeleteFile != null) {
                        List<ItemFormAttach> lstTableAttach = new ArrayList<>();
                        if (mapTableAttach.containsKey(strTableSN)) {
                            lstTableAttach = mapTableAttach.get(strTableSN);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_BEF_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_BEF_lstDelFile.size()=" + lstDelFile.size());

                        for (String objString : lstDeleteFile) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            // Only the first attachment with a matching path is removed. The break
                            // right after remove is required, because continuing the for-each loop
                            // after modifying the list would throw
                            // ConcurrentModificationException.
                            for (ItemFormAttach tObj : lstTableAttach) {
                                if (tObj.getAtt_path().equalsIgnoreCase(objString)) {
                                    lstTableAttach.remove(tObj);
                                    // The cached image for the removed attachment is cleared as
                                    // well, so it is not shown again for this table.
                                    imageAttachRunner.clearAttachImage(strTableSN, tObj);
                                    break;
                                }
                            }

                            // Deleted paths accumulate across all results and tables without
                            // duplicates, for later processing of removed files.
                            if (!lstDelFile.contains(objString)) {
                                lstDelFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_AFT_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_AFT_lstDelFile.size()=" + lstDelFile.size());

                        mapTableAttach.put(strTableSN, lstTableAttach);
                    }
                }

                if (data.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList<String> lstNewFileTemp = data.getStringArrayListExtra("BUNDLE_NEW_FILE");
                    if (lstNewFileTemp != null) {
                        for (String objString : lstNewFileTemp) {
                            // New file paths accumulate the same way, with duplicates ignored.
                            if (!lstNewFile.contains(objString)) {
                                lstNewFile.add(objString);
                            }
                        }
                    }
                }

                if (lstItemAppFile != null) {
                    List<ItemAppFile> lstTableAppFile = new ArrayList<ItemAppFile>();
                    if (mapTableItemAppFile.containsKey(strTableSN)) {
                        lstTableAppFile = mapTableItemAppFile.get(strTableSN);
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "lstItemAppFile.size=" + lstItemAppFile.size());

                    // 不新增 item 物件進List
                    for (ItemAppFile obj : lstItemAppFile) {
                        boolean isExit = false;
                        for (int i = 0; i < lstTableAppFile.size(); i++) {
                            if (lstTableAppFile.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) {
                            lstTableAppFile.add(obj);
                        }
                        if (lstTableAppFile.contains(obj)) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "lstTableAttach.contains(obj)=" + lstTableAppFile.contains(obj));
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "ADD_lstTableAttach.size()=" + lstTableAppFile.size());

                    mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                }
                String strItemAppFile = "";
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemAppFile=" + strItemAppFile);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + mapTableItemAppFile.size());

                if (data.hasExtra("BUNDLE_lstDelAppFile")) {
                    ArrayList<String> lstDeleteFile = data.getStringArrayListExtra("BUNDLE_lstDelAppFile");
                    if (lstDeleteFile != null) {
                        List<ItemAppFile> lstTableAppFile = new ArrayList<>();
                        if (mapTableItemAppFile.containsKey(strTableSN)) {
                            lstTableAppFile = mapTableItemAppFile.get(strTableSN);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_BEF_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_BEF_lstAppFile.size()=" + lstDeleteFile.size());

                        for (String objString : lstDeleteFile) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            // As above, the break after remove is required to avoid
                            // ConcurrentModificationException. Here entries are matched by
                            // file_id, not by path.
                            for (ItemAppFile tObj : lstTableAppFile) {
                                if (tObj.getFile_id().equalsIgnoreCase(objString)) {
                                    lstTableAppFile.remove(tObj);
                                    break;
                                }
                            }

                            // Deleted app-file ids accumulate without duplicates across results.
                            if (!lstDelAppFile.contains(objString)) {
                                lstDelAppFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_AFT_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "DEL_AFT_lstDelAppFile.size()=" + lstDelAppFile.size());

                        mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                    }
                }

                if (data.hasExtra("BUNDLE_lstNewAppFile")) {
                    ArrayList<String> lstNewFileTemp = data.getStringArrayListExtra("BUNDLE_lstNewAppFile");
                    if (lstNewFileTemp != null) {
                        for (String objString : lstNewFileTemp) {
                            if (!lstNewAppFile.contains(objString)) {
                                lstNewAppFile.add(objString);
                            }
                        }
                    }
                }

                // Row images are cleared before the row is removed, while the row data read from
                // the cache still identifies them. An unrecognized or empty action changes no rows
                // and leaves isDataUpdate unchanged.
                if (strAction.equalsIgnoreCase("DEL")) {
                    imageAttachRunner.clearRowImages(strTableSN, itemDynamicTableRow);
                    dynamicDataObject.removeTableRow(strTableSN, iRowIndex);

                    isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("ADD")) {
                    // isFlow is passed through so that rows added in page-flow mode are built for
                    // that mode.
                    dynamicDataObject.addTableRow(strTableSN, itemDynamicSections, itemDynamicTableRow, isFlow);

                    isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("UPD")) {
                    dynamicDataObject.updateTableRow(strTableSN, iRowIndex, itemDynamicTableRow);
                    isDataUpdate = true;
                }

                // Any row change invalidates an existing signature, so the user is warned and the
                // images are shown again.
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                // Totals for the table are recomputed after every row result, even when no row
                // changed.
                dynamicDataObject.setCountTotal(strTableSN, mapTableValue, mapObjectIdx, lstObject, null);
            }
            break;

            // whole table
            case 451: {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                // The whole table is rebuilt from the returned batch data, and the same re-sign
                // rule as for single rows applies.
                setUpBatchTable(false);

                //若表格已簽名，再次新增/編輯時，則須再次簽名
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
            }
            break;
        }
        // The pending result is dropped once handled, so it is not applied a second time.
        intentResult = null;
    }


	/**
	 * Rebuilds one batch table from the cached batch transactions on a worker thread, then hands
	 * UI work back through runOnUiThread. isBatchRecovery true reopens the batch editor with the
	 * cached values; false merges the batch into this form's own maps.
	 */
	private void setUpBatchTable(final boolean isBatchRecovery){
		showLocalLoading(emProcLoading.setUpBatchTable);
		new Thread(){
			public void run() {
				HashMap<String, ItemDynamicTable> mapTableValue_b = new HashMap<String, ItemDynamicTable>();
				Map<String, List<ItemFormAttach>> mapTableAttach_b = new HashMap<String, List<ItemFormAttach>>();
				Map<String, List<ItemAppFile>> mapTableItemAppFile_b = new HashMap<String, List<ItemAppFile>>();
				ItemDynamicSections mItemDynamicSections_b = null;
				List<ItemAppFile> lstItemAppFile = null;
				ItemDynamicTableRow mItemDynamicTableRow_b = null;

				// Reads the rows cached by report_dynamicpage_batch under its class name; each
				// row's Tid says which bundle its Tdata holds. If a Tid repeats, the last row
				// wins.
				List<ItemAppTransation> lst = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(),
						ItemAppCacheData.TypeForCDData.batch, 0);

				for(ItemAppTransation item : lst ){
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
					if(item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
						mItemDynamicTableRow_b = ItemDynamicTableRow.convStringToItem(item.getTdata());
					}else if(item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
						mItemDynamicSections_b = ItemDynamicSections.convStringToItem(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
						mapTableAttach_b = ItemFormAttach.convStringToMapList(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
						lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
					}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
						mapTableItemAppFile_b = ItemAppFile.convStringToMapList(item.getTdata());
					}else if(item.getTid().equals("BUNDLE_F_DATA_ADD")) {
						mapTableValue_b = ItemDynamicTable.convStringToMap(item.getTdata());
					}
				}

				// Throws if no BUNDLE_DYNAMIC_SECTION row was cached; every later step is keyed by
				// this section serial number.
				final String finalStrTableSN_b = mItemDynamicSections_b.getSection_sn();
				// Final copies so the anonymous Runnables below can capture them.
				final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue_b;
				final ItemDynamicTableRow finalMItemDynamicTableRow_b = mItemDynamicTableRow_b;

				if(isBatchRecovery){	//回復賦值
					final Map<String, List<ItemFormAttach>> finalMapTableAttach_b = mapTableAttach_b;
					final Map<String, List<ItemAppFile>> finalMapTableItemAppFile_b = mapTableItemAppFile_b;

					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ItemDynamicSections mItemDynamicSections_bb = dynamicDataObject.getTableSection(finalStrTableSN_b);
							// Fills tableRows missing from the section's original range using the
							// cached values for this section.
							dynamicDataObject.reCheckTableData(mItemDynamicSections_bb, finalMapTableValue_b.get(finalStrTableSN_b));//原範圍裡的tableRow有缺的補進去

							showEidtBatchView(true, finalMItemDynamicTableRow_b, mItemDynamicSections_bb, false,false,false,"0",
									finalMapTableValue_b, finalMapTableAttach_b, finalMapTableItemAppFile_b);
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				}else{	//新增賦值   此流程為batch輸入
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()="+mapTableAttach_b.size());


					//將讀入的檔案併入此表已有的檔案清單
					if(lstItemAppFile!=null) {
						List<ItemAppFile> lstTableAttach;
						if(mapTableItemAppFile_b.containsKey(finalStrTableSN_b)) {
							lstTableAttach = mapTableItemAppFile_b.get(finalStrTableSN_b);
						}else{
							lstTableAttach = new ArrayList<ItemAppFile>();
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"lstItemAppFile.size="+lstItemAppFile.size());

						//檔案放進queue
						for (ItemAppFile obj : lstItemAppFile) {
							//是否已經有此物件
							boolean isExit = false;
							// Linear scan per file, so the merge costs existing-count times
							// loaded-count comparisons.
							for(int ix = 0; ix < lstTableAttach.size(); ix++ ) {
								if(lstTableAttach.get(ix).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
									isExit = true;
									break;
								}
							}
							TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"isExit="+isExit);
							if (!isExit) {
								lstTableAttach.add(obj);
							}
							if ((lstTableAttach.contains(obj))) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
							}
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"ADD_lstTableAttach.size()="+lstTableAttach.size());
						// Stores the merged list back so the copy into mapTableItemAppFile below
						// picks it up, including a newly created list.
						mapTableItemAppFile_b.put(finalStrTableSN_b, lstTableAttach);
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"mapTableItemAppFile.size()="+mapTableItemAppFile_b.size());

					// These writes to the activity's maps happen on the worker thread, before the
					// UI Runnable runs. A section missing from a cached map stores null under its
					// key.
					mapTableValue.put(finalStrTableSN_b,  mapTableValue_b.get(finalStrTableSN_b));
					mapTableAttach.put(finalStrTableSN_b, mapTableAttach_b.get(finalStrTableSN_b));
					mapTableItemAppFile.put(finalStrTableSN_b, mapTableItemAppFile_b.get(finalStrTableSN_b));

					final ItemDynamicSections finalMItemDynamicSections_b = mItemDynamicSections_b;
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Table update, total recount and cache clearing run on the UI thread
							// in this order. The cache is cleared only after the totals are
							// computed from the loaded values.
							dynamicDataObject.updateTable(finalMItemDynamicSections_b,finalMapTableValue_b);
							// Marks the form as changed.
							isDataUpdate = true;
							dynamicDataObject.setCountTotal(finalStrTableSN_b, finalMapTableValue_b, mapObjectIdx, lstObject, null);
							clearBatchTableCache();
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Binds the form buttons and the header. The left text becomes Cancel and the right text
	 * becomes the cache action, replacing the header icons.
	 */
	private void setView() {
		btnPrev = (Button) findViewById(R.id.report_dynamicpage_btnPrev); //btnPrev
		btnNext = (Button) findViewById(R.id.report_dynamicpage_btnNext); //btnNext
		btnPreview = (Button) findViewById(R.id.report_dynamicpage_btnPreview);
		btnSend = (Button) findViewById(R.id.report_dynamicpage_btnSend);
		ivDelForm = (ImageView) findViewById(R.id.report_dynamicpage_ivDelForm);
		ivDelForm.setVisibility(View.VISIBLE);

		tvLeft.setText(R.string.btnCancel);
		ivHeadLeft.setVisibility(View.INVISIBLE);
		tvLeft.setVisibility(View.VISIBLE);
		tvRight.setText(R.string.report_form_cache);
		ivHeadRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);

		tvNew = (TextView) findViewById(R.id.report_dynamicpage_tvNew);

	}

	//附件點擊後出來的選項：打開附件、附件另存
	private void showAttachAction(final Context c, final ItemAppFile file){
		String title = getResources().getString(R.string.schedule_jobadd_attached);
		// The list is built as JSON-like text with single quotes and parsed by ItemListData. A
		// file_id or resource string containing a quote would break the text.
		String msgTmp = "[{'key':'"+ "0" +"',"+
				"'subject':'"+ getResources().getString(R.string.msg_AttachFileAction_Open) +"',"+
				"'showData':'"+ file.getFile_id() +"'},"+
				"{'key':'"+ "1" +"'," +
				"'subject':'"+ getResources().getString(R.string.msg_AttachFileAction_Save) +"'," +
				"'showData':'"+ file.getFile_id() +"'}]";
		List<ItemListData> list = ItemListData.convStringToList(msgTmp);

		// Does nothing while a dialog is already showing, so repeated taps open only one dialog.
		if(alertdig != null && alertdig.isShowing()){
			return;
		}else{
			alertdig = new DialogFactory().createListDialogGravity(
					c,
					title,
					list,
					handler_AttachFile, false, true, Gravity.CENTER);
			alertdig.show();
		}
	}




    private void showData(String sLastApiAction) {

        if (isNew) {
            tvNew.setVisibility(View.VISIBLE);
        } else {
            tvNew.setVisibility(View.GONE);
        }

        // Each API call that finishes removes its action from the pending list; the page is built
        // only when the last one returns, so any earlier caller exits here with the remaining
        // count above zero.
        int intRemain = removeListAction(sLastApiAction);
        if (intRemain > 0) return;

        // A sync-only pass ends once the database is current, without rebuilding the pages; the
        // flag is reset so the next call builds them normally.
        if (isOnlySyncDB) {
            isOnlySyncDB = false;
            lstErrorItemNotFound.clear();
            clearAllLoading();
            return;
        }

        //** 以 extend db permission 篩選可編輯欄位
        if (AppUtility.baseDBHelper.hasFormDbExtendIds(strFormID, OfflineDBObject.extendDBType)) {
            setExtendDBPermissionByForm_id(strFormID);
        }

        // While the crash-recovery check is on, cached temp data is looked up first and this
        // method returns without building anything; later steps run only once the flag is off.
        if (isCrashRecoverCheck) {
            chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_jobassign_sign);
            return;
        }

        // Set before the prefill scan so that any file download started from here is tagged as
        // triggered by prefill.
        downFileTrigerType = DownFileTrigerType.ByPreFill;

        //** Prefill Image
        if (mapFormAttach_FromServer_PreFill == null) {
            mapFormAttach_FromServer_PreFill = new HashMap<>();
            boolean isNeedSync = false;
            // Every image default value is recorded, found or not; its item value is used as the
            // file ID, as the local file name under the big-photo path, and as the map key.
            for (ItemJobFormDefaultValue dbRow : itemJobForm.getDefault_value()) {
                if (dbRow.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                    String strPhotoJson = dbRow.getItem_value();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.Prefill.GetFormDataByReplyID.ImageItem.sFileID=" + strPhotoJson);
                    boolean isFileExist = ImageFileUtility.fileExists(imageFileUtility.getBigPhotoPath() + "/" + strPhotoJson);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.Prefill.isFileExist=" + isFileExist);
                    ItemFormAttach item = new ItemFormAttach();
                    item.setFile_id(strPhotoJson);
                    item.setForm_sn(itemJobForm.getJob_sn());
                    item.setForm_id(itemJobForm.getForm_id());
                    item.setReply_user_id("");
                    item.setAtt_url(AppUtility.dataprocess.getAttachUrl(strPhotoJson));
                    item.setAtt_thumbnail(AppUtility.dataprocess.getAttachThumbnailUrl(strPhotoJson));
                    item.setAtt_desc("");
                    // A file already on disk is marked downloaded for both full size and
                    // thumbnail, so only missing files cause a server sync.
                    if (isFileExist) {
                        item.setAtt_path(strPhotoJson);//** File ID 對應到檔名
                        item.setApp_is_download("Y");
                        item.setApp_is_download_tb("Y");
                    } else {
                        item.setApp_is_download("N");
                        item.setApp_is_download_tb("N");
                        isNeedSync = true;
                    }
                    item.setApp_is_upload("N");
                    item.setApp_sourcepath("");
                    mapFormAttach_FromServer_PreFill.put(strPhotoJson, item);
                }
            }

            //** 沒有圖檔,或圖檔已存在,則不需重抓
            if (isNeedSync) {
                // The action is registered before the request, so the pending count is above zero
                // until the prefill response calls showData again.
                addListAction(schedule_note_dynamicpage.NowApiJobStatus.fillPreImage.name());
                getPreFillByServer();
                return;
            }
        }

        // Change tracking is turned off and initial-load mode is set before values are bound, so
        // filling the form is not counted as a user edit.
        dynamicDataObject.setChangeCheck(false);

        dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.intFlowID=" + intFlowID);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.mItemDynamicForm.getBpm_flow_id()=" + mItemDynamicForm.getBpm_flow_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.itemJobForm.getBpm_flow_id()=" + itemJobForm.getBpm_flow_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isNew=" + isNew);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isNewFlag=" + isNewFlag);

        // A flow ID of -1 means no saved flow to compare. When the form's current flow differs, an
        // existing record stops here with a message, while a new record takes the form's flow ID
        // and goes on.
        if (intFlowID != -1 && mItemDynamicForm.getBpm_flow_id() != intFlowID) {
            isFlowIDChange = true;
            if (!isNewFlag) {
                showFlowIDChangeMessage();
                clearAllLoading();
                return;
            } else {
                intFlowID = mItemDynamicForm.getBpm_flow_id();
            }
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemFormData is null = " + (itemJobForm == null));

        if (itemJobForm != null) {

            // lstDefaultValue is rebuilt from the job form on every pass, so values merged on an
            // earlier call do not pile up.
            lstDefaultValue.clear();
            List<ItemJobFormDefaultValue> lstFormData = itemJobForm.getDefault_value();
            for (ItemJobFormDefaultValue dbRow : lstFormData) {
                lstDefaultValue.add(dbRow);
            }

            lstPreValue.clear();//** DB's AppValue To Pre Value
            List<ItemJobFormValue> lstValue = itemJobForm.getApp_value();
            if (lstValue != null) {
                // itemid,itemAttr
                Map<String, List<ItemDynamicItemAttrs>> itemsMap = new HashMap<>();

                // Maps item ID to its attributes across all groups and sections; when an ID occurs
                // twice, the later item's attributes are kept.
                for (int i = 0; i < litItemDynamicGroup.size(); i++) {
                    ItemDynamicGroup lem = litItemDynamicGroup.get(i);

                    for (int j = 0; j < lem.getSections().size(); j++) {

                        ItemDynamicSections sec = lem.getSections().get(j);
                        for (ItemDynamicItems item : sec.getItems()) {
                            itemsMap.put(item.getItem_id(), item.getItem_attrs());
                        }
                    }
                }
                if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                    dynamicDataObject.counter = new CountUtilities(lstValue, itemsMap);
                }

                // A saved app value overwrites every default with the same item ID, ignoring case,
                // and the same row number. A value with no match is added as a new editable
                // default, so rows added on the device are kept.
                for (ItemJobFormValue dbRow : lstValue) {
                    lstPreValue.add(dbRow);
                    boolean isInLst = false;
                    for (ItemJobFormDefaultValue defaultValue : lstDefaultValue) {
                        if (dbRow.getItem_id().equalsIgnoreCase(defaultValue.getItem_id())) {
                            if (dbRow.getRow_sn() == defaultValue.getRow_sn()) {
                                isInLst = true;
                                defaultValue.setItem_value(dbRow.getItem_value());
                                defaultValue.setIsAppValue(true);
                                defaultValue.setItem_source(dbRow.getItem_source());
                            }
                        }
                    }
                    if (!isInLst) {
                        ItemJobFormDefaultValue newDefault = new ItemJobFormDefaultValue();
                        newDefault.setItem_id(dbRow.getItem_id());
                        newDefault.setItem_type(dbRow.getItem_type());
                        newDefault.setItem_value(dbRow.getItem_value());
                        newDefault.setRow_sn(dbRow.getRow_sn());
                        newDefault.setIs_readonly("N");
                        newDefault.setIsAppValue(true);
                        newDefault.setItem_source(dbRow.getItem_source());
                        lstDefaultValue.add(newDefault);
                    }
                }

                //** 若有previous資料, 把server預設值清除, 使用DB 本機暫存的預設值
                if (lstValue.size() > 0) {
                    List<ItemJobFormDefaultValue> lstBindValue = new ArrayList<>();
                    for (ItemJobFormDefaultValue curValue : lstDefaultValue) {
                        if (curValue.getIsAppValue()) {
                            lstBindValue.add(curValue);
                        }
                    }
                    lstDefaultValue = lstBindValue;
                }
            }

            // The original server default list is put back on the job form, so later calls to
            // getDefault_value see server values and not the filtered list.
            itemJobForm.setDefault_value(lstFormData);
            // This counter was built from the saved values only for the merge above; it is
            // released before a new one is built from the groups further down.
            if (dynamicDataObject.counter != null) {
                dynamicDataObject.releaseCounter();
            }
        } else {
            // With no stored job form, an empty unfinished form is created for this job, reply
            // code and flow, with empty default and app value lists.
            itemJobForm = new ItemJobForm();
            itemJobForm.setForm_id(strFormID);
            itemJobForm.setRequired("N");
            itemJobForm.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
            itemJobForm.setApp_value(ItemJobFormValue.convStringToList(""));
            itemJobForm.setApp_status("F");
            itemJobForm.setIsFinish("N");
            itemJobForm.setJob_sn(strJobSN);
            itemJobForm.setBpm_flow_id(intFlowID);

            itemJobForm.setApp_isSendFail("N");
            itemJobForm.setReply_code(strReplyCode);

            ItemCalcInfo calcInfo = ItemCalcInfo.convStringToItem(sCalc_info);
            itemJobForm.setCalc_info(calcInfo);
        }

        dynamicDataObject.setItems(lstDefaultValue);

        tvHeadTitle.setText(mItemDynamicForm.getForm_name());
        mPageViews = new ArrayList<>();

        // The counter is rebuilt from the group definitions before the page views are made,
        // presumably so the views being built can use it.
        if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
            dynamicDataObject.counter = new CountUtilities(litItemDynamicGroup);
        }

        // One page view per group; lstObject and mapObjectIdx are filled while the views are
        // built, so they must be passed to dynamicDataObject only after this loop.
        for (int i = 0; i < litItemDynamicGroup.size(); i++) {
            View view = setDynamicView(litItemDynamicGroup.get(i));
            mPageViews.add(view);
        }

        dynamicDataObject.setObjects(lstObject);
        dynamicDataObject.setExtras(mapObjectIdx);

        // Only a new record clears unused defaults and sets up the user-defined database from the
        // pending rows.
        if (isNewFlag) {
            dynamicDataObject.clearUnusedDefaults(itemJobForm.getDefault_value());
            List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " +
                    ItemAppAssociatedObject.convListToString(lstEffectObj));
            dynamicDataObject.initUserDefinedDb(itemJobForm.getDefault_value(), lstEffectObj);
        }
        dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx, isNewFlag);

        //** 頁數
        rlPage = (RelativeLayout) findViewById(R.id.report_dynamicpage_rlPage);
        // The page indicator shows only when there is more than one page. A saved current page
        // above zero is restored, and anything else starts at page 0.
        if (mPageViews.size() > 1) {
            llDot = (LinearLayout) findViewById(R.id.report_dynamicpage_llDot);
            tvDot = (TextView) findViewById(R.id.report_dynamicpage_tvDot);
            mTextDot = new String[mPageViews.size()];

            if (intCurrentPage > 0) {
                setPageDot(intCurrentPage);
            } else {
                setPageDot(0);
            }
        } else {
            rlPage.setVisibility(View.GONE);
        }

        mViewPager = (ViewPager) findViewById(R.id.report_dynamicpage_vpViewpager);
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                setPageDot(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Locking is lifted, and drawing and layout are turned back on, only after the data has
        // finished loading, when the pager is attached to the window.
        mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

                if (dynamicDataObject.isLoaded()) {
                    dynamicDataObject.setLocked(false);
                    v.setWillNotDraw(false);
                    v.requestLayout();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        // Recovery after the system killed the activity: the saved page is restored, and the
        // pending photo, file or view references are tied back to the rebuilt views.
        if (isSysRecovery) {
            if (intSysRecoveryPage > 0) {
                mViewPager.setCurrentItem(intSysRecoveryPage);
            }

            //** 每個 key 只處理第一個符合的物件
            nextKey:
            for (String strItemKey : lstSysRecoveryItemKey) {
                for (ItemDynamicObject itemObject : lstObject) {
                    if (strItemKey.contentEquals(itemObject.getObject_id())) {
                        switch (itemObject.getObjectType()) {
                            case ImageItem:
                                mImageViewPhoto = (ImageView) (((View) itemObject.getObject()).getTag(R.id.tag_image_view_main));
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null=" + (mImageViewPhoto == null));
                                if ((mImageViewPhoto != null) && (gItemFormAttach != null)) {
                                    if (imageFileUtility == null)
                                        continue nextKey;

                                    // A clone is stored on the view. gItemFormAttach is then
                                    // cleared, so the recovered photo is applied to one image item
                                    // only.
                                    mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());

                                    Drawable smallImage = imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path());
                                    mImageViewPhoto.setImageDrawable(smallImage);

                                    boolean isBigImage = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
                                    gItemFormAttach = null;

                                    ImageView ivDelIcon = (ImageView) (mImageViewPhoto.getTag(R.id.tag_image_view_delicon));
                                    TextView tvText = (TextView) (mImageViewPhoto.getTag(R.id.tag_image_view_text));
                                    TextView tvOriginal = (TextView) (mImageViewPhoto.getTag(R.id.tag_image_view_original));

                                    ivDelIcon.setVisibility(View.VISIBLE);
                                    tvText.setVisibility(View.GONE);
                                    if (isBigImage) {
                                        tvOriginal.setVisibility(View.VISIBLE);
                                    } else {
                                        tvOriginal.setVisibility(View.GONE);
                                    }
                                }
                                continue nextKey;
                            case FixedImage:
                                mImageViewPhoto = (ImageView) (((View) itemObject.getObject()).getTag(R.id.tag_image_view_main));
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null=" + (mImageViewPhoto == null));
                                if ((mImageViewPhoto != null) && (gItemFormAttach != null)) {
                                    if (imageFileUtility_formfix == null)
                                        continue nextKey;

                                    mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());

                                    Drawable smallImage = imageFileUtility_formfix.getSmallDrawable(gItemFormAttach.getAtt_path());
                                    mImageViewPhoto.setImageDrawable(smallImage);
                                }
                                continue nextKey;
                            case Signature:

                                ImageView iv = (ImageView) (((View) itemObject.getObject()).getTag(R.id.tag_image_view_main));
                                if (iv != null) {
                                    mImageViewSignature = iv;
                                }

                                continue nextKey;
                            case SingleText:
                            case MutliText:
                            case RadioBox:
                            case Locate:
                                mEditText = (EditText) itemObject.getObject();
                                continue nextKey;
                            case FileItem:
                                View v = (View) itemObject.getObject();
                                if (v != null) {
                                    mFileView = v;
                                }

                                // The recovered file is bound once and the view reference is
                                // cleared, so a second FileItem key does not bind it again.
                                if (mFileView != null && gItemAppFile != null && imageFileUtility != null) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + gItemAppFile.getFile_source_path());
                                    dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                    mFileView = null;
                                }
                                continue nextKey;
                            default:
                                continue nextKey;
                        }
                    }
                }
            }
        }

        // Employee details are fetched only on a normal load and skipped when recovering.
        if (!isSysRecovery) {
            getEmployeeDetails();
        }

        // Runs on every path that reaches the end of the build, including after recovery.
        procInitLoadFinish(false);
    }

    /**
     * Registers the syncDB action and clears get_forms. It then either shows the data right away
     * or starts a database sync whose completion is expected to call showData with syncDB.
     */
    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + strFormID);

        boolean isNeedShowData = false;
        addListAction(ApiJobStatus.syncDB.name());
        removeListAction(ApiJobStatus.get_forms.name());
        if (isUpdateFormUseDB) {
            //** Form_use.db's sqlite_ver 更新
            String sOldForm_sn = AppUtility.baseDBHelper.getFormName(strFormID);
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strFormID, sOldForm_sn, lstSqlite_ver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver));

            // On a failed update, an error is shown and the page is not built; the syncDB action
            // stays pending.
            if (!isSuccess) {
                showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
                return;
            }

            // After a successful update with an empty or null version list, there is nothing to
            // sync, so the data is shown directly.
            if ((lstSqlite_ver == null) || (lstSqlite_ver.size() == 0)) {
                isNeedShowData = true;
            }
        }

        boolean isNeedUpdate;
        if (!isNeedShowData) {
            isNeedUpdate = AppUtility.baseDBHelper.isFormDbUpdateNeeded(strFormID, true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            if (isNeedUpdate) {
                callSyncDBData(strFormID);
            } else {
                //** 若非更新, 則直接顯示資料
                isNeedShowData = true;
            }
        }
        if (isNeedShowData) {
            showData(ApiJobStatus.syncDB.name());
        }
    }

    /**
     * Convenience overload that passes null for the two trailing arguments.
     */
    private void showEidtBatchView(boolean isEdit, ItemDynamicTableRow row, ItemDynamicSections sections, boolean isFromTableGroup, boolean isFromTable, boolean isFromTableRow, String currentPageName, HashMap<String, ItemDynamicTable> itemsMap) {
        showEidtBatchView(isEdit, row, sections, isFromTableGroup, isFromTable, isFromTableRow, currentPageName, itemsMap, null, null);
    }

    private void showEidtTableRowView(ItemDynamicTableRow itemRowValue, ItemDynamicSections section, boolean bHiddenDel, boolean bIsFlow, boolean bIsAdd, String fShowSerial) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        int CurrentRowIndex = 0;

        List transactions = new ArrayList<>();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEidtTableRowView.setCacheData");
        // Cached data for the table dialog at the next level is cleared first, so transactions
        // left by an earlier row edit are not read by this one.
        appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);

        if (itemJobForm != null) {
            bundle.putString("BUNDLE_FORM_SN", itemJobForm.getJob_sn());
            bundle.putString("BUNDLE_FORM_ID", itemJobForm.getForm_id());

            bundle.putString("BUNDLE_REPLY_USER_ID", "");
            transactions.add(appMain.createTransaction("BUNDLE_F_FormData", ItemJobForm.convItemToString(itemJobForm)));
        }
        bundle.putString("BUNDLE_FORM_TYPE", strFormtype);


        bundle.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name());
        bundle.putString("BUNDLE_IMG_FORDER", strJobSN);

        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(itemRowValue)));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(section)));

        bundle.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", bHiddenDel);

        bundle.putBoolean("BUNDLE_ISFLOW", bIsFlow);
        bundle.putString("BUNDLE_F_SHOW_SERIAL", fShowSerial);


        // Attachments for this section are narrowed to those whose file id matches an ImageItem
        // cell of this row, compared case-insensitively; only the first match per cell is kept, so
        // a duplicate file id in the section list is sent once.
        if (mapTableAttach.containsKey(section.getSection_sn())) {
            if (itemRowValue != null) {
                List<ItemFormAttach> formAttachList = mapTableAttach.get(section.getSection_sn());
                List<ItemFormAttach> FormAttachListNew = new ArrayList<>();
                if (itemRowValue.getRow_col() != null && formAttachList != null) {
                    for (ItemDynamicTableCol tableCol : itemRowValue.getRow_col()) {
                        if (tableCol.getCol_type() == ItemDynamicItems.ItemType.ImageItem) {
                            if (tableCol.getCol_value() != null) {
                                for (ItemFormAttach attach : formAttachList) {
                                    if (tableCol.getCol_value().equalsIgnoreCase(attach.getFile_id())) {
                                        FormAttachListNew.add(attach);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The filtered list is sent even when it is empty, so the row dialog receives an
                // empty image list rather than the whole section's attachments; when the row is
                // null nothing is sent.
                transactions.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(FormAttachListNew)));
            }
        }

        // File items are matched through dynamicDataObject.isFirstValueEqual instead of a plain
        // string compare, and only FileItem cells take part; as with images, the first match per
        // cell wins.
        if (mapTableItemAppFile.containsKey(section.getSection_sn())) {
            if (itemRowValue != null) {
                List<ItemAppFile> itemList = mapTableItemAppFile.get(section.getSection_sn());
                List<ItemAppFile> listNew = new ArrayList<>();
                if (itemRowValue.getRow_col() != null && itemList != null) {
                    for (ItemDynamicTableCol tableCol : itemRowValue.getRow_col()) {
                        if (tableCol.getCol_type() == ItemDynamicItems.ItemType.FileItem) {
                            if (tableCol.getCol_value() != null) {
                                for (ItemAppFile attach : itemList) {
                                    if (dynamicDataObject.isFirstValueEqual(tableCol.getCol_value(), attach.getFile_id())) {
                                        listNew.add(attach);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                transactions.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(listNew)));
            }
        }

        // Current field values are stored before the row index and section data are collected, so
        // collectSectionData below sees what the user has typed so far.
        dynamicDataObject.storeItemValues(lstObject);
        // For ADD the row index is the current row count, so a table with 3 rows gives index 3,
        // the slot after the last row; a missing or empty table gives 0.
        if (bIsAdd) {


            bundle.putString("BUNDLE_ACTION", "ADD");
            if (mapTableValue.containsKey(section.getSection_sn())) {
                ItemDynamicTable itemTable = mapTableValue.get(section.getSection_sn());
                if (itemTable != null && itemTable.getTb_row() != null) {
                    CurrentRowIndex = itemTable.getTb_row().size();
                }
            }
        } else {
            bundle.putString("BUNDLE_ACTION", "UPD");
            if (mapTableValue.containsKey(section.getSection_sn())) {
                ItemDynamicTable itemTable = mapTableValue.get(section.getSection_sn());
                if (itemTable != null && itemTable.getTb_row() != null) {

                    // For UPD the index is the position of the first row whose id matches
                    // case-insensitively. If no row matches, the loop runs to the end and the
                    // index equals the row count, the same value an ADD would get. A null
                    // itemRowValue here throws on getRow_id.
                    for (ItemDynamicTableRow itemDynamicTableRow : itemTable.getTb_row()) {
                        if (itemDynamicTableRow.getRow_id().equalsIgnoreCase(itemRowValue.getRow_id())) {
                            break;
                        }
                        CurrentRowIndex++;
                    }
                }
            }
        }

        bundle.putInt("BUNDLE_ROW_INDEX", CurrentRowIndex);

        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
        bundle.putString("BUNDLE_JOBSN", strJobSN);
        bundle.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", dynamicDataObject.collectSectionData(section));

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        // Transactions are saved under the dialog's TAG and the next level index before the
        // activity starts, so the dialog can read the row, section and attachment payloads that
        // are too large for the bundle.
        appMain.saveTransactions(report_dynamicpage_table_dialog.TAG, transactions, false, iActivityLevelNext);

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);

        intent.setClass(this, report_dynamicpage_table_dialog.class);
        // Request code 171 identifies this row edit when the result comes back.
        startActivityForResult(intent, 171);

    }

    /**
     * Opens a full-screen dialog showing one attachment image in a WebView. isImageShow guards
     * against opening a second dialog while one is showing and is cleared on every early return
     * and when the exit button is pressed.
     */
    private synchronized void showImageView(View v, boolean enableDownload) {

        // Without a WebView implementation on the device the image cannot be shown, so an error
        // dialog is shown and the flag is left untouched.
        if (!isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
            return;
        }

        if  (isImageShow) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageView.isImageShow = " + isImageShow);
            return;
        }
        isImageShow = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.schedule_note_imageview,
                (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ItemFormAttach attachImage = (ItemFormAttach) v.getTag(R.id.tag_image_data);

        // The tagged view carries no attachment, so the guard flag is reset before returning;
        // otherwise no later image could open.
        if (attachImage == null) {
            isImageShow = false;
            return;
        }

        // A non-empty fixed-image file id on the view selects the form-fixed image storage;
        // otherwise the ordinary image storage is used for paths below.
        String sFileID = (String) v.getTag(R.id.tag_fixed_img_file_id);
        ImageFileUtility imgFileUtility = (sFileID != null && !sFileID.equalsIgnoreCase("")) ?
                imageFileUtility_formfix : imageFileUtility;

        webViewImage = (WebView) layout.findViewById(R.id.schedule_note_imageview_wvImage);

        webViewImage.clearCache(true);
        webViewImage.getSettings().setSupportZoom(true);
        webViewImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewImage.getSettings().setJavaScriptEnabled(true); // 支援JavaScript
        webViewImage.getSettings().setBuiltInZoomControls(true);
        webViewImage.getSettings().setAllowFileAccess(true);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--start");
        webViewImage.getSettings().setLoadWithOverviewMode(true); // 適應螢幕
        webViewImage.getSettings().setUseWideViewPort(true);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "RWD--end");
        webViewImage.setTag(R.id.tag_img_load_id, v.getTag(R.id.tag_img_load_id));
        // A downloaded image is shown from its local big-photo path through generated HTML.
        // Otherwise the view stays blank, and only when enableDownload is set is a download
        // started into a file named by the file id, with gItemFormAttach holding the attachment
        // for the result.
        if (attachImage.getApp_is_download().equalsIgnoreCase("Y")) {
            gsImageFilePath = imgFileUtility.getBigPhotoPath() + "/" + attachImage.getAtt_path();
            String htmlStr = AppUtility.getHtml(gsImageFilePath);
            webViewImage.loadDataWithBaseURL("http://noneed.url", htmlStr, "text/html", "UTF-8", "about:blank");
        }
        else {
            if (enableDownload) {
                gItemFormAttach = attachImage;
                // An empty path means the download button has no local file to save until one is
                // loaded.
                gsImageFilePath = "";
                webViewImage.loadUrl("about:blank");
                String destinyFN = imgFileUtility.getBigPhotoPath() + "/" + attachImage.getFile_id();
                getImage(attachImage.getAtt_url(), destinyFN, webViewImage.getTag(R.id.tag_img_load_id).toString());
            }
            else {
                gsImageFilePath = "";
                webViewImage.loadUrl("about:blank");
            }
        }

        LinearLayout llRemark = (LinearLayout) layout.findViewById(R.id.schedule_note_imageview_llRemark);
        llRemark.setVisibility(View.GONE);

        RelativeLayout rlPre = (RelativeLayout) layout.findViewById(R.id.schedule_note_imageview_rlPre);
        rlPre.setVisibility(View.GONE);

        RelativeLayout rlNext = (RelativeLayout) layout.findViewById(R.id.schedule_note_imageview_rlNext);
        rlNext.setVisibility(View.GONE);

        tvOriginal_g = (TextView) layout.findViewById(R.id.schedule_note_imageview_tvOriginal);
        if (tvOriginal_g != null) {
            if (imgFileUtility.isOriginalBigPhoto(attachImage.getAtt_path())) {
                tvOriginal_g.setVisibility(View.VISIBLE);
            } else {
                tvOriginal_g.setVisibility(View.GONE);
            }
        }

        ImageButton ibExit = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibExit);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isEnabled = " + ibExit.isEnabled());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isActivated = " + ibExit.isActivated());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isClickable = " + ibExit.isClickable());

        // Captured for the click handlers, where this refers to the listener.
        final Context contextMAM = this;
        ibExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.onClick");
                hideSoftInputWindow(contextMAM, v);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.dismiss");
                isImageShow = false;
                dialog.dismiss();
            }
        });

        ImageButton ibDownLoad = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
        ibDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputWindow(contextMAM, v);
                saveImageToSDCard(schedule_dynamicpage_flow.this, gsImageFilePath);
            }
        });

        // The dialog cannot be cancelled by back or outside touch, so the exit button is the only
        // path that clears isImageShow.
        dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault).create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        lp.copyFrom(dialog.getWindow().getAttributes());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Attributes are applied after show, since the window's layout is settled only once it is
        // shown.
        dialog.getWindow().setAttributes(lp);
        ((AppBaseActivity) mContext).addDialogContentViewWithInsets(dialog, layout, lp);

    }

    private void showEixtConfirmMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                cancelForm();
                            }
                        })
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        })
                .show().setCanceledOnTouchOutside(false);
    }

    /**
     * Offers three choices when the form's flow id differs from the stored one. Keep data adopts
     * the new flow id on the job form and reloads; clear data adopts it and deletes the draft;
     * back cancels the form. Back press and outside touch are disabled so one choice must be made.
     */
    private void showFlowIDChangeMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_flowform_ver_change)
                .setPositiveButton(R.string.btnBringData, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This branch uses itemJobForm without a null check, unlike the clear-data
                        // branch.
                        intFlowID = mItemDynamicForm.getBpm_flow_id();
                        itemJobForm.setBpm_flow_id(intFlowID);
                        showData(null);// 重抓表單
                    }
                })
                .setNeutralButton(R.string.btnClearData, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        intFlowID = mItemDynamicForm.getBpm_flow_id();
                        if (itemJobForm != null) {
                            delSingleWriteForm(itemJobForm);// 刪除草稿資料
                        }
                    }
                })
                .setNegativeButton(R.string.btnBack, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelForm();
                    }
                })
                .setCancelable(false)
                .show().setCanceledOnTouchOutside(false);
    }

    /**
     * After an image download error, retry re-requests pre-fill data and cancel clears all loading
     * and closes the form, but both do nothing when the download was triggered by anything other
     * than pre-fill, that is, when the type is Other.
     */
    private void showGetImageErrorMessage(String errMsg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(errMsg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downFileTrigerType == DownFileTrigerType.Other) {
                                    return;
                                }
                                getPreFillByServer();
                            }
                        });
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downFileTrigerType == DownFileTrigerType.Other) {
                            return;
                        }
                        clearAllLoading();
                        cancelForm();
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    // 顯示員工統計資料
    private void showLeaveStatistics(List<ItemDetailsLV> lstDetails, String sDefaultMessage) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLeaveStatistics");

        // Runs on the UI thread because it updates views and may be called from a background
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tvLeaveTitle.setText(getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle, sNowCalcDateTime));

                boolean bCanClick = false;
                String sLeaveData = "";
                // A non-empty default message takes priority over the details. Otherwise a null
                // list or an empty summary shows the no-data text, and only a non-empty summary
                // makes the row clickable.
                if (isEmptyString(sDefaultMessage)) {
                    if (lstDetails != null) {
                        sLeaveData = getLeaveStatistics(lstDetails);
                        if (!isEmptyString(sLeaveData)) {
                            bCanClick = true;
                        } else {
                            sLeaveData = getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty);
                        }
                    } else {
                        sLeaveData = getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty);
                    }
                } else {
                    sLeaveData = sDefaultMessage;
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLeaveStatistics.sLeaveData=" + sLeaveData);
                tvLeaveValue.setText(sLeaveData);
                if (bCanClick) {
                    // The detail list is stored on the row as a string so the click handler can
                    // open the details without a field; it is set only when the row is enabled.
                    trLeave.setTag(R.id.tag_field_lvdata, ItemDetailsLV.convListToString(lstDetails));
                    ivLeaveDetail.setVisibility(View.VISIBLE);
                    trLeave.setEnabled(true);
                } else {
                    ivLeaveDetail.setVisibility(View.INVISIBLE);
                    trLeave.setEnabled(false);
                }
            }
        });
    }

    /**
     * Every call appends the step name, so lstProcLoading can hold the same name more than once if
     * a step starts twice.
     */
    private void showLocalLoading(emProcLoading eType) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + eType.name());
        lstProcLoading.add(eType.name());
        switch (eType) {
            case setUpBatchTable:
            case showEidtBatchView:
                showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                break;
        }

    }
    /**
     * Without a location service no waiting dialog is shown. The dialog is cancellable, and
     * cancelling stops the location request through canceleInitLocationListener.
     */
    private void showLocationLoadingDialog() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        if (mdsLocationService == null) {
            return;
        }

        showLoading(this, LoadingMessage.msgLocationWaiting, true, canceleInitLocationListener);
        // The second message line adds the current location mode and a hint that waiting can be
        // cancelled.
        changeLoadingMsg(LoadingMessage.msgLocationWaiting, String.format("%s\n%s",
                McpUtility.getLocationMode(this),
                getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel)));
    }

    private void showMediaTypeSelect(final Context aContext,
                                     ItemAppFile itemAppFile) {
        // The media type list is built once and reused; each item's show data is set to the
        // current file id.
        if ((lstDataListItem_MediaType == null || lstDataListItem_MediaType.size()==0)  ) {

            for (AppUtility.emMediaType item : AppUtility.emMediaType.values()) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(item.getCode());

                itemListData.setSubject( getResources().getString(item.getTypeName()));
                itemListData.setShowData(itemAppFile.getFile_id());
                lstDataListItem_MediaType.add(itemListData);
            }
        }
        for (ItemListData itemListData : lstDataListItem_MediaType) {
            itemListData.setShowData(itemAppFile.getFile_id());
        }

        ((Activity) aContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //防止雙點出現兩個Dialog
                if (alertdig != null &&alertdig.isShowing()) {
                    return;
                }
                String sTitle = "";
                alertdig = new DialogFactory()
                                .createListDialogGravity(aContext, sTitle,
                                        lstDataListItem_MediaType, handler_MediaType, false,
                                        true,Gravity.CENTER);
                alertdig.show();
            }
        });

    }

    private void showOTStatistics(final List<ItemDetailsOT> lstDetailsOT, final String sDefaultMessage) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "showOTStatistics");

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isHasData = true;
                String sOTData = "";
                tvLeaveTitle.setText(getResources()
                        .getString( R.string.report_JDCAttendanceOT_Title,sNowCalcDateTime));

                // A non-empty default message takes precedence over the list and always disables
                // the detail row.
                if (isEmptyString(sDefaultMessage)) {
                    if (lstDetailsOT == null) {
                        isHasData = false;
                        sOTData = getResources()
                                .getString( R.string.report_JDCAttendanceOT_msg_DataIsEmpty);
                    } else {
                        sOTData = getOTStatistics(lstDetailsOT);
                        // A non-null list that yields empty text is treated the same as no data.
                        if (isEmptyString(sOTData) ) {
                            isHasData = false;
                            sOTData = getResources()
                                    .getString( R.string.report_JDCAttendanceOT_msg_DataIsEmpty);
                        }
                    }
                } else {
                    isHasData = false;
                    sOTData = sDefaultMessage;
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "showOTStatistics.sOTData=" + sOTData);

                tvLeaveValue.setText(sOTData);
                if (isHasData) {

                    // The row's tag carries the serialized list; the click handler only opens
                    // details when this tag is non-empty.
                    trLeave.setTag(R.id.tag_field_lvdata, ItemDetailsOT
                            .convListToString(lstDetailsOT));

                    ivLeaveDetail.setVisibility(View.VISIBLE);
                    trLeave.setEnabled(true);
                } else {
                    ivLeaveDetail.setVisibility(View.INVISIBLE);
                    trLeave.setEnabled(false);
                }
            }

        });

    }

    private void showPDFPreViewByPattern() {
        // A null attribute list is passed when the form is not loaded yet.
        ExportPatternDialog.showExportPatternDialog(mContext, mItemDynamicForm!=null ? mItemDynamicForm.getItemFormAttrs(): null, new ExportPatternDialog.SelectionListener() {
            @Override
            public void onSelected(String pattern) {
                showPDFPreView(pattern);
            }
        });
    }

    private void showPDFPreView(String sPattern) {
        // The PDF preview needs the network; the check runs before the form is checked so the
        // offline message shows first.
        if (chkNetStatus()) {
            if (itemJobForm != null) {
                // Cached data for the next level is cleared before new transaction data is saved
                // so the preview never reads stale values.
                appMain.removeCacheDataByType(
                        report_dynamicpage_pdf_preview.TAG, false, iActivityLevelNext);
                Intent intent = new Intent();
                List transactionDataList = new ArrayList<>();

                String sFormDataForSend = ItemJobFormValue
                        .convListToString(itemJobForm.getApp_value());
                transactionDataList.add(appMain.createTransaction(
                        "BUNDLE_FormDataForSend", sFormDataForSend));
                transactionDataList.add(appMain.createTransaction(
                        "BUNDLE_FormImageData", ItemFormAttach
                                .convListToString(lstFormAttach)));

                appMain.saveTransactionData(
                        report_dynamicpage_pdf_preview.TAG,
                        transactionDataList, false, iActivityLevelNext);

                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_PatternID", sPattern);
                bundle.putString("BUNDLE_FormID", itemJobForm.getForm_id());
                bundle.putString("BUNDLE_Image_Action", AppConfig.ImgActionType.img_dynamic_report.name());
                bundle.putString("BUNDLE_Image_Folder", strJobSN);
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                intent.putExtras(bundle);

                intent.setClass(mContext, report_dynamicpage_pdf_preview.class);
                // Request code 126 identifies the PDF preview result; 170, 123 and 124 are used
                // for the app preview, signature and attendance details.
                startActivityForResult(intent, 126);

            } else {
                String sTitle = mContext.getResources().getString(
                        R.string.dlg_ErrorTitle);

                String sMessage = mContext.getResources().getString(
                        R.string.form_data_exption);
                alertDialogHelper.showMessageDialog(sTitle, sMessage, false, AlertDialogHelper.MessageType.alert);
            }
        } else {
            String sTitle = mContext.getResources().getString(
                    R.string.dlg_ErrorTitle);
            String sMessage = mContext
                    .getResources()
                    .getString(
                            R.string.http_netNotConnect_sign);
            alertDialogHelper.showMessageDialog(sTitle, sMessage, false, AlertDialogHelper.MessageType.alert);
        }
    }

    private void showPreView() {

        Intent intent = new Intent();

        appMain.removeCacheDataByType(
                schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);

        List transactionDataList = new ArrayList<>();


        transactionDataList.add(appMain.createTransaction("BUNDLE_FORM",
                ItemDynamicForm.convItemToString(mItemDynamicForm)));
        transactionDataList.add(appMain.createTransaction("BUNDLE_JobForm",
                ItemJobForm.convItemToString(itemJobForm)));
        transactionDataList.add(appMain.createTransaction("BUNDLE_FormImageData",
                ItemFormAttach.convListToString(lstFormAttach)));
        transactionDataList.add(appMain.createTransaction("BUNDLE_ItemAppFile",
                ItemAppFile.convListToString(lstItemAppFile)));


        appMain.saveTransactionData(schedule_note_dynamicpage_preview.TAG,
                transactionDataList,false,iActivityLevelNext);


        Bundle bundle = new Bundle();

        bundle.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);

        intent.putExtras(bundle);


        intent.setClass(schedule_dynamicpage_flow.this,
                schedule_note_dynamicpage_preview.class);

        // 切換頁面並傳遞參數
        startActivityForResult(intent, 170);
    }

    private void showPreViewDialog(){
        //判斷是否有試試預覽的功能
        if (!isUserPermissionEnable(ItemPermission.PermissionKey.form_allow_pdf_preview)
                || (mItemDynamicForm.getItemFormAttrs()) == null){
            showPreView();
        }else {

            boolean isFlagSetup = false;

            for (ItemFormAttrs itemFormAttrs : mItemDynamicForm.getItemFormAttrs()) {
                if (isStringEqualsIgnoreCase(itemFormAttrs.getAttr_id(), DynamicDataObject.FormAttrs.pdf_pattern.getCode())) {
                    if (isStringEqualsIgnoreCase(itemFormAttrs.getAttr_value(), "Y")) {
                        isFlagSetup = true;
                    }
                    // Only the first pdf_pattern attribute counts, whatever its value.
                    break;
                }
            }
            if (!isFlagSetup) {
                showPreView();
                return;
            }

            String sTitle = getResources().getString(
                    R.string.report_form_preview);

            String sMsg_preview =
                    getResources().getString(
                            R.string.report_form_preview_param_app);
            String sMsg_pdf = getResources().getString(
                    R.string.report_form_preview_param_pdf);

            // Key 0 selects the app preview and key 1 the PDF preview in handler_preview_Dialog.
            String sListData = "["
                    + "{'key':'0','subject':'" + sMsg_preview + "',"
                    + "'is_select':false},"
                    + "{'key':'1','subject':'" + sMsg_pdf + "',"
                    + "'is_select':false}]";

            List<ItemListData> lstDataListItem_jobForm = ItemListData
                    .convStringToList(sListData);
            //防止雙點出現兩個Dialog
            if (alertdig != null &&alertdig.isShowing()) {
                return;
            }
            alertdig = new DialogFactory()
                            .createListDialogGravity(mContext, sTitle, lstDataListItem_jobForm,
                                    handler_preview_Dialog, false,
                                    true,Gravity.CENTER);
            alertdig.show();


        }
    }

    private void showSendErrorMessage(ItemAppStatus appStatus) {

        // The OK button only closes the dialog; touching outside is disabled so the message must
        // be acknowledged.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(appStatus.getMsg())
                .setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {}
                }).show();

        dialog.setCanceledOnTouchOutside(false);

    }

    private void showSignature(String sTitle, String signatureType) {

        Intent intent = new Intent();

        Bundle bundle = new Bundle();

        bundle.putString("signature_type", signatureType);
        bundle.putString("signature_title", sTitle);

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

        intent.putExtras(bundle);

        intent.setClass(this, report_dynamicpage_signature.class);

        // 切換頁面並傳遞參數
        startActivityForResult(intent, 123);
    }

    private void swapDBFile(String sDBName) {
        callChangeExtendDB(sDBName);
    }

    private void updateRelationCustcode(ItemJobForm itemJobForm ){

        String relationCustcode = dynamicDataObject.getTableText();

        // A null table text leaves the existing relation customer code unchanged.
        if (relationCustcode != null)
            itemJobForm.setRelation_custcode(relationCustcode);
    }

    public View createLeaveStatisticsView() {

        TableLayout.LayoutParams lpLeaveTitle = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT, 1);
        tvLeaveTitle.setTextSize(16);
        // Form IDs compare case-insensitively; LV titles default to the current year, OT titles to
        // the current year and month, when no calculation date is set.
        if (strFormID.equalsIgnoreCase("JDCAttendanceLV")){
            String date=sNowCalcDateTime.equalsIgnoreCase("")?DateTimeUtility.formatDate(new Date(),"Y"):sNowCalcDateTime;
            tvLeaveTitle.setText(
                    getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle,date ));
        }else if (strFormID.equalsIgnoreCase("JDCAttendanceOT")){
            String date=sNowCalcDateTime.equalsIgnoreCase("")? DateTimeUtility.formatDate(new Date(),"YM"):sNowCalcDateTime ;
            tvLeaveTitle.setText(
                    getResources().getString(R.string.report_JDCAttendanceOT_Title,date ));
        }

        TableRow.LayoutParams lpLeaveValue = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1);

        TableRow.LayoutParams lpImg = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT, 1);

        TableLayout.LayoutParams mLayoutParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, // Width of TableRow
                TableLayout.LayoutParams.WRAP_CONTENT, 1); // Height of TableRow

        mLayoutParams.setMargins(1, 1, 1, 1);

        trLeave = new TableRow(mContext);
        trLeave.setBackgroundResource(R.color.CCBE5F2);
        // The second background call wins; only CE8EDEF is shown.
        trLeave.setBackgroundResource(R.color.CE8EDEF);
        trLeave.setLayoutParams(mLayoutParams);
        trLeave.setDividerDrawable(ContextCompat.getDrawable(mContext,R.drawable.divider_row)); // 分隔線
        trLeave.setGravity(Gravity.CENTER_VERTICAL);

        tvLeaveValue = new TextView(mContext);
        TableRow.LayoutParams tblTextViewStyle = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        tvLeaveValue.setPadding(15, 15, 15, 15);

        tvLeaveValue.setTextColor(mContext.getResources().getColor(
                R.color.Black));
        tvLeaveValue.setLayoutParams(tblTextViewStyle);
        tvLeaveValue.setGravity(Gravity.CENTER_VERTICAL);
        tvLeaveValue.setText("");
        trLeave.addView(tvLeaveValue);

        // These params replace the ones set before addView, so the value text takes the weighted
        // width.
        tvLeaveValue.setLayoutParams(lpLeaveValue);

        ivLeaveDetail = new ImageView(mContext);
        ivLeaveDetail.setImageResource(R.drawable.arrow_right);
        ivLeaveDetail.setPadding(10, 10, 10, 10);
        trLeave.addView(ivLeaveDetail);

        trLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String detailTag = (String) v
                        .getTag(R.id.tag_field_lvdata);
                if (!isEmptyString(detailTag)) {

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    if (strFormID.equalsIgnoreCase("JDCAttendanceLV"))
                        bundle.putInt("BUNDLE_DATA_TYPE",
                                AppUtility.AttendanceType.JDCAttendanceLV.getIndex());
                    else if (strFormID.equalsIgnoreCase("JDCAttendanceOT"))
                        bundle.putInt(
                                "BUNDLE_DATA_TYPE",
                                AppUtility.AttendanceType.JDCAttendanceOT
                                        .getIndex());

                    bundle.putString("BUNDLE_DATA", detailTag);
                    bundle.putInt("BUNDLE_LEVEL_INDEX",
                            iActivityLevelNext);
                    intent.putExtras(bundle);

                    // CLEAR_TOP reuses an existing details screen in the task instead of stacking
                    // another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.setClass(schedule_dynamicpage_flow.this,
                            report_attend_datalist.class);
                    startActivityForResult(intent, 124);
                }
            }
        });
        // The row starts disabled with the arrow hidden until showOTStatistics finds data.
        ivLeaveDetail.setVisibility(View.INVISIBLE);
        trLeave.setEnabled(false);
        // The method returns llLeave, not the row it builds; callers attach trLeave to that layout
        // separately.
        return llLeave;
    }

    @Override
    public void callbackgetCoordinate(ItemPlace itemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test","callbackgetCoordinate()");
        this.myItemPlace = itemPlace;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test","myItemPlace=(4)");
        // Coordinates can arrive repeatedly while updates run; this flag makes only the first one
        // launch the camera until the flag is reset.
        if (!isLaunchCamera) {
            isLaunchCamera = true;

            // After the first fix, later waits use a 20000 ms (20 s) timeout.
            mdsLocationService.setLocationTimeout(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test","callbackgetLocationFail() errorMessage:" + errorMessage);
        closeLoading();
        // Updates are stopped before launching so a late fix cannot trigger a second launch.
        mdsLocationService.stopLocationUpdates();

        // The placeholder is only applied when location services are on; with them off, nothing
        // launches here and the GPS-disabled dialog path handles it.
        if (mdsLocationService.isLocationEnabled()) {
            //取得定位失敗
            String sLocationInfo = AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.getLocationReplaceStr(mContext);
            bundleLocationLaunchCamera(sLocationInfo);
        }

    }

    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".doPickPhotoFromGallery","Start");
        isGetInfoByEXIF = true;
        isFromCamera = false;

        // The album watermark attribute only clears watermark data when present and not "Y"; an
        // absent attribute keeps the existing watermark data.
        if(mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())){
            String sWaterMaskSrc=mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode());
            if(!sWaterMaskSrc.equalsIgnoreCase("Y"))
                infoItemAppWaterMarkData=null;
        }

        //GPS
        List<String> permissionList = new ArrayList<>();
        // isGetInfoByEXIF was set true just above, so this block never runs on the gallery path
        // and no location permission is requested here; location for album photos comes from the
        // picture's EXIF data.
        if(!isGetInfoByEXIF) {
            boolean hasPermissionFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED;
            boolean hasPermissionCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED;
            if (isHasLocation && !hasPermissionFineLocation && !noLocationPermisson)
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

            if (isHasLocation && !hasPermissionCoarseLocation && !noLocationPermisson)
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if(!permissionList.isEmpty()){
            //未取得權限，向使用者要求允許權限
            ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]), 3021);
            return;
        }

        if(isHasLocation) //確認是否有開啟GPS
        {
            // Same flag as above: with isGetInfoByEXIF true this branch is skipped and the gallery
            // opens directly, whether or not GPS is on.
            if(!isGetInfoByEXIF) {
                if(mdsLocationService == null) {
                    // Baidu mode takes precedence over Google Play Services when choosing the
                    // location provider.
                    if (isBaiduMap)
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, schedule_dynamicpage_flow.this,true);
                    else if (isHasGooglePlayService)
                        mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, schedule_dynamicpage_flow.this, true);
                    else
                        showGooglePlayMissingMessage(mContext, true);
                    // initLocationService is called even on the branch that only shows the Google
                    // Play message, where mdsLocationService is still null.
                    mdsLocationService.initLocationService();
                }

                if(mdsLocationService.isLocationEnabled()) {

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test","myItemPlace= " + myItemPlace );

                    // With no cached place and permission not refused, the camera waits behind a
                    // loading dialog until callbackgetCoordinate or callbackgetLocationFail fires;
                    // isLaunchCamera is reset so the next coordinate callback launches it.
                    if (myItemPlace == null &&
                            !noLocationPermisson) {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    // Updates keep running after a cached place is used so later captures get a
                    // fresh position.
                    if(!mdsLocationService.isLocationUpdating()) {
                        mdsLocationService.startLocationUpdates();
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder =  new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mdsLocationService.stopLocationUpdates();

                                        }
                                    })
                                    .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //沒有開啟GPS
                                            String sLocationInfo = AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.getLocationReplaceStr(mContext);
                                            bundleLocationLaunchCamera(sLocationInfo);
                                        }
                                    });
                            AlertDialog aler = builder.create();
                            // Not cancelable, so the user must either stop the watermark location
                            // or continue with the GPS-disabled placeholder text.
                            aler.setCancelable(false);
                            aler.show();
                        }
                    });
                }
            }
            else {
                launchGallery();
            }
        }
        else {
            launchGallery();
        }
    }

    @Override
    public void callbackgetAddress(String sAddress) {

    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace itemPlace) {

    }

	@Override
	public void hideSoftInputWindowRunner(Context context, View view) {
		this.hideSoftInputWindow(this.mContext, view);
	}

	/**
	 * 拍影片
	 */
	protected void doTakeVideo() {
		// 調用自定義Camera拍攝影片
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
		try {
			Intent in = new Intent();
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.setClass(mContext, VideoCapture.class);
			mGetResult.launch(in);
		} catch (ActivityNotFoundException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo." + "ActivityNotFoundException=" + e.toString());
			this.showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
		}
	}

	/**
	 * 拍照
	 */
	protected void doTakePhoto() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
		isGetInfoByEXIF = false;//從相機取出圖像無 EXIF
		isFromCamera = true;
		// A missing watermark_camera key keeps the current watermark data. Only a value present
		// and not "Y" (case-insensitive) clears it. Because containsKey is checked first,
		// requireNonNull only throws if the key is stored with a null value.
		if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && !(Objects.requireNonNull(mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y"))) {
			infoItemAppWaterMarkData = null;//不加浮水印
		}

		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				List<String> listPermissionsNeeded = new ArrayList<>();
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					listPermissionsNeeded.add(Manifest.permission.CAMERA);
				}
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
					//android 9 or below
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
				}

				// isGetInfoByEXIF is set false at the top of this method, so this block always
				// runs here. Location permissions are only requested when the form wants
				// coordinates and the user has not already declined them.
				if (!isGetInfoByEXIF) {
					//有浮水印座標 GPS 權限
					boolean fineLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
					boolean coarseLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
					if (isHasLocation && !fineLocationGranted && !noLocationPermisson) {
						listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
					}
					if (isHasLocation && !coarseLocationGranted && !noLocationPermisson) {
						listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
					}
				}

				// Code 3023 is shared with the photo result in onActivityResult. Returning here
				// means nothing is launched until the permissions are granted and the method is
				// called again.
				if (!listPermissionsNeeded.isEmpty()) {
					ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 3023);
					return;
				}

				String sFilePath;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
					//android 10 or above
					ScopedMediaProvider mediaProvider = new ScopedMediaProvider(this);
					Uri fileUri = mediaProvider.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
					sFilePath = fileUri.toString();
				} else {
					//android 9 or below
					String sDirName = PHOTO_DIR;
					File dir = FileUtility.getAlbumDir(sDirName);
					if (dir == null) {
						throw new IOException(sDirName + " Path fail!");
					}
					File file = new File(dir, getPhotoFileName());
					sFilePath = file.getAbsolutePath();
				}
				sGetPhotoItemPath = sFilePath;
				// The camera is launched immediately only when no coordinates are needed.
				// Otherwise the location block below launches it, either directly or after the
				// loading dialog.
				if (!isHasLocation || isGetInfoByEXIF) {//無座標 GPS 權限 拍照加浮水印
					launchCamera(sGetPhotoItemPath, isHasLocation);
				}
			} catch (ActivityNotFoundException | IOException e) {
				this.showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
			}

			// This block still runs after a caught IOException above, so the location service may
			// start even though the camera path failed.
			if (isHasLocation && !isGetInfoByEXIF) {
				// The location service is created and connected once, then reused on later photos.
				// onDestroy disconnects it.
				if (mdsLocationService == null) {
					if (isBaiduMap) {//CMap
						mdsLocationService = new OsmLocationService(schedule_dynamicpage_flow.this, this.GPSInfoTypeTypeBD, schedule_dynamicpage_flow.this, true);
					} else {//GMap
						if (isHasGooglePlayService) {
							mdsLocationService = new FusedLocationService(schedule_dynamicpage_flow.this, this.GPSInfoTypeTypeGoogle, schedule_dynamicpage_flow.this, true);
						} else { //no CMap,GMap,FMap
							// Without the Baidu setting or Google Play services there is no
							// provider, so no photo is taken on this path.
							showGooglePlayMissingMessage(mContext, true);
							return;
						}
					}
					mdsLocationService.connect();
				}

				if (mdsLocationService.isLocationEnabled()) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
					// With a known place, or with location permission refused, the camera is
					// launched now. Otherwise the loading dialog waits for a fix, and
					// isLaunchCamera is reset so the camera is launched only once.
					if ((myItemPlace != null) || noLocationPermisson) { //無位置列式 拍照加浮水印
						bundleLocationLaunchCamera();
					} else {//有位置列式 掛讀秒背景 拍照加浮水印
						isLaunchCamera = false;
						showLocationLoadingDialog();
					}
					// This avoids stacking a second request while one is still running.
					if (!mdsLocationService.isRequestingLocation()) {
						mdsLocationService.requestLocation();
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(schedule_dynamicpage_flow.this)
									.setTitle(R.string.dlg_ConfirmTitle)
									.setMessage(R.string.watermark_please_turn_on_gps)
									.setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											mdsLocationService.disconnect();
										}
									})
									.setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											// The photo still goes ahead if the user continues
											// with GPS off, and this replacement text stands in
											// for the coordinates.
											String sErrorHint = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
											bundleLocationLaunchCamera(sErrorHint);
										}
									})
									.setCancelable(false)
									.show();
						}
					});
				}
			}
		} else {
			this.showOther(this.getResources().getString(R.string.schedule_note_photo_msgtitle),
					this.getResources().getString(R.string.schedule_note_photo_err_without_sd));
		}
	}

	/**
	 * @see Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		setContentView(R.layout.report_dynamicpage);
		mContext = this;
		initHeadBar(objectClickListener, R.string.report_Title_Empty, true, true);
		appAsyncTask = new AppAsyncTask(this, handler);
		alertDialogHelper = new AlertDialogHelper(this);
		rateDialog = new ProgressDialogHelper(this);
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}

		// Integer.valueOf throws NumberFormatException if the stored setting is not numeric. The
		// value 1 selects the OsmLocationService path.
		if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1) {
			isBaiduMap = true;
		}

		// Play services are only probed for the Google map path. isHasGooglePlayService stays
		// false otherwise.
		if (!isBaiduMap) {
			//取得 API 狀態
			if (appMain.systemSettings.isGooglePlayServicesAvailable(mContext)) {
				isHasGooglePlayService = true;//no CMap but with GMap
			}
		}

		intent = getIntent();
		bundle = getIntent().getExtras();
		this.mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		// This pool is shared with the attachment image loader built below, and it is shut down in
		// onDestroy.
		service = Executors.newFixedThreadPool(3);
		//刷新權限註冊監聽器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExtendDataPermission");
		intentFilter.addAction("JobDataRefresh");
		// API 33 and above requires an explicit export flag, and the receiver is kept app-private.
		// It must be unregistered in onDestroy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReflushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReflushReceiver, intentFilter);
		}
		this.showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);

		this.initItem();
		// This is built after initItem so that it receives the dynamicDataObject present at that
		// point.
		this.imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(this), this.service, this.dynamicDataObject);
		// The thread only posts back to the UI thread. As a result, setView, setListener and
		// initData run after onCreate returns, while the loading dialog is showing.
		Thread thread = new Thread() {
			@Override
			public void run() {
				((Activity) schedule_dynamicpage_flow.this.mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						schedule_dynamicpage_flow.this.setView();
						schedule_dynamicpage_flow.this.setListener();
						schedule_dynamicpage_flow.this.initData();
					}
				});
			}
		};

		thread.start();
	}

	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onDestroy", "onDestroy");
		// Setting the cancel flag first lets in-flight work sharing dynamicDataObject stop before
		// the resources below are released.
		dynamicDataObject.isCancelled = true;
		//回收 LoactionService
		if (mdsLocationService != null) {
			mdsLocationService.disconnect();
		}
		//清除WebView 對照存補檔機制
		if (!isSaveInstance) {
			this.clearSystemReleaseCache();
		}
		//刷新權限註冊監聽器
		unregisterReceiver(mReflushReceiver);
		//關閉存補檔Thread
		if (this.thead_GetPhotoItem != null && this.thead_GetPhotoItem.isAlive()) {
			this.thead_GetPhotoItem.interrupt();
		}
		stopThread(mThread_AttachFile);
		if (this.rateDialog != null) {
			this.rateDialog.closeAllRateDialog();
		}
		if (service != null) {
			// mainHandler is nulled with the pool, so getMainHandler returns null after destroy.
			service.shutdownNow();
			service = null;
			mainHandler = null;
		}
		this.setActionActivityOfflineDBObjectListener(null);
		appAsyncTask.setRelease();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera flag is cleared for every result, including cancel, so a new capture can
		// start.
		alreadyLaunchCamera = false;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Both the permission request code and the camera code deliver photo data here.
				case CAMERA_WITH_DATA:
				case 3021:
					runGetPhotoItem(requestCode, data);
					break;
				case REQUEST_FILE_SELECT:
					runGetFileItem(data);
					break;
			}
		} else if (resultCode == 131) {
			((Activity) mContext).setResult(131);
			finish();
		} else if (resultCode == 114) {
			this.goSendBack();
		} else if (resultCode == 100 || resultCode == 106 || resultCode == 110 || resultCode == 112 || resultCode == 451) {
			//系統回收 onSaveInstanceState ,恢復只回 onActivityResult,onResume
			if (isSysRecovery) {//在 onResume 作業
				this.iRequestCode = requestCode;
				this.iResultCode = resultCode;
				this.intentResult = data;
			} else {
				setResultData(requestCode, resultCode, data);
			}
		} else if (resultCode == 996) {
			boolean isUserChange = false;
			if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
				isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
			}

			// On a user switch the form cache is dropped and 996 is passed up with the flag, so
			// the caller refreshes as well.
			if (isUserChange) {//使用者切換時重刷
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
				intent.putExtras(bundle);
				this.setResult(996, intent);
				if (dynamicDataObject.counter != null) {
					dynamicDataObject.releaseCounter();
				}
				clearCacheFormData();
				finish();
			} else {//出工退勤跳轉登入重呼叫origin api
				// These cases follow the declaration order of ApiJobStatus, and reordering the
				// enum changes which call is repeated after re-login. Both switches run, so an API
				// call and an employee task may both be re-issued.
				switch (nowApiJobStatus.ordinal()) {
					case 0:
						isReLoginCall = true;
						this.initData();
						break;
					case 1:
						isReLoginCall = true;
						sentFormData();
						break;
					case 2:
						isReLoginCall = true;
						callCalcLeaveHoursTask();
						break;
					case 3:
						isReLoginCall = true;
						callCalcOTHoursTask();
						break;
					case 4:
						isReLoginCall = true;
						chkSignFormStatus();
						break;
					default:
						closeLoading();
						break;
				}

				// These cases follow the declaration order of EmployeeDataTask.
				switch (nowEmployeeDataTask.ordinal()) {
					case 0:
						isReLoginCall = true;
						getGetEmployeeOtDetailsByYMTask();
						break;
					case 1:
						isReLoginCall = true;
						getEmployeeLeaveDetailsByYearTask();
						break;
					default:
						break;
				}
			}
		} else if (resultCode == 999) {
			AppUtility.EndApp(this, false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//region 視窗 GETTER/SETTER
	@Override
	public Context getAppContext() {
		return this.getApplicationContext();
	}

	@Override
	public AppMain getAppMain() {
		return ((AppMain) getApplicationContext());
	}

	public Context getUiContext() {
		return this;
	}

	@Override
	public boolean isImageShow() {
		return this.isImageShow;
	}

	public ItemFormAttach getGItemFormAttach() {
		return gItemFormAttach;
	}

	@Override
	public List<ItemFormAttach> getAttachList() {
		return lstFormAttach;
	}

	@Override
	public AlertDialogHelper getAlertDialogHelper() {
		return this.alertDialogHelper;
	}

	@Override
	public TextView getTvOriginalG() {
		return this.tvOriginal_g;
	}

	@Override
	public WebView getWebViewImage() {
		return this.webViewImage;
	}

	@Override
	public ImageFileUtility getImageFileUtility() {
		return this.imageFileUtility;
	}

	@Override
	public ImageFileUtility getImageFileUtilityFormFix() {
		return this.imageFileUtility_formfix;
	}

	@Override
	public List<ItemLoadImage> getLstItemLoadImage() {
		return this.lstItemLoadImage;
	}

	@Override
	public List<String> getLstDelFile() {
		return this.lstDelFile;
	}

	@Override
	public Map<String, List<ItemFormAttach>> getMapTableAttach() {
		return this.mapTableAttach;
	}

	@Override
	public Handler getMainHandler() {
		return mainHandler;
	}

	@Override
	public IAttachFormInfo getAttachFormInfo() {
		return itemJobForm;
	}

	@Override
	public void getImageRunner(String strUrlImage, String strFilePathName, String strIndex) {
		getImage(strUrlImage, strFilePathName, strIndex);
	}

	@Override
	public String getGsImageFilePath() {
		return gsImageFilePath;
	}

	@Override
	public void increaseImageErrorCount() {
		iErrCount++;
	}

	@Override
	public int getImageErrorCount() {
		return this.iErrCount;
	}

	@Override
	public int getImageErrorCountMax() {
		// This is the fixed limit the image loader compares against iErrCount. After 10 failed
		// images it is reached.
		return 10;
	}

	@Override
	public Dialog getDialog() {
		return dialog;
	}

	public void goSendBack() {
		this.hideSoftInputWindow();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_JOBSN", itemJobForm.getJob_sn());
		bundle.putString("BUNDLE_FORMID", itemJobForm.getForm_id());
		intent.putExtras(bundle);
		// The result reuses the launching intent with the job serial and form id added. The
		// counter and cached form data are released before finish.
		this.setResult(114, intent);
		if (dynamicDataObject.counter != null) {
			dynamicDataObject.releaseCounter();
		}
		clearCacheFormData();
		finish();
	}

	//返回鍵等同點擊標題列左側按鈕
	@Override
	protected boolean handleBackPressed() {
		// Back behaves exactly like the title bar's left button, and the event is always reported
		// as consumed.
		rlLeft.performClick();
		return true;
	}
	//endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean shouldShow = false;
        String names = "";
        switch (requestCode) {
            case 3021:
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        // Location results count only for photos that need geo data. A denial just
                        // sets noLocationPermisson and does not block the action.
                        if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }

                        // A false rationale result means the permission is denied permanently or
                        // is being asked for the first time, so the dialog offers the settings
                        // route.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }

                // An empty permissions array means the request was interrupted, so the rationale
                // is always shown.
                if (null != permissions && permissions.length == 0) {
                    shouldShow = true;//空代表清單讀取失敗.
                }

                //清單讀取失敗不影響不予提示.
                if (isEmptyString(names)) {
                    doPickPhotoFromGallery();
                } else {
                    // The location flag is cleared before the message is shown, so it does not
                    // carry over into the next camera request.
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_Gallery), names, false, shouldShow);
                }
                break;
            case 3023:
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                // Denied permission names are joined with AppConfig.strDOT. For
                                // example, camera and storage both denied give "CAMERA" + strDOT +
                                // "WRITE_EXTERNAL_STORAGE".
                                names = names + (names.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                names = names + (names.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        } else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }

                // 清單讀取失敗.
                if (null != permissions && permissions.length == 0) {
                    shouldShow = true;
                    String cameraNames = Manifest.permission.CAMERA;
                    // Android 9 以下另需儲存權限.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        cameraNames = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }
                    if (noLocationPermisson) {
                        names = cameraNames + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
                    } else {
                        names = cameraNames;
                    }
                }

                //原來拍照功能有照相/儲存 沒有定位.只要拍照/儲存授權拒絕則提示.
                //需要地理的拍照功能,定位授權不提示.
                if (names.equalsIgnoreCase("")) {
                    doTakePhoto();
                } else {
                    // If the dialog is shown anyway, the location permission is added to the list
                    // so the user sees every missing grant.
                    if (noLocationPermisson)
                        names = names + (names.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + Manifest.permission.ACCESS_COARSE_LOCATION;
                    // The location flag is reset after it has been reported, so the next request
                    // starts clean.
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_Camera), names, false, shouldShow);
                }

                break;
            case 7000:
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                names = names + ((names.equals("")) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }

                //清單讀取失敗.
                if (null != permissions && permissions.length == 0) {
                    // Without a result list the storage permission is assumed missing, and the
                    // save does not run.
                    names = Manifest.permission.WRITE_EXTERNAL_STORAGE;//空代表清單讀取失敗.
                    shouldShow = true;
                }

                if (names.equalsIgnoreCase("")) {
                    saveImageToSDCard(this, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_SavePhoto), names, false, shouldShow);
                }
                break;
            case 7001:
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                names = names + ((names.equals("")) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }

                //清單讀取失敗.
                if (null != permissions && permissions.length == 0) {
                    names = Manifest.permission.WRITE_EXTERNAL_STORAGE;//空代表清單讀取失敗.
                    shouldShow = true;
                }

                if (names.equalsIgnoreCase("")) {
                    // An empty return string means the download save succeeded. Any other text is
                    // shown as an error.
                    String sErr = callSaveFileToSDCardDownload(gItemAppFile);
                    if (!isEmptyString(sErr)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                sErr, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_SavePhoto), names, false, shouldShow);
                }
                break;
            // 檔案選擇.
            case 7002:

                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                names = names + ((names.equals("")) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }

                //清單讀取失敗.
                if (null != permissions && permissions.length == 0) {
                    names = Manifest.permission.WRITE_EXTERNAL_STORAGE;//空代表清單讀取失敗.
                    shouldShow = true;
                }

                if (names.equalsIgnoreCase("")) {
                    showFileSelect();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_AddFile), names, false, shouldShow);
                }

                break;
            // QR code 掃描.
            case 7003:
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {

                        String permission = permissions[i];
                        int result = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                names = names + (names.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            shouldShow = true;
                        }
                    }
                }
                //清單讀取失敗.
                if (null != permissions && permissions.length == 0) {
                    // An interrupted request counts as a missing camera permission, so the scanner
                    // does not open.
                    names = Manifest.permission.CAMERA;//空代表清單讀取失敗.
                    shouldShow = true;
                }
                if (names.equalsIgnoreCase("")) {
                    showQRcodeScan();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_QRCodeScan), names, false, shouldShow);
                }
                break;
            default:
                // Unknown request codes are passed to the base activity, which may handle its own
                // requests.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
        // After a resume the saved state is no longer current, so the flag is cleared.
        isSaveInstance = false;
        if (mdsLocationService != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());
            // Updates resume only when GPS is on and no updates are already running, which avoids
            // registering the listener twice.
            if (mdsLocationService.isGPSRunning() && !mdsLocationService.isLocationUpdating()) {
                mdsLocationService.startLocationUpdates();
            }
        }

        // 工作單被刪除！
        if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSN) && !isEmptyString(strJobSN)) {
            // 檢查.
            if (!AppUtility.baseDBHelper.isJobExist(strJobSN)) {
                // The result code 6 is set before the dialog so the caller sees it even when the
                // dialog closes this screen.
                setResult(6);
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                        getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
            }
        }

        //被拉回正在填的任務單,但是表單被刪除.
        if (itemJobForm != null) {
            boolean isFormDel = AppUtility.baseDBHelper.isJobFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id());
            if (isFormDel) {
                // 表單已經被刪除！
                clearCacheFormData();
                setResult(131);
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                        getResources().getString(R.string.assign_form_already_delete), true, AlertDialogHelper.MessageType.alert);

            }
        }
        // The superclass call comes last, after the location updates restart and the existence
        // checks run.
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        // This stays true until the next onResume. It marks that the activity state has already
        // been saved.
        isSaveInstance = true;
        lstSysRecoveryItemKey.clear();

        // Change checking is off while the form is read for saving, so taking the snapshot does
        // not mark the form as modified. It is restored right after.
        dynamicDataObject.setChangeCheck(false);
        checkFormData(true, false, false);
        dynamicDataObject.setChangeCheck(true);

        // The form is written to the cache before the bundle is filled, so the data can be
        // recovered even if the process is killed. The bundle keeps only keys and small state.
        saveCacheFormData();
        saveCacheWhenSystemRelease();

        // This flag lets the restarted activity tell a system destroy apart from a normal launch.
        savedInstanceState.putBoolean("BUNDLE_IsSysDestroy", true);

        savedInstanceState.putString("BUNDLE_FORMID", strFormID);//表單ID (for 新建用)
        savedInstanceState.putInt("BUNDLE_INT_FLOWID", intFlowID);//表單FlowID
        savedInstanceState.putString("BUNDLE_FORM_TYPE", strFormtype);//表單類型.
        savedInstanceState.putString("BUNDLE_JOBSN", strJobSN);//任務單SN.
        savedInstanceState.putString("BUNDLE_FORMSN", strFormSN);//表單SN.
        savedInstanceState.putBoolean("BUNDLE_IS_NEW", isNew);//是否建立新表單.
        savedInstanceState.putBoolean("BUNDLE_IS_FLOW", isFlow);
        savedInstanceState.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
        savedInstanceState.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);
        savedInstanceState.putInt("BUNDLE_CURRENT_PAGE", intCurrentPage);
        savedInstanceState.putBoolean("BUNDLE_IS_FLOWIDCHANGE", isFlowIDChange);
        // 表單是否有異動資料.
        savedInstanceState.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdate);
        savedInstanceState.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);

        // 圖片來源.
        savedInstanceState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isGetInfoByEXIF);
        savedInstanceState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);


        // The enum is stored by its code string, so restoring it needs a lookup by code.
        savedInstanceState.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());

        savedInstanceState.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);
        // Optional values are only put when they are non-null, so a missing key on restore means
        // there was no pending photo request.
        if (sGetPhotoItemPath != null)
            savedInstanceState.putString("BUNDLE_IMG_PATH", sGetPhotoItemPath);
        if (sGetPhotoItemPathArray != null)
            savedInstanceState.putStringArray("BUNDLE_IMG_PATH_ARRAY", sGetPhotoItemPathArray);
        if (sCalc_info != null)
            savedInstanceState.putString("BUNDLE_Calc_info", sCalc_info);
        if (sNowCalcDateTime != null)
            savedInstanceState.putString("BUNDLE_NowCalcDateTime", sNowCalcDateTime);

        // 計算資訊.
        if (lstLVDetails != null) {
            savedInstanceState.putString("BUNDLE_LVDetails", ItemDetailsLV.convListToString(lstLVDetails));
        }
        if (lstOTDetails != null) {
            savedInstanceState.putString("BUNDLE_OTDetails", ItemDetailsOT.convListToString(lstOTDetails));
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onSaveInstanceState.mItemFormAttach is null=" + ((gItemFormAttach == null) ? true : false));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onSaveInstanceState.mImageItemData is null=" + ((mImageViewPhoto == null) ? true : false));
        // The tag keys of whichever widgets were waiting on a photo, text, signature or file
        // result are collected. Recovery can then route a late result back to the right item.
        if (mImageViewPhoto != null) {
            String strSysRecoveryItem = (String) mImageViewPhoto.getTag(R.id.tag_itemkey);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onSaveInstanceState.strSysRecoveryItem=" + strSysRecoveryItem);
            if (strSysRecoveryItem != null) {
                lstSysRecoveryItemKey.add(strSysRecoveryItem);
            }
        }

        if (mEditText != null) {
            String strSysRecoveryItem = (String) mEditText.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null) {
                lstSysRecoveryItemKey.add(strSysRecoveryItem);
            }
        }
        if (mImageViewSignature != null) {
            String strSysRecoveryItem = (String) mImageViewSignature.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null) {
                lstSysRecoveryItemKey.add(strSysRecoveryItem);
            }
        }
        if (mFileView != null) {
            String strSysRecoveryItem = (String) mFileView.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null) {
                lstSysRecoveryItemKey.add(strSysRecoveryItem);
            }
        }
        // The key list is stored only when it is non-empty. It was cleared at the start, so keys
        // from an earlier save never leak into this one.
        if (lstSysRecoveryItemKey.size() > 0)
            savedInstanceState.putStringArrayList("BUNDLE_ITEM_KEY", lstSysRecoveryItemKey);
        if (gItemFormAttach != null) {
            savedInstanceState.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(gItemFormAttach));
        }

        // 檔案,圖片處理.
        savedInstanceState.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);
        savedInstanceState.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);

        if (gItemAppFile != null) {
            savedInstanceState.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(gItemAppFile));
        }
        if (infoItemAppWaterMarkData != null) {
            savedInstanceState.putString("BUNDLE_WATERMARK_INFO", InfoItemAppWaterMarkData.convItemToString(infoItemAppWaterMarkData));
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * 初次 load控制區.
     *
     * @param isTableLoadFinish true=Table Load 完成,false=Sensor Load 完成.
     */
    synchronized void procInitLoadFinish(boolean isTableLoadFinish) {
        // isTableLoadFinish=true,目前是Table完成.另一個是Sensor完成.都沒結束才做下一步載入.
        if ((isTableLoadFinish && !dynamicDataObject.isTableLoading() &&
                (dynamicDataObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable))
                ||
                (!isTableLoadFinish && !dynamicDataObject.isTableLoading())) {
            // Image processing starts only once both loads are done, so attachments are never
            // bound to widgets that are still loading.
            imageAttachRunner.startImageProcess();
            isCrashRecover = false;
            // system回復.
            if (isCreshTableRecover) {
                // 回復快取在Wedget.
                setUpBatchTable(true);
            } else {
                clearAllLoading();
            }
            // The recovery flag is consumed once, so a later load cannot restore stale cached rows
            // again.
            isCreshTableRecover = false;
            // Change tracking is turned back on only now, so values filled in during the initial
            // load do not count as user edits.
            dynamicDataObject.setChangeCheck(true);
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);

            // 存在回復的進入流程.
            if (intentResult != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResultData(iRequestCode, iResultCode, intentResult);
                    }
                });
            }
        } else if (!isTableLoadFinish) {
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }
    }

    @Override
    public void setDataUpdate(boolean dataUpdate) {
        this.isDataUpdate = dataUpdate;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }



    /**
     * Builds one page of the dynamic form from a group, adding a view per list item and one view
     * per table, crosstab or relevance section in section order, and returns the inflated root.
     * Section types not named in the switch add nothing.
     */
    public View setDynamicView(ItemDynamicGroup itemDynamicGroup) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDynamicView");
        ItemDynamicSections itemDynamicSections = null;
        boolean isLast = false;

        View v = LayoutInflater.from(this).inflate(R.layout.report_dynamicpage_data, null, false);
        LinearLayout llData = v.findViewById(R.id.report_dynamicpage_data_llData);
        llData.setBackgroundResource(R.color.White);
        llData.removeAllViews();//將所有的View清空

        // The data object stays busy with the isNewFlag value while views are created, and is
        // always reset to false before returning.
        dynamicDataObject.setBusy(isNewFlag);

        for (int i = 0; i < itemDynamicGroup.getSections().size(); i++) {
            switch (itemDynamicGroup.getSections().get(i).getSection_type()) {
                case list:  // 標頭(多個)

                    List<ItemDynamicItems> lstItems = itemDynamicGroup.getSections().get(i).getItems();

                    for (int ii = 0; ii < lstItems.size(); ii++) {
                        ItemDynamicItems item = lstItems.get(ii);
                        // For list sections only the last item of the last section counts as last;
                        // an earlier list section never marks any of its items last.
                        isLast = ii == (lstItems.size() - 1)
                                && i == (itemDynamicGroup.getSections().size() - 1);

                        //加入sectionView框
                        View itemView = dynamicDataObject.createItemView(item, isLast, mapObjectIdx, lstObject, false, isFlow);
                        // createItemView may return null for an item that has no view, so such
                        // items are skipped instead of being added.
                        if (itemView != null) {
                            llData.addView(itemView);
                        }
                    }

                    break;
                case table:
                    itemDynamicSections = itemDynamicGroup.getSections().get(i);
                    // For table, crosstab and relevance sections the whole section is last when it
                    // is the final section of the group.
                    isLast = i == (itemDynamicGroup.getSections().size() - 1);

                    // 取得明細
                    View ll = dynamicDataObject.createSectionViewSimple(itemDynamicSections, isLast,
                            false, isFlow, isCrashRecover);
                    llData.addView(ll);

                    break;
                case Crosstabs:
                    itemDynamicSections = itemDynamicGroup.getSections().get(i);
                    isLast = i == (itemDynamicGroup.getSections().size() - 1);

                    // 取得交叉分析表明細
                    View crosstabsView = dynamicDataObject.buildCrosstabView(itemDynamicSections,
                            isLast, mapObjectIdx, lstObject, false, isFlow);
                    llData.addView(crosstabsView);

                    break;
                case RelevanceObject:
                    itemDynamicSections = itemDynamicGroup.getSections().get(i);
                    isLast = i == (itemDynamicGroup.getSections().size() - 1);

                    View llR = dynamicDataObject.createSectionView(itemDynamicSections,
                            isLast, mapObjectIdx, lstObject, false, isFlow);

                    //加入sectionView框
                    llData.addView(llR);

                    break;
                case RelevanceTable:
                    itemDynamicSections = itemDynamicGroup.getSections().get(i);
                    isLast = i == (itemDynamicGroup.getSections().size() - 1);

                    // 取得明細
                    View llTable = dynamicDataObject.createReadOnlySectionView(itemDynamicSections,
                            isLast,
                            false, isFlow,
                            isCrashRecover);

                    //加入sectionView框
                    llData.addView(llTable);

                    break;
            }
        }

        dynamicDataObject.setBusy(false);
        return v;
    }

    @Override
    public void setGItemFormAttach(ItemFormAttach itemFormAttach) {
        gItemFormAttach=itemFormAttach;
    }


    @Override
    public void setGsImageFilePath(String w_strImageFilePath) {
        gsImageFilePath=w_strImageFilePath;
    }

    public void setImageErrorCount(int w_iErrCount) {
        iErrCount=w_iErrCount;
    }

    @Override
    public void setImageShow(boolean w_isShow) {
        isImageShow = w_isShow;
    }

    @Override
    public void setImageViewPhoto(ImageView imageImageShow) {
        mImageViewPhoto = imageImageShow;
    }

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
        this.lstItemLoadImage = lstItemLoadImage;
    }

    @Override
    public void setTvOriginalG(TextView tvOriginalG) {
        tvOriginal_g = tvOriginalG;
    }

    @Override
    public void setWebViewImage(WebView webImage) {
        webViewImage = webImage;
    }



    /**
     * 顯示新增單據ERROR對話視窗
     */
    public void showAddDocError(String btnCancelTitle, String errMessage) {

        // The loading view is closed first so the error dialog is not left behind it.
        closeLoading();

        new AlertDialog.Builder(this)
                .setTitle(btnCancelTitle)
                .setMessage(errMessage)
                .setPositiveButton(R.string.btnReSend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The status is set before the check so the reply of chkSignFormStatus is
                        // handled as a reply-code check.
                        nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                        chkSignFormStatus();      //從SIGN_FORM 傳遞處理結果狀態壓表單狀態
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show().setCanceledOnTouchOutside(false);
    }


    public void showCheckinTimeInvalid(String title, String errMessage) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(errMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming opens the map to set the road scope; no edit text is passed.
                        getMapLocation(null,
                                MapType.DynamicSetRoadScope);
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining drops the edit text reference so later location results are not
                // written into it.
                mEditText = null;//清空參考Icon的屬性

            }
        }).show().setCanceledOnTouchOutside(false);
    }


    /**
     * 批次表資料狀況
     */
    public void showComfirmRecoverBatchTable() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.edit_batch_table_confirm)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Yes keeps the unsaved batch-table cache: the flag makes showData
                                // rebuild tables from it.
                                isCreshTableRecover = true;
                                showData(null);
                            }
                        });
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No discards the batch-table cache before the form is shown.
                clearBatchTableCache();
                showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }


    /**
     * 重建表單資料狀況
     *
     * @param aIntFlowID
     * @param aIsDataUpdate
     */
    public void showComfirmRecoverData(int aIntFlowID, boolean aIsDataUpdate) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_comfirm_formdata_recover)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes adopts the form held for crash recovery and switches to rebuild
                        // mode, with the given flow and update state, and never as a new form.
                        itemJobForm = itemJobForm_CrashRecover;
                        intFlowID = aIntFlowID;
                        isNewFlag = false;
                        isDataUpdate = aIsDataUpdate;
                        isCrashRecover = true;                //重建模式
                        //加判斷 batch_table的狀態
                        if (isBatchHasCrashCache()) { //有沒儲存的暫存資料時
                            showComfirmRecoverBatchTable();
                        } else {
                            showData(null);
                        }
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No throws away the batch-table cache and shows the form without recovery.
                clearBatchTableCache();
                showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }


    /**
     * 顯示錯誤視窗
     *
     */
    public void showExtendError(final List<ItemSqlite_ver> lstSqlite_ver,
                                final boolean isRunDownLoad,
                                final boolean isUpdateFormUseDB,
                                String errMessage) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(errMessage)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry either downloads and syncs the extension DB again for this
                        // form or reruns the version check on the given list.
                        if (isRunDownLoad) {
                            callSyncDBData(strFormID);
                        } else {
                            showDataBeforeCheckExtendDB(lstSqlite_ver, isUpdateFormUseDB);
                        }
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel still shows the form, passing the syncDB status name to showData.
                showData(ApiJobStatus.syncDB.name());
            }
        }).show().setCanceledOnTouchOutside(false);
    }


    /**
     * 顯示錯誤視窗 From Update DB(資料同步，只做資料庫)
     *
     */
    public void showExtendErrorFromDataChange(String errMessage) {
        // Marks that only the DB is synced, set before the dialog so the retry sees it.
        isOnlySyncDB = true;
        this.showExtendError(null,
                true, false, errMessage);
    }


    /**
     * 顯示錯誤視窗 From Download
     *
     */
    public void showExtendErrorFromDownLoad(String errMessage) {
        String msg=mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        if (!isEmptyString(errMessage)) {
            // A non-empty detail is put on a new line in brackets, e.g. "retry text\n(timeout)".
            msg = msg + "\n" + "(" + errMessage + ")";
        }
        this.showExtendError(null,
                true, false, msg);
    }

    /**
     * 顯示錯誤視窗 From Update DB
     *
     */
    public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> lstSqlite_ver,
                                            boolean isUpdateFormUseDB) {
        // Retry here reruns the check, not a download, so the version list and DB flag are passed
        // on.
        this.showExtendError(lstSqlite_ver,
                false, isUpdateFormUseDB,
                mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry));
    }

    public void showLostPrimaryData() {
        // Both a helper message and a dialog are shown; the dialog's confirm is what cancels the
        // form.
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.form_data_exption),
                getResources().getString(R.string.form_data_exption_form_renew), true,
                AlertDialogHelper.MessageType.alert);


        new AlertDialog.Builder(mContext)
                .setTitle(R.string.form_data_exption)
                .setMessage(R.string.form_data_exption_form_renew)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // cancelForm runs on the UI thread from the click handler.
                                cancelForm();
                            }
                        });
                    }
                }).show().setCanceledOnTouchOutside(false);
    }


    @Override
    public void showOther(String btnCancelTitle, String other) {
        new AlertDialog.Builder(this)
                .setTitle(btnCancelTitle)
                .setMessage(other)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show().setCanceledOnTouchOutside(false);
    }


    @Override
    protected void showQRcodeScan() {

        try {

            List<String> lstPermission = new ArrayList<>();

            // 檢查是否有取得相機權限
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                lstPermission.add(Manifest.permission.CAMERA);
            }

            // 判斷是否已有權限，若無則發出請求
            if (!lstPermission.isEmpty()) {
                // Permission is requested with code 7003 and the method returns without scanning;
                // the scan does not start in this call.
                ActivityCompat.requestPermissions(this, lstPermission.toArray(new String[lstPermission.size()]),
                        7003);
                return;
            }


            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(qrcode_scan.class);
            // The scan result comes back with request code 170 from the custom capture screen.
            integrator.setRequestCode(170);

            integrator.initiateScan();

        } catch (ActivityNotFoundException anfe) {
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }


    /**
     * Puts a location string into every "[location]" watermark entry, then opens the camera or
     * gallery. An empty string means the location has to be resolved first.
     */
    private void bundleLocationLaunchCamera(String myLocation) {
        // Without location permission the watermark gets the no-permission text, updates stop, and
        // the flag is reset so the next call takes the normal path.
        if (noLocationPermisson) {
            myLocation = AppUtilityEnum.WaterMarkLocationErr.valueOf(
                    AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()
            ).getLocationReplaceStr(mContext);

            if (infoItemAppWaterMarkData != null &&
                    infoItemAppWaterMarkData.data != null &&
                    infoItemAppWaterMarkData.data.size() != 0) {

                // replace [location] to no location data
                for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                    // The match is exact; only entries whose whole content is "[location]" are
                    // replaced, and once replaced they no longer match.
                    if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                        infoItemAppWaterMarkData.data.get(i).setContent(myLocation);
                    }
                }
            }

            noLocationPermisson = false;
            mdsLocationService.stopLocationUpdates2();
            if (isFromCamera) {
                launchCamera(sGetPhotoItemPath, isHasLocation);
            }else{
                launchGallery();
            }
        } else {
            if (myLocation.equalsIgnoreCase("")) {
                ItemPlace finalLocation = new ItemPlace();
                // The stored place is used only when a location service exists; otherwise an empty
                // place is checked.
                if (mdsLocationService != null) {
                    finalLocation = myItemPlace;
                }

                // A missing place or empty latitude gives the return-fail text; the recursive call
                // has a non-empty string, so it goes straight to the launch branch and does not
                // loop.
                if (finalLocation == null ||
                        finalLocation.getLat().equalsIgnoreCase("")) {

                    myLocation = AppUtilityEnum.WaterMarkLocationErr.valueOf(
                            AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);
                    bundleLocationLaunchCamera(myLocation);

                } else {

                    // With no address the lookup runs; doGetAddress handles checking the network.
                    if (finalLocation.getAddress() == null  || isEmptyString(finalLocation.getAddress())) {

                        // doGetAddress: get and check network connect
                        doGetAddress(finalLocation);

                    } else {

                        // Even with an address, the lookup runs again when mobile data or Wi-Fi is
                        // connected.
                        if (McpUtility.chk3G_WifiIsConnect(mContext)) {

                            // doGetAddress: get and check network connect
                            doGetAddress(finalLocation);

                        } else {

                            // Offline, the watermark falls back to coordinates, e.g. lat 25.03 and
                            // lng 121.56 give "25.03,121.56".
                            myLocation = finalLocation.getLat() +
                                    "," +
                                    finalLocation.getLng();
                            bundleLocationLaunchCamera(myLocation);
                        }

                    }
                }

            } else {

                if (infoItemAppWaterMarkData != null &&
                        infoItemAppWaterMarkData.data != null &&
                        infoItemAppWaterMarkData.data.size() != 0) {

                    // replace [location] with the given location
                    for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                        if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                            infoItemAppWaterMarkData.data.get(i).setContent(myLocation);
                        }
                    }
                }

                if (isFromCamera) {
                    launchCamera(sGetPhotoItemPath, isHasLocation);
                } else {
                    launchGallery();
                }

            }

        }
    }


    /**
     * Opens the batch editor for one table row: the row and tables are bundled off the UI thread,
     * then the editor is started for result 1200.
     */
    private void showEidtBatchView(final boolean isBatchRecovery,
                                   final ItemDynamicTableRow             aItemDynamicTableRow,
                                   final ItemDynamicSections             aItemDynamicSections,
                                   final boolean isHiddenDel,
                                   final boolean isFlow,final boolean isAddNew,
                                   final String sSerial,
                                   final HashMap<String, ItemDynamicTable> aMapTable,
                                   final Map<String, List<ItemFormAttach>> mapTableAttach,
                                   final Map<String, List<ItemAppFile>> mapTableItemAppFile) {
        // Opening the editor counts as changing the form data.
        isDataUpdate = true;

        showLocalLoading(emProcLoading.showEidtBatchView);

        new Thread() {
            @Override
            public void run() {

                //data xlate to bundle
                bundleDataByDb(isBatchRecovery, aItemDynamicTableRow, aItemDynamicSections,
                        isHiddenDel, isFlow, isAddNew, sSerial, aMapTable, mapTableAttach, mapTableItemAppFile);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        Bundle b = new Bundle();
                        // Count utilities go with the intent; the row data goes through
                        // bundleDataByDb.
                        b.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
                        i.putExtras(b);
                        i.setClass(mContext, report_dynamicpage_batch.class);
                        startActivityForResult(i, 1200);
                    }
                });
            }
        }.start();
    }

    /**
     * Downloads an attachment into the form's cache path and records that path on the item before
     * the task starts.
     */
    private void callDownloadAttach(ItemFormAttach itemFormAttach) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String att_url = itemFormAttach.getAtt_url();
        String fileId = itemFormAttach.getFile_id();

        //檔案路徑
        String filePath = ImageFileUtility.getFilePathInCache(mContext, itemFormAttach.getForm_id(), itemFormAttach.getFile_id());
        itemFormAttach.setApp_sourcepath(filePath);

        // Only downloads with a trigger type other than Other are recorded for pre-fill, keyed by
        // file id, so a later item with the same id replaces the earlier one.
        if(downFileTrigerType!=DownFileTrigerType.Other) {
            mapFormAttach_FromServer_PreFill.put(itemFormAttach.getFile_id(), itemFormAttach);
        }

        // The task shows no progress dialog; arguments are url, file id, then target path.
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask
                .emProcessDialogType.none);
        getAttachFileTask.execute(att_url, fileId, filePath);

    }


    /**
     * Pages are fixed views kept in mPageViews, added and removed by position.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself, so identity is the right match.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }


        @Override
        public void finishUpdate(ViewGroup arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved; pages are rebuilt from mPageViews.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup arg0) {
        }

    }


}
