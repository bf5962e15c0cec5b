package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import attachment.ImageAttachRunner;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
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
import com.zallalio.servicejdc.app.report.util.FormSendCoordinator;
import com.zallalio.servicejdc.app.report.util.SentFormData;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import listener.ReportFormListener;

/**
 * Activity for editing or filling in a report form, implementing ReportFormListener and
 * AttachmentListener. The BUNDLE_* constants are the extra and saved-state keys; renaming a value
 * breaks any Intent or saved Bundle that still uses the old string.
 */
public class ReportFormModify extends AppBaseActivity implements ReportFormListener, AttachmentListener{
	public static final String TAG = ReportFormModify.class.getSimpleName();

	public static final String BUNDLE_IS_NEW = "BUNDLE_IS_NEW";
	public static final String BUNDLE_IS_DATAUPDATE = "BUNDLE_IS_DATAUPDATE";
	public static final String BUNDLE_IS_FLOWIDCHANGE = "BUNDLE_IS_FLOWIDCHANGE";
	public static final String BUNDLE_IS_FLOW = "BUNDLE_IS_FLOW";
	public static final String BUNDLE_FORMID = "BUNDLE_FORMID";
	public static final String BUNDLE_FORMSN = "BUNDLE_FORMSN";
	public static final String BUNDLE_INT_FLOWID = "BUNDLE_INT_FLOWID";
	public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";
	public static final String BUNDLE_F_FORM = "BUNDLE_F_FORM";
	public static final String BUNDLE_F_FormData = "BUNDLE_F_FormData";
	public static final String BUNDLE_F_TableImageData = "BUNDLE_F_TableImageData";
	public static final String BUNDLE_F_FormImageData = "BUNDLE_F_FormImageData";
	public static final String BUNDLE_ITEM_KEY = "BUNDLE_ITEM_KEY";
	public static final String BUNDLE_DEL_FILE = "BUNDLE_DEL_FILE";
	public static final String BUNDLE_NEW_FILE = "BUNDLE_NEW_FILE";
	public static final String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";
	public static final String BUNDLE_IMG_REQUEST_CODE = "BUNDLE_IMG_REQUEST_CODE";
	public static final String BUNDLE_IMG_PATH = "BUNDLE_IMG_PATH";
	public static final String BUNDLE_IMG_PATH_ARRAY = "BUNDLE_IMG_PATH_ARRAY";
	public static final String BUNDLE_FormAttach = "BUNDLE_FormAttach";
	public static final String BUNDLE_lstDelAppFile = "BUNDLE_lstDelAppFile";
	public static final String BUNDLE_lstNewAppFile = "BUNDLE_lstNewAppFile";
	public static final String BUNDLE_gItemAppFile = "BUNDLE_gItemAppFile";

	public static final String BUNDLE_F_FormAttachAdd = "BUNDLE_F_FormAttachAdd";
	public static final String BUNDLE_F_ItemAppFile = "BUNDLE_F_ItemAppFile";
	public static final String BUNDLE_F_ItemAppFileAdd = "BUNDLE_F_ItemAppFileAdd";
	public static final String BUNDLE_F_TableItemAppFile = "BUNDLE_F_TableItemAppFile";
	public static final String BUNDLE_RELATION_CUSTCODE = "BUNDLE_RELATION_CUSTCODE";
	public static final String BUNDLE_IS_Original_g = "BUNDLE_IS_Original_g";

	public static final String BUNDLE_WATERMARK_INFO = "BUNDLE_WATERMARK_INFO";
	public static final String BUNDLE_S_IS_FROM_CAMERA = "BUNDLE_S_IS_FROM_CAMERA";
	public static final String BUNDLE_S_IS_GET_INFO_BY_EXIF = "BUNDLE_S_IS_GET_INFO_BY_EXIF";
	public static final String BUNDLE_S_FILE_ACTION_TYPE = "BUNDLE_S_FILE_ACTION_TYPE";
	private boolean isFromCamera = true;
	private boolean isGetInfoByEXIF = false;

	/**
	 * -1 means no page is selected yet. Valid ViewPager pages start at 0, so -1 never matches a
	 * real page.
	 */
	private int intCurrentPage = -1;
	private boolean isSaveInstance = false;

	private boolean isSysRecovery = false;
	/**
	 * Page to restore after the system recreates the activity. Like intCurrentPage, -1 means there
	 * is none to restore.
	 */
	private int intSysRecoveryPage = -1;
	/**
	 * Item keys saved for that restore, kept alongside isSysRecovery and intSysRecoveryPage.
	 */
	private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();

	/**
	 * Defaults to true, so attaching is allowed unless something later clears the flag.
	 */
	boolean isCanAttachFile = true;//判斷是否有上傳附檔權限,true:有

	/**
	 * Attachments per table. The key's meaning comes from the code that fills the map, so use it
	 * the same way when reading.
	 */
	private Map<String,List<ItemFormAttach>> mapTableAttach = new HashMap<String,List<ItemFormAttach>>();
	private HashMap<String,ItemFormAttach> mapFormAttachAdd = new HashMap<String,ItemFormAttach>();
	/**
	 * Deletions and additions of attachments made in this session. Each has a matching BUNDLE_ key
	 * (BUNDLE_DEL_FILE, BUNDLE_NEW_FILE).
	 */
	private ArrayList<String> lstDelFile = new ArrayList<String>();
	private ArrayList<String> lstNewFile = new ArrayList<String>();


