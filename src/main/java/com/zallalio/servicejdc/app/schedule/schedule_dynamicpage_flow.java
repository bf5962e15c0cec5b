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
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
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

/**
 * Activity for a dynamic form page flow. It receives location results through LocationCallback2
 * and hosts attached images through AttachImageHost.
 */
public class schedule_dynamicpage_flow extends AppBaseActivity implements LocationCallback2, AttachImageHost
{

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
	 * Static and not final, so one value is shared by every instance of this activity in the
	 * process.
	 */
	private static String PHOTO_DIR;
	/**
	 * Request code for the camera result. It must stay distinct from other request codes this
	 * activity handles, or results would be routed to the wrong branch.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * The none value marks that no employee data request is active; nowEmployeeDataTask starts
	 * with it.
	 */
	public enum EmployeeDataTask
	{
		getEmployeeOtDetailsByYM, getEmployeeLeaveDetailsByYear, none
	}
	/**
	 * The none value is the idle state that nowApiJobStatus starts in.
	 */
	public enum ApiJobStatus
	{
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

	private String[] mTextDot;

	private TextView tvDot;
	private TextView tvLeaveTitle;
	private TextView tvLeaveValue;
	private TextView tvOriginal_g;
	private TextView tvNew;

	private TableRow trLeave;

	private LinearLayout llDot;
	private LinearLayout llLeave;
	private ImageView ivDelForm;

	private ImageView ivLeaveDetail;

	private Button btnPreview;
	private Button btnNext;
	private Button btnPrev;
	private Button btnSend;

	private RelativeLayout rlPage;

	private AlertDialogHelper alertDialogHelper;

	private Dialog alertdig;

	private Context mContext;

	private View mFileView;

	private EditText mEditText;
	private ImageView mImageViewSignature;
	private ImageView mImageViewPhoto;

	private WebView webViewImage;

	/**
	 * The request and result codes are kept as fields so they remain available after the image
	 * result has been received.
	 */
	private int iRequestCode; // Get Image Request Code
	private int iResultCode; // Get Image Result Code

	private AppMain appMain;
	private AttachmentFileStore imageFileUtility;
	private AttachmentFileStore imageFileUtility_formfix;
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
	private AppBaseActivity.RateDialog rateDialog;
	private DynamicDataObject dynamicDataObject;

	// form id, form sn
	private String strFormID;
	private String strFormSN;
	private String strFormtype;
	private String strReplyCode;
	/**
	 * Stays null until a form is loaded, so code that reads it must handle null.
	 */
	private ItemDynamicForm mItemDynamicForm = null;
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	private List<ItemDetailsLV> lstLVDetails;
	private List<ItemDetailsOT> lstOTDetails;
	/**
	 * Both current-attachment fields start as null, meaning nothing is selected yet.
	 */
	private ItemFormAttach gItemFormAttach = null; // for IMAGE
	private ItemAppFile gItemAppFile = null; // for 錄音, 影片, 檔案
	boolean isCanAttachFile = true; // 可否新增上傳附加檔

	private String[] sGetPhotoItemPathArray = null; // 取得多張照片路徑(從相機)

	private String strImageErrMsg = "";
	/**
	 * These maps are keyed by String, so a later put with the same key replaces the earlier entry
	 * instead of adding a second one.
	 */
	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
	private HashMap<String, TableLayout> mapTableObject = new HashMap<String, TableLayout>();
	private HashMap<String, String> mapColObjTableSn = new HashMap<String, String>();
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();

	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
	private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
	private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();

	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
	private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<String, List<ItemFormAttach>>();
	private ArrayList<String> lstDelFile = new ArrayList<String>();
	private ArrayList<String> lstNewFile = new ArrayList<String>();

	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
	private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
	private ArrayList<String> lstDelAppFile = new ArrayList<String>();        // 移除的檔案
	private ArrayList<String> lstNewAppFile = new ArrayList<String>();        // 新增的檔案

	private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();        // 多媒體類型

	private AppAsyncTask.GetOneFormTask getOneFormTask;
	private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;
	private AppAsyncTask.ProcAttendFormDataTask procAttendFormDataTask;
	private AppAsyncTask.ProcSentAttFileTask sentFormDataAttTask;
	private AppAsyncTask.ProcSentAttFileTask sentJobReportAtt2Task;
	private AppAsyncTask.GetImageTask getImageTask;
	private Bundle bundle;
	private Bundle bundleCount;
	/**
	 * Null, not empty, until server pre-fill data is assigned.
	 */
	private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
	private AppAsyncTask appAsyncTask;

	private boolean isNew = false;
	private boolean isDataUpdate = false;
	private boolean isFlowIDChange = false;
	private int intFlowID;
	private boolean isFlow = false;
	private boolean isOriginal_g = false;
	private boolean isImageShow = false;
	private HashMap<String, String> mapAttrWMSrc = new HashMap<String, String>();
	private boolean isFromCamera = true;
	private boolean isGetInfoByEXIF = false;

	// 拍照取的GPS
	private boolean noLocationPermisson = false;
	private boolean isHasLocation = false;
	/**
	 * Starts as Coordinate and is the source of the initial value of GPSInfoTypeTypeBD further
	 * down.
	 */
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
	
	private boolean isBaiduMap=false;
	private boolean isHasGooglePlayService=false;
	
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
	private Intent intentResult;
	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
	private MDSLocationService mdsLocationService;

	private ItemJobForm itemJobForm;
	private ItemJobForm itemJobForm_CrashRecover;
	private AppAsyncTask.GetAttachFileTask getAttachFileTask;

	private String sGetPhotoItemPath = null; // 取得照片路徑(從相機)
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>(); // 從相機取得-圖片路徑

	private String gsImageFilePath = "";

	private int iErrCount = 0;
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
	private HashMap<String, Integer> mapCalcObject = new HashMap<String, Integer>();

	List<ItemAppAssociatedObject> lstErrorItemNotFound;

	/**
	 * These field id strings are compared with form data, so they must match the ids the form uses
	 * exactly.
	 */
	private String sItemLVFieldID_User = "user_id";
	private String sItemLVFieldID_S = "st_dttm";
	private String sItemLVFieldID_E = "ed_dttm";
	private String sItemLVFieldID_Hours = "leave_hours";

	private String sItemOTFieldID_User = "user_id";
	private String sItemOTFieldID_Date = "ot_date";
	private String sItemOTFieldID_S = "st_time";
	private String sItemOTFieldID_E = "ed_time";
	private String sItemOTFieldID_Hours = "ot_hours";
	private String sItemOTFieldID_Type = "ot_type";

	private String strJobSN;

	private String sCalc_info = "";
	private String sNowCalcDateTime = "";

	private boolean isReLoginCall = false;
	boolean isOnlySyncDB = false;

	private int iGetPhotoItemRequestCode;


	private ItemAppStatus mNumberFieldError;
	private String mTableMinRowsError;

	/**
	 * Starts true, so the crash recovery check is done unless it is switched off.
	 */
	private boolean isCrashRecoverCheck = true;        // 是否須要檢查CrashRecover
	private boolean isNewFlag = false;

	private boolean isCrashRecover = false;
	private boolean isCreshTableRecover = false;

	private EmployeeDataTask nowEmployeeDataTask = EmployeeDataTask.none;

	/**
	 * The file action type defaults to file, and the download trigger type defaults to Other.
	 */
	private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

	private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;
	private DownFileTrigerType downFileTrigerType = DownFileTrigerType.Other;

}
