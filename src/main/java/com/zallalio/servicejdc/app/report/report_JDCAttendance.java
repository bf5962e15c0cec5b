package com.zallalio.servicejdc.app.report;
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
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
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
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class report_JDCAttendance extends AppBaseActivity implements ActivityResultListener {

	/**
	 * Identifies which employee data lookup is in flight. The field nowEmployeeDataTask starts at
	 * none, so none means no lookup is pending.
	 */
	public enum EmployeeDataTask {
		getEmployeeOtDetailsByYM,
		getEmployeeLeaveDetailsByYear,
		none
	}

	/**
	 * Tracks which server step is in progress. The field nowApiJobStatus starts at none, so none
	 * means idle.
	 */
	public enum ApiJobStatus {
		get_forms,
		send_forms,
		calcLeaveHours,
		calcOTHours,
		checkReplyCodes,
		syncDB,
		syncDBPermission,
		none
	}

	public static final String TAG;

	public static DynamicDataObject.DataObjectListener dynamicDataObjectListener;

	private AppMain appMain;
	private ExecutorService service;
	private Handler mainHandler;

	private String strFormID;

	private String strJobSN;

	private String strFormSN;

	/**
	 * The flags from here down to isOriginal_g each have a matching BUNDLE_IS_* key below. Adding
	 * a flag without a matching key means its value will not travel through a Bundle.
	 */
	private boolean isNew = false;

	private boolean isDataUpdate = false;

	private boolean isFlowIDChange = false;

	private boolean isFlow = false;

	private boolean isOriginal_g = false;

	private int intFlowID;

	private static String PHOTO_DIR;

	boolean isCanAttachFile = true;
	
	/**
	 * 
	 *  获取表格式主表单控件
	 */	
	private ItemDynamicForm mItemDynamicForm = null;

	/**
	 * 获取表格式控件
	 */
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	
	private ItemFormAttach gItemFormAttach = null;
	/**
	 * These maps are keyed by String identifiers, and each key holds at most one entry. Putting a
	 * key that already exists replaces the earlier value rather than adding a second one.
	 */
	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
	private HashMap<String, TableLayout> mapTableObject = new HashMap<String, TableLayout>();
	private HashMap<String, String> mapColObjTableSn = new HashMap<String, String>();
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();

	private Intent intent;
	private Intent intentResult;
	private int iRequestCode;
	private int iResultCode;

	/**
	 * @Fields btnPrev : button上一页
	 */
	private Button btnPrev;

	/**
	 * @Fields btnNext : button 下一页
	 */
	private Button btnNext;

	private TextView tvDot;

	private String[] mTextDot;
	private TableRow trLeave;
	private AppAsyncTask appAsyncTask;
	private AppAsyncTask.GetOneFormTask getOneFormTask;
	private ItemFormData itemFormData_CrashRecover;

	private ProgressDialog progressDialog;

	private Dialog dialog;

	private AlertDialogHelper alertDialogHelper;
	private Dialog alertdig;
	private TextView tvOriginal_g;
	private TextView tvNew;
	private Button btnSend;
	private View mFileView;
	private WebView webViewImage;
	private ImageView ivLeaveDetail;
	
	private ImageView mImageViewPhoto; // 照片框
	private ImageView mImageViewSignature;
	private LinearLayout llDot;
	private LinearLayout llLeave;

	List<ItemAppAssociatedObject> lstErrorItemNotFound;

	private int iErrCount = 0;
	/**
	 * Starts at -1, which is not a valid page index, so it means no page has been chosen yet.
	 */
	private int intCurrentPage = -1;

	//画面回收相关设定 start
	private boolean isSaveInstance = false;
	private boolean isSysRecovery = false;
	/**
	 * Starts at -1 for the same reason, so it means there is no page to restore after the system
	 * recreates the screen.
	 */
	private int intSysRecoveryPage = -1;
	private ItemFormData itemFormData;
	/**
	 * Holds the item keys to restore after the system recreates the screen. It starts empty, not
	 * null, so it can be iterated before anything is restored.
	 */
	private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();

	////////////////////增加参数字段////////////////////
	public static final String BUNDLE_F_FORM = "BUNDLE_F_FORM";

	public static final String BUNDLE_Calc_info = "BUNDLE_Calc_info";

	public static final String BUNDLE_NowCalcDateTime = "BUNDLE_NowCalcDateTime";

	public static final String BUNDLE_F_FormData = "BUNDLE_F_FormData";

	public static final String BUNDLE_F_TableImageData = "BUNDLE_F_TableImageData";

	public static final String BUNDLE_F_FormImageData = "BUNDLE_F_FormImageData";

	public static final String BUNDLE_ITEM_KEY = "BUNDLE_ITEM_KEY";

	public static final String BUNDLE_WATERMARK_INFO = "BUNDLE_WATERMARK_INFO";

	///////////等同old FormAttach///////////
	// table內記錄可縮放的物件資料
	public static final String BUNDLE_F_TableItemAppFile="BUNDLE_F_TableItemAppFile";
	// form內記錄可縮放的物件資料
	public static final String BUNDLE_F_ItemAppFile = "BUNDLE_F_ItemAppFile";

	public static final String BUNDLE_lstDelAppFile = "BUNDLE_lstDelAppFile";
	public static final String BUNDLE_lstNewAppFile = "BUNDLE_lstNewAppFile";
	public static final String BUNDLE_gItemAppFile = "BUNDLE_gItemAppFile"; // 附件物件

	/**
	 * Keys for the leave-hour and overtime-hour detail lists, which are held in lstLVDetails and
	 * lstOTDetails.
	 */
	public static final String BUNDLE_LVDetails = "BUNDLE_LVDetails";  // leave hours
	public static final String BUNDLE_OTDetails = "BUNDLE_OTDetails";  // ot hours

	public static final String BUNDLE_IS_NEW = "BUNDLE_IS_NEW";
	public static final String BUNDLE_IS_DATAUPDATE= "BUNDLE_IS_DATAUPDATE";
	public static final String BUNDLE_IS_FLOWIDCHANGE = "BUNDLE_IS_FLOWIDCHANGE";
	public static final String BUNDLE_IS_FLOW = "BUNDLE_IS_FLOW";

	public static final String BUNDLE_IS_Original_g = "BUNDLE_IS_Original_g";

	////////////////////end 增加参数字段////////////////////
	
	// 附加檔案相關設定
	public static final String BUNDLE_S_FILE_ACTION_TYPE = "BUNDLE_S_FILE_ACTION_TYPE";
	public static final String BUNDLE_DEL_FILE = "BUNDLE_DEL_FILE";
	public static final String BUNDLE_NEW_FILE = "BUNDLE_NEW_FILE";

	private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
	private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();

	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
	private Map<String, List<ItemFormAttach>> mapTableAttach =
			new HashMap<String, List<ItemFormAttach>>();
	
	private List<ItemAppFile> lstItemAppFile=new ArrayList<ItemAppFile>();

	private Map<String, List<ItemAppFile>> mapTableItemAppFile =
			new HashMap<String, List<ItemAppFile>>();
	
	/**
	 * Four separate lists of file entries waiting to be deleted or added. Each has its own Bundle
	 * key: BUNDLE_DEL_FILE, BUNDLE_NEW_FILE, BUNDLE_lstDelAppFile and BUNDLE_lstNewAppFile.
	 */
	private ArrayList<String> lstDelFile = new ArrayList<String>();
	private ArrayList<String> lstNewFile = new ArrayList<String>();
	private ArrayList<String> lstDelAppFile = new ArrayList<String>();
	private ArrayList<String> lstNewAppFile = new ArrayList<String>();
	private Thread thead_GetPhotoItem;

	private MDSLocationService mdsLocationService;

	/**
	 * Dialog id. It must not collide with other dialog ids used by this activity.
	 */
	static final int RESULT_DIALOG_ID = 1;

	/**
	 * @Fields imageFileUtility : 相片 操作类
	 */
	private AttachmentFileStore imageFileUtility;

	private ItemPlace myItemPlace;

	private String mTableMinRowsError;

	public static final String BUNDLE_FormAttach = "BUNDLE_FormAttach";

	private String strFormtype; // request/job
	public static final String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";
	public static final String BUNDLE_FORMID = "BUNDLE_FORMID";
	public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";
	public static final String BUNDLE_FORMSN = "BUNDLE_FORMSN";
	public static final String BUNDLE_INT_FLOWID = "BUNDLE_INT_FLOWID";

	private ItemAppStatus mNumberFieldError;

	/**
	 * @Fields mEditText位置调整
	 */
	private EditText mEditText;
	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
	/**
	 * 
	 * @Fields getImageTask 获取单张的图片
	 */
	private AppAsyncTask.GetImageTask getImageTask;

	public static final String BUNDLE_IMG_PATH = "BUNDLE_IMG_PATH";
	public static final String BUNDLE_IMG_PATH_ARRAY = "BUNDLE_IMG_PATH_ARRAY";
	/**
	 *  CAMERA_WITH_DATA: 图片回调函数通信标记
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * @Fields iGetPhotoItemRequestCode() : 标记msg
	 */
	private int iGetPhotoItemRequestCode;

	public static final String BUNDLE_IMG_REQUEST_CODE = "BUNDLE_IMG_REQUEST_CODE";

	private String sGetPhotoItemPath = null;

	private String[] sGetPhotoItemPathArray = null;

	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();

	private String gsImageFilePath="";
	public static final String BUNDLE_S_IS_FROM_CAMERA = "BUNDLE_S_IS_FROM_CAMERA";
	public static final String BUNDLE_S_IS_GET_INFO_BY_EXIF = "BUNDLE_S_IS_GET_INFO_BY_EXIF";

	/**
	 * 等于或者超过这个数字提示异常码，进入异常界面
	 */
	private static final int iErrCountMax = 10;

	private Button btnPreview;
	private Bundle bundle;
	private Bundle bundleCount;
	private DynamicDataObject dynamicDataObject;
	private AppAsyncTask.GetAttachFileTask getAttachFileTask;
	private boolean isFormCopy;
	private List<ItemJobFormValue> lstCopySource;
	private List<ItemDetailsLV> lstLVDetails;
	private List<ItemDetailsOT> lstOTDetails;
	private Context mContext;
	private ArrayList<View> mPageViews;
	private Thread mThread_AttachFile;
	private ViewPager mViewPager;
	private AppAsyncTask.ProcAttendFormDataTask procAttendFormDataTask;
	private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;
	private AppBaseActivity.RateDialog rateDialog;
	private RelativeLayout rlPage;
	private AppAsyncTask.ProcSentAttFileTask sentFormDataAttTask;
	private AppAsyncTask.ProcSentAttFileTask sentJobReportAtt2Task;
	/**
	 * The reply code is checked during the checkReplyCodes step of ApiJobStatus.
	 */
	private String strReplyCode;
	private TextView tvLeaveTitle;
	private TextView tvLeaveValue;
	private String strImageErrMsg = "";
	private ItemAppFile gItemAppFile = null;
	private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();
	private boolean isImageShow = false;
	private HashMap<String, String> mapAttrWMSrc = new HashMap<String, String>();
	private boolean isFromCamera = true;
	private boolean isGetInfoByEXIF = false;
	private boolean noLocationPermisson = false;
	private boolean isHasLocation = false;
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
	private boolean isBaiduMap = false;
	private boolean isHasGooglePlayService = false;
	private boolean isLaunchCamera = false;
	/**
	 * Copies the value GPSInfoTypeTypeGoogle has at construction time, which is Coordinate. This
	 * depends on field order: GPSInfoTypeTypeGoogle is declared above, so it is already set. Later
	 * changes to GPSInfoTypeTypeGoogle do not carry over to this field.
	 */
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;
	private HashMap<String, Integer> mapCalcObject = new HashMap<String, Integer>();
	// leave detail field ids
	private String sItemLVFieldID_User = "user_id";
	private String sItemLVFieldID_S = "st_dttm";
	private String sItemLVFieldID_E = "ed_dttm";
	private String sItemLVFieldID_Hours = "leave_hours";
	// ot detail field ids
	private String sItemOTFieldID_User = "user_id";
	private String sItemOTFieldID_Date = "ot_date";
	private String sItemOTFieldID_S = "st_time";
	private String sItemOTFieldID_E = "ed_time";
	private String sItemOTFieldID_Hours = "ot_hours";
	private String sItemOTFieldID_Type = "ot_type";
	/**
	 * Starts as an empty string, not null, so it can be used before any calculation has run. It
	 * has a matching Bundle key, BUNDLE_Calc_info.
	 */
	private String sCalc_info = "";
	/**
	 * Has a matching Bundle key, BUNDLE_NowCalcDateTime. Like sCalc_info, it starts as an empty
	 * string.
	 */
	private String sNowCalcDateTime = "";
	private boolean isReLoginCall = false;
	boolean isOnlySyncDB = false;
	/**
	 * Starts true, so the crash-recovery check is done unless something turns it off.
	 * isCrashRecover and isCreshTableRecover start false until a recovery is found.
	 */
	private boolean isCrashRecoverCheck = true;
	private boolean isNewFlag = false;
	private boolean isCrashRecover = false;
	private boolean isCreshTableRecover = false;
	private EmployeeDataTask nowEmployeeDataTask = EmployeeDataTask.none;
	/**
	 * Defaults to the plain file action type. It has a matching Bundle key,
	 * BUNDLE_S_FILE_ACTION_TYPE.
	 */
	private AppUtilityEnum$FileActionType fileActionType = AppUtilityEnum$FileActionType.file;
	private List<ItemJobFormDefaultValue> lstCopyValue = new ArrayList<ItemJobFormDefaultValue>();
	private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;

}