	private Map<String,List<ItemAppFile>> mapTableItemAppFile = new HashMap<String,List<ItemAppFile>>();
	/**
	 * ItemAppFile counterparts of lstDelFile and lstNewFile, saved under BUNDLE_lstDelAppFile and
	 * BUNDLE_lstNewAppFile.
	 */
	private ArrayList<String> lstDelAppFile = new ArrayList<String>();
	private ArrayList<String> lstNewAppFile = new ArrayList<String>();

	private ItemAppFile gItemAppFile = null;


	/**
	 * Static, so it is shared by every instance and outlives any single activity. Anything it
	 * refers to stays reachable after this activity finishes.
	 */
	public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;

	/**
	 * Request code for the camera result. It must not collide with the other request codes this
	 * activity handles in its results.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Upper bound that iErrCount is compared against. iErrCount starts at 0.
	 */
	private static final int iErrCountMax = 10;
	/**
	 * Static, so every instance shares one photo directory value.
	 */
	private static String PHOTO_DIR;
	private AlertDialogHelper alertDialogHelper;
	private Dialog alertdig;
	private AppAsyncTask appAsyncTask;
	private AppMain appMain;
	private Button btnNext;
	private Button btnPrev;
	private Button btnPreview;
	private Button btnSend;
	private Bundle bundle;
	private Dialog dialog;
	private DynamicDataObject dynamicDataObject;
	private AppAsyncTask.GetAttachFileTask getAttachFileTask;
	private AppAsyncTask.GetImageTask getImageTask;
	private AppAsyncTask.GetOneFormTask getOneFormTask;
	private int iGetPhotoItemRequestCode;
	private int iRequestCode;
	private int iResultCode;
	private ImageAttachRunner imageAttachRunner;
	private ImageFileUtility imageFileUtility;
	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
	private int intFlowID;
	private Intent intent;
	private Intent intentResult;
	private ItemFormData itemFormData;
	List<ItemAppAssociatedObject> lstErrorItemNotFound;
	private Context mContext;
	private EditText mEditText;
	private View mFileView;
	private ImageView mImageViewPhoto;
	private ImageView mImageViewSignature;
	private ItemAppStatus mNumberFieldError;
	private ArrayList<View> mPageViews;
	private String mTableMinRowsError;
	private String[] mTextDot;
	private Thread mThread_AttachFile;
	private ViewPager mViewPager;
	private Handler mainHandler;
	private MDSLocationService mdsLocationService;
	private ItemPlace myItemPlace;
	private AppBaseActivity.RateDialog rateDialog;
	private RelativeLayout rlPage;
	private SentFormData sentFormData;
	private ExecutorService service;
	private String strFormID;
	private String strFormSN;
	private String strFormtype;
	private String strJobSN;
	private String strReplyCode;
	private Thread thead_GetPhotoItem;
	private TextView tvDot;
	private TextView tvNew;
	private TextView tvOriginal_g;
	private WebView webViewImage;
	private ItemDynamicForm mItemDynamicForm = null;
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	private ItemFormAttach gItemFormAttach = null;
	/**
	 * Starts empty rather than null, so it can be appended or shown without a null check.
	 */
	private String strImageErrMsg = "";
	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
	private HashMap<String, TableLayout> mapTableObject = new HashMap<String, TableLayout>();
	private HashMap<String, String> mapColObjTableSn = new HashMap<String, String>();
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
	private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
	private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();
	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
	private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<String, ItemAppFile>();
	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
	private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();
	private boolean isNew = false;
	private boolean isDataUpdate = false;
	private boolean isFlowIDChange = false;
	private boolean isFlow = false;
	private String strReplyID = "";
	private String savedRelationCustcode = "";
	private boolean isOriginal_g = false;
	private boolean isImageShow = false;
	private HashMap<String, String> mapAttrWMSrc = new HashMap<String, String>();
	private boolean noLocationPermisson = false;
	private boolean isHasLocation = false;
	/**
	 * Default GPS info type when Google location services are used.
	 */
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
	private boolean isBaiduMap = false;
	private boolean isHasGooglePlayService = false;
	private boolean isLaunchCamera = false;
	/**
	 * Starts with the same value as the Google setting (Coordinate), because field initializers
	 * run in declaration order and GPSInfoTypeTypeGoogle is already set here. Reassigning
	 * GPSInfoTypeTypeGoogle later does not change this field.
	 */
	private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;
	private String sGetPhotoItemPath = null;
	private String[] sGetPhotoItemPathArray = null;
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
	private String gsImageFilePath = "";
	private int iErrCount = 0;
	private boolean isReLoginCall = false;
	boolean isOnlySyncDB = false;
	/**
	 * Defaults to plain file handling. Saved and restored under BUNDLE_S_FILE_ACTION_TYPE.
	 */
	private AppUtilityEnum$FileActionType fileActionType = AppUtilityEnum$FileActionType.file;

  //送出表單專用
  private final FormSendCoordinator formSendCoordinator = FormSendCoordinator.SHARED;
  /**
   * Records which server call the send flow is waiting on, so one result path can tell the steps
   * apart. none means no call is in progress.
   */
  private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

  /**
   * Steps of the form-sending and sync flow. send_form_img and send_form_file split the sending of
   * forms by attachment type, image or file.
   */
  public enum NowApiJobStatus {
    send_form_img,//送出 img type 的表單
    send_form_file,//送出 file type 的表單
    get_forms,
    send_forms,
    syncDB,
    syncDBPermission,
    none
  }
}
