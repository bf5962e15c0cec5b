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
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum.FileActionType;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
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
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import android.content.BroadcastReceiver;
import android.view.View.OnClickListener;
import com.zallalio.servicejdc.app.utilities.AppUtility.emFileType;
import com.zallalio.servicejdc.app.utilities.AppUtility.emMediaType;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType;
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
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import java.util.Objects;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.io.File;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.info.param.ParamCalcLeaveHours;
import com.zallalio.servicejdc.app.info.param.ParamCalcOTHours;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.util.DisplayMetrics;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.param.ParamGetFlowForm;
import java.text.SimpleDateFormat;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import app.filecopy.FileCopy;
import android.graphics.Bitmap;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.param.ParamAddDoc;
import android.graphics.Point;
import java.util.Calendar;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData.TypeForCDData;
import app.dialog.LocationCallback2;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import java.text.DateFormat;
import java.text.ParseException;
import android.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import com.zallalio.servicejdc.app.network.McpUtility;
import java.util.Iterator;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import android.content.IntentFilter;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import java.io.IOException;
import java.util.concurrent.Executors;
import androidx.annotation.NonNull;
import android.graphics.drawable.Drawable;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.qrcode_scan;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;

// Attendance report screen. The handler below reads the result bundle of each
// finished background request (forms, images, attachments, calculations,
// employee data and login) and updates the screen, the local database and
// the follow-up actions.
// Attachment and save-progress handlers plus the click handling for the header and action buttons.
// Members used below but declared elsewhere in this class:
//   private String callSaveFileToSDCardDownload(ItemAppFile file)
//   private void cancelForm()
//   private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean z, boolean z1, boolean z2)
//   private void chkSignFormStatus()
//   private void clearCacheFormData()
//   private AppUtility.emFileType getFileType(String s)
//   private String getHoursErrMessage()
//   private boolean isHoursZero()
//   private String openAttachFile(Context context, ItemAppFile file, String s)
//   private void setAssignData()
//   private void showData(String s)
//   private void showEixtConfirmMessage()
//   private void showMediaTypeSelect(Context aContext, ItemAppFile file)
//   private void showPreView()
//   private void showSendErrorMessage(ItemAppStatus status)
//   public void showLostPrimaryData()
/**
 * Form page that lets the user take photos and videos and pick files. Location goes into the photo
 * watermark, and while a form job runs the page can be sent to re-login and then resumes that job.
 * Results to the caller use code 108 for a normal close and 996 for a user change.
 */

@SuppressWarnings("unused")
public class report_JDCAttendance extends AppBaseActivity implements ActivityResultListener, LocationCallback2 {

	/**
	 * Identifies which employee data lookup is in flight. The field nowEmployeeDataTask starts at
	 * none, so none means no lookup is pending.
	 */
	/**
	 * The employee data request waiting on a new login. It is kept apart from ApiJobStatus so that
	 * both can be repeated.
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
	/**
	 * The request waiting on a new login. The login reply in the handler repeats the request named
	 * here.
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

    @SuppressWarnings("UnusedDeclaration")
    public static final String TAG = report_JDCAttendance.class.getSimpleName();

	public static DynamicDataObject.DataObjectListener dynamicDataObjectListener;

	/**
	 * 主畫面相關類別.
	 */
	private AppMain appMain;
	private ExecutorService service;
	private Handler mainHandler;

	/**
	 * These ids are stamped onto every attachment created here and tie it to its form and job.
	 */
	//表單ID
	private String strFormID;

	// 參數
	private String strJobSN;

	private String strFormSN;

	/**
	 * The flags from here down to isOriginal_g each have a matching BUNDLE_IS_* key below. Adding
	 * a flag without a matching key means its value will not travel through a Bundle.
	 */
	//是否為新增
	/**
	 * isImageShow guards the image dialog. isNewFlag follows isNew after the form is cleared.
	 */
	private boolean isNew = false;

	/**
	 * When true, the back button asks for confirmation instead of cancelling the form directly.
	 */
	private boolean isDataUpdate = false;

	// flow id 是否已變更
	private boolean isFlowIDChange = false;

	private boolean isFlow = false;

	private boolean isOriginal_g = false;

	private int intFlowID;

    private  static  String    PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

	boolean isCanAttachFile = true;
	
	/**
	 * 
	 *  获取表格式主表单控件
	 */	
	//	表單內容資料關係
	/**
	 * 動態表單
	 */
	private ItemDynamicForm mItemDynamicForm = null;

	/**
	 * 获取表格式控件
	 */
	//列表頁面
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	
	//Fixed attach array's define
	private ItemFormAttach gItemFormAttach = null;
	/**
	 * These maps are keyed by String identifiers, and each key holds at most one entry. Putting a
	 * key that already exists replaces the earlier value rather than adding a second one.
	 */
	//Object's define
	/**
	 * These maps are keyed by section_sn. The table row dialog looks up its rows, attachments and
	 * files through them.
	 */
	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
	private HashMap<String, TableLayout> mapTableObject = new HashMap<String, TableLayout>();
	private HashMap<String, String> mapColObjTableSn = new HashMap<String, String>();
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
	//畫面物件
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();

	private Intent intent;
	/**
	 * 介面資料物件.
	 */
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
	//layout-scrollExpandDate View ID
	private TableRow trLeave;
	// visit WS
	private AppAsyncTask appAsyncTask;
	private AppAsyncTask.GetOneFormTask getOneFormTask;
	private ItemFormData itemFormData_CrashRecover;

	private ProgressDialog progressDialog;

	private Dialog dialog;

	private AlertDialogHelper alertDialogHelper;
	private Dialog alertdig;
	/**
	 * 視窗物件
	 */
	private TextView tvOriginal_g;
	private TextView tvNew;
	private Button btnSend;
	private View mFileView;
	private WebView webViewImage;
	//detailbtn
	private ImageView ivLeaveDetail;
	
	//	頁面項目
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
	// System Recovery物件
	//System recovery mode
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
	//給DynamicPage 的動態Table 明細附件 MAP
	private Map<String, List<ItemFormAttach>> mapTableAttach =
			new HashMap<String, List<ItemFormAttach>>();
	
	// attachment files to upload
	private List<ItemAppFile> lstItemAppFile=new ArrayList<ItemAppFile>();

	private Map<String, List<ItemAppFile>> mapTableItemAppFile =
			new HashMap<String, List<ItemAppFile>>();
	
	/**
	 * Four separate lists of file entries waiting to be deleted or added. Each has its own Bundle
	 * key: BUNDLE_DEL_FILE, BUNDLE_NEW_FILE, BUNDLE_lstDelAppFile and BUNDLE_lstNewAppFile.
	 */
	private ArrayList<String> lstDelFile = new ArrayList<String>();
	private ArrayList<String> lstNewFile = new ArrayList<String>();
	// 上傳資料檔案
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
	// 照片
	private ImageFileUtility imageFileUtility;

	//表單資料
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

	// 照片路徑
	/**
	 * 取出的路徑給Camera使用
	 */
	private String sGetPhotoItemPath = null;

	private String[] sGetPhotoItemPathArray = null;

	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();

	//照片檔案路徑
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
	//Dynamic objects
	/**
	 * Dynamic Page 物件.
	 */
	//Data objects for pages
	private DynamicDataObject dynamicDataObject;
	private AppAsyncTask.GetAttachFileTask getAttachFileTask;
	private boolean isFormCopy;
	private List<ItemJobFormValue> lstCopySource;
	private List<ItemDetailsLV> lstLVDetails;
	private List<ItemDetailsOT> lstOTDetails;
	private Context mContext;
	private ArrayList<View> mPageViews;
	private Thread mThread_AttachFile;
	//Layout object for pages
	private ViewPager mViewPager;
	//API
	private AppAsyncTask.ProcAttendFormDataTask procAttendFormDataTask;
	private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;
	private AppBaseActivity.ProgressDialogHelper rateDialog;
	private RelativeLayout rlPage;
	private AppAsyncTask.ProcSentAttFileTask sentFormDataAttTask;
	private AppAsyncTask.ProcSentAttFileTask sentJobReportAtt2Task;
	/**
	 * The reply code is checked during the checkReplyCodes step of ApiJobStatus.
	 */
	private String strReplyCode;
	//顯示時間 - date
	private TextView tvLeaveTitle;
	//顯示時間 - value
	private TextView tvLeaveValue;
	private String strImageErrMsg = "";
	// 目前上傳的資料
	private ItemAppFile gItemAppFile = null;
	private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();
	private boolean isImageShow = false;
	private HashMap<String, String> mapAttrWMSrc = new HashMap<String, String>();
	//是否從相機來的
	private boolean isFromCamera = true;
	private boolean isGetInfoByEXIF = false;
	/**
	 * isHasLocation decides whether the camera waits for a location fix. noLocationPermisson lets
	 * the flow go on without asking for location.
	 */
	//裝置沒有位置許可
	private boolean noLocationPermisson = false;
	//裝置是否有取得GPS 資訊
	private boolean isHasLocation = false;
	/**
	 * 判斷Google / Baidu Map
	 * */
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
	private boolean isBaiduMap = false;
	private boolean isHasGooglePlayService = false;
	private boolean isLaunchCamera = false;
	/**
	 * Copies the value GPSInfoTypeTypeGoogle has at construction time, which is Coordinate. This
	 * depends on field order: GPSInfoTypeTypeGoogle is declared above, so it is already set. Later
	 * changes to GPSInfoTypeTypeGoogle do not carry over to this field.
	 */
	/**
	 * Starts out the same type as the Google one; only the isBaiduMap flag decides which of the
	 * two is logged.
	 */
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;
	// calc
	private HashMap<String, Integer> mapCalcObject = new HashMap<String, Integer>();
	// leave detail field ids
	//請假時數計算
	private String sItemLVFieldID_User = "user_id";
	private String sItemLVFieldID_S = "st_dttm";
	private String sItemLVFieldID_E = "ed_dttm";
	/**
	 * Field ids that mapCalcObject uses to find the calculated fields in lstObject.
	 */
	//假單
	private String sItemLVFieldID_Hours = "leave_hours";
	// ot detail field ids
	//加班時數計算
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
	// calc_info
	private String sCalc_info = "";
	/**
	 * Has a matching Bundle key, BUNDLE_NowCalcDateTime. Like sCalc_info, it starts as an empty
	 * string.
	 */
	//現在日期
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
	// EmployeeDataTask
	private EmployeeDataTask nowEmployeeDataTask = EmployeeDataTask.none;
	/**
	 * Defaults to the plain file action type. It has a matching Bundle key,
	 * BUNDLE_S_FILE_ACTION_TYPE.
	 */
	private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
	private List<ItemJobFormDefaultValue> lstCopyValue = new ArrayList<ItemJobFormDefaultValue>();
	/**
	 * This tracks the API call in flight. none means idle, and send starts the reply-code check
	 * only from that state.
	 */
	// API job currently running; none when idle
	// 系統狀態
	/**
	 * Holds the API job that was running when a re-login started, so that result 996 can retry the
	 * same job. While it is none, a returned assignment may start the reply-code check.
	 */
	private ApiJobStatus nowApiJobStatus = ApiJobStatus.none;

    /**
     * Every reply arrives on the main thread, so the views, lists and status markers are only
     * changed from here. msg.what picks the kind of reply, and each case clears isReLoginCall when
     * it is done, so only the first attempt after a login is marked as repeated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String strMsg = "";
            switch (msg.what) {
                case 10002: { // login
                    boolean blnLoginSucc = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    boolean blnCanBack = false;
                    // The login attempt is finished whatever the result, so the re-login guard is
                    // cleared before any branch can start a new request.
                    setIsRunReLogin(false);
                    if (blnLoginSucc) {
                        InfoLoginApp itemLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (itemLoginApp != null) {
                            if (itemLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(itemLoginApp);
                                setCanAttachFileFlag(itemLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                // Status "-2" is the only failed-login reply that lets the user go
                                // back from the login screen; every other non-zero status keeps
                                // that screen in place.
                                blnCanBack = itemLoginApp.getStatus().equalsIgnoreCase("-2");
                                strErrMsg = isEmptyString(itemLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : itemLoginApp.getMsg();
                            }
                        } else {
                            // The bundle message is compared directly here, so this branch expects
                            // the background task to put a string under "AsyncErrMsg" even when it
                            // reports success.
                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }

                        }
                    }
                    // A non-empty error message, whether from the bundle, the reply or the default
                    // text, always wins: both pending job markers are cleared so nothing is
                    // repeated, the login flag is reset and the login screen is shown with the
                    // reply data. Only an empty message leads to the replay branch below.
                    if (!isEmptyString(strErrMsg)) {
                        nowApiJobStatus = ApiJobStatus.none;
                        nowEmployeeDataTask = EmployeeDataTask.none;
                        setIsLoginSucc(false);
                        startLogin(mContext, strErrMsg, blnCanBack, strData);
                    } else {
                        // repeat the request that needed the new login
                        switch (nowApiJobStatus) {
                            case get_forms:
                                isReLoginCall = true;
                                initData();
                                break;
                            case calcLeaveHours:
                                isReLoginCall = true;
                                callCalcLeaveHoursTask();
                                break;
                            case calcOTHours:
                                isReLoginCall = true;
                                callCalcOTHoursTask();
                                break;
                            case send_forms:
                                isReLoginCall = true;
                                sentFormData();
                                break;
                            case checkReplyCodes:
                                isReLoginCall = true;
                                chkSignFormStatus();
                                break;
                            // With no API job pending, only the loading dialog needs closing; an
                            // employee data replay below still runs.
                            default:
                                closeLoading();
                        }
                        // This is checked separately from nowApiJobStatus, so an API job and an
                        // employee data request that were both waiting on the login are both
                        // repeated.
                        switch (nowEmployeeDataTask) {
                            case getEmployeeLeaveDetailsByYear:
                                isReLoginCall = true;
                                getEmployeeLeaveDetailsByYearTask();
                                break;
                            case getEmployeeOtDetailsByYM:
                                isReLoginCall = true;
                                getGetEmployeeOtDetailsByYMTask();
                                break;
                        }
                    }
                    break;
                }
                case 10080: { // image
                    boolean blnImgStatus = bundle.getBoolean("AsyncStatus");
                    String strIndex = bundle.getString("AsyncData");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNoNetWork=" + isNoNetWork);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strIndex=" + strIndex);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnImgStatus=" + blnImgStatus);
                    if (blnImgStatus) {
                        // AsyncData holds the index of the image in lstItemLoadImage, as a decimal
                        // string. It must be a valid index.
                        ItemFormAttach itemFormAttach = (ItemFormAttach) lstItemLoadImage.get(Integer.valueOf(strIndex)).getItemAtt();
                        setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadfinish);
                        // The file path is built from the large photo folder and the attachment
                        // path, and the image is shown as an HTML page that refers to this file.
                        gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();

                        // render the image through the web view
                        webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

                        // The original size mark is only made visible and is never hidden here, so
                        // it stays on once it has been shown.
                        if (tvOriginal_g != null) {
                            if (imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path())) {
                                tvOriginal_g.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }
                    // On success strMsg is still what the bundle held under "AsyncErrMsg", so a
                    // message there marks the image as failed even after it was drawn.
                    if (!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadFail);
                    }

                    isReLoginCall = false;
                    break;
                }
                // progress dialog messages
                case 10101: {
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    int value = 0;
                    if (bundle.containsKey("AsyncTask")) {
                        tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    // An unknown task name gives null, and is treated as tc_None so the checks
                    // below still run.
                    if (tc == null) {
                        tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (bundle.containsKey("AsyncDialogRate")) {
                        value = bundle.getInt("AsyncDialogRate");
                    }
                    if (rateDialog != null) {
                        if (tc == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            String sFileName = gItemAppFile != null ? gItemAppFile.getFile_name() : "";
                            rateDialog.showProgressDialogForCode("", tc, sFileName + getResources().getString(tc.getLoadMsg()), 0, value);
                        } else {
                            rateDialog.showDialog("", tc, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                        }
                    }
                    break;
                }
                // Closes the dialog that belongs to the task. The attachment download uses the
                // rate dialog, and every other task uses the plain one.
                case 10102: {
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundle.containsKey("AsyncTask")) {
                        tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (tc == null) {
                        tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (rateDialog != null) {
                        if (tc == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            rateDialog.closeRateDialogForTask(tc);
                        } else if (tc == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {
                            rateDialog.closeDialogForTask(tc);
                        } else {
                            rateDialog.closeDialogForTask(tc);
                        }
                    }
                    break;
                }
                // Only the attachment download tracks a rate, and the rate is only set while the
                // dialog is tracking, so a late update after closing is ignored.
                case 10103: {
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    int value = 0;
                    if (bundle.containsKey("AsyncTask")) {
                        tc = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    if (tc == null) {
                        tc = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (bundle.containsKey("AsyncDialogRate")) {
                        value = bundle.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + value);

                    if (tc == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null && rateDialog.isRateTracking()) {
                            rateDialog.setRateForTask(tc, value);
                        }
                    }
                    break;
                }
                case 11000: { // flow form
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");

                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    // The job marker is cleared first. Only status "-2" sets it again, so the
                    // login reply repeats only this request.
                    nowApiJobStatus = ApiJobStatus.none;

                    String strStatus = "";
                    String strMsgExtendDB = "";
                    List<ItemSqlite_ver> lstVer = null;
                    boolean isExtendDB = false;

                    if (blnAsyncStatus) {
                        try {
                            InfoGetFlowForm itemInfo = InfoGetFlowForm.convStringToItem(strData);
                            if (itemInfo != null) {
                                strStatus = itemInfo.getStatus();
                                if (strStatus.equalsIgnoreCase("0")) {
                                    //db insert
                                    AppUtility.baseDBHelper.insertFormsData(itemInfo.getData());
                                    lstVer = itemInfo.getSqlite_ver();
                                    isExtendDB = true;
                                } else if (strStatus.equalsIgnoreCase("-2")) {
                                    nowApiJobStatus = ApiJobStatus.get_forms;
                                    reLoginBack(mContext, handler, false, isReLoginCall);
                                } else {
                                    if (itemInfo.getMsg().equalsIgnoreCase("")) {
                                        strErrMsg = getResources().getString(R.string.err_GetFlowForm_default);
                                    } else {
                                        strErrMsg = itemInfo.getMsg();
                                        // A network error keeps only strErrMsg, so the form is
                                        // still built from the local database and the screen can
                                        // work offline.
                                        if (!strStatus.equalsIgnoreCase(AppConfig.JSON_netError)) {
                                            String strFormatMsgExtendDB = getResources().getString(R.string.err_forms_sync_title);
                                            strMsgExtendDB = String.format(strFormatMsgExtendDB, itemInfo.getMsg());
                                        }

                                    }
                                }
                            } else {
                                strErrMsg = getResources().getString(R.string.err_GetFlowForm_default);
                            }
                        } catch (OutOfMemoryError eo) {
                            strMsgExtendDB = getResources().getString(R.string.err_GetFlowForm_default) + "(OOM)";
                        } catch (Exception ex) {
                            strErrMsg = getResources().getString(R.string.err_GetFlowForm_default);
                        }
                    } else {
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(R.string.err_GetFlowForm_default);
                        }
                    }

                    // Status "-2" means the login expired. reLoginBack has already been started
                    // above, so no dialog is shown and the form is not built; the login reply
                    // later calls initData again through get_forms.
                    if (!strStatus.equalsIgnoreCase("-2")) {
                        // A sync message is only set for a server error that is not a network
                        // error, or for running out of memory. It stops the form from being built,
                        // even though an older copy of the form may still be in the local
                        // database.
                        if (!isEmptyString(strMsgExtendDB)) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsgExtendDB, true, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            boolean isFormLoaded = false;
                            // The form is always read back from the local database, so a failed or
                            // offline download can still show the copy stored earlier. Only a form
                            // with at least one group counts as loaded.
                            mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
                            if (mItemDynamicForm != null) {
                                litItemDynamicGroup = mItemDynamicForm.getGroups();
                                if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                                    ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                                    itemAppFormKey.setForm_id(strFormID);
                                    itemAppFormKey.setForm_sn(strFormSN);
                                    itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
                                    itemAppFormKey.setJob_sn(strJobSN);
                                    itemFormData = AppUtility.baseDBHelper.loadFormData(itemAppFormKey);

                                    if (itemFormData != null) {
                                        // A saved reply with no reply code gets a new random UUID.
                                        // The reply-code check later uses this code to match the
                                        // server's lists against this form.
                                        if (itemFormData.getReply_code().equalsIgnoreCase("")) {
                                            itemFormData.setReply_code(UUID.randomUUID().toString());
                                        }
                                    }
                                    chkOfflineDBPermission(strFormID, ApiJobStatus.syncDBPermission.name(), lstVer);

                                    // lstVer stays null and isExtendDB stays false unless the
                                    // download returned status "0", so only a fresh download
                                    // passes database versions on.
                                    showDataBeforeCheckExtendDB(lstVer, isExtendDB);
                                    isFormLoaded = true;
                                }
                            }
                            if (!isFormLoaded) {
                                String strShowMsg = getResources().getString(R.string.err_forms_empty_title);
                                if (!isEmptyString(strErrMsg)) {
                                    if (strErrMsg.contains("(OOM)")) {
                                        strShowMsg = strShowMsg + "(OOM)";
                                    }
                                }
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strShowMsg, true, AlertDialogHelper.MessageType.alert);
                                closeLoading();
                            }
                        }
                    }

                    // The get_forms entry is removed on every path, the "-2" path included; the
                    // replay after login starts a new request.
                    removeListAction(ApiJobStatus.get_forms.name());
                    isReLoginCall = false;
                    break;
                }
                case 10064: { // form attachment sent
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Timer=MSG_SET_SentFormDataAtt_BACK");
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt;
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strJobSN = bundle.getString("AsyncJobSn");
                    String strFileID = bundle.getString("AsyncFileID");
                    String strData = bundle.getString("AsyncData");
                    String strJobReport = bundle.getString("AsyncJobReport");
                    ItemAppFormKey itemAppFormKey = ItemAppFormKey.convStringToItem(bundle.getString("AsyncFormKey "));
                    nowApiJobStatus = ApiJobStatus.none;

                    boolean isReSendApi = false;
                    if (blnAsyncStatus) {
                        InfoSentFormDataAtt itemInfoSentFormDataAtt = InfoSentFormDataAtt.convStringToItem(strData);
                        if (itemInfoSentFormDataAtt != null) {
                            if (itemInfoSentFormDataAtt.getStatus().equalsIgnoreCase("0")) {
                                // When the server keeps the local file id, only the upload flag
                                // changes. When it returns a new id, every place that stores the
                                // old id is rewritten first, and the list entry is only changed if
                                // that rewrite returns "0".
                                if (strFileID.equalsIgnoreCase(itemInfoSentFormDataAtt.getFileID())) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is same!!");
                                    //更新flag
                                    AppUtility.baseDBHelper.updateFormAttachUploaded(strFileID);
                                    // Only the first matching entry is updated. File ids are
                                    // compared without regard to case.
                                    for (int i = 0; i < lstFormAttach.size(); i++) {
                                        if (lstFormAttach.get(i).getFile_id().equalsIgnoreCase(strFileID)) {
                                            lstFormAttach.get(i).setApp_is_upload("Y");
                                            break;
                                        }
                                    }
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is different!! old=" + strFileID + " / new=" + itemInfoSentFormDataAtt.getFileID());
                                    ItemAppStatus itemAppStatus = AppUtility.dataprocess.replaceFormAttachFileID(itemAppFormKey, strJobReport, strFileID, itemInfoSentFormDataAtt.getFileID());
                                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                                        //更新FileID...
                                        for (int i = 0; i < lstFormAttach.size(); i++) {
                                            if (lstFormAttach.get(i).getFile_id().equalsIgnoreCase(strFileID)) {
                                                lstFormAttach.get(i).setFile_id(itemInfoSentFormDataAtt.getFileID());
                                                lstFormAttach.get(i).setApp_is_upload("Y");
                                                break;
                                            }
                                        }
                                    } else {
                                        if (itemAppStatus.getMsg().equalsIgnoreCase("")) {
                                            strErrMsg = getResources().getString(tc.getErrMsg());
                                        } else {
                                            strErrMsg = itemAppStatus.getMsg();
                                        }
                                    }
                                }
                            } else if (itemInfoSentFormDataAtt.getStatus().equalsIgnoreCase("-2")) {
                                //重新登入....
                                nowApiJobStatus = ApiJobStatus.send_forms;
                                isReSendApi = true;
                            } else {
                                if (itemInfoSentFormDataAtt.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(tc.getErrMsg());
                                } else {
                                    strErrMsg = itemInfoSentFormDataAtt.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    }
                    // An expired login, status "-2", goes through reLoginbyTimerTask with
                    // send_forms pending, so the whole form is sent again after the login.
                    if (isReSendApi) {
                        reLoginbyTimerTask(appAsyncTask, handler);
                    } else {
                        //顯示訊息
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            //重送單據
                            nowApiJobStatus = ApiJobStatus.send_forms;
                            sentFormData();
                        }
                    }
                    isReLoginCall = false;
                    break;
                }
                case 14501: { // attachment upload
                    // The default upload error text is read at the start, so every path without a
                    // message from the server falls back to it.
                    strMsg = getResources().getString(R.string.err_UploadAttachment_default);
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment;
                    boolean blnUpStatus = report_JDCAttendance.this.bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = report_JDCAttendance.this.bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = report_JDCAttendance.this.bundle.getString("AsyncErrMsg");
                    String strItemAppFile = report_JDCAttendance.this.bundle.getString("AsyncItemAppFile");
                    String strItemAppFile_From = report_JDCAttendance.this.bundle.getString("AsyncItemAppFile_From");
                    String strJobSN = report_JDCAttendance.this.bundle.getString("AsyncJobSn");
                    String strTraceSN = report_JDCAttendance.this.bundle.getString("AsyncTraceSn");
                    String strFileID = report_JDCAttendance.this.bundle.getString("AsyncFileID");
                    String strData = report_JDCAttendance.this.bundle.getString("AsyncData");
                    String strFormKey = report_JDCAttendance.this.bundle.getString("AsyncFormKey ");

                    ItemAppFormKey itemAppFormKey = ItemAppFormKey.convStringToItem(strFormKey);
                    ItemAppFile itemAppFile = null;
                    // Without a form key, the file is rebuilt from its own text alone, without the
                    // job, trace and form fields.
                    if (itemAppFormKey != null) {
                        itemAppFile = ItemAppFile.convStringToItem(strItemAppFile, strJobSN, strTraceSN, itemAppFormKey.getForm_id(), itemAppFormKey.getForm_sn());
                    } else {
                        itemAppFile = ItemAppFile.convStringToItem(strItemAppFile);
                    }
                    boolean isReSendApi = false;
                    if (blnUpStatus) {
                        InfoUploadAttachment itemInfoUploadAttachment = InfoUploadAttachment.convStringToItem(strData);

                        if (itemInfoUploadAttachment != null) {
                            if (isStringEqualsIgnoreCase(itemInfoUploadAttachment.getStatus(), "0")) {
                                String strNewFileID = itemInfoUploadAttachment.getFileID();
                                // When the server keeps the local file id, only the upload flag
                                // changes. When it returns a new id, the stored references are
                                // replaced first, and the list entry is only changed if that
                                // replacement returns "0".
                                if (isStringEqualsIgnoreCase(strNewFileID, strFileID)) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is same!!");
                                    //更新flag
                                    AppUtility.baseDBHelper.updateAppFileUploaded(strFileID);
                                    for (int i = 0; i < lstItemAppFile.size(); i++) {
                                        if (isStringEqualsIgnoreCase(lstItemAppFile.get(i).getFile_id(), strFileID)) {
                                            lstItemAppFile.get(i).setApp_is_upload("Y");
                                            break;
                                        }
                                    }
                                } else {

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is different!! old=" + strFileID + " / new=" + strNewFileID);
                                    //ReplaceAttachmentFileID
                                    ItemAppStatus itemAppStatus = AppUtility.dataprocess.replaceAttachmentFileID(itemAppFormKey, "N", strFileID, strNewFileID);
                                    if (isStringEqualsIgnoreCase(itemAppStatus.getStatus(), "0")) {
                                        //更新FileID...
                                        for (int i = 0; i < lstItemAppFile.size(); i++) {
                                            if (isStringEqualsIgnoreCase(lstItemAppFile.get(i).getFile_id(), strFileID)) {
                                                lstItemAppFile.get(i).setFile_id(strNewFileID);
                                                lstItemAppFile.get(i).setApp_is_upload("Y");
                                                break;
                                            }
                                        }
                                    } else {
                                        if (isStringEqualsIgnoreCase(itemAppStatus.getMsg(), "")) {
                                            strErrMsg = getResources().getString(tc.getErrMsg());
                                        } else {
                                            strErrMsg = itemAppStatus.getMsg();
                                        }

                                    }
                                }
                            } else if (isStringEqualsIgnoreCase(itemInfoUploadAttachment.getStatus(), "-2")) {
                                //重新登入....
                                isReSendApi = true;
                                nowApiJobStatus = ApiJobStatus.send_forms;
                            } else {
                                if (isStringEqualsIgnoreCase(itemInfoUploadAttachment.getMsg(), "")) {
                                    strErrMsg = strMsg;
                                } else {
                                    strErrMsg = itemInfoUploadAttachment.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = strMsg;
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = strMsg;
                        }
                    }
                    // An expired login, status "-2", goes through reLoginbyTimerTask with
                    // send_forms pending, so the whole form is sent again after the login.
                    if (isReSendApi) {
                        reLoginbyTimerTask(appAsyncTask, handler);
                    } else {
                        //顯示訊息
                        if (!isStringEqualsIgnoreCase(strErrMsg, "")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            //重送單據
                            nowApiJobStatus = ApiJobStatus.send_forms;
                            sentFormData();
                        }
                    }
                    isReLoginCall = false;
                    break;
                }
                case 14000: { // leave hours calculation
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");

                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    String strStatus = "";
                    nowApiJobStatus = ApiJobStatus.none;

                    if (blnAsyncStatus) {
                        InfoCalcLeaveHours itemInfoCalcLeaveHours = InfoCalcLeaveHours.convStringToItem(strData);
                        if (itemInfoCalcLeaveHours != null) {
                            strStatus = itemInfoCalcLeaveHours.getStatus();
                            if (strStatus.equalsIgnoreCase("0")) {
                                // mapCalcObject maps a field id to its index in lstObject. The
                                // leave hours field must be on the form, or the map lookup returns
                                // null and unboxing it throws.
                                EditText editText = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject();
                                String strTotal_hours = String.valueOf(itemInfoCalcLeaveHours.getTotal_hours());
                                editText.setText(strTotal_hours);
                                // The calculation detail is kept both as text in sCalc_info and on
                                // itemFormData, so it is sent with the form.
                                sCalc_info = ItemCalcInfo.convItemToString(itemInfoCalcLeaveHours.getCalc_info());
                                itemFormData.setCalc_info(itemInfoCalcLeaveHours.getCalc_info());
                            } else if (strStatus.equalsIgnoreCase("-2")) {
                                nowApiJobStatus = ApiJobStatus.calcLeaveHours;
                                reLoginBack(mContext, handler, false, isReLoginCall);
                            } else {
                                if (itemInfoCalcLeaveHours.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
                                } else {
                                    strErrMsg = itemInfoCalcLeaveHours.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
                        }
                    } else {
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
                        }
                    }
                    // With status "-2" the login reply repeats the calculation through
                    // calcLeaveHours, so the field is not cleared and the loading dialog stays
                    // open.
                    if (!strStatus.equalsIgnoreCase("-2")) {
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            //計算失敗清空資料
                            clearCalcLeaveHours();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            closeLoading();
                        }
                    }
                    isReLoginCall = false;
                    break;
                }
                case 11009: { // reply codes check
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_CheckReplyCodes_BACK");

                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_CheckReplyCodes;
                    boolean blnAsyncStatus = report_JDCAttendance.this.bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = report_JDCAttendance.this.bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg = report_JDCAttendance.this.bundle.getString("AsyncErrMsg");
                    String strData = report_JDCAttendance.this.bundle.getString("AsyncData");
                    boolean isReSendApi = false;
                    if (blnAsyncStatus) {
                        InfoCheckReplyCodes itemInfoCheckReplyCodes = InfoCheckReplyCodes.convStringToItem(strData);
                        if (itemInfoCheckReplyCodes != null) {
                            if (itemInfoCheckReplyCodes.getStatus().equalsIgnoreCase("0")) {
                                ItemCheckReplyCodes itemCheckReplyCodes = itemInfoCheckReplyCodes.getData();
                                JSONArray existedReplyCodes = itemCheckReplyCodes.getExistedReplyCodes();
                                if (existedReplyCodes != null) {
                                    // Codes the server already has, and codes it has processed,
                                    // mark the local form as uploaded. Codes it does not know are
                                    // marked as not uploaded, and only the send-fail flag is
                                    // cleared. A code that cannot be read is skipped.
                                    for (int i = 0; i < existedReplyCodes.length(); i++) {
                                        try {
                                            String strReplyCode = existedReplyCodes.getString(i);
                                            AppUtility.baseDBHelper.updateFormStatusByReplyCode(strReplyCode, true);
                                            // itemFormData must be set by the earlier form load,
                                            // and its reply code must not be null; the reply code
                                            // is set there when it is empty.
                                            if (itemFormData.getReply_code().equalsIgnoreCase(strReplyCode)) {
                                                itemFormData.setApp_isSendFail("N");
                                                itemFormData.setApp_status(BaseDBSettings.FormsDataAppStatus.Upload.getCode());
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                                JSONArray processedReplyCodes = itemCheckReplyCodes.getProcessedReplyCodes();
                                if (processedReplyCodes != null) {
                                    for (int i = 0; i < processedReplyCodes.length(); i++) {
                                        try {
                                            String strReplyCode = processedReplyCodes.getString(i);
                                            AppUtility.baseDBHelper.updateFormStatusByReplyCode(strReplyCode, true);
                                            if (itemFormData.getReply_code().equalsIgnoreCase(strReplyCode)) {
                                                itemFormData.setApp_isSendFail("N");
                                                itemFormData.setApp_status(BaseDBSettings.FormsDataAppStatus.Upload.getCode());
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                                JSONArray notExistedReplyCodes = itemCheckReplyCodes.getNotExistedReplyCodes();
                                if (notExistedReplyCodes != null) {
                                    for (int i = 0; i < notExistedReplyCodes.length(); i++) {
                                        try {
                                            String strReplyCode = notExistedReplyCodes.getString(i);
                                            AppUtility.baseDBHelper.updateFormStatusByReplyCode(strReplyCode, false);
                                            if (itemFormData.getReply_code().equalsIgnoreCase(strReplyCode)) {
                                                itemFormData.setApp_isSendFail("N");
                                            }
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            } else if (itemInfoCheckReplyCodes.getStatus().equalsIgnoreCase("-2")) {
                                //重新登入....
                                nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                                isReSendApi = true;
                            } else {
                                if (itemInfoCheckReplyCodes.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(tc.getErrMsg());
                                } else {
                                    strErrMsg = itemInfoCheckReplyCodes.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    }
                    if (isReSendApi) {
                        reLoginbyTimerTask(appAsyncTask, handler);
                    } else {
                        //顯示訊息
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            showAddDocError(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg_FormAtt=" + strErrMsg);
                        } else {
                            // already uploaded: leave the screen, else send the form again
                            if (itemFormData.getApp_status().equalsIgnoreCase(BaseDBSettings.FormsDataAppStatus.Upload.getCode())) {
                                showToast(mContext.getResources().getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM, true);
                                goSendBack();
                            } else {
                                nowApiJobStatus = ApiJobStatus.send_forms;
                                sentFormData();
                            }
                        }
                    }
                    isReLoginCall = false;
                    break;
                }
                case 14010: { // OT hours calculation
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");

                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    nowApiJobStatus = ApiJobStatus.none;

                    if (blnAsyncStatus) {
                        InfoCalcOTHours itemInfoCalcOTHours = InfoCalcOTHours.convStringToItem(strData);

                        if (itemInfoCalcOTHours != null) {
                            String strStatus = itemInfoCalcOTHours.getStatus();
                            if (strStatus.equalsIgnoreCase("0")) {
                                // Both the OT hours field and the OT type field must be on the
                                // form. A missing id makes the map lookup return null, and
                                // unboxing it throws.
                                EditText editTextHours = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours)).getObject();
                                EditText editTextType = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Type)).getObject();
                                String strTotal_hours = String.valueOf(itemInfoCalcOTHours.getTotal_hours());
                                String strOt_type = String.valueOf(itemInfoCalcOTHours.getOt_type());
                                editTextHours.setText(strTotal_hours);
                                editTextType.setText(strOt_type);
                            } else if (strStatus.equalsIgnoreCase("-2")) {
                                nowApiJobStatus = ApiJobStatus.calcOTHours;
                                reLoginBack(mContext, handler, false, isReLoginCall);
                            } else {
                                if (itemInfoCalcOTHours.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_CalcOTHours_default);
                                } else {
                                    strErrMsg = itemInfoCalcOTHours.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_CalcOTHours_default);
                        }
                    } else {
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_CalcOTHours_default);
                        }
                    }
                    // There is no "-2" guard here. When a new login is started the error message
                    // stays empty, so only the loading dialog is closed.
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        //計算失敗清空資料
                        clearCalcOTHours();
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        closeLoading();
                    } else {
                        closeLoading();
                    }
                    isReLoginCall = false;
                    break;
                }
                case 14020: { // leave details by year
                    boolean blnApiStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
                    String strApiErrMsg = bundle.getString("AsyncErrMsg");
                    String strApiData = bundle.getString("AsyncData");
                    List<ItemDetailsLV> lstDetails = null;
                    // The task marker is cleared before the reply is read. Only status "-2" sets
                    // it again, so the next login repeats this request.
                    nowEmployeeDataTask = EmployeeDataTask.none;

                    String strStatus = "";
                    if (blnApiStatus) {
                        InfoGetEmployeeLeaveDetailsByYear itemInfo = InfoGetEmployeeLeaveDetailsByYear.convStringToItem(strApiData);
                        if (itemInfo != null) {
                            strStatus = itemInfo.getStatus();
                            if (strStatus.equalsIgnoreCase("0")) {
                                lstDetails = itemInfo.getDetails();
                            } else if (strStatus.equalsIgnoreCase("-2")) {
                                nowEmployeeDataTask = EmployeeDataTask.getEmployeeLeaveDetailsByYear;
                                reLoginBack(mContext, handler, false, isReLoginCall);
                            } else {
                                if (itemInfo.getMsg().equalsIgnoreCase("")) {
                                    strApiErrMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
                                } else {
                                    strApiErrMsg = itemInfo.getMsg();
                                }
                            }
                        } else {
                            strApiErrMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
                        }
                    } else {
                        if (isEmptyString(strApiErrMsg)) {
                            strApiErrMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
                        }

                    }
                    // With status "-2" the login reply repeats this request through
                    // nowEmployeeDataTask, so nothing is shown and the loading dialog stays open.
                    if (!strStatus.equalsIgnoreCase("-2")) {
                        if (!strApiErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strApiErrMsg, false, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            // The details are kept in lstLVDetails only on success, so a failed
                            // request keeps the earlier list.
                            lstLVDetails = lstDetails;

                            //顯示假別統計資訊
                            showLeaveStatistics(lstDetails, "");
                            closeLoading();
                        }
                    }
                    isReLoginCall = false;
                    break;
                }
                case 14030: { // OT details by month
                    boolean blnApiStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");
                    String strApiErrMsg = bundle.getString("AsyncErrMsg");
                    String strApiData = bundle.getString("AsyncData");
                    List<ItemDetailsOT> lstDetails = null;
                    // The task marker is cleared before the reply is read. Only status "-2" sets
                    // it again, so the next login repeats this request.
                    nowEmployeeDataTask = EmployeeDataTask.none;

                    String strStatus = "";
                    if (blnApiStatus) {
                        InfoGetEmployeeOtDetailsByYM itemInfo = InfoGetEmployeeOtDetailsByYM.convStringToItem(strApiData);

                        if (itemInfo != null) {
                            strStatus = itemInfo.getStatus();
                            if (strStatus.equalsIgnoreCase("0")) {
                                lstDetails = itemInfo.getDetails();
                            } else if (strStatus.equalsIgnoreCase("-2")) {
                                nowEmployeeDataTask = EmployeeDataTask.getEmployeeOtDetailsByYM;
                                reLoginBack(mContext, handler, false, isReLoginCall);
                            } else {
                                if (itemInfo.getMsg().equalsIgnoreCase("")) {
                                    strApiErrMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
                                } else {
                                    strApiErrMsg = itemInfo.getMsg();
                                }
                            }
                        } else {
                            strApiErrMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
                        }
                    } else {
                        if (isEmptyString(strApiErrMsg)) {
                            strApiErrMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
                        }
                    }
                    // With status "-2" the login reply repeats this request through
                    // nowEmployeeDataTask, so nothing is shown and the loading dialog stays open.
                    if (!strStatus.equalsIgnoreCase("-2")) {
                        if (!strApiErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strApiErrMsg, false, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            // The details are kept in lstOTDetails only on success, so a failed
                            // request keeps the earlier list.
                            lstOTDetails = lstDetails;
                            showOTStatistics(lstDetails, "");
                            closeLoading();
                        }
                    }

                    isReLoginCall = false;
                    break;
                }
                case 11001: { // add document
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_AddDoc_BACK");
                    AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_AddDoc;
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");

                    String strJobSN = bundle.getString("AsyncJobSn");
                    String strReplyCode = bundle.getString("AsyncReplyCode");
                    String strFormID = bundle.getString("AsyncFormID");
                    String strJobReport = bundle.getString("AsyncJobReport");
                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    nowApiJobStatus = ApiJobStatus.none;

                    boolean IsAppErr = false;
                    boolean isReSendApi = false;
                    // form_sn is filled with the reply code from the bundle, so the key matches
                    // the row saved under that code when the form was sent.
                    ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                    itemAppFormKey.setForm_id(strFormID);
                    itemAppFormKey.setForm_sn(strReplyCode);
                    itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
                    itemAppFormKey.setJob_sn(strJobSN);

                    if (blnAsyncStatus) {
                        InfoAddDoc itemInfoAddDoc = InfoAddDoc.convStringToItem(strData);
                        if (itemInfoAddDoc != null) {
                            IsAppErr = itemInfoAddDoc.getIs_app_err();
                            if (itemInfoAddDoc.getStatus().equalsIgnoreCase("0")) {
                                // store the reply id returned by the server
                                AppUtility.baseDBHelper.markFormUploaded(itemAppFormKey, itemInfoAddDoc.getData().getReply_id());
                                if (itemInfoAddDoc.getData().getReply_id().startsWith("X")) {
                                }
                            } else if (itemInfoAddDoc.getStatus().equalsIgnoreCase("-2")) {
                                //重新登入....
                                isReSendApi = true;
                                nowApiJobStatus = ApiJobStatus.send_forms;
                            } else {
                                if (itemInfoAddDoc.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(tc.getErrMsg());
                                } else {
                                    strErrMsg = itemInfoAddDoc.getMsg();
                                }

                            }
                        } else {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(tc.getErrMsg());
                        }
                    }

                    // The server's app-error flag marks the form as failed to send, both in memory
                    // and in the database, whatever the status is. This happens before the login
                    // replay or the error dialog.
                    if (IsAppErr) {
                        itemFormData.setApp_isSendFail("Y");
                        AppUtility.baseDBHelper.setFormsDataSendFail(itemAppFormKey, true);
                    }
                    // An expired login, status "-2", repeats send_forms after the login. Success
                    // shows a toast and closes the screen, and any other error is shown by
                    // showAddDocError.
                    if (isReSendApi) {
                        reLoginbyTimerTask(appAsyncTask, handler);
                    } else {
                        //顯示訊息
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            showAddDocError(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg_FormAtt=" + strErrMsg);
                        } else {
                            showToast(mContext.getResources().getString(R.string.sign_detail_submit_msg_success), Gravity.BOTTOM, true);
                            goSendBack();
                        }
                    }

                    isReLoginCall = false;
                    break;
                }
                case 10057: { // forms
                    boolean blnAsyncStatus = bundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundle.getBoolean("AsyncNoNetwork");

                    String strErrMsg = bundle.getString("AsyncErrMsg");
                    String strData = bundle.getString("AsyncData");
                    // The job marker is cleared first. Only status "-2" sets it again, so the
                    // login reply repeats only this request.
                    nowApiJobStatus = ApiJobStatus.none;

                    String strStatus = "";
                    String strMsgExtendDB = "";
                    List<ItemSqlite_ver> lstVer = null;
                    boolean isExtendDB = false;

                    if (blnAsyncStatus) {
                        try {
                            InfoGetForms itemInfo = InfoGetForms.convStringToItem(strData);
                            if (itemInfo != null) {
                                strStatus = itemInfo.getStatus();
                                if (strStatus.equalsIgnoreCase("0")) {
                                    //db insert
                                    AppUtility.baseDBHelper.insertFormsData(itemInfo.getData());
                                    lstVer = itemInfo.getSqlite_ver();
                                    isExtendDB = true;
                                } else if (strStatus.equalsIgnoreCase("-2")) {
                                    nowApiJobStatus = ApiJobStatus.get_forms;
                                    reLoginBack(mContext, handler, false, isReLoginCall);
                                } else {
                                    if (itemInfo.getMsg().equalsIgnoreCase("")) {
                                        strErrMsg = getResources().getString(R.string.err_GetForms_default);
                                    } else {
                                        strErrMsg = itemInfo.getMsg();
                                        // A network error keeps only strErrMsg, so the form is
                                        // still built from the local database and the screen can
                                        // work offline.
                                        if (!strStatus.equalsIgnoreCase(AppConfig.JSON_netError)) {
                                            String strFormatMsgExtendDB = getResources().getString(R.string.err_forms_sync_title);
                                            strMsgExtendDB = String.format(strFormatMsgExtendDB, itemInfo.getMsg());
                                        }

                                    }
                                }
                            } else {
                                strErrMsg = getResources().getString(R.string.err_GetForms_default);
                            }
                        } catch (OutOfMemoryError eo) {
                            strMsgExtendDB = getResources().getString(R.string.err_GetForms_default) + "(OOM)";
                        } catch (Exception ex) {
                            strErrMsg = getResources().getString(R.string.err_GetForms_default);
                        }
                    } else {
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(R.string.err_GetForms_default);
                        }
                    }

                    // Status "-2" means the login expired. reLoginBack has already been started,
                    // so the screen is left as it is until the login reply repeats the request
                    // through get_forms.
                    if (!strStatus.equalsIgnoreCase("-2")) {
                        // A sync message is only set for a server error that is not a network
                        // error, or for running out of memory. It stops the form from being built,
                        // even though an older copy of the form may still be in the local
                        // database.
                        if (!isEmptyString(strMsgExtendDB)) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsgExtendDB, true, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        } else {
                            boolean isFormLoaded = false;
                            // The form is always read back from the local database, so a failed or
                            // offline download can still show the copy stored earlier. Only a form
                            // with at least one group counts as loaded.
                            mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
                            if (mItemDynamicForm != null) {
                                litItemDynamicGroup = mItemDynamicForm.getGroups();
                                if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                                    ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                                    itemAppFormKey.setForm_id(strFormID);
                                    itemAppFormKey.setForm_sn(strFormSN);
                                    itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
                                    itemAppFormKey.setJob_sn(strJobSN);
                                    itemFormData = AppUtility.baseDBHelper.loadFormData(itemAppFormKey);

                                    if (itemFormData != null) {
                                        // A saved reply with no reply code gets a new random UUID.
                                        // The reply-code check later uses this code to match the
                                        // server's lists against this form.
                                        if (itemFormData.getReply_code().equalsIgnoreCase("")) {
                                            itemFormData.setReply_code(UUID.randomUUID().toString());
                                        }
                                    }
                                    chkOfflineDBPermission(strFormID, ApiJobStatus.syncDBPermission.name(), lstVer);

                                    // lstVer stays null and isExtendDB stays false unless the
                                    // download returned status "0", so only a fresh download
                                    // passes database versions on.
                                    showDataBeforeCheckExtendDB(lstVer, isExtendDB);
                                    isFormLoaded = true;
                                }
                            }
                            if (!isFormLoaded) {
                                String strShowMsg = getResources().getString(R.string.err_forms_empty_title);
                                if (!isEmptyString(strErrMsg)) {
                                    if (strErrMsg.contains("(OOM)")) {
                                        strShowMsg = strShowMsg + "(OOM)";
                                    }
                                }
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strShowMsg, true, AlertDialogHelper.MessageType.alert);
                                closeLoading();
                            }
                        }
                    }

                    // The get_forms entry is removed on every path, the "-2" path included; the
                    // replay after login starts a new request.
                    removeListAction(ApiJobStatus.get_forms.name());
                    isReLoginCall = false;
                    break;
                }

                default:
                    break;
            }
        }


    };
    private Handler handler_AttachFile = new Handler() {
        public void handleMessage(Message msg) {
            report_JDCAttendance.this.hideSoftInputWindow();
            final Bundle dataExtra = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (report_JDCAttendance.this.alertdig != null) {
                        report_JDCAttendance.this.alertdig.dismiss();
                    }
                    // Any earlier attachment thread is stopped before a new one starts, so two
                    // open or save jobs never run at once for the same selection.
                    report_JDCAttendance.this.stopThread(report_JDCAttendance.this.mThread_AttachFile);
                    // Opening or saving the file runs on a worker thread, off the handler's
                    // thread. The error dialog below is shown from that thread.
                    report_JDCAttendance.this.mThread_AttachFile = new Thread() {
                        public void run() {
                            String sErrMsg = "";
                            ItemListData itemSelect = ItemListData.convStringToItem(dataExtra.getString("data"));
                            String sShowKey = itemSelect.getShowData();
                            // Key "0" opens the attachment and key "1" saves it to the download
                            // folder. Any other key leaves sErrMsg empty, so nothing is shown.
                            if (itemSelect.getKey().equalsIgnoreCase("0")) {
                                // The open path needs gItemAppFile to still be the file the menu
                                // was built for. Its id must match the row's show data, otherwise
                                // the open error appears instead of opening a different file.
                                if (report_JDCAttendance.this.gItemAppFile == null) {
                                    sErrMsg = report_JDCAttendance.this.getResources().getString(R.string.err_msg_FileAttachOpen);
                                } else if (report_JDCAttendance.this.isStringEqualsIgnoreCase(report_JDCAttendance.this.gItemAppFile.getFile_id(), sShowKey)) {
                                    emFileType mFileType = report_JDCAttendance.this.getFileType(report_JDCAttendance.this.gItemAppFile.getFile_name().toLowerCase());
                                    // Generic application types have no viewer to pick
                                    // automatically, so the user chooses a media type first.
                                    // handler_MediaType then handles that choice, which is why no
                                    // error is set here.
                                    if (mFileType == emFileType.FT_application) {
                                        report_JDCAttendance.this.showMediaTypeSelect(report_JDCAttendance.this.mContext, report_JDCAttendance.this.gItemAppFile);
                                        sErrMsg = "";
                                    } else {
                                        sErrMsg = report_JDCAttendance.this.openAttachFile(report_JDCAttendance.this.mContext, report_JDCAttendance.this.gItemAppFile, mFileType.getType());
                                    }
                                } else {
                                    sErrMsg = report_JDCAttendance.this.getResources().getString(R.string.err_msg_FileAttachOpen);
                                }
                            } else if (itemSelect.getKey().equalsIgnoreCase("1")) {
                                sErrMsg = report_JDCAttendance.this.callSaveFileToSDCardDownload(report_JDCAttendance.this.gItemAppFile);
                            }
                            if (!report_JDCAttendance.this.isEmptyString(sErrMsg)) {
                                report_JDCAttendance.this.alertDialogHelper.showMessageDialog(report_JDCAttendance.this.getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, MessageType.alert);
                            }
                        }
                    };
                    report_JDCAttendance.this.mThread_AttachFile.start();
                    return;
                case 2004:
                    if (report_JDCAttendance.this.alertdig != null) {
                        report_JDCAttendance.this.alertdig.dismiss();
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private Handler handler_MediaType = new Handler() {
        public void handleMessage(Message msg) {
            report_JDCAttendance.this.hideSoftInputWindow();
            String sErrMsg = "";
            Bundle dataExtra = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (report_JDCAttendance.this.alertdig != null) {
                        report_JDCAttendance.this.alertdig.dismiss();
                    }
                    ItemListData itemSelect = ItemListData.convStringToItem(dataExtra.getString("data"));
                    String sShowKey = itemSelect.getShowData();
                    // This is the same guard as the attachment menu: there must be a selected file
                    // and its id must equal the chosen row's show data.
                    if (report_JDCAttendance.this.gItemAppFile == null || !report_JDCAttendance.this.isStringEqualsIgnoreCase(report_JDCAttendance.this.gItemAppFile.getFile_id(), sShowKey)) {
                        sErrMsg = report_JDCAttendance.this.getResources().getString(R.string.err_msg_FileAttachOpen);
                    } else {
                        // The row key is a media type code. It is mapped back to its enum so
                        // openAttachFile gets that type's code.
                        sErrMsg = report_JDCAttendance.this.openAttachFile(report_JDCAttendance.this.mContext, report_JDCAttendance.this.gItemAppFile, emMediaType.getMediaTypeByCode(itemSelect.getKey()).getTypeCode());
                    }
                    if (!report_JDCAttendance.this.isEmptyString(sErrMsg)) {
                        report_JDCAttendance.this.alertDialogHelper.showMessageDialog(report_JDCAttendance.this.getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, MessageType.alert);
                        return;
                    }
                    return;
                case 2004:
                    // Cancelling the media type choice forgets the selected file, so a later stray
                    // selection fails the id check instead of opening it. Cancelling the
                    // attachment menu above keeps gItemAppFile.
                    report_JDCAttendance.this.gItemAppFile = null;
                    if (report_JDCAttendance.this.alertdig != null) {
                        report_JDCAttendance.this.alertdig.dismiss();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private Handler handler_SaveFile = new Handler() {
        public void handleMessage(Message msg) {
            report_JDCAttendance.this.hideSoftInputWindow();
            int intRate = 0;
            Bundle dataExtra = msg.getData();
            switch (msg.what) {
                case 70101:
                    // The rate defaults to 0 when the message carries none. Every progress message
                    // reads it the same way.
                    if (dataExtra.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = dataExtra.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (report_JDCAttendance.this.rateDialog != null) {
                        // The progress dialog is keyed by "File_Save_to_SDCard". Close and setRate
                        // must use the same key to reach it.
                        report_JDCAttendance.this.rateDialog.showProgressDialog("", "File_Save_to_SDCard", report_JDCAttendance.this.getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                        return;
                    }
                    return;
                case 70102:
                    if (dataExtra.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = dataExtra.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (report_JDCAttendance.this.rateDialog != null) {
                        report_JDCAttendance.this.rateDialog.closeRateDialog("File_Save_to_SDCard");
                        return;
                    }
                    return;
                case 70103:
                    if (dataExtra.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = dataExtra.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    // The rate is updated only while the dialog is tracking progress, so updates
                    // that arrive before show or after close are dropped.
                    if (report_JDCAttendance.this.rateDialog != null && report_JDCAttendance.this.rateDialog.isRateTracking()) {
                        report_JDCAttendance.this.rateDialog.setRate("File_Save_to_SDCard", intRate);
                        return;
                    }
                    return;
                case 70104:
                    if (dataExtra.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = dataExtra.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (dataExtra.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = dataExtra.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    // The end-of-save message closes the progress dialog first and then reports
                    // any error as a toast. An empty error means the save succeeded quietly.
                    if (report_JDCAttendance.this.rateDialog != null) {
                        report_JDCAttendance.this.rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }
                    if (!report_JDCAttendance.this.isEmptyString(sErrMsg)) {
                        report_JDCAttendance.this.showToast(sErrMsg);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceType.debug, report_JDCAttendance.TAG, "mReflushReceiver.getAction = " + intent.getAction());
            // Only the extended data permission broadcast reloads the data, tagged as a permission
            // sync. Other actions are only logged.
            if ("ExtendDataPermission".equals(intent.getAction())) {
                report_JDCAttendance.this.showData(ApiJobStatus.syncDBPermission.name());
            }
        }
    };
    private OnClickListener objectClickListener = new OnClickListener() {
        public void onClick(View aViewObject) {
            TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "objectClickListener.onClick================== START");
            // This debounces repeated taps on the same view. A tap within the check time is
            // ignored entirely, including the back button.
            if (!report_JDCAttendance.this.isClickOverCheckTime(new Date().getTime(), aViewObject.getId())) {
                TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "objectClickListener.onClick================== 連續點擊 END");
                return;
            }
            TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "objectClickListener.onClick================== START2");
            // The back button skips the focus and loading checks, so the user can always leave,
            // even while formulas are still calculating.
            if (aViewObject.getId() != R.id.include_head_bar_rlLeft) {
                // A tap that only clears a pending focus, or that cannot take button focus, is
                // consumed here without running the action.
                if (report_JDCAttendance.this.dynamicDataObject.resetPendingFocus(aViewObject) || !report_JDCAttendance.this.dynamicDataObject.claimButtonFocus(aViewObject)) {
                    return;
                }
                TraceUtility.traceData(TraceType.verbose, report_JDCAttendance.TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + report_JDCAttendance.this.dynamicDataObject.isLoading());
                // Save, preview, send and paging are refused while the dynamic form is still
                // calculating, because values read now could be stale.
                if (report_JDCAttendance.this.dynamicDataObject.isLoading()) {
                    report_JDCAttendance.this.showToast(report_JDCAttendance.this.getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                    return;
                }
            }
            report_JDCAttendance.this.hideSoftInputWindow(report_JDCAttendance.this.mContext, aViewObject);
            boolean isNotResult1;
            emChkDynamicReportStatus mChkDynamicReportResult;
            boolean isNotResult2;
            switch (aViewObject.getId()) {
                case R.id.include_head_bar_rlLeft:
                    if (report_JDCAttendance.this.isDataUpdate) {
                        report_JDCAttendance.this.showEixtConfirmMessage();
                        return;
                    } else {
                        report_JDCAttendance.this.cancelForm();
                        return;
                    }
                case R.id.include_head_bar_rlRight:
                    isNotResult1 = false;
                    // Change tracking is switched off while checkFormData runs and switched back
                    // on right after, whatever the result. An early return between the two would
                    // leave tracking off.
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(false);
                    mChkDynamicReportResult = report_JDCAttendance.this.checkFormData(false, false, true);
                    // Saving accepts complete (emTrue) and incomplete (emFalse) forms, so a draft
                    // can be stored. Every other result, such as a number field failure, blocks
                    // the save.
                    switch (mChkDynamicReportResult) {
                        case emTrue:
                        case emFalse:
                            isNotResult1 = true;
                            break;
                    }
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(true);
                    if (isNotResult1) {
                        // Per-table attachments are merged into the flat lists before saving. Only
                        // lstFormAttach is passed to the save below.
                        report_JDCAttendance.this.lstFormAttach = report_JDCAttendance.this.joinFormAttach(report_JDCAttendance.this.lstFormAttach, report_JDCAttendance.this.mapTableAttach);
                        report_JDCAttendance.this.lstItemAppFile = report_JDCAttendance.this.joinFormAppFile(report_JDCAttendance.this.lstItemAppFile, report_JDCAttendance.this.mapTableItemAppFile);
                        report_JDCAttendance.this.itemFormData.setForm_modify_dttm(report_JDCAttendance.this.mItemDynamicForm.getModify_dttm());
                        // The draft save passes no app-file lists, unlike send, which also passes
                        // lstItemAppFile and lstNewAppFile.
                        ItemAppStatus ias = AppUtility.dataprocess.saveFormData(report_JDCAttendance.this.itemFormData, report_JDCAttendance.this.lstFormAttach, report_JDCAttendance.this.lstDelFile, null, null);
                        // Status "0" means success. Only then are the new-file lists cleared, so a
                        // failed save keeps them for a retry.
                        if (ias.getStatus().equalsIgnoreCase("0")) {
                            report_JDCAttendance.this.lstNewFile.clear();
                            report_JDCAttendance.this.lstNewAppFile.clear();
                            report_JDCAttendance.this.showToast(report_JDCAttendance.this.mContext.getResources().getString(R.string.report_msg_form_save), 80);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("BUNDLE_IS_FORM_COPY", report_JDCAttendance.this.isFormCopy);
                            intent.putExtras(bundle);
                            // The caller gets result code 107 together with whether this form was
                            // a copy.
                            report_JDCAttendance.this.setResult(AppConfig.ACT_FORM_SAVE, intent);
                            // The counter is released only if one exists, before the cached form
                            // data is cleared and the screen closes.
                            if (report_JDCAttendance.this.dynamicDataObject.countUtilities != null) {
                                report_JDCAttendance.this.dynamicDataObject.releaseCounter();
                            }
                            report_JDCAttendance.this.clearCacheFormData();
                            report_JDCAttendance.this.finish();
                            return;
                        }
                        report_JDCAttendance.this.showSendErrorMessage(ias);
                        return;
                    } else if (report_JDCAttendance.this.itemFormData != null && "E".equalsIgnoreCase(report_JDCAttendance.this.itemFormData.getIsFinish())) {
                        report_JDCAttendance.this.showLostPrimaryData();
                        return;
                    } else if (report_JDCAttendance.this.mNumberFieldError != null) {
                        String sMsg = report_JDCAttendance.this.mNumberFieldError.getErrtrace();
                        report_JDCAttendance.this.alertDialogHelper.showMessageDialog(report_JDCAttendance.this.getResources().getString(R.string.dlg_WarnTitle), sMsg, false, MessageType.alert);
                        return;
                    } else {
                        return;
                    }
                case R.id.report_dynamicpage_btnNext:
                    if (report_JDCAttendance.this.mViewPager != null) {
                        // Next and previous rely on ViewPager to clamp an out-of-range index at
                        // the first or last page, so no bounds check is done here.
                        report_JDCAttendance.this.mViewPager.setCurrentItem(report_JDCAttendance.this.mViewPager.getCurrentItem() + 1, true);
                        return;
                    }
                    return;
                case R.id.report_dynamicpage_btnPrev:
                    if (report_JDCAttendance.this.mViewPager != null) {
                        report_JDCAttendance.this.mViewPager.setCurrentItem(report_JDCAttendance.this.mViewPager.getCurrentItem() - 1, true);
                        return;
                    }
                    return;
                case R.id.report_dynamicpage_btnPreview:
                    isNotResult2 = false;
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(false);
                    mChkDynamicReportResult = report_JDCAttendance.this.checkFormData(false, false, false);
                    // Preview is more lenient than save: a number field failure still allows a
                    // preview.
                    switch (mChkDynamicReportResult) {
                        case emTrue:
                        case emFalse:
                        case emNumberFail:
                            isNotResult2 = true;
                            break;
                    }
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(true);
                    if (isNotResult2) {
                        report_JDCAttendance.this.lstFormAttach = report_JDCAttendance.this.joinFormAttach(report_JDCAttendance.this.lstFormAttach, report_JDCAttendance.this.mapTableAttach);
                        report_JDCAttendance.this.lstItemAppFile = report_JDCAttendance.this.joinFormAppFile(report_JDCAttendance.this.lstItemAppFile, report_JDCAttendance.this.mapTableItemAppFile);
                        report_JDCAttendance.this.showPreView();
                        return;
                    } else if (report_JDCAttendance.this.itemFormData != null && "E".equalsIgnoreCase(report_JDCAttendance.this.itemFormData.getIsFinish())) {
                        report_JDCAttendance.this.showLostPrimaryData();
                        return;
                    } else {
                        return;
                    }
                case R.id.report_dynamicpage_btnSend:
                    isNotResult2 = false;
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(false);
                    mChkDynamicReportResult = report_JDCAttendance.this.checkFormData(false, false, true);
                    // Sending needs a fully valid form (emTrue). Every other result goes to the
                    // warning or lost-data branch.
                    switch (mChkDynamicReportResult) {
                        case emTrue:
                            isNotResult2 = true;
                            break;
                    }
                    report_JDCAttendance.this.dynamicDataObject.setChangeCheck(true);
                    if (!isNotResult2) {
                        if (report_JDCAttendance.this.itemFormData != null && "E".equalsIgnoreCase(report_JDCAttendance.this.itemFormData.getIsFinish())) {
                            report_JDCAttendance.this.showLostPrimaryData();
                            return;
                        } else {
                            String sMsg = report_JDCAttendance.this.getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                            // When the hours are zero, the hours message replaces the base text.
                            // Otherwise at most one detail is appended: the number field error
                            // first, then the table minimum-rows error.
                            if (report_JDCAttendance.this.isHoursZero()) {
                                sMsg = report_JDCAttendance.this.getHoursErrMessage();
                            } else if (report_JDCAttendance.this.mNumberFieldError != null) {
                                sMsg = sMsg + "\n" + report_JDCAttendance.this.mNumberFieldError.getErrtrace();
                            } else if (!AppUtility.isEmptyString(report_JDCAttendance.this.mTableMinRowsError)) {
                                sMsg = sMsg + "\n" + report_JDCAttendance.this.mTableMinRowsError;
                            }
                            report_JDCAttendance.this.alertDialogHelper.showMessageDialog(report_JDCAttendance.this.mContext.getResources().getString(R.string.dlg_WarnTitle), sMsg, false, MessageType.alert);
                            return;
                        }
                    } else if (report_JDCAttendance.this.itemFormData.getIsFinish().equalsIgnoreCase("Y")) {
                        report_JDCAttendance.this.lstFormAttach = report_JDCAttendance.this.joinFormAttach(report_JDCAttendance.this.lstFormAttach, report_JDCAttendance.this.mapTableAttach);
                        report_JDCAttendance.this.lstItemAppFile = report_JDCAttendance.this.joinFormAppFile(report_JDCAttendance.this.lstItemAppFile, report_JDCAttendance.this.mapTableItemAppFile);
                        // Forms that need an assigned agent go to assignment instead of being
                        // saved here. Nothing is saved on this path.
                        if (report_JDCAttendance.this.mItemDynamicForm.getRequired_assign_agent()) {
                            report_JDCAttendance.this.setAssignData();
                            return;
                        }
                        report_JDCAttendance.this.itemFormData.setForm_modify_dttm(report_JDCAttendance.this.mItemDynamicForm.getModify_dttm());
                        // Sending also stores the app files and the newly added app files, which
                        // the draft save leaves out.
                        ItemAppStatus ias = AppUtility.dataprocess.saveFormData(report_JDCAttendance.this.itemFormData, report_JDCAttendance.this.lstFormAttach, report_JDCAttendance.this.lstDelFile, report_JDCAttendance.this.lstItemAppFile, report_JDCAttendance.this.lstNewAppFile);
                        if (ias.getStatus().equalsIgnoreCase("0")) {
                            report_JDCAttendance.this.lstNewFile.clear();
                            report_JDCAttendance.this.lstNewAppFile.clear();
                            // The reply-code check starts only when no other API job is in
                            // progress. If one is running, the form stays saved but no status
                            // check is started from here.
                            if (report_JDCAttendance.this.nowApiJobStatus == ApiJobStatus.none) {
                                report_JDCAttendance.this.nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                                report_JDCAttendance.this.chkSignFormStatus();
                                return;
                            }
                            return;
                        }
                        report_JDCAttendance.this.showSendErrorMessage(ias);
                        return;
                    } else {
                        // This message is built the same way as in the failed-check branch, for a
                        // valid form that is not yet marked finished.
                        String sMsg = report_JDCAttendance.this.getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                        if (report_JDCAttendance.this.isHoursZero()) {
                            sMsg = report_JDCAttendance.this.getHoursErrMessage();
                        } else if (report_JDCAttendance.this.mNumberFieldError != null) {
                            sMsg = sMsg + "\n" + report_JDCAttendance.this.mNumberFieldError.getErrtrace();
                        } else if (!AppUtility.isEmptyString(report_JDCAttendance.this.mTableMinRowsError)) {
                            sMsg = sMsg + "\n" + report_JDCAttendance.this.mTableMinRowsError;
                        }
                        report_JDCAttendance.this.alertDialogHelper.showMessageDialog(report_JDCAttendance.this.getResources().getString(R.string.dlg_WarnTitle), sMsg, false, MessageType.alert);
                        return;
                    }
                default:
                    return;
            }
        }
    };
    private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {

        @Override
        public void calcHours(View aObjectView, boolean hasFocus) {
            // Runs only when a field gains focus, not when it loses it.
            if(hasFocus) {
                String sFieldID = (String) aObjectView.getTag(R.id.tag_itemfieldkey);
                if (sFieldID == null) {
                    return;
                }
                // Leave and overtime forms watch different fields, so the form ID picks which
                // field set drives the hours calculation.
                if(strFormID.equalsIgnoreCase("JDCAttendanceLV")){
                    if( sFieldID.equalsIgnoreCase(sItemLVFieldID_S) ||
                            sFieldID.equalsIgnoreCase(sItemLVFieldID_E)){
                        // The calculation needs all four fields present on the form. If any is
                        // missing, nothing is computed.
                        if (mapCalcObject.containsKey(sItemLVFieldID_User)
                                && mapCalcObject.containsKey(sItemLVFieldID_S)
                                && mapCalcObject.containsKey(sItemLVFieldID_E)
                                && mapCalcObject.containsKey(sItemLVFieldID_Hours)) {

                            EditText aItemUserID = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_User)).getObject();
                            EditText aItemStartDate = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();
                            EditText aItemEndDate = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_E)).getObject();
                            EditText aItemHours = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject();
                            // Dates are compared as text, so this ordering holds only when both
                            // fields use the same sortable format. An empty range or a start at or
                            // after the end clears the hours instead of calling the server.
                            if(isEmptyString(aItemStartDate.getText().toString()) ||isEmptyString(aItemEndDate.getText().toString())
                                    || aItemStartDate.getText().toString().compareTo(aItemEndDate.getText().toString()) >=0){
                                clearCalcLeaveHours();
                            }else {
                                // Only one API job runs at a time. If another job is in flight,
                                // this trigger is dropped rather than queued.
                                if (nowApiJobStatus == ApiJobStatus.none) {
                                    nowApiJobStatus = ApiJobStatus.calcLeaveHours;
                                    callCalcLeaveHoursTask();
                                }
                            }
                        }
                        //get employee detail
                        if (sFieldID.equalsIgnoreCase(sItemLVFieldID_S)&& mapCalcObject.containsKey(sItemLVFieldID_S)) {
                            EditText aItemStartDate = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();
                            if (aItemStartDate != null) {
                                if (!aItemStartDate.getText().toString().equalsIgnoreCase("")){
                                    getEmployeeDetails();
                                }
                            }
                        }
                    }
                }else if(strFormID.equalsIgnoreCase("JDCAttendanceOT")){
                    if( sFieldID.equalsIgnoreCase(sItemOTFieldID_Date)
                            || sFieldID.equalsIgnoreCase(sItemOTFieldID_S)
                            || sFieldID.equalsIgnoreCase(sItemOTFieldID_E)){
                        // Overtime needs all six fields mapped on the form before anything is
                        // calculated.
                        if (mapCalcObject.containsKey(sItemOTFieldID_User)
                                && mapCalcObject.containsKey(sItemOTFieldID_Date)
                                && mapCalcObject.containsKey(sItemOTFieldID_S)
                                && mapCalcObject.containsKey(sItemOTFieldID_E)
                                && mapCalcObject.containsKey(sItemOTFieldID_Hours)
                                && mapCalcObject.containsKey(sItemOTFieldID_Type)) {

                            EditText aItemUserID = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_User)).getObject();
                            EditText aItemDate = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();
                            EditText aItemStartTime = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_S)).getObject();
                            EditText aItemEndTime = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_E)).getObject();
                            EditText aItemHours = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours)).getObject();
                            EditText aItemType = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Type)).getObject();
                            // Any empty date or time clears the overtime hours. Unlike leave,
                            // start and end are not ordered against each other here.
                            if(isEmptyString(aItemDate.getText().toString()) || isEmptyString(aItemStartTime.getText().toString()) || isEmptyString(aItemEndTime.getText().toString())) {
                                clearCalcOTHours();
                            }else{
                                if (nowApiJobStatus == ApiJobStatus.none) {
                                    nowApiJobStatus = ApiJobStatus.calcOTHours;
                                    callCalcOTHoursTask();
                                }
                            }
                        }
                        //get employee detail
                        if (sFieldID.equalsIgnoreCase(sItemOTFieldID_Date) && mapCalcObject.containsKey(sItemOTFieldID_Date)) {
                            EditText aItemDate = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();
                            if (aItemDate != null) {
                                if (!aItemDate.getText().toString().equalsIgnoreCase("")){
                                    getEmployeeDetails();
                                }
                            }
                        }
                    }
                }



            }
        }

        @Override
        public void onDataChage(boolean aNoData) {
            // Any data change makes an existing signature stale, so the user is asked to sign
            // again.
            if (aNoData) {
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }

                dynamicDataObject.setImagesShown(true);
                isDataUpdate = true;
            }

        }

        @Override
        public void onExendDBFileNotFound(String aErrMsg,ArrayList<ItemAppAssociatedObject> aItemsObj) {
            // Copies the list so later changes by the caller do not alter the stored error items.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) aItemsObj.clone();
            showExtendErrorFromDataChange(aErrMsg);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean aIsChangeData) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + aIsChangeData);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "(vwBtnFocus!=null)=" + (dynamicDataObject.getView() != null));
            // Re-run the click that was waiting for the lookup to finish
            if (aIsChangeData && dynamicDataObject.getView() != null) {
                // The click time is reset first, so the replayed click is not rejected by the
                // click-interval check.
                dynamicDataObject.resetClickTime();
                dynamicDataObject.getView().performClick();
            }
            // The pending view is cleared whether or not the lookup changed data, so a later
            // lookup cannot replay a stale click.
            dynamicDataObject.clearPendingView();
            closeLoading();
        }

        @Override
        public void onExendDBTextChangeStart() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onImageItemClear(ImageView aImageView) {
            ImageView mImageViewDelicon = (ImageView) aImageView.getTag(R.id.tag_image_view_delicon);
            TextView mTextViewText = (TextView) aImageView.getTag(R.id.tag_image_view_text);
            TextView mTextViewOriginal = (TextView) aImageView.getTag(R.id.tag_image_view_original);

            if (mImageViewDelicon != null) {
                mImageViewDelicon.setVisibility(View.GONE);
            }
            if (mTextViewText != null) {
                mTextViewText.setVisibility(View.VISIBLE);
            }
            if (mTextViewOriginal != null) {
                mTextViewOriginal.setVisibility(View.GONE);
            }

            // The previous attachment path is queued for deletion before the tag is cleared; after
            // this line it can no longer be reached.
            ItemFormAttach aFormAtt = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
            if (aFormAtt != null) {
                lstDelFile.add(aFormAtt.getAtt_path());
            }

            aImageView.setImageDrawable(null);
            aImageView.setTag(R.id.tag_image_data, null);

            isDataUpdate = true;

            // Drops the reference to the pending photo target, so a later photo result has no view
            // to fill.
            mImageViewPhoto = null;
        }

        @Override
        public void onTableLoadDataFinish(String aTableSN) {
            procInitLoadFinish(true);
        }

        @Override
        public void runForumla_afterTextChanged(View aView, Editable s, boolean aIsUserChange) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runTextChanged(lstObject, mapObjectIdx, aView, s.toString(), aIsUserChange);
            }
        }

        @Override
        public void runForumla_onFocusChange(View aObjView, boolean aHasFocus) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runFocusChanged(lstObject, mapObjectIdx, aObjView, aHasFocus);
            }
        }

        @Override
        public void setFileItemDetete(View aView) {
            if (aView != null) {
                mFileView = aView;
                dynamicDataObject.clearFileView(aView, lstDelAppFile);
                gItemAppFile = null;
            }
            isDataUpdate = true;
        }

        // The file value is split into file ID, name and size, in that order. A new record built
        // below reads all three indexes.
        @Override
        public void setFileItemObject(View aView, String aFileVal) {
            View vwBtnAdd = (LinearLayout) aView.getTag(R.id.tag_file_view_main_obj);
            if (vwBtnAdd != null) {
                View mTextViewFadd = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_hint_obj);
                ImageView mImageViewFdel = (ImageView) vwBtnAdd.getTag(R.id.tag_file_view_delicon_obj);
                TextView mTextViewFname = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_filename_obj);
                TextView mTextViewFsize = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_filesize_obj);

                ItemAppFile mItemAppFile = null;
                if (aFileVal != null && !aFileVal.equalsIgnoreCase("")) {
                    String[] aFileValArr = dynamicDataObject.splitValue(aFileVal);

                    String aFileID = "";
                    if (aFileValArr != null) {
                        aFileID = aFileValArr[0];
                    }

                    // The lookup order is the in-memory list, then the view's own tag, then the
                    // database. The crash-recovery state selects the cache database over the base
                    // one.
                    if (!isEmptyString(aFileID)) {
                        mItemAppFile = null;
                        if (lstItemAppFile != null) {
                            for (ItemAppFile tmItemAppFile : lstItemAppFile) {
                                if (tmItemAppFile.getFile_id().equalsIgnoreCase(aFileID)) {
                                    mItemAppFile = tmItemAppFile;
                                    break;
                                }
                            }
                        }

                        // Fall back to the view's tag, then the database
                        if (mItemAppFile == null) {
                            mItemAppFile = (ItemAppFile) aView.getTag(R.id.tag_file_view_filedata);

                            if (mItemAppFile == null) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");

                                if (isCrashRecover) {
                                    mItemAppFile = AppUtility.cacheDBHelper.getCacheAppFile(aFileID);
                                } else {
                                    mItemAppFile = AppUtility.baseDBHelper.getAppFile(aFileID);
                                }
                            }

                            // If no stored record exists, one is built from the split value and
                            // marked as waiting for upload, bound to this job and form.
                            if (mItemAppFile == null) {

                                mItemAppFile = new ItemAppFile();
                                mItemAppFile.setFile_id(aFileValArr[0]);
                                mItemAppFile.setFile_name(aFileValArr[1]);
                                mItemAppFile.setFile_size(aFileValArr[2]);
                                mItemAppFile.setAtt_url(AppUtility.dataprocess.getFileUrl(aFileValArr[0]));
                                mItemAppFile.setAtt_desc("");
                                mItemAppFile.setFile_cache_path("");

                                mItemAppFile.setFile_job_sn(strJobSN);
                                mItemAppFile.setFile_trace_sn("");
                                mItemAppFile.setFile_form_sn(strFormSN);
                                mItemAppFile.setFile_form_id(strFormID);

                                mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                mItemAppFile.setApp_orderby(0);
                                mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                            }
                        }
                    }
                }

                if (mItemAppFile != null && imageFileUtility != null) {
                    // Stores a clone on the view, so changes to the tagged record do not alter the
                    // list entry it came from.
                    aView.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                    if (mTextViewFname != null) {
                        mTextViewFname.setText(mItemAppFile.getFile_name());
                        mTextViewFname.setVisibility(View.VISIBLE);
                    }
                    if (mTextViewFsize != null) {
                        mTextViewFsize.setText(mItemAppFile.getFile_size());
                        mTextViewFsize.setVisibility(View.VISIBLE);
                    }

                    if (mImageViewFdel != null) {
                        mImageViewFdel.setVisibility(View.VISIBLE);
                    }
                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.GONE);
                    }
                    vwBtnAdd.setVisibility(View.VISIBLE);
                } else {
                    aView.setTag(R.id.tag_file_view_filedata, null);
                    if (mImageViewFdel != null) {
                        mImageViewFdel.setVisibility(View.GONE);
                    }
                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.VISIBLE);
                    }
                    if (mTextViewFname != null) {
                        mTextViewFname.setText("");
                    }
                    if (mTextViewFsize != null) {
                        mTextViewFsize.setText("");
                    }

                    // INVISIBLE rather than GONE keeps the row's space in the layout.
                    vwBtnAdd.setVisibility(View.INVISIBLE);
                }

                // setReadOnly: Disable
                if (aView.getTag(R.id.tag_item_isReadonly) != null && (boolean) aView.getTag(R.id.tag_item_isReadonly)) {
                    if (mImageViewFdel != null) {
                        mImageViewFdel.setVisibility(View.GONE);
                    }
                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.GONE);
                    }

                    if (mItemAppFile != null) {
                        aView.setEnabled(true);
                    } else {
                        aView.setEnabled(false);
                    }
                }

            }
        }

        @Override
        public void setFileItemOnClick(View aView) {
            if (aView != null) {
                ItemAppFile mItemAppFile = (ItemAppFile) aView.getTag(R.id.tag_file_view_filedata);

                // A read-only field with no file attached gives no action.
                if (aView.getTag(R.id.tag_item_isReadonly) != null && (boolean) aView.getTag(R.id.tag_item_isReadonly) && mItemAppFile == null) {
                    // Read-only and no file attached: nothing to do
                    return;
                }

                mFileView = aView;
                gItemAppFile = null;
                if (mItemAppFile == null) {
                    if (isCanAttachFile) {
                        String fileSrcVal = null;
                        if(aView.getTag(R.id.tag_file_src_type) instanceof String){
                            fileSrcVal = (String) aView.getTag(R.id.tag_file_src_type);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"fileSrcVal: " + fileSrcVal);

                        // An unknown source type leaves the previous action type in place. It
                        // starts as file.
                        if(fileSrcVal != null){
                            if(fileSrcVal.equals(AppUtilityEnum.FileActionType.both.getType())){
                                fileActionType = AppUtilityEnum.FileActionType.both;
                            }else if(fileSrcVal.equals(AppUtilityEnum.FileActionType.video.getType())){
                                fileActionType = AppUtilityEnum.FileActionType.video;
                            }else if(fileSrcVal.equals(AppUtilityEnum.FileActionType.file.getType())){
                                fileActionType = AppUtilityEnum.FileActionType.file;
                            }
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"fileActionType: " + fileActionType.getCode());

                        List<String> listPermissionsNeeded = new ArrayList<>();

                        // Write-storage permission is requested only on API 28 and below. Newer
                        // versions skip it and go straight to the picker.
                        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.P) {
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }

                        if (!listPermissionsNeeded.isEmpty()) {
                            String[] permissions = new String[listPermissionsNeeded.size()];
                            // Send permission requests to the user.
                            ActivityCompat.requestPermissions(report_JDCAttendance.this, listPermissionsNeeded.toArray(permissions), 7002);
                        }else{
                            doPickFileAction(fileActionType);
                        }
                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    }
                } else {
                    // With a file present, clicking opens the existing file instead of attaching a
                    // new one.
                    gItemAppFile = mItemAppFile;

                    callFileProcess(mItemAppFile);
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View aView) {
            if (aView != null) {
                showImageView(aView, true);
            }
        }

        @Override
        public void setImageItemOnClick(View aView, ItemDynamicItems aItem, boolean isShowAll) {
            // Per-pick state is reset first, so a previous image's watermark and location settings
            // do not carry over.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null) {
                infoItemAppWaterMarkData.data.clear();
            }

            isHasLocation = false;

            ImageView mImageViewMain = (ImageView) aView.getTag(R.id.tag_image_view_main);
            if (mImageViewMain != null) {
                boolean isReadOnly = true;
                if (mImageViewMain.getTag(R.id.tag_item_isReadonly) != null) {
                    isReadOnly = (boolean) mImageViewMain.getTag(R.id.tag_item_isReadonly);
                }
                // With no read-only tag, the field is treated as read-only and only shown.
                if (isReadOnly) { // Readonly open Gallery
                    showImageView(mImageViewMain, false);
                } else {
                    // An empty slot starts a pick. A filled slot is shown.
                    if (mImageViewMain.getDrawable() == null) { // Select From Gallery or Take a photo

                        if (isCanAttachFile) {
                            boolean isPhotoNoCompress = false;
                            boolean isTakePhoto = false;

                            mImageViewPhoto = mImageViewMain;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setImageItemOnClick.mImageItemData=" + mImageViewPhoto.getId());

                            HashMap<String, String> mapAttrs = aItem.getItem_attrsMap();
                            // Missing camera and album watermark attributes are filled with their
                            // defaults, so the settings copied to mapAttrWMSrc always hold a
                            // value.
                            if (mapAttrs != null && !mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                                mapAttrs.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                            }

                            mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), mapAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));

                            if (!mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                                mapAttrs.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                            }
                            mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), mapAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));

                            // The camera is used unless photo_src is exactly "1", ignoring case.
                            if (!mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode())) {
                                isTakePhoto = true;
                            } else if (!mapAttrs.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()).equalsIgnoreCase("1")) {
                                isTakePhoto = true;
                            }

                            // Watermark settings apply when camera or album watermarking is on
                            if (mapAttrWMSrc.size() > 0 &&
                                    ((mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())
                                            && Objects.requireNonNull(mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y"))
                                            || (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())
                                            && Objects.requireNonNull(mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())).equalsIgnoreCase("Y")))) {

                                if (mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                    String watermarkAttr = mapAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                    infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                                    infoItemAppWaterMarkData.data.addAll(new ItemAppWaterMark(watermarkAttr).getItemAppWaterMarkData());

                                    if (watermarkAttr != null) {
                                        // A location is needed only when the watermark template
                                        // contains the system location token.
                                        isHasLocation = watermarkAttr.contains("|sys|[location]");
                                    }
                                }
                                //Keep watermark font setting
                                if (mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()) && !mapAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()).equalsIgnoreCase("")) {
                                    String watermark_color = aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                    appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, watermark_color, true, false);
                                }
                                if (mapAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()) && !mapAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()).equalsIgnoreCase("")) {
                                    String watermark_size = aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());

                                    // The size is applied only when watermark data was built above
                                    // and the value is numeric.
                                    if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(watermark_size)) {
                                        infoItemAppWaterMarkData.watermark_size = Float.parseFloat(watermark_size);
                                    }
                                }
                            }

                            if (aView.getTag(R.id.tag_item_photo_no_compress) != null) {
                                isPhotoNoCompress = (boolean) aView.getTag(R.id.tag_item_photo_no_compress);
                            }
                            doPickPhotoAction(isTakePhoto, isShowAll, isPhotoNoCompress);
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                        }
                    } else {
                        showImageView(mImageViewMain, false);
                    }
                }
            }
        }

        @Override
        public void setLocateOnClick(EditText aEditLocate) {
            // Repeated taps inside the click interval are ignored.
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome timeCheck  = checkServerTimeByLastResultOffline(mContext,null);

           boolean isTimeZoneAuto = AppBaseActivity.isTimeZoneAuto(mContext);

            // With punch-time checking enabled, a manual time zone or a suspicious server-time
            // check blocks locating. The time-check message takes precedence over the time zone
            // one.
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time) && (!isTimeZoneAuto || (timeCheck != null && timeCheck.suspicious))) {
                String strMsg = getResources().getString(R.string.err_TimeZoneAutoErr);
                if (timeCheck != null && timeCheck.suspicious) {
                    strMsg = getLastCheckDecisionErrMsg(mContext,timeCheck);
                }
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                return;
            }
            // Keeps the target field so the map result can be written back to it.
            mEditText = aEditLocate;
            getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
        }

        @Override
        public void setMapTableImageChange(String aTableSN) {

        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> aMapTableValue, HashMap<String, TableLayout> mapTableObject, HashMap<String, String> mapColObjTableSN) {
            // Keeps the dynamic object's table maps rather than copies, so both sides see the same
            // tables.
            mapTableValue = aMapTableValue;
            report_JDCAttendance.this.mapTableObject = mapTableObject;
            report_JDCAttendance.this.mapColObjTableSn = mapColObjTableSN;
        }

        @Override
        public void setQRCodeScanOnClick(EditText aEditQRCodeScan) {
            mEditText = aEditQRCodeScan;
            showQRcodeScan();
        }

        @Override
        public void setQueryExendDBFail(String aErrorMsg) {
            showToastByMaxLen(aErrorMsg, 100);
        }

        @Override
        public void setRadioDataNotFind(String aScanVal) {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void setSignatureOnClick(View aView, ItemDynamicItems aItem) {
            ImageView mImageViewMain = (ImageView) aView.getTag(R.id.tag_image_view_main);
            if (mImageViewMain != null) {
                String objSignatureType = (String) mImageViewMain.getTag(R.id.tag_sinature_type);
                if (objSignatureType == null) {
                    objSignatureType = "";
                }

                // Type 1 signatures need the rest of the form complete. A number-field error is
                // shown first, then a table minimum-rows error; otherwise a short toast is shown.
                if (objSignatureType.equalsIgnoreCase("1")) { // Signature type 1 needs the form filled in first
                    if (isWriteFinishWithoutSign()) {
                        showSignature(aItem.getItem_title(), objSignatureType);
                        mImageViewSignature = mImageViewMain;
                    } else {
                        if (mNumberFieldError != null) {

                            String message = getResources()
                                    .getString(R.string.dynamicpage_msg_Sign_data_not_finish_number) + "\n" + mNumberFieldError.getErrtrace();

                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message,
                                    false, AlertDialogHelper.MessageType.alert);

                        } else {

                            String message  = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                            if(!AppUtility.isEmptyString(mTableMinRowsError)){
                                message = message + "\n" + mTableMinRowsError;
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                        message,false, AlertDialogHelper.MessageType.alert);
                            }else {
                                showToast(getResources()
                                        .getString(R.string.dynamicpage_msg_Sign_data_not_finish), Gravity.BOTTOM);
                            }
                        }
                    }
                } else {
                    showSignature(aItem.getItem_title(), objSignatureType);
                    mImageViewSignature = mImageViewMain;
                }
            }
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow aRowDef, ItemDynamicSections aTableDef, TableLayout aLayoutMain, TableRow aLayoutEdit, HashMap<String, ItemDynamicTable> aTableValue, boolean isEdit, String aTableSN, int aTagID) {
            mapTableValue = aTableValue;
            boolean IsSetForceLockDefault = false;
            boolean IsEdit = false;

            // With no edit row, the edit is a new entry: editable, with force-lock defaults
            // applied. With an edit row, it is editable only when the row is force-locked.
            if (aLayoutEdit != null) {
                if (aRowDef.getRow_ForceLock().equalsIgnoreCase("Y")) {
                    IsEdit = true;
                    IsSetForceLockDefault = false;
                }
            } else {
                IsEdit = true;
                IsSetForceLockDefault = true;
            }


            // The title edit icon opens batch editing. Any other tag edits a single row.
            if (aTagID == R.id.tag_title_edit_icon) {
                showEidtBatchView(false, aRowDef, aTableDef, IsEdit, isEdit, IsSetForceLockDefault, aTableSN, aTableValue);
            } else {
                showEidtTableRowView(aRowDef, aTableDef, IsEdit, isEdit, IsSetForceLockDefault, aTableSN);
            }
        }

        @Override
        public void setTableImageOnClick(View aView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (aView != null));
            ImageView imageView = (ImageView) aView.getTag(R.id.tag_image_view_main);
            if (imageView != null) {
                showImageView(imageView, false);
            }
        }

        @Override
        public void showFixedImage(ImageView aImageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = " + (aImageView == null));
            if (aImageView == null) {
                return;
            }


            String aFileID = (String) aImageView.getTag(R.id.tag_fixed_img_file_id);
            // A fixed image without a file ID is left blank.
            if (aFileID == null || aFileID.equalsIgnoreCase("")) {
                return;
            }

            String aFilePath = imageFileUtility.getBigPhotoPath() + "/" + aFileID;

            ItemFormAttach aFormAtt = new ItemFormAttach();
            aFormAtt.setFile_id(aFileID);
            aFormAtt.setForm_sn(itemFormData.getForm_sn());
            aFormAtt.setForm_id(itemFormData.getForm_id());
            aFormAtt.setReply_user_id(itemFormData.getReply_user_id());
            aFormAtt.setAtt_path(aFileID);
            aFormAtt.setAtt_url(AppUtility.dataprocess.getFileUrl(aFileID));
            aFormAtt.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));
            aFormAtt.setAtt_desc("");
            aFormAtt.setApp_is_download("N");
            aFormAtt.setApp_is_download_tb("N");
            aFormAtt.setApp_is_upload("Y");
            aFormAtt.setApp_sourcepath("");

            // When the big photo is already on disk, the attachment is marked downloaded and shown
            // at once.
            if (ImageFileUtility.fileExists(aFilePath)) {
                aImageView.setImageDrawable(imageFileUtility.getSmallDrawable(aFileID));

                aFormAtt.setApp_is_download("Y");
                aFormAtt.setApp_is_download_tb("Y");
            } else {
                // Not on disk yet: queue it for loading
                ItemLoadImage mItemLoadImage = new ItemLoadImage();
                mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                mItemLoadImage.setItemAtt(aFormAtt);
                mItemLoadImage.setView(aImageView);

                try {
                    // The drawables are fetched only to detect memory exhaustion. The result
                    // decides the initial loading status and is otherwise discarded.
                    ContextCompat.getDrawable(mContext, R.drawable.loadingimg);
                    mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                } catch (OutOfMemoryError err) {
                    ContextCompat.getDrawable(mContext, R.drawable.loadfail);
                    mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                }
                // The load ID is the item's index in lstItemLoadImage, taken before the add, so it
                // matches the list position.
                aImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                lstItemLoadImage.add(mItemLoadImage);
            }

            // The attachment is tagged in both branches, so later clicks and clears can find it.
            aImageView.setTag(R.id.tag_image_data, aFormAtt);
        }

        @Override
        public void showImageItem(View aView, String aFileID) {
            ImageView mImageViewMain = (ImageView) aView.getTag(R.id.tag_image_view_main);
            if (mImageViewMain != null) {
                ImageView mImageViewDelicon = (ImageView) mImageViewMain.getTag(R.id.tag_image_view_delicon);
                TextView mTextViewText = (TextView) mImageViewMain.getTag(R.id.tag_image_view_text);
                TextView mTextViewOriginal = (TextView) mImageViewMain.getTag(R.id.tag_image_view_original);

                ItemFormAttach aItemAttach = null;
                // The lookup order is the form attachment list, then the view tag, then the cache
                // or base database.
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    aItemAttach = null;
                    if (lstFormAttach != null) {
                        for (ItemFormAttach tmItemAttach : lstFormAttach) {
                            if (tmItemAttach.getFile_id().equalsIgnoreCase(aFileID)) {
                                aItemAttach = tmItemAttach;
                                break;
                            }
                        }
                    }

                    // Fall back to the view's tag, then the database
                    if (aItemAttach == null) {
                        aItemAttach = (ItemFormAttach) mImageViewMain.getTag(R.id.tag_image_data);

                        if (aItemAttach == null) {
                            if (isCrashRecover) {
                                aItemAttach = AppUtility.cacheDBHelper.getCacheFormAttach(aFileID);
                            } else {
                                aItemAttach = AppUtility.baseDBHelper.getFormAttach(aFileID);
                            }
                        }
                    }


                }

                if (aItemAttach != null && imageFileUtility != null) {
                    mImageViewMain.setTag(R.id.tag_image_data, aItemAttach.buildClone());
                    mImageViewMain.setImageDrawable(imageFileUtility.getSmallDrawable(aItemAttach.getAtt_path()));

                    if (mImageViewDelicon != null) {
                        mImageViewDelicon.setVisibility(View.VISIBLE);
                    }
                    if (mTextViewText != null) {
                        mTextViewText.setVisibility(View.GONE);
                    }
                    if (mTextViewOriginal != null) {
                        // The "original" label is shown only for photos kept at full size.
                        if (imageFileUtility.isOriginalBigPhoto(aItemAttach.getAtt_path())) {
                            mTextViewOriginal.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewOriginal.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mImageViewMain.setTag(R.id.tag_image_data, null);
                    mImageViewMain.setImageDrawable(null);

                    if (mImageViewDelicon != null) {
                        mImageViewDelicon.setVisibility(View.GONE);
                    }
                    if (mTextViewText != null) {
                        mTextViewText.setVisibility(View.VISIBLE);
                    }
                    if (mTextViewOriginal != null) {
                        mTextViewOriginal.setVisibility(View.GONE);
                    }
                }

                // setReadOnly: Disable
                if (mImageViewMain.getTag(R.id.tag_item_isReadonly) != null && (boolean) mImageViewMain.getTag(R.id.tag_item_isReadonly)) {
                    if (mImageViewDelicon != null) {
                        mImageViewDelicon.setVisibility(View.GONE);
                    }
                    if (mTextViewText != null) {
                        mTextViewText.setVisibility(View.GONE);
                    }

                    if (aItemAttach != null) {
                        aView.setEnabled(true);
                    } else {
                        aView.setEnabled(false);
                    }
                }

            }
        }

        @Override
        public void showTableFileItem(View aView, String aTableSN, String aFileID, boolean isCache) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.aFileID=" + aFileID);
            View vwBtnAdd = (LinearLayout) aView.getTag(R.id.tag_file_view_main_obj);
            if (vwBtnAdd != null) {
                View mTextViewFadd = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_hint_obj);
                ImageView mImageViewFdel = (ImageView) vwBtnAdd.getTag(R.id.tag_file_view_delicon_obj);
                TextView mTextViewFname = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_filename_obj);
                TextView mTextViewFsize = (TextView) vwBtnAdd.getTag(R.id.tag_file_view_filesize_obj);

                ItemAppFile mItemAppFile = null;
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    // Same split as setFileItemObject: ID, name and size by index.
                    String[] aFileValArr = dynamicDataObject.splitValue(aFileID);

                    String aFileID2 = "";
                    if (aFileValArr != null) {
                        aFileID2 = aFileValArr[0];
                    }

                    // Each table keeps its own file list, created on first use and written back to
                    // the map below.
                    List<ItemAppFile> lstItemAppFile = null;
                    if (mapTableItemAppFile.containsKey(aTableSN)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.containsKey(aTableSN)=" + aTableSN);
                        lstItemAppFile = mapTableItemAppFile.get(aTableSN);
                    } else {
                        lstItemAppFile = new ArrayList<>();
                    }

                    mItemAppFile = null;
                    int aArrIdx = -1;

                    for (int i = 0; i < lstItemAppFile.size(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemAppFile.getFile_id()=" + lstItemAppFile.get(i).getFile_id());
                        if (lstItemAppFile.get(i).getFile_id().equalsIgnoreCase(aFileID2)) {
                            mItemAppFile = lstItemAppFile.get(i);
                            aArrIdx = i;
                            break;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (mItemAppFile == null));

                    // Fall back to the view's tag, then the database
                    if (mItemAppFile == null) {
                        mItemAppFile = (ItemAppFile) aView.getTag(R.id.tag_file_view_filedata);

                        if (mItemAppFile == null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                            if (isCache) {
                                mItemAppFile = AppUtility.cacheDBHelper.getCacheAppFile(aFileID2);
                            } else {
                                mItemAppFile = AppUtility.baseDBHelper.getAppFile(aFileID2);
                            }

                            if (mItemAppFile == null) {
                                mItemAppFile = new ItemAppFile();
                                mItemAppFile.setFile_id(aFileValArr[0]);
                                mItemAppFile.setFile_name(aFileValArr[1]);
                                mItemAppFile.setFile_size(aFileValArr[2]);
                                mItemAppFile.setAtt_url(AppUtility.dataprocess.getFileUrl(aFileValArr[0]));
                                mItemAppFile.setAtt_desc("");
                                mItemAppFile.setFile_cache_path("");

                                mItemAppFile.setFile_job_sn(strJobSN);
                                mItemAppFile.setFile_trace_sn("");
                                mItemAppFile.setFile_form_sn(strFormSN);
                                mItemAppFile.setFile_form_id(strFormID);

                                mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                mItemAppFile.setApp_orderby(0);
                                mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                            }
                        }
                    }

                    // A known file replaces its own entry, so repeated display does not add
                    // duplicates. An unknown file is appended.
                    if (aArrIdx == -1) {
                        lstItemAppFile.add(mItemAppFile);
                    } else {
                        lstItemAppFile.set(aArrIdx, mItemAppFile);
                    }

                    mapTableItemAppFile.put(aTableSN, lstItemAppFile);
                }

                if (mItemAppFile != null && imageFileUtility != null) {
                    aView.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                    aView.setEnabled(true);

                    if (mTextViewFname != null) {
                        mTextViewFname.setText(mItemAppFile.getFile_name());
                        mTextViewFname.setVisibility(View.VISIBLE);
                    }

                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.GONE);
                    }
                    vwBtnAdd.setVisibility(View.VISIBLE);
                } else {
                    aView.setTag(R.id.tag_file_view_filedata, null);
                    // Without a file the view is disabled and the add hint is hidden, so table
                    // file cells cannot attach from here.
                    aView.setEnabled(false);

                    if (mImageViewFdel != null) {
                        mImageViewFdel.setVisibility(View.GONE);
                    }
                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.GONE);
                    }
                    if (mTextViewFname != null) {
                        mTextViewFname.setText("");
                    }
                    if (mTextViewFsize != null) {
                        mTextViewFsize.setText("");
                    }

                    vwBtnAdd.setVisibility(View.INVISIBLE);
                }

                // setReadOnly: Disable
                if (aView.getTag(R.id.tag_item_isReadonly) != null && (boolean) aView.getTag(R.id.tag_item_isReadonly)) {
                    if (mImageViewFdel != null) {
                        mImageViewFdel.setVisibility(View.GONE);
                    }
                    if (mTextViewFadd != null) {
                        mTextViewFadd.setVisibility(View.GONE);
                    }

                    if (mItemAppFile != null) {
                        aView.setEnabled(true);
                    } else {
                        aView.setEnabled(false);
                    }
                }

            }
        }

        @Override
        public void showTableImageItem(View aView, String aTableSN, String aFileID, boolean isCache) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.aFileID=" + aFileID);
            ImageView mImageViewMain = (ImageView) aView.getTag(R.id.tag_image_view_main);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.imageView is null=" + (mImageViewMain == null));

            if (mImageViewMain != null) {
                ItemFormAttach itemFormAttach = null;
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {

                    // Each table keeps its own attachment list. Only found attachments are stored,
                    // so a missing file ID leaves the map unchanged.
                    List<ItemFormAttach> lstTableAttach = null;
                    if (mapTableAttach.containsKey(aTableSN)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.containsKey(aTableSN)=" + aTableSN);
                        lstTableAttach = mapTableAttach.get(aTableSN);
                    } else {
                        lstTableAttach = new ArrayList<>();
                    }

                    itemFormAttach = null;
                    int aArrIdx = -1;

                    for (int i = 0; i < lstTableAttach.size(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAttach.getFile_id()=" + lstTableAttach.get(i).getFile_id());
                        if (lstTableAttach.get(i).getFile_id().equalsIgnoreCase(aFileID)) {
                            itemFormAttach = lstTableAttach.get(i);
                            aArrIdx = i;
                            break;
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach is null=" + (itemFormAttach == null));

                    if (itemFormAttach == null) {
                        // Fall back to the view's tag, then the database
                        itemFormAttach = (ItemFormAttach) mImageViewMain.getTag(R.id.tag_image_data);

                        if (itemFormAttach == null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get itemFormAttach from DB");
                            if (isCache) {
                                itemFormAttach = AppUtility.cacheDBHelper.getCacheFormAttach(aFileID);
                            } else {
                                itemFormAttach = AppUtility.baseDBHelper.getFormAttach(aFileID);
                            }
                        }
                    }

                    if (itemFormAttach != null) {
                        // Replaces in place when already listed; otherwise appends, keeping one
                        // entry per file ID.
                        if (aArrIdx == -1) {
                            lstTableAttach.add(itemFormAttach);
                        } else {
                            lstTableAttach.set(aArrIdx, itemFormAttach);
                        }

                        mapTableAttach.put(aTableSN, lstTableAttach);
                    }
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach2 is null=" + (itemFormAttach == null));

                if (itemFormAttach != null && imageFileUtility != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Set itemFormAttach=" + itemFormAttach.getAtt_path());
                    mImageViewMain.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                    mImageViewMain.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                } else {
                    mImageViewMain.setTag(R.id.tag_image_data, null);
                    mImageViewMain.setImageDrawable(null);
                }

                // setReadOnly: Disable
                if (mImageViewMain.getTag(R.id.tag_item_isReadonly) != null && (boolean) mImageViewMain.getTag(R.id.tag_item_isReadonly)) {
                    if (itemFormAttach != null) {
                        aView.setEnabled(true);
                    } else {
                        aView.setEnabled(false);
                    }
                }

            }
        }
    };

    ActivityResultLauncher<Intent> mGetResult;
    public report_JDCAttendance() {
        lstNewFile = new ArrayList<String>();
        isOriginal_g=false;
        isFromCamera=true;
        isReLoginCall=false;
        isGetInfoByEXIF=false;
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it is done in the constructor. Only result code 1100 with non-null data is handled;
        // other results are ignored.
        mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    if (resultCode == AppConfig.ACT_VIDEO_RECORD) {
                        if (null != data) {
                            runGetFileItem(data);
                            // runGetFileItem receives the intent before it is stored in
                            // intentResult, so that code still sees the previous value.
                            intentResult=data;
                        }
                    }
                });
    }

    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

    private Handler handler_Dialog = new Handler() {
        @Override
        public void handleMessage(Message message) {
            hideSoftInputWindow();
            Bundle data = message.getData();
            // What 2001 means an item was chosen from the dialog, and what 2004 only dismisses it.
            if (message.what == 2001) {
                if (alertdig != null) {
                    alertdig.dismiss();
                }
                ItemListData itemListData = ItemListData.convStringToItem(data.getString("data"));
                // options "2" and "3" keep the original image
                isOriginal_g = itemListData.getKey().equalsIgnoreCase("2") || itemListData.getKey().equalsIgnoreCase("3");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal_g);
                if (itemListData.getKey().equalsIgnoreCase("0") || itemListData.getKey().equalsIgnoreCase("2")) {
                    // The camera path needs mounted external storage. Without it the user gets a
                    // message instead of the camera.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        doTakePhoto();
                    } else {
                        showOther(mContext.getResources().getString(R.string.schedule_note_photo_msgtitle),
                                mContext.getResources().getString(R.string.schedule_note_photo_err_without_sd));
                    }
                } else if (itemListData.getKey().equalsIgnoreCase("1") || itemListData.getKey().equalsIgnoreCase("3")) {
                    doPickPhotoFromGallery();
                }
            } else if (message.what == 2004) {
                if (alertdig != null) {
                    alertdig.dismiss();
                }
            }
        }
    };

    private Handler handler_file_picker_Dialog = new Handler() {
        @Override
        public void handleMessage(Message message) {
            hideSoftInputWindow();
            Bundle data = message.getData();
            if (message.what == 2001) {
                if (alertdig != null) {
                    alertdig.dismiss();
                }
                // Key "1" opens the file selector; any other key records a video.
                if (ItemListData.convStringToItem(data.getString("data")).getKey().equalsIgnoreCase("1")) {
                    showFileSelect();
                } else {
                    doTakeVideo();
                }
            } else if (message.what == 2004) {
                if (alertdig != null) {
                    alertdig.dismiss();
                }
            }
        }
    };

    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {
        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An incomplete DB download takes priority over every other outcome. The
                    // progress dialog is closed and a download error is shown, and the data is not
                    // displayed.
                    if (AppUtility.baseDBHelper.isFormDbUpdateNeeded(gsG_Form_id, true)) {
                        if (rateDialog != null && rateDialog.isShowing()) {
                            rateDialog.dismiss();
                        }
                        showExtendErrorFromDownLoad("");
                        return;
                    }
                    // When items were not found, only that list is shown and the rate dialog is
                    // left open.
                    if (lstErrorItemNotFound != null && lstErrorItemNotFound.size() > 0) {
                        dynamicDataObject.showItemNotFound(lstErrorItemNotFound);
                        return;
                    }
                    showData(ApiJobStatus.syncDB.name());
                    if (rateDialog != null && rateDialog.isShowing()) {
                        rateDialog.dismiss();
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
        public void onDownLoadFail(String fileId, ItemAppStatus status) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void onDownLoadFinish(String fileId, ItemAppStatus status) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus status) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> list) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode code, ItemAppStatus mItemAppStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Even without a network, an already downloaded DB file is swapped in, and the
                    // data is shown from there.
                    if (AppUtility.baseDBHelper.hasDownloadedDBFile(gsG_Form_id)) {
                        swapDBFile(gsG_Form_id);
                        return;
                    }
                    if (rateDialog != null && rateDialog.isShowing()) {
                        rateDialog.dismiss();
                    }
                    // The failure toast appears only in sync-only mode and only for status "-1".
                    if (isOnlySyncDB && mItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                        showToast(mItemAppStatus.getMsg(), 17);
                    }
                    showData(ApiJobStatus.syncDB.name());
                }
            });
        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            reLoginBack(mContext, handler, false, isReLoginCall);
        }

        @Override
        public void setRate(int rate, AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + rate);
            if (rateDialog != null) {
                if (rateDialog.isShowing()) {
                    rateDialog.updateRate(code, rate);
                    return;
                }
                // The first rate update opens the progress dialog, and later updates only refresh
                // it. Other loading indicators are cleared when the dialog opens.
                rateDialog.showRate("", code, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, rate);
                clearAllLoading();
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            if (rateDialog != null && rateDialog.isShowing()) {
                rateDialog.finishRate(code);
            }
        }
    };

    private void addHighPriorityDownloadDBFile(String fileId) {
        addHighPriorityDownload(fileId);
    }

    /**
     * Validates the picked or captured image, compresses a large copy (at most 1080x1080, quality
     * 70) and a 180x320 thumbnail under the same UUID file name, then records it as the current
     * attachment. Returns an empty string on success, otherwise a user-facing error message.
     */
    private String addImage(String strImagePath) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"addImage");
        String strErrMsg = "";
        String strFileExt = "";
        File fileOriginalPhoto=null;

        // Without the utility there is nowhere to write the big and small copies, so this returns
        // a system error tagged "(im)".
        if (imageFileUtility==null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"addImage.imageFileUtility==null");
            return mContext.getResources().getString(R.string.err_System_default)+"(im)";
        }

        if (isEmptyString(strImagePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"addImage.isEmptyString(strImagePath)");
            return mContext.getResources().getString(R.string.err_System_default)+"(path)";
        }

        //============================================================================
        //  檢查照片檔名,格式是否符合
        //============================================================================
        boolean bUriOfContent = MediaUtilsDependence.isNonNullContentUri(strImagePath);
        Uri imageUri=null;
        File sourceImageFile=null;
        if (bUriOfContent) {
            imageUri = Uri.parse(strImagePath);
        }else{
            sourceImageFile = new File(strImagePath);
            imageUri=Uri.fromFile(sourceImageFile);
        }
            // Asks the media scanner to index the source so it shows up in gallery and media
            // queries. This runs for every path, including ones that later fail the format check.
            Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri); //转换为媒体文件
            sendBroadcast(mediaScanIntent);// 发送广播
        // strErrMsg is still empty at this point; each later stage runs only while no earlier
        // stage has set an error, and the first error is what gets returned.
        if (isEmptyString(strErrMsg)) {
            if (bUriOfContent) {

                String strMimeType = "";
                // The MIME type is looked up only on API 29 and above. On older devices it stays
                // empty and is then checked against the white list as an empty string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    strMimeType = new ScopedMediaProvider(this).getMimeType(imageUri);
                }
                boolean bMimeTypeInWhiteList = MediaUtilsDependence.isMimeTypeInWhiteList(strMimeType);
                if (!bMimeTypeInWhiteList) {
                    strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose,
                        TAG + ".onActivityResult.mimeType", strMimeType);
            }else {
                // The whole path is upper-cased before the extension check, so ".jpg" and ".JPG"
                // are treated the same. Only the part after the last dot is kept as the extension.
                strFileExt = strImagePath.toUpperCase();
                int id = strFileExt.lastIndexOf(".");
                // A dot at index 0 or no dot at all means there is no usable extension, and this
                // is reported as a format error.
                if (id > 0) {
                    if (MediaUtilsDependence.isWhiteListedExtension(strFileExt)) {
                        strFileExt = strFileExt.substring(id + 1);
                    } else {
                        strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                                MediaUtilsDependence.getWhiteListForExtString());
                    }
                } else {
                    strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose,
                        TAG + ".onActivityResult.strFileExt", strFileExt);
            }
        }

        //============================================================================
        //  進行附件產生
        //============================================================================
        String strAttID = UUID.randomUUID().toString();
        // For content URIs strFileExt is never filled in, so the attachment name ends with a bare
        // dot (for example "uuid."). For file paths it is the upper-cased extension, such as
        // "JPG".
        String strAttFileName = strAttID + "." + strFileExt;
        String strSaveName = imageFileUtility.getBigPhotoPath() + "/" + strAttFileName;
        String strThumbName = imageFileUtility.getSmallPhotoPath() + "/" + strAttFileName;


        TraceUtility.traceData(TraceUtility.TraceType.verbose,
                TAG, "addImage.strAttFileName=" + strAttFileName);

        // Compression runs only when the format check passed. An OutOfMemoryError from decoding a
        // large image is caught here and turned into a user message instead of crashing the
        // activity.
        if (isEmptyString(strErrMsg)) {
            try {
                // ============================================================================
                // 開始壓縮大張附件圖檔
                // ============================================================================
                AppUtility.dataprocess.compressImage(mContext, strImagePath,strSaveName, 1080, 1080, 70,isOriginal_g, infoItemAppWaterMarkData, isGetInfoByEXIF,isFromCamera);
                // The thumbnail is built from the compressed big copy, not from the source, so it
                // reflects any scaling or watermark applied there.
                fileOriginalPhoto=new File(strSaveName);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.縮檔處理=" + String.valueOf(fileOriginalPhoto.length()));

                // ============================================================================
                // 開始壓縮縮圖
                // ============================================================================
                AppUtility.dataprocess.compressThumbnail(mContext, fileOriginalPhoto.getAbsolutePath(), strThumbName, 180, 320, 70, false);
            } catch (OutOfMemoryError e) {
                strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }

        if (isEmptyString(strErrMsg)) {

            float dSize=0;
            if (fileOriginalPhoto!=null) {
                dSize = fileOriginalPhoto.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(dSize));
            }
            // Rejects an empty output file as well as anything over 20 MB; 20 * 1024 * 1024 =
            // 20,971,520 bytes. A zero size also covers the case where compression never produced
            // the file, since File.length() returns 0 for a missing file.
            if (dSize == 0 || (dSize > (1024 * 1024 * 20))) {
                strErrMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
                        FileUtility.formatFileSize(20L*1024*1024));

                //刪大、小圖
                ImageFileUtility.deleteFile(strSaveName);

                ImageFileUtility.deleteFile(strThumbName);
            }
        }
        //============================================================================
        //  儲存附件資訊
        //============================================================================
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strErrMsg=" + strErrMsg);

        // The attachment starts out marked as downloaded locally ("Y") and not yet uploaded ("N").
        // Its att_path is only the file name; the big and small directories are resolved by
        // imageFileUtility.
        if (isEmptyString(strErrMsg)) {
            gItemFormAttach = new ItemFormAttach();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach Add");
            gItemFormAttach.setFile_id(strAttID);
            gItemFormAttach.setForm_sn(itemFormData.getForm_sn());
            gItemFormAttach.setForm_id(itemFormData.getForm_id());
            gItemFormAttach.setReply_user_id(itemFormData.getReply_user_id());

            gItemFormAttach.setAtt_path(strAttFileName);
            gItemFormAttach.setAtt_url("");
            gItemFormAttach.setAtt_thumbnail("");
            gItemFormAttach.setAtt_desc("");

            gItemFormAttach.setApp_is_download_tb("Y");
            gItemFormAttach.setApp_is_download("Y");
            gItemFormAttach.setApp_is_upload("N");
            gItemFormAttach.setApp_imagesize(fileOriginalPhoto.length());
            gItemFormAttach.setApp_sourcepath(strImagePath);

            // Keeps track of file names created in this session.
            lstNewFile.add(gItemFormAttach.getAtt_path());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach to lstNewFile");

            // The view update is posted to the UI thread because addImage may be called from a
            // worker thread. It re-checks the fields for null because they may change before the
            // runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting Start");
                    if (gItemFormAttach != null && imageFileUtility != null && mImageViewPhoto != null) {
                        // A clone is stored in the view tag, so later reassignment of
                        // gItemFormAttach does not change the data already bound to the view.
                        mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                        mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));

                        // These tags must have been set on mImageViewPhoto when it was built, or
                        // the setVisibility calls below throw.
                        ImageView imageViewDelIcon = ((ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon));
                        TextView textViewMsg = ((TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text));
                        TextView textViewOriginal = ((TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original));

                        //設定顯示與否
                        imageViewDelIcon.setVisibility(View.VISIBLE);
                        textViewMsg.setVisibility(View.GONE);
                        if (imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path()))
                            textViewOriginal.setVisibility(View.VISIBLE);
                        else
                            textViewOriginal.setVisibility(View.GONE);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting End");

                    }
                }
            });
        }
        return strErrMsg;
    }
// 暫存取得的FormID for 使用回調方法帶入
    private String gsG_Form_id = "";

    /**
     * Bundles the current form, row and section data and opens the batch page.
     *
     * @param nowItemDynamicTableRow current row
     * @param nowDynamicSection      current section
     */
    private void bundleDataByDb(boolean bBatchAdd, ItemDynamicTableRow nowItemDynamicTableRow, ItemDynamicSections nowDynamicSection, boolean isHiddenDel, boolean isFlow, boolean isAdd, String sfshowserial, HashMap<String, ItemDynamicTable> mapIn, Map<String, List<ItemFormAttach>> mapInAttach, Map<String, List<ItemAppFile>> mapInApp) {
        // Clears any previous bundle first, so keys left by an earlier launch do not leak into
        // this one.
        clearBundleData();
        List btList = new ArrayList<>();

        if (itemFormData != null) {
            btList.add(appMain.createTransaction("BUNDLE_FORM_SN", itemFormData.getForm_sn()));
            btList.add(appMain.createTransaction("BUNDLE_FORM_ID", itemFormData.getForm_id()));
            btList.add(appMain.createTransaction("BUNDLE_REPLY_USER_ID", itemFormData.getReply_user_id()));
        }

        btList.add(appMain.createTransaction("BUNDLE_FORM_TYPE", strFormtype));
        btList.add(appMain.createTransaction("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name()));
        btList.add(appMain.createTransaction("BUNDLE_IMG_FORDER", strFormID));

        btList.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(nowItemDynamicTableRow)));
        btList.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(nowDynamicSection)));
        btList.add(appMain.createTransaction("BUNDLE_DYNAMIC_HIDDEN_DEL", String.valueOf(isHiddenDel)));

        btList.add(appMain.createTransaction("BUNDLE_ISFLOW", String.valueOf(isFlow)));

        btList.add(appMain.createTransaction("BUNDLE_F_SHOW_SERIAL", sfshowserial));
        btList.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
        btList.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        // The current section is dereferenced here without a null check, so the caller must always
        // pass a section.
        String sbuSection = nowDynamicSection.getSection_sn();

        // When no map is passed, only the current section's entry is bundled. The entry is built
        // from mapTableValue, and its value may be null if the section has no table yet. The same
        // fallback rule applies to the attachment and app-file maps below.
        if (mapIn == null) {
            HashMap<String, ItemDynamicTable> addMap = new HashMap<>();
            addMap.put(sbuSection, mapTableValue.get(sbuSection));
            mapIn = addMap;
        }

        String sMapTableValue = ItemDynamicTable.convMapToString(mapIn);
        btList.add(appMain.createTransaction("BUNDLE_F_DATA_ADD", sMapTableValue));

        if (mapInAttach == null) {
            Map<String, List<ItemFormAttach>> add = new HashMap<>();
            add.put(sbuSection, mapTableAttach.get(sbuSection));
            mapInAttach = add;
        }

        btList.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapInAttach)));

        if (mapInApp == null) {
            Map<String, List<ItemAppFile>> add = new HashMap<>();
            add.put(sbuSection, mapTableItemAppFile.get(sbuSection));
            mapInApp = add;
        }

        btList.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapInApp)));

        ItemAppFormKey item_form_data = new ItemAppFormKey();
        item_form_data.setForm_id(strFormID);
        item_form_data.setForm_sn(strFormSN);
        item_form_data.setReply_user_id(appMain.systemSettings.getUserId());
        item_form_data.setJob_sn(strJobSN);

        btList.add(appMain.createTransaction("BUNDLE_ITEM_FORM_DATA", ItemAppFormKey.convItemToString(item_form_data)));

        // The batch crash-cache flag is added only for batch adds; otherwise the key is absent
        // rather than false.
        if (bBatchAdd) {
            btList.add(appMain.createTransaction("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(true)));
        }

        // Only attachments referenced by the current row's ImageItem columns are bundled. A column
        // matches the first attachment whose file_id equals its value, ignoring case. The key is
        // written only when the row is not null, even if no attachment matches, so an empty list
        // may be sent.
        if (mapInAttach.containsKey(nowDynamicSection.getSection_sn())) {
            if (nowItemDynamicTableRow != null) {
                List<ItemFormAttach> nowItemFormAttach = mapInAttach.get(nowDynamicSection.getSection_sn());
                List<ItemFormAttach> bundleFormImageDatas = new ArrayList<>();
                if (nowItemDynamicTableRow.getRow_col() != null) {
                    if (nowItemFormAttach != null) {
                        for (ItemDynamicTableCol col : nowItemDynamicTableRow.getRow_col()) {
                            if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem) {
                                if (col.getCol_value() != null) {
                                    for (ItemFormAttach updateFormImageData : nowItemFormAttach) {
                                        if (col.getCol_value().equalsIgnoreCase(updateFormImageData.getFile_id())) {
                                            bundleFormImageDatas.add(updateFormImageData);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                btList.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(bundleFormImageDatas)));
            }
        }

        // FileItem columns are matched through isFirstValueEqual rather than a plain equality
        // check. Only the first matching file for each column is kept.
        if (mapInApp.containsKey(nowDynamicSection.getSection_sn())) {
            if (nowItemDynamicTableRow != null) {
                List<ItemAppFile> nowItemFormAttach = mapInApp.get(nowDynamicSection.getSection_sn());
                List<ItemAppFile> bundleFormImageDatas = new ArrayList<>();
                if (nowItemDynamicTableRow.getRow_col() != null) {
                    if (nowItemFormAttach != null) {
                        for (ItemDynamicTableCol col : nowItemDynamicTableRow.getRow_col()) {
                            if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem) {
                                if (col.getCol_value() != null) {
                                    for (ItemAppFile updateFormImageData : nowItemFormAttach) {
                                        if (dynamicDataObject.isFirstValueEqual(col.getCol_value(), updateFormImageData.getFile_id())) {
                                            bundleFormImageDatas.add(updateFormImageData);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                btList.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(bundleFormImageDatas)));
            }
        }

        // Stores the on-screen item values before the batch page opens, so that section data
        // collected below reflects what the user has entered.
        dynamicDataObject.storeItemValues(lstObject);

        // Stays 0 when the section has no table or no rows. On ADD it becomes the row count, so
        // adding to a section with 3 rows passes index 3, the slot just past the last row.
        int nowIndex = 0;
        if (isAdd) {
            btList.add(appMain.createTransaction("BUNDLE_ACTION", "ADD"));
            if (mapTableValue.containsKey(nowDynamicSection.getSection_sn())) {
                ItemDynamicTable itemCorDynamicTable = mapTableValue.get(nowDynamicSection.getSection_sn());
                if (itemCorDynamicTable != null)
                    if (itemCorDynamicTable.getTb_row() != null) {
                        nowIndex = itemCorDynamicTable.getTb_row().size();
                    }
            }
        } else {
            btList.add(appMain.createTransaction("BUNDLE_ACTION", "UPD"));
            if (mapTableValue.containsKey(nowDynamicSection.getSection_sn())) {
                ItemDynamicTable itemCorDynamicTable = mapTableValue.get(nowDynamicSection.getSection_sn());
                if (itemCorDynamicTable != null)
                    if (itemCorDynamicTable.getTb_row() != null) {
                        // index of the matching row, or the row count when none matches
                        int idx = 0;
                        // Returns the position of the first row whose row_id matches the current
                        // row, ignoring case; if none matches, idx ends at the row count. Example:
                        // rows A, B, C and current row B give 1, and current row D gives 3. The
                        // current row must not be null here, or the comparison throws.
                        for (ItemDynamicTableRow itr : itemCorDynamicTable.getTb_row()) {
                            if (itr.getRow_id().equalsIgnoreCase(nowItemDynamicTableRow.getRow_id())) {
                                break;
                            }
                            idx++;
                        }
                        nowIndex = idx;
                    }
            }
        }

        btList.add(appMain.createTransaction("BUNDLE_ROW_INDEX", String.valueOf(nowIndex)));
        btList.add(appMain.createTransaction("BUNDLE_JOBSN", strJobSN));
        HashMap datas = dynamicDataObject.collectSectionData(nowDynamicSection);
        btList.add(appMain.createTransaction("BUNDLE_EXTEND_ARGS_VALUE", ItemShowData.convMapToString(datas)));

        appMain.launchActivity(report_dynamicpage_batch.TAG, btList, false, 0);
    }

    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }

    /**
     * Call calc leave hours task.
     */
//呼用計算請假時間WS
    private void callCalcLeaveHoursTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Every calc field must have been registered in mapCalcObject. A missing key
                // unboxes null and throws. Each registered object must also be an EditText, or the
                // cast fails. This runs on the UI thread because it reads EditText content.
                EditText eUser = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_User)).getObject();
                EditText eS = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();
                EditText eE = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_E)).getObject();
                EditText eHrs = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject();
                ParamCalcLeaveHours paramCalcLeaveHours = new ParamCalcLeaveHours();

                paramCalcLeaveHours.setEmployee_id(eUser.getText().toString());
                paramCalcLeaveHours.setSt_dttm(eS.getText().toString());
                paramCalcLeaveHours.setEd_dttm(eE.getText().toString());

                // procAttendFormDataTask is reassigned on each call, so only the most recent calc
                // task stays referenced. The task code tells the shared result handler which
                // calculation replied.
                procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CalcLeaveHours);
                procAttendFormDataTask.execute(ParamCalcLeaveHours.convItemToString(paramCalcLeaveHours));

            }
        });
    }

    /**
     * Call calc ot hours task.
     */
//呼用計算加班時間WS
    private void callCalcOTHoursTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Uses the same rules as the leave calculation: all four overtime field keys must
                // be present in mapCalcObject and must map to EditText objects.
                EditText eUser = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_User)).getObject();
                EditText eDate = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();
                EditText eS = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_S)).getObject();
                EditText eE = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_E)).getObject();
                ParamCalcOTHours paramCalcOTHours = new ParamCalcOTHours();

                paramCalcOTHours.setEmployee_id(eUser.getText().toString());
                paramCalcOTHours.setOt_date(eDate.getText().toString());
                paramCalcOTHours.setSt_time(eS.getText().toString());
                paramCalcOTHours.setEd_time(eE.getText().toString());
                procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_CalcOTHours);
                procAttendFormDataTask.execute(ParamCalcOTHours.convItemToString(paramCalcOTHours));

            }
        });
    }

    /***
     * Copy file in SD card to Cache folder.
     * @param mContext      context
     * @param itemAppFile   附檔資料
     * @param strFilePath   SD卡檔案路徑
     * @return              是否複製完成
     */
    private boolean callCopyAttachToCache(Context mContext, ItemAppFile itemAppFile, String strFilePath) {
        boolean isSuccess = false;

        // Returns false when the source path does not exist or the copy fails. The cache copy is
        // keyed by file id and file name.
        if (ImageFileUtility.fileExists(strFilePath)) {
            if (imageFileUtility.copyFileToCache(mContext, itemAppFile.getFile_id(), itemAppFile.getFile_name(), strFilePath)) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * 下載附件
     *
     * @param item
     */
    private void callDownloadAttach(ItemAppFile item) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String att_url = item.getAtt_url();
        String cache_file = ImageFileUtility.getFilePathInCache(mContext, item.getFile_id(), item.getFile_name());
        // Arguments are passed to the download task in the order url, file id, then target cache
        // path.
        String strMethod[] = {att_url, item.getFile_id(), cache_file};

        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(strMethod);
    }

    /**
     * 附件處理
     *
     * @param item
     */
    private void callFileProcess(ItemAppFile item) {
        String strErrorMsg = "";
        if (item != null) {
            String itemFilePath = item.getFile_source_path();
            String cacheFilePath = item.getFile_cache_path();
            String fileName = item.getFile_name();
            String file_id = item.getFile_id();

            boolean isSuccess = false;
            // Order of preference: existing cache copy, then the source path, then the stored
            // cache path, then a download. A download returns early because its result arrives
            // asynchronously, so no toast or action is shown here. If none of these apply, the
            // user gets the processing-error toast.
            boolean isFileExist = ImageFileUtility.checkFileInCache(mContext, file_id, fileName);

            // 判斷 first cache,second source path,cache path
            if (isFileExist) {
                isSuccess = true;
            } else {
                if (!isEmptyString(itemFilePath) && ImageFileUtility.fileExists(itemFilePath)) {
                    isSuccess = callCopyAttachToCache(mContext, item, itemFilePath);
                } else if (!isEmptyString(cacheFilePath) && ImageFileUtility.fileExists(cacheFilePath)) {
                    isSuccess = callCopyAttachToCache(mContext, item, cacheFilePath);
                } else if (!isEmptyString(item.getAtt_url())) {
                    callDownloadAttach(item);
                    return;
                }
            }

            if (isSuccess) {
                showAttachAction(mContext, item);
            } else {
                strErrorMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            strErrorMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }

        if (!isEmptyString(strErrorMsg)) {
            showToast(strErrorMsg);
        }

    }

    /**
     * 存檔(儲存圖片至Download folder)
     *
     * @param itemFileActionKey
     */
    private String callSaveFileToSDCardDownload(ItemAppFile itemFileActionKey) {
        // msg
        String strMsg = "";
        // file name cache path
        String strCacheFilePath = ImageFileUtility.getFilePathInCache(mContext, itemFileActionKey.getFile_id(), itemFileActionKey.getFile_name());

        // 儲存
        ItemAppStatus status = saveFileToSDCardDownload(mContext, strCacheFilePath, itemFileActionKey.getFile_name(), handler_SaveFile);

        // 顯示
        if (status != null) {
            // A status of "-1" returns its message to the caller instead of showing it. A status
            // of "0" shows a dialog and returns an empty string. A null status, or any other
            // status, also returns an empty string.
            if (status.getStatus().equalsIgnoreCase("-1")) {
                return status.getMsg();
            }

            if (status.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), status.getMsg(), false, AlertDialogHelper.MessageType.info);
            }
        }
        return strMsg;
    }

    /**
     * Call sync db data.
     */
    private void callSyncDBData(final String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData" + ".sFormid" + sFormid);
        final Thread work = new Thread() {
            @Override
            public void run() {
                // The job status is set and the listener registered before the download is queued.
                // gsG_Form_id holds the form id so the offline DB callback can read it later. The
                // loading dialog is posted to the UI thread because this body runs on a worker
                // thread.
                nowApiJobStatus = ApiJobStatus.syncDB;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                gsG_Form_id = sFormid;
                setActionActivityOfflineDBObjectListener(mMyOfflineDBObjectListener);
                addHighPriorityDownloadDBFile(sFormid);
            }
        };
        work.start();
    }

    /**
     * Cancel form.
     */
    private void cancelForm() {
        // 批次新增/修改檢測失敗刪除圖檔()
        if (imageFileUtility != null) {
            // Deletes the photos created during this session before leaving, so that cancelled
            // batch edits leave no new files behind.
            for (int i = 0; i < lstNewFile.size(); i++) {
                imageFileUtility.deleteAllPhoto(lstNewFile.get(i));
            }
        }


        // The result code 111 signals that the flow id changed; 2 is a plain cancel.
        if (isFlowIDChange) {
            setResult(AppConfig.ACT_FORM_CHANGE);
        } else {
            setResult(AppConfig.ACT_GOBACK);
        }
        // The counter is released only when countUtilities exists. This happens before the cached
        // form data is cleared and the activity finishes.
        if (dynamicDataObject.countUtilities != null)
            dynamicDataObject.releaseCounter();
        clearCacheFormData();
        finish();
    }

    /**
     * 取消GPS
     */
    private void cancleGetLocation() {
        // Does nothing unless a location service exists. The camera is always launched after
        // updates stop, with a watermark text chosen as follows: coordinates when a latitude
        // exists but no address, and the user-cancel text in every other case, including when an
        // address was found.
        if (mdsLocationService != null) {
            closeLoading();
            mdsLocationService.stopLocationUpdates();

            // 相機浮水印使用(取消定位/手動關閉)
            if (myItemPlace != null) {
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat())) {
                    // 定位 -> 完成

                    if (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress())) {
                        // 手動取消 -> 顯示經緯度
                        bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                    } else {
                        // 手動取消
                        bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
                    }
                } else {
                    // 定位 -> 服務異常 / 手動取消
                    bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
                }
            } else {
                // 定位 -> 服務異常 / 手動取消
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
            }

        }
    }
	public enum emProcLoading
	{
	 setUpBatchTable,showEidtBatchView
	}
	
	/**
	 * 檢查表單資料
	 * isDraft:暫存
	 * isOnlyCheck:只檢查是否填寫完整，不寫入表單資料
	 * checkNumbers:檢查無效數字
	 * @return 填寫狀態
	 */
	
	private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean isDraft, boolean isOnlyCheck, boolean checkNumbers){
		// Both error holders are reset on every call so a caller reads only the failure from this
		// run; mNumberFieldError is set just before an emNumberFail return, and mTableMinRowsError
		// is set from the table check near the end.
		mNumberFieldError =null;
		mTableMinRowsError =null;
		dynamicDataObject.setCountOnClick(lstObject,mapObjectIdx);

		// With no form data loaded nothing can be checked or written, so the result is a plain
		// failure and no field is read.
		if(itemFormData == null)
			return AppBaseActivity.emChkDynamicReportStatus.emFail;

		//是否為暫存
		if(!isDraft && (isEmptyTrimString(itemFormData.getForm_sn())
				|| isEmptyTrimString(itemFormData.getForm_id())
				|| isEmptyTrimString(itemFormData.getReply_user_id()) ) ) {
			itemFormData.setIsFinish("E");
			return AppBaseActivity.emChkDynamicReportStatus.emFail;
		}

		// Both attachment lists are rebuilt from the current views on every call, so they are
		// cleared first to avoid keeping entries from an earlier check.
		lstFormAttach.clear();
		lstItemAppFile.clear();
		final List<ItemJobFormValue> listjc = new ArrayList<ItemJobFormValue>();
		
		//填寫完整程度:預設成功
		boolean wheatherInputCompleted = true;
		
		String strVal;
		ItemJobFormValue iItemJobFormValue;
		
		// One value is built per UI object in lstObject order; table cells are appended after all
		// of them, carrying a row number.
		for(ItemDynamicObject iItemDynamicObject : lstObject){
			strVal = "";
			iItemJobFormValue = new ItemJobFormValue();
			iItemJobFormValue.setItem_id(iItemDynamicObject.getObject_id());
			iItemJobFormValue.setItem_type(iItemDynamicObject.getObjectType());
			switch (iItemDynamicObject.getObjectType()) {
				case Number :
				case SingleText:
					EditText etObject = (EditText) iItemDynamicObject.getObject();
					strVal = etObject.getText().toString();

					if(iItemDynamicObject.getObjectType() == ItemDynamicItems.ItemType.Number) {
						// The normalised number is written back into the field so the later
						// validation and the stored value both see the converted text; unparsable
						// text stays as typed.
						try{
							strVal = etObject.getText().toString();
							strVal = AppUtility.convertNumberToString(strVal);
							etObject.setText(strVal);
						}catch(NumberFormatException nfe) { }//避免錯誤NumberFormatException

						//檢查無效數字
						if( checkNumbers ){
							ItemAppDynamicNumAttrs numAttrs = (ItemAppDynamicNumAttrs)
									etObject.getTag(R.id.tag_num_attr);
							ItemAppStatus status =  dynamicDataObject.validateNumber(
									iItemDynamicObject.getObject_name(),
									etObject.getText().toString(),
									numAttrs,
									0);
							if(isStringEqualsIgnoreCase(status.getStatus(),"-1")){
								mNumberFieldError = status;
								return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
							}
						}
					}

					iItemJobFormValue.setItem_value(strVal);
					
					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
						wheatherInputCompleted = false;
				break;
				case FileItem:
					View llFile = (View) iItemDynamicObject.getObject();
					if(llFile != null){
						ItemAppFile fileData = (ItemAppFile)llFile.getTag(R.id.tag_file_view_filedata);
						if(fileData!=null){
							strVal = dynamicDataObject.describeFile(fileData);
							lstItemAppFile.add(fileData);
						}
					}
					if(strVal == null)
						strVal = "";
					iItemJobFormValue.setItem_value(strVal);
					
					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
						wheatherInputCompleted = false;
				break;
				case date://日期
					EditText etDate = (EditText) iItemDynamicObject.getObject();
					String strType =(String) etDate.getTag(R.id.tag_dynamic_date_format);
					strVal = etDate.getText().toString();
					String strTag =(String) etDate.getTag(R.id.tag_dynamic_return_value);

					// When the date field has a format tag the stored value is the return-value
					// tag, not the shown text, and a missing tag gives an empty value.
					if(strType != null){
						strVal = strTag != null ? strTag : "";
					}

					iItemJobFormValue.setItem_value(strVal);
					
					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
						wheatherInputCompleted = false;
				break;
				case RadioBox:
					EditText etRadio = (EditText) iItemDynamicObject.getObject();
					strVal = etRadio.getText().toString();
					iItemJobFormValue.setItem_value(strVal);
					
					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
						wheatherInputCompleted = false;
				break;
				case Locate:
					ItemMap itemMap = (ItemMap) ((EditText)iItemDynamicObject.getObject()).getTag(R.id.tag_Locate);
					String strLocation = "";
					if(itemMap != null ) {
						strLocation = itemMap.getReturnString();
					}
					if(wheatherInputCompleted && isEmptyTrimString(strLocation) && isStringEqualsIgnoreCase( iItemDynamicObject.getObject_required(), "Y"))
						wheatherInputCompleted = false;
					iItemJobFormValue.setItem_value(strLocation);
					
				break;
				// A missing signature type counts as "2".
				case Signature:
					View signatureView = (View) iItemDynamicObject.getObject();
					ImageView imageView = (ImageView) signatureView.getTag(R.id.tag_image_view_main);
					String signatureType = "";
					if(imageView != null){
						strVal = (String)imageView.getTag(R.id.tag_sinature_data);
						signatureType = (String)imageView.getTag(R.id.tag_sinature_type);
					}
					if(strVal == null)strVal = "";
					if(signatureType == null)signatureType = "2";

					iItemJobFormValue.setItem_value(strVal);
					// In a check-only pass a required signature of type "1" may be blank and still
					// count as complete; a real save always needs signature data.
					if( isOnlyCheck ){
						if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal) && !isStringEqualsIgnoreCase(signatureType,"1"))
							wheatherInputCompleted = false;
					}else{
						if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
							wheatherInputCompleted = false;
					}
				break;
				case ImageItem:
					View imageLayout = (View) iItemDynamicObject.getObject();
					ImageView iv = (ImageView) imageLayout.getTag(R.id.tag_image_view_main);
					if(iv != null){
						ItemFormAttach img = (ItemFormAttach)iv.getTag(R.id.tag_image_data);
						if(img != null){
							strVal = img.getFile_id();
							lstFormAttach.add(img);
						}
					}
					if(strVal == null)strVal = "";
					iItemJobFormValue.setItem_value(strVal);
					
					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
							wheatherInputCompleted = false;
				break;
				default:
					EditText etText = (EditText) iItemDynamicObject.getObject();
					strVal = etText.getText().toString();
					iItemJobFormValue.setItem_value(strVal);

					if(wheatherInputCompleted && isStringEqualsIgnoreCase(iItemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strVal))
						wheatherInputCompleted = false;
					break;
			}
			// Leave and overtime hours must hold a number above zero; text that cannot be parsed
			// stays 0, so "abc", "0" or an empty field all mark the form incomplete.
			if(isStringEqualsIgnoreCase(iItemDynamicObject.getObject_field_id(),sItemLVFieldID_Hours) || isStringEqualsIgnoreCase(iItemDynamicObject.getObject_field_id(),sItemOTFieldID_Hours)){
				if(!isEmptyTrimString(strVal)){
					float iLeaveHours = 0 ;

					try{
						iLeaveHours = Float.valueOf(strVal);
					}catch (Exception e){

					}

					if(iLeaveHours <= 0){
						wheatherInputCompleted = false;
					}

				}else{
					wheatherInputCompleted = false;
				}

			}
			listjc.add(iItemJobFormValue);
		}

		// Table values come from mapTableValue, not the views; the order of the tables in the
		// written values follows the HashMap, not the form layout.
		for(Map.Entry<String, ItemDynamicTable> entry : mapTableValue.entrySet()) {
			ItemDynamicTable idtItemDynamicTable = entry.getValue();
			List<ItemDynamicTableRow> rows =  idtItemDynamicTable.getTb_row();
			if( rows != null ){
				// Rows are numbered from 1 (i+1) both for the number-error message and for row_sn,
				// so row 0 never appears for a table cell.
				for(int i=0;i<rows.size();i++) {
					List<ItemDynamicTableCol> cols = rows.get(i).getRow_col();
					for(ItemDynamicTableCol itemCol : cols) {
						if(wheatherInputCompleted && isStringEqualsIgnoreCase(itemCol.getCol_isRequired(), "Y") && isEmptyTrimString(itemCol.getCol_value()))
							wheatherInputCompleted = false;

						//檢查無效數字
						if( checkNumbers
								&& itemCol.getCol_type() == ItemDynamicItems.ItemType.Number ){
							// Column number limits come from the shared getNumAttrs map keyed by
							// column id; a missing map or key passes null to validateNumber.
							ItemAppDynamicNumAttrs numAttrs = dynamicDataObject.getNumAttrs() == null ? null :
									dynamicDataObject.getNumAttrs().containsKey(itemCol.getCol_id())?
											dynamicDataObject.getNumAttrs().get(itemCol.getCol_id()) : null ;
							ItemAppStatus status =  dynamicDataObject.validateNumber(
									itemCol.getCol_name(),
									itemCol.getCol_value(),
									numAttrs,
									i+1);
							if(isStringEqualsIgnoreCase(status.getStatus(),"-1")){
								mNumberFieldError = status;
								return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
							}
						}

						iItemJobFormValue = new ItemJobFormValue();
						iItemJobFormValue.setItem_id(itemCol.getCol_id());
						iItemJobFormValue.setItem_type(itemCol.getCol_type());
						iItemJobFormValue.setItem_value(itemCol.getCol_value());
						iItemJobFormValue.setRow_sn(i+1);
						listjc.add(iItemJobFormValue);
					}
				}
			}
		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "isOnlyCheckWithoutSign = "+isOnlyCheck);
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "isFinish = "+wheatherInputCompleted);

		//Check Table
		mTableMinRowsError = TableRowValidator.getTableValidationMessage(
				mContext,mItemDynamicForm,mapTableValue);

		if(!AppUtility.isEmptyString(mTableMinRowsError))
			wheatherInputCompleted = false;

		//只檢查是否有漏填=============================
		if(isOnlyCheck){
			if(wheatherInputCompleted)
				return AppBaseActivity.emChkDynamicReportStatus.emTrue;//填寫完整
			else
				return AppBaseActivity.emChkDynamicReportStatus.emFalse;//沒有填完
		}

		// Only a full check replaces the stored values and stamps the reply time with the current
		// date and time.
		itemFormData.setApp_value(listjc);
		updateRelationCustcode(itemFormData);
		itemFormData.setReply_dttm(DateTimeUtility.getDateTimeString(new Date()));

		//確認填寫資料完整
		//依照完整判斷填寫狀態
		if(wheatherInputCompleted){
			itemFormData.setIsFinish("Y");
			return AppBaseActivity.emChkDynamicReportStatus.emTrue;//填寫完整
		}else{
			itemFormData.setIsFinish("N");
			return AppBaseActivity.emChkDynamicReportStatus.emFalse;//沒有填完
		}
	}//eom

	/**
	 * Offers recovery only when the cached form matches this form id and job, and its new or
	 * existing state matches this screen; for an existing reply the reply codes must also match.
	 * Any other cache position never recovers.
	 */
	private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition emPos){
		ItemAppFormTempData itemAppFormTempData = getCacheFormData();
		boolean isRecover = false;
		boolean isFormUpdate = false;
		if(itemAppFormTempData != null){
			isFormUpdate = isStringEqualsIgnoreCase(itemAppFormTempData.getIs_DataUpdate(), "Y");
			itemFormData_CrashRecover = ItemFormData.convStringToItem(itemAppFormTempData.getForm_data());
			if(itemFormData_CrashRecover != null
					&& itemAppFormTempData.getForm_id().equalsIgnoreCase(mItemDynamicForm.getForm_id())
					&& itemAppFormTempData.getJob_sn().equalsIgnoreCase(strJobSN)){
				isRecover = true;
				switch(emPos){
					case report:
					case report_job:
					case report_jobassign_normal:
					case report_jobassign_sign:
						if(isNew){
							if(!isStringEqualsIgnoreCase(itemAppFormTempData.getIs_new(), "Y"))
								isRecover = false;
						}else{
							if(isStringEqualsIgnoreCase(itemAppFormTempData.getIs_new(), "Y") || !itemFormData.getReply_code().equalsIgnoreCase(itemFormData_CrashRecover.getReply_code()))
								isRecover = false;
						}
					break;
					default:
						isRecover = false;
					break;
				}
			}
		}

		// Cleared before the branch so the crash-cache prompt is offered at most once; declining
		// recovery also drops the batch table cache before the form is shown empty.
		isCrashRecoverCheck = false;
		if(isRecover ){
			showComfirmRecoverData(itemAppFormTempData.getBpm_flow_id(), isFormUpdate);
		}else{
			clearBatchTableCache();
			showData(null);
		}
	}

	/**
	 * Expects mapCalcObject to hold the index of the leave hours field; a missing key unboxes null
	 * and throws.
	 */
	private void clearCalcLeaveHours(){
		//找小計內容
		EditText editText = (EditText)lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours)).getObject();
		if(editText != null)
			editText.setText("0");
		sCalc_info = "";
		if(itemFormData != null){
			itemFormData.setCalc_info(null);
		}

	}

	private void clearCalcOTHours(){
		// Both overtime keys must be in mapCalcObject; hours reset to "0" and type to empty.
		EditText etH = (EditText)lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours)).getObject();
		EditText etT = (EditText)lstObject.get(mapCalcObject.get(sItemOTFieldID_Type)).getObject();
		if(etH != null)
			etH.setText("0");
		if(etT != null)
			etT.setText("");
	}

	/**
	 * A new blank reply is keyed by the reply code as both form_sn and reply_code, so the check in
	 * checkFormData passes only when strReplyCode and strFormID are set.
	 */
	private void createEmptyForm(){
		itemFormData = new ItemFormData();
		itemFormData.setForm_sn(strReplyCode);
		itemFormData.setForm_id(strFormID);
		itemFormData.setRequired("N");
		itemFormData.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
		itemFormData.setApp_value(ItemJobFormValue.convStringToList(""));
		itemFormData.setApp_status("F");
		itemFormData.setIsFinish("N");
		itemFormData.setReply_user_id(appMain.systemSettings.getUserId());
		itemFormData.setReply_id("");
		itemFormData.setReply_user_name("");
		itemFormData.setReply_dttm("");
		itemFormData.setForm_type(strFormtype);
		itemFormData.setJob_sn(strJobSN);
		itemFormData.setBpm_flow_id(intFlowID);
		itemFormData.setApp_isSendFail("N");
		itemFormData.setReply_code(strReplyCode);
		itemFormData.setCalc_info(ItemCalcInfo.convStringToItem(sCalc_info));
	}

	/**
	 * The listener is set before the request so the callback cannot be missed; it closes the
	 * loading dialog on the UI thread and falls back to "lat,lng" for the camera when no address
	 * comes back.
	 */
	private void doGetAddress(ItemPlace item){
		mdsLocationService.setAddressCallback(new OnAddressListener() {
			@Override
			public void sentAddressCallback(String address) {
				closeLoadingdialog();

				TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+" Test", "callback address: "+address);
				item.setAddress(address);
				myItemPlace = item;
				TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+" Test", "myItemPlace=(2)");
				if(myItemPlace.getAddress()!= null && !isEmptyString(myItemPlace.getAddress())){
					bundleLocationLaunchCamera(myItemPlace.getAddress());
				}else{
					bundleLocationLaunchCamera(myItemPlace.getLat()+","+myItemPlace.getLng());
				}
			}
		});
		mdsLocationService.requestAddress(item);
	}

	private void doPickFileAction(AppUtilityEnum.FileActionType paramFileActionType){
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG+".doPickFileAction", "Start");

		if(paramFileActionType == AppUtilityEnum.FileActionType.both ){
			String strTitle = this.getResources().getString(R.string.add_file);
			List<ItemListData> lstData = ItemListData.convStringToList("["
					+"{'key':'1','subject':'"+this.getResources().getString(R.string.pick_file)+"','is_select':false}"
					+",{'key':'2','subject':'"+this.getResources().getString(R.string.video_upload)+"','is_select':false}"
					+"]");
			// A second tap while the choice dialog is showing opens no new dialog.
			if( alertdig != null && alertdig.isShowing() ){}else{
				alertdig = new DialogFactory().createListDialogGravity(mContext, strTitle, lstData, handler_file_picker_Dialog, false, true, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				alertdig.show();
			}

		}else if( paramFileActionType == AppUtilityEnum.FileActionType.file ){
			showFileSelect();
		}else if( paramFileActionType == AppUtilityEnum.FileActionType.video ){
			doTakeVideo();
		}
	}

	/**
	 * Each named process closes its own loading once; when none are left every loading indicator
	 * is cleared, even if this name was never recorded.
	 */
	private void closeLocalLoading(emProcLoading emProc){
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "closeLocalLoading="+emProc.name());
		if(lstProcLoading.contains(emProc.name())){
			lstProcLoading.remove(emProc.name());
			closeLoading();
		}
		if(lstProcLoading.size()>0){
		}else{
			clearAllLoading();
		}
	}

	private void closeLoadingdialog()
	{
		runOnUiThread(new Runnable() {  
			  @Override  
			  public void run() {
				  closeLoading();
			  }  
			 });

	}

	/**
	 * Builds a page marker with one filled dot at aIntPos, e.g. length 3 and position 1 gives "○ ●
	 * ○ "; a position outside the array gives all hollow dots.
	 */
	private String creatDotString(int aIntPos)
	{
		String aCStrDot = "";
		for(int i=0;i<mTextDot.length;i++)
		{
			if (i == aIntPos)
			{
				mTextDot[i] = "● ";
			}
			else
				mTextDot[i] = "○ ";
			aCStrDot += mTextDot[i];
		}
		return aCStrDot;	
	}
	
	/**
	 * A form whose earlier send failed first checks its reply code with the server; otherwise it
	 * is sent straight away.
	 */
	private void chkSignFormStatus() {
		TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "chkSignFormStatus");
		//是否重簽
		if(itemFormData.getApp_isSendFail().equalsIgnoreCase("Y")){
			String[] iArgs = new String[1];
			iArgs[0] = itemFormData.getReply_code();
			appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self,AppApiUtility.AppAsyncTaskCode.tc_CheckReplyCodes).execute(iArgs);

		}else{
			nowApiJobStatus = ApiJobStatus.send_forms;
			sentFormData();

		}
	}
	private void clearBundleData(){
		appMain.removeCacheDataByType(report_dynamicpage_batch.TAG, false, 0);
	}
	private void clearCacheFormData(){
		appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
		AppUtility.dataprocess.clearCrashAttachCache();
	}

	private void clearBatchTableCache(){
		appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
		AppUtility.dataprocess.clearAttachCacheByType(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
	}

	/**
	 * Resets the recovery state to none (page -1) before dropping this screen's cached state at
	 * its activity level.
	 */
	private void clearSystemReleaseCache(){
		isSysRecovery = false;
		intSysRecoveryPage = -1;
		lstSysRecoveryItemKey.clear();
		appMain.removeCacheDataByType(TAG,true,iActivityLevel);
	}

	/**
	 * Starts at most one employee-details load: while nowEmployeeDataTask is not none, further
	 * calls do nothing. A form id other than the two attendance ids leaves the task at none and
	 * loads nothing.
	 */
	private void getEmployeeDetails() {
		if (nowEmployeeDataTask == EmployeeDataTask.none) {
			// Form ids are compared ignoring case, so "jdcattendancelv" also selects the
			// leave-details load.
			if (strFormID.equalsIgnoreCase("JDCAttendanceLV")) {
				nowEmployeeDataTask = EmployeeDataTask.getEmployeeLeaveDetailsByYear;
				getEmployeeLeaveDetailsByYearTask();
			} else if (strFormID.equalsIgnoreCase("JDCAttendanceOT")) {
				nowEmployeeDataTask = EmployeeDataTask.getEmployeeOtDetailsByYM;
				getGetEmployeeOtDetailsByYMTask();
			}
		}
	}

	/**
	 * Builds lstCopyValue from lstCopySource when the form is opened as a copy. Only items whose
	 * can_copy attribute equals "Y" (ignoring case) in the current form definition are copied.
	 * Nothing happens unless isFormCopy is set and both the form definition and the copy source
	 * are present.
	 */
	private void getCopyData() {
		TraceUtility.traceData(TraceType.verbose, TAG, "getCopyData");
		TraceUtility.traceData(TraceType.verbose, TAG, "getCopyData.isFormCopy="+isFormCopy);
		
		if (isFormCopy){
			if (mItemDynamicForm != null && mItemDynamicForm.getGroups() != null){
				if (lstCopySource != null){
					List<String> lstCopy = null;
					// First pass: gather the ids of copyable items across every group and section.
					// Groups or sections with no items are skipped instead of failing.
					for (ItemDynamicGroup itemGroup : mItemDynamicForm.getGroups()){
						List<ItemDynamicSections> itemSectionsList = itemGroup.getSections();
						if (itemSectionsList == null)
							continue;
						
						for (ItemDynamicSections itemSections : itemSectionsList){
							List<ItemDynamicItems> itemItemList = itemSections.getItems();
							if (itemItemList == null)
								continue;
							
							for (ItemDynamicItems itemItem : itemItemList){
								HashMap<String, String> mapItemAttr = itemItem.getItem_attrsMap();
								if (mapItemAttr != null){
									if (mapItemAttr.containsKey(DynamicDataObject.DynamicObjectAttr.can_copy.getCode()) 
											&& AppUtility.isStringEqualsIgnoreCase(mapItemAttr.get(DynamicDataObject.DynamicObjectAttr.can_copy.getCode()), "Y")){
										if (lstCopy == null){
											lstCopy = new ArrayList<String>();
										}
										// An item id can appear in more than one section. It is
										// kept once, so the second pass tests membership and not
										// how often it occurs.
										if (!lstCopy.contains(itemItem.getItem_id())){
											lstCopy.add(itemItem.getItem_id());
										}
									}
								}
							} // end of loop itemItem
						}//end of loop itemSections
					}//end of loop itemGroup
					 
					// lstCopy stays null when no item is marked copyable, and then lstCopyValue is
					// left unchanged.
					if (lstCopy != null){
						if (lstCopyValue == null){
							lstCopyValue = new ArrayList<ItemJobFormDefaultValue>();
						}
						ItemJobFormDefaultValue itemDefault = null;
						// Second pass: every source value whose id is copyable becomes a default
						// value. Rows are kept through row_sn, so a table item with three saved
						// rows gives three entries. Entries are appended, not replacing, so a
						// second call adds duplicates to what is already in lstCopyValue.
						for (ItemJobFormValue item : lstCopySource){
							TraceUtility.traceData(TraceType.verbose, TAG, "getCopyData().item.getItem_id="+item.getItem_id());
							TraceUtility.traceData(TraceType.verbose, TAG, "getCopyData().item.getItem_value="+item.getItem_value());
							if (lstCopy.contains(item.getItem_id())){
								itemDefault = new ItemJobFormDefaultValue();
								itemDefault.setItem_id(item.getItem_id());
								itemDefault.setItem_type(item.getItem_type());
								itemDefault.setItem_value(item.getItem_value());
								itemDefault.setRow_sn(item.getRow_sn());
								// Copied values are always editable, carry default_row -1 and are
								// marked as not app values, whatever the source item had.
								itemDefault.setIs_readonly("N");
								itemDefault.setDefault_row(-1);
								itemDefault.setIsAppValue(false);
								lstCopyValue.add(itemDefault);
							}
						}
						TraceUtility.traceData(TraceType.verbose, TAG, "getCopyData().lstCopyValue="+ItemJobFormDefaultValue.convListToString(lstCopyValue));
					}
				}
			}
		}
	}

	/**
	 * Reads the crash cache saved for this screen. Returns the saved form data, or null when no
	 * BUNDLE_FORM_CRASH_CACHE_DATA entry exists. As a side effect it replaces lstDelFile and
	 * lstDelAppFile when their entries are found.
	 */
	private ItemAppFormTempData getCacheFormData(){
		TraceUtility.traceData(TraceType.verbose, TAG, "getCacheData");

		ItemAppFormTempData rItemAppFormTempData = null;
		List<ItemAppTransation> lstData = appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.crash, 0);
		// When the same tid occurs more than once, the last entry in the list wins.
		for(ItemAppTransation item : lstData){
			TraceUtility.traceData(TraceType.verbose, TAG, "item.getTid() = "+item.getTid());
			if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")){
				rItemAppFormTempData = ItemAppFormTempData.convStringToItem(item.getTdata());
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL")){
				lstDelFile = AppUtility.convJsonToArrayList(item.getTdata());
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_DEL")){
				lstDelAppFile = AppUtility.convJsonToArrayList(item.getTdata());
			}
		}

		return rItemAppFormTempData;
	}

	/**
	 * Restores screen state after the system destroyed the activity. Each field is overwritten
	 * only when its key is present, so missing keys keep the defaults set at field declaration.
	 */
	private void getCacheData(Bundle bundle){
		TraceUtility.traceData(TraceType.verbose, TAG, "getCacheData");

		// The presence of this key, not its value, turns off the crash-recovery check. It is off
		// even when the stored flag is false.
		if(bundle.containsKey("BUNDLE_IsSysDestroy")){
			isSysRecovery = bundle.getBoolean("BUNDLE_IsSysDestroy");
			isCrashRecoverCheck = false;
		}
		if(bundle.containsKey("BUNDLE_FORMID")){
			strFormID = bundle.getString("BUNDLE_FORMID");
		}
		if(bundle.containsKey("BUNDLE_INT_FLOWID")){
			intFlowID = bundle.getInt("BUNDLE_INT_FLOWID");
		}
		if(bundle.containsKey("BUNDLE_FORM_TYPE")){
			strFormtype = bundle.getString("BUNDLE_FORM_TYPE");
		}
		if(bundle.containsKey("BUNDLE_JOBSN")){
			strJobSN = bundle.getString("BUNDLE_JOBSN");
		}
		if(bundle.containsKey("BUNDLE_FORMSN")){
			strFormSN = bundle.getString("BUNDLE_FORMSN");
		}
		if(bundle.containsKey("BUNDLE_IS_NEW")){
			isNew = bundle.getBoolean("BUNDLE_IS_NEW");
		}
		if(bundle.containsKey("BUNDLE_IS_FLOW")){
			isFlow = bundle.getBoolean("BUNDLE_IS_FLOW");
		}
		if(bundle.containsKey("BUNDLE_IS_FLOWIDCHANGE")){
			isFlowIDChange = bundle.getBoolean("BUNDLE_IS_FLOWIDCHANGE");
		}
		if(bundle.containsKey("BUNDLE_IS_DATAUPDATE")){
			isDataUpdate = bundle.getBoolean("BUNDLE_IS_DATAUPDATE");
		}

		if(bundle.containsKey("BUNDLE_IS_Original_g")){
			isOriginal_g = bundle.getBoolean("BUNDLE_IS_Original_g");
		}
		if(bundle.containsKey("BUNDLE_IMG_REQUEST_CODE")){
			iGetPhotoItemRequestCode = bundle.getInt("BUNDLE_IMG_REQUEST_CODE");
		}
		if(bundle.containsKey("BUNDLE_IMG_PATH")){
			sGetPhotoItemPath = bundle.getString("BUNDLE_IMG_PATH");
		}
		if (bundle.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
			sGetPhotoItemPathArray = bundle.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		}
		if(bundle.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")){
			isGetInfoByEXIF = bundle.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
		}
		if(bundle.containsKey("BUNDLE_S_IS_FROM_CAMERA")){
			isFromCamera = bundle.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
		}
		if(bundle.containsKey("BUNDLE_S_FILE_ACTION_TYPE")){
			// valueOf throws IllegalArgumentException if the stored string is not a FileActionType
			// constant name.
			fileActionType = AppUtilityEnum.FileActionType.valueOf(bundle.getString("BUNDLE_S_FILE_ACTION_TYPE"));
		}
		if(bundle.containsKey("BUNDLE_ITEM_KEY")){
			lstSysRecoveryItemKey = bundle.getStringArrayList("BUNDLE_ITEM_KEY");
		}
		if(bundle.containsKey("BUNDLE_CURRENT_PAGE")){
			// The restored page becomes both the current page and the page to return to after
			// recovery. Without the key both stay at -1.
			intSysRecoveryPage = intCurrentPage = bundle.getInt("BUNDLE_CURRENT_PAGE");
		}
		if(bundle.containsKey("BUNDLE_DEL_FILE")){
			lstDelFile = bundle.getStringArrayList("BUNDLE_DEL_FILE");
		}
		if(bundle.containsKey("BUNDLE_NEW_FILE")){
			lstNewFile = bundle.getStringArrayList("BUNDLE_NEW_FILE");
		}
		if(bundle.containsKey("BUNDLE_FormAttach")){
			gItemFormAttach = ItemFormAttach.convStringToItem(bundle.getString("BUNDLE_FormAttach"));
		}
		if(bundle.containsKey("BUNDLE_Calc_info")){
			sCalc_info = bundle.getString("BUNDLE_Calc_info");//返回計算前總計信息
		}
		if(bundle.containsKey("BUNDLE_NowCalcDateTime")){
			sNowCalcDateTime = bundle.getString("BUNDLE_NowCalcDateTime");//返回計算日期和時刻
		}

		// Leave and overtime details are restored only from the bundle here. The cache entries
		// below carry the form definition, form data and attachments.
		if(bundle.containsKey("BUNDLE_LVDetails")){
			lstLVDetails = ItemDetailsLV.convStringToList(bundle.getString("BUNDLE_LVDetails"));
		}
		if(bundle.containsKey("BUNDLE_OTDetails")){
			lstOTDetails = ItemDetailsOT.convStringToList(bundle.getString("BUNDLE_OTDetails"));
		}
		if (bundle.containsKey("BUNDLE_WATERMARK_INFO")){
			infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(bundle.getString("BUNDLE_WATERMARK_INFO"));
		}
		if(bundle.containsKey("BUNDLE_lstDelAppFile")){
			lstDelAppFile = bundle.getStringArrayList("BUNDLE_lstDelAppFile");
		}
		if(bundle.containsKey("BUNDLE_lstNewAppFile")){
			lstNewAppFile = bundle.getStringArrayList("BUNDLE_lstNewAppFile");
		}
		if(bundle.containsKey("BUNDLE_gItemAppFile")){
			gItemAppFile = ItemAppFile.convStringToItem(bundle.getString("BUNDLE_gItemAppFile"));
		}

		// Large data such as the form definition and attachment lists comes from the app cache for
		// this activity level rather than from the bundle. Unknown tids are ignored.
		List<ItemAppTransation> lstData = appMain.getCacheDataByType(TAG,true,iActivityLevel);
		for (ItemAppTransation item : lstData) {
			if (item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")) {
				mItemDynamicForm = ItemDynamicForm.convStringToItem(item.getTdata());
				// The group list is only refreshed when the form parses. A failed parse leaves
				// litItemDynamicGroup as it was.
				if (mItemDynamicForm != null) {
					litItemDynamicGroup = mItemDynamicForm.getGroups();
				}
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormData")) {
				itemFormData = ItemFormData.convStringToItem(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
				lstFormAttach = ItemFormAttach.convStringToList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
				mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
				lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
				mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
			}
		}
	}

	/**
	 * Shows the photo-source choice list, or goes straight to the camera. Dialog keys: 0 means
	 * camera, 1 means photo, 2 means camera original and 3 means photo original. Keys 2 and 3 keep
	 * the image uncompressed.
	 */
	private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean isPhotoNoCompress) {
		TraceUtility.traceData(TraceType.verbose, TAG, "Func.doPickPhotoAction Start");
		TraceUtility.traceData(TraceType.verbose, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
		TraceUtility.traceData(TraceType.verbose, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
		TraceUtility.traceData(TraceType.verbose, TAG, "doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);
		// isPhotoNoCompress forces original size. Otherwise a long click asks for the original and
		// a short click for the compressed image.
		if (isPhotoNoCompress) {
			isOriginal_g = true;
		} else {
			isOriginal_g = isLongClick;
		}
		List<String> lstDataSrc = new ArrayList<String>();
		String sData = "";
		String sData_0;
		String sData_1;
		String sData_2;
		String sData_3;
		// A long click offers the original-size choices as well. With isPhotoNoCompress only the
		// original choices (2 and 3) are listed. For example, a long click with no camera-only
		// flag and compression allowed lists 0, 1, 2 and 3.
		if (isLongClick) {
			if (isCameraOnly) {
				if (isPhotoNoCompress) {
					sData_2 = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
					lstDataSrc.add(sData_2);
				} else {
					sData_0 = "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
					sData_2 = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
					lstDataSrc.add(sData_0);
					lstDataSrc.add(sData_2);
				}
			} else {
				if (isPhotoNoCompress) {
					sData_2 = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
					sData_3 = "{'key':'3','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}";
					lstDataSrc.add(sData_2);
					lstDataSrc.add(sData_3);
				} else {
					sData_0 = "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
					sData_1 = "{'key':'1','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}";
					sData_2 = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
					sData_3 = "{'key':'3','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}";
					lstDataSrc.add(sData_0);
					lstDataSrc.add(sData_1);
					lstDataSrc.add(sData_2);
					lstDataSrc.add(sData_3);
				}
			}
		} else {
			// A short click with camera only needs no choice. It takes the photo at once and
			// leaves lstDataSrc empty, so no dialog opens below.
			if (isCameraOnly) {
				doTakePhoto();
			} else {
				if (isPhotoNoCompress) {
					sData_2 = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
					sData_3 = "{'key':'3','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}";
					lstDataSrc.add(sData_2);
					lstDataSrc.add(sData_3);
				} else {
					sData_0 = "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
					sData_1 = "{'key':'1','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}";
					lstDataSrc.add(sData_0);
					lstDataSrc.add(sData_1);
				}
			}
		}
		// The entries are joined into one JSON-style array, for example "[{...key 0...},{...key
		// 1...}]", and parsed into list rows for the dialog.
		if (lstDataSrc != null && lstDataSrc.size() > 0) {
			String sTitle = getResources().getString(R.string.image_new_Title);
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (int i = 0; i < lstDataSrc.size(); i++) {
				sb.append(lstDataSrc.get(i));
				if (i < lstDataSrc.size() - 1) {
					sb.append(",");
				}
			}
			sb.append("]");
			sData = sb.toString();
			List<ItemListData> data = ItemListData.convStringToList(sData);

			// While a choice dialog is still showing, a second tap returns here instead of
			// stacking another dialog. Checking first also keeps the reference to the visible one.
			Dialog dig = alertdig;
			if (dig != null && dig.isShowing()) {
				return;
			}
			// The selected row goes to handler_Dialog. Its key decides which photo action runs.
			alertdig = new DialogFactory().createListDialogGravity(mContext, sTitle, data, handler_Dialog, false, true, Gravity.CENTER);
			alertdig.show();
		}
	}

    /**
     * Returns the type for the extension, lower-cased and including the dot, e.g. "IMG.JPG" is
     * looked up as ".jpg". Names with no dot, or whose only dot is the first character, stay
     * FT_application.
     */
    private AppUtility.emFileType getFileType(String filePathName) {
        AppUtility.emFileType emFileType = AppUtility.emFileType.FT_application;

        //取得檔案副檔名
        if (!isEmptyString(filePathName)) {
            int iPos = filePathName.lastIndexOf(".");
            if (iPos > 0) {
                String sSuffix = filePathName.substring(iPos);
                sSuffix = sSuffix.toLowerCase();
                emFileType = AppUtility.emFileType.getFileTypeByCode(sSuffix);
            }
        }

        return emFileType;
    }

    private void getFormsData(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The status is set before the task starts, so the response handler can tell which
                // request is being answered.
                nowApiJobStatus = ApiJobStatus.get_forms;
                addListAction(nowApiJobStatus.name());

                // Both branches send the locally stored modify time with the form id, for the
                // server to compare.
                if (intFlowID == -1) {
                    getOneFormTask = appAsyncTask.createGetOneFormTask(AppAsyncTask.emProcessDialogType.none);
                    String sModifyDateTime = AppUtility.baseDBHelper.getFormModifyDateTime(strFormID);
                    getOneFormTask.execute(strFormID, sModifyDateTime);
                }else{
                    procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetFlowForm);
                    String sModifyDateTime = AppUtility.baseDBHelper.getFormModifyDateTime(strFormID);
                    ParamGetFlowForm paramGetFlowForm = new ParamGetFlowForm();
                    paramGetFlowForm.setForm_id(strFormID);
                    paramGetFlowForm.setModify_dttm(sModifyDateTime);
                    procFlowFormDataTask.execute(ParamGetFlowForm.convItemToString(paramGetFlowForm));
                }
            }
        });
    }

    private void getEmployeeLeaveDetailsByYearTask(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leave and overtime lookups share sNowCalcDateTime, so the key stored here is a
                // year and the one stored by the overtime lookup is a year-month. Switching
                // between them always counts as a new period.
                String sUser = "";
                String sS_dttm = "";
                if(mapCalcObject.containsKey(sItemLVFieldID_User) && mapCalcObject.containsKey(sItemLVFieldID_S)){
                    EditText etUser = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_User)).getObject();
                    EditText etS_dttm = (EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_S)).getObject();

                    sUser = etUser.getText().toString();
                    if(!etS_dttm.getText().toString().equalsIgnoreCase("")){
                        sS_dttm = etS_dttm.getText().toString();
                    }
                }else{
                    sUser = appMain.systemSettings.getUserId();
                }

                String sTempdate_year = sS_dttm;
                if(sTempdate_year.equalsIgnoreCase("")){
                    sTempdate_year = DateTimeUtility.formatDate(new Date(), "Y");
                }else{
                    // A non-empty start date must have at least four characters, or substring
                    // throws. The first four are taken as the year, e.g. "2023-05-10 09:00" gives
                    // "2023".
                    sTempdate_year = sTempdate_year.substring(0,4);
                }
                // If the period matches the last request, no new request is sent. Cached details
                // are shown only when they have arrived; while lstLVDetails is still null (request
                // in flight), nothing happens.
                if(sNowCalcDateTime.equalsIgnoreCase(sTempdate_year)) {
                    if(lstLVDetails != null) {
                        showLeaveStatistics(lstLVDetails,"");
                        return;
                    }
                }else{
                    sNowCalcDateTime = sTempdate_year;

                    // No request is made without both a year and a user id, but the period is
                    // already recorded above. A later call with the same period will then do
                    // nothing until the key changes.
                    if(!sTempdate_year.equalsIgnoreCase("") && !sUser.equalsIgnoreCase("")) {
                        ParamGetEmployeeLeaveDetailsByYear paramGetEmployeeLeaveDetailsByYear = new ParamGetEmployeeLeaveDetailsByYear();
                        paramGetEmployeeLeaveDetailsByYear.setEmployee_id(sUser);
                        paramGetEmployeeLeaveDetailsByYear.setData_year(sTempdate_year);

                        showLeaveStatistics(null,getResources().getString(R.string.src_uti_msgQueryWaiting));
                        // The old list is cleared so that a repeat call before the response comes
                        // back does not show the previous period's figures.
                        lstLVDetails = null;

                        procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeLeaveDetailsByYear);
                        procAttendFormDataTask.execute(ParamGetEmployeeLeaveDetailsByYear.convItemToString(paramGetEmployeeLeaveDetailsByYear));
                    }
                }
            }
        });
    }

    private void getGetEmployeeOtDetailsByYMTask(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sUser = "";
                String sS_dttm = "";
                if(mapCalcObject.containsKey(sItemOTFieldID_User) && mapCalcObject.containsKey(sItemOTFieldID_Date)){
                    EditText etUser = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_User)).getObject();
                    EditText etS_dttm = (EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Date)).getObject();

                    sUser = etUser.getText().toString();
                    if(!etS_dttm.getText().toString().equalsIgnoreCase("")){
                        sS_dttm = etS_dttm.getText().toString();
                    }
                }else{
                    sUser = appMain.systemSettings.getUserId();
                }

                String sTempdate_year = sS_dttm;
                if(sTempdate_year.equalsIgnoreCase("")){
                    sTempdate_year = DateTimeUtility.formatDate(new Date(), "YM");
                }else{
                    // A non-empty overtime date must have at least seven characters. The first
                    // seven are taken as year-month, e.g. "2023-05-10" gives "2023-05".
                    sTempdate_year = sTempdate_year.substring(0,7);
                }
                // Same caching rule as the leave lookup: a matching year-month sends no new
                // request, and shows data only once lstOTDetails is filled.
                if(sNowCalcDateTime.equalsIgnoreCase(sTempdate_year)) {
                    if(lstOTDetails != null) {
                        showOTStatistics(lstOTDetails, "");
                        return;
                    }
                }else{
                    sNowCalcDateTime = sTempdate_year;

                    if(!sTempdate_year.equalsIgnoreCase("") && !sUser.equalsIgnoreCase("")) {
                        ParamGetEmployeeOtDetailsByYM paramGetEmployeeOtDetailsByYM = new ParamGetEmployeeOtDetailsByYM();
                        paramGetEmployeeOtDetailsByYM.setEmployee_id(sUser);
                        paramGetEmployeeOtDetailsByYM.setData_ym(sTempdate_year);

                        showOTStatistics(null,getResources().getString(R.string.src_uti_msgQueryWaiting));
                        // Cleared so a response for this year-month is the only data shown after
                        // it arrives.
                        lstOTDetails = null;

                        procAttendFormDataTask = appAsyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeOtDetailsByYM);
                        procAttendFormDataTask.execute(ParamGetEmployeeOtDetailsByYM.convItemToString(paramGetEmployeeOtDetailsByYM));
                    }
                }
            }
        });
    }

    private String getHoursErrMessage(){
        // Every form id other than the leave form gets the overtime message.
        if(strFormID.equalsIgnoreCase("JDCAttendanceLV")) {
            return getResources().getString(R.string.report_JDCAttendanceLV_Hours_zero);
        }else{
            return getResources().getString(R.string.report_JDCAttendanceOT_Hours_zero);
        }
    }

    private void getImage(final String strUrlImage, final String strFilePathName, final String strIndex){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(strUrlImage, strFilePathName, strIndex);
            }
        });
    }

    /**
     * Sums hours per leave type and skips entries whose type is null. For example, A 4, A 4 and B
     * 8 give A-8 and B-8, each followed by the hour label. Parts are joined with a full-width
     * semicolon. The order follows HashMap keys, not the input list.
     */
    private String getLeaveStatistics(List<ItemDetailsLV> itemList){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics");

        Map<String , Integer> mapStatistics = new HashMap<>();

        for(int i=0;i<itemList.size();i++){
            String sType = itemList.get(i).getLeave_type();
            if(sType != null) {
                int iValue = 0;
                if(mapStatistics.containsKey(sType)){
                    iValue = mapStatistics.get(sType);
                }
                iValue += (itemList.get(i).getLeave_hours());
                mapStatistics.put(sType,iValue);
            }
        }

        String sData = "";
        for(String item:mapStatistics.keySet()){
            sData += (sData.equalsIgnoreCase("")?"":"；") + item + "-" + String.valueOf(mapStatistics.get(item)) + getResources().getString(R.string.report_JDCAttendance_Hour_Name);
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics.sData=" + sData);

        return sData;
    }

    // dp 轉 px
    private int getLength(int iDp){
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Truncates toward zero, e.g. 16dp at density 2.0 is 32px; at density 1.5, 3dp is 4px.
        return (int) (iDp * metrics.density);
    }

    /**
     * Same summing and joining as the leave statistics, keyed by overtime type.
     */
    private String getOTStatistics(List<ItemDetailsOT> itemList){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getOTStatistics");

        Map<String , Double> mapStatistics = new HashMap<>();

        for(int i=0;i<itemList.size();i++){
            String sType = itemList.get(i).getOt_type();
            if(sType != null) {
                double iValue = 0;
                if(mapStatistics.containsKey(sType)){
                    iValue = mapStatistics.get(sType);
                }
                iValue += (itemList.get(i).getOt_hours());
                mapStatistics.put(sType,iValue);
            }
        }

        String sData = "";
        for(String item:mapStatistics.keySet()){
            sData += (sData.equalsIgnoreCase("")?"":"；") + item + "-" + String.valueOf(mapStatistics.get(item)) + getResources().getString(R.string.report_JDCAttendance_Hour_Name);
        }

        // The trace label reads getLeaveStatistics even though this is the overtime summary.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getLeaveStatistics.sData=" + sData);

        return sData;
    }

    private String getPhotoFileName(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".getPhotoFileName", "Start");
        Date date = new Date(System.currentTimeMillis());
        // Names have one-second resolution, so two photos taken within the same second get the
        // same file name.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date) + ".jpg";
    }

    private void getTransferData(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTransferData");

        // Every entry is scanned; if several carry copy data, the last one wins and sets
        // isFormCopy.
        for(ItemAppTransation item : appMain.getTransationList(TAG, false, iActivityLevel)){
            if(item.getTid().equalsIgnoreCase("BUNDLE_CopyFormData")){
                lstCopySource = ItemJobFormValue.convStringToList(item.getTdata());
                isFormCopy = true;
            }
        }

        // lstCopySource is still null here when no copy entry was passed.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTransferData().lstCopySource=" + ItemJobFormValue.convListToString(lstCopySource));
    }

    // 依螢幕寬度扣除邊距後按比例計算寬度
    private int getWidthbyScreen(float fRate, int iMarginDp){
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080px-wide screen, a 16dp margin at density 2.0 and rate 0.5 give (1080 -
        // 32) * 0.5 = 524px.
        return (int) ((metrics.widthPixels - getLength(iMarginDp)) * fRate);
    }

    private void initData(){
        if(isNew){
            tvNew.setVisibility(View.VISIBLE);
        }else{
            tvNew.setVisibility(View.GONE);
        }

        if(isSysRecovery){
            // 系統回收後重建：補回拍照結果與畫面資料
            if(alreadyLaunchCamera){
                if(sGetPhotoItemPath != null || sGetPhotoItemPathArray != null){
                    putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
                }
            }
            showData(null);
            // A pending activity result is replayed only if the dynamic data object has not
            // handled it already, so it is not applied twice.
            if(!dynamicDataObject.isResultHandled()){
                setResultData(iRequestCode, iResultCode, intentResult);
            }
        }else{
            // Only a fresh start fetches the form from the server; a rebuilt screen reuses its
            // restored data.
            getFormsData();
        }

        // The recovery cache is cleared after either path, so a second rebuild cannot replay the
        // same data.
        clearSystemReleaseCache();
    }

    private void initItem(){
        // After a rebuild, the ids and flags come from restored state, and the bundle is not read
        // again.
        if(!isSysRecovery){
            if(bundle != null){
                if(bundle.containsKey("BUNDLE_FORMID")){
                    strFormID = bundle.getString("BUNDLE_FORMID");
                }else{
                    strFormID = "";
                }
                if(bundle.containsKey("BUNDLE_INT_FLOWID")){
                    intFlowID = bundle.getInt("BUNDLE_INT_FLOWID");
                }else{
                    intFlowID = -1;
                }
                // -1 is the marker for no flow; any other id, including 0, selects the flow form
                // request in getFormsData.
                if(intFlowID != -1){
                    isFlow = true;
                }
                if(bundle.containsKey("BUNDLE_FORM_TYPE")){
                    strFormtype = bundle.getString("BUNDLE_FORM_TYPE");
                }else{
                    strFormtype = report_list.FormType.normal.getCode();
                }
                if(bundle.containsKey("BUNDLE_JOBSN")){
                    strJobSN = bundle.getString("BUNDLE_JOBSN");
                }else{
                    strJobSN = "";
                }
                if(bundle.containsKey("BUNDLE_FORMSN")){
                    strFormSN = bundle.getString("BUNDLE_FORMSN");
                }else{
                    // A new form with no serial number given gets a random UUID, which is also
                    // used as the reply code below.
                    strFormSN = UUID.randomUUID().toString();
                }
                if(bundle.containsKey("BUNDLE_IS_NEW")){
                    isNew = bundle.getBoolean("BUNDLE_IS_NEW");
                }else{
                    isNew = false;
                }
                // isNewFlag keeps the value passed in, separate from isNew.
                isNewFlag = isNew;
            }else{
                strFormID = "";
                strFormSN = UUID.randomUUID().toString();
                strJobSN = "";
                strFormtype = report_list.FormType.normal.getCode();
            }
        }

        getTransferData();

        strReplyCode = strFormSN;

        dynamicDataObject = new DynamicDataObject(this, strJobSN);
        dynamicDataObject.setCustAuthAll(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
        dynamicDataObject.setFormID(strFormID);
        // The listener is kept in a static field, so it points at the most recently created
        // instance.
        dynamicDataObjectListener = mDynamicDataObjectListener;
        dynamicDataObject.setOfflineDBObject(AppUtility.offlineDBObject);

        isCanAttachFile = getCanAttachFileFlag();
        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), strFormID);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strFormID = " + strFormID);
    }

    private boolean isBatchHasCrashCache(){
        // The first matching entry decides the result; with no cache or no such entry the answer
        // is false.
        List lstCache = appMain.getCacheDataList(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);
        if(lstCache != null && lstCache.size() > 0){
            for(ItemAppTransation item : (List<ItemAppTransation>) lstCache){
                if(item.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")){
                    return Boolean.parseBoolean(item.getTdata());
                }
            }
        }
        return false;
    }

    // 時數欄位為空、無法解析或不大於0時視為0
    private boolean isHoursZero(){
        try {
            String sHours;
            if(strFormID.equalsIgnoreCase("JDCAttendanceLV")){
                sHours = ((EditText) lstObject.get(mapCalcObject.get(sItemLVFieldID_Hours).intValue()).getObject()).getText().toString();
            }else{
                sHours = ((EditText) lstObject.get(mapCalcObject.get(sItemOTFieldID_Hours).intValue()).getObject()).getText().toString();
            }
            // Only a strictly positive number counts as filled; "0" and "-1" both return true.
            if(!isEmptyString(sHours) && Float.valueOf(sHours) > 0.0F){
                return false;
            }
        }catch (Exception e){
        }
        return true;
    }

    // 暫時關閉簽名檢查來檢核表單是否已填寫完成
    private boolean isWriteFinishWithoutSign(){
        boolean isFinish = false;
        // Signature checking is turned off only for this check. Afterwards it is always set back
        // to true, not to any earlier value.
        dynamicDataObject.setCheckSign(false);
        AppBaseActivity.emChkDynamicReportStatus status = checkFormData(false, true, true);
        switch (status) {
            case emTrue:
                isFinish = true;
                break;
            default:
                break;
        }
        dynamicDataObject.setCheckSign(true);
        return isFinish;
    }

    private void launchGallery(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");
        try {
            // Opens the media picker for a single item.
            new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.SINGLE, 1).launch();
        }catch (ActivityNotFoundException e){
            // When no app can handle the picker, the user gets a toast instead of a crash.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.ActivityNotFoundException=" + e.toString());
            showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), 80);
        }
    }

    //region ==================== Constants ====================

    //endregion
    //region ==================== Basic (Handler, AsyncTask, Thread) ====================

    //endregion
    //region ==================== Controls (Layout, etc.) ====================

    //endregion
    //region ==================== Flags ====================
    //endregion

    //region ==================== Methods ====================
    //region --@desc private Methods--, openAttachFile
    private String openAttachFile(Context mContext, ItemAppFile itemAppFile, String fileType) {
        // An empty return means the file was opened. Any other value is a message to show to the
        // user.
        String err_msg = "";

        try {

            String strFilePath = ImageFileUtility.getFilePathInCache(mContext, itemAppFile.getFile_id(), itemAppFile.getFile_name());
            String strFilePathLower = strFilePath.toLowerCase();

            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri dataUri;
            File f = new File(strFilePath);
            if (f.exists()) {
                // 7.0版本以上
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // The viewer app needs this flag to read the content Uri. Without it, the
                    // target activity gets a permission error when it opens the file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    dataUri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", f);

                } else {
                    dataUri = Uri.fromFile(f);
                }

                //设置intent的data和Type属性。
                String dataType = isEmptyString(fileType) ? getFileType(strFilePathLower).getType() : fileType;

                intent.setDataAndType(dataUri, dataType);

                startActivity(intent); //执行意图进行界面跳转
            } else {
                // A cached file that is missing is reported rather than passed to a viewer, which
                // could not open it anyway.
                err_msg = mContext.getString(R.string.err_msg_FileAttachNotExist);
            }

        } catch (ActivityNotFoundException e) {
            // This is caught before the general case, so "no app can open this type" gets its own
            // message.
            err_msg = mContext.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            // The exception text is appended after a newline for diagnosis.
            err_msg = mContext.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }

        return err_msg;
    }

    //endregion
    //region ==================== putPhotoItem ====================

    private void putPhotoItem(int requestCode, String filePath, String[] filePathArray) {
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                // This is recorded on the worker thread before any work starts, so saved state can
                // tell which request was still in progress.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                // The message is reset for each run. An empty string means success, and it is the
                // only value that suppresses the error dialog.
                strImageErrMsg = "";
                // camera request
                if (imageFileUtility == null) {
                    // Request code 3023 is the camera; any other code is treated as a gallery
                    // pick. This choice only decides which failure text is shown.
                    if (requestCode == CAMERA_WITH_DATA)
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    else
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                } else {
                    try {
                        if (requestCode == CAMERA_WITH_DATA) {
                            if (filePath != null) {
                                strImageErrMsg = addImage(filePath);
                            } else
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            if (filePath != null) {
                                strImageErrMsg = addImage(filePath);
                            } else if (filePathArray != null) {
                                // Each image is tried even after an earlier one fails. Only the
                                // last non-empty error is kept and shown.
                                for (String s : filePathArray) {
                                    String strImageErrMsg_img = addImage(s);
                                    if (!strImageErrMsg_img.equalsIgnoreCase(""))
                                        strImageErrMsg = strImageErrMsg_img;
                                }
                            } else
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    } catch (OutOfMemoryError e) {
                        // OutOfMemoryError is an Error, not an Exception, so it needs its own
                        // catch to avoid killing the worker thread.
                        strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (requestCode == CAMERA_WITH_DATA)
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        else
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // The signature check and the image-shown state are updated even when
                        // adding failed, because these lines run after every attempt.
                        if (dynamicDataObject.hasSignatureData())
                            showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);

                        dynamicDataObject.setImagesShown(true);
                        isDataUpdate = true;

                        if (!strImageErrMsg.equalsIgnoreCase(""))
                            showOther(mContext.getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                    }
                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);
                // The pending request code and paths are cleared only when no instance state is
                // being saved. If the activity is being recreated, they stay so the photo result
                // can be handled again after recovery.
                if (!isSaveInstance) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();

    }
    //endregion

    //region ---- runGetFileItem ----
    private void runGetFileItem(@Nullable final Intent mIntent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem");
        // The dialog is shown on the calling thread before the worker starts. It is closed only by
        // the final runnable inside the thread.
        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
        new Thread() {
            @Override
            public void run() {
                if (mIntent != null) {
                    Uri uri = mIntent.getData();
                    try {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Uri: " + uri.toString());

                        ItemAppFile itemAppFile_temp = FileUtility.getItemAppFile(mContext, uri);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());

                        // An empty size means the Uri could not be measured, so the file is
                        // refused rather than copied blindly.
                        if (!isEmptyString(itemAppFile_temp.getFile_size())) {
                            // 26214400 bytes = 25 MB
                            if (Long.valueOf(itemAppFile_temp.getFile_size()) < 26214400L) {

                                String strFilePath = MediaUtilsDependence.getFilePathFromUri(mContext, uri.toString());
                                boolean isPathNonnull = MediaUtilsDependence.isNonNullContentUri(strFilePath);

                                // With no resolvable path, the data is copied straight from the
                                // Uri into the cache. A null result falls through to the generic
                                // error further down.
                                if (isEmptyString(strFilePath)) {
                                    gItemAppFile = copyFileDataToCache(mContext, uri, itemAppFile_temp.getFile_name());
                                } else {
                                    File imgFile = new File(strFilePath);
                                    gItemAppFile = new ItemAppFile();
                                    // Each picked file gets a fresh random id. That id also names
                                    // its copy in the attachment store.
                                    gItemAppFile.setFile_id(UUID.randomUUID().toString());

                                    if (isPathNonnull) {
                                        gItemAppFile.setFile_source_path(strFilePath);
                                    } else {
                                        gItemAppFile.setFile_source_path(imgFile.getAbsolutePath());
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "gItemAppFile(): " + gItemAppFile.getFile_source_path());

                                }//if (isEmptyString(strFilePath))
                                if (gItemAppFile != null) {

                                    // Content Uris have no file to test, so their presence is
                                    // checked by resolving a MIME type. Plain paths are checked on
                                    // disk.
                                    boolean isExistR = isPathNonnull ? MediaUtilsDependence.hasMimeType(mContext, uri) : FileUtility.fileExists(gItemAppFile.getFile_source_path());

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistR: " + isExistR);

                                    if (!isExistR) {
                                        // A null gItemAppFile is the failure marker. Every later
                                        // step checks it before going on.
                                        gItemAppFile = null;
                                        showToast(getResources().getString(R.string.err_offline_db_file_not_found));

                                    } else {
                                        String strFilePath_temp;

                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.gItemAppFile is null = " + (gItemAppFile == null));
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.imageFileUtility is null = " + (imageFileUtility == null));

                                        // The destination path is derived from the new file id, so
                                        // it is unique for every pick.
                                        strFilePath_temp = imageFileUtility.getFormAttachFilePath(gItemAppFile.getFile_id());

                                        gItemAppFile.setFile_name(itemAppFile_temp.getFile_name());
                                        gItemAppFile.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile_temp.getFile_size())));
                                        gItemAppFile.setAtt_url("");
                                        gItemAppFile.setAtt_desc("");
                                        gItemAppFile.setFile_job_sn(strJobSN);
                                        gItemAppFile.setFile_trace_sn("");
                                        gItemAppFile.setFile_cache_path("");
                                        gItemAppFile.setFile_form_sn(strFormSN);
                                        gItemAppFile.setFile_form_id(strFormID);
                                        // New attachments start in the wait upload state with
                                        // order 0. The cache path stays empty until a copy
                                        // succeeds.
                                        gItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                        gItemAppFile.setApp_orderby(0);
                                        gItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));


                                        if (isPathNonnull) {
                                            // A content Uri can only be copied into the attachment
                                            // store through MediaUriCopier from Android 10. On
                                            // older versions the pick is rejected with the generic
                                            // error.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                            } else {
                                                Uri uri_form_sn = new MediaUtilsDependence(mContext).getPathContentUri2(strFilePath_temp);
                                                if (!FileCopy.copyUri(mContext, Uri.parse(gItemAppFile.getFile_source_path()), uri_form_sn,
                                                        handler_SaveFile)) {//exportFile ok or not
                                                    gItemAppFile = null;
                                                    showToast(mContext.getResources().getString(R.string.err_System_default));
                                                } else {
                                                    gItemAppFile.setFile_cache_path(strFilePath_temp);
                                                }
                                            }
                                        } else {
                                            if (!imageFileUtility.copyFileWithProgress(gItemAppFile.getFile_source_path(),
                                                    strFilePath_temp, handler_SaveFile)) {//copyFileWithProgress ok or not
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                            } else {
                                                gItemAppFile.setFile_cache_path(strFilePath_temp);
                                            }
                                        }

                                        // a failed copy above has already been reported
                                        if (gItemAppFile != null) {
                                            // The file is added to the list only after the cached
                                            // copy passes checkCacheFile. Otherwise a copy that
                                            // reported success but is unusable would still be
                                            // attached.
                                            if (checkCacheFile(imageFileUtility, gItemAppFile)) {
                                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.mFileView is null = " + (mFileView == null));
                                                        if (mFileView != null) {
                                                            // mFileView is used for one bind and then cleared,
                                                            // so a later pick cannot bind into the same view
                                                            // again.
                                                            dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                                            mFileView = null;
                                                        }
                                                        // The list is changed on the UI thread, in the same
                                                        // runnable that binds the view, so the list and the
                                                        // screen stay in step.
                                                        lstItemAppFile.add(gItemAppFile); //add AttachFile List

                                                        // Adding an attachment changes data an existing
                                                        // signature covered, so the user is asked to sign
                                                        // again.
                                                        if (dynamicDataObject.hasSignatureData())
                                                            showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);

                                                        dynamicDataObject.setImagesShown(true);
                                                        isDataUpdate = true;
                                                    }
                                                });
                                            } else {
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                            }
                                        }
                                    }//if (!isExistR)
                                } else {
                                    showToast(mContext.getResources().getString(R.string.err_System_default));
                                }//if (gItemAppFile != null)
                            } else {
                                showToast(mContext.getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                            }
                        } else {
                            showToast(mContext.getResources().getString(R.string.err_System_default));
                        }//if (!isEmptyString(itemAppFile_temp.getFile_size()))
                    } catch (Exception e) {
                        showToast(mContext.getResources().getString(R.string.err_System_default));
                    }
                } else {
                    showToast(mContext.getResources().getString(R.string.err_System_default));
                }//if (mIntent != null)

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }//run
        }.start();
    }    //endregion
    //endregion






    /**
     * Decodes the result of a camera or gallery request off the UI thread, then reports on the UI
     * thread. It reads and writes the shared fields sGetPhotoItemPath, sGetPhotoItemPathArray and
     * strImageErrMsg without locking, so a second call started before the first thread finishes
     * overwrites them.
     */
    private void runGetPhotoItem(final int requestCode, final Intent data) {
        thead_GetPhotoItem = new Thread(new Runnable() {
            public void run() {
                // Stored so a recreated activity can tell which request was in progress. It is
                // reset to 0 at the end only when no instance state was saved.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                strImageErrMsg = "";
                // Without imageFileUtility nothing can be saved, so the only result is an error
                // message. 3023 is the camera request code and every other code is treated as a
                // gallery pick.
                if (imageFileUtility == null) {
                    if (requestCode == CAMERA_WITH_DATA) {
                        strImageErrMsg = mContext.getResources()
                                .getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = mContext.getResources()
                                .getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == CAMERA_WITH_DATA) {
                            //若相片出現異常，則用原圖來取代
                            boolean isPhotoOk = false;
                            // The camera was told to write to sGetPhotoItemPath. On Q and later
                            // this may be a content Uri that is copied into the cache so that
                            // addImage gets a real file path. A content Uri on an older release
                            // never counts as OK here and falls through to the fallback below.
                            if (sGetPhotoItemPath != null) {
                                if (MediaUtilsDependence.isNonNullContentUri(sGetPhotoItemPath)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Uri uriPhoto = Uri.parse(sGetPhotoItemPath);
                                        java.io.File photoFile = FileUtility.copyUriToCache(mContext, uriPhoto);
                                        if (photoFile != null && photoFile.isFile()) {
                                            sGetPhotoItemPath = photoFile.getAbsolutePath();
                                            isPhotoOk = true;
                                        }
                                    }
                                } else if (new File(sGetPhotoItemPath).isFile()) {
                                    isPhotoOk = true;
                                }
                            }
                            // This fallback runs when the expected camera file is absent. It first
                            // tries the Uri returned in the intent, then the "data" thumbnail
                            // extra, which is written over sGetPhotoItemPath.
                            if (!isPhotoOk) {
                                if (data == null) {
                                    strImageErrMsg = mContext.getResources()
                                            .getString(R.string.schedule_note_photo_err_camera_fail);
                                } else {
                                    if (data.getData() != null) {
                                        //用取代照片
                                        Uri uriEndPath = data.getData();
                                        java.io.File imgFile = FileUtility.copyUriToCache(mContext, uriEndPath);
                                        if (imgFile != null && imgFile.isFile())
                                            sGetPhotoItemPath = imgFile.getAbsolutePath();
                                    } else {
                                        Bitmap bitmap = null;
                                        if (data.getExtras() != null) {
                                            bitmap = (Bitmap) data.getExtras().get("data");
                                        }
                                        // The bitmap may still be null here if the intent had no
                                        // extras. The result then depends on how saveBitmapToFile
                                        // handles null, and a false return is shown as a camera
                                        // failure.
                                        if (!imageFileUtility.saveBitmapToFile(sGetPhotoItemPath, bitmap)) {
                                            strImageErrMsg = getResources()
                                                    .getString(R.string.schedule_note_photo_err_camera_fail);
                                        }
                                        // Recycled as soon as it has been written, to release the
                                        // bitmap memory before the image is added.
                                        if (bitmap != null) {
                                            bitmap.recycle();
                                        }
                                    }
                                }
                            }
                            // This overwrites any error set above with the result of addImage, so
                            // the message shown is the one from adding the image.
                            strImageErrMsg = addImage(sGetPhotoItemPath);
                        } else {//Gallery_added_item
                            List<Uri> selectedUris = PickMediaPickerCore.getPickedUris(mContext, data);
                            if (selectedUris != null && selectedUris.size() > 0) {
                                // In SINGLE mode only the first picked Uri is used, even if
                                // several were returned. In other modes every Uri is added, and
                                // only the last non-empty error message is kept.
                                if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                                    sGetPhotoItemPath = selectedUris.get(0).toString();

                                    String strResultMsg = addImage(sGetPhotoItemPath);
                                    if (isEmptyString(strResultMsg) == false)
                                        strImageErrMsg = strResultMsg;
                                } else {
                                    sGetPhotoItemPathArray = new String[selectedUris.size()];
                                    for (int i = 0; i < selectedUris.size(); i++) {
                                        sGetPhotoItemPathArray[i] = selectedUris.get(i).toString();

                                        String strResultMsg = addImage(sGetPhotoItemPathArray[i]);
                                        if (isEmptyString(strResultMsg) == false)
                                            strImageErrMsg = strResultMsg;
                                    }
                                }
                            } else {
                                //_not_item
                                strImageErrMsg = mContext.getResources()
                                        .getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        strImageErrMsg = mContext.getResources()
                                .getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (requestCode == CAMERA_WITH_DATA) {
                            strImageErrMsg = mContext.getResources()
                                    .getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            strImageErrMsg = mContext.getResources()
                                    .getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                        // Changing the images invalidates an existing signature, so the user is
                        // told to sign again.
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setImagesShown(true);
                        // This flag gates saveCacheFormData. Without it the new images would not
                        // be written to the crash cache.
                        isDataUpdate = true;  //供判斷是否已異動過資料

                        if (!strImageErrMsg.equalsIgnoreCase("")) {
                            showOther(mContext.getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItemf.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);

                // When state has been saved, the request code and paths are kept so the restored
                // activity can resume handling the result.
                if (isSaveInstance == false) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();
    }


    //存暫時的資料到cache中
    private void saveCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheFormData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isDataUpdate=" + isDataUpdate);
        // Nothing is written unless form data exists and something has changed. The form, the
        // delete lists and the attachments are stored as one set of transactions.
        if (this.itemFormData != null && isDataUpdate) {
            List<ItemFormAttach> attachList = joinFormAttach(lstFormAttach, mapTableAttach);
            joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
            ItemAppFormKey key = new ItemAppFormKey();
            key.setForm_id(itemFormData.getForm_id());
            key.setForm_sn(itemFormData.getForm_sn());
            key.setReply_user_id(this.appMain.systemSettings.getUserId());
            key.setJob_sn(this.itemFormData.getJob_sn());
            ItemFormData tempFormData = AppUtility.baseDBHelper.getFormDataByKey(key);

            // An empty string is used when no stored copy of the form exists yet.
            String sReplyDtTm = (tempFormData != null) ? tempFormData.getReply_dttm() : "";
            ItemAppFormTempData obj = new ItemAppFormTempData();
            obj.setForm_id(mItemDynamicForm.getForm_id());
            obj.setReply_code(itemFormData.getReply_code());
            obj.setJob_sn(itemFormData.getJob_sn());
            obj.setBpm_flow_id(itemFormData.getBpm_flow_id());
            // The value -1 is written for both the doc id and, below, the latest version. A cached
            // draft of this form therefore carries no doc id or version.
            obj.setBpm_doc_id(-1);
            obj.setIs_new((this.isNew) ? "Y" : "N");
            // A form with no job serial is cached as a plain report entry. Otherwise the job info
            // is looked up so the entry is placed under its job.
            if (isEmptyString(itemFormData.getJob_sn())) {
                obj.setTemp_data_position(ItemAppFormTempData.getLocationData(this.mContext, ItemAppFormTempData.emTempDataPosition.report, isNew, mItemDynamicForm.getForm_name(), sReplyDtTm, null, "", ""));
            } else {
                ItemJobsInfo jobInfo = AppUtility.baseDBHelper.getJobInfo(itemFormData.getJob_sn());
                obj.setTemp_data_position(ItemAppFormTempData.getLocationData(this.mContext, ItemAppFormTempData.emTempDataPosition.report_job, isNew, mItemDynamicForm.getForm_name(), sReplyDtTm, jobInfo, "", ""));
            }
            obj.setForm_name(mItemDynamicForm.getForm_name());
            obj.setForm_data(ItemFormData.convItemToString(itemFormData));

            obj.setIs_DataUpdate((isDataUpdate) ? "Y" : "N");
            obj.setBpm_latest_version(-1);

            List transactionList = new ArrayList<>();
            transactionList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA", ItemAppFormTempData.convItemToString(obj)));
            // The delete lists are cached only when they are non-empty, so no empty transactions
            // are added.
            if (this.lstDelFile != null && this.lstDelFile.size() > 0) {
                transactionList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL", AppUtility.convListArrayToJson(this.lstDelFile)));
            }
            if (this.lstDelAppFile != null && this.lstDelAppFile.size() > 0) {
                transactionList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_DEL", AppUtility.convListArrayToJson(this.lstDelAppFile)));
            }

            // Clears the previous cache entry before the new transactions are written, so only one
            // crash copy of this form remains.
            clearCacheFormData();

            appMain.setCacheDataWithAlarm(TAG, transactionList, ItemAppCacheData.TypeForCDData.crash, 0, false, true);
            AppUtility.dataprocess.saveFormAttach(key, attachList, null);
        }

    }

    /**
     * Saves the full in-memory form state under this activity's level so the activity can be
     * rebuilt after the process is released.
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");

        List transactionList = new ArrayList<>();
        transactionList.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        transactionList.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
        transactionList.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        transactionList.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
        transactionList.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        transactionList.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));
        appMain.setReleaseTransaction(TAG, transactionList, true, iActivityLevel);
    }


    //此流程起始表單資料回傳
    private void sendFlowFormsMainData(ParamAddDoc paramAddDoc) {
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sendFormsData=" + paramAddDoc.getForm_id());
        appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_AddDoc).execute(new String[]{ParamAddDoc.convItemToString(paramAddDoc)});

    }


    /**
     * 表單資料回傳
     */
    private void sentFormData() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // A null form means there is nothing to send, so the method does nothing.
        if (this.itemFormData == null) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData=isFormSend");
            return;
        }
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.getForm_id=" + itemFormData.getForm_id());
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.getForm_sn=" + itemFormData.getForm_sn());
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.getReply_user_id=" + itemFormData.getReply_user_id());
        ItemAppFormKey key = new ItemAppFormKey();
        key.setForm_id(itemFormData.getForm_id());
        key.setForm_sn(itemFormData.getForm_sn());
        key.setReply_user_id(itemFormData.getReply_user_id());
        key.setJob_sn(itemFormData.getJob_sn());
        String sKey = ItemAppFormKey.convItemToString(key);
        //  檢查圖片up load
        boolean isFormSend = true;
        if (lstFormAttach != null && lstFormAttach.size() != 0) {
            for (int i = 0; i < lstFormAttach.size(); i++) {
                if (lstFormAttach.get(i).getApp_is_upload().equalsIgnoreCase("N")) {
                    isFormSend = false;

                    String thisAttNo = String.valueOf(i);
                    // Attachment photos are looked up under the big-photo folder by their
                    // att_path. The list index is passed as a string so the task can mark the
                    // matching entry.
                    String sGetPhotoItemPath = imageFileUtility.getBigPhotoPath() + "/" + lstFormAttach.get(i).getAtt_path();
                    if (ImageFileUtility.fileExists(sGetPhotoItemPath)) {
                        sentFormDataAttTask = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt);
                        sentFormDataAttTask.execute(new String[]{thisAttNo, sGetPhotoItemPath, sKey, lstFormAttach.get(i).getFile_id(), "N", AppUtility.emUploadSrc.Attendance.getCode()});
                        return;
                    } else {
                        // A missing photo file stops the send here with a toast. The entry stays
                        // pending, so every retry stops at the same place.
                        showToast(sGetPhotoItemPath + "\nisFileExist=false", Gravity.CENTER);
                        return;
                    }
                }
            }
        }
        //附件/照片檔案上傳
        if (isFormSend) {
            if (lstItemAppFile != null && lstItemAppFile.size() != 0) {
                for (int i = 0; i < lstItemAppFile.size(); i++) {
                    //檢查有否未上傳之附件/照片
                    if (lstItemAppFile.get(i).getApp_is_upload().equalsIgnoreCase("N")) {
                        isFormSend = false;

                        String thisFileNo = String.valueOf(i);
                        String sFullFilePath = imageFileUtility.getFormAttachFilePath(lstItemAppFile.get(i).getFile_id());

                        if (ImageFileUtility.fileExists(sFullFilePath)) {
                            sentJobReportAtt2Task = appAsyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment);
                            sentJobReportAtt2Task.execute(new String[]{thisFileNo, ItemAppFile.convItemToString(lstItemAppFile.get(i)), sKey, AppUtility.emSendFileActionType.NormalForm.getCode(), AppUtility.emUploadSrc.Attendance.getCode()});
                            return;
                        } else {
                            //若檔案不存在，即把ItemAppFile刪除
                            AppUtility.baseDBHelper.deleteAttachFile(lstItemAppFile.get(i).getFile_id());
                            return;
                        }
                    }
                }
            }
        }
        //所有表單+附件+檔案都已上傳
        if (isFormSend) {
            ParamAddDoc paramAddDoc = new ParamAddDoc();
            paramAddDoc.setForm_id(itemFormData.getForm_id());
            paramAddDoc.setBpm_flow_id(itemFormData.getBpm_flow_id());
            paramAddDoc.setReply_code(itemFormData.getReply_code());
            paramAddDoc.setJob_sn(itemFormData.getJob_sn());
            paramAddDoc.setData(itemFormData.getApp_value());
            paramAddDoc.setAssign_data(itemFormData.getAssign_data());

            paramAddDoc.setCalc_info(ItemCalcInfo.convItemToString(itemFormData.getCalc_info()));
            // The form is always sent as not specified and not as a job assignment.
            paramAddDoc.setIs_specified("N");
            paramAddDoc.setRelation_custcode(getRelationCustcodeForSend(itemFormData.getForm_id()
                    , itemFormData.getApp_value()
                    , itemFormData.getDefault_value()
                    , itemFormData.getRelation_custcode()
                    , itemFormData.getJob_sn()));
            paramAddDoc.setIsApp_jobassign(false);
            sendFlowFormsMainData(paramAddDoc);
        }
    }


    private void setAssignData() {
        // Clears any stale cache for the assign screen at the next level before new data is handed
        // to it.
        appMain.removeCacheDataByType(report_dynamicpage_assign.TAG, false, iActivityLevelNext);

        Intent intent = new Intent();
        Bundle bundle;
        List transactionList;

        transactionList = new ArrayList<>();
        transactionList.add(appMain.createTransaction("BUNDLE_P_REQUIRED_ASSIGN_NODES", ItemRequired_assign_nodes.convListToString(mItemDynamicForm.getRequired_assign_nodes())));
        transactionList.add(appMain.createTransaction("BUNDLE_FORM_DATA", ItemFormData.convItemToString(itemFormData)));
        transactionList.add(appMain.createTransaction("BUNDLE_P_FORM_ATTACH", ItemFormAttach.convListToString(lstFormAttach)));
        transactionList.add(appMain.createTransaction("BUNDLE_P_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        // Large data is passed through the release cache instead of the Intent, which keeps the
        // Intent extras small. Only the two delete lists and the level index go in the Bundle.
        appMain.setReleaseTransaction(report_dynamicpage_assign.TAG, transactionList, false, iActivityLevelNext);

        bundle = new Bundle();
        bundle.putStringArrayList("BUNDLE_P_DEL_FILE", lstDelFile);
        bundle.putStringArrayList("BUNDLE_P_lstDelAppFile", lstDelAppFile);
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(mContext, report_dynamicpage_assign.class);
        // Request code 120 identifies the result coming back from the assign screen.
        startActivityForResult(intent, 120);

    }


    // Records the list position of each field that takes part in the leave / overtime calculation.
    private void setCalcObject() {

        if (lstObject != null) {

            // Form IDs are compared without regard to case; any other form leaves mapCalcObject
            // empty.
            if (strFormID.equalsIgnoreCase("JDCAttendanceLV")) {

                for (int i = 0; i < lstObject.size(); i++) {

                    ItemDynamicObject item = lstObject.get(i);

                    if (sItemLVFieldID_S.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemLVFieldID_E.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemLVFieldID_Hours.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemLVFieldID_User.equalsIgnoreCase(item.getObject_field_id())) {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "item.getObject_field_id() = " + item.getObject_field_id());
                        // If a field ID appears more than once, the map keeps the position of the
                        // last occurrence. Keys keep the case used in the form, so lookups must
                        // use the same case.
                        mapCalcObject.put(item.getObject_field_id(), i);
                    }
                }
            } else if (strFormID.equalsIgnoreCase("JDCAttendanceOT")) {

                for (int i = 0; i < lstObject.size(); i++) {

                    ItemDynamicObject item = lstObject.get(i);

                    if (sItemOTFieldID_S.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemOTFieldID_E.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemOTFieldID_Hours.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemOTFieldID_Date.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemOTFieldID_User.equalsIgnoreCase(item.getObject_field_id()) ||
                            sItemOTFieldID_Type.equalsIgnoreCase(item.getObject_field_id())) {

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                "item.getObject_field_id() = " + item.getObject_field_id());
                        mapCalcObject.put(item.getObject_field_id(), i);
                    }
                }
            }
        }
    }

    private void setItemLoadImageListStatus(String objectID, ItemLoadImage.emLoadingStatus status) {

        if (lstItemLoadImage != null) {

            // The object ID is the item's position in lstItemLoadImage, so it must parse as an
            // integer within the list's range.
            int intPos = Integer.valueOf(objectID);
            ItemFormAttach item = (ItemFormAttach) lstItemLoadImage.get(intPos).getItemAtt();

            // Items whose thumbnail is already marked downloaded are left alone, so a repeated
            // status report cannot redo the copy or change their status.
            if (!item.getApp_is_download_tb().equalsIgnoreCase("Y")) {

                if (status == ItemLoadImage.emLoadingStatus.isLoadfinish) {

                    String strID = item.getFile_id();
                    // The small copy must exist before getSmallDrawable reads it below, and before
                    // the item is marked downloaded.
                    imageFileUtility.copyBigPhotoToSmall(strID);
                    item.setApp_is_download_tb("Y");
                    item.setApp_is_download("Y");
                    item.setAtt_path(strID);
                    lstItemLoadImage.get(intPos).getView().setImageDrawable(imageFileUtility.getSmallDrawable(strID));
                    lstItemLoadImage.get(intPos).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);

                    boolean blnIsBigPhoto = false;
                    // Att_path has just been set to the file ID, so this checks the file that was
                    // loaded.
                    blnIsBigPhoto = imageFileUtility.isOriginalBigPhoto(item.getAtt_path());

                    // The "original" label is stored as a view tag; views without that tag are
                    // skipped.
                    TextView tvOriginal = (TextView)lstItemLoadImage.get(intPos).getView().getTag(R.id.tag_image_view_original);
                    if (tvOriginal != null){
                        if (blnIsBigPhoto) {
                            tvOriginal.setVisibility(View.VISIBLE);
                        }else{
                            tvOriginal.setVisibility(View.GONE);
                        }
                    }
                }

                // This runs for every status, so a finished load is recorded twice, and any other
                // status replaces the previous one.
                lstItemLoadImage.get(intPos).setLoadingStatus(status);
            }
        }
    }

    private void setListener() {

        btnPrev.setOnClickListener(objectClickListener);
        btnNext.setOnClickListener(objectClickListener);
        btnPreview.setOnClickListener(objectClickListener);
        btnSend.setOnClickListener(objectClickListener);
        // The listener is static, so it is shared by every instance of this activity.
        dynamicDataObject.setTableImageListener(dynamicDataObjectListener);
    }

    private void setPageDot(int intPage) {

        // Negative pages are ignored, and intCurrentPage keeps its previous value.
        if (intPage >= 0) {

            String strDot = creatDotString(intPage);
            tvDot.setText(strDot);

            // The first page is checked before the last. With a single page, Prev is hidden and
            // Next keeps whatever visibility it already had.
            if (intPage == 0) {

                btnPrev.setVisibility(View.INVISIBLE);

                if (mTextDot.length > 1) {

                    btnNext.setVisibility(View.VISIBLE);
                }
            } else if (intPage == mTextDot.length - 1) {

                // This is always true here, because a single page is handled by the first-page
                // branch.
                if (mTextDot.length > 1) {

                    btnPrev.setVisibility(View.VISIBLE);
                }

                btnNext.setVisibility(View.INVISIBLE);
            } else {

                btnPrev.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
            }

            // The page is recorded only after the buttons are updated. For example, with three
            // dots, page 1 shows both buttons and page 2 hides Next.
            intCurrentPage = intPage;
        }
    }

    /**
     * 設定回傳資料.
     * @param resultCode 錯誤代碼.
     * @param requestCode 請求代碼.
     * @param data 回傳資料.
     */
    private void setResultData(int resultCode, int requestCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");
        // A cancelled or empty result returns before mEditText is cleared, so the pending target
        // field stays set.
        if (data == null) return;

        boolean isInvalid = false;
        ItemMap sendData = null;
        switch (requestCode) {
            case 100:
                // 定位結果
                if (data.hasExtra("BUNDLE_LOCATION")) {
                    sendData = ItemMap.convStringToItem(data.getStringExtra("BUNDLE_LOCATION"));

                    // A location result without BUNDLE_LOCATION leaves sendData null, so the field
                    // is not updated but the target is still cleared.
                    if (sendData.getTSource().equals("S")) {
                        Calendar calUTCTime = DateTimeUtility.parseCalendar(sendData.getTime(), "yyyy-MM-dd HH:mm:ss");
                        Double dSetTime = Double.parseDouble(sendData.getAppTimeZone().replace("UTC", ""));
                        // A source of "S" means the time was recorded in UTC+8; this shifts it by
                        // (device zone − 8) hours. Example: "UTC+9" parses to 9.0, so one hour
                        // (3,600,000 ms) is added; "UTC+5.5" gives −2.5 hours. The zone string
                        // must parse as a number once "UTC" is removed, or parseDouble throws.
                        long longUTC = ((long) ((dSetTime - 8) * (60 * 60 * 1000)));
                        longUTC = calUTCTime.getTime().getTime() + longUTC;
                        sendData.setTime(DateTimeUtility.formatDate(new Date(longUTC), "yyyy-MM-dd HH:mm:ss"));
                    }

                    if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String sNowTime = data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = sendData.getTime();
                            // The permission value falls back to the app default when it can't be
                            // read as an integer.
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(ItemPermission.PermissionKey.form_chk_punch_time), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iTime: " + iTime);
                            // Zero or a negative value turns the time check off, so any punch time
                            // is accepted.
                            if (iTime > 0) {
                                sNowTime = DateTimeUtility.addTime(sNowTime, iTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sInMapTimeAddSet=" + sNowTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sPunchTime=" + sPunchTime);
                                // The strings are compared as text, which orders them correctly
                                // only because both use the fixed-width "yyyy-MM-dd HH:mm:ss"
                                // layout. A punch time later than the server time plus the allowed
                                // offset marks the result invalid.
                                if (sPunchTime.compareTo(sNowTime) > 0) {
                                    isInvalid = true;
                                }
                            }
                        }
                    }
                }

                // On an invalid punch, mEditText is kept rather than cleared, so the same field
                // stays targeted if the user tries again.
                if (isInvalid) {
                    showCheckinTimeInvalid(getResources().getString(R.string.dlg_WarnTitle),
                                           getResources().getString(R.string.report_punch_time_invalid_msg));
                } else {
                    if (sendData != null) {
                        String strLocation = sendData.getReturnString();
                        if (mEditText != null) {
                            mEditText.setText(strLocation);
                            mEditText.setTag(R.id.tag_Locate, sendData);
                        }
                    }
                    // The target field is cleared after each location result so a later result
                    // cannot write into a stale field.
                    mEditText = null;
                }
                break;
            case 112:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_TABLE");
                int iRowIndex = -1;
                String strTableSN = "";
                String strItemFormAttach = "";
                String strItemAppFile = "";
                List<ItemFormAttach> lstItemFormAttach = null;
                ItemDynamicSections mItemDynamicSections = null;
                String strAction = "";
                ItemDynamicTableRow selectItem = null;
                if (data.hasExtra("BUNDLE_ROW_INDEX"))
                    iRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX", -1);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iRowIndex=" + iRowIndex);
                if (data.hasExtra("BUNDLE_TABLE_SN"))
                    strTableSN = data.getStringExtra("BUNDLE_TABLE_SN");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strTableSN=" + strTableSN);
                if (data.hasExtra("BUNDLE_ACTION"))
                    strAction = data.getStringExtra("BUNDLE_ACTION");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strAction=" + strAction);
                // Row data, section, attachments and app files come back through the app cache
                // keyed by the dialog's TAG and the next activity level, not through the Intent
                // extras.
                List<ItemAppTransation> lstTransaction = appMain.getCacheDataByType(report_dynamicpage_table_dialog.TAG, false, this.iActivityLevelNext);
                for (ItemAppTransation item : lstTransaction) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE"))
                        selectItem = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION"))
                        mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        strItemFormAttach = item.getTdata();
                        lstItemFormAttach = ItemFormAttach.convStringToList(strItemFormAttach);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        // This overwrites the activity-wide lstItemAppFile, so a later result with
                        // no app-file entry merges the previous result's list again.
                        lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
                    }
                }
                if (lstItemFormAttach != null) {
                    List<ItemFormAttach> lstTableAttach = new ArrayList<>();
                    if (mapTableAttach.containsKey(strTableSN))
                        lstTableAttach = mapTableAttach.get(strTableSN);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemFormAttach.size=" + lstItemFormAttach.size());
                    // New attachments are merged by file_id, compared without case, so an
                    // attachment already held for this table is not added twice.
                    for (ItemFormAttach obj : lstItemFormAttach) {
                        boolean isExit = false;
                        for (int i = 0; i < lstTableAttach.size(); i++) {
                            ItemFormAttach item = lstTableAttach.get(i);
                            if (item.getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit)
                            lstTableAttach.add(obj);

                        if (lstTableAttach.contains(obj))
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAttach.size());
                    // Results are grouped per table serial, so each table keeps its own attachment
                    // list across dialog round trips.
                    mapTableAttach.put(strTableSN, lstTableAttach);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemFormAttach=" + strItemFormAttach);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()=" + mapTableAttach.size());
                if (data.hasExtra("BUNDLE_DEL_FILE")) {
                    ArrayList<String> lstDel = data.getStringArrayListExtra("BUNDLE_DEL_FILE");
                    if (lstDel != null) {
                        List<ItemFormAttach> lstTableAttach = new ArrayList<>();
                        if (mapTableAttach.containsKey(strTableSN))
                            lstTableAttach = mapTableAttach.get(strTableSN);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstDelFile.size()=" + lstDelFile.size());
                        for (String objString : lstDel) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (ItemFormAttach item : lstTableAttach) {
                                // Deleted attachments are matched by att_path, while deleted app
                                // files below are matched by file_id. Only the first match is
                                // removed, and the break is needed because removing inside the
                                // for-each loop would otherwise throw on the next iteration.
                                if (item.getAtt_path().equalsIgnoreCase(objString)) {
                                    lstTableAttach.remove(item);
                                    break;
                                }
                            }
                            // Deleted paths are recorded once each, even when no attachment in
                            // this table matched, so a delete still reaches storage for files that
                            // were never merged here.
                            if (!lstDelFile.contains(objString))
                                lstDelFile.add(objString);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelFile.size()=" + lstDelFile.size());
                        mapTableAttach.put(strTableSN, lstTableAttach);
                    }
                }
                if (data.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList<String> lstNew = data.getStringArrayListExtra("BUNDLE_NEW_FILE");
                    if (lstNew != null) {
                        for (String objString : lstNew) {
                            // New file names gather across every table with no per-table key, and
                            // duplicates are dropped.
                            if (!lstNewFile.contains(objString))
                                lstNewFile.add(objString);
                        }
                    }
                }

                if (lstItemAppFile != null) {
                    List<ItemAppFile> lstTableAppFile = new ArrayList<>();
                    if (mapTableItemAppFile.containsKey(strTableSN))
                        lstTableAppFile = mapTableItemAppFile.get(strTableSN);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile.size());
                    for (ItemAppFile obj : lstItemAppFile) {
                        boolean isExit = false;
                        for (int i = 0; i < lstTableAppFile.size(); i++) {
                            ItemAppFile item = lstTableAppFile.get(i);
                            if (item.getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit)
                            lstTableAppFile.add(obj);

                        if (lstTableAppFile.contains(obj))
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAppFile.contains(obj));
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAppFile.size());
                    mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemAppFile=" + strItemAppFile);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + mapTableItemAppFile.size());

                // 刪除檔案
                if (data.hasExtra("BUNDLE_lstDelAppFile")) {
                    ArrayList<String> lstDel = data.getStringArrayListExtra("BUNDLE_lstDelAppFile");
                    if (lstDel != null) {
                        List<ItemAppFile> lstTableAppFile = new ArrayList<>();
                        if (mapTableItemAppFile.containsKey(strTableSN))
                            lstTableAppFile = mapTableItemAppFile.get(strTableSN);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstAppFile.size()=" + lstDel.size());
                        for (String objString : lstDel) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (ItemAppFile item : lstTableAppFile) {
                                // The break is needed here as well, because removing from the list
                                // during the for-each would throw on the next step.
                                if (item.getFile_id().equalsIgnoreCase(objString)) {
                                    lstTableAppFile.remove(item);
                                    break;
                                }
                            }
                            if (!lstDelAppFile.contains(objString))
                                lstDelAppFile.add(objString);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelAppFile.size()=" + lstDelAppFile.size());
                        mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                    }
                }

                // 新增檔案
                if (data.hasExtra("BUNDLE_lstNewAppFile")) {
                    ArrayList<String> lstNew = data.getStringArrayListExtra("BUNDLE_lstNewAppFile");
                    if (lstNew != null) {
                        for (String objString : lstNew) {
                            if (!lstNewAppFile.contains(objString))
                                lstNewAppFile.add(objString);
                        }
                    }
                }

                // The file lists are updated before the row change for every action, including an
                // unknown or empty action, which leaves the rows untouched.
                if (strAction.equalsIgnoreCase("DEL")) {
                    // A delete relies on the BUNDLE_ROW_INDEX passed back; if it is missing, the
                    // default of -1 is passed on as is.
                    dynamicDataObject.removeTableRow(strTableSN, iRowIndex);
                    isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("ADD")) {
                    dynamicDataObject.addTableRow(strTableSN, mItemDynamicSections, selectItem, isFlow);
                    isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("UPD")) {
                    dynamicDataObject.updateTableRow(strTableSN, iRowIndex, selectItem);
                    isDataUpdate = true;
                }
                // Any row change after a signature exists warns the user to sign again.
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                // The total is recomputed after every table result, even when no action was
                // applied.
                dynamicDataObject.setCountTotal(strTableSN, mapTableValue, mapObjectIdx, lstObject, null);
                break;
            case 451:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                // A whole-table edit rebuilds the batch table from stored data, so it reads no
                // extras from the Intent.
                setUpBatchTable(false);
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                break;
            case 106:
                // 電子簽名
                String strSignatureData = "";
                if (data.hasExtra("signature_value"))
                    strSignatureData = data.getStringExtra("signature_value");

                if (data.hasExtra("signature_image")) {
                    JSONArray signatureJSonarray = null;
                    try {
                        // An empty signature value clears the image, but the empty string is still
                        // stored as the tag below.
                        if (strSignatureData == null || strSignatureData.equalsIgnoreCase(""))
                            mImageViewSignature.setImageBitmap(null);
                        else {
                            signatureJSonarray = new JSONArray(strSignatureData);

                            List<Point> Multipoint = new ArrayList<>();
                            List<Point> strokePoint = new ArrayList<>();
                            for (int i = 0; i < signatureJSonarray.length(); i++) {
                                strokePoint = AppUtility.DecodePoints(signatureJSonarray.getString(i));
                                // (-1, 0) marks the start of a new stroke
                                Multipoint.add(new Point(-1, 0));
                                int temp = Multipoint.size();
                                Multipoint.addAll(temp, strokePoint);
                            }
                            mImageViewSignature.setImageBitmap(dynamicDataObject.createSignatureBitmap(Multipoint));
                        }
                        mImageViewSignature.setTag(R.id.tag_sinature_data, strSignatureData);
                    } catch (JSONException e) {
                    }

                    // Signature type "1" hides the images and skips the re-sign warning; every
                    // other type shows the images.
                    String strSignatureType = (String) mImageViewSignature.getTag(R.id.tag_sinature_type);
                    if (strSignatureType != null && strSignatureType.equalsIgnoreCase("1")) {
                        dynamicDataObject.setImagesShown(false);
                    } else {
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setImagesShown(true);
                    }
                    // The form counts as changed only when the result carries signature_image.
                    isDataUpdate = true;
                }
                break;
            case 110:
                // QR code 掃描結果
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String strQRCode = data.getStringExtra("BUNDLE_QRCODE");
                    if (mEditText != null) {
                        // The scanned code is applied according to the field's type tag. Text
                        // fields take the value directly, a radio field gets it through a tag
                        // followed by a simulated click, and other types ignore it.
                        ItemDynamicItems.ItemType fieldType = (ItemDynamicItems.ItemType) mEditText.getTag(R.id.tag_Field_type);
                        if (fieldType != null) {
                            switch (fieldType) {
                                case SingleText:
                                case MutliText:
                                    dynamicDataObject.setTextValue(mEditText, strQRCode);
                                    break;
                                case RadioBox:
                                    mEditText.setTag(R.id.tag_qrcode_data, strQRCode);
                                    mEditText.performClick();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                mEditText = null;
                break;
        }
        // The stored Intent is cleared after every result, including request codes that are not
        // handled.
        intentResult = null;
    }
	/**
	 * Rebuilds one batch table from the cache on a background thread, then applies the result on
	 * the UI thread. With isBatchRecovery the saved row is reopened for editing; otherwise the
	 * table's values, attachments and files are merged into the activity's maps and the batch
	 * cache is cleared.
	 */
	private void setUpBatchTable(final boolean isBatchRecovery) {
		TraceUtility.traceData(TraceType.verbose, TAG, "setUpBatchTable Start");
		showLocalLoading(emProcLoading.setUpBatchTable);
		// Cache reading and string conversion run off the UI thread; every view or
		// DynamicDataObject call is posted back through runOnUiThread.
		Thread tb = new Thread() {
			@Override
			public void run() {
				ItemDynamicSections mItemDynamicSectionTemp=null;
				ItemDynamicTableRow mItemDynamicTableRow = null;
				List<ItemAppFile> lstItemAppFile=null;
				// These locals shadow the activity's fields of the same names; the fields are only
				// written further down, one table at a time.
				Map<String, List<ItemFormAttach>> mapTableAttach=new HashMap<String, List<ItemFormAttach>>();
				Map<String, List<ItemAppFile>> mapTableItemAppFile=new HashMap<String, List<ItemAppFile>>();
				HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
				// Each cached entry is keyed by its tid; a later entry with the same tid replaces
				// the earlier one, and unknown tids are ignored.
				List<ItemAppTransation> lstItem = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), TypeForCDData.batch, 0);
				for (ItemAppTransation item : lstItem) {
				TraceUtility.traceData(TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
					
				if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE"))
						{
							   mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
						}else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION"))
							   mItemDynamicSectionTemp = ItemDynamicSections.convStringToItem(item.getTdata());
						else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
							   mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
						}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
							lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
						}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
							mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
						}
						else if (item.getTid().equals("BUNDLE_F_DATA_ADD")) {
							       mapTableValue = ItemDynamicTable.convStringToMap(item.getTdata());
						}
				}
					
				// The cached batch must hold a BUNDLE_DYNAMIC_SECTION entry; without one the
				// section is still null here and this line throws on the worker thread.
				final String finalStrTableSN = mItemDynamicSectionTemp.getSection_sn();
						
				// Recovery leaves the activity's maps unchanged and hands the whole cached maps to
				// the edit view.
				if (isBatchRecovery) {//不是新建的
					// Copies into final locals so the anonymous Runnable can capture them.
					final Map<String, List<ItemAppFile>> finalMapTableItemAppFile_b = mapTableItemAppFile;
					final Map<String, List<ItemFormAttach>> finalMapTableAttach_b = mapTableAttach;
					final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue;
					final ItemDynamicTableRow finalMItemDynamicTableRow_b = mItemDynamicTableRow;
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ItemDynamicSections mItemDynamicSection = dynamicDataObject.getTableSection(finalStrTableSN);
							dynamicDataObject.reCheckTableData(mItemDynamicSection, finalMapTableValue_b.get(finalStrTableSN));
							showEidtBatchView(true, finalMItemDynamicTableRow_b, mItemDynamicSection, false, false, false, "0", finalMapTableValue_b,finalMapTableAttach_b,finalMapTableItemAppFile_b);		
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
							   
				}else {
					TraceUtility.traceData(TraceType.verbose, TAG, "mapTableAttach.size()="+mapTableAttach.size());
					
					   // add the cached files that the table's file list does not hold yet
					   if(lstItemAppFile!=null){
						   List<ItemAppFile> lstTableAttach;
						   if(mapTableItemAppFile.containsKey(finalStrTableSN)){
							   lstTableAttach = mapTableItemAppFile.get(finalStrTableSN);
						   }else{
							   lstTableAttach = new ArrayList<ItemAppFile>();
						   }
						   TraceUtility.traceData(TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile.size());
						   for (ItemAppFile obj : lstItemAppFile) {
							   boolean isExit = false;
							   // Duplicates are found by file id, ignoring case, so a cached file
							   // already listed for this table is not added a second time.
							   for(int i = 0; i < lstTableAttach.size(); i++){
								   if(lstTableAttach.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())){
									   isExit = true;break;
								   }
							   }//for
							   TraceUtility.traceData(TraceType.verbose, TAG, "isExit="+isExit);
							   if (!isExit) {
								   lstTableAttach.add(obj);
							   }
							   if(lstTableAttach.contains(obj))
								   TraceUtility.traceData(TraceType.verbose, TAG, "lstTableAttach.contains(obj)="+lstTableAttach.contains(obj));
						   }//for
						   TraceUtility.traceData(TraceType.verbose, TAG, "ADD_lstTableAttach.size()="+lstTableAttach.size());
						   // Stores the merged list back, which also creates the table's entry
						   // when it had none.
						   mapTableItemAppFile.put(finalStrTableSN, lstTableAttach);
					   }
					   TraceUtility.traceData(TraceType.verbose, TAG, "mapTableItemAppFile.size()="+mapTableItemAppFile.size());
					// Only the entry for this table's section number is copied; if the cache lacks
					// that key, null is stored under it.
					report_JDCAttendance.this.mapTableValue.put(finalStrTableSN, mapTableValue.get(finalStrTableSN));
					report_JDCAttendance.this.mapTableAttach.put(finalStrTableSN, mapTableAttach.get(finalStrTableSN));
					report_JDCAttendance.this.mapTableItemAppFile.put(finalStrTableSN,mapTableItemAppFile.get(finalStrTableSN));
					final ItemDynamicSections finalMItemDynamicSections_b = mItemDynamicSectionTemp;
					final HashMap<String, ItemDynamicTable> finalMapTableValue = mapTableValue;
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dynamicDataObject.updateTable(finalMItemDynamicSections_b, finalMapTableValue);
							// Set before the totals and cache clear so the page counts as changed
							// even if nothing else is edited.
							isDataUpdate = true;
							dynamicDataObject.setCountTotal(finalStrTableSN, finalMapTableValue, mapObjectIdx, lstObject, null);
							// The cache is cleared only after the table has been applied to the
							// view, so a failure earlier in this runnable leaves the batch data
							// recoverable.
							clearBatchTableCache();
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				}
			}
		};
		tb.start();
		
	}

	

	private void setView() {
		btnPrev = (Button) findViewById(R.id.report_dynamicpage_btnPrev);
		btnNext = (Button) findViewById(R.id.report_dynamicpage_btnNext);
		btnPreview = (Button) findViewById(R.id.report_dynamicpage_btnPreview);
		btnSend = (Button) findViewById(R.id.report_dynamicpage_btnSend);

		tvLeft.setText(R.string.btnCancel);
		ivHeadLeft.setVisibility(View.INVISIBLE);
		tvLeft.setVisibility(View.VISIBLE);

		tvRight.setText(R.string.report_form_cache);
	    ivHeadRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);

		tvNew = (TextView) findViewById(R.id.report_dynamicpage_tvNew);
	}

	


	/**
	 * Offers Open and Save for one attached file through a centred list dialog; keys 0 and 1 are
	 * what handler_AttachFile receives.
	 */
	private void showAttachAction(Context context,ItemAppFile itemFormAttach) {
		String title = getResources().getString(R.string.schedule_jobadd_attached);  
		// The list is built as a JSON string with single-quoted values, so a file id or label
		// containing a quote changes the parsed items.
		String strJson = "[{'key':'0','subject':'"+getResources().getString(R.string.msg_AttachFileAction_Open)+"','showData':'"+itemFormAttach.getFile_id()+"'},{'key':'1','subject':'"+getResources().getString(R.string.msg_AttachFileAction_Save)+"','showData':'"+itemFormAttach.getFile_id()+"'}]";
		List<ItemListData> lstItem = ItemListData.convStringToList(strJson);

		// Returns without opening a second dialog while one is still showing.
		if (alertdig != null && alertdig.isShowing())
			return;
		DialogFactory dialogFactory = new DialogFactory();
		alertdig = dialogFactory.createListDialogGravity(context, title, lstItem,
				handler_AttachFile, false, true, Gravity.CENTER);
		alertdig.show();

	}

	//	解析表單回傳資料
	private void showData(String strApiJobName)
	{
		// A positive result means other API jobs are still pending, so the page is built only when
		// the last outstanding job calls in.
		if (removeListAction(strApiJobName)>0)
			return;

		//只下載DB內容
		if (isOnlySyncDB)
		{
			// A DB-only sync must not rebuild the pages, so the flag is reset and loading cleared
			// without touching the form.
			isOnlySyncDB = false;
			lstErrorItemNotFound.clear();
			clearAllLoading();
			return;
		}
		
		//有同步資料設定才需要執行更新權限
		boolean isNeedUpdate = AppUtility.baseDBHelper.hasFormDbExtendIds(strFormID, OfflineDBObject.syncTables);
		if (isNeedUpdate)
				setExtendDBPermissionByForm_id(strFormID);
		
		//是否需要檢查暫存資料
    	if (isCrashRecoverCheck)
    	{
			//依是否有JobSN檢查對應的暫存資料
			if (isEmptyString(strJobSN))
			{
				chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report);
			}else
			{
				chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_job);
			}
    	}else
    	{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isNewFlag=" + isNewFlag);

			// -1 means no flow id was recorded; otherwise a mismatch with the form's flow id stops
			// an existing record from loading, while a new record simply adopts the new flow id.
			if (intFlowID!=-1)
			{
				if (mItemDynamicForm.getBpm_flow_id()!=intFlowID)
				{
					isFlowIDChange = true;
					if (isNewFlag==false)
					{
			    		showFlowIDChangeMessage();
						clearAllLoading();
						return;
					}else
					{
						intFlowID = mItemDynamicForm.getBpm_flow_id();
					}
				}
			}
			
			dynamicDataObject.setChangeCheck(false);
			dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);
	
			// A copied form without its own data starts from an empty form whose defaults are the
			// copied values.
			if (itemFormData == null && isFormCopy) {
				getCopyData();
				createEmptyForm();
				itemFormData.setDefault_value(lstCopyValue);
			}

			if (itemFormData != null)
			{
				lstDefaultValue.clear();
			
				List<ItemJobFormDefaultValue> default_value = itemFormData.getDefault_value();
				for (ItemJobFormDefaultValue mItemJobFormDefaultValue : default_value) 
				{
					lstDefaultValue.add(mItemJobFormDefaultValue);
				}
				
				lstPreValue.clear();
				List<ItemJobFormValue> app_value = itemFormData.getApp_value();
				if (app_value!=null)
				{
					// The timestamp pattern is fixed, so reply_dttm and the form's modify_dttm
					// must both use "yyyy-MM-dd HH:mm:ss"; a parse failure on either skips the
					// counter setup below and leaves the merge of user values unaffected.
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try 
					{
						//表單最後編輯的時間比使用套件回覆時間還晚
						if (isEmptyString(itemFormData.getReply_dttm())==false)
						{
							Date pickDateStart = df.parse(itemFormData.getReply_dttm());
							Date pickDateEnd = df.parse(mItemDynamicForm.getModify_dttm());
							// A counter is rebuilt from the saved user values only when the form
							// definition was modified after the last reply, e.g. reply at 10:00
							// and modify at 11:00 triggers it, while equal times do not.
							if (pickDateEnd.after(pickDateStart) == true)
							{
								Map<String, List<ItemDynamicItemAttrs>> itemAttr = new HashMap<>();
								for (int i =0 ; i<litItemDynamicGroup.size()  ; i++) {
									ItemDynamicGroup ig = litItemDynamicGroup.get(i);
									for (int s = 0; s < ig.getSections().size(); s++) {
										ItemDynamicSections section = ig.getSections().get(s);
										List<ItemDynamicItems> list = section.getItems();
										for (ItemDynamicItems sections : list) {
												itemAttr.put(sections.getItem_id(),sections.getItem_attrs());
										}
									}
								}

								if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
									dynamicDataObject.countUtilities = new CountUtilities(app_value,itemAttr);
								}
							}
						}
					} catch (ParseException e) 
					{

					}

					for (ItemJobFormValue item : app_value) 
					{
						lstPreValue.add(item);
						boolean isNewItem = true;
						for (ItemJobFormDefaultValue di : lstDefaultValue)
						{
							// Matching needs both a case-insensitive item id and the same row_sn,
							// so the same item on another dynamic row counts as a new entry rather
							// than an overwrite.
							if (item.getItem_id().equalsIgnoreCase(di.getItem_id())==true && item.getRow_sn()==di.getRow_sn())
							{
								//套用使用者資料
								di.setItem_value(item.getItem_value());
								di.setIsAppValue(true);
								isNewItem = false;
							}
						}

						//有可能是由動態列，有新增的資料
						if (isNewItem == true)
						{
							ItemJobFormDefaultValue newItem = new ItemJobFormDefaultValue();

							newItem.setItem_id(item.getItem_id());
							newItem.setItem_type(item.getItem_type());
							newItem.setItem_value(item.getItem_value());
							newItem.setRow_sn(item.getRow_sn());
							newItem.setIs_readonly("N");
							newItem.setIsAppValue(true);
							
							lstDefaultValue.add(newItem);
						}
					}
					
					if (app_value.size()>0) 
					{
						List<ItemJobFormDefaultValue> tmpList = new ArrayList<ItemJobFormDefaultValue>();
						for (ItemJobFormDefaultValue item : lstDefaultValue)
						{
							if (item.getIsAppValue())
							{
								tmpList.add(item);
							}
						}
						// Once any user value exists, defaults that were never overwritten by a
						// user value are dropped, so only items flagged as app values reach
						// dynamicDataObject; with an empty app_value all defaults stay.
						lstDefaultValue = tmpList;
						
					}
				}
				// The default list read from itemFormData is written back, so itemFormData keeps
				// the entries as they stood after merging user values.
				itemFormData.setDefault_value(default_value);

				if (dynamicDataObject.countUtilities!=null) dynamicDataObject.releaseCounter();
				
			}else
			{
				createEmptyForm();
			}

			dynamicDataObject.setItems(lstDefaultValue);
			
			tvHeadTitle.setText(mItemDynamicForm.getForm_name());
			
			//動態生成各Page的view 
			mPageViews = new ArrayList<View>();
			// This counter, built from the group definitions, replaces any counter built from
			// saved values above.
			if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
				dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
			}

			for (int i=0; i < litItemDynamicGroup.size() ; i++)
			{
				mPageViews.add(setDynamicView(litItemDynamicGroup.get(i)));
			}
			dynamicDataObject.setObjects(lstObject);
			dynamicDataObject.setExtras(mapObjectIdx);

			// For a new record, unused defaults are cleared and pending rows are used to seed the
			// user-defined DB before the change warning is evaluated.
			if (isNewFlag) {
				dynamicDataObject.clearUnusedDefaults(itemFormData.getDefault_value());

				List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " + ItemAppAssociatedObject.convListToString(lstEffectObj));
				dynamicDataObject.initUserDefinedDb(itemFormData.getDefault_value(), lstEffectObj);
			}
			dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx, isNewFlag);

			rlPage = (RelativeLayout) findViewById(R.id.report_dynamicpage_rlPage);
			// The page-dot strip is shown only for more than one page; a saved positive page index
			// keeps its dot, otherwise the first page is marked.
			if (mPageViews.size() > 1) {
				llDot = (LinearLayout) findViewById(R.id.report_dynamicpage_llDot);
				tvDot = (TextView) findViewById(R.id.report_dynamicpage_tvDot);

				mTextDot = new String[mPageViews.size()];

				//如果有儲存狀態,則賦予intCurrentPage
				if (intCurrentPage > 0) {
					setPageDot(intCurrentPage);
				} else {
					setPageDot(0);
				}
			}else
			{
				rlPage.setVisibility(View.GONE);
			}

			mViewPager = (ViewPager) findViewById(R.id.report_dynamicpage_vpViewpager);
			mViewPager.setAdapter(new MyPagerAdapter());

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int arg0)
				{

					// 用圓點表示當前在哪一個Page
					setPageDot(arg0);

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{

				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{

				}

			});
			
			mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener(){

				@Override
				public void onViewAttachedToWindow(View vw) {
					// Unlocking and redrawing happen only after loading has finished, so an attach
					// during setup leaves the view locked.
					if (dynamicDataObject.isLoaded())
					{
						dynamicDataObject.setLocked(false);
						vw.setWillNotDraw(false);
						vw.requestLayout();
					}
				}

				@Override
				public void onViewDetachedFromWindow(View vw) {

					
				}
			});

			// In system recovery the pager returns to the saved page, and each saved key restores
			// only the first object with that id; the labelled break leaves the inner loop for
			// every object type.
			if (isSysRecovery)
			{
				if (intSysRecoveryPage>0)
					mViewPager.setCurrentItem(intSysRecoveryPage);
				
				for( String strKey: lstSysRecoveryItemKey)
				{
					// 每個 key 只還原第一個對應的物件
					OBJECTS:	for (ItemDynamicObject item : lstObject)
					{
						if (strKey.contentEquals(item.getObject_id()) )
						{
							switch (item.getObjectType())
							{
								case SingleText:
								case MutliText:
								case RadioBox:
								case Locate:
									mEditText = (EditText)item.getObject();
									break OBJECTS;
								case Signature:
									ImageView imgSignature = (ImageView)((View)item.getObject()).getTag(R.id.tag_image_view_main);
									if (imgSignature != null)
									{
										mImageViewSignature = imgSignature;
									}
									break OBJECTS;
								case ImageItem:
									mImageViewPhoto = (ImageView)((View)item.getObject()).getTag(R.id.tag_image_view_main);
									TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null="+ (mImageViewPhoto==null));
									if (mImageViewPhoto !=null)
									{
										if (gItemFormAttach!=null && imageFileUtility !=null)
										{
											mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
											mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
											boolean isOriginImage = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
											// The pending attachment is cleared after binding so a
											// later key cannot apply the same photo again.
											gItemFormAttach = null;
											
											ImageView imgDelete = (ImageView)mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
											TextView tvAttName = (TextView)mImageViewPhoto.getTag(R.id.tag_image_view_text);
											TextView tvOriginName = (TextView)mImageViewPhoto.getTag(R.id.tag_image_view_original);
											imgDelete.setVisibility(View.VISIBLE);
											tvAttName.setVisibility(View.GONE);
											
											if (isOriginImage)
											{
												tvOriginName.setVisibility(View.VISIBLE);;
											}else
											{
												tvOriginName.setVisibility(View.GONE);;
											}
										}	
									}
									
									break OBJECTS;
								case FixedImage:
									mImageViewPhoto = (ImageView)((View)item.getObject()).getTag(R.id.tag_image_view_main);
									TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null="+ (mImageViewPhoto==null));
									if (mImageViewPhoto !=null)
									{
										if (gItemFormAttach!=null && imageFileUtility !=null)
										{
											mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
											mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
										}
									}
									
									break OBJECTS;
								case FileItem:
									View view = (View)item.getObject();
									if (view != null)
									{
										mFileView = view;
									}

									if (mFileView !=null)
									{
										if (gItemAppFile!=null && imageFileUtility !=null)
										{
											TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile="+gItemAppFile.getFile_source_path());
											dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
											// Clearing the held view after binding lets the next
											// file key bind only its own view.
											mFileView = null;
										}
									}
									
									break OBJECTS;
								default:
									break OBJECTS;
							}
						}
					}
					
				}
			}

			//執行重新計算公式物件
			setCalcObject();
			
			// Employee details are fetched only on a normal load, not when restoring after a
			// crash.
			if (!isSysRecovery)
		       getEmployeeDetails();
			
			procInitLoadFinish(false);
    	}
		
	}
	
    private void showDataBeforeCheckExtendDB(
			List<ItemSqlite_ver> lstSqlite_ver, boolean  isUpdateFormUseDB)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB="+isUpdateFormUseDB);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID="+strFormID);
		
		//將本次執行的任務放置至任務列表
		addListAction(ApiJobStatus.syncDB.name());
		//get_forms 已完成，移除該任務
    	removeListAction(ApiJobStatus.get_forms.name());
    	
		boolean isNeedShowData = false;
		if (isUpdateFormUseDB)
		{
			String tb_name = AppUtility.baseDBHelper.getFormName(strFormID);
			boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strFormID,tb_name,lstSqlite_ver);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess="+isSuccess);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver="+ItemSqlite_ver.convListToString(lstSqlite_ver));
			// On a failed form-DB update the error path takes over and no page is shown.
			if (isSuccess == false)
			{
				showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
				return;
			}else
			{
				// A successful update with no version list needs no further sync, so the form is
				// shown directly.
				if ((lstSqlite_ver == null)||(lstSqlite_ver.size()==0))
				{
					isNeedShowData = true;
				}
			}
		}
		
		if (isNeedShowData == false)
		{
			// When another sync is needed, showData is left to the sync callback; otherwise it
			// runs here under the syncDB job name.
			boolean isNeedUpdate = AppUtility.baseDBHelper.isNeedUpdateFormDB(strFormID, true);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate="+isNeedUpdate);
			if (isNeedUpdate)
			{
				callSyncDBData(strFormID);
			}else
			{
				isNeedShowData = true;
			}
		}
		
		if (isNeedShowData) showData(ApiJobStatus.syncDB.name());
	}
	
	private void showEidtBatchView(final boolean isAddRow, final ItemDynamicTableRow editRow,
								   final ItemDynamicSections section, final boolean isHaveImgUpload,
								   final boolean isHaveFileUpload, final boolean isNotHaveTextButton, final String strToolTip,
								   final HashMap<String, ItemDynamicTable> mapItemTable){
        showEidtBatchView(isAddRow,editRow,section,isHaveImgUpload,isHaveFileUpload,isNotHaveTextButton,strToolTip,mapItemTable,null,null);
	}
    /**
     * Names of the pending loading steps, in the order they were shown.
     */
    private List<String> lstProcLoading = new ArrayList<>();

    /**
     * Shared cancel listener for the location loading dialog.
     */
    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    /**
     * 開啟表格列編輯頁
     *
     * @param itemDynamicTableRow 表格列資料
     * @param itemDynamicSections 表格所屬區段
     * @param isHiddenDel         是否隱藏刪除
     * @param isFlow              是否為流程
     * @param isAdd               true：新增列，false：修改列
     * @param strShowSerial       顯示序號
     */
    private void showEidtTableRowView(ItemDynamicTableRow itemDynamicTableRow, ItemDynamicSections itemDynamicSections,
                                      boolean isHiddenDel, boolean isFlow, boolean isAdd, String strShowSerial) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEidtTableRowView.setCacheData");
        // Clears any cache left under the dialog's tag for the next activity level before new
        // transactions are stored there. Otherwise data from an earlier row could reach the
        // dialog.
        appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
        List transactions = new ArrayList<>();
        if (itemFormData != null) {
            transactions.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
            bundle.putString("BUNDLE_FORM_SN", itemFormData.getForm_sn());
            bundle.putString("BUNDLE_FORM_ID", itemFormData.getForm_id());
            bundle.putString("BUNDLE_REPLY_USER_ID", itemFormData.getReply_user_id());
        }
        bundle.putString("BUNDLE_FORM_TYPE", strFormtype);
        bundle.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name());
        bundle.putString("BUNDLE_IMG_FORDER", strFormID);
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(itemDynamicTableRow)));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(itemDynamicSections)));
        bundle.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", isHiddenDel);
        bundle.putBoolean("BUNDLE_ISFLOW", isFlow);
        bundle.putString("BUNDLE_F_SHOW_SERIAL", strShowSerial);

        //只帶出此列所用到的圖片
        if (mapTableAttach.containsKey(itemDynamicSections.getSection_sn()) && itemDynamicTableRow != null) {
            List<ItemFormAttach> lstSectionAttach = mapTableAttach.get(itemDynamicSections.getSection_sn());
            List<ItemFormAttach> lstRowAttach = new ArrayList<>();
            if (itemDynamicTableRow.getRow_col() != null && lstSectionAttach != null) {
                for (ItemDynamicTableCol itemDynamicTableCol : itemDynamicTableRow.getRow_col()) {
                    if (itemDynamicTableCol.getCol_type() == ItemDynamicItems.ItemType.ImageItem && itemDynamicTableCol.getCol_value() != null) {
                        for (ItemFormAttach itemFormAttach : lstSectionAttach) {
                            if (itemDynamicTableCol.getCol_value().equalsIgnoreCase(itemFormAttach.getFile_id())) {
                                lstRowAttach.add(itemFormAttach);
                                break;
                            }
                        }
                    }
                }
            }
            transactions.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstRowAttach)));
        }

        //只帶出此列所用到的檔案
        if (mapTableItemAppFile.containsKey(itemDynamicSections.getSection_sn()) && itemDynamicTableRow != null) {
            List<ItemAppFile> lstSectionAppFile = mapTableItemAppFile.get(itemDynamicSections.getSection_sn());
            List<ItemAppFile> lstRowAppFile = new ArrayList<>();
            if (itemDynamicTableRow.getRow_col() != null && lstSectionAppFile != null) {
                for (ItemDynamicTableCol itemDynamicTableCol : itemDynamicTableRow.getRow_col()) {
                    if (itemDynamicTableCol.getCol_type() == ItemDynamicItems.ItemType.FileItem && itemDynamicTableCol.getCol_value() != null) {
                        for (ItemAppFile itemAppFile : lstSectionAppFile) {
                            if (dynamicDataObject.isSameFileId(itemDynamicTableCol.getCol_value(), itemAppFile.getFile_id())) {
                                lstRowAppFile.add(itemAppFile);
                                break;
                            }
                        }
                    }
                }
            }
            transactions.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstRowAppFile)));
        }
        // Gives the shared data object the current dynamic objects before its counters and extend
        // args are read into the bundle below.
        dynamicDataObject.setDynamicObjects(lstObject);

        //新增列放在最後，修改列則找出所在位置
        int iRowIndex = 0;
        // The dialog receives ADD or UPD together with the row index. The index follows the same
        // rule in both branches: it starts at 0 and only changes when the section has a table with
        // rows.
        if (isAdd) {
            bundle.putString("BUNDLE_ACTION", "ADD");
            if (mapTableValue.containsKey(itemDynamicSections.getSection_sn())) {
                ItemDynamicTable itemDynamicTable = mapTableValue.get(itemDynamicSections.getSection_sn());
                if (itemDynamicTable != null && itemDynamicTable.getTb_row() != null) {
                    // A new row is appended, so its index is the current row count. With 3
                    // existing rows the new row gets index 3. A section without a table or rows
                    // gets 0.
                    iRowIndex = itemDynamicTable.getTb_row().size();
                }
            }
        } else {
            bundle.putString("BUNDLE_ACTION", "UPD");
            if (mapTableValue.containsKey(itemDynamicSections.getSection_sn())) {
                ItemDynamicTable itemDynamicTable = mapTableValue.get(itemDynamicSections.getSection_sn());
                if (itemDynamicTable != null && itemDynamicTable.getTb_row() != null) {
                    Iterator<ItemDynamicTableRow> iterator = itemDynamicTable.getTb_row().iterator();
                    // Walks the rows in order and stops at the first row whose id matches the
                    // edited row, ignoring case. The count before the match is the row's position.
                    // For rows A, B, C, editing B gives 1. If no id matches, the loop runs to the
                    // end and the index equals the row count. next() consumes one row on each
                    // test, so the count stays in step with the position.
                    while (iterator.hasNext() && !iterator.next().getRow_id().equalsIgnoreCase(itemDynamicTableRow.getRow_id())) {
                        iRowIndex++;
                    }
                }
            }
        }
        bundle.putInt("BUNDLE_ROW_INDEX", iRowIndex);
        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
        bundle.putString("BUNDLE_JOBSN", strJobSN);
        bundle.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", dynamicDataObject.getExtendArgsValue(itemDynamicSections));
        // Large values travel as cache transactions under the dialog's tag and level rather than
        // inside the intent. Small keys and flags go in the bundle, which also carries the level
        // index so the dialog can find the cache.
        appMain.setCacheData(report_dynamicpage_table_dialog.TAG, transactions, false, iActivityLevelNext);
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(mContext, report_dynamicpage_table_dialog.class);
        // The row dialog returns its result under request code 171.
        startActivityForResult(intent, 171);
    }

    private void showEixtConfirmMessage() {
        // Positive discards the form through cancelForm. Negative leaves the form open. An outside
        // touch does not close the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                cancelForm();
                            }
                        }
                )
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                //click Cancel to do nothing
                            }
                        }
                )
                .show().setCanceledOnTouchOutside(false);
    }

    /**
     * 流程單號改變刷新資料選單
     */
    private void showFlowIDChangeMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_flowform_ver_change)
                .setPositiveButton(R.string.btnBringData,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Keeps the existing answers and only moves the form to the new
                                // flow id before redrawing.
                                intFlowID = mItemDynamicForm.getBpm_flow_id();
                                itemFormData.setBpm_flow_id(intFlowID);
                                showData(null);
                            }
                        }
                )
                .setNeutralButton(R.string.btnClearData,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Clears the stored answers and deletes the saved record for this
                                // form sn, form id and reply user. The form is then treated as new
                                // under the new flow id. Nothing happens when there is no form
                                // data.
                                intFlowID = mItemDynamicForm.getBpm_flow_id();
                                if (itemFormData != null) {
                                    itemFormData.setApp_value(null);
                                    itemFormData.setBpm_flow_id(intFlowID);
                                    ItemAppFormKey itemFormKey = new ItemAppFormKey();
                                    itemFormKey.setForm_id(itemFormData.getForm_id());
                                    itemFormKey.setForm_sn(itemFormData.getForm_sn());
                                    itemFormKey.setReply_user_id(itemFormData.getReply_user_id());
                                    AppUtility.baseDBHelper.deleteFormData(itemFormKey);
                                    isNew = true;
                                    isNewFlag = isNew;
                                    showData(null);
                                }
                            }
                        }
                )
                .setNegativeButton(R.string.btnBack,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                cancelForm();
                            }
                        }
                )
                .setCancelable(false)
                .show().setCanceledOnTouchOutside(false);
    }

    /**
     * 圖片顯示
     *
     * @param vIv           imageView
     * @param isBigPhotoReq 本機尚未下載時，是否向主機取得大張圖檔
     */
    @SuppressWarnings({"deprecation", "UnusedDeclaration"})
    private synchronized void showImageView(View vIv, final boolean isBigPhotoReq) {
        // Images are shown in a WebView, so without the WebView core only an error message is
        // shown and the flag stays unchanged.
        if (!isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
            return;
        }
        // Blocks repeated taps while an image dialog is open. The flag is cleared only when there
        // is no attachment tag or when the exit button is pressed. Any new early return after this
        // point must also reset it, or images can never be opened again.
        if (isImageShow) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageView.isImageShow = " + isImageShow);
            return;      //避免連點
        }
        isImageShow = true;
        // 加载view
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.schedule_note_imageview, (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
        dialogLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ItemFormAttach itemFormAttach = (ItemFormAttach) vIv.getTag(R.id.tag_image_data);

        if (itemFormAttach == null) {
            isImageShow = false;
            return;
        }
        webViewImage = dialogLayout.findViewById(R.id.schedule_note_imageview_wvImage);

        /**
         * 設置WebView屬性，能夠執行Javascript腳本
         */
        webViewImage.clearCache(true);
        webViewImage.getSettings().setSupportZoom(true);
        webViewImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewImage.getSettings().setJavaScriptEnabled(true);
        webViewImage.getSettings().setUseWideViewPort(true);
        webViewImage.getSettings().setBuiltInZoomControls(true);
        webViewImage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViewImage.getSettings().setLoadWithOverviewMode(true);
        webViewImage.getSettings().setAllowFileAccess(true);
        webViewImage.setTag(R.id.tag_img_load_id, vIv.getTag(R.id.tag_img_load_id));
        // Attachments marked "Y" are read from the local big-photo folder by their att path.
        // Otherwise, when a big photo is requested, the page is blanked and the image is fetched
        // into the same folder, named by file id. The attachment is kept in gItemFormAttach for
        // that fetch. In every other case the viewer stays blank.
        if (itemFormAttach.getApp_is_download().equalsIgnoreCase("Y")) {
            gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();
            webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");
        } else if (isBigPhotoReq) {
            gItemFormAttach = itemFormAttach;
            // An empty path means there is nothing local yet for the download button to save.
            gsImageFilePath = "";
            webViewImage.loadUrl("about:blank");
            String sImageFullPath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getFile_id();
            // The load id copied onto the WebView is passed to the fetch so the result can be
            // matched to this viewer.
            getImage(itemFormAttach.getAtt_url(), sImageFullPath, webViewImage.getTag(R.id.tag_img_load_id).toString());
        } else {
            gsImageFilePath = "";
            webViewImage.loadUrl("about:blank");
        }

        dialogLayout.findViewById(R.id.schedule_note_imageview_llRemark).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.schedule_note_imageview_rlPre).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.schedule_note_imageview_rlNext).setVisibility(View.GONE);
        tvOriginal_g = dialogLayout.findViewById(R.id.schedule_note_imageview_tvOriginal);
        if (tvOriginal_g != null) {
            // The "original" label is shown only when the local att path counts as an original big
            // photo.
            if (imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path())) {
                tvOriginal_g.setVisibility(View.VISIBLE);
            } else {
                tvOriginal_g.setVisibility(View.GONE);
            }
        }

        ImageButton ibExit = dialogLayout.findViewById(R.id.schedule_note_imageview_ibExit);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isEnabled = " + ibExit.isEnabled());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isActivated = " + ibExit.isActivated());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isClickable = " + ibExit.isClickable());
        ibExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.onClick");
                hideSoftInputWindow(mContext, v);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.dismiss");
                isImageShow = false;
                dialog.dismiss();
            }
        });

        ImageButton ibDownLoad = dialogLayout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
        ibDownLoad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftInputWindow(mContext, v);
                saveImageToSDCard(mContext, gsImageFilePath);
            }
        });

        // The full-screen dialog cannot be cancelled by back or outside touch, so the exit button
        // is the only way out. That keeps isImageShow in step with the dialog.
        dialog = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault).create();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Display display = this.getWindowManager().getDefaultDisplay();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The window attributes are copied before show and applied after it. The content view is
        // added afterwards through the base activity so insets are handled.
        dialog.getWindow().setAttributes(layoutParams);
        ((AppBaseActivity) mContext).addDialogContentViewWithInsets(dialog, dialogLayout, layoutParams);
    }

    /**
     * 顯示假單統計
     *
     * @param lstDetails      假單明細
     * @param sDefaultMessage 有值時直接顯示此訊息
     */
    private void showLeaveStatistics(final List<ItemDetailsLV> lstDetails, final String sDefaultMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLeaveStatistics");
        // Runs on the UI thread because callers may be on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvLeaveTitle.setText(getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle, sNowCalcDateTime));
                String sLeaveData;
                boolean isShowDetail;
                // A non-empty default message always wins and disables the detail row. Statistics
                // are used only when the list is non-null and yields non-empty text. Both an empty
                // result and a null list show the "data is empty" message.
                if (isEmptyString(sDefaultMessage)) {
                    if (lstDetails != null) {
                        sLeaveData = getLeaveStatistics(lstDetails);
                        if (!isEmptyString(sLeaveData)) {
                            isShowDetail = true;
                        } else {
                            sLeaveData = getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty);
                            isShowDetail = false;
                        }
                    } else {
                        sLeaveData = getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty);
                        isShowDetail = false;
                    }
                } else {
                    sLeaveData = sDefaultMessage;
                    isShowDetail = false;
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLeaveStatistics.sLeaveData=" + sLeaveData);
                tvLeaveValue.setText(sLeaveData);
                if (isShowDetail) {
                    // The detail row keeps the serialized list in its tag so the detail view can
                    // be built from it later. Only in this case is the row enabled and the arrow
                    // shown.
                    trLeave.setTag(R.id.tag_field_lvdata, ItemDetailsLV.convListToString(lstDetails));
                    ivLeaveDetail.setVisibility(View.VISIBLE);
                    trLeave.setEnabled(true);
                    return;
                }
                // INVISIBLE rather than GONE keeps the row layout the same whether or not details
                // exist.
                ivLeaveDetail.setVisibility(View.INVISIBLE);
                trLeave.setEnabled(false);
            }
        });
    }

    private void showLocalLoading(emProcLoading procLoading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + procLoading.name());
        // Each loading request is recorded by name so it can be matched when the loading is
        // closed. Both kinds currently show the same non-cancelable message.
        lstProcLoading.add(procLoading.name());
        switch (procLoading) {
            case setUpBatchTable:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
            case showEidtBatchView:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
        }
    }

    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        // Without a location service there is nothing to wait for, so no loading dialog is shown.
        if (mdsLocationService == null) {
            return;
        }
        AppBaseActivity.LoadingMessage useLoadingMessage = AppBaseActivity.LoadingMessage.msgLocationWaiting;
        // This loading can be cancelled. Cancelling goes through canceleInitLocationListener,
        // which stops the location request. The mode text is shown above the cancel hint.
        showLoading(this, useLoadingMessage, true, canceleInitLocationListener);
        changeLoadingMsg(useLoadingMessage, McpUtility.getLocationMode(this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    private void showMediaTypeSelect(final Context aContext, final ItemAppFile appFile) {

        // The media type list is built only once. The file id stored in each entry is set to the
        // current appFile on every call.
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType mMedia : AppUtility.emMediaType.values()) {

                ItemListData itemListData = new ItemListData();
                itemListData.setKey(mMedia.getCode());
                itemListData.setSubject(getResources().getString(mMedia.getTypeName()));
                itemListData.setShowData(appFile.getFile_id());
                lstDataListItem_MediaType.add(itemListData);
            }
        }
        for (ItemListData itemListData : lstDataListItem_MediaType) {
            itemListData.setShowData(appFile.getFile_id());
        }
        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips opening a second selector while one is still showing.
                if (alertdig != null) {
                    if (alertdig.isShowing()) {
                        return;
                    }
                }
                alertdig = new DialogFactory().
                        createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });

    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void callbackgetAddress(String address) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetAddress()");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "address:" + address);
    }

    @Override
    public void callbackgetCoordinate(ItemPlace place) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetCoordinate()");

        myItemPlace = place;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(4)");

        // The first coordinate to arrive launches the camera; later callbacks only refresh
        // myItemPlace, so the camera is never opened twice for one request.
        if (!isLaunchCamera) {
            isLaunchCamera = true;

            // 延遲20秒 若無取得定位 停止定位
            mdsLocationService.stopLocationUpdatesDelayed(20000L);

            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetLocationFail() errorMessage:" + errorMessage);

        closeLoading();

        mdsLocationService.stopLocationUpdates();

        // The camera is opened with a replacement location text only when location is switched on;
        // if it is off, loading closes and nothing is launched from here.
        if (mdsLocationService.isLocationEnabled()) {
            // valueOf(name()) gives back the same constant, LocationReturnFail.
            AppUtilityEnum.WaterMarkLocationErr waterMarkLocationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name());
            bundleLocationLaunchCamera(waterMarkLocationErr.getLocationReplaceStr(mContext));
        }

    }

    @Override
    public void callbackgetLocationInfo(ItemPlace place) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetLocationInfo()");

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locatInfo lat:" + place.getLat());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locatInfo lng:" + place.getLng());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locatInfo address:" + place.getAddress());
    }

    /**
     * 顯示加班統計
     */
    private void showOTStatistics(final List<ItemDetailsOT> lstDetails, final String sDefaultMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showOTStatistics");
        // Views are touched only on the UI thread, so this may be called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sOTData = "";
                boolean bShowDetail;

                tvLeaveTitle.setText(getResources().getString(R.string.report_JDCAttendanceOT_Title,sNowCalcDateTime));

                // A non-empty sDefaultMessage (an error text) wins over lstDetails: the message is
                // shown as is and the detail arrow stays hidden.
                if (isEmptyString(sDefaultMessage))	{
                    //沒代入預設值(錯誤訊息）
                    if (lstDetails != null)	{
                        //有值
                        sOTData = getOTStatistics(lstDetails);
                        // A list that yields an empty summary is treated like a null list: the
                        // "data is empty" text is shown and no detail is offered.
                        bShowDetail = !isEmptyString(sOTData);

                        if (!bShowDetail ) {
                            sOTData = getResources().getString(R.string.report_JDCAttendanceOT_msg_DataIsEmpty);
                        }
                    } else	{
                        //無值
                        sOTData = getResources().getString(R.string.report_JDCAttendanceOT_msg_DataIsEmpty);
                        bShowDetail = false;
                    }
                } else	{
                    //代入預設值(錯誤訊息)
                    sOTData = sDefaultMessage;
                    bShowDetail = false;
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showOTStatistics.sOTData=" + sOTData);

                tvLeaveValue.setText(sOTData);
                if (bShowDetail)	{
                    //有值，可觀看加班明細
                    trLeave.setTag(R.id.tag_field_lvdata, ItemDetailsOT.convListToString(lstDetails));
                    ivLeaveDetail.setVisibility(View.VISIBLE);
                    trLeave.setEnabled(true);
                } else	{
                    //無值，不可觀看加班明細
                    ivLeaveDetail.setVisibility(View.INVISIBLE);
                    trLeave.setEnabled(false);
                }

            };
        });
    }

    /**
     * 顯示預覽資訊
     */
    private void showPreView() {
        // Clears any old preview cache at the next activity level before saving, so the preview
        // never reads a mix of old and new entries.
        appMain.removeCacheDataByType(report_dynamicpage_preview.TAG, false, iActivityLevelNext);
        //bundle資料
        Intent intent = new Intent();
        List rptTransactionList = new ArrayList<>();
        //紀錄表單詳細資料 進入下個畫面
        rptTransactionList.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        //紀錄表單內容 進入下個畫面
        rptTransactionList.add(appMain.createTransaction("BUNDLE_FormData", ItemFormData.convItemToString(itemFormData)));
        //紀錄表單附件 進入下個畫面
        rptTransactionList.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        //註記無從ＵＲＬ抓Data
        rptTransactionList.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "N"));
        //紀錄本地圖檔add
        rptTransactionList.add(appMain.createTransaction("BUNDLE_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        //存入暫存檔add
        appMain.saveCacheDataByType(report_dynamicpage_preview.TAG, rptTransactionList, false, iActivityLevelNext);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        //記錄從哪個畫面層級開啟
        intent.putExtras(bundle);

        intent.setClass(mContext, report_dynamicpage_preview.class);
        // Request codes used here: 122 preview, 123 signature, 124 attendance detail list.
        // onActivityResult must tell them apart.
        startActivityForResult(intent, 122);
    }

    /**
     * 顯示送出錯誤訊息
     */
    private void showSendErrorMessage(ItemAppStatus itemAppStatus) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_WarnTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(itemAppStatus.getMsg())
                .setNeutralButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }

                        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * 顯示簽名畫面
     *
     * @param sTitle 簽名標題
     * @param sField 簽名欄位
     */
    private void showSignature(String sTitle , String sField) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("signature_type", sField);
        bundle.putString("signature_title", sTitle);
        intent.putExtras(bundle);
        intent.setClass(mContext,report_dynamicpage_signature.class);
        startActivityForResult(intent, 123);
    }

    /**
     * 切換資料庫檔案
     *
     * @param strFilePath 檔案相關路徑
     */
    private void swapDBFile(String strFilePath){

        callChangeExtendDB(strFilePath);
    }

    /**
     * 更新選取歷程Releationcustcode
     */
    private void updateRelationCustcode(ItemFormData itemFormData){
        String sObject_text = dynamicDataObject.getTableText();
        // A null table text leaves the existing relation custcode as it was.
        if (sObject_text != null) {
            itemFormData.setRelation_custcode(sObject_text);
        }
    }

    /**
     * 建立請假/加班統計畫面
     */
    public View createLeaveStatisticsView() {
        //表格型態
        TableLayout.LayoutParams tlParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT,1.0f);

        View v;

        // llLeave is built once and reused; on later calls its children are removed and a new
        // content view is inflated, so the text and row fields always point at the views now on
        // screen.
        if (llLeave == null)	{
            //layout-scrollExpandDate
            llLeave = new LinearLayout(mContext);
            llLeave.setLayoutParams(tlParams);
            //區域佈局外寬度
            llLeave.setPadding(10, 10, 10, 10);
            llLeave.setOrientation(LinearLayout.VERTICAL);
            llLeave.setBackgroundResource(R.color.White);
        } else	{
            llLeave.removeAllViews();
        }

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        v = mInflater.inflate(R.layout.report_dynamicpage_showdata,null,false);

        //顯示時間 - date
        tvLeaveTitle = (TextView) v.findViewById(R.id.report_dynamicpage_showdata_tvTitle);
        LinearLayout llTable = (LinearLayout) v.findViewById(R.id.report_dynamicpage_showdata_llTable);
        v.setLayoutParams(tlParams);
        //區域佈局外寬度
        v.setPadding(35, 2, 35, 10);
        //颜色
        v.setBackgroundResource(R.color.CCBE5F2);
        llLeave.addView(v);

        //顯示表格按鈕-顯示文字型的按鈕
        tvLeaveTitle.setTextSize(16);

        // Only the "JDCAttendanceLV" and "JDCAttendanceOT" form IDs set a title; any other ID
        // leaves the title from the layout. strFormID must not be null here.
        if (strFormID.equalsIgnoreCase("JDCAttendanceLV"))	{
            //顯示時間燈號
            String sNowdatestr = sNowCalcDateTime;
            // With no calculated date, the leave title falls back to today's date in "Y" format,
            // and the overtime title below to "YM".
            if (sNowCalcDateTime.equalsIgnoreCase(""))
                sNowdatestr = DateTimeUtility.formatDate(new Date(),"Y");
            tvLeaveTitle.setText(getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle, sNowdatestr));
        }	else if (strFormID.equalsIgnoreCase("JDCAttendanceOT"))	{
            //顯示時間燈號
            String sNowdatestr = sNowCalcDateTime;
            if (sNowCalcDateTime.equalsIgnoreCase(""))
                sNowdatestr = DateTimeUtility.formatDate(new Date(),"YM");
            tvLeaveTitle.setText(getResources().getString(R.string.report_JDCAttendanceOT_Title,sNowdatestr));
        }

        LinearLayout llTableData = (LinearLayout) v.findViewById(R.id.report_dynamicpage_showdata_llTableData);
        TableLayout tlTableData = (TableLayout) v.findViewById(R.id.report_dynamicpage_showdata_tlTable);
        TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,1.0f);
        TableRow.LayoutParams trParams_left = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT,1.0f);

        tlTableData.removeAllViews();
        tlTableData.setBackgroundResource(R.color.CCBE5F2);
        tlTableData.setBackgroundResource(R.color.CB0B0B0);

        //layout-scrollExpandDate外寬度
        tlParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT,1.0f);

        tlTableData.setPadding(1, 1, 1, 1);
        tlTableData.setLayoutParams(tlParams);

        //區域佈局外寬度
        tlParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,1.0f);

        tlParams.setMargins(1, 1, 1, 1);

        //區域佈局
        trLeave = new TableRow(mContext);
        tlTableData.addView(trLeave);
        trLeave.setBackgroundResource(R.color.CCBE5F2);
        trLeave.setBackgroundResource(R.color.CE8EDEF);
        trLeave.setLayoutParams(tlParams);
        trLeave.setDividerDrawable(ContextCompat.getDrawable(mContext,R.drawable.divider_row));
        trLeave.setGravity(Gravity.CENTER_VERTICAL);

        //顯示時間-Value
        tvLeaveValue = new TextView(mContext);
        TableRow.LayoutParams trParams_input = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        tvLeaveValue.setPadding(15, 15, 15, 15);
        tvLeaveValue.setTextColor(mContext.getResources().getColor(R.color.Black));
        tvLeaveValue.setLayoutParams(trParams_input);
        tvLeaveValue.setGravity(Gravity.CENTER_VERTICAL);
        tvLeaveValue.setText("");
        trLeave.addView(tvLeaveValue);
        // These params replace the WRAP_CONTENT ones set above, so the value text takes the
        // weighted width of the row.
        tvLeaveValue.setLayoutParams(trParams);

        //建立明細按鈕
        ivLeaveDetail = new ImageView(mContext);
        ivLeaveDetail.setImageResource(R.drawable.arrow_right);
        ivLeaveDetail.setPadding(10, 10, 10, 10);
        trLeave.addView(ivLeaveDetail);
        trLeave.setOnClickListener(new View.OnClickListener()	{
            @Override
            public void onClick(View v) {
                //開啟明細清單
                String strData = (String)v.getTag(R.id.tag_field_lvdata);
                if (!isEmptyString(strData))	{
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Any form ID other than the two checked here sends no BUNDLE_DATA_TYPE to the
                    // list screen.
                    if (strFormID.equalsIgnoreCase("JDCAttendanceLV"))	{
                        //若為請假資料
                        bundle.putInt("BUNDLE_DATA_TYPE", AppUtility.AttendanceType.JDCAttendanceLV.getIndex());
                    } else if (strFormID.equalsIgnoreCase("JDCAttendanceOT"))	{
                        //若為加班資料
                        bundle.putInt("BUNDLE_DATA_TYPE", AppUtility.AttendanceType.JDCAttendanceOT.getIndex());
                    }
                    bundle.putString("BUNDLE_DATA", strData);
                    intent.putExtras(bundle);
                    // CLEAR_TOP closes any screens above an existing detail list, so repeated
                    // clicks don't pile up copies.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(mContext, report_attend_datalist.class);
                    startActivityForResult(intent, 124);
                }
            };
        });

        // The row starts hidden and unclickable; showOTStatistics turns it on only when there is
        // detail data.
        ivLeaveDetail.setVisibility(View.INVISIBLE);
        trLeave.setEnabled(false);

        return llLeave;
    }

    /**
     * 選取本機相簿
     */
    protected void doPickPhotoFromGallery()	{
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoFromGallery", "Start");

        // Album photos take their place and time from EXIF, so the live-location path below is for
        // camera use.
        isGetInfoByEXIF = true;
        isFromCamera = false;

        // The album watermark is dropped only when watermark_album is present and not "Y"; a
        // missing key keeps the watermark.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) &&
                !mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y"))	{
            //拿掉水印資訊
            infoItemAppWaterMarkData = null;
        }


        List<String> requestPermission = new ArrayList<String>();
        boolean hasFineLocationPermission = false;
        boolean hasCoarseLocationPermission = false;

        if (!isGetInfoByEXIF)	{
            hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            hasCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // Permissions are requested only when the form wants location and the user has not
            // already refused it (noLocationPermisson).
            if (isHasLocation &&
                    !hasFineLocationPermission &&
                    !noLocationPermisson)    {
                requestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (isHasLocation &&
                    !hasCoarseLocationPermission &&
                    !noLocationPermisson)    {
                requestPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        if (!requestPermission.isEmpty()) {
            // 3021 is the request code onRequestPermissionsResult must match before going on.
            ActivityCompat.requestPermissions(this, requestPermission.toArray(new String[requestPermission.size()]), 3021);
        } else {

            if (isHasLocation && !isGetInfoByEXIF) {
                // The location service is made once and reused; Baidu maps use the OSM service,
                // and everyone else needs Google Play services for the fused one.
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else {

                        if(isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                        }
                        else { // 沒有Google Play Service
                            showGooglePlayMissingMessage(mContext,true);
                            // Without Google Play services no service is made, so this returns
                            // before any use of mdsLocationService.
                            return;
                        }
                    }
                    mdsLocationService.init();
                }

                if (mdsLocationService.isLocationEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);

                    // With no fix yet, a loading dialog waits and the first coordinate callback
                    // opens the camera; isLaunchCamera is reset so that callback is allowed to
                    // fire.
                    if (myItemPlace == null && !noLocationPermisson) {

                        isLaunchCamera = false;

                        showLocationLoadingDialog();

                    } else {
                        bundleLocationLaunchCamera();
                    }

                    // Updates are started only if not already running, so a second call doesn't
                    // register twice.
                    if (!mdsLocationService.isRequestingLocationUpdates()) {
                        mdsLocationService.startLocationUpdates();
                    }
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog dlgAlert = new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Choosing to stop leaves the screen without opening
                                                    // the camera.
                                                    mdsLocationService.stopLocationUpdates();

                                                }
                                            }
                                    ).setPositiveButton(R.string.btnContinue_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {

                                                    // Continuing with GPS off opens the camera with the
                                                    // GPSDisabled replacement text in place of a
                                                    // location.
                                                    AppUtilityEnum.WaterMarkLocationErr waterMarkLocationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name());
                                                    bundleLocationLaunchCamera(waterMarkLocationErr.getLocationReplaceStr(mContext));
                                                }
                                            }

                                    ).setCancelable(false).show();
                        }
                    });

                }


            } else {
                launchGallery();
            }
        }
    }

    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
        this.isGetInfoByEXIF = false;
        this.isFromCamera = true;
        // The camera watermark is dropped only when the watermark_camera attribute is present and
        // is not "Y". A missing attribute keeps the current watermark data.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) &&
                !mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y"))
            this.infoItemAppWaterMarkData = null;
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            try {
                /* Check required permissions */
                List<String> listRequestPermission = new ArrayList<String>();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    listRequestPermission.add(Manifest.permission.CAMERA);
                // WRITE_EXTERNAL_STORAGE is asked for only up to Android 9 (P). From Q on, the
                // photo goes through scoped media instead.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    listRequestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // This is always true at this point, because isGetInfoByEXIF is set to false at
                // the top of the method.
                if (!isGetInfoByEXIF) {
                    int hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (isHasLocation && hasFineLocationPermission != PackageManager.PERMISSION_GRANTED && !noLocationPermisson)
                        listRequestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (isHasLocation && hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED && !noLocationPermisson)
                        listRequestPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                // Any missing permission ends this call after the request with code 3023. Nothing
                // is launched here, so the flow has to be started again once the user answers.
                if (!listRequestPermission.isEmpty()) {
                    String[] strRequestPermission = listRequestPermission.toArray(new String[listRequestPermission.size()]);
                    ActivityCompat.requestPermissions(this, strRequestPermission, CAMERA_WITH_DATA);
                    return;
                }

                // On Q and later, the stored path is a content Uri string. On older versions it is
                // an absolute file path. Code that reads sGetPhotoItemPath has to accept both
                // forms.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    ScopedMediaProvider provider = new ScopedMediaProvider(this);
                    Uri uriTmp = provider.getOrCreateMediaUri(
                            MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                    sGetPhotoItemPath = uriTmp.toString();
                } else {
                    File dir = FileUtility.getAlbumDir(PHOTO_DIR);
                    // A null album directory is turned into an IOException, so it shows the same
                    // camera-fail toast.
                    if (dir == null)
                        throw new IOException(PHOTO_DIR + " Path fail!");
                    File out = new File(dir, getPhotoFileName());
                    sGetPhotoItemPath = out.getAbsolutePath();
                }

                // The camera launches at once only when no location is needed. Otherwise it is
                // started later from the location flow further down.
                if (!isHasLocation || isGetInfoByEXIF)
                    launchCamera(sGetPhotoItemPath, isHasLocation);
            } catch (ActivityNotFoundException e) {
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            } catch (IOException e) {
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            }
            //5.取得Location
            if (isHasLocation && !isGetInfoByEXIF) {
                // The service is created once and then reused by later calls. Baidu mode uses the
                // OSM service; otherwise Google Play services must be present, or the user sees a
                // message and no camera opens.
                if (null == mdsLocationService) {
                    if (isBaiduMap)
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    else if (isHasGooglePlayService)
                        mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                    else {
                        showGooglePlayMissingMessage(mContext, true);
                        return;
                    }
                    mdsLocationService.init();
                }
                if (mdsLocationService.isGpsEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    // When there is no fix yet and location is allowed, a loading dialog is shown.
                    // isLaunchCamera is reset so the camera can open once, when a location
                    // arrives.
                    if (myItemPlace == null && !noLocationPermisson) {
                        // wait for a location fix before launching the camera
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else
                        bundleLocationLaunchCamera();
                    // Updates are started only when they are not already running, so a second
                    // photo does not register twice.
                    if (!mdsLocationService.isUpdating())
                        mdsLocationService.startUpdates();
                } else {
                    // With GPS off, the user either stops the updates or goes on. Going on puts a
                    // GPSDisabled text where the location would be and then launches the camera.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mContext).setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mdsLocationService.stopUpdates();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String err = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                    bundleLocationLaunchCamera(err);
                                }
                            }).setCancelable(false).show();
                        }
                    });
                }
            }
        } else {
            showOther(mContext.getResources().getString(R.string.schedule_note_photo_msgtitle),
                    mContext.getResources().getString(R.string.schedule_note_photo_err_without_sd));
        }
    }

    protected void doTakeVideo() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
        try {
            Intent intent = new Intent();
            // CLEAR_TOP is set because VideoCapture is an activity of this app. Its result comes
            // back through mGetResult.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mContext, VideoCapture.class);
            mGetResult.launch(intent);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException=" + e.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "onCreate", "onCreate");
        appMain = (AppMain) getApplicationContext();
        /* set view layout */
        setContentView(R.layout.report_dynamicpage);
        mContext = this;
        initHeadBar(this.objectClickListener, R.string.report_Title_Empty, true, true);
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);
        if (savedInstanceState != null) {
            // Restores cached state after the system rebuilt the activity. This has to run before
            // initData reads it.
            getCacheData(savedInstanceState);
        }
        // 1: Baidu location, otherwise Google
        if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1)
            isBaiduMap = true;
        if (!isBaiduMap && appMain.systemSettings.isGooglePlayServicesAvailable(mContext))
            isHasGooglePlayService = true;
        intent = getIntent();
        this.bundle = getIntent().getExtras();
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // Pool of three threads, stopped with shutdownNow in onDestroy.
        service = Executors.newFixedThreadPool(3);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExtendDataPermission");
        // From Android 13 (TIRAMISU), a receiver registered at runtime must state whether it is
        // exported. This one is kept internal to the app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mReflushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mReflushReceiver, intentFilter);
        showLoading(mContext, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
        initItem();
        setView();
        setListener();
        // initData is posted through a new thread back onto the UI thread. This lets onCreate
        // return first, so the loading dialog shown above can be drawn before initData runs.
        new Thread() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onDestroy", "onDestroy");
        // Marks the form object as cancelled so its pending work can stop once the page is gone.
        // dynamicDataObject must be set by now, or this line throws.
        dynamicDataObject.cancelled = true;
        if (null != mdsLocationService)
            mdsLocationService.stopUpdates();
        // The release cache is kept only when state was saved, so a rebuilt activity can still
        // restore from it.
        if (!isSaveInstance)
            clearSystemReleaseCache();
        unregisterReceiver(mReflushReceiver);
        if (null != thead_GetPhotoItem && thead_GetPhotoItem.isAlive())
            thead_GetPhotoItem.interrupt();
        stopThread(mThread_AttachFile);
        if (rateDialog != null) rateDialog.closeAllRateDialog();
        if (service != null) {
            // shutdownNow interrupts running tasks. service and mainHandler are set to null so
            // later posts can notice the page is closed.
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }
        this.setActionActivityOfflineDBObjectListener(null);
        appAsyncTask.setRelease();
        super.onDestroy();
    }

    public void goSendBack() {
        hideSoftInputWindow();
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_IS_FORM_COPY", isFormCopy);
        intent.putExtras(bundle);
        // Result 108 returns the isFormCopy flag to the caller. The counter is released and the
        // cache cleared before finish.
        this.setResult(AppConfig.ACT_FORM_SEND, intent);
        if (dynamicDataObject.countUtilities != null)
            dynamicDataObject.releaseCounter();
        clearCacheFormData();
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        // Back acts the same as the header's left button, so both take one exit path.
        rlLeft.performClick();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result resets the launch guard, so the camera can be opened again.
        alreadyLaunchCamera = false;
        switch (resultCode) {
            case Activity.RESULT_OK:
                // 3023 and 3021 return photos, and 7002 returns a picked file. 3023 is also the
                // permission request code used in doTakePhoto.
                if (requestCode == CAMERA_WITH_DATA
                        || requestCode == 3021) {
                    runGetPhotoItem(requestCode, data);
                } else if (requestCode == REQUEST_FILE_SELECT) {
                    runGetFileItem(data);
                }
                break;
            case AppConfig.ACT_FORM_SEND:
                if (null != data && data.hasExtra("BUNDLE_P_RESPONSE_ASSIGN")) {
                    String responseData = data.getStringExtra("BUNDLE_P_RESPONSE_ASSIGN");
                    itemFormData.setAssign_data(ItemAssign_data.convStringToList(responseData));
                    // The reply-code check starts only when no other job is running.
                    // nowApiJobStatus is set first so that a re-login can resume this check.
                    if (nowApiJobStatus == ApiJobStatus.none) {
                        nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                        chkSignFormStatus();
                    }
                }
                break;
            case AppConfig.ACT_SETMAP:
            case AppConfig.ACT_SIGNATURE:
            case AppConfig.ACT_QRCODE_GET:
            case AppConfig.ACT_FORM_TABLE:
                // During system recovery, the result is stored and not applied. It is handled
                // later, once the page has been rebuilt.
                if (isSysRecovery) {
                    iRequestCode = requestCode;
                    iResultCode = resultCode;
                    intentResult = data;
                    break;
                }
                setResultData(requestCode, resultCode, data);
                break;
            case AppConfig.ACT_LOGIN_SUCC:
                boolean isUserChange = false;
                if (null != data && data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                    isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                // When the user changed, the page closes and passes 996 up to its caller. With the
                // same user, the interrupted job is run again, and isReLoginCall marks that retry.
                if (isUserChange) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    intent.putExtras(bundle);
                    setResult(AppConfig.ACT_LOGIN_SUCC, intent);
                    if (dynamicDataObject.countUtilities != null)
                        dynamicDataObject.releaseCounter();
                    clearCacheFormData();
                    finish();
                } else {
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
                        default:
                            closeLoading();
                            break;
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        String sCkPermission = "";
        boolean neverAskBox = false;
        switch (requestCode)
        {
            //For Gallery
            case 3021:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        // Location is checked only when the photo records location
                        // (isHasLocation). A location denial sets a flag but does not block the
                        // gallery action.
                        if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            //this case is allow photo with location data might permission error and process will be skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }//if
                        }//if
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            //this case is allow photo with location data might permission error and process will be skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }//if
                        }//if else

                        // shouldShowRequestPermissionRationale returns false for a denied
                        // permission marked "don't ask again", and also for one that was granted.
                        // Any false sets neverAskBox, which changes how the denial dialog is
                        // shown.
                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                // An empty permissions array means the request was interrupted, for example while
                // the system dialog was open. This is treated as a never-ask case.
                if (permissions != null && permissions.length == 0)
                {
                    neverAskBox = true;
                }//if


                if (isEmptyString(sCkPermission))
                {
                    // Got permissions
                    doPickPhotoFromGallery();
                }//if
                else
                {
                    // Permission Denied
                    noLocationPermisson = false;
                    // The flag is cleared so the next request starts without a stale location
                    // denial.
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery), sCkPermission, false, neverAskBox);
                }//else

            break;

            //For Camera
            case CAMERA_WITH_DATA:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        // Each denied permission is appended to sCkPermission, separated by
                        // AppConfig.strDOT. Example: if both are denied, the result is CAMERA,
                        // then the separator, then WRITE_EXTERNAL_STORAGE. Any non-empty result
                        // counts as a denial.
                        if (permission.equals(Manifest.permission.CAMERA) )
                        {
                            //this case have no access camera will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if
                        else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            //this case have no access Write storage will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if else

                        //only location case
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            //this case is allow photo with location data might permission error and process will be skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }//if
                        }//if
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            //this case is allow photo with location data might permission error and process will be skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }//if
                        }//if else

                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                if (permissions != null && permissions.length == 0)
                {
                    // On an interrupted request, the denial list is rebuilt from the permissions
                    // this flow needs. Storage is part of it only up to API 28 (P).
                    if( Build.VERSION.SDK_INT <=Build.VERSION_CODES.P )
                    {
                        sCkPermission = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }//if
                    else
                    {
                        sCkPermission = Manifest.permission.CAMERA;
                    }//else


                    // noLocationPermisson can only be set by this point if the loop ran, so here
                    // it normally stays false.
                    if(noLocationPermisson)
                    {
                        sCkPermission += AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
                    }//if

                    neverAskBox = true;
                }//if




                // Only camera and storage denials block doTakePhoto. Location alone never reaches
                // the denial dialog.
                if (isEmptyString(sCkPermission))
                {
                    // Got permissions
                    doTakePhoto();
                }//if
                else
                {
                    // Permission Denied
                    String sNewCkPermission = sCkPermission;
                    // When the camera is already denied, a location denial is added to the message
                    // so the dialog lists everything that was refused.
                    if(noLocationPermisson)
                    {
                        sNewCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                        sNewCkPermission += (Manifest.permission.ACCESS_COARSE_LOCATION);
                    }//if

                    // The flag is reset after use so it does not carry over to the next permission
                    // request.
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), sNewCkPermission, false, neverAskBox);
                }//else


            break;

            //For Save Photo
            case 7000:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                        {
                            //this case have no access Write storage will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if

                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                if (permissions != null && permissions.length == 0)
                {
                    // Saving a photo needs only external storage. An interrupted request reports
                    // that permission as denied.
                    sCkPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    neverAskBox = true;
                }//if

                if (sCkPermission.equalsIgnoreCase(""))
                {
                    // Got permissions
                    saveImageToSDCard(mContext, gsImageFilePath);

                }//if
                else
                {
                    // Permission Denied
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), sCkPermission, false, neverAskBox);

                }//else


                break;

            //For QR Code Scan
            case 7003:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA))
                        {
                            //this case have no access Camera will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if

                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                if (permissions != null && permissions.length == 0)
                {
                    sCkPermission = Manifest.permission.CAMERA;
                    neverAskBox = true;
                }//if




                if (sCkPermission.equalsIgnoreCase(""))
                {
                    // Got permissions
                    showQRcodeScan();
                }//if
                else
                {
                    // Permission Denied
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), sCkPermission, false, neverAskBox);
                }//else


                break;

            //For Add File
            case 7002:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                        {
                            //this case have no access Write storage will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if

                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                if (permissions != null && permissions.length == 0)
                {
                    sCkPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    neverAskBox = true;
                }//if




                if (sCkPermission.equalsIgnoreCase(""))
                {
                    // Got permissions
                    doPickFileAction(fileActionType);
                }//if
                else
                {
                    // Permission Denied
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), sCkPermission, false, neverAskBox);
                }//else

                break;

            //For Save File
            case 7001:
                if ((permissions != null) && (grantResults != null))
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                        {
                            //this case have no access Write storage will skip
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                sCkPermission += (sCkPermission.equalsIgnoreCase(""))?"":AppConfig.strDOT;
                                sCkPermission += (permissions[i]);
                            }//if

                        }//if

                        boolean isNever = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!isNever)
                        {
                            neverAskBox = true;
                        }//if
                    }//for


                }//if

                if (permissions != null && permissions.length == 0)
                {
                    sCkPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    neverAskBox = true;
                }//if




                if (sCkPermission.equalsIgnoreCase(""))
                {
                    // Got permissions
                    String sSaveFileError = callSaveFileToSDCardDownload(gItemAppFile);
                    if(!isEmptyString(sSaveFileError))
                    {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sSaveFileError, false, AlertDialogHelper.MessageType.alert);
                    }//if

                }//if
                else
                {
                    // Permission Denied
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), sCkPermission, false, neverAskBox);
                }//else

                break;

            default:
                // Unknown request codes go to the base activity, which may handle its own
                // requests.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }//switch

    }//onRequestPermissionsResult

    @Override
    public void onResume()
    {
        TraceUtility.TraceType emTraceType = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(emTraceType, TAG + ".onResume", "onResume");

        // The activity is in the foreground again, so any state-saved marker from
        // onSaveInstanceState no longer applies.
        isSaveInstance = false;

        if (mdsLocationService != null)
        {
            TraceUtility.traceData(emTraceType, TAG, "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());

            // Resume location updates when GPS is running but location is not enabled
            if (mdsLocationService.isGPSRunning() && !mdsLocationService.isLocationEnabled())
            {
                mdsLocationService.resumeUpdates();
            }//if

        }//if

        super.onResume();

    }//void

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        TraceUtility.TraceType emTraceType = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(emTraceType, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        String sCkColt;
        String sCkRecoveryItem;

        // This is set first so that code run by the following save steps can tell a system save
        // apart from a user action.
        isSaveInstance = true;

        // The key list is rebuilt on every save, so keys from an earlier save never leak into this
        // bundle.
        lstSysRecoveryItemKey.clear();

        //Check and Save Recovery Data
        dynamicDataObject.setChangeCheck(false);
        // The form is validated for caching before it is written out. The exact meaning of the
        // boolean flags depends on checkFormData.
        checkFormData(true, false, false);
        dynamicDataObject.setChangeCheck(true);

        saveCacheFormData();

        saveCacheWhenSystemRelease();

        // On restore, this flag tells the activity it was destroyed by the system rather than
        // opened fresh.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);

        outState.putString("BUNDLE_FORMID", strFormID);

        outState.putInt("BUNDLE_INT_FLOWID", intFlowID);

        outState.putString("BUNDLE_FORM_TYPE", strFormtype);

        outState.putString("BUNDLE_JOBSN", strJobSN);

        outState.putString("BUNDLE_FORMSN", strFormSN);

        outState.putBoolean("BUNDLE_IS_NEW", isNew);

        outState.putBoolean("BUNDLE_IS_FLOW", isFlow);

        outState.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
        outState.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);

        outState.putInt("BUNDLE_CURRENT_PAGE", intCurrentPage);

        outState.putBoolean("BUNDLE_IS_FLOWIDCHANGE", isFlowIDChange);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdate);

        outState.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);

        outState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isGetInfoByEXIF);

        outState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);

        // The enum is stored by its code string because the bundle holds only primitive and string
        // types.
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());

        outState.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);

        // Null fields are left out of the bundle. On restore, a missing key means the value was
        // null.
        if (sGetPhotoItemPath != null)
        {
            outState.putString("BUNDLE_IMG_PATH", sGetPhotoItemPath);
        }//if

        if (sGetPhotoItemPathArray != null)
        {
            outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", sGetPhotoItemPathArray);
        }//if

        if (sCalc_info != null)
        {
            outState.putString("BUNDLE_Calc_info", sCalc_info);
        }//if

        if (sNowCalcDateTime != null)
        {
            outState.putString("BUNDLE_NowCalcDateTime", sNowCalcDateTime);
        }//if

        if (lstLVDetails != null)
        {
            // Detail lists are flattened into a single string for the bundle. They must be parsed
            // back with the matching convert method on restore.
            outState.putString("BUNDLE_LVDetails", ItemDetailsLV.convListToString(lstLVDetails));
        }//if
        if (lstOTDetails != null)
        {
            outState.putString("BUNDLE_OTDetails", ItemDetailsOT.convListToString(lstOTDetails));
        }//if

        TraceUtility.traceData(emTraceType, TAG, "onSaveInstanceState.mItemFormAttach is null=" + (gItemFormAttach == null));
        TraceUtility.traceData(emTraceType, TAG, "onSaveInstanceState.mImageItemData is null=" + (mImageViewPhoto == null));
        // The item key of each view that was waiting on an external result is saved, so the result
        // can be routed to the right field after recreation.
        if (mImageViewPhoto != null)
        {
            sCkRecoveryItem = (String) mImageViewPhoto.getTag(R.id.tag_itemkey);
            TraceUtility.traceData(emTraceType, TAG, "onSaveInstanceState.strSysRecoveryItem=" + sCkRecoveryItem);
            if (sCkRecoveryItem != null)
            {
                lstSysRecoveryItemKey.add(sCkRecoveryItem);
            }//if

        }//if

        if (mEditText != null)
        {
            sCkRecoveryItem = (String) mEditText.getTag(R.id.tag_itemkey);
            if (sCkRecoveryItem != null)
            {
                lstSysRecoveryItemKey.add(sCkRecoveryItem);
            }//if

        }//if

        if (mImageViewSignature != null)
        {
            sCkRecoveryItem = (String) mImageViewSignature.getTag(R.id.tag_itemkey);
            if (sCkRecoveryItem != null)
            {
                lstSysRecoveryItemKey.add(sCkRecoveryItem);
            }//if

        }//if

        if (mFileView != null)
        {
            sCkRecoveryItem = (String) mFileView.getTag(R.id.tag_itemkey);
            if (sCkRecoveryItem != null)
            {
                lstSysRecoveryItemKey.add(sCkRecoveryItem);
            }//if

        }//if

        // BUNDLE_ITEM_KEY is written only when at least one key exists. Restore code must allow
        // for the key being absent.
        if (lstSysRecoveryItemKey.size() > 0)
        {
            outState.putStringArrayList("BUNDLE_ITEM_KEY", lstSysRecoveryItemKey);
        }//if

        if (gItemFormAttach != null)
        {
            sCkColt = ItemFormAttach.convItemToString(gItemFormAttach);
            outState.putString("BUNDLE_FormAttach", sCkColt);
        }//if

        outState.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);

        outState.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);

        if (gItemAppFile != null)
        {
            String sItemAppFile;
            sItemAppFile = ItemAppFile.convItemToString(gItemAppFile);
            outState.putString("BUNDLE_gItemAppFile", sItemAppFile);
        }//if

        if (infoItemAppWaterMarkData != null)
        {
            String sInfoItemAppWaterMarkData;
            sInfoItemAppWaterMarkData = InfoItemAppWaterMarkData.convItemToString(infoItemAppWaterMarkData);
            outState.putString("BUNDLE_WATERMARK_INFO", sInfoItemAppWaterMarkData);
        }//if

        // The base class is called last so that its state is saved after this activity's entries
        // have been written.
        super.onSaveInstanceState(outState);

    }//onSaveInstanceState



    /**
     * Runs the shared end-of-loading step once the form's loading is complete. With
     * isNeedLoadTable false and a table still loading, it only marks the state as waitTable. A
     * later call with isNeedLoadTable true then finishes the work once the table load is done. It
     * is synchronized because the form-load and table-load paths can both reach it.
     */
    synchronized void procInitLoadFinish(boolean isNeedLoadTable)
    {
        // The true branch runs either when a table caller arrives after the form side has marked
        // waitTable, or when the form side arrives with no table load running. If neither holds, a
        // table caller that arrives before waitTable is set does nothing here.
        if(
            (
              isNeedLoadTable && !dynamicDataObject.isTableLoading() &&
              (dynamicDataObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable)
            )
            ||
            (
              !isNeedLoadTable && !dynamicDataObject.isTableLoading()
            )
          )
        {
            //show  img
            runGetImageProcess();

            // Crash recovery ends here, so later loads are treated as normal user work.
            isCrashRecover = false;
            //關閉Data Loading
            if(isCreshTableRecover)
            {
                // After a table-level crash recovery, the batch table is rebuilt instead of just
                // clearing the loading indicators.
                setUpBatchTable(true);
            }//if
            else
            {
                clearAllLoading();
            }//else
            isCreshTableRecover = false;
            // Change tracking is turned back on only after loading, so restored values are not
            // counted as user edits.
            dynamicDataObject.setChangeCheck(true);
            // The state moves to initfinish last, so a repeated call is not held at waitTable by
            // this pass.
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
            // 處理暫存的 Activity 回傳結果
            if(intentResult != null)
            {
                ((Activity)mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setResultData(iRequestCode, iResultCode, intentResult);
                    }
                });

            }//if

        }//if
        else if(!isNeedLoadTable)
        {
            // Records that the form side has finished and is waiting for the table. The table
            // caller checks for this exact state.
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }//else

    }//procInitLoadFinish

    /**
     * Starts a background download for every attachment image that is neither finished nor already
     * loading. Items that failed earlier are in neither state, so calling this again retries them.
     */
    public void runGetImageProcess() {
        // The shared error count restarts at zero on each call. It is then raised from worker
        // threads, one step for each failed item.
        iErrCount = 0;
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess", "start");

        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess", "lstItemLoadImage.size() = " + lstItemLoadImage.size());


        for (int idx = 0;idx < lstItemLoadImage.size();idx++) {
            if (lstItemLoadImage.get(idx).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish) {
                if (lstItemLoadImage.get(idx).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoading) {
                    // The item is marked loading here, before the task is submitted, so a second
                    // call made while this one is still running skips it instead of queuing a
                    // duplicate download.
                    lstItemLoadImage.get(idx).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
                    // The index is copied into a final local because the anonymous Runnables below
                    // can only capture final or effectively final values.
                    final int intFinal = idx;
                    service.submit(new Runnable() {
                        // This counter belongs to this one task. Any value above zero means this
                        // single image failed.
                        int iErrCountS = 0;

                        @Override
                        public void run() {
                            TraceUtility.traceData(TraceUtility.TraceType.info, TAG + "當前線程：", "" + Thread.currentThread().getName());
                            // Views may only be touched on the main thread. Every UI change from
                            // this worker thread therefore goes through mainHandler.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable mDrawable = ContextCompat.getDrawable(mContext, R.drawable.loadingimg);
                                    lstItemLoadImage.get(intFinal).getView().setImageDrawable(mDrawable);
                                }
                            });

                            try {
                                ItemFormAttach mItemFormAttach = (ItemFormAttach) lstItemLoadImage.get(intFinal).getItemAtt();

                                String da_url = mItemFormAttach.getAtt_url();
                                final String strFileName = mItemFormAttach.getFile_id();
                                // The downloaded file is written to the big-photo folder under its
                                // file id. That same id is later used to copy and read the small
                                // version.
                                String p_FullName = imageFileUtility.getBigPhotoPath() + "/" + strFileName;

                                TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".getImage", "url=" + da_url);

                                String strToken = appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true);
                                Map map = AppUtility.dataprocess.p2(da_url, null, strToken, AppApiUtility.AppAsyncTaskCode.tc_GetImage, null, p_FullName);

                                // An empty ERRMSG is the only success signal. Any other text, or
                                // an exception such as a missing key, counts as a failure.
                                if (map.get("ERRMSG").equals("")) {
                                    Drawable mDrawable = (Drawable) map.get("IMAGE");

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetImageProcess.strFileName=" + strFileName);
                                    // The small copy is made on the worker thread, before the UI
                                    // post, so getSmallDrawable below can read it.
                                    imageFileUtility.copyBigPhotoToSmall(strFileName);

                                    // The attachment is marked as downloaded, and the item as
                                    // finished, only inside this posted block. Until it runs, the
                                    // item stays in the loading state and is not resubmitted.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mItemFormAttach.setApp_is_download_tb("Y");
                                            mItemFormAttach.setApp_is_download("Y");
                                            mItemFormAttach.setAtt_path(strFileName);
                                            ImageView mImageView = lstItemLoadImage.get(intFinal).getView();
                                            mImageView.setImageDrawable(imageFileUtility.getSmallDrawable(strFileName));

                                            boolean isOriginalPhoto = imageFileUtility.isOriginalBigPhoto(strFileName);

                                            // The "original photo" label travels as a view tag on
                                            // the ImageView. It may be absent, so it is
                                            // null-checked.
                                            TextView mTextView = (TextView) mImageView.getTag(R.id.tag_image_view_original);
                                            if (mTextView != null) {
                                                if (isOriginalPhoto) {
                                                    mTextView.setVisibility(View.VISIBLE);
                                                } else {
                                                    mTextView.setVisibility(View.GONE);
                                                }
                                            }
                                            lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                        }
                                    });
                                } else {
                                    //p2 附檔
                                    iErrCountS += 1;
                                }
                            } catch (Exception e) {
                                //p2 附檔
                                iErrCountS += 1;
                                TraceUtility.traceData(TraceUtility.TraceType.info, TAG + ".runGetImageProcess：", "未知錯誤!");
                            }

                            // On failure the item is marked isLoadFail, not finished. This leaves
                            // it open to a later retry.
                            if (iErrCountS > 0) {
                                iErrCount += 1;

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Drawable mDrawable = ContextCompat.getDrawable(mContext, R.drawable.loadfail);
                                        lstItemLoadImage.get(intFinal).getView().setImageDrawable(mDrawable);
                                        lstItemLoadImage.get(intFinal).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                                    }
                                });
                            }

                            if (iErrCount > 10) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

    }

    public View setDynamicView(final ItemDynamicGroup itemboard) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDynamicView");

        // Builds the form page. The statistics block goes in first, then one view (or one view per
        // item, for list sections) for each section, in section order.
        View v = LayoutInflater.from(mContext).inflate(R.layout.report_dynamicpage_data, null, false);

        LinearLayout llDynamic = (LinearLayout) v.findViewById(R.id.report_dynamicpage_data_llData);
        llDynamic.setBackgroundResource(R.color.White);

        llDynamic.removeAllViews();

        View mLeaveStatisticsView = createLeaveStatisticsView();
        // Adding this view right after removeAllViews puts it at index 0, so it always sits above
        // the sections.
        llDynamic.addView(mLeaveStatisticsView);             // 放到 0 的 index 上，讓假別統計資訊永遠顯示在頁面上方。

        if (strFormID != null) {
            // Only the leave form shows leave statistics and only the overtime form shows OT
            // statistics, and each only once its detail list is loaded.
            if (strFormID.equalsIgnoreCase("JDCAttendanceLV") && lstLVDetails != null) {
                showLeaveStatistics(lstLVDetails, "");
            }

            if (strFormID.equalsIgnoreCase("JDCAttendanceOT") && lstOTDetails != null) {
                showOTStatistics(lstOTDetails, "");
            }
        }

        // The builder is marked busy for new forms while views are created. It is always reset to
        // false after the loop.
        dynamicDataObject.setBusy(isNewFlag);
        ItemDynamicSections.SectionType section_type;
        for (int si = 0;si < itemboard.getSections().size();si++) {
            boolean islastsection;
            section_type = itemboard.getSections().get(si).getSection_type();

            switch (section_type) {
                case table:
                    islastsection = si == itemboard.getSections().size() - 1 ? true : false;
                    llDynamic.addView(dynamicDataObject.createSectionViewSimple(itemboard.getSections().get(si), islastsection, false, isFlow, isCrashRecover));
                    break;
                case list:
                    List<ItemDynamicItems> iList = itemboard.getSections().get(si).getItems();
                    for (int ri = 0;ri < iList.size();ri++) {
                        // In a list section, only the last item of the last section is flagged as
                        // last. A list in an earlier section never gets the flag.
                        boolean islastItem = ri == iList.size() - 1 && si == itemboard.getSections().size() - 1 ? true : false;
                        View lv = dynamicDataObject.createItemView(iList.get(ri), islastItem, mapObjectIdx, lstObject, false, isFlow);
                        if (lv != null) {
                            llDynamic.addView(lv);
                        }
                    }
                    break;
                case Crosstabs:
                    islastsection = si == itemboard.getSections().size() - 1 ? true : false;
                    llDynamic.addView(dynamicDataObject.buildCrosstabView(itemboard.getSections().get(si), islastsection, mapObjectIdx, lstObject, false, isFlow));
                    break;
                case RelevanceObject:
                    islastsection = si == itemboard.getSections().size() - 1 ? true : false;
                    llDynamic.addView(dynamicDataObject.createSectionView(itemboard.getSections().get(si), islastsection, mapObjectIdx, lstObject, false, isFlow));
                    break;
                case RelevanceTable:
                    islastsection = si == itemboard.getSections().size() - 1 ? true : false;
                    llDynamic.addView(dynamicDataObject.createReadOnlySectionView(itemboard.getSections().get(si), islastsection, false, isFlow, isCrashRecover));
                    break;
                default:
                    break;
            }
        }

        dynamicDataObject.setBusy(false);
        return v;
    }

    /**
     * Closes the loading indicator first, so the error dialog is not left under a busy screen.
     */
    public void showAddDocError(String title, String msg) {
        closeLoading();
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.btnReSend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The job status is set before the check runs, so the result is routed as
                        // a reply-code check.
                        nowApiJobStatus = ApiJobStatus.checkReplyCodes;
                        chkSignFormStatus();
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        //簽核紀錄取消只關閉 Dialog
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    public void showCheckinTimeInvalid(String title, String msg) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        //要自行更改範圍，進行 Map 的定位並設定範圍。
                        getMapLocation(null, MapType.DynamicSetRoadScope);
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Declining clears the edit field reference, so no later map result is
                        // written into that field.
                        mEditText = null;
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);

    }


    /**
     * Asks whether the cached batch table should also be recovered. Yes sets the table-recover
     * flag before showData; No clears the cache first, so showData cannot pick it up.
     */
    public void showComfirmRecoverBatchTable() {
        /*batch table 可用來 recover 的暫存有有資料，是否要 reocver 此表單資料?*/
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.edit_batch_table_confirm)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isCreshTableRecover = true;
                                showData(null);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        clearBatchTableCache();
                        showData(null);
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * On Yes, the crash-recovery copy replaces the current form data, and the flow id, update flag
     * and recover flags are restored. The batch-table question follows only if that cache holds
     * data.
     */
    public void showComfirmRecoverData(final int aIntFlowID, final boolean aIsDataUpdate) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_comfirm_formdata_recover)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // From here on, the form is treated as an existing, recovered form rather
                        // than a new one.
                        itemFormData = itemFormData_CrashRecover;
                        intFlowID = aIntFlowID;
                        isNewFlag = false;
                        isDataUpdate = aIsDataUpdate;
                        isCrashRecover = true;

                        if (isBatchHasCrashCache()) {
                            /**
                             * recover 完後需檢查 batch table 是否有暫存，有的話是否要重新 recover 一次
                             */
                            showComfirmRecoverBatchTable();
                        } else {
                            showData(null);
                        }
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Declining recovery also discards the batch table cache, so a later open
                        // does not offer stale table data.
                        clearBatchTableCache();
                        showData(null);
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Shared error dialog for extension database problems. When isRunDownLoad is true, confirming
     * downloads the data again; otherwise it retries the local check with the given version list.
     * Cancelling shows the form anyway, tagged with the syncDB job name.
     */
    public void showExtendError(final List<ItemSqlite_ver> lstSqlite_ver,
                                final boolean isRunDownLoad, final boolean isUpdateFormUseDB,
                                String msg){

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(msg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (isRunDownLoad) {
                            callSyncDBData(strFormID);
                        } else {
                            showDataBeforeCheckExtendDB(lstSqlite_ver, isUpdateFormUseDB);
                        }
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        showData(ApiJobStatus.syncDB.name());
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    public void showExtendErrorFromDataChange(String msg) {
        // The flag is set before the dialog appears, so the resync started from it knows it was
        // caused by a data change.
        isOnlySyncDB = true;
        showExtendError(null, true, false, msg);
    }

    public void showExtendErrorFromDownLoad(String msg) {
        String strMsg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // The server message is appended in parentheses only when it is not empty. An empty
        // message leaves just the retry text.
        if(!isEmptyString(msg)) {
            strMsg += "\n(" + msg + ")";
        }
        showExtendError(null, true, false, strMsg);
    }


    public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
        String strMsg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        showExtendError(lstSqlite_ver, false, isUpdateFormUseDB, strMsg);
    }

    public void showLostPrimaryData() {
        // Two dialogs are raised here. Only the AlertDialog below cancels the form, and only when
        // its button is pressed.
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.form_data_exption),
                getResources().getString(R.string.form_data_exption_form_renew), true, AlertDialogHelper.MessageType.alert);

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.form_data_exption)
                .setMessage(R.string.form_data_exption_form_renew)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // cancelForm is posted to the UI thread, after the click handler returns.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelForm();
                            }
                        });
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    @Override
    public void showOther(String strTitle, String strMessage) {
        new AlertDialog.Builder(mContext)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    @Override
    protected void showQRcodeScan() {
        try {
            List<String> mPermission = new ArrayList();

            // Only the camera permission is needed. If it is missing, the scan is not started in
            // this call.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mPermission.add(Manifest.permission.CAMERA);
            }

            //有缺少以上其中一個權限
            if (!mPermission.isEmpty()) {
                ActivityCompat.requestPermissions(report_JDCAttendance.this,
                        mPermission.toArray(new String[mPermission.size()]),
                        7003);
            } else {
                IntentIntegrator mIntegrator = new IntentIntegrator(this);
                mIntegrator.setOrientationLocked(false);
                mIntegrator.setCaptureActivity(qrcode_scan.class);

                //要先將實際位階寫進去
                mIntegrator.addExtra("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                // Scan results come back under request code 170.
                mIntegrator.setRequestCode(170);
                mIntegrator.initiateScan();
            }

        } catch (ActivityNotFoundException e) {
            // If no activity can handle the scan, only a toast is shown and no scan starts.
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }

    private void showEidtBatchView(boolean isBatchRecovery,
                                   ItemDynamicTableRow aItemDynamicTableRow,
                                   ItemDynamicSections aItemDynamicSections,
                                   boolean isHiddenDel,
                                   boolean isFlow,
                                   boolean isAddNew,
                                   String sSerial,
                                   HashMap<String, ItemDynamicTable> aMapTable,
                                   Map<String, List<ItemFormAttach>> mapTableAttach,
                                   Map<String, List<ItemAppFile>> mapTableItemAppFile) {
        // Set before the work starts, so the screen counts as changed even while the batch data is
        // still being loaded.
        this.isDataUpdate = true;

        showLocalLoading(emProcLoading.showEidtBatchView);
        // bundleDataByDb runs off the UI thread; the intent is only built and started after it
        // returns, so report_dynamicpage_batch always sees the countUtilities it filled in.
        new Thread() {
            @Override
            public void run() {
                bundleDataByDb(isBatchRecovery,
                        aItemDynamicTableRow,
                        aItemDynamicSections,
                        isHiddenDel,
                        isFlow,
                        isAddNew,
                        sSerial,
                        aMapTable,
                        mapTableAttach,
                        mapTableItemAppFile);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
                        intent.putExtras(bundle);
                        intent.setClass(mContext, report_dynamicpage_batch.class);
                        // Request code 1200 is how the result from the batch page is told apart
                        // when it comes back to this activity.
                        startActivityForResult(intent, 1200);

                        // The loading shown for showEidtBatchView is closed only on this path; if
                        // bundleDataByDb throws, the thread dies before reaching here.
                        closeLocalLoading(emProcLoading.showEidtBatchView);
                    }
                });
            }
        }.start();
    }


    /**
     * 將Location 資料回傳 launchCamera
     */
    private void bundleLocationLaunchCamera(String locationStr) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locationStr:" + locationStr);

        String strError;

        if (noLocationPermisson) {
            // With no location permission the placeholder gets the NoPermission text and no lookup
            // is tried.
            strError = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(mContext);

            if (infoItemAppWaterMarkData != null) {
                if (infoItemAppWaterMarkData.data != null && infoItemAppWaterMarkData.data.size() != 0) {
                    for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                        // Only entries whose content is exactly "[location]" are replaced; after
                        // the first call they hold real text, so a second call finds nothing to
                        // replace.
                        if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                            infoItemAppWaterMarkData.data.get(i).setContent(strError);
                        }
                    }
                }
            }


            // Cleared here so the next call goes through the normal lookup path instead of
            // repeating the permission error.
            noLocationPermisson = false;
            mdsLocationService.stopLocation();

            if (isFromCamera) {
                //從相機來
                launchCamera(sGetPhotoItemPath, isHasLocation);
            } else {
                //從相簿來
                launchGallery();
            }

        } else {

            // An empty string is the signal to build the text from myItemPlace; any other value is
            // used as the final watermark text.
            if (locationStr.equalsIgnoreCase("")) {
                ItemPlace location = new ItemPlace();

                if (mdsLocationService != null) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)");
                    // location is replaced by myItemPlace only when mdsLocationService exists; the
                    // log line below reads myItemPlace.getAddress() with no null check, so
                    // myItemPlace must be set by then.
                    location = myItemPlace;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)" + myItemPlace.getAddress());
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Latitude(緯度)=" + location.getLat());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "longitude(經度)=" + location.getLng());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Address=" + location.getAddress());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));

                // An empty latitude means the lookup failed; recursing with the LocationReturnFail
                // text ends in the non-empty branch, so this never loops.
                if (location.getLat().equalsIgnoreCase("")) {
                    //定位回傳失敗
                    strError = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);

                    bundleLocationLaunchCamera(strError);
                    return;
                }

                if (isBaiduMap) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + GPSInfoTypeTypeBD);
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + GPSInfoTypeTypeGoogle);
                }

                // With an address already known, a connected device still asks doGetAddress;
                // offline it falls back to plain coordinates, e.g. "25.03,121.56".
                if (location.getAddress() != null && !isEmptyString(location.getAddress())) {
                    if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                        doGetAddress(location);
                    } else {
                        bundleLocationLaunchCamera(location.getLat() + "," + location.getLng());
                    }
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "(1)location.getAddress" + location.getAddress());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Get new address!!!");

                    //抓位置解析來的地址
                    doGetAddress(location);
                }
            } else {

                if (infoItemAppWaterMarkData != null) {
                    if (infoItemAppWaterMarkData.data != null && infoItemAppWaterMarkData.data.size() != 0) {
                        for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                            // getContent() must not be null on any entry, or equals fails here.
                            if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                                infoItemAppWaterMarkData.data.get(i).setContent(locationStr);
                            }
                        }
                    }
                }

                if (isFromCamera) {
                    //從相機來
                    launchCamera(sGetPhotoItemPath, isHasLocation);
                } else {
                    //從相簿來
                    launchGallery();
                }
            }

        }

    }

    /**
     * Pages come from mPageViews; the view itself is the page key, so isViewFromObject compares by
     * identity. No state is saved, so pages are rebuilt from mPageViews after a restore.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default keeps every page in place, so changing mPageViews needs
            // notifyDataSetChanged and may not rebuild pages already shown.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }
}
